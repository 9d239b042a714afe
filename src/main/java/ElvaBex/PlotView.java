/*
 * Shows a plot of a data file in a window that starts as a progress screen and becomes a chart
 * with a toolbar. createPlotView picks the concrete subclass and registers it with the settings'
 * owner, and finalConstruct starts a DataFileReaderThread that reports back through
 * OnDataPageHeader, OnMemorySummary, OnInstrumentConfiguration and OnReaderThreadExit. Page
 * headers drive the progress bar and gap detection. On a successful exit with samples,
 * displayChart swaps the progress panel for the chart. Toolbar commands go through
 * actionPerformed, and the zoom mode it stores in myCursor is read by mouseClicked.
 */
package ElvaBex;

import GarbeRen.DataFileReaderThread;
import GarbeRen.DataFileReaderThreadListener;
import GarbeRen.DataPageHeader;
import GarbeRen.DataSample;
import GarbeRen.ErrorLog;
import GarbeRen.FileOperations;
import GarbeRen.InstrumentConfiguration;
import GarbeRen.MikesMathFunctions;
import GarbeRen.PrintUtilities;

import images.Res;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;

/**
 * The one frame takes the reader callbacks, toolbar actions and chart and mouse events, so each
 * subclass only supplies createChart, endOfRange and actionDeferred.
 */
public abstract class PlotView extends JFrame implements DataFileReaderThreadListener, ActionListener, ChartMouseListener, MouseListener
{
    /**
     * While this is false, initPermanentComponents adds no Colors button to the toolbar.
     */
    private static final Boolean ADD_COLORS_BUTTON = false;    
    /**
     * actionPerformed matches these with equals, so toolbar buttons must be built with exactly
     * these strings.
     */
    public static final String COMMAND_COLORS = "COLORS";
    public static final String COMMAND_EXPORT = "EXPORT";
    public static final String COMMAND_ZOOM_IN_CURSOR = "ZOOM_IN_CURSOR";
    public static final String COMMAND_ZOOM_OUT_CURSOR = "ZOOM_OUT_CURSOR";    
    public static final String COMMAND_NORMAL_CURSOR = "NORMAL_CURSOR";
    
    /**
     * Time on the X axis gives a PlotViewTimeSeries, and any other X variable gives a PlotViewXY.
     * The view is registered with ps's owner before it is returned, but reading does not begin
     * until finalConstruct is called. ps and its owner must be non-null because both are
     * dereferenced.
     */
    public static PlotView createPlotView(PlotSettings  ps)
    {
        String msg = "PlotView.createPlotView() is starting up.";
        ErrorLog.recordError(msg);
        
        PlotView rv = null;
        if (ps.getX_AxisVariable() == PlotSettings.PLOTX_TIME) {
            rv = new PlotViewTimeSeries(ps);
        } else {
            rv = new PlotViewXY(ps);
        }
        
        rv.setIconImage(Res.getImage(Res.SBELOGO_TITLE_BARS));
        ps.getPlotViewOwner().addPlotView(rv);
        return rv;
    }

    protected PlotSettings theSettings;
    protected XYDataset theDataset;
    protected JFreeChart chart;
    protected ChartPanel dataChartPanel;
    protected DataFileReaderThread readerThread;
    protected JPanel tempPanel;
    protected JProgressBar tempProgressBar = null;
    /**
     * Label prefixes: phase one while skipping data before the range, phase two while reading
     * inside it.
     */
    private static final String tempMessage1 = "Pre-processing - ";
    private static final String tempMessage2 = "Reading file - processing samples - ";
    private int memory_summary_samples = 0;
    private int memory_summary_bytes = 0;
    private int memory_summary_bytes_free = 0;    
    /**
     * Highest percentages recorded per phase; the page-header handler compares new values against
     * these before calling showProgress.
     */
    private int percent_phase_one = 0;
    private int percent_phase_two = 0;
    /**
     * timeOfFirstSample of the first page header seen. Zero means not yet set, and time-range
     * phase-one progress is measured from it.
     */
    private int data_page_header_start_time = 0;
    /**
     * Span of the requested range, in samples or seconds from the constructor. When plotting
     * everything it stays zero until OnMemorySummary replaces it with the sample count.
     */
    private long total_range = 0;
    private long count_pages = 0;
    /**
     * Expected page count, used as the 100% mark when the whole file is plotted.
     */
    private double estimated_pages = 0.0;
    long countForDecimate = 0;
    boolean lastPlottedRRatioZero = true;

