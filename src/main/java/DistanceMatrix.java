/*
 * Numbers every node of a tree in preorder and stores hop distances between all pairs. fillList
 * must run from the root before calculateDistances, which fills the symmetric matrix that
 * getDistance reads through DistanceMatrixIndex.
 */
import java.util.Vector;

class DistanceMatrix {
	Vector<SimTreeLeaf> nodes=new Vector<SimTreeLeaf>();
	int distance[][]=null;
	
	void fillList(SimTreeLeaf a){
		a.DistanceMatrixIndex=nodes.size();
		nodes.add(a);
		
		for(int i=0;i<a.children.length;i++)
			fillList(a.children[i]);
	}
	
	void calculateDistances(){
		distance=new int[nodes.size()][nodes.size()];
		for(int i=0;i<nodes.size();i++)
			for(int j=0;j<=i;j++){
				// A nonnegative childlevel in either direction is used directly as the distance.
				int val1=nodes.get(i).childlevel(nodes.get(j));
				int val2=nodes.get(j).childlevel(nodes.get(i));
				if(i==j) distance[i][j]=0; else
				if(val1>=0) distance[i][j]=val1; else
				if(val2>=0) distance[i][j]=val2; else {
					//Look for path from i to j
					int x=0;
					SimTreeLeaf node=nodes.get(i);
					// Otherwise the code climbs from node i, counting steps, until it reaches an
					// ancestor that j lies under, then adds that ancestor's level down to j.
					while(node.childlevel(nodes.get(j))<0){
						node=node.parent;
						x++;
					}
					distance[i][j]=node.childlevel(nodes.get(j))+x;
				}
				// Every entry, the diagonal included, gets BStransmissionCost added, so a node's
				// distance to itself equals that cost.
				distance[i][j]=distance[j][i]=distance[i][j]+SimKernel.BStransmissionCost;
			}
	}
	
	int getDistance(SimTreeLeaf a,SimTreeLeaf b){
		return distance[a.DistanceMatrixIndex][b.DistanceMatrixIndex];
	}
}
