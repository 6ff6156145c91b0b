/*
 * Stand-in for Google's reverse geocoding (geocode/json?latlng=lat,lng): answers the nearest
 * place of stubs/data/geocode.tsv as formatted_address, in the JSON shape that
 * MapProcessLogic.getLocationAddress reads.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Geocoder {
	private final List<String[]> places;

	public Geocoder(File data) throws IOException {
		places = StubServers.readTsv(data);
	}

	void handle(HttpExchange exchange) throws IOException {
		String[] latlng = StubServers.query(exchange.getRequestURI().getRawQuery()).get("latlng").split(",");
		double lat = Double.parseDouble(latlng[0]);
		double lon = Double.parseDouble(latlng[1]);
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] place : places) {
			double d = Backend.distanceKm(lat, lon, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		// Gives one result holding only formatted_address; Google's geocoder may give several,
		// each also with address components, geometry and types.
		String body = nearest == null ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
				: "{\"results\":[{\"formatted_address\":\"" + StubServers.escapeJson(nearest[2]) + "\"}],\"status\":\"OK\"}";
		StubServers.send(exchange, 200, "application/json", body);
	}
}
