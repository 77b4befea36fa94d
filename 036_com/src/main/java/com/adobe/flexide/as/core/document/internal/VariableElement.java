package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;

/**
 * @exclude
 */
public class VariableElement extends AbstractElement implements IVariableElement	{
    
    /**
     * Created empty in the constructor, so addModifier and getModifiers never see null unless a
     * subclass replaces it.
     */
    protected ArrayList<String> fModifiers;
    protected String fName;
    protected String fNamespace;
    protected String fType;
    protected String fDefinition;
    protected IElement fDefinitionElement;
    protected boolean fUseQualifiedType = false;
    protected boolean generateRelativeToTarget = true;
    /**
     * -1 means no offset was set; generate() takes its offset from the InsertLocation, not from
     * this field.
     */
    protected int offset = -1;
    protected int length = -1 ;
    protected boolean replaceTarget = false;
    protected boolean generateExtraLine = true;
    
    /**
     * Null or empty means no metadata lines are emitted before the declaration.
     */
    protected MetaTagElement[] metaTagElements;	 
    
	/**
     * Returns true if this variable is supposed to be preceded by an
     * extra line in the generated output. Default value is true.
	 */
	public boolean isGenerateExtraLine()
    {
	    return generateExtraLine;
    }

	/**
	 * Sets if this variable is supposed to be preceded by an
	 * extra line in the generated output. Default value is true.
	 * @param generateExtraLine A boolean to specify if an extra line is required.
	 */
	public void setGenerateExtraLine(boolean generateExtraLine)
    {
	    this.generateExtraLine = generateExtraLine;
    }

	/**
	 * Returns true if this variable is supposed to replace the specified source length.
	 * The transcriber will only generate the signature *not* the ';' terminator
	 * if this flag is set to true. Default value is false.
	 */
	public boolean isReplaceTarget()
    {
	    return replaceTarget;
    }

	/**
	 * Sets if this variable is supposed to replace the specified source length.
	 * If this flag is set to true, the transcriber will only generate the signature *not* the ';' terminator.
	 * @param replaceTarget A boolean to specify if the current variable is supposed to replace some
	 * part of the source.
	 */
	public void setReplaceTarget(boolean replaceTarget)
    {
	    this.replaceTarget = replaceTarget;
    }

	/**
	 * Returns the offset of the code location where this var is to be inserted.
	 * Default value is -1.
	 * @return The offset if it was specified
	 */
	public int getOffset()
    {
	    return offset;
    }

	/**
	 * Sets the offset of the code location where this variable is to be moved.
	 * Default value is -1.
	 * @param offset The offset to set.
	 */
	public void setOffset(int offset)
    {
	    this.offset = offset;
    }

	/**
	 * Gets the source length for the code location that has to be replaced by the variable.
	 * The element being replaced is specified by the start offset.
	 * Default is -1.
	 */
	public int getLength()
    {
	    return length;
    }

	/**
	 * Allows setting the source length for the code location that has to be replaced by the variable.
	 * The element being replaced is specified by the start offset.
	 * Default is -1.
	 * @param length Length of the source being replaced.
	 */
	public void setLength(int length)
    {
	    this.length = length;
    }

	/**
	 * Returns if the target information of the var is supposed to be used as a seed for generation.
	 * Default value is true.
	 */
	public boolean isGenerateRelativeToTarget()
    {
	    return generateRelativeToTarget;
    }

	/**
	 * Sets if the target element's information (offset, length) is supposed to be
	 * used as basis for generating the var. 
	 */
	public void setGenerateRelativeToTarget(boolean generateRelativeToTarget)
    {
	    this.generateRelativeToTarget = generateRelativeToTarget;
    }

	/**
	 * Method that can be used to set if the used type name should be a qualified type name
	 * or not. The default value for this is false.
	 * @param useQualified True if you want to use fully qualified name in the generated type name.
	 * The default setting is used if this call is not made.
	 */
	public void setUseQualifiedType( boolean useQualified )
	{
		fUseQualifiedType = useQualified;
	}
    
    public void setName( String name )
    {
        fName = name;
    }
    
    public void setType( String type )
    {
        fType = type;
    }
    
    public void addModifier( String modifier )
    {
        fModifiers.add( modifier );
    }
  
    public void setNamespace( String namespace )
    {
        fNamespace = namespace;
    }
    
    public void setDefinition( String definition )
    {
        fDefinition = definition;
    }
    
    public String getDefinition()
    {
        return fDefinition;
    }
    
