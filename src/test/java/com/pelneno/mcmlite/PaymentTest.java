/*
 * Robolectric tests of the investor's payment path from a merchant's bill fields through the
 * amount step, currency choice and instalments to the agreement screen. merchant() searches the
 * full merchant list and waits until the fields screen has loaded; next() presses btn_continue and
 * waits for whatever text the next step or a validation shows. Most tests end by reading the
 * ProjectModel saved in Paper under investerModel, which must hold the amount, currency, field
 * values or instalment choices that were entered. The class runs under native graphics so picked
 * and cropped images are real bitmaps.
 */
package com.pelneno.mcmlite;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Spinner;

import com.pelneno.mcmlite.activities.AgreementSignatureActivity;
import com.pelneno.mcmlite.activities.CreditPayCreditActivity;
import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.activities.MerchantFieldsActivity;
import com.pelneno.mcmlite.activities.PelnenoFieldsActivity;
import com.pelneno.mcmlite.activities.UploadCroppingImageActivity;
import com.pelneno.mcmlite.activities.ViewAllMerchantActivity;
import com.pelneno.mcmlite.helper.EncryptedImageInString;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

    /**
     * The picture later checked at 48 by 24 pixels after cropping.
     */
    private static final File PNG = new File("src/main/res/drawable/american_express_card.png");

    /** Signs the investor in and opens a corporate merchant found by searching the full list. */
    private static AppDriver merchant(String name) {
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        // Only the text before the first space of the name is searched; for a two-word name, just
        // the first word.
        app.click("corporate_view_all_btn").waitFor(ViewAllMerchantActivity.class).waitForText("Campus Fees Office").type("et_search", name.split(" ")[0]).click("ivSearch");
        // The unfiltered list's first merchant disappearing shows the search has run, before the
        // wanted name is clicked.
        app.waitFor(() -> !app.shows("Campus Fees Office")).click(name);
        // The fields screen counts as ready once Next shows and the loading text is gone.
        return app.waitFor(() -> app.current() instanceof MerchantFieldsActivity && app.shows("Next") && !app.shows("Please wait..."));
    }

    private static ProjectModel stored() {
        return ((InvesterModel) Paper.book().read("investerModel")).getProjectModel();
    }

    private static AppDriver next(AppDriver app, String text) {
        return app.click("btn_continue").waitForText(text);
    }

    @Test
    public void billFieldsOfEachKindWithAnImageGoOnToTheAgreement() throws Exception {
        AppDriver app = merchant("Sunrise Clinic");
        // Required fields are reported one at a time, in order: after one is filled, the next
        // empty one is named.
        next(app, "Please fill in Patient Name");
        app.type("Patient Name*", "Ali Hassan");
        next(app, "Please fill in Visit Type");
        // The email checkbox fills the field from the account, seen by the account's address
        // appearing.
        app.select("Select Visit Type", "Dental").click("Same as my account email");
        assertTrue(app.shows("investor@example.com"));

        app.click("Tap to upload an image").idle();
        // Without the camera permission, the upload tap does not open the cropping screen.
        assertFalse(app.current() instanceof UploadCroppingImageActivity);
        app.allow(Manifest.permission.CAMERA).click("Tap to upload an image").waitFor(UploadCroppingImageActivity.class);
        // The picker is the most recently recorded external intent; it must ask for any image type
        // through ACTION_GET_CONTENT.
        Intent picker = app.external().get(app.external().size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Crop then Use image return to the fields with the picture in place of the upload prompt.
        app.pick(PNG).click("Crop").click("Use image").waitFor(MerchantFieldsActivity.class);
        assertFalse(app.shows("Tap to upload an image"));

        // The limit text marks the amount step; the masked card number marks the agreement screen
        // as loaded.
        next(app, "Maximum RM 100,000 per transaction").type("etATMInput", "150.00").click("btn_continue").waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
        ProjectModel project = stored();
        assertEquals("150.00", project.getFinal_amount());
        assertEquals("MYR", project.getStr_currency());
        JSONArray fields = project.getSendingFieldVals();
        // Field values are stored in field order; index 2 is not checked and index 3 holds the
        // copied email.
        assertEquals("Ali Hassan", fields.getJSONObject(0).getString("value"));
        assertEquals("Dental", fields.getJSONObject(1).getString("value"));
        assertEquals("investor@example.com", fields.getJSONObject(3).getString("value"));
        // The image field is stored as a base64 string; decoding it gives the cropped 48 by 24
        // bitmap.
        Bitmap image = EncryptedImageInString.base64StringToBitmap(fields.getJSONObject(4).getString("value"));
        assertEquals(48, image.getWidth());
        assertEquals(24, image.getHeight());
    }

    @Test
    public void aFileThatIsNoImageLeavesTheImageFieldEmpty() {
        AppDriver app = merchant("Sunrise Clinic").allow(Manifest.permission.CAMERA);
        app.click("Tap to upload an image").waitFor(UploadCroppingImageActivity.class);
        // A file that is not an image is refused with a toast, the upload prompt stays and the
        // static str_invoice_upload holds an empty string.
        app.pick(new File("pom.xml")).waitFor(MerchantFieldsActivity.class);
        assertEquals("Please choose an image.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.shows("Tap to upload an image"));
        assertEquals("", MerchantFieldsActivity.str_invoice_upload);
    }

    @Test
    public void mandatoryEmailIsFraudCheckedAndTheBillAccountValidated() {
        AppDriver app = merchant("Harbour Electric");
        next(app, "Please fill in Account Number");
        app.type("Account Number*", "1000999999").type("Email*", "aina@example");
        // A malformed address is reported inline, before anything else is checked.
        next(app, "Please enter a valid Email");
        app.type("Email*", "aina@tempmail.example");
        // A well-formed address can still be refused, in a dialog that must be closed with OK.
        next(app, "Please enter a valid email address.").click("OK");
        app.type("Email*", "aina@example.com");
        // With a valid email, the account number is looked up and an unknown one stops the step in
        // another dialog.
        next(app, "Account Number 1000999999 was not found for Harbour Electric.").click("OK");
        assertFalse(app.shows("Maximum RM 100,000 per transaction"));
        app.type("Account Number*", "1000234567");
        // Only a known account number lets the amount step appear.
        next(app, "Maximum RM 100,000 per transaction");
    }

    @Test
    public void amountLimitsAndOtherCurrencies() {
        AppDriver app = merchant("Global Exchange Tours");
        app.type("Invoice Number*", "GX-77");
        // Choosing a currency other than MYR brings up a notice dialog, closed with OK.
        next(app, "Malaysian Ringgit").select("sp_currency", "US Dollar").waitForText("You have chosen a currency other than MYR. The payment will be made in this currency.");
        app.click("OK");
        assertFalse(app.shows("Maximum RM 100,000 per transaction"));
        app.type("etATMInput", "200000.00");
        // Amounts above 100,000.00 are refused.
        next(app, "The amount cannot be more than 100,000.00.").click("OK");
        app.type("etATMInput", "0.50");
        // Below the minimum, the message names the chosen currency's code and minimum.
        next(app, "The minimum amount is USD 1.00.");

        app.click("btn_back").waitForText("GX-77");
        next(app, "US Dollar");
        // Going back and forward again keeps the invoice number and the chosen currency, and the
        // spinner still lists four currencies, so the return adds no duplicate entries.
        assertEquals(4, ((Spinner) app.view("sp_currency")).getCount());
        app.type("etATMInput", "50.00").click("btn_continue").waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
        assertEquals("50.00", stored().getFinal_amount());
        assertEquals("USD", stored().getStr_currency());
    }

    @Test
    public void aMerchantWithoutFieldsGoesOnToTheAmount() {
        // An empty fields reply lets continue go straight to the amount step.
        AppDriver.backend().handle("GET", "/api/merchant-fields/{id}", r -> new JSONArray());
        next(merchant("Sunrise Clinic"), "Maximum RM 100,000 per transaction");
    }

    @Test
    public void amountsAreStoredWithADotWhereTheDeviceWritesADecimalComma() {
        Locale device = Locale.getDefault();
        // The German default locale writes a decimal comma; it is restored in finally so later
        // tests keep the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
            // Tapping this merchant on the home opens PelnenoFieldsActivity, the amount-only
            // screen.
            app.click("Campus Fees Office").waitFor(PelnenoFieldsActivity.class).waitFor(() -> !app.shows("Please wait..."));
            app.type("etATMInput", "12.50").click("btn_continue").waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
            // Typed with a dot under this locale, the amount must still be stored as "12.50".
            assertEquals("12.50", stored().getFinal_amount());
            // back(2) returns from the agreement to the home to try a merchant with fields under
            // the same locale.
            app.back(2).waitFor(InvesterCheckoutProjectsActivity.class).click("Harbour Electric").waitFor(() -> app.shows("Next") && !app.shows("Please wait..."));
            app.type("Account Number*", "1000234567").type("Email*", "aina@example.com");
            next(app, "Maximum RM 100,000 per transaction").type("etATMInput", "80.00").click("btn_continue").waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
            assertEquals("80.00", stored().getFinal_amount());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void amountOnlyMerchantTakesRemarksAndTheFavouriteBox() {
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        app.click("Campus Fees Office").waitFor(PelnenoFieldsActivity.class).waitFor(() -> !app.shows("Please wait..."));
        // 100000.01 is one cent above the limit, so it must be refused.
        app.type("etATMInput", "100000.01");
        next(app, "The amount cannot be more than 100,000.00.").click("OK");
        // Ticking chk_fav updates the stored favourite flag, awaited through storage rather than
        // the box.
        app.click("chk_fav").waitFor(() -> stored().isFavourite());
        app.type("etATMInput", "12.50").type("et_remarks", "Hostel fee").click("btn_continue").waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
        assertEquals("12.50", stored().getFinal_amount());
        assertEquals("Hostel fee", stored().getRemarks());
        // Back on the amount screen, unticking must clear the stored flag again.
        app.back(1).click("chk_fav").waitFor(() -> !stored().isFavourite());
    }

    @Test
    public void outletFavouriteBoxFollowsTheServerAfterUntickingAndTicking() {
        AppDriver app = AppDriver.launch(false).signIn("investor@example.com", "investor123");
        app.click("City Bakery Group").waitForText("City Bakery Riverside").click("City Bakery Riverside");
        app.waitFor(() -> app.current() instanceof MerchantFieldsActivity && app.shows("[x] Favourite") && !app.shows("Please wait..."));
        // For an outlet, the favourite flag lives on the salespersons model; each toggle waits for
        // the loading text to clear and the stored flag to change.
        app.click("chk_fav").waitFor(() -> !app.shows("Please wait...") && !stored().getSalesPersonsModel().isFavourite());
        app.click("chk_fav").waitFor(() -> !app.shows("Please wait...") && stored().getSalesPersonsModel().isFavourite());
        // Reopening the outlet after both toggles must show the box ticked once its fields have
        // loaded.
        app.back(1).waitFor(() -> !app.shows("Please wait...")).click("City Bakery Riverside").waitFor(MerchantFieldsActivity.class);
        app.waitFor(() -> !app.shows("Please wait...") && app.shows("[Invoice Number*]"));
        assertTrue(app.shows("[x] Favourite"));
    }

    @Test
    public void instalmentMerchantTakesABankAndAPlanTheAmountReaches() {
        AppDriver app = merchant("Northwind Insurance");
        app.type("Invoice Number*", "NW-2041");
        next(app, "Maximum RM 100,000 per transaction").type("etATMInput", "600.00").click("btn_continue");
        app.waitFor(CreditPayCreditActivity.class).waitForText("Summit Bank");
        // The chosen amount, 600.00 in MYR, is shown on the instalment screen.
        assertTrue(app.shows("MYR 600.00"));
        // Continue without a bank and plan is refused.
        next(app, "Please choose a bank and an instalment plan.");
        // A plan is picked at one bank, then another bank is chosen.
        app.click("Harbour Bank").waitForText("6 Months").click("6 Months").idle().click("Summit Bank").idle();
        // After switching banks, continue does not move on.
        app.click("btn_continue").idle();
        assertTrue(app.current() instanceof CreditPayCreditActivity);
        // The 24-month plan shows a minimum of RM 2000, above the 600.00 entered, so continue is
        // refused again.
        app.waitForText("MIN RM 2000").click("24 Months").idle().click("btn_continue").idle();
        assertTrue(app.current() instanceof CreditPayCreditActivity);
        // Choosing 12 then 6 months leaves 6 months as the plan, and continue now reaches the
        // agreement screen.
        app.click("12 Months").idle().click("6 Months").idle().click("btn_continue").waitFor(AgreementSignatureActivity.class).waitForText("6250 XXXX XXXX 0017");
        ProjectModel project = stored();
        assertEquals(1, project.getInstallment());
        // The stored term is the two-digit "06", with the instalment flag set to 1 and the bank
        // and entered amount kept.
        assertEquals("06", project.getInstallment_term());
        assertEquals("Summit Bank", project.getInstallment_bank());
        assertEquals("600.00", project.getEntered_amount());
    }
}
