/*
 * Terminal panel: typed characters collect in keyBuffer, and Enter sends the buffered line through
 * the ConnectionManager to the_dle. It then waits for the command to finish, appends the device's
 * reply to the text area and clears the buffer. Each send opens the connection first and asks for
 * a disconnect afterwards, even when the send fails. A right-click popup menu routes copy, paste,
 * select-all, capture and save through actionPerformed by action command. While capture is on,
 * each command and its reply are appended to an open .cap file, and save writes the selection, or
 * the whole text, to a file.
 */
package GarbeRen;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/*
Terminal panel that sends typed commands to the device and shows the replies
 */
public class TerminalWindowGUI extends JPanel implements KeyListener, ActionListener {

    ProgramSettings programSettings;
    JDialog parentFrame;
    ConnectionManager connectionManager;
    JTextArea commArea;
    /**
     * Characters typed since the last Enter. This buffer, not the text area, is what gets sent, so
     * text changed in the area with the mouse or by selection does not change the command.
     */
    StringBuffer keyBuffer = new StringBuffer();
    DeviceListEntry the_dle;
    JPopupMenu popup;
    JMenuItem copyItem;
    JMenuItem pasteItem;
    JMenuItem selectItem;
    JMenuItem captureItem;
    JMenuItem saveItem;
    /**
     * captureEnabled and captureStream are set by captureText, and keyPressed writes only when
     * both are set, so a cancelled file choice leaves the stream null and nothing is written.
     */
    boolean captureEnabled = false;
    java.io.FileWriter captureStream = null;

    public TerminalWindowGUI(ProgramSettings ps, JDialog pf, ConnectionManager conM, DeviceListEntry dle) {

        programSettings = ps;
        parentFrame = pf;
        connectionManager = conM;
        the_dle = dle;
        initComponents();
    }

