/*
 * Wraps the profile object a driver lookup returns; the nested Driver is its own class, not the
 * top-level Driver, and carries the name, phone, taxi number and rating.
 */
package com.selnelin.mreehbataxi;

/**
 * Reply of drivers/{driverId} as Taxi_profile reads it: the record under the "driver" key.
 */
public class TaxiInformationResponse {
    private Driver driver;

    public Driver getDriver() {
        return driver;
    }

    public static class Driver {
        private String name;
        private String phone;
        private String taxi_number;
        private float rating;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * Exposes the taxi_number key under a camel-case getter name.
         */
        public String getTaxiNumber() {
            return taxi_number;
        }

        public float getRating() {
            return rating;
        }
    }
}
