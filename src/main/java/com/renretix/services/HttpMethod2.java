package com.renretix.services;

/**
 * The HTTP verbs a client can return from getHttpMethod. sendRequest has a branch for each.
 */
public enum HttpMethod2 {

    GET,
    POST,
    PUT,
    DELETE;

}
