// Stand-in for the support library's FragmentActivity: empty, only named by Glide 3.7.0's with(...) overloads.
package android.support.v4.app;

public class FragmentActivity {
}
