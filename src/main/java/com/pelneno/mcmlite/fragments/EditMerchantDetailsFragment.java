/*
 * Fills the fields from the stored investor model and its project model, then reports all five
 * values to the host activity, which must implement EditMerchantDetailsListener. A single text
 * watcher on the four fields reports again after every edit. Picking a cover image reports once
 * more, now with the encoded photo. The fields are filled before the watcher is attached, so
 * loading them causes no reports; the explicit report at the end gives the host its first set of
 * values.
 */
package com.pelneno.mcmlite.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Form for the stored merchant's name, description, phone, address and cover photo. Every change
 * goes to the host at once, since the host's submit sends the last values it was given. The cover
 * stays null until a new image is picked, which is then sent as Base64 text.
 */
public class EditMerchantDetailsFragment extends Fragment {
    /**
     * The request code that onActivityResult() checks to pick out the cover picker's result.
     */
    private static final int PICK_COVER = 1;
    private EditMerchantDetailsListener mListener;
    private EditText et_merchant_name, et_merchant_description, et_merchant_phone, et_merchant_address;
    private ImageView iv_merchant_cover;
    /**
     * Null until a pick succeeds, so the host receives null whenever the cover was not changed.
     */
    private String cover_photo = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface fails here with a ClassCastException.
        mListener = (EditMerchantDetailsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_edit_merchant_details, container, false);
        et_merchant_name = mView.findViewById(R.id.et_merchant_name);
        et_merchant_description = mView.findViewById(R.id.et_merchant_description);
        et_merchant_phone = mView.findViewById(R.id.et_merchant_phone);
        et_merchant_address = mView.findViewById(R.id.et_merchant_address);
        iv_merchant_cover = mView.findViewById(R.id.iv_merchant_cover);
        Button btn_cover = mView.findViewById(R.id.btn_cover);

        // Falls back to a blank model when nothing is stored.
        InvesterModel investerModel = Paper.book().read("investerModel", new InvesterModel());
        ProjectModel projectModel = investerModel.getProjectModel();
        et_merchant_name.setText(projectModel.getName());
        et_merchant_description.setText(projectModel.getDesc());
        et_merchant_phone.setText(investerModel.getPhone());
        et_merchant_address.setText(projectModel.getAddress());
        // The current cover is loaded only when its URL is not empty; fit() scales it to the view.
        if (!projectModel.getMerchant_cover_image().isEmpty()) {
            Picasso.get().load(projectModel.getMerchant_cover_image()).fit().into(iv_merchant_cover);
        }

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                report();
            }
        };
        // One watcher serves all four fields, because report() sends all of them every time.
        et_merchant_name.addTextChangedListener(watcher);
        et_merchant_description.addTextChangedListener(watcher);
        et_merchant_phone.addTextChangedListener(watcher);
        et_merchant_address.addTextChangedListener(watcher);
        btn_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_COVER);
            }
        });
        report();
        return mView;
    }

    private void report() {
        mListener.onFragmentInteraction(et_merchant_name.getText().toString(), et_merchant_description.getText().toString(),
                et_merchant_phone.getText().toString(), et_merchant_address.getText().toString(), cover_photo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns on another request code, a cancelled pick or a result without a URI, and the
        // earlier cover stays.
        if (requestCode != PICK_COVER || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Compressed at full size with JPEG quality 90, with no scaling.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                cover_photo = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                iv_merchant_cover.setImageBitmap(bitmap);
                // Reported on its own, because no text changed to trigger the watcher.
                report();
            }
        } catch (Exception e) {
            // A failed read is only logged, and cover_photo keeps its earlier value.
            e.printStackTrace();
        }
    }

    public interface EditMerchantDetailsListener {
        void onFragmentInteraction(String name, String description, String phone, String address, String cover_photo);
    }
}
