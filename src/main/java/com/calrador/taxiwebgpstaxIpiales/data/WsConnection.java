/*
 * Builds a SOAP 1.1 request for a named operation from alternating name/value strings, posts it
 * with ksoap2 and returns the response body. The fixed-arity helpers only fix how many pairs are
 * passed. The Primitive ones return the answer's text, and the Object one returns the structured
 * answer.
 */
package com.calrador.taxiwebgpstaxIpiales.data;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/** Calls the dispatch web service's SOAP 1.1 operations with name/value pairs. */
public class WsConnection {

	private static final String NAMESPACE = "http://tempuri.org/";
	// Setting "taxi.ws.url" gives the service's address; by default the stand-in on this machine
	private static final String URL = "http://localhost:8085/ws";

	/**
	 * parametros must alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
	 * at the last name.
	 */
	private static Object Invoke(String metodo, String... parametros) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		for (int i = 0; i < parametros.length; i += 2) {
			request.addProperty(parametros[i], parametros[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// The address property is read on every call, so setting it changes the very next request.
		// The SOAPAction is the namespace followed by the operation name.
		new HttpTransportSE(System.getProperty("taxi.ws.url", URL)).call(NAMESPACE + metodo, envelope);
		// A simple result comes back as a SoapPrimitive and a complex one as a SoapObject. A
		// response with no content gives null, and the toString calls below then throw
		// NullPointerException.
		return envelope.getResponse();
	}

	public static String InvokePrimitiveMethod1Parametro(String metodo, String nombre1, String valor1) throws Exception {
		return Invoke(metodo, nombre1, valor1).toString();
	}

	public static String InvokePrimitiveMethod2Parametro(String metodo, String nombre1, String valor1,
			String nombre2, String valor2) throws Exception {
		return Invoke(metodo, nombre1, valor1, nombre2, valor2).toString();
	}

	public static String InvokePrimitiveMethod4Parametro(String metodo, String nombre1, String valor1,
			String nombre2, String valor2, String nombre3, String valor3, String nombre4, String valor4) throws Exception {
		return Invoke(metodo, nombre1, valor1, nombre2, valor2, nombre3, valor3, nombre4, valor4).toString();
	}

	public static String InvokePrimitiveMethod11Parametro(String metodo, String nombre1, String valor1,
			String nombre2, String valor2, String nombre3, String valor3, String nombre4, String valor4,
			String nombre5, String valor5, String nombre6, String valor6, String nombre7, String valor7,
			String nombre8, String valor8, String nombre9, String valor9, String nombre10, String valor10,
			String nombre11, String valor11) throws Exception {
		return Invoke(metodo, nombre1, valor1, nombre2, valor2, nombre3, valor3, nombre4, valor4, nombre5, valor5,
				nombre6, valor6, nombre7, valor7, nombre8, valor8, nombre9, valor9, nombre10, valor10, nombre11, valor11)
				.toString();
	}

	public static SoapObject InvokeObjectMethod1Parametro(String metodo, String nombre1, String valor1) throws Exception {
		// Throws ClassCastException when the operation answers with a primitive rather than a
		// structure.
		return (SoapObject) Invoke(metodo, nombre1, valor1);
	}
}
