/*
 * Shows the details of the merchant chosen earlier. On each resume it reads the InvesterModel
 * stored in Paper under "investerModel", requests details for its project's id, and fills the
 * phone, address and description fields and the logo and cover images. The response also updates
 * the stored model, so the saved copy carries the fetched phone, address, image paths, description
 * and cover. A tap on the logo opens one of two activities, chosen by the merchant's extra-field
 * flag. Views are bound in onCreateView, which runs before onResume starts the request.
 */
package com.pelneno.mcmlite.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.activities.PelnenoFieldsActivity;
import com.pelneno.mcmlite.activities.MerchantFieldsActivity;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantHomeFragment extends Fragment {
    /**
     * Request tag for the details call.
     */
    public static String TAG = "MerchantHomeFragment";


    private View mView;
    private ImageView iv_merchant_img;
    /**
     * Placeholders until onResume replaces them with the stored models.
     */
    private ProjectModel projectModel = new ProjectModel();
    private InvesterModel investerModel = new InvesterModel();
    private TextView merchant_phone, merchant_address, merchant_description;
    private ImageView iv_merchant_cover;
    private ProgressBar pb;
    private ProgressBar cover_pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_merchant_home, container, false);
        initView();
        return mView;
    }

    private void setVals() {
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            projectModel = investerModel.getProjectModel();
        }


    }

    private void initView() {
        pb = mView.findViewById(R.id.pb);
        cover_pb = mView.findViewById(R.id.cover_pb);
        iv_merchant_img = mView.findViewById(R.id.iv_merchant_img);
        iv_merchant_cover = mView.findViewById(R.id.iv_merchant_cover);
        merchant_phone = mView.findViewById(R.id.merchant_phone);
        merchant_address = mView.findViewById(R.id.merchant_address);
        merchant_description = mView.findViewById(R.id.merchant_description);


        // The flag is read from projectModel at tap time, so it reflects whatever the last
        // onResume loaded. Neither intent carries any data.
        iv_merchant_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Merchants with the extra-field flag open PelnenoFieldsActivity, and all others
                // open MerchantFieldsActivity.
                if (projectModel.isExtra_field()) {
                    Intent intent = new Intent(getActivity(), PelnenoFieldsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MerchantFieldsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    public void getMerchantDetails() {
        // When offline, a short Toast is shown and no request is made, so the views keep what they
        // showed before.
        if (!NetworkUtil.isConnected(getActivity())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        } else {
            // The project id is appended to the details path.
            NetworkRequest.getInstance(getActivity()).strReqGetWithoutLoader(getActivity(), "https://merchant-api.example/api/merchant_details/" + projectModel.getId(), TAG, new MyNetworkResponse() {

                @Override
                public void onSuccessResponse(String response) {

                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Each array element overwrites the same fields and views, so with several
                        // elements the last one is what stays on screen and in Paper. An empty
                        // array changes nothing.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The phone is stored on investerModel; every other field goes on
                                // projectModel.
                                investerModel.setPhone(jsonObject.optString("merchant_phoneno"));
                                projectModel.setAddress(jsonObject.optString("merchant_address"));
                                projectModel.setImg_url(jsonObject.optString("image_path"));
                                projectModel.setDesc(jsonObject.optString("merchant_description"));
                                projectModel.setMerchant_cover_image(jsonObject.optString("cover_photo"));

                                // With an empty image path, no load starts and the logo spinner
                                // stays visible, because only a successful load hides it.
                                if (!jsonObject.optString("image_path").equalsIgnoreCase("")) {
                                    // Both caches are skipped, so every resume downloads the image
                                    // again and a changed image shows at once. fit() scales it to
                                    // the view's size, and the corners are rounded with radius 10
                                    // and margin 10.
                                    Picasso.get()
                                            .load(jsonObject.optString("image_path"))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .networkPolicy(NetworkPolicy.NO_CACHE)
                                            .transform(new RoundedCornersTransformation(10, 10))
                                            .fit()
                                            .into(iv_merchant_img, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    pb.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            });
                                }

                                // Without a cover, the cover view and its spinner are both hidden.
                                // With a cover, the spinner shows until the load succeeds and
                                // stays visible if it fails.
                                if (jsonObject.optString("cover_photo").equalsIgnoreCase("")) {
                                    cover_pb.setVisibility(View.GONE);
                                    iv_merchant_cover.setVisibility(View.GONE);
                                } else {
                                    cover_pb.setVisibility(View.VISIBLE);
                                    // Same uncached load as the logo, rounded with radius 15 and
                                    // no margin.
                                    Picasso.get()
                                            .load(jsonObject.optString("cover_photo"))
                                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                                            .networkPolicy(NetworkPolicy.NO_CACHE)
                                            .transform(new RoundedCornersTransformation(15, 0))
                                            .fit()
                                            .into(iv_merchant_cover, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    cover_pb.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            });

                                }


                                merchant_phone.setText(jsonObject.optString("merchant_phoneno"));
                                merchant_address.setText(jsonObject.optString("merchant_address"));
                                merchant_description.setText(jsonObject.optString("merchant_description"));

                                // Reattaches the updated project and saves the whole model, so
                                // later reads of "investerModel" see the fetched details.
                                investerModel.setProjectModel(projectModel);
                                Paper.book().write("investerModel", investerModel);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse == null || networkResponse.data == null) {
                        return;
                    }
                    // Here the error text comes from the "err_msg" field, not "message".
                    String trimmedString = HandleErrorMsgFromVolley.trimMessage(new String(networkResponse.data), "err_msg");
                    if (trimmedString != null && !trimmedString.equals("")) {

                        try {
                            // No Toast is shown for this message.
                            if (trimmedString.equalsIgnoreCase("Unauthenticated.")) {
                                return;
                            } else {
                                Toast.makeText(getActivity(), trimmedString, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // Also catches the failure when the fragment is no longer attached and
                            // getActivity() returns null.
                            ex.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a merchant chosen since the last visit is used. If nothing
        // is stored, the current investerModel is kept.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
        }
        // Taken from investerModel even when nothing was read, so the request uses whatever
        // project the current model holds.
        projectModel = investerModel.getProjectModel();
        getMerchantDetails();
    }
}
