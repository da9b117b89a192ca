/*
 * Gathers per-run figures from the shared SimKernel. stepStatistics appends one cost entry per
 * step, tracks whether all buffers are empty and records when a node's usage first passes 5000.
 * runForStatistics resets the kernel, steps it across the event list's time span and turns the
 * packets in allPackages into latency figures. The print and total-cost methods call
 * runForStatistics, sometimes twice with Salmon.v briefly set near zero, and then read trace. Each
 * run clears trace and allPackages, so a caller must copy what it needs before running again.
 */
import java.text.DecimalFormat;
import java.util.Vector;

class Statistics {
	SimKernel krn = SimKernel.theKernel;
	double avgLatency;
	double maxLatency;
	double minLatency;
	double maxEnergyUsage;
	double minEnergyUsage;
	double avgEnergyUsage;

	Vector<TraceEntry> trace;
	/**
	 * Stays 0 until runForStatistics sets it to -1. stepStatistics records a time only while it is
	 * negative, so it keeps the first crossing, and it stays -1 if no node's usage ever exceeds
	 * 5000.
	 */
	double firstOver5000;
	boolean isFilled = false;
	boolean allBuffersEmpty;
	Vector<SimDataPacket> allPackages;

	Statistics() {
		trace = new Vector<TraceEntry>();
		allPackages = new Vector<SimDataPacket>();
		firstOver5000 = 0;
	}

	/**
	 * Leaves firstOver5000 unchanged, unlike runForStatistics, which sets it to -1.
	 */
	void reset() {
		trace.clear();
		isFilled = false;
		allPackages.clear();
		krn.reset();
	}

	void stepStatistics() {
		// Ends true only if no node holds buffered data; runForStatistics(true) keeps stepping
		// until it is.
		allBuffersEmpty = true;
		for (int j = 0; j < krn.nodeTable.length; j++) {
			if (krn.nodeTable[j].bufferSize > 0) {
				allBuffersEmpty = false;
			}
		}
		for (int j = 0; j < krn.nodeTable.length; j++) {
			SimTreeLeaf n = krn.nodeTable[j];
			if (firstOver5000 < 0 && n.usage > 5000) {
				firstOver5000 = krn.getSecondsPassed();
			}
		}
		TraceEntry t;
		// The first entry's total is its own cost, and each later total adds to the previous one:
		// step costs 3 then 2 give totals 3 then 5.
		if (trace.size() == 0) {
			t = new TraceEntry(krn.getCost(krn.theFish.currentNode),
					krn.getCost(krn.theFish.currentNode));
		} else {
			double cost = krn.getCost(krn.theFish.currentNode);
			t = new TraceEntry(trace.get(trace.size() - 1).cumCost + cost, cost);
		}
		trace.add(t);
	}

	void runForStatistics() {
		runForStatistics(false);
	}

	void runForStatistics(boolean emptyBuffers) {
		long tmax = simulationDuration();

		// go
		krn.reset();
		trace.clear();
		allPackages.clear();
		firstOver5000 = -1;
		// With emptyBuffers the loop runs past tmax until allBuffersEmpty becomes true, and only
		// stepStatistics sets that field here.
		for (long i = 0; i < tmax || emptyBuffers && !allBuffersEmpty; i++) {
			krn.stepTime(1);
		}
		double totalDelay = 0;
		maxLatency = 0;
		// A packet's latency is deliveryTime minus startTime. Both the sum and the maximum are
		// later divided by 1000, the same factor simulationDuration uses to turn timestamp spans
		// into steps.
		for (int i = 0; i < allPackages.size(); i++) {
			totalDelay += allPackages.get(i).deliveryTime
					- allPackages.get(i).startTime;
			if (allPackages.get(i).deliveryTime - allPackages.get(i).startTime > maxLatency) {
				maxLatency = allPackages.get(i).deliveryTime
						- allPackages.get(i).startTime;
			}
		}
		totalDelay /= 1000;
		maxLatency /= 1000;

		// With no packets this is 0/0, which gives NaN.
		avgLatency = totalDelay / allPackages.size();
		isFilled = true;
	}

	long simulationDuration() {
		// Takes one step for each started 1000 timestamp units from initTime to the last event,
		// plus one: a span of 12500 gives ceil(12.5)+1 = 14. Needs a non-empty eventList.
		return (long) Math
				.ceil((krn.eventList[krn.eventList.length - 1].pctimestamp - krn.initTime) / 1000.0) + 1;
	}

	// counts as should be constant time.
	public double getConstantTimeTotalCost() {
		// The run happens at near-zero speed. v is restored before the trace is read, so later
		// runs use the configured speed.
		double tmp = Salmon.v;
		Salmon.v = 0.0000000000001;
		runForStatistics();
		Salmon.v = tmp;
		// The last entry's running total is the sum of every step cost in the run.
		return trace.get(trace.size() - 1).cumCost;
	}

	public double getConstantTimeTotalCostMobile() {
		runForStatistics();
		return trace.get(trace.size() - 1).cumCost;
	}

