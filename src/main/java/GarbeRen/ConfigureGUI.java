/*
 * Builds the Configure form from a checked logger's reply. On OK it turns the boxes and fields
 * into a ConfigureDeviceParams in params and hides the dialog; Cancel hides it with params null.
 * The caller shows the panel in a modal dialog and reads params once the dialog is hidden. Time
 * settings are edited in a nested dialog and saved to the program settings at once, whether or not
 * OK is pressed later.
 */
package GarbeRen;

import MireVan.SBEDateTime;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the parameters that configure a logger: sample interval, clock, memory, events,
 * battery date and when sampling starts.
 */
public class ConfigureGUI extends JPanel implements ActionListener {

    private static final String COMMAND_OK = "ok";
    private static final String COMMAND_CANCEL = "cancel";
    private static final String COMMAND_TIME_SETTINGS = "time settings";

    /**
     * The program settings; onTimeSettings reads the time offset settings from them and writes the
     * accepted ones back.
     */
    ProgramSettings programSettings;
    /**
     * The dialog that holds this panel; OK and Cancel hide it, and that ends the caller's modal
     * wait.
     */
    JDialog parentDialog;
    /**
     * Taken once from the reply; when false, both start options and the date field are disabled,
     * and onOK sends neither a start time nor start-on-unplug.
     */
    boolean delayedStartSupported;

    /** What the user chose; null until OK is pressed. */
    ConfigureDeviceParams params = null;

    JCheckBox checkSampleInterval = new JCheckBox("Set sample interval (seconds, 0 for 0.5 s):");
    JTextField textSampleInterval = new JTextField(8);
    JCheckBox checkSetTime = new JCheckBox("Set the logger's clock");
    JButton buttonTimeSettings = new JButton("Time settings...");
    JCheckBox checkClearMemory = new JCheckBox("Clear memory");
    JCheckBox checkClearEvents = new JCheckBox("Clear events");
    JCheckBox checkBatteryDate = new JCheckBox("Set the battery date (new battery)");
    JCheckBox checkStartOnUnplug = new JCheckBox("Start sampling when the USB cable is unplugged");
    JCheckBox checkDelayedStart = new JCheckBox("Delayed start at (yyyy-MM-ddTHH:mm:ss):");
    JTextField textDelayedStart = new JTextField(16);

    /**
     * @param pr the checked logger's replies, which give the present settings
     */
    public ConfigureGUI(ProgramSettings ps, JDialog dialog, ParseReply pr) {
        programSettings = ps;
        parentDialog = dialog;
        delayedStartSupported = pr.setDelayedSampleDateSupported;
        setLayout(new GridBagLayout());

        // The cast drops the fraction, so an interval of 0.5 s shows as "0", as the checkbox label
        // describes, and 2.9 s would show as "2".
        textSampleInterval.setText("" + (int) pr.GetSampleIntervalSeconds());
        // The two start options begin as opposites: start-on-unplug when the reply's delay start
        // time equals USB_DISCONNECT, otherwise delayed start with the reply's start time written
        // out by SBEDateTime.
        checkStartOnUnplug.setSelected(ParseReply.USB_DISCONNECT.equals(pr.getDelayStartTime()));
        checkDelayedStart.setSelected(!checkStartOnUnplug.isSelected());
        textDelayedStart.setText(checkDelayedStart.isSelected()
                ? new SBEDateTime(pr.getDelayStartTimeSecY2K()).toString() : "");
        checkStartOnUnplug.setEnabled(delayedStartSupported);
        checkDelayedStart.setEnabled(delayedStartSupported);
        textDelayedStart.setEnabled(delayedStartSupported);
        // These checkboxes get no action command, so their events carry the checkbox label and
        // reach the source checks at the end of actionPerformed.
        checkStartOnUnplug.addActionListener(this);
        checkDelayedStart.addActionListener(this);

        // One constraints object is shared by every row; addRow moves gridy down after each row,
        // so the rows' order here is their order on screen.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        addRow(c, checkSampleInterval, textSampleInterval);
        buttonTimeSettings.setActionCommand(COMMAND_TIME_SETTINGS);
        buttonTimeSettings.addActionListener(this);
        addRow(c, checkSetTime, buttonTimeSettings);
        addRow(c, checkClearMemory, null);
        addRow(c, checkClearEvents, null);
        addRow(c, checkBatteryDate, null);
        addRow(c, checkStartOnUnplug, null);
        addRow(c, checkDelayedStart, textDelayedStart);

        JPanel buttons = new JPanel();
        ButtonWithLabel buttonOK = new ButtonWithLabel("OK", COMMAND_OK, "Configure the logger",
                images.Res.APPLY_32X32_NORMAL, images.Res.APPLY_32X32_DISABLED, images.Res.APPLY_32X32_HOT);
        ButtonWithLabel buttonCancel = new ButtonWithLabel("Cancel", COMMAND_CANCEL, "Close without changes",
                images.Res.CANCEL_32X32_NORMAL, images.Res.CANCEL_32X32_DISABLED, images.Res.CANCEL_32X32_HOT);
        buttonOK.addActionListener(this);
        buttonCancel.addActionListener(this);
        buttons.add(buttonOK);
        buttons.add(buttonCancel);
        // gridy has already moved past the last row, so the button panel spans both columns below
        // the form.
        c.gridx = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.CENTER;
        add(buttons, c);
    }

