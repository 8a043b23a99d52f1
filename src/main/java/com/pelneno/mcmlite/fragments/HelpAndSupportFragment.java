/*
 * Shows the help and support page in an embedded web view. The page is the FAQ address from the
 * saved investerModel, with the user's email and full name URL-encoded as query parameters. The
 * web view client shows the progress bar while a page loads, hides it when loading finishes or
 * fails, and keeps every followed link inside the same view. A touch listener pins each gesture's
 * horizontal position to where it started and consumes multi-touch events, so the page scrolls
 * only vertically.
 */
package com.pelneno.mcmlite.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.models.InvesterModel;

import im.delight.android.webview.AdvancedWebView;

import io.paperdb.Paper;

public class HelpAndSupportFragment extends Fragment {

    private View mView;
    private ImageView iv_start, iv_end;
    private InvesterModel investerModel = new InvesterModel();
    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private Button btn_faq, btn_contact;
    private boolean isFAQ = true;

    public HelpAndSupportFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_help_and_support, container, false);

        // With nothing stored, the empty default model is used.
        if (Paper.book().read("investerModel") != null)
            investerModel = Paper.book().read("investerModel");
        // initView must run before initWebView, which configures the web view and progress bar it
        // finds.
        initView();
        initWebView();
        setListeners();
        // Uri.encode percent-encodes the values, e.g. the name "Ann Lee" is sent as "Ann%20Lee".
        webView.loadUrl(investerModel.getLinksModel().getHelp_support_faq() + "?email=" + Uri.encode(investerModel.getEmail()) + "&name=" + Uri.encode(investerModel.getFullname()));
        return mView;
    }

    private void setListeners() {
    }

    private void initView() {
        webView = mView.findViewById(R.id.webView);
        progressBar = mView.findViewById(R.id.progressBar);
    }

    private void initWebView() {

        webView.setWebChromeClient(new MyWebChromeClient(getActivity()));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same view; returning true tells the web view the
                // load was already handled.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
                // Rebuilds the activity's options menu when the page fails, unless the fragment
                // has already left its activity.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

        });

        // Cache and history are cleared before the first page loads.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        // keep the page from scrolling sideways by pinning touches to the initial x position
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() > 1) {
                    // Returning true consumes multi-touch events, so pinch gestures never reach
                    // the page.
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Example: a press at x=120 followed by a drag to x=180 reaches the page
                        // as x=120, so only the vertical movement remains; returning false passes
                        // the rewritten event on to the web view.
                        m_downX = event.getX();
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE: {
                        event.setLocation(m_downX, event.getY());
                    }
                    break;
                }

                return false;
            }
        });
    }

    /**
     * x position of the most recent ACTION_DOWN, shared with the touch listener above.
     */
    private float m_downX;

    private void setTopButtons() {
        if (isFAQ) {

            btn_faq.setBackground(getResources().getDrawable(R.drawable.thank_you_button_bg));
            btn_faq.setTextColor(Color.parseColor("#707070"));

            btn_contact.setBackground(null);
            btn_contact.setTextColor(Color.parseColor("#707070"));

        } else {

            btn_faq.setBackground(getResources().getDrawable(R.drawable.thank_you_button_bg));
            btn_faq.setTextColor(Color.parseColor("#707070"));

            btn_contact.setBackground(null);
            btn_contact.setTextColor(Color.parseColor("#707070"));

        }

    }

    /**
     * Keeps the context it is given; with no overrides it behaves like the default
     * WebChromeClient.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }

    }

}
