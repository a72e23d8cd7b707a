package com.lorririx.game.input;

import com.stickycoding.rokon.ah;

import java.util.ArrayList;

/**
 * The fog overlay: a grid of dark squares over the screen, one engine object per point, at screen
 * offsets xs/ys. Each frame ArmyManager and ArcherTowers mark the points near a soldier or tower as
 * consumed (not drawn this frame) or dim the ones a little further away; the scene's post-draw
 * places the others at offset + camera, draws them at alpha 0.4 and clears the consumed marks.
 */
public final class TouchInput {
	private static final int SCREEN_WIDTH = 800;
	private static final int SCREEN_HEIGHT = 480;
	private static final int CELL = 80;

	public ArrayList<ah> touchables = new ArrayList<ah>();
	public boolean[] consumed;
	public float[] xs;
	public float[] ys;
	public boolean active = false;
	public int count = 0;

	public Object touchTarget = null;
	public Object lastTarget = null;
	public Object dragTarget = null;

	public TouchInput() {
		// 800 / 80 gives 10 columns and 480 / 80 gives 6 rows, 60 points.
		int columns = SCREEN_WIDTH / CELL;
		int rows = SCREEN_HEIGHT / CELL;
		int total = columns * rows;
		consumed = new boolean[total];
		xs = new float[total];
		ys = new float[total];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// Row-major index: row 2, column 3 is point 23.
				int point = row * columns + column;
				xs[point] = column * CELL;
				ys[point] = row * CELL;
				// Placed at its screen offset; the post-draw moves it to offset plus camera each
				// frame.
				ah square = new ah(xs[point], ys[point], CELL, CELL, null);
				square.setColor(0.0F, 0.0F, 0.0F, 0.4F);
				touchables.add(square);
			}
		}
		// count matches the length of consumed, xs, ys and touchables.
		count = total;
		active = true;
	}
}
