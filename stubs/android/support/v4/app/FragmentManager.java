// Stand-in for the support library's FragmentManager: empty, only named by Glide 3.7.0's request manager.
package android.support.v4.app;

public class FragmentManager {
}
