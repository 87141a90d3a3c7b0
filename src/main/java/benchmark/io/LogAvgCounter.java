/*
 * Gathers rows of float counters and, on each clearUp, writes one line holding the time in seconds
 * followed by the per-column mean of the gathered rows, then empties the buffer. closeFile flushes
 * any rows still pending before closing.
 */
package benchmark.io;

import java.util.ArrayList;

public class LogAvgCounter extends LogWriter {
	ArrayList<Float[]> counter = new ArrayList<Float[]>();
	long start;
	
	public LogAvgCounter(String filename, long start) {
		super(filename);
		this.start = start;
	}
	
	public void addValues(Float[] counts) {
		counter.add(counts);
	}
	
	public void clearUp() {
		clearUp(System.currentTimeMillis()-start);
	}
	
	public void clearUp(long offset, boolean use_offset) {
		// Same as the no-argument form but with offset milliseconds taken off the elapsed time.
		clearUp(System.currentTimeMillis()-start-offset);
	}
	
	public void clearUp(long custom_time) {
		float time = (float)(custom_time/1000.0);
		if(counter.size()>0) {
			// The first row fixes the column count; a later row with more entries raises
			// IndexOutOfBoundsException, which skips the write.
			Float[] sum = new Float[counter.get(0).length];
			for(int i=0;i<sum.length;i++)
				sum[i] = 0.0f;
			try {
				for(int i=0;i<counter.size();i++) {
					for(int j=0;j<counter.get(i).length;j++) {
						sum[j] += counter.get(i)[j];
					}
				}
				String tmp = "";
				for(int j=0;j<sum.length;j++) {
					// Rows {2,4} and {4,8} give "3.000 6.000 ".
					tmp += String.format("%.3f ",sum[j]/counter.size());
				}
				
				super.writeToFile(String.format("%.3f ",time)+tmp);
			}
			catch(IndexOutOfBoundsException e) {
				System.err.println("Index Out of Bounds Exception happened in LogAvgCounter.");
			}
			// The buffer is emptied even when the write was skipped, so a bad row affects only one
			// interval.
			counter.clear();
		}
	}
	
	@Override
	public void closeFile() {
		// Writes the mean of the rows collected since the last clearUp, so they are not lost at
		// close.
		clearUp();
		super.closeFile();
	}
}
