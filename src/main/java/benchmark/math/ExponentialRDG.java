package benchmark.math;

import org.uncommons.maths.random.XORShiftRNG;

/**
 * Exponential Distribution (Model for Interarrival time)<br>
 * Mean      = 1 / a  <br>
 * Variance  = 1 / a^2<br>
 * Density   = a*exp (-at)<br>
 * 			   where a = mean^(-1);
 *
 */
public class ExponentialRDG {

	/**
	 * An exponential's variance equals mean squared, so its SCV is always 1.
	 */
	public double getScv(){
		return 1.0;
	}
	
	/**
	 * To store the <code>mean</code> of the distribution
	 */
	protected final double mean;
	
	/**
	 * Static, so all instances draw from one shared sequence.
	 */
	protected static final XORShiftRNG random = new XORShiftRNG();
	
	public ExponentialRDG( double mean ) {
		this.mean = mean;
	}

	/**
	 * Gets the mean of the distribution.
	 * @return Returns the mean.
	 */
	public final double getMean() {
		return mean;
	}
	

	/**
	 * Exponential Distribution (Model for Interarrival time)<br>
	 * Mean      = 1 / a  <br>
	 * Variance  = 1 / a^2<br>
	 * Density   = a*exp (-at)<br>
	 * 			   where a = mean^(-1);
	 * <br><br>
	 * Generate double using the given source of randomness and mean.<br>
	 * Density   = (1/a)exp (-t/a), where a = Mean.
	 */
	public double generateDeviate() {
		return expD(mean);
	}
	
	/**
	 * <code>expD</code> is the inverse-cdf method to produce exp r.v.<br>
	 * Uses Formula: F_expo(t) = 1-exp(-t/mean) with cdf: [0,1]
	 * @param mean to produce.
	 * @return a random double
	 * expD is the inverse-cdf method to produce exp r.v.
	 * -nu*log(U(0,1])  ;  where U is uniform distribution in [0, 1]
	 */
	protected final double expD( double mean ) {
		// nextDouble lies in [0,1), so 1-U lies in (0,1], the log never sees zero, and results are
		// at least 0. Mean 2 with U=0.5 gives about 1.386.
		return -mean * Math.log( 1.0-nextRandom() );
	}
	
	protected static final double nextRandom() {
		return random.nextDouble();
	}
	
	/**
	 * A mean of 4 gives a rate of 0.25.
	 */
	public final double getRate() {
		return 1/getMean();
	}

	
}
