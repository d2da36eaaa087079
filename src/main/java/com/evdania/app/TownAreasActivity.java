/*
 * Shows the areas of one town in an AreaTownsContentFragment, for the MyZambiaData passed in the
 * intent under "item". On a fresh start the town's post_title becomes the screen title, and the
 * town is handed to the fragment under the same key. On recreation, the fragment saved under
 * "mFragment", or else the one in R.id.frame_layout, is taken back, and the title is reread from
 * the intent. Either way onCreate ends by swapping frag into the container.
 */
package com.evdania.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.application.Assist;
import com.evdania.application.AssistUI;
import com.evdania.features.MyZambiaData;
import com.evdania.posts.AreaTownsContentFragment;

public class TownAreasActivity extends AppCompatActivity {

    /**
     * Assigned only on a fresh start; recreation does not restore it.
     */
    MyZambiaData town;
    /**
     * The fragment swapped into R.id.frame_layout and saved under "mFragment".
     */
    ListFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_town_areas);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        //prepare and manage fragment
        if (savedInstanceState != null) {
            frag = (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            // A recreated activity starts with the default label, so the title is set again.
            setTitle(((MyZambiaData) intent.getSerializableExtra("item")).post_title);
            // Search results shown in place of frag are not saved under "mFragment": the manager
            // restored them, so they become frag.
            if (frag == null) {
                frag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            }
            Assist.Log("Restoring saved fragment for town activity.",
                    Assist.MessageType.Information);
        } else {
            //let's show the town's areas
            frag = new AreaTownsContentFragment();
            // The fragment is created before this check, so it is still committed when the intent
            // is missing, but without arguments and with a toast.
            if (intent != null) {
                town = (MyZambiaData) intent.getSerializableExtra("item");
                setTitle(town.post_title);
                Bundle arguments = new Bundle();
                arguments.putSerializable("item", town);
                frag.setArguments(arguments);
            } else {
                Toast.makeText(this, "Unable to retrieve current area", Toast.LENGTH_SHORT).show();
            }
        }

        // Runs on both paths; after recreation it places the recovered fragment back into the same
        // container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, frag);
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only an attached fragment is written under "mFragment"; otherwise onCreate falls back to
        // the container lookup on recreation.
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        if (frag.isAdded()) {
            //if fragment is attached to current activity
            getSupportFragmentManager().putFragment(outState, "mFragment", frag);
            Assist.Log("Saving fragment for town activity.",
                    Assist.MessageType.Information);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is displayed only if AssistUI returns true.
        return AssistUI.onCreateActivityOptionsMenu(menu, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AssistUI.onActivityOptionsItemSelected(item, this);
        return super.onOptionsItemSelected(item);
    }
}
