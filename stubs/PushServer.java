/*
 * Stand-in for the game's push server (the pull URL), to run the program on this machine: it
 * answers every POST with the JSON array read from the file it is given, read anew each time.
 *   java stubs/PushServer.java stubs/pushes.json [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PushServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
			byte[] body = Files.readAllBytes(Paths.get(args[0]));
			boolean post = "POST".equals(exchange.getRequestMethod());
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(post ? 200 : 405, post ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (post) {
					out.write(body);
				}
			}
		});
		server.start();
		System.out.println("push server: http://127.0.0.1:" + port + "/");
	}
}
