/*
 * Animates a flock of 48 crow sprites that fly in straight lines across a 5120 by 5120 world. Each
 * sprite heads for a random target and picks a new one when it gets close. Each sprite's state is
 * kept in parallel static arrays indexed by sprite number. The constructor must set the engine
 * before spawn creates the sprites and adds them to the engine. update is then called each frame
 * to move and animate them and to play an occasional crow sound, and release drops them, after
 * which spawn must run again before update or release.
 */
package com.a.a.swarm;

import com.game.core.audio.SoundEffect;
import com.game.core.math.MathUtil;
import com.game.core.sound.SoundBank;
import com.bravotix.sprites.CellSprite;
import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.stickycoding.rokon.n;

public final class Swarm
{
	/**
	 * Set only by the constructor; spawn needs it to add sprites to a layer.
	 */
	private static Engine engine = null;
	
	
	private static int spriteCount = 48;
	
	private static CellSprite[] sprites = new CellSprite[spriteCount];
	
	private static int[] targetX = new int[spriteCount];
	private static int[] targetY = new int[spriteCount];
	
	private static float[] dirX = new float[spriteCount];
	private static float[] dirY = new float[spriteCount];
	private static float[] speed = new float[spriteCount];
	
	private static int[] frameRate = new int[spriteCount];
	
	/**
	 * Time of the last sound check for each sprite, on the Engine.time clock.
	 */
	private static long[] lastTurnTime = new long[spriteCount];	
	private static long[] turnInterval = new long[spriteCount];	

	private static int spriteWidth = 64;
	private static int spriteHeight = 64;
	
