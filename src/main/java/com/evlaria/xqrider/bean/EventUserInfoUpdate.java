/*
 * Empty class with no fields, so an instance carries nothing beyond its type.
 */
package com.evlaria.xqrider.bean;

public class EventUserInfoUpdate {
}
