/*
 * Shows the signed-in user's taxi service requests in a list and keeps that list current. The
 * session is read from the private file "loginTW" as comma-separated text, and its third field is
 * sent as "Celular" to every web-service call. onCreate loads the list once and starts a
 * self-repeating background chain (serviciosm, then ejecutaraccion, then cargelistas, then
 * serviciosm again) that reports the time and reloads the list about every 12 seconds. Rows are
 * stored as comma-joined strings in ArrayServicios and turned into views by Adaptertitulos, whose
 * item clicks and dialogs call cancelarservicio and confirmarservicio. Other buttons close the
 * session, open the profile, open ActMapa or place a phone call.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.calrador.taxiwebgpstaxIpiales.view.MsgBox;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_perfil;
import com.calrador.taxiwebgpstaxIpiales.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class ActMenu extends Activity {

	private Intent intPedirTaxi = null, intmenu=null;
	private TextView lblSinConexion = null;
    int cont=0, contcargadelistas=0;
    /**
     * Holds the service rows from Consultarservicio, each with nine comma-joined fields in the
     * order id, address, state, plate, name, entry time, track, availability and time. The whole
     * array is replaced on every reload and read by index in getView and in the item click
     * handler.
     */
    String ArrayServicios[];
    TextView usuario=null;
    ListView listaS;
    /**
     * Never filled with objects; only its length matters, because it backs the ArrayAdapter so
     * that getCount equals the number of rows in ArrayServicios.
     */
    servicios datos[]=null;
    FloatingActionButton llamaTaxi;
    Intent callIntent;
    Button makeCall;
	
	
	/**
	 * Starts a new thread that waits 12 s and then runs ejecutaraccion on that same background
	 * thread. ejecutaraccion calls back here, so each pass schedules the next one, and the loop
	 * ends once the activity is finishing or a step throws before rescheduling.
	 */
	protected void serviciosm(){
		Thread t=new Thread(){
		public void run(){
			
			try{
				Thread.sleep(12000);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			// Stops the chain after finish(), so no reload is attempted on a closing activity.
			if (isFinishing()) return;
			ejecutaraccion.run();
			
		}
	};
	t.start();
	}
	
	 Runnable ejecutaraccion=new Runnable(){
		public void run(){
			String archivoinformacion=consultarArchivo("loginTW");
            String[] informacion = archivoinformacion.split(",");
            Date fecha=new Date();
            // Builds day/month/year hour:minute:second without zero padding. getMonth is
            // zero-based, hence the +1, and getYear counts from 1900, hence the +1900; a minute
            // value of 7 is sent as "7".
            String hora=fecha.getDate() +"/" + (fecha.getMonth()+1) + "/"+ (fecha.getYear()+1900) +" "+fecha.getHours()+":"+fecha.getMinutes()+":"+fecha.getSeconds();
            try		{
    			// If the login file is missing, consultarArchivo yields "Error" and informacion
    			// has one element. informacion[2] then throws, the catch swallows it, and
    			// serviciosm is not called again, which ends the periodic refresh.
    			String resultado = WsConnection.InvokePrimitiveMethod2Parametro("EstadoServicio", "HoraReporte",hora, "Celular",informacion[2]);
    			
    			// Any reply, "Ok" or not, leads to the same reload and reschedule; only an
    			// exception skips them.
    			if (resultado.equals("Ok")){
    				cargelistas();
    				serviciosm();
    			}else{
    				cargelistas();
    				serviciosm();
    			}     	
            }catch (Exception e){
    			e.printStackTrace();
    		}
		}
		
	};
	
	
/**
 * Fetches rows on the calling thread, which is the background thread when called from the refresh
 * chain, and hands the view work to the UI thread through runOnUiThread. A fresh adapter is set
 * each time so the ListView reflects the new ArrayServicios.
 */
public void cargelistas(){
    
    String archivoinformacion=consultarArchivo("loginTW");
	String[] informacion = archivoinformacion.split(",");
	// Declared final so the UI Runnable can capture it. It is null when the web-service call
	// failed; the length read below then throws and is caught, so no new adapter is set.
	final String[] consulta = Consultarservicio(informacion[2]);
	runOnUiThread(new Runnable() { public void run() {
	ArrayServicios = consulta;
	 try {
    	int cantidad = ArrayServicios.length ; 
        datos=new servicios[cantidad];
    			
        listaS    = (ListView)findViewById(R.id.txtnombre);
              
        Adaptertitulos adapterLS=new Adaptertitulos(ActMenu.this);
        listaS.setAdapter(adapterLS);
    	
	}
	 
	 catch(Exception e){
		 e.printStackTrace();
	 }
	 cont++;
	}});
	}
	
	 /**
	  * Logs out by overwriting "loginTW" with the text "loginTW", so informacion[0] afterwards
	  * reads "loginTW" rather than "OK" and the user counts as signed out. It then opens
	  * Act_Menuls and closes this screen. When the user is not signed in, or the write fails,
	  * nothing visible happens.
	  */
	 public void salir (View view) {  
		 String archivoinformacion=consultarArchivo("loginTW");
		 String[] informacion = archivoinformacion.split(",");
			
			if(informacion[0].equals("OK")){ 
				try{
					
					String nomarchivo = "loginTW";
					File tarjeta = getFilesDir();
					File file = new File(tarjeta.getAbsolutePath(), nomarchivo);
					OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file));
					osw.write(nomarchivo);
					osw.flush();
					osw.close();
					Toast.makeText(this, "Sesion Cerrada", Toast.LENGTH_LONG).show();
					
					Intent inten = new Intent(this,Act_Menuls.class);
					startActivity(inten);
					finish();
				}catch(IOException ioe){
					
				}	
					
			}
	 }
	
	/**
	 * Replaces this screen with the profile screen; finish() removes it from the back stack.
	 */
	public void btnperfil(View view)
	{
		Intent inten = new Intent(this,Act_perfil.class);
		startActivity(inten);
		finish();
	}
	

	
	  /*** Oncreate: Aqui se hacen las cargas de datos y procesos a ser ejecutados (listas, conexion, webservices)*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_perfil);
		
		// Lifts the StrictMode thread checks for the main thread, so the synchronous web-service
		// calls made in onCreate and in dialog handlers are not rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try{
			// Started before the first load, so the first background reload comes about 12 s after
			// creation.
			serviciosm();  //Inicia la actualizacion periodica de la lista de servicios
 	    	
			// First load, done synchronously on the UI thread so the list is filled when the
			// screen appears. If it fails, the catch leaves listaS unset, the listener setup below
			// throws, and that exception is caught too.
			ArrayServicios = Consultarservicio(consultarArchivo("loginTW").split(",")[2]);
		    	
			int cantidad = ArrayServicios.length ; 
			datos=new servicios[cantidad];
		    			
			listaS    = (ListView)findViewById(R.id.txtnombre);
		                    
			Adaptertitulos adapterLS=new Adaptertitulos(this);
			listaS.setAdapter(adapterLS);
		    	
			}
		catch(Exception e)
		{
		e.printStackTrace();
		}
		
		try{
			
			listaS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		    	//varSeparadas[0] contiene el idservicio que se envia al cancelar
		    	final String[] varSeparadas = ArrayServicios[position].split(",");
				
			new AlertDialog.Builder(ActMenu.this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle("Desea Cancelar el servicio")
			    .setMessage("Est?s seguro?")
			    .setNegativeButton(android.R.string.cancel, null)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        
			    	String archivoinformacion=consultarArchivo("loginTW");
					String[] informacion = archivoinformacion.split(",");
					try{
						// The result is not checked here. The list changes only on the next
						// periodic reload, or at once through cargelistas if this call throws.
						cancelarservicio(varSeparadas[0],informacion[2]);
					}catch(Exception e){
						cargelistas();
						e.printStackTrace();
					}
			    }
			}).show();
			}
		  });
		
			}catch(Exception e){
				e.printStackTrace();
			}
			
		llamaTaxi = (FloatingActionButton)findViewById(R.id.txtcontrasena);
		llamaTaxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call();
			}
		});
		lblSinConexion =(TextView)findViewById(R.id.btnPedirTaxi);
		usuario=(TextView)findViewById(R.id.btnDireccionFavorita);
		try{
			String archivoinformacion=consultarArchivo("loginTW");
			String[] informacion = archivoinformacion.split(",");
			
			// A session file whose first field is "OK" shows its second field as the user name.
			// Anything else, including the "Error" returned for a missing file, shows
			// "Bienvenido".
			if(informacion[0].equals("OK")){ 
				usuario.setText(informacion[1]);
			}else{
				usuario=(TextView)findViewById(R.id.btnDireccionFavorita);
				usuario.setText("Bienvenido");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Button btnSolicitarTaxi= (Button)findViewById(R.id.listasbarrio);
		btnSolicitarTaxi.setOnClickListener(btnSolicitarTaxi_Click);
		
		
	}
	
	/**
	 * Returns false when the service answers "Fail" or the call throws, and true for any other
	 * reply.
	 */
	public boolean cancelarservicio(String idservicio,String celular)
	{
		boolean valor = true;
		
		try		{
			String resultado = WsConnection.InvokePrimitiveMethod2Parametro("ServicioCancelado", "idServicio",idservicio, "Celular",celular);
      
			if (resultado.equals("Fail")){
				valor = false;
			}
			     	
      }catch (Exception e){
			e.printStackTrace();
			valor = false;
		}
		return valor;
	
		
	}
	/**
	 * Returns false only when the service answers "False", and shows a toast in that case; any
	 * other reply, and also an exception, leaves the result true. Its callers are the adapter and
	 * a dialog button, both on the UI thread, so the Toast is shown directly.
	 */
	public boolean confirmarservicio(String idservicio,String celular)
	{
		boolean valor = true;
		
		try		{
			String resultado = WsConnection.InvokePrimitiveMethod2Parametro("ServicioConfirmado", "idServicio",idservicio, "Celular",celular);
      
			if (resultado.equals("False")){
				Toast.makeText(getApplicationContext(), "No hay Movil asignado", Toast.LENGTH_SHORT).show();
				valor = false;
			}
			     	
      }catch (Exception e){
			e.printStackTrace();
		}
		return valor;
	
		
	}
	
	/**
	 * ACTION_CALL dials the fixed number directly instead of opening the dialer, then closes this
	 * screen. Only a missing handler is caught and logged.
	 */
	private void call() {
		try {
		     callIntent = new Intent(Intent.ACTION_CALL);
		     callIntent.setData(Uri.parse("tel:0300000000"));
		     startActivity(callIntent);
		     finish();
		} 
		catch (ActivityNotFoundException activityException) {
		     Log.e("dialing-example", "Call failed", activityException);
		}   
		}
	
	/**
	 * Returns one comma-joined string per SoapObject child, or null if the call or any property
	 * lookup throws. An empty reply gives an empty array.
	 */
	public String[] Consultarservicio(String celular)
	{
       
    String[] listaServicios;
    try	{
    	
          SoapObject resultadoservicio = WsConnection.InvokeObjectMethod1Parametro("Consultarservicio", "celular",celular);

        listaServicios = new String[resultadoservicio.getPropertyCount()];
          
	    	int registros = resultadoservicio.getPropertyCount();
      	for (int i = 0; i < registros; i ++)
        {
      		SoapObject cb = (SoapObject)resultadoservicio.getProperty(i);
      		String idServCW = cb.getProperty("ID_ServCW").toString();
      		String Direccion=cb.getProperty("Direccion").toString();
      		String estadoservicio = cb.getProperty("EstadoServicio").toString();
      		String Placa = cb.getProperty("Placa").toString();
      		String Nombre = cb.getProperty("Nombre").toString();
      		String	horaentrada = cb.getProperty("HoraEntrada").toString();
      		String pista = cb.getProperty("Pista").toString();
      		String Disponibilidad = cb.getProperty("Disponibilidad").toString();
      		String tiempomovil = cb.getProperty("Tiempo").toString();
      		
      		// The field order here must match indexes 0–8 read in getView. A value that itself
      		// contains a comma shifts every later index after splitting.
      		String infServicio=idServCW+","+Direccion+","+estadoservicio+","+Placa+","+Nombre+","+horaentrada+","+pista+","+Disponibilidad+","+tiempomovil;
      		listaServicios[i]=infServicio;
      		
        }
      		
    }catch (Exception e){
  			e.printStackTrace();
  			listaServicios=null;
  		}
		return   listaServicios;
	
	}
	   /*** onCreateOptionsMenu: Metodo de la clase para configurar las opciones de menu*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.act_menu, menu);
		return true;
	}
		/**
		 * Reports whether the named file in internal storage can be opened for reading.
		 */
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
	 * Concatenates all lines of the named internal file without separators, so a multi-line file
	 * reads as one line. Returns "Error" when the file cannot be opened or read.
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
	    // Back consumes the key and asks for confirmation first; only OK finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle("Salir")
		    .setMessage("Esta seguro?")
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
		 // Copies the login extras from the Intent that started this screen into the map Intent,
		 // but only when "vallog" is "OK". When there are no extras the lookup throws, the catch
		 // logs it, and the map still opens without them.
		 public void onClick(View view) {
			 intPedirTaxi =new Intent(ActMenu.this,ActMapa.class);
			 try	{
				 Bundle bun = getIntent().getExtras();
				 
				if((bun.getString("vallog").equals("OK")))	{
					
					String vaLogin1=bun.getString("vallog");
					String usuarioL=bun.getString("usuarioLOG");
					intPedirTaxi.putExtra("vallog", vaLogin1);
					intPedirTaxi.putExtra("usuarioLOG",usuarioL);
					
				}
			 }catch(Exception e1){
				 e1.printStackTrace();
			}
			
		   try	{
				startActivityForResult(intPedirTaxi, 0);
				// This screen is finished right after, so ActMapa replaces it.
				finish();	
		    }catch(Exception ex){
		    	ex.printStackTrace();
				MsgBox.Show("Problemas al cargar la lista de servicios", ActMenu.this);
		    }
		 }
	 };
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	/**
	 * Builds each row view from ArrayServicios[posicion]; the backing datos array only supplies
	 * the count.
	 */
	class Adaptertitulos extends ArrayAdapter<servicios>{

		Activity context;

		public Adaptertitulos(Activity context) {
		// Passing datos makes getCount equal datos.length, which is set to ArrayServicios.length
		// just before each adapter is created.
		super(context,R.layout.li_direccionfavorita, datos);
		this.context = context;
		}
		
		public View getView(int posicion, View convertView, ViewGroup parent) {
			View item = convertView;
			LayoutInflater inflater = context.getLayoutInflater();
			item = inflater.inflate(R.layout.li_direccionfavorita, null);
			TextView idservicio = (TextView)item.findViewById(R.id.search_edit_frame);
			TextView direccion  = (TextView)item.findViewById(R.id.perf);
			TextView estadoservicio = (TextView)item.findViewById(R.id.btningresar);
			TextView placa  	= (TextView)item.findViewById(R.id.linearLayout1);
			TextView usuario       = (TextView)item.findViewById(R.id.textView5);
			TextView fecha    	= (TextView)item.findViewById(R.id.linearLayout2);
			TextView pista      = (TextView)item.findViewById(R.id.btnllamarTaxi);
            TextView tiempodellegada = (TextView)item.findViewById(R.id.enviar);
			
			try	{
				int cantidad = ArrayServicios.length ;
				for(int i = 0; i < cantidad; i++)
				{
		           
		            final String ArrIdservicio;  //posicion[0]
		            String ArrDireccion = "";    //posicion[1]
		            String Arrestado = "";       //posicion[2]
		            String Arrplaca = "";		 //posicion[3]
		            String Arrusuario = "";      //posicion[4]
		            String Arrfecha = "";		 //posicion[5]
		            String ArrTiempollegada = "";		 //posicion[8]
		            String Arrpista = "";        //posicion[6]
		            String ArrDisponibilidad = "";	 //posicion[7]
		            String[] varSeparadas = ArrayServicios[posicion].split(",");
		            
			            // Fields 0–8 follow the order built in Consultarservicio.
			            ArrIdservicio = varSeparadas[0];
			            ArrDireccion = varSeparadas[1];
			            Arrestado = varSeparadas[2];
			            Arrplaca = varSeparadas[3];
			            Arrusuario = varSeparadas[4];
			            Arrfecha = varSeparadas[5];
			            Arrpista = varSeparadas[6];
			            ArrDisponibilidad = varSeparadas[7];
			            ArrTiempollegada  = varSeparadas[8];        		
		
		        // State "0" or "1" shows "En espera del servicio", and "2" shows "Buscando Movil",
		        // or "No hay movil" when availability is "False". State "3" shows "Movil en
		        // camino". Any other state shows "Buscando" unless availability is "False". State
		        // "4" skips all text setting, so the row keeps the layout's defaults.
		        String estado="Buscando";
		        if(!varSeparadas[2].equals("4"))
		        {
			        if(Arrestado.equals("0") || Arrestado.equals("1")){
			            	estado = "En espera del servicio" ;
			            	idservicio.setText(ArrIdservicio);
			            }
			        else {
			            if (Arrestado.equals("2")){
			            	estado = "Buscando Movil" ;
			            	idservicio.setText(ArrIdservicio);
			            }
				           
				           // Dialogo de confirmacion, se muestra una sola vez
				            if(ArrDisponibilidad.equals("True") && Arrestado.equals("2") && contcargadelistas==0)
				            {
				        
			                // contcargadelistas is set only here, so this confirm dialog appears
			                // at most once for the life of this activity, across all reloads and
			                // rows.
			                new AlertDialog.Builder(ActMenu.this)
							    .setIcon(android.R.drawable.ic_dialog_alert)
							    .setTitle("Desea Confirmar el Servicio")
							    .setNegativeButton(android.R.string.cancel, null)
							    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) {
							    
							    	try{
										String[] informacion      = consultarArchivo("loginTW").split(",");
										// Runs when OK is tapped. idservicio then shows characters
										// 8 and 9 of the session's third field; a field shorter
										// than 10 characters throws, and the exception is only
										// logged.
										confirmarservicio(ArrIdservicio,informacion[2]);
										String codigo= informacion[2];
										String codigosub = codigo.substring(8,10);
										idservicio.setText(codigosub);
									}catch(Exception e){
										e.printStackTrace();
									}
							    
							    }
							}).show();
			                contcargadelistas=1;
				            }
			            
			            if (ArrDisponibilidad.equals("False")) {
			            	estado = "No hay movil" ;
			            }
			            if (Arrestado.equals("3")){
			            	estado = "Movil en camino" ;
			            	String archivoinformacion=consultarArchivo("loginTW");
							String[] informacion = archivoinformacion.split(",");
							// For state "3" this confirmation call runs on the UI thread every
							// time the row is rendered, including each 12 s reload and each
							// scroll.
							confirmarservicio(ArrIdservicio,informacion[2]);
							String codigo= informacion[2];
							String codigosub = codigo.substring(8,10);
							idservicio.setText(codigosub);
			            	
			            }
			        }
			        
			            direccion.setText(ArrDireccion);
			            estadoservicio.setText(estado);
			            // ksoap2 prints an empty element as "anyType{}"; plate, arrival time and
			            // track replace that text with placeholder wording.
			            if (Arrplaca.equals("anyType{}")){
			            	Arrplaca = "Placa de Movil";
			            }
			            placa.setText(Arrplaca);
			            usuario.setText(Arrusuario);
			            fecha.setText(Arrfecha);
			            if (ArrTiempollegada.equals("anyType{}")){
			            	ArrTiempollegada = "Esperando Tiempo";
			            }
			            tiempodellegada.setText(ArrTiempollegada);
			            if (Arrpista.equals("anyType{}")){
			            	Arrpista = "No tiene Pista";
			            }
			            pista.setText(Arrpista);
		        }
	            }        		
						
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
			
			return(item);
		}	
	}
}
