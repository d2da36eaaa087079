/*
 * Shows this device's notifications in a pull-to-refresh list backed by a MyZambiaAdapter over the
 * shared items list. onCreateView either keeps a saved list with paging off or loads the first
 * page; after that the adapter's load-more listener asks for the next page at an offset equal to
 * the list size. Each loadNotifications call puts a Loading row on the list, enqueues
 * GetUserNotifications with the device's FCM token, and in the callback removes that row and
 * appends results, adds a retry row or ends paging. Pull to refresh clears the list and starts
 * again from offset 0.
 */
package com.evdania.app;

import android.os.Bundle;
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
import com.evdania.features.MyZambiaPost;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the notifications this device received, newest first, paged by offset.
 */
public class UserNotificationsFragment extends ListFragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * FCM token of this device, sent with every notifications request.
     */
    String token;

    int versionCode;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        context = getContext();

        swipeRefreshLayout =
                (SwipeRefreshLayout) inflater
                        .inflate(R.layout.swipe_recycler_view, container, false);

        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);

        // Turned off below when a list already exists, so that list is shown instead of a first
        // load.
        Boolean fromServer = true;

        //Version code of the api
        versionCode = 1;
        token = Assist.GetFCMToken(context);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout",
                        Assist.MessageType.Information);
                // The count is read before clear, which would make it zero.
                if (items.size() > 0) {
                    adapter.notifyItemRangeRemoved(0, items.size());
                    items.clear();
                }

                // The list starts again from its first page, so later pages may be asked for again.
                adapter.setMoreServerDataAvailable(true);
                loadActivityData(true);
            }
        });

        if (savedInstanceState != null) {
            //Restore the fragment's state here
            items = (ArrayList) savedInstanceState.getSerializable("items");
        }

        // items is null on a first creation with nothing saved; it is non-null when restored above
        // or when this fragment instance recreates its view and still holds its earlier list.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            Assist.Log("Retrieving saved items for " + getActivityType().name() +
                            " and ignoring server.",
                    Assist.MessageType.Information);
            fromServer = false;
        }

        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        // A list shown without loading does not page on scroll; a pull to refresh turns paging
        // back on.
        if (!fromServer) {
            adapter.setMoreServerDataAvailable(false);
        }
        recyclerView.setAdapter(adapter);

        // true adds a vertical divider between rows.
        AssistUI.setupRecyclerView(recyclerView, this, true);

        if (fromServer) {
            loadNotifications(0);
        }

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // onLoadMore runs inside onBindViewHolder; posting defers the request, which adds
                // a row and notifies the adapter, until that bind pass is over.
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // A trailing Loading row means a request is running. The next offset is
                        // the count shown.
                        if (!waitsForPage()) {
                            // With 20 notifications shown the request asks for offset 20.
                            loadNotifications(items.size());
                        }
                    }
                });
            }
        });

        return swipeRefreshLayout;
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.UserNotifications;
    }

    @Override
    public void loadActivityData(Boolean followOnLoad) {
        // followOnLoad is not used; a reload always starts at offset 0 and appends to whatever
        // items holds, which onRefresh clears first.
        loadNotifications(0);
    }

    /**
     * Loads one page of this device's notifications from the server
     */
    public void loadNotifications(int offset) {
        // The swipe spinner stops here, since the Loading row shows progress instead;
        // addLoadingView also sets isLoading so its own row does not ask for another page.
        swipeRefreshLayout.setRefreshing(false);

        //Add the loading view to indicate that loading is taking place.
        adapter.addLoadingView(true);

        Assist.Log("Enqueuing call for retrieving " + this.getActivityType().name()
                + " from the server.", Assist.MessageType.Information);

        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);

        // versionCode goes with each call; offset is the number of notifications already shown.
        Call<MyZambiaPost> call = apiService
                .GetUserNotifications("GetUserNotifications", versionCode, token,
                        "YOUR_API_KEY", offset);

        call.enqueue(new Callback<MyZambiaPost>() {

            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // A response that arrives after the fragment is detached takes the failure branch
                // below and gets a retry row, since getString would throw on a detached fragment.
                if (response.isSuccessful() && isAdded()) {
                    if (response.body().Succeeded) {
                        // The Loading row is removed before new items are appended, so it never
                        // sits between pages.
                        adapter.removeLoadingView(false, false);

                        Assist.Log("Response for retrieving notifications succeeded. " +
                                        "Notifications retrieved: " + response.body().Notifications.size(),
                                Assist.MessageType.Information);

                        // An empty page ends paging.
                        if (response.body().Notifications.size() > 0) {
                            // Rows are appended without per-row notifications; notifyDataChanged
                            // below refreshes them all.
                            items.addAll(response.body().Notifications);
                        } else {
                            // Paging stops and a toast reports that there is nothing more.
                            adapter.setMoreServerDataAvailable(false);
                            Toast.makeText(context,
                                    getString(R.string.lbl_nomoreposts), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The server answered but reported failure: no retry row is added and
                        // paging stays off until a pull to refresh.
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving notifications succeeded but data " +
                                        "could not be retrieved. Error message: "
                                        + response.body().Message,
                                Assist.MessageType.Error);
                        Toast.makeText(getContext(),
                                getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }

                    // Reached after both Succeeded branches; it also clears the adapter's
                    // isLoading so paging can go on.
                    adapter.notifyDataChanged();

                } else {
                    // An HTTP error or a detached fragment leaves a retry row and stops paging;
                    // paging resumes only through that row or a pull to refresh.
                    adapter.removeLoadingView(true, true);

                    Assist.Log("Response for retrieving notifications failed. Response code: "
                                    + response.code(),
                            Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                // A network or conversion failure is handled like an HTTP error.
                adapter.removeLoadingView(true, true);

                Assist.Log("Response for retrieving notifications failed. Error details: "
                                + t.getMessage(),
                        Assist.MessageType.Error);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Read back under "items" in onCreateView, which then skips the server.
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            savedInstanceState.putSerializable("items", items);
        }
    }
}