    public String[] getModifiers()
    {
        // Returns a new array, so callers cannot change the modifier list through it.
        return fModifiers.toArray(new String[fModifiers.size()]);
    }
    
    public String getName()
    {
        return fName;
    }
    
    public String getNamespace()
    {
        return fNamespace;
    }
    
    public String getType()
    {
        return fType;
    }
    
    public VariableElement()
    {
        super();
        fModifiers = new ArrayList<String>();
    }

    public IElement getDefinitionElement()
    {
        return fDefinitionElement;
    }
    
    /**
     * Overloads setDefinition(String) but sets a different field; generateVariable only uses the
     * string form.
     */
    public void setDefinition(IElement definition)
    {
        fDefinitionElement = definition;
    }

	public MetaTagElement[] getMetaTagElements()
	{
		return metaTagElements;
	}

	public void setMetaTagElements(MetaTagElement[] list)
	{
		metaTagElements = list;
	}

	public String generate(IFlexDocument document, InsertLocation location)
    {
		try
        {
	        int docOffset = location.getOffset();
	        // The start column becomes the default indent, unless a VariableInsertLocation
	        // supplies its own.
	        int column = document.getStartColumnForLineAtOffset( docOffset );
	        String newline = EditorUtility.getDelimiter(document, docOffset);
	        String indent = WhitespaceUtility.convertColumnToWhitespace(column);
	 		if (location instanceof VariableInsertLocation) {
				// An explicit indent replaces the computed one, even if it is null.
				indent = ((VariableInsertLocation)location).getIndent();
 		    }
	        // Now generate and return the required element.
	        return generateVariable(document, docOffset, indent, newline, replaceTarget);
        }
        catch ( BadLocationException e )
        {
        	// A bad offset is logged and yields an empty string, so callers insert nothing instead
        	// of failing.
        	ASCorePlugin.log(e.getLocalizedMessage(), e);
	        return "";
        }
    }
    
    protected String generateVariable(IFlexDocument document,
		int insertionOffset, String indent, String newline,
		boolean replace) throws BadLocationException
    {
        StringBuilder result = new StringBuilder();
        StringBuilder var = new StringBuilder();
		
		if( metaTagElements!=null && metaTagElements.length>0 )
		{
			// Every metadata tag is generated against the same insertion offset.
			InsertLocation location = new InsertLocation(insertionOffset);
			for(int i=0; i< metaTagElements.length; i++)
			{
				var.append(metaTagElements[i].generate(document, location));
				var.append(newline);
				// Each tag ends with newline and indent, so the next tag or the declaration starts
				// aligned below it.
				var.append(indent);
			}
		}

        if( fNamespace!= null && fNamespace.length() > 0 )
			var.append(fNamespace + " ");

        if( fModifiers != null )
		{
			for( int i = 0; i < fModifiers.size(); i++ )
				var.append(fModifiers.get(i) + " ");
		}

        // With no type set the variable is written as untyped, e.g. "var x:*".
        String type = "*";
		if( fType != null && fType.length() > 0 )
		{
			type = fType;
			if( !fUseQualifiedType )
			{
				int lastdot = fType.lastIndexOf( "." );
				// Shortening is skipped when the type has a type argument, e.g.
				// "Vector.<flash.geom.Point>" stays whole, while "flash.geom.Point" becomes
				// "Point".
				int lastDotLessthan = fType.lastIndexOf( ".<" );
				if( lastdot != -1 && lastDotLessthan == -1 )
				{
					type = fType.substring( lastdot + 1 );
				}
			}
		}

        var.append( "var " );
        // A missing name still gives "var :Type" rather than "null".
        var.append(fName != null && fName.length() > 0 ? fName : "" );
		var.append( ":" + type );

        if( fDefinition != null && fDefinition.length() > 0 )
			var.append( " = " + fDefinition );
        
        // In replace mode only the bare declaration is returned: no ';', indent, blank line or
        // trailing newline.
        if (!replace)
        {
            var.append( ";" );
            // The extra blank line is skipped when one already precedes the offset, so blank lines
            // don't pile up.
            if( generateExtraLine && !document.isPrecededByBlankLine(insertionOffset) )
    			result.append(newline);
    		result.append(indent);
    		result.append(var);
    		result.append(newline);
    		// The trailing whitespace re-indents whatever text followed the insertion point on its
    		// line.
    		String baseWhitespace = document.getLineWhitespace(insertionOffset);
    		result.append(baseWhitespace);
        }
        else
        {
            result.append(var);
        }

		return result.toString();
    }
}
