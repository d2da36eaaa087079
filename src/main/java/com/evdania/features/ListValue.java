/*
 * Plain name, description and value triple, outside the MyZambiaData hierarchy; any field the
 * chosen constructor skips stays null.
 */
package com.evdania.features;

public class ListValue {
    public String Name,Description,Value;

    public ListValue(){

    }

    public ListValue(String Name, String Description){
        this.Name = Name;

        this.Description = Description;
    }

    public ListValue(String Name, String Description, String Value){
        this.Name = Name;

        this.Description = Description;

        this.Value = Value;
    }
}
