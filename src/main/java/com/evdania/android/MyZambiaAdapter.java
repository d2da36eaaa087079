/*
 * Adapts a shared list of MyZambiaData to RecyclerView rows and runs paging and row actions for
 * the list fragments. getItemViewType picks a view type from the row's PostType, then from its
 * FeatureType, and that type indexes the layout array in onCreateViewHolder; RowHolder then binds
 * fields by the same type. Paging rests on two flags: binding the last row calls the
 * OnLoadMoreListener only while isMoreDataAvailable is set and isLoading is clear. The fragment's
 * load adds a Loading row through addLoadingView, and its callback ends through removeLoadingView
 * and notifyDataChanged. Row clicks open activities with the item as the "item" extra, or send
 * votes and saves whose result replaces the row.
 */
package com.evdania.android;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdania.R;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.app.AreaScheduleActivity;
import com.evdania.app.GroupAreasActivity;
import com.evdania.app.TownAreasActivity;
import com.evdania.app.TownGroupsActivity;
import com.evdania.application.Assist;
import com.evdania.comments.CommentsActivity;
import com.evdania.features.MyZambiaComment;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaNotification;
import com.evdania.features.MyZambiaPost;
import com.evdania.features.MyZambiaPostType;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View adapter of every list screen: one row per item by its FeatureType, plus the loading row
 * while a page loads and the retry row after a failed load.
 *
 */
