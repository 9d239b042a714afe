package Datasets;

/**
 * <p>Title: Data Repositories for SBE Simulator</p>
 *
 * <p>Description: Simple Biomechanics Engine Simulator</p>
 *
 * <p>
 * An extension of the Dataset interface for RECTILINEAR (just lines) time series
 * data.  The times must be EXPLICIT and increasing.
 * </p>
 */

public interface TimeSeriesDataset extends Dataset
{

  /**
   * With no data, implementations report a startTime of -1.
   */
  public int startTime();

  public int endTime();

  public int timeSpan();

  /**
   * Out-of-range n clamps to startTime() or endTime() instead of throwing.
   */
  public int getTime(int n);

  /**
   * The implementations shown return 0.0 for indices out of range.
   */
  public Double getData(int timeIndex, int fieldIndex);

  public double[] getData(int fieldIndex);
  public int[] getTimes();

  /**
   * This looks for the timepoint nearest or next to time to return the correct
   * data.  To be more accurate, such as interpolation.
   * @param time int
   * @param fieldIndex int
   * @return double
   */
  public double getDataAtTime(int time, int fieldIndex);

  public TimeSeriesDataset getField(int fieldIndex);

}
