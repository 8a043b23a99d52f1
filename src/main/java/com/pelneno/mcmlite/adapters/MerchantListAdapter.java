/*
 * Shows merchants as rows in a RecyclerView, supports favouriting them over the network, and can
 * show a paging footer. Each row shows the merchant's name, an image loaded with Picasso, and a
 * favourite checkbox. Checking the box first asks for confirmation and then posts to the add
 * endpoint. Unchecking posts to the delete endpoint directly. A successful request flips the
 * favourite flag on the model and asks the hosting InvesterCheckoutProjectsActivity to refresh its
 * lists. Paging works through an empty ProjectModel placeholder kept as the last list item while
 * isLoadingAdded is true, which makes that position bind as a progress or retry footer.
 */
package com.pelneno.mcmlite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.InvesterCheckoutProjectsActivity;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.helper.RecyclerViewFastScroller;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.viewHolders.PayorsViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Also gives the fast scroller its bubble text, so row data and bubble text come from the same
 * list.
 */
public class MerchantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder to pick the row layout
     * or the footer layout.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_LOADING = 1;

    public AlertMessage alertMessage;
    private Activity mActivity;
    private ArrayList<ProjectModel> projectModels;
    private InvesterModel investerModel = new InvesterModel();

    /**
     * Static, so it is shared by every instance of this adapter. It is set just before each
     * request and read in that request's success callback to choose between the removal and
     * addition refresh paths.
     */
    private static boolean isRemove = false;
    /**
     * type is compared case-insensitively against "favourites", "corporate" and "individual" after
     * a favourite change succeeds; errorMsg holds the last footer error text.
     */
    private String type, errorMsg;

    //page variables
    private boolean isLoadingAdded = false, retryPageLoad = false;

    public MerchantListAdapter(Activity mActivity, String type, ArrayList<ProjectModel> projectModels) {
        this.mActivity = mActivity;
        this.projectModels = projectModels;
        this.type = type;

        // Uses the cached invester model from Paper storage if one exists, otherwise keeps the
        // empty default; this same object is written back after each successful favourite change.
        if (Paper.book().read("investerModel") != null)
            investerModel = Paper.book().read("investerModel");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.merchant_list_items, parent, false);
            return new PayorsViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_progress, parent, false);
            return new LoadingVH(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is whatever sits last while paging is on; for example, with 11 items and
        // isLoadingAdded true, position 10 is TYPE_LOADING and positions 0 to 9 are TYPE_ITEM.
        return (position == projectModels.size() - 1 && isLoadingAdded) ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PayorsViewHolder) {

            final ProjectModel projectModel = projectModels.get(position);
            final PayorsViewHolder viewHolder = (PayorsViewHolder) holder;
            // The checked state comes from isFav, so it reflects the salesperson flag or the
            // merchant flag depending on the salesperson id.
            viewHolder.chk_fav.setChecked(isFav(projectModels.get(position)));
            viewHolder.chk_fav.setTag(projectModels.get(position));

            String show_pop_up = projectModels.get(position).getPop_up_text();

            viewHolder.trading_name.setText(projectModels.get(position).getName());
            // Detaches any listener left from the row this recycled holder showed before, so the
            // new listener below is tied to this row.
            viewHolder.chk_fav.setOnCheckedChangeListener(null);

            viewHolder.pb.setVisibility(View.VISIBLE);

            // The image is requested only for a non-null, non-empty URL; the Picasso callback
            // hides the row's progress bar on both success and error.
            if (projectModels.get(position).getImg_url() != null && !projectModels.get(position).getImg_url().equalsIgnoreCase("")) {
                Picasso.get()
                        .load(projectModels.get(position).getImg_url())
                        .transform(new RoundedCornersTransformation(5, 0))
                        .placeholder(R.drawable.placeholder_new)
                        .fit()
                        .into(viewHolder.new_iv_merchant_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                viewHolder.pb.setVisibility(View.GONE);
                            }
                        });
            }

            viewHolder.chk_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // getAdapterPosition is read at tap time rather than using the bound position,
                    // so the request targets the row's current place in the list.
                    if (projectModels.size() > 0) {
                        if (NetworkUtil.isConnected(mActivity)) {
                            // Acts only when the tap really changes the stored state. Calls caused
                            // by the setChecked calls in this handler match the stored state and
                            // fall through.
                            if (isChecked != isFav(projectModels.get(viewHolder.getAdapterPosition()))) {
                                // The box is put back to unchecked before any request; for an add,
                                // it shows checked again only through the refresh done after
                                // success.
                                viewHolder.chk_fav.setChecked(false);
                                if (isChecked) {
                                    isRemove = false;
                                    doAddFavourite(viewHolder, viewHolder.chk_fav, viewHolder.getAdapterPosition(), viewHolder.itemView, projectModels.get(viewHolder.getAdapterPosition()), "https://payments.example/api/merchant/favourite/add");
                                } else {
                                    isRemove = true;
                                    addDeleteFavAPI(viewHolder, viewHolder.chk_fav, viewHolder.getAdapterPosition(), viewHolder.itemView, projectModels.get(viewHolder.getAdapterPosition()), "https://payments.example/api/merchant/favourite/delete");
                                }
                            }
                        } else {
                            // Offline, the box is set opposite to the tapped state and a snackbar
                            // asks the user to check the connection.
                            if (isChecked)
                                viewHolder.chk_fav.setChecked(false);
                            else
                                viewHolder.chk_fav.setChecked(true);

                            Snackbar.make(buttonView, mActivity.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callback is a public field and must be assigned before any row is tapped;
                    // the popup text captured at bind time is passed along.
                    callback.onClickPayor(viewHolder.getAdapterPosition(), type, viewHolder, show_pop_up);
                }
            });
            // Keeps the bound model on the holder so code given the holder can reach the row's
            // data.
            viewHolder.projectModel = projectModel;
        } else if (holder instanceof LoadingVH) {
            LoadingVH vh = (LoadingVH) holder;
            // showRetry sets retryPageLoad, and this branch turns it into either the error text
            // with its retry area, or the spinner; with no stored message a generic string
            // resource is shown.
            if (retryPageLoad) {
                vh.mErrorLayout.setVisibility(View.VISIBLE);
                vh.mProgressBar.setVisibility(View.GONE);
                vh.mErrorTxt.setText(errorMsg != null ? errorMsg : vh.mErrorLayout.getContext().getString(R.string.error_msg_unknown));
            } else {
                vh.mErrorLayout.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a Yes/No dialog and stores it in alertMessage; only Yes sends the add request, after
     * checking connectivity again. The request callbacks later dismiss that same dialog.
     */
    private void doAddFavourite(final PayorsViewHolder holder, final CheckBox chk_fav, final int adapterPosition, final View itemView, final ProjectModel projectModel, String url) {
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(mActivity, "", mActivity.getResources().getString(R.string.add_merchant_txt), "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isConnected(mActivity))
                    addDeleteFavAPI(holder, chk_fav, adapterPosition, itemView, projectModel, "https://payments.example/api/merchant/favourite/add");
                else
                    Snackbar.make(itemView, mActivity.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts merchant_id and salesperson_id with a loader. Both ids come from the model, so
     * getSalesPersonsModel must not be null. On success the favourite flag is flipped locally
     * rather than re-read from the server.
     */
    private void addDeleteFavAPI(final PayorsViewHolder holder, final CheckBox chk_fav, final int adapterPosition, final View itemView, final ProjectModel projectModel, final String url) {

        if (NetworkUtil.isConnected(mActivity)) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("merchant_id", projectModel.getId());
            params.put("salesperson_id", projectModel.getSalesPersonsModel().getId());

            NetworkRequest.getInstance(mActivity).strReqPostWithLoader(mActivity, url, "InvesterCheckoutProjectsActivity", params, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    // Mirrors isFav: a non-empty salesperson id means the flag lives on the
                    // salesperson, otherwise on the merchant, so the checkbox and the stored flag
                    // stay in step.
                    if (!projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                        projectModel.getSalesPersonsModel().setFavourite(!projectModel.getSalesPersonsModel().isFavourite());
                    } else {
                        projectModel.setFavourite(!projectModel.isFavourite());
                    }
                    // Saves the invester model under the same key the constructor reads.
                    Paper.book().write("investerModel", investerModel);
                    // Removals refresh through refreshList for each list type. Additions refresh
                    // through refreshFavouriteList only for "corporate" and "individual", so an
                    // addition from the favourites list triggers no refresh. The id is read at
                    // adapterPosition, the position captured when the request started.
                    if (isRemove) {
                        if (type.equalsIgnoreCase("favourites")) {
                            if (mActivity instanceof InvesterCheckoutProjectsActivity)
                                ((InvesterCheckoutProjectsActivity) mActivity).refreshList(projectModel.isFavourite(), projectModels.get(adapterPosition).getId());
                        } else if (type.equalsIgnoreCase("corporate")) {
                            if (mActivity instanceof InvesterCheckoutProjectsActivity) {
                                ((InvesterCheckoutProjectsActivity) mActivity).refreshList(projectModel.isFavourite(), projectModels.get(adapterPosition).getId());
                                chk_fav.setChecked(projectModel.isFavourite());
                                // Only the corporate removal path also rebinds every row of this
                                // adapter.
                                notifyDataSetChanged();
                            }
                        } else {
                            if (mActivity instanceof InvesterCheckoutProjectsActivity) {
                                ((InvesterCheckoutProjectsActivity) mActivity).refreshList(projectModel.isFavourite(), projectModels.get(adapterPosition).getId());
                                chk_fav.setChecked(projectModel.isFavourite());
                            }
                        }
                    } else {
                        if (type.equalsIgnoreCase("corporate")) {
                            if (mActivity instanceof InvesterCheckoutProjectsActivity) {
                                ((InvesterCheckoutProjectsActivity) mActivity).refreshFavouriteList(holder, projectModel.isFavourite(), projectModels.get(adapterPosition).getId());
                            }
                        } else if (type.equalsIgnoreCase("individual")) {
                            if (mActivity instanceof InvesterCheckoutProjectsActivity) {
                                ((InvesterCheckoutProjectsActivity) mActivity).refreshFavouriteList(holder, projectModel.isFavourite(), projectModels.get(adapterPosition).getId());
                            }
                        }
                    }
                    // Dismissed after the refresh calls; this is the confirmation dialog shown for
                    // an add, if any.
                    if (alertMessage != null)
                        alertMessage.dismiss();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (alertMessage != null)
                        alertMessage.dismiss();
                    // Only a response with a body is parsed; timeouts or no-connection errors just
                    // dismiss the dialog silently.
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        String responseBody = new String(response.data);
                        try {
                            // Pulls the message for the salesperson_id key out of the error body;
                            // an empty result or an "Unauthenticated." message shows no snackbar.
                            String responseMsg = HandleErrorMsgFromVolley.trimMessage(responseBody, "salesperson_id");
                            if (responseMsg != null && !responseMsg.equals("")) {
                                if (responseMsg.equalsIgnoreCase("Unauthenticated."))
                                    return;
                                Snackbar.make(itemView, responseMsg, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Snackbar.make(itemView, mActivity.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Rebinds only the last position, which holds the footer while paging is on. A null errorMsg
     * keeps the previously stored text.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(projectModels.size() - 1);

        if (errorMsg != null)
            this.errorMsg = errorMsg;
    }

    /**
     * The empty ProjectModel is appended after setting the flag, so the new last position binds as
     * the footer.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new ProjectModel());
    }

    /**
     * Clears the flag without removing the placeholder, so the last item binds as a normal row
     * from then on.
     */
    public void resetLoadingFooter() {
        isLoadingAdded = false;
    }

    /**
     * Assumes the list is not empty; on an empty list getItem(-1) throws from ArrayList.get. It
     * removes the last item whatever it holds, expecting that to be the placeholder.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = projectModels.size() - 1;
        ProjectModel item = getItem(position);
        if (item != null) {
            projectModels.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Each append gets its own insert notification at the new last index.
     */
    public void add(ProjectModel item) {
        projectModels.add(item);
        notifyItemInserted(projectModels.size() - 1);
    }

    /**
     * Items are appended one by one, so a footer already at the end ends up before them.
     */
    public void addAll(List<ProjectModel> results) {
        for (ProjectModel result : results) {
            add(result);
        }
    }

    /**
     * indexOf matches by equals and removes only the first match; an item not found is ignored.
     */
    public void remove(ProjectModel item) {
        int position = projectModels.indexOf(item);

        if (position > -1) {
            projectModels.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes index 0 until empty, sending one removal notification per item, and turns paging off
     * first.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    @Override
    public int getItemCount() {
        return projectModels.size();
    }

    private ProjectModel getItem(int position) {
        return projectModels.get(position);
    }

    /**
     * Footer row. Tapping the retry button or the error area only calls showRetry(false, null),
     * which swaps the error for the spinner; it sends no request itself.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        public LoadingVH(View itemView) {
            super(itemView);

            mProgressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = (ImageButton) itemView.findViewById(R.id.load_more_retry);
            mErrorTxt = (TextView) itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.load_more_retry:
                case R.id.loadmore_errorlayout:
                    showRetry(false, null);
                    break;
            }

        }
    }

    /**
     * Swaps in the caller's list object itself, so later add, remove and clear calls change that
     * list.
     */
    public void notifyAdapter(ArrayList<ProjectModel> projectModels) {
        this.projectModels = projectModels;
        notifyDataSetChanged();
    }

    //implementation of fast scroller
    @Override
    public String getTextToShowInBubble(int pos) {
        // Gives the first letter of the name, for example "Zeta" at position 5 gives "Z". Position
        // 0 and empty names give null.
        return (projectModels.get(pos).getName().length() > 0 && pos != 0) ? Character.toString(projectModels.get(pos).getName().charAt(0)) : null;
    }

    /**
     * A favourite of one outlet is marked on its salesperson, any other on the merchant.
     */
    private static boolean isFav(ProjectModel model) {
        return model.getSalesPersonsModel().getId().isEmpty() ? model.isFavourite() : model.getSalesPersonsModel().isFavourite();
    }

    /**
     * Receives row taps with the current adapter position, the adapter's type, the holder and the
     * row's popup text.
     */
    public interface OnClickOnPayorListeners {
        void onClickPayor(int adapterPosition, String type, PayorsViewHolder holder, String msg);
    }

    public OnClickOnPayorListeners callback;
}
