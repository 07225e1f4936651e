package net.galdaza.geog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeographicDescriptiveStatisticsTest {

    @Test
    public void weightedPercentileGivesClusteredPositionsLessWeight() {
        GeographicDescriptiveStatistics stats = GeographicDescriptiveStatistics.newInstance();
        // two values at one place, one 10 degrees away: weights 1/4, 1/4, 1/2
        stats.addValue(1.0, new Position(0., 0.));
        stats.addValue(2.0, new Position(0., 0.));
        stats.addValue(10.0, new Position(0., 10.));
        // Unweighted, the median of 1, 2 and 10 is 2.
        assertEquals(2.0, stats.getPercentile(50), 1e-9);
        // The flag is static; the finally resets it so other tests see unweighted results.
        GeographicDescriptiveStatistics.setApplyWeighted(true);
        try {
            // centres at 12.5, 37.5 and 75 %: the median lies a third of the way from 2 to 10
            assertEquals(2.0 + 8.0 / 3.0, stats.getPercentile(50), 1e-9);
            // Index 2 is the lone far value, with weight 1/2.
            assertEquals(0.5, stats.getWeight(2), 1e-9);
        } finally {
            GeographicDescriptiveStatistics.setApplyWeighted(false);
        }
    }
}
