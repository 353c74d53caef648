/*
 * Checks ActMain's choice of first menu by the session file. It also checks the guest menu
 * Act_Menuls, whose buttons open login, registration, a phone call, the map or an exit prompt.
 */
package com.calrador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.calrador.taxiwebgps.ActMain;
import com.calrador.taxiwebgps.ActMenu;
import com.calrador.taxiwebgps.Act_Menuls;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_registro;
import com.calrador.taxiwebgpstaxIpiales.R;

import org.junit.Test;

/** The start and the guest menu. */
public class InicioTest extends Prueba {

	@Test
	public void abreElMenuQueDiceLaSesion() throws Exception {
		ActMain main = abrir(ActMain.class, null);
		// The wait covers ActMain's delay before it opens the next menu.
		esperar(1600);
		assertEquals(Act_Menuls.class.getName(), siguiente(main));

		// With a session file ActMain opens ActMenu instead of the guest menu.
		escribir("loginTW", SESION);
		main = abrir(ActMain.class, null);
		esperar(1600);
		assertEquals(ActMenu.class.getName(), siguiente(main));
	}

	@Test
	public void elMenuDeInvitadoSaludaYAbreCadaOpcion() throws Exception {
		Act_Menuls menu = abrir(Act_Menuls.class, null);
		assertEquals("Bienvenido", texto(menu, R.id.btnDireccionFavorita));
		pulsar(menu, "Iniciar Sesion");
		assertEquals(com.calrador.taxiwebgpstaxIpiales.ActLogin.class.getName(), siguiente(menu));
		pulsar(menu, "Registrarse");
		assertEquals(Act_registro.class.getName(), siguiente(menu));
		menu.findViewById(R.id.Usuarioperfil).performClick();
		// The call button starts ACTION_CALL to a fixed number rather than opening a screen.
		Intent llamada = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:0300000000", llamada.getDataString());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back asks for confirmation, and accepting finishes the menu.
		assertEquals("Estas seguro?", mensaje());
		aceptar();
		assertEquals(true, menu.isFinishing());

		// With a session the same menu greets by name and offers Pedir Taxi.
		escribir("loginTW", SESION);
		menu = abrir(Act_Menuls.class, null);
		assertEquals("Ana", texto(menu, R.id.btnDireccionFavorita));
		pulsar(menu, "Pedir Taxi");
		assertEquals(ActMapa.class.getName(), siguiente(menu));
	}
}
