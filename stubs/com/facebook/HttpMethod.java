/*
 * Stand-in for the Facebook SDK's HTTP method: the project only reads from the Graph API.
 */
package com.facebook;

/**
 * The real SDK also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
