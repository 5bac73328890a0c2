// Stand-in for android.net.http.AndroidHttpClient, which Android removed in API 23 and android-all 15
// no longer holds. It hands every request on to an httpclient 4.5 client with the given user agent;
// gzip is asked for and unpacked by the caller through the two static helpers.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient implements HttpClient {

	private final CloseableHttpClient mDelegate;

	private AndroidHttpClient(CloseableHttpClient delegate) {
		mDelegate = delegate;
	}

	/**
	 * Automatic decompression is off, so a gzip body reaches getUngzippedContent still packed.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		// Android's own client refuses requests made on the main looper thread, turns redirects
		// off and sets its own timeouts. This one is a default httpclient 4.5 client with only the
		// user agent set.
		return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent)
				.disableContentCompression().build());
	}

	public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * The entity's stream, unpacked when its Content-Encoding is gzip; null for no entity.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		// A null entity gives null here, while Android's method calls getContent on it at once.
		if (entity == null)
			return null;
		InputStream content = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue()))
			return new GZIPInputStream(content);
		return content;
	}

	public void close() throws IOException {
		mDelegate.close();
	}

	@Override
	public HttpParams getParams() {
		return mDelegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return mDelegate.getConnectionManager();
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		return mDelegate.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		return mDelegate.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request, context);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException, ClientProtocolException {
		return mDelegate.execute(request, responseHandler);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {
		return mDelegate.execute(request, responseHandler, context);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request, responseHandler);
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
			HttpContext context) throws IOException, ClientProtocolException {
		return mDelegate.execute(target, request, responseHandler, context);
	}
}
