import java.awt.geom.Point2D;
import java.util.LinkedList;

/**
 * We are bound by what a tree can do:
 * 
 * Every node has a parent and a set of children. Therefore, there are no "two-way links".
 * 
 */
class SimTreeLeaf {

		/**
		 * Static fields initialize in textual order, so this runs first: simNull takes id 0 and
		 * the first leaf built afterwards gets id 1.
		 */
		final static SimTreeLeaf simNull = new SimTreeLeaf();
		static int currentNodeId;
		static int MaxBufferSize = 100;
		static int LinkCapacity = 8;
		static boolean superFastBS = false;
		static int bufferThreshold = 0;
		/**
		 * Used as an integer divisor in step, so it must not be zero. With bufferThreshold 10 and
		 * this at 2, four idle steps lower the required buffer from 10 to 8.
		 */
		static int ThresholdRotSpeed = 1; // the inverse of this determines how quickly the threshold rotates
		static boolean trackrobot = false;
	
		int nodeId;		// Debugging: identifier of this leaf
		int DistanceMatrixIndex;		// Simulation: points to the index where my distances to nodes are
		MessageQueue pkgQueue;		// The package queue to handle messages between the station nodes and fish
		LinkedList<StateHistoryElement> stateHistory;		// This keeps the history for the Buffer size
		SimTreeLeaf[] children;			// All my children ;-)
		SimTreeLeaf parent;
		SimTreeLeaf arrowNext;				// The next node I am sending floats to. Could be my parent, my child. Does not matter. 
												// But it has to be per tree. 
	
		SimTree tree;			// The tree this node is attached to
	
		Point2D.Double pos;		// The Cartesian position of this node
	
		int state; 			// The current state of this node (basically, the inflow its receiving)
		int thresholdCounter;	// The counter for the threshold mechanism
		
		int bufferSize;		// The bufferSize
		int recvQueue;		// This is the number of floats received in the last communication step
		
		// You can add more stuff: a location, some sort of identifying structure
		// and the array of possible directions (even thought they will be limited
		// to zero and 1 in a binary tree). It might speed up computation a bit :)
		double usage;	// How many communication steps we have consumed (Debugging again).
		int level;		
		
		public SimTreeLeaf(SimTree tree, double x, double y) {
			init(tree, x, y);
		}
		
		public SimTreeLeaf() {
			init(null, 0, 0);
		}
		
		void init(SimTree tree, double x, double y) {
			this.tree = tree;
			pos = new Point2D.Double(x, y);
			children = new SimTreeLeaf[0];
			parent = null;
			arrowNext = null;
			level = 0;
			nodeId = currentNodeId++;
			pkgQueue = new MessageQueue();
			stateHistory = new LinkedList<StateHistoryElement>();
			reset();
		}
		
		/**
		 * This is called to reset the parameters to the state prior to the start of each simulation run.
		 * Do _not_ reset the structural stuff so it remains fast to reset/restart.
		 */
		void reset() {
			state = 0;
			bufferSize = 0;
			recvQueue = 0;
			usage = 0;
			thresholdCounter = 0;
			// Each run starts with every arrow pointing to the parent, so data flows toward the
			// tree root until an arrow update moves it.
			arrowNext = parent;
			pkgQueue.reset();
			stateHistory.clear();
		}

		/**
		 * Grows the array by one and appends n. setParent then sets n's level from this node and
		 * points n's arrow here, but n's own subtree keeps its old levels until fixLevel runs.
		 */
		void addChild(SimTreeLeaf n) {
			int currentchild = 0;
			if (children != null) {
				SimTreeLeaf[] tmp = new SimTreeLeaf[children.length+1];
				for (int i=0; i<children.length; i++) {
					tmp[i] = children[i]; 
				}
				currentchild = children.length;
				children = tmp;
			} else {
				children = new SimTreeLeaf[1]; // Only one child max for now
			}
			children[currentchild] = n;
			n.setParent(this);
		}
		
		void setParent(SimTreeLeaf parent) {
			this.parent = parent;		
			arrowNext = parent;
			if (parent != null) {
				level = parent.level + 1;
			} else {
				level = 0;
			}
		}
		
