/*
 * Picks each next request from one of two trace readers using a seeded random draw, and counts the
 * picks per source. The two portions are first scaled to sum to 1, and a draw below the low
 * portion selects the low trace. If either reader is null, every pick goes to the other.
 */
package benchmark.logic;

import benchmark.io.ReadTrace;
import benchmark.math.Dispersion;

import java.util.Random;

public class TraceRandomize {

    ReadTrace highload;
    ReadTrace lowload;

    float highportion;
    float lowportion;

    Random random;
    
    long highcount;
    long lowcount;

    public TraceRandomize(ReadTrace highload, ReadTrace lowload, float highportion, float lowportion, int seed) {
        this.highload = highload;
        this.lowload = lowload;
        this.highportion = highportion;
        this.lowportion = lowportion;
        this.normalizeLoads();
        this.random = new Random(seed);

        this.highcount = 0;
        this.lowcount = 0;
    }

    /**
     * Divides both portions by their sum. For example, 1 and 3 become 0.25 and 0.75.
     */
    private void normalizeLoads() {
        Float sum = highportion + lowportion;

        highportion /= sum;
        lowportion /= sum;
    }

    /**
     * Returns the trace line plus the tag "l" or "h" for its source, and records the draw times
     * 100 in the matching dispersion. With portions of 0.25 and 0.75, a draw of 0.2 picks low and
     * 0.6 picks high.
     */
    public String [] getNextTrace(Dispersion dispersion_random_low, Dispersion dispersion_random_high) {
        Float select = this.random.nextFloat();

        if (lowload == null) {
            highcount += 1;

            dispersion_random_high.add(select * 100);

            return new String[]{highload.getNextTrace(), "h"};

        } else if (highload == null) {
            lowcount += 1;

            dispersion_random_low.add(select * 100);

            return new String[]{lowload.getNextTrace(), "l"};

        } else if (select < lowportion) {
            lowcount += 1;

            dispersion_random_low.add(select * 100);

            return new String[]{lowload.getNextTrace(), "l"};

        } else {
            highcount += 1;

            dispersion_random_high.add(select * 100);

            return new String[]{highload.getNextTrace(), "h"};
        }
    }

    public long getHighcount() {
        return highcount;
    }

    public long getLowcount() {
        return lowcount;
    }

    /**
     * Returns -1 rather than 0 when nothing has been picked yet.
     */
    public long getSum() {
        if (highcount + lowcount > 0) {
            return highcount + lowcount;
        } else {
            return -1;
        }
    }
}
