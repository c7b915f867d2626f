/*
 * An immutable HTTP response record: the request, protocol, status, headers, body, related
 * network, cache and prior responses, and send and receive times. isSuccessful is fixed from the
 * code at construction. newBuilder copies the fields into a builder for making modified responses,
 * close delegates to the body, and toString prints a short summary.
 */
package unnamed;

import java.io.Closeable;

public final class Response2 implements Closeable {
    public final Request request;
    public final Protocol protocol;
    public final String message;
    public final int code;
    public final Handshake handshake;
    public final Headers headers;
    public final ResponseBody body;
    public final BodyCloser bodyCloser;
    public final Response2 networkResponse;
    public final Response2 cacheResponse;
    public final Response2 priorResponse;
    public final long sentRequestMillis;
    public final long receivedResponseMillis;
    public final Exchange exchange;
    public final Trailers trailers;
    public final boolean isSuccessful;

    public Response2(Request request, Protocol protocol, String message, int code, Handshake handshake, Headers headers, ResponseBody body, BodyCloser bodyCloser, Response2 networkResponse, Response2 cacheResponse, Response2 priorResponse, long sentRequestMillis, long receivedResponseMillis, Exchange exchange, Trailers trailers) {
        this.request = request;
        this.protocol = protocol;
        this.message = message;
        this.code = code;
        this.handshake = handshake;
        this.headers = headers;
        this.body = body;
        this.bodyCloser = bodyCloser;
        this.networkResponse = networkResponse;
        this.cacheResponse = cacheResponse;
        this.priorResponse = priorResponse;
        this.sentRequestMillis = sentRequestMillis;
        this.receivedResponseMillis = receivedResponseMillis;
        this.exchange = exchange;
        this.trailers = trailers;
        // True only for 2xx codes: 200 and 299 pass, while 199 and 300 do not.
        this.isSuccessful = 200 <= code && code < 300;
    }

    public final ResponseBuilder newBuilder() {
        ResponseBuilder builder = new ResponseBuilder(0);
        // These defaults are replaced by this response's values a few lines below.
        builder.code = -1;
        builder.body = ResponseBody.EMPTY;
        builder.trailers = Trailers.EMPTY;
        builder.request = this.request;
        builder.protocol = this.protocol;
        builder.code = this.code;
        builder.message = this.message;
        builder.handshake = this.handshake;
        // Headers get their own builder, but the body, the related responses and the exchange are
        // passed as the same objects, so a built response shares this one's body.
        builder.headers = this.headers.newBuilder();
        builder.body = this.body;
        builder.bodyCloser = this.bodyCloser;
        builder.networkResponse = this.networkResponse;
        builder.cacheResponse = this.cacheResponse;
        builder.priorResponse = this.priorResponse;
        builder.sentRequestMillis = this.sentRequestMillis;
        builder.receivedResponseMillis = this.receivedResponseMillis;
        builder.exchange = this.exchange;
        builder.trailers = this.trailers;
        return builder;
    }

    @Override
    public final void close() {
        // Closing the response closes its body and nothing else.
        this.body.close();
    }

    @Override
    public final String toString() {
        // Leaves out headers and body. The request's url is cast to HttpUrl for printing.
        return "Response{" + "protocol=" + this.protocol + ", code=" + this.code + ", message=" + this.message + ", url=" + ((HttpUrl) this.request.url) + '}';
    }
}
