/*
 * Holds one token fixed at construction. It copies each outgoing request with the Authorization
 * header set, replacing any earlier value of that header, and passes the copy on down the chain.
 */
package com.selnelin.mreehbataxi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer <token>" to every request of the client ApiClient builds.
 */
public class AuthInterceptor implements Interceptor {
    private final String token;

    public AuthInterceptor(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
        return chain.proceed(request);
    }
}
