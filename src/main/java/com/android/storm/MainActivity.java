/*
 * Runs one game session: setup clears the static subsystem references, shows a loading dialog and
 * asks the achievement service for unlock states, then a background thread builds the engine and
 * the game subsystems in a fixed order and finally starts the license check. The subsystems live
 * in static fields, so other classes reach them without an activity instance, and onDestroy
 * releases them in roughly the reverse order of creation before nulling each field. Achievements
 * are tracked in two parallel 27-slot arrays: one for unlocks the service has confirmed and one
 * for unlock requests already sent. The back key pauses the engine and leads through a quit prompt
 * and a save prompt before control returns to FrontEnd.
 */
package com.android.storm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorririx.game.achievements.AchievementRequest;
import com.game.core.sound.SoundBank;
import com.game.core.projectile.ProjectileManager;
import com.a.a.ah.WaveManager;
import com.lorririx.game.control.ControlTracker;
import com.game.core.bounds.ScreenBounds;
import com.game.core.behavior.WavePlanner;
import com.game.core.effects.FlashPool;
import com.game.core.effects.SplatPool;
import com.game.core.effects.SwipeController;
import com.selrarix.archer.ArcherTowers;
import com.game.engine.core.OpenFeintCore;
import com.lorririx.game.input.TouchInput;
import com.lorririx.game.army.ArmyManager;
import com.game.core.audio.SoundEffect;
import com.lorririx.game.audio.SoundEffectPool;
import com.game.core.hud.HudLayout;
import com.game.core.hud.SpriteManager;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.solrirel.R;
import com.game.hero.HeroManager;
import com.game.upgrade.UpgradeManager;
import com.grid.model.MapGenerator;
import com.a.a.pathing.PathFinder;
import com.a.a.swarm.Swarm;
import com.lorririx.pool.EntityPool;
import com.stickycoding.rokon.RokonActivity;
import com.stickycoding.rokon.ah;
import com.stickycoding.rokon.ai;

import java.util.Random;

/**
 * Game activity built on the Rokon engine activity, overriding a() and b(). Nearly all state is
 * static, so it outlives any one activity object; instance always points at whichever activity
 * last ran a(), and the dialog listeners call through it.
 */
public class MainActivity extends RokonActivity {
    /**
     * Built in checkLicense from licenseKey, the package name and androidId, then handed to the
     * license policy.
     */
    private AESObfuscator deviceLicenser;

    /**
     * Device identifier read from secure settings in checkLicense, used only to build
     * deviceLicenser.
     */
    private String androidId;

    /**
     * Assigned in a() before any dialog or loading thread exists, so dialog callbacks can reach
     * the live activity through it.
     */
    public static MainActivity instance;
    private boolean gameStartedFlag = false, firstRun = true;

    /**
     * Dialog id that LicenseCallback.dontAllow passes to showDialog and that onCreateDialog
     * matches to build the not-licensed dialog.
     */
    public static int LICENSE_ERROR = 8;
    /**
     * Created in checkLicense; onDestroy releases it after super.onDestroy and then nulls it, so a
     * session that never reached the license check skips that step.
     */
    private LicenseChecker licenseChecker = null;
    private LicenseCheckerCallback licenseCallback = null;

    /**
     * Decides whether b() loads SoundBank and whether onDestroy releases the sound pool and
     * unloads sounds; a() sets it true and then clears it when the sound option is off, so load
     * and unload follow the same value.
     */
    public static boolean featureEnabled = true;
    private static float defaultScale = 1.0F;
    /**
     * Engine created on the loading thread in b(); it stays null until then, which is what the key
     * handlers, onPause and onResume test before touching the engine.
     */
    public static Engine game;
    public static float volumeScale = 1.0F;

    /**
     * musicEnabled gates the button-click sound in every dialog; both it and featureEnabled start
     * true at class load, and a() resets both the same way.
     */
    public static boolean started = false, paused = false, musicEnabled = featureEnabled;

    /**
     * Copied into Stats.pendingCount by saveStats.
     */
    public static int difficulty = 1;
    /**
     * Passed to MapGenerator, and in b() chooses between restoring the saved view position and
     * focusing the first map sprite.
     */
    public static boolean hasSavedGame = false;
    public static int state = 0;

    // salt for the license obfuscator (placeholder values)
    private static final byte[] licenseKey = new byte[]{0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0};

    /**
     * Guard for b(): a() clears it so the next b() rebuilds everything, and b() sets it only after
     * its last step, so a throw partway through leaves it false.
     */
    static boolean initialized = false;

    /**
     * Shown on the UI thread in a(), then dismissed and nulled by the loading thread once b()
     * returns.
     */
    static ProgressDialog loadingDialog = null;

