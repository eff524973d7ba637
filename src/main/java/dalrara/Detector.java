package dalrara;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Detector {
	public Detector(String filename) throws FileNotFoundException {
		throw new Error("Unresolved compilation problems: \n\tThe import org.jdom cannot be resolved\n\tThe import org.jdom cannot be resolved\n\tThe import org.jdom cannot be resolved\n\torg.jdom cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tSAXBuilder cannot be resolved to a type\n\tSAXBuilder cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n");
	}

	public Detector(InputStream stream) {
		throw new Error("Unresolved compilation problems: \n\tThe import org.jdom cannot be resolved\n\tThe import org.jdom cannot be resolved\n\tThe import org.jdom cannot be resolved\n\torg.jdom cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tSAXBuilder cannot be resolved to a type\n\tSAXBuilder cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n\tElement cannot be resolved to a type\n");
	}

	public List<Rectangle> getFaces(String filename, float scale, float step,
			float threshold, int minNeighbors, boolean useCanny)
			throws FileNotFoundException, IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public List<Rectangle> getFaces(InputStream inputStream, float scale,
			float step, float threshold, int minNeighbors, boolean useCanny)
			throws FileNotFoundException, IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public List<Rectangle> getFaces(BufferedImage image, float scale,
			float step, float threshold, int minNeighbors, boolean useCanny) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int[][] getIntegralCanny(int[][] pixels) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public List<Rectangle> merge(List<Rectangle> rects, int minNeighbors) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This takes two Rectangles, so it overloads rather than overrides Object.equals; collections
	 * and List.contains never call it and use Rectangle's own equals instead.
	 */
	public boolean equals(Rectangle r, Rectangle r2) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Both fields are package-private, so other classes in dalrara can read or replace them
	 * directly.
	 */
	List<Stage> stages;
	Point size;
}
