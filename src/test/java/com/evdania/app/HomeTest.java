/*
 * Drives the home screen, MainActivity, in Robolectric through each job it starts: the town list
 * and its pull-to-refresh, the About and Favourites tabs, search from the options menu, the six
 * top-list menu items and the how-to-pay page. Each test opens the screen with helpers inherited
 * from Screens and acts on real views, or on a MenuBuilder filled by onCreateOptionsMenu. It then
 * polls with waitFor until the per-task request counts kept by the test server, and the rows on
 * screen, reach the expected state. Some tests first write data straight through ApiInterface, a
 * save or a vote, so the lists that follow have a row to show.
 */
package com.evdania.app;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import com.evdania.R;
import com.evdania.Screens;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActionTypes;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that start on the home screen: towns, About, Favourites and the options menu.
 */
public class HomeTest extends Screens {

    /**
     * Every test here starts from MainActivity opened with no intent extras.
     */
    private MainActivity home() {
        return open(MainActivity.class, null);
    }

    @Test
    public void homeListsTownsAndPullToRefreshReloadsThem() {
        MainActivity home = home();
        RecyclerView list = loaded(home);
        // Each town row gives two texts, its name and a Groups label, so three towns read as six
        // strings.
        assertEquals(Arrays.asList("Lusaka", "Groups", "Kitwe", "Groups", "Ndola", "Groups"), texts(list));

        // The list sits directly inside the SwipeRefreshLayout, so its parent is the refresh
        // container.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The refresh listener is read from the layout's private mListener field and called
        // directly, which does what a pull gesture would trigger.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // A second GetTowns request shows the reload went back to the server. Waiting for exactly
        // three items again shows the rows were replaced rather than appended, which the six texts
        // below confirm.
        waitFor(() -> server.requestCount("GetTowns") == 2 && list.getAdapter().getItemCount() == 3);
        assertEquals(6, texts(list).size());
    }

    @Test
    public void aboutTabShowsTheVersion() {
        MainActivity home = home();
        home.findViewById(R.id.navigation_about).performClick();
        // Idling the main looper runs the work the tab click queued, so the About content is in
        // the frame before it is read.
        shadowOf(home.getMainLooper()).idle();
        assertEquals(Arrays.asList("Version 1.0"), texts(home.findViewById(R.id.frame_layout)));
    }

