package Datasets;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: Data Repositories for SBE Simulator</p>
 *
 * <p>Description: Simple Biomechanics Engine Simulator</p>
 *
 * <p>Implements a NumberedDataSet and can therefore
 * be plotted.</p>
 */

public class ArrayListDataset extends AbstractDataset implements NumberedDataset
{
  private List<List<Double>> dataLists = new ArrayList<List<Double>>(1);
  /**
   * A negative minSampleNum marks an empty dataset; the first addData sets both bounds to 0.
   */
  private int minSampleNum = -1;
  private int maxSampleNum = 0;


  /**
   * Replaces all fields and drops any stored data, so call it before adding samples.
   */
  void setNames(List<String> l)
  {
    if (l == null){  return;  }
    fieldNames.clear();
    dataLists.clear();
    for(String s : l)
    {
      fieldNames.add(s);
      dataLists.add(new ArrayList<Double>(100));
    }
  }

  /**
   * Adds a point of data.  It is added to the end of the data array. If the
   * number of points of data is incorrect nothing will be added.  There is
   * no way to add or remove fields except PRIOR to adding any data.
   * @param l List  The data to add. Fields are added in the same order as
   * returned by getFieldNames().
   */
  void addData(List<Double> l)
  {
    if (l == null){  return;  }
    // A row whose size differs from the field count is ignored silently, which keeps every
    // per-field list the same length.
    if (l.size() != fieldNames.size()){  return;  }
    if (minSampleNum < 0) { minSampleNum = 0; maxSampleNum = 0; }
    else maxSampleNum++;
    int j = 0;
    List<Double> dl;
    for (Double d : l)
    {
      // Values are matched to fields by position, in the order of getFieldNames().
      dl= dataLists.get(j);  j++;
      dl.add(d);
    }
  }


  public int getMinSampleNum(){ if (minSampleNum < 0) return 0; return minSampleNum; }

  public int getMaxSampleNum(){ return maxSampleNum; }

  public boolean containsSampleNum(int sampleNum)
  {
    if (minSampleNum < 0){ return false; }
    if (sampleNum < minSampleNum || sampleNum > maxSampleNum){ return false; }
    return true;
  }

  /**
   * Returns the data recorded at sampleNum for the field with name.
   * @param sampleNum int
   * @param name String  Case sensitive
   * @return double The data recorded at time sampletime for field name
   */
  public double getValue(int sampleNum, String name)
  {
    int i = fieldNames.indexOf(name);
    if (i < 0 || !containsSampleNum(sampleNum)){  return 0.0;  }
    List l = dataLists.get(i);
    // Samples are stored from index 0, so sample number n sits at n - minSampleNum.
    return ( (Double) l.get(sampleNum - minSampleNum)) .doubleValue();
  }

  /**
   * Returns the length of the data sets.
   */
  public int length(){  if (minSampleNum < 0){ return 0; } return maxSampleNum-minSampleNum+1; }
}
