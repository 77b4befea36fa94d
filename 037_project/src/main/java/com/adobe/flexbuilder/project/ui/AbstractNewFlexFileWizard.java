package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.project.ui.wizards.FlexApolloProjectWizard;
import com.adobe.flexbuilder.ui.ProjectSelectionHelper;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Provides an abstract base class that new file wizards can use for
 * basic ActionScript and MXML file generation.  
 * 
 * Implementers must provide 
 * 
 *    (1) concrete classes derived from <code>AbstractNewFlexFileWizardPage</code> 
 *    (2) implementations of 
 *           <code>createMainWizardPage( String, org.eclipse.jface.viewers.IStructuredSelection);</code>.
 *    (3) <code>getFileTypeNameDescription() and getFileTypeNameTitle()</code>
 *
 * The pages live in a {@link NewFlexFileWizardDelegate}; every wizard method forwards to it. When the
 * workspace holds no project the wizard's container filter accepts, the user is told so and the
 * project wizard stands in.
 */
public abstract class AbstractNewFlexFileWizard implements INewWizard, INewFlexFileWizard
{
    /**
     * Get the descriptive name of the file type for this wizard (eg "package")
     */
    protected abstract String getFileTypeNameDescription();

    /**
     * Get the descriptive title of the file type for this wizard (eg "Package")
     */
    protected abstract String getFileTypeNameTitle();

    /**
     * Abstract method for implementing classes to return a concrete <code>AbstractNewFlexFileWizardPage</code>
     * @param name root name of the page
     * @param selection the current selection when the wizard is launched
     * @return a new instance of the concrete wizard page class
     */
    protected abstract AbstractNewFlexFileWizardPage createMainWizardPage(String name, IStructuredSelection selection);

    /**
     * Chosen on the first call to getDelegate and kept from then on, so the wizard never switches
     * between the file delegate and the project wizard.
     */
    private INewWizard wizardDelegate;

    public AbstractNewFlexFileWizard()
    {
    }

    /**
     * The containers (projects, source folders) the new file may be created in.
     */
    protected IContainerFilter getContainerFilter()
    {
        // Subclasses override this to change which open projects count as suitable in
        // hasSuitableProject.
        return ContainerFilterFactory.getActionScriptProjectFilter();
    }

    /**
     * The project selected in the package or project explorer (or the last one selected), or
     * null.
     */
    public IProject getCurrentSelectedProject()
    {
        return ProjectSelectionHelper.getCurrentSelectedProject();
    }

    /**
     * The kind of project this wizard needs, as shown to the user when there is none.
     */
    protected String getRequiredProjectWizardType()
    {
        return Messages.getString("AbstractNewFlexFileWizard.RequiredProjectType"); //$NON-NLS-1$
    }

    /**
     * Whether the new file is opened in an editor when the wizard finishes.
     */
    public boolean shouldOpenNewFile()
    {
        return true;
    }

    /**
     * The wizard that holds the pages: the file wizard delegate, or the project wizard when the
     * workspace has no suitable project.
     */
    public org.eclipse.jface.wizard.Wizard getWizardDelegate()
    {
        return (org.eclipse.jface.wizard.Wizard)getDelegate();
    }

