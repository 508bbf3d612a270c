package com.pelvevik.device.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Subclasses cannot start the player, and they cannot override the input, clarity or
 * playback-ready hooks.
 */
public abstract class CustomBaseDeviceControlActivity extends RemoteControlActivity {

	@Override
    protected final boolean canStartPlayer() {
        return false;
    }
	
    @Override
    protected final boolean allowRemoteInput() {
        return super.allowRemoteInput();
    }
    
    @Override
    protected final int getDefaultImageClarity() {
        return super.getDefaultImageClarity();
    }
    

	@Override
    protected final void onPlaybackReady() {
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public Intent getIntent() {
        // Unwraps the Intent in the same way as BaseDeviceControlActivity.
        final Intent intent = super.getIntent();
        if(intent.hasExtra("intent_user_intent")) {
            return intent.getParcelableExtra("intent_user_intent");
        } else {
            final Intent res = (Intent) intent.clone();
            res.replaceExtras((Bundle) null);
            return res;
        }
    }
}
