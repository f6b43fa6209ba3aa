/*
 * Stand-in for com.facebook.HttpMethod (Facebook SDK 3.x): the SDK only passes null (GET) to Request.
 */
package com.facebook;

/**
 * No GET, POST or DELETE here, unlike Facebook's.
 */
public enum HttpMethod {
}
