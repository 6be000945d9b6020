/*
 * SAX callback handler that collects one Product per product-detail element of a products
 * document. Each product is built from the id, title, description and price attributes, all kept
 * as strings, so no value is converted here. startDocument swaps in a fresh list at the start of
 * each parse, and products are added in document order as their opening tags arrive. getParsedData
 * returns that list when parsing ends.
 */
package com.welrazo.android.bamboozle.xmlparsers;

import com.welrazo.android.bamboozle.domain.Product;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductDetailsHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean in_products = false;
	private boolean in_productDetails = false;
	List<Product> products = new ArrayList<Product>();

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<Product> getParsedData() {
		return this.getProducts();
	}

	@Override
	public void startDocument() throws SAXException {
		this.products = new ArrayList<Product>();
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
		if (localName.equals("products")) {
			this.in_products = true;
			String attrValueVersion = atts.getValue("version");
			// The products element must carry a numeric version attribute, or parseInt throws
			// NumberFormatException and the parse stops before any product is read.
			int parsedVersionValue = Integer.parseInt(attrValueVersion);

		} else if (localName.equals("product-detail")) {
			this.in_productDetails = true;
			// Extract an Attribute
			String attrValueId = atts.getValue("id");
			String attrValueTitle = atts.getValue("title");
			String attrValueDescription = atts.getValue("description");
			String attrValuePrice = atts.getValue("price");
			// A product-detail element with a missing attribute is still added, with null in that
			// field, since getValue returns null for absent attributes.
			products.add(new Product(attrValueId, attrValueTitle,
					attrValueDescription, attrValuePrice));
		}

	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("products")) {
			this.in_products = false;
		} else if (localName.equals("product-detail")) {
			this.in_productDetails = false;
		}

	}

}
