/*
 * Confirms a taxi request for a point chosen earlier. On creation it reads the comma-separated
 * session file "loginTW" from internal storage, fills the address from the starting Intent and the
 * passenger name from the session, and starts a background loop that loads neighbourhoods into the
 * spinner. The spinner's selection listener writes the static idbarriosel and nombrebarrio fields,
 * which both buttons read later. One button sends the request to the web service and leaves for
 * the menu. The other saves the current address as a favourite in the "D_Favoritas" file.
 */
package com.calrador.taxiwebgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.R;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.calrador.taxiwebgpstaxIpiales.view.MsgBox;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_registro;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class ActConfirmar extends Activity {

	/**
	 * Neighbourhood picker; it starts with one placeholder entry and is replaced by the service
	 * list inside Consultarbarrios, on the UI thread.
	 */
	private Spinner spinner1;
	
	private EditText txtDireccion = null;
	private EditText txtPista = null;
	private EditText txtNombrePasajero = null;
	private LatLng latLng = null;
	private Button btnPedirTaxi = null;
	private Button btnDireccionFavorita = null;
	private Intent intmenu = null;
	EditText txtdireccion = null;
	EditText txtpista = null;
	EditText txtnombre = null;
	EditText txtbarrio = null;
	/**
	 * Written only by the spinner's selection listener, so these stay null until the list has
	 * loaded and an item is selected; being static, they are shared by every instance of the
	 * activity.
	 */
	static String idbarriosel = null;
	static String nombrebarrio = null;
    /**
     * Raw session text and its comma-split parts: index 0 is "OK" when logged in, index 1 fills
     * the passenger name, index 2 is sent as Celular and index 5 is passed to Consultarbarrios.
     */
    String archivoinformacion;
	String[] informacion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing file gives "Error", so informacion becomes a one-element array and every "OK"
		// check below fails.
		archivoinformacion = consultarArchivo("loginTW");
		informacion = archivoinformacion.split(",");
		setContentView(com.calrador.taxiwebgpstaxIpiales.R.layout.act_editarperfil);
		// Allowing all operations on the main thread is what lets the request button call
		// WsConnection directly from its click handler.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		try
		{
			spinner1= (Spinner) findViewById(R.id.search_mag_icon);
			// Placeholder shown until barrios() delivers the real list.
			String[] opciones= {"SELECCIONE UN BARRIO"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActConfirmar.this,android.R.layout.simple_spinner_item,opciones);
		spinner1.setAdapter(adapter);	
		barrios();
		}catch(Exception e){e.printStackTrace();}
			
		try
		{
		this.txtDireccion = (EditText) this
				.findViewById(R.id.search_bar);

		this.txtPista = (EditText) this
				.findViewById(R.id.search_badge);
		this.txtNombrePasajero = (EditText) this
				.findViewById(R.id.search_button);
		this.btnPedirTaxi = (Button) this
				.findViewById(R.id.search_plate);
		this.btnDireccionFavorita = (Button) this
				.findViewById(R.id.search_src_text);
		// Missing extras throw into the empty catch, leaving the address blank; the views were
		// already looked up, so the listeners below can still be attached.
		Bundle extras = getIntent().getExtras();
		latLng = (LatLng) extras.get("LatLng");
		String direccion=(String)extras.get("Direccion");
		txtDireccion.setText(direccion);
		
		}catch(Exception e){}
		
		btnPedirTaxi.setOnClickListener(btnPedirTaxi_Click);
		btnDireccionFavorita.setOnClickListener(btndireccionfavorita_Click);
		try 
    	{
		 // Only a logged-in session prefills the name; a session with fewer than two parts throws
		 // into the catch.
		 if (informacion[0].equals("OK"))
				{
			 txtNombrePasajero.setText(informacion[1]);
				}    
    	}catch(Exception e){e.printStackTrace();}
		 
		}
	
	// Loads the neighbourhoods of the user's zone, off the UI thread; schedules another attempt if loading fails
	Runnable ejecutaraccion = new Runnable() {
		// The session is read again on every attempt. When Consultarbarrios reports no data,
		// barrios() schedules another try one second later, so the loop repeats until the service
		// returns entries or the activity finishes. Any exception, such as index 5 being absent,
		// ends the loop silently.
		public void run() {
			boolean resultado;
			
			String archivoinformacion = consultarArchivo("loginTW");
			String[] informacion = archivoinformacion.split(",");
			try {
				resultado = Consultarbarrios(informacion[5]);
				if (!resultado) {
					barrios();
				}
			} catch (Exception e) {
			}
			
		}
	};
	
	
	/**
	 * Starts a thread that waits one second and then runs ejecutaraccion on that same thread,
	 * which keeps the network call off the UI thread; the isFinishing check stops the retry chain
	 * once the screen is closing.
	 */
	protected void barrios() {
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isFinishing()) return;
				ejecutaraccion.run();
			}
		};
		t.start();
	}
	
	View.OnClickListener btnPedirTaxi_Click = new View.OnClickListener() {

		// Logged in with address and name filled in sends RegistroServicio and, on an "Ok" reply,
		// opens the menu; logged out goes to registration; any exception is only printed.
		public void onClick(View arg0) {
			try
			{
			String archivoinformacion = consultarArchivo("loginTW");
			String[] informacion = archivoinformacion.split(",");
			try
			{
			Bundle bundle = getIntent().getExtras();
			// Coordinates come from the string extras "latitud" and "longitud", not from the
			// LatLng extra read in onCreate; absent keys yield null.
			String latitud=bundle.getString("latitud");
			String longitud=bundle.getString("longitud");	
			Date fecha = new Date();
			// getMonth is zero-based and getYear counts from 1900, hence +1 and +1900; fields are
			// not zero-padded, so 9:07:03 is sent as "9:7:3".
			String hora = fecha.getDate() +"/" + (fecha.getMonth()+1)+"/"+(fecha.getYear()+1900)+" " + fecha.getHours() + ":" + fecha.getMinutes()+ ":" + fecha.getSeconds();
			txtdireccion = (EditText) findViewById(R.id.search_bar);			
			String direccion = txtdireccion.getText().toString();
			txtpista = (EditText) findViewById(R.id.search_badge);			
			String pista = txtpista.getText().toString();
			txtnombre = (EditText) findViewById(R.id.search_button);			
			String nombre = txtnombre.getText().toString();
			String estadoservicio="0";	
			
			if (informacion[0].equals("OK"))
			{
				// Pista may be empty; only the address and name are required.
				if(!direccion.equals("") && !nombre.equals(""))
					{
					// HoraEntrada and HoraReporte carry the same timestamp, and Barrio is null if
					// no neighbourhood was ever selected.
					String ResultadoServicio = WsConnection.InvokePrimitiveMethod11Parametro("RegistroServicio", "MedioServicio", "1", "Celular", informacion[2],"Direccion",direccion,"Pista",pista,"Nombre",nombre,"Latitud",latitud,"Longitud",longitud,"Barrio",idbarriosel,"HoraEntrada",hora,"HoraReporte",hora,"EstadoServicio",estadoservicio);
					Toast.makeText(ActConfirmar.this, ResultadoServicio, Toast.LENGTH_SHORT).show();
					// The raw reply is always toasted first; only the exact text "Ok" counts as
					// success.
					if (ResultadoServicio.equals("Ok"))
					{
						Intent intregistro = new Intent(ActConfirmar.this, ActMenu.class);
	            		startActivityForResult(intregistro, 0);
	            		finish();
					}else
					{
						MsgBox.Show("Tenemos problemas de conexion, Intenlo de nuevo", ActConfirmar.this);
					}
					}else
					{
					Toast.makeText(ActConfirmar.this, "Ingrese todo los campos", Toast.LENGTH_SHORT).show();
					}
			}	
			else
				{
					intmenu = new Intent(ActConfirmar.this, Act_registro.class);
					startActivityForResult(intmenu, 0);
					finish();
				}
			
			}catch(Exception e){e.printStackTrace();}
			
			}catch(Exception e){e.printStackTrace();}			
		}
	};
	
