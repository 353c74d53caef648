/*
 * Registers services directly through WsConnection, then opens ActMenu and reads its list rows,
 * its dialogs and what reaches standIns. This follows a service from waiting to assigned to en
 * route, and also cancels one. It checks ActMenu's 12-second reports and the profile screen's
 * fields.
 */
package com.calrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calrador.taxiwebgps.ActMenu;
import com.calrador.taxiwebgps.Act_Menuls;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_perfil;
import com.calrador.taxiwebgpstaxIpiales.R;
import com.calrador.taxiwebgpstaxIpiales.data.WsConnection;

import org.junit.Test;

/** Following my services, and my profile. */
public class MenuServiciosTest extends Prueba {

	/**
	 * Registers one waiting service (EstadoServicio 0, empty Pista) for the session's mobile.
	 */
	private static void pedirServicio() throws Exception {
		WsConnection.InvokePrimitiveMethod11Parametro("RegistroServicio", "MedioServicio", "1", "Celular", "3001234567",
				"Direccion", "Carrera 6 # 12", "Pista", "", "Nombre", "Ana", "Latitud", "0.83", "Longitud", "-77.64",
				"Barrio", "101", "HoraEntrada", "14/12/2026 9:00:00", "HoraReporte", "14/12/2026 9:00:00", "EstadoServicio", "0");
	}

	/** The first row of the list, as the list shows it. */
	private static View fila(ActMenu menu) {
		ListView lista = (ListView) menu.findViewById(R.id.txtnombre);
		// getView with no view to recycle builds a new row from the adapter's current data, so
		// each call shows the latest state.
		return lista.getAdapter().getView(0, null, lista);
	}

	private static String texto(View fila, int id) {
		return ((android.widget.TextView) fila.findViewById(id)).getText().toString();
	}

	@Test
	public void listaReportaCadaDoceSegundosYConfirmaElMovil() throws Exception {
		escribir("loginTW", SESION);
		pedirServicio();
		ActMenu menu = abrir(ActMenu.class, null);
		assertEquals("Ana", texto(menu, R.id.btnDireccionFavorita));
		View fila = fila(menu);
		assertEquals("Carrera 6 # 12", texto(fila, R.id.perf));
		// Before a car is assigned each row field shows a placeholder, and the empty Pista shows
		// as "No tiene Pista".
		assertEquals("En espera del servicio", texto(fila, R.id.btningresar));
		assertEquals("Placa de Movil", texto(fila, R.id.linearLayout1));
		assertEquals("No tiene Pista", texto(fila, R.id.btnllamarTaxi));
		assertEquals("Esperando Tiempo", texto(fila, R.id.enviar));

		WsConnection.InvokePrimitiveMethod4Parametro("AsignarMovil", "idServicio", "1", "Placa", "ABC123",
				"Tiempo", "5 min", "Disponibilidad", "True");
		// A second menu opened and finished at once adds no report. After one 12-second period
		// exactly one report is recorded, from the first menu.
		abrir(ActMenu.class, null).finish();
		Thread.sleep(12500);
		assertEquals(1, standIns.reportes.size());
		assertTrue(standIns.reportes.get(0).startsWith("3001234567 "));
		// Runs the list update the timer posted, so the row now shows the plate.
		esperar(0);
		fila = fila(menu);
		assertEquals("Buscando Movil", texto(fila, R.id.btningresar));
		assertEquals("ABC123", texto(fila, R.id.linearLayout1));
		// Accepting the dialog that came with the assignment sets the service to state 3.
		aceptar();
		assertEquals("3", standIns.servicios.get(0).get("EstadoServicio"));
		menu.cargelistas();
		assertEquals("Movil en camino", texto(fila(menu), R.id.btningresar));
	}

	@Test
	public void cancelaPideTaxiYCierraLaSesion() throws Exception {
		escribir("loginTW", SESION);
		pedirServicio();
		pedirServicio();
		ActMenu menu = abrir(ActMenu.class, new Intent().putExtra("vallog", "OK").putExtra("usuarioLOG", "Ana"));
		ListView lista = (ListView) menu.findViewById(R.id.txtnombre);
		// Clicks the second row, at position 1.
		lista.performItemClick(null, 1, 1);
		WsConnection.InvokePrimitiveMethod2Parametro("ServicioCancelado", "idServicio", "1", "Celular", "3001234567");
		menu.cargelistas();
		aceptar();
		// After the cancellation, the reload and the accepted dialog, no service is left in
		// standIns.
		assertTrue(standIns.servicios.isEmpty());
		pulsar(menu, "Pedir Taxi");
		Intent pedir = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActMapa.class.getName(), pedir.getComponent().getClassName());
		assertEquals("OK", pedir.getStringExtra("vallog"));
		pulsar(menu, "Mi Perfil");
		assertEquals(Act_perfil.class.getName(), siguiente(menu));
		pulsar(menu, "Cerrar Sesion");
		// Logging out overwrites the session file with the text "loginTW", so its first field is
		// no longer "OK".
		assertEquals("loginTW", leer("loginTW"));
		assertEquals(Act_Menuls.class.getName(), siguiente(menu));
	}

	@Test
	public void elPerfilMuestraLosDatosDeLaSesion() throws Exception {
		escribir("loginTW", SESION);
		Act_perfil perfil = abrir(Act_perfil.class, null);
		assertEquals("Ana", texto(perfil, R.id.txtNombrePerfil));
		assertEquals("3001234567", texto(perfil, R.id.txtCelularPerfil));
		assertEquals("ana@correo.com", texto(perfil, R.id.txtCorreoPerfil));
	}
}
