/*
 * Item states for list entries, None, Loading, Post and RetryDownload, each serialized by Gson
 * under its own name.
 */
package com.evdania.features;

import com.google.gson.annotations.SerializedName;

public enum MyZambiaPostType{
    @SerializedName("None")
    None,
    @SerializedName("Loading")
    Loading,
    @SerializedName("Post")
    Post,
    @SerializedName("RetryDownload")
    RetryDownload
}
