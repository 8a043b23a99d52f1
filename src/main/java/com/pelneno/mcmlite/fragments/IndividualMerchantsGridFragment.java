/*
 * Shows the merchants returned by one GET request in a three-column grid with a search box and a
 * fast scroller, and turns a tap on a tile into the launch of one of two activities. onCreateView
 * binds the views, starts the request and builds the adapter. The response fills projectModels,
 * the full list, and projectModelsTemp, the list on screen, and the search box refilters the
 * second from the first. A tapped merchant is saved inside an InvesterModel in Paper under the key
 * "investerModel", which onCreateView reads back. Request failures show the server's message in a
 * dialog whose callbacks here are all empty.
 */
package com.pelneno.mcmlite.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.PelnenoFieldsActivity;
import com.pelneno.mcmlite.activities.MerchantFieldsActivity;
import com.pelneno.mcmlite.adapters.PayorsRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomizedTwoButtons;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.RecyclerViewFastScroller;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.viewHolders.PayorsViewHolder;

import io.paperdb.Paper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for tile taps from the adapter and for both kinds of error dialog, so
 * the adapter and the dialogs call back into this fragment.
 */
public class IndividualMerchantsGridFragment extends Fragment implements PayorsRecyclerAdapter.OnClickOnPayorListeners, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener, ErrorMsgDialogFragmentCustomizedTwoButtons.OnErrorOkClickListener {

    /**
     * Passed as the request tag to NetworkRequest for the merchants call.
     */
    public static final String TAG = "BusinessMerchantsGridFragment";
    private EditText et_search;
    private RecyclerViewFastScroller fastScroller;


    // Member Variables
    private FrameLayout fl_container;
    private RecyclerView rv_payors;
    private PayorsRecyclerAdapter adapter;
    private TextView tv_no_record_found;
    private View view;
    /**
     * Holds the full parsed list from the last successful response, back tile included. Only the
     * response handler writes it; filtering reads it but never changes it.
     */
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();
    /**
     * The list passed to the adapter and indexed by onClickPayor. It is cleared and refilled in
     * place, never reassigned, so it stays the same object that was passed to the adapter's
     * constructor and to notifyAdapter.
     */
    private ArrayList<ProjectModel> projectModelsTemp = new ArrayList<>();
    /**
     * Used when Paper holds no stored model. onClickPayor attaches the chosen merchant to it and
     * saves it.
     */
    private InvesterModel investerModel = new InvesterModel();
    private boolean isStarted = false;
    /**
     * addressKey names the JSON field that is copied into each merchant's address.
     */
    String url = "https://merchant-api.example/api/individual_merchants", addressKey = "individual_address";

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    // Reload the merchants whenever the visibility hint changes once the view exists
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null until onCreateView has returned, so a hint that arrives before then
        // starts no request. After that, every change of the hint, to visible or to hidden, starts
        // a new request.
        if (getView() != null) {
            getAllMerchantsAPI();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_individual_merchants_grid, container, false);

        // If nothing is stored under the key, the field's fresh InvesterModel is kept.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        // initViews must run first because the offline branch of getAllMerchantsAPI uses
        // fl_container for its Snackbar. The success callback also uses adapter and fastScroller,
        // which only exist after setVals.
        initViews();
        getAllMerchantsAPI();
        setVals();
        setListeners();

