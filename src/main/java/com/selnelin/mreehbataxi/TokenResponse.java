/*
 * Holds a response's message text and its token user, exposed only through getters.
 */
package com.selnelin.mreehbataxi;

public class TokenResponse {
    private String message;
    private TokenUser user;  // e.g. { sub, role, exp }

    public String getMessage() {
        return message;
    }

    public TokenUser getUser() {
        return user;
    }
}
