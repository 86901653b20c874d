package com.zalvovan.plugin;

/**
 * Marks a channel plug-in that also takes the game's requests through its own API.
 */
public interface IRequest {
}
