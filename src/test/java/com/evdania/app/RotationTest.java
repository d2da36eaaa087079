/*
 * Checks that screens rebuilt by ActivityController.recreate, as on a rotation, show what they
 * showed before without repeating their server requests. keepsItsRows opens a screen, waits until
 * its request count settles, records the row texts, recreates the screen and compares both the
 * texts and the count. Other tests check three more cases: a recreated item screen still refreshes
 * on a pull, and a screen recreated while its first request hangs on a silent local socket still
 * ends up showing that page. The home screen keeps its About tab and its search results, and the
 * how-to-pay screen keeps its page.
 */
package com.evdania.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import com.evdania.R;
import com.evdania.Screens;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.comments.CommentsActivity;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActionTypes;
import com.evdania.features.MyZambiaComment;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaFeature;
import com.evdania.features.MyZambiaPostType;
import com.evdania.notifications.NotificationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: a screen recreated, as on a rotation, shows what it showed without asking the server again.
 */
public class RotationTest extends Screens {

    /**
     * A town row's intent for TownAreasActivity; towns carry no group.
     */
    private static Intent town(String id, String title) {
        return item(TownAreasActivity.class, id, title, null);
    }

    /** The intent that opens a town's, group's or area's screen for the row with this id. */
    private static Intent item(Class<? extends Activity> screen, String id, String title, String group) {
        // The item is built with only id, title and group set and passed as the "item" extra, the
        // way the tests expect a row click to pass it.
        MyZambiaData item = new MyZambiaData(MyZambiaPostType.Post, MyZambiaFeature.MyZambiaTown);
        item.post_id = id;
        item.post_title = title;
        item.post_category = group;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("item", item);
    }

    /** Opens the screen, waits for its requests, recreates it and compares. */
    private <T extends Activity> ActivityController<T> keepsItsRows(Class<T> screen, Intent intent, String task, int requests) {
        // setup() takes the activity through create, start and resume, so its first request is
        // already on its way.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        RecyclerView list = list(controller.get().findViewById(R.id.frame_layout));
        RecyclerView.Adapter rows = list.getAdapter();
        // Ready once the count equals the expected number exactly and the list is either empty or
        // ends in a row whose view type is not 0. A list still ending in a type-0 row is never
        // compared.
        waitFor(() -> server.requestCount(task) == requests && (rows.getItemCount() == 0 || rows.getItemViewType(rows.getItemCount() - 1) != 0));
        List<String> before = texts(list);
        // recreate() destroys the activity and builds a new one from its saved instance state, as
        // a rotation does.
        controller.recreate();
        shadowOf(controller.get().getMainLooper()).idle();
        // The screen's simple name is the assertion message, so a failure says which screen lost
        // its rows.
        assertEquals(screen.getSimpleName(), before, texts(list(controller.get().findViewById(R.id.frame_layout))));
        // An unchanged count after recreation shows the rows came from saved state rather than a
        // new request.
        assertEquals(screen.getSimpleName(), requests, server.requestCount(task));
        // Returned so a caller can keep driving the recreated screen, as the paging check below
        // does.
        return controller;
    }

    @Test
    public void listScreensKeepTheirRowsAndPaging() {
        keepsItsRows(MainActivity.class, null, "GetTowns", 1);
        keepsItsRows(ListItemsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class)
                .putExtra("action", new ListAction("", MyZambiaActionTypes.ViewMostViewedAreas, MyZambiaActionSubjects.Area)), "GetMostViewedAreas", 1);
        // NotificationsActivity needs no intent and is expected to ask GetUserNotifications once.
        keepsItsRows(NotificationsActivity.class, null, "GetUserNotifications", 1);

