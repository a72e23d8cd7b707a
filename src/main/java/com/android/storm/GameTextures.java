/*
 * Holds every image object a match uses in static fields and two lists: loadTextures fills them
 * and releaseTextures drops them. loadTextures picks file names from its map type argument, its
 * building ID array, and static state read from MainActivity (randomB, startLevel),
 * MapGenerator.waveCount, WaveManager's primary and secondary world values, and HeroManager's hero
 * types and count; all of that state must be set before the call. The land, building and HUD
 * groups are also passed to one of three atlas objects through a(...), and j() is called on each
 * atlas after its last a(...) call. releaseTextures calls c() on the three atlases, nulls them,
 * the two lists and a subset of the fields, then runs ag.a(), ab.a() and System.gc(). Because the
 * fields are shared static state, a field nulled by a release reads as null until the next load
 * assigns it again.
 */
package com.android.storm;

import com.game.hero.HeroManager;
import com.grid.model.MapGenerator;
import com.a.a.ah.WaveManager;
import com.stickycoding.rokon.ab;
import com.stickycoding.rokon.ag;
import com.stickycoding.rokon.n;
import com.stickycoding.rokon.x;

import java.util.ArrayList;

/**
 * Every field and both methods are static, so the class is used only through its static members
 * and holds one global set of objects at a time.
 */
public final class GameTextures {
	
	/**
	 * Built from soldiers.png and passed to hudAtlas first, ahead of the ten digit objects and the
	 * building images.
	 */
	public static n hudSoldiers;
	
	/**
	 * Digit objects zero.png through nine.png, built in numeric order and each passed to hudAtlas;
	 * releaseTextures does not reset them, so they keep their last objects after a release until
	 * the next load replaces them.
	 */
	public static n digitZero;
	public static n digitOne;
	public static n digitTwo;
	public static n digitThree;
	public static n digitFour;
	public static n digitFive;
	public static n digitSix;
	public static n digitSeven;
	public static n digitEight;
	public static n digitNine;
	/**
	 * Filled by the HUD loop in the order that building IDs match, not by array position. With IDs
	 * {9, 3, 5}, ID 9 matches nothing, so hudBuilding0 gets barracks.png and hudBuilding1 gets
	 * church.png, while hudBuilding2 keeps whatever it held before.
	 */
	public static n hudBuilding0;
	public static n hudBuilding1;
	public static n hudBuilding2;
	/**
	 * minimap, soldiersSelected, hudGold, hudSelection, destination, victory and defeat are each
	 * passed to hudAtlas in that order, after the digits and building images.
	 */
	public static n minimap;
	public static n soldiersSelected;
	public static n hudGold;
	public static n hudSelection;
	public static n destination;
	public static n hudHero;
	/**
	 * Set only when waveCount exceeds 3 and buildingIDsArray[3] holds an ID from 10 to 14. It is
	 * built after hudAtlas.j() and is not passed to the atlas; for any other ID it keeps its
	 * previous value.
	 */
	public static n hudSpecial;
	/**
	 * Built from spell.png in the HUD folder after hudAtlas.j(), without being passed to any
	 * atlas.
	 */
	public static n spell;
	/**
	 * victory and defeat are the only HUD fields that releaseTextures sets back to null.
	 */
	public static n victory;
	public static n defeat;
	public static n hudTower;
	
	/**
	 * Eight direction variants per action for the blue soldier, all read from one folder with
	 * fixed count arguments: 9 for idle, flinch and dead, 8 for walk and run, 13 for attack. None
	 * of these are passed to an atlas.
	 */
	public static n soldierBlueIdleRight;
	public static n soldierBlueIdleLeft;
	public static n soldierBlueIdleUp;
	public static n soldierBlueIdleDown;
	public static n soldierBlueIdleRightUp;
	public static n soldierBlueIdleLeftUp;
	public static n soldierBlueIdleLeftDown;
	public static n soldierBlueIdleRightDown;
	
	/**
	 * From walk onward the diagonal names read DownRight/UpLeft, while the idle set above reads
	 * RightDown/LeftUp. loadTextures assigns each field from the file whose suffix matches its
	 * name; for example, soldierBlueWalkDownRight comes from soldierblue_walk_downright.png.
	 */
	public static n soldierBlueWalkDownRight;
	public static n soldierBlueWalkDownLeft;
	public static n soldierBlueWalkRight;
	public static n soldierBlueWalkLeft;
	public static n soldierBlueWalkUp;
	public static n soldierBlueWalkDown;
	public static n soldierBlueWalkUpRight;
	public static n soldierBlueWalkUpLeft;
	
	public static n soldierBlueRunDownRight;
	public static n soldierBlueRunDownLeft;
	public static n soldierBlueRunRight;
	public static n soldierBlueRunLeft;
	public static n soldierBlueRunUp;
	public static n soldierBlueRunDown;
	public static n soldierBlueRunUpRight;
	public static n soldierBlueRunUpLeft;
	
	public static n soldierBlueAttackDownRight;
	public static n soldierBlueAttackDownLeft;
	public static n soldierBlueAttackRight;
	public static n soldierBlueAttackLeft;
	public static n soldierBlueAttackUp;
	public static n soldierBlueAttackDown;
	public static n soldierBlueAttackUpRight;
	public static n soldierBlueAttackUpLeft;
	
	public static n soldierBlueFlinchDownRight;
	public static n soldierBlueFlinchDownLeft;
	public static n soldierBlueFlinchRight;
	public static n soldierBlueFlinchLeft;
	public static n soldierBlueFlinchUp;
	public static n soldierBlueFlinchDown;
	public static n soldierBlueFlinchUpRight;
	public static n soldierBlueFlinchUpLeft;
	
	public static n soldierBlueDeadDownRight;
	public static n soldierBlueDeadDownLeft;
	public static n soldierBlueDeadRight;
	public static n soldierBlueDeadLeft;
	public static n soldierBlueDeadUp;
	public static n soldierBlueDeadDown;
	public static n soldierBlueDeadUpRight;
	public static n soldierBlueDeadUpLeft;
	
	/**
	 * The cleric sets use the RightDown/LeftUp order for every action. Their count arguments are 9
	 * for idle and flinch, 8 for walk and run, and 13 for attack, dead and cast.
	 */
	public static n clericIdleRight;
	public static n clericIdleLeft;
	public static n clericIdleUp;
	public static n clericIdleDown;
	public static n clericIdleRightUp;
	public static n clericIdleLeftUp;
	public static n clericIdleLeftDown;
	public static n clericIdleRightDown;
	
	public static n clericWalkRightDown;
	public static n clericWalkLeftDown;
	public static n clericWalkRight;
	public static n clericWalkLeft;
	public static n clericWalkUp;
	public static n clericWalkDown;
	public static n clericWalkRightUp;
	public static n clericWalkLeftUp;
	
	public static n clericRunRightDown;
	public static n clericRunLeftDown;
	public static n clericRunRight;
	public static n clericRunLeft;
	public static n clericRunUp;
	public static n clericRunDown;
	public static n clericRunRightUp;
	public static n clericRunLeftUp;
	
	public static n clericAttackRightDown;
	public static n clericAttackLeftDown;
	public static n clericAttackRight;
	public static n clericAttackLeft;
	public static n clericAttackUp;
	public static n clericAttackDown;
	public static n clericAttackRightUp;
	public static n clericAttackLeftUp;
	
	public static n clericFlinchRightDown;
	public static n clericFlinchLeftDown;
	public static n clericFlinchRight;
	public static n clericFlinchLeft;
	public static n clericFlinchUp;
	public static n clericFlinchDown;
	public static n clericFlinchRightUp;
	public static n clericFlinchLeftUp;
	
	public static n clericDeadRightDown;
	public static n clericDeadLeftDown;
	public static n clericDeadRight;
	public static n clericDeadLeft;
	public static n clericDeadUp;
	public static n clericDeadDown;
	/**
	 * These two fill the up-diagonal positions of the dead set: clericDeath4 is built from
	 * cleric_dead_leftup.png and clericDeath6 from cleric_dead_rightup.png. releaseTextures leaves
	 * both untouched.
	 */
	public static n clericDeath6;
	public static n clericDeath4;
	
	public static n clericCastRightDown;
	public static n clericCastLeftDown;
	public static n clericCastRight;
	public static n clericCastLeft;
	public static n clericCastUp;
	public static n clericCastDown;
	/**
	 * This pair follows the same pattern for the cast files: clericHeal4 is built from
	 * cleric_cast_leftup.png and clericHeal6 from cleric_cast_rightup.png. Neither is reset by
	 * releaseTextures.
	 */
	public static n clericHeal6;
	public static n clericHeal4;
	
	/**
	 * The enemy soldier sets come from one of four folders chosen by MainActivity.randomB. Their
	 * attack, flinch and dead count arguments also depend on randomB, while idle uses 9 and walk
	 * and run use 8 for every value.
	 */
	public static n soldierRedIdleRight;
	public static n soldierRedIdleLeft;
	public static n soldierRedIdleUp;
	public static n soldierRedIdleDown;
	public static n soldierRedIdleRightUp;
	public static n soldierRedIdleLeftUp;
	public static n soldierRedIdleLeftDown;
	public static n soldierRedIdleRightDown;
	
	public static n soldierRedWalkDownRight;
	public static n soldierRedWalkDownLeft;
	public static n soldierRedWalkRight;
	public static n soldierRedWalkLeft;
	public static n soldierRedWalkUp;
	public static n soldierRedWalkDown;
	public static n soldierRedWalkUpRight;
	public static n soldierRedWalkUpLeft;
	
	public static n soldierRedRunDownRight;
	public static n soldierRedRunDownLeft;
	public static n soldierRedRunRight;
	public static n soldierRedRunLeft;
	public static n soldierRedRunUp;
	public static n soldierRedRunDown;
	public static n soldierRedRunUpRight;
	public static n soldierRedRunUpLeft;
	
	public static n soldierRedAttackDownRight;
	public static n soldierRedAttackDownLeft;
	public static n soldierRedAttackRight;
	public static n soldierRedAttackLeft;
	public static n soldierRedAttackUp;
	public static n soldierRedAttackDown;
	public static n soldierRedAttackUpRight;
	public static n soldierRedAttackUpLeft;
	
	public static n soldierRedFlinchDownRight;
	public static n soldierRedFlinchDownLeft;
	public static n soldierRedFlinchRight;
	public static n soldierRedFlinchLeft;
	public static n soldierRedFlinchUp;
	public static n soldierRedFlinchDown;
	public static n soldierRedFlinchUpRight;
	public static n soldierRedFlinchUpLeft;
	
	public static n soldierRedDeadDownRight;
	public static n soldierRedDeadDownLeft;
	public static n soldierRedDeadRight;
	public static n soldierRedDeadLeft;
	public static n soldierRedDeadUp;
	public static n soldierRedDeadDown;
	public static n soldierRedDeadUpRight;
	public static n soldierRedDeadUpLeft;
	
	/**
	 * The monster sets are built from the folder picked by WaveManager.primaryWorld. The monster2
	 * sets below use the same file names for secondaryWorld, so when both world values are equal
	 * the two sets are separate objects built from the same files.
	 */
	public static n monsterIdleRight;
	public static n monsterIdleLeft;
	public static n monsterIdleUp;
	public static n monsterIdleDown;
	public static n monsterIdleUpRight;
	public static n monsterIdleUpLeft;
	public static n monsterIdleDownRight;
	public static n monsterIdleDownLeft;
	
	public static n monsterWalkRight;
	public static n monsterWalkLeft;
	public static n monsterWalkUp;
	public static n monsterWalkDown;
	public static n monsterWalkUpRight;
	public static n monsterWalkUpLeft;
	public static n monsterWalkDownRight;
	public static n monsterWalkDownLeft;
	
