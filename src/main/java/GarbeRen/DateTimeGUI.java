/*
 * Presents a Swing panel, hosted in a JDialog, that lets the user choose how an adjusted clock is
 * derived: from the computer's own time, from a custom date and time typed into six fields, or
 * from a named time zone. The working choice lives in tosAdjusted. The constructor gives it a
 * default, loadSettings maps it onto the widgets, and each radio button, the combo box and the
 * Synchronize button replace it with a new TimeOffsetSettings. One listener, actionPerformed,
 * receives every control event and also a one-second Swing timer tick, and routes them by action
 * command. OK and Cancel both only hide the parent dialog, after which the caller reads
 * getExitCode and getAdjustedSettings.
 */
package GarbeRen;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;

public class DateTimeGUI extends JPanel implements ActionListener, KeyListener {

    /**
     * Fixed local-time settings used only to show the computer clock; unlike tosAdjusted, it is
     * never replaced.
     */
    TimeOffsetSettings tosLocal = new TimeOffsetSettings(TimeOffsetSettings.USE_LOCALTIME, TimeOffsetSettings.USE_LOCALTIME, 0L, null);
    /**
     * The working result. It is always replaced by a new object rather than changed in place, and
     * it stays non-null from the constructor on, which actionPerformed, loadSettings and
     * calculateTime rely on.
     */
    volatile TimeOffsetSettings tosAdjusted = null;
    /**
     * First combo entry, added before the zone names so that index 0 is the fallback selection
     * used by loadSettings.
     */
    private static final String UNSPECIFIED = "Unspecified";

    /**
     * Tells timer ticks apart from the button, radio and combo commands, since all of them share
     * actionPerformed as their listener.
     */
    private static final String TIMER_ACTION_COMMAND = "timer action command";
    JDialog parentFrame;
    JRadioButton optComputerTime;
    JRadioButton optCustomTime;
    JRadioButton optTimeZoneOffset;
    JLabel lblComputerTime;
    JLabel lblTimeZoneTime;
    JLabel lblComputerTimeLabel;
    JLabel lblTimeZoneTimeLabel;

    JLabel lblYears;
    JLabel lblMonths;
    JLabel lblDays;
    JLabel lblHours;
    JLabel lblMinutes;
    JLabel lblSeconds;
    JLabel lblDesiredTimeZone;
    JTextField txtYears;
    JTextField txtMonths;
    JTextField txtDays;
    JTextField txtHours;
    JTextField txtMinutes;
    JTextField txtSeconds;
    JComboBox cboDesiredTimeZone;
    JButton synchronizeButton;
    JButton okButton;
    JButton cancelButton;
    ButtonGroup buttonGroup = new ButtonGroup();
    public static final int EXITCODE_CANCEL = 0;
    public static final int EXITCODE_OK = 1;
    /**
     * Stays EXITCODE_CANCEL unless OK is pressed; the Cancel branch hides the dialog without
     * touching it.
     */
    int exitCode = EXITCODE_CANCEL;

    public int getExitCode() {
        return exitCode;
    }

    /**
     * Returns the working object, which the radio buttons may already have replaced even when the
     * user then cancels, so only getExitCode tells the two outcomes apart.
     */
    public TimeOffsetSettings getAdjustedSettings() {
        return tosAdjusted;
    }

    /**
     * Order matters: tosAdjusted gets a local-time default before initComponents because that
     * method reads it for the adjusted-time label, loadSettings needs the widgets to exist, and
     * the timer starts last so the first tick finds both labels built.
     */
    public DateTimeGUI(JDialog jf, TimeOffsetSettings tos) {
        setLayout(new GridBagLayout());
        tosAdjusted = tos;
        if (null == tosAdjusted) {
            tosAdjusted = new TimeOffsetSettings(TimeOffsetSettings.USE_LOCALTIME, TimeOffsetSettings.USE_LOCALTIME, 0L, null);
        }
        parentFrame = jf;
        initComponents();
        loadSettings();
        startTimeCounter();
    }
    /**
     * Action commands set on each control and compared in actionPerformed; an event whose command
     * matches none of them is ignored.
     */
    private final String CMD_OPTION_LOCALTIME = "use_localtime";
    private final String CMD_OPTION_CUSTOMDATETIME = "use_custom_datetime";
    private final String CMD_OPTION_TIMEZONE = "use_timezone";
    private final String CMD_SYNCHRONIZE = "synchronize";
    private final String CMD_COMBO_TIMEZONE = "combo_timezone_clicked";
    private final String CMD_OK = "ok";
    private final String CMD_CANCEL = "cancel";

