/*
 * Launches the app twice, each time from a freshly started server. A first start stops on the
 * registration screen with its number step showing. With the registration preferences seeded, the
 * launcher activity finishes itself, and the main screen it started is brought up with follow and
 * checked for its tabs. Each test writes a screenshot of the screen it lands on.
 */
package com.hl.ello;

import chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the manifest's Application and providers, then the activity the
 * launcher resolves; each test writes a PNG of the screen it lands on into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void startServer() throws Exception {
        AppRun.startServer();
    }

    @After
    public void stopServer() {
        // Stopped after every test so the next test's startServer starts its own instance.
        ChatServer.stop();
    }

    @Test
    public void firstStartShowsRegistration() throws Exception {
        Activity activity = AppRun.launch();
        AppRun.png(activity, "app-start.png");

        assertEquals("com.hl.ello.ui.activities.RegistrationActivity", activity.getClass().getName());
        // The Application class named in the manifest has to be the one running, since launch goes
        // through the manifest's entries.
        assertEquals("com.hl.ello.util.ElloCommon", activity.getApplication().getClass().getName());
        assertFalse(activity.isFinishing());
        // Only the number step shows at first, with the code field hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobileNo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sms).getVisibility());
    }

    @Test
    public void registeredDeviceOpensMainScreen() throws Exception {
        AppRun.registeredDevice("Asha", "+91 98765 43210");

        Activity launcher = AppRun.launch();
        // On a registered device the launcher activity finishes, so the main screen is reachable
        // only through the intent it started.
        assertTrue(launcher.isFinishing());
        Activity main = AppRun.follow(launcher);
        AppRun.png(main, "app-main.png");

        assertEquals("com.hl.ello.ui.activities.ChatMainActivity", main.getClass().getName());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The main screen opens with three tabs, and Chats is the one selected.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
    }
}
