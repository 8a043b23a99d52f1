/*
 * Shows a three-column grid of merchants of one type, read from the investerModel stored with
 * Paper. getAllMerchantsAPI replaces the list with one page, loadNextPage appends later pages as
 * the grid scrolls, and searchMerchantsAPI replaces it with a one-page search result. Each of them
 * parses rows into projectModels and copies them into projectModelTemp, the list the adapter
 * holds. The paging fields are shared by these calls, the scroll listener, and the refresh and
 * text handlers. passIntent persists the tapped merchant before starting the next screen, and
 * onResume and onBackPressed pass an action flag through the stored model.
 */
package com.pelneno.mcmlite.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.AllMerchantAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.PaginationScrollListener;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.viewHolders.PayorsViewHolder;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-to-refresh listener, error-dialog OK callback and adapter tap callback.
 * initView registers it with the swipe layout, setVals sets it as the adapter's callback, and
 * every error dialog here gets it as callBack, so onRefresh, onCustomizedErrorDialogOkClick and
 * onClickPayor are entered from those views.
 */
public class ViewAllMerchantActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener, AllMerchantAdapter.OnClickOnPayorListeners {
    public static final String TAG = "ViewAllMerchantActivity";
    private boolean shouldChangeStatusBarTintToDark = true;
    private ConstraintLayout cl_container;
    /**
     * Rows parsed from the latest responses. getAllMerchantsAPI and searchMerchantsAPI clear it
     * first, while loadNextPage adds to it, so after a full load plus two scrolled pages it holds
     * all three pages. filterByWord reads it as the source for the visible list.
     */
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();
    /**
     * The list the adapter was built with, so it is refilled in place rather than reassigned.
     * Being static, it is one list for every instance of this activity in the process. It holds
     * either a copy of projectModels or the subset whose names match the search box, and
     * onClickPayor indexes into it.
     */
    private static ArrayList<ProjectModel> projectModelTemp = new ArrayList<>();
    private RecyclerView all_merchant_recycler_view;
    private AllMerchantAdapter mAdapter;
    private ImageView back_img;
    private SwipeRefreshLayout all_merchant_swipe_to_refresh;
    private TextView type_title;
    /**
     * Replaced by the stored copy in initData and again in each onResume. Its merchant type picks
     * the URL, the search code and the parsing branch, and passIntent and onBackPressed write it
     * back to storage.
     */
    private InvesterModel investerModel = new InvesterModel();
    private RelativeLayout no_data_layout;
    private EditText et_search;
    /**
     * Set by a successful search and by the item click listener, and cleared by onRefresh and by
     * emptying the search box. While it is set, filterByWord resets the paging fields to a single
     * page whenever it finds matches.
     */
    private boolean isSearchedPerformed = false;
    /**
     * Copied onto the stored model's action flag by onBackPressed; in this class it becomes true
     * only in onResume.
     */
    public boolean isActionPerformed = false;

    /**
     * Paging state. currentPage is the page last asked for or reported by the server, and
     * TOTAL_PAGES is the server's last_page. isLoading is reported to the scroll listener while a
     * page load runs, and isLastPage stops further page loads. For last_page 3, pages 1 and 2 add
     * a loading footer and page 3 sets isLastPage.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 1;
    private int currentPage = PAGE_START;

    /**
     * List endpoint chosen in setVals; getAllMerchantsAPI and loadNextPage append "?page=" and
     * currentPage to it. Like projectModelTemp it is static, so all instances share it.
     */
    private static String string_url = "";

    private ImageView ivSearch = null;
    /**
     * Type code sent as "type" with a search, set in setVals next to string_url.
     */
    private String searchparam = "";

    @Override
    public void onRefresh() {

        // Every paging field goes back to its start value, so the reload below asks for page 1 and
        // the scroll listener may page again.
        isSearchedPerformed = false;
        isLoading = false;
        isLastPage = false;
        TOTAL_PAGES = 1;
        currentPage = PAGE_START;

        // Clearing a non-empty box fires afterTextChanged with length 0, which also calls
        // getAllMerchantsAPI with currentPage set to 1.
        if (!et_search.getText().toString().isEmpty()) {
            et_search.getText().clear();
        }

        // Shows the spinner also when onRefresh is called from code (onCreate, onResume) rather
        // than by a swipe; the request handlers turn it off again.
        all_merchant_swipe_to_refresh.setRefreshing(true);
        getAllMerchantsAPI();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must fill investerModel before setVals reads its merchant type.
        // initView must find the views that setVals and setListeners use, and setVals must create
        // mAdapter before any load can notify it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_merchant);
        initData();
        initView();
        setVals();
        setListeners();
        type_title.setText(investerModel.getMerchant_type());

        // A stored search request skips the full list: the stored value goes into the box and is
        // searched at once, without the two-character check the search button applies.
        if (investerModel.isSearch()) {
            et_search.setText(investerModel.getSearchVAL());
            searchMerchantsAPI(et_search.getText().toString());
        } else {
            onRefresh();
        }

    }


