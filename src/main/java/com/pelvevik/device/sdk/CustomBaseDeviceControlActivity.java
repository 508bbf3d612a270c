/*
 * Remote-control activity base whose input, clarity and touch-blocked hooks are final, and whose
 * getIntent unwraps a nested user Intent the same way BaseDeviceControlActivity does.
 */
package com.pelvevik.device.sdk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Touches always reach the device here, and subclasses cannot override the input, clarity or
 * touch-blocked hooks.
 */
public abstract class CustomBaseDeviceControlActivity extends RemoteControlActivity {

	@Override
    protected final boolean isTouchBlocked() {
        return false;
    }
	
    @Override
    protected final boolean allowRemoteInput() {
        // Returns the parent's value unchanged; final keeps subclasses from replacing it.
        return super.allowRemoteInput();
    }
    
    @Override
    protected final int getDefaultImageClarity() {
        return super.getDefaultImageClarity();
    }
    

	/**
	 * This is empty because isTouchBlocked always returns false here, so this hook has nothing to
	 * react to.
	 */
	@Override
    protected final void onTouchBlocked() {
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public Intent getIntent() {
        final Intent intent = super.getIntent();
        if(intent.hasExtra(IntentExtras.EXTRA_USER_INTENT)) {
            return intent.getParcelableExtra(IntentExtras.EXTRA_USER_INTENT);
        } else {
            // The Intent is cloned so that removing its extras leaves the activity's own Intent
            // intact.
            final Intent res = (Intent) intent.clone();
            res.replaceExtras((Bundle) null);
            return res;
        }
    }
}
