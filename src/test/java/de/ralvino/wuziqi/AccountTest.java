/*
 * Tests the register screen and the main menu's ranking through the launcher activity, against the
 * local server that Host starts. register types a name on a freshly launched activity and clicks
 * register. The tests then read the resumed screen through current(), which first runs pending
 * main-looper work, so the click's result is visible. The ranking's data is made beforehand with
 * Host.player and Host.win, which call the server directly.
 */
package de.ralvino.wuziqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Typeface;
import android.widget.TextView;

import de.ralvino.wuziqi.Storage.PlayerIDProvider;
import de.ralvino.wuziqi.UI.LauncherActivity;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering a player and the main menu's ranking. */
public class AccountTest extends Host {
    private static void register(String name) {
        LauncherActivity activity = launch();
        ((TextView) activity.findViewById(R.id.playerNameText)).setText(name);
        activity.findViewById(R.id.registerButton).performClick();
    }

    @Test
    public void registeringStoresTheIdAndOpensTheMainMenu() {
        register("Alice");
        assertNotNull(current().findViewById(R.id.startGameButton));
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("Wuziqi", 0)
                .getString("PlayerID", null));
    }

    @Test
    public void aTakenNameOrAServerDownKeepsTheRegisterScreen() throws Exception {
        // Alice is registered straight on the server, so the app's request for the same name is
        // refused.
        player("Alice", false);
        register("Alice");
        assertEquals(current().getString(R.string.register_name_in_use), ShadowToast.getTextOfLatestToast());

        server.stop();
        // The second try clicks on the same register screen, now with the server down.
        current().findViewById(R.id.registerButton).performClick();
        assertEquals(current().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(current().findViewById(R.id.registerButton));
        // Neither failure may leave a player ID behind.
        assertNull(PlayerIDProvider.getPlayerID(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theRankingShowsTheFiveRowsAroundThePlayerAndBoldsItsOwn() throws Exception {
        UUID[] players = new UUID[7];
        for (int i = 0; i < players.length; i++)
            players[i] = player("p" + i, i == 3);
        // p0 wins three games, p1 two, p2 and p3 one: p3 is fourth of seven.
        int[][] games = {{0, 4}, {0, 5}, {0, 6}, {1, 4}, {1, 5}, {2, 6}, {3, 4}};
        for (int[] game : games)
            win(players[game[0]], players[game[1]]);

        launch();
        // The labels fill only some time after launch, so the test waits for the first one.
        await(5000, () -> !text(R.id.rank1label).isEmpty());
        int[] rows = {R.id.rank1label, R.id.name1label, R.id.points1label, R.id.rank3label, R.id.name3label,
                R.id.points3label, R.id.rank5label, R.id.name5label, R.id.points5label};
        // p3 has rank 4, so the window starts at max(1, min(4 - 2, 7 - 4)) = 2 and rows 1, 3 and 5
        // hold ranks 2, 4 and 6. Ties keep registration order, so p2 sits above p3 and p4 above
        // p5.
        String[] expected = {"2", "p1", "2", "4", "p3", "1", "6", "p5", "0"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(expected[i], text(rows[i]));
            TextView view = current().findViewById(rows[i]);
            // i / 3 == 1 picks the middle row's three views, those of p3, the app's own player.
            assertEquals(i / 3 == 1 ? Typeface.BOLD : Typeface.NORMAL, view.getTypefaceStyle());
        }
    }

    @Test
    public void theRankingFailingShowsAToastAndClosesTheMenu() throws Exception {
        // A stored ID makes the menu the first screen, and with the server stopped its ranking
        // call fails.
        PlayerIDProvider.setPlayerID(RuntimeEnvironment.getApplication(), UUID.randomUUID());
        server.stop();
        LauncherActivity activity = launch();
        await(5000, activity::isFinishing);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
