package de.ralvino.wuziqi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import de.ralvino.wuziqi.BackgroundService.BackgroundService;
import de.ralvino.wuziqi.Storage.PlayerIDProvider;
import de.ralvino.wuziqi.UI.ActivityController;
import de.ralvino.wuziqi.UI.LauncherActivity;

import gameserver.GameServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, which Android does on a device: the stand-in game server on loopback, the
 * service behind bindService, and the launch of the launcher activity under Robolectric.
 */
public final class Host {
    private static GameServer server;

    /** Starts the stand-in server once and points the client at it. */
    public static GameServer server() throws IOException {
        if (server == null) {
            server = new GameServer();
            System.setProperty("wuziqi.api_url", server.url());
        }
        return server;
    }

    /** A fresh start: no game, and no player ID in the preferences or in PlayerIDProvider's cache. */
    public static void reset() throws Exception {
        server();
        ActivityController.gameActive = false;
        Field cached = PlayerIDProvider.class.getDeclaredField("s_playerID");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** Creates the real BackgroundService, which Robolectric does not, and opens the launcher activity. */
    public static LauncherActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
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
