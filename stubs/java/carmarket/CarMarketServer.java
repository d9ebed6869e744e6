/*
 * Stand-in for the app's carmarket server (in memory), on the JDK's own HttpServer at 127.0.0.1.
 * Serves the paths of server-api.md under /carmarket/interface/, the pictures sent to it at
 * /upload/N.png and the reference pictures at /static/NAME.png (small solid-colour PNGs made here).
 * Java API for tests and the start: start, baseUrl, lastSmsCode, feedback, certifyManufacturer.
 */
package carmarket;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public final class CarMarketServer {
	private static HttpServer server;
	private static CarMarketStore store;

	private CarMarketServer() {
	}

	/**
	 * Starts the server on 127.0.0.1 at a free port, once: later calls keep it listening (so no request a
	 * screen left running meets a closed port) and give it fresh, empty state. Gives its base URL.
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "carmarket-server");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(pool);
			server.createContext("/", CarMarketServer::handle);
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		store = new CarMarketStore(base);
		System.out.println("carmarket server at " + base + " (API " + base + "/carmarket)");
		return base;
	}

	/** http://127.0.0.1:PORT of the running server, or null. */
	public static synchronized String baseUrl() {
		return store == null ? null : store.base;
	}

	/** The last SMS code getinvitation.do made for tel, or null. */
	public static String lastSmsCode(String tel) {
		return current().lastSmsCode(tel);
	}

	/** The feedback texts Feedback.do kept from userid, oldest first. */
	public static List<String> feedback(String userid) {
		return current().feedback(userid);
	}

	/** The operator's flag: marks the account of tel as a certified manufacturer; false when there is none. */
	public static boolean certifyManufacturer(String tel) {
		return current().certifyManufacturer(tel);
	}

	private static synchronized CarMarketStore current() {
		if (store == null) {
			throw new IllegalStateException("carmarket server is not started");
		}
		return store;
	}

	// ---- HTTP -----------------------------------------------------------------------------

	private static void handle(HttpExchange ex) throws IOException {
		try {
			CarMarketStore st = current();
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				String n = path.substring(8).replaceAll("\\..*", "");
				byte[] u = n.matches("\\d{1,9}") ? st.upload(Integer.parseInt(n)) : null;
				if (u == null) {
					send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", u);
				}
			} else if (path.startsWith("/static/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("/carmarket/interface/")) {
				Map<String, String> q = new LinkedHashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				body(ex, q, files);
				Map<String, Object> answer = st.answer(path.substring(21), q, files);
				int status = answer == null ? 404 : 200;
				if (answer == null) {
					answer = CarMarketStore.obj("errorCode", "0", "msg", "没有此接口");
				}
				send(ex, status, "application/json;charset=UTF-8",
						new JSONObject(answer).toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads the body, all text UTF-8: multipart/form-data (text fields and files) or url-encoded text. */
	private static void body(HttpExchange ex, Map<String, String> q, Map<String, byte[]> files) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? null : param(type, "boundary");
		if (boundary != null) {
			multipart(new String(body, StandardCharsets.ISO_8859_1), boundary, q, files);
		} else if (body.length > 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A parameter of a header value (name=value or name="value"), or null. */
	private static String param(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
	}

	/** The parts of a multipart body (read as ISO-8859-1, byte for byte), each ending in CRLF. */
	private static void multipart(String body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split), name = param(headers, "name");
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (param(headers, "filename") == null) {
				q.put(name, new String(content, StandardCharsets.UTF_8));
			} else if (content.length > 0) {
				files.put(name, content);
			}
		}
	}

	/** A 16x16 PNG of one colour (chosen by seed). */
	private static byte[] png(int seed) throws IOException {
		int size = 16, rgb = 0x404040 | (seed & 0xbfbfbf);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
