/*
 * Debug-gated output helpers. p writes to Logcat and t shows a short toast, both only when the
 * debug flag given to the constructor is true. The two builder methods return an AlertDialog
 * without showing it, so the caller must call show(). Their button listeners are empty, so a click
 * only closes the dialog.
 */
package com.CL.campussecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public class Logger {
		/**
		 * One tag shared by every instance, so all output from p shares one Logcat filter.
		 */
		private static String TAG = "#####";
		/**
		 * Set once in the constructor; no other code here changes it.
		 */
		private boolean DEBUG;

		public Logger(boolean debug) {
			this.DEBUG = debug;
		}

		public void p(String sStr) {
			if(DEBUG)
				Log.d(TAG, sStr);
		}
		
		public void t(Activity activity, String sStr) {
			if(DEBUG)
				Toast.makeText(activity, sStr, Toast.LENGTH_SHORT).show();
		}

	/**
	 * Adds a title plus OK and Cancel buttons; both close the dialog and do nothing else.
	 */
	public AlertDialog simpleAlertWithTitle(Activity activity, String title, String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);



		// Setting Dialog Message
		alertDialogBuilder.setMessage(message).setTitle(title).setPositiveButton("OK",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		return alertDialog;

	}

	/**
	 * Message with a single OK button and no title.
	 */
	public AlertDialog alert(Activity activity, String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);



		// Setting Dialog Message
		alertDialogBuilder.setMessage(message).setPositiveButton("OK",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		return alertDialog;

	}

	
}
