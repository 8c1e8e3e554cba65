// Stand-in for the game's server (game-server, highscores, bugs and billing-server hosts): an in-JVM HTTPS server on
// 127.0.0.1:443, with the key and certificate of the JVM's javax.net.ssl.keyStore (the pom makes one for the tests).
package stub.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps in memory what it is sent (users, level scores, world records, bug reports, purchases)
 * and answers from that. Its levels are the bundled ones (read from assets/N.db) plus one more.
 */
public class GameServerStandIn {

	private static GameServerStandIn running;

	public final List<String> bugReports = new ArrayList<String>();

	private final HttpsServer server;
	private final HashMap<String, String> owners = new HashMap<String, String>();
	private final HashMap<String, Score> records = new HashMap<String, Score>();
	private final ArrayList<Level> levels = new ArrayList<Level>();
	private final ArrayList<Purchase> purchases = new ArrayList<Purchase>();
	private int dbVersion;

	static class Score {
		String username, email;
		long score, levels;
		int os;
		Score(String username, long score, long levels, int os) {
			this.username = username;
			this.score = score;
			this.levels = levels;
			this.os = os;
		}
	}

	static class Level {
		int idGlobal, idUnique, version, raters, rating, highscore, dbVersion;
		String author, records;
		HashMap<String, Score> scores = new HashMap<String, Score>();
		HashMap<String, Integer> votes = new HashMap<String, Integer>(); // stars, 1 to 5, by device
	}

	static class Purchase {
		int id, credits, cost;
		String idAndroid, productId, date;
	}

	public static GameServerStandIn start() throws IOException {
		if (running != null)
			running.stop();
		running = new GameServerStandIn();
		return running;
	}

	public void stop() {
		server.stop(0);
		if (running == this)
			running = null;
	}