    /**
     * randomA and randomB are drawn in b() from 0 to randomRange - 1; randomA is the value handed
     * to the map generator, the texture loader and game.pendingTile. startLevel is reset to 0 and
     * passed to SwipeController.
     */
    public static int randomA = 0, randomB = 0,  startLevel = 0;
    /**
     * Exclusive bound for nextInt; with 4, randomA and randomB each fall in 0..3.
     */
    private static int randomRange = 4, saveIndex = 2;

    /**
     * The fields from here down are created in b(), nulled by a() and released one by one in
     * onDestroy, each behind a null check.
     */
    private static MapGenerator saveManager = null;
    private static EntityPool soundManager = null;
    private static ArmyManager textureLoader = null;

    private static HudLayout particleManager = null;
    public static SpriteManager entityManager = null;

    private static ControlTracker controlTracker = null;
    private static PathFinder pathFinder = null;

    private static UpgradeManager upgradeManager = null;
    private static ScreenBounds screenBounds = null;

    public static TouchInput touchInput = null;
    public static WavePlanner wavePlanner = null;
    public static WaveManager waveManager = null;
    private static HeroManager heroManager = null;

    private static SplatPool splatPool = null;
    private static SwipeController swipeController = null;
    private static FlashPool flashPool = null;

    private static Swarm swarm = null;
    public static ArcherTowers archerTowers = null;
    public static ProjectileManager projectileManager = null;

    /**
     * Sizes both flag arrays; indices 0..26 line up with unlockRequest0 to unlockRequest26 and
     * with the identifier branches in unlockAchievement and markAchievementUnlocked.
     */
    private static int achievementCount = 27;
    /**
     * True once the service reports the achievement in that slot as unlocked, either from
     * requestAchievements or after a successful unlock.
     */
    public static boolean[] achievementUnlocked = new boolean[achievementCount];
    /**
     * True once an unlock has been sent for that slot; it is never cleared on failure, so a failed
     * unlock is not retried until requestAchievements resets the array.
     */
    private static boolean[] achievementQueued = new boolean[achievementCount];

    /**
     * Each unlockRequestN holds the status query for slot N from requestAchievements until its
     * listener runs, then goes back to null; a non-null field therefore marks a query still
     * pending.
     */
    public static AchievementRequest unlockRequest0 = null;
    public static AchievementRequest unlockRequest1 = null;
    public static AchievementRequest unlockRequest2 = null;
    public static AchievementRequest unlockRequest3 = null;
    public static AchievementRequest unlockRequest4 = null;
    public static AchievementRequest unlockRequest5 = null;
    public static AchievementRequest unlockRequest6 = null;
    public static AchievementRequest unlockRequest7 = null;
    public static AchievementRequest unlockRequest8 = null;
    public static AchievementRequest unlockRequest9 = null;
    public static AchievementRequest unlockRequest10 = null;
    public static AchievementRequest unlockRequest11 = null;
    public static AchievementRequest unlockRequest12 = null;
    public static AchievementRequest unlockRequest13 = null;
    public static AchievementRequest unlockRequest14 = null;
    public static AchievementRequest unlockRequest15 = null;
    public static AchievementRequest unlockRequest16 = null;
    public static AchievementRequest unlockRequest17 = null;
    public static AchievementRequest unlockRequest18 = null;
    public static AchievementRequest unlockRequest19 = null;
    public static AchievementRequest unlockRequest20 = null;
    public static AchievementRequest unlockRequest21 = null;
    public static AchievementRequest unlockRequest22 = null;
    public static AchievementRequest unlockRequest23 = null;
    public static AchievementRequest unlockRequest24 = null;
    public static AchievementRequest unlockRequest25 = null;
    public static AchievementRequest unlockRequest26 = null;

