/*
 * List entry for a user action, tagged as a Post with the Action feature. Two constructors fill
 * either a display title or an action string and set the other, and Id, to empty strings. The
 * title form always uses the Area subject.
 */
package com.evdania.features;

import java.io.Serializable;

public class ListAction extends MyZambiaData implements Serializable{
    public MyZambiaActionTypes Type;
    public MyZambiaActionSubjects Subject;
    public String Id, Title, Action;

    public ListAction(String Title, MyZambiaActionTypes ActionType){
        super(MyZambiaPostType.Post, MyZambiaFeature.Action);

        this.Action = "";

        this.Type = ActionType;

        this.Subject = MyZambiaActionSubjects.Area;

        this.Id = "";

        this.Title = Title;
    }

    public ListAction(String Action, MyZambiaActionTypes Type, MyZambiaActionSubjects Subject){
        super(MyZambiaPostType.Post, MyZambiaFeature.Action);

        this.Action = Action;

        this.Type = Type;

        this.Subject = Subject;

        this.Id = "";

        this.Title = "";
    }
}
