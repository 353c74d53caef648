/*
 * Drives both login screens, registration and the password reminder against standIns, checking the
 * dialogs, the app-private files written and the next screen. The credentials check runs off the
 * UI thread and posts its result back, so the tests wait with esperarRespuesta. A badly formed
 * e-mail is refused at once, with no wait needed.
 */
package com.calrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.calrador.taxiwebgps.Act_Menuls;
import com.calrador.taxiwebgpstaxIpiales.ActLogin;
import com.calrador.taxiwebgpstaxIpiales.ActMapa;
import com.calrador.taxiwebgpstaxIpiales.Act_registro;
import com.calrador.taxiwebgpstaxIpiales.R;
import com.calrador.taxiwebgpstaxIpiales.Recordar_Contr;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Both logins, registering and remembering the password. */
public class LoginTest extends Prueba {

	@Test
	public void ingresaGuardaLaSesionYAbreElMapa() throws Exception {
		ActLogin login = abrir(ActLogin.class, new Intent().putExtra("correo", "ana@correo.com"));
		assertEquals("ana@correo.com", texto(login, R.id.txtcorreologin));
		poner(login, R.id.txtcontrasenalogin, "clave");
		login.onRegistro(null);
		// Nothing has started yet, because the credentials check is still running in the
		// background.
		assertNull(shadowOf(login).getNextStartedActivity());
		esperarRespuesta();
		// The session line matches SESION exactly and is kept in internal storage only.
		assertEquals(SESION, leer("loginTW"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "loginTW").exists());
		// A successful login also creates an empty favourites file and the database.
		assertEquals("", leer("D_favoritasIpiales"));
		assertTrue(login.getDatabasePath("taxiwebgps").exists());
		assertEquals(ActMapa.class.getName(), siguiente(login));
	}

	@Test
	public void rechazaUnCorreoMalFormadoYUnaContrasenaErrada() throws Exception {
		ActLogin login = abrir(ActLogin.class, new Intent());
		// An address with no @ sign is refused with a dialog straight away.
		poner(login, R.id.txtcorreologin, "ana.correo.com");
		poner(login, R.id.txtcontrasenalogin, "clave");
		pulsar(login, "Ingresar");
		assertEquals("Valide su Correo", mensaje());
		// Capitals, a digit, a hyphen and a two-part suffix still pass the format check; the
		// service then rejects the unknown user.
		poner(login, R.id.txtcorreologin, "ana@Mail.Correo-2.com.co");
		login.onRegistro(null);
		esperarRespuesta();
		assertEquals("Usuario o contrasena invalidas", mensaje());
		// An @ with no dot after it fails the format check, so no wait is needed.
		poner(login, R.id.txtcorreologin, "ana@correocom");
		login.onRegistro(null);
		assertEquals("Valide su Correo", mensaje());
		poner(login, R.id.txtcorreologin, "ana@correo.com");
		poner(login, R.id.txtcontrasenalogin, "otra");
		login.onRegistro(null);
		esperarRespuesta();
		assertEquals("Usuario o contrasena invalidas", mensaje());
		// Failed logins write no session file.
		assertFalse(archivo("loginTW").exists());

		pulsar(login, "Olvide mi contrasena");
		assertEquals(Recordar_Contr.class.getName(), siguiente(login));
		login = abrir(ActLogin.class, new Intent());
		// Back from a fresh login goes to the guest menu.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Act_Menuls.class.getName(), siguiente(login));
	}

	@Test
	public void elOtroLoginValidaYGuardaDiezFavoritasVacias() throws Exception {
		// This login reads the e-mail and password from the views with ids view and btnsalir, and
		// submits with btnperfil.
		com.calrador.taxiwebgps.ActLogin login = abrir(com.calrador.taxiwebgps.ActLogin.class, null);
		poner(login, R.id.view, "ana.correo.com");
		login.findViewById(R.id.btnperfil).performClick();
		assertEquals("Valide su Correo", mensaje());
		poner(login, R.id.view, "ana@Mail.Correo-2.com.co");
		poner(login, R.id.btnsalir, "otra");
		login.findViewById(R.id.btnperfil).performClick();
		esperarRespuesta();
		assertTrue(mensaje().endsWith("invalidas"));
		poner(login, R.id.view, "ana@correo.com");
		poner(login, R.id.btnsalir, "clave");
		login.findViewById(R.id.btnperfil).performClick();
		esperarRespuesta();
		// On success it appends ten empty favourite slots, "1///null" to "10///null", to the
		// session line in the same file.
		assertEquals(SESION + ",1///null,2///null,3///null,4///null,5///null,6///null,7///null,8///null,9///null,10///null",
				leer("loginTW"));
		assertEquals(ActMapa.class.getName(), siguiente(login));
	}

	@Test
	public void registraYLlevaAlLoginConSuCorreo() throws Exception {
		Act_registro registro = abrir(Act_registro.class, null);
		poner(registro, R.id.txtNombreRegistro, "Luis");
		poner(registro, R.id.txtCorreoRegistro, "luis@correo.com");
		poner(registro, R.id.txtCelularRegistro, "3109876543");
		pulsar(registro, "Registrarse");
		assertEquals("Ingrese todos los campos", ShadowToast.getTextOfLatestToast());
		poner(registro, R.id.txtContrasenaRegistro, "secreta");
		pulsar(registro, "Registrarse");
		// Registration passes the e-mail on, so the login opened with that intent needs only the
		// password.
		Intent intent = shadowOf(registro).getNextStartedActivity();
		assertEquals("luis@correo.com", intent.getStringExtra("correo"));

		ActLogin login = abrir(ActLogin.class, intent);
		poner(login, R.id.txtcontrasenalogin, "secreta");
		login.onRegistro(null);
		esperarRespuesta();
		// The new user gets 2 in the fifth field, after the user seeded in Prueba.
		assertEquals("OK,Luis,3109876543,luis@correo.com,2,02:00:00:00:00:00", leer("loginTW"));

		registro = abrir(Act_registro.class, null);
		poner(registro, R.id.txtNombreRegistro, "Otro");
		poner(registro, R.id.txtCorreoRegistro, "luis@correo.com");
		poner(registro, R.id.txtCelularRegistro, "3100000000");
		poner(registro, R.id.txtContrasenaRegistro, "x");
		pulsar(registro, "Registrarse");
		// Registering the same e-mail again, even with other data, is refused.
		assertEquals("El correo ya esta registrado", mensaje());
	}

	@Test
	public void recordarContrasenaDiceSiEncontroElCorreo() throws Exception {
		Recordar_Contr recordar = abrir(Recordar_Contr.class, null);
		poner(recordar, R.id.txtCorreoRecordar, "nadie@correo.com");
		pulsar(recordar, "Enviar");
		// An unknown e-mail only shows a dialog and opens no screen.
		assertEquals("El correo no esta registrado", mensaje());
		poner(recordar, R.id.txtCorreoRecordar, "ana@correo.com");
		pulsar(recordar, "Enviar");
		assertEquals("Su contrasena fue enviada a su correo", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(recordar).getNextStartedActivity();
		assertEquals(ActLogin.class.getName(), intent.getComponent().getClassName());
		assertEquals("ana@correo.com", intent.getStringExtra("correo"));
	}
}
