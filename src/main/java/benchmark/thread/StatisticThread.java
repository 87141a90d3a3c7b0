package benchmark.thread;

public class StatisticThread extends Thread{
    CounterThread threadCounter;
    StatisticThread (CounterThread threadCounter) {
        this.threadCounter = threadCounter;
    }
    @Override
        public void run() {
            synchronized(threadCounter) {
                if(threadCounter.steps % 60 == 0 && threadCounter.memcached != null) {
                    threadCounter.memcached.getStats();
                }
                System.out.println("["+String.format("%.3f",(System.currentTimeMillis() - threadCounter.timer_start)/1000.0)+"] C: "+threadCounter.current_load+"("+threadCounter._debug_load+") M: "+threadCounter.tester.highload+" R: "+(threadCounter.counter.success-threadCounter.real_load)+" E: "+threadCounter.counter.errors+" T: "+threadCounter.counter.timeouts+" SUC: "+threadCounter.counter.success+"("+threadCounter.counter.squid_hit+") TS: "+threadCounter.active_threads+" >1SEC (suc): "+threadCounter.counter.over_one_second+" "+String.format("%.3f",((float)threadCounter.counter.over_one_second/(threadCounter.counter.success-threadCounter.real_load)*100.0))+" AVG: "+threadCounter.aggerate.getAvg()+" STDA: "+String.format("%.2f",threadCounter.deviation_per_second.getMean())+" STD: "+String.format("%.3f",threadCounter.deviation_per_second.getSampleStdDev()));
                threadCounter.addStatistics(threadCounter.counter.success-threadCounter.real_load);
                threadCounter.writeResponse(threadCounter.real_load);
                threadCounter.real_load = threadCounter.counter.success;
                threadCounter.dispersion_ar.add(threadCounter.current_load);
                threadCounter.response_avg.addValues(new Float[]{(float) threadCounter.tester.highload, threadCounter.tester.curve.getCurrentLoad(), (float) threadCounter.current_load, (float) threadCounter.counter.over_one_second, (float) threadCounter.counter.squid_hits_second});
                if(threadCounter.tester.catchup){
                    if (threadCounter.current_load < threadCounter.tester.highload) {
                        threadCounter.counter.missing = threadCounter.counter.missing + (threadCounter.tester.highload - threadCounter.current_load);
                    }
                    if (threadCounter.current_load > threadCounter.tester.highload) {
                        threadCounter.counter.missing = threadCounter.counter.missing - (threadCounter.current_load - threadCounter.tester.highload);
                    }
                }
                threadCounter.counter.resetSeconds();
                threadCounter.current_load = 0;
                threadCounter.counter.over_one_second = 0;
                threadCounter.counter.squid_hits_second = 0;
                threadCounter._debug_load = 0;
                if(threadCounter.steps%threadCounter.tester.curve.getSecondsBetweenLoads() == 0) {
                    threadCounter.writeLog();
                    threadCounter.tester.curve.getNextLoad();
                }
                threadCounter.deviation_per_second.clearValues();
                threadCounter.prev_load = threadCounter.tester.highload;
                threadCounter.tester.highload = Math.round(threadCounter.tester.curve.getNormalizedLoad());
            }
        }
  };
