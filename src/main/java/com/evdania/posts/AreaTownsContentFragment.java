package com.evdania.posts;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.android.MyZambiaAdapter;
import com.evdania.android.OnLoadMoreListener;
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

/**
 * Lists the areas of the town passed in the arguments under "item". Areas load in pages from
 * GetAreas, and the list is kept across recreation through the "items" state key.
 */
public class AreaTownsContentFragment extends ListFragment {

    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout coordinatorLayout;

    int versionCode;
    String token;
    MyZambiaData town;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        //Inflate the layout for this fragment
        coordinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.recycler_view_coord, container, false);

        //Assign reference to the SwipeRefreshLayout instance to enable pulling down and refresh the data in the recycler view
        swipeRefreshLayout = coordinatorLayout.findViewById(R.id.swiperefresh);

        //Define the refresh listener for the SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout", Assist.MessageType.Information);

                //Reload posts from the server
                refresh(true);
            }
        });

        //Assign reference to the Recycler view instance
        final RecyclerView recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);

        //Assign posts from the saved instance state
        boolean loadData = false;
        // A list saved under the "items" key is taken as is, and no first request is sent for it.
        if (savedInstanceState != null) {
            items = (ArrayList<MyZambiaData>)savedInstanceState.getSerializable("items");
        }
        // items may already hold rows from an earlier view of this instance; a fresh first page is
        // requested only when it is null.
        if (items == null) {
            items = new ArrayList<MyZambiaData>();
            loadData = true;
        }

        //Set the adapter
        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        recyclerView.setAdapter(adapter);

        //Set up recycler view
        AssistUI.setupRecyclerView(recyclerView, this, false);

        //Set API parameter variables
        versionCode = 1;
        // versionCode and the token go with every request from this fragment.
        token = Assist.GetFCMToken(getContext());

        //Load posts from the server on recycler view creation
        // Read on every creation: paging, refresh and loadActivityData use it for a restored list too.
        if (getArguments() != null) {
            town = (MyZambiaData) getArguments().getSerializable("item");
        }
        if (loadData) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (town != null) {
                    loadServerPosts(getContext(), 0, "", false, town.post_id);
                }
                else {
                    Toast.makeText(getContext(), "Unable to find current group", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getContext(), "Unable to retrieve current group", Toast.LENGTH_SHORT).show();
            }
        }

        //Set the OnLoadMoreListener on the adapter. Paging will be required if it is set.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting moves the load to a later main-thread pass, so the adapter is not
                // modified inside the call that raised onLoadMore.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //Load more data after the current items unless a load is already in progress
                        if (items.size() == 0 || items.get(items.size() - 1).PostType != MyZambiaPostType.Loading) {
                            // skip equals the rows already held: with 30 rows the request skips 30
                            // and returns what follows them.
                            loadServerPosts(getContext(), items.size(), "", false, town.post_id);
                        }
                    }
                });
            }
        });

        return coordinatorLayout;
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.AreaTowns;
    }

    /**
     * Starts again at skip 0 without clearing items, unlike refresh; usingPullToRefresh is
     * ignored.
     */
    @Override
    public void loadActivityData(Boolean usingPullToRefresh) {
        loadServerPosts(getContext(), 0, "", false, town.post_id);
    }

    /**
     * Loads posts from server.
     * @param context Not used.
     * @param skip Specifies how many records should be skipped.
     * @param query Not used.
     * @param showRefreshing If true, the refresh animation of the SwipeRefreshLayout is stopped.
     * @param townId Id of the town whose areas are loaded.
     */
    public void loadServerPosts(Context context, int skip, String query, Boolean showRefreshing, String townId){

        //Stop the refresh animation of the SwipeRefreshLayout if requested
        if (showRefreshing) {
            // refresh(true) from a pull-down is the only caller passing true.
            swipeRefreshLayout.setRefreshing(false);
        }//..end if

        //Show the loading item at the end of the current list
        adapter.addLoadingView(true);

        Assist.Log("Enqueuing call for retrieving " + getActivityType().name() + " from the server.", Assist.MessageType.Information);

        //Initialize the API service interface and create the request
        Call<MyZambiaPost> call = ApiClient.initializeInterface().create(ApiInterface.class).GetAreas(
                "GetAreas",
                versionCode,
                token,
                "YOUR_API_KEY",
                skip,
                townId
        );

        //Perform the enqueued request asynchronously
        call.enqueue(new Callback<MyZambiaPost>() {
            // Retrofit on Android delivers this on the main thread, so views can be touched here.
            // A 2xx reply reaching a detached fragment falls to the else branch, since getString
            // and the toasts need the fragment attached.
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {

                //Check if the response was successful and the fragment is still attached
                if(response.isSuccessful() && (AreaTownsContentFragment.this.isAdded())) {
                    // isSuccessful checks only the HTTP status; Succeeded is the server's result
                    // flag inside the body.
                    if(response.body().Succeeded) {
                        // Removing the loading row before appending keeps it from ending up
                        // between old and new rows.
                        Assist.Log("Response for retrieving " + getActivityType().name() + " from server succeeded and data was retrieved. Number of records: " + response.body().PostsAll.size(), Assist.MessageType.Information);

                        //Clear the progress bar
                        adapter.removeLoadingView(false, false);

                        // Only an empty page stops paging; any page with rows, even a short one,
                        // leaves more data enabled.
                        if (response.body().PostsAll.size() > 0) {
                            //Add the items returned from the server to the main list of posts
                            items.addAll(response.body().PostsAll);

                            //More data may be available from the server
                            adapter.setMoreServerDataAvailable(true);
                        } else {
                            //No more items were returned
                            adapter.setMoreServerDataAvailable(false);

                            //Notify user that there no more posts
                            Toast.makeText(getActivity(), getString(R.string.lbl_nomoreposts), Toast.LENGTH_LONG).show();
                        }

                    }
                    else {

                        //Clear the progress bar
                        adapter.removeLoadingView(false, true);

                        //Log the error message
                        Assist.Log("Response for retrieving " + getActivityType().name() + " from server succeeded but data could not be retrieved. Error message: " + response.body().Message, Assist.MessageType.Error);

                        //Notify user of the failure
                        Toast.makeText(getActivity(), getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }

                    adapter.notifyDataChanged();
                }
                else {

                    //Clear the progress bar
                    adapter.removeLoadingView(/*errorloading*/true, true);

                    //Log the error message
                    Assist.Log("Response for retrieving " + getActivityType().name() + " from server failed. Response code: " + response.code(), Assist.MessageType.Error);
                }
            }

            // Network failures and errors creating the request or reading the response arrive
            // here; only the adapter and the log are used.
            @Override
            public void onFailure(Call<MyZambiaPost>call, Throwable t) {

                //Clear the progress bar
                adapter.removeLoadingView(/*errorloading*/true, true);

                //Log the error message
                Assist.Log("Response for retrieving " + getActivityType().name() + " from server failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
            }
        });

    }//..method loadServerPosts

    /**
     * Refreshes the list by clearing it of existing posts before loading fresh ones from the server.
     * @param showRefreshing If true, the refresh animation of the SwipeRefreshLayout is stopped.
     */
    private void refresh(Boolean showRefreshing) {

        //Remove the current posts
        if (items.size() > 0) {
            // Announce the removal while items.size() still gives the old count: 25 rows means
            // positions 0 to 24, but after clear it would be 0.
            adapter.notifyItemRangeRemoved(0, items.size());
            items.clear();
        }//..end if

        //Load new posts from the server
        loadServerPosts(getContext(), 0, "", showRefreshing, town.post_id);

    }//..method refresh

    /**
     * Saves the current items so that they can be restored in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Call the superclass method
        super.onSaveInstanceState(outState);

        // Java serialization stores the whole list, so each MyZambiaData must be serializable;
        // onCreateView restores it from the same key.
        Assist.Log("Saving current items for " + getActivityType().name() + ". Number of items is " + items.size(), Assist.MessageType.Information);
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            outState.putSerializable("items", items);
        }

    }//..method onSaveInstanceState
}