	private static int worldWidth = 0;
	private static int worldHeight = 0;
	
	
	/**
	 * Stores the engine in a static field, so creating another Swarm redirects every later spawn.
	 */
	public Swarm(Engine engine)
	{
        Swarm.engine = engine;
	}
	
	
	/**
	 * Gives each sprite a random start, target, size and speed, and points it at its target.
	 */
	public static void spawn()
	{
		worldWidth = 5120;
		worldHeight = 5120;	
		

		for (int i = 0; i < spriteCount; i++)
		{
	        sprites[i] = new CellSprite(0f, 0f, 48, 48);
	        sprites[i].setColor(1f, 1f, 1f, 1f);
	        sprites[i].a(GameTextures.crowFlyUpRight);
	        engine.addToLayer(6, sprites[i]);
	        sprites[i].l();
			sprites[i].bC = false;
	        
			
			// Starts lie from 100 to 5019 on each axis, and the clamp caps them at 5020. Targets
			// below lie from 0 to 5019.
			int x1 = Engine.random.nextInt(worldWidth - 100) + 100;
	        int y1 = Engine.random.nextInt(worldHeight - 100) + 100;
	        
	        if (x1 > worldWidth - 100)
	        	x1 = worldWidth - 100;
	        if (y1 > worldHeight - 100)
	        	y1 = worldHeight - 100;
	        
	        int x2 = Engine.random.nextInt(worldWidth - 100);
	        int y2 = Engine.random.nextInt(worldHeight - 100);
	        
			targetX[i] = x2;
	        targetY[i] = y2;
	        
			dirX[i] = (float)(x2 - x1);
			dirY[i] = (float)(y2 - y1);
			
			// The squared length is truncated to an int before the root is taken, so the unit
			// vector is approximate.
			float dist = MathUtil.sqrt(
					(int)((dirX[i] * dirX[i]) + (dirY[i] * dirY[i])));

		    float oldX = dirX[i];
		    float oldY = dirY[i];
		    
		    dirX[i] = dirX[i] / dist;
		    dirY[i] = dirY[i] / dist;
			
		    pickTexture(i, oldX, oldY);
			
		    // Values 0 and 3 both keep the 64 size, so full size is twice as likely as 52 or 40.
		    int size = Engine.random.nextInt(4);
		    int width = spriteWidth;
		    int height = spriteHeight;
		    if (size == 1)
		    {
		    	width = 52;
		    	height = 52;
		    }
			else if (size == 2)
			{
				width = 40;
				height = 40;
			}
			float w = (float)width;
			float h = (float)height;
			
			
	        sprites[i].posX = x1;
	        sprites[i].posY = y1;
	        sprites[i].c(w);
	        sprites[i].d(h);
	        
	        
	        // Faster sprites get the lower frame number: 0.04 with 140, 0.05 with 120, 0.06 with
	        // 100.
	        int speedType = Engine.random.nextInt(3);
	        int fps = 0;
	        if (speedType == 1)
	        {
	        	speed[i] = .05f;
				fps = 120;
	        }
			else if (speedType == 2)
			{
	        	speed[i] = .06f;
				fps = 100;
			}
			else
			{
	        	speed[i] = .04f;
				fps = 140;				
			}
			
	        frameRate[i] = fps;	   
	        sprites[i].animate(15, fps, true);

	        lastTurnTime[i] = Engine.time;
	        // Example: nextInt returning 5 gives an interval of 25 000 Engine.time units; the
	        // range is 20 000 to 39 000.
	        turnInterval[i] = (Engine.random.nextInt(20) + 20) * 1000;
		}
	}
	
	
	/**
	 * The raw vector's signs choose the quadrant, and the size of the unit vector's y part chooses
	 * the texture: below 0.33 horizontal, below 0.66 diagonal, otherwise vertical.
	 */
	private static void pickTexture(int sprite, float oldX, float oldY)
	{
        n texture = null;
        
        float diff = dirY[sprite];
        // A zero x counts as east, and a zero y counts as south.
        boolean isWest = (oldX < 0);
        boolean isNorth = (oldY < 0);
        
        
        // NORTH WEST
        if (isWest && isNorth)
        {
        	// Example: a raw vector of (-300, -400) has a unit y of -0.8, so -diff is 0.8 and the
        	// crow faces up.
        	if (-diff < .33f)
        		texture = GameTextures.crowFlyLeft;
        	else if (-diff < .66f)
        		texture = GameTextures.crowFlyUpLeft;
        	else
        		texture = GameTextures.crowFlyUp;  
        }
        
        // SOUTH WEST
        else if (isWest)
        {
        	if (diff < .33f)
        		texture = GameTextures.crowFlyLeft;
        	else if (diff < .66f)
        		texture = GameTextures.crowFlyDownLeft;
        	else
        		texture = GameTextures.crowFlyDown;
        }
        
        // NORTH EAST
        else if (isNorth)
        {
        	if (-diff < .33f)
        		texture = GameTextures.crowFlyRight;
        	else if (-diff < .66f)
        		texture = GameTextures.crowFlyUpRight;
        	else
        		texture = GameTextures.crowFlyUp;     
        }
        
        // SOUTH EAST
        else
        {	        	
        	if (diff < .33f)
        		texture = GameTextures.crowFlyRight;
        	else if (diff < .66f)
        		texture = GameTextures.crowFlyDownRight;
        	else
        		texture = GameTextures.crowFlyDown;        		        	
        }
        
    	if (texture != null)
    		sprites[sprite].a(texture);
	}
	
	
	/**
	 * Moves every sprite by its unit direction times deltaTime times its speed; at speed 0.05 and
	 * a deltaTime of 16 that is 0.8 units per frame.
	 */
	public static void update()
	{
        for (int i = 0; i < spriteCount; i++)
        {
			if (Engine.time - lastTurnTime[i] > turnInterval[i])
			{
				// The timer below is reset even when no sound plays, so an off-screen sprite waits
				// a full new interval.
				if (sprites[i].onScreen && MainActivity.featureEnabled)
				{
					// The volume ranges from 0.02 to 0.065, and any draw above 0.045 is capped at
					// 0.065.
					float volume = Engine.random.nextFloat() + .02f;
					if (volume > .065f)
						volume = .065f;
					SoundEffect sound = SoundBank.crowSound.play(0, volume);
					if (sound != null)
					{
						// The pitch is drawn from 0.5 to 2.0 and capped at 1.5, so draws above 1.5
						// all play at 1.5.
						float pitch = (float)(Math.random() * 1.5) + .5f;
						if (pitch > 1.5f)
							pitch = 1.5f;
						sound.setRate(pitch);
					}
				}
				lastTurnTime[i] = Engine.time;
				turnInterval[i] = (Engine.random.nextInt(20) + 20) * 1000;		
			}
        	
        	sprites[i].updateAnimation();
        	sprites[i].posX += dirX[i] * (Engine.deltaTime * speed[i]);
        	sprites[i].posY += dirY[i] * (Engine.deltaTime * speed[i]);
        	
        	float xx = sprites[i].posX - targetX[i];
        	xx = (xx < 0) ? -xx : xx;
        	float yy = sprites[i].posY - targetY[i];
        	yy = (yy < 0) ? -yy : yy;
        	
        	// Arrival means that the x and y gaps together fall below 36; the new heading then
        	// starts from the sprite's current position.
        	if (xx + yy < 36)
        	{        		
		        int x1 = (int)sprites[i].posX;
		        int y1 = (int)sprites[i].posY;
		        
		        int x2 = Engine.random.nextInt(worldWidth - 100);
		        int y2 = Engine.random.nextInt(worldHeight - 100);
		        
				targetX[i] = x2;
		        targetY[i] = y2;
		        
				dirX[i] = (float)(x2 - x1);
				dirY[i] = (float)(y2 - y1);

				float dist = MathUtil.sqrt(
						(int)((dirX[i] * dirX[i]) + (dirY[i] * dirY[i])));
			    
			    float oldX = dirX[i];
			    float oldY = dirY[i];
			    
				dirX[i] = dirX[i] / dist;
				dirY[i] = dirY[i] / dist;				
				
				pickTexture(i, oldX, oldY);
        	}    
        }			
	}
	
	
	/**
	 * Sprites are nulled here, so update or release before another spawn would dereference null.
	 */
	public static void release()
	{
        for (int i = 0; i < spriteCount; i++)
        {
	        sprites[i].o();
	        sprites[i] = null;
        }
        System.gc();
       
	}
}
