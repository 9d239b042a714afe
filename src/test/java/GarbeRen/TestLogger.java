package GarbeRen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * Plays a logger on a TCP port of this machine, which the ftd2xx stand-in names as a USB
 * device: it reads commands ending in CR or LF and answers each with the reply the test
 * gives for it, followed by <Executed/> CR LF. Each instance is a logger with a serial
 * number of its own, so the windows of earlier tests never pick it.
 */
class TestLogger implements AutoCloseable {

    /**
     * Counts across every instance in this JVM: the first logger is 05600001, the next 05600002.
     */
    private static int nextSerial = 1;

    final String serialNumber = String.format("056%05d", nextSerial++);
    final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** Replies by upper-case command (without arguments); a missing one gives a bare <Executed/>. */
    final Map<String, Function<String, String>> replies = new ConcurrentHashMap<String, Function<String, String>>();
    /** Commands that get no answer at all. */
    final List<String> silentFor = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because tests set these on their own thread while the serving thread reads them.
     */
    volatile byte[] memory = new byte[0];
    volatile int samples = 0;
    volatile String coefficientsXml = "<CalDate>2011-12-01</CalDate><a0>3.0e-3</a0><a1>2.0e-5</a1><a2>0.0</a2><a3>0.0</a3>";
    volatile String batteryInstalled = "2011-12-01T00:00:00";
    volatile String delayedStart = "2000-01-01T00:00:00";
    /**
     * MAX_VALUE means every upload is answered.
     */
    volatile int uploadsBeforeSilence = Integer.MAX_VALUE;

    private final ServerSocket server;

    TestLogger() throws Exception {
        // Port 0 asks the system for a free port; loopback only, with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "test logger");
        // Daemon, so a thread blocked in accept does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // The replies read the fields when a command arrives, so changes made after construction
        // show up.
        replies.put("GETCD", c -> "<ConfigurationData DeviceType='SBE56' SerialNumber='" + serialNumber
                + "'>\r\n<Settings samplePeriod='10'/>\r\n</ConfigurationData>\r\n");
        replies.put("GETSD", c -> "<StatusData DeviceType='SBE56' SerialNumber='" + serialNumber + "'>\r\n"
                + "<DateTime>2012-01-15T01:00:00</DateTime>\r\n<DelayedStart>" + delayedStart + "</DelayedStart>\r\n"
                + "<Power><MainSupplyVoltage>3.55</MainSupplyVoltage></Power>\r\n"
                + "<MemorySummary><Samples>" + samples + "</Samples><Bytes>" + memory.length
                + "</Bytes><BytesFree>" + (4194304 - memory.length) + "</BytesFree></MemorySummary>\r\n"
                + "<Battery><Installed>" + batteryInstalled + "</Installed><Samples>" + samples + "</Samples></Battery>\r\n"
                + "</StatusData>\r\n");
        replies.put("GETCC", c -> "<CalibrationCoefficients DeviceType='SBE56' SerialNumber='" + serialNumber
                + "'>\r\n<Calibration format='TEMP1' id='Main Temperature'>\r\n"
                + coefficientsXml.replace("><", ">\r\n<") + "\r\n</Calibration>\r\n</CalibrationCoefficients>\r\n");
        replies.put("GETHD", c -> "<HardwareData DeviceType='SBE56' SerialNumber='" + serialNumber + "'>\r\n"
                + "<Manufacturer>Sea-Bird Electronics, Inc.</Manufacturer>\r\n<FirmwareVersion>1.0</FirmwareVersion>\r\n"
                + "<InternalSensors><Sensor id='Temperature'><type>TEMP0</type></Sensor></InternalSensors>\r\n"
                + "</HardwareData>\r\n");
        replies.put("GETEC", c -> "<EventSummary numEvents='2'>\r\n<EventList DeviceType='SBE56' SerialNumber='"
                + serialNumber + "' numEvents='2'>\r\n<Event type='PowerOnReset' count='2'/>\r\n</EventList>\r\n</EventSummary>\r\n");
        // Set last, once the port is bound and the replies are in place.
        System.setProperty("ftd2xx.devices", "0403:9670:" + description() + "@127.0.0.1:" + server.getLocalPort());
    }

    String description() {
        return "SBE56 " + serialNumber;
    }

    /** A 512-byte page of logger memory: little-endian words, as the logger sends them. */
    static byte[] page(int interval, int logicalPage, int firstSample, int time, int[] rRatios) {
        // Zero-filled past the words given; five header words take 20 bytes, leaving room for 123
        // ratios, and more throw BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(512).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Header order: interval, logical page, first sample, 1000 plus first sample, time.
        b.putInt(interval).putInt(logicalPage).putInt(firstSample).putInt(1000 + firstSample).putInt(time);
        for (int r : rRatios) {
            b.putInt(r);
        }
        return b.array();
    }

