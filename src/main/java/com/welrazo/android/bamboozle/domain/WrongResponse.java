package com.welrazo.android.bamboozle.domain;

/**
 * One remark shown with the penalty for a wrong answer.
 */
public class WrongResponse {

	private int responseId;
	private String text;
	private String timeSlot;

	public WrongResponse(int responseId, String text, String timeSlot) {
		this.responseId = responseId;
		this.text = text;
		this.timeSlot = timeSlot;
	}

	public int getResponseId() {
		return responseId;
	}

	public String getText() {
		return text;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

}
