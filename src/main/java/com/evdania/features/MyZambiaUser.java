/*
 * User profile record: identity and contact fields, demographics, subscription state and dates
 * with formatted copies, town, education, address and a float balance. It uses the one-argument
 * base constructor, so FeatureType remains None.
 */
package com.evdania.features;

public class MyZambiaUser extends MyZambiaData{
    public String phone_name, phone_avater, phone_fname, phone_lname;

    public String phone_number, phone_email, phone_id;

    public String phone_sex, phone_age, phone_registered, phone_registered_formatted;

    public String phone_subscription, phone_subscription_status;

    public int phone_subscription_state, sub_end_status;

    public String sub_end, sub_end_formatted, sub_start, sub_start_formatted;

    public String phone_town, phone_education, phone_address;

    public String phone_updated;

    public float phone_balance;

    public MyZambiaUser(){
        super(MyZambiaPostType.Post);
    }
}
