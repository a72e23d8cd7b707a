package com.lorririx.game.audio;

import com.game.core.audio.SoundEffect;
import com.game.core.audio.SoundManager;

import java.util.ArrayList;

/**
 * Keeps the live audio of the game: the SoundManagers (SoundPools) and the looping SoundEffects.
 * release() stops every live sound and the music; shutdown() also frees the SoundPools and the
 * music player and drops all of it. Both are safe when nothing was created.
 */
public final class SoundEffectPool {
	private static final ArrayList<SoundManager> managers = new ArrayList<SoundManager>();
	private static final ArrayList<SoundEffect> loops = new ArrayList<SoundEffect>();

	public static synchronized void register(SoundManager manager) {
		// Each is kept once, so release() and shutdown() stop or free each only once.
		if (!managers.contains(manager)) {
			managers.add(manager);
		}
	}

	public static synchronized void unregister(SoundManager manager) {
		managers.remove(manager);
	}

	public static synchronized void register(SoundEffect loop) {
		if (!loops.contains(loop)) {
			loops.add(loop);
		}
	}

	public static synchronized void unregister(SoundEffect loop) {
		loops.remove(loop);
	}

	/** Stops every looping sound and the music. */
	public static void release() {
		SoundEffect[] live;
		synchronized (SoundEffectPool.class) {
			// Copied and cleared under the lock, stopped outside it: stop() unregisters the
			// effect, which would change the list being walked.
			live = loops.toArray(new SoundEffect[loops.size()]);
			loops.clear();
		}
		for (int i = 0; i < live.length; i++) {
			live[i].stop();
		}
		Music.stop();
	}

	/** Stops everything, frees the SoundPools and the music player. */
	public static void shutdown() {
		// The loops are stopped before their SoundPools are freed.
		release();
		SoundManager[] pools;
		synchronized (SoundEffectPool.class) {
			// Copied for the same reason: SoundManager.release() unregisters itself.
			pools = managers.toArray(new SoundManager[managers.size()]);
			managers.clear();
		}
		for (int i = 0; i < pools.length; i++) {
			pools[i].release();
		}
		Music.release();
	}
}