	/**
	 * The Move sets hold the walk files when the world value is 0 and the run files otherwise, so
	 * one field name covers whichever of the two applies.
	 */
	public static n monsterMoveRight;
	public static n monsterMoveLeft;
	public static n monsterMoveUp;
	public static n monsterMoveDown;
	public static n monsterMoveUpRight;
	public static n monsterMoveUpLeft;
	public static n monsterMoveDownRight;
	public static n monsterMoveDownLeft;
	
	public static n monsterAttackRight;
	public static n monsterAttackLeft;
	public static n monsterAttackUp;
	public static n monsterAttackDown;
	public static n monsterAttackUpRight;
	public static n monsterAttackUpLeft;
	public static n monsterAttackDownRight;
	public static n monsterAttackDownLeft;
	
	public static n monsterFlinchRight;
	public static n monsterFlinchLeft;
	public static n monsterFlinchUp;
	public static n monsterFlinchDown;
	public static n monsterFlinchUpRight;
	public static n monsterFlinchUpLeft;
	public static n monsterFlinchDownRight;
	public static n monsterFlinchDownLeft;
	
	public static n monsterDeadRight;
	public static n monsterDeadLeft;
	public static n monsterDeadUp;
	public static n monsterDeadDown;
	public static n monsterDeadUpRight;
	public static n monsterDeadUpLeft;
	public static n monsterDeadDownRight;
	public static n monsterDeadDownLeft;
	
	public static n monster2IdleRight;
	public static n monster2IdleLeft;
	public static n monster2IdleUp;
	public static n monster2IdleDown;
	public static n monster2IdleUpRight;
	public static n monster2IdleUpLeft;
	public static n monster2IdleDownRight;
	public static n monster2IdleDownLeft;
	
	public static n monster2WalkRight;
	public static n monster2WalkLeft;
	public static n monster2WalkUp;
	public static n monster2WalkDown;
	public static n monster2WalkUpRight;
	public static n monster2WalkUpLeft;
	public static n monster2WalkDownRight;
	public static n monster2WalkDownLeft;
	
	public static n monster2MoveRight;
	public static n monster2MoveLeft;
	public static n monster2MoveUp;
	public static n monster2MoveDown;
	public static n monster2MoveUpRight;
	public static n monster2MoveUpLeft;
	public static n monster2MoveDownRight;
	public static n monster2MoveDownLeft;
	
	public static n monster2AttackRight;
	public static n monster2AttackLeft;
	public static n monster2AttackUp;
	public static n monster2AttackDown;
	public static n monster2AttackUpRight;
	public static n monster2AttackUpLeft;
	public static n monster2AttackDownRight;
	public static n monster2AttackDownLeft;
	
	public static n monster2FlinchRight;
	public static n monster2FlinchLeft;
	public static n monster2FlinchUp;
	public static n monster2FlinchDown;
	public static n monster2FlinchUpRight;
	public static n monster2FlinchUpLeft;
	public static n monster2FlinchDownRight;
	public static n monster2FlinchDownLeft;
	
	public static n monster2DeadRight;
	public static n monster2DeadLeft;
	public static n monster2DeadUp;
	public static n monster2DeadDown;
	public static n monster2DeadUpRight;
	public static n monster2DeadUpLeft;
	public static n monster2DeadDownRight;
	public static n monster2DeadDownLeft;
	
	/**
	 * hero1 follows HeroManager.heroTypes[0]. The idle, attack, flinch and dead count arguments
	 * come from a per-type table in loadTextures, while walk and move always use 8.
	 */
	public static n hero1IdleRight;
	public static n hero1IdleLeft;
	public static n hero1IdleUp;
	public static n hero1IdleDown;
	public static n hero1IdleUpRight;
	public static n hero1IdleUpLeft;
	public static n hero1IdleDownRight;
	public static n hero1IdleDownLeft;
	
	public static n hero1WalkRight;
	public static n hero1WalkLeft;
	public static n hero1WalkUp;
	public static n hero1WalkDown;
	public static n hero1WalkUpRight;
	public static n hero1WalkUpLeft;
	public static n hero1WalkDownRight;
	public static n hero1WalkDownLeft;
	
	/**
	 * For hero type 1, all eight Move fields come from the walk files. For every other type, the
	 * four straight directions use run files and the four diagonals use walk files.
	 */
	public static n hero1MoveRight;
	public static n hero1MoveLeft;
	public static n hero1MoveUp;
	public static n hero1MoveDown;
	public static n hero1MoveUpRight;
	public static n hero1MoveUpLeft;
	public static n hero1MoveDownRight;
	public static n hero1MoveDownLeft;
	
	public static n hero1AttackRight;
	public static n hero1AttackLeft;
	public static n hero1AttackUp;
	public static n hero1AttackDown;
	public static n hero1AttackUpRight;
	public static n hero1AttackUpLeft;
	public static n hero1AttackDownRight;
	public static n hero1AttackDownLeft;
	
	public static n hero1FlinchRight;
	public static n hero1FlinchLeft;
	public static n hero1FlinchUp;
	public static n hero1FlinchDown;
	public static n hero1FlinchUpRight;
	public static n hero1FlinchUpLeft;
	public static n hero1FlinchDownRight;
	public static n hero1FlinchDownLeft;
	
	public static n hero1DeadRight;
	public static n hero1DeadLeft;
	public static n hero1DeadUp;
	public static n hero1DeadDown;
	public static n hero1DeadUpRight;
	public static n hero1DeadUpLeft;
	public static n hero1DeadDownRight;
	public static n hero1DeadDownLeft;
	
	/**
	 * Built only when HeroManager.heroCount is above 1, from heroTypes[1]. Since releaseTextures
	 * never nulls the hero fields, they otherwise keep the objects from an earlier load.
	 */
	public static n hero2IdleRight;
	public static n hero2IdleLeft;
	public static n hero2IdleUp;
	public static n hero2IdleDown;
	public static n hero2IdleUpRight;
	public static n hero2IdleUpLeft;
	public static n hero2IdleDownRight;
	public static n hero2IdleDownLeft;
	
	public static n hero2WalkRight;
	public static n hero2WalkLeft;
	public static n hero2WalkUp;
	public static n hero2WalkDown;
	public static n hero2WalkUpRight;
	public static n hero2WalkUpLeft;
	public static n hero2WalkDownRight;
	public static n hero2WalkDownLeft;
	
	private static n hero2MoveRight;
	private static n hero2MoveLeft;
	private static n hero2MoveUp;
	private static n hero2MoveDown;
	private static n hero2MoveUpRight;
	private static n hero2MoveUpLeft;
	private static n hero2MoveDownRight;
	private static n hero2MoveDownLeft;
	
	public static n hero2AttackRight;
	public static n hero2AttackLeft;
	public static n hero2AttackUp;
	public static n hero2AttackDown;
	public static n hero2AttackUpRight;
	public static n hero2AttackUpLeft;
	public static n hero2AttackDownRight;
	public static n hero2AttackDownLeft;
	
	public static n hero2FlinchRight;
	public static n hero2FlinchLeft;
	public static n hero2FlinchUp;
	public static n hero2FlinchDown;
	public static n hero2FlinchUpRight;
	public static n hero2FlinchUpLeft;
	public static n hero2FlinchDownRight;
	public static n hero2FlinchDownLeft;
	
	public static n hero2DeadRight;
	public static n hero2DeadLeft;
	public static n hero2DeadUp;
	public static n hero2DeadDown;
	public static n hero2DeadUpRight;
	public static n hero2DeadUpLeft;
	public static n hero2DeadDownRight;
	public static n hero2DeadDownLeft;
	
	/**
	 * Both are built from the characters folder and are not passed to any atlas; releaseTextures
	 * nulls both.
	 */
	public static n healthIcon;
	public static n xpIcon;
	
	/**
	 * Passed to landAtlas after the terrain items but never added to landItems, so this field is
	 * the only reference this class keeps to it.
	 */
	public static n goldCoins;
	/**
	 * Set from buildingIDsArray[3] only when waveCount exceeds 3. fountain.png gets count 9 and
	 * monsterstone.png gets 16, the other three use the one-argument constructor. It is not passed
	 * to buildingAtlas and releaseTextures does not reset it.
	 */
	public static n buildingSpecial;
	/**
	 * Effect objects built with a count argument: 17 for flame, 6 for blood, shockwave and heal,
	 * and 3 for selection. Of these, only flameEffect is left untouched by releaseTextures.
	 */
	public static n flameEffect;
	public static n bloodEffect;
	public static n shockwaveEffect;
	public static n healEffect;
	public static n selectionEffect;
	
	/**
	 * Indexed by position in buildingIDsArray: slotNIcon is set only when element N holds an ID
	 * from 2 to 8 and N is below 3. Otherwise it keeps its previous value, which is null after a
	 * release.
	 */
	public static n slot0Icon;
	public static n slot1Icon;
	public static n slot2Icon;
	
	/**
	 * Always built from blacksmithicon.png and churchicon.png, whichever buildings the map has,
	 * and not passed to any atlas.
	 */
	public static n blacksmithIcon;
	public static n churchIcon;
	
	/**
	 * Eight flight directions, each built with count 16 from the crow folder. Crow fields are not
	 * reset by releaseTextures.
	 */
	public static n crowFlyLeft;
	public static n crowFlyRight;
	public static n crowFlyUp;
	public static n crowFlyDown;
	public static n crowFlyUpLeft;
	public static n crowFlyUpRight;
	public static n crowFlyDownLeft;
	public static n crowFlyDownRight;
	
	/**
	 * archerTower1 always comes from archertower1.png. archerTower2 follows randomB: 0 and 1 give
	 * archertower2.png, 2 gives archertower3.png, and 3 gives archertower4.png.
	 */
	public static n archerTower1;
	public static n archerTower2;
	public static n arrow;
	
	/**
	 * One tile per map type: 0 gives tile1.png, 1 gives tile2.png, 2 gives tile3.png and 3 gives
	 * tile5.png. Any other mapType leaves this field as it was and adds no tile to landAtlas.
	 */
	public static n baseTile;
	/**
	 * Holds, in order, the two castle objects, one building object per matched ID, then the two
	 * tower objects. With randomB 0 to 3, waveCount 3 and IDs {2, 3, 4}, it ends with seven
	 * entries.
	 */
	public static ArrayList buildingItems;
	/**
	 * Holds the nine terrain objects for the map type, followed by one resource object per matched
	 * building ID; the resource objects are passed to buildingAtlas, not landAtlas. If mapType is
	 * outside 0 to 3, only the resource objects are added, so index 0 is no longer a terrain item.
	 */
	public static ArrayList landItems;
	/**
	 * Copy of the last mapTypeLocal passed to loadTextures; the tile and terrain branch reads this
	 * copy rather than the argument.
	 */
	private static int mapType = 0;
	
	/**
	 * Public values starting at 128; neither method here reads or writes them.
	 */
	public static int viewWidth = 128;
	public static int viewHeight = 128;
	
	/**
	 * Created by loadTextures with the argument 12 for land and buildings and 22 for the HUD.
	 * releaseTextures calls c() on each before setting it to null.
	 */
	private static x landAtlas;
	private static x buildingAtlas;
	private static x hudAtlas;

