/*
 * Holds the game's sounds in static fields that a() loads, ProjectileManager and other callers
 * play, b() uses for ambient noise, and c() clears. a() does nothing unless options are loaded. It
 * picks an ambient set from MainActivity.variantA, one site sound from LevelBuilder.waveTypes[3],
 * up to three building sounds from waveTypes[0..2] and the spell sound from variantC. b() is
 * called repeatedly and plays one ambient clip each time its random delay has passed, keeping its
 * timing in static fields. c() releases the loader and nulls the references, so a() must run again
 * before these sounds are used.
 */
package com.game.core.sounds;

import com.game.core.audio.Sound;
import com.game.core.audio.SoundEffect;
import com.game.core.audio.SoundLoader;
import com.game.grid.LevelBuilder;
import com.android.storm.GameScene;
import com.android.storm.MainActivity;

public final class SoundBank {
	// Game scene sounds
	public static Sound 
		/** Selection sound */
		selection,
		
		/** Cancel sound */
		cancel,
		
		/** Movement sound */
		movement,
		
		/** Building controlled */
		buildingControlled,
		
		/** Building lost */
		buildingLost,
		
		/** Soldier running */
		soldierRunning,
		
		/** Coins collected */
		coinsCollected,
		
		/** Chant */
		chant,
		
		/** Attack sword */
		attackSwords[],
		
		/** Sword impact on shield */
		swordImpacts[],
		
		/** Attack pain */
		attackPains[],
		
		/** Attack dying */
		attackDyings[],
		
		/** Magic */
		magic,
		
		/** Water */
		water,
		
		/** Crystal */
		crystal,
		
		/** Stone */
		stone,
		
		/** Throne */
		throne,
		
		/** Pray */
		pray,
		
		/** Monster pain */
		monsterPain,
		
		/** Monster dying */
		monsterDying,
		
		/** Fire burning */
		fireBurning,
		
		/** Building sounds */
		buildingSound1, buildingSound2, buildingSound3,
		
		/** Hero Dialog */
		heroDialog,
		
		/** Button */
		button,
		
		/** Game start */
		gameStart,
		
		/** Hero recruited */
		heroRecruited,
		
		/** Female dying */
		femaleDying, 
		
		/** Spell sound */
		spellSound,
		
		/** Cast heal */
		castHeal,
		
		/** Crow */
		crow,
		
		/** Tower placement sound */
		towerPlacement,
		
		/** Arrow sound */
		arrow,

		/** Tower destroyed sound */
		towerDestroyed,
		
		/** Archer sound */ 
		archer,
		
		/** Footsteps */ 
		footstep1, footstep2, footstep3, footstep4;

	/** Reserve sounds */
	private static Sound reserveSounds[];
	
	/** Ambient sounds */
	private static Sound ambientSounds[];
	
	/** Reserve sound */
	private static Sound reserveSound;
	
	/** Sound loader */
	private static SoundLoader soundLoader = null;
	
