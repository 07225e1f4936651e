package net.galdaza.geog;

import java.util.ArrayList;

import net.galdaza.util.Sort;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math.stat.descriptive.UnivariateStatistic;

/**
 * Manages a geographic sample of double values, and generates descriptive
 * statistics for the set, optionally weighted by the position distribution of
 * the values.
 * 
 * <p>
 * <strong>Usage:</strong>
 * 
 * <pre>
 * GeographicDescriptiveStatistics stats = GeographicDescriptiveStatistics.newInstance();
 * 	  // add the data from the arrays
 * for (int i = 0; i &lt; inputArray.length; i++) {
 * 	stats.addValue(inputArray[i], positionArray[i]);
 * }
 * 
 * double mean = stats.getMean();
 * double std = stats.getStandardDeviation();
 * double median = stats.getPercentile(50);
 * </pre>
 * <p>
 * <strong>Note:</strong> This class is not thread-safe.
 */

public class GeographicDescriptiveStatistics {
	/**
	 * Static, so the flag is shared by every instance: turning weighting on for one object turns
	 * it on for all, and it stays on until reset.
	 */
	protected static boolean applyWeighted = false;

	protected DescriptiveStatistics descriptiveStatistics = null;
	/**
	 * addValue appends to this list and to the weight list together, so index n refers to the same
	 * sample in all three stores.
	 */
	protected ArrayList<Position> positionArray = null;
	/**
	 * Each entry starts as 1.0 and is rewritten only by setDistributionWeights, which every
	 * weighted statistic calls first.
	 */
	protected ArrayList<Double> distributionWeightArray = null;

	/**
	 * Create an instance of this class
	 * 
	 * @return a new instance of GeographicDescriptiveStatistics
	 */
	public static GeographicDescriptiveStatistics newInstance() {
		return new GeographicDescriptiveStatistics();
	}

	/**
	 * Construct an GeographicDescriptiveStatistics instance
	 */
	public GeographicDescriptiveStatistics() {
		descriptiveStatistics = DescriptiveStatistics.newInstance();
		positionArray = new ArrayList<Position>();
		distributionWeightArray = new ArrayList<Double>();
	}

	/**
	 * Get whether statistical values should be calculated including position
	 * distribution weights.
	 * 
	 * @return whether statistical values should be calculated including
	 *         position distribution weights.
	 */
	public static boolean isApplyWeighted() {
		return (applyWeighted);
	}

	/**
	 * Set whether statistical values should be calculated including position
	 * distribution weights. Normal usage is to add value/position data by calls
	 * to addValue(value, position), and then to set the position distribution
	 * weight flag to true for all future statistical calculations. The default
	 * is false.
	 * 
	 * @param value
	 *            whether statistical values should be calculated including
	 *            position distribution weights.
	 */
	public static void setApplyWeighted(boolean value) {
		applyWeighted = value;
	}