    JLabel tempStatusLabel;
    JPanel permPanel;
    JTextField cursorWindow;
    JToolBar toolBar;
    /**
     * Count of plotted samples; OnReaderThreadExit shows the chart only when this is above zero.
     */
    int theCount = 0;
    /**
     * Click mode: set by the zoom and arrow toolbar commands, read by mouseClicked.
     */
    int myCursor = MY_NORMAL_CURSOR;
    protected static final int MY_NORMAL_CURSOR = 0;
    protected static final int MY_ZOOM_IN_CURSOR = 1;
    protected static final int MY_ZOOM_OUT_CURSOR = 2;
    protected InstrumentConfiguration theConfig;

    /**
     * When non-null, OnReaderThreadExit logs the seconds elapsed since this time.
     */
    protected Date before = null;    
    protected double theInterval = 0.0;
    /**
     * Set when a page header starts later than expected after the previous page; after
     * construction this class only ever sets it to true.
     */
    protected boolean mustLiftPen = false;
    protected DataSample lastDataSample = null;
    protected DataPageHeader lastDataPageHeader = null;
    
    /**
     * Works out the range size before any data arrives. For example, sample min 100 and max 600
     * give total_range 500. For the all-samples case, only a page estimate from the file is made
     * here.
     */
    protected PlotView(PlotSettings ps)
    {
        super("Plot View");
        myCursor = MY_NORMAL_CURSOR;
        theSettings = ps;
        theDataset = null;
        chart = null;
        dataChartPanel = null;
        readerThread = null;
        tempPanel = null;
        tempStatusLabel = null;
        permPanel = null;
        toolBar = null;
        cursorWindow = null;
        theConfig = null;

        theCount = 0;
        mustLiftPen = false;

        if (theSettings.getRange() == PlotSettings.PLOTRANGE_SAMPLENUMBER) {
            total_range = theSettings.getSampleRangeMax() - theSettings.getSampleRangeMin();
            System.out.println("Total samples to be plotted: " + total_range);
        } else if (theSettings.getRange() == PlotSettings.PLOTRANGE_TIME) {
            total_range = theSettings.getTimeRangeMax() - theSettings.getTimeRangeMin();
            System.out.println("Total range - seconds : " + total_range);
        } else {
            //  We'll learn the exact range after we receive the Memory Summary message
            estimated_pages = MikesMathFunctions.guessNumberOfPages(theSettings.getPath());
            System.out.println("Estimate of # pages in memory: " + estimated_pages);
        }
        
        // The window first shows the progress panel; displayChart replaces it once reading
        // succeeds.
        initTemporaryComponents();
    }

    /**
     * The label sits in grid row 0 and the bar in row 1. The bar runs from 0 to 100, so the
     * percentages from showProgress map straight onto it.
     */
    void initTemporaryComponents()
    {
        tempPanel = new JPanel();
        tempPanel.setPreferredSize(new Dimension(500,270));
        tempPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        tempStatusLabel = new JLabel();
        // Starts in the same format showProgress writes for phase one.
        tempStatusLabel.setText("Pre-processing -   0%");
        tempStatusLabel.setPreferredSize(new Dimension(495,30));

        tempPanel.add(tempStatusLabel,c);
        
        GridBagConstraints c1 = new GridBagConstraints();   
        
        c1.gridx = 0;
        c1.gridy = 1;
        c1.gridwidth = 1;
        c1.gridheight = 1;
        c1.fill = GridBagConstraints.HORIZONTAL;
        tempProgressBar = new JProgressBar();
        tempProgressBar.setMaximum(100);
        tempProgressBar.setValue(0);
        tempProgressBar.setPreferredSize( new Dimension(495,30));

        tempPanel.add(tempProgressBar,c1);

        getContentPane().add(tempPanel);
    }

