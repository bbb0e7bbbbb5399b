package cn.jpush.android.api;

import android.app.Activity;

/**
 * Stand-in for the JPush SDK's InstrumentedActivity: the base Activity the SDK offers for its
 * statistics; the stand-in adds nothing to Activity.
 */
public class InstrumentedActivity extends Activity {
}
