/*
 * Server details: three version numbers and a time zone string, all public fields.
 */
package com.evdania.features;

public class MyZambiaServer {
    public int server_version,minimum_supported_client_version,recommended_client_version;
    public String time_zone;
}
