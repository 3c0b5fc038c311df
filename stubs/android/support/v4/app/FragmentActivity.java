// Stand-in for the support library's FragmentActivity: an empty Activity, only named by Glide 3.7.0's with(...) overloads.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
