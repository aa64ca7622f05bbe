/*
 * Runs a search request and an image download in the background, then hands the image to a
 * callback on the main thread. The constructor starts the task itself, so creating an instance
 * begins the work and must happen on the main thread, as AsyncTask requires. doInBackground first
 * fetches and parses the search response into jsonObj, then downloads the image from the URL
 * passed as image; only the image reaches the listener, as null when that download fails.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class MIItunesScraper extends AsyncTask<Void, Void, Bitmap> {

    private final String itunesUri;
    private JSONObject jsonObj;
    private Bitmap mLargeAlbum;
    private String radioHttpImageUrl;

    private ItuneCover listener;


    /**
     * Receives the result in onPostExecute; bitmap is null when the image could not be fetched or
     * decoded.
     */
    public interface ItuneCover{
        void onSuccess(Bitmap bitmap);
    }

    public MIItunesScraper(final String song, final String artist, final String image, ItuneCover listener){
        this.listener = listener;
        radioHttpImageUrl = image;
        // Song and artist are inserted as given: song Hello and artist Adele give
        // search?term={Hello}&entity=Adele.
        itunesUri = "https://itunes.apple.com/search?term={" + song + "}&entity=" + artist;
        this.execute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        jsonObj = query();
        mLargeAlbum = getImageFromXml(radioHttpImageUrl); // this method is time consuming to load album cover image from xml link
        return mLargeAlbum;
    }

    /**
     * A null or malformed url ends in null, since MalformedURLException is an IOException;
     * decodeStream also gives null for data that is not an image.
     */
    private Bitmap getImageFromXml(String url){
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream in = conn.getInputStream()) {
                bm = BitmapFactory.decodeStream(in);
            }
            mLargeAlbum = bm;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        listener.onSuccess(b);
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates; a bad URL, a failed read
     * or an unparsable body each logs and yields null.
     */
    private JSONObject query() {

        try {

            URL url = new URL(itunesUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            final InputStream iTunesResponseStream = conn.getInputStream();

            // Get the response data
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(iTunesResponseStream, Charset.forName("UTF-8")));
            String line;
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(builder.toString());

            iTunesResponseStream.close();

            return jsonObj;
        } catch (MalformedURLException e) {
            Log.d("MIItunesScraper", "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("MIItunesScraper", "IOException");
            e.printStackTrace();
        } catch (JSONException e) {
            Log.d("MIItunesScraper", "JSONException");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The multi-argument URI constructor quotes characters illegal in each part, so a space in
     * song becomes %20; either parse failure yields null.
     */
    private URI getSearchUri(final String song, final String artist){

        final String urlString = "https://itunes.apple.com/search?term={"+ song +"}&entity=musicTrack";
        URL url;
        try {
            url = new URL(urlString);
            URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);
            System.out.println("URI " + uri.toString() + " is OK");

            return uri;

        } catch (MalformedURLException ex) {
            System.out.println("URL " + urlString + " is a malformed URL");
        } catch (URISyntaxException ex) {
            System.out.println("URI " + urlString + " is a malformed URL");
        }
        return null;
    }


}
