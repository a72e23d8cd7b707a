// Stand-in for the absent engine class `r` (Sprite), package com.stickycoding.rokon.
// It holds only the members the game calls and draws nothing. Animation timing uses SystemClock.uptimeMillis().
package com.stickycoding.rokon;

import android.os.SystemClock;

import java.util.Arrays;

public class r extends ah {

	/** True while an animation runs. */
	public boolean dirty;
	/** Index of the current animation frame. */
	public int phase;
	/** Modifier count and modifiers. */
	public int A;
	public Modifier[] B = new Modifier[8];

	private int lastFrame;
	private long frameMs = 1L;
	private boolean looping;
	private long lastStep;

	public r(float x, float y, float width, float height) {
		super(x, y, width, height, null);
	}

	/** Attaches a modifier; c() applies it every frame. */
	public void a(Modifier modifier) {
		if (A == B.length) {
			B = Arrays.copyOf(B, A * 2);
		}
		B[A++] = modifier;
	}

	/** Plays frames 0..lastFrame (inclusive), one every frameMs. */
	public void animate(int lastFrame, long frameMs, boolean loop) {
		this.lastFrame = Math.max(0, lastFrame);
		this.frameMs = Math.max(1L, frameMs);
		looping = loop;
		phase = 0;
		dirty = true;
		lastStep = SystemClock.uptimeMillis();
	}

	/** Advances the animation by the time elapsed since the last step. */
	public void updateAnimation() {
		if (!dirty) {
			return;
		}
		long steps = (SystemClock.uptimeMillis() - lastStep) / frameMs;
		if (steps <= 0) {
			return;
		}
		lastStep += steps * frameMs;
		long next = phase + steps;
		if (next <= lastFrame) {
			phase = (int) next;
		} else if (looping) {
			phase = (int) (next % (lastFrame + 1));
		} else {
			phase = lastFrame;
			dirty = false;
		}
	}

	/** Per-frame update: steps the animation and applies the modifiers. */
	@Override
	public void c() {
		updateAnimation();
		for (int i = 0; i < A; i++) {
			B[i].a(this);
		}
	}
}
