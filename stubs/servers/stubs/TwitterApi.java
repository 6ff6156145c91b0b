/*
 * Stand-in for the Twitter API as twitter4j 2.2.6 calls it: xAuth access tokens for the
 * accounts of stubs/data/twitter.tsv (a wrong password answers 401), statuses/update storing the
 * tweet, search.json returning the stored tweets that hold every term of the query, newest
 * first, and each account's profile image. Requests must carry the app's consumer key.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApi {
	private static final Pattern OAUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final List<String[]> tweets = new ArrayList<String[]>();
	private final String consumerKey;
	private final String imageUrl;
	private final File data;

	public TwitterApi(File data, String imageUrl) throws IOException {
		this.data = data;
		this.imageUrl = imageUrl;
		String key = null;
		for (String[] row : StubServers.readTsv(data)) {
			if ("consumer".equals(row[0])) {
				key = row[1];
			} else if ("account".equals(row[0])) {
				accounts.put(row[1], row);
			} else if ("tweet".equals(row[0])) {
				tweets.add(new String[] { row[1], row[2], String.valueOf(System.currentTimeMillis()) });
			}
		}
		consumerKey = key;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/twitter/".length());
		if (path.startsWith("img/")) {
			File icon = new File(data.getParentFile(), "photos/" + new File(path).getName());
			StubServers.send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
			return;
		}
		Map<String, String> oauth = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = OAUTH.matcher(header);
			while (m.find()) {
				oauth.put(m.group(1), m.group(2));
			}
		}
		if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
			error(exchange, 401, "Invalid consumer key");
			return;
		}
		Map<String, String> params = StubServers.query(exchange.getRequestURI().getRawQuery());
		params.putAll(StubServers.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		synchronized (this) {
			if (path.equals("oauth/access_token")) {
				String[] account = accounts.get(params.get("x_auth_username"));
				if (account == null || !account[2].equals(params.get("x_auth_password"))) {
					error(exchange, 401, "Invalid user name or password");
					return;
				}
				StubServers.send(exchange, 200, "text/plain", "oauth_token=" + account[3] + "-token&oauth_token_secret="
						+ account[3] + "-secret&user_id=" + account[3] + "&screen_name=" + account[1]);
			} else if (path.equals("statuses/update.json")) {
				String[] account = accountOf(oauth.get("oauth_token"));
				if (account == null) {
					error(exchange, 401, "Invalid token");
					return;
				}
				String[] tweet = { account[1], params.get("status"), String.valueOf(System.currentTimeMillis()) };
				tweets.add(tweet);
				StubServers.send(exchange, 200, "application/json", "{\"id\":" + tweets.size() + ",\"text\":\""
						+ StubServers.escapeJson(tweet[1]) + "\",\"created_at\":\""
						+ date("EEE MMM dd HH:mm:ss Z yyyy", tweet[2]) + "\"}");
			} else if (path.equals("search.json")) {
				StubServers.send(exchange, 200, "application/json", search(params.get("q")));
			} else {
				error(exchange, 404, "Not found");
			}
		}
	}

	private String[] accountOf(String token) {
		for (String[] account : accounts.values()) {
			if ((account[3] + "-token").equals(token)) {
				return account;
			}
		}
		return null;
	}

	private String search(String q) {
		StringBuilder b = new StringBuilder("{\"results\":[");
		int count = 0;
		for (int i = tweets.size() - 1; i >= 0; i--) {
			String[] tweet = tweets.get(i);
			boolean all = true;
			for (String term : q.trim().split("\\s+")) {
				all &= tweet[1].contains(term);
			}
			if (all) {
				String[] account = accounts.get(tweet[0]);
				b.append(count++ > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"from_user\":\"")
						.append(tweet[0]).append("\",\"from_user_id\":").append(account[3]).append(",\"text\":\"")
						.append(StubServers.escapeJson(tweet[1])).append("\",\"profile_image_url\":\"")
						.append(imageUrl).append(account[4]).append("\",\"created_at\":\"")
						.append(date("EEE, dd MMM yyyy HH:mm:ss Z", tweet[2])).append("\"}");
			}
		}
		return b.append("],\"page\":1,\"results_per_page\":").append(count).append(",\"query\":\"")
				.append(StubServers.escapeJson(q)).append("\",\"completed_in\":0.01}").toString();
	}

	private static String date(String format, String millis) {
		return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(Long.parseLong(millis)));
	}

	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		StubServers.send(exchange, status, "application/json", "{\"error\":\"" + message + "\"}");
	}
}
