/*
 * Drives a modal "Plot Data" dialog. The static entry point builds the dialog and panel, loads a
 * working copy of the plot settings into the controls, and blocks until the dialog is hidden.
 * Panel events reach actionPerformed, which routes each command string to a handler that updates
 * the working copy and the controls. Plot and Save-and-exit validate the controls into the working
 * copy, copy it into the caller's settings object, then hide the dialog; Cancel hides it without
 * copying. Times are held as whole seconds since 1 Jan 2000 GMT and shown as "dd-MMM-yyyy
 * HH:mm:ss" strings.
 */
package ElvaBex;

import GarbeRen.FileOperations;
import GarbeRen.InstrumentConfiguration;
import GarbeRen.MikesCalendarControl;
import GarbeRen.MikesMathFunctions;

import images.Res;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class PlotSetupGuiGenius implements ActionListener{

	PlotSettings theOriginalSettings;																	// AKA 'Local copy'
	/**
	 * Every edit made in the dialog lands here; the caller's object sees it only when
	 * do_saveAndExit copies it across.
	 */
	PlotSettings workingCopy;
	InstrumentConfiguration theOriginalConfig;
	InstrumentConfiguration theWorkingCopyOfConfig;
	PlotSetupGUI theGUI;
	JDialog theFrame = null;
	JFrame theParentFrame = null;
	/**
	 * Paths offered in the path combo box, passed straight to the panel's initializeCombo.
	 */
	String[] theMostRecentUploads;
	SimpleDateFormat sdf;
	/**
	 * Sample count read from the "<Samples>" tag of the current file's header by
	 * fillFileHeaderWindow; it is the upper bound setSampleNumberRange puts in the range fields.
	 */
	int maxSamplesInCurrentFile = 0;

	/**
	 * Edits go to copies made with the copy constructors, so a cancelled dialog leaves ps and ic
	 * as they were; theGUI and theFrame are still null here and are set by displayPlotSetupGUI.
	 */
	PlotSetupGuiGenius(PlotSettings ps, InstrumentConfiguration ic, String[] mostRecentUploads){
		theOriginalSettings = ps;
		workingCopy = new PlotSettings(ps);
		theOriginalConfig = ic;
		theWorkingCopyOfConfig = new InstrumentConfiguration(ic);
		theMostRecentUploads = mostRecentUploads;
	}

	/**
	 * theGUI and theFrame must be assigned before writeSettingsToControls, because every handler
	 * reaches the panel through theGUI. Since the dialog is modal, setVisible blocks until a
	 * handler hides it, and the result reaches the caller through ps being updated in place.
	 */
	public static JDialog displayPlotSetupGUI(JFrame parent_frame, PlotSettings ps, InstrumentConfiguration ic, String[] mostRecentUploads){
		PlotSetupGuiGenius genius = new PlotSetupGuiGenius(ps,ic,mostRecentUploads);
		JDialog frame = new JDialog( parent_frame , "Plot Data" , Dialog.DEFAULT_MODALITY_TYPE);
		frame.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		PlotSetupGUI psg = new PlotSetupGUI(frame,genius);
		genius.theGUI = psg;
		genius.theFrame = frame;
		genius.theParentFrame = parent_frame;
		psg.setOpaque(true); //content panes must be opaque
		frame.setContentPane(psg);
		frame.pack();
		frame.setIconImage(Res.getImage(Res.SBELOGO_TITLE_BARS));
		genius.writeSettingsToControls();
		frame.setLocationRelativeTo(parent_frame);

		// setVisible only returns when the modal dialog is dismissed.
		frame.setVisible(true);
		return null;



	}

	/**
	 * Routes by the action command string the panel attaches to each control; a command not listed
	 * here is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();
	if( command.equals("PLOT") ){
		OnButtonPlot();
	}
	else if( command.equals("SAVE_AND_EXIT")){
		OnButtonSaveAndExit();
	}
	else if( command.equals("CANCEL") ){
		OnButtonCancel();
	}
	else if( command.equals("HELP") ){
		OnButtonHelp();
	}
	else if( command.equals("TIME_RANGE") ){
		OnRadioButtonTimeRange();
	}
	else if( command.equals("SAMPLE_NUMBER_RANGE") ){
		OnRadioButtonSampleNumberRange();
	}
	else if( command.equals("ENTIRE_FILE") ){
		OnRadioButtonEntireFile();
	}
	else if( command.equals("CHECK_DECIMATE_GRAPH") ){
		OnCheckBoxDecimateGraph();
	}
	else if( command.equals("BROWSE")){
		OnButtonBrowse();
	}
	else if( command.equals("COLORS")){
		OnButtonColors();
	}
	else if( command.equals("APPEND_FILE_NAME_TO_TITLE")){
		System.out.println(e.toString());
		OnCheckAppendFileNameToTitle();
	}
	else if( command.equals("ADVANCED")){
		OnButtonAdvanced();
	}
	else if( command.equals("COMBO_SELECTION_CHANGED")){
		OnComboPathSelChanged();
	}
	else if( command.equals("SELECT_START_DATE") ){
		displayDateTimeDialog(true, "Select Start Date");
	}
	else if( command.equals("SELECT_END_DATE") ){
		displayDateTimeDialog(false, "Select End Date");
	}
	else if( command.equals("X_AXIS_VARIABLE_CHANGED")){
		OnComboX_AxisVariabeSelChanged();
	}
	}
	
	/**
	 * A fresh formatter forced to GMT, so formatting and parsing agree with the GMT calendar
	 * arithmetic in the two conversion methods below.
	 */
	public static SimpleDateFormat getTheDateFormat(){
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");	
		df.setTimeZone(MikesMathFunctions.GMT);																	// Force to GMT
		return df;
	}
	
	/**
	 * Counts forward from 1 Jan 2000 00:00:00 GMT; for example 90061 seconds is 1 day, 1 h, 1 min,
	 * 1 s, giving "02-Jan-2000 01:01:01".
	 */
	public static String secondsToDateTimeString(long secondsSinceMilineum){
		SimpleDateFormat df = getTheDateFormat();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(MikesMathFunctions.GMT); 
		calendar.set(2000, 0, 1, 0, 0, 0);
		// The count is cast to int because Calendar.add takes an int amount.
		calendar.add(Calendar.SECOND, (int)secondsSinceMilineum);
		Date date = calendar.getTime();
		String str = df.format(date);
		return str;
				
	}
	
	/**
	 * Inverse of secondsToDateTimeString: time of day plus whole days of the year plus whole years
	 * since 2000. Throws ParseException when the text does not match the format.
	 */
	public static int dateTimeStringToSeconds( String dateTime )  throws Exception {
	System.out.println(dateTime);
	SimpleDateFormat df = getTheDateFormat();															// Invoke the getTheDateFormat to force to GMT
	Date date = df.parse(dateTime);
	System.out.println(date.toString());
	Calendar cal = Calendar.getInstance();
	cal.setTimeZone(MikesMathFunctions.GMT);
	cal.setTime(date);
	int seconds = cal.get(Calendar.SECOND);
	int minutes = cal.get(Calendar.MINUTE);
	seconds += minutes*60;
	int hours = cal.get(Calendar.HOUR_OF_DAY);
	seconds += hours*60*60;
	int yearday= cal.get(Calendar.DAY_OF_YEAR);
	// Day of year is 1-based, so 1 January adds no days.
	seconds += (yearday-1)*24*60*60;
	int year = cal.get(Calendar.YEAR);
	// Each full year from 2000 adds 365 days, or 366 when the year is divisible by 4. For example,
	// "02-Jan-2001 01:00:30" gives 30 + 3600 + 86400 = 90030, plus 2000's 366 days (31,622,400 s),
	// which is 31,712,430.
	for( int y = 2000; y < year; y++ ){
		int days = 365;
		if( 0 == y % 4 )
			days++;
		seconds += days*24*60*60;
	}
	return seconds;
	}

	/**
	 * Fills the range fields with 0 to maxSamplesInCurrentFile, but only while the sample-number
	 * range is selected; in any other range it does nothing, so callers can invoke it after any
	 * path change.
	 */
	private void setSampleNumberRange(){
	PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		if(PlotSettings.PLOTRANGE_SAMPLENUMBER == workingCopy.getRange() ){
			Integer min = new Integer(0);
			psp.setRangeMin(min.toString());
			Integer max = new Integer(maxSamplesInCurrentFile);
			psp.setRangeMax(max.toString());
		}
	}
	/**
	 * Pushes workingCopy into the controls. The path must be set before fillFileHeaderWindow so
	 * that the header and sample count reflect that file, and both must come before the range
	 * switch that uses the count.
	 */
	private void writeSettingsToControls(){
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		
		psp.setTimeFormat(workingCopy.getDateTimeFormat());
		psp.initializeCombo(this, theMostRecentUploads);
		
		psp.setPath(workingCopy.getPath());
		fillFileHeaderWindow();												// Nota Bene: maxSamples is set in this function 
		int range = workingCopy.getRange();
		psp.setRange(range);
		// The cases use the same numbering the radio handlers pass to enableForRange: 0 entire
		// file, 1 time range, 2 sample-number range.
		switch(range){
		case 0:
			psp.setRangeMin("");
			psp.setRangeMax("");
			break;
		case 1:
			psp.setRangeMin(secondsToDateTimeString((int)workingCopy.getTimeRangeMin()));
			psp.setRangeMax(secondsToDateTimeString((int)workingCopy.getTimeRangeMax()));
			break;
		case 2:
			setSampleNumberRange();
			break;
		default: break;
		}
		psp.enableForRange(range);	

		psp.setX_AxisVariable(workingCopy.getX_AxisVariable());
		psp.setY_AxisVariable(workingCopy.getY_AxisVariable());

		psp.setTitle(workingCopy.getTitle());

		psp.setAppendFileNameToTitle(workingCopy.getAppendFileNameToTitle());

		// The checkbox is ticked only for a factor above 1, and the handler call then syncs the
		// text box with it; a factor of 1 shows a disabled box holding "1".
		psp.getDecimateCheckBox().setSelected(workingCopy.getDecimateByFactor() > 1);
		OnCheckBoxDecimateGraph();
	}
	/**
	 * Copies the controls into workingCopy and returns false at the first bad value after showing
	 * a message. Fields handled before the failure stay written into workingCopy.
	 */
	Boolean saveAndValidate(){
	PlotSetupPanel psp = theGUI.getPlotSetupPanel();
	JTextField tb = psp.getDecimateTextBox();
	JCheckBox cb = psp.getDecimateCheckBox();
	// A ticked box needs a whole number of at least 1, for example "4"; "0" and "abc" are
	// rejected. An unticked box always stores 1.
	if( cb.isSelected()){
		try{
			long value = Long.parseLong(tb.getText());
			if( value < 1 ){
				JOptionPane.showMessageDialog(theFrame, "Decimate factor must be >= 1.  If it is 1, the graph will not be decimated.");
				return false;
			}
			workingCopy.setDecimateByFactor(value);
		}
		catch(NumberFormatException exc){
			JOptionPane.showMessageDialog(theFrame, "Decimate factor must an integer.");
			return false;
		}
	}
	else{
		workingCopy.setDecimateByFactor(1);
	}
	
	workingCopy.setDateTimeFormat(psp.getTimeFormat());

	workingCopy.setX_AxisVariable(psp.getX_AxisVariable());
	workingCopy.setY_AxisVariable(psp.getY_AxisVariable());
	workingCopy.setTitle(psp.getTitle());
	workingCopy.setAppendFileNameToTitle(workingCopy.getAppendFileNameToTitle());

	Boolean rval = true;
	// Only the time and sample-number ranges carry typed bounds to parse; the entire-file range
	// needs none.
	switch(workingCopy.getRange()){
	case PlotSettings.PLOTRANGE_TIME:
		rval = parsePlotRangeTime();
		break;
	case PlotSettings.PLOTRANGE_SAMPLENUMBER:
		rval = parsePlotRangeSampleNumber();
		break;
	}
	return rval;
	}
	/**
	 * Parses start then end; if the end fails, the new start has already been stored in
	 * workingCopy.
	 */
	Boolean parsePlotRangeTime(){
	Boolean rval = true;
	PlotSetupPanel psp = theGUI.getPlotSetupPanel();
	String min = psp.getRangeMin();

		try{
			workingCopy.setTimeRangeMin(dateTimeStringToSeconds(min));
		}
		catch(java.text.ParseException ex){
			System.out.println(ex.toString());
			displayTimeFormatErrorMessage("Range 'Start'");
			return false;
		}
		catch(Exception ex){
			System.out.println(ex.toString());
			displayTimeFormatErrorMessage("Range 'Start'");
			return false;
		}


	String max = psp.getRangeMax();
		try{
			workingCopy.setTimeRangeMax(dateTimeStringToSeconds(max));
		}
		catch(java.text.ParseException ex){
			System.out.println(ex.toString());
			displayTimeFormatErrorMessage("Range 'End'");
			return false;
		}
		catch(Exception ex){
			System.out.println(ex.toString());
			displayTimeFormatErrorMessage("Range 'End'");
			return false;
		}


	return rval;
	}

	/**
	 * Shows the current GMT time in the expected format as a sample the user can copy.
	 */
	void displayTimeFormatErrorMessage(String str){
		Date now = new Date();
		SimpleDateFormat df = getTheDateFormat();
		String timestring = df.format(now);															// Invoke the getTheDateFormat to force to GMT.
		String message = str + " must be formatted like\n\n" + timestring;
		JOptionPane.showMessageDialog(theFrame,message,"Plot Data",JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Values are trimmed before parsing, so " 100 " is accepted. Start and end are not compared
	 * with each other or with the file's sample count here.
	 */
	Boolean parsePlotRangeSampleNumber(){
	Boolean rval = true;
	PlotSetupPanel psp = theGUI.getPlotSetupPanel();
	String min = psp.getRangeMin();
	try{
		int i = Integer.parseInt(min.trim());
		workingCopy.setSampleRangeMin(i);
	}
	catch(Exception ex){
		JOptionPane.showMessageDialog(theFrame,"Range start must be an integer.","Plot Data",JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	String max = psp.getRangeMax();
	try{
		int i = Integer.parseInt(max.trim());
		workingCopy.setSampleRangeMax(i);
	}
	catch(Exception ex){
		JOptionPane.showMessageDialog(theFrame,"Range end must be an integer.","Plot Data",JOptionPane.INFORMATION_MESSAGE);
		return false;
	}
	return rval;
	}
	
	/**
	 * The plot view gets its own copy of the settings, so later edits in this dialog do not change
	 * it. The dialog saves and closes only when finalConstruct reports success; otherwise it stays
	 * open.
	 */
	private void OnButtonPlot(){
		System.out.println("--------OnButtonPlot()------------");	
		if( !saveAndValidate() )
			return;
		PlotView pv = PlotView.createPlotView(new PlotSettings(workingCopy));
		pv.pack();
		pv.setLocationRelativeTo(theFrame);
		Boolean rv = pv.finalConstruct();
		if( rv ){
			pv.setVisible(true);
			pv.toFront();
			do_saveAndExit();
		}
	}

	/**
	 * Writes the edits into the caller's settings object; hiding the dialog lets the blocked
	 * setVisible call in displayPlotSetupGUI return.
	 */
	private void do_saveAndExit(){
		theOriginalSettings.copy(workingCopy);
		theFrame.setVisible(false);		
	}

	private void OnButtonSaveAndExit(){
		System.out.println("-------OnButtonSaveAndExit()-------");	
		if(saveAndValidate()){
			do_saveAndExit();
		}
	}

	/**
	 * Hides without copying, so the caller's settings keep their prior values.
	 */
	private void OnButtonCancel(){
		System.out.println("---------OnButtonCancel()-----------");
		theFrame.setVisible(false);
	}
	
	private void OnButtonHelp(){
		System.out.println("--------OnButtonHelp()----------");
		// This is HORRIBLY HACKETY HACKETY HACKETY
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		psp.doDebug();
	}
	
	private void OnButtonAdvanced(){
		System.out.println("----------OnButtonAdvanced-----------");
		JOptionPane.showMessageDialog(theFrame,"Sorry, 'Advanced...' not implemented yet!","Plot Data",JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The stored time bounds are rewritten into the fields, so text typed earlier under another
	 * range is replaced.
	 */
	private void OnRadioButtonTimeRange(){
		System.out.println("---------OnRadioButtonTimeRange()---------");
		workingCopy.setRange(PlotSettings.PLOTRANGE_TIME);
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		psp.enableForRange(1);
		psp.setRangeMin(secondsToDateTimeString((int)workingCopy.getTimeRangeMin()));
		psp.setRangeMax(secondsToDateTimeString((int)workingCopy.getTimeRangeMax()));
	}

	private void OnRadioButtonSampleNumberRange(){
		System.out.println("---------OnRadioButtonSampleNumberRange()---------");
		workingCopy.setRange(PlotSettings.PLOTRANGE_SAMPLENUMBER);
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		psp.enableForRange(2);
		setSampleNumberRange();
	}

	/**
	 * Clears the bound fields, since the entire file needs no limits.
	 */
	private void OnRadioButtonEntireFile(){
		System.out.println("----------OnRadioButtonEntireFile()----------");
		workingCopy.setRange(PlotSettings.PLOTRANGE_ALL);
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		psp.enableForRange(0);
		psp.setRangeMin("");
		psp.setRangeMax("");
	}

	/**
	 * When ticked, the box shows the stored factor, which may still be 1 until the user types a
	 * new value; saveAndValidate reads the box back later.
	 */
	private void OnCheckBoxDecimateGraph(){
		System.out.println("-----------OnCheckBoxDecimateGraph()--------");
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		JCheckBox cb = psp.getDecimateCheckBox();
		JTextField tb = psp.getDecimateTextBox();
		if( cb.isSelected() ){
			tb.setText("" + workingCopy.getDecimateByFactor());
			tb.setEnabled(true);
		}
		else{
			tb.setText("1");
			tb.setEnabled(false);
		}
	}
	
	private void OnCheckAppendFileNameToTitle(){
		System.out.println("----------OnCheckAppendFileNameToTitle()----------");	
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		Boolean append = psp.getAppendFileNameToTitle();
		workingCopy.setAppendFileNameToTitle(append);
	}
	
	private void OnButtonColors(){
		System.out.println("---------OnButtonColors()-----------");
		JOptionPane.showMessageDialog(theFrame,
				"Sorry, 'Colors...' not implemented yet!","Plot Data",JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Passes true to enableForTimeSelected only when the chosen x-axis index is 0.
	 */
	private void OnComboX_AxisVariabeSelChanged(){
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		int varX = psp.getX_AxisVariable();
		workingCopy.setX_AxisVariable(varX);
		psp.enableForTimeSelected( 0 == varX );
	}
	
	/**
	 * Reloads the header and, in the sample-number range, resets the bounds to the new file's
	 * sample count.
	 */
	private void OnComboPathSelChanged(){
		PlotSetupPanel psp = theGUI.getPlotSetupPanel();
		String path = psp.getPath();
		workingCopy.setPath(path);
		fillFileHeaderWindow();
		setSampleNumberRange();						// Handy gadget to set the range
													// if it happens to be in range 'samples'
													// when the path changes.
	}
	/**
	 * The chooser opens at the current path and offers an XML filter. Cancelling the chooser
	 * leaves the path and the controls unchanged.
	 */
	private void OnButtonBrowse(){
		System.out.println("-----------OnButtonBrowse()--------------");
		JFileChooser chooser = new JFileChooser(workingCopy.getPath());
		chooser.addChoosableFileFilter(new FileOperations.ExtensionFilter("xml","XML files"));
		int status = chooser.showOpenDialog(null);
		if(status == JFileChooser.APPROVE_OPTION){
			String path = chooser.getSelectedFile().getPath();									// workingCopy:: path is fully realized fit for generating File object
			workingCopy.setPath(path);
			PlotSetupPanel psp = theGUI.getPlotSetupPanel();
			psp.setPath(workingCopy.getPath());
			fillFileHeaderWindow();
			setSampleNumberRange();						// Handy gadget to set the range
														// if it happens to be in range 'samples'
														// when the path changes.
		}	
	}
	/**
	 * Shows up to the first 1000 lines of the file in the header pane, stopping before the first
	 * line containing "<InstrumentRawData", which is not shown. A missing or unopenable path, or a
	 * directory, clears the pane.
	 */
	private void fillFileHeaderWindow(){
		HeaderPanel hp = theGUI.getHeaderPanel();
		File theFile = new File(workingCopy.getPath());
		if( theFile.exists() && !theFile.isDirectory() ){
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(theFile));
			} catch (FileNotFoundException ex) {
				hp.textToEditControl(null);
				return;
			}
			
			for(int i = 0; i < 1000; i++){
				String line = null;
				try {
					line = reader.readLine();
					String target1 = "<Samples>";
				} catch (IOException ex) {
					System.out.println(ex.toString());
					break;
				}
				if( line == null )
					break;																// End of file
				try{
					if( line.contains("<Samples>") ){
						String[] splitLine = line.split("<Samples>");							// Split the stuff before <Samples> out
						String target2 = "</Samples>";									// and discard the string, i.e. the junk before <Samples>"								
						// A line such as "<Samples> 500 </Samples>" yields " 500 ", which is
						// trimmed and parsed to 500.
						if( splitLine[1].contains("</Samples>")){
							String[] split2 = splitLine[1].split("</Samples>");
							String max = split2[0].trim();
							maxSamplesInCurrentFile = Integer.parseInt(max);
						}
					}
				}
				catch(Throwable t){
					// Text that does not parse, or a "<Samples>" with nothing after it, sets the
					// count to 0. If no tag line is read at all, the count from the previous file
					// stays.
					maxSamplesInCurrentFile = 0;
				}

				if( line.contains("<InstrumentRawData")){
					break;																// Bail out if we get to the data.
				}
				sb.append(line + "\n");
			}
			try {
				reader.close();
			} catch (IOException ex) {
				System.out.println(ex.toString());
			}
			hp.textToEditControl(sb);
		}
		else
			hp.textToEditControl(null);
	}
	/**
	 * Sets ps, not workingCopy, to a time plot covering the last 24 hours. "Now" is formatted and
	 * then parsed back, which turns it into seconds since 2000. If that parse fails, ps keeps the
	 * time range set here but its old bounds.
	 */
	void defaultForCalibration(PlotSettings ps){
		ps.setRange(PlotSettings.PLOTRANGE_TIME);
	Date now = new Date();
	DateFormat df = getTheDateFormat();
	int timeNow = 0;
			try {
				timeNow = dateTimeStringToSeconds(df.format(now));
			} catch (Exception ex) {
				System.out.println(ex.toString());
				return;
			}
		ps.setTimeRangeMin(timeNow - 24*60*60);															// Plot one day back by default
		ps.setTimeRangeMax(timeNow);												
		ps.setX_AxisVariable(PlotSettings.PLOTX_TIME);

		ps.setY_AxisVariable(PlotSettings.PLOTY_RRATIO);
	}


	/**
	 * The calendar dialog is modal, so the code after setVisible runs once it closes. The bound
	 * changes only if OK was chosen, and both workingCopy and the text field are updated so that
	 * they agree.
	 */
	private void displayDateTimeDialog( boolean start, String title ){
		Date date = start ? MikesMathFunctions.findTimeGMT(workingCopy.getTimeRangeMin()) : MikesMathFunctions.findTimeGMT(workingCopy.getTimeRangeMax());
		JDialog dialog = new JDialog(theFrame, title, Dialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		MikesCalendarControl mcc = new MikesCalendarControl(date,dialog);
		dialog.setContentPane(mcc);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setIconImage(Res.getImage(Res.SBELOGO_TITLE_BARS));
		dialog.setLocationRelativeTo(theFrame);
		dialog.setVisible(true);
		if( mcc.userSelectedOK ){
			Date selectedDate = mcc.getSelectedDate();
			long seconds = MikesMathFunctions.findSecondsGMT(selectedDate);
			String displayDate = secondsToDateTimeString(seconds);
			PlotSetupPanel psp = theGUI.getPlotSetupPanel();
			if( start ){
				workingCopy.setTimeRangeMin(seconds);
				psp.setRangeMin(displayDate);
			}
			else{
				workingCopy.setTimeRangeMax(seconds);
				psp.setRangeMax(displayDate);
			}
		}																								
	}

	}
