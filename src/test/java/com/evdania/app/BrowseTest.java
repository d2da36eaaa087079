/*
 * Drives the screens from the home list down to an area's schedule through Robolectric, against
 * the test server's answers. On that server, Lusaka has two pages of areas followed by an empty
 * one. Helpers open the home screen, follow a tapped row to the activity it starts, and read a
 * row's counts label. Each test waits on request counts and rows, because Retrofit answers on
 * another thread.
 */
package com.evdania.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evdania.R;
import com.evdania.Screens;
import com.evdania.api.ApiClient;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionTypes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Browsing from a town down to an area's schedule, the area row's buttons, and the paging and
 * retry rules the lists rest on.
 */
public class BrowseTest extends Screens {

    /** The home screen's row of Lusaka, the town with two pages of areas. */
    private RecyclerView towns(Activity[] home) {
        // Stored in the caller's array, so the caller can pass the home activity to next.
        home[0] = open(MainActivity.class, null);
        return loaded(home[0]);
    }

    private Activity lusakaAreas() throws Exception {
        Activity[] home = new Activity[1];
        // Row 0 is Lusaka; tapping it starts that town's areas screen.
        row(towns(home), 0).performClick();
        return next(home[0]);
    }

    private static String counts(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.lbl_counts)).getText().toString();
    }

    @Test
    public void townAreasArePagedUntilAnEmptyPage() throws Exception {
        Activity screen = lusakaAreas();
        assertEquals("Lusaka", screen.getTitle());
        RecyclerView list = loaded(screen);
        // The first page holds ten areas.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Kabulonga", texts(row(list, 0)).get(0));
        // Scrolling to the last row asks for the next page.
        row(list, 9);
        // The second page adds one area, giving 11 rows with no loading row at the end.
        waitFor(() -> shows(list, 11) && server.requestCount("GetAreas") == 2);
        assertEquals("Chawama", texts(row(list, 10)).get(0));
        // A third request returns an empty page, which brings up the end-of-list toast.
        waitFor(() -> server.requestCount("GetAreas") == 3 && "No more items to show.".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling to the end again sends no fourth request and adds no row.
        row(list, 10);
        assertEquals(3, server.requestCount("GetAreas"));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void townGroupsOpenFromTheGroupsButton() throws Exception {
        Activity[] home = new Activity[1];
        // Row 1 is Kitwe; its Groups button opens that town's group list.
        row(towns(home), 1).findViewById(R.id.btn_groups).performClick();
        Activity screen = next(home[0]);
        assertTrue(screen instanceof TownGroupsActivity);
        assertEquals("Kitwe", screen.getTitle());
        RecyclerView list = loaded(screen);
        assertEquals(Arrays.asList("Group A", "Load shedding group A"), texts(list));
    }

    @Test
    public void aGroupListsItsAreas() throws Exception {
        Activity[] home = new Activity[1];
        // Opens Lusaka's groups; tapping the first group then opens that group's areas.
        row(towns(home), 0).findViewById(R.id.btn_groups).performClick();
        Activity groups = next(home[0]);
        row(loaded(groups), 0).performClick();
        Activity screen = next(groups);
        assertEquals("Group A", screen.getTitle());
        RecyclerView list = loaded(screen);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Parklands", texts(row(list, 3)).get(0));
    }

    @Test
    public void anAreaShowsItsGroupsScheduleAndCountsTheView() throws Exception {
        Activity areas = lusakaAreas();
        RecyclerView areaList = loaded(areas);
        // Row 2 is Chelston.
        row(areaList, 2).performClick();
        Activity screen = next(areas);
        assertTrue(screen instanceof AreaScheduleActivity);
        assertEquals("Chelston", screen.getTitle());
        RecyclerView list = loaded(screen);
        assertEquals(4, list.getAdapter().getItemCount());
        // The second text of the first schedule row names the group.
        assertTrue(texts(row(list, 0)).get(1).contains("Group B"));
        // Reopening the area list shows the view that the schedule screen counted.
        Activity again = lusakaAreas();
        assertTrue(counts(loaded(again), 2).startsWith("1 views"));
    }

    @Test
    public void likeDislikeAndSaveShowTheServersNewCounts() throws Exception {
        RecyclerView list = loaded(lusakaAreas());
        assertEquals("0 views · 0 likes · 0 dislikes · 0 saves · 0 comments", counts(list, 0));
        row(list, 0).findViewById(R.id.btn_like).performClick();
        // Each click sends a request, and the row shows the counts the server returns. A dislike
        // after a like moves the vote, and a second save takes the save back.
        waitFor(() -> counts(list, 0).contains("1 likes · 0 dislikes"));
        row(list, 0).findViewById(R.id.btn_dislike).performClick();
        waitFor(() -> counts(list, 0).contains("0 likes · 1 dislikes"));
        row(list, 0).findViewById(R.id.btn_save).performClick();
        waitFor(() -> counts(list, 0).contains("1 saves"));
        row(list, 0).findViewById(R.id.btn_save).performClick();
        waitFor(() -> counts(list, 0).contains("0 saves"));
    }

    @Test
    public void summaryScreenShowsTheActionsSummaryList() throws Exception {
        RecyclerView areas = loaded(lusakaAreas());
        // Row 1 is Woodlands; one dislike puts it on the most-disliked list.
        row(areas, 1).findViewById(R.id.btn_dislike).performClick();
        waitFor(() -> counts(areas, 1).contains("1 dislikes"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryItemsActivity.class)
                .putExtra("action", new ListAction("Most disliked areas", MyZambiaActionTypes.ViewMostDislikedAreas));
        Activity screen = open(SummaryItemsActivity.class, intent);
        assertEquals("Most disliked areas", screen.getTitle());
        RecyclerView list = list(screen.findViewById(R.id.frame_layout));
        // Two summary requests are expected: the page with the one area, then an empty page that
        // ends the list.
        waitFor(() -> server.requestCount("GetMostDislikedAreasSummary") == 2 && shows(list, 1));
        assertEquals("Woodlands", texts(row(list, 0)).get(0));
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        // Keeps the test server's address; this local name hides the server field.
        String server = ApiClient.BASE_URL;
        Activity[] home = new Activity[1];
        RecyclerView towns = towns(home);
        // Points the app at port 1 on loopback, so the areas request fails.
        ApiClient.BASE_URL = "http://127.0.0.1:1/";
        row(towns, 0).performClick();
        Activity screen = next(home[0]);
        RecyclerView list = list(screen.findViewById(R.id.frame_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && texts(list).equals(Arrays.asList("Loading failed. Tap to retry.")));
        // Restored before the retry tap, so the second load reaches the server and shows the first
        // ten areas.
        ApiClient.BASE_URL = server;
        row(list, 0).performClick();
        waitFor(() -> shows(list, 10));
        assertEquals("Kabulonga", texts(row(list, 0)).get(0));
    }
}
