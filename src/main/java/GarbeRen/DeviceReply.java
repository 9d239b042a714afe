package GarbeRen;

import com.ftdichip.ftd2xx.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores information last received from the device
 * Marks errors received and stores reply
 */
public class DeviceReply {

    /**
     * The reply text is only changed inside the synchronized methods, which keeps the append and
     * the parse check together when the reader thread and the GUI both call them.
     */
    private StringBuffer deviceReplyText = new StringBuffer("");

    /**
     * Keep track of errors reported or implied protocol errors
     */
    private List<String> errorTypes = new ArrayList<>();
    private List<String> errorMessages = new ArrayList<>();
    private Device dev = null;
    private boolean connectionStatus = false;
    ParseReply replyParser = new ParseReply();

    public DeviceReply() {
    }

    public DeviceReply(Device d) {
        dev = d;
    }

    /**
     * Gets the number of errors recorded
     */
    public int GetNumberOfErrors() {
        return errorTypes.size();
    }

    /**
     * Returns the full text of the last reply
     */
    public String GetReplyText() {
        return deviceReplyText.toString();
    }

    /**
     * Returns the type of the specified error
     *
     * @param errorNumber index of the error
     * @return the error type
     */
    public String GetErrorType(Integer errorNumber) {
        return errorTypes.get(errorNumber).toString();
    }

    /**
     * Returns the error message from the specified error number
     *
     * @param errorNumber index of the error
     * @return the error message
     */
    public String GetErrorMessage(Integer errorNumber) {
        return errorMessages.get(errorNumber).toString();
    }

    /**
     * Adds an error to the list of errors
     *
     * @param errorType type of the error
     * @param errorMessage message of the error
     */
    public void AddError(String errorType, String errorMessage) {
        errorTypes.add(errorType);
        errorMessages.add(errorMessage);
    }

    /**
     * Clears the reply text
     */
    public synchronized void ClearReply() {
        deviceReplyText.setLength(0);
    }

    public void ClearParser() {
        replyParser.clearValues();
    }

    /**
     * Adds the given text to the reply text
     *
     * @param newText text to append
     */
    public synchronized void AddReplyText(String newText) {
        deviceReplyText.append(newText);
        //Parse the text once the command has been executed
        if (deviceReplyText.indexOf("<Executed/>") >= 0) {
            //Parse this text
            String replyText = deviceReplyText.toString().replace("<Executed/>", "");
            replyParser.parseReply(replyText);
        }
    }

    /**
     * @return the dev
     */
    public Device getDevice() {
        return dev;
    }

    public void setConnected(boolean connected) {
        connectionStatus = connected;
    }

    public boolean getConnected() {
        return connectionStatus;
    }

    public ParseReply getParsedReply() {
        return replyParser;
    }
    
    public String getParseErrors() {
        return replyParser.getParseErrors();
    }
}
