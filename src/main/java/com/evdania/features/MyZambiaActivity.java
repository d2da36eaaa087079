/*
 * Enum of activity identifiers. The first six carry SerializedName strings equal to their names,
 * and Gson's default enum mapping also uses the constant name, so the rest serialize the same way.
 */
package com.evdania.features;

import com.google.gson.annotations.SerializedName;

public enum MyZambiaActivity {
    @SerializedName("None")
    None,
    @SerializedName("Home")
    Home,
    @SerializedName("AreaSchedule")
    AreaSchedule,
    @SerializedName("Search")
    Search,
    @SerializedName("PostComments")
    PostComments,
    @SerializedName("CommentReplies")
    CommentReplies,
    About,
    UserNotifications,
    SelectCountry,
    AreaTowns,
    Towns,
    AreaGroups
}
