/*
 * Holds one downloaded quiz set: its id, version, expiry and download times, title, leaderboard
 * category and the questions it contains. The full constructor fills every field through the
 * setters. The two-argument one sets only id and version, leaving the dates, title and category
 * null, which is how entries in a version listing are built. The question list starts empty and is
 * handed out by reference, so parsers append questions to it in place.
 */
package com.welrazo.android.bamboozle.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionSet
{
	private int questionSetId;
	private int questionSetVersion;
	private Date expiresAt;
	private String questionSetTitle;
	private Date downloadedAt;
	private String leaderboardCategory;
	
	/**
	 * Package-private and starts empty rather than null. getQuestions returns this same list, not
	 * a copy, while setQuestions swaps in a different list object.
	 */
	List <Question> questions =  new ArrayList <Question>() ; 

	
	public QuestionSet (){}

	
	public QuestionSet(int id, int version){
		
		setQuestionSetId(id);
        setQuestionSetVersion(version);
	}
	
	
	public QuestionSet(int id, int version, Date expiresAt,String questionSetTitle, Date downloadedAt, String leaderboardCategory){
		
		setQuestionSetId(id);
        setQuestionSetVersion(version);
        setExpiresAt(expiresAt);
        setQuestionSetTitle(questionSetTitle);
        setDownloadedAt(downloadedAt);
        setLeaderboardCategory(leaderboardCategory);
	}
	
	
	
	
	public int getQuestionSetId() {
		return questionSetId;
	}

	public void setQuestionSetId(int questionSetId) {
		this.questionSetId = questionSetId;
	}

	public int getQuestionSetVersion() {
		return questionSetVersion;
	}

	public void setQuestionSetVersion(int questionSetVersion) {
		this.questionSetVersion = questionSetVersion;
	}

	public Date getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}

	public Date getDownloadedAt() {
		return downloadedAt;
	}

	public void setDownloadedAt(Date downloadedAt) {
		this.downloadedAt = downloadedAt;
	}

	public String getLeaderboardCategory() {
		return leaderboardCategory;
	}

	public void setLeaderboardCategory(String leaderboardCategory) {
		this.leaderboardCategory = leaderboardCategory;
	}

	public List <Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List <Question> questions) {
		this.questions = questions;
	}


	public String getQuestionSetTitle() {
		return questionSetTitle;
	}


	public void setQuestionSetTitle(String questionSetTitle) {
		this.questionSetTitle = questionSetTitle;
	}
	
	
	
}
