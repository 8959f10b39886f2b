/*
 * Builds MainActivity through Robolectric's full setup and checks its first screen: the running
 * application is the app's Application class, the toolbar is shown with the app name as its title,
 * the navigation menu has four items with line status checked, and the main frame holds a
 * LineStatusFragment.
 */
package br.com.peltelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import br.com.peltelor.android.activity.MainActivity;
import br.com.peltelor.android.application.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.fragment.LineStatusFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        // Gets TestApp's StatusServer once for the class, before any activity is built.
        TestApp.server();
    }

    @Test
    public void startsWithToolbarDrawerAndLineStatusList() throws Exception {
        // Runs before the activity is built, so whatever it installs is in place when setup()
        // runs.
        TestApp.installProviders();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        try {
            assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
            final Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertTrue(toolbar.isShown());
            assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
            final Menu menu = activity.getNavigationView().getMenu();
            assertEquals(4, menu.size());
            assertTrue(menu.findItem(R.id.menu_main_notifications).isVisible());
            assertTrue(menu.findItem(R.id.menu_main_line_status).isChecked());
            assertFalse(menu.findItem(R.id.menu_privacy_policy).isChecked());
            assertSame(LineStatusFragment.class, activity.getSupportFragmentManager()
                    .findFragmentById(R.id.activity_main_frame_layout).getClass());
        } finally {
            // Teardown sits in the finally block so a failed assertion still destroys the activity
            // instead of leaving it running into the next test.
            controller.pause().stop().destroy();
        }
    }
}
