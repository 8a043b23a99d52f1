/*
 * Shows one merchant's salespersons in a three-column grid, with a search filter, a favourite
 * checkbox and header navigation that depends on the user type. onCreate restores the stored
 * investerModel and takes its project. onResume fetches the salesperson list over HTTP into
 * salesPersonsModels, then copies it into salesPersonsModelsTemp, which is the list the adapter is
 * given to display. Search text narrows the temp list. Tapping a cell stores the chosen
 * salesperson in the project, persists investerModel with Paper, and opens a fields screen chosen
 * by the project id. The favourite checkbox posts an add or delete request and flips the matching
 * stored flag.
 */
package com.pelneno.mcmlite.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.SalesPersonRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.helper.RecyclerViewFastScroller;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.models.SalesPersonsModel;
import com.pelneno.mcmlite.viewHolders.SalesPersonViewHolder;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own header click listener, as the OK callback of the error dialogs it shows, and as
 * the adapter's cell-click callback once setVals assigns adapter.callback.
 */
public class SalesPersonActivityGrid extends BaseActivity implements View.OnClickListener,
        ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener,
        SalesPersonRecyclerAdapter.OnClickOnSalesPersonsListeners {

    public static final String TAG = "SalesPersonActivityGrid";

    private RecyclerView rv_sales_persons;
    private ImageView iv_header_back, iv_header_logout, iv_merchant_img;
    private TextView tv_merchant_name, tv_add, tv_no_record_found;
    private CheckBox chk_fav;
    private SalesPersonRecyclerAdapter adapter;
    private ProgressBar pb;
    private RecyclerViewFastScroller fastScroller;
    private EditText et_search;
    /**
     * Holds every salesperson from the last successful response and is not changed by searching.
     */
    private ArrayList<SalesPersonsModel> salesPersonsModels = new ArrayList<>();
    /**
     * Holds the filtered copy that the adapter actually shows. It equals the full list after a
     * load or when the search box is cleared.
     */
    private ArrayList<SalesPersonsModel> salesPersonsModelsTemp = new ArrayList<>();
    private RelativeLayout rl_container;
    private View view;

    /**
     * These defaults are kept only when storage has no investerModel; projectModel is then
     * replaced in onCreate.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ProjectModel projectModel = new ProjectModel();

    /**
     * Stays true while the search box has text, and tells onClickSalesPersons which list the
     * clicked position indexes.
     */
    boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlate_sales_person_grid);

        // investerModel is read before initViews and setVals because both branch on its user type.
        if (Paper.book().read("investerModel") != null)
            investerModel = Paper.book().read("investerModel");

        projectModel = investerModel.getProjectModel();

        // The order matters: views must be found before listeners are attached, and setVals builds
        // the adapter that the search watcher and the response handler later call.
        initViews();
        setListeners();
        setVals();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including on return from a fields screen. The
        // request is asynchronous, so the selected salesperson is replaced with a fresh
        // SalesPersonsModel and persisted before any response arrives.
        getSalesPersonsAPI(projectModel.getId());
        investerModel.getProjectModel().setSalesPersonsModel(new SalesPersonsModel());
        Paper.book().write("investerModel", investerModel);
    }

    private void setListeners() {
        iv_header_back.setOnClickListener(this);
        iv_header_logout.setOnClickListener(this);

        chk_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An empty salesperson id means the favourite belongs to the merchant, so the
                // project's flag is compared. Otherwise the salesperson's own flag is compared. A
                // request goes out only when the checkbox differs from that flag, so the
                // programmatic setChecked in setVals and the reverts in addDeleteFavAPI do not
                // send a second request. For example, if the stored flag is false, a failed add
                // flips the box back to false, and false equals the flag, so nothing is sent.
                if (projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                    if (isChecked != projectModel.isFavourite()) {
                        if (isChecked)
                            addDeleteFavAPI("https://api.merchant-host.example/api/merchant/favourite/add");
                        else
                            addDeleteFavAPI("https://api.merchant-host.example/api/merchant/favourite/delete");
                    }
                } else {
                    if (isChecked != projectModel.getSalesPersonsModel().isFavourite()) {
                        if (isChecked)
                            addDeleteFavAPI("https://api.merchant-host.example/api/merchant/favourite/add");
                        else
                            addDeleteFavAPI("https://api.merchant-host.example/api/merchant/favourite/delete");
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

                // Non-empty text filters the list. Empty text restores the full list into temp and
                // hands it to the adapter, because filterByWord is not called in that case.
                if (s.length() > 0) {
                    filterByWord(s.toString());
                    isSearching = true;
                } else {
                    isSearching = false;
                    salesPersonsModelsTemp.clear();
                    salesPersonsModelsTemp.addAll(salesPersonsModels);
                    adapter.notifyAdapter(salesPersonsModelsTemp);
                }
            }
        });

    }

    private void initViews() {

        rl_container = findViewById(R.id.rl_container);
        pb = findViewById(R.id.pb);
        iv_merchant_img = findViewById(R.id.iv_merchant_img);
        tv_merchant_name = findViewById(R.id.tv_merchant_name);
        tv_add = findViewById(R.id.tv_add);

        iv_header_logout = findViewById(R.id.iv_header_logout);
        iv_header_back = findViewById(R.id.iv_header_nav);

        // User type "8" gets a logout icon and no back arrow, and every other type gets a home
        // icon with the back arrow shown. onClick and onBackPressed branch on the same "8" value.
        if (investerModel.getUser_type().equalsIgnoreCase("8")) {
            iv_header_logout.setImageDrawable(getResources().getDrawable(R.drawable.ic_logout));
            iv_header_back.setVisibility(View.GONE);
        } else {
            iv_header_logout.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
            iv_header_back.setVisibility(View.VISIBLE);
        }

        rv_sales_persons = findViewById(R.id.rv_sales_persons);
        tv_no_record_found = findViewById(R.id.tv_no_record_found);
        chk_fav = findViewById(R.id.chk_fav);

        et_search = findViewById(R.id.et_search);
    }

    private void setVals() {

        tv_merchant_name.setText(projectModel.getName());
        tv_add.setText(projectModel.getAddress());
        chk_fav.setChecked(projectModel.isFavourite());

        // Only user type "5" sees the favourite checkbox.
        if (investerModel.getUser_type().equalsIgnoreCase("5"))
            chk_fav.setVisibility(View.VISIBLE);
        else
            chk_fav.setVisibility(View.GONE);

        // These names match the "merchant_img" and "merchant_name" shared-element names used for
        // scene transitions, which only exist from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_merchant_img.setTransitionName("merchant_img");
            tv_merchant_name.setTransitionName("merchant_name");
        }

        // The progress bar is shown only when there is an image URL, and both Picasso callbacks
        // hide it again, so a failed load does not leave it spinning.
        if (projectModel.getImg_url() != null && !projectModel.getImg_url().equalsIgnoreCase("")) {
            pb.setVisibility(View.VISIBLE);
            Picasso.get().load(projectModel.getImg_url()).transform(new CircleTransform()).into(iv_merchant_img, new com.squareup.picasso.Callback() {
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


        // The adapter starts on the full list, but every later update passes
        // salesPersonsModelsTemp through notifyAdapter.
        adapter = new SalesPersonRecyclerAdapter(this, salesPersonsModels);
        adapter.callback = this;

        fastScroller = findViewById(R.id.fastscroller);
        // Three columns per row. After each layout the fast scroller is hidden when all items fit
        // on screen. For example, if the first visible position is 0 and the last visible is 8,
        // the range is 9: 9 items hide it and 10 show it. When scrolled away from the top,
        // visibility is left as it is, except that NO_POSITION (no children laid out) hides it.
        rv_sales_persons.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                int lastVisible = findLastVisibleItemPosition();
                int visibleRange = lastVisible - firstVisibleItemPosition + 1;
                if (adapter.getItemCount() <= visibleRange) {
                    fastScroller.setVisibility(View.GONE);
                } else {
                    fastScroller.setVisibility(View.VISIBLE);
                }
            }
        });
        // The scroller is bound to this RecyclerView and given its bubble and handle layout before
        // the adapter is attached.
        fastScroller.setRecyclerView(rv_sales_persons);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        rv_sales_persons.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For user type "8" this button logs out. Types "5", "6" and "7" treat it as back, and
            // any other type gets no action.
            case R.id.iv_header_logout:
                if (investerModel.getUser_type().equalsIgnoreCase("8"))
                    logout();
                else if (investerModel.getUser_type().equalsIgnoreCase("6") || investerModel.getUser_type().equalsIgnoreCase("7") || investerModel.getUser_type().equalsIgnoreCase("5"))
                    onBackPressed();
                break;

            case R.id.iv_header_nav:
                onBackPressed();
                break;
        }
    }
    /**
     * Set by the first back press of a type "8" user and cleared by a delayed runnable, so exiting
     * needs two presses within the window.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // For type "8", the first press shows a snackbar and arms the flag. A second press within
        // 1000 ms finishes the activity, and after that the flag resets so the next press starts
        // over. Other types get the default back behaviour.
        if (investerModel.getUser_type().equalsIgnoreCase("8")) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Snackbar.make(rl_container, getResources().getString(R.string.click_again_to_exit), Snackbar.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1000);
        } else
            super.onBackPressed();
    }

    /**
     * When offline only a snackbar is shown, and the previously loaded list stays on screen.
     */
    private void getSalesPersonsAPI(String merchant_id) {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        // A GET with a loader, where the merchant id is appended as the last path segment of the
        // URL.
        NetworkRequest.getInstance(this).strReqGetWithLoader(this, "https://api.merchant-host.example/api/merchant_outlets/" + merchant_id, TAG, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Cleared for any array, so an empty one leaves no earlier salesperson behind.
                    salesPersonsModels.clear();
                    // optString and optBoolean give "" or false for missing keys instead of
                    // throwing. If an element is not an object, getJSONObject throws, the catch
                    // below runs, and the list keeps only the entries parsed so far while the
                    // views stay unchanged.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            SalesPersonsModel model = new SalesPersonsModel();
                            model.setId(obj.optString("salesperson_id"));
                            model.setName(obj.optString("outlet_pic_name"));
                            model.setImg_url(obj.optString("image_path"));
                            model.setSalesperson_address(obj.optString("address"));
                            model.setFavourite(obj.optBoolean("favourite"));
                            salesPersonsModels.add(model);
                        }
                    }
                    if (salesPersonsModels.size() > 0) {
                        salesPersonsModelsTemp.clear();
                        salesPersonsModelsTemp.addAll(salesPersonsModels);
                        rv_sales_persons.setVisibility(View.VISIBLE);
                        tv_no_record_found.setVisibility(View.GONE);
                        adapter.notifyAdapter(salesPersonsModelsTemp);

                        // The current search text is reapplied so that a reload on resume keeps
                        // the user's filter. With empty text, contains("") matches every name, so
                        // the full list stays shown.
                        filterByWord(et_search.getText().toString());
                    } else {
                        // An empty response clears the displayed list and shows the no-record text
                        // in place of the grid.
                        salesPersonsModelsTemp.clear();
                        adapter.notifyAdapter(salesPersonsModelsTemp);
                        rv_sales_persons.setVisibility(View.GONE);
                        tv_no_record_found.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // A dialog appears only when the error body yields a "message". "Unauthenticated."
                // is dropped silently, and errors with no response body show nothing at all.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String errMsg = new String(error.networkResponse.data);
                    errMsg = HandleErrorMsgFromVolley.trimMessage(errMsg, "message");
                    try {
                        if (errMsg != null && !errMsg.equals("") ) {
                            if(errMsg.equalsIgnoreCase("Unauthenticated."))
                                return;

                            ErrorMsgDialogFragmentCustomized dialogFragment = new ErrorMsgDialogFragmentCustomized();
                            dialogFragment.passModelValue(SalesPersonActivityGrid.this, errMsg, getResources().getString(R.string.ok), "salesperson_err");
                            dialogFragment.callBack = SalesPersonActivityGrid.this;
                            dialogFragment.show(getFragmentManager(), "err");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Matches are case-insensitive substrings of the name. For example, "AL" matches both "Ali
     * Store" and "Bilal". When the full list is empty, temp is not cleared, so whatever it already
     * holds decides the branch below.
     */
    private void filterByWord(String word) {
        if (salesPersonsModels.size() > 0) {
            salesPersonsModelsTemp.clear();
            for (int i = 0; i < salesPersonsModels.size(); i++) {
                if (salesPersonsModels.get(i).getName().toLowerCase().contains(word.toLowerCase())) {
                    salesPersonsModelsTemp.add(salesPersonsModels.get(i));
                }
            }
        }
        if (salesPersonsModelsTemp.size() > 0) {
            adapter.notifyAdapter(salesPersonsModelsTemp);
            rv_sales_persons.setVisibility(View.VISIBLE);
            tv_no_record_found.setVisibility(View.GONE);
            fastScroller.setVisibility(View.VISIBLE);
        } else {
            // With no matches the adapter is not notified. The grid is hidden rather than emptied,
            // so the previous matches come back into view once text matches again.
            rv_sales_persons.setVisibility(View.GONE);
            tv_no_record_found.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickSalesPersons(int position, SalesPersonViewHolder vH) {
        // The position comes from the adapter, which shows temp. Temp and the full list have the
        // same contents whenever isSearching is false, so either index lands on the same entry.
        SalesPersonsModel salesPersonsModel;

        if (isSearching)
            salesPersonsModel = salesPersonsModelsTemp.get(position);
        else
            salesPersonsModel = salesPersonsModels.get(position);

        // The selection is saved into the project and persisted before the next screen starts.
        projectModel.setSalesPersonsModel(salesPersonsModel);
        investerModel.setProjectModel(projectModel);
        Paper.book().write("investerModel", investerModel);

        // Project id "1" opens PelnenoFieldsActivity, and any id other than "0" opens
        // MerchantFieldsActivity. Id "0" opens nothing. On Lollipop and later, the cell's image
        // and name views are shared with the next screen.
        if (projectModel.getId().equalsIgnoreCase("1")) { /** for pelneno */
            Intent intent = new Intent(this, PelnenoFieldsActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(vH.iv_merchant_img, "merchant_img"),
                        Pair.create(vH.tv_project_name, "merchant_name"));
                startActivity(intent, options.toBundle());
            } else
                startActivity(intent);
        } else if (!projectModel.getId().equalsIgnoreCase("0")) { /** for all other merchants including special merchant extra fields */

            Intent intent = new Intent(this, MerchantFieldsActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(vH.iv_merchant_img, "merchant_img"),
                        Pair.create(vH.tv_project_name, "merchant_name"));
                startActivity(intent, options.toBundle());
            } else
                startActivity(intent);

        }
    }

    /**
     * Posts the add or remove favourite request for the merchant and the current salesperson, then
     * toggles and persists the local flag. When the request fails or cannot be sent, the checkbox
     * goes back to the stored flag.
     */
    private void addDeleteFavAPI(String url) {
        // Going offline flips the box straight back. Because it then equals the stored flag, the
        // checkbox listener sends no new request.
        if (!NetworkUtil.isConnected(this)) {
            chk_fav.setChecked(!chk_fav.isChecked());
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        // The salesperson id is sent even when it is empty, which is the merchant-level favourite
        // case.
        HashMap<String, String> params = new HashMap<>();
        params.put("merchant_id", projectModel.getId());
        params.put("salesperson_id", projectModel.getSalesPersonsModel().getId());
        NetworkRequest.getInstance(this).strReqPostWithLoader(this, url, TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                // The flag is toggled rather than copied from the checkbox. A request is only sent
                // when the two differed, so after the toggle they agree.
                if (!projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) /** here salesperson id is set, so save in salespersonModel */
                    projectModel.getSalesPersonsModel().setFavourite(!projectModel.getSalesPersonsModel().isFavourite());
                else
                    projectModel.setFavourite(!projectModel.isFavourite());
                Paper.book().write("investerModel", investerModel);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The checkbox is reverted before the body is inspected, so it goes back even when
                // the error carries no response data.
                chk_fav.setChecked(!chk_fav.isChecked());
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String errMsg = new String(error.networkResponse.data);

                    try {
                        errMsg = HandleErrorMsgFromVolley.trimMessage(errMsg, "message");
                        if (errMsg != null && !errMsg.equals("")) {
                            if(errMsg.equalsIgnoreCase("Unauthenticated."))
                                return;

                            ErrorMsgDialogFragmentCustomized dialogFragment = new ErrorMsgDialogFragmentCustomized();
                            dialogFragment.passModelValue(SalesPersonActivityGrid.this, errMsg, getResources().getString(R.string.ok), "add_remove_fav_err");
                            dialogFragment.callBack = SalesPersonActivityGrid.this;
                            dialogFragment.show(getFragmentManager(), "err");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Both error dialogs, "salesperson_err" and "add_remove_fav_err", route here, and OK takes no
     * further action for either.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String from) {
    }
}
