/*
 * Shows the replies under one comment, passed as the serialized "item" argument, and loads them
 * from the server a page at a time. loadComments asks for replies starting at an offset equal to
 * the number of rows already listed, and appends each returned page to the items list shared with
 * the adapter. Pull-to-refresh clears that list and starts again from offset 0. A list restored
 * from saved state is shown as it is, with no server call. AddReply puts a newly posted reply at
 * the top.
 */
package com.evdania.comments;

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
import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaComment;
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentRepliesFragment extends ListFragment {

    /**
     * The comment whose replies are listed; its comment_id goes with every request, and the first
     * load is skipped while it is null.
     */
    MyZambiaComment data;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    int versionCode;
    /**
     * The user falls back to an empty string when no "user" preference is stored.
     */
    String token, user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        context = getContext();
        data = (MyZambiaComment)getArguments().getSerializable("item");
        boolean loadServerData = true;
        swipeRefreshLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.swipe_recycler_view,container,false);
        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);
        versionCode = 1;
        // Load user token for requests
        token = Assist.GetFCMToken(context);
        user = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user","");
        // Pull to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout", Assist.MessageType.Information);
                // The removal is reported before clearing because items.size() must still hold the
                // old count; with 12 rows it reports positions 0 to 11, whereas after clear() it
                // would report 0 rows.
                if (items.size() > 0) {
                    adapter.notifyItemRangeRemoved(0,items.size());
                    items.clear();
                }
                // The list starts again from its first page, so later pages may be asked for again.
                adapter.setMoreServerDataAvailable(true);
                // loadActivityData always asks for offset 0, so the refreshed list starts again
                // from the first page.
                loadActivityData(true);
            }
        });
        // Load stored data if available
        if (savedInstanceState != null) {
            items = (ArrayList)savedInstanceState.getSerializable("items");
        }
        // The saved list may be missing, for example when onSaveInstanceState left it out, and
        // then an empty list is used and the server is asked.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            Assist.Log("Retrieving saved items for comments and ignoring server.", Assist.MessageType.Information);
            loadServerData = false;
        }
        adapter = new MyZambiaAdapter(getContext(),items);
        adapter.listActivity = this;
        // If list was restored don't retrieve data on server
        if (!loadServerData) {
            // A restored list also stops load-more, so scrolling to its end fetches no further
            // pages.
            adapter.setMoreServerDataAvailable(false);
        }
        recyclerView.setAdapter(adapter);
        AssistUI.setupRecyclerView(recyclerView,this,false);
        if (loadServerData && this.data != null) {
            loadActivityData(false);
        }
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The load is posted to the RecyclerView's queue, so it runs later instead of
                // inside the adapter's callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A Loading row at the end means a request is still running, so no second
                        // one starts. Otherwise the offset is the row count, so with 20 replies
                        // listed the next request asks from offset 20.
                        if (items.size() == 0 || (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading)) {
                            loadComments(context, 2, user, token,
                                    versionCode, true, items.size());
                        }
                    }
                });
            }
        });
        return swipeRefreshLayout;
    }

    /**
     * Inserts a posted reply at position 0 and scrolls to it. While the last row is a Loading or
     * RetryDownload row, the reply is not added to the list.
     */
    public void AddReply(MyZambiaComment comment) {
        if (items.size() == 0 || (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading &&
                items.get(items.size() - 1).PostType != MyZambiaPostType.RetryDownload)
                ) {
            items.add(0,comment);
            adapter.notifyItemInserted(0);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.PostComments;
    }

    /**
     * callFromReload is not read, so the first load and a refresh send the same request: subject 2
     * at offset 0.
     */
    @Override
    public void loadActivityData(Boolean callFromReload) {
        loadComments(context, 2, user, token,
                versionCode, true, 0);
    }

    public void loadComments(Context context, int subject, String user,
                             String secretKey, int versionCode, Boolean autoLoading, int offset) {
        // With autoLoading the swipe spinner is turned off, so the adapter's loading row is the
        // only progress shown.
        if (autoLoading) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The loading row is added before the request, and every callback path below removes it
        // again.
        adapter.addLoadingView(true);
        Assist.Log("Added call for retrieving comments for specified item from the server.", Assist.MessageType.Information);
        ApiInterface feedInterface = ApiClient.initializeInterface().create(ApiInterface.class);
        Call<MyZambiaPost> request = feedInterface.GetComments("GetComments",data.comment_id,
                subject,user,versionCode,ApiClient.GetAPIToken(),
                "YOUR_API_KEY",
                offset);
        request.enqueue(new Callback<MyZambiaPost>() {
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // An HTTP error and a fragment that is no longer added both take the else branch
                // below.
                if (response.isSuccessful() && isAdded()) {
                    if (response.body().Succeeded) {
                        adapter.removeLoadingView(false, false);
                        Assist.Log("Response for retrieving comments from server succeeded and data was retrieved. Comments retrived: " + response.body().Comments.size(), Assist.MessageType.Information);
                        // An empty page marks the end of the replies, so load-more asks the server
                        // no more.
                        if (response.body().Comments.size() > 0) {
                            items.addAll(response.body().Comments);
                        } else {
                            adapter.setMoreServerDataAvailable(false);
                        }
                    } else {
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving comments from server succeeded but data could not be retrieved. Error message: " + response.body().Message, Assist.MessageType.Error);
                        Toast.makeText(getContext(), getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }
                    // Runs after both the appended page and the failure case, so the adapter
                    // redraws after the loading row is removed.
                    adapter.notifyDataChanged();
                } else {
                    adapter.removeLoadingView(true, true);
                    Assist.Log("Response for retrieving comment replies from server failed. Response code: " + response.code(), Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                adapter.removeLoadingView(true, true);
                Assist.Log("Response for retrieving comment replies from server failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AssistUI.onCreateFragmentOptionsMenu(menu,this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store items on orientation change etc
        Assist.Log("Saving current comments . Number of items is " + items.size(),Assist.MessageType.Information);
        // Read back in onCreateView, so rotation keeps the list without a server call.
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            outState.putSerializable("items",items);
        }
    }

}
