/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android removed (API 23).
 * The SDK only tests `instanceof AndroidHttpClient` on an HttpClient, so the type carries no members.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
}
