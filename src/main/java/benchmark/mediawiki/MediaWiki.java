package benchmark.mediawiki;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/** HTTP client that sends the benchmark's requests to the service under test */
public class MediaWiki {
	String host;
	int port;
	int timeout;
	
	public int lastResponseCode = -1;
	public int lastResponseSize = 0;
	public boolean squid_hit = false;
	
	public MediaWiki(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}
	
	/**
	 * Sends one GET of the path to the service under test
	 * @return false when the time-out ran out, else true (lastResponseCode is -1 when the request failed)
	 */
	public boolean doGET(String path) {
		lastResponseCode = -1;
		lastResponseSize = 0;
		squid_hit = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, path).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setInstanceFollowRedirects(false);
			int code = connection.getResponseCode();
			InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if(body != null) {
				lastResponseSize = (int) body.transferTo(OutputStream.nullOutputStream());
				body.close();
			}
			String cache = connection.getHeaderField("X-Cache");
			squid_hit = cache != null && cache.startsWith("HIT");
			lastResponseCode = code;
		}
		catch(SocketTimeoutException e) {
			return false;
		}
		catch(IOException e) {
			// refused connection or broken answer: lastResponseCode stays -1
		}
		return true;
	}
}
