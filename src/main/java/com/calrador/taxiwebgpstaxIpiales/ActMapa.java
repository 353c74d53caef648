/*
 * Finds the device's last known position, trying GPS first and then the network provider. It turns
 * that position into a street address with WebServiceClient.GetDireccion and shows the address.
 * The confirm button then sends the position and the address to ActConfirmar and closes this
 * screen, so confirmar reads the two fields that onCreate set.
 */
package com.calrador.taxiwebgpstaxIpiales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calrador.taxiwebgps.core.resourceaccess.WebServiceClient;
import com.google.android.gms.maps.model.LatLng;

/** Pickup point: the address of the device's last known position, handed on to ActConfirmar. */
public class ActMapa extends Activity {
	/**
	 * Stays null when neither provider has a fix, and confirmar checks for that before leaving.
	 */
	private Location posicion = null;
	private String direccion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mapa);
		// Lets the blocking GetDireccion call below run on the UI thread; without this Android
		// throws NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		TextView lblDireccion = (TextView) findViewById(R.id.lblDireccionMapa);
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			posicion = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (posicion == null) {
				posicion = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// A null posicion throws here, and so does a failed lookup or a missing location
			// permission; the catch shows the fallback text. After a failed lookup posicion is
			// still set, so confirmar goes on with an empty direccion.
			direccion = WebServiceClient.GetDireccion(posicion.getLatitude(), posicion.getLongitude());
			lblDireccion.setText(direccion);
		} catch (Exception e) {
			e.printStackTrace();
			lblDireccion.setText("Ubicacion no disponible");
		}
		findViewById(R.id.btnConfirmarMapa).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				confirmar();
			}
		});
	}

	private void confirmar() {
		if (posicion == null) {
			Toast.makeText(this, "Ubicacion no disponible", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intconfirmar = new Intent(this, ActConfirmar.class);
		// The position goes out twice, as a LatLng and as decimal strings, so 0.8252 travels as
		// "0.8252".
		intconfirmar.putExtra("LatLng", new LatLng(posicion.getLatitude(), posicion.getLongitude()));
		intconfirmar.putExtra("Direccion", direccion);
		intconfirmar.putExtra("latitud", String.valueOf(posicion.getLatitude()));
		intconfirmar.putExtra("longitud", String.valueOf(posicion.getLongitude()));
		startActivity(intconfirmar);
		finish();
	}
}
