/*
 * Shows one merchant and its outlets, read from an InvesterModel stored in Paper under
 * "investerModel". From there the user can search the outlets, mark the merchant as a favourite,
 * open a merchant details dialog, or pick an outlet to go on to a fields screen. onCreate runs
 * initViews, setListeners and setVals in that order, because the later two use the views found
 * first. onResume fetches the outlets each time the screen returns. The results fill two parallel
 * master lists, salesPersonsModels and projectModels, and their filtered copies, which feed the
 * RecyclerView adapter and the search dropdown adapter. A row click takes the outlet from the
 * master or the filtered list, depending on isSearching, writes it back into the stored model and
 * starts the next activity.
 */
package com.pelneno.mcmlite.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.DropdownListAdapter;
import com.pelneno.mcmlite.adapters.SubMerchantAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.models.SalesPersonsModel;
import com.pelneno.mcmlite.viewHolders.PayorsViewHolder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for four things: OK on the error dialog, swipe-to-refresh, outlet row
 * taps from SubMerchantAdapter, and clicks on the back and details buttons.
 */
public class SubMerchantActivity extends AppCompatActivity implements ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener, SwipeRefreshLayout.OnRefreshListener, SubMerchantAdapter.OnClickOnPayorListeners, View.OnClickListener {
    private static final String TAG = "SubMerchantActivity";
    private ConstraintLayout rl_container;
    private Button view_merchant_details_btn;
    private ImageView btn_back;
    private CheckBox chk_fav;
    private TextView tv_merchant_name;
    private RecyclerView sub_merchant_recycler_view;
    private RelativeLayout no_data_layout;
    private RelativeLayout anchor_layout;
    private SwipeRefreshLayout sub_merchant_swipe_to_refresh;
    private SubMerchantAdapter mAdapter;
    private DropdownListAdapter dropdownListAdapter;
    /**
     * Every outlet from the last successful fetch, in response order, followed by the filtered
     * subset that the RecyclerView is actually showing.
     */
    private ArrayList<SalesPersonsModel> salesPersonsModels = new ArrayList<>();
    private ArrayList<SalesPersonsModel> salesPersonsModelsTemp = new ArrayList<>();
    public AlertMessage alertMessage;
    private ImageView iv_merchant_img, back_img;
    private ProgressBar pb;
    private boolean shouldChangeStatusBarTintToDark = true;
    private AutoCompleteTextView et_search;
    /**
     * Parallel to salesPersonsModels: the entry at index i wraps the outlet at index i.
     * filterByWord depends on both lists keeping the same order.
     */
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();

    /**
     * These defaults stay in use only when nothing is stored under "investerModel". Otherwise
     * onCreate replaces both with the stored merchant.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ProjectModel projectModel = new ProjectModel();
    private static String string_url = "";
    /**
     * Set to true after a successful favourite add or remove, then copied into investerModel
     * before it is written. onResume checks that copy.
     */
    private boolean isActionPerformed = false;

