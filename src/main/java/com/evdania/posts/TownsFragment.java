package com.evdania.posts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.android.MyZambiaAdapter;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.application.Assist;
import com.evdania.application.AssistUI;
import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Fragment to interact with the list it manages. It lists the towns retrieved from the server.
public class TownsFragment extends ListFragment {
    /**
     * Towns come in one request, with no paging and no load-more listener.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    String user, token;
    ArrayList<MyZambiaData> items;
    MyZambiaAdapter adapter;

    int versionCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);

        context = getContext();

        // Get recycler layout for this fragment and set it on this fragment
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.swipe_recycler_view, container, false);
        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);

        // Get a version Id to validate the request
        versionCode = 1;

        // Get user
        token = Assist.GetFCMToken(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        user = prefs.getString("user", "");

        // Refresh list of towns
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout", Assist.MessageType.Information);
                if(items.size() > 0){
                    adapter.notifyItemRangeRemoved(0, items.size());
                    items.clear();
                }
                loadActivityData(true);
            }
        });

        // Retrieve list data
        if (savedInstanceState != null){
            items = (ArrayList<MyZambiaData>)savedInstanceState.getSerializable("items");
        }

        boolean refresh;
        if(items == null) {
            refresh = true;
            items = new ArrayList<MyZambiaData>();
        }
        else {
            refresh = false;
            Assist.Log("Retrieving saved items for " + getActivityType().name() + " and ignoring server.", Assist.MessageType.Information);
        }

        // Setup an adapter for the recycler view
        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        if(!refresh)
            adapter.setMoreServerDataAvailable(false);
        recyclerView.setAdapter(adapter);

        // Set up the recycler view
        AssistUI.setupRecyclerView(recyclerView, this, false);

        // Load list if no items were retrieved
        if(refresh)
        {
            // The towns are fetched only when no list survived.
            loadHome(context, user, token, versionCode, true);
        }

        return swipeRefreshLayout;
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.Towns;
    }

    @Override
    public void loadActivityData(Boolean scrollDown) {
        loadHome(context, user, token, versionCode,true);
    }

    /**
     * This requests the whole town list in one call, with no offset. It authenticates with
     * ApiClient.GetAPIToken() rather than the token argument.
     */
    public void loadHome(final Context context, String user, String token, int versionCode, Boolean scrollDown){
        // Stop the refreshing indicator if active
        if(scrollDown)
            swipeRefreshLayout.setRefreshing(false);

        // Set adding items view
        adapter.addLoadingView(true);

        // Create an object for the interface or rest api.
        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);

        Assist.Log("Adding call for retrieving posts from the server.", Assist.MessageType.Information);

        // Get response from server.
        Call<MyZambiaPost> call = apiService.GetContent("GetTowns", versionCode, ApiClient.GetAPIToken(), "YOUR_API_KEY");

        // Receive the response from communicator thread and update UI thread
        call.enqueue(new Callback<MyZambiaPost>() {
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {

                // A detached fragment falls through to the else branch, which only touches the
                // adapter.
                if(response.isSuccessful() && isAdded())
                {
                    // Check server response
                    if(response.body().Succeeded) {
                        Assist.Log("Response for retrieving posts fragment from server succeeded and data was retrieved. Towns: " + response.body().PostsAll.size(), Assist.MessageType.Information);
                        // Remove load view from UI.
                        adapter.removeLoadingView(false, false);

                        // Check if there are items have been downloaded successfully
                        if(response.body().PostsAll.size() > 0)
                        {
                            // Add retrieved items to list
                            items.addAll(response.body().PostsAll);
                        }
                    }
                    else {
                        // Remove load view from UI.
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving posts from server succeeded but data could not be retrieved. Error message: " + response.body().Message, Assist.MessageType.Error);
                        Toast.makeText(getContext(), getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }
                    // This runs for both a successful reply and a reply the server marked as
                    // failed.
                    adapter.notifyDataChanged();
                }
                else
                {
                    // Remove load view from UI.
                    adapter.removeLoadingView(true, true);
                    Assist.Log("Response for retrieving posts from server failed. Response code: " + response.code(), Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                // Remove failed view from UI.
                adapter.removeLoadingView(true, true);
                Assist.Log("Response for retrieving posts from server failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
            }
        });
    }

    //region Instance State
    @Override
    public void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);

        // items is set only in onCreateView, so it is still null if state is saved before the view
        // exists, or ends in the loading row while the towns are on their way. The key is then left
        // out, and the next onCreateView does a fresh load.
        if(items != null && (items.size() == 0 || items.get(items.size() - 1).PostType != MyZambiaPostType.Loading)) {
            Assist.Log("Saving items for posts fragment. Number of items is " + items.size(), Assist.MessageType.Information);
            state.putSerializable("items", items);
        }
    }

    //endregion
}
