/*
 * Lays out an icon beside a given toggle button in one panel row and lets callers enable or
 * disable both together, swapping the icon between a normal and a disabled image loaded through
 * Res.
 */
package GarbeRen;

import images.Res;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class CheckBoxHelper extends JPanel {
    JLabel putIconHere;
    String normalIconName;
    String disabledIconName;
    JToggleButton cb;

    CheckBoxHelper(String normalIcon, String disabledIcon, JToggleButton checkBox) {
        normalIconName = normalIcon;
        disabledIconName = disabledIcon;
        // initComponents runs before cb is assigned, so it works on the parameter;
        // enableCheckBoxAndIcon needs both cb and the icon label, which exist once the constructor
        // returns.
        initComponents(checkBox);
        cb = checkBox;
    }
    
    void enableCheckBoxAndIcon(Boolean enable) {
        cb.setEnabled(enable);
        // The flag picks which of the two icon names given to the constructor is loaded, e.g.
        // false shows the disabled image.
        putIconHere.setIcon(Res.getImageIcon(enable ? normalIconName : disabledIconName, ""));
    }

    void initComponents(JToggleButton checkBox) {
        setPreferredSize(new Dimension(180, 34));
        setLayout(new GridBagLayout());
       
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(1, 1, 1, 1);
        
        // create and define icon and add it to the panel
        putIconHere = new JLabel();
        putIconHere.setIcon(Res.getImageIcon(normalIconName, ""));
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(putIconHere, constraints);
        
        // add check box to panel
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        add(checkBox, constraints);
    }
}
