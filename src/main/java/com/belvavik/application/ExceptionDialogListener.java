/*
 * Click handler for the exception dialog's button. It dismisses the dialog and never uses the
 * stored activity.
 */
package com.belvavik.application;

import android.content.DialogInterface;

/**
 * The exception dialog's OK button: it only dismisses the dialog.
 */
class ExceptionDialogListener implements DialogInterface.OnClickListener {
	final EngineJNIActivity activity;

	ExceptionDialogListener(EngineJNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
