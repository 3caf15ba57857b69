/*
 * Paints a Swing component as a button in one of fourteen visual styles, drawing background,
 * border, caption and icon onto a Graphics2D. The renderer is bound to one parent JComponent,
 * given to the constructor, and reads that component's size, font, colors and focus. A caller uses
 * one of the public paint overloads with a state code or with hover, press and disabled flags.
 * Each overload fixes the drawing bounds and state, then the private paint switches on buttonStyle
 * to a static painter. Each painter picks colors for the state, fills the face, then calls
 * paintCaptionAndIcon to place the text and the state's icon by their alignments and margins. Most
 * setters store a value and ask the parent to repaint; the colored shiney shades are derived
 * lazily and cached until a back color changes.
 */
package Buttons;

import HSL.HSLColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.Polygon;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Per-paint geometry (x1, y1, x2, y2, lW, lH) and the state code live in instance fields. Every
 * public paint call overwrites them before dispatch, and the static painters read them back from
 * the renderer passed in.
 */
public class ButtonRenderer {

    public enum DrawType { 
        dStandard,
        dHorizontalGradient, 
        dVerticalGradient, 
        dHorizontalGradient2, 
        dVerticalGradient2, 
        dSolidColor 
    };
    
    /**
     * Kind of button, stored and reported through getButtonType and setButtonType. The painters in
     * this class don't branch on it.
     */
    public enum eButtonType {
        CommandButton,
        CheckButton
    }
    
    public eButtonType buttonType = eButtonType.CommandButton;
  
    /**
     * Component that receives the rendering. Its size sets the bounds for the two shorter paint
     * overloads and the icon layout, and its font, foreground, background and focus feed the
     * painters. Most setters call its repaint. It is set once by the constructor; if it is null,
     * those setters and every paint throw NullPointerException.
     */
    private JComponent parent;

    /**
     * When true, caption and icon are drawn one pixel right and down while the state code is 4
     * (pressed). Changing it does not repaint.
     */
    boolean shiftOnPress = false;


    public boolean isShiftOnPress() {
        return shiftOnPress;
    }

    public void setShiftOnPress ( boolean shiftOnPress ) {
        this.shiftOnPress = shiftOnPress;
    }
    
    
    
    /**
     * Nine anchor positions. Alignments splits each one into a horizontal and a vertical part for
     * the caption and icon layout.
     */
    public enum Alignment {
        Center,
        LeftCenter,
        RightCenter,
        CenterTop,
        CenterBottom,
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom
    }
    
    /**
     * Axis selector for the paintGradient helpers: horizontal runs the colors from the left edge
     * to the right edge, vertical from top to bottom.
     */
    private enum GradientDirection { horizontal, vertical }
     /**
      * Inclusive drawing bounds: x2 and y2 are the last pixel column and row. Every public paint
      * overload sets them before dispatching.
      */
     private int x1 = 0;
     private int y1 = 0;
     private int x2 = 0;
     private int y2 = 0;
        
    /**
     * Caption text. Both null and the empty string mean no caption in paintCaptionAndIcon.
     */
    private String caption = "";
   
   /**
    * Height and width of the drawing bounds in pixels. They are either taken from the parent's
    * size or derived as y2 - y1 + 1 and x2 - x1 + 1.
    */
   private int lH;
   private int lW;
   
   /**
    * When true, several painters take fill and text colors from the parent's background and
    * foreground instead of the colorNormal, colorHot and colorPressed fields and the caption color
    * fields.
    */
   private boolean useThemeColor = false;
   private boolean value = false;

    public boolean isValue() {
        return value;
    }

    /**
     * Setting the flag repaints the parent.
     */
    public void setValue(boolean value) {
        this.value = value;
        parent.repaint();
    }
   
   /**
    * Separate placements for the caption and the icon. When both hold the same Alignment,
    * paintCaptionAndIcon lays them out together as one group.
    */
   private Alignments captionAlign = new Alignments();
   private Alignments iconAlign = new Alignments();
   /**
    * Paint built by paintGradientButton and kept between calls. A later paint reuses it unless
    * that painter rebuilds it.
    */
   private GradientPaint gradient;
        
   /**
    * Text color for each state, used by the painters that honor custom caption colors. All three
    * default to black.
    */
   private Color colorCaptionNormal = Color.black;
   private Color colorCaptionHot = Color.black;
   private Color colorCaptionPressed = Color.black;
   
    public Color getColorCaptionHot () {
        return colorCaptionHot;
    }

    public void setColorCaptionHot ( Color colorHot ) {
        this.colorCaptionHot = colorHot;
        parent.repaint();
    }

    public Color getColorCaptionPressed () {
        return colorCaptionPressed;
    }

    public void setColorCaptionPressed ( Color colorPressed ) {
        this.colorCaptionPressed = colorPressed;
        parent.repaint();
    }

    public boolean isUseThemeColors() {
        return useThemeColor;
    }

    public void setUseThemeColors(boolean useThemeColors) {
        this.useThemeColor = useThemeColors;
    }
   
   
   
   /**
    * Offsets added to every computed caption position, but not to icon positions.
    */
   private int deltaX = 0;
   private int deltaY = 0;
   
 /**
  * State code for the current paint: 0 normal, 1 hover, 4 pressed, 8 disabled. Painters treat any
  * value other than 1, 4 and 8 as normal. The same code selects the icon through hasIcon.
  */
 private int mMouseState;
    
    /**
     * Horizontal and vertical parts of an Alignment. The caption and icon placement code switches
     * on them.
     */
    private enum hAlign { left, center, right }
    private enum vAlign { top, center, bottom }
    
    /**
     * Four pixel insets. Both the constructor and setMargins take them in the order top, bottom,
     * left, right, not the more common top, left, bottom, right.
     */
    private class margin  {
        public margin() {}
        public margin(int top, int bottom, int left, int right) {
            this.top = top; 
            this.bottom = bottom; 
            this.left = left; 
            this.right = right; 
        }
        public void setMargins(int top, int bottom, int left, int right) {
            this.top = top; 
            this.bottom = bottom; 
            this.left = left; 
            this.right = right; 
        }
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }
        
    /**
     * Button insets: top 0, bottom 0, left 10, right 10. The left value also serves as the inset
     * from the right edge for a right-aligned caption or icon.
     */
    private margin buttonMargins = new margin(0, 0, 10, 10);
    /**
     * Gaps around an icon that shares its anchor with the caption. The right gap separates icon
     * and caption horizontally; the top and bottom gaps add space in the stacked Center layout.
     */
    private margin iconMargins = new margin(2, 2, 2, 2);
            
    /**
     * Back color for each state. Each setter for these clears shineyColorsMade, so the colored
     * shiney shades are derived again on the next paint.
     */
    private Color colorNormal = Color.BLUE;
    private Color colorHot = Color.BLUE;
    private Color colorPressed = Color.BLUE;
    /**
     * Border used for the OfficeXPColored hover state. It is computed once from colorHot's initial
     * value, which works only because colorHot is declared above it. Later setColorHot calls do
     * not update it; only setColorBorderHot does.
     */
    private Color borderColorHot  = colorHot.darker();
    /**
     * Holds the per-state icons under numeric keys: setIcon uses 2, setIconHot 1, setIconPressed 4
     * and setDisabledSelectedIcon 32. Painting queries it with the current state code through
     * hasIcon and paintIcon.
     */
    final CustomCheckBox.ButtonStatedIcon icon = new CustomCheckBox.ButtonStatedIcon();
    /**
     * Border and end colors for the GradientButton style. borderColor is also the border of the
     * OfficeXPColored pressed state.
     */
    private Color borderColor = Color.red;
    private Color startColor = Color.white;
    private Color endColor = new Color(253, 81, 81);

    
    /**
     * Compared with mMouseState by paintGradientButton to decide whether to rebuild the cached
     * gradient.
     */
    private int LastState = 0;
    
    /**
     * Fixed shades for the uncolored ShineyButton style. They are also the starting values of the
     * colored shades until GenShineyColors replaces them.
     */
    private static final Color defShineyTopPressed = new Color(81, 149, 235);
    private static final Color defShineyBotPressed = new Color(36,80, 193);
    private static final Color defShineyGlarePressed = new Color(148,177,228);
    private static final Color defShineyTopDef = new Color(116,161,216);
    private static final Color defShineyBotDef = new Color(81,117,206);
    private static final Color defShineyGlareDef = new Color(122,157,212);
    private static final Color defShineyTopHot = new Color(160,191,233);
    private static final Color defShineyBotHot = new Color(102,132,216);
    private static final Color defShineyGlareHot = new Color(200,211,242);
    private static final Color defShineyBorderDef = new Color(89,134,183);
    
    /**
     * Shades read by the ShineyButtonColored style. GenShineyColors overwrites all twelve from
     * colorHot, colorPressed and colorNormal.
     */
    private Color shineyTopPressed = defShineyTopPressed;
    private Color shineyBotPressed = defShineyBotPressed;
    private Color shineyGlarePressed = defShineyGlarePressed;
    private Color shineyBorderPressed = defShineyBorderDef;
    
    private Color shineyTopDef = defShineyTopDef;
    private Color shineyBotDef = defShineyBotDef;
    private Color shineyGlareDef = defShineyGlareDef;
    private Color shineyBorderDef = defShineyBorderDef; 
    
    private Color shineyTopHot = defShineyTopHot;
    private Color shineyBotHot = defShineyBotHot;
    private Color shineyGlareHot = defShineyGlareHot;
    private Color shineyBorderHot = defShineyBorderDef;
    
    
    /**
     * Cache flag for those shades. GenShineyColors sets it, every back-color setter clears it, and
     * it is checked before each ShineyButtonColored paint.
     */
    private boolean shineyColorsMade  = false;
     
