/*
 * Runs the computer side of a battle: each update checks a set of separate timers and, when one
 * runs out, it recruits, sends two attack groups at two of three target points, pulls a beaten
 * group back to a rally point and sends it out again, reinforces the rally point, sends raiders at
 * the base point, builds towers and posts guards at two of them. All units come from the shared
 * pool ArmyManager.clericUnits of 32, and each unit's lastTileX doubles as a role tag: -1 free, 0
 * and 1 the two groups, 2 raider, 3 and 4 the guards of towers A and B. Points are read from
 * LevelBuilder.units: index 0 is the base point, 3 the rally point, and 6 to 8 the group targets.
 * Every move goes through handleTouch; when that returns false the unit's path fields are cleared
 * and centerOn places it directly. The constructor has to run before update, since it clears the
 * static counters and sets mode to 0, the only mode in which the group logic runs.
 */
package com.game.core.control;

import com.android.storm.GameScene;
import com.android.storm.MainActivity;
import com.game.core.army.ArmyManager;
import com.game.grid.LevelBuilder;
import com.game.sprite.LinkedSprite;
import com.lorririx.game.difficulty.Difficulty;
import com.android.storm.territory.TerritoryState;
import com.jaltevex.tower.ArcherTowerManager;
import com.game.core.board.BoardScreen;
import com.game.core.unit.UnitGrid;
import com.solrirel.upgrade.UpgradeManager;

public final class BattleAi {
    /**
     * Number of units tagged as raiders so far. It is static, so every instance shares it, and
     * within this class only the constructor lowers it, back to 0. The raid block compares it with
     * raiderLimit to choose between drafting new raiders and only re-sending the old ones.
     */
    public static int raidersAssigned = 0;
    /**
     * Guards sent so far to tower A and tower B. Each one grows by one per drafted guard until it
     * reaches guardsPerTower, and nothing in this class lowers it apart from the constructor.
     */
    public static int towerGuardsA = 0;
    public static int towerGuardsB = 0;
    /**
     * ArcherTowerManager slot indices of the two guarded towers, or -1 until they are picked.
     * Tower B is only picked once more than one tower stands.
     */
    public static int guardTowerA = -1;
    public static int guardTowerB = -1;
    /**
     * update returns at once while this is false.
     */
    private boolean enabled = true;
    private int reserveCount = 5;
    /**
     * The field starts at -1 and the constructor sets it to 0. update runs its wave, retreat and
     * regroup logic only in mode 0, while recruiting, reinforcement, raids, towers and guards run
     * in any mode.
     */
    private int mode = -1;
    /**
     * Army size up to which the AI still recruits. The pool holds 32, so the checks with <= still
     * pass at 32, and recruitUnits then works out that no room is left and recruits nothing.
     */
    private int maxUnits = 32;
    /**
     * Time after the last successful recruit before update fills the army again. lastRecruitTime
     * only moves when recruitUnits requests at least one unit, so an attempt that recruits nothing
     * is tried again on the next update.
     */
    private long recruitInterval = 15000L;
    private long lastRecruitTime = 0L;
    /**
     * lastReinforceTime and reinforceInterval: the rally-point defence check runs at most once per
     * 10000 of GameScene.previousTime, and its timer restarts whether or not units were moved.
     */
    private long lastReinforceTime = 0L;
    private long reinforceInterval = 10000L;
    /**
     * Smallest shortfall at the rally point that is worth moving units for. It is tested before
     * free units are moved and again before members are pulled out of the groups.
     */
    private int minReinforcement = 6;
    private long lastRaidTime = 0L;
    /**
     * 180000 is only the first raid delay. The constructor sets it again, and after every raid it
     * becomes 60000 or 120000.
     */
    private long raidInterval = 15000L;
    /**
     * Cap on raidersAssigned, drawn by the constructor as 8 to 12.
     */
    private int raiderLimit = 0;
    private long lastTowerTime = 0L;
    /**
     * A single tower is attempted at most once per 120000, and only while fewer than 4 towers
     * stand.
     */
    private long towerInterval = 120000L;
    /**
     * Towers built by this AI. It is set from ArcherTowerManager.altTowerCount after the opening
     * placement (except on a loaded game) and then grows by one for each timed single build that
     * succeeds.
     */
    public int towersBuilt = 0;
    /**
     * Set to 8, 10 or 12 for difficulty 0, 1 or 2. Any other difficulty leaves it at 0, and since
     * towersBuilt starts at 0 the test towersBuilt < towerLimit then fails, so no timed tower is
     * ever built.
     */
    private int towerLimit = 0;
    private long lastGuardTime = 0L;
    /**
     * Guard passes wait 15000 for the first run and 30000 after every later run.
     */
    private long guardInterval = 15000L;
    private int guardsPerTower = 3;
    /**
     * False until the opening waves are sent. On a loaded game the constructor sets it to true, so
     * the opening waves and the opening tower placement are skipped.
     */
    private boolean started = false;
    /**
     * Times of the last wave, retreat and regroup checks. Each of these checks runs at most once
     * per 30000 of GameScene.previousTime.
     */
    private long lastWaveTime = 0L;
    private long lastRetreatTime = 0L;
    private long lastRegroupTime = 0L;
    /**
     * Number of leading firstGroup slots that count as the group. Slots past it are ignored even
     * when they still hold units from an earlier, larger wave.
     */
    public int firstCount = 0;
    /**
     * Slots hold references into ArmyManager.clericUnits, so changing a member here changes the
     * pooled unit itself. Its 32 slots match the size of the pool.
     */
    public BoardScreen[] firstGroup = new BoardScreen[32];
    /**
     * Target 0 to 2, which is turned into a LevelBuilder.units index by adding 6, or -1 before the
     * first wave. A value above 2 makes sendGroup and placeTowers fall back to other points.
     */
    public int firstTarget = -1;
    /**
     * Waves sent at the current target. A fresh resend only moves the group to the next target
     * when this is above 0, and then sets it back to 0.
     */
    public int firstWaves = 0;
    /**
     * True from a retreat until regroup finds the whole group gathered at the rally point and
     * sends it out again. While it is true, the wave and retreat checks leave this group alone.
     */
    public boolean firstRetreating = false;
    /**
     * Same state as the first group's fields, for group 1. Whenever either group rotates its
     * target, it skips the target the other group holds, so the two groups normally face different
     * points.
     */
    public int secondCount = 0;
    public BoardScreen[] secondGroup = new BoardScreen[32];
    public int secondTarget = -1;
    public int secondWaves = 0;
    public boolean secondRetreating = false;

    /**
     * Resets all per-battle state. The raid timer starts at the current GameScene.previousTime, so
     * on a new game the first raid comes 180000 later. On a loaded game every timer starts now,
     * the opening is marked as done, and the first raid comes after 60000 or 120000.
     */
    public BattleAi() {
        this.started = false;
        this.lastWaveTime = 0L;
        this.lastRetreatTime = 0L;
        this.lastRegroupTime = 0L;
        this.firstCount = 0;
        this.firstTarget = -1;
        this.firstWaves = 0;
        this.firstRetreating = false;
        this.secondCount = 0;
        this.secondTarget = -1;
        this.secondWaves = 0;
        this.secondRetreating = false;
        // update only runs its group logic in mode 0, which is set here instead of keeping the
        // field's -1.
        this.mode = 0;
        this.lastRaidTime = GameScene.previousTime;
        this.raidInterval = 180000L;
        // nextInt(5) gives 0 to 4, so each battle allows 8 to 12 raiders in all.
        this.raiderLimit = GameScene.random.nextInt(5) + 8;
        raidersAssigned = 0;
        // A loaded game skips the opening. Starting the three group timers now delays the first
        // wave, retreat and regroup checks by a full 30000.
        if (MainActivity.loadSavedGame) {
            this.started = true;
            this.lastWaveTime = GameScene.previousTime;
            this.lastRetreatTime = GameScene.previousTime;
            this.lastRegroupTime = GameScene.previousTime;
            // nextInt(2) is 0 or 1, so the raid delay is 60000 or 120000.
            this.raidInterval = (GameScene.random.nextInt(2) + 1) * 60 * 1000;
        }
        // These counters are static and shared by every instance. Clearing them here means each
        // new battle starts its guard and raid bookkeeping from zero.
        towerGuardsA = 0;
        towerGuardsB = 0;
        guardTowerA = -1;
        guardTowerB = -1;
        // Higher difficulty lets the AI build more timed towers in the course of a battle.
        if (MainActivity.difficulty == 0) {
            this.towerLimit = 8;
        }
        else if (MainActivity.difficulty == 1) {
            this.towerLimit = 10;
        }
        else if (MainActivity.difficulty == 2) {
            this.towerLimit = 12;
        }
    }

