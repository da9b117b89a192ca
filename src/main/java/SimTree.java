import java.util.Random;
import java.util.Vector;

// This class corresponds to a tree of nodes and its distance information
class SimTree {

	Vector<SimTreeLeaf> nodeList;
	DistanceMatrix D;
	SimTreeLeaf root, arrowRoot;
	
	public SimTree(SimTreeLeaf root) {
		setRoot(root);
		root.tree = this;
		nodeList = new Vector<>();
		nodeList.add(root);
		D = new DistanceMatrix(); 
	}
	
	
	void setRoot(SimTreeLeaf root){
		this.root = root; 
		// arrowRoot follows every root change.
		arrowRoot = root;
	}

	void reset(){
		for(int i=0; i<nodeList.size(); i++){
			nodeList.get(i).reset();
		}
	}
	
	void update(){
		// Nodes are reset before the distance matrix is rebuilt from the current root.
		reset();
		D.fillList(root);
		D.calculateDistances();
	}

	
	/**
	 * Pick a random node in this tree and look at its neighbors, adopting any isolated ones.
	 */
	void growTree(){
		Random rnd = SimKernel.theKernel.rnd;
		SimKernel sk = SimKernel.theKernel;
		// The product of two uniforms stays below 1, so the index stays in range. With 0.5, 0.5
		// and 8 nodes, it picks index 2.
		int i = (int)(rnd.nextDouble()*rnd.nextDouble()*nodeList.size()); //not uniform: biased toward nodes added early
		SimTreeLeaf stem = nodeList.get(i);
		Vector<SimTreeLeaf> nodesInRange = sk.getNodesInRange(stem);
		for(int j=0; j<nodesInRange.size(); j++){
			// Only isolated nodes are adopted, so no node joins two trees.
			if(nodesInRange.get(j).isIsolated()){
				SimTreeLeaf child = nodesInRange.get(j);
				child.tree=this;
				stem.addChild(child);
				nodeList.add(child);
			}
		}
	}
	
	
	
	boolean contains(SimTreeLeaf leaf){
		for(int i=0; i<nodeList.size(); i++)
			if(nodeList.get(i)==leaf)
				return true;
		return false;
	}
	
}