	/**
	 * Generate weight for data values by position distribution.
	 * 
	 * Calculates a position distribution weight for each set of value/position
	 * data so that densely clustered positions receive less weight.
	 * 
	 * Method: the squared radius R**2 of the density function is the square of
	 * the global sum of the distances to the nearest neighbour divided by the
	 * number of points. For each point the density is 1 + S(F), where S(F) is
	 * the sum of F(d) = 1 - d**2/R**2 over all other points with d &lt; R. The
	 * weight is the inverse of this density, and the weights are normalized so
	 * that they sum to 1.
	 */
	protected void setDistributionWeights() {
		double d, dn;
		double d2n, r2;
		double mu, w, wSum;

		// dnSum = global sum of the distances to the nearest neighbour
		double dnSum = 0.;
		// nPoints always ends equal to positionArray.size(); both loops are O(n^2) in distAz
		// calls.
		int nPoints = 0;
		for (int n = 0; n < positionArray.size(); n++) {
			// With a single position no neighbour exists, so dn stays Double.MAX_VALUE; r2 is then
			// left at 0 below, which keeps the huge value out of use.
			dn = Double.MAX_VALUE;
			for (int nn = 0; nn < positionArray.size(); nn++) {
				if (nn != n) {
					d = SphericalTrig.distAz(positionArray.get(n), positionArray
							.get(nn)).distance;
					if (d < dn) {
						dn = d;
					}
				}
			}
			dnSum += dn;
			nPoints++;
		}

		// squared radius of the density function
		r2 = 0.;
		if (nPoints > 1) {
			// Example: two points 1 apart give dn = 1 each, dnSum = 2, r2 = 4 / 2 = 2.
			r2 = dnSum * dnSum / nPoints;
		}

		wSum = 0.;
		for (int n = 0; n < positionArray.size(); n++) {
			// set weighting by shell density function
			mu = 1.;
			for (int nn = 0; nn < positionArray.size(); nn++) {
				if (nn != n) {
					d = SphericalTrig.distAz(positionArray.get(n), positionArray
							.get(nn)).distance;
					d2n = d * d;
					// The test is strict, so a neighbour at exactly R adds nothing. Each neighbour
					// inside R adds between 0 and 1, and a coincident point (d = 0) adds a full 1.
					if (d2n < r2) {
						mu += (1. - d2n / r2);
					}
				}
			}

			// weight is inverse of density function
			w = 1. / mu;

			// set weights in global data
			distributionWeightArray.set(n, new Double(w));

			// Each w is in (0, 1] because mu >= 1. In the two-point example d2n = 1 < 2, so mu =
			// 1.5 and w = 2/3 each, which normalizes to 0.5 each.
			wSum += w;
		}

		// normalize weights so that they sum to 1
		for (int n = 0; n < positionArray.size(); n++) {
			// With no positions this loop does not run, so a zero wSum is never used as a divisor.
			distributionWeightArray.set(n, new Double(distributionWeightArray
					.get(n).doubleValue()
					/ (wSum)));
		}

		return;
	}

	/**
	 * Adds the value associated with a position to the dataset.
	 * 
	 * @param value
	 *            the value to be added
	 * @param position
	 *            position of the associated data
	 */
	public void addValue(double value, Position position) {
		descriptiveStatistics.addValue(value);
		positionArray.add(position);
		distributionWeightArray.add(new Double(1.0));
		trimToWindow();
	}

	/**
	 * Drops the oldest positions and weights that the value store has already dropped from its
	 * window, so the three stay aligned by index.
	 */
	protected void trimToWindow() {
		while (positionArray.size() > descriptiveStatistics.getN()) {
			positionArray.remove(0);
			distributionWeightArray.remove(0);
		}
	}

	/**
	 * Returns the arithmetic mean of the available values
	 * 
	 * @return The mean.
	 */
	public double getMean() {
		if (applyWeighted) {
			return (getMeanDistributionWeighted());
		} else {
			return (descriptiveStatistics.getMean());
		}
	}

	/**
	 * Returns the arithmetic mean of the available values adjusted for position
	 * distribution
	 * 
	 * @return The mean or 0 if the sum of the weights is negligible.
	 */
	public double getMeanDistributionWeighted() {
		double mean = 0.;
		double weight, wSum;

		// apply weights by position distribution
		setDistributionWeights();

		wSum = 0.;
		mean = 0.;
		// Weights are already normalized to sum to 1, but dividing by wSum still gives a proper
		// weighted mean. For an empty set wSum is 0 and the guard below returns 0.
		for (int n = 0; n < descriptiveStatistics.getN(); n++) {
			weight = distributionWeightArray.get(n).doubleValue();
			mean += weight * descriptiveStatistics.getElement(n);
			wSum += weight;
		}
		if (wSum < Float.MIN_VALUE) {
			mean = 0.;
		} else {
			mean /= wSum;
		}

		return (mean);
	}

	/**
	 * Returns the geometric mean of the available values
	 * 
	 * @return The geometric mean.
	 */
	public double getGeometricMean() {
		if (applyWeighted) {
			return (getGeometricMeanDistributionWeighted());
		} else {
			return (descriptiveStatistics.getGeometricMean());
		}
	}

	/**
	 * Returns the geometric mean of the available values adjusted for position
	 * distribution
	 * 
	 * @return The geometric mean or 0 if the sum of the weights is negligible.
	 */
	public double getGeometricMeanDistributionWeighted() {
		double geoMean = 0.;
		double weight, wSum;

		// apply weights by position distribution
		setDistributionWeights();

		wSum = 0.;
		geoMean = 0.;
		for (int n = 0; n < descriptiveStatistics.getN(); n++) {
			weight = distributionWeightArray.get(n).doubleValue();
			// Values must be positive: Math.log gives -Infinity for 0, which makes the result 0,
			// and NaN for a negative value, which makes the result NaN.
			geoMean += weight * Math.log(descriptiveStatistics.getElement(n));
			wSum += weight;
		}
		if (wSum < Float.MIN_VALUE) {
			geoMean = 0.;
		} else {
			geoMean = Math.exp(geoMean / wSum);
		}

		return (geoMean);
	}

