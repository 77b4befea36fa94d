package com.adobe.flexide.externaleditors.actions;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the FLA of a component made in the authoring tool, or has the authoring tool create a new
 * component or container FLA (for a placeholder).
 */
public class ComponentEditInFlashAction extends AbstractEditInFlashAction
{
	private String fClassName;
	private String fSwcFileName;

	public ComponentEditInFlashAction(Shell shell)
	{
		// Type 3 with no path: the FLA is set later through setFlashFilePath.
		this(shell, null, 3);
	}

	/**
	 * @param type 1 new component, 2 new container, 3 existing component
	 */
	public ComponentEditInFlashAction(Shell shell, IPath flaFilePath, int type)
	{
		super(shell, flaFilePath, type);
	}

	public String getClassName()
	{
		return fClassName;
	}

	public void setClassName(String className)
	{
		fClassName = className;
	}

	public void setSwcFileName(String swcFileName)
	{
		fSwcFileName = swcFileName;
	}

	protected String getPublishFilePath()
	{
		// The SWC named through setSwcFileName; null until it is set.
		return fSwcFileName;
	}

	protected String getScript(int width, int height)
	{
		IPath fla = getFlashFilePath();
		// An existing FLA is opened. A missing or unset path creates a new document instead.
		if (fla != null && fla.toFile().exists())
			return "fl.openDocument(" + scriptURI(fla) + ");"; //$NON-NLS-1$ //$NON-NLS-2$
		// A new document of the component's size.
		return "var doc = fl.createDocument(); doc.width = " + width + "; doc.height = " + height + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
