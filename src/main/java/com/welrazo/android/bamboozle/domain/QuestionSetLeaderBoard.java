/*
 * Pairs a question set id with a leaderboard id as a plain value holder.
 */
package com.welrazo.android.bamboozle.domain;

public class QuestionSetLeaderBoard {
	private int questionSetId;
	private int leaderBoardId;

	

	public QuestionSetLeaderBoard(int qsId, int lbId) {
		setQuestionSetId(qsId);
		setLeaderBoardId(lbId);

	}
	
	/**
	 * Both ids stay 0 until the setters are called.
	 */
	public QuestionSetLeaderBoard() {

	}

	public int getQuestionSetId() {
		return questionSetId;
	}

	public void setQuestionSetId(int questionSetId) {
		this.questionSetId = questionSetId;
	}

	public int getLeaderBoardId() {
		return leaderBoardId;
	}

	public void setLeaderBoardId(int leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

}
