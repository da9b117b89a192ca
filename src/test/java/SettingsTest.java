/*
 * Each test sets one network or salmon option and checks the rule it changes. The options cover
 * arrow tracking, link capacity, buffer thresholds, tree cost, the number of trees, time stretch,
 * source generation and salmon speed. Node state is set up directly, by filling packet queues or
 * by moving the salmon. Single steps are then taken on the kernel, a node or the salmon.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The settings of the network and the agent change the rules they name. */
public class SettingsTest extends SimTestSupport {

	/**
	 * Adds the packets to the queue and increases bufferSize by the same count, so the two stay in
	 * step.
	 */
	static SimTreeLeaf load(SimTreeLeaf n, int packets) {
		for (int i = 0; i < packets; i++)
			n.pkgQueue.buffer.add(new SimDataPacket(n, 0));
		n.bufferSize += packets;
		return n;
	}

	@Test
	public void trackrobotMovesTheArrowRootToTheSalmon() throws Exception {
		SimKernel k = kernel(v4(), "-seed", "3", "-trackrobot");
		SimTree t = k.treeRoots.get(0);
		SimTreeLeaf far = t.root;
		for (SimTreeLeaf n : t.nodeList)
			if (n.level > far.level)
				far = n;
		k.theFish.currentNode = far;
		// The test takes one infrastructure step per level of the deepest node before the arrow
		// root must reach it.
		for (int i = 0; i < far.level; i++)
			k.stepInfrastructure();
		assertSame(far, t.arrowRoot);
		assertNull(far.arrowNext);
	}

	@Test
	public void salmonTakesLinkCapacityOrTenTimesItWithSuperfastBS() throws Exception {
		File f = v4();
		SimKernel k = kernel(f, "-linkcapacity", "5");
		load(k.theFish.currentNode, 100).step();
		// One step takes the link capacity, so 100 - 5 = 95 packets remain.
		assertEquals(95, k.theFish.currentNode.bufferSize);
		k = kernel(f, "-linkcapacity", "5", "-superfastBS");
		load(k.theFish.currentNode, 100).step();
		// superFastBS takes ten times the capacity: 100 - 50 = 50, all collected by the salmon.
		assertEquals(50, k.theFish.currentNode.bufferSize);
		assertEquals(50, k.theFish.collectedPackages);
	}

	@Test
	public void nodeHoldsDataUntilTheThresholdThenForwardsAtMostLinkCapacity() throws Exception {
		SimKernel k = kernel(v4(), "-seed", "3", "-bufferthreshold", "6", "-linkcapacity", "4");
		SimTreeLeaf n = k.nodeTable[k.nodeTable.length - 1];
		// Picks a node that has an arrow parent and lies outside the salmon's range, so its data
		// is forwarded rather than collected.
		for (int i = 0; n.arrowNext == null || n.pos.distance(k.theFish.pos) < k.CommRange; i++)
			n = k.nodeTable[i];
		load(n, 5).step();
		// 5 packets are below the threshold of 6, so the node keeps them all.
		assertEquals(5, n.bufferSize);
		assertEquals(0, n.arrowNext.recvQueue);
		load(n, 5).step();
		// At 10 packets, the node sends the link capacity of 4 and keeps 6.
		assertEquals(6, n.bufferSize);
		assertEquals(4, n.arrowNext.recvQueue);
		assertEquals(4, n.arrowNext.pkgQueue.incoming.size());
		// at rotation speed 2 the threshold of 4 falls by one every two idle steps: 1 goes on the 7th
		k.reset();
		SimTreeLeaf.bufferThreshold = 4;
		SimTreeLeaf.ThresholdRotSpeed = 2;
		load(n, 1);
		for (int i = 0; i < 6; i++)
			n.step();
		assertEquals(1, n.bufferSize);
		n.step();
		assertEquals(0, n.bufferSize);
	}

	@Test
	public void useBScostAddsOneToEveryTreeDistance() throws Exception {
		SimTree t = kernel(v4(), "-seed", "3", "-useBScost").treeRoots.get(0);
		// With the base-station cost, a node's distance to itself is 1, to its child 2, and from a
		// grandchild to the root 3.
		assertEquals(1, t.D.getDistance(t.root, t.root));
		assertEquals(2, t.D.getDistance(t.root, t.root.children[0]));
		assertEquals(3, t.D.getDistance(t.root.children[0].children[0], t.root));
	}

	@Test
	public void ntreesGrowsAForestHoldingEveryNodeOnce() throws Exception {
		SimKernel k = kernel(v4(), "-seed", "3", "-ntrees", "3");
		assertEquals(3, k.treeRoots.size());
		int nodes = 0;
		for (SimTree t : k.treeRoots) {
			nodes += t.nodeList.size();
			for (SimTreeLeaf n : t.nodeList)
				assertSame(t, n.tree);
		}
		// The tree sizes add up to the node count, and each node's tree field points to the tree
		// that lists it, so every node sits in exactly one tree.
		assertEquals(k.nodeTable.length, nodes);
	}

	@Test
	public void timestrechStretchesTheGapsFromTheFirstEvent() throws Exception {
		EventRecord[] e = kernel(v4(), "-timestrech", "0.5").eventList;
		// The first event stays at 1000 ms.
		assertEquals(1000, e[0].pctimestamp);
		// The expected 29500 is 20000 plus half of the 19000 ms span after the first event.
		assertEquals(20000 + 19000 / 2, e[e.length - 1].pctimestamp);
	}

	@Test
	public void sourceSpeedAndVarianceShapeTheGeneratedData() throws Exception {
		String plain = "#v4\ntMax 5\nseed 2\n";
		EventRecord[] narrow = kernel(file("a.v4", plain), "-sourceSpeed", "0", "-sourceVariance", "0.15").eventList;
		EventRecord[] wide = kernel(file("b.v4", plain), "-sourceSpeed", "0", "-sourceVariance", "2").eventList;
		EventRecord[] moving = kernel(file("c.v4", plain), "-sourceSpeed", "2").eventList;
		// Removing the 1s leaves one character per node that is on.
		int on = frame(narrow, 0).replace("1", "").length();
		assertTrue(on > 0 && on < frame(wide, 0).replace("1", "").length());
		// With a source speed of 0, the frames do not change.
		assertEquals(frame(narrow, 0), frame(narrow, 4));
		assertNotEquals(frame(moving, 0), frame(moving, 4));
		// (3-2)² / (2·0.5) = 1 and √(2π·0.5) = √π, so the density is e^-1 / √π.
		assertEquals(Math.exp(-1) / Math.sqrt(Math.PI), Gaussian.phi(3, 2, 0.5), 1e-12);
	}

	/** Event types of one frame of the default 10 x 10 grid: 0 is on. */
	static String frame(EventRecord[] e, int f) {
		StringBuilder b = new StringBuilder();
		// Each frame holds one event for each of the 100 nodes.
		for (int i = 0; i < 100; i++)
			b.append(e[f * 100 + i].type);
		return b.toString();
	}

	@Test
	public void speedSetsTheSalmonsPixelsPerSecond() throws Exception {
		SimKernel k = kernel(v4(), "-speed", "10");
		k.theFish.targetNode = k.theFish.currentNode.children[0];
		k.theFish.step(1);
		// One second at 10 px/s leaves the salmon 10 px from its current node.
		assertEquals(10, k.theFish.pos.distance(k.theFish.currentNode.pos), 1e-9);
	}
}
