// Stand-in for the absent OpenFeint social-service client: an achievement request, package
// com.lorririx.game.achievements. Local, no server: unlocks are kept in memory (for the process) and
// reported back through the listener passed. It holds only the members the game calls.
package com.lorririx.game.achievements;

import java.util.HashSet;

public class AchievementRequest {

	private static final HashSet<String> unlocked = new HashSet<String>();

	private final String id;
	/** After register(): the achievement is unlocked. After unlock(): the unlock succeeded. */
	public boolean succeeded = false;

	public AchievementRequest(String id) {
		this.id = id;
	}

	/** The very String passed to the constructor. */
	public String getId() {
		return id;
	}

	/** Unlocks the achievement and reports it. */
	public void unlock(UnlockListener listener) {
		synchronized (unlocked) {
			unlocked.add(id);
		}
		succeeded = true;
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/** Loads the unlocked state into succeeded and reports it. */
	public void register(CompletionListener listener) {
		synchronized (unlocked) {
			succeeded = unlocked.contains(id);
		}
		if (listener != null) {
			listener.onSuccess();
		}
	}

	public static abstract class UnlockListener {

		public abstract void onSuccess();

		public abstract void onFailure(String message);
	}

	public static abstract class CompletionListener {

		public abstract void onSuccess();

		public abstract void onFailure(String message);
	}
}
