/*
 * Stand-in for the app's carmarket server (in memory), on the JDK's own HttpServer at 127.0.0.1.
 * Serves the paths of server-api.md under /carmarket/interface/, the pictures sent to it at
 * /upload/N.ext and the reference pictures at /static/NAME.png (small solid-colour PNGs made here).
 * Java API for tests and the start: start, baseUrl, stop, lastSmsCode, feedback, certifyManufacturer.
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
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

public final class CarMarketServer {
	private static HttpServer server;
	private static ExecutorService pool;
	private static CarMarketStore store;

	private CarMarketServer() {
	}

	/** Starts a fresh server (empty state) on 127.0.0.1 at port (0 = any free port); gives its base URL. */
	public static synchronized String start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		store = new CarMarketStore(base);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "carmarket-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", CarMarketServer::handle);
		server.start();
		System.out.println("carmarket server at " + base + " (API " + base + "/carmarket)");
		return base;
	}

	/** http://127.0.0.1:PORT of the running server, or null. */
	public static synchronized String baseUrl() {
		return store == null ? null : store.base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			store = null;
		}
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
				CarMarketStore.Upload u = n.matches("\\d{1,9}") ? st.upload(Integer.parseInt(n)) : null;
				if (u == null) {
					send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, u.type, u.data);
				}
			} else if (path.startsWith("/static/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("/carmarket/interface/")) {
				Map<String, String> q = new LinkedHashMap<String, String>();
				Map<String, CarMarketStore.Upload> files = new HashMap<String, CarMarketStore.Upload>();
				form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, q);
				body(ex, q, files);
				Map<String, Object> answer = st.answer(path.substring(21), q, files);
				int status = answer == null ? 404 : 200;
				if (answer == null) {
					answer = Json.obj("errorCode", "0", "msg", "没有此接口");
				}
				send(ex, status, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					Json.write(Json.obj("errorCode", "0", "msg", "服务器异常")).getBytes(StandardCharsets.UTF_8));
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

	/** Reads the body: multipart/form-data (text fields and files) or url-encoded text. */
	private static void body(HttpExchange ex, Map<String, String> q, Map<String, CarMarketStore.Upload> files)
			throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		String boundary = param(type, "boundary");
		if (type.toLowerCase().startsWith("multipart/") && boundary != null) {
			multipart(body, boundary, q, files);
		} else if (body.length > 0) {
			Charset charset = charset(type);
			form(new String(body, charset), charset, q);
		}
	}

	/** The charset a content type names; UTF-8 when it names none or an unknown one. */
	private static Charset charset(String type) {
		String cs = type == null ? null : param(type, "charset");
		try {
			return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	/** A parameter of a header value (name=value or name="value"), or null. */
	private static String param(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
	}

	private static void form(String text, Charset charset, Map<String, String> q) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
			} catch (IllegalArgumentException e) {
				q.put(k, v);
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> q,
			Map<String, CarMarketStore.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipEol(body, start);
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			if (end > start && body[end - 1] == '\n') {
				end--;
			}
			if (end > start && body[end - 1] == '\r') {
				end--;
			}
			int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), gap = 4;
			int lf = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (split < 0 || split > end || lf >= 0 && lf < split) {
				split = lf;
				gap = 2;
			}
			if (split >= 0 && split <= end) {
				part(new String(body, start, split - start, StandardCharsets.UTF_8),
						Arrays.copyOfRange(body, Math.min(split + gap, end), end), q, files);
			}
			pos = next;
		}
	}

	private static void part(String headers, byte[] content, Map<String, String> q,
			Map<String, CarMarketStore.Upload> files) {
		String disposition = "", type = null;
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				String key = line.substring(0, colon).trim().toLowerCase();
				if (key.equals("content-disposition")) {
					disposition = line.substring(colon + 1);
				} else if (key.equals("content-type")) {
					type = line.substring(colon + 1).trim();
				}
			}
		}
		String name = param(disposition, "name"), filename = param(disposition, "filename");
		if (name == null) {
			return;
		}
		if (filename == null) {
			q.put(name, new String(content, charset(type)));
		} else if (content.length > 0) {
			files.put(name, new CarMarketStore.Upload(pictureType(content, filename, type), content));
		}
	}

	/** The content type of a sent file: from its first bytes, else its name, else what was declared. */
	private static String pictureType(byte[] b, String filename, String declared) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		String f = filename.toLowerCase();
		if (f.endsWith(".png")) {
			return "image/png";
		}
		if (f.endsWith(".jpg") || f.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return declared == null || declared.isEmpty() ? "application/octet-stream" : declared;
	}

	private static int skipEol(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i + what.length <= b.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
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
