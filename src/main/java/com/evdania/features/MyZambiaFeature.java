/*
 * Tags naming the kind of record a MyZambiaData instance holds, stored in its FeatureType field.
 * Every constant carries a SerializedName equal to its own name, so the JSON string stays fixed
 * even if a constant is renamed.
 */
package com.evdania.features;

import com.google.gson.annotations.SerializedName;

public enum MyZambiaFeature {
    @SerializedName("None")
    None,
    @SerializedName("MyZambiaTown")
    MyZambiaTown,
    @SerializedName("Comment")
    Comment,
    @SerializedName("MyZambiaSchedule")
    MyZambiaSchedule,
    @SerializedName("Title")
    Title,
    @SerializedName("Action")
    Action,
    @SerializedName("Description")
    Description,
    @SerializedName("User")
    User,
    @SerializedName("Notification")
    Notification,
    @SerializedName("Country")
    Country,
    @SerializedName("MyZambiaArea")
    MyZambiaArea,
    @SerializedName("MyZambiaGroup")
    MyZambiaGroup,
    @SerializedName("MyZambiaAdvert")
    MyZambiaAdvert
}
