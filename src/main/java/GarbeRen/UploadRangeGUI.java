/*
 * Provides a panel where the user picks how much of a device's memory to upload: a sample range, a
 * byte range or all memory, plus whether to build a .zip afterward. The memory counts shown are
 * read from ProgramSettings when the panel is built, and the same object receives the chosen range
 * when OK is pressed. actionPerformed routes OK to setUploadConfiguration, which validates the
 * text fields against those counts, converts samples to bytes and stores the result. The parent
 * frame is hidden only when that succeeds, or on Cancel.
 */
package GarbeRen;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class UploadRangeGUI extends JPanel implements ActionListener
{
    //configure upload by memory range   
    JLabel sampleLabel;
    JLabel byteLabel;
    JLabel startLabel;
    JLabel endLabel;
    JLabel sampleValue;
    JLabel byteValue;
    JLabel warningLabel;
    JLabel bytesFreeLabel;
    JLabel bytesFreeValue;

    JTextField startText;
    JTextField endText;
    
    JRadioButton byteRange;
    JRadioButton sampleRange;
    JRadioButton allMemory;
    
    JCheckBox zipCheck;
    
    /**
     * Holds the three radio buttons so that selecting one clears the others; the sample range
     * starts selected.
     */
    ButtonGroup buttonGroup;
    
    /**
     * Source of the memory counts shown and destination of the validated upload range and zip
     * choice.
     */
    ProgramSettings programSettings;
    /**
     * Frame that the OK and Cancel handlers hide.
     */
    JFrame parentFrame;
    
    JButton okButton;
    JButton cancelButton; 

    JPanel statusPanel;
    JPanel samplesPanel;
    JPanel slowStuffPanel;
    JPanel buttonPanel;
    
    public UploadRangeGUI (ProgramSettings ps, JFrame fr)
    {
        super();
        this.setLayout(new GridBagLayout());
        programSettings = ps;
        parentFrame = fr;
        initComponents();
    }
    
    private void initComponents()
    {
        // One constraints object is reused for every add, and values from the previous section
        // carry over, so each section resets gridx, gridy, fill and gridwidth before use. Inside
        // each bordered sub-panel the grid restarts at 0, while the four sub-panels themselves
        // stack in column 0 at rows 0 to 3 of this panel.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 1, 1, 1);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;
        c.weighty = 1;
        //Create labels
        sampleLabel = new JLabel("Total samples in memory: ");
        byteLabel = new JLabel("Total bytes in memory: ");
        bytesFreeLabel = new JLabel("Bytes free:");
        startLabel = new JLabel("Start");
        endLabel = new JLabel("End");
        warningLabel = new JLabel("WARNING: These items may significantly slow down upload times");
         
        //create text values
        sampleValue = new JLabel(programSettings.getSamplesInMemory());
        // The three count labels are filled once, as text, when the panel is built.
        // setUploadConfiguration later parses these labels, so they must hold plain integers or
        // one of the placeholder values it checks for.
        byteValue = new JLabel(programSettings.getBytesInMemory());
        bytesFreeValue = new JLabel(programSettings.getBytesFree());
        
        //Create text input boxes
        startText = new JTextField(20);
        endText = new JTextField(20);
        
        //Create radio buttons
        byteRange = new JRadioButton("Upload Byte Range");
        sampleRange = new JRadioButton("Upload Sample Range");
        allMemory = new JRadioButton("Upload all memory including empty bytes");
        zipCheck = new JCheckBox("Auto create .zip file upon upload");
        
        //Create Buttons       
        okButton = new JButton("OK");
        // actionPerformed compares these action commands, not the button text.
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        
        //Add buttons to button group
        buttonGroup = new ButtonGroup();
        buttonGroup.add(byteRange);
        buttonGroup.add(sampleRange);
        buttonGroup.add(allMemory);
        sampleRange.setSelected(true);
        
        //Status panel
        statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());
        statusPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        //Sample row
        statusPanel.add(sampleLabel, c);
        c.gridx = 1;
        statusPanel.add(sampleValue, c);
        //Byte row
        c.gridy = 1;
        c.gridx = 0;
        statusPanel.add(byteLabel, c);
        c.gridx = 1;
        statusPanel.add(byteValue, c);
        //Bytes Free row
        c.gridy = 2;
        c.gridx = 0;
        statusPanel.add(bytesFreeLabel, c);
        c.gridx = 1;
        statusPanel.add(bytesFreeValue, c);
        //Add status panel to parent panel
        c.gridy = 0;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(statusPanel, c);
        
        //Samples panel
        samplesPanel = new JPanel();
        samplesPanel.setLayout(new GridBagLayout());
        samplesPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        // The radio buttons span both columns, so the start and end rows below can put label and
        // text field in separate columns.
        c.gridy = 0; 
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 2;
        samplesPanel.add(sampleRange, c);
        c.gridy = 1;
        samplesPanel.add(byteRange, c);
        c.gridwidth = 1;
        c.gridy = 2;
        samplesPanel.add(startLabel, c);
        c.gridx = 1;
        samplesPanel.add(startText, c);
        c.gridy = 3;
        c.gridx = 0;
        samplesPanel.add(endLabel, c);
        c.gridx = 1;
        samplesPanel.add(endText, c);
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(samplesPanel, c);
        
        //Slow upload panel
        slowStuffPanel = new JPanel();
        slowStuffPanel.setLayout(new GridBagLayout());
        slowStuffPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        slowStuffPanel.add(warningLabel, c);
        c.gridy = 1;
        slowStuffPanel.add(allMemory, c);
        c.gridy = 2;
        slowStuffPanel.add(zipCheck, c);
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(slowStuffPanel, c);
        
        //Button panel
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        buttonPanel.add(okButton, c);
        c.gridx = 1;
        buttonPanel.add(cancelButton, c);
        c.gridx = 0;
        c.gridy = 3;
        // The center anchor only affects the button row, which is added last.
        c.anchor = GridBagConstraints.CENTER;
        this.add(buttonPanel, c);
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        if(e.getActionCommand().equals("ok"))
        {
            // When validation fails the dialog stays open, so the user can correct the fields
            // after seeing the warning.
            if(setUploadConfiguration())
            {
                parentFrame.setVisible(false);
            }
        }
        else if(e.getActionCommand().equals("cancel"))
        {
            parentFrame.setVisible(false);
        }
    }
    
    /**
     * Returns true only when a range was written to programSettings. Checks run in order and stop
     * at the first failure, each showing its own warning: unknown memory status, empty start,
     * empty end, non-numeric values, start above end, then an end past the device limit. The limit
     * is total bytes (used plus free) for a byte range and a quarter of that for a sample range,
     * matching the four-per-sample conversion applied before storing.
     */
    private boolean setUploadConfiguration()
    {
        // The check below treats NOT_SET or the text Unknown in any of the three count labels as
        // unread counts, and skips all numeric parsing in that case.
        boolean success = false;
        //Checks for valid memory stored in programSettings
        if(sampleValue.getText().equals(ParseReply.NOT_SET) || (sampleValue.getText().equals("Unknown")) || 
           byteValue.getText().equals(ParseReply.NOT_SET) || (byteValue.getText().equals("Unknown")) ||
           bytesFreeValue.getText().equals(ParseReply.NOT_SET) || (bytesFreeValue.getText().equals("Unknown")))
        {
            JOptionPane.showMessageDialog(null, "Memory status is unknown. Cannot upload by range",  "ERROR", JOptionPane.WARNING_MESSAGE);
            success = false;
        }
        else
        {
            //Get the total memory
            int totalBytes = Integer.parseInt(byteValue.getText()) + Integer.parseInt(bytesFreeValue.getText());
            
            // totalBytes is used plus free bytes, so 1000 and 3000 give 4000, the ceiling for
            // every range below. If neither range button is selected, all memory was chosen: the
            // span 0 to totalBytes is stored as a range. If allMemory is not selected either,
            // success stays false.
            if(!(byteRange.isSelected() || sampleRange.isSelected()))
            {
                if(allMemory.isSelected())
                {
                    //Upload all memory settings
                    programSettings.setUploadByRange(true); //Stating use of memory ranges apply here as well
                    programSettings.setUploadRangeStart(0);
                    programSettings.setUploadRangeEnd(totalBytes);
                    success = true;
                }
            }
            else if(startText.getText().equals(""))
            {
                JOptionPane.showMessageDialog(null, "You must select a starting value for the upload",  "ERROR", JOptionPane.WARNING_MESSAGE);
                success = false;
            }
            else if(endText.getText().equals(""))
            {
                JOptionPane.showMessageDialog(null, "You must select an ending value for the upload",  "ERROR", JOptionPane.WARNING_MESSAGE);
                success = false;
            }
            else if(!startText.getText().matches("-?\\d{1,9}") || !endText.getText().matches("-?\\d{1,9}"))
            {
                // Reached when either value fails the pattern of an optional minus sign and one to
                // nine digits. That limit keeps parseInt from overflowing, and text such as 1.5 or
                // 1,000 lands here.
                JOptionPane.showMessageDialog(null, "The start and end upload values must be whole numbers",  "ERROR", JOptionPane.WARNING_MESSAGE);
                success = false;
            }
            else if(Integer.parseInt(startText.getText()) > Integer.parseInt(endText.getText()))
            {
                // Reached only when start exceeds end; equal values pass, so a one-item range is
                // allowed.
                JOptionPane.showMessageDialog(null, "The start upload value must be smaller than the end upload value",  "ERROR", JOptionPane.WARNING_MESSAGE);
                success = false;
            }
            else if((Integer.parseInt(endText.getText()) > (Integer.parseInt(byteValue.getText()) + Integer.parseInt(bytesFreeValue.getText()))) && byteRange.isSelected())
            {
                JOptionPane.showMessageDialog(null, "The ending upload value is greater than the total memory for the device.",  "ERROR", JOptionPane.WARNING_MESSAGE);
                success = false;
            }
            else if((Integer.parseInt(endText.getText()) > ((Integer.parseInt(byteValue.getText()) + Integer.parseInt(bytesFreeValue.getText()))/4)) && sampleRange.isSelected())
            {
                // With totalBytes 4000, a sample range ending past sample 1000 lands here.
                JOptionPane.showMessageDialog(null, "The ending upload value is greater than the total memory for the device.",  "ERROR", JOptionPane.WARNING_MESSAGE);
                success = false;
            }
            else //settings are valid go for the upload
            {
                int startItem = Integer.parseInt(startText.getText());
                int endItem = Integer.parseInt(endText.getText());
                    
                programSettings.setUploadByRange(true);
                // Example: samples 10 to 500 become byte offsets 40 to 2000.
                if(sampleRange.isSelected())
                {
                    //make 4 x the sample values
                    startItem = startItem*4;
                    endItem = endItem*4;
                }
                
                // Caps the stored offsets at totalBytes.
                if(startItem > totalBytes)
                {
                    startItem = totalBytes;
                }
                else if(endItem > totalBytes)
                {
                    endItem = totalBytes;
                }
                programSettings.setUploadRangeStart(startItem);
                programSettings.setUploadRangeEnd(endItem);
                success = true; 
            }
            // The zip preference is stored whenever memory status is known, whether or not the
            // range checks above passed.
            if(zipCheck.isSelected())
            {
                programSettings.setAutoCreateZipFile(true);
            }
            else
            {
                programSettings.setAutoCreateZipFile(false);
            }
        }
        
        return success;
    }
}
