/*
 * A DeferredAction that builds and shows an AlertDialog from its string fields. It is also the
 * click listener for all three buttons, mapping positive, negative and neutral to result 0, 1 and
 * 2.
 */
package com.belvavik.application;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a non-cancelable dialog with up to three buttons. result stays -2 until a button is
 * chosen, then holds 0, 1 or 2 for the first, second or third. A null or empty button is left
 * out.
 */
class ModalMessageTask implements DeferredAction, DialogInterface.OnClickListener {
	final EngineJNIActivity activity;
	String title;
	String message;
	String firstButton;
	String secondButton;
	String thirdButton;
	/**
	 * volatile because it is written on the UI thread and may be read from another thread; -2
	 * means no button has been pressed yet.
	 */
	volatile int result = -2;

	ModalMessageTask(EngineJNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReady() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Because the dialog is not cancelable, back or an outside touch cannot close it, so
		// result cannot be left at -2 by dismissal.
		builder.setCancelable(false);
		if (firstButton != null && firstButton.length() > 0) {
			builder.setPositiveButton(firstButton, this);
		}
		if (secondButton != null && secondButton.length() > 0) {
			builder.setNegativeButton(secondButton, this);
		}
		if (thirdButton != null && thirdButton.length() > 0) {
			builder.setNeutralButton(thirdButton, this);
		}
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			result = 0;
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			result = 1;
		} else {
			// Any other which value, including the neutral button, gives 2.
			result = 2;
		}
	}
}
