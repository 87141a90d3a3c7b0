package benchmark.thread;

import static org.junit.Assert.*;

import benchmark.main.RunTest;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class CatchUpTest {

	/** Closes a second that generated this load of that target, as the run does each second */
	static long second(CounterThread counter, long generated, int target) {
		counter.current_load = generated;
		counter.tester.highload = target;
		// run() is called directly, so the second is closed on this thread before missing is read.
		new StatisticThread(counter).run();
		return counter.counter.missing;
	}

	@Test
	public void missingLoadIsTakenFromTheGeneratedLoad() throws Exception {
		int closed;
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		Files.write(Paths.get("catchup_trace.txt"), List.of("/wiki/Main_Page"));
		Files.write(Paths.get("catchup_curve.txt"), List.of("5", "5"));
		RunTest tester = new RunTest("127.0.0.1", "catchup_trace.txt", "", 1, 0, 5, 5, "catchup_", 200, 1, closed, "catchup_curve.txt", 1, 0, null, true);
		CounterThread counter = new CounterThread(tester);
		// missing is reset so that the first second starts with no debt.
		counter.counter.missing = 0;
		// 3 of 5 leaves 2 missing. The next second's 7 covers the target plus those 2, leaving 0.
		assertEquals(2, second(counter, 3, 5));
		assertEquals(0, second(counter, 7, 5));
		// With catchup off, a short second adds nothing to missing.
		tester.catchup = false;
		assertEquals(0, second(counter, 3, 5));
	}
}
