/*
 * Stand-in for com.facebook.Response (Facebook SDK 3.x): a completed Graph API request. The stand-in has no
 * Graph API, so a response carries no data.
 */
package com.facebook;

public class Response {
}
