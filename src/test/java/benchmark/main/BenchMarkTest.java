package benchmark.main;

import static org.junit.Assert.*;

import benchmark.io.RunCommand;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BenchMarkTest {
	static HttpServer server;
	/**
	 * Requests are handled on pool threads, so the list must be synchronized.
	 */
	static List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	static String printed;

	/** Runs BenchMark.main as a user would and returns what it printed */
	static String run(String... args) {
		// The old streams are put back even if main throws, so later output is not lost.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		System.setErr(new PrintStream(buffer, true));
		try {
			BenchMark.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	static long count(String path) {
		return paths.stream().filter(path::equals).count();
	}

	@BeforeClass
	public static void runBenchmark() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			paths.add(path);
			// The X-Cache header is what the run counts as a Squid hit.
			if (path.equals("/hit")) {
				exchange.getResponseHeaders().add("X-Cache", "HIT from test");
			}
			// The body is the path itself, and "/missing" is answered with 404 so it lands in the
			// error log.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.length());
			exchange.getResponseBody().write(path.getBytes());
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		Files.write(Paths.get("run_high.txt"), List.of("/hit", "/plain"));
		Files.write(Paths.get("run_low.txt"), List.of("/missing"));
		Files.write(Paths.get("run_curve.txt"), List.of("1", "2", "3", "4"));
		// The whole benchmark runs once here, and every test reads the files and output it leaves
		// behind.
		printed = run("-sut", "http://127.0.0.1:" + server.getAddress().getPort(), "-hightrace", "run_high.txt", "-lowtrace", "run_low.txt",
				"-highload", "1", "-lowload", "1", "-curve", "run_curve.txt", "-minload", "3", "-maxload", "6",
				"-timeout", "2000", "-seed", "5", "-t", "4", "-r", "1", "-o", "run_");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void runLogsWhatTheServerAnswered() throws Exception {
		assertTrue(count("/hit") > 0 && count("/plain") > 0 && count("/missing") > 0);
		// Every request must be one of the three paths in the traces.
		assertEquals(paths.size(), count("/hit") + count("/plain") + count("/missing"));
		// Each 200 answer gives one success line. Each 404 gives one error line that ends with the
		// low-trace tag "l".
		assertEquals(count("/hit") + count("/plain"), Files.readAllLines(Paths.get("run_success.txt")).size());
		List<String> errors = Files.readAllLines(Paths.get("run_error.txt"));
		assertEquals(count("/missing"), errors.size());
		for (String line : errors) {
			assertTrue(line, line.contains("-404- /missing l"));
		}
		assertTrue(printed, printed.contains("Squid hits           : " + count("/hit") + "/" + (count("/hit") + count("/plain"))));
	}

	@Test
	public void plotsAreDrawnAndPacked() throws Exception {
		// Every plot named in plot/plot.txt must exist and be non-empty.
		Matcher output = Pattern.compile("set output \"(plot/.*\\.eps)\"").matcher(Files.readString(Paths.get("plot/plot.txt")));
		int plots = 0;
		for (; output.find(); plots++) {
			assertTrue(output.group(1), Files.size(Paths.get(output.group(1))) > 0);
		}
		assertEquals(12, plots);
		// "-tzf" lists a gzip archive, so plot.tar is expected to be compressed.
		Process tar = new ProcessBuilder("tar", "-tzf", "plot.tar").start();
		List<String> packed = List.of(new String(tar.getInputStream().readAllBytes()).split("\n"));
		for (String file : List.of("run_success.txt", "run_response_avg.txt", "run_load.txt.avg", "run_dispersion_ar.txt", "plot/ar.eps")) {
			assertTrue(file, packed.contains(file));
		}
	}

	@Test(timeout = 20000)
	public void commandsThatFillTheirErrorStreamStillEnd() throws Exception {
		// 200000 bytes on stderr is more than a pipe buffer holds, so the command only ends if
		// that stream is drained while it runs. The timeout turns a hang into a failure.
		Files.write(Paths.get("noisy.sh"), List.of("yes | head -c 200000 >&2", "echo done"));
		RunCommand command = new RunCommand("sh noisy.sh");
		assertEquals("done\n", command.getOutput());
		assertEquals(200000, command.getErrorOutput().length());
		assertEquals(0, command.getCode());
	}

	@Test
	public void missingCurveIsReportedWithTheUsage() {
		// With no -curve the run stops, prints the usage and writes no result files.
		String printed = run("-sut", "http://127.0.0.1:1", "-hightrace", "run_high.txt", "-o", "nocurve_");
		assertTrue(printed.contains("-curve is not defined or wrong value is used"));
		assertTrue(printed.contains(new BenchMark().toString()));
		assertFalse(Files.exists(Paths.get("nocurve_success.txt")));
	}
}
