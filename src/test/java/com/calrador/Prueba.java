/*
 * Before each test it starts a fresh standIns holding one known user, and stops it afterwards. The
 * helpers write and read the app-private files the screens use and open activities through their
 * full start-up. They also read the next started screen, drain the UI thread's queue, and click
 * views and dialog buttons as a user would.
 */
package com.calrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

/** Each test talks to its own stand-ins and reads the files the screens keep. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	/**
	 * A logged-in session line: "OK", then name, mobile, e-mail, user id, and a last field that
	 * the favourites files start with.
	 */
	protected static final String SESION = "OK,Ana,3001234567,ana@correo.com,1,02:00:00:00:00:00";
	protected StandIns standIns;

	@Before
	public void iniciar() throws Exception {
		standIns = new StandIns(0).usar();
		// Seeds the user behind SESION, keyed by e-mail: name, mobile, e-mail, id, then the
		// password the login tests type.
		standIns.usuarios.put("ana@correo.com", new String[] {"Ana", "3001234567", "ana@correo.com", "1", "clave"});
	}

	@After
	public void parar() {
		standIns.stop();
	}

	/** The app's own file, which no other app can read or write. */
	protected static File archivo(String nombre) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), nombre);
	}

	protected static void escribir(String nombre, String contenido) throws Exception {
		Files.write(archivo(nombre).toPath(), contenido.getBytes(StandardCharsets.UTF_8));
	}

	protected static String leer(String nombre) throws Exception {
		return new String(Files.readAllBytes(archivo(nombre).toPath()), StandardCharsets.UTF_8);
	}

	protected static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
		// setup() runs create, start and resume, so onCreate's work and any dialog it shows are in
		// place on return.
		return Robolectric.buildActivity(pantalla, intent).setup().get();
	}

	/** The screen that the activity opened last, by class name. */
	protected static String siguiente(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the screens in the order they were opened. With none left this throws
		// NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Lets the screens' background threads post their work, then runs it. */
	protected static void esperar(long milisegundos) throws InterruptedException {
		Thread.sleep(milisegundos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the UI thread already holds (a dialog), waits for the answer that a screen's background call posts to it, then runs that. */
	protected static void esperarRespuesta() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Polls every 10 ms, for at most about 5 seconds, until a background thread posts
		// something to the main looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void poner(Activity activity, int id, String texto) {
		((TextView) activity.findViewById(id)).setText(texto);
	}

	/** Clicks the view that shows this text, as a user does. */
	protected static void pulsar(Activity activity, String texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		// Android matches views whose text contains this string, ignoring case. The first match is
		// clicked, and no match throws IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String mensaje() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static void aceptar() {
		// Clicks the newest dialog's positive button, then runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
