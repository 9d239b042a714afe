/*
 * Builds new time series from existing TimeSeriesDataset instances: the difference of two fields,
 * a derivative, a smoothed copy, a scaled copy and a time-shifted copy. Each method reads its
 * input only through length, getTime, getData and indexOf, and returns a new dataset. Subtraction
 * fills an ArrayListTimeSeries one point at a time, because its output length depends on how the
 * two time grids line up. The other methods fill arrays sized to the input length and pass them to
 * an ArrayTimeSeries through setTimes and then setData. offsetTime keeps every field; the others
 * keep only the field named f1.
 */
package Datasets;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: Data Repositories for Musculoskeletal Modeling Simulator</p>
 *
 * <p>Description: Musculoskeletal Modeling Simulator</p>
 *
 * <p>Provides some auxillary methods for basic time series analysis.</p>
 */

public abstract class TimeSeriesOps
{
  /**
   * Gives f1 of d1 minus f2 of d2 at d1's time points. Where d2 has no point at that time, it is
   * linearly interpolated between its neighbours j-1 and j.
   */
  public static TimeSeriesDataset subtract(TimeSeriesDataset d1, String f1,
                                    TimeSeriesDataset d2, String f2)
  {
    ArrayListTimeSeries dest = new ArrayListTimeSeries();
    List<String> names = new ArrayList<String>();
    names.add(f1);
    dest.setNames(names);

    int d1Len = d1.length();
    int d2Len = d2.length();
    int i=0;
    // j starts at 1 so that point j-1 always exists as the left end of an interpolation.
    int j=1;

    int d1Time = d1.getTime(i);
    int d2Time = d2.getTime(j);
    int d1Index = d1.indexOf(f1);
    int d2Index = d2.indexOf(f2);

    // Points of d1 earlier than d2's second time are skipped.
    while(d1Time <d2Time && i < d1Len){ i++; d1Time = d1.getTime(i); }
    int deltaTime=0;
    List<Double> data = new ArrayList<Double>(1);
    while (i < d1Len && j < d2Len)
    {
      d1Time = d1.getTime(i);
      d2Time = d2.getTime(j);
      if ( d1Time < d2Time)
      {
        // interpolate d2 back to d1's time point
        deltaTime = d2Time-d1Time;
        double val1 = d1.getData(i, d1Index).doubleValue();
        double val2 = d2.getData(j, d2Index).doubleValue();
        double deltaValue = d2.getData(j-1,d2Index).doubleValue() - val2;
        // The interpolated d2 is val2 plus deltaValue scaled by deltaTime over the gap. With d2 at
        // times 0 and 10 holding 0 and 10, and d1 at time 4 holding 7: 7-10-(-10*6/10) = 3, which
        // equals 7-4.
        double newVal = val1 - val2 - (deltaValue *deltaTime)/(d2Time-d2.getTime(j-1));
        data.clear();
        data.add(new Double(newVal));
        dest.addData(d1Time, data);
        i++;
      }
      else if (d1Time == d2Time) //add only once
      {
        double val1 = d1.getData(i, d1Index).doubleValue();
        double val2 = d2.getData(j, d2Index).doubleValue();
        double deltaValue = d2.getData(j-1,d2Index).doubleValue() - val2;
        double newVal = val1 - val2;
        data.clear();
        d1.getData(d1Time, d1Index).doubleValue();
        data.add(new Double(newVal));
        dest.addData(d1Time, data);
        i++;
        j++;
      }
      else
      {
        // d2 is behind d1 here, so only d2 advances, until it reaches or passes d1's time.
        j++;
      }
    }
    return dest;
  }

