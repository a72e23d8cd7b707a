package com.game.grid;

/**
 * Container class holding the positions and flags of a list of grid cells
 */
public final class CellData
{

    // Number of cells this class contains
    short count;

    // Flag for each cell in the list
    public boolean[] flags = null;

    // X coordinate of each cell
    public short[] xs = null;

    // Y coordinate of each cell
    public short[] ys = null;

    // Row index of each cell
    public short[] rowIndex = null;

    /**
     * Initialise cell data
     */
    public CellData()
    {
	// Arrays stay null and count stays 0 until GridState.buildCells fills them.
	count = 0;
    }
}