    /**
     * Stores the OfficeXPColored hover border without repainting.
     */
    public void setColorBorderHot(Color color) {
     borderColorHot = color;
    }
    
    public Color getGradientBorderColor() {
        return  borderColor;
    }
    /**
     * Also used as the pressed border of OfficeXPColored. The setter repaints the parent.
     */
    public void setGradientBorderColor( Color color) {
        borderColor = color;
        parent.repaint();
        
    }
    /**
     * Start and end colors feed the diagonal GradientButton fill. Hover darkens the end color, and
     * pressed swaps which end gets the darkened color.
     */
    public Color getGradientStartColor() {
        return startColor;
    }
    public void setGradientStartColor(Color color) {
        startColor = color;
        parent.repaint();
    }
    public Color getGradientEndColor() {
        return endColor;
    }
    public void setGradientEndColor(Color color) {
        endColor = color;
        parent.repaint();
    }
    
    public Icon getIcon () {
        return icon.getIcon(2);
    }
    /**
     * The icon setters do not repaint, unlike the color setters; a new icon shows on the next
     * paint.
     */
    public void setIcon ( Icon icon ) {
        this.icon.setIcon(icon, 2);
    }
    
    public Icon getIconHot() {
        return icon.getIcon(1);
    }
    public void setIconHot(Icon icon) {
        this.icon.setIcon(icon, 1);
    }
    
    public Icon getIconPressed() {
        return icon.getIcon(4);
    }
    public void setIconPressed(Icon icon) {
        this.icon.setIcon(icon, 4);
    }
    
    public void setDisabledSelectedIcon ( Icon selectedIcon ) {
        this.icon.setIcon(selectedIcon, 32);
    }
    public Icon getDisabledSelectedIcon () {
        return icon.getIcon(32);
    }
    
    public eButtonType getButtonType () {
        return buttonType;
    }

