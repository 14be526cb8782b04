package com.cynovio.android.unity.core;

/**
 * Delivers a message (a reply or a later event) to the Unity engine.
 */
public interface UnityCallback {
    /**
     * Receives the whole message as one string; each implementation decides how it reaches Unity.
     */
    void onCallback(String message);
}
