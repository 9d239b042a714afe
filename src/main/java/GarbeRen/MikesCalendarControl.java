/*
 * Shows a date-and-time picker panel inside a dialog: a month/year navigation bar, a 42-cell day
 * grid, a "Current Date" reset link and hour/minute spinners with an OK button. All inner panels
 * read and replace one shared field, selectedDate, and every Calendar here is set to the
 * MikesMathFunctions.GMT zone so day, month and hour are read the same way everywhere. Navigation
 * buttons and day-cell clicks change only the date part, then refresh the month/year labels and
 * rebuild the grid. The spinner hour and minute are merged into selectedDate only when OK is
 * pressed, which also sets userSelectedOK and hides the dialog.
 */
package GarbeRen;

import images.Res;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Listens for mouse clicks only on the reset label; selectedDate must be non-null before
 * construction because every inner panel formats or reads it while being built.
 */
public class MikesCalendarControl extends JPanel implements MouseListener {

    /**
     * Replaced, never mutated, by each action: each change builds a Calendar from it, adjusts
     * that, and stores the new getTime() result back here.
     */
    Date selectedDate;
    YearMonthPanel ymp = null;
    DatesPanel dp = null;
    TimePanel tp = null;

    JButton buttonNextMonth;
    JButton buttonPrevMonth;
    JButton buttonNextYear;
    JButton buttonPrevYear;
    JLabel jlabelCurrentMonth;
    JLabel jlabelCurrentYear;
    JLabel jlabelResetCalendar;
    String stringTheMonth;
    int intTheMonth;
    String stringTheYear;
    /**
     * Both formatters get their time zone in the constructor, before initComponents first formats
     * selectedDate, so the labels match the GMT-based grid.
     */
    SimpleDateFormat formatMonthName = new SimpleDateFormat("MMMM");
    SimpleDateFormat formatYearValue = new SimpleDateFormat("yyyy");

    JDialog parentDialog;
    /**
     * Stays false unless the OK button is pressed.
     */
    public boolean userSelectedOK = false;

    /**
     * After OK this includes the spinner hour and minute; before OK, the time of day is whatever
     * navigation or date clicks preserved.
     */
    public Date getSelectedDate() {
	return selectedDate;
    }

    /**
     * Throw a debugging message to the console
     */
    void debugDisplayDate() {
	SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	df.setTimeZone(MikesMathFunctions.GMT);
	String debug = df.format(selectedDate);
	// tp is still null while the constructor builds DatesPanel, whose constructor already calls
	// displaySelectedDate and therefore this method.
	if (null != tp) {
	    debug += ", hour = " + Integer.toString(tp.getHour()) + ", minute = " + Integer.toString(tp.getMinute());
	}
	System.out.println(debug);
    }

    public MikesCalendarControl(Date initDate, JDialog dialog) {
	formatMonthName.setTimeZone(MikesMathFunctions.GMT);
	formatYearValue.setTimeZone(MikesMathFunctions.GMT);
	setLayout(new GridBagLayout());
	// Must be assigned before initComponents, since the year/month labels, the day grid and the
	// spinner start values are all derived from it.
	selectedDate = initDate;
	Calendar cal = Calendar.getInstance();
	cal.setTimeZone(MikesMathFunctions.GMT);
	cal.setTime(selectedDate);
	parentDialog = dialog;
	initComponents();
    }

    private void initComponents() {
	this.setBorder(BorderFactory.createLineBorder(Color.black));
	// One constraints object is reused, so only gridy changes between the four stacked rows.
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.fill = GridBagConstraints.HORIZONTAL;

	ymp = new YearMonthPanel(formatMonthName.format(selectedDate), formatYearValue.format(selectedDate));
	add(ymp, c);

	// Created after ymp because its clicks call ymp.SetDate; created before tp, which is why
	// debugDisplayDate checks tp for null.
	dp = new DatesPanel(selectedDate);
	c.gridy = 1;
	add(dp, c);

	jlabelResetCalendar = new JLabel("<HTML><u>Current Date</u></HTML>");
	jlabelResetCalendar.setForeground(Color.blue);
	jlabelResetCalendar.setHorizontalAlignment(JLabel.CENTER);
	jlabelResetCalendar.setBackground(Color.white);
	jlabelResetCalendar.setOpaque(true);
	// This panel handles the click itself in mouseClicked, comparing the event source to this
	// label.
	jlabelResetCalendar.addMouseListener(this);
	c.gridy = 2;
	add(jlabelResetCalendar, c);

	c.gridy = 3;
	tp = new TimePanel();
	add(tp, c);
    }

