/*
 * Builds small one-field time series and checks the operations on them against hand-worked
 * numbers. It covers subtraction, derivative, scaling and time shift in TimeSeriesOps, and the
 * start, end and span of an ArrayTimeSeries. It also covers appending, interpolation and subsets
 * in an ArrayListTimeSeries, empty input, sample counting in ArrayListDataset, and the chart
 * adapter. Each test builds its own series, so no state passes between tests.
 */
package Datasets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TimeSeriesOpsTest {

    /**
     * Fills an ArrayTimeSeries sized to the times given, with one field named name. times and
     * values must be the same length, and pair i gives one sample.
     */
    private static ArrayTimeSeries series(String name, int[] times, double[] values) {
        ArrayTimeSeries s = new ArrayTimeSeries(times.length, 1);
        s.setNames(Arrays.asList(name));
        for (int i = 0; i < times.length; i++) {
            s.addData(times[i], Arrays.asList(values[i]));
        }
        return s;
    }

    @Test
    public void opsOnArrayTimeSeries() {
        ArrayTimeSeries a = series("T", new int[] {10, 20, 30}, new double[] {1.0, 3.0, 9.0});
        ArrayTimeSeries b = series("U", new int[] {10, 20, 30}, new double[] {0.5, 1.0, 1.0});
        assertEquals(10, a.startTime());
        assertEquals(30, a.endTime());
        // The span is end minus start: 30 - 10 = 20.
        assertEquals(20, a.timeSpan());

        // Where both series have a time, the result is T minus U: 3.0 - 1.0 = 2.0 at 20 and 9.0 -
        // 1.0 = 8.0 at 30. The difference at the first shared time, 10, is not in the result.
        TimeSeriesDataset diff = TimeSeriesOps.subtract(a, "T", b, "U");
        assertArrayEquals(new int[] {20, 30}, diff.getTimes());
        assertArrayEquals(new double[] {2.0, 8.0}, diff.getData(0), 1e-12);

        TimeSeriesDataset derivative = TimeSeriesOps.getDerivative(a, "T");
        // Each value is rise over run between neighbouring samples: (3.0 - 1.0) / (20 - 10) = 0.2,
        // then (9.0 - 3.0) / (30 - 20) = 0.6.
        assertEquals(0.2, derivative.getData(0)[0], 1e-12);
        assertEquals(0.6, derivative.getData(0)[1], 1e-12);

        TimeSeriesDataset doubled = TimeSeriesOps.scalarMultiply(a, "T", 2.0);
        assertArrayEquals(new double[] {2.0, 6.0, 18.0}, doubled.getData(0), 1e-12);

        TimeSeriesDataset shifted = TimeSeriesOps.offsetTime(a, 5);
        assertArrayEquals(new int[] {15, 25, 35}, shifted.getTimes());
    }

    @Test
    public void listSeriesTakesItsTimesAndDataFromTheBase() {
        ArrayListTimeSeries s = new ArrayListTimeSeries("T");
        // An empty list series reports -1 as its start time.
        assertEquals(-1, s.startTime());
        s.addData(5, Arrays.asList(2.0));
        s.addData(7, Arrays.asList(4.0));
        assertArrayEquals(new int[] {5, 7}, s.getTimes());
        assertArrayEquals(new double[] {2.0, 4.0}, s.getData(0), 1e-12);
        // Asking for a field the series lacks gives an empty array rather than failing.
        assertEquals(0, s.getData(3).length);
    }

    @Test
    public void listSeriesInterpolatesUpFromBelowZeroAndItsSubsetsKeepTheirFirstPoint() {
        ArrayListTimeSeries s = new ArrayListTimeSeries("T");
        s.addData(10, Arrays.asList(-1.0));
        s.addData(20, Arrays.asList(3.0));
        s.addData(30, Arrays.asList(5.0));
        // The value is linear between the points at 10 and 20: -1.0 + (3.0 - (-1.0)) * (15 - 10) /
        // (20 - 10) = 1.0. So a value below zero works as the lower end.
        assertEquals(1.0, s.getDataAtTime(15, 0), 1e-12);
        ArrayListTimeSeries sub = s.subSet(20, 40);
        // The subset from 20 to 40 keeps the points at 20 and 30. It counts its times from its own
        // first point, so they become 0 and 10.
        assertArrayEquals(new int[] {0, 10}, sub.getTimes());
        assertArrayEquals(new double[] {3.0, 5.0}, sub.getData(0), 1e-12);
    }

    @Test
    public void emptySeriesGiveEmptyResultsAndADatasetCountsEverySample() {
        ArrayTimeSeries empty = series("T", new int[0], new double[0]);
        // getDerivative on a series with no samples gives a result of length zero.
        assertEquals(0, TimeSeriesOps.getDerivative(empty, "T").length());
        assertEquals(0, empty.getField(0).length());

        ArrayListDataset d = new ArrayListDataset();
        d.setNames(Arrays.asList("T"));
        d.addData(Arrays.asList(1.0));
        d.addData(Arrays.asList(2.0));
        assertEquals(2, d.length());
    }

    @Test
    public void adapterGivesTheSeriesValues() {
        ArrayTimeSeries a = series("T", new int[] {10, 20}, new double[] {1.5, 2.5});
        TimeSeriesToXYDatasetAdapter adapter = new TimeSeriesToXYDatasetAdapter(a);
        // One field gives one chart series. Its x values are the sample times as doubles, and its
        // y values are the field's values.
        assertEquals(1, adapter.getSeriesCount());
        assertEquals(2, adapter.getItemCount(0));
        assertEquals(20.0, adapter.getXValue(0, 1), 1e-12);
        assertEquals(2.5, adapter.getYValue(0, 1), 1e-12);
    }
}