    /**
     * Needs dataChartPanel to exist already, as it is placed in the centre and given a mouse
     * listener. displayChart creates it just before calling this.
     */
    void initPermanentComponents()
    {
        permPanel = new JPanel(new BorderLayout());
        permPanel.setPreferredSize(new Dimension(500,270));
        
        toolBar = new JToolBar();
        toolBar.setFloatable(false);

        cursorWindow = new JTextField();
        cursorWindow.setColumns(30);

        // Print, copy and the three reset buttons reuse ChartPanel's own command names, so
        // actionPerformed can pass print and copy straight to the chart panel.
        toolBar.add(makeToolBarButton(Res.PRINT_32X32_NORMAL, ChartPanel.PRINT_COMMAND,"Print plot","Print..."));
        toolBar.add(makeToolBarButton(Res.SAVE_PICTURE_32X32_NORMAL,COMMAND_EXPORT, "Save plot to file", "Save..."));
        toolBar.add(makeToolBarButton(Res.COPY_32X32_NORMAL, ChartPanel.COPY_COMMAND, "Copy to clipboard", "Copy"));
        toolBar.addSeparator();
        toolBar.add(makeToolBarButton(Res.ZOOM_IN_32X32_NORMAL, COMMAND_ZOOM_IN_CURSOR,"Zoom in after click","Zoom +"));
        toolBar.add(makeToolBarButton(Res.ZOOM_OUT_32X32_NORMAL, COMMAND_ZOOM_OUT_CURSOR, "Zoom out after click", "Zoom -"));
        toolBar.add(makeToolBarButton(Res.APPLY_32X32_NORMAL, COMMAND_NORMAL_CURSOR, "Arrow cursor", "==>>"));
        toolBar.addSeparator();
        toolBar.add(makeToolBarButton(Res.GO_BACK_32X32_NORMAL, ChartPanel.ZOOM_RESET_DOMAIN_COMMAND, "Restore X-axis range", "Restore X"));
        toolBar.add(makeToolBarButton(Res.GO_DOWN_32X32_NORMAL, ChartPanel.ZOOM_RESET_RANGE_COMMAND, "Restore Y-axis range", "Restore Y"));
        toolBar.add(makeToolBarButton(Res.REFRESH_32X32_NORMAL, ChartPanel.ZOOM_RESET_BOTH_COMMAND, "Restore both axes range", "Restore"));

        if (ADD_COLORS_BUTTON) {
            toolBar.addSeparator();
            toolBar.add(makeToolBarButton(Res.RGB_32X32_NORMAL, COMMAND_COLORS, "Display dialog to select colors", "Colors..."));            
        }
        toolBar.addSeparator();

        // displayCursor writes into this field, placed after the last separator.
        toolBar.add(cursorWindow);

        permPanel.add(toolBar, BorderLayout.PAGE_START);
        permPanel.add(dataChartPanel, BorderLayout.CENTER);

        //  Catch mouse clicks while in Zoom In / Zoom Out mode
        dataChartPanel.addMouseListener(this);        
        // Makes zoomInBoth and zoomOutBoth centre on the anchor point instead of the plot centre.
        dataChartPanel.setZoomAroundAnchor(true);        
    }

    /**
     * FinalConstruct must come before execute because it hands the reader the file path and this
     * listener. Returns true whatever happens.
     */
    Boolean finalConstruct()
    {
        readerThread = new DataFileReaderThread();
        readerThread.FinalConstruct(theSettings.getPath(), this);
        readerThread.execute();

        return true;
    }

    //  DataFileReaderThreadListener methods
    public void OnReaderThreadExit(int exitCode)
    {
        try {
            if (null != before) {
                Calendar cal = Calendar.getInstance();
                Date after = cal.getTime();
                // Both timestamps go through the same GMT-seconds conversion, so the difference is
                // whole seconds.
                long elapsedTime = MikesMathFunctions.findSecondsGMT(after) - MikesMathFunctions.findSecondsGMT(before);
                System.out.println("Reading the data file for the plot took " + elapsedTime + " seconds.");
            }
            String msg = "PlotView.OnReaderThreadExit() - exit code = " + exitCode + ", samples plotted = " + theCount;
            ErrorLog.recordError(msg);
            if (DataFileReaderThread.EC_SUCCESS != exitCode) {
                displayErrorMessage(exitCode);
            } else if (theCount > 0) {
                displayChart();
            } else {
                tempStatusLabel.setText("No non-zero samples found in selected range.");
            }
        } catch (Exception exc) {
            System.out.println("Caught an exception in PlotView.OnReaderThreadExit() - " + exc.toString());
        }
    }

