/*
 * Sends POST requests through one shared java.net.http client and returns the response body as
 * text. Both public methods build requests with post and pass them to send, which turns any status
 * outside 200 to 299 into an IOException. The OAuth method makes two calls in order: a
 * form-encoded token request, then the JSON request carrying that token as a bearer header.
 */
package com.sylenix.DVPolicyEngine.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class HttpUtils {

	private final HttpClient client = HttpClient.newHttpClient();

	public String sendHttpPostRequest(String address, String jsondata) throws IOException, InterruptedException {
		return send(post(address, "application/json", jsondata));
	}

	public String sendHttpPostRequestWithOAuth(String url, String authServerUrl, String clientId, String clientSecret,
			String grantType, String dataSeekerId) throws IOException, InterruptedException {
		// OAuth 2 client credentials: ask the authorization server for a token...
		String form = "grant_type=" + encode(grantType) + "&client_id=" + encode(clientId) + "&client_secret="
				+ encode(clientSecret);
		String tokenAnswer = send(post(authServerUrl, "application/x-www-form-urlencoded", form));
		// The JSONObject constructor and getString throw JSONException on a non-JSON answer or a
		// missing access_token, so in either case the second request is never sent.
		String token = new JSONObject(tokenAnswer).getString("access_token");

		// ...then ask for the data seeker's organization attributes with it
		String jsondata = new JSONObject().put("DataSeekerId", dataSeekerId).toString();
		return send(post(url, "application/json", jsondata).header("Authorization", "Bearer " + token));
	}

	private static HttpRequest.Builder post(String address, String contentType, String body) {
		return HttpRequest.newBuilder(URI.create(address)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body));
	}

	private String send(HttpRequest.Builder request) throws IOException, InterruptedException {
		HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 401 / 100 = 4
		// throws. Redirects also throw, since a client from newHttpClient does not follow them.
		if (response.statusCode() / 100 != 2)
			throw new IOException("HTTP " + response.statusCode() + " from " + response.uri() + ": " + response.body());
		return response.body();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
