/*
 * Offers a quick-assist proposal that creates an ActionScript event handler for the identifier
 * written in an MXML event attribute. The provider fills in the handler name, event type, whether
 * to add an argument, and the end offset of the attribute value before the proposal is applied.
 * apply() may first append "(event)" to the attribute value and then hands all of these values to
 * EventHandlerUtility.insertEventHandler.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

public class MXMLEventHandlerProposal extends QuickAssistProposal
{

	private String fHandlerName;
	
	private String fEventType;
	
	/**
	 * When true, apply() appends "(event)" to the attribute value so that it calls the generated
	 * handler with the event.
	 */
	private boolean fSetArgs;
	
	/**
	 * End offset of the attribute value in the document; apply() shifts it when it inserts text in
	 * front of it.
	 */
	private int fEventAttributeValueEndOffset;
	
    private static final String EVENT_PARAM = "(event)";
    /**
     * Constructor.
     * 
     * @param sourceViewer
     * @param offset
     */
    public MXMLEventHandlerProposal(ITextViewer sourceViewer, int offset)
    {
        super(sourceViewer, offset);
        setDisplayString(QuickAssistMessages.getString("QuickAssist.GenerateEventHandler"));
        setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.GenerateEventHandlerInfo"));

    }

    /**
     * @see ICompletionProposal#getImage()
     */
    public Image getImage()
    {
        return FlexImageDatabase.get("protected");
    }

    public void setHandlerName(String name) {
		fHandlerName = name;
	}
    
    public void setEventAttributeValueEndOffset(int eventAttributeValueEndOffset)
    {
    	fEventAttributeValueEndOffset = eventAttributeValueEndOffset;
    }
    
    public int getEventAttributeValueEndOffset()
    {
    	return fEventAttributeValueEndOffset;
    }

    public void setEventType(String eventType) 
	{
		fEventType = eventType;
	}
    
    public void setAddArgs(boolean value)
    {
    	fSetArgs = value;
    }

	@Override
	public void apply(ITextViewer viewer, int offset) 
	{
	    MXMLDocument document = (MXMLDocument) viewer.getDocument();
	    
    	try 
    	{
	        // since the offset is at the end of the string
	        // where the attribute value is set, append '(event)' to
	        // the value, to indicate the function which will be generated
	        if( fSetArgs )
	        {
	        	// The offset points just past the handler name, so for value "onClick" starting at
	        	// 20 the text goes in at 27 and the value becomes "onClick(event)".
	        	document.replace(offset, 0, EVENT_PARAM);
	        	// Text inserted before the value's end pushes the end right by the seven
	        	// characters of "(event)".
	        	fEventAttributeValueEndOffset = fEventAttributeValueEndOffset + EVENT_PARAM.length();
	        }
        }
        catch (BadLocationException e) 
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
        }
        
        // An empty type is handled the same way as null, so the generated handler still gets a
        // concrete parameter type.
        if(fEventType == null || fEventType.length() < 1)
        {
        	// The user has not set an 'event' type explicitly
        	// in the event metadata.
        	fEventType = "flash.events.Event";
        }
		EventHandlerUtility.insertEventHandler(viewer, document, offset, fHandlerName, fEventType, false, false, getEventAttributeValueEndOffset());
	}
}
