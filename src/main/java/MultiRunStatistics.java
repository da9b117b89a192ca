import java.util.Vector;

/**
 * This class stores aggregate information about multiple runs and prints those
 * results. It keeps the distribution of the run results, so that median,
 * minimum and maximum can be printed, or the mean, minimum and maximum of the
 * total cost. The output goes to the console and can be redirected to files.
 * 
 */
class MultiRunStatistics
{
	boolean printTotalEnergy;
	Vector<Statistics> runStats;
	AttributeSummary maxEnergy, averageLatency, totalCost;

	public MultiRunStatistics(boolean printTotalEnergyFlag)
	{
		printTotalEnergy = printTotalEnergyFlag;
		runStats = new Vector<Statistics>();
		maxEnergy = new AttributeSummary();
		averageLatency = new AttributeSummary();
		totalCost = new AttributeSummary();
	}

	/**
	 * Add new statistics for a single run to the aggregate set
	 * 
	 * @param newRun
	 *            new run to be added.
	 */
	void addStatistics(Statistics newRun)
	{
		runStats.add(newRun);
	}

	/**
	 * Given two statistics summaries, prints them to the system standard output
	 * so they can later be redirected to a file.
	 */
	void printCouple(AttributeSummary x, AttributeSummary y)
	{
		// The columns are x median, y median, x min, x max, y min, y max.
		System.out.printf("%f %f %f %f %f %f\n", x.median, y.median, x.min, x.max, y.min, y.max);
	}

	/**
	 * This function prints all aggregate information to the output. This
	 * function can print either the total energy summary data, or
	 * latency/max-energy statistics data based on constructor argument.
	 */
	void printResult()
	{
		// The summaries accumulate, so each call adds every stored run again.
		for (int i = 0; i < runStats.size(); i++)
		{
			maxEnergy.addVal(runStats.get(i).maxEnergyUsage);
			averageLatency.addVal(runStats.get(i).avgLatency);
			// The total cost is the last trace entry's cumCost, so each run's trace must be
			// non-empty.
			totalCost.addVal(runStats.get(i).trace.get(runStats.get(i).trace.size() - 1).cumCost);
		}
		if (!printTotalEnergy)
		{
			printCouple(maxEnergy, averageLatency);
		}
		else
		{
			// Prints mean, min and max, each followed by a comma.
			System.out.printf("%f,%f,%f,\n", totalCost.mean, totalCost.min, totalCost.max);
		}
	}
}
