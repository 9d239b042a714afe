/*
 * Polls the FTDI D2XX service for attached USB devices and keeps a list of those matching
 * SBE56_PRODUCT_ID and FTDI_VENDOR_ID. startTimer runs doTimerTask on a timer thread every second
 * after a half-second delay. doDiscoveryEx skips the pass while the ConnectionManager is busy,
 * builds a fresh list with is56 and compares it to the56s with checkForChange. Only when the list
 * differs does onDeviceListChange finish each entry, post the new list to the ConnectionListener
 * on the Swing event thread and make it the current list.
 */
package GarbeRen;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 *
 * Detects SBE devices connected via USB
 */
public class USB_Discovery {

    ConnectionListener connectionListener;
    ConnectionManager connectionManager;
    private static final int SBE56_PRODUCT_ID = 0x9670;
    private static final int FTDI_VENDOR_ID = 0x0403;
    private static final int DISCOVERY_TIMER_DELAY = 500; // delay
    private static final int DISCOVERY_TIMER_INTERVAL = 1000; //interval in ms
    // at which to check for new instruments
    private Vector<DeviceListEntry> the56s;
    boolean change_message_sent = false;

    USB_Discovery(ConnectionListener listener, ConnectionManager cm) {
        the56s = new Vector<DeviceListEntry>();
        this.connectionListener = listener;
        this.connectionManager = cm;
    }
    /**
     * Set for the length of one pass; a tick that finds it set returns at once rather than start a
     * second pass. It is volatile so every thread sees its current value.
     */
    private volatile boolean doingUSB_Discovery = false;

    private void doTimerTask() {
        if (doingUSB_Discovery) {
            return; //don't want multiple timers confusing things
        }
        try {
            doingUSB_Discovery = true;
            doDiscoveryEx();
        } catch (FTD2xxException ex) {
            ErrorLog.recordError("Error retreiving device list in USB_Discovery (1) - " + ex.toString());
            System.out.println("Error: " + ex.getMessage());
        } catch (java.lang.Exception ex) {
            ErrorLog.recordError("Error retreiving device list in USB_Discovery (2) - " + ex.toString());
            System.out.println("Error: " + ex.getMessage());
        } catch (Throwable t) {
            ErrorLog.recordError("Error retreiving device list in USB_Discovery (3) - " + t.toString());
        } finally {
            // Reset even after a failure; otherwise every later tick would return early and
            // discovery would stop.
            doingUSB_Discovery = false;
        }
    }

    public void startTimer() {
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                doTimerTask();
            }
        };

        Timer timer = new Timer("Check for new devices");
        // With fixed-rate scheduling, the first check comes 500 ms after start and then one every
        // 1000 ms.
        timer.scheduleAtFixedRate(tt, DISCOVERY_TIMER_DELAY, DISCOVERY_TIMER_INTERVAL);
    }

    /**
     * Only prints a trace line. Because it is synchronized, a call waits until any doDiscoveryEx
     * already running has finished.
     */
    public synchronized void waitForDiscovery() {
        System.out.println("public synchronized void waitForDiscovery()");
    }

    /**
     * check whether a found device is an SBE 56
     * @param d the device to check
     * @return a new entry for the device, or null if it is not an SBE 56
     */
    private DeviceListEntry is56(Device d) {
        if (null == d) {
            return null;
        }
        if (d.getBadFlag()) {
            return null;
        }

        DeviceDescriptor descriptor = null;
        try {
            descriptor = d.getDeviceDescriptor();
        } catch (Throwable t) {
            ErrorLog.recordError("Failed to get device descriptor - " + t.toString());
        }

        if (null == descriptor) {
            return null;
        } else if (SBE56_PRODUCT_ID == descriptor.getProductID() && FTDI_VENDOR_ID == descriptor.getVendorID()) {
            String pd = descriptor.getProductDescription();
            return new DeviceListEntry(d, pd);
        }
        return null;
    }

    private void onDeviceListChange(Vector<DeviceListEntry> newList) throws Throwable {
        // A null list is treated as empty, so no entries are finished.
        int length = (null == newList) ? 0 : newList.size();
        for (int i = 0; i < length; i++) {
            DeviceListEntry theDLE = newList.elementAt(i);
            theDLE.onFinalConstruct();
        }

        //notify the listener on the Swing event thread
        SwingUtilities.invokeLater(new DeviceListChangedMessageEx(newList));
        // Stored after the notification is queued. The listener and the56s hold the same Vector,
        // and the next pass compares against it.
        the56s = newList;

    }

    private boolean checkForChange(Vector<DeviceListEntry> newList) {
        boolean change = false;
        if (newList.size() != the56s.size()) {
            change = true;
        }

        // The loop runs only when the sizes match, so each index is valid in both lists. Entries
        // are compared by position, so the same devices in a different order count as a change.
        for (int i = 0; !change && i < the56s.size(); i++) {
            DeviceListEntry n = newList.elementAt(i);
            DeviceListEntry o = the56s.elementAt(i);
            if (!n.equals(o)) {
                change = true;
            }
        }
        return change;
    }

    public final class DeviceListChangedMessageEx implements Runnable {

        Vector<DeviceListEntry> theDeviceList;

        DeviceListChangedMessageEx(Vector<DeviceListEntry> deviceList) {
            theDeviceList = deviceList;
        }

        @Override
        public void run() {
            connectionListener.deviceListChangedEx(theDeviceList);
        }
    }

    public synchronized void doDiscoveryEx() throws FTD2xxException {

        // While a connection is in use, discovery is skipped and the previous list stands.
        if (connectionManager.isBusy()) {
            return; //don't do anything 
        }
        Device[] devices = null;
        try {
            // If listing fails, the pass ends without touching the56s, so no change is reported.
            devices = Service.listDevices();
        } catch (Throwable t) {
            System.out.println(t.toString());
            return;
        }

        Vector<DeviceListEntry> newList = new Vector<DeviceListEntry>();
        try {
            int length = (null == devices) ? 0 : devices.length;//number of devices
            for (int i = 0; i < length; i++) {
                DeviceListEntry dve = is56(devices[i]);
                if (null != dve) {
                    newList.add(dve);
                }
            }
            boolean change = checkForChange(newList);
            if (change) {
                // An unchanged list, including an empty one after an empty one, sends no
                // notification.
                onDeviceListChange(newList);
            }

        } catch (Throwable t) {
            ErrorLog.recordError("Error iterating the device list - " + t.toString());
        }
    }
}
