/* Stand-in for the taxi company's dispatch web service (SOAP 1.1) and for the geocoding service,
   in one HTTP server on this machine. It keeps its users, zones, neighbourhoods and services in
   memory, seeded from zonas.txt, and answers the nearest address of direcciones.txt. One operation
   of its own, AsignarMovil, plays the company's dispatcher. See the README. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandIns {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String[] CAMPOS = {"ID_ServCW", "Direccion", "EstadoServicio", "Placa", "Nombre",
			"HoraEntrada", "Pista", "Disponibilidad", "Tiempo"};

	/** e-mail to {name, mobile, e-mail, id, password} */
	public final Map<String, String[]> usuarios = new LinkedHashMap<String, String[]>();
	/** device address to zone */
	public final Map<String, String> zonas = new HashMap<String, String>();
	/** {zone, id, name} */
	public final List<String[]> barrios = new ArrayList<String[]>();
	/** each service as the parameters it was registered with, its id and its mobile's fields */
	public final List<Map<String, String>> servicios = new ArrayList<Map<String, String>>();
	/** "<mobile> <time>" of each EstadoServicio report */
	public final List<String> reportes = new ArrayList<String>();
	private final List<String[]> direcciones;
	private final HttpServer server;
	private int siguienteServicio = 1;

	public StandIns(int port) throws IOException {
		for (String[] fila : leer("zonas.txt")) {
			if (fila[0].equals("zona")) {
				zonas.put(fila[1], fila[2]);
			} else {
				barrios.add(new String[] {fila[1], fila[2], fila[3]});
			}
		}
		direcciones = leer("direcciones.txt");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ws", this::soap);
		server.createContext("/geocode/json", this::geocode);
		server.start();
	}

	/** Points the app's two settings at this server. */
	public StandIns usar() {
		String base = "http://localhost:" + server.getAddress().getPort();
		System.setProperty("taxi.ws.url", base + "/ws");
		System.setProperty("taxi.geocode.url", base + "/geocode/json");
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new StandIns(args.length > 0 ? Integer.parseInt(args[0]) : 8085).usar();
		System.out.println("taxi.ws.url=" + System.getProperty("taxi.ws.url"));
		System.out.println("taxi.geocode.url=" + System.getProperty("taxi.geocode.url"));
	}

	private void soap(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node operacion = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
			while (!(operacion instanceof Element)) {
				operacion = operacion.getNextSibling();
			}
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = operacion.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent());
				}
			}
			String nombre = operacion.getLocalName();
			body = "<" + nombre + "Response xmlns=\"http://tempuri.org/\"><" + nombre + "Result>"
					+ responder(nombre, p) + "</" + nombre + "Result></" + nombre + "Response>";
		} catch (Exception e) {
			code = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + texto(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		enviar(exchange, code, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>");
	}

	private synchronized String responder(String operacion, Map<String, String> p) {
		switch (operacion) {
		case "ConsultarUsuario": {
			String[] u = usuarios.get(p.get("Email"));
			if (u == null || !u[4].equals(p.get("Contrasena"))) {
				return "Fail";
			}
			return texto("Ok," + u[0] + "," + u[1] + "," + u[2] + "," + u[3]);
		}
		case "RegistroUsuario":
			if (usuarios.containsKey(p.get("Email"))) {
				return "Fail";
			}
			usuarios.put(p.get("Email"), new String[] {p.get("Nombre"), p.get("Celular"), p.get("Email"),
					String.valueOf(usuarios.size() + 1), p.get("Contrasena")});
			return "Ok";
		case "RecordarContrasena":
			return usuarios.containsKey(p.get("Email")) ? "Ok" : "Fail";
		case "Consultarzonabarrio":
			return texto(zonas.getOrDefault(p.get("IDConsulta_CZG"), ""));
		case "Consultarzona": {
			StringBuilder xml = new StringBuilder();
			for (String[] barrio : barrios) {
				if (barrio[0].equals(zonas.get(p.get("IDConsulta_CZG")))) {
					xml.append("<Barrio>").append(elemento("Id_barrio", barrio[1]))
							.append(elemento("Nombre_Barrio", barrio[2])).append("</Barrio>");
				}
			}
			return xml.toString();
		}
		case "RegistroServicio": {
			Map<String, String> servicio = new LinkedHashMap<String, String>(p);
			servicio.put("ID_ServCW", String.valueOf(siguienteServicio++));
			servicio.put("Placa", "");
			servicio.put("Disponibilidad", "");
			servicio.put("Tiempo", "");
			servicios.add(servicio);
			return "Ok";
		}
		case "Consultarservicio": {
			StringBuilder xml = new StringBuilder();
			for (Map<String, String> servicio : servicios) {
				if (servicio.get("Celular").equals(p.get("celular"))) {
					xml.append("<Servicio>");
					for (String campo : CAMPOS) {
						xml.append(elemento(campo, servicio.get(campo)));
					}
					xml.append("</Servicio>");
				}
			}
			return xml.toString();
		}
		case "EstadoServicio":
			reportes.add(p.get("Celular") + " " + p.get("HoraReporte"));
			return "Ok";
		case "ServicioCancelado":
			return servicios.remove(servicio(p)) ? "Ok" : "Fail";
		case "ServicioConfirmado": {
			Map<String, String> servicio = servicio(p);
			if (servicio == null || !servicio.get("Disponibilidad").equals("True")) {
				return "False";
			}
			servicio.put("EstadoServicio", "3");
			return "True";
		}
		case "AsignarMovil": {
			Map<String, String> servicio = servicio(p);
			if (servicio == null) {
				return "Fail";
			}
			servicio.put("Placa", p.get("Placa"));
			servicio.put("Tiempo", p.get("Tiempo"));
			servicio.put("Disponibilidad", p.get("Disponibilidad"));
			servicio.put("EstadoServicio", "2");
			return "Ok";
		}
		default:
			throw new IllegalArgumentException("Unknown operation " + operacion);
		}
	}

	/** The service "idServicio", when it is the mobile "Celular"'s; the dispatcher names no mobile. */
	private Map<String, String> servicio(Map<String, String> p) {
		for (Map<String, String> servicio : servicios) {
			if (servicio.get("ID_ServCW").equals(p.get("idServicio"))
					&& (!p.containsKey("Celular") || servicio.get("Celular").equals(p.get("Celular")))) {
				return servicio;
			}
		}
		return null;
	}

	private void geocode(HttpExchange exchange) throws IOException {
		// Only latlng is read from the query; any other parameter, a key or a language among them,
		// is ignored, unlike the Google Geocoding API whose path this mirrors.
		String[] latlng = exchange.getRequestURI().getQuery().replaceAll(".*latlng=([^&]*).*", "$1").split(",");
		double latitud = Double.parseDouble(latlng[0]), longitud = Double.parseDouble(latlng[1]);
		String[] cercana = direcciones.get(0);
		for (String[] direccion : direcciones) {
			if (distancia(direccion, latitud, longitud) < distancia(cercana, latitud, longitud)) {
				cercana = direccion;
			}
		}
		// One result with only formatted_address is sent, and the status is always OK; the Google
		// Geocoding API also gives address components and geometry, often several results, and
		// ZERO_RESULTS when nothing is found.
		enviar(exchange, 200, "application/json", "{\"results\":[{\"formatted_address\":\"" + cercana[2] + "\"}],\"status\":\"OK\"}");
	}

	private static double distancia(String[] direccion, double latitud, double longitud) {
		return Math.pow(Double.parseDouble(direccion[0]) - latitud, 2) + Math.pow(Double.parseDouble(direccion[1]) - longitud, 2);
	}

	private static String elemento(String nombre, String valor) {
		return "<" + nombre + ">" + texto(valor) + "</" + nombre + ">";
	}

	private static String texto(String valor) {
		return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void enviar(HttpExchange exchange, int code, String tipo, String texto) throws IOException {
		byte[] bytes = texto.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", tipo);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static List<String[]> leer(String archivo) throws IOException {
		List<String[]> filas = new ArrayList<String[]>();
		BufferedReader br = new BufferedReader(new InputStreamReader(StandIns.class.getResourceAsStream(archivo), "UTF-8"));
		for (String linea = br.readLine(); linea != null; linea = br.readLine()) {
			if (!linea.isEmpty() && !linea.startsWith("#")) {
				filas.add(linea.split("\\|"));
			}
		}
		br.close();
		return filas;
	}
}
