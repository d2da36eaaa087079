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
import com.evdania.posts.AreaGroupsContentFragment;

/**
 * Displays all the areas in a group
 * 
 *
 */
public class GroupAreasActivity extends AppCompatActivity {
    ListFragment frag;
    MyZambiaData group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_areas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent thisIntent = getIntent();
        // On recreation the saved fragment is fetched back rather than built again, so its
        // arguments and state carry over.
        if(savedInstanceState != null){  //For Orientation changes
            frag = (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            // A recreated activity starts with the default label, so the title is set again.
            setTitle(((MyZambiaData) thisIntent.getSerializableExtra("item")).post_title);
            // Search results shown in place of frag are not saved under "mFragment": the manager
            // restored them, so they become frag.
            if (frag == null) {
                frag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            }
            Assist.Log("Restoring saved fragment for group areas activity.", Assist.MessageType.Information);
        }else {
            // The group is handed over as fragment arguments so that recreating the fragment keeps
            // it.
            frag = new AreaGroupsContentFragment();

            //Checks extras for the data
            if (thisIntent != null) {
                //retrieve the current value clicked from the home feeds
                group = (MyZambiaData) thisIntent.getSerializableExtra("item");

                //adds it as a bundle values for use on rendering the UI
                this.setTitle(group.post_title);
                Bundle newBundle = new Bundle();
                // Stored under the same "item" key the intent used.
                newBundle.putSerializable("item", group);
                frag.setArguments(newBundle);
            }else{
                Toast.makeText(GroupAreasActivity.this, "Unable to retrieve current group", Toast.LENGTH_SHORT).show();
            }
        }

        FragmentTransaction fragmentChangeTransaction = getSupportFragmentManager().beginTransaction();
        fragmentChangeTransaction.replace(R.id.frame_layout, frag);
        // The commit runs asynchronously, after onCreate returns.
        fragmentChangeTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Only a fragment attached to the manager can go into the bundle.
        if(frag.isAdded()){
            getSupportFragmentManager().putFragment(outState, "mFragment", frag);
            Assist.Log("Saving fragment for group activity.", Assist.MessageType.Information);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return AssistUI.onCreateActivityOptionsMenu(menu, GroupAreasActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        AssistUI.onActivityOptionsItemSelected(item, GroupAreasActivity.this);
        // The return value always comes from the superclass, whatever AssistUI did.
        return super.onOptionsItemSelected(item);
    }
}
