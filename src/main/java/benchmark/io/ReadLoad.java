/*
 * Reads a load curve of one float per line, rescales it to the range minload..highload and steps
 * through it cyclically. getNextLoad advances the index and restarts the interval clock, and
 * getNormalizedLoad interpolates linearly towards the next value as time passes within the
 * interval.
 */
package benchmark.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ReadLoad {
	ArrayList<Float> loads = new ArrayList<Float>();
	float maximum=-1.0f, minimum=Float.MAX_VALUE;
	/**
	 * Starts before the first entry, so getNextLoad must be called before getCurrentLoad or
	 * getNormalizedLoad.
	 */
	int current_load=-1;
	float seconds_between_loads=-1;
	long last=-1;
	
	public ReadLoad(String file, int highload, int minload, int time, int repeats) {
		// Read load file
		last = System.currentTimeMillis();
		try {
			String line;
			BufferedReader reader = new BufferedReader(new FileReader(file));
			while ((line=reader.readLine()) != null) {	
				try {
					loads.add(Float.parseFloat(line));
					if( maximum<loads.get(loads.size()-1) )
						maximum = loads.get(loads.size()-1);
					if( minimum>loads.get(loads.size()-1) )
						minimum = loads.get(loads.size()-1);
				}
				catch(NumberFormatException e) {
					System.err.println("Cannot convert line to float '"+line+"': "+e.toString());
				}
			}
			normalizeLoad(highload, minload);
		}
		catch (IOException e) {
			System.err.println("Cannot read load file: '" + file + "' from class RealLoad");
			System.exit(-1);
		}
		
		// The run time is split over the steps between values across all repeats; 600 s with 11
		// values and 2 repeats gives 600/(10*2) = 30 s per value.
		seconds_between_loads = (float)time/((loads.size()-1)*repeats); // Repeat needed to load loads multiple times
		if(seconds_between_loads<1) { // Test load can change only for one second
			System.err.println("WARNING: Try to increase experiment overall time as it has to change the load for every second or less");
			seconds_between_loads=1;
		}
	
	}
	
	public void normalizeLoad(int highload, int minload) {
		// Normalize loads
		float ratio=0.0f;
		// A flat curve leaves ratio at 0, so every value becomes minload.
		if(maximum-minimum>0.0001)
			ratio = (highload-minload)/(maximum-minimum);
		for(int i=0;i<loads.size();i++) {
			// With values from 10 to 50 and target 20..200, ratio is 180/40 = 4.5, so 30 maps to
			// 20*4.5+20 = 110.
			loads.set(i, (loads.get(i)-minimum)*ratio+minload);
		}
	}
	
	public int getLoadSize() {
		return loads.size();
	}
	
	public int getSecondsBetweenLoads() {
		return (int) seconds_between_loads;
	}
	
	public float getMSecondsBetweenLoads() {
		return seconds_between_loads;
	}
	
	public float getCurrentLoad() {
		return loads.get(current_load);
	}
	
	public float getNormalizedLoad() {
		// With one value, or exactly one second per value, no interpolation is done.
		if(getLoadSize()<2 || seconds_between_loads==1)
			return getCurrentLoad();
		float diff = (float)((System.currentTimeMillis()-last)/1000.0);
		// location is the fraction of the interval elapsed: 15 s into a 30 s interval between 100
		// and 200 gives 0.5 and a load of 150.
		float location = diff/seconds_between_loads;
		return (loads.get(current_load)*(1-location) + getNext()*(location));	
	}

	public float getNext() {
		// The last value has no successor, so interpolation holds it constant.
		if(current_load+1>=loads.size())
			return loads.get(current_load);
		return loads.get(current_load+1);
	}
	
	public int getNextLoad() {
		last=System.currentTimeMillis();
		current_load++;
		// After the last value the index wraps to 0, repeating the curve.
		if(current_load>=loads.size())
			current_load=0;
		System.out.println("Setting next load: "+loads.get(current_load));
		return Math.round(loads.get(current_load));
	}
}
