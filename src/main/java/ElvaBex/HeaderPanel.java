/*
 * Shows text in a scrollable text area that fills the whole panel; the area is created in the
 * constructor, so textToEditControl works on any constructed instance.
 */
package ElvaBex;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HeaderPanel extends JPanel{

    String thePath;
    JTextArea textArea;
    JScrollPane scrollPane;
    
    public HeaderPanel()
    {
        super(new BorderLayout());
        InitComponents();
    }
    
    /**
     * A null buffer clears the area; otherwise the buffer's text replaces everything shown.
     */
    public void textToEditControl(StringBuffer text)
    {
        if( null == text )
        {//nothing valid returned
            textArea.setText("");
        }
        else
        {
            textArea.setText( text.toString() );
        }
    }

    
    private void InitComponents()
    {

        textArea = new JTextArea(5, 30);
        scrollPane = new JScrollPane(textArea);
        //Add the scroll pane to this panel.
        add(scrollPane, BorderLayout.CENTER);
        
    }
}
