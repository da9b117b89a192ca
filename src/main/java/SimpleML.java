import java.util.Vector;

class SimpleML extends AStarCostFunction {
	/**
	 * One counter per hop distance, so h needs every distance to be below 40.
	 */
	int[] distcount = new int[40];

	/**
	 * My <code>g</code> function. In order to calculate the delay, we charge both the amount of data and the length of the path:
	 * the data perceived at each node of <code>path</code> is weighted with its position on the path.
	 * This method goes through all the nodes of <code>path</code>.
	 */
	@Override
	public double g(AStarPath path) {
		double d = 0.0;
		if (path.size() == 0) {
			return 0;
		}
		SimTreeLeaf leaf = path.get(0);
		// Node i is weighted by i, so the first node costs nothing. Buffers 5, 4, 2 give 0+4+4 =
		// 8.
		for (int i=0; i<path.size(); i++) {
			d += i * // The data of the i-th node is delayed by its position along the path
				leaf.getRelativeState(path.get(i)).bufferSize; // Amount of data that has passed *THIS* node's parent
		}
		return d;
	}

	/**
	 * Since the delay was accounted partially in <code>g</code> and partially in <code>h</code>, we cannot use a 
	 * different heuristic. It is similar in spirit to <code>g</code>: Get all the non-visited nodes. Take the end node of
	 * the current <code>path</code>. Find the distance to all the nodes. Charge the amount of data hidden in them appropriately,
	 * by counting in the way to the already spanned part, and then along the path until the last node (which obviously also
	 * will be priced twice). 
	 */
	@Override
	public double h(AStarPath path) { // Or should we brute-force create the paths? on the other hand: It is fast anyway :)
		/*
		 * take the current spanning path 
		 * take each of the other nodes, calculate the optimum distance, consider that the traffic on the branches gets summed
		 * up (Or multiply with a subjectively guessed factor?)
		 */
		double d = 0.0;
		DistanceMatrix matrix = SimKernel.theKernel.treeRoots.get(0).D;
		Vector<SimTreeLeaf> nonVisitedList = path.getNonVisitedList();
		SimTreeLeaf leaf = path.get(0);
		SimTreeLeaf last = path.get(path.size()-1);
		
		// The array is reused across calls, so the counts are cleared each time.
		for (int i=0; i<distcount.length; i++) {
			distcount[i] = 0;
		}
		
		for (int i=0; i<nonVisitedList.size(); i++) {
			SimTreeLeaf node = nonVisitedList.get(i);
			int distance = matrix.getDistance(last, node);
			
			// Nodes sharing a distance are charged extra hops. The first four add 0, 2, 4 and 6,
			// and each later one adds 4 more, so the fifth adds 10.
			if (distcount[distance] <= 3) {
				d += (distance + distcount[distance]*2 + path.size()) *  // Hops until this node is reached
						leaf.getRelativeState(node).bufferSize; // Amount of data that has passed *THIS* node's parent
			} else {
				d += (distance + 3*2 + (distcount[distance]-3)*4 + path.size()) *  // Hops until this node is reached
					leaf.getRelativeState(node).bufferSize; // Amount of data that has passed *THIS* node's parent
			}
			distcount[distance]++;
		}		
		
		return d;
	}

	/**
	 * <code>path</code> is extended by <code>newNode.</code> The cost increases with the amount of data present at
	 * the end node multiplied with the length of the path. 
	 */
	@Override
	public double g(AStarPath path, AStarPath newNode) {
		double cost = newNode.cost, d;
		SimTreeLeaf leaf = path.get(0); // FAKE: This servers as our "home" station... Good guess..

		// If the current end node is already in newNode, the cost is returned unchanged.
		for (int i=0; i<newNode.size(); i++) {
			if (newNode.get(i) == path.get(path.size()-1)) {
				return cost; // We are in a loop
			}
		}
		// Update the cost. Charge the end node as many times back to the home as its length along the path would give us. 
		d = newNode.size() * leaf.getRelativeState(path.get(path.size()-1)).bufferSize;
		return cost + d;
	}

	/**
	 * To be honest: I am not 100% sure why we need to overload heuristic updates. Obviously, we can just re-run the heuristic.
	 * It takes time, but that doesn't matter here :)
	 */
	@Override
	public double h(AStarPath path, AStarPath newNode) {
		return h(path); 
	}

	/**
	 * The maximum heuristic is the same as the above heuristic except that we take it extremely optimistic
	 */
	@Override
	public double hMax(AStarPath path) {
		double d = 0.0;
		int distSum = 0;
		DistanceMatrix matrix = SimKernel.theKernel.treeRoots.get(0).D;
		Vector<SimTreeLeaf> nonVisitedList = path.getNonVisitedList();
		SimTreeLeaf leaf = path.get(0);
		SimTreeLeaf last = path.get(path.size()-1);
		
		// Visits the remaining nodes in list order and adds each hop to a running sum, so later
		// nodes pay for all earlier legs.
		for (int i=0; i<nonVisitedList.size(); i++) {
			SimTreeLeaf node = nonVisitedList.get(i);
			distSum += matrix.getDistance(last, node);
			d += (distSum + path.size()) * leaf.getRelativeState(node).bufferSize; 
			last = node;
		}	
		return d;
	}

	@Override
	public double hMax(AStarPath path, AStarPath newNode) {
		return hMax(path);
	}

}
