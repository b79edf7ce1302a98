package galnevia;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

// Class ComplexToolBar is the definition and implementation for the
// complex tool bar holding both the normal tool bar and the supplemental
// tool bar.  To build, simply instance an object of this type and add
// the object to the desired JPanel.

public class ComplexToolBar extends JPanel {
  
  SpectrumMVC spectrum_mvc;
  
  // The normal tool bar on top, the supplemental tool bar below,
  // with a separator between them.
  ToolBar top_tool;
  SupplementalToolBar sup_tool = null;
  JSeparator tool_separator;
  JPanel combined;

  
  public
  ComplexToolBar(SpectrumMVC mvc, boolean live, int device_type) {
    spectrum_mvc = mvc;
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    setBackground(Color.LIGHT_GRAY);
    top_tool = new ToolBar(spectrum_mvc, live);
    sup_tool = new SupplementalToolBar(spectrum_mvc, device_type);
    tool_separator = new JSeparator(SwingConstants.HORIZONTAL);

    combined = new JPanel();
    combined.setOpaque(false);
    combined.setLayout(new BorderLayout());
    combined.add(top_tool, BorderLayout.NORTH);
    // With no constraint, the separator goes to the BorderLayout center, between the two bars.
    combined.add(tool_separator);
    combined.add(sup_tool, BorderLayout.SOUTH);
    // A toolbar that is not live starts with its controls disabled.
    if (!live) {
      setEnableState(false);
    }
    add(combined);
    // Glue takes the spare width so the bars stay at the left.
    add(Box.createHorizontalGlue());
  }

  public
  void toggleSupToolBar(boolean b) {
    // The separator is hidden along with the supplemental bar, so no stray line is left showing.
    if (sup_tool != null) {
      sup_tool.setVisible(b);
    }
    if (tool_separator != null) {
      tool_separator.setVisible(b);
    }
  }  

  public
  void setEnableState(boolean state) {
    if (sup_tool != null) {
      top_tool.setEnableState(state);
      sup_tool.time.setEnableState(state);
      sup_tool.volts.setEnableState(state);
      sup_tool.gains.setEnableState(state);
    }
  }

}
