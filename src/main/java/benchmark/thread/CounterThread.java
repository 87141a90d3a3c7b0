package benchmark.thread;

import benchmark.graph.GnuPlot;
import benchmark.io.CheckMemcache;
import benchmark.io.LogAvgCounter;
import benchmark.io.LogWriter;
import benchmark.logic.Statistics;
import benchmark.main.RunTest;
import benchmark.math.Aggerate;
import benchmark.math.Dispersion;
import benchmark.math.SimpleCounter;
import benchmark.math.StandardDeviation;

public class CounterThread {
    public RunTest tester;
    long timer_start = 0;
    long current_load = 0;
    public Aggerate aggerate;
    LogWriter response_log;
    LogWriter success_log;
    LogWriter error_log;
    LogWriter load_log;
    LogAvgCounter response_avg;
    LogAvgCounter load_avg;
    public Statistics stats;
    int active_threads = 0;

    boolean activated = false;

    float dispersion_interval = 0.5f;
    Dispersion dispersion_ar;
    Dispersion dispersion_timeout;
    Dispersion dispersion_random_low;
    Dispersion dispersion_random_high;
    Dispersion dispersion_response;

    StandardDeviation deviation_per_second = new StandardDeviation();

    public SimpleCounter counter = new SimpleCounter();
    CheckMemcache memcached;

    long steps;
    long prev_time;
    long old_prev_time;
    long prev_load;
    long real_load;

    public long _debug_load = 0;

    int maximum_threads = 1600;


    public void init() {
        aggerate = new Aggerate();
        response_log = new LogWriter(tester.response);
        load_log = new LogWriter(tester.loadlog);
        success_log = new LogWriter(tester.success);
        error_log = new LogWriter(tester.error);
        stats = new Statistics();
        response_avg = new LogAvgCounter(tester.response_avg, timer_start);
        load_avg = new LogAvgCounter(tester.loadlog + ".avg", timer_start);

        dispersion_random_low = new Dispersion(dispersion_interval,2);
        dispersion_random_high = new Dispersion(dispersion_interval,2);
        dispersion_ar = new Dispersion(dispersion_interval,2);
        dispersion_timeout = new Dispersion(dispersion_interval,2);
        dispersion_response = new Dispersion(dispersion_interval,2);

        dispersion_random_low.add(0.0);
        dispersion_random_high.add(100.0);

        if (tester.mem != null) {
            String[] tmp = tester.mem.split(":");
            String ip = tmp[0];
            int port = 11211;
            if (tmp.length > 1) {
                try {
                    port = Integer.parseInt(tmp[1]);
                } catch (NumberFormatException e) {
                    System.err.println("MemCached server port is not in right format, falling back to 11211 port");
                }
            }
            memcached = new CheckMemcache(ip,port,timer_start);
            memcached.getStats();
        }
    }

