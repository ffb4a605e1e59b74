package com.selnelin.mreehbataxi;

/**
 * Reply of clients/{id_client}: the record under the "client" key.
 */
public class Client_information_response {
    private Client client;

    public Client getClient() {
        return client;
    }
}
