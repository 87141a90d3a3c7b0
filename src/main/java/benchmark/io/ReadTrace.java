/*
 * Loads request paths from a trace file, one per line, and hands them out either in file order,
 * cycling, or at random from a seeded generator.
 */
package benchmark.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ReadTrace {
	ArrayList<String> traces = new ArrayList<String>();
	Random random;
	int seed;
	int current=0;
	
	/**
	 * Any read failure prints the error and ends the process with status -1.
	 */
	public ReadTrace(String trace, int seed) {
		random = new Random(seed);
		this.seed = seed;
		try {
			String line;
			BufferedReader reader = new BufferedReader(new FileReader(trace));
			while ((line=reader.readLine()) != null) {
				if(line.startsWith("/")==false) {
					new Exception("Line starting with wrong character. Traces should be '/mediawiki/index.php/Main_Page'");
				}
				traces.add(line);
			}
			reader.close();
		}
		catch (IOException e) {
			System.err.println("Error in loading trace file '" + trace + "' in class TraceLoad: " + e.toString());
			System.exit(-1);
		}
	}
	
	public int getTracesSize() {
		return traces.size();
	}
	
	public String getNextTrace() {
		// A seed of zero selects file order: current is raised before the read, so three traces
		// give indices 1, 2, 0, 1. Any other seed picks uniformly. Both paths need a non-empty
		// list.
		if(seed==0) {
			current++;
			if(current>=traces.size())
				current=0;
			return traces.get(current);
		}
		else 
			return traces.get(random.nextInt(traces.size()));
	}
}
