/*
 * Each update pass works out which side holds each map building by counting the player and enemy
 * units that stand on its tile, then drives the messages, sounds, HUD icons and relic effects that
 * follow from that. The constructor sizes the per-building arrays from MapGenerator.waveCount and
 * must run before update; release frees the two fire sounds and those arrays. Each update first
 * plays ambient sounds using the counts left from the previous pass, then clears those counts and
 * handles the two base fire loops. It then recounts soldiers before clerics, because the cleric
 * pass reads the fresh player counts, and finally resolves ownership, announcements and relic
 * flags. All state is static and reaches other classes through the public fields.
 */
package com.lorririx.game.control;

import com.android.storm.Engine;
import com.android.storm.MainActivity;
import com.lorririx.game.army.ArmyManager;
import com.game.core.audio.SoundEffect;
import com.game.core.effects.FlashPool;
import com.grid.model.MapGenerator;
import com.game.core.sound.SoundBank;
import com.game.core.hud.FollowerSprite;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.bravotix.sprites.Marker;
import com.bravotix.sprites.Tile;
import com.lorririx.pool.PathWalker;
import com.game.upgrade.UpgradeManager;
import com.a.a.ah.WaveManager;

import java.util.ArrayList;

/**
 * Every member is static and the constructor only resets them, so constructing a second instance
 * wipes the state the first one built up.
 */
public final class ControlTracker {
   // Owner of each building: -1 nobody, 0 player, 1 enemy.
   public static int[] owners;
   /**
    * Player units standing exactly on each building tile in the current pass; the start of the
    * next update reads these for the ambient sounds before clearing them.
    */
   private static int[] playerCounts;
   /**
    * Enemy units standing exactly on each building tile; the ownership loop compares them against
    * playerCounts.
    */
   private static int[] enemyCounts;
   private static boolean[] buildingFlags;
   /**
    * Indexed by building slot, with a fixed length of 4. Set only once the control message has
    * actually been shown and cleared once the lost message is shown, so each capture and each loss
    * is announced once.
    */
   public static boolean[] controlAnnounced = new boolean[4];
   /**
    * Set once the threat message for a held building has been shown; cleared when the building is
    * uncontested again, so a later contest warns again.
    */
   public static boolean[] threatAnnounced = new boolean[4];
   /**
    * All three message tables are indexed by MapGenerator.waveTypes[slot] - 2: a waveType of 2
    * picks the temple and 8 picks the sawmill.
    */
   private static String[] controlMessages = new String[7];
   private static String[] lostMessages = new String[7];
   private static String[] threatMessages = new String[7];
   /**
    * A single flag for whichever relic occupies slot 3. It is set only when the discovery message
    * is shown, and a loaded saved game keeps it.
    */
   public static boolean relicDiscovered = false;
   private static String fountainMessage = new String("You have discovered the Fountain Of Youth!");
   private static String crystalMessage = new String("You have discovered the Crystal Of Vision!");
   private static String stoneMessage = new String("You have discovered the Monster Stone!");
   private static String throneMessage = new String("You have discovered the Golden Throne!");
   private static String handMessage = new String("You have discovered the Hand Of God!");
   /**
    * Makes the fountain's water sound play once per animation cycle: it is set at phase 2 and
    * cleared at phase 8.
    */
   private static boolean fountainSoundPlayed = false;
   /**
    * One timer shared by all five relic types and by the discovery chime, so no relic ambient
    * sound plays within 10 s of another.
    */
   private static long lastRelicSoundTime = 0L;
   /**
    * The on flag and the handle are kept apart, so the same SoundEffect can be paused off screen
    * and resumed later instead of being played again.
    */
   public static boolean playerFireSoundOn = false;
   public static SoundEffect playerFireSound = null;
   public static boolean enemyFireSoundOn = false;
   public static SoundEffect enemyFireSound = null;
   /**
    * Recomputed on every update: true only while at least one player unit stands on a throne
    * relic.
    */
   public static boolean throneActive = false;
   public static boolean bonusActive = false;
   public static boolean handOfGodActive = false;
   /**
    * Last play time of each of the first three buildings' ambient sounds, one timer per building.
    */
   private static long lastSoundTime0 = 0L;
   private static long lastSoundTime1 = 0L;
   private static long lastSoundTime2 = 0L;
   /**
    * Rebuilt on every update from the units standing exactly on the base tiles; the public ones
    * are read elsewhere.
    */
   public static int playerUnitsAtHome = 0;
   public static int enemyUnitsAtHome = 0;
   private static int enemyUnitsAtPlayerBase = 0;
   public static int playerUnitsAtEnemyBase = 0;
   private static boolean flag = false;

