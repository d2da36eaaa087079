package com.evdania.android;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.evdania.features.MyZambiaActivity;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaPostType;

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

    /**
     * Whether a page is still on its way: the list then ends in the loading row. Such a list is not
     * saved, so that a recreated fragment asks for it again.
     */
    public boolean waitsForPage() {
        return items.size() > 0 && items.get(items.size() - 1).PostType == MyZambiaPostType.Loading;
    }

    public MyZambiaActivity getActivityType() {
        return MyZambiaActivity.None;
    }

    /**
     * Loads the fragment's data from the server; fragments with a list override it.
     */
    public void loadActivityData(Boolean scrollDown) {
    }
}
