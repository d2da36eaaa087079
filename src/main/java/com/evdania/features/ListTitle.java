/*
 * List entry holding title text, tagged as a Post with the Title feature.
 */
package com.evdania.features;

public class ListTitle extends MyZambiaData{
    public String Text;

    public ListTitle(String Text){
        super(MyZambiaPostType.Post, MyZambiaFeature.Title);

        this.Text = Text;
    }
}
