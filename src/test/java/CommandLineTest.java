/*
 * Runs salmonSim's command-line front end through the shared helpers and checks the text it
 * prints. Most tests call realMain on the generated 20-second #v4 input. One test needs the
 * process exit status, so it starts a separate JVM instead. Runs that share a seed print the same
 * output, so separate runs can be compared line by line. The kernel that realMain returns is kept
 * in last, which lets a test read the collected statistics after a run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CommandLineTest extends SimTestSupport {

	@Test
	public void noArgumentsPrintsTheUsage() {
		// With an empty argument array, realMain returns no kernel and prints the usage text.
		String out = capture(() -> assertNull(salmonSim.realMain(new String[0], true)));
		assertTrue(out.contains("salmonSim <filename> <options>"));
		assertTrue(out.contains("-astar"));
	}

	@Test
	public void unknownOptionPrintsTheUsageAndExitsWith1() throws Exception {
		// A child JVM with the same classpath is used because an unknown option ends the process.
		// Its error stream is merged into standard output so that the usage text and the message
		// can be read from one stream.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "salmonSim", v4().getPath(), "-bogus")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(out.contains("USAGE"));
		assertTrue(out.contains("unknown parameter: '-bogus'"));
	}

	@Test
	public void nodisplayWithoutOutputFlagRunsNothing() throws Exception {
		// -nodisplay with no output flag prints nothing and opens no window, so the static display
		// stays null.
		assertEquals("", run(v4(), "-nodisplay"));
		assertNull(salmonSim.sd);
	}

	@Test
	public void printXYMatrixHasOneLinePerGridRowAndAnArrowPerNonRoot() throws Exception {
		String out = run(v4(), "-seed", "3", "-nRows", "4", "-nCols", "6", "-ntrees", "2", "-printxymatrix");
		String[] l = lines(out);
		// The six lines are the 4 grid rows plus one line before and one line after them.
		assertEquals(6, l.length);
		for (int r = 1; r <= 4; r++)
			assertEquals(6, l[r].split("&").length);
		// Each "\ar[" marks one arrow. There are 24 nodes, and each of the 2 tree roots has no
		// arrow, which gives 22. The split uses a limit of -1 so that a match at the very end
		// still counts; the number of pieces minus one is the number of matches.
		assertEquals(24 - 2, out.split("\\\\ar\\[", -1).length - 1);
	}

	@Test
	public void costTracesAddUpToTheTotalCost() throws Exception {
		File f = v4();
		String[] cum = lines(run(f, "-seed", "3", "-printcostchange"));
		String[] inst = lines(run(f, "-seed", "3", "-printinstantchange"));
		String total = run(f, "-seed", "3", "-printtotalcosts").trim();
		// There is one line per one-second frame of the 20-second input.
		assertEquals(20, cum.length);
		assertEquals(20, inst.length);
		double staticSum = 0, mobileSum = 0;
		// Summing the instant changes column by column (static in column 0, mobile in column 1)
		// must reproduce every cumulative line.
		for (int i = 0; i < 20; i++) {
			String[] c = cum[i].split(","), s = inst[i].split(",");
			staticSum += Double.parseDouble(s[0]);
			mobileSum += Double.parseDouble(s[1]);
			assertEquals(staticSum, Double.parseDouble(c[0]), 1e-9);
			assertEquals(mobileSum, Double.parseDouble(c[1]), 1e-9);
		}
		assertTrue(mobileSum > 0);
		// The total is printed after a leading comma, which substring(1) drops. It equals the
		// summed mobile cost.
		assertEquals(mobileSum, Double.parseDouble(total.substring(1)), 1e-9);
	}

	@Test
	public void burstyTraceRestartsWhenTheOptimalNodeMoves() throws Exception {
		String[] l = lines(run(v4(), "-seed", "3", "-printBurstyTrace"));
		assertEquals(20, l.length);
		int restarts = 0;
		for (int i = 1; i < l.length; i++)
			if (l[i].equals("0.0,0.0") && !l[i - 1].equals("0.0,0.0"))
				restarts++;
		assertTrue(restarts > 0);
	}

	@Test
	public void printNodeUsagePrintsUsageDelaysAndSummary() throws Exception {
		String[] l = lines(run(v4(), "-seed", "5", "-printnodeusage"));
		assertEquals(3, l.length);
		assertTrue(l[0].startsWith("Max Usage:"));
		// "Max Usage:" is 10 characters long, so the number runs from index 10 up to " Total".
		String max = l[0].substring(10, l[0].indexOf(" Total"));
		assertTrue(Double.parseDouble(max) > 0);
		assertTrue(l[1].matches("Packages routed: +[1-9]\\d* AverageDelay: .* MaxDelay: .*"));
		// The second whitespace-separated field of the summary line repeats the maximum usage.
		assertEquals(Double.parseDouble(max), Double.parseDouble(l[2].split(" +")[1]), 1e-9);
		// a second pass counts only its own packets
		last.stats.printNodeUsage(false);
		// The third space-split field of the second line is the routed packet count.
		assertEquals(l[1].split(" +")[2], "" + last.stats.allPackages.size());
	}

	@Test
	public void nrunsWithTotalCostsPrintsEachSeededRunThenMeanMinMax() throws Exception {
		File f = v4();
		String[] l = lines(capture(() -> salmonSim.main(
				new String[] { f.getPath(), "-nruns", "3", "-seed", "1", "-printtotalcosts" })));
		assertEquals(4, l.length);
		double sum = 0, min = Double.MAX_VALUE, max = 0;
		for (int i = 0; i < 3; i++) {
			// Run i prints the same line as a single run with seed 10236 + i, so the runs do not
			// take their seeds from -seed 1.
			assertEquals(run(f, "-seed", "" + (10236 + i), "-printtotalcosts").trim(), l[i]);
			double c = Double.parseDouble(l[i].substring(1));
			sum += c;
			min = Math.min(min, c);
			max = Math.max(max, c);
		}
		// The fourth line is mean,min,max. The 1e-4 tolerance allows for rounding in the printed
		// values.
		String[] s = l[3].split(",");
		assertEquals(sum / 3, Double.parseDouble(s[0]), 1e-4);
		assertEquals(min, Double.parseDouble(s[1]), 1e-4);
		assertEquals(max, Double.parseDouble(s[2]), 1e-4);
	}

	@Test
	public void nrunsWithNodeUsagePrintsMediansMinsAndMaxes() throws Exception {
		File f = v4();
		String[] l = lines(capture(() -> salmonSim.main(new String[] { f.getPath(), "-nruns", "3", "-printnodeusage" })));
		assertEquals(1, l.length);
		String[] v = l[0].split(" ");
		assertEquals(6, v.length);
		double[] d = new double[6];
		for (int i = 0; i < 6; i++)
			d[i] = Double.parseDouble(v[i]);
		// The six numbers form two groups of median, min and max. Each median must lie between its
		// min and its max, and each min must be positive.
		assertTrue(d[2] <= d[0] && d[0] <= d[3] && d[2] > 0);
		assertTrue(d[4] <= d[1] && d[1] <= d[5] && d[4] > 0);
	}
}
