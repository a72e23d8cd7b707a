package com.grid.model;

/**
 * 
 *         Grid Cell Data Holder
 *
 */
public final class Cell {

	short count = 0;
	public short[] xs;
	public short[] ys;
	public short[] rowIndex;
	public boolean[] enabled;

	public Cell() {
		count = 0;
	}

}
