/*
 * Builds the options menu shared by the app's screens and routes its items to activities, plus a
 * small RecyclerView set-up helper. The menu comes from options_menu with a search view that, on
 * submit, swaps SearchItemsFragment into frame_layout, and one extra item per MyZambiaActionTypes
 * value other than None, whose id is ACTION_ITEM_BASE plus that value's ordinal.
 * onActivityOptionsItemSelected turns such an id back into a ListAction for ListItemsActivity.
 * Fragments whose activity adds no menu call onCreateFragmentOptionsMenu, which builds the same
 * menu and attaches a click listener to each item.
 */
package com.evdania.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.evdania.R;
import com.evdania.app.HowToPayActivity;
import com.evdania.app.ListItemsActivity;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionReturnTypes;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActionTypes;
import com.evdania.notifications.NotificationsActivity;
import com.evdania.posts.SearchItemsFragment;

/**
 * Shared screen parts: the options menu of every screen and the list set-up.
 */
public class AssistUI {
    /**
     * Menu ids of the top lists are this plus the ordinal of their MyZambiaActionTypes.
     */
    private static final int ACTION_ITEM_BASE = 1000;

    public static boolean onCreateActivityOptionsMenu(Menu menu, final AppCompatActivity activity) {
        activity.getMenuInflater().inflate(R.menu.options_menu, menu);
        // Kept final so the query listener can collapse the search view after a submit.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showSearch(activity, query);
                searchItem.collapseActionView();
                // Returning true marks the query handled, so the SearchView runs no default action
                // of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves text changes to the SearchView's default handling.
                return false;
            }
        });
        for (MyZambiaActionTypes type : MyZambiaActionTypes.values()) {
            if (type != MyZambiaActionTypes.None) {
                ListAction action = new ListAction("", type, MyZambiaActionSubjects.Area);
                // For example a type with ordinal 3 gets id 1003, titled with what Assist gives
                // for its Area list.
                menu.add(Menu.NONE, ACTION_ITEM_BASE + type.ordinal(), Menu.NONE,
                        Assist.GetActionTitleDescription(action, activity, MyZambiaActionReturnTypes.Title));
            }
        }
        return true;
    }

    /**
     * Adds the options menu for a fragment whose activity has none. Its items are handled here,
     * since such an activity does not pass them on.
     */
    public static void onCreateFragmentOptionsMenu(Menu menu, Fragment fragment) {
        // A search item means the activity already built the menu, so it is not added twice.
        if (menu.findItem(R.id.action_search) != null) {
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        onCreateActivityOptionsMenu(menu, activity);
        // The listener covers inflated and added items alike, so each one reaches
        // onActivityOptionsItemSelected.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onActivityOptionsItemSelected(item, activity);
                }
            });
        }
    }

    /**
     * Opens the screen of a menu item; returns false for items that are not from this menu.
     */
    public static boolean onActivityOptionsItemSelected(MenuItem item, AppCompatActivity activity) {
        int id = item.getItemId();
        if (id == R.id.action_notifications) {
            activity.startActivity(new Intent(activity, NotificationsActivity.class));
        } else if (id == R.id.action_howtopay) {
            activity.startActivity(new Intent(activity, HowToPayActivity.class));
        } else if (id > ACTION_ITEM_BASE && id - ACTION_ITEM_BASE < MyZambiaActionTypes.values().length) {
            Intent intent = new Intent(activity, ListItemsActivity.class);
            intent.putExtra("action", new ListAction("", MyZambiaActionTypes.values()[id - ACTION_ITEM_BASE], MyZambiaActionSubjects.Area));
            activity.startActivity(intent);
        } else {
            // false lets the caller's own or the default handling deal with items from other
            // menus.
            return false;
        }
        return true;
    }

    /**
     * Shows the search results for query in place of the activity's current list.
     */
    private static void showSearch(AppCompatActivity activity, String query) {
        SearchItemsFragment fragment = new SearchItemsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        fragment.setArguments(arguments);
        // Added to the back stack so Back returns to the list that was replaced.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void setupRecyclerView(RecyclerView recyclerView, Fragment fragment, boolean divided) {
        // fragment.getContext() must be non-null here, so call this while the fragment is
        // attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        if (divided) {
            recyclerView.addItemDecoration(new DividerItemDecoration(fragment.getContext(), DividerItemDecoration.VERTICAL));
        }
    }
}
