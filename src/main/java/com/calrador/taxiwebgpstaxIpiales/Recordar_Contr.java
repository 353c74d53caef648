/*
 * Sends the typed e-mail to the RecordarContrasena operation. An "Ok" answer shows a toast and
 * opens ActLogin with that e-mail; any other answer says the e-mail is not registered.
 */
package com.calrador.taxiwebgpstaxIpiales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.calrador.taxiwebgpstaxIpiales.view.MsgBox;

public class Recordar_Contr extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recordar);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	public void recordar(View view) {
		// Nothing checks the field first, so an empty e-mail is sent as it is.
		String correo = ((EditText) findViewById(R.id.txtCorreoRecordar)).getText().toString();
		try {
			if (WsConnection.InvokePrimitiveMethod1Parametro("RecordarContrasena", "Email", correo).equals("Ok")) {
				Toast.makeText(this, "Su contrasena fue enviada a su correo", Toast.LENGTH_LONG).show();
				Intent intlogin = new Intent(this, ActLogin.class);
				intlogin.putExtra("correo", correo);
				startActivity(intlogin);
				finish();
			} else {
				MsgBox.Show("El correo no esta registrado", this);
			}
		} catch (Exception e) {
			// Network errors and a missing response both end here with the connection message.
			e.printStackTrace();
			MsgBox.Show("Compruebe su conexion a internet", this);
		}
	}
}
