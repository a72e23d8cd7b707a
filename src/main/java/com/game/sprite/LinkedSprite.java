package com.game.sprite;

/**
 * Because c() is empty here, the visible check in ControlSprite.c never applies to this type.
 */
public final class LinkedSprite extends ControlSprite {

    // Current ControlSprite index   
    public int index = -1;

    public int duration = 660;

    // Parent ControlSprite linked to this child
    public LinkedSprite parent = null;

    // Link to the next sprite in the list
    public LinkedSprite next = null;
    /**
     * These arrays and children are never allocated here; they stay null until a caller assigns
     * them.
     */
    public boolean[] visited;
    public boolean[] blocked;
    public int[] xs;
    public int[] ys;
    public int depth = 0;
    public int count = 0;
    public LinkedSprite[] children;

    public LinkedSprite(float pPositionX, float pPositionY, int pWidth, int pHeight) {
        super(pPositionX, pPositionY, pWidth, pHeight);
    }

    public LinkedSprite(int pWidth, int pHeight) {
        super(pWidth, pHeight);
    }

    /**
     * 
     * @param pIndex
     */
    public final void setIndex(int pIndex) {
        // Stores pIndex without a range check.
        index = pIndex;
    }

    /**
     * Empty: this type skips the base behaviour of c()
     */
    @Override
    public final void c() {
    }
}
