/*
 * Stand-in for the Facebook SDK's Graph request: a real HTTP GET of
 * <graph url><path>?access_token=<token>. The graph url is the system property
 * com.facebook.graph_url, Facebook's own by default; tests point it at a server of their own.
 */
package com.facebook;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final String GRAPH_URL_PROPERTY = "com.facebook.graph_url";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** The friends of the token's user who use this app: the "data" list of /me/friends. */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    static String graphUrl() {
        return System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com");
    }

    /** Runs the request on the calling thread. */
    GraphResponse executeAndWait() {
        try {
            StringBuilder url = new StringBuilder(graphUrl()).append(graphPath)
                    .append("?access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    url.append('&').append(key).append('=')
                            .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            int code = connection.getResponseCode();
            // A non-200 answer drops its body here; the real SDK parses the error body into the
            // response's error.
            if (code != HttpURLConnection.HTTP_OK) {
                return new GraphResponse(code, null, "HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new GraphResponse(code, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), null);
            }
        } catch (IOException | JSONException e) {
            // Status 0 with a text marks a connection or parse failure; the real response carries
            // a FacebookRequestError instead.
            return new GraphResponse(0, null, e.toString());
        }
    }
}
