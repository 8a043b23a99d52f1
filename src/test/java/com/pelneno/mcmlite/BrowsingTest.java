/*
 * Drives an investor's browsing through the app with AppDriver: signing in, paging, searching and
 * refreshing the home's three merchant lists, the view all grid, the drawer, favourites kept in
 * step across screens, merchants' screens and the grid home. Each test starts from home(), which
 * signs in and waits for the first page of corporate merchants. Some tests change the Backend the
 * driver serves from before acting, either by editing its db under the backend's monitor (picture)
 * or by swapping a route's handler, and then check how the screens take the change. Counts come
 * from AppDriver.count on a named list.
 */
package com.pelneno.mcmlite;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivityGrid;
import com.pelneno.mcmlite.activities.MerchantFieldsActivity;
import com.pelneno.mcmlite.activities.MyAccountActivity;
import com.pelneno.mcmlite.activities.PelnenoFieldsActivity;
import com.pelneno.mcmlite.activities.RegisterAsMechantActivity;
import com.pelneno.mcmlite.activities.SalesPersonActivityGrid;
import com.pelneno.mcmlite.activities.SubMerchantActivity;
import com.pelneno.mcmlite.activities.TransactionHistoryActivityNew;
import com.pelneno.mcmlite.activities.ViewAllMerchantActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An investor finds merchants: the home's sections, view all, favourites, merchants' screens and the grid home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowsingTest {

    private static AppDriver home() {
        // The false passed to launch is used in every test here, including the relaunch near the
        // end of the grid home test.
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        // Returns only once the corporate list has at least one row, so callers can count rows
        // without racing the first load.
        return app.waitFor(() -> app.count("corporate_recycler_view") > 0);
    }

    /** Scrolls view all's grid to its top and again to its end, as a user asking for more does. */
    private static AppDriver scrollAgain(AppDriver app) {
        ((RecyclerView) app.view("all_merchant_recycler_view")).scrollToPosition(0);
        return app.idle().scroll("all_merchant_recycler_view");
    }

    /** Gives the stand-in's merchant with this id another picture address. */
    private static void picture(String id, String url) throws Exception {
        Backend backend = AppDriver.backend();
        // Taking the backend's monitor keeps this edit of its db from interleaving with other code
        // that locks the same object, such as the shimmer check in the refresh test.
        synchronized (backend) {
            // The db field is reached by reflection and changed in place, so the next request for
            // merchants sees the new address.
            JSONArray merchants = ReflectionHelpers.<JSONObject>getField(backend, "db").getJSONArray("merchants");
            for (int i = 0; i < merchants.length(); i++) {
                // Every merchant whose id matches is changed, not only the first. A merchant with
                // no id yields an empty optString and is skipped unless the id asked for is empty
                // too.
                if (merchants.getJSONObject(i).optString("id").equals(id)) merchants.getJSONObject(i).put("image_path", url);
            }
        }
    }

    /** The favourite box in the list row that shows this name. */
    private static CheckBox box(AppDriver app, String name) {
        // row(name) finds the list row that shows this text; the box is looked up inside that row,
        // so it can't pick up a chk_fav from another row.
        return app.row(name).findViewById(R.id.chk_fav);
    }

    @Test
    public void homeSectionsPageToTheirEndsAndRefreshWithTheirShimmer() {
        AppDriver app = home();
        // The shimmer container is already gone from the screen once the first page is drawn.
        assertEquals(11, app.count("corporate_recycler_view"));
        assertNull(app.find("corporate_shimmer_view_container"));
        assertEquals(5, app.count("favourite_recycler_view"));

        // Scrolling the corporate list to its end loads one more page, taking its count from 11 to
        // 13.
        app.scroll("corporate_recycler_view").waitFor(() -> app.count("corporate_recycler_view") == 13);
        RecyclerView.Adapter<?> individual = app.list("individual_recycler_view").getAdapter();
        // The first and last items share a view type, so after a page has fully loaded the list
        // has no extra loading row at its end.
        assertEquals("no individual merchant is drawn as the loading row", individual.getItemViewType(0), individual.getItemViewType(individual.getItemCount() - 1));
        app.scroll("individual_recycler_view").waitFor(() -> app.count("individual_recycler_view") == 12);

        // The pull and the shimmer check both happen while this test holds the backend's monitor,
        // so the check runs before the refreshed pages can be drawn.
        synchronized (AppDriver.backend()) {
            app.pull("merchants_swipe_to_refresh");
            assertTrue(app.find("favourite_shimmer_view_container") != null && app.find("individual_shimmer_view_container") != null);
        }
        // After the refresh both lists are back to their first-page size of 11, even though they
        // held 13 and 12 before it.
        app.waitFor(() -> app.count("corporate_recycler_view") == 11 && app.count("individual_recycler_view") == 11);
    }

    @Test
    public void homeSearchWantsTwoCharactersAndClearingItReloadsFromPageOne() {
        AppDriver app = home();
        app.scroll("individual_recycler_view").waitFor(() -> app.count("individual_recycler_view") == 12);
        // A one-character query only brings up the message and loads nothing.
        app.type("et_search", "e").click("ivSearch").waitForText("Please enter at least 2 characters to search.");

        app.type("et_search", "Harbour").click("ivSearch").waitFor(() -> app.count("corporate_recycler_view") == 1);
        assertEquals(1, app.count("favourite_recycler_view"));
        // The individual list disappears from the screen when the search finds none of that type.
        assertNull(app.find("individual_recycler_view"));
        // Going back clears the search and reloads from page one: the individual list, which held
        // 12 after its scroll, is back to 11.
        app.back(1).waitFor(() -> app.count("individual_recycler_view") == 11 && app.count("corporate_recycler_view") == 11);

        app.type("et_search", "er").click("ivSearch").waitFor(() -> app.count("corporate_recycler_view") == 4);
        // View all opens with the home's current query and not a fresh list, so it shows the same
        // 4 corporate matches.
        app.click("corporate_view_all_btn").waitFor(ViewAllMerchantActivity.class);
        app.waitFor(() -> app.count("all_merchant_recycler_view") == 4);
        assertTrue(app.shows("Lakeside Property") && !app.shows("Campus Fees Office"));
    }

    @Test
    public void drawerOpensEachItemsScreenAndBackTwiceExits() {
        AppDriver app = home();
        String[] items = {"My Account", "Payment History", "Register As A Merchant"};
        Class<?>[] screens = {MyAccountActivity.class, TransactionHistoryActivityNew.class, RegisterAsMechantActivity.class};
        // items and screens are paired by index, so the two arrays must stay the same length and
        // order.
        for (int i = 0; i < items.length; i++) {
            // Copied into an effectively final local so the lambda below can capture it.
            Class<?> screen = screens[i];
            app.click("menu_icon").click(items[i]).waitFor(() -> screen.isInstance(app.current()));
            // Each pass comes back to a loaded home before opening the drawer again.
            app.backWhenLoaded().waitFor(InvesterCheckoutProjectsActivity.class).waitFor(() -> app.count("corporate_recycler_view") > 0);
        }
        // The first back on the home only shows the toast; the second finishes the activity, and
        // after that current() is null.
        app.back(1).waitForText("Press back again to exit.");
        assertTrue(app.current() instanceof InvesterCheckoutProjectsActivity);
        app.back(1);
        assertNull(app.current());
    }

    @Test
    public void viewAllShowsOneTypeInAGridPagesSearchesAndRefreshes() {
        AppDriver app = home();
        app.click("corporate_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        // Opened from the corporate section, view all lists only that type, so an individual
        // merchant is absent.
        assertTrue(app.shows("corporate") && !app.shows("Aisyah Tuition"));
        app.scroll("all_merchant_recycler_view").waitFor(() -> app.count("all_merchant_recycler_view") == 13);
        app.type("et_search", "tel").click("ivSearch").waitFor(() -> app.count("all_merchant_recycler_view") == 1);
        assertTrue(app.shows("Metro Telco"));
        app.pull("all_merchant_swipe_to_refresh").waitFor(() -> app.count("all_merchant_recycler_view") == 11);
        // The refresh also empties the search field, so its hint shows again along with the first
        // page of 11.
        assertTrue(app.shows("[Search merchants]"));
        app.click("Campus Fees Office").waitFor(PelnenoFieldsActivity.class);
    }

    @Test
    public void viewAllPagesOnOnceASearchIsCleared() {
        AppDriver app = home();
        app.click("corporate_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        app.type("et_search", "tel").click("ivSearch").waitFor(() -> app.count("all_merchant_recycler_view") == 1);
        // Emptying the field reloads without tapping search; the following scroll must still reach
        // 13, so paging works again once the filter is gone.
        app.type("et_search", "").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        app.scroll("all_merchant_recycler_view").waitFor(() -> app.count("all_merchant_recycler_view") == 13);
    }

    @Test
    public void viewAllAsksAgainForAPageThatFailedToLoad() {
        AppDriver app = home();
        app.click("corporate_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        Backend backend = AppDriver.backend();
        // The existing merchants handler is read from the routes map by reflection so the wrapper
        // below can pass later requests on to it.
        Backend.Handler merchants = ReflectionHelpers.<Map<String, Backend.Handler>>getField(backend, "routes").get("GET /api/merchants");
        AtomicBoolean failed = new AtomicBoolean();
        backend.handle("GET", "/api/merchants", r -> {
            // getAndSet returns false only on its first call, so exactly one request fails and the
            // rest are served as normal.
            if (!failed.getAndSet(true)) throw new IllegalStateException("busy");
            return merchants.handle(r);
        });
        // The wait ends once the failing request has been made; settle then lets the screen finish
        // handling the error before the retry.
        app.scroll("all_merchant_recycler_view").waitFor(failed::get).settle(1000);
        scrollAgain(app).waitFor(() -> app.count("all_merchant_recycler_view") == 13);
    }

    @Test
    public void viewAllAsksAgainForAPageScrolledToOffline() {
        AppDriver app = home();
        app.click("corporate_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        // The value network returns is kept and given back two lines down, so the connection comes
        // back as it was before the test went offline.
        NetworkInfo online = AppDriver.network(null);
        app.scroll("all_merchant_recycler_view").waitForText("Please check your internet connection.");
        AppDriver.network(online);
        // The page that failed offline is requested again on the next scroll to the end, reaching
        // 13.
        scrollAgain(app).waitFor(() -> app.count("all_merchant_recycler_view") == 13);
    }

    @Test
    public void viewAllPulledOfflineStopsItsSpinnerAndSaysSo() {
        AppDriver app = home();
        app.click("corporate_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        AppDriver.network(null);
        app.pull("all_merchant_swipe_to_refresh").waitForText("Please check your internet connection.");
        // The spinner must not keep turning after the offline message, and the list shows its
        // empty text.
        assertFalse(((SwipeRefreshLayout) app.view("all_merchant_swipe_to_refresh")).isRefreshing());
        assertTrue(app.shows("No merchants found"));
    }

    @Test
    public void aMerchantWithoutAPictureShowsNoSpinnerInViewAll() throws Exception {
        AppDriver app = home();
        // The edit is made before view all opens, so the grid's first page already holds the blank
        // picture address.
        picture("3", "");
        app.click("corporate_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") > 10);
        // With an empty picture address the row's progress bar is GONE, not left visible for an
        // image that never loads.
        assertEquals(View.GONE, app.row("Green Valley Water").findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void favouritesAddedOrRemovedOnOneScreenShowOnTheOthers() {
        AppDriver app = home();
        assertTrue("an outlet's favourite shows ticked", box(app, "City Bakery Group").isChecked());
        // Ticking a favourite from the home asks for confirmation, and Yes takes the favourites
        // list from 5 to 6.
        app.clickIn("Campus Fees Office", "chk_fav").click("Yes").waitFor(() -> app.count("favourite_recycler_view") == 6);
        assertTrue(box(app, "Campus Fees Office").isChecked());

        app.click("favourite_view_all_btn").waitFor(() -> app.count("all_merchant_recycler_view") == 6);
        assertTrue("an outlet's favourite shows ticked", box(app, "City Bakery Group").isChecked());
        // Unticking in view all happens without a dialog; the home shows it on return, dropping to
        // 5.
        app.clickIn("City Bakery Group", "chk_fav").waitFor(() -> !box(app, "City Bakery Group").isChecked());
        app.backWhenLoaded().waitFor(InvesterCheckoutProjectsActivity.class).waitFor(() -> app.count("favourite_recycler_view") == 5);
        // Unticking on a merchant's fields screen reaches the home too: 5 becomes 4.
        app.click("Harbour Electric").waitFor(MerchantFieldsActivity.class).click("chk_fav").backWhenLoaded().waitFor(InvesterCheckoutProjectsActivity.class);
        app.waitFor(() -> app.count("favourite_recycler_view") == 4);

        app.type("et_search", "Bakery").click("ivSearch").waitFor(() -> app.count("corporate_recycler_view") == 1);
        // The merchant unticked in view all is added back from its sub-merchant screen, which does
        // ask first, so the count returns to 5.
        app.click("City Bakery Group").waitFor(SubMerchantActivity.class).click("chk_fav").click("Yes");
        app.waitFor(() -> ((CheckBox) app.view("chk_fav")).isChecked()).backWhenLoaded().waitFor(InvesterCheckoutProjectsActivity.class);
        app.waitFor(() -> app.count("favourite_recycler_view") == 5);

        app.type("et_search", "er").click("ivSearch").waitFor(() -> app.count("corporate_recycler_view") == 4);
        // The settle pause lets any later load finish, so the count of 4 shows view all keeps the
        // home's search result instead of replacing it with a full page.
        app.click("corporate_view_all_btn").waitFor(ViewAllMerchantActivity.class).settle(1500);
        assertEquals("view all lists the home's search result", 4, app.count("all_merchant_recycler_view"));
    }

    @Test
    public void aTappedMerchantShowsItsNotesThenItsScreen() {
        AppDriver app = home();
        // A merchant that has notes shows them in a dialog first, and OK leads on to its fields
        // screen; the next merchant has none and opens its screen directly.
        app.click("Green Valley Water").waitForText("Payments made after 6 pm are credited on the next working day.");
        app.click("OK").waitFor(MerchantFieldsActivity.class).backWhenLoaded().waitFor(InvesterCheckoutProjectsActivity.class);
        app.click("Campus Fees Office").waitFor(PelnenoFieldsActivity.class).backWhenLoaded().waitFor(InvesterCheckoutProjectsActivity.class);

        app.click("City Bakery Group").waitFor(SubMerchantActivity.class).waitFor(() -> app.count("sub_merchant_recycler_view") == 4);
        // suggest filters the sub-merchant list as the text is typed, taking it from 4 rows to 1;
        // the pull afterwards brings back all 4.
        app.suggest("et_search", "Air").waitFor(() -> app.count("sub_merchant_recycler_view") == 1);
        app.pull("sub_merchant_swipe_to_refresh").waitFor(() -> app.count("sub_merchant_recycler_view") == 4);
        app.click("view_merchant_details_btn").waitForText("Bread, cakes and catering at four outlets.").click("btn_close");
        app.click("Arrival Hall, KL International Airport, Sepang").waitFor(MerchantFieldsActivity.class).backWhenLoaded();
        app.waitFor(SubMerchantActivity.class).backWhenLoaded();
        app.waitFor(InvesterCheckoutProjectsActivity.class).type("et_search", "Lake").click("ivSearch").click("Lakeside Property");
        // Opening a merchant that can't take payments shows only this message.
        app.waitForText("This merchant cannot take payments yet. Please try again later.");
    }

    @Test
    public void gridHomeShowsTheThreeGridsAndItsFavouritesLeadOn() {
        AppDriver app = home();
        app.click("City Bakery Group").waitFor(SubMerchantActivity.class).click("chk_fav").click("Yes");
        app.waitFor(() -> ((CheckBox) app.view("chk_fav")).isChecked()).click("45 Jalan Bunga Raya, Kuala Lumpur");
        // The header button on a merchant's fields screen leads here to the grid home and not to
        // the list home.
        app.waitFor(MerchantFieldsActivity.class).click("iv_header_logout").waitFor(InvesterCheckoutProjectsActivityGrid.class);
        // Tab 0 holds corporate merchants only; Tab 1 holds the individual ones.
        app.waitFor(() -> app.count("rv_payors") == 14);
        assertTrue(app.shows("Campus Fees Office") && !app.shows("Aisyah Tuition"));
        app.tap("Tab 1").waitForText("Aisyah Tuition");

        app.tap("Tab 2").waitFor(() -> app.count("rv_payors") == 6);
        // A long click puts the favourites grid into the mode that shows each row's remove icon;
        // removing asks first and drops the count from 6 to 5.
        app.longClick("Harbour Electric").clickIn("City Bakery Group", "iv_remove_fav").waitForText("Remove City Bakery Group from your favourites?");
        app.click("Yes").waitFor(() -> app.count("rv_payors") == 5);
        app.click("City Bakery Group").waitFor(SalesPersonActivityGrid.class).waitFor(() -> app.count("rv_sales_persons") == 4);
        app.type("et_search", "Air").waitFor(() -> app.count("rv_sales_persons") == 1);
        // Unticking an outlet on the sales-person grid also removes it from the favourites tab,
        // which shows 4 on return.
        app.click("chk_fav").waitFor(() -> !((CheckBox) app.view("chk_fav")).isChecked()).backWhenLoaded();
        app.waitFor(InvesterCheckoutProjectsActivityGrid.class).waitFor(() -> app.count("rv_payors") == 4);

        app.click("Metro Telco").waitForText("Credit card payments to Metro Telco carry a 1% fee charged by your card issuer.");
        app.click("OK").waitFor(MerchantFieldsActivity.class);
        // A second launch opens the list home, and its favourites still show the 4 left by the
        // grid home's changes.
        AppDriver again = AppDriver.launch(false).waitFor(InvesterCheckoutProjectsActivity.class);
        again.waitFor(() -> again.count("favourite_recycler_view") == 4);
    }

    @Test
    public void aFavouriteWithoutAPictureShowsNoSpinnerInTheGridHome() throws Exception {
        AppDriver app = home();
        // The row checked two lines down is the merchant that picture changes here, the one with
        // id 4.
        picture("4", "");
        app.click("Harbour Electric").waitFor(MerchantFieldsActivity.class).click("iv_header_logout").waitFor(InvesterCheckoutProjectsActivityGrid.class);
        // Tab 2 is the favourites grid, which holds 5 merchants at this point.
        app.tap("Tab 2").waitFor(() -> app.count("rv_payors") == 5);
        assertEquals(View.GONE, app.row("Metro Telco").findViewById(R.id.pb).getVisibility());
    }
}
