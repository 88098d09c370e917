/*
 * Immutable result of registerPlayer, pairing the returned UUID with the registered player name.
 */
package de.ralvino.wuziqi.WebClient.WebObject;

import java.util.UUID;

public class PlayerRegistration {
    public final UUID id;
    public final String playerName;

    public PlayerRegistration(
        UUID aId,
        String aPlayerName)
    {
        id = aId;
        playerName = aPlayerName;
    }
}
