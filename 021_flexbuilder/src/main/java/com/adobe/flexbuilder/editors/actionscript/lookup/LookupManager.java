package com.adobe.flexbuilder.editors.actionscript.lookup;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.Messages;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Maps a file extension to a lookup processor and runs that lookup; it also shows a message when a
 * definition cannot be opened.
 */
public class LookupManager
{
	// singleton instance
	private static LookupManager fInstance = null;
	
	// stored processors
	private HashMap fProcessors = new HashMap();
	
	public static LookupManager Instance()
	{
		// Lazy creation without synchronization; it assumes every call comes from a single thread.
		if (fInstance == null)
			fInstance = new LookupManager();
		return fInstance;
	}
	
	private LookupManager()
	{
	}
	
	/**
	 * add a new type
	 * @param type
	 * @param proc
	 */
	public void registerProcessor(String type, ILookupProcessor proc)
	{
		// A later registration for the same extension replaces the earlier one.
		fProcessors.put(type, proc);	
	}
	
	public ASDefinition getDefinition(IFlexDocument doc, int offset)
	{
		if (doc != null)
		{
			IFile file = doc.getIFile();
			if (file != null)
				return getDefinition(file.getFileExtension(), offset);
		}
		return null;
	}
	
	/**
	 * return the definition at the offset, using a new instance of the processor registered for the type
	 */
	public ASDefinition getDefinition(String type, int offset)
	{
		// get a lookupprocess of the given type
		Object obj = fProcessors.get(type);
		if (obj != null)
		{
			// create a new instance of the lookup processor
			ILookupProcessor lookup;
			
			try {
				ILookupProcessor lookupProc = (ILookupProcessor) obj;
				// Each lookup uses a fresh instance made by reflection, so every registered
				// processor class needs a public no-argument constructor.
				lookup = (ILookupProcessor) lookupProc.getClass().newInstance();
				return lookup.getDefinition(offset);
			}
			catch (Exception e)
			{
				CommonPlugin.log("Could not create LookUpManager", e);
			}
		}
		return null;
	}
	
	public static boolean openDefinitionInEditor( ASDefinition definition )
	{
		// Opens the file only for a definition that has a position and a source file; otherwise it
		// explains why it can't and returns false.
		if ( !definition.isImplicit() && definition.getDefinitionSourcePath() != null )
		{
			return EditorUtility.openEditorForFilePath( definition.getDefinitionSourcePath(), definition.getDefinitionOffset(), definition.getDefinitionOffset() + definition.getDefinitionLength() );
		}
		else
		{
			Shell shell = ActionScriptPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			String message;
			
			if ( definition.getDefiningType() == null || definition.getDefiningType().equals( "" ) 
					|| definition.getDefinitionActualPath() == null || definition.getDefinitionActualPath().equals( "" ) )
			{
				message = Messages.getString( "EditorUtility.NoSource" );
			}
			else
			{
				// If the name of the definition was written in a qualified way, make sure we use that name
				// in the error message.
				String definitionName = definition.getDefiningType();
				String shortName = definition.getDefinitionShortName();
				if (shortName != null)
				{
					// Drops any namespace prefix up to the last colon, so "ns:foo" becomes "foo".
					int colonPos = shortName.lastIndexOf(':');
					if (colonPos != -1)
						shortName = shortName.substring(colonPos + 1);
					
					// Appends the short name only when the defining type does not already end with
					// it, so a class is not shown as "pkg.Foo.Foo".
					if (!definition.getDefiningType().equals(shortName) &&
						!definition.getDefiningType().endsWith("." + shortName))
						// The defining type does not already name the definition, so append the short name.
						definitionName = definition.getDefiningType() + "." + shortName;
				}
				
				message = MessageFormat.format( Messages.getString( "EditorUtility.NoSourceFor" ), definitionName, definition.getDefinitionActualPath() );
			}

			MessageDialog.openInformation( shell, Messages.getString("EditorUtility.CodeNavigationErrorTitle"), message );
		}
		return false;
	}
}
