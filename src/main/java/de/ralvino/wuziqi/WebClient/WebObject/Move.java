/*
 * Immutable reply to makeMove. The argument aIsValid is stored in the field valid, and the boxed
 * winningPlayer may be null.
 */
package de.ralvino.wuziqi.WebClient.WebObject;

import java.util.UUID;

public class Move {
    public final UUID id;
    public final boolean valid;
    public final Boolean winningPlayer;

    public Move(
        UUID aId,
        boolean aIsValid,
        Boolean aWinningPlayer)
    {
        id = aId;
        valid = aIsValid;
        winningPlayer = aWinningPlayer;
    }
}
