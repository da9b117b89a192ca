/**
 * Cycles through the trees in treeRoots order. It walks to a tree, then to that tree's last known
 * arrow root, then walks the tree for an equal share of Salmon.treeTourLength.
 */
class SimpleFisherController implements SimController{

	enum State { GoToTree, GoToRp, RunTreeWalk }
	
	State curState;
    int lastTargetIdx; //points to the last root we had and to which we are going to return 
    //if the last "GoToRp" we did was unsuccessful
    SimTreeLeaf[] lastKnownArrowRoots;
    long[] lastVisitTime;
    SimKernel krn = SimKernel.theKernel;
    SimTreeLeaf lastTarget; //points to the last target we were going to
    WeightedBufferSizeController treeWalker;
    long treeTraversalTimer; //how long we've been traversing the current tree
    
    long lastControlStepTime; 
    long lastStepDuration; //how long it takes a controller step is determined by travel time
    
    SimpleFisherController() {
    	treeWalker = new WeightedBufferSizeController();
		lastKnownArrowRoots = new SimTreeLeaf[krn.treeRoots.size()];
		lastVisitTime = new long[krn.treeRoots.size()];
		
		reset();
	}

    //return the index of the next tree in @krn.treeRoots.
    public int getNextIdx() {
    	// Wraps to 0 after the last tree.
    	return (lastTargetIdx + 1) % krn.treeRoots.size();
    }

	public void reset() {
		for (int i=0; i<krn.treeRoots.size(); i++) {
			lastKnownArrowRoots[i] = krn.treeRoots.get(i).root;
			lastVisitTime[i] = -1;
		}
		lastTargetIdx = 0;
		lastTarget = lastKnownArrowRoots[lastTargetIdx];
		treeTraversalTimer = -1;
		lastControlStepTime = -1;
		lastStepDuration = 0; 
		curState = State.GoToTree;
	}

	public SimTreeLeaf getNext(SimTreeLeaf leaf) {
		SimTreeLeaf ret;
		// leaf must belong to a tree in treeRoots, otherwise indexOf gives -1 and the array access
		// fails.
		int indexOf = krn.treeRoots.indexOf(leaf.tree);
		lastVisitTime[indexOf] = krn.currentTime;
		
		//determine the step duration
		if (lastControlStepTime > 0) {
			lastStepDuration = krn.currentTime - lastControlStepTime;
		}
		
		//the actual state machine
		switch (curState) {
		case GoToTree: //switch state when reaching the preferred tree
			if (indexOf == lastTargetIdx) {
				curState = State.GoToRp;
				//Upon entering the preferred node, we can asume to have complete knowledge of the tree of which
				//the preferred node is the root. As such, we also know the last known preferred root for the tree
				//implicitly having this leaf and can just remember this information.
				lastKnownArrowRoots[lastTargetIdx] = leaf.tree.arrowRoot;
				lastTarget = lastKnownArrowRoots[lastTargetIdx];
			}
			break;
		case GoToRp: //switch state when reaching the preferred point 
			// The walk starts only at the target, and only once its buffer is below twice
			// LinkCapacity.
			if ((lastTarget == leaf) 
					&& (leaf.bufferSize < (SimTreeLeaf.LinkCapacity*2))) { 
				curState = State.RunTreeWalk;
				treeTraversalTimer = 0;
			}
			
			break;
		case RunTreeWalk: //switch state when tree walk time is over
			treeTraversalTimer += lastStepDuration;
			//get the next tree leaf according to the tree walking strategy
			ret = treeWalker.getNext(leaf);
			lastTarget = ret;
			
			// Integer division: a tour length of 100 over 3 trees gives 33 per tree. A negative
			// tour length (infinity) never ends the walk.
			if (Salmon.treeTourLength >= 0 && treeTraversalTimer >= Salmon.treeTourLength/krn.treeRoots.size()) {
				curState = State.GoToTree;
				treeTraversalTimer = -1;
				//move on to the next tree
				lastTargetIdx = getNextIdx();
				lastTarget = lastKnownArrowRoots[lastTargetIdx];
			}
			break;
		}
		lastControlStepTime = krn.currentTime;
		return lastTarget;
	}

}
