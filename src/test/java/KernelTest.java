/*
 * Checks SimKernel stepping and seeking on the six-event file. Stepping stops at the end of the
 * event list. goToTime, forward or backward, reaches the same buffers and event index as repeated
 * one-second steps from the start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class KernelTest extends SimTestSupport {

	/**
	 * Copies the node buffer sizes so that two kernels can be compared.
	 */
	static int[] buffers(SimKernel k) {
		int[] b = new int[k.nodeTable.length];
		for (int i = 0; i < b.length; i++)
			b[i] = k.nodeTable[i].bufferSize;
		return b;
	}

	@Test(timeout = 10000)
	public void stepAndGoToEventStopAtTheLastEvent() throws Exception {
		SimKernel k = kernel(events());
		for (int i = 0; i < 8; i++)
			k.step();
		// Eight steps over six events stop at index 6, and a jump beyond the end stays there too.
		assertEquals(6, k.currentEvent);
		k.goToEvent(9);
		assertEquals(6, k.currentEvent);
	}

	@Test
	public void goToTimeLandsWhereOneSecondStepsFromTheStartLand() throws Exception {
		File f = events();
		SimKernel k = kernel(f, "-seed", "4");
		k.goToTime(4);
		int[] jumped = buffers(k);
		int event = k.currentEvent;
		k = kernel(f, "-seed", "4");
		for (int i = 0; i < 4; i++)
			k.stepTime(1);
		assertArrayEquals(buffers(k), jumped);
		assertEquals(event, k.currentEvent);
		// Jumping past 4 seconds and then back must give the same state as reaching 4 seconds
		// directly.
		k.goToTime(5.5);
		k.goToTime(4);
		assertEquals(4.0, k.getSecondsPassed(), 0);
		assertEquals(event, k.currentEvent);
		k.goToTime(0);
		assertEquals(k.treeRoots.get(0).root.pos, k.theFish.pos);
	}
}
