package Datasets;

import java.util.ArrayList;
import java.util.List;

public class ArrayListTimeSeries extends AbstractTimeSeriesDataset
{
  int startTime;
  int endTime;
  private List<List<Double>> dataLists;
  private List<Integer> times;

  /**
   * A series built this way has no fields until setNames is called.
   */
  public ArrayListTimeSeries(){  init();  }

  public ArrayListTimeSeries(String s)
  {
    if (s == null){ throw new NullPointerException("field name cannot be null"); }
    init();
    fieldNames.add(s);
    dataLists.add(new ArrayList<Double>(100));
  }

  private void init()
  {
    fieldNames = new ArrayList<String>(1);
    dataLists = new ArrayList<List<Double>>(1);
    times = new ArrayList<Integer>(100);
    // A negative startTime means no data yet; endTime 0 makes addData reject any time of 0 or
    // less.
    startTime = -1;
    endTime = 0;
  }


  public void setNames(List<String> l)
  {
    if (l == null){  return;  }
    fieldNames.clear();
    dataLists.clear();
    for (String s : l)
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
  public void addData(int time, List<Double> l)
  {
    if (l == null){  return;  }
    if (l.size() != fieldNames.size()){  return;  }
    // Times must rise strictly, and the first accepted time must be above 0, because endTime
    // starts at 0.
    if (time <= endTime){return;}
    int j = 0;
    List<Double> dl;
    for (Double d : l)
    {
      dl= dataLists.get(j);  j++;
      dl.add(d);
    }
    times.add(new Integer(time));
    endTime = time;
    // startTime is set only once, by the first accepted point.
    if (startTime < 0){ startTime = time;}
  }

  /**
   * Returns the maximum amount of data points per field.
   */
  @Override
  public int length(){  return times.size();  }

  /**
   * Returns the time in the series at index n.  Note however, that n is not necessarily
   * the correct index if the data are not sequantially stored.
   * @param n int
   * @return int
   */
  @Override
  public int getTime(int n)
  {
    // Indices below the range clamp to startTime and indices past the end clamp to endTime, so
    // neighbour lookups never throw.
    if (n < 0){ return startTime(); }
    if (n >= length()){  return endTime(); }
    return (times.get(n)).intValue();
  }

 /**
  * Return data at time and field index.
  * @param timeIndex int
  * @param fieldIndex int
  * @return Double
  */
  public Double getData(int timeIndex, int fieldIndex)
  {
    if (timeIndex < 0 || fieldIndex < 0){  return new Double(0.0);  }
    if (timeIndex >= length() || fieldIndex >= numFields()){  return new Double(0.0);  }
    List<Double>l = dataLists.get(fieldIndex);
    return l.get(timeIndex);
  }

  /**
   * linearly interpolates for time points not explicitly defined
   * @param time int
   * @param fieldIndex int
   * @return double
   */
  @Override
  public double getDataAtTime(int time, int fieldIndex)
  {
    if (fieldIndex >= numFields() || fieldIndex < 0){  return 0.0;  }
    if (length() == 0 || time < startTime || time > endTime){  return 0.0;  }
    List<Double> l = dataLists.get(fieldIndex);
    int i = 0;
    int t1;
    int t2;
    int deltaTime;
    double val1, val2, deltaValue;
    int len = length();

    t2 = getTime(i);
    // Finds the first index whose time is at or after the requested time; the range check above
    // guarantees it exists.
    while ( t2 < time && i < len){  i++;  t2 = getTime(i); }

    if (t2 == time){ return (l.get(i)).doubleValue(); }

    // Reached only when i > 0, because time >= startTime == getTime(0) and an exact match would
    // have returned.
    t1 = getTime(i-1);
    deltaTime = time-t1;
    val1 = (l.get(i-1)).doubleValue();
    val2 = (l.get(i)).doubleValue();
    deltaValue = val2 - val1;
    // Returns val1 with no interpolation when the step is zero, or when the relative change is
    // below 1E-15.
    if (deltaValue == 0.0 || (val1 != 0  && Math.abs(deltaValue/val1) < 1E-15)){ return val1; }
    // For times 10 and 20 with values 1 and 3, time 15 gives 1 + 5/10*2 = 2.
    return val1 + deltaTime/((double)(t2-t1)) * deltaValue;
  }

  public TimeSeriesDataset getField(int fieldIndex)
  {
    // Capacity equals this series' length; an invalid index gives an empty, unnamed series.
    ArrayTimeSeries d = new ArrayTimeSeries(length(), 1);
    if (fieldIndex < 0 || fieldIndex >= numFields()){  return d;  }

    List<Double> l = dataLists.get(fieldIndex);
    // A single reused row buffer; addData reads it before it is cleared.
    List<Double> l2 = new ArrayList<Double>(1);
    List<String> n = new ArrayList<String>(1);
    n.add(fieldNames.get(fieldIndex));
    d.setNames(n);
    for (int i = 0; i < length(); i++)
    {
      l2.add(l.get(i));
      d.addData(getTime(i), l2);
      l2.clear();
    }
    return d;
  }

  public ArrayListTimeSeries subSet(int t1, int t2)
  {
    ArrayListTimeSeries s = new ArrayListTimeSeries();
    s.setNames(getFieldNames());
    // The subset starts at time 0, so its first point must not be refused as not after endTime.
    s.endTime = -1;
    int i=0;
    int len = length();
    int n= numFields();

    while ( i < len && times.get(i).intValue()<t1){  i++;  }
    List<Double> l = new ArrayList<Double>(numFields());
    while (i< len && times.get(i).intValue() < t2)
    {
      int j;
      for(j=0; j<n; j++){  l.add( getData(i,j) ); }
      // Output times are shifted so that t1 becomes 0. The range is [t1, t2).
      s.addData(times.get(i).intValue()-t1, l);
      l.clear();
      i++;
    }
    return s;
  }


}
