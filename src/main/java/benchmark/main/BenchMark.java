/*
 * Parses command-line flags for a load-test run and, when they pass validation, hands them to
 * RunTest. Arguments are read as flag/value pairs through getParameter, with each pair tested
 * against the known flags in turn; fewer than two arguments are replaced by a built-in set. After
 * parsing, a seed of -1 is replaced by a random one and minload is compared with maxload. A
 * combined check then either lists the failing parameters with the usage text from toString or
 * starts the run.
 */
package benchmark.main;

public class BenchMark {

    /**
     * Each setting starts at a default that a matching flag overwrites; sut, curve, output and
     * both traces start empty so the later check can tell they were never given.
     */
    public static void main(String[] args) {
        String mem = null;
        boolean catchup = false;
        
        int timeout = 8000;
        int time = 60;
        int port = 80;
        int repeats = 1;
        int seed = -1;
        
        float highload = 5;
        float lowload = 5;
        
        int maxload = 1;
        int minload = 0;
        
        String sut = "";
        String hightrace = "";
        String lowtrace = "";
        String output = "";
        String curve = "";
        
        /////
        // Default arguments when none are given
        ////
        if (args.length < 2) {
            // Used whenever fewer than two arguments are given, so a single stray argument is also
            // replaced; these values then go through the same parsing and checks as real ones.
            args = new String[]{"-sut", "http://localhost",
                "-mem", "localhost",
                "-hightrace", "high.load",
                "-highload","1",
                "-lowload", "0",
                "-curve", "rump.txt",
                "-minload", "1",
                "-maxload", "1",
                "-timeout", "8000",
                "-seed","0",
                "-catchup", "false",
                "-t", "10",
                "-r", "1",
                "-o","12_07_"
            };
        
        }

        try {

            // Walks the arguments as pairs, with the flag at 2i and its value at 2i+1, so an odd
            // trailing argument is never read. Unknown flags are skipped, and a repeated flag
            // keeps its last value.
            for (int i = 0; i < args.length / 2; i++) {
                String tmp;

                if ((tmp = getParameter("sut", args, i)) != null) {
                    String col[] = tmp.replace("http://","").split(":");
                    if ( col.length > 1 ){
                        sut = col[0];
                        // If the port text is not an integer, the exception is caught and port
                        // keeps its previous value.
                        try {
                            port = Integer.parseInt(col[1]);
                        } catch(NumberFormatException e){
                            new Exception("Port number is not marked as number");
                        }
                    } else {
                        sut = tmp;
                    }
                } else if ((tmp = getParameter("hightrace", args, i)) != null) {
                    hightrace = tmp;
                } else if ((tmp = getParameter("lowtrace", args, i)) != null) {
                    lowtrace = tmp;
                } else if ((tmp = getParameter("mem", args, i)) != null) {
                    mem = tmp;
                } else if ((tmp = getParameter("catchup", args, i)) != null) {
                    try {
                        // parseBoolean does not throw; it returns true only for "true" in any
                        // letter case, so any other text, such as "yes", sets catchup to false.
                        catchup = Boolean.parseBoolean(tmp);
                    } catch(Exception e){
                        new Exception("Boolean value should be used for parameter -catchup");
                    }
                } else if ((tmp = getParameter("highload", args, i)) != null) {
                    try {
                        // A zero or negative value is still stored here; only the combined check
                        // after the loop rejects it, and only when both loads are zero or less.
                        highload = Float.parseFloat(tmp);
                        if ( highload <= 0) {
                            new Exception("High load cannot be equal or smaller than 0");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for high load is used: "+e);
                    }
                } else if ((tmp = getParameter("lowload", args, i)) != null) {
                    try {
                        lowload = Float.parseFloat(tmp);
                        if ( lowload <= 0) {
                            new Exception("Low load cannot be equal or smaller than 0");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for low load is used: "+e);
                    }
                } else if ((tmp = getParameter("r", args, i)) != null) {
                    try {
                        // An out-of-range count is still stored; after the loop, repeats or
                        // maxload of 0 or less and a negative minload are rejected.
                        repeats = Integer.parseInt(tmp);
                        if ( repeats < 1) {
                            new Exception("Repeats cannot be smaller than 1");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for repeats is used: "+e);
                    }
                } else if ((tmp = getParameter("maxload", args, i)) != null) {
                    try {
                        maxload = Integer.parseInt(tmp);
                        if ( maxload < 1) {
                            new Exception("Maximum load cannot be smaller than 1");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for maximum load is used: "+e);
                    }
                } else if ((tmp = getParameter("minload", args, i)) != null) {
                    try {
                        minload = Integer.parseInt(tmp);
                        if ( minload < 0) {
                            new Exception("Minimum load cannot be smaller than 0");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for minimum load is used: "+e);
                    }
                } else if ((tmp = getParameter("t", args, i)) != null) {
                    try {
                        // Time is not part of the final check, so a value below 1 reaches RunTest
                        // unchanged.
                        time = Integer.parseInt(tmp);
                        if ( time < 1) {
                            new Exception("Time cannot be smaller than 1");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for time is used: "+e);
                    }
                } else if ((tmp = getParameter("timeout", args, i)) != null) {
                    try {
                        timeout = Integer.parseInt(tmp);
                        if ( timeout < 1) {
                            new Exception("Timeout cannot be smaller than 1");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for timeout is used: "+e);
                    }
                } else if ((tmp = getParameter("seed", args, i)) != null) {
                    try {
                        // A value below -1 is stored and later rejected by the seed <= -2 test; -1
                        // stays the marker for a random seed.
                        seed = Integer.parseInt(tmp);
                        if ( seed < -1) {
                            new Exception("Seed cannot be smaller than -1");
                        }
                    } catch(NumberFormatException e) {
                        new Exception("Invalid number for seed is used: "+e);
                    }
                } else if ((tmp = getParameter("o", args, i)) != null) {
                    output = tmp;
                } else if ((tmp = getParameter("curve", args, i)) != null) {
                    curve = tmp;
                }

            }

        } catch (Exception e) {
            // Any exception escaping the loop is printed, followed by the usage text, and the
            // process exits with status -1.
            System.err.println(e);
            System.out.println(new BenchMark());
            System.exit(-1);
        }
        
        if ( seed == -1 ) {
            // Math.random() is in [0, 1), so the new seed lies between 0 and Integer.MAX_VALUE - 1
            // and can never be -1 again.
            seed = (int) ( Math.random()*Integer.MAX_VALUE);
        }

        // Tested before the combined check, so for example minload 3 with maxload 2 exits with
        // status -1 without printing the usage text.
        if (minload > maxload){
            System.err.println("Minimum load cannot be higher than maximum load");
            System.exit(-1);
        }
        // Any single failing condition sends the run to the error branch. For example, an empty -o
        // alone blocks the run, while one positive load and one trace file are enough for those
        // two conditions.
        if (sut.equals("") || !(highload > 0 || lowload > 0) 
            || timeout <= 0 || repeats <= 0 || curve.equals("") || maxload <= 0 
            || minload < 0 || seed <= -2 ||
            (hightrace.equals("") && lowtrace.equals("")) || output.equals("")) {
            System.err.println("Not all the parameters are defined");

            if (sut.equals("")) {
                System.err.println("-sut value is not defined or wrong value is used");
            }
            if (highload < 1 && lowload < 1) {
                System.err.println("-highload or -lowload is not defined or wrong value is used");
            }
            if (timeout < 1) {
                System.err.println("-timeout is not defined or wrong value is used");
            }
            if (repeats < 1) {
                System.err.println("-r is not defined or wrong value is used");
            }
            if (curve.equals("")) {
                System.err.println("-curve is not defined or wrong value is used");
            }
            if (maxload < 1) {
                System.err.println("-maxload is not defined or wrong value is used");
            }

            if (minload < 1) {
                System.err.println("-minload is not defined or wrong value is used");
            }
            if (seed < 1) {
                System.err.println("-seed is not defined or wrong value is used");
            }
            if (output.equals("")) {
                System.err.println("-o is not defined or wrong value is used");
            }
            if ( hightrace.equals("") && lowtrace.equals("")) {
                System.err.println("-hightrace or -lowtrace is not defined or is wrong value");
            }
            // Prints the usage text after the messages; main then returns normally instead of
            // exiting with -1 as the two earlier failure paths do.
            System.out.println(new BenchMark());

        } else {
            // Passes every parsed value, including the possibly random seed and the split host and
            // port, to the RunTest constructor; the created object is not kept.
            new RunTest( sut, hightrace, lowtrace,  highload, lowload,maxload, minload, output, timeout, time, port,curve, repeats, seed, mem, catchup);
        }

    }

    /**
     * Matches only the flag slot of pair i, exactly and case-sensitively, against "-" plus the
     * name. With args {"-t","10"} and i = 0, "t" returns "10" and "timeout" returns null.
     */
    public static String getParameter(String parameter, String[] args, int i) {
        if (args[i * 2].equals("-" + parameter)) {
            return args[i * 2 + 1];
        } else {
            return null;
        }
    }

    /**
     * Returns the usage text that main prints when parsing throws or validation fails.
     */
    @Override
    public String toString() {
        return "Wikimedia benchmark runner\n"
                + "\nUsage:\n"
                + "\t-sut http://[host]{:[port]} - service under test, nginx server IP\n"
                + "\t-mem [host] - memcached server IP to calculate hit ratio\n"
                + "\t-hightrace tracefile - input file of wikimedia traces (takes longer response)\n"
                + "\t-lowtrace tracefile - input file of wikimedia traces (takes smaller response)\n"
                + "\t  only one of the traces must be defined\n"
                + "\t-highload 5 - high load portion\n"
                + "\t-lowload 5 - low load portion\n"
                + "\t-maxload 1 - the maximum load for normalizing the curve (fps)\n"
                + "\t-curve curvefile - input file of needed curve\n"
                + "\t-timeout 8000 - timeout in ms\n"
                + "\t-catchup false - boolean value showing if the current load is lower, should we catch up\n"
                + "\t-t 60 - how long the experiment should run\n"
                + "\t-r 1 - how many times the curve repeats\n"
                + "\t-seed 65 - randomization seed, if needed to redo the experiment with same URLs 0 is taking trace sequentially, -1 is using for seed the current time\n"
                + "\t-o output_file_prefix - output file common name\n";
    }
}
