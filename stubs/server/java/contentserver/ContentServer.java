/*
 * Stand-in for the app's content server (ApplicationPath and SalesToolPath): a small HTTP server
 * on 127.0.0.1 over a data folder. It serves the menu, the file list and files, the form
 * definitions and the App_data import; it records the status reports, token registrations, sync
 * finishes, mails (outbox/) and uploads (uploads/). Paths are matched without case. SalesToolPath
 * is BASE + "/salestool". Every "{base}" in a served XML or page becomes the server's address.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers each request in handle, which logs it, parses the query, then picks a handler by the
 * URL-decoded, lower-cased path, mostly by how the path ends, so the first branch that matches
 * wins; any IOException or RuntimeException from a handler becomes a 500 whose body is the
 * exception text. start must run before base or stop, since both read the server it creates. The
 * requests list and the two byte counters are shared state that callers can read while the server
 * runs. Several handlers write into the data folder (the logs, outbox, uploads, and appdata.xml,
 * which each import rewrites), so a run pointed at a folder made by copyOf leaves the sample
 * unchanged.
 */
public class ContentServer {

	private final File data;
	private final File files;
	private HttpServer server;
	/** The bytes of the request lines and bodies received and of the bodies sent. */
	public final AtomicLong bytesReceived = new AtomicLong();
	public final AtomicLong bytesSent = new AtomicLong();
	/** Every request as "METHOD path?query", in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public ContentServer(File dataFolder) {
		data = dataFolder.getAbsoluteFile();
		files = new File(data, "files");
	}

	/** A fresh copy of the sample content, so a run never changes the sample itself. */
	public static File copyOf(File sample, File target) throws IOException {
		Path from = sample.toPath();
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path to = target.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return target;
	}

	public ContentServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public File dataFolder() {
		return data;
	}

