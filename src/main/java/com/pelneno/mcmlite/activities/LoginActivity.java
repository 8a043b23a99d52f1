/*
 * Hosts a two-page pager from SignInSignUpPagerAdapter; showPage switches pages and signIn is the
 * shared network call, taking the URL, form fields and a view for snackbars from the caller. A
 * successful reply is parsed by saveSession into an InvesterModel, with a ProjectModel when the
 * user has a merchant and a SalesPersonsModel under it when a salesperson is present, then goHome
 * opens the screen for the stored user type. Errors show the server's message in a snackbar.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.SignInSignUpPagerAdapter;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.models.SalesPersonsModel;

import io.paperdb.Paper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in (page 0) and sign-up (page 1). Both send their form with the stored fcm_token, and a
 * successful answer stores the session and routes by user type as the splash does.
 */
public class LoginActivity extends AppCompatActivity {
    public static String TAG = "LoginActivity";

    private ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        view_pager = findViewById(R.id.view_pager);
        view_pager.setAdapter(new SignInSignUpPagerAdapter(getSupportFragmentManager(), this));
    }

    public void showPage(int position) {
        view_pager.setCurrentItem(position);
    }

    /**
     * params is changed in place: fcm_token is added to the caller's map.
     */
    public void signIn(String url, HashMap<String, String> params, final View container) {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        String fcmToken = Paper.book().read("fcm_token");
        // A missing token is sent as an empty string so the field is always present.
        params.put("fcm_token", fcmToken == null ? "" : fcmToken);
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, url, TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    // goHome runs only if saveSession parsed without throwing; a reply missing
                    // user, links or access_token stops here with nothing shown and, since the
                    // writes come last, nothing stored.
                    saveSession(new JSONObject(response));
                    goHome();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String strError = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
                    // Unlike the payment screens, "Unauthenticated." is shown like any other
                    // message.
                    if (strError != null && !strError.equals("")) {
                        Snackbar.make(container, strError, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /** Writes the tokens and the user, with the merchant of a merchant or salesperson user, together. */
    private void saveSession(JSONObject session) throws JSONException {
        JSONObject user = session.getJSONObject("user");
        InvesterModel investerModel = new InvesterModel();
        investerModel.setId(user.optString("id"));
        investerModel.setUser_type(user.optString("user_type"));
        investerModel.setFullname(user.optString("fullname"));
        investerModel.setEmail(user.optString("email"));
        investerModel.setPhone(user.optString("phone"));
        investerModel.setDefault_email(user.optString("default_email"));
        investerModel.setCountry(user.optString("country"));
        investerModel.setCorrespondence(user.optString("correspondence"));
        // links is required: getJSONObject throws when it is absent, which aborts the whole
        // sign-in.
        investerModel.getLinksModel().setHelp_support_faq(session.getJSONObject("links").optString("help_support_faq"));
        JSONObject merchant = user.optJSONObject("merchant");
        if (merchant != null) {
            ProjectModel projectModel = new ProjectModel();
            projectModel.setId(merchant.optString("id"));
            projectModel.setName(merchant.optString("trading_name"));
            projectModel.setAddress(merchant.optString("headquarters_address"));
            projectModel.setImg_url(merchant.optString("image_path"));
            projectModel.setSUBMERCHANT_REF(merchant.optString("sub_merchant_ref"));
            projectModel.setEnable_nfc(merchant.optString("enable_nfc"));
            // outlet_count is read as a boolean; optBoolean accepts true or the string "true" and
            // gives false for a number or a missing key.
            projectModel.setHasSalesPersons(merchant.optBoolean("outlet_count"));
            projectModel.setExtra_field(merchant.optBoolean("extra_field"));
            // These flags are ints, 0 when the key is missing.
            projectModel.setCharges_apply(merchant.optInt("charges_apply"));
            projectModel.setIs_cpc(merchant.optInt("cpc"));
            projectModel.setInvestment_plan_apply(merchant.optInt("is_zero_plan"));
            projectModel.setZappewallet(merchant.optInt("enable_zapp"));
            projectModel.setPop_up_text(merchant.optString("pop_up_text"));
            projectModel.setStatic_url(merchant.optString("static_url"));
            projectModel.setUuid(merchant.optString("uuid"));
            // A salesperson is read only under a merchant; without one the project keeps the
            // SalesPersonsModel it was constructed with.
            JSONObject salesperson = user.optJSONObject("salesperson");
            if (salesperson != null) {
                SalesPersonsModel salesPersonsModel = new SalesPersonsModel();
                salesPersonsModel.setId(salesperson.optString("salesperson_id"));
                salesPersonsModel.setName(salesperson.optString("salesperson_name"));
                salesPersonsModel.setSalesperson_address(salesperson.optString("salesperson_address"));
                projectModel.setSalesPersonsModel(salesPersonsModel);
            }
            investerModel.setProjectModel(projectModel);
        }
        // access_token is mandatory (getString throws), refresh_token falls back to ""; coming
        // last, these writes leave any earlier session untouched when parsing fails.
        Paper.book().write("access_token", session.getString("access_token"));
        Paper.book().write("refresh_token", session.optString("refresh_token"));
        Paper.book().write("investerModel", investerModel);
    }

    private void goHome() {
        InvesterModel investerModel = Paper.book().read("investerModel");
        // User type "5" goes to the investor home, "6" and "8" to the merchant home; any other
        // type stays on this screen with the session already stored.
        if (investerModel.getUser_type().equalsIgnoreCase("5")) {
            startActivity(new Intent(this, InvesterCheckoutProjectsActivity.class));
            finish();
        } else if (investerModel.getUser_type().equalsIgnoreCase("6") || investerModel.getUser_type().equalsIgnoreCase("8")) {
            startActivity(new Intent(this, MerchantHomeActivity.class));
            finish();
        }
    }
}