        return view;
    }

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

                // Each edit filters from the full projectModels, not from the last result, so
                // deleting characters widens the match again.
                if (s.length() > 0) {
                    filterByWord(s.toString());
                } else {
                    // An empty box skips filterByWord and restores every tile, back tile included,
                    // straight from projectModels.
                    projectModelsTemp.clear();
                    projectModelsTemp.addAll(projectModels);
                    adapter.notifyAdapter(projectModelsTemp);
                    if (projectModelsTemp.size() > 0) {
                        rv_payors.setVisibility(View.VISIBLE);
                        tv_no_record_found.setVisibility(View.GONE);
                        fastScroller.setVisibility(View.VISIBLE);
                    } else {
                        rv_payors.setVisibility(View.GONE);
                        tv_no_record_found.setVisibility(View.VISIBLE);
                        fastScroller.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    private void setVals() {
        // The adapter is built over projectModelsTemp, the list that filtering and the response
        // handler rewrite.
        adapter = new PayorsRecyclerAdapter(getActivity(), projectModelsTemp);
        // Sends tile taps to onClickPayor.
        adapter.callback = this;

        // fastScroller is looked up here rather than in initViews. filterByWord and the
        // search listener both dereference it, so setVals must run before either is used.
        fastScroller = view.findViewById(R.id.fastscroller);

        // Uses three columns. After each layout pass the override sets the scroller's visibility,
        // but only at the top of the list does it compare the item count with the visible span.
        // For example, if positions 0 to 8 are visible that is 9 tiles: 10 tiles (9 merchants plus
        // the back tile) show the scroller, and 9 tiles hide it. An empty list reports NO_POSITION
        // and hides it. Any other first position leaves the scroller as it is.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int firstVisibleItemPosition = this.findFirstVisibleItemPosition();
                switch (firstVisibleItemPosition) {
                    case 0:
                        int visibleItemCount = this.findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                        fastScroller.setVisibility(adapter.getItemCount() > visibleItemCount ? View.VISIBLE : View.GONE);
                        break;
                    case RecyclerView.NO_POSITION:
                        fastScroller.setVisibility(View.GONE);
                        break;
                }
            }
        };

        rv_payors.setLayoutManager(gridLayoutManager);

        // Ties the scroller to the grid and gives it its layout plus the ids of the bubble and
        // handle inside it.
        fastScroller.setRecyclerView(rv_payors);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller,
                R.id.fastscroller_bubble, R.id.fastscroller_handle);


        rv_payors.setAdapter(adapter);
    }


    private void initViews() {

        // Anchor view for the offline Snackbar in getAllMerchantsAPI.
        fl_container = view.findViewById(R.id.rl_container);

        rv_payors = view.findViewById(R.id.rv_payors);
        tv_no_record_found = view.findViewById(R.id.tv_no_record_found);
        et_search = view.findViewById(R.id.et_search);

    }


    /*
     * API for getting all registered the merchants
     *
     * */
    private void getAllMerchantsAPI() {
        // When offline, only a Snackbar is shown: no request is queued or retried, and the grid
        // keeps its current content.
        if (!NetworkUtil.isConnected(getActivity())) {
            Snackbar.make(fl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {
            // Asynchronous GET. Both callbacks run later and use the views, adapter and scroller
            // that onCreateView set up.
            NetworkRequest.getInstance(getActivity()).strReqGetWithLoader(getActivity(), url, TAG, new MyNetworkResponse() {

                @Override
                public void onSuccessResponse(String response) {

                    try {
                        // The list is cleared before parsing. If the body is not a JSON array, the
                        // JSONArray constructor throws and the rest is skipped, which leaves
                        // projectModels empty while projectModelsTemp and the views keep the
                        // previous list.
                        projectModels.clear();

                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ProjectModel projectModel = new ProjectModel();
                                // optString, optBoolean and optInt return "", false and 0 for a
                                // missing key, so an incomplete merchant still becomes a tile. An
                                // empty sub_merchant_ref is what onClickPayor later rejects.
                                projectModel.setId(jsonObject.optString("id"));
                                projectModel.setName(jsonObject.optString("trading_name"));
                                projectModel.setAddress(jsonObject.optString(addressKey));
                                projectModel.setImg_url(jsonObject.optString("image_path"));
                                projectModel.setSUBMERCHANT_REF(jsonObject.optString("sub_merchant_ref"));
                                projectModel.setFavourite(jsonObject.optBoolean("favourite"));
                                projectModel.setCharges_apply(jsonObject.optInt("charges_apply"));

                                projectModels.add(projectModel);
                            }
                            // The back tile (id "0", back icon) is added only when the response
                            // held at least one merchant. For example, 5 merchants give 6 tiles,
                            // and an empty array gives none.
                            projectModels.add(new ProjectModel("0", "", R.drawable.ic_back));
                        }

                        projectModelsTemp.clear();
                        projectModelsTemp.addAll(projectModels);

                        // This is zero only for an empty array, because any merchant brings the
                        // back tile with it.
                        if (projectModels.size() > 0) {
                            rv_payors.setVisibility(View.VISIBLE);
                            tv_no_record_found.setVisibility(View.GONE);

                            adapter.notifyAdapter(projectModelsTemp);
                            // Reapplies the current search text so a reload during a search stays
                            // filtered. With an empty box, every name contains the empty string,
                            // so nothing is dropped.
                            filterByWord(et_search.getText().toString());
                        } else {
                            rv_payors.setVisibility(View.GONE);
                            tv_no_record_found.setVisibility(View.VISIBLE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // With no response body, as after a timeout or a lost connection, there is no
                    // message, and the failure is dropped silently.
                    if (networkResponse == null || networkResponse.data == null) {
                        return;
                    }
                    // Reads the server's text from the "message" field of the error body.
                    String trimmedString = HandleErrorMsgFromVolley.trimMessage((new String(networkResponse.data)), "message");
                    if (trimmedString != null && !trimmedString.equals("")) {

                        try {
                            // This message produces no dialog and no other action.
                            if (trimmedString.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            } else {
                                ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
                                // The dialog gets the server text and an OK label. Its callback is
                                // this fragment, whose OK handler is empty.
                                errorMsgDialogFragment.passModelValue(getActivity(), trimmedString, getResources().getString(R.string.ok), "individuals_err");
                                errorMsgDialogFragment.callBack = IndividualMerchantsGridFragment.this;
                                // Shown through the activity's framework FragmentManager. If the
                                // fragment is detached when the error arrives, getActivity() or
                                // getResources() throws, and the catch below swallows it.
                                errorMsgDialogFragment.show(getActivity().getFragmentManager(), "err");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            });
        }

    }


    /**
     * Empty, so tapping OK on an error dialog causes no reload or navigation here.
     */
    @Override
    public void onCustomizedErrorDialogOkClick(String apiHit) {

    }

    /*On click on a payor who will be clicked that payor view will be called*/
    @Override
    public void onClickPayor(final int pos, PayorsViewHolder holder) {
        // pos indexes projectModelsTemp, the filtered list on screen, not the full list. Every id
        // other than "1" and the back tile "0" needs a non-empty sub-merchant ref before it can be
        // opened.
        if (!projectModelsTemp.get(pos).getId().equalsIgnoreCase("1") && !projectModelsTemp.get(pos).getId().equalsIgnoreCase("0") && projectModelsTemp.get(pos).getSUBMERCHANT_REF().equalsIgnoreCase("")) {
            // For example, a tile with id "7" and an empty ref lands here, while id "1" with an
            // empty ref is still opened.
            ErrorMsgDialogFragmentCustomized errorMsgDialogFragment = new ErrorMsgDialogFragmentCustomized();
            errorMsgDialogFragment.passModelValue(getActivity(), getResources().getString(R.string.sub_merchant_ref_missing), getResources().getString(R.string.ok), "sub_merchant_ref_missing");
            errorMsgDialogFragment.callBack = IndividualMerchantsGridFragment.this;
            errorMsgDialogFragment.show(getActivity().getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);
        } else {

            // Id "1" opens PelnenoFieldsActivity, the back tile "0" does nothing, and every other
            // id opens MerchantFieldsActivity. The chosen merchant is written to Paper before
            // launching, which is where MerchantHomeFragment reads it from.
            if (projectModelsTemp.get(pos).getId().equalsIgnoreCase("1")) {
                Intent intent = new Intent(getActivity(), PelnenoFieldsActivity.class);
                investerModel.setProjectModel(projectModelsTemp.get(pos));
                Paper.book().write("investerModel", investerModel);
                // From Lollipop on, the tapped tile's image and name views animate into the new
                // screen as shared elements named "merchant_img" and "merchant_name". Older
                // versions start the activity without a transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = Pair.create(holder.iv_merchant_img, "merchant_img");
                    Pair<View, String> p2 = Pair.create(holder.tv_project_name, "merchant_name");
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            } else if (projectModelsTemp.get(pos).getId().equalsIgnoreCase("0")) {
                // the back tile opens nothing
            } else {
                // Same steps as the id "1" branch; only the activity launched is different.
                Intent intent = new Intent(getActivity(), MerchantFieldsActivity.class);
                investerModel.setProjectModel(projectModelsTemp.get(pos));
                Paper.book().write("investerModel", investerModel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = Pair.create(holder.iv_merchant_img, "merchant_img");
                    Pair<View, String> p2 = Pair.create(holder.tv_project_name, "merchant_name");
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1, p2);
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        }

    }

    //To filter the merchants by name with a typed word
    private void filterByWord(String word) {

        // With no loaded merchants, projectModelsTemp is not cleared, so whatever it already held
        // decides the result below.
        if (projectModels.size() > 0) {
            projectModelsTemp.clear();
            for (int i = 0; i < projectModels.size(); i++) {

                // Case-insensitive substring match on the name: for example, "caf" matches "Blue
                // Cafe".
                if ((projectModels.get(i).getName().toLowerCase()).contains(word.toLowerCase())) {
                    projectModelsTemp.add(projectModels.get(i));
                }
            }
        }

        if (projectModelsTemp.size() > 0) {
            // The adapter is notified only when something matched. When nothing matches, the grid
            // is hidden instead.
            adapter.notifyAdapter(projectModelsTemp);
            rv_payors.setVisibility(View.VISIBLE);
            tv_no_record_found.setVisibility(View.GONE);
            // Forced visible here. The grid manager's next layout pass hides it again if it
            // reaches the top and all tiles fit.
            fastScroller.setVisibility(View.VISIBLE);
        } else {
            rv_payors.setVisibility(View.GONE);
            tv_no_record_found.setVisibility(View.VISIBLE);
            fastScroller.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for the two-button dialog. This file never opens that dialog, and both bodies are
     * empty.
     */
    @Override
    public void onNegativeClick(String action) {

    }

    @Override
    public void onPositiveClick(String action) {

    }
}
