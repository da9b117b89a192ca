/**
 * Plans a fixed visiting cycle over the roots in lastKnownArrowRoots. The constructor fills dist
 * with pairwise position distances. solveTSP then steps through orders with nextPermutation and
 * keeps the cheapest closed tour in visitorder. getNextIdx returns the root that follows
 * lastTargetIdx in that cycle. The search grows factorially with the number of roots.
 */
class TSPFisherController extends SimpleFisherController {
	double[][] dist;
	int[] visitorder;

	TSPFisherController() {
		final int length = lastKnownArrowRoots.length;
		visitorder = new int[length];
		dist = new double[length][length];
		calculateRoute();
	}

	void calculateRoute() {
		final int length = lastKnownArrowRoots.length;
		for (int i = 0; i < length; i++) {
			for (int j = 0; j < length; j++) {
				dist[i][j] = lastKnownArrowRoots[i].pos
						.distance(lastKnownArrowRoots[j].pos);
			}
		}
		solveTSP();
	}

	double cost(int[] order) {
		double d = 0;
		for (int i = 1; i < order.length; i++) {
			d += dist[order[i]][order[i - 1]];
		}
		// The tour is closed, so for [0,1,2] the cost is d(1,0)+d(2,1)+d(0,2).
		return d + dist[order[0]][order[order.length - 1]];
	}

	// advances perm to the next lexicographic permutation
	void nextPermutation(int[] perm) {
		// Example: [0,2,1] has its pivot at index 0. Swapping it with the last larger value gives
		// [1,2,0], and reversing the tail gives [1,0,2].
		int i = perm.length - 1;
		while (perm[i - 1] >= perm[i]) {
			i--;
		}
		int j = perm.length;
		while (perm[j - 1] <= perm[i - 1]) {
			j--;
		}
		int temp = perm[i - 1];
		perm[i - 1] = perm[j - 1];
		perm[j - 1] = temp;
		i++;
		j = perm.length;
		while (i < j) {
			temp = perm[i - 1];
			perm[i - 1] = perm[j - 1];
			perm[j - 1] = temp;
			i++;
			j--;
		}
	}

	void solveTSP() {
		final int length = lastKnownArrowRoots.length;
		int[] order = new int[length];
		int i, k;
		for (i = 0; i < visitorder.length; i++) {
			visitorder[i] = i;
			order[i] = i;
		}
		double cost = cost(visitorder);
		i = 0;
		// Tours are cycles, so only orders beginning with 0 are needed: (n-1)! of them. The loop
		// ends once 0 leaves the front. A single root has nothing to permute.
		while (length > 1 && order[0] == 0) {
			nextPermutation(order);
			i++;
			double cost1 = cost(order);
			if (cost1 < cost) {
				cost = cost1;
				for (k = 0; k < order.length; k++) {
					visitorder[k] = order[k];
				}
			}
		}
		// For three roots the orders tried are [0,1,2], [0,2,1] and [1,0,2], so nperms is 2; in
		// general the count is (n-1)!.
		System.err.println("nperms:" + i);
		for (k = 0; k < length; k++) {
			System.err.print((char) ('A' + visitorder[k]));
		}
		System.err.println();
	}

	@Override
	public int getNextIdx() {
		int i;
		// lastTargetIdx must appear in visitorder. The last position wraps to the first: with
		// [0,2,1], the root after 1 is 0.
		for (i = 0; lastTargetIdx != visitorder[i]; i++)
			;
		if (i == visitorder.length - 1) {
			i = 0;
		} else {
			i++;
		}
		return visitorder[i];
	}

}
