/*
 * Turns screen touches into route-following moves for a unit controller, recenters that controller
 * on a point, and keeps up to three overlay sprites attached at fixed offsets. handleTouch maps a
 * screen point to an entry of LevelBuilder.tiles and asks PathFinder for a route from the sprite's
 * gridX/gridY. It then hands the route and its first step index to the controller. update
 * repositions the overlays and drives the controller only while MainActivity.loading is set. None
 * of these methods checks controller for null, and a gameState of 2 blocks touches and centering.
 */
package com.game.core.board;

import com.android.storm.MainActivity;
import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.app.pathing.PathFinder;
import com.game.sprite.ControlSprite;
import com.game.core.control.UnitController;
import com.stickycoding.rokon.n;

public final class BoardScreen extends ControlSprite {

    /**
     * handleTouch fills in its touch point, route and step index, and update and reset drive it;
     * it starts null, so it must be assigned before handleTouch, centerOn, reset or a loading-time
     * update runs.
     */
    public UnitController controller = null;

    public int status = 0;
    // Current game state
    public int gameState = -1;
    public int selectedCharacter = -1;
    public int hoveredTile = -1;
    public boolean isPaused = false;
    public boolean isDragging = false;
    public boolean levelComplete = false;
    public boolean musicEnabled = false;
    public boolean showGrid = false;
    public boolean sfxEnabled = false;
    public int lastTouchTileX = -1;
    public int lastTouchTileY = -1;
    public int touchScreenX = -1;
    public int touchScreenY = 0;

    public n starSprite01 = null;
    public n starSprite02 = null;
    public n starSprite03 = null;
    public n starSprite04 = null;
    public n tileSprite01 = null;
    public n tileSprite02 = null;
    public n tileSprite03 = null;
    public n tileSprite04 = null;
    public int totalPlayTime = 0;
    public n moveSprite01 = null;
    public n moveSprite02 = null;
    public n moveSprite03 = null;
    public n moveSprite04 = null;
    public n moveSprite05 = null;
    public n moveSprite06 = null;
    public n moveSprite07 = null;
    public n moveSprite08 = null;
    public int spawnCount = 0;
    public n bestSprite01 = null;
    public n bestSprite02 = null;
    public n bestSprite03 = null;
    public n bestSprite04 = null;
    public n bestSprite05 = null;
    public n bestSprite06 = null;
    public n bestSprite07 = null;
    public n bestSprite08 = null;
    public int levelTime = 0;
    public n cycleSprite01 = null;
    public n cycleSprite02 = null;
    public n cycleSprite03 = null;
    public n cycleSprite04 = null;
    public n cycleSprite05 = null;
    public n cycleSprite06 = null;
    public n cycleSprite07 = null;
    public n cycleSprite08 = null;
    public int phaseCount = 0;
    public n patrolSprite01 = null;
    public n patrolSprite02 = null;
    public n patrolSprite03 = null;
    public n patrolSprite04 = null;
    public n patrolSprite05 = null;
    public n patrolSprite06 = null;
    public n patrolSprite07 = null;
    public n patrolSprite08 = null;
    public int offsetCount = 0;
    public n coinSprite01 = null;
    public n coinSprite02 = null;
    public n coinSprite03 = null;
    public n coinSprite04 = null;
    public n heartSprite01 = null;
    public n heartSprite02 = null;
    public n heartSprite03 = null;
    public n heartSprite04 = null;
    public int lives = 0;
    public n frameSprite01 = null;
    public n frameSprite02 = null;
    public n frameSprite03 = null;
    public n frameSprite04 = null;
    public n frameSprite05 = null;
    public n frameSprite06 = null;
    public n frameSprite07 = null;
    public n frameSprite08 = null;
    public int frameCount = 0;

    public int velocityX = 0;
    public int velocityY = 0;
    public int targetVelocityX = 0;
    public int facingAngle = 180;
    public int headingAngle = 180;
    public float angleLerpFactor = 0.032f;
    public int maxSpeed = 160;
    public float accelerationFactor = 0.045f;
    public float gravityFactor = 0.034f;
    public int jumpHeight = 120;
    public int jumpRange = 120;

    public int currentCombo = 0;
    public int maxCombo = 0;
    public int totalMoveCount = 0;
    public int defaultFacingAngle = 180;
    public int defaultMaxSpeed = 160;

    // Overlay sprites
    public ControlSprite overlayLeft;
    public ControlSprite overlayRight;
    public ControlSprite overlayTop;
    public float leftOverlayX;
    public float leftOverlayY;
    public float rightOverlayX;
    public float rightOverlayY;
    public float topOverlayX;
    public float topOverlayY;

    public long touchDownTime = 0;

    public BoardScreen() {
        super(0, 0);

        isPaused = false;
        // Offsets of the attached overlays relative to this sprite
        leftOverlayX = 20.0F;
        // update subtracts the left Y offset but adds the other two, so the left overlay sits at y
        // - 14 while the top overlay sits at y + 14.
        leftOverlayY = 14.0F;
        rightOverlayX = 3.0F;
        rightOverlayY = 1.0F;
        topOverlayX = -2.0F;
        topOverlayY = 14.0F;
    }

