package com.jalnolix.events;

/**
 * Set of types used by Game Service.
 */
public abstract class GameServiceTypes {

    /**
     * Being abstract with no abstract methods, the class cannot be instantiated and only groups
     * the nested types.
     */
    private static Lock lock = new Lock();

    /**
     * Defines the various events that can be fired off by the GameService
     * service.
     */
    public enum EventType {
        Foreground,
        Login,
        Challenge,
        HighScore,
        Leaderboard,
        Achievement,
        SocialNotification,
        Presence,
        Multiplayer
    }


    /**
     * Defines the possible result states of a GameService request
     */
    public enum ResultState {
        None,
        Submitting,
        Downloading,
        Error,
        Success,
        NewResources,
        UserPresenceOnLine,
        UserPresenceOffline,
        NewMessage,
        Multiplayer,
        NetworkOffline
    }

    public final static class Lock {
    }

}
