/*
 * Loads the game's sounds into public static fields through one SoundManager, plays a random
 * ambient sound whenever a randomized delay has passed, and releases it all on unload. The ambient
 * set depends on MainActivity.randomA, and the site and building sounds depend on
 * MapGenerator.waveTypes, so those values must be set before loadSounds runs. loadSounds and
 * updateAmbient return at once when MainActivity.featureEnabled is false, so the fields keep their
 * earlier values, which are null at start. updateAmbient indexes ambientSounds, so it needs a
 * prior loadSounds call with the feature on. unloadSounds releases the manager and nulls every
 * sound reference.
 */
package com.game.core.sound;

import com.android.storm.Engine;
import com.android.storm.MainActivity;
import com.game.core.audio.Sound;
import com.game.core.audio.SoundEffect;
import com.game.core.audio.SoundManager;
import com.grid.model.MapGenerator;

public final class SoundBank {
	public static Sound selectionSound = null;
	public static Sound arrowSound = null;
	public static Sound cancelSound = null;
	public static Sound movementSound = null;
	public static Sound buildingControlledSound = null;
	public static Sound buildingLostSound = null;
	public static Sound soldierRunningSound = null;
	public static Sound coinsCollectedSound = null;

	public static Sound chantSound = null;

	public static Sound[] attackSwordSounds = null;
	public static Sound[] swordImpactSounds = null;
	public static Sound[] attackPainSounds = null;
	public static Sound[] attackDyingSounds = null;

	/**
	 * The one manager that loads every sound and later releases them all; it is null before
	 * loadSounds and after unloadSounds.
	 */
	private static SoundManager soundPool = null;

	private static Sound[] reserveSounds = null;
	private static Sound[] ambientSounds = null;
	/**
	 * Length of ambientSounds: 2 for the wind set and 3 otherwise. updateAmbient draws its index
	 * below this value, so it must be set together with the array.
	 */
	private static int ambientCount = 3;

	public static Sound magicSound = null;
	public static Sound waterSound = null;
	public static Sound crystalSound = null;
	public static Sound stoneSound = null;
	public static Sound throneSound = null;
	public static Sound praySound = null;
	public static Sound monsterPainSound = null;
	public static Sound monsterDyingSound = null;
	public static Sound fireBurningSound = null;

	public static Sound buildingSound0 = null;
	public static Sound buildingSound1 = null;
	public static Sound buildingSound2 = null;

	public static Sound heroDialogSound = null;
	public static Sound buttonSound = null;
	public static Sound gameStartSound = null;
	public static Sound heroRecruitedSound = null;
	public static Sound femaleDyingSound = null;

	public static Sound shockwaveSound = null;
	public static Sound castHealSound = null;
	public static Sound crowSound = null;

	public static Sound towerPlacementSound = null;

	/**
	 * Time that must pass after lastAmbientTime before another ambient sound plays. Both start at
	 * 0, so the first call with Engine.time above 0 plays right away.
	 */
	private static long ambientDelay = 0;
	private static long lastAmbientTime = 0;

	/**
	 * Added after the 0.05 cap, so it lifts every ambient volume evenly. With the wind set's 0.10,
	 * volumes fall between about 0.101 and 0.15.
	 */
	private static float ambientVolumeBoost = 0.0f;

