package benchmark;

import static org.junit.Assert.*;

import benchmark.io.ReadLoad;
import benchmark.io.ReadTrace;
import benchmark.logic.TraceRandomize;
import benchmark.math.Dispersion;
import benchmark.mediawiki.MediaWiki;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class RulesTest {

	@Test
	public void curveIsNormalisedBetweenMinAndMaxLoad() throws Exception {
		// The three points are mapped onto 2..4 (0→2, 5→3, 10→4), and after the last point the
		// curve starts again at the first.
		Files.write(Paths.get("rules_curve.txt"), List.of("0", "5", "10"));
		ReadLoad load = new ReadLoad("rules_curve.txt", 4, 2, 20, 1);
		assertEquals(10, load.getSecondsBetweenLoads());
		assertEquals(2, load.getNextLoad());
		assertEquals(3, load.getNextLoad());
		assertEquals(4, load.getNextLoad());
		assertEquals(2, load.getNextLoad());
		// A period of 1 still gives 1 second between loads, never 0.
		assertEquals(1, new ReadLoad("rules_curve.txt", 4, 2, 1, 1).getSecondsBetweenLoads());
	}

	@Test
	public void seedZeroGoesThroughTheTraceInOrder() throws Exception {
		List<String> lines = List.of("/a", "/b", "/c");
		Files.write(Paths.get("rules_trace.txt"), lines);
		ReadTrace trace = new ReadTrace("rules_trace.txt", 0);
		// The first line drawn is only a starting point; each later draw must be the next line,
		// wrapping from the last line back to the first.
		int previous = lines.indexOf(trace.getNextTrace());
		for (int i = 0; i < 6; i++) {
			int next = lines.indexOf(trace.getNextTrace());
			assertEquals((previous + 1) % 3, next);
			previous = next;
		}
	}

	@Test
	public void tracesAreMixedByTheirPortions() throws Exception {
		Files.write(Paths.get("rules_high.txt"), List.of("/high"));
		Files.write(Paths.get("rules_low.txt"), List.of("/low"));
		ReadTrace high = new ReadTrace("rules_high.txt", 7), low = new ReadTrace("rules_low.txt", 7);
		Dispersion low_dispersion = new Dispersion(0.5, 2), high_dispersion = new Dispersion(0.5, 2);

		// Portions 3 and 1 send about 3 of every 4 requests to the high trace, so the high share
		// is checked as 0.75 within 0.03 over 4000 draws.
		TraceRandomize both = new TraceRandomize(high, low, 3, 1, 7);
		for (int i = 0; i < 4000; i++) {
			String[] next = both.getNextTrace(low_dispersion, high_dispersion);
			assertEquals(next[1].equals("h") ? "/high" : "/low", next[0]);
		}
		assertEquals(0.75, (double) both.getHighcount() / both.getSum(), 0.03);

		// With no high trace, every request comes from the low trace and is tagged "l".
		TraceRandomize only_low = new TraceRandomize(null, low, 3, 1, 7);
		for (int i = 0; i < 100; i++) {
			assertArrayEquals(new String[] {"/low", "l"}, only_low.getNextTrace(low_dispersion, high_dispersion));
		}
		assertEquals(0, only_low.getHighcount());
	}

	@Test
	public void dispersionKeepsItsFirstBucketAndSkipsValuesBeyondItsBuckets() throws Exception {
		Dispersion dispersion = new Dispersion(0.5, 2);
		// 600000 lies beyond the buckets and is dropped, while each of the other three values
		// fills one bucket of its own.
		for (double value : new double[] {1.2, 2.5, 600000, 3.8}) {
			dispersion.add(value);
		}
		assertTrue(dispersion.cast());
		dispersion.saveResults("rules_dispersion_mean.txt", "rules_dispersion.txt");
		assertEquals(List.of("1.000 1.000", "2.000 1.000", "3.000 1.000"), Files.readAllLines(Paths.get("rules_dispersion.txt")));
	}

	@Test
	public void clientTellsTimeoutsFromFailures() throws Exception {
		// The bound socket never accepts, so the connect can succeed but no answer comes, and
		// after 300 ms doGET returns false.
		try (ServerSocket silent = new ServerSocket(0)) {
			MediaWiki media = new MediaWiki("127.0.0.1", silent.getLocalPort(), 300);
			assertFalse(media.doGET("/wiki/Main_Page"));
		}
		int closed;
		// Closing the socket frees the port, so the connect is refused and doGET returns true with
		// response code -1.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		MediaWiki media = new MediaWiki("127.0.0.1", closed, 300);
		assertTrue(media.doGET("/wiki/Main_Page"));
		assertEquals(-1, media.lastResponseCode);
	}
}
