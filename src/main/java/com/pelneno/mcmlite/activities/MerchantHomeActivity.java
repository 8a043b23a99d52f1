/*
 * Runs the merchant's main screen. At startup it loads the saved account record from Paper, fills
 * a right-side drawer menu from a string array, and puts the home fragment into a single fragment
 * container. The edit fragment sends its field values through onFragmentInteraction into static
 * strings. The submit icon checks those values, posts them, reads the merchant details back, saves
 * them to Paper and returns to the home fragment. The edit and submit icons are always shown one
 * at a time to match the fragment on top. Back stack depth decides whether back pops the edit
 * fragment or needs a second press to exit.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.Navigation_Drawer_Adapter;
import com.pelneno.mcmlite.fragments.EditMerchantDetailsFragment;
import com.pelneno.mcmlite.fragments.MerchantHomeFragment;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.helper.AndroidBug5497Workaround;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the merchant home screen, the right-side navigation drawer and the swap between the home
 * and edit fragments. The merchant_* strings are static, so they outlive this instance and are
 * shared with any later one.
 */
public class MerchantHomeActivity extends BaseActivity implements View.OnClickListener, EditMerchantDetailsFragment.EditMerchantDetailsListener {
    /**
     * Serves as both the log tag and the tag passed with every network request made here.
     */
    public static String TAG = "MerchantHomeActivity";
    public AlertMessage alertMessage;
    private ConstraintLayout rl_container;
    private TextView tv_user_name, tv_user_email;
    private Button btn_signout;
    private ImageView close_icon, menu_icon;
    private Button sign_out_btn, submit_icon, edit_icon;
    /**
     * These start as empty models and are replaced when Paper holds a saved record. projectModel
     * is the nested model of investerModel, so edits to it are stored by setting it back on
     * investerModel before writing.
     */
    private InvesterModel investerModel = new InvesterModel();
    private ProjectModel projectModel = new ProjectModel();
    /**
     * Only showStatusbar reads this, and nothing here changes it, so the light-status-bar branch
     * is always the one taken.
     */
    private boolean shouldChangeStatusBarTintToDark = true;
    /**
     * Set on ACTION_UP when the drawer is open and the touch ends outside the slider. The next
     * ACTION_DOWN clears it.
     */
    private boolean isOutSideClicked = false;
    private TextView nav_header_title;
    private TextView nav_header_username;
    private NavigationView navigationView;
    private ListView listview;
    private Navigation_Drawer_Adapter navAdapter;
    private ArrayList<Navigations_Items> arrayList;
    private RelativeLayout slider;
    private DrawerLayout drawer_layout;
    private ImageView iv_user_img;
    FragmentManager fragmentManager;
    Fragment fragment = null;
    /**
     * These hold the edit form values from the most recent onFragmentInteraction call. Until that
     * runs they stay empty, so validate rejects a submit.
     */
    private static String merchant_name_string = "", merchant_description_string = "", merchant_phone_string = "";
    private static String merchant_address_string = "", cover_photo_string = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_home);
        showStatusbar();
        AndroidBug5497Workaround.assistActivity(this);
        // When nothing is stored, both default models are kept and the header name comes from an
        // empty projectModel.
        if (Paper.book().read("investerModel") != null) {
            investerModel = Paper.book().read("investerModel");
            projectModel = investerModel.getProjectModel();
        }
        // initViews has to run first, because it creates arrayList and looks up the views that the
        // next three calls use.
        initViews();
        populateListItems();
        setListeners();
        setVals();
    }

    /**
     * Builds the drawer menu from the merchant_list_items resource, adding one item per label in
     * array order. selectItem later matches these same labels.
     */
    private void populateListItems() {
        String[] navMenus = getResources().getStringArray(R.array.merchant_list_items);
        for (int i = 0; i < navMenus.length; i++) {
            if (navMenus[i].equalsIgnoreCase("Payment Link")) {
                arrayList.add(new Navigations_Items(navMenus[i]));
            } else {
                arrayList.add(new Navigations_Items(navMenus[i]));
            }
        }
        // The adapter is created only after the list is complete, so the first layout already
        // shows every item.
        navAdapter = new Navigation_Drawer_Adapter(this, arrayList);
        listview.setAdapter(navAdapter);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window draw under the status bar. On M and above,
     * setSystemUiVisibility replaces all system UI flags at once, so setting the light flag also
     * clears any fullscreen flag set by hideStatusbar.
     */
    private void showStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (shouldChangeStatusBarTintToDark) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // We want to change tint color to white again.
                decor.setSystemUiVisibility(0);
            }
        }
    }

    /**
     * close_icon gets its listener in initViews instead of here.
     */
    private void setListeners() {
        sign_out_btn.setOnClickListener(this);
        menu_icon.setOnClickListener(this);
        edit_icon.setOnClickListener(this);
        submit_icon.setOnClickListener(this);
    }

    private void setVals() {
        nav_header_username.setText(projectModel.getName());
        nav_header_title.setText(getResources().getString(R.string.merchant_main));

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
        // On a fresh start the container is empty, so switchFragment adds the home fragment to the
        // back stack. That gives a back stack count of 1 for the home screen alone, which
        // onBackPressed relies on. A recreated activity keeps its restored fragments and back
        // stack, and only sets the icons to match them.
        if (fragmentManager.findFragmentById(R.id.fragment_back_stack_frame_layout) == null) {
            fragment = new MerchantHomeFragment();
            switchFragment(fragment);
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            // More than one back stack entry means the edit fragment is on top, so the submit icon
            // is shown in place of edit.
            edit_icon.setVisibility(View.INVISIBLE);
            submit_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates arrayList here, so populateListItems can add to it only after this call.
     */
    private void initViews() {
        rl_container = findViewById(R.id.rl_container);
        listview = findViewById(R.id.list_slidermenu);
        slider = findViewById(R.id.slider);
        nav_header_username = findViewById(R.id.nav_header_username);
        nav_header_title = findViewById(R.id.nav_header_title);
        sign_out_btn = findViewById(R.id.sign_out_btn);
        close_icon = findViewById(R.id.close_icon);
        menu_icon = findViewById(R.id.menu_icon);
        submit_icon = findViewById(R.id.submit_icon);
        edit_icon = findViewById(R.id.edit_icon);

        close_icon.setOnClickListener(this);

        arrayList = new ArrayList<>();
        drawer_layout = findViewById(R.id.drawer_layout);

    }

    /**
     * Matches the label exactly and case-sensitively. A label with no case only closes the drawer.
     * The closeDrawer call after the switch does nothing if a case already closed it, because
     * closeDrawer acts only while the drawer is open.
     */
    public void selectItem(String menu) {
        switch (menu) {
            case "My Account":
                closeDrawer();
                Intent ia = new Intent(this, MerchantMyAccountActivity.class);
                startActivity(ia);
                break;

            case "Payment History":
                // Payment History opens only with a connection. Without one, a snackbar is shown
                // and the drawer still closes below.
                if (!NetworkUtil.isConnected(this)) {
                    Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(this, TransactionHistoryActivityNew.class));
                }
                break;

            case "Help & Support":
                Intent i = new Intent(this, AboutActivity.class);
                i.putExtra("type", "help");
                startActivity(i);
                break;

            case "About":
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("type", "about");
                startActivity(intent);
                break;


            case "Payment Link":
                Intent intent1 = new Intent(this, PaymentLinkActivity.class);
                startActivity(intent1);
                break;

        }
        closeDrawer();
    }

    /**
     * Acts only when the end drawer is fully open. It reapplies the status bar flags before
     * starting the close.
     */
    private void closeDrawer() {
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            showStatusbar();
            drawer_layout.closeDrawer(Gravity.END);
        }
    }

    private void openDrawer() {
        // isDrawerVisible is also true while the drawer is sliding, so the menu icon closes a
        // drawer that is partly open instead of opening it again.
        if (drawer_layout.isDrawerVisible(Gravity.END)) {
            showStatusbar();
            drawer_layout.closeDrawer(Gravity.END);
        } else {
            drawer_layout.openDrawer(Gravity.END);
        }
    }


    /**
     * Sets the fullscreen flag, which replaces any other system UI flags such as the light status
     * bar. It also hides the action bar when one exists.
     */
    private void hideStatusbar() {
        // Hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every clickable view in this screen routes through this one listener and is told apart
        // by its view id.
        switch (view.getId()) {
            case R.id.sign_out_btn:
                closeDrawer();
                logout();
                break;

            case R.id.close_icon:
                closeDrawer();
                break;

            case R.id.edit_icon:
                // The container already holds the home fragment, so switchFragment takes its
                // replace branch, pushes a second back stack entry and shows the submit icon.
                fragment = new EditMerchantDetailsFragment();
                switchFragment(fragment);
                break;

            case R.id.submit_icon:
                // An update is posted only when validate passes.
                if (validate()) {
                    updateMerchantDetails();
                }
                break;

            case R.id.menu_icon:
                openDrawer();
                break;
        }
    }

    /**
     * Posts the five static form values as request parameters. On success, the server's message is
     * passed on to getUpdatedMerchantDetails, which shows it after the details have been fetched
     * again.
     */
    private void updateMerchantDetails() {
        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("merchant_name", merchant_name_string);
            params.put("merchant_description", merchant_description_string);
            params.put("merchant_phoneno", merchant_phone_string);
            params.put("merchant_address", merchant_address_string);
            // A null cover photo is sent as an empty string.
            if(cover_photo_string == null){
                cover_photo_string = "";
            }
            params.put("cover_photo", cover_photo_string);

            // The update path ends with the id of the current projectModel. If no record was
            // loaded, this is the id of the empty default model.
            String URL = "https://upayme.example/api/merchant/merchdetails/update/" + projectModel.getId();
            NetworkRequest.getInstance(this).strReqPostWithLoader(this, URL, TAG, params, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Reads the error field but does not use its value. Only message is passed
                        // on.
                        jsonObject.optString("error");
                        String message = jsonObject.optString("message");
                        getUpdatedMerchantDetails(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = new String(networkResponse.data);
                            String message = HandleErrorMsgFromVolley.trimMessage(jsonError, "message");
                            if (message != null) {
                                try {
                                    if (!message.equals("")) {
                                        if(message.equalsIgnoreCase("Unauthenticated.")){
                                            // Session expiry is not shown here
                                        }
                                        else {
                                            Snackbar.make(rl_container, message, Snackbar.LENGTH_LONG).show();
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "onErrorResponse: ");
                    }
                }
            });
        }
    }

    /**
     * Fetches the current merchant details without a loader and takes the response as a JSON
     * array. Each element overwrites the models, saves them, shows msg in an alert, resets the
     * icons and pops once. An empty array changes nothing and leaves the edit fragment showing.
     */
    public void getUpdatedMerchantDetails(String msg) {

        if (!NetworkUtil.isConnected(this)) {
            Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
        } else {

            String URL = "https://upayme.example/api/merchant_details/" + projectModel.getId();
            NetworkRequest.getInstance(this).strReqGetWithoutLoader(this, URL, TAG, new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    try {
                        // A response that is not a JSON array throws JSONException here, which is
                        // only printed.
                        JSONArray result = new JSONArray(response);
                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject data = result.getJSONObject(i);
                                investerModel.setPhone(data.optString("merchant_phoneno"));
                                projectModel.setName(data.optString("merchant_name"));
                                nav_header_username.setText(projectModel.getName());
                                projectModel.setAddress(data.optString("merchant_address"));
                                projectModel.setImg_url(data.optString("image_path"));
                                projectModel.setDesc(data.optString("merchant_description"));
                                projectModel.setMerchant_cover_image(data.optString("cover_photo"));
                                investerModel.setProjectModel(projectModel);
                                // Saves the whole record so that MerchantMyAccountActivity and the
                                // next launch read the updated values.
                                Paper.book().write("investerModel", investerModel);
                                // The alert is kept in the field so its button listener can
                                // dismiss that same dialog.
                                alertMessage = AlertMessage.showOneButtonAlertWithListener(MerchantHomeActivity.this,
                                        msg, "ok", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertMessage.dismiss();
                                            }
                                        });
                                edit_icon.setVisibility(View.VISIBLE);
                                submit_icon.setVisibility(View.INVISIBLE);
                                // Returns to the home fragment. The icons above are reset to
                                // match, because popping does not go through switchFragment. Once
                                // the state is saved the pop waits for onResume.
                                if (getSupportFragmentManager().isStateSaved()) {
                                    popOnResume = true;
                                } else {
                                    getSupportFragmentManager().popBackStack();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // This error path reads the err_msg field, while the update call reads
                    // message. Otherwise the handling is the same.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        String message = HandleErrorMsgFromVolley.trimMessage(jsonError, "err_msg");
                        if (message != null) {
                            try {
                                if (!message.equals("")) {
                                    if(message.equalsIgnoreCase("Unauthenticated.")){
                                        // Session expiry is not shown here
                                    }
                                    else {
                                        Snackbar.make(rl_container, message, Snackbar.LENGTH_LONG).show();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stays true for 1000 ms after the first back press on the home screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Set when the pop after a successful update cannot run because the fragment state is already
     * saved.
     */
    private boolean popOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before popping, so the deferred pop runs only once.
        if (popOnResume) {
            popOnResume = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A count of 1 means only the home fragment is stacked. For example, a press at t=0 sets the
     * flag and shows a hint, a second press at t=600 ms finishes the activity, and a press after
     * t=1000 ms starts over. Any other count resets the icons and pops the top fragment.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 1) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Snackbar.make(rl_container, getResources().getString(R.string.click_again_to_exit), Snackbar.LENGTH_SHORT).show();
            // A Handler created with no argument uses the calling thread's looper, so the reset
            // runs on the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1000);
        } else {
            edit_icon.setVisibility(View.VISIBLE);
            submit_icon.setVisibility(View.INVISIBLE);
            getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Asks for confirmation first. Yes deletes both tokens and the saved record, opens
     * LoginActivity, and finishes every activity in this task below it, so back cannot return to a
     * signed-in screen.
     */
    @Override
    public void logout() {
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(this, "Sign Out",
                getResources().getString(R.string.logout_confirmation_txt), "Yes", "No",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Paper.book().delete("access_token");
                        Paper.book().delete("refresh_token");
                        Paper.book().delete("investerModel");

                        Intent intent = new Intent(MerchantHomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        ActivityCompat.finishAffinity(MerchantHomeActivity.this);
                    }
                });
    }

    /**
     * Checks only where an ACTION_UP ends while the slider is open. It compares the slider's
     * on-screen bounds with the event position. For example, with the slider spanning x 300 to
     * 1080, a release at x=100 counts as outside and reapplies the status bar flags. Every path
     * returns super.dispatchTouchEvent, so touches are never consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Check for the various touch events
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, record whether the touch landed outside the open slider
            if (drawer_layout.isDrawerOpen(slider)) {
                // This looks up the same view that the slider field already holds.
                View localView = findViewById(R.id.slider);
                int[] location = new int[2];
                localView.getLocationOnScreen(location);
                int viewX = location[0];
                int viewY = location[1];
                Rect rect = new Rect(viewX, viewY, viewX + localView.getWidth(), viewY + localView.getHeight());
                isOutSideClicked = !(rect.contains((int) event.getX(), (int) event.getY()));
            } else {
                return super.dispatchTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && isOutSideClicked) {
            isOutSideClicked = false;
            return super.dispatchTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && isOutSideClicked) {
            return super.dispatchTouchEvent(event);
        }

        if (isOutSideClicked) {
            showStatusbar();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Adds the fragment when the container is empty and replaces the current one otherwise. Both
     * branches push a back stack entry, so the count equals the number of switches. For example, a
     * fresh start gives 1, edit gives 2, and back returns to 1.
     */
    public void switchFragment(Fragment fragment) {
        try {
            // switch fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_back_stack_frame_layout) == null) {
                ft.add(R.id.fragment_back_stack_frame_layout, fragment, "Fragment One");
                // The icon visibility changes before the commit, so if the commit throws, the
                // icons no longer match the fragment shown.
                edit_icon.setVisibility(View.VISIBLE);
                submit_icon.setVisibility(View.INVISIBLE);
            } else {
                edit_icon.setVisibility(View.INVISIBLE);
                submit_icon.setVisibility(View.VISIBLE);
                ft.replace(R.id.fragment_back_stack_frame_layout, fragment, "Fragment Two");
            }
            ft.addToBackStack(null);

            // A commit after the state is saved throws IllegalStateException, which the catch
            // below only prints.
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the description is required. Name, phone and address may be empty.
     */
    private boolean validate() {
        boolean isValid = true;
        if (merchant_description_string.isEmpty()) {
            Toast.makeText(this, "Please enter merchant description", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }


    /**
     * Called by the edit fragment. Because the fields are static, values stored here survive this
     * activity instance and are what the next submit sends.
     */
    @Override
    public void onFragmentInteraction(String name, String description, String phone, String address, String cover_photo) {
        merchant_name_string = name;
        merchant_description_string = description;
        merchant_phone_string = phone;
        merchant_address_string = address;
        cover_photo_string = cover_photo;
    }
}
