package com.evdania;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evdania.app.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: runs the server stand-in on 127.0.0.1, points the app at it, opens the
 * launcher screen under Robolectric and prints what it shows. Run with `mvn test -Dtest=AppStart`.
 */
public class AppStart extends Screens {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = list(activity.findViewById(R.id.frame_layout));
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        System.out.println("== " + activity.getTitle() + " ==");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
