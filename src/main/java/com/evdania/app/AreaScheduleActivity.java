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
import com.evdania.posts.GroupSchedulesContentFragment;

/**
 * Displays all the schedules in an area
 * 
 *
 */
public class AreaScheduleActivity extends AppCompatActivity {
    ListFragment frag;
    MyZambiaData area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_schedule);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Gets the intent that started this activity from
        Intent thisIntent = getIntent();
        // After a rotation the fragment manager still holds the old fragment. Reusing it keeps its
        // arguments and state instead of building a new one.
        if(savedInstanceState != null){  //For Orientation changes
            frag = (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            // A recreated activity starts with the default label, so the title is set again.
            setTitle(((MyZambiaData) thisIntent.getSerializableExtra("item")).post_title);
            // Search results shown in place of frag are not saved under "mFragment": the manager
            // restored them, so they become frag.
            if (frag == null) {
                frag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            }
            Assist.Log("Restoring saved fragment for area schedule activity.", Assist.MessageType.Information);
        }else {
            // The area reaches the fragment through its arguments, so it survives the fragment
            // being recreated.
            frag = new GroupSchedulesContentFragment();
            //Checks extras for the data
            if (thisIntent != null) {
                //retrieve the current value clicked from the home feeds
                area = (MyZambiaData) thisIntent.getSerializableExtra("item");

                //adds it as a bundle values for use on rendering the UI
                this.setTitle(area.post_title);
                Bundle newBundle = new Bundle();
                // Passed on under the same "item" key the intent used.
                newBundle.putSerializable("item", area);
                frag.setArguments(newBundle);
            }else{
                Toast.makeText(AreaScheduleActivity.this, "Unable to retrieve current area", Toast.LENGTH_SHORT).show();
            }
        }

        FragmentTransaction fragmentChangeTransaction = getSupportFragmentManager().beginTransaction();
        fragmentChangeTransaction.replace(R.id.frame_layout, frag);
        // commit is asynchronous, so the fragment is not attached when onCreate returns.
        fragmentChangeTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // putFragment only accepts a fragment the manager currently holds, so an unattached
        // fragment is not saved.
        if(frag.isAdded()){
            getSupportFragmentManager().putFragment(outState, "mFragment", frag);
            Assist.Log("Saving fragment for area schedule activity.", Assist.MessageType.Information);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return AssistUI.onCreateActivityOptionsMenu(menu, AreaScheduleActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        AssistUI.onActivityOptionsItemSelected(item, AreaScheduleActivity.this);

        // AssistUI handles the item first, but the return value always comes from the superclass.
        return super.onOptionsItemSelected(item);
    }
}
