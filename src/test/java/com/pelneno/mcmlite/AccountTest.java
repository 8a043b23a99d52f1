/*
 * End-to-end tests of the account screens, run under Robolectric through AppDriver. Each test
 * launches the app, signs in as an investor or a merchant, and opens a screen from the side menu.
 * It then types, clicks and waits until the expected text or activity appears. Checks cover screen
 * text, toasts, drawable ids, the user stored in Paper, a web view's loaded address, and
 * parameters captured by a handler added on AppDriver.backend(). A wait fails after 20 seconds
 * with the screen's text, so a wrong expectation shows up as a timeout.
 */
package com.pelneno.mcmlite;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mcmlite.activities.AboutActivity;
import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.activities.MerchantHomeActivity;
import com.pelneno.mcmlite.activities.MerchantMyAccountActivity;
import com.pelneno.mcmlite.activities.MyAccountActivity;
import com.pelneno.mcmlite.activities.RegisterAsMechantActivity;
import com.pelneno.mcmlite.activities.UpdateNameAndEmailActivity;
import com.pelneno.mcmlite.activities.UpdatePasswordActivity;
import com.pelneno.mcmlite.models.InvesterModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen at 360 by 640 dp, xhdpi, which sets the display size that AppDriver's drawing
 * frame and on-screen checks use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Launches without printing, signs in, and waits for the investor home activity, where both
     * investor test users land.
     */
    private static AppDriver investor(String email, String password) {
        return AppDriver.launch(false).signIn(email, password).waitFor(InvesterCheckoutProjectsActivity.class);
    }

    /**
     * Waits for the item's text because the drawer may still be sliding in. The final idle lets
     * AppDriver follow the activity the click started.
     */
    private static AppDriver menu(AppDriver app, String item) {
        return app.click("menu_icon").waitForText(item).click(item).idle();
    }

    /**
     * Returns the resource id that a card row's icon drawable was created from. row is a child
     * index of the RecyclerView, so it counts laid-out rows only.
     */
    private static int icon(AppDriver app, int row) {
        RecyclerView rv = (RecyclerView) app.view("my_account_saved_cards_rv");
        Drawable d = ((ImageView) rv.getChildAt(row).findViewById(R.id.icon_img)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void myAccountShowsTheProfileAndEachCardWithItsSchemeIcon() {
        // Waits for a masked card number before any assertion, since the cards arrive after the
        // screen opens.
        AppDriver app = menu(investor("investor@example.com", "investor123"), "My Account")
                .waitFor(MyAccountActivity.class).waitForText("6250 XXXX XXXX 0017");
        assertTrue(app.shows("Aina Rahman") && app.shows("investor@example.com"));
        assertEquals(4, ((RecyclerView) app.view("my_account_saved_cards_rv")).getAdapter().getItemCount());
        // Each row's icon follows its card's scheme, and the expected ids for rows 0 to 3 pin the
        // list order as well.
        assertEquals(R.drawable.american_express_card, icon(app, 0));
        assertEquals(R.drawable.master_card_icon, icon(app, 1));
        assertEquals(R.drawable.visa_card_icon, icon(app, 2));
        assertEquals(R.drawable.union_pay_card, icon(app, 3));
        assertFalse(app.shows("No saved cards"));
    }

    @Test
    public void deletingACardAfterItsConfirmRemovesItAtTheStandInAndFromTheList() {
        AppDriver app = menu(investor("investor2@example.com", "investor456"), "My Account").waitForText("4012 XXXX XXXX 1881");
        // Deletion asks first, and the dialog names the card's scheme and expiry.
        app.click("delete_icon").waitForText("Delete this card?");
        assertTrue(app.shows("VISA") && app.shows("Expiry 09/2029"));
        app.click("No").idle();
        assertTrue(app.shows("4012 XXXX XXXX 1881"));
        // Waits until the card's text is gone, then checks the toast that the app showed for it.
        app.click("delete_icon").waitForText("Delete this card?").click("Yes")
                .waitFor(() -> !app.shows("4012 XXXX XXXX 1881"));
        assertEquals("Card deleted successfully.", ShadowToast.getTextOfLatestToast());
        app.click("back_img").waitFor(InvesterCheckoutProjectsActivity.class);
        // Reopening My Account starts a new activity, so the empty-list text shows that the
        // deletion outlasted the screen that made it.
        menu(app, "My Account").waitForText("No saved cards");
    }

    @Test
    public void nameAndEmailAreCheckedSavedAndShownOnMyAccount() {
        AppDriver app = menu(investor("investor@example.com", "investor123"), "My Account").waitForText("6250 XXXX XXXX 0017");
        app.click("email_edit_btn").waitFor(UpdateNameAndEmailActivity.class);
        // Each click shows one error. Fixing the fields one at a time means each message also
        // shows that the checks before it passed.
        app.type("et_full_name", " A ").click("btn_update").waitForText(str(R.string.fullname_min_validation));
        app.type("et_full_name", "Aina Rahim").type("et_email", "").click("btn_update").waitForText(str(R.string.email_empty));
        app.type("et_email", "aina@example").click("btn_update").waitForText(str(R.string.email_invalid));
        // The address belongs to the other test user, so this refusal comes from the backend, not
        // from the form.
        app.type("et_email", "investor2@example.com").click("btn_update").waitForText("The email has already been taken.");
        app.type("et_email", "aina@example.com").click("btn_update").waitForText("Your profile has been updated.").click("ok")
                .waitFor(MyAccountActivity.class).waitForText("aina@example.com").waitForText("6250 XXXX XXXX 0017");
        assertTrue(app.shows("Aina Rahim"));
        // The update also rewrites the user kept in Paper under "investerModel".
        InvesterModel stored = Paper.book().read("investerModel");
        assertEquals("Aina Rahim", stored.getFullname());
        assertEquals("aina@example.com", stored.getEmail());
        app.click("name_edit_btn").waitFor(UpdateNameAndEmailActivity.class);
    }

    @Test
    public void passwordChecksEachFieldThenTheServerUpdatesIt() {
        AppDriver app = menu(investor("investor@example.com", "investor123"), "My Account").waitFor(MyAccountActivity.class);
        app.click("password_edit_btn").waitFor(UpdatePasswordActivity.class);
        // The checks run in this order: current password, new password, then whether the
        // confirmation matches.
        app.click("btn_update").waitForText(str(R.string.current_password_empty));
        app.type("et_current_password", "investor123").click("btn_update").waitForText(str(R.string.password_empty));
        app.type("et_new_password", "secret99").type("et_password_con", "secret98").click("btn_update").waitForText(str(R.string.password_con_password_mismatch));
        // A wrong current password passes the form's checks and is refused with the backend's
        // message.
        app.type("et_current_password", "wrong123").type("et_password_con", "secret99").click("btn_update")
                .waitForText("The current password is incorrect.").click("ok").idle();
        assertTrue(app.current() instanceof UpdatePasswordActivity);
        // "abc" passes the match check but is refused for being under 6 characters.
        app.type("et_current_password", "investor123").type("et_new_password", "abc").type("et_password_con", "abc").click("btn_update")
                .waitForText("The new password must be at least 6 characters.");
        app.type("et_new_password", "secret99").type("et_password_con", "secret99").click("btn_update")
                .waitForText("Your password has been updated.").click("ok").waitFor(MyAccountActivity.class);
    }

    @Test
    public void aPasswordUpdateThatGetsNoAnswerSaysSo() {
        AppDriver app = menu(investor("investor@example.com", "investor123"), "My Account").waitFor(MyAccountActivity.class);
        app.click("password_edit_btn").waitFor(UpdatePasswordActivity.class);
        // The fields are filled before the backend stops, so the failure hits the update request
        // itself, not sign-in or screen loading.
        app.type("et_current_password", "investor123").type("et_new_password", "secret99").type("et_password_con", "secret99");
        // The server goes away; the next test starts a new one.
        ((Runnable) System.getProperties().remove("backend.live")).run();
        app.click("btn_update").waitForText(str(R.string.something_wrong_with_connection));
    }

    @Test
    public void merchantMyAccountShowsTheProfileOpensThePasswordFormAndAboutShowsTheVersion() {
        AppDriver app = AppDriver.launch(false).signIn("merchant@example.com", "merchant123").waitFor(MerchantHomeActivity.class);
        menu(app, "My Account").waitFor(MerchantMyAccountActivity.class);
        assertTrue(app.shows("Mei Lim") && app.shows("merchant@example.com"));
        // Cancel on the password form returns to the merchant's account screen, which is where the
        // form was opened from.
        app.click("password_edit_btn").waitFor(UpdatePasswordActivity.class).click("btn_cancel").waitFor(MerchantMyAccountActivity.class);
        app.click("back_img").waitFor(MerchantHomeActivity.class);
        menu(app, "About").waitFor(AboutActivity.class).waitForText("Version 1.0");
    }

    @Test
    public void registerAsMerchantIsRecordedAndLeadsBackHome() {
        AppDriver app = menu(investor("investor@example.com", "investor123"), "Register As A Merchant").waitFor(RegisterAsMechantActivity.class);
        // The form starts filled with the signed-in user's name, email and phone.
        assertEquals("Aina Rahman", text(app, "et_full_name"));
        assertEquals("investor@example.com", text(app, "et_email"));
        assertEquals("0123456789", text(app, "et_ph"));
        // After OK on the thank-you dialog, the app returns to the investor home, and the test
        // waits for its list to load before opening the menu again.
        app.type("et_companyname", "Aina Florists").select("typeofAppSpinner", "Retail").click("btn_register")
                .waitForText("Thank you, Aina Rahman.").click("OK").waitFor(InvesterCheckoutProjectsActivity.class)
                .waitForText("Campus Fees Office").click("menu_icon").waitForText("About");
        // Once the user has registered, the menu no longer offers to register as a merchant.
        assertFalse(app.shows("Register As A Merchant"));
    }

    @Test
    public void registerChecksEachFieldTheFraudScoreAndSendsTheOthersText() {
        AppDriver app = menu(investor("investor@example.com", "investor123"), "Register As A Merchant").waitFor(RegisterAsMechantActivity.class);
        // The checks run in field order: name, phone length, email format, company, category, then
        // the Others text when that category is chosen.
        app.type("et_full_name", "A").click("btn_register").waitForText(str(R.string.fullname_min_validation));
        app.type("et_full_name", "Aina Rahman").type("et_ph", "0123").click("btn_register").waitForText(str(R.string.contact_no_min_validation));
        app.type("et_ph", "0123456789").type("et_email", "aina@").click("btn_register").waitForText(str(R.string.email_invalid));
        app.type("et_email", "aina@mailinator.example").click("btn_register").waitForText(str(R.string.company_empty));
        app.type("et_companyname", "Aina Florists").click("btn_register").waitForText(str(R.string.businesscat_empty));
        app.select("typeofAppSpinner", "Others (Please Specify)").idle().click("btn_register").waitForText(str(R.string.others_empty));
        // This address passed the format check earlier, so this second email error, shown in a
        // dialog with OK, comes from a check made only after every field is valid.
        app.type("et_others", "Florist").click("btn_register").waitForText(str(R.string.email_invalid)).click("OK").idle();
        assertTrue(app.current() instanceof RegisterAsMechantActivity);
        Map<String, String> sent = new HashMap<>();
        // Handles the register request from here on: it records the posted fields and answers with
        // a one-element JSON array of type Success, whose message the app shows.
        AppDriver.backend().handle("POST", "/api/registerInterest", r -> {
            for (String k : new String[]{"name", "phone", "email", "company", "business_category"}) sent.put(k, r.p(k));
            return new JSONArray().put(new JSONObject().put("type", "Success").put("message", "Received."));
        });
        app.type("et_email", "aina@example.com").click("btn_register").waitForText("Received.");
        // With Others chosen, the typed text is sent as the business category in place of the
        // spinner label.
        assertEquals("Florist", sent.get("business_category"));
        assertEquals("aina@example.com", sent.get("email"));
    }

    @Test
    public void helpShowsTheFaqPageWithTheUsersEmailAndNameAndAboutTheVersion() {
        AppDriver app = investor("investor@example.com", "investor123");
        menu(app, "About").waitFor(AboutActivity.class).waitForText("Version 1.0");
        app.click("back_img").waitFor(InvesterCheckoutProjectsActivity.class);
        menu(app, "Help & Support").waitFor(AboutActivity.class);
        // The help page is loaded with the user's email and name as percent-encoded query
        // parameters. AppDriver reads the last address the web view loaded.
        assertEquals("https://payments.example/help-support?email=investor%40example.com&name=Aina%20Rahman", app.loadedUrl("webView"));
        // Help reuses AboutActivity but without the version text.
        assertFalse(app.shows("Version"));
    }

    @Test
    public void aHelpPageResourceFailingAfterHelpIsLeftIsIgnored() {
        AppDriver app = menu(investor("investor@example.com", "investor123"), "Help & Support").waitFor(AboutActivity.class);
        // The web view is kept before leaving, so its client can still be called after the screen
        // is gone.
        WebView web = (WebView) app.current().findViewById(R.id.webView);
        app.click("back_img").waitFor(InvesterCheckoutProjectsActivity.class);
        // Reports to the left screen's WebViewClient that a sub-resource, not the main frame,
        // failed to load, passing a null error.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://payments.example/help-support/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        // The error must neither move the app off the home screen nor throw.
        assertTrue(app.current() instanceof InvesterCheckoutProjectsActivity);
    }

    private static String str(int id) {
        // Resolves a string resource, so the assertions follow the app's own messages.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(AppDriver app, String id) {
        // Goes through AppDriver.view, which waits until the field is shown.
        return ((TextView) app.view(id)).getText().toString();
    }
}
