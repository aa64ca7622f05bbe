/*
 * Ordered, serializable list of parsed RSSItem entries, appended through addItem; getRssItems
 * returns the live list, so edits to its items show in the feed.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import java.io.Serializable;
import java.util.ArrayList;

public class RSSFeed implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Counts addItem calls, not the list's current size.
	 */
	private int _itemcount = 0;
	private ArrayList<RSSItem> _itemlist;

	RSSFeed() {
		_itemlist = new ArrayList<>();
	}

	void addItem(RSSItem item) {
		_itemlist.add(item);
		_itemcount++;
	}

	public ArrayList<RSSItem> getRssItems() {

		if (_itemlist == null)
			return new ArrayList<>();

		return _itemlist;
	}

	public RSSItem getItem(int location) {
		return _itemlist.get(location);
	}

	public int getItemCount() {
		return _itemcount;
	}
}
