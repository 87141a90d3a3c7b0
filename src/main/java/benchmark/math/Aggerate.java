/*
 * Accumulates integer millisecond samples, with addValue synchronized, tracking count, min, max,
 * total and a block mean that restarts every 10000 values.
 */
package benchmark.math;

public class Aggerate {

	long aggerate;
	int min;
	int max;
	long sum, avg, avgsum, avgcount;
	
	public Aggerate() {
		reset();
	}
	
	public void reset() {
		this.aggerate = 0;
		this.min = -1;
		this.max = -1;
		this.sum = 0;
		this.avg = 0;
		this.avgsum=0;
		this.avgcount=0;
	}
	
	public String toString() {
		return ("Agg: " + aggerate + " Min: " + min + " Max: " + max + " Sum: " + sum + " Mean (RT): " + getMean() + " Avg: " + getAvg());
	}
	
	synchronized public void addValue(int ms) {
		// The first sample seeds min and max, replacing the -1 placeholders set by reset.
		if (aggerate == 0) {
			min = ms;
			max = ms;
		}
		
		aggerate++;
		avgcount++;
		sum += ms;
		avgsum += ms;
		
		// every 10000 values the running block average is stored and the block restarts
		if(avgcount % 10000==0) {
			avg = avgsum/avgcount;
			avgsum = 0;
			avgcount = 0;
		}
		
	    if (ms < min) {
	      min = ms;
	    } else if (ms > max) {
	      max = ms;
	    }
	}
	
	public int getMax() {
		return max;
	}
	
	public int getMin() {
		return min;
	}
	
	public long getMean() {
		if(aggerate>0) {
			return sum / aggerate;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * While avg is 0, returns the partial block's mean, or -1 with no samples; otherwise it blends
	 * the stored block mean with the partial one, e.g. stored 50 and 300 over 10 gives (50+30)/2 =
	 * 40.
	 */
	public long getAvg() {
		if(avg==0) {
			if(avgcount>0) {
				return avgsum/avgcount;
			}
			else {
				return -1;
			}
		} else {
			if(avgcount>0) {
				return (avg + (avgsum/avgcount))/2;
			}
			else {
				return avg;
			}
		}
	}
}
