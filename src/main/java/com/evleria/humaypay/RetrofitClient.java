package com.evleria.humaypay;

import retrofit2.Retrofit;

/**
 * Retrofit for a given base URL; an empty one means the app's backend (ApiClient).
 */
public class RetrofitClient {

    public static Retrofit getClient(String baseUrl) {
        if (baseUrl.isEmpty()) {
            return ApiClient.getRetrofitInstance();
        }
        return ApiClient.getRetrofitInstance().newBuilder().baseUrl(baseUrl).build();
    }
}
