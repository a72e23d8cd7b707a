package com.game.core.cache;

import android.os.SystemClock;

import com.stickycoding.rokon.Modifier;
import com.stickycoding.rokon.r;

/**
 * Blink modifier: attached to a sprite with r.a(Modifier), it shows the sprite for periodMs,
 * then hides it for periodMs, and so on. It blinks through the alpha (1 shown, 0 hidden), so the
 * sprite's own hidden flag (bC), which the HUD sets when it hides its sprites, is left alone.
 */
public final class TextureCache extends Modifier {
	private final long period;
	private long startTime = -1L;

	public TextureCache(int periodMs) {
		// At least 1 ms, so the division below never divides by zero.
		period = periodMs > 0 ? periodMs : 1;
	}

	@Override
	public void a(r sprite) {
		long now = SystemClock.uptimeMillis();
		// The first frame starts the clock, so the sprite is shown for the first period.
		if (startTime < 0L) {
			startTime = now;
		}
		// Example: period 250 and 600 ms elapsed give 2, even, shown; 300 ms gives 1, hidden.
		if (((now - startTime) / period) % 2L == 0L) {
			sprite.bz = 1.0F;
		} else {
			sprite.bz = 0.0F;
		}
	}
}
