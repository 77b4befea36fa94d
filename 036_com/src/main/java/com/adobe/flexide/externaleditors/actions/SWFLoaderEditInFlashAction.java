package com.adobe.flexide.externaleditors.actions;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the FLA behind the SWF an SWFLoader shows, or has the authoring tool create a new one.
 */
public class SWFLoaderEditInFlashAction extends AbstractEditInFlashAction
{
	public SWFLoaderEditInFlashAction(Shell shell)
	{
		this(shell, null, 4);
	}

	public SWFLoaderEditInFlashAction(Shell shell, IPath swfFilePath, int type)
	{
		super(shell, swfFilePath, type);
	}

	protected String getPublishFilePath()
	{
		IPath swf = getFlashFilePath();
		// The SWF itself is what the authoring tool publishes.
		return swf == null ? null : swf.toOSString();
	}

	protected String getScript(int width, int height)
	{
		IPath swf = getFlashFilePath();
		if (swf != null)
		{
			// The FLA is looked for beside the SWF: "/a/movie.swf" gives "/a/movie.fla".
			IPath fla = swf.removeFileExtension().addFileExtension("fla"); //$NON-NLS-1$
			if (fla.toFile().exists())
				return "fl.openDocument(" + scriptURI(fla) + ");"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "var doc = fl.createDocument(); doc.width = " + width + "; doc.height = " + height + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
