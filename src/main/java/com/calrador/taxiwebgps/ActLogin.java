/*
 * Login screen: it checks the email format, then asks the ConsultarUsuario service on a worker
 * thread and handles the reply back on the UI thread. On success it writes the session file
 * "loginTW" that the other screens read, then opens the map. A "Fail" reply shows an error
 * message, and any other problem ends in the connection message.
 */
package com.calrador.taxiwebgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.calrador.taxiwebgpstaxIpiales.view.MsgBox;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ActLogin extends Activity {

	EditText logincorreo = null;
	EditText logincontrasena = null;
	private Intent intmapa = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordar_cont);
		
		// Permits network and disk work on the main thread; the file write below runs on the UI
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Button btnLogin = (Button) findViewById(R.id.btnperfil);

		btnLogin.setOnClickListener(btnLogin_Click);
	}

	View.OnClickListener btnLogin_Click = new View.OnClickListener() {

		public void onClick(View arg0) {

			logincorreo = (EditText) findViewById(R.id.view);
			String CorreoLogin = logincorreo.getText().toString();
			logincontrasena = (EditText) findViewById(R.id.btnsalir);
			String ContrasenaLogin = logincontrasena.getText().toString();

			try {
				if (logincorreo.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+") && logincorreo.length() > 0)
				{
					// The service is asked off the UI thread; its answer is handled back on it
					new Thread() { public void run() {
					String respuesta = null;
					try {
						respuesta = WsConnection
							.InvokePrimitiveMethod2Parametro("ConsultarUsuario",
									"Email", CorreoLogin, "Contrasena",
									ContrasenaLogin);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stays null when the call throws; equals then raises a NullPointerException,
					// which the catch below turns into the connection message.
					final String Resultadologin = respuesta;
					runOnUiThread(new Runnable() { public void run() {
					try {
					if (Resultadologin.equals("Fail")) {
						MsgBox.Show("Usuario o contraseпїЅa invalidas",
								ActLogin.this);
					}else{
						// Parts 1 to 4 of the reply are copied, so a reply with fewer than five
						// parts throws and also ends in the connection message.
						String[] usuario = Resultadologin.split(",");												
						// finish() only asks for the activity to close; the rest of this block
						// still runs.
						finish();												
						WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);		     
			            WifiInfo info = manager.getConnectionInfo(); 
			            String address = info.getMacAddress(); 
			            OutputStreamWriter osw = null;						
						String nomarchivo="loginTW";
						File tarjeta = getFilesDir();
						File file = new File(tarjeta.getAbsolutePath(), nomarchivo);						
				        osw = new OutputStreamWriter(new FileOutputStream(file));
				        // Ten empty favourite address slots
				        String Direccion="1///null";
				        int c;
				        // c runs from 2 to 10, appending nine slots after "1///null" to give
				        // "1///null,2///null,…,10///null".
				        for(c=2;c<=10;c++)
				        {
				        	Direccion+=","+c+"///null";
				        }
				        try {
				        // Session layout: "OK", four user fields, the Wi-Fi MAC address (index 5),
				        // then the address slots.
				        osw.write("OK,"+usuario[1]+","+usuario[2]+","+usuario[3]+","+usuario[4]+","+address+","+Direccion); 
				        osw.flush();                
				        } finally {
				        osw.close();
				        }
						Toast.makeText(ActLogin.this, "Los datos fueron grabados correctamente", Toast.LENGTH_SHORT)
						.show();							
						intmapa = new Intent(
								ActLogin.this,
								ActMapa.class);
								startActivity(intmapa);
					    	    finish();
						}				
					} catch (Exception e) {
						e.printStackTrace();
						MsgBox.Show("Compruebe su conexion a internet", ActLogin.this);
					}
					}});
					}}.start();
			}else
			{
				MsgBox.Show("Valide su Correo", ActLogin.this);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.act_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
