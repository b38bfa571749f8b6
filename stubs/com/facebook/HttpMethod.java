// Stand-in for the Facebook SDK's HttpMethod (com.facebook.HttpMethod): how a Request goes out.
package com.facebook;

public enum HttpMethod {
    /**
     * No DELETE, which the SDK's enum has.
     */
    GET,
    POST
}
