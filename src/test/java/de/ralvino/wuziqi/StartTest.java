/*
 * Checks that a first launch, with no stored player ID, shows the register screen and leaves
 * exactly one bound service connection.
 */
package de.ralvino.wuziqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import de.ralvino.wuziqi.UI.LauncherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends Host {
    @Test
    public void startsOnTheRegisterScreenWithTheServiceBound() {
        LauncherActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.playerNameText));
        assertNotNull(activity.findViewById(R.id.registerButton));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
