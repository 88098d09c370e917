/*
 * Runs the game screen. It wires an OpenGL surface and renderer to a GameFieldCalculator built
 * over the shared GameState, and registers the GameStateChanger with the background service. The
 * status text is kept current both from observer updates and from a 100 ms timer, which also
 * re-requests state when a playable turn's time runs out. When the state reaches GAMEOVER it shows
 * a win or lose dialog, then an interstitial ad if allowed, and recreates the activity, which
 * comes back as the main screen because gameActive was cleared.
 */
package de.ralvino.wuziqi.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import de.ralvino.wuziqi.BackgroundService.IServiceBinder;
import de.ralvino.wuziqi.BackgroundServiceClient.GameState;
import de.ralvino.wuziqi.BackgroundServiceClient.GameStateChanger;
import de.ralvino.wuziqi.BackgroundServiceClient.PlayerState;
import de.ralvino.wuziqi.Game.GameFieldCalculator;
import de.ralvino.wuziqi.Game.WuziqiRenderer;
import de.ralvino.wuziqi.R;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivityController extends ActivityController
        implements View.OnTouchListener, Observer {

    /**
     * Set once UpdateText reports GAMEOVER. After that the timer stops on its next tick and
     * observer updates are ignored.
     */
    private boolean gameFinished;
    private GLSurfaceView wuziqiGLSurfaceView;
    private WuziqiRenderer mRenderer;
    private GameFieldCalculator mGameFieldCalculator;

    private GameState mGameState;
    private GameStateChanger mGameStateChanger;
    /**
     * Created on each service connection and cancelled on disconnect or game over.
     */
    private Timer timer;
    private InterstitialAd mInterstitialAd;

    public GameActivityController(final GameState gameState,
                                  final GameStateChanger gameStateChanger,
                                  final AppCompatActivity activity) {
        super(activity);
        mGameState = gameState;
        mGameStateChanger = gameStateChanger;
        // The controller observes the changer, so every change it signals runs update() and
        // refreshes the status text.
        mGameStateChanger.addObserver(this);
    }

    @Override
    public void onCreate() {
        activity.setContentView(R.layout.activity_game);

        mGameFieldCalculator = new GameFieldCalculator(mGameState, activity);
        mRenderer = new WuziqiRenderer(mGameFieldCalculator);

        wuziqiGLSurfaceView =
                activity.findViewById(R.id.surfaceviewclass);
        // Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        wuziqiGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        wuziqiGLSurfaceView.setRenderer(mRenderer);
        wuziqiGLSurfaceView.setOnTouchListener(this);

        String adMobAppID = "ca-app-pub-0000000000000000~0000000000";
        MobileAds.initialize(activity, adMobAppID);
        mInterstitialAd = new InterstitialAd(activity);
        // An ad unit ID (publisher/unit); the app ID (publisher~app) loads no ad.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The ad loads in the background; showAd checks isLoaded and recreates the activity
        // directly if it is not ready yet.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reads the player state once on the calling thread and posts the text change to the UI
     * thread. The returned flag comes from that same snapshot, so callers learn of game over
     * before the posted code has run. For MOVE_PENDING and PLAYABLE the time left is appended
     * straight after the localized message.
     */
    private boolean UpdateText() {
        final PlayerState playerState = mGameState.getPlayerState();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message;

                switch (playerState) {
                    case GAME_PENDING:
                        message = activity.getResources().getString(R.string.pending_message);
                        ((TextView) activity.findViewById(R.id.stateText)).setText(message);
                        break;
                    case MOVE_PENDING:
                        message = activity.getResources().getString(R.string.waiting_message);
                        ((TextView) activity.findViewById(R.id.stateText)).setText(message + mGameState.getTimeLeft());
                        break;
                    case PLAYABLE:
                        message = activity.getResources().getString(R.string.turn_message);
                        ((TextView) activity.findViewById(R.id.stateText)).setText(message + mGameState.getTimeLeft());
                        break;
                    case GAMEOVER:
                        // gameFinished guards on gameActive, so several posted GAMEOVER updates
                        // still show only one dialog.
                        gameFinished(mGameState.getGameOverState());
                        break;
                }
            }
        });

        return playerState == PlayerState.GAMEOVER;
    }

    @Override
    public void onServiceConnected(IServiceBinder binder) {
        super.onServiceConnected(binder);

        this.mBinder.registerStateChanger(mGameStateChanger);

        // Null-checked because the calculator is built in onCreate, which may not have run yet.
        if (mGameFieldCalculator != null)
            mGameFieldCalculator.setBinder(this.mBinder);

        //Request Data
        this.mBinder.requestState();
        // Ticks every 100 ms starting at once. When a playable turn's time left is negative, it
        // asks the service for fresh state instead of updating the text. For example, PLAYABLE
        // with time left -1 calls requestState on each tick until the state changes.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // gameFinished is set by an earlier tick or by update(), so the timer stops at
                // most one tick after game over is seen.
                if (gameFinished)
                    timer.cancel();
                else if (mGameState.getTimeLeft() < 0
                        && mGameState.getPlayerState() == PlayerState.PLAYABLE) {
                    if (mBinder != null)
                        mBinder.requestState();
                } else {
                    boolean gameover = UpdateText();

                    if (gameover)
                        gameFinished = true;
                }
            }
        }, 0, 100);
    }

    @Override
    public void onServiceDisconnected() {
        // Stops the service from feeding this changer once the connection is gone, and ends the
        // polling.
        this.mBinder.unregisterStateChanger(mGameStateChanger);
        timer.cancel();
    }

    /**
     * Runs on the UI thread from UpdateText's posted code. The gameActive check makes it one-shot,
     * since GAMEOVER can be posted more than once before gameFinished is set.
     */
    private void gameFinished(boolean won) {
        if (!gameActive)
            return;

        // Cleared first, so the activity recreated after the dialog gets a MainActivityController
        // from ActivityController.Create.
        gameActive = false;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.game_over);
        dialogBuilder.setMessage(won ? R.string.win_message : R.string.lose_message);
        dialogBuilder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAd();
            }
        });

        // Cancelling the dialog (back, or a touch outside) leads to showAd too, which ends in
        // recreate(). OK does not cancel it, so showAd runs once either way.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showAd();
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Both paths end in activity.recreate(). It happens at once when there is no ad object,
     * getShowAds is false, or the ad has not loaded; otherwise it happens after the user closes
     * the ad.
     */
    private void showAd() {
        if (mInterstitialAd == null || !mGameState.getShowAds() || !mInterstitialAd.isLoaded()) {
            activity.recreate();
            return;
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                activity.recreate();
            }
        });

        mInterstitialAd.show();
    }

    /**
     * Converts the touch point to fractions of the surface size with y flipped, so 0 is the bottom
     * edge as in OpenGL. For example, on a 1000×2000 view a touch at (250, 500) becomes (0.25,
     * 0.75). Other actions are ignored, and returning true consumes the event so MOVE and UP keep
     * arriving.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float touch_x = event.getX();
        float touch_y = event.getY();

        if (action == MotionEvent.ACTION_UP)
            mGameFieldCalculator.onTouchUp(touch_x / wuziqiGLSurfaceView.getWidth(),
                    (wuziqiGLSurfaceView.getHeight() - touch_y) / wuziqiGLSurfaceView.getHeight());
        else if (action == MotionEvent.ACTION_DOWN)
            mGameFieldCalculator.onTouchDown(touch_x / wuziqiGLSurfaceView.getWidth(),
                    (wuziqiGLSurfaceView.getHeight() - touch_y) / wuziqiGLSurfaceView.getHeight());
        else if (action == MotionEvent.ACTION_MOVE)
            mGameFieldCalculator.onTouchMove(touch_x / wuziqiGLSurfaceView.getWidth(),
                    (wuziqiGLSurfaceView.getHeight() - touch_y) / wuziqiGLSurfaceView.getHeight());
        return true;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observer callback from the changer; it does the same text update and game-over detection
        // as a timer tick.
        if (!gameFinished) {
            boolean gameover = UpdateText();

            if (gameover)
                gameFinished = true;
        }
    }
}
