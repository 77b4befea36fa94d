package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IImportElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
*  Implementation of <code>IImportElement</code> interface.
*/
public class ImportElement extends AbstractElement implements IImportElement
{
	protected String[] fNames;

	/**
	 * Default constructor
	 */
	public ImportElement()
	{
	}
	
	/**
	 * Sets the import statements of this import to be added.
	 * 
	 * @param statement the statement required for this import
	 */
	public void setImportName(String statement)
	{
		fNames = new String[1];
		fNames[0] = statement;
	}

	/**
	 * Sets the import statements of this import to be added.
	 * 
	 * @param names array of string representing the import statements
	 */
	public void setImportNames(String[] names)
	{
		fNames = names;
	}
	
	/**
	 * Builds the complete statement of this import statement.
	 * 
	 * This will be of the format, 
	 * 	import <name> ;
	 */
	protected String buildStatement(String name)
	{
		String statement = name;
		
		// A name ending in "." becomes a wildcard import: "flash.events." gives "import
		// flash.events.*;".
		if (statement.length() > 0 && statement.charAt(statement.length() - 1) == '.')
		{
			statement += "*"; //$NON-NLS-1$
		}

		// The prefix test is textual, so any name that already begins with "import" is left
		// without a second keyword.
		if (!statement.startsWith("import")) //$NON-NLS-1$
		{
			statement = "import" + " " + statement; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (!statement.endsWith(";")) //$NON-NLS-1$
		{
			statement += ";"; //$NON-NLS-1$
		}
		
		return statement;
	}

	/**
	 * Generates the source code for
	 * this import element and returns it.
	 * 
	 * @param document -- contextual document
	 * @param location -- Where this element is to be inserted; must be
	 * an <code>InsertImportLocation</code>, otherwise null is returned.
	 * 
	 * @return The string for this element.
	 */
	public String generate(IFlexDocument document, InsertLocation location)
	{
		if (!(location instanceof InsertImportLocation))
			return null;
		
		InsertImportLocation importLocation = (InsertImportLocation)location;
		
		//concatenate the import statements
		String newline = EditorUtility.getWorkspaceOrSystemLineDelimiter();
		StringBuilder result = new StringBuilder();
		String name;
		
		//whether we start with a new line
		if(importLocation.getNeedsLeadingNewline())
		{
			result.append(newline);
		}
		
		// Add each of the import statements
		for(String statement : fNames)
		{
			result.append(importLocation.getBaseIndent());
			name = buildStatement(statement);
			result.append(name);
			result.append(newline);
		}
		
		// Set whether an extra blank line is needed here
		if (importLocation.getNeedsSecondNewlineAfter())
			result.append(newline);
		
		return result.toString();
	}
}