    /**
     * Recruits up to {@code count} units (-1 fills the army up to 32) and returns
     * how many units of the first kind were recruited.
     */
    private int recruitUnits(int count) {
        // Below 20 not a single kind-0 unit fits its cost of 20. In that case nothing is
        // recruited, 0 is returned and lastRecruitTime stays unchanged.
        if (Difficulty.maxHeight < 20) {
            count = 0;
        }
        else {
            // A request of -1 means filling the pool: with 20 units alive, count becomes 12.
            if (count == -1) {
                count = 32 - ArmyManager.clericCount;
            }
            // The request is trimmed so the army never goes past 32. For example, with 28 alive
            // and a request of 8 the total is 36, so count drops by 4 to 4.
            int total = ArmyManager.clericCount + count;
            if (total > 32) {
                count -= total - 32;
            }
            // If nothing is left after trimming, the army is full and 0 is returned.
            if (count <= 0) {
                count = 0;
            }
            else {
                int specialCount;
                // While UnitGrid.gridStep is below 8, one unit of the request is turned into a
                // single unit of kind 2.
                if (UnitGrid.gridStep < 8) {
                    count--;
                    specialCount = 1;
                }
                else {
                    specialCount = 0;
                }
                int secondaryCount;
                // The rest is split between kinds 0 and 1. Kind 1 gets half, or with a 50% chance
                // a third when more than 2 remain. For example, 11 left gives kind 1 either 5 or
                // 3, leaving 6 or 8 for kind 0. A single remaining unit stays with kind 0.
                if (count > 1) {
                    secondaryCount = count / 2;
                    if (count > 2 && GameScene.random.nextInt(100) < 50) {
                        secondaryCount = count / 3;
                    }
                    count -= secondaryCount;
                    if (count < 0) {
                        count = 0;
                    }
                }
                else {
                    secondaryCount = 0;
                }
                if (count > 0) {
                    // each unit of the first kind costs 20
                    if (count * 20 > Difficulty.maxHeight) {
                        // For example, 8 units need 160; with maxHeight at 100 only 100 / 20 = 5
                        // are recruited. Only kind 0 is capped here; kinds 2 and 1 are passed on
                        // as computed.
                        count = Difficulty.maxHeight / 20;
                    }
                    // heroSelected and recruitKind are shared statics. They are set again right
                    // before each of the three recruit calls, because each call needs its own
                    // pair: true and 0, false and 2, then true and 1.
                    ArmyManager.heroSelected = true;
                    ArmyManager.recruitKind = 0;
                    ArmyManager.recruit(false, count);
                }
                if (specialCount > 0) {
                    ArmyManager.heroSelected = false;
                    ArmyManager.recruitKind = 2;
                    ArmyManager.recruit(false, specialCount);
                }
                if (secondaryCount > 0) {
                    ArmyManager.heroSelected = true;
                    ArmyManager.recruitKind = 1;
                    ArmyManager.recruit(false, secondaryCount);
                }
                // The timer restarts whenever any kind was requested, even if the counts were
                // later reduced by the cost cap.
                if (count > 0 || secondaryCount > 0 || specialCount > 0) {
                    this.lastRecruitTime = GameScene.previousTime;
                }
            }
        }
        // The value returned is the kind-0 count after the cost cap. The reinforcement check adds
        // it to TerritoryState.forwardEnemyHits when it judges whether the rally point is held.
        return count;
    }

