/*
 * Accumulates double samples into a running total, count, min and max, and exposes mean, sum and
 * spread through the Range interface; reset returns every statistic to 0.
 */
package benchmark.math;

public class Average implements Range { 

	protected double aggregate;
	private long events;
	private double max;
	private double min;

	public Average () {
		reset();
	}

	public void reset() {
		aggregate = 0;
		events = 0;
		max=0;
		min=0;
	}

	public void add(double value) {
		aggregate += value;
		events++;

		// The first sample sets both bounds, so min and max never compare against the zero left by
		// reset.
		if(events==1) {
			min=value;
			max=value;
		}
		else {
			max = (value > max ? value : max);
			min = (value < min ? value : min);
		}
	}

	public double mean() {
		if(events == 0) {
			return 0;
		}
		return aggregate / events; 
	}

	public double sum() {
		if(events == 0) {
			return 0;
		}
		return aggregate;
	}

	public final long size() {
		return events;
	}

	@Override
	public final double getMax() {
		return max;
	}

	@Override
	public final double getMin() {
		return min;
	}

	@Override
	public final double getRange() {
		return getMax() - getMin();
	}
}
