/*
 * Draws the sample stream as an XY line chart of value against sample number. OnThreadStarting
 * creates the series, and OnDataSample appends points in rising sample-number order, tracking the
 * lowest and highest x and y of the points it plots. createChart pads the y bounds and sets them
 * as the first axis ranges. The zoom-reset commands restore those stored y bounds rather than an
 * automatic range. Null samples and decimation work as in the time-series view, but gaps go at
 * half sample numbers.
 */
package ElvaBex;

import GarbeRen.DataSample;
import GarbeRen.ErrorLog;
import GarbeRen.MikesMathFunctions;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlotViewXY extends PlotView
{
  XYSeries series;
  /**
   * Sample number of the last plotted point. It changes only when a point is plotted, so with
   * decimation the rising check compares against the last plotted sample, not the last one seen.
   */
  long thePreviousSampleNumber = 0;
  
  /**
   * The bounds start empty, at MAX_VALUE and -MAX_VALUE, so the first plotted point sets both
   * ends. If nothing was plotted, lower stays above upper and the axes keep their automatic range.
   */
  double lowerY;
  double upperY;
  double lowerX;
  double upperX;
  /**
   * Kept so the axis-sizing methods can reach the plot after createChart has returned.
   */
  JFreeChart chart = null;
  
  public PlotViewXY(PlotSettings ps)
  { 
    // Call base constructor 
    super(ps);
    series = null;
    lowerX = Double.MAX_VALUE;
    lowerY = Double.MAX_VALUE;
    upperX = -Double.MAX_VALUE;
    upperY = -Double.MAX_VALUE;
   }

  @Override
  protected JFreeChart createChart(final String plotTitle)
  {
    theDataset = new XYSeriesCollection(series);
    chart = ChartFactory.createXYLineChart(
        plotTitle, 
        "Sample Number", 
        (theSettings.getY_AxisVariable() == PlotSettings.PLOTY_RRATIO) ? "Raw Data" : "Temperature [ITS-90, deg C]",
        theDataset,
        PlotOrientation.VERTICAL,
        false,  //Legend
        false,  // Tooltips
        false                  // Urls
    );

    // Pad the value range by 5% on each side.
    double diff = upperY - lowerY;
    // For example, y values from 10 to 30 give a pad of 1, so the range becomes 9 to 31. The
    // stored bounds are changed in place.
    double lagniappe = diff * 0.05;
    lowerY -= lagniappe;
    upperY += lagniappe;
    setRangeAxisInitialSize();
    setDomainAxisInitialSize();
    return chart;
  }

  private void setDomainAxisInitialSize()
  {
    // The range is set only when at least two distinct x values were plotted; otherwise the axis
    // keeps its automatic range.
    if (lowerX < upperX)
    {
      XYPlot plot = (XYPlot) chart.getPlot();
      ValueAxis va = plot.getDomainAxis();
      va.setRange(lowerX, upperX);
    }    
  }
  private void setRangeAxisInitialSize()
  {
    if (lowerY < upperY)
    {
      XYPlot plot = (XYPlot) chart.getPlot();
      ValueAxis va = plot.getRangeAxis();
      va.setRange(lowerY, upperY);
    }    
  }
  
  @Override
  protected void actionDeferred(final ActionEvent e)
  {
    final String command = e.getActionCommand();
    // A full reset lets the panel reset both axes, then puts the range axis back to the stored
    // padded y bounds. A range reset applies only the stored bounds.
    if (command.equals("ZOOM_RESET_BOTH"))
    {
      dataChartPanel.actionPerformed(e);
      setRangeAxisInitialSize();
    }
    else if (command.equals("ZOOM_RESET_DOMAIN"))
    {
      dataChartPanel.actionPerformed(e);
    }
    else if (command.equals("ZOOM_RESET_RANGE"))
    {
      setRangeAxisInitialSize();
    }
  }

  public void OnDataSample(DataSample ds) throws Exception
  {
    // A null sample after counted samples lifts the pen. Before any counted sample it is ignored.
    if (null == ds && theCount > 0) // pathological case
    {
      mustLiftPen = true;
      return;
    }
    if (null == ds) // pathological case
      return;
    // Sample numbers must rise strictly; an equal or lower number falls to the error branch below.
    if (ds.sampleNumber > (thePreviousSampleNumber))
    {
      if (beforeBeginningOfRange(ds))
      {
        return;
      }
      if (mustLiftPen)
      {
        // This is between the previous sample and the next one. We do it at x=thePreviousSampleNumber+.5, as the next will at +1
        series.add(thePreviousSampleNumber+0.5 , null); // Lift the pen: do not connect this sample to the last sample.
        lastPlottedRRatioZero = true;
      }
      
      // A pending pen lift forces this sample to be plotted whatever its decimation count.
      boolean mustPlot = (mustLiftPen || (0 == (countForDecimate % theSettings.getDecimateByFactor())));

      if (mustPlot)
      {
        mustLiftPen = false;
        Double current = new Double(ds.sampleNumber);
        thePreviousSampleNumber = ds.sampleNumber;
        Double val = null;
        if (PlotSettings.PLOTY_RRATIO == theSettings.getY_AxisVariable())
        {
          val = new Double(ds.rRatio);
        }
        else
        {
          if (null == theConfig) 
          {
            readerThread.missingInstrumentConfiguration();
          }
          val = new Double(MikesMathFunctions.convertTemp(ds, theConfig));
        }
        lastPlottedRRatioZero = false;
        series.add(current, val);
        // The bounds follow plotted points only, so samples skipped by decimation never widen the
        // axes.
        if (lowerY > val)
          lowerY = val;
        if (upperY < val)
          upperY = val;
        if (lowerX > current)
          lowerX = current;
        if (upperX < current)
          upperX = current;
      }
      countForDecimate++;
      // Done: plotting actual point.
      theCount++;
      if (endOfRange(ds))
      {
        readerThread.enoughIsEnough();
      }
    }
    else if (theCount > 0) // Ignore points when count == 0.
    {
      // Reached only after at least one counted sample. The error is logged and reading stops.
      String msg = "Sample number is not monotonic: previous = " + thePreviousSampleNumber + "; " + ds.toString(); 
      ErrorLog.recordError(msg);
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
  
  public void OnThreadStarting() throws Exception
  {
    // Records the start time in before and creates the empty series. This must run before
    // createChart and before any sample.
    before = (Calendar.getInstance()).getTime();
    
    System.out.println("Thread is starting up");
    series = new XYSeries("Random Data");
  }
  
  public void chartMouseClicked(ChartMouseEvent event)
  {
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
          if (!"class org.jfree.chart.entity.XYItemEntity".equals(ce.getClass().toString()))
          {
            System.out.println("Not an XYItemEntity");
            displayCursor("");
            return;
          }
          XYItemEntity xyie = (XYItemEntity) ce;
          // Now, I need to get the XY value.
          int itemIndex = xyie.getItem();
          System.out.println("You clicked on: " + series.getDataItem(itemIndex).toString());
          int count = series.getItemCount();
          // An index at or past the item count leaves the cursor unchanged.
          if (count > itemIndex)
          {
            XYDataItem xydi = series.getDataItem(itemIndex);
            if (null == xydi)
            {
              System.out.println(" getDataItem returned null");
              displayCursor("");
              return;
            }
            System.out.println("You clicked on: " + xydi.toString());
            Number X = xydi.getX();
            // The x value is cut to an integer sample number, so 42.0 is shown as "42, ".
            int intX = X.intValue();
            String cursor = "" + intX + ", ";
            // A break point has no y value, and clicking one clears the cursor.
            Number n = xydi.getYValue();
            if (Double.isNaN(n.doubleValue()))
            {
              displayCursor("");
              return;
            }
            if (theSettings.getY_AxisVariable() == PlotSettings.PLOTY_RRATIO)
            {
              cursor += n.intValue();
            }
            else
            {
              // Temperatures are shown with four decimals; for example, 23.5 becomes 23.5000.
              DecimalFormat tempFormatter = new DecimalFormat("#0.0000");
              String value = tempFormatter.format(n.doubleValue());
              cursor += value;            
            }
            displayCursor(cursor);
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
        System.out.println(ex.toString());
        displayCursor("");
        return;
      }
    }
  }
}
