/*
 * Runs a tap-twice shockwave power. While handOfGodActive is set, ArcherTowers.open is false and
 * the 10000 cooldown has passed, two taps within 1000 of each other in time and 80 in distance
 * play a shockwave sprite and hit visible units in cursor state 2 within 150 of the second tap,
 * both ArmyManager clerics and WaveManager units. A hit costs 3 maxSpeed; units falling below zero
 * switch to state 3, the rest get the tap as their goal and a SplatPool splat. The constructor
 * must store the engine before init builds the 8-sprite pool; update, called each frame, expires
 * lone first taps, clears the help-button flag after cooldown and recycles finished sprites.
 */
package com.game.core.effects;

import com.android.storm.Engine;
import com.android.storm.GameTextures;
import com.android.storm.MainActivity;
import com.lorririx.game.army.ArmyManager;
import com.game.core.audio.SoundEffect;
import com.game.core.hud.HudLayout;
import com.lorririx.game.control.ControlTracker;
import com.game.core.sound.SoundBank;
import com.bravotix.sprites.CellSprite;
import com.selrarix.archer.ArcherTowers;
import com.game.core.math.MathUtil;
import com.a.a.ah.WaveManager;

public final class SwipeController {
   private static boolean[] active;
   /**
    * Minimum gap between shockwaves, compared against Engine.time.
    */
   private static long cooldownMs = 10000L;
   /**
    * Shockwave sprite size, set in init to one and a half times the texture size.
    */
   private static float effectHeight = 0.0F;
   private static float effectWidth = 0.0F;
   private static Engine game = null;
   /**
    * Engine.time of the last shockwave; at 0, the first use only waits until Engine.time reaches
    * the cooldown.
    */
   private static long lastSwipeTime = 0L;
   private static int playerId = 0;
   private static int poolSize;
   private static CellSprite[] sprites = new CellSprite[8];
   /**
    * Taps counted in the current attempt: 1 after the first tap, 2 when the second arrives.
    */
   private static int strokeCount = 0;
   private static long strokeStartTime = 0L;
   private static float startX = 0.0F;
   private static float startY = 0.0F;

   static {
      int size = sprites.length;
      active = new boolean[size];
      poolSize = size;
   }

   /**
    * Stores the engine in static state that init relies on and drops any pending tap.
    */
   public SwipeController(Engine engine, int id) {
      game = engine;
      playerId = id;
      strokeCount = 0;
   }

   public static void init() {
      for(int slot = 0; slot < poolSize; ++slot) {
         sprites[slot] = new CellSprite(0.0F, 0.0F, 42, 42);
         sprites[slot].setColor(1.0F, 1.0F, 1.0F, 1.0F);
         sprites[slot].a(GameTextures.shockwaveEffect);
         game.addToLayer(3, sprites[slot]);
         sprites[slot].hide();
         active[slot] = false;
      }

      // Adding half again: with h() returning 64, effectWidth becomes 64 + 32 = 96.
      effectWidth = GameTextures.shockwaveEffect.h();
      effectHeight = GameTextures.shockwaveEffect.i();
      effectWidth += GameTextures.shockwaveEffect.h() / 2.0F;
      effectHeight += GameTextures.shockwaveEffect.i() / 2.0F;
   }

