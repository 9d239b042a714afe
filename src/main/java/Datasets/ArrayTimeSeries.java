package Datasets;

import java.util.ArrayList;
import java.util.List;

public class ArrayTimeSeries extends AbstractTimeSeriesDataset
{
  int startTime;
  int endTime;
  private double[][] data;
  private int[] times;
  int len;
  int maxNumFields;

  public ArrayTimeSeries(int maxlen, int numFields)
  {
    fieldNames = new ArrayList<String>(1);
    // Capacity is fixed: at most maxlen points and numFields fields.
    data = new double[numFields][maxlen];
    times = new int[maxlen];
    startTime = -1;
    endTime = 0;
    len = 0;
    maxNumFields = numFields;
  }

  public void setNames(List<String> l)
  {
    if (l == null){  return;  }
    fieldNames.clear();
    // Resets the point count, but keeps times, startTime and endTime.
    len = 0;
    int j=0;
    for (String s : l)
    {
      // Names past the capacity set in the constructor are dropped.
      if (j >= maxNumFields){  return;  }
      fieldNames.add(s);
      j++;
    }
  }

  public void setTimes(int[] t)
  {
    if (t.length > times.length){  throw new IllegalArgumentException("data size mismatch"); }
    len = t.length;
    System.arraycopy(t, 0, times, 0, t.length);
    // The first and last of t give startTime and endTime; an empty t leaves them as they were.
    if (t.length > 0){
      startTime = t[0];
      endTime = t[t.length-1];
    }
  }

  public void setData(int fieldIndex, double[] d)
  {
    // Data is fitted to the array capacity, not to len. Extra values are cut off, and a short
    // array is padded by repeating its last value; an empty d throws.
    if (d.length > times.length)
    {
      System.arraycopy(d, 0, data[fieldIndex],0, times.length);
    }
    else if (d.length < times.length)
    {
      System.arraycopy(d, 0, data[fieldIndex], 0, d.length);
      for (int i=d.length; i<times.length; i++)
      {data[fieldIndex][i] = data[fieldIndex][d.length-1];}
    }
    else{  System.arraycopy(d, 0, data[fieldIndex], 0, times.length);  }
  }

  public void setTime(int index, int t)
  {
    // setTime only raises endTime and does not change len.
    if (index == 0){ startTime = t; }
    if(t>endTime){ endTime = t; }
    times[index] = t;
  }

  public void setData(int fieldIndex, int index, double d)
  {

    data[fieldIndex][index] = d;
  }

  public void setDataPoint(int timeIndex, double[] d)
  {
    for (int fieldIndex=0; fieldIndex<d.length; fieldIndex++)
    {
      data[fieldIndex][timeIndex] = d[fieldIndex];
    }
    // Each call adds one to len whatever timeIndex is, so calls are expected at consecutive
    // indices starting at len.
    len++;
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
    // Same rule as ArrayListTimeSeries: times must rise strictly and stay above 0. Writing past
    // capacity throws ArrayIndexOutOfBoundsException.
    if (time <= endTime){return;}
    int j = 0;
    for (Double d : l)
    {
      data[j][len] = d;
      j++;
    }
    times[len] = time;
    endTime = time;
    if (startTime < 0){ startTime = time;}
    len++;
  }

  public int length(){  return len;  }

  public int getTime(int n)
  {
    if (n < 0){ return startTime(); }
    if (n >= length()){  return endTime(); }
    return times[n];
  }

  public int[] getTimes(){
    int[] t;
      t = new int[len];
      System.arraycopy(times, 0, t, 0, len);
    return t;
  }

  public double[] getData(int fieldIndex){
    double[] d;
    if (fieldIndex < this.numFields() && fieldIndex >= 0) {
      d = new double[len];
      System.arraycopy(data[fieldIndex], 0, d, 0, len);
      return d;
    }
    System.out.println("Field does not exist");
    return new double[0];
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
   return data[fieldIndex][timeIndex];
 }

  public TimeSeriesDataset getField(int fieldIndex){
    ArrayTimeSeries d = new ArrayTimeSeries(this.length(), 1);
  if (fieldIndex < 0 || fieldIndex >= numFields()) {
    return d;
  }
  List<String> n = new ArrayList<String>(1);
  n.add(fieldNames.get(fieldIndex));
  d.setNames(n);
  double[] dat = getData(fieldIndex);
  d.setData(0,dat);
  d.setTimes(getTimes());
  return d;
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
    if (fieldIndex >= numFields() || fieldIndex < 0) {
      return 0.0;
    }
    if (time < startTime || time > endTime) {
      return 0.0;
    }
    int i = 0;
    int t1;
    int t2;
    int deltaTime;
    double val1, val2, deltaValue;
    int len = length();

    t2 = getTime(i);
    // With time inside [startTime, endTime], the loop stops at the first time at or after the
    // request.
    while (t2 < time && i < len) {
      i++;
      t2 = getTime(i);
    }

    if (t2 == time) {
      return data[fieldIndex][i];
    }

    t1 = getTime(i - 1);
    deltaTime = time - t1;
    val1 = data[fieldIndex][i - 1];
    val2 = data[fieldIndex][i];
    deltaValue = val2 - val1;
    // Plain linear interpolation, with none of the zero-step shortcut the list-based series has.
    return val1 + deltaTime / ( (double) (t2 - t1)) * deltaValue;
  }


}
