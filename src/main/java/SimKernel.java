import java.util.Random;
import java.util.Vector;

/**
 * Holds the node grid, the routing trees, the event list and simulated time in milliseconds. Other
 * classes reach the running instance through the static theKernel field.
 */
class SimKernel {
	static SimKernel theKernel;
	static int BStransmissionCost = 0;
	static boolean saveImages = false;  //set to true if you want images saved
	public EventRecord[] eventList;
	public Statistics stats;
	public SimTreeLeaf[] nodeTable, nodeUpdateOrder;
	public int RowSize = 15, nRows;
	public long currentTime=0;
	public int currentEvent=0;
	public long MessageDelay = 1000, lastMessageTime=0;
	public double CommRange = 51;
	public long initTime;
	static int nTrees=1; //how many trees
	Vector<SimTree> treeRoots;
	public Salmon theFish;
	public Random rnd;
	

	public SimKernel(EventRecord[] eventList, double vel, long seed) {
		init( eventList, vel, 15, 4, seed);
	}

	public SimKernel(EventRecord[] eventList, double vel, int nCols, int nRows, long seed) {
		init( eventList,vel,nCols, nRows, seed);
	}
	
	
	/**
	 * Initialize Everything
	 * @param eventList - event list
	 * @param v - velocity of salmon
	 * @param NodesPerRow - nodes per horizontal row of grid
	 * @param nNodeRows - number of horizontal rows to be laid out
	 * @param seed - random seed, or a non-positive value for an unseeded generator
	 */
	void init(EventRecord[] eventList, double v, int NodesPerRow, int nNodeRows, long seed){
		// A positive seed makes node layout, tree growth and update order repeatable across runs.
		if(seed>0) {
			rnd = new Random(seed);
		} else {
			rnd = new Random();
		}
		// Must precede tree building, because SimTree.growTree reads its Random and neighbour
		// lookup through theKernel.
		theKernel=this; //do first
		RowSize = NodesPerRow;
		theFish = null;  //will get set up eventually
		nRows = nNodeRows;  //need to know for creation of salmon
		this.eventList = eventList;
		createNodes(nRows*RowSize);
		distributeNodesToGrid();
		
		// Needs at least one event, because reset reads eventList[0]. The fish is still null here,
		// so only the nodes are reset.
		reset(); // will put fish in right place as applicable
		
		//connect the nodes with trees
		treeRoots = new Vector<>();
		createTreeRoots(nTrees);
		
		//Grow trees to connect all the nodes
		while(!allNodesConnected()){
			for(int i=0; i<treeRoots.size(); i++)
				treeRoots.get(i).growTree();
		}
		
		//make each cluster of the tree roughly equal in size
		boolean trading = true;
		// Each round runs the passes in order and stops at the first one that moved something,
		// through short-circuit ||. Looping ends only after a round where all three change
		// nothing.
		while(trading){
			trading = balanceClusters();
			trading = (trading || shortenTrees());
			trading = (trading || balanceTrees());
		}
		
		//update trees to retrieve all distance info
		for(int i=0; i<treeRoots.size(); i++)
			treeRoots.get(i).update();
		
		// Created only after the trees are final and their distances computed. Salmon.v is static,
		// so it is set before reset places the fish.
		theFish = new Salmon(this);
		Salmon.v = v;
		theFish.reset();  //updates also
		//CHECK THAT EVENTS ARE CHRONOLOGICAL
		for(int i=1; i<eventList.length; i++)
			if((eventList[i].pctimestamp - eventList[i-1].pctimestamp)<0)
				System.err.println("out of order stamps");
		stats = new Statistics();
	}
	
	
	/**
	 * Shift nodes from crowded clusters to something a little less busy
	 * @return true if anyone moved
	 */
	boolean balanceClusters(){
		// Only childless nodes move, so no subtree is dragged along. A gap of at least two is
		// needed: sizes 10 and 8 become 9 and 9, while 10 and 9 stay put. This keeps the loop from
		// moving a node back and forth.
		boolean ret=false;
		boolean changed=true;
		while(changed){
			changed=false;
			for(int n=0; n<nodeTable.length; n++){
				if(nodeTable[n].children.length==0){
					Vector<SimTreeLeaf> nbrs = getNodesInRange(nodeTable[n]);
					for(int i=0; i<nbrs.size(); i++){
						if(nbrs.get(i).tree.nodeList.size()<(nodeTable[n].tree.nodeList.size()-1)){
						// if a neighbor has a small enough tree, steal it
							//remove from old tree
							nodeTable[n].parent.removeChild(nodeTable[n]);
							nodeTable[n].tree.nodeList.remove(nodeTable[n]);
							//attach to new tree
							nbrs.get(i).addChild(nodeTable[n]);
							// Runs while tree still names the old tree, so the old tree's levels
							// are recomputed before the field is reassigned.
							nodeTable[n].tree.root.fixLevel();
							nodeTable[n].tree = nbrs.get(i).tree;
							nbrs.get(i).tree.nodeList.add(nodeTable[n]);
							nbrs.get(i).tree.root.fixLevel();
							changed=true;
							ret=true;
						}
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Makes sure all nodes are attached to the shallowest tree possible
	 * @return true if anything moved
	 */
	boolean shortenTrees(){
		// Only neighbours in the same tree are used, so nodeList and the tree field stay valid
		// without updating them. A node moves only to a neighbour at least two levels shallower.
		boolean ret=false;
		boolean changed=true;
		while(changed){
			changed=false;
			for(int n=0; n<nodeTable.length; n++){
				Vector<SimTreeLeaf> nbrs = getNodesInRange(nodeTable[n]);
				for(int i=0; i<nbrs.size(); i++){
					if(nbrs.get(i).tree!=nodeTable[n].tree) continue;
					if(nbrs.get(i).level < (nodeTable[n].level-1)){
						nodeTable[n].parent.removeChild(nodeTable[n]);
						nbrs.get(i).addChild(nodeTable[n]);
						nbrs.get(i).tree.root.fixLevel();
						changed=true;
						ret=true;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Tries to balance out the depth of children in the tree.
	 * @return true if we were able to balance anything out
	 */
	boolean balanceTrees(){
		// Promotes a root child to root when the root has one child, or when its deepest child is
		// at least two deeper than every sibling. For example, depths 5, 3, 2 promote the first
		// child, and 5, 4 do not.
		boolean ret=false;
		boolean changed=true;
		while(changed){
			changed=false;
			for(int t=0; t<treeRoots.size(); t++){
				if(treeRoots.get(t).root.children.length==1){
					// first fix degenerate case where root has only one child
					SimTreeLeaf oldRoot = treeRoots.get(t).root; //will eventually be at the bottom
					SimTreeLeaf childRoot = treeRoots.get(t).root.children[0]; //will eventually be on top
					oldRoot.removeChild(childRoot);
					childRoot.setParent(null);
					childRoot.addChild(oldRoot);
					treeRoots.get(t).setRoot(childRoot);
					childRoot.fixLevel();
					changed=true;
					ret=true;
				} else {
					SimTree st = treeRoots.get(t);
					SimTreeLeaf mostChild = st.root.children[0];
					for(int c=1; c<st.root.children.length; c++)
						if(st.root.children[c].depth()>mostChild.depth())
							mostChild = st.root.children[c];
					boolean unique=true;
					for(int c=0; c<st.root.children.length; c++)
						if((st.root.children[c]!=mostChild)&&(st.root.children[c].depth()>=mostChild.depth()-1))
							unique = false;
					if(unique){
						SimTreeLeaf oldRoot = st.root;
						SimTreeLeaf childRoot = mostChild;
						oldRoot.removeChild(childRoot);
						childRoot.setParent(null);
						childRoot.addChild(oldRoot);
						st.setRoot(childRoot);
						childRoot.fixLevel();
						changed=true;
						ret=true;
					}
				}

			}
		}
		return ret;
	}

	
	
	void createNodes(int nNodes){
		// Arrays are sized from nRows*RowSize, not nNodes. nodeUpdateOrder starts in table order
		// and is shuffled in stepInfrastructure.
		nodeTable = new SimTreeLeaf[nRows*RowSize];
		nodeUpdateOrder = new SimTreeLeaf[nRows*RowSize];
		for(int i=0; i<nNodes; i++){
			nodeTable[i] = new SimTreeLeaf();
			nodeUpdateOrder[i] = nodeTable[i]; //initially this, but will get reordered
		}
	}
	
	
	void distributeNodesToGrid(){
		for(int r=0; r<nRows; r++){ //n in rows...
			for(int c=0; c<RowSize; c++){
				// Spacing is CommRange-1 (50 by default), just inside range, so row and column
				// neighbours connect and diagonals (about 70.7) do not. Row 1, column 2 lands at
				// (145, 95).
				nodeTable[r*RowSize + c].pos.x = c*(CommRange-1)+45;
				nodeTable[r*RowSize + c].pos.y = r*(CommRange-1)+45;
			}
		}
	}
	
	
	void createTreeRoots(int nTrees){
		for(int i=0; i<nTrees; i++){
			boolean uniqueRoot=true;
			int randCell;
			// Redraws until the cell is not already a root, so nTrees must not exceed the node
			// count.
			do{
				uniqueRoot=true;
				randCell = rnd.nextInt(nodeTable.length);
				for(int j=0; j<treeRoots.size(); j++){
					if(treeRoots.get(j).root==nodeTable[randCell])
						uniqueRoot=false;
				}
			} while(!uniqueRoot);
			SimTree st = new SimTree(nodeTable[randCell]);
			treeRoots.add(st);
		}
	}
	
	
	
	/**
	 * Gets all nodes in communication range of this particular node
	 * @param leaf - node to get neighbors for
	 * @return Vector of all nodes in this nodes vicinity
	 */
	Vector<SimTreeLeaf> getNodesInRange(SimTreeLeaf leaf){
		Vector<SimTreeLeaf> ret = new Vector<>();
		for(int i=0; i<nodeTable.length; i++){
			// Strict < and the self check leave out nodes exactly at CommRange and the node
			// itself.
			if((nodeTable[i]!=leaf) && (nodeTable[i].pos.distance(leaf.pos) < CommRange))
				ret.add(nodeTable[i]);
		}
		return ret;
	}
	
	
	
	
	boolean allNodesConnected(){
		for(int i=0; i<nodeTable.length; i++)
			if(nodeTable[i].isIsolated())
				return false;
		return true;
	}
	
	
	/**
	 * Gets the node closest to a given point
	 * @param x - x position
	 * @param y - y position
	 * @return SimTreeLeaf closest to that point
	 */
	SimTreeLeaf getClosestNode(double x, double y){
		SimTreeLeaf ret = nodeTable[0];
		for(int i=1; i<nodeTable.length; i++){
			// Strict > keeps the lower index on ties.
			if(ret.pos.distance(x, y) > nodeTable[i].pos.distance(x, y))
				ret = nodeTable[i];
		}
		return ret;
	}
	
	
	void step(){
		step(true);
	}
	
	/**
	 * Advance one step. This means go until next event
	 */
	void step(boolean verbose){
		int oldEvent = currentEvent;
		// Advances one second at a time until at least one event is used. This can apply several
		// events; at the end of the list nothing happens.
		while(oldEvent==currentEvent && currentEvent<eventList.length)
			stepTime(1); //just past one event
		if(verbose && currentEvent<eventList.length)
			System.out.println("Current Event: " + eventList[currentEvent]);
	}
	
	
	/**
	 * Take event in events list and apply it... Normally is the "real" time version of step
	 */
	void stepEvent(){
		if(currentEvent==eventList.length)
			return;
		int id = eventList[currentEvent].id;
		int type = eventList[currentEvent].type;
		currentTime = eventList[currentEvent].pctimestamp;
		// Type 0 sets state 1 and type 1 sets state 0.
		nodeTable[id].state = 1-type; //changes only the state of that node
		currentEvent++; //point to next event
	}
	
	
	/**
	 * Step forward a certain amount of time
	 * @param secondsPassed - amount of time to step forward
	 */
	void stepTime(double secondsPassed){
		// Target time in ms, taken before stepEvent moves currentTime. With initTime 5000,
		// currentTime 8000 and a 1 s step, the target is 9000.
		double newTime = secondsPassed*1000 + getSecondsPassed()*1000 + initTime;
		while((currentEvent < eventList.length) && (eventList[currentEvent].pctimestamp < newTime))
			stepEvent(); //loop over all the events in that period of time

		currentTime = (long)newTime;
		theFish.step(secondsPassed);
		if((currentTime-lastMessageTime)>MessageDelay)
			stepInfrastructure();
		// Once the events run out, every node is forced empty on each later step.
		if(currentEvent>=eventList.length){ //no more events, everything is empty
			for(int i=0; i<nodeTable.length; i++)
				nodeTable[i].state=0;
		}
		stats.stepStatistics();
	}
	
	
	void stepInfrastructure(){
		// About 2n random swaps shuffle the order, so no node always goes first.
		for(int i=0; i<nodeUpdateOrder.length*2; i++){
			int a=rnd.nextInt(nodeUpdateOrder.length);
			int b=rnd.nextInt(nodeUpdateOrder.length);
			SimTreeLeaf temp = nodeUpdateOrder[a];
			nodeUpdateOrder[a] = nodeUpdateOrder[b];
			nodeUpdateOrder[b] = temp;
		}
		for(int i=0; i<nodeUpdateOrder.length; i++)
			nodeUpdateOrder[i].step();
		// All nodes step before any updates, so none sees another node's result from the same
		// round.
		for(int i=0; i<nodeUpdateOrder.length; i++) //can't update onto the nodes in the step to make a fair simul in long Xmit case
			nodeUpdateOrder[i].update();
	}
	
	
	void goToTime(double seconds){
		goToTime(seconds, true);
	}
	
	/**
	 * Jump to any time
	 * @param seconds - destination time.
	 */
	void goToTime(double seconds, boolean verbose){
		// Seconds count from the first event's timestamp. 2.5 s with initTime 5000 means 7500 ms.
		// Replays from the start one second at a time, then steps the remainder, if any.
		double desiredTime = seconds*1000 + initTime;  //fix for nonzero time start
		reset();
		while(desiredTime - currentTime > 1000)
			stepTime(1);
		if(desiredTime > currentTime)
			stepTime((desiredTime - currentTime)/1000);
	}
	
	void reset(){
		currentTime = eventList[0].pctimestamp;
		initTime = currentTime;
		currentEvent=0; //first
		if(theFish!=null){
			theFish.reset(); //this ensures we can go back to the start all over again		
		}
		for(int i=0; i<nodeTable.length; i++)
			nodeTable[i].reset();
		lastMessageTime=0;
	}
	
	void goToEvent(int event){
		goToEvent(event,true);
	}
	
	/**
	 * Event access function
	 * @param event - event to jump to
	 */
	void goToEvent(int event, boolean verbose){
		// Always replays from the start, so jumping costs time in proportion to the target index.
		reset();
		while(currentEvent< event && currentEvent<eventList.length)
			step(verbose);
	}
	
	public double getSecondsPassed(){  //get time passed since beginning in seconds
		// 7500 ms with initTime 5000 gives 2.5.
		return (currentTime-initTime)/1000.0;
	}
	/**
	 * Returns the current total cost of processing that the fish leaf has cost on the system
	 * @param leaf - fish you wanna know about
	 * @return total cost as defined by the state of all the nodes and how far away they are from the fish
	 */
	public double getCost(SimTreeLeaf leaf){
		double cost=0;
		for(int i=0; i<treeRoots.size(); i++){
			SimTree st = treeRoots.get(i);
			// Only nodes with nonzero state add cost, weighted by tree distance to leaf.
			if(st.contains(leaf)){ //if leaf in this tree
				for(int j=0; j<st.nodeList.size(); j++)
					cost += st.D.getDistance(leaf, st.nodeList.get(j)) * st.nodeList.get(j).state;
			}
		}
		return cost;
	}
	
	/**
	 * Returns the optimal node that the fish should calculate at
	 * @return the optimal node as given by the root node of the first tree
	 */
	public SimTreeLeaf getOptimalNode(){
		// Uses only the first tree.
		return treeRoots.get(0).root.getOptimalNode();
	}
	
}