  /**
   * Backward difference: each point after the first gets (value - previous value)/time gap.
   */
  public static TimeSeriesDataset getDerivative(TimeSeriesDataset d1, String f1)
  {
    ArrayTimeSeries dest = new ArrayTimeSeries(d1.length(), 1);
    List<String> names = new ArrayList<String>();
    names.add(f1);
    dest.setNames(names);
    int d1Len = d1.length();
    // An empty series has an empty derivative.
    if (d1Len == 0){  return dest;  }
    int i=0;
    int d1Time = d1.getTime(i);
    int d1Index = d1.indexOf(f1);

    int deltaTime=0;
    double newVal=0.0;
    int lastTime = d1Time;
    double lastVal = d1.getData(i, d1Index);
    double val1 = d1.getData(i, d1Index);
    int j = 0;

    int[] times = new int[d1Len];
    double[] data = new double[d1Len];

    while( i < d1Len)
    {
      d1Time = d1.getTime(i);
      deltaTime = d1Time-lastTime;

      // Times are ints, so this needs a gap of at least 1. A point with a repeated or decreasing
      // time is skipped, and lastVal keeps the last accepted value.
      if ( deltaTime > .1E-3)
      {
        val1 = d1.getData(i, d1Index);
        newVal = (val1 - lastVal)/deltaTime;
        data[j] = newVal;
        times[j] = d1Time;
        j++;
      }
      lastTime = d1Time;
      lastVal = val1;
      i++;
    }
    // The first point never gets a slope, so j stays below d1Len. For times 0,10,20 with values
    // 0,5,15, the slopes 0.5 and 1.0 are followed by a repeat of 1.0 at time 20.
    times[j] = d1Time;
    data[j] = newVal;
    dest.setTimes(times);
    dest.setData(0, data);
    return dest;
  }

  /**
   * Exponential smoothing, seeded with the first sample. With tau 0.5 and inputs 0,10, the output
   * is 0,5. A tau of 1 copies the input, and a tau of 0 holds the first value.
   */
  public static TimeSeriesDataset simpleFilter(TimeSeriesDataset d1, String f1, double tau)
  {
    ArrayTimeSeries dest = new ArrayTimeSeries(d1.length(), 1);
    List<String> names = new ArrayList<String>();
    names.add(f1);
    dest.setNames(names);
    int d1Len = d1.length();
    int i=0;
    int d1Index = d1.indexOf(f1);

    int deltaTime=0;
    double val1,  newVal=d1.getData(i, d1Index);

    double[] data = new double[d1Len];

    while( i < d1Len)
    {
      val1 = d1.getData(i, d1Index);
      newVal = newVal * (1-tau);
      newVal = newVal + tau * val1;
      data[i] = newVal;
      i++;
    }

    dest.setTimes(d1.getTimes());
    dest.setData(0, data);
    return dest;
  }

  public static TimeSeriesDataset scalarMultiply(TimeSeriesDataset d1, String f1,
                                          double scalar)
  {
    ArrayTimeSeries dest = new ArrayTimeSeries(d1.length(), 1);
    List<String> names = new ArrayList<String>();
    names.add(f1);
    dest.setNames(names);

    int d1Len = d1.length();
    int i=0;
    d1.getTime(i);

    int d1Index = d1.indexOf(f1);
    int[] times = new int[d1Len];
    double[] data = new double[d1Len];

    while(i < d1Len)
    {
      times[i] = d1.getTime(i);
      data[i] = scalar * d1.getData(i, d1Index).doubleValue();
      i++;
    }

    dest.setTimes(times);
    dest.setData(0, data);
    return dest;
  }

  /**
   * Adds offset to every time and copies each field's values unchanged.
   */
  public static TimeSeriesDataset offsetTime(TimeSeriesDataset d1, int offset)
  {
    ArrayTimeSeries dest = new ArrayTimeSeries(d1.length(), d1.numFields());
    List<String> names = d1.getFieldNames();
    dest.setNames(names);

    int d1Len = d1.length();
    int i=0;
    d1.getTime(i);

    int[] newTimes = new int[d1Len];

    while(i < d1Len)
    {
      newTimes[i] = d1.getTime(i) + offset;
      i++;
    }

    dest.setTimes(newTimes);

    for (i=0; i<d1.numFields(); i++)
    {
      dest.setData(i, d1.getData(i));
    }

    return dest;
  }


}
