package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.FunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateVariable;

public class EventHandlerUtility
{
	public final static String FORMAT_STRING = "{componentId}_{eventName}Handler"; //$NON-NLS-1$
	public final static String componentId = "componentId"; //$NON-NLS-1$
	public final static String eventName = "eventName"; //$NON-NLS-1$

	/**
	 * Inserts an event handler into the correct location of the current document
	 * 
	 * @param offset The offset into the MXML document
	 * @param handlerName The name of the method name
	 * @param eventType The event argument type
	 * @param doLookup
	 * @return The region in the AS that the code was initially inserted
	 */
	public static IRegion insertEventHandler(ITextViewer viewer, int offset, String handlerName, String eventType, boolean doLookup, boolean showCodeView, int exitCursorOffset)
	{
        // Default ASDoc comment text taken from the content assist message bundle.
        String comment = com.adobe.flexide.mxml.core.editor.contentassist.Messages.getString("MXMLCompletionProposal.DefaultCommentForEventHandler");
        
        return insertEventHandler(viewer, offset, handlerName, eventType, comment, null, doLookup, showCodeView, exitCursorOffset);
	}
	
	  /**
     * Inserts an event handler into the code view
     * @param offset The offset into the MXML document
     * @param handlerName The name of the method name
     * @param eventType The argument type
     * @param comment The ASDoc comment
     * @param body The code that goes in the body of the method, null if no code is inserted
     * @param doLookup whether to open the method in editor
     * @param showCodeView whether to show the code view
     * @return The region in the AS that the code was initially inserted
     */
    public static IRegion insertEventHandler(ITextViewer viewer, int offset, String handlerName, String eventType, String comment, String body, boolean doLookup, boolean showCodeView, int exitCursorOffset)
    {
    	// Get the active document
    	IFlexDocument doc = EditorUtility.getActiveDocument();
    	// Only MXML documents hold the script model the handler is inserted into; for any other
    	// active document it returns null.
    	if (doc instanceof MXMLDocument)
    	{
    		return generateHandler(viewer, (MXMLDocument)doc, offset, handlerName, eventType, comment, body, doLookup, showCodeView, exitCursorOffset);
    	}
    	else
    		return null;
    }
    
    public static IRegion insertEventHandler(ITextViewer viewer, MXMLDocument document, int offset, String handlerName, String eventType, boolean doLookup, boolean showCodeView, int exitCursorOffset)
    {
        String comment = com.adobe.flexide.mxml.core.editor.contentassist.Messages.getString("MXMLCompletionProposal.DefaultCommentForEventHandler");
        
        return generateHandler(viewer, document, offset, handlerName, eventType, comment, null, doLookup, showCodeView, exitCursorOffset);	
    }
    
