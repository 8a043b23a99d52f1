/*
 * Runs an investor's merchant home screen: horizontal lists of favourite, corporate and individual
 * merchants fetched page by page, with local filtering, server search, a drawer and sign-out.
 * onCreate wires up the views, listeners, drawer items and adapters. Then showLoadAnim shows
 * shimmer and makeApiCalls requests page 1 of each section, and reaching a list's end fetches and
 * appends its next page. Each section keeps a full list of loaded rows and a static shown list
 * that its adapter displays; filterByWord and the clear*List methods rebuild the shown list from
 * the full one. The investerModel stored with Paper carries the chosen merchant, section, search
 * text and a reload flag between this screen and the others.
 */
package com.pelneno.mcmlite.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.MerchantListAdapter;
import com.pelneno.mcmlite.adapters.Navigation_Drawer_Adapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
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
 * Serves as the click listener for its own buttons, the row-tap callback of all three adapters
 * (onClickPayor), the OK callback of the error dialogs it shows, and the swipe-to-refresh
 * listener. setVals and the error handlers assign this instance as each of those callbacks.
 */
public class InvesterCheckoutProjectsActivity extends BaseActivity implements View.OnClickListener, MerchantListAdapter.OnClickOnPayorListeners, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "InvesterCheckoutProjectsActivity";

    // For Pagination //
    private static final int PAGE_START = 1;
    /**
     * True from the moment loadMoreItems asks for another favourite page until that page's success
     * or error handler clears it, and reported to the pagination listener through isLoading.
     * onRefresh, clearFavouriteList and a search-mode filterByWord also reset it to false.
     */
    private boolean isFavouriteLoading = false;
    /**
     * Becomes true once a favourite response shows current_page at or past last_page, or once
     * search results fill the section; while it is true, loadMoreItems logs instead of requesting.
     * makeApiCalls, onRefresh, clearFavouriteList (when it finds data) and a search-mode
     * filterByWord set it back to false.
     */
    private boolean isFavouriteLastPage = false;
    /**
     * The corporate and individual sections use these two pairs the same way as the favourite pair
     * above, through their own loaders, scroll listener, clear method, onRefresh, makeApiCalls and
     * filterByWord.
     */
    private boolean isCorporateLoading = false;
    private boolean isCorporateLastPage = false;
    private boolean isIndividualLoading = false;
    private boolean isIndividualLastPage = false;
    /**
     * Set while a search result is shown, which makes filterByWord reset paging and hide
     * the view-all buttons. onRefresh clears it, and so does any clear*List call that finds data.
     */
    private boolean isSearchedPerformed = false;
    /**
     * Last page number from the most recent favourite response (its last_page). It is compared
     * with fav_currentPage to decide whether a loading footer goes on the list and is returned by
     * getTotalPageCount. For example, last_page 3 after page 1 keeps a footer so page 2 can be
     * asked for. It is reset to 1 by onRefresh, search-mode filtering and a clearFavouriteList
     * that finds data.
     */
    private int FAV_TOTAL_PAGES = 1;
    private int CORP_TOTAL_PAGES = 1;
    private int IND_TOTAL_PAGES = 1;
    /**
     * Favourite page number that goes into the request URL. loadMoreItems adds one before
     * favouriteLoadNextPage builds the URL, a response overwrites it with current_page, a failed
     * page takes the one back off, and the reset paths put it back to PAGE_START.
     */
    private int fav_currentPage = PAGE_START;
    private int corp_currentPage = PAGE_START;
    private int ind_currentPage = PAGE_START;
    /////////////

    private static ArrayList<ProjectModel> favouriteModelsTemp = new ArrayList<>();                  //Please Dont change this value. it should be always ArrayList of type projectModel.
    /**
     * Shown lists. setVals builds the three adapters over these exact objects, and every change
     * refills them in place with clear and addAll. This keeps the adapters,
     * proceedToPaymentDetails, refreshList and refreshFavouriteList looking at the same rows.
     * Being static, they belong to the class rather than to one activity instance.
     */
    private static ArrayList<ProjectModel> corporateModelsTemp = new ArrayList<>();                  //Please Dont change this value. it should be always ArrayList of type projectModel.
    private static ArrayList<ProjectModel> individualModelsTemp = new ArrayList<>();                  //Please Dont change this value. it should be always ArrayList of type projectModel.
    /**
     * Section last chosen by a view-all button, copied into the stored model before
     * ViewAllMerchantActivity starts. The individual button stores "individual merchants", not the
     * adapter type string "individual".
     */
    private static String merchant_type = "";
    /**
     * Holds the alert shown most recently, either the sign-out confirmation or a merchant note.
     * The note alert's OK button dismisses it through this field, and onPause dismisses it when
     * the activity is finishing.
     */
    public AlertMessage alertMessage;
    /**
     * Row holder from the last onClickPayor call. refreshFavouriteList takes its own holder
     * parameter of the same name, which hides this field inside that method.
     */
    private PayorsViewHolder payorsViewHolder;
    private ConstraintLayout cl_container;
    private DrawerLayout drawer;
    private ImageView menu_icon;
    private EditText et_search;
    private RelativeLayout corporate_no_data_layout, individual_no_data_layout;
    public RelativeLayout favourite_no_data_layout;
    private SwipeRefreshLayout merchants_swipe_to_refresh;
    private ShimmerFrameLayout favourite_shimmer_view_container, corporate_shimmer_view_container, individual_shimmer_view_container;

    private RecyclerView favourite_recycler_view;
    private RecyclerView corporate_recycler_view;
    private RecyclerView individual_recycler_view;
    private MerchantListAdapter mFavouriteAdapter;
    private MerchantListAdapter mCorporateAdapter;
    private MerchantListAdapter mIndividualAdapter;
    private Button sign_out_btn, favourite_view_all_btn, corporate_view_all_btn, individual_view_all_btn;

    // Drawer Related //

    private ImageView close_icon;

    /**
     * Full lists of the rows loaded for each section. First-page loads and search results replace
     * them, next-page loads append to them, and refreshFavouriteList adds to the favourite one.
     * Shown lists are rebuilt from these, so emptying one of them leaves its section nothing to
     * show after a restore.
     */
    private ArrayList<ProjectModel> favourite_projectModels = new ArrayList<>();
    private ArrayList<ProjectModel> corporate_projectModels = new ArrayList<>();
    private ArrayList<ProjectModel> individual_projectModels = new ArrayList<>();

    private ListView listview;
    private TextView nav_header_username;
    private RelativeLayout left_slider;
    private Navigation_Drawer_Adapter navAdapter;
    private TextView nav_header_title;
    /**
     * Drawer items, in a static list. initView creates a fresh list and populateListItems clears
     * and refills it, so initView must run first.
     */
    private static ArrayList<Navigations_Items> arrayList;

    /**
     * Set by the first back press on the plain screen and cleared by a delayed task one second
     * later. A second press while it is set finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Read by showStatusbar on Android M and above: true asks for a light status bar with dark
     * icons, and false clears the system UI flags.
     */
    private boolean shouldChangeStatusBarTintToDark = true;
    /**
     * Records whether the last ACTION_UP landed outside the open drawer panel; the next
     * ACTION_DOWN clears it. Touch delivery itself goes through super in every case.
     */
    private boolean isOutSideClicked = false;


    /**
     * Session model shared with other screens through Paper under the key "investerModel".
     * onCreate and onResume replace this default instance with the stored one when one exists;
     * otherwise the drawer header shows the fresh model's getFullname.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ImageView ivSearch = null;

    /**
     * Sets search mode before filtering, so that filterByWord resets paging to page 1 and hides
     * the view-all buttons of the sections whose names match the current search text. The keyboard
     * is hidden before the filter runs.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            isSearchedPerformed = true;
            hideKeyboard(InvesterCheckoutProjectsActivity.this);
            filterByWord(et_search.getText().toString());
        }
    };

    /**
     * Loads the stored model before setupUI so that initView can put its full name in the drawer
     * header. Clearing actionPerformed and writing it back matters because onResume runs right
     * after onCreate. With the flag still set, onResume would call showLoadAnim a second time on
     * top of the load that setupUI already starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invester_checkout_projects);
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            investerModel.setActionPerformed(false);
            Paper.book().write("investerModel", investerModel);
        }
        setupUI();
    }

    /**
     * Order matters here. initView finds every view and creates the drawer list; setListeners
     * needs et_search; populateListItems needs listview and that list; and setVals attaches the
     * adapters before showLoadAnim sends requests whose handlers update them. The drawer starts
     * without the register entry until a corporate response decides.
     */
    private void setupUI() {
        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        cl_container = findViewById(R.id.cl_container);
        initView();
        setListeners();
        populateListItems(false);
        setVals();
        showLoadAnim();
    }


    /**
     * Starts the three section loads together, each from page 1.
     */
    public void makeApiCalls() {
        // Flags and page numbers are reset before the calls because each loader builds its URL
        // from its current page field at call time. The three requests are sent one after another,
        // each with its own callback.
        isFavouriteLastPage = isCorporateLastPage = isIndividualLastPage = false;
        fav_currentPage = corp_currentPage = ind_currentPage = PAGE_START;
        getFavouriteMerchantsAPI();
        getCorporateMerchantsAPI();
        getIndividualMerchantsAPI();
    }

    /**
     * Rebuilds the drawer items from the user_list_items string array, keeping the "Register As A
     * Merchant" entry (matched ignoring case) only when enableView is true. Corporate responses
     * decide this: flag "1" passes false and drops the entry, while any other value passes true,
     * including a missing flag, which optString reads as "". A new adapter is set each time over
     * the same static list.
     */
    private void populateListItems(boolean enableView) {
        arrayList.clear();
        String[] nav_menu = getResources().getStringArray(R.array.user_list_items);
        for (int i = 0; i < nav_menu.length; i++) {
            if (nav_menu[i].equalsIgnoreCase("Register As A Merchant")) {
                if (enableView) {
                    arrayList.add(new Navigations_Items(nav_menu[i]));
                }
            } else {
                arrayList.add(new Navigations_Items(nav_menu[i]));
            }
        }
        navAdapter = new Navigation_Drawer_Adapter(InvesterCheckoutProjectsActivity.this, arrayList);
        listview.setAdapter(navAdapter);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Creates one horizontal layout manager and one adapter per section. Each adapter gets a shown
     * list and a type string ("favourites", "corporate", "individual"); that string comes back as
     * the type argument of onClickPayor and picks the list in proceedToPaymentDetails. The same
     * layout managers go to addOnScrollListener, so each pagination listener works on the manager
     * of its own list.
     */
    private void setVals() {
        LinearLayoutManager favouriteLayoutManager = new LinearLayoutManager(InvesterCheckoutProjectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager corporateLayoutManager = new LinearLayoutManager(InvesterCheckoutProjectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager individualLayoutManager = new LinearLayoutManager(InvesterCheckoutProjectsActivity.this, LinearLayoutManager.HORIZONTAL, false);

        mFavouriteAdapter = new MerchantListAdapter(InvesterCheckoutProjectsActivity.this, "favourites", favouriteModelsTemp);
        mFavouriteAdapter.callback = this;

        mCorporateAdapter = new MerchantListAdapter(InvesterCheckoutProjectsActivity.this, "corporate", corporateModelsTemp);
        mCorporateAdapter.callback = this;

        mIndividualAdapter = new MerchantListAdapter(InvesterCheckoutProjectsActivity.this, "individual", individualModelsTemp);
        mIndividualAdapter.callback = this;

        favourite_recycler_view.setLayoutManager(favouriteLayoutManager);
        favourite_recycler_view.setAdapter(mFavouriteAdapter);

        corporate_recycler_view.setLayoutManager(corporateLayoutManager);
        corporate_recycler_view.setAdapter(mCorporateAdapter);

        individual_recycler_view.setLayoutManager(individualLayoutManager);
        individual_recycler_view.setAdapter(mIndividualAdapter);

        addOnScrollListener(favouriteLayoutManager, corporateLayoutManager, individualLayoutManager);
    }

    /**
     * Gives each section a PaginationScrollListener over its own layout manager, reporting that
     * section's total pages, last-page flag and loading flag. Worked case: with page 1 of 3 loaded
     * and a footer shown, loadMoreItems sets loading, moves to page 2 and sends it. The reply with
     * current_page 2 and last_page 3 re-adds the footer, and the reply for page 3 sets the
     * last-page flag.
     */
    private void addOnScrollListener(LinearLayoutManager favouriteLayoutManager, LinearLayoutManager corporateLayoutManager, LinearLayoutManager individualLayoutManager) {
        favourite_recycler_view.addOnScrollListener(new PaginationScrollListener(favouriteLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Loading is marked and the page advanced before the last-page check because
                // favouriteLoadNextPage reads fav_currentPage for its URL. The response later
                // overwrites the page with current_page, and a failure subtracts the one again.
                isFavouriteLoading = true;
                fav_currentPage += 1;
                if (!isFavouriteLastPage) {
                    favouriteLoadNextPage();
                } else {
                    Log.d("response_value", "finished");
                }
            }

            @Override
            public int getTotalPageCount() {
                return FAV_TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isFavouriteLastPage;
            }

            @Override
            public boolean isLoading() {
                return isFavouriteLoading;
            }
        });

        corporate_recycler_view.addOnScrollListener(new PaginationScrollListener(corporateLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Same sequence as the favourite listener, applied to the corporate fields and
                // corporateLoadNextPage.
                isCorporateLoading = true;
                corp_currentPage += 1;
                if (!isCorporateLastPage) {
                    corporateLoadNextPage();
                } else {
                    Log.d("response_value", "finished");
                }
            }

            @Override
            public int getTotalPageCount() {
                return CORP_TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isCorporateLastPage;
            }

            @Override
            public boolean isLoading() {
                return isCorporateLoading;
            }
        });

        individual_recycler_view.addOnScrollListener(new PaginationScrollListener(individualLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isIndividualLoading = true;
                ind_currentPage += 1;
                if (!isIndividualLastPage) {
                    individualLoadNextPage();
                } else {
                    Log.d("response_value", "finished");
                }
            }

            @Override
            public int getTotalPageCount() {
                return IND_TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isIndividualLastPage;
            }

            @Override
            public boolean isLoading() {
                return isIndividualLoading;
            }
        });

    }

    /**
     * Finds the views and registers this activity as click listener for the drawer panel, menu
     * icon, sign-out, close, view-all and search controls. It also creates the static drawer list
     * that populateListItems fills later. The header name comes from investerModel, which onCreate
     * has already replaced with the stored copy when one exists.
     */
    private void initView() {
        menu_icon = findViewById(R.id.menu_icon);
        et_search = findViewById(R.id.et_search);

        // Returning false from onCreateActionMode stops the text selection action mode from
        // starting, so a long press on the search box shows no copy, cut or paste menu.
        et_search.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // will be called when the ActionMode appears
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // will be called when some item (like copy, paste, ...) has been clicked.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // will be called when the ActionMode disappears.
            }
        });

        // Pulling down calls onRefresh, which resets paging and search and reloads all three
        // sections.
        merchants_swipe_to_refresh = findViewById(R.id.merchants_swipe_to_refresh);
        merchants_swipe_to_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        merchants_swipe_to_refresh.setOnRefreshListener(this);

        favourite_shimmer_view_container = findViewById(R.id.favourite_shimmer_view_container);
        corporate_shimmer_view_container = findViewById(R.id.corporate_shimmer_view_container);
        individual_shimmer_view_container = findViewById(R.id.individual_shimmer_view_container);

        favourite_no_data_layout = findViewById(R.id.favourite_no_data_layout);
        corporate_no_data_layout = findViewById(R.id.corporate_no_data_layout);
        individual_no_data_layout = findViewById(R.id.individual_no_data_layout);

        listview = findViewById(R.id.list_slidermenu);
        left_slider = findViewById(R.id.slider);
        nav_header_username = findViewById(R.id.nav_header_username);
        nav_header_title = findViewById(R.id.nav_header_title);
        sign_out_btn = findViewById(R.id.sign_out_btn);
        close_icon = findViewById(R.id.close_icon);

        arrayList = new ArrayList<>();

        favourite_recycler_view = findViewById(R.id.favourite_recycler_view);
        corporate_recycler_view = findViewById(R.id.corporate_recycler_view);
        individual_recycler_view = findViewById(R.id.individual_recycler_view);

        favourite_view_all_btn = findViewById(R.id.favourite_view_all_btn);
        corporate_view_all_btn = findViewById(R.id.corporate_view_all_btn);
        individual_view_all_btn = findViewById(R.id.individual_view_all_btn);

        left_slider.setOnClickListener(this);
        menu_icon.setOnClickListener(this);
        sign_out_btn.setOnClickListener(this);
        close_icon.setOnClickListener(this);


        favourite_view_all_btn.setOnClickListener(this);
        corporate_view_all_btn.setOnClickListener(this);
        individual_view_all_btn.setOnClickListener(this);

        nav_header_username.setText(investerModel.getFullname());
        nav_header_title.setText(getResources().getString(R.string.user_main));
        ivSearch = findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(this);
    }

    /**
     * Maps a drawer title to an index and then launches that screen. Titles are compared exactly,
     * case included, unlike populateListItems, which ignores case; an array entry in another case
     * reaches default and only closes the drawer. About and Help & Support both open AboutActivity
     * and are told apart by the "type" extra.
     */
    public void selectItem(String selectedItemTitle) {
        int id = -1;
        switch (selectedItemTitle) {
            case "My Account":
                id = 0;
                break;
            case "Payment History":
                id = 1;
                break;
            case "About":
                id = 2;
                break;
            case "Help & Support":
                id = 3;
                break;
            case "Register As A Merchant":
                id = 4;
                break;
            default:
                break;
        }

        switch (id) {
            case 0:// My Account
                startActivity(new Intent(InvesterCheckoutProjectsActivity.this, MyAccountActivity.class));
                break;
            case 1:  // Payment History
                // When offline it shows the snackbar, stops the refresh indicator and lets
                // showLoader put all three sections back into shimmer; no screen opens.
                if (!NetworkUtil.isConnected(this)) {
                    Snackbar.make(cl_container, this.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
                    merchants_swipe_to_refresh.setRefreshing(false);
                    showLoader();
                } else {
                    startActivity(new Intent(InvesterCheckoutProjectsActivity.this, TransactionHistoryActivityNew.class));
                }
                break;
            case 2:  // About
                Intent intent = new Intent(InvesterCheckoutProjectsActivity.this, AboutActivity.class);
                intent.putExtra("type", "about");
                startActivity(intent);
                break;
            case 3:  // Help & Support
                Intent intent_ = new Intent(InvesterCheckoutProjectsActivity.this, AboutActivity.class);
                intent_.putExtra("type", "help");
                startActivity(intent_);
                break;
            case 4:  // Register As A Merchant
                startActivity(new Intent(InvesterCheckoutProjectsActivity.this, RegisterAsMechantActivity.class));
                break;
            default:
                break;
        }
        // Every title, known or not, ends by closing the drawer if it is open.
        closeDrawer();
    }

    /**
     * Routes clicks on the menu icon, the three view-all buttons, the drawer close and sign-out
     * controls, and the search icon. Any other view id falls through the switch without effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                openDrawer();
                break;
            case R.id.favourite_view_all_btn:
                // The chosen section, and any search text through saveSearchData, are written to
                // the stored model before the next screen starts, so storage already holds them
                // when it opens.
                merchant_type = "favourites";
                investerModel.setMerchant_type(merchant_type);
                saveSearchData();       // save the search data if it exists
                Paper.book().write("investerModel", investerModel);
                startActivity(new Intent(InvesterCheckoutProjectsActivity.this, ViewAllMerchantActivity.class));
                break;
            case R.id.corporate_view_all_btn:
                merchant_type = "corporate";
                investerModel.setMerchant_type(merchant_type);
                saveSearchData();       // save the search data if it exists
                Paper.book().write("investerModel", investerModel);
                startActivity(new Intent(InvesterCheckoutProjectsActivity.this, ViewAllMerchantActivity.class));
                break;
            case R.id.individual_view_all_btn:
                // Stores "individual merchants" for this section, not the adapter's "individual"
                // type string.
                merchant_type = "individual merchants";
                investerModel.setMerchant_type(merchant_type);
                saveSearchData();       // save the search data if it exists
                Paper.book().write("investerModel", investerModel);
                startActivity(new Intent(InvesterCheckoutProjectsActivity.this, ViewAllMerchantActivity.class));
                break;
            case R.id.close_icon:
                closeDrawer();
                break;
            // Closes the drawer first. logout only shows a confirmation, and nothing is deleted
            // until Yes is pressed.
            case R.id.sign_out_btn:
                closeDrawer();
                logout();
                break;
            case R.id.ivSearch:
                // Only text that passes isSearchTextValid goes to the server. Otherwise a snackbar
                // anchored to the icon shows the minimum-length message and nothing else changes.
                if (isSearchTextValid()) {
                    hideKeyboard(InvesterCheckoutProjectsActivity.this);
                    searchMerchantsAPI();     //  Call the search Api with loader
                } else {
                    Snackbar.make(ivSearch, getResources().getString(R.string.validationsearchminchar), Snackbar.LENGTH_LONG).show();

                }

                break;
        }
    }

    /**
     * Copies the search box into the stored model for the view-all screen. It tests the untrimmed
     * length, so "  " (two spaces) is saved as an active search with the value "  ", even though
     * isSearchTextValid would reject it. Empty text clears both fields.
     */
    private void saveSearchData() {
        if (et_search.getText().toString().length() > 0) {
            investerModel.setSearch(true);
            investerModel.setSearchVAL(et_search.getText().toString());
        } else {
            investerModel.setSearch(false);
            investerModel.setSearchVAL("");
        }
    }

    // search text must not be blank and must have at least 2 characters
    private boolean isSearchTextValid() {
        // Both checks are needed. " a" has length 2 but trims to 1 character and passes, "a" fails
        // the length check, and "   " fails the trim check.
        if (et_search.getText().toString().trim().length() > 0 && et_search.getText().toString().length() >= 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the search box text and replaces all three sections with the matches from one
     * response. Because the full lists are replaced too, later local filtering, next-page appends
     * and restores work on the search results until the next reload. Each section is parsed in its
     * own try block, so a missing or malformed array in one does not stop the others.
     */
    private void searchMerchantsAPI() {
        checkInternetConnection();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "4");    //  search type is merchant name
        params.put("value", et_search.getText().toString());    //  string value from user and pass in api
        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqPostWithLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/merchantSearch", "InvesterCheckoutProjectsActivity", params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    // Both favourite lists are emptied before parsing, so an empty or failed
                    // "favourite" part leaves nothing of the previous favourites.
                    favouriteModelsTemp.clear();
                    favourite_projectModels.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray favArray = jsonObject.getJSONArray("favourite");
                    if (favArray.length() > 0) {

                        for (int i = 0; i < favArray.length(); i++) {
                            JSONObject objects = favArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("merchant_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setHasSalesPersons(objects.optBoolean("outlet_count"));
                            projectModel.setExtra_field(objects.optBoolean("extra_field"));
                            projectModel.getSalesPersonsModel().setId(objects.optString("salesperson_id"));
                            projectModel.getSalesPersonsModel().setName(objects.optString("salesperson_name"));
                            projectModel.getSalesPersonsModel().setSalesperson_address(objects.optString("salesperson_address"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setInvestment_plan_apply(objects.optInt("is_zero_plan"));
                            projectModel.setZappewallet(objects.optInt("enable_zapp"));
                            projectModel.setIs_cpc(objects.optInt("cpc"));
                            projectModel.setPop_up_text(objects.optString("pop_up_text"));

                            // optString gives "" for a missing salesperson_id. A plain merchant is
                            // therefore marked favourite itself, while a row that names a
                            // salesperson marks that salesperson's model instead.
                            if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                projectModel.setFavourite(true);
                            } else {
                                projectModel.getSalesPersonsModel().setFavourite(true);
                            }

                            favourite_projectModels.add(projectModel);
                        }

                        merchants_swipe_to_refresh.setRefreshing(false);
                        favouriteModelsTemp.clear();
                        favouriteModelsTemp.addAll(favourite_projectModels);

                        if (favourite_projectModels.size() > 0) {
                            favourite_shimmer_view_container.stopShimmerAnimation();
                            favourite_shimmer_view_container.setVisibility(View.GONE);
                            favourite_recycler_view.setVisibility(View.VISIBLE);
                            favourite_no_data_layout.setVisibility(View.GONE);

                            mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);

                            // View-all appears only when there are more than three rows: 4 results
                            // show it, 3 hide it.
                            if (favourite_projectModels.size() > 3) {
                                favourite_view_all_btn.setVisibility(View.VISIBLE);
                            } else {
                                favourite_view_all_btn.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            favourite_recycler_view.setVisibility(View.GONE);
                            favourite_shimmer_view_container.stopShimmerAnimation();
                            favourite_shimmer_view_container.setVisibility(View.GONE);
                            favourite_no_data_layout.setVisibility(View.VISIBLE);
                            favourite_view_all_btn.setVisibility(View.INVISIBLE);
                        }

                        // Search results arrive in one piece, so the footer is removed and the
                        // section is marked as on its last page. loadMoreItems then logs instead
                        // of requesting page 2.
                        mFavouriteAdapter.resetLoadingFooter();
                        isFavouriteLastPage = true;
                        merchants_swipe_to_refresh.setRefreshing(false);

                    } else {
                        // The full list was cleared above, so clearFavouriteList copies nothing,
                        // shows the no-data layout and hides view-all. With no data it also leaves
                        // isSearchedPerformed as it was.
                        clearFavouriteList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The corporate part parses the same response string again, in its own try block.
                try {
                    corporateModelsTemp.clear();
                    corporate_projectModels.clear();
                    JSONObject jsonObject1 = new JSONObject(response);
                    JSONArray coorporateArray = jsonObject1.getJSONArray("corporateMerchant");
                    if (coorporateArray.length() > 0) {


                        for (int i = 0; i < coorporateArray.length(); i++) {
                            JSONObject objects = coorporateArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("headquarters_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setEnable_nfc(objects.optString("enable_nfc"));
                            projectModel.setHasSalesPersons(objects.optBoolean("outlet_count"));
                            projectModel.setFavourite(objects.optBoolean("favourite"));
                            projectModel.setExtra_field(objects.optBoolean("extra_field"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setIs_cpc(objects.optInt("cpc"));
                            projectModel.setInvestment_plan_apply(objects.optInt("is_zero_plan"));
                            projectModel.setZappewallet(objects.optInt("enable_zapp"));
                            projectModel.setPop_up_text(objects.optString("pop_up_text"));


                            // A row flagged favourite goes through the same salesperson test as
                            // the favourite section; otherwise the merchant's own flag is set
                            // again from the same value.
                            if (objects.optBoolean("favourite")) {
                                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                    projectModel.setFavourite(true);
                                } else {
                                    projectModel.getSalesPersonsModel().setFavourite(true);
                                }
                            } else {
                                projectModel.setFavourite(objects.optBoolean("favourite"));
                            }

                            corporate_projectModels.add(projectModel);
                        }

                        // Search results also carry the drawer flag: "1" removes the register
                        // entry, and anything else restores it.
                        if (jsonObject1.optString("flag").equals("1")) {
                            populateListItems(false);
                        } else {
                            populateListItems(true);
                        }

                        corporateModelsTemp.addAll(corporate_projectModels);

                        if (corporate_projectModels.size() > 0) {
                            corporate_shimmer_view_container.stopShimmerAnimation();
                            corporate_shimmer_view_container.setVisibility(View.GONE);
                            corporate_recycler_view.setVisibility(View.VISIBLE);
                            corporate_no_data_layout.setVisibility(View.GONE);

                            mCorporateAdapter.notifyAdapter(corporateModelsTemp);

                            if (corporate_projectModels.size() > 3) {
                                corporate_view_all_btn.setVisibility(View.VISIBLE);
                            } else {
                                corporate_view_all_btn.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            corporate_recycler_view.setVisibility(View.GONE);
                            corporate_shimmer_view_container.stopShimmerAnimation();
                            corporate_shimmer_view_container.setVisibility(View.GONE);
                            corporate_no_data_layout.setVisibility(View.VISIBLE);
                            corporate_view_all_btn.setVisibility(View.INVISIBLE);
                        }

                        mCorporateAdapter.resetLoadingFooter();
                        isCorporateLastPage = true;
                        merchants_swipe_to_refresh.setRefreshing(false);

                    } else {
                        clearCorporateList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Individual rows take their address from individual_address and carry no
                // salesperson, outlet or cpc fields.
                try {
                    individualModelsTemp.clear();
                    individual_projectModels.clear();

                    JSONObject jsonObject2 = new JSONObject(response);
                    JSONArray individualArray = jsonObject2.getJSONArray("individualMerchant");

                    if (individualArray.length() > 0) {

                        for (int i = 0; i < individualArray.length(); i++) {
                            JSONObject objects = individualArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("individual_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setEnable_nfc(objects.optString("enable_nfc"));
                            projectModel.setFavourite(objects.optBoolean("favourite"));
                            projectModel.setExtra_field(objects.optBoolean("extra_field"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setInvestment_plan_apply(objects.optInt("is_zero_plan"));
                            projectModel.setZappewallet(objects.optInt("enable_zapp"));

                            if (objects.optBoolean("favourite")) {
                                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                    projectModel.setFavourite(true);
                                } else {
                                    projectModel.getSalesPersonsModel().setFavourite(true);
                                }
                            } else {
                                projectModel.setFavourite(objects.optBoolean("favourite"));
                            }

                            individual_projectModels.add(projectModel);
                        }

                        individualModelsTemp.clear();
                        individualModelsTemp.addAll(individual_projectModels);

                        if (individual_projectModels.size() > 0) {
                            individual_shimmer_view_container.stopShimmerAnimation();
                            individual_shimmer_view_container.setVisibility(View.GONE);
                            individual_recycler_view.setVisibility(View.VISIBLE);
                            individual_no_data_layout.setVisibility(View.GONE);

                            mIndividualAdapter.notifyAdapter(individualModelsTemp);

                            if (individual_projectModels.size() > 3) {
                                individual_view_all_btn.setVisibility(View.VISIBLE);
                            } else {
                                individual_view_all_btn.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            individual_recycler_view.setVisibility(View.GONE);
                            individual_shimmer_view_container.stopShimmerAnimation();
                            individual_shimmer_view_container.setVisibility(View.GONE);
                            individual_no_data_layout.setVisibility(View.VISIBLE);
                            individual_view_all_btn.setVisibility(View.INVISIBLE);
                        }

                        mIndividualAdapter.resetLoadingFooter();
                        isIndividualLastPage = true;
                        merchants_swipe_to_refresh.setRefreshing(false);

                    } else {
                        clearIndividualList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Restores the favourite section from its full list and stops its shimmer. A message
            // is shown only when the error has a response body whose err_msg is non-empty and not
            // "Unauthenticated." (ignoring case); errors without a body show nothing.
            @Override
            public void onErrorResponse(VolleyError error) {
                clearFavouriteList();
                favourite_shimmer_view_container.stopShimmerAnimation();
                favourite_shimmer_view_container.setVisibility(View.GONE);
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    // Every error dialog in this class uses the
                                    // "all_fav_merchants_err" key, whatever the section. Its OK
                                    // button calls onCustomizedErrorDialogOkClick.
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Asks for confirmation first. On Yes, both tokens and the stored model are deleted and the
     * login screen starts. finishAffinity then closes this activity together with the ones below
     * it in the task, so back cannot return here.
     */
    @Override
    public void logout() {
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(this, "Sign Out", getResources().getString(R.string.logout_confirmation_txt), "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Paper.book().delete("access_token");
                Paper.book().delete("refresh_token");
                Paper.book().delete("investerModel");

                startActivity(new Intent(InvesterCheckoutProjectsActivity.this, LoginActivity.class));
                ActivityCompat.finishAffinity(InvesterCheckoutProjectsActivity.this);
            }
        });
    }

    /**
     * Acts only when the drawer at the end edge is open, restoring the status bar flags before
     * closing it.
     */
    private void closeDrawer() {
        if (drawer.isDrawerOpen(Gravity.END)) {
            showStatusbar();
            drawer.closeDrawer(Gravity.END);
        }
    }


    /**
     * Toggles the drawer. isDrawerVisible is also true while the drawer is sliding, so a tap
     * during the animation closes it. The keyboard is hidden before opening.
     */
    private void openDrawer() {
        if (drawer.isDrawerVisible(Gravity.END)) {
            showStatusbar();
            drawer.closeDrawer(Gravity.END);
        } else {
            hideKeyboard(InvesterCheckoutProjectsActivity.this);
            drawer.openDrawer(Gravity.END);
        }
    }

    /**
     * Hides the status bar with the fullscreen flag and hides the support action bar when there is
     * one.
     */
    private void hideStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    /**
     * Fetches the favourite page given by fav_currentPage and replaces the section with it;
     * makeApiCalls sets that page to 1 first. On success it refreshes the shown list, the view-all
     * button and the footer, and stops the shimmer and the refresh indicator.
     */
    public void getFavouriteMerchantsAPI() {
        checkInternetConnection();
        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqGetWithoutLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/merchant/favourite?page=" + fav_currentPage, "InvesterCheckoutProjectsActivity", new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    // Both lists are cleared because this call reloads rather than appends;
                    // favouriteLoadNextPage is the appending path.
                    favouriteModelsTemp.clear();
                    favourite_projectModels.clear();
                    JSONObject jsonObject = new JSONObject(response);

                    // A response without current_page or last_page throws here, before any view
                    // changes. The shimmer then keeps running, and the catch only prints the
                    // error.
                    fav_currentPage = jsonObject.getInt("current_page");
                    FAV_TOTAL_PAGES = jsonObject.getInt("last_page");

                    JSONArray msgArray = jsonObject.getJSONArray("data");

                    if (msgArray.length() > 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject objects = msgArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("merchant_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setHasSalesPersons(objects.optBoolean("outlet_count"));
                            projectModel.setExtra_field(objects.optBoolean("extra_field"));
                            projectModel.getSalesPersonsModel().setId(objects.optString("salesperson_id"));
                            projectModel.getSalesPersonsModel().setName(objects.optString("salesperson_name"));
                            projectModel.getSalesPersonsModel().setSalesperson_address(objects.optString("salesperson_address"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setInvestment_plan_apply(objects.optInt("is_zero_plan"));
                            projectModel.setZappewallet(objects.optInt("enable_zapp"));
                            projectModel.setIs_cpc(objects.optInt("cpc"));
                            projectModel.setPop_up_text(objects.optString("pop_up_text"));

                            if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                projectModel.setFavourite(true);
                            } else {
                                projectModel.getSalesPersonsModel().setFavourite(true);
                            }

                            favourite_projectModels.add(projectModel);
                        }
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);
                    favouriteModelsTemp.clear();
                    favouriteModelsTemp.addAll(favourite_projectModels);

                    if (favourite_projectModels.size() > 0) {
                        favourite_shimmer_view_container.stopShimmerAnimation();
                        favourite_shimmer_view_container.setVisibility(View.GONE);
                        favourite_recycler_view.setVisibility(View.VISIBLE);
                        favourite_no_data_layout.setVisibility(View.GONE);

                        mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);

                        if (favourite_projectModels.size() > 3) {
                            favourite_view_all_btn.setVisibility(View.VISIBLE);
                        } else {
                            favourite_view_all_btn.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        // An empty first page hides the list, stops the shimmer, shows the no-data
                        // layout and hides view-all.
                        favourite_recycler_view.setVisibility(View.GONE);
                        favourite_shimmer_view_container.stopShimmerAnimation();
                        favourite_shimmer_view_container.setVisibility(View.GONE);
                        favourite_no_data_layout.setVisibility(View.VISIBLE);
                        favourite_view_all_btn.setVisibility(View.INVISIBLE);
                    }

                    // Footer rule: current_page 1 with last_page 2 adds a loading footer, while 2
                    // of 2, or 1 of 1, marks the last page and adds none.
                    if (fav_currentPage < FAV_TOTAL_PAGES) {
                        mFavouriteAdapter.addLoadingFooter();
                    } else {
                        isFavouriteLastPage = true;
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the shown list is rebuilt from whatever favourite rows were loaded
                // before, so earlier data stays visible. The shimmer then stops, and the server's
                // message may be shown.
                clearFavouriteList();
                favourite_shimmer_view_container.stopShimmerAnimation();
                favourite_shimmer_view_container.setVisibility(View.GONE);

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });

    }

    /**
     * Only warns. When offline it shows the snackbar, stops the refresh indicator and puts every
     * section into shimmer, and it returns nothing. The callers send their request afterwards, and
     * that request's error handler stops its own section's shimmer.
     */
    public void checkInternetConnection() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, this.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            merchants_swipe_to_refresh.setRefreshing(false);
            showLoader();
        }
    }

    /**
     * Same flow as getFavouriteMerchantsAPI, for the corporate section. This response also
     * carries the "flag" that decides the drawer's register entry.
     */
    public void getCorporateMerchantsAPI() {
        checkInternetConnection();
        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqGetWithoutLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/merchants?page=" + corp_currentPage, "InvesterCheckoutProjectsActivity", new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    corporateModelsTemp.clear();
                    corporate_projectModels.clear();

                    JSONObject jsonObject1 = new JSONObject(response);
                    corp_currentPage = jsonObject1.getInt("current_page");
                    CORP_TOTAL_PAGES = jsonObject1.getInt("last_page");
                    JSONArray msgArray = jsonObject1.getJSONArray("data");

                    if (msgArray.length() > 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject objects = msgArray.getJSONObject(i);
                            // Corporate rows take headquarters_address and also carry enable_nfc.
                            // Their favourite flag comes straight from the response, with the
                            // salesperson test applied when it is true.
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("headquarters_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setEnable_nfc(objects.optString("enable_nfc"));
                            projectModel.setHasSalesPersons(objects.optBoolean("outlet_count"));
                            projectModel.setFavourite(objects.optBoolean("favourite"));
                            projectModel.setExtra_field(objects.optBoolean("extra_field"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setIs_cpc(objects.optInt("cpc"));
                            projectModel.setInvestment_plan_apply(objects.optInt("is_zero_plan"));
                            projectModel.setZappewallet(objects.optInt("enable_zapp"));
                            projectModel.setPop_up_text(objects.optString("pop_up_text"));

                            if (objects.optBoolean("favourite")) {
                                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                    projectModel.setFavourite(true);
                                } else {
                                    projectModel.getSalesPersonsModel().setFavourite(true);
                                }
                            } else {
                                projectModel.setFavourite(objects.optBoolean("favourite"));
                            }

                            corporate_projectModels.add(projectModel);
                        }
                    }

                    // Drawer entry rule, decided on every first-page corporate load: a "flag" of
                    // "1" rebuilds the drawer without the register entry, while "0", any other
                    // value or a missing flag keeps it.
                    if (jsonObject1.optString("flag").equals("1")) {
                        populateListItems(false);
                    } else {
                        populateListItems(true);
                    }

                    // corporateModelsTemp was cleared at the start of the try, so addAll leaves it
                    // holding exactly this response's rows.
                    corporateModelsTemp.addAll(corporate_projectModels);

                    if (corporate_projectModels.size() > 0) {
                        corporate_shimmer_view_container.stopShimmerAnimation();
                        corporate_shimmer_view_container.setVisibility(View.GONE);
                        corporate_recycler_view.setVisibility(View.VISIBLE);
                        corporate_no_data_layout.setVisibility(View.GONE);

                        mCorporateAdapter.notifyAdapter(corporateModelsTemp);

                        if (corporate_projectModels.size() > 3) {
                            corporate_view_all_btn.setVisibility(View.VISIBLE);
                        } else {
                            corporate_view_all_btn.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        corporate_recycler_view.setVisibility(View.GONE);
                        corporate_shimmer_view_container.stopShimmerAnimation();
                        corporate_shimmer_view_container.setVisibility(View.GONE);
                        corporate_no_data_layout.setVisibility(View.VISIBLE);
                        corporate_view_all_btn.setVisibility(View.INVISIBLE);
                    }

                    if (corp_currentPage < CORP_TOTAL_PAGES) {
                        mCorporateAdapter.addLoadingFooter();
                    } else {
                        isCorporateLastPage = true;
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the corporate section from rows loaded earlier and stops its shimmer.
                // Message handling matches the favourite loader.
                clearCorporateList();
                corporate_shimmer_view_container.stopShimmerAnimation();
                corporate_shimmer_view_container.setVisibility(View.GONE);

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });

    }

    /**
     * First-page or reload fetch for individual merchants. It follows the same steps as
     * getFavouriteMerchantsAPI, but with individual_address, enable_nfc, a favourite flag taken
     * from the response, and no salesperson fields.
     */
    public void getIndividualMerchantsAPI() {
        checkInternetConnection();
        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqGetWithoutLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/individual_merchants?page=" + ind_currentPage, "InvesterCheckoutProjectsActivity", new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    individualModelsTemp.clear();
                    individual_projectModels.clear();

                    JSONObject jsonObject2 = new JSONObject(response);
                    ind_currentPage = jsonObject2.getInt("current_page");
                    IND_TOTAL_PAGES = jsonObject2.getInt("last_page");

                    JSONArray msgArray = jsonObject2.getJSONArray("data");

                    if (msgArray.length() > 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject objects = msgArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("individual_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setEnable_nfc(objects.optString("enable_nfc"));
                            projectModel.setFavourite(objects.optBoolean("favourite"));
                            projectModel.setExtra_field(objects.optBoolean("extra_field"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setInvestment_plan_apply(objects.optInt("is_zero_plan"));
                            projectModel.setZappewallet(objects.optInt("enable_zapp"));

                            if (objects.optBoolean("favourite")) {
                                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                    projectModel.setFavourite(true);
                                } else {
                                    projectModel.getSalesPersonsModel().setFavourite(true);
                                }
                            } else {
                                projectModel.setFavourite(objects.optBoolean("favourite"));
                            }

                            individual_projectModels.add(projectModel);
                        }
                    }

                    individualModelsTemp.clear();
                    individualModelsTemp.addAll(individual_projectModels);

                    if (individual_projectModels.size() > 0) {
                        individual_shimmer_view_container.stopShimmerAnimation();
                        individual_shimmer_view_container.setVisibility(View.GONE);
                        individual_recycler_view.setVisibility(View.VISIBLE);
                        individual_no_data_layout.setVisibility(View.GONE);

                        mIndividualAdapter.notifyAdapter(individualModelsTemp);

                        if (individual_projectModels.size() > 3) {
                            individual_view_all_btn.setVisibility(View.VISIBLE);
                        } else {
                            individual_view_all_btn.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        individual_recycler_view.setVisibility(View.GONE);
                        individual_shimmer_view_container.stopShimmerAnimation();
                        individual_shimmer_view_container.setVisibility(View.GONE);
                        individual_no_data_layout.setVisibility(View.VISIBLE);
                        individual_view_all_btn.setVisibility(View.INVISIBLE);
                    }

                    if (ind_currentPage < IND_TOTAL_PAGES) {
                        mIndividualAdapter.addLoadingFooter();
                    } else {
                        isIndividualLastPage = true;
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the individual section from rows loaded earlier, then handles the
                // message like the other loaders.
                clearIndividualList();
                individual_shimmer_view_container.stopShimmerAnimation();
                individual_shimmer_view_container.setVisibility(View.GONE);

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });

    }


    /**
     * Appends the next favourite page. Unlike the first-page loader it does not clear the full
     * list, and it re-applies the current search text afterwards. When offline, no request goes
     * out and the counters are rolled back.
     */
    private void favouriteLoadNextPage() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            // No request went out, so the next scroll asks for this page again.
            isFavouriteLoading = false;
            fav_currentPage -= 1;
            return;
        }

        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqGetWithoutLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/merchant/favourite?page=" + fav_currentPage, "InvesterCheckoutProjectsActivity", new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    // The footer added after the previous page is taken off before new rows go in,
                    // and the end of this method adds it back only if more pages remain. The
                    // loading flag is cleared so that the next loadMoreItems can request again.
                    mFavouriteAdapter.removeLoadingFooter();
                    isFavouriteLoading = false;
                    merchants_swipe_to_refresh.setRefreshing(false);

                    JSONObject jsonObject = new JSONObject(response);
                    fav_currentPage = jsonObject.getInt("current_page");
                    FAV_TOTAL_PAGES = jsonObject.getInt("last_page");
                    JSONArray msgArray = jsonObject.getJSONArray("data");

                    if (msgArray.length() > 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject objects = msgArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("merchant_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setHasSalesPersons(objects.optBoolean("outlet_count"));
                            projectModel.getSalesPersonsModel().setId(objects.optString("salesperson_id"));
                            projectModel.getSalesPersonsModel().setName(objects.optString("salesperson_name"));
                            projectModel.getSalesPersonsModel().setSalesperson_address(objects.optString("salesperson_address"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setIs_cpc(objects.optInt("cpc"));
                            projectModel.setPop_up_text(objects.optString("pop_up_text"));

                            if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                projectModel.setFavourite(true);
                            } else {
                                projectModel.getSalesPersonsModel().setFavourite(true);
                            }

                            // Rows are added to the full list without clearing, so page 2 follows
                            // page 1. The shown list is then rebuilt from the whole full list.
                            favourite_projectModels.add(projectModel);
                        }
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);
                    favouriteModelsTemp.clear();
                    favouriteModelsTemp.addAll(favourite_projectModels);

                    if (favourite_projectModels.size() > 0) {
                        favourite_shimmer_view_container.stopShimmerAnimation();
                        favourite_shimmer_view_container.setVisibility(View.GONE);
                        favourite_recycler_view.setVisibility(View.VISIBLE);
                        favourite_no_data_layout.setVisibility(View.GONE);

                        mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);
                        // Re-applies the search box text over the grown full lists. With an empty
                        // box every name contains "", so all rows stay; with "lake", only names
                        // containing it in any case remain. filterByWord also rebuilds the
                        // corporate and individual shown lists and resets their footers.
                        filterByWord(et_search.getText().toString());

                    } else {
                        favourite_recycler_view.setVisibility(View.GONE);
                        favourite_shimmer_view_container.stopShimmerAnimation();
                        favourite_shimmer_view_container.setVisibility(View.GONE);
                        favourite_no_data_layout.setVisibility(View.VISIBLE);
                        favourite_view_all_btn.setVisibility(View.INVISIBLE);
                    }

                    // Re-adds the footer while current_page is below last_page; otherwise marks
                    // the last page.
                    if (fav_currentPage < FAV_TOTAL_PAGES) {
                        mFavouriteAdapter.addLoadingFooter();
                    } else {
                        isFavouriteLastPage = true;
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The page did not load: the next scroll asks for it again, under the footer
                // that stays.
                isFavouriteLoading = false;
                fav_currentPage -= 1;
                favourite_shimmer_view_container.stopShimmerAnimation();
                favourite_shimmer_view_container.setVisibility(View.GONE);

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
    }

    /**
     * Appends the next corporate page in the same way favouriteLoadNextPage does. The drawer flag
     * is read only by the first-page and search loaders, not here.
     */
    private void corporateLoadNextPage() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            // No request went out, so the next scroll asks for this page again.
            isCorporateLoading = false;
            corp_currentPage -= 1;
            return;
        }
        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqGetWithoutLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/merchants?page=" + corp_currentPage, "InvesterCheckoutProjectsActivity", new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    mCorporateAdapter.removeLoadingFooter();
                    isCorporateLoading = false;
                    merchants_swipe_to_refresh.setRefreshing(false);


                    JSONObject jsonObject1 = new JSONObject(response);
                    corp_currentPage = jsonObject1.getInt("current_page");
                    CORP_TOTAL_PAGES = jsonObject1.getInt("last_page");

                    JSONArray msgArray = jsonObject1.getJSONArray("data");

                    if (msgArray.length() > 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject objects = msgArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("headquarters_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setHasSalesPersons(objects.optBoolean("outlet_count"));
                            projectModel.setFavourite(objects.optBoolean("favourite"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));
                            projectModel.setIs_cpc(objects.optInt("cpc"));
                            projectModel.setPop_up_text(objects.optString("pop_up_text"));

                            if (objects.optBoolean("favourite")) {
                                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                    projectModel.setFavourite(true);
                                } else {
                                    projectModel.getSalesPersonsModel().setFavourite(true);
                                }
                            } else {
                                projectModel.setFavourite(objects.optBoolean("favourite"));
                            }

                            corporate_projectModels.add(projectModel);
                        }
                    }

                    corporateModelsTemp.clear();
                    corporateModelsTemp.addAll(corporate_projectModels);

                    if (corporate_projectModels.size() > 0) {
                        corporate_shimmer_view_container.stopShimmerAnimation();
                        corporate_shimmer_view_container.setVisibility(View.GONE);
                        corporate_recycler_view.setVisibility(View.VISIBLE);
                        corporate_no_data_layout.setVisibility(View.GONE);

                        mCorporateAdapter.notifyAdapter(corporateModelsTemp);
                        filterByWord(et_search.getText().toString());
                    } else {
                        corporate_recycler_view.setVisibility(View.GONE);
                        corporate_shimmer_view_container.stopShimmerAnimation();
                        corporate_shimmer_view_container.setVisibility(View.GONE);
                        corporate_no_data_layout.setVisibility(View.VISIBLE);
                        corporate_view_all_btn.setVisibility(View.INVISIBLE);
                    }

                    if (corp_currentPage < CORP_TOTAL_PAGES) {
                        mCorporateAdapter.addLoadingFooter();
                    } else {
                        isCorporateLastPage = true;
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The page did not load: the next scroll asks for it again, under the footer
                // that stays.
                isCorporateLoading = false;
                corp_currentPage -= 1;
                corporate_shimmer_view_container.stopShimmerAnimation();
                corporate_shimmer_view_container.setVisibility(View.GONE);

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
    }

    /**
     * Appends the next individual page. It reads only the data array, not current_page or
     * last_page. The footer check below therefore compares the page number advanced by
     * loadMoreItems with IND_TOTAL_PAGES from the first-page load. With 3 pages, loading page 2
     * leaves 2 < 3 and re-adds the footer, and page 3 marks the last page.
     */
    private void individualLoadNextPage() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(cl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            // No request went out, so the next scroll asks for this page again.
            isIndividualLoading = false;
            ind_currentPage -= 1;
            return;
        }
        NetworkRequest.getInstance(InvesterCheckoutProjectsActivity.this).strReqGetWithoutLoader(InvesterCheckoutProjectsActivity.this, "https://payments.example/api/individual_merchants?page=" + ind_currentPage, "InvesterCheckoutProjectsActivity", new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    mIndividualAdapter.removeLoadingFooter();
                    isIndividualLoading = false;
                    merchants_swipe_to_refresh.setRefreshing(false);

                    JSONObject jsonObject2 = new JSONObject(response);

                    JSONArray msgArray = jsonObject2.getJSONArray("data");

                    if (msgArray.length() > 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            JSONObject objects = msgArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            projectModel.setId(objects.optString("id"));
                            projectModel.setName(objects.optString("trading_name"));
                            projectModel.setAddress(objects.optString("individual_address"));
                            projectModel.setImg_url(objects.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(objects.optString("sub_merchant_ref"));
                            projectModel.setFavourite(objects.optBoolean("favourite"));
                            projectModel.setCharges_apply(objects.optInt("charges_apply"));

                            if (objects.optBoolean("favourite")) {
                                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                                    projectModel.setFavourite(true);
                                } else {
                                    projectModel.getSalesPersonsModel().setFavourite(true);
                                }
                            } else {
                                projectModel.setFavourite(objects.optBoolean("favourite"));
                            }

                            individual_projectModels.add(projectModel);
                        }
                    }

                    individualModelsTemp.clear();
                    individualModelsTemp.addAll(individual_projectModels);

                    if (individual_projectModels.size() > 0) {
                        individual_shimmer_view_container.stopShimmerAnimation();
                        individual_shimmer_view_container.setVisibility(View.GONE);
                        individual_recycler_view.setVisibility(View.VISIBLE);
                        individual_no_data_layout.setVisibility(View.GONE);

                        mIndividualAdapter.notifyAdapter(individualModelsTemp);
                        filterByWord(et_search.getText().toString());
                    } else {
                        individual_recycler_view.setVisibility(View.GONE);
                        individual_shimmer_view_container.stopShimmerAnimation();
                        individual_shimmer_view_container.setVisibility(View.GONE);
                        individual_no_data_layout.setVisibility(View.VISIBLE);
                        individual_view_all_btn.setVisibility(View.INVISIBLE);
                    }

                    if (ind_currentPage < IND_TOTAL_PAGES) {
                        mIndividualAdapter.addLoadingFooter();
                    } else {
                        isIndividualLastPage = true;
                    }

                    merchants_swipe_to_refresh.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The page did not load: the next scroll asks for it again, under the footer
                // that stays.
                isIndividualLoading = false;
                ind_currentPage -= 1;
                individual_shimmer_view_container.stopShimmerAnimation();
                individual_shimmer_view_container.setVisibility(View.GONE);

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    String error_str = HandleErrorMsgFromVolley.trimMessage(json, "err_msg");
                    if (error_str != null) {
                        try {
                            if (!error_str.equals("")) {
                                if (error_str.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                } else {
                                    ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                    errorDialogFragmentCustomized.passModelValue(InvesterCheckoutProjectsActivity.this, error_str, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                    errorDialogFragmentCustomized.callBack = InvesterCheckoutProjectsActivity.this;
                                    errorDialogFragmentCustomized.show(getFragmentManager(), "err");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
    }

    /**
     * Back is handled in stages: an open drawer closes first, then non-empty search text is
     * cleared, and only on a plain screen does the double-press rule apply.
     */
    @Override
    public void onBackPressed() {

        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else if (et_search.getText().length() > 0) {
            // Clearing the box fires the TextWatcher, which restores every section and reloads
            // from page 1.
            et_search.setText("");
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Snackbar.make(cl_container, this.getResources().getString(R.string.click_again_to_exit), Snackbar.LENGTH_SHORT).show();
                // The first press arms the exit for 1000 ms. A second press within one second
                // finishes the activity; a later one shows the snackbar again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 1000);
            }
        }

    }

    /**
     * Tracks taps outside the drawer panel while it is open. On ACTION_UP with the drawer open, it
     * records whether the point lies outside the panel's rectangle; with the drawer closed, it
     * passes straight on. Every branch ends in super.dispatchTouchEvent, so each event is still
     * delivered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (drawer.isDrawerOpen(left_slider)) {
                View leftViewLayout = findViewById(R.id.slider);
                int viewLocation[] = new int[2];
                leftViewLayout.getLocationOnScreen(viewLocation);
                Rect rect = new Rect(viewLocation[0], viewLocation[1],
                        viewLocation[0] + leftViewLayout.getWidth(),
                        viewLocation[1] + leftViewLayout.getHeight());
                if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                    isOutSideClicked = true;
                } else {
                    isOutSideClicked = false;
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && isOutSideClicked) {
            isOutSideClicked = false;
            return super.dispatchTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isOutSideClicked) {
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Lets the window draw outside its normal bounds on KitKat and above. On M and above it sets
     * or clears the light status bar flag according to shouldChangeStatusBarTintToDark.
     */
    private void showStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Stops all three shimmer animations whenever the screen pauses, and when finishing also
     * dismisses any open alert.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isFinishing()) {
            try {
                // alertMessage stays null until an alert has been shown. The empty catch absorbs
                // the resulting exception, along with any thrown by dismiss itself.
                alertMessage.dismiss();
            } catch (Exception e) {
            }
        }

        favourite_shimmer_view_container.stopShimmerAnimation();
        corporate_shimmer_view_container.stopShimmerAnimation();
        individual_shimmer_view_container.stopShimmerAnimation();

    }

    /**
     * Takes the stored model again on every resume. Whatever another screen wrote, such as the
     * chosen merchant, replaces this field even when no reload happens.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reloads all sections when another screen has set actionPerformed in the stored model,
        // and clears the flag so that the screens opened next do not reload again.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            if (investerModel.isActionPerformed()) {
                investerModel.setActionPerformed(false);
                Paper.book().write("investerModel", investerModel);
                showLoadAnim();
            }
        }

    }

    /**
     * Keeps the tapped holder, then either goes straight to the merchant or shows the merchant's
     * note first. Notes that are empty or the text "null" (ignoring case) skip the alert; any
     * other note must be acknowledged with OK before proceedToPaymentDetails runs.
     */
    @Override
    public void onClickPayor(final int position, final String type, final PayorsViewHolder holder, String notes) {
        payorsViewHolder = holder;

        if (notes.isEmpty() || notes.equalsIgnoreCase("null")) {
            proceedToPaymentDetails(type, position, holder);
        } else {
            alertMessage = AlertMessage.showOneButtonAlertWithListener(this, notes, "OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertMessage.dismiss();
                    proceedToPaymentDetails(type, position, holder);
                }
            });
        }
    }

    /**
     * Picks the shown list that matches the adapter's type string; any type other than
     * "favourites" or "corporate" uses the individual list. position indexes the shown list, which
     * is the filtered one while a filter is active.
     */
    private void proceedToPaymentDetails(String type, int position, PayorsViewHolder holder) {
        if (type.equalsIgnoreCase("favourites")) {
            passIntent(position, favouriteModelsTemp, holder);
        } else if (type.equalsIgnoreCase("corporate")) {
            passIntent(position, corporateModelsTemp, holder);
        } else {
            passIntent(position, individualModelsTemp, holder);
        }
    }

    /**
     * Runs after a favourite changes for merchant id. Every favourite row with that id is removed,
     * whatever fav_unfav says, and corporate and individual rows with that id get their favourite
     * flag set to fav_unfav. Each adapter is refreshed only when it exists.
     */
    public void refreshList(boolean fav_unfav, String id) {
        if (mFavouriteAdapter != null) {
            for (int i = 0; i < favouriteModelsTemp.size(); i++) {

                // With ids [5, 7, 7, 9] and id 7, removing index 1 shifts the second 7 into index
                // 1. Stepping i back makes the loop test that index again, so both 7s go, and the
                // no-data layout appears once the list is empty.
                if (favouriteModelsTemp.get(i).getId().equals(id)) {
                    if (favouriteModelsTemp.size() != 0) {
                        favouriteModelsTemp.remove(i);  // main object removed
                        mFavouriteAdapter.notifyItemRemoved(i);
                        mFavouriteAdapter.notifyItemRangeChanged(i, favouriteModelsTemp.size());
                        i--;  // the next entry moved into this index
                    }
                    if (favouriteModelsTemp.size() == 0) {
                        favourite_no_data_layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);

            if (favouriteModelsTemp.size() > 3) {
                favourite_view_all_btn.setVisibility(View.VISIBLE);
            } else {
                favourite_view_all_btn.setVisibility(View.INVISIBLE);
            }

        }

        if (mCorporateAdapter != null) {
            for (int i = 0; i < corporateModelsTemp.size(); i++) {
                if (corporateModelsTemp.get(i).getId().equals(id)) {
                    corporateModelsTemp.get(i).setFavourite(fav_unfav);
                }
            }
            mCorporateAdapter.notifyAdapter(corporateModelsTemp);
        }
        if (mIndividualAdapter != null) {
            for (int i = 0; i < individualModelsTemp.size(); i++) {
                if (individualModelsTemp.get(i).getId().equals(id)) {
                    individualModelsTemp.get(i).setFavourite(fav_unfav);
                }
            }
            mIndividualAdapter.notifyAdapter(individualModelsTemp);
        }
    }

    /**
     * Copies every corporate or individual row whose id matches into both favourite lists as the
     * same object, so later flag changes on it show in both sections. fav_unfav sets the holder's
     * checkbox, and only when the favourite section is non-empty afterwards; view-all follows the
     * more-than-three rule.
     */
    public void refreshFavouriteList(PayorsViewHolder payorsViewHolder, boolean fav_unfav, String id) {

        if (corporateModelsTemp.size() > 0) {
            for (int i = 0; i < corporateModelsTemp.size(); i++) {

                if (corporateModelsTemp.get(i).getId().equals(id)) {
                    favouriteModelsTemp.add(corporateModelsTemp.get(i));
                    favourite_projectModels.add(corporateModelsTemp.get(i));
                    mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);
                }
            }
        }
        if (individualModelsTemp.size() > 0) {
            for (int i = 0; i < individualModelsTemp.size(); i++) {

                if (individualModelsTemp.get(i).getId().equals(id)) {
                    favouriteModelsTemp.add(individualModelsTemp.get(i));
                    favourite_projectModels.add(individualModelsTemp.get(i));
                    mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);
                }
            }
        }

        if (favouriteModelsTemp.size() > 0) {
            mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);
            favourite_recycler_view.setVisibility(View.VISIBLE);
            favourite_no_data_layout.setVisibility(View.GONE);
            payorsViewHolder.chk_fav.setChecked(fav_unfav);
        } else {
            favourite_recycler_view.setVisibility(View.GONE);
            favourite_no_data_layout.setVisibility(View.VISIBLE);
        }

        if (favouriteModelsTemp.size() > 3) {
            favourite_view_all_btn.setVisibility(View.VISIBLE);
        } else {
            favourite_view_all_btn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Opens the screen for the tapped merchant, checking in this order. A merchant with
     * salespersons goes to SubMerchantActivity. Otherwise, an id other than "1" with an empty
     * SUBMERCHANT_REF gets an error dialog and no screen. Otherwise, extra_field goes to
     * PelnenoFieldsActivity, and anything else goes to MerchantFieldsActivity. Each opening path
     * writes the merchant into the stored model first, so the next screen finds it in Paper.
     */
    private void passIntent(int position, ArrayList<ProjectModel> mModelsTemp, PayorsViewHolder payorHolder) {
        // These log lines read the row at position before any branch runs, so position must be
        // valid for the given list.
        Log.d("merchant_id", mModelsTemp.get(position).getId());
        Log.d("merchant_name", mModelsTemp.get(position).getName());
        Log.d("charges_apply", String.valueOf(mModelsTemp.get(position).getCharges_apply()));
        Log.d("zero_installment", String.valueOf(mModelsTemp.get(position).getInvestment_plan_apply()));

        if (mModelsTemp.get(position).isHasSalesPersons()) {
            Intent intent = new Intent(this, SubMerchantActivity.class);
            investerModel.setProjectModel(mModelsTemp.get(position));
            Paper.book().write("investerModel", investerModel);
            // On Lollipop and above, the row's anchor_layout is shared with the next screen under
            // the transition name "merchant_img" for the scene transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorHolder.anchor_layout, "merchant_img")).toBundle());
            } else {
                startActivity(intent);
            }
        } else if (!mModelsTemp.get(position).getId().equalsIgnoreCase("1") && mModelsTemp.get(position).getSUBMERCHANT_REF().equalsIgnoreCase("")) {
            ErrorMsgDialogFragmentCustomized errorDialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
            errorDialogFragmentCustomized
                    .passModelValue(this, getResources().getString(R.string.sub_merchant_ref_missing), getResources().getString(R.string.ok), "sub_merchant_ref_missing");
            errorDialogFragmentCustomized.callBack = this;
            errorDialogFragmentCustomized.show(getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);
        } else if (mModelsTemp.get(position).isExtra_field()) {
            Intent intent = new Intent(InvesterCheckoutProjectsActivity.this, PelnenoFieldsActivity.class);
            investerModel.setProjectModel(mModelsTemp.get(position));
            Paper.book().write("investerModel", investerModel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorHolder.anchor_layout, "merchant_img")).toBundle());
            } else {
                startActivity(intent);
            }
        } else if (mModelsTemp.get(position).getId().equalsIgnoreCase("979")) {
            Intent intent = new Intent(InvesterCheckoutProjectsActivity.this, MerchantFieldsActivity.class);
            investerModel.setProjectModel(mModelsTemp.get(position));
            Paper.book().write("investerModel", investerModel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorHolder.anchor_layout, "merchant_img")).toBundle());
            } else {
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(InvesterCheckoutProjectsActivity.this, MerchantFieldsActivity.class);
            investerModel.setProjectModel(mModelsTemp.get(position));
            Paper.book().write("investerModel", investerModel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent,
                        ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(payorHolder.anchor_layout, "merchant_img")).toBundle());
            } else {
                startActivity(intent);
            }
        }
    }


    /**
     * OK on every error dialog shown here ends in this empty method, so dismissing one changes
     * nothing on the screen.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String from) {

    }


    /**
     * Swipe refresh: resets search mode, every loading and last-page flag, the page totals and the
     * current pages. It then shows the refresh indicator and reloads all sections from page 1.
     */
    @Override
    public void onRefresh() {
        isSearchedPerformed = false;
        isFavouriteLoading = false;
        isFavouriteLastPage = false;
        isCorporateLoading = false;
        isCorporateLastPage = false;
        isIndividualLoading = false;
        isIndividualLastPage = false;
        FAV_TOTAL_PAGES = 1;
        CORP_TOTAL_PAGES = 1;
        IND_TOTAL_PAGES = 1;
        fav_currentPage = PAGE_START;
        corp_currentPage = PAGE_START;
        ind_currentPage = PAGE_START;

        // When the box had text, clearing it fires the TextWatcher, which itself calls
        // makeApiCalls. showLoadAnim below then sends another round of the three requests.
        if (!et_search.getText().toString().isEmpty()) {
            et_search.getText().clear();
        }

        merchants_swipe_to_refresh.setRefreshing(true);
        showLoadAnim();
    }

    /**
     * Shimmer goes up before the requests are sent, so each section shows its placeholder until
     * its own response or error hides it.
     */
    private void showLoadAnim() {
        showLoader();
        makeApiCalls();
    }

    /**
     * Hides every list and no-data layout and starts all three shimmers. It sends no requests, so
     * a later response or error has to stop the shimmer.
     */
    private void showLoader() {
        favourite_recycler_view.setVisibility(View.GONE);
        corporate_recycler_view.setVisibility(View.GONE);
        individual_recycler_view.setVisibility(View.GONE);

        favourite_no_data_layout.setVisibility(View.GONE);
        corporate_no_data_layout.setVisibility(View.GONE);
        individual_no_data_layout.setVisibility(View.GONE);

        favourite_shimmer_view_container.setVisibility(View.VISIBLE);
        corporate_shimmer_view_container.setVisibility(View.VISIBLE);
        individual_shimmer_view_container.setVisibility(View.VISIBLE);

        favourite_shimmer_view_container.startShimmerAnimation();
        corporate_shimmer_view_container.startShimmerAnimation();
        individual_shimmer_view_container.startShimmerAnimation();
    }

    /**
     * Rebuilds each shown list from its full list, keeping rows whose name contains str ignoring
     * case: "lake" keeps "Blue Lake Store" and drops "Hill Cafe". An empty str keeps every row. A
     * section whose full list is empty is skipped, so its shown list stays as it was, though the
     * visibility checks below still run on it.
     */
    private void filterByWord(String str) {

        if (favourite_projectModels.size() > 0) {
            favouriteModelsTemp.clear();
            // The loading footer is reset on each section that is rebuilt, before its matching
            // rows are added back.
            mFavouriteAdapter.resetLoadingFooter();
            for (int i = 0; i < favourite_projectModels.size(); i++) {
                if (favourite_projectModels.get(i).getName().toLowerCase().contains(str.toLowerCase())) {
                    favouriteModelsTemp.add(favourite_projectModels.get(i));
                }
            }
        }

        if (corporate_projectModels.size() > 0) {
            corporateModelsTemp.clear();
            mCorporateAdapter.resetLoadingFooter();
            for (int i = 0; i < corporate_projectModels.size(); i++) {
                if (corporate_projectModels.get(i).getName().toLowerCase().contains(str.toLowerCase())) {
                    corporateModelsTemp.add(corporate_projectModels.get(i));
                }
            }
        }

        if (individual_projectModels.size() > 0) {
            individualModelsTemp.clear();
            mIndividualAdapter.resetLoadingFooter();
            for (int i = 0; i < individual_projectModels.size(); i++) {
                if (individual_projectModels.get(i).getName().toLowerCase().contains(str.toLowerCase())) {
                    individualModelsTemp.add(individual_projectModels.get(i));
                }
            }
        }

        // In search mode, a section with matches goes back to page 1 with its flags cleared and
        // its view-all button hidden. Outside search mode, the list is only refreshed and shown,
        // and paging and the button stay as they were. A section with no matches shows its no-data
        // layout and hides view-all in both modes.
        if (favouriteModelsTemp.size() > 0) {
            if (isSearchedPerformed) {
                isFavouriteLoading = false;
                isFavouriteLastPage = false;
                FAV_TOTAL_PAGES = 1;
                fav_currentPage = PAGE_START;
                mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);

                favourite_recycler_view.setVisibility(View.VISIBLE);
                favourite_no_data_layout.setVisibility(View.GONE);
                favourite_view_all_btn.setVisibility(View.INVISIBLE);
            } else {
                mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);
                favourite_recycler_view.setVisibility(View.VISIBLE);
                favourite_no_data_layout.setVisibility(View.GONE);
            }

        } else {
            favourite_recycler_view.setVisibility(View.GONE);
            favourite_no_data_layout.setVisibility(View.VISIBLE);
            favourite_view_all_btn.setVisibility(View.INVISIBLE);

        }

        if (corporateModelsTemp.size() > 0) {
            if (isSearchedPerformed) {
                isCorporateLoading = false;
                isCorporateLastPage = false;
                CORP_TOTAL_PAGES = 1;
                corp_currentPage = PAGE_START;
                mCorporateAdapter.notifyAdapter(corporateModelsTemp);
                corporate_recycler_view.setVisibility(View.VISIBLE);
                corporate_no_data_layout.setVisibility(View.GONE);
                corporate_view_all_btn.setVisibility(View.INVISIBLE);
            } else {
                mCorporateAdapter.notifyAdapter(corporateModelsTemp);
                corporate_recycler_view.setVisibility(View.VISIBLE);
                corporate_no_data_layout.setVisibility(View.GONE);
            }

        } else {
            corporate_recycler_view.setVisibility(View.GONE);
            corporate_no_data_layout.setVisibility(View.VISIBLE);
            corporate_view_all_btn.setVisibility(View.INVISIBLE);

        }

        if (individualModelsTemp.size() > 0) {
            if (isSearchedPerformed) {
                isIndividualLoading = false;
                isIndividualLastPage = false;
                IND_TOTAL_PAGES = 1;
                ind_currentPage = PAGE_START;
                mIndividualAdapter.notifyAdapter(individualModelsTemp);
                individual_recycler_view.setVisibility(View.VISIBLE);
                individual_no_data_layout.setVisibility(View.GONE);
                individual_view_all_btn.setVisibility(View.INVISIBLE);
            } else {
                mIndividualAdapter.notifyAdapter(individualModelsTemp);
                individual_recycler_view.setVisibility(View.VISIBLE);
                individual_no_data_layout.setVisibility(View.GONE);
            }

        } else {
            individual_recycler_view.setVisibility(View.GONE);
            individual_no_data_layout.setVisibility(View.VISIBLE);
            individual_view_all_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers the search box watcher. Only onTextChanged acts; the other two callbacks just log.
     */
    private void setListeners() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("", "beforeTextChanged: ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.d("XXXXXXXXX", " " + s.toString());

                // When the text becomes empty, whether by deleting, onBackPressed or onRefresh,
                // this hides the keyboard, restores each section from its full list and reloads
                // all three from page 1. Typing non-empty text neither filters nor searches here;
                // searching goes through the search icon.
                if (s.length() == 0) {
                    hideKeyboard(InvesterCheckoutProjectsActivity.this);

                    clearFavouriteList();
                    clearCorporateList();
                    clearIndividualList();

                    makeApiCalls();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("XXXXAFTER", " " + s.toString());

            }
        });
    }

    /**
     * Makes the favourite shown list a copy of the full list and updates the views. With data, it
     * also leaves search mode and resets favourite paging to page 1 with the flags cleared; with
     * none, it shows the no-data layout. View-all follows the usual rule that more than three rows
     * shows it.
     */
    private void clearFavouriteList() {

        favouriteModelsTemp.clear();
        favouriteModelsTemp.addAll(favourite_projectModels);

        // notifyAdapter runs before the size check, so the adapter gets the restored list even
        // when it is empty.
        mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);

        if (favouriteModelsTemp.size() > 0) {
            isSearchedPerformed = false;
            isFavouriteLoading = false;
            isFavouriteLastPage = false;
            FAV_TOTAL_PAGES = 1;
            fav_currentPage = PAGE_START;
            mFavouriteAdapter.notifyAdapter(favouriteModelsTemp);
            favourite_recycler_view.setVisibility(View.VISIBLE);
            favourite_no_data_layout.setVisibility(View.GONE);

        } else {
            favourite_recycler_view.setVisibility(View.GONE);
            favourite_no_data_layout.setVisibility(View.VISIBLE);
        }

        if (favouriteModelsTemp.size() > 3) {
            favourite_view_all_btn.setVisibility(View.VISIBLE);
        } else {
            favourite_view_all_btn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Same restore as clearFavouriteList, for the corporate section, including leaving search mode
     * when data exists.
     */
    private void clearCorporateList() {

        corporateModelsTemp.clear();
        corporateModelsTemp.addAll(corporate_projectModels);

        mCorporateAdapter.notifyAdapter(corporateModelsTemp);

        if (corporateModelsTemp.size() > 0) {
            isSearchedPerformed = false;
            isCorporateLoading = false;
            isCorporateLastPage = false;
            CORP_TOTAL_PAGES = 1;
            corp_currentPage = PAGE_START;
            mCorporateAdapter.notifyAdapter(corporateModelsTemp);
            corporate_recycler_view.setVisibility(View.VISIBLE);
            corporate_no_data_layout.setVisibility(View.GONE);

        } else {
            corporate_recycler_view.setVisibility(View.GONE);
            corporate_no_data_layout.setVisibility(View.VISIBLE);
        }
        if (corporateModelsTemp.size() > 3) {
            corporate_view_all_btn.setVisibility(View.VISIBLE);
        } else {
            corporate_view_all_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same restore as clearFavouriteList, for the individual section, including leaving search
     * mode when data exists.
     */
    private void clearIndividualList() {

        individualModelsTemp.clear();
        individualModelsTemp.addAll(individual_projectModels);

        mIndividualAdapter.notifyAdapter(individualModelsTemp);

        if (individualModelsTemp.size() > 0) {
            isSearchedPerformed = false;
            isIndividualLoading = false;
            isIndividualLastPage = false;
            IND_TOTAL_PAGES = 1;
            ind_currentPage = PAGE_START;
            mIndividualAdapter.notifyAdapter(individualModelsTemp);
            individual_recycler_view.setVisibility(View.VISIBLE);
            individual_no_data_layout.setVisibility(View.GONE);

        } else {
            individual_recycler_view.setVisibility(View.GONE);
            individual_no_data_layout.setVisibility(View.VISIBLE);
        }
        if (individualModelsTemp.size() > 3) {
            individual_view_all_btn.setVisibility(View.VISIBLE);
        } else {
            individual_view_all_btn.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Hides the soft keyboard for the given activity. It is called before searching, filtering and
     * opening the drawer, and when the search box becomes empty.
     */
    @Override
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