   /**
    * Resets all per-building state. The announcement flags and relicDiscovered are left alone when
    * MainActivity.hasSavedGame is set, so a loaded game does not repeat messages it already
    * showed.
    */
   public ControlTracker() {
      owners = new int[MapGenerator.waveCount];
      playerCounts = new int[MapGenerator.waveCount];
      enemyCounts = new int[MapGenerator.waveCount];
      buildingFlags = new boolean[MapGenerator.waveCount];

      // controlAnnounced and threatAnnounced have a fixed length of 4, while this loop runs to
      // MapGenerator.waveCount.
      for(int index = 0; index < MapGenerator.waveCount; index++) {
         owners[index] = -1;
         playerCounts[index] = 0;
         enemyCounts[index] = 0;
         buildingFlags[index] = false;
         if(!MainActivity.hasSavedGame) {
            controlAnnounced[index] = false;
            threatAnnounced[index] = false;
         }
      }

      // Entries 0 to 6 cover the seven building kinds; the same kind sits at the same index in all
      // three tables.
      controlMessages[0] = "You have control of the temple!";
      controlMessages[1] = "You have control of the barracks!";
      controlMessages[2] = "You have control of the blacksmith!";
      controlMessages[3] = "You have control of the church!";
      controlMessages[4] = "You have control of the mine!";
      controlMessages[5] = "You have control of the tavern!";
      controlMessages[6] = "You have control of the sawmill!";
      lostMessages[0] = "You have lost control of the temple!";
      lostMessages[1] = "You have lost control of the barracks!";
      lostMessages[2] = "You have lost control of the blacksmith!";
      lostMessages[3] = "You have lost control of the church!";
      lostMessages[4] = "You have lost control of the mine!";
      lostMessages[5] = "You have lost control of the tavern!";
      lostMessages[6] = "You have lost control of the sawmill!";
      threatMessages[0] = "Enemies are near the temple!";
      threatMessages[1] = "Enemies are near the barracks!";
      threatMessages[2] = "Enemies are near the blacksmith!";
      threatMessages[3] = "Enemies are near the church!";
      threatMessages[4] = "Enemies are near the mine!";
      threatMessages[5] = "Enemies are near the tavern!";
      threatMessages[6] = "Enemies are near the sawmill!";
      if(!MainActivity.hasSavedGame) {
         relicDiscovered = false;
      }

      lastSoundTime0 = 0L;
      lastSoundTime1 = 0L;
      lastSoundTime2 = 0L;
      playerUnitsAtHome = 0;
      enemyUnitsAtHome = 0;
      enemyUnitsAtPlayerBase = 0;
      playerUnitsAtEnemyBase = 0;
   }

