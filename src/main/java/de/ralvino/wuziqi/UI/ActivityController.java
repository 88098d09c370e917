/*
 * Base for the screen controllers of one activity. Create picks the registration, game or main
 * controller from the stored player ID and the static gameActive flag. The activity then forwards
 * onCreate and the service connection events to the chosen controller.
 */
package de.ralvino.wuziqi.UI;

import android.support.v7.app.AppCompatActivity;

import de.ralvino.wuziqi.BackgroundService.IServiceBinder;
import de.ralvino.wuziqi.BackgroundServiceClient.GameState;
import de.ralvino.wuziqi.BackgroundServiceClient.GameStateChanger;
import de.ralvino.wuziqi.Storage.PlayerIDProvider;

import java.util.UUID;

public abstract class ActivityController {
    /**
     * Static, so it survives activity.recreate(). The main controller sets it before recreating to
     * switch to the game screen, and the game controller clears it on game over.
     */
    public static boolean gameActive = false;
    protected IServiceBinder mBinder;
    protected AppCompatActivity activity;

    public abstract void onCreate();

    public static ActivityController Create(AppCompatActivity activity) {
        UUID playerID = PlayerIDProvider.getPlayerID(activity);

        ActivityController controller;

        // A missing ID always wins, so registration comes first even if gameActive is still set.
        if (playerID == null)
            controller = new RegisterActivityController(activity);
        else if (gameActive) {
            GameState gameState = new GameState();
            controller = new GameActivityController(gameState,
                    new GameStateChanger(gameState),
                    activity);
        }
        else
            controller = new MainActivityController(activity);

        return controller;
    }

    public ActivityController(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(IServiceBinder mBinder) {
        this.mBinder = mBinder;
    }

    public void onServiceDisconnected() {
    }
}
