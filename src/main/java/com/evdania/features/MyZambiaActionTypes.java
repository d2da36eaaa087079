/*
 * Action kinds exchanged through Gson. Each SerializedName string equals its constant's name, so
 * renaming a constant keeps the old JSON string until the annotation is changed too. ListAction
 * stores one of these in Type.
 */
package com.evdania.features;

import com.google.gson.annotations.SerializedName;

public enum MyZambiaActionTypes {
    @SerializedName("None")
    None,
    @SerializedName("ViewFavoriteAreas")
    ViewFavoriteAreas,
    @SerializedName("ViewMostViewedAreas")
    ViewMostViewedAreas,
    @SerializedName("ViewLikedAreas")
    ViewLikedAreas,
    @SerializedName("ViewMostLikedAreas")
    ViewMostLikedAreas,
    @SerializedName("ViewMostDislikedAreas")
    ViewMostDislikedAreas,
    @SerializedName("ViewMostSavedAreas")
    ViewMostSavedAreas
}
