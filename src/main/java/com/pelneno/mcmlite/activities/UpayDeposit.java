/*
 * Runs a card or wallet payment in a WebView and turns the gateway's answer into a result screen.
 * onCreate reads the stored investerModel and any NFC card extras, signs the order with
 * generateHash, and posts the form-encoded fields to the gateway's transaction window.
 * MyWebViewClient.onPageStarted watches each URL. A back-to-merchant or merchant callback URL runs
 * getstatus, whose CallTransactionQuery always ends the screen once it gets a reply. A callback or
 * FPX URL starts, after 25 seconds, a countdown whose ticks run CallTimerTransactionQuery until a
 * final status arrives. The flags check_call, IStimercontinue, IStimerrunning, ISbacktomerchant
 * and OnUPayTQPage coordinate these paths on the UI thread.
 */
package com.pelneno.mcmlite.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.helper.AlertMessage;
import com.pelneno.mcmlite.models.InvesterModel;

import io.github.tapcard.android.NFCCardReader;
import io.paperdb.Paper;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpayDeposit extends BaseActivity {
    public static String TAG = "UpayDeposit";

    private ProgressBar progressBar;
    private WebView webView;
    private ConstraintLayout rl_container;
    private RelativeLayout relayWeb;
    /**
     * Base host for the transaction window and for the callback paths that onPageStarted matches;
     * it is switched to the UAT host only when isLive is false.
     */
    private String REDIRECT_BASEURL = "https://www.gateway.example";
    private String REDIRECT_URL;
    private String MERCHANT_IDENTIFIER = "";
    private String HASH_CODE = "";
    private String AMOUNT = "";
    private String TXN_DESC = "";
    private String CUSTOMER_ID = "";
    private int CARD_ID = 0;
    private String ORDER_ID = "";
    private String INSTALLMENT = "";
    private String INSTALLMENT_TERM = "";
    private String INSTALLMENT_BANK = "";
    /**
     * These defaults are all overwritten in onCreate from investerModel before the request is
     * built.
     */
    private String CUSTOMER_NAME = "abcd";
    private String CUSTOMER_MOBILE = "000000";
    private String CUSTOMER_EMAIL = "";
    private String CUSTOMER_COUNTRY = "MY";
    private String CUSTOMER_BILLING_ADDRESS = "test";
    private String CUSTOMER_SHIPPING_ADDRESS = "test";
    private String CUSTOMER_SHIPPING_COST = "0";
    private String CUSTOMER_IP = "0.0.0.0";
    private String CALLBACK_URL = "";
    private String TXN_SIGNATURE = "";
    private String IS_TEST = "";
    private String SOURCE_FROM = "";
    private String PAYMENT_METHOD = "";
    private String TXD_ID = "";
    private String SUBMERCHANT_REF = "";
    private String APP_VERSION = "";
    private String MOBILE_OS = "";
    private String DEVICE_ID = "";
    private String APP_NAME = "";
    private String FIELDS = "";
    private String OUTLET_NAME = "";
    private String CURRENCY = "";
    public static String calling_from = "";
    /**
     * fields_arr_old holds the project's field values as stored; fields_arr gets the same entries
     * minus those of type Image and is serialised into FIELDS for BILL_DETAILS.
     */
    private JSONArray fields_arr_old = new JSONArray();
    private JSONArray fields_arr = new JSONArray();
    public AlertMessage alertMessage;
    public NFCCardReader cardReader;
    /**
     * Ampersand-joined text form of the request fields, built in onCreate; the POST body itself is
     * built from paramsMap.
     */
    private String PARAM_UPAYGATEWAY;
    public static String payment_by_credit = "CREDIT";
    public static String payment_by_debit = "DEBIT";
    public static String payment_by_ZAPP = "WALLET";
    public static String payment_by_FPX = "FPX";
    public static String installment = "CARD";

    /**
     * Stays true until getstatus runs; onPageStarted starts the final query only while it is true,
     * so a repeated back-to-merchant URL does not query again.
     */
    private boolean check_call = true;
    /**
     * True while the current page is a callback or FPX page; onBackPressed ignores the back key in
     * that state.
     */
    private boolean OnUPayTQPage = false;
    private InvesterModel investerModel;
    /**
     * Chooses the production or UAT query hosts and the IS_TEST flag.
     */
    private boolean isLive = true;
    private Disposable cardReadDisposable = Disposables.empty();

    /**
     * Set when a back-to-merchant URL starts loading, so onPageFinished leaves the loader showing;
     * it is cleared at every page start and when the final query replies.
     */
    private boolean ISbacktomerchant = false;
    /**
     * Timer ticks run a query only while this is true; CallTransactionQuery clears it so a
     * countdown still in progress stops querying after the final answer.
     */
    private boolean IStimercontinue = true;
    /**
     * Set on each tick and cleared on finish or after each reply; startCountDown starts the timer
     * only while it is false.
     */
    private boolean IStimerrunning = false;

    /**
     * Ten-minute countdown ticking every 25 seconds; it is created in onCreate, started by
     * startCountDown and set to null once the back-to-merchant URL is seen and in onDestroy.
     */
    private CountDownTimer cTimer = null;

    /**
     * Filled from intent extras; when nfcMode is "1" the card number and expiry are added to the
     * gateway request.
     */
    String nfcMode = "";
    String cardNumber = "";
    String expiryMonth = "";
    String expiryYear = "";

    /**
     * Builds every request field from investerModel and the intent extras, then posts them to
     * REDIRECT_URL. From there on the screen is driven by the WebView callbacks and the timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gate_way);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before the parameter map is built, because the NFC check further down reads the
        // fields it sets.
        getIntentData();

        // isLive is set to true here, so the UAT base below applies only if this assignment
        // changes.
        isLive = true;
        if (!isLive)
        {
            REDIRECT_BASEURL = "https://uat.gateway.example";
        }



        // Read from Paper's default book; every line below dereferences it, so the model must have
        // been written before this screen starts.
        investerModel = Paper.book().read("investerModel");

        // The timer is only created here and is started later by startCountDown. With 600000 ms
        // and a 25000 ms interval it gives about 24 ticks, and each tick launches a separate
        // CallTimerTransactionQuery while IStimercontinue holds.
        cTimer = new CountDownTimer(600000, 25000) {
            public void onTick(long millisUntilFinished) {
                IStimerrunning = true;
                if(IStimercontinue)
                {
                    new CallTimerTransactionQuery().execute();
                }

            }
            // When the ten minutes run out, the one-shot final query decides the outcome and moves
            // to the result screen.
            public void onFinish() {
                IStimerrunning = false;
                logOrder(ORDER_ID,"Time Over");
                getstatus();
            }
        };

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // APP_VERSION is this app's own versionName as reported by the package manager.
        APP_VERSION =  pInfo.versionName;
        APP_NAME =  getResources().getString(R.string.app_name);
        MOBILE_OS = "Android";
        // DEVICE_ID is the per-device ANDROID_ID from secure settings.
        DEVICE_ID=Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        OUTLET_NAME = investerModel.getProjectModel().getSalesPersonsModel().getName();
        fields_arr_old =  investerModel.getProjectModel().getSendingFieldVals();
        // Copies every field except those of type Image (compared case-insensitively). For
        // [{type:"Text"},{type:"image"}] only the first is kept. An entry without a "type" key
        // throws JSONException and is skipped. With no fields, FIELDS stays "".
        if (fields_arr_old.length() > 0)
        {
            for (int i = 0; i < fields_arr_old.length(); i++)
            {
                try {
                    JSONObject fldObj = fields_arr_old.getJSONObject(i);
                    if(!fldObj.getString("type").equalsIgnoreCase("Image"))
                    {
                        fields_arr.put(fldObj);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FIELDS = fields_arr.toString();
        }

        progressBar = findViewById(R.id.progressBar);
        rl_container =  findViewById(R.id.rl_container);

        webView = findViewById(R.id.wv_payment);
        relayWeb = findViewById(R.id.relayWeb);
        webView.getSettings().setJavaScriptEnabled(true);

        // Form data and passwords are not saved, wide viewport with overview mode fits the gateway
        // page, and multiple windows are enabled so that pop-ups reach
        // MyChromeClient.onCreateWindow.
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The cache is cleared, including disk files, before the transaction window loads.
        webView.clearCache(true);

        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromeClient());

        webView.getSettings().setDomStorageEnabled(true);

        // Both branches give the same transaction-window path, and only the base host differs.
        if(isLive)
        {
            REDIRECT_URL = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window";
        }
        else {
            REDIRECT_URL = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window";
        }

        // The hash key is used only as the first part of the signature input.
        HASH_CODE = getResources().getString(R.string.hash_key);
        AMOUNT =  investerModel.getProjectModel().getFinal_amount();
        CUSTOMER_ID = investerModel.getId();
        CARD_ID = investerModel.getCard_id();
        ORDER_ID = investerModel.getTransaction_id();
        CUSTOMER_NAME = investerModel.getFullname();
        CUSTOMER_MOBILE = investerModel.getPhone();
        // An empty email falls back to the model's default email.
        CUSTOMER_EMAIL = investerModel.getEmail().equals("") ?  investerModel.getDefault_email() : investerModel.getEmail();
        CUSTOMER_COUNTRY = investerModel.getCountry();
        CUSTOMER_BILLING_ADDRESS = investerModel.getCorrespondence();
        CUSTOMER_SHIPPING_ADDRESS = investerModel.getCorrespondence();
        CUSTOMER_SHIPPING_COST = "0";
        CUSTOMER_IP = investerModel.getProjectModel().getIp_address();
        CALLBACK_URL =  "https://merchant.example/api/update-payment-status";
        TXN_DESC = investerModel.getProjectModel().getName();
        MERCHANT_IDENTIFIER = getResources().getString(R.string.merchant_identifier);
        SUBMERCHANT_REF = investerModel.getProjectModel().getSUBMERCHANT_REF();
        String prefix = investerModel.getProjectModel().getName().split(",")[0];
        prefix.equalsIgnoreCase("MMU");


        // The signature needs the key, merchant identifier, amount, customer id and order id, so
        // it must be computed after those fields are set above.
        TXN_SIGNATURE = generateHash(HASH_CODE, MERCHANT_IDENTIFIER, AMOUNT, CUSTOMER_ID, ORDER_ID);
        // "N" marks a live transaction and "Y" a test one.
        IS_TEST = isLive ? "N" : "Y";
        SOURCE_FROM = "MOBILE";
        PAYMENT_METHOD = investerModel.getProjectModel().getPayment_method_type();
        CURRENCY = investerModel.getProjectModel().getStr_currency();
        INSTALLMENT =  String.valueOf(investerModel.getProjectModel().getInstallment());
        INSTALLMENT_TERM = investerModel.getProjectModel().getInstallment_term();
        INSTALLMENT_BANK = investerModel.getProjectModel().getInstallment_bank();
        // Values are joined without URL encoding. TXN_DESC is HTML-escaped and each '&' is then
        // replaced, so "A & B" becomes "A &amp; B" and then "A ;amp;amp; B".
        PARAM_UPAYGATEWAY =
                "MERCHANT_IDENTIFIER=" + MERCHANT_IDENTIFIER
                +"&AMOUNT=" + AMOUNT
                +"&TXN_DESC=" + Html.escapeHtml(TXN_DESC).replaceAll("&", ";amp;")
                +"&CUSTOMER_ID=" + CUSTOMER_ID
                +"&ORDER_ID=" + ORDER_ID
                +"&INSTALLMENT=" + INSTALLMENT
                +"&INSTALLMENT_TERM=" + INSTALLMENT_TERM
                +"&INSTALLMENT_BANK=" + INSTALLMENT_BANK
                +"&CUSTOMER_NAME=" + CUSTOMER_NAME
                +"&CUSTOMER_EMAIL=" + CUSTOMER_EMAIL
                +"&CUSTOMER_COUNTRY=" + CUSTOMER_COUNTRY
                +"&CUSTOMER_BILLING_ADDRESS=" + CUSTOMER_BILLING_ADDRESS
                +"&CUSTOMER_SHIPPING_ADDRESS=" + CUSTOMER_SHIPPING_ADDRESS
                +"&CUSTOMER_SHIPPING_COST="+CUSTOMER_SHIPPING_COST
                +"&CUSTOMER_IP=" + CUSTOMER_IP
                +"&CALLBACK_URL=" + CALLBACK_URL
                +"&TXN_SIGNATURE=" + TXN_SIGNATURE
                +"&IS_TEST=" + IS_TEST
                +"&SOURCE_FROM=" + SOURCE_FROM
                +"&PAYMENT_METHOD=" + PAYMENT_METHOD
                + "&SUBMERCHANT_REF="+SUBMERCHANT_REF
                +"&APP_VERSION=" + APP_VERSION
                +"&MOBILE_OS=" + MOBILE_OS
                +"&DEVICE_ID=" + DEVICE_ID
                +"&APP_NAME=" + APP_NAME
                +"&BILL_DETAILS=" + FIELDS
                +"&OUTLET_NAME=" + OUTLET_NAME
                +"&CUSTOMER_MOBILE=" + CUSTOMER_MOBILE
                +"&CURRENCY=" + CURRENCY;

        // A HashMap, so the POST body lists the fields in hash order, not in the order added.
        // Values go in raw and are URL-encoded later by URLEncodedUtils.format.
        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("MERCHANT_IDENTIFIER", MERCHANT_IDENTIFIER);
        paramsMap.put("AMOUNT", AMOUNT);
        paramsMap.put("TXN_DESC", TXN_DESC);
        paramsMap.put("CUSTOMER_ID", CUSTOMER_ID);
        paramsMap.put("ORDER_ID", ORDER_ID);
        paramsMap.put("INSTALLMENT", INSTALLMENT);
        paramsMap.put("INSTALLMENT_TERM", INSTALLMENT_TERM);
        paramsMap.put("INSTALLMENT_BANK", INSTALLMENT_BANK);
        paramsMap.put("CUSTOMER_NAME", CUSTOMER_NAME);
        paramsMap.put("CUSTOMER_EMAIL", CUSTOMER_EMAIL);
        paramsMap.put("CUSTOMER_COUNTRY", CUSTOMER_COUNTRY);
        paramsMap.put("CUSTOMER_BILLING_ADDRESS", CUSTOMER_BILLING_ADDRESS);
        paramsMap.put("CUSTOMER_SHIPPING_ADDRESS", CUSTOMER_SHIPPING_ADDRESS);
        paramsMap.put("CUSTOMER_SHIPPING_COST", CUSTOMER_SHIPPING_COST);
        paramsMap.put("CUSTOMER_IP", CUSTOMER_IP);
        paramsMap.put("CALLBACK_URL", CALLBACK_URL);
        paramsMap.put("TXN_SIGNATURE", TXN_SIGNATURE);
        paramsMap.put("IS_TEST", IS_TEST);
        paramsMap.put("SOURCE_FROM", SOURCE_FROM);
        paramsMap.put("PAYMENT_METHOD", PAYMENT_METHOD);
        paramsMap.put("SUBMERCHANT_REF", SUBMERCHANT_REF);
        paramsMap.put("APP_VERSION", APP_VERSION);
        paramsMap.put("MOBILE_OS", MOBILE_OS);
        paramsMap.put("DEVICE_ID", DEVICE_ID);
        paramsMap.put("APP_NAME", APP_NAME);
        paramsMap.put("BILL_DETAILS", FIELDS);
        paramsMap.put("OUTLET_NAME", OUTLET_NAME);
        paramsMap.put("CUSTOMER_MOBILE", CUSTOMER_MOBILE);
        paramsMap.put("CURRENCY", CURRENCY);

        // With nfcMode "1" the card data read earlier joins the request, with an empty cardholder
        // name.
        if(nfcMode.equals("1")) {
            paramsMap.put("NFC_MODE", nfcMode);
            paramsMap.put("CARD_NUMBER", cardNumber);
            paramsMap.put("CARD_EXPIRY_MONTH", expiryMonth);
            paramsMap.put("CARD_EXPIRY_YEAR", expiryYear);
            paramsMap.put("CARDHOLDER_NAME", "");
        }


        // A CARD_ID of 0 is sent as an empty value, and any other id as its decimal text.
        if (CARD_ID == 0)
        {
            paramsMap.put("CARD_ID", "");
        }
        else
        {
            paramsMap.put("CARD_ID", String.valueOf(CARD_ID));
        }

        List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            urlParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Only the progress bar is hidden here; the rl_container loader is what onPageStarted
        // shows for each page.
        progressBar.setVisibility(View.GONE);

        // card details are kept out of the log
        Map<String, String> logParams = new HashMap<>(paramsMap);
        logParams.remove("CARD_NUMBER");
        logParams.remove("CARD_EXPIRY_MONTH");
        logParams.remove("CARD_EXPIRY_YEAR");
        logOrder(ORDER_ID,"Webview Load : " + new JSONObject(logParams));
        // The fields are form-encoded and sent as a POST body to the transaction window; what
        // follows is handled in MyWebViewClient.
        webView.postUrl(REDIRECT_URL, EncodingUtils.getBytes(URLEncodedUtils.format(urlParameters, (String) null),"BASE64"));
    }

    //start AsyncTask
    class CallTransactionQuery extends AsyncTask<String, Void, Void> {

        /**
         * Final status query used by getstatus. Whatever reply arrives, its onPostExecute always
         * moves to ThankyouActivity. responseStr is written in doInBackground and read in
         * onPostExecute, and it stays null when the request fails.
         */
        String responseStr;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            // ORDER_ID and MERCHANT_IDENTIFIER are appended to the query string without URL
            // encoding.
            String QUERY_API_SERVER_URL = "";
            if(isLive)
            {
                QUERY_API_SERVER_URL = "https://gateway.example/pelneNoGateway/transaction_query?ORDER_ID="+ORDER_ID+"&MERCHANT_IDENTIFIER="+MERCHANT_IDENTIFIER;
            }
            else {
                QUERY_API_SERVER_URL = "https://uat.gateway.example/pelneNoGateway/transaction_query?ORDER_ID="+ORDER_ID+"&MERCHANT_IDENTIFIER="+MERCHANT_IDENTIFIER;
            }

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(QUERY_API_SERVER_URL)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();

                // A non-2xx reply is closed and turned into an IOException so that responseStr stays
                // null and onPostExecute treats it like a network failure.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

                // The whole body is read as text for parsing on the UI thread.
                responseStr = response.body().string();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            //Finish okhttp

            if(responseStr != null) {
                // In the background the status is parsed only to log a success; the decision is
                // made in onPostExecute.
                JSONObject jObject = null;
                String status_code = "";
                try {
                    jObject = new JSONObject(responseStr);
                    status_code = jObject.getString("STATUS_CODE");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status_code.equalsIgnoreCase("00")) {
                    try {
                        Log.i("Transaction Query", "Success");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } //end try catch
                }//end if
            }
            return null;
        }

        /**
         * Runs on the UI thread. It hides the loader and clears ISbacktomerchant and
         * IStimercontinue, so any further timer ticks start no query.
         */
        @Override
        protected void onPostExecute(Void result) {
            rl_container.setVisibility(View.GONE);

            ISbacktomerchant = false;
            IStimercontinue = false;

            if(IStimerrunning)
            {
                IStimerrunning = false;
            }

            Log.i("PostExecute", "Done");

            String ORDER_STATUS = "";
            // An empty body or the literal text "null" is logged as blank and parsed as "", which
            // gives a JSONException and leaves every status field empty.
            if(responseStr == null || responseStr.equals("") || responseStr.equals("null")) {
                ORDER_STATUS = "";
                logOrder(ORDER_ID,"CallTransactionQuery: Error is blank");
            }
            else {
                ORDER_STATUS = responseStr;
                logOrder(ORDER_ID,"CallTransactionQuery: "+responseStr);
            }

            // When the request itself failed (null), no result screen is opened here.
            if (responseStr != null)
            {
                JSONObject jObject = null;
                String status_code = "", order_id= "", txn_id = "", txn_timestamp = "", bank_indication = "", status_desc = "";
                try {
                    jObject = new JSONObject(ORDER_STATUS);
                    status_code = jObject.optString("STATUS_CODE");
                    status_desc = jObject.optString("STATUS_DESC");
                    order_id = jObject.optString("ORDER_ID");
                    txn_id = jObject.optString("TXN_ID");
                    txn_timestamp = jObject.optString("TXN_TIMESTAMP");
                    bank_indication = jObject.optString("PAY_TYPE");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status_code.equalsIgnoreCase("00")) {
                    try {
                        Log.i("Transaction Query", "Success");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } //end try catch
                }//end if
                // "0" or "00" maps to Successful and "NR" to Pending; any other code, including an
                // empty one from an unparseable body, maps to Failed.
                String payment_status = "Failed";
                if (status_code.equalsIgnoreCase("0") ||status_code.equalsIgnoreCase("00") ) {
                    payment_status = "Successful";
                }
                else {
                    if (status_code.equalsIgnoreCase("NR")) {
                        payment_status = "Pending";
                    }

                }//end else

                // The result screen gets both the mapped status and the raw gateway fields.
                // CLEAR_TOP and the EXIT extra come with the finish of this screen.
                Intent intent = new Intent(UpayDeposit.this.getApplicationContext(), ThankyouActivity.class);
                intent.putExtra("payment_status", payment_status);
                intent.putExtra("paymentStatus", status_code);
                intent.putExtra("OrderID", order_id);
                intent.putExtra("transactionNumber", txn_id);
                intent.putExtra("transactionDate", txn_timestamp);
                intent.putExtra("statusDesc", status_desc);
                intent.putExtra("payType", bank_indication);

                intent.putExtra("EXIT", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }

        }
    }//end class AsyncTask

    //start AsyncTask
    class CallTimerTransactionQuery extends AsyncTask<String, Void, Void> {

        /**
         * Written by doInBackground and read by onPostExecute of the same task; it stays null when
         * the request fails or returns a non-2xx status.
         */
        String responseStr;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            String QUERY_API_SERVER_URL = "";
            if(isLive)
            {
                QUERY_API_SERVER_URL = "https://gateway.example/pelneNoGateway/transaction_query?ORDER_ID="+ORDER_ID+"&MERCHANT_IDENTIFIER="+MERCHANT_IDENTIFIER;
            }
            else {
                QUERY_API_SERVER_URL = "https://uat.gateway.example/pelneNoGateway/transaction_query?ORDER_ID="+ORDER_ID+"&MERCHANT_IDENTIFIER="+MERCHANT_IDENTIFIER;
            }

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(QUERY_API_SERVER_URL)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();

                // A non-2xx reply is closed and treated as a network failure, which leaves
                // responseStr null.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

                responseStr = response.body().string();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            //Finish okhttp

            if(responseStr != null) {
                JSONObject jObject = null;
                String status_code = "";
                try {
                    jObject = new JSONObject(responseStr);
                    status_code = jObject.getString("STATUS_CODE");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status_code.equalsIgnoreCase("00")) {
                    try {
                        Log.i("Transaction Query", "Success");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } //end try catch
                }//end if
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A pending ("NR") answer or a failed request keeps the timer running, so the next tick
            // queries again and the end of the countdown still sends the final query. Only a final
            // answer below cancels it.
            if(IStimerrunning)
            {
                IStimerrunning = false;
            }


            // A body of "" or "null" is logged as blank; it still goes on below and, since it
            // parses to no status, ends the screen as Failed.
            String ORDER_STATUS = "";
            if(responseStr == null || responseStr.equals("") || responseStr.equals("null")) {
                ORDER_STATUS = "";
                logOrder(ORDER_ID,"CallTimerTransactionQuery: Error is blank");
            }
            else {
                ORDER_STATUS = responseStr;
                logOrder(ORDER_ID,"CallTimerTransactionQuery: "+responseStr);
            }

            // Example: a body of {"STATUS_CODE":"NR"} leaves the screen open, {"STATUS_CODE":"00"}
            // opens Successful, and {"STATUS_CODE":"05"} opens Failed.
            if (responseStr != null)
            {
                JSONObject jObject = null;
                String status_code = "", order_id= "", txn_id = "", txn_timestamp = "", bank_indication = "", status_desc = "";
                try {
                    jObject = new JSONObject(ORDER_STATUS);
                    status_code = jObject.optString("STATUS_CODE");
                    status_desc = jObject.optString("STATUS_DESC");
                    order_id = jObject.optString("ORDER_ID");
                    txn_id = jObject.optString("TXN_ID");
                    txn_timestamp = jObject.optString("TXN_TIMESTAMP");
                    bank_indication = jObject.optString("PAY_TYPE");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status_code.equalsIgnoreCase("00")) {
                    try {
                        Log.i("Transaction Query", "Success");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } //end try catch
                }//end if

                // A final answer destroys the WebView and cancels the countdown before leaving, so
                // no further ticks query.
                if (status_code.equalsIgnoreCase("0") ||status_code.equalsIgnoreCase("00") ) {


                    webView.destroy();
                    cancelTimer();


                    Intent intent = new Intent(UpayDeposit.this.getApplicationContext(), ThankyouActivity.class);
                    intent.putExtra("payment_status", "Successful");
                    intent.putExtra("paymentStatus", status_code);
                    intent.putExtra("OrderID", order_id);
                    intent.putExtra("transactionNumber", txn_id);
                    intent.putExtra("transactionDate", txn_timestamp);
                    intent.putExtra("statusDesc", status_desc);
                    intent.putExtra("payType", bank_indication);

                    intent.putExtra("EXIT", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();


                }
                else {
                    if (status_code.equalsIgnoreCase("NR")) {
                        // still pending: stay on the payment page
                    }
                    else {


                        // Any code other than success or "NR", including an empty one, ends the
                        // payment as Failed.
                        webView.destroy();
                        cancelTimer();

                        Intent intent = new Intent(UpayDeposit.this.getApplicationContext(), ThankyouActivity.class);
                        intent.putExtra("payment_status", "Failed");
                        intent.putExtra("paymentStatus", status_code);
                        intent.putExtra("OrderID", order_id);
                        intent.putExtra("transactionNumber", txn_id);
                        intent.putExtra("transactionDate", txn_timestamp);
                        intent.putExtra("statusDesc", status_desc);
                        intent.putExtra("payType", bank_indication);

                        intent.putExtra("EXIT", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                }//end else

            }

        }
    }//end class AsyncTask

    /**
     * Called from the back-to-merchant URL and from the end of the countdown. Clearing check_call
     * keeps later matching page loads from starting another query, and the WebView is hidden while
     * the final answer is fetched.
     */
    void getstatus(){
        check_call = false;
        webView.setVisibility(View.GONE);
        new CallTransactionQuery().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Once the screen is gone (aborted, left or finished) the countdown stops, and with cTimer
        // null a delayed start that is still pending does nothing.
        cancelTimer();
        cTimer = null;
        super.onDestroy();
    }

    /**
     * The back key never closes the screen directly; off the callback and FPX pages it asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {

        if (!OnUPayTQPage) {
            alertConfirmCancel("Are you sure you want to abort?");
        }

    }

    /**
     * Yes opens the result screen with status Cancelled and no transaction fields, and this screen
     * finishes, which cancels the timer in onDestroy.
     */
    protected void alertConfirmCancel(String msg) {
        alertMessage = AlertMessage.showTwoButtonAlertWithYesListener(this, "Abort", msg, "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertMessage.dismiss();

                //Redirect to Thank You Page
                Bundle bundle = new Bundle();
                bundle.putString("payment_status", "Cancelled");

                Intent intent = new Intent(UpayDeposit.this, ThankyouActivity.class);

                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);

                finish();

            }
        });
    }


    /**
     * Drives the payment state from page events: onPageStarted sets the flags and starts queries
     * or the countdown, and onPageFinished controls the loader.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Every navigation is loaded in webView itself, so onPageStarted sees each gateway URL
         * that drives the status logic.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestedUrl) {
            webView.loadUrl(requestedUrl);
            return true;
        }

        /**
         * Defers to the default WebViewClient handling, which cancels the load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * The loader is hidden unless a back-to-merchant page is showing. It is then shown again
         * for URLs containing either marker; that check runs last, so it takes precedence.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            Log.d("LogTestingpk", "onPageFinished " + url);


            if(!ISbacktomerchant) {
                rl_container.setVisibility(View.GONE);
            }


            if(url.contains("upay_maybakSimulator") || url.contains("transaction_credit"))
            {
                rl_container.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);

        }

        /**
         * ISbacktomerchant is reset first, so it is true only while the page now starting is a
         * back-to-merchant URL.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            ISbacktomerchant = false;
            Log.d("LogTestingpk", "onPageStarted " + url);
            logOrder(ORDER_ID,"onPageStarted: "+url);



            //Start Display Loader
            rl_container.setVisibility(View.VISIBLE);
            //End

            if(url.contains("transaction_window_callback") || url.contains("fpx_indirect"))
            {
                // A Handler built on the UI thread runs the start on the main looper 25 seconds
                // later. startCountDown does nothing if the timer is already running or cTimer has
                // been set to null.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCountDown();
                    }
                }, 25000);
            }

            // The first values are replaced inside the try: return_url becomes the decoded
            // merchant CALLBACK_URL and upay_callback_url the gateway's back_to_merchant path.
            // CALLBACK_URL has no percent escapes, so decoding leaves it unchanged.
            String return_url = "";
            String upay_callback_url = "";
            String upay_return_url = "";

            if(isLive)
            {
              upay_callback_url = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window_callback";
              upay_return_url = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window_callback";
            }
            else {
                upay_callback_url = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window_callback";
                upay_return_url = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window_callback";
            }

            try {
                return_url = URLDecoder.decode(CALLBACK_URL, "UTF-8");
                upay_callback_url = URLDecoder.decode(CALLBACK_URL, "UTF-8");
                upay_return_url = URLDecoder.decode(CALLBACK_URL, "UTF-8");
                if(isLive)
                {
                    upay_callback_url = REDIRECT_BASEURL+"/pelneNoGateway/back_to_merchant";
                    upay_return_url = REDIRECT_BASEURL+"/pelneNoGateway/back_to_merchant";
                }
                else {
                    upay_callback_url = REDIRECT_BASEURL+"/pelneNoGateway/back_to_merchant";
                    upay_return_url = REDIRECT_BASEURL+"/pelneNoGateway/back_to_merchant";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Substring match, so a URL carrying extra query parameters after either address still
            // counts.
            if (url.contains(upay_callback_url) || url.contains(return_url)) {

                ISbacktomerchant = true;
                // The timer is cancelled and set to null, so a delayed startCountDown and
                // onDestroy find no timer to act on.
                if (check_call) {
                    if(cTimer != null)
                    {
                        cTimer.cancel();
                    }
                    cTimer = null;
                    getstatus();

                }

            }

            // The variables are reused for the pages where back is blocked: the callback, FPX
            // indirect and FPX direct paths.
            String upay_direct_url;
            if(isLive)
            {
                upay_callback_url = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window_callback";
                upay_return_url = REDIRECT_BASEURL+"/pelneNoGateway/fpx_indirect";
                upay_direct_url = REDIRECT_BASEURL+"/pelneNoGateway/fpx_direct";
            }
            else {
                upay_callback_url = REDIRECT_BASEURL+"/pelneNoGateway/transaction_window_callback";
                upay_return_url = REDIRECT_BASEURL+"/pelneNoGateway/fpx_indirect";
                upay_direct_url = REDIRECT_BASEURL+"/pelneNoGateway/fpx_direct";
            }

            if ((url.contains(upay_callback_url) || url.contains(upay_return_url))||url.contains(upay_direct_url)) {
                OnUPayTQPage = true;
            }
            else {
                OnUPayTQPage = false;
            }

            super.onPageStarted(view, url, favicon);
        }


    }

    /**
     * Pop-ups requested by the gateway page get a new WebView stacked inside relayWeb. It has a
     * plain WebViewClient, so its navigation is not seen by MyWebViewClient's status logic.
     */
    class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(UpayDeposit.this);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.setWebChromeClient(this);
            newWebView.setWebViewClient(new WebViewClient());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            newWebView.setLayoutParams(params);
            relayWeb.addView(newWebView);

            // hand the new WebView to the page that opened the window
            WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj;
            trans.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // remove the most recently opened window
            relayWeb.removeViewAt(relayWeb.getChildCount()-1);
        }
    }

    /**
     * Concatenates the inputs without separators and returns the SHA-512 digest as lowercase hex.
     * BigInteger drops leading zero bytes, so a digest starting 0x00 0x3f prints 126 digits and
     * gets two zeros prepended to reach 128. Returns null if SHA-512 is unavailable.
     */
    public static String generateHash(String hash_code, String MerchantId, String AMOUNT, String C_ID, String ORD_ID)
    {
        String generated_hash = null;
        String text = "";

        text = hash_code + MerchantId + AMOUNT + C_ID + ORD_ID;
        MessageDigest md;

        try {

            md = MessageDigest.getInstance("SHA-512");

            try {
                md.update(text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] digest = md.digest();
            BigInteger bigInt = new BigInteger(1,digest);
            generated_hash = bigInt.toString(16);

            // zero pad to the full 512 bits length
            while( generated_hash.length() < 128 ){
                generated_hash = "0" + generated_hash;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return generated_hash;
    }

    /**
     * The home button finishes the screen. Every item returns true, so the menu event is always
     * consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();

        }

        return true;
    }

    /**
     * Safe to call after cTimer has been set to null in onPageStarted or onDestroy.
     */
    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }

    /**
     * Starts the countdown only when no tick run is in progress and the timer still exists;
     * otherwise the call does nothing.
     */
    void startCountDown(){
        if(!IStimerrunning){
            if(cTimer!=null)
                cTimer.start();
        }
    }

    /**
     * Each extra is optional; a missing one leaves the field as "", which keeps NFC mode off
     * unless nfcMode is exactly "1".
     */
    private void getIntentData() {
        if(getIntent()!=null) {
            if (getIntent().hasExtra("nfcMode")) {
                nfcMode = getIntent().getStringExtra("nfcMode");
            }
            if (getIntent().hasExtra("cardNumber")) {
                cardNumber = getIntent().getStringExtra("cardNumber");
            }
            if (getIntent().hasExtra("expiryMonth")) {
                expiryMonth = getIntent().getStringExtra("expiryMonth");
            }
            if (getIntent().hasExtra("expiryYear")) {
                expiryYear = getIntent().getStringExtra("expiryYear");
            }
        }
    }
}
