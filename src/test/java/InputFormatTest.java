/*
 * Loads each input format and checks the grid size it yields and the node each event switches. The
 * formats are comma text, space text, a generated #v4 file and a folder of images. The generated
 * and image inputs are also saved as #v3 text beside the input, and that copy is loaded again to
 * check it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class InputFormatTest extends SimTestSupport {

	/** The file loads with a rows x cols grid and each event switches the node at its row and column. */
	void assertGrid(File f, int rows, int cols) {
		String[] l = lines(run(f, "-printxymatrix"));
		// The matrix prints the grid rows plus one line before and one line after them.
		assertEquals(rows + 2, l.length);
		assertEquals(cols, l[1].split("&").length);
		SimKernel k = kernel(f);
		while (k.currentEvent < k.eventList.length) {
			EventRecord e = k.eventList[k.currentEvent];
			k.stepEvent();
			SimTreeLeaf n = k.nodeTable[e.id];
			// Event type 0 turns its node on (state 1) and type 1 turns it off.
			assertEquals(1 - e.type, n.state);
			// Nodes sit 50 px apart, starting at 45. For example, id 47 on 15 columns is column 2,
			// row 3, so it sits at (145, 195).
			assertEquals(e.id % cols * 50 + 45, n.pos.x, 0);
			assertEquals(e.id / cols * 50 + 45, n.pos.y, 0);
		}
	}

	@Test
	public void commaFileIsAFourByFifteenGrid() throws Exception {
		assertGrid(file("c.txt", "5,0,0,0,1000\n47,1,0,0,2000\n5,2,1,0,3000\n"), 4, 15);
	}

	@Test
	public void spaceFileIsAnEightByThirteenGrid() throws Exception {
		assertGrid(file("s.txt", "27 0 0 0 9 1000\n100 1 0 0 9 2500\n"), 8, 13);
	}

	@Test
	public void v4GeneratesFramesAndSavesAV3CopyThatLoadsWithItsHeader() throws Exception {
		File f = file("g.v4", "#v4\ntMax 3\nseed 4\n");
		// Three frames of a 3 x 4 grid give one event per node per frame.
		assertEquals(3 * 12, kernel(f, "-nRows", "3", "-nCols", "4").eventList.length);
		File copy = new File(f.getPath() + ".txt");
		assertTrue(Files.readString(copy.toPath()).startsWith("#v3\nnRows 3 RowSize 4\n"));
		assertGrid(copy, 3, 4);
	}

	@Test
	public void imageFolderReplaysFramesInNameOrder() throws Exception {
		File dir = tmp.newFolder("frames");
		for (int f = 0; f < 6; f++) {
			// frame f lights the sensor at row f%5, column 2f%5 of a 5 x 5 grid
			BufferedImage im = new BufferedImage(600, 550, BufferedImage.TYPE_INT_RGB);
			// x is centred on 300 and moves half of 599/4 for each column away from column 2; y
			// does the same around 275, by rows. For example, frame 1 gives x = 300 and y = (int)
			// 218.875 = 218.
			im.setRGB((int) (300 + 599.0 / 4 * (2 * f % 5 - 2) * 0.5), (int) (275 + 449.0 / 4 * (f % 5 - 2) * 0.5), 0xff0000);
			ImageIO.write(im, "png", new File(dir, "frame" + f + ".png"));
		}
		EventRecord[] e = kernel(dir, "-nRows", "5", "-nCols", "5").eventList;
		assertEquals(5 * 25, e.length);
		int on = 0;
		for (EventRecord r : e) {
			// Frames are read as 5000 ms apart, so the timestamp divided by 5000 gives the frame
			// index.
			int f = (int) (r.pctimestamp / 5000);
			if (r.type == 0) {
				on++;
				// (2 * f) % 5 is the column, so the lit sensor's id is row * 5 + column.
				assertEquals(f % 5 * 5 + 2 * f % 5, r.id);
			}
		}
		assertEquals(5, on);
		assertTrue(Files.readString(new File(dir.getPath() + ".txt").toPath()).startsWith("#v3\nnRows 5 RowSize 5\n"));
	}
}
