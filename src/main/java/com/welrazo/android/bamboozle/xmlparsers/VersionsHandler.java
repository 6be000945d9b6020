/*
 * SAX callback handler that reads a versions document into one Versions object. The versions
 * element supplies the introduction, category, wrong response and product version numbers, each of
 * which must parse as an int. Each questionSet element then adds an id and version pair to that
 * object's question set list. Because opening versions builds a new Versions, questionSet elements
 * must come after or inside it to be kept; any read before it are dropped with the old object.
 */
package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.QuestionSet;
import com.welrazo.android.bamboozle.domain.Versions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionsHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean in_versions = false;
	private boolean in_questionSet = false;
	/**
	 * Starts as an empty Versions, so getParsedData returns a usable object with zeroed numbers
	 * even if no versions tag is seen.
	 */
	private Versions myVersions = new Versions();

	public Versions getParsedData() {
		return this.myVersions;
	}

	@Override
	public void startDocument() throws SAXException {
		// Nothing to do
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("versions")) {
			this.in_versions = true;
			String attrValueIntro = atts.getValue("introductions");
			int introductions = Integer.parseInt(attrValueIntro);

			String attrValueCategories = atts.getValue("categories");
			int categories = Integer.parseInt(attrValueCategories);

			String attrValueWrongResponses = atts.getValue("wrongResponses");
			int wrongResponses = Integer.parseInt(attrValueWrongResponses);

			String attrValueProducts = atts.getValue("products");
			int products = Integer.parseInt(attrValueProducts);

			// The favourite question set id is passed as 0 here rather than read from the XML.
			this.myVersions = new Versions(introductions, categories,
					wrongResponses, products, 0);
		} else if (localName.equals("questionSet")) {
			this.in_questionSet = true;

			// Extract an Attribute
			String attrValueQuestionSetId = atts.getValue("id");
			int questionSetId = Integer.parseInt(attrValueQuestionSetId);
			String attrValueQuestionVersion = atts.getValue("version");
			int questionSetVersion = Integer.parseInt(attrValueQuestionVersion);

			myVersions.getQuestionSets().add(
					new QuestionSet(questionSetId, questionSetVersion));
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("versions")) {
			this.in_versions = false;
		} else if (localName.equals("questionSet")) {
			this.in_questionSet = false;
		}

	}

}
