/*
 * Holds the CSS mapping for one piece of skin artwork. initialize splits a file-style name into a
 * style, an optional selector and a part. validate checks those values against CSS name patterns
 * and reports the first problem as an IStatus. The full-style-name accessors join style and
 * selector on a dot and split them apart again. Subclasses pass a kind to the constructor and then
 * call initialize, and the setters let the values be edited later; validate checks whatever the
 * fields hold at the time it runs.
 */
package com.adobe.flexbuilder.importartwork.skins.internal;

import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.Messages;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class SkinArtworkItem implements ISkinArtworkItem {
    
    /**
     * Set once by the subclass constructor; SymbolSkinArtworkItem passes 1.
     */
    protected int kind;
    /**
     * The name exactly as given to initialize, extension included; error messages report it.
     */
    protected String name;
    protected String part;
    protected String style;
    protected String selector;

    public SkinArtworkItem(int kind) {
        this.kind = kind;
        this.name = null;
        this.style = null;
        this.part = null;
        this.selector = null;
    }
    /**
     * Drops the text after the last dot, then splits on underscores. "Button_upSkin.png" gives
     * style "Button" and part "upSkin". "Button_big_upSkin.png" gives style "Button", selector
     * "big" and part "upSkin". Segments after the third are ignored. A name with no underscore
     * leaves all three fields null, and a null name changes nothing.
     */
    public void initialize(String name) {
        if (name != null) {
            this.name = name;
            String nameNoExt = name;
            int index = name.lastIndexOf('.');
            if (index >= 0)
                nameNoExt = name.substring(0, index);
            
            String[] parts = nameNoExt.split("_");
            if (parts.length > 1) {
                int i=0;
                this.style = parts[i++];
                if (parts.length > 2)
                    this.selector = parts[i++];
                this.part = parts[i++];                
            } 
            // An empty first segment, as in "_big_upSkin", turns the selector into a class style:
            // style becomes ".big" and selector is cleared. Any other style has each '$' replaced
            // by '-'.
            if (this.style == null || this.style.length() == 0) {
                if (this.selector != null && this.selector.length() > 0) {
                    this.style = "."+this.selector;
                    this.selector = null;
                }
            } else {
                this.style = this.style.replace('$', '-');
            }
               
        }
    }
    
    public int getKind() {
        return kind;
    }
    public String getName() {
        return name;
    }
    public String getPart() {
        return part;
    }
    public String getStyle() {
        return style;
    }
    public String getSelector() {
        return selector;
    }
    public void setPart(String part) {
        this.part = part;
    }
    public void setStyle(String style) {
        this.style = style;
    }
    public void setSelector(String selector) {
        this.selector = selector;
    }
  
    
    
    /**
     * Returns the first error found, in this order: empty style, empty part, a bad full style name
     * (a leading dot is stripped first), then a bad part name. If every check passes, it returns
     * OK_STATUS.
     */
    public IStatus validate() {
        if (this.getStyle() == null || this.getStyle().length() == 0)
            return ImportArtworkPlugin.createStatus(Messages.formatString("ISkinArtworkItem.error.invalidStyle",
                    new Object[] { this.getName() }), IStatus.ERROR);
        if (this.getPart() == null || this.getPart().length() == 0) 
            return ImportArtworkPlugin.createStatus(Messages.formatString("ISkinArtworkItem.error.invalidPart",
                    new Object[] { this.getName() }), IStatus.ERROR);
       
        String selectorName = this.getFullStyleName(); 
        if (selectorName.startsWith("."))
            selectorName = selectorName.substring(".".length());
        try {      
            // The selector pattern accepts one or two names joined by at most one dot, needing at
            // least two characters in all. "Button.big" passes. "A" fails, "1Button" fails on its
            // first character, and "a.b.c" fails on its second dot.
            Pattern patt = Pattern.compile("[a-zA-Z][\\w_\\-]*[\\.]?[\\w_\\-]+");
            Pattern pattProp = Pattern.compile("[a-zA-Z][\\w_\\-]*");
            Matcher m = patt.matcher(selectorName);
            if (!m.matches())
                return ImportArtworkPlugin.createStatus(Messages.formatString("ISkinArtworkItem.error.invalidCSSSelectorName",
                        new Object[] { selectorName }), IStatus.ERROR);
            m = pattProp.matcher(this.getPart());
            if (!m.matches())
                return ImportArtworkPlugin.createStatus(Messages.formatString("ISkinArtworkItem.error.invalidCSSPropertyName",
                        new Object[] { this.getPart() }), IStatus.ERROR);
        } catch (Exception e) {
            // An exception thrown while matching is logged, and the method then returns OK_STATUS.
            GlobalLog.log(null, e);
        }
        return Status.OK_STATUS;
    }

    /**
     * Style "Button" with selector "big" gives "Button.big". With an empty or null selector it
     * returns the style alone, which may be null.
     */
    public String getFullStyleName() {
        String selectorName = this.getStyle();
        if (this.getSelector() != null && this.getSelector().length() > 0)
            selectorName += "."+this.getSelector();
        return selectorName;

    }

    /**
     * Splits at the last dot, so "Button.big.x" gives style "Button.big" and selector "x". A dot
     * only at index 0, as in ".big", keeps the whole string as the style. A null or empty value
     * clears both fields. The part is never touched.
     */
    public void setFullStyleName(String fullStyleName) {
        if (fullStyleName == null || fullStyleName.length() == 0) {
            this.setStyle(null);
            this.setSelector(null);
        } else {
            int index = fullStyleName.lastIndexOf(".");
            if (index > 0) {
                this.setStyle(fullStyleName.substring(0, index)); 
                this.setSelector(fullStyleName.substring(index+".".length(),fullStyleName.length()));
            }
            else {
                this.setStyle(fullStyleName);
                this.setSelector(null);
            }
        } 
        
        
    }

}
