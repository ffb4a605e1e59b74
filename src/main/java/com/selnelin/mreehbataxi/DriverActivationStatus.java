/*
 * Mutable holder of a driver id and an activation flag. It has a no-argument constructor, one that
 * sets both values, and a getter and setter for each. There are no serialization annotations, so
 * any name-based mapping uses the field names as written.
 */
package com.selnelin.mreehbataxi;

public class DriverActivationStatus {
    private String driver_id;
    /**
     * Stays false when the no-argument constructor is used and setActivated is never called.
     */
    private boolean activated;

    // Constructeur par défaut
    public DriverActivationStatus() {
    }

    // Constructeur pratique
    public DriverActivationStatus(String driver_id, boolean activated) {
        this.driver_id = driver_id;
        this.activated = activated;
    }

    // Getter et Setter pour driver_id
    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    // Getter et Setter pour activated
    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public String toString() {
        return "DriverActivationStatus{" +
                "driver_id='" + driver_id + '\'' +
                ", activated=" + activated +
                '}';
    }
}
