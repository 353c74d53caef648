/*
 * Collects name, e-mail, mobile and password and sends them to the RegistroUsuario operation. On
 * an "Ok" answer it opens ActLogin with the e-mail already filled in.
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

public class Act_registro extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_registro);
		// Lets registrar's blocking web-service call run on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	public void registrar(View view) {
		String nombre = ((EditText) findViewById(R.id.txtNombreRegistro)).getText().toString();
		String correo = ((EditText) findViewById(R.id.txtCorreoRegistro)).getText().toString();
		String celular = ((EditText) findViewById(R.id.txtCelularRegistro)).getText().toString();
		String contrasena = ((EditText) findViewById(R.id.txtContrasenaRegistro)).getText().toString();
		// Only empty strings are refused; a field of spaces passes and is sent as typed.
		if (nombre.equals("") || correo.equals("") || celular.equals("") || contrasena.equals("")) {
			Toast.makeText(this, "Ingrese todos los campos", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			String resultado = WsConnection.InvokePrimitiveMethod4Parametro("RegistroUsuario", "Nombre", nombre,
					"Email", correo, "Celular", celular, "Contrasena", contrasena);
			// Any answer other than exactly "Ok" is reported as an e-mail already registered. A
			// failed call, or one with no response, ends in the catch instead.
			if (resultado.equals("Ok")) {
				Intent intlogin = new Intent(this, ActLogin.class);
				intlogin.putExtra("correo", correo);
				startActivity(intlogin);
				// finish removes this screen, so going back from the login does not return here.
				finish();
			} else {
				MsgBox.Show("El correo ya esta registrado", this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MsgBox.Show("Compruebe su conexion a internet", this);
		}
	}
}