    public static IRegion insertEventHandler(int offset, String name, String argumentType, String comment, String body, boolean doLookup, boolean inLinkMode, MetaTagElement[] metadataNodes)
    {
        IFlexDocument doc = EditorUtility.getActiveDocument();
        if (doc instanceof MXMLDocument)
        {
           return generateHandler((MXMLDocument)doc, offset, name, argumentType, comment, body, doLookup, inLinkMode, metadataNodes);
        }
        else
           return null;
    }
    
    
    // Generates the method directly instead of through a code template
    private static IRegion generateHandler(MXMLDocument document, int offset, String name, String argumentType, String comment, String body, boolean doLookup, boolean inLinkMode, MetaTagElement[] metaTagElements)  
    {
    	// Stays null if insertion throws, and selectAndRevealMethod then falls back to lookup.
    	IRegion handlerRegion = null;
    	
        // Start a rewrite on the document
        IDocumentExtension4 extension = (IDocumentExtension4) document;
        DocumentRewriteSession activeSession = extension.getActiveRewriteSession();
        boolean mySession = false;
        if (activeSession == null)
        {
            // A session is started only when none is active, and only a session started here is
            // stopped, so an outer caller's session is left running.
            activeSession = extension.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            mySession = true;
        }
        try
        {
        
	        IASModel asModel = document;
	        IFunctionElement function = asModel.createFunctionElement();
	        function.setNamespace(INamespaceConstants.protected_);
	        function.setName(name);
	        function.addParameter("event", argumentType);
	        function.setReturnType(IASLanguageConstants.void_);
	        function.setMetaTagElements(metaTagElements);
	        
	        // Empty comment or body strings are treated the same as null and leave the function
	        // without them.
	        if (comment != null && comment.length() > 0) 
	        {
	        	function.setComment(comment);
	        }
	        
	        if (body != null && body.length() > 0)
	        {
	            function.setBody(body);
	        }
	        
	        handlerRegion = document.insertFunction(function, offset);
	        
	        // If the user has the option set to "keep imports", run organize imports
	        IPreferenceStore preferenceStore = ASCorePlugin.getDefault().getPreferenceStore();
	        // The organize imports step runs inside the rewrite session so it joins the same batch
	        // of edits.
	        if (preferenceStore.getBoolean("keepImports"))
	        {
	            document.organizeImports(false);
	        }
        }
        finally
        {
            if (mySession)
                extension.stopRewriteSession(activeSession);
        }
        if (doLookup)
        {
            // A failed selection is ignored; the handler has already been inserted.
            try {
                selectAndRevealMethod(handlerRegion, offset, document, name, comment, inLinkMode);
            } catch (BadLocationException e) {}
        }
        
        return handlerRegion;
    }

    
    private static IRegion generateHandler(ITextViewer txtViewer, MXMLDocument document, int offset, String handlerName, String eventType, String comment, String functionBody, boolean doLookup, boolean showCodeView, int exitCursorOffset)
    {
        IRegion handlerRegion = null;
        
        // Start a rewrite on the document
        IDocumentExtension4 extension = (IDocumentExtension4) document;
        DocumentRewriteSession activeSession = extension.getActiveRewriteSession();
        boolean mySession = false;
        if (activeSession == null)
        {
            activeSession = extension.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            mySession = true;
        }
        try
        {
            IASModel asModel = document;      
            // The generated code template defines the handler layout; its linked positions are
            // added below.
            IFunctionTemplateElement function = asModel.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.event_handler");
            function.setNamespace(INamespaceConstants.protected_);
            function.setName(handlerName);
            function.addParameter("event", eventType);
            function.setReturnType("void");
            
            // Link positions point into the typed MXML text: the method name starts at the
            // identifier's start, not at the cursor.
            int adjustedOffset = adjustOffset(document, offset);
            // Add links to method name
            Position linkPos = new Position(adjustedOffset, handlerName.length());
            function.addPosition("method_name", linkPos); 
            
            // Add links to event parameter
            int eventOffset = findEventOffset(document, adjustedOffset, handlerName.length());
            // The event link has the fixed length of the parameter name "event", 5 characters.
            linkPos = new Position(eventOffset, 5); // event is 5 chars long
            function.addPosition("event", linkPos); 

            if (functionBody != null && functionBody.length() > 0)
            {
            	function.setBody(functionBody);
            }
            
            handlerRegion = document.insertFunctionTemplate(function, offset, txtViewer, false, showCodeView, exitCursorOffset);
        }
        finally
        {
            if (mySession)
                extension.stopRewriteSession(activeSession);
        }
        
        // Try to reveal the method using "lookup"
        if (handlerRegion == null)
        	revealMethod(offset, document, handlerName);
        
      return handlerRegion;
    }

