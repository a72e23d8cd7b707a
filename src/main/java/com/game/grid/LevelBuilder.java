/*
 * Builds the playing field for one battle on a grid of 800 by 480 pixel tiles, and writes the
 * game's save data. The constructor sizes a 7-column, 11-row grid of 77 tiles. When resuming,
 * loadState reads the save header and keeps the open reader in static fields so that
 * placeObstacles can go on reading coin records from it. chooseWaves fills waveTypes, then
 * generate creates the tiles and runs, in order: base placement, wave buildings, built-line
 * marking, ground scatter, decor and coins, and finally drops each tile's cell data. The static
 * units list holds the two bases at 0 and 3, their flags at 1, 2, 4 and 5, and the wave buildings
 * from 6 onward; saveState and the load code index into that layout.
 */
package com.game.grid;

import android.content.Context;
import android.os.Environment;

import com.android.storm.GameScene;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.game.core.army.ArmyManager;
import com.game.core.control.BattleAi;
import com.lorririx.game.difficulty.Difficulty;
import com.game.effect.EffectManager;
import com.game.hero.HeroRecruit;
import com.game.core.board.SpritePool;
import com.game.spawn.Spawner;
import com.game.sprite.LinkedSprite;
import com.game.sprite.StaticSprite;
import com.android.storm.territory.TerritoryState;
import com.jaltevex.tower.ArcherTowerManager;
import com.solrirel.upgrade.UpgradeManager;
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
 * All builders share the static lists and grid sizes, so only one level can be built at a time,
 * and constructing another builder replaces units and effects.
 */
public final class LevelBuilder {
	
	/**
	 * LinkedSprite objects in placement order: index 0 is the first base, 1 and 2 its flags, 3 the
	 * second base, 4 and 5 its flags, and 6 onward one building per wave slot. markBlockedTiles,
	 * saveState and the resume code in placeStartingUnits all read fixed indices of this layout,
	 * so inserting a sprite before the wave buildings shifts every saved position.
	 */
	public static ArrayList units;
	/**
	 * Outline StaticSprites created beside regular wave buildings; release frees each one.
	 */
	public static ArrayList effects;
	/**
	 * One GridState per tile in row-major order, so the tile at column c and row r sits at r *
	 * gridColumns + c. generate recreates the list and release sets it to null.
	 */
	public static ArrayList tiles;
	/**
	 * Wave kind per slot, with length waveCount once chooseWaves has run: kinds 2 to 8 in the
	 * first three slots and 10 to 13 in the last one, or the saved kinds when resuming.
	 */
	public static int[] waveTypes;
	/**
	 * Number of wave slots; chooseWaves sets it to 4, and spawnWaves and saveState loop over it.
	 */
	public static int waveCount = 0;
	/**
	 * Tile counts per axis, each one more than the number of whole tiles that fit in the
	 * 5120-pixel map: 5120 / 800 = 6 gives 7 columns, and 5120 / 480 = 10 gives 11 rows.
	 */
	public static int gridColumns = 0;
	public static int gridRows = 0;
	/**
	 * Number of coin sprites placed by placeObstacles, either counted while generating or read
	 * from the save.
	 */
	private static int spawnCount = 0;
		
	/**
	 * Readers left open by loadState after the header, one pair per storage location: saveReader
	 * with saveBufferedReader for the external file, and saveStream with saveStreamReader for the
	 * internal one. Only the pair that succeeded is set. placeObstacles keeps reading from that
	 * pair, and closeStreams closes and clears both pairs.
	 */
	public static FileReader saveReader = null;
	public static BufferedReader saveBufferedReader = null;
	public static FileInputStream saveStream = null;
	public static InputStreamReader saveStreamReader = null;
	
	/**
	 * Per-wave counts read from the save, in the same slot order as savedWaves.
	 */
	public static int[] savedCounts = new int[4];
	/**
	 * Filled from the two save entries that saveState writes from Difficulty.maxWidth and
	 * Difficulty.maxHeight.
	 */
	public static int savedLevelA = 0;
	public static int savedLevelB = 0;
	/**
	 * Filled from the fifth and sixth header entries, which saveState writes from
	 * GameScene.scrollX and GameScene.scrollY cast to int.
	 */
	public static float savedScoreA = 0f;
	public static float savedScoreB = 0f;
	
	/**
	 * Level variant passed by the caller, replaced by the third header value when a save is
	 * loaded. It selects the size spread in spawnSoldiers and is written back by saveState.
	 */
	private int difficulty = 0;
	/**
	 * Fourth header value of the save, which is also copied to MainActivity.variantB.
	 */
	private int savedFlagA = 0;
	/**
	 * Map and tile sizes in pixels. Several placement steps also use the literals 800, 480, 400
	 * and 240, so a change here has to be repeated there.
	 */
	private int mapWidth = 0;
	private int mapHeight = 0;
	private int tileWidth = 0;
	private int tileHeight = 0;
	private int startColumn = 0;
	private int startRow = 0;
	/**
	 * Total number of tiles: 7 * 11 = 77 with the sizes set in the constructor.
	 */
	private int tileCount = 0;
	/**
	 * Set to true by the constructor; spawnWaves adds outline sprites only while this flag is
	 * true.
	 */
	private boolean generatingNew = false;
	/**
	 * Count of outline sprites added by spawnWaves, two per regular wave building. spawnSoldiers
	 * starts its running total from this value.
	 */
	private int placedCount = 0;
	/**
	 * Tile index of the first base, set by placeStartingUnits; secondaryTileIndex holds the second
	 * base's tile.
	 */
	private int baseTileIndex = -1;
	private int enemyTileIndex = -1;
	private int spareTileA = -1;
	private int secondaryTileIndex = -1;
	private int spareTileB = -1;
	private int spareTileC = -1;

	/**
	 * True once a save header has been read. While it is set, saved positions and kinds are used
	 * instead of random ones. It is reset to false when both storage locations fail to load.
	 */
	private boolean loadingSave = false;
	/**
	 * Values read by loadState: four wave kinds, then six column and row pairs in this order:
	 * first base, second base, then wave slots 0 to 3.
	 */
	private int[] savedWaves = new int[4];
	private int[] savedColumns = new int[6];
	private int[] savedRows = new int[6];
	/**
	 * Saved durations of the first and second base, which placeStartingUnits restores onto units 0
	 * and 3.
	 */
	private int savedProgressA = 0;
	private int savedProgressB = 0;
	
	/**
	 * Released and cleared by release.
	 */
	private ArrayList pendingSprites = new ArrayList();
	/**
	 * Single generator behind every random layout choice in this builder.
	 */
	private Random random;
	private GameScene game;
	
	/**
	 * Sizes the grid, resets the static save readers and, when resume is true, loads the save
	 * header before any generation step runs. column and row are only stored in startColumn and
	 * startRow. No tiles are created here; generate does that.
	 */
	public LevelBuilder(GameScene scene, int difficulty, int column, int row, boolean resume) {
		
		// Initialize core collections and grid settings.
		units = new ArrayList();
		effects = new ArrayList();
		// Unseeded, so each new builder draws a different layout unless a save overrides it.
		this.random = new Random();
		this.game = scene;
		this.difficulty = difficulty;
		
		this.mapWidth = 5120;
		this.mapHeight = 5120;
		this.tileWidth = 800;
		this.tileHeight = 480;
		
		this.startColumn = column;
		this.startRow = row;
		
		// Integer division drops the partial tile and the + 1 adds it back: 5120 / 480 = 10, so 11
		// rows are made, covering pixels up to 5280.
		LevelBuilder.gridRows = (this.mapHeight / this.tileHeight) + 1;
		LevelBuilder.gridColumns = (this.mapWidth / this.tileWidth) + 1;
		
		this.tileCount = LevelBuilder.gridRows * LevelBuilder.gridColumns;
		this.placedCount = 0;
		this.generatingNew = true;
		
		// Cleared here so that closeStreams and placeObstacles start without any reader from an
		// earlier build.
		LevelBuilder.saveReader = null;
		LevelBuilder.saveBufferedReader = null;
		LevelBuilder.saveStream = null;
		LevelBuilder.saveStreamReader = null;
		
		// Load the saved game state if available.
		if (resume) {
			
			this.loadingSave = true;
			// Reads the header synchronously. If both storage locations fail, loadingSave drops
			// back to false and the level is generated at random.
			this.loadState("solrirel.dat", GameScene.activity.getBaseContext());
		}
	}
	
	/**
	 * Casts the list entry. It throws IndexOutOfBoundsException for an index outside units, and
	 * NullPointerException after release has set units to null.
	 */
	public static LinkedSprite getUnit(int index) {
		
		return (LinkedSprite)units.get(index);
	}

	/**
	 * Creates the hidden coin sprite for a tile at absolute pixel position (x, y) and stores it as
	 * tile.selection, which saveState later writes back as the tile index and position. The grid
	 * position comes from tile.width and tile.height, which spawnWaves also treats as the tile's
	 * column and row.
	 */
	private void placeUnit(GridState tile, int x, int y) {
		
		// Create a static sprite for a map object.
		tile.selection = new StaticSprite(24, 24);
		tile.selection.setTexture(GameTextures.goldCoins);
		tile.selection.setPosition(x, y);
		tile.selection.visible = false;
		tile.selection.animating = false;
		tile.selection.setGridPosition(tile.width, tile.height);
		// Layer 0 is the lowest layer used here; the other sprites go to layers 1, 2, 3 and 6.
		this.game.addSprite(0, tile.selection);
	}
	
	/**
	 * Reads the save header field by field with read(). Each call returns one character as an int,
	 * so every stored value is a number from 0 to 65535, and -1 means end of file. The fields are
	 * read in the same order from the external file and, if anything on that path throws, from the
	 * app's internal file. Fields assigned before a failure keep their new values. On success the
	 * reader stays open in static fields for placeObstacles.
	 */
	private void loadState(String fileName, Context context) {
		
		// Attempt to load saved state from external storage and fall back to internal storage.
		try {
			
			// A missing or unreadable external file makes FileReader throw, which switches loading
			// to the internal-storage branch below.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dir = path + "/solrirel/";  
			FileReader reader = new FileReader(dir + fileName);
			BufferedReader buffer = new BufferedReader(reader);
			
			// Read the saved global settings.
			MainActivity.stage = buffer.read();
			MainActivity.difficulty = buffer.read();
			// The third value replaces the difficulty passed to the constructor and is mirrored to
			// MainActivity.variantA.
			this.difficulty = buffer.read();
			MainActivity.variantA = this.difficulty;
			this.savedFlagA = buffer.read();
			MainActivity.variantB = this.savedFlagA;
			int scoreA = buffer.read();
			int scoreB = buffer.read();
			LevelBuilder.savedScoreA = scoreA;
			LevelBuilder.savedScoreB = scoreB;

			
			// Four interleaved pairs: a wave kind, then that wave building's count. They match the
			// loop in saveState that starts at units index 6.
			for (int i = 0; i < 4; ++i) {
				
				this.savedWaves[i] = buffer.read();
				LevelBuilder.savedCounts[i] = buffer.read();
			}
			
			// Each territory flag is cleared first and set only by a stored 1. saveState writes 1
			// when alertState is 0, and a -1 at end of file also leaves the flags false.
			for (int i = 0; i < 3; ++i) {
				
				TerritoryState.controlAnnounced[i] = false;
				TerritoryState.enemyAnnounced[i] = false;
				int alert = buffer.read();
				
				if (alert == 1) {
					
					TerritoryState.controlAnnounced[i] = true;
					TerritoryState.enemyAnnounced[i] = true;
				}
			}
			
			// Any value other than 1, including -1 at end of file, leaves artifactFound false.
			int artifact = buffer.read();
			TerritoryState.artifactFound = false;
			if (artifact == 1)
				TerritoryState.artifactFound = true;
			
			// Six column and row pairs, which saveState writes for units 0 to 9 while skipping the
			// flags: the two bases, then the four wave buildings.
			for (int i = 0; i < 6; ++i) {
				
				this.savedColumns[i] = buffer.read();
				this.savedRows[i] = buffer.read();
			}
			
			// Base durations come first, then the two values written from Difficulty.maxWidth and
			// maxHeight. Header reading stops here.
			this.savedProgressA = buffer.read();
			this.savedProgressB = buffer.read();
			LevelBuilder.savedLevelA = buffer.read();
			LevelBuilder.savedLevelB = buffer.read();
			// Kept open on purpose, because placeObstacles reads further records from it and
			// closeStreams closes it later.
			LevelBuilder.saveReader = reader;
			LevelBuilder.saveBufferedReader = buffer;
		} 
		catch (Exception e) {
			
			// Internal-storage fallback with the same field order. openFileInput throws
			// FileNotFoundException when no internal save exists, which ends in the inner catch.
			try {
				
				FileInputStream stream = context.openFileInput(fileName);
				InputStreamReader reader = new InputStreamReader(stream);
				MainActivity.stage = reader.read();
				MainActivity.difficulty = reader.read();
				this.difficulty  = reader.read();
				MainActivity.variantA = this.difficulty;
				this.savedFlagA = reader.read();
				MainActivity.variantB = this.savedFlagA;
				int scoreA = reader.read();
				int scoreB = reader.read();
				LevelBuilder.savedScoreA = scoreA;
				LevelBuilder.savedScoreB = scoreB;
				 
				for (int i = 0; i < 4; ++i) {
					
					this.savedWaves[i] = reader.read();
					LevelBuilder.savedCounts[i] = reader.read();
				}
				
				for (int i = 0; i < 3; ++i) {
					
					TerritoryState.controlAnnounced[i] = false;
					TerritoryState.enemyAnnounced[i] = false;
					int alert = reader.read();
					
					if (alert == 1) {
						
						TerritoryState.controlAnnounced[i] = true;
						TerritoryState.enemyAnnounced[i] = true;
					}
				}

				int artifact = reader.read();
				
				TerritoryState.artifactFound = false;
				if (artifact == 1)
					TerritoryState.artifactFound = true;
				
				for (int i = 0; i < 6; ++i) {
					
					this.savedColumns[i] = reader.read();
					this.savedRows[i] = reader.read();
				}
				
				this.savedProgressA = reader.read();
				this.savedProgressB = reader.read();
				LevelBuilder.savedLevelA = reader.read();
				LevelBuilder.savedLevelB = reader.read();
				// Only the stream pair is set in this branch, so placeObstacles reads from
				// saveStreamReader.
				LevelBuilder.saveStream = stream;
				LevelBuilder.saveStreamReader = reader;
			}
			catch (Exception ex) {
				
				// Without a readable save the builder generates a random level, although
				// MainActivity fields assigned before the failure keep their loaded values.
				this.loadingSave = false;
			}
		}
		
		// Only requests a collection; the runtime decides when one actually happens.
		System.gc();
	}
	
	/**
	 * Maps quadrant slots 0 to 3 of a tile to the x of that quadrant's top-left corner: slots 0
	 * and 2 are the left half at 0, and slots 1 and 3 the right half at 400. Slot 4 repeats slot
	 * 3, and any other value gives 0.
	 */
	private int getXOffset(int direction) {
		
		// Return a base X offset per direction.
		int result = 0;
		int halfWidth = this.tileWidth / 2;
		
		switch (direction) {
			
			case 0:
				result = 0;
				break;
				
			case 1:
				result = halfWidth;
				break;
				
			case 2:
				result = 0;
				break;
				
			case 3:
				result = halfWidth;
				break;
				
			case 4:
				result = halfWidth;
				break;
		}
		
		return result;
	}
	
	/**
	 * Counterpart of getXOffset for y: slots 0 and 1 are the top half at 0, and slots 2, 3 and 4
	 * the bottom half at 240. Together, slot 3 gives (400, 240), the lower-right quadrant of an
	 * 800 by 480 tile.
	 */
	private int getYOffset(int direction) {
		
		// Return a base Y offset per direction.
		int result = 0;
		int halfHeight = this.tileHeight / 2;
		
		switch (direction) {
		
			case 0:
				result = 0;
				break;
		
			case 1:
				result = 0;
				break;
		
			case 2:
				result = halfHeight;
				break;
		
			case 3:
				result = halfHeight;
				break;
		
			case 4:
				result = halfHeight;
				break;
		}
		
		return result;
	}
	
	/**
	 * Closes each buffered reader before the reader or stream it wraps, ignoring IOException so
	 * that every field is still cleared, then sets each field to null. A repeat call does nothing
	 * because the null checks skip every branch.
	 */
	public static void closeStreams() {
		
		// Close any open save readers or streams.
		if (LevelBuilder.saveBufferedReader != null) {
			
			try {
				
				LevelBuilder.saveBufferedReader.close();
			} 
			catch (IOException e) {
				
			}
			
			LevelBuilder.saveBufferedReader = null;
		}
		
		if (LevelBuilder.saveReader != null) {
			
			try {
				
				LevelBuilder.saveReader.close();
			} 
			catch (IOException e) {
				
			}
			
			LevelBuilder.saveReader = null;
		}
		
		if (LevelBuilder.saveStreamReader != null) {
			
			try {
				
				LevelBuilder.saveStreamReader.close();
			}
			catch (IOException e) {
				
			}
			
			LevelBuilder.saveStreamReader = null;
		}
		
		if (LevelBuilder.saveStream != null) {
			
			try {
				
				LevelBuilder.saveStream.close();
			} 
			catch (IOException e) {
				
			}
			
			LevelBuilder.saveStream = null;
		}
	}
	
