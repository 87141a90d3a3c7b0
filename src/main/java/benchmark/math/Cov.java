/*
 * Extends Average by also summing the squares of added values, and derives from that sum a squared
 * ratio, its square root, a variance and a deviation scaled by the mean.
 */
package benchmark.math;

public class Cov extends Average {
	private double sumOfSquares = 0;

    public void add(double value) {
        super.add(value);
        this.sumOfSquares += value * value;
    }
	
    public double getCov2() {
    	// Below ten values the ratio is not computed and 1.0 is returned, so getCov then gives 1.0
    	// as well.
    	if (size() < 10) {
    		// don't return a diff error if too less numbers were added 
    		return 1.0;
    	}
		return (size() * this.sumOfSquares) / (aggregate * aggregate) -1.0;
	}
	
    public double getCov() {
        return Math.sqrt(getCov2());
    }

	public double getVariance() {
    	long population = super.size();
        return this.sumOfSquares / population - mean() * mean();
    }
        
    public double getStdDev() {
        return getCov() * mean();
    }
}