    private void initData() {
        // Without a stored model, the default new InvesterModel from the field initializer is
        // kept.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
    }

    private void initView() {
        cl_container = findViewById(R.id.cl_container);
        back_img = findViewById(R.id.back_img);
        et_search = findViewById(R.id.et_search);
        all_merchant_recycler_view = findViewById(R.id.all_merchant_recycler_view);
        type_title = findViewById(R.id.type_title);
        no_data_layout = findViewById(R.id.no_data_layout);
        all_merchant_swipe_to_refresh = findViewById(R.id.all_merchant_swipe_to_refresh);
        all_merchant_swipe_to_refresh.setColorSchemeColors(ViewAllMerchantActivity.this.getResources().getColor(R.color.colorPrimary));
        all_merchant_swipe_to_refresh.setOnRefreshListener(this);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The search button checks the box before searching; an entry that fails the check only
        // shows a snackbar and sends nothing.
        ivSearch = findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSearchTextValid()) {
                    hideKeyboard(ViewAllMerchantActivity.this);
                    searchMerchantsAPI(et_search.getText().toString());
                } else {
                    Snackbar.make(ivSearch, getResources().getString(R.string.validationsearchminchar), Snackbar.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * True when the text has some non-blank character and is at least two characters long,
     * counting spaces. "ab" and " a" pass (raw length 2; trimmed length 2 and 1), "a" fails on
     * length, and "  " fails because trimming leaves nothing.
     */
    private boolean isSearchTextValid() {
        if ((et_search.getText().toString().trim().length() > 0) && (et_search.getText().toString().length() >= 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the search with searchparam as the type code and replaces the grid with the result.
     * Offline it only shows a snackbar, leaving the list and the paging untouched. The response is
     * read as a bare JSON array, not as the paged object the list calls read.
     */
    private void searchMerchantsAPI(String searchval) {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {

            HashMap<String, String> map = new HashMap<>();
            map.put("type", searchparam);//1-favourites 2-corporate 3-Individual
            map.put("value", searchval);//entered value by the user
            NetworkRequest.getInstance(this).strReqPostWithLoader(this, "https://merchants.example/api/merchantSearch", "ViewAllMerchantActivity", map, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    // Set before parsing. A later filterByWord then resets paging as for
                    // a search result.
                    isSearchedPerformed = true;
                    projectModels.clear();
                    try {
                        // A JSONException here, such as from a body that is not an array, skips
                        // everything below in the try, including the visibility and paging
                        // updates.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            // Favourites rows: every row is a favourite, so the flag goes on the
                            // merchant itself when the row has no salesperson id, and on its
                            // salesperson model otherwise. optString gives "" for a missing
                            // salesperson_id, so such a row flags the merchant.
                            if (investerModel.getMerchant_type().equalsIgnoreCase("favourites")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object.optString("id"));
                                    projectModel.setName(cur_Object.optString("trading_name"));
                                    projectModel.setAddress(cur_Object.optString("merchant_address"));
                                    projectModel.setImg_url(cur_Object.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object.optString("sub_merchant_ref"));
                                    // hasSalesPersons decides in passIntent whether a tap opens
                                    // SubMerchantActivity. optBoolean yields true only for a
                                    // boolean true or the string "true"; a missing key gives
                                    // false.
                                    projectModel.setHasSalesPersons(cur_Object.optBoolean("outlet_count"));
                                    projectModel.getSalesPersonsModel().setId(cur_Object.optString("salesperson_id"));
                                    projectModel.getSalesPersonsModel().setName(cur_Object.optString("salesperson_name"));
                                    projectModel.getSalesPersonsModel().setSalesperson_address(cur_Object.optString("salesperson_address"));
                                    projectModel.setCharges_apply(cur_Object.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object.optBoolean("extra_field"));
                                    projectModel.setIs_cpc(cur_Object.optInt("cpc"));
                                    projectModel.setPop_up_text(cur_Object.optString("pop_up_text"));

                                    if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                        projectModel.setFavourite(true);
                                    } else {
                                        projectModel.getSalesPersonsModel().setFavourite(true);
                                    }
                                    projectModels.add(projectModel);
                                }
                            } else if (investerModel.getMerchant_type().equalsIgnoreCase("corporate")) {
                                // Corporate rows read headquarters_address and take the favourite
                                // flag from the row. The salesperson fields are not read here, so
                                // the branch below tests whatever id a new ProjectModel starts
                                // with.
                                projectModels.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object.optString("id"));
                                    projectModel.setName(cur_Object.optString("trading_name"));
                                    projectModel.setAddress(cur_Object.optString("headquarters_address"));
                                    projectModel.setImg_url(cur_Object.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object.optString("sub_merchant_ref"));
                                    projectModel.setHasSalesPersons(cur_Object.optBoolean("outlet_count"));
                                    projectModel.setFavourite(cur_Object.optBoolean("favourite"));
                                    projectModel.setCharges_apply(cur_Object.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object.optBoolean("extra_field"));
                                    projectModel.setIs_cpc(cur_Object.optInt("cpc"));
                                    projectModel.setPop_up_text(cur_Object.optString("pop_up_text"));

                                    // A true favourite goes to the merchant or to its salesperson
                                    // by the same empty-id rule as favourites. A false one is
                                    // written to the merchant again, the same value as the earlier
                                    // setFavourite.
                                    if (cur_Object.optBoolean("favourite")) {
                                        if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                            projectModel.setFavourite(true);
                                        } else {
                                            projectModel.getSalesPersonsModel().setFavourite(true);
                                        }
                                    } else {
                                        projectModel.setFavourite(cur_Object.optBoolean("favourite"));
                                    }
                                    projectModels.add(projectModel);
                                }
                            } else {
                                // Any type other than favourites and corporate is parsed here: the
                                // address comes from individual_address, and outlet_count, cpc and
                                // pop_up_text are not read, so those keep ProjectModel's defaults.
                                projectModels.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object.optString("id"));
                                    projectModel.setName(cur_Object.optString("trading_name"));
                                    projectModel.setAddress(cur_Object.optString("individual_address"));
                                    projectModel.setImg_url(cur_Object.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object.optString("sub_merchant_ref"));
                                    projectModel.setFavourite(cur_Object.optBoolean("favourite"));
                                    projectModel.setCharges_apply(cur_Object.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object.optBoolean("extra_field"));

                                    if (cur_Object.optBoolean("favourite")) {
                                        if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                            projectModel.setFavourite(true);
                                        } else {
                                            projectModel.getSalesPersonsModel().setFavourite(true);
                                        }
                                    } else {
                                        projectModel.setFavourite(cur_Object.optBoolean("favourite"));
                                    }
                                    projectModels.add(projectModel);
                                }
                            }
                        }

                        all_merchant_swipe_to_refresh.setRefreshing(false);
                        // Refills the adapter's own list in place. An empty array still empties
                        // it, so the previous rows leave that list even though the grid is then
                        // hidden.
                        projectModelTemp.clear();
                        projectModelTemp.addAll(projectModels);

                        if (projectModels.size() > 0) {
                            all_merchant_recycler_view.setVisibility(View.VISIBLE);
                            no_data_layout.setVisibility(View.GONE);
                            mAdapter.notifyAdapter(projectModelTemp);
                        } else {
                            all_merchant_recycler_view.setVisibility(View.GONE);
                            no_data_layout.setVisibility(View.VISIBLE);
                        }

                        // The footer left by list paging is cleared, since a search result has no
                        // next page.
                        mAdapter.resetLoadingFooter();
                        // A search result is a single page, so paging stays stopped until
                        // onRefresh or clearing the box clears isLastPage.
                        isLastPage = true;
                        all_merchant_swipe_to_refresh.setRefreshing(false);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure without a response body, such as a timeout, only stops the
                    // spinner, since every later step needs networkResponse.data.
                    all_merchant_swipe_to_refresh.setRefreshing(false);
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String strMessage = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        try {
                            if (strMessage != null && !strMessage.equals("")) {
                                // The message "Unauthenticated." ends the handler here with no
                                // dialog and without the paging step below. An empty or missing
                                // message skips the dialog but still runs that step.
                                if (!strMessage.equalsIgnoreCase("Unauthenticated.")) {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(ViewAllMerchantActivity.this, strMessage, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = ViewAllMerchantActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                } else {
                                    return;
                                }
                            }

                            // Uses the paging fields left by the last list load, since a search
                            // changes them only in its success handler.
                            if (currentPage < TOTAL_PAGES) {
                                mAdapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }

                            all_merchant_swipe_to_refresh.setRefreshing(false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Sets up the type-dependent endpoint and search code, then the adapter, a three-column grid
     * and the paging scroll listener. Any merchant type other than "favourites" or "corporate",
     * compared ignoring case, takes the third URL and code "3".
     */
    private void setVals() {

        if (investerModel.getMerchant_type().equalsIgnoreCase("favourites")) {
            string_url = "https://merchants.example/api/merchant/favourite";
            searchparam = "1";
        } else if (investerModel.getMerchant_type().equalsIgnoreCase("corporate")) {
            string_url = "https://merchants.example/api/merchants";
            searchparam = "2";
        } else {
            string_url = "https://merchants.example/api/individual_merchants";
            searchparam = "3";
        }

        // The adapter gets projectModelTemp itself, so later clear and addAll calls on that list
        // feed the grid. It starts empty, without what an earlier instance left in it.
        projectModelTemp.clear();
        mAdapter = new AllMerchantAdapter(ViewAllMerchantActivity.this, projectModelTemp);
        mAdapter.callback = this;
        // Three items per row; the same manager is handed to PaginationScrollListener.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(ViewAllMerchantActivity.this, 3);
        all_merchant_recycler_view.setLayoutManager(gridLayoutManager);
        all_merchant_recycler_view.setAdapter(mAdapter);

        all_merchant_recycler_view.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // currentPage is advanced before the isLastPage check, and loadNextPage builds its
                // URL from the advanced value, so after page 1 of 3 it asks for "?page=2". When
                // isLastPage is set, only the log line runs, and isLoading and the advanced page
                // number stay as set here.
                isLoading = true;
                currentPage += 1;
                if (!isLastPage) {
                    loadNextPage();
                } else {
                    Log.d("response_value", "finished");
                }
            }

            // These getters read the activity's fields on every call, so changes made by the load
            // handlers take effect at once.
            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * Attaches the search box watcher. onCreate calls this after setVals because the watcher's
     * reload uses mAdapter and string_url.
     */
    private void setListeners() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box acts; typing does not filter or search by itself. Clearing,
                // by hand or by onRefresh, resets the search and paging state and reloads page 1
                // of the full list, leaving TOTAL_PAGES for the response to set.
                if (s.length() == 0) {
                    hideKeyboard(ViewAllMerchantActivity.this);
                    isSearchedPerformed = false;
                    isLastPage = false;
                    currentPage = PAGE_START;
                    getAllMerchantsAPI();
                }
            }
        });
    }

    /**
     * Loads currentPage of the list for the current type and replaces projectModels with that
     * page. The grid is hidden first and shown again only if the page has items; offline or on an
     * error the no-data layout shows instead.
     */
    public void getAllMerchantsAPI() {
        all_merchant_recycler_view.setVisibility(View.GONE);
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            all_merchant_swipe_to_refresh.setRefreshing(false);
            no_data_layout.setVisibility(View.VISIBLE);
        } else {
            // The request is string_url followed by "?page=" and currentPage, e.g. "?page=1" after
            // onRefresh or after clearing the box, since both set currentPage to 1 first.
            String url = string_url + "?page=" + currentPage;

            NetworkRequest.getInstance(this).strReqGetWithLoader(this, url, "ViewAllMerchantActivity", new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    // Clearing here makes each call replace the list, unlike loadNextPage, which
                    // adds to it.
                    projectModels.clear();
                    try {

                        type_title.setText(investerModel.getMerchant_type());
                        JSONObject cur_Object = new JSONObject(response);

                        // The server's current_page and last_page overwrite the local values.
                        // getInt throws if either is missing, which ends the parse in the catch
                        // below.
                        currentPage = cur_Object.getInt("current_page");
                        TOTAL_PAGES = cur_Object.getInt("last_page");

                        JSONArray jsonArray = cur_Object.getJSONArray("data");

                        // Same per-type mapping as in searchMerchantsAPI, applied to the "data"
                        // array of the paged object.
                        if (jsonArray.length() > 0) {
                            if (investerModel.getMerchant_type().equalsIgnoreCase("favourites")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object2 = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object2.optString("id"));
                                    projectModel.setName(cur_Object2.optString("trading_name"));
                                    projectModel.setAddress(cur_Object2.optString("merchant_address"));
                                    projectModel.setImg_url(cur_Object2.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object2.optString("sub_merchant_ref"));
                                    projectModel.setHasSalesPersons(cur_Object2.optBoolean("outlet_count"));
                                    projectModel.getSalesPersonsModel().setId(cur_Object2.optString("salesperson_id"));
                                    projectModel.getSalesPersonsModel().setName(cur_Object2.optString("salesperson_name"));
                                    projectModel.getSalesPersonsModel().setSalesperson_address(cur_Object2.optString("salesperson_address"));
                                    projectModel.setCharges_apply(cur_Object2.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object2.optBoolean("extra_field"));
                                    projectModel.setIs_cpc(cur_Object2.optInt("cpc"));
                                    projectModel.setPop_up_text(cur_Object2.optString("pop_up_text"));
                                    if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                        projectModel.setFavourite(true);
                                    } else {
                                        projectModel.getSalesPersonsModel().setFavourite(true);
                                    }
                                    projectModels.add(projectModel);
                                }
                            } else if (investerModel.getMerchant_type().equalsIgnoreCase("corporate")) {
                                projectModels.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object2 = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object2.optString("id"));
                                    projectModel.setName(cur_Object2.optString("trading_name"));
                                    projectModel.setAddress(cur_Object2.optString("headquarters_address"));
                                    projectModel.setImg_url(cur_Object2.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object2.optString("sub_merchant_ref"));
                                    projectModel.setHasSalesPersons(cur_Object2.optBoolean("outlet_count"));
                                    projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    projectModel.setCharges_apply(cur_Object2.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object2.optBoolean("extra_field"));
                                    projectModel.setIs_cpc(cur_Object2.optInt("cpc"));
                                    projectModel.setPop_up_text(cur_Object2.optString("pop_up_text"));
                                    if (cur_Object2.optBoolean("favourite")) {
                                        if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                            projectModel.setFavourite(true);
                                        } else {
                                            projectModel.getSalesPersonsModel().setFavourite(true);
                                        }
                                    } else {
                                        projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    }
                                    projectModels.add(projectModel);
                                }
                            } else {
                                projectModels.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object2 = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object2.optString("id"));
                                    projectModel.setName(cur_Object2.optString("trading_name"));
                                    projectModel.setAddress(cur_Object2.optString("individual_address"));
                                    projectModel.setImg_url(cur_Object2.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object2.optString("sub_merchant_ref"));
                                    projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    projectModel.setCharges_apply(cur_Object2.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object2.optBoolean("extra_field"));
                                    if (cur_Object2.optBoolean("favourite")) {
                                        if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                            projectModel.setFavourite(true);
                                        } else {
                                            projectModel.getSalesPersonsModel().setFavourite(true);
                                        }
                                    } else {
                                        projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    }
                                    projectModels.add(projectModel);
                                }
                            }
                        }

                        all_merchant_swipe_to_refresh.setRefreshing(false);
                        projectModelTemp.clear();
                        projectModelTemp.addAll(projectModels);

                        if (projectModels.size() > 0) {
                            all_merchant_recycler_view.setVisibility(View.VISIBLE);
                            no_data_layout.setVisibility(View.GONE);
                            mAdapter.notifyAdapter(projectModelTemp);
                            // Applies the search box text to the fresh rows. With an empty box,
                            // contains("") matches every name, so all rows stay; with text typed
                            // but not searched, only matching names remain visible.
                            filterByWord(et_search.getText().toString());
                        } else {
                            all_merchant_recycler_view.setVisibility(View.GONE);
                            no_data_layout.setVisibility(View.VISIBLE);
                        }

                        // With current_page 1 and last_page 3 a footer is added and paging stays
                        // open; with 3 and 3, isLastPage is set and no further page is asked for.
                        if (currentPage < TOTAL_PAGES)
                            mAdapter.addLoadingFooter();
                        else isLastPage = true;

                        all_merchant_swipe_to_refresh.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    all_merchant_swipe_to_refresh.setRefreshing(false);
                    // No-data shows on any error; the grid was already hidden at the start of the
                    // call.
                    no_data_layout.setVisibility(View.VISIBLE);
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String strMessage = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        try {
                            if (strMessage != null && !strMessage.equals("")) {

                                if (!strMessage.equalsIgnoreCase("Unauthenticated.")) {

                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(ViewAllMerchantActivity.this, strMessage, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = ViewAllMerchantActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                } else {
                                    return;
                                }
                            }

                            // Reached for an error body with an empty message or a non-auth
                            // message. The footer and last-page state then follow the current page
                            // count, as on success.
                            if (currentPage < TOTAL_PAGES)
                                mAdapter.addLoadingFooter();
                            else isLastPage = true;

                            all_merchant_swipe_to_refresh.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Called by the scroll listener after it raised currentPage and set isLoading. Rows are added
     * to projectModels rather than replacing them, and the whole accumulated list is copied to the
     * adapter.
     */
    private void loadNextPage() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            // No request went out, so the next scroll asks for this page again.
            isLoading = false;
            currentPage -= 1;
        } else {
            String url = string_url + "?page=" + currentPage;

            NetworkRequest.getInstance(this).strReqGetWithoutLoader(this, url, "ViewAllMerchantActivity", new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {

                        type_title.setText(investerModel.getMerchant_type());
                        // The footer is removed only on success; an error clears isLoading and
                        // keeps the footer, so the next scroll asks for this page again.
                        mAdapter.removeLoadingFooter();
                        isLoading = false;
                        all_merchant_swipe_to_refresh.setRefreshing(false);
                        JSONObject cur_Object = new JSONObject(response);

                        // The server's numbers replace the local ones, so paging follows what the
                        // server reports rather than the page number asked for.
                        currentPage = cur_Object.getInt("current_page");
                        TOTAL_PAGES = cur_Object.getInt("last_page");

                        JSONArray jsonArray = cur_Object.getJSONArray("data");

                        // Nothing is cleared before this, so new rows go after those already in
                        // projectModels.
                        if (jsonArray.length() > 0) {
                            if (investerModel.getMerchant_type().equalsIgnoreCase("favourites")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object2 = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object2.optString("id"));
                                    projectModel.setName(cur_Object2.optString("trading_name"));
                                    projectModel.setAddress(cur_Object2.optString("merchant_address"));
                                    projectModel.setImg_url(cur_Object2.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object2.optString("sub_merchant_ref"));
                                    projectModel.setHasSalesPersons(cur_Object2.optBoolean("outlet_count"));
                                    projectModel.getSalesPersonsModel().setId(cur_Object2.optString("salesperson_id"));
                                    projectModel.getSalesPersonsModel().setName(cur_Object2.optString("salesperson_name"));
                                    projectModel.getSalesPersonsModel().setSalesperson_address(cur_Object2.optString("salesperson_address"));
                                    projectModel.setCharges_apply(cur_Object2.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object2.optBoolean("extra_field"));
                                    projectModel.setIs_cpc(cur_Object2.optInt("cpc"));
                                    projectModel.setPop_up_text(cur_Object2.optString("pop_up_text"));
                                    if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                        projectModel.setFavourite(true);
                                    } else {
                                        projectModel.getSalesPersonsModel().setFavourite(true);
                                    }
                                    projectModels.add(projectModel);
                                }
                            } else if (investerModel.getMerchant_type().equalsIgnoreCase("corporate")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object2 = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object2.optString("id"));
                                    projectModel.setName(cur_Object2.optString("trading_name"));
                                    projectModel.setAddress(cur_Object2.optString("headquarters_address"));
                                    projectModel.setImg_url(cur_Object2.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object2.optString("sub_merchant_ref"));
                                    projectModel.setHasSalesPersons(cur_Object2.optBoolean("outlet_count"));
                                    projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    projectModel.setCharges_apply(cur_Object2.optInt("charges_apply"));
                                    projectModel.setExtra_field(cur_Object2.optBoolean("extra_field"));
                                    projectModel.setIs_cpc(cur_Object2.optInt("cpc"));
                                    projectModel.setPop_up_text(cur_Object2.optString("pop_up_text"));
                                    if (cur_Object2.optBoolean("favourite")) {
                                        if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                            projectModel.setFavourite(true);
                                        } else {
                                            projectModel.getSalesPersonsModel().setFavourite(true);
                                        }
                                    } else {
                                        projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    }
                                    projectModels.add(projectModel);
                                }
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cur_Object2 = jsonArray.getJSONObject(i);
                                    ProjectModel projectModel = new ProjectModel();
                                    projectModel.setId(cur_Object2.optString("id"));
                                    projectModel.setName(cur_Object2.optString("trading_name"));
                                    projectModel.setAddress(cur_Object2.optString("individual_address"));
                                    projectModel.setImg_url(cur_Object2.optString("image_path"));
                                    projectModel.setSUBMERCHANT_REF(cur_Object2.optString("sub_merchant_ref"));
                                    projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    projectModel.setExtra_field(cur_Object2.optBoolean("extra_field"));

                                    projectModel.setCharges_apply(cur_Object2.optInt("charges_apply"));
                                    if (cur_Object2.optBoolean("favourite")) {
                                        if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                            projectModel.setFavourite(true);
                                        } else {
                                            projectModel.getSalesPersonsModel().setFavourite(true);
                                        }
                                    } else {
                                        projectModel.setFavourite(cur_Object2.optBoolean("favourite"));
                                    }
                                    projectModels.add(projectModel);
                                }
                            }
                        }

                        all_merchant_swipe_to_refresh.setRefreshing(false);
                        // The adapter's list is rebuilt from every row loaded so far, not just
                        // from this page: with pages of 20 rows, after page 2 it holds 40 before
                        // filtering.
                        projectModelTemp.clear();
                        projectModelTemp.addAll(projectModels);

                        if (projectModels.size() > 0) {
                            all_merchant_recycler_view.setVisibility(View.VISIBLE);
                            no_data_layout.setVisibility(View.GONE);
                            mAdapter.notifyAdapter(projectModelTemp);
                            // Re-filters the whole accumulated list by the box text, as after a
                            // full load.
                            filterByWord(et_search.getText().toString());
                        } else {
                            all_merchant_recycler_view.setVisibility(View.GONE);
                            no_data_layout.setVisibility(View.VISIBLE);
                        }

                        if (currentPage < TOTAL_PAGES)
                            mAdapter.addLoadingFooter();
                        else isLastPage = true;

                        all_merchant_swipe_to_refresh.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    all_merchant_swipe_to_refresh.setRefreshing(false);
                    // The page did not load: the next scroll asks for it again, under the footer
                    // that stays.
                    isLoading = false;
                    currentPage -= 1;
                    NetworkResponse networkResponse = error.networkResponse;
                    // Unlike the full load, no footer or last-page step follows an error and
                    // no-data is not shown, so the grid built so far stays.
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String strMessage = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        try {
                            if (strMessage != null && !strMessage.equals("")) {
                                if (!strMessage.equalsIgnoreCase("Unauthenticated.")) {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(ViewAllMerchantActivity.this, strMessage, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = ViewAllMerchantActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                } else {
                                    return;
                                }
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
    public void onCustomizedErrorDialogOkClick(String fromWhere) {

    }

    /**
     * Opens the next screen for the tapped merchant, storing its ProjectModel on investerModel and
     * persisting it before each start. A merchant with outlets goes to SubMerchantActivity.
     * Otherwise an empty sub_merchant_ref shows an error, unless the id is "1". Otherwise
     * extra_field picks PelnenoFieldsActivity over MerchantFieldsActivity.
     */
    private void passIntent(int position, ArrayList<ProjectModel> projectModels, PayorsViewHolder payorsViewHolder) {

        // projectModels here is the list handed in, projectModelTemp from onClickPayor, so
        // position counts among the visible, possibly filtered rows. hasSalesPersons is checked
        // first and wins over the ref check and extra_field.
        if (projectModels.get(position).isHasSalesPersons()) { //has 3rd layer
            Intent intent = new Intent(this, SubMerchantActivity.class);
            investerModel.setProjectModel(projectModels.get(position));
            // Persisted before the start, so the stored investerModel already holds this merchant
            // when the next screen opens; onResume reads it back on return.
            Paper.book().write("investerModel", investerModel);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From API 21, the tile's anchor_layout is shared with the next screen under the
                // transition name "merchant_img"; older versions start without the animation.
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorsViewHolder.anchor_layout, "merchant_img")).toBundle());
            } else {
                startActivity(intent);
            }
        } else {   //if not going to 3rd layer then check whether there is sub_mchnt_ref in 2nd layer
            if (!projectModels.get(position).getId().equalsIgnoreCase("1") && projectModels.get(position).getSUBMERCHANT_REF().equalsIgnoreCase("")) {
                // The dialog's OK reaches onCustomizedErrorDialogOkClick with
                // "sub_merchant_ref_missing", which does nothing, so the user stays on this grid.
                ErrorMsgDialogFragmentCustomized errorMsgDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                errorMsgDialogFragmentCustomized.passModelValue(this,
                        getResources().getString(R.string.sub_merchant_ref_missing),
                        getResources().getString(R.string.ok),
                        "sub_merchant_ref_missing");
                errorMsgDialogFragmentCustomized.callBack = this;
                errorMsgDialogFragmentCustomized.show(this.getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);
            } else {
                if (projectModels.get(position).isExtra_field()) {
                    Intent intent = new Intent(this, PelnenoFieldsActivity.class);
                    investerModel.setProjectModel(projectModels.get(position));
                    Paper.book().write("investerModel", investerModel);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorsViewHolder.anchor_layout, "merchant_img")).toBundle());
                    } else {
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(this, MerchantFieldsActivity.class);
                    investerModel.setProjectModel(projectModels.get(position));
                    Paper.book().write("investerModel", investerModel);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorsViewHolder.anchor_layout, "merchant_img")).toBundle());
                    } else {
                        startActivity(intent);
                    }
                }

            }

        }
    }



    /**
     * Rebuilds projectModelTemp from projectModels, keeping rows whose name contains the query,
     * both lowercased: "Alpha Store" and "Beta" with query "AL" leave only "Alpha Store". If
     * projectModels is empty the visible list is left as it is, and an empty result hides the grid
     * and shows no-data.
     */
    private void filterByWord(String query) {
        if (projectModels.size() > 0) {
            projectModelTemp.clear();
            for (int i = 0; i < projectModels.size(); i++) {
                if (projectModels.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                    projectModelTemp.add(projectModels.get(i));
                }
            }
        }

        if (projectModelTemp.size() > 0) {

            // After a search, matches also reset paging to one page, so a caller's next
            // currentPage < TOTAL_PAGES check compares 1 with 1 and sets isLastPage. Otherwise
            // both branches update the adapter and the views the same way.
            if (isSearchedPerformed) {
                isLoading = false;
                isLastPage = false;
                TOTAL_PAGES = 1;
                currentPage = PAGE_START;
                mAdapter.notifyAdapter(projectModelTemp);
                all_merchant_recycler_view.setVisibility(View.VISIBLE);
                no_data_layout.setVisibility(View.GONE);
            } else {
                mAdapter.notifyAdapter(projectModelTemp);
                all_merchant_recycler_view.setVisibility(View.VISIBLE);
                no_data_layout.setVisibility(View.GONE);
            }

        } else {
            all_merchant_recycler_view.setVisibility(View.GONE);
            no_data_layout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Sets the search flag and reapplies the box text as a filter, so any paging state is reset
     * when matches are found.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            isSearchedPerformed = true;
            filterByWord(et_search.getText().toString());
        }
    };

    @Override
    public void onClickPayor(int pos, PayorsViewHolder payorsViewHolder) {
        // pos is a position in projectModelTemp, the list the adapter shows, so that same list is
        // passed to passIntent.
        passIntent(pos, projectModelTemp, payorsViewHolder);
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first; the flag and the model are still written within
        // this call.
        super.onBackPressed();

        // The stored flag is overwritten with this screen's own value: true only if onResume saw
        // it set in storage, false otherwise.
        if(isActionPerformed) {
            investerModel.setActionPerformed(true);
        } else {
            investerModel.setActionPerformed(false);
        }

        // Written after the flag is set, so the stored copy carries it along with whatever
        // merchant passIntent last stored.
        Paper.book().write("investerModel", investerModel);
        hideKeyboard(this);
        finish();
    }


    @Override
    public void onResume() {
        // A stored model with the action flag set, left by a screen started from here, reloads
        // the list, and back hands the flag on. Re-reading the model also picks up changes
        // persisted by screens started from here.
        super.onResume();
        if(Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            // This also runs right after onCreate on first launch, so a flag already set in
            // storage starts a second reload behind the load onCreate began. investerModel is
            // replaced, but string_url and searchparam keep what setVals chose.
            if(investerModel.isActionPerformed()) {
                isActionPerformed = true;
                onRefresh();
            }
        }
    }

}
