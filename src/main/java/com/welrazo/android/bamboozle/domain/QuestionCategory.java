package com.welrazo.android.bamboozle.domain;

/**
 * A question category with its title and the path of its image.
 */
public class QuestionCategory {

	private int categoryId;
	private String title;
	private String imagePath;

	public QuestionCategory(int categoryId, String title, String imagePath) {
		this.categoryId = categoryId;
		this.title = title;
		this.imagePath = imagePath;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}

}
