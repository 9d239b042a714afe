package Datasets;

import java.util.List;

/**
 * <p>Title: Data Repositories for SBE Simulator</p>
 *
 * <p>Description: Simple Biomechanics Engine Simulator</p>
 *
 * Datasets are used to store, plot, and access time series data e.g. output
 * from a simatation.  The idea is to decouple plotting, and algorithms computing
 * derivitive signals.
 */

public interface Dataset
{
  /**
   * A dataset may have multiple components e.g. a time series dataset may have
   * "Position" (joint), "disturbance force", etc.  ArrayLists store mulitple fields
   * with the same timing.  They are useful also to hold various signals.
   * This method returns the names of the fields associated with this data set.
   * An extending class should detail the names and/or purpose of the signals held.
   * </p>
   * A dataset must have at least one  field.
   */
  public List<String> getFieldNames();


  /**
   * Field names are matched exactly and are case sensitive.
   */
  public boolean containsField(String field);

  /**
   * Returns -1 when there is no such field.
   */
  public int indexOf(String field);

  public int numFields();

  /**
   * The amount of "data" in the dataset.  Again this really depends on the nature
   * of the dataset.  A time series would return the number of points in the series
   * whereas a dataset containing sample numbers would return the length of the tick numbers
   * those signals are defined on.  An image would return the number of pixels etc.
   * </p>
   */
  public int length();


  /**
   * Renames a field in place and keeps its index and data.
   */
  public void renameField(String currentName, String newName);

}
