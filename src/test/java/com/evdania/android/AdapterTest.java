/*
 * Checks MyZambiaAdapter's paging rules and ListValueAdapter's rows on lists laid out in a bare
 * activity. show attaches an adapter to a sized RecyclerView and runs the main looper so the rows
 * bind; row builds the group posts that fill the list. The first test counts load-more calls as
 * the loading row and the end-of-data flag change. The second drives a failed load into its retry
 * row and taps it.
 */
package com.evdania.android;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.evdania.Screens;
import com.evdania.features.ListValue;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaFeature;
import com.evdania.features.MyZambiaPostType;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list adapters: the loading, retry and load-more rules, and ListValueAdapter's rows.
 */
public class AdapterTest extends Screens {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A fixed 480 by 800 size gives the list room to lay out rows, and the idle call runs that
        // layout.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        shadowOf(activity.getMainLooper()).idle();
        return list;
    }

    private static MyZambiaData row(String title) {
        MyZambiaData item = new MyZambiaData(MyZambiaPostType.Post, MyZambiaFeature.MyZambiaGroup);
        item.post_title = title;
        return item;
    }

    @Test
    public void loadMoreFiresOnceAtTheEndAndNotWhileLoading() {
        ArrayList<MyZambiaData> items = new ArrayList<>(Arrays.asList(row("Group A")));
        MyZambiaAdapter adapter = new MyZambiaAdapter(activity, items);
        // A one-element array, so the lambda can increment the count.
        final int[] calls = {0};
        adapter.setOnLoadMoreListener(() -> calls[0]++);
        adapter.addLoadingView(true);
        show(adapter);
        // While the loading row is last, no load-more call is made.
        assertEquals(0, calls[0]);

        adapter.removeLoadingView(false, false);
        items.add(row("Group B"));
        adapter.notifyDataChanged();
        shadowOf(activity.getMainLooper()).idle();
        // Both rows fit in the list, so its end is in view and exactly one call follows the
        // relayout.
        assertEquals(1, calls[0]);
        adapter.notifyItemChanged(1);
        shadowOf(activity.getMainLooper()).idle();
        // A further relayout with the end still in view does not call again.
        assertEquals(1, calls[0]);

        adapter.setMoreServerDataAvailable(false);
        adapter.notifyDataChanged();
        shadowOf(activity.getMainLooper()).idle();
        // Once no more server data is flagged, no call is made at all.
        assertEquals(1, calls[0]);
    }

    @Test
    public void aFailedLoadLeavesARetryRowThatLoadsAgain() {
        ArrayList<MyZambiaData> items = new ArrayList<>();
        MyZambiaAdapter adapter = new MyZambiaAdapter(activity, items);
        final int[] loads = {0};
        adapter.listActivity = new ListFragment() {
            @Override
            public void loadActivityData(Boolean scrollDown) {
                loads[0]++;
            }
        };
        RecyclerView list = show(adapter);
        adapter.addLoadingView(true);
        adapter.removeLoadingView(true, true);
        shadowOf(activity.getMainLooper()).idle();
        // A failed load with both flags true leaves exactly one RetryDownload row showing its
        // retry text.
        assertEquals(Arrays.asList(MyZambiaPostType.RetryDownload), Arrays.asList(items.get(0).PostType));
        assertEquals(Arrays.asList("Loading failed. Tap to retry."), texts(list));

        // Tapping the retry row removes it and reloads through listActivity exactly once.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, items.size());
        assertEquals(1, loads[0]);
    }

    @Test
    public void listValueAdapterShowsNamesAndDescriptions() {
        ArrayList<ListValue> values = new ArrayList<>(Arrays.asList(new ListValue("Monday", "08:00 - 12:00"), new ListValue("Tuesday", "14:00 - 18:00")));
        RecyclerView list = show(new ListValueAdapter(activity, values));
        // Each value shows its name first and then its description.
        assertEquals(Arrays.asList("Monday", "08:00 - 12:00", "Tuesday", "14:00 - 18:00"), texts(list));
    }
}
