/*
 * Keeps a pool of 24 blood-textured sprites for hit flashes. The constructor stores the scene,
 * initSprites creates hidden sprites in it, spawn shows a free one, update frees those whose
 * animation has ended, and dispose removes them.
 */
package com.lorririx.game.effects;

import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.game.sprite.ControlSprite;

public final class HitFlash {

	private static GameScene game = null;

	private static int poolSize = 24;
	private static ControlSprite[] sprites = new ControlSprite[poolSize];
	private static boolean[] active = new boolean[poolSize];

	public HitFlash(GameScene ws) {
		game = ws;
	}

	public static void initSprites()
	{
		for (int i = 0; i < poolSize; i++) 
		{
			sprites[i] = new ControlSprite(0.0f, 0.0f, 42, 42);
			sprites[i].setColor(1.0f,0.8f,0.8f,1.0f);
			sprites[i].setTexture(GameTextures.bloodEffect);
			game.add(6, sprites[i]);
			sprites[i].hide();
			active[i] = false;		
		}

	}

	/**
	 * Takes the first free sprite. If all 24 are active, the call has no effect.
	 */
	public static void spawn(float xx, float yy)
	{
		for (int i = 0; i < poolSize; i++) 
		{
			if (!active[i])
			{

				// Subtracting 32 centres the 64x64 flash on the given point.
				sprites[i].x = xx-32;
				sprites[i].y = yy-32;
				sprites[i].setWidth(64);
				sprites[i].setHeight(64);
				sprites[i].animate(5,100,false);
				sprites[i].hidden = false;
				active[i] = true;
				break;
			}
		}
	}

	public static void update()
	{
		for (int i = 0; i < poolSize; i++) 
		{
			if (active[i]) 
			{
				sprites[i].updateAnimation();
				// A finished animation hides the sprite and returns it to the pool.
				if (!sprites[i].animating)
				{
					sprites[i].hidden = true;
					active[i] = false;
				}
			}
		}
	}
	
	/**
	 * After this, initSprites must run again before spawn can be used.
	 */
	public static void dispose() {
		
		for (int i = 0; i < poolSize; i++) {
			if(sprites[i] != null)
			{
				sprites[i].remove();
				sprites[i] = null;
			}
		}
		game = null;
		System.gc();
	}

}
