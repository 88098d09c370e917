/*
 * Immutable snapshot of a game returned by getGameStatus, holding coordinates x and y and a boxed
 * winningPlayer that, unlike the primitive fields, can be null.
 */
package de.ralvino.wuziqi.WebClient.WebObject;

import java.util.UUID;

public class GameStatus {
    public final UUID id;
    public final boolean isPending;
    public final int x;
    public final int y;
    public final Boolean winningPlayer;

    public GameStatus(
        UUID aId,
        boolean aIsPending,
        int aX,
        int aY,
        Boolean aWinningPlayer)
    {
        id = aId;
        isPending = aIsPending;
        x = aX;
        y = aY;
        winningPlayer = aWinningPlayer;
    }
}
