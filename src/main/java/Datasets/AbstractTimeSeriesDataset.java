package Datasets;

/**
 * <p>Title: Data Repositories for SBE Simulator</p>
 *
 * <p>Description: Simple Biomechanics Engine Simulator</p>
 *
 * The parts of a TimeSeriesDataset that follow from length(), getTime(n) and
 * getData(timeIndex, fieldIndex).  Time series can be extended from this class.
 * </p>
 */

public abstract class AbstractTimeSeriesDataset extends AbstractDataset implements TimeSeriesDataset
{
  public int startTime()
  {
    // An empty series gives -1 here but 0 from endTime(), so neither value alone shows that it is
    // empty; test length() for that.
    if (length() == 0){  return -1;  }
    return getTime(0);
  }

  public int endTime()
  {
    if (length() == 0){  return 0;  }
    return getTime(length()-1);
  }

  public int timeSpan(){  return endTime() - startTime();  }

  public int[] getTimes()
  {
    int[] t = new int[length()];
    for (int i = 0; i < t.length; i++){  t[i] = getTime(i);  }
    return t;
  }

  public double[] getData(int fieldIndex)
  {
    // A field index outside 0..numFields()-1 gives an empty array, not an exception.
    if (fieldIndex < 0 || fieldIndex >= numFields()){  return new double[0];  }
    double[] d = new double[length()];
    for (int i = 0; i < d.length; i++){  d[i] = getData(i, fieldIndex).doubleValue();  }
    return d;
  }
}
