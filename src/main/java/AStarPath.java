/*
 * A sequence of tree nodes used as one search state, carrying the cost and heuristic values that a
 * cost function fills in. Every constructor and mutator calls update, which rebuilds nonvisited.
 * That list holds the nodes of the first tree's distance matrix that are not on the path and whose
 * relative state, seen from the path's first node, has a bufferSize above zero. The list is sorted
 * by that bufferSize, largest first.
 */
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

class AStarPath implements Comparable<AStarPath>{
	private Vector<SimTreeLeaf> path=new Vector<SimTreeLeaf>();
	private Vector<SimTreeLeaf> nonvisited;
	double cost;
	double heuristic;
	double heuristicMax;
	
	public AStarPath(SimTreeLeaf node){
		path.add(node);
		nonvisited=new Vector<SimTreeLeaf>();
		update();
	}
	
	public AStarPath(AStarPath head,SimTreeLeaf next){
		nonvisited=new Vector<SimTreeLeaf>();
		//Copy the elements of head to the new vector
		path.addAll(head.path);
		path.add(next);
		update();
	}
	
	void update(){
		nonvisited.clear();
		DistanceMatrix m=SimKernel.theKernel.treeRoots.get(0).D;
		boolean visited[]=new boolean[m.nodes.size()];
		for(int i=0;i<m.nodes.size();i++)
			visited[i]=false;
		// The visited flags are indexed by DistanceMatrixIndex, so every node on the path needs an
		// index inside the first tree's matrix.
		for(int i=0;i<path.size();i++)
			visited[path.get(i).DistanceMatrixIndex]=true;
			
		for(int i=0;i<m.nodes.size();i++)
			if(!visited[i]){
				SimTreeLeaf node=m.nodes.get(i);
				
				// The buffer is measured relative to the path's first node, not its last, so
				// adding nodes only removes entries and never changes how they are ranked.
				if(path.get(0).getRelativeState(node).bufferSize>0) nonvisited.add(node);
			}
		Collections.sort(nonvisited,new Comparator<SimTreeLeaf>(){
			public int compare(SimTreeLeaf a,SimTreeLeaf b) {
				SimTreeLeaf root=path.get(0);
				return Integer.compare(root.getRelativeState(b).bufferSize,root.getRelativeState(a).bufferSize);
			}
		});
	}
	
	int size(){
		return path.size();
	}
	
	SimTreeLeaf get(int i){
		return path.get(i);
	}
	
	void add(SimTreeLeaf node){
		path.add(node);
		update();
	}
	
	void clear(){
		path.clear();
		update();
	}
	
	Vector<SimTreeLeaf> getNonVisitedList(){
		return nonvisited;
	}
	
	public int compareTo(AStarPath p) {
		// This never returns 0: equal sums compare as greater in both directions, so the queue's
		// order among ties is unspecified.
		return (cost+heuristic<p.cost+p.heuristic)?-1:1;
	}
	
	public String toString(){
		StringBuilder b=new StringBuilder();
		for(int i=0;i<path.size();i++)
			b.append(path.get(i).DistanceMatrixIndex+" ");
		b.append("("+cost+"+"+heuristic+"="+(cost+heuristic)+")[hmax="+heuristicMax+"]");
		return b.toString();
	}

}
