package com.game.core.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.android.storm.Engine;
import com.lorririx.game.audio.SoundEffectPool;

/**
 * Owns the SoundPool the game's sound effects play on, and loads the samples from the assets.
 * The master volume given to init() scales every play and every setVolume.
 */
public final class SoundManager {
	private static final int MAX_STREAMS = 10;

	SoundPool pool = null;
	/**
	 * Master volume: a factor on every volume, and scaled() clamps the product.
	 */
	float volume = 1.0F;
	AssetManager assets = null;

	public void init(float volumeScale) {
		volume = volumeScale;
		if (Engine.activity != null) {
			assets = Engine.activity.getAssets();
		}
		try {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			pool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build();
			// Registered only once the pool exists, so SoundEffectPool.shutdown() releases it.
			SoundEffectPool.register(this);
		} catch (RuntimeException e) {
			// With no pool, load() gives unloaded Sounds and every play returns null.
			pool = null;
		}
	}

	/** Loads a sample from the assets; a missing or unreadable file gives a Sound whose plays return null. */
	public Sound load(String assetPath) {
		int sampleId = 0;
		boolean loaded = false;
		if (pool != null && assets != null) {
			AssetFileDescriptor descriptor = null;
			try {
				descriptor = assets.openFd(assetPath);
				// Until SoundPool has decoded the sample, play gives stream 0 and the Sound's
				// plays return null.
				sampleId = pool.load(descriptor, 1);
				loaded = true;
			} catch (Exception e) {
				loaded = false;
			}
			// Closed whether or not load threw.
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (Exception e) {
				}
			}
		}
		return new Sound(this, sampleId, loaded, assetPath);
	}

	public void release() {
		if (pool != null) {
			pool.release();
			// Cleared so effects of this manager and later loads do nothing.
			pool = null;
		}
		SoundEffectPool.unregister(this);
	}

	/** Volume v scaled by the master volume, within 0..1. */
	final float scaled(float v) {
		// Example: master 0.5 and v 1.5 give 0.75; master 2 and v 0.8 give 1.6, clamped to 1.
		float scaledVolume = v * volume;
		if (scaledVolume < 0.0F) {
			return 0.0F;
		}
		if (scaledVolume > 1.0F) {
			return 1.0F;
		}
		return scaledVolume;
	}
}
