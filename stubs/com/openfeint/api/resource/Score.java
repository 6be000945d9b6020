package com.openfeint.api.resource;

/**
 * Stand-in for an OpenFeint score. submitTo keeps the score on the board and answers at once
 * whether it is that board's new high score.
 */
public class Score {
	public final long score;
	public final String displayText;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		cb.onSuccess(Leaderboard.submit(leaderboard.resourceID, score));
	}

	public static abstract class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);

		public abstract void onFailure(String exceptionMessage);
	}
}
