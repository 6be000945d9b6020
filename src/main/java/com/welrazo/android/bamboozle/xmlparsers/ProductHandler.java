package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.Product;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects one Product, with its question set id, per product element. Matching
 * uses localName, so the parser must be namespace aware.
 */
public class ProductHandler extends DefaultHandler {

	List<Product> products = new ArrayList<Product>();

	public List<Product> getParsedData() {
		return this.products;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list for each parse.
		this.products = new ArrayList<Product>();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("products")) {
			// Throws NumberFormatException when version is missing or not numeric, which ends the
			// parse.
			Integer.parseInt(atts.getValue("version"));
		} else if (localName.equals("product")) {
			products.add(new Product(atts.getValue("id"), atts.getValue("questionSetId")));
		}
	}

}