	/**
	 * Writes the grid as an xy-pic matrix for LaTeX, row by row, with one bullet per node and an
	 * arrow toward the node's parent.
	 */
	void printXYMatrix() {
		System.out.println("\\xymatrix@=0.05in{");
		for (int i = 0; i < krn.nRows; i++) {
			for (int j = 0; j < krn.RowSize; j++) {
				SimTreeLeaf l = krn.nodeTable[i * krn.RowSize + j];
				System.out.print("{\\bullet}");
				if (l.parent != null) {
					System.out.print("\\ar[");
					// Each axis offset is 0 when the positions differ by under 0.1, otherwise -1
					// or 1 by the sign of parent minus node.
					if (Math.abs(l.parent.pos.x - l.pos.x) < 0.1) {
						System.out.print("0");
					} else if (l.parent.pos.x - l.pos.x < 0) {
						System.out.print("-1");
					} else {
						System.out.print("1");
					}
					System.out.print(",");
					if (Math.abs(l.parent.pos.y - l.pos.y) < 0.1) {
						System.out.print("0");
					} else if (l.parent.pos.y - l.pos.y < 0) {
						System.out.print("-1");
					} else {
						System.out.print("1");
					}
					System.out.print("]");
				}
				if (j < krn.RowSize - 1) {
					System.out.print("&");
				}
			}
			System.out.println("\\\\");
		}
		System.out.println("}");

	}

	void printCostTrace() {
		double tmp = Salmon.v;

		Vector<TraceEntry> mobileTrace = new Vector<TraceEntry>();
		Vector<TraceEntry> staticTrace = new Vector<TraceEntry>();

		// runForStatistics clears trace, so the first run's entries are copied before the second
		// run at near-zero speed.
		runForStatistics();
		for (int i = 0; i < trace.size(); i++) {
			mobileTrace.add(trace.get(i));
		}

		Salmon.v = 0.0000000001;
		runForStatistics();
		Salmon.v = tmp;

		for (int i = 0; i < trace.size(); i++) {
			staticTrace.add(trace.get(i));
		}

		// Both runs take simulationDuration steps, so the traces line up by step. Each line prints
		// the near-zero-speed total first, then the current-speed total.
		for (int i = 0; i < trace.size(); i++) {
			System.out.println(staticTrace.get(i).cumCost + ","
					+ mobileTrace.get(i).cumCost);
		}
	}

	void printInstantenousCostTrace(){
		double tmp = Salmon.v;

		Vector<TraceEntry> mobileTrace = new Vector<TraceEntry>();
		Vector<TraceEntry> staticTrace = new Vector<TraceEntry>();

		runForStatistics();
		for (int i = 0; i < trace.size(); i++) {
			mobileTrace.add(trace.get(i));
		}

		Salmon.v = 0.0000000001;
		runForStatistics();
		Salmon.v = tmp;

		for (int i = 0; i < trace.size(); i++) {
			staticTrace.add(trace.get(i));
		}

		// Uses the same two runs as printCostTrace, but each line pairs per-step costs rather than
		// running totals.
		for (int i = 0; i < trace.size(); i++) {
			System.out.println(staticTrace.get(i).instCost + ","
					+ mobileTrace.get(i).instCost);
		}
	}

	public void printBurstyTrace() {
		long tmax = simulationDuration();

		krn.reset();
		double mobilecost = 0;
		double staticcost = 0;
		// Per-step costs of the agent's current node and of the first tree's root accumulate, and
		// both drop to 0 whenever getOptimalNode changes. The reset comes after the additions, so
		// a step with a change prints 0,0.
		SimTreeLeaf oldopt = krn.getOptimalNode();

		for (long i = 0; i < tmax; i++) {
			krn.stepTime(1);
			SimTreeLeaf opt = krn.getOptimalNode();

			mobilecost += krn.getCost(krn.theFish.currentNode);
			staticcost += krn.getCost(krn.treeRoots.get(0).root);
			if (oldopt != opt) {
				mobilecost = 0;
				staticcost = 0;
			}
			oldopt = opt;
			System.out.println(staticcost + "," + mobilecost);
		}
	}

	public void printNodeUsage(boolean print) {
		// Stepping continues past the event span until no node holds buffered data.
		runForStatistics(true);

		maxEnergyUsage = 0;
		double totalUsage = 0;

		for (int i = 0; i < krn.nodeTable.length; i++) {
			if (maxEnergyUsage < krn.nodeTable[i].usage) {
				maxEnergyUsage = krn.nodeTable[i].usage;
			}
			totalUsage += krn.nodeTable[i].usage;
		}
		// The average divides by nRows times RowSize, the grid size, not by nodeTable.length.
		double averageUsage = totalUsage / (krn.nRows * krn.RowSize);

		DecimalFormat d = new DecimalFormat("##########.00");
		if (print) {

			// firstOver5000 prints as -1.00 when no node passed 5000.
			System.out.println("Max Usage:" + d.format(maxEnergyUsage)
					+ " Total Usage:" + d.format(totalUsage) + " MAX/Average:"
					+ d.format(maxEnergyUsage / averageUsage)
					+ " Network Life time:" + d.format(firstOver5000) + "sec");

			System.out.printf(
					"Packages routed: %5d AverageDelay: %5.2f MaxDelay: %5.0f\n",
					allPackages.size(), avgLatency, maxLatency);
			System.out.printf("Summary: %7.2f %7.2f \n", maxEnergyUsage,
					avgLatency);

		}

	}
}
