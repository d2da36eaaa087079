/*
 * Shows the how-to-pay page as HTML in a WebView and takes that HTML from the API's handshake
 * response. On first creation it reads the saved "user" preference and the FCM token, then sends a
 * ServerHandshake call. The callback takes Config.config_about from the response body, keeps it in
 * aboutHtml and loads it into the WebView. aboutHtml is written to the saved state, so after
 * rotation the page is rebuilt from memory without a network call. Callbacks check isAdded before
 * touching views or resources, because a response can arrive after the fragment is detached.
 */
package com.evdania.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.application.Assist;
import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaPost;

import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renders content of the how to pay webpage
 * 
 */
public class HowToPayContentFragment  extends ListFragment {
    /**
     * aboutHtml holds the page content once loaded and is the only state carried across
     * recreation.
     */
    String aboutHtml, user, token;
    FrameLayout frameLayout;
    int versionCode;
    ProgressBar progressBar;
    WebView webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set hasOptionsMenu = true to notify frag that it has an action menu
        setHasOptionsMenu(true);

        //inflates the layout to be used
        frameLayout = (FrameLayout) inflater.inflate(R.layout.about_content, container, false);

        // The progress bar and the WebView swap visibility through showProgress.
        progressBar = frameLayout.findViewById(R.id.progress_load);

        webview = frameLayout.findViewById(R.id.webview);
        //enableJavaScript in the webview
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        //setup up the current rendered html before rotating (if applicable)
        if(savedInstanceState != null){
            // The value is null if nothing had loaded before the state was saved, and that case
            // falls through to a fresh fetch below.
            aboutHtml = savedInstanceState.getString("abouthtml");
        }

        //Load the content from the server or from the saved state
        if(aboutHtml == null){  //no content saved from before
            versionCode = 1;
            token = Assist.GetFCMToken(context);

            // Falls back to an empty string when no user has been stored.
            user = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user", "");
            performServerHandshake(getContext(), user, token, versionCode);
        }else{ //load the values saved from before
            Assist.Log("Restoring saved about HTML for about", Assist.MessageType.Information);
            // The loader is hidden at once because no request is pending in this branch.
            showProgress(false);
            loadContent();
        }

        return frameLayout;
    }

    private void loadContent(){
        // Nothing is loaded until content exists, which keeps the WebView blank while the request
        // is in flight.
        if(aboutHtml !=null) {
            webview.loadData(aboutHtml, "text/html; charset=utf-8", "UTF-8");
        }
    }

    /***
     * Retrieves this fragment's activity
     * @return Current activity
     */
    @Override
    public MyZambiaActivity getActivityType(){
        // onSaveInstanceState uses this value in its log message.
        return MyZambiaActivity.About;
    }

    /**
     * Handshakes with the api server and loads the returned page content
     * @param token        current user's notification token
     */
    public void performServerHandshake(final Context context, String user, String token, final int versionCode){
        Assist.Log("Performing Handshake with server:", Assist.MessageType.Information);
        final ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);
        Call<MyZambiaPost> call = apiService.ServerHandshake("HandShake", versionCode,
                token, "YOUR_API_KEY", TimeZone.getDefault().getID());

        // Retrofit's enqueue runs the request in the background and delivers these callbacks on
        // the Android main thread.
        call.enqueue(new Callback<MyZambiaPost>(){
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response){
                // showProgress reads getResources, which needs the fragment to be attached.
                if(isAdded()) {
                    showProgress(false);
                }
                // Non-2xx codes reach the else branch, while network and parsing errors go to
                // onFailure instead.
                if (response.isSuccessful()) {
                    if(isAdded()) {
                        Assist.Log("Handshake succeeded" + response.code(), Assist.MessageType.Information);
                        // The content is kept before loading, so a rotation after this point
                        // restores it without another request.
                        aboutHtml = response.body().Config.config_about;
                        loadContent();
                    }
                } else {
                    Assist.Log("Handshake failed. Response code: " + response.code(), Assist.MessageType.Error);
                    if(isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t){
                if(isAdded()) {
                    showProgress(false);
                    Toast.makeText(getContext(), getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                }

                Assist.Log("Handshake failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
            }
        });
    }

    /**
     * Toggles the progress bar views hiding and showing
     * @param show loader or hide it
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set at once and again when the animation ends, so the final state holds
        // even if the fade is cut short.
        webview.setVisibility(show ? View.GONE : View.VISIBLE);
        webview.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                webview.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        // The progress bar always takes the opposite state to the WebView.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Stores data which should not change at regardless runtime configuration changes
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        Assist.Log("Saving current about html for " + getActivityType().name(), Assist.MessageType.Information);
        // Storing aboutHtml here lets onCreateView skip the handshake after recreation.
        outState.putSerializable("abouthtml", aboutHtml);
    }
}
