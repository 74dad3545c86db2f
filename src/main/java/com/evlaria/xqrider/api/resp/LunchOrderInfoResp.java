/*
 * Declares no fields or methods; instances carry no data.
 */
package com.evlaria.xqrider.api.resp;

public class LunchOrderInfoResp {
}
