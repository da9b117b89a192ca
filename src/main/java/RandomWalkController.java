/**
 * The RandomWalkController is a naive controller. It takes a randomized walk
 * through the tree: at each node it randomly moves to a child or to the parent.
 */

class RandomWalkController implements SimController
{
	public void reset()
	{

	}

	/**
	 * This method is called when the salmon reaches a node, in order to
	 * determine the next node to travel to. As per the controller policy, the
	 * salmon picks a random number over the children plus two extra slots when
	 * a parent exists; the extra slots lead to the parent.
	 * 
	 * @param node
	 *            current node which just got reached
	 * @return the next node to swim to
	 */
	public SimTreeLeaf getNext(SimTreeLeaf node)
	{
		SimTreeLeaf next = node;
		int counter = 0;
		for (int i = 0; i < node.children.length; i++)
		{
			// counter ends equal to children.length.
			counter++;
		}
		// The parent gets two slots. With 3 children there are 5 slots: the parent gets 2/5 and
		// each child 1/5.
		if (node.parent != null)
			counter += 2;
		// nextInt(0) throws IllegalArgumentException, which happens at a root with no children.
		int rint = SimKernel.theKernel.rnd.nextInt(counter);
		if (rint >= node.children.length)
			next = node.parent;
		else
			next = node.children[rint];
		return next;
	}
}
