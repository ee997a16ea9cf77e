/*
 * Reads named parameters from a URI's raw query or fragment, splits user info into a user name and
 * a password, builds URIs from their parts, and percent-encodes values. Parameter lookups search
 * the raw, still-encoded text and decode only the matched value, so an encoded '&' or '=' inside a
 * value does not split it.
 */
package fi.valnotia.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UriUtils {

	public static Optional<String> getQueryParameter(URI uri, String attributeName) {
		return getParameter(uri.getRawQuery(), attributeName);
	}

	public static Optional<String> getFragmentParameter(URI uri, String attributeName) {
		return getParameter(uri.getRawFragment(), attributeName);
	}

	public static Optional<String> getParameter(String data, String attributeName) {
		if (data == null) {
			return Optional.empty();
		}
		// The name is quoted so regex characters in it match literally, and the anchor stops "id"
		// from matching inside "userid=5". Only the first occurrence is returned, so "a=1&a=2"
		// gives "1".
		Pattern pattern = Pattern.compile("(?:^|&)" + Pattern.quote(attributeName) + "=([^&]*)");
		Matcher matcher = pattern.matcher(data);
		if (matcher.find()) {
			try {
				// URLDecoder also turns '+' into a space, so "q=a+b" yields "a b".
				return Optional.of(URLDecoder.decode(matcher.group(1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException("BUG! UTF-8 not supported?", e);
			}
		}
		return Optional.empty();
	}

	public static String getUserName(URL url) {
		return parseUserInfo(url.getUserInfo())[0];
	}

	public static String getUserName(URI uri) {
		return parseUserInfo(uri.getUserInfo())[0];
	}

	public static String getPassword(URL url) {
		return parseUserInfo(url.getUserInfo())[1];
	}

	public static String getPassword(URI uri) {
		return parseUserInfo(uri.getUserInfo())[1];
	}

	/**
	 * The result always has two slots: null info gives [null, null] and "bob" gives ["bob", null].
	 * Splitting with limit 2 keeps any later colons in the password, so "bob:p:w" gives ["bob",
	 * "p:w"].
	 */
	private static String[] parseUserInfo(String userInfo) {
		if (userInfo == null) {
			return new String[2];
		} else if(userInfo.contains(":")) {
			return userInfo.split(":",2);
		}
		return new String[]{userInfo, null};
	}

	public static URI create(String protocol, String username, String password, String host, String path) throws URISyntaxException {
		return create(protocol, username, password, host, path, null, null);
	}

	public static URI create(String protocol, String username, String password, String host, String path, String query, String fragment) throws URISyntaxException {
		if(protocol != null && host != null && path != null) {
			String userInfo = "";
			if(username != null) {
				userInfo = username;
			}
			if(password != null) {
				userInfo = userInfo + ":" + password;
			}
			// A host such as "example.org:8080" is split at its first colon into a name and a
			// port. Without a colon the port stays -1, which URI treats as undefined. A
			// non-numeric port makes parseInt throw NumberFormatException.
			int pivot = host.indexOf(':');
			String hostName = host;
			int port = -1;
			if(pivot >= 0) {
				port = Integer.parseInt(host.substring(pivot + 1));
				hostName = host.substring(0, pivot);
			}
			return new URI(protocol, userInfo.isEmpty() ? null : userInfo, hostName, port, path, query, fragment);
		}
		throw new IllegalArgumentException(String.format("FAILED creating URI due to missing information. protocol:%s, host:%s, path:%s", protocol, host, path));
	}


	public static String encode(String value){
		try {
			// Each '+' is swapped for a marker before encoding, so it comes out as a literal '+',
			// while the spaces that URLEncoder writes as '+' become "%20". For example, "a b+c"
			// becomes "a%20b+c".
			String result = URLEncoder.encode(value.replace("+", "PLUSSIGN"), "UTF-8");
			return result.replace("+", "%20").replace("PLUSSIGN", "+");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