	/**
	 * Places both bases as units 0 to 5 and queues them on their tiles. Each base gets a bar pair,
	 * a ring of 128 outline points, four flame sprites and two flags. On resume, saved grid cells
	 * and durations replace the random draws. When both bases come from the random draws, the
	 * second ends at least two columns and five rows from the first. Requires generate to have
	 * filled tiles, because the base tiles are looked up there.
	 */
	private void placeStartingUnits() {
		
		// Create both bases with their health bars, flags and flame sprites.
		n baseInfo = (n)GameTextures.buildingItems.get(0);
		n enemyBaseInfo = (n)GameTextures.buildingItems.get(1);
		
		int baseTextureWidth = baseInfo.f();
		int baseTextureHeight = baseInfo.g();
		// The sprite is 82 pixels larger than the texture on each axis. Example: a 300 by 200
		// texture gives a 382 by 282 sprite.
		int baseSpriteWidth = baseTextureWidth + 82;
		int baseSpriteHeight = baseTextureHeight + 82;
		float baseWidth = baseSpriteWidth;
		float baseHeight = baseSpriteHeight;
		
		// nextInt(gridColumns - 1) yields 0 to 5 and nextInt(gridRows - 1) yields 0 to 9, so a
		// base never starts in the last column or row.
		int column = this.random.nextInt(LevelBuilder.gridColumns - 1);
		int row = this.random.nextInt(LevelBuilder.gridRows - 1);
		
		// Saved grid cells override the random draws, which still run and advance the generator.
		if (this.loadingSave) {
			
			column = this.savedColumns[0];
			row = this.savedRows[0];
		}
	
		int xOffset = this.tileWidth * column;
		int yOffset = this.tileHeight * row;
		// Centers the sprite in its tile. Example: a 382-wide sprite in column 2 gets x = 400 -
		// 191 + 1600 = 1809.
		float x = (this.tileWidth / 2.0f) - (baseWidth / 2) + xOffset;
		float y = (this.tileHeight / 2.0f) - (baseHeight / 2) + yOffset;
		LinkedSprite baseSprite = new LinkedSprite(baseSpriteWidth, baseSpriteHeight);
		baseSprite.setTexture(baseInfo);
		baseSprite.setPosition(x, y);
		baseSprite.setGridPosition(column, row);
		baseSprite.setIndex(0);
		// Both 220 by 5 bars share one position, 12 pixels left of and 10 below the sprite's
		// corner. parent is the green fill; next is a transparent box with a dark 2-pixel outline.
		float barX = x - 12;
		float barY = y + 10;
		
		((LinkedSprite)baseSprite).parent = new LinkedSprite(barX, barY, 220, 5);
		((LinkedSprite)baseSprite).parent.setColor(0.0f, 0.7f, 0.0f, 0.7f);
		((LinkedSprite)baseSprite).parent.enable();
		((LinkedSprite)baseSprite).next = new LinkedSprite(barX, barY, 220, 5);
		((LinkedSprite)baseSprite).next.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		((LinkedSprite)baseSprite).next.setOutline(0.0f, 0.0f, 0.0f, 0.6f);
		((LinkedSprite)baseSprite).next.setBorderWidth(2.0f);
		((LinkedSprite)baseSprite).next.enable();
		
		((LinkedSprite)baseSprite).xs = new int[128];
		((LinkedSprite)baseSprite).ys = new int[128];
		((LinkedSprite)baseSprite).blocked = new boolean[128];
		
		// Both point arrays hold 128 entries, one per outline point set below, and every point
		// starts unblocked.
		for (int i = 0; i < 128; ++i)
			((LinkedSprite)baseSprite).blocked[i] = false;
		
		// Tile center in pixels, using the literal 800 by 480 tile size. The 128 points form a
		// ring around it: 0 to 31 run along the top at cy - 115 from cx - 180 to cx + 130 in steps
		// of 10; 32 to 63 run down the right side at cx + 175; 64 to 95 run along the bottom at cy
		// + 100; 96 to 127 run down the left side at cx - 185. On each side, y climbs in steps of
		// 5 to cy + 35 and then returns to cy + 15 for the last four points.
		int cx = column * 800 + 400;
		int cy = row * 480 + 240;
		
		((LinkedSprite)baseSprite).xs[0] = cx - 180;
		((LinkedSprite)baseSprite).ys[0] = cy - 115;
		((LinkedSprite)baseSprite).xs[1] = cx - 170;
		((LinkedSprite)baseSprite).ys[1] = cy - 115;
		((LinkedSprite)baseSprite).xs[2] = cx - 160;
		((LinkedSprite)baseSprite).ys[2] = cy - 115;
		((LinkedSprite)baseSprite).xs[3] = cx - 150;
		((LinkedSprite)baseSprite).ys[3] = cy - 115;
		((LinkedSprite)baseSprite).xs[4] = cx - 140;
		((LinkedSprite)baseSprite).ys[4] = cy - 115;
		((LinkedSprite)baseSprite).xs[5] = cx - 130;
		((LinkedSprite)baseSprite).ys[5] = cy - 115;
		((LinkedSprite)baseSprite).xs[6] = cx - 120;
		((LinkedSprite)baseSprite).ys[6] = cy - 115;
		((LinkedSprite)baseSprite).xs[7] = cx - 110;
		((LinkedSprite)baseSprite).ys[7] = cy - 115;
		((LinkedSprite)baseSprite).xs[8] = cx - 100;
		((LinkedSprite)baseSprite).ys[8] = cy - 115;
		((LinkedSprite)baseSprite).xs[9] = cx - 90;
		((LinkedSprite)baseSprite).ys[9] = cy - 115;
		((LinkedSprite)baseSprite).xs[10] = cx - 80;
		((LinkedSprite)baseSprite).ys[10] = cy - 115;
		((LinkedSprite)baseSprite).xs[11] = cx - 70;
		((LinkedSprite)baseSprite).ys[11] = cy - 115;
		((LinkedSprite)baseSprite).xs[12] = cx - 60;
		((LinkedSprite)baseSprite).ys[12] = cy - 115;
		((LinkedSprite)baseSprite).xs[13] = cx - 50;
		((LinkedSprite)baseSprite).ys[13] = cy - 115;
		((LinkedSprite)baseSprite).xs[14] = cx - 40;
		((LinkedSprite)baseSprite).ys[14] = cy - 115;
		((LinkedSprite)baseSprite).xs[15] = cx - 30;
		((LinkedSprite)baseSprite).ys[15] = cy - 115;
		((LinkedSprite)baseSprite).xs[16] = cx - 20;
		((LinkedSprite)baseSprite).ys[16] = cy - 115;
		((LinkedSprite)baseSprite).xs[17] = cx - 10;
		((LinkedSprite)baseSprite).ys[17] = cy - 115;
		((LinkedSprite)baseSprite).xs[18] = cx - 0;
		((LinkedSprite)baseSprite).ys[18] = cy - 115;
		((LinkedSprite)baseSprite).xs[19] = cx + 10;
		((LinkedSprite)baseSprite).ys[19] = cy - 115;
		((LinkedSprite)baseSprite).xs[20] = cx + 20;
		((LinkedSprite)baseSprite).ys[20] = cy - 115;
		((LinkedSprite)baseSprite).xs[21] = cx + 30;
		((LinkedSprite)baseSprite).ys[21] = cy - 115;
		((LinkedSprite)baseSprite).xs[22] = cx + 40;
		((LinkedSprite)baseSprite).ys[22] = cy - 115;
		((LinkedSprite)baseSprite).xs[23] = cx + 50;
		((LinkedSprite)baseSprite).ys[23] = cy - 115;
		((LinkedSprite)baseSprite).xs[24] = cx + 60;
		((LinkedSprite)baseSprite).ys[24] = cy - 115;
		((LinkedSprite)baseSprite).xs[25] = cx + 70;
		((LinkedSprite)baseSprite).ys[25] = cy - 115;
		((LinkedSprite)baseSprite).xs[26] = cx + 80;
		((LinkedSprite)baseSprite).ys[26] = cy - 115;
		((LinkedSprite)baseSprite).xs[27] = cx + 90;
		((LinkedSprite)baseSprite).ys[27] = cy - 115;
		((LinkedSprite)baseSprite).xs[28] = cx + 100;
		((LinkedSprite)baseSprite).ys[28] = cy - 115;
		((LinkedSprite)baseSprite).xs[29] = cx + 110;
		((LinkedSprite)baseSprite).ys[29] = cy - 115;
		((LinkedSprite)baseSprite).xs[30] = cx + 120;
		((LinkedSprite)baseSprite).ys[30] = cy - 115;
		((LinkedSprite)baseSprite).xs[31] = cx + 130;
		((LinkedSprite)baseSprite).ys[31] = cy - 115;
		
		((LinkedSprite)baseSprite).xs[32] = cx + 175;
		((LinkedSprite)baseSprite).ys[32] = cy - 100;
		((LinkedSprite)baseSprite).xs[33] = cx + 175;
		((LinkedSprite)baseSprite).ys[33] = cy - 95;
		((LinkedSprite)baseSprite).xs[34] = cx + 175;
		((LinkedSprite)baseSprite).ys[34] = cy - 90;
		((LinkedSprite)baseSprite).xs[35] = cx + 175;
		((LinkedSprite)baseSprite).ys[35] = cy - 85;
		((LinkedSprite)baseSprite).xs[36] = cx + 175;
		((LinkedSprite)baseSprite).ys[36] = cy - 80;
		((LinkedSprite)baseSprite).xs[37] = cx + 175;
		((LinkedSprite)baseSprite).ys[37] = cy - 75;
		((LinkedSprite)baseSprite).xs[38] = cx + 175;
		((LinkedSprite)baseSprite).ys[38] = cy - 70;
		((LinkedSprite)baseSprite).xs[39] = cx + 175;
		((LinkedSprite)baseSprite).ys[39] = cy - 65;
		((LinkedSprite)baseSprite).xs[40] = cx + 175;
		((LinkedSprite)baseSprite).ys[40] = cy - 60;
		((LinkedSprite)baseSprite).xs[41] = cx + 175;
		((LinkedSprite)baseSprite).ys[41] = cy - 55;
		((LinkedSprite)baseSprite).xs[42] = cx + 175;
		((LinkedSprite)baseSprite).ys[42] = cy - 50;
		((LinkedSprite)baseSprite).xs[43] = cx + 175;
		((LinkedSprite)baseSprite).ys[43] = cy - 45;
		((LinkedSprite)baseSprite).xs[44] = cx + 175;
		((LinkedSprite)baseSprite).ys[44] = cy - 40;
		((LinkedSprite)baseSprite).xs[45] = cx + 175;
		((LinkedSprite)baseSprite).ys[45] = cy - 35;
		((LinkedSprite)baseSprite).xs[46] = cx + 175;
		((LinkedSprite)baseSprite).ys[46] = cy - 30;
		((LinkedSprite)baseSprite).xs[47] = cx + 175;
		((LinkedSprite)baseSprite).ys[47] = cy - 25;
		((LinkedSprite)baseSprite).xs[48] = cx + 175;
		((LinkedSprite)baseSprite).ys[48] = cy - 20;
		((LinkedSprite)baseSprite).xs[49] = cx + 175;
		((LinkedSprite)baseSprite).ys[49] = cy - 15;
		((LinkedSprite)baseSprite).xs[50] = cx + 175;
		((LinkedSprite)baseSprite).ys[50] = cy - 10;
		((LinkedSprite)baseSprite).xs[51] = cx + 175;
		((LinkedSprite)baseSprite).ys[51] = cy - 5;
		((LinkedSprite)baseSprite).xs[52] = cx + 175;
		((LinkedSprite)baseSprite).ys[52] = cy;
		((LinkedSprite)baseSprite).xs[53] = cx + 175;
		((LinkedSprite)baseSprite).ys[53] = cy + 5;
		((LinkedSprite)baseSprite).xs[54] = cx + 175;
		((LinkedSprite)baseSprite).ys[54] = cy + 10;
		((LinkedSprite)baseSprite).xs[55] = cx + 175;
		((LinkedSprite)baseSprite).ys[55] = cy + 15;
		((LinkedSprite)baseSprite).xs[56] = cx + 175;
		((LinkedSprite)baseSprite).ys[56] = cy + 20;
		((LinkedSprite)baseSprite).xs[57] = cx + 175;
		((LinkedSprite)baseSprite).ys[57] = cy + 25;
		((LinkedSprite)baseSprite).xs[58] = cx + 175;
		((LinkedSprite)baseSprite).ys[58] = cy + 30;
		((LinkedSprite)baseSprite).xs[59] = cx + 175;
		((LinkedSprite)baseSprite).ys[59] = cy + 35;
		((LinkedSprite)baseSprite).xs[60] = cx + 175;
		((LinkedSprite)baseSprite).ys[60] = cy + 30;
		((LinkedSprite)baseSprite).xs[61] = cx + 175;
		((LinkedSprite)baseSprite).ys[61] = cy + 25;
		((LinkedSprite)baseSprite).xs[62] = cx + 175;
		((LinkedSprite)baseSprite).ys[62] = cy + 20;
		((LinkedSprite)baseSprite).xs[63] = cx + 175;
		((LinkedSprite)baseSprite).ys[63] = cy + 15;
		
		((LinkedSprite)baseSprite).xs[64] = cx - 180;
		((LinkedSprite)baseSprite).ys[64] = cy + 100;
		((LinkedSprite)baseSprite).xs[65] = cx - 170;
		((LinkedSprite)baseSprite).ys[65] = cy + 100;
		((LinkedSprite)baseSprite).xs[66] = cx - 160;
		((LinkedSprite)baseSprite).ys[66] = cy + 100;
		((LinkedSprite)baseSprite).xs[67] = cx - 150;
		((LinkedSprite)baseSprite).ys[67] = cy + 100;
		((LinkedSprite)baseSprite).xs[68] = cx - 140;
		((LinkedSprite)baseSprite).ys[68] = cy + 100;
		((LinkedSprite)baseSprite).xs[69] = cx - 130;
		((LinkedSprite)baseSprite).ys[69] = cy + 100;
		((LinkedSprite)baseSprite).xs[70] = cx - 120;
		((LinkedSprite)baseSprite).ys[70] = cy + 100;
		((LinkedSprite)baseSprite).xs[71] = cx - 110;
		((LinkedSprite)baseSprite).ys[71] = cy + 100;
		((LinkedSprite)baseSprite).xs[72] = cx - 100;
		((LinkedSprite)baseSprite).ys[72] = cy + 100;
		((LinkedSprite)baseSprite).xs[73] = cx - 90;
		((LinkedSprite)baseSprite).ys[73] = cy + 100;
		((LinkedSprite)baseSprite).xs[74] = cx - 80;
		((LinkedSprite)baseSprite).ys[74] = cy + 100;
		((LinkedSprite)baseSprite).xs[75] = cx - 70;
		((LinkedSprite)baseSprite).ys[75] = cy + 100;
		((LinkedSprite)baseSprite).xs[76] = cx - 60;
		((LinkedSprite)baseSprite).ys[76] = cy + 100;
		((LinkedSprite)baseSprite).xs[77] = cx - 50;
		((LinkedSprite)baseSprite).ys[77] = cy + 100;
		((LinkedSprite)baseSprite).xs[78] = cx - 40;
		((LinkedSprite)baseSprite).ys[78] = cy + 100;
		((LinkedSprite)baseSprite).xs[79] = cx - 30;
		((LinkedSprite)baseSprite).ys[79] = cy + 100;
		((LinkedSprite)baseSprite).xs[80] = cx - 20;
		((LinkedSprite)baseSprite).ys[80] = cy + 100;
		((LinkedSprite)baseSprite).xs[81] = cx - 10;
		((LinkedSprite)baseSprite).ys[81] = cy + 100;
		((LinkedSprite)baseSprite).xs[82] = cx;
		((LinkedSprite)baseSprite).ys[82] = cy + 100;
		((LinkedSprite)baseSprite).xs[83] = cx + 10;
		((LinkedSprite)baseSprite).ys[83] = cy + 100;
		((LinkedSprite)baseSprite).xs[84] = cx + 20;
		((LinkedSprite)baseSprite).ys[84] = cy + 100;
		((LinkedSprite)baseSprite).xs[85] = cx + 30;
		((LinkedSprite)baseSprite).ys[85] = cy + 100;
		((LinkedSprite)baseSprite).xs[86] = cx + 40;
		((LinkedSprite)baseSprite).ys[86] = cy + 100;
		((LinkedSprite)baseSprite).xs[87] = cx + 50;
		((LinkedSprite)baseSprite).ys[87] = cy + 100;
		((LinkedSprite)baseSprite).xs[88] = cx + 60;
		((LinkedSprite)baseSprite).ys[88] = cy + 100;
		((LinkedSprite)baseSprite).xs[89] = cx + 70;
		((LinkedSprite)baseSprite).ys[89] = cy + 100;
		((LinkedSprite)baseSprite).xs[90] = cx + 80;
		((LinkedSprite)baseSprite).ys[90] = cy + 100;
		((LinkedSprite)baseSprite).xs[91] = cx + 90;
		((LinkedSprite)baseSprite).ys[91] = cy + 100;
		((LinkedSprite)baseSprite).xs[92] = cx + 100;
		((LinkedSprite)baseSprite).ys[92] = cy + 100;
		((LinkedSprite)baseSprite).xs[93] = cx + 110;
		((LinkedSprite)baseSprite).ys[93] = cy + 100;
		((LinkedSprite)baseSprite).xs[94] = cx + 120;
		((LinkedSprite)baseSprite).ys[94] = cy + 100;
		((LinkedSprite)baseSprite).xs[95] = cx + 130;
		((LinkedSprite)baseSprite).ys[95] = cy + 100;
		
		((LinkedSprite)baseSprite).xs[96] = cx - 185;
		((LinkedSprite)baseSprite).ys[96] = cy - 100;
		((LinkedSprite)baseSprite).xs[97] = cx - 185;
		((LinkedSprite)baseSprite).ys[97] = cy - 95;
		((LinkedSprite)baseSprite).xs[98] = cx - 185;
		((LinkedSprite)baseSprite).ys[98] = cy - 90;
		((LinkedSprite)baseSprite).xs[99] = cx - 185;
		((LinkedSprite)baseSprite).ys[99] = cy - 85;
		((LinkedSprite)baseSprite).xs[100] = cx - 185;
		((LinkedSprite)baseSprite).ys[100] = cy - 80;
		((LinkedSprite)baseSprite).xs[101] = cx - 185;
		((LinkedSprite)baseSprite).ys[101] = cy - 75;
		((LinkedSprite)baseSprite).xs[102] = cx - 185;
		((LinkedSprite)baseSprite).ys[102] = cy - 70;
		((LinkedSprite)baseSprite).xs[103] = cx - 185;
		((LinkedSprite)baseSprite).ys[103] = cy - 65;
		((LinkedSprite)baseSprite).xs[104] = cx - 185;
		((LinkedSprite)baseSprite).ys[104] = cy - 60;
		((LinkedSprite)baseSprite).xs[105] = cx - 185;
		((LinkedSprite)baseSprite).ys[105] = cy - 55;
		((LinkedSprite)baseSprite).xs[106] = cx - 185;
		((LinkedSprite)baseSprite).ys[106] = cy - 50;
		((LinkedSprite)baseSprite).xs[107] = cx - 185;
		((LinkedSprite)baseSprite).ys[107] = cy - 45;
		((LinkedSprite)baseSprite).xs[108] = cx - 185;
		((LinkedSprite)baseSprite).ys[108] = cy - 40;
		((LinkedSprite)baseSprite).xs[109] = cx - 185;
		((LinkedSprite)baseSprite).ys[109] = cy - 35;
		((LinkedSprite)baseSprite).xs[110] = cx - 185;
		((LinkedSprite)baseSprite).ys[110] = cy - 30;
		((LinkedSprite)baseSprite).xs[111] = cx - 185;
		((LinkedSprite)baseSprite).ys[111] = cy - 25;
		((LinkedSprite)baseSprite).xs[112] = cx - 185;
		((LinkedSprite)baseSprite).ys[112] = cy - 20;
		((LinkedSprite)baseSprite).xs[113] = cx - 185;
		((LinkedSprite)baseSprite).ys[113] = cy - 15;
		((LinkedSprite)baseSprite).xs[114] = cx - 185;
		((LinkedSprite)baseSprite).ys[114] = cy - 10;
		((LinkedSprite)baseSprite).xs[115] = cx - 185;
		((LinkedSprite)baseSprite).ys[115] = cy - 5;
		((LinkedSprite)baseSprite).xs[116] = cx - 185;
		((LinkedSprite)baseSprite).ys[116] = cy;
		((LinkedSprite)baseSprite).xs[117] = cx - 185;
		((LinkedSprite)baseSprite).ys[117] = cy + 5;
		((LinkedSprite)baseSprite).xs[118] = cx - 185;
		((LinkedSprite)baseSprite).ys[118] = cy + 10;
		((LinkedSprite)baseSprite).xs[119] = cx - 185;
		((LinkedSprite)baseSprite).ys[119] = cy + 15;
		((LinkedSprite)baseSprite).xs[120] = cx - 185;
		((LinkedSprite)baseSprite).ys[120] = cy + 20;
		((LinkedSprite)baseSprite).xs[121] = cx - 185;
		((LinkedSprite)baseSprite).ys[121] = cy + 25;
		((LinkedSprite)baseSprite).xs[122] = cx - 185;
		((LinkedSprite)baseSprite).ys[122] = cy + 30;
		((LinkedSprite)baseSprite).xs[123] = cx - 185;
		((LinkedSprite)baseSprite).ys[123] = cy + 35;
		((LinkedSprite)baseSprite).xs[124] = cx - 185;
		((LinkedSprite)baseSprite).ys[124] = cy + 30;
		((LinkedSprite)baseSprite).xs[125] = cx - 185;
		((LinkedSprite)baseSprite).ys[125] = cy + 25;
		((LinkedSprite)baseSprite).xs[126] = cx - 185;
		((LinkedSprite)baseSprite).ys[126] = cy + 20;
		((LinkedSprite)baseSprite).xs[127] = cx - 185;
		((LinkedSprite)baseSprite).ys[127] = cy + 15;
		
		((LinkedSprite)baseSprite).children = new LinkedSprite[4];
		((LinkedSprite)baseSprite).visited = new boolean[4];
		
		// Creates four animated flame sprites, each 96 by 96 at 70 percent alpha, looping 15
		// frames at 200 ms and starting on a random frame from 0 to 15. visited is cleared for
		// each one. Flames 1 and 3 are then shrunk to 80, and all four are positioned relative to
		// cx and cy.
		for (int i = 0; i < 4; ++i) {
			
			((LinkedSprite)baseSprite).children[i] = new LinkedSprite(0.0f, 0.0f, 96, 96);
			((LinkedSprite)baseSprite).children[i].setTexture(GameTextures.castleFlames);
			((LinkedSprite)baseSprite).children[i].setColor(1.0f, 1.0f, 1.0f, 0.7f);
			((LinkedSprite)baseSprite).children[i].startAnimation(15, 200L, true);
			((LinkedSprite)baseSprite).children[i].startFrame = this.random.nextInt(16);
			((LinkedSprite)baseSprite).children[i].animating = true;
			((LinkedSprite)baseSprite).visited[i] = false;
		}
		
		((LinkedSprite)baseSprite).children[1].setWidth(80.0f);
		((LinkedSprite)baseSprite).children[1].setHeight(80.0f);
		((LinkedSprite)baseSprite).children[3].setWidth(80.0f);
		((LinkedSprite)baseSprite).children[3].setHeight(80.0f);
		
		((LinkedSprite)baseSprite).children[0].spriteX = cx - 190;
		((LinkedSprite)baseSprite).children[0].spriteY = cy - 90;
		((LinkedSprite)baseSprite).children[1].spriteX = cx - 100;
		((LinkedSprite)baseSprite).children[1].spriteY = cy - 40;
		((LinkedSprite)baseSprite).children[2].spriteX = cx;
		((LinkedSprite)baseSprite).children[2].spriteY = cy - 80;
		((LinkedSprite)baseSprite).children[3].spriteX = cx + 100;
		((LinkedSprite)baseSprite).children[3].spriteY = cy - 60;
		
		// Added before the flags, so this base is units entry 0 and its flags become entries 1 and
		// 2.
		LevelBuilder.units.add(baseSprite);
		
		((LinkedSprite)baseSprite).scaleX = 0.0f;
		((LinkedSprite)baseSprite).scaleY = 0.0f;
		((LinkedSprite)baseSprite).angle = 1.0f;
		((LinkedSprite)baseSprite).layer = 2;
		((LinkedSprite)baseSprite).dimAlpha = 1.0f;
		// The scale, angle, layer and alpha values above are set before addEffect registers the
		// base; the second base sets different values and passes false as the third argument.
		EffectManager.addEffect(baseSprite, true, true, false);
		
		// The tile lookup uses the sprite's top-left corner, which stays inside the base's own
		// tile as long as the sprite is smaller than 800 by 480: 1809 / 800 = 2. spawnWaves,
		// spawnSoldiers and placeObstacles skip tiles whose complete flag is set.
		int indexX = (int)x / this.tileWidth;
		int indexY = (int)y / this.tileHeight;
		int tileIndex = (indexY * LevelBuilder.gridColumns) + indexX;
		
		GridState tile = (GridState)LevelBuilder.tiles.get(tileIndex);
		this.baseTileIndex = tileIndex;
		tile.markComplete();
		tile.dirty = true;
		// The tile's pending list collects the base, both of its bars and, further down, both
		// flags.
		tile.pending.add(baseSprite);
		tile.pending.add(((LinkedSprite)baseSprite).parent);
		tile.pending.add(((LinkedSprite)baseSprite).next);
		this.game.addSprite(2, baseSprite);
		this.game.addSprite(2, ((LinkedSprite)baseSprite).parent);
	
		// Flags use buildingItems entry 5, padded by 24 pixels. One sits 205 pixels right of the
		// base's corner and one 90 pixels left of it, both with index 9, which saveState and
		// markBlockedTiles use to skip flags.
		n flagInfo = (n)GameTextures.buildingItems.get(5);
		int flagWidth = flagInfo.f();
		int flagHeight = flagInfo.g();
		int flagSpriteWidth = flagWidth + 24;
		int flagSpriteHeight = flagHeight + 24;
		LinkedSprite flagSprite = new LinkedSprite(flagSpriteWidth, flagSpriteHeight);
		flagSprite.setTexture(flagInfo);
		flagSprite.setPosition(x + 205, y);
		flagSprite.setGridPosition(column, row);
		flagSprite.setIndex(9);
		LevelBuilder.units.add(flagSprite);
		
		tile.pending.add(flagSprite);
		this.game.addSprite(2, flagSprite);
		
		LinkedSprite flagSwing = new LinkedSprite(flagSpriteWidth, flagSpriteHeight);
		flagSwing.setTexture(flagInfo);
		flagSwing.setPosition(x - 90, y);
		flagSwing.setGridPosition(column, row);
		flagSwing.setIndex(9);
		LevelBuilder.units.add(flagSwing);
		
		tile.pending.add(flagSwing);
		this.game.addSprite(2, flagSwing);
		
		// Flames go on layer 6, separate from layer 2, which is used for the buildings and bars.
		for (int i = 0; i < 4; ++i)
			this.game.addSprite(6, ((LinkedSprite)baseSprite).children[i]);
		
		// Restores the first base from its saved duration. progress is duration / 3 and picks the
		// bar color: below 74 red, below 147 yellow, otherwise the green set earlier. Lower
		// progress marks more flames as visited and stops their animation. Example: duration 300
		// gives progress 100 and a yellow bar, and flames 0 and 2 are marked, since 100 is above
		// 88 but at most 132.
		if (this.loadingSave) {
			
			LinkedSprite unit = (LinkedSprite)LevelBuilder.units.get(0);
			LevelBuilder.units.get(1);
			LevelBuilder.units.get(2);
			
			unit.duration = this.savedProgressA;
			
			int progress = unit.duration / 3;
			unit.parent.setProgress(progress);

			if (progress < 74) 
				unit.parent.setColor(0.7f, 0.0f, 0.0f, 0.7f);
			else if (progress < 147) 
				unit.parent.setColor(0.7f, 0.7f, 0.0f, 0.7f);

			// Thresholds step by 44: up to 44 marks all four flames, up to 88 marks 0 to 2, up to
			// 132 marks 0 and 2, up to 176 marks only 0, and above 176 marks none.
			if (progress <= 44) {
				
				unit.visited[3] = true;
				unit.visited[1] = true;
				unit.visited[2] = true;
				unit.visited[0] = true;
			}
			else if (progress <= 88) {
				
				unit.visited[1] = true;
				unit.visited[2] = true;
				unit.visited[0] = true;
			}
			else if (progress <= 132) {
				
				unit.visited[2] = true;
				unit.visited[0] = true;
			}
			else if (progress <= 176) {
				
				unit.visited[0] = true;
			}
			
			for (int i = 0; i < 4; ++i) {
				
				if (unit.visited[i]) 
					unit.children[i].animating = false;
			}
		}
		
		// The second base is sized the same way from buildingItems entry 1 and gets a fresh random
		// cell, or saved pair 1 when resuming.
		baseTextureWidth = enemyBaseInfo.f();
		baseTextureHeight = enemyBaseInfo.g();
		baseSpriteWidth = baseTextureWidth + 82;
		baseSpriteHeight = baseTextureHeight + 82;
		baseWidth = baseSpriteWidth;
		baseHeight = baseSpriteHeight;
		
		int firstColumn = column;
		int firstRow = row;
		column = this.random.nextInt(LevelBuilder.gridColumns - 1);
		row = this.random.nextInt(LevelBuilder.gridRows - 1);
		
		if (this.loadingSave) {
			
			column = this.savedColumns[1];
			row = this.savedRows[1];
		}
		
		// Keep the second base away from the first one.
		int diffX = column - firstColumn;
		boolean negX = false;
		
		if (diffX < 0) {
			
			diffX = -diffX;
			negX = true;
		}
		
		if (diffX <= 1) {
			
			if (diffX == 0)
				diffX = 1;
			
			if (negX) {
				
				column = column - diffX - 1;
				
				if (column < 0)
					column = LevelBuilder.gridColumns - 2;
			}
			else {
				
				column = column + diffX + 1;
				
				if (column >= LevelBuilder.gridColumns - 2)
					column = 0;
			}
		}
		
		// Row separation: any draw within five rows is replaced by the first row plus five, minus
		// 10 once that reaches gridRows - 1. Example: first row 7 gives 12 and then 2; first row 3
		// gives 8. Either way the row ends exactly five rows away.
		int diffY = 0;
		
		if (row > firstRow)
			diffY = row - firstRow;
		else
			diffY = firstRow - row;
		
		if (diffY < 0)
			diffY = -diffY;
		
		if (diffY <= 5) {
			
			if (diffY <= 5)
				row = 5;
			
			row = row + firstRow;
			
			if (row >= LevelBuilder.gridRows - 1)
				row = row - (LevelBuilder.gridRows - 1);
		}
		
		// Same centering as for the first base, using the second base's sprite size and adjusted
		// cell.
		xOffset = this.tileWidth * column;
		yOffset = this.tileHeight * row;
		x = this.tileWidth / 2.0f - baseWidth / 2 + xOffset;
		y = this.tileHeight / 2.0f - baseHeight / 2 + yOffset;
		baseSprite = new LinkedSprite(baseSpriteWidth, baseSpriteHeight);
		baseSprite.setTexture(enemyBaseInfo);
		baseSprite.setPosition(x, y);
		baseSprite.setGridPosition(column, row);
		baseSprite.setIndex(1);
		// Unlike the first base, this base, its bars and its flags all have animating set.
		baseSprite.animating = true;
		barX = x - 12;
		barY = y + 10;
		
		((LinkedSprite)baseSprite).parent = new LinkedSprite(barX, barY, 220, 5);
		((LinkedSprite)baseSprite).parent.setColor(0.0f, 0.7f, 0.0f, 0.7f);
		((LinkedSprite)baseSprite).parent.enable();
		((LinkedSprite)baseSprite).next = new LinkedSprite(barX, barY, 220, 5);
		((LinkedSprite)baseSprite).next.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		((LinkedSprite)baseSprite).next.setOutline(0.0f, 0.0f, 0.0f, 0.6f);
		((LinkedSprite)baseSprite).next.setBorderWidth(2.0f);
		((LinkedSprite)baseSprite).next.enable();
		((LinkedSprite)baseSprite).parent.animating = true;
		((LinkedSprite)baseSprite).next.animating = true;
		
		((LinkedSprite)baseSprite).xs = new int[128];
		((LinkedSprite)baseSprite).ys = new int[128];
		((LinkedSprite)baseSprite).blocked = new boolean[128];
		
		for (int i = 0; i < 128; ++i)
			((LinkedSprite)baseSprite).blocked[i] = false;
		
		// Same ring of 128 points as for the first base, around this base's tile center.
		cx = column * 800 + 400;
		cy = row * 480 + 240;
		
		((LinkedSprite)baseSprite).xs[0] = cx - 180;
		((LinkedSprite)baseSprite).ys[0] = cy - 115;
		((LinkedSprite)baseSprite).xs[1] = cx - 170;
		((LinkedSprite)baseSprite).ys[1] = cy - 115;
		((LinkedSprite)baseSprite).xs[2] = cx - 160;
		((LinkedSprite)baseSprite).ys[2] = cy - 115;
		((LinkedSprite)baseSprite).xs[3] = cx - 150;
		((LinkedSprite)baseSprite).ys[3] = cy - 115;
		((LinkedSprite)baseSprite).xs[4] = cx - 140;
		((LinkedSprite)baseSprite).ys[4] = cy - 115;
		((LinkedSprite)baseSprite).xs[5] = cx - 130;
		((LinkedSprite)baseSprite).ys[5] = cy - 115;
		((LinkedSprite)baseSprite).xs[6] = cx - 120;
		((LinkedSprite)baseSprite).ys[6] = cy - 115;
		((LinkedSprite)baseSprite).xs[7] = cx - 110;
		((LinkedSprite)baseSprite).ys[7] = cy - 115;
		((LinkedSprite)baseSprite).xs[8] = cx - 100;
		((LinkedSprite)baseSprite).ys[8] = cy - 115;
		((LinkedSprite)baseSprite).xs[9] = cx - 90;
		((LinkedSprite)baseSprite).ys[9] = cy - 115;
		((LinkedSprite)baseSprite).xs[10] = cx - 80;
		((LinkedSprite)baseSprite).ys[10] = cy - 115;
		((LinkedSprite)baseSprite).xs[11] = cx - 70;
		((LinkedSprite)baseSprite).ys[11] = cy - 115;
		((LinkedSprite)baseSprite).xs[12] = cx - 60;
		((LinkedSprite)baseSprite).ys[12] = cy - 115;
		((LinkedSprite)baseSprite).xs[13] = cx - 50;
		((LinkedSprite)baseSprite).ys[13] = cy - 115;
		((LinkedSprite)baseSprite).xs[14] = cx - 40;
		((LinkedSprite)baseSprite).ys[14] = cy - 115;
		((LinkedSprite)baseSprite).xs[15] = cx - 30;
		((LinkedSprite)baseSprite).ys[15] = cy - 115;
		((LinkedSprite)baseSprite).xs[16] = cx - 20;
		((LinkedSprite)baseSprite).ys[16] = cy - 115;
		((LinkedSprite)baseSprite).xs[17] = cx - 10;
		((LinkedSprite)baseSprite).ys[17] = cy - 115;
		((LinkedSprite)baseSprite).xs[18] = cx - 0;
		((LinkedSprite)baseSprite).ys[18] = cy - 115;
		((LinkedSprite)baseSprite).xs[19] = cx + 10;
		((LinkedSprite)baseSprite).ys[19] = cy - 115;
		((LinkedSprite)baseSprite).xs[20] = cx + 20;
		((LinkedSprite)baseSprite).ys[20] = cy - 115;
		((LinkedSprite)baseSprite).xs[21] = cx + 30;
		((LinkedSprite)baseSprite).ys[21] = cy - 115;
		((LinkedSprite)baseSprite).xs[22] = cx + 40;
		((LinkedSprite)baseSprite).ys[22] = cy - 115;
		((LinkedSprite)baseSprite).xs[23] = cx + 50;
		((LinkedSprite)baseSprite).ys[23] = cy - 115;
		((LinkedSprite)baseSprite).xs[24] = cx + 60;
		((LinkedSprite)baseSprite).ys[24] = cy - 115;
		((LinkedSprite)baseSprite).xs[25] = cx + 70;
		((LinkedSprite)baseSprite).ys[25] = cy - 115;
		((LinkedSprite)baseSprite).xs[26] = cx + 80;
		((LinkedSprite)baseSprite).ys[26] = cy - 115;
		((LinkedSprite)baseSprite).xs[27] = cx + 90;
		((LinkedSprite)baseSprite).ys[27] = cy - 115;
		((LinkedSprite)baseSprite).xs[28] = cx + 100;
		((LinkedSprite)baseSprite).ys[28] = cy - 115;
		((LinkedSprite)baseSprite).xs[29] = cx + 110;
		((LinkedSprite)baseSprite).ys[29] = cy - 115;
		((LinkedSprite)baseSprite).xs[30] = cx + 120;
		((LinkedSprite)baseSprite).ys[30] = cy - 115;
		((LinkedSprite)baseSprite).xs[31] = cx + 130;
		((LinkedSprite)baseSprite).ys[31] = cy - 115;
		
		((LinkedSprite)baseSprite).xs[32] = cx + 175;
		((LinkedSprite)baseSprite).ys[32] = cy - 100;
		((LinkedSprite)baseSprite).xs[33] = cx + 175;
		((LinkedSprite)baseSprite).ys[33] = cy - 95;
		((LinkedSprite)baseSprite).xs[34] = cx + 175;
		((LinkedSprite)baseSprite).ys[34] = cy - 90;
		((LinkedSprite)baseSprite).xs[35] = cx + 175;
		((LinkedSprite)baseSprite).ys[35] = cy - 85;
		((LinkedSprite)baseSprite).xs[36] = cx + 175;
		((LinkedSprite)baseSprite).ys[36] = cy - 80;
		((LinkedSprite)baseSprite).xs[37] = cx + 175;
		((LinkedSprite)baseSprite).ys[37] = cy - 75;
		((LinkedSprite)baseSprite).xs[38] = cx + 175;
		((LinkedSprite)baseSprite).ys[38] = cy - 70;
		((LinkedSprite)baseSprite).xs[39] = cx + 175;
		((LinkedSprite)baseSprite).ys[39] = cy - 65;
		((LinkedSprite)baseSprite).xs[40] = cx + 175;
		((LinkedSprite)baseSprite).ys[40] = cy - 60;
		((LinkedSprite)baseSprite).xs[41] = cx + 175;
		((LinkedSprite)baseSprite).ys[41] = cy - 55;
		((LinkedSprite)baseSprite).xs[42] = cx + 175;
		((LinkedSprite)baseSprite).ys[42] = cy - 50;
		((LinkedSprite)baseSprite).xs[43] = cx + 175;
		((LinkedSprite)baseSprite).ys[43] = cy - 45;
		((LinkedSprite)baseSprite).xs[44] = cx + 175;
		((LinkedSprite)baseSprite).ys[44] = cy - 40;
		((LinkedSprite)baseSprite).xs[45] = cx + 175;
		((LinkedSprite)baseSprite).ys[45] = cy - 35;
		((LinkedSprite)baseSprite).xs[46] = cx + 175;
		((LinkedSprite)baseSprite).ys[46] = cy - 30;
		((LinkedSprite)baseSprite).xs[47] = cx + 175;
		((LinkedSprite)baseSprite).ys[47] = cy - 25;
		((LinkedSprite)baseSprite).xs[48] = cx + 175;
		((LinkedSprite)baseSprite).ys[48] = cy - 20;
		((LinkedSprite)baseSprite).xs[49] = cx + 175;
		((LinkedSprite)baseSprite).ys[49] = cy - 15;
		((LinkedSprite)baseSprite).xs[50] = cx + 175;
		((LinkedSprite)baseSprite).ys[50] = cy - 10;
		((LinkedSprite)baseSprite).xs[51] = cx + 175;
		((LinkedSprite)baseSprite).ys[51] = cy - 5;
		((LinkedSprite)baseSprite).xs[52] = cx + 175;
		((LinkedSprite)baseSprite).ys[52] = cy;
		((LinkedSprite)baseSprite).xs[53] = cx + 175;
		((LinkedSprite)baseSprite).ys[53] = cy + 5;
		((LinkedSprite)baseSprite).xs[54] = cx + 175;
		((LinkedSprite)baseSprite).ys[54] = cy + 10;
		((LinkedSprite)baseSprite).xs[55] = cx + 175;
		((LinkedSprite)baseSprite).ys[55] = cy + 15;
		((LinkedSprite)baseSprite).xs[56] = cx + 175;
		((LinkedSprite)baseSprite).ys[56] = cy + 20;
		((LinkedSprite)baseSprite).xs[57] = cx + 175;
		((LinkedSprite)baseSprite).ys[57] = cy + 25;
		((LinkedSprite)baseSprite).xs[58] = cx + 175;
		((LinkedSprite)baseSprite).ys[58] = cy + 30;
		((LinkedSprite)baseSprite).xs[59] = cx + 175;
		((LinkedSprite)baseSprite).ys[59] = cy + 35;
		((LinkedSprite)baseSprite).xs[60] = cx + 175;
		((LinkedSprite)baseSprite).ys[60] = cy + 30;
		((LinkedSprite)baseSprite).xs[61] = cx + 175;
		((LinkedSprite)baseSprite).ys[61] = cy + 25;
		((LinkedSprite)baseSprite).xs[62] = cx + 175;
		((LinkedSprite)baseSprite).ys[62] = cy + 20;
		((LinkedSprite)baseSprite).xs[63] = cx + 175;
		((LinkedSprite)baseSprite).ys[63] = cy + 15;
		
		((LinkedSprite)baseSprite).xs[64] = cx - 180;
		((LinkedSprite)baseSprite).ys[64] = cy + 100;
		((LinkedSprite)baseSprite).xs[65] = cx - 170;
		((LinkedSprite)baseSprite).ys[65] = cy + 100;
		((LinkedSprite)baseSprite).xs[66] = cx - 160;
		((LinkedSprite)baseSprite).ys[66] = cy + 100;
		((LinkedSprite)baseSprite).xs[67] = cx - 150;
		((LinkedSprite)baseSprite).ys[67] = cy + 100;
		((LinkedSprite)baseSprite).xs[68] = cx - 140;
		((LinkedSprite)baseSprite).ys[68] = cy + 100;
		((LinkedSprite)baseSprite).xs[69] = cx - 130;
		((LinkedSprite)baseSprite).ys[69] = cy + 100;
		((LinkedSprite)baseSprite).xs[70] = cx - 120;
		((LinkedSprite)baseSprite).ys[70] = cy + 100;
		((LinkedSprite)baseSprite).xs[71] = cx - 110;
		((LinkedSprite)baseSprite).ys[71] = cy + 100;
		((LinkedSprite)baseSprite).xs[72] = cx - 100;
		((LinkedSprite)baseSprite).ys[72] = cy + 100;
		((LinkedSprite)baseSprite).xs[73] = cx - 90;
		((LinkedSprite)baseSprite).ys[73] = cy + 100;
		((LinkedSprite)baseSprite).xs[74] = cx - 80;
		((LinkedSprite)baseSprite).ys[74] = cy + 100;
		((LinkedSprite)baseSprite).xs[75] = cx - 70;
		((LinkedSprite)baseSprite).ys[75] = cy + 100;
		((LinkedSprite)baseSprite).xs[76] = cx - 60;
		((LinkedSprite)baseSprite).ys[76] = cy + 100;
		((LinkedSprite)baseSprite).xs[77] = cx - 50;
		((LinkedSprite)baseSprite).ys[77] = cy + 100;
		((LinkedSprite)baseSprite).xs[78] = cx - 40;
		((LinkedSprite)baseSprite).ys[78] = cy + 100;
		((LinkedSprite)baseSprite).xs[79] = cx - 30;
		((LinkedSprite)baseSprite).ys[79] = cy + 100;
		((LinkedSprite)baseSprite).xs[80] = cx - 20;
		((LinkedSprite)baseSprite).ys[80] = cy + 100;
		((LinkedSprite)baseSprite).xs[81] = cx - 10;
		((LinkedSprite)baseSprite).ys[81] = cy + 100;
		((LinkedSprite)baseSprite).xs[82] = cx;
		((LinkedSprite)baseSprite).ys[82] = cy + 100;
		((LinkedSprite)baseSprite).xs[83] = cx + 10;
		((LinkedSprite)baseSprite).ys[83] = cy + 100;
		((LinkedSprite)baseSprite).xs[84] = cx + 20;
		((LinkedSprite)baseSprite).ys[84] = cy + 100;
		((LinkedSprite)baseSprite).xs[85] = cx + 30;
		((LinkedSprite)baseSprite).ys[85] = cy + 100;
		((LinkedSprite)baseSprite).xs[86] = cx + 40;
		((LinkedSprite)baseSprite).ys[86] = cy + 100;
		((LinkedSprite)baseSprite).xs[87] = cx + 50;
		((LinkedSprite)baseSprite).ys[87] = cy + 100;
		((LinkedSprite)baseSprite).xs[88] = cx + 60;
		((LinkedSprite)baseSprite).ys[88] = cy + 100;
		((LinkedSprite)baseSprite).xs[89] = cx + 70;
		((LinkedSprite)baseSprite).ys[89] = cy + 100;
		((LinkedSprite)baseSprite).xs[90] = cx + 80;
		((LinkedSprite)baseSprite).ys[90] = cy + 100;
		((LinkedSprite)baseSprite).xs[91] = cx + 90;
		((LinkedSprite)baseSprite).ys[91] = cy + 100;
		((LinkedSprite)baseSprite).xs[92] = cx + 100;
		((LinkedSprite)baseSprite).ys[92] = cy + 100;
		((LinkedSprite)baseSprite).xs[93] = cx + 110;
		((LinkedSprite)baseSprite).ys[93] = cy + 100;
		((LinkedSprite)baseSprite).xs[94] = cx + 120;
		((LinkedSprite)baseSprite).ys[94] = cy + 100;
		((LinkedSprite)baseSprite).xs[95] = cx + 130;
		((LinkedSprite)baseSprite).ys[95] = cy + 100;
		
		((LinkedSprite)baseSprite).xs[96] = cx - 185;
		((LinkedSprite)baseSprite).ys[96] = cy - 100;
		((LinkedSprite)baseSprite).xs[97] = cx - 185;
		((LinkedSprite)baseSprite).ys[97] = cy - 95;
		((LinkedSprite)baseSprite).xs[98] = cx - 185;
		((LinkedSprite)baseSprite).ys[98] = cy - 90;
		((LinkedSprite)baseSprite).xs[99] = cx - 185;
		((LinkedSprite)baseSprite).ys[99] = cy - 85;
		((LinkedSprite)baseSprite).xs[100] = cx - 185;
		((LinkedSprite)baseSprite).ys[100] = cy - 80;
		((LinkedSprite)baseSprite).xs[101] = cx - 185;
		((LinkedSprite)baseSprite).ys[101] = cy - 75;
		((LinkedSprite)baseSprite).xs[102] = cx - 185;
		((LinkedSprite)baseSprite).ys[102] = cy - 70;
		((LinkedSprite)baseSprite).xs[103] = cx - 185;
		((LinkedSprite)baseSprite).ys[103] = cy - 65;
		((LinkedSprite)baseSprite).xs[104] = cx - 185;
		((LinkedSprite)baseSprite).ys[104] = cy - 60;
		((LinkedSprite)baseSprite).xs[105] = cx - 185;
		((LinkedSprite)baseSprite).ys[105] = cy - 55;
		((LinkedSprite)baseSprite).xs[106] = cx - 185;
		((LinkedSprite)baseSprite).ys[106] = cy - 50;
		((LinkedSprite)baseSprite).xs[107] = cx - 185;
		((LinkedSprite)baseSprite).ys[107] = cy - 45;
		((LinkedSprite)baseSprite).xs[108] = cx - 185;
		((LinkedSprite)baseSprite).ys[108] = cy - 40;
		((LinkedSprite)baseSprite).xs[109] = cx - 185;
		((LinkedSprite)baseSprite).ys[109] = cy - 35;
		((LinkedSprite)baseSprite).xs[110] = cx - 185;
		((LinkedSprite)baseSprite).ys[110] = cy - 30;
		((LinkedSprite)baseSprite).xs[111] = cx - 185;
		((LinkedSprite)baseSprite).ys[111] = cy - 25;
		((LinkedSprite)baseSprite).xs[112] = cx - 185;
		((LinkedSprite)baseSprite).ys[112] = cy - 20;
		((LinkedSprite)baseSprite).xs[113] = cx - 185;
		((LinkedSprite)baseSprite).ys[113] = cy - 15;
		((LinkedSprite)baseSprite).xs[114] = cx - 185;
		((LinkedSprite)baseSprite).ys[114] = cy - 10;
		((LinkedSprite)baseSprite).xs[115] = cx - 185;
		((LinkedSprite)baseSprite).ys[115] = cy - 5;
		((LinkedSprite)baseSprite).xs[116] = cx - 185;
		((LinkedSprite)baseSprite).ys[116] = cy;
		((LinkedSprite)baseSprite).xs[117] = cx - 185;
		((LinkedSprite)baseSprite).ys[117] = cy + 5;
		((LinkedSprite)baseSprite).xs[118] = cx - 185;
		((LinkedSprite)baseSprite).ys[118] = cy + 10;
		((LinkedSprite)baseSprite).xs[119] = cx - 185;
		((LinkedSprite)baseSprite).ys[119] = cy + 15;
		((LinkedSprite)baseSprite).xs[120] = cx - 185;
		((LinkedSprite)baseSprite).ys[120] = cy + 20;
		((LinkedSprite)baseSprite).xs[121] = cx - 185;
		((LinkedSprite)baseSprite).ys[121] = cy + 25;
		((LinkedSprite)baseSprite).xs[122] = cx - 185;
		((LinkedSprite)baseSprite).ys[122] = cy + 30;
		((LinkedSprite)baseSprite).xs[123] = cx - 185;
		((LinkedSprite)baseSprite).ys[123] = cy + 35;
		((LinkedSprite)baseSprite).xs[124] = cx - 185;
		((LinkedSprite)baseSprite).ys[124] = cy + 30;
		((LinkedSprite)baseSprite).xs[125] = cx - 185;
		((LinkedSprite)baseSprite).ys[125] = cy + 25;
		((LinkedSprite)baseSprite).xs[126] = cx - 185;
		((LinkedSprite)baseSprite).ys[126] = cy + 20;
		((LinkedSprite)baseSprite).xs[127] = cx - 185;
		((LinkedSprite)baseSprite).ys[127] = cy + 15;
		
		((LinkedSprite)baseSprite).children = new LinkedSprite[4];
		((LinkedSprite)baseSprite).visited = new boolean[4];
		
		// Same four flame sprites as for the first base, with their own random start frames.
		for(int i = 0; i < 4; ++i) {
			
			((LinkedSprite)baseSprite).children[i] = new LinkedSprite(0.0f, 0.0f, 96, 96);
			((LinkedSprite)baseSprite).children[i].setTexture(GameTextures.castleFlames);
			((LinkedSprite)baseSprite).children[i].setColor(1.0f, 1.0f, 1.0f, 0.7f);
			((LinkedSprite)baseSprite).children[i].startAnimation(15, 200L, true);
			((LinkedSprite)baseSprite).children[i].startFrame = this.random.nextInt(16);
			((LinkedSprite)baseSprite).children[i].animating = true;
			((LinkedSprite)baseSprite).visited[i] = false;
		}
		
		((LinkedSprite)baseSprite).children[1].setWidth(80.0f);
		((LinkedSprite)baseSprite).children[1].setHeight(80.0f);
		((LinkedSprite)baseSprite).children[3].setWidth(80.0f);
		((LinkedSprite)baseSprite).children[3].setHeight(80.0f);
		
		((LinkedSprite)baseSprite).children[0].spriteX = cx - 190;
		((LinkedSprite)baseSprite).children[0].spriteY = cy - 90;
		((LinkedSprite)baseSprite).children[1].spriteX = cx - 100;
		((LinkedSprite)baseSprite).children[1].spriteY = cy - 40;
		((LinkedSprite)baseSprite).children[2].spriteX = cx;
		((LinkedSprite)baseSprite).children[2].spriteY = cy - 80;
		((LinkedSprite)baseSprite).children[3].spriteX = cx + 100;
		((LinkedSprite)baseSprite).children[3].spriteY = cy - 60;
		
		((LinkedSprite)baseSprite).scaleX = 1.0f; 
		((LinkedSprite)baseSprite).scaleY = 0.0f; 
		((LinkedSprite)baseSprite).angle = 0.0f; 
		((LinkedSprite)baseSprite).layer = 2; 
		((LinkedSprite)baseSprite).dimAlpha = 1.0f; 
		// Registered with addEffect before being added to units, yet it still lands at units index
		// 3, because the first base and its two flags were added already.
		EffectManager.addEffect(baseSprite, true, false, false);
		
		LevelBuilder.units.add(baseSprite);
		
		// Same corner-based tile lookup as for the first base; the result is kept in
		// secondaryTileIndex.
		indexX = (int)x / this.tileWidth;
		indexY = (int)y / this.tileHeight;
		tileIndex = (indexY * LevelBuilder.gridColumns) + indexX;
		tile = (GridState)LevelBuilder.tiles.get(tileIndex);
		this.secondaryTileIndex = tileIndex;
		tile.markComplete();
		tile.dirty = true;
		tile.pending.add(baseSprite);
		tile.pending.add(((LinkedSprite)baseSprite).parent);
		tile.pending.add(((LinkedSprite)baseSprite).next);
		this.game.addSprite(2, baseSprite);
		
		// Flags use buildingItems entry 6 and become units 4 and 5.
		flagInfo = (n)GameTextures.buildingItems.get(6);
		flagWidth = flagInfo.f();
		flagHeight = flagInfo.g();
		flagSpriteWidth = flagWidth + 24;
		flagSpriteHeight = flagHeight + 24;
		flagSprite = new LinkedSprite(flagSpriteWidth, flagSpriteHeight);
		flagSprite.setTexture(flagInfo);
		flagSprite.setPosition(x + 205, y);
		flagSprite.setGridPosition(column, row);
		flagSprite.setIndex(9);
		flagSprite.animating = true;
		LevelBuilder.units.add(flagSprite);
		
		tile.pending.add(flagSprite);
		this.game.addSprite(2, flagSprite);	
		
		flagSwing = new LinkedSprite(flagSpriteWidth, flagSpriteHeight);
		flagSwing.setTexture(flagInfo);
		flagSwing.setPosition(x - 90, y);
		flagSwing.setGridPosition(column, row);
		flagSwing.setIndex(9);
		flagSwing.animating = true;
		LevelBuilder.units.add(flagSwing);
		
		tile.pending.add(flagSwing);
		this.game.addSprite(2, flagSwing);
		
		for (int i = 0; i < 4; ++i)
			this.game.addSprite(6, ((LinkedSprite)baseSprite).children[i]);
		
		// Restores the second base from savedProgressB, using the same bar colors and flame
		// thresholds as the first base.
		if (this.loadingSave) {
			
			LinkedSprite unit = (LinkedSprite)LevelBuilder.units.get(3);
			LevelBuilder.units.get(4);
			LevelBuilder.units.get(5);
			
			unit.duration = this.savedProgressB;

			int progress = unit.duration / 3;
			unit.parent.setProgress(progress);
			
			if (progress < 74) 
				unit.parent.setColor(0.7f, 0.0f, 0.0f, 0.7f);
			else if (progress < 147) 
				unit.parent.setColor(0.7f, 0.7f, 0.0f, 0.7f);

			if (progress <= 44) { 

				unit.visited[3] = true;
				unit.visited[1] = true;
				unit.visited[2] = true;
				unit.visited[0] = true;
			}
			else if (progress <= 88) {
				
				unit.visited[1] = true;
				unit.visited[2] = true;			
				unit.visited[0] = true;
			 }
			else if (progress <= 132) {
				
				unit.visited[2] = true;
				unit.visited[0] = true;
			}
			else if (progress <= 176) {
				
				unit.visited[0] = true;
			}
		}
	}
	
