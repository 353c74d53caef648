/*
 * Shows a message in a dialog whose single OK button only dismisses it.
 */
package com.calrador.taxiwebgpstaxIpiales.view;

import android.app.AlertDialog;
import android.content.Context;

public class MsgBox {

	public static void Show(String mensaje, Context context) {
		new AlertDialog.Builder(context).setMessage(mensaje).setPositiveButton("OK", null).show();
	}
}
