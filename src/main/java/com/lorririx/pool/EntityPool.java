/*
 * Keeps a fixed pool of PathWalker entities that are built once, hidden, and reused by spawn, and
 * restores army and wave state from a saved game. The constructor builds the pool and puts each
 * walker on the engine's layer 4. spawn and getEntity then work on the shared static list, and
 * dispose tears every walker down and drops that list. receiveState reads a save record field by
 * field in one fixed order, reconfiguring ArmyManager's soldiers and clerics, hero placement and
 * the wave planner's front and flank groups, then fills the planner's unit lists from the restored
 * cleric state. Because the list and the tuning values are static, every caller shares one pool,
 * and spawn and getEntity need a constructed pool that has not been disposed.
 */
package com.lorririx.pool;

import com.lorririx.game.army.ArmyManager;
import com.game.hero.HeroManager;
import com.grid.model.MapGenerator;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.SpriteManager;
import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.stickycoding.rokon.n;

import java.util.ArrayList;

/**
 * Only one pool exists at a time: the walker list and the tuning values are static, so a second
 * constructor call replaces what the first one set up.
 */
public final class EntityPool {

	private static int sequence = 0;
	/**
	 * Raw ArrayList of PathWalker, so every read needs a cast; createPool assigns it and dispose
	 * clears it and sets it to null.
	 */
	public static ArrayList entities;
	/**
	 * Engine whose layer 4 receives every pooled walker; only createPool uses it, and dispose
	 * releases the reference.
	 */
	private Engine layer;
	/**
	 * Static default that the constructor resets to 8 each time a pool is built.
	 */
	public static int slotLimit = 8;
	/**
	 * Reset to 4 by the constructor, then overwritten with the value stored in the save file when
	 * receiveState reads a record.
	 */
	public static int groupSize = 4;

	/**
	 * Plain index lookup, so getEntity(n) returns the walker whose id is n, because createPool
	 * gives each walker its list index as its id. An index outside 0..93 throws
	 * IndexOutOfBoundsException, and calling this after dispose throws NullPointerException
	 * because the list has been set to null.
	 */
	public static PathWalker getEntity(int score) {
		return (PathWalker) entities.get(score);
	}

	// Reuses the first hidden entity; if every entity is visible, the last
	// one checked is returned unchanged.
	public static PathWalker spawn(int kind, int targetId, float x, float y,
			int tileX, int tileY, n texture) {
		// Starts as null, so an empty list makes spawn return null instead of a walker.
		PathWalker walker = null;
		int i = 0;
		while (i < entities.size()) {
			walker = (PathWalker) entities.get(i);
			// Visible walkers are in use and are passed over; the index only advances on this
			// path.
			if (walker.visible) {
				i++;
				continue;
			}
			// kind and targetId are stored in the startX and startY fields, not treated as
			// coordinates, so code that reads those fields gets the spawn kind and target back.
			walker.startX = kind;
			walker.startY = targetId;
			// The pixel position goes through a(x, y), then the tile values go through c and d, in
			// that order, before the walker is shown.
			walker.a(x, y);
			walker.c(tileX);
			walker.d(tileY);
			// A null texture leaves whatever texture the recycled walker already had, so callers
			// that pass null get the previous occupant's look.
			if (texture != null) {
				walker.a(texture);
			}
			walker.show();
			// Stops at the first hidden walker, so later hidden walkers stay untouched for future
			// calls.
			break;
		}
		return walker;
	}

	/**
	 * Builds the pool at once, so a new EntityPool is ready for spawn and getEntity as soon as the
	 * constructor returns.
	 */
	public EntityPool(Engine pubWorld) {
		layer = pubWorld;
		// Replaces the static list with a fresh one. Walkers from an earlier pool are not disposed
		// here; only dispose releases them.
		createPool();
		// The static tuning values are reset only after the pool exists, which undoes any value a
		// previous receiveState loaded into groupSize.
		slotLimit = 8;
		groupSize = 4;
	}

	/**
	 * Creates exactly 94 walkers, each hidden and attached to the engine, so the pool never grows
	 * later and spawn can only reuse these.
	 */
	private void createPool() {
		entities = new ArrayList();
		for (int i = 0; i < 94; i++) {
			PathWalker no = new PathWalker();
			// The id matches the list index, which is what makes getEntity(id) and the walker's
			// own id agree.
			no.id = i;
			// Hidden before it is added, so spawn sees every fresh walker as free.
			no.hide();
			entities.add(no);
			// Every walker lives on engine layer 4 for the whole life of the pool, whether hidden
			// or shown.
			layer.addToLayer(4, no);
		}
	}

