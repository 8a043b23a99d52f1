/*
 * Runs the launch screen: it stores the Firebase instance-ID token in Paper storage in the
 * background, plays the header and footer slide animations, and then walks a chain of server
 * checks before routing. The maintenance check runs first, a false result leads to the version
 * check, and a true version result leads to gotoNextPage. Network errors and unparseable responses
 * at either step also go to gotoNextPage, while an active maintenance or a rejected version stops
 * in a non-cancelable dialog. gotoNextPage picks the next screen from the stored access token and
 * user type after a fixed delay, and onDestroy clears that pending callback through the shared
 * handler.
 */
package com.pelneno.mcmlite.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.models.InvesterModel;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {
    private static final String TAG = "CheckPoint";
    /**
     * Delay in milliseconds before gotoNextPage routes; 2000 gives a two-second pause once the
     * checks finish.
     */
    private int TIME_OUT = 2000;
    /**
     * Built as a field while the activity is created on the main thread, so the runnable posted by
     * gotoNextPage runs there; onDestroy empties its queue.
     */
    private final Handler handler = new Handler();

    private ImageView top_image, upayme_logo, bottom_image;
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_sceen);

        //firebase token get
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                // The token fetch runs apart from the check chain; on failure nothing is written,
                // so any token stored earlier under fcm_token stays.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new Instance ID token
                Paper.book().write("fcm_token", task.getResult().getToken());
                Log.d("FCMTOKEN", "" + task.getResult().getToken());
            }
        });

        initView();

        System.gc();
        // Only a connected device starts the check chain; otherwise the no-connection dialog is
        // shown and no check or routing runs.
        if (NetworkUtil.isConnected(this)) {
            getMaintainance();
        } else {
            nointernetConnection();
        }
    }

    /**
     * Second step of the chain, reached from maintenancesuccess when no maintenance is reported.
     * Success goes to versionsuccess and a request error proceeds to routing. If the connection
     * dropped since onCreate, it shows a toast and returns without calling gotoNextPage.
     */
    private void getVersion() {
        String url = "https://fcm.backend.example/api/check_version";
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_version", getVersionName());
        // Concatenation turns the id into the string "25", as the params map holds strings.
        params.put("application_id", "" + 25);
        NetworkRequest.getInstance(this).strReqPostWithoutLoader(this, url, TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                versionsuccess(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                gotoNextPage();
            }
        });
    }

    /**
     * First step of the chain, posting the same version and id parameters as getVersion; a request
     * error skips the version check and goes straight to routing.
     */
    private void getMaintainance() {
        String url = "https://fcm.backend.example/api/check_maintenance";
        if (!NetworkUtil.isConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("app_version", getVersionName());
        params.put("application_id", "" + 25);
        NetworkRequest.getInstance(this).strReqPostWithoutLoader(this, url, TAG, params, new MyNetworkResponse() {
            @Override
            public void onSuccessResponse(String response) {
                maintenancesuccess(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                gotoNextPage();
            }
        });

    }

    /**
     * Starts the slide-down animation on the top image and the slide-up animation on the bottom
     * image, both loaded from animation resources.
     */
    private void initView() {
        Animation top_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        Animation bottom_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

        top_image = findViewById(R.id.top_image);
        upayme_logo = findViewById(R.id.upayme_logo);
        bottom_image = findViewById(R.id.bottom_image);

        top_image.startAnimation(top_down);
        bottom_image.startAnimation(bottom_up);
    }

    /**
     * make UPayME Logo blink
     */
    private void makeLogoBlink(ImageView upayme_logo) {
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        upayme_logo.startAnimation(animation);
    }

    /**
     * Expects a boolean "result": true means maintenance is on and the server's
     * "maintenance_description" is shown, false continues to getVersion. For example
     * {"result":false} triggers the version check, while a missing key or a non-JSON body throws
     * and is caught, leading to gotoNextPage.
     */
    protected void maintenancesuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Boolean result = jsonObject.getBoolean("result");
            if (result) {
                String msg = jsonObject.getString("maintenance_description");
                alertMaintenance(msg);
            } else {
                getVersion();
            }
        } catch (Exception e) {
            gotoNextPage();
        }
    }

    /**
     * Non-cancelable, so OK is the only way out, and OK calls onBackPressed rather than routing
     * anywhere.
     */
    protected void alertMaintenance(String msg) {
        new AlertDialog.Builder(SplashScreenActivity.this)
                .setCancelable(false)
                .setTitle("Upay")
                .setMessage(msg).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        }).show();
    }

    /**
     * A true "result" means the installed version is accepted: {"result":true} goes to
     * gotoNextPage and {"result":false} raises the update prompt. Parsing failures route onward
     * like acceptance.
     */
    protected void versionsuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Boolean result = jsonObject.getBoolean("result");
            if (result) {
                gotoNextPage();
            } else {
                alertVersion("There is a newer version available for UPayMe.");
            }
        } catch (Exception e) {
            gotoNextPage();
        }
    }

    /**
     * Update opens the app's store page through an ACTION_VIEW intent and finishes the splash;
     * Close calls onBackPressed. Neither button reaches gotoNextPage.
     */
    protected void alertVersion(String msg) {
        new AlertDialog.Builder(SplashScreenActivity.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                ("https://play.google.com/store/apps/details?id=com.pelneno.mcmlite"));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .show();
    }

    /**
     * Shown when onCreate finds no connection; its one button calls onBackPressed and offers no
     * retry.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(SplashScreenActivity.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_with_connection))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onBackPressed();

                    }
                })
                .show();
    }

    /**
     * After TIME_OUT milliseconds it routes on the stored session: with a non-empty access token,
     * user type "5" opens InvesterCheckoutProjectsActivity, "6" or "8" opens MerchantHomeActivity
     * and any other type opens LoginActivity. Without a token the stored model is removed and
     * LoginActivity opens. Every branch calls finish so back does not return here. For example, a
     * stored token with user type "6" leads to MerchantHomeActivity.
     */
    private void gotoNextPage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty-string token counts the same as none.
                if (Paper.book().read("access_token") != null && !Paper.book().read("access_token").toString().equals("")) {
                    InvesterModel investerModel = Paper.book().read("investerModel");
                    if (investerModel.getUser_type().equalsIgnoreCase("5")) {
                        startActivity(new Intent(SplashScreenActivity.this, InvesterCheckoutProjectsActivity.class));
                        finish();
                    } else if (investerModel.getUser_type().equalsIgnoreCase("6")) {

                        startActivity(new Intent(SplashScreenActivity.this, MerchantHomeActivity.class));
                        finish();

                    } else if (investerModel.getUser_type().equalsIgnoreCase("8")) {
                        startActivity(new Intent(SplashScreenActivity.this, MerchantHomeActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                        finish();
                    }
                } else {
                    Paper.book().delete("investerModel");
                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }, TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // A splash left during the delay routes nowhere.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
