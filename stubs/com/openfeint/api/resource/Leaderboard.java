package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an OpenFeint leaderboard. The scores submitted to each board are kept in memory,
 * by the board's id.
 */
public class Leaderboard {
	public static final Map<String, List<Long>> boards = new LinkedHashMap<String, List<Long>>();

	public final String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}

	synchronized static boolean submit(String resourceID, long score) {
		List<Long> scores = boards.get(resourceID);
		if (scores == null) {
			scores = new ArrayList<Long>();
			boards.put(resourceID, scores);
		}
		boolean newHighScore = true;
		for (Long earlier : scores) {
			if (earlier >= score) {
				newHighScore = false;
			}
		}
		scores.add(score);
		return newHighScore;
	}
}
