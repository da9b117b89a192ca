/**
 * Pairs a step's own cost with the running total including it.
 */
class TraceEntry {
	double cumCost;
	double instCost;

	public TraceEntry(double cumCost, double instCost) {
		this.cumCost = cumCost;
		this.instCost = instCost;
	}
}
