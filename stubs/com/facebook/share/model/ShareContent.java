package com.facebook.share.model;

/** Stand-in for Facebook's base of shareable content (com.facebook.share.model.ShareContent). */
public abstract class ShareContent {
}
