package com.adobe.flexbuilder.ajaxbridge.extract;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IFileNode;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Extract file only if its valid and if it has children after filtering
 */
public class SFileExtractor extends SAbstractExtractor
{
	public SFileExtractor ()
	{
		init ();
	}

	@Override
	public Object[] extractRawChildren (Object parent)
	{
		Object[] ret = new Object[0];

		if (isValidFile (parent))
		{
			IFile file = (IFile) parent;
			IPath path = file.getLocation ();
			// A null code model project yields no children rather than an error.
			IProject cmproject = AjaxBridge.getCM ((IFile) parent);

			if (cmproject != null)
			{
				synchronized (CMFactory.getLockObject ())
				{
					IFileNode fileNode = cmproject.findFileNodeInProject (path);

					if (fileNode != null)
					{						
						// Only classes are returned; other top-level definitions such as functions
						// or variables are dropped.
						IDefinition[] defs = fileNode.getTopLevelDefinitions (true, false);
						ArrayList<IDefinition> classesOnly = new ArrayList<IDefinition> ();

						for (int i = 0; i < defs.length; i++)
						{
							IDefinition node = defs[i];

							if (node instanceof IClassDefinition)
							{
								classesOnly.add (node);
							}
						}
						
						ret = classesOnly.toArray ();
					}
				}
			}
		}

		return ret;
	}

	@Override
	public boolean isCompatible (Object element)
	{
		return AjaxBridge.isFile (element);
	}

	@Override
	public boolean isValid (Object element)
	{
		return isValidFile (element);
	}

	/**
	 * No filters are added, so extractChildren returns every class from extractRawChildren
	 * unfiltered.
	 */
	private void init ()
	{
		// The file extractor has no filters. We cannot explore its children because, if existing, they are of a different type if respect to the current supported.
	}

	private boolean isGeneratedHelper (IFile file)
	{
		IPath fPath = file.getLocation ();

		// Refreshing first lets exists() and the header read see the file as it is on disk.
		AjaxBridge.refreshProjectResource (fPath);

		if (file.exists ())
		{
			File f = fPath.toFile ();
			// Only the first 4 * 1024 = 4096 bytes are scanned; a marker after that is not
			// detected.
			String header = AjaxBridge.readFileHeader (f, 4 * 1024);

			// Files carrying this marker in their header count as generated helpers and are
			// excluded.
			if (header.indexOf ("ajxBrdg") != -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	private boolean isValidFile (Object input)
	{
		// Checks run in order and short-circuit, so the cheap type check guards every cast to
		// IFile.
		if (AjaxBridge.isFile (input) && validateFile ((IFile) input)
			&& !isGeneratedHelper ((IFile) input) && !isNotUnderSomeSourceFolder ((IFile) input))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks if this file is outside every source folder of the project
	 *
	 * @param file
	 * @return
	 */
	private boolean isNotUnderSomeSourceFolder (IFile file)
	{
		return !(AjaxBridge.getCurrentActionScriptProject ()
			.isDescendentOfSourceContainer (file.getParent ()));
	}

	private boolean validateFile (IFile file)
	{
		boolean ret = false;
		String extension = file.getFileExtension ();

		if (extension != null)
		{
			// Extensions compare case-insensitively; files without an extension are rejected.
			ret = (extension.equalsIgnoreCase ("as") || extension.equalsIgnoreCase ("mxml"));

			if (ret)
			{
				// MXML files are accepted on extension alone, while AS files must define at least
				// one class.
				if (extension.equalsIgnoreCase ("as"))
				{
					ret = false;

					/**
					 * Check if the current AS file has classes
					 */
					synchronized (CMFactory.getLockObject ())
					{
						IPath filePath = file.getLocation ();
						IProject project = CMFactory.getManager ()
							.getProjectForFile (filePath);
						IFileNode fileNode = project.findFileNodeInProject (filePath);
						IDefinition[] definitions = fileNode.getTopLevelDefinitions (true, true);

						for (int i = 0; i < definitions.length; i++)
						{
							if (definitions[i] instanceof IClassDefinition)
							{
								ret = true;
							}
						}
						
						// Returns from inside the lock; true if any top-level definition is a
						// class.
						return ret;
					}
				}				
			}
		}
		
		return ret;
	}
}
