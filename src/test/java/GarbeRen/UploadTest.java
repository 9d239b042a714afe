/*
 * Drives the main window against a TestLogger: each test fills the logger's memory with synthetic
 * pages, picks it, starts an upload or an electrical test on the Swing thread, waits for the
 * status line or progress flag, and checks the resulting file. Uploads are checked with
 * DataFileReader and the UploadFileTest reader thread. Electrical test files are parsed as DOM.
 * The helpers build the memory, convert seconds since 2000 to dates, run one upload, and list the
 * logical pages in a file.
 */
package GarbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class UploadTest {

    /** 2012-01-15 00:00:00 GMT in seconds since 2000. */
    static final int T0 = 379900800;

    /** A logger memory of full pages of ten-second samples. */
    static byte[] memory(int pages) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int p = 0; p < pages; p++) {
            int[] ratios = new int[123];
            for (int i = 0; i < ratios.length; i++) {
                // Ratios rise by 100 per sample across all pages, so sample k overall has ratio
                // 500000 + 100*k; for example page 1, index 122 is k = 245, ratio 524500.
                ratios[i] = 500000 + 100 * (123 * p + i);
            }
            // Each page holds 123 samples ten seconds apart, so page p begins at sample 1 + 123p
            // and at T0 + 1230p seconds.
            b.write(TestLogger.page(10, p, 1 + 123 * p, T0 + 1230 * p, ratios));
        }
        return b.toByteArray();
    }

    static Date gmt(int secondsSince2000) {
        Calendar cal = Calendar.getInstance(MikesMathFunctions.GMT);
        // clear() drops the current time's fields and milliseconds, so the result lies exactly on
        // the given second in GMT.
        cal.clear();
        cal.set(2000, 0, 1, 0, 0, 0);
        cal.add(Calendar.SECOND, secondsSince2000);
        return cal.getTime();
    }

    /** Uploads from the picked logger through the main window and waits for the end. */
    static UploadParameters upload(MainGUI gui, java.util.function.Consumer<UploadParameters> setup) throws Exception {
        // A one-slot array lets the Swing-thread lambda hand the parameters back to the caller.
        UploadParameters[] params = new UploadParameters[1];
        SwingUtilities.invokeAndWait(() -> {
            params[0] = gui.newUploadParameters(gui.picked);
            // Keeps the proposed file name but moves it into the last upload folder, or the system
            // temp folder when none is kept, so tests do not write into the working folder.
            params[0].path = new File(gui.ps.getLastUploadDirectory().isEmpty() ? System.getProperty("java.io.tmpdir")
                    : gui.ps.getLastUploadDirectory(), new File(params[0].path).getName()).getPath();
            setup.accept(params[0]);
            gui.upload(params[0]);
        });
        // Both "Upload succeeded" and "Upload failed" lines match, so this returns on either
        // outcome and the caller checks which.
        TestLogger.waitFor("the upload to end", () -> gui.statusLine.getText().startsWith("Upload "));
        return params[0];
    }

    static List<Integer> pagesIn(String path) throws Exception {
        UploadFileTest.Collector c = UploadFileTest.readWithThread(path);
        // Fails the test unless the reader thread finished with success, so the returned page list
        // is always from a fully read file.
        assertEquals(DataFileReaderThread.EC_SUCCESS, c.exitCode);
        return c.logicalPages;
    }

    @Test
    public void uploadOfAllData() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            logger.memory = memory(2);
            logger.samples = 246;
            MainGUI gui = logger.startAndPick(Files.createTempDirectory("up").toFile());
            // with no upload folder kept, the upload is proposed in the working folder
            assertEquals(System.getProperty("user.dir"), new File(gui.newUploadParameters(gui.picked).path).getParent());
            UploadParameters params = upload(gui, p -> { });
            assertTrue(gui.statusLine.getText(), gui.statusLine.getText().startsWith("Upload succeeded"));
            String[] last = gui.ps.getLastUploadFiles();
            // The new file is the last entry of the kept upload list.
            assertEquals(params.path, last[last.length - 1]);

            DataFileReader dfr = new DataFileReader();
            assertTrue(dfr.readFile(params.path));
            assertEquals(logger.serialNumber, dfr.getSerialNumber());
            assertEquals(246, dfr.getSamples());
            assertEquals("3.0e-3", dfr.getCoefficients()[0]);
            UploadFileTest.Collector c = UploadFileTest.readWithThread(params.path);
            assertEquals(246, c.sampleNumbers.size());
            // Index 245 is the 246th sample, the last of page 1, so its ratio is 500000 + 100*245.
            assertEquals(Long.valueOf(500000 + 100 * 245), c.rRatios.get(245));
            gui.dispose();
        }
    }

    @Test
    public void uploadByDateRangeLeavesOutThePagesOutside() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            logger.memory = memory(4);
            logger.samples = 492;
            MainGUI gui = logger.startAndPick(Files.createTempDirectory("up").toFile());
            UploadParameters params = upload(gui, p -> {
                p.range = UploadParameters.Range.UPLOAD_BY_DATE_RANGE;
                // Pages start at T0, T0+1230, T0+2460 and T0+3690; the start T0+1330 falls inside
                // page 1 and the end T0+2560 inside page 2.
                p.startDate = gmt(T0 + 1230 + 100);
                p.endDate = gmt(T0 + 2 * 1230 + 100);
            });
            assertTrue(gui.statusLine.getText(), gui.statusLine.getText().startsWith("Upload succeeded"));
            // Only those two pages are in the file, while pages 0 and 3 are left out.
            assertEquals(Arrays.asList(1, 2), pagesIn(params.path));
            gui.dispose();
        }
    }

    @Test
    public void uploadRangeSettingsGiveAnAddressRangeUpload() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            logger.memory = memory(3);
            logger.samples = 369;
            MainGUI gui = logger.startAndPick(Files.createTempDirectory("up").toFile());
            UploadRangeGUI[] range = new UploadRangeGUI[1];
            SwingUtilities.invokeAndWait(() -> {
                range[0] = new UploadRangeGUI(gui.ps, new JFrame());
                range[0].byteRange.setSelected(true);
                range[0].startText.setText("5l2");
                range[0].endText.setText("1024");
            });
            // a start that is not a number is refused with a message
            SwingUtilities.invokeLater(() -> range[0].actionPerformed(new java.awt.event.ActionEvent(range[0], 0, "ok")));
            TestLogger.closeMessage("ERROR");
            SwingUtilities.invokeAndWait(() -> {
                // The refused entry must not switch on upload by range.
                assertFalse(gui.ps.getUploadByRange());
                range[0].startText.setText("512");
                range[0].actionPerformed(new java.awt.event.ActionEvent(range[0], 0, "ok"));
            });
            UploadParameters params = upload(gui, p -> { });
            // With start 512 and end 1024, the logger is expected to receive 512 as both fields of
            // UPLOADDATA.
            assertTrue(logger.commands.contains("UPLOADDATA:512,512"));
            assertEquals(Arrays.asList(1), pagesIn(params.path));
            // After the upload, upload by range is off again.
            assertFalse(gui.ps.getUploadByRange());
            gui.dispose();
        }
    }

    /** Runs an electrical test until abortWhen holds, aborts it, and parses the file. */
    static Element abortedElectricalTest(TestLogger logger, BooleanSupplier abortWhen) throws Exception {
        logger.memory = memory(1);
        logger.samples = 123;
        File folder = Files.createTempDirectory("et").toFile();
        MainGUI gui = logger.startAndPick(folder);
        File file = new File(folder, "etest.xml");
        // The test runs in the background while this thread polls abortWhen.
        SwingUtilities.invokeAndWait(() -> gui.electricalTest(file.getPath()));
        TestLogger.waitFor("the moment to abort", abortWhen);
        SwingUtilities.invokeAndWait(() -> gui.abort());
        // The file is parsed only after the test stops, so every element it contains has been
        // written and closed.
        TestLogger.waitFor("the test to end", () -> !gui.ps.isElectricalTestInProgress());
        gui.dispose();
        // The DOM parser throws on a file that is not well-formed, which is what these tests
        // check.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        assertEquals("ElectromagneticCompatibilityTest", root.getNodeName());
        return root;
    }

    @Test
    public void electricalTestPassesEndInOneWellFormedFile() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            logger.uploadsBeforeSilence = 2;
            Element root = abortedElectricalTest(logger,
                    () -> logger.commands.stream().filter(c -> c.startsWith("UPLOADDATA")).count() == 3);
            // Three passes started, and each began an SBEDataUploadFile element, but only two got
            // Data.
            assertEquals(3, root.getElementsByTagName("SBEDataUploadFile").getLength());
            assertEquals(2, root.getElementsByTagName("Data").getLength());
        }
    }

    @Test
    public void electricalTestAbortedBeforeAPassWroteItsHeaderStaysWellFormed() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            // the second pass's setformat makes the logger hold back the third pass's GETHD
            int[] passes = new int[1];
            logger.replies.put("SETFORMAT", c -> {
                // Counts SETFORMAT calls; from the second on, GETHD gets no reply.
                if (++passes[0] == 2) {
                    logger.silentFor.add("GETHD");
                }
                return "";
            });
            // Aborts while the unanswered GETHD is the most recent command.
            Element root = abortedElectricalTest(logger, () -> logger.silentFor.contains("GETHD")
                    && logger.commands.get(logger.commands.size() - 1).equals("GETHD"));
            // The pass stuck on GETHD added no SBEDataUploadFile element, leaving two, each with
            // its Data.
            assertEquals(2, root.getElementsByTagName("SBEDataUploadFile").getLength());
            assertEquals(2, root.getElementsByTagName("Data").getLength());
        }
    }

    @Test
    public void aLoggerThatStopsAnsweringTimesOutAndIsNotListed() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            logger.memory = memory(1);
            logger.samples = 123;
            // With zero, the logger is expected to answer no upload.
            logger.uploadsBeforeSilence = 0;
            MainGUI gui = logger.startAndPick(Files.createTempDirectory("up").toFile());
            UploadParameters params = upload(gui, p -> { });
            assertTrue(gui.statusLine.getText(), gui.statusLine.getText().startsWith("Upload failed: timeout"));
            // A failed upload is reported on the parameters, and its path is not added to the kept
            // upload files.
            assertFalse(params.uploadSucceeded);
            assertFalse(Arrays.asList(gui.ps.getLastUploadFiles()).contains(params.path));
            gui.dispose();
        }
    }
}