    public CounterThread (RunTest tester) {
        this.tester = tester;
        timer_start = System.currentTimeMillis();
        this.init();
        tester.highload = tester.curve.getNextLoad();
        prev_time = System.currentTimeMillis() - timer_start;
        prev_load = 0;
        real_load = 0;
        old_prev_time = -1;
        steps = 0;

        for (;;) {
            try {


                long diff = System.currentTimeMillis() - timer_start;
                // pause between requests so that the load is spread over the first 900 ms of the second
                long interval = (long) Math.floor((double) (900 - (diff-prev_time))  / (tester.highload/2+1) - 1);
                if (active_threads < 0) {
                    active_threads = 0;
                }
                if (prev_time <= old_prev_time) {
                    System.out.println("INTER: "+interval+" DIFF: "+diff);
                }
                if (active_threads > maximum_threads-100) {
                    System.err.println("[ERR] There are too many threads opened! Maximum active threads allowed is "+maximum_threads+". Currently: "+active_threads);
                }


                long start = System.currentTimeMillis();
                long left_side = prev_time+1000;
                long right_side = System.currentTimeMillis() - timer_start;
                while (prev_time > old_prev_time && prev_time+1000 > System.currentTimeMillis()-timer_start) {
                    _debug_load++;
                    if (current_load >= tester.highload + counter.missing || active_threads == maximum_threads) {
                        Thread.sleep(10);
                        continue;
                    }
                    this.createNewRequest();
                    long wait = System.currentTimeMillis();
                    if (System.currentTimeMillis() - start < 900) {
                        while (System.currentTimeMillis() - wait <= interval) {
                            if(tester.highload < 100) {
                                Thread.sleep(0, 50000);
                            }
                        }                                
                    }
                }
                try {
                    active_threads = Thread.activeCount()-2;
                } catch (Exception e) {

                }
                steps++;

                if(old_prev_time != prev_time) {
                    StatisticThread thread = new StatisticThread(this);
                    thread.start();
                }
                old_prev_time = prev_time;
                prev_time = System.currentTimeMillis() - timer_start;
                prev_time = prev_time - prev_time%1000;
                if(old_prev_time < prev_time - 1000) {
                    System.err.println("System is not able to generate needed load, error occured, following parameters are used:");
                        System.err.println("OLD_PREV_TIME:" + old_prev_time + " PREV_TIME:" + (prev_time) + " SIDES:" + left_side + ">" + right_side + " THREADS:" + active_threads + " START:" + (System.currentTimeMillis() - timer_start));
                }

                if(System.currentTimeMillis() > timer_start + tester.time*1000) {
                    System.out.println("Testing has ended, shutting down requests");
                    long stopper = System.currentTimeMillis();
                    int k = 0;
                    while(active_threads > 0 &&  System.currentTimeMillis() - stopper < tester.timeout + 2000) {
                        if (k % 10 == 0) {
                            System.out.println("Waiting for the end, active threads: "+active_threads);
                        }
                        k++;
                        try {
                            Thread.sleep(100);    
                        } catch (InterruptedException e) {
                             System.err.println("Cannot sleep: "+e);
                        }
                        
                    }
                    response_log.closeFile();
                    success_log.closeFile();
                    error_log.closeFile();
                    load_log.closeFile();
                    response_avg.closeFile();
                    load_avg.closeFile();
                    if (tester.mem != null) {
                        memcached.getStats();
                        memcached.closeFile();
                    }
                    dispersion_random_high.cast();
                    dispersion_random_low.cast();
                    dispersion_random_high.saveResults(tester.dispersion_high_mean,tester.dispersion_high);
                    dispersion_random_low.saveResults(tester.dispersion_low_mean,tester.dispersion_low);
                    dispersion_ar.cast();
                    dispersion_response.cast();
                    dispersion_timeout.cast();
                    dispersion_ar.saveResults(tester.dispersion_in_ar_mean,tester.dispersion_in_ar);
                    dispersion_response.saveResults(tester.dispersion_response_mean,tester.dispersion_response);
                    dispersion_timeout.saveResults(tester.dispersion_timeout_mean,tester.dispersion_timeout);

                    long timer_end = System.currentTimeMillis() - timer_start;
                    float rps = (float) (counter.success / (timer_end / 1000d));
                    System.out.printf ("  Success rate         : %3.2f%%\n",(float)counter.success/counter.getAllHits()*100);
                    System.out.printf ("  Requests per second  : %5.3f\n",rps );
                    System.out.printf ("  Successful requests  : %d\n", counter.success);
                    System.out.printf ("  Requests failed      : %d\n", counter.errors+counter.timeouts);
                    System.out.printf ("  Squid hits           : %d/%d (%3.2f%%)\n", counter.squid_hit, counter.success, (float)counter.squid_hit/counter.success*100);
                    System.out.printf ("  Average request time : %1.3f s\n",1/rps);
                    if(tester.mem != null) {
                        double[] tmp = memcached.getHitRatio();
                        System.out.printf ("  Hit ratio (hits/total): %d/%d %3.2f%%\n",(int)tmp[0],(int)tmp[2],tmp[0]/tmp[2]*100);
                    }
                    System.out.printf ("  Overall time         : %1.3f s\n", timer_end/1000d);
                    System.out.printf ("  High/low load/perc.  : %d/%d %3.2f %3.2f\n", tester.trace.getHighcount(), tester.trace.getLowcount(), (float)tester.trace.getHighcount()/tester.trace.getSum()*100.0, (float)tester.trace.getLowcount()/tester.trace.getSum()*100.0);
                    System.out.println(aggerate);
                    new GnuPlot(tester);

                    break;
                }
            } catch(InterruptedException e) {

            }
        }
    }

