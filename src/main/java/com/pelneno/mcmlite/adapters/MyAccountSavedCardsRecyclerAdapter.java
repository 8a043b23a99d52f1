/*
 * Lists saved payment cards with their scheme name, number and brand image, and lets the user
 * delete one. Tapping a row's delete icon opens a yes/no alert. Yes sends a JSON POST holding the
 * merchant identifier, the card id and a SHA-512 key from generateHash, and the card is removed
 * only when the reply's status_code is "0". The adapter holds the same list object passed to the
 * constructor or notifyAdapter, so a successful delete also removes the card from the caller's
 * list. The outcome is shown as a toast, or as a snackbar on the tapped row.
 */
package com.pelneno.mcmlite.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.SavedCardModel;
import com.pelneno.mcmlite.viewHolders.SavedCardViewHolder;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the saved cards list shown in the account screen
 */

public class MyAccountSavedCardsRecyclerAdapter extends RecyclerView.Adapter<SavedCardViewHolder> {

    private Activity mActivity;
    /**
     * The constructor replaces this with the model Paper stores under "investerModel" when one
     * exists; otherwise it stays a newly constructed model.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ArrayList<SavedCardModel> cardModels = new ArrayList<>();

    /**
     * Each delete tap sets this to the alert just shown, and the Yes and No listeners dismiss
     * through it, so it refers to the latest alert.
     */
    public AlertMessage alertMessage;

    public MyAccountSavedCardsRecyclerAdapter(Activity activity, ArrayList<SavedCardModel> cardModels) {
        this.mActivity = activity;
        this.cardModels = cardModels;

        if (Paper.book().read("investerModel") != null) {

            investerModel = Paper.book().read("investerModel");
        }
    }

