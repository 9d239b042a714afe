package Datasets;

/**
 * <p>Title: Data Repositories for Musculoskeletal Modeling Simulator</p>
 *
 * <p>Description: Musculoskeletal Modeling Simulator</p>
 *
 * Datasets are used to store, plot, and access time series data e.g. output
 * from a simatation.  The idea is to decouple plotting, and algorithms computing
 * derivitive signals.
 */

public interface NumberedDataset extends Dataset
{

  public int getMinSampleNum();

  /**
   * Together with getMinSampleNum, this gives the inclusive range of sample numbers that have
   * data.
   */
  public int getMaxSampleNum();

  public boolean containsSampleNum(int sampleNum);

  /**
   * Returns 0.0 for an unknown field or a sample number outside the range, so a missing value
   * looks like a real zero.
   */
  public double getValue(int sampleNum, String name);

}
