package com.evdania.android;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaData;

import java.util.ArrayList;

/**
 * Base of the app's fragments: the list they show, its adapter, and the hooks the adapter calls
 * to load data again.
 */
public class ListFragment extends Fragment {
    public Context context;
    public ArrayList<MyZambiaData> items;
    public MyZambiaAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public MyZambiaActivity getActivitiyType() {
        return MyZambiaActivity.None;
    }

    /**
     * Loads the fragment's data from the server; fragments with a list override it.
     */
    public void loadActivityData(Boolean scrollDown) {
    }
}
