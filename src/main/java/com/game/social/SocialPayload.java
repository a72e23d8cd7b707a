package com.game.social;

import java.util.Map;

/**
 * A mutable container which groups the parameters of a social call together
 * in one object.
 */
public final class SocialPayload
{

    public String name;
    public String message;
    public String link;
    public String icon;
    public Map extras;

    public SocialPayload(String pName, String pMessage, String pLink,
            String pIcon, Map pExtras)
    {
        // References are stored as given with no null checks; the extras map is shared with the
        // caller.
        name = pName;
        message = pMessage;
        link = pLink;
        icon = pIcon;
        extras = pExtras;
    }
}