	private GameServerStandIn() throws IOException {
		readBundledLevels();
		Level extra = new Level();
		extra.idGlobal = levels.size() + 1;
		for (Level l : levels)
			extra.idUnique = Math.max(extra.idUnique, l.idUnique + 1);
		extra.version = 1;
		extra.author = "FrogKing";
		extra.highscore = 12000;
		extra.rating = 80;
		extra.raters = 5;
		extra.records = "B,2;G,3416,40,6832,80,0;FR,400,80,0-4-7;W,1500,130,40,100,0;S,1700,130,40,100,0;"
				+ "I,1900,130,40,100,0;TR,1600,105,25;TG,1800,105,25;TB,2000,105,25";
		extra.dbVersion = ++dbVersion;
		levels.add(extra);

		addRecord("AFNAFxseed-king", new Score("FrogKing", 254300, 42, 1));
		addRecord("AFNAFxseed-lily", new Score("LilyPad", 131750, 25, 0));

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String answer;
				try {
					answer = answer(ex.getRequestURI().getPath(), params(ex));
				} catch (Exception e) {
					answer = null;
				}
				byte[] b = ("<r>" + answer + "</r>").getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				if (answer == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, b.length);
					OutputStream os = ex.getResponseBody();
					os.write(b);
					os.close();
				}
				ex.close();
			}
		});
		server.start();
	}

	/** The bundled levels database is the asset files 0.db, 1.db, ... joined, as the app copies it. */
	private void readBundledLevels() throws IOException {
		File f = File.createTempFile("standin_levels", ".db");
		OutputStream out = new FileOutputStream(f);
		for (int i = 0; new File("assets/" + i + ".db").exists(); i++) {
			InputStream in = new FileInputStream("assets/" + i + ".db");
			out.write(in.readAllBytes());
			in.close();
		}
		out.close();
		SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = d.rawQuery("SELECT VERSION FROM DB_INFO", null);
		if (c.moveToFirst())
			dbVersion = c.getInt(0);
		c.close();
		c = d.rawQuery("SELECT ID_GLOBAL, ID_UNIQUE, NUM_VERSION, AUTHOR, NUM_RATERS, AVG_RATING, HIGHSCORE FROM LEVEL ORDER BY ID_GLOBAL", null);
		while (c.moveToNext()) {
			Level l = new Level();
			l.idGlobal = c.getInt(0);
			l.idUnique = c.getInt(1);
			l.version = c.getInt(2);
			l.author = c.getString(3);
			l.raters = c.getInt(4);
			l.rating = c.getInt(5);
			l.highscore = c.getInt(6);
			l.dbVersion = dbVersion;
			String[] id = { "" + l.idUnique };
			StringBuilder sb = new StringBuilder();
			Cursor r = d.rawQuery("SELECT LEVEL_RECORDS FROM LEVEL_RECORDS WHERE ID_UNIQUE = ? ORDER BY NUMPROG", id);
			while (r.moveToNext())
				sb.append(r.getString(0));
			r.close();
			l.records = sb.toString();
			r = d.rawQuery("SELECT USERNAME, SCORE, OS FROM HIGHSCORE WHERE ID_UNIQUE = ?", id);
			while (r.moveToNext())
				l.scores.put("bundled-" + r.getPosition(), new Score(r.getString(0), r.getInt(1), 0, r.getInt(2)));
			r.close();
			levels.add(l);
		}
		c.close();
		d.close();
		f.delete();
	}

	private void addRecord(String idAndroid, Score s) {
		records.put(idAndroid, s);
		owners.put(s.username, idAndroid);
	}

	/** A username belongs to the first device that sends it; a device that sends another name gives up its old one. */
	private boolean register(String username, String idAndroid) {
		String owner = owners.get(username);
		if (owner != null && !owner.equals(idAndroid))
			return false;
		owners.values().remove(idAndroid);
		owners.put(username, idAndroid);
		return true;
	}

	private synchronized String answer(String path, HashMap<String, String> p) throws Exception {
		String id = p.get("id_android");
		String action = p.get("action");
		StringBuilder sb = new StringBuilder();
		if (path.endsWith("/get_timestamp_server_gmt.php")) {
			return result(System.currentTimeMillis() / 1000);
		} else if (path.endsWith("/bug_report_upload.php")) {
			String text = value(xml(p.get("xml")).getDocumentElement(), "text");
			if (text.trim().length() == 0)
				return result(1);
			bugReports.add(text);
			return result(0);
		} else if (path.endsWith("/user_highscore_top.php") && "save".equals(action)) {
			if (!register(p.get("username"), id))
				return result(10);
			Score s = new Score(p.get("username"), Long.parseLong(p.get("tot_score")), Long.parseLong(p.get("max_level")), 0);
			s.email = p.get("email");
			records.put(id, s);
			return result(0);
		} else if (path.endsWith("/user_highscore_top.php") && "top".equals(action)) {
			List<Score> top = sorted(records);
			for (int i = 0; i < top.size() && i < 10; i++)
				sb.append("<record>" + record(top.get(i), i + 1) + "</record>");
			Score mine = records.get(id);
			if (mine != null)
				sb.append("<my_record>" + record(mine, top.indexOf(mine) + 1) + "</my_record>");
			return result(0) + sb;
		} else if (path.endsWith("/levels_upload_scores.php")) {
			String username = p.get("username");
			if (!register(username, id))
				return result(10);
			NodeList rows = xml(p.get("xml")).getElementsByTagName("level");
			for (int i = 0; i < rows.getLength(); i++) {
				Element e = (Element) rows.item(i);
				Level l = level(Integer.parseInt(value(e, "id_unique")));
				long score = Long.parseLong(value(e, "score"));
				Score old = l == null ? null : l.scores.get(id);
				if (l != null && score > 0 && (old == null || old.score < score))
					l.scores.put(id, new Score(username, score, 0, 0));
				int vote = value(e, "rating").isEmpty() ? 0 : Integer.parseInt(value(e, "rating"));
				if (l != null && vote > 0 && !Integer.valueOf(vote).equals(l.votes.put(id, vote)))
					l.dbVersion = ++dbVersion; // its rating changed: the next download sends it
			}
			return result(0);
		} else if (path.endsWith("/levels_download.php")) {
			// either one level (id_unique) or every level changed after the client's db_version
			String one = p.get("id_unique");
			int since = one == null ? Integer.parseInt(p.get("db_version")) : Integer.MAX_VALUE;
			sb.append(result(0) + "<db_version>" + dbVersion + "</db_version>");
			for (Level l : levels) {
				if (one != null && !one.equals("" + l.idUnique))
					continue;
				// the rating is out of 100 over the seeded raters and the votes sent
				long ratings = (long) l.rating * l.raters;
				for (int v : l.votes.values())
					ratings += v * 20;
				int raters = l.raters + l.votes.size();
				if (one != null || l.dbVersion > since)
					sb.append("<level><id_unique>" + l.idUnique + "</id_unique><id_global>" + l.idGlobal + "</id_global><version>"
							+ l.version + "</version><author>" + esc(l.author) + "</author><total_voters>" + raters
							+ "</total_voters><total_rating>" + (raters == 0 ? 0 : ratings / raters) + "</total_rating><higher_score>" + l.highscore
							+ "</higher_score><records>" + esc(l.records) + "</records></level>");
				List<Score> top = sorted(l.scores);
				for (int i = 0; i < top.size() && i < 10; i++)
					sb.append("<highscore><id_unique>" + l.idUnique + "</id_unique><username>" + esc(top.get(i).username)
							+ "</username><score>" + top.get(i).score + "</score><os>" + top.get(i).os + "</os></highscore>");
			}
			return sb.toString();
		} else if (path.endsWith("/purchase_save_purchase.php")) {
			Purchase b = new Purchase();
			b.id = purchases.size() + 1;
			b.idAndroid = id;
			b.productId = p.get("product_id");
			b.credits = Integer.parseInt(p.get("value"));
			b.cost = Integer.parseInt(p.get("cost"));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			df.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
			b.date = df.format(new Date());
			purchases.add(b);
			return result(0);
		} else if (path.endsWith("/purchase_restore_purchase.php")) {
			int credits = 0;
			for (Purchase b : purchases)
				if (b.idAndroid.equals(id))
					credits += b.credits;
			return result(0) + "<credits_purchased>" + credits + "</credits_purchased>";
		} else if (path.endsWith("/purchase_transactions_history.php")) {
			for (Purchase b : purchases)
				if (b.idAndroid.equals(id))
					sb.append("<transaction><id>" + b.id + "</id><value>" + b.credits + "</value><creation_date>" + b.date
							+ "</creation_date></transaction>");
			return result(0) + sb;
		}
		return null;
	}

	private Level level(int idUnique) {
		for (Level l : levels)
			if (l.idUnique == idUnique)
				return l;
		return null;
	}

	private static List<Score> sorted(HashMap<String, Score> scores) {
		List<Score> list = new ArrayList<Score>(scores.values());
		Collections.sort(list, new Comparator<Score>() {
			public int compare(Score a, Score b) {
				return Long.compare(b.score, a.score);
			}
		});
		return list;
	}

	private static String record(Score s, int position) {
		return "<position>" + position + "</position><username>" + esc(s.username) + "</username><tot_score>" + s.score
				+ "</tot_score><max_level>" + s.levels + "</max_level><os>" + (s.os == 1 ? "iOS" : "ANDROID") + "</os>";
	}

	private static String result(long r) {
		return "<result>" + r + "</result>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Document xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes("UTF-8")));
	}

	private static String value(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	/** GET values come URL-encoded in UTF-8; POST bodies are form-encoded in ISO-8859-1. */
	private static HashMap<String, String> params(HttpExchange ex) throws IOException {
		HashMap<String, String> p = new HashMap<String, String>();
		put(p, ex.getRequestURI().getRawQuery(), "UTF-8");
		put(p, new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"), "ISO-8859-1");
		return p;
	}

	private static void put(HashMap<String, String> p, String s, String charset) throws IOException {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), charset));
		}
	}
}