	/**
	 * Restores saved soldier, cleric and wave data into static game state. Fields are read one at
	 * a time in a fixed order, so every read here must match the order in which the save was
	 * written; one missing or extra read shifts every later field. The pool's own list is not
	 * touched.
	 */
	public static void receiveState() {

		// Nothing is restored unless a saved game is flagged and at least one save source exists.
		// The cleric sorting at the end still runs whenever those two checks pass, even if neither
		// reader was available or reading stopped early.
		if (MainActivity.hasSavedGame) {
			if (MapGenerator.saveFileReader != null
					|| MapGenerator.saveStream != null) {

				// saveReader is preferred when present; otherwise saveStreamReader is used. Both
				// branches parse the same layout.
				if (MapGenerator.saveReader != null) {
					// Any exception thrown while reading stops parsing at once. Fields already
					// assigned keep their new values, the rest keep their old ones, and execution
					// continues to the sorting loop below.
					try {
						int limit, color;
						int health = 0;

						// limit is the record count for both the soldier loop and the later cleric
						// loop, so it must not exceed the length of either ArmyManager.soldiers or
						// ArmyManager.clerics.
						limit = MapGenerator.saveReader.read();
						// Header order is limit, groupSize, soldierCount; the saved groupSize
						// replaces the value the constructor set.
						groupSize = MapGenerator.saveReader.read();
						ArmyManager.soldierCount = MapGenerator.saveReader
								.read();

						// Each soldier record is: type flag, startX, startY, heroId, posX, posY,
						// cellX, cellY, maxSpeed, experience, move flag, visible flag, and then
						// completed, destination X and destination Y only when the move flag is 1.
						for (int i = 0; i < limit; i++) {
							color = MapGenerator.saveReader.read();

							// A type flag of 0 gives the slot the blue soldier look; any other
							// value, not only 1, gives it the cleric look.
							if (color == 0) {
								// Each idle, walk, run, attack, flinch and dead texture set is
								// assigned together with its frame count, so an animation never
								// pairs one unit type's frames with another type's count.
								ArmyManager.soldiers[i].cleric = false;
								ArmyManager.soldiers[i].walkFrames = 9;
								ArmyManager.soldiers[i].middleSprite = GameTextures.soldierBlueIdleLeftUp;
								ArmyManager.soldiers[i].middleRightSprite = GameTextures.soldierBlueIdleLeftDown;
								ArmyManager.soldiers[i].bottomLeftSprite = GameTextures.soldierBlueIdleRightUp;
								ArmyManager.soldiers[i].bottomCenterSprite = GameTextures.soldierBlueIdleRightDown;
								ArmyManager.soldiers[i].topLeftSprite = GameTextures.soldierBlueIdleLeft;
								ArmyManager.soldiers[i].topCenterSprite = GameTextures.soldierBlueIdleRight;
								ArmyManager.soldiers[i].walkTex6 = GameTextures.soldierBlueIdleDown;
								ArmyManager.soldiers[i].middleLeftSprite = GameTextures.soldierBlueIdleUp;
								ArmyManager.soldiers[i].frameCount = 8;
								ArmyManager.soldiers[i].bottomRightSprite = GameTextures.soldierBlueWalkLeft;
								ArmyManager.soldiers[i].upArrowSprite = GameTextures.soldierBlueWalkRight;
								ArmyManager.soldiers[i].downArrowSprite = GameTextures.soldierBlueWalkDown;
								ArmyManager.soldiers[i].leftArrowSprite = GameTextures.soldierBlueWalkUp;
								ArmyManager.soldiers[i].rightArrowSprite = GameTextures.soldierBlueWalkUpLeft;
								ArmyManager.soldiers[i].pellet1Sprite = GameTextures.soldierBlueWalkDownLeft;
								ArmyManager.soldiers[i].pellet2Sprite = GameTextures.soldierBlueWalkUpRight;
								ArmyManager.soldiers[i].pellet3Sprite = GameTextures.soldierBlueWalkDownRight;
								ArmyManager.soldiers[i].deathFrame = 8;
								ArmyManager.soldiers[i].ghostSprite1 = GameTextures.soldierBlueRunLeft;
								ArmyManager.soldiers[i].ghostSprite2 = GameTextures.soldierBlueRunRight;
								ArmyManager.soldiers[i].ghostSprite3 = GameTextures.soldierBlueRunDown;
								ArmyManager.soldiers[i].ghostSprite4 = GameTextures.soldierBlueRunUp;
								ArmyManager.soldiers[i].eyesSprite1 = GameTextures.soldierBlueRunUpLeft;
								ArmyManager.soldiers[i].eyesSprite2 = GameTextures.soldierBlueRunDownLeft;
								ArmyManager.soldiers[i].eyesSprite3 = GameTextures.soldierBlueRunUpRight;
								ArmyManager.soldiers[i].eyesSprite4 = GameTextures.soldierBlueRunDownRight;
								ArmyManager.soldiers[i].attackFrames = 13;
								ArmyManager.soldiers[i].scaredSprite1 = GameTextures.soldierBlueAttackLeft;
								ArmyManager.soldiers[i].scaredSprite2 = GameTextures.soldierBlueAttackRight;
								ArmyManager.soldiers[i].scaredSprite3 = GameTextures.soldierBlueAttackDown;
								ArmyManager.soldiers[i].scaredSprite4 = GameTextures.soldierBlueAttackUp;
								ArmyManager.soldiers[i].fruitSprite = GameTextures.soldierBlueAttackUpLeft;
								ArmyManager.soldiers[i].bonusSprite = GameTextures.soldierBlueAttackDownLeft;
								ArmyManager.soldiers[i].readySprite = GameTextures.soldierBlueAttackUpRight;
								ArmyManager.soldiers[i].gameOverSprite = GameTextures.soldierBlueAttackDownRight;
								ArmyManager.soldiers[i].hurtFrames = 9;
								ArmyManager.soldiers[i].digit1Sprite = GameTextures.soldierBlueFlinchLeft;
								ArmyManager.soldiers[i].digit2Sprite = GameTextures.soldierBlueFlinchRight;
								ArmyManager.soldiers[i].digit3Sprite = GameTextures.soldierBlueFlinchDown;
								ArmyManager.soldiers[i].digit4Sprite = GameTextures.soldierBlueFlinchUp;
								ArmyManager.soldiers[i].digit5Sprite = GameTextures.soldierBlueFlinchUpRight;
								ArmyManager.soldiers[i].digit6Sprite = GameTextures.soldierBlueFlinchUpLeft;
								ArmyManager.soldiers[i].digit7Sprite = GameTextures.soldierBlueFlinchDownLeft;
								ArmyManager.soldiers[i].digit8Sprite = GameTextures.soldierBlueFlinchDownRight;
								ArmyManager.soldiers[i].deathFrames = 9;
								ArmyManager.soldiers[i].labelSprite1 = GameTextures.soldierBlueDeadLeft;
								ArmyManager.soldiers[i].labelSprite2 = GameTextures.soldierBlueDeadRight;
								ArmyManager.soldiers[i].labelSprite3 = GameTextures.soldierBlueDeadDown;
								ArmyManager.soldiers[i].labelSprite4 = GameTextures.soldierBlueDeadUp;
								ArmyManager.soldiers[i].labelSprite5 = GameTextures.soldierBlueDeadUpLeft;
								ArmyManager.soldiers[i].labelSprite6 = GameTextures.soldierBlueDeadDownLeft;
								ArmyManager.soldiers[i].labelSprite7 = GameTextures.soldierBlueDeadUpRight;
								ArmyManager.soldiers[i].labelSprite8 = GameTextures.soldierBlueDeadDownRight;

								// The sprite size comes from ArmyManager's unit dimensions, and
								// the left icon is placed at offset 20, 14 relative to the unit.
								ArmyManager.soldiers[i].c(ArmyManager.unitWidth);
								ArmyManager.soldiers[i].d(ArmyManager.unitHeight);
								ArmyManager.soldiers[i].leftIconOffsetX = 20;
								ArmyManager.soldiers[i].leftIconOffsetY = 14;

								// tailIcon gets 1.0 for all three of g, h and i, with bz at 0.9.
								ArmyManager.soldiers[i].tailIcon.g(1.0f);
								ArmyManager.soldiers[i].tailIcon.h(1.0f);
								ArmyManager.soldiers[i].tailIcon.i(1.0f);
								ArmyManager.soldiers[i].tailIcon.bz = 0.9f;

							} else {

								// The cleric look differs from the soldier look in its textures, a
								// death frame count of 13 instead of 9, a heal animation, a sprite
								// 4 units larger each way, icon offsets 22, 15, and its scale,
								// listener and tailIcon values. Fields only this branch sets, such
								// as the heal textures and extraSoundAllowed, keep the slot's
								// previous values when the soldier branch runs.
								ArmyManager.soldiers[i].cleric = true;

								ArmyManager.soldiers[i].walkFrames = 9;

								ArmyManager.soldiers[i].middleSprite = GameTextures.clericIdleLeftUp;
								ArmyManager.soldiers[i].middleRightSprite = GameTextures.clericIdleLeftDown;
								ArmyManager.soldiers[i].bottomLeftSprite = GameTextures.clericIdleRightUp;
								ArmyManager.soldiers[i].bottomCenterSprite = GameTextures.clericIdleRightDown;
								ArmyManager.soldiers[i].topLeftSprite = GameTextures.clericIdleLeft;
								ArmyManager.soldiers[i].topCenterSprite = GameTextures.clericIdleRight;
								ArmyManager.soldiers[i].walkTex6 = GameTextures.clericIdleDown;
								ArmyManager.soldiers[i].middleLeftSprite = GameTextures.clericIdleUp;
								ArmyManager.soldiers[i].frameCount = 8;

								ArmyManager.soldiers[i].bottomRightSprite = GameTextures.clericWalkLeft;
								ArmyManager.soldiers[i].upArrowSprite = GameTextures.clericWalkRight;
								ArmyManager.soldiers[i].downArrowSprite = GameTextures.clericWalkDown;
								ArmyManager.soldiers[i].leftArrowSprite = GameTextures.clericWalkUp;
								ArmyManager.soldiers[i].rightArrowSprite = GameTextures.clericWalkLeftUp;
								ArmyManager.soldiers[i].pellet1Sprite = GameTextures.clericWalkLeftDown;
								ArmyManager.soldiers[i].pellet2Sprite = GameTextures.clericWalkRightUp;
								ArmyManager.soldiers[i].pellet3Sprite = GameTextures.clericWalkRightDown;

								ArmyManager.soldiers[i].deathFrame = 8;
								ArmyManager.soldiers[i].ghostSprite1 = GameTextures.clericRunLeft;
								ArmyManager.soldiers[i].ghostSprite2 = GameTextures.clericRunRight;
								ArmyManager.soldiers[i].ghostSprite3 = GameTextures.clericRunDown;
								ArmyManager.soldiers[i].ghostSprite4 = GameTextures.clericRunUp;
								ArmyManager.soldiers[i].eyesSprite1 = GameTextures.clericRunLeftUp;
								ArmyManager.soldiers[i].eyesSprite2 = GameTextures.clericRunLeftDown;
								ArmyManager.soldiers[i].eyesSprite3 = GameTextures.clericRunRightUp;
								ArmyManager.soldiers[i].eyesSprite4 = GameTextures.clericRunRightDown;
								ArmyManager.soldiers[i].attackFrames = 13;
								ArmyManager.soldiers[i].scaredSprite1 = GameTextures.clericAttackLeft;
								ArmyManager.soldiers[i].scaredSprite2 = GameTextures.clericAttackRight;
								ArmyManager.soldiers[i].scaredSprite3 = GameTextures.clericAttackDown;
								ArmyManager.soldiers[i].scaredSprite4 = GameTextures.clericAttackUp;
								ArmyManager.soldiers[i].fruitSprite = GameTextures.clericAttackLeftUp;
								ArmyManager.soldiers[i].bonusSprite = GameTextures.clericAttackLeftDown;
								ArmyManager.soldiers[i].readySprite = GameTextures.clericAttackRightUp;
								ArmyManager.soldiers[i].gameOverSprite = GameTextures.clericAttackRightDown;
								ArmyManager.soldiers[i].hurtFrames = 9;
								ArmyManager.soldiers[i].digit1Sprite = GameTextures.clericFlinchLeft;
								ArmyManager.soldiers[i].digit2Sprite = GameTextures.clericFlinchRight;
								ArmyManager.soldiers[i].digit3Sprite = GameTextures.clericFlinchDown;
								ArmyManager.soldiers[i].digit4Sprite = GameTextures.clericFlinchUp;
								ArmyManager.soldiers[i].digit5Sprite = GameTextures.clericFlinchLeftUp;
								ArmyManager.soldiers[i].digit6Sprite = GameTextures.clericFlinchLeftDown;
								ArmyManager.soldiers[i].digit7Sprite = GameTextures.clericFlinchRightUp;
								ArmyManager.soldiers[i].digit8Sprite = GameTextures.clericFlinchRightDown;
								// The cleric death animation runs 13 frames, against 9 for
								// soldiers.
								ArmyManager.soldiers[i].deathFrames = 13;

								ArmyManager.soldiers[i].labelSprite1 = GameTextures.clericDeadLeft;
								ArmyManager.soldiers[i].labelSprite2 = GameTextures.clericDeadRight;
								ArmyManager.soldiers[i].labelSprite3 = GameTextures.clericDeadDown;
								ArmyManager.soldiers[i].labelSprite4 = GameTextures.clericDeadUp;
								ArmyManager.soldiers[i].labelSprite5 = GameTextures.clericDeath4;
								ArmyManager.soldiers[i].labelSprite6 = GameTextures.clericDeadLeftDown;
								ArmyManager.soldiers[i].labelSprite7 = GameTextures.clericDeath6;
								ArmyManager.soldiers[i].labelSprite8 = GameTextures.clericDeadRightDown;
								// healFrames and the eight heal textures are assigned only in this
								// cleric branch.
								ArmyManager.soldiers[i].healFrames = 13;

								ArmyManager.soldiers[i].healTex0 = GameTextures.clericCastLeft;
								ArmyManager.soldiers[i].healTex1 = GameTextures.clericCastRight;
								ArmyManager.soldiers[i].healTex2 = GameTextures.clericCastDown;
								ArmyManager.soldiers[i].healTex3 = GameTextures.clericCastUp;
								ArmyManager.soldiers[i].healTex4 = GameTextures.clericHeal4;
								ArmyManager.soldiers[i].healTex5 = GameTextures.clericCastLeftDown;
								ArmyManager.soldiers[i].healTex6 = GameTextures.clericHeal6;
								ArmyManager.soldiers[i].healTex7 = GameTextures.clericCastRightDown;

								// The size is ArmyManager's unit width and height plus 4; with a
								// unit width of 32, for example, c receives 36.
								ArmyManager.soldiers[i]
										.c(ArmyManager.unitWidth + 4);
								ArmyManager.soldiers[i]
										.d(ArmyManager.unitHeight + 4);
								ArmyManager.soldiers[i].leftIconOffsetX = 22;
								ArmyManager.soldiers[i].leftIconOffsetY = 15;

								// scaleX, scaleY and scaleZ are set to 0, 1 and 1 only for
								// cleric-typed slots.
								ArmyManager.soldiers[i].scaleX = 0.0f;
								ArmyManager.soldiers[i].scaleY = 1.0f;
								ArmyManager.soldiers[i].scaleZ = 1.0f;

								// listener gets g 0.0, h 1.0 and i 1.0; tailIcon then gets g 0.5
								// instead of the soldier's 1.0.
								ArmyManager.soldiers[i].listener.g(0.0f);
								ArmyManager.soldiers[i].listener.h(1.0f);
								ArmyManager.soldiers[i].listener.i(1.0f);
								ArmyManager.soldiers[i].tailIcon.g(0.5f);
								ArmyManager.soldiers[i].tailIcon.h(1.0f);
								ArmyManager.soldiers[i].tailIcon.i(1.0f);
								ArmyManager.soldiers[i].tailIcon.bz = 0.9f;
								// extraSoundAllowed is cleared here; the soldier branch never
								// writes it.
								ArmyManager.soldiers[i].cursor.extraSoundAllowed = false;

							}

							// startX is stored exactly as read, with no sentinel check, unlike
							// startY and heroId.
							ArmyManager.soldiers[i].startX = MapGenerator.saveReader
									.read();
							health = MapGenerator.saveReader.read();

							// A stored 128 stands for "none" and becomes -1; any other value is
							// kept, so 128 → -1 and 5 → 5.
							if (health == 128) {
								ArmyManager.soldiers[i].startY = -1;
							} else {
								ArmyManager.soldiers[i].startY = health;
							}

							// heroId uses the same 128 sentinel; only a real id places a hero.
							health = MapGenerator.saveReader.read();

							if (health == 128) {
								ArmyManager.soldiers[i].heroId = -1;
							} else {
								ArmyManager.soldiers[i].heroId = health;

								// selectedHero is assigned immediately before each placeHero call.
								// Soldier slots pass true as the first argument, while cleric
								// slots later pass false.
								HeroManager.selectedHero = health;
								HeroManager.placeHero(true, true);
							}

							// posX, posY, cellX and cellY are four consecutive reads stored
							// unchanged.
							health = MapGenerator.saveReader.read();
							ArmyManager.soldiers[i].posX = health;
							health = MapGenerator.saveReader.read();
							ArmyManager.soldiers[i].posY = health;
							ArmyManager.soldiers[i].cellX = MapGenerator.saveReader
									.read();
							ArmyManager.soldiers[i].cellY = MapGenerator.saveReader
									.read();

							// maxSpeed chooses one of three value sets for leftIcon, but only when
							// the icon exists. The bands are ≤33, 34–66 and above 66, so 33 takes
							// the first set, 50 the second and 67 the third.
							ArmyManager.soldiers[i].maxSpeed = MapGenerator.saveReader
									.read();
							if (ArmyManager.soldiers[i].leftIcon != null) {
								if (ArmyManager.soldiers[i].maxSpeed <= 33) {
									ArmyManager.soldiers[i].leftIcon.g(1.0f);
									ArmyManager.soldiers[i].leftIcon.h(0.0f);
									ArmyManager.soldiers[i].leftIcon.i(0.0f);
								} else if (ArmyManager.soldiers[i].maxSpeed <= 66) {
									ArmyManager.soldiers[i].leftIcon.g(1.0f);
									ArmyManager.soldiers[i].leftIcon.h(1.0f);
									ArmyManager.soldiers[i].leftIcon.i(0.0f);
								} else {
									ArmyManager.soldiers[i].leftIcon.g(0.0f);
									ArmyManager.soldiers[i].leftIcon.h(1.0f);
									ArmyManager.soldiers[i].leftIcon.i(0.0f);
								}

							}
							// experience is read whether or not leftIcon exists, keeping the read
							// order fixed for every record.
							ArmyManager.soldiers[i].experience = MapGenerator.saveReader
									.read();
							// The cursor is deactivated before the movement fields are read, so
							// any restored route starts from an inactive cursor.
							ArmyManager.soldiers[i].cursor.setActive(false);

							boolean hasMove = false;
							// The move flag is read before the visible flag, but the move details
							// come after both, so this order must stay as it is for the record to
							// line up.
							int move = MapGenerator.saveReader.read();

							int visible = MapGenerator.saveReader.read();
							// A visible value of 0 hides the unit and its FollowerSprite, which is
							// looked up in SpriteManager.sprites at the index held in the unit's
							// state field. The unit is still processed in full, so its destination
							// and flags are restored even while hidden.
							if (visible == 0) {
								ArmyManager.soldiers[i].hide();
								FollowerSprite spr = (FollowerSprite) SpriteManager.sprites
										.get(ArmyManager.soldiers[i].state);
								spr.visible = false;
								spr.bC = true;
								spr.locked = false;

							}
							// Only a flag of exactly 1 means a move is pending; any other value
							// skips the three destination fields.
							if (move == 1)
								hasMove = true;
							if (hasMove == true) {
								int completed = MapGenerator.saveReader.read();
								int destinationX = MapGenerator.saveReader
										.read();
								int destinationY = MapGenerator.saveReader
										.read();

								// A completed move marks the unit finished and clears the cursor's
								// attack and retreat flags, but the unit is still sent to the
								// destination below.
								if (completed == 1) {

									ArmyManager.soldiers[i].finished = true;
									ArmyManager.soldiers[i].cursor.attackOrdered = false;
									ArmyManager.soldiers[i].cursor.retreating = false;

								}

								// moveToTile is called with false as its third argument; its
								// boolean result decides whether the cursor route needs resetting.
								boolean moved = ArmyManager.soldiers[i]
										.moveToTile(destinationX, destinationY,
												false);
								// If the move cannot start, the cursor's path and route markers
								// are cleared to null and -1 before the cursor is centered on the
								// saved destination, so no stale route survives.
								if (moved == false) {
									ArmyManager.soldiers[i].cursor.path = null;
									ArmyManager.soldiers[i].cursor.routeX = -1;
									ArmyManager.soldiers[i].cursor.routeY = -1;
									ArmyManager.soldiers[i].cursor.pathIndex = -1;

									ArmyManager.soldiers[i].centerCursor(
											destinationX, destinationY);
								}

							}

						}

						// clericCount comes from the save, but the cleric loop below still runs
						// limit times, the same count used for soldiers.
						health = MapGenerator.saveReader.read();

						ArmyManager.clericCount = health;

						// Each cleric record is: startX, startY, heroId, posX, posY, cellX, cellY,
						// maxSpeed, experience, move flag, visible flag, then completed,
						// destination X, destination Y and visible2 when moving, and finally lastX
						// and lastY, with lastIndex added when lastY is not the sentinel. Clerics
						// have no type flag and no leftIcon coloring.
						for (int i = 0; i < limit; i++) {

							ArmyManager.clerics[i].startX = MapGenerator.saveReader
									.read();
							health = MapGenerator.saveReader.read();
							if (health == 128) {
								ArmyManager.clerics[i].startY = -1;
							} else {
								ArmyManager.clerics[i].startY = health;
							}

							health = MapGenerator.saveReader.read();

							if (health == 128) {
								ArmyManager.clerics[i].heroId = -1;
							} else {
								ArmyManager.clerics[i].heroId = health;

								HeroManager.selectedHero = health;
								// Cleric heroes are placed with false as the first argument,
								// unlike the soldier loop.
								HeroManager.placeHero(false, true);
							}

							health = MapGenerator.saveReader.read();
							ArmyManager.clerics[i].posX = health;
							health = MapGenerator.saveReader.read();
							ArmyManager.clerics[i].posY = health;
							ArmyManager.clerics[i].cellX = MapGenerator.saveReader
									.read();
							ArmyManager.clerics[i].cellY = MapGenerator.saveReader
									.read();

							// maxSpeed is stored without changing any icon for clerics.
							ArmyManager.clerics[i].maxSpeed = MapGenerator.saveReader
									.read();
							ArmyManager.clerics[i].experience = MapGenerator.saveReader
									.read();

							ArmyManager.clerics[i].cursor.setActive(false);

							boolean hasMove = false;
							int move = MapGenerator.saveReader.read();
							int visible = MapGenerator.saveReader.read();
							if (visible == 0) {
								ArmyManager.clerics[i].hide();
								FollowerSprite spr = (FollowerSprite) SpriteManager.sprites
										.get(ArmyManager.clerics[i].state);
								spr.visible = false;
								spr.bC = true;
								spr.locked = false;

							}
							if (move == 1)
								hasMove = true;
							if (hasMove == true) {
								int completed = MapGenerator.saveReader.read();
								int destinationX = MapGenerator.saveReader
										.read();
								int destinationY = MapGenerator.saveReader
										.read();
								// visible2 is the fourth move field. It only ever sets the unit's
								// flag to true, so a 0 in the save leaves whatever value was there
								// before.
								int visible2 = MapGenerator.saveReader.read();
								if (completed == 1) {

									ArmyManager.clerics[i].finished = true;
									ArmyManager.clerics[i].cursor.attackOrdered = false;
									ArmyManager.clerics[i].cursor.retreating = false;

								}
								if (visible2 == 1)
									ArmyManager.clerics[i].visible2 = true;

								boolean moved = ArmyManager.clerics[i]
										.moveToTile(destinationX, destinationY,
												false);
								if (moved == false) {
									ArmyManager.clerics[i].cursor.path = null;
									ArmyManager.clerics[i].cursor.routeX = -1;
									ArmyManager.clerics[i].cursor.routeY = -1;
									ArmyManager.clerics[i].cursor.pathIndex = -1;

									ArmyManager.clerics[i].centerCursor(
											destinationX, destinationY);
								}
							}

							// lastX and lastY use 32, not 128, as their "none" marker, and it
							// becomes -1.
							health = MapGenerator.saveReader.read();

							if (health == 32) {
								ArmyManager.clerics[i].lastX = -1;
							} else {
								ArmyManager.clerics[i].lastX = health;
							}

							health = MapGenerator.saveReader.read();

							// When lastY is the sentinel, lastIndex is set to -1 and no extra
							// field is read; otherwise lastIndex is the next field. A record with
							// lastY 32 is therefore one field shorter than one with lastY 5.
							if (health == 32) {
								ArmyManager.clerics[i].lastY = -1;
								ArmyManager.clerics[i].lastIndex = -1;
							} else {
								ArmyManager.clerics[i].lastY = health;
								ArmyManager.clerics[i].lastIndex = MapGenerator.saveReader
										.read();
							}

						}

						// The wave planner fields follow all unit records: front count, type and
						// sent, then an upgraded flag, followed by the same four fields for the
						// flank.
						MainActivity.wavePlanner.frontCount = MapGenerator.saveReader
								.read();
						MainActivity.wavePlanner.frontType = MapGenerator.saveReader
								.read();
						MainActivity.wavePlanner.frontSent = MapGenerator.saveReader
								.read();
						int temp = MapGenerator.saveReader.read();
						// Only a stored 1 sets the upgraded flag; 0 or any other value clears it.
						if (temp == 1) {
							MainActivity.wavePlanner.frontUpgraded = true;
						} else {
							MainActivity.wavePlanner.frontUpgraded = false;
						}

						// Flank fields mirror the front fields in both order and flag handling.
						MainActivity.wavePlanner.flankCount = MapGenerator.saveReader
								.read();
						MainActivity.wavePlanner.flankType = MapGenerator.saveReader
								.read();
						MainActivity.wavePlanner.flankSent = MapGenerator.saveReader
								.read();
						temp = MapGenerator.saveReader.read();
						if (temp == 1) {
							MainActivity.wavePlanner.flankUpgraded = true;
						} else {
							MainActivity.wavePlanner.flankUpgraded = false;
						}

					} catch (Exception e) {

					}
				} else if (MapGenerator.saveStreamReader != null) {
					// This branch mirrors the saveReader branch field for field, so any change to
					// the record layout has to be made in both branches.
					try {
						int limit, color;
						int health = 0;

						// The header is the same three fields: record limit, groupSize and
						// soldierCount.
						limit = MapGenerator.saveStreamReader.read();
						groupSize = MapGenerator.saveStreamReader.read();
						ArmyManager.soldierCount = MapGenerator.saveStreamReader
								.read();

						for (int i = 0; i < limit; i++) {
							color = MapGenerator.saveStreamReader.read();

							// The same rule applies: type 0 gives the soldier look, and any other
							// value gives the cleric look.
							if (color == 0) {
								ArmyManager.soldiers[i].cleric = false;
								ArmyManager.soldiers[i].walkFrames = 9;
								ArmyManager.soldiers[i].middleSprite = GameTextures.soldierBlueIdleLeftUp;
								ArmyManager.soldiers[i].middleRightSprite = GameTextures.soldierBlueIdleLeftDown;
								ArmyManager.soldiers[i].bottomLeftSprite = GameTextures.soldierBlueIdleRightUp;
								ArmyManager.soldiers[i].bottomCenterSprite = GameTextures.soldierBlueIdleRightDown;
								ArmyManager.soldiers[i].topLeftSprite = GameTextures.soldierBlueIdleLeft;
								ArmyManager.soldiers[i].topCenterSprite = GameTextures.soldierBlueIdleRight;
								ArmyManager.soldiers[i].walkTex6 = GameTextures.soldierBlueIdleDown;
								ArmyManager.soldiers[i].middleLeftSprite = GameTextures.soldierBlueIdleUp;
								ArmyManager.soldiers[i].frameCount = 8;
								ArmyManager.soldiers[i].bottomRightSprite = GameTextures.soldierBlueWalkLeft;
								ArmyManager.soldiers[i].upArrowSprite = GameTextures.soldierBlueWalkRight;
								ArmyManager.soldiers[i].downArrowSprite = GameTextures.soldierBlueWalkDown;
								ArmyManager.soldiers[i].leftArrowSprite = GameTextures.soldierBlueWalkUp;
								ArmyManager.soldiers[i].rightArrowSprite = GameTextures.soldierBlueWalkUpLeft;
								ArmyManager.soldiers[i].pellet1Sprite = GameTextures.soldierBlueWalkDownLeft;
								ArmyManager.soldiers[i].pellet2Sprite = GameTextures.soldierBlueWalkUpRight;
								ArmyManager.soldiers[i].pellet3Sprite = GameTextures.soldierBlueWalkDownRight;
								ArmyManager.soldiers[i].deathFrame = 8;
								ArmyManager.soldiers[i].ghostSprite1 = GameTextures.soldierBlueRunLeft;
								ArmyManager.soldiers[i].ghostSprite2 = GameTextures.soldierBlueRunRight;
								ArmyManager.soldiers[i].ghostSprite3 = GameTextures.soldierBlueRunDown;
								ArmyManager.soldiers[i].ghostSprite4 = GameTextures.soldierBlueRunUp;
								ArmyManager.soldiers[i].eyesSprite1 = GameTextures.soldierBlueRunUpLeft;
								ArmyManager.soldiers[i].eyesSprite2 = GameTextures.soldierBlueRunDownLeft;
								ArmyManager.soldiers[i].eyesSprite3 = GameTextures.soldierBlueRunUpRight;
								ArmyManager.soldiers[i].eyesSprite4 = GameTextures.soldierBlueRunDownRight;
								ArmyManager.soldiers[i].attackFrames = 13;
								ArmyManager.soldiers[i].scaredSprite1 = GameTextures.soldierBlueAttackLeft;
								ArmyManager.soldiers[i].scaredSprite2 = GameTextures.soldierBlueAttackRight;
								ArmyManager.soldiers[i].scaredSprite3 = GameTextures.soldierBlueAttackDown;
								ArmyManager.soldiers[i].scaredSprite4 = GameTextures.soldierBlueAttackUp;
								ArmyManager.soldiers[i].fruitSprite = GameTextures.soldierBlueAttackUpLeft;
								ArmyManager.soldiers[i].bonusSprite = GameTextures.soldierBlueAttackDownLeft;
								ArmyManager.soldiers[i].readySprite = GameTextures.soldierBlueAttackUpRight;
								ArmyManager.soldiers[i].gameOverSprite = GameTextures.soldierBlueAttackDownRight;
								ArmyManager.soldiers[i].hurtFrames = 9;
								ArmyManager.soldiers[i].digit1Sprite = GameTextures.soldierBlueFlinchLeft;
								ArmyManager.soldiers[i].digit2Sprite = GameTextures.soldierBlueFlinchRight;
								ArmyManager.soldiers[i].digit3Sprite = GameTextures.soldierBlueFlinchDown;
								ArmyManager.soldiers[i].digit4Sprite = GameTextures.soldierBlueFlinchUp;
								ArmyManager.soldiers[i].digit5Sprite = GameTextures.soldierBlueFlinchUpRight;
								ArmyManager.soldiers[i].digit6Sprite = GameTextures.soldierBlueFlinchUpLeft;
								ArmyManager.soldiers[i].digit7Sprite = GameTextures.soldierBlueFlinchDownLeft;
								ArmyManager.soldiers[i].digit8Sprite = GameTextures.soldierBlueFlinchDownRight;
								ArmyManager.soldiers[i].deathFrames = 9;
								ArmyManager.soldiers[i].labelSprite1 = GameTextures.soldierBlueDeadLeft;
								ArmyManager.soldiers[i].labelSprite2 = GameTextures.soldierBlueDeadRight;
								ArmyManager.soldiers[i].labelSprite3 = GameTextures.soldierBlueDeadDown;
								ArmyManager.soldiers[i].labelSprite4 = GameTextures.soldierBlueDeadUp;
								ArmyManager.soldiers[i].labelSprite5 = GameTextures.soldierBlueDeadUpLeft;
								ArmyManager.soldiers[i].labelSprite6 = GameTextures.soldierBlueDeadDownLeft;
								ArmyManager.soldiers[i].labelSprite7 = GameTextures.soldierBlueDeadUpRight;
								ArmyManager.soldiers[i].labelSprite8 = GameTextures.soldierBlueDeadDownRight;

								ArmyManager.soldiers[i].c(ArmyManager.unitWidth);
								ArmyManager.soldiers[i].d(ArmyManager.unitHeight);
								ArmyManager.soldiers[i].leftIconOffsetX = 20;
								ArmyManager.soldiers[i].leftIconOffsetY = 14;

								ArmyManager.soldiers[i].tailIcon.g(1.0f);
								ArmyManager.soldiers[i].tailIcon.h(1.0f);
								ArmyManager.soldiers[i].tailIcon.i(1.0f);
								ArmyManager.soldiers[i].tailIcon.bz = 0.9f;

							} else {

								// The cleric look is set with the same values as in the first
								// branch, including the heal textures and the larger size.
								ArmyManager.soldiers[i].cleric = true;

								ArmyManager.soldiers[i].walkFrames = 9;

								ArmyManager.soldiers[i].middleSprite = GameTextures.clericIdleLeftUp;
								ArmyManager.soldiers[i].middleRightSprite = GameTextures.clericIdleLeftDown;
								ArmyManager.soldiers[i].bottomLeftSprite = GameTextures.clericIdleRightUp;
								ArmyManager.soldiers[i].bottomCenterSprite = GameTextures.clericIdleRightDown;
								ArmyManager.soldiers[i].topLeftSprite = GameTextures.clericIdleLeft;
								ArmyManager.soldiers[i].topCenterSprite = GameTextures.clericIdleRight;
								ArmyManager.soldiers[i].walkTex6 = GameTextures.clericIdleDown;
								ArmyManager.soldiers[i].middleLeftSprite = GameTextures.clericIdleUp;
								ArmyManager.soldiers[i].frameCount = 8;

								ArmyManager.soldiers[i].bottomRightSprite = GameTextures.clericWalkLeft;
								ArmyManager.soldiers[i].upArrowSprite = GameTextures.clericWalkRight;
								ArmyManager.soldiers[i].downArrowSprite = GameTextures.clericWalkDown;
								ArmyManager.soldiers[i].leftArrowSprite = GameTextures.clericWalkUp;
								ArmyManager.soldiers[i].rightArrowSprite = GameTextures.clericWalkLeftUp;
								ArmyManager.soldiers[i].pellet1Sprite = GameTextures.clericWalkLeftDown;
								ArmyManager.soldiers[i].pellet2Sprite = GameTextures.clericWalkRightUp;
								ArmyManager.soldiers[i].pellet3Sprite = GameTextures.clericWalkRightDown;

								ArmyManager.soldiers[i].deathFrame = 8;
								ArmyManager.soldiers[i].ghostSprite1 = GameTextures.clericRunLeft;
								ArmyManager.soldiers[i].ghostSprite2 = GameTextures.clericRunRight;
								ArmyManager.soldiers[i].ghostSprite3 = GameTextures.clericRunDown;
								ArmyManager.soldiers[i].ghostSprite4 = GameTextures.clericRunUp;
								ArmyManager.soldiers[i].eyesSprite1 = GameTextures.clericRunLeftUp;
								ArmyManager.soldiers[i].eyesSprite2 = GameTextures.clericRunLeftDown;
								ArmyManager.soldiers[i].eyesSprite3 = GameTextures.clericRunRightUp;
								ArmyManager.soldiers[i].eyesSprite4 = GameTextures.clericRunRightDown;
								ArmyManager.soldiers[i].attackFrames = 13;
								ArmyManager.soldiers[i].scaredSprite1 = GameTextures.clericAttackLeft;
								ArmyManager.soldiers[i].scaredSprite2 = GameTextures.clericAttackRight;
								ArmyManager.soldiers[i].scaredSprite3 = GameTextures.clericAttackDown;
								ArmyManager.soldiers[i].scaredSprite4 = GameTextures.clericAttackUp;
								ArmyManager.soldiers[i].fruitSprite = GameTextures.clericAttackLeftUp;
								ArmyManager.soldiers[i].bonusSprite = GameTextures.clericAttackLeftDown;
								ArmyManager.soldiers[i].readySprite = GameTextures.clericAttackRightUp;
								ArmyManager.soldiers[i].gameOverSprite = GameTextures.clericAttackRightDown;
								ArmyManager.soldiers[i].hurtFrames = 9;
								ArmyManager.soldiers[i].digit1Sprite = GameTextures.clericFlinchLeft;
								ArmyManager.soldiers[i].digit2Sprite = GameTextures.clericFlinchRight;
								ArmyManager.soldiers[i].digit3Sprite = GameTextures.clericFlinchDown;
								ArmyManager.soldiers[i].digit4Sprite = GameTextures.clericFlinchUp;
								ArmyManager.soldiers[i].digit5Sprite = GameTextures.clericFlinchLeftUp;
								ArmyManager.soldiers[i].digit6Sprite = GameTextures.clericFlinchLeftDown;
								ArmyManager.soldiers[i].digit7Sprite = GameTextures.clericFlinchRightUp;
								ArmyManager.soldiers[i].digit8Sprite = GameTextures.clericFlinchRightDown;
								ArmyManager.soldiers[i].deathFrames = 13;

								ArmyManager.soldiers[i].labelSprite1 = GameTextures.clericDeadLeft;
								ArmyManager.soldiers[i].labelSprite2 = GameTextures.clericDeadRight;
								ArmyManager.soldiers[i].labelSprite3 = GameTextures.clericDeadDown;
								ArmyManager.soldiers[i].labelSprite4 = GameTextures.clericDeadUp;
								ArmyManager.soldiers[i].labelSprite5 = GameTextures.clericDeath4;
								ArmyManager.soldiers[i].labelSprite6 = GameTextures.clericDeadLeftDown;
								ArmyManager.soldiers[i].labelSprite7 = GameTextures.clericDeath6;
								ArmyManager.soldiers[i].labelSprite8 = GameTextures.clericDeadRightDown;
								ArmyManager.soldiers[i].healFrames = 13;

								ArmyManager.soldiers[i].healTex0 = GameTextures.clericCastLeft;
								ArmyManager.soldiers[i].healTex1 = GameTextures.clericCastRight;
								ArmyManager.soldiers[i].healTex2 = GameTextures.clericCastDown;
								ArmyManager.soldiers[i].healTex3 = GameTextures.clericCastUp;
								ArmyManager.soldiers[i].healTex4 = GameTextures.clericHeal4;
								ArmyManager.soldiers[i].healTex5 = GameTextures.clericCastLeftDown;
								ArmyManager.soldiers[i].healTex6 = GameTextures.clericHeal6;
								ArmyManager.soldiers[i].healTex7 = GameTextures.clericCastRightDown;

								ArmyManager.soldiers[i]
										.c(ArmyManager.unitWidth + 4);
								ArmyManager.soldiers[i]
										.d(ArmyManager.unitHeight + 4);
								ArmyManager.soldiers[i].leftIconOffsetX = 22;
								ArmyManager.soldiers[i].leftIconOffsetY = 15;

								ArmyManager.soldiers[i].scaleX = 0.0f;
								ArmyManager.soldiers[i].scaleY = 1.0f;
								ArmyManager.soldiers[i].scaleZ = 1.0f;

								ArmyManager.soldiers[i].listener.g(0.0f);
								ArmyManager.soldiers[i].listener.h(1.0f);
								ArmyManager.soldiers[i].listener.i(1.0f);
								ArmyManager.soldiers[i].tailIcon.g(0.5f);
								ArmyManager.soldiers[i].tailIcon.h(1.0f);
								ArmyManager.soldiers[i].tailIcon.i(1.0f);
								ArmyManager.soldiers[i].tailIcon.bz = 0.9f;
								ArmyManager.soldiers[i].cursor.extraSoundAllowed = false;

							}

							// From here on the per-soldier fields follow the same order and
							// sentinels as in the first branch.
							ArmyManager.soldiers[i].startX = MapGenerator.saveStreamReader
									.read();
							health = MapGenerator.saveStreamReader.read();

							if (health == 128) {
								ArmyManager.soldiers[i].startY = -1;
							} else {
								ArmyManager.soldiers[i].startY = health;
							}

							health = MapGenerator.saveStreamReader.read();

							if (health == 128) {
								ArmyManager.soldiers[i].heroId = -1;
							} else {
								ArmyManager.soldiers[i].heroId = health;

								HeroManager.selectedHero = health;
								HeroManager.placeHero(true, true);
							}

							health = MapGenerator.saveStreamReader.read();
							ArmyManager.soldiers[i].posX = health;
							health = MapGenerator.saveStreamReader.read();
							ArmyManager.soldiers[i].posY = health;
							ArmyManager.soldiers[i].cellX = MapGenerator.saveStreamReader
									.read();
							ArmyManager.soldiers[i].cellY = MapGenerator.saveStreamReader
									.read();

							ArmyManager.soldiers[i].maxSpeed = MapGenerator.saveStreamReader
									.read();
							// The same three maxSpeed bands apply, for example 70 selects the
							// third value set.
							if (ArmyManager.soldiers[i].leftIcon != null) {
								if (ArmyManager.soldiers[i].maxSpeed <= 33) {
									ArmyManager.soldiers[i].leftIcon.g(1.0f);
									ArmyManager.soldiers[i].leftIcon.h(0.0f);
									ArmyManager.soldiers[i].leftIcon.i(0.0f);
								} else if (ArmyManager.soldiers[i].maxSpeed <= 66) {
									ArmyManager.soldiers[i].leftIcon.g(1.0f);
									ArmyManager.soldiers[i].leftIcon.h(1.0f);
									ArmyManager.soldiers[i].leftIcon.i(0.0f);
								} else {
									ArmyManager.soldiers[i].leftIcon.g(0.0f);
									ArmyManager.soldiers[i].leftIcon.h(1.0f);
									ArmyManager.soldiers[i].leftIcon.i(0.0f);
								}

							}
							ArmyManager.soldiers[i].experience = MapGenerator.saveStreamReader
									.read();
							ArmyManager.soldiers[i].cursor.setActive(false);

							boolean hasMove = false;
							int move = MapGenerator.saveStreamReader.read();

							// As before, the move flag comes before the visible flag, and the
							// destination fields follow only when the move flag is 1.
							int visible = MapGenerator.saveStreamReader.read();
							if (visible == 0) {
								ArmyManager.soldiers[i].hide();
								FollowerSprite spr = (FollowerSprite) SpriteManager.sprites
										.get(ArmyManager.soldiers[i].state);
								spr.visible = false;
								spr.bC = true;
								spr.locked = false;

							}
							if (move == 1)
								hasMove = true;
							if (hasMove == true) {
								int completed = MapGenerator.saveStreamReader
										.read();
								int destinationX = MapGenerator.saveStreamReader
										.read();
								int destinationY = MapGenerator.saveStreamReader
										.read();

								if (completed == 1) {

									ArmyManager.soldiers[i].finished = true;
									ArmyManager.soldiers[i].cursor.attackOrdered = false;
									ArmyManager.soldiers[i].cursor.retreating = false;

								}

								boolean moved = ArmyManager.soldiers[i]
										.moveToTile(destinationX, destinationY,
												false);
								if (moved == false) {
									ArmyManager.soldiers[i].cursor.path = null;
									ArmyManager.soldiers[i].cursor.routeX = -1;
									ArmyManager.soldiers[i].cursor.routeY = -1;
									ArmyManager.soldiers[i].cursor.pathIndex = -1;

									ArmyManager.soldiers[i].centerCursor(
											destinationX, destinationY);
								}

							}

						}

						// clericCount is stored, and limit again sets the number of cleric
						// records.
						health = MapGenerator.saveStreamReader.read();

						ArmyManager.clericCount = health;

						// Cleric records use the same layout, including visible2 and the optional
						// lastIndex.
						for (int i = 0; i < limit; i++) {

							ArmyManager.clerics[i].startX = MapGenerator.saveStreamReader
									.read();
							health = MapGenerator.saveStreamReader.read();
							if (health == 128) {
								ArmyManager.clerics[i].startY = -1;
							} else {
								ArmyManager.clerics[i].startY = health;
							}

							health = MapGenerator.saveStreamReader.read();

							if (health == 128) {
								ArmyManager.clerics[i].heroId = -1;
							} else {
								ArmyManager.clerics[i].heroId = health;

								HeroManager.selectedHero = health;
								HeroManager.placeHero(false, true);
							}

							health = MapGenerator.saveStreamReader.read();
							ArmyManager.clerics[i].posX = health;
							health = MapGenerator.saveStreamReader.read();
							ArmyManager.clerics[i].posY = health;
							ArmyManager.clerics[i].cellX = MapGenerator.saveStreamReader
									.read();
							ArmyManager.clerics[i].cellY = MapGenerator.saveStreamReader
									.read();

							ArmyManager.clerics[i].maxSpeed = MapGenerator.saveStreamReader
									.read();
							ArmyManager.clerics[i].experience = MapGenerator.saveStreamReader
									.read();

							ArmyManager.clerics[i].cursor.setActive(false);

							boolean hasMove = false;
							int move = MapGenerator.saveStreamReader.read();
							int visible = MapGenerator.saveStreamReader.read();
							if (visible == 0) {
								ArmyManager.clerics[i].hide();
								FollowerSprite spr = (FollowerSprite) SpriteManager.sprites
										.get(ArmyManager.clerics[i].state);
								spr.visible = false;
								spr.bC = true;
								spr.locked = false;

							}
							if (move == 1)
								hasMove = true;
							if (hasMove == true) {
								int completed = MapGenerator.saveStreamReader
										.read();
								int destinationX = MapGenerator.saveStreamReader
										.read();
								int destinationY = MapGenerator.saveStreamReader
										.read();
								// visible2 is read after the destination and before completed is
								// applied, just as in the first branch.
								int visible2 = MapGenerator.saveStreamReader
										.read();
								if (completed == 1) {

									ArmyManager.clerics[i].finished = true;
									ArmyManager.clerics[i].cursor.attackOrdered = false;
									ArmyManager.clerics[i].cursor.retreating = false;

								}
								if (visible2 == 1)
									ArmyManager.clerics[i].visible2 = true;

								boolean moved = ArmyManager.clerics[i]
										.moveToTile(destinationX, destinationY,
												false);
								if (moved == false) {
									ArmyManager.clerics[i].cursor.path = null;
									ArmyManager.clerics[i].cursor.routeX = -1;
									ArmyManager.clerics[i].cursor.routeY = -1;
									ArmyManager.clerics[i].cursor.pathIndex = -1;

									ArmyManager.clerics[i].centerCursor(
											destinationX, destinationY);
								}
							}

							// The 32 marker for lastX and lastY works as in the first branch.
							health = MapGenerator.saveStreamReader.read();

							if (health == 32) {
								ArmyManager.clerics[i].lastX = -1;
							} else {
								ArmyManager.clerics[i].lastX = health;
							}

							health = MapGenerator.saveStreamReader.read();

							if (health == 32) {
								ArmyManager.clerics[i].lastY = -1;
								ArmyManager.clerics[i].lastIndex = -1;
							} else {
								ArmyManager.clerics[i].lastY = health;
								ArmyManager.clerics[i].lastIndex = MapGenerator.saveStreamReader
										.read();
							}

						}

						// The wave planner's front and flank fields end this branch in the same
						// order as in the first.
						MainActivity.wavePlanner.frontCount = MapGenerator.saveStreamReader
								.read();
						MainActivity.wavePlanner.frontType = MapGenerator.saveStreamReader
								.read();
						MainActivity.wavePlanner.frontSent = MapGenerator.saveStreamReader
								.read();
						int temp = MapGenerator.saveStreamReader.read();
						if (temp == 1) {
							MainActivity.wavePlanner.frontUpgraded = true;
						} else {
							MainActivity.wavePlanner.frontUpgraded = false;
						}

						MainActivity.wavePlanner.flankCount = MapGenerator.saveStreamReader
								.read();
						MainActivity.wavePlanner.flankType = MapGenerator.saveStreamReader
								.read();
						MainActivity.wavePlanner.flankSent = MapGenerator.saveStreamReader
								.read();
						temp = MapGenerator.saveStreamReader.read();
						if (temp == 1) {
							MainActivity.wavePlanner.flankUpgraded = true;
						} else {
							MainActivity.wavePlanner.flankUpgraded = false;
						}

					} catch (Exception e) {

					}
				}

				// Sort the visible clerics that are not in cell state 3 into
				// the selection lists by their lastX value.
				int cI, sI;
				// sI counts entries written to frontUnits and cI counts entries written to
				// flankUnits; they index the two lists separately.
				cI = 0;
				sI = 0;
				// Exactly 32 cleric slots are scanned whatever limit was, so ArmyManager.clerics
				// must hold at least 32 entries, and the planner lists must hold as many as
				// qualify. Slots past the last index written keep their earlier contents.
				for (int i = 0; i < 32; i++) {
					if (ArmyManager.clerics[i].visible) {
						// Clerics whose cursor state is 3 are left out of both lists.
						if (ArmyManager.clerics[i].cursor.state == 3) {
							continue;
						} else {
							// lastX 0 places the cleric in frontUnits and lastX 1 in flankUnits;
							// -1 from the sentinel, or any other value, places it in neither. With
							// lastX values 0, 1, 0 in order, frontUnits gets two entries and
							// flankUnits one.
							if (ArmyManager.clerics[i].lastX == 0) {
								MainActivity.wavePlanner.frontUnits[sI] = ArmyManager.clerics[i];
								sI++;

							} else if (ArmyManager.clerics[i].lastX == 1) {
								MainActivity.wavePlanner.flankUnits[cI] = ArmyManager.clerics[i];
								cI++;

							} 
						}

					}

				
				}

			}

		}
	}

