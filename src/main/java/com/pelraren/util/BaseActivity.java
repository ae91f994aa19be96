package com.pelraren.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Base of the app's screens: per-screen progress dialog, toasts, alerts and task-clearing navigation.
 * onCreate initialises Common (database helper, fonts) once.
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.init(this);
	}

	/**
	 * Shows this screen's progress dialog, or updates the one already showing.
	 */
	public void showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelListener != null);
		progressDialog.setOnCancelListener(cancelListener);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// the window is already gone
		}
	}

	public void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showErrorDialog(String title, String msg, String buttonmsg) {
		Common.showErrorDialog(this, title, msg, buttonmsg);
	}

	/**
	 * Starts cls as the root of a new task, with extras (may be null) as the intent's extras. The
	 * caller finishes itself.
	 */
	public void openActivityClearTask(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public boolean isConnectionAvailable(Context context) {
		return Common.isConnectionAvailable(context);
	}
}
