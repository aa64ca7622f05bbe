package obnobex.mactechinteractiv.obnobex.Radio_utils;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads every <radio> element of an XML document into one RSSFeed. The feed is created once per
 * instance, so a second parseXml call appends to the same feed.
 */
public class DOMParser {

	// Feed objects so we can access the data
	private RSSFeed _feed;

	// Constructor
	public DOMParser() {

		_feed = new RSSFeed();
	}

	// Parse XML
	public RSSFeed parseXml(String urlString) {

		// If the string is malformed, url stays null. openStream below then throws, and the catch
		// at the end returns the feed unchanged.
		URL url = null;

		// Convert string to URL
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		try {
			// Get a new instance of a DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not expand entity references declared in the document
			factory.setExpandEntityReferences(false);

			// Use document builder factory
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Parse the input
			Document doc = builder.parse(new InputSource(url.openStream()));

			// Normalize text representation and get child nodes
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("radio");

			// Loop through all radio nodes and read their fields
			int nodeListLength = nodeList.getLength();

			for (int i = 0; i < nodeListLength; i++) {

				Node node = nodeList.item(i);
				RSSItem item = new RSSItem();
				NodeList listOfElements = node.getChildNodes();
				int len = listOfElements.getLength();

				// Starts at 1 and steps by 2, assuming elements alternate with single whitespace
				// text nodes. For example, in an indented block the children are text, radioName,
				// text, radioLogoUrl, text, so j visits 1 and 3.
				for (int j = 1; j < len; j = j + 2) {

					Node elements = listOfElements.item(j);

					if(elements == null)
						continue;

					String field = elements.getNodeName();
					// An element with no child throws here. The catch below then keeps only the
					// items added before it.
					String value =  elements.getFirstChild().getNodeValue();

					if (value == null)
						continue;

					// Field names not listed here are ignored.
					if ("radioHttpImageUrl".equals(field))
						item.setRadioHttpImageUrl(value);
					else if ("radioName".equals(field))
						item.setRadioName(value);
					else if ("radioThumbnailUrl".equals(field))
						item.setRadioThumbnailUrl(value);
					else if ("radioLogoUrl".equals(field))
						item.setRadioLogoUrl(value);
					else if ("radioStreamUrl".equals(field))
						item.setRadioStreamUrl(value);

				}

				_feed.addItem(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return _feed;
	}
}