	/**
	 * Every step is either null-guarded or an unconditional assignment, so calling this before the
	 * first load or twice in a row only resets fields and runs ag.a(), ab.a() and System.gc(). It
	 * resets only a subset of fields: monster, hero, crow, digit, most HUD, building, cleric death
	 * and heal fields keep their objects until loadTextures reassigns them.
	 */
	public static void releaseTextures() {
		// The list is cleared before the field is nulled, so any other holder of the same list
		// object also sees it empty afterwards.
		if (landItems != null) {
			for (int i = 0; i < landItems.size(); i++) {
				landItems.get(i);
			}

			landItems.clear();
			landItems = null;
		}
		
		if (buildingItems != null) {
			for (int i = 0; i < buildingItems.size(); i++) {
				buildingItems.get(i);
			}

			buildingItems.clear();
			buildingItems = null;
		}
		
		// Each atlas gets c() before its field is nulled; nulling afterwards is what makes the
		// guard skip it on a repeated release, so c() runs once per created atlas.
		if (hudAtlas != null) {
			hudAtlas.c();
			hudAtlas = null;
		}
		
		if (landAtlas != null) {
			landAtlas.c();
			landAtlas = null;
		}
		
		if (buildingAtlas != null) {
			buildingAtlas.c();
			buildingAtlas = null;
		}
		
		// Field resets come after the atlas calls. They only drop references and call nothing on
		// the objects themselves.
		victory = null;
		defeat = null;
		
		soldierBlueIdleUp = null;
		soldierBlueIdleLeft = null;
		soldierBlueIdleRight = null;
		soldierBlueIdleLeftUp = null;
		soldierBlueIdleRightUp = null;
		soldierBlueIdleLeftDown = null;
		soldierBlueIdleRightDown = null;
		soldierBlueWalkDownRight = null;
		soldierBlueWalkDownLeft = null;
		soldierBlueWalkDownLeft = null;
		soldierBlueWalkDownRight = null;
		soldierBlueWalkRight = null;
		soldierBlueWalkLeft = null;
		soldierBlueWalkUp = null;
		soldierBlueWalkDown = null;
		soldierBlueRunDownRight = null;
		soldierBlueRunDownLeft = null;
		soldierBlueRunDownLeft = null;
		soldierBlueRunDownRight = null;
		soldierBlueRunRight = null;
		soldierBlueRunLeft = null;
		soldierBlueRunUp = null;
		soldierBlueRunDown = null;
		soldierBlueAttackDownRight = null;
		soldierBlueAttackDownLeft = null;
		soldierBlueAttackDownLeft = null;
		soldierBlueAttackDownRight = null;
		soldierBlueAttackRight = null;
		soldierBlueAttackLeft = null;
		soldierBlueAttackUp = null;
		soldierBlueAttackDown = null;
		soldierBlueFlinchDownRight = null;
		soldierBlueFlinchDownLeft = null;
		soldierBlueFlinchDownLeft = null;
		soldierBlueFlinchDownRight = null;
		soldierBlueFlinchRight = null;
		soldierBlueFlinchLeft = null;
		soldierBlueFlinchUp = null;
		soldierBlueFlinchDown = null;
		soldierBlueDeadDownRight = null;
		soldierBlueDeadDownLeft = null;
		soldierBlueDeadDownLeft = null;
		soldierBlueDeadDownRight = null;
		soldierBlueDeadRight = null;
		soldierBlueDeadLeft = null;
		soldierBlueDeadUp = null;
		soldierBlueDeadDown = null;
		clericIdleUp = null;
		clericIdleLeft = null;
		clericIdleRight = null;
		clericIdleLeftUp = null;
		clericIdleRightUp = null;
		clericIdleLeftDown = null;
		clericIdleRightDown = null;
		clericWalkRightDown = null;
		clericWalkLeftDown = null;
		clericWalkLeftDown = null;
		clericWalkRightDown = null;
		clericWalkRight = null;
		clericWalkLeft = null;
		clericWalkUp = null;
		clericWalkDown = null;
		clericRunRightDown = null;
		clericRunLeftDown = null;
		clericRunLeftDown = null;
		clericRunRightDown = null;
		clericRunRight = null;
		clericRunLeft = null;
		clericRunUp = null;
		clericRunDown = null;
		clericAttackRightDown = null;
		clericAttackLeftDown = null;
		clericAttackLeftDown = null;
		clericAttackRightDown = null;
		clericAttackRight = null;
		clericAttackLeft = null;
		clericAttackUp = null;
		clericAttackDown = null;
		clericFlinchRightDown = null;
		clericFlinchLeftDown = null;
		clericFlinchLeftDown = null;
		clericFlinchRightDown = null;
		clericFlinchRight = null;
		clericFlinchLeft = null;
		clericFlinchUp = null;
		clericFlinchDown = null;
		clericDeadRightDown = null;
		clericDeadLeftDown = null;
		clericDeadLeftDown = null;
		clericDeadRightDown = null;
		clericDeadRight = null;
		clericDeadLeft = null;
		clericDeadUp = null;
		clericDeadDown = null;
		clericCastRightDown = null;
		clericCastLeftDown = null;
		clericCastLeftDown = null;
		clericCastRightDown = null;
		clericCastLeft = null;
		clericCastRight = null;
		clericCastUp = null;
		clericCastDown = null;
		soldierRedIdleUp = null;
		soldierRedIdleUp = null;
		soldierRedIdleLeft = null;
		soldierRedIdleRight = null;
		soldierRedIdleLeftUp = null;
		soldierRedIdleRightUp = null;
		soldierRedIdleLeftDown = null;
		soldierRedIdleRightDown = null;
		soldierRedWalkDownRight = null;
		soldierRedWalkDownLeft = null;
		soldierRedWalkDownLeft = null;
		soldierRedWalkDownRight = null;
		soldierRedWalkRight = null;
		soldierRedWalkLeft = null;
		soldierRedWalkUp = null;
		soldierRedWalkDown = null;
		soldierRedRunDownRight = null;
		soldierRedRunDownLeft = null;
		soldierRedRunDownLeft = null;
		soldierRedRunDownRight = null;
		soldierRedRunRight = null;
		soldierRedRunLeft = null;
		soldierRedRunUp = null;
		soldierRedRunDown = null;
		soldierRedAttackDownRight = null;
		soldierRedAttackDownLeft = null;
		soldierRedAttackDownLeft = null;
		soldierRedAttackDownRight = null;
		soldierRedAttackRight = null;
		soldierRedAttackLeft = null;
		soldierRedAttackUp = null;
		soldierRedAttackDown = null;
		soldierRedFlinchDownRight = null;
		soldierRedFlinchDownLeft = null;
		soldierRedFlinchDownLeft = null;
		soldierRedFlinchDownRight = null;
		soldierRedFlinchRight = null;
		soldierRedFlinchLeft = null;
		soldierRedFlinchUp = null;
		soldierRedFlinchDown = null;
		soldierRedDeadDownRight = null;
		soldierRedDeadDownLeft = null;
		soldierRedDeadDownLeft = null;
		soldierRedDeadDownRight = null;
		soldierRedDeadRight = null;
		soldierRedDeadLeft = null;
		soldierRedDeadUp = null;
		soldierRedDeadDown = null;
		
		// Icons, gold, effects and tower objects are reset here; flameEffect, buildingSpecial,
		// baseTile, blacksmithIcon and churchIcon are not in this list.
		healthIcon = null;
		xpIcon = null;
		goldCoins = null;
		
		bloodEffect = null;
		shockwaveEffect = null;
		healEffect = null;
		selectionEffect = null;
		
		slot0Icon = null;
		slot1Icon = null;
		slot2Icon = null;
		
		archerTower1 = null;
		archerTower2 = null;
		arrow = null;
		
		// ag.a() and ab.a() run only after every reference above has been dropped. System.gc()
		// then asks the runtime to collect the objects that are no longer referenced, though the
		// runtime may defer it.
		ag.a();
		ab.a();
		System.gc();
	}
	
	
	/**
	 * Rebuilds the match's objects in a fixed order: the land atlas group, the building atlas
	 * group, the HUD atlas group, then the character, effect, animal and tower objects outside any
	 * atlas. Each group is preceded by a setTexturePath call with that group's folder.
	 * buildingIDsArray must hold at least MapGenerator.waveCount elements, because every loop
	 * indexes it up to waveCount; element 3 is also read when waveCount exceeds 3.
	 */
	public static void loadTextures(int mapTypeLocal, int buildingIDsArray[]) {

		// New lists replace any from an earlier load. The three atlases are also replaced below
		// without calling c(), which only releaseTextures does, so a reload should follow a
		// release for the old atlases to get c().
		landItems = new ArrayList();
		buildingItems = new ArrayList();
		mapType = mapTypeLocal;
		
		//LAND ATLAS
		landAtlas = new x(12);
		
		/////////////////
		// MAP TILES
		/////////////////
		MainActivity.setTexturePath("textures/map/");
		
		// Each map-type branch sets baseTile, then adds nine terrain items in the same pattern:
		// six numbered items, then three decor files. Each item goes into both landItems and
		// landAtlas, so landItems indices 0 to 8 follow this order.
		if (mapType == 0) {
			baseTile = new n("tile1.png");
			landAtlas.a(baseTile);
		
			/////////////////
			// GRASS
			/////////////////
			MainActivity.setTexturePath("textures/land/grass/");
			
			n landItemTexture1 = new n("grassitem1.png");
			landItems.add(landItemTexture1);
			landAtlas.a(landItemTexture1);
			
			n landItemTexture2 = new n("grassitem2.png");
			landItems.add(landItemTexture2);
			landAtlas.a(landItemTexture2);
			
			n landItemTexture3 = new n("grassitem3.png");
			landItems.add(landItemTexture3);
			landAtlas.a(landItemTexture3);
			
			n landItemTexture4 = new n("grassitem4.png");
			landItems.add(landItemTexture4);
			landAtlas.a(landItemTexture4);
			
			n landItemTexture5 = new n("grassitem5.png");
			landItems.add(landItemTexture5);
			landAtlas.a(landItemTexture5);
			
			n landItemTexture6 = new n("grassitem6.png");
			landItems.add(landItemTexture6);
			landAtlas.a(landItemTexture6);
			
			n landItemTexture7 = new n("bush1.png");
			landItems.add(landItemTexture7);
			landAtlas.a(landItemTexture7);
			
			n landItemTexture8 = new n("bush2.png");
			landItems.add(landItemTexture8);
			landAtlas.a(landItemTexture8);
			
			n landItemTexture9 = new n("bush3.png");
			landItems.add(landItemTexture9);
			landAtlas.a(landItemTexture9);		
			
		} else if (mapType == 1) {
			// Type 1 uses tile2.png and the earth folder, with the same bush files as type 0.
			baseTile = new n("tile2.png");
			landAtlas.a(baseTile);
		
			/////////////////
			// DIRT
			/////////////////
			MainActivity.setTexturePath("textures/land/earth/");
			
			n landItemTexture1 = new n("earthitem1.png");
			landItems.add(landItemTexture1);
			landAtlas.a(landItemTexture1);
			
			n landItemTexture2 = new n("earthitem2.png");
			landItems.add(landItemTexture2);
			landAtlas.a(landItemTexture2);
			
			n landItemTexture3 = new n("earthitem3.png");
			landItems.add(landItemTexture3);
			landAtlas.a(landItemTexture3);
			
			n landItemTexture4 = new n("earthitem4.png");
			landItems.add(landItemTexture4);
			landAtlas.a(landItemTexture4);
			
			n landItemTexture5 = new n("earthitem5.png");
			landItems.add(landItemTexture5);
			landAtlas.a(landItemTexture5);
			
			n landItemTexture6 = new n("earthitem6.png");
			landItems.add(landItemTexture6);
			landAtlas.a(landItemTexture6);
			
			n landItemTexture7 = new n("bush1.png");
			landItems.add(landItemTexture7);
			landAtlas.a(landItemTexture7);
			
			n landItemTexture8 = new n("bush2.png");
			landItems.add(landItemTexture8);
			landAtlas.a(landItemTexture8);
			
			n landItemTexture9 = new n("bush3.png");
			landItems.add(landItemTexture9);
			landAtlas.a(landItemTexture9);	
			
		} else if (mapType == 2) {
			// Type 2 reads the lava item names from the stone folder and uses stone1 to stone3
			// where the other branches use the bush files.
			baseTile = new n("tile3.png");
			landAtlas.a(baseTile);
		
			/////////////////
			// LAVA
			/////////////////
			MainActivity.setTexturePath("textures/land/stone/");
			
			n landItemTexture1 = new n("lavaitem1.png");
			landItems.add(landItemTexture1);
			landAtlas.a(landItemTexture1);
			
			n landItemTexture2 = new n("lavaitem2.png");
			landItems.add(landItemTexture2);
			landAtlas.a(landItemTexture2);
			
			n landItemTexture3 = new n("lavaitem3.png");
			landItems.add(landItemTexture3);
			landAtlas.a(landItemTexture3);
			
			n landItemTexture4 = new n("lavaitem4.png");
			landItems.add(landItemTexture4);
			landAtlas.a(landItemTexture4);
			
			n landItemTexture5 = new n("lavaitem5.png");
			landItems.add(landItemTexture5);
			landAtlas.a(landItemTexture5);
			
			n landItemTexture6 = new n("lavaitem6.png");
			landItems.add(landItemTexture6);
			landAtlas.a(landItemTexture6);
			
			n landItemTexture7 = new n("stone1.png");
			landItems.add(landItemTexture7);
			landAtlas.a(landItemTexture7);
			
			n landItemTexture8 = new n("stone2.png");
			landItems.add(landItemTexture8);
			landAtlas.a(landItemTexture8);
			
			n landItemTexture9 = new n("stone3.png");
			landItems.add(landItemTexture9);
			landAtlas.a(landItemTexture9);	
			
		} else if (mapType == 3) {
			// Type 3 uses tile5.png and the sand folder; none of the branches uses a tile4.png.
			baseTile = new n("tile5.png");
			landAtlas.a(baseTile);
		
			/////////////////
			// SAND
			/////////////////
			MainActivity.setTexturePath("textures/land/sand/");
			
			n landItemTexture1 = new n("sanditem1.png");
			landItems.add(landItemTexture1);
			landAtlas.a(landItemTexture1);
			
			n landItemTexture2 = new n("sanditem2.png");
			landItems.add(landItemTexture2);
			landAtlas.a(landItemTexture2);
			
			n landItemTexture3 = new n("sanditem3.png");
			landItems.add(landItemTexture3);
			landAtlas.a(landItemTexture3);
			
			n landItemTexture4 = new n("sanditem4.png");
			landItems.add(landItemTexture4);
			landAtlas.a(landItemTexture4);
			
			n landItemTexture5 = new n("sanditem5.png");
			landItems.add(landItemTexture5);
			landAtlas.a(landItemTexture5);
			
			n landItemTexture6 = new n("sanditem6.png");
			landItems.add(landItemTexture6);
			landAtlas.a(landItemTexture6);
			
			n landItemTexture7 = new n("bush1.png");
			landItems.add(landItemTexture7);
			landAtlas.a(landItemTexture7);
			
			n landItemTexture8 = new n("bush2.png");
			landItems.add(landItemTexture8);
			landAtlas.a(landItemTexture8);
			
			n landItemTexture9 = new n("bush3.png");
			landItems.add(landItemTexture9);
			landAtlas.a(landItemTexture9);
			
		}
		
		/////////////////
		// GOLD
		/////////////////
		MainActivity.setTexturePath("textures/land/");
		goldCoins = new n("goldcoins.png");					
		landAtlas.a(goldCoins);

		// Called once, after goldCoins, which is the last landAtlas.a call; every addition to this
		// atlas comes before this point.
		landAtlas.j();

		/////////////////
		// BUILDINGS
		/////////////////
		MainActivity.setTexturePath("textures/land/buildings/");
		
		//BUILDING ATLAS
		buildingAtlas = new x(12);
		
		n buildingTexture;
		
		/////////////////
		// CASTLE
		/////////////////
		buildingTexture = new n("castle1.png");					
		// castle1.png is always the first entry of buildingItems and the first object passed to
		// buildingAtlas.
		buildingItems.add(buildingTexture);
		buildingAtlas.a(buildingTexture);
		
		// randomB 0 and 1 both give castle2.png, 2 gives castle3.png, and 3 gives castle4.png.
		if (MainActivity.randomB == 0) {
			buildingTexture = new n("castle2.png");
		} else if (MainActivity.randomB == 1) {
			buildingTexture = new n("castle2.png");
		} else if (MainActivity.randomB == 2) {
			buildingTexture = new n("castle3.png");
		} else if (MainActivity.randomB == 3) {
			buildingTexture = new n("castle4.png");
		} 
		
		buildingItems.add(buildingTexture);
		buildingAtlas.a(buildingTexture);
		
		/////////////////
		// BUILDINGS
		/////////////////	
		for (int i = 0; i < MapGenerator.waveCount; i++) {
			// Reset on each pass so that an unmatched ID adds nothing; without it, the previous
			// pass's building object would be added to the list and the atlas a second time.
			buildingTexture = null;
			
			// IDs 2 to 8 map to temple, barracks, blacksmith, church, mine, tavern and sawmill,
			// and the two later loops use the same mapping. Slot icons are set only for i below 3,
			// so later positions add a building object but no icon. Trace: IDs {9, 3, 5} give
			// slot1Icon barracksicon.png and slot2Icon churchicon.png, leaving slot0Icon
			// untouched.
			if (buildingIDsArray[i] == 2) { //temple
				buildingTexture = new n("temple.png");
				
				if (i == 0) {
					slot0Icon = new n("templeicon.png");
				} else if (i == 1) {
					slot1Icon = new n("templeicon.png");
				} else if (i == 2) {
					slot2Icon = new n("templeicon.png");
				}
			} else if (buildingIDsArray[i] == 3) { //barracks
				buildingTexture = new n("barracks.png");
				
				if (i == 0) {
					slot0Icon = new n("barracksicon.png");
				} else if (i == 1) {
					slot1Icon = new n("barracksicon.png");
				} else if (i == 2) {
					slot2Icon = new n("barracksicon.png");
				}
			}  else if (buildingIDsArray[i] == 4) { //blacksmith
				buildingTexture = new n("blacksmith.png");
				
				if (i == 0) {
					slot0Icon = new n("blacksmithicon.png");
				} else if (i == 1) {
					slot1Icon = new n("blacksmithicon.png");
				} else if (i == 2) {
					slot2Icon = new n("blacksmithicon.png");
				}
			}  else if (buildingIDsArray[i] == 5) { //church
				buildingTexture = new n("church.png");
				
				if (i == 0) {
					slot0Icon = new n("churchicon.png");
				} else if (i == 1) {
					slot1Icon = new n("churchicon.png");
				} else if (i == 2) {
					slot2Icon = new n("churchicon.png");
				}
			}  else if (buildingIDsArray[i] == 6) { //mine
				buildingTexture = new n("mine.png");
				
				if (i == 0) {
					slot0Icon = new n("mineicon.png");
				} else if (i == 1) {
					slot1Icon = new n("mineicon.png");
				} else if (i == 2) {
					slot2Icon = new n("mineicon.png");
				}
			}  else if (buildingIDsArray[i] == 7) { //tavern
				buildingTexture = new n("tavern.png");

				if (i == 0) {
					slot0Icon = new n("tavernicon.png");
				} else if (i == 1) {
					slot1Icon = new n("tavernicon.png");
				} else if (i == 2) {
					slot2Icon = new n("tavernicon.png");
				}
			}  else if (buildingIDsArray[i] == 8) { //sawmill
				buildingTexture = new n("sawmill.png");
				
				if (i == 0) {
					slot0Icon = new n("sawmillicon.png");
				} else if (i == 1) {
					slot1Icon = new n("sawmillicon.png");
				} else if (i == 2) {
					slot2Icon = new n("sawmillicon.png");
				}
			}
			
			// Only matched IDs reach the list and the atlas, so buildingItems holds between four
			// and waveCount plus four entries.
			if (buildingTexture != null) {			
				buildingItems.add(buildingTexture);
				buildingAtlas.a(buildingTexture);
			}
		}
				
		// Built on every load regardless of the IDs, and not passed to any atlas.
		blacksmithIcon = new n("blacksmithicon.png");
		churchIcon = new n("churchicon.png");
		
		/////////////////
		// TOWERS
		/////////////////
		n towerTexture = new n("tower1.png");
		// tower1.png is always the first tower entry, placed right after the per-building objects.
		buildingItems.add(towerTexture);
		buildingAtlas.a(towerTexture);
	
		
		// For the second tower, randomB 2 gives tower3.png and 3 gives tower4.png; every other
		// value, including any outside 0 to 3, falls through to tower2.png. This list therefore
		// always gets exactly two tower entries.
		if (MainActivity.randomB == 2 || MainActivity.randomB == 3) {
			if (MainActivity.randomB == 2) {
				towerTexture = new n("tower3.png");
				buildingItems.add(towerTexture);
				buildingAtlas.a(towerTexture);
			} else if (MainActivity.randomB == 3) {
				towerTexture = new n("tower4.png");
				buildingItems.add(towerTexture);
				buildingAtlas.a(towerTexture);
			} 
		} else {	
			towerTexture = new n("tower2.png");
			buildingItems.add(towerTexture);
			buildingAtlas.a(towerTexture);
		}
		
		/////////////////
		// CASTLE SPECIAL
		/////////////////
		if (MapGenerator.waveCount > 3) {
			// Reached only when waveCount exceeds 3, so the length rule above already covers
			// element 3. IDs 10 to 14 here are a separate range from the building IDs 2 to 8, so a
			// position holding 10 to 14 adds no building object in the loops.
			if (buildingIDsArray[3] == 10) {
				buildingSpecial = new n("fountain.png", 9, 1);
			} else if (buildingIDsArray[3] == 11) {
				buildingSpecial = new n("crystal.png");
			}  else if (buildingIDsArray[3] == 12) {
				buildingSpecial = new n("monsterstone.png", 16, 1);
			}else if (buildingIDsArray[3] == 13) {
				buildingSpecial = new n("throne.png");
			}  else if (buildingIDsArray[3] == 14) {
				buildingSpecial = new n("handofgod.png");
			}
		}
		
			
		// A second pass over the same IDs picks each building's resource file; for example, mine
		// (6) gives stone.png and tavern (7) gives honey.png. These go into landItems after the
		// nine terrain entries, so with a valid mapType and IDs {6, 7} landItems holds eleven
		// entries.
		for (int i = 0; i < MapGenerator.waveCount; i++) {
			buildingTexture = null;
			
			if (buildingIDsArray[i] == 2) { //temple
				buildingTexture = new n("idol.png");
			} else if (buildingIDsArray[i] == 3) { //barracks
				buildingTexture = new n("pedestal.png");
			}  else if (buildingIDsArray[i] == 4) { //blacksmith
				buildingTexture = new n("trolley.png");
			}  else if (buildingIDsArray[i] == 5) { //church
				buildingTexture = new n("idol1.png");
			}  else if (buildingIDsArray[i] == 6) { //mine
				buildingTexture = new n("stone.png");
			}  else if (buildingIDsArray[i] == 7) { //tavern
				buildingTexture = new n("honey.png");
			}  else if (buildingIDsArray[i] == 8) { //sawmill
				buildingTexture = new n("box.png");
			}
			
			if (buildingTexture != null) {			
				landItems.add(buildingTexture);
				buildingAtlas.a(buildingTexture);
			}
		}
		

		// Called after the resource objects, which are the last additions passed to buildingAtlas.
		buildingAtlas.j();
		
		/////////////////
		// HUD
		/////////////////
		MainActivity.setTexturePath("textures/HUD/");
		
		//HUD ATLAS
		hudAtlas = new x(22);	
		
		
		// The HUD atlas receives soldiers.png, the ten digits, up to three building images, then
		// seven more HUD images before j().
		hudSoldiers = new n("soldiers.png");
		hudAtlas.a(hudSoldiers);
		
		digitZero = new n("zero.png");
		hudAtlas.a(digitZero);
		
		digitOne = new n("one.png");
		hudAtlas.a(digitOne);
		
		digitTwo = new n("two.png");
		hudAtlas.a(digitTwo);
		
		digitThree = new n("three.png");
		hudAtlas.a(digitThree);
		
		digitFour = new n("four.png");
		hudAtlas.a(digitFour);
		
		digitFive = new n("five.png");
		hudAtlas.a(digitFive);
		
		digitSix = new n("six.png");
		hudAtlas.a(digitSix);
		
		digitSeven = new n("seven.png");
		hudAtlas.a(digitSeven);
		
		digitEight = new n("eight.png");
		hudAtlas.a(digitEight);
		
		digitNine = new n("nine.png");
		hudAtlas.a(digitNine);
		
		// buildingId counts only matched IDs and stops assigning after three, but each matched
		// image is still passed to hudAtlas. With waveCount 4 and IDs {2, 3, 4, 5}, temple,
		// barracks and blacksmith fill hudBuilding0 to 2, and church is added to the atlas without
		// a field. These objects are new and separate from those in buildingItems, even though the
		// file names repeat.
		int buildingId = 0;
		for (int i = 0; i < MapGenerator.waveCount; i++) {
			buildingTexture = null;
			
			if (buildingIDsArray[i] == 2) { //temple
				buildingTexture = new n("temple.png");
			} else if (buildingIDsArray[i] == 3) { //barracks
				buildingTexture = new n("barracks.png");
			}  else if (buildingIDsArray[i] == 4) { //blacksmith
				buildingTexture = new n("blacksmith.png");
			}  else if (buildingIDsArray[i] == 5) { //church
				buildingTexture = new n("church.png");
			}  else if (buildingIDsArray[i] == 6) { //mine
				buildingTexture = new n("mine.png");
			}  else if (buildingIDsArray[i] == 7) { //tavern
				buildingTexture = new n("tavern.png");
			}  else if (buildingIDsArray[i] == 8) { //sawmill
				buildingTexture = new n("sawmill.png");
			}
			
			if (buildingTexture != null) {
				if (buildingId == 0) {
					hudBuilding0 = buildingTexture;
					buildingId++;
				} else if (buildingId == 1) {
					hudBuilding1 = buildingTexture;
					buildingId++;
				} else if (buildingId == 2) {
					hudBuilding2 = buildingTexture;
					buildingId++;
				}
				
				// Placed after the field assignment, so a matched image reaches the atlas whether
				// or not a hudBuilding field was free.
				hudAtlas.a(buildingTexture);
			}
		}
		
		minimap = new n("minimap.png");
		hudAtlas.a(minimap);
		
		soldiersSelected = new n("soldiersselected.png");
		hudAtlas.a(soldiersSelected);
		
		hudGold = new n("gold.png");
		hudAtlas.a(hudGold);
		
		hudSelection = new n("selection.png");
		hudAtlas.a(hudSelection);
		
		destination = new n("destination.png");
		hudAtlas.a(destination);
		
		// Built in the HUD folder but not passed to hudAtlas.a.
		hudHero = new n("hero.png");
		
		victory = new n("victory.png");
		hudAtlas.a(victory);
		
		defeat = new n("defeat.png");
		hudAtlas.a(defeat);
		
		// Like hudHero, built without being added; j() closes hudAtlas immediately after.
		hudTower = new n("tower.png");
		hudAtlas.j();
		
		if (MapGenerator.waveCount > 3) {
			if (buildingIDsArray[3] == 10) {
				// Uses the same IDs 10 to 14 as buildingSpecial but picks the HUD image. ID 14
				// names handofgod.png in both places, read from the buildings folder there and the
				// HUD folder here.
				hudSpecial = new n("fountainyouth.png");
			} else if (buildingIDsArray[3] == 11) {
				hudSpecial = new n("crystalview.png");
			}  else if (buildingIDsArray[3] == 12) {
				hudSpecial = new n("monster.png");
			}else if (buildingIDsArray[3] == 13) {
				hudSpecial = new n("goldthrone.png");
			}  else if (buildingIDsArray[3] == 14) {
				hudSpecial = new n("handofgod.png");
			}
		}
		
		spell = new n("spell.png");
		
		/////////////////
		// SOLDIERS
		/////////////////
		MainActivity.setTexturePath("textures/characters/soldiers/player/");
		
		// From here on, no object is passed to an atlas; only the file name and the count argument
		// vary between calls.
		soldierBlueIdleDown = new n("soldierblue_idle_down.png", 9, 1);
		soldierBlueIdleUp = new n("soldierblue_idle_up.png", 9, 1);
		soldierBlueIdleLeft = new n("soldierblue_idle_left.png", 9, 1);
		soldierBlueIdleRight = new n("soldierblue_idle_right.png", 9, 1);
		soldierBlueIdleRightDown = new n("soldierblue_idle_rightdown.png", 9, 1);
		soldierBlueIdleRightUp = new n("soldierblue_idle_rightup.png", 9, 1);
		soldierBlueIdleLeftDown = new n("soldierblue_idle_leftdown.png", 9, 1);
		soldierBlueIdleLeftUp = new n("soldierblue_idle_leftup.png", 9, 1);
		
		soldierBlueWalkRight = new n("soldierblue_walk_right.png", 8, 1);
		soldierBlueWalkLeft = new n("soldierblue_walk_left.png", 8, 1);
		soldierBlueWalkDown = new n("soldierblue_walk_down.png", 8, 1);
		soldierBlueWalkUp = new n("soldierblue_walk_up.png", 8, 1);
		soldierBlueWalkDownRight = new n("soldierblue_walk_downright.png", 8, 1);
		soldierBlueWalkDownLeft = new n("soldierblue_walk_downleft.png", 8, 1);
		soldierBlueWalkUpLeft = new n("soldierblue_walk_upleft.png", 8, 1);
		soldierBlueWalkUpRight = new n("soldierblue_walk_upright.png", 8, 1);
		
		soldierBlueRunRight = new n("soldierblue_run_right.png", 8, 1);
		soldierBlueRunLeft = new n("soldierblue_run_left.png", 8, 1);
		soldierBlueRunDown = new n("soldierblue_run_down.png", 8, 1);
		soldierBlueRunUp = new n("soldierblue_run_up.png", 8, 1);
		soldierBlueRunDownRight = new n("soldierblue_run_downright.png", 8, 1);
		soldierBlueRunDownLeft = new n("soldierblue_run_downleft.png", 8, 1);
		soldierBlueRunUpLeft = new n("soldierblue_run_upleft.png", 8, 1);
		soldierBlueRunUpRight = new n("soldierblue_run_upright.png", 8, 1);
		
		soldierBlueAttackRight = new n("soldierblue_attack_right.png", 13, 1);
		soldierBlueAttackLeft = new n("soldierblue_attack_left.png", 13, 1);
		soldierBlueAttackDown = new n("soldierblue_attack_down.png", 13, 1);
		soldierBlueAttackUp = new n("soldierblue_attack_up.png", 13, 1);
		soldierBlueAttackDownRight = new n("soldierblue_attack_downright.png", 13, 1);
		soldierBlueAttackDownLeft = new n("soldierblue_attack_downleft.png", 13, 1);
		soldierBlueAttackUpLeft = new n("soldierblue_attack_upleft.png", 13, 1);
		soldierBlueAttackUpRight = new n("soldierblue_attack_upright.png", 13, 1);
		
		soldierBlueFlinchRight = new n("soldierblue_flinch_right.png", 9, 1);
		soldierBlueFlinchLeft = new n("soldierblue_flinch_left.png", 9, 1);
		soldierBlueFlinchDown = new n("soldierblue_flinch_down.png", 9, 1);
		soldierBlueFlinchUp = new n("soldierblue_flinch_up.png", 9, 1);
		soldierBlueFlinchDownRight = new n("soldierblue_flinch_downright.png", 9, 1);
		soldierBlueFlinchDownLeft = new n("soldierblue_flinch_downleft.png", 9, 1);
		soldierBlueFlinchUpLeft = new n("soldierblue_flinch_upleft.png", 9, 1);
		soldierBlueFlinchUpRight = new n("soldierblue_flinch_upright.png", 9, 1);
		
		soldierBlueDeadRight = new n("soldierblue_dead_right.png", 9, 1);
		soldierBlueDeadLeft = new n("soldierblue_dead_left.png", 9, 1);
		soldierBlueDeadDown = new n("soldierblue_dead_down.png", 9, 1);
		soldierBlueDeadUp = new n("soldierblue_dead_up.png", 9, 1);
		soldierBlueDeadDownRight = new n("soldierblue_dead_downright.png", 9, 1);
		soldierBlueDeadDownLeft = new n("soldierblue_dead_downleft.png", 9, 1);
		soldierBlueDeadUpLeft = new n("soldierblue_dead_upleft.png", 9, 1);
		soldierBlueDeadUpRight = new n("soldierblue_dead_upright.png", 9, 1);
		
		MainActivity.setTexturePath("textures/characters/clerics/player/");
		
		clericIdleDown = new n("cleric_idle_down.png", 9, 1);
		clericIdleUp = new n("cleric_idle_up.png", 9, 1);
		clericIdleLeft = new n("cleric_idle_left.png", 9, 1);
		clericIdleRight = new n("cleric_idle_right.png", 9, 1);
		clericIdleRightDown = new n("cleric_idle_rightdown.png", 9, 1);
		clericIdleRightUp = new n("cleric_idle_rightup.png", 9, 1);
		clericIdleLeftDown = new n("cleric_idle_leftdown.png", 9, 1);
		clericIdleLeftUp = new n("cleric_idle_leftup.png", 9, 1);
		
		clericWalkRight = new n("cleric_walk_right.png", 8, 1);
		clericWalkLeft = new n("cleric_walk_left.png", 8, 1);
		clericWalkDown = new n("cleric_walk_down.png", 8, 1);
		clericWalkUp = new n("cleric_walk_up.png", 8, 1);
		clericWalkLeftDown = new n("cleric_walk_leftdown.png", 8, 1);
		clericWalkRightDown = new n("cleric_walk_rightdown.png", 8, 1);
		clericWalkLeftUp = new n("cleric_walk_leftup.png", 8, 1);
		clericWalkRightUp = new n("cleric_walk_rightup.png", 8, 1);
		
		clericRunRight = new n("cleric_run_right.png", 8, 1);
		clericRunLeft = new n("cleric_run_left.png", 8, 1);
		clericRunDown = new n("cleric_run_down.png", 8, 1);
		clericRunUp = new n("cleric_run_up.png", 8, 1);
		clericRunRightDown = new n("cleric_run_rightdown.png", 8, 1);
		clericRunLeftDown = new n("cleric_run_leftdown.png", 8, 1);
		clericRunLeftUp = new n("cleric_run_leftup.png", 8, 1);
		clericRunRightUp = new n("cleric_run_rightup.png", 8, 1);
		
		clericAttackRight = new n("cleric_attack_right.png", 13, 1);
		clericAttackLeft = new n("cleric_attack_left.png", 13, 1);
		clericAttackDown = new n("cleric_attack_down.png", 13, 1);
		clericAttackUp = new n("cleric_attack_up.png", 13, 1);
		clericAttackRightDown = new n("cleric_attack_rightdown.png", 13, 1);
		clericAttackLeftDown = new n("cleric_attack_leftdown.png", 13, 1);
		clericAttackLeftUp = new n("cleric_attack_leftup.png", 13, 1);
		clericAttackRightUp = new n("cleric_attack_rightup.png", 13, 1);
		
		clericFlinchRight = new n("cleric_flinch_right.png", 9, 1);
		clericFlinchLeft = new n("cleric_flinch_left.png", 9, 1);
		clericFlinchDown = new n("cleric_flinch_down.png", 9, 1);
		clericFlinchUp = new n("cleric_flinch_up.png", 9, 1);
		clericFlinchRightDown = new n("cleric_flinch_rightdown.png", 9, 1);
		clericFlinchLeftDown = new n("cleric_flinch_leftdown.png", 9, 1);
		clericFlinchLeftUp = new n("cleric_flinch_leftup.png", 9, 1);
		clericFlinchRightUp = new n("cleric_flinch_rightup.png", 9, 1);
		
		// The cleric dead files use count 13, where the blue soldier's dead set uses 9.
		clericDeadRight = new n("cleric_dead_right.png", 13, 1);
		clericDeadLeft = new n("cleric_dead_left.png", 13, 1);
		clericDeadDown = new n("cleric_dead_down.png", 13, 1);
		clericDeadUp = new n("cleric_dead_up.png", 13, 1);
		clericDeadRightDown = new n("cleric_dead_rightdown.png", 13, 1);
		clericDeadLeftDown = new n("cleric_dead_leftdown.png", 13, 1);
		clericDeath4 = new n("cleric_dead_leftup.png", 13, 1);
		clericDeath6 = new n("cleric_dead_rightup.png", 13, 1);
		
		clericCastRight = new n("cleric_cast_right.png", 13, 1);
		clericCastLeft = new n("cleric_cast_left.png", 13, 1);
		clericCastDown = new n("cleric_cast_down.png", 13, 1);
		clericCastUp = new n("cleric_cast_up.png", 13, 1);
		clericCastRightDown = new n("cleric_cast_rightdown.png", 13, 1);
		clericCastLeftDown = new n("cleric_cast_leftdown.png", 13, 1);
		clericHeal4 = new n("cleric_cast_leftup.png", 13, 1);
		clericHeal6 = new n("cleric_cast_rightup.png", 13, 1);
		
		//EnemySoldier
		if (MainActivity.randomB == 0) {
			// The folder follows randomB: 0 to 3 select soldier1 to soldier4. For any other value
			// no path is set here, so the enemy files are requested from the cleric folder set
			// just above.
			MainActivity.setTexturePath("textures/characters/soldiers/AI/soldier1/");
		} else if (MainActivity.randomB == 1) {
			MainActivity.setTexturePath("textures/characters/soldiers/AI/soldier2/");
		} else if (MainActivity.randomB == 2) {
			MainActivity.setTexturePath("textures/characters/soldiers/AI/soldier3/");
		} else if (MainActivity.randomB == 3) {
			MainActivity.setTexturePath("textures/characters/soldiers/AI/soldier4/");
		}
		
		soldierRedIdleDown = new n("soldierred_idle_down.png", 9, 1);
		soldierRedIdleUp = new n("soldierred_idle_up.png", 9, 1);
		soldierRedIdleLeft = new n("soldierred_idle_left.png", 9, 1);
		soldierRedIdleRight = new n("soldierred_idle_right.png", 9, 1);
		soldierRedIdleRightDown = new n("soldierred_idle_rightdown.png", 9, 1);
		soldierRedIdleRightUp = new n("soldierred_idle_rightup.png", 9, 1);
		soldierRedIdleLeftDown = new n("soldierred_idle_leftdown.png", 9, 1);
		soldierRedIdleLeftUp = new n("soldierred_idle_leftup.png", 9, 1);
		
		soldierRedWalkRight = new n("soldierred_walk_right.png", 8, 1);
		soldierRedWalkLeft = new n("soldierred_walk_left.png", 8, 1);
		soldierRedWalkDown = new n("soldierred_walk_down.png", 8, 1);
		soldierRedWalkUp = new n("soldierred_walk_up.png", 8, 1);
		soldierRedWalkDownRight = new n("soldierred_walk_downright.png", 8, 1);
		soldierRedWalkDownLeft = new n("soldierred_walk_downleft.png", 8, 1);
		soldierRedWalkUpLeft = new n("soldierred_walk_upleft.png", 8, 1);
		soldierRedWalkUpRight = new n("soldierred_walk_upright.png", 8, 1);
		
		soldierRedRunRight = new n("soldierred_run_right.png", 8, 1);
		soldierRedRunLeft = new n("soldierred_run_left.png", 8, 1);
		soldierRedRunDown = new n("soldierred_run_down.png", 8, 1);
		soldierRedRunUp = new n("soldierred_run_up.png", 8, 1);
		soldierRedRunDownRight = new n("soldierred_run_downright.png", 8, 1);
		soldierRedRunDownLeft = new n("soldierred_run_downleft.png", 8, 1);
		soldierRedRunUpLeft = new n("soldierred_run_upleft.png", 8, 1);
		soldierRedRunUpRight = new n("soldierred_run_upright.png", 8, 1);
		
		// Attack uses 13, except for randomB 2, which gives 11.
		int count = 13;
		if (MainActivity.randomB == 2) { count = 11; }
		
		soldierRedAttackRight = new n("soldierred_attack_right.png", count, 1);
		soldierRedAttackLeft = new n("soldierred_attack_left.png", count, 1);
		soldierRedAttackDown = new n("soldierred_attack_down.png", count, 1);
		soldierRedAttackUp = new n("soldierred_attack_up.png", count, 1);
		soldierRedAttackDownRight = new n("soldierred_attack_downright.png", count, 1);
		soldierRedAttackDownLeft = new n("soldierred_attack_downleft.png", count, 1);
		soldierRedAttackUpLeft = new n("soldierred_attack_upleft.png", count, 1);
		soldierRedAttackUpRight = new n("soldierred_attack_upright.png", count, 1);
		
		
		// Flinch uses 9 by default, 7 for randomB 1, and 8 for randomB 2.
		count = 9;
		if (MainActivity.randomB == 1) { count = 7; }		
		if (MainActivity.randomB == 2) { count = 8; }
		
		soldierRedFlinchRight = new n("soldierred_flinch_right.png", count, 1);
		soldierRedFlinchLeft = new n("soldierred_flinch_left.png", count, 1);
		soldierRedFlinchDown = new n("soldierred_flinch_down.png", count, 1);
		soldierRedFlinchUp = new n("soldierred_flinch_up.png", count, 1);
		soldierRedFlinchDownRight = new n("soldierred_flinch_downright.png", count, 1);
		soldierRedFlinchDownLeft = new n("soldierred_flinch_downleft.png", count, 1);
		soldierRedFlinchUpLeft = new n("soldierred_flinch_upleft.png", count, 1);
		soldierRedFlinchUpRight = new n("soldierred_flinch_upright.png", count, 1);
		
		// Dead uses 9 for randomB 0 or any value outside 1 to 3, and 11 for 1, 2 and 3. Full trace
		// for randomB 2: soldier3 folder, attack 11, flinch 8, dead 11.
		count = 9;
		if (MainActivity.randomB == 1) { count = 11; }
		if (MainActivity.randomB == 2) { count = 11; }
		if (MainActivity.randomB == 3) { count = 11; }
		
		soldierRedDeadRight = new n("soldierred_dead_right.png", count, 1);
		soldierRedDeadLeft = new n("soldierred_dead_left.png", count, 1);
		soldierRedDeadDown = new n("soldierred_dead_down.png", count, 1);
		soldierRedDeadUp = new n("soldierred_dead_up.png", count, 1);
		soldierRedDeadDownRight = new n("soldierred_dead_downright.png", count, 1);
		soldierRedDeadDownLeft = new n("soldierred_dead_downleft.png", count, 1);
		soldierRedDeadUpLeft = new n("soldierred_dead_upleft.png", count, 1);
		soldierRedDeadUpRight = new n("soldierred_dead_upright.png", count, 1);

		// count and deadCount start at 13 and 0 and are overwritten per world: world 0 gives 13
		// and 17, world 1 gives 13 and 13, world 2 gives 9 and 12. A primaryWorld outside 0 to 2
		// keeps 13 and 0 and sets no path, so files are requested from the enemy soldier folder.
		count = 13;
		int deadCount = 0;
				
		if (WaveManager.primaryWorld == 0) {
			MainActivity.setTexturePath("textures/characters/monsters/monster1/");
			count = 13;
			deadCount = 17;
		} else if (WaveManager.primaryWorld == 1) {
			MainActivity.setTexturePath("textures/characters/monsters/monster2/");
			count = 13;
			deadCount = 13;
		} else if (WaveManager.primaryWorld == 2) {
			MainActivity.setTexturePath("textures/characters/monsters/monster3/");
			count = 9;
			deadCount = 12;
		} 
			
		// Idle, walk and flinch use the fixed counts 9, 8 and 9 for every world; only attack and
		// dead take the per-world values.
		monsterIdleRight = new n("monster_idle_right.png", 9, 1);
		monsterIdleLeft = new n("monster_idle_left.png", 9, 1);
		monsterIdleDown = new n("monster_idle_down.png", 9, 1);
		monsterIdleUp = new n("monster_idle_up.png", 9, 1);
		monsterIdleDownRight = new n("monster_idle_downright.png", 9, 1);
		monsterIdleDownLeft = new n("monster_idle_downleft.png", 9, 1);
		monsterIdleUpLeft = new n("monster_idle_upleft.png", 9, 1);
		monsterIdleUpRight = new n("monster_idle_upright.png", 9, 1);

		monsterWalkRight = new n("monster_walk_right.png", 8, 1);
		monsterWalkLeft = new n("monster_walk_left.png", 8, 1);
		monsterWalkDown = new n("monster_walk_down.png", 8, 1);
		monsterWalkUp = new n("monster_walk_up.png", 8, 1);
		monsterWalkDownRight = new n("monster_walk_downright.png", 8, 1);
		monsterWalkDownLeft = new n("monster_walk_downleft.png", 8, 1);
		monsterWalkUpLeft = new n("monster_walk_upleft.png", 8, 1);
		monsterWalkUpRight = new n("monster_walk_upright.png", 8, 1);
		
		// World 0 reuses the walk file names for Move, so monsterMove and monsterWalk are distinct
		// objects built from the same files; other worlds load the run files.
		if (WaveManager.primaryWorld == 0) {
			monsterMoveRight = new n("monster_walk_right.png", 8, 1);
			monsterMoveLeft = new n("monster_walk_left.png", 8, 1);
			monsterMoveDown = new n("monster_walk_down.png", 8, 1);
			monsterMoveUp = new n("monster_walk_up.png", 8, 1);
			monsterMoveDownRight = new n("monster_walk_downright.png", 8, 1);
			monsterMoveDownLeft = new n("monster_walk_downleft.png", 8, 1);
			monsterMoveUpLeft = new n("monster_walk_upleft.png", 8, 1);
			monsterMoveUpRight = new n("monster_walk_upright.png", 8, 1);
		} else {
			monsterMoveRight = new n("monster_run_right.png", 8, 1);
			monsterMoveLeft = new n("monster_run_left.png", 8, 1);
			monsterMoveDown = new n("monster_run_down.png", 8, 1);
			monsterMoveUp = new n("monster_run_up.png", 8, 1);
			monsterMoveDownRight = new n("monster_run_downright.png", 8, 1);
			monsterMoveDownLeft = new n("monster_run_downleft.png", 8, 1);
			monsterMoveUpLeft = new n("monster_run_upleft.png", 8, 1);
			monsterMoveUpRight = new n("monster_run_upright.png", 8, 1);
		}
		
		monsterAttackRight = new n("monster_attack_right.png", count, 1);
		monsterAttackLeft = new n("monster_attack_left.png", count, 1);
		monsterAttackDown = new n("monster_attack_down.png", count, 1);
		monsterAttackUp = new n("monster_attack_up.png", count, 1);
		monsterAttackDownRight = new n("monster_attack_downright.png", count, 1);
		monsterAttackDownLeft = new n("monster_attack_downleft.png", count, 1);
		monsterAttackUpLeft = new n("monster_attack_upleft.png", count, 1);
		monsterAttackUpRight = new n("monster_attack_upright.png", count, 1);

		monsterFlinchRight = new n("monster_flinch_right.png", 9, 1);
		monsterFlinchLeft = new n("monster_flinch_left.png", 9, 1);
		monsterFlinchDown = new n("monster_flinch_down.png", 9, 1);
		monsterFlinchUp = new n("monster_flinch_up.png", 9, 1);
		monsterFlinchDownRight = new n("monster_flinch_downright.png", 9, 1);
		monsterFlinchDownLeft = new n("monster_flinch_downleft.png", 9, 1);
		monsterFlinchUpLeft = new n("monster_flinch_upleft.png", 9, 1);
		monsterFlinchUpRight = new n("monster_flinch_upright.png", 9, 1);
		
		monsterDeadRight = new n("monster_dead_right.png", deadCount, 1);
		monsterDeadLeft = new n("monster_dead_left.png", deadCount, 1);
		monsterDeadDown = new n("monster_dead_down.png", deadCount, 1);
		monsterDeadUp = new n("monster_dead_up.png", deadCount, 1);
		monsterDeadDownRight = new n("monster_dead_downright.png", deadCount, 1);
		monsterDeadDownLeft = new n("monster_dead_downleft.png", deadCount, 1);
		monsterDeadUpLeft = new n("monster_dead_upleft.png", deadCount, 1);
		monsterDeadUpRight = new n("monster_dead_upright.png", deadCount, 1);

		// Same table for the secondary world. If secondaryWorld is outside 0 to 2, count,
		// deadCount and the folder all carry over from the primary block, so the monster2 objects
		// are built from the same files and counts as the monster ones.
		if (WaveManager.secondaryWorld == 0) {
			MainActivity.setTexturePath("textures/characters/monsters/monster1/");
			count = 13;
			deadCount = 17;
		} else if (WaveManager.secondaryWorld == 1) {
			MainActivity.setTexturePath("textures/characters/monsters/monster2/");
			count = 13;
			deadCount = 13;
		} else if (WaveManager.secondaryWorld == 2) {
			MainActivity.setTexturePath("textures/characters/monsters/monster3/");
			count = 9;
			deadCount = 12;
		} 
		
		monster2IdleRight = new n("monster_idle_right.png", 9, 1);
		monster2IdleLeft = new n("monster_idle_left.png", 9, 1);
		monster2IdleDown = new n("monster_idle_down.png", 9, 1);
		monster2IdleUp = new n("monster_idle_up.png", 9, 1);
		monster2IdleDownRight = new n("monster_idle_downright.png", 9, 1);
		monster2IdleDownLeft = new n("monster_idle_downleft.png", 9, 1);
		monster2IdleUpLeft = new n("monster_idle_upleft.png", 9, 1);
		monster2IdleUpRight = new n("monster_idle_upright.png", 9, 1);

		monster2WalkRight = new n("monster_walk_right.png", 8, 1);
		monster2WalkLeft = new n("monster_walk_left.png", 8, 1);
		monster2WalkDown = new n("monster_walk_down.png", 8, 1);
		monster2WalkUp = new n("monster_walk_up.png", 8, 1);
		monster2WalkDownRight = new n("monster_walk_downright.png", 8, 1);
		monster2WalkDownLeft = new n("monster_walk_downleft.png", 8, 1);
		monster2WalkUpLeft = new n("monster_walk_upleft.png", 8, 1);
		monster2WalkUpRight = new n("monster_walk_upright.png", 8, 1);
		
		// The walk-or-run choice for Move is keyed on secondaryWorld in the same way it was keyed
		// on primaryWorld above.
		if (WaveManager.secondaryWorld == 0) {
			monster2MoveRight = new n("monster_walk_right.png", 8, 1);
			monster2MoveLeft = new n("monster_walk_left.png", 8, 1);
			monster2MoveDown = new n("monster_walk_down.png", 8, 1);
			monster2MoveUp = new n("monster_walk_up.png", 8, 1);
			monster2MoveDownRight = new n("monster_walk_downright.png", 8, 1);
			monster2MoveDownLeft = new n("monster_walk_downleft.png", 8, 1);
			monster2MoveUpLeft = new n("monster_walk_upleft.png", 8, 1);
			monster2MoveUpRight = new n("monster_walk_upright.png", 8, 1);
		} else {
			monster2MoveRight = new n("monster_run_right.png", 8, 1);
			monster2MoveLeft = new n("monster_run_left.png", 8, 1);
			monster2MoveDown = new n("monster_run_down.png", 8, 1);
			monster2MoveUp = new n("monster_run_up.png", 8, 1);
			monster2MoveDownRight = new n("monster_run_downright.png", 8, 1);
			monster2MoveDownLeft = new n("monster_run_downleft.png", 8, 1);
			monster2MoveUpLeft = new n("monster_run_upleft.png", 8, 1);
			monster2MoveUpRight = new n("monster_run_upright.png", 8, 1);
		}
		
		monster2AttackRight = new n("monster_attack_right.png", count, 1);
		monster2AttackLeft = new n("monster_attack_left.png", count, 1);
		monster2AttackDown = new n("monster_attack_down.png", count, 1);
		monster2AttackUp = new n("monster_attack_up.png", count, 1);
		monster2AttackDownRight = new n("monster_attack_downright.png", count, 1);
		monster2AttackDownLeft = new n("monster_attack_downleft.png", count, 1);
		monster2AttackUpLeft = new n("monster_attack_upleft.png", count, 1);
		monster2AttackUpRight = new n("monster_attack_upright.png", count, 1);

		monster2FlinchRight = new n("monster_flinch_right.png", 9, 1);
		monster2FlinchLeft = new n("monster_flinch_left.png", 9, 1);
		monster2FlinchDown = new n("monster_flinch_down.png", 9, 1);
		monster2FlinchUp = new n("monster_flinch_up.png", 9, 1);
		monster2FlinchDownRight = new n("monster_flinch_downright.png", 9, 1);
		monster2FlinchDownLeft = new n("monster_flinch_downleft.png", 9, 1);
		monster2FlinchUpLeft = new n("monster_flinch_upleft.png", 9, 1);
		monster2FlinchUpRight = new n("monster_flinch_upright.png", 9, 1);
		
		monster2DeadRight = new n("monster_dead_right.png", deadCount, 1);
		monster2DeadLeft = new n("monster_dead_left.png", deadCount, 1);
		monster2DeadDown = new n("monster_dead_down.png", deadCount, 1);
		monster2DeadUp = new n("monster_dead_up.png", deadCount, 1);
		monster2DeadDownRight = new n("monster_dead_downright.png", deadCount, 1);
		monster2DeadDownLeft = new n("monster_dead_downleft.png", deadCount, 1);
		monster2DeadUpLeft = new n("monster_dead_upleft.png", deadCount, 1);
		monster2DeadUpRight = new n("monster_dead_upright.png", deadCount, 1);
		
		// Per-type values for idle, attack, flinch and dead: type 0 gives 8, 11, 9, 9; type 1
		// gives 9, 13, 9, 11; type 2 gives 9, 13, 9, 9; type 3 gives 7, 13, 7, 9. The zeros are
		// starting values, so a type outside 0 to 3 passes 0 to every per-type call and sets no
		// folder, leaving the monster2 folder in effect.
		count = 0;
		int heroAttackCount = 0;
		int heroFlinchCount = 0;
		int heroDeadCount = 0;
				
		if (HeroManager.heroTypes[0] == 0) {
			MainActivity.setTexturePath("textures/characters/heros/hero1/");
			count = 8;
			heroAttackCount = 11;
			heroFlinchCount = 9;
			heroDeadCount = 9;
		} else if (HeroManager.heroTypes[0] == 1) {
			MainActivity.setTexturePath("textures/characters/heros/hero2/");
			count = 9;
			heroAttackCount = 13;
			heroFlinchCount = 9;
			heroDeadCount = 11;
		} else if (HeroManager.heroTypes[0] == 2) {
			MainActivity.setTexturePath("textures/characters/heros/hero3/");
			count = 9;
			heroAttackCount = 13;
			heroFlinchCount = 9;
			heroDeadCount = 9;
		} else if (HeroManager.heroTypes[0] == 3) {
			MainActivity.setTexturePath("textures/characters/heros/hero4/");
			count = 7;
			heroAttackCount = 13;
			heroFlinchCount = 7;
			heroDeadCount = 9;
		}
		
		hero1IdleRight = new n("hero_idle_right.png", count, 1);
		hero1IdleLeft = new n("hero_idle_left.png", count, 1);
		hero1IdleDown = new n("hero_idle_down.png", count, 1);
		hero1IdleUp = new n("hero_idle_up.png", count, 1);
		hero1IdleDownRight = new n("hero_idle_downright.png", count, 1);
		hero1IdleDownLeft = new n("hero_idle_downleft.png", count, 1);
		hero1IdleUpLeft = new n("hero_idle_upleft.png", count, 1);
		hero1IdleUpRight = new n("hero_idle_upright.png", count, 1);

		// Walk always uses count 8, whatever the hero type.
		hero1WalkRight = new n("hero_walk_right.png", 8, 1);
		hero1WalkLeft = new n("hero_walk_left.png", 8, 1);
		hero1WalkDown = new n("hero_walk_down.png", 8, 1);
		hero1WalkUp = new n("hero_walk_up.png", 8, 1);
		hero1WalkDownRight = new n("hero_walk_downright.png", 8, 1);
		hero1WalkDownLeft = new n("hero_walk_downleft.png", 8, 1);
		hero1WalkUpLeft = new n("hero_walk_upleft.png", 8, 1);
		hero1WalkUpRight = new n("hero_walk_upright.png", 8, 1);
		
		// Trace: with heroTypes[0] equal to 2, hero1MoveRight is built from hero_run_right.png and
		// hero1MoveUpLeft from hero_walk_upleft.png. With type 1, both come from walk files.
		if (HeroManager.heroTypes[0] == 1) {
			hero1MoveRight = new n("hero_walk_right.png", 8, 1);
			hero1MoveLeft = new n("hero_walk_left.png", 8, 1);
			hero1MoveDown = new n("hero_walk_down.png", 8, 1);
			hero1MoveUp = new n("hero_walk_up.png", 8, 1);
			hero1MoveDownRight = new n("hero_walk_downright.png", 8, 1);
			hero1MoveDownLeft = new n("hero_walk_downleft.png", 8, 1);
			hero1MoveUpLeft = new n("hero_walk_upleft.png", 8, 1);
			hero1MoveUpRight = new n("hero_walk_upright.png", 8, 1);
		} else {
			hero1MoveRight = new n("hero_run_right.png", 8, 1);
			hero1MoveLeft = new n("hero_run_left.png", 8, 1);
			hero1MoveDown = new n("hero_run_down.png", 8, 1);
			hero1MoveUp = new n("hero_run_up.png", 8, 1);
			hero1MoveDownRight = new n("hero_walk_downright.png", 8, 1);
			hero1MoveDownLeft = new n("hero_walk_downleft.png", 8, 1);
			hero1MoveUpLeft = new n("hero_walk_upleft.png", 8, 1);
			hero1MoveUpRight = new n("hero_walk_upright.png", 8, 1);
		}
		
		hero1AttackRight = new n("hero_attack_right.png", heroAttackCount, 1);
		hero1AttackLeft = new n("hero_attack_left.png", heroAttackCount, 1);
		hero1AttackDown = new n("hero_attack_down.png", heroAttackCount, 1);
		hero1AttackUp = new n("hero_attack_up.png", heroAttackCount, 1);
		hero1AttackDownRight = new n("hero_attack_downright.png", heroAttackCount, 1);
		hero1AttackDownLeft = new n("hero_attack_downleft.png", heroAttackCount, 1);
		hero1AttackUpLeft = new n("hero_attack_upleft.png", heroAttackCount, 1);
		hero1AttackUpRight = new n("hero_attack_upright.png", heroAttackCount, 1);

		hero1FlinchRight = new n("hero_flinch_right.png", heroFlinchCount, 1);
		hero1FlinchLeft = new n("hero_flinch_left.png", heroFlinchCount, 1);
		hero1FlinchDown = new n("hero_flinch_down.png", heroFlinchCount, 1);
		hero1FlinchUp = new n("hero_flinch_up.png", heroFlinchCount, 1);
		hero1FlinchDownRight = new n("hero_flinch_downright.png", heroFlinchCount, 1);
		hero1FlinchDownLeft = new n("hero_flinch_downleft.png", heroFlinchCount, 1);
		hero1FlinchUpLeft = new n("hero_flinch_upleft.png", heroFlinchCount, 1);
		hero1FlinchUpRight = new n("hero_flinch_upright.png", heroFlinchCount, 1);
		
		hero1DeadRight = new n("hero_dead_right.png", heroDeadCount, 1);
		hero1DeadLeft = new n("hero_dead_left.png", heroDeadCount, 1);
		hero1DeadDown = new n("hero_dead_down.png", heroDeadCount, 1);
		hero1DeadUp = new n("hero_dead_up.png", heroDeadCount, 1);
		hero1DeadDownRight = new n("hero_dead_downright.png", heroDeadCount, 1);
		hero1DeadDownLeft = new n("hero_dead_downleft.png", heroDeadCount, 1);
		hero1DeadUpLeft = new n("hero_dead_upleft.png", heroDeadCount, 1);
		hero1DeadUpRight = new n("hero_dead_upright.png", heroDeadCount, 1);
		
		// The second hero is optional: with heroCount 1 or less the block is skipped and no folder
		// change happens. Inside, the counts are reset to 0 first, so a second type outside 0 to 3
		// passes 0 rather than the first hero's values.
		if (HeroManager.heroCount > 1) {
			count = 0;
			heroAttackCount = 0;
			heroFlinchCount = 0;
			heroDeadCount = 0;
			
			if (HeroManager.heroTypes[1] == 0) {
				MainActivity.setTexturePath("textures/characters/heros/hero1/");
				count = 8;
				heroAttackCount = 11;
				heroFlinchCount = 9;
				heroDeadCount = 9;
			} else if (HeroManager.heroTypes[1] == 1) {
				MainActivity.setTexturePath("textures/characters/heros/hero2/");
				count = 9;
				heroAttackCount = 13;
				heroFlinchCount = 9;
				heroDeadCount = 11;
			} else if (HeroManager.heroTypes[1] == 2) {
				MainActivity.setTexturePath("textures/characters/heros/hero3/");
				count = 9;
				heroAttackCount = 13;
				heroFlinchCount = 9;
				heroDeadCount = 9;
			} else if (HeroManager.heroTypes[1] == 3) {
				MainActivity.setTexturePath("textures/characters/heros/hero4/");
				count = 7;
				heroAttackCount = 13;
				heroFlinchCount = 7;
				heroDeadCount = 9;
			}
			
			hero2IdleRight = new n("hero_idle_right.png", count, 1);
			hero2IdleLeft = new n("hero_idle_left.png", count, 1);
			hero2IdleDown = new n("hero_idle_down.png", count, 1);
			hero2IdleUp = new n("hero_idle_up.png", count, 1);
			hero2IdleDownRight = new n("hero_idle_downright.png", count, 1);
			hero2IdleDownLeft = new n("hero_idle_downleft.png", count, 1);
			hero2IdleUpLeft = new n("hero_idle_upleft.png", count, 1);
			hero2IdleUpRight = new n("hero_idle_upright.png", count, 1);

			hero2WalkRight = new n("hero_walk_right.png", 8, 1);
			hero2WalkLeft = new n("hero_walk_left.png", 8, 1);
			hero2WalkDown = new n("hero_walk_down.png", 8, 1);
			hero2WalkUp = new n("hero_walk_up.png", 8, 1);
			hero2WalkDownRight = new n("hero_walk_downright.png", 8, 1);
			hero2WalkDownLeft = new n("hero_walk_downleft.png", 8, 1);
			hero2WalkUpLeft = new n("hero_walk_upleft.png", 8, 1);
			hero2WalkUpRight = new n("hero_walk_upright.png", 8, 1);
			
			// Same rule as for the first hero: type 1 takes all walk files, every other type takes
			// run files for the straight directions and walk files for the diagonals.
			if (HeroManager.heroTypes[1] == 1) {
				hero2MoveRight = new n("hero_walk_right.png", 8, 1);
				hero2MoveLeft = new n("hero_walk_left.png", 8, 1);
				hero2MoveDown = new n("hero_walk_down.png", 8, 1);
				hero2MoveUp = new n("hero_walk_up.png", 8, 1);
				hero2MoveDownRight = new n("hero_walk_downright.png", 8, 1);
				hero2MoveDownLeft = new n("hero_walk_downleft.png", 8, 1);
				hero2MoveUpLeft = new n("hero_walk_upleft.png", 8, 1);
				hero2MoveUpRight = new n("hero_walk_upright.png", 8, 1);
			} else {
				hero2MoveRight = new n("hero_run_right.png", 8, 1);
				hero2MoveLeft = new n("hero_run_left.png", 8, 1);
				hero2MoveDown = new n("hero_run_down.png", 8, 1);
				hero2MoveUp = new n("hero_run_up.png", 8, 1);
				hero2MoveDownRight = new n("hero_walk_downright.png", 8, 1);
				hero2MoveDownLeft = new n("hero_walk_downleft.png", 8, 1);
				hero2MoveUpLeft = new n("hero_walk_upleft.png", 8, 1);
				hero2MoveUpRight = new n("hero_walk_upright.png", 8, 1);
			}
			
			hero2AttackRight = new n("hero_attack_right.png", heroAttackCount, 1);
			hero2AttackLeft = new n("hero_attack_left.png", heroAttackCount, 1);
			hero2AttackDown = new n("hero_attack_down.png", heroAttackCount, 1);
			hero2AttackUp = new n("hero_attack_up.png", heroAttackCount, 1);
			hero2AttackDownRight = new n("hero_attack_downright.png", heroAttackCount, 1);
			hero2AttackDownLeft = new n("hero_attack_downleft.png", heroAttackCount, 1);
			hero2AttackUpLeft = new n("hero_attack_upleft.png", heroAttackCount, 1);
			hero2AttackUpRight = new n("hero_attack_upright.png", heroAttackCount, 1);

			hero2FlinchRight = new n("hero_flinch_right.png", heroFlinchCount, 1);
			hero2FlinchLeft = new n("hero_flinch_left.png", heroFlinchCount, 1);
			hero2FlinchDown = new n("hero_flinch_down.png", heroFlinchCount, 1);
			hero2FlinchUp = new n("hero_flinch_up.png", heroFlinchCount, 1);
			hero2FlinchDownRight = new n("hero_flinch_downright.png", heroFlinchCount, 1);
			hero2FlinchDownLeft = new n("hero_flinch_downleft.png", heroFlinchCount, 1);
			hero2FlinchUpLeft = new n("hero_flinch_upleft.png", heroFlinchCount, 1);
			hero2FlinchUpRight = new n("hero_flinch_upright.png", heroFlinchCount, 1);
			
			hero2DeadRight = new n("hero_dead_right.png", heroDeadCount, 1);
			hero2DeadLeft = new n("hero_dead_left.png", heroDeadCount, 1);
			hero2DeadDown = new n("hero_dead_down.png", heroDeadCount, 1);
			hero2DeadUp = new n("hero_dead_up.png", heroDeadCount, 1);
			hero2DeadDownRight = new n("hero_dead_downright.png", heroDeadCount, 1);
			hero2DeadDownLeft = new n("hero_dead_downleft.png", heroDeadCount, 1);
			hero2DeadUpLeft = new n("hero_dead_upleft.png", heroDeadCount, 1);
			hero2DeadUpRight = new n("hero_dead_upright.png", heroDeadCount, 1);
		}
		
		/////////////////
		// CHARACTERS
		/////////////////
		MainActivity.setTexturePath("textures/characters/");
		// healthIcon and xpIcon both come from the characters folder.
		healthIcon = new n("health.png");	
		
		MainActivity.setTexturePath("textures/characters/");
		xpIcon = new n("xp.png");	
		
		/////////////////
		// EFFECTS
		/////////////////
		MainActivity.setTexturePath("textures/land/buildings/");
		// Flame is read from the buildings folder with count 17, although it is grouped with the
		// effects.
		flameEffect = new n("flame1.png", 17, 1);
				
		MainActivity.setTexturePath("textures/characters/");
		bloodEffect = new n("blood1.png", 6, 1);
		
		MainActivity.setTexturePath("textures/effects/");
		// Built only when MainActivity.startLevel is 0. On any other level the field keeps its
		// previous value, which is null after releaseTextures.
		if (MainActivity.startLevel == 0) {
			shockwaveEffect = new n("shockwave.png", 6, 1);
		}
		
		MainActivity.setTexturePath("textures/effects/");
		healEffect = new n("heal.png", 6, 1);
		
		MainActivity.setTexturePath("textures/characters/");
		// This selection.png comes from the characters folder and is a different object from
		// hudSelection, which is built from the HUD folder's selection.png.
		selectionEffect = new n("selection.png", 3, 1);
		
		/////////////////
		// ANIMALS
		/////////////////
		MainActivity.setTexturePath("textures/land/animals/crow/");
		crowFlyLeft = new n("fly_left.png", 16, 1);
		crowFlyRight = new n("fly_right.png", 16, 1);
		crowFlyUp = new n("fly_up.png", 16, 1);
		crowFlyDown = new n("fly_down.png", 16, 1);
		crowFlyUpLeft = new n("fly_upleft.png", 16, 1);
		crowFlyUpRight = new n("fly_upright.png", 16, 1);
		crowFlyDownLeft = new n("fly_downleft.png", 16, 1);
		crowFlyDownRight = new n("fly_downright.png", 16, 1);
		
		/////////////////
		// TOWER
		/////////////////
		MainActivity.setTexturePath("textures/land/buildings/");
		
		// archerTower1 is the same on every load; only archerTower2 depends on randomB.
		archerTower1 = new n("archertower1.png");
		
		// For a randomB outside 0 to 3 none of these branches runs, so archerTower2 keeps its
		// previous value, which is null after a release.
		if (MainActivity.randomB == 0) {
			archerTower2 = new n("archertower2.png");
		} else if (MainActivity.randomB == 1) {
			archerTower2 = new n("archertower2.png");
		} else if (MainActivity.randomB == 2) {
			archerTower2 = new n("archertower3.png");
		} else if (MainActivity.randomB == 3) {
			archerTower2 = new n("archertower4.png");
		} 
		
		MainActivity.setTexturePath("textures/land/buildings/");
		// arrow is built from the same buildings folder as the archer towers, outside any atlas.
		arrow = new n("arrow.png");

		// The load ends the same way a release does, asking the runtime to collect the objects
		// that the new assignments replaced.
		System.gc();
	}
}
