package obnobex.mactechinteractiv.obnobex.Radio_utils;

import java.io.InputStream;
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
		// at the end returns the feed unchanged. The stream is closed when the parse ends.
		URL url = null;

		// Convert string to URL
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		try (InputStream stream = url.openStream()) {
			// Get a new instance of a DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not expand entity references declared in the document
			factory.setExpandEntityReferences(false);

			// Use document builder factory
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Parse the input
			Document doc = builder.parse(new InputSource(stream));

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

				// Every child is visited. Text between the elements has no child and is skipped
				// below, like an empty element.
				for (int j = 0; j < len; j++) {

					Node element = listOfElements.item(j);

					if(element == null)
						continue;

					String field = element.getNodeName();
					Node first = element.getFirstChild();
					String value = first == null ? null : first.getNodeValue();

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
