/*
 * Splash screen that loads the station list before the main screen opens. With a connected network
 * it parses a remote XML feed in the background, replaces each .m3u stream link with the
 * playlist's first entry, and stores the items in RSSFeedUtils, AppConst.RSS_FEED and the launch
 * intent for MainActivity. Without a network it shows a dialog whose only button closes this
 * activity.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.inmystream.radiox.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import obnobex.mactechinteractiv.obnobex.MainActivity;
import obnobex.mactechinteractiv.obnobex.RSSFeedUtils;
import obnobex.mactechinteractiv.obnobex.Utils.AppConst;

public class MISplashActivity extends Activity {

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on the
     * main thread.
     */
    RSSFeed feed;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // check network connection
        NetworkInfo activeNetwork =
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so that check comes first.
        if(activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()){
            new AsyncLoadXMLFeed().execute();
        }else{
            // Not cancelable, so back or an outside tap cannot dismiss it; Exit is the only way
            // out.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach server, \nPlease check your connectivity.")
                    .setTitle("Sample FM")
                    .setCancelable(false)
                    .setPositiveButton("Exit",
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    MISplashActivity.this.finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private class AsyncLoadXMLFeed extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            DOMParser myParser = new DOMParser();

            // Create RSS feed instance
            feed = myParser.parseXml("https://stream.example/station/android.xml");
            // parseXml never returns null here, and this is the feed's own list, so stream URLs
            // set below are seen through feed as well.
            ArrayList<RSSItem> feedItems = feed.getRssItems();

            // An empty or unparsed feed skips the resolving loop but is still stored and passed
            // on.
            if(feedItems != null && feedItems.size() > 0) {

                // One client serves every playlist request in the loop.
                OkHttpClient client = new OkHttpClient();

                for (int i = 0; i < feedItems.size(); i++) {

                    String urlStr = feedItems.get(i).getRadioStreamUrl();

                    // Resolve playlist files to their content
                    if (urlStr.endsWith(".m3u")) {

                        Request request = new Request.Builder()
                                .url(urlStr)
                                .build();

                        // A blocking call, which is allowed here because this runs off the
                        // main thread. The response is closed whatever its status.
                        try (Response response = client.newCall(request).execute()) {

                            // On a failed status or an IOException the item keeps its .m3u link.
                            if (response.isSuccessful()) {
                                // The playlist's first entry replaces the stream URL.
                                String firstStreamUrl = Utils.firstPlaylistEntry(response.body().string());
                                //Set stream url
                                feedItems.get(i).setRadioStreamUrl(firstStreamUrl);
                                Log.d("RadioApp", "... " + i + ". " +
                                        feedItems.get(i).getRadioName() + ", " +
                                        feedItems.get(i).getRadioStreamUrl());
                            }
                        } catch (IOException ex) {

                            ex.printStackTrace();
                        }
                    }
                }
            }

            RSSFeedUtils.getInstance().setRssFeedArrayList(feedItems);
            return null;

        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Pass RSS feed to MainActivity
            Bundle bundle = new Bundle();
            // MainActivity gets the feed under the key feed; AppConst.RSS_FEED holds the same
            // object for code that reads it directly.
            bundle.putSerializable("feed", feed);

            // set RSS feed in global variable
            AppConst.RSS_FEED = feed;

            // Launch Main Activity
            Intent i = new Intent(MISplashActivity.this, MainActivity.class);
            i.putExtras(bundle);
            // Calling finish after startActivity removes the splash from the back stack, so back
            // from MainActivity does not return here.
            startActivity(i);

            // Kill this activity
            finish();
        }
    }
}
