/*
 * Takes a payment from the bill screens through the agreement screen and the gateway page in
 * UpayDeposit to the result screen, checking what each step shows and stores. agreement() brings
 * an investor to the agreement screen with a set amount and remarks, and gateway() goes on from
 * there to the page that awaits payment. Tests that reach the gateway's status check first replace
 * the transaction query route through gatewayAnswers or their own handler, and then move the main
 * looper's clock on so the delayed query runs.
 */
package com.pelneno.mcmlite;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputLayout;

import com.pelneno.mcmlite.activities.AgreementSignatureActivity;
import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.activities.MerchantFieldsActivity;
import com.pelneno.mcmlite.activities.MerchantHomeActivity;
import com.pelneno.mcmlite.activities.ThankyouActivity;
import com.pelneno.mcmlite.activities.UpayDeposit;
import com.pelneno.mcmlite.models.InvesterModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GatewayTest {

    /** The investor pays Campus Fees Office (an amount and remarks) up to the agreement screen. */
    private static AppDriver agreement() {
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        app.waitForText("Campus Fees Office").click("Campus Fees Office").waitForText("(MYR)");
        app.type("etATMInput", "120.50").type("et_remarks", "Semester fee").click("btn_continue");
        // The wait for the masked card number means the saved cards have loaded before a test taps
        // them.
        return app.waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
    }

    private static AppDriver gateway() {
        // Ticking the agreement before paying is required; the test below shows pay without it
        // stays on the agreement screen.
        return agreement().click("chk_agree").click("btn_pay").waitFor(UpayDeposit.class).waitForText("awaits payment");
    }

    private static void gatewayAnswers(String code, String desc) {
        // Every transaction query gets the same status and description, with ORDER_ID taken from
        // the request so the answer matches the order being checked.
        Backend.start().handle("GET", "/pelneNoGateway/transaction_query", r -> new JSONObject()
                .put("STATUS_CODE", code).put("STATUS_DESC", desc).put("ORDER_ID", r.p("ORDER_ID")));
    }

    @Test
    public void agreementShowsThePaymentNeedsConsentAndHandsTheChosenCardToTheGateway() {
        AppDriver app = agreement();
        // screen() is the failure message, so a failed check prints everything on the screen.
        assertTrue(app.screen(), app.shows("Campus Fees Office\nTotal: MYR 120.50\nRemarks: Semester fee"));
        app.click("btn_pay").waitForText("Please tick the agreement to continue.");
        assertTrue(app.current() instanceof AgreementSignatureActivity);

        app.click("5555 XXXX XXXX 4444").waitForText("5555 XXXX XXXX 4444\n[x]");
        assertTrue(app.shows("[ ] A new card"));
        // Choosing the new-card option unselects the saved card that was chosen before.
        app.click("rb_new_card").waitForText("5555 XXXX XXXX 4444\n[ ]");
        assertTrue(app.shows("[x] A new card"));
        app.click("4111 XXXX XXXX 1111").waitForText("4111 XXXX XXXX 1111\n[x]");
        // Tapping a selected saved card again unselects it and the new-card option becomes the
        // choice again.
        app.click("4111 XXXX XXXX 1111").waitForText("4111 XXXX XXXX 1111\n[ ]");
        assertTrue(app.shows("[x] A new card"));
        app.click("4111 XXXX XXXX 1111").waitForText("4111 XXXX XXXX 1111\n[x]");
        app.click("chk_agree").click("btn_pay").waitFor(UpayDeposit.class);
        app.waitForText("Order ORD100008 for MYR 120.50 to Campus Fees Office awaits payment.");
        // Paying writes the investor model to Paper under investerModel with the chosen card's id,
        // the payment method type and the order id the gateway page shows.
        InvesterModel stored = Paper.book().read("investerModel");
        assertEquals(9003, stored.getCard_id());
        assertEquals("DEBIT", stored.getProjectModel().getPayment_method_type());
        assertEquals("ORD100008", stored.getTransaction_id());
    }

    @Test
    public void backToMerchantEndsOnPendingAndHomeGoesToTheInvestorsHome() {
        AppDriver app = gateway().web("Back to merchant").waitFor(ThankyouActivity.class);
        // Leaving through the gateway's return link before any status check ends on the pending
        // message, not on success or failure.
        assertTrue(app.screen(), app.shows("Please wait, your payment\nis being processed"));
        app.click("btn_home").waitFor(InvesterCheckoutProjectsActivity.class);
    }

    @Test
    public void abortAsksFirstAndEndsCancelledWithoutNull() {
        AppDriver app = gateway().back(1);
        assertTrue(app.shows("Are you sure you want to abort?"));
        // No dismisses the dialog and leaves the payment running; only the second back with Yes
        // ends it.
        app.click("No").idle();
        assertFalse(app.shows("Are you sure you want to abort?"));
        app.back(1).click("Yes").waitFor(ThankyouActivity.class);
        // The whole screen text is checked, so an extra line, such as a null reason, would fail
        // the test.
        assertTrue(app.screen(), app.shows("Cancelled\nWe were unable to process your payment request at this moment.\nHome"));
    }

    @Test
    public void onTheCallbackPageBackIsIgnoredAndTheTimedQuerySeesThePayment() {
        AppDriver app = gateway();
        gatewayAnswers("00", "Approved.");
        // Once the callback page has loaded, back no longer brings up the abort dialog.
        app.web("https://www.gateway.example/pelneNoGateway/transaction_window_callback").back(1);
        assertFalse(app.shows("Are you sure you want to abort?"));
        // Moving the main looper on 25 seconds runs the delayed status query, whose 00 answer ends
        // on Successful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        app.waitFor(ThankyouActivity.class);
        assertTrue(app.screen(), app.shows("Successful"));
    }

    @Test
    public void aPendingAnswerToTheTimedQueryKeepsItPollingUntilThePaymentIsSeen() {
        AppDriver app = gateway();
        AtomicInteger asked = new AtomicInteger();
        Backend.start().handle("GET", "/pelneNoGateway/transaction_query", r -> new JSONObject()
                .put("STATUS_CODE", asked.incrementAndGet() == 1 ? "NR" : "00").put("STATUS_DESC", "Approved.").put("ORDER_ID", r.p("ORDER_ID")));
        app.web("https://www.gateway.example/pelneNoGateway/transaction_window_callback");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // After the NR answer the screen stays on UpayDeposit; only the next timed query, after
        // another 25 seconds, ends on Successful.
        app.waitFor(() -> asked.get() == 1).settle(1000);
        assertTrue(app.current() instanceof UpayDeposit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        app.waitFor(ThankyouActivity.class);
        assertTrue(app.screen(), app.shows("Successful"));
    }

    @Test
    public void anAbortAfterTheCallbackPageStaysCancelledWhenTheDelayedQueryWouldHaveRun() {
        AppDriver app = gateway();
        gatewayAnswers("00", "Approved.");
        app.web("https://www.gateway.example/pelneNoGateway/transaction_window_callback")
                .web("https://www.gateway.example/pelneNoGateway/transaction_window").back(1).click("Yes").waitFor(ThankyouActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // The query would have answered 00, yet the screen still reads Cancelled once the clock
        // has passed and work has settled.
        app.settle(2000);
        assertTrue(app.screen(), app.shows("Cancelled"));
    }

    @Test
    public void aRefusedPaymentEndsOnFailedWithTheGatewaysReason() {
        AppDriver app = gateway();
        // The description from the gateway's answer is shown as the reason under Failed.
        gatewayAnswers("51", "Insufficient funds.");
        app.web("Back to merchant").waitFor(ThankyouActivity.class);
        assertTrue(app.screen(), app.shows("Failed\nWe were unable to process your payment request at this moment.\nInsufficient funds."));
    }

    @Test
    public void aSalespersonsPaymentFromTheBillFieldsEndsAndHomeGoesToTheMerchantsHomeAsFromTheFields() {
        AppDriver app = AppDriver.launch(false).signIn("sales@example.com", "sales123");
        app.waitFor(MerchantHomeActivity.class).click("iv_merchant_img").waitFor(MerchantFieldsActivity.class);
        // The bill's fields are built after the screen opens, so the test waits until the
        // container has at least one child before filling the first one.
        app.waitFor(() -> ((ViewGroup) app.view("ll_invoice_fields_container")).getChildCount() > 0);
        ((TextInputLayout) ((ViewGroup) app.view("ll_invoice_fields_container")).getChildAt(0)).getEditText().setText("INV-77");
        app.click("btn_continue").waitFor(() -> app.find("etATMInput") != null);
        app.type("etATMInput", "35.00").click("btn_continue").waitFor(AgreementSignatureActivity.class);
        // The agreement screen shows a zero convenience fee line for this payment.
        assertTrue(app.screen(), app.shows("City Bakery Riverside\nAmount: MYR 35.00\nConvenience fee: MYR 0.00\nTotal: MYR 35.00"));
        app.click("chk_agree").click("btn_pay").waitForText("awaits payment").web("Back to merchant").waitFor(ThankyouActivity.class);
        // For this user, Home on the result screen goes to the merchant's home, the same screen
        // the fields screen's header button goes to.
        app.click("btn_home").waitFor(MerchantHomeActivity.class);
        app.click("iv_merchant_img").waitFor(MerchantFieldsActivity.class).click("iv_header_logout").waitFor(MerchantHomeActivity.class);
    }
}
