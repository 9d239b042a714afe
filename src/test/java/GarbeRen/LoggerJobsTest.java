/*
 * Drives the logger jobs of MainGUI and its dialogs against a TestLogger: configuring, loading and
 * showing coefficients, loading firmware, the event list and the terminal. The TestLogger is a
 * fake instrument that records each command it receives and answers from replies a test can set.
 * Each test opens the logger with try-with-resources, so it is closed even when an assertion
 * fails, then starts a main window and picks the logger. Work the window finishes later is awaited
 * on a flag or the status line. Commands are then compared in the order the logger received them.
 */
package GarbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LoggerJobsTest {

    /**
     * With this reply to INITLOGGING, the configuration sends InitLogging a second time; without
     * it, only once.
     */
    private static final String CONFIRM = "<ConfirmationRequired/>\r\n";

    private List<String> configure(TestLogger logger, boolean confirm) throws Exception {
        // The fake logger starts with a delayed start date set, so the window opens with delayed
        // start already ticked.
        logger.delayedStart = "2012-02-01T00:00:00";
        MainGUI gui = logger.startAndPick(Files.createTempDirectory("cfg").toFile());
        if (confirm) {
            logger.replies.put("INITLOGGING", c -> CONFIRM);
        }
        // The time and battery date sent to the logger come from this offset setting, 2020-05-06
        // 07:08:09.
        gui.ps.setTimeOffsetSettings(new TimeOffsetSettings(2020, 5, 6, 7, 8, 9));
        SwingUtilities.invokeAndWait(() -> {
            ConfigureGUI cg = new ConfigureGUI(gui.ps, new JDialog(), gui.picked.getDeviceReply().getParsedReply());
            cg.checkSampleInterval.setSelected(true);
            cg.textSampleInterval.setText("60");
            cg.checkSetTime.setSelected(true);
            cg.checkClearMemory.setSelected(true);
            cg.checkClearEvents.setSelected(true);
            cg.checkBatteryDate.setSelected(true);
            assertTrue(cg.checkDelayedStart.isSelected());
            // doClick fires the checkbox's action as a user's click would, switching to start on
            // unplug.
            cg.checkStartOnUnplug.doClick();
            cg.actionPerformed(new java.awt.event.ActionEvent(cg, 0, "ok"));
            // The ok action fills cg.params, which configure then sends to the logger.
            gui.configure(cg.params);
        });
        TestLogger.waitFor("the configuration to end",
                () -> gui.lastConfigurationMessage.startsWith("Finished configuring device"));
        gui.dispose();
        return logger.commandsOtherThanChecks();
    }

    @Test
    public void configureSendsTheChosenSettings() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            List<String> sent = configure(logger, true);
            assertEquals(7, sent.size());
            assertEquals("SetSamplePeriod=60", sent.get(0));
            // The date and hour come from the offset setting. The seconds are not compared.
            assertTrue(sent.get(1), sent.get(1).startsWith("SetTime=2020-05-06T07:0"));
            assertEquals("InitLogging", sent.get(2));
            // The confirmation reply makes the window send InitLogging a second time.
            assertEquals("InitLogging", sent.get(3));
            assertEquals("resetec", sent.get(4));
            assertTrue(sent.get(5), sent.get(5).startsWith("setbatterydate=2020-05-06T07:0"));
            // With start on unplug clicked, the delayed start date sent is 2000-01-01 rather than
            // the logger's 2012-02-01.
            assertEquals("setDelayedSampleDate=2000-01-01T00:00:00", sent.get(6));
        }
    }

    @Test
    public void memoryIsNotClearedWithoutConfirmation() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            List<String> sent = configure(logger, false);
            // Without the confirmation reply, InitLogging goes out only once.
            assertEquals(1, sent.stream().filter(c -> c.equals("InitLogging")).count());
        }
    }

    private MainGUI loadCoefficients(TestLogger logger, String coefficientsAfterwards, String equals) throws Exception {
        File folder = Files.createTempDirectory("cal").toFile();
        MainGUI gui = logger.startAndPick(folder);
        File cal = new File(folder, "01234.cal");
        Files.write(cal.toPath(), ("INSTRUMENT_TYPE=SBE56\r\nSERIALNO=01234\r\nTCALDATE=1-Dec-11\r\n"
                + "TA0=3.1e-3\r\nTA1=2.1e-5\r\nTA2=0.0\r\nTA3=1.0e-8\r\n").replace("=", equals).getBytes("US-ASCII"));
        // This is what the fake logger reports after the load, and it decides whether the
        // read-back matches.
        logger.coefficientsXml = coefficientsAfterwards;
        SwingUtilities.invokeAndWait(() -> gui.loadCoefficients(cal));
        // The load ends later; loadingCoefficients goes false when it does.
        TestLogger.waitFor("the load to end", () -> !gui.loadingCoefficients);
        return gui;
    }

    @Test
    public void loadCoefficientsSendsThemAndChecksThemBack() throws Exception {
        loadCoefficientsSendsThemAndChecksThemBack("=");
    }

    @Test
    public void coefficientsWithSpacesAroundTheEqualsSignLoad() throws Exception {
        loadCoefficientsSendsThemAndChecksThemBack(" = ");
    }

    private void loadCoefficientsSendsThemAndChecksThemBack(String equals) throws Exception {
        try (TestLogger logger = new TestLogger()) {
            MainGUI gui = loadCoefficients(logger,
                    "<CalDate>2011-12-01</CalDate><a0>3.1e-3</a0><a1>2.1e-5</a1><a2>0.0</a2><a3>1.0e-8</a3>", equals);
            assertEquals(ConnectionManager.MESSAGE_FINISHED_LOADING_COEFFICIENTS, gui.lastConfigurationMessage);
            // The cal date 1-Dec-11 goes out as 2011-12-01. The file has no offset line, and
            // SETOFFSET=0 is sent last.
            assertEquals(List.of("SETCALDATE=2011-12-01", "SETA0=3.1e-3", "SETA1=2.1e-5", "SETA2=0.0",
                    "SETA3=1.0e-8", "SETOFFSET=0"), logger.commandsOtherThanChecks());
            // the logger is checked again, and shows the new coefficients
            TestLogger.waitFor("the new coefficients", () -> gui.ps.getCalCoefficients() != null
                    && "3.1e-3".equals(gui.ps.getCalCoefficients()[0]));
            gui.dispose();
        }
    }

    @Test
    public void coefficientsThatDoNotComeBackAreAnError() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            // The logger keeps reporting its old coefficients, so the values read back differ from
            // the file's.
            MainGUI gui = loadCoefficients(logger, logger.coefficientsXml, "=");
            assertEquals("Error loading coefficients", gui.lastConfigurationMessage);
            // the check that follows keeps the result on the status line
            TestLogger.waitFor("the check again", () -> gui.statusLine.getText().contains(" checked at "));
            // The later check adds " checked at " to the status line and keeps the error at its
            // start.
            assertTrue(gui.statusLine.getText(), gui.statusLine.getText().startsWith("Error loading coefficients"));
            gui.dispose();
        }
    }

    @Test
    public void shownCoefficientsAreComparedWithTheCalFileLineByLine() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            File folder = Files.createTempDirectory("show").toFile();
            MainGUI gui = logger.startAndPick(folder);
            gui.ps.getSortOptions().setCalPathRoot(folder.getPath() + "/");
            // substring(3, 8) keeps the five digits after the model prefix, so 05601234 gives
            // 01234.
            File cal = new File(folder, "SBE56/" + logger.serialNumber.substring(3, 8) + ".cal");
            cal.getParentFile().mkdirs();
            // The file names another instrument type, holds a TA4 the logger lacks, and gives a
            // TA1 that differs from the logger's 2.0e-5.
            Files.write(cal.toPath(), "INSTRUMENT_TYPE=SBE37\r\nSERIALNO=01234\r\nTA4=1.0\r\nTA0=3.0e-3\r\nTA1=2.5e-5\r\n"
                    .getBytes("US-ASCII"));
            String nl = System.getProperty("line.separator");
            SwingUtilities.invokeAndWait(() -> {
                CoefficientGUI shown = new CoefficientGUI(gui.ps, new JDialog(), gui.ps.getSortOptions());
                String results = shown.comparisonResults.getText();
                assertTrue(results, results.contains("Serial numbers do not match"));
                // For a coefficient the device lacks, nothing follows "From Device: ".
                assertTrue(results, results.contains("From File: 1.0, From Device: " + nl));
                assertTrue(results, results.contains("From File: 2.5e-5, From Device: 2.0e-5"));
            });
            // a cal file that cannot be opened leaves the window to show the rest
            cal.delete();
            // A folder of the same name leaves a cal file that cannot be opened. The window must
            // still build without throwing.
            cal.mkdir();
            SwingUtilities.invokeAndWait(() -> new CoefficientGUI(gui.ps, new JDialog(), gui.ps.getSortOptions()));
            gui.dispose();
        }
    }

    @Test
    public void firmwareIsErasedAndProgrammedPageByPage() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            File folder = Files.createTempDirectory("fw").toFile();
            MainGUI gui = logger.startAndPick(folder);
            File firmware = new File(folder, "firmware.txt");
            // Two sections: four bytes at 0x1100 and four at 0xFFFC, the last four addresses below
            // 0x10000. q ends the file.
            Files.write(firmware.toPath(), "@1100\n31 40 00 0A\n@FFFC\n00 11 00 11\nq\n".getBytes("US-ASCII"));
            assertEquals("Load Firmware succeeded.", loadFirmware(gui, firmware));

            List<String> erase = new ArrayList<String>();
            List<String> program = new ArrayList<String>();
            for (String c : logger.commandsOtherThanChecks()) {
                if (c.startsWith("Z")) {
                    erase.add(c);
                } else if (c.startsWith("P")) {
                    program.add(c);
                }
            }
            // the loader does not wait for the reply to "@", so the first erase may cross the
            // second on its way; the pages are compared in address order
            Collections.sort(erase);
            Collections.sort(program);
            // Pages run from 0x1100 to 0xFF00 in steps of 0x100: (0xFF00 - 0x1100) / 0x100 + 1 =
            // 238 + 1 = 239.
            assertEquals(239, erase.size());
            assertEquals(239, program.size());
            for (int i = 0; i < 239; i++) {
                assertEquals("Z" + Integer.toHexString(0x1100 + 0x100 * i).toUpperCase(), erase.get(i));
                assertTrue(program.get(i).startsWith("P" + Integer.toHexString(0x1100 + 0x100 * i).toUpperCase()));
            }
            // A page is 256 bytes: the four given bytes, then 252 bytes of FF.
            assertEquals("P1100" + "3140000A" + "FF".repeat(252), program.get(0));
            // The last page, at 0xFF00, ends with the four bytes at 0xFFFC to 0xFFFF.
            assertTrue(program.get(238).endsWith("FF" + "00110011"));

            // a file of one section is programmed with FF up to FFFF
            Files.write(firmware.toPath(), "@1100\n31 40 00 0A\nq\n".getBytes("US-ASCII"));
            assertEquals("Load Firmware succeeded.", loadFirmware(gui, firmware));
            // With no section near the top, the page at 0xFF00 is all 256 bytes FF.
            assertTrue(logger.commands.contains("PFF00" + "FF".repeat(256)));

            // an erase that times out fails the load; the reply to the no-response *FLASHPROGRAM
            // is still on its way, so two erases go unanswered
            logger.silentFor.add("Z1100");
            logger.silentFor.add("Z1200");
            assertEquals("Load Firmware failed.", loadFirmware(gui, firmware));
            gui.dispose();
        }
    }

    private static String loadFirmware(MainGUI gui, File firmware) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clearing the status first stops the wait from matching the message of an earlier
            // load.
            gui.statusLine.setText("");
            gui.loadFirmware(firmware.getPath());
        });
        // Lower case matches both "Load Firmware succeeded." and "Load Firmware failed."
        TestLogger.waitFor("the firmware load to end", () -> gui.statusLine.getText().toLowerCase().startsWith("load firmware "));
        return gui.statusLine.getText();
    }

    @Test
    public void eventListAndTerminal() throws Exception {
        try (TestLogger logger = new TestLogger()) {
            MainGUI gui = logger.startAndPick(Files.createTempDirectory("ev").toFile());
            // The fake logger's answer to DS, which the terminal must show.
            logger.replies.put("DS", c -> "<Status>fine</Status>\r\n");
            SwingUtilities.invokeAndWait(() -> {
                ErrorList events = new ErrorList(gui.ps, new JDialog(), gui.picked.getDeviceReply().getParsedReply());
                // The window's first component is a scroll pane whose view is the text area.
                String text = ((JTextArea) ((javax.swing.JScrollPane) events.getComponent(0)).getViewport().getView()).getText();
                assertTrue(text, text.contains("Total events found: 2"));
                assertTrue(text, text.contains("(Information) Power On Reset = 2"));

                TerminalWindowGUI terminal = new TerminalWindowGUI(gui.ps, new JDialog(), gui.connectionManager, gui.picked);
                JTextArea area = (JTextArea) ((javax.swing.JScrollPane) terminal.getComponent(0)).getViewport().getView();
                for (char ch : "DS".toCharArray()) {
                    // Each character goes in as a key press with no key code, as typed text would.
                    // Enter then sends the line.
                    terminal.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
                }
                terminal.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                assertTrue(area.getText(), area.getText().contains("<Status>fine</Status>"));

                // a pasted command is sent as a typed one is
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("GETCD"), null);
                // The paste action puts the clipboard text on the command line, and Enter sends it
                // like a typed command.
                terminal.actionPerformed(new java.awt.event.ActionEvent(terminal, 0, "paste"));
                terminal.keyPressed(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                // GETCD is answered with the configuration data.
                assertTrue(area.getText(), area.getText().contains("<ConfigurationData"));
            });
            // The fake logger recorded DS as received.
            assertTrue(logger.commands.contains("DS"));
            gui.dispose();
        }
    }
}
