/*
 * Holds counters for one run: the constructor zeroes every field, but reset() clears only the load
 * and hit counters and restamps time, so success, errors and timeouts keep adding up across
 * resets.
 */
package benchmark.logic;

public class Statistics {
    
    public long success;
    public long errors;
    public long timeouts;
    public long load_marked;
    public long load_current;
    public long load_response; 
    public long time;
    public long squid_hits;
    
    public Statistics(){
        this.reset();
        this.success = 0;
        this.errors = 0;
        this.timeouts = 0;
    }

    public void reset() {
        this.load_marked = 0;
        this.load_current = 0;
        this.load_response = 0;
        this.squid_hits = 0;
        this.time = System.currentTimeMillis();
    }
}
