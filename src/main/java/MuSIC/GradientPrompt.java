/*
 * A Swing option-pane panel shows a prompt and an optional icon beside a row of buttons, and
 * stores the chosen answer as an int in retVal: 0 for Yes or OK, 1 for No, 2 for Cancel or Escape,
 * and -1 until one is picked. Each constructor runs initComponents, which builds all four buttons,
 * and then initComponents2, which sets the text and icon, removes the buttons the style does not
 * use and attaches one shared key handler. Every answer path ends in hideParentDialog, and the
 * owner reads the result through getInputValue.
 */
package MuSIC;

import Buttons.GlossyButton;

import JMOptionPanes.JMOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GradientPrompt extends JMOptionPane
{
    /**
     * Style 0 shows Yes and No, 2 shows OK and Cancel, 3 shows OK alone, and any other value, such
     * as 1, shows Yes, No and Cancel; this constructor leaves the prompt empty.
     */
    public GradientPrompt(int style)
    {
        // initComponents must run first, because initComponents2 writes to the labels, buttons and
        // panel that it creates.
        initComponents();
        initComponents2("", null, style);
    }
    
    public GradientPrompt(String prompt, int style)
    {
        initComponents();
        initComponents2(prompt, null, style);
    }
    
    public GradientPrompt(String prompt, Icon icon, int style)
    {
        initComponents();
        initComponents2(prompt, icon, style);
    }
    
    private void initComponents2(String prompt, Icon icon, int style)
    {
        // A null prompt is shown as empty text.
        if(prompt == null)
            prompt = "";
        
        lblPrompt.setText(prompt);
        // A null icon leaves the icon label with no image.
        lblIcon.setIcon(icon);
        
        // One listener instance serves the panel and each visible button, so keyboard answers
        // behave the same whichever of them has focus.
        KeyListener kl = new KeyListener()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                //do nothing
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
                // Each handled key is consumed before acting, so Swing skips the focused button's
                // own key binding and the answer is not given a second time.
                switch(e.getKeyCode())
                {
                    // Escape cancels in every style, including style 0 where no Cancel button is
                    // shown, and sets retVal to 2.
                    case KeyEvent.VK_ESCAPE:
                        e.consume();
                        cancel();
                        break;
                    case KeyEvent.VK_ENTER:
                    case KeyEvent.VK_SPACE:
                        // Enter and Space act on the button that has focus; when the event comes
                        // from the panel itself, no branch matches and the key is left unconsumed.
                        Object src = e.getSource();
                        if(src == cmdYes || src == cmdOK)
                        {
                            e.consume();
                            confirm();
                        }
                        else if(src == cmdNo)
                        {
                            e.consume();
                            cmdNoActionPerformed(null);
                        }
                        else if(src == cmdCancel)
                        {
                            e.consume();
                            cancel();
                        }
                        break;
                    // Letter shortcuts follow the visible buttons, so Y and N work only in styles
                    // 0 and 1, which show Yes and No.
                    case KeyEvent.VK_Y:
                        if(style == 0 || style == 1)
                        {
                            e.consume();
                            confirm();
                        }
                        break;
                    case KeyEvent.VK_N:
                        if(style == 0 || style == 1)
                        {
                            e.consume();
                            cmdNoActionPerformed(null);
                        }
                        break;
                    // O confirms only in styles 2 and 3, which show OK; Cancel has no letter key.
                    case KeyEvent.VK_O:
                        if(style == 2 || style == 3)
                        {
                            e.consume();
                            confirm();
                        }
                        break;
                }
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                //do nothing
            }
        };
        
        this.addKeyListener(kl);
        
        // Unused buttons are taken out of the panel rather than hidden, and they get no key
        // listener, so only the shown buttons route keys to the handler.
        switch(style)
        {
            case 0: //yes and no buttons
                panelButtons.remove(cmdOK);
                panelButtons.remove(cmdCancel);
                cmdYes.addKeyListener(kl);
                cmdNo.addKeyListener(kl);
                break;
            case 3: //ok button only
                panelButtons.remove(cmdYes);
                panelButtons.remove(cmdNo);
                panelButtons.remove(cmdCancel);
                cmdOK.addKeyListener(kl);
                break;
            case 2: //ok and cancel buttons
                panelButtons.remove(cmdYes);
                panelButtons.remove(cmdNo);
                cmdOK.addKeyListener(kl);
                cmdCancel.addKeyListener(kl);
                break;
            default: //yes, no and cancel buttons
                panelButtons.remove(cmdOK);
                cmdYes.addKeyListener(kl);
                cmdNo.addKeyListener(kl);
                cmdCancel.addKeyListener(kl);
                break;
        }
        
        // Starts at -1 so that a dialog closed without a button or key reports no answer.
        this.retVal = -1;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        lblIcon = new JLabel();
        panelMain = new JPanel();
        jPanel2 = new JPanel();
        lblPrompt = new JLabel();
        panelButtons = new JPanel();
        cmdYes = new GlossyButton();
        cmdOK = new GlossyButton();
        cmdNo = new GlossyButton();
        cmdCancel = new GlossyButton();

        // The panel lays out left to right, with the icon panel first and then panelMain, which
        // holds the prompt above the button row.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        jPanel1.add(lblIcon);

        add(jPanel1);

        panelMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelMain.setLayout(new BorderLayout());

        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.LINE_AXIS));

        lblPrompt.setText("Prompt");
        jPanel2.add(lblPrompt);

        panelMain.add(jPanel2, BorderLayout.CENTER);

        panelButtons.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
        panelButtons.setMinimumSize(new Dimension(150, 35));
        // A GridLayout with one row and zero columns puts every remaining button in one row of
        // equal-width cells with 5-pixel gaps, so the buttons that stay after initComponents2
        // widen to fill the row.
        panelButtons.setLayout(new GridLayout(1, 0, 5, 0));

        cmdYes.setText("Yes");
        cmdYes.setColorHot(new Color(153, 153, 255));
        cmdYes.setColorNormal(new Color(153, 153, 255));
        cmdYes.setColorPressed(new Color(153, 153, 255));
        cmdYes.setPreferredSize(new Dimension(72, 30));
        cmdYes.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdYesActionPerformed(evt);
            }
        });
        // Buttons are added in the order Yes, OK, No, Cancel, and this order fixes their
        // left-to-right places after the unused ones are removed.
        panelButtons.add(cmdYes);

        cmdOK.setText("OK");
        cmdOK.setColorHot(new Color(153, 153, 255));
        cmdOK.setColorNormal(new Color(153, 153, 255));
        cmdOK.setColorPressed(new Color(153, 153, 255));
        cmdOK.setPreferredSize(new Dimension(72, 30));
        cmdOK.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdOKActionPerformed(evt);
            }
        });
        panelButtons.add(cmdOK);

        cmdNo.setText("No");
        cmdNo.setColorHot(new Color(153, 153, 255));
        cmdNo.setColorNormal(new Color(153, 153, 255));
        cmdNo.setColorPressed(new Color(153, 153, 255));
        cmdNo.setPreferredSize(new Dimension(72, 30));
        cmdNo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdNoActionPerformed(evt);
            }
        });
        panelButtons.add(cmdNo);

        // Cancel alone uses a red fill in all three states, which sets it apart from the answer
        // buttons.
        cmdCancel.setText("Cancel");
        cmdCancel.setColorHot(new Color(255, 51, 51));
        cmdCancel.setColorNormal(new Color(255, 51, 51));
        cmdCancel.setColorPressed(new Color(255, 51, 51));
        cmdCancel.setPreferredSize(new Dimension(72, 30));
        cmdCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cmdCancelActionPerformed(evt);
            }
        });
        panelButtons.add(cmdCancel);

        panelMain.add(panelButtons, BorderLayout.PAGE_END);

        add(panelMain);
    }//GEN-END:initComponents

    /**
     * Package-private, so classes in the MuSIC package can read the answer directly instead of
     * going through getInputValue.
     */
    int retVal = -1;
    public boolean rLibChanged = false;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private GlossyButton cmdCancel;
    private GlossyButton cmdNo;
    private GlossyButton cmdOK;
    private GlossyButton cmdYes;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel lblIcon;
    private JLabel lblPrompt;
    private JPanel panelButtons;
    private JPanel panelMain;
    // End of variables declaration//GEN-END:variables

    private void confirm()
    {
        // Yes, OK, Enter or Space on either of them, and the Y and O keys all come here, so every
        // confirm path gives the same code.
        retVal = 0;
        hideParentDialog();
    }
    
    private void cancel()
    {
        retVal = 2;
        hideParentDialog();
    }
    
    private void cmdYesActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdYesActionPerformed
    {//GEN-HEADEREND:event_cmdYesActionPerformed
        confirm();
    }//GEN-LAST:event_cmdYesActionPerformed

    private void cmdOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdOKActionPerformed
    {//GEN-HEADEREND:event_cmdOKActionPerformed
        confirm();
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdCancelActionPerformed
    {//GEN-HEADEREND:event_cmdCancelActionPerformed
        // Same effect as cancel(): code 2, then the parent dialog is hidden.
        retVal = 2;
        hideParentDialog();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdNoActionPerformed(ActionEvent evt)//GEN-FIRST:event_cmdNoActionPerformed
    {//GEN-HEADEREND:event_cmdNoActionPerformed
        // The key handler also calls this with a null event for N and for Enter or Space on No;
        // the event is not used.
        retVal = 1;
        hideParentDialog();
    }//GEN-LAST:event_cmdNoActionPerformed

    @Override
    public Object getInputValue()
    {
        // Returns the code boxed as an Integer rather than a selected value, so callers cast it to
        // read the answer.
        return retVal;
    }

    /**
     * Selection values are ignored because this pane offers only fixed buttons and its input value
     * is always retVal.
     */
    @Override
    public void setSelectionValues(Object[] values)
    {
        //do Nothing
    }

    /**
     * Ignored as well, since the pane has no selectable values.
     */
    @Override
    public void setInitialSelectionValue(Object value)
    {
        //do nothing
    }

    /**
     * Left empty because the pane has no input component to select.
     */
    @Override
    public void selectInitialValue()
    {
        //do nothing
    }
}
