/*
 * Stand-in for the phone operator's CRBT (call ring-back tone) server at api.tonebox.example, and
 * the host of the ringtone pages' files (ring WAVs and album pictures). It does the real work on
 * its own small in-memory data: it issues validation codes, registers phones, keeps each phone's
 * box of ring-back tones and its default, and generates real WAV and PNG files for its catalogue.
 * Protocol: GET /crbt/<op>.do?..., reply {"state":N,"message":"...","data":...}, state 0 = ok.
 * The phone parameters are masked by the client as number ^ 0x9299c3e06; the server unmasks them.
 * Run by hand: java example.tonebox.ToneBoxServer [port]   (default port 80; prints issued codes)
 */
package example.tonebox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.imageio.ImageIO;

public class ToneBoxServer {
	private static final long MASK = 0x9299c3e06L;
	private static final String BASE = "http://api.tonebox.example";
	public static final int OK = 0;
	public static final int BAD_PARAM = 999001;
	public static final int BAD_CODE = 999003;
	public static final int NOT_CRBT_USER = 301001;

	private static final class Song {
		final String id, name, singer, price, validDate;
		final int freq, rgb;

		Song(String id, String name, String singer, String price, String validDate, int freq, int rgb) {
			this.id = id; this.name = name; this.singer = singer; this.price = price;
			this.validDate = validDate; this.freq = freq; this.rgb = rgb;
		}
	}

	private final Map<String, Song> catalogue = new LinkedHashMap<String, Song>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, List<String>> boxes = new HashMap<String, List<String>>();
	private final Map<String, String> defaults = new HashMap<String, String>();
	private final Random random = new SecureRandom();
	private HttpServer server;
	private boolean printCodes = false;

	public ToneBoxServer() {
		// price is in fen (hundredths of a yuan): the app shows "200" as 2.0元
		addSong(new Song("600001", "月亮代表我的心", "邓丽君", "200", "2027-12-31", 440, 0xC0392B));
		addSong(new Song("600002", "童话", "光良", "300", "2027-12-31", 523, 0x2980B9));
		addSong(new Song("600003", "稻香", "周杰伦", "150", "2027-06-30", 659, 0x27AE60));
		addSong(new Song("600004", "后来", "刘若英", "500", "2026-12-31", 784, 0x8E44AD));
	}

	private void addSong(Song s) {
		catalogue.put(s.id, s);
	}

	public synchronized void start(int port) throws IOException {
		server = listen(new InetSocketAddress(InetAddress.getByName(System.getProperty("tonebox.address", "127.0.0.1")), port),
				"tonebox", new HttpHandler() {
					public void handle(HttpExchange ex) throws IOException {
						serve(ex);
					}
				});
	}

	public synchronized void stop() {
		if (server != null) {
			close(server);
			server = null;
		}
	}

