package com.facebook;

/** Stand-in for Facebook's error type (com.facebook.FacebookException). */
public class FacebookException extends RuntimeException {
}
