/*
 * Turns a latitude/longitude pair into a short street address. It sends an HTTP GET to a JSON
 * geocoding service, takes the first result's formatted address, keeps only the text before its
 * first comma and trims any house-number suffix after "#". GetDireccion creates the client,
 * context and request in static fields and clears them before returning, so nothing carries over
 * between calls.
 */
package com.calrador.taxiwebgps.core.resourceaccess;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClient {
	private static HttpClient httpClient = null;
	private static HttpContext localContext = null;
	private static HttpGet httpGet = null;

	private static String TAG = WebServiceClient.class.getName();

	// The default address; the setting "taxi.geocode.url" replaces it
	private static String WebServiceContract = "http://maps.googleapis.com/maps/api/geocode/json";

    
    
    public static String GetDireccion(double latitud, double longitud) throws ClientProtocolException, IOException 
    {
    	String direccion = "";
    	
    	httpClient = new DefaultHttpClient();  
	   	localContext = new BasicHttpContext();
	   	
	   	// The coordinates are appended with Java's default double formatting, so latitud 1.5 and
	   	// longitud -77.25 add "?latlng=1.5,-77.25&sensor=false" to the base address.
	   	String url = System.getProperty("taxi.geocode.url", WebServiceContract) + "?latlng=" + latitud + "," + longitud + "&sensor=false";
	   	
	   	httpGet = new HttpGet(url); 		
		  
	   	HttpResponse response = httpClient.execute(httpGet, localContext); 
	   	
	   	HttpEntity entity = response.getEntity(); 
	   	
	   	String restString = EntityUtils.toString(entity);

	   	try {
	   		JSONObject jsonObj = new JSONObject(restString);	
			JSONArray results = jsonObj.getJSONArray("results");
			// An empty "results" array makes getJSONObject(0) throw JSONException, so the catch
			// below leaves direccion as "".
			direccion = results.getJSONObject(0).getString("formatted_address");
			// Keeps only the first comma-separated part, so "Calle 10 # 5-20, Town, Region"
			// becomes "Calle 10 # 5-20".
			direccion = direccion.split(",")[0];
		} catch (JSONException e) {
			e.printStackTrace();
		}
	   	
	   	httpClient.getConnectionManager().shutdown(); 
	   	
	   	httpClient = null; 
	   	localContext = null;
	   	httpGet = null;
	   	
	   	// Cut the address at the dash that follows the "#" number, if there is one
	   	if(direccion != null)
			 if(direccion.contains("#")){
					int pos = direccion.indexOf("#");
					// The dash is searched from the "#" onward. In "Calle 10 # 5-20" the "#" is at
					// 9 and the dash at 12, giving "Calle 10 # 5".
					pos = direccion.indexOf("-",pos);
					if (pos >= 0) {
						direccion = direccion.substring(0, pos);
					}
				 
			 }
	   	
	   	return direccion; 
		
	}

}