	/**
	 * Creates one building per wave slot, on a tile that is either searched for or read from the
	 * save, and appends it to units from index 6. Kinds 10 to 14 use the shared specialBuilding
	 * texture with fixed sizes. Other kinds use buildingItems entry slot + 2 padded by 54 pixels,
	 * so their texture follows the slot, not the kind. Regular buildings also get two outline
	 * sprites. If no tile qualifies, this slot and all later slots are skipped.
	 */
	private void spawnWaves() {
		
		// Place a building for each wave type on a free tile, or on its saved tile.
		float x = 0f;
		float y = 0f;
		
		for (int i = 0; i < LevelBuilder.waveCount; ++i) {
			
			int texture = LevelBuilder.waveTypes[i];
			n sprite = null;
			boolean special = false;
			int xOffset = 0;
			int yOffset = 0;
			int xIncrement = 0;
			int yIncrement = 0;
			
			// Fixed sizes per special kind: 10, 12 and 14 are 128 by 128, 11 is 148 by 190, and 13
			// is 292 by 128.
			if (texture == 10 || texture == 11 || texture == 12 || texture == 13 || texture == 14) {
			
				if (texture == 10) {
					
					sprite = GameTextures.specialBuilding;
					xIncrement = 128;
					yIncrement = 128;
					special = true;
				}
				else if (texture == 11) {
					
					sprite = GameTextures.specialBuilding;
					xIncrement = 148;
					yIncrement = 190;
					special = true;
				}
				else if (texture == 12) {
					
					sprite = GameTextures.specialBuilding;
					xIncrement = 128;
					yIncrement = 128;
					special = true;
				}
				else if (texture == 13) {
					
					sprite = GameTextures.specialBuilding;
					xIncrement = 292;
					yIncrement = 128;
					special = true;
				} else if (texture == 14) {
					
					sprite = GameTextures.specialBuilding;
					xIncrement = 128;
					yIncrement = 128;
					special = true;
				}
				
				xOffset = xIncrement;
				yOffset = yIncrement;
			}
			else {
				
				// Example: a 200 by 150 texture in slot 1 comes from entry 3 and gives a 254 by
				// 204 building.
				sprite = (n)GameTextures.buildingItems.get(i + 2);
				int textureWidth = sprite.f();
				int textureHeight = sprite.g();
				xIncrement = textureWidth + 54;
				yIncrement = textureHeight + 54;
				xOffset = xIncrement;
				yOffset = yIncrement;
			}
			
			float width = xOffset;
			float height = yOffset;
			GridState tile = null;
			
			if (!this.loadingSave) {
				
				// Look for a free tile far enough from every unit, relaxing the distance step by step.
				boolean placed = false;
				// The search takes the first tile in scan order (rows 0 to gridRows - 2, columns 0
				// to gridColumns - 2) that is not complete and whose Manhattan distance to every
				// unit's grid cell is at least distance. Flags count as units too. When a full
				// scan fails, distance drops by one; at 0 the search gives up with tile null.
				int distance = 7;
				
				while (!placed) {
					
					for (int r = 0; r < LevelBuilder.gridRows - 1; ++r) {
						
						int tileIndex = r * LevelBuilder.gridColumns;
						
						for (int c = 0; c < LevelBuilder.gridColumns - 1; ++c) {
							
							tile = (GridState)LevelBuilder.tiles.get(c + tileIndex);
							
							if (!tile.complete) {
								
								// tile.width is compared with each unit's gridX and tile.height
								// with gridY, so they serve here as the tile's column and row.
								int tileRow = tile.width;
								int tileColumn = tile.height;
								int indexX = 0;
								int indexY = 0;
								int diffX = 0;
								int diffY = 0;
								boolean ok = true;
								
								for (int u = 0; u < LevelBuilder.units.size(); ++u) {
									
									LinkedSprite other = (LinkedSprite)LevelBuilder.units.get(u);
									indexX = other.gridX;
									indexY = other.gridY;
									diffX = indexX - tileRow;
									
									if (diffX < 0)
										diffX = -diffX;
									
									diffY = indexY - tileColumn;
									
									if (diffY < 0)
										diffY = -diffY;
									
									// Example with distance 7: a unit at (1, 2) rejects tile (4,
									// 5), since 3 + 3 = 6. The same tile passes once distance is
									// 6, provided no other unit is closer.
									if ((diffX + diffY) < distance) {
										
										ok = false;
										break;
									}
									
									// A column difference of exactly one rejects the tile at every
									// distance, even when the rows are far apart.
									if (diffX == 1) {
										
										ok = false;
										break;
									}
								}
								
								if (ok)
									placed = true;
								
								if (placed)
									break;
							}
						}
						
						if (placed)
							break;
					}
					
					if (!placed)
						--distance;
					
					// Reaching zero ends the while loop with tile null, which then breaks out of
					// the wave loop below.
					if (distance == 0) {
						
						placed = true;
						tile = null;
					}
				}
			}
			else {
				
				// Saved pairs 2 to 5 belong to wave slots 0 to 3; the tile index is column + row *
				// gridColumns.
				int column = this.savedColumns[i + 2];
				int row = this.savedRows[i + 2];
				int spawnIndex = column + (row * LevelBuilder.gridColumns);
				tile = (GridState)LevelBuilder.tiles.get(spawnIndex);
			}
				
			// Also skips every later slot, so units can end up with fewer than ten entries.
			if (tile == null)
				break;
			
			int column = tile.width;
			int row = tile.height;
			int xOffset2 = this.tileWidth * column;
			int yOffset2 = this.tileHeight * row;
			// Centered in the tile like the bases. Example: a 254-wide building in column 1 sits
			// at x = 400 - 127 + 800 = 1073.
			x = (this.tileWidth / 2.0f) - (width / 2) + xOffset2;
			y = (this.tileHeight / 2.0f) - (height / 2) + yOffset2;
			LinkedSprite unit = new LinkedSprite(xIncrement, yIncrement);
			unit.setTexture(sprite);
			unit.setPosition(x, y);
			unit.setGridPosition(column, row);
			((LinkedSprite)unit).index = texture;
			((LinkedSprite)unit).animating = true;
			// active records whether the tile holds a special building.
			tile.active = special;
			
			// Kind 10 loops 8 frames at 200 ms and kind 12 loops 15 frames at 150 ms; other kinds
			// start no animation here.
			if (texture == 10) 
				unit.startAnimation(8, 200L, true);
			else if (texture == 12)
				unit.startAnimation(15, 150L, true);
			
			// Special buildings go on layer 3 and regular ones on layer 2; the scale and angle
			// values also differ between the two groups before addEffect runs.
			if ((texture == 10 || texture == 11 || texture == 12 || texture == 13 || texture == 14)) {
			
				unit.scaleX = 0.5f;
				unit.scaleY = 0.0f;
				unit.angle = 0.5f; 
				unit.layer = 3;
				unit.dimAlpha = 1.0f;
			}
			else {
				
				unit.scaleX = 0.2f;
				unit.scaleY = 1.0f;
				unit.angle = 0.2f; 
				unit.layer = 2;
				unit.dimAlpha = 1.0f;
			}
			
			EffectManager.addEffect(unit, false, false, false);
			
			// Special buildings size their effect to 372 / EffectManager.zoom on both axes, for
			// example 248 at a zoom of 1.5.
			if (texture == 10 || texture == 11 || texture == 12 || texture == 13 || texture == 14) {
				
				float a = 372.0f / EffectManager.zoom;
				float b = 372.0f / EffectManager.zoom;
				unit.effect.setWidth(a);
				unit.effect.setHeight(b);
			}
			
			LevelBuilder.units.add(unit);
			// markComplete is applied after placement, and the search above only accepts tiles
			// whose complete flag is clear.
			tile.markComplete();
			int tileIndex = column + (row * LevelBuilder.gridColumns);
			
			// Regular buildings get two outline sprites from groundItems entry slot + 9, each
			// padded by 18 pixels.
			if (texture != 10 && texture != 11 && texture != 12 && texture != 13 && texture != 14) {
			
				if (this.generatingNew) {
					
					GridState spawn = (GridState)LevelBuilder.tiles.get(tileIndex);
					int width2 = spawn.width;
					xOffset = this.tileWidth * width2;
					int height2 = spawn.height;
					yOffset = this.tileHeight * height2;
					n outline = (n)GameTextures.groundItems.get(i + 9);
					int textureWidth = outline.f();
					int textureHeight = outline.g();
					xIncrement = textureWidth + 18;
					yIncrement = textureHeight + 18;
				
					// Inside this loop, x holds the vertical coordinate and y the horizontal one,
					// and setPosition receives them swapped back. Both outlines are vertically
					// centered on the tile and horizontally centered 535 and 265 pixels from its
					// left edge, which is 135 pixels either side of the tile center. Example:
					// column 2 puts their centers at 2135 and 1865.
					for (int a = 0; a != 2; ++a) {
					
						x = yOffset + (this.tileHeight / 2);
						
						if (a == 0)
							y = xOffset + 535;
						else
							y = xOffset + 265;
						
						x = x - (yIncrement / 2);
						y = y - (xIncrement / 2);
						StaticSprite effect = new StaticSprite(xIncrement, yIncrement);
						effect.setTexture(outline);
						effect.setPosition(y, x);
						effect.setGridPosition(spawn.width, spawn.height);
						// Each outline is tracked in effects so that release can free it, added to
						// the tile's bufferList and to scene layer 1, and counted in placedCount.
						LevelBuilder.effects.add(effect);
						spawn.bufferList.add(effect);		
						this.game.addSprite(1, effect);
						++this.placedCount;
					}
				}
			}
				
			// The building itself goes to the tile's pending list and to scene layer 2.
			tile.pending.add(unit);
			this.game.addSprite(2, unit);
		}
	}
	
