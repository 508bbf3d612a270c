/*
 * Callbacks through which WebClientSession reports status changes and parsed text updates to its
 * owner.
 */
package com.pelvevik.webclient;

// internal listener interface
public interface WebClientListener {
    public void onError();
    public void onPlaying();
    public void onStopped();
    public void onEnded(boolean ends);
    public void onResolutionChanged(int playerValue);
    public void onTimeUpdate(int seconds);
}