    public void setButtonType ( eButtonType buttonType ) {
        this.buttonType = buttonType;
        parent.repaint();
    }
    
    
    public Color getColorCaptionNormal() {
        return colorCaptionNormal;
    }
    public void setColorCaptionNormal(Color colorCaptionNormal) {
        this.colorCaptionNormal = colorCaptionNormal;
        parent.repaint();
    }
    /**
     * Sets one text color for normal, hover and pressed, with a single repaint.
     */
    public void setAllCaptionColors(Color color) {
        this.colorCaptionNormal = color;
        this.colorCaptionPressed = color;
        this.colorCaptionHot = color;
        parent.repaint();
    }
    
    
    public Color getColorHot() {
        return colorHot;
    }
    public void setColorHot(Color colorHot) {
        this.colorHot = colorHot;
        shineyColorsMade = false;
        parent.repaint();
    }
    /**
     * Sets one back color for all three states, resets the colored shiney shades and repaints
     * once.
     */
    public void setAllBackColors(Color color) {
        colorNormal = color;
        colorPressed = color;
        colorHot = color;
        shineyColorsMade = false;
        parent.repaint();
    }
    public Color getColorPressed() {
        return colorPressed;
    }
    public void setColorPressed(Color colorPressed) {
        this.colorPressed = colorPressed;
        shineyColorsMade = false;
        parent.repaint();
    }
    public Color getColorNormal() {
        return colorNormal;
    }
    public void setColorNormal(Color colorNormal) {
        this.colorNormal = colorNormal;
        shineyColorsMade = false;
        parent.repaint();
    }
    /**
     * Visual style that paint dispatches on. GradientButton has no case of its own and reaches
     * paintGradientButton through the default branch.
     */
    public enum ButtonStyle { Flat, Galaxy, GelButton, GlossyButton, GradientButton, OfficeXP, OfficeXPColored, Plain, ShineyButton,
        ShineyButtonColored, Soft, VistaAero, VistaAeroColored, WindowsXP }
    public ButtonStyle buttonStyle = ButtonStyle.GlossyButton;
    
    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }
    public void setButtonStyle(ButtonStyle visualStyle) {
        buttonStyle = visualStyle;
        parent.repaint();
    }
    
    public Alignment getCaptionAlignment() {
        return captionAlign.alignment();
    }
    
    /**
     * Changing the alignment also recomputes its horizontal and vertical parts inside Alignments.
     */
    public void setCaptionAlignment(Alignment captionAlignment) {
        captionAlign.setAlignment(captionAlignment);
        parent.repaint();
    }
    
    public Alignment getIconAlignment() {
        return iconAlign.alignment();
    }
    public void setIconAlignment(Alignment iconAlignment) {
        
        iconAlign.setAlignment(iconAlignment);
        parent.repaint();
    }

    /**
     * Does not repaint. It only affects whether a focused parent gets a darker border in the
     * styles that draw one.
     */
    public void setFocusPainted(boolean focusPainted) {
        this.focusPainted = focusPainted;
    }

    private boolean focusPainted = true;
    public boolean isFocusPainted() {
        return focusPainted;
    }
    
    
    /**
     * Generate the derivative colors for the Shiney Button
     */
    private void GenShineyColors(){
        // Each back color is wrapped as an HSLColor, and adjustHSL is called with three fixed
        // factors per shade to give top, bottom, glare and border for that state. The border
        // factors are the same for all three states. The flag is set last, so an exception partway
        // through leaves it false.
        HSLColor hsl = new HSLColor(colorHot);
        shineyTopHot = hsl.adjustHSL((float)(0.893835616438356),(float)(0.6239316239316238),(float)(1.5411764705882352));
        shineyBotHot = hsl.adjustHSL((float)(0.934210526315789),(float)(0.5937499999999997),(float)(1.2470588235294118));
        shineyGlareHot = hsl.adjustHSL((float)(0.9345238095238094),(float)(0.6176470588235292),(float)(1.7333333333333332));
        shineyBorderHot = hsl.adjustHSL((float)(0.8803191489361700),(float)(0.3949579831932770),(float)(1.0666666666666667));
        
        hsl = new HSLColor(colorPressed);
        shineyTopPressed = hsl.adjustHSL((float)0.8896103896103895,(float)0.7938144329896906,(float)1.2392156862745098);
        shineyBotPressed = hsl.adjustHSL((float)0.9299363057324839,(float)0.6855895196506552,(float)0.8980392156862746);
        shineyGlarePressed = hsl.adjustHSL((float)0.909375, (float)0.597014925373135, (float)1.4745098039215687);
        shineyBorderPressed = hsl.adjustHSL((float)(0.8803191489361700),(float)(0.3949579831932770),(float)(1.0666666666666667));
        
        hsl = new HSLColor(colorNormal);
        shineyTopDef = hsl.adjustHSL((float)(0.8875), (float)(0.5617977528089888), (float)(1.3019607843137254));
        shineyBotDef = hsl.adjustHSL((float)(0.928), (float)(0.5605381165919286), (float)(1.1254901960784314));
        shineyGlareDef = hsl.adjustHSL((float)(0.9027777777777778), (float)(0.5113636363636367), (float)(1.3098039215686274));
        shineyBorderDef = hsl.adjustHSL((float)(0.8803191489361700),(float)(0.3949579831932770),(float)(1.0666666666666667));
        
        shineyColorsMade = true;
    }
    
    /**
     * Paints over the parent's full size starting at the origin. For a 100 by 30 component, x2 =
     * 99 and y2 = 29.
     */
    public void paint(Graphics g, int state) {
        mMouseState = state;
        this.x1 = 0;
        this.y1 = 0;
        this.lH = parent.getHeight();
        this.lW = parent.getWidth();
        this.x2 = (x1 + lW) - 1;
        this.y2 = (y1 + lH) - 1;
        this.paint(g);
    }
    
    /**
     * Uses the parent's size but shifts the bounds to (x1, y1). With x1 = 5 on a 100-wide
     * component, x2 = 104.
     */
    public void paint(Graphics g, int state, int x1, int y1) {
        mMouseState = state;
        this.x1 = x1;
        this.y1 = y1;
        this.lH = parent.getHeight();
        this.lW = parent.getWidth();
        this.x2 = (x1 + lW) - 1;
        this.y2 = (y1 + lH) - 1;
        this.paint(g);
    }
    
    /**
     * Maps the three flags onto the state codes the painters switch on: disabled 8, pressed 4,
     * hover 1, else normal 0. Disabled wins over pressed, and pressed wins over hover.
     */
    public void paint(Graphics g, int x1, int y1, int x2, int y2, boolean mouseover, boolean mousedown, boolean disabled) {
        if(disabled)
            mMouseState = 8;
        else if(mousedown)
            mMouseState = 4;
        else if(mouseover)
            mMouseState = 1;
        else
            mMouseState = 0;
        this.paint(g, mMouseState, x1, y1, x2, y2);
    }
    
    /**
     * Takes explicit inclusive bounds and derives the size from them. For example, x1 = 2 and x2 =
     * 81 give lW = 80.
     */
    public void paint(Graphics g, int state, int x1, int y1, int x2, int y2) {
        mMouseState = state;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.lH = (y2 - y1) + 1;
        this.lW = (x2 - x1) + 1;
        this.paint(g);
    }
    
    /**
     * Casts to Graphics2D, so the caller must pass a Graphics2D, as Swing's paint graphics are.
     * The antialiasing hints are set on the given graphics and remain set after painting returns.
     */
    private void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // VistaAero and VistaAeroColored share one painter, which branches on buttonStyle inside.
        switch( buttonStyle) {
            case Soft : paintSoft(this,g2d);
                break;
            case Flat: paintFlat(this,g2d);
                break;
            case OfficeXP: paintOfficeXP(this,g2d);
                break;
            case OfficeXPColored: paintOfficeXPColored(this,g2d);
                break;
            case Galaxy: paintGalaxy(this,g2d);
                break;
            case GelButton: paintGelButton(this,g2d);
                break;
            case VistaAero:
            case VistaAeroColored: paintVista(this,g2d);
                break;
            case GlossyButton: paintGlossyButton(this,g2d);
                break;
            // the colored variant derives its colors first, then paints like the plain shiney button
            case ShineyButtonColored: if(!this.shineyColorsMade) GenShineyColors();
            case ShineyButton: paintShineyButton(this,g2d);
                break;
            case Plain: paintPlain(this,g2d);
                break;
            case WindowsXP: paintWindows(this,g2d);
                break;
            default: paintGradientButton(this,g2d);
        }
    }
    
    /**
     * Clips to a rounded rectangle inset one pixel with 10-pixel corners and fills it with a
     * diagonal gradient from (x1, y1) to (x2, y2). After drawing caption and icon, it clears the
     * clip and strokes a rounded border, darker when the parent has focus and focusPainted is set.
     */
    private static void paintGradientButton(ButtonRenderer renderer, Graphics2D g2d) {
        Color TextColor;
        
        g2d.setClip(new RoundRectangle2D.Double(renderer.x1+1, renderer.y1+1, renderer.lW-2, renderer.lH-2, 10, 10));
        // Gradient per state: hover runs from start to the darkened end, pressed reverses that
        // pair, disabled goes from white to light gray, and other codes run from start to end. It
        // is rebuilt only when mMouseState differs from LastState.
        if(renderer.LastState != renderer.mMouseState) {
            switch(renderer.mMouseState) {
                case 1: {
                    renderer.gradient = new GradientPaint(renderer.x1, renderer.y1, renderer.startColor, renderer.x2, renderer.y2, renderer.endColor.darker(), false);
                    break;
                }
                case 4: {
                    renderer.gradient = new GradientPaint(renderer.x1, renderer.y1, renderer.endColor.darker(), renderer.x2, renderer.y2, renderer.startColor, false);
                    break;
                }
                case 8: {
                    renderer.gradient = new GradientPaint(renderer.x1, renderer.y1, Color.WHITE, renderer.x2, renderer.y2, Color.LIGHT_GRAY, false);
                    break;
                }
                default: {
                    renderer.gradient = new GradientPaint(renderer.x1, renderer.y1, renderer.startColor, renderer.x2, renderer.y2, renderer.endColor, false);
                    break;
                }
            }
        }
        // Disabled text is gray. Otherwise the text uses the parent's foreground, not the caption
        // color fields.
        TextColor = (renderer.mMouseState == 8 ?  Color.GRAY : renderer.parent.getForeground());
        g2d.setPaint(renderer.gradient);
        g2d.fillRect(renderer.x1+1, renderer.y1+1, renderer.lW-1, renderer.lH-1);
        paintCaptionAndIcon(renderer, g2d, TextColor);
        
        // Clearing the clip lets the border stroke reach outside the filled area.
        g2d.setClip(null);
        g2d.setColor((renderer.parent.hasFocus() && renderer.focusPainted ? renderer.borderColor.darker() : renderer.borderColor ));
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawRoundRect(renderer.x1+1, renderer.y1+1,renderer.lW-2, renderer.lH-2, 10, 10);
        
        g2d.setStroke(new BasicStroke(1.0f));
    }
    
    /**
     * Fills the upper and lower halves in two colors, adds short horizontal gradient strips at the
     * side edges for hover and pressed, and draws a rounded border with 3-pixel corners. VistaAero
     * uses fixed colors; VistaAeroColored derives them from colorHot, colorPressed or colorNormal
     * with ShiftColor.
     */
    private static void paintVista(ButtonRenderer renderer, Graphics2D g2d) {
        Color ColorTop, ColorBot, TextColor;
        Color TopSide;
        Color BotSide;
        Color ColorTopG;
        Color borderColor;
        // Bounds are inset by one pixel at the top-left and two at the bottom-right. Rect counts
        // both edges when it computes Width and Height.
        Rect ButtonRect = new Rect(renderer.x1+1,renderer.y1+1,renderer.x2-2, renderer.y2-2);
        
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height, 3, 3));
        switch(renderer.mMouseState) {
            case 1: {
                if (renderer.buttonStyle == ButtonStyle.VistaAero) {
                    ColorTop = new Color(222,245,255);
                    ColorBot = new Color(188,231,255);
                    TopSide = new Color(211,241,255);
                    BotSide = new Color(151,218,252);
                    borderColor = new Color(50,117,167);
                    TextColor = Color.BLACK;
                } else {
                        // Each derived shade is a fixed RGB step from the one before it. With
                        // colorHot (100, 150, 200), ColorTop adds 25.5 to give (125, 175, 225),
                        // and ColorBot then subtracts 76.5 to give (48, 98, 148).
                        ColorTop = ShiftColor(renderer.colorHot,+.10f);
                        ColorBot = ShiftColor(ColorTop,-.30f);
                        TopSide = ShiftColor(ColorTop,-.20f);
                        BotSide = ShiftColor(ColorBot,-.10f);
                        borderColor = ShiftColor(ColorBot,-.30f);
                        TextColor = renderer.colorCaptionHot;
                }
                g2d.setColor(ColorTop);
                // The halves come from ButtonRect.Height with integer division, so a height of 37
                // gives 18 rows to each fill.
                g2d.fillRect(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height / 2);
                g2d.setColor(ColorBot);
                g2d.fillRect(ButtonRect.Left, (ButtonRect.Height / 2) + 1, ButtonRect.Width, ButtonRect.Height / 2);
                // Side strips: a horizontal gradient toward TopSide along the right edge and its
                // mirror along the left. The bottom half repeats this with BotSide, tinting the
                // edges.
                paintGradient(g2d, ColorTop, TopSide, new Rect(ButtonRect.Right - 7, renderer.y1, ButtonRect.Right, ButtonRect.Height / 2), GradientDirection.horizontal);
                paintGradient(g2d, TopSide, ColorTop, new Rect(renderer.x1 + 2, renderer.y1, renderer.x1 + 5, ButtonRect.Height / 2), GradientDirection.horizontal);
                paintGradient(g2d, ColorBot, BotSide, new Rect(ButtonRect.Right - 7, (ButtonRect.Height / 2) + 1, ButtonRect.Right, ButtonRect.Bottom), GradientDirection.horizontal);
                paintGradient(g2d, BotSide, ColorBot, new Rect(renderer.x1 + 2, (ButtonRect.Height / 2)+1, renderer.x1 + 7, ButtonRect.Bottom), GradientDirection.horizontal);
                break;
            }
            case 4: {
                if (renderer.buttonStyle == ButtonStyle.VistaAero) {
                    ColorTop = new Color(194,228,246);
                    ColorBot = new Color(154,210,240);
                    TopSide = new Color(150,205,235);
                    BotSide = new Color(83,176,255);
                    ColorTopG = new Color(113,156,179);
                    borderColor = new Color(29,65,92);
                    TextColor = Color.BLACK;
                } else {
                        ColorTop = ShiftColor(renderer.colorPressed,-.10f);
                        ColorBot = ShiftColor(ColorTop,-.30f);
                        TopSide = ShiftColor(ColorTop,-.10f);
                        BotSide = ShiftColor(ColorBot,-.10f);
                        ColorTopG = ShiftColor(BotSide,-.30f);
                        borderColor = ShiftColor(ColorBot,-.30f);
                        TextColor = renderer.colorCaptionPressed;
                }
                g2d.setColor(ColorTop);
                g2d.fillRect(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height / 2);
                g2d.setColor(ColorBot);
                g2d.fillRect(ButtonRect.Left, (ButtonRect.Height / 2) + 1, ButtonRect.Width, ButtonRect.Height / 2);
                // Pressed adds a short vertical shadow from ColorTopG down into ColorTop across
                // the top rows, before the side strips.
                paintGradient(g2d, ColorTopG, ColorTop, new Rect(renderer.x1, ButtonRect.Top + 1, ButtonRect.Right, ButtonRect.Top + 4), GradientDirection.vertical);
                paintGradient(g2d, TopSide, ColorTop, new Rect(renderer.x1 + 1, ButtonRect.Top + 3, renderer.x1 + 6, ButtonRect.Height / 2), GradientDirection.horizontal);
                paintGradient(g2d, ColorTop, TopSide, new Rect(ButtonRect.Right - 6, ButtonRect.Top + 3, ButtonRect.Right, ButtonRect.Height / 2), GradientDirection.horizontal);
                paintGradient(g2d, BotSide, ColorBot, new Rect(renderer.x1 + 1, (ButtonRect.Height / 2) + 1, renderer.x1 + 6, ButtonRect.Height), GradientDirection.horizontal);
                paintGradient(g2d, ColorBot, BotSide, new Rect(ButtonRect.Right - 6, (ButtonRect.Height / 2) + 1, ButtonRect.Right, ButtonRect.Bottom), GradientDirection.horizontal);
                TextColor = renderer.parent.getForeground();
                break;
            }
            // Disabled: one flat fill with a white inner outline, a fixed border color and gray
            // text.
            case 8: {
                if (renderer.buttonStyle == ButtonStyle.VistaAero)
                    ColorTop = new Color(232,244,255);
                else
                    ColorTop = Color.LIGHT_GRAY;
                g2d.setColor(ColorTop);
                g2d.fillRect(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height);
                g2d.setColor(Color.WHITE);
                g2d.drawRect(ButtonRect.Left+1, ButtonRect.Top+1, ButtonRect.Width-2, ButtonRect.Height-2);
                borderColor = new Color(190,172,189);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                if (renderer.buttonStyle == ButtonStyle.VistaAero)  {
                    ColorTop = new Color(234,246,255);
                    ColorBot = new Color(213,225,242);
                    borderColor = new Color(112,112,112);
                    TextColor = Color.BLACK;
                } else {
                    // The colored normal state brightens colorNormal by half the range. With (40,
                    // 80, 120), adding 127.5 gives (167, 207, 247); any channel over 255 would be
                    // capped.
                    ColorTop = ShiftColor(renderer.colorNormal,0.5f);
                    ColorBot = ShiftColor(ColorTop,-.20f);
                    borderColor = ShiftColor(ColorBot,-.50f);
                    TextColor = renderer.colorCaptionNormal;
                }
                g2d.setColor(ColorTop);
                g2d.fillRect(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height / 2);
                g2d.setColor(ColorBot);
                g2d.fillRect(ButtonRect.Left, (ButtonRect.Height / 2) + 1, ButtonRect.Width, ButtonRect.Height / 2);
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
        // The border color is picked while the clip is still set; only the stroke itself needs the
        // clip removed.
        g2d.setColor((renderer.parent.hasFocus() && renderer.isFocusPainted() ? borderColor.darker() : borderColor));
        g2d.setClip(null);
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawRoundRect(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width - 1, ButtonRect.Height - 1, 3, 3);
    }
    
    
    /**
     * Paints a two-tone rounded button with a radial glow rising from below into the lower half
     * and thin white highlight lines near the edges. The colored style reads the shades cached by
     * GenShineyColors; the plain style uses the fixed defaults with white text.
     */
    private static void paintShineyButton(ButtonRenderer renderer, Graphics2D g2d) {
        Color ColorTop;
        Color ColorBot;
        Color ColorGlare;
        Color TextColor;
        Color borderColor;
        int ellipse = 10;
        // Right and bottom are x2 and y2 themselves, so the area is inset by one pixel only at the
        // top-left.
        Rect ButtonRect = new Rect(renderer.x1+1,renderer.y1+1,renderer.x2, renderer.y2 );
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height, ellipse, ellipse));
        switch(renderer.mMouseState) {
            case 1: {
                if (renderer.buttonStyle.equals(ButtonStyle.ShineyButtonColored)) {
                    ColorTop =  renderer.shineyTopHot;
                    ColorBot =  renderer.shineyBotHot;
                    ColorGlare = renderer.shineyGlareHot;
                    borderColor = renderer.shineyBorderHot;
                    TextColor = renderer.colorCaptionHot;
                } else {
                    ColorTop = defShineyTopHot;
                    ColorBot = defShineyBotHot;
                    ColorGlare = defShineyGlareHot;
                    borderColor = defShineyBorderDef;
                    TextColor = Color.WHITE;
                }
                break;
            }
            case 4: {
                if (renderer.buttonStyle.equals(ButtonStyle.ShineyButtonColored)) {
                    ColorTop = renderer.shineyTopPressed;
                    ColorBot = renderer.shineyBotPressed;
                    borderColor = renderer.shineyBorderPressed;
                    ColorGlare =  renderer.shineyGlarePressed;
                    TextColor = renderer.colorCaptionPressed;
                } else {
                    ColorTop = defShineyTopPressed;
                    ColorBot = defShineyBotPressed;
                    ColorGlare = defShineyGlarePressed;
                    borderColor = defShineyBorderDef;
                    TextColor = Color.WHITE;
                }
                break;
            }
            // Disabled: a flat light gray face with no glow; the glow block below is skipped for
            // state 8.
            case 8: {
                ColorTop = Color.LIGHT_GRAY;
                ColorTop = Color.LIGHT_GRAY;
                ColorBot = Color.GRAY;
                ColorBot = Color.GRAY;
                g2d.setColor(ColorTop);
                g2d.fillRect(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height);
                borderColor = Color.GRAY;
                TextColor = Color.WHITE;
                ColorGlare = Color.LIGHT_GRAY;
                break;
            }
            default: {
                if (renderer.buttonStyle.equals(ButtonStyle.ShineyButtonColored)) {
                    ColorTop =  renderer.shineyTopDef;
                    ColorBot =  renderer.shineyBotDef;
                    borderColor =  renderer.shineyBorderDef;
                    ColorGlare = renderer.shineyGlareDef;
                    TextColor = renderer.colorCaptionNormal;
                } else {
                    ColorTop = defShineyTopDef;
                    ColorBot = defShineyBotDef;
                    ColorGlare = defShineyGlareDef;
                    borderColor = defShineyBorderDef;
                    TextColor = Color.WHITE;
                }
            }
        }
        
        g2d.setColor(ColorTop);
        g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height);
        // Narrowing the clip to the lower half keeps ColorBot and the glow out of the upper half.
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left+1, ButtonRect.MidY, ButtonRect.Width-2, ButtonRect.Height/2, ellipse, ellipse));
        g2d.setColor(ColorBot);
        g2d.fillRect(ButtonRect.Left, (ButtonRect.Height/2)+1, ButtonRect.Width, ButtonRect.Height/2);
        if(renderer.mMouseState != 8) {
            // Radius and center come from integer midpoints. Height 38 gives MidY 19, a radius of
            // 19 * 3 / 2 = 28 in integer math, and a center at y = 38 + 14 = 52 below the face.
            // ColorGlare holds for the first tenth of the radius, then blends into ColorBot at the
            // rim; NO_CYCLE keeps ColorBot beyond it.
            float x  = ButtonRect.MidY * 3/2;
            Point2D center = new Point2D.Float(ButtonRect.MidX,ButtonRect.Height+x/2);
            Color[] colors = {ColorGlare,ColorGlare,ColorBot};
            float[] dist = {0f, .1f, 1f};
            RadialGradientPaint p = new RadialGradientPaint(center, x,dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
        
            g2d.setPaint(p);
            g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Right,ButtonRect.Bottom);
        }
        // Returns to the full rounded clip for the highlight lines. Each pair blends ColorTop or
        // ColorBot into white at the middle and back, along the top and bottom edges and around
        // the vertical midpoint of each side.
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left, ButtonRect.Top, ButtonRect.Width, ButtonRect.Height, 10, 10));
        paintGradient(g2d,ColorTop,Color.WHITE,new Rect(ButtonRect.Left + ButtonRect.Width / 4,ButtonRect.Top + 2, ButtonRect.Left + ButtonRect.MidX,ButtonRect.Top + 2), GradientDirection.horizontal);
        paintGradient(g2d,Color.WHITE, ColorTop,new Rect(ButtonRect.Left + ButtonRect.MidX,ButtonRect.Top + 2, ButtonRect.Left + ButtonRect.Width * 3 / 4,ButtonRect.Top + 2 ), GradientDirection.horizontal);
        paintGradient(g2d,ColorBot,Color.WHITE, new Rect(ButtonRect.Left + ButtonRect.Width / 4,ButtonRect.Bottom - 1,ButtonRect.Left + ButtonRect.MidX,ButtonRect.Bottom - 1 ), GradientDirection.horizontal);
        paintGradient(g2d,Color.WHITE, ColorBot, new Rect(ButtonRect.Left + ButtonRect.MidX,ButtonRect.Bottom - 1,ButtonRect.Left + ButtonRect.Width * 3 / 4,ButtonRect.Bottom - 1 ), GradientDirection.horizontal);
        paintGradient(g2d,ColorTop, Color.WHITE, new Rect(ButtonRect.Left,ButtonRect.Height / 4,ButtonRect.Left + 1,ButtonRect.Top + ButtonRect.MidY), GradientDirection.vertical);
        paintGradient(g2d,Color.WHITE, ColorBot,new Rect(ButtonRect.Left,ButtonRect.Top + ButtonRect.MidY,ButtonRect.Left + 1,ButtonRect.Top + ButtonRect.Bottom * 3 / 4), GradientDirection.vertical);
        paintGradient(g2d,ColorTop, Color.WHITE, new Rect(ButtonRect.Right - 1,ButtonRect.Top + ButtonRect.Height / 4,ButtonRect.Right,ButtonRect.Top + ButtonRect.MidY), GradientDirection.vertical);
        paintGradient(g2d,Color.WHITE, ColorBot, new Rect(ButtonRect.Right - 1,ButtonRect.Top + ButtonRect.MidY,ButtonRect.Right,ButtonRect.Top + ButtonRect.Bottom * 3 / 4), GradientDirection.vertical);
        paintCaptionAndIcon(renderer, g2d, TextColor);
        g2d.setColor((renderer.parent.hasFocus() && renderer.focusPainted ? borderColor.darker() : borderColor));
        g2d.setClip(null);
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawRoundRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Height-1, 10, 10);
        g2d.setStroke(new BasicStroke(1.0f));
    }
    
    /**
     * Gel look: a short top band fading from white into the state color, then a vertical gradient
     * down the rest from a slightly darker to a lighter variant. It finishes with a 2-pixel
     * rounded border one step darker than the state color.
     */
    private static void paintGelButton(ButtonRenderer renderer, Graphics2D g2d) {
        Rect ButtonRect = new Rect(renderer.x1+1,renderer.y1+1,renderer.x2-2, renderer.y2-2);
        Color TextColor, Color1, Color2, Color3;
       
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width, ButtonRect.Height, 3, 3));
        switch(renderer.mMouseState) {
            case 1: {
                Color1 = renderer.colorHot;
                // Color2 and Color3 bracket the state color. For hover with (100, 150, 200),
                // Color2 subtracts 7.65 to give (92, 142, 192), and Color3 adds 25.5 to give (125,
                // 175, 225).
                Color2 = ShiftColor(Color1,-.03f);
                Color3 = ShiftColor(Color1,+.10f);
                TextColor = renderer.colorCaptionHot;
                break;
            }
            case 4: {
                Color1 = renderer.colorPressed;
                Color2 = ShiftColor(Color1,-.09f);
                Color3 = ShiftColor(Color1,+.10f);
                TextColor = renderer.colorCaptionPressed;
                break;
            }
            case 8: {
                Color1 = ShiftColor(Color.LIGHT_GRAY,+.05f);
                Color2 = ShiftColor(Color.LIGHT_GRAY,-.02f);
                Color3 = Color.LIGHT_GRAY;
                TextColor = Color.GRAY;
                break;
            }
            default: {
                Color1 = renderer.colorNormal;
                Color2 = ShiftColor(Color1,-.02f);
                Color3 = ShiftColor(Color1,+.20f);
                TextColor = renderer.colorCaptionNormal;
            }
        }
        // The top band runs from ButtonRect.Top to row 5, and the body starts at row 6 from x = 0.
        // These are fixed rows, not offsets from y1.
        paintGradient(g2d,Color.WHITE,Color1,new Rect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Right,5), GradientDirection.vertical);
        paintGradient(g2d,Color2,Color3,new Rect(0,6,ButtonRect.Right,ButtonRect.Height), GradientDirection.vertical);
        paintCaptionAndIcon(renderer, g2d, TextColor);
        g2d.setColor((renderer.parent.hasFocus() && renderer.focusPainted ? ShiftColor(Color1,-.10f).darker() : ShiftColor(Color1,-.10f) ));
        g2d.setClip(null);
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.drawRoundRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Height-1, 3, 3);
        // Restores the stroke width to 1, so later drawing on the same graphics is not 2 pixels
        // wide.
        g2d.setStroke(new BasicStroke(1.0f));
    }
    
    /**
     * Builds a glossy face from a flat base, a glare gradient over the upper part, a flat center
     * rectangle, and four trapezoids shading from the edge color toward the center. It then
     * strokes a 2-pixel border with 15-pixel corners.
     */
    private static void paintGlossyButton(ButtonRenderer renderer, Graphics2D g2d) {
        Color GrayColor = new Color(12632256);
        Color BColor1;
        Color BColor2;
        Color GColor2;
        Color BColor3;
        Color BkCol;
        Color TextColor;
        
        // Per state: BColor1 is the edge color, BColor2 the center, GColor2 the glare's lower
        // color, BColor3 the target at the bottom edge, and BkCol the border.
        switch(renderer.mMouseState) {
            case 1: {
                Color bortop1 = ShiftColor(renderer.colorHot,+.10f);
                BColor1 = renderer.colorHot;
                BColor2 = ShiftColor(renderer.colorHot,-.01f);
                GColor2 = BColor1;
                BColor3 = Color.WHITE;
                BkCol = ShiftColor(renderer.colorHot,-.10f);
                if(!renderer.useThemeColor) TextColor = renderer.colorCaptionHot;
                else TextColor = renderer.parent.getForeground();
                break;
            }
            case 4: {
                Color bortop1 = ShiftColor(renderer.colorPressed,-.10f);
                BColor1 = ShiftColor(renderer.colorPressed,-.15f);
                BColor2 = bortop1;
                GColor2 = BColor2;
                BColor3 = Color.WHITE;
                BkCol = ShiftColor(renderer.colorPressed,-.10f);
                if(!renderer.useThemeColor) TextColor = renderer.colorCaptionPressed;
                else TextColor = renderer.parent.getForeground();
                break;
            }
            case 8: {
                Color bortop1 = ShiftColor(GrayColor,+.10f);
                BColor1 = GrayColor;
                BColor2 = ShiftColor(GrayColor,+.20f);
                GColor2 = BColor1;
                BColor3 = Color.WHITE;
                BkCol = new Color(8421504);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                Color bortop1 = ShiftColor(renderer.colorNormal,+.10f);
                BColor1 = renderer.colorNormal;
                BColor2 = ShiftColor(renderer.colorNormal,+.10f);
                GColor2 = ShiftColor(renderer.colorNormal,+.05f);
                BColor3 = Color.WHITE;
                BkCol = ShiftColor(renderer.colorNormal,-.10f);
                if(!renderer.useThemeColor) TextColor = renderer.colorCaptionNormal;
                else TextColor = renderer.parent.getForeground();
            }
        }
        int BorderWidth = 2;
        int EllipseWd = 15;
        int GradWd = EllipseWd;
        int GradHt =  7;
        
        // Right and bottom are pulled in by BorderWidth so the 2-pixel stroke stays inside the
        // parent.
        Rect ButtonRect = new Rect(renderer.x1+1, renderer.y1+1, renderer.x2-BorderWidth, renderer.y2-BorderWidth);
        
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height, EllipseWd, EllipseWd));
        // The glare is about the button height divided by 1.75, capped at 20 rows. For bounds
        // 0..99 by 0..39, ButtonRect is (1, 1, 97, 37) and GlareRect.Bottom = (int)(36 / 1.75) =
        // 20.
        Rect GlareRect = new Rect(5,ButtonRect.Top, ButtonRect.Width - 8, (int)((ButtonRect.Bottom - ButtonRect.Top) / 1.75));
        if(GlareRect.Bottom - GlareRect.Top > 20) GlareRect.Bottom = GlareRect.Top + 20;
        
        // Points of the inner frame, traced with the same bounds: pt1 (1, 17) since 15 / 4 = 3,
        // pt2 (97, 17), pt3 (8, 24), pt4 (90, 24), pt5 (8, 30), pt6 (90, 30). RctMd spans pt3 to
        // pt6, and the four polygons fill the bands between it and the outer edges.
        Point pt1 = new Point(ButtonRect.Left, GlareRect.Bottom - EllipseWd / 4);
        Point pt2 = new Point(ButtonRect.Right, pt1.Y);
        Point pt3 = new Point(ButtonRect.Left + (GradWd / 2), pt1.Y + 7);
        Point pt4 = new Point(ButtonRect.Right - (GradWd / 2), pt3.Y);
        Point pt5 = new Point(pt3.X, ButtonRect.Bottom - GradHt);
        Point pt6 = new Point(pt4.X, pt5.Y);
        
        Rect RctMd = new Rect(pt3,pt6);
        Polygon polyTop = new Polygon();
        polyTop.addPoint(pt1.X, pt1.Y);
        polyTop.addPoint(pt2.X, pt2.Y);
        polyTop.addPoint(pt4.X, pt4.Y);
        polyTop.addPoint(pt3.X, pt3.Y);
        
        Polygon polyLt = new Polygon();
        polyLt.addPoint(pt1.X, pt1.Y);
        polyLt.addPoint(pt3.X, pt3.Y);
        polyLt.addPoint(pt5.X, pt5.Y);
        polyLt.addPoint(ButtonRect.Left, ButtonRect.Bottom);
        
        Polygon polyRt = new Polygon();
        polyRt.addPoint(pt2.X, pt2.Y);
        polyRt.addPoint(pt4.X, pt4.Y);
        polyRt.addPoint(pt6.X, pt6.Y);
        polyRt.addPoint(ButtonRect.Right, ButtonRect.Bottom);
        
        Polygon polyBt = new Polygon();
        polyBt.addPoint(ButtonRect.Left, ButtonRect.Bottom);
        polyBt.addPoint(pt5.X, pt5.Y);
        polyBt.addPoint(pt6.X, pt6.Y);
        polyBt.addPoint(ButtonRect.Right, ButtonRect.Bottom);
        
        // When pressed, the glare starts near white and ends in the edge color; in other states it
        // ends in GColor2.
        GradientPaint Glare;
        if(renderer.mMouseState == 4) Glare = new GradientPaint(0f, GlareRect.Top, new Color(250, 250, 250), 0f, GlareRect.Bottom, BColor1, false);
        else Glare = new GradientPaint(0f, GlareRect.Top, Color.WHITE, 0f, GlareRect.Bottom, GColor2, false);
        
        g2d.setPaint(BColor1);
        g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height);
        
        g2d.setPaint(Glare);
        g2d.fillRoundRect(GlareRect.Left, GlareRect.Top, GlareRect.Right, GlareRect.Bottom, EllipseWd, EllipseWd);
        g2d.setColor(BColor2);
        g2d.fillRect(RctMd.Left, RctMd.Top, RctMd.Width, RctMd.Height);
        // The top and bottom trapezoids shade vertically and the sides horizontally, each gradient
        // spanning its polygon's bounding box. The bottom band fades from the center color into
        // white.
        paintGradient(g2d, BColor1, BColor2, polyTop, GradientDirection.vertical);
        paintGradient(g2d, BColor1, BColor2, polyLt, GradientDirection.horizontal);
        paintGradient(g2d, BColor2, BColor1, polyRt, GradientDirection.horizontal);
        paintGradient(g2d, BColor2, BColor3, polyBt, GradientDirection.vertical);

        g2d.setColor(BColor1);
        paintCaptionAndIcon(renderer, g2d, TextColor);
        g2d.setClip(null);
        g2d.setColor( (renderer.parent.hasFocus() && renderer.focusPainted ? BkCol.darker() : BkCol) );
        g2d.setStroke(new BasicStroke(BorderWidth));
        g2d.drawRoundRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Height-1, EllipseWd, EllipseWd);
        g2d.setStroke(new BasicStroke(1.0f));
    }
    
    
    
    /**
     * Soft look: a flat fill with a one-pixel bevel, white on the top and left edges and gray on
     * the right and bottom, swapped when pressed. Disabled fills with the parent's background and
     * draws no bevel.
     */
    private static void paintSoft(ButtonRenderer renderer, Graphics2D g2d) {

        Color TextColor, Color2, Color1;
        // Right and bottom are x2 - 1 and y2 - 1, keeping the bevel lines inside the bounds.
        Rect ButtonRect =  new Rect(renderer.x1,renderer.y1,renderer.x2-1,renderer.y2-1);
        int L2, T2;
        
        if(renderer.mMouseState == 8) {
            g2d.setColor(renderer.parent.getBackground());
            g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height);
            TextColor = Color.GRAY;
        }
        else {
            L2 = ButtonRect.Left+1;
            T2 = ButtonRect.Top;
            
            switch(renderer.mMouseState) {
                case 1: {
                    if(!renderer.useThemeColor) {
                        g2d.setColor(renderer.colorHot);
                        TextColor = renderer.colorCaptionHot;
                    }
                    else {
                        g2d.setColor(renderer.parent.getBackground());
                        TextColor = renderer.parent.getForeground();
                    }
                    Color1 = Color.WHITE;
                    Color2 = new Color(160,160,160);
                    break;
                }
                case 4: {
                    if(!renderer.useThemeColor) {
                        g2d.setColor(renderer.colorPressed);
                        TextColor = renderer.colorCaptionPressed;
                    }
                    else {
                        g2d.setColor(renderer.parent.getBackground());
                        TextColor = renderer.parent.getForeground();
                    }
                    g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height);
                    Color2 = Color.WHITE;
                    Color1 = new Color(160,160,160);
                    break;
                }
                default: {
                    if(!renderer.useThemeColor) {
                        g2d.setColor(renderer.colorNormal);
                        TextColor = renderer.colorCaptionNormal;
                    }
                    else {
                        g2d.setColor(renderer.parent.getBackground());
                        TextColor = renderer.parent.getForeground();
                    }
                    Color1 = Color.WHITE;
                    Color2 = new Color(160,160,160);
                }
            }
            g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height);
            g2d.setColor(Color1);
            g2d.drawLine(ButtonRect.Left,ButtonRect.Top,ButtonRect.Right,ButtonRect.Top);
            g2d.drawLine(ButtonRect.Left,ButtonRect.Top,ButtonRect.Left,ButtonRect.Bottom);
            g2d.setColor(Color2);
            g2d.drawLine(ButtonRect.Right,T2-1,ButtonRect.Right,ButtonRect.Bottom);
            g2d.drawLine(L2,ButtonRect.Bottom,ButtonRect.Right,ButtonRect.Bottom);
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
    }
    
    /**
     * Flat look: normal and disabled are a plain fill. Hover adds a bevel, light at the top-left
     * and gray at the bottom-right, and pressed swaps the two. The right and bottom lines are
     * drawn one pixel in from the edge.
     */
    private static void paintFlat(ButtonRenderer renderer, Graphics2D g2d) {
        Color TextColor, Color1, Color2;
        Rect ButtonRect =  new Rect(renderer.x1,renderer.y1,renderer.x2,renderer.y2);
        Color1 = Color.WHITE;
        Color2 =   new Color(160,160,160);
        
        switch(renderer.mMouseState) {
            case 1: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorHot);
                    TextColor = renderer.colorCaptionHot;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(Color1);
                g2d.drawLine(ButtonRect.Left,ButtonRect.Top,ButtonRect.Right,ButtonRect.Top);
                g2d.drawLine(ButtonRect.Left,ButtonRect.Top,ButtonRect.Left,ButtonRect.Bottom);
                g2d.setColor(Color2);
                g2d.drawLine(ButtonRect.Right-1,ButtonRect.Top,ButtonRect.Right-1,ButtonRect.Bottom);
                g2d.drawLine(ButtonRect.Left,ButtonRect.Bottom-1,ButtonRect.Right,ButtonRect.Bottom-1);
                break;
            }
            case 4: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionPressed;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(Color2);
                g2d.drawLine(ButtonRect.Left,ButtonRect.Top,ButtonRect.Right,ButtonRect.Top);
                g2d.drawLine(ButtonRect.Left,ButtonRect.Top,ButtonRect.Left,ButtonRect.Bottom);
                g2d.setColor(Color1);
                g2d.drawLine(ButtonRect.Right-1,ButtonRect.Top,ButtonRect.Right-1,ButtonRect.Bottom);
                g2d.drawLine(ButtonRect.Left,ButtonRect.Bottom-1,ButtonRect.Right,ButtonRect.Bottom-1);
                break;
            }
            case 8: {
                g2d.setColor(renderer.parent.getBackground());
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionNormal;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
    }
    
    /**
     * Plain look: a single fill per state, with no border or bevel.
     */
    private static void paintPlain(ButtonRenderer renderer, Graphics2D g2d) {
        Color TextColor;
        Rect ButtonRect =  new Rect(renderer.x1,renderer.y1,renderer.x2,renderer.y2);
        Color Color1 = Color.WHITE;
        Color Color2 = new Color(160,160,160);
        
        switch(renderer.mMouseState) {
            case 1: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorHot);
                    TextColor = renderer.colorCaptionHot;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                break;
            }
            case 4: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionPressed;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                break;
            }
            case 8: {
                g2d.setColor(renderer.parent.getBackground());
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionNormal;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
    }
    
    /**
     * Hover and pressed use fixed light blue fills with a one-pixel blue outline and black text.
     * Normal follows colorNormal or the theme; disabled uses the parent's background with gray
     * text.
     */
    private static void paintOfficeXP(ButtonRenderer renderer, Graphics2D g2d) {
        Color TextColor;
        Rect ButtonRect = new Rect(renderer.x1,renderer.y1,renderer.x2-1,renderer.y2-1);
        switch(renderer.mMouseState) {
            case 1: {
                g2d.setColor(new Color(176,213,242));
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(new Color(0,120,215));
                g2d.drawRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Bottom-1);
                TextColor = Color.BLACK;
                break;
            }
            case 4: {
                g2d.setColor(new Color(128,187,235));
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(new Color(0,120,215));
                g2d.drawRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Bottom-1);
                TextColor = Color.BLACK;
                break;
            }
            case 8: {
                g2d.setColor(renderer.parent.getBackground());
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionNormal;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
    }
    /**
     * Works like paintOfficeXP, but hover and pressed fill with colorHot and colorPressed and are
     * outlined with borderColorHot and borderColor.
     */
    private static void paintOfficeXPColored(ButtonRenderer renderer, Graphics2D g2d) {
        Color TextColor;
        Rect ButtonRect =  new Rect(renderer.x1,renderer.y1,renderer.x2-1,renderer.y2-1);
        switch(renderer.mMouseState) {
            case 1: {
                g2d.setColor(renderer.colorHot);
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(renderer.borderColorHot);
                g2d.drawRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Bottom-1);
                TextColor = Color.BLACK;
                break;
            }
            case 4: {
                g2d.setColor(renderer.colorPressed);
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(renderer.borderColor);
                g2d.drawRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Bottom-1);
                TextColor = Color.BLACK;
                break;
            }
            case 8: {
                g2d.setColor(renderer.parent.getBackground());
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionNormal;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
    }
    
    /**
     * Hover and pressed use fixed pale blue fills, a blue outline, and the parent's foreground for
     * the text. Normal and disabled follow the same rules as the other flat painters.
     */
    private static void paintWindows(ButtonRenderer renderer, Graphics2D g2d) {
        Color TextColor;
        Rect ButtonRect = new Rect(renderer.x1,renderer.y1,renderer.x2-1,renderer.y2-1);
        switch(renderer.mMouseState) {
            case 1: {
                g2d.setColor(new Color(229,241,251));
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(new Color(0,120,215));
                g2d.drawRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Bottom-1);
                TextColor = renderer.parent.getForeground();
                break;
            }
            case 4: {
                g2d.setColor(new Color(200,224,243));
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                g2d.setColor(new Color(0,120,215));
                g2d.drawRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Bottom-1);
                TextColor = renderer.parent.getForeground();
                break;
            }
            case 8: {
                g2d.setColor(renderer.parent.getBackground());
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                if(!renderer.useThemeColor) {
                    g2d.setColor(renderer.colorNormal);
                    TextColor = renderer.colorCaptionNormal;
                }
                else {
                    g2d.setColor(renderer.parent.getBackground());
                    TextColor = renderer.parent.getForeground();
                }
                g2d.fillRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Bottom);
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);
    }
    
    /**
     * Draws a light vertical gradient inside a rounded clip with 8-pixel corners; pressed reverses
     * the gradient. After the clip is cleared, a one-pixel gray border is drawn, darker when the
     * parent is focused.
     */
    private static void paintGalaxy(ButtonRenderer renderer, Graphics2D g2d) {
        Rect ButtonRect = new Rect(renderer.x1+1,renderer.y1+1,renderer.x2-1,renderer.y2-1);
        int BorderWidth = 1;
        int EllipseWd = 8;
        
        g2d.setClip(new RoundRectangle2D.Double(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width,ButtonRect.Height, EllipseWd, EllipseWd));

        Color TextColor;
        
        switch(renderer.mMouseState) {
            case 1: {
                paintGradient(g2d,Color.WHITE,new Color(240,240,240), ButtonRect, GradientDirection.vertical);
                if(!renderer.useThemeColor) TextColor = renderer.colorCaptionHot;
                else TextColor = renderer.parent.getForeground();
                break;
            }
            case 4: {
                paintGradient(g2d,new Color(240,240,240),Color.WHITE, ButtonRect, GradientDirection.vertical);
                if(!renderer.useThemeColor) TextColor = renderer.colorCaptionPressed;
                else TextColor = renderer.parent.getForeground();
                break;
            }
            case 8: {
                paintGradient(g2d,Color.WHITE,new Color(240,240,240), ButtonRect, GradientDirection.vertical);
                TextColor = Color.GRAY;
                break;
            }
            default: {
                paintGradient(g2d,Color.WHITE,new Color(225,225,225), ButtonRect, GradientDirection.vertical);
                if(!renderer.useThemeColor) TextColor = renderer.colorCaptionNormal;
                else TextColor = renderer.parent.getForeground();
            }
        }
        paintCaptionAndIcon(renderer, g2d, TextColor);

        g2d.setClip(null);
        g2d.setColor( (renderer.parent.hasFocus() && renderer.focusPainted ? new Color(192,192,192).darker() : new Color(192,192,192)) );
        g2d.setStroke(new BasicStroke(BorderWidth));
        g2d.drawRoundRect(ButtonRect.Left,ButtonRect.Top,ButtonRect.Width-1,ButtonRect.Height-1, EllipseWd, EllipseWd);
    }

    /**
     * Horizontal runs from (Left, Top) to (Right, Top), vertical from (Left, Top) to (Left,
     * Bottom). The gradient is acyclic, so areas beyond the ends keep the end colors. Rect(0, 0,
     * 9, 0) drawn horizontally fills a strip 10 by 1 pixels.
     */
    private static void paintGradient(Graphics2D g2d,Color StartColor, Color EndColor, Rect drawArea, GradientDirection gradientDirection) {
        GradientPaint drawGradient;
        if( gradientDirection.equals(GradientDirection.horizontal)) drawGradient = new GradientPaint(drawArea.Left,drawArea.Top, StartColor, drawArea.Right, drawArea.Top, EndColor, false);
        else drawGradient = new GradientPaint(drawArea.Left,drawArea.Top, StartColor, drawArea.Left, drawArea.Bottom, EndColor, false);
        g2d.setPaint(drawGradient);
        g2d.fillRect(drawArea.Left,drawArea.Top, drawArea.Width, drawArea.Height);
    }
    /**
     * The gradient axis comes from GradientArea while only the polygon is filled, so the color run
     * can span a larger region than the shape.
     */
    private static void paintGradient(Graphics2D g2d, Color StartColor, Color EndColor, Rect GradientArea, Polygon drawArea, GradientDirection gradientDirection) {
        GradientPaint drawGradient;
        if(gradientDirection.equals(GradientDirection.horizontal)) drawGradient = new GradientPaint(GradientArea.Left,GradientArea.Top, StartColor, GradientArea.Right, GradientArea.Top, EndColor, false);
        else drawGradient = new GradientPaint(GradientArea.Left,GradientArea.Top, StartColor, GradientArea.Left, GradientArea.Bottom, EndColor, false);
        g2d.setPaint(drawGradient);
        g2d.fillPolygon(drawArea);
    }

    /**
     * Takes the axis from the polygon's bounding box. Points spanning x 1 to 97 give getBounds a
     * width of 96, so a horizontal gradient runs from x = 1 to x = 97.
     */
    private static void paintGradient(Graphics2D g2d, Color StartColor, Color EndColor,Polygon drawArea, GradientDirection gradientDirection) {
        Rectangle GradientArea;
        GradientArea = drawArea.getBounds();
        GradientPaint drawGradient;
        if(gradientDirection.equals(GradientDirection.horizontal)) drawGradient = new GradientPaint(GradientArea.x, GradientArea.y, StartColor,GradientArea.width + GradientArea.x, GradientArea.y, EndColor, false);
        else drawGradient = new GradientPaint(GradientArea.x, GradientArea.y, StartColor, GradientArea.x, GradientArea.height+ GradientArea.y, EndColor, false);
        g2d.setPaint(drawGradient);
        g2d.fillPolygon(drawArea);
    }

    /**
     * Never returns null: a null caption comes back as the empty string.
     */
    public String getText() {
        if(this.caption == null) return "";
        return this.caption;
    }
    /**
     * Stores the caption without repainting. Null is accepted and later treated as no caption.
     */
    public void setText(String text) {
        this.caption = text;
    }
    
    /**
     * Draws nothing when there is neither a caption nor an icon for the current state, and draws
     * only the one that exists. When both exist but their alignments differ, each is drawn by its
     * own alignment. Only when both exist and share an alignment is a joint layout computed below.
     */
    private static void paintCaptionAndIcon(ButtonRenderer renderer, Graphics2D g2d, Color textColor) {
        boolean noIcon;
        boolean noText;
 
        noIcon = !renderer.icon.hasIcon(renderer.mMouseState);
        noText = (renderer.caption == null || renderer.caption.length() == 0);
        if(noText && noIcon) return;
        //One of them exists; evaluate which one:
        if(noText) {
            paintIcon(renderer, g2d);
            return;
        }
        if(noIcon) {
            paintCaption(renderer, g2d,  textColor);
            return;
        }
        if(!renderer.captionAlign.mAlignment.equals(renderer.iconAlign.mAlignment)) {
            //Caption and icon are NOT in the same position:
            paintCaption(renderer, g2d, textColor);
            paintIcon(renderer, g2d);
            return;
        }
        
        //Caption and icon are in the same position:
        int CaptionX;
        int CaptionY;
        int IconX;
        int IconY;
        int tHt;
        int tWd;
 
        // Sets the parent's font on the graphics before measuring, so the width and ascent match
        // what drawString renders.
        g2d.setFont(renderer.parent.getFont());
        FontMetrics fm =   g2d.getFontMetrics();
        int cWd = fm.stringWidth(renderer.caption);
        int cHt = fm.getAscent();
        int iWd = renderer.icon.getIconWidth();
        int iHt = renderer.icon.getIconHeight();
        // Combined extents: tWd puts the caption right of the icon with iconMargins.right between
        // them, and tHt stacks the caption below the icon with iconMargins.top between. HtMax
        // centers the shorter element against the taller one on a shared row.
        int HtMax = Math.max(cHt, iHt);
        tWd = cWd + iWd + renderer.iconMargins.right;
        tHt = cHt + iHt + renderer.iconMargins.top;
        
        Dimension d =  renderer.parent.getSize();
        if(renderer.captionAlign.mAlignment.equals(Alignment.Center)) {
            //Center Rest:
            IconX = (d.width - iWd) / 2;
            // Center stacks the icon above the caption. With a 100 by 40 parent, a 16 by 16 icon,
            // ascent 12 and margins of 2: tHt = 30, IconY = (40 - 30) / 2 = 5, and the caption
            // baseline is CaptionY = 5 + 16 + 12 + 2 = 35.
            CaptionX = renderer.deltaX + (d.width - cWd) / 2;
            IconY = (d.height - tHt) / 2;
            CaptionY = renderer.deltaY + IconY + iHt + cHt + renderer.iconMargins.bottom;
        }
        else {
            //Align to some side:
            switch(renderer.captionAlign.h_Align) {
                case left: {
                    //Left Rest:
                    IconX = renderer.buttonMargins.left;
                    // Left: the icon sits at the left inset with the caption after it. With inset
                    // 10, icon width 16 and margin 2, IconX = 10 and CaptionX = 28.
                    CaptionX = renderer.deltaX + IconX + iWd + renderer.iconMargins.right;
                    break;
                }
                case right: {
                    //Right Rest:
                    IconX = renderer.lW - renderer.buttonMargins.left - iWd;
                    // Right: the icon sits at the inset from the right edge with the caption to
                    // its left. They are separated by buttonMargins.left, not by the icon margin.
                    CaptionX = renderer.deltaX + IconX - renderer.buttonMargins.left - cWd;
                    break;
                }
                default: {
                    // Centered pair on one row. With width 100, caption width 40, icon width 16
                    // and margin 2: tWd = 58 and IconX = (100 - 58) / 2 = 21.
                    IconX = (d.width - tWd) / 2;
                    CaptionX = renderer.deltaX + IconX + renderer.iconMargins.right;
                }
            }
            switch(renderer.captionAlign.v_Align) {
                case top: {
                    // Top row: HtMax centers the shorter element against the taller. drawString
                    // takes a baseline, so the caption position adds its ascent cHt.
                    IconY = renderer.buttonMargins.top + (HtMax - iHt) / 2;
                    CaptionY = renderer.deltaY + renderer.iconMargins.bottom + cHt + (HtMax - cHt) / 2;
                    break;
                }
                case bottom: {
                    // Bottom row: the caption baseline sits at lH - buttonMargins.bottom, raised
                    // by half the height difference when the icon is taller. The icon's bottom
                    // edge lands on that same line.
                    IconY = renderer.lH - renderer.buttonMargins.bottom - iHt - (HtMax - iHt) / 2;
                    CaptionY = renderer.deltaY + (renderer.lH - renderer.buttonMargins.bottom) - (HtMax - cHt) / 2;
                    break;
                }
                default: {
                    // Middle row: with a 40-high parent, a 16-high icon and ascent 12, IconY = 12
                    // and CaptionY = 28 - 2 = 26.
                    IconY = (d.height - iHt) / 2 + (HtMax - iHt) / 2;
                    CaptionY = renderer.deltaY + (d.height + iHt) / 2 - (HtMax - cHt) / 2;
                }
            }
        }
        g2d.setColor(textColor);
        // The pressed nudge is applied to both caption and icon, so they move together.
        if( renderer.shiftOnPress && renderer.mMouseState == 4 ) {
            CaptionX++;
            CaptionY++;
            IconX++;
            IconY++;
        }
        g2d.drawString(renderer.caption, CaptionX, CaptionY);
        // The icon is painted after the caption, so it covers the text wherever the two overlap.
        renderer.icon.paintIcon(renderer.parent,g2d,IconX,IconY);
    }

    /**
     * Places the caption alone by captionAlign within lW by lH. Positions are measured from the
     * component origin and are not offset by x1 and y1.
     */
    private static void paintCaption(ButtonRenderer renderer, Graphics2D g2d, Color textColor) {
        g2d.setFont(renderer.parent.getFont());
        
        //Go get  text size:
        FontMetrics fm = g2d.getFontMetrics();
        int Wd = fm.stringWidth(renderer.caption);
        // Ht is max ascent minus max descent and serves as the text height for vertical placement.
        // With lH 30, ascent 14 and descent 4, Ht = 10 and the centered baseline is (30 + 10) / 2
        // = 20.
        int Ht = fm.getMaxAscent() -  fm.getMaxDescent();
        
        int CaptionX;
        int  CaptionY;
        
        switch(renderer.captionAlign.h_Align) {
            case left:
                CaptionX = renderer.deltaX + renderer.buttonMargins.left;
                break;
            case right:
                // Right alignment insets by buttonMargins.left: with lW 100 and text width 40,
                // CaptionX = 100 - 10 - 40 = 50.
                CaptionX = renderer.deltaX +  (renderer.lW - renderer.buttonMargins.left - Wd);
                break;
            default:
                CaptionX = renderer.deltaX + (renderer.lW - Wd) / 2;
        }
        
        switch(renderer.captionAlign.v_Align) {
            case top:
                CaptionY = renderer.deltaY + renderer.buttonMargins.top + Ht;
                break;
            case bottom:
                CaptionY = renderer.deltaY + (renderer.lH - renderer.buttonMargins.bottom);
                break;
            default:
                CaptionY = renderer.deltaY + (renderer.lH + Ht) / 2;
        }
        g2d.setColor(textColor);
        if( renderer.shiftOnPress && renderer.mMouseState == 4 ) {
            CaptionX++;
            CaptionY++;
        }
        g2d.drawString(renderer.caption, CaptionX, CaptionY);
    }
    
    /**
     * Places the current state's icon alone by iconAlign, returning early when that state has no
     * icon. Centered positions use the parent's size, while edge positions use lW and lH.
     */
    private static void paintIcon(ButtonRenderer renderer, Graphics2D g2d) {
        if(!renderer.icon.hasIcon(renderer.mMouseState)) return;
        
        int IconX;
        int IconY;
        int Wd = renderer.icon.getIconWidth();
        int Ht = renderer.icon.getIconHeight();
        Dimension d =  renderer.parent.getSize();
        
        switch(renderer.iconAlign.h_Align) {
            case left:
                IconX = renderer.buttonMargins.left;
                break;
            case right:
                IconX = renderer.lW - renderer.buttonMargins.left - Wd;
                break;
            default:
                IconX = (d.width - Wd) / 2;
        }
        
        switch(renderer.iconAlign.v_Align) {
            case top:
                IconY = renderer.buttonMargins.top;
                break;
            case bottom:
                IconY = renderer.lH - renderer.buttonMargins.bottom - Ht;
                break;
            default:
                IconY = (d.height - Ht) / 2;
        }
        
        // Applies the same one-pixel pressed nudge as the caption.
        if( renderer.shiftOnPress && renderer.mMouseState == 4 ) {
            IconX++;
            IconY++;
        }
        
        renderer.icon.paintIcon(renderer.parent, g2d, IconX, IconY);
    }
    /**
     * Draws nothing; each style strokes its own border inside its painter.
     */
    protected void paintBorder(Graphics g) {
        
    }
    
    /**
     * Keeps an Alignment together with its horizontal and vertical parts. setAlignment is the only
     * place the parts change, so they stay in step only through it. Center has no case of its own
     * and falls to the default, giving center and center.
     */
    private class Alignments  {
        public Alignments() {
        }
        public Alignments(Alignment alignment) {
            setAlignment(alignment);
        }
        private Alignment mAlignment = Alignment.Center;
        private  vAlign v_Align = vAlign.center;
        private  hAlign h_Align = hAlign.center;
        public vAlign V() {
            return v_Align;
        }
        public hAlign  H() {
            return h_Align;
        }
        public Alignment alignment() {
            return mAlignment;
        }
        
        public void setAlignment(Alignment alignment) {
            this.mAlignment = alignment;
            switch(mAlignment)  {
                case LeftCenter: {
                    h_Align = hAlign.left;
                    v_Align = vAlign.center;
                    break;
                }
                case LeftTop: {
                    h_Align = hAlign.left;
                    v_Align = vAlign.top;
                    break;
                }
                case LeftBottom: {
                    h_Align = hAlign.left;
                    v_Align = vAlign.bottom;
                    break;
                }
                case RightCenter: {
                    h_Align = hAlign.right;
                    v_Align = vAlign.center;
                    break;
                }
                case RightTop: {
                    h_Align = hAlign.right;
                    v_Align = vAlign.top;
                    break;
                }
                case  RightBottom: {
                    h_Align = hAlign.right;
                    v_Align = vAlign.bottom;
                    break;
                }
                case CenterTop: {
                    h_Align = hAlign.center;
                    v_Align = vAlign.top;
                    break;
                }
                case CenterBottom: {
                    h_Align = hAlign.center;
                    v_Align = vAlign.bottom;
                    break;
                }
                default: {
                    h_Align = hAlign.center;
                    v_Align = vAlign.center;
                }
            }
        }
    }
    
    
    /**
     * Adds shift times 255 to each channel, truncates toward zero, and clamps only on the side the
     * shift moves toward. For example, (200, 100, 50) with -0.30 subtracts 76.5, giving 123, 23
     * and -26, which becomes 0. The result is always opaque, so any alpha in the input is dropped.
     */
    private static Color ShiftColor(Color color, float shift) {
        int R;
        int G;
        int B;
        
        R = (int) (color.getRed() + (shift * 255));
        G = (int) (color.getGreen() + (shift * 255));
        B = (int) (color.getBlue() + (shift * 255));
        if(shift > 0) {
            if(R > 255) R = 255;
            if(G > 255) G = 255;
            if(B > 255) B = 255;
        }
        else {
            if(R < 0) R = 0;
            if(G < 0) G = 0;
            if(B < 0) B = 0;
        }
        
        Color coline = new Color(R, G, B);
        return coline;
        
    }

    /**
     * Binds the renderer to its component. All other state starts at the field defaults, including
     * the GlossyButton style.
     */
    public ButtonRenderer(JComponent c) {
        parent =  c;
    }
    
    /**
     * Inclusive rectangle whose Width and Height count both edges: Rect(1, 1, 98, 38) is 98 by 38.
     * MidX 49 and MidY 19 are half the width and height, not absolute coordinates. Constructors
     * and setters keep the derived fields in step through CalcWH; writing Top, Bottom, Left or
     * Right directly leaves them stale.
     */
    private static class Rect {
        public Rect() {
            
        }
        public Rect(int x1, int y1, int x2, int y2) {
            Top = y1;
            Bottom = y2;
            Left = x1;
            Right = x2;
            CalcWH();
        }
        /**
         * Takes the top-left and bottom-right corners as points.
         */
        public Rect(Point TL, Point BR) {
            Top = TL.Y;
            Bottom = BR.Y;
            Left = TL.X;
            Right = BR.X;
            CalcWH();
        }
        public void setRect(int x1, int y1, int x2, int y2) {
            Top = y1;
            Bottom = y2;
            Left = x1;
            Right = x2;
            CalcWH();
        }
        
        public void setRect(Rect srcRect) {
            Top = srcRect.Top;
            Bottom = srcRect.Bottom;
            Left = srcRect.Left;
            Right = srcRect.Right;
            CalcWH();
        }
        public void Adjust(int dLeft, int dTop, int dRight, int dBottom) {
            Top += dTop;
            Bottom += dBottom;
            Left += dLeft;
            Right += dRight;
            CalcWH();
            
        }
        int Top = 0;
        int Bottom = 0;
        int Left = 0;
        int Right = 0;
        int Width = 0;
        int Height = 0;
        /**
         * getHeight and getWidth recompute from the edges, so they stay correct after direct field
         * writes.
         */
        public int getHeight() {
            Height = Bottom - Top + 1;
            return Height;
        }
        public int getWidth() {
            Width = Right - Left + 1;
            return Width;
        }
        int MidX = 0;
        int MidY = 0;
        private void CalcWH() {
            Width = Right -  Left + 1;
            Height = Bottom -  Top  + 1;
            MidX = Width  / 2;
            MidY = Height / 2;
        }
        public Rectangle toRectangle() {
            Rectangle returnedValue = new Rectangle(Left, Top, Width, Height);
            return returnedValue;
        }
    }
    
    /**
     * Integer coordinate pair used to build the glossy button's polygons and inner rectangle.
     */
    private static class Point {
        public Point() {
            
        }
        public Point(int X, int Y) {
            this.X = X;
            this.Y = Y;
        }
        int X = 0;
        int Y = 0;
    }

}
