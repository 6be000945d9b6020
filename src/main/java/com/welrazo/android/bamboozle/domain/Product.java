package com.welrazo.android.bamboozle.domain;

import java.util.Date;

/**
 * A product of the quiz store: the ad-free upgrade or a question pack. The no-argument
 * constructor gives the "not found" product, whose product id stays null.
 */
public class Product {

	private String productId;
	private String questionSetId;
	private Date purchasedAt;
	private String transactionIdentifier;
	private String title;
	private String description;
	private String price;

	public Product() {}

	/**
	 * As listed in the products feed: the product and the question set it installs.
	 */
	public Product(String productId, String questionSetId) {
		this.productId = productId;
		this.questionSetId = questionSetId;
	}

	/**
	 * As listed in the product details feed.
	 */
	public Product(String productId, String title, String description, String price) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public Product(String productId, String questionSetId, Date purchasedAt,
			String transactionIdentifier, String title, String description, String price) {
		this(productId, title, description, price);
		this.questionSetId = questionSetId;
		this.purchasedAt = purchasedAt;
		this.transactionIdentifier = transactionIdentifier;
	}

	public String getProductId() {
		return productId;
	}

	public String getQuestionSetId() {
		return questionSetId;
	}

	public void setQuestionSetId(String questionSetId) {
		this.questionSetId = questionSetId;
	}

	public Date getPurchasedAt() {
		return purchasedAt;
	}

	public void setPurchasedAt(Date purchasedAt) {
		this.purchasedAt = purchasedAt;
	}

	public String getTransactionIdentifier() {
		return transactionIdentifier;
	}

	public void setTransactionIdentifier(String transactionIdentifier) {
		this.transactionIdentifier = transactionIdentifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
