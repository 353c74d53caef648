/*
 * Screen where a signed-in user confirms a taxi request for an address passed in by the caller. A
 * background thread loads the neighbourhoods for the user's zone into a spinner and retries once a
 * second until the service returns some. Selecting one stores its id and name in static fields,
 * which the request button and the favourite button read later. Session data come from the
 * comma-separated "loginTW" file written at login: field 0 "OK", field 1 the passenger name, field
 * 2 the number sent as "Celular", and field 5 sent as the zone query key. Favourites go to the
 * local file "D_favoritasIpiales".
 */
package com.calrador.taxiwebgpstaxIpiales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calrador.taxiwebgps.ActMenu;
import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.calrador.taxiwebgpstaxIpiales.view.MsgBox;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class ActConfirmar extends Activity {
	private EditText txtDireccion=null;
	private EditText txtPista=null;
	private EditText txtNombrePasajero=null;
	private LatLng latLng= null;
	private Button btnPedirTaxi=null;
	private Button btnDireccionFavorita=null;
	private Intent intmenu=null;
	/**
	 * Name the user types in the favourite dialog; it is set only when that dialog's OK button is
	 * pressed.
	 */
	String Nombrefavorita = null;
	EditText txtdireccion=null;
	EditText txtpista=null;
	EditText txtnombre=null;
	EditText txtbarrio=null;
	private Spinner spinner1;
	/**
	 * Set by the spinner listener built in Consultarbarrios. Being static, the selection is still
	 * there when another instance of this screen is created in the same process.
	 */
	static String idbarriosel= null;
	static String nombrebarrio= null;
	/**
	 * Zone returned by "Consultarzonabarrio" on the background thread. It is used only when the
	 * selected neighbourhood id is "Desconocido".
	 */
	String zonabarrio;
	
	/**
	 * Starts a thread that waits one second and then runs ejecutaraccion on that same thread, so
	 * the web-service calls stay off the UI thread. Called again from ejecutaraccion, it repeats
	 * until neighbourhoods arrive or the activity is finishing.
	 */
	protected void barrios() {
		   
	    final
	    Thread t = new Thread()
	    {
	        public void run()
	        {     
	        	try{
					 Thread.sleep(1000); 
					}catch(Exception ex){
					 ex.printStackTrace();	 
				}
	            // Stops the retry chain once the screen is closing, so no further service calls
	            // are made for a dead activity.
	            if (isFinishing()) return;
	            ejecutaraccion.run();
	        }
	    };  
	    t.start();
	}
	
	 /**
	  * Reads the session file, asks for the zone, then loads the neighbourhood list. If the
	  * session file lacks a sixth field, informacion[5] throws, and the catch's length check then
	  * ends the retries.
	  */
	 Runnable ejecutaraccion = new Runnable() {
	        public void run(){
	            
	            String InfoUser = consultarArchivo("loginTW");
	            String[] informacion = InfoUser.split(",");
	            
	            try {
	    			zonabarrio = WsConnection.InvokePrimitiveMethod1Parametro("Consultarzonabarrio", "IDConsulta_CZG", informacion[5]);
	    			boolean barrios = Consultarbarrios(informacion[5]);
					// Retry loading the neighbourhoods until the service returns some
					if(barrios==false){
						barrios();
					}
				} catch (Exception e) {
					// The zone call failed: try again, when there is a session to ask for
					if (informacion.length > 5) barrios();
				}
	        }
	    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_confirmar);
        // Allowing everything on this thread lets the request button call the web service directly
        // from the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		try
		{
		   spinner1 = (Spinner) findViewById(R.id.listasbarrio);
		    
	          // A one-item placeholder fills the spinner until Consultarbarrios replaces its
	          // adapter with the real list.
	          final String[] oper ={"SELECCIONE UN BARRIO"};        
	          ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, oper);
	          spinner1.setAdapter(adaptador);
	       
	          barrios();
		 }catch(Exception e){
			 e.printStackTrace();	 
		}
        
        try{ 
        txtDireccion = (EditText)findViewById(R.id.txtDireccionConfirmar);
        txtPista = (EditText)findViewById(R.id.txtPistaConfirmar);
        txtNombrePasajero = (EditText)findViewById(R.id.txtNombrePasajeroConfirmar);
        btnPedirTaxi = (Button)findViewById(R.id.btnPedirTaxi);
        btnDireccionFavorita = (Button)findViewById(R.id.btnDireccionFavorita);
         
        Bundle extras = getIntent().getExtras();
        // Extras "LatLng" and "Direccion" come from the launching screen. Missing extras throw
        // here and the empty catch leaves the address field blank.
        latLng = (LatLng)extras.get("LatLng");
        String direccion = (String)extras.get("Direccion");
        txtDireccion.setText(direccion);
        
        }
        catch(Exception ex){
        	
        }
        
        btnPedirTaxi.setOnClickListener(btnPedirTaxi_Click);
        btnDireccionFavorita.setOnClickListener(btndireccionfavorita_Click);
        
        String InfoUser = consultarArchivo("loginTW");
        String[] informacion = InfoUser.split(",");
        
    	try {
    		// consultarArchivo returns "Error" when the file can't be read, so its first field is
    		// then not "OK" and the name stays empty.
    		if (informacion[0].equals("OK")){
    		txtNombrePasajero.setText(informacion[1]);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Sends the service request. Without an "OK" session it opens registration instead, and if the
     * address or name is empty it only shows a toast. It uses the "latitud"/"longitud" string
     * extras rather than the LatLng object, and a reply of "Ok" opens the menu and closes this
     * screen.
     */
    View.OnClickListener btnPedirTaxi_Click = new View.OnClickListener() {
  	  @Override
  	  public void onClick(View arg0) {
  		  try {
  			String InfoUser = consultarArchivo("loginTW");
  			String[] informacion = InfoUser.split(",");
  			
  				try {
  					
  				Bundle extras = getIntent().getExtras();
  				String latitud = extras.getString("latitud");
  				String longitud = extras.getString("longitud");
  				 
  				Date date = new Date();
  				// Builds day/month/year hour:minute:second without zero padding. getMonth is
  				// zero-based and getYear counts from 1900, hence the +1 and +1900.
  				String hora = date.getDate()+"/"+(date.getMonth()+1)+"/"+(date.getYear()+1900)+" "+date.getHours()+":"+date.getMinutes()+":"+date.getSeconds();
  				
  				txtdireccion = (EditText)findViewById(R.id.txtDireccionConfirmar);
  				String direccion = txtdireccion.getText().toString();

  				txtpista = (EditText)findViewById(R.id.txtPistaConfirmar);
  				String pista = txtpista.getText().toString();

  				txtnombre = (EditText)findViewById(R.id.txtNombrePasajeroConfirmar);
  				String nombre = txtnombre.getText().toString();

  				
  				String estadoservicio = "0";
  				
  				if (informacion[0].equals("OK")){
  					if(!direccion.equals("")  && !nombre.equals("")){	
  						if(idbarriosel.equals("Desconocido")){
  							// For an unknown neighbourhood the zone is sent instead, prefixed with
  							// "z", so zone "3" goes out as Barrio "z3".
  							String barriozona ="z"+zonabarrio;
  							 String ResultadoServicio = WsConnection.InvokePrimitiveMethod11Parametro("RegistroServicio", "MedioServicio","1","Celular", informacion[2], "Direccion", direccion, "Pista", pista, "Nombre", nombre, 
	                	     "Latitud", latitud, "Longitud",longitud, "Barrio", barriozona, "HoraEntrada", hora, "HoraReporte", hora, "EstadoServicio", estadoservicio);	                	                	       
  							 if (ResultadoServicio.equals("Ok")){
  								 	Intent intregistro = new Intent(ActConfirmar.this, ActMenu.class);
  								 	startActivityForResult(intregistro, 0);  
  				                    finish();
  								}
  			                else{
  			                    	MsgBox.Show("Tenemos problemas de conexion, Intenlo de nuevo", ActConfirmar.this); 
  			                 }  							
  						}else{
  							Toast.makeText(ActConfirmar.this, "error ",
   								 Toast.LENGTH_SHORT).show();
  							 String ResultadoServicio = WsConnection.InvokePrimitiveMethod11Parametro("RegistroServicio", "MedioServicio","1","Celular", informacion[2], "Direccion", direccion, "Pista", pista, "Nombre", nombre, 
	                	     "Latitud", latitud, "Longitud",longitud, "Barrio", idbarriosel, "HoraEntrada", hora, "HoraReporte", hora, "EstadoServicio", estadoservicio);	                	
  							 
  							 if (ResultadoServicio.equals("Ok")){
  								 	Intent intregistro = new Intent(ActConfirmar.this, ActMenu.class);
  								 	startActivityForResult(intregistro, 0);  
  				                    finish();
  								}
  			                else{
  			                    	MsgBox.Show("Tenemos problemas de conexion, Intenlo de nuevo", ActConfirmar.this); 
  			                 }
  						}
  					}else{
  				    Toast.makeText(ActConfirmar.this, "Ingrese todos los campos",
  								 Toast.LENGTH_SHORT).show();
                 }
  			     }else{
  					// A request made with no valid session goes to registration, and this screen
  					// stays underneath.
  					intmenu = new Intent(ActConfirmar.this, Act_registro.class);
  				    startActivityForResult(intmenu, 0);  
  				 }  				
  				} catch (Exception e) {
  					e.printStackTrace();
				}
  			}
  		catch (Exception e) {
  			e.printStackTrace();
		}
  	 } 
  	};
  	
  	/**
  	 * Asks for a name and appends the current address, clue, neighbourhood name and coordinates to
  	 * the favourites file as "n/address/clue/neighbourhood/lat/lng/name,", where n is the entry's
  	 * sequence number. The whole file is rewritten on every save.
  	 */
  	View.OnClickListener btndireccionfavorita_Click = new View.OnClickListener() {
  		@Override
 	  	  public void onClick(View arg0) {
   		  String direccion = txtDireccion.getText().toString();
  		  txtpista = (EditText)findViewById(R.id.txtPistaConfirmar);
  		  if(direccion.equals("")){
  			Toast.makeText(ActConfirmar.this, "Por favor, Complete los campos", Toast.LENGTH_SHORT).show();
  		   }else{
			 	  AlertDialog.Builder builder = new AlertDialog.Builder(ActConfirmar.this);

			 	  builder.setIcon(R.drawable.ipiales);
			 	  builder.setTitle("Direccion Favorita");
			 	  builder.setMessage("Nombre para recordarla?");

			 	final EditText input = new EditText(ActConfirmar.this);
			 	input.setInputType(InputType.TYPE_CLASS_TEXT);
			 	builder.setView(input);
			 	
			 	  builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			 	          { 			 		
			 				  @Override
			 				public void onClick(DialogInterface dialog, int which) {			 		
			 				 Nombrefavorita = input.getText().toString();
			 				
			 				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			 				WifiInfo wifiInfo = wifiManager.getConnectionInfo();		 				
			 				String address = wifiInfo.getMacAddress();
			 				
			 				String Latitud, Longitud, Nomdir, archivodirfavorita, archivoinformacion, dirconv;
			 	            
			 	            String nomarchivo = "D_favoritasIpiales";
			 	            Bundle extras = getIntent().getExtras();
			 				Latitud = extras.getString("latitud");
			 				Longitud = extras.getString("longitud");
			 				
			 				Nomdir = Nombrefavorita;
			 				String direccion, barrio, pista;
			 				txtDireccion = (EditText)findViewById(R.id.txtDireccionConfirmar);
			 	    		    direccion = txtDireccion.getText().toString();

			 	    			txtpista = (EditText)findViewById(R.id.txtPistaConfirmar);
			 	    			pista = txtpista.getText().toString();

			 	    			// The favourite stores the neighbourhood name, not its id, taken
			 	    			// from the last spinner selection.
			 	    			barrio = ActConfirmar.nombrebarrio; 

			 	            			            
			 	            archivodirfavorita = consultarArchivo("D_favoritasIpiales");
			 	            
			 	            String[] informaciondirfav = archivodirfavorita.split(",");
			 	            
			 	            archivoinformacion = consultarArchivo("loginTW");
			 	            
			 	            String[] informacion = archivoinformacion.split(",");
			 	            
			 	            int a;
			 	            // An empty file, or one that can't be read ("Error"), splits into one
			 	            // element. Only in that case is the MAC address written as the first
			 	            // field, with the new entry numbered 1.
			 	            int ultreg = informaciondirfav.length;			 	         
			 	            // A single entry means the file holds no favourites yet: write the MAC address header first
			 	            if (ultreg == 1){
			 	             try
			 	              {
			 	                File tarjeta = getFilesDir();
			 	                File filedir = new File( tarjeta.getAbsolutePath(), nomarchivo);
			 	                OutputStreamWriter oswdf = new OutputStreamWriter(new FileOutputStream(filedir));	
			 	                oswdf.write(address+","+"1"+"/"+direccion+"/"+pista+"/"+barrio+"/"+Latitud+"/"+Longitud+"/"+Nomdir+",");
			 	                oswdf.flush();
			 	                oswdf.close();
			 	            	Toast.makeText(ActConfirmar.this, "Direccion agregada Correctamente",Toast.LENGTH_SHORT).show();  
			 	              }
			 	              catch (Exception e) 
			 	              {
			 	  				e.printStackTrace();
			 	  			 }
			 	            }else{
			 	            try
			 	              {
								dirconv = "";
								// The loop copies back every existing field with its comma, and
								// its final counter becomes the new entry's number. For
								// "mac,1/...," the split gives 2 elements (the trailing empty one
								// is dropped), so the new entry is numbered 2.
								for (a = 0; a < ultreg; a++) {
									dirconv = dirconv + informaciondirfav[a]+",";
								}
			 	              dirconv = dirconv+a;
			 	              dirconv = dirconv+"/"+direccion+"/"+pista+"/"+barrio+"/"+Latitud+"/"+Longitud+"/"+Nomdir+",";
			 	              File tarjeta = getFilesDir();
			 	              File file = new File( tarjeta.getAbsolutePath(), nomarchivo);
			 	              OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file));
			 	              osw.write(dirconv);
			 	              osw.flush();
			 	              osw.close();
			 	              Toast.makeText(ActConfirmar.this, "Direccion agregada Correctamente",Toast.LENGTH_SHORT).show();  
			 	              }
			 	              catch (Exception e)
			 	              {
			 	            	  e.printStackTrace();
			 	                      
			 	             }
			 			   
			 	            }
			 	          }
			 	          });

			 	          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			 	          {
			 	              @Override
			 	              public void onClick(DialogInterface dialog,int which) 
			 	              {
			 	                  dialog.cancel();	                 
			 	              }
			 	          });	
			 	            builder.show();
		   	  }
	  
 	  	  }
 	};
    
    /**
     * Fetches the neighbourhoods for Idzona and fills parallel name and id arrays, with names
     * upper-cased. It returns false when the service gives none or the call throws, which makes
     * the caller retry. It returns true right after posting the spinner update to the UI thread,
     * before that update has run.
     */
    public boolean Consultarbarrios(String Idzona){
    	try {
			SoapObject resultadobarrios = WsConnection.InvokeObjectMethod1Parametro("Consultarzona", "IDConsulta_CZG", Idzona);	
	           
             final String[] cnombrebarrio=new String[resultadobarrios.getPropertyCount()];
             final String[] cidbarrio=new String[resultadobarrios.getPropertyCount()];
          
             int registros=resultadobarrios.getPropertyCount();
             if (registros==0){
               return false;
             }else{
                       for (int i=0; i < resultadobarrios.getPropertyCount(); i++){                               
                    	        String nombrebarrio = "";
                    	        String idbarrio = "";
                               SoapObject cb = (SoapObject)resultadobarrios.getProperty(i);
                               idbarrio = cb.getProperty("Id_barrio").toString();
                               nombrebarrio = cb.getProperty("Nombre_Barrio").toString();
				               cnombrebarrio[i]=nombrebarrio.toUpperCase();
				               cidbarrio[i]=idbarrio;
                    }
                     
                    // Views may only be touched on the UI thread, and this method runs on the
                    // background retry thread.
                    runOnUiThread(new Runnable() { public void run() {
                    // A first name of "INVALIDO", in any case, is treated as a load error: it
                    // shows a message and goes back to the map.
                    if(cnombrebarrio[0].equalsIgnoreCase("invalido")){
                    	Toast.makeText(ActConfirmar.this, "ERROR AL CARGAR BARRIO",
       	   						 Toast.LENGTH_LONG).show();
       				 final Intent Ativity = new Intent(ActConfirmar.this, ActMapa.class);
		                startActivity(Ativity);
		                finish();
                   }
                    ArrayAdapter<String> spinArrayAdapter=new ArrayAdapter<String>(ActConfirmar.this, android.R.layout.simple_spinner_dropdown_item, cnombrebarrio);
                    spinner1.setAdapter(spinArrayAdapter);
                    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        	  // Both arrays were filled at the same index, so the spinner position
                        	  // picks the matching id and name.
                        	  idbarriosel=cidbarrio[position];
                        	  nombrebarrio=cnombrebarrio[position];
                           }
                           @Override
                           public void onNothingSelected(AdapterView<?> parentView) {
                           }          
                    });
                    }});
                    return true;
              }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_confirmar, menu);
        return true;
    }
    
    @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean resultado;
        // Back always opens the map screen afresh and closes this one, instead of returning to
        // whatever was underneath.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
        	final Intent nuevaAtivity = new Intent(this, ActMapa.class);
            startActivity(nuevaAtivity);
            finish();
            resultado = true;
        } else {
            resultado = super.onKeyDown(keyCode, event);
        }

        return resultado;
    }
    
    /**
     * Opens the profile screen and closes this one; it takes a View, so it can be bound as a
     * layout click handler.
     */
    public void ver (View view){
    	final Intent inten = new Intent(this, Act_perfil.class);
    	startActivity(inten);
    	finish();
    }
    
    
	/**
	 * Reads a file from the app's internal storage and joins its lines with no separator, so
	 * "a\nb" comes back as "ab".
	 */
	protected String consultarArchivo(String InfoArchivo){
		String inf = "";
        File tarjeta = getFilesDir();
        File file = new File( tarjeta.getAbsolutePath(), InfoArchivo);
    	
        try 
        {
            FileInputStream fin = new FileInputStream(file);
            @SuppressWarnings("resource")
            
            InputStreamReader archivo = new InputStreamReader(fin);
            BufferedReader br = new BufferedReader(archivo);
            String linea = br.readLine();
            while (linea!=null)
            {
              inf=inf+linea;
              linea = br.readLine(); 
            }
            br.close(); 
            archivo.close();           
            return inf;
        }
        catch (IOException e)
        {
            // A missing or unreadable file gives "Error", which callers split as a single field.
            return "Error";
        }
	}
}
