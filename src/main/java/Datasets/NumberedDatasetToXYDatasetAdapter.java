package Datasets;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.XYDataset;

/**
 * <p>Title: Data Repositories for Musculoskeletal Modeling Simulator</p>
 *
 * <p>Description: Musculoskeletal Modeling Simulator</p>
 *
 * <p>Provides an extra layer of indirection in order to use an Adapter relationship
 * between Datasets and XYDatasets. Allows an Instance of a NumberedDataset
 * to be used to create plots.</p>
 */

public class NumberedDatasetToXYDatasetAdapter  extends org.jfree.data.general.AbstractDataset implements XYDataset
{
  NumberedDataset set;

  public NumberedDatasetToXYDatasetAdapter(NumberedDataset d)
  {
    if (d == null)
    {
      // A null dataset ends the whole JVM rather than throwing.
      System.out.println("attempt to create SBEXYDataset with null NumberedDataset");
      System.exit(-1);
    }
    set = d;
  }

  /**
   * Returns the number of series in the dataset.
   * @return The number of series in the dataset.
   */
  public int getSeriesCount()
  {
    return set.getFieldNames().size();
  }

  /**
   * Returns the key for a series.
   * @param series  the series (zero-based index).
   * @return The key for the series.
   */
  public Comparable getSeriesKey(int series)
  {
    // An out-of-range index returns the Integer -1 instead of a field name.
    if (series < 0 || getSeriesCount()<= series){return -1;}
    return  (Comparable) set.getFieldNames().get(series);
  }

  public int indexOf(Comparable seriesKey)
  {
    return set.getFieldNames().indexOf(seriesKey);
  }

  /**
   * X values are minSampleNum + item, so they always ascend.
   */
  public DomainOrder getDomainOrder(){  return DomainOrder.ASCENDING;  }

  /**
   * Returns the number of items in the specified series.
   * @param series  the series (zero-based index).
   * @return The item count.
   */
  public int getItemCount(int series)
  {
    if (series < 0 || getSeriesCount() <= series){
      throw new IllegalArgumentException("Series out of bounds");
    }
    // Every series has length() items. For ArrayListDataset that is one less than the samples
    // stored, so the last sample is never plotted.
    return set.length();
  }

  /**
   * Returns the x-value for an item within a series.
   * @param series  the series index (in the range <code>0</code> to
   * <code>getSeriesCount() - 1</code>).
   * @param item  the item index (in the range <code>0</code> to <code>getItemCount(series)</code>).
   * @return The x-value.
   */
  public Number getX(int series, int item)
  {
    if (series < 0 || getSeriesCount() <= series){
      throw new IllegalArgumentException("Series out of bounds");
    }
    // Item indices map straight to sample numbers, counting from getMinSampleNum().
    int num = set.getMinSampleNum() + item;
    return new Integer(num);
  }

  public double getXValue(int series, int item)
  {
    if (series < 0 || getSeriesCount() <= series){
      throw new IllegalArgumentException("Series out of bounds");
    }
    int num = set.getMinSampleNum() + item;
    return num;
  }

  /**
   * Returns the y-value for an item within a series.
   * @param series  the series index (in the range <code>0</code> to
   * <code>getSeriesCount() - 1</code>).
   * @param item  the item index (in the range <code>0</code> to <code>getItemCount(series)</code>).
   * @return The y-value.
   */
  public Number getY(int series, int item)
  {
    if (series < 0 || getSeriesCount() <= series){
      throw new IllegalArgumentException("Series out of bounds");
    }
    int num = set.getMinSampleNum()+ item;
    // Looks up the series by name, so duplicate field names resolve to the first field.
    return new Double(set.getValue(num, set.getFieldNames().get(series)));
  }

  /**
   * Returns the y-value (as a double primitive) for an item within a series.
   * @param series  the series index (in the range <code>0</code> to
   * <code>getSeriesCount() - 1</code>).
   * @param item  the item index (in the range <code>0</code> to <code>getItemCount(series)</code>).
   * @return The y-value.
   */
  public double getYValue(int series, int item)
  {
    if (series < 0 || getSeriesCount() <= series){
      throw new IllegalArgumentException("Series out of bounds");
    }
    int num = set.getMinSampleNum()+ item;
    return set.getValue(num, set.getFieldNames().get(series));
  }

}
