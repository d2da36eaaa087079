/*
 * Notification record with a title, description, group id and group name, on top of the shared
 * base fields. Every constructor calls the one-argument base constructor and then sets FeatureType
 * to Notification. The four-argument form also stores the display time in the inherited
 * post_posted_formatted; its third argument is that time and its fourth is the group. None of the
 * constructors sets notification_group_name.
 */
package com.evdania.features;

public class MyZambiaNotification extends MyZambiaData {
    public String notification_title, notification_description, notification_group, notification_group_name;

    public MyZambiaNotification(){
        super(MyZambiaPostType.Post);

        FeatureType = MyZambiaFeature.Notification;
    }

    public MyZambiaNotification(String notification_title, String notification_description){
        super(MyZambiaPostType.Post);

        FeatureType = MyZambiaFeature.Notification;

        this.notification_title = notification_title;

        this.notification_description = notification_description;
    }

    public MyZambiaNotification(String notification_title, String notification_description, String post_posted_formatted, String notification_group){
        super(MyZambiaPostType.Post);

        FeatureType = MyZambiaFeature.Notification;

        this.notification_title = notification_title;

        this.notification_description = notification_description;

        this.notification_group = notification_group;

        this.post_posted_formatted = post_posted_formatted;
    }
}
