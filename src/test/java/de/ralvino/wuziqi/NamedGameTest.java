/*
 * Plays a game request against a named player from the main menu's dialog. Other answers through
 * ControllerClientAdapter calls on the local server. Each test starts on the main menu with Me
 * stored as the app's player. askFor opens the request dialog, enters a name, confirms, and runs
 * pending main-looper work.
 */
package de.ralvino.wuziqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import de.ralvino.wuziqi.UI.ActivityController;
import de.ralvino.wuziqi.WebClient.WebObject.GameCreationInfo;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A game against a named player, who answers through the client's own calls. */
public class NamedGameTest extends Host {
    @Before
    public void setUp() throws Exception {
        meAndOther();
        launch();
    }

    private static void askFor(String name) {
        current().findViewById(R.id.startNamedGameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.otherPlayerNameText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        current();
    }

    @Test
    public void theOtherJoiningOpensTheGameWithMeToMove() throws Exception {
        askFor("Other");
        assertTrue(dialogSays(R.string.dialog_named_waiting_label));
        // Other asking for Me matches Me's open request, so the game starts at once. Me, who asked
        // first, moves first.
        GameCreationInfo game = client.createNamedGame(other, "Me");
        assertFalse(game.isPending);
        await(10000, () -> shows(R.string.turn_message));
        touch(6, 6);
        // The server passes Me's move in column 6 on to Other.
        assertEquals(6, client.getGameStatus(game.id, other).x);
    }

    @Test
    public void anUnknownOrEmptyNameIsNotFound() {
        // An empty name is refused like an unknown one, and the menu stays each time.
        for (String name : new String[] {"Nobody", ""}) {
            askFor(name);
            assertEquals(current().getString(R.string.toast_player_not_found), ShadowToast.getTextOfLatestToast());
            assertNotNull(current().findViewById(R.id.startNamedGameButton));
        }
    }

    @Test
    public void goingBackBeforeTheOtherJoinsCancelsTheRequest() throws Exception {
        askFor("Other");
        // Cancelling the dialog withdraws Me's request, so Other's later request finds no match
        // and becomes a new pending game.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        current();
        assertFalse(ActivityController.gameActive);
        assertNotNull(current().findViewById(R.id.startNamedGameButton));
        assertTrue(client.createNamedGame(other, "Me").isPending);
    }

    @Test
    public void cancellingAfterTheOtherJoinedOpensTheGame() throws Exception {
        askFor("Other");
        client.createNamedGame(other, "Me");
        // The server marks a request cancelled only while it has no second player. Other has
        // joined by now, so the game opens anyway.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(1000, () -> shows(R.string.turn_message));
    }
}
