/**
 * Supplies the cost, heuristic and heuristicMax values that the search reads from each path.
 * fillValues writes all three, and the two-argument forms also receive the path that the new one
 * was extended from.
 */
abstract class AStarCostFunction {
	public abstract double g(AStarPath p);
	public abstract double h(AStarPath p);
	
	public abstract double hMax(AStarPath p);
	
	public abstract double g(AStarPath path,AStarPath prev);//Previous solution
	public abstract double h(AStarPath path,AStarPath prev);//Previous solution
	public abstract double hMax(AStarPath path,AStarPath prev);
	
	public void fillValues(AStarPath p){
		p.cost=g(p);
		p.heuristic=h(p);
		p.heuristicMax=hMax(p);
	}
	public void fillValues(AStarPath path,AStarPath prev){
		path.cost=g(path,prev);
		path.heuristic=h(path,prev);
		path.heuristicMax=hMax(path,prev);
	}
}
