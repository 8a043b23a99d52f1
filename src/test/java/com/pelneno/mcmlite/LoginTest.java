/*
 * Robolectric tests of sign-in, sign-up, sign-out and a stored session skipping the sign-in
 * screen. Each test launches the app through AppDriver and then checks both the screen reached and
 * what the app saved in Paper's default book under access_token and investerModel. Where two
 * accounts are used in one test, Paper.book().destroy() wipes the first session before the second
 * launch, so the second sign-in does not start from the first user's home.
 */
package com.pelneno.mcmlite;

import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.activities.LoginActivity;
import com.pelneno.mcmlite.activities.MerchantHomeActivity;
import com.pelneno.mcmlite.models.InvesterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static AppDriver signedIn(String email, String password) {
        return AppDriver.launch(false).signIn(email, password);
    }

    @Test
    public void signInTakesEachUserTypeHomeWithItsSession() {
        assertTrue(signedIn("investor@example.com", "investor123").current() instanceof InvesterCheckoutProjectsActivity);
        // The stored investor model must carry user type 5 and a help link taken from the sign-in
        // reply.
        InvesterModel investor = Paper.book().read("investerModel");
        assertEquals("5", investor.getUser_type());
        assertTrue(investor.getLinksModel().getHelp_support_faq().startsWith("https://"));

        // Without this wipe the next launch would open the investor's stored home instead of the
        // sign-in form.
        Paper.book().destroy();
        assertTrue(signedIn("merchant@example.com", "merchant123").current() instanceof MerchantHomeActivity);
        assertEquals("5", ((InvesterModel) Paper.book().read("investerModel")).getProjectModel().getId());
        // read returns the raw object and toString is called on it, so a missing token throws here
        // instead of failing the assertion.
        assertTrue(!Paper.book().read("access_token").toString().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        AppDriver app = AppDriver.launch(false);
        app.waitFor(LoginActivity.class).type("et_email", "investor@example.com").type("et_password", "wrong-one").click("btn_sign_in");
        // The server's own refusal text is shown, the app stays on LoginActivity and no token is
        // saved.
        app.waitForText("These credentials do not match our records.");
        assertTrue(app.current() instanceof LoginActivity);
        assertNull(Paper.book().read("access_token"));
    }

    @Test
    public void signInFormChecksItsFieldsFirst() {
        AppDriver app = AppDriver.launch(false).waitFor(LoginActivity.class);
        // Each click fixes the previous problem, so the messages come in this order: empty email,
        // malformed email, empty password.
        app.click("btn_sign_in").waitForText("Please enter your email address.");
        app.type("et_email", "investor@example").click("btn_sign_in").waitForText("Please enter a valid email address.");
        app.type("et_email", "investor@example.com").click("btn_sign_in").waitForText("Please enter the password.");
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void signUpCreatesAnInvestorAndSignsIn() {
        AppDriver app = AppDriver.launch(false).waitFor(LoginActivity.class);
        app.click("tv_sign_up").type("et_full_name", "Nadia Rahman").type("et_sign_up_email", "nadia@example.com")
                .type("et_phone", "0123").type("et_sign_up_password", "nadia123").type("et_password_con", "nadia123");
        // A four-digit phone number fails the eight-digit rule first; the confirmation mismatch is
        // only reported once the phone passes.
        app.click("btn_sign_up").waitForText("Contact number must have at least 8 digits.");
        app.type("et_phone", "0123456789").type("et_password_con", "nadia124").click("btn_sign_up");
        app.waitForText("The passwords do not match.");
        // Only the third submit, with all fields valid, reaches the investor home, and the stored
        // model then holds the entered full name.
        app.type("et_password_con", "nadia123").click("btn_sign_up").waitFor(InvesterCheckoutProjectsActivity.class);
        assertEquals("Nadia Rahman", ((InvesterModel) Paper.book().read("investerModel")).getFullname());
    }

    @Test
    public void signOutFromEachHomeEndsTheSession() {
        AppDriver app = signedIn("investor@example.com", "investor123");
        // Sign-out asks for confirmation; after Yes the login screen shows and both stored keys
        // are gone.
        app.click("menu_icon").click("sign_out_btn").click("Yes").waitFor(LoginActivity.class);
        assertNull(Paper.book().read("access_token"));
        assertNull(Paper.book().read("investerModel"));

        // A fresh launch is needed because the investor's sign-out left the app on the login
        // screen.
        app = AppDriver.launch(false).signIn("merchant@example.com", "merchant123");
        app.click("menu_icon").click("sign_out_btn").click("Yes").waitFor(LoginActivity.class);
        assertNull(Paper.book().read("access_token"));
    }

    @Test
    public void aStoredSessionSkipsTheSignInScreen() {
        signedIn("merchant@example.com", "merchant123");
        // A launch after sign-in, without wiping storage, goes straight to that user type's home.
        AppDriver.launch(false).waitFor(MerchantHomeActivity.class);
        // Wiping between the two cases keeps the investor launch from reusing the merchant
        // session.
        Paper.book().destroy();
        signedIn("investor@example.com", "investor123");
        AppDriver.launch(false).waitFor(InvesterCheckoutProjectsActivity.class);
    }
}
