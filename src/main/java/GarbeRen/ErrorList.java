package GarbeRen;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * GUI to show a summary of the events reported
 * by the instrument.
 *
 */
public class ErrorList extends JPanel implements ActionListener
{
    // objects passed in
    ProgramSettings programSettings;
    /**
     * The owning dialog is stored but not used by the code shown here.
     */
    JDialog parentFrame;

    JTextArea errorList;
    String newline = System.getProperty("line.separator");
    ParseReply parsedReply;

    /**
     *
     * Constructor.  Make objects, add controls to this panel.
     *
     * @param ps
     * @param jf
     * @param pr
     */
    public ErrorList(ProgramSettings ps, JDialog jf, ParseReply pr)
    {
        // GridBagLayout is set before initComponents adds the scroll pane with its constraints.
        setLayout(new GridBagLayout());
        programSettings = ps;
        parentFrame = jf;
        parsedReply = pr;
        initComponents();

        // The text area must exist before showErrors writes into it.
        showErrors();
    }


    /**
     *
     * Initialize the components on this panel.
     */
    private void initComponents()
    {
        // a text area in a scroll in a panel
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3,3,3,3);
        c.gridx = 0;
        c.gridy = 0;
        // Weights of 1 let the single cell take all extra space when the dialog is resized.
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;

        errorList = new JTextArea(30, 40);

        // Create a popup listener
        JPopupMenu popup = new JPopupMenu();

        JMenuItem selectItem = new JMenuItem("Select All");
        JMenuItem copyItem = new JMenuItem("Copy");

        selectItem.setActionCommand("select");
        copyItem.setActionCommand("copy");

        selectItem.addActionListener(this);
        copyItem.addActionListener(this);

        popup.add(selectItem);
        popup.add(copyItem);

        MouseListener popupListener = new PopupListener(popup);

        errorList.addMouseListener(popupListener);

        // The area is editable, so the user can change the summary text before copying it.
        errorList.setEditable(true);
        JScrollPane errorScroller = new JScrollPane(errorList);
        errorScroller.setPreferredSize(new Dimension(500, 500));