        // The recreated town screen goes on paging from where it was; its twins for a town's groups,
        // a group's areas and an area's schedule share its code.
        ActivityController<TownAreasActivity> areas = keepsItsRows(TownAreasActivity.class,
                town("1", "Lusaka"), "GetAreas", 1);
        RecyclerView list = list(areas.get().findViewById(R.id.frame_layout));
        // After the row at index 9 is requested, the test waits for 11 rows with Chawama at index
        // 10. That means the recreated screen loaded a further page after its restored rows
        // instead of starting over.
        row(list, 9);
        waitFor(() -> shows(list, 11));
        assertEquals("Chawama", texts(row(list, 10)).get(0));
    }

    @Test
    public void recreatedItemScreensStillRefreshTheirItem() throws Exception {
        Intent[] screens = {town("1", "Lusaka"), item(TownGroupsActivity.class, "2", "Kitwe", null),
                item(GroupAreasActivity.class, "1", "Group A", null), item(AreaScheduleActivity.class, "3", "Chelston", "2")};
        String[] tasks = {"GetAreas", "GetTownGroups", "GetGroupAreas", "GetAreaSchedule"};
        for (int i = 0; i < screens.length; i++) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(screens[i].getComponent().getClassName()).asSubclass(Activity.class), screens[i]).setup();
                // The first row is read before recreating, to compare with what the refresh brings
                // back.
                String first = texts(row(loaded(screen.get()), 0)).get(0);
            screen.recreate();
            shadowOf(screen.get().getMainLooper()).idle();
            RecyclerView list = list(screen.get().findViewById(R.id.frame_layout));
            // The count is taken after recreation, so the wait below passes only on a request made
            // by the pull itself.
            int asked = server.requestCount(tasks[i]);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
            String task = tasks[i];
            waitFor(() -> server.requestCount(task) > asked && list.getAdapter().getItemCount() > 0
                    && shows(list, list.getAdapter().getItemCount()));
            // The refreshed list must start with the same row the screen showed before it was
            // recreated.
            assertEquals(task, first, texts(row(list, 0)).get(0));
        }
    }

    @Test
    public void screensRecreatedDuringTheirFirstLoadStillShowIt() throws Exception {
        ApiInterface api = ApiClient.initializeInterface().create(ApiInterface.class);
        // Posts a comment on post 1, then a reply to it, so the comments screen opened from that
        // comment has "Thanks" as its first row.
        MyZambiaComment comment = api.AddComment("AddComment", "Power back at 18:00", "1", 1, "", 1,
                ApiClient.GetAPIToken(), "YOUR_API_KEY").execute().body().Comments.get(0);
        api.AddComment("AddComment", "Thanks", comment.comment_id, 2, "", 1, ApiClient.GetAPIToken(), "YOUR_API_KEY").execute();
        Intent[] screens = {town("1", "Lusaka"), item(TownGroupsActivity.class, "2", "Kitwe", null),
                item(AreaScheduleActivity.class, "3", "Chelston", "2"),
                new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("item", comment)};
        String[] firstRows = {"Kabulonga", "Group A", "Monday 12:00 - 16:00", "Thanks"};
        // This local named server shadows the inherited field, so within this method it holds the
        // saved base URL, not the request counter.
        String server = ApiClient.BASE_URL;
        // A port that takes the request and never answers keeps the first page on its way.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            for (int i = 0; i < screens.length; i++) {
                // Only setup runs against the silent port, so the screen's first request is left
                // hanging. The real URL is put back before recreate, so the rebuilt screen's
                // request reaches the test server.
                ApiClient.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(screens[i].getComponent().getClassName()).asSubclass(Activity.class), screens[i]).setup();
                ApiClient.BASE_URL = server;
                screen.recreate();
                // contains is used because a first row yields several texts and the expected one
                // need not come first.
                assertTrue(firstRows[i], texts(row(loaded(screen.get()), 0)).contains(firstRows[i]));
            }
        }
    }

    @Test
    public void homeKeepsItsTabAndSearchAndHowToPayItsPage() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.navigation_about).performClick();
        shadowOf(home.get().getMainLooper()).idle();
        // Recreating after the About tab was chosen must bring back that tab's content, "Version
        // 1.0", not the town list.
        home.recreate();
        shadowOf(home.get().getMainLooper()).idle();
        assertEquals("Version 1.0", texts(home.get().findViewById(R.id.frame_layout)).get(0));

        MenuBuilder menu = new MenuBuilder(home.get());
        home.get().onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("Chawama", true);
        shadowOf(home.get().getMainLooper()).idle();
        loaded(home.get());
        home.recreate();
        shadowOf(home.get().getMainLooper()).idle();
        // The recreated home screen must still show the search result for Chawama instead of going
        // back to the towns.
        assertEquals("Chawama", texts(home.get().findViewById(R.id.frame_layout)).get(0));

        ActivityController<HowToPayActivity> pay = Robolectric.buildActivity(HowToPayActivity.class).setup();
        waitFor(() -> shadowOf((WebView) pay.get().findViewById(R.id.webview)).getLastLoadData() != null);
        pay.recreate();
        shadowOf(pay.get().getMainLooper()).idle();
        // One HandShake request across both the create and the recreate shows the page was kept
        // instead of fetched again.
        assertEquals(1, server.requestCount("HandShake"));
        WebView page = pay.get().findViewById(R.id.webview);
        assertEquals(true, shadowOf(page).getLastLoadData().data.contains("How to pay"));
    }
}
