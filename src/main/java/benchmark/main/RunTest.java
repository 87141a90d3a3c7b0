/*
 * Sets up one benchmark run from its arguments. It derives all output file paths from one prefix,
 * reads the load curve, and loads the high and low traces only when their paths are non-empty. It
 * then mixes the traces in a TraceRandomize with the shared seed and hands this object to a new
 * CounterThread. The public fields are the state other code reads from this object.
 */
package benchmark.main;

import benchmark.io.ReadLoad;
import benchmark.io.ReadTrace;
import benchmark.logic.TraceRandomize;
import benchmark.thread.CounterThread;

public class RunTest {
    
    public String sut;
    public String success;
    public String error;
    public String response;
    public String loadlog;
    public String dispersion;
    public String dispersion_low;
    public String dispersion_low_mean;
    public String dispersion_high;
    public String dispersion_high_mean;
    public String dispersion_timeout;
    public String dispersion_timeout_mean;
    public String dispersion_response;
    public String dispersion_response_mean;
    public String dispersion_in_ar;
    public String dispersion_in_ar_mean;
    public String response_avg;
    public String mem;

    public int highload;
    public int timeout;
    public int time;
    public int port;

    public ReadLoad curve;

    public ReadTrace hightrace = null;
    public ReadTrace lowtrace = null;

    public TraceRandomize trace = null;

    public boolean catchup;

    public RunTest(String sut, String hightrace, String lowtrace, float highload, float lowload, int maxload, int minload, String output, int timeout, int time, int port, String curve, int repeats, int seed, String mem, boolean catchup) {

        this.sut = sut;
        this.mem = mem;

        // Paths are built by plain concatenation, so output must end with a separator or a file
        // prefix, e.g. "out/" gives "out/success.txt".
        this.success = output + "success.txt";
        this.error = output + "error.txt";
        this.response = output + "response.txt";
        this.loadlog = output + "load.txt";
        this.response_avg = output + "response_avg.txt";
        this.dispersion = output + "dispersion";
        
        // dispersion already carries the prefix, so "out/" yields "out/dispersion_lowURL.txt".
        this.dispersion_low = dispersion + "_lowURL.txt";
        this.dispersion_low_mean = dispersion + "_lowURL_mean.txt";
        
        this.dispersion_high = dispersion + "_highURL.txt";
        this.dispersion_high_mean = dispersion + "_highURL_mean.txt";

        this.dispersion_in_ar = dispersion + "_ar.txt";
        this.dispersion_in_ar_mean = dispersion + "_ar_mean.txt";

        this.dispersion_response = dispersion + "_response.txt";
        this.dispersion_response_mean = dispersion + "_response_mean.txt";

        this.dispersion_timeout = dispersion + "_timeout.txt";
        this.dispersion_timeout_mean = dispersion + "_timeout_mean.txt";

        this.timeout = timeout;
        this.time = time;
        this.port = port;
        this.catchup = catchup;
        
        this.curve = new ReadLoad(curve, maxload, minload, time, repeats);

        // An empty path leaves the trace null, and that null is passed on to TraceRandomize; a
        // null path string throws NullPointerException here.
        if (!hightrace.equals("")) {
            this.hightrace = new ReadTrace(hightrace, seed);
        }
        if (!lowtrace.equals("")) {
            this.lowtrace = new ReadTrace(lowtrace, seed);
        }
            
        // The same seed goes to both traces and to the mixer.
        trace = new TraceRandomize(this.hightrace, this.lowtrace, highload, lowload, seed);
        // Runs last, so every field set above is in place before CounterThread receives this
        // object.
        new CounterThread(this);
    }
}
