/*
 * Drives the calibration windows end to end against files written to temporary folders: a bath
 * summary file holding two bath points, a copy of the test upload named for the logger's serial,
 * and program settings that list both. Sorting tests build SortCalGUI, select the bath, summary
 * and upload, fire Sort, and read the cal file written under the cal root. Checking tests start a
 * TestLogger that reports chosen coefficients, then read the status of CheckCoefficientsGUI.
 * Windows are built and driven on the Swing event thread through invokeAndWait. Work that ends
 * later is awaited on the main window's status line.
 */
package GarbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class CalibrationTest {

    /**
     * Two bath points, each a date-and-time line followed by the bath temperature and its
     * standard. The two spaces between date and time matter: the bad-date case removes one, and
     * the check then cannot read the line.
     */
    static final String SUMMARY = "Bath A summary\r\n"
            + "01/15/12  00:02:05\r\nBath Temperature: 33.3663 Standard 1\r\n"
            + "01/15/12  00:10:05\r\nBath Temperature: 33.3484 Standard 2\r\n";

    /** Settings with bath A, its summary file, and the upload file (named for the serial) listed. */
    static ProgramSettings settings(ProgramSettings ps, File folder, String serial) throws Exception {
        File bathFolder = new File(folder, "bathA");
        bathFolder.mkdirs();
        // The summary file name is a ddMMMyy date followed by the bath name, the same pattern the
        // listing test builds for today.
        Files.write(new File(bathFolder, "14Jan12BathA").toPath(), SUMMARY.getBytes("US-ASCII"));
        BathInformation bath = new BathInformation();
        bath.setBathName("BathA");
        bath.setBathPath(bathFolder.getPath());
        Vector<BathInformation> baths = new Vector<BathInformation>();
        baths.add(bath);
        ps.setBathInfo(baths);
        // The upload is copied under a name holding the serial. REPLACE_EXISTING lets a second
        // call on the same folder overwrite the earlier copy.
        File upload = new File(folder, "SBE" + serial + "_2012-01-15.xml");
        Files.copy(new File(UploadFileTest.UPLOAD_FILE).toPath(), upload.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ps.addLastUploadFile(upload.getPath());
        ps.getSortOptions().setCalPathRoot(new File(folder, "cal").getPath());
        ps.getSortOptions().setHowFarBackDialogs(6000);
        return ps;
    }

    static MainGUI mainWindow(ProgramSettings ps) throws Exception {
        // A one-slot array carries the window out of the lambda, which cannot assign a local
        // variable. invokeAndWait returns only after the constructor has run on the event thread.
        MainGUI[] gui = new MainGUI[1];
        SwingUtilities.invokeAndWait(() -> gui[0] = new MainGUI(ps));
        return gui[0];
    }

    /**
     * Sorts the listed upload against bath A, whose summary file holds the text given, into a
     * cal root that has no model folder yet; gives the lines of the logger's cal file.
     */
    static List<String> sort(String summary, Consumer<SortCalGUI> setup) throws Exception {
        File folder = Files.createTempDirectory("sort").toFile();
        // Fails here, before the cal file is read, if the status is anything but success.
        assertEquals("Calibration sorted", sortStatus(folder, summary, setup));
        // The cal file lands in the model folder under the serial's last five digits, so serial
        // 05601234 gives the file 01234.
        return Files.readAllLines(new File(folder, "cal/SBE56/01234").toPath());
    }

    /** Sorts as sort does, in the folder given, and gives the status line at the end. */
    static String sortStatus(File folder, String summary, Consumer<SortCalGUI> setup) throws Exception {
        ProgramSettings ps = settings(new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath()), folder, "05601234");
        // Overwrites the summary that settings wrote with the caller's text, under the same file
        // name.
        Files.write(new File(folder, "bathA/14Jan12BathA").toPath(), summary.getBytes("US-ASCII"));
        MainGUI gui = mainWindow(ps);
        SwingUtilities.invokeAndWait(() -> {
            SortCalGUI sort = new SortCalGUI(ps, new JDialog(), gui, ps.getSortOptions());
            sort.cboCalBaths.setSelectedItem("BathA");
            // Selects the first summary file and the first upload. setup runs after this, so a
            // test can change any control before Sort fires.
            sort.lstSummaryFiles.setSelectionInterval(0, 0);
            sort.lstUploadFiles.setSelectionInterval(0, 0);
            setup.accept(sort);
            sort.actionPerformed(new java.awt.event.ActionEvent(sort, 0, "Sort"));
        });
        // The prefix matches both "Calibration sorted" and "Calibration sort failed", so the wait
        // ends on either outcome and the caller tells them apart.
        TestLogger.waitFor("the sort to end", () -> gui.statusLine.getText().startsWith("Calibration sort"));
        gui.dispose();
        return gui.statusLine.getText();
    }

    @Test
    public void sortGivesTheAveragedRatioOfEachBathPoint() throws Exception {
        List<String> lines = sort(SUMMARY, s -> { });
        assertEquals("SBE56 01234", lines.get(0));
        assertTrue(lines.get(1), lines.get(1).matches("caldate .* temperature"));
        // Each bath point becomes one line holding its temperature and the averaged ratio from the
        // upload, in the order of the summary file.
        assertEquals("33.3663 500550.0", lines.get(2));
        assertEquals("33.3484 505350.0", lines.get(3));
        assertEquals("end", lines.get(4));
    }

    @Test
    public void aCalFileThatCannotBeWrittenFailsTheSort() throws Exception {
        File folder = Files.createTempDirectory("sort").toFile();
        new File(folder, "cal").mkdirs();
        // An empty ordinary file sits where the model folder must go, so the cal file cannot be
        // created beneath it.
        Files.write(new File(folder, "cal/SBE56").toPath(), new byte[0]);
        assertEquals("Calibration sort failed", sortStatus(folder, SUMMARY, s -> { }));
    }

    @Test
    public void sortCorrectsALoggerClockSetAnHourBehindTheBath() throws Exception {
        // Every summary time moves one hour later, from 00:xx to 01:xx. The logger clock read
        // 23:30 on 14 January while the bath clock read 00:30 on 15 January, an hour behind. After
        // correction, each bath point maps to the same samples as the uncorrected sort, so the
        // ratios match.
        List<String> lines = sort(SUMMARY.replace("  00:", "  01:"), s -> {
            s.chkCorrect.setSelected(true);
            s.txt56Year.setText("2012"); s.txt56Month.setText("1"); s.txt56Day.setText("14");
            s.txt56Hour.setText("23"); s.txt56Minute.setText("30"); s.txt56Second.setText("0");
            s.txtCalYear.setText("2012"); s.txtCalMonth.setText("1"); s.txtCalDay.setText("15");
            s.txtCalHour.setText("0"); s.txtCalMinute.setText("30"); s.txtCalSecond.setText("0");
        });
        assertEquals("33.3663 500550.0", lines.get(2));
        assertEquals("33.3484 505350.0", lines.get(3));
    }

    private String checkCoefficients(String a0) throws Exception {
        // Uses the summary as written and leaves the upload unchanged.
        return checkCoefficients(a0, SUMMARY, upload -> { });
    }

    /** Checks the listed upload, changed as given, against bath A's summary file with the text given. */
    private String checkCoefficients(String a0, String summary, Consumer<File> changeUpload) throws Exception {
        try (TestLogger logger = new TestLogger()) {
            // The fake logger reports these coefficients, so the caller's choice of a0 decides
            // whether the bath points fit.
            logger.coefficientsXml = "<CalDate>2011-12-01</CalDate><a0>" + a0 + "</a0><a1>2.0e-5</a1><a2>0.0</a2><a3>0.0</a3>";
            File folder = Files.createTempDirectory("check").toFile();
            MainGUI gui = logger.startAndPick(folder);
            // The settings go into the window's own ProgramSettings, with the upload named for the
            // fake logger's serial.
            settings(gui.ps, folder, logger.serialNumber);
            Files.write(new File(folder, "bathA/14Jan12BathA").toPath(), summary.getBytes("US-ASCII"));
            String[] uploads = gui.ps.getLastUploadFiles();
            // The upload that settings just listed is the last entry. The caller may rewrite it
            // here, before the check reads it.
            changeUpload.accept(new File(uploads[uploads.length - 1]));
            String[] status = new String[1];
            SwingUtilities.invokeAndWait(() -> {
                CheckCoefficientsGUI check = new CheckCoefficientsGUI(gui.ps, new JDialog(), gui, gui.ps.getSortOptions());
                check.cboCalBaths.setSelectedItem("BathA");
                check.actionPerformed(new java.awt.event.ActionEvent(check, 0, "verify"));
                // The status is read inside the same event-thread task, right after the verify
                // action runs.
                status[0] = check.lblStatus.getText();
            });
            gui.dispose();
            return status[0];
        }
    }

    @Test
    public void coefficientsThatFitPassAndOthersFail() throws Exception {
        String fit = checkCoefficients("3.0e-3");
        assertTrue(fit, fit.contains("<B>Pass</B>"));
        // Changing a0 in its fourth significant digit is enough for every bath point to fail.
        String other = checkCoefficients("3.001e-3");
        assertTrue(other, other.contains("<B>All Fail</B>"));
    }

    @Test
    public void checkingCopesWithAnEarlyCalPointASkippedSampleAndABadDateLine() throws Exception {
        // a cal point in the first ten samples has no ten samples before it, and is not scored
        String early = checkCoefficients("3.0e-3", SUMMARY.replace("Bath A summary\r\n",
                "Bath A summary\r\n01/15/12  00:00:25\r\nBath Temperature: 33.3700 Standard 0\r\n"), upload -> { });
        // With the early point added, the status reads one failure instead of Pass.
        assertTrue(early, early.contains("<B>1Fail</B>"));
        // a sample of ratio 0 is not converted, so the file ends with fewer samples than it counts
        String skipped = checkCoefficients("3.0e-3", SUMMARY, upload -> {
            try {
                String text = new String(Files.readAllBytes(upload.toPath()), "UTF-8");
                // Only the first match is zeroed, so just one sample drops out and the check still
                // passes on the rest.
                Files.write(upload.toPath(), text.replaceFirst("0007A184", "00000000").getBytes("UTF-8"));
            } catch (java.io.IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        assertTrue(skipped, skipped.contains("<B>Pass</B>"));
        // a date line that cannot be read stops the check
        String badDate = checkCoefficients("3.0e-3", SUMMARY.replace("01/15/12  00:10:05", "01/15/12 00:10:05"), upload -> { });
        assertTrue(badDate, badDate.contains("Summary file not read"));
    }

    @Test
    public void summaryFilesOfOneDayAndAShortSerialNumberAreListed() throws Exception {
        File folder = Files.createTempDirectory("list").toFile();
        ProgramSettings ps = settings(new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath()), folder, "05601234");
        // Today's date in ddMMMyy with US English month names, so both files are dated within the
        // limit of 1 set below.
        String today = new java.text.SimpleDateFormat("ddMMMyy", java.util.Locale.US).format(new java.util.Date());
        Files.write(new File(folder, "bathA/" + today + "BathA").toPath(), SUMMARY.getBytes("US-ASCII"));
        // A second file of the same day differs by the -2 after the date. Both files must be
        // listed.
        Files.write(new File(folder, "bathA/" + today + "-2BathA").toPath(), SUMMARY.getBytes("US-ASCII"));
        ps.getSortOptions().setHowFarBackDialogs(1);
        ParseReply pr = new ParseReply();
        // A configuration reply with a three-digit serial number, stored as the instrument state
        // the window reads.
        pr.parseReply("<ConfigurationData DeviceType='SBE56' SerialNumber='123'>\r\n</ConfigurationData>");
        ps.setInstrumentState(pr);
        MainGUI gui = mainWindow(ps);
        SwingUtilities.invokeAndWait(() -> {
            CheckCoefficientsGUI check = new CheckCoefficientsGUI(ps, new JDialog(), gui, ps.getSortOptions());
            check.cboCalBaths.setSelectedItem("BathA");
            // Choosing the bath fills the summary list, which must then hold both of today's
            // files.
            assertEquals(2, check.mdlBathSummary.size());
        });
        gui.dispose();
    }

    @Test
    public void verifyWritesTheJobFileAndSaysWhenTheVerifierIsMissing() throws Exception {
        File log = File.createTempFile("log", ".txt");
        try (TestLogger logger = new TestLogger()) {
            File folder = Files.createTempDirectory("verify").toFile();
            MainGUI gui = logger.startAndPick(folder);
            settings(gui.ps, folder, logger.serialNumber);
            // Sends the error log to the temporary file, so the job file's path can be read back
            // from it.
            ErrorLog.SetParameters(log.getPath(), true);
            boolean[] ok = new boolean[1];
            SwingUtilities.invokeAndWait(() -> ok[0] = gui.verify("BathA"));
            // The default log is restored before any assertion, so a failing check does not leave
            // logging pointed at the temporary file.
            ErrorLog.SetParameters(ErrorLog.ERROR_LOG_DEFAULT_FILE_TITLE, false);

            assertEquals(false, ok[0]);
            // No verifier program is present, so the launch fails after the job file has been
            // written.
            assertTrue(Verify.GetExitMessage(), Verify.GetExitMessage().contains("failed to launch"));
            String logText = new String(Files.readAllBytes(log.toPath()), "UTF-8");
            // 34 is the length of the quoted prefix up to and including its opening quote. So at
            // points to the first character of the path, which ends at the next quote.
            int at = logText.indexOf("Created job file for Verify56 at '") + 34;
            String job = new String(Files.readAllBytes(new File(logText.substring(at, logText.indexOf("'", at))).toPath()), "UTF-8");
            assertTrue(job, job.contains("<SerialNumber>" + logger.serialNumber + "</SerialNumber>"));
            assertTrue(job, job.contains("<File>14Jan12BathA</File>"));
            String[] uploads = gui.ps.getLastUploadFiles();
            // The job's file element holds the full path of the last upload listed in the
            // settings.
            assertEquals(uploads[uploads.length - 1], DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(job))).getElementsByTagName("file").item(0).getTextContent());
            // Before writing the job, verify has asked the logger for its coefficients.
            assertTrue(logger.commands.contains("getcc"));

            // a reply without the serial number ends the verify and gives the buttons back
            logger.replies.put("GETCC", c -> "<CalibrationCoefficients DeviceType='SBE56'>\r\n</CalibrationCoefficients>\r\n");
            SwingUtilities.invokeAndWait(() -> ok[0] = gui.verify("BathA"));
            assertEquals(false, ok[0]);
            assertEquals("Verify failed to parse the serial number.", Verify.GetExitMessage());
            // Re-enabling the buttons is awaited rather than checked at once.
            TestLogger.waitFor("the buttons enabled again", () -> gui.loggerButtons.get(0).isEnabled());
            gui.dispose();
        }
    }

    @Test
    public void diagnosticsAndBathTableAreKept() throws Exception {
        File folder = Files.createTempDirectory("keep").toFile();
        ProgramSettings ps = settings(new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath()), folder, "05601234");
        MainGUI gui = mainWindow(ps);
        File log = new File(folder, "diagnostics.txt");
        SwingUtilities.invokeAndWait(() -> {
            DiagnosticsGUI diagnostics = new DiagnosticsGUI(new JDialog());
            // The path and the keep flag are set directly, then Save and Exit stores them. The
            // reloaded settings below show they reached the settings file.
            diagnostics.path = log.getPath();
            diagnostics.keepLogFlag = true;
            diagnostics.actionPerformed(new java.awt.event.ActionEvent(diagnostics, 0, "Save and Exit"));
            gui.keepErrorLogSettings();
            ProgramSettingsGUI bathTable = new ProgramSettingsGUI(ps, new JDialog());
            // Row 0 is BathA, the only bath in the settings, and column 1 holds its path.
            bathTable.tableModel.setValueAt("/data/bath A", 0, 1);
            bathTable.saveChanges();
        });
        ErrorLog.SetParameters(ErrorLog.ERROR_LOG_DEFAULT_FILE_TITLE, false);
        // A fresh ProgramSettings reads the saved file back, so the asserts see what was written
        // rather than the objects in memory.
        ProgramSettings loaded = new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath());
        assertEquals(log.getPath(), loaded.getErrorLogPath());
        assertTrue(loaded.getKeepErrorLog());
        assertEquals("/data/bath A", loaded.getBathPath("BathA"));
        gui.dispose();
    }
}