    /**
     * Adjusts the offset to point to the beginning of the identifier
     * @param document
     * @param offset
     * @return
     */
    static public int adjustOffset(IDocument document, int offset)
    {
        try
        {
	        // Walks left while characters are identifier parts; for "foo_bar|" with the cursor
	        // after 'r' it returns the offset of 'f'. A bad location keeps the last offset
	        // reached.
	        while (offset > 0) {
	            char ch= document.getChar(offset - 1);
	            if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(ch))
	                return offset;
	            offset--;
	            
	        }

        }
        catch (BadLocationException e)
        {
        }
        return offset;
    }

    /**
     * Finds the offset of the name of the event parameter
     * 
     * Assuming the general format "method ::= identifier space* '(' space* "event""
     * then it returns the offset of "event"
     */
    static public int findEventOffset(IDocument document, int offset, int identifierSize)
    {
        try
        {
        	// Only spaces are skipped, not tabs or newlines, and a missing '(' is tolerated. For "
        	// h ( event" with identifierSize 1, offset 0 ends at 6.
        	int documentLength = document.getLength();
        	
        	// Skip any whitespace
	        while (offset < documentLength)
	        {
	            char ch= document.getChar(offset);
	            if (ch == ' ')
	            	offset++;
	            else
	            	break;
	        }

	        // Skip the identifier
        	offset = offset + identifierSize;
	        
        	// Skip any whitespace
	        while (offset < documentLength)	
	        {
	            char ch= document.getChar(offset);
	            if (ch == ' ')
	            	offset++;
	            else
	            	break;
	        }
	        
	        // Skip the '(' that we assume was typed
	        if (offset < documentLength)
	        {
	            char ch= document.getChar(offset);
	            if (ch == '(')
	            	offset++;
	        }	        
	        
        	// Skip any whitespace
	        while (offset < documentLength)	
	        {
	            char ch= document.getChar(offset);
	            if (ch == ' ')
	            	offset++;
	            else
	            	break;
	        }
        }
        catch (BadLocationException e)
        {
        }
        return offset;
    }
    
    /**
     * Selects the specified string and reveals it using lookup
     * @param region
     * @param offset
     * @param document
     * @param name
     * @param stringToSelect
     * @throws BadLocationException
     */
    public static void selectAndRevealMethod(IRegion region, int offset, IASModel document, String name, String stringToSelect, boolean showCodeView) throws BadLocationException
    {
        if (region == null)
            revealMethod(offset, document, name);
        else
        {
            IFlexEditor txt = EditorUtility.getActiveEditor();
            // The region is never null here; only the missing editor matters.
            if (txt != null && region != null)
            {           
                String documentBody = document.get(region.getOffset(), region.getLength());
                // If the comment text is not found, selection starts at the region start but keeps
                // the comment's length.
                if (stringToSelect == null)
                    stringToSelect = "";
                int stringOffset = documentBody.indexOf(stringToSelect);
                if (stringOffset < 0)
                    stringOffset = 0;
                
                // Selection runs under the code model lock so the model does not change while the
                // editor reveals the range.
                synchronized (CMFactory.getLockObject())
                {
                    // If no intended string is found, we set stringOffset=0, which means it is set to the
                    // beginning of the inserted text
                    txt.selectAndRevealInCodeView(region.getOffset() + stringOffset, stringToSelect.length(), showCodeView);
                }
                
            }
        }
    }

    /**
     * Reveals the method by doing lookup
     * @param offset offset at which to lookup on the  document
     * @param asModel document to do lookup on
     * @param name name of function to lookup on
     */
    private static void revealMethod(int offset, IASModel asModel, String name)
    {
        // Find the method and reveal it
        ASDefinition definitionToOpen = null;
        
        // Lock the code model
        synchronized (CMFactory.getLockObject())
        {
            // Lookup needs the code model lock held while walking the file node tree.
            ASOffsetInformation  containingInfo = new ASOffsetInformation(offset, asModel.getBaseFileNode());
            IASNode containingNode = containingInfo.getContainingNode();
            // Find the class that contains the offset
            containingNode = containingNode.getAncestorOfType(ICommonClassNode.class);
            if (containingNode instanceof ICommonClassNode)
            {
                IClassDefinition containingClass = ((ICommonClassNode) containingNode).getDefinition();
                // Only immediate members of the containing class, at any access level, are matched
                // by name.
                IDefinition member = MemberedDefinitionUtils
                        .getMemberByName(containingClass, CMFactory.getManager().getProjectForDocument(asModel).getCompilerProject(),
                                name,
                                new ASDefinitionFilter(
                                        ASDefinitionFilter.ClassificationValue.ALL,
                                        ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                                        ASDefinitionFilter.AccessValue.PRIVATE,
                                        containingClass));

                if (member != null)
                {
                    definitionToOpen = new ASDefinition(member);
                }
        
            }
        }
        if (definitionToOpen != null)
            LookupManager.openDefinitionInEditor(definitionToOpen);
             
    }

    // regexp for finding method name
    public static Pattern methodNameWithEvent = Pattern.compile("(^[a-zA-Z$_][a-zA-Z0-9$_]*)(\\s*\\(\\s*event\\s*\\)$)"); //$NON-NLS-1$
    public static Pattern methodName = Pattern.compile("(^[a-zA-Z$_][a-zA-Z0-9$_]*)$"); //$NON-NLS-1$

    /**
     * Checks to see if the string corresponds to a function 
     * @param f A string function signature without the body
     * @return The method name if it is a function, an empty string otherwise
     */
    public static String isFunction(String f)
    {
        // Returns an empty string when neither pattern matches, for example "foo(e)" or "1abc".
        String functionStringRegionToReplace = ""; //$NON-NLS-1$
        f = f.trim();
        
        // Check if the string is a method
        Matcher m = methodNameWithEvent.matcher(f);
        if (m.find())
        {
            functionStringRegionToReplace = m.group(1); 
            // The string is a function
            return functionStringRegionToReplace;
        }
        else
        {
            m = methodName.matcher(f);
            
            if (m.find())
            {
                functionStringRegionToReplace = m.group(1); 
                // The string is a function
                return functionStringRegionToReplace;
            }
        }
        return functionStringRegionToReplace;
    }
    
    /**
     * Returns the name of the generated event handler method without an event
     * 
     * @param componentId
     * @param eventName
     * @return
     */
	public static String getHandlerName(String componentId, String eventName)
	{
		String handlerName = FORMAT_STRING;
		// For componentId "btn" and eventName "click" this gives "btn_clickHandler".
		handlerName = handlerName.replace("{componentId}", componentId);
		handlerName = handlerName.replace("{eventName}", eventName);

		return handlerName;
	}
	
	/**
	 * Returns the method signature for the generated event handler method without the body
	 * @param componentId
	 * @param eventName
	 * @return
	 */
	public static String getHandlerSignature(String componentId, String eventName)
	{
		return getHandlerSignature(getHandlerName(componentId, eventName));
	}

	public static String getHandlerSignature(String handlerName)
	{
		// Signature text such as "btn_clickHandler(event)", which methodNameWithEvent matches.
		return handlerName + "(event)";
	}
	

	// Using templated signature
	public static String getHandlerSignature(String componentId, String componentName, String eventName)
	{
		return getHandlerSignature(getHandlerName(componentId, componentName, eventName));
	}	

	
	/**
	 * Returns the generated event handler method name without an event
	 * @param componentId
	 * @param componentName
	 * @param eventName
	 * @return
	 */
	public static String getHandlerName(String componentId, String componentName, String eventName)
	{
		// Return the component id default handler name if we do not find a match for the templated name
		String handlerName = getHandlerName(componentId, eventName);
		
		// Get the function names
		IFunctionTemplateElement function = new FunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.event_handler");
		// The default name is passed in as method_name so the template falls back to it when it
		// gives no other name.
		function.setAttributeValue("method_name", handlerName);
		function.setAttributeValue("component_id", componentId);
		function.setAttributeValue("component_name", componentName);
		function.setAttributeValue("event_name", eventName);
		
		// Now find the matching name
		// Need to resolve variables here to get the actual name
		TemplateVariable[] variables = function.resolveFunctionElement().getVariables();
		
		for (int i = 0; i < variables.length; i++)
		{
			// The first resolved variable of type method_name supplies the name.
			if (variables[i].getType().equals("method_name"))
				return variables[i].getDefaultValue();
		}
		
		// As a last attempt, return the component id based handler name
		
		return handlerName;
	}
	
	/**
	 * Returns the offset of the event handler attribute value
	 * @param component
	 * @param eventName
	 * @return
	 */
	public static int getEventHandlerValueOffset(IComponentInstance component, String eventName)
	{
		if (component instanceof IStatefulComponentInstance)
		{
			int propertyLength_eventHandler_withActionScript = ((IStatefulComponentInstance)component).getProperty(eventName).getLength();
			int propertyLength_eventHandler = ((IStatefulComponentInstance)component).getProperty(eventName).getValue().toString().length();
			int offsetOfAttribute = component.getProperty(eventName).getOffset();
			// Full property length minus the value length and one closing quote gives the value's
			// start. With an attribute of length 17 and value "onClick()" (9), the offset is the
			// attribute offset plus 7.
			return offsetOfAttribute + (propertyLength_eventHandler_withActionScript - (propertyLength_eventHandler + 1)); // This is for double quote
		}
		else
			return component.getTag().getOffset(); // if our component is not stateful, just return the tag offset
	}
}
