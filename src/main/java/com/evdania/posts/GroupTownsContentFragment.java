/*
 * Lists the town groups that belong to one parent group, fetched page by page from the server and
 * shown in a RecyclerView inside a pull-to-refresh layout. The parent comes in as the serializable
 * "item" argument, and its post_id is sent with every request. The list and adapter fields come
 * from ListFragment, and a list saved by onSaveInstanceState is reused on recreation instead of
 * making a first request. Each request goes through loadServerPosts, whether for the first page,
 * the next page or a refresh. It adds a loading row, enqueues the call and appends the returned
 * page to the shared list when it arrives.
 */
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

public class GroupTownsContentFragment extends ListFragment {

    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Parent group read from the arguments on each creation. Its post_id is the parent id for the
     * first page, for paging, for refresh and for loadActivityData.
     */
    MyZambiaData town;
    String token;
    int versionCode;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        coordinatorLayout =
                (CoordinatorLayout) inflater
                        .inflate(R.layout.recycler_view_coord, container,false);

        swipeRefreshLayout =
                coordinatorLayout.findViewById(R.id.swiperefresh);

        // Pull-to-refresh drops the whole list and asks again for the first page. It passes
        // showRefreshing true, so loadServerPosts stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout",
                        Assist.MessageType.Information);

                refresh(true);
            }
        });
        final RecyclerView recyclerView =
                swipeRefreshLayout.findViewById(R.id.recycler_view);

        // Stays true only when no list was restored, so a saved list is shown as it is without a
        // first request.
        Boolean retrieveFromServer = true;

        if (savedInstanceState != null) {
            //Restore the fragment's state here
            items = (ArrayList) savedInstanceState.getSerializable("items");
        }

        if (items == null){
            items = new ArrayList<MyZambiaData>();
        } else {
            retrieveFromServer = false;
        }

        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        recyclerView.setAdapter(adapter);

        AssistUI.setupRecyclerView(recyclerView, this, false);

        //Version code of the api
        versionCode = 1;
        token = Assist.GetFCMToken(getContext());

        // The first page uses offset 0, with the group's post_id as the parent whose towns are
        // requested.
        // Read on every creation: paging, refresh and loadActivityData use it for a restored list too.
        if (getArguments() != null) {
            town = (MyZambiaData) getArguments().getSerializable("item");
        }
        // A first page is requested only for a fresh list. A missing argument bundle and a bundle
        // without "item" each get their own toast and no request.
        if (retrieveFromServer) {
            Bundle args = getArguments();
            if (args != null) {
				if (town != null) {
                    loadServerPosts(getContext(), 0, "", false, town.post_id);
                } else {
                    Toast.makeText(getContext(),
                            "Unable to find current group", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(),
                        "Unable to retrieve current group", Toast.LENGTH_SHORT).show();
            }
        }


        // Paging: when the adapter signals the end of the list, the next page is asked for with an
        // offset equal to the current item count.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted to the RecyclerView's queue so the list is changed after the current
                // scroll or layout pass, not inside it.
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the request while the last row is still the loading row, which
                        // means a page is already in flight. For example, with 20 posts and no
                        // loading row, the next call uses offset 20.
                        if ((items.size() == 0) || (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading)){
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

    @Override
    public void loadActivityData(Boolean followOnLoad) {
        loadServerPosts(getContext(), 0, "", false, town.post_id);
    }

    /**
     * Loads the town groups from the server
     */
    public void loadServerPosts(Context context, int offset, String metaData, Boolean showRefreshing, String postId) {

        // With showRefreshing true the pull-to-refresh spinner is hidden at once. The loading row
        // added next shows progress until the response arrives.
        if (showRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }

        //Add the loading view to indicate that loading is taking place.
        adapter.addLoadingView(true);

        Assist.Log("Enqueuing call for retrieving " + this.getActivityType().name()
                + " from the server.", Assist.MessageType.Information);

        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);

        // Asks the GetTownGroups action for the page that starts at offset under the parent
        // postId, with the API version and the FCM token.
        Call<MyZambiaPost> call = apiService
                .GetGroups("GetTownGroups", versionCode, token, "YOUR_API_KEY",
                        offset, postId);

        call.enqueue(new Callback<MyZambiaPost>() {

            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // Results are applied only while the fragment is still attached, since getString
                // and getActivity need a host. A late response after detach takes the failure
                // branch.
                if (response.isSuccessful() && isAdded()) {

                    if (response.body().Succeeded) {

                        Assist.Log("Response for retrieving " + getActivityType().name()
                                        + " from server succeeded and data was retrieved. Number of records: "
                                        + response.body().PostsAll.size(),
                                Assist.MessageType.Information);

                        // Each outcome removes the loading row added before the call, including
                        // the error branches and onFailure.
                        adapter.removeLoadingView(false, false);
                        // An empty page ends paging and shows a notice. A non-empty page is
                        // appended after the current items and keeps paging on.
                        if (response.body().PostsAll.size() > 0) {
                            items.addAll(response.body().PostsAll);
                            adapter.setMoreServerDataAvailable(true);
                        } else {
                            adapter.setMoreServerDataAvailable(false);
                            Toast.makeText(getActivity(),
                                    getString(R.string.lbl_nomoreposts), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving " + getActivityType().name()
                                        + " from server succeeded but data could not be retrieved. Error message: "
                                        + response.body().Message,
                                Assist.MessageType.Error);
                        Toast.makeText(getActivity(),
                                getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }

                    // One adapter refresh covers both the success case and the server-reported
                    // error case.
                    adapter.notifyDataChanged();

                } else {
                    adapter.removeLoadingView(true, true);

                    Assist.Log("Response for retrieving " + getActivityType().name()
                            + " from server failed. Response code: "
                            + response.code(),Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                adapter.removeLoadingView(true, true);

                Assist.Log("Response for retrieving " + getActivityType().name()
                                + " from server failed. Error details: "
                                + t.getMessage(),
                        Assist.MessageType.Error);
            }
        });
    }

    /**
     * The removal is announced with the old size before clearing, since the count is 0 afterwards.
     * Then offset 0 is requested for the same parent.
     */
    private void refresh(Boolean showRefreshing){
        if (items.size() > 0) {
            adapter.notifyItemRangeRemoved(0, items.size());
            items.clear();
        }

        loadServerPosts(getContext(), 0, "", showRefreshing, town.post_id);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Assist.Log("Saving current items for " + getActivityType().name() +
                        ". Number of items is " + items.size(),
                Assist.MessageType.Information);

        // Stored under the same "items" key that onCreateView reads back.
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            savedInstanceState.putSerializable("items", items);
        }
    }
}
