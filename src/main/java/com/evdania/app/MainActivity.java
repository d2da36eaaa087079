/*
 * Shows one of three fragments in R.id.frame_layout, chosen from a bottom navigation bar: the
 * towns list, the about content, or favourite areas. The navigation listener builds the chosen
 * fragment, keeps it in frag and swaps it into the container; onCreate starts with the towns list.
 * frag is saved under "mFragment" in onSaveInstanceState and read back in onCreate, falling back
 * to the fragment in the container. AssistUI builds and handles the options menu.
 */
package com.evdania.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evdania.R;
import com.evdania.android.ListFragment;
import com.evdania.application.Assist;
import com.evdania.application.AssistUI;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActionTypes;
import com.evdania.posts.AboutContentFragment;
import com.evdania.posts.SummaryItemsFragment;
import com.evdania.posts.TownsFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * The fragment this activity last put in the container; each navigation choice replaces it,
     * and it is what gets saved.
     */
    ListFragment frag;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected in the bar; an unknown id returns
            // false and leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    frag = new TownsFragment();
                    FragmentTransaction homeTransaction = getSupportFragmentManager().beginTransaction();
                    homeTransaction.replace(R.id.frame_layout, frag);
                    homeTransaction.commit();

                    return (true);
                case R.id.navigation_about:
                    frag = new AboutContentFragment();
                    FragmentTransaction aboutTransaction = getSupportFragmentManager().beginTransaction();
                    aboutTransaction.replace(R.id.frame_layout, frag);
                    aboutTransaction.commit();

                    return (true);
                case R.id.navigation_favourites:
                    // Favourites reuse SummaryItemsFragment, driven by a ListAction of type
                    // ViewFavoriteAreas on the Area subject, passed under the same "action" key
                    // the list screens read.
                    ListAction actionData = new ListAction("", MyZambiaActionTypes.ViewFavoriteAreas, MyZambiaActionSubjects.Area);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("action", actionData);

                    frag = new SummaryItemsFragment();
                    frag.setArguments(bundle);

                    FragmentTransaction favTransaction = getSupportFragmentManager().beginTransaction();
                    favTransaction.replace(R.id.frame_layout, frag);
                    favTransaction.commit();

                    return (true);
            }
            return (false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        if (savedInstanceState != null) {
            // This is the key onSaveInstanceState writes; nothing is stored under it when frag was
            // not attached at save time.
            frag =  (ListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
            // Search results shown in place of frag are not saved under "mFragment": the manager
            // restored them, so they become frag.
            if (frag == null) {
                frag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            }
            Assist.Log("Restoring saved fragment for home activity.",
                    Assist.MessageType.Information);
        }
        else {
            //default view is the towns list
            frag = new TownsFragment();
        }
        // Runs on both paths: on a fresh start it places the towns list, and on recreation it puts
        // the restored fragment back into the container it already occupies.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, frag);
        transaction.commit();
        navigation.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Whether the menu is displayed depends on the value AssistUI returns.
        return AssistUI.onCreateActivityOptionsMenu(menu, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // AssistUI's result is ignored; the returned value comes from the default handling.
        AssistUI.onActivityOptionsItemSelected(item, this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts a fragment the manager holds, hence the isAdded check. An
        // unattached frag is skipped, and onCreate then uses the container lookup instead.
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        if (frag != null) {
            if (frag.isAdded()) {
                //if fragment is attached to current activity
                getSupportFragmentManager().putFragment(outState, "mFragment", frag);
                Assist.Log("Saving fragment for home activity.",
                        Assist.MessageType.Information);

            }
        }

    }

}
