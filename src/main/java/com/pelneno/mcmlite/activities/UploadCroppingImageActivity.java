/*
 * Picks an image from the device and lets the user cut it, once or more, to a centred square or a
 * 2:1 strip. On Done it hands the image as Base64 JPEG text to
 * MerchantFieldsActivity.str_invoice_upload and closes. The picker is launched only on first
 * creation. A cancelled pick or an undecodable file closes the activity, and the buttons do
 * nothing until an image is loaded.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneno.mcmlite.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UploadCroppingImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static and read at each crop: true gives a 2:1 cut, false a square.
     */
    public static boolean isLandscapeImage;
    private static final int PICK_IMAGE = 1000;
    private ImageView iv_image;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_cropping_image);
        iv_image = findViewById(R.id.iv_image);
        findViewById(R.id.btn_crop).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap == null) {
                // The toast appears only for a file that could not be decoded; a cancelled pick
                // closes without one.
                Toast.makeText(this, R.string.not_an_image_txt, Toast.LENGTH_LONG).show();
            }
        }
        if (bitmap == null) {
            finish();
            return;
        }
        iv_image.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (bitmap == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_crop: {
                // The middle of the image, 2:1 for a landscape image, else square.
                int ratio = isLandscapeImage ? 2 : 1;
                // For a 1000x800 image, a 2:1 cut gives width = min(1000, 1600) = 1000 and height
                // 500, taken from (0, 150). A square cut gives 800x800, taken from (100, 0).
                int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio);
                int height = width / ratio;
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
                iv_image.setImageBitmap(bitmap);
                break;
            }
            case R.id.btn_done: {
                // An image wider than 800 pixels is scaled to 800 wide keeping its aspect ratio,
                // so 1600x1200 becomes 800x600. Narrower images go as they are.
                Bitmap upload = bitmap.getWidth() > 800 ? Bitmap.createScaledBitmap(bitmap, 800, bitmap.getHeight() * 800 / bitmap.getWidth(), true) : bitmap;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                upload.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // NO_WRAP keeps the Base64 text on a single line.
                MerchantFieldsActivity.str_invoice_upload = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                finish();
                break;
            }
        }
    }
}