   /**
    * Call once per frame after the constructor. It reads tiles from MapGenerator.sprites (index 0
    * player base, 3 enemy base, buildings from 6 up), two markers per building from
    * MapGenerator.effects, and building sprites from SpriteManager.sprites at tile.state.
    */
   public static void update() {
      ArrayList tiles = MapGenerator.sprites;
      ArrayList markers = MapGenerator.effects;
      ArrayList sprites = SpriteManager.sprites;
      int building = 0;
      int markerIndex = 0;
      // Building tiles start at index 6 of the tile list; markerIndex steps by two because each
      // building owns a pair of markers.
      int tileIndex = 6;

      // Reset building state and play ambient sounds from the previous pass.
      while(building < MapGenerator.waveCount) {
         Tile tile = (Tile)tiles.get(tileIndex);
         FollowerSprite sprite = (FollowerSprite)sprites.get(tile.state);
         // Unlocked building sprites are hidden here and shown again only if a player unit stands
         // on that tile in this pass; locked sprites keep their state.
         if(!sprite.locked) {
            sprite.visible = false;
            sprite.bC = true;
         }

         // playerCounts still holds the previous pass's values here, because they are only cleared
         // further down this loop; that is why occupied buildings can make sound at all.
         if(MainActivity.featureEnabled && tile.onScreen && playerCounts[building] > 0) {
            if(building == 0 && SoundBank.buildingSound0 != null) {
               // Each of the first three buildings repeats its sound at most every 15000 ms, and
               // its timer moves only when play returns an effect.
               if(Engine.time - lastSoundTime0 > 15000L) {
                  SoundEffect effect = SoundBank.buildingSound0.play();
                  if(effect != null) {
                     effect.setVolume(0.3F);
                     lastSoundTime0 = Engine.time;
                  }
               }
            } else if(building == 1 && SoundBank.buildingSound1 != null) {
               if(Engine.time - lastSoundTime1 > 15000L) {
                  SoundEffect effect = SoundBank.buildingSound1.play();
                  if(effect != null) {
                     effect.setVolume(0.3F);
                     lastSoundTime1 = Engine.time;
                  }
               }
            } else if(building == 2 && SoundBank.buildingSound2 != null && Engine.time - lastSoundTime2 > 15000L) {
               SoundEffect effect = SoundBank.buildingSound2.play();
               if(effect != null) {
                  effect.setVolume(0.3F);
                  lastSoundTime2 = Engine.time;
               }
            }
         }

         // Slot 3 holds the relic, whose tile type ranges from 10 to 14; only types 10 and 12 have
         // their animation advanced here.
         if(building == 3 && tile.type == 10) {
            tile.updateAnimation();
            // The water sound starts when the animation reaches phase 2 and is re-armed at phase
            // 8, giving one splash per cycle.
            if(MainActivity.featureEnabled && playerCounts[building] > 0 && tile.onScreen && tile.phase == 2 && !fountainSoundPlayed) {
               SoundBank.waterSound.playRepeated(2, 0.1F);
               fountainSoundPlayed = true;
            } else if(fountainSoundPlayed && tile.phase == 8) {
               fountainSoundPlayed = false;
            }
         } else if(building == 3 && tile.type == 11 && playerCounts[building] > 0 && tile.onScreen) {
            // Unlike the other relics, this branch checks the player count and on-screen state
            // before the timer, so without a player unit nothing happens at all.
            long elapsed = Engine.time - lastRelicSoundTime;
            if(MainActivity.featureEnabled && tile.onScreen && elapsed > 10000L) {
               SoundEffect effect = SoundBank.crystalSound.play();
               if(effect != null) {
                  effect.setVolume(0.4F);
                  lastRelicSoundTime = Engine.time;
               }
            }
         } else if(building == 3 && tile.type == 12) {
            tile.updateAnimation();
            long elapsed = Engine.time - lastRelicSoundTime;
            if(MainActivity.featureEnabled && playerCounts[building] > 0 && tile.onScreen && elapsed > 10000L) {
               SoundEffect effect = SoundBank.stoneSound.play();
               if(effect != null) {
                  effect.setVolume(0.4F);
                  lastRelicSoundTime = Engine.time;
               }
            }
         } else if(building == 3 && tile.type == 13) {
            long elapsed = Engine.time - lastRelicSoundTime;
            if(MainActivity.featureEnabled && playerCounts[building] > 0 && tile.onScreen && elapsed > 10000L) {
               SoundEffect effect = SoundBank.throneSound.play();
               if(effect != null) {
                  // The throne's sound plays at 0.1 while the other relic sounds use 0.4.
                  effect.setVolume(0.1F);
                  lastRelicSoundTime = Engine.time;
               }
            }
         } else if(building == 3 && tile.type == 14) {
            long elapsed = Engine.time - lastRelicSoundTime;
            if(MainActivity.featureEnabled && playerCounts[building] > 0 && tile.onScreen && elapsed > 10000L) {
               SoundEffect effect = SoundBank.praySound.play();
               if(effect != null) {
                  effect.setVolume(0.4F);
                  lastRelicSoundTime = Engine.time;
               }
            }
         }

         // The counts are cleared only after the sound checks above have read them.
         owners[building] = -1;
         playerCounts[building] = 0;
         enemyCounts[building] = 0;
         tile.bC = true;
         // Relic tiles have no markers, so only ordinary buildings have their marker pair hidden.
         if(tile.type != 10 && tile.type != 11 && tile.type != 12 && tile.type != 13 && tile.type != 14) {
            ((Marker)markers.get(markerIndex)).bC = true;
            ((Marker)markers.get(markerIndex + 1)).bC = true;
         }

         building++;
         markerIndex += 2;
         tileIndex++;
      }

      // The base counters are rebuilt from scratch by the unit loops below.
      playerUnitsAtHome = 0;
      enemyUnitsAtHome = 0;
      enemyUnitsAtPlayerBase = 0;
      playerUnitsAtEnemyBase = 0;

      // Burning sound of the player's base.
      Tile playerBase = (Tile)tiles.get(0);
      for(int part = 0; part < 4; part++) {
         playerBase.children[part].updateAnimation();
      }

      // Integer division: a health of 398 gives 132 and lights the fire sound, while 399 gives 133
      // and does not.
      if(MainActivity.featureEnabled && playerBase.onScreen && playerBase.health / 3 <= 132) {
         if(!playerFireSoundOn) {
            // The first start plays the sound and keeps the handle; later starts resume that same
            // handle.
            if(playerFireSound == null) {
               if((playerFireSound = SoundBank.fireBurningSound.play(1.0F)) != null) {
                  playerFireSound.setVolume(0.1F);
                  playerFireSoundOn = true;
               }
            } else {
               playerFireSound.setVolume(0.1F);
               playerFireSound.resume();
               playerFireSoundOn = true;
            }
         }
      } else if(!playerBase.onScreen && playerFireSoundOn) {
         if(playerFireSound != null) {
            playerFireSound.setVolume(0.0F);
            playerFireSound.pause();
         }

         playerFireSoundOn = false;
      }

      // Burning sound of the enemy base.
      Tile enemyBase = (Tile)tiles.get(3);
      for(int part = 0; part < 4; part++) {
         enemyBase.children[part].updateAnimation();
      }

      // Same rules as the player's base fire, applied to tile 3 with its own handle and flag.
      if(MainActivity.featureEnabled && enemyBase.onScreen && enemyBase.health / 3 <= 132) {
         if(!enemyFireSoundOn) {
            if(enemyFireSound == null) {
               if((enemyFireSound = SoundBank.fireBurningSound.play(1.0F)) != null) {
                  enemyFireSound.setVolume(0.1F);
                  enemyFireSoundOn = true;
               }
            } else {
               enemyFireSound.setVolume(0.1F);
               enemyFireSound.resume();
               enemyFireSoundOn = true;
            }
         }
      } else if(!enemyBase.onScreen && enemyFireSoundOn) {
         if(enemyFireSound != null) {
            enemyFireSound.setVolume(0.0F);
            enemyFireSound.pause();
         }

         enemyFireSoundOn = false;
      }

      Tile homeTile = (Tile)tiles.get(0);
      Tile enemyTile = (Tile)tiles.get(3);

      // Count player units standing on or near buildings.
      for(PathWalker unit : ArmyManager.soldiers) {
         int cellX = unit.cellX;
         int cellY = unit.cellY;
         // Invisible units, and units whose cursor.state is 3, are skipped and keep the owner they
         // had from an earlier pass.
         if(unit.visible && unit.cursor.state != 3) {
            // cursor.owner restarts at -1 and takes the type of the tile the unit stands on; a
            // building match later in the loop overrides a base match.
            unit.cursor.owner = -1;
            unit.cursor.nearEnemyBase = false;
            if(cellX == homeTile.cellX && cellY == homeTile.cellY) {
               unit.cursor.owner = homeTile.type;
               playerUnitsAtHome++;
            } else if(cellX == enemyTile.cellX && cellY == enemyTile.cellY) {
               unit.cursor.owner = enemyTile.type;
               playerUnitsAtEnemyBase++;
            }

            int slot = 0;
            int slotMarker = 0;
            int slotTile = 6;
            // Distances are per-axis absolute differences, so the range checks below cover a
            // square that includes the diagonals.
            while(slot < MapGenerator.waveCount) {
               Tile tile = (Tile)tiles.get(slotTile);
               int distanceX = cellX - tile.cellX;
               if(distanceX < 0) {
                  distanceX = -distanceX;
               }

               int distanceY = cellY - tile.cellY;
               if(distanceY < 0) {
                  distanceY = -distanceY;
               }

               // Only a unit on the exact tile counts toward control and reveals the building
               // sprite.
               if(distanceX == 0 && distanceY == 0) {
                  FollowerSprite sprite = (FollowerSprite)sprites.get(tile.state);
                  if(!sprite.locked) {
                     sprite.visible = true;
                     sprite.bC = false;
                  }

                  tile.bC = false;
                  if(tile.type != 10 && tile.type != 11 && tile.type != 12 && tile.type != 13 && tile.type != 14) {
                     ((Marker)markers.get(slotMarker)).bC = false;
                     ((Marker)markers.get(slotMarker + 1)).bC = false;
                  }

                  playerCounts[slot]++;
                  unit.cursor.owner = tile.type;
                  // The fountain heals units standing on it.
                  if(tile.type == 10 && unit.maxSpeed < 100 && Engine.time - unit.lastHealTime > 20000L) {
                     // Gains 3 per visit and no more often than every 20000 ms per unit: 97
                     // becomes 100, and 99 becomes 102, which is clamped to 100.
                     unit.maxSpeed += 3;
                     if(unit.maxSpeed > 100) {
                        unit.maxSpeed = 100;
                     }

                     // The three calls get different values for three bands: up to 33, 34 to 66,
                     // and above 66.
                     if(unit.maxSpeed <= 33) {
                        unit.leftIcon.g(1.0F);
                        unit.leftIcon.h(0.0F);
                        unit.leftIcon.i(0.0F);
                     } else if(unit.maxSpeed <= 66) {
                        unit.leftIcon.g(1.0F);
                        unit.leftIcon.h(1.0F);
                        unit.leftIcon.i(0.0F);
                     } else {
                        unit.leftIcon.g(0.0F);
                        unit.leftIcon.h(1.0F);
                        unit.leftIcon.i(0.0F);
                     }

                     unit.lastHealTime = Engine.time;
                     // The flash is placed at the centre of the unit's bounds.
                     FlashPool.handleChange(unit.posX + unit.getWidth() / 2.0F, unit.posY + unit.getHeight() / 2.0F);
                  }
               } else {
                  int rangeX;
                  int rangeY;
                  // isLargeScreen is set by the crystal relic in the previous pass, widening this
                  // reveal from a 3x3 to a 5x5 area.
                  if(ArmyManager.isLargeScreen) {
                     rangeX = 2;
                     rangeY = 2;
                  } else {
                     rangeX = 1;
                     rangeY = 1;
                  }

                  // Nearby units only reveal the tile and its markers; they add nothing to
                  // playerCounts.
                  if(distanceX <= rangeX && distanceY <= rangeY) {
                     tile.bC = false;
                     if(tile.type != 10 && tile.type != 11 && tile.type != 12 && tile.type != 13 && tile.type != 14) {
                        ((Marker)markers.get(slotMarker)).bC = false;
                        ((Marker)markers.get(slotMarker + 1)).bC = false;
                     }
                  }
               }

               slot++;
               slotMarker += 2;
               slotTile++;
            }

            Tile baseTile = (Tile)tiles.get(3);
            int baseDistanceX = cellX - baseTile.cellX;
            if(baseDistanceX < 0) {
               baseDistanceX = -baseDistanceX;
            }

            int baseDistanceY = cellY - baseTile.cellY;
            if(baseDistanceY < 0) {
               baseDistanceY = -baseDistanceY;
            }

            // Marks units within one cell of the enemy base, diagonals included.
            if(baseDistanceX <= 1 && baseDistanceY <= 1) {
               unit.cursor.nearEnemyBase = true;
            }
         }
      }

      // Count enemy units standing on buildings.
      for(PathWalker unit : ArmyManager.clerics) {
         int cellX = unit.cellX;
         int cellY = unit.cellY;
         // Enemy units use the same skip rule as soldiers, with their home and the opposing base
         // swapped.
         if(unit.visible && unit.cursor.state != 3) {
            unit.cursor.owner = -1;
            unit.cursor.nearEnemyBase = false;
            if(cellX == enemyTile.cellX && cellY == enemyTile.cellY) {
               unit.cursor.owner = enemyTile.type;
               enemyUnitsAtHome++;
            } else if(cellX == homeTile.cellX && cellY == homeTile.cellY) {
               unit.cursor.owner = homeTile.type;
               enemyUnitsAtPlayerBase++;
            }

            int slot = 0;
            int slotTile = 6;
            while(slot < MapGenerator.waveCount) {
               Tile tile = (Tile)tiles.get(slotTile);
               // Enemies count only on the exact tile and never reveal buildings or markers.
               if(cellX == tile.cellX && cellY == tile.cellY) {
                  FollowerSprite sprite = (FollowerSprite)sprites.get(tile.state);
                  // playerCounts is already current here because the soldier loop ran first. A
                  // contested building's sprite is locked and stamped with the time of its first
                  // lock; a building with no player units is unlocked.
                  if(playerCounts[slot] > 0) {
                     if(!sprite.locked) {
                        sprite.locked = true;
                        sprite.alpha = Engine.time;
                     }
                  } else {
                     sprite.locked = false;
                  }

                  enemyCounts[slot]++;
                  unit.cursor.owner = tile.type;
                  // The fountain heals enemy units by the same rule as soldiers, but without the
                  // icon change.
                  if(tile.type == 10 && unit.maxSpeed < 100 && Engine.time - unit.lastHealTime > 20000L) {
                     unit.maxSpeed += 3;
                     if(unit.maxSpeed > 100) {
                        unit.maxSpeed = 100;
                     }

                     unit.lastHealTime = Engine.time;
                     FlashPool.handleChange(unit.posX + unit.getWidth() / 2.0F, unit.posY + unit.getHeight() / 2.0F);
                  }
               }

               slot++;
               slotTile++;
            }

            // For enemies, tile 0 is the opposing base.
            Tile baseTile = (Tile)tiles.get(0);
            int baseDistanceX = cellX - baseTile.cellX;
            if(baseDistanceX < 0) {
               baseDistanceX = -baseDistanceX;
            }

            int baseDistanceY = cellY - baseTile.cellY;
            if(baseDistanceY < 0) {
               baseDistanceY = -baseDistanceY;
            }

            if(baseDistanceX <= 1 && baseDistanceY <= 1) {
               unit.cursor.nearEnemyBase = true;
            }
         }
      }

      // The effect flags are cleared on each pass and set again only by the relic branch below, so
      // each holds only while a player unit stands on that relic.
      ArmyManager.isLargeScreen = false;
      WaveManager.lockedTargets = false;
      throneActive = false;
      bonusActive = false;
      handOfGodActive = false;
      HudLayout.helpButton.bC = true;
      HudLayout.iconOne.hide();
      HudLayout.iconTwo.hide();
      HudLayout.iconThree.hide();
      HudLayout.bonusIcon.hide();
      // Icons for held buildings are laid out left to right starting at x = 10.
      int controlledCount = 0;
      int buildingTileIndex = 6;
      int iconX = 10;

      for(int slot = 0; slot < MapGenerator.waveCount; slot++) {
         // Slot 3 holds the relic.
         if(slot == 3) {
            // buildingTileIndex is 9 here, because slots 0 to 2 advanced it three times.
            Tile relic = (Tile)tiles.get(buildingTileIndex);
            if(relic.type == 10) {
               // relicDiscovered is set only if showMessage accepts the message, so a refused
               // message is retried next pass. The achievement and save run on every pass until
               // discovery succeeds.
               if(!relicDiscovered && playerCounts[slot] > 0) {
                  if(Engine.showMessage(fountainMessage)) {
                     relicDiscovered = true;
                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.magicSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }
                  }

                  MainActivity.unlockAchievement(2);
                  UpgradeManager.achievementA = 1;
                  UpgradeManager.save();
               }

               // The fountain sets no flag; its healing happens in the unit loops.
               if(playerCounts[slot] > 0) {
                  HudLayout.bonusIcon.show();
               }
            } else if(relic.type == 11) {
               if(!relicDiscovered && playerCounts[slot] > 0) {
                  if(Engine.showMessage(crystalMessage)) {
                     relicDiscovered = true;
                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.magicSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }

                     // Starting the shared timer here keeps the crystal's ambient sound from
                     // playing within 10 s of the discovery chime.
                     lastRelicSoundTime = Engine.time;
                  }

                  MainActivity.unlockAchievement(2);
                  UpgradeManager.achievementB = 1;
                  UpgradeManager.save();
               }

               if(playerCounts[slot] > 0) {
                  // Read by the next pass's soldier loop to widen the reveal range.
                  ArmyManager.isLargeScreen = true;
                  HudLayout.bonusIcon.show();
               }
            } else if(relic.type == 12) {
               if(!relicDiscovered && playerCounts[slot] > 0) {
                  if(Engine.showMessage(stoneMessage)) {
                     relicDiscovered = true;
                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.magicSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }

                     lastRelicSoundTime = Engine.time;
                  }

                  MainActivity.unlockAchievement(2);
                  UpgradeManager.achievementC = 1;
                  UpgradeManager.save();
               }

               if(playerCounts[slot] > 0) {
                  // Stays true only while a player unit is on the stone; the next pass clears it
                  // again first.
                  WaveManager.lockedTargets = true;
                  HudLayout.bonusIcon.show();
               }
            } else if(relic.type == 13) {
               if(!relicDiscovered && playerCounts[slot] > 0) {
                  if(Engine.showMessage(throneMessage)) {
                     relicDiscovered = true;
                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.magicSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }

                     lastRelicSoundTime = Engine.time;
                  }

                  MainActivity.unlockAchievement(2);
                  UpgradeManager.achievementD = 1;
                  UpgradeManager.save();
               }

