// Stand-in for the absent OpenFeint social-service client: a leaderboard id, package
// com.game.engine.leaderboard. It holds only the members the game calls.
package com.game.engine.leaderboard;

public class LeaderboardId {

	final String id;

	public LeaderboardId(String id) {
		this.id = id;
	}
}
