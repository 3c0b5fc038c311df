package com.elvitec.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.a.a;
import android.support.v4.b.a_2;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvitec.R;

public class PermissionActivity extends Activity {

    protected View rootView;

    private final int retryCount = 4;
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected void requestStoragePermission() {
        int permission = a_2.a(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            a.a(PermissionActivity.this, permissions, 1000);
        }
    }

    private void checkStoragePermission() {
        if (a.a(this, permissions[0])) {
            showRationale();
        } else {
            showSettingsRedirect();
        }
    }

    private void showRationale() {
        Snackbar.a(rootView, getString(R.string.permission_info), -2)
                .a(getString(R.string.permission_ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a.a(PermissionActivity.this, permissions, 1000);
                    }
                })
                .a();
    }

	private void showSettingsRedirect() {
        Snackbar.a(rootView, getString(R.string.permission_force), -2)
                .a(getString(R.string.permission_settings), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setData(uri);
                        startActivityForResult(intent, 1000);
                    }
                })
                .a();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1000 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            onPermissionGranted();
        } else {
            handlePermissionDenied();
        }
    }

    private void handlePermissionDenied() {
        onPermissionDenied();
        checkStoragePermission();
    }

    protected void setRootView(View view) {
        rootView = view;
	}

    protected void onPermissionGranted() {

	}

	protected void onPermissionDenied() {

	}
}