    private class YearMonthPanel extends JPanel implements ActionListener {
	private static final String CMD_NEXT_YEAR = "next year";
	private static final String CMD_PREVIOUS_YEAR = "previous year";
	private static final String CMD_NEXT_MONTH = "next month";
	private static final String CMD_PREVIOUS_MONTH = "previous month";

	/**
	 * Stores the initial texts in the outer fields first, because initComponents builds the labels
	 * from stringTheMonth and stringTheYear.
	 */
	public YearMonthPanel(String month, String year) {
	    setLayout(new GridBagLayout());
	    stringTheMonth = month;
	    stringTheYear = year;
	    initComponents();
	}

	/**
	 * Each button routes its command string to this panel's actionPerformed; the three icon names
	 * cover normal, pressed and disabled states.
	 */
	JButton makeNavButton(String command, String normalIcon, String hotIcon, String disabledIcon, String toolTipText) {
	    JButton navButton = new JButton("");
	    navButton.setActionCommand(command);
	    navButton.addActionListener(this);
	    navButton.setIcon(Res.getImageIcon(normalIcon, ""));
	    navButton.setPressedIcon(Res.getImageIcon(hotIcon, ""));
	    navButton.setDisabledIcon(Res.getImageIcon(disabledIcon, ""));
	    navButton.setToolTipText(toolTipText);
	    // Fixed 23x23 preferred size gives the icons a small margin and stops GridBagLayout sizing
	    // the buttons from their empty text.
	    Dimension size = new Dimension(23, 23);
	    navButton.setPreferredSize(size);
	    navButton.setMaximumSize(null);
	    return navButton;
	}

	private void initComponents() {
	    setBackground(Color.blue);
	    GridBagConstraints c = new GridBagConstraints();

	    buttonPrevYear = makeNavButton(CMD_PREVIOUS_YEAR, Res.FIRST_16X16_NORMAL, Res.FIRST_16X16_HOT,
		    Res.FIRST_16X16_DISABLED, "Set date to previous year");
	    buttonPrevMonth = makeNavButton(CMD_PREVIOUS_MONTH, Res.BACK_16X16_NORMAL, Res.BACK_16X16_HOT,
		    Res.BACK_16X16_DISABLED, "Set date to previous month");
	    buttonNextYear = makeNavButton(CMD_NEXT_YEAR, Res.LAST_16X16_NORMAL, Res.LAST_16X16_HOT,
		    Res.LAST_16X16_DISABLED, "Set date to next year");
	    buttonNextMonth = makeNavButton(CMD_NEXT_MONTH, Res.FORWARD_16X16_NORMAL, Res.FORWARD_16X16_HOT,
		    Res.FORWARD_16X16_DISABLED, "Set date to next month");

	    jlabelCurrentMonth = new JLabel(stringTheMonth);
	    jlabelCurrentMonth.setForeground(Color.white);
	    jlabelCurrentMonth.setFont(new Font("Serif", Font.BOLD, 16));
	    jlabelCurrentYear = new JLabel(stringTheYear);
	    jlabelCurrentYear.setForeground(Color.white);
	    jlabelCurrentYear.setFont(new Font("Serif", Font.BOLD, 16));

	    c.gridwidth = 1;
	    c.gridheight = 1;
	    c.gridx = 0;
	    c.gridy = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    // Column order, left to right, is previous year, previous month, month name, year, next
	    // month, next year.
	    c.insets = new Insets(3, 3, 3, 3);
	    add(buttonPrevYear, c);
	    c.gridx = 1;
	    add(buttonPrevMonth, c);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridx = 2;
	    add(jlabelCurrentMonth, c);
	    c.gridx = 3;
	    add(jlabelCurrentYear, c);
	    c.fill = GridBagConstraints.NONE;
	    c.gridx = 4;
	    add(buttonNextMonth, c);
	    c.gridx = 5;
	    add(buttonNextYear, c);
	}

	public void SetDate(String Month, String Year) {
	    jlabelCurrentMonth.setText(Month);
	    jlabelCurrentYear.setText(Year);
	}