	/**
	 * Releases every pooled walker and its attached objects, then drops the list and the engine.
	 * Afterwards getEntity and spawn fail with NullPointerException until a new EntityPool is
	 * constructed.
	 */
	public final void dispose() {
		PathWalker monster;
		for (int i = 0; i < entities.size(); i++) {
			monster = (PathWalker) entities.get(i);

			// The looping sound is stopped while the cursor is still reachable, because cursor is
			// set to null further down and the sound could not be reached after that.
			if (monster.cursor != null && monster.cursor.loopSound != null) {
				monster.cursor.loopSound.stop();
				monster.cursor.loopSound = null;
			}

			// Each icon has o() called on it and is then set to null, and only icons that exist
			// are touched.
			if (monster.tailIcon != null) {
				monster.tailIcon.o();
				monster.tailIcon = null;
			}
			if (monster.rightIcon != null) {
				monster.rightIcon.o();
				monster.rightIcon = null;
			}
			if (monster.leftIcon != null) {
				monster.leftIcon.o();
				monster.leftIcon = null;
			}

			// The cursor is released only after its sound has been stopped above.
			if (monster.cursor != null) {
				monster.cursor.release();
				monster.cursor = null;
			}

			// The walker itself has o() called on it last, after everything attached to it.
			monster.o();

		}

		// The list is emptied before the static reference is set to null, so any other holder of
		// the same list also sees it empty.
		entities.clear();
		entities = null;
		layer = null;
		// System.gc only asks the JVM to collect; it does not guarantee that the released objects
		// are freed now.
		System.gc();
	}

}
