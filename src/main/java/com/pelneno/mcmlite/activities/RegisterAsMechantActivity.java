/*
 * Runs a merchant sign-up form. It pre-fills the name, email and phone from a model kept in Paper
 * storage, checks the form locally, and asks a remote email check for a fraud score. Only a score
 * of "0" lets the form details go to the registration endpoint. A business category spinner is
 * built from a fixed list whose first entry is a placeholder, and picking the entry with id "7"
 * reveals a free-text field. When the success dialog's OK is pressed, the activity moves on to the
 * projects checkout screen and finishes.
 */
package com.pelneno.mcmlite.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.models.BusinessListModel;
import com.pelneno.mcmlite.models.InvesterModel;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the OK callback for each error or success
 * dialog it shows, so every dialog outcome comes back through onCustomizedErrorDialogOkClick.
 */
public class RegisterAsMechantActivity extends AppCompatActivity implements View.OnClickListener , ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener {
    public static String TAG = "SignUp";
    public AlertMessage alertMessage;
    private Spinner typeofAppSpinner;
    private ImageView back_img;
    private EditText et_full_name, et_ph,et_others, et_email,et_companyname,et_yourmsg;
    private TextInputLayout til_others;
    private Button btn_nxt;
    private CheckBox chkbx_agree;
    private ConstraintLayout rl_container;
    /**
     * validate fills these with trimmed text on each attempt. businesscatVal stays null until the
     * spinner selects a position above 0, and then keeps the last real category chosen.
     */
    private String fullname="", phone="", email="",companyname="",businesscatVal;
    /**
     * Only showStatusbar reads this. true asks for dark status bar icons and false clears the
     * system UI flags.
     */
    private boolean shouldChangeStatusBarTintToDark = true;
    /**
     * Starts as a fresh model and is replaced in onCreate when Paper holds a stored
     * "investerModel". goProceed later overwrites its contact fields.
     */
    private InvesterModel model=new InvesterModel();
    /**
     * Positions in this list match spinner positions one to one. Index 0 is the "Please select"
     * placeholder, so index i holds category id i.
     */
    ArrayList<BusinessListModel> businessLists =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registeras_merchant);

        // The same key is read twice, once to test for null and once to assign, so the default
        // empty model stays when nothing is stored.
        if (Paper.book().read("investerModel")!=null){
            model= Paper.book().read("investerModel");
        }
        // Order matters here. The views must exist before listeners attach, and the category list
        // must be filled before initBusinessSpinner copies its names. initBusinessSpinner is also
        // what assigns typeofAppSpinner, which validate reads.
        initViews();
        addBusinessListData();
        initBusinessSpinner();
        setListeners();
    }

    private void initViews() {

        til_others=findViewById(R.id.til_others);
        et_others=findViewById(R.id.et_others);

        rl_container = findViewById(R.id.rl_container);
        back_img = findViewById(R.id.back_img);
        et_full_name = findViewById(R.id.et_full_name);
        et_ph = findViewById(R.id.et_ph);
        et_email = findViewById(R.id.et_email);
        et_companyname = findViewById(R.id.et_companyname);
        et_yourmsg = findViewById(R.id.et_yourmsg);

        // The view is looked up by the btn_register id, which is the case onClick switches on.
        btn_nxt = findViewById(R.id.btn_register);

        // Pre-fills from whatever the model holds, either the stored copy or the default one.
        // Company and message are always left blank.
        et_full_name.setText(model.getFullname());
        et_email.setText(model.getEmail());

        et_ph.setText(model.getPhone());
    }

    /**
     * On KitKat and above, FLAG_LAYOUT_NO_LIMITS lets the window draw under the status bar. From
     * Marshmallow on, the light status bar flag asks for dark icons, and passing 0 resets every
     * system UI visibility flag.
     */
    private void showStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                // Draw dark coloured system icons
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Draw light coloured system icons
                decorView.setSystemUiVisibility(0);
            }
        }
    }

    private void setListeners() {
        btn_nxt.setOnClickListener(this);
        back_img.setOnClickListener(this);
    }

    /**
     * The register button starts a chain: validate, then the remote email check, then goProceed,
     * then the registration call. Each step starts the next only when it succeeds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                if (validate()) {
                    if (!email.equalsIgnoreCase("")) {
                        checkValidEmail();
                    }
                }
                break;
            case R.id.back_img:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Reads every field fresh and checks them in a fixed order: name, email, phone, email format,
     * company, category, then the "others" text. The first failure shows a Snackbar, focuses the
     * field where there is one, and returns false. For example, a name of "A" fails the
     * under-two-characters check before the email is looked at.
     */
    private boolean validate() {
        fullname = et_full_name.getText().toString().trim();
        phone = et_ph.getText().toString().trim();
        email = et_email.getText().toString().trim();
        companyname = et_companyname.getText().toString().trim();

        if (fullname.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.full_name_empty), Snackbar.LENGTH_SHORT).show();
            et_full_name.requestFocus();
            return false;
        }else if(fullname.length() < 2){
            Snackbar.make(rl_container, getResources().getString(R.string.fullname_min_validation), Snackbar.LENGTH_SHORT).show();
            et_full_name.requestFocus();
            return false;
        } else if (email.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.email_empty), Snackbar.LENGTH_SHORT).show();
            et_email.requestFocus();
            return false;
        } else if (phone.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.contact_no_empty), Snackbar.LENGTH_SHORT).show();
            et_ph.requestFocus();
            return false;
        } else if(phone.length() < 8){
            Snackbar.make(rl_container, getResources().getString(R.string.contact_no_min_validation), Snackbar.LENGTH_SHORT).show();
            et_ph.requestFocus();
            return false;
        }
        // An empty email has already returned false above, so the pattern check runs on every
        // attempt that reaches here.
        if (!email.equalsIgnoreCase("")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Snackbar.make(rl_container, getResources().getString(R.string.email_invalid), Snackbar.LENGTH_SHORT).show();
                et_email.requestFocus();
                return false;
            }
        }
        if (companyname.equals("")) {
            Snackbar.make(rl_container, getResources().getString(R.string.company_empty), Snackbar.LENGTH_SHORT).show();
            et_companyname.requestFocus();
            return false;
        }
        else if (typeofAppSpinner.getSelectedItem().toString().equalsIgnoreCase("Please select")) {
            Snackbar.make(rl_container, getResources().getString(R.string.businesscat_empty), Snackbar.LENGTH_SHORT).show();
            return false;
        }
        // The field is visible only while the category with id "7" is selected, so other
        // categories skip this check.
        if (til_others.getVisibility() == View.VISIBLE &&
                et_others.getText().toString().trim().equals("")) {
            Snackbar.make(rl_container,
                    getResources().getString(R.string.others_empty),
                    Snackbar.LENGTH_SHORT).show();
            et_others.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Sends only the email, as a JSON body, and goes on to registration only when the reply's
     * fraudScore reads as the string "0".
     */
    private void checkValidEmail() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("CustomerEmail", email);

        JSONObject emailCheckBody = new JSONObject();
        try {
            emailCheckBody.put("CustomerEmail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkRequest.getInstance(RegisterAsMechantActivity.this).
                strReqPostJsonWithLoader
                        (this, "https://uat.gateway.example/fds/fraud2/email", TAG, emailCheckBody, new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String status = result.optString("fraudScore");
                            // This is a plain string comparison. A missing fraudScore gives ""
                            // from optString, and a value such as "0.0" also fails, so both lead
                            // to the invalid-email dialog.
                            if (status.equalsIgnoreCase("0")) {
                                goProceed();
                            }
                            else {
                                ErrorMsgDialogFragmentCustomized customizedErrorDialogFragment =  new ErrorMsgDialogFragmentCustomized();
                                // The dialog tag "email_invalid" is not handled in
                                // onCustomizedErrorDialogOkClick, so pressing OK just leaves the
                                // user on the form.
                                customizedErrorDialogFragment.passModelValue(RegisterAsMechantActivity.this,getResources().getString(R.string.email_invalid),getResources().getString(R.string.ok),"email_invalid");
                                customizedErrorDialogFragment.callBack = RegisterAsMechantActivity.this;
                                customizedErrorDialogFragment.show(RegisterAsMechantActivity.this.getFragmentManager(), "email_invalid");
                                et_email.requestFocus();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String errorViaVolley = HandleErrorMsgFromVolley.trimMessage(new String(response.data), "message");
                            if (errorViaVolley != null && !errorViaVolley.equals(""))
                                try {
                                    if (errorViaVolley.equalsIgnoreCase("Unauthenticated.")) {
                                        // ignored
                                    } else {
                                      Snackbar.make(rl_container, errorViaVolley, Snackbar.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                });
    }

    /**
     * Copies the values that just passed validation into the shared model before the registration
     * request reads them back.
     */
    private void goProceed() {
        model.setFullname(fullname);
        model.setPhone(phone);
        model.setEmail(email);
        model.setCompanyname(companyname);
        regAsMerchantAPI();
    }
    /**
     * Sends the registration as key/value params. On success it shows the server's own message,
     * and OK on that dialog leads to navigation.
     */
    private void regAsMerchantAPI() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("name", model.getFullname());
        params.put("phone", model.getPhone());
        params.put("email", model.getEmail());
        // The company comes from the validated field. The category is sent as its display name,
        // not its id, or for "Others" as the text given. The message text is sent untrimmed and
        // may be empty.
        params.put("company", companyname);
        params.put("business_category", til_others.getVisibility() == View.VISIBLE ? et_others.getText().toString().trim() : businesscatVal);
        params.put("message", et_yourmsg.getText().toString());

        NetworkRequest.getInstance(RegisterAsMechantActivity.this).strReqPostWithLoader
                (this, "https://merchant.example/api/registerInterest/", TAG, params, new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String response) {
                        try {
                            // Expects a JSON array and reads only its first object. An empty array
                            // or a non-array reply throws JSONException, which is caught here, so
                            // the user sees no dialog.
                            JSONArray editResult=new JSONArray(response);
                            JSONObject obj = editResult.getJSONObject(0);
                            if (obj.optString("type").equalsIgnoreCase("Success")){
                                ErrorMsgDialogFragmentCustomized customizedErrorDialogFragment =  new ErrorMsgDialogFragmentCustomized();
                                // "merchant_register" is the string onCustomizedErrorDialogOkClick
                                // tests for. The separate "err" passed to show is only the
                                // fragment manager tag.
                                customizedErrorDialogFragment.passModelValue(RegisterAsMechantActivity.this,obj.optString("message"),getResources().getString(R.string.ok),"merchant_register");
                                customizedErrorDialogFragment.callBack = RegisterAsMechantActivity.this;
                                customizedErrorDialogFragment.show(RegisterAsMechantActivity.this.getFragmentManager(), "err");
                            }else{
                                // Any first object whose "type" is not "Success" gets a generic
                                // one-button alert. The listener dismisses it through the
                                // alertMessage field, which is assigned before OK can be pressed.
                                alertMessage = AlertMessage.showOneButtonAlertWithListener(RegisterAsMechantActivity.this
                                        , "Something went wrong", getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertMessage.dismiss();
                                            }
                                        });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            String errorViaVolley = HandleErrorMsgFromVolley.trimMessage(new String(response.data), "message");
                            // Server error text goes into a dialog here, not a Snackbar as in the
                            // email check. Its "dynamic_fields_err" tag leaves the form open on
                            // OK.
                            if (errorViaVolley != null && !errorViaVolley.equals(""))
                                try {
                                    if (errorViaVolley.equalsIgnoreCase("Unauthenticated.")) {
                                        // ignored
                                    } else {
                                        ErrorMsgDialogFragmentCustomized customizedErrorDialogFragment =  new ErrorMsgDialogFragmentCustomized();
                                        customizedErrorDialogFragment.passModelValue(RegisterAsMechantActivity.this,errorViaVolley,getResources().getString(R.string.ok),"dynamic_fields_err");
                                        customizedErrorDialogFragment.callBack = RegisterAsMechantActivity.this;
                                        customizedErrorDialogFragment.show(RegisterAsMechantActivity.this.getFragmentManager(), "err");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                });
    }
    /**
     * Only the successful-registration tag navigates. finish() removes the form so Back does not
     * return to it, and every other tag just closes the dialog.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String mTagErr) {
        if (mTagErr.equals("merchant_register")) {
            startActivity(new Intent(RegisterAsMechantActivity.this, InvesterCheckoutProjectsActivity.class));
            finish();
        }

    }

    /*
     * ============================================================================
     *      List Spinner
     */
    private void initBusinessSpinner() {
        // Copies the names into a separate list for the adapter, so later changes to businessLists
        // would not show in the spinner without rebuilding it.
        typeofAppSpinner = findViewById(R.id.typeofAppSpinner);
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < businessLists.size(); i++) {
            data.add(businessLists.get(i).name);
        }
        CategoryDropDownAdapter categoryAdapter = new CategoryDropDownAdapter(this, data);
        typeofAppSpinner.setAdapter(categoryAdapter);
        typeofAppSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the others field first, so position 0 always ends hidden. Position 0
                // leaves businesscatVal at its previous value, but validate still blocks
                // submission while the placeholder is selected.
                til_others.setVisibility(View.GONE);
                if (position > 0) {
                    // Id "7" is "Others (Please Specify)" in addBusinessListData. Clearing the
                    // text on every change stops a value typed for an earlier choice from being
                    // sent.
                    if (businessLists.get(position).getId().equalsIgnoreCase("7")) {
                        businesscatVal = businessLists.get(position).getName();
                        til_others.setVisibility(View.VISIBLE);
                        et_others.setText("");
                    } else {
                        businesscatVal = businessLists.get(position).getName();
                        til_others.setVisibility(View.GONE);
                        et_others.setText("");
                    }

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //Do nothing
            }
        });
    }
    /**
     * Builds the placeholder plus seven categories from two parallel arrays, which must stay the
     * same length and order. For example, position 3 becomes "Lifestyle" with id "3". The clear()
     * stops entries from doubling if this runs again.
     */
    void addBusinessListData() {
        String[] business_category_name = {"F&B","Retail","Lifestyle","Travel & Leisure","Education","Services","Others (Please Specify)"};
        String[] business_category_id = {"1","2","3","4","5","6","7"};
        businessLists.clear();
        BusinessListModel listModel = new BusinessListModel();
        listModel.setId("");
        listModel.setName("Please select");
        businessLists.add(listModel);
        for (int i = 0; i < business_category_name.length; i++) {
            BusinessListModel bList = new BusinessListModel();
            bList.setId(business_category_id[i]);
            bList.setName(business_category_name[i]);
            businessLists.add(bList);
        }

    }

    /**
     * Serves plain strings straight from the list it was given, with positions equal to list
     * indexes and matching businessLists.
     */
    private class CategoryDropDownAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Loaded once when the adapter is created and shared by both the closed view and the
         * drop-down rows.
         */
        Typeface typeface = ResourcesCompat.getFont(RegisterAsMechantActivity.this,
                R.font.montserrat_regular_0);
        private final Context context;
        private ArrayList<String> categoryNames;
        public CategoryDropDownAdapter(Context context, ArrayList<String> categoryNames) {
            this.categoryNames = categoryNames;
            this.context = context;
        }
        public int getCount() {
            return categoryNames.size();
        }
        public Object getItem(int i) {
            return categoryNames.get(i);
        }
        /**
         * The row id is just the position, so the id the spinner reports equals the index into
         * businessLists.
         */
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getDropDownView(final int pos, View cnvtView, ViewGroup prnt) {
            TextView txtView = new TextView(RegisterAsMechantActivity.this);
            txtView.setPadding(12, 16, 16, 16);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            txtView.setTypeface(typeface);
            txtView.setGravity(Gravity.LEFT);
            txtView.setText(categoryNames.get(pos));
            txtView.setTextColor(getResources().getColor(R.color.dark_txt_color));
            return txtView;
        }

        @Override
        public View getView(final int pos, View cnvtView, ViewGroup prnt) {
            TextView txtView = new TextView(RegisterAsMechantActivity.this);
            txtView.setGravity(Gravity.LEFT);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            txtView.setPadding(0, 16, 10, 16);
            txtView.setTypeface(typeface);
            txtView.setText(categoryNames.get(pos));
            txtView.setTextColor(getResources().getColor(R.color.dark_grey));
            return txtView;
        }
    }
}
