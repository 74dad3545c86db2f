/*
 * Carries a device's coordinates and id as an EventBus message for the lunch screen.
 */
package com.evlaria.xqrider.bean;

public class EventLunchFragmentDeviceLocationInfo {
    public double lng;
    public double lat;
    public String deviceId;
}
