/*
 * Login screen. It checks the email format, then asks the web service "ConsultarUsuario" on a
 * background thread and handles the reply on the UI thread. On success it writes the "loginTW"
 * session file as "OK" plus reply fields 1 to 4 and the Wi-Fi MAC address, empties the favourites
 * file and creates the local database. Then it opens the map. A reply of "Fail" shows an
 * invalid-credentials message instead.
 */
package com.calrador.taxiwebgpstaxIpiales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrador.taxiwebgpstaxIpiales.data.AdminSQLiteOpenHelper;
import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.calrador.taxiwebgpstaxIpiales.view.MsgBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ActLogin extends Activity {
	TextView olvidar;
	EditText logincorreo = null;
	EditText logincontrasena = null;
	private Intent intmapa =null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_login);
        // Removes main-thread restrictions for this thread; the login call itself already runs on
        // its own thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		logincontrasena = (EditText)findViewById(R.id.txtcontrasenalogin);
	        
        olvidar = (TextView) findViewById(R.id.olvidar);
        try
        {
        	// Pre-fills the email from the "correo" extra. Without extras the call throws, the
        	// catch only logs, and the field is left unset.
        	Bundle extras = getIntent().getExtras();
        	String Correo  = extras.getString("correo");
        	logincorreo = (EditText)findViewById(R.id.txtcorreologin);
            logincorreo.setText(Correo);
        }
        catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Handler for the forgotten-password text: it turns the text black, opens Recordar_Contr and
	 * closes the login.
	 */
	public void onClick (View v){	
		olvidar.setTextColor(Color.BLACK);
		final Intent Ativity = new Intent(this, Recordar_Contr.class);
		startActivity(Ativity);
		finish();
		}
	 
	public void onRegistro(View view){	
		 logincorreo = (EditText)findViewById(R.id.txtcorreologin);
		 String CorreoLogin = logincorreo.getText().toString();
		 logincontrasena = (EditText)findViewById(R.id.txtcontrasenalogin);
		 String ContrasenaLogin = logincontrasena.getText().toString();
		 try {
			 if ((logincorreo.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) && (logincorreo.length()>0)){
				 // The service is asked off the UI thread; its answer is handled back on it
				 new Thread() { public void run() {
				 String respuesta = null;
				 try {
					 respuesta = WsConnection.InvokePrimitiveMethod2Parametro("ConsultarUsuario", "Email", CorreoLogin, "Contrasena", ContrasenaLogin);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 final String Resultadologin = respuesta;
				 runOnUiThread(new Runnable() { public void run() {
				 try {
					// No answer (null) ends in the connection message below
					if (Resultadologin.equals("Fail")){				
						MsgBox.Show("Usuario o contrasena invalidas" , ActLogin.this);  				 
					}
					else{				
						 // Field 0 of the reply is not stored. A reply with fewer than five fields
						 // throws here and ends in the connection message.
						 String usuario[] = Resultadologin.split(",");					
						 // finish only asks for the activity to close, so the session is still
						 // written and the map opened below.
						 finish();					 					 
						 WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						 WifiInfo wifiInfo = wifiManager.getConnectionInfo();						
						 String address = wifiInfo.getMacAddress();
						 String nomarchivo = "loginTW";						
						 File tarjeta = getFilesDir();
						 File file = new File( tarjeta.getAbsolutePath(), nomarchivo);
						 OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file));
						 osw.write("OK,"+usuario[1]+","+usuario[2]+","+usuario[3]+","+usuario[4]+","+address);
						 osw.flush();
						 osw.close();
						 final String dirFavoritas = "D_favoritasIpiales";
						 File filedir = new File( tarjeta.getAbsolutePath(), dirFavoritas);
						 OutputStreamWriter oswdf = new OutputStreamWriter(new FileOutputStream(filedir));	
						 // Truncating the favourites file makes ActConfirmar start the list again
						 // with a MAC header and entry number 1.
						 oswdf.write(""); 
						 oswdf.flush();   
						 oswdf.close();	 	             					  
						 // getWritableDatabase forces the helper to create or open the database
						 // now, before the map screen needs it.
						 final AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(getBaseContext());	
						 admin.getWritableDatabase();
						 admin.close();
						 Toast.makeText(ActLogin.this, "Los datos fueron grabados correctamente",
								 Toast.LENGTH_SHORT).show();					
						 intmapa = new Intent(ActLogin.this, ActMapa.class);
						 startActivity(intmapa);
						 finish();	
			   	 }					
				 } catch (Exception e) {
					 e.printStackTrace();
					 MsgBox.Show("Compruebe su conexion a internet" , ActLogin.this);
				 }
				 }});
				 }}.start();
				}
			
				 else{						
						 MsgBox.Show("Valide su Correo" , ActLogin.this);						
				}        
				}
				catch (Exception e) {
					e.printStackTrace();
					MsgBox.Show("Compruebe su conexion a internet" , ActLogin.this);  
				} 				  	
	 }
	 
	 /**
	  * Back leaves the login for the Act_Menuls screen and closes this one, instead of returning
	  * to whatever was underneath.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
     
      if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
     	final Intent nuevaAtivity = new Intent(this, com.calrador.taxiwebgps.Act_Menuls.class);
         startActivity(nuevaAtivity);
         finish();
         return true;
     } 
      return super.onKeyDown(keyCode, event);
	 }
}