    @Test
    public void favouritesTabShowsTheAreasThisDeviceSaved() throws Exception {
        // Saves the area with id 6 before the screen opens, so the Favourites tab has exactly one
        // saved area. execute() runs the call synchronously, so the save is done before the next
        // line.
        ApiClient.initializeInterface().create(ApiInterface.class)
                .AddPostSave("AddPostSave", "6", "", 1, ApiClient.GetAPIToken(), "YOUR_API_KEY", 1).execute();
        MainActivity home = home();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).findViewById(R.id.navigation_favourites).performClick();
        shadowOf(home.getMainLooper()).idle();
        // list() finds the RecyclerView inside the fragment frame that the tab filled.
        RecyclerView list = list(home.findViewById(R.id.frame_layout));
        // The one saved area, then an empty second page that ends the list.
        waitFor(() -> server.requestCount("GetFavoriteAreasSummary") == 2 && shows(list, 1));
        assertEquals("Kabwata", texts(row(list, 0)).get(0));
    }

    @Test
    public void searchFromTheMenuListsTheMatchingAreas() {
        MainActivity home = home();
        loaded(home);
        // A MenuBuilder filled by onCreateOptionsMenu gives the test a real menu and SearchView
        // without needing an action bar.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("KAB", true);
        shadowOf(home.getMainLooper()).idle();
        // loaded() is called again so the test waits for the search results rather than reading
        // the town rows still showing.
        RecyclerView list = loaded(home);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(Arrays.asList("Kabulonga", "Kabwata")));
    }

    @Test
    public void topListsOpenFromTheMenuWithTheirTitleAndTask() throws Exception {
        // Records a vote on the area with id 4, so the two liked lists checked below each have a
        // row.
        ApiClient.initializeInterface().create(ApiInterface.class)
                .AddPostVote("AddPostVote", "4", "", 1, ApiClient.GetAPIToken(), "YOUR_API_KEY", 1, 1).execute();
        MainActivity home = home();
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        String[] titles = {"Favourite areas", "Most viewed areas", "Areas I liked", "Most liked areas", "Most disliked areas", "Most saved areas"};
        String[] tasks = {"GetFavoriteAreas", "GetMostViewedAreas", "GetLikedAreas", "GetMostLikedAreas", "GetMostDislikedAreas", "GetMostSavedAreas"};
        // The menu holds three fixed items ahead of the six top lists, which is why each list is
        // looked up at index 3 + i.
        assertEquals(3 + titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(3 + i).getTitle());
            // Clicking through the shadow runs the activity's menu handler, and next(home) then
            // returns the screen it started.
            shadowOf(home).clickMenuItem(menu.getItem(3 + i).getItemId());
            ListItemsActivity screen = (ListItemsActivity) next(home);
            assertEquals(titles[i], screen.getTitle());
            // Copied into a final local so the waitFor lambdas can capture the task of this pass.
            final String task = tasks[i];
            waitFor(() -> server.requestCount(task) > 0);
            RecyclerView list = list(screen.findViewById(R.id.frame_layout));
            // Only the liked and most-liked lists include the vote cast above; every other list is
            // expected to come back with no rows.
            boolean votedUp = task.equals("GetLikedAreas") || task.equals("GetMostLikedAreas");
            waitFor(() -> shows(list, votedUp ? 1 : 0));
            if (votedUp) {
                assertEquals("Matero", texts(row(list, 0)).get(0));
            }
        }
    }

    /** Waits for the first page and the empty one after it, pulls the list down, and waits for both again. */
    private void refreshesItsPages(RecyclerView list, String task) {
        // Two requests are the first page and the empty page that ends paging. Showing every
        // adapter item means paging has reached its end before the pull.
        waitFor(() -> server.requestCount(task) == 2 && shows(list, list.getAdapter().getItemCount()));
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
        // Four requests mean the pull fetched a first page and an empty second page again, so
        // paging restarted even though the list had already hit its last page.
        waitFor(() -> server.requestCount(task) == 4);
    }

    @Test
    public void pullToRefreshPagesAgainAfterTheLastPage() throws Exception {
        // The vote gives GetMostLikedAreas a row, so that list has a real first page before its
        // empty one.
        ApiClient.initializeInterface().create(ApiInterface.class)
                .AddPostVote("AddPostVote", "4", "", 1, ApiClient.GetAPIToken(), "YOUR_API_KEY", 1, 1).execute();
        MainActivity home = home();
        loaded(home);
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("KAB", true);
        shadowOf(home.getMainLooper()).idle();
        refreshesItsPages(list(home.findViewById(R.id.frame_layout)), "GetAreasBySearch");

        // The same most-liked task is checked twice: through ListItemsActivity with a
        // three-argument ListAction, and through SummaryItemsActivity with a titled two-argument
        // one, which asks for the summary task instead.
        Intent top = new Intent().putExtra("action", new ListAction("", MyZambiaActionTypes.ViewMostLikedAreas, MyZambiaActionSubjects.Area));
        refreshesItsPages(list(open(ListItemsActivity.class, top).findViewById(R.id.frame_layout)), "GetMostLikedAreas");
        Intent summary = new Intent().putExtra("action", new ListAction("Most liked areas", MyZambiaActionTypes.ViewMostLikedAreas));
        refreshesItsPages(list(open(SummaryItemsActivity.class, summary).findViewById(R.id.frame_layout)), "GetMostLikedAreasSummary");
    }

    @Test
    public void howToPayFromTheMenuShowsTheServersPage() throws Exception {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_howtopay);
        HowToPayActivity screen = (HowToPayActivity) next(home);
        WebView page = screen.findViewById(R.id.webview);
        // Polls until the WebView has been given data to load, because the page arrives
        // asynchronously after the screen opens.
        waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("How to pay"));
    }
}
