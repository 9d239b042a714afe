/*
 * Plots the test upload file through the main window as a user would: press Plot, edit the setup
 * dialog, click its PLOT button, then inspect the chart's dataset or the failure label. The plot
 * helper builds ProgramSettings in a fresh folder, applies the caller's settings, waits for the
 * dialog and the resulting PlotView, and hands the view to a callback before disposing the
 * windows. Copies of the upload file changed by variant test a time gap and missing calibration
 * coefficients. One test checks that a picture export that cannot be saved is reported.
 */
package GarbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ElvaBex.PlotSettings;
import ElvaBex.PlotView;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class PlotTest {

    /** 2012-01-15 00:00:00 GMT in milliseconds since 1970. */
    static final long T0_MILLIS = 1326585600000L;

    /**
     * Searches depth first in component order, testing each child before its descendants, and
     * returns the first match, or null when none passes. A matching sibling that comes earlier is
     * therefore found before a match nested inside a later panel.
     */
    static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plots through the main window's Plot button and the setup dialog, as a user does. */
    static PlotView plot(File folder, String path, Consumer<PlotSettings> settings, Consumer<JDialog> inDialog,
            ProgramSettings[] keep) throws Exception {
        return plot(folder, path, settings, inDialog, keep, pv -> { });
    }

    /** As plot, and does what whileShown says with the plot on screen. */
    static PlotView plot(File folder, String path, Consumer<PlotSettings> settings, Consumer<JDialog> inDialog,
            ProgramSettings[] keep, ThrowingConsumer<PlotView> whileShown) throws Exception {
        ProgramSettings ps = new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath());
        // Hands the settings object back to the caller, so a test can read what the dialog
        // changed.
        keep[0] = ps;
        // Path and title are set before the caller's settings callback runs, so the callback can
        // override them. The title T1 is also the text a dialog callback can search for.
        ps.getPlotSettings().setPath(path);
        ps.getPlotSettings().setTitle("T1");
        settings.accept(ps.getPlotSettings());
        MainGUI[] gui = new MainGUI[1];
        SwingUtilities.invokeAndWait(() -> gui[0] = new MainGUI(ps));
        // Queued with invokeLater and not awaited, so this thread stays free to wait for the
        // dialog the action opens.
        SwingUtilities.invokeLater(() -> gui[0].actionPerformed(new java.awt.event.ActionEvent(gui[0], 0, MainGUI.COMMAND_PLOT)));
        JDialog dialog = TestLogger.waitForDialog("the plot dialog", d -> "Plot Data".equals(d.getTitle()));
        // The dialog edits and the PLOT click run in one Swing task, so the click sees the edits.
        SwingUtilities.invokeAndWait(() -> {
            inDialog.accept(dialog);
            find(dialog.getContentPane(), AbstractButton.class, b -> "PLOT".equals(b.getActionCommand())).doClick();
        });
        TestLogger.waitFor("the plot view", () -> gui[0].plotViews.size() == 1 && !dialog.isVisible());
        PlotView pv = gui[0].plotViews.get(0);
        // Either a chart or a label starting with Failed ends the wait, so tests of failing files
        // also get their view back.
        TestLogger.waitFor("the plot", () -> null != find(pv.getContentPane(), ChartPanel.class, p -> true)
                || null != find(pv.getContentPane(), JLabel.class, l -> l.getText().startsWith("Failed")));
        whileShown.accept(pv);
        // Disposed windows keep their components, so callers can still search the returned view's
        // content pane.
        pv.dispose();
        gui[0].dispose();
        return pv;
    }

    /**
     * Unlike java.util.function.Consumer, this lets the whileShown callback throw checked
     * exceptions, such as those from waitForDialog.
     */
    interface ThrowingConsumer<T> {
        void accept(T t) throws Exception;
    }

    /**
     * Call only when a chart was drawn: without a ChartPanel, find returns null and this throws
     * NullPointerException.
     */
    static XYDataset dataset(PlotView pv) {
        return find(pv.getContentPane(), ChartPanel.class, p -> true).getChart().getXYPlot().getDataset();
    }

    /** A copy of the test upload file, changed. */
    static String variant(java.util.function.UnaryOperator<String> change) throws Exception {
        String text = new String(Files.readAllBytes(new File(UploadFileTest.UPLOAD_FILE).toPath()), "UTF-8");
        File f = File.createTempFile("plot", ".xml");
        // Removed when the JVM exits, not at the end of the test.
        f.deleteOnExit();
        Files.write(f.toPath(), change.apply(text).getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void plotOverTimeAndKeepTheDialogsSettings() throws Exception {
        File folder = Files.createTempDirectory("plot").toFile();
        ProgramSettings[] ps = new ProgramSettings[1];
        PlotView pv = plot(folder, new File(UploadFileTest.UPLOAD_FILE).getAbsolutePath(), s -> { },
                d -> find(d.getContentPane(), JTextField.class, t -> "T1".equals(t.getText())).setText("My plot"), ps);
        XYDataset data = dataset(pv);
        assertEquals(133, data.getItemCount(0));
        assertEquals(T0_MILLIS, (long) data.getXValue(0, 0));
        assertEquals(33.3680, data.getYValue(0, 0), 1e-4);
        // The last of 133 samples lies 132 intervals of 10 s after the first: 1320 s = 1320000 ms.
        assertEquals(T0_MILLIS + 1320000L, (long) data.getXValue(0, 132));

        // A new instance reads the settings file, so this shows the dialog's title and path were
        // saved and not only held in memory.
        PlotSettings kept = new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath()).getPlotSettings();
        assertEquals("My plot", kept.getTitle());
        assertEquals(new File(UploadFileTest.UPLOAD_FILE).getAbsolutePath(), kept.getPath());
    }

    @Test
    public void aPictureThatCannotBeSavedIsReported() throws Exception {
        File folder = Files.createTempDirectory("plot").toFile();
        plot(folder, new File(UploadFileTest.UPLOAD_FILE).getAbsolutePath(), s -> { }, d -> { }, new ProgramSettings[1], pv -> {
            SwingUtilities.invokeLater(() -> pv.actionPerformed(new java.awt.event.ActionEvent(pv, 0, "EXPORT")));
            // The file chooser may sit in a dialog of any title, so the dialog is found by the
            // JFileChooser it contains.
            JFileChooser chooser = find(TestLogger.waitForDialog("the file chooser",
                    d -> null != find(d.getContentPane(), JFileChooser.class, c -> true)).getContentPane(), JFileChooser.class, c -> true);
            SwingUtilities.invokeLater(() -> {
                // This folder does not exist, so saving must fail and a message titled Plot 56 is
                // expected; waiting for it and closing it is the whole check.
                chooser.setSelectedFile(new File(folder, "no such folder/plot.png"));
                chooser.approveSelection();
            });
            TestLogger.closeMessage("Plot 56");
        });
    }

    @Test
    public void plotAgainstSampleNumber() throws Exception {
        PlotView pv = plot(Files.createTempDirectory("plot").toFile(), new File(UploadFileTest.UPLOAD_FILE).getAbsolutePath(),
                s -> s.setX_AxisVariable(PlotSettings.PLOTX_SAMPLENUMBER), d -> { }, new ProgramSettings[1]);
        XYDataset data = dataset(pv);
        assertEquals(133, data.getItemCount(0));
        // With sample numbers on the x axis, values run from 1 to 133 instead of times.
        assertEquals(1.0, data.getXValue(0, 0), 0.0);
        assertEquals(133.0, data.getXValue(0, 132), 0.0);
    }

    @Test
    public void aTimeRangeAfterAGapKeepsOnlyItsSamples() throws Exception {
        // the second page starts 5000 s after the first instead of 1230 s
        String path = variant(text -> {
            int start = text.indexOf("<Data>") + 6;
            String hex = text.substring(start, text.indexOf("</Data>")).replaceAll("\\s", "");
            // Each 512-byte page is 1024 hex digits. Digits 32 to 39 of the second page are bytes
            // 16 to 19, the fifth 32-bit word, where TestLogger.page puts a page's time. They are
            // replaced here with T0 + 5000 as eight hex digits.
            hex = hex.substring(0, 1024 + 32) + String.format("%08X", UploadTest.T0 + 5000) + hex.substring(1024 + 40);
            return text.substring(0, start) + hex + text.substring(text.indexOf("</Data>"));
        });

        PlotView pv = plot(Files.createTempDirectory("plot").toFile(), path, s -> {
            s.setRange(PlotSettings.PLOTRANGE_TIME);
            s.setTimeRangeMin(UploadTest.T0 + 5000);
            s.setTimeRangeMax(UploadTest.T0 + 6000);
        }, d -> { }, new ProgramSettings[1]);
        XYDataset data = dataset(pv);
        // Page 0 holds 123 samples and the file 133, so the second page has 10. All 10 fall
        // between 5000 and 6000 s after T0, and none from page 0 do.
        assertEquals(10, data.getItemCount(0));
        assertEquals(T0_MILLIS + 5000000L, (long) data.getXValue(0, 0));
        assertNotNull(data.getY(0, 0));
    }

    @Test
    public void aFileWithoutCoefficientsEndsWithTheMissingConfigurationCode() throws Exception {
        // (?s) lets .* cross line ends, and being greedy it removes everything from the first
        // opening tag through the last closing tag.
        String path = variant(text -> text.replaceAll("(?s)<CalibrationCoefficients.*</CalibrationCoefficients>", ""));
        PlotView pv = plot(Files.createTempDirectory("plot").toFile(), path, s -> { }, d -> { }, new ProgramSettings[1]);
        JLabel label = find(pv.getContentPane(), JLabel.class, l -> l.getText().startsWith("Failed"));
        assertTrue(label.getText(), label.getText().contains("Coefficients not found"));
    }
}
