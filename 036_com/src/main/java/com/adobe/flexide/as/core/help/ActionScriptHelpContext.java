/*
 * Supplies context help to the Eclipse help system: it holds a body text and an array of related
 * help resources given at construction and returns them unchanged, taking its title from the
 * messages bundle.
 */
package com.adobe.flexide.as.core.help;

import org.eclipse.help.IContext;
import org.eclipse.help.IContext2;
import org.eclipse.help.IHelpResource;

public class ActionScriptHelpContext implements IContext, IContext2 {

    private IHelpResource[] fHelp;
    private String fText;

    public ActionScriptHelpContext(String text, IHelpResource[] help) {
        fText = text;
        fHelp = help;
    } 

    public IHelpResource[] getRelatedTopics() { return fHelp; }
    public String getText() {  return fText;  }

    public String getTitle() { return Messages.getString("ActionScriptHelpContext.APIRefTitle"); }
    /**
     * Styled text is the plain text as is, so any markup in the body is shown exactly as given.
     */
    public String getStyledText() {  return getText(); }
    /**
     * Every topic gets an empty category, so related topics are not grouped.
     */
    public String getCategory(IHelpResource topic) { return ""; }

}