	/**
	 * Returns the variance of the available values.
	 * 
	 * @return The variance.
	 */
	public double getVariance() {
		if (applyWeighted) {
			return (getVarianceDistributionWeighted());
		} else {
			return (descriptiveStatistics.getVariance());
		}
	}

	/**
	 * Returns the variance of the available values adjusted for position
	 * distribution.
	 * 
	 * @return The variance or 0 if the sum of the squared weights is
	 *         negligible.
	 */
	public double getVarianceDistributionWeighted() {
		double var = 0.;
		// Must run before the loop, since this call is what recomputes the weights read below.
		double mean = getMeanDistributionWeighted();
		double weight;
		double wSum2;

		// weighted sample variance with weights normalized to sum to 1:
		// s2 = sum(w(xi - xbar)^2) / (1 - sum(w^2))
		wSum2 = 0.;
		var = 0.;
		for (int n = 0; n < descriptiveStatistics.getN(); n++) {
			weight = distributionWeightArray.get(n).doubleValue();
			var += weight * Math.pow(descriptiveStatistics.getElement(n) - mean, 2.0);
			wSum2 += weight * weight;
		}
		// Example: n equal weights 1/n give wSum2 = 1/n and a factor n/(n-1), the usual
		// sample-variance correction. For a single value w = 1, so 1 - wSum2 = 0 and var becomes 0
		// times Infinity, which is NaN.
		if (wSum2 < Float.MIN_VALUE) {
			var = 0.;
		} else {
			var = (1. / (1. - (wSum2))) * var;
		}

		return (var);
	}

	/**
	 * Returns the standard deviation of the available values.
	 * 
	 * @return The standard deviation.
	 */
	public double getStandardDeviation() {
		if (applyWeighted) {
			return (Math.sqrt(getVarianceDistributionWeighted()));
		} else {
			return (descriptiveStatistics.getStandardDeviation());
		}
	}

	/**
	 * Returns the skewness of the available values. Skewness is a measure of the
	 * asymmetry of the given distribution.
	 * 
	 * @return The skewness, Double.NaN if no values have been added Zero or
	 *         Double.NaN if a single value is present.
	 */
	public double getSkewness() {
		// This and the statistics below always ignore position weights, whatever applyWeighted is
		// set to.
		return (descriptiveStatistics.getSkewness());
	}

	/**
	 * Returns the Kurtosis of the available values. Kurtosis is a measure of the
	 * "peakedness" of the distribution
	 * 
	 * @return The kurtosis, Double.NaN if no values have been added, or Zero or
	 *         Double.NaN if a single value is present.
	 */
	public double getKurtosis() {
		return (descriptiveStatistics.getKurtosis());
	}

	/**
	 * Returns the maximum of the available values
	 * 
	 * @return The max or Double.NaN if no values have been added.
	 */
	public double getMax() {
		return (descriptiveStatistics.getMax());
	}

	/**
	 * Returns the minimum of the available values
	 * 
	 * @return The min or Double.NaN if no values have been added.
	 */
	public double getMin() {
		return (descriptiveStatistics.getMin());
	}

	/**
	 * Returns the number of available values
	 * 
	 * @return The number of available values
	 */
	public long getN() {
		return (descriptiveStatistics.getN());
	}

	/**
	 * Returns the sum of the values that have been added to Descriptive Statistics
	 * 
	 * @return The sum or Double.NaN if no values have been added
	 */
	public double getSum() {
		return (descriptiveStatistics.getSum());
	}

	/**
	 * Returns the sum of the squares of the available values.
	 * 
	 * @return The sum of the squares or Double.NaN if no values have been added.
	 */
	public double getSumsq() {
		return (descriptiveStatistics.getSumsq());
	}

	/**
	 * Resets all statistics and storage
	 */
	public void clear() {
		// All three stores are cleared together to keep their indices aligned.
		descriptiveStatistics.clear();
		positionArray.clear();
		distributionWeightArray.clear();
	}

