/**
 * The MaxBufferSizeController steers the salmon towards the node with the
 * largest number of buffered packets.
 */
class MaxBufferSizeController implements SimController
{
	public void reset()
	{

	}

	/**
	 * This method is called when the salmon reaches a node, in order to
	 * determine the next node to travel to. As per the controller policy, the
	 * salmon selects the target node with the largest number of buffer packets.
	 * So, the salmon first obtains the list of suggested states of each node
	 * and then compares the buffer sizes.
	 * 
	 * @param node
	 *            current node which just got reached
	 * @return the next node to swim to
	 */
	public SimTreeLeaf getNext(SimTreeLeaf node)
	{
		// The strict > below keeps the first node found among equal buffers, starting with the
		// current one.
		SimTreeLeaf max = node;
		SimTree tree = node.tree;
		// Find the node with the largest buffer size
		for (int j = 0; j < tree.nodeList.size(); j++)
		{
			if (node.getRelativeState(tree.nodeList.get(j)).bufferSize > node.getRelativeState(max).bufferSize)
				max = tree.nodeList.get(j);
		}
		// Go to the target in the arrow
		SimTreeLeaf next = node;
		boolean found = false;
		for (int i = 0; i < node.children.length; i++)
		{
			// The first child whose childlevel toward max is 0 or more becomes the next hop.
			if (node.children[i].childlevel(max) >= 0)
			{
				next = node.children[i];
				found = true;
				break;
			}
		}
		// With no matching child the salmon heads to the parent. At the root it stays put.
		if (!found)
			next = node.parent;
		if (next == null)
			next = node;
		return next;
	}
}
