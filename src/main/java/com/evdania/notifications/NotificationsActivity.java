/*
 * Hosts the user notification list that opens when a system notification is tapped. On first
 * creation it places a new UserNotificationsFragment in the frame layout. After recreation it
 * retrieves the instance saved under mFragment, which onSaveInstanceState stores only while the
 * fragment is attached. Menu creation and item handling are passed to AssistUI.
 */
package com.evdania.notifications;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.app.UserNotificationsFragment;
import com.evdania.application.Assist;
import com.evdania.application.AssistUI;

/**
 * An activity that shows the user's notifications in a list fragment.
 */
public class NotificationsActivity extends AppCompatActivity{
    ListFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_jobs);

        if(savedInstanceState != null)
        {
            // The fragment manager has already restored the fragment at this point, so it is only
            // looked up here and needs no new transaction.
            frag = (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            Assist.Log("Restoring saved list items fragment for activity.", Assist.MessageType.Information);
        }
        else
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            frag = new UserNotificationsFragment();
            fragmentTransaction.replace(R.id.frame_layout,frag);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AssistUI.onCreateActivityOptionsMenu(menu,this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AssistUI.onActivityOptionsItemSelected(item,this);
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // putFragment needs the fragment to be attached to this manager. When it is not, nothing
        // is saved, and the next onCreate finds nothing under mFragment.
        if(frag.isAdded())
        {
            getSupportFragmentManager().putFragment(outState,"mFragment", frag);
            Assist.Log("Saving notifications items fragment for activity.", Assist.MessageType.Information);
        }
    }
}
