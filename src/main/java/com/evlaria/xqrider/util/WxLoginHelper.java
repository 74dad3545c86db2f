/*
 * An empty class with no members or behavior.
 */
package com.evlaria.xqrider.util;

public class WxLoginHelper {

}
