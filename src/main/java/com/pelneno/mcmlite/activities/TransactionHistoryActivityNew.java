/*
 * Shows the signed-in user's transactions for one month and opens a receipt for any row. onCreate
 * loads the stored user model, works out the current month and year, wires views, listeners and
 * adapters in that order, then requests that month's history. Every successful history response
 * first triggers a refresh of the months list behind the spinner, then parses the records into one
 * of two lists chosen by isFirstTimeLoad; row taps read from the list chosen by the same flag. The
 * search button sends the month and year last picked in the spinner, and back navigation goes to a
 * home screen picked by user type.
 */
package com.pelneno.mcmlite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.TransactionHistoryDropdownAdapter;
import com.pelneno.mcmlite.adapters.TransactionHistoryRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.PdfMaker;
import com.pelneno.mcmlite.models.FieldModel;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.MonthsModel;
import com.pelneno.mcmlite.models.TransactionHistoryModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back and search images, the callback for error dialog OK
 * taps, and the row-click callback that setVals hands to the history adapter.
 */
public class TransactionHistoryActivityNew extends AppCompatActivity
        implements View.OnClickListener,
        ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener,
        TransactionHistoryRecyclerAdapter.OnHistoryRowClickListener {

    private static final String TAG = "TransactionHistoryActivityNew";
    /**
     * Read only by showStatusbar: true asks for the light status bar flag (dark icons), false
     * clears every system UI flag.
     */
    private boolean shouldChangeStatusBarTintToDark = true;
    /**
     * The same list instance is given to the spinner adapter, so get_months_api refills it in
     * place and only has to call notifyDataSetChanged; both spinner listeners index into it by
     * position.
     */
    private ArrayList<MonthsModel> monthsModels = new ArrayList<>();
    private TransactionHistoryRecyclerAdapter historyAdapter;
    /**
     * Replaced with a fresh copy of the tapped record's fields each time a receipt dialog opens.
     */
    ArrayList<FieldModel> datalist = new ArrayList<>();
    private ImageView iv_header_nav;
    private RecyclerView rv_history;
    private RelativeLayout rl_container;
    /**
     * Current month and year, filled in onCreate and used only for the first request; they stay 0
     * if date handling fails.
     */
    int year = 0;
    int month = 0;
    /**
     * Month and year from the spinner; 0 means the "no month" entry is selected, which validate
     * rejects.
     */
    int selected_year = 0;
    int selected_month = 0;
    int current_day = 0;
    /**
     * Decides which list the history parser fills and which list onReceiptRowClick reads, so both
     * must see the same value for a row index to match.
     */
    public boolean isFirstTimeLoad = true;

    private ArrayList<TransactionHistoryModel> transactionHistoryModels = new ArrayList<>();
    /**
     * Static, so its contents are shared by every instance of this activity and outlive a single
     * instance.
     */
    private static ArrayList<TransactionHistoryModel> firstLoadHistoryModels = new ArrayList<>();

    private TransactionHistoryDropdownAdapter dropdownListAdapter;
    private TextView tv_no_record_found;
    private Spinner et_search;
    private ImageView search_img;
    private InvesterModel investerModel = new InvesterModel();

    /**
     * Parses the tapped entry's month number and year with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException here; the keyboard is hidden before the request goes out.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            hideKeyboard(TransactionHistoryActivityNew.this);
            transaction_history_api(Integer.parseInt(monthsModels.get(i).getMonth_number()), Integer.parseInt(monthsModels.get(i).getYear()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_new);

        // When nothing is stored under "investerModel", the default-constructed model stays; its
        // user type is later passed to the history adapter and checked in onBackPressed.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }

        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        // dateFormat reads back what it writes itself, whatever the default locale and time zone.
        // If the parse fails, year and month keep their initial 0, and the first request is sent
        // with month 0, year 0. For March 2024, "MM" gives "03", which parses to 3.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
            Date d = dateFormat.parse(dateFormat.format(new Date()));
            year = Integer.parseInt(yearFormat.format(d));
            month = Integer.parseInt(monthFormat.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Order matters: setListeners and setVals dereference the view fields that initViews
        // fills, and both adapters must exist before the request below, because its response
        // handlers notify them.
        initViews();
        setListeners();
        setVals();

        transaction_history_api(month, year);
    }

    /**
     * On KitKat and up the window may draw under the status bar; on M and up the icon tint follows
     * shouldChangeStatusBarTintToDark, and the else branch also wipes any other UI flags set
     * earlier.
     */
    private void showStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                // You can also record the flags in advance so that you can turn UI back completely if
                // you have set other flags before, such as translucent or full screen.
                decor.setSystemUiVisibility(0);
            }
        }
    }

    private void setVals() {
        // Starts with the empty instance list; setting callback to this routes row taps to
        // onReceiptRowClick.
        historyAdapter = new TransactionHistoryRecyclerAdapter(this, transactionHistoryModels, investerModel.getUser_type());
        historyAdapter.callback = this;
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.setAdapter(historyAdapter);

        // Each dropdown row is inflated from custom_dropdown_layout, with its text placed in
        // spinner_title, over the shared monthsModels list.
        dropdownListAdapter = new TransactionHistoryDropdownAdapter(this, R.layout.custom_dropdown_layout, R.id.spinner_title, monthsModels);
        et_search.setAdapter(dropdownListAdapter);
    }

    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        search_img = findViewById(R.id.search_img);
        et_search = findViewById(R.id.et_search);
        iv_header_nav = findViewById(R.id.back_img);
        rv_history = findViewById(R.id.rv_history);
        tv_no_record_found = findViewById(R.id.tv_no_record_found);
    }

    private void setListeners() {
        iv_header_nav.setOnClickListener(this);
        search_img.setOnClickListener(this);
        et_search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A month number of "0" marks the entry that means no month, so both selections go
                // back to 0; any other entry, e.g. month_number "7", sets selected_month to 7 and
                // selected_year from the same entry.
                if (!monthsModels.get(i).getMonth_number().equalsIgnoreCase("0")) {
                    selected_month = Integer.parseInt(monthsModels.get(i).getMonth_number());
                    selected_year = Integer.parseInt(monthsModels.get(i).getYear());
                } else {
                    selected_month = 0;
                    selected_year = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; back_img goes through the overridden onBackPressed rather than
        // finishing directly.
        switch (view.getId()) {
            case R.id.back_img:
                onBackPressed();
                break;
            case R.id.iv_header_logout:
                finish();
                break;

            // Connectivity is checked here and again inside transaction_history_api; a request is
            // sent only after validate confirms a month was picked.
            case R.id.search_img:
                if (!NetworkUtil.isConnected(this)) {
                    Snackbar.make(search_img, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
                } else {
                    if (validate()) {
                        transaction_history_api(selected_month, selected_year);
                    }
                }
                break;
        }
    }

    // Transaction history api call
    private void transaction_history_api(int month, int year) {
        // When offline, only a snackbar is shown and no request is made; otherwise month and year
        // are posted as decimal strings, e.g. 3 and 2024 become "3" and "2024".
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rv_history.getRootView(), getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {
            HashMap<String, String> post = new HashMap<>();
            post.put("month", String.valueOf(month));
            post.put("year", String.valueOf(year));

            NetworkRequest.getInstance(TransactionHistoryActivityNew.this).strReqPostWithLoader(this, "https://payments.example/api/transaction-history", TransactionHistoryActivityNew.class.getSimpleName(), post, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {

                    // The months request is started before the body is parsed, so the spinner
                    // refreshes even when the body is empty or not valid JSON; an empty array
                    // leaves both lists untouched and only hides the recycler.
                    try {
                        // calling months api for refreshing months list
                        get_months_api();

                        // getting the response
                        JSONArray jArray = new JSONArray(response);

                        // defensive programming
                        if (jArray.length() > 0) {
                            // check for first time load state
                            if (isFirstTimeLoad) {
                                // removing all the data of static list
                                firstLoadHistoryModels.clear();
                            } else {
                                // removing all the data from the main list
                                transactionHistoryModels.clear();
                            }

                            // looping in all the records

                            for (int i = 0; i < jArray.length(); i++) {
                                // getting the current jsonObject
                                JSONObject lObjCurrent = jArray.getJSONObject(i);

                                // getJSONArray throws JSONException when a record has no "fields"
                                // array, which jumps to the catch below after the target list was
                                // already cleared and before the adapter is told.
                                JSONArray fields = lObjCurrent.getJSONArray("fields");
                                ArrayList<FieldModel> fieldModels = new ArrayList<>();
                                fieldModels.clear();
                                if (fields.length() > 0) {
                                    for (int j = 0; j < fields.length(); j++) {
                                        JSONObject f = fields.getJSONObject(j);
                                        FieldModel fieldModel = new FieldModel();
                                        // optString returns "" for a missing key, so absent name,
                                        // value or image leave empty strings rather than null.
                                        fieldModel.setName(f.optString("name"));
                                        fieldModel.setValue(f.optString("value"));
                                        fieldModel.setImage(f.optString("image"));
                                        fieldModels.add(fieldModel);
                                    }
                                }


                                // creating the object if model
                                TransactionHistoryModel transactionHistoryModel = new TransactionHistoryModel();

                                // adding the transaction data to the model
                                transactionHistoryModel.setTrans_id(lObjCurrent.optString("id"));
                                transactionHistoryModel.setMerchant_name(lObjCurrent.optString("merchant_name"));
                                // A missing or empty payment_type is stored as "Not Available" so
                                // the row never shows a blank type.
                                if (lObjCurrent.optString("payment_type").equalsIgnoreCase("")) {
                                    transactionHistoryModel.setPayment_type("Not Available");
                                } else {
                                    transactionHistoryModel.setPayment_type(lObjCurrent.optString("payment_type"));
                                }

                                transactionHistoryModel.setCurrency(lObjCurrent.optString("currency"));
                                transactionHistoryModel.setAmount(lObjCurrent.optString("amount"));
                                transactionHistoryModel.setStatus(lObjCurrent.optString("status_name"));
                                transactionHistoryModel.setStatus_id(lObjCurrent.optString("status_id"));
                                transactionHistoryModel.setMerchant_img(lObjCurrent.optString("image_path"));
                                transactionHistoryModel.setCreated_at(lObjCurrent.optString("created_at"));

                                // The per-record field list is what showReceiptDialog later
                                // renders and filters.
                                transactionHistoryModel.setFieldModels(fieldModels);

                                // check for first time load state
                                if (isFirstTimeLoad) {

                                    // adding the current model to the first-load list
                                    firstLoadHistoryModels.add(transactionHistoryModel);
                                } else {

                                    // adding the current model to the main list
                                    transactionHistoryModels.add(transactionHistoryModel);
                                }
                            }

                            // check for first time load state
                            if (isFirstTimeLoad) {

                                // setting the value to the adapter at the first time load
                                historyAdapter.notifyAdapter(firstLoadHistoryModels);
                                // Hands the filled static list to the adapter, then shows the
                                // recycler and hides the empty-state text.
                                rv_history.setVisibility(View.VISIBLE);
                                tv_no_record_found.setVisibility(View.GONE);
                            } else {

                                // setting the value to the adapter at every time load
                                historyAdapter.notifyAdapter(transactionHistoryModels);
                                // Same as the first-load branch but with the instance list.
                                rv_history.setVisibility(View.VISIBLE);
                                tv_no_record_found.setVisibility(View.GONE);

                            }
                        } else {
                            // INVISIBLE keeps the recycler's layout space while the "no record
                            // found" text is shown.
                            rv_history.setVisibility(View.INVISIBLE);
                            tv_no_record_found.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the screen keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // With no network response or empty body nothing is shown; otherwise the body
                    // is decoded with the platform default charset and the error text is pulled
                    // out under four keys.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String message = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        String password_error = HandleErrorMsgFromVolley.trimMessage(jsonError, "password");
                        String client_id_error = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_id");
                        String client_secret_error = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_secret");

                        // Each non-empty key message is appended on its own line; e.g. no err_msg,
                        // a password message "A" and a client_id message "B" give "A\nB".
                        if (password_error != null && !password_error.equals("")) {
                            message = addLine(message, password_error);
                        }
                        if (client_id_error != null && !client_id_error.equalsIgnoreCase("")) {
                            message = addLine(message, client_id_error);
                        }
                        if (client_secret_error != null && !client_secret_error.equalsIgnoreCase("")) {
                            message = addLine(message, client_secret_error);
                        }
                        try {
                            if (message != null && !message.equals("")) {
                                // no dialog for an unauthenticated session
                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                }
                                // The tag "transaction_history_error" is handed back through
                                // onCustomizedErrorDialogOkClick when OK is tapped; any exception
                                // from building or showing the dialog is only logged.
                                ErrorMsgDialogFragmentCustomized dFragment = new ErrorMsgDialogFragmentCustomized();
                                dFragment.passModelValue(TransactionHistoryActivityNew.this, message, getResources().getString(R.string.ok), "transaction_history_error");
                                dFragment.callBack = TransactionHistoryActivityNew.this;
                                dFragment.show(getFragmentManager(), "err");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /** The error message with this line under it, or the line alone when there is no message yet. */
    private static String addLine(String message, String line) {
        return message == null ? line : message + "\n" + line;
    }

    // months list
    private void get_months_api() {
        // Fetches the spinner's month entries with a GET; the snackbar is anchored to rl_container
        // because this can fire right after a history response.
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {
            NetworkRequest.getInstance(TransactionHistoryActivityNew.this).strReqGetWithLoader(this, "https://payments.example/api/get-month", TransactionHistoryActivityNew.class.getSimpleName(), new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {

                    try {
                        // getting the response
                        JSONArray jArray = new JSONArray(response);

                        // defensive programming
                        if (jArray.length() > 0) {

                            // removing all the data from the list
                            monthsModels.clear();

                            // looping in all the records
                            for (int i = 0; i < jArray.length(); i++) {
                                // getting the current jsonObject
                                JSONObject lObjCurrent = jArray.getJSONObject(i);

                                // creating the object if model
                                MonthsModel monthModel = new MonthsModel();

                                // adding the month data to the model
                                monthModel.setMonth_name(lObjCurrent.optString("month_name"));
                                // Kept as strings; the spinner listener later parses them with
                                // Integer.parseInt and treats "0" as the no-month entry, so an
                                // empty array response leaves the old months in place.
                                monthModel.setMonth_number(lObjCurrent.optString("month_number"));
                                monthModel.setYear(lObjCurrent.optString("year"));

                                // adding the current model to the list
                                monthsModels.add(monthModel);
                            }

                            // setting the value to the adapter at every time load
                            dropdownListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed months body is only logged and the spinner keeps its
                        // previous entries.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the history request, but tagged "get_months_error"
                    // for the dialog callback.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String message = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        String password_error = HandleErrorMsgFromVolley.trimMessage(jsonError, "password");
                        String client_id_error = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_id");
                        String client_secret_error = HandleErrorMsgFromVolley.trimMessage(jsonError, "client_secret");

                        if (password_error != null && !password_error.equals("")) {
                            message = addLine(message, password_error);
                        }
                        if (client_id_error != null && !client_id_error.equalsIgnoreCase("")) {
                            message = addLine(message, client_id_error);
                        }
                        if (client_secret_error != null && !client_secret_error.equalsIgnoreCase("")) {
                            message = addLine(message, client_secret_error);
                        }
                        try {
                            if (message != null && !message.equals("")) {
                                // no dialog for an unauthenticated session
                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                }
                                ErrorMsgDialogFragmentCustomized dFragment = new ErrorMsgDialogFragmentCustomized();
                                dFragment.passModelValue(TransactionHistoryActivityNew.this, message, getResources().getString(R.string.ok), "get_months_error");
                                dFragment.callBack = TransactionHistoryActivityNew.this;
                                dFragment.show(getFragmentManager(), "err");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onReceiptRowClick(int position) {
        // The position is looked up in whichever list isFirstTimeLoad currently selects, the one
        // the parser filled for the adapter.
        if (isFirstTimeLoad) {
            showReceiptDialog(firstLoadHistoryModels.get(position));
        } else {
            showReceiptDialog(transactionHistoryModels.get(position));
        }
    }

    /* shows the dialog of the transaction history */
    private void showReceiptDialog(final TransactionHistoryModel model) {
        // Not cancelable, so only Done or Share closes it; the transparent window background lets
        // the layout's own shape show.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.transaction_receipt_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LinearLayout dialog_layout = dialog.findViewById(R.id.dialog_layout);
        final LinearLayout ll_payment_fields_container = dialog.findViewById(R.id.ll_payment_fields_container);
        final ImageView imgvalue = dialog.findViewById(R.id.imgvalue);
        final RelativeLayout rel_image = dialog.findViewById(R.id.rel_image);
        final TextView txtvalue = dialog.findViewById(R.id.txtvalue);
        final TextView merchant_name = dialog.findViewById(R.id.merchant_name);
        final ImageView merchant_img = dialog.findViewById(R.id.iv_merchant_img);
        final ProgressBar dialog_pb = dialog.findViewById(R.id.pb);
        final TextView transaction_date = dialog.findViewById(R.id.transaction_date);

        final TextView amount_entered = dialog.findViewById(R.id.amount_entered);
        final TextView selected_currency = dialog.findViewById(R.id.tv_selected_currency);
        final Button btn_done = dialog.findViewById(R.id.btn_done);
        final Button btn_share = dialog.findViewById(R.id.btn_share);

        selected_currency.setText(model.getCurrency());
        amount_entered.setText(model.getAmount());
        merchant_name.setText(model.getMerchant_name());

        // An empty image path (optString's result for a missing key) hides both the image and its
        // spinner; otherwise the progress bar stays up until Picasso reports success or failure.
        if (model.getMerchant_img().isEmpty()) {
            dialog_pb.setVisibility(View.GONE);
            merchant_img.setVisibility(View.GONE);
        } else {
            merchant_img.setVisibility(View.VISIBLE);
            dialog_pb.setVisibility(View.VISIBLE);
            // Corners are rounded with radius 15 and margin 0; fit() waits until the image view
            // has been measured before resizing.
            Picasso.get().load(model.getMerchant_img()).transform(new RoundedCornersTransformation(15, 0)).placeholder(R.drawable.placeholder_new).fit().into(merchant_img, new Callback() {
                @Override
                public void onSuccess() {
                    dialog_pb.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    dialog_pb.setVisibility(View.GONE);
                }
            });
        }

        String timestamp = "";
        try {
            // created_at is read as day/month/year with 24-hour time and rewritten with the
            // English month name first; on a ParseException the date line keeps its layout default
            // text.
            timestamp = convertTimestamp("dd/MM/yyyy HH:mm:ss", model.getCreated_at(), "MMMM dd yyyy HH:mm:ss");
            transaction_date.setText(String.format(getResources().getString(R.string.receipt_success_text), timestamp, model.getStatus()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A copy, so removing "Date Time" entries below leaves the model's own list intact for
        // later openings and for sharing.
        datalist = new ArrayList<>(model.getFieldModels());

        if (datalist.size() > 0) {
            ll_payment_fields_container.setVisibility(View.VISIBLE);

            // creating the linear layout params
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            layoutParams.gravity = Gravity.CENTER;
            ll_payment_fields_container.setLayoutParams(layoutParams);
            // removing the "Date Time" field from the list
            for (int i = 0; i < datalist.size(); i++) {
                // Names match case-insensitively; i-- re-checks the same index after removal
                // shifts the list, so two adjacent "Date Time" entries at 0 and 1 are both
                // removed.
                if (datalist.get(i).getName().equalsIgnoreCase("Date Time")) {
                    datalist.remove(i--);
                }
            }
            // Each remaining field becomes a vertical pair: its name at 12sp semibold above its
            // value at 10sp regular, both centered with a 10px top margin.
            for (int i = 0; i < datalist.size(); i++) {
                final FieldModel fieldModel = datalist.get(i);

                final TextView amountDataNameTv = new TextView(TransactionHistoryActivityNew.this);
                amountDataNameTv.setTextSize(12);
                amountDataNameTv.setTextColor(getResources().getColor(R.color.black));
                amountDataNameTv.setText(fieldModel.getName());
                // The typeface is created from the asset again for every field, not cached.
                amountDataNameTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_semi_bold_0.otf"));
                LinearLayout.LayoutParams amountDataNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                amountDataNameParams.setMargins(0,10,0,0);
                amountDataNameParams.gravity = Gravity.CENTER;
                amountDataNameTv.setLayoutParams(amountDataNameParams);

                final TextView amountDataValueTv = new TextView(TransactionHistoryActivityNew.this);
                amountDataValueTv.setTextSize(10);
                amountDataValueTv.setTextColor(getResources().getColor(R.color.black));
                amountDataValueTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular_0.otf"));
                LinearLayout.LayoutParams amountDataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                amountDataParams.setMargins(0,10,0,0);
                amountDataParams.gravity = Gravity.CENTER;
                amountDataValueTv.setLayoutParams(amountDataParams);

                // An image flag of "1" means the value is loaded as an image URL into the dialog's
                // single image slot, which later text fields leave shown. With several such fields
                // the last load wins. The value text view stays empty, but the label is still added.
                if (fieldModel.getImage().equalsIgnoreCase("1")) {
                    try {
                        // Hides the shared text slot and shows the image slot before the load
                        // starts; load failures are swallowed by the empty callbacks and catch.
                        txtvalue.setVisibility(View.GONE);
                        rel_image.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(fieldModel.getValue())
                                .placeholder(R.drawable.placeholder)
                                .into(imgvalue, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                    } catch (Exception e) {

                    }
                } else {
                    // Re-shows the shared text slot, though only the per-field value view gets the
                    // text here.
                    txtvalue.setVisibility(View.VISIBLE);
                    amountDataValueTv.setText(fieldModel.getValue());
                }

                LinearLayout ll = new LinearLayout(TransactionHistoryActivityNew.this);
                ll.setOrientation(LinearLayout.VERTICAL);

                ll.addView(amountDataNameTv);
                ll.addView(amountDataValueTv);

                ll_payment_fields_container.addView(ll);
            }
        } else {
            ll_payment_fields_container.setVisibility(View.GONE);
        }

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is closed first, then the activity and record go to PdfMaker.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new PdfMaker().apiCall(TransactionHistoryActivityNew.this, model);
            }
        });

        dialog.show();
    }

    /**
     * Renders the first child at twice its size on a white background: a 300x200 child gives a
     * 600x400 bitmap, and scale(2,2) lets it draw in its own coordinates. createBitmap sits
     * outside the try, so a child of zero width or height throws to the caller.
     */
    private void OnClickShare(LinearLayout view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getChildAt(0).getWidth() * 2, view.getChildAt(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2, 2);
        canvas.drawColor(getResources().getColor(R.color.white));
        view.getChildAt(0).draw(canvas);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and up the bitmap is inserted into MediaStore and shared as a JPEG content
                // URI; a null result from insertImage makes Uri.parse throw, which the catch below
                // logs.
                String bitmapFile = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
                Uri URI = Uri.parse(bitmapFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, URI);
                shareIntent.setType("image/jpeg");
                startActivity(Intent.createChooser(shareIntent, "Share image via"));
            } else {
                File cachePath = new File(this.getExternalCacheDir(), getResources().getString(R.string.app_name) + ".png");
                FileOutputStream stream = new FileOutputStream(cachePath); // overwrites this image every time
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                // The cache file is made world-readable so the receiving app can open it through
                // the plain file URI.
                cachePath.setReadable(true, false);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cachePath));
                share.setType("image/png");
                startActivity(Intent.createChooser(share, "Share image via"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works from any activity passed in, not only this one.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /* converts the timestamp */
    private static String convertTimestamp(String fromFormat, String timestamp, String toFormat) throws ParseException {
        SimpleDateFormat toFormatter = new SimpleDateFormat(toFormat, Locale.ENGLISH);
        SimpleDateFormat fromFormatter = new SimpleDateFormat(fromFormat);
        return toFormatter.format(fromFormatter.parse(timestamp));
    }

    /**
     * Draws the view at its own origin into a width by height bitmap with no background fill, so
     * undrawn areas stay transparent and anything beyond the bounds is cut off.
     */
    private static Bitmap loadBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void shareData() {
        ScrollView scrollView = findViewById(R.id.scrollView);
    }

    /**
     * Only the month is checked, because the no-month entry sets month and year to 0 together.
     */
    private boolean validate() {
        if (selected_month == 0) {
            Toast.makeText(this, "Please select month", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Receives "transaction_history_error" or "get_months_error" when the error dialog's OK is
     * tapped; neither needs any follow-up.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String type) {

    }

    /**
     * super is not called, so this method itself does not finish the activity; user type "5" goes
     * to the investor screen, any other to merchant home, and CLEAR_TOP closes the activities
     * above the target if it is already in the task.
     */
    @Override
    public void onBackPressed() {
        if (investerModel.getUser_type().equalsIgnoreCase("5")) {
            Intent investor_activity = new Intent(getApplicationContext(), InvesterCheckoutProjectsActivity.class);
            investor_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(investor_activity);
        } else {
            Intent merchant_activity = new Intent(getApplicationContext(), MerchantHomeActivity.class);
            merchant_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(merchant_activity);
        }
    }
}
