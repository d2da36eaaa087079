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
import com.evdania.android.OnLoadMoreListener;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.application.Assist;
import com.evdania.application.AssistUI;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Fragment to interact with the list it manages. It lists the summary items
// filtered by the action passed in the fragment arguments.
public class SummaryItemsFragment extends ListFragment {
    /**
     * The list items, adapter and context are not declared in this class, so they come from
     * ListFragment.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    String user, token;

    /**
     * loadHome reads fragAction's Id and Subject, so any request made while this is null throws.
     */
    ListAction fragAction; // Caller action used to filter the list.
    int versionCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);

        context = getContext();

        // Retrieve selected action from argument bundle. This filter is being applied to fragment list.
        fragAction = (ListAction) this.getArguments().getSerializable("action");

        // Get recycler layout for this fragment and set it on this fragment
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.swipe_recycler_view, container, false);
        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);

        // Get a version Id to validate the request
        versionCode = 1;

        // Get user
        token = Assist.GetFCMToken(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        user = prefs.getString("user", "");

        // Refresh list for summary activity jobs
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout", Assist.MessageType.Information);
                if(items.size() > 0){
                    // The count is taken before clear(); once the list is cleared, items.size() is
                    // 0 and the removal notice would cover nothing.
                    adapter.notifyItemRangeRemoved(0, items.size());
                    items.clear();
                }
                // The list starts again from its first page, so later pages may be asked for again.
                adapter.setMoreServerDataAvailable(true);
                // This always restarts from offset 0 and never uses scrollDown.
                loadActivityData(true);
            }
        });

        // Retrieve list data
        if (savedInstanceState != null){
            items = (ArrayList<MyZambiaData>)savedInstanceState.getSerializable("items");
        }

        boolean refresh;
        // A list that is still set, whether restored or kept from an earlier view, is shown as it
        // is and the server is not asked.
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
        // A restored list is marked as having no more server data.
        if(!refresh)
            adapter.setMoreServerDataAvailable(false);
        recyclerView.setAdapter(adapter);

        // Set up the recycler view
        AssistUI.setupRecyclerView(recyclerView, this, true);

        // Load list if no items were retrieved
        if(refresh && fragAction != null)
        {
            // The first page is requested only when nothing was restored and an action was
            // supplied.
            loadHome(context, user, token, versionCode, true, 0);
        }

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the adapter changes in loadHome until after the current
                // RecyclerView callback has returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check if item list is empty
                        if(items.size() != 0) {
                            // Check if already adding loading data
                            if (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading) {
                                // If the last row is the Loading placeholder, a request is already
                                // in flight. Otherwise the current size is the offset: with 20
                                // rows loaded, the next request asks from position 20.
                                loadHome(context, user, token, versionCode, true, items.size());
                            }
                        }
                        // Load fresh data from server
                        else
                            loadHome(context, user, token, versionCode, true,0);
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
    public void loadActivityData(Boolean scrollDown) {
        // scrollDown is ignored; this always reloads from position 0.
        loadHome(context, user, token, versionCode, true, 0);
    }

    /**
     * This shows a loading row, then requests one page of summary jobs starting at
     * lastItemPosition. The page is appended to items when the reply arrives. When scrollDown is
     * true, the swipe indicator is stopped first.
     */
    public void loadHome(final Context context, String user, String token, int versionCode, Boolean scrollDown, int lastItemPosition){
        // Stop the refreshing indicator if active
        if(scrollDown)
            swipeRefreshLayout.setRefreshing(false);

        // Set adding items view
        adapter.addLoadingView(true);

        // Create an object to represent the api calls
        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);

        Assist.Log("Added call for retrieving summary areas for specified action type from the server.",Assist.MessageType.Information);

        // Get response from server.
        Call<MyZambiaPost> call = apiService.GetSummaryJobsType(Assist.GetSummaryAction(fragAction), versionCode, token, "YOUR_API_KEY", lastItemPosition, "", fragAction.Id);
        // Receive the response from communicator thread and update UI thread
        call.enqueue(new Callback<MyZambiaPost>() {
            // isAdded() guards the later getString calls, which need an attached fragment.
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // Check the response code
                if(response.isSuccessful() && isAdded())
                {
                    // Check server response
                    if (response.body().Succeeded) {
                        // Remove load view from UI.
                        adapter.removeLoadingView(false, false);

                        // Check if area subject was selected
                        if (fragAction.Subject == MyZambiaActionSubjects.Area) {
                            // Only the Area subject appends results. For other subjects, the
                            // loading row is removed and the list is left as it was.
                            Assist.Log("Response for retrieving summary jobs from server succeeded and data was retrieved. Jobs retrived: " + response.body().PostsAll.size(), Assist.MessageType.Information);

                            // Check if there are more items to be downloaded
                            if (response.body().PostsAll.size() > 0) {
                                // Add retrieved items to list
                                items.addAll(response.body().PostsAll);
                            } else {
                                // An empty page marks the end of the data, so no further pages are
                                // requested.
                                adapter.setMoreServerDataAvailable(false);
                                // Inform user that all items have been downloaded
                                Toast.makeText(context, getString(R.string.lbl_nomoreposts), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Remove load view from UI.
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving summary jobs for specified action type from server succeeded but data could not be retrieved. Error message: " + response.body().Message, Assist.MessageType.Error);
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
                    // This branch is also reached when the reply is fine but the fragment is
                    // detached.
                    Assist.Log("Response for retrieving summary jobs for specified action type from server failed. Response code: " + response.code(), Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                // Remove failed view from UI.
                adapter.removeLoadingView(true, true);
                Assist.Log("Response for retrieving summary jobs for specified action type from server failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
            }
        });
    }

    //region Instance State
    @Override
    public void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);

        Assist.Log("Saving current items for summary jobs for specified action type . Number of items is " + items.size(), Assist.MessageType.Information);
        // onCreateView reads the list back under the same "items" key.
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            state.putSerializable("items", items);
        }
    }

    //endregion
}
