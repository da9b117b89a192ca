import java.util.Vector;

/**
 * The MLPFisherController implements the Fisher controller. This controller
 * computes a route from the base station to every node on the map, weighting
 * each node by the amount of data collected from it.
 * 
 * After each tour is completed, the controller stores how long it took the
 * salmon to reach each node of the tour and how much data was collected from
 * each tree since the start of that tour. With the very first tour of the
 * salmon, no sensible information is available to calculate the optimal tour.
 * Therefore this controller assumes that the buffer size is 1 for the first
 * tour, such that it collects the nodes with the shortest distance to the
 * sender. After that tour it can use the information to calculate the tour
 * with the lowest weighted latency.
 * 
 * 
 */
class MLPFisherController extends TSPFisherController
{
	int[] lastCollectedPackages;
	int[] lastPackageCounter;
	/**
	 * the time from the start of the last tour until each node was visited
	 */
	long lastDuration[];

	/**
	 * The superclass constructor runs first, so lastKnownArrowRoots and dist already exist here.
	 */
	MLPFisherController()
	{
		/**
		 * Compute and store the distance from any node to any other node on the
		 * map
		 */

		int dim = lastKnownArrowRoots.length;
		for (int i = 0; i < dim; i++)
		{
			for (int j = 0; j < dim; j++)
			{
				dist[i][j] = lastKnownArrowRoots[i].pos.distance(lastKnownArrowRoots[j].pos);
			}
		}
	}

	/**
	 * Calculate the optimal route for the salmon.
	 */
	@Override
	void calculateRoute()
	{
		// These arrays are created on the first call. Every weight is 1, so the first tour
		// minimises the plain sum of arrival distances.
		if (lastCollectedPackages == null)
		{
			lastCollectedPackages = new int[lastKnownArrowRoots.length];
			lastPackageCounter = new int[lastKnownArrowRoots.length];
			lastDuration = new long[lastKnownArrowRoots.length];
			for (int i = 0; i < lastKnownArrowRoots.length; i++)
			{
				/**
				 * Assume that the buffer size is 1 for this node
				 */
				lastCollectedPackages[i] = 1;
				lastPackageCounter[i] = -1;
				// A value of -1 means no tour has finished yet, so the block below is skipped.
				lastVisitTime[i] = -1;
				lastDuration[i] = 1;
			}
		}

		// Statistics are read only once the base node 0 has a visit time.
		if (lastVisitTime[0] >= 0)
		{
			/**
			 * Count the packages delivered per tree since the start of the last
			 * tour and compute the duration until each node was visited
			 */
			Statistics stats = SimKernel.theKernel.stats;
			Vector<SimTree> treeRoots = SimKernel.theKernel.treeRoots;
			for (int i = 0; i < lastKnownArrowRoots.length; i++)
			{
				lastCollectedPackages[i] = 0;
			}
			for (int i = 0; i < stats.allPackages.size(); i++)
			{
				// Counts packets delivered since the last visit to node 0. Tree j's count goes to
				// slot j, so treeRoots and lastKnownArrowRoots must share their order.
				if (stats.allPackages.get(i).deliveryTime >= lastVisitTime[0])
				{
					for (int j = 0; j < treeRoots.size(); j++)
					{
						if (stats.allPackages.get(i).initiator.tree == treeRoots.get(j))
						{
							lastCollectedPackages[j]++;
							break;
						}
					}
				}
			}
			for (int i = 1; i < lastKnownArrowRoots.length; i++) 
			{
				// The time is measured from the visit to node 0, so visits at 100 and 340 give
				// 240.
				lastDuration[visitorder[i]] = lastVisitTime[visitorder[i]] - lastVisitTime[0];
			}
			lastDuration[0] = 1;
		}
		int dim = lastKnownArrowRoots.length;
		// dist is rebuilt from the current positions before every solve.
		for (int i = 0; i < dim; i++)
		{
			for (int j = 0; j < dim; j++)
			{
				dist[i][j] = lastKnownArrowRoots[i].pos.distance(lastKnownArrowRoots[j].pos);
			}
		}
		solveTSP();
	}

	/**
	 * Evaluate the cost of a partial solution
	 * 
	 * @param tmpc
	 *            array containing the nodes on the tour in visiting order
	 * @return cost of the input tour tmpc
	 */
	@Override
	double cost(int tmpc[])
	{
		// calculate current cost
		double tmpCost = 0.0;
		double pathLen = 0.0;
		// Each node's package count is weighted by the path length up to it. Legs of 3 and 4 with
		// counts 2 and 5 give 3*2 + 7*5 = 41. The start node adds nothing.
		for (int i = 1; i < tmpc.length; i++)
		{
			pathLen += dist[tmpc[i]][tmpc[i - 1]];
			tmpCost += pathLen * lastCollectedPackages[tmpc[i]];
		}
		return tmpCost;
	}

	/**
	 * This method is called when the salmon reached a node, in order to
	 * determine the next node in the tour. This can be either the next node in
	 * the current tour, or the first node of a new tour.
	 * 
	 * @return the index of the next position for the salmon to swim to
	 */
	@Override
	public int getNextIdx()
	{
		Salmon theFish = SimKernel.theKernel.theFish;
		// Stores the salmon's running package total at this node.
		lastPackageCounter[lastTargetIdx] = theFish.collectedPackages;
		int pos = 0;
		// Find current position in tour
		while (lastTargetIdx != visitorder[pos]) 
		{
			pos++;
		}
		// If we are at the end of the tour, return first hop of next tour
		if (pos == visitorder.length - 1)
		{
			// After the last node a new route is computed, and the next tour starts at
			// visitorder[0].
			pos = 0;
			calculateRoute();
		}
		else
		{
			pos++;
		}
		return visitorder[pos];
	}
}
