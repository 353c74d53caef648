/*
 * Start menu that offers login, registration, a map screen and a direct call, and the screen
 * ActMenu.salir opens after logging out. The greeting comes from the same "loginTW" file format
 * that ActMenu reads, and the map button replaces this screen with ActMapa. Back asks for
 * confirmation before closing.
 */
package com.calrador.taxiwebgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_registro;
import com.calrador.taxiwebgpstaxIpiales.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Act_Menuls extends Activity {

	private Intent intPedirTaxi = null, intmenu=null;
	Button btnpedirtaxi=null,btnSALIR=null;
	TextView usuario=null;
    FloatingActionButton llamaTaxi;
    Intent callIntent;
    Button makeCall;
    
    /**
     * Opens the login screen on top of this one; unlike the map button, it does not finish this
     * activity.
     */
    public void login(View view)
    {
    	Intent inten = new Intent(this,com.calrador.taxiwebgpstaxIpiales.ActLogin.class);
		startActivity(inten);
    	
    }
    
    public void registro(View view)
    {
    	Intent inten =new Intent(this,Act_registro.class);
    	startActivity(inten);
    	
    }
    
	  /*** Oncreate: Aqui se hacen las cargas de datos y procesos a ser ejecutados (listas, conexion, webservices)*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menuls);
		
		// Same StrictMode relaxation as ActMenu, lifting the thread checks for the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Button btnSolicitarTaxi= (Button)findViewById(R.id.listasbarrio);
		btnSolicitarTaxi.setOnClickListener(btnSolicitarTaxi_Click);
		llamaTaxi = (FloatingActionButton)findViewById(R.id.Usuarioperfil);
		llamaTaxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call();
			}
		});
		usuario=(TextView)findViewById(R.id.btnDireccionFavorita);
		try{
			
			String archivoinformacion=consultarArchivo("loginTW");
			String[] informacion = archivoinformacion.split(",");
			
			// A first field of "OK" shows the second field as the name, otherwise "Bienvenido". A
			// missing file yields "Error" and therefore the greeting.
			if(informacion[0].equals("OK")){ 
				usuario.setText(informacion[1]);
			}else{
				usuario=(TextView)findViewById(R.id.btnDireccionFavorita);
				usuario.setText("Bienvenido");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same direct ACTION_CALL as ActMenu.call, but this screen stays open afterwards.
	 */
	private void call() {
		try {
		     callIntent = new Intent(Intent.ACTION_CALL);
		     callIntent.setData(Uri.parse("tel:0300000000"));
		     startActivity(callIntent);
		} 
		catch (ActivityNotFoundException activityException) {
		     Log.e("dialing-example", "Call failed", activityException);
		}   
		}
	
	
	   /*** onCreateOptionsMenu: Metodo de la clase para configurar las opciones de menu*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.act_menu, menu);
		return true;
	}
		protected boolean existeArchivo(String NombreArchivo){ 
		File tarjeta = getFilesDir();        
        File file = new File (tarjeta.getAbsolutePath(), NombreArchivo);
        
        boolean existe=false;
    				
        try {
        	FileInputStream fIn = new FileInputStream(file);
			
			if (fIn!=null){
				existe=true;
				fIn.close();
			}
		} catch (IOException e1) {
			existe=false;		
		}
		return existe;
		
	}
	
	/**
	 * Joins all lines without separators and returns "Error" on any read failure; callers split
	 * the result on commas.
	 */
	protected String consultarArchivo(String InfoArchivo){
		String informacion="",info="";
		File tarjeta = getFilesDir();        
        File file = new File (tarjeta.getAbsolutePath(), InfoArchivo);
		
		try {			
			FileInputStream fIn = new FileInputStream (file);
			InputStreamReader archivo = new InputStreamReader(fIn);
			BufferedReader br = new BufferedReader(archivo);
			String linea = br.readLine();
					
            while(linea != null) {
                info = info + linea;
                linea = br.readLine();
            }
					
            br.close();
            archivo.close();
            informacion=info;
			
		} catch (IOException e) {
			informacion="Error";
		}
		
		return informacion;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Back is consumed, and only OK in the dialog finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle("Salir")
		    .setMessage("Estas seguro?")
		    .setNegativeButton(android.R.string.cancel, null)
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        
		    	finish();
		    }
		    }).show();
	        handled = true;
	    } 
	    else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    
	    return handled;
	}
	
	
	 //Metodo controlador de los eventos clic 
	
	 View.OnClickListener btnSolicitarTaxi_Click = new View.OnClickListener() {
		 // Unlike ActMenu, forwards no login extras to ActMapa; finishing makes the map replace
		 // this screen.
		 public void onClick(View view) {
		    	intPedirTaxi =new Intent(Act_Menuls.this,ActMapa.class);
				startActivityForResult(intPedirTaxi, 0);
				finish();	
		 }
	 };
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
}