    private void initComponents() {

        commArea = new JTextArea();

        JScrollPane scrollPane = new JScrollPane(commArea);
        scrollPane.setPreferredSize(new Dimension(800, 500));

        commArea.setEditable(true);
        // The panel listens to the keys of its own text area, and keyPressed builds and sends the
        // command from them.
        commArea.addKeyListener(this);
        add(scrollPane);

        //Create the popup menu.
        popup = new JPopupMenu();
        copyItem = new JMenuItem("Copy");
        pasteItem = new JMenuItem("Paste");
        selectItem = new JMenuItem("Select All");
        // The label of this item doubles as the capture state that captureText reads.
        captureItem = new JMenuItem("Capture");
        saveItem = new JMenuItem("Save");
        copyItem.addActionListener(this);
        pasteItem.addActionListener(this);
        selectItem.addActionListener(this);
        captureItem.addActionListener(this);
        saveItem.addActionListener(this);
        // actionPerformed compares against these action commands, so a label can change, as
        // Capture's does, without breaking dispatch.
        copyItem.setActionCommand("copy");
        pasteItem.setActionCommand("paste");
        selectItem.setActionCommand("select");
        captureItem.setActionCommand("capture");
        saveItem.setActionCommand("save");

        popup.add(copyItem);
        popup.add(pasteItem);
        popup.add(selectItem);
        popup.add(captureItem);
        popup.add(saveItem);

        //Add listener to components that can bring up popup menus.
        MouseListener popupListener = new PopupListener();
        commArea.addMouseListener(popupListener);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        //Do nothing
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            commArea.append("\n\r");
            // An Enter with nothing buffered sends nothing, but the buffer is still cleared below.
            if (keyBuffer.length() > 0) {
                String sendString = keyBuffer.toString();
                System.out.println(sendString);

                try {
                    // The connection is opened for each command and released in the finally block,
                    // so the device is not held open between lines.
                    connectionManager.requestOpenConnection(the_dle);
                    connectionManager.requestSendCommand(the_dle, sendString, false);

                    // The wait comes before the reply is read from the_dle, so the reply is read
                    // only after the command finishes.
                    connectionManager.waitForCommand();
                    String theReply = the_dle.getDeviceReply().GetReplyText();

                    commArea.append(theReply);

                    if (captureEnabled && captureStream != null) {
                        try {
                            // The capture file gets the command text and then the reply, and is
                            // flushed each time so it is current even if it is never closed.
                            captureStream.write(keyBuffer.toString());
                            captureStream.write(theReply);
                            captureStream.flush();
                        } catch (IOException ex) {
                            Logger.getLogger(TerminalWindowGUI.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } catch (Throwable t) {
                    // Any failure, errors included, is shown in a dialog. Without a display the
                    // dialog throws HeadlessException, and both messages go to standard output
                    // instead.
                    try {
                        JOptionPane.showMessageDialog(this, t.toString(), "Error - failed to send command", JOptionPane.ERROR_MESSAGE);
                    } catch (java.awt.HeadlessException hex) {
                        System.out.println(t.toString());
                        System.out.println(hex.toString());
                    }

                } finally {
                    connectionManager.requestDisconnect(the_dle);
                }
            }
            // Cleared after every Enter, sent or not, so the next line starts empty.
            keyBuffer.setLength(0);
        } else {
            char checkChar = e.getKeyChar();
            // Keys with no character, such as Shift or the arrows, report CHAR_UNDEFINED and are
            // left out of the command.
            if (checkChar != KeyEvent.CHAR_UNDEFINED) {
                keyBuffer.append(checkChar);
            }
        }

    }

    @Override
    public void keyReleased(KeyEvent e) {
        //Do nothing
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("copy")) {
            copyText();

        } else if (command.equals("paste")) {
            // The pasted text is part of the line that Enter sends, as typed text is.
            try {
                keyBuffer.append(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            commArea.paste();
        } else if (command.equals("select")) {
            commArea.selectAll();
        } else if (command.equals("capture")) {
            captureText();
        } else if (command.equals("save")) {
            saveText();
        } else {
            // Unknown commands are only printed and otherwise ignored.
            System.out.println(command + " is not a valid command");
        }
    }

    class PopupListener extends MouseAdapter {

        /**
         * isPopupTrigger is true on press on some platforms and on release on others, so both
         * events are checked.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
            }
        }
    }

    private void copyText() {
        // With no selection, the whole text is copied and the selection is then collapsed to the
        // end. An existing selection is copied as it is.
        if (commArea.getSelectedText() == null) {
            commArea.selectAll();
            commArea.copy();
            commArea.setSelectionStart(commArea.getText().length()); //deselect
        } else {
            commArea.copy();
        }
    }

    private void captureText() {
        // The menu label is the toggle state: Capture starts a capture, and Stop capture ends it.
        if (captureItem.getText().equals("Capture")) //start capture
        {
            captureItem.setText("Stop capture");
            captureEnabled = true;
            JFileChooser chooser = new JFileChooser("c:");
            chooser.addChoosableFileFilter(new ExtensionFilter(".cap", "Capture Files"));

            int returnVal = chooser.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String newFileName = chooser.getSelectedFile().getPath();
                // .cap is added unless the name already ends with it, so log becomes log.cap while
                // log.cap stays as it is.
                if (!(newFileName.endsWith(".cap"))) {
                    newFileName = newFileName + ".cap";
                }
                try {
                    // Opened in append mode, so an existing file keeps its contents and new
                    // exchanges follow them.
                    captureStream = new java.io.FileWriter(newFileName, true);
                } catch (IOException ex) {
                    Logger.getLogger(TerminalWindowGUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        } else if (captureItem.getText().equals("Stop capture")) //stop capture
        {
            captureItem.setText("Capture");

            try {
                if (captureStream != null) {
                    captureStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(TerminalWindowGUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The stream is dropped even if close failed, so keyPressed stops writing to it.
            captureStream = null;
            captureEnabled = false;
        }
    }

    private void saveText() {
        // Records whether this method made the selection, so that only its own select-all is
        // undone at the end and a user's selection is left as it was.
        boolean hadToSelect = false;
        if (commArea.getSelectedText() == null) {
            hadToSelect = true;
            commArea.selectAll();
        }

        JFileChooser chooser = new JFileChooser("c:");
        chooser.addChoosableFileFilter(new ExtensionFilter(".cap", "Capture Files"));

        int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String newFileName = chooser.getSelectedFile().getPath();
            if (!(newFileName.endsWith(".cap"))) {
                newFileName = newFileName + ".cap";
            }
            // An empty terminal has no selected text and is saved as an empty file.
            String text = commArea.getSelectedText();
            // Opened without append, so an existing file is replaced by the selected text.
            try (java.io.FileWriter outputStream = new java.io.FileWriter(newFileName, false)) {
                outputStream.write(null == text ? "" : text);
            } catch (IOException ex) {
                Logger.getLogger(TerminalWindowGUI.class.getName()).log(Level.SEVERE, null, ex);
            }


        }
        if (hadToSelect) {
            commArea.setSelectionStart(commArea.getText().length()); //deselect
        }
    }

    /**
     * File chooser filter that shows directories, so the user can move between them, and files
     * whose lower-cased name ends with extensionLetters, so DATA.CAP matches .cap.
     */
    public class ExtensionFilter extends FileFilter {

        String extensionLetters = null;
        String extensionDescription = null;

        public ExtensionFilter(String extension, String description) {
            extensionLetters = extension;
            extensionDescription = description;
        }

        @Override
        public boolean accept(File f) {
            boolean acceptable = false;
            if (f.getName().toLowerCase().endsWith(extensionLetters) || f.isDirectory()) {
                acceptable = true;
            }
            return acceptable;
        }

        @Override
        public String getDescription() {
            return extensionDescription;
        }

        public String getExtension() {
            return extensionLetters;
        }
    }
}