		/**
		 * Expects n to appear exactly once in children, since tmp has room for one entry fewer.
		 */
		void removeChild(SimTreeLeaf n) {
			SimTreeLeaf[] tmp = new SimTreeLeaf[children.length-1];
			int j=0;
			for (int i=0; i<children.length; i++) {
				if (children[i] != n) {
					tmp[j++] = children[i];
				}
			}
			children = tmp;
		}
		
		/**
		 * Here, you should return the content of the register for printing.
		 * For example, if you want to print each node and it's data, you could
		 * return the string representation of the data here.
		 */
		@Override
		public String toString() {
			return nodeId + ": ";
		}
		
		/**
		 * This returns the depth of the subtree below and including myself
		 */
		int depth() {
			int depth = 0;
			for (int i=0; i<children.length; i++) {
				int tdepth = children[i].depth();
				if (tdepth > depth) {
					depth = tdepth;
				}
			}
			return depth + 1;
		}
		
		/**
		 * Does the lower part of the rebuild of the tree (rebasing, level fix)
		 */
		void fixLevel() { 
			if (parent != null) {
				level = parent.level + 1;
			} else {
				level = 0;
			}
			for (int i=0; i<children.length; i++) {
				// setParent also resets each child's arrow to point here, so a rebuilt subtree
				// forwards upward again.
				children[i].setParent(this);
				children[i].fixLevel();
			}
		}
		
		/**
		 * This is used to compute whether another node is a descendant.
		 * @return the number of levels between this and descendant, or -1 if it is not below this
		 */
		int childlevel(SimTreeLeaf descendant) {
			if (this == descendant) { // comparing pointers
				return 0;
			}
			if (children.length == 0) { // Nah ;-)
				return -1;
			}
			for (int i=0; i<children.length; i++) {
				int res = children[i].childlevel(descendant);
				if (res >= 0) {
					return res + 1;
				}
			}
			return -1;			
		}
	