	/**
	 * Scatters ground sprites from groundItems entries 0 to 5 over tiles that are not built, not
	 * complete and not full, putting 8 to 13 sprites on free cells in each quadrant slot it
	 * claims. Sprites go only into the tile's bufferList, not into the scene. The running total
	 * starts at placedCount; the scan returns once the total reaches 1370, and a tile stops midway
	 * at 1400. Returns 0 when there are no ground items.
	 */
	private int spawnSoldiers() {
		
		// Scatter ground sprites over the free slots of open tiles, up to a fixed total.
		if (GameTextures.groundItems.size() == 0)
			return 0;
		
		// Cell index and cell row of each sprite in the current slot; at most 13 entries are used.
		int[] groundIndices;
		int[] cellIndices;
		int placementsWithinTile = 0;
		int tileIndex = 0;
		int placed = this.placedCount;
		
		// tileIndex advances once per column, so it always equals r * gridColumns + c, the
		// row-major layout that generate builds.
		for (int r = 0; r < LevelBuilder.gridRows; ++r) {
			
			for (int c = 0; c < LevelBuilder.gridColumns; ++c) {
				
				// Once the total reaches 1398, remaining tiles get nothing, but tileIndex still
				// advances past them.
				if (placed < 1398) {
					
					groundIndices = new int[64];
					cellIndices = new int[64];
					placementsWithinTile = 0;
					boolean done = false;
					
					// Up to four passes per tile, one per quadrant slot; each pass claims one
					// slot.
					for (int startSlot = 0; startSlot < 4; ++startSlot) {
						
						GridState tile = (GridState)LevelBuilder.tiles.get(tileIndex);
						
						// A tile with all four slots occupied, a complete tile or a built tile
						// gets no ground sprites.
						if (tile.countOccupied() >= 4) {
							
							placementsWithinTile = 0;
							break;
						}
						
						if (tile.complete) {
							
							placementsWithinTile = 0;
							break;
						}
						
						if (tile.built) {
							
							placementsWithinTile = 0;
							break;
						}
						
						// When the start slot is taken, the search walks forward to the next free
						// slot, wrapping from 3 to 0.
						int slot = startSlot;
						
						if (tile.occupied[startSlot]) {
							
							// Take the next free slot, wrapping around.
							slot = startSlot + 1;
							
							if (slot >= 4)
								slot = 0;
							
							while (tile.occupied[slot]) {
								
								++slot;
								
								if (slot == startSlot) {
									
									slot = -1;
									break;
								}
								
								if (slot >= 4)
									slot = 0;
							}
						}
						
						tile.occupied[slot] = true;
						tile.setSize(c, r);
						
						int xOffset = getXOffset(slot);
						int yOffset = getYOffset(slot);
						// nextInt(14) gives 0 to 13 and every value under 8 becomes 8, so 8 comes
						// up with probability 9/14 and each of 9 to 13 with 1/14.
						int widthCount = 14;
						int random2 = this.random.nextInt(widthCount);
						
						if (random2 < 8)
							random2 = 8;
						
						int counter = random2;
						int tileX = c * this.tileWidth;
						int tileY = r * this.tileHeight;
						// Number of cells in this slot; nextInt below needs it to be positive.
						short availableCount = ((CellData)tile.cellList.get(slot)).count;
						int placedCount = 0;
						
						for (int i = 0; i < counter; ++i) {
							
							// Picks a random cell of this slot. If the cell is already flagged,
							// the loop scans forward with wrap-around to the next unflagged one.
							// Flags stay set, so a later pick moves on to another free cell.
							int r2 = this.random.nextInt(availableCount);
							int cellIndex = r2;
							
							if (((CellData)tile.cellList.get(slot)).flags[r2]) {
								
								// Take the next free cell, wrapping around.
								int a = r2 + 1;
								
								if (a >= ((CellData)tile.cellList.get(slot)).count)
									a = 0;
								
								while (true) {
									
									if (!((CellData)tile.cellList.get(slot)).flags[a]) {
										
										cellIndex = a;
										break;
									}
									
									++a;

									if (a == r2) {
										
										cellIndex = -1;
										break;
									}
									
									if (a >= ((CellData)tile.cellList.get(slot)).count)
										a = 0;
								}
							}
							
							((CellData)tile.cellList.get(slot)).flags[cellIndex] = true;
							groundIndices[placedCount] = cellIndex;
							cellIndices[placedCount] = ((CellData)tile.cellList.get(slot)).rowIndex[cellIndex];
							++placedCount;
						}
						
						// Sprites are created by ascending cell row, so bufferList holds them
						// ordered by row, whatever order the cells were picked in.
						for (int rowScan = 0; rowScan < tile.scanRows; ++rowScan) {
							
							for (int k = 0; k < placedCount; ++k) {
								
								if (cellIndices[k] != rowScan)
									continue;
								
								int a = groundIndices[k];
								// nextInt(6) picks one of groundItems entries 0 to 5.
								// outlineVariant is then reused for a percentage roll and later
								// for the tile's x origin.
								int outlineVariant = this.random.nextInt(6);
								n style = (n)GameTextures.groundItems.get(outlineVariant);
								int actorWidth = style.f();
								int actorHeight = style.g();
								int spawnX = actorWidth + 0;
								int spawnY = actorHeight + 0;
								
								// Variant 2 splits sizes into quarters: +1/3, +1/4, -1/4 or
								// unchanged. Other variants use 32 percent +1/3, 32 percent +1/4
								// and 36 percent unchanged. Example: a 60 by 48 texture becomes 80
								// by 64, 75 by 60 or 45 by 36.
								if (this.difficulty == 2) {
									
									outlineVariant = this.random.nextInt(100);
									
									if (outlineVariant < 25) {
										
										spawnX = spawnX + (spawnX / 3);
										spawnY = spawnY + (spawnY / 3);
									}
									else if (outlineVariant < 50) {
										
										spawnX = spawnX + (spawnX / 4);
										spawnY = spawnY + (spawnY / 4);
									}
									else if (outlineVariant < 75) {
										
										spawnX = spawnX - (spawnX / 4);
										spawnY = spawnY - (spawnY / 4);
									}
								}
								else {
									
									outlineVariant = this.random.nextInt(100);
									
									if (outlineVariant < 32) {
										
										spawnX = spawnX + (spawnX / 3);
										spawnY = spawnY + (spawnY / 3);
									}
									else if (outlineVariant < 64) {
										
										spawnX = spawnX + (spawnX / 4);
										spawnY = spawnY + (spawnY / 4);
									}
								}
								
								// The sprite is centered on the cell point: tile origin plus
								// quadrant offset plus the cell's xs and ys, minus half the sprite
								// size.
								outlineVariant = tileX + xOffset;
								int axisX = tileY + yOffset;
								int dx = ((CellData)tile.cellList.get(slot)).xs[a];
								int dy = ((CellData)tile.cellList.get(slot)).ys[a];
								int x = outlineVariant + dx - (spawnX / 2);
								int y = axisX + dy - (spawnY / 2);
								StaticSprite structure = new StaticSprite(spawnX, spawnY);
								structure.setTexture(style);
								structure.setPosition(x, y);
								structure.setGridPosition(c, r);
								tile.bufferList.add(structure);
								++placementsWithinTile;
								
								// Stops this tile once the running total would reach 1400.
								if (placementsWithinTile + placed >= 1400) {
								
									done = true;
									break;
								}
							}
						
							if (done)
								break;
						}
						
						if (done)
							break;
					}
					
					// This tile's placements join the running total before the limit check below.
					placed = placed + placementsWithinTile;
				}
				
				++tileIndex;
				
				// 1370 is the lower of the two limits, so the scan returns as soon as the total
				// reaches it.
				if (placed >= 1370 || placed >= 1400)
					return placed;
			}
		}
		
		return placed;
	}
	
