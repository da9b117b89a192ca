/*
 * Plans a route through a tree of SimTreeLeaf nodes with a bounded best-first search, then hands
 * the route out one node per call. getNext runs search only when no plan is held in field p, and
 * uses counter as the position of the next node to return. Once counter passes the end of the
 * plan, the plan is dropped, so the following call searches again from wherever the caller now is.
 * search scores candidate paths through func, and the queue orders them by cost plus heuristic
 * through AStarPath.compareTo.
 */
import java.util.Iterator;
import java.util.PriorityQueue;

class AStarController implements SimController {
	SimKernel krn=SimKernel.theKernel;
	AStarCostFunction func=new SimpleML();
	AStarPath p;
	int counter;
	SimTreeLeaf lastRoot=null;
	
	public AStarController(){
		counter=0;
	}
	
	/**
	 * Best-first search from start. The boundary starts at the start path's cost+heuristicMax
	 * and only shrinks; paths whose cost+heuristic exceed it are dropped.
	 */
	AStarPath search(SimTreeLeaf start){
		PriorityQueue<AStarPath> queue=new PriorityQueue<AStarPath>();
		
		AStarPath p=new AStarPath(start);
		AStarPath bestSolution=null;
		func.fillValues(p);
		// The boundary only falls: each accepted extension with a smaller cost+heuristicMax
		// replaces it. For example, a start of 0+50 followed by a child with cost 3 and
		// heuristicMax 40 lowers the boundary to 43.
		double boundary=p.cost+p.heuristicMax;
		queue.add(p);
		int n=0;
		do{
			p=queue.remove();
			n++;
			//Periodically prune paths that can no longer stay within the boundary
			if(n%100==99)
			for(Iterator<AStarPath> it=queue.iterator();it.hasNext();){
				AStarPath x=it.next();
				if(x.cost+x.heuristic>boundary){
					it.remove();
				}
			}
			// Breaking here leaves p as the found path, and the heuristic check after the loop
			// then leaves it as is.
			if(p.heuristic==0) break; //Well, we actually found a solution
			if(p.cost+p.heuristic>boundary) continue;
			
			SimTreeLeaf l=p.get(p.size()-1);
			
			// Paths of twelve or more nodes are not extended. They only compete as fallbacks
			// scored by cost+100*heuristic, so cost 5 with heuristic 0.2 scores 25 and beats cost
			// 2 with heuristic 0.3, which scores 32.
			if(p.size()<12){
				if(l.parent!=null){						
					AStarPath p2=new AStarPath(p,l.parent);
					func.fillValues(p2,p);
					if(boundary>=p2.cost+p2.heuristic){
						if(p2.cost+p2.heuristicMax<boundary) boundary=p2.cost+p2.heuristicMax;
						queue.add(p2);
					}
				}
				for(int i=0;i<l.children.length;i++){
					AStarPath p2=new AStarPath(p,l.children[i]);
					func.fillValues(p2,p);
					if(boundary>=p2.cost+p2.heuristic){
						if(p2.cost+p2.heuristicMax<boundary) boundary=p2.cost+p2.heuristicMax;
						queue.add(p2);
					}
				}
			} else {
				if(bestSolution==null || bestSolution.cost+bestSolution.heuristic*100>p.cost+p.heuristic*100)
					bestSolution=p;
			}
		}while(queue.isEmpty()==false);
		System.out.println("Nodes Expanded: "+n+"      isQueue Empty? "+queue.isEmpty());
		// The queue emptied without a zero-heuristic path, so the last removed path competes with
		// the best long path under the same weighted score.
		if(p.heuristic!=0){
			if(bestSolution==null || bestSolution.cost+bestSolution.heuristic*100>p.cost+p.heuristic*100)
				bestSolution=p;
			p=bestSolution;
		}
		return p;
	}
	
	public void reset() {
	}

	public SimTreeLeaf getNext(SimTreeLeaf node){
		if(p==null){
			p=search(node);
			counter=0;
		}
		System.out.println(p);
		if(p==null) return node;
		// The plan starts with the start node itself. Each time the caller is standing on the node
		// at counter, counter moves on one. If the caller is somewhere else, the same target is
		// returned again.
		if(p.get(counter)==node) counter++;
		// When the plan is used up, the caller stays put and the cleared p makes the next call
		// search afresh.
		if(counter>=p.size()){
			p=null;
			return node;
		}
		return p.get(counter);
	}
}
