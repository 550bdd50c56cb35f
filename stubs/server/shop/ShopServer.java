/*
 * Stand-in for the shop's servers (orders.example and www.shop.example), which can't be had here. It
 * serves the four addresses that the app uses on 127.0.0.1 (stubs/hosts sends both names there):
 * the notice from message.txt and the menu from menu.csv on port 80, and over HTTPS on port 443 a new
 * customer id at each registration and orders, which it checks, numbers, adds up and prints. Its
 * key is the JVM's default one (javax.net.ssl.keyStore), which the build makes for www.shop.example.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class ShopServer {

	/** The app's R.string.registerResponse, which it expects in front of the id. */
	static final String REGISTER_RESPONSE = "Registriert:";
	/** The app's R.string.orderSuccessfull, which it expects on the first line of a taken order. */
	static final String ORDER_SUCCESS = "Bestellung erfolgreich!";

	private static final Path FILES = Path.of("stubs", "server", "shop");

	/** The registered customer ids. */
	public static final Set<String> CUSTOMERS = ConcurrentHashMap.newKeySet();
	/** Every order taken, as the form that the app posted. */
	public static final List<Map<String, String>> ORDERS = new CopyOnWriteArrayList<>();

	private static HttpServer server;

	private ShopServer() {
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/message.php", exchange -> answer(exchange, Files.readString(FILES.resolve("message.txt"))));
		server.createContext("/menu.csv", exchange -> answer(exchange, Files.readString(FILES.resolve("menu.csv"))));
		server.start();
		HttpsServer secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		secureServer.createContext("/order/register.php", exchange -> {
			String id = String.valueOf(CUSTOMERS.size() + 1);
			CUSTOMERS.add(id);
			answer(exchange, REGISTER_RESPONSE + id);
		});
		secureServer.createContext("/order/order.php", ShopServer::order);
		secureServer.start();
	}

	private static synchronized void order(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		if (!CUSTOMERS.contains(form.getOrDefault("customer_id", ""))) {
			answer(exchange, "Unbekannter Kunde: Bitte die App neu installieren.");
			return;
		}
		int count = Integer.parseInt(form.getOrDefault("itemcount", "0"));
		if (count == 0) {
			answer(exchange, "Die Bestellung enthält keine Gerichte.");
			return;
		}
		int total = 0;
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < count; i++) {
			total += Integer.parseInt(form.get("item" + i + "_price"));
			items.append("\n  ").append(form.get("item" + i + "_dish_no")).append(' ').append(form.get("item" + i + "_dish"))
					.append(' ').append(form.get("item" + i + "_note")).append(' ').append(form.get("item" + i + "_price"));
		}
		ORDERS.add(form);
		int number = ORDERS.size();
		String sum = String.format("%d,%02d€", total / 100, total % 100);
		System.out.println("Bestellung " + number + " von " + form.get("firstname") + " " + form.get("name") + ", "
				+ form.get("street") + ", " + form.get("city") + ", " + form.get("phone") + ", Abholung: " + form.get("pickup")
				+ ", Hinweis: " + form.get("note") + items + "\n  Summe " + sum);
		answer(exchange, ORDER_SUCCESS + "\nIhre Bestellung Nr. " + number + " über " + sum + " ist eingegangen.");
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