	/** Load sounds */
	public static void a() {
		// First of all see if it even loaded the options
		if (MainActivity.optionsLoaded == false) {
			// With options not loaded every field keeps its prior value, which is null on first
			// use; ProjectileManager checks optionsLoaded before playing.
			return;
		} else {
			// Create a sound loader
			soundLoader = new SoundLoader();
			// A new loader is created on each call and scaled by MainActivity.scale; the array
			// sizes below fix the index ranges callers draw from, such as nextInt(6) into
			// attackPains and nextInt(2) into attackDyings.
			soundLoader.init(MainActivity.scale);
			
			// Attack oriented
			attackSwords = new Sound[3];
			swordImpacts = new Sound[1];
			attackPains = new Sound[6];
			attackDyings = new Sound[2];
			
			// Reserved sounds
			reserveSounds = new Sound[3];
			
			// General
			selection = soundLoader.load("sounds/selection.mp3");
			movement = soundLoader.load("sounds/movement.mp3");
			cancel = soundLoader.load("sounds/cancel.mp3");
			buildingControlled = soundLoader.load("sounds/buildingcontrolled.mp3");
			buildingLost = soundLoader.load("sounds/buildinglost.mp3");
			soldierRunning = soundLoader.load("sounds/soldierrunning.mp3");
			coinsCollected = soundLoader.load("sounds/coinscollected.mp3");
			chant = soundLoader.load("sounds/chant.mp3");
			
			// Attack oriented
			attackSwords[0] = soundLoader.load("sounds/attacksword1.mp3");
			attackSwords[1] = soundLoader.load("sounds/attacksword2.mp3");
			attackSwords[2] = soundLoader.load("sounds/attacksword3.mp3");
			swordImpacts[0] = soundLoader.load("sounds/swordimpact2.mp3");

			attackPains[0] = soundLoader.load("sounds/attackpain1.mp3");
			attackPains[1] = soundLoader.load("sounds/attackpain2.mp3");
			attackPains[2] = soundLoader.load("sounds/attackpain3.mp3");
			attackPains[3] = soundLoader.load("sounds/attackpain4.mp3");
			attackPains[4] = soundLoader.load("sounds/attackpain5.mp3");
			attackPains[5] = soundLoader.load("sounds/attackpain6.mp3");
			attackDyings[0] = soundLoader.load("sounds/attackdying1.mp3");
			attackDyings[1] = soundLoader.load("sounds/attackdying2.mp3");
			
			// Ambient sounds
			ambientBoost = 0;
			if (MainActivity.variantA == 0) {
				ambientCount = 3;
				ambientSounds = new Sound[3];
				ambientSounds[0] = soundLoader.load("sounds/ambient/bird1.mp3");
				ambientSounds[1] = soundLoader.load("sounds/ambient/bird2.mp3");
				ambientSounds[2] = soundLoader.load("sounds/ambient/bird3.mp3");
			} else if (MainActivity.variantA == 1) {
				ambientCount = 3;
				ambientSounds = new Sound[3];
				ambientSounds[0] = soundLoader.load("sounds/ambient/bird1.mp3");
				ambientSounds[1] = soundLoader.load("sounds/ambient/bird2.mp3");
				ambientSounds[2] = soundLoader.load("sounds/ambient/bird3.mp3");
			} else if (MainActivity.variantA == 2) {
				ambientCount = 2;
				ambientSounds = new Sound[2];
				ambientSounds[0] = soundLoader.load("sounds/ambient/wind1.mp3");
				ambientSounds[1] = soundLoader.load("sounds/ambient/wind2.mp3");
				ambientBoost = 0.1f;
			} else {
				ambientCount = 3;
				ambientSounds = new Sound[3];
				ambientSounds[0] = soundLoader.load("sounds/ambient/chirp.mp3");
				ambientSounds[1] = soundLoader.load("sounds/ambient/frog.mp3");
				ambientSounds[2] = soundLoader.load("sounds/ambient/parrot.mp3");
			}
			
			// Other sounds
			magic = soundLoader.load("sounds/magic.mp3");
			
			// At most one of these five is loaded, chosen by waveTypes[3] being 10 to 14; the rest
			// stay null.
			water = null;
			crystal = null;
			stone = null;
			throne = null;
			pray = null;
			if (LevelBuilder.waveTypes[3] == 10) {
				water = soundLoader.load("sounds/water.mp3");
			} else if (LevelBuilder.waveTypes[3] == 11) {
				crystal = soundLoader.load("sounds/crystal.mp3");
			} else if (LevelBuilder.waveTypes[3] == 12) {
				stone = soundLoader.load("sounds/stone.mp3");
			} else if (LevelBuilder.waveTypes[3] == 13) {
				throne = soundLoader.load("sounds/throne.mp3");
			} else if (LevelBuilder.waveTypes[3] == 14) {
				pray = soundLoader.load("sounds/pray.mp3");
			}
			monsterPain = soundLoader.load("sounds/monsterpain.mp3");
			monsterDying = soundLoader.load("sounds/monsterdying.mp3");
			fireBurning = soundLoader.load("sounds/fireburning.mp3");
			
			// Building sounds
			buildingSound1 = null;
			buildingSound2 = null;
			buildingSound3 = null;
			// Each building slot i gets its sound from waveTypes[i]: 5 pray, 4 blacksmith, 2
			// temple, 8 sawmill, 6 mine; any other value leaves the slot null.
			for (int i=0; i<3; i++) {
				if (LevelBuilder.waveTypes[i] == 5) {
					if (i==0) buildingSound1 = soundLoader.load("sounds/pray.mp3");
					else if (i==1) buildingSound2 = soundLoader.load("sounds/pray.mp3");
					else if (i==2) buildingSound3 = soundLoader.load("sounds/pray.mp3");
				} else if (LevelBuilder.waveTypes[i] == 4) {
					if (i==0) buildingSound1 = soundLoader.load("sounds/blacksmith.mp3");
					else if (i==1) buildingSound2 = soundLoader.load("sounds/blacksmith.mp3");
					else if (i==2) buildingSound3 = soundLoader.load("sounds/blacksmith.mp3");
				} else if (LevelBuilder.waveTypes[i] == 2) {
					if (i==0) buildingSound1 = soundLoader.load("sounds/temple.mp3");
					else if (i==1) buildingSound2 = soundLoader.load("sounds/temple.mp3");
					else if (i==2) buildingSound3 = soundLoader.load("sounds/temple.mp3");
				} else if (LevelBuilder.waveTypes[i] == 8) {
					if (i==0) buildingSound1 = soundLoader.load("sounds/sawmill.mp3");
					else if (i==1) buildingSound2 = soundLoader.load("sounds/sawmill.mp3");
					else if (i==2) buildingSound3 = soundLoader.load("sounds/sawmill.mp3");
				} else if (LevelBuilder.waveTypes[i] == 6) {
					if (i==0) buildingSound1 = soundLoader.load("sounds/mine.mp3");
					else if (i==1) buildingSound2 = soundLoader.load("sounds/mine.mp3");
					else if (i==2) buildingSound3 = soundLoader.load("sounds/mine.mp3");
				}
			}
			
			heroDialog = soundLoader.load("sounds/herodialog.mp3");
			button = soundLoader.load("sounds/button.mp3");

			// Universal sounds
			gameStart = soundLoader.load("sounds/gamestart.mp3");
			heroRecruited = soundLoader.load("sounds/herorecruited.mp3");
			femaleDying = soundLoader.load("sounds/femaledying.mp3");
			// spellSound is set only for variantC 0 or 1 and is not reset here first, so other
			// values keep whatever was there before.
			if (MainActivity.variantC == 0) {
				spellSound = soundLoader.load("sounds/shockwave.mp3");
			} else if (MainActivity.variantC == 1) {
				spellSound = soundLoader.load("sounds/lightning.mp3");
			}
			castHeal = soundLoader.load("sounds/castheal.mp3");
			crow = soundLoader.load("sounds/crow.mp3");
			towerPlacement = soundLoader.load("sounds/towerplacement.mp3");
			arrow = soundLoader.load("sounds/arrow.mp3");
			towerDestroyed = soundLoader.load("sounds/towerdestroyed.mp3");
			archer = soundLoader.load("sounds/archer.mp3");
			footstep1 = soundLoader.load("sounds/movement1.mp3");
			footstep2 = soundLoader.load("sounds/movement2.mp3");
			footstep3 = soundLoader.load("sounds/movement3.mp3");
			footstep4 = soundLoader.load("sounds/movement4.mp3");
			
		}
	}
	
