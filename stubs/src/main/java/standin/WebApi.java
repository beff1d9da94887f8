// Stand-in for the station's web API, reached as the HTTP proxy of the plug-in's JVM.
// Usage: WebApi PORT NOW_PLAYING_JSON_FILE
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

public final class WebApi {
	private WebApi() {}
	
	public static void main(String[] args) throws IOException {
		Set<String> servers = ConcurrentHashMap.newKeySet();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String reply = null;
			if(path.equals("/get/ip")) {
				reply = exchange.getRemoteAddress().getAddress().getHostAddress();
			} else if(path.equals("/resources/plugins/minecraft/songinfo.php")) {
				reply = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
			} else if(path.startsWith("/send/") || path.startsWith("/server/")) {
				Map<String, String> values = decode(path);
				System.out.println(values);
				if(values.containsKey("send")) {
					reply = String.valueOf(!values.get("content").isEmpty() && !values.get("username").isEmpty());
				} else {
					reply = servers.add(values.get("server") + ":" + values.get("port")) ? "added" : "updated";
				}
			}
			byte[] body = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}
	
	/**
	 * "/send/TYPE&content=VALUE&…" gives {send=TYPE, content=VALUE, …}, each value Base64-decoded.
	 */
	private static Map<String, String> decode(String path) {
		Map<String, String> values = new LinkedHashMap<>();
		String[] parts = path.substring(path.indexOf('/', 1) + 1).split("&");
		values.put(path.substring(1, path.indexOf('/', 1)), decodeValue(parts[0]));
		for(int i = 1; i < parts.length; i++) {
			int equals = parts[i].indexOf('=');
			values.put(parts[i].substring(0, equals), decodeValue(parts[i].substring(equals + 1)));
		}
		return values;
	}
	
	private static String decodeValue(String value) {
		return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
