/*
 * Downloads one image URL and decodes it to a Bitmap, either at full size or downsampled for a
 * blurred backdrop. Each call opens its own connection and reads the whole response into memory
 * before decoding, so the two getters fetch the same URL separately. Both return null when the
 * download fails or the bytes are not a decodable image.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MIHttpScraper {

    private final Uri httpUri;
    /**
     * Sample size for getHttpBlurAlbumArt; Android rounds it down to a power of two, so 5 acts as
     * 4 and a 1000×1000 image decodes to 250×250.
     */
    int scaleFactor = 5;

    public MIHttpScraper(String httpImageUri){
        httpUri = Uri.parse(httpImageUri);
    }

    public Bitmap getHttpLargeAlbumArt(){
        Bitmap albumArt = null;

        try {
            URL url = new URL(String.valueOf(httpUri));
            Log.e("Album Cover Url:", String.valueOf(httpUri));
            URLConnection urlConnection = url.openConnection();
            InputStream in = urlConnection.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(in, 8192);

            ByteArrayOutputStream baf = new ByteArrayOutputStream();
            int current;
            byte[] buffer = new byte[1024];
            // read returns -1 only at end of stream, and current counts the bytes filled this
            // pass, so a short final read of 300 bytes writes just those 300.
            while ((current = bis.read(buffer)) != -1) {
                baf.write(buffer, 0, current);
            }
            baf.close();
            bis.close();

            byte[] imageArr = baf.toByteArray();


            albumArt = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return albumArt;
    }

    public Bitmap getHttpBlurAlbumArt(){

        Bitmap blurArtwork = null;
        try {
            URL blurArtworkUrl = new URL(String.valueOf(httpUri));
            URLConnection blurArtworkConnection = blurArtworkUrl.openConnection();
            InputStream blurArtworkInputStream = blurArtworkConnection.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(blurArtworkInputStream, 8192);

            ByteArrayOutputStream baf = new ByteArrayOutputStream();

            // Downsample the image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleFactor;

            int current;
            byte[] buffer = new byte[1024];
            while ((current = bis.read(buffer)) != -1) {
                baf.write(buffer, 0, current);
            }
            baf.close();
            bis.close();

            byte[] imageArr = baf.toByteArray();

            blurArtwork = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length, options);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return blurArtwork;
    }

}
