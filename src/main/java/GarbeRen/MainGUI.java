/*
 * Builds the main window: the list of loggers found by the ConnectionManager, a text area that
 * describes the picked one, a progress bar with a status line, and a toolbar and menus whose
 * commands open modal dialogs or send requests to the connection manager. Picking a logger turns
 * the logger buttons off and asks for a check; deviceVerified fills the status area and turns them
 * back on, and enableOperations does the same when a job ends. Listener callbacks may arrive off
 * the Swing thread, so they report through setStatus, which posts to it. Loading coefficients
 * spans several callbacks: loadCoefficients sets a flag, configurationEvent keeps the last
 * message, enableOperations writes the record and checks the logger again, and deviceVerified
 * shows the outcome.
 */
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
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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
        ConnectionListener, PlotViewOwner, FirmwareLoaderListener, CalSortListener, DataConversionListener {

    static final String COMMAND_CONNECT = "CONNECT";
    static final String COMMAND_CONFIGURE = "CONFIGURE";
    static final String COMMAND_LOAD_COEFFICIENTS = "LOAD_COEFFICIENTS";
    static final String COMMAND_SHOW_COEFFICIENTS = "SHOW_COEFFICIENTS";
    static final String COMMAND_EVENT_LIST = "EVENT_LIST";
    static final String COMMAND_TERMINAL = "TERMINAL";
    static final String COMMAND_LOAD_FIRMWARE = "LOAD_FIRMWARE";
    static final String COMMAND_UPLOAD = "UPLOAD";
    static final String COMMAND_UPLOAD_ALL = "UPLOAD_ALL";
    static final String COMMAND_UPLOAD_RANGE = "UPLOAD_RANGE";
    static final String COMMAND_ELECTRICAL_TEST = "ELECTRICAL_TEST";
    static final String COMMAND_ABORT = "ABORT";
    static final String COMMAND_EXIT = "EXIT";
    static final String COMMAND_EXPORT = "EXPORT";
    static final String COMMAND_SORT = "SORT";
    static final String COMMAND_PLOT = "PLOT";
    static final String COMMAND_SORT_OPTIONS = "SORT_OPTIONS";
    static final String COMMAND_CHECK_COEFFICIENTS = "CHECK_COEFFICIENTS";
    static final String COMMAND_BATH_TABLE = "BATH_TABLE";
    static final String COMMAND_VERIFY = "VERIFY";
    static final String COMMAND_DIAGNOSTICS = "DIAGNOSTICS";

    ProgramSettings ps;
    ConnectionManager connectionManager;
    /**
     * Shared with the export dialog and the firmware loader; abort() calls AbortAll on it.
     */
    AbortableOperationsList abortableOperations = new AbortableOperationsList();
    /**
     * Filled by addPlotView, pruned in closingPlotView, and each plot in it is disposed by exit().
     */
    Vector<PlotView> plotViews = new Vector<PlotView>();

    DefaultListModel<DeviceListEntry> deviceListModel = new DefaultListModel<DeviceListEntry>();
    JList<DeviceListEntry> deviceList = new JList<DeviceListEntry>(deviceListModel);
    JTextArea statusArea = new JTextArea(18, 48);
    JProgressBar progressBar = new JProgressBar(0, 100);
    JLabel statusLine = new JLabel(" ");
    JToolBar toolBar = new JToolBar();
    JMenuBar menuBar = new JMenuBar();
    JMenu loggerMenu = new JMenu("Logger");
    JMenu calibrationMenu = new JMenu("Calibration");
    JMenu toolsMenu = new JMenu("Tools");

    /** The buttons that work on the picked logger; off while a job runs. */
    Vector<javax.swing.AbstractButton> loggerButtons = new Vector<javax.swing.AbstractButton>();

    /** The logger that is picked, or null. */
    DeviceListEntry picked = null;

    /** True while coefficients are being loaded; the last message is the result. */
    boolean loadingCoefficients = false;
    /**
     * The last non-null message from configurationEvent; loadCoefficients clears it at the start,
     * and it becomes the record of the load.
     */
    String lastConfigurationMessage = "";

    /** How loading coefficients ended, kept on the status line by the check that follows. */
    String loadResult = "";

    /** The last upload message, which says how an upload ended. */
    String lastUploadMessage = "";

    public MainGUI(ProgramSettings programSettings) {
        super("SBE56 Temperature Logger");
        ps = programSettings;
        setIconImage(images.Res.getImage(images.Res.SBELOGO_TITLE_BARS));
        // The close button does nothing by itself; the window listener routes it through exit(),
        // so jobs are aborted and settings are saved first.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        toolBar.setFloatable(false);
        // Buttons put in loggerButtons are enabled only when a logger is picked and no job has
        // them switched off.
        loggerButtons.add(addToolBarButton("Connect", COMMAND_CONNECT, "Check the picked logger", "Connect.png"));
        loggerButtons.add(addToolBarButton("Upload", COMMAND_UPLOAD, "Upload the logger's memory", "Upload.png"));
        loggerButtons.add(addToolBarButton("Configure", COMMAND_CONFIGURE, "Sampling, clock, memory and start", "Configuration.png"));
        loggerButtons.add(addToolBarButton("Coefficients", COMMAND_SHOW_COEFFICIENTS, "Show the logger's coefficients", "Datasheet.png"));
        loggerButtons.add(addToolBarButton("Firmware", COMMAND_LOAD_FIRMWARE, "Load firmware", "Chip.png"));
        toolBar.addSeparator();
        // Plot, Export and Sort are kept out of loggerButtons, so they work without a picked
        // logger.
        addToolBarButton("Plot", COMMAND_PLOT, "Plot an upload file", "Display.png");
        addToolBarButton("Export", COMMAND_EXPORT, "Export an upload file", "Export table.png");
        addToolBarButton("Sort", COMMAND_SORT, "Sort calibration data", "Sorting 1-9.png");
        toolBar.addSeparator();
        loggerButtons.add(addMenuItem(loggerMenu, "Load coefficients...", COMMAND_LOAD_COEFFICIENTS));
        loggerButtons.add(addMenuItem(loggerMenu, "Event list", COMMAND_EVENT_LIST));
        loggerButtons.add(addMenuItem(loggerMenu, "Terminal", COMMAND_TERMINAL));
        loggerMenu.addSeparator();
        loggerButtons.add(addMenuItem(loggerMenu, "Upload all loggers...", COMMAND_UPLOAD_ALL));
        loggerButtons.add(addMenuItem(loggerMenu, "Upload range...", COMMAND_UPLOAD_RANGE));
        loggerButtons.add(addMenuItem(loggerMenu, "Electrical test...", COMMAND_ELECTRICAL_TEST));
        menuBar.add(loggerMenu);
        loggerButtons.add(addMenuItem(calibrationMenu, "Check coefficients...", COMMAND_CHECK_COEFFICIENTS));
        loggerButtons.add(addMenuItem(calibrationMenu, "Verify...", COMMAND_VERIFY));
        calibrationMenu.addSeparator();
        addMenuItem(calibrationMenu, "Bath table...", COMMAND_BATH_TABLE);
        addMenuItem(calibrationMenu, "Sort options...", COMMAND_SORT_OPTIONS);
        menuBar.add(calibrationMenu);
        addMenuItem(toolsMenu, "Diagnostics...", COMMAND_DIAGNOSTICS);
        toolsMenu.addSeparator();
        addMenuItem(toolsMenu, "Exit", COMMAND_EXIT);
        menuBar.add(toolsMenu);
        setJMenuBar(menuBar);
        // Abort is last on the toolbar and is never in loggerButtons, so it stays enabled while a
        // job runs.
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
        // Nothing is picked yet, so the logger buttons start off.
        enableLoggerButtons(false);

        // The manager gets this window as its listener, and it is created after every control is
        // built so its reports have somewhere to go.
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

    JMenuItem addMenuItem(JMenu menu, String label, String command) {
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(command);
        item.addActionListener(this);
        menu.add(item);
        return item;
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
        // The dialog is modal, so this call returns only when the panel or the close button hides
        // it; callers read the panel's result after showDialog.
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
        } else if (COMMAND_EXPORT.equals(command)) {
            JDialog dialog = makeDialog("Export");
            showDialog(dialog, new ExportGUI(ps, dialog, abortableOperations));
        } else if (COMMAND_PLOT.equals(command)) {
            // The dialog edits the kept plot settings in place; the plots it opens report here.
            ps.getPlotSettings().setPlotViewOwner(this);
            ElvaBex.PlotSetupGuiGenius.displayPlotSetupGUI(this, ps.getPlotSettings(), null, ps.getLastUploadFiles());
            ps.saveSettings();
        } else if (COMMAND_SORT.equals(command)) {
            JDialog dialog = makeDialog("Sort Calibration Data");
            showDialog(dialog, new SortCalGUI(ps, dialog, this, ps.getSortOptions()));
        } else if (COMMAND_CHECK_COEFFICIENTS.equals(command)) {
            JDialog dialog = makeDialog("Check Coefficients");
            showDialog(dialog, new CheckCoefficientsGUI(ps, dialog, this, ps.getSortOptions()));
        } else if (COMMAND_BATH_TABLE.equals(command)) {
            JDialog dialog = makeDialog("Bath Table");
            ProgramSettingsGUI bathTable = new ProgramSettingsGUI(ps, dialog);
            showDialog(dialog, bathTable);
            // The bath table changes are saved after the dialog closes, however it was closed.
            bathTable.saveChanges();
        } else if (COMMAND_SORT_OPTIONS.equals(command)) {
            JDialog dialog = makeDialog("Sort Options");
            showDialog(dialog, new SortOptionsPanel(ps.getSortOptions(), dialog));
            // The sort options are saved after the dialog closes, whichever way it was closed.
            ps.saveSettings();
        } else if (COMMAND_DIAGNOSTICS.equals(command)) {
            JDialog dialog = makeDialog("Diagnostics");
            showDialog(dialog, new DiagnosticsGUI(dialog));
            // Reads the error log's path and flag as the diagnostics dialog left them and stores
            // them in the settings.
            keepErrorLogSettings();
        } else if (null == picked) {
            return;
        } else if (COMMAND_CONFIGURE.equals(command)) {
            ConfigureGUI cg = new ConfigureGUI(ps, makeDialog("Configure " + picked), picked.getDeviceReply().getParsedReply());
            showDialog(cg.parentDialog, cg);
            // params is still null after Cancel, after the window's close button, or when OK found
            // a bad value and the user closed the dialog.
            if (null != cg.params) {
                configure(cg.params);
            }
        } else if (COMMAND_LOAD_COEFFICIENTS.equals(command)) {
            File file = chooseFile(ps.getSortOptions().getCalPathRoot(), "cal", "Calibration files");
            if (null != file) {
                loadCoefficients(file);
            }
        } else if (COMMAND_SHOW_COEFFICIENTS.equals(command)) {
            JDialog dialog = makeDialog("Coefficients of " + picked);
            showDialog(dialog, new CoefficientGUI(ps, dialog, ps.getSortOptions()));
        } else if (COMMAND_EVENT_LIST.equals(command)) {
            JDialog dialog = makeDialog("Events of " + picked);
            showDialog(dialog, new ErrorList(ps, dialog, picked.getDeviceReply().getParsedReply()));
        } else if (COMMAND_TERMINAL.equals(command)) {
            JDialog dialog = makeDialog("Terminal - " + picked);
            showDialog(dialog, new TerminalWindowGUI(ps, dialog, connectionManager, picked));
        } else if (COMMAND_LOAD_FIRMWARE.equals(command)) {
            File file = chooseFile(null, "txt", "Firmware files");
            if (null != file) {
                loadFirmware(file.getPath());
            }
        } else if (COMMAND_UPLOAD.equals(command) || COMMAND_UPLOAD_ALL.equals(command)) {
            // One set of parameters serves both commands; for Upload all it is the template that
            // uploadAll copies for each logger.
            UploadParameters params = newUploadParameters(picked);
            JDialog dialog = makeDialog(COMMAND_UPLOAD.equals(command) ? "Upload " + picked : "Upload all loggers");
            UploadDataGUI ug = new UploadDataGUI(params, dialog);
            showDialog(dialog, ug);
            // Nothing happens unless the dialog ended with its UPLOAD choice; the command that
            // opened it decides between one logger and all of them.
            if (UploadDataGUI.Choice.UPLOAD == ug.choice && COMMAND_UPLOAD.equals(command)) {
                upload(params);
            } else if (UploadDataGUI.Choice.UPLOAD == ug.choice) {
                uploadAll(params);
            }
        } else if (COMMAND_UPLOAD_RANGE.equals(command)) {
            // Upload Range opens a separate window that is not modal, so the main window stays
            // usable while it is open.
            final JFrame frame = new JFrame("Upload Range");
            frame.setIconImage(images.Res.getImage(images.Res.SBELOGO_TITLE_BARS));
            frame.setContentPane(new UploadRangeGUI(ps, frame));
            frame.addComponentListener(new java.awt.event.ComponentAdapter() {
                @Override
                public void componentHidden(java.awt.event.ComponentEvent e) {
                    // Hiding the window saves the range it kept in the settings, so the next
                    // upload() can read it, and then frees the window.
                    ps.saveSettings();
                    frame.dispose();
                }
            });
            frame.pack();
            frame.setLocationRelativeTo(this);
            frame.setVisible(true);
        } else if (COMMAND_VERIFY.equals(command)) {
            // Lists the bath names from the settings, with the last calibration bath preselected.
            Object[] baths = new Object[ps.getBathInfo().size()];
            for (int i = 0; i < baths.length; i++) {
                baths[i] = ps.getBathInfo().get(i).getBathName();
            }
            Object bath = javax.swing.JOptionPane.showInputDialog(this, "Calibration bath:", "Verify",
                    javax.swing.JOptionPane.QUESTION_MESSAGE, null, baths, ps.lastCalBath);
            // A null result means the user cancelled; a failed start also shows the verifier's
            // exit message in a warning.
            if (null != bath && !verify(bath.toString())) {
                javax.swing.JOptionPane.showMessageDialog(this, Verify.GetExitMessage(), "Verify",
                        javax.swing.JOptionPane.WARNING_MESSAGE);
            }
        } else if (COMMAND_ELECTRICAL_TEST.equals(command)) {
            JFileChooser fc = new JFileChooser(ps.getLastUploadDirectory());
            if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(this)) {
                electricalTest(fc.getSelectedFile().getPath());
            }
        }
    }

    /**
     * Upload parameters for a logger, with a file named after it in the last upload folder,
     * or in the working folder when none is kept yet.
     */
    UploadParameters newUploadParameters(DeviceListEntry dle) {
        UploadParameters params = new UploadParameters();
        params.dle = dle;
        // An empty kept folder falls back to the working folder.
        params.folder = ps.getLastUploadDirectory().isEmpty() ? System.getProperty("user.dir") : ps.getLastUploadDirectory();
        // The serial is the text after the first space in the description; with no space, indexOf
        // gives -1, so the whole description is used.
        String serial = dle.getDescription().substring(dle.getDescription().indexOf(' ') + 1);
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());
        // The name is "SBE" + serial + "_" + local time as yyyy-MM-dd_HHmmss + ".xml"; for
        // example, serial 0123 gives SBE0123_ followed by the time and .xml.
        params.path = new File(params.folder, "SBE" + serial + "_" + time + ".xml").getPath();
        return params;
    }

    /** Uploads the picked logger; a range set with Upload Range makes it an address range. */
    void upload(UploadParameters params) {
        // A range from Upload Range is used once: the flag is cleared here, so the next upload
        // reads the whole memory again unless a range is set again.
        if (ps.getUploadByRange()) {
            params.range = UploadParameters.Range.UPLOAD_BY_ADDRESS_RANGE;
            params.startAddress = ps.getUploadRangeStart();
            params.endAddress = ps.getUploadRangeEnd();
            ps.setUploadByRange(false);
        }
        connectionManager.requestUpload(params);
    }

    /** Uploads every logger in the list, each to a file of its own in the chosen folder. */
    void uploadAll(UploadParameters template) {
        java.util.ArrayList<UploadParameters> list = new java.util.ArrayList<UploadParameters>();
        // Every logger's file goes in the folder of the template's path, whatever folder
        // newUploadParameters would choose by itself.
        String folder = new File(template.path).getParent();
        for (int i = 0; i < deviceListModel.size(); i++) {
            UploadParameters params = new UploadParameters();
            params.copy(template);
            params.dle = deviceListModel.get(i);
            // Only the file name, which holds the logger's serial and the current time, is taken
            // from newUploadParameters; its folder is replaced.
            params.path = new File(folder, new File(newUploadParameters(params.dle).path).getName()).getPath();
            list.add(params);
        }
        connectionManager.requestUploadDataAllDevices(list);
    }

    /** Hands the picked logger and the summary files of a bath to the external verifier. */
    boolean verify(final String calBath) {
        java.util.ArrayList<String> bathFiles = new java.util.ArrayList<String>();
        // listFiles gives null when the bath folder is missing or unreadable; the loop condition
        // then skips it and the list stays empty.
        File[] files = new File(ps.getBathPath(calBath)).listFiles();
        for (int i = 0; null != files && i < files.length; i++) {
            // Keeps bare file names, without folders, whose names end with the bath name.
            if (files[i].getName().endsWith(calBath)) {
                bathFiles.add(files[i].getName());
            }
        }
        boolean ok = Verify.doVerify(this, this, bathFiles, picked, connectionManager, ps, calBath);
        // The status line shows the outcome of the start only; the warning dialog in
        // actionPerformed is shown as well when it fails.
        setStatus(0, ok ? "Verify started" : Verify.GetExitMessage());
        return ok;
    }

    /** Keeps the error log's path and flag, as the diagnostics left them, in the settings. */
    void keepErrorLogSettings() {
        ps.setErrorLogParameters(ErrorLog.getPath(), ErrorLog.getKeepLogFlag());
        ps.saveSettings();
    }

    /** Uploads the picked logger into one file again and again, until Abort. */
    void electricalTest(String path) {
        // This flag stops dataUploaded from adding test files to the upload history;
        // enableOperations(true) clears it when the job ends.
        ps.electricalTestInProgress = true;
        connectionManager.requestElectricalTest(picked, path, "", "");
    }

    /** Asks for a file to open; null when none is chosen. */
    File chooseFile(String folder, String extension, String description) {
        JFileChooser fc = new JFileChooser(folder);
        fc.addChoosableFileFilter(new FileOperations.ExtensionFilter(extension, description));
        return (JFileChooser.APPROVE_OPTION == fc.showOpenDialog(this)) ? fc.getSelectedFile() : null;
    }

    void configure(ConfigureDeviceParams params) {
        // The logger buttons stay off until the manager calls enableOperations(true).
        enableLoggerButtons(false);
        connectionManager.requestConfigureDevice(picked, params);
    }

    /** Sends the NAME=value lines of a .cal file to the picked logger. */
    void loadCoefficients(File calFile) {
        Vector<String> lines = new Vector<String>();
        try {
            // ISO-8859-1 maps every byte to a character, so reading cannot fail on encoding; lines
            // are trimmed, and blank ones are dropped.
            for (String line : Files.readAllLines(calFile.toPath(), StandardCharsets.ISO_8859_1)) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
        } catch (java.io.IOException ex) {
            // On a read error nothing is sent, and loadingCoefficients is left as it was.
            ErrorLog.recordError("Unable to read " + calFile + " - " + ex.toString());
            setStatus(0, "Unable to read " + calFile);
            return;
        }
        // The flag makes the next enableOperations(true) close the load: it writes the record and
        // checks the logger again.
        loadingCoefficients = true;
        // Cleared so the record can only hold a message from this load.
        lastConfigurationMessage = "";
        connectionManager.requestLoadCoefficients(picked, lines.toArray(new String[0]));
    }

    void loadFirmware(String path) {
        FirmwareLoader loader = new FirmwareLoader(connectionManager, ps, picked);
        loader.finalConstruct(path, this);
        // Registering the loader lets Abort reach it; the logger buttons come back in
        // firmwareLoaderFinished.
        abortableOperations.add(loader);
        enableLoggerButtons(false);
        loader.execute();
    }

    /** Picking a logger checks it. */
    public void valueChanged(ListSelectionEvent e) {
        // Events sent while the selection is still being adjusted are ignored, so one pick starts
        // one check.
        if (e.getValueIsAdjusting()) {
            return;
        }
        picked = deviceList.getSelectedValue();
        // The old logger's state is dropped at once, so nothing uses it while the new logger is
        // being checked.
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
        for (javax.swing.AbstractButton b : loggerButtons) {
            // A true value still leaves the buttons off when nothing is picked.
            b.setEnabled(enable && null != picked);
        }
    }

    /** Shows progress and a status line; may be called off the Swing thread. */
    void setStatus(final int percent, final String message) {
        // Safe to call from any thread, since the update is posted to the Swing thread; a null
        // message keeps the current status text.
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
        // Keeps the pick across list refreshes: the old pick is found again in the new list by
        // equals, because the new list may hold new entry objects.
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
            // Reselects the matching entry and scrolls the list to it.
            deviceList.setSelectedValue(newPick, true);
        } else if (null != oldPick) {
            // The picked logger is missing from the new list, so only a status message says so;
            // picked itself is left as it was.
            setStatus(0, oldPick + " has gone");
        }
    }

    public void timeOutIncrement(long maxTimeOut, long currentTime) {
        // For example, maxTimeOut 2000 and currentTime 500 give 25; the result is capped at 100,
        // and a zero or negative maximum gives 0 rather than dividing by zero.
        int percent = (maxTimeOut <= 0) ? 0 : (int) Math.min(100, 100 * currentTime / maxTimeOut);
        setStatus(percent, null);
    }

    public void deviceVerified(Date deviceConfigTime, Boolean deviceOK, DeviceListEntry dle) {
        // Results for any logger other than the picked one are ignored (the check is by
        // reference), such as a check that finishes after the user picked another logger.
        if (dle != picked) {
            return;
        }
        ParseReply pr = dle.getDeviceReply().getParsedReply();
        if (deviceOK) {
            ps.setInstrumentState(pr);
            statusArea.setText(describe(pr));
            // loadResult puts the outcome of a coefficient load in front of the check message; it
            // is cleared below, so it appears once.
            setStatus(100, loadResult + dle + " checked at " + deviceConfigTime);
        } else {
            ps.setInstrumentState(null);
            statusArea.setText(dle + " could not be checked." + System.getProperty("line.separator")
                    + pr.getParseErrors());
            setStatus(0, loadResult + dle + " could not be checked");
        }
        loadResult = "";
        // The logger buttons come back only when the check succeeded.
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
        // Lists the four coefficients a0 to a3, read with getTValue(0) to getTValue(3).
        for (int i = 0; i < 4; i++) {
            sb.append("a").append(i).append(":               ").append(pr.getTValue(i)).append(nl);
        }
        sb.append("Samples:          ").append(pr.getSamplesInMemory()).append(nl);
        sb.append("Bytes used:       ").append(pr.getBytesInMemory()).append(nl);
        try {
            // Needs three counts that parse as whole numbers; if any of them is NOT_SET or other
            // text, the catch prints NOT_SET for the whole line instead.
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
        // The delayed start line is shown only for loggers that support a delayed start.
        if (pr.setDelayedSampleDateSupported) {
            sb.append("Delayed start:    ").append(pr.getDelayStartTime()).append(nl);
        }
        return sb.toString();
    }

    public void configurationEvent(int percentComplete, String message) {
        if (null != message) {
            // Null messages leave lastConfigurationMessage as it was, so it holds the latest real
            // text.
            lastConfigurationMessage = message;
        }
        setStatus(percentComplete, message);
    }

    public void dataUploaded(int percentComplete, String message, UploadParameters params) {
        // Each message other than "writecookie" is progress; it is shown and kept, so when the end
        // arrives lastUploadMessage holds the message that came before it.
        if (!"writecookie".equals(message)) {
            setStatus(percentComplete, message);
            lastUploadMessage = message;
            return;
        }
        // The upload has ended: keep its record and, when it succeeded, list it.
        String status = params.uploadSucceeded ? "Upload succeeded" : "Upload failed: " + lastUploadMessage;
        // On failure the record carries lastUploadMessage as the reason.
        CookieWriter.writeCookie(CookieWriter.TASK_UPLOAD, params.serialNumber, status);
        // Successful electrical test uploads are kept out of the upload history and get no zip.
        if (params.uploadSucceeded && !ps.isElectricalTestInProgress()) {
            ps.addLastUploadFile(params.path);
            if (ps.getAutoCreateZipFile()) {
                // The zip name replaces a trailing .xml, so a.xml gives a.zip; a path not ending
                // in .xml just gets .zip added.
                new FileOperations().zipFile(params.path, params.path.replaceAll("\\.xml$", "") + ".zip");
            }
            ps.saveSettings();
        }
        setStatus(percentComplete, status + " - " + params.path);
    }

    public void enableOperations(final Boolean isEnabled) {
        // This is the manager's signal that a job ended or started, and it may arrive off the
        // Swing thread, so it is posted to the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                enableLoggerButtons(isEnabled);
                // Any job end clears the electrical test flag, which was set in electricalTest.
                if (isEnabled) {
                    ps.electricalTestInProgress = false;
                }
                // Loading coefficients ends here: keep the record and check the logger again.
                if (isEnabled && loadingCoefficients) {
                    // The flag is cleared before verifyPicked, so the check's own enable does not
                    // write a second record; loadResult is then shown and cleared by
                    // deviceVerified.
                    loadingCoefficients = false;
                    CookieWriter.writeCookie(CookieWriter.TASK_LOAD_COEFFICIENTS, ps.getSerialNumber(),
                            lastConfigurationMessage);
                    loadResult = lastConfigurationMessage + " - ";
                    verifyPicked();
                }
            }
        });
    }

    //////////////////// FirmwareLoaderListener

    public void firmwareLoaderStarted(String message) {
        setStatus(0, message);
    }

    public void firmwareLoaderProgress(String phase, int percentCompleted) {
        // An empty phase passes null, so the status text is kept and only the bar moves.
        setStatus(percentCompleted, phase.length() > 0 ? phase : null);
    }

    public void firmwareLoaderFinished(String message, boolean wasSuccessful) {
        setStatus(wasSuccessful ? 100 : 0, message);
        // The logger buttons come back whether loading succeeded or not.
        enableLoggerButtons(true);
    }

    //////////////////// CalSortListener and DataConversionListener, called off the Swing thread

    public void sortProgress(int progress, String status) {
        setStatus(progress, status);
    }

    public void sortComplete(boolean success) {
        setStatus(success ? 100 : 0, success ? "Calibration sorted" : "Calibration sort failed");
    }

    public void ConversionStarted(String message) {
        setStatus(0, message);
    }

    public void SampleConverted(double sampleNumber, double timeSec, double rratio, double convertedTemp,
            Date displayTime, int percentComplete) {
        setStatus(percentComplete, null);
    }

    public void ConversionComplete(Boolean success) {
        // A null message keeps whatever status text the conversion set last.
        setStatus(success ? 100 : 0, null);
    }

    //////////////////// PlotViewOwner

    public void addPlotView(PlotView pv) {
        plotViews.add(pv);
    }

    /** Forgets the plot windows that have been closed. */
    public void closingPlotView(int nID) {
        // The nID argument is not used; every plot that is no longer displayable is dropped, and
        // the loop runs over a copy so removing entries does not disturb it.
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
        // The settings are loaded from the working folder before anything else, so the error log
        // and the window both see them.
        final ProgramSettings ps = new ProgramSettings(ProgramSettings.DEFAULT_FILE_NAME);
        ErrorLog.SetParameters(ps.getErrorLogPath(), ps.getKeepErrorLog());
        // The window is built and shown on the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainGUI(ps).setVisible(true);
            }
        });
    }
}
