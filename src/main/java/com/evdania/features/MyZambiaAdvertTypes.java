/*
 * Advert kinds held in MyZambiaData.AdvertType; Gson maps each to a string equal to its name.
 */
package com.evdania.features;

import com.google.gson.annotations.SerializedName;

public enum MyZambiaAdvertTypes {
    @SerializedName("None")
    None,
    @SerializedName("WebLink")
    WebLink,
    @SerializedName("MarketPlaceLink")
    MarketPlaceLink
}
