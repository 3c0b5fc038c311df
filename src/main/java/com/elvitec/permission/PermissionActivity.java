/*
 * Base activity for screens that need write access to external storage. A subclass calls
 * requestStoragePermission, which calls onPermissionGranted at once if access is held, or asks the
 * system with request code 1000. onRequestPermissionsResult then calls onPermissionGranted, or
 * onPermissionDenied followed by a Snackbar: a retry prompt while the system will still show its
 * dialog, otherwise a button to the app's settings page. Snackbars anchor on rootView, so
 * setRootView must be called before a denial can be shown.
 */
package com.elvitec.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvitec.R;

public class PermissionActivity extends Activity {

    protected View rootView;

    private final int retryCount = 4;
    /**
     * Only the first entry is checked for a rationale, and only the first result decides the
     * outcome.
     */
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected void requestStoragePermission() {
        int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            requestPermissions(permissions, 1000);
        }
    }

    private void checkStoragePermission() {
        // False once the user chose not to be asked again, so the settings path is the only way
        // left.
        if (shouldShowRequestPermissionRationale(permissions[0])) {
            showRationale();
        } else {
            showSettingsRedirect();
        }
    }

    private void showRationale() {
        Snackbar.make(rootView, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissions(permissions, 1000);
                    }
                })
                .show();
    }

	private void showSettingsRedirect() {
        Snackbar.make(rootView, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.permission_settings), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scheme comes from a string resource and the package name fills the
                        // rest of the URI.
                        Uri uri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Keeps the settings screen out of the back stack once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setData(uri);
                        startActivityForResult(intent, 1000);
                    }
                })
                .show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is cancelled, or any other request code, goes
		// down the denial path.
		if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            onPermissionGranted();
        } else {
            handlePermissionDenied();
        }
    }

    private void handlePermissionDenied() {
        onPermissionDenied();
        // The subclass hook runs first, then the Snackbar is shown.
        checkStoragePermission();
    }

    protected void setRootView(View view) {
        rootView = view;
	}

    /**
     * Empty by default; subclasses override these hooks to react to the outcome.
     */
    protected void onPermissionGranted() {

	}

	protected void onPermissionDenied() {

	}
}
