/*
 * Drives both confirm screens with the extras ActMapa sends: the taxiwebgpstaxIpiales one and the
 * shorter taxiwebgps one. It checks what reaches standIns, what lands in the favourites files and
 * which screen opens next.
 */
package com.calrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrador.taxiwebgps.ActMenu;
import com.calrador.taxiwebgpstaxIpiales.ActConfirmar;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_perfil;
import com.calrador.taxiwebgpstaxIpiales.Act_registro;
import com.calrador.taxiwebgpstaxIpiales.R;
import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Requesting a taxi and saving favourite addresses, on both confirm screens. */
public class ConfirmarTest extends Prueba {
	/**
	 * Nothing listens here, so every call made while this is set fails with a connection error.
	 */
	private static final String SIN_SERVICIO = "http://localhost:1/ws";

	/**
	 * The same four extras ActMapa puts on its intent, with fixed coordinates and a fixed address.
	 */
	private static Intent pedido() {
		return new Intent().putExtra("LatLng", new LatLng(0.83, -77.64)).putExtra("Direccion", "Carrera 6 # 12")
				.putExtra("latitud", "0.83").putExtra("longitud", "-77.64");
	}

	/**
	 * Opens the screen and waits for its neighbourhoods, which it fetches off the UI thread: the service is out of
	 * reach by the time the UI thread shows them. The first, "Desconocido", stands selected.
	 */
	private <T extends android.app.Activity> T confirmar(Class<T> pantalla) throws Exception {
		T confirmar = abrir(pantalla, pedido());
		// Gives the background neighbourhood fetch time to finish before the address is switched.
		Thread.sleep(1500);
		System.setProperty("taxi.ws.url", SIN_SERVICIO);
		esperar(0);
		// Points calls back at standIns, which the later asserts on standIns.servicios rely on.
		standIns.usar();
		return confirmar;
	}

	@Test
	public void listaLosBarriosDeLaZonaYRegistraElServicio() throws Exception {
		escribir("loginTW", SESION);
		System.setProperty("taxi.ws.url", SIN_SERVICIO);
		ActConfirmar confirmar = confirmar(ActConfirmar.class);
		esperar(1500);
		assertEquals("Ana", texto(confirmar, R.id.txtNombrePasajeroConfirmar));
		Spinner barrios = (Spinner) confirmar.findViewById(R.id.listasbarrio);
		assertEquals(3, barrios.getCount());
		assertEquals("CENTRO", barrios.getItemAtPosition(1));
		poner(confirmar, R.id.txtPistaConfirmar, "Casa azul");
		confirmar.findViewById(R.id.btnPedirTaxi).performClick();
		// With the first entry left selected the request carries Barrio "z7"; choosing CENTRO
		// below sends "101" instead.
		assertEquals("z7", standIns.servicios.get(0).get("Barrio"));
		assertEquals(ActMenu.class.getName(), siguiente(confirmar));

		// Reads the stored service back by mobile number. Its Placa is still empty, which ksoap2
		// prints as "anyType{}".
		SoapObject servicios = WsConnection.InvokeObjectMethod1Parametro("Consultarservicio", "celular", "3001234567");
		assertEquals(1, servicios.getPropertyCount());
		SoapObject servicio = (SoapObject) servicios.getProperty(0);
		assertEquals("Carrera 6 # 12", servicio.getProperty("Direccion").toString());
		assertEquals("Casa azul", servicio.getProperty("Pista").toString());
		assertEquals("anyType{}", servicio.getProperty("Placa").toString());

		// A fresh screen, so this request is the second one recorded.
		confirmar = confirmar(ActConfirmar.class);
		((Spinner) confirmar.findViewById(R.id.listasbarrio)).setSelection(1);
		esperar(0);
		confirmar.findViewById(R.id.btnPedirTaxi).performClick();
		assertEquals("101", standIns.servicios.get(1).get("Barrio"));
	}

	@Test
	public void faltanCamposOSesionYSusSalidas() throws Exception {
		ActConfirmar confirmar = confirmar(ActConfirmar.class);
		confirmar.findViewById(R.id.btnPedirTaxi).performClick();
		// With no session file, asking for a taxi sends the user to registration.
		assertEquals(Act_registro.class.getName(), siguiente(confirmar));

		escribir("loginTW", SESION);
		confirmar = confirmar(ActConfirmar.class);
		// A session is present but the passenger name is blank, so only a toast shows and nothing
		// reaches the service.
		poner(confirmar, R.id.txtNombrePasajeroConfirmar, "");
		confirmar.findViewById(R.id.btnPedirTaxi).performClick();
		assertEquals("Ingrese todos los campos", ShadowToast.getTextOfLatestToast());
		assertTrue(standIns.servicios.isEmpty());
		pulsar(confirmar, "Mi Perfil");
		assertEquals(Act_perfil.class.getName(), siguiente(confirmar));
		confirmar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActMapa.class.getName(), siguiente(confirmar));
	}

	@Test
	public void guardaDireccionesFavoritasConNombre() throws Exception {
		escribir("loginTW", SESION);
		// Starts from an empty favourites file, so the expected content below holds exactly two
		// entries.
		escribir("D_favoritasIpiales", "");
		ActConfirmar confirmar = confirmar(ActConfirmar.class);
		for (String nombre : new String[] {"Casa", "Trabajo"}) {
			confirmar.findViewById(R.id.btnDireccionFavorita).performClick();
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(nombre);
			aceptar();
		}
		// The file holds the session's last field, then one comma-terminated entry per favourite.
		// Each entry has an index, address, hint (empty here), neighbourhood, latitude, longitude
		// and the typed name.
		assertEquals("02:00:00:00:00:00,1/Carrera 6 # 12//DESCONOCIDO/0.83/-77.64/Casa,"
				+ "2/Carrera 6 # 12//DESCONOCIDO/0.83/-77.64/Trabajo,", leer("D_favoritasIpiales"));

		poner(confirmar, R.id.txtDireccionConfirmar, "");
		confirmar.findViewById(R.id.btnDireccionFavorita).performClick();
		assertEquals("Por favor, Complete los campos", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laPantallaCortaPideYGuardaFavorita() throws Exception {
		escribir("loginTW", SESION);
		com.calrador.taxiwebgps.ActConfirmar confirmar = confirmar(com.calrador.taxiwebgps.ActConfirmar.class);
		assertEquals("Ana", texto(confirmar, R.id.search_button));
		assertEquals(3, ((Spinner) confirmar.findViewById(R.id.search_mag_icon)).getCount());
		confirmar.findViewById(R.id.search_plate).performClick();
		// This screen sends the neighbourhood's name, "Desconocido", where the other screen sends
		// a code.
		assertEquals("Desconocido", standIns.servicios.get(0).get("Barrio"));
		assertEquals(ActMenu.class.getName(), siguiente(confirmar));
		confirmar.findViewById(R.id.search_src_text).performClick();
		// Its favourites go to "D_Favoritas", one entry per save, without a name part.
		assertEquals("02:00:00:00:00:00,1/Carrera 6 # 12//DESCONOCIDO/0.83/-77.64,", leer("D_Favoritas"));

		// A neighbourhood row placed first that the screen cannot load makes it show an error
		// toast and go back to ActMapa.
		standIns.barrios.add(0, new String[] {"7", "0", "invalido"});
		confirmar = confirmar(com.calrador.taxiwebgps.ActConfirmar.class);
		assertEquals("ERROR AL CARGAR BARRIO", ShadowToast.getTextOfLatestToast());
		assertEquals(ActMapa.class.getName(), siguiente(confirmar));
	}
}