	/**
	 * Returns the maximum number of values to keep in the data set.
	 * 
	 * @return The current window size or -1 if its unlimited.
	 */
	public int getWindowSize() {
		return (descriptiveStatistics.getWindowSize());
	}

	/**
	 * Sets the maintained window size. Less data is maintained if data has already
	 * been added.
	 * 
	 * @param windowSize
	 *            sets the size of the window. Must be either -1 for infinite size
	 *            or greater than zero.
	 */
	public void setWindowSize(int windowSize) {
		// The value store is given the window size; the position and weight lists are trimmed to
		// match it.
		descriptiveStatistics.setWindowSize(windowSize);
		trimToWindow();
	}

	/**
	 * Returns the current set of values, in the order they were added to the set.
	 * The returned array is sized to fit the number of values in the set. To get
	 * a single value, use the {@link #getElement(int)} method.
	 * 
	 * @return the input array
	 */
	public double[] getValues() {
		return (descriptiveStatistics.getValues());
	}

	/**
	 * Returns a sorted copy of the dataset.
	 * 
	 * @return sorted array of values
	 */
	public double[] getSortedValues() {
		return (descriptiveStatistics.getSortedValues());
	}

	/**
	 * Returns the value in the specified location in the occurance sequence (1st,
	 * 2nd, etc.)
	 * 
	 * @param index
	 *            index of the value.
	 * @return the value with the specified index.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public double getElement(int index) {
		return (descriptiveStatistics.getElement(index));
	}

	/**
	 * Returns the position associated with specified index in the occurance
	 * sequence (1st, 2nd, etc.)
	 * 
	 * @param index
	 *            index of the position.
	 * @return Position associated with the data with the specified index.
	 * @throws IndexOutOfBoundsException
	 */
	public Position getPosition(int index) {
		return (positionArray.get(index));
	}

	/**
	 * Returns the position distribution weight associated with specified index in
	 * the occurance sequence (1st, 2nd, etc.)
	 * 
	 * @param index
	 *            index of the value.
	 * @return the weight with the specified index.
	 * @throws IndexOutOfBoundsException
	 */
	public double getWeight(int index) {
		return (distributionWeightArray.get(index).doubleValue());
	}

	/**
	 * Returns an estimate for the pth percentile of the stored values.
	 * 
	 * @param p
	 *            the requested percentile (scaled from 0 - 100)
	 * @return An estimate for the pth percentile of the stored data values.
	 * @throws IllegalArgumentException
	 *             if the "quantile" argument is out of bounds
	 */
	public double getPercentile(double p) {
		if (applyWeighted) {
			return (getPercentileDistributionWeighted(p));
		} else {
			return (descriptiveStatistics.getPercentile(p));
		}
	}

	/**
	 * Returns an estimate for the pth percentile of the stored values, adjusting
	 * for position distribution.
	 * 
	 * @param p
	 *            the requested percentile (scaled from 0 - 100)
	 * @return An estimate for the pth percentile of the stored data values.
	 * @throws IllegalArgumentException
	 *             if the "quantile" argument is out of bounds
	 */
	public double getPercentileDistributionWeighted(double p) {
		double weight;
		double wSum;
		double p0, p1, p2;
		int len;

		// apply weights by position distribution
		setDistributionWeights();

		len = (int) descriptiveStatistics.getN();
		double[][] ds = new double[len][2];
		wSum = 0.0;
		// Each row keeps a value and its weight together, so the weight moves with its value when
		// the rows are sorted.
		for (int n = 0; n < len; n++) {
			ds[n][0] = descriptiveStatistics.getElement(n);
			ds[n][1] = distributionWeightArray.get(n).doubleValue();
			wSum += ds[n][1];
		}

		// Checked only after the weights are computed, so an invalid p still costs the full O(n^2)
		// weighting pass before throwing.
		if ((p > 100) || (p < 0)) {
			throw new IllegalArgumentException("invalid quantile value: " + p);
		}
		if (len == 0) {
			return Double.NaN;
		}
		if (len == 1) {
			return ds[0][0]; // always return single value for n = 1
		}

		// The search and interpolation below assume the rows are in ascending value order.
		Sort.shellSort(ds, true);

		p0 = p;
		int k = 0;
		p1 = 0.;
		weight = ds[0][1];
		// p2 is the cumulative weight percentile at the centre of sample k: 100/wSum times (the
		// weight up to and including k, minus half of k's own weight). Example: two samples of
		// weight 0.5 centre at 25 and 75.
		p2 = (100. / wSum) * (weight - (ds[0][1] / 2.));
		// advance until the cumulative weight percentile reaches p
		while ((k < (len - 1)) && (p2 < p0)) {
			k++;
			p1 = p2;
			weight += ds[k][1];
			p2 = (100. / wSum) * (weight - (ds[k][1] / 2.));
		}

		// A p at or below the first centre returns the smallest value, with no extrapolation.
		if (k == 0) {
			return (ds[0][0]);
		} else if (k == len - 1 && p0 > p2) {
			return (ds[k][0]);
		} else {
			// Linear interpolation between neighbouring centres. Example: centres at 25 and 75
			// with p = 50 give the midpoint of the two values.
			return (ds[k - 1][0] + ((p0 - p1) / (p2 - p1))
					* (ds[k][0] - ds[k - 1][0]));
		}
	}

