/*
 * Builds a histogram of added values in buckets 2*interval wide, while Average keeps the running
 * mean. compare maps a value to its bucket and widens the occupied range minI..maxI. add counts
 * the value and tracks the smallest and largest post-increment counts. cast can then scale every
 * occupied bucket by the count of the mean's bucket. saveResults writes the outcome.
 */
package benchmark.math;

import benchmark.io.LogWriter;

public class Dispersion extends Average{
	private double interval;
	private double[] counter;
	private int minI, maxI;
	private double minD, maxD, minCastD, maxCastD;
	private int i;
	private double j;
	private int size = 500000;
	private int variant;
	private boolean casted;

	/**
	 * 
	 * @param Interval half the width [ms] of the buckets the added values are counted in
	 * @param Variant selects how a bucket position is mapped back to a value
	 */
	public Dispersion(double Interval, int Variant) {
		interval = Interval;
		variant = Variant;
		counter = new double[size];
		for(int f=0; f<size; f++) {
			counter[f] = 0;
		}
		casted = false;
	}

	/**
	 * Bucket is floor(Value/(2*interval)); e.g. interval 0.5 and Value 3.7 give j 3.7, i 3, and
	 * 3.0<=3.7<4.0 holds, so 3. A negative Value fails the check and returns -1. minI/maxI are
	 * seeded while Average is still empty, which is why add calls compare before super.add.
	 */
	private int compare(double Value) {
		j = Value/(2*interval);
		i = (int) j;
		if(Value>=(2*interval*i) && Value<(2*interval*(i+1))) {
			if(i>=counter.length)
				return i;
			if(super.size()==0) {
				minI = i;
				maxI = i;
			}
			else {
				maxI = i>maxI ? i:maxI;
				minI = i<minI ? i:minI;
			}
			return i;
		}
		return -1;
	}
	
	/**
	 * Every variant returns 2*interval*Position, the lower edge of the bucket; e.g. interval 0.5
	 * and Position 3 give 3.0.
	 */
	private double getValue(int Position) {
		double x = Position;
		if(variant == 1) {
			return 2*interval*x;
		}
		if(variant == 2) {
			return interval*(2*x);
		}
		if(variant == 3) {
			return 2*interval*x;
		}
		return interval*(2*x);
	}
	/**
	 * Divides the whole dispersion by the count of the bucket that contains the mean of all values
	 * @return true if worked, false if not (e.g. that bucket is empty)
	 */
	public boolean cast() {
		if(compare(super.mean())>counter.length) {
			System.err.println("Casting mean value is bigger than array size");
			return false;
		}
		double weight = counter[ compare(super.mean()) ];
		if(weight == 0) {
			casted = false;
			return false;
		}
		// Cast extremes come from the uncast counts, so they must be taken before the loop
		// rescales the counters.
		minCastD = getMinDisp()/weight;
		maxCastD = getMaxDisp()/weight;
		for(int k = minI; k<=maxI; k++) {
			if(!Double.isNaN(counter[k]))
				counter[k]= counter[k]/weight;
		}
		casted = true;
		return true;
	}
	
	public void saveResults(String mean_file, String result_file) {
		LogWriter mean = new LogWriter(mean_file);
		mean.writeToFile(String.format("%.3f %.3f", printAvg(), counter[compare(super.mean())]));
		mean.closeFile();
		
		LogWriter results = new LogWriter(result_file);
		// One line per occupied bucket, lower edge then count, capped at the array size.
		for(int i = minI; i<=maxI && i<size; i++) {
			results.writeToFile(String.format("%.3f %.3f", getValue(i), counter[i]));
		}
		results.closeFile();
	}
	
	public void add(double Value) {
		// Values whose bucket falls beyond the array are dropped before Average sees them, so they
		// do not shift the mean.
		if(compare(Value)>=counter.length) {
			return;
		}
		super.add(Value);
		try {
			double val = (counter[compare(Value)]+=1);
			
			// minD/maxD compare only the count of the bucket just incremented, so each reflects a
			// count at the moment it was reached.
			if(super.size()==1) {
				minD = val;
				maxD = val;
			}
			else {
				maxD = val>maxD ? val:maxD;
				minD = val<minD ? val:minD;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println(e.getLocalizedMessage());
		}
	}

	public double printAvg() {
		return getValue(compare(super.mean()));
	}
	
	public double getMinDisp(){
		return minD;
	}
	
	public double getMaxDisp(){
		return maxD;
	}
	
	public double getMinCastDisp(){
		if(isCasted()) {
			return minCastD;
		} else {
			return minD;
		}
	}
	
	public double getMaxCastDisp(){
		if(isCasted()) {
			return maxCastD;
		} else {
			return maxD;
		}
	}

	public boolean isCasted() {
		return casted;
	}
}
