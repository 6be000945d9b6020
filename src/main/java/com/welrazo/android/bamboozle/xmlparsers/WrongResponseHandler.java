/*
 * SAX callback handler that gathers a list of WrongResponse objects from a replies document, one
 * per reply element. Each response takes its numeric id plus text and timeslot strings from the
 * reply's attributes. startDocument replaces the list with an empty one, and startElement adds to
 * it as each reply tag opens. getParsedData returns the same list afterwards, in document order.
 */
package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.WrongResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WrongResponseHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean in_replies = false;
	private boolean in_reply = false;
	List<WrongResponse> wrongResponses = new ArrayList<WrongResponse>();

	public List<WrongResponse> getWrongResponse() {
		return wrongResponses;
	}

	public void setWrongResponse(List<WrongResponse> wrongResponses) {
		this.wrongResponses = wrongResponses;
	}

	public List<WrongResponse> getParsedData() {
		return this.getWrongResponse();
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list per parse, so a list returned after an earlier parse is left unchanged by
		// the next one.
		this.wrongResponses = new ArrayList<WrongResponse>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * Gets be called on opening tags like: <tag> Can provide attribute(s), when
	 * xml was like: <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("replies")) {
			this.in_replies = true;
			String attrValueVersion = atts.getValue("version");
			int parsedVersionValue = Integer.parseInt(attrValueVersion);

		} else if (localName.equals("reply")) {
			this.in_reply = true;
			// Extract an Attribute
	        String attrValueId = atts.getValue("id");
	        // A missing or non-numeric id makes parseInt throw NumberFormatException, which stops
	        // the parse and leaves only the responses added so far in the list.
	        int id = Integer.parseInt(attrValueId);
			String attrValueText = atts.getValue("text");
			String attrValueTimeSlot = atts.getValue("timeslot");
				wrongResponses.add(new WrongResponse(id,
						attrValueText, attrValueTimeSlot));
		}

	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("replies")) {
			this.in_replies = false;
		} else if (localName.equals("reply")) {
			this.in_reply = false;
		}

	}

}
