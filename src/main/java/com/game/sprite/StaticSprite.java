package com.game.sprite;

/**
 * A control sprite whose c method does nothing.
 */
public final class StaticSprite extends ControlSprite {

    /**
     * Construct a static sprite of a given size
     * 
     * @param pWidth
     * @param pHeight
     */
    public StaticSprite(int pWidth, int pHeight) {
        // Positioned at 0,0. Because c() is empty, visible has no effect on it.
        super(pWidth, pHeight);
    }

    /**
     * Empty: this type skips the base behaviour of c()
     */
    @Override
    public final void c() {
    }
}
