// Replacement for the app's own servers (jokes.example and ads.example under /batteryapp/),
// which can't be had here. It serves newversion.php, newad.php and the pictures of one folder.
// The app's addresses stay as they are: point the JVM's http.proxyHost and http.proxyPort at
// this server, which then receives every request of the app.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

	// Starts on 127.0.0.1 at a free port; latestVersion is what newversion.php reports, and
	// newad.php lists each file of pictures, in name order, on the host that was asked.
	public static HttpServer start(final String latestVersion, final File pictures) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String folder = path.substring(0, path.lastIndexOf('/') + 1);
				String name = path.substring(folder.length());
				byte[] body;
				String type = "application/json";
				try {
					if (name.equals("newversion.php")) {
						JSONObject version = new JSONObject().put("1", latestVersion);
						body = response("Version", new JSONArray().put(version));
					} else if (name.equals("newad.php")) {
						String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + folder;
						String[] files = pictures.list();
						Arrays.sort(files);
						JSONArray list = new JSONArray();
						for (String file : files) {
							list.put(new JSONObject().put("image", base + file));
						}
						body = response("List", list);
					} else if (new File(pictures, name).isFile()) {
						body = Files.readAllBytes(new File(pictures, name).toPath());
						type = "image/png";
					} else {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static byte[] response(String key, JSONArray value) throws JSONException {
		return new JSONObject().put("response", new JSONObject().put(key, value)).toString()
				.getBytes();
	}
}
