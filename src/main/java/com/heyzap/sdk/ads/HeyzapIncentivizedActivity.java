package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Opened by the rewarded Intent that IncentivizedFetchWrapper caches; it carries the network's
 * extras.
 */
public class HeyzapIncentivizedActivity extends Activity {
}
