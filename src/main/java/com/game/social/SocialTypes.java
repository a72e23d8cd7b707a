package com.game.social;

/**
 * Container class for social data types.
 */
public abstract class SocialTypes
{

    /**
     * Shared Lock instance.
     */
    private static Lock lock = new Lock();

    /**
     * Empty marker class.
     */
    public static final class Lock
    {
    }

    /**
     * Status of a social request.
     */
    public static enum RequestStatus
    {

        /**
         * Constant order fixes ordinal() and compareTo results, so inserting or reordering values
         * changes them.
         */
        None, Submitting, Downloading, Error, Success, NewResources, UserPresenceOnLine, UserPresenceOffline, NewMessage, Multiplayer, NetworkOffline
    }

    /**
     * Types of elements on the social overlay.
     */
    public static enum OverlayType
    {

        Foreground, Login, Challenge, HighScore, Leaderboard, Achievement, SocialNotification, Presence, Multiplayer
    }
}
