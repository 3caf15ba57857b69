/*
 * An ImageIcon that holds no image of its own: every paint, size, image, description, observer and
 * accessibility call is forwarded to an icon fetched from IconTable by key at the moment of the
 * call. Because the lookup is repeated each time, the picture follows the button's model state and
 * switches between the base key and its _PR and _RO variants without this icon being replaced.
 * Setters likewise reach whichever icon the lookup returns at that moment.
 */
package MuSIC;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.beans.Transient;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public class LookupIcon extends ImageIcon {
    AbstractButton   src;
    String              key;

    // picks the pressed (_PR) or rollover (_RO) variant of the icon when the button state calls for it
    private ImageIcon getIcon(String key) {
        // Without a button there is no model to read, so the base key is used every time.
        if (src == null) return IconTable.getIcon(key);
        // Pressed is checked before armed or rollover, and a pressed button falls back to the
        // rollover variant: if only key plus "_RO" is registered, the _RO icon is shown while
        // pressed.
        if (src.getModel().isPressed()) {
            if (IconTable.hasIconKey(key + "_PR")) 
                return IconTable.getIcon(key + "_PR");
            else if (IconTable.hasIconKey(key + "_RO")) 
                return IconTable.getIcon(key + "_RO");
            else 
                return IconTable.getIcon(key);
        }
        else if (src.getModel().isArmed() || src.getModel().isRollover()) {
            if (IconTable.hasIconKey(key + "_RO")) 
                return IconTable.getIcon(key + "_RO");
            else
                return IconTable.getIcon(key);
        }
        return IconTable.getIcon(key);
    }
    
    public LookupIcon(AbstractButton src, String key) {
  		  this.src = src; this.key = key;
    }
 
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
       // The lookup is repeated on each paint, so a change of button state shows on the next
       // repaint.
       getIcon(key).paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        // Width and height come from whichever variant is current, so they follow the button state
        // as painting does.
        return getIcon(key).getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return getIcon(key).getIconHeight();
    }

    @Override
    public Image getImage() {
        return getIcon(key).getImage();
    }
    
    @Override
    public void setImage(Image image) {
        getIcon(key).setImage(image);
    }
    
    @Override
    public String getDescription() {
        return getIcon(key).getDescription();
    }
    
   @Override
    public void setDescription(String description) {
        getIcon(key).setDescription(description);
    }
    
    @Override
    public void setImageObserver(ImageObserver observer) { 
        getIcon(key).setImageObserver(observer);
    }
    
    @Override @Transient
    public ImageObserver getImageObserver() {
        return getIcon(key).getImageObserver();
    }
    
    @Override
    public String toString() {
        return getIcon(key).toString();
    }
    
    @Override
    public AccessibleContext getAccessibleContext() {
        return getIcon(key).getAccessibleContext();
    }
    
    @Override
    public int getImageLoadStatus() {
        return getIcon(key).getImageLoadStatus();
    }

}