    void addStatistics(long real_load){
        stats.load_response+=real_load;
        stats.load_current+=current_load;
        stats.load_marked+=tester.highload;
    }

    public void writeLog() {
       float time_diff = (float) ((System.currentTimeMillis() - stats.time)/1000.0);
       load_log.writeToFile(String.format("%.3f %.3f %.3f %.3f %.3f",((System.currentTimeMillis() - timer_start)/1000.0),stats.load_current/time_diff,stats.load_marked/time_diff,stats.load_response/time_diff,stats.squid_hits/time_diff,tester.curve.getCurrentLoad()*time_diff));
       response_avg.clearUp();
       load_avg.clearUp();

    }
 
    void writeResponse(long real_load) {
        response_log.writeToFile(String.format("%.3f",(System.currentTimeMillis()-timer_start)/1000.0)+"\t"+
                                current_load+"\t"+tester.highload+"\t"+(counter.success-real_load)+"\t"+
                                counter.errors+"\t"+counter.timeouts+"\t"+counter.success+"\t"+
                                (counter.squid_hit)+"\t"+active_threads+"\t"+
                                tester.curve.getCurrentLoad()+"\t"+
                                ((float)counter.responses_one_second/counter.responses_one_second));
    }
    public synchronized void addSuccess(int last_response_code, String url, int last_response_size, int response_time, boolean squid_hit, String type) {
        if(response_time >= tester.timeout) {
            addTimeouts(response_time,type);
        } else {
            deviation_per_second.addValue(response_time);
            dispersion_response.add(response_time);
            load_avg.addValues(new Float[]{(float) response_time});
            aggerate.addValue(response_time);
            counter.success++;
            counter.response_one_second++;
            counter.responses_one_second++;
            if(squid_hit) {
                counter.squid_hit++;
                stats.squid_hits++;
                counter.squid_hits_second++;
            }
            if(response_time>=1000){
                counter.over_one_second++;
            }

            success_log.writeToFile(String.format("%.3f %d -%d- %d %f %s",(System.currentTimeMillis() - timer_start)/1000.0,response_time,last_response_code,last_response_size,(System.currentTimeMillis() - timer_start - response_time)/1000.0,type));
        }
    }

    public synchronized void addErrors(int last_response_code, String url, int response_time, String type) {
            counter.errors++;
            error_log.writeToFile(String.format("%.3f %d -%d- %s %s",(System.currentTimeMillis() - timer_start)/1000.0,response_time,last_response_code,url,type));
    }

    public synchronized void addThread() {
            active_threads++;
    }

    public synchronized void removeThread() {
            active_threads--;
    }


    public synchronized void addTimeouts(int response_time, String type) {
            counter.timeouts++;
            dispersion_timeout.add(response_time);
            error_log.writeToFile(String.format("%.3f %d -timeout- %s",(System.currentTimeMillis() - timer_start)/1000.0,response_time,type));
    }

    public void createNewRequest() { 
        if(current_load < tester.highload + counter.missing && active_threads < maximum_threads) {
            addThread();
            if (current_load+1 < tester.highload) {
                ConnectionThread thread = new ConnectionThread(this,tester.sut,tester.trace.getNextTrace(dispersion_random_low,dispersion_random_high),tester.trace.getNextTrace(dispersion_random_low,dispersion_random_high),tester.port,tester.timeout);
                thread.start();
                current_load+=1;
                current_load+=1;
            } else {
                ConnectionThread thread = new ConnectionThread(this,tester.sut,tester.trace.getNextTrace(dispersion_random_low,dispersion_random_high),new String[]{"",""},tester.port,tester.timeout);
                thread.start();
                current_load++;
            }
        }
    }
}
