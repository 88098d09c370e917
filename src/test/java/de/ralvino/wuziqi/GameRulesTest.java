/*
 * Tests the client's game rules without a server: the PlayerState changes that GameStateChanger
 * lets pass, and how GameFieldCalculator turns touches into moves and field states into line
 * coordinates. A ServiceBinder subclass replaces onAction, recording each move that gets past the
 * calculator's checks and refusing column 9. Touches are given in the board's 0..1 coordinates
 * through Host.centre.
 */
package de.ralvino.wuziqi;

import static org.junit.Assert.assertEquals;

import de.ralvino.wuziqi.BackgroundService.ServiceBinder;
import de.ralvino.wuziqi.BackgroundServiceClient.GameState;
import de.ralvino.wuziqi.BackgroundServiceClient.GameStateChanger;
import de.ralvino.wuziqi.BackgroundServiceClient.PlayerState;
import de.ralvino.wuziqi.Game.GameFieldCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The turn states' transitions and the board's touches and marks. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    @Test
    public void onlyTheAllowedStateChangesPass() {
        // From IDLE, GAME_PENDING, MOVE_PENDING, PLAYABLE, GAMEOVER: which of game pending (G), move
        // pending (M), playable (P) and game over (O) may follow.
        String[] allowed = {"GM", "P", "PO", "MO", "GM"};
        // Each state is paired with each change on a fresh GameState and changer, so one case
        // cannot affect the next.
        for (PlayerState from : PlayerState.values()) {
            for (char change : "GMPO".toCharArray()) {
                GameState state = new GameState();
                state.setPlayerState(from);
                GameStateChanger changer = new GameStateChanger(state);
                boolean passed = true;
                try {
                    if (change == 'G')
                        changer.notifyGamePending();
                    else if (change == 'M')
                        changer.notifyMovePending();
                    else if (change == 'P')
                        changer.notifyPlayable();
                    else
                        changer.notifyGameOver(true);
                } catch (RuntimeException e) {
                    // A refused change throws and must leave the state as it was.
                    passed = false;
                    assertEquals(from, state.getPlayerState());
                }
                // The message names the case, so "PLAYABLE G" fails if a playable turn may go back
                // to game pending, which "MO" does not allow.
                assertEquals(from + " " + change, allowed[from.ordinal()].indexOf(change) >= 0, passed);
            }
        }
    }

    @Test
    public void onlyATouchOnAFreeFieldOnTheOwnTurnMoves() {
        GameState state = new GameState();
        GameFieldCalculator calculator = new GameFieldCalculator(state, RuntimeEnvironment.getApplication());
        List<String> moves = new ArrayList<>();
        calculator.setBinder(new ServiceBinder(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onAction(int x, int y) {
                moves.add(x + "," + y);
                return x != 9;
            }
        });
        // Field 5,6 is taken before any touch, so a touch there can never move.
        state.setFieldState(true, 5, 6);
        // The state has not been set to PLAYABLE yet, so this touch makes no move.
        calculator.onTouchUp(Host.centre(3), Host.centre(7));
        state.setPlayerState(PlayerState.PLAYABLE);
        calculator.onTouchUp(Host.centre(3), Host.centre(7));
        calculator.onTouchUp(Host.centre(11), Host.centre(0));
        calculator.onTouchUp(Host.centre(5), Host.centre(6));
        // 0.99 lies past the board's right edge, which is 0.03 + 0.94 = 0.97. The next line tests
        // the same edge for y.
        calculator.onTouchUp(0.99f, Host.centre(2));
        calculator.onTouchUp(Host.centre(2), 0.99f);
        // The right part of the last column, just below the border between rows 5 and 6.
        calculator.onTouchUp(0.965f, 0.495f);
        // Only the playable touches on free fields inside the board reach onAction.
        assertEquals(Arrays.asList("3,7", "11,0", "11,5"), moves);

        // onAction refuses column 9, and the calculator answers with the network error toast.
        calculator.onTouchUp(Host.centre(9), Host.centre(9));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownAndOtherMarksAreDrawnApartFromTheLastMove() {
        GameState state = new GameState();
        GameFieldCalculator calculator = new GameFieldCalculator(state, RuntimeEnvironment.getApplication());
        calculator.setBinder(new ServiceBinder(RuntimeEnvironment.getApplication()));
        state.setFieldState(false, 1, 1);
        state.setFieldState(true, 2, 2);
        state.setFieldState(false, 3, 3);
        // An X is two lines and a circle eight, of four floats each; the last move is an X alone.
        assertEquals((2 + 8) * 4, calculator.getGameState().length);
        float[] lastMove = calculator.getLastGameState();
        assertEquals(2 * 4, lastMove.length);
        // The last move's X is drawn at column 3: floats 0 and 2 are its first line's x ends, and
        // their mean is that field's centre.
        assertEquals(Host.centre(3), (lastMove[0] + lastMove[2]) / 2, 1e-6);
    }
}
