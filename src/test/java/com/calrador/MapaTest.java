/*
 * Puts a fixed GPS fix into Robolectric's LocationManager, opens ActMapa and checks the address it
 * shows and the four extras it hands to ActConfirmar. A second test calls the reverse-geocoding
 * client directly.
 */
package com.calrador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.calrador.taxiwebgps.core.resourceaccess.WebServiceClient;
import com.calrador.taxiwebgpstaxIpiales.ActConfirmar;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The pickup point and its reverse geocoding. */
public class MapaTest extends Prueba {

	@Test
	public void muestraLaDireccionDeLaPosicionYLaEntregaAConfirmar() throws Exception {
		// The screen reads the last known GPS position, so the permission is granted and a fix is
		// set first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location posicion = new Location(LocationManager.GPS_PROVIDER);
		posicion.setLatitude(0.8252);
		posicion.setLongitude(-77.6392);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicion);

		ActMapa mapa = abrir(ActMapa.class, null);
		assertEquals("Calle 18 # 4", texto(mapa, R.id.lblDireccionMapa));
		mapa.findViewById(R.id.btnConfirmarMapa).performClick();
		Intent intent = shadowOf(mapa).getNextStartedActivity();
		assertEquals(ActConfirmar.class.getName(), intent.getComponent().getClassName());
		assertEquals("Calle 18 # 4", intent.getStringExtra("Direccion"));
		// Coordinates arrive as strings from String.valueOf, so 0.8252 reads back as "0.8252".
		assertEquals("0.8252", intent.getStringExtra("latitud"));
		assertEquals("-77.6392", intent.getStringExtra("longitud"));
		// The LatLng extra must equal a new LatLng built from the same coordinates.
		assertEquals(new LatLng(0.8252, -77.6392), intent.getParcelableExtra("LatLng"));
	}

	@Test
	public void laDireccionSeCortaEnElGuionQueSigueAlNumero() throws Exception {
		// Nearby positions give different streets. The second expected address has no "#" part, so
		// it covers a street without a house number.
		assertEquals("Carrera 6 # 12", WebServiceClient.GetDireccion(0.83, -77.645));
		assertEquals("Avenida Panamericana", WebServiceClient.GetDireccion(0.81, -77.65));
	}
}
