/*
 * Country record with code, name and flag image URL. Each constructor calls the one-argument base
 * constructor and then sets FeatureType to Country itself. The overloads differ only in how many
 * of the three strings they fill, and the rest stay null.
 */
package com.evdania.features;

public class MyZambiaCountry extends MyZambiaData {
    public String country_code, country_name, country_flag_imgurl;

    public MyZambiaCountry(){
        super(MyZambiaPostType.Post);

        FeatureType = MyZambiaFeature.Country;
    }

    public MyZambiaCountry(String country_name, String country_code){
        super(MyZambiaPostType.Post);

        FeatureType = MyZambiaFeature.Country;

        this.country_name = country_name;

        this.country_code = country_code;
    }

    public MyZambiaCountry(String country_name, String country_code, String country_flag_imgurl){
        super(MyZambiaPostType.Post);

        FeatureType = MyZambiaFeature.Country;

        this.country_name = country_name;

        this.country_code = country_code;

        this.country_flag_imgurl = country_flag_imgurl;
    }
}
