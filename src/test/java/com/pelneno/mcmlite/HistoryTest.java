/*
 * Robolectric tests of the payment history screen and its receipt, driven through AppDriver and
 * the backend's request handlers. history() signs in as the investor and opens the screen from the
 * drawer once the month picker is ready; november() chooses a fixed month in the et_search picker
 * and presses search_img to load it. Tests replace the POST transaction-history handler to return
 * empty lists, an error or a custom row, then check the rows shown, the receipt dialog and the PDF
 * shared from it. The @Before step runs ahead of each test so file sharing resolves against that
 * test's own folders.
 */
package com.pelneno.mcmlite;

import android.content.Intent;

import com.pelneno.mcmlite.activities.TransactionHistoryActivityNew;

import androidx.core.content.FileProvider;

import com.pelneno.mcmlite.adapters.MonthYearArrayAdapter;
import com.pelneno.mcmlite.models.MonthsModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** FileProvider keeps its roots in a static, which would still name an earlier test's cache folder. */
    @Before
    public void newProcess() {
        // Clearing the cache makes FileProvider build its roots again from the current test's
        // context on first use.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The investor's payment history from the drawer, once this month's rows and the months are in. */
    private static AppDriver history() {
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        // The Select Month text is the sign that the month list has arrived, so callers can choose
        // a month right away.
        return app.click("menu_icon").click("Payment History").waitFor(TransactionHistoryActivityNew.class).waitForText("Select Month");
    }

    private static AppDriver november(AppDriver app) {
        // The month is set in the picker first; search_img then sends the request for it.
        return app.select("et_search", "November 2026").click("search_img");
    }

    /**
     * True only when every text is on screen; called with no texts it returns true.
     */
    private static boolean showsAll(AppDriver app, String... texts) {
        for (String text : texts) {
            if (!app.shows(text)) return false;
        }
        return true;
    }

    @Test
    public void historyShowsThisMonthThenTheChosenMonth() throws Exception {
        // The screen opens on the month it runs in: the data's December rows are moved there.
        String thisMonth = new SimpleDateFormat("MM/yyyy", Locale.ENGLISH).format(new Date());
        // backend.data names the data file read by the backend; the default path applies when the
        // property is unset.
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        Path moved = Files.createTempFile("data", ".json");
        // Every "/12/2026" in the file becomes "/" plus the current MM/yyyy, so a row for day 09
        // reads "09/" plus this month and year, which the first assertion below expects.
        Files.write(moved, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).replace("/12/2026", "/" + thisMonth)
                .getBytes(StandardCharsets.UTF_8));
        // Only the launch and first load inside the try see the rewritten copy.
        System.setProperty("backend.data", moved.toString());
        AppDriver app;
        try {
            app = history();
        } finally {
            // Restoring in finally puts the original path back even when history() throws, so
            // later tests read the unmodified data.
            System.setProperty("backend.data", file);
        }
        // Both of this month's transactions must show, including Not Available for a missing value
        // and a Pending status.
        assertTrue(app.screen(), showsAll(app, "City Bakery Group", "ORD100005", "MYR 23.90", "Successful", "09/" + thisMonth, "08:30 AM",
                "Sunrise Clinic", "ORD100004", "Not Available", "Pending"));

        // Searching before a month is chosen only toasts; idle lets the toast post before it is
        // read.
        app.click("search_img").idle();
        assertEquals("Please select month", ShadowToast.getTextOfLatestToast());

        november(app).waitForText("ORD100003");
        assertTrue(app.screen(), showsAll(app, "Global Exchange Tours", "USD 300.00", "Failed", "27/11/2026", "08:02 PM", "ORD100002", "01:40 PM"));
        // After the chosen month loads, the current month's transaction must be gone from the
        // list.
        assertFalse(app.shows("ORD100005"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void historyOpensOnThisMonthInAFrenchLocaleToo() {
        Map<String, String> sent = new HashMap<>();
        AppDriver.backend().handle("POST", "/api/transaction-history", r -> {
            // putIfAbsent keeps only the first request's month and year, which is the one the
            // screen sends when it opens.
            sent.putIfAbsent("first", r.p("month") + "/" + r.p("year"));
            return new JSONArray();
        });
        history();
        // Under the French locale the month must still be sent as a plain number without a leading
        // zero, as the M/yyyy pattern produces.
        assertEquals(new SimpleDateFormat("M/yyyy").format(new Date()), sent.get("first"));
    }

    @Test
    public void monthListGivenAgainIsTheOneItemsComeFrom() {
        ArrayList<MonthsModel> first = new ArrayList<>(), again = new ArrayList<>();
        first.add(new MonthsModel());
        again.add(new MonthsModel());
        again.get(0).setMonth_name("December");
        MonthYearArrayAdapter adapter = new MonthYearArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.row_months_spinner, R.id.tv_month, first);
        // The adapter is built on one list, and notifyAdapter is then given another.
        adapter.notifyAdapter(again);
        // Only the second list holds a month name, so reading it back proves getItem now reads
        // from that list.
        assertEquals("December", adapter.getItem(0).getMonth_name());
    }

    @Test
    public void emptyMonthHidesTheRowsAndAServerErrorShowsItsMessage() {
        AppDriver app = history();
        // From here on the month request answers with no rows, so the chosen month shows the empty
        // message.
        AppDriver.backend().handle("POST", "/api/transaction-history", r -> new JSONArray());
        november(app).waitForText("No transactions found");
        assertFalse(app.shows("ORD100005"));

        AppDriver.backend().handle("POST", "/api/transaction-history", r -> {
            // Backend.fail gives an error with status 503 and the message the dialog must show;
            // the handler throws it instead of returning rows.
            throw Backend.fail(503, "History is unavailable right now.");
        });
        app.click("search_img").waitForText("History is unavailable right now.");
        // OK closes the error dialog, and idle runs the dismissal before the check.
        app.click("OK").idle();
        assertFalse(app.shows("History is unavailable right now."));
    }

    @Test
    public void receiptDialogAndSharedPdfHoldTheTransaction() throws Exception {
        AppDriver app = november(history()).waitForText("ORD100002");
        app.click("ORD100002").waitForText("Done");
        assertTrue(app.screen(), showsAll(app, "City Bakery Group", "MYR", "45.00", "November 18 2026 13:40:05 - Successful", "Invoice Number", "CB-5521", "Invoice"));
        // The receipt dialog lists its fields but leaves out the Date Time label.
        assertFalse(app.shows("Date Time"));

        app.click("Share").idle();
        // Share goes through a chooser: the first recorded external intent wraps the real send
        // intent in EXTRA_INTENT.
        Intent send = app.external().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // ISO-8859-1 maps each byte to one char, so the PDF's literal strings, written in
        // parentheses, can be searched as text.
        String pdf = new String(app.shared(), StandardCharsets.ISO_8859_1);
        for (String line : new String[]{"Merchant: City Bakery Group", "Amount: MYR 45.00", "Status: Successful", "Transaction ID: ORD100002",
                "Payment method: FPX", "Invoice Number: CB-5521", "Date Time: 18/11/2026 13:40:05"}) {
            assertTrue(line, pdf.contains("(" + line + ")"));
        }

        // The first iv_share found in the list shares that row's receipt directly: a second
        // external intent is recorded and the file now names another merchant.
        app.click("iv_share").idle();
        assertEquals(2, app.external().size());
        assertTrue(new String(app.shared(), StandardCharsets.ISO_8859_1).contains("(Merchant: Global Exchange Tours)"));
    }

    @Test
    public void aReceiptsImageStaysShownAfterATextField() {
        // A single row whose first field is an image (image "1") followed by a text field (image
        // "0").
        AppDriver.backend().handle("POST", "/api/transaction-history", r -> new JSONArray().put(new JSONObject().put("id", "ORD200001")
                .put("merchant_name", "City Bakery Group").put("image_path", "https://merchant-api.example/images/merchant-5.png").put("currency", "MYR").put("amount", "12.00").put("status_name", "Successful")
                .put("created_at", "01/12/2026 10:00:00").put("fields", new JSONArray()
                        .put(new JSONObject().put("name", "Proof").put("value", "https://merchant-api.example/images/cover-5.png").put("image", "1"))
                        .put(new JSONObject().put("name", "Invoice Number").put("value", "CB-1").put("image", "0")))));
        AppDriver app = history().click("ORD200001").waitForText("Done");
        // Both the text value and the imgvalue view must be present once the text field after the
        // image has been bound.
        assertTrue(app.shows("CB-1") && app.find("imgvalue") != null);
    }
}
