// Stand-in for the absent OpenFeint social-service client: a score submission, package
// com.game.engine.leaderboard. Local, no server: the submissions are kept in memory (for the process, the
// best score per leaderboard) and reported back through the callback passed. It holds only the members the
// game calls.
package com.game.engine.leaderboard;

import java.util.HashMap;

public class ScoreSubmitter {

	private static final HashMap<String, Long> bestScores = new HashMap<String, Long>();

	private final long score;

	public ScoreSubmitter(long score) {
		this.score = score;
	}

	public void submit(LeaderboardId leaderboard, ScoreCallback callback) {
		if (leaderboard == null) {
			if (callback != null) {
				callback.onFailure("no leaderboard");
			}
			return;
		}
		boolean newHighScore;
		synchronized (bestScores) {
			Long best = bestScores.get(leaderboard.id);
			newHighScore = (best == null || score > best.longValue());
			if (newHighScore) {
				bestScores.put(leaderboard.id, Long.valueOf(score));
			}
		}
		if (callback != null) {
			callback.onSuccess(newHighScore);
		}
	}

	public static abstract class ScoreCallback {

		public void onSuccess(boolean newHighScore) {
		}

		public abstract void onFailure(String message);
	}
}
