/*
 * Wraps a list of verification clients; the setter stores the list reference as given.
 */
package com.selnelin.mreehbataxi;

import java.util.List;

public class VerificationAllResponse {

    private List<VerificationClient> clients;

    public List<VerificationClient> getClients() {
        return clients;
    }

    public void setClients(List<VerificationClient> clients) {
        this.clients = clients;
    }
}
