/*
 * Stand-in for version B's ring server (MHttp's base, http://203.0.113.9:18181/v2/ in the code),
 * which serves the home page's programas (columns), song lists, charts, search, hot singers, each
 * phone's loved songs, play reports, and the CRBT (call ring-back tone) business: validation codes,
 * opening CRBT, the VIP month, orders, clips, gifts, the box, its default, deletes and re-orders.
 * It does the real work on its own small in-memory data and serves the songs' WAV files and album
 * pictures (ToneBoxServer's makers) under the same base. Protocol: POST (or GET) <base><path>.do,
 * parameters in the path, a form body or the query; reply {"state":N,"message":"...","data":...},
 * state 0 = ok. Lists are PageMsg {pageNo, items}: pages of ten; a page past the end has no items.
 * It listens where the setting ringserver.url points (default http://127.0.0.1:18181/v2/).
 * Run by hand: java example.ringserver.RingServer [base url]   (prints the codes it issues)
 */
package example.ringserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import example.tonebox.ToneBoxServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RingServer {
	public static final String DEFAULT_URL = "http://127.0.0.1:18181/v2/";
	public static final int OK = 0;
	public static final int NOT_CRBT_USER = 301001;
	public static final int TARGET_NOT_CRBT_USER = 301002;
	public static final int ALREADY_IN_BOX = 301003;
	public static final int NOT_IN_BOX = 301004;
	public static final int NOT_FAILED = 301005;
	public static final int NOT_ACTIVE = 301006;
	public static final int NOT_GIFTABLE = 301007;
	public static final int GIFT_TAKEN = 401001;
	public static final int NOT_VIP = 100000306;
	public static final int BAD_PARAM = 999001;
	public static final int BAD_PHONE = 999002;
	public static final int BAD_CODE = 999003;
	public static final int NO_SUCH_ITEM = 999004;
	public static final int NO_SUCH_SONG = 999005;
	public static final int BAD_CLIP = 999006;
	public static final int NOT_SUPPORTED = 999007;
	private static final int PAGE = 10;
	private static final int SONG_SECONDS = 20, RING_MILLIS = 3000, SHORT_MILLIS = 1000;
	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private static final class Song {
		final String id, name, singer, songType;
		final int price, freq, rgb, baseHot, baseSales;
		final boolean isNew, shortRing;

		Song(String id, String name, String singer, int price, String songType, boolean isNew, boolean shortRing,
				int baseHot, int baseSales, int n) {
			this.id = id; this.name = name; this.singer = singer; this.price = price; this.songType = songType;
			this.isNew = isNew; this.shortRing = shortRing; this.baseHot = baseHot; this.baseSales = baseSales;
			this.freq = 330 + 17 * n;
			this.rgb = Color.HSBtoRGB((n * 0.137f) % 1f, 0.55f, 0.85f) & 0xFFFFFF;
		}

		String validDate() {
			return "crbt".equals(songType) ? "2027-12-31" : "2027-06-30";
		}
	}

	private static final class Singer {
		final String id, name;
		final int rgb;

		Singer(String id, String name, int n) {
			this.id = id; this.name = name;
			this.rgb = Color.HSBtoRGB((n * 0.21f + 0.05f) % 1f, 0.4f, 0.75f) & 0xFFFFFF;
		}
	}

	/** A programa (column): a parent lists its children; a leaf lists songs, fixed or computed (chart). */
	private static final class Programa {
		final int id;
		final String name, type, color, desc;
		final List<Integer> children = new ArrayList<Integer>();
		final List<String> songs = new ArrayList<String>();
		String chart;
		boolean topSongs, ranked;

		Programa(int id, String name, String type, String color, String desc) {
			this.id = id; this.name = name; this.type = type; this.color = color; this.desc = desc;
		}
	}

	/** One tone in a phone's box: a catalogue song (type "3") or a clip of one (type "1", its own id). */
	private static final class Entry {
		final String id, type;
		final Song song;
		final int begin, end;
		String status;

		Entry(String id, String type, Song song, int begin, int end, String status) {
			this.id = id; this.type = type; this.song = song; this.begin = begin; this.end = end; this.status = status;
		}
	}

	private static final class Phone {
		String code, expiry, defaultId;
		boolean crbtUser, buyer, monthTaken;
		final List<Entry> box = new ArrayList<Entry>();
		final LinkedHashSet<String> loves = new LinkedHashSet<String>();
	}

	private final Map<String, Song> catalogue = new LinkedHashMap<String, Song>();
	private final Map<String, Singer> singers = new LinkedHashMap<String, Singer>();
	private final Map<Integer, Programa> programas = new LinkedHashMap<Integer, Programa>();
	private final Map<String, Phone> phones = new HashMap<String, Phone>();
	private final Map<String, Entry> clips = new HashMap<String, Entry>();
	private final Map<String, Integer> reports = new HashMap<String, Integer>();
	private final Map<String, Integer> sales = new HashMap<String, Integer>();
	private final Random random = new SecureRandom();
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private String provider = "sdk";
	private int nextClip = 790001;
	private HttpServer server;
	private String base = DEFAULT_URL, basePath = "/v2/";
	private boolean printCodes = false;

	public RingServer() {
		String[] names = { "林小雨", "陈默", "苏晴", "周野", "白鹭乐队", "唐糖", "江川", "许诺" };
		for (int i = 0; i < names.length; i++) {
			singers.put(names[i], new Singer("500" + (i + 1), names[i], i));
		}
		// price in fen (the app shows it /100); "crbt" tones may be gifted, "normal" ones need the VIP month
		song("700001", "晚风轻唱", "林小雨", 200, "crbt", true, 980, 41);
		song("700002", "城市灯火", "陈默", 300, "crbt", false, 870, 56);
		song("700003", "夏天的海", "苏晴", 200, "normal", true, 1210, 12);
		song("700004", "一路向前", "周野", 150, "crbt", false, 640, 33);
		song("700005", "白鹭飞过", "白鹭乐队", 200, "crbt", false, 720, 18);
		song("700006", "糖果时光", "唐糖", 100, "normal", false, 450, 9);
		song("700007", "江边的歌", "江川", 200, "crbt", false, 530, 27);
		song("700008", "许你晴天", "许诺", 300, "crbt", true, 1100, 64);
		song("700009", "月光小路", "林小雨", 200, "crbt", false, 380, 15);
		song("700010", "旧街角", "陈默", 150, "normal", false, 290, 7);
		song("700011", "听雨", "苏晴", 200, "crbt", false, 760, 22);
		song("700012", "远方来信", "周野", 200, "crbt", false, 410, 30);
		song("700013", "山海之间", "白鹭乐队", 300, "crbt", true, 930, 25);
		song("700014", "甜甜的梦", "唐糖", 100, "crbt", false, 350, 11);
		song("700015", "春江夜", "江川", 200, "normal", false, 220, 5);
		song("700016", "星河长明", "许诺", 300, "crbt", false, 840, 48);
		song("700017", "微光", "林小雨", 200, "crbt", false, 560, 19);
		song("700018", "追风少年", "周野", 200, "crbt", true, 1020, 37);
		song("700019", "落叶知秋", "苏晴", 150, "crbt", false, 310, 8);
		song("700020", "下一站天亮", "陈默", 200, "crbt", false, 690, 29);
		song("700021", "我的小城", "江川", 150, "crbt", false, 270, 6);
		song("700022", "青石板路", "白鹭乐队", 200, "normal", false, 480, 14);
		song("700023", "蝴蝶结", "唐糖", 100, "crbt", false, 330, 10);
		song("700030", "回家的路", "许诺", 200, "crbt", false, 610, 21);
		song("700031", "少年心事", "林小雨", 200, "crbt", true, 790, 26);
		song("700032", "雨后彩虹", "唐糖", 150, "crbt", false, 420, 13);
		// short rings (one-second tones) for messages
		shortRing("700024", "叮咚", 160);
		shortRing("700025", "清晨鸟鸣", 240);
		shortRing("700026", "水滴", 120);
		shortRing("700027", "风铃", 200);
		shortRing("700028", "来信了", 90);
		shortRing("700029", "咕咕钟", 70);
		// more of the workshop's tones, found by search only: its name finds more than a page
		shortRing("700033", "门铃", 60);
		shortRing("700034", "短信铃", 110);
		shortRing("700035", "闹铃小调", 80);
		shortRing("700036", "钢琴铃", 130);
		shortRing("700037", "提示音", 50);
		shortRing("700038", "口哨", 40);

		programa(0, "首页", "common", "#52677d", null, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009);
		programa(1001, "包月会员", "activity", "#e5a323", "开通包月, 彩铃随心换");
		programa(1002, "主题", "common", "#8e5ea2", "按心情挑彩铃", 2001, 2002, 2003);
		programa(1003, "最新最热", "common", "#d0453a", "新歌热歌一网打尽").topSongs = true;
		songs(1003, "700003", "700018", "700008", "700013", "700031", "700001", "700016", "700002", "700011",
				"700005", "700020", "700017", "700004", "700007", "700030", "700006", "700022", "700012", "700032",
				"700009", "700014", "700023", "700019");
		programa(1004, "网络神曲", "common", "#2a9d8f", "洗脑神曲合集");
		songs(1004, "700014", "700023", "700006", "700032", "700004", "700018", "700020", "700010");
		programa(1005, "影视热歌", "common", "#3b6ea5", "剧里剧外的好歌").topSongs = true;
		songs(1005, "700016", "700008", "700013", "700002", "700011", "700021");
		programa(1006, "短铃合辑", "common", "#6a994e", "短信提示音");
		songs(1006, "700024", "700025", "700026", "700027", "700028", "700029");
		programa(1007, "新歌预告", "common", "#9a8c98", "敬请期待");
		programa(1008, "彩铃大放送", "image", "#f28482", "精选彩铃");
		songs(1008, "700001", "700008", "700016", "700005");
		// a parent that is no "主题" row: the home grid opens it as a theme list
		programa(1009, "心情歌单", "common", "#5e548e", "随心情换彩铃", 2002, 2003);
		programa(2001, "毕业季", "common", "#4d908e", "青春不散场");
		songs(2001, "700018", "700012", "700004", "700031", "700030");
		programa(2002, "甜蜜情歌", "common", "#e56b6f", "唱给心上人");
		songs(2002, "700001", "700008", "700014", "700023", "700017", "700032");
		programa(2003, "夏日清凉", "common", "#48cae4", "一起去看海");
		songs(2003, "700003", "700011", "700005", "700013");
		programa(10990106, "发现", "common", "#52677d", null, 3001, 3002, 3003, 3004, 3005);
		programa(3001, "今日推荐", "song", "#bc6c25", "每天为你挑选的十二首好歌");
		songs(3001, "700031", "700008", "700003", "700020", "700011", "700016", "700001", "700013", "700007",
				"700030", "700012", "700017");
		programa(3002, "深夜电台", "song", "#34495e", "陪你到天亮");
		songs(3002, "700002", "700010", "700009", "700019", "700020");
		programa(3003, "运动节拍", "song", "#e76f51", "跑起来");
		songs(3003, "700018", "700004", "700012", "700005", "700013");
		programa(3004, "古风雅韵", "song", "#7f5539", "水墨江南");
		songs(3004, "700015", "700022", "700007", "700021");
		programa(3005, "童年回忆", "song", "#ffb703", "那些年的歌");
		songs(3005, "700006", "700014", "700023", "700032");
		// the four charts (TopListFragment): three computed, one fixed; their top three wear crowns
		programa(13563588, "热销榜", "common", "#c0392b", "订购最多的彩铃").chart = "sales";
		programa(13572831, "歌手榜", "common", "#2980b9", "最热歌手的代表作").chart = "singer";
		programa(13572857, "巅峰榜", "common", "#8e44ad", "播放最多的二十首").chart = "hot";
		programa(13572842, "原创榜", "common", "#27ae60", "原创新歌");
		songs(13572842, "700031", "700018", "700013", "700003", "700008", "700001", "700016", "700020");
		for (int id : new int[] { 13563588, 13572831, 13572857, 13572842 }) {
			programas.get(id).ranked = true;
		}
	}

	private void song(String id, String name, String singer, int price, String songType, boolean isNew, int hot,
			int sold) {
		catalogue.put(id, new Song(id, name, singer, price, songType, isNew, false, hot, sold, catalogue.size()));
	}

	private void shortRing(String id, String name, int hot) {
		catalogue.put(id, new Song(id, name, "铃声工坊", 100, "normal", false, true, hot, 0, catalogue.size()));
	}

	private Programa programa(int id, String name, String type, String color, String desc, Integer... children) {
		Programa p = new Programa(id, name, type, color, desc);
		p.children.addAll(Arrays.asList(children));
		programas.put(id, p);
		return p;
	}

	private void songs(int programa, String... ids) {
		programas.get(programa).songs.addAll(Arrays.asList(ids));
	}

	public synchronized void start() throws IOException {
		start(System.getProperty("ringserver.url", DEFAULT_URL));
	}

	/** Listens on the host and port of the given base URL and answers under its path. */
	public synchronized void start(String url) throws IOException {
		URL u = new URL(url.endsWith("/") ? url : url + "/");
		base = u.toString();
		basePath = u.getPath();
		server = ToneBoxServer.listen(new InetSocketAddress(InetAddress.getByName(u.getHost()),
				u.getPort() < 0 ? u.getDefaultPort() : u.getPort()), "ringserver", new HttpHandler() {
					public void handle(HttpExchange ex) throws IOException {
						serve(ex);
					}
				});
	}

	public synchronized void stop() {
		if (server != null) {
			ToneBoxServer.close(server);
			server = null;
		}
	}

	public String baseUrl() {
		return base;
	}

	// ---- what tests look at and set (plain phone numbers) ----

	/** The last validation code issued to the phone, as the SMS would bring it. */
	public synchronized String lastCode(String phone) {
		Phone p = phones.get(plain(phone));
		return p == null ? null : p.code;
	}

	/** What system/interface.do answers as the provider ("sdk" until set; "server" sends the app here). */
	public synchronized void setProvider(String provider) {
		this.provider = provider;
	}

	public synchronized String provider() {
		return provider;
	}

	public synchronized void setCrbtUser(String phone, boolean crbtUser) {
		Phone p = phone(plain(phone));
		p.crbtUser = crbtUser;
		if (!crbtUser) {
			for (Entry e : p.box) {
				clips.remove(e.id);
			}
			p.box.clear();
			p.defaultId = null;
		}
	}

	public synchronized boolean isCrbtUser(String phone) {
		Phone p = phones.get(plain(phone));
		return p != null && p.crbtUser;
	}

	/** Sets the VIP month's last day (yyyyMMdd) and makes the phone a buyer; null ends both. */
	public synchronized void setVipExpiry(String phone, String yyyyMMdd) {
		Phone p = phone(plain(phone));
		p.expiry = yyyyMMdd;
		p.buyer = yyyyMMdd != null;
	}

	/** Sets the buyer flag; a buyer with no expiry gets a month from today. */
	public synchronized void setBuyer(String phone, boolean buyer) {
		Phone p = phone(plain(phone));
		p.buyer = buyer;
		if (buyer && p.expiry == null) {
			p.expiry = LocalDate.now().plusMonths(1).format(DAY);
		}
	}

	public synchronized String vipExpiry(String phone) {
		Phone p = phones.get(plain(phone));
		return p == null ? null : p.expiry;
	}

	/** The buyer flag as opencheck reports it: set, and the expiry not yet passed. */
	public synchronized boolean isBuyer(String phone) {
		Phone p = phones.get(plain(phone));
		return p != null && vip(p);
	}

	/** Puts a catalogue song into a CRBT user's box as an order would (no code); returns its entry id or null. */
	public synchronized String addToBox(String phone, String songId) {
		Phone p = phones.get(plain(phone));
		Song s = catalogue.get(songId);
		if (p == null || !p.crbtUser || s == null || find(p, songId, "3") != null) {
			return null;
		}
		return put(p, new Entry(s.id, "3", s, 0, 0, "ACTIVE_SUCCESS")).id;
	}

	/** Puts a clip (type "1") of a catalogue song into a CRBT user's box as a clip order would; returns its entry id or null. */
	public synchronized String addClip(String phone, String songId, int begin, int end) {
		Phone p = phones.get(plain(phone));
		Song s = catalogue.get(songId);
		if (p == null || !p.crbtUser || s == null) {
			return null;
		}
		Entry clip = put(p, new Entry(Integer.toString(nextClip++), "1", s, begin, end, "UPLOAD_PROCESSING"));
		clips.put(clip.id, clip);
		return clip.id;
	}

	/** The entry ids in the phone's box, in box order (a clip has its own id); null for a non-CRBT user. */
	public synchronized List<String> box(String phone) {
		Phone p = phones.get(plain(phone));
		if (p == null || !p.crbtUser) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (Entry e : p.box) {
			ids.add(e.id);
		}
		return ids;
	}

	public synchronized String status(String phone, String entryId) {
		Entry e = entry(phone, entryId);
		return e == null ? null : e.status;
	}

	public synchronized void setStatus(String phone, String entryId, String status) {
		Entry e = entry(phone, entryId);
		if (e != null) {
			e.status = status;
		}
	}

	/** Marks a box entry failed: a clip's upload (UPLOAD_FAILED) or a song's activation (ACTIVE_FAILURE). */
	public synchronized void markFailed(String phone, String entryId) {
		Entry e = entry(phone, entryId);
		if (e != null) {
			e.status = "1".equals(e.type) ? "UPLOAD_FAILED" : "ACTIVE_FAILURE";
		}
	}

	public synchronized String defaultSong(String phone) {
		Phone p = phones.get(plain(phone));
		return p == null ? null : p.defaultId;
	}

	/** The phone's loved song ids, newest first. */
	public synchronized List<String> loves(String phone) {
		Phone p = phones.get(plain(phone));
		List<String> ids = new ArrayList<String>();
		if (p != null) {
			ids.addAll(p.loves);
			Collections.reverse(ids);
		}
		return ids;
	}

	/** How many play reports (stat/report.do) a song has had. */
	public synchronized int reports(String songId) {
		Integer n = reports.get(songId);
		return n == null ? 0 : n;
	}

	/** Puts the given programas, and only them, under a parent, as the server's editors would. */
	public synchronized void setChildren(int parent, Integer... children) {
		programas.get(parent).children.clear();
		programas.get(parent).children.addAll(Arrays.asList(children));
	}

	/** The song ids item/{id} lists, all pages; empty for a parent or an unknown id. */
	public synchronized List<String> songs(int programaId) {
		Programa p = programas.get(programaId);
		List<String> ids = new ArrayList<String>();
		if (p != null && p.children.isEmpty()) {
			for (Song s : songsOf(p)) {
				ids.add(s.id);
			}
		}
		return ids;
	}

	public String songName(String songId) {
		Song s = catalogue.get(songId);
		return s == null ? null : s.name;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> q = ToneBoxServer.params(ex.getRequestURI().getRawQuery());
			if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				q.putAll(ToneBoxServer.params(new String(body, "UTF-8")));
			}
			String rel = path.startsWith(basePath) ? path.substring(basePath.length()) : null;
			if (rel == null || !("GET".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod()))) {
				ToneBoxServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else if (rel.endsWith(".do")) {
				String json = api(segments(rel.substring(0, rel.length() - 3)), q);
				if (json == null) {
					ToneBoxServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					ToneBoxServer.send(ex, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
				}
			} else if (rel.startsWith("file/") && rel.endsWith(".wav") && file(rel) != null) {
				ToneBoxServer.send(ex, 200, "audio/x-wav", file(rel));
			} else if (rel.startsWith("file/pic/") && rel.endsWith(".png") && picture(rel) != null) {
				ToneBoxServer.send(ex, 200, "image/png", ToneBoxServer.png(picture(rel)));
			} else {
				ToneBoxServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} finally {
			ex.close();
		}
	}

	/** file/song/{id}.wav (the whole song), file/ring/{id}.wav (its ring, or a clip's cut). */
	private synchronized byte[] file(String rel) {
		String name = rel.substring(rel.lastIndexOf('/') + 1, rel.length() - 4);
		Song s = catalogue.get(name);
		if (rel.equals("file/song/" + name + ".wav") && s != null) {
			return ToneBoxServer.wav(s.shortRing ? SHORT_MILLIS : SONG_SECONDS * 1000, s.freq);
		}
		if (rel.equals("file/ring/" + name + ".wav")) {
			Entry clip = clips.get(name);
			if (clip != null) {
				return ToneBoxServer.wav((clip.end - clip.begin) * 1000, clip.song.freq);
			}
			if (s != null) {
				return ToneBoxServer.wav(s.shortRing ? SHORT_MILLIS : RING_MILLIS, s.freq);
			}
		}
		return null;
	}

	/** file/pic/s{song}.png, p{programa}.png, i{programa}.png (icon), g{singer}.png: the colour. */
	private synchronized Integer picture(String rel) {
		String key = rel.substring("file/pic/".length(), rel.length() - 4);
		if (key.length() < 2) {
			return null;
		}
		String id = key.substring(1);
		if (key.charAt(0) == 's' && catalogue.containsKey(id)) {
			return catalogue.get(id).rgb;
		}
		if ((key.charAt(0) == 'p' || key.charAt(0) == 'i') && id.matches("\\d{1,9}")
				&& programas.containsKey(Integer.valueOf(id))) {
			int rgb = Integer.parseInt(programas.get(Integer.valueOf(id)).color.substring(1), 16);
			return key.charAt(0) == 'i' ? ~rgb & 0xFFFFFF : rgb;
		}
		for (Singer g : singers.values()) {
			if (key.charAt(0) == 'g' && g.id.equals(id)) {
				return g.rgb;
			}
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The path's segments, each percent-decoded (a '+' stays a '+', as in a path). */
	private static List<String> segments(String rel) throws UnsupportedEncodingException {
		List<String> parts = new ArrayList<String>();
		for (String s : rel.split("/", -1)) {
			try {
				parts.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
			} catch (IllegalArgumentException e) {
				parts.add("");
			}
		}
		return parts;
	}

	// ---- the endpoints; returns the reply JSON, or null for an unknown path ----

	private synchronized String api(List<String> p, Map<String, String> q) {
		String head = p.get(0), op = p.size() > 1 ? p.get(1) : "";
		int n = p.size();
		if (head.equals("item") && n == 3) {
			return item(p.get(1), p.get(2));
		} else if (head.equals("singer") && op.equals("hot") && n == 2) {
			return hotSingers();
		} else if (head.equals("system") && op.equals("interface") && n == 2) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("provider", provider);
			return reply(OK, data);
		} else if (head.equals("stat") && op.equals("report") && n == 2) {
			return report(q.get("type"), q.get("data"));
		} else if (head.equals("song")) {
			return song(op, p, q);
		} else if (head.equals("crbt")) {
			return crbt(op, p, q);
		} else if (head.equals("activity") && n == 2) {
			return activity(p.get(1));
		} else if (head.equals("activity") && op.equals("onemonth") && n == 3) {
			return oneMonth(p.get(2));
		}
		return null;
	}

	private String item(String id, String page) {
		Integer pg = number(page);
		if (!id.matches("\\d{1,9}") || pg == null) {
			return reply(BAD_PARAM, null);
		}
		Programa pr = programas.get(Integer.valueOf(id));
		if (pr == null) {
			return reply(NO_SUCH_ITEM, null);
		}
		if (!pr.children.isEmpty()) {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < pr.children.size(); i++) {
				items.add(programaJson(programas.get(pr.children.get(i)), i + 1));
			}
			return reply(OK, page(items, pg));
		}
		List<Song> songs = songsOf(pr);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < songs.size(); i++) {
			Map<String, Object> m = songJson(songs.get(i));
			if (pr.ranked && i < 3) {
				m.put("crown", new String[] { "gold", "silver", "copper" }[i]);
			}
			items.add(m);
		}
		return reply(OK, page(items, pg));
	}

	/** A leaf's songs: its own list, or a chart computed from sales, plays or the hot singers. */
	private List<Song> songsOf(Programa pr) {
		List<Song> list = new ArrayList<Song>();
		if (pr.chart == null) {
			for (String id : pr.songs) {
				list.add(catalogue.get(id));
			}
		} else if (pr.chart.equals("sales")) {
			list = byRank(new Comparator<Song>() {
				public int compare(Song a, Song b) {
					return sales(b) - sales(a);
				}
			});
		} else if (pr.chart.equals("hot")) {
			list = byHot();
			list = list.subList(0, Math.min(20, list.size()));
		} else {
			for (Singer g : hotSingerList()) {
				for (Song s : byHot()) {
					if (s.singer.equals(g.name)) {
						list.add(s);
						break;
					}
				}
			}
		}
		return list;
	}

	/** The catalogue's songs (short rings left out) in the given order; ties keep catalogue order. */
	private List<Song> byRank(Comparator<Song> order) {
		List<Song> list = new ArrayList<Song>();
		for (Song s : catalogue.values()) {
			if (!s.shortRing) {
				list.add(s);
			}
		}
		Collections.sort(list, order);
		return list;
	}

	private List<Song> byHot() {
		return byRank(new Comparator<Song>() {
			public int compare(Song a, Song b) {
				return hot(b) - hot(a);
			}
		});
	}

	private static void count(Map<String, Integer> counts, String id) {
		Integer n = counts.get(id);
		counts.put(id, n == null ? 1 : n + 1);
	}

	private int hot(Song s) {
		Integer n = reports.get(s.id);
		return s.baseHot + (n == null ? 0 : n);
	}

	private int sales(Song s) {
		Integer n = sales.get(s.id);
		return s.baseSales + (n == null ? 0 : n);
	}

	/** The singers, most played first (the sum of their songs' plays). */
	private List<Singer> hotSingerList() {
		final Map<String, Integer> sum = new HashMap<String, Integer>();
		for (Song s : catalogue.values()) {
			Integer n = sum.get(s.singer);
			sum.put(s.singer, (n == null ? 0 : n) + hot(s));
		}
		List<Singer> list = new ArrayList<Singer>(singers.values());
		Collections.sort(list, new Comparator<Singer>() {
			public int compare(Singer a, Singer b) {
				return sum.get(b.name) - sum.get(a.name);
			}
		});
		return list;
	}

	private String hotSingers() {
		List<Object> list = new ArrayList<Object>();
		for (Singer g : hotSingerList()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("singerId", g.id);
			m.put("singerName", g.name);
			m.put("singerSmallUrl", base + "file/pic/g" + g.id + ".png");
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", list);
		return reply(OK, data);
	}

	private String report(String type, String songId) {
		if (!"1".equals(type) || songId == null) {
			return reply(BAD_PARAM, null);
		}
		if (!catalogue.containsKey(songId)) {
			return reply(NO_SUCH_SONG, null);
		}
		count(reports, songId);
		return reply(OK, "已记录");
	}

	// ---- song/...: hot, search, loves ----

	private String song(String op, List<String> p, Map<String, String> q) {
		int n = p.size();
		if (op.equals("hot") && n == 3) {
			Integer pg = number(p.get(2));
			return pg == null ? reply(BAD_PARAM, null) : reply(OK, page(json(byHot()), pg));
		} else if (op.equals("search") && n == 3 && p.get(2).equals("voiceprint")) {
			return reply(NOT_SUPPORTED, null);
		} else if (op.equals("search") && n == 4) {
			return search(p.get(2), number(p.get(3)));
		} else if (op.equals("unlove") && n == 2) {
			return unlove(q.get("phone"), q.get("songIds"));
		} else if (n != 4) {
			return null;
		}
		String phone = p.get(2);
		if (!(op.equals("listlove") || op.equals("love") || op.equals("loves"))) {
			return null;
		} else if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		Phone ph = phone(phone);
		if (op.equals("listlove")) {
			// the collection is one list: page 0 or 1 gives all of it, a later page has no items
			Integer pg = number(p.get(3));
			if (pg == null) {
				return reply(BAD_PARAM, null);
			}
			List<Object> items = new ArrayList<Object>();
			for (String id : loves(phone)) {
				Map<String, Object> m = songJson(catalogue.get(id));
				m.put("isLove", true);
				items.add(m);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("pageNo", pg);
			data.put("items", pg <= 1 ? items : null);
			return reply(OK, data);
		} else if (op.equals("love")) {
			if (!catalogue.containsKey(p.get(3))) {
				return reply(NO_SUCH_SONG, null);
			}
			ph.loves.remove(p.get(3));
			ph.loves.add(p.get(3));
			return reply(OK, "收藏成功");
		}
		if (!p.get(3).matches("\\d{1,9}") || !programas.containsKey(Integer.valueOf(p.get(3)))) {
			return reply(NO_SUCH_ITEM, null);
		}
		List<Song> all = new ArrayList<Song>();
		collect(programas.get(Integer.valueOf(p.get(3))), all);
		for (Song s : all) {
			ph.loves.remove(s.id);
			ph.loves.add(s.id);
		}
		return reply(OK, "已收藏" + all.size() + "首歌曲");
	}

	private void collect(Programa pr, List<Song> into) {
		if (pr.children.isEmpty()) {
			into.addAll(songsOf(pr));
		}
		for (int c : pr.children) {
			collect(programas.get(c), into);
		}
	}

	private String unlove(String phone, String songIds) {
		if (phone == null || songIds == null) {
			return reply(BAD_PARAM, null);
		} else if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		int removed = 0;
		for (String id : songIds.split(",")) {
			if (phone(phone).loves.remove(id.trim())) {
				removed++;
			}
		}
		return reply(OK, "已取消收藏" + removed + "首歌曲");
	}

	/** Every word of the keyword must be in the song's name or its singer's (case ignored). */
	private String search(String keyword, Integer pg) {
		String[] words = keyword.trim().toLowerCase().split("\\s+");
		if (pg == null || keyword.trim().isEmpty()) {
			return reply(BAD_PARAM, null);
		}
		List<Song> found = new ArrayList<Song>();
		for (Song s : catalogue.values()) {
			boolean all = true;
			for (String w : words) {
				all &= s.name.toLowerCase().contains(w) || s.singer.toLowerCase().contains(w);
			}
			if (all) {
				found.add(s);
			}
		}
		return reply(OK, page(json(found), pg));
	}

	// ---- crbt/...: codes, the user's state, the box ----

	private String crbt(String op, List<String> p, Map<String, String> q) {
		int n = p.size();
		if (op.equals("batchquery") && n == 2) {
			return batchQuery(q.get("phones"));
		} else if (op.equals("orderclip") && n == 2) {
			return orderClip(q.get("phone"), q.get("vcode"), q.get("songId"), q.get("begin"), q.get("end"));
		} else if (op.equals("box") && n == 4 && p.get(2).equals("query")) {
			return boxQuery(p.get(3));
		}
		int want = op.equals("getvalidatecode") || op.equals("opencheck") || op.equals("default") ? 3
				: op.equals("checkvalidcode") || op.equals("open") ? 4 : op.equals("order") ? 5
				: op.equals("present") || op.equals("setdefault") || op.equals("reorder") || op.equals("delete") ? 6 : 0;
		if (want == 0 || n != want) {
			return null;
		}
		String phone = p.get(2);
		if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		Phone ph = phone(phone);
		if (op.equals("getvalidatecode")) {
			ph.code = String.format("%06d", random.nextInt(1000000));
			if (printCodes) {
				System.out.println("validation code for " + phone + ": " + ph.code);
			}
			return reply(OK, "验证码已发送");
		} else if (op.equals("opencheck")) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("phone", phone);
			user.put("expired", ph.expiry);
			user.put("crbtUser", ph.crbtUser);
			user.put("buyer", vip(ph));
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("userInfo", user);
			return reply(OK, data);
		} else if (op.equals("default")) {
			return defaultQuery(phone, ph);
		}
		String code = p.get(3);
		if (ph.code == null || !ph.code.equals(code)) {
			return reply(BAD_CODE, null);
		}
		if (op.equals("checkvalidcode")) {
			return reply(OK, "验证码正确");
		} else if (op.equals("open")) {
			if (ph.crbtUser) {
				return reply(OK, "您已开通彩铃业务");
			}
			ph.crbtUser = true;
			return reply(OK, "开通彩铃成功");
		} else if (op.equals("present")) {
			return present(p.get(4), p.get(5));
		} else if (!ph.crbtUser) {
			return reply(NOT_CRBT_USER, null);
		} else if (op.equals("order")) {
			Song s = catalogue.get(p.get(4));
			if (s == null) {
				return reply(NO_SUCH_SONG, null);
			} else if ("normal".equals(s.songType) && !vip(ph)) {
				return reply(NOT_VIP, null);
			} else if (find(ph, s.id, "3") != null) {
				return reply(ALREADY_IN_BOX, null);
			}
			put(ph, new Entry(s.id, "3", s, 0, 0, "ACTIVE_SUCCESS"));
			count(sales, s.id);
			return reply(OK, "订购成功");
		}
		String id = p.get(4), type = p.get(5);
		Entry e = find(ph, id, type);
		for (Entry c : ph.box) {
			// a clip is re-ordered by its source song's id: the failed clip of that song, else any
			if (op.equals("reorder") && (e == null || !failed(e)) && "1".equals(type) && "1".equals(c.type)
					&& c.song.id.equals(id)) {
				e = c;
			}
		}
		if (e == null) {
			return reply(NOT_IN_BOX, null);
		} else if (op.equals("setdefault")) {
			if (!e.status.equals("ACTIVE_SUCCESS") && !e.status.startsWith("SET_")) {
				return reply(NOT_ACTIVE, null);
			}
			setDefault(ph, e);
			return reply(OK, "设置成功");
		} else if (op.equals("reorder")) {
			if (!failed(e)) {
				return reply(NOT_FAILED, null);
			}
			e.status = e.status.equals("UPLOAD_FAILED") ? "UPLOAD_SUCCESS" : "ACTIVE_SUCCESS";
			return reply(OK, "已重新提交");
		}
		ph.box.remove(e);
		clips.remove(e.id);
		if (e.id.equals(ph.defaultId)) {
			ph.defaultId = null;
			for (Entry c : ph.box) {
				if (c.status.equals("ACTIVE_SUCCESS")) {
					setDefault(ph, c);
					break;
				}
			}
		}
		return reply(OK, "删除成功");
	}

	private static boolean failed(Entry e) {
		return e.status.equals("UPLOAD_FAILED") || e.status.equals("ACTIVE_FAILURE");
	}

	/** Adds an entry to the box; the first active tone in a box becomes its default. */
	private Entry put(Phone ph, Entry e) {
		ph.box.add(e);
		if (ph.defaultId == null && e.status.equals("ACTIVE_SUCCESS")) {
			setDefault(ph, e);
		}
		return e;
	}

	private void setDefault(Phone ph, Entry e) {
		Entry old = ph.defaultId == null ? null : find(ph, ph.defaultId, null);
		if (old != null && old != e) {
			old.status = "ACTIVE_SUCCESS";
		}
		e.status = "SET_SUCCESS";
		ph.defaultId = e.id;
	}

	/** The entry with this id (and type, unless null). */
	private static Entry find(Phone ph, String id, String type) {
		for (Entry e : ph.box) {
			if (e.id.equals(id) && (type == null || e.type.equals(type))) {
				return e;
			}
		}
		return null;
	}

	private Entry entry(String phone, String id) {
		Phone p = phones.get(plain(phone));
		return p == null ? null : find(p, id, null);
	}

	/** A gift: from the giver's code into the target's box; by the song's id (or a clip's source). */
	private String present(String songId, String target) {
		if (!isPhone(target)) {
			return reply(BAD_PHONE, "对方手机号码格式不正确", null);
		}
		Song s = catalogue.get(songId);
		if (s == null) {
			return reply(NO_SUCH_SONG, null);
		} else if (!"crbt".equals(s.songType)) {
			return reply(NOT_GIFTABLE, null);
		}
		Phone to = phone(target);
		if (!to.crbtUser) {
			return reply(TARGET_NOT_CRBT_USER, null);
		} else if (find(to, s.id, "3") != null) {
			return reply(ALREADY_IN_BOX, "对方的铃音库中已有这首彩铃", null);
		}
		put(to, new Entry(s.id, "3", s, 0, 0, "ACTIVE_SUCCESS"));
		count(sales, s.id);
		return reply(OK, "赠送成功");
	}

	private String orderClip(String phone, String code, String songId, String begin, String end) {
		if (phone == null || code == null || songId == null || begin == null || end == null) {
			return reply(BAD_PARAM, null);
		} else if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		Phone ph = phone(phone);
		Song s = catalogue.get(songId);
		Integer b = number(begin), e = number(end);
		if (ph.code == null || !ph.code.equals(code)) {
			return reply(BAD_CODE, null);
		} else if (!ph.crbtUser) {
			return reply(NOT_CRBT_USER, null);
		} else if (!vip(ph)) {
			return reply(NOT_VIP, null);
		} else if (s == null) {
			return reply(NO_SUCH_SONG, null);
		} else if (b == null || e == null || b >= e || e > (s.shortRing ? 1 : SONG_SECONDS)) {
			return reply(BAD_CLIP, null);
		}
		Entry clip = put(ph, new Entry(Integer.toString(nextClip++), "1", s, b, e, "UPLOAD_PROCESSING"));
		clips.put(clip.id, clip);
		return reply(OK, "已提交审核");
	}

	private String boxQuery(String phone) {
		if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		Phone ph = phone(phone);
		if (!ph.crbtUser) {
			return reply(NOT_CRBT_USER, null);
		}
		List<Object> list = new ArrayList<Object>();
		for (Entry e : ph.box) {
			list.add(entryJson(ph, e));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("crbtInfos", list);
		return reply(OK, data);
	}

	/** crbtInfos[0]: state 0 with defaultCrbt when the phone has a default tone, state 1 when not. */
	private String defaultQuery(String phone, Phone ph) {
		if (!ph.crbtUser) {
			return reply(NOT_CRBT_USER, null);
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("phone", phone);
		c.put("crbter", true);
		c.put("state", ph.defaultId == null ? 1 : 0);
		c.put("defaultCrbt", ph.defaultId == null ? null : entryJson(ph, find(ph, ph.defaultId, null)));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("crbtInfos", Collections.singletonList(c));
		return reply(OK, data);
	}

	/** One answer per listed phone, in order: crbter, and defaultCrbt when it has a default tone. */
	private String batchQuery(String numbers) {
		if (numbers == null) {
			return reply(BAD_PARAM, null);
		}
		List<Object> list = new ArrayList<Object>();
		for (String item : numbers.trim().isEmpty() ? new String[0] : numbers.split(",")) {
			String phone = item.replaceAll("[^0-9]", "");
			if (phone.length() == 13 && phone.startsWith("86")) {
				phone = phone.substring(2);
			}
			Phone ph = phones.get(phone);
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("phone", item.trim());
			c.put("crbter", ph != null && ph.crbtUser);
			c.put("state", ph != null && ph.defaultId != null ? 0 : 1);
			c.put("defaultCrbt", ph != null && ph.defaultId != null ? entryJson(ph, find(ph, ph.defaultId, null)) : null);
			list.add(c);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("crbtInfos", list);
		return reply(OK, data);
	}

	// ---- activity/...: the free VIP month ----

	/** Data is the offer's text while the phone has not taken its free month, null after. */
	private String activity(String phone) {
		if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		return reply(OK, phone(phone).monthTaken ? null : "包月会员免费领一个月");
	}

	private String oneMonth(String phone) {
		if (!isPhone(phone)) {
			return reply(BAD_PHONE, null);
		}
		Phone ph = phone(phone);
		if (ph.monthTaken) {
			return reply(GIFT_TAKEN, null);
		}
		LocalDate from = LocalDate.now();
		if (ph.expiry != null && ph.buyer && LocalDate.parse(ph.expiry, DAY).isAfter(from)) {
			from = LocalDate.parse(ph.expiry, DAY);
		}
		ph.expiry = from.plusMonths(1).format(DAY);
		ph.buyer = true;
		ph.monthTaken = true;
		return reply(OK, ph.expiry);
	}

	// ---- JSON ----

	private Map<String, Object> page(List<Object> all, int pageNo) {
		int from = (Math.max(pageNo, 1) - 1) * PAGE;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageNo", pageNo);
		data.put("items", pageNo <= 1 || from < all.size()
				? new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))) : null);
		return data;
	}

	private List<Object> json(List<Song> songs) {
		List<Object> list = new ArrayList<Object>();
		for (Song s : songs) {
			list.add(songJson(s));
		}
		return list;
	}

	private Map<String, Object> songJson(Song s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", s.id);
		m.put("name", s.name);
		m.put("songUrl", base + "file/song/" + s.id + ".wav");
		m.put("ringUrl", base + "file/ring/" + s.id + ".wav");
		m.put("singerName", s.singer);
		m.put("albumPic", base + "file/pic/s" + s.id + ".png");
		m.put("price", s.price);
		m.put("validDate", s.validDate());
		m.put("isNew", s.isNew);
		m.put("hot", hot(s));
		m.put("type", "3");
		m.put("songType", s.songType);
		return m;
	}

	private Map<String, Object> entryJson(Phone ph, Entry e) {
		Map<String, Object> m = songJson(e.song);
		String[][] msgs = { { "UPLOAD_PROCESSING", "上传中" }, { "UPLOAD_SUCCESS", "审核中" },
				{ "UPLOAD_FAILED", "上传失败, 请重新订购" }, { "ACTIVE_SUCCESS", "已生效" },
				{ "ACTIVE_FAILURE", "开通失败, 请重新订购" }, { "SET_SUCCESS", "已设为默认" }, { "SET_FAILED", "设置默认失败" } };
		m.put("id", e.id);
		m.put("type", e.type);
		m.put("status", e.status);
		for (String[] sm : msgs) {
			if (sm[0].equals(e.status)) {
				m.put("msg", sm[1]);
			}
		}
		m.put("isDefault", e.id.equals(ph.defaultId));
		if ("1".equals(e.type)) {
			m.put("sourceSongId", e.song.id);
			m.put("ringUrl", base + "file/ring/" + e.id + ".wav");
			m.put("startTime", e.begin);
			m.put("endTime", e.end);
		}
		return m;
	}

	/** A programa; its topSubItems: a theme's sub-programas (as songs whose id is the programa's), or its first three songs. */
	private Map<String, Object> programaJson(Programa pr, int sort) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", pr.id);
		m.put("name", pr.name);
		m.put("desc", pr.desc);
		m.put("type", pr.type);
		m.put("icon", base + "file/pic/i" + pr.id + ".png");
		m.put("pic", base + "file/pic/p" + pr.id + ".png");
		m.put("color", pr.color);
		m.put("sort", sort);
		m.put("hasSon", !pr.children.isEmpty());
		List<Object> top = null;
		if (!pr.children.isEmpty()) {
			top = new ArrayList<Object>();
			for (int c : pr.children) {
				Programa sub = programas.get(c);
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("id", Integer.toString(sub.id));
				s.put("name", sub.name);
				s.put("albumPic", base + "file/pic/p" + sub.id + ".png");
				top.add(s);
			}
		} else if (pr.topSongs) {
			List<Song> songs = songsOf(pr);
			top = json(songs.subList(0, Math.min(3, songs.size())));
		}
		m.put("topSubItems", top);
		return m;
	}

	private String reply(int state, Object data) {
		return reply(state, message(state), data);
	}

	private String reply(int state, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", state);
		m.put("message", message);
		m.put("data", data);
		return gson.toJson(m);
	}

	private static String message(int state) {
		switch (state) {
		case OK: return "成功";
		case NOT_CRBT_USER: return "您还不是彩铃用户, 请先开通彩铃";
		case TARGET_NOT_CRBT_USER: return "对方还不是彩铃用户, 不能赠送";
		case ALREADY_IN_BOX: return "这首彩铃已在您的铃音库中";
		case NOT_IN_BOX: return "您的铃音库中没有这首彩铃";
		case NOT_FAILED: return "这首彩铃不需要重新订购";
		case NOT_ACTIVE: return "彩铃还未生效, 不能设为默认";
		case NOT_GIFTABLE: return "此铃声不能赠送";
		case GIFT_TAKEN: return "您已经领取过一个月会员了";
		case NOT_VIP: return "您尚未开通包月服务";
		case BAD_PHONE: return "手机号码格式不正确";
		case BAD_CODE: return "验证码错误, 请重新获取";
		case NO_SUCH_ITEM: return "栏目不存在";
		case NO_SUCH_SONG: return "歌曲不存在";
		case BAD_CLIP: return "剪辑区间不正确";
		case NOT_SUPPORTED: return "暂不支持听歌识曲";
		default: return "参数错误";
		}
	}

	// ---- phones ----

	private Phone phone(String phone) {
		Phone p = phones.get(phone);
		if (p == null) {
			p = new Phone();
			phones.put(phone, p);
		}
		return p;
	}

	/** A VIP (the buyer opencheck reports): the flag set and the month's last day not yet passed. */
	private static boolean vip(Phone p) {
		return p.buyer && p.expiry != null && p.expiry.compareTo(LocalDate.now().format(DAY)) >= 0;
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static Integer number(String s) {
		return s != null && s.matches("\\d{1,6}") ? Integer.valueOf(s) : null;
	}

	private static String plain(String phone) {
		return phone == null ? null : phone.trim();
	}

	public static void main(String[] args) throws IOException {
		RingServer rs = new RingServer();
		rs.printCodes = true;
		rs.start(args.length > 0 ? args[0] : System.getProperty("ringserver.url", DEFAULT_URL));
		System.out.println("Ring server stand-in listening on " + rs.baseUrl());
	}
}
