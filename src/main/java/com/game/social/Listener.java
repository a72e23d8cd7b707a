/*
 * Declares an empty abstract base type with no members.
 */
package com.game.social;

public abstract class Listener
{
}
