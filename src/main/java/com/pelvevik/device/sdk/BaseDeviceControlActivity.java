/*
 * Activity base that sends every setContentView variant to setOpenPlatContent from
 * ScreenPlayerActivity, and changes the Intent that getIntent returns. A nested user Intent is
 * unwrapped, and otherwise a copy without extras is returned.
 */
package com.pelvevik.device.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class BaseDeviceControlActivity extends ScreenPlayerActivity {

    @SuppressWarnings("deprecation")
	@Override
    public Intent getIntent() {
        // An Intent wrapped under EXTRA_USER_INTENT takes the place of the launching one.
        // Otherwise a copy is returned with all extras removed.
        final Intent intent = super.getIntent();
        if(intent.hasExtra(IntentExtras.EXTRA_USER_INTENT)) {
            return intent.getParcelableExtra(IntentExtras.EXTRA_USER_INTENT);
        } else {
            // The Intent is cloned so that clearing extras does not change the Intent the activity
            // itself holds.
            final Intent res = (Intent) intent.clone();
            res.replaceExtras((Bundle) null);
            return res;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent, so the root's XML layout parameters are not
        // applied, and null params are passed on.
        View view = getLayoutInflater().inflate(layoutResID,null);
        setOpenPlatContent(view, null);
    }

    @Override
    public void setContentView(View view) {
        setOpenPlatContent(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setOpenPlatContent(view, params);
    }

}
