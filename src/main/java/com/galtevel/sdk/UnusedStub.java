/*
 * An empty final class whose private constructor blocks instances from outside it.
 */
package com.galtevel.sdk;

public final class UnusedStub {

    private UnusedStub() {
    }
}
