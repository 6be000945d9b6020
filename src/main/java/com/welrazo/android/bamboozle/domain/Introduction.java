package com.welrazo.android.bamboozle.domain;

/**
 * One line the quiz host says while a game counts down.
 */
public class Introduction {

	private int introductionId;
	private String text;
	private String timeSlot;

	public Introduction(int introductionId, String text, String timeSlot) {
		this.introductionId = introductionId;
		this.text = text;
		this.timeSlot = timeSlot;
	}

	public int getIntroductionId() {
		return introductionId;
	}

	public String getText() {
		return text;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

}
