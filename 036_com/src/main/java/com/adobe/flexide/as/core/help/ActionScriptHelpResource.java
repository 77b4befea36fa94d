/*
 * Describes one entry of the language reference help as a label, a page ID and a definition path,
 * and turns the page ID into a help command link. A page ID is either given directly or assembled
 * from package, class and member names joined with the shared separator. Instances compare by all
 * three fields and can be copied by the copy constructor or by clone.
 */
package com.adobe.flexide.as.core.help;

import java.text.MessageFormat;

import org.eclipse.help.IHelpResource;

/**
 * Encapsulates a single help result, e.g. mx.containers.hbox.HBox class
 * 
 */
public class ActionScriptHelpResource implements IHelpResource
{
    /**
     * The package summary page name serves as the page ID here, and no definition path is
     * attached.
     */
    public static ActionScriptHelpResource getDefaultPackageResource() {
        return new ActionScriptHelpResource(Messages.getString("LiveDocsHelpResource.Packages"), IFlexHelpConstants.HELP_PACKAGE_SUMMARY, null);
    }
   
    /**
     * Joins the non-empty parts with PAGEID_SEPARATOR, for example package "mx.containers", class
     * "HBox" and member "width" give "mx.containers_HBox_width". An empty package gives just
     * "HBox", and an empty or null member adds nothing after the class.
     */
    protected static String createPageID(String packageName, String className, String member)
    {
        String pageID = packageName;
        
        if( pageID != null && pageID.length() > 0 )
            pageID += IFlexHelpConstants.PAGEID_SEPARATOR;
        
        pageID += className;
        
        if( member != null && member.length() > 0 )
            pageID += IFlexHelpConstants.PAGEID_SEPARATOR + member;
        
        return pageID;
    }
    
    /**
     * The label shown for this resource.
     */
    protected String fLabel;
    
    /**
     * The pageID used when launching help for this resource.
     */
    protected String fPageID;
    
    /**
     * The definition's actual path.
     */
    protected String fDefinitionActualPath;
    
    /**
     * Stores the page ID as given; the five-argument constructor routes through here after
     * building the ID with createPageID.
     */
    public ActionScriptHelpResource(String label, String pageID,  String definitionActualPath) {
        fLabel = label;
        fPageID = pageID;
        fDefinitionActualPath = definitionActualPath;
    }
    
    public ActionScriptHelpResource(String label, String packageName, String className, String member,  String definitionActualPath) {
        this(label, createPageID(packageName, className, member), definitionActualPath);
    }
    
    /** 
     * Creates a copy of the given resource
     *  
     * @param source resource to copy. 
     */
    public ActionScriptHelpResource(ActionScriptHelpResource source) {
        fLabel = source.fLabel;
        fPageID = source.fPageID;
        fDefinitionActualPath = source.fDefinitionActualPath;
    }
    
    public String getHref() {
        // Puts the page ID into the {0} slot of the command-link pattern, so an ID of "HBox"
        // yields the pattern with pageID=HBox.
        return MessageFormat.format( IFlexHelpConstants.HELP_COMMAND_LINK, getPageID() );
    }
    
    /**
     * 
     * @return the help page ID of this topic
     */
    public String getPageID() {
        return fPageID;
    }
    
    /**
     * 
     * @return the label of this topic
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * 
     * @return the actual path of this definition
     */
    public String getDefinitionActualPath() {
        return fDefinitionActualPath;
    }
    
    /**
     * Builds a new instance through the main constructor rather than calling super.clone.
     */
    public Object clone()
    {
        return new ActionScriptHelpResource(fLabel, fPageID, fDefinitionActualPath);
    }
    /**
     * The label is the only mutable field.
     */
    public void setLabel(String label) {
        fLabel = label;
    }
    
    @Override 
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((fPageID == null) ? 0 : fPageID.hashCode());
        result = prime
        * result
        + ((fDefinitionActualPath == null) ? 0 : fDefinitionActualPath.hashCode());
        return result;
    }
    
    @Override 
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ActionScriptHelpResource))
            return false;
        ActionScriptHelpResource other = (ActionScriptHelpResource) obj;
        if (fPageID == null) {
            if (other.fPageID != null)
                return false;
        } else if (!fPageID.equals(other.fPageID))
            return false;
        if (fLabel == null) {
            if (other.fLabel != null)
                return false;
        } else if (!fLabel.equals(other.fLabel))
            return false;
        if (fDefinitionActualPath == null) {
            if (other.fDefinitionActualPath != null) {
                return false;
            }
        }
        else if (!fDefinitionActualPath.equals(other.fDefinitionActualPath)) {
            return false;
        }
        
        return true;
    }
}
