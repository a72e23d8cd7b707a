/*
 * Holds the point tables that Grid's initGrid sizes and fills.
 */
package com.grid.model;

/**
 * 
 *         Grid Cell Data Holder
 *
 */
public final class Cell {

	short count = 0;
	public short[] pointX;
	public short[] pointY;
	public short[] pointRow;
	public boolean[] used;

	public Cell() {
		count = 0;
	}

}
