/*
 * Builds a tile grid over a fixed 5120 by 5120 map, places two bases, up to four wave buildings,
 * scattered decor, obstacles and coin icons on it, and saves or restores the game as a flat
 * sequence of single characters. The constructor fixes the grid size and, for a replay, reads the
 * saved header into fields; chooseWaveTypes must then fill waveTypes before generate runs its
 * placement steps in a fixed order, because later steps read the sprites and tile flags that
 * earlier ones leave behind. The map lives in static fields (sprites, effects, tiles, the save
 * streams), so only one map exists at a time. release drops all of it, and closeStreams closes
 * whatever save reader loadGame left open.
 */
package com.grid.model;

import android.content.Context;
import android.os.Environment;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.lorririx.game.army.ArmyManager;
import com.lorririx.game.control.ControlTracker;
import com.game.hero.HeroManager;
import com.lorririx.pool.EntityPool;
import com.game.core.hud.SpriteManager;
import com.game.core.bounds.ScreenBounds;
import com.bravotix.sprites.Marker;
import com.bravotix.sprites.Tile;
import com.selrarix.archer.ArcherTowers;
import com.game.upgrade.UpgradeManager;
import com.a.a.ah.WaveManager;
import com.stickycoding.rokon.n;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Random;

/**
 * Every list and count that other classes read is static, so constructing a new generator replaces
 * the sprite and effect lists of the previous one.
 */
public final class MapGenerator 
{
	/**
	 * Sprites in the order they are added: the first base at 0, its two side sprites at 1 and 2,
	 * the second base at 3, its side sprites at 4 and 5, then wave building k at 6 + k. save,
	 * markBlockedTiles and the replay code index into this list by these positions.
	 */
	public static ArrayList sprites;
	/**
	 * Markers placed beside regular wave buildings; release calls o() on each before the list is
	 * cleared.
	 */
	public static ArrayList effects;
	/**
	 * One Grid per cell in row-major order, so a cell's index is row * columns + column; generate
	 * creates the list.
	 */
	public static ArrayList tiles;
	/**
	 * One type per wave building: 2 to 8 are regular buildings and 10 to 14 use the special
	 * texture; chooseWaveTypes fills it and spawnEnemies walks the first waveCount entries.
	 */
	public static int[] waveTypes;
	public static int waveCount = 0;
	
	/**
	 * Set by the constructor from the map and tile sizes: 5120 / 800 = 6 plus one gives 7 columns,
	 * and 5120 / 480 = 10 plus one gives 11 rows.
	 */
	public static int columns = 0;
	public static int rows = 0;
	
	/**
	 * Number of coin icons that placeRandomSprites placed or restored.
	 */
	private static int loadedCount = 0;
	
	private Random random;
	
	/**
	 * After a successful loadGame, one reader pair is non-null: the FileReader and BufferedReader
	 * for the external-storage file, or the FileInputStream and InputStreamReader for the private
	 * file. placeRandomSprites keeps reading from that pair and closeStreams releases it.
	 */
	public static FileReader saveFileReader = null;
	public static BufferedReader saveReader = null;
	public static FileInputStream saveStream = null;
	public static InputStreamReader saveStreamReader = null;
	private Engine view;
	
	private int difficulty = 0;
	private int mode = 0;
	private int mapWidth = 0;
	private int mapHeight = 0;
	private int tileWidth = 0;
	private int tileHeight = 0;
	private int originX = 0;
	private int originY = 0;
	/**
	 * Rows times columns, 77 with the sizes set in the constructor.
	 */
	private int visibleTiles = 0;
	/**
	 * Set true in the constructor; when set, spawnEnemies adds two ground markers beside each
	 * regular wave building.
	 */
	private boolean autoPlace = false;
	/**
	 * Counts the markers added beside wave buildings; spawnDecor starts its running total from
	 * this, so these markers count toward the decor cap.
	 */
	private int placedCount = 0;
	/**
	 * Grid indices of the tiles that hold the bases; in this class only tileIndex0 (first base)
	 * and tileIndex3 (second base) are assigned.
	 */
	private int tileIndex0 = -1;
	private int tileIndex1 = -1;
	private int tileIndex2 = -1;
	private int tileIndex3 = -1;
	private int tileIndex4 = -1;
	private int tileIndex5 = -1;
	/**
	 * When true, placement takes cells, types and health from the saved values instead of the
	 * random generator.
	 */
	private boolean replay = false;
	/**
	 * Header values read by loadGame: wave types, six cell-coordinate pairs (the two bases, then
	 * the four wave buildings) and the health of the two bases.
	 */
	private int[] savedWaves = new int[4];
	private int[] savedXs = new int[6];
	private int[] savedYs = new int[6];
	private int savedCooldown1 = 0;
	private int savedCooldown2 = 0;
	/**
	 * Depth values of the wave-building sprites, read back from the header in wave order.
	 */
	public static int[] savedSlots = new int[4];
	public static int savedPlayerGold = 0;
	public static int savedEnemyGold = 0;
	private ArrayList pendingEffects = new ArrayList();
	/**
	 * Hold the view x and y that save writes from Engine.viewX and Engine.viewY.
	 */
	public static float savedScale = 0;
	public static float savedOffset = 0;

	/**
	 * Only sets up sizes and lists; the map itself appears when chooseWaveTypes and then generate
	 * are called.
	 */
	public MapGenerator(Engine view, int difficulty, int originX, int originY, boolean replay)
	{
		MapGenerator.sprites = new ArrayList();
		MapGenerator.effects = new ArrayList();
		this.random = new Random();
		
		this.view = view;
		this.difficulty = difficulty;
        mapWidth = 5120;
        mapHeight = 5120;
		this.tileWidth = 800;
		this.tileHeight = 480;
		this.originX = originX;
		this.originY = originY;
		// Integer division drops the partial tile, and the added row and column cover the
		// remainder of the map.
		MapGenerator.rows = this.mapHeight / this.tileHeight + 1;
		MapGenerator.columns = this.mapWidth / this.tileWidth + 1;
		this.visibleTiles = MapGenerator.rows * MapGenerator.columns;
		placedCount = 0;
		autoPlace = true;
		// Clears readers left from an earlier game, so placeRandomSprites and closeStreams only
		// see streams that this load opens.
		saveFileReader = null;
		saveReader = null;
		saveStream = null;
		saveStreamReader = null;
		// The flag is set before loading because loadGame clears it again if neither save file can
		// be read, and generation then falls back to random placement.
		if(replay)
		{
			this.replay = true;
			loadGame("solrirel.dat", Engine.activity.getBaseContext());
		}
	}
	
	/**
	 * Returns a sprite by its position in the list, so index 0 is the first base and 3 is the
	 * second; the cast assumes the list holds only Tile objects.
	 */
	public static Tile getSprite(int i)
	{
		return (Tile)MapGenerator.sprites.get(i);
	}
	
	/**
	 * Creates a hidden 24 by 24 coin marker at map position (sx, sy), stores it as the tile's
	 * cursor, and adds it to view layer 0.
	 */
	private void showIcon(Grid tile, int sx, int sy)
	{
		tile.cursor = new Marker(24,24);
		tile.cursor.a(GameTextures.goldCoins);
		tile.cursor.a((float)sx, (float)sy);
		tile.cursor.visible = false;
		tile.cursor.dirty = false;
		// Grid width and height hold the tile's column and row: generate sets them with setSize(j,
		// i), and spawnEnemies multiplies them by the tile size.
		tile.cursor.setCell(tile.width, tile.height);
		view.addToLayer(0, tile.cursor);
	}
	
	/**
	 * Reads the save header in the order save writes it; each Reader.read returns one character as
	 * an int, 0 to 65535, or -1 once the stream is exhausted. The external-storage file is tried
	 * first and the app's private file second; the reader that succeeds stays open for later
	 * sections.
	 */
	private void loadGame(String filename, Context context)
	{
		int i = 0;
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			String dirPath = sd.getAbsolutePath() + "/solrirel/";
	    	FileReader rin = new FileReader(dirPath + filename);
	    	BufferedReader in = new BufferedReader(rin);
	        // The first stored value, written from MainActivity.LICENSE_ERROR, is read back into
	        // MainActivity.state.
	        MainActivity.state = in.read();
	        MainActivity.difficulty = in.read();
	        // The generator difficulty is also copied to MainActivity.randomA, and the stored
	        // MainActivity.randomB comes back as mode and randomB.
	        difficulty = in.read();
	        MainActivity.randomA = difficulty;
	        mode = in.read();
	        MainActivity.randomB = mode;
	        // The view position that save wrote from Engine.viewX and Engine.viewY, truncated to
	        // int.
	        int cx = in.read();
	        int cy = in.read();
	        savedScale = cx;
	        savedOffset = cy;
	        // Four pairs of wave type and sprite depth; save writes waveCount pairs, which matches
	        // because chooseWaveTypes always leaves waveCount at 4.
	        for(i = 0; i < 4; i++)
	        {
	        	savedWaves[i] = in.read();
	        	savedSlots[i] = in.read();
	        }
	        // A stored 1 (save writes it when ControlTracker.owners[i] is 0) restores both
	        // announcement flags of that slot; any other value, including -1 at end of file,
	        // leaves both false.
	        for(i = 0; i < 3; i++)
	        {
	        	ControlTracker.controlAnnounced[i] = false;
	        	ControlTracker.threatAnnounced[i] = false;
	        	if(in.read() == 1)
	        	{
	        		ControlTracker.controlAnnounced[i] = true;
	        		ControlTracker.threatAnnounced[i] = true;
	        	}
	        }
	        int shown = in.read();
	        ControlTracker.relicDiscovered = false;
	        if(shown == 1)
	        {
	        	ControlTracker.relicDiscovered = true;
	        }
	        // Six cell pairs: index 0 is the first base, 1 the second base, and 2 to 5 the wave
	        // buildings, matching how placeInitialUnits and spawnEnemies consume them.
	        for(i = 0; i < 6; i++)
	        {
	        	savedXs[i] = in.read();
	        	savedYs[i] = in.read();
	        }
	        // Health of the first and second base, which placeInitialUnits turns back into bar
	        // width and wall state.
	        savedCooldown1 = in.read();
	        savedCooldown2 = in.read();
	        savedPlayerGold = in.read();
	        savedEnemyGold = in.read();
	        // The readers are kept open so that placeRandomSprites can keep reading from the
	        // current position; closeStreams closes them later.
	        saveFileReader = rin;
	        saveReader = in;
	    }
	    catch(Exception Ep)
	    {
			// no save on external storage, fall back to the app's private file
			try
			{
				// Any exception in the external attempt, even after some values were read,
				// restarts the read here from the first value, overwriting whatever the partial
				// read set.
				FileInputStream fin = context.openFileInput(filename);
				InputStreamReader ins = new InputStreamReader(fin);
		        MainActivity.state = ins.read();
		        MainActivity.difficulty = ins.read();
		        difficulty = ins.read();
		        MainActivity.randomA = difficulty;
		        mode = ins.read();
		        MainActivity.randomB = mode;
		        int cx = ins.read();
		        int cy = ins.read();
		        savedScale = cx;
		        savedOffset = cy;
		        for(i = 0; i < 4; i++)
		        {
		           	savedWaves[i] = ins.read();
		        	savedSlots[i] = ins.read();
		        }
		        for(i = 0; i < 3; i++)
		        {
		        	ControlTracker.controlAnnounced[i] = false;
		        	ControlTracker.threatAnnounced[i] = false;
		        	if(ins.read() == 1)
		        	{
		        		ControlTracker.controlAnnounced[i] = true;
		        		ControlTracker.threatAnnounced[i] = true;
		        	}
		        }
		        int shown = ins.read();
		        ControlTracker.relicDiscovered = false;
		        if(shown == 1)
		        {
		        	ControlTracker.relicDiscovered = true;
		        }
		        for(i = 0; i < 6; i++)
		        {
		        	savedXs[i] = ins.read();
		        	savedYs[i] = ins.read();
		        }
		        savedCooldown1 = ins.read();
		        savedCooldown2 = ins.read();
		        savedPlayerGold = ins.read();
		        savedEnemyGold = ins.read();
		        saveStream = fin;
		        saveStreamReader = ins;
		    }
		    catch(Exception e)
		    {
		    	// With neither file readable, fields set before the failure keep their values, but
		    	// generation places everything at random.
		    	replay = false;
		    }
		}
	