View.OnClickListener btndireccionfavorita_Click = new View.OnClickListener() {

		public void onClick(View arg0) {
			// Without a logged-in session nothing is stored; only the toast below is shown.
			if (informacion[0].equals("OK"))	{
				
			WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);		     
            WifiInfo info = manager.getConnectionInfo(); 
			String address = info.getMacAddress();
			String nomarchivo="D_Favoritas";
			int c;
			Bundle bundle = getIntent().getExtras();				
			String latitud=bundle.getString("latitud");
			String longitud=bundle.getString("longitud");
			String archivodirfavorita=consultarArchivo("D_Favoritas");			
			String[] informaciondirfav=archivodirfavorita.split(",");		
			// Number of comma-separated parts already stored; a missing file reads as "Error",
			// which also gives 1.
			int ultreg=informaciondirfav.length;
			// A single entry means no favourite has been stored yet
			if (ultreg==1){
			try
			{
			txtDireccion = (EditText) findViewById(R.id.search_bar);			
			String direccion = txtDireccion.getText().toString();
			txtpista = (EditText) findViewById(R.id.search_badge);			
			String pista = txtpista.getText().toString();
			String barrio =nombrebarrio;
			File tarjeta = getFilesDir();
			File filedir = new File(tarjeta.getAbsolutePath(), nomarchivo);
	        OutputStreamWriter oswdf = new OutputStreamWriter(new FileOutputStream(filedir));
	        // The first save writes the Wi-Fi MAC address, then record 1 as
	        // number/address/hint/neighbourhood/lat/long. The trailing comma adds no part on the
	        // next split, because String.split drops trailing empty strings, so the file then has
	        // 2 parts.
	        oswdf.write(address+","+"1"+"/"+direccion+"/"+pista+"/"+barrio+"/"+latitud+"/"+longitud+","); 
	        oswdf.flush();                
	        oswdf.close();
	        Toast.makeText(ActConfirmar.this, "Direcci\u0443n agregada Correctamente", Toast.LENGTH_SHORT).show();
			}catch(Exception e){e.printStackTrace();}
		    }else{
		    	String direccionconv="";
		    	// Rebuilds the stored text with its commas; after the loop c equals ultreg and
		    	// becomes the new record's number. For example, the MAC plus records 1 and 2 gives
		    	// ultreg 3, so the new record is numbered 3.
		    	for(c=0;c<ultreg;c++){
					direccionconv+=informaciondirfav[c]+",";
				}
		    	try
				{
				OutputStreamWriter osw = null;
				txtDireccion = (EditText) findViewById(R.id.search_bar);			
				String direccion = txtDireccion.getText().toString();
				txtpista = (EditText) findViewById(R.id.search_badge);			
				String pista = txtpista.getText().toString();
				String barrio =nombrebarrio;
				direccionconv=direccionconv+c+"/"+direccion+"/"+pista+"/"+barrio+"/"+latitud+"/"+longitud+",";				
				File tarjeta = getFilesDir();
				File file = new File(tarjeta.getAbsolutePath(), nomarchivo);
		        // FileOutputStream without append replaces the file, so the whole rebuilt list is
		        // written each time.
		        osw = new OutputStreamWriter(new FileOutputStream(file));
		        osw.write(direccionconv); 
		        osw.flush();                
		        osw.close();
		        }catch(Exception e){e.printStackTrace();}
			}			
		    }
			else{
				Toast.makeText(ActConfirmar.this, "Por favor iniciar Secci\u0443n", Toast.LENGTH_SHORT).show();
			}
		  
			
		}
	};
	
	
	/**
	 * Asks Consultarzona for the zone's neighbourhoods. Each property of the reply holds Id_barrio
	 * and Nombre_Barrio, copied into two parallel arrays at the same index with names upper-cased.
	 * Returns false for an empty reply or any exception, and true as soon as the UI update is
	 * posted, before it runs.
	 */
	public boolean Consultarbarrios(String Idzona) {
		boolean datos;
		try {
			final String[] cidbarrio ;
            final String[] cnombrebarrio;
            String nombrebarrio;
			SoapObject resultadobarrios = WsConnection
					.InvokeObjectMethod1Parametro("Consultarzona",
							"IDConsulta_CZG", Idzona);
			cnombrebarrio = new String [resultadobarrios.getPropertyCount()];
			cidbarrio = new String [resultadobarrios.getPropertyCount()];
			
			int registros = resultadobarrios.getPropertyCount();
			if (registros == 0) {
				{
					datos = false;
				}
			} else {
				for (int i = 0; i < resultadobarrios.getPropertyCount(); i++) {
					SoapObject cb = (SoapObject) resultadobarrios
							.getProperty(i);
					String idbarrio = cb.getProperty("Id_barrio").toString();
					 nombrebarrio = cb.getProperty("Nombre_Barrio")
							.toString();
					 cnombrebarrio[i]=nombrebarrio.toUpperCase();
					cidbarrio[i] = idbarrio;
				}

				runOnUiThread(new Runnable() { public void run() {
				// A first name of "invalido" in any case is treated as a load failure: an error
				// toast is shown and the map screen is opened.
				if (cnombrebarrio[0].equalsIgnoreCase("invalido")) {
					Toast.makeText(ActConfirmar.this, "ERROR AL CARGAR BARRIO",
							Toast.LENGTH_LONG).show();
					Intent Ativity = new Intent(ActConfirmar.this, ActMapa.class);
					startActivity(Ativity);
					finish();
				}
				ArrayAdapter<String> spinArrayAdapter = new ArrayAdapter<String>(ActConfirmar.this,    android.R.layout.simple_spinner_dropdown_item, cnombrebarrio);
				spinner1.setAdapter(spinArrayAdapter);
								
				
				spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						
						// The same position is valid in both arrays because one loop filled them
						// together.
						idbarriosel = cidbarrio[position];
						ActConfirmar.nombrebarrio = cnombrebarrio[position];
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
					});
				}});
				datos = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			datos = false;
		}

		return datos;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.calrador.taxiwebgpstaxIpiales.R.menu.act_confirmar, menu);
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	  // Back opens the map screen instead of returning to the previous activity, and consumes the
	  // key.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		   Intent nuevaAtivity = new Intent(ActConfirmar.this, ActMapa.class);
			startActivity(nuevaAtivity);
			finish();
	   return true;
	  }
	   return super.onKeyDown(keyCode, event);
	 }
	
	/**
	 * Reads the whole file from internal storage, joining lines with no separator, so the lines
	 * "a,b" and "c" become "a,bc". It returns "Error" when the file is missing or unreadable.
	 */
	protected String consultarArchivo(String InfoArchivo) {  
	File tarjeta = getFilesDir();
	File file = new File(tarjeta.getAbsolutePath(), InfoArchivo);
	
	String ret="";
	try {  
		InputStream inputStream = new FileInputStream(file);  
	 
		if ( inputStream != null ) {  
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);  
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);  
			String receiveString = "";  
			StringBuilder stringBuilder = new StringBuilder();  
		 
			while ( (receiveString = bufferedReader.readLine()) != null ) {  
				stringBuilder.append(receiveString);  
			}  
		 
			inputStream.close();  
			ret = stringBuilder.toString(); 
			bufferedReader.close();  
			inputStreamReader.close();  
		}  
	}  
	catch (FileNotFoundException e) {  
		ret = "Error";
		}
	catch (IOException e) {  
		ret = "Error";
		}  
	 
	return ret; 
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu item)
	{
		// Both menu callbacks return true and take no action.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		return true;
	}
}
