package com.lorririx.game.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.android.storm.Engine;

/**
 * The in-game music (the victory and defeat tunes, music/gamewon.mp3 and music/gamelost.mp3) on one
 * MediaPlayer. Engine drives it: stop(), reset(), load(path), prepare(), play(); pause()/resume() with the game.
 * A missing asset or a player error leaves it silent; nothing here throws.
 */
public final class Music {
	private static MediaPlayer player = null;
	private static boolean loaded = false;
	private static boolean prepared = false;
	private static boolean pausedByGame = false;

	public static void load(String assetPath) {
		if (Engine.activity == null) {
			return;
		}
		try {
			// One player, made on the first load and reused for later tracks.
			if (player == null) {
				player = new MediaPlayer();
			} else if (loaded) {
				// MediaPlayer accepts a data source only after a reset, so a player with a track
				// is reset first.
				reset();
			}
			AssetFileDescriptor descriptor = Engine.activity.getAssets().openFd(assetPath);
			try {
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				// The descriptor is closed whether or not setDataSource threw.
				descriptor.close();
			}
			loaded = true;
		} catch (Exception e) {
			// Any failure leaves no track loaded, so prepare() and play() do nothing.
			reset();
		}
	}

	public static void prepare() {
		if (loaded && !prepared) {
			try {
				player.prepare();
				prepared = true;
			} catch (Exception e) {
				reset();
			}
		}
	}

	public static void play() {
		if (prepared) {
			try {
				player.start();
				pausedByGame = false;
			} catch (Exception e) {
				reset();
			}
		}
	}

	/** Pauses the music if it is playing; resume() restarts it. */
	public static void pause() {
		if (prepared) {
			try {
				if (player.isPlaying()) {
					player.pause();
					// Only music that was playing is flagged, so resume() never starts music that
					// was stopped or not yet played.
					pausedByGame = true;
				}
			} catch (Exception e) {
				reset();
			}
		}
	}

	/** Restarts the music that pause() paused. */
	public static void resume() {
		if (prepared && pausedByGame) {
			// Cleared before start so a failed start is not retried.
			pausedByGame = false;
			try {
				player.start();
			} catch (Exception e) {
				reset();
			}
		}
	}

	public static void stop() {
		if (prepared) {
			try {
				player.stop();
			} catch (Exception e) {
			}
		}
		// A stopped MediaPlayer must be prepared again before it can start; loaded stays set so
		// prepare() can do that.
		prepared = false;
		pausedByGame = false;
	}

	/** Back to no track loaded (the player is kept). */
	public static void reset() {
		if (player != null) {
			try {
				player.reset();
			} catch (Exception e) {
			}
		}
		loaded = false;
		prepared = false;
		pausedByGame = false;
	}

	/** Stops the music and frees the player (SoundEffectPool.shutdown). */
	static void release() {
		stop();
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
			}
			// Dropped so the next load() makes a new player.
			player = null;
		}
		loaded = false;
	}
}
