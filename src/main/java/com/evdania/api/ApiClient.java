package com.evdania.api;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiInterface
 *
 */
public class ApiClient {
    /**
     * Address of the API server; every request goes to BASE_URL + "ApiClient.php". Runs and tests
     * point it at their own server.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    public static Retrofit initializeInterface() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * This device's notification token, which the server uses to tell devices apart.
     */
    public static String GetAPIToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