	/**
	 * Adds decor from groundItems entries 6 to 8 to tiles that markBlockedTiles made built, one
	 * sprite per ten cell rows in each unoccupied quadrant slot. Sprites go into the tile's
	 * blockedSprites list. The count is returned, and placement stops at 1000.
	 */
	private int spawnDecor() {
		
		// Add decor sprites to the free slots of built tiles.
		int tileIndex = 0;
		int placementsWithinTile = 0;
		
		for (int r = 0; r < LevelBuilder.gridRows; ++r) {
			
			for (int c = 0; c < LevelBuilder.gridColumns; ++c) {
				
				tileIndex = (LevelBuilder.gridColumns * r) + c;
				GridState tile = (GridState)LevelBuilder.tiles.get(tileIndex);
				int tileX = c * this.tileWidth;
				int tileY = r * this.tileHeight;
				
				if (!tile.built)
					continue;
				
				// Occupied slots and tiles whose slots are all taken are skipped slot by slot.
				for (int i = 0; i < 4; ++i) {
					
					if (tile.countOccupied() >= 4)
						continue;
					
					if (tile.occupied[i])
						continue;
					
					int xOffset = getXOffset(i);
					int yOffset = getYOffset(i);
					
					// Uses rows 5, 15, 25 and so on below tile.rows, each at a random column from
					// 10 to columns - 1. nextInt needs columns greater than 10, otherwise it
					// throws IllegalArgumentException.
					for (int row = 5; row < tile.rows; row += 10) {
						
						int range = tile.columns - 10;
						int value1 = this.random.nextInt(range);
						int column = value1 + 10;
						int value2 = this.random.nextInt(3);
						int variant = value2 + 6;
						n sprite = (n)GameTextures.groundItems.get(variant);
						int spriteWidth = sprite.f();
						int spriteHeight = sprite.g();
						
						// Sizes shrink by 8, 12 or 16 pixels, with chances of 33, 33 and 34
						// percent.
						int random = this.random.nextInt(100);
						int a = random;
						
						if (a < 33) {
							
							spriteWidth = spriteWidth - 8;
							spriteHeight = spriteHeight - 8;
						}
						else if (a < 66) {
						
							spriteWidth = spriteWidth - 12;
							spriteHeight = spriteHeight - 12;
						}
						else {
						
							spriteWidth = spriteWidth - 16;
							spriteHeight = spriteHeight - 16;
						}
						
						// The cell index is row-major within the slot's cell grid: with 40
						// columns, row 15 and column 22 give 622.
						int b = (tile.columns * row) + column;
						int dx = ((CellData)tile.cellList.get(i)).xs[b];
						int dy = ((CellData)tile.cellList.get(i)).ys[b];
						// Centered on the cell point, like the ground sprites.
						int x = tileX + xOffset + dx - (spriteWidth / 2);
						int y = tileY + yOffset + dy - (spriteHeight / 2);
						StaticSprite element = new StaticSprite(spriteWidth, spriteHeight);
						element.setTexture(sprite);
						element.setPosition(x, y);
						element.setGridPosition(c, r);
						tile.blockedSprites.add(element);
						
						++placementsWithinTile;
						
						if (placementsWithinTile >= 1000) 
							return placementsWithinTile;
					}
				}
			}
		}
		
		return placementsWithinTile;
	}
	
