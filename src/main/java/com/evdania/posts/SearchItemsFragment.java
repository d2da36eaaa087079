/*
 * Searches areas on the server for the text passed as the "query" argument and shows the results
 * page by page in a RecyclerView under pull-to-refresh. loadHome adds a loading row, enqueues a
 * GetAreasBySearch call and appends the returned page to the list inherited from ListFragment. The
 * load-more listener calls it again with the item count as the offset, and pull-to-refresh clears
 * the list and starts at offset 0. A list restored from saved state is shown without a request and
 * with the adapter's more-data flag off until a refresh sets it again.
 */
package com.evdania.posts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchItemsFragment extends ListFragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Search text from the arguments, sent unchanged with the first page, each later page and each
     * refresh.
     */
    String query;
    String token;
    String user;

    int versionCode;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        context = getContext();
        // Needs an argument bundle, since getArguments() is dereferenced directly.
        query = getArguments().getString("query");

        swipeRefreshLayout =
                (SwipeRefreshLayout) inflater
                        .inflate(R.layout.swipe_recycler_view, container,false);

        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);

        Boolean fromServer = true;

        //Version code of the api
        versionCode = 1;
        token = Assist.GetFCMToken(context);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout",
                        Assist.MessageType.Information);
                // The removal is announced with the old size before clearing, because the size is
                // 0 afterwards.
                if (items.size() > 0) {
                    adapter.notifyItemRangeRemoved(0, items.size());
                    items.clear();
                }

                // The list starts again from its first page, so later pages may be asked for again.
                adapter.setMoreServerDataAvailable(true);
                // Goes through loadActivityData, so the refresh asks for offset 0 with the same
                // query.
                loadActivityData(true);

            }
        });

        if (savedInstanceState != null) {
            //Restore the fragment's state here
            items = (ArrayList) savedInstanceState.getSerializable("items");
        }

        if (items == null){
            items = new ArrayList<>();
        } else {
            Assist.Log("Retrieving saved items for " + getActivityType().name() +
                            " and ignoring server.",
                    Assist.MessageType.Information);
            // Any restored list skips the first search, even an empty one.
            fromServer = false;
        }

        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        if (!fromServer) {
            adapter.setMoreServerDataAvailable(false);
        }
        recyclerView.setAdapter(adapter);

        AssistUI.setupRecyclerView(recyclerView, this, true);

        // The first page is fetched only for a fresh list and only when a query was passed.
        if (fromServer && query != null) {
            loadHome(context, token, versionCode, true, 0, query);
        }

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted to the RecyclerView's queue so the list is changed after the current
                // scroll or layout pass.
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the request while the last row is still the loading row, which
                        // means a page is already in flight. With 15 results shown and no loading
                        // row, the next search uses offset 15.
                        if ((items.size() == 0) || (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading)){
                            loadHome(context, token, versionCode,
                                    true, items.size(), query);
                        }
                    }
                });
            }
        });

        return swipeRefreshLayout;
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.Search;
    }

    @Override
    public void loadActivityData(Boolean followOnLoad) {
        loadHome(context, token, versionCode, true, 0, query);
    }

    /**
     * Loads the search results for the query from the server
     */
    public void loadHome(Context context, String token, int versionCode,
                         Boolean followOnLoad, int offset, String query) {

        // Every call in this class passes true, so the spinner is hidden as each search starts and
        // the loading row shows progress instead.
        if (followOnLoad) {
            swipeRefreshLayout.setRefreshing(false);
        }

        //Add the loading view to indicate that loading is taking place.
        adapter.addLoadingView(true);

        Assist.Log("Enqueuing call for searching " + this.getActivityType().name()
                + " from the server.",Assist.MessageType.Information);

        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);

        // Calls the GetAreasBySearch action with the API version, the FCM token, the offset and
        // the search text.
        Call<MyZambiaPost> call = apiService
                .GetBySearch("GetAreasBySearch", versionCode, token,
                        "YOUR_API_KEY", offset, query);

        call.enqueue(new Callback<MyZambiaPost>() {

            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // Applied only while the fragment is attached, since getString needs a host. A
                // late response falls to the error branch, which only removes the loading row and
                // logs.
                if (response.isSuccessful() && isAdded()) {
                    if (response.body().Succeeded) {
                        // Each outcome removes the loading row added before the call, including
                        // the error branches and onFailure.
                        adapter.removeLoadingView(false, false);

                        Assist.Log("Response for searching server succeeded and data was retrieved. " +
                                        "Towns retrieved: " + response.body().PostsAll.size(),
                                Assist.MessageType.Information);

                        // An empty page marks the adapter as having no more data and shows a
                        // notice. A non-empty page is appended and leaves the flag as it was.
                        if (response.body().PostsAll.size() > 0) {
                            items.addAll(response.body().PostsAll);
                        } else {
                            adapter.setMoreServerDataAvailable(false);
                            Toast.makeText(context,
                                    getString(R.string.lbl_nomoreposts), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for searching server succeeded but data " +
                                        "could not be retrieved. Error message: "
                                        + response.body().Message,
                                Assist.MessageType.Error);
                        Toast.makeText(getContext(),
                                getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }

                    // One adapter refresh covers both the success case and the server-reported
                    // error case.
                    adapter.notifyDataChanged();

                } else {
                    adapter.removeLoadingView(true, true);

                    Assist.Log("Response for searching failed. Response code: "
                                    + response.code(),
                            Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                adapter.removeLoadingView(true, true);

                Assist.Log("Response for searching server failed. Error details: "
                                + t.getMessage(),
                        Assist.MessageType.Error);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu building is left to AssistUI with this fragment.
        AssistUI.onCreateFragmentOptionsMenu(menu, this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Assist.Log("Saving current items for searching" +
                        ". Number of items is " + items.size(),
                Assist.MessageType.Information);

        // Read back under "items" in onCreateView, which then skips the server and stops paging.
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            savedInstanceState.putSerializable("items", items);
        }
    }
}
