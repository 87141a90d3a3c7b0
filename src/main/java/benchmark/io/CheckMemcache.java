/*
 * Polls a memcached server's text "stats" output and logs one row per successful poll to
 * memcached.txt through LogWriter. The first poll that reaches END becomes the baseline, so later
 * counts are deltas since then. hits_prev and misses_prev keep the previous poll's counters for
 * the per-poll figures. getValues turns the latest counters into the logged row, and getHitRatio
 * and getHitRatioPrev supply the hit/miss totals used both there and in the console summary.
 */
package benchmark.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class CheckMemcache extends LogWriter {
	/**
	 * Connect timeout in milliseconds.
	 */
	int timeout = 8000;
	
	long cmd_get  = 0;
	long cmd_set  = 0;
	long hits  = 0;
	long misses  = 0;
	long read  = 0;
	long written  = 0;
	long max  = 0;
	long used  = 0;
	long free = 0;
	long curr_items = 0;
	long total_items = 0;
	long start;
	
	/**
	 * Until the first complete response arrives, the *_start fields stay 0. After it they hold
	 * that poll's counters, which getValues and getHitRatio subtract.
	 */
	boolean first_run = true;
	long cmd_get_start = 0;
	long cmd_set_start = 0;
	long hits_start = 0;
	/**
	 * Counters from the poll before the latest one, so getHitRatioPrev measures only the change
	 * between two consecutive polls.
	 */
	long hits_prev = 0;
	long misses_start = 0;
	long misses_prev = 0;
	long read_start = 0;
	long written_start = 0;
	
	String ip;
	int port=11211;
	
	public CheckMemcache(String ip_address, int port_number, long start_time) {
		super("memcached.txt");
		start=start_time;
		ip = ip_address;
		port = port_number;
	}
	
	public void getStats() {
		boolean success=false;
		Socket mem = new Socket();
		String line;
		String[] col;
		try {
			mem.connect(new InetSocketAddress(ip, port), timeout);
			PrintWriter out = new PrintWriter(mem.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(mem.getInputStream()));
			// Memcached answers "stats" with lines of the form "STAT name value" terminated by
			// "END".
			out.write("stats\n");
			out.flush();
			while( (line = in.readLine())!=null) {
				if(line.startsWith("STAT")) {
					// The name is the second token and the value is taken from the last token, so
					// "STAT get_hits 42" updates get_hits to 42.
					col = line.split(" ");
					try {
						long value = Long.parseLong(col[col.length-1]);
						parseOutput(col[1], value);
					}
					catch(NumberFormatException e) {
						// Non-numeric statistics are skipped
					}
				}
				if(line.startsWith("END")) {
					// Baselines are captured at the END of the first complete response. Setting
					// the prev fields to the same values makes that poll's per-poll delta zero.
					if(first_run) {
						first_run=false;
						cmd_get_start=cmd_get;
						cmd_set_start=cmd_set;
						hits_start=hits;
						misses_start=misses;
						read_start=read;
						written_start=written;
						hits_prev=hits_start;
						misses_prev=misses_start;
					}
					success=true;
					break;
				}
			}
			mem.close();
		}
		catch(UnknownHostException e) {
			System.err.println("Cannot connect with memcached '"+ip+"': "+e.toString());
		}
		catch(IOException e) {
			System.err.println("Cannot read from memcached '"+ip+"': "+e.toString());
		}
		// The summary is printed even when the poll failed, using the counters left from the last
		// successful one.
		System.out.printf("[MEM] Total: %d/%d (%.2f%%) Last 60 seconds: %d/%d (%.2f%%)\n",
				(int)getHitRatio()[0], (int)getHitRatio()[2], getHitRatio()[0]/getHitRatio()[2]*100,
				(int)getHitRatioPrev()[0], (int)getHitRatioPrev()[2], getHitRatioPrev()[0]/getHitRatioPrev()[2]*100);
		// A row is logged only when END was reached; it starts with seconds since start to three
		// decimals, e.g. 12345 ms gives "12.345 ".
		if(success)
			super.writeToFile(String.format("%.3f ", (System.currentTimeMillis()-start)/1000.0)+objectToString(getValues()));
	}
	
	private void parseOutput(String name, long value) {
		if(name.equals("cmd_get"))
			cmd_get = value;
		else if(name.equals("cmd_set"))
			cmd_set = value;
		else if(name.equals("get_hits")) {
			// The old value is kept before overwriting, giving the per-poll difference.
			hits_prev = hits;
			hits = value;
		}
		else if(name.equals("get_misses")) {
			misses_prev = misses;
			misses = value;
		}
		else if(name.equals("bytes_read"))
			read = value;
		else if(name.equals("bytes_written"))
			written = value;
		else if(name.equals("limit_maxbytes"))
			max = value;
		else if(name.equals("bytes")) {
			used = value;
			// free uses max as it is at this moment, so it reflects limit_maxbytes only if that
			// line was parsed in this or an earlier response.
			free = max-used;
		}
		else if(name.equals("curr_items"))
			curr_items = value;
		else if(name.equals("total_items"))
			total_items = value;
	}
	
	/**
	 * Doubles get two decimals, and every other value is printed with its default string form;
	 * each is followed by a space.
	 */
	public String objectToString(Object[] objects) {
		String tmp = "";
		for(int j=0;j<objects.length;j++) {
			if(objects[j] instanceof Double)
				tmp += String.format("%.2f ", objects[j]);
			else
				tmp += objects[j]+" ";
		}
		return tmp;
	}
	
	public Object[] getValues() {
		// Rates are per second since the start time given to the constructor, not since the first
		// poll; 500 new hits after 100 s give 5.00.
		double diff = (System.currentTimeMillis() - start) / 1000.0;
		// Memory figures are converted from bytes to MiB, so 67108864 becomes 64.00.
		return new Object[] {max/1024.0/1024.0,
				free/1024.0/1024.0,
				used/1024.0/1024.0,
				curr_items,
				total_items,
				hits - hits_start, misses - misses_start, cmd_get - cmd_get_start, cmd_set - cmd_set_start, read - read_start, written - written_start,
				(hits - hits_start)/diff, (misses - misses_start)/diff,
				(cmd_set - cmd_set_start)/diff, (cmd_get - cmd_get_start)/diff,
				getHitRatio()[0], getHitRatio()[1], getHitRatio()[2], getHitRatio()[0]/getHitRatio()[2]*100,
				getHitRatioPrev()[0], getHitRatioPrev()[1], getHitRatioPrev()[2], getHitRatioPrev()[0]/getHitRatioPrev()[2]*100};
	}
	
	public double[] getHitRatio() {
		return new double[] {hits - hits_start,
				misses - misses_start,
				hits - hits_start + misses - misses_start};
	}
	
	/**
	 * Hits, misses and their sum since the previous poll.
	 */
	public double[] getHitRatioPrev() {
		return new double[] {hits - hits_prev,
				misses - misses_prev,
				hits - hits_prev + misses - misses_prev};
	}
}
