/*
 * Comment record holding the comment text, its parent and source ids, posting times, a reply count
 * and the poster's phone-profile fields. It uses the one-argument base constructor, so FeatureType
 * keeps its default None rather than Comment.
 */
package com.evdania.features;

public class MyZambiaComment extends MyZambiaData{
    public String comment_id;
    public String comment_src;
    public String comment_parent;
    public String comment_content;
    public String comment_posted;
    public String comment_posted_formatted;
    public int f_replies;
    public String f_replies_formatted;
    public String phone_name;
    public String phone_number;
    public String phone_fname;
    public String phone_lname;
    public String phone_avater;

    public MyZambiaComment(){
        super(MyZambiaPostType.Post);
    }
}
