/*
 * Stand-in for the cinema site that the app reads, which can't be had here: a small HTTP server
 * over the data in stubs/site/sito.txt, rendering from that data and the request's query the pages
 * as the app parses them. The app's URLs stay as written: start() serves on 127.0.0.1 and points
 * the JVM's http.proxyHost/http.proxyPort at it.
 */
package sito;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SitoCinema {

	static final String SITE = "http://www.grandecinema3.it";
	/** What precedes each province's name in the site's option list. */
	static final String INDENT = "\r\n" + " ".repeat(52);

	private final List<String[]> province = new ArrayList<>();
	private final Map<String, String[]> films = new HashMap<>();
	private final List<String> filmOrder = new ArrayList<>();
	private final List<String[]> cinemas = new ArrayList<>();
	private HttpServer server;

	/** Serves the site on a free port of 127.0.0.1 and sends the JVM's HTTP requests there. */
	public static SitoCinema start() throws IOException {
		SitoCinema sito = new SitoCinema();
		for (String line : Files.readAllLines(Paths.get("stubs/site/sito.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("P|"))
				sito.province.add(f);
			else if (line.startsWith("F|")) {
				sito.films.put(f[1], f);
				sito.filmOrder.add(f[1]);
			} else if (line.startsWith("C|"))
				sito.cinemas.add(f);
		}
		sito.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sito.server.createContext("/", sito::handle);
		sito.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sito.server.getAddress().getPort()));
		return sito;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "/");
		Map<String, String> query = new HashMap<>();
		String q = exchange.getRequestURI().getQuery();
		if (q != null)
			for (String pair : q.split("&"))
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		String body = null;
		if (path.equals("/default.aspx"))
			body = provinceList();
		else if (path.equals("/listfilm"))
			body = filmList();
		else if (path.equals("/cinemalistresult.aspx"))
			body = cinemaList(query.get("provincia"));
		else if (path.equals("/filmlistresult.aspx"))
			body = filmCinemas(query.get("provincia"), query.get("IDFilm"));
		else if (path.startsWith("/filmdetail/") && films.containsKey(path.split("/")[2]))
			body = filmDetail(films.get(path.split("/")[2]));
		else if (path.matches("/locandine/\\d{8}\\.png") && films.containsKey(path.substring(11, 19))) {
			send(exchange, "image/png", poster(path.substring(11, 19).hashCode()));
			return;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "text/html; charset=utf-8",
				("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** Every province as an option, after one with an empty value and one with a number. */
	private String provinceList() {
		StringBuilder html = new StringBuilder("<form><select name=\"provincia\"><option value=\"\">Scegli la provincia</option><option value=\"0\">Tutte le province</option>");
		for (String[] p : province)
			html.append("<option value=\"").append(p[1]).append("\">").append(INDENT).append(p[2]).append("</option>");
		return html.append("</select></form>").toString();
	}

	/** The new films (thumbnailed posters) and the other films (posters' own URLs). */
	private String filmList() {
		StringBuilder novita = new StringBuilder("<div id=\"ctl00_ContentPlaceHolderCorpo_dlNovita\">");
		StringBuilder altri = new StringBuilder("<div id=\"ctl00_ContentPlaceHolderCorpo_dlFilms\">");
		for (String id : filmOrder) {
			String[] film = films.get(id);
			if (film[2].equals("novita"))
				novita.append(boxFilm(film, "/thumbnailer.aspx?width=115&amp;height=162&amp;image=" + posterUrl(film)));
			else
				altri.append(boxFilm(film, posterUrl(film)));
		}
		return novita + "</div>" + altri + "</div>";
	}

	/** Each cinema of the province, with the films it shows. */
	private String cinemaList(String provincia) {
		StringBuilder html = new StringBuilder();
		for (String[] cinema : cinemas)
			if (cinema[1].equals(provincia)) {
				html.append("<div class=\"cinemalist-scheda-cinema\"><div class=\"descrizione\">").append(cinema[2])
						.append("</div><span>").append(cinema[3]).append("</span>");
				for (int i = 4; i < cinema.length; i++) {
					String[] film = films.get(cinema[i].split("=")[0]);
					html.append(boxFilm(film, "/thumbnailer.aspx?width=60&amp;height=89&amp;image=" + posterUrl(film)));
				}
				html.append("</div>");
			}
		return html.toString();
	}

	/** Each cinema of the province that shows the film, with its address and times. */
	private String filmCinemas(String provincia, String id) {
		StringBuilder html = new StringBuilder();
		for (String[] cinema : cinemas)
			for (int i = 4; i < cinema.length; i++)
				if (cinema[1].equals(provincia) && cinema[i].startsWith(id + "=")) {
					String[] film = films.get(id);
					html.append("<div class=\"cinemalist-scheda-cinema\"><div class=\"descrizione\">").append(cinema[2])
							.append("</div><span>").append(cinema[3]).append("</span><div class=\"box-film\"><a href=\"")
							.append(href(film)).append("\">").append(film[3]).append("</a><div class=\"orario\">")
							.append(cinema[i].split("=")[1]).append("</div></div></div>");
				}
		return html.toString();
	}

	private String filmDetail(String[] film) {
		return "<div class=\"social_sx\">Condividi</div><div class=\"social_dx\">Mi piace</div><h2>Scheda film</h2>"
				+ "<div class=\"bg_azzurro\">" + film[3] + "</div><div class=\"sottotitolo\">" + film[3] + "</div>"
				+ "<div class=\"dettaglio-film-trama\">" + film[4] + "</div>"
				+ "<div class=\"info\">" + film[5].replace(";", "<br>") + "<br><a href=\"" + href(film) + "/trailer\">Trailer</a></div>";
	}

	private static String boxFilm(String[] film, String img) {
		return "<div class=\"box-film\"><a href=\"" + href(film) + "\"><img src=\"" + img + "\"></a><div class=\"titolofilm\">"
				+ film[3] + "</div></div>";
	}

	private static String href(String[] film) {
		return "/filmdetail/" + film[1] + "/" + film[3].toLowerCase().replaceAll("[^a-z0-9]+", "-");
	}

	private static String posterUrl(String[] film) {
		return SITE + "/locandine/" + film[1] + ".png";
	}

	/** A small PNG of one colour, taken from the seed. */
	private static byte[] poster(int seed) throws IOException {
		int width = 23, height = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < height; y++) {
				deflater.write(0);
				for (int x = 0; x < width; x++)
					deflater.write(new byte[] {(byte) (seed >> 16), (byte) (seed >> 8), (byte) seed});
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
		png.write(typeBytes);
		png.write(data);
		long c = crc.getValue();
		png.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
