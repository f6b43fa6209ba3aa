/*
 * Stand-in for Galtevel's servers (auth, promotions, floating menu, agreement texts, logs, web pages),
 * which can't be had here. One small HTTP server on a free port of 127.0.0.1: start() sets the Java
 * system property galtevel.server to its root, which CoreConstants.setLive reads for every BaseURL.
 * Each group of endpoints (files beside this one) answers from what the request carries and what the
 * stand-in holds; every request received is kept, in order, for runs and tests to read.
 */
package com.galtevel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GaltevelServer {

	/** One request as the server received it. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;
		public final Map<String, String> headers = new HashMap<String, String>();

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	/** An answer: HTTP status, content type and body. */
	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public Response(int status, String contentType, String body) {
			this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
		}

		public static Response json(int status, String body) {
			return new Response(status, "application/json; charset=utf-8", body);
		}
	}

	public interface Endpoint {
		Response handle(Request request) throws Exception;
	}

	private static GaltevelServer sInstance;

	private final HttpServer mServer;
	private final String mRoot;
	private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<String, Endpoint>();
	private final Map<String, Integer> mFailures = new HashMap<String, Integer>();
	private final List<Request> mReceived = new ArrayList<Request>();

	private GaltevelServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mRoot = "http://127.0.0.1:" + mServer.getAddress().getPort();
		LogEndpoints.register(this);
		FloatingEndpoints.register(this);
		InGameEndpoints.register(this);
		PushEndpoints.register(this);
		AuthEndpoints.register(this);
		SocialEndpoints.register(this);
		mServer.createContext("/", this::serve);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
	}

	/** Starts the stand-in once and points galtevel.server at it. */
	public static synchronized GaltevelServer start() {
		if (sInstance == null) {
			try {
				sInstance = new GaltevelServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("galtevel.server", sInstance.mRoot);
		return sInstance;
	}

	public String getRoot() {
		return mRoot;
	}

	/** Answers every request whose path starts with pathPrefix (longest prefix wins). */
	public synchronized void on(String pathPrefix, Endpoint endpoint) {
		mEndpoints.put(pathPrefix, endpoint);
	}

	/** Makes requests under pathPrefix answer the given status (0 takes the failure back). */
	public synchronized void fail(String pathPrefix, int status) {
		if (status == 0) {
			mFailures.remove(pathPrefix);
		} else {
			mFailures.put(pathPrefix, status);
		}
	}

	/** Every request received so far whose path starts with pathPrefix, in order. */
	public synchronized List<Request> received(String pathPrefix) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : mReceived) {
			if (r.path.startsWith(pathPrefix)) {
				list.add(r);
			}
		}
		return list;
	}

	/** Forgets what was received and every failure set. */
	public synchronized void reset() {
		mReceived.clear();
		mFailures.clear();
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
		for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		Endpoint endpoint = null;
		Integer failure = null;
		synchronized (this) {
			mReceived.add(request);
			String best = null;
			for (String prefix : mEndpoints.keySet()) {
				if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			endpoint = best == null ? null : mEndpoints.get(best);
			for (Map.Entry<String, Integer> f : mFailures.entrySet()) {
				if (request.path.startsWith(f.getKey())) {
					failure = f.getValue();
				}
			}
		}
		Response response;
		if (failure != null) {
			response = Response.json(failure, "{}");
		} else if (endpoint == null) {
			response = Response.json(404, "{}");
		} else {
			try {
				response = endpoint.handle(request);
			} catch (Exception e) {
				e.printStackTrace();
				response = Response.json(500, "{}");
			}
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}
}
