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
import com.game.core.util.MathUtil;
import com.a.a.ah.WaveManager;

public final class SwipeController {
   private static boolean[] active;
   private static long cooldownMs = 10000L;
   private static float effectHeight = 0.0F;
   private static float effectWidth = 0.0F;
   private static Engine game = null;
   private static long lastSwipeTime = 0L;
   private static int playerId = 0;
   private static int poolSize;
   private static CellSprite[] sprites = new CellSprite[8];
   private static int strokeCount = 0;
   private static long strokeStartTime = 0L;
   private static float startX = 0.0F;
   private static float startY = 0.0F;

   static {
      int size = sprites.length;
      active = new boolean[size];
      poolSize = size;
   }

   public SwipeController(Engine engine, int id) {
      game = engine;
      playerId = id;
      strokeCount = 0;
   }

   public static void init() {
      for(int slot = 0; slot < poolSize; ++slot) {
         sprites[slot] = new CellSprite(0.0F, 0.0F, 42, 42);
         sprites[slot].setColor(1.0F, 1.0F, 1.0F, 1.0F);
         sprites[slot].setTexture(GameTextures.shockwaveEffect);
         game.addToLayer(3, sprites[slot]);
         sprites[slot].hide();
         active[slot] = false;
      }

      effectWidth = GameTextures.shockwaveEffect.h();
      effectHeight = GameTextures.shockwaveEffect.i();
      effectWidth += GameTextures.shockwaveEffect.h() / 2.0F;
      effectHeight += GameTextures.shockwaveEffect.i() / 2.0F;
   }

   // The first tap records a point; a second tap close to it releases the shockwave.
   public static void onSwipe(float x, float y) {
      if(ControlTracker.handActive) {
         if(!ArcherTowers.placing) {
            if(Engine.currentTime - lastSwipeTime >= cooldownMs) {
               ++strokeCount;
               if(strokeCount < 2) {
                  startX = x;
                  startY = y;
                  strokeStartTime = Engine.currentTime;
               } else {
                  float dx = startX - x;
                  float dy = startY - y;
                  if(MathUtil.sqrt((int)(dx * dx + dy * dy)) > 80.0F) {
                     strokeCount = 0;
                  } else {
                     for(int slot = 0; slot < poolSize; ++slot) {
                        if(!active[slot]) {
                           sprites[slot].vectorX = x - effectWidth / 2.0F;
                           sprites[slot].vectorY = y - effectHeight / 2.0F;
                           sprites[slot].setWidth(effectWidth);
                           sprites[slot].setHeight(effectHeight);
                           sprites[slot].animate(5, 140L, false);
                           sprites[slot].hidden = false;
                           active[slot] = true;
                           if(MainActivity.featureEnabled) {
                              SoundBank.shockwaveSound.play(2, 0.6F);
                           }
                           break;
                        }
                     }

                     HudLayout.helpButton.hidden = true;
                     lastSwipeTime = Engine.currentTime;
                     // At most two dying and two pain sounds are played per unit group.
                     int dyingSounds = 0;
                     int painSounds = 0;

                     int unit;
                     float volume;
                     float diffX;
                     float diffY;
                     for(unit = 0; unit < 32; ++unit) {
                        if(ArmyManager.clerics[unit].inUse && ArmyManager.clerics[unit].alive && ArmyManager.clerics[unit].control.ownerState != 3 && ArmyManager.clerics[unit].control.ownerState == 2) {
                           diffX = x - ArmyManager.clerics[unit].vectorX;
                           diffY = y - ArmyManager.clerics[unit].vectorY;
                           if(MathUtil.sqrt((int)(diffX * diffX + diffY * diffY)) < 150.0F) {
                              ArmyManager.clerics[unit].health -= 3;
                              MainActivity.unlockAchievement(9);
                              if(ArmyManager.clerics[unit].health < 0) {
                                 if(MainActivity.featureEnabled && dyingSounds < 2) {
                                    int soundIndex = Engine.random.nextInt(2);
                                    SoundEffect dyingSound = SoundBank.attackDyingSounds[soundIndex].obtain();
                                    if(dyingSound != null) {
                                       volume = 0.1F + Engine.random.nextFloat();
                                       if(volume > 0.5F) {
                                          volume = 0.5F;
                                       }

                                       dyingSound.play(volume);
                                       ++dyingSounds;
                                    }
                                 }

                                 ArmyManager.clerics[unit].health = 100;
                                 ArmyManager.clerics[unit].control.setState(3);
                              } else {
                                 if(MainActivity.featureEnabled && painSounds < 2) {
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

                                 ArmyManager.clerics[unit].control.captured = true;
                                 ArmyManager.clerics[unit].control.moving = false;
                                 ArmyManager.clerics[unit].control.targetX = x;
                                 ArmyManager.clerics[unit].control.targetY = y;
                                 ArmyManager.clerics[unit].control.refresh(true);
                                 SplatPool.spawn(ArmyManager.clerics[unit].vectorX + ArmyManager.clerics[unit].getWidth() / 2.0F, ArmyManager.clerics[unit].vectorY + ArmyManager.clerics[unit].getHeight() / 2.0F);
                              }
                           }
                        }
                     }

                     dyingSounds = 0;
                     painSounds = 0;

                     for(unit = 0; unit < WaveManager.count; ++unit) {
                        if(WaveManager.units[unit].inUse && WaveManager.units[unit].alive && WaveManager.units[unit].control.ownerState != 3 && WaveManager.units[unit].control.ownerState == 2) {
                           diffX = x - WaveManager.units[unit].vectorX;
                           diffY = y - WaveManager.units[unit].vectorY;
                           if(MathUtil.sqrt((int)(diffX * diffX + diffY * diffY)) < 150.0F) {
                              WaveManager.units[unit].health -= 3;
                              if(WaveManager.units[unit].health < 0) {
                                 if(MainActivity.featureEnabled && dyingSounds < 2) {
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

                                 WaveManager.units[unit].control.setState(3);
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

                                 WaveManager.units[unit].control.captured = true;
                                 WaveManager.units[unit].control.moving = false;
                                 WaveManager.units[unit].control.targetX = x;
                                 WaveManager.units[unit].control.targetY = y;
                                 WaveManager.units[unit].control.refresh(true);
                                 SplatPool.spawn(WaveManager.units[unit].vectorX + WaveManager.units[unit].getWidth() / 2.0F, WaveManager.units[unit].vectorY + WaveManager.units[unit].getHeight() / 2.0F);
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
      if(strokeCount > 0 && Engine.currentTime - strokeStartTime >= 1000L) {
         strokeCount = 0;
      }

      if(Engine.currentTime - lastSwipeTime >= cooldownMs && ControlTracker.handActive) {
         HudLayout.helpButton.hidden = false;
      }

      for(int slot = 0; slot < poolSize; ++slot) {
         if(active[slot]) {
            sprites[slot].updateAnimation();
            if(!sprites[slot].animating) {
               sprites[slot].hidden = true;
               active[slot] = false;
            }
         }
      }

   }

   public static void release() {
      for(int slot = 0; slot < poolSize; ++slot) {
         if(sprites[slot] != null) {
            sprites[slot].remove();
            sprites[slot] = null;
         }
      }

      game = null;
      System.gc();
   }
}