	/**
	 * Ambient timing state shared by a() and b(); the delay and last time are in the units of
	 * GameScene.previousTime.
	 */
	private static int ambientCount = 3;
	private static long ambientDelay = 0;
	private static long lastAmbientTime = 0;
	private static float ambientBoost = 0;
	
	/** Play random background sounds */
	public static void b() {
		if (MainActivity.optionsLoaded == false || GameScene.paused) {
			return;
		} else {
			// Nothing plays until the elapsed time exceeds the current delay; with the initial
			// delay of 0, any positive elapsed time starts a clip.
			if ((GameScene.previousTime - lastAmbientTime) > ambientDelay) {
				// The volume is nextFloat plus 0.001, capped at 0.05, then raised by the boost, so
				// the wind set plays at up to 0.15.
				float volume = GameScene.random.nextFloat()+0.001f;
				if (volume > 0.05f) volume = 0.05f;
				volume += ambientBoost;
				// Pick a random ambient sound
				int radioChance = GameScene.random.nextInt(ambientCount);
			
				// Relies on a() having filled ambientSounds while options were loaded.
				Sound sound = ambientSounds[radioChance];
				SoundEffect soundEffect = sound.playWithVolume(0, volume);
				if (soundEffect != null) {
					// The pitch is uniform between 0.5 and 2.0.
					float pitch = (float)(Math.random()*(double)1.5f) + 0.5f;
					soundEffect.setPitch(pitch);
					
					// Time until the next sound effect should play
					int cap = 4000;
					int timeTilNext = GameScene.random.nextInt(20000);
					if (timeTilNext > cap) timeTilNext = cap;
					ambientDelay = timeTilNext;
					
					// The timer resets only when a clip actually started, so a null effect is
					// retried on the next call.
					lastAmbientTime = GameScene.previousTime;
				}
			}
		}
	}
	
	/** Clear sounds */
	public static void c() {
		// The loader is released before the references are dropped; afterwards every sound is null
		// until a() runs again.
		if (soundLoader != null) {
			soundLoader.release();
			soundLoader = null;
		}
		selection = null;
		cancel = null;
		movement = null;
		buildingControlled = null;
		buildingLost = null;
		soldierRunning = null;
		coinsCollected = null;
		chant = null;
		
		// Sword sounds
		attackSwords = null;
		swordImpacts = null;

		// Attack oriented
		attackPains = null;
		attackDyings = null;
		reserveSounds = null;
		if (ambientSounds != null) {
			// Clears entries up to ambientCount, which a() sets to match the array length.
			for (int i=0; i<ambientCount; i++) {
				ambientSounds[i] = null;
			}
		}
		ambientSounds = null;
		
		// Other sounds
		magic = null;
		water = null;
		crystal = null;
		stone = null;
		throne = null;
		pray = null;
		monsterPain = null;
		monsterDying = null;
		fireBurning = null;

		// Building sounds
		buildingSound1 = null;
		buildingSound2 = null;
		buildingSound3 = null;

		heroDialog = null;
		
		// Button
		button = null;
		
		// Universal sounds
		gameStart = null;
		heroRecruited = null;
		femaleDying = null;
		spellSound = null;
		castHeal = null;
		crow = null;
		towerPlacement = null;
		reserveSound = null;
		arrow = null;
		towerDestroyed = null;
		archer = null;
		footstep1 = null;
		footstep2 = null;
		footstep3 = null;
		footstep4 = null;
		
		
		// System.gc only requests a collection; the JVM may ignore it.
		System.gc();
	}
}