public class MyZambiaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types double as indexes into the layouts array of onCreateViewHolder, so their values
     * and that array's order must stay in step; for example TYPE_COMMENT is 4 and picks
     * item_comment.
     */
    private static final int TYPE_LOADING = 0, TYPE_RETRY = 1, TYPE_TOWN = 2, TYPE_AREA = 3, TYPE_COMMENT = 4, TYPE_TEXT = 5;

    /**
     * Fragment that owns the list; fragments assign it after construction, and retry falls back to
     * its loadActivityData when no load-more listener is set.
     */
    public ListFragment listActivity;
    Context context;
    ArrayList<MyZambiaData> items;
    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks a second page request while one runs; isMoreDataAvailable turns paging off
     * after an empty page or a failed load.
     */
    boolean isLoading = false, isMoreDataAvailable = true;

    //Constructor
    public MyZambiaAdapter(Context context, ArrayList<MyZambiaData> items) {
        this.context = context;
        // The list is held, not copied: the owning fragment adds to and clears this same ArrayList
        // and then notifies the adapter.
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        MyZambiaData item = items.get(position);
        // Placeholder rows are tested before FeatureType, so a Loading or RetryDownload row gets
        // its own layout whatever its FeatureType.
        if (item.PostType == MyZambiaPostType.Loading) {
            return TYPE_LOADING;
        }
        if (item.PostType == MyZambiaPostType.RetryDownload) {
            return TYPE_RETRY;
        }
        switch (item.FeatureType) {
            case MyZambiaTown:
                return TYPE_TOWN;
            case MyZambiaArea:
                return TYPE_AREA;
            case Comment:
                return TYPE_COMMENT;
            // Any other FeatureType, MyZambiaGroup included, uses the plain text layout.
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int[] layouts = {R.layout.item_loading, R.layout.item_retry, R.layout.item_town, R.layout.item_area, R.layout.item_comment, R.layout.item_list};
        return new RowHolder(LayoutInflater.from(context).inflate(layouts[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last row asks for the next page, once, while the server may have more.
        if (position == items.size() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            // Set before the call so that binding this row again, for example while scrolling,
            // does not ask a second time; notifyDataChanged clears it once the load ends.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        ((RowHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setMoreServerDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Refreshes every row once a load has ended.
     */
    public void notifyDataChanged() {
        // The rows are rebound on the next layout, after isLoading is already clear, so the new
        // last row can ask for the next page.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Shows the loading row at the end while a load runs; no further page is asked for meanwhile.
     */
    public void addLoadingView(boolean notify) {
        // Set here too, so the Loading row itself, bound as the last row, does not start another
        // request.
        isLoading = true;
        // With notify false the caller must notify the adapter itself.
        items.add(new MyZambiaData(MyZambiaPostType.Loading));
        if (notify) {
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Removes the trailing loading row. errorLoading adds a retry row in its place; failed stops
     * further pages until a retry.
     */
    public void removeLoadingView(boolean errorLoading, boolean failed) {
        int last = items.size() - 1;
        // Only a trailing Loading row is removed; on an empty list or with another last row
        // nothing is removed, yet the retry row and paging flag below still apply. isLoading is
        // not changed here.
        if (last >= 0 && items.get(last).PostType == MyZambiaPostType.Loading) {
            items.remove(last);
            notifyItemRemoved(last);
        }
        if (errorLoading) {
            items.add(new MyZambiaData(MyZambiaPostType.RetryDownload));
            notifyItemInserted(items.size() - 1);
        }
        if (failed) {
            isMoreDataAvailable = false;
        }
    }

    private void retry(int position) {
        // position is the retry row's adapter position; paging is turned back on before the
        // listener runs so later pages can follow.
        items.remove(position);
        notifyItemRemoved(position);
        isMoreDataAvailable = true;
        if (loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        } else if (listActivity != null) {
            // Without a listener the owning fragment reloads its data from the start.
            listActivity.loadActivityData(true);
        }
    }

    private void open(Class<?> activity, MyZambiaData item) {
        Intent intent = new Intent(context, activity);
        // The item travels as the "item" extra, so MyZambiaData must be serializable or parcelable
        // to fit putExtra.
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * Votes (vtype 1 up, 2 down) or, with vtype 0, saves an area, then shows the counts that the
     * server sends back.
     */
    private void sendAreaAction(final MyZambiaData area, int vtype) {
        // The user name stored under "user" in the default preferences, or an empty string if none
        // was stored.
        String user = PreferenceManager.getDefaultSharedPreferences(context).getString("user", "");
        ApiInterface apiService = ApiClient.initializeInterface().create(ApiInterface.class);
        // vtype 0 picks AddPostSave, any other value AddPostVote with vtype as the vote kind; a
        // like click sends 1, a dislike 2.
        Call<MyZambiaPost> call = vtype == 0
                ? apiService.AddPostSave("AddPostSave", area.post_id, user, 1, ApiClient.GetAPIToken(), "YOUR_API_KEY", 1)
                : apiService.AddPostVote("AddPostVote", area.post_id, user, 1, ApiClient.GetAPIToken(), "YOUR_API_KEY", vtype, 1);
        call.enqueue(new Callback<MyZambiaPost>() {
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // The row is found again when the answer arrives, since the list may have changed
                // meanwhile; indexOf uses equals, and if the area is no longer listed, for example
                // after a refresh, the new counts are dropped.
                int position = items.indexOf(area);
                if (response.isSuccessful() && response.body().Succeeded && response.body().PostsAll.size() > 0) {
                    if (position >= 0) {
                        // The first returned post replaces the old row, which is how the new vote,
                        // save and comment counts appear.
                        items.set(position, response.body().PostsAll.get(0));
                        notifyItemChanged(position);
                    }
                } else {
                    // An HTTP error, Succeeded false or an empty PostsAll all log and toast; the
                    // row keeps its old counts.
                    Assist.Log("Response for updating area " + area.post_id + " failed.", Assist.MessageType.Error);
                    Toast.makeText(context, context.getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                Assist.Log("Response for updating area failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
                Toast.makeText(context, context.getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Holder of every row kind; views a row's layout lacks stay null.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        TextView lblTitle, lblDescription, lblCounts, lblAuthor, lblComment, lblTime, lblReplies;
        ImageView imgComment;
        /**
         * The row last bound; the click handlers read it instead of looking up a position.
         */
        MyZambiaData item;

        RowHolder(View view) {
            super(view);
            lblTitle = view.findViewById(R.id.lbl_job_title);
            lblDescription = view.findViewById(R.id.lbl_deadline);
            lblCounts = view.findViewById(R.id.lbl_counts);
            lblAuthor = view.findViewById(R.id.lbl_author);
            lblComment = view.findViewById(R.id.lbl_comment);
            lblTime = view.findViewById(R.id.lbl_time);
            lblReplies = view.findViewById(R.id.lbl_replies);
            imgComment = view.findViewById(R.id.img_comment);
            // Listeners are set once per holder and read item at click time, so a recycled holder
            // acts on whatever row it last bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick();
                }
            });
            // A layout lacking one of these buttons returns null and that button is skipped.
            int[] buttons = {R.id.btn_groups, R.id.btn_like, R.id.btn_dislike, R.id.btn_save, R.id.btn_comments};
            for (int id : buttons) {
                View button = view.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonClick(v.getId());
                        }
                    });
                }
            }
        }

        void bind(MyZambiaData item) {
            this.item = item;
            // This is the holder's own type, fixed when it was created, so it matches the layout
            // inflated for it; TYPE_LOADING and TYPE_RETRY have no case and bind nothing.
            switch (getItemViewType()) {
                case TYPE_AREA:
                    lblCounts.setText(context.getString(R.string.lbl_area_counts, item.f_views_formatted,
                            item.u_votes_formatted, item.d_votes_formatted, item.f_saves_formatted, item.f_comments_formatted));
                    // falls through: an area also shows its title and description
                case TYPE_TOWN:
                case TYPE_TEXT:
                    // Notification items use their own title and put the posted time on a second
                    // line of the description.
                    if (item instanceof MyZambiaNotification) {
                        MyZambiaNotification notification = (MyZambiaNotification) item;
                        lblTitle.setText(notification.notification_title);
                        lblDescription.setText(notification.notification_description + "\n" + notification.post_posted_formatted);
                    } else {
                        lblTitle.setText(item.post_title);
                        if (lblDescription != null) {
                            lblDescription.setText(item.post_description);
                        }
                    }
                    break;
                case TYPE_COMMENT:
                    // Rows of FeatureType Comment must be MyZambiaComment objects, or this cast
                    // throws ClassCastException.
                    MyZambiaComment comment = (MyZambiaComment) item;
                    lblAuthor.setText(comment.phone_name);
                    lblComment.setText(comment.comment_content);
                    lblTime.setText(comment.comment_posted_formatted);
                    lblReplies.setText(context.getString(R.string.lbl_replies, String.valueOf(comment.f_replies)));
                    // A null or empty URL hides the image view, so a recycled holder does not keep
                    // the previous comment's picture visible.
                    if (comment.post_img_url != null && !comment.post_img_url.equals("")) {
                        imgComment.setVisibility(View.VISIBLE);
                        GlideApp.with(context).load(comment.post_img_url).into(imgComment);
                    } else {
                        imgComment.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        void onRowClick() {
            int position = getAdapterPosition();
            // A holder whose row was removed, or whose data changed before the next layout, has no
            // position; the click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A retry row retries the load instead of opening anything.
            if (item.PostType == MyZambiaPostType.RetryDownload) {
                retry(position);
                return;
            }
            // A FeatureType without a case does nothing on click; groups open GroupAreasActivity
            // although they are drawn with the text layout.
            switch (item.FeatureType) {
                case MyZambiaTown:
                    open(TownAreasActivity.class, item);
                    break;
                case MyZambiaGroup:
                    open(GroupAreasActivity.class, item);
                    break;
                case MyZambiaArea:
                    open(AreaScheduleActivity.class, item);
                    break;
                case Comment:
                    open(CommentsActivity.class, item);
                    break;
            }
        }

        void onButtonClick(int id) {
            if (id == R.id.btn_groups) {
                open(TownGroupsActivity.class, item);
            } else if (id == R.id.btn_like) {
                // Like sends vtype 1, dislike 2 and save 0, each for the bound item.
                sendAreaAction(item, 1);
            } else if (id == R.id.btn_dislike) {
                sendAreaAction(item, 2);
            } else if (id == R.id.btn_save) {
                sendAreaAction(item, 0);
            } else if (id == R.id.btn_comments) {
                open(CommentsActivity.class, item);
            }
        }
    }
}
