/*
 * Declares the bounds of a set of values and their spread.
 */
package benchmark.math;

public interface Range {

	public abstract double getMax();

	public abstract double getMin();

	public abstract double getRange();

}
