/* Stand-in for ksoap2, which no registry serves: a text element of an answer. See the README. */
package org.ksoap2.serialization;

/**
 * Holds only the text, where ksoap2's SoapPrimitive also carries a namespace and a name.
 */
public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
