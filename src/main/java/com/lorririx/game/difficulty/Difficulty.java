/*
 * Sets two static limits, maxWidth and maxHeight, from the army's soldier and cleric counts, the
 * difficulty setting and the type of wave 3. When a saved game is loaded, both are replaced by the
 * saved level values.
 */
package com.lorririx.game.difficulty;

import com.game.core.army.ArmyManager;
import com.android.storm.MainActivity;
import com.game.grid.LevelBuilder;

public final class Difficulty {
	
	public static int maxWidth = 0;
	public static int maxHeight = 0;

	public static void applyDifficulty()
	{
		maxWidth = (ArmyManager.soldierCount * 5);		
		maxHeight = (ArmyManager.clericCount * 5);	

		maxWidth += 4;
		maxHeight += 4;	
		
		// Difficulties 0 to 2 replace maxWidth with a fixed value, discarding the soldier-based
		// one, and raise maxHeight. For example, 10 clerics on difficulty 1 gives 50+4+1200 =
		// 1254.
		if (MainActivity.difficulty == 0)
		{
			maxHeight += 800;
			maxWidth = 300;
		}
		else if (MainActivity.difficulty == 1)
		{
			maxHeight += 1200;		
			maxWidth = 200;
		}
		else if (MainActivity.difficulty == 2)
		{
			maxHeight += 1600;		
			maxWidth = 200;
		}
		
		if (LevelBuilder.waveTypes[3] == 12)
		{
			maxHeight += 300;
		}
		
		// A loaded save overrides everything computed above.
		if(MainActivity.loadSavedGame)
		{
			maxWidth = LevelBuilder.savedLevelA;		
			maxHeight = LevelBuilder.savedLevelB;
		}
	}
	
	
	public static void collectGarbage()
	{
		System.gc();		
	}
	
}
