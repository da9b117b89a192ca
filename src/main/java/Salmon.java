import java.awt.geom.Point2D;

/**
 * Representation of the mobile base station represented as a salmon. During its
 * lifetime, the salmon performs following tasks. It moves from node to node in
 * order to collect the packets stored at each node. It collects and stores the
 * packets within its own buffer.
 * 
 */

class Salmon
{
	/**
	 * xy position to draw the salmon
	 */
	Point2D.Double pos;
	/**
	 * Salmon speed
	 */
	static double v = 50;

	/**
	 * These flags decide which controller generates the salmon's next target
	 * node.
	 */
	static boolean useMerchant = false, useMerchantv2 = false, useMerchantv3 = false, useRandomWalker = false, useSimpleFisher = false, useTSPFisher = false, useMLPFisher = false, useAStar = false;

	/**
	 * The salmon needs quite some time to tour its tree... Don't reset it.
	 */
	static int treeTourLength;

	/**
	 * The simulation kernel the salmon belongs to.
	 */
	SimKernel krn;

	/**
	 * currently directly visited node
	 */
	SimTreeLeaf currentNode;

	/**
	 * current target
	 */
	SimTreeLeaf targetNode;

	/**
	 * Data structure to perform decision making based on the controller choice
	 * made above.
	 */
	SimController controller;

	/**
	 * number of packages collected by the salmon
	 */
	int collectedPackages;

	// TODO: unsafe. (krn could be null!)
	Salmon(SimKernel krn)
	{
		// This must be set before reset(), which reads krn.treeRoots.
		this.krn = krn;
		pos = new Point2D.Double();
		/**
		 * Based on static variable assignments, we will create the controller.
		 */
		if (useMerchant)
			controller = new TotalBufferSizeController();
		else if (useMerchantv2)
			controller = new MaxBufferSizeController();
		else if (useMerchantv3)
			controller = new WeightedBufferSizeController();
		else if (useRandomWalker)
			controller = new RandomWalkController();
		else if (useSimpleFisher)
			controller = new SimpleFisherController();
		else if (useTSPFisher)
			controller = new TSPFisherController();
		else if (useMLPFisher)
			controller = new MLPFisherController();
		else if (useAStar)
			controller = new AStarController();
		else
			controller = new IdealSalmonController();
		// reset() calls controller.reset(), so the controller must exist first.
		reset();
	}

	void reset()
	{
		// The salmon starts on the root of the first tree.
		currentNode = krn.treeRoots.get(0).root;
		targetNode = krn.treeRoots.get(0).root;
		pos.x = currentNode.pos.x;
		pos.y = currentNode.pos.y;
		// The buffer size of the salmon is reset.
		collectedPackages = 0;
		controller.reset();
	}

	void step(double dt)
	{
		double distanceToTarget = pos.distance(targetNode.pos);
		// Reach the target in this step, or move towards it at speed v
		if ((distanceToTarget) < v * dt)
		{
			pos.x = targetNode.pos.x;
			pos.y = targetNode.pos.y;
			currentNode = targetNode;
		}
		else
		{
			// Unit direction times the step length. distanceToTarget is nonzero here only while dt
			// > 0.
			pos.x += ((targetNode.pos.x - pos.x) / (distanceToTarget)) * v * dt;
			pos.y += ((targetNode.pos.y - pos.y) / (distanceToTarget)) * v * dt;
		}
		// A new target is asked for only on arrival. A controller returning the same node is asked
		// again next step.
		if (currentNode == targetNode)
			targetNode = controller.getNext(currentNode);

	}
}