	/** A started HTTP server on the address, whose daemon threads hand every exchange to the handler. */
	public static HttpServer listen(InetSocketAddress address, final String name, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		}));
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static void close(HttpServer server) {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	// ---- what tests look at (plain phone numbers) ----

	public synchronized String lastCode(String phone) {
		return codes.get(plain(phone));
	}

	public synchronized boolean isRegistered(String phone) {
		return boxes.containsKey(plain(phone));
	}

	public synchronized List<String> box(String phone) {
		List<String> box = boxes.get(plain(phone));
		return box == null ? null : new ArrayList<String>(box);
	}

	public synchronized String defaultSong(String phone) {
		return defaults.get(plain(phone));
	}

	public String songJson(String songId) {
		Song s = catalogue.get(songId);
		return s == null ? null : songJson(s);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "GET only".getBytes("UTF-8"));
			} else if (path.startsWith("/crbt/") && path.endsWith(".do")) {
				String json = api(path.substring(6, path.length() - 3), q);
				if (json == null) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					send(ex, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
				}
			} else if (path.startsWith("/ring/") && path.endsWith(".wav") && song(path, 6, 4) != null) {
				send(ex, 200, "audio/x-wav", wav(1000, song(path, 6, 4).freq));
			} else if (path.startsWith("/pic/") && path.endsWith(".png") && song(path, 5, 4) != null) {
				send(ex, 200, "image/png", png(song(path, 5, 4).rgb));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} finally {
			ex.close();
		}
	}

	private Song song(String path, int prefix, int suffix) {
		return path.length() < prefix + suffix ? null : catalogue.get(path.substring(prefix, path.length() - suffix));
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static Map<String, String> params(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (IllegalArgumentException e) {
					// a garbled escape: leave the parameter out, so it reads as missing
				}
			}
		}
		return q;
	}

	// ---- the CRBT operations; returns the reply JSON, or null for an unknown operation ----

	private synchronized String api(String op, Map<String, String> q) {
		if (op.equals("batchquery")) {
			return batchQuery(q.get("phones"));
		}
		boolean needsCode = op.equals("open") || op.equals("order") || op.equals("present")
				|| op.equals("delete") || op.equals("setdefault");
		if (!needsCode && !op.equals("getvalidatecode") && !op.equals("box/query")) {
			return null;
		}
		String phone = unmask(q.get("phone"));
		if (phone == null) {
			return reply(BAD_PARAM, null);
		}
		if (op.equals("getvalidatecode")) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			if (printCodes) {
				System.out.println("validation code for " + phone + ": " + code);
			}
			return reply(OK, null);
		}
		if (op.equals("box/query")) {
			List<String> box = boxes.get(phone);
			if (box == null) {
				return reply(NOT_CRBT_USER, null);
			}
			StringBuilder sb = new StringBuilder("[");
			for (String id : box) {
				sb.append(sb.length() > 1 ? "," : "").append(songJson(catalogue.get(id)));
			}
			return reply(OK, sb.append(']').toString());
		}
		String code = q.get("validateCode");
		String songId = q.get("songId");
		String target = op.equals("present") ? unmask(q.get("presentedPhone")) : phone;
		if (code == null || code.isEmpty() || target == null || (!op.equals("open") && (songId == null || songId.isEmpty()))) {
			return reply(BAD_PARAM, null);
		}
		if (!code.equals(codes.get(phone))) {
			return reply(BAD_CODE, null);
		}
		if (op.equals("open")) {
			if (!boxes.containsKey(phone)) {
				boxes.put(phone, new ArrayList<String>());
			}
			return reply(OK, null);
		}
		List<String> box = boxes.get(target);
		if (box == null) {
			return reply(NOT_CRBT_USER, null);
		}
		if (op.equals("order") || op.equals("present")) {
			if (!catalogue.containsKey(songId)) {
				return reply(BAD_PARAM, null);
			}
			if (!box.contains(songId)) {
				box.add(songId);
			}
			if (!defaults.containsKey(target)) {
				defaults.put(target, songId);
			}
			return reply(OK, null);
		}
		if (!box.contains(songId)) {
			return reply(BAD_PARAM, null);
		}
		if (op.equals("delete")) {
			box.remove(songId);
			if (songId.equals(defaults.get(target))) {
				if (box.isEmpty()) {
					defaults.remove(target);
				} else {
					defaults.put(target, box.get(0));
				}
			}
		} else {
			defaults.put(target, songId);
		}
		return reply(OK, null);
	}

	private String batchQuery(String phones) {
		if (phones == null || !phones.trim().startsWith("[") || !phones.trim().endsWith("]")) {
			return reply(BAD_PARAM, null);
		}
		String inner = phones.trim();
		inner = inner.substring(1, inner.length() - 1).trim();
		StringBuilder sb = new StringBuilder("[");
		for (String item : inner.isEmpty() ? new String[0] : inner.split(",")) {
			item = item.trim();
			if (item.length() >= 2 && item.startsWith("\"") && item.endsWith("\"")) {
				item = item.substring(1, item.length() - 1);
			}
			String phone = unmask(item);
			if (phone == null) {
				return reply(BAD_PARAM, null);
			}
			String def = defaults.get(phone);
			sb.append(sb.length() > 1 ? "," : "").append("{\"crbter\":").append(boxes.containsKey(phone));
			sb.append(def != null ? ",\"defaultCrbt\":" + songJson(catalogue.get(def)) : "").append('}');
		}
		return reply(OK, sb.append(']').toString());
	}

	private static String reply(int state, String data) {
		String message = state == OK ? "ok" : state == BAD_CODE ? "wrong validation code"
				: state == NOT_CRBT_USER ? "not a CRBT user" : "bad parameter";
		return "{\"state\":" + state + ",\"message\":" + str(message) + ",\"data\":" + (data == null ? "null" : data) + "}";
	}

	private static String songJson(Song s) {
		return "{\"songId\":" + str(s.id) + ",\"ringUrl\":" + str(BASE + "/ring/" + s.id + ".wav")
				+ ",\"singerName\":" + str(s.singer) + ",\"name\":" + str(s.name) + ",\"price\":" + str(s.price)
				+ ",\"albumPic\":" + str(BASE + "/pic/" + s.id + ".png") + ",\"validDate\":" + str(s.validDate) + "}";
	}

	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The protocol's phone encoding: masked = number ^ MASK. Returns the plain number, or null. */
	private static String unmask(String masked) {
		try {
			long phone = Long.parseLong(masked.trim()) ^ MASK;
			return phone > 0 ? Long.toString(phone) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String plain(String phone) {
		try {
			return Long.toString(Long.parseLong(phone.trim()));
		} catch (RuntimeException e) {
			return phone;
		}
	}

	// ---- generated files ----

	/** A sine tone of the given length: PCM WAV, 8 kHz, mono, 16-bit. */
	public static byte[] wav(int millis, int freq) {
		int rate = 8000, samples = rate * millis / 1000, dataLen = samples * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataLen);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 12000));
		}
		return b.array();
	}

	/** A 64x64 picture in one colour. */
	public static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		ToneBoxServer box = new ToneBoxServer();
		box.printCodes = true;
		box.start(port);
		System.out.println("ToneBox CRBT stand-in listening on " + box.server.getAddress());
	}
}