    /**
     * Puts left in column 0 and the optional right component in column 1, then moves to the next
     * row.
     */
    private void addRow(GridBagConstraints c, java.awt.Component left, java.awt.Component right) {
        c.gridx = 0;
        add(left, c);
        if (null != right) {
            c.gridx = 1;
            add(right, c);
        }
        c.gridy++;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (COMMAND_OK.equals(command)) {
            onOK();
        } else if (COMMAND_CANCEL.equals(command)) {
            params = null;
            parentDialog.setVisible(false);
        } else if (COMMAND_TIME_SETTINGS.equals(command)) {
            onTimeSettings();
        } else if (e.getSource() == checkStartOnUnplug && checkStartOnUnplug.isSelected()) {
            checkDelayedStart.setSelected(false);
        } else if (e.getSource() == checkDelayedStart && checkDelayedStart.isSelected()) {
            checkStartOnUnplug.setSelected(false);
        }
    }

    /**
     * Shows the time settings; what is chosen there is kept in the program settings and is
     * the time the clock is set to.
     */
    private void onTimeSettings() {
        JDialog dialog = new JDialog(parentDialog, "Time Settings", Dialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        DateTimeGUI dtg = new DateTimeGUI(dialog, programSettings.getTimeOffsetSettings());
        dialog.setContentPane(dtg);
        dialog.pack();
        dialog.setIconImage(images.Res.getImage(images.Res.SBELOGO_TITLE_BARS));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // setVisible returned only after the modal dialog was hidden, so the result can be read
        // here and the window freed.
        dialog.dispose();
        // Only an OK exit changes the kept time settings, and they are saved to disk straight
        // away.
        if (DateTimeGUI.EXITCODE_OK == dtg.getExitCode()) {
            programSettings.setTimeOffsetSettings(dtg.getAdjustedSettings());
            programSettings.saveSettings();
        }
    }

    private void onOK() {
        ConfigureDeviceParams p = new ConfigureDeviceParams();
        // The try covers only the two parses. If either fails, a warning is shown and the method
        // returns, leaving the dialog open and params as it was.
        try {
            p.setSampleInterval = checkSampleInterval.isSelected();
            if (p.setSampleInterval) {
                // Surrounding spaces are trimmed, so " 30 " gives 30; text that is not a whole
                // number lands in the catch.
                p.sampleInterval = Integer.parseInt(textSampleInterval.getText().trim());
            }
            p.setDelayedSampleDateSupported = delayedStartSupported;
            // Both start choices depend on delayedStartSupported, so a logger without support gets
            // neither, even if a box was left selected.
            p.startSamplingOnUSB_Disconnect = delayedStartSupported && checkStartOnUnplug.isSelected();
            if (delayedStartSupported && checkDelayedStart.isSelected()) {
                p.startSamplingAt = new SBEDateTime(textDelayedStart.getText().trim());
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Please check the sample interval and the start time.",
                    "Configure", JOptionPane.WARNING_MESSAGE);
            return;
        }
        p.setTime = checkSetTime.isSelected();
        p.clearMemory = checkClearMemory.isSelected();
        p.clearEvents = checkClearEvents.isSelected();
        p.setBatteryDate = checkBatteryDate.isSelected();
        // params is set only after every value was read, so the caller sees either a complete set
        // of choices or null.
        params = p;
        parentDialog.setVisible(false);
    }
}
