package de.ralvino.wuziqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import de.ralvino.wuziqi.UI.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startsOnTheRegisterScreenWithTheServiceBound() {
        LauncherActivity activity = Host.launch();
        assertNotNull(activity.findViewById(R.id.playerNameText));
        assertNotNull(activity.findViewById(R.id.registerButton));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
