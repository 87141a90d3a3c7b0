/*
 * Keeps a running sum, count and every added value so the mean and both population and sample
 * standard deviations are recomputed on demand; clearValues resets all three together.
 */
package benchmark.math;

import java.util.ArrayList;

public class StandardDeviation {
	long sum;
	long aggerate;
	ArrayList<Long> numbers = new ArrayList<Long>();
	
	public StandardDeviation() {
		sum=0;
		aggerate=0;
	}

	
	public void addValue(long ms) {
		sum += ms;
		aggerate++;
		numbers.add(ms);
	}
	
	public double getMean() {
		return (double) sum / aggerate;
	}
	
	double getSumOfDeviations() {
		double sum = 0;
		double avg = getMean();
		for (int i = 0; i < numbers.size(); i++) {
			sum += Math.pow(numbers.get(i) - avg, 2);
		}
		return sum;
	}
	
	double getRootAverage(boolean isPopulation) {
		if(isPopulation) {
			return getSumOfDeviations() / aggerate;
		}
		else {
			// Sample form divides by n-1; e.g. values 2 and 4 give mean 3 and squared deviations
			// 2, so population variance 1 and sample 2.
			return getSumOfDeviations() / (aggerate - 1);
		}
	}
	
	double getPopulationStdDev() {
		// -1 marks too few values, as in getSampleStdDev, which needs at least two.
		if(aggerate<1)
			return -1;
		return Math.sqrt(getRootAverage(true));
	}
	
	public double getSampleStdDev() {
		if(aggerate<2)
			return -1;
		return Math.sqrt(getRootAverage(false));		
	}

	public void clearValues() {
		sum=0;
		aggerate=0;
		numbers.clear();		
	}
}
