package com.facebook;

/** Stand-in for Facebook's Graph request methods (com.facebook.HttpMethod). */
public enum HttpMethod {
    /**
     * Only GET and DELETE, unlike Facebook's, which also has POST.
     */
    GET,
    DELETE
}
