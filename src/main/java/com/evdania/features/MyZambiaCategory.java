/*
 * Category record with an id, name, total count and list of posts. The constructor starts the
 * count at zero and the list empty, and leaves FeatureType at None.
 */
package com.evdania.features;

import java.util.ArrayList;

public class MyZambiaCategory extends MyZambiaData {
    public String category_id;
    public String category_name;
    public int category_total;
    public ArrayList<MyZambiaPost> category_posts;

    public MyZambiaCategory(){
        super(MyZambiaPostType.Post);

        this.category_total = 0;
        category_posts = new ArrayList<>();
    }
}
