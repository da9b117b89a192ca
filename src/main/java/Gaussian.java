/**
 * Normal distribution helper for the synthetic (#v4) data of EventDB.
 */
class Gaussian {
	/**
	 * Probability density at x of a normal distribution with mean mu and the given variance.
	 */
	static double phi(double x, double mu, double variance) {
		return Math.exp(-(x-mu)*(x-mu)/(2*variance)) / Math.sqrt(2*Math.PI*variance);
	}
}
