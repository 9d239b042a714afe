/*
 * Runs exports of the test upload, and of altered copies of it, through ExportGUI, then reads the
 * files written and checks their rows, headers, names and failures. exportToTheEnd sets the upload
 * and output paths and lets the test set the controls. It then saves the settings, starts the
 * export on the Swing event thread, and waits for the status line; export also requires that the
 * export finished. The whole class runs with the default time zone moved to America/New_York and
 * restored afterwards. Times that come out in GMT therefore show they do not follow local time.
 */
package GarbeRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipInputStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExportTest {

    /**
     * The default zone in force before the class ran, put back once all its tests end.
     */
    private static TimeZone defaultZone;

    /** Local time far from GMT, so that a time written in local time shows. */
    @BeforeClass
    public static void awayFromGMT() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @AfterClass
    public static void backHome() {
        TimeZone.setDefault(defaultZone);
    }

    /** Runs an export through ExportGUI with the controls set by the caller; it must finish. */
    static ExportGUI export(String uploadPath, String exportPath, java.util.function.Consumer<ExportGUI> setup) throws Exception {
        ExportGUI gui = exportToTheEnd(uploadPath, exportPath, setup);
        assertEquals("Export finished", gui.labelStatus.getText());
        return gui;
    }

    static ExportGUI exportToTheEnd(String uploadPath, String exportPath, java.util.function.Consumer<ExportGUI> setup) throws Exception {
        // The settings file lives beside the output, in the same temporary folder.
        ProgramSettings ps = new ProgramSettings(new File(new File(exportPath).getParent(), "ProgramSettings.xml").getPath());
        ExportGUI[] gui = new ExportGUI[1];
        SwingUtilities.invokeAndWait(() -> {
            gui[0] = new ExportGUI(ps, new JDialog(), new AbortableOperationsList());
            gui[0].textUploadFile.setText(uploadPath);
            gui[0].textExportPath.setText(exportPath);
            setup.accept(gui[0]);
            // saveSettings turns the controls into the settings that the export then runs with.
            gui[0].startExport(gui[0].saveSettings());
        });
        // "Export f" matches both "Export finished" and "Export failed", so the wait ends either
        // way.
        TestLogger.waitFor("the export to end", () -> gui[0].labelStatus.getText().startsWith("Export f"));
        // Running an export records the program's version in its settings.
        assertEquals(ps.getProgramVersion(), ps.getExportSettings().softwareVersion);
        return gui[0];
    }

    static String outputPath() throws Exception {
        // The output path has no extension. Each export type adds its own, such as .csv, .cnv or
        // .zip.
        return new File(Files.createTempDirectory("export").toFile(), "out").getPath();
    }

    @Test
    public void csvHoldsSampleNumbersGmtDatesTimesAndTemperatures() throws Exception {
        String out = outputPath();
        export(UploadFileTest.UPLOAD_FILE, out, g -> {
            g.checkSampleNumber.setSelected(true);
            g.comboDateFormat.setSelectedIndex(ExportSettings.DATE_FORMAT_dd_MMM_yyyy);
        });
        List<String> lines = Files.readAllLines(new File(out + ".csv").toPath());
        assertTrue(lines.contains("% Serial Number = 05601234"));
        // The column header is found by its text. The lines before it are the file header, such as
        // the serial number line.
        int header = lines.indexOf("\"Sample Number\",\"Date\",\"Time\",\"Temperature\"");
        assertTrue(header > 0);
        // Exactly 133 rows follow the column header, one per sample, with nothing after them.
        assertEquals(header + 1 + 133, lines.size());
        // The first time is 00:00:00 in GMT despite the New York default zone. The month name is
        // left open with \w+.
        assertTrue(lines.get(header + 1), lines.get(header + 1).matches("\"1\",\"15-\\w+-2012\",\"00:00:00\",\"33.3680\""));
        assertTrue(lines.get(header + 2), lines.get(header + 2).matches("\"2\",\"15-\\w+-2012\",\"00:00:10\",\"33.3676\""));
    }

    /** An upload file of half-second pages, just over one CSV part. */
    static String writeHalfSecondUpload(int pages) throws Exception {
        String text = new String(Files.readAllBytes(new File(UploadFileTest.UPLOAD_FILE).toPath()), "UTF-8");
        StringBuilder hex = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            int[] words = new int[128];
            // Word 1 holds the page index and word 2 the number of the page's first sample. With
            // 121 samples a page, page 2 starts at 1 + 121 * 2 = 243.
            words[1] = p;
            words[2] = 1 + 121 * p;
            // Each page starts 61 seconds after the one before.
            words[4] = UploadTest.T0 + 61 * p;
            // Words 6 to 126 are the page's 121 samples, each with a distinct raw value.
            for (int i = 6; i < 127; i++) {
                words[i] = 500000 + i;
            }
            for (int w : words) {
                // Every word is written as eight hex digits, so a page of 128 words is 512 bytes.
                hex.append(String.format("%08X", w));
            }
            hex.append('\n');
        }
        // Keeps the upload's text around the Data element and puts the new pages in place of its
        // contents.
        text = text.substring(0, text.indexOf("<Data>") + 6) + "\n" + hex + text.substring(text.indexOf("</Data>"));
        // The byte count must match the pages written: 529 pages give 512 * 529 = 270848 bytes.
        text = text.replace("<Bytes>1024</Bytes>\n<Data>", "<Bytes>" + 512 * pages + "</Bytes>\n<Data>");
        File f = new File(Files.createTempDirectory("half").toFile(), "half.xml");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void csvSplitIntoPartsHoldsAllRows() throws Exception {
        String out = outputPath();
        export(writeHalfSecondUpload(529), out, g -> {
            g.checkSplit.setSelected(true);
            g.checkHeader.setSelected(false);
        });
        List<String> first = Files.readAllLines(new File(out + ".csv").toPath());
        List<String> second = Files.readAllLines(new File(Export.makeSplitCSV_FileName(out, 1)).toPath());
        // The first part holds 528 pages of 121 rows and the second holds the last page. Each part
        // has one line before its rows, even with the header off.
        assertEquals(1 + 528 * 121, first.size());
        assertEquals(1 + 121, second.size());
        // The expected first row is rebuilt from the row's own temperature, so only the date and
        // the time format with its tenths are checked.
        assertEquals("\"2012-01-15\",\"00:00:00.0\",\"" + first.get(1).split(",")[2].replace("\"", "") + "\"", first.get(1));
        assertTrue(first.get(2), first.get(2).startsWith("\"2012-01-15\",\"00:00:00.500\""));
        // The second part starts 528 pages of 61 seconds in: 528 * 61 = 32208 s, which is
        // 08:56:48.
        assertTrue(second.get(1), second.get(1).startsWith("\"2012-01-15\",\"08:56:48.0\""));
    }

    @Test
    public void cnvHasItsHeaderAndOneLineASample() throws Exception {
        String out = outputPath();
        export(UploadFileTest.UPLOAD_FILE, out, g -> {
            g.comboType.setSelectedIndex(ExportSettings.typeCNV);
            g.comboDateFormat.setSelectedIndex(0);
        });
        List<String> lines = Files.readAllLines(new File(out + ".cnv").toPath());
        // Three quantities are declared; two of them are checked by name below.
        assertTrue(lines.contains("# nquan = 3"));
        assertTrue(lines.contains("# name 0 = timeK: Time, Instrument [seconds]"));
        assertTrue(lines.contains("# name 1 = t090C: Temperature [ITS-90, deg C]"));
        int end = lines.indexOf("*END*");
        assertTrue(end > 0);
        // 133 data lines follow *END*, one per sample.
        assertEquals(133, lines.size() - end - 1);
        String[] first = lines.get(end + 1).trim().split("\\s+");
        // Column 0 is instrument time in seconds, which for the first sample is T0 as written in
        // the upload.
        assertEquals("" + UploadTest.T0, first[0]);
        assertEquals("33.3680", first[1]);
    }

    @Test
    public void julianDaysOfASampleLateOnDecember31stCountFromItsOwnYear() throws Exception {
        // the first sample at 2011-12-31 23:59:50 GMT, whatever the time of day now
        String path = PlotTest.variant(text -> text.replaceFirst("16A4D380",
                String.format("%08X", UploadTest.T0 - 14 * 86400 - 10)));
        String out = outputPath();
        export(path, out, g -> {
            g.comboType.setSelectedIndex(ExportSettings.typeCNV);
            g.comboDateFormat.setSelectedIndex(1); // Julian days
        });
        List<String> lines = Files.readAllLines(new File(out + ".cnv").toPath());
        String[] first = lines.get(lines.indexOf("*END*") + 1).trim().split("\\s+");
        // The day number is 365, plus the fraction of the day already passed: 86390 / 86400 =
        // 0.999884. So the count runs within 2011, not from 2012.
        assertEquals("365.999884", first[0]);
    }

    @Test
    public void exportsThatCannotHaveTheirHeaderEndAndSaySo() throws Exception {
        // (?s) lets .* run across lines, so the whole coefficients element is removed.
        String noCoefficients = PlotTest.variant(text -> text.replaceAll("(?s)<CalibrationCoefficients.*</CalibrationCoefficients>", ""));
        // CNV of the raw data goes on without the coefficients
        String out = outputPath();
        export(noCoefficients, out, g -> {
            g.comboType.setSelectedIndex(ExportSettings.typeCNV);
            g.checkRawData.setSelected(true);
        });
        List<String> lines = Files.readAllLines(new File(out + ".cnv").toPath());
        assertTrue(lines.toString(), lines.stream().anyMatch(
                l -> l.trim().equals("# sensor 0 = RRatio temperature, " + InstrumentConfiguration.NOT_SET)));
        assertEquals(133, lines.size() - lines.indexOf("*END*") - 1);
        // Even without coefficients the raw data still come out, and the last data line carries
        // -9.990e-29.
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).contains("-9.990e-29"));
        // a CSV header that needs the coefficients fails the export
        out = outputPath();
        // exportToTheEnd is used here because export would fail on the status it asserts.
        ExportGUI gui = exportToTheEnd(noCoefficients, out, g -> g.checkHeader.setSelected(true));
        assertEquals("Export failed", gui.labelStatus.getText());
        // a CNV header that cannot find the raw data fails the export
        String noRawData = PlotTest.variant(text -> text.replace("InstrumentRawData", "RawData"));
        gui = exportToTheEnd(noRawData, outputPath(), g -> {
            g.comboType.setSelectedIndex(ExportSettings.typeCNV);
            g.checkHeader.setSelected(true);
        });
        assertEquals("Export failed", gui.labelStatus.getText());
    }

    @Test
    public void zipHoldsTheUploadFile() throws Exception {
        String out = outputPath();
        export(UploadFileTest.UPLOAD_FILE, out, g -> g.comboType.setSelectedIndex(ExportSettings.typeZIP));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(out + ".zip"))) {
            // The entry is named upload.xml and holds the upload's bytes unchanged.
            assertEquals("upload.xml", zip.getNextEntry().getName());
            assertArrayEquals(Files.readAllBytes(new File(UploadFileTest.UPLOAD_FILE).toPath()), zip.readAllBytes());
        }
    }

    @Test
    public void existingOutputFilesAreListedForTheOverwriteQuestion() throws Exception {
        String out = outputPath();
        ExportSettings es = new ExportSettings();
        es.exportPath = out;
        // With no output files present, the list is empty.
        assertEquals("", ExportGUI.filesToOverwrite(es).toString());
        Files.write(new File(out + ".csv").toPath(), new byte[0]);
        // makeSplitCSV_FileName(out, 1) names the part out_1.csv, as the last assertion spells
        // out.
        Files.write(new File(Export.makeSplitCSV_FileName(out, 1)).toPath(), new byte[0]);
        String nl = System.getProperty("line.separator");
        // The split part is listed only when splitting is on, even though its file exists. Each
        // name ends with the platform's line separator.
        assertEquals(out + ".csv" + nl, ExportGUI.filesToOverwrite(es).toString());
        es.splitFileIntoParts = true;
        assertEquals(out + ".csv" + nl + out + "_1.csv" + nl, ExportGUI.filesToOverwrite(es).toString());
    }
}
