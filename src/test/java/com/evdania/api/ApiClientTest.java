/*
 * Sends, through ApiClient and to the test server, calls that no screen makes. It registers a
 * user, reads the profile back by phone number, adds a comment and votes on it.
 */
package com.evdania.api;

import com.evdania.Screens;
import com.evdania.features.MyZambiaPost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * J20: the calls no screen makes, answered through ApiClient.
 */
public class ApiClientTest extends Screens {
    @Test
    public void registerThenGetProfileAndVoteOnAComment() throws Exception {
        ApiInterface api = ApiClient.initializeInterface().create(ApiInterface.class);
        String token = ApiClient.GetAPIToken();
        assertEquals(true, api.RegisterUser("RegisterUser", "0977000001", "Mwila", "Banda", "F", "30", "mwila@example.com",
                "Plot 5", "Lusaka", "Degree", 1, token, "YOUR_API_KEY", "Africa/Lusaka").execute().body().Succeeded);
        MyZambiaPost profile = api.GetProfile("GetProfile", "0977000001", 1, token, "YOUR_API_KEY").execute().body();
        assertEquals("Mwila", profile.User.phone_fname);
        assertEquals("Lusaka", profile.User.phone_town);

        // The new comment's id is taken from the first comment in the AddComment answer; one vote
        // on it gives u_votes of 1.
        String id = api.AddComment("AddComment", "Still off", "1", 1, "", 1, token, "YOUR_API_KEY").execute().body().Comments.get(0).comment_id;
        MyZambiaPost vote = api.AddCommentVote("AddCommentVote", id, "", 1, token, "YOUR_API_KEY", 1).execute().body();
        assertEquals(1, vote.Comments.get(0).u_votes);
    }
}
