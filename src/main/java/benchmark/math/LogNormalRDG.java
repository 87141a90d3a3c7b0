package benchmark.math;

/**
 * <blockquote><pre>
 * ln X ~ N(mu,sigma), then X ~ LN(mu,sigma); 
 * where mu is real and sigma > 0
 * that is X ~ LN(m,v^2) with
 * mu = ln m 2 - 1 
 * sigma = sqrt(ln v 2 ).
 * N is normal
 * </pre></blockquote>
 *
 */


public class LogNormalRDG extends ExponentialRDG {
	private final double scv;
	private final double mu;
	private final double sigma;

	public LogNormalRDG(double mean, double scv){
		super(mean);
		this.scv = scv;
		double e = Math.log(scv+1); // equals ln Var(Y) 
		sigma = Math.sqrt(e);
		mu = Math.log(mean) - e/2;
	}
	
	private double u = -1;
	private double v = -1;
	private boolean createNormalVariates = true;
	
	@Override
	public double generateDeviate() {
		
		double d = 0; 
		  // Generate a pair of random normal deviates using the Box-Muller algorithm.
		  if(createNormalVariates){
		    u = nextRandom();
		    v = nextRandom();
		    double x = Math.sqrt(-2 * Math.log(u)) * Math.cos(TWO_PI*v);
		    d = Math.exp(mu + sigma * x);
		  }
		  else{
			  double y =  Math.sqrt(-2 * Math.log(u)) * Math.sin(TWO_PI*v); 
			  d = Math.exp(mu + sigma * y);
			  createNormalVariates = true;
		  }
		  return d;
	  }
	
	private static final double TWO_PI = 2 * Math.PI;
	
	public double getScv() {
		return scv;
	}
		
	private static final long serialVersionUID = 1L;
}
