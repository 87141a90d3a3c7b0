/*
 * Builds a gnuplot script of fixed charts from the data files named by the RunTest instance, runs
 * gnuplot on it, and packs the data files and plot directory into plot.tar. The constructor does
 * all the work in order: it recreates the output directory, writes plot.txt by joining the command
 * blocks returned by createPlot, closes the script, runs gnuplot on it and then archives. The
 * memcached charts are only added when tester.mem is set. Each block sets its own title, labels,
 * output file and y range before its plot command.
 */
package benchmark.graph;

import benchmark.io.RunCommand;
import benchmark.main.RunTest;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class GnuPlot {
	/**
	 * Prefix joined directly onto file names, so it must keep its trailing slash; every EPS file
	 * and plot.txt land under it.
	 */
	String dir = "plot/";
	
	public GnuPlot(RunTest tester) {
		try {
			// Construct a temporary directory
			new RunCommand("rm -rf " + dir);
			new RunCommand("mkdir " + dir);
			BufferedWriter writer = new BufferedWriter(new FileWriter(dir+"plot.txt"));
			// The blocks run in the order they are joined here, each drawing one EPS file. In the
			// memcached charts the column numbers follow CheckMemcache's row: column 1 is elapsed
			// seconds and column k holds getValues()[k-2], so 17 to 19 are hits, misses and total
			// since the first poll, 20 is their percentage, and 21 to 24 are the same figures
			// since the previous poll.
			writer.write("set term postscript eps enhanced\n" +
					"#set xrange [0.0:60.086]\n" +
					"set pointsize 1.5\n" +
					
					// Print arrivale rates
					createPlot("Arrival rate during experiment","fps", 
							new String[] {tester.response_avg, tester.response_avg, tester.response_avg, tester.response_avg}, 
							new int[] {3, 4, 5, 6}, new String[]{"defined curve (fps)", "arrivale rate (fps)", "over one second (fps)", "squid hits (fps)"}, 
							new String[]{"l", "l", "l", "l"}, "ar.eps", 0, true) +
					
					// Print average response times
					createPlot("Response time during experiment (seperated)","ms/ms",
							new String[]{tester.success, tester.error}, new int[]{2, 2}, new String[] {"response time success (s)", "response time failures (s)"},
							new String[]{"points", "points"}, "rt_suc_err.eps", 0, true) +
					
					// Print arrivale times
					createPlot("Arrival time during experiment","ms", 
							new String[]{tester.loadlog+".avg"}, new int[] {2}, new String[] {"response time (ms)"}, new String[]{"l"}, "ar_ms.eps", 0, true) +
					
					// Print response time on 1 second only and only of sucessful requests
					createPlot("Response time during experiment (up to 1 s, successes only)","ms",
							new String[]{tester.success}, new int[]{2}, new String[] {"response time successes (s)"},
							new String[]{"points"}, "rt_suc_1s.eps", 1000, true) +
					
					// Print generated load
					createPlot("Generated load distribution in time","load", 
							new String[]{tester.response}, 
							new int[]{2}, new String[]{"generated load (fps)"}, new String[]{"l"}, "rLoad.eps", 0, true) +
					
					// Print normalized load
					createPlot("Normalized load distribution in time","load", 
							new String[]{tester.response}, 
							new int[]{3}, new String[]{"normalized load (fps)"}, new String[]{"l"}, "nLoad.eps", 0, true) +
					
					// Print comparison between normalized, generated and defined load
					createPlot("Normalized and generated load distribution in time","load", 
							new String[]{tester.response, tester.response, tester.response, tester.response},
							new int[]{3, 2, 10, 4}, 
							new String[]{"normalized load (fps)", "generated load (fps)", "defined curve (fps)", "responsive load (fps)"}, 
							new String[]{"l", "l", "l", "l"}, 
							"nLoad_rLoad.eps", 
							0, true) +
					
					// Print memcached hits and misses
					((tester.mem!=null)?
						createPlot("Memcached hits","unit", 
							new String[]{"memcached.txt", "memcached.txt", "memcached.txt"}, 
							new int[]{17, 18, 19}, new String[]{"hits", "misses", "total"}, new String[]{"l", "l", "l"}, "memcached_total.eps", 0, true) +
						createPlot("Memcached hits/total percentage","%%", 
									new String[]{"memcached.txt" }, 
									new int[]{20}, new String[]{"percentage of the hits"}, new String[]{"l"}, "memcached_percentage.eps", 0, true) +
						createPlot("Memcached hits","unit", 
									new String[]{"memcached.txt", "memcached.txt", "memcached.txt"}, 
									new int[]{21, 22, 23}, new String[]{"hits", "misses", "total"}, new String[]{"l", "l", "l"}, "memcached_60sec.eps", 0, true) +
						createPlot("Memcached hits/total percentage","%%", 
								new String[]{"memcached.txt" }, 
								new int[]{24}, new String[]{"percentage of the hits"}, new String[]{"l"}, "memcached_60sec_percentage.eps", 0, true)
					: "") +
					
					// Dispersions
					createPlot("Incoming arrivale rate dispersion","incoming arrivale rate intensivity normalized to mean value", 
							new String[]{tester.dispersion_in_ar, tester.dispersion_in_ar_mean}, new int[] {2, 2}, new String[] {"incoming arrivale rate dispersion", "average value"}, new String[]{"lines", "circle"}, "dispersion_ar.eps", 0, false) +
					createPlot("Low/High traffic dispersion","low/high traffic rate intensivity normalized to mean value", 
							new String[]{tester.dispersion_low, tester.dispersion_low_mean, tester.dispersion_high, tester.dispersion_high_mean}, new int[] {2, 2, 2, 2}, new String[] {"low traffic dispersion", "low traffic average value", "high traffic dispersion", "high traffic average value"}, new String[]{"lines", "circle", "lines", "circle"}, "dispersion_randomURL.eps", 0, false) +
					createPlot("Response time dispersion","response time intensivity normalized to mean value", 
							new String[]{tester.dispersion_response, tester.dispersion_response_mean}, new int[] {2, 2}, new String[] {"response time dispersion", "response time average value"}, new String[]{"lines", "circle"}, "dispersion_response.eps", 0, false) + 
					createPlot("Timeout dispersion","timeout intensivity normalized to mean value", 
							new String[]{tester.dispersion_timeout, tester.dispersion_timeout_mean}, new int[] {2, 2}, new String[] {"timeout dispersion", "average value"}, new String[]{"lines", "circle"}, "dispersion_timeout.eps", 0, false) + 	
							
					// Print errors
					createPlot("","ms", 
							new String[]{tester.error}, new int[] {2}, new String[] {"response time (s)"}, new String[]{"points"}, "rt_err.eps", 0, true));
			// The script must be closed, and with it flushed, before gnuplot reads it; otherwise
			// buffered commands would be missing from the file.
			writer.close();
			
			// Generate graphs
			RunCommand command = new RunCommand("gnuplot " + dir + "plot.txt");
			// Exit codes 0 and 1 are both reported as success; any other code prints gnuplot's
			// error output.
			if( command.getCode() == 1 || command.getCode() == 0) {
				System.out.println("Plots have been drawn successfully");
			}
			else {
				System.err.println("There was an error while trying to draw the plots. Error code: " + command.getCode());
				System.err.println(command.getErrorOutput());
			}
			
			// Compress archive
			command = new RunCommand("tar -pczf plot.tar " + 
					tester.loadlog + " " +
					tester.response + " " + 
					tester.response_avg + " " +
					tester.success + " " +
					tester.error + " " + 
					tester.dispersion_high + " " +
					tester.dispersion_high_mean + " " + 
					tester.dispersion_low + " " + 
					tester.loadlog+".avg" + " " +
					tester.dispersion_low_mean + " " + 
					tester.dispersion_in_ar + " " + 
					" " + tester.dispersion_response + " " + 
					tester.dispersion_response_mean + " " + 
					tester.dispersion_in_ar_mean + " " +
					tester.dispersion_timeout + " " +
					tester.dispersion_timeout_mean + " " +
					dir + "/ " +
					"memcached.txt");
		}
		catch(IOException e) {
			System.err.println("Error occured in class GnuPlot while trying to write plot.txt: "+e.toString());
		}
	}

	
	/**
	 * Returns one gnuplot block for a chart with one series per index of plots, columns, titles
	 * and types, which are read in parallel. For example, plots {"a","a"}, columns {2,3}, hours
	 * true yields a plot command with two series, "a" u ($1/3600):2 and "a" u ($1/3600):3. The
	 * lengths of plots, columns and titles are checked, but types is not.
	 */
	String createPlot(String title, String ylabel, String[] plots, int[] columns, String[] titles, String[] types, String output, int maxheight, boolean hours) {
		// The i-th series takes the i-th colour, so a chart can have at most five series before
		// the index runs past this array.
		String[] colors = new String[] {"#8A2BE2", "red", "green", "blue", "yellow"};
		// The print command makes gnuplot echo which chart it is drawing while it runs the script.
		String tmp = "print \"Drawing plot \'"+title+"\'\"\n";
		if(plots.length == columns.length && columns.length == titles.length) {
			tmp += "set title \"" + title + "\"\n";
			tmp += "set ylabel \"" + ylabel + "\"\n";
			// Output goes into dir, so the EPS files end up in the directory that is archived
			// afterwards.
			tmp += "set output \"" + dir + output + "\"\n";
			tmp += "set autoscale\n";
			if(hours)
				tmp += "set xlabel \"hours\"\n";
			else
				tmp += "set xlabel \"intervals\"\n";
			// A positive maxheight fixes the y axis to 0..maxheight. Zero leaves autoscale, so
			// 1000 gives [0.0:1000.0].
			if(maxheight > 0)
				tmp += "set yrange [0.0:"+maxheight+".0]\n";
			tmp += "plot ";
			for(int i=0;i<plots.length;i++) {
				// With hours set, x is column 1 divided by 3600, so a first column of 7200 plots
				// at 2. Otherwise the expression is just 1, meaning column 1 used unchanged.
				String h="($1/3600)";
				if(hours==false)
					h = "1";
				// Line type and point type are the same for every series; only the colour, data
				// column, title and style ("l", "points", "lines", "circle") vary.
				tmp += "\""+plots[i]+"\" u "+h+":" + columns[i] + " title '" + titles[i] + "' lt 1 lc rgb '"+colors[i]+"' pt 2 with " + types[i];
				// Series are joined with a comma and a backslash line continuation, so all of them
				// form one plot command; the last one ends it with a semicolon.
				if(i+1<plots.length)
					tmp+=", \\\n";
				else
					tmp+=";\n";
			}
			return tmp;
		}
		else {
			// On a length mismatch no block is produced and the caller gets null.
			System.err.println("Cannot create plot '"+title+"', because plots, columns and titles do not have the same length arrays");
			return null;
		}
	}

}