	public void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    boolean doSetDate = false;
	    // Starts from the shared date so hour and minute survive navigation; Calendar.add only
	    // shifts the year or month fields.
	    Calendar selectedCal = Calendar.getInstance();
	    selectedCal.setTimeZone(MikesMathFunctions.GMT);
	    selectedCal.setTime(selectedDate);

	    // Calendar.add clamps the day to the target month's length: Jan 31 2024 plus one month
	    // gives Feb 29 2024, and Feb 29 2024 minus one year gives Feb 28 2023.
	    if (cmd.equals(CMD_PREVIOUS_YEAR)) {
		selectedCal.add(Calendar.YEAR, -1);
		doSetDate = true;
	    } else if (cmd.equals(CMD_NEXT_YEAR)) {
		selectedCal.add(Calendar.YEAR, 1);
		doSetDate = true;
	    } else if (cmd.equals(CMD_PREVIOUS_MONTH)) {
		selectedCal.add(Calendar.MONTH, -1);
		doSetDate = true;
	    } else if (cmd.equals(CMD_NEXT_MONTH)) {
		selectedCal.add(Calendar.MONTH, 1);
		doSetDate = true;
	    }
	    // Any other command leaves the date and display untouched.
	    if (doSetDate) {
		selectedDate = selectedCal.getTime();
		debugDisplayDate();
		intTheMonth = selectedCal.get(Calendar.MONTH);
		// Labels are refreshed from the new date first, then the grid is rebuilt around it so the
		// same day stays highlighted.
		SetDate(formatMonthName.format(selectedDate), formatYearValue.format(selectedDate));
		dp.displaySelectedDate();
	    }
	}
    }

    private class DatesPanel extends JPanel {

	/**
	 * Six rows always suffice: a 31-day month whose first falls on a Saturday needs 6 leading
	 * cells plus 31, that is 37 cells.
	 */
	private static final int NUMBER_OF_DATE_CELLS = 42; // 6 weeks
	// x JLabels, where x = NUMBER_OF_DATE_CELLS
	// Also you can do click events here.

	private class DateCell extends JLabel implements MouseListener {
	    /**
	     * These defaults are overwritten by displaySelectedDate before any cell is shown or
	     * clicked.
	     */
	    public int theDay = 1;
	    public int theMonth = 0;
	    public int theYear = 2000;

	    DateCell() {
		super("     "); // required extra space to make sure the date
		// cell is wide enough
	    }

	    /**
	     * Grey text marks cells outside the selected month (comparing month only); the highlight
	     * needs day, month and year all to match.
	     */
	    void setupForSelection(int selectedDay, int selectedMonth, int selectedYear) {
		setText(Integer.toString(theDay));
		// Check to see if the date belongs to the selected month/year
		setForeground(selectedMonth == theMonth ? Color.BLACK : Color.LIGHT_GRAY);
		// Check to see if this cell is the selected date
		boolean theSelection = selectedDay == theDay && selectedMonth == theMonth && selectedYear == theYear;
		setBackground(theSelection ? Color.LIGHT_GRAY : Color.WHITE);
	    }

	    /**
	     * A click on a grey cell from the adjacent month moves the selection, and so the displayed
	     * month, into that month.
	     */
	    public void mouseClicked(MouseEvent e) {
		onDateCellClicked(theDay, theMonth, theYear);
	    }

	    public void mousePressed(MouseEvent e) {
	    }

	    public void mouseReleased(MouseEvent e) {
	    }

	    public void mouseEntered(MouseEvent e) {
	    }

	    public void mouseExited(MouseEvent e) {
	    }
	}

	JLabel[] weekDayLabels = new JLabel[7];
	DateCell[] dateLabels = new DateCell[NUMBER_OF_DATE_CELLS];

	public DatesPanel(Date initDate) {
	    setLayout(new GridBagLayout());
	    initComponents();
	    displaySelectedDate();
	}

	private void initComponents() {
	    setBackground(Color.white);
	    GridBagConstraints c = new GridBagConstraints();
	    String str = "";
	    // Column index i runs Sunday to Saturday, matching the grid built in displaySelectedDate,
	    // which always starts on a Sunday.
	    for (int i = 0; i < 7; i++) {
		switch (i) {
		case 0:
		    str = " Sun ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		case 1:
		    str = " Mon ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		case 2:
		    str = " Tue ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		case 3:
		    str = " Wed ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		case 4:
		    str = " Thu ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		case 5:
		    str = " Fri ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		case 6:
		    str = " Sat ";
		    weekDayLabels[i] = new JLabel(str);
		    weekDayLabels[i].setBackground(new Color(0x9BD0FF));
		    break;
		}
		c.gridy = 0;
		c.gridx = i;
		weekDayLabels[i].setFont(new Font("Serif", Font.BOLD, 16));
		// Without setOpaque the background colour set above would not be painted.
		weekDayLabels[i].setOpaque(true);
		add(weekDayLabels[i], c);
	    }
	    for (int i = 0; i < NUMBER_OF_DATE_CELLS; i++) {
		try {
		    DateCell dl = dateLabels[i] = new DateCell();
		    dl.setBackground(new Color(0xFFFFFF));
		    dl.setHorizontalAlignment(JLabel.CENTER);
		    // Each cell is its own listener, so a click reports that cell's stored day, month and
		    // year.
		    dl.addMouseListener(dl);
		    dl.setFont(new Font("Serif", Font.BOLD, 16));
		    c.gridx = i % 7;
		    // Row 0 holds the weekday headings, so cell i goes to row i / 7 + 1 and column i % 7.
		    c.gridy = i / 7 + 1;
		    dl.setOpaque(true);
		    add(dl, c);
		} catch (Throwable t) {
		    ErrorLog.recordError(t.toString());
		}
	    }
	}

	public void displaySelectedDate() {
	    Calendar tempCal = Calendar.getInstance();
	    tempCal.setTimeZone(MikesMathFunctions.GMT);
	    Calendar selectedCal = Calendar.getInstance();
	    selectedCal.setTimeZone(MikesMathFunctions.GMT);
	    selectedCal.setTime(selectedDate);
	    int selDay = selectedCal.get(Calendar.DAY_OF_MONTH);
	    int selMonth = selectedCal.get(Calendar.MONTH);
	    int selYear = selectedCal.get(Calendar.YEAR);
	    debugDisplayDate();

	    // Only the date fields are set; tempCal's time of day stays at the moment of getInstance,
	    // which the loop never reads.
	    tempCal.set(selYear, selMonth, 1);
	    int dayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
	    // DAY_OF_WEEK is 1 for Sunday, so this steps back to the preceding Sunday: if the 1st is a
	    // Wednesday (4), it moves back 3 days; if a Sunday, 0 days.
	    tempCal.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));

	    // Stepping one day per cell crosses month and year boundaries, so leading and trailing
	    // cells carry the neighbouring months' real dates.
	    for (int i = 0; i < NUMBER_OF_DATE_CELLS; i++) {
		DateCell dl = dateLabels[i];
		dl.theDay = tempCal.get(Calendar.DAY_OF_MONTH);
		dl.theMonth = tempCal.get(Calendar.MONTH);
		dl.theYear = tempCal.get(Calendar.YEAR);
		dl.setupForSelection(selDay, selMonth, selYear);
		tempCal.add(Calendar.DAY_OF_MONTH, 1);
	    }
	}

	/**
	 * Change the selected date when the user clicks on a date cell.
	 * 
	 * @param selDay
	 *            The new day of the month.
	 * @param selMonth
	 *            The new month.
	 * @param selYear
	 *            The new year.
	 */
	private void onDateCellClicked(int selDay, int selMonth, int selYear) {
	    Calendar selectedCal = Calendar.getInstance();
	    selectedCal.setTimeZone(MikesMathFunctions.GMT);
	    selectedCal.setTime(selectedDate);
	    // remember the time of day
	    int selHour = selectedCal.get(Calendar.HOUR_OF_DAY);
	    int selMinute = selectedCal.get(Calendar.MINUTE);
	    // use the new month year day, but keep the time
	    selectedCal.set(selYear, selMonth, selDay, selHour, selMinute);

	    selectedDate = selectedCal.getTime();
	    debugDisplayDate();
	    // The month/year labels must follow a click on a grey cell that lies in another month.
	    ymp.SetDate(formatMonthName.format(selectedDate), formatYearValue.format(selectedDate));
	    displaySelectedDate();
	}
    }

    class TimePanel extends JPanel implements ActionListener {
	private static final String COMMAND_OK = "OK";
	JSpinner spinHour;
	JSpinner spinMinute;

	SpinnerNumberModel spinHourModel;
	SpinnerNumberModel spinMinuteModel;

	JButton buttonOK = null;

	TimePanel() {
	    setLayout(new GridBagLayout());
	    initComponents();
	}

	void myAdd(Component component, int x, int y) {
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = x;
	    c.gridy = y;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    add(component, c);
	}

	private void initComponents() {
	    setBackground(Color.blue);

	    JLabel labelHours = new JLabel("Hours (0-23)");
	    labelHours.setForeground(Color.white);
	    labelHours.setFont(new Font("Serif", Font.BOLD, 16));
	    myAdd(labelHours, 0, 0);
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeZone(MikesMathFunctions.GMT);
	    cal.setTime(selectedDate);
	    // Spinner ranges 0-23 and 0-59 bound the values that readControls later writes into the
	    // date.
	    spinHourModel = new SpinnerNumberModel(cal.get(Calendar.HOUR_OF_DAY), 0, 23, 1);
	    spinHour = new JSpinner(spinHourModel);
	    myAdd(spinHour, 1, 0);

	    JLabel labelMinutes = new JLabel("Minutes");
	    labelMinutes.setForeground(Color.white);
	    labelMinutes.setFont(new Font("Serif", Font.BOLD, 16));
	    myAdd(labelMinutes, 2, 0);
	    spinMinuteModel = new SpinnerNumberModel(cal.get(Calendar.MINUTE), 0, 59, 1);
	    spinMinute = new JSpinner(spinMinuteModel);
	    myAdd(spinMinute, 3, 0);

	    buttonOK = new JButton();
	    buttonOK.setActionCommand(COMMAND_OK);
	    buttonOK.setText("OK");
	    buttonOK.addActionListener(this);
	    myAdd(buttonOK, 0, 1);
	}

	public void actionPerformed(ActionEvent e) {
	    String actionCommand = e.getActionCommand();
	    if (actionCommand.equals(COMMAND_OK)) {
		onOK();
	    }
	}

	private void onOK() {

	    Dimension size = buttonOK.getSize();
	    String mess = "Button size: width = " + size.width + ", height = " + size.height;
	    System.out.println(mess);

	    // Merges the spinners into selectedDate before the flag is set and the dialog hidden, so
	    // the stored date already has the chosen time when it becomes hidden.
	    readControls();

	    userSelectedOK = true;
	    parentDialog.setVisible(false);

	}

	public int getHour() {
	    Number num_hour = spinHourModel.getNumber();

	    return num_hour.intValue();
	}

	public int getMinute() {
	    Number num_minute = spinMinuteModel.getNumber();

	    return num_minute.intValue();
	}

	public void readControls() {
	    Calendar selectedCal = Calendar.getInstance();
	    selectedCal.setTimeZone(MikesMathFunctions.GMT);
	    selectedCal.setTime(selectedDate);
	    int year = selectedCal.get(Calendar.YEAR);
	    int month = selectedCal.get(Calendar.MONTH);
	    int day = selectedCal.get(Calendar.DAY_OF_MONTH);
	    // Keeps the current day, month and year, takes hour and minute from the spinners and
	    // forces seconds to 0.
	    selectedCal.set(year, month, day, getHour(), getMinute(), 0);
	    selectedDate = selectedCal.getTime();
	    debugDisplayDate();
	}

	/**
	 * Pushes a date's hour and minute into the spinners; the date part is ignored here.
	 */
	public void writeControls(Date date) {
	    Calendar tempCal = Calendar.getInstance();
	    tempCal.setTimeZone(MikesMathFunctions.GMT);
	    tempCal.setTime(date);
	    int hour = tempCal.get(Calendar.HOUR_OF_DAY);
	    int minute = tempCal.get(Calendar.MINUTE);
	    spinHourModel.setValue(new Integer(hour));
	    spinMinuteModel.setValue(new Integer(minute));
	}
    }

    public void mouseClicked(MouseEvent e) {
	if (e.getComponent() == jlabelResetCalendar) {
	    Calendar calRightNow = Calendar.getInstance();
	    calRightNow.setTimeZone(MikesMathFunctions.GMT);
	    // getInstance already holds the current instant, so the zone only affects how the panels
	    // later read fields from it.
	    selectedDate = calRightNow.getTime();
	    debugDisplayDate();
	    ymp.SetDate(formatMonthName.format(selectedDate), formatYearValue.format(selectedDate));
	    dp.displaySelectedDate(); // build date panel at current month
	    // The spinners are reset too, since only this path and the constructor write them from a
	    // date.
	    tp.writeControls(selectedDate);
	}
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

}
