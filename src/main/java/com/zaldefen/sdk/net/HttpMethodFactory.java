/*
 * Declares static get and post methods whose bodies are empty.
 */
package com.zaldefen.sdk.net;

public class HttpMethodFactory {

    public HttpMethodFactory() {
    }

    public static void get() {
    }

    public static void post() {
    }
}
