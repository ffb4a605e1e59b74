/*
 * Gson model holding the client detail found under the JSON key "client".
 */
package com.selnelin.mreehbataxi;

import com.google.gson.annotations.SerializedName;

public class TestClientResponse {

    @SerializedName("client")
    private TestClientDetail client;

    public TestClientDetail getClient() {
        return client;
    }

    public void setClient(TestClientDetail client) {
        this.client = client;
    }
}
