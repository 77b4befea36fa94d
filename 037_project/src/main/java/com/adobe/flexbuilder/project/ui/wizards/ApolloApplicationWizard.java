/*
 * Runs a single-page wizard that creates an AIR application descriptor for a source file given at
 * construction. Through INewFlexFileWizard it gives that page the file's path, its base name and
 * its workspace file, and it hands finishing to the page.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.ui.INewFlexFileWizard;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizard;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class ApolloApplicationWizard extends FlexBuilderWizard implements INewFlexFileWizard
{
    private ApolloApplicationWizardPage appPage;
    /**
     * Path of the source file the descriptor is made for, fixed at construction.
     */
    private IPath sourceFilePath;

    public ApolloApplicationWizard(IPath sourceFilePath)
    {
    	super(Messages.getString("ApolloApplicationWizard.appWizardTitle"), false); //$NON-NLS-1$
    	this.sourceFilePath = sourceFilePath;
    }

	/* (non-Javadoc)
     * @see com.adobe.flexbuilder.ui.wizards.FlexBuilderWizard#getHelpID()
     */
    @Override
	protected String getHelpID()
    {
        return "com.adobe.flexbuilder.help.ApolloApplicationWizard"; //$NON-NLS-1$
    }
	
	public void addPages()
	{		
		appPage = new ApolloApplicationWizardPage();
		addPage(appPage);
		// Sets the image shown on the wizard page.
		setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("C_ApolloProject_48x48.png")); //$NON-NLS-1$
	}

	public boolean performFinish()
	{
		return appPage.performFinish();
	}

	public String getMainFileName()
	{
		// Drops the extension and keeps the last segment, so "/proj/src/Main.mxml" gives "Main";
		// this needs a non-null path.
		return getMainFilePath().removeFileExtension().lastSegment();
	}

	public IPath getMainFilePath()
	{
		return sourceFilePath;
	}

	/**
	 * A null path gives null. Otherwise the path is tried as a file system location first, then as
	 * a workspace path. An IllegalArgumentException from the second lookup is ignored, leaving
	 * null.
	 */
	public IFile getMainFile()
	{
		IPath filePath = getMainFilePath();
		if (filePath == null)
			return null;
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		if (file == null)
		{
			try
			{
				file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		return file;		
	}
}
