/* Part of the stand-in host: a stand-in for the outside SOAP web services the host's properties point at. A JDK HTTP
 * server on a loopback port; it answers each request with <host-dir>/<root element of the request body>.xml, else it
 * echoes the request body, and keeps each request's headers and body for whoever wants to see them. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yantra.yfc.dom.YFCDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapServer {

	static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** one request the server took */
	public static class Request {
		public final Map<String, List<String>> headers;
		public final String path;
		public final Document body;

		Request(Map<String, List<String>> headers, String path, Document body) {
			this.headers = headers;
			this.path = path;
			this.body = body;
		}
	}

	private static final List<Request> REQUESTS = new ArrayList<Request>();
	private static HttpServer server;

	public static List<Request> requests() {
		return REQUESTS;
	}

	/** starts the server once, on a free loopback port, and answers its address */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", SoapServer::answer);
			server.start();
		}
		REQUESTS.clear();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
	}

	static void answer(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			Document request = parse(buf.toByteArray());
			Element body = firstElement(request.getDocumentElement().getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0));
			REQUESTS.add(new Request(exchange.getRequestHeaders(), exchange.getRequestURI().getPath(), request));
			System.err.println("soap: " + exchange.getRequestURI().getPath() + " SOAPAction " + exchange.getRequestHeaders().getFirst("SOAPAction"));
			System.err.println(YFCDocument.toXml(request, true));
			reply = YFCDocument.toXml(envelope(body), false).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			// A failing request gets status 500 with the exception text as the body, not the SOAP
			// Fault envelope a SOAP 1.1 service sends.
			status = 500;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** a soapenv envelope whose body holds the host folder's answer for the request's element, or the element itself */
	static Document envelope(Element requestElement) {
		Document out = YFCDocument.createDocument().getDocument();
		Element env = out.createElementNS(ENVELOPE_NS, "soapenv:Envelope");
		out.appendChild(env);
		Element body = out.createElementNS(ENVELOPE_NS, "soapenv:Body");
		env.appendChild(body);
		String name = requestElement.getLocalName();
		java.io.File file = Host.folder() == null ? null : new java.io.File(Host.folder(), name + ".xml");
		Element answer = requestElement;
		if (file != null && file.isFile()) {
			answer = YFCDocument.getDocumentFor(Host.read(file)).getDocument().getDocumentElement();
		}
		Node copy = out.importNode(answer, true);
		if (copy.getNamespaceURI() == null) {
			String ns = requestElement.getNamespaceURI();
			copy = out.renameNode(copy, ns, (ns == null ? "" : "q0:") + copy.getNodeName());
		}
		body.appendChild(copy);
		return out;
	}

	static Document parse(byte[] xml) {
		try {
			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
			YFCDocument.dropBlankText(doc);
			return doc;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element in the SOAP body");
	}
}
