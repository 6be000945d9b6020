/*
 * Holds one quiz question: its text, four answers, how often and when it was last used, and the
 * set it belongs to. Only lastUsedAt can change after construction. usageCount has no setter, so
 * any change to the count has to come through a new object.
 */
package com.welrazo.android.bamboozle.domain;

import java.util.Date;

/**
 * One question of a question set. answer1 is always the right answer; a null last-used date
 * means the question has not been answered yet.
 */
public class Question {

	private int questionId;
	private String questionText;
	private String answer1;
	private String answer2;
	private String answer3;
	private String answer4;
	private int usageCount;
	private Date lastUsedAt;
	/**
	 * The owning set is held by reference, not by id.
	 */
	private QuestionSet questionSet;

	public Question(int questionId, String questionText, String answer1, String answer2,
			String answer3, String answer4, int usageCount, Date lastUsedAt, QuestionSet questionSet) {
		this.questionId = questionId;
		this.questionText = questionText;
		this.answer1 = answer1;
		this.answer2 = answer2;
		this.answer3 = answer3;
		this.answer4 = answer4;
		this.usageCount = usageCount;
		this.lastUsedAt = lastUsedAt;
		this.questionSet = questionSet;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getQuestionText() {
		return questionText;
	}

	public String getAnswer1() {
		return answer1;
	}

	public String getAnswer2() {
		return answer2;
	}

	public String getAnswer3() {
		return answer3;
	}

	public String getAnswer4() {
		return answer4;
	}

	public int getUsageCount() {
		return usageCount;
	}

	public Date getLastUsedAt() {
		return lastUsedAt;
	}

	/**
	 * This is the only mutator, so the text, answers and count stay as they were loaded.
	 */
	public void setLastUsedAt(Date lastUsedAt) {
		this.lastUsedAt = lastUsedAt;
	}

	public QuestionSet getQuestionSet() {
		return questionSet;
	}

}
