/*
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK since API 23): hands
 * on to Apache HttpClient 4.5 and, like the original, does not follow redirects. Only the members
 * this project calls.
 *
 * The Android SDK still carries its own old copies of a few org.apache.http classes (the host name
 * verifiers, conn.ssl.SSLSocketFactory, ConnectTimeoutException, params); where they come first,
 * as under Robolectric, HttpClient's SSLConnectionSocketFactory can't start, so https goes over the
 * platform's TLS sockets here.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {
	private final CloseableHttpClient delegate;

	private AndroidHttpClient(CloseableHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TlsSocketFactory()).build());
		// Sets no connect or read timeout, unlike Android's client, which limits both to 60
		// seconds. HttpClient also asks for gzip replies and unzips them, which Android's client
		// leaves to the caller.
		return new AndroidHttpClient(HttpClientBuilder.create().setUserAgent(userAgent)
				.setConnectionManager(connections).disableRedirectHandling().build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/** Releases the connections; the client can't be used after. */
	public void close() {
		try {
			delegate.close();
		} catch (IOException e) {
			android.util.Log.w("AndroidHttpClient", "close", e);
		}
	}

	/** https: the platform's TLS socket over the connected one, checking the server's name. */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, socket, host,
					remoteAddress, localAddress, context);
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target,
					port, true);
			SSLParameters parameters = tls.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			tls.startHandshake();
			return tls;
		}
	}
}