    /**
     * Static, so all instances of this activity share it. It is the list the dropdown adapter is
     * bound to. onBackPressed clears it along with projectModels.
     */
    private static ArrayList<ProjectModel> projectModelsTemp = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_person);

        // Loads the stored model only if one exists. projectModel then holds the merchant whose
        // outlets are listed.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            projectModel = investerModel.getProjectModel();

            // Resets the flag in memory only, so isActionPerformed() becomes true again only after
            // a favourite toggle succeeds on this screen.
            investerModel.setActionPerformed(false);
        }

        initViews();
        setListeners();
        setVals();
    }

    private void initViews() {

        rl_container = findViewById(R.id.rl_container);
        btn_back = findViewById(R.id.back_img);
        view_merchant_details_btn = findViewById(R.id.view_merchant_details_btn);
        anchor_layout = findViewById(R.id.anchor_layout);
        iv_merchant_img = findViewById(R.id.iv_merchant_img);
        pb = findViewById(R.id.pb);

        tv_merchant_name = findViewById(R.id.tv_merchant_name);

        chk_fav = findViewById(R.id.chk_fav);

        et_search = findViewById(R.id.et_search);

        sub_merchant_recycler_view = findViewById(R.id.sub_merchant_recycler_view);
        no_data_layout = findViewById(R.id.no_data_layout);
        sub_merchant_swipe_to_refresh = findViewById(R.id.sub_merchant_swipe_to_refresh);
        // Only the spinner colour is set. The refresh callback is onRefresh on this activity.
        sub_merchant_swipe_to_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        sub_merchant_swipe_to_refresh.setOnRefreshListener(this);
    }


    private void setListeners() {
        btn_back.setOnClickListener(this);
        view_merchant_details_btn.setOnClickListener(this);

        chk_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts only when the box differs from the stored state. Programmatic setChecked
                // calls that match the model therefore send nothing. Example: the model is false
                // and the user ticks the box; the box is reset to unchecked, and only a successful
                // add flips the model to true and re-checks it.
                if (isChecked != projectModel.isFavourite()) {
                    // Keeps the box showing the stored state until the server replies. This
                    // reentrant call matches the model, so the listener ignores it.
                    chk_fav.setChecked(false);

                    if (isChecked) {
                        // Adding goes through a confirmation. The add request is sent only from
                        // the Yes listener, so a declined prompt leaves the box unchecked and the
                        // model unchanged.
                        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(SubMerchantActivity.this, "", getResources().getString(R.string.add_merchant_txt), "Yes", "No", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertMessage.dismiss();

                                addDeleteFavAPI("https://payments-portal.example/api/merchant/favourite/add");
                            }
                        });
                    } else {
                        // Removing sends the delete request at once, with no prompt.
                        addDeleteFavAPI("https://payments-portal.example/api/merchant/favourite/delete");
                    }
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty search box ends searching. It hides the keyboard and restores both
                // filtered lists from the masters. Non-empty text only sets isSearching; the list
                // itself is narrowed later, when a dropdown suggestion is picked.
                if (s.length() == 0) {
                    isSearching = false;
                    hideKeyboard(SubMerchantActivity.this);

                    salesPersonsModelsTemp.clear();
                    salesPersonsModelsTemp.addAll(salesPersonsModels);
                    projectModelsTemp.clear();
                    projectModelsTemp.addAll(projectModels);

                    // With no outlets loaded, the empty view replaces the list.
                    if (salesPersonsModelsTemp.size() > 0) {
                        mAdapter.notifyAdapter(salesPersonsModelsTemp);
                        sub_merchant_recycler_view.setVisibility(View.VISIBLE);
                        no_data_layout.setVisibility(View.GONE);
                    } else {
                        sub_merchant_recycler_view.setVisibility(View.GONE);
                        no_data_layout.setVisibility(View.VISIBLE);
                    }

                } else {
                    isSearching = true;
                }
            }
        });
    }


    /**
     * Fills the header and builds the list and search adapters. onResume calls it again after a
     * favourite change, so each call creates a new SubMerchantAdapter.
     */
    private void setVals() {
        tv_merchant_name.setText(projectModel.getName());

        // This fires the checkbox listener, but the state equals the model, so no request is made.
        chk_fav.setChecked(projectModel.isFavourite());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Matches the "merchant_img" name that passIntent gives the tapped row's anchor in the
            // shared-element transition.
            anchor_layout.setTransitionName("merchant_img");
        }

        // The image loads only for a non-empty URL. The progress bar is hidden on success and on
        // error alike, so it never stays spinning after the load ends.
        if (projectModel.getImg_url() != null && !projectModel.getImg_url().equalsIgnoreCase("")) {
            pb.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(projectModel.getImg_url())
                    .transform(new RoundedCornersTransformation(10, 5))
                    .centerCrop()
                    .fit()
                    .into(iv_merchant_img, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            pb.setVisibility(View.GONE);
                        }
                    });
        }

        // Starts on the master list, which is empty until getOutletsAPI returns. Setting callback
        // routes row taps to onClickPayor.
        mAdapter = new SubMerchantAdapter(this, salesPersonsModels);
        mAdapter.callback = this;
        sub_merchant_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        sub_merchant_recycler_view.setAdapter(mAdapter);

        et_search.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_bg));
        // A threshold of 1 shows suggestions from the first typed character.
        et_search.setThreshold(1);

        // Bound to the static filtered list. getOutletsAPI refills that list and then calls
        // notifyAdapter on this adapter.
        dropdownListAdapter = new DropdownListAdapter(this, R.layout.custom_dropdown_layout, projectModelsTemp);
        et_search.setAdapter(dropdownListAdapter);

        et_search.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Posts a favourite add or delete for this merchant to the given URL. On success it flips the
     * local favourite flag and persists the model. On failure it puts the checkbox back to the
     * stored state and may show the server's message.
     */
    private void addDeleteFavAPI(String url) {
        // With no connection, nothing is sent and the checkbox goes back to the stored state, as it
        // does when the request fails.
        if (!NetworkUtil.isConnected(SubMerchantActivity.this)) {
            chk_fav.setChecked(projectModel.isFavourite());
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        // The body pairs the merchant id with the salesperson id from the outlet currently
        // attached to projectModel.
        hashMap.put("merchant_id", projectModel.getId());
        hashMap.put("salesperson_id", projectModel.getSalesPersonsModel().getId());

        NetworkRequest.getInstance(SubMerchantActivity.this).strReqPostWithLoader(SubMerchantActivity.this, url, TAG, hashMap, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                // Only success sets the flag, so onResume's isActionPerformed() check reruns
                // setVals only after a real change.
                isActionPerformed = true;

                // The flag is toggled locally rather than read from the response, whose body is
                // not parsed.
                projectModel.setFavourite(!projectModel.isFavourite());
                chk_fav.setChecked(projectModel.isFavourite());

                investerModel.setActionPerformed(isActionPerformed);
                Paper.book().write("investerModel", investerModel);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the user's tap whatever the error, including errors without a response
                // body.
                chk_fav.setChecked(projectModel.isFavourite());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String msg = new String(networkResponse.data);

                    // Pulls the "message" field from the error body. A null or empty result shows
                    // nothing.
                    msg = HandleErrorMsgFromVolley.trimMessage(msg, "message");

                    if (msg != null && !msg.equals("")) {
                        try {
                            // An "Unauthenticated." message, in any letter case, gets no dialog
                            // here.
                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            }

                            ErrorMsgDialogFragmentCustomized errorMsgDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                            // The tag identifies this error to the dialog.
                            // onCustomizedErrorDialogOkClick does nothing with it.
                            errorMsgDialogFragmentCustomized.passModelValue(SubMerchantActivity.this, msg, getResources().getString(R.string.ok), "add_remove_fav_err");

                            errorMsgDialogFragmentCustomized.callBack = SubMerchantActivity.this;
                            errorMsgDialogFragmentCustomized.show(getFragmentManager(), "err");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing non-empty search text fires afterTextChanged with empty text. That resets
     * isSearching and restores the full lists before the new fetch.
     */
    @Override
    public void onRefresh() {
        if (!et_search.getText().toString().isEmpty()) {
            et_search.getText().clear();
        }

        sub_merchant_swipe_to_refresh.setRefreshing(true);
        // The spinner is shown before the request. Every exit of getOutletsAPI turns it off.
        getOutletsAPI(projectModel.getId());
    }

    /**
     * Fetches the outlets of the merchant with this id and rebuilds both master lists and their
     * filtered copies. Called from onResume and onRefresh. Without a connection it only stops the
     * spinner and shows a snackbar.
     */
    public void getOutletsAPI(String id) {
        if (!NetworkUtil.isConnected(SubMerchantActivity.this)) {
            sub_merchant_swipe_to_refresh.setRefreshing(false);
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        String url = "https://payments-portal.example/api/merchant_outlets/" + id;

        NetworkRequest.getInstance(SubMerchantActivity.this).strReqGetWithLoader(SubMerchantActivity.this, url, TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                // Both master lists are emptied before parsing, so a JSON error leaves them empty
                // and shows the empty view.
                salesPersonsModels.clear();
                projectModels.clear();

                try {
                    // The list stays hidden while parsing. It becomes visible again only when at
                    // least one outlet was parsed.
                    sub_merchant_recycler_view.setVisibility(View.GONE);

                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            SalesPersonsModel salesPersonsModel = new SalesPersonsModel();
                            // optString and optBoolean return "" and false for missing keys, so an
                            // outlet lacking a field still gets added.
                            salesPersonsModel.setId(jsonObject.optString("salesperson_id"));
                            salesPersonsModel.setName(jsonObject.optString("outlet_pic_name"));
                            salesPersonsModel.setImg_url(jsonObject.optString("image_path"));
                            salesPersonsModel.setSalesperson_address(jsonObject.optString("address"));
                            salesPersonsModel.setFavourite(jsonObject.optBoolean("favourite"));

                            salesPersonsModels.add(salesPersonsModel);


                            // Each outlet is wrapped in its own ProjectModel so dropdown rows
                            // carry their outlet. Both adds happen at the same index i.
                            ProjectModel outletProjectModel = new ProjectModel();
                            outletProjectModel.setSalesPersonsModel(salesPersonsModel);
                            projectModels.add(outletProjectModel);
                        }
                    }

                    sub_merchant_swipe_to_refresh.setRefreshing(false);

                    // Only a non-empty result copies the masters into the filtered lists and
                    // notifies both adapters. An empty result just switches to the empty view.
                    if (salesPersonsModels.size() > 0) {
                        salesPersonsModelsTemp.clear();
                        salesPersonsModelsTemp.addAll(salesPersonsModels);
                        projectModelsTemp.clear();
                        projectModelsTemp.addAll(projectModels);
                        sub_merchant_recycler_view.setVisibility(View.VISIBLE);
                        no_data_layout.setVisibility(View.GONE);

                        mAdapter.notifyAdapter(salesPersonsModelsTemp);
                        dropdownListAdapter.notifyAdapter(projectModelsTemp);
                    } else {
                        sub_merchant_recycler_view.setVisibility(View.GONE);
                        no_data_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // On malformed JSON the spinner stops and the empty view shows. The masters
                    // were already cleared.
                    sub_merchant_swipe_to_refresh.setRefreshing(false);
                    no_data_layout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                sub_merchant_swipe_to_refresh.setRefreshing(false);

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String msg = new String(networkResponse.data);

                    // This endpoint's error text is read from the "err_msg" field, not "message".
                    msg = HandleErrorMsgFromVolley.trimMessage(msg, "err_msg");

                    if (msg != null && !msg.equals("")) {
                        try {
                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            }

                            ErrorMsgDialogFragmentCustomized errorMsgDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                            errorMsgDialogFragmentCustomized.passModelValue(SubMerchantActivity.this, msg, getResources().getString(R.string.ok), "all_fav_merchants_err");

                            errorMsgDialogFragmentCustomized.callBack = SubMerchantActivity.this;
                            errorMsgDialogFragmentCustomized.show(getFragmentManager(), "err");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the outlets whose name contains s, ignoring case, and copies the matching entries of
     * both parallel lists. Example: with names "Mall Road" and "Main Gate", s "ma" keeps both, and
     * s "gate" keeps only index 1. With no outlets loaded, the filtered lists are left as they
     * were and only the visibility check runs.
     */
    private void filterByWord(String s) {
        if (salesPersonsModels.size() > 0) {
            salesPersonsModelsTemp.clear();
            projectModelsTemp.clear();

            for (int i = 0; i < projectModels.size(); i++) {
                if (projectModels.get(i).getSalesPersonsModel().getName().toLowerCase().contains(s.toLowerCase())) {
                    salesPersonsModelsTemp.add(salesPersonsModels.get(i));
                    projectModelsTemp.add(projectModels.get(i));
                }
            }
        }

        if (salesPersonsModelsTemp.size() > 0) {
            mAdapter.notifyAdapter(salesPersonsModelsTemp);

            sub_merchant_recycler_view.setVisibility(View.VISIBLE);
            no_data_layout.setVisibility(View.GONE);
        } else {
            sub_merchant_recycler_view.setVisibility(View.GONE);
            no_data_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * OK on every error dialog here does nothing beyond closing it.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String msg) {
    }

    @Override
    public void onClickPayor(int Position, PayorsViewHolder viewHolder) {
        passIntent(Position, viewHolder);
    }

    /**
     * Position indexes whichever list the adapter last received. While searching that is the
     * filtered list, so isSearching picks the list to read from.
     */
    private void passIntent(int Position, PayorsViewHolder viewHolder) {
        SalesPersonsModel salesPersonsModel;

        if (isSearching)
            salesPersonsModel = salesPersonsModelsTemp.get(Position);
        else
            salesPersonsModel = salesPersonsModels.get(Position);

        // With an empty sub-merchant reference, an error dialog is shown and nothing is stored or
        // opened.
        if (projectModel.getSUBMERCHANT_REF().equalsIgnoreCase("")) {
            ErrorMsgDialogFragmentCustomized errorMsgDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
            errorMsgDialogFragmentCustomized.passModelValue(this, getResources().getString(R.string.sub_merchant_ref_missing), getResources().getString(R.string.ok), "sub_merchant_ref_missing");

            errorMsgDialogFragmentCustomized.callBack = this;
            errorMsgDialogFragmentCustomized.show(this.getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);
        } else if (projectModel.isExtra_field()) {
            Intent intent = new Intent(this, PelnenoFieldsActivity.class);

            projectModel.setSalesPersonsModel(salesPersonsModel);

            investerModel.setProjectModel(projectModel);
            Paper.book().write("investerModel", investerModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shares the tapped row's anchor view under "merchant_img". Scene transitions
                // exist only from Lollipop on, hence the plain start below.
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(this,
                                Pair.create(viewHolder.sub_anchor_layout, "merchant_img"));
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MerchantFieldsActivity.class);

            projectModel.setSalesPersonsModel(salesPersonsModel);

            investerModel.setProjectModel(projectModel);
            Paper.book().write("investerModel", investerModel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(this,
                                Pair.create(viewHolder.sub_anchor_layout, "merchant_img"));
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The lists are cleared after the activity begins finishing. Clearing the static list
        // keeps old outlets from showing in a later instance's dropdown.
        super.onBackPressed();

        projectModels.clear();
        projectModelsTemp.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_back was looked up by this same id, so both reach the back path.
            case R.id.back_img:
                onBackPressed();
                break;
            case R.id.view_merchant_details_btn:
                viewMerchantDetailsAPI(projectModel.getId());
                break;
        }
    }

    /**
     * Fetches the merchant's details and shows them in a dialog. Without a connection only a
     * snackbar appears. Error bodies are handled as in addDeleteFavAPI, under their own dialog
     * tag.
     */
    private void viewMerchantDetailsAPI(String id) {
        if (!NetworkUtil.isConnected(SubMerchantActivity.this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        String url = "https://payments-portal.example/api/merchant_details/" + id;

        NetworkRequest.getInstance(SubMerchantActivity.this).strReqGetWithLoader(SubMerchantActivity.this, url, TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    String merchant_name = "";
                    String merchant_description = "";
                    String merchant_phoneno = "";
                    String merchant_address = "";
                    String img_url = "";
                    String cover_url = "";

                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() > 0) {
                        // Each element overwrites the previous values, so the last element's
                        // values are shown. With two elements, index 1 wins. An empty array shows
                        // no dialog.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            merchant_name = jsonObject.optString("merchant_name");
                            merchant_description = jsonObject.optString("merchant_description");
                            merchant_phoneno = jsonObject.optString("merchant_phoneno");
                            merchant_address = jsonObject.optString("merchant_address");
                            img_url = jsonObject.optString("image_path");
                            cover_url = jsonObject.optString("cover_photo");
                        }

                        showMerchantDetailsDialog(merchant_name, merchant_description, merchant_phoneno, merchant_address, img_url, cover_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String msg = new String(networkResponse.data);

                    msg = HandleErrorMsgFromVolley.trimMessage(msg, "message");

                    if (msg != null && !msg.equals("")) {
                        try {
                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            }

                            ErrorMsgDialogFragmentCustomized errorMsgDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                            errorMsgDialogFragmentCustomized.passModelValue(SubMerchantActivity.this, msg, getResources().getString(R.string.ok), "currencies_error");

                            errorMsgDialogFragmentCustomized.callBack = SubMerchantActivity.this;
                            errorMsgDialogFragmentCustomized.show(getFragmentManager(), "err");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a title-less dialog on a transparent window. Because it is not cancelable, only
     * btn_close dismisses it; back and outside taps do not.
     */
    private void showMerchantDetailsDialog(String merchant_name, String merchant_description, String merchant_phoneno, String merchant_address, String img_url, String cover_url) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.merchant_details_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout_merchant_description, layout_merchant_phoneno, layout_merchant_address;

        TextView tv_merchant_name, tv_merchant_description, tv_merchant_phoneno, tv_merchant_address;

        ImageView iv_merchant_img, iv_merchant_cover;

        ProgressBar pb;

        Button btn_close;

        layout_merchant_description = dialog.findViewById(R.id.merchant_description_layout);
        layout_merchant_phoneno = dialog.findViewById(R.id.merchant_phone_layout);
        layout_merchant_address = dialog.findViewById(R.id.merchant_address_layout);

        tv_merchant_name = dialog.findViewById(R.id.merchant_name);
        tv_merchant_description = dialog.findViewById(R.id.merchant_description);
        tv_merchant_phoneno = dialog.findViewById(R.id.merchant_phone);
        tv_merchant_address = dialog.findViewById(R.id.merchant_address);

        iv_merchant_img = dialog.findViewById(R.id.iv_merchant_img);
        iv_merchant_cover = dialog.findViewById(R.id.iv_merchant_cover);

        btn_close = dialog.findViewById(R.id.btn_close);
        pb = dialog.findViewById(R.id.pb);

        // Each optional section is hidden for an empty string. Missing JSON keys arrive as ""
        // through optString, so they hide too.
        if (merchant_description.isEmpty()) {
            layout_merchant_description.setVisibility(View.GONE);
        } else {
            layout_merchant_description.setVisibility(View.VISIBLE);
            tv_merchant_description.setText(merchant_description);
        }

        if (merchant_phoneno.isEmpty()) {
            layout_merchant_phoneno.setVisibility(View.GONE);
        } else {
            layout_merchant_phoneno.setVisibility(View.VISIBLE);
            tv_merchant_phoneno.setText(merchant_phoneno);
        }

        if (merchant_address.isEmpty()) {
            layout_merchant_address.setVisibility(View.GONE);
        } else {
            layout_merchant_address.setVisibility(View.VISIBLE);
            tv_merchant_address.setText(merchant_address);
        }

        // Without a logo URL, both the image and its spinner are hidden. Otherwise the spinner
        // runs until Picasso reports success or error.
        if (img_url.isEmpty()) {
            pb.setVisibility(View.GONE);
            iv_merchant_img.setVisibility(View.GONE);
        } else {
            iv_merchant_img.setVisibility(View.VISIBLE);

            pb.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(img_url)
                    .transform(new RoundedCornersTransformation(10, 0))
                    .centerCrop()
                    .fit()
                    .into(iv_merchant_img, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            pb.setVisibility(View.GONE);
                        }
                    });
        }

        if (cover_url.isEmpty()) {
            iv_merchant_cover.setVisibility(View.GONE);
        } else {
            iv_merchant_cover.setVisibility(View.VISIBLE);

            // The cover skips Picasso's memory cache and the HTTP cache on reads, so it is fetched
            // again each time the dialog opens.
            Picasso.get()
                    .load(cover_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .transform(new RoundedCornersTransformation(15, 0))
                    .centerCrop()
                    .fit()
                    .into(iv_merchant_cover);
        }

        // The title uses the stored merchant name, not the merchant_name from the response.
        tv_merchant_name.setText(investerModel.getProjectModel().getName());

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * True while the search box holds text. passIntent reads it to choose between the filtered and
     * the master list.
     */
    boolean isSearching = false;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Relies on the tapped dropdown row's tag being a ProjectModel that wraps the outlet.
            ProjectModel projectModel = (ProjectModel) view.getTag();

            // Setting the text fires afterTextChanged with a non-empty value, which sets isSearching
            // before the filter runs on the full outlet name.
            et_search.setText(projectModel.getSalesPersonsModel().getName());

            // Narrows the list to outlets whose names contain the chosen full name.
            filterByWord(et_search.getText().toString());

        }
    };

    /**
     * Hides the soft keyboard via the window token of the focused view.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on the first start and on every return to this screen, so the list reflects changes
        // made elsewhere.
        getOutletsAPI(projectModel.getId());
        // Detaches any outlet chosen earlier from the stored merchant and persists that, so a past
        // selection does not carry into the next pick.
        investerModel.getProjectModel().setSalesPersonsModel(new SalesPersonsModel());
        Paper.book().write("investerModel", investerModel);

        // True only after a favourite toggle succeeded in this instance. setVals then refreshes
        // the header and rebuilds the adapters.
        if (investerModel.isActionPerformed()) {
            setVals();
        }

    }
}
