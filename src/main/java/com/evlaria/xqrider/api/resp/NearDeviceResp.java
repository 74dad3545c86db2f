/*
 * Wraps one top-level DeviceInfo in its info field.
 */
package com.evlaria.xqrider.api.resp;

public class NearDeviceResp {

    public DeviceInfo info;

}
