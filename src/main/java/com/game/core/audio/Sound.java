package com.game.core.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

/**
 * A sample loaded by SoundManager.load(). Every play returns a started SoundEffect, or null when
 * it cannot play (sound not loaded yet or missing, no free channel, the manager released).
 */
public final class Sound {
	private static final int PRIORITY = 1;

	private final SoundManager manager;
	private final int sampleId;
	private final boolean loaded;
	private final String assetPath;

	private SoundEffect uniqueEffect = null;
	private long duration = -1L;

	Sound(SoundManager manager, int sampleId, boolean loaded, String assetPath) {
		this.manager = manager;
		this.sampleId = sampleId;
		this.loaded = loaded;
		this.assetPath = assetPath;
	}

	private SoundEffect start(int priority, float volume, int loop) {
		// An unloaded Sound never creates a SoundEffect, so every play on it returns null.
		if (!loaded) {
			return null;
		}
		SoundEffect effect = new SoundEffect(manager, sampleId);
		if (!effect.start(priority, volume, loop)) {
			return null;
		}
		return effect;
	}

	/** One-shot at full volume. */
	public SoundEffect play() {
		return start(PRIORITY, 1.0F, 0);
	}

	/** One-shot with that SoundPool priority and volume. */
	public SoundEffect play(int priority, float volume) {
		return start(priority, volume, 0);
	}

	/** Loops at that volume until the effect is stopped. */
	public SoundEffect play(float volume) {
		// A loop of -1 repeats until stopped; SoundEffect.start registers such effects so
		// SoundEffectPool.release() can stop them.
		return start(PRIORITY, volume, -1);
	}

	/** Plays the sample `times` times in a row at that volume. */
	public void playRepeated(int times, float volume) {
		// SoundPool's loop counts extra repeats: times 3 gives loop 2, three plays; times 1, 0 or
		// negative plays once. The effect is not returned, so it cannot be stopped early.
		start(PRIORITY, volume, (times > 1) ? times - 1 : 0);
	}

	/** One-shot, unless the last playUnique() of this sample is still playing (then null). */
	public SoundEffect playUnique() {
		// With an unknown duration of 0 the elapsed time is never below it, so playUnique then
		// always plays again.
		if (uniqueEffect != null && uniqueEffect.isLive()
				&& SystemClock.uptimeMillis() - uniqueEffect.startTime < getDuration()) {
			return null;
		}
		uniqueEffect = play();
		return uniqueEffect;
	}

	/** A prepared effect of this sample, not started: its play(volume) starts it. */
	public SoundEffect obtain() {
		if (!loaded || manager.pool == null) {
			return null;
		}
		return new SoundEffect(manager, sampleId);
	}

	/** Length of the sample in ms, read once from the asset; 0 if unknown. */
	private long getDuration() {
		if (duration < 0L) {
			// Set before reading so a failed read is not retried on every call.
			duration = 0L;
			MediaMetadataRetriever retriever = null;
			AssetFileDescriptor descriptor = null;
			try {
				retriever = new MediaMetadataRetriever();
				descriptor = manager.assets.openFd(assetPath);
				retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (value != null) {
					duration = Long.parseLong(value);
				}
			} catch (Exception e) {
				duration = 0L;
			}
			// Closed after the read whether or not it failed; close errors are ignored, since the
			// duration is already set.
			try {
				if (descriptor != null) {
					descriptor.close();
				}
				if (retriever != null) {
					retriever.release();
				}
			} catch (Exception e) {
			}
		}
		return duration;
	}
}
