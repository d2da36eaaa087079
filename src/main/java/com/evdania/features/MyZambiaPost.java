/*
 * Envelope for one server response: a status flag and message, server details, config, user, and
 * lists of notifications, comments and generic records. In the shared declaration only PostsAll
 * receives the new list, so PostSummaryAll starts null.
 */
package com.evdania.features;

import java.io.Serializable;
import java.util.ArrayList;

public class MyZambiaPost implements Serializable{
    public MyZambiaServer Server;
    public Boolean Succeeded;
    public String Message,Data;
    public HOBConfig Config;
    public MyZambiaUser User;
    public ArrayList<MyZambiaNotification> Notifications = new ArrayList<>();
    public ArrayList<MyZambiaComment> Comments = new ArrayList<>();
    public ArrayList<MyZambiaData> PostSummaryAll,PostsAll = new ArrayList<>();

    public MyZambiaPost(){}
}
