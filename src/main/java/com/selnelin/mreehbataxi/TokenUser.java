/*
 * Read-only holder for a token user's sub, role and exp; exp is a long.
 */
package com.selnelin.mreehbataxi;

public class TokenUser {
    private String sub;
    private String role;
    private long exp;     // expiration time

    public String getSub() {
        return sub;
    }
    public String getRole() {
        return role;
    }
    public long getExp() {
        return exp;
    }
}
