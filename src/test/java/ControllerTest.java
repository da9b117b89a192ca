/*
 * Checks that each controller flag puts the expected SimController on the salmon, and that several
 * controllers pick their next node by their own rule. The first test runs the whole simulation
 * once for each flag. The other tests build a kernel with -nodisplay and then call getNext or
 * stepTime directly. Where a test sets the clock by hand, it writes currentTime on the kernel, so
 * no events run between getNext calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ControllerTest extends SimTestSupport {

	@Test
	public void eachFlagChoosesItsControllerAndRunsToATotal() throws Exception {
		File f = v4();
		// The empty flag string selects the default IdealSalmonController.
		Object[][] cases = { { "", IdealSalmonController.class }, { "-merchant", TotalBufferSizeController.class },
				{ "-merchantv2", MaxBufferSizeController.class }, { "-merchantv3", WeightedBufferSizeController.class },
				{ "-randomwalker", RandomWalkController.class }, { "-simplefisher", SimpleFisherController.class },
				{ "-tspfisher", TSPFisherController.class }, { "-mlpfisher", MLPFisherController.class },
				{ "-tspfisher -ntrees 3", TSPFisherController.class }, { "-mlpfisher -ntrees 3", MLPFisherController.class },
				{ "-astar", AStarController.class } };
		for (Object[] c : cases) {
			// The controller flags are static. Without this reset, the previous case's flag would
			// still be set when the next case runs.
			restoreSettings();
			// trim() removes the leading space left by the empty flag, so split does not produce
			// an empty first argument.
			String[] l = lines(run(f, ((String) c[0] + " -seed 5 -printtotalcosts").trim().split(" ")));
			assertTrue(c[0] + ": " + l[l.length - 1], l[l.length - 1].matches(",\\d+\\.\\d+"));
			assertSame(c[1], last.theFish.controller.getClass());
		}
	}

	@Test(timeout = 30000)
	public void aStarReachesTheLastBufferedNodeSoNodeUsageEnds() throws Exception {
		String[] l = lines(run(v4(), "-seed", "5", "-astar", "-printnodeusage"));
		assertTrue(l[l.length - 1], l[l.length - 1].startsWith("Summary:"));
	}

	@Test(timeout = 30000)
	public void aStarSortsManyEquallyBufferedNodes() throws Exception {
		// A variance of 3, against 0.15 in v4(), spreads the source over many nodes.
		File f = file("wide.v4", "#v4\ntMax 20\nvSource 0.3\nvariance 3\nseed 2\n");
		String[] l = lines(run(f, "-seed", "5", "-astar", "-printtotalcosts"));
		assertTrue(l[l.length - 1], l[l.length - 1].matches(",\\d+\\.\\d+"));
	}

	@Test
	public void maxBufferHeadsForTheLargestBufferTheNodeBelieves() throws Exception {
		// the threshold keeps data spread over the nodes
		SimKernel k = kernel(v4(), "-seed", "5", "-merchantv2", "-bufferthreshold", "10");
		// After each one-second step, every node's next hop must be closer in the tree metric to
		// some node with the largest buffer that node believes in, unless the node itself holds
		// that largest buffer.
		for (int t = 0; t < 15; t++) {
			k.stepTime(1);
			for (SimTreeLeaf n : k.nodeTable) {
				SimTreeLeaf next = k.theFish.controller.getNext(n);
				int most = n.getRelativeState(n).bufferSize;
				for (SimTreeLeaf m : n.tree.nodeList)
					most = Math.max(most, n.getRelativeState(m).bufferSize);
				boolean toward = n.getRelativeState(n).bufferSize == most;
				for (SimTreeLeaf m : n.tree.nodeList)
					if (n.getRelativeState(m).bufferSize == most)
						toward |= n.tree.D.getDistance(next, m) < n.tree.D.getDistance(n, m);
				assertTrue(t + " " + n, toward);
			}
		}
	}

	@Test
	public void tspTourIsTheShortestClosedTourOverAllRoots() throws Exception {
		// Four trees give four arrow roots. On the default 10 x 10 grid, nodes 0, 9, 90 and 99 are
		// the corners.
		SimKernel k = kernel(v4(), "-seed", "1", "-ntrees", "4", "-tspfisher");
		TSPFisherController c = (TSPFisherController) k.theFish.controller;
		SimTreeLeaf[] n = k.nodeTable;
		// the corners, listed crosswise: only the rim is shortest
		c.lastKnownArrowRoots = new SimTreeLeaf[] { n[0], n[99], n[9], n[90] };
		c.calculateRoute();
		// The rim tour 0, 9, 99, 90 is positions 0, 2, 1, 3 of the list above; the same tour run
		// backwards is 0, 3, 1, 2.
		assertTrue(Arrays.toString(c.visitorder),
				Arrays.equals(new int[] { 0, 2, 1, 3 }, c.visitorder) || Arrays.equals(new int[] { 0, 3, 1, 2 }, c.visitorder));
	}

	@Test
	public void simpleFisherWithOneTreeWalksItAfterReachingTheArrowRoot() throws Exception {
		SimKernel k = kernel(v4(), "-simplefisher");
		SimController c = k.theFish.controller;
		SimTreeLeaf at = k.treeRoots.get(0).arrowRoot;
		// At the arrow root, the first two calls stay on that node.
		assertSame(at, c.getNext(at));
		assertSame(at, c.getNext(at));
		WeightedBufferSizeController walker = new WeightedBufferSizeController();
		for (int i = 0; i < 3; i++) {
			SimTreeLeaf next = c.getNext(at);
			// After those two calls, each hop matches what a fresh WeightedBufferSizeController
			// chooses from the same node.
			assertSame(walker.getNext(at), next);
			at = next;
		}
	}

	@Test
	public void simpleFisherMovesToTheNextTreeWhenItsShareOfTheTourIsOver() throws Exception {
		File f = v4();
		// default tour length 0: on at once
		SimKernel k = kernel(f, "-seed", "3", "-ntrees", "3", "-simplefisher");
		SimTreeLeaf at = k.treeRoots.get(0).arrowRoot;
		k.theFish.controller.getNext(at);
		k.theFish.controller.getNext(at);
		// After the two calls at the arrow root, a tour length of 0 sends the salmon on to the
		// second tree's root.
		assertSame(k.treeRoots.get(1).root, k.theFish.controller.getNext(at));
		// 3000 ms over three trees: 1000 ms in each
		k = kernel(f, "-seed", "3", "-ntrees", "3", "-simplefisher", "-treetourlength", "3000");
		SimController c = k.theFish.controller;
		at = k.treeRoots.get(0).arrowRoot;
		long[] times = { 1000, 2000, 2500 };
		for (long t : times) {
			k.currentTime = t;
			at = c.getNext(at);
		}
		assertNotSame(k.treeRoots.get(1).root, at);
		k.currentTime = 3000;
		// The move to the second tree's root happens only once the clock reaches 3000 ms.
		assertSame(k.treeRoots.get(1).root, c.getNext(at));
	}
}
