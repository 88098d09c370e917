/*
 * Holds the server's reply to creating, polling or cancelling a game. The id is final, while the
 * three flags stay mutable after construction.
 */
package de.ralvino.wuziqi.WebClient.WebObject;

import java.util.UUID;

public class GameCreationInfo {
    public final UUID id;
    public boolean isPending;
    public boolean isValid;
    public boolean showAds;

    public GameCreationInfo(
        UUID aId,
        boolean aIsPending,
        boolean aIsValid,
        boolean aShowAds)
    {
        id = aId;
        isPending = aIsPending;
        isValid = aIsValid;
        showAds = aShowAds;
    }
}
