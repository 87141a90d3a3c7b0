/*
 * Holds public tally fields for request outcomes; reset clears all of them, while resetSeconds
 * clears only the four per-second fields.
 */
package benchmark.math;

public class SimpleCounter {
	
	public int threads = 0;
	public long errors = 0;
	public long success = 0;
	public long timeouts = 0;
	public long over_one_second = 0;
	public long squid_hits_second = 0;
	public long missing = 0;
	public long squid_hit = 0;
	public long response_one_second = 0;
	public long responses_one_second = 0;
	
	public SimpleCounter() {
		reset();
	}
	
	public void reset() {
		threads = 0;
		errors = 0;
		success = 0;
		timeouts = 0;
		missing = 0;
		squid_hit = 0;
		resetSeconds();
	}
	
	public void resetSeconds() {
		over_one_second = 0;
		squid_hits_second = 0;
		response_one_second = 0;
		responses_one_second = 0;
	}
	
	/**
	 * Counts each finished request as a success, error or timeout; missing and squid_hit are not
	 * included.
	 */
	public long getAllHits() {
		return (success + errors + timeouts);
	}
}
