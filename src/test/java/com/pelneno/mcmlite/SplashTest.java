/*
 * Launches the app under Robolectric through AppDriver, after changing the backend's settings
 * where a test needs to. A plain start reaches sign-in. Maintenance, a raised minimum version and
 * a null network each keep the app on the launch screen with a message.
 */
package com.pelneno.mcmlite;

import com.pelneno.mcmlite.activities.LoginActivity;
import com.pelneno.mcmlite.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void checksPassAndWithoutASessionTheSignInScreenFollows() {
        assertTrue(AppDriver.launch(false).waitFor(LoginActivity.class).shows("Sign In"));
    }

    @Test
    public void maintenanceShowsItsDescriptionAndGoesNoFurther() throws Exception {
        // Settings are changed before launch so the launch checks read them.
        AppDriver.backend().settings().put("maintenance", true).put("maintenance_description", "Back at 02:00.");
        // settle lets more time pass, so the next check shows the app stayed on this screen.
        AppDriver app = AppDriver.launch(false).waitForText("Back at 02:00.").settle(3000);
        assertTrue(app.current() instanceof SplashScreenActivity);
        app.click("OK").idle();
        // No current activity left means the app closed after the dialog.
        assertTrue(app.current() == null);
    }

    @Test
    public void anOldVersionIsAskedToUpdate() throws Exception {
        // Raises the minimum version so the version check comes out below it.
        AppDriver.backend().settings().put("min_app_version", "1.2");
        AppDriver app = AppDriver.launch(false).waitForText("There is a newer version available for UPayMe.").settle(3000);
        assertTrue(app.current() instanceof SplashScreenActivity);
        app.click("Update").idle();
        // The Update button's intent leaves the app; the first intent sent outside is checked for
        // this package's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.pelneno.mcmlite", app.external().get(0).getDataString());
    }

    @Test
    public void offlineItSaysSoAndGoesNoFurther() {
        AppDriver.network(null);
        AppDriver app = AppDriver.launch(false).waitForText("Something went wrong with the connection. Please try again later.").settle(3000);
        assertTrue(app.current() instanceof SplashScreenActivity);
    }
}
