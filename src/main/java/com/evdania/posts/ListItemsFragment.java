/*
 * Lists posts or area summaries for one ListAction, fetched from the server in pages and shown in
 * a RecyclerView under pull-to-refresh. The action comes from the "action" argument. Its title is
 * sent as the request type, and its Subject decides whether summaries or posts are read from the
 * response. loadHome adds a loading row, enqueues the call and appends the page to the list
 * inherited from ListFragment. The load-more listener calls it again with the item count as the
 * offset. A list restored from saved state is shown without a request and with the more-data flag
 * off until a pull-to-refresh sets it again.
 */
package com.evdania.posts;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionReturnTypes;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListItemsFragment extends ListFragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Action read from the arguments. Its Subject picks which response list is read, and its title
     * is the request's action name.
     */
    ListAction fragAction;
    String token;
    /**
     * Value stored under "user" in the default shared preferences, or "" when none is stored. It
     * is passed with every request.
     */
    String user;

    int versionCode;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        context = getContext();
        // Needs an argument bundle, because getArguments() is dereferenced directly, so a fragment
        // created without arguments fails here.
        fragAction = (ListAction) getArguments().getSerializable("action");
        swipeRefreshLayout =
                (SwipeRefreshLayout) inflater
                        .inflate(R.layout.swipe_recycler_view, container,false);

        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);

        Boolean fromServer = true;

        //Version code of the api
        versionCode = 1;
        token = Assist.GetFCMToken(context);
        user = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user", "");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout",
                        Assist.MessageType.Information);
                // The removal is announced with the old size before clearing, since the size is 0
                // once cleared.
                if (items.size() > 0) {
                    adapter.notifyItemRangeRemoved(0, items.size());
                    items.clear();
                }

                // The list starts again from its first page, so later pages may be asked for again.
                adapter.setMoreServerDataAvailable(true);
                // Goes through loadActivityData, so the refresh asks for offset 0 and hides the
                // spinner before the loading row appears.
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
            // A restored list skips the first request, even when it is empty.
            fromServer = false;
        }

        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        // Marks the adapter as having no more server data for a restored list. The refresh handler
        // sets it back to true.
        if (!fromServer) {
            adapter.setMoreServerDataAvailable(false);
        }
        recyclerView.setAdapter(adapter);

        AssistUI.setupRecyclerView(recyclerView, this, true);

        // The first page is fetched only for a fresh list and only when an action was passed.
        if (fromServer && fragAction != null) {
            loadHome(context, user, token, versionCode, true, 0);
        }

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posted so the list changes after the current RecyclerView pass. The guard below
                // skips the call while the last row is a loading row, which means a page is in
                // flight.
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        if ((items.size() == 0) || (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading)){
                            // The offset is the count of items already shown. For example, after
                            // two pages of 10 items the third request uses offset 20.
                            loadHome(context, user, token, versionCode, true,
                                    items.size());
                        }
                    }
                });
            }
        });

        return swipeRefreshLayout;
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.AreaSchedule;
    }

    @Override
    public void loadActivityData(Boolean followOnLoad) {
        loadHome(context, user, token, versionCode, true, 0);
    }

    /**
     * Loads the items for the fragment's action from the server
     */
    public void loadHome(final Context context, String user, String token,
                   int versionCode, Boolean followOnLoad, int offset) {

        // Every call in this class passes true, so the spinner is hidden as each request starts
        // and the loading row added next shows progress instead.
        if (followOnLoad) {
            swipeRefreshLayout.setRefreshing(false);
        }

        //Add the loading view to indicate that loading is taking place.
        adapter.addLoadingView(true);

        Assist.Log("Enqueuing call for retrieving " + this.getActivityType().name()
                + " from the server.",Assist.MessageType.Information);

        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);

        // The request type is the action's title from Assist.GetActionTitleDescription. The call
        // also carries the stored user, the API version, ApiClient's API token, the offset and an
        // empty last argument.
        Call<MyZambiaPost> call = apiService
                .GetJobsType( Assist.GetActionTitleDescription(fragAction, context,
                                MyZambiaActionReturnTypes.Action), user, versionCode,
                                ApiClient.GetAPIToken(), "YOUR_API_KEY", offset, "");

        call.enqueue(new Callback<MyZambiaPost>() {

            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // Applied only while the fragment is attached, since getString needs a host. A
                // late response takes the failure branch, which only removes the loading row and
                // logs.
                if (response.isSuccessful() && isAdded()) {

                    if (response.body().Succeeded) {
                        // Each outcome removes the loading row added before the call, including
                        // the error branches and onFailure.
                        adapter.removeLoadingView(false, false);

                        // Area actions read PostSummaryAll and all others read PostsAll. In both,
                        // an empty page sets the no-more-data flag and shows a notice, while a
                        // non-empty page keeps the flag as it was.
                        if (fragAction.Subject == MyZambiaActionSubjects.Area){
                            Assist.Log("Response for retrieving summary from server succeeded and data was retrieved." +
                                            " Summaries retrieved: " + response.body().PostSummaryAll.size(),Assist.MessageType.Information);

                            if (response.body().PostSummaryAll.size() > 0) {
                                items.addAll(response.body().PostSummaryAll);
                            } else {
                                adapter.setMoreServerDataAvailable(false);
                                Toast.makeText(context,
                                        getString(R.string.lbl_nomoreposts), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Assist.Log("Response for retrieving jobs from server succeeded and data was retrieved." +
                                            " Jobs retrived: " + response.body().PostsAll.size(),
                                            Assist.MessageType.Information);

                            if (response.body().PostsAll.size() > 0) {
                                items.addAll(response.body().PostsAll);
                            } else {
                                adapter.setMoreServerDataAvailable(false);
                                Toast.makeText(context,
                                        getString(R.string.lbl_nomoreposts), Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving " + getActivityType().name()
                                        + " from server succeeded but data could not be retrieved. Error message: "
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

                    Assist.Log("Response for retrieving " + getActivityType().name()
                                    + " from server failed. Response code: "
                                    + response.code(),
                            Assist.MessageType.Error);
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu building is left to AssistUI, which receives this fragment.
        AssistUI.onCreateFragmentOptionsMenu(menu, this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Assist.Log("Saving current items for " + getActivityType().name() +
                        ". Number of items is " + items.size(),
                Assist.MessageType.Information);

        // Read back under the same key in onCreateView, which then skips the server and disables
        // paging.
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            savedInstanceState.putSerializable("items", items);
        }
    }
}