	public static void loadSounds() {
		if (MainActivity.featureEnabled == false)
			return;

		// A new manager is built on every call, and init takes MainActivity.volumeScale.
		soundPool = new SoundManager();
		soundPool.init(MainActivity.volumeScale);

		// initialize structures
		attackSwordSounds = new Sound[3];
		// These array sizes fix the index ranges callers may use: ProjectileManager picks
		// attackPainSounds with nextInt(6) and attackDyingSounds with nextInt(2).
		swordImpactSounds = new Sound[1];
		attackPainSounds = new Sound[6];
		attackDyingSounds = new Sound[2];
		reserveSounds = new Sound[3];

		// load all regular sounds
		selectionSound = soundPool.load("sounds/selection.mp3");
		movementSound = soundPool.load("sounds/movement.mp3");
		cancelSound = soundPool.load("sounds/cancel.mp3");
		buildingControlledSound = soundPool.load("sounds/buildingcontrolled.mp3");
		buildingLostSound = soundPool.load("sounds/buildinglost.mp3");
		soldierRunningSound = soundPool.load("sounds/soldierrunning.mp3");
		coinsCollectedSound = soundPool.load("sounds/coinscollected.mp3");
		chantSound = soundPool.load("sounds/chant.mp3");

		attackSwordSounds[0] = soundPool.load("sounds/attacksword1.mp3");
		attackSwordSounds[1] = soundPool.load("sounds/attacksword2.mp3");
		attackSwordSounds[2] = soundPool.load("sounds/attacksword3.mp3");

		swordImpactSounds[0] = soundPool.load("sounds/swordimpact2.mp3");

		attackPainSounds[0] = soundPool.load("sounds/attackpain1.mp3");
		attackPainSounds[1] = soundPool.load("sounds/attackpain2.mp3");
		attackPainSounds[2] = soundPool.load("sounds/attackpain3.mp3");
		attackPainSounds[3] = soundPool.load("sounds/attackpain4.mp3");
		attackPainSounds[4] = soundPool.load("sounds/attackpain5.mp3");
		attackPainSounds[5] = soundPool.load("sounds/attackpain6.mp3");

		attackDyingSounds[0] = soundPool.load("sounds/attackdying1.mp3");
		attackDyingSounds[1] = soundPool.load("sounds/attackdying2.mp3");

		// The boost is reset first so that only the wind branch (randomA == 2) leaves it above
		// zero. Values 0 and 1 load the same three bird sounds, and any other value loads chirp,
		// frog and parrot.
		ambientVolumeBoost = 0.0f;
		if (MainActivity.randomA == 0) {
			ambientCount = 3;
			ambientSounds = new Sound[ambientCount];
			ambientSounds[0] = soundPool.load("sounds/ambient/bird1.mp3");
			ambientSounds[1] = soundPool.load("sounds/ambient/bird2.mp3");
			ambientSounds[2] = soundPool.load("sounds/ambient/bird3.mp3");
		} else if (MainActivity.randomA == 1) {
			ambientCount = 3;
			ambientSounds = new Sound[ambientCount];
			ambientSounds[0] = soundPool.load("sounds/ambient/bird1.mp3");
			ambientSounds[1] = soundPool.load("sounds/ambient/bird2.mp3");
			ambientSounds[2] = soundPool.load("sounds/ambient/bird3.mp3");
		} else if (MainActivity.randomA == 2) {
			ambientCount = 2;
			ambientSounds = new Sound[ambientCount];
			ambientSounds[0] = soundPool.load("sounds/ambient/wind1.mp3");
			ambientSounds[1] = soundPool.load("sounds/ambient/wind2.mp3");
			ambientVolumeBoost = 0.10f;
		} else {
			ambientCount = 3;
			ambientSounds = new Sound[ambientCount];
			ambientSounds[0] = soundPool.load("sounds/ambient/chirp.mp3");
			ambientSounds[1] = soundPool.load("sounds/ambient/frog.mp3");
			ambientSounds[2] = soundPool.load("sounds/ambient/parrot.mp3");
		}

		magicSound = soundPool.load("sounds/magic.mp3");

		// All five site sounds are cleared first, so a reload leaves at most one set, chosen by
		// waveTypes[3]. A code outside 10 to 14 leaves all five null, so callers must check before
		// playing.
		waterSound = null;
		crystalSound = null;
		stoneSound = null;
		throneSound = null;
		praySound = null;
		if (MapGenerator.waveTypes[3] == 10)
			waterSound = soundPool.load("sounds/water.mp3");
		else if (MapGenerator.waveTypes[3] == 11)
			crystalSound = soundPool.load("sounds/crystal.mp3");
		else if (MapGenerator.waveTypes[3] == 12)
			stoneSound = soundPool.load("sounds/stone.mp3");
		else if (MapGenerator.waveTypes[3] == 13)
			throneSound = soundPool.load("sounds/throne.mp3");
		else if (MapGenerator.waveTypes[3] == 14)
			praySound = soundPool.load("sounds/pray.mp3");

		monsterPainSound = soundPool.load("sounds/monsterpain.mp3");
		monsterDyingSound = soundPool.load("sounds/monsterdying.mp3");

		fireBurningSound = soundPool.load("sounds/fireburning.mp3");

		buildingSound0 = null;
		buildingSound1 = null;
		buildingSound2 = null;
		// Each of waveTypes[0..2] loads a file into the matching buildingSoundN for codes 5, 4, 2,
		// 8 or 6, and any other code leaves it null. Example: waveTypes {4, 7, 2, ...} puts
		// blacksmith in buildingSound0, nothing in buildingSound1 and temple in buildingSound2.
		for (int i = 0; i < 3; i++) {
			if (MapGenerator.waveTypes[i] == 5) {
				if (i == 0)
					buildingSound0 = soundPool.load("sounds/pray.mp3");
				else if (i == 1)
					buildingSound1 = soundPool.load("sounds/pray.mp3");
				else if (i == 2)
					buildingSound2 = soundPool.load("sounds/pray.mp3");
			} else if (MapGenerator.waveTypes[i] == 4) {
				if (i == 0)
					buildingSound0 = soundPool.load("sounds/blacksmith.mp3");
				else if (i == 1)
					buildingSound1 = soundPool.load("sounds/blacksmith.mp3");
				else if (i == 2)
					buildingSound2 = soundPool.load("sounds/blacksmith.mp3");
			} else if (MapGenerator.waveTypes[i] == 2) {
				if (i == 0)
					buildingSound0 = soundPool.load("sounds/temple.mp3");
				else if (i == 1)
					buildingSound1 = soundPool.load("sounds/temple.mp3");
				else if (i == 2)
					buildingSound2 = soundPool.load("sounds/temple.mp3");
			} else if (MapGenerator.waveTypes[i] == 8) {
				if (i == 0)
					buildingSound0 = soundPool.load("sounds/sawmill.mp3");
				else if (i == 1)
					buildingSound1 = soundPool.load("sounds/sawmill.mp3");
				else if (i == 2)
					buildingSound2 = soundPool.load("sounds/sawmill.mp3");
			} else if (MapGenerator.waveTypes[i] == 6) {
				if (i == 0)
					buildingSound0 = soundPool.load("sounds/mine.mp3");
				else if (i == 1)
					buildingSound1 = soundPool.load("sounds/mine.mp3");
				else if (i == 2)
					buildingSound2 = soundPool.load("sounds/mine.mp3");
			}
		}

		heroDialogSound = soundPool.load("sounds/herodialog.mp3");
		buttonSound = soundPool.load("sounds/button.mp3");
		gameStartSound = soundPool.load("sounds/gamestart.mp3");
		heroRecruitedSound = soundPool.load("sounds/herorecruited.mp3");
		femaleDyingSound = soundPool.load("sounds/femaledying.mp3");

		shockwaveSound = soundPool.load("sounds/shockwave.mp3");
		castHealSound = soundPool.load("sounds/castheal.mp3");
		crowSound = soundPool.load("sounds/crow.mp3");

		towerPlacementSound = soundPool.load("sounds/towerplacement.mp3");
		arrowSound = soundPool.load("sounds/arrow.mp3");
	}

