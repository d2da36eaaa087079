/*
 * Checks Assist's mapping for six action types, taken in declaration order of MyZambiaActionTypes
 * starting from the second constant. For each type it checks the server task, the summary task
 * (the task plus "Summary") and the description against fixed texts. It also checks that all
 * titles differ from one another without fixing their wording.
 */
package com.evdania.application;

import android.content.Context;

import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionReturnTypes;
import com.evdania.features.MyZambiaActionSubjects;
import com.evdania.features.MyZambiaActionTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * The server task, summary task and texts of every list action.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistTest {
    @Test
    public void everyActionTypeHasItsTasksAndTexts() {
        // The application context supplies the resources that the descriptions and titles are read
        // from.
        Context context = RuntimeEnvironment.getApplication();
        String[] tasks = {"GetFavoriteAreas", "GetMostViewedAreas", "GetLikedAreas", "GetMostLikedAreas", "GetMostDislikedAreas", "GetMostSavedAreas"};
        String[] descriptions = {"The areas you saved on this device", "The areas whose schedules are opened most", "The areas you liked",
                "The areas with the most likes", "The areas with the most dislikes", "The areas saved by the most people"};
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < tasks.length; i++) {
            // values()[i + 1] skips the first constant, so the arrays must follow declaration
            // order from the second constant on. For example, i = 0 pairs the second constant with
            // GetFavoriteAreas.
            ListAction action = new ListAction("", MyZambiaActionTypes.values()[i + 1], MyZambiaActionSubjects.Area);
            assertEquals(tasks[i], Assist.GetActionTitleDescription(action, context, MyZambiaActionReturnTypes.Action));
            assertEquals(tasks[i] + "Summary", Assist.GetSummaryAction(action));
            assertEquals(descriptions[i], Assist.GetActionTitleDescription(action, context, MyZambiaActionReturnTypes.Description));
            titles.add(Assist.GetActionTitleDescription(action, context, MyZambiaActionReturnTypes.Title));
        }
        // A set of 6 distinct titles proves that no two actions share a title.
        assertEquals(tasks.length, titles.size());
    }
}
