/* Stand-in for ksoap2, which no registry serves: writes the request as a SOAP 1.1 message and
   reads the answer back into SoapObjects and SoapPrimitives. See the README. */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first property of the answer: the operation's result. */
	public Object getResponse() {
		// This always gives the first property, so an answer with no properties throws here;
		// ksoap2 returns null for it, and a Vector of all properties when there are several.
		return ((SoapObject) bodyIn).getProperty(0);
	}

	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><").append(request.name)
				.append(" xmlns=\"").append(request.namespace).append("\">");
		for (int i = 0; i < request.names.size(); i++) {
			String value = String.valueOf(request.values.get(i));
			xml.append('<').append(request.names.get(i)).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(request.names.get(i)).append('>');
		}
		return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement()
				.getElementsByTagNameNS(ENV, "Body").item(0);
		Element answer = firstElement(body);
		// A fault is thrown at once as an IOException with its text; ksoap2 stores it as a
		// SoapFault in bodyIn and throws it from getResponse.
		if (answer.getLocalName().equals("Fault")) {
			throw new IOException(answer.getTextContent());
		}
		bodyIn = read(answer);
	}

	private static Object read(Element element) {
		if (firstElement(element) == null && !element.getTextContent().isEmpty()) {
			return new SoapPrimitive(element.getTextContent());
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
		for (Node node = firstElement(element); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				object.addProperty(node.getLocalName(), read((Element) node));
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}
}
