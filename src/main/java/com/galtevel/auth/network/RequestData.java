/*
 * An empty request type that declares no fields or methods of its own.
 */
package com.galtevel.auth.network;

public class RequestData {
}