    private void initComponents() {
        // One constraints object is reused for every add, including those into the nested
        // customPanel and buttonPanel, so each field keeps its last value; every add must set the
        // gridx, gridy and gridwidth it needs, while insets, weights, fill and anchor carry over.
        GridBagConstraints c = new GridBagConstraints();
        optComputerTime = new JRadioButton("Use computer date/time");
        optComputerTime.setSelected(true);
        optComputerTime.addActionListener(this);
        optComputerTime.setActionCommand(CMD_OPTION_LOCALTIME);
        optCustomTime = new JRadioButton("Use custom date/time - click Synchronize to set");
        optCustomTime.addActionListener(this);
        optCustomTime.setActionCommand(CMD_OPTION_CUSTOMDATETIME);
        optTimeZoneOffset = new JRadioButton("Set time to different time zone");
        optTimeZoneOffset.addActionListener(this);
        optTimeZoneOffset.setActionCommand(CMD_OPTION_TIMEZONE);
        // Grouping makes the three options mutually exclusive; computer time starts selected, and
        // loadSettings later selects the option that matches the stored mode.
        buttonGroup.add(optComputerTime);
        buttonGroup.add(optCustomTime);
        buttonGroup.add(optTimeZoneOffset);
        lblComputerTimeLabel = new JLabel("Computer Time: ");
        // Both labels show a first reading at once; the timer refreshes them every second after
        // that.
        lblComputerTime = new JLabel(tosLocal.getTime(false));
        lblComputerTime.setForeground(Color.BLUE);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 3, 3, 3);