        add(errorScroller, c);

    }


    /**
     * 
     * Shows the errors in the text area
     */
    private void showErrors()
    {
        // With no reply the text area stays empty, without even the "No errors" text.
        if(null == parsedReply)
        {
            return;
        }

        int t, errorCounter;
        errorCounter = 0;
        String errorBuilder = "";

        // Splitting on '>' gives one piece per tag, for example "<event type='LowBattery'
        // count='3'/" from a tag ending in "/>".
        String [] errorListing = parsedReply.getEventCounter().split(">"); //split the line with > into new StringArray
        for (t=0; t < errorListing.length; t++) //split each line at the space to find out if it is an error to show
        {
            // Only pieces holding " type=" are event entries; other tags are skipped.
            if(errorListing[t].contains(" type="))
            {
                // After stripping <, /, quotes and line breaks, the example becomes "event
                // type=LowBattery count=3".
                errorListing[t] = errorListing[t].replace("<", ""); //remove <
                errorListing[t] = errorListing[t].replace("/", ""); //remove /
                errorListing[t] = errorListing[t].replace("\r", ""); //remove carriage return
                errorListing[t] = errorListing[t].replace("\'", ""); //remove '
                errorListing[t] = errorListing[t].replace("\n", ""); //remove newline
                errorListing[t] = errorListing[t].trim(); //trim end spaces
                System.out.println(errorListing[t]);

                // This needs at least three words in the order tag, type, count; with fewer words
                // an ArrayIndexOutOfBoundsException is thrown.
                String [] splitLine = errorListing[t].split(" "); //split at the blank space
                // splitLine[1] without its "type=" prefix gives the key, for example "LowBattery".
                String errorText = findErrorText(splitLine[1].replace("type=", ""));
                String newErrorText = errorText + " = " + splitLine[2].replace("count=", "");

                // Types with no entry in the table return "", so they add nothing to the count or
                // the listing.
                if(!errorText . equals(""))
                {
                    System.out.println(splitLine[2]);
                    // The count must be a plain integer, or parseInt throws NumberFormatException;
                    // for example "count=3" adds 3 to the total.
                    errorCounter = errorCounter + Integer.parseInt(splitLine[2].replace("count=", ""));
                    errorBuilder = errorBuilder + newErrorText + newline;
                }
            }
            
            // This runs for every piece, so the text is rewritten each pass and the last pass
            // decides what is shown.
            if(errorCounter > 0)
            {
                // For example, with LowBattery=3 and PowerOnReset=1, this shows a total of 4
                // followed by one line for each event.
                errorList.setText("Total events found: " + errorCounter + newline + newline + "Event summary: " + newline
                    + errorBuilder);
            }
            else
            {
                errorList.setText("No errors");
            }

            // Moves the view back to the top after the text is replaced.
            errorList.setCaretPosition(0);
        }
    }


    /** 
     *
     * Takes the error type and returns the error description
     * 
     * @param String originalError string of the error type of interest
     * @return String of the error type's description
     */
    public static String findErrorText(String originalError)
    {
        // The two arrays are matched by index, so an entry added to one must be added at the same
        // place in the other.
        String [] originalErrorArray = {"PowerOnReset", "PowerFailReset", "WatchDogReset", "SerialByteErr", "CMDBuffOflow", "SerialRxOflow", "LowBattery", "OutOfMemory", "SignalErr", "Error9", "Error10", "Error11", "Error12", "Error13", "Error14", "Error15", "Error16", "Error17", "Error18", "Error19", "Error20", "Error21", "Error22", "Error23", "Error24", "Error25", "Error26", "Error27", "Error28", "Error29", "Error30", "Error31","Error32","Error33","Error34","Error35","Error36","Error37","Error38","Error39","Error40","Error41","Error42","Error43","Error44","Error45","Error46","Error47","Error48","Error49","Error50","Error51","Error52","Error53","Error54","Error55","Error56","Error57","Error58","Error59"};
        // Some descriptions are "" on purpose; a key that maps to "" is treated the same as an
        // unknown key.
        String [] realErrorArray = {"(Information) Power On Reset", "(Warning) Power Fail Reset", "(Severe) Watch Dog Reset", "(Severe) Serial Byte Error", "(Severe) CMD Buffer Overflow", "(Severe) Serial Receive Overflow", "Low Battery", "Out Of Memory", "(Severe) Signal Error", "(Severe) Cal Data CRC Error", "(Severe) Stack Length Error", "(Severe) Zero Temperature Error", "(Severe) Low Temperature Error", "(Severe) High Temperature Error", "(Information) Event 14", "(Warning) SPI Timeout", "(Warning) Bad Ratio", "(Information) Event 17", "(Severe) Invalid Mode", "(Information) Event 19", "(Information) Event 20", "(Information) Event 21", "(Information) Event 22", "(Information) Event 23", "(Severe) Memory System 1", "(Severe) Memory System 2", "(Severe) Memory System 3", "(Severe) Bad Block Erase", "(Warning) Wrong Clock", "(Information) Event 29","(Information) Event 30","(Information) Event 31","(Information) Event 32","(Warning) Sample Timer Overflow","(Information) Event 34","(Severe) Flash Address Error","(Information) Event 36","(Information) Event 37","(Information) Event 38","(Information) Event 39","(Warning) Port 1 Interrupt","(Warning) Invalid error number","(Information) Event 42","(Information) Assertion Failed","","Error 45","Error 46", "Error 47","Error 48","Error 49","Error 50","Error 51","Error 52","Error 53","Error 54","Error 55","Error 56","Error 57","Error 58","Error 59"};
        String newValue = "";
        // Search originalErrorArray for originalError
        // when it is found, store the matching array entry from realErrorArray in newValue
        // quit looking
        for (int i = 0; i < originalErrorArray.length; i++)
        {
            // Matching is exact and case sensitive.
            if(originalErrorArray[i].equals(originalError))//compare current entry with originalError value
            {
                newValue =realErrorArray[i];
                break; //found error, leave loop
            }
        }
    // Returns "" when originalError is not found.
    return newValue;
    }


    /**
     *
     * Handle basic events from this form
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        String actionEvent = e.getActionCommand();
        if (actionEvent.equals("select"))
        {
            errorList.selectAll();
        }
        else if (actionEvent.equals("copy"))
        {
            // With nothing selected, getSelectedText returns null and the clipboard is given a
            // null selection.
            String selection = errorList.getSelectedText();
            StringSelection data = new StringSelection(selection);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The same StringSelection is used as the clipboard owner.
            clipboard.setContents( data, data );
        }
    }


    /**
     *
     * For the Copy/Paste function
     *
     */
    class PopupListener extends MouseAdapter
    {
        JPopupMenu popup;

        /**
         * Constructor
         * 
         * @param popupMenu
         */
        PopupListener(JPopupMenu popupMenu)
        {
            popup = popupMenu;
        }

        /**
         *
         * Is this the trigger?
         *
         * @param e
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            // The popup is checked on both press and release because platforms differ in which
            // event counts as the popup trigger.
            maybeShowPopup(e);
        }

        /**
         *
         * Is this the trigger?
         *
         * @param e
         */
        @Override
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        /**
         *
         * Right button caused the popup to show
         *
         * @param e
         */
        private void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                popup.show(e.getComponent(),e.getX(), e.getY());
            }
        }
    }


}
