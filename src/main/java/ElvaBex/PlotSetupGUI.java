/*
 * Lays out the content of the plot setup dialog: a tabbed pane across the top holding a
 * PlotSetupPanel and a HeaderPanel, with a fixed toolbar at the bottom. One ActionListener is
 * given to the PlotSetupPanel and to every button. The buttons are told apart by action command
 * strings such as "PLOT" or "CANCEL". Callers reach the two tabs through the getters, for example
 * to fill the header view through HeaderPanel.textToEditControl.
 */
package ElvaBex;

import GarbeRen.ButtonWithLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class PlotSetupGUI extends JPanel{
    
    /**
     * The dialog given to the constructor; it is stored here but not laid out by this panel.
     */
    public JDialog theFrame;
    
    JTabbedPane theTabbedPane;
    JToolBar theToolBar;
    ButtonWithLabel buttonPlot;
    ButtonWithLabel buttonSaveAndExit;
    ButtonWithLabel buttonCancel;
    ButtonWithLabel buttonHelp;
    ButtonWithLabel buttonColors;
    PlotSetupPanel plotSetupPanel;
    HeaderPanel headerPanel;
    
    /**
     * The constructor is package-private, so only classes in this package can build the setup
     * view.
     */
    PlotSetupGUI(JDialog setup_dialog, ActionListener listener) {
        
        super(new BorderLayout());
        theFrame = setup_dialog;
        InitComponents(listener);
        
    }
    
    private void InitComponents(ActionListener listener)
    {
        theTabbedPane = new JTabbedPane();
        plotSetupPanel = new PlotSetupPanel(listener);
        headerPanel = new HeaderPanel();
        
        theToolBar = new JToolBar();
        theToolBar.setFloatable(false); //make toolbar unable to float
        
        buttonCancel = new ButtonWithLabel("Cancel", 
                "Cancel", "Exit without saving settings",
                images.Res.CANCEL_32X32_NORMAL, 
                images.Res.CANCEL_32X32_DISABLED,
                images.Res.CANCEL_32X32_HOT );
        // The ActionEvent carries this command string, not the button text, so the listener's
        // handling has to use the same string.
        buttonCancel.setActionCommand("CANCEL");
        buttonCancel.addActionListener(listener);

        
        buttonSaveAndExit = new ButtonWithLabel("Save & Exit",
                "Save & Exit", "Save & Exit",
                images.Res.SAVE_32X32_NORMAL, 
                images.Res.SAVE_32X32_DISABLED,
                images.Res.SAVE_32X32_HOT );
        buttonSaveAndExit.setActionCommand("SAVE_AND_EXIT");
        buttonSaveAndExit.addActionListener(listener);
        
         buttonHelp= new ButtonWithLabel("Help",
                "Help", "Help",
                images.Res.HELP_32X32_NORMAL, 
                images.Res.HELP_32X32_DISABLED,
                images.Res.HELP_32X32_HOT );
        buttonHelp.setActionCommand("HELP");
        buttonHelp.addActionListener(listener);
        
        
        buttonPlot= new ButtonWithLabel("Plot",
                "Plot", "Plot",
                images.Res.CHART_XY_32X32_NORMAL, 
                images.Res.CHART_XY_32X32_DISABLED,
                images.Res.CHART_XY_32X32_HOT );
        buttonPlot.setActionCommand("PLOT");
        buttonPlot.addActionListener(listener);
        
        buttonColors= new ButtonWithLabel("Colors",
                "Colors", "Select colors",
                images.Res.RGB_32X32_NORMAL, 
                images.Res.RGB_32X32_DISABLED,
                images.Res.RGB_32X32_HOT );
        buttonColors.setActionCommand("COLORS");
        buttonColors.addActionListener(listener);
        
        theToolBar.add(buttonPlot);
        theToolBar.addSeparator(); //add separator
        
        theToolBar.add(buttonCancel);
        theToolBar.addSeparator();
        
        theTabbedPane.addTab("Plot Setup", null, plotSetupPanel,
        "Configures the plot" );
        theTabbedPane.addTab("Header View", null, headerPanel,
        "Displays the header of the selected file" );
        
        // PAGE_START and PAGE_END put the tabs above the toolbar; the CENTER of the BorderLayout
        // stays empty, so any extra height becomes blank space instead of stretching the tabs.
        add(theTabbedPane, BorderLayout.PAGE_START);
        add(theToolBar, BorderLayout.PAGE_END);
    } 
    
    public PlotSetupPanel getPlotSetupPanel()
    {
        return plotSetupPanel;
    }

    public HeaderPanel getHeaderPanel()
    {
        return headerPanel;
    }

    /**
     * Applies one fixed 76 by 28 size through setSize to the Save & Exit, Plot, Cancel and Help
     * buttons, and prints that size to standard output.
     */
    public void ResizeButtons()
    {
        Dimension size = new Dimension();
        size.setSize(76, 28);
        System.out.println( size.toString() );
        int width = (int)size.getWidth();
        int height = (int)size.getHeight();
        buttonSaveAndExit.setSize(size);
        buttonPlot.setSize(size);
        buttonCancel.setSize(size);
        buttonHelp.setSize(size);
    }
}
