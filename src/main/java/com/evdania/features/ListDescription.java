/*
 * List entry holding description text, tagged as a Post with the Description feature.
 */
package com.evdania.features;

public class ListDescription extends MyZambiaData{
    public String Text;

    public ListDescription(String Text){
        super(MyZambiaPostType.Post, MyZambiaFeature.Description);

        this.Text = Text;
    }
}
