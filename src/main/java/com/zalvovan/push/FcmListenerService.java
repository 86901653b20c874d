package com.zalvovan.push;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The SDK's base for its push services: a Firebase messaging service, whose onMessageReceived the
 * push plug-in overrides.
 */
public class FcmListenerService extends FirebaseMessagingService {
}