	/**
	 * Meant to be called again and again. Each call plays at most one sound, only after the delay
	 * has passed, and never once Engine.gameEnded is set.
	 */
	public static void updateAmbient() {
		if (MainActivity.featureEnabled == false)
			return;

		// check if it's time to play sound
		if (Engine.gameEnded == false && (Engine.time - lastAmbientTime) > ambientDelay) {
			// create random sound
			float volumeMultiplier = Engine.random.nextFloat() + 0.001f;
			// cap quiet ones
			if (volumeMultiplier > 0.05f)
				volumeMultiplier = 0.05f;
			// add boost
			volumeMultiplier += ambientVolumeBoost;
			// play sound
			int ambientSound = Engine.random.nextInt(ambientCount);
			// The index comes from nextInt(ambientCount), so it always falls inside ambientSounds.
			SoundEffect newSound = ambientSounds[ambientSound].play(0, volumeMultiplier);
			// The timer resets only when play returns an effect, so a failed play is retried on
			// the next call instead of waiting a full delay.
			if (newSound != null) {
				// randomize playback rate
				newSound.setRate((float) (Math.random() * 1.5) + 0.5f);
				// pick the next delay
				int newAmbientDelay = Engine.random.nextInt(20000);
				// cap the delay
				if (newAmbientDelay > 4000)
					newAmbientDelay = 4000;
				// nextInt(20000) is capped at 4000, so about four draws in five give exactly 4000.
				// For example, 12345 becomes 4000, while 2500 stays as it is.
				ambientDelay = newAmbientDelay;
				lastAmbientTime = Engine.time;
			}
		}
	}

	/**
	 * Runs whether or not the feature is enabled. The null check on soundPool makes a second call
	 * harmless, and ambientCount keeps its last value.
	 */
	public static void unloadSounds() {
		if (soundPool != null) {
			// The manager is released before the references are dropped, so the sounds it loaded
			// are freed through it and not left behind.
			soundPool.release();
			soundPool = null;
		}
		selectionSound = null;
		cancelSound = null;
		movementSound = null;
		buildingControlledSound = null;
		buildingLostSound = null;
		soldierRunningSound = null;
		coinsCollectedSound = null;
		chantSound = null;
		attackSwordSounds = null;
		swordImpactSounds = null;
		attackPainSounds = null;
		attackDyingSounds = null;
		reserveSounds = null;
		// free ambient array
		if (ambientSounds != null) {
			// The loop bound is ambientCount, which loadSounds set along with the array, so it
			// stays within the array's length.
			for (int i = 0; i < ambientCount; i++)
				ambientSounds[i] = null;
		}
		ambientSounds = null;
		magicSound = null;
		waterSound = null;
		crystalSound = null;
		stoneSound = null;
		throneSound = null;
		praySound = null;
		monsterPainSound = null;
		monsterDyingSound = null;
		fireBurningSound = null;
		buildingSound0 = null;
		buildingSound1 = null;
		buildingSound2 = null;
		heroDialogSound = null;
		buttonSound = null;
		gameStartSound = null;
		heroRecruitedSound = null;
		femaleDyingSound = null;
		shockwaveSound = null;
		castHealSound = null;
		crowSound = null;
		towerPlacementSound = null;
		arrowSound = null;

		// The garbage collector is only asked to run here; the JVM may delay or skip it.
		System.gc();
	}
}