	/**
	 * Places coin sprites through placeUnit. When MainActivity.loadSavedGame is set, it reads a
	 * count and then (tile index, x, y) triples from whichever save reader loadState left open; a
	 * read error or bad tile index quietly ends reading and keeps the coins placed so far.
	 * Otherwise each built tile that is not complete gets a coin near its center with a 25 percent
	 * chance.
	 */
	private void placeObstacles() {
		
		// Place coin sprites on tiles, read from the save or chosen at random.
		int tileIndex = 0;
		int offsetX = 0;
		int offsetY = 0;
		GridState tile = null;
		
		if (MainActivity.loadSavedGame) {
			
			// The external-file reader is checked first; loadState sets only one of the two pairs.
			if (LevelBuilder.saveBufferedReader != null) {
				
				try {
					
					// read returns -1 at end of stream, which makes the loop below run zero times.
					LevelBuilder.spawnCount = LevelBuilder.saveBufferedReader.read();
					
					for (int i = 0; i < LevelBuilder.spawnCount; ++i) {
						
						tileIndex= LevelBuilder.saveBufferedReader.read();
						tile = (GridState)LevelBuilder.tiles.get(tileIndex);
						offsetX = LevelBuilder.saveBufferedReader.read();
						offsetY = LevelBuilder.saveBufferedReader.read();
						placeUnit(tile, offsetX, offsetY);
					}
				} 
				catch (Exception e) {
				}
			}
			else if (LevelBuilder.saveStreamReader != null) {
				
				try {
					
					LevelBuilder.spawnCount = LevelBuilder.saveStreamReader.read();
					
					for (int i = 0; i < LevelBuilder.spawnCount; ++i) {
						
						tileIndex = LevelBuilder.saveStreamReader.read();
						tile = (GridState)LevelBuilder.tiles.get(tileIndex);
						offsetX = LevelBuilder.saveStreamReader.read();
						offsetY = LevelBuilder.saveStreamReader.read();
						placeUnit(tile, offsetX, offsetY);
					}
				}
				catch (Exception e) {
				}
			}
		}
		else {
			
			LevelBuilder.spawnCount = 0;
			
			for (int r = 0; r < LevelBuilder.gridRows; ++r) {
				
				for (int c = 0; c < LevelBuilder.gridColumns; ++c) {
					
					tileIndex = (LevelBuilder.gridColumns * r) + c;
					tile = (GridState)LevelBuilder.tiles.get(tileIndex);
					
					offsetX = this.tileWidth * c;
					offsetY = this.tileHeight * r;
					
					// Complete tiles hold bases or wave buildings, and only built tiles can
					// receive a coin.
					if (tile.complete)
						continue;
		
					if (!tile.built)
						continue;

					// Values 0 to 74 skip the tile, so 75 to 99, a 25 percent chance, place a
					// coin.
					int value = this.random.nextInt(100);
					int value2 = value;
					
					if (value2 < 75) 
						continue;
					
					// The coin lands at the tile center plus up to 299 pixels either way
					// horizontally and up to 149 vertically. Example: tile (2, 3) centers at
					// (2000, 1680), so x falls in 1701 to 2299 and y in 1531 to 1829.
					offsetX = offsetX + 400;
					offsetY = offsetY + 240;
					
					int x = this.random.nextInt(300);
					
					if (this.random.nextInt(100) < 50)
						x = -x;
					
					x = offsetX + x;
					int y = this.random.nextInt(150);
					
					if (this.random.nextInt(100) < 50)
						y = -y;
					
					y = offsetY + y;
					
					placeUnit(tile, x, y);
					
					++LevelBuilder.spawnCount;
				}
			}
		}
	}
	
	/**
	 * Marks as built the tiles along grid lines through the two bases, and along lines from each
	 * wave building toward an already built tile. The later steps read built: ground scatter
	 * avoids built tiles, while decor and coins use only built ones. Reads units 0 and 3 as the
	 * bases and 6 onward as wave buildings, so placeStartingUnits and spawnWaves must run first.
	 */
	private static void markBlockedTiles() {
		
		// Mark the tiles linking the two bases and the wave buildings as built.
		LinkedSprite baseA = (LinkedSprite)LevelBuilder.units.get(0);
		int baseAX = baseA.gridX;
		int baseAY = baseA.gridY;
		LinkedSprite baseB = (LinkedSprite)LevelBuilder.units.get(3);
		int displayY = 0;
		int a = 0;
		int i = 0;
		int tileIndex = 0;
		int rowIndex = 0;
		int tileIndex2 = 0;
		int i2 = 0;
		int yMultiple = 0;
		int displayX = 0;
		boolean blocked = false;

		// Row of the first base, from its column to the edge facing the second base.
		if (baseB.gridX > baseAX) {
			
			// Example: first base at (1, 2) and second at (4, 8). This marks row 2 from column 1
			// to 6, column 4 from row 8 up to row 2, row 8 from column 4 down to 0, and column 1
			// from row 2 to row 8.
			displayY = baseAX;
			
			// The 1000 cap is never reached with 7 columns; the edge check ends the walk.
			for (a = 0; a < 1000; ++a) {
				
				tileIndex = (LevelBuilder.gridColumns * baseAY) + displayY;
				GridState t1 = (GridState)LevelBuilder.tiles.get(tileIndex);
				t1.built = true;
				++displayY;
				
				if (displayY >= LevelBuilder.gridColumns)
					break;
			}
		}
		else {
			
			// Equal columns take this branch and mark leftward to column 0.
			displayY = baseAX;
			for (a = 0; a < 1000; ++a) {
				
				tileIndex = (LevelBuilder.gridColumns * baseAY) + displayY;
				GridState t1 = (GridState)LevelBuilder.tiles.get(tileIndex);
				t1.built = true;
				--displayY;
				
				if (displayY < 0)
					break;
			}
		}
		
		// Column of the second base, from its row to the first base's row.
		if (baseB.gridY > baseAY) {
			
			// The count includes both end rows: rows 8 up to 2 give 8 - 2 + 1 = 7 tiles.
			a = baseB.gridY - baseAY + 1;
			displayX = baseB.gridY;
			
			for (i = 0; i < a; ++i) {
				
				tileIndex = baseB.gridX + (displayX * LevelBuilder.gridColumns);
				GridState t1 = (GridState)LevelBuilder.tiles.get(tileIndex);
				t1.built = true;
				--displayX;
			}
		}
		else {
			
			a = baseAY - baseB.gridY + 1;
			displayX = baseB.gridY;
			
			for (i = 0; i < a; ++i) {
				
				tileIndex = baseB.gridX + (displayX * LevelBuilder.gridColumns);
				GridState t1 = (GridState)LevelBuilder.tiles.get(tileIndex);
				t1.built = true;
				++displayX;
			}
		}
		
		// Row of the second base, from its column to the edge facing the first base.
		if (baseAX > baseB.gridX) {
			
			displayX = baseB.gridX;
			
			for (i2 = 0; i2 < 1000; ++i2) {
				
				tileIndex2 = baseB.gridY * LevelBuilder.gridColumns;
				tileIndex2 = tileIndex2 + displayX;
				GridState t1 = (GridState)LevelBuilder.tiles.get(tileIndex2);
				t1.built = true;
				++displayX;
				
				if (displayX >= LevelBuilder.gridColumns)
					break;
			}
		}
		else {
			
			displayX = baseB.gridX;
			for (i2 = 0; i2 < 1000; ++i2) {
				
				tileIndex2 = baseB.gridY * LevelBuilder.gridColumns;
				tileIndex2 = tileIndex2 + displayX;
				GridState t1 = (GridState)LevelBuilder.tiles.get(tileIndex2);
				t1.built = true;
				--displayX;
				
				if (displayX < 0)
					break;
			}
		}
		
		// Column of the first base, from its row to the second base's row.
		if (baseAY > baseB.gridY) {
			
			// Same inclusive count for the first base's column, walking from its row toward the
			// second base's row.
			i2 = baseAY - baseB.gridY + 1;
			displayX = baseAY;
			
			for (a = 0; a < i2; ++a) {
				
				yMultiple  = LevelBuilder.gridColumns * displayX;
				rowIndex = baseAX + yMultiple;
				GridState t1 = (GridState)LevelBuilder.tiles.get(rowIndex);
				t1.built = true;
				--displayX;
			}
		}
		else {
			
			i2 = baseB.gridY - baseAY + 1;
			displayX = baseAY;
			
			for (a = 0; a < i2; ++a) {
				
				yMultiple  = LevelBuilder.gridColumns * displayX;
				rowIndex = baseAX + yMultiple;
				GridState t1  = (GridState)LevelBuilder.tiles.get(rowIndex);
				t1.built = true;
				++displayX;
			}
		}
		
		// Wave buildings are units 6 to 8, plus 9 when a fourth wave exists; units with index 9
		// are skipped.
		int count = 9;
		
		if (LevelBuilder.waveCount > 3)
			count = 10;
		
		// Link each wave building along a line that meets an already built tile.
		for (int unitIndex = 6; unitIndex < count; ++unitIndex) {
			
			LinkedSprite unit = (LinkedSprite)LevelBuilder.units.get(unitIndex);
			
			if (unit.index == 9)
				continue;
			
			blocked = false;
			
			// Two passes per direction. Pass 0 walks away from the building, starting one tile
			// out, and looks for a built tile. Only if it finds one does pass 1 mark that whole
			// walk as built, out to row 1 for the upward walk or to the grid edge for the downward
			// one. Example: a building at (3, 5) with row 2 built in column 3 finds it on the
			// third step, and pass 1 then marks rows 4, 3, 2 and 1.
			for (i2 = 0; i2 < 2; ++i2) {
				
				i = unit.gridY;
				int limit = -(0 - i);
				yMultiple = unit.gridY;
				
				for (a = 0; a < limit; ++a) {
					
					i = LevelBuilder.gridColumns * yMultiple;
					rowIndex = unit.gridX + i;
					GridState t1 = (GridState)LevelBuilder.tiles.get(rowIndex);
					
					if (i2 == 0 && t1.built && a > 0) {
						
						blocked = true;
						break;
					}
					
					if (i2 == 1 && a > 0) {
						
						t1.built = true;
						
						if (a == 0)
							break;
					}
					
					--yMultiple;
				}
				
				if (!blocked)
					break;
			}
			
			// The downward search runs only when the upward one found nothing.
			if (!blocked) {
				
				for (i2 = 0; i2 < 2; ++i2) {
					
					i = unit.gridY;
					// Downward walks cover rows gridY + 1 to gridRows - 1.
					int limit = LevelBuilder.gridRows - i;
					yMultiple = unit.gridY;
					
					for (a = 0; a < limit; ++a) {
							
						i = LevelBuilder.gridColumns * yMultiple;
						rowIndex = unit.gridX + i;
						GridState t1 = (GridState)LevelBuilder.tiles.get(rowIndex);
						
						if (i2 == 0 && t1.built && a > 0) {
							
							blocked = true;
							break;
						}
						
						if (i2 == 1 && a > 0) {
							
							t1.built = true;
							
							if (a == 0)
								break;
						}
						
						++yMultiple;
					}
					
					if (!blocked)
						break;
				}
			}
			
			// blocked carries over from the vertical searches. After a vertical link, the leftward
			// walk out to column 1 is marked in full and the rightward search is skipped;
			// otherwise the leftward search decides as described for the vertical ones.
			for (i2 = 0; i2 < 2; ++i2) {
					
				i = unit.gridX;
				int limit = -(0 - i);
				yMultiple = unit.gridX;
				
				for (a = 0; a < limit; ++a) {
				
					i = LevelBuilder.gridColumns * unit.gridY;
					rowIndex = yMultiple + i;
					GridState t1 = (GridState)LevelBuilder.tiles.get(rowIndex);
					
					if (i2 == 0 && t1.built && a > 0) {
						
						blocked = true;
						break;
					}
					
					if (i2 == 1 && a > 0) {
						
						t1.built = true;
						
						if (a == 0)
							break;
					}
					
					--yMultiple;
				}
				
				if (!blocked)
					break;
			}
			
			if (!blocked) {
				
				for (i2 = 0; i2 < 2; ++i2) {
					
					i = unit.gridX;
					// Rightward walks cover columns gridX + 1 to gridColumns - 1.
					int limit = LevelBuilder.gridColumns - i;
					yMultiple = unit.gridX;
					
					for (a = 0; a < limit; ++a) {
						
						i = LevelBuilder.gridColumns * unit.gridY;
						rowIndex = yMultiple + i;
						GridState t1  = (GridState)LevelBuilder.tiles.get(rowIndex);
						
						if (i2 == 0 && t1.built && a > 0) {
							
							blocked = true;
							break;
						}
						
						if (i2 == 1 && a > 0) {
							
							t1.built = true;
							
							if (a == 0)
								break;
						}
						
						++yMultiple;
					}
					
					if (!blocked)
						break;
				}
			}
		}
	}

