package com.game.grid;

import java.util.ArrayList;

import com.game.sprite.StaticSprite;

/**
 * Class holding the cell layout and state of a grid
 */
public final class GridState
{

    // Current GridScreen dimensions
    public int width = 0;
    public int height = 0;

    // Indicates a layout refresh is required     
    public boolean dirty = false;

    // Indicates resolution has changed since last layout     
    public boolean resized = false;

    // Indicates GridScreen is currently being interacted with     
    public boolean active = false;

    // Columns in current resolution     
    public short columns = 0;

    // Rows in current resolution     
    public short rows = 0;

    // Number of rows to scan
    int scanRows = 0;

    // Current selection for this grid
    public StaticSprite selection = null;

    // Indicates GridScreen is paused     
    public boolean paused = false;

    // Indicates GridScreen is locked     
    public boolean locked = false;

    // Indicates GridScreen animation in progress     
    public boolean animating = false;

    // Used to indicate the final layout is built     
    public boolean built = false;

    // Used to indicate the current GridScreen has been scrolled
    public boolean scrolled = false;

    // Occupied flag for each of the four cell lists
    boolean[] occupied = null;

    /**
     * Set true only by markComplete, which also sets built.
     */
    public boolean complete;

    // The four cell lists
    public ArrayList cellList = null;

    public ArrayList rowList = null;
    public ArrayList bufferList = null;

    public ArrayList pending = null;

    /**
     * 
     */
    public GridState()
    {

	// No cell list is occupied yet
	occupied = new boolean[4];
	// Matches the four cell lists created below; countOccupied relies on the same size.
	final int total = 4;
	for (int count = 0; count < total; ++count)
	{
	    occupied[count] = false;
	}

	// State is not complete yet
	complete = false;

	// Set up the four empty cell lists
	cellList = new ArrayList();
	for (int count = 0; count < total; ++count)
	{
	    final CellData data = new CellData();
	    cellList.add(data);
	}

	// Initialise scan rows, rows and columns
	scanRows = 0;
	columns = 0;
	rows = 0;

	rowList = new ArrayList();
	bufferList = new ArrayList();
	pending = new ArrayList();
    }

    /**
     * Count the number of occupied cell lists
     */
    final int countOccupied()
    {
	int count = 0;
	final int total = 4;
	for (int index = 0; index < total; ++index)
	{
	    if (occupied[index]) ++count;
	}
	return count;
    }

    /**
     * Set the current grid dimensions
     * 
     * @param pWidth
     * @param pHeight
     */
    final void setSize(final int pWidth, final int pHeight)
    {
	// Only stores the size; the cell lists are rebuilt only when buildCells is called with its own
	// width and height.
	width = pWidth;
	height = pHeight;
    }

    /**
     * Build the cell lists from the width and height, one cell every 5 pixels
     * @param width
     * @param height
     * @return the number of cells in each list
     */
    final short buildCells(final int width, final int height)
    {

	// Total cells in this configuration
	short total = 0;

	// Build the cell lists
	for (int index = 0; index < 4; ++index)
	{
	    // get grid type cell data states
	    CellData state = (CellData) (cellList.get(index));

	    // Integer division drops partial cells, e.g. width 322 gives 64 columns. All four lists
	    // get the same layout because nothing here depends on index.
	    int cols = width / 5;
	    int rowCount = height / 5;

	    // Cells required for this type
	    final int cellCount = rowCount * cols;
	    // The short cast wraps above 32767 cells, e.g. 1000 x 1000 gives 40000 cells. The count
	    // goes negative while the arrays still hold 40000.
	    state.count = (short) cellCount;
	    state.flags = new boolean[cellCount];
	    state.xs = new short[cellCount];
	    state.ys = new short[cellCount];
	    state.rowIndex = new short[cellCount];

	    int q = 0;
	    for (int j = 0; j < rowCount; j++)
	    {
		int currY = j * 5;
		for (int i = 0; i < cols; i++)
		{
		    int currX = i * 5;
		    // Clamp positions to fixed bounds
		    if (currX < 60)
		    {
			// Positions are held to x 60..335 and y 60..275, so cells outside that band share edge
			// positions, e.g. columns 0 to 12 all get x 60.
			currX = 60;
		    }
		    if (currX > 335)
		    {
			currX = 335;
		    }
		    if (currY < 60)
		    {
			currY = 60;
		    }
		    if (currY > 275)
		    {
			currY = 275;
		    }
		    state.xs[q] = (short) currX;
		    state.ys[q] = (short) currY;
		    // Keeps the unclamped row number, so it no longer equals ys / 5 for clamped rows.
		    state.rowIndex[q] = (short) j;
		    state.flags[q] = false;
		    q++;
		}
	    }
	    //store total 
	    total = state.count;
	}

	// Store final calculation for current resolution
	scanRows = height / 5;
	columns = (short) (width / 5);
	rows = (short) (height / 5);

	return total;
    }

    /**
     * Set the grid complete
     */
    final void markComplete()
    {
	complete = true;
	built = true;
    }
}
