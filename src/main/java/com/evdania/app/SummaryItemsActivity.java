/*
 * Hosts a SummaryItemsFragment for the ListAction passed in the intent under "action", beneath a
 * toolbar whose back arrow calls onBackPressed. A fresh start reads the action, sets the title
 * from its Title field and places the fragment in R.id.frame_layout with the action as its
 * argument. onSaveInstanceState keeps the attached fragment under "mFragment". On recreation,
 * onCreate takes it back from that key and reads the title from the intent again. AssistUI builds
 * and handles the options menu.
 */
package com.evdania.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.application.Assist;
import com.evdania.application.AssistUI;
import com.evdania.features.ListAction;
import com.evdania.posts.SummaryItemsFragment;

/** Display summary items for a list action
 *
 */
public class SummaryItemsActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    /**
     * Filled only on a fresh start; on recreation it stays null, so the title is taken from the
     * intent instead.
     */
    ListAction fragAction;

    /**
     * The fragment in R.id.frame_layout, saved and restored under the key "mFragment".
     */
    ListFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // let's show a good visual by adding back button
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_summary);

        coordinatorLayout = findViewById(R.id.detail_content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //prepare and manage fragment
        if (savedInstanceState != null) {
            // The manager has already re-attached this fragment; the call only recovers the
            // reference needed for the next save.
            frag =  (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            // A recreated activity starts with the default label, so the title is set again.
            setTitle(((ListAction) getIntent().getSerializableExtra("action")).Title);
            Assist.Log("Restoring saved list items fragment for activity.",
                    Assist.MessageType.Information);
        }
        else {

            //getting action data from intent
            Intent intent = getIntent();
            if (intent != null) {
                 fragAction = (ListAction) intent.getSerializableExtra("action");
            }
            // Without an intent or an "action" extra, no fragment is placed and frag stays null,
            // so nothing is saved later.
            if (fragAction != null) {
                // Unlike the list items screen, the title is the action's own Title field, not a
                // description built by Assist.
                setTitle(fragAction.Title);
                Bundle arguments = new Bundle();
                arguments.putSerializable("action", fragAction);
                frag = new SummaryItemsFragment();
                frag.setArguments(arguments);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, frag);
                transaction.commit();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The helper's result is ignored and true is returned, so the menu is always displayed.
        AssistUI.onCreateActivityOptionsMenu(menu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AssistUI.onActivityOptionsItemSelected(item, this);
        // The helper's return value is dropped; the result is whatever the default handling
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The isAdded check below is needed because putFragment only stores a fragment that the
        // manager currently holds.
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        if(frag != null && frag.isAdded()) {
            //if fragment is attached to current activity
            getSupportFragmentManager().putFragment(outState, "mFragment", frag);
            Assist.Log("Saving list items fragment for activity.",
                    Assist.MessageType.Information);

        }
    }
}
