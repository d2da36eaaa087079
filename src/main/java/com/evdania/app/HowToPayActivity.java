/*
 * Hosts one HowToPayContentFragment in R.id.frame_layout under a toolbar whose back arrow behaves
 * like the system back button. After recreation, the fragment saved under "mFragment" is fetched
 * from the fragment manager and put back; otherwise a new one is created. onSaveInstanceState
 * stores the fragment under that key only while it is added. Saving it this way lets the
 * fragment's own saved HTML survive rotation.
 */
package com.evdania.app;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.application.Assist;

/**
 * Displays content of the how to pay webpage
 * 
 */
public class HowToPayActivity extends AppCompatActivity {
    ListFragment frag;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtopay);
        coordinatorLayout = findViewById(R.id.detail_content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here because setSupportActionBar was called just
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(savedInstanceState != null){  //for Orientation changes
            frag = (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            Assist.Log("Restoring saved fragment for how to pay activity.", Assist.MessageType.Information);
        }

        // This covers a first start and also a saved state with no stored fragment, since
        // getFragment then returns null.
        if(frag == null) {
            frag = new HowToPayContentFragment();
        }

        // replace rather than add, so a restored fragment is not stacked on top of a copy already
        // in the frame.
        FragmentTransaction fragmentChangeTransaction = getSupportFragmentManager().beginTransaction();
        fragmentChangeTransaction.replace(R.id.frame_layout, frag);
        fragmentChangeTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The null check guards against saving before onCreate has assigned frag.
        if(frag!=null && frag.isAdded()){
            getSupportFragmentManager().putFragment(outState, "mFragment", frag);
            Assist.Log("Saving fragment for home activity.", Assist.MessageType.Information);
        }
    }
}
