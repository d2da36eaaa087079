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
 * Lists the areas of the group passed in the arguments under "item". Areas load page by page from
 * GetGroupAreas, and the list survives recreation through the "items" state key.
 */
public class AreaGroupsContentFragment extends ListFragment {
    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout coordinatorLayout;

    int versionCode;
    String token;
    MyZambiaData group;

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
        // A list saved by onSaveInstanceState under the same "items" key is reused as is, and no
        // request is made for it.
        if (savedInstanceState != null) {
            items = (ArrayList<MyZambiaData>)savedInstanceState.getSerializable("items");
        }
        // items may still hold rows from an earlier view of this same instance; only when it is
        // null is a first page requested.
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
        // The token and versionCode are sent with every request this fragment makes.
        token = Assist.GetFCMToken(getContext());

        //Load posts from the server on recycler view creation
        // Read on every creation: paging, refresh and loadActivityData use it for a restored list too.
        if (getArguments() != null) {
            group = (MyZambiaData) getArguments().getSerializable("item");
        }
        if (loadData) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (group != null) {
                    loadServerPosts(getContext(), 0, "", false, group.post_id);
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
                // Posting defers the load to a later main-thread pass, so the adapter is not
                // changed from inside the call that raised onLoadMore.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //Load more data after the current items unless a load is already in progress
                        if (items.size() == 0 || items.get(items.size() - 1).PostType != MyZambiaPostType.Loading) {
                            // skip is the number of rows held, so with 20 rows loaded the next
                            // request skips 20 and asks for the rows after them.
                            loadServerPosts(getContext(), items.size(), "", false, group.post_id);
                        }
                    }
                });
            }
        });

        return coordinatorLayout;
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.AreaGroups;
    }

    /**
     * Restarts at skip 0 but keeps the current items, unlike refresh; usingPullToRefresh is not
     * used.
     */
    @Override
    public void loadActivityData(Boolean usingPullToRefresh) {
        loadServerPosts(getContext(), 0, "", false, group.post_id);
    }

    /**
     * Loads posts from server.
     * @param context Not used.
     * @param skip Specifies how many records should be skipped.
     * @param query Not used.
     * @param showRefreshing If true, the refresh animation of the SwipeRefreshLayout is stopped.
     * @param groupId Id of the group whose areas are loaded.
     */
    public void loadServerPosts(Context context, int skip, String query, Boolean showRefreshing, String groupId){

        //Stop the refresh animation of the SwipeRefreshLayout if requested
        if (showRefreshing) {
            // Only refresh(true), reached from a pull-down, passes true here.
            swipeRefreshLayout.setRefreshing(false);
        }//..end if

        //Show the loading item at the end of the current list
        adapter.addLoadingView(true);

        Assist.Log("Enqueuing call for retrieving " + getActivityType().name() + " from the server.", Assist.MessageType.Information);

        //Initialize the API service interface and create the request
        Call<MyZambiaPost> call = ApiClient.initializeInterface().create(ApiInterface.class).GetGroupAreas(
                "GetGroupAreas",
                versionCode,
                token,
                "YOUR_API_KEY",
                skip,
                groupId
        );

        //Perform the enqueued request asynchronously
        call.enqueue(new Callback<MyZambiaPost>() {
            // Retrofit on Android runs this callback on the main thread, so views and the adapter
            // are updated directly. A 2xx reply that arrives after the fragment was detached also
            // goes to the else branch, because getString and the toasts need an attached fragment.
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {

                //Check if the response was successful and the fragment is still attached
                if(response.isSuccessful() && (AreaGroupsContentFragment.this.isAdded())) {
                    // isSuccessful covers only the HTTP status; Succeeded is the server's own
                    // result flag in the body.
                    if(response.body().Succeeded) {
                        // The loading row is removed before new rows are appended, so it never
                        // sits between old and new rows.
                        Assist.Log("Response for retrieving " + getActivityType().name() + " from server succeeded and data was retrieved. Number of records: " + response.body().PostsAll.size(), Assist.MessageType.Information);

                        //Clear the progress bar
                        adapter.removeLoadingView(false, false);

                        // An empty page is the only signal that paging has ended; any non-empty
                        // page, however short, keeps more data enabled.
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

            // Network errors and errors building the request or reading the response land here;
            // only the adapter and the log are touched, attached or not.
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
            // The removal is announced before clear while items.size() still has the old count:
            // with 25 rows positions 0 to 24 go, whereas after clear the count would be 0.
            adapter.notifyItemRangeRemoved(0, items.size());
            items.clear();
        }//..end if

        //Load new posts from the server
        loadServerPosts(getContext(), 0, "", showRefreshing, group.post_id);

    }//..method refresh

    /**
     * Saves the current items so that they can be restored in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Call the superclass method
        super.onSaveInstanceState(outState);

        // The list is stored through Java serialization, so every MyZambiaData in it must be
        // serializable; onCreateView reads it back under the same key.
        Assist.Log("Saving current items for " + getActivityType().name() + ". Number of items is " + items.size(), Assist.MessageType.Information);
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            outState.putSerializable("items", items);
        }

    }//..method onSaveInstanceState
}
