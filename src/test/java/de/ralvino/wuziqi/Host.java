package de.ralvino.wuziqi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import de.ralvino.wuziqi.BackgroundService.BackgroundService;
import de.ralvino.wuziqi.BackgroundService.ServiceBinder;
import de.ralvino.wuziqi.Storage.PlayerIDProvider;
import de.ralvino.wuziqi.UI.ActivityController;
import de.ralvino.wuziqi.UI.LauncherActivity;
import de.ralvino.wuziqi.WebClient.ControllerClientAdapter;
import de.ralvino.wuziqi.WebClient.WebException;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part, which Android does on a device: the stand-in game server on loopback, the
 * service behind bindService, and the launch of the launcher activity under Robolectric. Each test
 * starts afresh: a new stand-in server, no game, and no player ID in the preferences or in
 * PlayerIDProvider's cache, which outlives Robolectric's reset of the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected static GameServer server;
    private static BackgroundService service;
    protected ControllerClientAdapter client;
    protected UUID other;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
        System.setProperty("wuziqi.api_url", server.url());
        ActivityController.gameActive = false;
        Field cached = PlayerIDProvider.class.getDeclaredField("s_playerID");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** Closes the screen, so that its timers stop, and the server. */
    @After
    public void stopAll() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Creates the real BackgroundService, which Robolectric does not, and opens the launcher activity. */
    public static LauncherActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return current();
    }

    /** Runs what waits on the main looper; returns the resumed activity, which recreate() replaces. */
    public static LauncherActivity current() {
        shadowOf(Looper.getMainLooper()).idle();
        return (LauncherActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
    }

    /** The binder of the service that the last launch bound. */
    public static ServiceBinder binder() {
        return (ServiceBinder) service.onBind(null);
    }

    /** A player registered through the client's own calls; if isAppPlayer, its ID is stored as the app's. */
    public static UUID player(String name, boolean isAppPlayer) throws WebException {
        UUID id = new ControllerClientAdapter().registerPlayer(name).id;
        if (isAppPlayer)
            PlayerIDProvider.setPlayerID(RuntimeEnvironment.getApplication(), id);
        return id;
    }

    /** The app's player, "Me", and "Other", who plays through the client's own calls. */
    protected void meAndOther() throws WebException {
        player("Me", true);
        other = player("Other", false);
        client = new ControllerClientAdapter();
    }

    /** A random game that the winner opens and wins with five in a row, through the client's calls. */
    public static void win(UUID winner, UUID loser) throws WebException {
        ControllerClientAdapter client = new ControllerClientAdapter();
        UUID game = client.createGame(winner).id;
        client.createGame(loser);
        for (int x = 0; x < 5; x++) {
            client.makeMove(game, winner, x, 0);
            if (x < 4)
                client.makeMove(game, loser, x, 1);
        }
    }

    /** The text of a view on the current screen, or null where the screen has no such view. */
    public static String text(int id) {
        TextView view = current().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Whether the current screen's state text begins with the given message. */
    public static boolean shows(int message) {
        String state = text(R.id.stateText);
        return state != null && state.startsWith(current().getString(message));
    }

    /** Whether the dialog that shows has the given message. */
    public static boolean dialogSays(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && current().getString(message).equals(shadowOf(dialog).getMessage().toString());
    }

    /** The centre of a field, in the board's 0..1 coordinates (0.03 margin, 12 fields). */
    public static float centre(int field) {
        return 0.03f + (field + 0.5f) * 0.94f / 12;
    }

    /** A finger lifted at the centre of a field of the game screen's board. */
    public static void touch(int x, int y) {
        View board = current().findViewById(R.id.surfaceviewclass);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                centre(x) * board.getWidth(), (1 - centre(y)) * board.getHeight(), 0));
        current();
    }

    /** Waits, at most the given time, for the service's or a dialog's timer to bring the condition. */
    public static void await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