    // Returns false when the touch is ignored (blocked state, same tile or rejected adjacent tile)
    public final boolean handleTouch(int screenX, int screenY, boolean allowAdjacent) {
        // Blocking here happens before touchX/touchY are written, so they keep their previous
        // values.
        if (gameState == 2) {
            return false;
        }

        // The raw point is stored before any tile check, so it is recorded even when a later check
        // ends the method.
        controller.touchX = screenX;
        controller.touchY = screenY;

        // Calculate target tile
        int tileX = screenX / 800;
        // Each axis divides by a fixed size: screen (1700, 500) gives column 2, row 1 and index 2
        // + gridColumns, and any point under (800, 480) maps to index 0.
        int tileY = screenY / 480;
        int targetTileIndex = tileX + (tileY * LevelBuilder.gridColumns);

        // Validate tile index
        if (targetTileIndex < 0 || targetTileIndex >= 77) {
            // An index outside 0 to 76, or an unbuilt tile, still returns true although no route
            // is requested.
            return true;
        }

        // The cast requires every entry of LevelBuilder.tiles to be a GridState; its width and
        // height are compared with gridX and gridY as the tile's column and row.
        GridState targetTile = (GridState) LevelBuilder.tiles.get(targetTileIndex);
        if (!targetTile.built) {
            return true;
        }

        // Don't move if already at target tile
        if (targetTile.width == gridX && targetTile.height == gridY) {
            return false;
        }

        // Distance to the target tile on each axis
        int deltaX = targetTile.width - gridX;
        int deltaY = targetTile.height - gridY;
        if (deltaX < 0) {
            deltaX = -deltaX;
        }
        if (deltaY < 0) {
            deltaY = -deltaY;
        }

        // The same-tile case has already returned, so these checks reject only the four straight
        // one-step neighbours; a diagonal neighbour with deltas (1, 1) passes, as does any tile
        // two or more steps away.
        if (!allowAdjacent) {
            // Reject moves to an orthogonally adjacent tile
            if (deltaX <= 1 && deltaY == 0) {
                return false;
            }
            if (deltaX == 0 && deltaY <= 1) {
                return false;
            }
        }

        // Find path to target
        controller.path = PathFinder.findRoute(gridX, gridY, targetTile.width, targetTile.height);
        // A null route returns true with controller.path left null and the goal and index fields
        // still holding earlier values.
        if (controller.path == null) {
            return true;
        }

        // Begin movement
        controller.pathGoalX = targetTile.width;
        controller.pathGoalY = targetTile.height;
        controller.pathDirection = controller.path.direction;

        // The first step is one index past the route's end in its direction: with endIndex 5,
        // direction 0 gives 6 and any other direction gives 4.
        if (controller.pathDirection == 0) {
            controller.pathIndex = controller.path.endIndex + 1;
        } else {
            controller.pathIndex = controller.path.endIndex - 1;
        }

        controller.pathStartX = screenX;
        controller.pathStartY = screenY;
        // pathStart holds the touch point rather than the sprite's position; moveToNearestSlot
        // receives both the next index and the end index.
        controller.moveToNearestSlot(controller.pathIndex, controller.path.endIndex);
        return true;
    }

    public final void centerOn(int screenX, int screenY) {
        if (gameState == 2) {
            return;
        }
        // Width and height are cast to int before halving, so a width of 65.0 gives 32 and screenX
        // 100 sends the controller to x 68, putting the sprite's centre near the point.
        int centeredX = screenX - ((int) spriteWidth / 2);
        int centeredY = screenY - ((int) spriteHeight / 2);
        controller.moveTo(centeredX, centeredY);
    }

    @Override
    public final void update() {
        // A hidden sprite moves no overlays and does not advance the controller.
        if (!visible) {
            return;
        }

        // Update overlay positions to follow parent
        if (overlayLeft != null) {
            // For a sprite at (100, 50) the overlays land at left (120, 36), right (103, 51) and
            // top (98, 64); only the top overlay is refreshed here.
            overlayLeft.x = x + leftOverlayX;
            overlayLeft.y = y - leftOverlayY;
        }
        if (overlayRight != null) {
            overlayRight.x = x + rightOverlayX;
            overlayRight.y = y + rightOverlayY;
        }
        if (overlayTop != null) {
            overlayTop.x = x + topOverlayX;
            overlayTop.y = y + topOverlayY;
            overlayTop.refresh();
        }

        // Update controller while loading
        if (MainActivity.loading) {
            // Outside loading, update only repositions overlays; the controller and this sprite
            // advance only while MainActivity.loading is true.
            controller.update();
            refresh();
        }
    }

    public final void reset() {
        // Only the controller's state changes; this sprite's own fields, such as gameState, keep
        // their values.
        controller.setState(0);
    }
}
