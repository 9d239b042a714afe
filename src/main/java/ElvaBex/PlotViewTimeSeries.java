/*
 * Draws a live stream of data samples as a time-series chart, with each sample placed at its time
 * converted to a GMT millisecond. OnThreadStarting has to run first, because it creates the series
 * that createChart wraps and that OnDataSample appends to. OnDataSample filters samples by range
 * and by rising time, adds null points to break the line when the pen is lifted, and thins points
 * by the decimation factor. It asks the reader thread to stop at the end of the range or on an
 * error. chartMouseClicked turns a clicked point into a date-and-value cursor string, and
 * actionDeferred passes zoom-reset commands to the chart panel.
 */
package ElvaBex;

import GarbeRen.DataSample;
import GarbeRen.ErrorLog;
import GarbeRen.MikesMathFunctions;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class PlotViewTimeSeries extends PlotView 
{
  String debugPreviousSample = null;

  /**
   * Created by OnThreadStarting. The chart dataset and the click handler both read this same
   * series.
   */
  TimeSeries series; 
  /**
   * Time of the last in-range sample with a nonzero ratio. A later sample must be greater than
   * this to be plotted, and pen-lift gaps are placed halfway after it.
   */
  double thePreviousTime = 0.0;
  
  public PlotViewTimeSeries(PlotSettings ps)
  { 
    // Call base constructor 
    super(ps);
    series = null;
   }

  @Override
  protected JFreeChart createChart(final String plotTitle)
  {
    // The collection wraps the shared series, so points that OnDataSample adds later appear in the
    // chart.
    theDataset = new TimeSeriesCollection(series, MikesMathFunctions.GMT);
    JFreeChart chart = ChartFactory.createTimeSeriesChart(
        plotTitle, 
        "Time", 
        (theSettings.getY_AxisVariable() == PlotSettings.PLOTY_RRATIO) ? "Raw Data" : "Temperature [ITS-90, deg C]",
        theDataset,
        false,  //Legend
        false,  // Tooltips
        false                  // Urls
    );
    
    XYPlot plot = (XYPlot) chart.getPlot();
    DateAxis dateAxis = (DateAxis) plot.getDomainAxis();

    dateAxis.setTimeZone(MikesMathFunctions.GMT);

    int dtIndex = theSettings.getDateTimeFormat();
    // An out-of-range format index falls back to the default entry; DATETIME_TIME_FORMAT_AUTOMATIC
    // keeps the axis' automatic date labels.
    if (dtIndex >= PlotSettings.formatDateTime.length || dtIndex < 0)
    {
      dtIndex = PlotSettings.DATETIME_FORMAT_DEFAULT;
    }
    // The test uses the raw setting, not the clamped index, so an out-of-range setting still gets
    // the default format rather than automatic labels.
    if (PlotSettings.DATETIME_TIME_FORMAT_AUTOMATIC != theSettings.getDateTimeFormat())
    {
      SimpleDateFormat overrideDateFormat = new SimpleDateFormat(PlotSettings.formatDateTime[dtIndex]);
      // The axis and the formatter both use GMT, so the labels match the GMT times stored for each
      // point.
      overrideDateFormat.setTimeZone(MikesMathFunctions.GMT);
      dateAxis.setDateFormatOverride(overrideDateFormat);
    }
    return chart;
  }

  @Override
  protected void actionDeferred(final ActionEvent e)
  {
    final String command = e.getActionCommand();
    // The chart panel handles all three reset commands itself; nothing here is kept for the view
    // to restore.
    if (command.equals("ZOOM_RESET_BOTH"))
    {
      dataChartPanel.actionPerformed(e);
    }
    else if (command.equals("ZOOM_RESET_DOMAIN"))
    {
      dataChartPanel.actionPerformed(e);
    }
    else if (command.equals("ZOOM_RESET_RANGE"))
    {
      dataChartPanel.actionPerformed(e);
    }
  }

  public void OnDataSample(DataSample ds) throws Exception
  {
    // A null sample marks a break in the data: it only sets mustLiftPen, so the next plotted point
    // is not joined to the last one.
    if (null == ds)
    {
      mustLiftPen = true;
      return;
    }
    try 
    {
      // Samples with a zero ratio are plotted even when their time does not advance.
      if (ds.time > (thePreviousTime) || (ds.rRatio == 0))
      {
        // Samples before the range are dropped without counting them and without moving
        // thePreviousTime.
        if (beforeBeginningOfRange(ds))
        {
          return;
        }
        // A pen lift carried from before the range has no plotted point to lift from, so the
        // first plotted point gets no gap before it.
        if (mustLiftPen && theCount > 0)
        {
          // The null point sits midway between the two real points, so it gets its own period. For
          // example, times 100 and 110 put the gap at 105, and JFreeChart draws no line across it.
          double time  = thePreviousTime + (ds.time - thePreviousTime) / 2.0;
          Date dt = MikesMathFunctions.findTimeGMT(time);
          Millisecond current = new Millisecond(dt, MikesMathFunctions.GMT, Locale.ENGLISH);
          series.add(current, null);
        }

        // Every Nth counted sample is plotted; with a factor of 3, counts 0, 3 and 6 are drawn. A
        // pending pen lift forces the next sample to be drawn whatever its count.
        boolean mustPlot = (mustLiftPen || (0 == (countForDecimate % theSettings.getDecimateByFactor())));

        if (mustPlot)
        {
          mustLiftPen = false;
          Date dt = MikesMathFunctions.findTimeGMT(ds.time);
          Millisecond current = new Millisecond(dt, MikesMathFunctions.GMT, Locale.ENGLISH);
          Double val = null;
          if (PlotSettings.PLOTY_RRATIO == theSettings.getY_AxisVariable())
          {
            val = new Double(ds.rRatio);
          }
          else
          {
            // Temperature needs the instrument configuration; when it is missing the reader thread
            // is told, and it stops with EC_MISSING_INSTRUMENT_CONFIGURATION.
            if (null == theConfig) 
            {
              readerThread.missingInstrumentConfiguration();
            }
            val = new Double(MikesMathFunctions.convertTemp(ds, theConfig));
          }
          series.add(current, val);
        }
        // Both counters advance for every in-range sample, whether or not it was plotted.
        countForDecimate++;
        // Done: plotting actual point.
        theCount++;
        // The sample that passes the range maximum has already been added, so it is the last point
        // shown.
        if (endOfRange(ds))
        {
          readerThread.enoughIsEnough();
        }
        // Only samples with a nonzero ratio move the baseline used for the rising-time check and
        // for gap placement.
        if (ds.rRatio != 0)
          thePreviousTime = ds.time;
      }
      else if (theCount > 0)
      {
        // Reached when the time does not advance after at least one counted sample. Before the
        // first counted sample, such samples are dropped silently.
        String msg = "Error: time is not monotonic: PreviousSeconds = " + thePreviousTime + "; " + ds.toString(); 
        ErrorLog.recordError(msg);
        readerThread.enoughIsEnough();
      }
    }
    catch (SeriesException se)
    {
      // TimeSeries.add throws SeriesException when the period is already present, for example when
      // two samples fall in the same millisecond.
      String msg = "Error: Caught series exception: previousTime = " + thePreviousTime + ". Current data sample: " + ds.toString();
      msg += se.toString();
      Date date = MikesMathFunctions.findTimeGMT(ds.time);
      SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HHH:mm:ss");
      df.setTimeZone(MikesMathFunctions.GMT);
      msg += " Date = " + df.format(date);
      date = MikesMathFunctions.findTimeGMT(thePreviousTime);
      msg += ". PreviousDate = " + df.format(date);

      ErrorLog.recordError(msg);
      
      
      // Any series error ends reading after it has been logged.
      readerThread.enoughIsEnough();
    }
  }

  @Override
  Boolean endOfRange(DataSample ds)
  {
    // Returns true once the sample passes the configured maximum. PLOTRANGE_ALL and unknown range
    // settings never end the run.
    switch(theSettings.getRange())
    {
    case PlotSettings.PLOTRANGE_ALL:
      return false;
    case PlotSettings.PLOTRANGE_TIME:
      return ds.time > theSettings.getTimeRangeMax();
    case PlotSettings.PLOTRANGE_SAMPLENUMBER:
      return ds.sampleNumber > theSettings.getSampleRangeMax();
    default:
      return false;
    }
  }
  
  /**
   * Records the start time in before and creates an empty series. This must happen before
   * createChart and before any sample arrives.
   */
  public void OnThreadStarting() throws Exception
  {
    System.out.println("Thread is starting up");
    
    final Calendar calendar = Calendar.getInstance();
    Date theDate = calendar.getTime() ;
    before = theDate;
    series = new TimeSeries("Random Data");
  }

  
  public void chartMouseClicked(ChartMouseEvent event)
  {
    // Clicks are handled only when myCursor is 0. Every failure path clears the cursor with an
    // empty string.
    if (0 == myCursor)
    {
      try
      {
        if (null == event)
        {
          System.out.println("event is null");
          displayCursor("");
          return;
        }
        ChartEntity ce = event.getEntity();
        if (null != ce)
        {
          // The exact class name is compared, so subclasses of XYItemEntity are rejected as well.
          if (!"class org.jfree.chart.entity.XYItemEntity".equals(ce.getClass().toString()))
          {
            System.out.println("Not an XYItemEntity");
            displayCursor("");
            return;
          }
          XYItemEntity xyie = (XYItemEntity) ce;
          // Now, I need to get the XY value.
          int itemIndex = xyie.getItem();
          // The entity's item index is used directly as an index into this single series.
          TimeSeriesDataItem tsdi = series.getDataItem(itemIndex);
          if (null == tsdi)
          {
            System.out.println(" getDataItem returned null");
            displayCursor("");
            return;          
          }
          Number n = tsdi.getValue();
          RegularTimePeriod rtp = tsdi.getPeriod();
          Date start = rtp.getStart();
          SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
          sdf.setTimeZone(MikesMathFunctions.GMT);
          if ((null != n) && (null != rtp))
          {
            // The cursor reads "date, value". A raw value is cut to an integer; a temperature of
            // 23.5 shows as 23.5000.
            String cursor = "" + sdf.format(start) + ", ";
            if (theSettings.getY_AxisVariable() == PlotSettings.PLOTY_RRATIO)
            {
              cursor += n.intValue();
            }
            else
            {
              DecimalFormat tempFormatter = new DecimalFormat("#0.0000");
              String value = tempFormatter.format(n.doubleValue());
              cursor += value;            
            }
            displayCursor(cursor);
          }
          else
          {
            if (null == n)
            {
              System.out.println("getValue() returned null");
              displayCursor("");
              return;
            }
            if (null == rtp)
            {
              System.out.println("getPeriod() returned null");
              displayCursor("");
              return;
            }          
          }
        }
        else
        {
          System.out.println("getEntity() returned null.");
          displayCursor("");
          return;
        }
      }
      catch (Exception ex)
      {
        // Any exception, such as an index out of range, only clears the cursor.
        System.out.println(ex.toString());
        displayCursor("");
        return;
      }
    }
  }
}
