/* Part of the stand-in host: a loopback JAX-WS endpoint (the JAX-WS runtime from Maven Central) whose handler chain
 * holds the project's SOAP handler; the runner posts the input to it as a SOAP body. The endpoint echoes the message. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.Handler;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;

@WebServiceProvider
@ServiceMode(Service.Mode.MESSAGE)
public class SoapEndpoint implements Provider<SOAPMessage> {

	/**
	 * The reply is the request message itself, where a real service would build its own answer.
	 */
	public SOAPMessage invoke(SOAPMessage request) {
		return request;
	}

	/** posts the input, as the body of a SOAP envelope, through the handler; answers the endpoint's reply */
	static Document run(Handler handler, String inputText) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		HttpContext context = server.createContext("/handler");
		Endpoint endpoint = Endpoint.create(new SoapEndpoint());
		List<Handler> chain = new ArrayList<Handler>();
		chain.add(handler);
		endpoint.getBinding().setHandlerChain(chain);
		endpoint.publish(context);
		server.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/handler").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"\"");
			String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + SoapServer.ENVELOPE_NS + "\"><soapenv:Body>"
					+ inputText.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</soapenv:Body></soapenv:Envelope>";
			try (OutputStream out = c.getOutputStream()) {
				out.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return SoapServer.parse(buf.toByteArray());
		} finally {
			endpoint.stop();
			server.stop(0);
		}
	}
}
