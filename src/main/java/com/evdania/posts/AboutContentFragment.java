/*
 * Shows a scrollable about screen inflated from a layout, and fills its version label by
 * formatting a string resource with a fixed version text.
 */
package com.evdania.posts;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdania.R;
import com.evdania.android.ListFragment;

public class AboutContentFragment extends ListFragment {

    NestedScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        //Inflate the layout for this fragment
        scrollView = (NestedScrollView)inflater.inflate(R.layout.content_about, container, false);

        TextView lblVersion = scrollView.findViewById(R.id.lblVersion);
        // The version shown is this literal argument, so changing the displayed version means
        // editing it here.
        lblVersion.setText(getString(R.string.lbl_version, "1.0"));

        return scrollView;
    }
}
