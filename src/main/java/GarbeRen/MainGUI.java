package GarbeRen;

import ElvaBex.PlotView;
import ElvaBex.PlotViewOwner;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The program's main window: the list of loggers, the state of the one picked, and a
 * place for each job.
 */
public class MainGUI extends JFrame implements ActionListener, ListSelectionListener,
        ConnectionListener, PlotViewOwner {

    static final String COMMAND_CONNECT = "CONNECT";
    static final String COMMAND_ABORT = "ABORT";
    static final String COMMAND_EXIT = "EXIT";

    ProgramSettings ps;
    ConnectionManager connectionManager;
    AbortableOperationsList abortableOperations = new AbortableOperationsList();
    Vector<PlotView> plotViews = new Vector<PlotView>();

    DefaultListModel<DeviceListEntry> deviceListModel = new DefaultListModel<DeviceListEntry>();
    JList<DeviceListEntry> deviceList = new JList<DeviceListEntry>(deviceListModel);
    JTextArea statusArea = new JTextArea(18, 48);
    JProgressBar progressBar = new JProgressBar(0, 100);
    JLabel statusLine = new JLabel(" ");
    JToolBar toolBar = new JToolBar();

    /** The buttons that work on the picked logger; off while a job runs. */
    Vector<JButton> loggerButtons = new Vector<JButton>();

    /** The logger that is picked, or null. */
    DeviceListEntry picked = null;

    public MainGUI(ProgramSettings programSettings) {
        super("SBE56 Temperature Logger");
        ps = programSettings;
        setIconImage(images.Res.getImage(images.Res.SBELOGO_TITLE_BARS));
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        toolBar.setFloatable(false);
        loggerButtons.add(addToolBarButton("Connect", COMMAND_CONNECT, "Check the picked logger", "Connect.png"));
        toolBar.addSeparator();
        addToolBarButton("Abort", COMMAND_ABORT, "Stop what runs", "Terminate.png");

        deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        deviceList.addListSelectionListener(this);
        statusArea.setEditable(false);
        statusArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(deviceList), new JScrollPane(statusArea));
        split.setDividerLocation(180);

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(progressBar, BorderLayout.NORTH);
        bottom.add(statusLine, BorderLayout.SOUTH);

        getContentPane().add(toolBar, BorderLayout.PAGE_START);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.PAGE_END);
        pack();
        setLocationRelativeTo(null);
        enableLoggerButtons(false);

        connectionManager = new ConnectionManager(this, ps);
        connectionManager.requestStartUSB_Discovery();
    }

    /**
     * Adds a toolbar button with the icon of that name in each state.
     */
    JButton addToolBarButton(String label, String command, String toolTip, String icon) {
        ButtonWithLabel button = new ButtonWithLabel(label, command, toolTip,
                "normal/32x32/" + icon, "disabled/32x32/" + icon, "hot/32x32/" + icon);
        button.addActionListener(this);
        toolBar.add(button);
        return button;
    }

    /**
     * Shows a panel in a modal dialog, as UploadDataGUI shows its calendar. The panel hides
     * the dialog when it is done; closing the window does the same.
     */
    JDialog makeDialog(String title) {
        JDialog dialog = new JDialog(this, title, Dialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.setIconImage(images.Res.getImage(images.Res.SBELOGO_TITLE_BARS));
        return dialog;
    }

    void showDialog(JDialog dialog, java.awt.Container panel) {
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        dialog.dispose();
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (COMMAND_CONNECT.equals(command)) {
            verifyPicked();
        } else if (COMMAND_ABORT.equals(command)) {
            abort();
        } else if (COMMAND_EXIT.equals(command)) {
            exit();
        }
    }

    /** Picking a logger checks it. */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        picked = deviceList.getSelectedValue();
        ps.setInstrumentState(null);
        statusArea.setText("");
        enableLoggerButtons(false);
        verifyPicked();
    }

    void verifyPicked() {
        if (null != picked) {
            setStatus(0, "Checking " + picked);
            connectionManager.requestVerifyDevice(picked);
        }
    }

    void abort() {
        connectionManager.requestAbort();
        abortableOperations.AbortAll();
    }

    /** Stops what runs, closes the plots and keeps the settings. */
    void exit() {
        abort();
        for (PlotView pv : new Vector<PlotView>(plotViews)) {
            pv.dispose();
        }
        ps.saveSettings();
        dispose();
        System.exit(0);
    }

    void enableLoggerButtons(boolean enable) {
        for (JButton b : loggerButtons) {
            b.setEnabled(enable && null != picked);
        }
    }

    /** Shows progress and a status line; may be called off the Swing thread. */
    void setStatus(final int percent, final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(percent);
                if (null != message) {
                    statusLine.setText(message);
                }
            }
        });
    }

    //////////////////// ConnectionListener

    public void deviceListChangedEx(Vector<DeviceListEntry> newList) {
        DeviceListEntry oldPick = picked;
        deviceListModel.clear();
        DeviceListEntry newPick = null;
        for (DeviceListEntry dle : newList) {
            deviceListModel.addElement(dle);
            if (null != oldPick && dle.equals(oldPick)) {
                newPick = dle;
            }
        }
        if (null != newPick) {
            deviceList.setSelectedValue(newPick, true);
        } else if (null != oldPick) {
            setStatus(0, oldPick + " has gone");
        }
    }

    public void timeOutIncrement(long maxTimeOut, long currentTime) {
        int percent = (maxTimeOut <= 0) ? 0 : (int) Math.min(100, 100 * currentTime / maxTimeOut);
        setStatus(percent, null);
    }

    public void deviceVerified(Date deviceConfigTime, Boolean deviceOK, DeviceListEntry dle) {
        if (dle != picked) {
            return;
        }
        ParseReply pr = dle.getDeviceReply().getParsedReply();
        if (deviceOK) {
            ps.setInstrumentState(pr);
            statusArea.setText(describe(pr));
            setStatus(100, dle + " checked at " + deviceConfigTime);
        } else {
            ps.setInstrumentState(null);
            statusArea.setText(dle + " could not be checked." + System.getProperty("line.separator")
                    + pr.getParseErrors());
            setStatus(0, dle + " could not be checked");
        }
        enableLoggerButtons(deviceOK);
    }

    /** The state of a checked logger, as the status area shows it. */
    String describe(ParseReply pr) {
        StringBuilder sb = new StringBuilder();
        String nl = System.getProperty("line.separator");
        sb.append("Serial number:    ").append(pr.getSerialNumber()).append(nl);
        sb.append("Model:            ").append(pr.getModelNumber()).append(nl);
        sb.append("Firmware:         ").append(pr.getFirmwareVersion()).append(nl);
        sb.append("Logger clock:     ").append(pr.getTimeValue()).append(nl);
        sb.append("Computer clock:   ").append(ps.getTime(false)).append(nl);
        sb.append("Sample interval:  ").append(pr.getFormattedSamplePeriod()).append(" s").append(nl);
        sb.append("Cal date:         ").append(pr.getCalDate()).append(nl);
        for (int i = 0; i < 4; i++) {
            sb.append("a").append(i).append(":               ").append(pr.getTValue(i)).append(nl);
        }
        sb.append("Samples:          ").append(pr.getSamplesInMemory()).append(nl);
        sb.append("Bytes used:       ").append(pr.getBytesInMemory()).append(nl);
        try {
            MemoryEndurance me = new MemoryEndurance(Integer.parseInt(pr.getBytesInMemory()),
                    Integer.parseInt(pr.getSamplesInMemory()), Integer.parseInt(pr.getBytesFree()),
                    pr.GetSampleIntervalSeconds(), true);
            sb.append("Memory remaining: ").append(me.getPercentMemoryRemaining()).append(" %, ")
                    .append(me.getMemoryEndurance()).append(nl);
        } catch (NumberFormatException ex) {
            sb.append("Memory remaining: ").append(ParseReply.NOT_SET).append(nl);
        }
        BatteryEndurance be = new BatteryEndurance(pr.getBatteryInstallTimeSecY2K(), pr.getBatterySamples(),
                pr.GetSampleIntervalSeconds(), pr.getInstrumentTimeSecY2K());
        sb.append("Battery:          ").append(be.getPercentBatteryLife()).append(" %, ")
                .append(be.getBatteryEndurance()).append(nl);
        sb.append("Events:           ").append(pr.getNumberOfEvents()).append(nl);
        if (pr.setDelayedSampleDateSupported) {
            sb.append("Delayed start:    ").append(pr.getDelayStartTime()).append(nl);
        }
        return sb.toString();
    }

    public void configurationEvent(int percentComplete, String message) {
        setStatus(percentComplete, message);
    }

    public void dataUploaded(int percentComplete, String message, UploadParameters params) {
        setStatus(percentComplete, message);
    }

    public void enableOperations(final Boolean isEnabled) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                enableLoggerButtons(isEnabled);
            }
        });
    }

    //////////////////// PlotViewOwner

    public void addPlotView(PlotView pv) {
        plotViews.add(pv);
    }

    /** Forgets the plot windows that have been closed. */
    public void closingPlotView(int nID) {
        for (PlotView pv : new Vector<PlotView>(plotViews)) {
            if (!pv.isDisplayable()) {
                plotViews.remove(pv);
            }
        }
    }

    /**
     * Starts the program: the settings from ProgramSettings.xml in the working folder, the
     * error log as they say, and the main window.
     */
    public static void main(String[] args) {
        final ProgramSettings ps = new ProgramSettings(ProgramSettings.DEFAULT_FILE_NAME);
        ErrorLog.SetParameters(ps.getErrorLogPath(), ps.getKeepErrorLog());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainGUI(ps).setVisible(true);
            }
        });
    }
}
