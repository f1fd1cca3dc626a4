/*
 * Checks the OAuth call of HttpUtils against a local JDK HttpServer. The server records each
 * request's path, one header and body, and answers every path with the same token JSON. So the
 * method returns that JSON, and a wrong secret, answered with 401, must surface as an IOException.
 */
package com.sylenix.DVPolicyEngine.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HttpUtilsTest {

	@Test
	void oauthCallAsksATokenAndSendsItWithTheSeeker() throws Exception {
		List<String> seen = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes());
			// Only the token request body starts with grant_type, so its recorded header is
			// Content-Type and the other request's is Authorization.
			String header = request.startsWith("grant_type") ? "Content-Type" : "Authorization";
			seen.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst(header) + " " + request);
			boolean denied = request.contains("client_secret=wrong");
			byte[] answer = (denied ? "denied" : "{\"access_token\": \"t-1\"}").getBytes();
			exchange.sendResponseHeaders(denied ? 401 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			HttpUtils httpUtils = new HttpUtils();
			assertEquals("{\"access_token\": \"t-1\"}", httpUtils.sendHttpPostRequestWithOAuth(base + "/api",
					base + "/token", "engine", "s&cret", "client_credentials", "seeker-1"));
			assertEquals(List.of(
					"/token application/x-www-form-urlencoded grant_type=client_credentials&client_id=engine&client_secret=s%26cret",
					"/api Bearer t-1 {\"DataSeekerId\":\"seeker-1\"}"), seen);
			assertThrows(IOException.class, () -> httpUtils.sendHttpPostRequestWithOAuth(base + "/api",
					base + "/token", "engine", "wrong", "client_credentials", "seeker-1"));
		} finally {
			server.stop(0);
		}
	}
}
