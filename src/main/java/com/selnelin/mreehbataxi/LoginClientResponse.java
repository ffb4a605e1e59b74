package com.selnelin.mreehbataxi;

/**
 * Body of a successful client login: the token and the client's id that LoginClient stores.
 */
public class LoginClientResponse {
    private String access_token;
    private String client_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getClient_id() {
        return client_id;
    }
}