        c.anchor = GridBagConstraints.NORTHWEST;
        add(lblComputerTimeLabel, c);
        c.gridx = 1;
        add(lblComputerTime, c);
        c.gridy = 1;
        c.gridx = 0;
        lblTimeZoneTimeLabel = new JLabel("Adjusted Time: ");
        lblTimeZoneTime = new JLabel(tosAdjusted.getTime(false));
        lblTimeZoneTime.setForeground(Color.BLUE);
        add(lblTimeZoneTimeLabel, c);
        c.gridx = 1;
        add(lblTimeZoneTime, c);
        c.gridy = 2;
        c.gridx = 0;
        c.gridwidth = 2;
        add(optComputerTime, c);
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        add(optCustomTime, c);
        JPanel customPanel = new JPanel();
        customPanel.setLayout(new GridBagLayout());
        lblYears = new JLabel("Year");
        lblMonths = new JLabel("Month");
        lblDays = new JLabel("Day");
        lblHours = new JLabel("Hour");
        lblMinutes = new JLabel("Minute");
        lblSeconds = new JLabel("Second");
        // Inside customPanel the grid restarts at row 0, with the six labels on row 0 and the
        // matching fields below them on row 1, one column each.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        customPanel.add(lblYears, c);
        c.gridx = 1;
        customPanel.add(lblMonths, c);
        c.gridx = 2;
        customPanel.add(lblDays, c);
        c.gridx = 3;
        customPanel.add(lblHours, c);
        c.gridx = 4;
        customPanel.add(lblMinutes, c);
        c.gridx = 5;
        customPanel.add(lblSeconds, c);
        txtYears = new JTextField(4);
        txtMonths = new JTextField(2);
        txtDays = new JTextField(2);
        txtHours = new JTextField(2);
        txtMinutes = new JTextField(2);
        txtSeconds = new JTextField(2);
        c.gridy = 1;
        c.gridx = 0;
        customPanel.add(txtYears, c);
        c.gridx = 1;
        customPanel.add(txtMonths, c);
        c.gridx = 2;
        customPanel.add(txtDays, c);
        c.gridx = 3;
        customPanel.add(txtHours, c);
        c.gridx = 4;
        customPanel.add(txtMinutes, c);
        c.gridx = 5;
        customPanel.add(txtSeconds, c);
        // customPanel then takes row 4 of the outer grid, spanning both columns.
        c.gridy = 4;
        c.gridx = 0;
        c.gridwidth = 2;
        add(customPanel, c);
        synchronizeButton = new JButton("Synchronize");
        synchronizeButton.setToolTipText("Synchronize adjusted time with the time set here");
        synchronizeButton.addActionListener(this);
        synchronizeButton.setActionCommand(CMD_SYNCHRONIZE);
        synchronizeButton.setBorderPainted(false);
        c.gridy = 5;
        c.gridx = 0;
        c.gridwidth = 2;
        add(synchronizeButton, c);
        c.gridy = 6;
        c.gridx = 0;
        c.gridwidth = 2;
        add(optTimeZoneOffset, c);
        //Get available time zones
        cboDesiredTimeZone = new JComboBox();
        // Added before the names from TimeOffsetSettings.getTimeZones, which follow it in the
        // order that list returns them.
        cboDesiredTimeZone.addItem(UNSPECIFIED);
        cboDesiredTimeZone.addActionListener(this);
        cboDesiredTimeZone.setActionCommand(CMD_COMBO_TIMEZONE);
        ArrayList<String> timeZones = TimeOffsetSettings.getTimeZones();
        for (int i = 0; i < timeZones.size(); i++) {
            cboDesiredTimeZone.addItem(timeZones.get(i));
        }
        c.gridy = 7;
        lblDesiredTimeZone = new JLabel("Desired Time Zone:");
        add(lblDesiredTimeZone, c);
        c.gridy = 8;
        add(cboDesiredTimeZone, c);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setActionCommand(CMD_OK);
        cancelButton.setActionCommand(CMD_CANCEL);
        okButton.setBorderPainted(false);
        cancelButton.setBorderPainted(false);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        buttonPanel.add(okButton, c);
        c.gridx = 1;
        buttonPanel.add(cancelButton, c);
        // The button panel sits alone in the right column of row 9; the EAST anchor affects only
        // this add because it is the last one.
        c.gridy = 9;
        c.gridx = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        add(buttonPanel, c);
    }

    /**
     * Routes every event by its action command. Each mode choice builds a fresh TimeOffsetSettings
     * and then enables or disables the custom fields through onRadioButtonChange.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals(TIMER_ACTION_COMMAND)) {
            calculateTime();
        } else if (actionCommand.equals(CMD_OK)) {
            saveSettingsAndClose();
        } else if (actionCommand.equals(CMD_CANCEL)) {
            // Only hides the dialog; exitCode keeps its cancel value and tosAdjusted keeps any
            // change already made.
            parentFrame.setVisible(false);
        } else if (actionCommand.equals(CMD_SYNCHRONIZE)) {
            onSynchronizeClicked();
        } else if (actionCommand.equals(CMD_OPTION_LOCALTIME)) {
            // Computer time drops any offset and zone, so the offset becomes zero and the zone
            // null.
            tosAdjusted = new TimeOffsetSettings(TimeOffsetSettings.USE_LOCALTIME, TimeOffsetSettings.USE_LOCALTIME, 0, null);
            onRadioButtonChange(false);
        } else if (actionCommand.equals(CMD_OPTION_CUSTOMDATETIME)) {
            // Only the first argument changes to the custom mode; offset type, offset and zone
            // carry over from the current settings until Synchronize builds a full custom value
            // from the fields.
            tosAdjusted = new TimeOffsetSettings(TimeOffsetSettings.USE_CUSTOM_DATETIME, tosAdjusted.getOffsetType(), tosAdjusted.getOffset(), tosAdjusted.getTimeZoneString());
            onRadioButtonChange(true);
        } else if (actionCommand.equals(CMD_OPTION_TIMEZONE)) {
            // Reads whatever the combo currently shows, which may be the Unspecified entry, and
            // stores it with a zero offset.
            String desiredTimeZone = cboDesiredTimeZone.getSelectedItem().toString();
            System.out.println(desiredTimeZone);
            tosAdjusted = new TimeOffsetSettings(TimeOffsetSettings.USE_TIMEZONE, TimeOffsetSettings.USE_TIMEZONE, 0L, desiredTimeZone);
            onRadioButtonChange(false);
        } else if (actionCommand.equals(CMD_COMBO_TIMEZONE)) {
            System.out.println("Time zone combo box clicked.");
            // Combo changes only take effect while the time zone option is active (USE_TIMEZONE);
            // otherwise the choice is stored when that radio button is picked.
            if (TimeOffsetSettings.USE_TIMEZONE == tosAdjusted.getOffsetType()) {
                String desiredTimeZone = cboDesiredTimeZone.getSelectedItem().toString();
                System.out.println("Time zone selected: " + desiredTimeZone);
                tosAdjusted = new TimeOffsetSettings(TimeOffsetSettings.USE_TIMEZONE, TimeOffsetSettings.USE_TIMEZONE, 0L, desiredTimeZone);
            }
        }
    }

    /**
     * Enables the six date/time fields and Synchronize only for the custom option; the other two
     * modes pass false and disable them.
     */
    private void onRadioButtonChange(boolean custom) {
        txtYears.setEnabled(custom);
        txtMonths.setEnabled(custom);
        txtDays.setEnabled(custom);
        txtHours.setEnabled(custom);
        txtMinutes.setEnabled(custom);
        txtSeconds.setEnabled(custom);
        synchronizeButton.setEnabled(custom);
    }

    private void invalidCustomDateMessage(String errorMessage) {
        String title = "Invalid Date";
        JOptionPane.showMessageDialog(this, errorMessage, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Does nothing unless the custom option is selected. Fields are checked in the order year,
     * month, day, hour, minute, second; the first field that fails shows a warning and returns, so
     * later fields go unchecked and tosAdjusted stays unchanged.
     */
    private void onSynchronizeClicked() {
        //Store the custom values
        if (optCustomTime.isSelected()) {
            //Load the custom values
            int theYear = 0;
            int theMonth = 0;
            int theDay = 0;
            int theHour = 0;
            int theMinute = 0;
            int theSeconds = 0;
            try { //Catch anything unexpected while reading the fields
                //Year - must be between 2000 and 2100
                String errorMessage = "Year must be a number from 2000 to 2100.";
                try {
                    String ytxt = txtYears.getText();
                    ytxt.trim();
                    theYear = Integer.parseInt(ytxt);
                    // Year is checked before month and day because the February limit below
                    // depends on it.
                    if (theYear < 2000 || theYear > 2100) {
                        invalidCustomDateMessage("Year must be a number from 2000 to 2100.");
                        return;
                    }
                } catch (Exception ex) {
                    invalidCustomDateMessage(errorMessage);
                    return;
                }
                //Month
                errorMessage = "Month must be a number from 1 to 12.";
                try {
                    String mtxt = txtMonths.getText();
                    mtxt.trim();
                    theMonth = Integer.parseInt(mtxt);
                    //Confirm legitimate month number is used
                    if (theMonth < 1 || theMonth > 12) {
                        invalidCustomDateMessage(errorMessage);
                        return;
                    }
                } catch (Exception ex) {
                    invalidCustomDateMessage(errorMessage);
                    return;
                }
                //Day - Default of 31 days for jan, march, may, july, august, oct, dec                          
                int maxDays = 31;
                // Month has already passed its 1 to 12 check here, since maxDays is derived from
                // it.
                if ((9 == theMonth) || (4 == theMonth) || (6 == theMonth) || (11 == theMonth)) {
                    maxDays = 30; //Sep, April, June, November
                }
                if (2 == theMonth) { //Feb            
                    maxDays = 28;
                    // Within the accepted range of 2000 to 2100, a year divisible by 4 counts as a
                    // leap year except 2100: 2028 gives 29 days and 2100 gives 28.
                    if (((0 == (theYear % 4)) && (2100 != theYear))) {
                        maxDays = 29;
                    }
                }
                // The message is built after maxDays so that it names the limit for the chosen
                // month, for example 30 for month 4.
                errorMessage = "Day must be a number from 1 to " + maxDays;
                try {
                    String dtxt = txtDays.getText();
                    dtxt.trim();
                    theDay = Integer.parseInt(dtxt);
                    //Confirm legitimate day is used
                    if (theDay < 1 || theDay > maxDays) {
                        invalidCustomDateMessage(errorMessage);
                        return;
                    }
                } catch (Exception ex) {
                    invalidCustomDateMessage(errorMessage);
                    return;
                }
                //Hour                
                errorMessage = "Hour must be a number from 0 to 23.";
                try {
                    String htxt = txtHours.getText();
                    htxt.trim();
                    theHour = Integer.parseInt(htxt);
                    //Confirm legitimate hour is set
                    if (theHour < 0 || theHour > 23) {
                        invalidCustomDateMessage("Hour must be a number from 0 to 23.");
                        return;
                    }
                } catch (Exception ex) {
                    invalidCustomDateMessage("Hour must be a number from 0 to 23.");
                    return;
                }
                //Minute
                errorMessage = "Minute must be a number from 0 to 59.";
                try {
                    String mtxt = txtMinutes.getText();
                    mtxt.trim();
                    theMinute = Integer.parseInt(mtxt);
                    //Confirm legitimate minute is set
                    if (theMinute < 0 || theMinute > 59) {
                        invalidCustomDateMessage("Minute must be a number from 0 to 59.");
                        return;
                    }
                } catch (Exception ex) {
                    invalidCustomDateMessage("Minute must be a number from 0 to 59.");
                    return;
                }

                //Seconds
                errorMessage = "Second must be a number from 0 to 59.";
                try {
                    String stxt = txtSeconds.getText();
                    stxt.trim();
                    theSeconds = Integer.parseInt(stxt);
                    //Confirm legitimate seconds is set
                    if (theSeconds < 0 || theSeconds > 59) {
                        invalidCustomDateMessage("Second must be a number from 0 to 59.");
                        return;
                    }
                } catch (Exception ex) {
                    invalidCustomDateMessage("Second must be a number from 0 to 59.");
                    return;
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());
                invalidCustomDateMessage("Please enter numbers in all fields.");
                return;
            }
            // Reached only when all six values have passed; the six-argument constructor replaces
            // the previous settings outright.
            tosAdjusted = new TimeOffsetSettings(theYear, theMonth, theDay, theHour, theMinute, theSeconds);
            return;
        } //Only do stuff when custom date/time option is selected
    }

    /**
     * javax.swing.Timer runs its action on the Swing event thread, so calculateTime can update the
     * labels directly; the timer is not kept in a field.
     */
    private void startTimeCounter() {
        //Set up timer
        //That calls actionPerformed( ) once per second (1000 milliseconds)
        Timer timer = new Timer(1000, this);
        timer.setActionCommand(TIMER_ACTION_COMMAND);
        timer.start();
    }

    /**
     * Refreshes both clock labels on each tick; the adjusted label reflects whatever tosAdjusted
     * holds at that moment, so a mode change shows within about a second.
     */
    private void calculateTime() {
        lblComputerTime.setText(tosLocal.getTime(false));
        lblTimeZoneTime.setText(tosAdjusted.getTime(false));
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Sets the OK code before hiding, so the code is already in place by the time the dialog is no
     * longer visible.
     */
    private void saveSettingsAndClose() {
        exitCode = EXITCODE_OK;
        parentFrame.setVisible(false);
    }

    /**
     * Rebuilds the settings from their type, offset and zone, passing the mode as both of the
     * first two constructor arguments. It then selects the matching radio button and enables the
     * custom fields only for USE_CUSTOM_DATETIME.
     */
    private void loadSettings() {
        int mode = tosAdjusted.getOffsetType();
        long offset = tosAdjusted.getOffset();
        String timeZoneString = tosAdjusted.getTimeZoneString();
        // The rebuilt copy uses the stored mode for both of the first two arguments, so a
        // different second value in the passed settings is not carried over.
        TimeOffsetSettings tos = new TimeOffsetSettings(mode, mode, offset, timeZoneString);
        System.out.println(tosAdjusted.toString());
        System.out.println(tos.toString());
        try {
            // If selecting the stored zone name throws, the combo falls back to index 0, the
            // Unspecified entry.
            cboDesiredTimeZone.setSelectedItem(tos.getTimeZoneString());
        } catch (Exception ex) {
            System.out.println(ex.toString());
            cboDesiredTimeZone.setSelectedIndex(0);
        }
        // Switches on the original mode; a mode that matches none of the three cases leaves
        // computer time selected and tosAdjusted as passed in.
        switch (tosAdjusted.getOffsetType()) {
            case TimeOffsetSettings.USE_LOCALTIME:
                optComputerTime.setSelected(true);
                tosAdjusted = tos;
                onRadioButtonChange(false);
                break;
            case TimeOffsetSettings.USE_CUSTOM_DATETIME:
                try {
                    // Expects the text from getTime(true) as a date and a time joined by T, with
                    // hyphens inside the date and colons inside the time, and fills year, month,
                    // day, hour, minute and second in that order. If the text has another shape,
                    // the exception is caught, fields already filled keep their new text, and the
                    // custom option is still selected.
                    String dt = tos.getTime(true);
                    System.out.println(dt);
                    String[] dts = dt.split("T");
                    String[] date = dts[0].split("-");
                    String[] time = dts[1].split(":");
                    txtYears.setText(date[0]);
                    txtMonths.setText(date[1]);
                    txtDays.setText(date[2]);
                    txtHours.setText(time[0]);
                    txtMinutes.setText(time[1]);
                    txtSeconds.setText(time[2]);
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
                optCustomTime.setSelected(true);
                tosAdjusted = tos;
                onRadioButtonChange(true);

                break;
            case TimeOffsetSettings.USE_TIMEZONE:
                optTimeZoneOffset.setSelected(true);
                tosAdjusted = tos;
                onRadioButtonChange(false);
                break;
        }
    }
}
