package nmss.app;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's security module (nmss.app.NmssSa). It records, in order, what it is
 * told in {@link #told}, and issues no certificate value.
 */
public class NmssSa {
    private static final String TAG = "NmssSa";

    private static class Holder {
        private static final NmssSa INSTANCE = new NmssSa();
    }

    /** What the module was told, in order, e.g. "init", "GetPoint 10.0,20.0". */
    public final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    public static NmssSa getInstObj() {
        return Holder.INSTANCE;
    }

    private void record(String call) {
        told.add(call);
        Log.d(TAG, call);
    }

    public void init(Activity activity, Object options) {
        record("init");
    }

    public void onPause() {
        record("onPause");
    }

    public void onResume() {
        record("onResume");
    }

    public void GetPoint(float x, float y) {
        record("GetPoint " + x + "," + y);
    }

    public void run(String token) {
        record("run " + token);
    }

    public String getCertValue(String value) {
        record("getCertValue " + value);
        return null;
    }

    public void detectApkIntgError(boolean apk, boolean integrity) {
        record("detectApkIntgError " + apk + "," + integrity);
    }
}
