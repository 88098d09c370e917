/*
 * Drives the main screen. One button starts a game through the service binder, another asks for an
 * opponent's name and starts a named game, and the highscore table is filled from a ranking
 * fetched off the UI thread. Every way into a game sets the static gameActive flag and recreates
 * the activity, so ActivityController.Create builds the game controller. A named game that is not
 * ready yet shows a waiting dialog that polls the binder every five seconds and can be cancelled.
 * A shared flag keeps the poll, the Cancel button and the dismiss listener from handling the
 * request twice.
 */
package de.ralvino.wuziqi.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.ralvino.wuziqi.R;
import de.ralvino.wuziqi.Storage.PlayerIDProvider;
import de.ralvino.wuziqi.WebClient.ControllerClientAdapter;
import de.ralvino.wuziqi.WebClient.WebObject.Ranking;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivityController extends ActivityController {
    public MainActivityController(final AppCompatActivity activity) {
        super(activity);
    }

    public void onCreate() {
        activity.setContentView(R.layout.activity_main);

        configureGameButton();
        configureNamedGameButton();

        refreshHighscore();
    }

    /**
     * Clicks before the service connects do nothing because mBinder is still null. A false result
     * from startGame shows a network error and stays on this screen.
     */
    private void configureGameButton() {
        final Button button = activity.findViewById(R.id.startGameButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBinder != null) {
                    boolean success = mBinder.startGame();
                    if (!success)
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                    else {
                        gameActive = true;
                        activity.recreate();
                    }
                }
            }
        });
    }

    /**
     * Opens a dialog with a name field and the soft keyboard already shown. Only OK reads the name
     * and calls startNamedGame; Cancel and back just close the dialog. Like the other button, it
     * does nothing until the binder is set.
     */
    private void configureNamedGameButton() {
        final Button namedButton = activity.findViewById(R.id.startNamedGameButton);
        namedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBinder != null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                    dialogBuilder.setView(R.layout.dialog_named_game);
                    dialogBuilder.setTitle(R.string.dialog_named_caption);
                    dialogBuilder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog mAlert = (AlertDialog) dialog;
                            // The EditText lives in the dialog's own layout, so it is looked up
                            // through the dialog, not the activity.
                            EditText editText = mAlert.findViewById(R.id.otherPlayerNameText);
                            String otherPlayerName = editText.getText().toString();
                            startNamedGame(otherPlayerName, activity);
                        }
                    });
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    Dialog dialog = dialogBuilder.create();
                    // The window exists once create() has run, so the keyboard mode is set before
                    // show() and the keyboard opens together with the dialog.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Runs getPlayerRanking on an AsyncTask worker, then posts the label updates back to the UI
     * thread. The table shows five consecutive ranks starting at rank.startRank, with rank0Name to
     * rank4Name and their scores cast to int. For example, startRank 7 gives rows 7 to 11.
     */
    private void refreshHighscore() {
        // Read on the UI thread before the task starts; this controller is only created by Create
        // when an ID exists.
        final UUID playerID = PlayerIDProvider.getPlayerID(activity);

        AsyncTask.execute(new Runnable() {
                              public void run() {
                                  try {
                                      final Ranking rank = new ControllerClientAdapter().getPlayerRanking(playerID);

                                      activity.runOnUiThread(new Runnable() {
                                          public void run() {
                                              ((TextView) activity.findViewById(R.id.rank1label)).setText(Integer.toString(rank.startRank));
                                              ((TextView) activity.findViewById(R.id.rank2label)).setText(Integer.toString(rank.startRank + 1));
                                              ((TextView) activity.findViewById(R.id.rank3label)).setText(Integer.toString(rank.startRank + 2));
                                              ((TextView) activity.findViewById(R.id.rank4label)).setText(Integer.toString(rank.startRank + 3));
                                              ((TextView) activity.findViewById(R.id.rank5label)).setText(Integer.toString(rank.startRank + 4));
                                              ((TextView) activity.findViewById(R.id.name1label)).setText(rank.rank0Name);
                                              ((TextView) activity.findViewById(R.id.name2label)).setText(rank.rank1Name);
                                              ((TextView) activity.findViewById(R.id.name3label)).setText(rank.rank2Name);
                                              ((TextView) activity.findViewById(R.id.name4label)).setText(rank.rank3Name);
                                              ((TextView) activity.findViewById(R.id.name5label)).setText(rank.rank4Name);
                                              ((TextView) activity.findViewById(R.id.points1label)).setText(Integer.toString((int) rank.rank0Score));
                                              ((TextView) activity.findViewById(R.id.points2label)).setText(Integer.toString((int) rank.rank1Score));
                                              ((TextView) activity.findViewById(R.id.points3label)).setText(Integer.toString((int) rank.rank2Score));
                                              ((TextView) activity.findViewById(R.id.points4label)).setText(Integer.toString((int) rank.rank3Score));
                                              ((TextView) activity.findViewById(R.id.points5label)).setText(Integer.toString((int) rank.rank4Score));

                                              // Bolds the row whose number equals rank.rank; for
                                              // startRank 7 and rank 9 that is the third row. If
                                              // rank.rank lies outside the five rows, nothing is
                                              // bolded.
                                              if (rank.rank == rank.startRank) {
                                                  ((TextView) activity.findViewById(R.id.rank1label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.name1label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.points1label)).setTypeface(null, Typeface.BOLD);
                                              } else if (rank.rank == rank.startRank + 1) {
                                                  ((TextView) activity.findViewById(R.id.rank2label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.name2label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.points2label)).setTypeface(null, Typeface.BOLD);
                                              } else if (rank.rank == rank.startRank + 2) {
                                                  ((TextView) activity.findViewById(R.id.rank3label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.name3label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.points3label)).setTypeface(null, Typeface.BOLD);
                                              } else if (rank.rank == rank.startRank + 3) {
                                                  ((TextView) activity.findViewById(R.id.rank4label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.name4label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.points4label)).setTypeface(null, Typeface.BOLD);
                                              } else if (rank.rank == rank.startRank + 4) {
                                                  ((TextView) activity.findViewById(R.id.rank5label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.name5label)).setTypeface(null, Typeface.BOLD);
                                                  ((TextView) activity.findViewById(R.id.points5label)).setTypeface(null, Typeface.BOLD);
                                              }
                                          }
                                      });
                                  } catch (Exception e) {
                                      // Any exception from the fetch, not only network errors,
                                      // shows the toast and then finishes the activity.
                                      activity.runOnUiThread(new Runnable() {
                                          public void run() {
                                              Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                                              activity.finish();
                                          }
                                      });
                                  }
                              }
                          }
        );
    }

    /**
     * startNamedGame returns a Boolean with three outcomes. Null shows a not-found toast, true
     * enters the game at once, and false opens the waiting dialog. The null test must come first,
     * because unboxing null in the true test would throw a NullPointerException.
     */
    private void startNamedGame(String otherPlayerName, AppCompatActivity activity) {
        Boolean success = mBinder.startNamedGame(otherPlayerName);
        if (success==null) {
            Toast.makeText(activity, R.string.toast_player_not_found, Toast.LENGTH_LONG).show();
        }
        else if (success) {
            gameActive = true;
            activity.recreate();
        }
        else {
            startWaitingDialog();
        }
    }

    /**
     * Shows a waiting dialog and starts a timer that asks the binder whether the named game is
     * still pending. The dialog ends in one of three ways: the poll finds it ready, the user
     * presses Cancel, or the dialog is dismissed otherwise. Each way stops the timer, and the last
     * two also cancel the request.
     */
    private void startWaitingDialog() {
            final Timer timer = new Timer();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            dialogBuilder.setTitle(R.string.dialog_named_caption);
            dialogBuilder.setMessage(R.string.dialog_named_waiting_label);

            // A one-element array so the anonymous classes can set the flag. It marks that the
            // poll or the Cancel button has already handled the request.
            final boolean[] timercanceled={false};

            dialogBuilder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (!timercanceled[0]) {
                        timer.cancel();
                        // Set before the dismiss that follows, so onDismiss does not cancel again.
                        timercanceled[0] = true;
                        // When cancelNamedGame returns false the request was not withdrawn, so the
                        // game is entered anyway.
                        boolean canceled = mBinder.cancelNamedGame();
                        if (!canceled) {
                            gameActive = true;
                            activity.recreate();
                        }
                    }
                }
            });

            // Back presses and other dismissals get the same cancel handling, unless the poll or
            // the Cancel button already handled the request.
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Pressing Cancel also dismisses the dialog, so this listener runs after the
                // button handler; the flag set there makes it do nothing.
                public void onDismiss(DialogInterface dialog) {
                    if (!timercanceled[0]) {
                        timer.cancel();
                        boolean canceled = mBinder.cancelNamedGame();
                        if (!canceled) {
                            gameActive = true;
                            activity.recreate();
                        }
                    }
                }
            });

            final Dialog dialog = dialogBuilder.create();

            dialog.show();

            // TimerTask runs on the Timer's own thread, so the check is posted to the UI thread,
            // where the dialog and activity may be touched.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            boolean pending = mBinder.checkNamedGame();
                            if (!pending) {
                                timer.cancel();
                                // Set before dismiss(), so the dismiss listener does not call
                                // cancelNamedGame for a game that has just started.
                                timercanceled[0] = true;
                                dialog.dismiss();
                                gameActive = true;
                                activity.recreate();
                            }
                        }
                    });
                }
            };

            // First check after 5000 ms, then every 5000 ms, until one of the three handlers
            // cancels the timer.
            timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }
}