    private void serve() {
        // One connection at a time; the next is accepted only after the last one closes.
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1) {
                    // CR, LF or both end a command; the empty line between CR and LF is skipped,
                    // so CR LF gives one command.
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    String command = line.toString();
                    line.setLength(0);
                    commands.add(command);
                    byte[] reply = reply(command);
                    // A null reply sends nothing, so the program gets no answer.
                    if (null != reply) {
                        out.write(reply);
                        out.flush();
                    }
                }
            } catch (Exception ex) {
                // the test closed the logger, or the program closed the connection
            }
        }
    }

    private byte[] reply(String command) throws Exception {
        // The name is the part before the first = or :, so UploadData:0,512 gives UPLOADDATA.
        String name = command.toUpperCase().split("[=:]")[0];
        if (silentFor.contains(name)) {
            return null;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (name.equals("UPLOADDATA")) {
            // Post-decrement: with 2, two uploads are answered and the third gets nothing.
            if (uploadsBeforeSilence-- <= 0) {
                return null;
            }
            // The arguments after the colon are start and count; a malformed one throws, which
            // drops the connection in serve.
            String[] range = command.substring(command.indexOf(':') + 1).split(",");
            int start = Integer.parseInt(range[0].trim());
            int count = Integer.parseInt(range[1].trim());
            b.write(("<SBEDataUpload startAddr='" + start + "'>\r\n<DataFormat>TEMP0</DataFormat>\r\n<Bytes>"
                    + count + "</Bytes>\r\n<Data>").getBytes("US-ASCII"));
            // Bytes past the end of memory come back as zero, so any range can be read.
            for (int i = start; i < start + count; i++) {
                b.write(i < memory.length ? memory[i] : 0);
            }
            b.write("</Data>\r\n</SBEDataUpload>\r\n".getBytes("US-ASCII"));
        } else if (replies.containsKey(name)) {
            b.write(replies.get(name).apply(command).getBytes("US-ASCII"));
        }
        // Every answered command ends with <Executed/>, unknown ones too.
        b.write("<Executed/>\r\n".getBytes("US-ASCII"));
        return b.toByteArray();
    }

    /** The commands received so far, upper-cased, without the checking ones. */
    List<String> commandsOtherThanChecks() {
        List<String> list = new ArrayList<String>();
        // Iterating a synchronized list needs its lock, since serve adds to it from its own
        // thread.
        synchronized (commands) {
            for (String c : commands) {
                // Matches the whole command, so a check sent with arguments is kept.
                if (!c.toUpperCase().matches("GET(CD|SD|CC|HD|EC)")) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    public void close() throws Exception {
        // Server close makes the blocked accept throw, which ends the serving loop.
        System.clearProperty("ftd2xx.devices");
        server.close();
    }

    //////////////////// helpers for the tests that run the main window

    /** Waits up to 30 s for a condition, checked on the Swing thread. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        final boolean[] ok = new boolean[1];
        while (System.currentTimeMillis() < end) {
            // The condition is read on the Swing thread; it is checked again every 50 ms.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for a visible dialog that passes the test, and gives it. */
    static javax.swing.JDialog waitForDialog(String what, java.util.function.Predicate<javax.swing.JDialog> test) throws Exception {
        final javax.swing.JDialog[] found = new javax.swing.JDialog[1];
        waitFor(what, () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // When several dialogs match, the last in Window.getWindows order is the one
                // returned.
                if (w instanceof javax.swing.JDialog && w.isVisible() && test.test((javax.swing.JDialog) w)) {
                    found[0] = (javax.swing.JDialog) w;
                }
            }
            return null != found[0];
        });
        return found[0];
    }

    /** Waits for a visible dialog with this title, as JOptionPane shows a message, and closes it. */
    static void closeMessage(String title) throws Exception {
        javax.swing.JDialog message = waitForDialog("the message " + title, d -> title.equals(d.getTitle()));
        SwingUtilities.invokeAndWait(() -> message.dispose());
    }

    /** A main window with settings in a new folder; it lists this logger and checks it. */
    MainGUI startAndPick(java.io.File folder) throws Exception {
        final MainGUI[] gui = new MainGUI[1];
        final ProgramSettings ps = new ProgramSettings(new java.io.File(folder, "ProgramSettings.xml").getPath());
        SwingUtilities.invokeAndWait(() -> gui[0] = new MainGUI(ps));
        waitFor("the logger in the list", () -> gui[0].deviceListModel.size() == 1);
        SwingUtilities.invokeAndWait(() -> gui[0].deviceList.setSelectedIndex(0));
        // Done once the settings carry this logger's serial number.
        waitFor("the logger checked", () -> serialNumber.equals(ps.getSerialNumber()));
        return gui[0];
    }
}
