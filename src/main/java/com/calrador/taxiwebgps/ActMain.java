/*
 * Splash screen: it shows a layout without a title bar and waits 1.5 seconds. It then reads the
 * session file "loginTW" on the UI thread and opens ActMenu when its first field is "OK", or
 * Act_Menuls otherwise, closing itself in either case.
 */
package com.calrador.taxiwebgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.calrador.taxiwebgpstaxIpiales.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class ActMain extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_mapa);
		
		// After a short delay, open the menu matching the stored login state
		TimerTask task = new TimerTask() {
				      @Override
				      public void run() {
				          runOnUiThread(new Runnable(){
				              public void run() {	
				            	// A missing file reads as "Error", so the logged-out menu is
				            	// chosen.
				            	String[] informacion = consultarArchivo("loginTW").split(",");
				              try
				              {
				            	  if (informacion[0].equals("OK"))
				            	  {
											Intent mainIntent = new Intent().setClass(ActMain.this, ActMenu.class);
											startActivity(mainIntent);
											finish();
									}
				            	  else
				            		  {
				            		{
											Intent mainIntent = new Intent().setClass(ActMain.this, Act_Menuls.class);
											startActivity(mainIntent);
											finish();
				            		  }
				            		  }
				                }catch(Exception e){e.printStackTrace();}
				        	}
				          });
				        }
				      };				 
				      Timer timer = new Timer();

				      // The task runs once after 1500 ms on the Timer's own thread, which is why
				      // it hops to the UI thread before starting activities.
				      timer.schedule(task , 1500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.act_main, menu);
		return true;
	}

    /**
     * Returns true only when the file can be opened; a missing file and I/O errors both give
     * false.
     */
    protected boolean existeArchivo(String NombreArchivo) {  
    	File tarjeta = getFilesDir();
    	File file = new File(tarjeta.getAbsolutePath(), NombreArchivo);  
    	
		boolean existe=false;
		try {  
			InputStream inputStream = new FileInputStream(file);  
		 
			if ( inputStream != null ) {  
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);  
				inputStream.close(); 
				existe=true;
				inputStreamReader.close();  
			}  
		}  
		catch (FileNotFoundException e) {  
			} 
		catch (IOException e) {  
			}  
		 
		return existe; 
		}  
    
    /**
     * Concatenates all lines without separators and returns "Error" when the file is missing or
     * unreadable; the launch check relies on that value not starting with "OK".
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
}
