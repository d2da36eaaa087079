/*
 * Drives screens through Robolectric, recreates each one as a configuration change would, and
 * checks that the visible texts and the request count for the screen's task are the same
 * afterwards. keepsItsRows is the shared path: it builds and sets up a screen, waits until its
 * task has been requested the given number of times and the list has settled, reads the row texts,
 * recreates the screen, idles the main looper and compares both. The town screen's controller is
 * then reused to check that paging carries on from the recreated list. The home test runs the same
 * recreate, idle and compare steps for the about tab, a submitted search and the how-to-pay web
 * page.
 */
package com.evdania.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import com.evdania.R;
import com.evdania.Screens;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionTypes;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaFeature;
import com.evdania.features.MyZambiaPostType;
import com.evdania.notifications.NotificationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: a screen recreated, as on a rotation, shows what it showed without asking the server again.
 */
public class RotationTest extends Screens {

    /**
     * Only post_id and post_title are set on the item; the rest is whatever the MyZambiaData
     * constructor leaves.
     */
    private static Intent town(String id, String title) {
        MyZambiaData item = new MyZambiaData(MyZambiaPostType.Post, MyZambiaFeature.MyZambiaTown);
        item.post_id = id;
        item.post_title = title;
        return new Intent(RuntimeEnvironment.getApplication(), TownAreasActivity.class).putExtra("item", item);
    }

    /** Opens the screen, waits for its requests, recreates it and compares. */
    private <T extends Activity> ActivityController<T> keepsItsRows(Class<T> screen, Intent intent, String task, int requests) {
        // setup() runs the activity through create, start and resume, so the screen has already
        // started loading when the wait below begins.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        RecyclerView list = list(controller.get().findViewById(R.id.frame_layout));
        // The adapter is captured once so the wait below reads the first instance's rows.
        RecyclerView.Adapter rows = list.getAdapter();
        // The wait needs an exact match on the request count, and either an empty list or a last
        // row whose view type is not 0. A last row of type 0 keeps the wait going.
        waitFor(() -> server.requestCount(task) == requests && (rows.getItemCount() == 0 || rows.getItemViewType(rows.getItemCount() - 1) != 0));
        List<String> before = texts(list);
        // recreate() replaces the activity, so controller.get() returns a new instance afterwards
        // and every view must be looked up again rather than reusing list.
        controller.recreate();
        // Idling runs the work the new instance posted, so the comparison sees its rows and not an
        // empty list.
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(screen.getSimpleName(), before, texts(list(controller.get().findViewById(R.id.frame_layout))));
        // An unchanged count shows that the new instance did not ask the server for the task
        // again.
        assertEquals(screen.getSimpleName(), requests, server.requestCount(task));
        return controller;
    }

    @Test
    public void listScreensKeepTheirRowsAndPaging() {
        keepsItsRows(MainActivity.class, null, "GetTowns", 1);
        keepsItsRows(ListItemsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class)
                .putExtra("action", new ListAction("", MyZambiaActionTypes.ViewMostViewedAreas, null)), "GetMostViewedAreas", 1);
        keepsItsRows(NotificationsActivity.class, null, "GetUserNotifications", 1);

        // The recreated town screen goes on paging from where it was; its twins for a town's groups,
        // a group's areas and an area's schedule share its code.
        ActivityController<TownAreasActivity> areas = keepsItsRows(TownAreasActivity.class,
                town("1", "Lusaka"), "GetAreas", 1);
        // This is the recreated screen's list, so the second page below must come from the state
        // it kept.
        RecyclerView list = list(areas.get().findViewById(R.id.frame_layout));
        row(list, 9);
        waitFor(() -> shows(list, 11));
        // A row at index 10 exists only if another page was added after recreation, and its first
        // text is expected to be Chawama.
        assertEquals("Chawama", texts(row(list, 10)).get(0));
    }

    @Test
    public void homeKeepsItsTabAndSearchAndHowToPayItsPage() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.navigation_about).performClick();
        shadowOf(home.get().getMainLooper()).idle();
        home.recreate();
        shadowOf(home.get().getMainLooper()).idle();
        assertEquals("Version 1.0", texts(home.get().findViewById(R.id.frame_layout)).get(0));

        // The options menu is inflated into a MenuBuilder made here, which gives direct access to
        // the search item's SearchView. Passing true to setQuery also submits the query.
        MenuBuilder menu = new MenuBuilder(home.get());
        home.get().onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Chawama", true);
        shadowOf(home.get().getMainLooper()).idle();
        loaded(home.get());
        home.recreate();
        shadowOf(home.get().getMainLooper()).idle();
        assertEquals("Chawama", texts(home.get().findViewById(R.id.frame_layout)).get(0));

        ActivityController<HowToPayActivity> pay = Robolectric.buildActivity(HowToPayActivity.class).setup();
        waitFor(() -> shadowOf((WebView) pay.get().findViewById(R.id.webview)).getLastLoadData() != null);
        pay.recreate();
        shadowOf(pay.get().getMainLooper()).idle();
        // The HandShake count stays at 1 across the recreation of the how-to-pay screen.
        assertEquals(1, server.requestCount("HandShake"));
        WebView page = pay.get().findViewById(R.id.webview);
        assertEquals(true, shadowOf(page).getLastLoadData().data.contains("How to pay"));
    }
}
