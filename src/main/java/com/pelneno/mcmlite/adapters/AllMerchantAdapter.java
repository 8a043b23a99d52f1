/*
 * Shows a paged list of merchants, each row with a name, a rounded picture and a favourite check
 * box, plus an optional footer row that shows a spinner or a retry message. The footer is an empty
 * ProjectModel appended by addLoadingFooter and removed by removeLoadingFooter; while
 * isLoadingAdded is set, getItemViewType treats the last position as that footer. Ticking or
 * unticking a box first reverts it, asks for confirmation when adding, then posts to the favourite
 * API; only a successful reply flips the flag on the model and re-checks the box from it. Row taps
 * go to the callback field, which the host must assign before rows are tapped.
 */
package com.pelneno.mcmlite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.ViewAllMerchantActivity;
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

public class AllMerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * getItemViewType produces only these two values.
     */
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_ITEM = 2;

    public OnClickOnPayorListeners callback;
    private Activity mActivity;
    private ArrayList<ProjectModel> projectModels;
    /**
     * Replaced in the constructor by the object stored under "investerModel" when one exists, and
     * written back to that key after each successful favourite change.
     */
    private InvesterModel investerModel = new InvesterModel();
    private Animation rotate_anim;
    public AlertMessage alertMessage;
    /**
     * Set while the last element of projectModels is the placeholder footer rather than a
     * merchant.
     */
    private boolean isLoadingAdded = false;
    /**
     * When true, the footer binds its error layout instead of the progress bar.
     */
    private boolean retryPageLoad = false;

    private String errorMsg;


    public AllMerchantAdapter(Activity activity, ArrayList<ProjectModel> projectModels) {
        this.mActivity = activity;
        this.projectModels = projectModels;
        // The stored object is read twice, once for the null test and once to keep, so a fresh
        // InvesterModel remains when nothing is stored.
        if (Paper.book().read("investerModel") != null)
            investerModel = Paper.book().read("investerModel");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the two constants.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View v;

        switch (viewType) {
            case TYPE_ITEM:
                v = inflater.inflate(R.layout.all_merchant_list_items, parent, false);
                viewHolder = new PayorsViewHolder(v);
                break;
            case TYPE_LOADING:
                v = inflater.inflate(R.layout.item_progress, parent, false);

                viewHolder = new LoadingVH(v);
                break;
        }

        return viewHolder;
    }

    /**
     * Rebinds the last row, which is the footer while one is added, so it switches between spinner
     * and error text; a null errorMsg keeps the message already stored.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(projectModels.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The footer is a blank model appended like any merchant, so getItemCount includes it.
        add(new ProjectModel());
    }

    /**
     * Only clears the flag; the placeholder row stays in projectModels and from then on binds as
     * an ordinary item.
     */
    public void resetLoadingFooter() {
        isLoadingAdded = false;
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Expects a non-empty list, and takes the footer to be the last element, where
        // addLoadingFooter put it.
        int position = projectModels.size() - 1;
        ProjectModel item = getItem(position);

        if (item != null) {
            projectModels.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void add(ProjectModel projectModel) {
        projectModels.add(projectModel);
        // Notifies only the new last position, so rows already shown are not rebound.
        notifyItemInserted(projectModels.size() - 1);
    }

    public void addAll(List<ProjectModel> results) {
        // Each element is inserted and notified one at a time.
        for (ProjectModel result : results) {
            add(result);
        }
    }


    public void remove(ProjectModel projectModel) {
        // indexOf matches by equals, so with duplicates the first equal element is removed; a
        // model not in the list leaves it unchanged.
        int position = projectModels.indexOf(projectModel);
        if (position > -1) {
            projectModels.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Removing index 0 each pass shrinks the list by one, so the loop ends once the list,
        // footer included, is empty; each removal is notified separately.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    private ProjectModel getItem(int position) {
        return projectModels.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with five entries and a footer added, position 4 is TYPE_LOADING and positions
        // 0 to 3 are TYPE_ITEM; with the flag cleared every position is TYPE_ITEM.
        return (position == projectModels.size() - 1 && isLoadingAdded) ? TYPE_LOADING : TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PayorsViewHolder) {

            ProjectModel projectModel = projectModels.get(position);
            PayorsViewHolder viewHolder = (PayorsViewHolder) holder;

            // isFav picks the salesperson flag or the merchant flag, so the box shows the same
            // flag that a successful API reply toggles.
            viewHolder.chk_fav.setChecked(isFav(projectModels.get(position)));
            viewHolder.trading_name.setText(projectModels.get(position).getName());

            // Shown until Picasso reports success or error, or hidden at once when there is no
            // picture.
            viewHolder.pb.setVisibility(View.VISIBLE);

            if (projectModels.get(position).getImg_url() != null && !projectModels.get(position).getImg_url().equalsIgnoreCase("")) {
                // The corners are rounded with radius 10 and margin 0, and fit() sizes the request
                // to the image view's laid-out size.
                Picasso.get()
                        .load(projectModels.get(position).getImg_url())
                        .transform(new RoundedCornersTransformation(10, 0))
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_new)
                        .fit()
                        .into(viewHolder.new_iv_merchant_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception ex) {
                                viewHolder.pb.setVisibility(View.GONE);
                            }
                        });
            } else {
                // No picture: a recycled row drops the previous merchant's, and its pending load.
                Picasso.get().cancelRequest(viewHolder.new_iv_merchant_img);
                viewHolder.new_iv_merchant_img.setImageResource(R.drawable.placeholder_new);
                viewHolder.pb.setVisibility(View.GONE);
            }

            viewHolder.chk_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Comparing with the model lets the programmatic setChecked calls re-enter
                    // here without sending a second request. For example, the revert of a tick
                    // arrives with isChecked false against a model that is false.
                    if (isChecked != isFav(projectModels.get(viewHolder.getAdapterPosition()))) {
                        // Revert until the server confirms the change
                        viewHolder.chk_fav.setChecked(!isChecked);
                        // Adding goes through a Yes/No dialog in doAddFavourite; removing posts at
                        // once.
                        if (isChecked) {
                            doAddFavourite(viewHolder.getAdapterPosition(), viewHolder.chk_fav, viewHolder.itemView, projectModels.get(viewHolder.getAdapterPosition()), "https://merchant-api.example/api/merchant/favourite/add");
                        } else {
                            addDeleteFavAPI(viewHolder.getAdapterPosition(), viewHolder.chk_fav, viewHolder.itemView, projectModels.get(viewHolder.getAdapterPosition()), "https://merchant-api.example/api/merchant/favourite/delete");
                        }
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's current adapter position rather than the bound one, so the
                    // callback gets the row's position at tap time.
                    callback.onClickPayor(viewHolder.getAdapterPosition(), viewHolder);
                }
            });

            // Keeps the bound model on the holder for code that receives the holder through
            // onClickPayor.
            viewHolder.projectModel = projectModel;

        } else if (holder instanceof LoadingVH) {
            LoadingVH loadingVH = (LoadingVH) holder;

            // The message falls back to a generic string when showRetry was never given one.
            if (retryPageLoad) {
                loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                loadingVH.mProgressBar.setVisibility(View.GONE);

                loadingVH.mErrorTxt.setText(
                        errorMsg != null ?
                                errorMsg :
                                loadingVH.mErrorLayout.getContext().getString(R.string.error_msg_unknown));

            } else {
                loadingVH.mErrorLayout.setVisibility(View.GONE);
                loadingVH.mProgressBar.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Only the Yes button leads to a request; the box was already reverted by the caller, so
     * without a Yes it keeps its old state. The dialog is kept in alertMessage so its own listener
     * can dismiss it.
     */
    private void doAddFavourite(final int position, final CheckBox chk_fav, final View itemView, final ProjectModel projectModel, final String url) {

        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(mActivity, "", mActivity.getResources().getString(R.string.add_merchant_txt), "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertMessage.dismiss();
                addDeleteFavAPI(position, chk_fav, itemView, projectModel, "https://merchant-api.example/api/merchant/favourite/add");
            }
        });
    }

    private void addDeleteFavAPI(final int position, final CheckBox chk_fav, final View itemView, final ProjectModel projectModel, final String url) {

        // Without a connection only a snackbar is shown and the model is untouched, so the box
        // keeps its reverted value.
        if (!NetworkUtil.isConnected(mActivity)) {
            Snackbar.make(itemView, mActivity.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // The salesperson id may be empty; that is the same case the success branch uses to pick
        // the merchant's own flag.
        param.put("merchant_id", projectModel.getId());
        param.put("salesperson_id", projectModel.getSalesPersonsModel().getId());

        NetworkRequest.getInstance(mActivity).strReqPostWithLoader(mActivity, url, "InvesterCheckoutProjectsActivity", param, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {

                // Toggles the flag that isFav reads, an empty salesperson id meaning the
                // merchant's flag; toggling relies on the model still holding the value it had
                // before the request.
                if (!projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
                    projectModel.getSalesPersonsModel().setFavourite(!projectModel.getSalesPersonsModel().isFavourite());
                } else {
                    projectModel.setFavourite(!projectModel.isFavourite());
                }

                // Persists investerModel under the key the constructor reads.
                Paper.book().write("investerModel", investerModel);

                // The box moves to the new state only here, after the server accepted the change.
                chk_fav.setChecked(isFav(projectModel));

                // Records the successful change on the hosting activity; other hosts are not told.
                if (mActivity instanceof ViewAllMerchantActivity) {
                    ((ViewAllMerchantActivity) mActivity).isActionPerformed = true;
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed reply leaves both the model and the reverted box unchanged; at most the
                // server's message is shown.
                NetworkResponse response = error.networkResponse;

                if (response != null && response.data != null) {
                    String jsonError = new String(response.data);
                    try {
                        // The text trimMessage returns for the body and the key salesperson_id is
                        // shown, except an empty text or "Unauthenticated.", which produce no
                        // snackbar.
                        String message = HandleErrorMsgFromVolley.trimMessage(jsonError, "salesperson_id");
                        if (message != null && !message.equals(""))
                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            } else
                                Snackbar.make(itemView, message, Snackbar.LENGTH_LONG).show();

                    } catch (Exception e2) {
                        // A failure while reading the error body is only printed.
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A favourite of one outlet is marked on its salesperson, any other on the merchant.
     */
    private static boolean isFav(ProjectModel model) {
        // Tests with isEmpty where addDeleteFavAPI tests equalsIgnoreCase(""); both mean an empty
        // id, so the flag read here is the flag toggled there.
        return model.getSalesPersonsModel().getId().isEmpty() ? model.isFavourite() : model.getSalesPersonsModel().isFavourite();
    }

    @Override
    public int getItemCount() {
        return projectModels.size();
    }

    /**
     * Swaps in a new list reference; later add, remove and footer calls act on that list, and
     * isLoadingAdded is not reset.
     */
    public void notifyAdapter(ArrayList<ProjectModel> projectModels) {
        this.projectModels = projectModels;
        notifyDataSetChanged();
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Example: the name "Baker" at position 3 gives "B"; position 0 or an empty name gives
        // null.
        return projectModels.get(pos).getName().length() > 0 && pos != 0 ? Character.toString(projectModels.get(pos).getName().charAt(0)) : null;
    }

    /****************************************
     Interface
     **************************************/
    public interface OnClickOnPayorListeners {
        void onClickPayor(int position, PayorsViewHolder viewHolder);
    }


    /* Layout Views */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        public LoadingVH(View itemView) {
            super(itemView);

            // All four views must exist in item_progress, since listeners are attached to two of
            // them straight away.
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = (ImageButton) itemView.findViewById(R.id.load_more_retry);
            mErrorTxt = (TextView) itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Both ids do the same: switch the footer back to its spinner, keeping the stored
            // errorMsg because null is passed.
            switch (v.getId()) {
                case R.id.load_more_retry:
                case R.id.loadmore_errorlayout:

                    showRetry(false, null);

                    break;
            }
        }
    }
}
