import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Shared by the tests: temporary input files, captured output of the program's own start, and
 * the static settings put back after each test.
 */
abstract class SimTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SimKernel last;

	@After
	public void restoreSettings() {
		Salmon.useMerchant = Salmon.useMerchantv2 = Salmon.useMerchantv3 = Salmon.useRandomWalker = false;
		Salmon.useSimpleFisher = Salmon.useTSPFisher = Salmon.useMLPFisher = Salmon.useAStar = false;
		SimKernel.nTrees = 1;
		SimKernel.BStransmissionCost = 0;
		SimKernel.saveImages = false;
		SimTreeLeaf.superFastBS = false;
		SimTreeLeaf.trackrobot = false;
		SimTreeLeaf.bufferThreshold = 0;
		SimTreeLeaf.ThresholdRotSpeed = 1;
		SimTreeLeaf.LinkCapacity = 8;
	}

	File file(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** A small generated input: 20 one-second frames. */
	File v4() throws IOException {
		return file("gauss.v4", "#v4\ntMax 20\nvSource 0.3\nvariance 0.15\nseed 7\n");
	}

	/** Six events on a 4 x 15 grid between 1 and 6.1 seconds. */
	File events() throws IOException {
		return file("events.txt", "3,0,0,0,1000\n17,1,0,0,1500\n40,2,0,0,2600\n3,3,1,0,4000\n17,4,1,0,5200\n40,5,1,0,6100\n");
	}

	String capture(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/** Output of salmonSim.realMain on the file and options. */
	String run(File f, String... options) {
		String[] args = new String[options.length + 1];
		args[0] = f.getPath();
		System.arraycopy(options, 0, args, 1, options.length);
		return capture(() -> last = salmonSim.realMain(args, true));
	}

	/** The kernel realMain builds with -nodisplay and no output flag. */
	SimKernel kernel(File f, String... options) {
		String[] args = Arrays.copyOf(options, options.length + 1);
		args[options.length] = "-nodisplay";
		run(f, args);
		return last;
	}

	static String[] lines(String out) {
		return out.trim().split("\\R");
	}
}
