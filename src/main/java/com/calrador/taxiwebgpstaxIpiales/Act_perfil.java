/*
 * Reads the first line of the app-private file "loginTW" and splits it on commas. When the first
 * field is "OK", fields 1 to 3 fill the name, mobile and e-mail views.
 */
package com.calrador.taxiwebgpstaxIpiales;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** Shows the name, mobile and e-mail of the session kept in "loginTW". */
public class Act_perfil extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_verperfil);
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(getFilesDir(), "loginTW")));
			// A missing or empty file throws (readLine gives null) and is caught, so the layout's
			// own text stays. After logout the line is just "loginTW", which fails the check
			// below.
			String[] informacion = br.readLine().split(",");
			br.close();
			if (informacion[0].equals("OK")) {
				((TextView) findViewById(R.id.txtNombrePerfil)).setText(informacion[1]);
				((TextView) findViewById(R.id.txtCelularPerfil)).setText(informacion[2]);
				((TextView) findViewById(R.id.txtCorreoPerfil)).setText(informacion[3]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
