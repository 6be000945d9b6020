/*
 * SAX callback handler that turns an introductions XML document into a list of Introduction
 * objects, one per introduction element, built from its id, text and timeslot attributes. The
 * parser calls startDocument first, which swaps in a fresh list, then startElement and endElement
 * for each tag. Once parsing ends, getParsedData returns the collected list. All data is taken
 * from attributes, so element text is never read.
 */
package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.Introduction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IntroductionHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean in_introductions = false;
	private boolean in_introduction = false;
	List<Introduction> introductions = new ArrayList<Introduction>();

	public List<Introduction> getIntroductions() {
		return introductions;
	}

	public void setIntroductions(List<Introduction> introductions) {
		this.introductions = introductions;
	}

	public List<Introduction> getParsedData() {
		return this.getIntroductions();
	}

	@Override
	public void startDocument() throws SAXException {
		// A new list rather than clear(), so a list returned by an earlier parse keeps its
		// entries, and anything set through setIntroductions beforehand is replaced.
		this.introductions = new ArrayList<Introduction>();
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
		if (localName.equals("introductions")) {
			this.in_introductions = true;
			String attrValueVersion = atts.getValue("version");
			int parsedVersionValue = Integer.parseInt(attrValueVersion);

		} else if (localName.equals("introduction")) {
			this.in_introduction = true;
			// Extract an Attribute
			String attrValueId = atts.getValue("id");
			// parseInt throws NumberFormatException if id is missing or not a whole number, which
			// ends the parse.
			int id = Integer.parseInt(attrValueId);
			String attrValueText = atts.getValue("text");
			String attrValueTimeSlot = atts.getValue("timeslot");
			introductions.add(new Introduction(id, attrValueText,
					attrValueTimeSlot));
		}

	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("introductions")) {
			this.in_introductions = false;
		} else if (localName.equals("introduction")) {
			this.in_introduction = false;
		}

	}

}