	/**
	 * Creates one GridState per tile in row-major order with 400 by 240 cell steps, then runs the
	 * placement steps in a fixed order, because each step reads flags the earlier ones set, such
	 * as complete and built. spawnWaves reads waveTypes and waveCount, which chooseWaves sets.
	 * Afterward, every tile's cell arrays, occupied slots and cellList are set to null, so the
	 * scatter steps cannot run again on these tiles.
	 */
	public final void generate() {
		
		// Build the grid tiles, then spawn structures, buildings, and obstacles.
		LevelBuilder.tiles = new ArrayList(); 
		int stepWidth = this.tileWidth / 2;
		int stepHeight = this.tileHeight / 2;
		int i = 0;
		int a = 0;
		
		// Every difficulty uses half the tile size, 400 by 240, the same as the defaults above.
		if (this.difficulty == 0) {
			
			stepWidth = this.tileWidth / 2;
			stepHeight = this.tileHeight / 2;
		}
		else if (difficulty == 1) {
			
			stepWidth = this.tileWidth / 2;
			stepHeight = this.tileHeight / 2;
		}
		else if (difficulty == 2) {
			
			stepWidth = this.tileWidth / 2;
			stepHeight = this.tileHeight / 2;					
		}
		else if (difficulty == 3) {
			
			stepWidth = this.tileWidth / 2;
			stepHeight = this.tileHeight / 2;
		}

		for (a = 0; a < LevelBuilder.gridRows; ++a) {
			
			for (i = 0; i < LevelBuilder.gridColumns; ++i) {
				
				GridState tile = new GridState();
				// setSize gets column i, then row a, the same order spawnSoldiers uses.
				tile.setSize(i, a);
				tile.buildCells(stepWidth, stepHeight);
				LevelBuilder.tiles.add(tile);
			}
		}
		
		placeStartingUnits();
		spawnWaves();				
		markBlockedTiles();
		spawnSoldiers();
		spawnDecor();
		placeObstacles();
		
		// Frees the per-cell data once placement is done; release checks cellList for null because
		// of this.
		for (i = 0; i < LevelBuilder.tiles.size(); ++i) {
			
			GridState tile = (GridState)LevelBuilder.tiles.get(i);
			
			// The loop assumes four CellData entries per tile, one per quadrant slot.
			for (a = 0; a < 4; ++a) {
				
				((CellData)tile.cellList.get(a)).flags = null;
				((CellData)tile.cellList.get(a)).xs = null;
				((CellData)tile.cellList.get(a)).ys = null;
				((CellData)tile.cellList.get(a)).rowIndex = null;
			}
			
			tile.occupied = null;
			tile.cellList.clear();
			tile.cellList = null;
		}
		
		System.gc();
	}

	/**
	 * Chooses four wave kinds. When resuming, it copies savedWaves. Otherwise the fourth slot gets
	 * a special kind from 10 to 13 from one roll of nextInt(4), and the first three slots get
	 * distinct kinds from 2 to 8, where 6 and 8 never appear together.
	 */
	public final void chooseWaves() {
		
		// Pick the wave types at random, or take them from the save.
		boolean arbitrary = false;
		boolean artillery = false;
		boolean mainly = false;
		boolean badly = false;
		boolean dangerous = false;
		boolean solrirel = false;
		int dice = 0;
		int i = 0;
		int kind = 0;
		boolean used = false;
		boolean grenadiers = false;
		
		// Set to 3 and pre-incremented below, so waveCount becomes 4 at the moment the array is
		// sized, and the count and array length agree.
		LevelBuilder.waveCount = 3;
		
		if (this.loadingSave) {
			
			LevelBuilder.waveTypes = new int[++LevelBuilder.waveCount];
			
			for (i = 0; i < LevelBuilder.waveCount; ++i)
				LevelBuilder.waveTypes[i] = this.savedWaves[i];
			
			return;
		}
		
		// nextInt(4) returns 0 to 3, selecting kind 10, 11, 12 or 13 for slot 3.
		dice = this.random.nextInt(4);
		
		if (dice == 0)
			arbitrary = true;
		else if (dice == 1)
			solrirel = true;
		else if (dice == 2)
			mainly = true;
		else if (dice == 3)
			dangerous = true;
		else if (dice == 4)
			badly = true;
		
		LevelBuilder.waveTypes = new int[++LevelBuilder.waveCount];
		
		for (i = 0; i < LevelBuilder.waveCount; ++i)
			LevelBuilder.waveTypes[i] = -1;
		
		// The start kind is 2 to 6: draws 0, 1 and 2 all become 2, so 2 is three times as likely
		// as each of 3 to 6.
		dice = this.random.nextInt(7);
		
		if (dice < 2)
			dice = 2;
		
		kind = dice;
		i = 0;
		
		// Fill the first three slots with distinct kinds; kinds 6 and 8 exclude each other.
		while (i < 3) {
			
			// Each round tests the current kind. A used or excluded kind advances without a roll;
			// otherwise a roll above 49 takes it for the next slot, and the kind advances either
			// way, cycling from 8 back to 2. Taking 6 excludes 8, and taking 8 excludes 6. Example
			// from kind 4: a roll of 30 skips 4, 70 puts 5 in slot 0, 80 puts 6 in slot 1, 10
			// skips 7, then 8 is excluded and the cycle continues at 2.
			used = false;
			
			for (int k = 0; k < 3; ++k) {
				
				if (LevelBuilder.waveTypes[k] == -1)
					continue;
				
				if (LevelBuilder.waveTypes[k] == kind) {
					
					used = true;
					break;
				}
			}
			
			if (kind == 6 && artillery)
				used = true;
			else if (kind == 8 && grenadiers)
				used = true;
			
			if (used) {
				
				if (kind + 1 < 9)
					++kind;
				else
					kind = 2;
				
				continue;
			}
			
			dice = this.random.nextInt(100);
			
			// i always points at the next empty slot, so the -1 check holds whenever it is
			// reached.
			if (dice > 49 && LevelBuilder.waveTypes[i] == -1) {
			
				if (kind == 6)
					grenadiers = true;
				else if (kind == 8)
					artillery = true;
				
				LevelBuilder.waveTypes[i] = kind;
				++i;
				
				if (i >= 3)
					break;
			}
			
			if (kind + 1 < 9)
				++kind;
			else
				kind = 2;
		}
			
		// Writes the special kind chosen earlier into the fourth slot.
		if (arbitrary)
			LevelBuilder.waveTypes[3] = 10;
		else if (solrirel)
			LevelBuilder.waveTypes[3] = 11;
		else if (mainly)
			LevelBuilder.waveTypes[3] = 12;
		else if (dangerous)
			LevelBuilder.waveTypes[3] = 13;
		else if (badly)
			LevelBuilder.waveTypes[3] = 14;
	}
	