		System.gc();
	}
	
	/**
	 * Maps a tile quarter to its horizontal offset inside the tile: quarters 0 and 2 give 0 and
	 * quarters 1, 3 and 4 give half the tile width, 400; any other value gives 0.
	 */
	private int getOffsetX(int val)
	{
		int offsetX = 0;
		int W = tileWidth / 2;
		if(val == 0)
		{
			offsetX = 0;
		}
		else
		{
			if(val == 1)
			{
				offsetX = W;
			}
			else
			{
				if(val == 2)
				{
					offsetX = 0;
				}
				else
				{
					if(val == 3)
					{
						offsetX = W;
					}
					else
					{
						if(val == 4)
						{
							offsetX = W;
						}
					}
				}
			}
		}
		
		return offsetX;
	}
	
	/**
	 * Vertical offset for a quarter: 0 and 1 give 0, while 2, 3 and 4 give half the tile height,
	 * 240. Together with getOffsetX, quarter 0 is top-left, 1 top-right, 2 bottom-left and 3
	 * bottom-right.
	 */
	private int getOffsetY(int val)
	{
		int offsetY = 0;
		int H = tileHeight / 2;
		if((val == 0) || (val == 1))
		{
			offsetY = 0;
		}
		else
		{
			if(val == 2)
			{
				offsetY = H;
			}
			else
			{
				if(val == 3)
				{
					offsetY = H;
				}
				else
				{
					if(val == 4)
					{
						offsetY = H;
					}
				}
			}
		}
		
		return offsetY;
	}
	
	/**
	 * Closes each buffered reader before the stream beneath it and ignores close errors. Each
	 * field is nulled, so a second call does nothing and a later load starts from a clean state.
	 */
	public static void closeStreams()
	{
		if(saveReader != null)
		{
			try
			{
				saveReader.close();
			}
			catch(IOException e)
			{
				
			}
			saveReader = null;
		}
		if(saveFileReader != null)
		{
			try
			{
				saveFileReader.close();
			}
			catch(IOException e)
			{
				
			}
			saveFileReader = null;
		}
		if(saveStreamReader != null)
		{
			try
			{
				saveStreamReader.close();
			}
			catch(IOException e)
			{
				
			}
			saveStreamReader = null;
		}
		if(saveStream != null)
		{
			try
			{
				saveStream.close();
			}
			catch(IOException e)
			{
				
			}
			saveStream = null;
		}
	}
	
	/**
	 * Places the two bases, each with a health bar, an outline of 128 points, four flame children
	 * and two side sprites, and registers them with their grid tiles and the view. Runs first in
	 * generate so that they hold sprite indices 0 to 5 and are already present when spawnEnemies
	 * measures distances.
	 */
	private void placeInitialUnits()
	{
		int i, k, x, y;
		n texture = (n)GameTextures.buildingItems.get(0);
		n texture2 = (n)GameTextures.buildingItems.get(1);
		// The building is drawn 82 pixels larger than its texture in each dimension, so a
		// 200-pixel texture gives a 282-pixel sprite.
		int tw = texture.f() + 82;
		int th = texture.g() + 82;
		float width = tw;
		float height = th;
		// nextInt(columns - 1) and nextInt(rows - 1) keep the base out of the last column and row:
		// with 7 by 11 cells, a is 0 to 5 and b is 0 to 9.
		int a = random.nextInt(columns - 1);
		int b = random.nextInt(rows - 1);
		if(replay)
		{
			a = savedXs[0];
			b = savedYs[0];
		}
		float cellLeft = tileWidth * a;
		float cellTop = tileHeight * b;
		// Centres the sprite in its cell: with tw = 282 and a = 2, posX = 400 - 141 + 1600 = 1859.
		float posX = tileWidth / 2.0F - width / 2.0F + cellLeft;
		float posY = tileHeight / 2.0F - height / 2.0F + cellTop;
		Tile base = new Tile(tw, th);
		base.a(texture);
		base.a(posX, posY);
		base.setCell(a, b);
		base.setIndex(0);
	    // Both bars start 12 pixels left of and 10 pixels below the sprite's top-left corner and
	    // are 220 pixels wide.
	    float barX = posX - 12.0F;
	    float barY = 10.0F + posY;
	    // The green fill bar; its width is later set to health / 3, so the full 220 pixels
	    // correspond to a health of 660.
	    base.left = new Tile(barX, barY, 220, 5);
	    base.left.setColor(0.0F, 0.7F, 0.0F, 0.7F);
	    base.left.show();
	    // A transparent bar with a dark two-pixel border that frames the fill bar.
	    base.right = new Tile(barX, barY, 220, 5);
	    base.right.setColor(1.0F, 1.0F, 1.0F, 0.0F);
	    base.right.setBorderColor(0.0F, 0.0F, 0.0F, 0.6F);
	    base.right.setLineWidth(2.0F);
	    base.right.show();
		// 128 outline points around the base, all starting unfilled.
		base.xs = new int[128];
		base.ys = new int[128];
		base.filled = new boolean[128];
		for(i = 0; i < 128; i++)
		{
			base.filled[i] = false;
		}
		// Cell centre in map pixels, using 800 and 480, the same values as tileWidth and
		// tileHeight set in the constructor.
		x = a * 800 + 400;
		y = b * 480 + 240;
		k = 0;
		// Points 0 to 31 run along the top edge, 115 pixels above the centre, from x - 180 to x +
		// 130 in steps of 10.
		base.xs[k + 0] = x - 180;base.ys[k + 0] = y - 115;
		base.xs[k + 1] = x - 170;base.ys[k + 1] = y - 115;
		base.xs[k + 2] = x - 160;base.ys[k + 2] = y - 115;
		base.xs[k + 3] = x - 150;base.ys[k + 3] = y - 115;
		base.xs[k + 4] = x - 140;base.ys[k + 4] = y - 115;
		base.xs[k + 5] = x - 130;base.ys[k + 5] = y - 115;
		base.xs[k + 6] = x - 120;base.ys[k + 6] = y - 115;
		base.xs[k + 7] = x - 110;base.ys[k + 7] = y - 115;
		base.xs[k + 8] = x - 100;base.ys[k + 8] = y - 115;
		base.xs[k + 9] = x - 90;base.ys[k + 9] = y - 115;
		base.xs[k + 10] = x - 80;base.ys[k + 10] = y - 115;
		base.xs[k + 11] = x - 70;base.ys[k + 11] = y - 115;
		base.xs[k + 12] = x - 60;base.ys[k + 12] = y - 115;
		base.xs[k + 13] = x - 50;base.ys[k + 13] = y - 115;
		base.xs[k + 14] = x - 40;base.ys[k + 14] = y - 115;
		base.xs[k + 15] = x - 30;base.ys[k + 15] = y - 115;
		base.xs[k + 16] = x - 20;base.ys[k + 16] = y - 115;
		base.xs[k + 17] = x - 10;base.ys[k + 17] = y - 115;
		base.xs[k + 18] = x;base.ys[k + 18] = y - 115;
		base.xs[k + 19] = x + 10;base.ys[k + 19] = y - 115;
		base.xs[k + 20] = x + 20;base.ys[k + 20] = y - 115;
		base.xs[k + 21] = x + 30;base.ys[k + 21] = y - 115;
		base.xs[k + 22] = x + 40;base.ys[k + 22] = y - 115;
		base.xs[k + 23] = x + 50;base.ys[k + 23] = y - 115;
		base.xs[k + 24] = x + 60;base.ys[k + 24] = y - 115;
		base.xs[k + 25] = x + 70;base.ys[k + 25] = y - 115;
		base.xs[k + 26] = x + 80;base.ys[k + 26] = y - 115;
		base.xs[k + 27] = x + 90;base.ys[k + 27] = y - 115;
		base.xs[k + 28] = x + 100;base.ys[k + 28] = y - 115;
		base.xs[k + 29] = x + 110;base.ys[k + 29] = y - 115;
		base.xs[k + 30] = x + 120;base.ys[k + 30] = y - 115;
		base.xs[k + 31] = x + 130;base.ys[k + 31] = y - 115;
		// Points 32 to 63 run down the right edge at x + 175 from y - 100 to y + 35 in steps of 5,
		// and the last four step back up to y + 15.
		base.xs[k + 32] = x + 175;base.ys[k + 32] = y - 100;
		base.xs[k + 33] = x + 175;base.ys[k + 33] = y - 95;
		base.xs[k + 34] = x + 175;base.ys[k + 34] = y - 90;
		base.xs[k + 35] = x + 175;base.ys[k + 35] = y - 85;
		base.xs[k + 36] = x + 175;base.ys[k + 36] = y - 80;
		base.xs[k + 37] = x + 175;base.ys[k + 37] = y - 75;
		base.xs[k + 38] = x + 175;base.ys[k + 38] = y - 70;
		base.xs[k + 39] = x + 175;base.ys[k + 39] = y - 65;
		base.xs[k + 40] = x + 175;base.ys[k + 40] = y - 60;
		base.xs[k + 41] = x + 175;base.ys[k + 41] = y - 55;
		base.xs[k + 42] = x + 175;base.ys[k + 42] = y - 50;
		base.xs[k + 43] = x + 175;base.ys[k + 43] = y - 45;
		base.xs[k + 44] = x + 175;base.ys[k + 44] = y - 40;
		base.xs[k + 45] = x + 175;base.ys[k + 45] = y - 35;
		base.xs[k + 46] = x + 175;base.ys[k + 46] = y - 30;
		base.xs[k + 47] = x + 175;base.ys[k + 47] = y - 25;
		base.xs[k + 48] = x + 175;base.ys[k + 48] = y - 20;
		base.xs[k + 49] = x + 175;base.ys[k + 49] = y - 15;
		base.xs[k + 50] = x + 175;base.ys[k + 50] = y - 10;
		base.xs[k + 51] = x + 175;base.ys[k + 51] = y - 5;
		base.xs[k + 52] = x + 175;base.ys[k + 52] = y;
		base.xs[k + 53] = x + 175;base.ys[k + 53] = y + 5;
		base.xs[k + 54] = x + 175;base.ys[k + 54] = y + 10;
		base.xs[k + 55] = x + 175;base.ys[k + 55] = y + 15;
		base.xs[k + 56] = x + 175;base.ys[k + 56] = y + 20;
		base.xs[k + 57] = x + 175;base.ys[k + 57] = y + 25;
		base.xs[k + 58] = x + 175;base.ys[k + 58] = y + 30;
		base.xs[k + 59] = x + 175;base.ys[k + 59] = y + 35;
		base.xs[k + 60] = x + 175;base.ys[k + 60] = y + 30;
		base.xs[k + 61] = x + 175;base.ys[k + 61] = y + 25;
		base.xs[k + 62] = x + 175;base.ys[k + 62] = y + 20;
		base.xs[k + 63] = x + 175;base.ys[k + 63] = y + 15;
		k += 64;
		// Points 64 to 95 mirror the top row along the bottom edge, 100 pixels below the centre.
		base.xs[k + 0] = x - 180;base.ys[k + 0] = y + 100;
		base.xs[k + 1] = x - 170;base.ys[k + 1] = y + 100;
		base.xs[k + 2] = x - 160;base.ys[k + 2] = y + 100;
		base.xs[k + 3] = x - 150;base.ys[k + 3] = y + 100;
		base.xs[k + 4] = x - 140;base.ys[k + 4] = y + 100;
		base.xs[k + 5] = x - 130;base.ys[k + 5] = y + 100;
		base.xs[k + 6] = x - 120;base.ys[k + 6] = y + 100;
		base.xs[k + 7] = x - 110;base.ys[k + 7] = y + 100;
		base.xs[k + 8] = x - 100;base.ys[k + 8] = y + 100;
		base.xs[k + 9] = x - 90;base.ys[k + 9] = y + 100;
		base.xs[k + 10] = x - 80;base.ys[k + 10] = y + 100;
		base.xs[k + 11] = x - 70;base.ys[k + 11] = y + 100;
		base.xs[k + 12] = x - 60;base.ys[k + 12] = y + 100;
		base.xs[k + 13] = x - 50;base.ys[k + 13] = y + 100;
		base.xs[k + 14] = x - 40;base.ys[k + 14] = y + 100;
		base.xs[k + 15] = x - 30;base.ys[k + 15] = y + 100;
		base.xs[k + 16] = x - 20;base.ys[k + 16] = y + 100;
		base.xs[k + 17] = x - 10;base.ys[k + 17] = y + 100;
		base.xs[k + 18] = x;base.ys[k + 18] = y + 100;
		base.xs[k + 19] = x + 10;base.ys[k + 19] = y + 100;
		base.xs[k + 20] = x + 20;base.ys[k + 20] = y + 100;
		base.xs[k + 21] = x + 30;base.ys[k + 21] = y + 100;
		base.xs[k + 22] = x + 40;base.ys[k + 22] = y + 100;
		base.xs[k + 23] = x + 50;base.ys[k + 23] = y + 100;
		base.xs[k + 24] = x + 60;base.ys[k + 24] = y + 100;
		base.xs[k + 25] = x + 70;base.ys[k + 25] = y + 100;
		base.xs[k + 26] = x + 80;base.ys[k + 26] = y + 100;
		base.xs[k + 27] = x + 90;base.ys[k + 27] = y + 100;
		base.xs[k + 28] = x + 100;base.ys[k + 28] = y + 100;
		base.xs[k + 29] = x + 110;base.ys[k + 29] = y + 100;
		base.xs[k + 30] = x + 120;base.ys[k + 30] = y + 100;
		base.xs[k + 31] = x + 130;base.ys[k + 31] = y + 100;
		k += 32;
		// Points 96 to 127 run down the left edge at x - 185 with the same y sequence as the right
		// edge.
		base.xs[k + 0] = x - 185;base.ys[k + 0] = y - 100;
		base.xs[k + 1] = x - 185;base.ys[k + 1] = y - 95;
		base.xs[k + 2] = x - 185;base.ys[k + 2] = y - 90;
		base.xs[k + 3] = x - 185;base.ys[k + 3] = y - 85;
		base.xs[k + 4] = x - 185;base.ys[k + 4] = y - 80;
		base.xs[k + 5] = x - 185;base.ys[k + 5] = y - 75;
		base.xs[k + 6] = x - 185;base.ys[k + 6] = y - 70;
		base.xs[k + 7] = x - 185;base.ys[k + 7] = y - 65;
		base.xs[k + 8] = x - 185;base.ys[k + 8] = y - 60;
		base.xs[k + 9] = x - 185;base.ys[k + 9] = y - 55;
		base.xs[k + 10] = x - 185;base.ys[k + 10] = y - 50;
		base.xs[k + 11] = x - 185;base.ys[k + 11] = y - 45;
		base.xs[k + 12] = x - 185;base.ys[k + 12] = y - 40;
		base.xs[k + 13] = x - 185;base.ys[k + 13] = y - 35;
		base.xs[k + 14] = x - 185;base.ys[k + 14] = y - 30;
		base.xs[k + 15] = x - 185;base.ys[k + 15] = y - 25;
		base.xs[k + 16] = x - 185;base.ys[k + 16] = y - 20;
		base.xs[k + 17] = x - 185;base.ys[k + 17] = y - 15;
		base.xs[k + 18] = x - 185;base.ys[k + 18] = y - 10;
		base.xs[k + 19] = x - 185;base.ys[k + 19] = y - 5;
		base.xs[k + 20] = x - 185;base.ys[k + 20] = y;
		base.xs[k + 21] = x - 185;base.ys[k + 21] = y + 5;
		base.xs[k + 22] = x - 185;base.ys[k + 22] = y + 10;
		base.xs[k + 23] = x - 185;base.ys[k + 23] = y + 15;
		base.xs[k + 24] = x - 185;base.ys[k + 24] = y + 20;
		base.xs[k + 25] = x - 185;base.ys[k + 25] = y + 25;
		base.xs[k + 26] = x - 185;base.ys[k + 26] = y + 30;
		base.xs[k + 27] = x - 185;base.ys[k + 27] = y + 35;
		base.xs[k + 28] = x - 185;base.ys[k + 28] = y + 30;
		base.xs[k + 29] = x - 185;base.ys[k + 29] = y + 25;
		base.xs[k + 30] = x - 185;base.ys[k + 30] = y + 20;
		base.xs[k + 31] = x - 185;base.ys[k + 31] = y + 15;
		// Four flame sprites, and one wall flag for each; the flags say which flames are drawn
		// once the base is damaged.
		base.children = new Tile[4];
		base.walls = new boolean[4];
		for(i = 0; i < 4; i++)
		{
			base.children[i] = new Tile(0.0F, 0.0F, 96, 96);
			base.children[i].a(GameTextures.flameEffect);
			base.children[i].setColor(1.0F, 1.0F, 1.0F, 0.7F);
			// Each flame loops 16 frames at 200 ms, and a random starting phase keeps the four out
			// of step.
			base.children[i].animate(16, 200L, true);
			base.children[i].phase = random.nextInt(16);
			base.children[i].dirty = true;
			base.walls[i] = false;
		}
		// Flames 1 and 3 are resized from 96 to 80 pixels.
		base.children[1].c(80.0F);
		base.children[1].d(80.0F);
		base.children[3].c(80.0F);
		base.children[3].d(80.0F);
		// Flame positions are fixed offsets from the cell centre, from 190 pixels left to 100
		// pixels right.
		base.children[0].posX = x - 190;base.children[0].posY = y - 90;
		base.children[1].posX = x - 100;base.children[1].posY = y - 40;
		base.children[2].posX = x;base.children[2].posY = y - 80;
		base.children[3].posX = x + 100;base.children[3].posY = y - 60;
	 	// Added first, so this base is sprite 0.
	 	sprites.add(base);
        base.scaleX = 0.0F;
        base.scaleY = 0.0F;
        base.scaleZ = 1.0F;
        base.layer = 2;
        base.speed = 1.0F;
		SpriteManager.addSprite(base, true, true, false);
	    // The tile index comes from the sprite's top-left corner: with posX = 1859 and posY =
	    // 1539, column 2 and row 3 give index 3 * 7 + 2 = 23.
	    int px = (int)posX / tileWidth;
	    int p = (int)posY / tileHeight * columns + px;
	    Grid tile = (Grid)tiles.get(p);
	    tileIndex0 = p;
	    // Marking the tile dirty makes spawnEnemies, spawnDecor and placeRandomSprites skip this
	    // cell.
	    tile.markDirty();
	    tile.ready = true;
	    tile.added.add(base);
	    tile.added.add(base.left);
	    tile.added.add(base.right);
		// Only the base and its fill bar are added to the view here; the frame bar is recorded
		// only in the tile's added list.
		view.addToLayer(2, base);
		view.addToLayer(2, base.left);
		// Two side sprites made from building texture 5, padded by 24 pixels and placed 205 pixels
		// right and 90 pixels left of the base; they become sprites 1 and 2.
		n texture3 = (n)GameTextures.buildingItems.get(5);
		int count = texture3.f() + 24;
		int reps = texture3.g() + 24;
		Tile spr = new Tile(count, reps);
		spr.a(texture3);
		spr.a(205.0F + posX, posY);
		spr.setCell(a, b);
		spr.setIndex(9);
		sprites.add(spr);
		tile.added.add(spr);
		view.addToLayer(2, spr);
		Tile spr2 = new Tile(count, reps);
		spr2.a(texture3);
		spr2.a(posX - 90.0F, posY);
		spr2.setCell(a, b);
		spr2.setIndex(9);
		sprites.add(spr2);
		tile.added.add(spr2);
		view.addToLayer(2, spr2);
		for(i = 0; i < 4; i++)
		{
			tile.added.add(base.children[i]);
		}
		// Restores the first base from the saved health: bar width, bar colour and which flames
		// show.
		if(replay)
		{
			Tile saved = (Tile)sprites.get(0);
			sprites.get(1);
			sprites.get(2);
			saved.health = savedCooldown1;
			// Bar width in pixels; a saved health of 300 gives 100, which is yellow and sets walls
			// 0 and 2.
			int v6 = saved.health / 3;
			saved.left.c(v6);
			// Below 74 the bar turns red and below 147 yellow; from 147 up it stays green as
			// created.
			if(v6 < 74)
			{
				saved.left.setColor(0.7F, 0.0F, 0.0F, 0.7F);
			}
			else
			{
				if(v6 < 147)
				{
					saved.left.setColor(0.7F, 0.7F, 0.0F, 0.7F);
				}
			}
			// Lower health sets more wall flags: up to 44 sets all four, up to 88 sets 0 to 2, up
			// to 132 sets 0 and 2, up to 176 sets 0 only.
			if(v6 <= 44)
			{
				saved.walls[3] = true;
				saved.walls[1] = true;
				saved.walls[2] = true;
				saved.walls[0] = true;
			}
			else
			{
				if(v6 <= 88)
				{
					saved.walls[1] = true;
					saved.walls[2] = true;
					saved.walls[0] = true;
				}
				else
				{
					if(v6 <= 132)
					{
						saved.walls[2] = true;
						saved.walls[0] = true;
					}
					else
					{
						if(v6 <= 176)
						{
							saved.walls[0] = true;
						}
					}
				}
			}
			// Each flame whose wall flag is set gets dirty cleared.
			for(i = 0; i < 4; i++)
			{
				if(saved.walls[i])
				{
					saved.children[i].dirty = false;
				}
			}
		}
		// The second base uses building texture 1 with the same 82-pixel padding.
		int tw2 = texture2.f() + 82;
		int th2 = texture2.g() + 82;
		float width2 = tw2;
		float height2 = th2;
	    int a2 = random.nextInt(columns - 1);
	    int b2 = random.nextInt(rows - 1);
		if(replay)
		{
			a2 = savedXs[1];
			b2 = savedYs[1];
		}
		// keep the enemy base away from the player's base
        int dx = a2 - a;
        boolean flip;
        if(dx < 0)
        {
            dx = -dx;
            flip = true;
        }
        else
        {
            flip = false;
        }
        // A column gap of 0 or 1 is widened by moving a2 a further dx + 1 columns away from a,
        // wrapping to the far side. With a = 3 and a2 = 3, a2 becomes 5, which reaches columns - 2
        // and wraps to 0; with a = 1 and a2 = 0 it becomes -2 and wraps to 5.
        if(dx <= 1)
        {
            if(dx == 0)
            {
                dx = 1;
            }
            if(flip)
            {
                a2 -= dx + 1;
                if(a2 < 0)
                {
                    a2 = columns - 2;
                }
            }
            else
            {
                a2 = dx + 1 + a2;
                if(a2 >= columns - 2)
                {
                    a2 = 0;
                }
            }
        }
        // When the rows are within five of each other, b2 becomes b + 5, wrapped by rows - 1 = 10.
        // With b = 3 that gives row 8, and with b = 7 it gives 12 - 10 = 2, so the result is five
        // rows from b either way.
        int dy;
		if(b2 > b)
		{
			dy = b2 - b;
		}
		else
		{
			dy = b - b2;
		}
		if(dy < 0)
		{
			dy = -dy;
		}
        if(dy <= 5)
        {
            if(dy <= 5)
            {
                b2 = 5;
            }
            b2 += b;
            if(b2 >= rows - 1)
            {
                b2 -= rows - 1;
            }
        }
		float cellLeft2 = tileWidth * a2;
		float cellTop2 = tileHeight * b2;
		float posX2 = tileWidth / 2.0F - width2 / 2.0F + cellLeft2;
		float posY2 = tileHeight / 2.0F - height2 / 2.0F + cellTop2;
		// Built like the first base, with the same bar, outline and flame layout around its own
		// cell centre.
		Tile enemy = new Tile(tw2, th2);
		enemy.a(texture2);
		enemy.a(posX2, posY2);
		enemy.setCell(a2, b2);
		enemy.setIndex(1);
		enemy.dirty = true;
	    float barX2 = posX2 - 12.0F;
	    float barY2 = 10.0F + posY2;
	    enemy.left = new Tile(barX2, barY2, 220, 5);
	    enemy.left.setColor(0.0F, 0.7F, 0.0F, 0.7F);
	    enemy.left.show();
	    enemy.right = new Tile(barX2, barY2, 220, 5);
	    enemy.right.setColor(1.0F, 1.0F, 1.0F, 0.0F);
	    enemy.right.setBorderColor(0.0F, 0.0F, 0.0F, 0.6F);
	    enemy.right.setLineWidth(2.0F);
	    enemy.right.show();
	    enemy.left.dirty = true;
	    enemy.right.dirty = true;
		enemy.xs = new int[128];
		enemy.ys = new int[128];
		enemy.filled = new boolean[128];
		for(i = 0; i < 128; i++)
		{
			enemy.filled[i] = false;
		}
		x = a2 * 800 + 400;
		y = b2 * 480 + 240;
		k = 0;
		enemy.xs[k + 0] = x - 180;enemy.ys[k + 0] = y - 115;
		enemy.xs[k + 1] = x - 170;enemy.ys[k + 1] = y - 115;
		enemy.xs[k + 2] = x - 160;enemy.ys[k + 2] = y - 115;
		enemy.xs[k + 3] = x - 150;enemy.ys[k + 3] = y - 115;
		enemy.xs[k + 4] = x - 140;enemy.ys[k + 4] = y - 115;
		enemy.xs[k + 5] = x - 130;enemy.ys[k + 5] = y - 115;
		enemy.xs[k + 6] = x - 120;enemy.ys[k + 6] = y - 115;
		enemy.xs[k + 7] = x - 110;enemy.ys[k + 7] = y - 115;
		enemy.xs[k + 8] = x - 100;enemy.ys[k + 8] = y - 115;
		enemy.xs[k + 9] = x - 90;enemy.ys[k + 9] = y - 115;
		enemy.xs[k + 10] = x - 80;enemy.ys[k + 10] = y - 115;
		enemy.xs[k + 11] = x - 70;enemy.ys[k + 11] = y - 115;
		enemy.xs[k + 12] = x - 60;enemy.ys[k + 12] = y - 115;
		enemy.xs[k + 13] = x - 50;enemy.ys[k + 13] = y - 115;
		enemy.xs[k + 14] = x - 40;enemy.ys[k + 14] = y - 115;
		enemy.xs[k + 15] = x - 30;enemy.ys[k + 15] = y - 115;
		enemy.xs[k + 16] = x - 20;enemy.ys[k + 16] = y - 115;
		enemy.xs[k + 17] = x - 10;enemy.ys[k + 17] = y - 115;
		enemy.xs[k + 18] = x;enemy.ys[k + 18] = y - 115;
		enemy.xs[k + 19] = x + 10;enemy.ys[k + 19] = y - 115;
		enemy.xs[k + 20] = x + 20;enemy.ys[k + 20] = y - 115;
		enemy.xs[k + 21] = x + 30;enemy.ys[k + 21] = y - 115;
		enemy.xs[k + 22] = x + 40;enemy.ys[k + 22] = y - 115;
		enemy.xs[k + 23] = x + 50;enemy.ys[k + 23] = y - 115;
		enemy.xs[k + 24] = x + 60;enemy.ys[k + 24] = y - 115;
		enemy.xs[k + 25] = x + 70;enemy.ys[k + 25] = y - 115;
		enemy.xs[k + 26] = x + 80;enemy.ys[k + 26] = y - 115;
		enemy.xs[k + 27] = x + 90;enemy.ys[k + 27] = y - 115;
		enemy.xs[k + 28] = x + 100;enemy.ys[k + 28] = y - 115;
		enemy.xs[k + 29] = x + 110;enemy.ys[k + 29] = y - 115;
		enemy.xs[k + 30] = x + 120;enemy.ys[k + 30] = y - 115;
		enemy.xs[k + 31] = x + 130;enemy.ys[k + 31] = y - 115;
		enemy.xs[k + 32] = x + 175;enemy.ys[k + 32] = y - 100;
		enemy.xs[k + 33] = x + 175;enemy.ys[k + 33] = y - 95;
		enemy.xs[k + 34] = x + 175;enemy.ys[k + 34] = y - 90;
		enemy.xs[k + 35] = x + 175;enemy.ys[k + 35] = y - 85;
		enemy.xs[k + 36] = x + 175;enemy.ys[k + 36] = y - 80;
		enemy.xs[k + 37] = x + 175;enemy.ys[k + 37] = y - 75;
		enemy.xs[k + 38] = x + 175;enemy.ys[k + 38] = y - 70;
		enemy.xs[k + 39] = x + 175;enemy.ys[k + 39] = y - 65;
		enemy.xs[k + 40] = x + 175;enemy.ys[k + 40] = y - 60;
		enemy.xs[k + 41] = x + 175;enemy.ys[k + 41] = y - 55;
		enemy.xs[k + 42] = x + 175;enemy.ys[k + 42] = y - 50;
		enemy.xs[k + 43] = x + 175;enemy.ys[k + 43] = y - 45;
		enemy.xs[k + 44] = x + 175;enemy.ys[k + 44] = y - 40;
		enemy.xs[k + 45] = x + 175;enemy.ys[k + 45] = y - 35;
		enemy.xs[k + 46] = x + 175;enemy.ys[k + 46] = y - 30;
		enemy.xs[k + 47] = x + 175;enemy.ys[k + 47] = y - 25;
		enemy.xs[k + 48] = x + 175;enemy.ys[k + 48] = y - 20;
		enemy.xs[k + 49] = x + 175;enemy.ys[k + 49] = y - 15;
		enemy.xs[k + 50] = x + 175;enemy.ys[k + 50] = y - 10;
		enemy.xs[k + 51] = x + 175;enemy.ys[k + 51] = y - 5;
		enemy.xs[k + 52] = x + 175;enemy.ys[k + 52] = y;
		enemy.xs[k + 53] = x + 175;enemy.ys[k + 53] = y + 5;
		enemy.xs[k + 54] = x + 175;enemy.ys[k + 54] = y + 10;
		enemy.xs[k + 55] = x + 175;enemy.ys[k + 55] = y + 15;
		enemy.xs[k + 56] = x + 175;enemy.ys[k + 56] = y + 20;
		enemy.xs[k + 57] = x + 175;enemy.ys[k + 57] = y + 25;
		enemy.xs[k + 58] = x + 175;enemy.ys[k + 58] = y + 30;
		enemy.xs[k + 59] = x + 175;enemy.ys[k + 59] = y + 35;
		enemy.xs[k + 60] = x + 175;enemy.ys[k + 60] = y + 30;
		enemy.xs[k + 61] = x + 175;enemy.ys[k + 61] = y + 25;
		enemy.xs[k + 62] = x + 175;enemy.ys[k + 62] = y + 20;
		enemy.xs[k + 63] = x + 175;enemy.ys[k + 63] = y + 15;
		k += 64;
		enemy.xs[k + 0] = x - 180;enemy.ys[k + 0] = y + 100;
		enemy.xs[k + 1] = x - 170;enemy.ys[k + 1] = y + 100;
		enemy.xs[k + 2] = x - 160;enemy.ys[k + 2] = y + 100;
		enemy.xs[k + 3] = x - 150;enemy.ys[k + 3] = y + 100;
		enemy.xs[k + 4] = x - 140;enemy.ys[k + 4] = y + 100;
		enemy.xs[k + 5] = x - 130;enemy.ys[k + 5] = y + 100;
		enemy.xs[k + 6] = x - 120;enemy.ys[k + 6] = y + 100;
		enemy.xs[k + 7] = x - 110;enemy.ys[k + 7] = y + 100;
		enemy.xs[k + 8] = x - 100;enemy.ys[k + 8] = y + 100;
		enemy.xs[k + 9] = x - 90;enemy.ys[k + 9] = y + 100;
		enemy.xs[k + 10] = x - 80;enemy.ys[k + 10] = y + 100;
		enemy.xs[k + 11] = x - 70;enemy.ys[k + 11] = y + 100;
		enemy.xs[k + 12] = x - 60;enemy.ys[k + 12] = y + 100;
		enemy.xs[k + 13] = x - 50;enemy.ys[k + 13] = y + 100;
		enemy.xs[k + 14] = x - 40;enemy.ys[k + 14] = y + 100;
		enemy.xs[k + 15] = x - 30;enemy.ys[k + 15] = y + 100;
		enemy.xs[k + 16] = x - 20;enemy.ys[k + 16] = y + 100;
		enemy.xs[k + 17] = x - 10;enemy.ys[k + 17] = y + 100;
		enemy.xs[k + 18] = x;enemy.ys[k + 18] = y + 100;
		enemy.xs[k + 19] = x + 10;enemy.ys[k + 19] = y + 100;
		enemy.xs[k + 20] = x + 20;enemy.ys[k + 20] = y + 100;
		enemy.xs[k + 21] = x + 30;enemy.ys[k + 21] = y + 100;
		enemy.xs[k + 22] = x + 40;enemy.ys[k + 22] = y + 100;
		enemy.xs[k + 23] = x + 50;enemy.ys[k + 23] = y + 100;
		enemy.xs[k + 24] = x + 60;enemy.ys[k + 24] = y + 100;
		enemy.xs[k + 25] = x + 70;enemy.ys[k + 25] = y + 100;
		enemy.xs[k + 26] = x + 80;enemy.ys[k + 26] = y + 100;
		enemy.xs[k + 27] = x + 90;enemy.ys[k + 27] = y + 100;
		enemy.xs[k + 28] = x + 100;enemy.ys[k + 28] = y + 100;
		enemy.xs[k + 29] = x + 110;enemy.ys[k + 29] = y + 100;
		enemy.xs[k + 30] = x + 120;enemy.ys[k + 30] = y + 100;
		enemy.xs[k + 31] = x + 130;enemy.ys[k + 31] = y + 100;
		k += 32;
		enemy.xs[k + 0] = x - 185;enemy.ys[k + 0] = y - 100;
		enemy.xs[k + 1] = x - 185;enemy.ys[k + 1] = y - 95;
		enemy.xs[k + 2] = x - 185;enemy.ys[k + 2] = y - 90;
		enemy.xs[k + 3] = x - 185;enemy.ys[k + 3] = y - 85;
		enemy.xs[k + 4] = x - 185;enemy.ys[k + 4] = y - 80;
		enemy.xs[k + 5] = x - 185;enemy.ys[k + 5] = y - 75;
		enemy.xs[k + 6] = x - 185;enemy.ys[k + 6] = y - 70;
		enemy.xs[k + 7] = x - 185;enemy.ys[k + 7] = y - 65;
		enemy.xs[k + 8] = x - 185;enemy.ys[k + 8] = y - 60;
		enemy.xs[k + 9] = x - 185;enemy.ys[k + 9] = y - 55;
		enemy.xs[k + 10] = x - 185;enemy.ys[k + 10] = y - 50;
		enemy.xs[k + 11] = x - 185;enemy.ys[k + 11] = y - 45;
		enemy.xs[k + 12] = x - 185;enemy.ys[k + 12] = y - 40;
		enemy.xs[k + 13] = x - 185;enemy.ys[k + 13] = y - 35;
		enemy.xs[k + 14] = x - 185;enemy.ys[k + 14] = y - 30;
		enemy.xs[k + 15] = x - 185;enemy.ys[k + 15] = y - 25;
		enemy.xs[k + 16] = x - 185;enemy.ys[k + 16] = y - 20;
		enemy.xs[k + 17] = x - 185;enemy.ys[k + 17] = y - 15;
		enemy.xs[k + 18] = x - 185;enemy.ys[k + 18] = y - 10;
		enemy.xs[k + 19] = x - 185;enemy.ys[k + 19] = y - 5;
		enemy.xs[k + 20] = x - 185;enemy.ys[k + 20] = y;
		enemy.xs[k + 21] = x - 185;enemy.ys[k + 21] = y + 5;
		enemy.xs[k + 22] = x - 185;enemy.ys[k + 22] = y + 10;
		enemy.xs[k + 23] = x - 185;enemy.ys[k + 23] = y + 15;
		enemy.xs[k + 24] = x - 185;enemy.ys[k + 24] = y + 20;
		enemy.xs[k + 25] = x - 185;enemy.ys[k + 25] = y + 25;
		enemy.xs[k + 26] = x - 185;enemy.ys[k + 26] = y + 30;
		enemy.xs[k + 27] = x - 185;enemy.ys[k + 27] = y + 35;
		enemy.xs[k + 28] = x - 185;enemy.ys[k + 28] = y + 30;
		enemy.xs[k + 29] = x - 185;enemy.ys[k + 29] = y + 25;
		enemy.xs[k + 30] = x - 185;enemy.ys[k + 30] = y + 20;
		enemy.xs[k + 31] = x - 185;enemy.ys[k + 31] = y + 15;
		enemy.children = new Tile[4];
		enemy.walls = new boolean[4];
		for(i = 0; i < 4; i++)
		{
			enemy.children[i] = new Tile(0.0F, 0.0F, 96, 96);
			enemy.children[i].a(GameTextures.flameEffect);
			enemy.children[i].setColor(1.0F, 1.0F, 1.0F, 0.7F);
			enemy.children[i].animate(16, 200L, true);
			enemy.children[i].phase = random.nextInt(16);
			enemy.children[i].dirty = true;
			enemy.walls[i] = false;
		}
		enemy.children[1].c(80.0F);
		enemy.children[1].d(80.0F);
		enemy.children[3].c(80.0F);
		enemy.children[3].d(80.0F);
		enemy.children[0].posX = x - 190;enemy.children[0].posY = y - 90;
		enemy.children[1].posX = x - 100;enemy.children[1].posY = y - 40;
		enemy.children[2].posX = x;enemy.children[2].posY = y - 80;
		enemy.children[3].posX = x + 100;enemy.children[3].posY = y - 60;
        // The scale values and the addSprite flags differ from those of the first base.
        enemy.scaleX = 1.0F;
        enemy.scaleY = 0.0F;
        enemy.scaleZ = 0.0F;
        enemy.layer = 2;
        enemy.speed = 1.0F;
		SpriteManager.addSprite(enemy, true, false, false);
		// Added after its side sprites are created but before they are listed, so this base is
		// sprite 3.
		sprites.add(enemy);
	    int px2 = (int)posX2 / tileWidth;
	    int p2 = (int)posY2 / tileHeight * columns + px2;
	    Grid tile2 = (Grid)tiles.get(p2);
	    // Grid index of the tile holding the second base.
	    tileIndex3 = p2;
	    tile2.markDirty();
	    tile2.ready = true;
	    tile2.added.add(enemy);
	    tile2.added.add(enemy.left);
	    tile2.added.add(enemy.right);
		view.addToLayer(2, enemy);
		// Side sprites made from building texture 6, placed as for the first base; they become
		// sprites 4 and 5.
		n texture4 = (n)GameTextures.buildingItems.get(6);
		int count2 = texture4.f() + 24;
		int reps2 = texture4.g() + 24;
		Tile spr4 = new Tile(count2, reps2);
		spr4.a(texture4);
		spr4.a(205.0F + posX2, posY2);
		spr4.setCell(a2, b2);
		spr4.setIndex(9);
		spr4.dirty = true;
		sprites.add(spr4);
		tile2.added.add(spr4);
		view.addToLayer(2, spr4);
		Tile spr5 = new Tile(count2, reps2);
		spr5.a(texture4);
		spr5.a(posX2 - 90.0F, posY2);
		spr5.setCell(a2, b2);
		spr5.setIndex(9);
		spr5.dirty = true;
		sprites.add(spr5);
		tile2.added.add(spr5);
		view.addToLayer(2, spr5);
		for(i = 0; i < 4; i++)
		{
			tile2.added.add(enemy.children[i]);
		}
		// The same restore as for the first base, from sprite 3 and savedCooldown2; only the wall
		// flags are set here, and the flames' dirty state is left as created.
		if(replay)
		{
			Tile saved = (Tile)sprites.get(3);
			sprites.get(4);
			sprites.get(5);
			saved.health = savedCooldown2;
			int v6 = saved.health / 3;
			saved.left.c(v6);
			if(v6 < 74)
			{
				saved.left.setColor(0.7F, 0.0F, 0.0F, 0.7F);
			}
			else
			{
				if(v6 < 147)
				{
					saved.left.setColor(0.7F, 0.7F, 0.0F, 0.7F);
				}
			}
			if(v6 <= 44)
			{
				saved.walls[3] = true;
				saved.walls[1] = true;
				saved.walls[2] = true;
				saved.walls[0] = true;
			}
			else
			{
				if(v6 <= 88)
				{
					saved.walls[1] = true;
					saved.walls[2] = true;
					saved.walls[0] = true;
				}
				else
				{
					if(v6 <= 132)
					{
						saved.walls[2] = true;
						saved.walls[0] = true;
					}
					else
					{
						if(v6 <= 176)
						{
							saved.walls[0] = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Places one building per entry in waveTypes, at a free distant tile or at its saved cell, and
	 * registers it with its tile and the view. The sprites end up at index 6 + k, and each tile
	 * used is marked dirty so that later steps avoid it.
	 */
	private void spawnEnemies()
	{
		for(int k = 0; k < waveCount; k++)
		{
			int type = waveTypes[k];
			int height = 0;
			int width;
			n texture;
			// Regular types take their texture from the building list by slot (k + 2), not by type
			// value, padded by 54 pixels; the special types 10 to 14 use one shared texture with
			// fixed sizes.
			if((type != 10) && (type != 11) && (type != 12) && (type != 13) && (type != 14))
			{
				texture = (n)GameTextures.buildingItems.get(k + 2);
				int w0 = texture.f();
				height = texture.g() + 54;
				width = w0 + 54;
			}
			else if(type == 10)
			{
				texture = GameTextures.buildingSpecial;
				height = 128;
				width = 128;
			}
			else if(type == 11)
			{
				texture = GameTextures.buildingSpecial;
				height = 190;
				width = 148;
			}
			else if(type == 12)
			{
				texture = GameTextures.buildingSpecial;
				height = 128;
				width = 128;
			}
			else if(type == 13)
			{
				texture = GameTextures.buildingSpecial;
				height = 128;
				width = 292;
			}
			else if(type == 14)
			{
				texture = GameTextures.buildingSpecial;
				height = 128;
				width = 128;
			}
			else
			{
				width = 0;
				texture = null;
			}
			float fw = width;
			float fh = height;
			Grid tile;
			if(!replay)
			{
				// find a free tile far enough from every placed sprite, relaxing the distance when none is found
		    	int radius = 7;
		        boolean found = false;
		        tile = null;
		        // Each pass scans rows 0 to rows - 2 and columns 0 to columns - 2 in row-major
		        // order and takes the first clean tile that passes the test against every placed
		        // sprite. If none passes, the next pass uses a radius one smaller.
		        while(!found)
		        {
		    		for(int i = 0; i < rows - 1; i++)
		    		{
		    			int r = columns * i;
		    			for(int j = 0; j < columns - 1; j++)
		    			{
		                	tile = (Grid)tiles.get(j + r);
		    				if(!tile.dirty)
		    				{
		                    	int left = tile.width;
		                        int top = tile.height;
		                        boolean free = true;
		                        for(int l = 0; l < sprites.size(); l++)
		                        {
		                            Tile spr = (Tile)sprites.get(l);
		                            int dx = spr.cellX - left;
		                            if(dx < 0)
		                            {
		                                dx = -dx;
		                            }
		                            int dy = spr.cellY - top;
		                            if(dy < 0)
		                            {
		                                dy = -dy;
		                            }
		                            // A sprite blocks the tile when its cell lies within radius -
		                            // 1 steps measured as |dx| + |dy|; with radius 7, a sprite at
		                            // cell (2, 3) blocks tile (0, 0), since 2 + 3 = 5.
		                            if(dy + dx < radius)
		                            {
		                                free = false;
		                                break;
		                            }
		                            // A sprite one column away also blocks the tile, whatever the
		                            // row distance.
		                            if(dx == 1)
		                            {
		                                free = false;
		                                break;
		                            }
		                        }
		                        if(free)
		                        {
		                        	found = true;
		                        }
		                        if(found)
		                        {
		                            break;
		                        }
		    				}
		    			}
		    			if(found)
		    			{
		            		break;
		    			}
		    		}
		            if(!found)
		            {
		            	radius--;
		            }
		            // Once the radius reaches 0 without a match, tile becomes null and the outer
		            // loop stops, so this and all later wave buildings are not placed.
		            if(radius == 0)
		            {
		            	found = true;
		            	tile = null;
		            }
		        }
		    }
			else
			{
				// On replay the cell comes from the saved pair at k + 2, after the two base pairs.
				int index = savedXs[k + 2] + savedYs[k + 2] * columns;
				tile = (Grid)tiles.get(index);
			}
		    if(tile == null)
		    {
		        break;
		    }
		    int a = tile.width;
		    int b = tile.height;
			float cellLeft = tileWidth * a;
			float cellTop = tileHeight * b;
			// Centred in the chosen cell the same way as the bases.
			float posX = tileWidth / 2.0F - fw / 2.0F + cellLeft;
			float posY = tileHeight / 2.0F - fh / 2.0F + cellTop;
			Tile spr = new Tile(width, height);
			spr.a(texture);
			spr.a(posX, posY);
			spr.setCell(a, b);
			spr.type = type;
			spr.dirty = true;
			// Type 10 loops 8 frames at 200 ms and type 12 loops 15 frames at 150 ms; the other
			// types are not animated here.
			if(type == 10)
			{
				spr.animate(8, 200L, true);
			}
			else
			{
				if(type == 12)
				{
					spr.animate(15, 150L, true);
				}
			}
			// Regular and special buildings get different scale values and are drawn on layers 2
			// and 3.
			if((type != 10) && (type != 11) && (type != 12) && (type != 13) && (type != 14))
			{
				spr.scaleX = 0.2F;
				spr.scaleY = 1.0F;
				spr.scaleZ = 0.2F;
				spr.layer = 2;
		        spr.speed = 1.0F;
			}
			else
			{
				spr.scaleX = 0.5F;
				spr.scaleY = 0.0F;
				spr.scaleZ = 0.5F;
				spr.layer = 3;
		        spr.speed = 1.0F;
			}
			SpriteManager.addSprite(spr, false, false, false);
			// The listener of a special building is sized to 372 pixels divided by
			// SpriteManager.scaleFactor in both directions.
			if((type == 10) || (type == 11) || (type == 12) || (type == 13) || (type == 14))
			{
				float sizeX = 372.0F / SpriteManager.scaleFactor;
				float sizeY = 372.0F / SpriteManager.scaleFactor;
				spr.listener.c(sizeX);
				spr.listener.d(sizeY);
			}
			sprites.add(spr);
			// Marked dirty so that the next building's search, spawnDecor and placeRandomSprites
			// skip the tile.
			tile.markDirty();
			int index = a + b * columns;
			// Computed from a and b, so target is the same tile as the one just chosen.
			if((type != 10) && (type != 11) && (type != 12) && (type != 13) && (type != 14) && autoPlace)
			{
				Grid target = (Grid)tiles.get(index);
				int px = tileWidth * target.width;
				int py = tileHeight * target.height;
				// Land texture k + 9 is drawn twice, centred at 535 and 265 pixels across the tile
				// and halfway down it; in tile (2, 3) with a 60-pixel texture, the first marker's
				// x is 1600 + 535 - 30 = 2105.
				n texture2 = (n)GameTextures.landItems.get(k + 9);
				int count = texture2.f() + 18;
				int reps = texture2.g() + 18;
				for(int i = 0; i != 2; i++)
				{
					int cy = tileHeight / 2 + py;
					int sx = (i == 0 ? px + 535 : px + 265) - count / 2;
					int sy = cy - reps / 2;
					Marker states = new Marker(count, reps);
					states.a(texture2);
					states.a((float)sx, (float)sy);
					states.setCell(target.width, target.height);
					effects.add(states);
					target.removed.add(states);
					view.addToLayer(1, states);
					// Each marker counts toward placedCount, which spawnDecor adds to its cap.
					placedCount++;
				}
			}
		    tile.added.add(spr);
			view.addToLayer(2, spr);
		}
	}
	
	/**
	 * Scatters decor markers over every tile that is not dirty, not won and not fully used, taking
	 * random unused points in the tiles' quarters. Returns the running total of placed items,
	 * which starts at placedCount and stops growing near 1400.
	 */
	private int spawnDecor()
	{
		// With no land textures nothing is placed and the total is 0.
		if(GameTextures.landItems.size() != 0)
		{
			int total = placedCount;
			int index = 0;
			for(int i = 0; i < rows; i++)
			{
				for(int j = 0; j < columns; j++)
				{
					// Tiles are only filled while the total is below 1398; index still advances so
					// it stays equal to row * columns + column.
					if(total < 1398)
					{
				    	int[] xArray = new int[64];
				       	int[] zArray = new int[64];
				       	int added = 0;
				       	quarters:
				    	for(int k = 0; k < 4; k++)
				    	{
			            	Grid tile = (Grid)tiles.get(index);
			            	// A tile that is full, dirty (holds a building) or won (on a marked
			            	// path) ends the quarter loop, and its count for this tile is reset to
			            	// 0.
			            	if(tile.countTouched() >= 4)
			            	{
			            		added = 0;
			                	break;
			            	}
		        			if(tile.dirty)
		        			{
		        				added = 0;
		        				break;
		        			}
		        			if(tile.won)
		        			{
		        				added = 0;
		        				break;
		        			}
		        			// take the next quarter of the tile that is still free
		                	int o;
		                	if(tile.flags[k])
		                	{
		                    	o = k + 1;
		                    	if(o >= 4)
		                    	{
		                        	o = 0;
		                    	}
		                    	// Probes the next quarters in a circle for one without its flag; o
		                    	// becomes -1 when the probe comes back to k.
		                    	while(tile.flags[o])
		                    	{
		                        	if(++o == k)
		                        	{
		                            	o = -1;
		                            	break;
		                        	}
		                        	if(o >= 4)
		                        	{
		                            	o = 0;
		                        	}
		                    	}
		                	}
		                	else
		                	{
		                		o = k;
		                	}
		                	tile.flags[o] = true;
		                	tile.setSize(j, i);
		                	int offX = getOffsetX(o);
		                	int offY = getOffsetY(o);
			                // amount is 8 to 13: rolls 0 to 7 all give 8 (8 chances in 14), and
			                // rolls 8 to 13 give themselves.
			                int roll = random.nextInt(14);
			                int amount = roll < 8 ? 8 : roll;
		        			int q = j * tileWidth;
		        			int p = i * tileHeight;
		        			short pointCount = ((Cell)tile.cells.get(o)).count;
		        			int picked = 0;
		        			int pickedCount = 0;
		        			while(picked < amount)
		        			{
		        				// Picks amount distinct points in the quarter: a point already
		        				// used is replaced by the next unused one, wrapping at count, and
		        				// d becomes -1 if the probe comes back to the start.
		        				int d = random.nextInt(pointCount);
		        				if(((Cell)tile.cells.get(o)).used[d])
		        				{
		        					int c = d + 1;
		        					if(c >= ((Cell)tile.cells.get(o)).count)
		        					{
		        						c = 0;
		        					}
		        					while(true)
		        					{
		        						if(!((Cell)tile.cells.get(o)).used[c])
		        						{
		        							d = c;
		        							break;
		        						}
		        						c++;
		        						if(c == d)
		        						{
		        							d = -1;
		        							break;
		        						}
		        						if(c >= ((Cell)tile.cells.get(o)).count)
		        						{
		        							c = 0;
		        						}
		        					}
		        				}
				        		((Cell)tile.cells.get(o)).used[d] = true;
								// Stores each picked point's index and its row, so the next loop
								// can place the items by row.
								xArray[picked] = d;
								zArray[picked] = ((Cell)tile.cells.get(o)).pointRow[d];
				        		picked++;
				        		pickedCount++;
		        			}
		        			// place row by row so lower items are drawn over upper ones
		    				for(int row = 0; row < tile.cellRows; row++)
		    				{
				        		for(int i1 = 0; i1 < pickedCount; i1++)
				        		{
				        			if(zArray[i1] == row)
				        			{
										int d = xArray[i1];
				        				// Each item takes one of the first six land textures at
				        				// random.
				        				n texture = (n)GameTextures.landItems.get(random.nextInt(6));
										int m = texture.f();
										int h = texture.g();
										// On difficulty 2, sizes split into quarters: +1/3, +1/4,
										// -1/4 or unchanged; otherwise 32% grow by 1/3, 32% by 1/4
										// and the rest stay as they are. A 60-pixel texture
										// becomes 80, 75 or 45.
										if(difficulty == 2)
										{
											int n1 = random.nextInt(100);
											if(n1 < 25)
											{
												m += m / 3;
												h += h / 3;
											}
											else if(n1 < 50)
											{
												m += m / 4;
												h += h / 4;
											}
											else if(n1 < 75)
											{
												m -= m / 4;
												h -= h / 4;
											}
										}
										else
										{
											int n1 = random.nextInt(100);
											if(n1 < 32)
											{
												m += m / 3;
												h += h / 3;
											}
											else if(n1 < 64)
											{
												m += m / 4;
												h += h / 4;
											}
										}
										// The item is centred on the point's offset from the
										// quarter's top-left corner in map pixels.
										int cx = q + offX;
										int cy = p + offY;
										short sx = ((Cell)tile.cells.get(o)).pointX[d];
										short sy = ((Cell)tile.cells.get(o)).pointY[d];
			    						int x2 = cx + sx - m / 2;
			    						int y2 = sy + cy - h / 2;
										Marker st = new Marker(m, h);
										st.a(texture);
										st.a((float)x2, (float)y2);
										st.setCell(j, i);
										// Markers go into the tile's removed list and are not
										// added to the view here.
										tile.removed.add(st);
				        				added++;
				        				// Leaves all quarters of this tile once the overall count
				        				// would reach 1400.
				        				if(added + total >= 1400)
				        				{
				                            break quarters;
				        				}
				        			}
					            }
					        }
					    }
				    	total = added + total;
					}
					index++;
					// Stops once the total reaches 1370, even when tiles remain.
					if(total >= 1370 || total >= 1400)
					{
						return total;
					}
				}
			}
			return total;
		}
		return 0;
	}
	
	/**
	 * Fills the quarters of won tiles with obstacle markers, spread one per ten point-rows in a
	 * random column from 10 up. spawnDecor skips won tiles, so their quarter flags are not set by
	 * it. Stops at 1000 obstacles and returns how many were made.
	 */
	private int spawnObstacles()
	{
		int index = 0;
		for(int i = 0; i < rows; i++)
		{
			for(int j = 0; j < columns; j++)
			{
				int p = columns * i + j;
				Grid tile = (Grid)tiles.get(p);
				int q = j * tileWidth;
				int r = i * tileHeight;
				if(tile.won)
				{
					for(int k = 0; k < 4; k++)
					{
						// Only quarters whose flag is clear are filled, and only while the tile
						// counts fewer than four touched quarters.
						if(tile.countTouched() < 4 && !tile.flags[k])
						{
							int x = getOffsetX(k);
							int y = getOffsetY(k);
							// Every tenth point-row starting at 5 gets one obstacle.
							for(int startY = 5; startY < tile.rows; startY += 10)
							{
								int range = tile.columns - 10;
								// The column is drawn from 10 to tile.columns - 1, so tile.columns
								// must exceed 10 for nextInt to accept the range.
								int column = random.nextInt(range) + 10;
						        // Obstacles use land textures 6 to 8 and shrink by 8, 12 or 16
						        // pixels with roughly equal chances.
						        n texture = (n)GameTextures.landItems.get(random.nextInt(3) + 6);
						        int m = texture.f();
						        int h = texture.g();
						        int roll = random.nextInt(100);
						        if(roll < 33)
						        {
						            m -= 8;
						            h -= 8;
						        }
						        else if(roll < 66)
						        {
						            m -= 12;
						            h -= 12;
						        }
						        else
						        {
						            m -= 16;
						            h -= 16;
						        }
						        // Point index in the quarter's row-major point grid, which is
						        // tile.columns wide.
						        int point = tile.columns * startY + column;
				    			short sx = ((Cell)tile.cells.get(k)).pointX[point];
				    			short sy = ((Cell)tile.cells.get(k)).pointY[point];
				        		int x1 = q + x + sx - m / 2;
				        		int y1 = sy + (r + y) - h / 2;
								Marker st = new Marker(m, h);
								st.a(texture);
								st.a((float)x1, (float)y1);
								st.setCell(j, i);
								// Obstacles go into the tile's pending list.
								tile.pending.add(st);
								index++;
								if(index >= 1000)
								{
									return index;
								}
							}
						}
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Places the hidden coin icons: a resumed game reads them back from the open save reader, and
	 * a new game places them at random on clean path tiles.
	 */
	private void placeRandomSprites()
	{
		int i, j;
		Grid tile;
		if(MainActivity.hasSavedGame)
		{
			// The icon list is read from whichever reader loadGame kept, at its current position,
			// so that position must already be past the sections save writes before the icon list.
			if(saveReader != null)
			{
				try
				{
					// A count, then for each icon a grid index and map x and y; a read error ends
					// the list with the icons restored so far.
					loadedCount = saveReader.read();
					for(i = 0; i < loadedCount; i++)
					{
						int k = saveReader.read();
						showIcon((Grid)tiles.get(k), saveReader.read(), saveReader.read());
					}
				}
				catch(Exception e)
				{
					
				}
			}
			else if(saveStreamReader != null)
			{
				try
				{
					loadedCount = saveStreamReader.read();
					for(i = 0; i < loadedCount; i++)
					{
						int k = saveStreamReader.read();
						showIcon((Grid)tiles.get(k), saveStreamReader.read(), saveStreamReader.read());
					}
				}
				catch(Exception e)
				{
					
				}
			}
		}
		else
		{
			// A new game gives each clean won tile an even chance of an icon.
			loadedCount = 0;
			for(j = 0; j < rows; j++)
			{
				for(i = 0; i < columns; i++)
				{
					int p = columns * j + i;
    				tile = (Grid)tiles.get(p);
			        int px = tileWidth * i;
			        int py = tileHeight * j;
					if(!tile.dirty && tile.won && random.nextInt(100) >= 50)
					{
			        	// Starts from the tile centre, 400 and 240 pixels in.
			        	px += 400;
			        	py += 240;
			            // Offsets are up to 299 pixels sideways and 149 up or down; tile (2, 3)
			            // with x = 120 and a negated y = 50 gives an icon at (2120, 1630).
			            int x = random.nextInt(300);
			            if(random.nextInt(100) < 50)
			            {
			                x = -x;
			            }
			            int w = px + x;
			            int y = random.nextInt(150);
			            if(random.nextInt(100) < 50)
			            {
			                y = -y;
			            }
			            showIcon(tile, w, py + y);
			            loadedCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Marks tiles as won to form a path that joins the two bases, then links each wave building to
	 * it with a straight run of marked tiles. Needs the bases at sprite 0 and 3 and the wave
	 * buildings from index 6, so it runs after spawnEnemies.
	 */
	private static void markBlockedTiles() 
	{
        int startX, startY, x, y, i, j, limit;
        Tile spr;
        Grid grid;
        Tile spr2;
        spr = (Tile)sprites.get(0);
        startX = spr.cellX;
        startY = spr.cellY;
        spr2 = (Tile)sprites.get(3);
        // mark the row of the first base towards the second base
        if(spr2.cellX > startX)
        {
                // Marks the first base's row from its column to the right edge, or to the left
                // edge when the second base is not to the right; the run does not stop at the
                // second base's column.
                x = startX;
                for(i = 0; i < 1000; i++)
                {
                	grid = (Grid)tiles.get(columns * startY + x);
                	grid.won = true;
            		x++;
            		if(x >= columns)
            		{
            			break;
            		}
                }
        }
        else
        {
                x = startX;
                for(i = 0; i < 1000; i++)
                {
                	grid = (Grid)tiles.get(columns * startY + x);
                	grid.won = true;
            		x--;
            		if(x < 0)
            		{
            			break;
            		}
                }
        }
        // Marks the second base's column between the two bases' rows, both ends included. With
        // bases at (1, 2) and (4, 7), the four runs mark row 2 from column 1 to 6, column 4 from
        // row 7 to 2, row 7 from column 4 to 0, and column 1 from row 2 to 7.
        if(spr2.cellY > startY)
        {
        	y = spr2.cellY - startY + 1;
        	i = spr2.cellY;
            for(j = 0; j < y; j++)
            {
            	grid = (Grid)tiles.get(spr2.cellX + columns * i);
                grid.won = true;
            	i--;
            }
        }
        else
        {
        	y = startY - spr2.cellY + 1;
        	i = spr2.cellY;
            for(j = 0; j < y; j++)
            {
            	grid = (Grid)tiles.get(spr2.cellX + columns * i);
                grid.won = true;
            	i++;
            }
        }
        // Marks the second base's row from its column to one map edge, chosen the same way as for
        // the first base.
        if(startX > spr2.cellX)
        {
        	x = spr2.cellX;
        	for(i = 0; i < 1000; i++)
        	{
        		grid = (Grid)tiles.get(spr2.cellY * columns + x);
            	grid.won = true;
        		x++;
        		if(x >= columns)
        		{
        			break;
        		}
        	}
        }
        else
        {
        	x = spr2.cellX;
        	for(i = 0; i < 1000; i++)
        	{
        		grid = (Grid)tiles.get(spr2.cellY * columns + x);
            	grid.won = true;
        		x--;
        		if(x < 0)
        		{
        			break;
        		}
        	}
        }
        // Marks the first base's column between the two rows, closing the loop.
        if(startY > spr2.cellY)
        {
        	y = startY - spr2.cellY + 1;
        	i = startY;
            for(j = 0; j < y; j++)
            {
            	grid = (Grid)tiles.get(columns * i + startX);
                grid.won = true;
            	i--;
            }
        }
        else
        {
        	y = spr2.cellY - startY + 1;
        	i = startY;
            for(j = 0; j < y; j++)
            {
            	grid = (Grid)tiles.get(columns * i + startX);
                grid.won = true;
            	i++;
            }
        }
        // Covers sprites 6 to 9 when there are four wave buildings, otherwise 6 to 8.
        if(waveCount > 3)
        {
        	limit = 10;
        }
        else
        {
        	limit = 9;
        }
        // connect each wave building to the already marked tiles
        for(int o = 6; o < limit; o++)     
        {
        	// Sprites of type 9 are skipped.
        	spr = (Tile)sprites.get(o);
	        if(spr.type == 9)
	        {
	        	continue;
	        }
	        boolean found = false;
	        // The first pass only searches upward, over rows cellY to 1, for a won tile other than
	        // the building's own. The second pass runs only if one was found, and then marks every
	        // tile above the building up to row 1, not just those up to the tile it found.
	        for(int k = 0; k < 2; k++)
	        {
		        // y equals spr.cellY, so the upward walk never reaches row 0.
		        y = -(0 - spr.cellY);
		        i = spr.cellY;
	        	for(j = 0; j < y; j++)
	        	{
	        		grid = (Grid)tiles.get(spr.cellX + columns * i);
	        		if(k == 0 && grid.won && j > 0)
	        		{
	                    found = true;
	                    break;
	        		}
        			if(k == 1 && j > 0)
        			{
               			grid.won = true;
		        		if(j == 0)
		        		{
		        			break;
		        		}
        			}
                	i--;
	        	}
	        	if(!found)
	        	{
	        		break;
	        	}
	        }
	        // With nothing found above, the same search and mark is tried downward, to the last
	        // row.
	        if(!found)
	        {
		        for(int k = 0; k < 2; k++)
		        {
        			y = rows - spr.cellY;
			        i = spr.cellY;
		        	for(j = 0; j < y; j++)
		        	{
		        		grid = (Grid)tiles.get(spr.cellX + columns * i);
		        		if(k == 0 && grid.won && j > 0)
		        		{
		                    found = true;
		                    break;
		        		}
	        			if(k == 1 && j > 0)
	        			{
	               			grid.won = true;
			        		if(j == 0)
			        		{
			        			break;
			        		}
	        			}
                    	i++;
		        	}
		        	if(!found)
		        	{
		        		break;
		        	}
		        }
	        }
	        // found is not reset after the vertical search, so when a vertical link was found this
	        // leftward marking pass runs as well; otherwise it marks only if a won tile lies to
	        // the left.
	        for(int k = 0; k < 2; k++)
	        {
		        x = -(0 - spr.cellX);
		        j = spr.cellX;
	        	for(i = 0; i < x; i++)
	        	{
	        		grid = (Grid)tiles.get(spr.cellY * columns + j);
	        		if(k == 0 && grid.won && i > 0)
	        		{
	                    found = true;
	                    break;
	        		}
        			if(k == 1 && i > 0)
        			{
               			grid.won = true;
		        		if(i == 0)
		        		{
		        			break;
		        		}
        			}
                	j--;
	        	}
	        	if(!found)
	        	{
	        		break;
	        	}
	        }
	        // With still nothing found, searches and marks to the right up to the last column.
	        if(!found)
	        {
		        for(int k = 0; k < 2; k++)
		        {
        			x = columns - spr.cellX;
			        j = spr.cellX;
		        	for(i = 0; i < x; i++)
		        	{
		        		grid = (Grid)tiles.get(spr.cellY * columns + j);
		        		if(k == 0 && grid.won && i > 0)
		        		{
		                    found = true;
		                    break;
		        		}
	        			if(k == 1 && i > 0)
	        			{
	               			grid.won = true;
			        		if(i == 0)
			        		{
			        			break;
			        		}
	        			}
                    	j++;
		        	}
		        	if(!found)
		        	{
		        		break;
		        	}
		        }
	        }
        }
	}
	
	/**
	 * Runs the whole build in the order the steps depend on, then frees the per-tile point data
	 * that only placement needs.
	 */
	public void generate() 
	{
        Grid tile;
		int i, j;
		int offsetX, offsetY;
		tiles = new ArrayList();
        offsetX = tileWidth / 2;
        offsetY = tileHeight / 2;
		// Every difficulty leaves the offsets at half a tile, so each grid is initialised with
		// (400, 240).
		if(difficulty == 0)
		{
			offsetX = tileWidth / 2;
    		offsetY = tileHeight / 2;
		}
		else if(difficulty == 1)
		{
			offsetX = tileWidth / 2;
    		offsetY = tileHeight / 2;
		}
		else if(difficulty == 2)
		{
			offsetX = tileWidth / 2;
    		offsetY = tileHeight / 2;
		}
		else if(difficulty == 3)
		{
			offsetX = tileWidth / 2;
    		offsetY = tileHeight / 2;
		}
		// Tiles are created in row-major order, which is what index = row * columns + column
		// assumes everywhere else.
		for(i = 0; i < rows; i++)
		{
			for(j = 0; j < columns; j++)
			{
				tile = new Grid();
				tile.setSize(j, i);
				tile.initGrid(offsetX, offsetY);
				tiles.add(tile);
			}
		}
		// Bases, then wave buildings, then the won path, then decor (which avoids won tiles),
		// obstacles (which fill them) and icons.
		placeInitialUnits();
		spawnEnemies();
		markBlockedTiles();
		spawnDecor();
		spawnObstacles();
		placeRandomSprites();
		// Drops cell points, quarter flags and cell lists, so the placement steps cannot run again
		// on these tiles after generate.
		for(j = 0; j < tiles.size(); j++)
		{
			tile = (Grid)tiles.get(j);
			for(i = 0; i < 4; i++)
			{
				((Cell)tile.cells.get(i)).used = null;
				((Cell)tile.cells.get(i)).pointX = null;
				((Cell)tile.cells.get(i)).pointY = null;
				((Cell)tile.cells.get(i)).pointRow = null;
			}
			tile.flags = null;
			tile.cells.clear();
			tile.cells = null;
		}
		System.gc();
	}
	
	/**
	 * Sets waveCount to 4 and chooses the types: three different regular types from 2 to 8 for
	 * slots 0 to 2 and one special type from 10 to 14 for slot 3. On replay it copies the four
	 * saved types instead.
	 */
	public void chooseWaveTypes()
	{
		int i;
		waveCount = 3;
		if(replay)
		{
			waveTypes = new int[++waveCount];
			for(i = 0; i < waveCount; i++)
			{
				waveTypes[i] = savedWaves[i];
			}
			return;
		}
    	boolean flagA = false, flagB = false, flagC = false, flagD = false, flagE = false;
		// Exactly one flag is set, so each of the five special types has the same chance.
		int n1 = random.nextInt(5);
		if(n1 == 0)
		{
			flagA = true;
		}
		else if(n1 == 1)
		{
			flagB = true;
		}
		else if(n1 == 2)
		{
			flagC = true;
		}
		else if(n1 == 3)
		{
			flagD = true;
		}
		else if(n1 == 4)
		{
			flagE = true;
		}
		waveTypes = new int[++waveCount];
		for(i = 0; i < waveCount; i++)
		{
			waveTypes[i] = -1;
		}
		// The scan starts at max(2, nextInt(7)), so type 2 is the start in three of seven cases.
		int start = random.nextInt(7);
		boolean placedSix = false;
		int filled = 0;
		int type = start < 2 ? 2 : start;
		boolean placedEight = false;
		// pick three different building types from 2..8, never both 6 and 8
		while(filled < 3)
		{
			boolean taken = false;
			for(int j = 0; j < 3; j++)
			{
				if(waveTypes[j] != -1 && waveTypes[j] == type)
				{
					taken = true;
					break;
				}
			}
			if(type == 6 && placedEight)
			{
				taken = true;
			}
			else if(type == 8 && placedSix)
			{
				taken = true;
			}
			if(taken)
			{
				if(++type >= 9)
				{
					type = 2;
				}
				continue;
			}
			// A free type is accepted on half of the visits; the scan keeps cycling 2 to 8, so
			// with start 4 it might skip 4, take 5 and 6, and then pass over 8 because 6 was
			// taken.
			if(random.nextInt(100) > 49 && waveTypes[filled] == -1)
			{
				if(type == 6)
				{
					placedSix = true;
				}
				else if(type == 8)
				{
					placedEight = true;
				}
				waveTypes[filled] = type;
				if(++filled >= 3)
				{
					break;
				}
			}
			if(++type >= 9)
			{
				type = 2;
			}
		}
		// Slot 3 always holds the special type.
		if(flagA)
		{
			waveTypes[3] = 10;
		}
		else if(flagB)
		{
			waveTypes[3] = 11;
		}
		else if(flagC)
		{
			waveTypes[3] = 12;
		}
		else if(flagD)
		{
			waveTypes[3] = 13;
		}
		else if(flagE)
		{
			waveTypes[3] = 14;
		}
	}
	
	/**
	 * Writes the whole game state as single characters, first to solrirel.dat under the solrirel
	 * folder of external storage and, if any step throws, again from the start to the app's
	 * private file of the same name. Writer.write(int) keeps only the low 16 bits, so each value
	 * must lie in 0 to 65535 to read back unchanged.
	 */
	public void save()
	{
		int i, j, m, n1, count;
		FileWriter fileWriter;
		BufferedWriter outputStream;
		Tile spr;
		Context baseContext = Engine.activity.getBaseContext();
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			String dirPath = sd.getAbsolutePath() + "/solrirel/";
			File projDir = new File(dirPath);
			if(!projDir.exists()) 
			{
				projDir.mkdirs();
				projDir.createNewFile();
			}
			String filePath = dirPath + "solrirel.dat";
			fileWriter = new FileWriter(filePath);
			outputStream = new BufferedWriter(fileWriter);
	        // The first values mirror the header loadGame reads back: status, both difficulties,
	        // randomB and the view position.
	        outputStream.write(MainActivity.LICENSE_ERROR);
	        outputStream.write(MainActivity.difficulty);
	        outputStream.write(difficulty);
	        outputStream.write(MainActivity.randomB);
	        m = (int)Engine.viewX;
	        n1 = (int)Engine.viewY;
	        outputStream.write(m);
	        outputStream.write(n1);
	        // Pairs of wave type and sprite depth for waveCount buildings, read back as savedWaves
	        // and savedSlots.
	        for(i = 0, j = 6; i < waveCount; i++, j++)
	        {
		        outputStream.write(waveTypes[i]);
		        outputStream.write(((Tile)sprites.get(j)).depth);
	        }
	        // Writes 1 for each control slot whose owner is 0; loadGame turns a 1 back into both
	        // announcement flags.
	        for(i = 0; i < 3; i++)
	        {
        		if(ControlTracker.owners[i] == 0)
        		{
        			outputStream.write(1);
        		}
        		else
        		{
        			outputStream.write(0);
        		}
	        }
        	if(ControlTracker.relicDiscovered)
        	{
        		outputStream.write(1);
        	}
        	else
        	{
        		outputStream.write(0);
        	}
	        // Cell pairs for the first ten sprites whose type is not 9; loadGame reads exactly six
	        // of them.
	        for(i = 0; i < 10; i++)
	        {
	            spr = (Tile)sprites.get(i);
	            if(spr.type != 9)
	            {
	                outputStream.write(spr.cellX);
	                outputStream.write(spr.cellY);
	            }
	        }
	        // Base healths and both gold amounts end the part that loadGame reads.
	        outputStream.write(((Tile)sprites.get(0)).health);
	        outputStream.write(((Tile)sprites.get(3)).health);
	        outputStream.write(ScreenBounds.playerGold);
	        outputStream.write(ScreenBounds.enemyGold);
	        // The sections from here on are read elsewhere, and several have a length given by a
	        // count written just before them.
	        outputStream.write(WaveManager.primaryWorld);
	        outputStream.write(WaveManager.secondaryWorld);
	        outputStream.write(WaveManager.count);
	        for(i = 0; i < WaveManager.count; i++)
	        {
	            outputStream.write(WaveManager.kinds[i]);
	            outputStream.write((int)WaveManager.units[i].posX);
                outputStream.write((int)WaveManager.units[i].posY);
                outputStream.write(WaveManager.units[i].cellX);
                outputStream.write(WaveManager.units[i].cellY);
                outputStream.write(WaveManager.units[i].maxSpeed);
                if((WaveManager.units[i].visible) && (WaveManager.units[i].cursor.state != 3))
                {
                 	outputStream.write(1);
                }
                else
                {
                    outputStream.write(0);
                }
	        }
	        outputStream.write(HeroManager.heroCount);
	        for(i = 0; i < HeroManager.heroCount; i++)
	        {
	            outputStream.write(HeroManager.heroTypes[i]);
                outputStream.write((int)HeroManager.heroes[i].posX);
                outputStream.write((int)HeroManager.heroes[i].posY);
                outputStream.write(HeroManager.heroes[i].cellX);
                outputStream.write(HeroManager.heroes[i].cellY);
	        }
			// Records every unlocked tile that has a coin cursor as grid index, x and y; the
			// arrays hold 128 entries, more than the 77 tiles.
			int[] val = new int[128];
			int[] vx = new int[128];
			int[] vy = new int[128];
            count = 0;
	        for(j = 0; j < tiles.size(); j++)
	        {
            	Grid tile = (Grid)tiles.get(j);
	            if((!tile.locked) && (tile.cursor != null))
	            {
	                val[count] = j;
	                vx[count] = (int)tile.cursor.posX;
	                vy[count] = (int)tile.cursor.posY;
	                count++;
	            }
	        }
	        outputStream.write(count);
	        for(i = 0; i < count; i++)
	        {
	            outputStream.write(val[i]);
	            outputStream.write(vx[i]);
	            outputStream.write(vy[i]);
	        }
	        // Writes all maxUnits soldier slots, not just soldierCount.
	        outputStream.write(ArmyManager.maxUnits);
	        outputStream.write(EntityPool.groupSize);
	        outputStream.write(ArmyManager.soldierCount);
	        for(i = 0; i < ArmyManager.maxUnits; i++)
	        {
	        	if(ArmyManager.soldiers[i].cleric)
	        	{
		        	outputStream.write(1);
	        	}
	        	else
	        	{
		        	outputStream.write(0);
	        	}
	        	outputStream.write(ArmyManager.soldiers[i].startX);
	        	// -1 cannot be stored as a character that reads back as -1, so startY and heroId
	        	// use 128 in its place.
	        	if(ArmyManager.soldiers[i].startY == -1)
	        	{
	                outputStream.write(128);
	        	}
	        	else
	        	{
	        		outputStream.write(ArmyManager.soldiers[i].startY);
	        	}
	        	if(ArmyManager.soldiers[i].heroId == -1)
	        	{
	                outputStream.write(128);
	        	}
	        	else
	        	{
		        	outputStream.write(ArmyManager.soldiers[i].heroId);
	        	}
                outputStream.write((int)ArmyManager.soldiers[i].posX);
                outputStream.write((int)ArmyManager.soldiers[i].posY);
                outputStream.write(ArmyManager.soldiers[i].cellX);
                outputStream.write(ArmyManager.soldiers[i].cellY);
                outputStream.write(ArmyManager.soldiers[i].maxSpeed);
                outputStream.write(ArmyManager.soldiers[i].experience);
                outputStream.write(ArmyManager.soldiers[i].cursor.state);
                if((ArmyManager.soldiers[i].visible) && (ArmyManager.soldiers[i].cursor.state != 3))
                {
                 	outputStream.write(1);
                }
                else
                {
                    outputStream.write(0);
                }
	        	// Only moving units (cursor state 1) get the finished flag and destination, so the
	        	// reader must check the state it just read before reading these values.
	        	if(ArmyManager.soldiers[i].cursor.state == 1)
	        	{
	        		if(ArmyManager.soldiers[i].finished)
	        		{
        	         	outputStream.write(1);
	        		}
	        		else
	        		{
                        outputStream.write(0);
	        		}
	        		m = ArmyManager.soldiers[i].cursor.destX;
	        		n1 = ArmyManager.soldiers[i].cursor.destY;
        	        outputStream.write(m);
                    outputStream.write(n1);
	        	}
	        }
	        // Clerics use the same record without the leading cleric flag; when moving they also
	        // carry visible2.
	        outputStream.write(ArmyManager.clericCount);
	        for(i = 0; i < ArmyManager.maxUnits; i++)
	        {
	        	outputStream.write(ArmyManager.clerics[i].startX);
	        	if(ArmyManager.clerics[i].startY == -1)
	        	{
	                outputStream.write(128);
	        	}
	        	else
	        	{
	        		outputStream.write(ArmyManager.clerics[i].startY);
	        	}
	        	if(ArmyManager.clerics[i].heroId == -1)
	        	{
	                outputStream.write(128);
	        	}
	        	else
	        	{
		        	outputStream.write(ArmyManager.clerics[i].heroId);
	        	}
                outputStream.write((int)ArmyManager.clerics[i].posX);
                outputStream.write((int)ArmyManager.clerics[i].posY);
                outputStream.write(ArmyManager.clerics[i].cellX);
                outputStream.write(ArmyManager.clerics[i].cellY);
                outputStream.write(ArmyManager.clerics[i].maxSpeed);
                outputStream.write(ArmyManager.clerics[i].experience);
                outputStream.write(ArmyManager.clerics[i].cursor.state);
                if((ArmyManager.clerics[i].visible) && (ArmyManager.clerics[i].cursor.state != 3))
                {
                 	outputStream.write(1);
                }
                else
                {
                    outputStream.write(0);
                }
	        	if(ArmyManager.clerics[i].cursor.state == 1)
	        	{
	        		if(ArmyManager.clerics[i].finished)
	        		{
        	         	outputStream.write(1);
	        		}
	        		else
	        		{
                        outputStream.write(0);
	        		}
	        		m = ArmyManager.clerics[i].cursor.destX;
	        		n1 = ArmyManager.clerics[i].cursor.destY;
        	        outputStream.write(m);
                    outputStream.write(n1);
        	        if(ArmyManager.clerics[i].visible2)
        	        {
            	        outputStream.write(1);
        	        }
        	        else
        	        {
                        outputStream.write(0);
        	        }
	        	}
	        	// lastX and lastY store 32 for -1, and lastIndex follows only when lastY is set.
	        	if(ArmyManager.clerics[i].lastX == -1)
	        	{
	                outputStream.write(32);
	        	}
	        	else
	        	{
		        	outputStream.write(ArmyManager.clerics[i].lastX);
	        	}
	        	if(ArmyManager.clerics[i].lastY == -1)
	        	{
	                outputStream.write(32);
	        	}
	        	else
	        	{
		        	outputStream.write(ArmyManager.clerics[i].lastY);
            	    outputStream.write(ArmyManager.clerics[i].lastIndex);
	        	}
	        }
	        // Two wave-planner groups, each stored as count, type, number sent and an upgraded
	        // flag.
	        outputStream.write(MainActivity.wavePlanner.frontCount);
	        outputStream.write(MainActivity.wavePlanner.frontType);
	        outputStream.write(MainActivity.wavePlanner.frontSent);
	        if(MainActivity.wavePlanner.frontUpgraded)
	        {
	        	outputStream.write(1);
	        }
	        else
	        {
	        	outputStream.write(0);
	        }
	        outputStream.write(MainActivity.wavePlanner.flankCount);
	        outputStream.write(MainActivity.wavePlanner.flankType);
	        outputStream.write(MainActivity.wavePlanner.flankSent);
	        if(MainActivity.wavePlanner.flankUpgraded)
	        {
	        	outputStream.write(1);
	        }
	        else
	        {
	        	outputStream.write(0);
	        }
	        outputStream.write(UpgradeManager.enemiesKilled);
	        outputStream.write(UpgradeManager.monstersKilled);
	        outputStream.write(UpgradeManager.playerSoldiersKilled);
	        outputStream.write(UpgradeManager.playerClericsKilled);
	        outputStream.write(UpgradeManager.mineLevel);
	        outputStream.write(UpgradeManager.tavernLevel);
	        outputStream.write(UpgradeManager.soldiersRecruited);
	        outputStream.write(UpgradeManager.clericsRecruited);
	        outputStream.write(UpgradeManager.veteransPromoted);
	        outputStream.write(UpgradeManager.totalPurchases);
	        outputStream.write(UpgradeManager.enemyRetreats);
	        outputStream.write(UpgradeManager.upgradeCount);
	        outputStream.write(UpgradeManager.heroesRecruited);
	        outputStream.write(UpgradeManager.coinGold);
	        outputStream.write(UpgradeManager.bountyGold);
	        outputStream.write(UpgradeManager.experienceGained);
	        // Play time in whole minutes from the engine's millisecond clock; 754000 ms gives 12.
	        UpgradeManager.gameMinutes = (int)((Engine.time - Engine.gameStartTime) / 60000L);
	        outputStream.write(UpgradeManager.gameMinutes);
    		// Two tower lists, each a count followed by cell, health and level per tower.
    		outputStream.write(ArcherTowers.towerCount);
    		for(i = 0; i < ArcherTowers.towerCount; i++)
    		{
    			outputStream.write(ArcherTowers.archerTowers[i].cellX);
    			outputStream.write(ArcherTowers.archerTowers[i].cellY);
    			outputStream.write(ArcherTowers.archerTowers[i].health);
    			outputStream.write(ArcherTowers.towerLevels[i]);
	        }
    		outputStream.write(ArcherTowers.secondTowerCount);
    		for(i = 0; i < ArcherTowers.secondTowerCount; i++)
    		{
    			outputStream.write(ArcherTowers.secondTowers[i].cellX);
    			outputStream.write(ArcherTowers.secondTowers[i].cellY);
    			outputStream.write(ArcherTowers.secondTowers[i].health);
    			outputStream.write(ArcherTowers.secondTowerLevels[i]);
	        }
	        outputStream.flush();
	        outputStream.close();
	        fileWriter.close();
		}
    	catch(Exception Ep)
    	{
    		// external storage unavailable, save into the app's private file
    		try
            {
    			// Mode 0 opens the private file for writing and replaces its contents; the
    			// sequence below repeats the one above value for value.
    			FileOutputStream fin = baseContext.openFileOutput("solrirel.dat", 0);
    	        OutputStreamWriter outputWriter = new OutputStreamWriter(fin);
    	        outputWriter.write(MainActivity.LICENSE_ERROR);
    	        outputWriter.write(MainActivity.difficulty);
    	        outputWriter.write(difficulty);
    	        outputWriter.write(MainActivity.randomB);
    	        m = (int)Engine.viewX;
    	        n1 = (int)Engine.viewY;
    	        outputWriter.write(m);
    	        outputWriter.write(n1);
    	        for(i = 0, j = 6; i < waveCount; i++, j++)
    	        {
    		        outputWriter.write(waveTypes[i]);
    		        outputWriter.write(((Tile)sprites.get(j)).depth);
    	        }
    	        for(i = 0; i < 3; i++)
    	        {
            		if(ControlTracker.owners[i] == 0)
            		{
            			outputWriter.write(1);
            		}
            		else
            		{
            			outputWriter.write(0);
            		}
    	        }
            	if(ControlTracker.relicDiscovered)
            	{
            		outputWriter.write(1);
            	}
            	else
            	{
            		outputWriter.write(0);
            	}
    	        for(i = 0; i < 10; i++)
    	        {
    	            spr = (Tile)sprites.get(i);
    	            if(spr.type != 9)
    	            {
    	                outputWriter.write(spr.cellX);
    	                outputWriter.write(spr.cellY);
    	            }
    	        }
    	        outputWriter.write(((Tile)sprites.get(0)).health);
    	        outputWriter.write(((Tile)sprites.get(3)).health);
    	        outputWriter.write(ScreenBounds.playerGold);
    	        outputWriter.write(ScreenBounds.enemyGold);
    	        outputWriter.write(WaveManager.primaryWorld);
    	        outputWriter.write(WaveManager.secondaryWorld);
    	        outputWriter.write(WaveManager.count);
    	        for(i = 0; i < WaveManager.count; i++)
    	        {
    	            outputWriter.write(WaveManager.kinds[i]);
    	            outputWriter.write((int)WaveManager.units[i].posX);
                    outputWriter.write((int)WaveManager.units[i].posY);
                    outputWriter.write(WaveManager.units[i].cellX);
                    outputWriter.write(WaveManager.units[i].cellY);
                    outputWriter.write(WaveManager.units[i].maxSpeed);
                    if((WaveManager.units[i].visible) && (WaveManager.units[i].cursor.state != 3))
                    {
                   	 	outputWriter.write(1);
                    }
                    else
                    {
                        outputWriter.write(0);
                    }
    	        }
    	        outputWriter.write(HeroManager.heroCount);
    	        for(i = 0; i < HeroManager.heroCount; i++)
    	        {
    	            outputWriter.write(HeroManager.heroTypes[i]);
                    outputWriter.write((int)HeroManager.heroes[i].posX);
                    outputWriter.write((int)HeroManager.heroes[i].posY);
                    outputWriter.write(HeroManager.heroes[i].cellX);
                    outputWriter.write(HeroManager.heroes[i].cellY);
    	        }
				int[] val = new int[128];
				int[] vx = new int[128];
				int[] vy = new int[128];
                count = 0;
    	        for(j = 0; j < tiles.size(); j++)
    	        {
                	Grid tile = (Grid)tiles.get(j);
    	            if((!tile.locked) && (tile.cursor != null))
    	            {
    	                val[count] = j;
    	                vx[count] = (int)tile.cursor.posX;
    	                vy[count] = (int)tile.cursor.posY;
    	                count++;
    	            }
    	        }
    	        outputWriter.write(count);
    	        for(i = 0; i < count; i++)
    	        {
    	            outputWriter.write(val[i]);
    	            outputWriter.write(vx[i]);
    	            outputWriter.write(vy[i]);
    	        }
    	        outputWriter.write(ArmyManager.maxUnits);
    	        outputWriter.write(EntityPool.groupSize);
    	        outputWriter.write(ArmyManager.soldierCount);
    	        for(i = 0; i < ArmyManager.maxUnits; i++)
    	        {
    	        	if(ArmyManager.soldiers[i].cleric)
    	        	{
    		        	outputWriter.write(1);
    	        	}
    	        	else
    	        	{
    		        	outputWriter.write(0);
    	        	}
    	        	outputWriter.write(ArmyManager.soldiers[i].startX);
    	        	if(ArmyManager.soldiers[i].startY == -1)
    	        	{
    	                outputWriter.write(128);
    	        	}
    	        	else
    	        	{
    	        		outputWriter.write(ArmyManager.soldiers[i].startY);
    	        	}
    	        	if(ArmyManager.soldiers[i].heroId == -1)
    	        	{
    	                outputWriter.write(128);
    	        	}
    	        	else
    	        	{
    		        	outputWriter.write(ArmyManager.soldiers[i].heroId);
    	        	}
                    outputWriter.write((int)ArmyManager.soldiers[i].posX);
                    outputWriter.write((int)ArmyManager.soldiers[i].posY);
                    outputWriter.write(ArmyManager.soldiers[i].cellX);
                    outputWriter.write(ArmyManager.soldiers[i].cellY);
                    outputWriter.write(ArmyManager.soldiers[i].maxSpeed);
                    outputWriter.write(ArmyManager.soldiers[i].experience);
                    outputWriter.write(ArmyManager.soldiers[i].cursor.state);
                    if((ArmyManager.soldiers[i].visible) && (ArmyManager.soldiers[i].cursor.state != 3))
                    {
                   	 	outputWriter.write(1);
                    }
                    else
                    {
                        outputWriter.write(0);
                    }
    	        	if(ArmyManager.soldiers[i].cursor.state == 1)
    	        	{
    	        		if(ArmyManager.soldiers[i].finished)
    	        		{
            	         	outputWriter.write(1);
    	        		}
    	        		else
    	        		{
                            outputWriter.write(0);
    	        		}
    	        		m = ArmyManager.soldiers[i].cursor.destX;
    	        		n1 = ArmyManager.soldiers[i].cursor.destY;
            	        outputWriter.write(m);
                        outputWriter.write(n1);
    	        	}
    	        }
    	        outputWriter.write(ArmyManager.clericCount);
    	        for(i = 0; i < ArmyManager.maxUnits; i++)
    	        {
    	        	outputWriter.write(ArmyManager.clerics[i].startX);
    	        	if(ArmyManager.clerics[i].startY == -1)
    	        	{
    	                outputWriter.write(128);
    	        	}
    	        	else
    	        	{
    	        		outputWriter.write(ArmyManager.clerics[i].startY);
    	        	}
    	        	if(ArmyManager.clerics[i].heroId == -1)
    	        	{
    	                outputWriter.write(128);
    	        	}
    	        	else
    	        	{
    		        	outputWriter.write(ArmyManager.clerics[i].heroId);
    	        	}
                    outputWriter.write((int)ArmyManager.clerics[i].posX);
                    outputWriter.write((int)ArmyManager.clerics[i].posY);
                    outputWriter.write(ArmyManager.clerics[i].cellX);
                    outputWriter.write(ArmyManager.clerics[i].cellY);
                    outputWriter.write(ArmyManager.clerics[i].maxSpeed);
                    outputWriter.write(ArmyManager.clerics[i].experience);
                    outputWriter.write(ArmyManager.clerics[i].cursor.state);
                    if((ArmyManager.clerics[i].visible) && (ArmyManager.clerics[i].cursor.state != 3))
                    {
                   	 	outputWriter.write(1);
                    }
                    else
                    {
                        outputWriter.write(0);
                    }
    	        	if(ArmyManager.clerics[i].cursor.state == 1)
    	        	{
    	        		if(ArmyManager.clerics[i].finished)
    	        		{
            	         	outputWriter.write(1);
    	        		}
    	        		else
    	        		{
                            outputWriter.write(0);
    	        		}
    	        		m = ArmyManager.clerics[i].cursor.destX;
    	        		n1 = ArmyManager.clerics[i].cursor.destY;
            	        outputWriter.write(m);
                        outputWriter.write(n1);
            	        if(ArmyManager.clerics[i].visible2)
            	        {
                	        outputWriter.write(1);
            	        }
            	        else
            	        {
                            outputWriter.write(0);
            	        }
    	        	}
    	        	if(ArmyManager.clerics[i].lastX == -1)
    	        	{
    	                outputWriter.write(32);
    	        	}
    	        	else
    	        	{
    		        	outputWriter.write(ArmyManager.clerics[i].lastX);
    	        	}
    	        	if(ArmyManager.clerics[i].lastY == -1)
    	        	{
    	                outputWriter.write(32);
    	        	}
    	        	else
    	        	{
    		        	outputWriter.write(ArmyManager.clerics[i].lastY);
                	    outputWriter.write(ArmyManager.clerics[i].lastIndex);
    	        	}
    	        }
    	        outputWriter.write(MainActivity.wavePlanner.frontCount);
    	        outputWriter.write(MainActivity.wavePlanner.frontType);
    	        outputWriter.write(MainActivity.wavePlanner.frontSent);
    	        if(MainActivity.wavePlanner.frontUpgraded)
    	        {
    	        	outputWriter.write(1);
    	        }
    	        else
    	        {
    	        	outputWriter.write(0);
    	        }
    	        outputWriter.write(MainActivity.wavePlanner.flankCount);
    	        outputWriter.write(MainActivity.wavePlanner.flankType);
    	        outputWriter.write(MainActivity.wavePlanner.flankSent);
    	        if(MainActivity.wavePlanner.flankUpgraded)
    	        {
    	        	outputWriter.write(1);
    	        }
    	        else
    	        {
    	        	outputWriter.write(0);
    	        }
    	        outputWriter.write(UpgradeManager.enemiesKilled);
    	        outputWriter.write(UpgradeManager.monstersKilled);
    	        outputWriter.write(UpgradeManager.playerSoldiersKilled);
    	        outputWriter.write(UpgradeManager.playerClericsKilled);
    	        outputWriter.write(UpgradeManager.mineLevel);
    	        outputWriter.write(UpgradeManager.tavernLevel);
    	        outputWriter.write(UpgradeManager.soldiersRecruited);
    	        outputWriter.write(UpgradeManager.clericsRecruited);
    	        outputWriter.write(UpgradeManager.veteransPromoted);
    	        outputWriter.write(UpgradeManager.totalPurchases);
    	        outputWriter.write(UpgradeManager.enemyRetreats);
    	        outputWriter.write(UpgradeManager.upgradeCount);
    	        outputWriter.write(UpgradeManager.heroesRecruited);
    	        outputWriter.write(UpgradeManager.coinGold);
    	        outputWriter.write(UpgradeManager.bountyGold);
    	        outputWriter.write(UpgradeManager.experienceGained);
    	        UpgradeManager.gameMinutes = (int)((Engine.time - Engine.gameStartTime) / 60000L);
    	        outputWriter.write(UpgradeManager.gameMinutes);
        		outputWriter.write(ArcherTowers.towerCount);
        		for(i = 0; i < ArcherTowers.towerCount; i++)
        		{
        			outputWriter.write(ArcherTowers.archerTowers[i].cellX);
        			outputWriter.write(ArcherTowers.archerTowers[i].cellY);
        			outputWriter.write(ArcherTowers.archerTowers[i].health);
        			outputWriter.write(ArcherTowers.towerLevels[i]);
    	        }
        		outputWriter.write(ArcherTowers.secondTowerCount);
        		for(i = 0; i < ArcherTowers.secondTowerCount; i++)
        		{
        			outputWriter.write(ArcherTowers.secondTowers[i].cellX);
        			outputWriter.write(ArcherTowers.secondTowers[i].cellY);
        			outputWriter.write(ArcherTowers.secondTowers[i].health);
        			outputWriter.write(ArcherTowers.secondTowerLevels[i]);
    	        }
                outputWriter.flush();
                // Forces the written bytes to the device before closing; errors in this route are
                // ignored, leaving no save.
                fin.getFD().sync();
                outputWriter.close();
    	        fin.close();
    	    }
    	    catch(Exception e2)
    	    {
    	    }
    	}
		System.gc();
	}
	
	/**
	 * Releases the map: calls o() on markers and sprites, nulls their arrays and nulls the static
	 * lists, so getSprite and anything else that uses sprites, effects or tiles fails until a new
	 * generator is built and generate runs again.
	 */
	public void release()
	{
		Tile spr;
		Marker spr2;
		Marker spr3;
		Grid tile;
		Cell cell;
        for(int i = 0; i < effects.size(); i++)
        {
            spr2 = (Marker)effects.get(i);
            spr2.o();
        }
        effects.clear();
        effects = null;
        // Each sprite's flames, outline arrays and bars are dropped; only the fill bar and the
        // sprite itself get o().
        for(int i = 0; i < sprites.size(); i++)
        {
        	spr = (Tile)sprites.get(i);
            if(spr.children != null)
            {
                for(int j = 0; j < 4; j++)
                {
                	spr.children[j] = null;
                }
                spr.children = null;
                spr.walls = null;
            }
            if(spr.xs != null)
            {
            	spr.xs = null;
            }
            if(spr.ys != null)
            {
            	spr.ys = null;
            }
            if(spr.filled != null)
            {
            	spr.filled = null;
            }
            if(spr.right != null)
            {
            	spr.right = null;
            }
            if(spr.left != null)
            {
            	spr.left.o();
            	spr.left = null;
            }
        	spr.o();
        }
        sprites.clear();
        sprites = null;
        waveTypes = null;
        for(int j = 0; j < pendingEffects.size(); j++)
        {
            spr3 = (Marker)pendingEffects.get(j);
            spr3.o();
        }
        pendingEffects.clear();
        pendingEffects = null;
        // Each tile's cursor and lists are cleared; point data is freed here only if generate did
        // not already do it.
        for(int j = 0; j < tiles.size(); j++)
        {
            tile = (Grid)tiles.get(j);
        	tile.cursor = null;
        	tile.pending.clear();
        	tile.pending = null;
        	tile.removed.clear();
        	tile.removed = null;
        	tile.added.clear();
        	tile.added = null;
        	if(tile.cells != null)
        	{
        		for(int i = 0; i < tile.cells.size(); i++)
        		{
        			cell = (Cell)tile.cells.get(i);
        			cell.used = null;
        			cell.pointX = null;
        			cell.pointY = null;
        			cell.pointRow = null;
        		}
        		tile.cells.clear();
        		tile.cells = null;
        		tile.flags = null;
        	}
        }
        // The static tile list is cleared and nulled, together with the random generator and the
        // view reference.
        tiles.clear();
        tiles = null;
        random = null;
        view = null;
        System.gc();
	}
}