               if(playerCounts[slot] > 0) {
                  throneActive = true;
                  HudLayout.bonusIcon.show();
               }
            } else if(relic.type == 14) {
               if(!relicDiscovered && playerCounts[slot] > 0) {
                  if(Engine.showMessage(handMessage)) {
                     relicDiscovered = true;
                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.magicSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }

                     lastRelicSoundTime = Engine.time;
                  }

                  MainActivity.unlockAchievement(2);
                  UpgradeManager.achievementE = 1;
                  UpgradeManager.save();
               }

               if(playerCounts[slot] > 0) {
                  handOfGodActive = true;
                  HudLayout.bonusIcon.show();
               }
            }
         }

         // A building held by player units with no enemies on it releases any lock set in the
         // enemy loop.
         if(playerCounts[slot] > 0 && enemyCounts[slot] == 0) {
            ((FollowerSprite)sprites.get(((Tile)tiles.get(buildingTileIndex)).state)).locked = false;
         }

         // The relic slot takes no part in ownership, and buildingTileIndex does not advance on
         // it.
         if(slot != 3) {
            // The player needs a strict majority; a tie with enemies present, such as 2 against 2,
            // falls to the enemy branch and sets the owner to 1.
            if(playerCounts[slot] > enemyCounts[slot]) {
               if(slot == 0) {
                  HudLayout.iconOne.setPosition(iconX, 65);
                  HudLayout.iconOne.show();
               } else if(slot == 1) {
                  HudLayout.iconTwo.setPosition(iconX, 65);
                  HudLayout.iconTwo.show();
               } else if(slot == 2) {
                  HudLayout.iconThree.setPosition(iconX, 65);
                  HudLayout.iconThree.show();
               }

               owners[slot] = 0;
               controlledCount++;
               // Each held building moves the next icon 50 to the right, giving x = 10, 60, 110.
               iconX = (int)(iconX + 50.0F);
               if(!controlAnnounced[slot]) {
                  int message = MapGenerator.waveTypes[slot] - 2;
                  if(Engine.showMessage(controlMessages[message])) {
                     controlAnnounced[slot] = true;
                     // A building taken while still contested has its threat treated as already
                     // announced, so the warning does not follow straight after the capture.
                     if(enemyCounts[slot] > 0) {
                        threatAnnounced[slot] = true;
                     }

                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.buildingControlledSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }
                  }
               }

               // Once the building is uncontested the warning is re-armed for the next contest.
               if(enemyCounts[slot] == 0) {
                  threatAnnounced[slot] = false;
               }

               // Requested on every pass in which any building is held.
               MainActivity.unlockAchievement(0);
            } else if(enemyCounts[slot] > 0) {
               owners[slot] = 1;
               if(controlAnnounced[slot]) {
                  int message = MapGenerator.waveTypes[slot] - 2;
                  if(Engine.showMessage(lostMessages[message])) {
                     controlAnnounced[slot] = false;
                     if(MainActivity.featureEnabled) {
                        SoundEffect effect = SoundBank.buildingLostSound.play();
                        if(effect != null) {
                           effect.setVolume(0.4F);
                        }
                     }
                  }
               }

               threatAnnounced[slot] = false;
            } else if(controlAnnounced[slot]) {
               int message = MapGenerator.waveTypes[slot] - 2;
               if(Engine.showMessage(lostMessages[message])) {
                  controlAnnounced[slot] = false;
                  if(MainActivity.featureEnabled) {
                     SoundEffect effect = SoundBank.buildingLostSound.play();
                     if(effect != null) {
                        effect.setVolume(0.4F);
                     }
                  }
               }
            }

            // Warns once when the player still holds the building but enemies stand on it too, for
            // example 3 players against 1 enemy.
            if(playerCounts[slot] > 0 && enemyCounts[slot] > 0 && owners[slot] == 0 && playerCounts[slot] > enemyCounts[slot] && !threatAnnounced[slot]) {
               int message = MapGenerator.waveTypes[slot] - 2;
               if(Engine.showMessage(threatMessages[message])) {
                  threatAnnounced[slot] = true;
               }
            }

            buildingTileIndex++;
         }
      }

      // Holding three or more non-relic buildings in one pass, for example slots 0, 1 and 2,
      // requests achievement 18.
      if(controlledCount >= 3) {
         MainActivity.unlockAchievement(18);
      }

   }

   /**
    * Releases both fire sounds and drops the per-building arrays; update needs those arrays, so a
    * new tracker must be constructed before update is called again.
    */
   public static void release() {
      if(playerFireSound != null) {
         playerFireSound.release();
         playerFireSound = null;
      }

      if(enemyFireSound != null) {
         enemyFireSound.release();
         enemyFireSound = null;
      }

      buildingFlags = null;
      playerCounts = null;
      enemyCounts = null;
      owners = null;
      System.gc();
   }
}
