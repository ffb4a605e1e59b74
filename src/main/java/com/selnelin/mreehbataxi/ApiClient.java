package com.selnelin.mreehbataxi;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * The JVM system property that names the backend's address (for example
     * http://127.0.0.1:18479); without it, as on a phone, each URL keeps its default.
     */
    static final String BACKEND_PROPERTY = "mreehba.backend";
    private static final String BASE_URL = backend("", "https://api.ridebackend.example");

    /** The URL of a path on the backend the property names, else the given default. */
    static String backend(String path, String defaultUrl) {
        String address = System.getProperty(BACKEND_PROPERTY);
        return address == null ? defaultUrl : address + "/" + path;
    }



    private static Retrofit retrofit = null;
    private static String authToken = null; // The token to be added to requests

    /**
     * Drops the cached Retrofit so the next getClient() builds a client for the new token.
     * Services created earlier stay bound to the previous client.
     */
    public static void setAuthToken(String token) {
        authToken = token;
        retrofit = null;  // Reset Retrofit instance when token changes
    }

    /**
     * Builds the client once and reuses it until setAuthToken clears it. A null or empty token
     * gives a client with no auth interceptor.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Add auth token interceptor only when a token is set
            if (authToken != null && !authToken.isEmpty()) {
                httpClient.addInterceptor(new AuthInterceptor(authToken));
            }

            OkHttpClient client = httpClient.build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
