/*
 * Plays random games from the main menu to a win, a loss and a timeout. Other's side is played
 * through ControllerClientAdapter calls on the local server. The screen learns of the game's start
 * and Other's moves through the service's timer, so each step waits with await for the matching
 * state text. adLoaded and lastActionSixtyOneSecondsAgo reach private fields by reflection: the
 * game controller's interstitial ad, and the binder's GameState, whose last-action time decides a
 * lost turn.
 */
package de.ralvino.wuziqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.android.gms.ads.InterstitialAd;

import de.ralvino.wuziqi.BackgroundServiceClient.GameState;
import de.ralvino.wuziqi.BackgroundService.ServiceBinder;
import de.ralvino.wuziqi.UI.ActivityController;
import de.ralvino.wuziqi.UI.GameActivityController;
import de.ralvino.wuziqi.UI.LauncherActivity;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A random game, with the other player's moves made through the client's own calls. */
public class RandomGameTest extends Host {
    @Before
    public void setUp() throws Exception {
        meAndOther();
    }

    private static void startGame() {
        current().findViewById(R.id.startGameButton).performClick();
        current();
    }

    /** Whether the game screen's interstitial ad has loaded, so that OK shows it. */
    private static boolean adLoaded() throws Exception {
        Field controller = LauncherActivity.class.getDeclaredField("mController");
        controller.setAccessible(true);
        Field ad = GameActivityController.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        return ((InterstitialAd) ad.get(controller.get(current()))).isLoaded();
    }

    @Test
    public void aGameIsPlayedToAWinAndBackToTheMenu() throws Exception {
        launch();
        startGame();
        assertTrue(shows(R.string.pending_message));
        // Other's request meets Me's open one, so the game starts with Me, who waited, to move.
        UUID game = client.createGame(other).id;
        await(6000, () -> shows(R.string.turn_message));
        for (int x = 0; x < 4; x++) {
            // Me builds a row at y 0 in columns 0 to 3, and Other answers each move at y 1.
            touch(x, 0);
            await(1000, () -> shows(R.string.waiting_message));
            // Me's move must already be on the server for Other to read.
            assertFalse(client.getGameStatus(game, other).isPending);
            client.makeMove(game, other, x, 1);
            await(6000, () -> shows(R.string.turn_message));
        }
        // A new screen gets the whole state from the service: both players' stones refuse a touch.
        current().recreate();
        touch(0, 0);
        touch(3, 1);
        // Other moved last, so Other's status is still pending: neither refused touch reached the
        // server.
        assertTrue(client.getGameStatus(game, other).isPending);

        // The fifth stone, at 4,0, completes the row and wins.
        touch(4, 0);
        assertTrue(dialogSays(R.string.win_message));
        assertTrue(adLoaded());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(current().findViewById(R.id.startGameButton));
        // The finished game no longer counts as active, so a new start waits for a partner again.
        assertFalse(ActivityController.gameActive);
        startGame();
        assertTrue(shows(R.string.pending_message));
    }

    @Test
    public void theOthersFiveInARowIsALoss() throws Exception {
        // Other's game is open before Me's start, so Other moves first and Me begins by waiting.
        UUID game = client.createGame(other).id;
        launch();
        startGame();
        assertTrue(shows(R.string.waiting_message));
        // Other lays five stones at y 0, and Me answers the first four at y 1.
        for (int x = 0; x < 5; x++) {
            client.makeMove(game, other, x, 0);
            if (x < 4) {
                await(6000, () -> shows(R.string.turn_message));
                touch(x, 1);
                await(1000, () -> shows(R.string.waiting_message));
            }
        }
        await(6000, () -> dialogSays(R.string.lose_message));
        // Cancelling the loss dialog also leads back to the menu.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertNotNull(current().findViewById(R.id.startGameButton));
    }

    private static void lastActionSixtyOneSecondsAgo() throws Exception {
        Field state = ServiceBinder.class.getDeclaredField("mLocalGameState");
        state.setAccessible(true);
        ((GameState) state.get(binder())).setLastAction(new Date(System.currentTimeMillis() - 61000));
    }

    @Test
    public void onlyAnOwnTurnPastSixtySecondsLoses() throws Exception {
        launch();
        // Before any game there is no turn to lose.
        lastActionSixtyOneSecondsAgo();
        binder().requestState();
        startGame();
        // While the game is only pending there is no turn either, so the screen stays pending
        // after recreate.
        lastActionSixtyOneSecondsAgo();
        current().recreate();
        assertTrue(shows(R.string.pending_message));

        client.createGame(other);
        await(6000, () -> shows(R.string.turn_message));
        // Now it is Me's turn, last acted on 61 seconds ago, more than 60, so the new screen's
        // state brings the loss dialog.
        lastActionSixtyOneSecondsAgo();
        current().recreate();
        await(1000, () -> dialogSays(R.string.lose_message));
    }
}