   // The first tap records a point; a second tap close to it releases the shockwave.
   public static void onSwipe(float x, float y) {
      // Taps that fail any of these checks are ignored and do not count as strokes.
      if(ControlTracker.handOfGodActive) {
         if(!ArcherTowers.open) {
            if(Engine.time - lastSwipeTime >= cooldownMs) {
               ++strokeCount;
               // A first tap only records where and when it happened.
               if(strokeCount < 2) {
                  startX = x;
                  startY = y;
                  strokeStartTime = Engine.time;
               } else {
                  // The squared distance is truncated to int before MathUtil.sqrt: dx 60, dy 50
                  // give 6100, root about 78.1, so it fires; dx 60, dy 60 give 7200, about 84.9,
                  // and reset the attempt.
                  float dx = startX - x;
                  float dy = startY - y;
                  if(MathUtil.sqrt((int)(dx * dx + dy * dy)) > 80.0F) {
                     // Too far apart: the attempt is abandoned and the next tap starts a new one.
                     strokeCount = 0;
                  } else {
                     // Takes the first free of the 8 sprites and centres it on the tap; if all are
                     // busy no sprite plays, but the damage below still applies.
                     for(int slot = 0; slot < poolSize; ++slot) {
                        if(!active[slot]) {
                           sprites[slot].posX = x - effectWidth / 2.0F;
                           sprites[slot].posY = y - effectHeight / 2.0F;
                           sprites[slot].c(effectWidth);
                           sprites[slot].d(effectHeight);
                           sprites[slot].animate(5, 140L, false);
                           sprites[slot].bC = false;
                           active[slot] = true;
                           if(MainActivity.featureEnabled) {
                              SoundBank.shockwaveSound.play(2, 0.6F);
                           }
                           break;
                        }
                     }

                     // Sets the help button's bC flag on firing; update clears it once cooldownMs
                     // has passed again.
                     HudLayout.helpButton.bC = true;
                     // The cooldown starts only here, so a failed distance check never costs a
                     // cooldown.
                     lastSwipeTime = Engine.time;
                     // At most two dying and two pain sounds are played per unit group.
                     int dyingSounds = 0;
                     int painSounds = 0;

                     int unit;
                     float volume;
                     float diffX;
                     float diffY;
                     // Clerics are read at fixed indices 0 to 31; only visible ones in cursor
                     // state 2 and under 150 from the tap are hit.
                     for(unit = 0; unit < 32; ++unit) {
                        if(ArmyManager.clerics[unit].visible && ArmyManager.clerics[unit].cursor.state != 3 && ArmyManager.clerics[unit].cursor.state == 2) {
                           diffX = x - ArmyManager.clerics[unit].posX;
                           diffY = y - ArmyManager.clerics[unit].posY;
                           if(MathUtil.sqrt((int)(diffX * diffX + diffY * diffY)) < 150.0F) {
                              // Each hit takes 3: a cleric at 5 survives at 2, then drops to -1 on
                              // the next hit and dies.
                              ArmyManager.clerics[unit].maxSpeed -= 3;
                              // Achievement 9 is unlocked on every cleric hit, fatal or not.
                              MainActivity.unlockAchievement(9);
                              if(ArmyManager.clerics[unit].maxSpeed < 0) {
                                 if(MainActivity.featureEnabled && dyingSounds < 2) {
                                    // Picks one of two dying sounds; if obtain gives null, nothing
                                    // plays and the count does not rise.
                                    int soundIndex = Engine.random.nextInt(2);
                                    SoundEffect dyingSound = SoundBank.attackDyingSounds[soundIndex].obtain();
                                    if(dyingSound != null) {
                                       // nextFloat is in [0, 1), so volume lies in [0.1, 1.1) and
                                       // is capped at 0.5: 0.25 gives 0.35, while 0.7 gives 0.8,
                                       // capped to 0.5.
                                       volume = 0.1F + Engine.random.nextFloat();
                                       if(volume > 0.5F) {
                                          volume = 0.5F;
                                       }

                                       dyingSound.play(volume);
                                       ++dyingSounds;
                                    }
                                 }

                                 // maxSpeed is set back to 100 as the cleric enters state 3.
                                 ArmyManager.clerics[unit].maxSpeed = 100;
                                 ArmyManager.clerics[unit].cursor.setState(3);
                              } else {
                                 if(MainActivity.featureEnabled && painSounds < 2) {
                                    // Pain sounds are picked from six entries, with the same
                                    // volume rule and limit of two.
                                    int soundIndex = Engine.random.nextInt(6);
                                    SoundEffect painSound = SoundBank.attackPainSounds[soundIndex].obtain();
                                    if(painSound != null) {
                                       volume = 0.1F + Engine.random.nextFloat();
                                       if(volume > 0.5F) {
                                          volume = 0.5F;
                                       }

                                       painSound.play(volume);
                                       ++painSounds;
                                    }
                                 }

                                 // Survivors drop their target and their cooldown wait and get the
                                 // tap point as their goal.
                                 ArmyManager.clerics[unit].cursor.lostTarget = true;
                                 ArmyManager.clerics[unit].cursor.waitingForCooldown = false;
                                 ArmyManager.clerics[unit].cursor.goalX = x;
                                 ArmyManager.clerics[unit].cursor.goalY = y;
                                 ArmyManager.clerics[unit].cursor.setSpriteState(true);
                                 // The splat is centred on the unit by adding half its width and
                                 // height to its position.
                                 SplatPool.spawn(ArmyManager.clerics[unit].posX + ArmyManager.clerics[unit].getWidth() / 2.0F, ArmyManager.clerics[unit].posY + ArmyManager.clerics[unit].getHeight() / 2.0F);
                              }
                           }
                        }
                     }

                     // Enemy units get their own limit of two sounds of each kind.
                     dyingSounds = 0;
                     painSounds = 0;

                     // Only the first WaveManager.count entries are checked, with the same 150
                     // range and state rule.
                     for(unit = 0; unit < WaveManager.count; ++unit) {
                        if(WaveManager.units[unit].visible && WaveManager.units[unit].cursor.state != 3 && WaveManager.units[unit].cursor.state == 2) {
                           diffX = x - WaveManager.units[unit].posX;
                           diffY = y - WaveManager.units[unit].posY;
                           if(MathUtil.sqrt((int)(diffX * diffX + diffY * diffY)) < 150.0F) {
                              WaveManager.units[unit].maxSpeed -= 3;
                              // Unlike clerics, these keep their negative maxSpeed and unlock no
                              // achievement.
                              if(WaveManager.units[unit].maxSpeed < 0) {
                                 if(MainActivity.featureEnabled && dyingSounds < 2) {
                                    // A single shared monster sound serves every enemy death, and
                                    // monsterPainSound every enemy pain.
                                    SoundEffect dyingSound = SoundBank.monsterDyingSound.obtain();
                                    if(dyingSound != null) {
                                       volume = 0.1F + Engine.random.nextFloat();
                                       if(volume > 0.5F) {
                                          volume = 0.5F;
                                       }

                                       dyingSound.play(volume);
                                       ++dyingSounds;
                                    }
                                 }

                                 WaveManager.units[unit].cursor.setState(3);
                              } else {
                                 if(MainActivity.featureEnabled && painSounds < 2) {
                                    SoundEffect painSound = SoundBank.monsterPainSound.obtain();
                                    if(painSound != null) {
                                       volume = 0.1F + Engine.random.nextFloat();
                                       if(volume > 0.5F) {
                                          volume = 0.5F;
                                       }

                                       painSound.play(volume);
                                       ++painSounds;
                                    }
                                 }

                                 WaveManager.units[unit].cursor.lostTarget = true;
                                 WaveManager.units[unit].cursor.waitingForCooldown = false;
                                 WaveManager.units[unit].cursor.goalX = x;
                                 WaveManager.units[unit].cursor.goalY = y;
                                 WaveManager.units[unit].cursor.setSpriteState(true);
                                 SplatPool.spawn(WaveManager.units[unit].posX + WaveManager.units[unit].getWidth() / 2.0F, WaveManager.units[unit].posY + WaveManager.units[unit].getHeight() / 2.0F);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public static void update() {
      // A first tap left alone for 1000 expires here, so the second tap must come within that
      // window.
      if(strokeCount > 0 && Engine.time - strokeStartTime >= 1000L) {
         strokeCount = 0;
      }

      // Clears the help-button flag once the cooldown has elapsed while the power is active.
      if(Engine.time - lastSwipeTime >= cooldownMs && ControlTracker.handOfGodActive) {
         HudLayout.helpButton.bC = false;
      }

      // Sprites whose animation has finished (dirty false) get bC set and return to the pool.
      for(int slot = 0; slot < poolSize; ++slot) {
         if(active[slot]) {
            sprites[slot].updateAnimation();
            if(!sprites[slot].dirty) {
               sprites[slot].bC = true;
               active[slot] = false;
            }
         }
      }

   }

   /**
    * After this, init needs the constructor to run again, since it uses the stored engine.
    */
   public static void release() {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(sprites[slot] != null) {
            sprites[slot].o();
            sprites[slot] = null;
         }
      }

      game = null;
      System.gc();
   }
}
