package benchmark.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathTest {

	static double meanOf(ExponentialRDG generator) {
		double sum = 0;
		// 200000 samples keep the sample mean within 1 of 40.
		for (int i = 0; i < 200000; i++) {
			sum += generator.generateDeviate();
		}
		return sum / 200000;
	}

	@Test
	public void deviatesHaveTheirMeanAndCovIsComputed() {
		assertEquals(40, meanOf(new ExponentialRDG(40)), 1);
		assertEquals(40, meanOf(new LogNormalRDG(40, 0.5)), 1);

		Cov cov = new Cov();
		for (int i = 1; i <= 10; i++) {
			cov.add(i);
		}
		assertEquals(5.5, cov.mean(), 1e-9);
		// This is the variance over n (82.5 / 10), and the cov is the std dev divided by the mean.
		assertEquals(8.25, cov.getVariance(), 1e-9);
		assertEquals(Math.sqrt(8.25) / 5.5, cov.getCov(), 1e-9);
		assertEquals(Math.sqrt(8.25), cov.getStdDev(), 1e-9);
	}
}
