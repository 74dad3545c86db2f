/*
 * Declares no fields; only an explicit public no-argument constructor.
 */
package com.evlaria.xqrider.api.resp;

/**
 * 包含Result的API响应
 */

public class RespEmptyResult {
    public RespEmptyResult() {
    }
}