	private Properties settings() throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(data, "settings.properties"))) {
			p.load(in);
		}
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		bytesReceived.addAndGet(ex.getRequestURI().toString().length());
		Map<String, String> q = params(query);
		String p = URLDecoder.decode(path, "UTF-8").toLowerCase();
		try {
			if (p.endsWith("/appinfo.aspx")) {
				Properties s = settings();
				xml(ex, "<appinfo><forceauth>" + s.getProperty("forceauth", "false") + "</forceauth><authlink>"
						+ esc(s.getProperty("authlink", "").replace("{base}", base())) + "</authlink></appinfo>");
			} else if (p.endsWith("/ping.aspx")) {
				Properties s = settings();
				xml(ex, "<ping><updates>" + s.getProperty("ping.updates", "") + "</updates><text>"
						+ esc(s.getProperty("ping.text", "")) + "</text></ping>");
			} else if (p.endsWith("/service/udid.aspx")) {
				append("reports.log", query + "\n");
				send(ex, 200, "text/plain", settings().getProperty("refresh", "900").getBytes(StandardCharsets.UTF_8));
			} else if (p.endsWith("/navigatonxml.aspx")) {
				xml(ex, read(new File(data, "menu.xml")));
			} else if (p.endsWith("/filexml.aspx")) {
				xml(ex, fileList());
			} else if (p.startsWith("/gfx/files/")) {
				String rel = URLDecoder.decode(path, "UTF-8").split("/", 5)[4];
				sendFile(ex, inside(files, rel));
			} else if (p.endsWith("/registertokenid.aspx") || p.endsWith("/syncfinish.aspx")) {
				append("requests.log", path + "?" + query + "\n");
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (p.endsWith("/mail.aspx")) {
				mail(q);
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (p.endsWith("/uploadhandler.ashx")) {
				upload(ex);
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else if (p.endsWith("/syncxml.aspx")) {
				String table = q.getOrDefault("table", "");
				if (table.equals("1")) {
					xml(ex, read(new File(data, "tables.xml")));
				} else if (table.equals("2")) {
					xml(ex, read(new File(data, "fields.xml")));
				} else {
					xml(ex, importData(q.getOrDefault("file", "")));
				}
			} else if (p.startsWith("/salestool/")) {
				page(ex, p.equals("/salestool/login") ? "login.html" : "closed.html");
			} else if (p.startsWith("/pages/")) {
				page(ex, p.substring("/pages/".length()));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				m.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
			}
		}
		return m;
	}

	/** A file under root, or an IOException when the path leaves it. */
	private static File inside(File root, String rel) throws IOException {
		File f = new File(root, rel).getCanonicalFile();
		if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
			throw new IOException("Outside " + root + ": " + rel);
		}
		return f;
	}

	private String fileList() throws IOException {
		StringBuilder sb = new StringBuilder("<files>");
		List<Path> all = new ArrayList<Path>();
		try (Stream<Path> walk = Files.walk(files.toPath())) {
			walk.filter(Files::isRegularFile).sorted().forEach(all::add);
		}
		int id = 1;
		for (Path f : all) {
			String rel = files.toPath().relativize(f).toString().replace(File.separatorChar, '/');
			sb.append("<file><ID>").append(id++).append("</ID><Source>").append(esc(rel))
					.append("</Source><Size>").append(Files.size(f)).append("</Size></file>");
		}
		return sb.append("</files>").toString();
	}

	private void sendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = f.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		byte[] body;
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			body = new byte[(int) Math.max(0, length - from)];
			raf.seek(from);
			raf.readFully(body);
		}
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		send(ex, from > 0 ? 206 : 200, "application/octet-stream", body);
	}

	/** Keeps the mail in outbox/, each attachment resolved against the files. */
	private void mail(Map<String, String> q) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "AppID", "UDID", "To", "Cc", "subject", "Body" }) {
			sb.append(key).append(": ").append(q.getOrDefault(key, "").replace(":BreakLine:", "\n")).append("\n");
		}
		for (String a : q.getOrDefault("attachments", "").split(",")) {
			if (!a.isEmpty()) {
				File f;
				try {
					f = inside(files, a);
				} catch (IOException e) {
					f = null;
				}
				sb.append("Attachment: ").append(a).append(f != null && f.isFile() ? " (" + f.length() + " bytes)" : " (missing)").append("\n");
			}
		}
		File outbox = new File(data, "outbox");
		outbox.mkdirs();
		Files.write(new File(outbox, "mail-" + (outbox.list().length + 1) + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Stores the multipart file under uploads/App_ID/udid/name from its "App_ID|udid|name" filename. */
	private void upload(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		bytesReceived.addAndGet(body.length);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		int nameAt = text.indexOf("filename=\"") + 10;
		String[] name = text.substring(nameAt, text.indexOf('"', nameAt)).split("\\|");
		int start = text.indexOf("\r\n\r\n", nameAt) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		File target = inside(new File(data, "uploads"), name[0] + "/" + name[1] + "/" + name[2]);
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), java.util.Arrays.copyOfRange(body, start, end));
	}

	/**
	 * Merges the uploaded file into the App_data store (a row with D "1" is deleted there) and
	 * answers I for store rows the upload lacks, U for those it has, D for uploaded rows the store
	 * no longer has.
	 */
	private String importData(String file) throws IOException {
		Map<String, Map<String, String>> store = rows(new File(data, "appdata.xml"));
		Map<String, Map<String, String>> device = file.isEmpty()
				? new LinkedHashMap<String, Map<String, String>>() : rows(inside(data, file));
		for (Map.Entry<String, Map<String, String>> e : device.entrySet()) {
			if ("1".equals(e.getValue().get("D"))) {
				store.remove(e.getKey());
			} else {
				store.put(e.getKey(), e.getValue());
			}
		}
		StringBuilder saved = new StringBuilder("<App_sync>");
		StringBuilder answer = new StringBuilder("<App_sync>");
		for (Map.Entry<String, Map<String, String>> e : store.entrySet()) {
			saved.append(row(e.getValue(), null));
			answer.append(row(e.getValue(), device.containsKey(e.getKey()) ? "U" : "I"));
		}
		for (Map.Entry<String, Map<String, String>> e : device.entrySet()) {
			if (!store.containsKey(e.getKey())) {
				answer.append(row(e.getValue(), "D"));
			}
		}
		Files.write(new File(data, "appdata.xml").toPath(), (saved + "</App_sync>").getBytes(StandardCharsets.UTF_8));
		return answer + "</App_sync>";
	}

	/** One Data row; an upload's time, written without seconds, gets ":00". */
	private static String row(Map<String, String> r, String action) {
		StringBuilder sb = new StringBuilder("<Data>");
		for (String tag : new String[] { "T", "G", "F", "FV", "S" }) {
			sb.append('<').append(tag).append('>').append(esc(r.getOrDefault(tag, ""))).append("</").append(tag).append('>');
		}
		if (action != null) {
			sb.append("<A>").append(action).append("</A>");
		} else {
			sb.append("<D>").append(esc(r.getOrDefault("D", "0"))).append("</D>");
		}
		String st = r.getOrDefault("ST", "");
		return sb.append("<ST>").append(esc(st.length() == 16 ? st + ":00" : st)).append("</ST></Data>").toString();
	}

	/** The Data rows of an App_sync file by "T|F|G". */
	private static Map<String, Map<String, String>> rows(File f) throws IOException {
		Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(f);
			NodeList data = doc.getElementsByTagName("Data");
			for (int i = 0; i < data.getLength(); i++) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				NodeList fields = data.item(i).getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					if (fields.item(j) instanceof Element) {
						row.put(fields.item(j).getNodeName(), fields.item(j).getTextContent());
					}
				}
				rows.put(row.get("T") + "|" + row.get("F") + "|" + row.get("G"), row);
			}
		} catch (Exception e) {
			throw new IOException("Cannot read " + f + ": " + e, e);
		}
		return rows;
	}

	private void page(HttpExchange ex, String name) throws IOException {
		File f = inside(new File(data, "pages"), name);
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/html; charset=utf-8", read(f).replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
	}

	private void xml(HttpExchange ex, String body) throws IOException {
		String doc = body.startsWith("<?xml") ? body : "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body;
		send(ex, 200, "text/xml; charset=utf-8", doc.replace("{base}", base()).getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		bytesSent.addAndGet(body.length);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private synchronized void append(String log, String line) throws IOException {
		Files.write(new File(data, log).toPath(), line.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
