// Heuristic: sum of buffer sizes; moves toward the neighbour whose side
// holds more than half of the total buffered data
class TotalBufferSizeController implements SimController {

	@Override
	public void reset() {
	}

	@Override
	public SimTreeLeaf getNext(SimTreeLeaf leaf) {
		SimTreeLeaf result = leaf;
		// weight parent and children
		int length = leaf.children.length;

		if (leaf.parent != null) {
			length++;
		}
		// Children fill the first slots and the parent, if any, fills the last.
		SimTreeLeaf[] leafs = new SimTreeLeaf[length];

		for (int i = 0; i < leaf.children.length; i++) {
			leafs[i] = leaf.children[i];
		}

		if (leaf.parent != null) {
			leafs[length - 1] = leaf.parent;
		}

		double[] ds = new double[length];
		double d = 0;

		for (int i = 0; i < length; i++) {
			ds[i] = 0;
		}

		// for all other nodes see if they fall to the other children

		for (int i = 0; i < leaf.tree.nodeList.size(); i++) {
			SimTreeLeaf node = leaf.tree.nodeList.get(i);

			int bufferSize = leaf.getRelativeState(leaf.tree.nodeList.get(i)).bufferSize;
			d += bufferSize;

			// Nodes below this leaf count toward each child whose subtree holds them. All others
			// count toward the parent.
			if (leaf.childlevel(node) >= 0) {
				for (int k = 0; k < leaf.children.length; k++) {
					if (leaf.children[k].childlevel(node) >= 0) {
						ds[k] += bufferSize;
					}
				}
			} else {// append to parent
				ds[length - 1] += bufferSize;
			}
		}

		// Moves only when one side holds strictly more than half. With a total of 10, a side of 6
		// wins while 5 stays put. An empty network keeps the agent in place.
		for (int i = 0; i < length; i++) {
			if (ds[i] > d / 2) {
				result = leafs[i];
			}
		}
		return result;
	}

}
