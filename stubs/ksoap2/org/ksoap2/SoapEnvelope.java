/* Stand-in for ksoap2, which no registry serves: just the members that WsConnection and the
   screens call, writing and reading real SOAP 1.1 XML. See the README. */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request that is sent, and the element that answers it. */
	public Object bodyOut, bodyIn;

	/**
	 * The version is ignored here; ksoap2 keeps it and picks its SOAP namespaces from it.
	 */
	public SoapEnvelope(int version) {
	}
}
