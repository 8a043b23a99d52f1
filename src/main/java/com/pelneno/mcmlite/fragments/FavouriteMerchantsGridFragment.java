/*
 * Shows the user's favourite merchants in a three-column grid, narrows them live with a search
 * box, and sends a tapped tile to the matching payment screen. Every onResume fetches the
 * favourites, rebuilds projectModels from the JSON array, copies it into projectModelsTemp (the
 * list given to the adapter) and reapplies the current search text. projectModelsTemp, adapter and
 * isShowingRemoveButton are static, so every instance shares them, and the static
 * disableRemoveButtons works on whichever adapter setVals created last. Before starting the next
 * screen, onClickPayor stores the chosen merchant inside investerModel in the Paper book. Removing
 * a favourite asks for confirmation first; the dialog's tag carries the list position back to
 * onPositiveClick(String), which calls removeFavAPI, and a successful removal reloads the list.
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
import android.view.MotionEvent;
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
import com.pelneno.mcmlite.activities.SalesPersonActivityGrid;
import com.pelneno.mcmlite.adapters.FavouriteRecyclerAdapter;
import com.pelneno.mcmlite.dialogFragments.CreditPayCreditMessageNotifyDialogFragment;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomizedTwoButtons;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.viewHolders.FavPayorsViewHolder;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteMerchantsGridFragment extends Fragment implements FavouriteRecyclerAdapter.OnClickOnPayorListeners, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener, ErrorMsgDialogFragmentCustomizedTwoButtons.OnErrorOkClickListener, CreditPayCreditMessageNotifyDialogFragment.OnErrorOkClickListener{

    /**
     * Tag passed with both network requests and used as the fragment's tag string.
     */
    public final static String TAG = "FavouriteMerchantsGridFragment";
    private View view;
    private FrameLayout fl_container;
    private RecyclerView rv_payors;
    private TextView tv_no_record_found;

    /**
     * Replaced on each onCreateView by setVals; it is static so the static disableRemoveButtons
     * can refresh the grid.
     */
    private static FavouriteRecyclerAdapter adapter;

    /**
     * Entries currently shown in the grid, a filtered subset of projectModels; every index passed
     * to the click callbacks refers to this list.
     */
    private static ArrayList<ProjectModel> projectModelsTemp = new ArrayList<>();
    /**
     * Full favourites list from the last successful fetch; filterByWord always filters from this
     * list, never from the shown one.
     */
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();
    /**
     * Loaded from the Paper book in onCreateView, and written back there with the chosen merchant
     * before each navigation or notice dialog.
     */
    private InvesterModel investerModel = new InvesterModel();
    private EditText et_search;
    /**
     * Public static flag that disableRemoveButtons resets to false.
     */
    public static boolean isShowingRemoveButton=false;

    public FavouriteMerchantsGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_favourite_merchants_grid, container, false);
        // When nothing is stored under "investerModel", the empty default model created with the
        // field is kept.
        if (Paper.book().read("investerModel")!=null){
            investerModel = Paper.book().read("investerModel");
        }
        // Both lists start empty for a new view; because projectModelsTemp is static, clearing it
        // also empties what any other instance shows until the next fetch.
        projectModels.clear();
        projectModelsTemp.clear();
        // initViews must run first, because setVals and setListeners use the views it finds.
        initViews();
        setVals();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so it refreshes after returning from any of
        // the screens opened below.
        getFavouriteMerchantsAPI();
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
                // Non-empty text filters by name; cleared text restores the full list directly,
                // which also covers an empty projectModels, because filterByWord leaves the shown
                // list untouched in that case.
                if (s.length()>0){
                    filterByWord(s.toString());
                }else{
                    projectModelsTemp.clear();
                    projectModelsTemp.addAll(projectModels);
                    adapter.notifyAdapter(projectModelsTemp);
                    if (projectModelsTemp.size()>0){
                        rv_payors.setVisibility(View.VISIBLE);
                        tv_no_record_found.setVisibility(View.GONE);
                    }else{
                        rv_payors.setVisibility(View.GONE);
                        tv_no_record_found.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Any touch on the container hides all remove buttons, and returning true consumes that
        // touch.
        fl_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableRemoveButtons();
                return true;
            }
        });
    }



    private void setVals() {
        // The adapter gets the shared projectModelsTemp list and reports tile clicks back to this
        // fragment through callback.
        adapter = new FavouriteRecyclerAdapter(getActivity(), projectModelsTemp);
        adapter.callback = this;
        // Three tiles per row.
        rv_payors.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_payors.setAdapter(adapter);
    }

    private void initViews() {
        fl_container = view.findViewById(R.id.rl_container);
        rv_payors = view.findViewById(R.id.rv_payors);
        tv_no_record_found = view.findViewById(R.id.tv_no_record_found);
        et_search = view.findViewById(R.id.et_search);
    }



    private void getFavouriteMerchantsAPI() {
        // When offline, the request is skipped and a snackbar is shown; the current grid stays as
        // it was.
        if (!NetworkUtil.isConnected(getActivity())) {
            Snackbar.make(fl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        NetworkRequest.getInstance(getActivity()).strReqGetWithLoader(getActivity(), "https://payments.example/api/merchant/favourite", FavouriteMerchantsGridFragment.TAG,new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {

                    // Cleared before parsing, so repeated resumes rebuild the list rather than
                    // append to it.
                    projectModels.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerItem = jsonArray.getJSONObject(i);
                            ProjectModel projectModel = new ProjectModel();
                            // optString returns "" for a missing key, which is why later checks on
                            // id, salesperson id and sub-merchant ref compare against "".
                            projectModel.setId(innerItem.optString("id"));
                            projectModel.setName(innerItem.optString("trading_name"));
                            projectModel.setAddress(innerItem.optString("merchant_address"));
                            projectModel.setImg_url(innerItem.optString("image_path"));
                            projectModel.setSUBMERCHANT_REF(innerItem.optString("sub_merchant_ref"));
                            // org.json's optBoolean gives true only for a boolean true or the
                            // string "true" in any case; a numeric count such as 3 yields false.
                            projectModel.setHasSalesPersons(innerItem.optBoolean("outlet_count"));
                            projectModel.getSalesPersonsModel().setId(innerItem.optString("salesperson_id"));
                            projectModel.getSalesPersonsModel().setName(innerItem.optString("salesperson_name"));
                            projectModel.getSalesPersonsModel().setSalesperson_address(innerItem.optString("salesperson_address"));
                            // optInt defaults to 0 when the key is missing, so an absent "cpc"
                            // never takes the notice-dialog branch in onClickPayor.
                            projectModel.setCharges_apply(innerItem.optInt("charges_apply"));
                            projectModel.setIs_cpc(innerItem.optInt("cpc"));
                            projectModel.setPop_up_text(innerItem.optString("pop_up_text"));
                            // With no salesperson id the merchant itself is marked favourite;
                            // otherwise the favourite flag goes on the nested salesperson entry.
                            if(projectModel.getSalesPersonsModel().getId().equalsIgnoreCase(""))
                            {
                                projectModel.setFavourite(true);
                            }
                            else
                                projectModel.getSalesPersonsModel().setFavourite(true);
                            projectModels.add(projectModel);
                        }

                    }
                    // Reapplying the search text after the copy keeps a filter typed before the
                    // refresh. When the response is empty, the adapter is not notified, but the
                    // grid is hidden and the no-record text is shown.
                    projectModelsTemp.clear();
                    projectModelsTemp.addAll(projectModels);
                    if (projectModels.size() > 0) {
                        rv_payors.setVisibility(View.VISIBLE);
                        tv_no_record_found.setVisibility(View.GONE);
                        adapter.notifyAdapter(projectModelsTemp);
                        filterByWord(et_search.getText().toString());
                    } else {
                        rv_payors.setVisibility(View.GONE);
                        tv_no_record_found.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A parse failure is only printed; projectModels may be left partly filled
                    // while the shown list keeps its earlier contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Only error responses with a body are handled; errors without one show nothing.
                if (response != null && response.data != null) {
                    // The user-facing text is read from the "err_msg" field of the error body.
                    String message = HandleErrorMsgFromVolley.trimMessage(new String(response.data), "err_msg");
                    if (message != null) {
                        try {
                            // An empty message and "Unauthenticated." (compared ignoring case)
                            // both show no dialog.
                            if (message.equals("")){

                            }else if (message.equalsIgnoreCase("Unauthenticated.")){

                            }else{
                                ErrorMsgDialogFragmentCustomized dialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                                // "all_fav_merchants_err" identifies this dialog's source;
                                // onPositiveClick(String) returns early for this tag.
                                dialogFragmentCustomized.passModelValue(getActivity(), message, getResources().getString(R.string.ok), "all_fav_merchants_err");
                                dialogFragmentCustomized.callBack = FavouriteMerchantsGridFragment.this;
                                dialogFragmentCustomized.show(getActivity().getFragmentManager(), "err");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onClickPayor(int position, FavPayorsViewHolder holder) {

        // Branches are checked in order. Example: cpc 1 shows the notice whatever the id is; id
        // "7" with sub_merchant_ref "" shows the missing-ref error; id "1" skips that check and
        // opens its own screen; id "0" with a non-empty ref matches no branch, so the tap does
        // nothing.
        if (projectModelsTemp.get(position).getIs_cpc() == 1){
            investerModel.setProjectModel(projectModelsTemp.get(position));
            Paper.book().write("investerModel", investerModel);
            CreditPayCreditMessageNotifyDialogFragment dialogFragment = new CreditPayCreditMessageNotifyDialogFragment();
            // The position string is the dialog's tag, and the holder goes with it;
            // onPositiveClick(String, RecyclerView.ViewHolder) casts such a holder to
            // FavPayorsViewHolder to animate its image and name.
            dialogFragment.passModelValue(getActivity(), investerModel.getProjectModel().getPop_up_text(), "", "", getResources().getString(R.string.ok), getResources().getString(R.string.cancel), String.valueOf(position), holder);
            dialogFragment.show(getActivity().getFragmentManager(), "credit_pay_credit_notify");
            dialogFragment.callBack = FavouriteMerchantsGridFragment.this;
        }
        //merchants other than id "1" without a sub merchant ref
        else if (!projectModelsTemp.get(position).getId().equalsIgnoreCase("1") && projectModelsTemp.get(position).getSUBMERCHANT_REF().equalsIgnoreCase("") ) {
            ErrorMsgDialogFragmentCustomized dialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
            dialogFragmentCustomized.passModelValue(getActivity(), getResources().getString(R.string.sub_merchant_ref_missing), getResources().getString(R.string.ok), "sub_merchant_ref_missing");
            dialogFragmentCustomized.callBack = FavouriteMerchantsGridFragment.this;
            dialogFragmentCustomized.show(getActivity().getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);


        }
        else if (projectModelsTemp.get(position).getId().equalsIgnoreCase("1")) {
            Intent intent = new Intent(getActivity(), PelnenoFieldsActivity.class);
            investerModel.setProjectModel(projectModelsTemp.get(position));
            Paper.book().write("investerModel", investerModel);
            // Scene transitions with shared elements need API 21 or later; the names
            // "merchant_img" and "merchant_name" must match the transition names of the views in
            // the started activity's layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pair<View, String> p1 = Pair.create(holder.iv_merchant_img, "merchant_img");
                Pair<View, String> p2 = Pair.create(holder.tv_project_name, "merchant_name");
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(getActivity(), p1, p2);
                startActivity(intent, options.toBundle());
            } else
                startActivity(intent);
        }
        else if (!projectModelsTemp.get(position).getId().equalsIgnoreCase("0"))//this is for normal merchants
        {
            // For merchants with outlets, no salesperson id leads to the salesperson grid for a
            // choice, and a saved salesperson goes straight to the fields screen.
            if (projectModelsTemp.get(position).isHasSalesPersons()) {
                investerModel.setProjectModel(projectModelsTemp.get(position));
                Paper.book().write("investerModel", investerModel);
                if (projectModelsTemp.get(position).getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                    Intent intent = new Intent(getActivity(), SalesPersonActivityGrid.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> p1 = Pair.create(holder.iv_merchant_img, "merchant_img");
                        Pair<View, String> p2 = Pair.create(holder.tv_project_name, "merchant_name");
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(getActivity(), p1, p2);
                        startActivity(intent, options.toBundle());
                    } else
                        startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MerchantFieldsActivity.class);
                    investerModel.setProjectModel(projectModelsTemp.get(position));
                    Paper.book().write("investerModel", investerModel);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> p1 = Pair.create(holder.iv_merchant_img, "merchant_img");
                        Pair<View, String> p2 = Pair.create(holder.tv_project_name, "merchant_name");
                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation(getActivity(), p1, p2);
                        startActivity(intent, options.toBundle());
                    } else
                        startActivity(intent);
                }

            } else {
                // Merchants without outlets always go to the fields screen.
                Intent intent = new Intent(getActivity(), MerchantFieldsActivity.class);
                investerModel.setProjectModel(projectModelsTemp.get(position));
                Paper.book().write("investerModel", investerModel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = Pair.create(holder.iv_merchant_img, "merchant_img");
                    Pair<View, String> p2 = Pair.create(holder.tv_project_name, "merchant_name");
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(), p1, p2);
                    startActivity(intent, options.toBundle());
                } else
                    startActivity(intent);
            }
        }
    }

    @Override
    public void onRemoveFavClickPayor(int position, FavPayorsViewHolder holder) {
        String fav_del_msg = getResources().getString(R.string.fav_delete_confirm);
        // The "####" placeholder in the string resource is replaced by the merchant's name.
        fav_del_msg = fav_del_msg.replace("####", projectModelsTemp.get(position).getName());
        ErrorMsgDialogFragmentCustomizedTwoButtons dialogFragment = new ErrorMsgDialogFragmentCustomizedTwoButtons();
        // The position travels as the dialog's tag; onPositiveClick(String) parses it back into an
        // int for removeFavAPI.
        dialogFragment.passModelValue(getActivity(),
                fav_del_msg,
                "",
                "",
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                String.valueOf(position));
        dialogFragment.show(getActivity().getFragmentManager(), "remove_fav_confirm");
        dialogFragment.callBack = FavouriteMerchantsGridFragment.this;
    }

    @Override
    public void onContainerClick(int position) {
        // Tapping a tile's container hides every remove button, the same as touching the grid
        // background.
        disableRemoveButtons();
    }


    /**
     * Keeps the entries whose name contains word, ignoring case in the
     * default locale. When projectModels is empty, projectModelsTemp is left untouched.
     */
    private void filterByWord(String word) {
        // Example: names "Blue Cafe" and "Greenmart" with word "CAF" leave only "Blue Cafe". When
        // nothing matches, the adapter is not notified, but the grid is hidden and the no-record
        // text is shown.
        if (projectModels.size()>0){
            projectModelsTemp.clear();
            for (int i=0; i<projectModels.size(); i++){
                if (projectModels.get(i).getName().toLowerCase().contains(word.toLowerCase())){
                    projectModelsTemp.add(projectModels.get(i));
                }
            }
        }
        if (projectModelsTemp.size()>0){
            adapter.notifyAdapter(projectModelsTemp);
            rv_payors.setVisibility(View.VISIBLE);
            tv_no_record_found.setVisibility(View.GONE);
        }else{
            rv_payors.setVisibility(View.GONE);
            tv_no_record_found.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the merchant id and salesperson id of the shown entry at position; the salesperson id
     * is "" for a merchant-level favourite.
     */
    private void removeFavAPI(int position) {
        if (!NetworkUtil.isConnected(getActivity())) {
            Snackbar.make(fl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("merchant_id", projectModelsTemp.get(position).getId());
        params.put("salesperson_id", projectModelsTemp.get(position).getSalesPersonsModel().getId());
        NetworkRequest.getInstance(getActivity()).strReqPostWithLoader(getActivity(), "https://payments.example/api/merchant/favourite/delete", FavouriteMerchantsGridFragment.TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.optString("message");
                    // Any parseable success body triggers a full reload; the "message" value is
                    // not inspected.
                    getFavouriteMerchantsAPI();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {


                    try {

                        // This endpoint's error text is read from "message", not "err_msg" as in
                        // getFavouriteMerchantsAPI().
                        String message = HandleErrorMsgFromVolley.trimMessage(new String(response.data), "message");
                        if (message != null && !message.equals("")) {

                            // An unauthenticated response ends the handler without a dialog.
                            if (message.equalsIgnoreCase("Unauthenticated."))
                                return;
                            ErrorMsgDialogFragmentCustomized dialogFragmentCustomized = new ErrorMsgDialogFragmentCustomized();
                            // "add_remove_fav_err" tags this dialog as coming from a failed
                            // removal.
                            dialogFragmentCustomized.passModelValue(getActivity(), message, getResources().getString(R.string.ok), "add_remove_fav_err");
                            dialogFragmentCustomized.callBack = FavouriteMerchantsGridFragment.this;
                            dialogFragmentCustomized.show(getActivity().getFragmentManager(), "err");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onPositiveClick(String from, RecyclerView.ViewHolder holder) {
        // Reached from the positive answer on the credit notice; the merchant was already written
        // to the Paper book in onClickPayor, so only navigation remains.
        Intent intent = new Intent(getActivity(), MerchantFieldsActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FavPayorsViewHolder favHolder = (FavPayorsViewHolder)holder;
            Pair<View, String> p1 = Pair.create(favHolder.iv_merchant_img, "merchant_img");
            Pair<View, String> p2 = Pair.create(favHolder.tv_project_name, "merchant_name");
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(getActivity(), p1, p2);
            startActivity(intent, options.toBundle());
        } else startActivity(intent);
    }

    @Override
    public void onPositiveClick(String fromTag) {
        // Every other tag is taken as a list position, e.g. "3" calls removeFavAPI(3);
        // Integer.parseInt throws NumberFormatException on a non-numeric tag.
        if (fromTag.equalsIgnoreCase("all_fav_merchants_err"))
            return;

        else
            removeFavAPI(Integer.parseInt(fromTag));
    }

    @Override
    public void onNegativeClick(String fromTag) {

    }

    /**
     * Resets the flag and every shown entry's remove button, then refreshes the grid; with an
     * empty list the adapter is not touched.
     */
    public static void disableRemoveButtons() {
        isShowingRemoveButton = false;
        if (projectModelsTemp.size() > 0) {
            for (int i = 0; i < projectModelsTemp.size(); i++) {
                projectModelsTemp.get(i).setShow_remove_button(false);
            }
            adapter.notifyAdapter(projectModelsTemp);
        }
    }

    @Override
    public void onCustomizedErrorDialogOkClick(String fromTag) {

    }
}
