/**
 * Moves toward a neighbour carrying more than half of the data rate measured downstream at the
 * tree's root, or stays put. Once the kernel's event list is exhausted, it defers to a new
 * MaxBufferSizeController.
 */
class IdealSalmonController implements SimController{

	public void reset() {
	}

	public SimTreeLeaf getNext(SimTreeLeaf node) {
		SimTreeLeaf selected=node;
		double total=node.tree.root.getDownStreamDataRate();
		
		if(node.getUpStreamDataRate()>total/2) selected=node.parent;
		// A qualifying child overrides the parent, and a later qualifying child overrides an
		// earlier one.
		for(int i=0;i<node.children.length;i++)
			if(node.children[i].getDownStreamDataRate()>total/2)
				selected=node.children[i];
		
		if(SimKernel.theKernel.currentEvent>=SimKernel.theKernel.eventList.length)
			return (new MaxBufferSizeController()).getNext(node);
		
		return selected;
	}

}