	/**
	 * Generates a text report displaying values of statistics
	 * 
	 * @return a String with line feeds displaying statistics
	 */
	public String toString() {
		return (descriptiveStatistics.toString());
	}

	/**
	 * Returns the result of evaluating the statistic over the stored data.
	 * 
	 * @param stat
	 *            the statistic to evaluate
	 * @return the value of the statistic applied to the stored data
	 */
	public double apply(UnivariateStatistic stat) {
		return (descriptiveStatistics.apply(stat));
	}

	/**
	 * Simple usage test.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		GeographicDescriptiveStatistics gstats = GeographicDescriptiveStatistics
				.newInstance();
		// With a single point the normalized weight is 1, and every percentile returns this value.
		gstats.addValue(5.738665, new Position(0.24, -78.45));

		// Static flag, so this affects every instance, not just gstats.
		GeographicDescriptiveStatistics.setApplyWeighted(true);
		gstats.setDistributionWeights();
		for (int n = 0; n < gstats.getN(); n++) {
			System.out.println(gstats.getPosition(n).toStringGeog(3) + "  v="
					+ gstats.getElement(n) + "  w=" + gstats.getWeight(n));
		}

		System.out.println("N = " + gstats.getN());
		System.out.println("0% = "
				+ gstats.getPercentileDistributionWeighted(0.));
		System.out.println("10% = "
				+ gstats.getPercentileDistributionWeighted(10.));
		System.out.println("20% = "
				+ gstats.getPercentileDistributionWeighted(20.));
		System.out.println("30% = "
				+ gstats.getPercentileDistributionWeighted(30.));
		System.out.println("40% = "
				+ gstats.getPercentileDistributionWeighted(40.));
		System.out.println("50% = "
				+ gstats.getPercentileDistributionWeighted(50.));
		System.out.println("60% = "
				+ gstats.getPercentileDistributionWeighted(60.));
		System.out.println("70% = "
				+ gstats.getPercentileDistributionWeighted(70.));
		System.out.println("80% = "
				+ gstats.getPercentileDistributionWeighted(80.));
		System.out.println("90% = "
				+ gstats.getPercentileDistributionWeighted(90.));
		System.out.println("100% = "
				+ gstats.getPercentileDistributionWeighted(100.));

		System.out.println("Trimed:");
		System.out.println("80=72% = "
				+ gstats.getPercentileDistributionWeighted(72.));
		System.out.println("50=45% = "
				+ gstats.getPercentileDistributionWeighted(45.));
		System.out.println("20=18% = "
				+ gstats.getPercentileDistributionWeighted(18.));

		GeographicDescriptiveStatistics.setApplyWeighted(true);
		System.out.println("Weighted:");
		System.out.println("mean = " + gstats.getMean());
		System.out.println("geometric mean = " + gstats.getGeometricMean());
		System.out.println("variance = " + gstats.getVariance());
		System.out.println("std-dev = " + gstats.getStandardDeviation());

		GeographicDescriptiveStatistics.setApplyWeighted(false);
		System.out.println("Not weighted:");
		System.out.println("mean = " + gstats.getMean());
		System.out.println("geometric mean = " + gstats.getGeometricMean());
		System.out.println("variance = " + gstats.getVariance());
		System.out.println("std-dev = " + gstats.getStandardDeviation());

	}

}
