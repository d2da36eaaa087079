/*
 * Lists the comments of one post with pull to refresh, paging and the shared options menu.
 * onCreateView reads the post from the "item" argument, keeps a saved or retained list with paging
 * off or else loads the first page, and sets a load-more listener that asks for the next page at
 * an offset equal to the list size. loadComments puts a Loading row on the adapter, enqueues
 * GetComments, and in its callback removes that row and appends comments, adds a retry row or ends
 * paging. AddComment puts a newly posted comment at the top when no load is pending.
 */
package com.evdania.comments;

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
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the comments of one post, passed as the serialized "item" argument, paged by offset. A
 * list restored from saved state is shown as it is and is not fetched again from the server.
 */
public class CommentsFragment extends ListFragment {

    /**
     * Post whose comments are listed; its post_id goes with each comments request.
     */
    MyZambiaData data;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    int versionCode;
    String token, user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu below.
        setHasOptionsMenu(true);
        context = getContext();
        // getArguments must be set; a missing "item" leaves data null.
        data = (MyZambiaData) getArguments().getSerializable("item");
        boolean loadServerData = true;
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.swipe_recycler_view, container, false);
        recyclerView = swipeRefreshLayout.findViewById(R.id.recycler_view);
        versionCode = 1;
        token = Assist.GetFCMToken(context);
        // Empty string when no user name is stored under "user".
        user = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user", "");
        // Pull to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Assist.Log("onRefresh called from SwipeRefreshLayout", Assist.MessageType.Information);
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
        // Load stored data if available
        if (savedInstanceState != null) {
            items = (ArrayList) savedInstanceState.getSerializable("items");
        }
        // items is null on a first creation with nothing saved; a restored list, or one this
        // instance still holds from an earlier view, is shown as it is.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            Assist.Log("Retrieving saved items for comments and ignoring server.", Assist.MessageType.Information);
            loadServerData = false;
        }
        adapter = new MyZambiaAdapter(getContext(), items);
        adapter.listActivity = this;
        if (!loadServerData) {
            // A list shown without loading does not page on scroll until a pull to refresh.
            adapter.setMoreServerDataAvailable(false);
        }
        recyclerView.setAdapter(adapter);
        // false: comment rows get no divider.
        AssistUI.setupRecyclerView(recyclerView, this, false);
        // Without a post nothing is fetched at start.
        if (loadServerData && this.data != null) {
            loadActivityData(false);
        }
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // onLoadMore runs inside onBindViewHolder; posting moves the request, which
                // changes the adapter, to after that bind pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A trailing Loading row means a request is already in flight.
                        if (!waitsForPage()) {
                            // The offset counts every row shown, including comments added through
                            // AddComment: 10 loaded plus 1 posted asks for offset 11.
                            loadComments(items.size());
                        }
                    }
                });
            }
        });
        return swipeRefreshLayout;
    }

    /**
     * Puts a newly posted comment at the top, unless a load is still showing its loading or retry
     * row.
     */
    public void AddComment(MyZambiaComment comment) {
        // While a load shows its Loading or retry row, the comment is not inserted.
        if (items.size() == 0 || (items.get(items.size() - 1).PostType != MyZambiaPostType.Loading &&
                items.get(items.size() - 1).PostType != MyZambiaPostType.RetryDownload)) {
            items.add(0, comment);
            adapter.notifyItemInserted(0);
            // Scrolls so the new comment is visible at the top.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.PostComments;
    }

    @Override
    public void loadActivityData(Boolean callFromReload) {
        // callFromReload is not used; every reload starts at offset 0 and appends to items, which
        // onRefresh clears first.
        loadComments(0);
    }

    /**
     * Adds a loading row, then requests the post's comments (subject 1) from offset on.
     */
    public void loadComments(int offset) {
        // The swipe spinner stops; the Loading row shows progress instead, and addLoadingView sets
        // isLoading so its own row does not trigger another page.
        swipeRefreshLayout.setRefreshing(false);
        adapter.addLoadingView(true);
        Assist.Log("Added call for retrieving comments for specified post from the server.", Assist.MessageType.Information);
        ApiInterface feedInterface = ApiClient.initializeInterface().create(ApiInterface.class);
        Call<MyZambiaPost> request = feedInterface.GetComments("GetComments", data.post_id,
                1, user, versionCode, ApiClient.GetAPIToken(), "YOUR_API_KEY", offset);
        request.enqueue(new Callback<MyZambiaPost>() {
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // A response after the fragment is detached takes the failure branch and leaves a
                // retry row, so getString is never called on a detached fragment.
                if (response.isSuccessful() && isAdded()) {
                    if (response.body().Succeeded) {
                        // Removed before appending so the Loading row never stays between pages.
                        adapter.removeLoadingView(false, false);
                        Assist.Log("Response for retrieving comments from server succeeded. Comments retrieved: " + response.body().Comments.size(), Assist.MessageType.Information);
                        if (response.body().Comments.size() > 0) {
                            items.addAll(response.body().Comments);
                        } else {
                            // An empty page ends paging, without a toast.
                            adapter.setMoreServerDataAvailable(false);
                        }
                    } else {
                        // A server-reported failure adds no retry row; paging stays off until a
                        // pull to refresh.
                        adapter.removeLoadingView(false, true);
                        Assist.Log("Response for retrieving comments from server succeeded but data could not be retrieved. Error message: " + response.body().Message, Assist.MessageType.Error);
                        Toast.makeText(getContext(), getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }
                    // Clears the adapter's isLoading and redraws every row after either Succeeded
                    // branch.
                    adapter.notifyDataChanged();
                } else {
                    // An HTTP error or a detached fragment gives a retry row and stops paging
                    // until that row is clicked.
                    adapter.removeLoadingView(true, true);
                    Assist.Log("Response for retrieving comments from server failed. Response code: " + response.code(), Assist.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                // Network and conversion failures are handled like HTTP errors.
                adapter.removeLoadingView(true, true);
                Assist.Log("Response for retrieving comments from server failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the shared menu only when the activity has not built it already.
        AssistUI.onCreateFragmentOptionsMenu(menu, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A list still waiting for a page is left out, so the next onCreateView loads it again.
        if (!waitsForPage()) {
            outState.putSerializable("items", items);
        }
    }
}
