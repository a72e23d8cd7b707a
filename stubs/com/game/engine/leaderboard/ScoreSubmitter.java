// Stand-in for the absent OpenFeint social-service client: a score submission, package
// com.game.engine.leaderboard. Local, no server: the submissions are kept in memory (for the process, the
// last score per leaderboard); a failure is reported back through the callback passed. It holds only the
// members the game calls.
package com.game.engine.leaderboard;

import java.util.HashMap;

public class ScoreSubmitter {

	private static final HashMap<String, Long> scores = new HashMap<String, Long>();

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
		synchronized (scores) {
			scores.put(leaderboard.id, Long.valueOf(score));
		}
	}

	public static abstract class ScoreCallback {

		public abstract void onFailure(String message);
	}
}
