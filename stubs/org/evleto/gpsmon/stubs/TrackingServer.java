/*
 * STAND-IN for the GPSMon tracking server, which can't be had here. It serves
 * GET /track/log.php, keeps each point it receives (deviceid, date, lat, lon and the other query
 * fields) and answers 200. The app's URL names www.tracker-api.example with no port: the run's
 * hosts file (-Djdk.net.hosts.file, written by the build) points that name at this machine, where
 * this listens on port 80. The start command and the tests start it.
 */
package org.evleto.gpsmon.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer
{
	/** Each point received, as its query fields. */
	public final List<Map<String, String>> points = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public TrackingServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/track/log.php", exchange -> {
			points.add(parseQuery(exchange.getRequestURI().getRawQuery()));
			byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	static Map<String, String> parseQuery(String query)
	{
		Map<String, String> fields = new HashMap<>();
		if (query == null) return fields;
		for (String pair : query.split("&"))
		{
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	public void stop()
	{
		server.stop(0);
	}
}
