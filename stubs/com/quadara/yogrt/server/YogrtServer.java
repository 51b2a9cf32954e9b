// Stand-in for the Yogrt server, which the SDK asks for transaction ids: a small HTTP server on
// loopback, started in-process on a free port. A JSON request with a token, price and type gets a
// new transaction id; one without a token gets the error code 401.
package com.quadara.yogrt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.UUID;

public class YogrtServer {
    private final HttpServer mServer;

    private YogrtServer(HttpServer server) {
        mServer = server;
    }

    public static YogrtServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/transaction", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status;
                JSONObject answer = new JSONObject();
                try {
                    JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                    if (request.optString("token").isEmpty()) {
                        status = 401;
                    } else if (!request.has("price") || request.optString("type").isEmpty()) {
                        status = 400;
                    } else {
                        status = 200;
                        answer.put("transactionId", request.getString("type") + "-" + UUID.randomUUID());
                    }
                    answer.put("code", status);
                } catch (JSONException e) {
                    status = 400;
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new YogrtServer(server);
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }
}
