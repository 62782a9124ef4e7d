/*
 * Stand-in for the app's two servers, which can't be had here: the CMS (leaders.example) and the
 * push registration server (candidates.example). A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers just the calls the app makes, each computed from the
 * request and its own data file (leaders in the app's XML format, stubs/server/leaders.xml).
 * It prints each call it handles. Start: java stubs/server/standin/LeadersServer.java [port]
 * The app keeps its URLs; the hosts file stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points both host names at this machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LeadersServer {
	private static final Pattern UPDATES = Pattern
			.compile("/cms/xmlandroidupdate1/ce/0/timestamp/([^/]*)/lastid/(\\d*)");
	private static final Pattern LEADER = Pattern
			.compile("/cms/xmlandroidupdate1/leaderid/(\\d+)/timestamp/[^/]*/ce/0");

	private static final SimpleDateFormat TIME = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	private final Document data;
	private final HttpServer server;
	/** The visits reported by profileHit, one informdata JSON text each. */
	public final List<String> visits = new CopyOnWriteArrayList<String>();
	/** The registration ids the registration server holds. */
	public final Set<String> registrations = ConcurrentHashMap.newKeySet();

	public LeadersServer(int port, File dataFile) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(exchange);
		System.out.println("LeadersServer: " + exchange.getRequestMethod() + " " + path + " " + form);
		Matcher updates = UPDATES.matcher(path);
		Matcher leader = LEADER.matcher(path);
		try {
			if (updates.matches()) {
				int lastid = updates.group(2).isEmpty() ? 0 : Integer.parseInt(updates.group(2));
				reply(exchange, 200, feed(lastid, updates.group(1), -1, true));
			} else if (leader.matches()) {
				reply(exchange, 200, feed(-1, null, Integer.parseInt(leader.group(1)), false));
			} else if (path.equals("/pushnotification/profileHit") && form.containsKey("informdata")) {
				visits.add(form.get("informdata"));
				reply(exchange, 200, "1");
			} else if (path.equals("/apns/register.php") && form.containsKey("regId")) {
				if (form.containsKey("unregister")) {
					registrations.remove(form.get("regId"));
				} else {
					registrations.add(form.get("regId"));
				}
				reply(exchange, 200, "1");
			} else {
				reply(exchange, 404, "Not found");
			}
		} catch (Exception e) {
			reply(exchange, 500, e.toString());
		}
	}

	/**
	 * The feed the app's XMLPullParserHandler reads: the current timestamp, with the title and
	 * description when asked, and the leaders whose id is above lastid or equals id, or whose
	 * revised time is after since (the app's "dd-MM-yyyy_HH:mm:ss").
	 */
	private String feed(int lastid, String since, int id, boolean withHome) throws Exception {
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element content = out.createElement("content");
		out.appendChild(content);
		Element timestamp = out.createElement("timestamp");
		timestamp.setTextContent(TIME.format(new Date()));
		content.appendChild(timestamp);
		if (withHome) {
			for (String tag : new String[] { "title", "headdesc" }) {
				Element e = out.createElement(tag);
				e.setTextContent(data.getElementsByTagName(tag).item(0).getTextContent());
				content.appendChild(e);
			}
		}
		Element leaders = out.createElement("leaders");
		content.appendChild(leaders);
		Date after = since == null ? null : TIME.parse(since.replace('_', ' '));
		NodeList all = data.getElementsByTagName("leader");
		for (int i = 0; i < all.getLength(); i++) {
			Element l = (Element) all.item(i);
			int leaderId = Integer.parseInt(l.getElementsByTagName("id").item(0).getTextContent().trim());
			NodeList revised = l.getElementsByTagName("revised");
			if ((lastid >= 0 && leaderId > lastid) || leaderId == id || (after != null
					&& revised.getLength() > 0
					&& TIME.parse(revised.item(0).getTextContent()).after(after))) {
				leaders.appendChild(out.importNode(l, true));
			}
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out),
				new StreamResult(xml));
		return xml.toString();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File file = new File(args.length > 1 ? args[1] : "stubs/server/leaders.xml");
		new LeadersServer(port, file).start();
		System.out.println("LeadersServer: serving " + file + " on port " + port);
	}
}