    /**
     * Every wizard method goes through here, so whichever is called first (often init or addPages)
     * makes the choice and may open the dialog. The dialog is shown at most once per wizard
     * instance.
     */
    private INewWizard getDelegate()
    {
        if (wizardDelegate == null)
        {
            if (hasSuitableProject())
            {
                wizardDelegate = new NewFlexFileWizardDelegate(this);
            }
            else
            {
                // Needs an active workbench window; the dialog is opened on its shell.
                MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        Messages.getString("AbstractNewFlexFileWizard.MustCreateProjectTitle"), //$NON-NLS-1$
                        MessageFormat.format(Messages.getString("AbstractNewFlexFileWizard.MustCreateProject"), //$NON-NLS-1$
                                new Object[] { getRequiredProjectWizardType() }));
                wizardDelegate = new FlexApolloProjectWizard();
            }
        }
        return wizardDelegate;
    }

    private boolean hasSuitableProject()
    {
        IContainerFilter filter = getContainerFilter();
        // Closed projects never count. A null filter accepts any open project.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            if (project.isOpen() && (filter == null || filter.allowContainer(project)))
                return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////
    // WIZARD METHOD DELEGATION
    ///////////////////////////////////////////////////////////////
    public void addPages() { getDelegate().addPages(); }
    public boolean canFinish() { return getDelegate().canFinish(); }
    public void createPageControls(Composite pageContainer) { getDelegate().createPageControls(pageContainer); }
    public void dispose() { getDelegate().dispose(); }
    public IWizardContainer getContainer() { return getDelegate().getContainer(); }
    public Image getDefaultPageImage() { return getDelegate().getDefaultPageImage(); }
    public IDialogSettings getDialogSettings() { return getDelegate().getDialogSettings(); }
    public IWizardPage getNextPage(IWizardPage page) { return getDelegate().getNextPage(page); }
    public IWizardPage getPage(String pageName) { return getDelegate().getPage(pageName); }
    public int getPageCount() { return getDelegate().getPageCount(); }
    public IWizardPage[] getPages() { return getDelegate().getPages(); }
    public IWizardPage getPreviousPage(IWizardPage page) { return getDelegate().getPreviousPage(page); }
    public IWizardPage getStartingPage() { return getDelegate().getStartingPage(); }
    public RGB getTitleBarColor() { return getDelegate().getTitleBarColor(); }
    public String getWindowTitle() { return getDelegate().getWindowTitle(); }
    public void init(IWorkbench workbench, IStructuredSelection selection) { getDelegate().init(workbench, selection); }
    public boolean isHelpAvailable() { return getDelegate().isHelpAvailable(); }
    public boolean needsPreviousAndNextButtons() { return getDelegate().needsPreviousAndNextButtons(); }
    public boolean needsProgressMonitor() { return getDelegate().needsProgressMonitor(); }
    public boolean performCancel() { return getDelegate().performCancel(); }
    public void setContainer(IWizardContainer wizardContainer) { getDelegate().setContainer(wizardContainer); }

    /**
     * When the project wizard stands in, its own finish creates the project.
     */
    public boolean performFinish()
    {
        // shouldOpenNewFile is read at finish time, so an override takes effect even if it changes
        // while the wizard is open.
        INewWizard delegate = getDelegate();
        if (delegate instanceof NewFlexFileWizardDelegate)
            ((NewFlexFileWizardDelegate)delegate).setShouldOpenNewFile(shouldOpenNewFile());
        return delegate.performFinish();
    }

    /**
     * Returns null when the project wizard is the delegate.
     */
    public String getMainFileName()
    {
        if (getDelegate() instanceof NewFlexFileWizardDelegate)
            return ((NewFlexFileWizardDelegate)getDelegate()).getMainFileName();
        return null;
    }

    /**
     * Returns null when the project wizard is the delegate.
     */
    public IPath getMainFilePath()
    {
        if (getDelegate() instanceof NewFlexFileWizardDelegate)
            return ((NewFlexFileWizardDelegate)getDelegate()).getMainFilePath();
        return null;
    }

    /**
     * Returns null when the project wizard is the delegate.
     */
    public IFile getMainFile()
    {
        if (getDelegate() instanceof NewFlexFileWizardDelegate)
            return ((NewFlexFileWizardDelegate)getDelegate()).getMainFile();
        return null;
    }

    /**
     * Adds the class of a new file to the include list of its library project. Nothing is done
     * outside a library project or when the library already includes all classes.
     */
    protected void addFileToLibraryIncludeList(IFile file)
    {
        // A null file is ignored.
        if (file == null)
            return;
        com.adobe.flexbuilder.project.IFlexLibraryProject libProject =
            com.adobe.flexbuilder.project.internal.FlexLibraryCore.getProject(file);
        if (libProject == null || libProject.getFlexLibraryProjectSettings().isIncludeAllClasses())
            return;
        // A file outside the library's source paths gives null and is not added.
        IPath relSrcPath = libProject.makeSourceRelativePath(file);
        if (relSrcPath == null)
            return;
        // "com/foo/Bar.as" becomes "com.foo.Bar"
        relSrcPath = relSrcPath.removeFileExtension();
        // Segments are joined with dots; a path with no segments gives an empty name, which is not
        // added.
        StringBuilder className = new StringBuilder();
        for (int i = 0; i < relSrcPath.segmentCount(); i++)
        {
            if (i > 0)
                className.append('.');
            className.append(relSrcPath.segment(i));
        }
        if (className.length() == 0)
            return;
        try
        {
            // A failure is logged and not rethrown, so the caller carries on as if the class had
            // been added.
            com.adobe.flexbuilder.project.ui.actions.AddClassToLibraryAction.addClasses(libProject,
                java.util.Collections.singleton(className.toString()), new org.eclipse.core.runtime.NullProgressMonitor());
        }
        catch (org.eclipse.core.runtime.CoreException e)
        {
            com.adobe.flexbuilder.project.internal.FlexProjectCore.log(e.getStatus());
        }
    }
}
