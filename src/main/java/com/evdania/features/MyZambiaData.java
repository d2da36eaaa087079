/*
 * Serializable base record shared by categories, comments, countries, notifications, users and
 * list entries. It holds the type tags, counters with their formatted text, and post content
 * fields. PostType and FeatureType have field defaults. Each constructor overwrites PostType, but
 * only the two-argument form also sets FeatureType, so subclasses using the one-argument form keep
 * None unless they assign it.
 */
package com.evdania.features;

import java.io.Serializable;

public class MyZambiaData implements Serializable{
    public MyZambiaPostType PostType = MyZambiaPostType.Post;

    public MyZambiaFeature FeatureType = MyZambiaFeature.None;

    public int f_views, f_votes, u_votes, d_votes, f_comments, f_saves, post_uvoted, post_dvoted, post_saved;

    public String post_id, post_title, post_description, post_posted, post_posted_formatted;

    public String f_views_formatted, f_votes_formatted, u_votes_formatted, d_votes_formatted, f_comments_formatted, f_saves_formatted;

    public String post_content, post_content_filename, post_content_sizekb, post_link, cat_name, post_category, post_img_url;

    public MyZambiaAdvertTypes AdvertType;

    public MyZambiaData(MyZambiaPostType PostType){
        this.PostType = PostType;
    }

    public MyZambiaData(MyZambiaPostType PostType, MyZambiaFeature FeatureType){
        this.PostType = PostType;

        this.FeatureType = FeatureType;
    }
}
