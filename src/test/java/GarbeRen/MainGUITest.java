/*
 * Drives the main window against a TestLogger that answers on a local socket. One test picks the
 * listed logger, checks what its replies put into ProgramSettings and the status area, then
 * removes the device. The other sends a status reply that cannot be parsed and expects the check
 * to fail, leaving settings unset and controls disabled.
 */
package GarbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MainGUITest {

    @Test
    public void findsTheLoggerChecksItAndDropsItWhenItGoes() throws Exception {
        File folder = Files.createTempDirectory("main").toFile();
        try (TestLogger logger = new TestLogger()) {
            // These two values reach the window through the GETSD reply: 133 samples and 1024
            // bytes used, so bytes free is 4194304 − 1024 = 4193280.
            logger.samples = 133;
            logger.memory = new byte[1024];
            MainGUI gui = logger.startAndPick(folder);
            assertEquals("SBE56 - " + logger.serialNumber, gui.deviceListModel.get(0).toString());

            ProgramSettings ps = gui.ps;
            assertEquals("2011-12-01", ps.getCalDate());
            assertEquals("3.0e-3", ps.getCalCoefficients()[0]);
            assertEquals("133", ps.getSamplesInMemory());
            assertEquals("1024", ps.getBytesInMemory());
            assertEquals("" + (4194304 - 1024), ps.getBytesFree());
            String status = gui.statusArea.getText();
            assertTrue(status, status.contains("Serial number:    " + logger.serialNumber));
            assertTrue(status, status.contains("Firmware:         1.0"));
            assertTrue(status, status.contains("Sample interval:  10.0 s"));
            assertTrue(status, status.contains("Events:           2"));
            // 1024 of 4194304 bytes used leaves 99.98 % free, and the window is expected to show
            // 99.
            assertTrue(status, status.contains("Memory remaining: 99 %"));
            assertTrue(gui.loggerButtons.get(0).isEnabled());

            // Clearing the property that lists the logger as a device makes the device disappear,
            // and the window must then drop it from its list.
            System.clearProperty("ftd2xx.devices");
            TestLogger.waitFor("the logger gone from the list", () -> gui.deviceListModel.isEmpty());
            gui.dispose();
        }
    }

    @Test
    public void aReplyThatCannotBeParsedFailsTheCheck() throws Exception {
        File folder = Files.createTempDirectory("main").toFile();
        try (TestLogger logger = new TestLogger()) {
            logger.batteryInstalled = "not a date";
            ProgramSettings ps = new ProgramSettings(new File(folder, "ProgramSettings.xml").getPath());
            MainGUI[] gui = new MainGUI[1];
            // The window is built here rather than with startAndPick, because that helper waits
            // for the serial number to be set, which a failed check never does.
            javax.swing.SwingUtilities.invokeAndWait(() -> gui[0] = new MainGUI(ps));
            TestLogger.waitFor("the logger in the list", () -> gui[0].deviceListModel.size() == 1);
            javax.swing.SwingUtilities.invokeAndWait(() -> gui[0].deviceList.setSelectedIndex(0));
            TestLogger.waitFor("the check to fail", () -> gui[0].statusArea.getText().contains("could not be checked"));
            assertTrue(gui[0].statusArea.getText().contains("Unable to parse Status Data"));
            assertEquals(ParseReply.NOT_SET, ps.getSerialNumber());
            assertNull(ps.getCalCoefficients());
            assertFalse(gui[0].loggerButtons.get(0).isEnabled());
            assertFalse(gui[0].calibrationMenu.getItem(0).isEnabled());
            gui[0].dispose();
        }
    }
}