    @Override
    public SavedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SavedCardViewHolder vh;
        View v;
        // Both branches inflate the same row layout, and getItemViewType keeps RecyclerView's
        // default type, so viewType is never -1 here.
        if (viewType == -1) {
            v = LayoutInflater.from(mActivity).inflate(R.layout.my_account_saved_card_items, parent, false);
            vh = new SavedCardViewHolder(v);
            return vh;
        } else {
            v = LayoutInflater.from(mActivity).inflate(R.layout.my_account_saved_card_items, parent, false);
            vh = new SavedCardViewHolder(v);
            return vh;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final SavedCardViewHolder holder, final int position) {
        final SavedCardModel savedCardModel = cardModels.get(position);

        // The card scheme text fills the bank-name field.
        holder.payment_bank_name.setText(savedCardModel.getCard_scheme());

        holder.card_number.setText(cardModels.get(position).getCard_no());

        // Scheme names are matched without regard to case; a scheme outside these four shows no
        // image, not the one a recycled row last had.
        holder.iv_merchant_img.setImageDrawable(null);
        if (savedCardModel.getCard_scheme().equalsIgnoreCase("amex")) {

            holder.iv_merchant_img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.american_express_card));
        }

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("mastercard")) {

            holder.iv_merchant_img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.master_card_icon));
        }

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("visa")) {

            holder.iv_merchant_img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.visa_card_icon));
        }

        if (savedCardModel.getCard_scheme().equalsIgnoreCase("unionpay")) {

            holder.iv_merchant_img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.union_pay_card));
        }

        // The handler keeps the card that was bound when it was set. After a delete,
        // notifyItemRangeChanged rebinds the later rows so their handlers see the card now in
        // their place.
        holder.delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The scheme, upper-cased in the device locale, becomes the alert title. The card
                // number appears above an expiry line in the subtext; for example, month 4 and
                // year 27 give "Expiry 4/27".
                String schemeTitle = savedCardModel.getCard_scheme().toUpperCase(Locale.getDefault());
                String expiryText = "Expiry " + savedCardModel.getCard_expiry_month() + "/" + savedCardModel.getCard_expiry_year();

                alertMessage = AlertMessage.showTwoButtonAlertWithSubTextYesNoListener(mActivity,
                        schemeTitle,
                        savedCardModel.getCard_no() + "\n" + expiryText,
                        "Delete this card?",
                        "Yes",
                        "No",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                alertMessage.dismiss();
                                // The position is read from the holder at tap time rather than
                                // taken from bind time, so a row that moved up after an earlier
                                // delete sends its current index.
                                deleteCardAPI(holder.getAdapterPosition(), holder.itemView, cardModels, "https://www.gateway.example/paymentGateway/delete_card");
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                alertMessage.dismiss();
                            }
                        });


            }
        });
    }

    private void deleteCardAPI(final int position, final View itemView, final ArrayList<SavedCardModel> cardModels, String url) {


        // When offline, a snackbar on the row says so and no request is sent.
        if (!NetworkUtil.isConnected(mActivity)) {

            Snackbar.make(itemView, mActivity.getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
            return;
        }

        // The arguments follow generateHash(key, merchantId, cardId): the hash_key string
        // resource, then merchant_identifier, then the card id.
        String hashKey = generateHash(
                mActivity.getResources().getString(R.string.hash_key),
                mActivity.getResources().getString(R.string.merchant_identifier),
                cardModels.get(position).getCard_id());

        JSONObject object = new JSONObject();
        try {
            object.put("merchant_identifier", mActivity.getResources().getString(R.string.merchant_identifier));
            object.put("card_id", cardModels.get(position).getCard_id());
            object.put("key", hashKey);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply arrives in one of the two callbacks below, which use the position and list
        // captured when the request was made.
        NetworkRequest.getInstance(mActivity).strReqPostJsonWithLoader(mActivity, url, "InvesterCheckoutProjectsActivity", object,
                new MyNetworkResponse() {
                    @Override
                    public void onSuccessResponse(String volleyResponse) {

                        try {
                            JSONObject responseObject = new JSONObject(volleyResponse);
                            // The "status" field is the text shown to the user whether or not the
                            // delete succeeded.
                            String message = responseObject.optString("status");

                            // Success means status_code "0", compared without regard to case. Any
                            // other value, including a missing field (optString gives ""), only
                            // shows the message.
                            if (responseObject.optString("status_code").equalsIgnoreCase("0")) {

                                if (cardModels.size() != 0) {

                                    // The list shrinks before the notifications so getItemCount
                                    // already agrees with the removal, and the range change
                                    // rebinds the rows that shifted up.
                                    cardModels.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, cardModels.size());

                                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // An error that carries no response body shows nothing.
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            try {
                                // trimMessage takes the text to show from the error body using the
                                // key "salesperson_id". A null or empty result shows nothing, and
                                // so does "Unauthenticated." in any case.
                                String message = HandleErrorMsgFromVolley.trimMessage(jsonError, "salesperson_id");

                                if (message != null && !message.equals("")) {

                                    if (message.equalsIgnoreCase("Unauthenticated.")) {

                                    } else {
                                        Snackbar.make(itemView, message, Snackbar.LENGTH_LONG)
                                                .show();
                                    }
                                }

                            } catch (Exception e) {
                                // Any exception while reading the message is logged, and nothing
                                // is shown.
                                e.printStackTrace();

                            }
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return cardModels.size();
    }

    /**
     * Swaps in a new list and redraws every row; later deletes remove cards from this list.
     */
    public void notifyAdapter(ArrayList<SavedCardModel> model) {
        this.cardModels = model;
        notifyDataSetChanged();
    }

    // SHA-512 of merchant id + card id + key, as a hex string
    private static String generateHash(String key, String merchantId, int cardId) {
        // The card id is appended as decimal text between the two strings; for example, merchant
        // "M9", card 42 and key "k" give "M942k".
        String hashInput = merchantId + cardId + key;
        String hashData = null;

        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-512");

            try {
                digester.update(hashInput.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] hash = digester.digest();
            // Signum 1 reads the 64 digest bytes as a positive number. toString(16) then gives
            // lowercase hex without leading zeros, so the result can be shorter than 128
            // characters.
            hashData = new BigInteger(1, hash).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The result is null only when the platform offers no SHA-512 digest.
        return hashData;
    }
}
