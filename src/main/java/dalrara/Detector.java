/*
 * Finds faces in images with a cascade of stages read from XML. The constructor loads the base
 * window size, the feature rectangles and the stages. getFaces builds grayscale integral and
 * squared-integral tables, slides a growing window over the image and keeps each window that every
 * stage passes. An optional edge prefilter uses getIntegralCanny, and merge clusters nearby hits
 * into averaged rectangles. A constructor must set stages and size before getFaces runs.
 */
package dalrara;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Detector {
	public Detector(String filename) throws FileNotFoundException {
		this(new FileInputStream(filename));
	}

	public Detector(InputStream stream) {
		try {
			// Uses the root's first child as the cascade; any parse or format error is rethrown
			// unchecked below.
			Element cascade = (Element) new SAXBuilder().build(stream).getRootElement().getChildren().get(0);
			size = new Point(Integer.parseInt(cascade.getChildTextTrim("width")), Integer.parseInt(cascade.getChildTextTrim("height")));
			List<?> features = cascade.getChild("features").getChildren();
			// Each feature's text is parsed into floats once, and every stage then refers to the
			// same arrays by index.
			float[][] rects = new float[features.size()][];
			for (int f = 0; f < rects.length; f++)
				rects[f] = Stage.floats(((Element) features.get(f)).getValue());
			stages = new ArrayList<Stage>();
			for (Object stage : cascade.getChild("stages").getChildren())
				stages.add(new Stage((Element) stage, rects));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public List<Rectangle> getFaces(String filename, float scale, float step,
			float threshold, int minNeighbors, boolean useCanny)
			throws FileNotFoundException, IOException {
		return getFaces(new FileInputStream(filename), scale, step, threshold, minNeighbors, useCanny);
	}

	public List<Rectangle> getFaces(InputStream inputStream, float scale,
			float step, float threshold, int minNeighbors, boolean useCanny)
			throws FileNotFoundException, IOException {
		return getFaces(ImageIO.read(inputStream), scale, step, threshold, minNeighbors, useCanny);
	}

	public List<Rectangle> getFaces(BufferedImage image, float scale,
			float step, float threshold, int minNeighbors, boolean useCanny) {
		int width = image.getWidth(), height = image.getHeight();
		int[][] pixels = new int[width][height], integral = new int[width + 1][height + 1];
		long[][] squares = new long[width + 1][height + 1];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				int c = image.getRGB(x, y);
				// Luma with integer weights 30, 59 and 11, which sum to 100, so g stays in 0..255.
				int g = pixels[x][y] = (30 * (c >> 16 & 255) + 59 * (c >> 8 & 255) + 11 * (c & 255)) / 100;
				// Summed-area table with an extra leading zero row and column, so integral[x][y]
				// sums all pixels left of x and above y.
				integral[x + 1][y + 1] = integral[x][y + 1] + integral[x + 1][y] - integral[x][y] + g;
				squares[x + 1][y + 1] = squares[x][y + 1] + squares[x + 1][y] - squares[x][y] + g * g;
			}
		int[][] canny = useCanny ? getIntegralCanny(pixels) : null;
		List<Rectangle> faces = new ArrayList<Rectangle>();
		// Window scale grows geometrically, so step must exceed 1 for the window to outgrow the
		// image; the size check below is the only exit.
		for (float s = scale;; s *= step) {
			// d is the stride, a threshold fraction of the window width and at least 1; for
			// example w=48 and threshold 0.1 give d=4.
			int w = (int) (s * size.x), h = (int) (s * size.y), n = w * h, d = Math.max(1, (int) (threshold * w));
			if (w > width || h > height)
				return merge(faces, minNeighbors);
			for (int i = 0; i + w <= width; i += d)
				window: for (int j = 0; j + h <= height; j += d) {
					// Skips any window whose mean edge value per pixel falls outside 5..25, that
					// is, more than 10 away from 15.
					if (useCanny && Math.abs(canny[i + w][j + h] - canny[i][j + h] - canny[i + w][j] + canny[i][j] - 15 * n) > 10 * n)
						continue;
					double mean = (double) (integral[i + w][j + h] - integral[i][j + h] - integral[i + w][j] + integral[i][j]) / n;
					// Standard deviation of the window, with variance floored at 1, scaled by the
					// base window area.
					float norm = (float) Math.sqrt(Math.max(1, (double) (squares[i + w][j + h] - squares[i][j + h] - squares[i + w][j] + squares[i][j]) / n - mean * mean))
							* size.x * size.y;
					for (Stage stage : stages)
						if (!stage.pass(integral, i, j, s, norm))
							continue window;
					faces.add(new Rectangle(i, j, w, h));
				}
		}
	}

	public int[][] getIntegralCanny(int[][] pixels) {
		int width = pixels.length, height = pixels[0].length;
		int[] kernel = { 1, 4, 6, 4, 1 };
		int[][] smooth = new int[width][height], integral = new int[width + 1][height + 1];
		// 5x5 binomial blur whose weights sum to 256, hence the divide; a two-pixel border stays
		// zero.
		for (int x = 2; x < width - 2; x++)
			for (int y = 2; y < height - 2; y++) {
				for (int a = 0; a < 5; a++)
					for (int b = 0; b < 5; b++)
						smooth[x][y] += kernel[a] * kernel[b] * pixels[x + a - 2][y + b - 2];
				smooth[x][y] /= 256;
			}
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				// Gradient magnitude from central differences, zero within three pixels of the
				// border, where blurred neighbours are unset.
				int edge = x < 3 || y < 3 || x >= width - 3 || y >= height - 3 ? 0
						: Math.abs(smooth[x + 1][y] - smooth[x - 1][y]) + Math.abs(smooth[x][y + 1] - smooth[x][y - 1]);
				integral[x + 1][y + 1] = integral[x][y + 1] + integral[x + 1][y] - integral[x][y] + edge;
			}
		return integral;
	}

	public List<Rectangle> merge(List<Rectangle> rects, int minNeighbors) {
		int[] group = new int[rects.size()];
		int[][] sums = new int[rects.size()][5];
		for (int k = 0; k < rects.size(); k++) {
			Rectangle r = rects.get(k);
			int g = k;
			// A rectangle joins the group of the first earlier rectangle it matches, or otherwise
			// starts a group under its own index.
			for (int l = 0; l < k && g == k; l++)
				if (equals(r, rects.get(l)))
					g = group[l];
			int[] sum = sums[group[k] = g];
			sum[0] += r.x;
			sum[1] += r.y;
			sum[2] += r.width;
			sum[3] += r.height;
			sum[4]++;
		}
		List<Rectangle> faces = new ArrayList<Rectangle>();
		// Keeps groups with at least minNeighbors hits; sum[4] > 0 drops unused slots, and
		// averages use integer division.
		for (int[] sum : sums)
			if (sum[4] > 0 && sum[4] >= minNeighbors)
				faces.add(new Rectangle(sum[0] / sum[4], sum[1] / sum[4], sum[2] / sum[4], sum[3] / sum[4]));
		return faces;
	}

	public boolean equals(Rectangle r, Rectangle r2) {
		// Tolerance is a fifth of the smaller width; widths 50 and 60 let each edge differ by up
		// to 10 pixels.
		int d = Math.min(r.width, r2.width) / 5;
		return Math.abs(r.x - r2.x) <= d && Math.abs(r.y - r2.y) <= d && Math.abs(r.getMaxX() - r2.getMaxX()) <= d
				&& Math.abs(r.getMaxY() - r2.getMaxY()) <= d;
	}

	/**
	 * Both fields are package-private, so other classes in dalrara can read or replace them
	 * directly.
	 */
	List<Stage> stages;
	Point size;
}
