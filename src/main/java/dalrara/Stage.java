/*
 * Holds one boosted stage of a cascade read from XML: a stage threshold and, for each weak
 * classifier, its node array and leaf values, sharing the feature table passed in. pass scores a
 * window by walking every tree to a leaf, summing those leaf values and comparing the total with
 * the threshold.
 */
package dalrara;

import java.util.List;

import org.jdom.Element;

class Stage {
	float threshold;
	/**
	 * Each tree's nodes come in groups of four: two child links, a feature index and a node
	 * threshold; a link of zero or less ends at leaf -link.
	 */
	float[][] nodes, leaves, features;

	Stage(Element stage, float[][] features) {
		threshold = Float.parseFloat(stage.getChildTextTrim("stageThreshold"));
		List<?> trees = stage.getChild("weakClassifiers").getChildren();
		nodes = new float[trees.size()][];
		leaves = new float[trees.size()][];
		for (int t = 0; t < nodes.length; t++) {
			nodes[t] = floats(((Element) trees.get(t)).getChildText("internalNodes"));
			leaves[t] = floats(((Element) trees.get(t)).getChildText("leafValues"));
		}
		this.features = features;
	}

	static float[] floats(String text) {
		String[] parts = text.trim().split("\\s+");
		float[] values = new float[parts.length];
		for (int k = 0; k < parts.length; k++)
			values[k] = Float.parseFloat(parts[k]);
		return values;
	}

	boolean pass(int[][] integral, int i, int j, float scale, float norm) {
		float sum = 0;
		for (int t = 0; t < nodes.length; t++) {
			float[] n = nodes[t];
			int k = 0;
			do {
				float value = 0;
				float[] f = features[(int) n[4 * k + 2]];
				for (int r = 0; r < f.length; r += 5) {
					int x = i + (int) (f[r] * scale), y = j + (int) (f[r + 1] * scale), w = (int) (f[r + 2] * scale), h = (int) (f[r + 3] * scale);
					// Each rectangle sum from the integral table is divided by its scaled area and
					// multiplied by its unscaled area, so the weight applies as at scale 1.
					value += f[r + 4] * f[r + 2] * f[r + 3] * (integral[x + w][y + h] - integral[x][y + h] - integral[x + w][y] + integral[x][y]) / (w * h);
				}
				// A value below node threshold times norm takes link 0, otherwise link 1.
				k = (int) n[4 * k + (value < n[4 * k + 3] * norm ? 0 : 1)];
			} while (k > 0);
			sum += leaves[t][-k];
		}
		return sum >= threshold;
	}
}
