package com.renvivex.swstclient.server;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Small HTTP server on a fixed port, run by NanoHTTPD. Subclasses answer each request in
 * serve(Request); Response, its Status and newFixedLengthResponse are NanoHTTPD's. It listens on
 * every interface, so the receiver can fetch from the phone's Wi-Fi address.
 */
public class HttpServer extends NanoHTTPD {

    private final int port;

    public HttpServer(int port) {
        super(port);
        this.port = port;
    }

    /**
     * The port given to the constructor, known before start().
     */
    public int getPort() {
        return port;
    }

    @Override
    public Response serve(IHTTPSession session) {
        return serve(new Request(session));
    }

    /**
     * Answers 404 for anything a subclass does not serve.
     */
    public Response serve(Request request) {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    /**
     * One incoming request: its decoded path and its headers, whose names are lower case.
     */
    public static class Request {

        private final IHTTPSession session;

        Request(IHTTPSession session) {
            this.session = session;
        }

        public String getUri() {
            return session.getUri();
        }

        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }
    }
}
