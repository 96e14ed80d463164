/*
 * STAND-IN for the web server that hosts the plug-in's changelog and Swiss data XML files, which
 * cannot be had here. It serves the files of one folder by name on localhost and is meant to be
 * used as Java's HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so the program
 * keeps its own URLs: a request for http://data.example/changelog.xml gets <folder>/changelog.xml.
 *
 * Start: java sim.DataServer 8089 stubs
 */
package sim;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class DataServer {

	public static void main(String[] args) throws IOException {
		final Path folder = Paths.get(args.length > 1 ? args[1] : "stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
			boolean found = exchange.getRequestURI().getPath().endsWith(".xml") && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
			exchange.getResponseHeaders().set("Content-Type", found ? "application/xml" : "text/plain");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Daten-Stand-in auf Port " + args[0] + " für " + folder);
	}
}