    /**
     * Sends idle units of group 0 or 1 to the target point; with {@code refill} the
     * units only fill free slots of the existing group.
     */
    private void sendGroup(int group, int target, int count, boolean refill, int existing) {
        // The requested number of units is recruited first, trimmed by recruitUnits to the room
        // left in the pool. Recruiting is skipped once the army is above maxUnits.
        if (ArmyManager.clericCount <= this.maxUnits) {
            recruitUnits(count);
        }
        if (group == 0) {
            // A negative target picks one of the three target points at random.
            if (target == -1 || target < 0) {
                target = GameScene.random.nextInt(3);
            }
            int index = target + 6;
            // Targets 0 to 2 map to LevelBuilder.units 6 to 8; any higher value picks one of those
            // three at random. firstTarget still records the target as passed in.
            int pointIndex = index > 8 ? GameScene.random.nextInt(3) + 6 : index;
            final LinkedSprite point = (LinkedSprite) LevelBuilder.units.get(pointIndex);
            // In refill mode the group grows to hold the existing members plus the newcomers,
            // capped at 32 slots. For example, existing 3 and count 6 give firstCount 9 before any
            // unit is placed.
            if (refill) {
                this.firstCount = Math.min(existing + count, this.firstGroup.length);
            }
            int placed = 0;
            int added = 0;
            for (int u = 0; u < 32; ++u) {
                // A unit qualifies when it is active, not of kind 3 or 2, has controller.health at
                // or below 0, and is either free (tag -1) or already tagged for this group. A unit
                // already in the group can therefore be picked again.
                if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].controller.health <= 0
                        && ArmyManager.clericUnits[u].controller.kind != 2 && (ArmyManager.clericUnits[u].lastTileX == -1 || group == ArmyManager.clericUnits[u].lastTileX)) {
                    if (refill) {
                        // the unit takes the first free slot of the group
                        boolean filled = false;
                        // A slot counts as free when it is null, holds an inactive unit, or holds
                        // one of kind 3. Only the first firstCount slots are searched, so the size
                        // set above limits how many newcomers fit.
                        for (int slot = 0; slot < this.firstCount; ++slot) {
                            if (this.firstGroup[slot] == null || !this.firstGroup[slot].active || this.firstGroup[slot].controller.kind == 3) {
                                this.firstGroup[slot] = ArmyManager.clericUnits[u];
                                // Tag 0 claims the unit for group 0, so the raid and guard blocks
                                // no longer draft it. lastTileY and touchX receive the target
                                // point's gridX and gridY.
                                this.firstGroup[slot].lastTileX = 0;
                                this.firstGroup[slot].lastTileY = point.gridX;
                                this.firstGroup[slot].touchX = point.gridY;
                                final float x = point.posX;
                                final float y = point.posY + 150.0f;
                                // The unit is aimed at the point's posX and posY + 150. If
                                // handleTouch returns false, the path fields are reset to null and
                                // -1 and centerOn places the unit on that spot.
                                if (!this.firstGroup[slot].handleTouch((int) x, (int) y, false)) {
                                    this.firstGroup[slot].controller.path = null;
                                    this.firstGroup[slot].controller.pathStep = -1;
                                    this.firstGroup[slot].controller.pathNext = -1;
                                    this.firstGroup[slot].controller.pathGoal = -1;
                                    this.firstGroup[slot].centerOn((int) x, (int) y);
                                }
                                this.firstGroup[slot].musicEnabled = true;
                                ++added;
                                filled = true;
                                break;
                            }
                        }
                        // The scan stops once count units have been added. A unit for which no
                        // free slot was found is simply skipped, and the scan goes on to the next
                        // unit.
                        if (filled && added >= count) {
                            break;
                        }
                        continue;
                    }
                    // A fresh wave overwrites the group from slot 0 onward. Old members past the
                    // new count stay in the array but fall outside firstCount, and they keep tag
                    // 0.
                    this.firstGroup[placed] = ArmyManager.clericUnits[u];
                    this.firstGroup[placed].lastTileX = 0;
                    this.firstGroup[placed].lastTileY = point.gridX;
                    this.firstGroup[placed].touchX = point.gridY;
                    float x = point.posX;
                    final float y = point.posY + 150.0f;
                    // On a coin flip a unit of group 0 aims 300 further along x, which splits the
                    // wave between two spots.
                    if (GameScene.random.nextInt(100) < 50) {
                        x += 300.0f;
                    }
                    if (!this.firstGroup[placed].handleTouch((int) x, (int) y, false)) {
                        this.firstGroup[placed].controller.path = null;
                        this.firstGroup[placed].controller.pathStep = -1;
                        this.firstGroup[placed].controller.pathNext = -1;
                        this.firstGroup[placed].controller.pathGoal = -1;
                        this.firstGroup[placed].centerOn((int) x, (int) y);
                    }
                    this.firstGroup[placed].musicEnabled = true;
                    ++placed;
                    if (placed >= count) {
                        break;
                    }
                }
            }
            // Only a fresh wave sets firstCount to the number actually placed. A refill keeps the
            // size computed above even when fewer units were found, and the unfilled slots are
            // then null or stale.
            if (!refill) {
                this.firstCount = placed;
            }
            // The group is recorded as facing this target even if no unit qualified, so later
            // checks read its members against this point.
            this.firstTarget = target;
            return;
        }
        // Group 1 follows the same steps with tag 1. In its fresh waves every unit aims at the
        // same spot, without the 300 offset.
        if (group == 1) {
            if (target == -1 || target < 0) {
                target = GameScene.random.nextInt(3);
            }
            int index = target + 6;
            int pointIndex = index > 8 ? GameScene.random.nextInt(3) + 6 : index;
            final LinkedSprite point = (LinkedSprite) LevelBuilder.units.get(pointIndex);
            // Same refill sizing as group 0, using secondCount.
            if (refill) {
                this.secondCount = Math.min(existing + count, this.secondGroup.length);
            }
            int placed = 0;
            int added = 0;
            for (int u = 0; u < 32; ++u) {
                if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].controller.health <= 0
                        && ArmyManager.clericUnits[u].controller.kind != 2 && (ArmyManager.clericUnits[u].lastTileX == -1 || group == ArmyManager.clericUnits[u].lastTileX)) {
                    if (refill) {
                        // the unit takes the first free slot of the group
                        boolean filled = false;
                        // Refill fills the first null, inactive or kind-3 slot among the first
                        // secondCount slots.
                        for (int slot = 0; slot < this.secondCount; ++slot) {
                            if (this.secondGroup[slot] == null || !this.secondGroup[slot].active || this.secondGroup[slot].controller.kind == 3) {
                                this.secondGroup[slot] = ArmyManager.clericUnits[u];
                                // Tag 1 claims the unit for group 1.
                                this.secondGroup[slot].lastTileX = 1;
                                this.secondGroup[slot].lastTileY = point.gridX;
                                this.secondGroup[slot].touchX = point.gridY;
                                final float x = point.posX;
                                final float y = point.posY + 150.0f;
                                if (!this.secondGroup[slot].handleTouch((int) x, (int) y, false)) {
                                    this.secondGroup[slot].controller.path = null;
                                    this.secondGroup[slot].controller.pathStep = -1;
                                    this.secondGroup[slot].controller.pathNext = -1;
                                    this.secondGroup[slot].controller.pathGoal = -1;
                                    this.secondGroup[slot].centerOn((int) x, (int) y);
                                }
                                this.secondGroup[slot].musicEnabled = true;
                                ++added;
                                filled = true;
                                break;
                            }
                        }
                        if (filled && added >= count) {
                            break;
                        }
                        continue;
                    }
                    // A fresh wave of group 1 overwrites secondGroup from slot 0 onward.
                    this.secondGroup[placed] = ArmyManager.clericUnits[u];
                    this.secondGroup[placed].lastTileX = 1;
                    this.secondGroup[placed].lastTileY = point.gridX;
                    this.secondGroup[placed].touchX = point.gridY;
                    final float x = point.posX;
                    final float y = point.posY + 150.0f;
                    if (!this.secondGroup[placed].handleTouch((int) x, (int) y, false)) {
                        this.secondGroup[placed].controller.path = null;
                        this.secondGroup[placed].controller.pathStep = -1;
                        this.secondGroup[placed].controller.pathNext = -1;
                        this.secondGroup[placed].controller.pathGoal = -1;
                        this.secondGroup[placed].centerOn((int) x, (int) y);
                    }
                    this.secondGroup[placed].musicEnabled = true;
                    ++placed;
                    if (placed >= count) {
                        break;
                    }
                }
            }
            if (!refill) {
                // As with group 0, only a fresh wave sets the count from the number actually
                // placed.
                this.secondCount = placed;
            }
            this.secondTarget = target;
        }
    }

    /**
     * Builds towers next to the group targets and the rally point. With
     * {@code single} != -1 only one tower is built into a free slot.
     */
    private boolean placeTowers(int single, int side) {
        // Upgrades per built tower: difficulty 0 gives 0 or 1, difficulty 1 gives 1 or 2,
        // difficulty 2 gives 2 or 3, and any other value gives 0. A coin flip per tower picks
        // between the two numbers.
        int fewUpgrades;
        int manyUpgrades;
        if (MainActivity.difficulty == 0) {
            fewUpgrades = 0;
            manyUpgrades = 1;
        }
        else if (MainActivity.difficulty == 1) {
            fewUpgrades = 1;
            manyUpgrades = 2;
        }
        else if (MainActivity.difficulty == 2) {
            fewUpgrades = 2;
            manyUpgrades = 3;
        }
        else {
            fewUpgrades = 0;
            manyUpgrades = 0;
        }
        // Point 0 decides which neighbour order is used around each candidate cell; point 3 is the
        // rally point.
        final LinkedSprite basePoint = (LinkedSprite) LevelBuilder.units.get(0);
        final LinkedSprite rallyPoint = (LinkedSprite) LevelBuilder.units.get(3);
        // Both group targets must be set and within 0 to 2; otherwise nothing is built and false
        // is returned.
        if (this.firstTarget == -1 || this.secondTarget == -1) {
            return false;
        }
        if (this.firstTarget <= 2 && this.secondTarget <= 2) {
            final int firstIndex = this.firstTarget + 6;
            final int secondIndex = this.secondTarget + 6;
            final LinkedSprite firstPoint = (LinkedSprite) LevelBuilder.units.get(firstIndex);
            final LinkedSprite secondPoint = (LinkedSprite) LevelBuilder.units.get(secondIndex);
            int anchorX = rallyPoint.gridX;
            int anchorY = rallyPoint.gridY;
            final int baseX = basePoint.gridX;
            final int baseY = basePoint.gridY;
            // A first coin flip picks which group target pass 1 uses. A second flip decides
            // whether pass 0 starts at the other target, with pass 2 then at the rally point, or
            // starts at the rally point, with pass 2 then at the other target.
            boolean preferSecond = false;
            LinkedSprite chosenPoint;
            if (GameScene.random.nextInt(100) < 50) {
                preferSecond = true;
                chosenPoint = secondPoint;
            }
            else {
                chosenPoint = firstPoint;
            }
            boolean otherPointLast;
            if (GameScene.random.nextInt(100) < 50) {
                if (!preferSecond) {
                    anchorX = secondPoint.gridX;
                    anchorY = secondPoint.gridY;
                }
                else {
                    anchorX = firstPoint.gridX;
                    anchorY = firstPoint.gridY;
                }
                otherPointLast = false;
            }
            else {
                otherPointLast = true;
            }
            int freeSlot = -1;
            // In single mode the side picks the anchor: 0 is the first target, 1 the second target
            // and 2 the rally point, while any other value keeps the random anchor. A free tower
            // slot must exist; otherwise false is returned before any cell is tried.
            if (single != -1) {
                if (side == 0) {
                    anchorX = firstPoint.gridX;
                    anchorY = firstPoint.gridY;
                }
                else if (side == 1) {
                    anchorX = secondPoint.gridX;
                    anchorY = secondPoint.gridY;
                }
                else if (side == 2) {
                    anchorX = rallyPoint.gridX;
                    anchorY = rallyPoint.gridY;
                }
                for (int slot = 0; slot < ArcherTowerManager.maxTowers; ++slot) {
                    if (!ArcherTowerManager.altTowerActive[slot]) {
                        freeSlot = slot;
                        break;
                    }
                }
                if (freeSlot == -1) {
                    return false;
                }
            }
            // Up to three passes are made: the anchor, the chosen target, then the last point. The
            // loop stops before a pass once ArcherTowerManager.altTowerCount is 4. Each pass
            // builds at most two towers, and pass 2 starts its count at 1, so it adds at most one.
            for (int pass = 0; pass < 3 && ArcherTowerManager.altTowerCount != 4; ++pass) {
                int x;
                int y;
                int built;
                if (pass == 1) {
                    x = chosenPoint.gridX;
                    y = chosenPoint.gridY;
                    built = 0;
                }
                else if (pass == 2) {
                    if (otherPointLast) {
                        if (!preferSecond) {
                            x = secondPoint.gridX;
                            y = secondPoint.gridY;
                        }
                        else {
                            x = firstPoint.gridX;
                            y = firstPoint.gridY;
                        }
                    }
                    else {
                        x = rallyPoint.gridX;
                        y = rallyPoint.gridY;
                    }
                    built = 1;
                }
                else {
                    x = anchorX;
                    built = 0;
                    y = anchorY;
                }
                // the four neighbour cells are tried in an order that depends on the side of the base
                if (x <= baseX && y <= baseY) {
                    // When x and y are both at most the base's coordinates, the neighbours are
                    // tried in the order x+1, y+1, y-1, x-1.
                    final int[] xs = new int[4];
                    final int[] ys = new int[4];
                    xs[0] = x + 1;
                    ys[0] = y;
                    xs[1] = x;
                    ys[1] = y + 1;
                    xs[2] = x;
                    ys[2] = y - 1;
                    xs[3] = x - 1;
                    ys[3] = y;
                    for (int k = 0; k < 4; ++k) {
                        // A neighbour is used only if it lies inside the grid and tryPlaceTower
                        // accepts it. The cell coordinates are multiplied by 800 and 480 for that
                        // call.
                        if (xs[k] >= 0 && xs[k] < LevelBuilder.gridColumns && ys[k] >= 0 && ys[k] < LevelBuilder.gridRows
                                && ArcherTowerManager.tryPlaceTower(false, xs[k] * 800, ys[k] * 480)) {
                            // upgradeCost is set to 0 and a tower is selected before upgradeTower
                            // runs once per upgrade. The selection is the last tower index, or in
                            // single mode the free slot found earlier.
                            ArcherTowerManager.upgradeCost = 0;
                            ArcherTowerManager.selectedIndex = ArcherTowerManager.altTowerCount - 1;
                            if (single != -1) {
                                ArcherTowerManager.selectedIndex = freeSlot;
                            }
                            final int upgrades = GameScene.random.nextInt(100) < 50 ? fewUpgrades : manyUpgrades;
                            for (int u = 0; u < upgrades; ++u) {
                                ArcherTowerManager.upgradeTower(false, false, -1);
                            }
                            // In single mode the first tower that is built ends the search with
                            // true.
                            if (single != -1) {
                                return true;
                            }
                            // A pass stops after its second tower; in pass 2 the count starts at
                            // 1, so it stops after one.
                            if (++built >= 2) {
                                break;
                            }
                        }
                    }
                }
                // The other three quadrant tests follow in turn, but only while fewer than two
                // towers are built. The tests overlap when x or y equals the base's, so a cell on
                // the base's row or column can go through more than one neighbour order.
                if (built < 2) {
                    // When x is at most the base's and y at least the base's, the order is x+1,
                    // y-1, y+1, x-1.
                    if (x <= baseX && y >= baseY) {
                        final int[] xs = new int[4];
                        final int[] ys = new int[4];
                        xs[0] = x + 1;
                        ys[0] = y;
                        xs[1] = x;
                        ys[1] = y - 1;
                        xs[2] = x;
                        ys[2] = y + 1;
                        xs[3] = x - 1;
                        ys[3] = y;
                        for (int k = 0; k < 4; ++k) {
                            if (xs[k] >= 0 && xs[k] < LevelBuilder.gridColumns && ys[k] >= 0 && ys[k] < LevelBuilder.gridRows
                                    && ArcherTowerManager.tryPlaceTower(false, xs[k] * 800, ys[k] * 480)) {
                                ArcherTowerManager.upgradeCost = 0;
                                ArcherTowerManager.selectedIndex = ArcherTowerManager.altTowerCount - 1;
                                if (single != -1) {
                                    ArcherTowerManager.selectedIndex = freeSlot;
                                }
                                final int upgrades = GameScene.random.nextInt(100) < 50 ? fewUpgrades : manyUpgrades;
                                for (int u = 0; u < upgrades; ++u) {
                                    ArcherTowerManager.upgradeTower(false, false, -1);
                                }
                                if (single != -1) {
                                    return true;
                                }
                                if (++built >= 2) {
                                    break;
                                }
                            }
                        }
                    }
                    if (built < 2) {
                        // When x is at least the base's and y at most the base's, the order is
                        // x-1, y+1, y-1, x+1.
                        if (x >= baseX && y <= baseY) {
                            final int[] xs = new int[4];
                            final int[] ys = new int[4];
                            xs[0] = x - 1;
                            ys[0] = y;
                            xs[1] = x;
                            ys[1] = y + 1;
                            xs[2] = x;
                            ys[2] = y - 1;
                            xs[3] = x + 1;
                            ys[3] = y;
                            for (int k = 0; k < 4; ++k) {
                                if (xs[k] >= 0 && xs[k] < LevelBuilder.gridColumns && ys[k] >= 0 && ys[k] < LevelBuilder.gridRows
                                        && ArcherTowerManager.tryPlaceTower(false, xs[k] * 800, ys[k] * 480)) {
                                    ArcherTowerManager.upgradeCost = 0;
                                    ArcherTowerManager.selectedIndex = ArcherTowerManager.altTowerCount - 1;
                                    if (single != -1) {
                                        ArcherTowerManager.selectedIndex = freeSlot;
                                    }
                                    final int upgrades = GameScene.random.nextInt(100) < 50 ? fewUpgrades : manyUpgrades;
                                    for (int u = 0; u < upgrades; ++u) {
                                        ArcherTowerManager.upgradeTower(false, false, -1);
                                    }
                                    if (single != -1) {
                                        return true;
                                    }
                                    if (++built >= 2) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (built < 2) {
                            // When both x and y are at least the base's, the order is x-1, y-1,
                            // y+1, x+1.
                            if (x >= baseX && y >= baseY) {
                                final int[] xs = new int[4];
                                final int[] ys = new int[4];
                                xs[0] = x - 1;
                                ys[0] = y;
                                xs[1] = x;
                                ys[1] = y - 1;
                                xs[2] = x;
                                ys[2] = y + 1;
                                xs[3] = x + 1;
                                ys[3] = y;
                                for (int k = 0; k < 4; ++k) {
                                    if (xs[k] >= 0 && xs[k] < LevelBuilder.gridColumns && ys[k] >= 0 && ys[k] < LevelBuilder.gridRows
                                            && ArcherTowerManager.tryPlaceTower(false, xs[k] * 800, ys[k] * 480)) {
                                        ArcherTowerManager.upgradeCost = 0;
                                        ArcherTowerManager.selectedIndex = ArcherTowerManager.altTowerCount - 1;
                                        if (single != -1) {
                                            ArcherTowerManager.selectedIndex = freeSlot;
                                        }
                                        final int upgrades = GameScene.random.nextInt(100) < 50 ? fewUpgrades : manyUpgrades;
                                        for (int u = 0; u < upgrades; ++u) {
                                            ArcherTowerManager.upgradeTower(false, false, -1);
                                        }
                                        if (single != -1) {
                                            return true;
                                        }
                                        if (++built >= 2) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // In single mode nothing can have been built at this point, because
                            // any success has already returned true. The search therefore ends
                            // after pass 0, and only the anchor's four neighbours are ever tried.
                            if (single != -1) {
                                return false;
                            }
                        }
                    }
                }
            }
            // A full build always reports false; update ignores this result and reads
            // ArcherTowerManager.altTowerCount instead.
            return false;
        }
        return false;
    }

    /**
     * System.gc only asks the JVM to run garbage collection and does not guarantee that it runs.
     */
    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Shared gate for the wave, retreat, raid and guard blocks: it passes at 300 or more of
     * Difficulty.maxHeight, the same value recruitUnits spends at 20 per kind-0 unit.
     */
    private static boolean canAfford() {
        return Difficulty.maxHeight >= 300;
    }

    /**
     * Each block below checks its own timer against GameScene.previousTime, so several blocks can
     * act in one call. The order matters: the group logic runs first, then recruiting, defence,
     * raids, towers and guards. Several of these recruit, which changes clericCount and the pool
     * of free units for the blocks after them.
     */
    public final void update() {
        if (this.enabled) {
            // The wave, retreat and regroup logic below needs mode 0; the blocks after it run in
            // any mode.
            if (this.mode == 0) {
                // The opening runs once per battle, on the first update of a new game.
                if (!this.started) {
                    final int firstPick = GameScene.random.nextInt(3);
                    int secondPick = GameScene.random.nextInt(3);
                    // The two targets are kept apart: if both draws are equal, the second moves up
                    // by one and wraps 3 to 0. For example, 2 and 2 become 2 and 0.
                    if (secondPick == firstPick && ++secondPick >= 3) {
                        secondPick = 0;
                    }
                    // Each opening wave has 7 or 8 units. Group 0 recruits and takes its units
                    // first, so group 1 gets whatever qualifies afterwards.
                    this.sendGroup(0, firstPick, GameScene.random.nextInt(2) + 7, false, -1);
                    ++this.firstWaves;
                    this.sendGroup(1, secondPick, GameScene.random.nextInt(2) + 7, false, -1);
                    ++this.secondWaves;
                    this.started = true;
                    // All three group timers start now, so the first wave, retreat and regroup
                    // checks come 30000 later.
                    this.lastWaveTime = GameScene.previousTime;
                    this.lastRetreatTime = GameScene.previousTime;
                    this.lastRegroupTime = GameScene.previousTime;
                    // With both targets now set, the full tower build runs once around them.
                    this.placeTowers(-1, -1);
                    // On a loaded game towersBuilt is left as it is, so existing towers are not
                    // counted towards towerLimit here.
                    if (!MainActivity.loadSavedGame) {
                        this.towersBuilt = ArcherTowerManager.altTowerCount;
                    }
                    // UpgradeManager.applyUpgrade runs once for each picked target, with
                    // selectedSlot set to that target first.
                    UpgradeManager.selectedSlot = firstPick;
                    UpgradeManager.applyUpgrade(false);
                    UpgradeManager.selectedSlot = secondPick;
                    UpgradeManager.applyUpgrade(false);
                }
                else {
                    // new waves once a group is gone or has mostly reached its target
                    if (canAfford() && GameScene.previousTime - this.lastWaveTime >= 30000L) {
                        if (!this.firstRetreating) {
                            // A missing target is set to 0 or 1 here, never to 2.
                            if (this.firstTarget == -1) {
                                this.firstTarget = GameScene.random.nextInt(2);
                            }
                            final int pointIndex = this.firstTarget + 6;
                            // The point's index is compared with each member's controller.lane to
                            // count the members that have arrived.
                            final int lane = ((LinkedSprite) LevelBuilder.units.get(pointIndex)).index;
                            int atPoint = 0;
                            int lost = 0;
                            boolean fighting = false;
                            // Each member counts as lost (inactive or kind 3) or as at the point
                            // (health at or below 0, on that lane and of kind 0). Any member with
                            // health above 0 counts as fighting and stops the scan, and then no
                            // wave is sent for this group. Null slots count as neither lost nor at
                            // the point.
                            for (int u = 0; u < this.firstCount; ++u) {
                                if (this.firstGroup[u] == null) {
                                    continue;
                                }
                                if (!this.firstGroup[u].active || this.firstGroup[u].controller.kind == 3) {
                                    ++lost;
                                    continue;
                                }
                                if (this.firstGroup[u].controller.health <= 0) {
                                    if (this.firstGroup[u].controller.lane == lane && this.firstGroup[u].controller.kind == 0) {
                                        ++atPoint;
                                    }
                                    continue;
                                }
                                fighting = true;
                                break;
                            }
                            if (!fighting) {
                                boolean resend = false;
                                boolean refill = false;
                                // A group whose every slot is lost gets a fresh wave. Otherwise a
                                // refill is sent whenever 5 or fewer members are at the point,
                                // because both refill branches test atPoint <= 5 and the alert
                                // state makes no difference.
                                if (this.firstCount - lost == 0) {
                                    resend = true;
                                }
                                else if (TerritoryState.alertState[this.firstTarget] == 1 && atPoint <= 5) {
                                    refill = true;
                                }
                                else if (atPoint <= 5) {
                                    refill = true;
                                }
                                if (resend) {
                                    // After at least one wave at this target, the group moves to
                                    // the next target and skips the other group's. For example,
                                    // first 2 with second 0 gives 0, which is taken, so the first
                                    // group moves to 1.
                                    if (this.firstWaves > 0) {
                                        int next = this.firstTarget + 1;
                                        if (next >= 3) {
                                            next = 0;
                                        }
                                        this.firstTarget = next == this.secondTarget && ++next >= 3 ? 0 : next;
                                        this.firstWaves = 0;
                                    }
                                    // A fresh wave has 7 or 8 units.
                                    final int size = GameScene.random.nextInt(2) + 7;
                                    this.sendGroup(0, this.firstTarget, size, false, -1);
                                    ++this.firstWaves;
                                }
                                else if (refill) {
                                    // The refill size is the members not at the point plus 0 to 3.
                                    // For example, firstCount 8 with 3 at the point sends 5 to 8
                                    // more, and firstCount becomes 3 plus that size, which puts
                                    // the refill's slot search over the first 8 to 11 slots.
                                    final int size = this.firstCount - atPoint + GameScene.random.nextInt(4);
                                    this.sendGroup(0, this.firstTarget, size, true, atPoint);
                                }
                            }
                        }
                        // Group 1 goes through the same check; its target rotation skips the first
                        // group's target.
                        if (!this.secondRetreating) {
                            if (this.secondTarget == -1) {
                                this.secondTarget = GameScene.random.nextInt(2);
                            }
                            final int pointIndex = this.secondTarget + 6;
                            final int lane = ((LinkedSprite) LevelBuilder.units.get(pointIndex)).index;
                            int atPoint = 0;
                            int lost = 0;
                            boolean fighting = false;
                            for (int u = 0; u < this.secondCount; ++u) {
                                if (this.secondGroup[u] == null) {
                                    continue;
                                }
                                if (!this.secondGroup[u].active || this.secondGroup[u].controller.kind == 3) {
                                    ++lost;
                                    continue;
                                }
                                if (this.secondGroup[u].controller.health <= 0) {
                                    if (this.secondGroup[u].controller.lane == lane && this.secondGroup[u].controller.kind == 0) {
                                        ++atPoint;
                                    }
                                    continue;
                                }
                                fighting = true;
                                break;
                            }
                            if (!fighting) {
                                boolean resend = false;
                                boolean refill = false;
                                // A fully lost group 1 gets a fresh wave; otherwise it is refilled
                                // once 5 or fewer of its members are at the point.
                                if (this.secondCount - lost == 0) {
                                    resend = true;
                                }
                                else if (TerritoryState.alertState[this.secondTarget] == 1 && atPoint <= 5) {
                                    refill = true;
                                }
                                else if (atPoint <= 5) {
                                    refill = true;
                                }
                                if (resend) {
                                    if (this.secondWaves > 0) {
                                        int next = this.secondTarget + 1;
                                        if (next >= 3) {
                                            next = 0;
                                        }
                                        // For example, second 1 with first 2 gives 2, which is
                                        // taken, so the second group moves to 3, which wraps to 0.
                                        this.secondTarget = next == this.firstTarget && ++next >= 3 ? 0 : next;
                                        this.secondWaves = 0;
                                    }
                                    final int size = GameScene.random.nextInt(2) + 7;
                                    this.sendGroup(1, this.secondTarget, size, false, -1);
                                    ++this.secondWaves;
                                }
                                else if (refill) {
                                    // Refill of group 1, sized and sent the same way as for group
                                    // 0.
                                    final int size = this.secondCount - atPoint + GameScene.random.nextInt(4);
                                    this.sendGroup(1, this.secondTarget, size, true, atPoint);
                                }
                            }
                        }
                        // This timer restarts only when the block ran, which needs canAfford.
                        this.lastWaveTime = GameScene.previousTime;
                    }
                    // retreat to the rally point when a group is clearly outmatched
                    if (canAfford() && GameScene.previousTime - this.lastRetreatTime >= 30000L) {
                        if (!this.firstRetreating) {
                            if (this.firstTarget == -1) {
                                this.firstTarget = GameScene.random.nextInt(2);
                            }
                            final int pointIndex = this.firstTarget + 6;
                            LevelBuilder.units.get(pointIndex);
                            // alive counts the live members, strongest is the highest health above
                            // 0 among them, and engaged counts members of kind 2 or with an
                            // attackTarget set.
                            int alive = 0;
                            int strongest = 0;
                            int engaged = 0;
                            for (int u = 0; u < this.firstCount; ++u) {
                                if (this.firstGroup[u] != null && this.firstGroup[u].active && this.firstGroup[u].controller.kind != 3) {
                                    final int strength = this.firstGroup[u].controller.health;
                                    if (strength > 0 && strength > strongest) {
                                        strongest = strength;
                                    }
                                    if (this.firstGroup[u].controller.kind == 2 || this.firstGroup[u].controller.attackTarget != -1) {
                                        ++engaged;
                                    }
                                    ++alive;
                                }
                            }
                            // outnumbered stays true only when alive is at most strongest and
                            // below 18. For example, 5 alive with a strongest health of 12 stays
                            // true, while 18 alive never does.
                            boolean outnumbered = true;
                            if (alive > strongest) {
                                outnumbered = false;
                            }
                            else if (alive >= 18) {
                                outnumbered = false;
                            }
                            // gap is engaged minus strongest, and behind means strongest exceeds
                            // engaged. For example, engaged 3 with strongest 12 gives a gap of 9,
                            // so the group retreats; with strongest 8 the gap is 5, so a refill is
                            // sent instead.
                            if (engaged > 0 && outnumbered) {
                                int gap = engaged - strongest;
                                boolean behind = false;
                                if (gap < 0) {
                                    gap = -gap;
                                    behind = true;
                                }
                                if (behind && gap >= 8) {
                                    // On a retreat every live member drops its targets, gets
                                    // searchRange 4096 and aggressive false, and is sent to the
                                    // rally point. Its tag stays 0, so the group keeps the same
                                    // members for the regroup check.
                                    final LinkedSprite rallyPoint = (LinkedSprite) LevelBuilder.units.get(3);
                                    for (int u = 0; u < this.firstCount; ++u) {
                                        if (this.firstGroup[u] != null && this.firstGroup[u].active && this.firstGroup[u].controller.kind != 3) {
                                            this.firstGroup[u].soundEnabled = true;
                                            this.firstGroup[u].controller.attackTarget = -1;
                                            this.firstGroup[u].controller.target = -1;
                                            this.firstGroup[u].controller.searchRange = 4096.0f;
                                            this.firstGroup[u].controller.aggressive = false;
                                            this.firstGroup[u].controller.aimTarget = -1;
                                            this.firstGroup[u].musicEnabled = true;
                                            this.firstGroup[u].lastTileY = rallyPoint.gridX;
                                            this.firstGroup[u].touchX = rallyPoint.gridY;
                                            final float x = rallyPoint.posX;
                                            final float y = rallyPoint.posY + 150.0f;
                                            if (!this.firstGroup[u].handleTouch((int) x, (int) y, false)) {
                                                this.firstGroup[u].controller.path = null;
                                                this.firstGroup[u].controller.pathStep = -1;
                                                this.firstGroup[u].controller.pathNext = -1;
                                                this.firstGroup[u].controller.pathGoal = -1;
                                                this.firstGroup[u].centerOn((int) x, (int) y);
                                            }
                                        }
                                    }
                                    // From here on the wave and retreat checks skip this group
                                    // until regroup finds it gathered and sends it out again.
                                    this.firstRetreating = true;
                                    // Each retreat raises UpgradeManager.tierSevenCount by one and
                                    // requests achievement 13.
                                    UpgradeManager.tierSevenCount++;
                                    MainActivity.requestAchievement(13);
                                }
                                else if (behind || GameScene.random.nextInt(100) < 50) {
                                    // A refill of 4 to 6 is sent whenever the group is behind but
                                    // the gap is under 8, and on a coin flip when engaged is at
                                    // least strongest. alive is passed as the existing count, so
                                    // the group's count becomes alive plus the refill.
                                    final int size = GameScene.random.nextInt(3) + 4;
                                    this.sendGroup(0, this.firstTarget, size, true, alive);
                                }
                            }
                        }
                        // Group 1 goes through the same retreat test, with the same thresholds of
                        // 18 members and a gap of 8.
                        if (!this.secondRetreating) {
                            if (this.secondTarget == -1) {
                                this.secondTarget = GameScene.random.nextInt(2);
                            }
                            final int pointIndex = this.secondTarget + 6;
                            LevelBuilder.units.get(pointIndex);
                            int alive = 0;
                            int strongest = 0;
                            int engaged = 0;
                            for (int u = 0; u < this.secondCount; ++u) {
                                if (this.secondGroup[u] != null && this.secondGroup[u].active && this.secondGroup[u].controller.kind != 3) {
                                    final int strength = this.secondGroup[u].controller.health;
                                    if (strength > 0 && strength > strongest) {
                                        strongest = strength;
                                    }
                                    if (this.secondGroup[u].controller.kind == 2 || this.secondGroup[u].controller.attackTarget != -1) {
                                        ++engaged;
                                    }
                                    ++alive;
                                }
                            }
                            boolean outnumbered = true;
                            if (alive > strongest) {
                                outnumbered = false;
                            }
                            else if (alive >= 18) {
                                outnumbered = false;
                            }
                            // As for group 0, a group 1 that is behind by 8 or more retreats, and
                            // a smaller gap leads to a refill.
                            if (engaged > 0 && outnumbered) {
                                int gap = engaged - strongest;
                                boolean behind = false;
                                if (gap < 0) {
                                    gap = -gap;
                                    behind = true;
                                }
                                if (behind && gap >= 8) {
                                    final LinkedSprite rallyPoint = (LinkedSprite) LevelBuilder.units.get(3);
                                    for (int u = 0; u < this.secondCount; ++u) {
                                        if (this.secondGroup[u] != null && this.secondGroup[u].active && this.secondGroup[u].controller.kind != 3) {
                                            this.secondGroup[u].soundEnabled = true;
                                            this.secondGroup[u].controller.attackTarget = -1;
                                            this.secondGroup[u].controller.target = -1;
                                            this.secondGroup[u].controller.searchRange = 4096.0f;
                                            this.secondGroup[u].controller.aggressive = false;
                                            this.secondGroup[u].controller.aimTarget = -1;
                                            this.secondGroup[u].musicEnabled = true;
                                            this.secondGroup[u].lastTileY = rallyPoint.gridX;
                                            this.secondGroup[u].touchX = rallyPoint.gridY;
                                            final float x = rallyPoint.posX;
                                            final float y = rallyPoint.posY + 150.0f;
                                            if (!this.secondGroup[u].handleTouch((int) x, (int) y, false)) {
                                                this.secondGroup[u].controller.path = null;
                                                this.secondGroup[u].controller.pathStep = -1;
                                                this.secondGroup[u].controller.pathNext = -1;
                                                this.secondGroup[u].controller.pathGoal = -1;
                                                this.secondGroup[u].centerOn((int) x, (int) y);
                                            }
                                        }
                                    }
                                    // Group 1 now stays out of the wave and retreat checks until
                                    // it is regrouped.
                                    this.secondRetreating = true;
                                    UpgradeManager.tierSevenCount++;
                                    MainActivity.requestAchievement(13);
                                }
                                else if (behind || GameScene.random.nextInt(100) < 50) {
                                    final int size = GameScene.random.nextInt(3) + 4;
                                    this.sendGroup(1, this.secondTarget, size, true, alive);
                                }
                            }
                        }
                        // This timer restarts only when the block ran under canAfford.
                        this.lastRetreatTime = GameScene.previousTime;
                    }
                    // send stragglers back to the target, or a new wave once the retreat is gathered
                    if (GameScene.previousTime - this.lastRegroupTime >= 30000L) {
                        if (!this.firstRetreating) {
                            if (this.firstTarget == -1) {
                                this.firstTarget = GameScene.random.nextInt(2);
                            }
                            final int pointIndex = this.firstTarget + 6;
                            final LinkedSprite point = (LinkedSprite) LevelBuilder.units.get(pointIndex);
                            final int lane = point.index;
                            for (int u = 0; u < this.firstCount; ++u) {
                                if (this.firstGroup[u] != null && this.firstGroup[u].active && this.firstGroup[u].controller.kind != 3) {
                                    // Members with health at or below 0, of kind 0 and on a lane
                                    // other than the target point's are sent back towards the
                                    // point, half of them 300 further along x. Members with health
                                    // above 0 are left where they are.
                                    boolean wounded = false;
                                    if (this.firstGroup[u].controller.health > 0) {
                                        wounded = true;
                                    }
                                    if (this.firstGroup[u].controller.lane != lane && !wounded && this.firstGroup[u].controller.kind == 0) {
                                        this.firstGroup[u].musicEnabled = true;
                                        float x = point.posX;
                                        final float y = point.posY + 150.0f;
                                        if (GameScene.random.nextInt(100) < 50) {
                                            x += 300.0f;
                                        }
                                        if (!this.firstGroup[u].handleTouch((int) x, (int) y, false)) {
                                            this.firstGroup[u].controller.path = null;
                                            this.firstGroup[u].controller.pathStep = -1;
                                            this.firstGroup[u].controller.pathNext = -1;
                                            this.firstGroup[u].controller.pathGoal = -1;
                                            this.firstGroup[u].centerOn((int) x, (int) y);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // A retreating group counts as gathered only when every live member
                            // stands on the rally point's grid cell and is of kind 0. A group with
                            // no live member counts as gathered at once.
                            final LinkedSprite rallyPoint = (LinkedSprite) LevelBuilder.units.get(3);
                            boolean gathered = true;
                            for (int u = 0; u < this.firstCount; ++u) {
                                if (this.firstGroup[u] != null && this.firstGroup[u].active && this.firstGroup[u].controller.kind != 3) {
                                    if (this.firstGroup[u].gridX != rallyPoint.gridX || this.firstGroup[u].gridY != rallyPoint.gridY) {
                                        gathered = false;
                                        break;
                                    }
                                    if (this.firstGroup[u].controller.kind != 0) {
                                        gathered = false;
                                    }
                                }
                            }
                            if (gathered) {
                                // The new wave size is the old count plus 8 to 10, capped at 18.
                                // For example, firstCount 6 gives 14 to 16, and firstCount 12
                                // gives 18.
                                final int size = this.firstCount + 8 + GameScene.random.nextInt(3);
                                final int capped = size > 18 ? 18 : size;
                                // On a coin flip the group also moves to the next free target, by
                                // the same rotation as a fresh resend.
                                if (GameScene.random.nextInt(100) < 50) {
                                    int next = this.firstTarget + 1;
                                    if (next >= 3) {
                                        next = 0;
                                    }
                                    this.firstTarget = next == this.secondTarget && ++next >= 3 ? 0 : next;
                                }
                                // Members left out of the new wave keep tag 0, so they stay
                                // eligible for later waves of this group.
                                this.sendGroup(0, this.firstTarget, capped, false, -1);
                                this.firstRetreating = false;
                            }
                        }
                        if (!this.secondRetreating) {
                            if (this.secondTarget == -1) {
                                this.secondTarget = GameScene.random.nextInt(2);
                            }
                            final int pointIndex = this.secondTarget + 6;
                            final LinkedSprite point = (LinkedSprite) LevelBuilder.units.get(pointIndex);
                            final int lane = point.index;
                            for (int u = 0; u < this.secondCount; ++u) {
                                if (this.secondGroup[u] != null && this.secondGroup[u].active && this.secondGroup[u].controller.kind != 3) {
                                    boolean wounded = false;
                                    if (this.secondGroup[u].controller.health > 0) {
                                        wounded = true;
                                    }
                                    // Group 1 stragglers are sent back the same way, also half of
                                    // them 300 further along x.
                                    if (this.secondGroup[u].controller.lane != lane && !wounded && this.secondGroup[u].controller.kind == 0) {
                                        this.secondGroup[u].musicEnabled = true;
                                        float x = point.posX;
                                        final float y = point.posY + 150.0f;
                                        if (GameScene.random.nextInt(100) < 50) {
                                            x += 300.0f;
                                        }
                                        if (!this.secondGroup[u].handleTouch((int) x, (int) y, false)) {
                                            this.secondGroup[u].controller.path = null;
                                            this.secondGroup[u].controller.pathStep = -1;
                                            this.secondGroup[u].controller.pathNext = -1;
                                            this.secondGroup[u].controller.pathGoal = -1;
                                            this.secondGroup[u].centerOn((int) x, (int) y);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // A retreating group 1 is gathered only when every live member stands
                            // on the rally cell and is of kind 0.
                            final LinkedSprite rallyPoint = (LinkedSprite) LevelBuilder.units.get(3);
                            boolean gathered = true;
                            for (int u = 0; u < this.secondCount; ++u) {
                                if (this.secondGroup[u] != null && this.secondGroup[u].active && this.secondGroup[u].controller.kind != 3) {
                                    if (this.secondGroup[u].gridX != rallyPoint.gridX || this.secondGroup[u].gridY != rallyPoint.gridY) {
                                        gathered = false;
                                        break;
                                    }
                                    if (this.secondGroup[u].controller.kind != 0) {
                                        gathered = false;
                                    }
                                }
                            }
                            if (gathered) {
                                // Same sizing for group 1: the old count plus 8 to 10, capped at
                                // 18.
                                final int size = this.secondCount + 8 + GameScene.random.nextInt(3);
                                final int capped = size > 18 ? 18 : size;
                                if (GameScene.random.nextInt(100) < 50) {
                                    int next = this.secondTarget + 1;
                                    if (next >= 3) {
                                        next = 0;
                                    }
                                    this.secondTarget = next == this.firstTarget && ++next >= 3 ? 0 : next;
                                }
                                this.sendGroup(1, this.secondTarget, capped, false, -1);
                                this.secondRetreating = false;
                            }
                        }
                        // The regroup timer restarts on every run.
                        this.lastRegroupTime = GameScene.previousTime;
                    }
                }
            }
            // This fills the pool every recruitInterval. Since lastRecruitTime only moves when
            // something is requested, the call repeats on each update while recruitUnits recruits
            // nothing.
            if (GameScene.previousTime - this.lastRecruitTime >= this.recruitInterval && ArmyManager.clericCount <= this.maxUnits) {
                recruitUnits(-1);
            }
            // defend the rally point when the enemy pushes forward
            if (GameScene.previousTime - this.lastReinforceTime >= this.reinforceInterval) {
                // This acts only when TerritoryState.forwardUnitHits exceeds forwardEnemyHits;
                // needed starts as their difference.
                if (TerritoryState.forwardUnitHits > TerritoryState.forwardEnemyHits) {
                    int needed = TerritoryState.forwardUnitHits - TerritoryState.forwardEnemyHits;
                    boolean send;
                    // With room left in the pool, the army is filled first and the recruited
                    // kind-0 units count towards the defence. For example, unit hits 15, enemy
                    // hits 3 and 4 recruited give 7 available, so needed becomes 8 and units are
                    // moved, because 8 is at least 6. With a full pool, units are moved for the
                    // plain difference.
                    if (ArmyManager.clericCount < 32) {
                        final int available = recruitUnits(-1) + TerritoryState.forwardEnemyHits;
                        if (available < TerritoryState.forwardUnitHits) {
                            needed = TerritoryState.forwardUnitHits - available;
                            send = needed >= this.minReinforcement;
                        }
                        else {
                            send = false;
                        }
                    }
                    else {
                        send = true;
                    }
                    if (send) {
                        final LinkedSprite rallyPoint = (LinkedSprite) LevelBuilder.units.get(3);
                        int moved = 0;
                        // Candidates are active units that are not of kind 3, not raiders, and
                        // have a controller.lane of -1 or 0. Group members and guards qualify too
                        // and keep their tags.
                        for (int u = 0; u < 32; ++u) {
                            if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].lastTileX != 2
                                    && ArmyManager.clericUnits[u].controller.lane != 1
                                    && (ArmyManager.clericUnits[u].controller.lane == -1 || ArmyManager.clericUnits[u].controller.lane == 0)) {
                                ArmyManager.clericUnits[u].soundEnabled = true;
                                ArmyManager.clericUnits[u].controller.attackTarget = -1;
                                ArmyManager.clericUnits[u].controller.target = -1;
                                ArmyManager.clericUnits[u].controller.searchRange = 4096.0f;
                                ArmyManager.clericUnits[u].controller.aggressive = false;
                                ArmyManager.clericUnits[u].controller.aimTarget = -1;
                                // Only this defence move also clears holding and retreating; the
                                // group retreats leave them unchanged.
                                ArmyManager.clericUnits[u].controller.holding = false;
                                ArmyManager.clericUnits[u].controller.retreating = false;
                                ArmyManager.clericUnits[u].musicEnabled = true;
                                ArmyManager.clericUnits[u].lastTileY = rallyPoint.gridX;
                                ArmyManager.clericUnits[u].touchX = rallyPoint.gridY;
                                final float x = rallyPoint.posX;
                                final float y = rallyPoint.posY + 150.0f;
                                if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                    ArmyManager.clericUnits[u].controller.path = null;
                                    ArmyManager.clericUnits[u].controller.pathStep = -1;
                                    ArmyManager.clericUnits[u].controller.pathNext = -1;
                                    ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                    ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                                }
                                // moved is tested with > after the increment, so up to needed + 1
                                // units are sent. For example, needed 8 moves at most 9.
                                if (++moved > needed) {
                                    break;
                                }
                            }
                        }
                        // If the free units fell short by at least minReinforcement and both
                        // targets are set, members are pulled out of the groups as well.
                        if (moved < needed) {
                            final int remaining = needed - moved;
                            if (remaining >= this.minReinforcement && this.firstTarget != -1 && this.secondTarget != -1) {
                                final int firstIndex = this.firstTarget + 6;
                                // Here an index above 8 falls back to point 0 for the first group
                                // and point 2 for the second, not to a random target point.
                                final int firstPointIndex = firstIndex > 8 ? 0 : firstIndex;
                                final int secondIndex = this.secondTarget + 6;
                                final int secondPointIndex = secondIndex > 8 ? 2 : secondIndex;
                                final LinkedSprite firstPoint = (LinkedSprite) LevelBuilder.units.get(firstPointIndex);
                                final LinkedSprite secondPoint = (LinkedSprite) LevelBuilder.units.get(secondPointIndex);
                                final int firstDx = firstPoint.gridX - rallyPoint.gridX;
                                final int firstDy = firstPoint.gridY - rallyPoint.gridY;
                                // Distances are Manhattan. For example, a target at (5,2) with the
                                // rally point at (1,4) is 4 + 2 = 6 away.
                                final int firstDistance = ((firstDx < 0) ? (-firstDx) : firstDx) + ((firstDy < 0) ? (-firstDy) : firstDy);
                                final int secondDx = secondPoint.gridX - rallyPoint.gridX;
                                final int secondDy = secondPoint.gridY - rallyPoint.gridY;
                                final int secondDistance = ((secondDx < 0) ? (-secondDx) : secondDx) + ((secondDy < 0) ? (-secondDy) : secondDy);
                                // the group whose target is closer to the rally point goes first
                                final boolean firstCloser = firstDistance < secondDistance;
                                // fromGroups counts pulled members across both groups, so the
                                // second group only has to make up what the first could not give.
                                int fromGroups = 0;
                                if (firstCloser) {
                                    for (int u = 0; u < this.firstCount; ++u) {
                                        // Pulled members must be live, have a lane other than -1
                                        // and 1, and not be raiders.
                                        if (this.firstGroup[u] != null && this.firstGroup[u].active && this.firstGroup[u].controller.kind != 3
                                                && this.firstGroup[u].controller.lane != -1 && this.firstGroup[u].lastTileX != 2 && this.firstGroup[u].controller.lane != 1) {
                                            this.firstGroup[u].soundEnabled = true;
                                            this.firstGroup[u].controller.attackTarget = -1;
                                            this.firstGroup[u].controller.target = -1;
                                            this.firstGroup[u].controller.searchRange = 4096.0f;
                                            this.firstGroup[u].controller.aggressive = false;
                                            this.firstGroup[u].controller.aimTarget = -1;
                                            this.firstGroup[u].musicEnabled = true;
                                            this.firstGroup[u].lastTileY = rallyPoint.gridX;
                                            this.firstGroup[u].touchX = rallyPoint.gridY;
                                            final float x = rallyPoint.posX;
                                            final float y = rallyPoint.posY + 150.0f;
                                            if (!this.firstGroup[u].handleTouch((int) x, (int) y, false)) {
                                                this.firstGroup[u].controller.path = null;
                                                this.firstGroup[u].controller.pathStep = -1;
                                                this.firstGroup[u].controller.pathNext = -1;
                                                this.firstGroup[u].controller.pathGoal = -1;
                                                this.firstGroup[u].centerOn((int) x, (int) y);
                                            }
                                            if (++fromGroups >= remaining) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The second group gives units when its target is at least as
                                // close as the first's, so on equal distances only the second
                                // group is used. It also gives units when the first group fell
                                // short.
                                if (!firstCloser || (fromGroups < remaining && remaining >= this.minReinforcement)) {
                                    for (int u = 0; u < this.secondCount; ++u) {
                                        if (this.secondGroup[u] != null && this.secondGroup[u].active && this.secondGroup[u].controller.kind != 3
                                                && this.secondGroup[u].controller.lane != -1 && this.secondGroup[u].lastTileX != 2 && this.secondGroup[u].controller.lane != 1) {
                                            this.secondGroup[u].soundEnabled = true;
                                            this.secondGroup[u].controller.attackTarget = -1;
                                            this.secondGroup[u].controller.target = -1;
                                            this.secondGroup[u].controller.searchRange = 4096.0f;
                                            this.secondGroup[u].controller.aggressive = false;
                                            this.secondGroup[u].controller.aimTarget = -1;
                                            this.secondGroup[u].musicEnabled = true;
                                            this.secondGroup[u].lastTileY = rallyPoint.gridX;
                                            this.secondGroup[u].touchX = rallyPoint.gridY;
                                            final float x = rallyPoint.posX;
                                            final float y = rallyPoint.posY + 150.0f;
                                            if (!this.secondGroup[u].handleTouch((int) x, (int) y, false)) {
                                                this.secondGroup[u].controller.path = null;
                                                this.secondGroup[u].controller.pathStep = -1;
                                                this.secondGroup[u].controller.pathNext = -1;
                                                this.secondGroup[u].controller.pathGoal = -1;
                                                this.secondGroup[u].centerOn((int) x, (int) y);
                                            }
                                            if (++fromGroups >= remaining) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The defence timer restarts whether or not any unit was moved.
                this.lastReinforceTime = GameScene.previousTime;
            }
            // raid party sent towards point 0
            if (canAfford() && GameScene.previousTime - this.lastRaidTime >= this.raidInterval) {
                // Once TerritoryState.progress reaches 14, each raid asks for 3 units; before that
                // it asks for 5 to 8.
                final boolean smallRaid = TerritoryState.progress >= 14;
                // This uses < rather than <=, so unlike the other blocks the raid does not recruit
                // when the army stands at exactly maxUnits.
                if (ArmyManager.clericCount < this.maxUnits) {
                    recruitUnits(-1);
                }
                final LinkedSprite basePoint = (LinkedSprite) LevelBuilder.units.get(0);
                // New raiders are only drafted while raidersAssigned is below raiderLimit, and the
                // request is cut to the room left. For example, limit 10 with 7 assigned and 6
                // wanted gives 3.
                if (raidersAssigned < this.raiderLimit) {
                    int wanted;
                    if (!smallRaid) {
                        wanted = GameScene.random.nextInt(4) + 5;
                    }
                    else {
                        wanted = 3;
                    }
                    if (raidersAssigned + wanted > this.raiderLimit) {
                        wanted = this.raiderLimit - raidersAssigned;
                    }
                    int assigned = 0;
                    for (int u = 0; u < 32; ++u) {
                        // Existing raiders (tag 2, kind 0, lane other than 0) are sent again
                        // without being counted, and any other tagged unit is skipped. Free units
                        // are tagged 2 whatever their health or kind and count towards both
                        // raidersAssigned and this raid.
                        if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3) {
                            boolean alreadyRaider = false;
                            if (ArmyManager.clericUnits[u].lastTileX == 2 && ArmyManager.clericUnits[u].controller.kind == 0
                                    && ArmyManager.clericUnits[u].controller.lane != 0) {
                                alreadyRaider = true;
                            }
                            else if (ArmyManager.clericUnits[u].lastTileX != -1) {
                                continue;
                            }
                            ArmyManager.clericUnits[u].lastTileX = 2;
                            ArmyManager.clericUnits[u].lastTileY = basePoint.gridX;
                            ArmyManager.clericUnits[u].touchX = basePoint.gridY;
                            ArmyManager.clericUnits[u].musicEnabled = true;
                            ArmyManager.clericUnits[u].soundEnabled = true;
                            float x = basePoint.posX;
                            final float y = basePoint.posY + 150.0f;
                            // On a coin flip a raider aims 300 further along x.
                            if (GameScene.random.nextInt(100) < 50) {
                                x += 300.0f;
                            }
                            if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                ArmyManager.clericUnits[u].controller.path = null;
                                ArmyManager.clericUnits[u].controller.pathStep = -1;
                                ArmyManager.clericUnits[u].controller.pathNext = -1;
                                ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                            }
                            // Only newly tagged units count, so re-sent raiders never use up the
                            // limit or the request.
                            if (!alreadyRaider) {
                                ++raidersAssigned;
                                if (++assigned >= wanted) {
                                    break;
                                }
                            }
                        }
                    }
                }
                else {
                    // With the limit reached, the raid only sends the existing raiders at the base
                    // point again.
                    for (int u = 0; u < 32; ++u) {
                        if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].lastTileX == 2
                                && ArmyManager.clericUnits[u].controller.kind == 0 && ArmyManager.clericUnits[u].controller.lane != 0) {
                            ArmyManager.clericUnits[u].lastTileY = basePoint.gridX;
                            ArmyManager.clericUnits[u].touchX = basePoint.gridY;
                            ArmyManager.clericUnits[u].musicEnabled = true;
                            ArmyManager.clericUnits[u].soundEnabled = true;
                            float x = basePoint.posX;
                            final float y = basePoint.posY + 150.0f;
                            if (GameScene.random.nextInt(100) < 50) {
                                x += 300.0f;
                            }
                            if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                ArmyManager.clericUnits[u].controller.path = null;
                                ArmyManager.clericUnits[u].controller.pathStep = -1;
                                ArmyManager.clericUnits[u].controller.pathNext = -1;
                                ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                            }
                        }
                    }
                }
                // The next raid comes after 60000 or 120000.
                this.lastRaidTime = GameScene.previousTime;
                this.raidInterval = (GameScene.random.nextInt(2) + 1) * 60 * 1000;
            }
            // Every towerInterval, one tower is attempted while fewer than 4 stand and towersBuilt
            // is below towerLimit. The timer restarts even when the conditions fail.
            if (GameScene.previousTime - this.lastTowerTime >= this.towerInterval) {
                if (ArcherTowerManager.altTowerCount < 4 && this.towersBuilt < this.towerLimit) {
                    // A coin flip picks side 0 or 1, and the side is forced to 2, the rally point,
                    // whenever forwardUnitHits is above 0. Sides 0 and 1 also need enemies counted
                    // at their target in TerritoryState.enemyCount.
                    int side = 0;
                    if (GameScene.random.nextInt(100) < 50) {
                        side = 1;
                    }
                    if (TerritoryState.forwardUnitHits > 0) {
                        side = 2;
                    }
                    boolean hasEnemies = true;
                    if (side != 2) {
                        if (side == 0) {
                            if (TerritoryState.enemyCount[this.firstTarget] == 0) {
                                hasEnemies = false;
                            }
                        }
                        else if (TerritoryState.enemyCount[this.secondTarget] == 0) {
                            hasEnemies = false;
                        }
                    }
                    if (hasEnemies) {
                        boolean built;
                        // If the chosen group side fails, the other group side is tried once; a
                        // failure at the rally point gets no second try.
                        if (!this.placeTowers(1, side)) {
                            if (side != 2) {
                                if (side == 0) {
                                    side = 1;
                                }
                                else if (side == 1) {
                                    side = 0;
                                }
                                built = this.placeTowers(1, side);
                            }
                            else {
                                built = false;
                            }
                        }
                        else {
                            built = true;
                        }
                        // Only successful single builds raise towersBuilt, so failed attempts do
                        // not count towards towerLimit.
                        if (built) {
                            ++this.towersBuilt;
                        }
                    }
                }
                this.lastTowerTime = GameScene.previousTime;
            }
            // guards for two of the towers
            if (canAfford() && (towerGuardsA != this.guardsPerTower || towerGuardsB != this.guardsPerTower) && ArcherTowerManager.altTowerCount != 0
                    && GameScene.previousTime - this.lastGuardTime >= this.guardInterval) {
                // The army is filled first so that fresh free units can be drafted as guards in
                // the same pass.
                if (ArmyManager.clericCount <= this.maxUnits) {
                    recruitUnits(-1);
                }
                // A random ordinal is turned into a slot index by walking the active slots and
                // stopping where their count reaches it. Ordinals 0 and 1 both give the first
                // active slot, and 2 gives the second.
                if (guardTowerA == -1) {
                    guardTowerA = GameScene.random.nextInt(ArcherTowerManager.altTowerCount);
                    int seen = 0;
                    for (int slot = 0; slot < ArcherTowerManager.maxTowers; ++slot) {
                        if (ArcherTowerManager.altTowerActive[slot]) {
                            ++seen;
                            if (seen >= guardTowerA) {
                                guardTowerA = slot;
                                break;
                            }
                        }
                    }
                }
                // Tower B is only picked when two or more towers stand. A pick equal to
                // guardTowerA moves up by one and wraps to 0.
                if (guardTowerB == -1 && ArcherTowerManager.altTowerCount > 1) {
                    if ((guardTowerB = GameScene.random.nextInt(ArcherTowerManager.altTowerCount)) == guardTowerA && ++guardTowerB >= ArcherTowerManager.altTowerCount) {
                        guardTowerB = 0;
                    }
                    // With four or more towers, picks one apart are spread out. For example, A 2
                    // and B 1 moves A to 3, while A 1 and B 2 moves B to 3; either value wraps to
                    // 0 past the last tower.
                    if (ArcherTowerManager.altTowerCount >= 4) {
                        final int gap = guardTowerA - guardTowerB;
                        // neighbouring towers are spread apart
                        if (((gap < 0) ? (-gap) : gap) == 1) {
                            if (guardTowerA > guardTowerB) {
                                if (++guardTowerA >= ArcherTowerManager.altTowerCount) {
                                    guardTowerA = 0;
                                }
                            }
                            else if (++guardTowerB >= ArcherTowerManager.altTowerCount) {
                                guardTowerB = 0;
                            }
                        }
                    }
                    // Both picks then go through the same walk over the active slots. guardTowerA
                    // passes through it again here, using its current value as the ordinal.
                    int seenA = 0;
                    for (int slot = 0; slot < ArcherTowerManager.maxTowers; ++slot) {
                        if (ArcherTowerManager.altTowerActive[slot]) {
                            ++seenA;
                            if (seenA >= guardTowerA) {
                                guardTowerA = slot;
                                break;
                            }
                        }
                    }
                    int seenB = 0;
                    for (int slot = 0; slot < ArcherTowerManager.maxTowers; ++slot) {
                        if (ArcherTowerManager.altTowerActive[slot]) {
                            ++seenB;
                            if (seenB >= guardTowerB) {
                                guardTowerB = slot;
                                break;
                            }
                        }
                    }
                }
                // Free units (tag -1, health at or below 0, not kind 2) are drafted as guards of
                // tower A with tag 3, until towerGuardsA reaches guardsPerTower. Each one aims at
                // the tower, half of them 150 further along x.
                if (towerGuardsA < this.guardsPerTower) {
                    if (guardTowerA != -1) {
                        final LinkedSprite tower = ArcherTowerManager.altTowers[guardTowerA];
                        for (int u = 0; u < 32; ++u) {
                            if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].lastTileX == -1
                                    && ArmyManager.clericUnits[u].controller.health <= 0 && ArmyManager.clericUnits[u].controller.kind != 2) {
                                ArmyManager.clericUnits[u].lastTileX = 3;
                                ArmyManager.clericUnits[u].lastTileY = tower.gridX;
                                ArmyManager.clericUnits[u].touchX = tower.gridY;
                                ArmyManager.clericUnits[u].musicEnabled = true;
                                ArmyManager.clericUnits[u].soundEnabled = true;
                                float x = tower.posX;
                                final float y = tower.posY + 150.0f;
                                if (GameScene.random.nextInt(100) < 50) {
                                    x += 150.0f;
                                }
                                if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                    ArmyManager.clericUnits[u].controller.path = null;
                                    ArmyManager.clericUnits[u].controller.pathStep = -1;
                                    ArmyManager.clericUnits[u].controller.pathNext = -1;
                                    ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                    ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                                }
                                // The guard count is kept across passes, so guards that are lost
                                // later are not replaced by this block.
                                if (++towerGuardsA >= this.guardsPerTower) {
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (guardTowerA != -1) {
                    // Once tower A is fully guarded, its kind-0 guards that stand off the tower's
                    // grid cell are sent back to it.
                    final LinkedSprite tower = ArcherTowerManager.altTowers[guardTowerA];
                    for (int u = 0; u < 32; ++u) {
                        if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].lastTileX == 3
                                && ArmyManager.clericUnits[u].controller.health <= 0 && ArmyManager.clericUnits[u].controller.kind != 2
                                && ArmyManager.clericUnits[u].controller.kind == 0
                                && (ArmyManager.clericUnits[u].gridX != tower.gridX || ArmyManager.clericUnits[u].gridY != tower.gridY)) {
                            ArmyManager.clericUnits[u].lastTileY = tower.gridX;
                            ArmyManager.clericUnits[u].touchX = tower.gridY;
                            ArmyManager.clericUnits[u].musicEnabled = true;
                            ArmyManager.clericUnits[u].soundEnabled = true;
                            float x = tower.posX;
                            final float y = tower.posY + 150.0f;
                            if (GameScene.random.nextInt(100) < 50) {
                                x += 150.0f;
                            }
                            if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                ArmyManager.clericUnits[u].controller.path = null;
                                ArmyManager.clericUnits[u].controller.pathStep = -1;
                                ArmyManager.clericUnits[u].controller.pathNext = -1;
                                ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                            }
                        }
                    }
                }
                // Tower B's guards are drafted the same way with tag 4, which keeps them apart
                // from tower A's guards.
                if (towerGuardsB < this.guardsPerTower) {
                    if (guardTowerB != -1) {
                        final LinkedSprite tower = ArcherTowerManager.altTowers[guardTowerB];
                        for (int u = 0; u < 32; ++u) {
                            if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].lastTileX == -1
                                    && ArmyManager.clericUnits[u].controller.health <= 0 && ArmyManager.clericUnits[u].controller.kind != 2) {
                                ArmyManager.clericUnits[u].lastTileX = 4;
                                ArmyManager.clericUnits[u].lastTileY = tower.gridX;
                                ArmyManager.clericUnits[u].touchX = tower.gridY;
                                ArmyManager.clericUnits[u].musicEnabled = true;
                                ArmyManager.clericUnits[u].soundEnabled = true;
                                float x = tower.posX;
                                final float y = tower.posY + 150.0f;
                                if (GameScene.random.nextInt(100) < 50) {
                                    x += 150.0f;
                                }
                                if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                    ArmyManager.clericUnits[u].controller.path = null;
                                    ArmyManager.clericUnits[u].controller.pathStep = -1;
                                    ArmyManager.clericUnits[u].controller.pathNext = -1;
                                    ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                    ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                                }
                                if (++towerGuardsB >= this.guardsPerTower) {
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (guardTowerB != -1) {
                    // Once tower B is fully guarded, its kind-0 guards that have drifted off the
                    // tower's cell are sent back to it.
                    final LinkedSprite tower = ArcherTowerManager.altTowers[guardTowerB];
                    for (int u = 0; u < 32; ++u) {
                        if (ArmyManager.clericUnits[u].active && ArmyManager.clericUnits[u].controller.kind != 3 && ArmyManager.clericUnits[u].lastTileX == 4
                                && ArmyManager.clericUnits[u].controller.health <= 0 && ArmyManager.clericUnits[u].controller.kind != 2
                                && ArmyManager.clericUnits[u].controller.kind == 0
                                && (ArmyManager.clericUnits[u].gridX != tower.gridX || ArmyManager.clericUnits[u].gridY != tower.gridY)) {
                            ArmyManager.clericUnits[u].lastTileY = tower.gridX;
                            ArmyManager.clericUnits[u].touchX = tower.gridY;
                            ArmyManager.clericUnits[u].musicEnabled = true;
                            ArmyManager.clericUnits[u].soundEnabled = true;
                            float x = tower.posX;
                            final float y = tower.posY + 150.0f;
                            if (GameScene.random.nextInt(100) < 50) {
                                x += 150.0f;
                            }
                            if (!ArmyManager.clericUnits[u].handleTouch((int) x, (int) y, false)) {
                                ArmyManager.clericUnits[u].controller.path = null;
                                ArmyManager.clericUnits[u].controller.pathStep = -1;
                                ArmyManager.clericUnits[u].controller.pathNext = -1;
                                ArmyManager.clericUnits[u].controller.pathGoal = -1;
                                ArmyManager.clericUnits[u].centerOn((int) x, (int) y);
                            }
                        }
                    }
                }
                this.lastGuardTime = GameScene.previousTime;
                // After the first guard pass the interval grows from 15000 to 30000 and stays
                // there.
                this.guardInterval = 30000L;
            }
        }
    }
}
