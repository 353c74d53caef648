/* Stand-in for ksoap2, which no registry serves: posts the envelope to the service over HTTP
   and reads its answer, or its fault. See the README. */
package org.ksoap2.transport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		// No timeout is set, so the connection's own default applies; ksoap2's transport sets a
		// timeout of its own.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(envelope.write().getBytes("UTF-8"));
		out.close();
		try {
			envelope.parse(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
		} finally {
			connection.disconnect();
		}
	}
}
