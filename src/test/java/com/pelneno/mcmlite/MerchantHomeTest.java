/*
 * Robolectric tests of the merchant home screen, its edit form, drawer entries, back handling and
 * recreation. home() signs in with the given account and waits for the stored description, edit()
 * opens the form through the edit icon, and drawer() opens the end-side drawer and taps an entry.
 * Assertions read both the views and the ProjectModel saved in Paper under investerModel, so each
 * edit is checked on screen and in storage. One test replaces the merchant_details handler to hold
 * back the refetch after a save until the user has left the home.
 */
package com.pelneno.mcmlite;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelneno.mcmlite.activities.AboutActivity;
import com.pelneno.mcmlite.activities.MerchantHomeActivity;
import com.pelneno.mcmlite.activities.PaymentLinkActivity;
import com.pelneno.mcmlite.activities.TransactionHistoryActivityNew;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MerchantHomeTest {

    /**
     * Description of the default merchant; seeing it on screen is the sign that the home has
     * loaded.
     */
    private static final String DESCRIPTION = "Bread, cakes and catering at four outlets.";
    /**
     * A PNG from the app's own resources, supplied as the picked cover image.
     */
    private static final File PICKED = new File("src/main/res/drawable/ic_launcher.png");

    private static AppDriver home(String email, String password) {
        return AppDriver.launch(false).signIn(email, password).waitFor(MerchantHomeActivity.class).waitForText(DESCRIPTION);
    }

    private static ProjectModel stored() {
        // Reads storage on every call, so each check sees the latest saved model.
        return Paper.book().<InvesterModel>read("investerModel").getProjectModel();
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static AppDriver edit(AppDriver app) {
        // Waiting for et_merchant_name means the form fragment is in place before fields are read
        // or typed.
        return app.click("edit_icon").waitFor(() -> app.find("et_merchant_name") != null);
    }

    /** Opens the drawer once a previous close has run its course and, once it is open, taps an entry. */
    private static AppDriver drawer(AppDriver app, String entry) {
        DrawerLayout drawer = (DrawerLayout) app.view("drawer_layout");
        // isDrawerVisible stays true while any part of the drawer shows, so the wait ends only
        // when it is fully closed.
        app.waitFor(() -> !drawer.isDrawerVisible(Gravity.END)).click("menu_icon");
        // isDrawerOpen is only true once the drawer has fully opened, so the entry tap lands on a
        // settled list.
        return app.waitFor(() -> drawer.isDrawerOpen(Gravity.END)).click(entry);
    }

    @Test
    public void homeShowsTheMerchantsDetailsAndStoresThem() {
        AppDriver app = home("merchant@example.com", "merchant123");
        assertEquals("0326981005", text(app, "merchant_phone"));
        assertEquals("45 Jalan Bunga Raya, Kuala Lumpur", text(app, "merchant_address"));
        assertEquals(View.VISIBLE, app.view("iv_merchant_cover").getVisibility());
        ProjectModel merchant = stored();
        assertEquals(DESCRIPTION, merchant.getDesc());
        // The stored model keeps the description and cover address taken from the details reply.
        assertEquals("https://merchant-api.example/images/cover-5.png", merchant.getMerchant_cover_image());
    }

    /**
     * NATIVE graphics makes the picked PNG decode and encode as real bitmaps, which the cover
     * upload and the size check below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editedDetailsAreSentAndShownAfterTheRefetch() throws Exception {
        AppDriver app = edit(home("merchant@example.com", "merchant123"));
        assertEquals("City Bakery Group", text(app, "et_merchant_name"));
        assertEquals(DESCRIPTION, text(app, "et_merchant_description"));
        assertEquals("0326981005", text(app, "et_merchant_phone"));
        assertEquals("45 Jalan Bunga Raya, Kuala Lumpur", text(app, "et_merchant_address"));

        app.type("et_merchant_name", "City Bakery Co").type("et_merchant_description", "Fresh bread daily.")
                .type("et_merchant_phone", "0320001111").type("et_merchant_address", "1 Jalan Baru, Kuala Lumpur");
        // btn_cover starts a picker; idle lets it start before pick supplies the file.
        app.click("btn_cover").idle().pick(PICKED);
        // Closing the success dialog with ok lets the home refetch and show the new details.
        app.click("submit_icon").waitForText("Merchant details updated successfully.").click("ok");
        app.waitForText("Fresh bread daily.");
        assertTrue(app.shows("0320001111") && app.shows("1 Jalan Baru, Kuala Lumpur"));
        // nav_header_username lives in the drawer header, so it is found through the activity.
        assertEquals("City Bakery Co", ((TextView) app.current().findViewById(R.id.nav_header_username)).getText().toString());
        // The address saved for the cover serves the picked picture (sent as a JPEG), no placeholder.
        BufferedImage picked = ImageIO.read(PICKED), served = ImageIO.read(new URL(stored().getMerchant_cover_image()));
        // Only width and height are compared, because re-encoding to a lossy format changes pixel
        // values.
        assertEquals(picked.getWidth() + "x" + picked.getHeight(), served.getWidth() + "x" + served.getHeight());

        // Opened again, the form holds what was saved, the name included.
        edit(app);
        assertEquals("City Bakery Co", text(app, "et_merchant_name"));
        assertEquals("Fresh bread daily.", text(app, "et_merchant_description"));
    }

    @Test
    public void submitChecksTheDescriptionAndShowsTheServersRefusal() {
        AppDriver app = edit(home("sales@example.com", "sales123"));
        // An empty description is stopped on the device with a toast, before anything reaches the
        // server.
        app.type("et_merchant_description", "").click("submit_icon").idle();
        assertEquals("Please enter merchant description", ShadowToast.getTextOfLatestToast());

        // An empty name passes the local check and the server refuses it.
        app.type("et_merchant_description", "Changed").type("et_merchant_name", "").click("submit_icon");
        app.waitForText("The merchant name and description are required.");
        assertEquals(View.VISIBLE, app.view("submit_icon").getVisibility());
        // The form stays in edit mode and the stored description keeps its old value.
        assertEquals(DESCRIPTION, stored().getDesc());

        // Back leaves the form unsaved and shows the edit icon again.
        app.back(1).waitForText(DESCRIPTION);
        assertTrue(app.find("edit_icon") != null && app.find("submit_icon") == null);
    }

    @Test
    public void aRecreatedHomeKeepsOneHomeFragmentAndTheEditIcon() {
        home("merchant@example.com", "merchant123");
        // recreate() restarts the activity as a configuration change would; a single back stack
        // entry means the home fragment was not added a second time.
        MerchantHomeActivity again = Robolectric.buildActivity(MerchantHomeActivity.class).setup().recreate().get();
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.edit_icon).getVisibility());
        // submit_icon is expected INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.submit_icon).getVisibility());
    }

    @Test
    public void detailsRefetchedWhileAwayShowTheHomeOnReturn() throws Exception {
        AppDriver app = edit(home("merchant@example.com", "merchant123"));
        CountDownLatch away = new CountDownLatch(1);
        AppDriver.backend().handle("GET", "/api/merchant_details/{id}", r -> {
            // await's result is ignored, so after 20 seconds the reply goes out whether or not the
            // latch was released.
            away.await(20, TimeUnit.SECONDS);
            return new JSONArray().put(new JSONObject().put("merchant_name", "City Bakery Group").put("merchant_description", "Fresh bread daily."));
        });
        app.type("et_merchant_description", "Fresh bread daily.").click("submit_icon");
        // The user leaves for About while the refetch after the save is still held.
        drawer(app, "About").waitFor(AboutActivity.class);
        // Releasing the latch lets the refetch answer while About is in front.
        away.countDown();
        // The stored description proves the reply was handled while away; settle gives the home
        // time to process it.
        app.waitFor(() -> "Fresh bread daily.".equals(stored().getDesc())).settle(500);
        // On return the success dialog is still showing, and its ok leads to the refreshed home.
        app.click("back_img").waitFor(MerchantHomeActivity.class).click("ok").waitForText("Fresh bread daily.");
        // One back stack entry and a visible edit icon show the form closed rather than being
        // stacked again.
        assertEquals(1, ((MerchantHomeActivity) app.current()).getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, app.view("edit_icon").getVisibility());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        AppDriver app = home("sales@example.com", "sales123");
        // settle lets the history screen finish loading before back returns to the home.
        drawer(app, "Payment History").waitFor(TransactionHistoryActivityNew.class).settle(1000).back(1).waitFor(MerchantHomeActivity.class);
        drawer(app, "Help & Support").waitFor(AboutActivity.class);
        // The help entry opens AboutActivity with a "type" extra of "help".
        assertEquals("help", app.current().getIntent().getStringExtra("type"));
    }

    @Test
    public void backPressedTwiceQuicklyLeavesTheApp() {
        AppDriver app = home("merchant@example.com", "merchant123");
        app.back(1);
        // The first back only shows the exit hint.
        assertTrue(app.shows("Press back again to exit."));
        // After 1.5 seconds the first press no longer counts, so this back shows the hint again
        // and the home stays.
        app.settle(1500).back(1);
        assertTrue(app.current() instanceof MerchantHomeActivity);
        app.back(1);
        // A third back straight after the second ends the activity, leaving no current activity.
        assertNull(app.current());
    }

    @Test
    public void paymentLinkShowsTheMerchantsLink() {
        AppDriver app = drawer(home("merchant@example.com", "merchant123"), "Payment Link").waitFor(PaymentLinkActivity.class);
        // The link text comes from the signed-in merchant's data.
        assertEquals("https://payments.example/pay/5b0c7e2a-3f1d-4c6e-9a8b-2d4f6e8a1c35", text(app, "tv_payment_link"));
    }
}
