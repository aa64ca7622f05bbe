/*
 * Holds the station list shared by the browser service: one lazily created instance with a plain
 * getter and setter. The list stays null until loadChildsAsync stores the parsed feed.
 */
package obnobex.mactechinteractiv.obnobex;

import java.util.ArrayList;

import obnobex.mactechinteractiv.obnobex.Radio_utils.RSSItem;

public class RSSFeedUtils {

    /**
     * Feed address that loadChildsAsync parses.
     */
    public static final String RSSFEEDURL = "https://feeds.example/stations/android.xml";
    private static RSSFeedUtils INSTANCE;

    private ArrayList<RSSItem> rssFeedArrayList;

    private RSSFeedUtils()
    {

    }

    public static RSSFeedUtils getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new RSSFeedUtils();
        return INSTANCE;
    }

    public void setRssFeedArrayList(ArrayList<RSSItem> list)
    {
        rssFeedArrayList = list;
    }

    public ArrayList<RSSItem> getRssFeedArrayList()
    {
        return rssFeedArrayList;
    }
}
