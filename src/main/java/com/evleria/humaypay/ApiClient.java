package com.evleria.humaypay;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance for the app's backend. The base URL is a setting: the system property
 * "humaypay.baseUrl", by default the backend on this machine.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static String getBaseUrl() {
        return System.getProperty("humaypay.baseUrl", "http://127.0.0.1:8080/");
    }

    public static Retrofit getRetrofitInstance() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
