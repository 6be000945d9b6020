/*
 * SAX callback handler that reads a categories document into a list of QuestionCategory objects,
 * one per category element, in the order the elements appear. Each category takes its numeric id
 * plus title and image strings from the element's attributes. The parser must call startDocument
 * before any element, since that is where the list is replaced with an empty one. getParsedData
 * hands back that list once parsing is done.
 */
package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.QuestionCategory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QuestionCategoryHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean in_categories = false;
	private boolean in_category = false;
	List<QuestionCategory> questionCategories = new ArrayList<QuestionCategory>();

	public List<QuestionCategory> getQuestionCategories() {
		return questionCategories;
	}

	public void setQuestionCategories(List<QuestionCategory> questionCategories) {
		this.questionCategories = questionCategories;
	}

	public List<QuestionCategory> getParsedData() {
		return this.getQuestionCategories();
	}

	@Override
	public void startDocument() throws SAXException {
		// Replacing the list on each parse keeps categories from a previous document out of the
		// new result.
		this.questionCategories = new ArrayList<QuestionCategory>();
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
		// Matching uses localName, which a SAX parser fills in only when namespace processing is
		// on. With it off, the name is empty and no element matches.
		if (localName.equals("categories")) {
			this.in_categories = true;
			String attrValueVersion = atts.getValue("version");
			int parsedVersionValue = Integer.parseInt(attrValueVersion);

		} else if (localName.equals("category")) {
			this.in_category = true;
			// Extract an Attribute
			String attrValueCategoryId = atts.getValue("id");
			int categoryId = Integer.parseInt(attrValueCategoryId);
			String attrValueTitle = atts.getValue("title");
			String attrValueImage = atts.getValue("image");
			questionCategories.add(new QuestionCategory(categoryId,
					attrValueTitle, attrValueImage));
		}

	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("categories")) {
			this.in_categories = false;
		} else if (localName.equals("category")) {
			this.in_category = false;
		}

	}

}
