/*
 * Stand-in for the FTDI D2XX driver's Device (stubs/). There is no USB bus here: a
 * device is a plain byte pipe to a TCP port on this machine, named by the
 * ftd2xx.devices setting (see Service). Whatever listens on that port plays the
 * logger; nothing of the logger's behaviour is in this class. Not the vendor's code.
 */
package com.ftdichip.ftd2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Device {

    private final DeviceDescriptor descriptor;
    private final String host;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    Device(DeviceDescriptor descriptor, String host, int port) {
        this.descriptor = descriptor;
        this.host = host;
        this.port = port;
    }

    public synchronized void open() throws FTD2xxException {
        try {
            socket = new Socket(host, port);
            socket.setTcpNoDelay(true);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException ex) {
            socket = null;
            throw new FTD2xxException("cannot open " + host + ":" + port + " - " + ex.getMessage());
        }
    }

    public synchronized boolean isOpen() {
        return null != socket;
    }

    public synchronized void close() throws FTD2xxException {
        try {
            if (null != socket) {
                socket.close();
            }
        } catch (IOException ex) {
            throw new FTD2xxException(ex.getMessage());
        } finally {
            socket = null;
        }
    }

    /** Drops the bytes that are waiting. */
    public void purgeReceiveBuffer() throws FTD2xxException {
        int waiting = getReceiveQueueStatus();
        if (waiting > 0) {
            read(new byte[waiting], 0, waiting);
        }
    }

    /** A USB latency setting: nothing to do on a TCP pipe. */
    public void setLatencyTimer(byte milliseconds) throws FTD2xxException {
        checkOpen();
    }

    /** USB transfer sizes: nothing to do on a TCP pipe. */
    public void setUSBParameters(int inTransferSize, int outTransferSize) throws FTD2xxException {
        checkOpen();
    }

    public void write(byte[] data) throws FTD2xxException {
        try {
            checkOpen().write(data);
            out.flush();
        } catch (IOException ex) {
            throw new FTD2xxException(ex.getMessage());
        }
    }

    /** Reads len bytes, waiting for them as the driver does. */
    public int read(byte[] data, int offset, int len) throws FTD2xxException {
        checkOpen();
        try {
            int n = in.readNBytes(data, offset, len);
            if (n < len) {
                throw new FTD2xxException("device closed");
            }
            return n;
        } catch (IOException ex) {
            throw new FTD2xxException(ex.getMessage());
        }
    }

    /** The number of bytes waiting to be read. */
    public int getReceiveQueueStatus() throws FTD2xxException {
        checkOpen();
        try {
            return in.available();
        } catch (IOException ex) {
            throw new FTD2xxException(ex.getMessage());
        }
    }

    public boolean getBadFlag() {
        return false;
    }

    public DeviceDescriptor getDeviceDescriptor() {
        return descriptor;
    }

    private synchronized OutputStream checkOpen() throws FTD2xxException {
        if (null == socket) {
            throw new FTD2xxException("device not open");
        }
        return out;
    }
}
