package benchmark.io;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class CheckMemcacheTest {

	@Test
	public void hitRatioCountsTheGetsBetweenTwoReadings() throws Exception {
		int port;
		// The port is closed again so that memcached can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// "-U 0" turns off UDP and "-u root" lets memcached start when run as root.
		Process memcached = new ProcessBuilder("memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0", "-u", "root").start();
		try {
			Socket client = null;
			// This waits up to about 5 s (50 tries, 100 ms apart) for memcached to accept.
			for (int i = 0; client == null; i++) {
				try {
					client = new Socket("127.0.0.1", port);
				} catch (IOException e) {
					assertTrue("memcached did not start", i < 50);
					Thread.sleep(100);
				}
			}
			CheckMemcache memcache = new CheckMemcache("127.0.0.1", port, System.currentTimeMillis());
			memcache.getStats();
			OutputStream out = client.getOutputStream();
			// One get hits and one misses between the two readings. "quit" makes the server close
			// the connection, so readAllBytes returns.
			out.write("set key 0 0 5\r\nvalue\r\nget key\r\nget absent\r\nquit\r\n".getBytes());
			InputStream in = client.getInputStream();
			String answer = new String(in.readAllBytes());
			assertEquals("STORED\r\nVALUE key 0 5\r\nvalue\r\nEND\r\nEND\r\n", answer);
			client.close();
			memcache.getStats();
			// The file is closed before it is read, and it has one line per getStats call.
			memcache.closeFile();
			assertArrayEquals(new double[] {1, 1, 2}, memcache.getHitRatio(), 0);
			assertEquals(2, Files.readAllLines(Paths.get("memcached.txt")).size());
		} finally {
			memcached.destroy();
		}
	}
}