    /**
     * Runs once per page: checks for a time gap since the previous page, records the interval,
     * then updates progress for the current range mode.
     */
    public void OnDataPageHeader(DataPageHeader dp) throws Exception
    {
        ++count_pages;
        if (null != lastDataPageHeader) {
            
            // Gap test against the previous page. With an interval below 1 second (cast to 0) and
            // a previous first sample at time 1000, the expected limit is 1061, so a page starting
            // at 1062 sets mustLiftPen.
            int oldInterval = (int)lastDataPageHeader.sampleInterval;
            int expectedTime = oldInterval < 1 ? (1 + lastDataPageHeader.timeOfFirstSample + 60) : (lastDataPageHeader.timeOfFirstSample + (oldInterval * 123));

            if (expectedTime < dp.timeOfFirstSample) {
                mustLiftPen = true;
            }
        }

        // Stored only after the gap test, which needs the previous header.
        lastDataPageHeader = dp;
        theInterval = dp.sampleInterval;

        // Zero is the unset marker, so a first page whose time is 0 leaves it unset and the next
        // page's time is taken instead.
        if (0 == data_page_header_start_time) {
            data_page_header_start_time = dp.timeOfFirstSample;
        }

        switch (theSettings.getRange()) {
            case PlotSettings.PLOTRANGE_ALL:
                // Example: page 3 of an estimated 12 gives 25%.
                double dPercent = ((double)count_pages * 100.0) / estimated_pages;
                int nPercent = (int)dPercent;

                if (nPercent > percent_phase_two) {
                    percent_phase_two = nPercent;
                    showProgress(false, nPercent);
                }
                break;
            case PlotSettings.PLOTRANGE_TIME:
                // Phase one example: first header at time 1000, range min 2000, page at 1500 gives
                // 50%.
                if (dp.timeOfFirstSample < theSettings.getTimeRangeMin()) {
                    //  Phase 1 - skipping data until we reach the start of the range.
                    dPercent = ((double)(dp.timeOfFirstSample - data_page_header_start_time) * 100.0) / (double)(theSettings.getTimeRangeMin() - data_page_header_start_time);
                    nPercent = (int)dPercent;
                    if (nPercent > percent_phase_one) {
                        showProgress(true, nPercent);
                    }
                } else {
                    //  Phase 2 - reading data until reaching the end of the range
                    dPercent = ((double)(dp.timeOfFirstSample - theSettings.getTimeRangeMin()) * 100.0) / (double)(total_range);
                    // Phase two example: range min 2000, total_range 400 seconds, page at 2100
                    // gives 25%.
                    nPercent = (int)dPercent;
                    if (nPercent > percent_phase_two) {
                        showProgress(false, nPercent);
                    }
                }
                break;
            case PlotSettings.PLOTRANGE_SAMPLENUMBER:
                //  Phase 1 - skipping data until we reach the start of the range.                
                if (dp.firstSampleNumber < theSettings.getSampleRangeMin()) {
                    // Example: range min sample 1000, page starting at sample 250 gives 25%
                    // skipped.
                    dPercent = ((double)dp.firstSampleNumber * 100.0) / (double)(theSettings.getSampleRangeMin());
                    nPercent = (int)dPercent;
                    if (nPercent > percent_phase_one) {
                        percent_phase_one = nPercent;
                        showProgress(true, nPercent);
                    }
                } else {
                    // Measured from the range start. Example: min 1000, total_range 4000, page at
                    // 3000 gives 50%.
                    dPercent = ((double)(dp.firstSampleNumber - theSettings.getSampleRangeMin()) * 100.0) / (double)(total_range);
                    nPercent = (int)dPercent;
                    if (nPercent > percent_phase_two) {
                        showProgress(false, nPercent);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Stores the reader's memory summary. When plotting all, total_range becomes the sample count.
     * If the page guess was below 1, it is recomputed as bytes/512 + 1; for example, 5120 bytes
     * gives 11.0 pages.
     */
    public void OnMemorySummary(int samples, int bytes, int bytes_free)
    {
        String message = "PlotView.OnMemorySummary: samples = " + samples + ", bytes = " + bytes + ", bytes_free = " + bytes_free;
        System.out.println(message);
        memory_summary_samples = samples;
        memory_summary_bytes = bytes;
        memory_summary_bytes_free = bytes_free;

        if (0 == total_range){      //  Plotting all samples
            total_range = samples;
        }
        if (estimated_pages < 1.0) {
            estimated_pages = (bytes / 512.0) + 1.0;
        }
    }

    /**
     * Each subclass decides when a sample lies past the end of the range.
     */
    abstract Boolean endOfRange(DataSample sample);

    /**
     * The lower bound is inclusive: a sample exactly at the range minimum is not before it.
     * Unknown range modes fall through default into PLOTRANGE_ALL and never skip.
     */
    Boolean beforeBeginningOfRange(DataSample ds)
    {
        switch(theSettings.getRange()) {
            default:
            case PlotSettings.PLOTRANGE_ALL:
                return false;
            case PlotSettings.PLOTRANGE_TIME:
                return (ds.time < theSettings.getTimeRangeMin());
            case PlotSettings.PLOTRANGE_SAMPLENUMBER:
                return (ds.sampleNumber < theSettings.getSampleRangeMin());
        }
    }

    /**
     * Builds the subclass's chart with the given title.
     */
    abstract JFreeChart createChart(String plotTitle);

    /**
     * The file name is added to the title only when the setting is on and the file exists.
     * Failures are printed, and the finally block logs completion either way.
     */
    void displayChart()
    {
        try {
            File f = new File(theSettings.getPath());
            String plotTitle = theSettings.getTitle();
            if (theSettings.getAppendFileNameToTitle() && f.exists()) {
                plotTitle += " ";
                plotTitle += f.getName();
            }
            this.chart = createChart(plotTitle);

            // Must exist before initPermanentComponents, which adds it to permPanel and attaches
            // the mouse listener.
            dataChartPanel = new ChartPanel(chart);
            tempPanel.setVisible(false);
            getContentPane().removeAll();
            initPermanentComponents();
            getContentPane().add(permPanel);

            dataChartPanel.addChartMouseListener(this);

            //  Disable the popup menu
            try {
                // Any failure while emptying the menu is printed and the chart is still shown.
                JPopupMenu pm = dataChartPanel.getPopupMenu();
                pm.removeAll();
            } catch (Throwable t) {
                System.out.println(t.toString());
            }

            permPanel.setVisible(true);
            // The chart takes the place of the progress panel on screen at once.
            getContentPane().revalidate();
            getContentPane().repaint();
        } catch (Exception exc) {
            System.out.println(exc.toString());
        } finally {
            String msg = "PlotView.displayChart() is finished.";
            ErrorLog.recordError(msg);
        }
    }

    /**
     * Maps reader exit codes to text on the progress label; codes not listed use the reader's own
     * message. The reader's message is printed for every code.
     */
    void displayErrorMessage(int code)
    {
        String errorMessage = "Failed - ";
        switch (code){
            case DataFileReaderThread.EC_OUTOFMEMORY:
                errorMessage += "not enough memory.  Try decimating or specifying a smaller range.";
                break;
            case DataFileReaderThread.EC_SERIESERROR:
                errorMessage += "time marched backwards!";
                break;
            case DataFileReaderThread.EC_UNKNOWNERROR:
                errorMessage += "unknown error";
                break;
            case DataFileReaderThread.EC_MISSING_INSTRUMENT_CONFIGURATION:
                errorMessage += "Coefficients not found - can not compute temperature.";
                break;
            default:
                errorMessage += readerThread.GetErrorMessage();
                break;
        }
        System.out.println(readerThread.GetErrorMessage());
        tempStatusLabel.setText(errorMessage);
    }
    
    //  ChartMouseListener callback
    public void chartMouseMoved(ChartMouseEvent event) {}
    
    /**
     * cursorWindow exists only after initPermanentComponents, so this needs the chart to be
     * displayed first.
     */
    protected void displayCursor(String cursor)
    {
        System.out.println(cursor);
        cursorWindow.setText(cursor);
    }

    /**
     * Does nothing before the chart exists.
     */
    void printChart()
    {
        if(dataChartPanel != null)
            PrintUtilities.printComponent(dataChartPanel);
    }
    
    /**
     * Renders the chart panel at its current size into an image and writes it as JPEG, GIF or PNG.
     * The extension comes from the chosen filter.
     */
    void saveChart()
    {
        if (null != dataChartPanel) {
            String saveFileName = null;
            File saveFile = null;
            String fileExtension = null;
            JFileChooser chooser = new JFileChooser();

            chooser.addChoosableFileFilter(new FileOperations.ExtensionFilter (".jpg", "JPEG image files"));
            chooser.addChoosableFileFilter(new FileOperations.ExtensionFilter (".gif", "GIF image files"));
            chooser.addChoosableFileFilter(new FileOperations.ExtensionFilter (".png", "PNG image files"));
            // With the accept-all filter off, the selected filter is always one of the three
            // ExtensionFilters, which the cast below relies on.
            chooser.setAcceptAllFileFilterUsed(false);

            int status = chooser.showSaveDialog(null);
            boolean continueSave = false;

            if(status == JFileChooser.APPROVE_OPTION) {
                saveFileName = chooser.getSelectedFile().getPath();
                FileOperations.ExtensionFilter filterCheck = (FileOperations.ExtensionFilter) chooser.getFileFilter();
                fileExtension = filterCheck.getExtension();
                // Case-insensitive check: "plot" with the PNG filter becomes "plot.png", while
                // "Plot.PNG" is kept as is.
                if(!saveFileName.toLowerCase().endsWith(fileExtension))
                    saveFileName += fileExtension;

                saveFile = new File(saveFileName);

                if(saveFile.exists()) {
                    int overWrite = JOptionPane.showConfirmDialog (
                        this, "Selected file already exists, overwrite?",
                        "Overwrite existing file",JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE
                        );
                    // Closing the dialog gives neither YES nor NO, so continueSave stays false and
                    // nothing is written.
                    if(overWrite == JOptionPane.NO_OPTION)
                        continueSave = false;
                    else if (overWrite == JOptionPane.YES_OPTION) {
                        continueSave = true;
                        saveFile.delete();
                    }
                } else
                    continueSave = true;
            } else
                continueSave = false;

            if(continueSave) {
                JPanel drawPanel = dataChartPanel;
                int w = drawPanel.getWidth();
                int h = drawPanel.getHeight();
                // The image is the panel's current on-screen size, so the saved picture matches
                // what is shown.
                BufferedImage image = (BufferedImage) drawPanel.createImage (w, h);
                Graphics g = image.getGraphics();
                if (g.getClipBounds() != null)
                    g.setClip ( 0, 0, w, h );
                drawPanel.paint(g);

                // Stripping the dot gives the ImageIO format name, e.g. ".png" becomes "png".
                if(fileExtension.equals(".jpg") || fileExtension.equals(".png") || fileExtension.equals(".gif")) {
                    try {
                        ImageIO.write(image,fileExtension.replace(".", ""),saveFile);
                    }
                    catch (IOException ex) {
                        // A write failure is logged and shown to the user; the existing file has
                        // already been deleted by then.
                        ErrorLog.recordError("Unable to save the plot to '" + saveFile + "': " + ex.toString());
                        JOptionPane.showMessageDialog(this,
                            "Unable to save the plot: " + ex.getMessage(),
                            "Plot 56",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }   
        }
    }
    
    void modifyColors()
    {
        JOptionPane.showMessageDialog(this,
            "Sorry, 'Colors...' not implemented yet!",
            "Plot 56",
            JOptionPane.INFORMATION_MESSAGE
        );
    }

    /**
     * Gets the three zoom-reset commands; the subclass decides how to apply them to its axes.
     */
    protected abstract void actionDeferred(ActionEvent e);
    
    /**
     * Print and copy go to the chart panel, export to saveChart, and the resets to actionDeferred.
     * The zoom and arrow commands change the cursor and myCursor. Unknown commands are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        System.out.println (e.toString());

        String command = e.getActionCommand();

        System.out.println("Command: " + command);
        System.out.println ("ActionEvent: " + e.toString());

        if (command.equals(ChartPanel.PRINT_COMMAND)) {
            dataChartPanel.actionPerformed (e);
        }
        else if (command.equals(COMMAND_EXPORT)) {
            saveChart();
        }
        else if (command.equals(ChartPanel.COPY_COMMAND)) {
            dataChartPanel.actionPerformed (e);
        }
        else if (command.equals(ChartPanel.ZOOM_RESET_BOTH_COMMAND)) {
            actionDeferred(e);
        }
        else if (command.equals(ChartPanel.ZOOM_RESET_DOMAIN_COMMAND)) {
            actionDeferred(e);
        }
        else if (command.equals(ChartPanel.ZOOM_RESET_RANGE_COMMAND)) {
            actionDeferred(e);
        }
        else if (command.equals(COMMAND_COLORS)) {
            modifyColors();
        }
        else if (command.equals(COMMAND_ZOOM_IN_CURSOR)) {
            // Hotspot (12, 12) inside the 32x32 icon.
            setImageCursor(Res.ZOOM_IN_32X32_NORMAL, 12, 12);            
            myCursor = MY_ZOOM_IN_CURSOR;
        }
        else if (command.equals(COMMAND_ZOOM_OUT_CURSOR)) {
            setImageCursor(Res.ZOOM_OUT_32X32_NORMAL, 12, 12);
            myCursor = MY_ZOOM_OUT_CURSOR;            
        }
        else if (command.equals(COMMAND_NORMAL_CURSOR)) {
            setCursor(Cursor.getDefaultCursor());
            myCursor = MY_NORMAL_CURSOR;            
        }        
    }

    //  Mouse listener
    public void mouseClicked (MouseEvent e)
    {
        // Uses panel pixel coordinates of the click. In normal mode nothing happens here, leaving
        // ChartPanel's own mouse handling alone.
        if (MY_ZOOM_OUT_CURSOR == myCursor) {
            System.out.println ("Zoom out: " + e.toString());
            double x = (double)e.getX();
            double y = (double)e.getY();
            dataChartPanel.zoomOutBoth(x, y);
        } else if (MY_ZOOM_IN_CURSOR == myCursor) {
            System.out.println ("Zoom in: " + e.toString());
            double x = (double)e.getX();
            double y = (double)e.getY();
            dataChartPanel.zoomInBoth(x, y);
        }
    }
    
    /**
     * The remaining MouseListener callbacks only log the event.
     */
    public void mousePressed(MouseEvent e)
    {
        System.out.println(e.toString());
    }

    public void mouseReleased(MouseEvent e)
    {
        System.out.println(e.toString());
    }

    public void mouseEntered(MouseEvent e)
    {
        System.out.println(e.toString());
    }

    public void mouseExited(MouseEvent e)
    {
        System.out.println(e.toString());
    }

    /**
     * If the image fails to load, the cursor stays unchanged, though the caller still switches
     * myCursor.
     */
    private void setImageCursor(String image, int x, int y)
    {
        Image cursorImage = Res.getImage(image);

        if (null != cursorImage) {
            Cursor newCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                    cursorImage,
                    new Point(x, y),
                    "Zoom in cursor"
                );
            setCursor(newCursor);
        }
    }
    
    /**
     * Every button reports to this frame's actionPerformed. If no icon is returned, the button
     * gets no image or text, only its tool tip.
     */
    JButton makeToolBarButton(String image, String actionCommand, String toolTipText, String altText)
    {
        JButton button = new JButton();
        //  Set command
        button.setActionCommand(actionCommand);
        //  Set tool tip text
        button.setToolTipText(toolTipText);

        //  Add listener for the button
        button.addActionListener(this);

        //  Assuming everything works out, the button has a picture.
        ImageIcon icon = Res.getImageIcon(image, altText);
        if (null != icon) {
            button.setIcon(icon);
        }
        return button;
    }

    /**
     * Keeps the reader's instrument configuration for subclasses and prints it.
     */
    public void OnInstrumentConfiguration(InstrumentConfiguration ic)
    {
        theConfig = ic;
        System.out.println(theConfig.toString());
    }

    /**
     * Posts the update to the Swing event thread. It is skipped if the label or bar is null or
     * hidden. Example: phase1 false, 40 shows "Reading file - processing samples - 40%".
     */
    protected void showProgress(final boolean phase1, final int percent)
    {
        //  Do the work in the context of the Swing dispatch thread
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    if ((null != tempStatusLabel) && (null != tempProgressBar)) {
                        if ((tempStatusLabel.isVisible()) && (tempProgressBar.isVisible())) {
                            String message = phase1 ? tempMessage1 : tempMessage2;
                            message += percent + "%";
                            tempStatusLabel.setText(message);
                            tempProgressBar.setValue(percent);
                        }
                    }
                }
            }
        );
    }
}