    /**
     * Sends at most one unlock for slot i per session reset. The index is read from the arrays
     * before anything else, so i must lie in 0..achievementCount - 1 (0..26) or the array access
     * throws. Example: i = 3 picks "817852", sends it, and on success markAchievementUnlocked sets
     * slot 3.
     */
    public static void unlockAchievement(final int i) {
        // Nothing happens unless the front end enabled the service and the service reports itself
        // enabled.
        if (FrontEnd.openFeintEnabled) {
            if (OpenFeintCore.getInstance().isEnabled()) {
                // Skips slots already confirmed or already requested, so repeated calls for the
                // same slot during play send one request.
                if (!achievementUnlocked[i] && !achievementQueued[i]) {
                    // Marked before the request is sent, so a second call made before the reply
                    // arrives is also skipped.
                    achievementQueued[i] = true;
                    String achievementId = "empty";
                    if (i == 0) {
                        achievementId = "817812";
                    } else if (i == 1) {
                        achievementId = "817822";
                    } else if (i == 2) {
                        achievementId = "817832";
                    } else if (i == 3) {
                        achievementId = "817852";
                    } else if (i == 4) {
                        achievementId = "817922";
                    } else if (i == 5) {
                        achievementId = "817932";
                    } else if (i == 6) {
                        achievementId = "817942";
                    } else if (i == 7) {
                        achievementId = "817952";
                    } else if (i == 8) {
                        achievementId = "817962";
                    } else if (i == 9) {
                        achievementId = "817972";
                    } else if (i == 10) {
                        achievementId = "818762";
                    } else if (i == 11) {
                        achievementId = "818772";
                    } else if (i == 12) {
                        achievementId = "818792";
                    } else if (i == 13) {
                        achievementId = "818802";
                    } else if (i == 14) {
                        achievementId = "818822";
                    } else if (i == 15) {
                        achievementId = "818832";
                    } else if (i == 16) {
                        achievementId = "818842";
                    } else if (i == 17) {
                        achievementId = "818852";
                    } else if (i == 18) {
                        achievementId = "818862";
                    } else if (i == 19) {
                        achievementId = "818872";
                    } else if (i == 20) {
                        achievementId = "818882";
                    } else if (i == 21) {
                        achievementId = "818892";
                    } else if (i == 22) {
                        achievementId = "818902";
                    } else if (i == 23) {
                        achievementId = "818912";
                    } else if (i == 24) {
                        achievementId = "818922";
                    } else if (i == 25) {
                        achievementId = "818932";
                    } else if (i == 26) {
                        achievementId = "818942";
                    }

                    // Held in a final local so the listener can read back the identifier it was
                    // created with.
                    final AchievementRequest request = new AchievementRequest(achievementId);

                    request.unlock(new AchievementRequest.UnlockListener() {
                        @Override
                        public final void onSuccess() {
                            // Hands the request's identifier back to markAchievementUnlocked,
                            // which maps it to its slot again.
                            markAchievementUnlocked(request.getId());
                        }
                        // A failure leaves achievementQueued set and achievementUnlocked clear.
                        @Override
                        public final void onFailure(String exceptionMessage) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets achievementUnlocked for the slot whose identifier branch matches; each branch pairs the
     * same identifier with the same slot as unlockAchievement. A value that matches no branch
     * changes nothing.
     */
    public static void markAchievementUnlocked(String achievementId) {
        if (achievementId == "817812") {
            achievementUnlocked[0] = true;
        } else if (achievementId == "817822") {
            achievementUnlocked[1] = true;
        } else if (achievementId == "817832") {
            achievementUnlocked[2] = true;
        } else if (achievementId == "817852") {
            achievementUnlocked[3] = true;
        } else if (achievementId == "817922") {
            achievementUnlocked[4] = true;
        } else if (achievementId == "817932") {
            achievementUnlocked[5] = true;
        } else if (achievementId == "817942") {
            achievementUnlocked[6] = true;
        } else if (achievementId == "817952") {
            achievementUnlocked[7] = true;
        } else if (achievementId == "817962") {
            achievementUnlocked[8] = true;
        } else if (achievementId == "817972") {
            achievementUnlocked[9] = true;
        } else if (achievementId == "818762") {
            achievementUnlocked[10] = true;
        } else if (achievementId == "818772") {
            achievementUnlocked[11] = true;
        } else if (achievementId == "818792") {
            achievementUnlocked[12] = true;
        } else if (achievementId == "818802") {
            achievementUnlocked[13] = true;
        } else if (achievementId == "818822") {
            achievementUnlocked[14] = true;
        } else if (achievementId == "818832") {
            achievementUnlocked[15] = true;
        } else if (achievementId == "818842") {
            achievementUnlocked[16] = true;
        } else if (achievementId == "818852") {
            achievementUnlocked[17] = true;
        } else if (achievementId == "818862") {
            achievementUnlocked[18] = true;
        } else if (achievementId == "818872") {
            achievementUnlocked[19] = true;
        } else if (achievementId == "818882") {
            achievementUnlocked[20] = true;
        } else if (achievementId == "818892") {
            achievementUnlocked[21] = true;
        } else if (achievementId == "818902") {
            achievementUnlocked[22] = true;
        } else if (achievementId == "818912") {
            achievementUnlocked[23] = true;
        } else if (achievementId == "818922") {
            achievementUnlocked[24] = true;
        } else if (achievementId == "818932") {
            achievementUnlocked[25] = true;
        } else if (achievementId == "818942") {
            achievementUnlocked[26] = true;
        }
    }

    /**
     * Copies the outcome into Stats: the player-won flag, the difficulty and the score from
     * UpgradeManager.computeScore.
     */
    public static void saveStats() {
        Stats.submitScores = Engine.playerWon;
        Stats.pendingCount = difficulty;
        Stats.pendingTotal = UpgradeManager.computeScore();
    }

    /**
     * Rebuilds the achievement flags from the service, with the same two guards as
     * unlockAchievement. After both arrays are cleared it issues one status query per slot 0..26;
     * each query's listener sets its slot only if the request reports succeeded, and in every
     * outcome nulls its own field.
     */
    private static void requestAchievements() {
        if (FrontEnd.openFeintEnabled) {
            if (OpenFeintCore.getInstance().isEnabled()) {
                // reset local state, then reload the unlocked flag of every achievement
                for (int i = 0; i < achievementCount; i ++) {
                    achievementUnlocked[i] = false;
                    achievementQueued[i] = false;
                }
                // Each block below repeats this pattern with the next slot and the identifier
                // unlockAchievement uses for that slot.
                unlockRequest0 = new AchievementRequest("817812");
                unlockRequest0.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        // succeeded is read inside the listener, so the flag reflects the reply
                        // rather than the request being sent.
                        if (unlockRequest0.succeeded) {
                            achievementUnlocked[0] = true;
                        }
                        unlockRequest0 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        // On failure the slot stays false because of the reset above.
                        unlockRequest0 = null;
                    }
                });

                unlockRequest1 = new AchievementRequest("817822");
                unlockRequest1.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest1.succeeded) {
                            achievementUnlocked[1] = true;
                        }
                        unlockRequest1 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest1 = null;
                    }
                });

                unlockRequest2 = new AchievementRequest("817832");
                unlockRequest2.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest2.succeeded) {
                            achievementUnlocked[2] = true;
                        }
                        unlockRequest2 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest2 = null;
                    }
                });

                unlockRequest3 = new AchievementRequest("817852");
                unlockRequest3.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest3.succeeded) {
                            achievementUnlocked[3] = true;
                        }
                        unlockRequest3 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest3 = null;
                    }
                });

                unlockRequest4 = new AchievementRequest("817922");
                unlockRequest4.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest4.succeeded) {
                            achievementUnlocked[4] = true;
                        }
                        unlockRequest4 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest4 = null;
                    }
                });

                unlockRequest5 = new AchievementRequest("817932");
                unlockRequest5.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest5.succeeded) {
                            achievementUnlocked[5] = true;
                        }
                        unlockRequest5 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest5 = null;
                    }
                });

                unlockRequest6 = new AchievementRequest("817942");
                unlockRequest6.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest6.succeeded) {
                            achievementUnlocked[6] = true;
                        }
                        unlockRequest6 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest6 = null;
                    }
                });

                unlockRequest7 = new AchievementRequest("817952");
                unlockRequest7.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest7.succeeded) {
                            achievementUnlocked[7] = true;
                        }
                        unlockRequest7 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest7 = null;
                    }
                });

                unlockRequest8 = new AchievementRequest("817962");
                unlockRequest8.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest8.succeeded) {
                            achievementUnlocked[8] = true;
                        }
                        unlockRequest8 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest8 = null;
                    }
                });

                unlockRequest9 = new AchievementRequest("817972");
                unlockRequest9.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest9.succeeded) {
                            achievementUnlocked[9] = true;
                        }
                        unlockRequest9 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest9 = null;
                    }
                });

                unlockRequest10 = new AchievementRequest("818762");
                unlockRequest10.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest10.succeeded) {
                            achievementUnlocked[10] = true;
                        }
                        unlockRequest10 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest10 = null;
                    }
                });

                unlockRequest11 = new AchievementRequest("818772");
                unlockRequest11.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest11.succeeded) {
                            achievementUnlocked[11] = true;
                        }
                        unlockRequest11 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest11 = null;
                    }
                });

                unlockRequest12 = new AchievementRequest("818792");
                unlockRequest12.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest12.succeeded) {
                            achievementUnlocked[12] = true;
                        }
                        unlockRequest12 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest12 = null;
                    }
                });

                unlockRequest13 = new AchievementRequest("818802");
                unlockRequest13.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest13.succeeded) {
                            achievementUnlocked[13] = true;
                        }
                        unlockRequest13 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest13 = null;
                    }
                });

                unlockRequest14 = new AchievementRequest("818822");
                unlockRequest14.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest14.succeeded) {
                            achievementUnlocked[14] = true;
                        }
                        unlockRequest14 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest14 = null;
                    }
                });

                unlockRequest15 = new AchievementRequest("818832");
                unlockRequest15.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest15.succeeded) {
                            achievementUnlocked[15] = true;
                        }
                        unlockRequest15 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest15 = null;
                    }
                });

                unlockRequest16 = new AchievementRequest("818842");
                unlockRequest16.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest16.succeeded) {
                            achievementUnlocked[16] = true;
                        }
                        unlockRequest16 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest16 = null;
                    }
                });

                unlockRequest17 = new AchievementRequest("818852");
                unlockRequest17.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest17.succeeded) {
                            achievementUnlocked[17] = true;
                        }
                        unlockRequest17 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest17 = null;
                    }
                });

                unlockRequest18 = new AchievementRequest("818862");
                unlockRequest18.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest18.succeeded) {
                            achievementUnlocked[18] = true;
                        }
                        unlockRequest18 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest18 = null;
                    }
                });

                unlockRequest19 = new AchievementRequest("818872");
                unlockRequest19.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest19.succeeded) {
                            achievementUnlocked[19] = true;
                        }
                        unlockRequest19 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest19 = null;
                    }
                });

                unlockRequest20 = new AchievementRequest("818882");
                unlockRequest20.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest20.succeeded) {
                            achievementUnlocked[20] = true;
                        }
                        unlockRequest20 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest20 = null;
                    }
                });

                achievementUnlocked[21] = false;
                unlockRequest21 = new AchievementRequest("818892");
                unlockRequest21.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest21.succeeded) {
                            achievementUnlocked[21] = true;
                        }
                        unlockRequest21 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest21 = null;
                    }
                });

                unlockRequest22 = new AchievementRequest("818902");
                unlockRequest22.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest22.succeeded) {
                            achievementUnlocked[22] = true;
                        }
                        unlockRequest22 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest22 = null;
                    }
                });

                unlockRequest23 = new AchievementRequest("818912");
                unlockRequest23.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest23.succeeded) {
                            achievementUnlocked[23] = true;
                        }
                        unlockRequest23 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest23 = null;
                    }
                });

                unlockRequest24 = new AchievementRequest("818922");
                unlockRequest24.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest24.succeeded) {
                            achievementUnlocked[24] = true;
                        }
                        unlockRequest24 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest24 = null;
                    }
                });

                unlockRequest25 = new AchievementRequest("818932");
                unlockRequest25.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest25.succeeded) {
                            achievementUnlocked[25] = true;
                        }
                        unlockRequest25 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest25 = null;
                    }
                });

                unlockRequest26 = new AchievementRequest("818942");
                unlockRequest26.register(new AchievementRequest.CompletionListener() {
                    @Override
                    public void onSuccess() {
                        if (unlockRequest26.succeeded) {
                            achievementUnlocked[26] = true;
                        }
                        unlockRequest26 = null;
                    }
                    @Override
                    public void onFailure(java.lang.String exceptionMessage) {
                        unlockRequest26 = null;
                    }
                });
                // Runs after all 27 queries are registered; their replies arrive later through the
                // listeners.
                System.gc();
            }
        }
	}

    /**
     * Session setup: clears the static references, resets the sound flags from the saved options,
     * shows the loading dialog, starts the achievement queries and hands the heavy loading to a
     * background thread. initialized is cleared here so that b() on that thread rebuilds the whole
     * game instead of returning at once.
     */
    @Override
    public final void a() {
        // null out engine references for complete garbage collection
        saveManager = null;
        soundManager = null;
        textureLoader = null;

        particleManager = null;
        entityManager = null;

        controlTracker = null;
        pathFinder = null;

        upgradeManager = null;
        screenBounds = null;

        touchInput = null;
        wavePlanner = null;
        waveManager = null;
        heroManager = null;

        swarm = null;
        archerTowers = null;
        projectileManager = null;

        // Flags go back to their defaults before the options check below can turn sound off.
        started = false;
        featureEnabled = true;
        musicEnabled = true;
        paused = false;

        ai.d();

        // A disabled sound option clears both flags, so b() skips loading sounds and the button
        // clicks stay silent.
        if (!Options.isSoundEnabled(getBaseContext())) {
            featureEnabled = false;
            musicEnabled = false;
        }

        // Set before any dialog or thread is created, since their callbacks use instance.
        instance = this;

        e();
        d();
        c();
        g();

        f();
        ai.c();

        getWindow().setFlags(128, 128);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Lets b() build a fresh session even if an earlier one had finished loading.
        initialized = false;

        // Indeterminate and shown before the thread starts, so it covers the whole load.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading. Please wait...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();

        // Queries start here on the calling thread and run alongside the load.
        requestAchievements();
        final MainActivity activity = this;

        // b() runs off the calling thread. The dialog is dismissed only after b() returns,
        // loadStartTime is stamped after loading so it excludes load time, and the license check
        // comes last, so any not-licensed dialog appears over a loaded game.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                activity.b();

                loadingDialog.dismiss();
                loadingDialog = null;
                Engine.loadStartTime = SystemClock.uptimeMillis();

                System.gc();
                activity.checkLicense();
            }
        };
        splashThread.start();
    }

    /**
     * Builds the whole game once per session; returns at once when initialized is already true.
     * The order matters: buffer sizes before the engine, engine before every subsystem, all
     * constructors before the linking calls, and those before the init and load calls.
     */
    @Override
    public final void b() {
        if (!initialized) {
            // A new unseeded Random per load, so the map choice differs between sessions.
            Random random = new Random();
            randomA = random.nextInt(randomRange);
            randomB = random.nextInt(randomRange);
            this.startLevel = 0;

            // Written before new Engine(this) so the engine is created after these values are in
            // place.
            Engine.bufferSizes[0] = 1400;
            Engine.bufferSizes[1] = 1400;
            Engine.bufferSizes[2] = 32;
            Engine.bufferSizes[3] = 128;
            Engine.bufferSizes[4] = 128;
            Engine.bufferSizes[5] = 128;
            Engine.bufferSizes[6] = 256;
            Engine.bufferSizes[7] = 128;
            Engine.bufferSizes[8] = 128;

            game = new Engine(this);
            a(game);

            // Takes randomA, the view size and hasSavedGame, so the texture set and map generation
            // below work from the same random choice.
            saveManager = new MapGenerator(game, this.randomA, GameTextures.viewWidth, GameTextures.viewHeight, hasSavedGame);
            // Runs before GameTextures.loadTextures, which reads MapGenerator.waveTypes.
            saveManager.chooseWaveTypes();

            soundManager	= new EntityPool(game);
            textureLoader 	= new ArmyManager(game);

            particleManager = new HudLayout(game, textureLoader);
            entityManager	= new SpriteManager(game);

            controlTracker	= new ControlTracker();
            pathFinder 		= new PathFinder();

            upgradeManager 	= new UpgradeManager();
            waveManager		= new WaveManager();
            // A static call made right after construction, before the hero and texture setup.
            WaveManager.restoreState();

            heroManager 	= new HeroManager();
            HeroManager.setupHeroes();

            // Uses the same randomA as the map generator.
            GameTextures.loadTextures(this.randomA, MapGenerator.waveTypes);

            touchInput		= new TouchInput();
            wavePlanner		= new WavePlanner();

            splatPool = new SplatPool(game);

            // Paired with the featureEnabled check in onDestroy, so sounds are unloaded only when
            // they were loaded.
            if (featureEnabled) {
                SoundBank.loadSounds();
            }

            swipeController = new SwipeController(game, startLevel);
            flashPool = new FlashPool(game);

            swarm = new Swarm(game);
            archerTowers = new ArcherTowers(game);
            projectileManager 	= new ProjectileManager(game);

            // The tile grid is set up and pendingTile set before generate() builds the map, and
            // waves, armies, heroes and towers are placed only after that.
            game.initTileGrid();
            game.pendingTile = this.randomA;
            saveManager.generate();
            waveManager.spawnWave();
            textureLoader.buildArmies();
            HeroManager.spawnHeroes();
            ArmyManager.hideLastUnits();
            UpgradeManager.initUpgradeSprites();
            archerTowers.initialize();
            projectileManager.initSprites();
            Swarm.spawn();
            PathFinder.linkRoutes();
            EntityPool.receiveState();
            WaveManager.releaseUnits();
            particleManager.createSprites();
            ScreenBounds.setStartingGold();
            HudLayout.refreshDisplays();

            // Init and load calls run after every object above exists.
            SplatPool.init();
            SwipeController.init();
            FlashPool.init();
            UpgradeManager.loadSaveData();
            ArcherTowers.loadTowers();
            entityManager.createBackdrop();

            // A saved game restores viewX and viewY from the saved values and passes them to
            // Engine.window; a new game focuses on MapGenerator sprite 0 instead.
            if (hasSavedGame) {
                Engine.viewX = MapGenerator.savedScale;
                Engine.viewY = MapGenerator.savedOffset;
                Engine.window.a(Engine.viewX, Engine.viewY);
                entityManager.updateFlashing();
            } else {
                Engine.setFocus(MapGenerator.getSprite(0));
            }
            // Called after both branches, once the saved values have been read.
            MapGenerator.closeStreams();

            System.gc();
            // Set last, so it is true only when every step above has finished.
            initialized = true;
        }
    }

    /**
     * Second step of quitting: Yes saves and No skips saving, and both then open FrontEnd and
     * finish this activity. The dialog cannot be cancelled, so one of the two buttons has to be
     * pressed.
     */
    final void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Save current game?")
                .setCancelable(false)
                .setTitle("Save game")
                .setIcon(R.drawable.iconshield)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Click sound only when musicEnabled; play() may return null, so the
                        // volume is set only on a returned effect.
                        if (musicEnabled) {
                            SoundEffect active = SoundBank.buttonSound.play();
                            if (active != null) {
                                active.setVolume(0.7F);
                            }
                        }
                        dialog.cancel();
                        // Saving runs before the new activity starts and before finish() tears
                        // down the subsystems.
                        instance.saveGame();
                        instance.openFrontEnd();
                        instance.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (musicEnabled) {
                            SoundEffect active = SoundBank.buttonSound.play();
                            if (active != null) {
                                active.setVolume(0.7F);
                            }
                        }
                        dialog.cancel();
                        instance.openFrontEnd();
                        instance.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        System.gc();
    }

    /**
     * Shows a long toast at the bottom of the screen, then saves through the map generator if it
     * exists; before b() creates it, or after onDestroy, only the toast appears.
     */
    final void saveGame() {
        Toast toast = Toast.makeText(this, "Saving game...", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();

        if (saveManager != null) {
            this.saveManager.save();
        }
    }

    /**
     * Starts an asynchronous license check; the answer arrives later through LicenseCallback.
     * Called last on the loading thread.
     */
    final void checkLicense() {
        this.androidId = android.provider.Settings.Secure.getString(
                this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        this.deviceLicenser = new AESObfuscator(licenseKey, getPackageName(), this.androidId);

        ServerManagedPolicy policy = new ServerManagedPolicy(this, this.deviceLicenser);
        this.licenseCallback = new LicenseCallback();
        this.licenseChecker = new LicenseChecker(this, policy, "BASE64_PUBLIC_KEY_PLACEHOLDER");
        // Returns without waiting; allow, dontAllow or c on the callback decides what happens
        // next.
        this.licenseChecker.checkAccess(this.licenseCallback);
    }

    /**
     * Starts FrontEnd; callers finish this activity themselves afterwards.
     */
    public final void openFrontEnd() {
        Intent intent = new Intent();
        intent.setClass(this, FrontEnd.class);
        startActivity(intent);
    }

    /**
     * Builds the not-licensed dialog for LICENSE_ERROR and passes any other id to the base class.
     * The dialog cannot be cancelled, so the player must buy or exit, and both buttons finish the
     * activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (id == LICENSE_ERROR) {
            final MainActivity host = this;
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Application Not Licensed")
                    .setCancelable(false)
                    .setMessage("This application is not licensed. Please purchase it from Android Market")
                    .setPositiveButton("Buy App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for this package through a VIEW intent on a
                            // market: URI built from the package name.
                            Intent marketIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("market://details?id=" + host.getPackageName()));

                            host.startActivity(marketIntent);
                            host.finish();
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            host.finish();
                        }
                    })
                    .create();
        } else {
            // Ids other than LICENSE_ERROR fall through to the platform behaviour.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Receives the license result; every reply is ignored once the activity is already finishing.
     */
    private final class LicenseCallback implements LicenseCheckerCallback {
        private MainActivity activity;
        private LicenseCallback() {
            activity = MainActivity.this;
        }

        @Override
        public final void allow() {
            if (activity.isFinishing()) {
            }
        }

        /**
         * Denied: shows the LICENSE_ERROR dialog built in onCreateDialog.
         */
        @Override
        public final void dontAllow() {
            if (!activity.isFinishing()) {
                activity.showDialog(LICENSE_ERROR);
            }
        }

        /**
         * Finishes the activity unless it is already finishing.
         */
        @Override
        public final void c() {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Tears down the session in roughly the reverse order of b(); each step runs only if its field
     * is non-null and then nulls it, so a session that never finished loading skips the parts it
     * never built. Engine threads stop before textures are released and before the engine is
     * disposed.
     */
    @Override
    public void onDestroy () {
        if (projectileManager != null) {
            projectileManager.release();
            projectileManager = null;
        }

        if (archerTowers != null) {
            ArcherTowers.disposeTowers();
            archerTowers = null;
        }

        if (swarm != null) {
            Swarm.release();
            swarm = null;
        }

        if (flashPool != null) {
            FlashPool.release();
            flashPool = null;
        }

        if (swipeController != null) {
            SwipeController.release();
            swipeController = null;
        }

        if (splatPool != null) {
            SplatPool.release();
            splatPool = null;
        }

        if (heroManager != null) {
            HeroManager.collectGarbage();
            heroManager = null;
        }

        // Matches the featureEnabled check in b(), so the sound pool is released only in sessions
        // that loaded sounds.
        if (featureEnabled) {
            SoundEffectPool.release();
        }

        if (wavePlanner != null) {
            WavePlanner.collectGarbage();
            wavePlanner = null;
        }

        // Drops the three touch target references, calls o() on every entry in touchables, then
        // clears the list and nulls it.
        if (touchInput != null) {
            TouchInput input = touchInput;
            input.touchTarget = null;
            input.lastTarget = null;
            input.dragTarget = null;
            for (int i = 0; i < input.touchables.size(); i++) {
                ((ah) input.touchables.get(i)).o();
            }
            input.touchables.clear();
            input.touchables = null;
            System.gc();
            touchInput = null;
        }

        if (screenBounds != null) {
            ScreenBounds.collectGarbage();
            screenBounds = null;
        }

        if (upgradeManager != null) {
            UpgradeManager.disposeUpgradeSprites();
            upgradeManager = null;
        }

        // Walks 128 routes of 64 vertices each, nulling every vertex, then the vertex array, then
        // the route, and finally the routes array.
        if (pathFinder != null) {
            for (int i = 0; i < 128; i++) {
                for (int j = 0; j < 64; j++) {
                    PathFinder.routes[i].vertices[j] = null;
                }
                PathFinder.routes[i].vertices = null;
                PathFinder.routes[i] = null;
            }
            PathFinder.routes = null;
            System.gc();
            pathFinder = null;
        }

        if (controlTracker != null) {
            ControlTracker.release();
            controlTracker = null;
        }

        if (entityManager != null) {
            entityManager.dispose();
            entityManager = null;
        }

        if (particleManager != null) {
            particleManager.releaseSprites();
            particleManager = null;
        }

        if (textureLoader != null) {
            ArmyManager.dispose();
            textureLoader = null;
        }

        if (soundManager != null) {
            soundManager.dispose();
            soundManager = null;
        }

        if (saveManager != null) {
            saveManager.release();
            saveManager = null;
        }

        // Engine threads are stopped before textures are released and the engine is disposed, in
        // that order.
        if (game != null) {
            game.stopThreads();
        }

        GameTextures.releaseTextures();

        if (game != null) {
            game.dispose();
            game = null;
        }

        if (featureEnabled) {
            SoundBank.unloadSounds();
        }

        SoundEffectPool.shutdown();

        // The license checker is released after the base class has run its own teardown.
        super.onDestroy();

        if (licenseChecker != null) {
            licenseChecker.onDestroy();
            licenseChecker = null;
        }
        System.gc();
        // Tells FrontEnd that no game is running any more.
        FrontEnd.gameStarted = false;
    }

    /**
     * Consumes MENU and BACK on key down so the base class never sees them; BACK gets its handling
     * in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            consumed = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * MENU is swallowed. BACK while a game exists pauses the engine and asks whether to quit; BACK
     * while game is still null, as during loading, is swallowed. Other keys go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            consumed = true;
        } else if (game != null && keyCode == KeyEvent.KEYCODE_BACK) {
            Engine.pauseEngine();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Return to main menu?")
                    .setCancelable(false)
                    .setTitle("Quit game")
                    .setIcon(R.drawable.iconshield)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (musicEnabled) {
                                SoundEffect active = SoundBank.buttonSound.play();
                                if (active != null) {
                                    active.setVolume(0.7F);
                                }
                            }
                            dialog.cancel();
                            // Yes leads on to the save prompt, which ends the activity.
                            instance.showSaveDialog();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (musicEnabled) {
                                SoundEffect active = SoundBank.buttonSound.play();
                                if (active != null) {
                                    active.setVolume(0.55F);
                                }
                            }
                            // No resumes the engine and closes the prompt, with a quieter click of
                            // 0.55.
                            Engine.resumeGame();
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            System.gc();
            // This branch still passes the key up to the base class after showing the prompt.
            consumed = super.onKeyUp(keyCode, event);
        } else if (game == null && keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    // called when the app is paused or locked
    @Override
    public void onPause() {
        // Pauses only when an engine exists; during loading game is null and nothing is paused.
        if (game != null) {
            Engine.pauseEngine();
        }
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    // called when the app is resumed or unlocked
    @Override
    public void onResume() {
        // Resumes only when an engine exists, mirroring onPause.
        if (game != null) {
            Engine.resumeGame();
        }
        super.onResume();
    }
}
