/*
 * Stand-in for the app's server (ConstantS.SERVER_HOST + "interface/..."), which cannot be had here.
 * It keeps real state in memory (users, points and their records, answers, comments, orders), seeded
 * from a data file (stubs/backend-data.json), and computes every answer from that state and the
 * request. It also stores crash-report uploads, serves the images under stubs/img, and answers
 * Weibo's 2/users/show.json for the account that the Weibo sign-in stand-in issues.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
	private final HttpServer server;
	private HttpsServer weibo;
	private final String base;
	private final JSONObject seed;
	private final File uploads;
	private final List<JSONObject> news = new ArrayList<JSONObject>(), timely = new ArrayList<JSONObject>(),
			gifts = new ArrayList<JSONObject>();
	private final List<User> users = new ArrayList<User>();
	private final Map<Integer, List<JSONObject>> comments = new HashMap<Integer, List<JSONObject>>();
	private int nextCommentId = 1, nextOrder = 1;

	static class User {
		int id, point;
		String name, logintype, thirdpartyid, logintime, lastGetpointDay, lastShareDay;
		Map<Integer, String> answers = new HashMap<Integer, String>(), timelyAnswers = new HashMap<Integer, String>();
		List<JSONObject> records = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>();
	}

	/** Seeds from stubs/backend-data.json and listens on a free port of 127.0.0.1. */
	public Backend() throws IOException, JSONException {
		this(loadSeed());
	}

	/** The data file's contents, for a run that changes them before starting a server. */
	public static JSONObject loadSeed() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(STUBS, "backend-data.json").toPath()), StandardCharsets.UTF_8));
	}

	public Backend(JSONObject seed) throws IOException, JSONException {
		this.seed = seed;
		for (String kind : new String[] { "news", "timelyNews", "gifts" }) {
			JSONArray array = seed.getJSONArray(kind);
			for (int i = 0; i < array.length(); i++) {
				(kind.equals("news") ? news : kind.equals("gifts") ? gifts : timely).add(new JSONObject(array.getJSONObject(i).toString()));
			}
		}
		JSONArray seededUsers = seed.optJSONArray("users");
		for (int i = 0; seededUsers != null && i < seededUsers.length(); i++) {
			JSONObject o = seededUsers.getJSONObject(i);
			User u = new User();
			u.id = users.size() + 1;
			u.logintype = o.getString("logintype");
			u.thirdpartyid = o.getString("thirdpartyid");
			u.name = o.getString("name");
			JSONArray records = o.getJSONArray("records");
			for (int j = 0; j < records.length(); j++) {
				JSONObject r = records.getJSONObject(j);
				u.point += r.getInt("point");
				u.records.add(r.put("username", u.name).put("totalpoint", u.point));
			}
			users.add(u);
		}
		uploads = Files.createTempDirectory("crash-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/NewsGuess/";
		server.createContext("/", this::handle);
		server.start();
	}

	/** The value ConstantS.SERVER_HOST takes to reach this server. */
	public String url() {
		return base;
	}

	/** Where postReport's upload lands: the report path of this server. */
	public String reportUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/SJSH_BackGround/log_uploadFile.action";
	}

	public File uploadsDir() {
		return uploads;
	}

	/**
	 * Answers https://api.weibo.com/2/users/show.json on 127.0.0.1:443 (a hosts file points the name
	 * here), with the key of the PKCS12 keystore that the system property weibo.keystore names.
	 */
	public void serveWeibo() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("weibo.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		weibo = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		weibo.setHttpsConfigurator(new HttpsConfigurator(ssl));
		weibo.createContext("/", this::handle);
		weibo.start();
	}

	public void stop() {
		server.stop(0);
		if (weibo != null) {
			weibo.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] request = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (path.endsWith("/log_uploadFile.action")) {
				body = upload(contentType, request).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/NewsGuess/img/")) {
				File image = new File(new File(STUBS, "img"), path.substring("/NewsGuess/img/".length()).replace("/", ""));
				type = "image/png";
				if (image.isFile()) {
					body = Files.readAllBytes(image.toPath());
				} else {
					code = 404;
					body = new byte[0];
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
					parseForm(new String(request, StandardCharsets.UTF_8), params);
				}
				Object answer;
				synchronized (this) {
					answer = path.endsWith("/2/users/show.json") ? weiboUser(params)
							: answer(path.substring(path.indexOf("/interface/") + "/interface/".length()), params);
				}
				if (answer == null) {
					code = 404;
					answer = new JSONObject().put("error", "not found");
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 400;
			body = ("{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object answer(String op, Map<String, String> p) throws Exception {
		switch (op) {
		case "advertise/showIndexAdvertise.do":
			return withImageUrls(seed.getJSONArray("indexAds"), "imageurl");
		case "advertise/showAdvertise.do":
			return withImageUrls(seed.getJSONArray("giftAds"), "imageurl");
		case "news/showListNews.do":
			return listNews(p);
		case "useroperate/answerNews.do":
			return answerNews(p);
		case "timelyNews/showCurrentTimelyNews.do":
			return listTimely(p);
		case "useroperate/answerTimelyNews.do":
			return answerTimely(p);
		case "news/showBeforeListNews.do":
			return pastNews(p, true);
		case "news/showNoResultListNews.do":
			return pastNews(p, false);
		case "newscomment/showNewsComment.do":
			return new JSONArray(page(commentsOf(num(p, "newsId")), num(p, "count"), num(p, "requestnum")));
		case "newscomment/comment.do":
			return comment(p);
		case "user/login.do":
			return login(p);
		case "user/getpoint.do":
			return daily(user(p.get("userid")), "getpoint");
		case "useroperate/sharesoftware.do":
			return daily(user(p.get("userId")), "sharesoftware");
		case "useroperate/buypoint.do": {
			User u = user(p.get("userId"));
			change(u, num(p, "point"), "buypoint");
			return status("getsuccess").put("totalpoint", u.point);
		}
		case "useroperate/showJoinedPeriod.do":
			return joined(p);
		case "useroperate/showMonthPointInfo.do":
			return months(user(p.get("userId")), num(p, "MaxRow"));
		case "useroperate/showUsedPointInfo.do":
			return records(p);
		case "gift/showGiftByType.do":
			return giftList("type", num(p, "gifttypeId"), null);
		case "gift/showSpecialGift.do":
			return giftList("special", 1, null);
		case "useroperate/showExchangeGift.do":
			return giftList(null, 0, user(p.get("userid")));
		case "gift/showGiftById.do":
			return giftById(num(p, "giftId"));
		case "order/buynow.do":
			return buy(p);
		case "useroperate/showorderhistory.do": {
			List<JSONObject> orders = new ArrayList<JSONObject>(user(p.get("userId")).orders);
			java.util.Collections.reverse(orders);
			return new JSONArray(page(orders, num(p, "MaxRow"), num(p, "currentPage")));
		}
		case "useroperate/getGift.do":
			return getGift(p);
		default:
			return null;
		}
	}

	private JSONObject listNews(Map<String, String> p) throws JSONException {
		int max, current;
		try {
			max = num(p, "MaxRow");
			current = num(p, "currentPage");
		} catch (NumberFormatException e) {
			return status("error");
		}
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject n : news) {
			if (n.optBoolean("open")) {
				open.add(newsFields(n, false).put("userresult", answerOf(p, n)));
			}
		}
		if (open.isEmpty()) {
			return status("noperiod");
		}
		return status("success").put("newsInfo", new JSONArray(page(open, max, current)));
	}

	private String answerOf(Map<String, String> p, JSONObject n) {
		User u = p.containsKey("userId") ? findUser(p.get("userId")) : null;
		String answer = u == null ? null : u.answers.get(n.optInt("id"));
		return answer == null ? "" : answer;
	}

	private JSONObject answerNews(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		JSONObject n = byId(news, num(p, "newsId"));
		if (!u.answers.containsKey(n.getInt("id"))) {
			if (u.point < n.getInt("point")) {
				return status("pointnotenough");
			}
			change(u, -n.getInt("point"), n.has("correctresult") ? "answernews" : "answernewsNoResult");
		}
		u.answers.put(n.getInt("id"), p.get("userresult"));
		return status("answersuccess").put("userpoint", u.point);
	}

	private JSONObject listTimely(Map<String, String> p) throws JSONException {
		if (timely.isEmpty()) {
			return status("NoTimelyNews");
		}
		User u = p.containsKey("userId") ? findUser(p.get("userId")) : null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : timely) {
			String answer = u == null ? null : u.timelyAnswers.get(t.getInt("id"));
			list.add(newsFields(t, true).put("userresult", answer == null ? "" : answer));
		}
		return status("Success").put("TimelyNews", new JSONArray(page(list, num(p, "MaxRow"), num(p, "currentPage"))));
	}

	private JSONObject answerTimely(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		JSONObject t = byId(timely, num(p, "timelyNewsId"));
		int point = t.getInt("point");
		if (u.point < point) {
			return status("pointnotenough");
		}
		boolean right = t.getString("correctresult").equalsIgnoreCase(p.get("userresult"));
		u.timelyAnswers.put(t.getInt("id"), p.get("userresult"));
		change(u, right ? point : -point, "answerTimelynews");
		return status(right ? "right" : "fault").put("userpoint", u.point);
	}

	private Object pastNews(Map<String, String> p, boolean published) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : news) {
			if (!n.optBoolean("open") && n.has("correctresult") == published) {
				list.add(newsFields(n, published));
			}
		}
		if (list.isEmpty()) {
			return "noperiod";
		}
		return new JSONArray(page(list, num(p, "MaxRow"), num(p, "currentPage")));
	}

	private Object joined(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		boolean published = "yes".equals(p.get("result"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : news) {
			if (u.answers.containsKey(n.getInt("id")) && n.has("correctresult") == published) {
				list.add(new JSONObject().put("news", newsFields(n, published)).put("endtime", n.getString("endtime"))
						.put("userresult", u.answers.get(n.getInt("id"))));
			}
		}
		if (list.isEmpty()) {
			return "noperiod";
		}
		return new JSONArray(page(list, num(p, "MaxRow"), num(p, "currentPage")));
	}

	private JSONObject newsFields(JSONObject n, boolean withResult) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "id", "title", "resulta", "resultb", "resultc", "resultd", "point", "viewcount", "endtime" }) {
			o.putOpt(key, n.opt(key));
		}
		if (withResult) {
			o.put("correctresult", n.getString("correctresult"));
		}
		return o;
	}

	private List<JSONObject> commentsOf(int newsId) {
		List<JSONObject> list = comments.get(newsId);
		if (list == null) {
			comments.put(newsId, list = new ArrayList<JSONObject>());
		}
		return list;
	}

	private JSONObject comment(Map<String, String> p) throws JSONException {
		String content = p.get("comment.content");
		if (content == null || content.trim().isEmpty()) {
			throw new IllegalArgumentException("empty comment");
		}
		JSONObject c = new JSONObject().put("id", nextCommentId++).put("content", content)
				.put("username", p.get("comment.username")).put("commenttime", now("yyyy-MM-dd HH:mm"))
				.put("supportcount", 0).put("againstcount", 0).put("commenttype", "normal");
		commentsOf(byId(news, num(p, "newsid")).getInt("id")).add(0, c);
		return c;
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		User u = null;
		for (User each : users) {
			if (each.logintype.equals(p.get("logintype")) && each.thirdpartyid.equals(p.get("thirdpartyid"))) {
				u = each;
			}
		}
		if (u == null) {
			u = new User();
			u.id = users.size() + 1;
			u.logintype = p.get("logintype");
			u.thirdpartyid = p.get("thirdpartyid");
			u.point = seed.getInt("newUserPoint");
			users.add(u);
		}
		u.name = p.get("name");
		u.logintime = now("yyyy-MM-dd HH:mm:ss");
		return new JSONObject().put("id", u.id).put("point", u.point).put("logintime", u.logintime);
	}

	/** getpoint and sharesoftware: once a day each. */
	private JSONObject daily(User u, String type) throws JSONException {
		String today = now("yyyy-MM-dd");
		if (today.equals(type.equals("getpoint") ? u.lastGetpointDay : u.lastShareDay)) {
			return status("got").put("totalpoint", u.point);
		}
		if (type.equals("getpoint")) {
			u.lastGetpointDay = today;
		} else {
			u.lastShareDay = today;
		}
		change(u, seed.getInt(type + "Point"), type);
		return status("getsuccess").put("totalpoint", u.point);
	}

	private void change(User u, int point, String type) throws JSONException {
		u.point += point;
		u.records.add(new JSONObject().put("username", u.name).put("point", point).put("time", now("yyyy-MM-dd HH:mm:ss"))
				.put("type", type).put("totalpoint", u.point));
	}

	private JSONArray months(User u, int max) throws JSONException {
		Map<String, JSONObject> months = new LinkedHashMap<String, JSONObject>();
		for (int i = u.records.size() - 1; i >= 0; i--) {
			JSONObject r = u.records.get(i);
			String month = r.getString("time").substring(0, 7);
			JSONObject m = months.get(month);
			if (m == null) {
				months.put(month, m = new JSONObject().put("time", month).put("income", 0).put("pay", 0));
			}
			int point = r.getInt("point");
			m.put(point >= 0 ? "income" : "pay", m.getInt(point >= 0 ? "income" : "pay") + Math.abs(point));
		}
		return new JSONArray(page(new ArrayList<JSONObject>(months.values()), max, 1));
	}

	private JSONArray records(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = u.records.size() - 1; i >= 0; i--) {
			if (u.records.get(i).getString("time").startsWith(p.get("time"))) {
				list.add(u.records.get(i));
			}
		}
		return new JSONArray(page(list, num(p, "MaxRow"), num(p, "currentPage")));
	}

	private JSONArray giftList(String key, int value, User canAfford) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject g : gifts) {
			boolean match = key == null ? g.getInt("point") <= canAfford.point && g.getInt("surpluscount") > 0 && !ended(g)
					: key.equals("special") ? g.optBoolean("special") : g.getInt(key) == value;
			if (match) {
				array.put(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name"))
						.put("imgurl", base + g.getString("imgurl")).put("point", g.getInt("point")));
			}
		}
		return array;
	}

	private JSONObject giftInfo(JSONObject g) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "name", "point", "surpluscount", "content", "price", "starttime", "endtime" }) {
			o.put(k, g.get(k));
		}
		return o.put("imgurl", base + g.getString("imgurl")).put("special", g.optBoolean("special") ? "t" : "f");
	}

	private JSONObject giftById(int id) throws JSONException {
		JSONObject g = byId(gifts, id);
		return new JSONObject().put("salecount", g.optInt("salecount")).put("giftinfo", giftInfo(g));
	}

	private boolean ended(JSONObject g) throws JSONException {
		return now("yyyy-MM-dd HH:mm:ss").compareTo(g.getString("endtime")) > 0;
	}

	private JSONObject buy(Map<String, String> p) throws JSONException {
		User u = findUser(p.get("userId"));
		JSONObject g = null;
		int count;
		try {
			g = byId(gifts, num(p, "giftId"));
			count = num(p, "count");
		} catch (RuntimeException e) {
			count = 0;
		}
		if (u == null || g == null || count < 1) {
			return status("buyfailed");
		}
		for (String field : new String[] { "name", "cellphone", "address" }) {
			if (p.get(field) == null || p.get(field).trim().isEmpty()) {
				return status("customererror");
			}
		}
		int total = g.getInt("point") * count;
		if (g.getInt("surpluscount") < count) {
			return status("giftcountnotenough");
		}
		if (u.point < total) {
			return status("pointnotenough");
		}
		if (ended(g)) {
			return status("timeout");
		}
		g.put("surpluscount", g.getInt("surpluscount") - count).put("salecount", g.optInt("salecount") + count);
		change(u, -total, "order");
		boolean virtual = g.getInt("type") == 2;
		u.orders.add(new JSONObject().put("gift", giftInfo(g)).put("ordertime", now("yyyy-MM-dd HH:mm:ss"))
				.put("sendorder", virtual ? "t" : "f").put("ordercode", now("yyyyMMdd") + "-" + (1000 + nextOrder++))
				.put("gotgift", "f").put("count", count).put("name", p.get("name")).put("cellphone", p.get("cellphone"))
				.put("address", p.get("address")));
		return status("buysuccess").put("totalpoint", u.point);
	}

	private JSONObject getGift(Map<String, String> p) throws JSONException {
		User u = findUser(p.get("userId"));
		for (JSONObject order : u == null ? new ArrayList<JSONObject>() : u.orders) {
			if (order.getString("ordercode").equals(p.get("ordercode"))) {
				if (!"t".equals(order.getString("sendorder"))) {
					return status("giftNoSend");
				}
				order.put("gotgift", "t");
				return status("getGiftSuccess");
			}
		}
		return status("getGiftFailed");
	}

	/**
	 * Weibo's users/show answers a full user object with fields such as screen_name and name, and
	 * reports a bad token as a JSON error with an error_code. This stub returns only id and
	 * profile_image_url, accepts only an access_token equal to token- plus the uid, and otherwise
	 * throws, which handle turns into a 400 with status error.
	 */
	private JSONObject weiboUser(Map<String, String> p) throws JSONException {
		String uid = p.get("uid");
		if (uid == null || !("token-" + uid).equals(p.get("access_token"))) {
			throw new IllegalArgumentException("invalid access_token");
		}
		return new JSONObject().put("id", uid).put("profile_image_url", base + "img/portrait.png");
	}

	private String upload(String contentType, byte[] body) throws IOException {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		if (file == null || !new File(fileName).getName().equals(fileName)) {
			throw new IllegalArgumentException("no file");
		}
		Files.write(new File(uploads, fileName).toPath(), file);
		StringBuilder info = new StringBuilder();
		for (String key : new String[] { "phoneType", "version", "fileName" }) {
			info.append(key).append('=').append(fields.get(key)).append('\n');
		}
		Files.write(new File(uploads, fileName + ".fields").toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
		return "{\"status\":\"success\"}";
	}

	private JSONArray withImageUrls(JSONArray array, String key) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = new JSONObject(array.getJSONObject(i).toString());
			out.put(o.put(key, base + o.getString(key)));
		}
		return out;
	}

	private static List<JSONObject> page(List<JSONObject> all, int max, int current) {
		int from = Math.max(0, (current - 1) * max);
		return new ArrayList<JSONObject>(all.subList(Math.min(from, all.size()), Math.min(from + max, all.size())));
	}

	private static JSONObject byId(List<JSONObject> list, int id) {
		for (JSONObject o : list) {
			if (o.optInt("id") == id) {
				return o;
			}
		}
		throw new IllegalArgumentException("no item " + id);
	}

	private User findUser(String id) {
		for (User u : users) {
			if (String.valueOf(u.id).equals(id)) {
				return u;
			}
		}
		return null;
	}

	private User user(String id) {
		User u = findUser(id);
		if (u == null) {
			throw new IllegalArgumentException("no user " + id);
		}
		return u;
	}

	private static int num(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key));
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
