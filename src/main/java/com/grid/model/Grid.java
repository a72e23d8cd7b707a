/*
 * Builds four identical Cell point tables from a field size and tracks game state flags. The
 * constructor creates four empty Cells, four false touch flags and empty pending, removed and
 * added lists, so initGrid can fetch each Cell by index 0 to 3. initGrid then fills each Cell and
 * sets columns and rows. markDirty sets both dirty and won.
 */
package com.grid.model;

import java.util.ArrayList;

import com.bravotix.sprites.Marker;

/**
 *         Responsible for instantiating map grid
 *
 */
public final class Grid {

	// grid tiles
	public ArrayList cells;

	public ArrayList pending;
	public ArrayList removed;
	public ArrayList added;

	// cursor
	public Marker cursor;

	// sizes of field
	public int width = 0;
	public int height = 0;

	// state - events
	public boolean ready = false;
	public boolean locked = false;
	public boolean selected = false;
	public boolean finished = false;
	public boolean won = false;
	public boolean paused = false;

	boolean[] flags;
	public boolean dirty;

	public short columns = 0;
	public short rows = 0;

	int cellRows = 0;


	public Grid() {
		cursor = null;

		flags = new boolean[4];

		for(int i = 0; i < 4; i++) {
			flags[i] = false;
		}

		dirty = false;

		// build the cells grid
		cells = new ArrayList();

		for(int i = 0; i < 4; i++) {
			Cell c = new Cell();
			cells.add(c);
		}

		cellRows = 0;
		columns = 0;
		rows = 0;

		pending = new ArrayList();
		removed = new ArrayList();
		added = new ArrayList();
	}

	/**
	 * Counts how many of the four flags are set, giving 0 to 4.
	 */
	final int countTouched() {
		int count = 0;
		for(int i = 0; i < 4; i++) {
			if(flags[i]) count++;
		}
		return count;
	}

	final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	// init playing field
	final int initGrid(int w, int h) {
		int size = 0;

		// Each of the four Cells gets the same table, because all are built from the same w and h.
		for(int i = 0; i < 4; i++) {

			Cell c = (Cell) cells.get(i);

			// generate rows and columns
			int horCells = w / 5;
			// Integer division drops the remainder, so w=403 gives 80 columns; if either side is
			// under 5, total is 0 and the arrays are empty.
			int vertCells = h / 5;

			// number of cells
			int total = vertCells * horCells;
			c.count = (short) total;

			// new arrays for holding values
			c.used = new boolean[total];
			c.pointX = new short[total];
			c.pointY = new short[total];
			c.pointRow = new short[total];

			int count = 0;

			for(int v = 0; v < vertCells; v++) {

				int nrow = v * 5;

				for(int j = 0; j < horCells; j++) {
					// 60 x 335	: 60 x 275
					int ncolumn = j * 5;

					// Clamps x to 60..335 and y to 60..275, so edge cells share one point; for
					// example j=0 gives 0, raised to 60, and j=80 gives 400, lowered to 335.
					if(ncolumn < 60) ncolumn = 60;
					if(ncolumn > 335) ncolumn = 335;
					if(nrow < 60) nrow = 60;
					if(nrow > 275) nrow = 275;

					c.pointX[count] = (short) ncolumn;
					c.pointY[count] = (short) nrow;
					c.pointRow[count] = (short) v;
					c.used[count] = false;
					count++;
				}
			}
			// store the size here
			size = total;
		}
		cellRows = h / 5;
		columns = (short) (w / 5);
		rows = (short) (h / 5);
		// Returns the last Cell's total, which equals every Cell's total.
		return size;
	}

	final void markDirty() {
		dirty = true;
		won = true;
	}

}
