/*
 * Serializable holder for one configuration text field, config_about, with no logic.
 */
package com.evdania.features;

import java.io.Serializable;

public class HOBConfig implements Serializable {
    public String config_about;
    public HOBConfig(){
    }
}
