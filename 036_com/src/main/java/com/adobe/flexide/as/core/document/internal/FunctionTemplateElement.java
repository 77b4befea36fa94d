package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateVariableTable;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;

/**
 * Implementation of <code>IFunctionTemplateElement</code> 
 * interface.
 * 
 * <p>Extends <code>FunctionElement</code> and builds the function source from a code template.
 */
@SuppressWarnings ("restriction")
public class FunctionTemplateElement extends FunctionElement
	implements IFunctionTemplateElement
{
	private String fTemplateId;
	private ICodeTemplateVariablesTable fParametersTable;
	private Map<String, Position[]> fPositionMap;
	private TemplateBuffer fTemplateBuffer;
	private static final String COLON = ":"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param templateID -- template id
	 */
	public FunctionTemplateElement(String templateID)
	{
		super();
		fTemplateId = templateID;
		setAttributeValue("template_id", templateID); //$NON-NLS-1$
	}
	
	/**
	 * 'Sets' the attribute value for tag names and values provided
	 */
	public void setAttributeValue(String attributeName, String value)
	{
		if(fParametersTable == null)
		{
			// create new table
			fParametersTable = new ActionScriptCodeTemplateVariableTable();
		}
		
		// set the attribute
		fParametersTable.setAttributeValue(attributeName, value);
	}
	
	/**
	 * Generates the source code based for this function
	 * 
	 * @return 	The string 
	 */
	@Override
	protected String generateMethodStub(IFlexDocument document, int baseColumn, String newline,
		int insertionOffset)
	{
		// Each call resets every template variable, so values left over from an earlier generation
		// never leak into this one; the conditional blocks below then overwrite the defaults.
		setAttributeValue("method_name", getName()); //$NON-NLS-1$
		setAttributeValue("namespace", getNamespace()); //$NON-NLS-1$
		setAttributeValue("return_type", getReturnType()); //$NON-NLS-1$
		setAttributeValue("metadata", ""); //$NON-NLS-1$ //$NON-NLS-2$
		setAttributeValue("asdoc", ""); //$NON-NLS-1$ //$NON-NLS-2$
		setAttributeValue("modifiers", ""); //$NON-NLS-1$ //$NON-NLS-2$
		setAttributeValue("body_statement", ""); //$NON-NLS-1$ //$NON-NLS-2$
		setAttributeValue("params", getArgs(document, insertionOffset).toString()); //$NON-NLS-1$
		// Re-set because the table is shared across calls and only the constructor wrote this key
		// before.
		setAttributeValue("template_id", fTemplateId); //$NON-NLS-1$
		
		// if either the function is a getter or its override and implement, 
		// set the return type to include the colon instead of doing it in the 
		// template 
		if((isGetter() || isOverrideImplement()) && 
				(getReturnType().length() > 0))
		{
			// For a getter with return type "int" this yields ":int"; with an empty return type
			// the template's own value from above is kept.
			setAttributeValue(
				"return_type", //$NON-NLS-1$
				COLON + getReturnType());
		}
		
		// the argument type is needed for
		// the event type for setter functions, and in case of an event handler
		if(getArguments().length > 0)
		{
			// Only the first argument's type is used, under two variable names so either template
			// form can refer to it.
			String argType = fTypeNameProvider.getTypeName(document, insertionOffset, getArguments()[0]);
			setAttributeValue("argument_type", argType); //$NON-NLS-1$
			setAttributeValue("event_type", argType); //$NON-NLS-1$
		}
		
		// modifiers
		if(fModifiers != null)
		{
			// Each modifier is followed by one space, e.g. "public static ", so the template can
			// place the name straight after.
			StringBuffer modifierStr = new StringBuffer();
			
			for(int i = 0; i < fModifiers.size(); i++)
			{
				modifierStr.append(fModifiers.get(i));
				modifierStr.append(SPACE);
			}
			
			setAttributeValue("modifiers", modifierStr.toString()); //$NON-NLS-1$
		}
		
		// add the metadata
        if(metadataTags != null)
        {
        	StringBuilder metadatas = new StringBuilder();
        	
        	// Every tag but the last gets a trailing newline, so three tags give "a\nb\nc" with no
        	// newline at the end. An empty non-null list would make the index below -1 and throw.
        	for(int i = 0; i < metadataTags.size() - 1; i++)
        	{
        		metadatas.append(metadataTags.get(i) + newline);
            }
        	
        	metadatas.append(metadataTags.get(metadataTags.size() - 1));
        	setAttributeValue("metadata", metadatas.toString()); //$NON-NLS-1$
        }
        
        // added the asdoc in the template based on description and/or options.
        if(fASDoc != null && fASDoc.length() > 0)
        {
            // The getter asdoc is used as is; all others are trimmed.
            if(isGetter())
            {
                setAttributeValue("asdoc", fASDoc); //$NON-NLS-1$
            }
            else
            {
                setAttributeValue("asdoc", fASDoc.trim()); //$NON-NLS-1$
            }
        }
	        
        // Runs after the namespace default was set, so it replaces it with "override" plus the
        // namespace, e.g. "override public".
        if(fIsOverride)
        {
        	String namespace = ""; //$NON-NLS-1$
        	if(fNamespace != null && fNamespace.length() > 0)
				namespace = SPACE + fNamespace;
        	
			setAttributeValue("namespace",  //$NON-NLS-1$
					IASKeywordConstants.OVERRIDE + namespace);
        }
        
        // get/set function name should be of following format
        // get <name>/set <name>
        if(isOverrideImplement())
        {
        	if(isGetter())
        	{
        		setAttributeValue("method_name",  //$NON-NLS-1$
						IASKeywordConstants.GET + SPACE + getName());
        	}
        	else if(isSetter())
        	{
        		setAttributeValue("method_name",  //$NON-NLS-1$
						IASKeywordConstants.SET + SPACE + getName());
            }
        }
        
        if(fBody != null && fBody.length() > 0)
        {
        	setAttributeValue("body_statement",	fBody); //$NON-NLS-1$
        }
        
        // A failed resolve returns null, and then no stub is generated.
        TemplateBuffer templateBuffer = resolveFunctionElement();
        if(templateBuffer == null)
        	return ""; //$NON-NLS-1$
        String templateString = templateBuffer.getString().trim();
        // Only accessor stubs are re-indented here: each line gets the base column first, then
        // brace nesting adds one level per depth.
        if(isGetter() || isSetter())
        {
        	String indent0 = WhitespaceUtility.convertColumnToWhitespace(baseColumn);
        	templateString = WhitespaceUtility.precedeEachLineWith(templateString, indent0);
        	templateString = indentTemplateString(templateString,baseColumn,1);
        }
		return templateString;
	}
	
	/**
	 * based on the baseColumn and level, indent the supplied templatestring.
	 * 
	 * @param templateString
	 * @param baseColumn
	 * @param level
	 * @return indented templateString
	 */
	private String indentTemplateString(String templateString,int baseColumn,int level)
	{
		String indent = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(baseColumn,level);
		
		StringBuffer methodStub = new StringBuffer();
		
		int openBrace = templateString.indexOf("{"); //$NON-NLS-1$
		int closeBrace = templateString.lastIndexOf("}"); //$NON-NLS-1$

		// A brace at index 0 is treated as absent, so a string that starts with "{" is returned
		// unchanged.
		if(openBrace > 0 && closeBrace > 0) 
		{
			methodStub.append(templateString.substring(0,openBrace+1));
			String body = templateString.substring(openBrace+1,closeBrace);

			String indentBody = applyIndent(body,indent);
			level++;
			// Recursion works from the outermost "{" to the last "}", adding one indent level per
			// nesting depth until no brace pair remains.
			indentBody = indentTemplateString(indentBody,baseColumn,level);
			methodStub.append(indentBody);
			methodStub.append(templateString.substring(closeBrace));
		
			return methodStub.toString();
		}
		else
		{
			return templateString;
		}
	}

	/**
	 * Resolves the function from the code template provider 
	 * based on the parameters table and context provided
	 * 
	 * @return TemplateBuffer
	 */
	public TemplateBuffer resolveFunctionElement()
	{
		ICodeTemplatesProvider provider = null;
		
		if(fTemplateId.equals("com.adobe.flexide.as.core.codetemplates.generated.event_handler")) //$NON-NLS-1$
		{
			// event handler should be a separate context type
			provider = CodeTemplatesManager.getInstance().getProvider(
					ActionScriptCodeTemplateConstants.AS_EVENT_HANDLER_CONTEXT_TYPE);				
		}
		else
		{
			provider = CodeTemplatesManager.getInstance().getProvider(
					ActionScriptCodeTemplateConstants.AS_FUNCTION_CONTEXT_TYPE);	
		}
		
		// The assertion is skipped when assertions are disabled, in which case a missing provider
		// fails on the next line.
		assert (provider != null);		
		provider.setVariablesTable(fParametersTable);
		
		try {
			fTemplateBuffer = null;
			// The buffer is cached in a field, so getTemplateBuffer returns this result without
			// resolving again.
			fTemplateBuffer = provider.resolveTemplate(fTemplateId);
		} catch (BadLocationException e) {
			ASCorePlugin.log("Error occured while resolving function template element", e); //$NON-NLS-1$ 
		} catch (TemplateException e) {
			ASCorePlugin.log("Error occured while resolving function template element", e); //$NON-NLS-1$
		}		
		
		return fTemplateBuffer;
	}

	/**
	 * Returns the resolved template buffer
	 * @return TemplateBuffer
	 */
	public TemplateBuffer getTemplateBuffer()
	{
		if(fTemplateBuffer == null)
		{
			// not yet set : resolve the template buffer
			// first. 
			fTemplateBuffer = resolveFunctionElement();
		}
		
		return fTemplateBuffer;
	}

	/**
	 * Prefixes every non-blank line after the first with the given indent
	 * (the line itself trimmed); blank lines are kept as they are.
	 * 
	 * @param pattern
	 * @param indent
	 */
	private String applyIndent(String pattern, String indent)
	{
		String linedelimiter = EditorUtility.getWorkspaceOrSystemLineDelimiter();
		BufferedReader reader = null;
		try
		{
			// Null and empty input are returned as given, before the reader is created.
			if(pattern == null || pattern.length() == 0)
			{
				return pattern;
			}
			reader = new BufferedReader(new StringReader(pattern));
			// The first line is kept as is, without the indent or trimming.
			String updatedPattern = reader.readLine();
			String line = ""; //$NON-NLS-1$
			
			while((line = reader.readLine()) != null)
			{
				if(!line.trim().equals("")) //$NON-NLS-1$
				{
					updatedPattern = updatedPattern + linedelimiter + indent 
					+ line.trim();
				}
				else
				{
					updatedPattern = updatedPattern + linedelimiter + line;
				}
				
			}
			
			// BufferedReader drops the final line break, so it is added back to keep the input's
			// trailing newline.
			char endOfPattern = pattern.charAt(pattern.length()-1);
			if(endOfPattern == '\n' || endOfPattern == '\r')
			{
				updatedPattern += linedelimiter;
			}
			return updatedPattern;
		}
		catch (IOException ex)
		{
			ASCorePlugin.log("Error occured while applying indent on template", ex); //$NON-NLS-1$
			return pattern;
		}
		finally //release resources
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				} catch (Exception e){};
			}
		}
	}

	/**
	 * Returns the map which contains the mapping from
	 * group id to the tag positions
	 * 
	 * @return Map<String, Position[]>
	 */
	public Map<String, Position[]> getPositionMap()
	{
		if (fPositionMap == null) {
			return new HashMap<String, Position[] >(0);
		}
		return fPositionMap;
	}
	
	/**
	 * Whether this is an override and implement action
	 * 
	 * @return if this is an override and implement action
	 */
	private boolean isOverrideImplement()
	{
		return fTemplateId.equals("com.adobe.flexide.as.core.codetemplates.generated.override"); //$NON-NLS-1$
	}
	
	// Each key holds one position only; adding with an existing key replaces the earlier position.
	public void addPosition(final String key, final Position position)
	{
		if(fPositionMap == null)
			fPositionMap = new HashMap<String, Position[]>(2);
		
		final Position[] positions = new Position[1];
		positions[0] = position;
		
		fPositionMap.put(key, positions);
	}

	/**
	 * @see IFunctionTemplateElement#getReplacementLength()
	 */
	public int getReplacementLength()
	{
		return 0;
	}
}
