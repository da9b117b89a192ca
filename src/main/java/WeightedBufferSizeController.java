// Heurstic: Buffer sizes weighted by distance to current node.
class WeightedBufferSizeController implements SimController{

	@Override
	public void reset() {
	}
	
	@Override
	public SimTreeLeaf getNext(SimTreeLeaf leaf) {
		SimTreeLeaf nresult = leaf;

		// weight parent and children
		int maxdepth = leaf.tree.root.depth();
		int length = leaf.children.length;
		SimTree tree = leaf.tree;

		// Rows are the children by index, with the parent in the last row. Columns are tree
		// distances, and each cell keeps the largest buffer size among nodes reached through that
		// neighbour at that distance.
		double[][] ds = new double[length+1][2*maxdepth+2];
		for (int i =0;i<length+1;i++){
			for (int k = 0;k<2*maxdepth+2;k++){
				ds[i][k] = 0;
			}
		}
		// fill the children distance arrays
		for(int i = 0;i<tree.nodeList.size();i++){
			int distance = tree.D.getDistance(leaf, tree.nodeList.get(i));
			if (distance>0){
				if (leaf.parent != null && leaf.parent.isOnPath(leaf,tree.nodeList.get(i))){
					if (ds[length][distance]<leaf.getRelativeState(tree.nodeList.get(i)).bufferSize){
						ds[length][distance]=leaf.getRelativeState(tree.nodeList.get(i)).bufferSize;	
					}
				}
				for(int k=0;k<length;k++){
					if (leaf.children[k].isOnPath(leaf, tree.nodeList.get(i))){
						if (ds[k][distance]<leaf.getRelativeState(tree.nodeList.get(i)).bufferSize){
							ds[k][distance]= leaf.getRelativeState(tree.nodeList.get(i)).bufferSize;
						}	
					}
				}
			}
		}
		
		// sum up totals.
		double[] ds1 = new double[length + 1];
		if (leaf.parent != null) {
			ds1[length] = 0;
			for (int i = 1; i < 2*maxdepth + 2; i++) {
				// Weighting by 1/d² means a buffer of 8 at distance 2 counts 2, the same as a
				// buffer of 2 at distance 1. Without a parent this score stays 0.
				ds1[length] += ds[length][i] * 1.0 / (i * i);
			}
		}

		for (int i = 0; i < leaf.children.length; i++) {
			ds1[i] = 0;
			for (int k = 1; k < 2*maxdepth + 2; k++) {
				ds1[i] += ds[i][k] * 1.0 / (k * k);
			}
		}
		int i = 0;
		// Strict > keeps the lowest index on ties, so children win over the parent, and the first
		// child is chosen when all scores are 0. With no children, i equals length and leaf.parent
		// is returned.
		for (int k = 0; k < length + 1; k++) {
			if (ds1[k] > ds1[i]) {
				i = k;
			}
		}

		if (i == length) {
			nresult = leaf.parent;
		} else {
			nresult = leaf.children[i];
		}
		return nresult;
	}
}
