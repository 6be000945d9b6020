/*
 * Carries the version numbers read from a versions listing: one each for introductions,
 * categories, wrong responses and products. It also holds a favourite question set id and a list
 * of question sets, each reduced to id and version. The constructor stores its five numbers
 * through the setters, and the question set list is filled separately.
 */
package com.welrazo.android.bamboozle.domain;

import java.util.ArrayList;
import java.util.List;

public class Versions  {

	private int introductions;
	private int categories;
	private int wrongResponses;
	private int products;
	private int favouriteQuestionSetId;
	
	/**
	 * Starts empty, and getQuestionSets returns this same list, so a parser adds entries through
	 * the getter; setQuestionSets replaces it with another list.
	 */
	List<QuestionSet> questionSets = new ArrayList<QuestionSet>();
	
	public Versions()	{}

	public Versions(int recordedIntroductionVersionId,
			int recordedCategoryVersionId, int recordedWrongResponseVersionId,
			int recordedProductVersionId, int recordedFavouriteQuestionSetId) {
		setIntroductions(recordedIntroductionVersionId);
		setCategories(recordedCategoryVersionId);
		setWrongResponses(recordedWrongResponseVersionId);
		setProducts(recordedProductVersionId);
		setFavouriteQuestionSetId(recordedFavouriteQuestionSetId);

	}
	
	
	public List<QuestionSet> getQuestionSets() {
		return questionSets;
	}

	public void setQuestionSets(List<QuestionSet> questionSets) {
		this.questionSets = questionSets;
	}

	public int getIntroductions() {
		return introductions;
	}

	public void setIntroductions(int introductions) {
		this.introductions = introductions;
	}

	public int getCategories() {
		return categories;
	}

	public void setCategories(int categories) {
		this.categories = categories;
	}

	public int getWrongResponses() {
		return wrongResponses;
	}

	public void setWrongResponses(int wrongResponses) {
		this.wrongResponses = wrongResponses;
	}

	public int getProducts() {
		return products;
	}

	public void setProducts(int products) {
		this.products = products;
	}

	public int getFavouriteQuestionSetId() {
		return favouriteQuestionSetId;
	}

	public void setFavouriteQuestionSetId(int favouriteQuestionSetId) {
		this.favouriteQuestionSetId = favouriteQuestionSetId;
	}

}
