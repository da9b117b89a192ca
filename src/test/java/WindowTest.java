/*
 * Drives the SimDisplay window that realMain opens without -nodisplay. Buttons are clicked on the
 * Swing event thread, and the status label, the animate button text or the saved image files are
 * then read. After each test, the window's timer is cancelled and the window is closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** Needs a display (xvfb-run on a machine without one). */
public class WindowTest extends SimTestSupport {

	@After
	public void closeWindow() {
		if (salmonSim.sd != null) {
			salmonSim.sd.timer.cancel();
			salmonSim.sd.dispose();
			// Clearing the static field stops the next test from finding this test's window.
			salmonSim.sd = null;
		}
	}

	static void click(JButton b) throws Exception {
		// invokeAndWait returns only after the click has been handled, so the assertions that
		// follow see its effect.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, which is about 5 seconds. If the condition never
		// holds, it returns without failing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	@Test(timeout = 20000)
	public void buttonsStepJumpResetAndAnimate() throws Exception {
		run(events());
		SimDisplay sd = salmonSim.sd;
		assertTrue(sd.isShowing());
		click(sd.btnStep);
		// The first step brings the status to event 2 at 1.0 s.
		assertTrue(sd.lblStatus.getText(), sd.lblStatus.getText().startsWith("Current Event:2 Current Time:1.0 "));
		sd.tfEventNo.setText("4");
		click(sd.btnGoToEvent);
		assertTrue(sd.lblStatus.getText().startsWith("Current Event:4 Current Time:4.0 "));
		sd.tfEventNo.setText("2.5");
		click(sd.btnGoToTime);
		assertTrue(sd.lblStatus.getText().startsWith("Current Event:3 Current Time:2.5 "));
		click(sd.btnReset);
		assertTrue(sd.lblStatus.getText().startsWith("Current Event:0 Current Time:0.0 "));
		// an empty field only fails that one click on the event thread
		sd.tfEventNo.setText("");
		// invokeLater queues the click with the empty field ahead of the step click, which waits
		// behind it. The step still updating the label shows that the empty field broke only that
		// one click.
		SwingUtilities.invokeLater(sd.btnGoToEvent::doClick);
		click(sd.btnStep);
		assertTrue(sd.lblStatus.getText().startsWith("Current Event:2 "));
		click(sd.btnAnimate);
		assertEquals("Stop", sd.btnAnimate.getText());
		waitFor(() -> sd.kernel.getSecondsPassed() >= 3);
		click(sd.btnAnimate);
		assertEquals("Animate", sd.btnAnimate.getText());
		assertTrue(sd.kernel.getSecondsPassed() >= 3);
	}

	static File[] frames() {
		// Saved frames are named solmonAnim followed by five digits and written to the working
		// directory.
		return new File(".").listFiles((d, n) -> n.matches("solmonAnim\\d{5}\\.jpg"));
	}

	@Test(timeout = 20000)
	public void saveimagesWritesTheAnimationFrames() throws Exception {
		run(events(), "-saveimages");
		click(salmonSim.sd.btnAnimate);
		waitFor(() -> frames().length > 2);
		click(salmonSim.sd.btnAnimate);
		Thread.sleep(300);
		File[] frames = frames();
		try {
			assertTrue(frames.length > 2);
			// The saved frames are 800 pixels wide.
			assertEquals(800, ImageIO.read(frames[0]).getWidth());
		} finally {
			// The frames are deleted in the finally block, so they are removed even when an
			// assertion fails.
			for (File f : frames)
				f.delete();
		}
	}
}
