/*
 * Checks Detector against a tiny cascade whose 2x1 feature subtracts the left pixel from the right
 * one, and whose single stage passes when that difference reaches half the norm.
 */
package dalrara;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class DetectorTest {
	Detector detector = new Detector(new ByteArrayInputStream(("<s><c><width>2</width><height>1</height><features><_>"
			+ "<_>0 0 1 1 -1</_><_> 1 0 1 1 1</_></_></features><stages><_><stageThreshold>0</stageThreshold><weakClassifiers>"
			+ "<_><internalNodes>0 -1 0 .5</internalNodes><leafValues>-1 1</leafValues></_></weakClassifiers></_></stages></c></s>").getBytes()));

	@Test
	public void findsFaces() {
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		// Pixels (2,1) and (3,1) turn white, so the window at (1,1) has a dark left and a bright
		// right half.
		image.setRGB(2, 1, 2, 1, new int[] { -1, -1 }, 0, 2);
		assertEquals(Arrays.asList(new Rectangle(1, 1, 2, 1), new Rectangle(0, 0, 4, 2)), detector.getFaces(image, 1, 2, .1f, 1, false));
	}

	@Test
	public void findsEdges() {
		int[][] pixels = new int[12][10];
		for (int x = 6; x < 12; x++)
			Arrays.fill(pixels[x], 200);
		// Columns 6 onward are bright, so the integral's last row must grow only across columns 3
		// to 8.
		int[][] edges = detector.getIntegralCanny(pixels);
		for (int x = 0; x < 12; x++)
			assertEquals(x > 2 && x < 9, edges[x + 1][10] > edges[x][10]);
	}

	@Test
	public void merges() {
		// The overlapping pair averages to (1,1,10,10); the distant rectangle is absent from the
		// result.
		assertEquals(Arrays.asList(new Rectangle(1, 1, 10, 10)),
				detector.merge(Arrays.asList(new Rectangle(0, 0, 10, 10), new Rectangle(2, 2, 10, 10), new Rectangle(30, 0, 10, 10)), 2));
	}
}
