/*
 * Robolectric UI tests of a corporate merchant's outlet list, its salespersons grid and the grid
 * home's tabs, each driven through AppDriver. outlets() signs in as the investor and opens the
 * first merchant's outlets. grid() builds on it: it favourites that merchant, passes through an
 * outlet's fields screen to the grid home and, when asked, opens the salespersons grid. Tests then
 * replace the outlets route or go offline, reload by pulling to refresh or by leaving a fields
 * screen, and inspect attached rows with spinning and picturesSettled. Each helper returns only
 * after a known row count is reached, so every test step starts on a bound list.
 */
package com.pelneno.mcmlite;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivityGrid;
import com.pelneno.mcmlite.activities.MerchantFieldsActivity;
import com.pelneno.mcmlite.activities.SalesPersonActivityGrid;
import com.pelneno.mcmlite.activities.SubMerchantActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The grids: a merchant's outlets, its salespersons and the grid home's merchant tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridTest {

    /** The shown list with this id name, or null; on the grid home, the one beside the search box on screen. */
    private static AppDriver outlets() {
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        app.waitFor(() -> app.count("corporate_recycler_view") > 0).click("City Bakery Group").waitFor(SubMerchantActivity.class);
        // Waiting on the row count, not only on the activity, means callers get the four outlets
        // already bound instead of a list still loading.
        return app.waitFor(() -> app.count("sub_merchant_recycler_view") == 4);
    }

    /** The grid home, after City Bakery Group became a favourite; with its salespersons' grid open when asked. */
    private static AppDriver grid(boolean salesPersons) {
        // The favourite needs confirming with Yes, and the wait on isChecked keeps the address
        // click from running before the box shows its new state.
        AppDriver app = outlets().click("chk_fav").click("Yes");
        app.waitFor(() -> ((CheckBox) app.view("chk_fav")).isChecked()).click("45 Jalan Bunga Raya, Kuala Lumpur");
        // On this path the header icon is followed by a wait for the grid home, so that is where
        // the tap leads here.
        app.waitFor(MerchantFieldsActivity.class).click("iv_header_logout").waitFor(InvesterCheckoutProjectsActivityGrid.class);
        // Fourteen tiles is the first tab of the grid home with the default data; later steps rely
        // on that count as the loaded state.
        app.waitFor(() -> app.count("rv_payors") == 14);
        if (!salesPersons) return app;
        // The second tab holds six tiles with the default data, one of them the merchant
        // favourited above.
        app.tap("Tab 2").waitFor(() -> app.count("rv_payors") == 6);
        // clickIn finds iv_remove_fav inside the row showing that merchant's name, after the long
        // click on another tile; the drop from six to five tiles confirms the removal before the
        // merchant is opened.
        app.longClick("Harbour Electric").clickIn("City Bakery Group", "iv_remove_fav").click("Yes").waitFor(() -> app.count("rv_payors") == 5);
        app.click("City Bakery Group").waitFor(SalesPersonActivityGrid.class);
        return app.waitFor(() -> app.count("rv_sales_persons") == 4);
    }

    /** From now on the stand-in lists two outlets: Central without a picture, Riverside with one it cannot serve. */
    private static void twoOutletsWithoutPictures() {
        // The handler ignores the request r, so every outlet id asked for gets the same two rows
        // until the test ends.
        AppDriver.backend().handle("GET", "/api/merchant_outlets/{id}", r -> new JSONArray()
                .put(new JSONObject().put("salesperson_id", "51").put("outlet_pic_name", "City Bakery Central").put("image_path", "")
                        .put("address", "45 Jalan Bunga Raya, Kuala Lumpur"))
                .put(new JSONObject().put("salesperson_id", "52").put("outlet_pic_name", "City Bakery Riverside")
                        .put("image_path", "https://merchant-api.example/images/none.png").put("address", "3 Lebuh Sungai, Klang")));
    }

    /** Whether the list is not shown or a row of it still shows its spinner. */
    private static boolean spinning(AppDriver app, String list) {
        // list() can be null when the list is not on screen; the loop guard skips that case.
        RecyclerView rv = app.list(list);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            // Only rows attached to the RecyclerView are looked at, and each row layout must
            // contain an R.id.pb view or this call throws.
            if (rv.getChildAt(i).findViewById(R.id.pb).getVisibility() == View.VISIBLE) return true;
        }
        // A missing list counts as spinning, so a wait on !spinning also waits for the list to
        // appear.
        return rv == null;
    }

    /** Whether the two outlets' rows have hidden their spinners, and Central's shows no picture. */
    private static boolean picturesSettled(AppDriver app, String list, int image, int name) {
        RecyclerView rv = app.list(list);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A row naming Central that still holds any drawable fails the check at once, so a
            // picture left over from an earlier binding is caught. The image and name ids are
            // parameters because outlet rows and salesperson rows use different layouts.
            if ("City Bakery Central".contentEquals(((TextView) row.findViewById(name)).getText()) && ((ImageView) row.findViewById(image)).getDrawable() != null) return false;
        }
        // Exactly two attached rows are required, matching the two outlets the replaced route
        // returns; a null list gives false.
        return rv != null && rv.getChildCount() == 2 && !spinning(app, list);
    }

    @Test
    public void outletsWithoutAPictureStopTheirSpinnerAndShowNoOtherPicture() {
        AppDriver app = outlets();
        // Letting the first load's spinners stop first keeps that load's state from being taken
        // for the refreshed one.
        app.waitFor(() -> !spinning(app, "sub_merchant_recycler_view"));
        twoOutletsWithoutPictures();
        // settle(1500) gives the image loads time to finish or fail; picturesSettled is then
        // checked once, not awaited.
        app.pull("sub_merchant_swipe_to_refresh").settle(1500);
        assertTrue(picturesSettled(app, "sub_merchant_recycler_view", R.id.iv_sub_merchant_img, R.id.merchant_name));
    }

    @Test
    public void pullingToRefreshWithoutAConnectionStopsTheSpinner() {
        AppDriver app = outlets();
        // network(null) takes the connection away for the rest of the test, so the pull reaches
        // the no-connection branch.
        AppDriver.network(null);
        app.pull("sub_merchant_swipe_to_refresh").waitForText("Please check your internet connection.");
        // Besides the message, the refresh indicator must have been switched off on that branch.
        assertFalse(((SwipeRefreshLayout) app.view("sub_merchant_swipe_to_refresh")).isRefreshing());
    }

    @Test
    public void salespersonsWithoutAPictureStopTheirSpinnerAndShowNoOtherPicture() {
        AppDriver app = grid(true);
        app.waitFor(() -> !spinning(app, "rv_sales_persons"));
        twoOutletsWithoutPictures();
        // Opening an outlet's fields screen and going back is what reloads the salespersons grid,
        // which now gets the replaced outlets route.
        app.click("City Bakery Mall").waitFor(MerchantFieldsActivity.class).backWhenLoaded().waitFor(SalesPersonActivityGrid.class).settle(1500);
        assertTrue(picturesSettled(app, "rv_sales_persons", R.id.iv_merchant_img, R.id.tv_project_name));
    }

    @Test
    public void salespersonsAllRemovedOnTheServerLeaveTheGridEmpty() {
        AppDriver app = grid(true);
        AppDriver.backend().handle("GET", "/api/merchant_outlets/{id}", r -> new JSONArray());
        app.click("City Bakery Mall").waitFor(MerchantFieldsActivity.class).backWhenLoaded().waitFor(SalesPersonActivityGrid.class);
        app.waitForText("No outlets found");
        // Once the empty message shows, the expected count is -1 rather than 0.
        assertEquals(-1, app.count("rv_sales_persons"));
        // A search after the empty result must not bring back an outlet name from the earlier
        // load.
        app.type("et_search", "City").settle(500);
        assertFalse(app.shows("City Bakery Riverside"));
    }

    @Test
    public void theBackTileOpensNothingAfterASearch() {
        AppDriver app = grid(false);
        // Searching leaves one tile and hides a known one; clearing the search must bring all 14
        // back.
        app.type("Search merchants", "Campus").waitFor(() -> app.count("rv_payors") == 1 && !app.shows("Harbour Electric"));
        app.type("Search merchants", "").waitFor(() -> app.count("rv_payors") == 14 && app.shows("Harbour Electric"));
        // The grid is scrolled before the click so the Coming soon tile can be reached; after a
        // second the grid home must still be in front.
        app.scroll("rv_payors").click("Coming soon").settle(1000);
        assertTrue(app.current() instanceof InvesterCheckoutProjectsActivityGrid);
    }
}