		/**
		 * Is this SimTreeLeaf 'isolated', that is, not part of any tree.
		 * @return True when the node is not part of any tree.
		 */
		boolean isIsolated() {
			// A tree root counts as part of a tree even when it has no children.
			for (int i=0; i<SimKernel.theKernel.treeRoots.size(); i++) {
				if (this == SimKernel.theKernel.treeRoots.get(i).root) {
					return false;
				}
			}
			
			if ((parent == null) && (children.length == 0)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Returns the lowest node that has both <code>this</code> and <code>l</code> in its subtree.
		 */
	    SimTreeLeaf lowestCommonAncestor(SimTreeLeaf l) {
	    	if (childlevel(l) >= 0) {
	    		return this;
	    	}
	    	if (l.childlevel(this) >= 0) {
	    		return l;
	    	}
	    	// Both nodes must be in the same tree, because above the root parent is null.
	    	return parent.lowestCommonAncestor(l);
		}
		
	    /**
	     * This node is on the path between s and e, if it lies below the lowest common ancestor of s and e
	     * and s or e is contained in the subtree of <code>this</code>.
	     * @param s
	     * @param e 
	     * @return True, when the node in <code>this</code> is on the path.
	     */
	    boolean isOnPath(SimTreeLeaf s, SimTreeLeaf e) {
	    	SimTreeLeaf c = e.lowestCommonAncestor(s);
	    	
    		// A node below c counts only if s or e lies in its subtree, so side branches off the
    		// path are excluded. c itself always qualifies.
    		if (c.childlevel(this) >= 0) { // We lie below the lowest common ancestor of s and e
	    		if ((childlevel(s) < 0) && (childlevel(e) < 0)) { 
	    			return false;	// Neither s nor e is contained within us.
	    		}
	    		return true;
	    	}
	    	return false;
	    }
	    
		/**
	     * See also {@link SimTreeLeaf#getUpStreamDataRate()}.
		 * @return the summed state of this node and all nodes below it
		 */
		public double getDownStreamDataRate() {
			double sum = state;
			for (int i=0; i<children.length; i++) {
				sum += children[i].getDownStreamDataRate();
			}
			return sum;
		}

		/**
		 * See also {@link SimTreeLeaf#getDownStreamDataRate()}.
		 * @return the data rate coming from my parent
		 */
		public double getUpStreamDataRate() {
			// Everything outside my subtree: with a tree total of 10 and 4 in my subtree, 6
			// arrives from the parent side.
			return tree.root.getDownStreamDataRate() - getDownStreamDataRate();
		}

		public double getNodeUsage(SimTreeLeaf station) {
			SimTreeLeaf treeRoot = tree.root;
			int childl = childlevel(station);
			
			if (childl > 0) { // station lies below this, compute the usage when this is on the path
				int stationParentIdx = 0;
				for (int i=0; i<children.length; i++) {
					if (children[i].childlevel(station) >= 0) {
						stationParentIdx = i;
						break;
					}
				}
				// Data outside the station's branch, minus my own, is counted twice and my own
				// state once. Example: total 10, station branch 3, state 2 gives (10-3-2)*2+2 =
				// 12.
				return (treeRoot.getDownStreamDataRate() - children[stationParentIdx].getDownStreamDataRate() - state) * 2 + state;
			} else if (childl == 0) { // station is this node itself
				return (treeRoot.getDownStreamDataRate() - state) * 2 + state;
			} else { // this is *NOT* on the path. Then the usage is just that when the salmon has been here
				// Off the path only my own subtree matters: subtree 5 with state 2 gives 3*2+2 =
				// 8.
				return (getDownStreamDataRate() - state) * 2 + state; // getDownStreamDataRate automatically adds the state
			}
		}

		/**
		 * <code>this</code> is an optimal point, iff neither the upstream nor any child's
		 * downstream exceeds half of the total data rate.
		 * @return True if <code>this</code> is optimal
		 */
		public boolean isOptimal() {
			SimTreeLeaf treeRoot = tree.root;
			// Comparisons are strict, so when the total is 0 no part exceeds half and every node
			// is optimal.
			double total = treeRoot.getDownStreamDataRate(); 
			
			if (getUpStreamDataRate() > total / 2.0) {
				return false;
			}
			for (int i=0; i<children.length; i++) {
				if (children[i].getDownStreamDataRate() > total / 2.0) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Finds the first node with an optimal arrow counter
		 * @return null if no node in the subtree of this is optimal
		 */
		public SimTreeLeaf getOptimalNode() {
			// Pre-order search: this node is tested before its children and the first child's
			// subtree before later ones.
			if (isOptimal()) {
				return this;
			}
			for (int i=0; i<children.length; i++) {
				SimTreeLeaf l = children[i].getOptimalNode();
				if (l != null) {
					return l;
				}
			}
			return null;
		}
		
		/**
		 * Moves the arrow root one step towards the neighbour carrying more than half of the data rate.
		 */
		void updateArrowDataRate() {
			SimTreeLeaf targetNode = null;
			double total = tree.root.getDownStreamDataRate();
			
			// The upstream part, my state and my children's subtrees sum to the total, so at most
			// one can exceed half and targetNode gets at most one candidate. The root's upstream
			// is 0, so it never targets its null parent.
			if (getUpStreamDataRate() > total / 2.0) {
				targetNode = parent;
			}
			for (int i=0; i<children.length; i++) {
				if (children[i].getDownStreamDataRate() > total / 2.0) {
					targetNode = children[i];
				}
			}
			if (targetNode != null) {
				// The new arrow root sends nowhere, and the old one now points at it, so arrows
				// stay directed toward the arrow root.
				targetNode.arrowNext = null;
				arrowNext = targetNode;
				tree.arrowRoot = targetNode;
			}
		}

		/**
		 * Moves the arrow root one step towards the neighbour holding more than half of the
		 * perceived buffered data. Note: this is not enough for updting entire forests. 
		 */
		void updateArrowBufferSize() {
			SimTreeLeaf targetNode = null;
			double total = 0.0;
			double[] childbuffers = new double[children.length];
			double totalchild = 0.0;
			
			for (int i=0; i<children.length; i++) {
				childbuffers[i] = 0;
			}
			// Buffers are read as perceived here, delayed by tree distance, so total and
			// childbuffers reflect past states. Cost is nodes times children times subtree size.
			for (int i=0; i<tree.nodeList.size(); i++) {
				int buf = getRelativeState(tree.nodeList.get(i)).bufferSize;
				total += buf;
				for (int j=0; j<children.length; j++) {
					if (children[j].childlevel(tree.nodeList.get(i)) >= 0) {
						childbuffers[j] += buf; 
					}
				}
			}
			for (int i=0; i<children.length; i++) {
				totalchild += childbuffers[i]; 
			}
			
			// What remains after my children's subtrees and my own buffer lies on the parent side.
			if (total - (totalchild + bufferSize) > total / 2.0) {
				targetNode = parent;
			}
			for (int i=0; i<children.length; i++) {
				if (childbuffers[i] > total / 2.0) {
					targetNode = children[i];
				}
			}
			if (targetNode != null) {
				targetNode.arrowNext = null;
				arrowNext = targetNode;
				tree.arrowRoot = targetNode;
			}
		}

		/**
		 * Moves the arrow root one step towards the node the robot is currently at.
		 */
		void updateArrowTrackRobot() {
			SimTreeLeaf fishPos = SimKernel.theKernel.theFish.currentNode;
			SimTreeLeaf targetNode = null;

			if (tree.arrowRoot == fishPos) {
				return;
			}
			for (int i=0; i<children.length; i++) {
				if (children[i].childlevel(fishPos) >= 0) {
					targetNode = children[i];
				}
			}
			// No child holds the robot, so move toward the parent only if the robot is in this
			// tree at all. At the root parent is null and nothing moves.
			if (targetNode == null) {
				if (tree.root.childlevel(fishPos) >= 0) {
					targetNode = parent;
				}
			}
			if (targetNode != null) {
				targetNode.arrowNext = null;
				arrowNext = targetNode;
				tree.arrowRoot = targetNode;
			}
		}

		/**
		 * A simulation step. In this function, flow of information (or merchandise) along
		 * the tree is regulated. 
		 */
		public void step() {
			SimKernel krn = SimKernel.theKernel;
			
			// The arrow moves at most one hop per step, and only from the current arrow root.
			if (this == tree.arrowRoot) { // Only the arrow root moves the arrow
                if (trackrobot) {
			       updateArrowTrackRobot();
                } else {
                   updateArrowBufferSize();
                }
			}
			
			// 1: If the salmon is near, transmit
			if (pos.distance(krn.theFish.pos) < krn.CommRange/2.0) {
				int capacity = LinkCapacity;
				double energyMult = 1.0; // Transmission from a real node to the BS
				if (superFastBS) {
					capacity = LinkCapacity*10;
				}
				// Sends the whole buffer when it is below capacity, otherwise exactly capacity, so
				// bufferSize never goes negative.
				if (bufferSize < capacity) {
					pkgQueue.sendToBS(bufferSize);
					usage += bufferSize * energyMult;
					krn.theFish.collectedPackages += bufferSize;
					bufferSize = 0;
				} else {
					pkgQueue.sendToBS(capacity);
					usage += capacity * energyMult;
					krn.theFish.collectedPackages += capacity;
					bufferSize -= capacity;
				}
			}
			// 2: If we still have something in the buffer, we pass it on along the arrow.
			if ((arrowNext != null) && bufferSize > 0) {
				// Check how to manage (or rather, time) sending the merchandise along the lines
				if (bufferSize >= bufferThreshold - thresholdCounter/ThresholdRotSpeed) {
					// recvQueue counts what the next node already took this step from all senders,
					// so they share LinkCapacity. Example: capacity 8, 5 received, buffer 6 sends
					// 3 and keeps 3.
					if (arrowNext.recvQueue < LinkCapacity) { // The NEXT node is able to get something  
						if (bufferSize < (LinkCapacity - arrowNext.recvQueue)) { // The capacity TO the next node is enough
							usage += bufferSize;
							arrowNext.recvQueue += bufferSize;
							pkgQueue.transferMessages(arrowNext.pkgQueue, bufferSize);
							bufferSize = 0;	
						} else { // We need full capacity (both sides). Actually, we will have bufferSize-Capacity left; thats when we need to stop unless packages are coming in
							usage += (LinkCapacity - arrowNext.recvQueue);
							bufferSize -= (LinkCapacity - arrowNext.recvQueue);
							pkgQueue.transferMessages(arrowNext.pkgQueue, LinkCapacity - arrowNext.recvQueue);
							arrowNext.recvQueue = LinkCapacity;
						}
					}
					thresholdCounter = 0; // reset the counter
				} else { // bufferSize < (BufferThreshold - ThresholdCounter/ThresholdRotSpeed)
					// Reads the next node's inflow of this step, so the result depends on which
					// node stepped first.
					if (arrowNext.recvQueue == 0) {
						thresholdCounter++;				// No more packages are coming
					} else {
						thresholdCounter = 0; // There are packages coming in this round, so we reset the counter
					}
					// With ThresholdRotSpeed 1 and bufferThreshold 10 the counter stops at 10,
					// where the required buffer is 0.
					if (thresholdCounter > bufferThreshold*ThresholdRotSpeed) {
						thresholdCounter = bufferThreshold*ThresholdRotSpeed;
					}
				}
			}
		}
		
		void updateBufferSizeVars() {
			StateHistoryElement se;
			
			// dataRate is the change since the previous record.
			if (stateHistory.size() == 0) { // We assume that the slope equals the buffer size
				se = new StateHistoryElement(bufferSize, bufferSize);
			} else {
				se = new StateHistoryElement(bufferSize, bufferSize - stateHistory.getFirst().bufferSize);
			}
			
			stateHistory.addFirst(se);
			// History is newest first and holds at most nRows*RowSize entries.
			if (stateHistory.size() > (SimKernel.theKernel.nRows * SimKernel.theKernel.RowSize)) {
				stateHistory.removeLast();
			}
		}
		
		/**
		 * This is how SimTreeLeaf gets the past state with a difference 
		 * @param relativeTime
		 * @return The StateHistoryElement from so many ticks before, if it's known. If not, we return a default element
		 */
		public StateHistoryElement getPastState(int relativeTime) {
			StateHistoryElement snull = new StateHistoryElement(); // Some kind of null, you get it.
			
			// relativeTime must be 0 or negative: 0 gives the newest record, -3 the one three
			// updates back. Anything older than the history yields a default element with isReal
			// false.
			if (-relativeTime >= stateHistory.size()) {
				return snull;
			}
			return stateHistory.get(-relativeTime);
		}
		
		/**
		 * This allows getting the past state of another node, delayed by the distance between the two.
		 * @param n the node whose state is requested
		 * @return the state of n as perceived from this node
		 */
		public StateHistoryElement getRelativeState(SimTreeLeaf n) {
			// One hop of tree distance is one step of delay, so a node 3 hops away is seen as it
			// was three updates ago.
			return n.getPastState(-tree.D.getDistance(this, n)); // The other guy had it's values at a past time
		}
		
		/**
		 * After the step again. That's where we measure the buffers and increment
		 * the current buffer with what we received in the last round.
		 * 
		 * Note: 
		 *  WARNING :: WHATEVER HAPPENS IN THIS ROUND WILL BE TOO LATE TO MAKE IT IN THE REST OF THIS ROUND
		 *  ->> WE NEED SNAPSHOTS OF THE INFO WHEN WE ACTUALLY READ IT
		 *   
		 */
		public void update() {
			if (state != 0) {
				pkgQueue.incoming.add(new SimDataPacket(this, SimKernel.theKernel.currentTime)); // Generate a packet to be released later
			}
			pkgQueue.recvMessages(); // Reads all the messsage we received in the last round into our input buffer
			// Adds my own inflow and what neighbours pushed this step. Clearing recvQueue
			// afterwards gives senders the full LinkCapacity next step.
			bufferSize += state + recvQueue; // STATE from the station, not from the fish
			usage += recvQueue;
			recvQueue = 0;			// Reset what is in the input buffer
			// Recorded after the buffer is updated, so the history holds end-of-step sizes.
			updateBufferSizeVars();
		}
		
	}
