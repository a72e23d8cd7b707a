package com.game.core.audio;

import android.media.SoundPool;
import android.os.SystemClock;

import com.lorririx.game.audio.SoundEffectPool;

/**
 * One playback of a Sound: a SoundPool stream. Sound.play... returns it started;
 * Sound.obtain() returns it prepared, and play(volume) starts it.
 */
public final class SoundEffect {
	private static final int PRIORITY = 1;

	private SoundManager manager;
	private final int sampleId;
	private int streamId = 0;
	private boolean looping = false;
	long startTime = 0L;

	SoundEffect(SoundManager manager, int sampleId) {
		this.manager = manager;
		this.sampleId = sampleId;
	}

	/** Starts the stream; false if the pool is gone or SoundPool gave no stream (sample not loaded yet, no channel). */
	final boolean start(int priority, float volume, int loop) {
		// A released effect has no manager, so it never starts again.
		SoundPool pool = (manager != null) ? manager.pool : null;
		if (pool == null) {
			return false;
		}
		float v = manager.scaled(volume);
		// The same scaled volume goes to both channels, at normal rate 1.
		streamId = pool.play(sampleId, v, v, priority, loop, 1.0F);
		// SoundPool returns stream 0 when it cannot play; streamId stays 0 and isLive() stays
		// false.
		if (streamId == 0) {
			return false;
		}
		startTime = SystemClock.uptimeMillis();
		// Only endless loops are registered, since one-shots end by themselves.
		if (loop < 0) {
			looping = true;
			SoundEffectPool.register(this);
		}
		return true;
	}

	/** True while the stream has been started and not stopped. */
	final boolean isLive() {
		return streamId != 0 && manager != null && manager.pool != null;
	}

	/** Starts an obtained effect at that volume; if it is already playing, sets its volume. */
	public void play(float volume) {
		if (streamId == 0) {
			start(PRIORITY, volume, 0);
		} else {
			setVolume(volume);
		}
	}

	/** Volume 0..1 (times the master volume). */
	public void setVolume(float volume) {
		if (isLive()) {
			float v = manager.scaled(volume);
			manager.pool.setVolume(streamId, v, v);
		}
	}

	/** Playback rate, clamped to 0.5..2. */
	public void setRate(float rate) {
		if (rate < 0.5F) {
			rate = 0.5F;
		} else if (rate > 2.0F) {
			rate = 2.0F;
		}
		if (isLive()) {
			manager.pool.setRate(streamId, rate);
		}
	}

	public void pause() {
		if (isLive()) {
			manager.pool.pause(streamId);
		}
	}

	public void resume() {
		if (isLive()) {
			manager.pool.resume(streamId);
		}
	}

	public void stop() {
		if (isLive()) {
			manager.pool.stop(streamId);
		}
		// Cleared even when the pool is gone, so a later play(volume) starts a new stream and a
		// second stop() does nothing.
		streamId = 0;
		if (looping) {
			looping = false;
			SoundEffectPool.unregister(this);
		}
	}

	/** Stops the stream and forgets the pool: later calls do nothing. */
	public void release() {
		stop();
		manager = null;
	}
}
