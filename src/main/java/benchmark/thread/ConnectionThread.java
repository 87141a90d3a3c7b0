/*
 * Runs as a daemon thread that sends one or two HTTP GETs through MediaWiki to the host in sut and
 * times each in milliseconds. Each outcome goes to the shared CounterThread: status 200 counts as
 * success, any other status or an encoding failure as error, and a false doGET as timeout. The
 * second request runs only when its type is not empty, and removeThread is called at the end.
 */
package benchmark.thread;

import benchmark.mediawiki.MediaWiki;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;

public class ConnectionThread extends Thread {
	
	String url = "";
	String url2 = "";
	int timeout = 1;
	int port = 80;
	String type = "n";
	String type2 = "n";

	/** Will be the SUT (e.g. google.de) */
	String sut = "";
	
	/** The counter where this thread will put its information (success, error, etc.) in */
	CounterThread counter;
	
	Socket connection;
	OutputStream out;
	BufferedReader in;
	MediaWiki media;
	
	/**
	 * Each path array holds the request path at index 0 and its type label at index 1; url is the
	 * target host.
	 */
	public ConnectionThread(CounterThread counter, String url, String path[], String path2[], int port, int timeout) {
		setDaemon(true);
		this.url = path[0];
		this.url2 = path2[0];
		this.type = path[1];
		this.type2 = path2[1];
		this.timeout  = timeout;
		this.counter = counter;
		this.port = port;
		this.sut = url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public synchronized void run() {
		media = new MediaWiki(sut.replace("http://", ""), port, timeout);
		
		long time = System.nanoTime();
		
		try {
			// Literal percent signs are escaped to %25 before decoding, so decoding leaves them in
			// place instead of reading them as escapes; e.g. a%2Fb becomes a%252Fb and decodes
			// back to a%2Fb.
			if(media.doGET(URLDecoder.decode(url.replace("%", "%25"), "UTF-8"))) {
				int response_time = (int) ((System.nanoTime() - time) / 1000000);
				if(media.lastResponseCode!=200) {
					counter.addErrors(media.lastResponseCode, url, response_time, type);
				}
				else {
					counter.addSuccess(media.lastResponseCode, url, media.lastResponseSize, response_time, media.squid_hit, type);
				}
			}
			else {
				counter.addTimeouts( (int) ((System.nanoTime() - time)/1000000), type);
			}
		} catch (UnsupportedEncodingException e) {
			counter.addErrors(-1, url, (int) ((System.nanoTime() - time)/1000000), type);
		}
		
		if(!type2.equals("")) {
			// A new MediaWiki is built, so the second request's response code, size and hit flag
			// are read from a separate instance.
			media = new MediaWiki(sut.replace("http://", ""), port, timeout);
			time = System.nanoTime();
			try {
				if(media.doGET(URLDecoder.decode(url2.replace("%", "%25"), "UTF-8"))) {
					int response_time = (int) ((System.nanoTime() - time) / 1000000);
					if(media.lastResponseCode!=200) {
						counter.addErrors(media.lastResponseCode, url2, response_time, type2);
					}
					else {
						counter.addSuccess(media.lastResponseCode, url2, media.lastResponseSize, response_time, media.squid_hit, type2);
					}
				}
				else {
					counter.addTimeouts( (int) ((System.nanoTime() - time)/1000000), type2);
				}
			} catch (UnsupportedEncodingException e) {
				counter.addErrors(-1, url2, (int) ((System.nanoTime() - time)/1000000), type2);
			}
		}
		counter.removeThread();
	}	
}