	/**
	 * Writes the game state as a sequence of single characters. Writer.write(int) keeps only the
	 * low 16 bits, so every value must lie in 0 to 65535; -1 markers are replaced by 128, 64 or
	 * 32. It first writes to a folder on external storage and, if anything throws, repeats the
	 * whole sequence into a private internal file. The first part matches what loadState reads;
	 * any reader has to mirror every later block field by field, because record lengths vary.
	 */
	public final void saveState() {
		
		FileOutputStream stream;
		OutputStreamWriter file;
		File sdCard;
		FileWriter fileTwo;
		BufferedWriter fileThree;
		String path;
		String dir;
		File folder;
		Context activity = GameScene.activity.getBaseContext();
		
		int i = 0;
		
		try {
			
			sdCard = Environment.getExternalStorageDirectory();  
			path = sdCard.getAbsolutePath();
			dir = path + "/solrirel/";  
			folder = new File(dir);
			
			if (!folder.exists()) {
				
				folder.mkdirs();
				folder.createNewFile();
			}
			
			// FileWriter without append replaces any earlier file at this path.
			fileTwo = new FileWriter(dir + "solrirel.dat");
			fileThree = new BufferedWriter(fileTwo);
			// Header of six values; the last two are the scroll position cast to int, which must
			// not be negative to read back unchanged after the 16-bit write.
			fileThree.write(MainActivity.difficultyLevel);
			fileThree.write(MainActivity.difficulty);
			fileThree.write(this.difficulty);
			fileThree.write(MainActivity.variantB);
			
			int scrollX = (int)GameScene.scrollX;
			int scrollY = (int)GameScene.scrollY;
			fileThree.write(scrollX);
			fileThree.write(scrollY);
			
			i = 0;
			// Wave buildings start at units index 6, so k tracks the building for wave slot i.
			int k = 6;
			while (i < LevelBuilder.waveCount) {
				
				int waveType = LevelBuilder.waveTypes[i];
				int count = ((LinkedSprite)LevelBuilder.units.get(k)).count;
				fileThree.write(waveType);
				fileThree.write(count);
				++i;
				++k;
			}
		
			for (i = 0; i < 3; ++i) {
				
				// Writes 1 for a territory whose alertState is 0; loadState turns a 1 into both
				// announced flags.
				if (TerritoryState.alertState[i] == 0) 
					fileThree.write(1);
				else 
					fileThree.write(0);
			}

			if (TerritoryState.artifactFound) 
				fileThree.write(1);
			else 
				fileThree.write(0);
			
			// Units 0 to 9 minus the four flags with index 9 leave six pairs, the two bases and
			// four wave buildings, which is what loadState expects. This requires all ten units to
			// exist.
			for (i = 0; i < 10; ++i) {
				
				LinkedSprite unit = (LinkedSprite)LevelBuilder.units.get(i);
				
				if (unit.index == 9) 
					continue;

				fileThree.write(unit.gridX);
				fileThree.write(unit.gridY);
			}
			
			// Base durations are written in the order loadState reads them into savedProgressA and
			// savedProgressB.
			fileThree.write(((LinkedSprite)LevelBuilder.units.get(0)).duration);
			fileThree.write(((LinkedSprite)LevelBuilder.units.get(3)).duration);
			fileThree.write(Difficulty.maxWidth);
			fileThree.write(Difficulty.maxHeight);
			fileThree.write(Spawner.primaryKind);
			fileThree.write(Spawner.secondaryKind);
			// The count comes first, then six values per spawned entry; the visibility value is 1
			// only for a visible entry whose kind is not 3.
			fileThree.write(Spawner.spawnCount);
			
			for (i = 0; i < Spawner.spawnCount; ++i) {
				
				fileThree.write(Spawner.kinds[i]);
				fileThree.write((int)Spawner.spawned[i].spriteX);
				fileThree.write((int)Spawner.spawned[i].spriteY);
				fileThree.write(Spawner.spawned[i].gridX);
				fileThree.write(Spawner.spawned[i].gridY);
				fileThree.write(Spawner.spawned[i].direction);
				
				if (Spawner.spawned[i].visible && Spawner.spawned[i].unitInfo.kind != 3) 
					fileThree.write(1);
				else 
					fileThree.write(0);
			}
			
			// The hero count comes first, then five values per hero.
			fileThree.write(HeroRecruit.heroCount);
			
			for (i = 0; i < HeroRecruit.heroCount; ++i) {
				
				fileThree.write(HeroRecruit.heroTypes[i]);
				fileThree.write((int)HeroRecruit.heroSprites[i].spriteX);
				fileThree.write((int)HeroRecruit.heroSprites[i].spriteY);
				fileThree.write(HeroRecruit.heroSprites[i].gridX);
				fileThree.write(HeroRecruit.heroSprites[i].gridY);
			}
			
			// Coin records: for each tile with a selection sprite and paused clear, its index and
			// the sprite's integer position, with the count written first. This is the
			// count-then-triples layout placeObstacles reads. The buffers hold 128 entries, more
			// than the 77 tiles.
			int[] indexes = new int[128];
			int[] positionsX = new int[128];
			int[] positionsY = new int[128];
			int total = 0;
			
			for (i = 0; i < LevelBuilder.tiles.size(); ++i) {
				
				GridState tile = (GridState)LevelBuilder.tiles.get(i);
				
				if (tile.paused || tile.selection == null)
					continue;

				indexes[total] = i;
				positionsX[total] = (int)tile.selection.spriteX;
				positionsY[total] = (int)tile.selection.spriteY;
				++total;
			}
			
			fileThree.write(total);
			
			for (i = 0; i < total; ++i) {
				
				fileThree.write(indexes[i]);
				fileThree.write(positionsX[i]);
				fileThree.write(positionsY[i]);
			}
			
			// Army header, then one record per index below unitCount: selection as 1 for primary,
			// 2 for secondary or 0; formation; two targets; position; grid cell; three directions;
			// kind; and visibility. Kind 1 adds a bonus flag plus bonusA and bonusB, so record
			// length depends on kind.
			fileThree.write(ArmyManager.unitCount);
			fileThree.write(SpritePool.gridOffset);
			fileThree.write(SpritePool.gridStep);
			fileThree.write(ArmyManager.soldierCount);
			
			for (i = 0; i < ArmyManager.unitCount; ++i) {
				
				if (ArmyManager.soldierUnits[i].selectedPrimary) 
					fileThree.write(1);
				else  {
					
					if (ArmyManager.soldierUnits[i].selectedSecondary)
						fileThree.write(2);
					else
						fileThree.write(0);
				}
				
				fileThree.write(ArmyManager.soldierUnits[i].formation);
				
				// 128 marks an unset target, since -1 cannot survive the 16-bit write.
				if (ArmyManager.soldierUnits[i].targetA == -1)
					fileThree.write(128);
				else
					fileThree.write(ArmyManager.soldierUnits[i].targetA);
				
				if (ArmyManager.soldierUnits[i].targetB == -1)
					fileThree.write(128);
				else
					fileThree.write(ArmyManager.soldierUnits[i].targetB);
				
				fileThree.write((int)ArmyManager.soldierUnits[i].spriteX);
				fileThree.write((int)ArmyManager.soldierUnits[i].spriteY);
				fileThree.write(ArmyManager.soldierUnits[i].gridX);
				fileThree.write(ArmyManager.soldierUnits[i].gridY);
				fileThree.write(ArmyManager.soldierUnits[i].direction);
				fileThree.write(ArmyManager.soldierUnits[i].moveDirection);
				fileThree.write(ArmyManager.soldierUnits[i].attackDirection);
				fileThree.write(ArmyManager.soldierUnits[i].unitInfo.kind);
				
				if (ArmyManager.soldierUnits[i].visible && ArmyManager.soldierUnits[i].unitInfo.kind != 3) 
					fileThree.write(1);
				else 
					fileThree.write(0);
				
				if (ArmyManager.soldierUnits[i].unitInfo.kind == 1) {
					
					if (ArmyManager.soldierUnits[i].hasBonus)
						fileThree.write(1);
					else
						fileThree.write(0);
					
					int bonusa = ArmyManager.soldierUnits[i].unitInfo.bonusA;
					int bonusb = ArmyManager.soldierUnits[i].unitInfo.bonusB;
					fileThree.write(bonusa);
					fileThree.write(bonusb);
				}
			}
			
			// Cleric records follow the soldier layout, with kind 1 adding a second bonus flag.
			fileThree.write(ArmyManager.clericCount);
			
			for (i = 0; i < ArmyManager.unitCount; ++i) {
				
				if (ArmyManager.clericUnits[i].selectedPrimary)
					fileThree.write(1);
				else {
				
					if (ArmyManager.clericUnits[i].selectedSecondary)
						fileThree.write(2);
					else
						fileThree.write(0);
				}
				
				fileThree.write(ArmyManager.clericUnits[i].formation);
				
				if (ArmyManager.clericUnits[i].targetA == -1)
					fileThree.write(128);
				else
					fileThree.write(ArmyManager.clericUnits[i].targetA);
				
				if (ArmyManager.clericUnits[i].targetB == -1)
					fileThree.write(128);
				else
					fileThree.write(ArmyManager.clericUnits[i].targetB);
				
				fileThree.write((int)ArmyManager.clericUnits[i].spriteX);
				fileThree.write((int)ArmyManager.clericUnits[i].spriteY);
				fileThree.write(ArmyManager.clericUnits[i].gridX);
				fileThree.write(ArmyManager.clericUnits[i].gridY);
				fileThree.write(ArmyManager.clericUnits[i].direction);
				fileThree.write(ArmyManager.clericUnits[i].moveDirection);
				fileThree.write(ArmyManager.clericUnits[i].attackDirection);
				fileThree.write(ArmyManager.clericUnits[i].unitInfo.kind);
				
				if (ArmyManager.clericUnits[i].visible && ArmyManager.clericUnits[i].unitInfo.kind != 3) 
					fileThree.write(1);
				else
					fileThree.write(0);
				
				if (ArmyManager.clericUnits[i].unitInfo.kind == 1) {
				
					if (ArmyManager.clericUnits[i].hasBonus)
						fileThree.write(1);
					else
						fileThree.write(0);
					
					int bonusa = ArmyManager.clericUnits[i].unitInfo.bonusA;
					int bonusb = ArmyManager.clericUnits[i].unitInfo.bonusB;
					fileThree.write(bonusa);
					fileThree.write(bonusb);
					
					if (ArmyManager.clericUnits[i].hasSecondBonus)
						fileThree.write(1);
					else
						fileThree.write(0);
				}
				
				// Heal targets end each cleric record: 32 marks an unset target, and healTargetC
				// is written only when healTargetB is set, so a reader must read C only after a B
				// other than 32.
				if (ArmyManager.clericUnits[i].healTargetA == -1)
					fileThree.write(32);
				else
					fileThree.write(ArmyManager.clericUnits[i].healTargetA);
				
				if (ArmyManager.clericUnits[i].healTargetB == -1)
					fileThree.write(32);
				else {
				
					fileThree.write(ArmyManager.clericUnits[i].healTargetB);
					fileThree.write(ArmyManager.clericUnits[i].healTargetC);
				}
			}
			
			// HUD values, with its two flags stored as 1 or 0.
			fileThree.write(MainActivity.hudManager.gold);
			fileThree.write(MainActivity.hudManager.food);
			fileThree.write(MainActivity.hudManager.wood);
			
			if (MainActivity.hudManager.hudVisible) fileThree.write(1);
			else fileThree.write(0);
			fileThree.write(MainActivity.hudManager.population);
			fileThree.write(MainActivity.hudManager.morale);
			fileThree.write(MainActivity.hudManager.stone);
			if (MainActivity.hudManager.hudLocked) fileThree.write(1);
			else fileThree.write(0);
			
			// Battle AI counters, with an unset lane index of -1 stored as 64.
			fileThree.write(BattleAi.extraSpawned);
			fileThree.write(BattleAi.slotCountA);
			fileThree.write(BattleAi.slotCountB);
			
			if (BattleAi.laneIndexA == -1) fileThree.write(64);
			else fileThree.write(BattleAi.laneIndexA);
			if (BattleAi.laneIndexB == -1) fileThree.write(64);
			else fileThree.write(BattleAi.laneIndexB);
			
			// Sixteen upgrade values in this fixed order.
			fileThree.write(UpgradeManager.tierOneCount);
			fileThree.write(UpgradeManager.tierTwoCount);
			fileThree.write(UpgradeManager.tierOneDiscount);
			fileThree.write(UpgradeManager.tierTwoDiscount);
			fileThree.write(UpgradeManager.tierThreeCount);
			fileThree.write(UpgradeManager.tierFourCount);
			fileThree.write(UpgradeManager.tierThreeDiscount);
			fileThree.write(UpgradeManager.tierFourDiscount);
			fileThree.write(UpgradeManager.tierFiveCount);
			fileThree.write(UpgradeManager.tierSixCount);
			fileThree.write(UpgradeManager.tierSevenCount);
			fileThree.write(UpgradeManager.tierEightCount);
			fileThree.write(UpgradeManager.tierNineCount);
			fileThree.write(UpgradeManager.tierTenCount);
			fileThree.write(UpgradeManager.tierElevenCount);
			fileThree.write(UpgradeManager.tierTwelveCount);
			
			// Whole minutes between startTime and previousTime: 754000 ms gives 12. The value is
			// also stored back into UpgradeManager.
			UpgradeManager.penaltyUnits = (int)((GameScene.previousTime - GameScene.startTime) / 60000L);
			fileThree.write(UpgradeManager.penaltyUnits);
			
			// The tower count is followed by four values for each active slot, so a reader relies
			// on towerCount equaling the number of active slots.
			fileThree.write(ArcherTowerManager.towerCount);
			
			// Walks all maxTowers slots and writes only the active ones.
			for (i = 0; i < ArcherTowerManager.maxTowers; ++i) {
				
				if (ArcherTowerManager.towerActive[i]) {
					
					fileThree.write(ArcherTowerManager.towers[i].gridX);
					fileThree.write(ArcherTowerManager.towers[i].gridY);
					fileThree.write(ArcherTowerManager.towers[i].duration);
					fileThree.write(ArcherTowerManager.towerLevels[i]);
				}
			}
			
			// Same layout for the second tower group, with its own count and active flags.
			fileThree.write(ArcherTowerManager.altTowerCount);
			
			for (i = 0; i < ArcherTowerManager.maxTowers; ++i) {
				
				if (ArcherTowerManager.altTowerActive[i]) {
					
					fileThree.write(ArcherTowerManager.altTowers[i].gridX);
					fileThree.write(ArcherTowerManager.altTowers[i].gridY);
					fileThree.write(ArcherTowerManager.altTowers[i].duration);
					fileThree.write(ArcherTowerManager.altTowerLevels[i]);
				}
			}
			
			fileThree.write(MainActivity.hudManager.extraCount);
			fileThree.flush();
			// Closing the BufferedWriter also closes the FileWriter it wraps, so the second close
			// has no further effect.
			fileThree.close();
			fileTwo.close();
		} 
		catch (Exception e) {
			
			// Internal fallback: MODE_PRIVATE replaces any earlier internal save, and the written
			// sequence is the same as the external one.
			try {
				
				stream = activity.openFileOutput("solrirel.dat", Context.MODE_PRIVATE);
				file = new OutputStreamWriter(stream);
				file.write(MainActivity.difficultyLevel);
				file.write(MainActivity.difficulty);
				file.write(this.difficulty);
				file.write(MainActivity.variantB);
				
				int scrollX = (int)GameScene.scrollX;
				int scrollY = (int)GameScene.scrollY;
				file.write(scrollX);
				file.write(scrollY);
				
				int k = 6;
				for (i = 0; i < LevelBuilder.waveCount; ++i) {
					
					int waveType = LevelBuilder.waveTypes[i];
					int count = ((LinkedSprite)LevelBuilder.units.get(k)).count;
					file.write(waveType);
					file.write(count);
					++k;
				}
				
				for (i = 0; i < 3; ++i) {
					
					if (TerritoryState.alertState[i] == 0) 
						file.write(1);
					else 
						file.write(0);
				}

				if (TerritoryState.artifactFound) 
					file.write(1);
				else 
					file.write(0);
				
				for (i = 0; i < 10; ++i) {
					
					LinkedSprite unit = (LinkedSprite)LevelBuilder.units.get(i);
					
					if (unit.index == 9) 
						continue;

					file.write(unit.gridX);
					file.write(unit.gridY);
				}
				
				file.write(((LinkedSprite)LevelBuilder.units.get(0)).duration);
				file.write(((LinkedSprite)LevelBuilder.units.get(3)).duration);
				file.write(Difficulty.maxWidth);
				file.write(Difficulty.maxHeight);
				file.write(Spawner.primaryKind);
				file.write(Spawner.secondaryKind);
				file.write(Spawner.spawnCount);
				
				for (i = 0; i < Spawner.spawnCount; ++i) {
					
					file.write(Spawner.kinds[i]);
					file.write((int)Spawner.spawned[i].spriteX);
					file.write((int)Spawner.spawned[i].spriteY);
					file.write(Spawner.spawned[i].gridX);
					file.write(Spawner.spawned[i].gridY);
					file.write(Spawner.spawned[i].direction);
					
					if (Spawner.spawned[i].visible && Spawner.spawned[i].unitInfo.kind != 3) 
						file.write(1);
					else 
						file.write(0);
				}
				
				file.write(HeroRecruit.heroCount);
				
				for (i = 0; i < HeroRecruit.heroCount; ++i) {
					
					file.write(HeroRecruit.heroTypes[i]);
					file.write((int)HeroRecruit.heroSprites[i].spriteX);
					file.write((int)HeroRecruit.heroSprites[i].spriteY);
					file.write(HeroRecruit.heroSprites[i].gridX);
					file.write(HeroRecruit.heroSprites[i].gridY);
				}
				
				int[] indexes = new int[128];
				int[] positionsX = new int[128];
				int[] positionsY = new int[128];
				int total = 0;
				
				for (i = 0; i < LevelBuilder.tiles.size(); ++i) {
					
					GridState tile = (GridState)LevelBuilder.tiles.get(i);
					
					if (tile.paused || tile.selection == null)
						continue;

					indexes[total] = i;
					positionsX[total] = (int)tile.selection.spriteX;
					positionsY[total] = (int)tile.selection.spriteY;
					++total;
				}
				
				file.write(total);
				
				for (i = 0; i < total; ++i) {
					
					file.write(indexes[i]);
					file.write(positionsX[i]);
					file.write(positionsY[i]);
				}
				
				file.write(ArmyManager.unitCount);
				file.write(SpritePool.gridOffset);
				file.write(SpritePool.gridStep);
				file.write(ArmyManager.soldierCount);
				
				for (i = 0; i < ArmyManager.unitCount; ++i) {
					
					if (ArmyManager.soldierUnits[i].selectedPrimary) 
						file.write(1);
					else  {
						
						if (ArmyManager.soldierUnits[i].selectedSecondary)
							file.write(2);
						else
							file.write(0);
					}
					
					file.write(ArmyManager.soldierUnits[i].formation);
					
					if (ArmyManager.soldierUnits[i].targetA == -1)
						file.write(128);
					else
						file.write(ArmyManager.soldierUnits[i].targetA);
					
					if (ArmyManager.soldierUnits[i].targetB == -1)
						file.write(128);
					else
						file.write(ArmyManager.soldierUnits[i].targetB);
					
					file.write((int)ArmyManager.soldierUnits[i].spriteX);
					file.write((int)ArmyManager.soldierUnits[i].spriteY);
					file.write(ArmyManager.soldierUnits[i].gridX);
					file.write(ArmyManager.soldierUnits[i].gridY);
					file.write(ArmyManager.soldierUnits[i].direction);
					file.write(ArmyManager.soldierUnits[i].moveDirection);
					file.write(ArmyManager.soldierUnits[i].attackDirection);
					file.write(ArmyManager.soldierUnits[i].unitInfo.kind);
					
					if (ArmyManager.soldierUnits[i].visible && ArmyManager.soldierUnits[i].unitInfo.kind != 3) 
						file.write(1);
					else 
						file.write(0);
					
					if (ArmyManager.soldierUnits[i].unitInfo.kind == 1) {
						
						if (ArmyManager.soldierUnits[i].hasBonus)
							file.write(1);
						else
							file.write(0);
						
						int bonusa = ArmyManager.soldierUnits[i].unitInfo.bonusA;
						int bonusb = ArmyManager.soldierUnits[i].unitInfo.bonusB;
						file.write(bonusa);
						file.write(bonusb);
					}
				}
				
				file.write(ArmyManager.clericCount);
				
				for (i = 0; i < ArmyManager.unitCount; ++i) {
					
					if (ArmyManager.clericUnits[i].selectedPrimary)
						file.write(1);
					else {
					
						if (ArmyManager.clericUnits[i].selectedSecondary)
							file.write(2);
						else
							file.write(0);
					}
					
					file.write(ArmyManager.clericUnits[i].formation);
					
					if (ArmyManager.clericUnits[i].targetA == -1)
						file.write(128);
					else
						file.write(ArmyManager.clericUnits[i].targetA);
					
					if (ArmyManager.clericUnits[i].targetB == -1)
						file.write(128);
					else
						file.write(ArmyManager.clericUnits[i].targetB);
					
					file.write((int)ArmyManager.clericUnits[i].spriteX);
					file.write((int)ArmyManager.clericUnits[i].spriteY);
					file.write(ArmyManager.clericUnits[i].gridX);
					file.write(ArmyManager.clericUnits[i].gridY);
					file.write(ArmyManager.clericUnits[i].direction);
					file.write(ArmyManager.clericUnits[i].moveDirection);
					file.write(ArmyManager.clericUnits[i].attackDirection);
					file.write(ArmyManager.clericUnits[i].unitInfo.kind);
					
					if (ArmyManager.clericUnits[i].visible && ArmyManager.clericUnits[i].unitInfo.kind != 3) 
						file.write(1);
					else
						file.write(0);
					
					if (ArmyManager.clericUnits[i].unitInfo.kind == 1) {
					
						if (ArmyManager.clericUnits[i].hasBonus)
							file.write(1);
						else
							file.write(0);
						
						int bonusa = ArmyManager.clericUnits[i].unitInfo.bonusA;
						int bonusb = ArmyManager.clericUnits[i].unitInfo.bonusB;
						file.write(bonusa);
						file.write(bonusb);
						
						if (ArmyManager.clericUnits[i].hasSecondBonus)
							file.write(1);
						else
							file.write(0);
					}
					
					if (ArmyManager.clericUnits[i].healTargetA == -1)
						file.write(32);
					else
						file.write(ArmyManager.clericUnits[i].healTargetA);
					
					if (ArmyManager.clericUnits[i].healTargetB == -1)
						file.write(32);
					else {
					
						file.write(ArmyManager.clericUnits[i].healTargetB);
						file.write(ArmyManager.clericUnits[i].healTargetC);
					}
				}
				
				file.write(MainActivity.hudManager.gold);
				file.write(MainActivity.hudManager.food);
				file.write(MainActivity.hudManager.wood);
				
				if (MainActivity.hudManager.hudVisible) file.write(1);
				else file.write(0);
				file.write(MainActivity.hudManager.population);
				file.write(MainActivity.hudManager.morale);
				file.write(MainActivity.hudManager.stone);
				if (MainActivity.hudManager.hudLocked) file.write(1);
				else file.write(0);
				
				file.write(BattleAi.extraSpawned);
				file.write(BattleAi.slotCountA);
				file.write(BattleAi.slotCountB);
				
				if (BattleAi.laneIndexA == -1) file.write(64);
				else file.write(BattleAi.laneIndexA);
				if (BattleAi.laneIndexB == -1) file.write(64);
				else file.write(BattleAi.laneIndexB);
				
				file.write(UpgradeManager.tierOneCount);
				file.write(UpgradeManager.tierTwoCount);
				file.write(UpgradeManager.tierOneDiscount);
				file.write(UpgradeManager.tierTwoDiscount);
				file.write(UpgradeManager.tierThreeCount);
				file.write(UpgradeManager.tierFourCount);
				file.write(UpgradeManager.tierThreeDiscount);
				file.write(UpgradeManager.tierFourDiscount);
				file.write(UpgradeManager.tierFiveCount);
				file.write(UpgradeManager.tierSixCount);
				file.write(UpgradeManager.tierSevenCount);
				file.write(UpgradeManager.tierEightCount);
				file.write(UpgradeManager.tierNineCount);
				file.write(UpgradeManager.tierTenCount);
				file.write(UpgradeManager.tierElevenCount);
				file.write(UpgradeManager.tierTwelveCount);
				
				UpgradeManager.penaltyUnits = (int)((GameScene.previousTime - GameScene.startTime) / 60000L);
				file.write(UpgradeManager.penaltyUnits);
				
				file.write(ArcherTowerManager.towerCount);
				
				for (i = 0; i < ArcherTowerManager.maxTowers; ++i) {
					
					if (ArcherTowerManager.towerActive[i]) {
						
						file.write(ArcherTowerManager.towers[i].gridX);
						file.write(ArcherTowerManager.towers[i].gridY);
						file.write(ArcherTowerManager.towers[i].duration);
						file.write(ArcherTowerManager.towerLevels[i]);
					}
				}
				
				file.write(ArcherTowerManager.altTowerCount);
				
				for (i = 0; i < ArcherTowerManager.maxTowers; ++i) {
					
					if (ArcherTowerManager.altTowerActive[i]) {
						
						file.write(ArcherTowerManager.altTowers[i].gridX);
						file.write(ArcherTowerManager.altTowers[i].gridY);
						file.write(ArcherTowerManager.altTowers[i].duration);
						file.write(ArcherTowerManager.altTowerLevels[i]);
					}
				}
				
				file.write(MainActivity.hudManager.extraCount);

				// The writer is flushed so that all characters reach the stream; sync then waits
				// for the file descriptor's data to reach the device before closing.
				file.flush();
				stream.getFD().sync();
				stream.close();
			}
			catch (Exception ex) {
			}
		 }
		
		// Reached whether or not either write succeeded, because exceptions from the fallback are
		// dropped.
		System.gc();
	}
	
	/**
	 * Frees what the builder created: effect outlines; every unit with its flames, arrays and fill
	 * bar; the pendingSprites list; and every tile's sprite lists and cell data. It then nulls the
	 * static units, effects, waveTypes and tiles, so getUnit, saveState and a second release all
	 * fail until a new builder runs generate. The save readers are left for closeStreams.
	 */
	public final void release() {
		
		// Release sprites, tiles, and randomizer references owned by the builder.
		int i = 0;
		int a = 0;
		LinkedSprite unit = null;
		StaticSprite sprite = null;
		GridState tile = null;
		CellData cellData = null;
		
		// Effects are released first, while the list still exists.
		for (i = 0; i < effects.size(); ++i) {
			
			sprite = (StaticSprite)effects.get(i);
			sprite.release();
		}
			
		effects.clear();
		effects = null;
			
		for (i = 0; i < units.size(); ++i) {
			
			unit = (LinkedSprite)units.get(i);
			
			// Only the two bases have children, four flames each, created in placeStartingUnits.
			if (unit.children != null) {
				
				for (a = 0; a < 4; ++a) {
					
					unit.children[a].release();
					unit.children[a] = null;
				}
				
				unit.children = null;
				unit.visited = null;
			}
				
			if (unit.xs != null) 
				unit.xs = null;
			
			if (unit.ys != null) 
				unit.ys = null;
			
			if (unit.blocked != null) 
				unit.blocked = null;
			
			if (unit.next != null)
				unit.next = null;
			
			// parent is the fill bar and is released with the unit, while next is only dropped.
			if (unit.parent != null) {
				
				unit.parent.release();
				unit.parent = null;
			}
			
			unit.release();
		}
		
		// After this, any static access to units fails until a new builder is constructed.
		units.clear();
		units = null;
		LevelBuilder.waveTypes = null;
		
		for (i = 0; i < pendingSprites.size(); ++i) {
			
			sprite = (StaticSprite)pendingSprites.get(i);
			sprite.release();
		}
		
		pendingSprites.clear();
		pendingSprites = null;
		
		// The tiles' lists are cleared; the sprites in them are dropped from the lists, not
		// released here.
		for (i = 0; i < LevelBuilder.tiles.size(); ++i) {
			
			tile = (GridState)LevelBuilder.tiles.get(i);
			tile.selection = null;
			tile.blockedSprites.clear();
			tile.blockedSprites = null;
			tile.bufferList.clear();
			tile.bufferList = null;
			tile.pending.clear();
			tile.pending = null;

			// generate has already set cellList to null, so this branch only runs for tiles when
			// generate did not finish.
			if (tile.cellList != null) {
				
				for (a = 0; a < tile.cellList.size(); ++a) {
					
					cellData = (CellData)tile.cellList.get(a);
					cellData.flags = null;
					cellData.xs = null;
					cellData.ys = null;
					cellData.rowIndex = null;
				}
				
				tile.cellList.clear();
				tile.cellList = null;
				tile.occupied = null;
			}
		}
		
		LevelBuilder.tiles.clear();
		LevelBuilder.tiles = null;
		this.random = null;
		this.game = null;
		System.gc();
	}
}
