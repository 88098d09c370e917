/*
 * Handles the name registration screen. A click sends the entered name to
 * ControllerClientAdapter.registerPlayer, stores the returned ID through PlayerIDProvider and
 * recreates the activity. ActivityController.Create then finds the ID and opens the main screen.
 */
package de.ralvino.wuziqi.UI;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.ralvino.wuziqi.R;
import de.ralvino.wuziqi.Storage.PlayerIDProvider;
import de.ralvino.wuziqi.WebClient.ControllerClientAdapter;
import de.ralvino.wuziqi.WebClient.WebException;
import de.ralvino.wuziqi.WebClient.WebObject.PlayerRegistration;

public class RegisterActivityController extends ActivityController
        implements View.OnClickListener {

    public RegisterActivityController(final AppCompatActivity activity) {
        super(activity);
    }

    public void onCreate() {
        activity.setContentView(R.layout.activity_user);

        Button button = activity.findViewById(R.id.registerButton);
        button.setOnClickListener(this);
    }

    public void onClick(View v) {
        TextView editText = activity.findViewById(R.id.playerNameText);

        PlayerRegistration playerRegistration = null;

        // A WebException only shows a network error toast and leaves the screen as it is, so the
        // user can press again.
        try {
            playerRegistration =  (new ControllerClientAdapter()).registerPlayer(editText.getText().toString());
        }
        catch (WebException e) {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // A registration with a null ID is reported as a name already in use, and the player stays
        // on this screen to try another name.
        if (playerRegistration.id != null) {
            PlayerIDProvider.setPlayerID(activity, playerRegistration.id);

            activity.recreate();
        }
        else
            Toast.makeText(activity, R.string.register_name_in_use, Toast.LENGTH_SHORT).show();
    }
}
