/*
 * Generic envelope pairing a numeric code and message with a typed result.
 */
package com.evlaria.xqrider.api.resp;

public class ApiRespWrapper<T> {
    public int code;
    public String msg;
    public T result;
}
