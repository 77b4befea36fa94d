package com.adobe.flexbuilder.editors.common.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexProjectWizard;
import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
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
 *    (1) concrete classes derrived from <code>AbstractNewFlexFileWizardPage</code> 
 *    (2) implementations of 
 *           <code>createMainWizardPage( String, org.eclipse.jface.viewers.IStructuredSelection);</code>.
 *    (3) <code>getFileTypeNameDescription() and getFileTypeNameTitle()</code>
 */
public abstract class AbstractNewFlexFileWizard implements INewWizard, INewFlexFileWizard
{   
    /**
     * Get the descriptive name of the file type for this wizard (eg "package")
     */
    protected abstract String getFileTypeNameDescription();
    
    /**
     * Get the descriptive title of the file type for this wizard (eg "package")
     */
    protected abstract String getFileTypeNameTitle();    
    
    /**
     * Abstract method for implementing classes to return a concrete <code>AbstractNewFlexFileWizardPage</code>
     * @param name root name of the page
     * @param selection the current selection when the wizard is launched
     * @return a new instance of the concrete wizard page class
     */
    protected abstract AbstractNewFlexFileWizardPage createMainWizardPage( String name, IStructuredSelection selection );

    
    /**
     * Delegates to a new file wizard if a Flex or ActionScript project exists;
     * otherwise informs the user and delegates to the Flex project wizard.
     */
    public AbstractNewFlexFileWizard()
    {
        // The delegate is chosen once, at construction, and every wizard method forwards to it.
        // With no Flex or ActionScript project in the workspace, the user sees a message and gets
        // the project wizard instead.
        boolean foundFlexOrActionScriptProject = false;
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = root.getProjects();
        for (int i = 0; i < projects.length; i++) {
            if (FlexProjectManager.getActionScriptOrFlexProject(projects[i]) != null) {
                foundFlexOrActionScriptProject = true;
                break;
            }
        }
        if (foundFlexOrActionScriptProject) {
            wizardDelegate = new NewFlexFileWizardDelegate(this);
        } else {
            // This dialog opens from the constructor, before the wizard itself is shown.
            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("AbstractNewFlexFileWizard.MustCreateProjectTitle"), Messages.getString("AbstractNewFlexFileWizard.MustCreateProject")); //$NON-NLS-1$ //$NON-NLS-2$
            wizardDelegate = new FlexProjectWizard();
        }
    }
    
    /**
     * Validates the new MXML file name.  This is a static utility method that
     * can be used by other classes.
     * 
     * @param filename The desired filename (not null)
     * 
     * @return <code>null</code> if the filename is valid. Otherwise,
     * returns a user friendly error message.
     */
    public static String validateMXMLFileName(final String filename) {
      // Results -1 and 1 both give the empty-name message. 0, or any code not listed, leaves the
      // error null, which means valid.
      String error = null;
      int result = CMFactory.getASIdentifierAnalyzer().isValidFileName(filename, "mxml");
      switch(result) {
          case -1:
          case 1:
           error =  Messages.getString("AbstractNewFlexFileWizard.EmptyFilenameError"); //$NON-NLS-1$ 
          break;
          case 2:
            error =  Messages.getString("AbstractNewFlexFileWizard.MXMLFilenameKeywordError"); //$NON-NLS-1$ 
          break;
          case 3:
            error =  Messages.getString("AbstractNewFlexFileWizard.MXMLFilenameError"); //$NON-NLS-1$ 
          break;
          case 4:
            error =  Messages.getString("AbstractNewFlexFileWizard.MXMLFilenameStartError"); //$NON-NLS-1$ 
          break;
      }
      return error;  
    }
    
    /**
     * This initializer runs before the constructor body, so the delegate assigned in the
     * constructor is not overwritten.
     */
    private INewWizard wizardDelegate = null;
    
    ///////////////////////////////////////////////////////////////
    // WIZARD METHOD DELEGATION
    ///////////////////////////////////////////////////////////////
    public void addPages() { wizardDelegate.addPages(); }
    public boolean canFinish() { return wizardDelegate.canFinish(); }
    public void createPageControls(Composite pageContainer) { wizardDelegate.createPageControls(pageContainer); }
    public void dispose() { wizardDelegate.dispose(); }
    public IWizardContainer getContainer() { return wizardDelegate.getContainer(); }
    public Image getDefaultPageImage() { return wizardDelegate.getDefaultPageImage(); }
    public IDialogSettings getDialogSettings() {  return wizardDelegate.getDialogSettings(); }
    public IWizardPage getNextPage(IWizardPage page) {  return wizardDelegate.getNextPage(page); }
    public IWizardPage getPage(String pageName) { return wizardDelegate.getPage(pageName); }
    public int getPageCount() { return wizardDelegate.getPageCount(); }
    public IWizardPage[] getPages() { return wizardDelegate.getPages(); }
    public IWizardPage getPreviousPage(IWizardPage page) { return wizardDelegate.getPreviousPage(page); }
    public IWizardPage getStartingPage() { return wizardDelegate.getStartingPage(); }
    public RGB getTitleBarColor() { return wizardDelegate.getTitleBarColor(); }
    public String getWindowTitle() { return wizardDelegate.getWindowTitle(); }
    public void init(IWorkbench workbench, IStructuredSelection selection ) { wizardDelegate.init(workbench, selection); }
    public boolean isHelpAvailable() { return wizardDelegate.isHelpAvailable(); }
    public boolean needsPreviousAndNextButtons() { return wizardDelegate.needsPreviousAndNextButtons(); }
    public boolean needsProgressMonitor() { return wizardDelegate.needsProgressMonitor(); }
    public boolean performCancel() { return wizardDelegate.performCancel(); }
    /**
     * When the project wizard stands in, finishing forwards to its performFinish.
     */
    public boolean performFinish() { 
      if (wizardDelegate instanceof FlexProjectWizard)
        return wizardDelegate.performFinish();
      
      return wizardDelegate.performFinish(); 
    }
    public void setContainer(IWizardContainer wizardContainer) { wizardDelegate.setContainer(wizardContainer); }
    
    /**
     * Using the current selection, get folder container of the resource.
     */
    protected IContainer getContainerFromSelection( IStructuredSelection selection )
    {
        // An empty selection gives no container.
        if( selection.isEmpty() )
            return null;
        
        Object first = selection.getFirstElement();
        // A selected container is used directly, and a selected file gives its parent folder.
        if( first instanceof IContainer )
            return (IContainer)first;
        
        if( first instanceof IResource )
        {
            IResource resource = (IResource)first;
            return resource.getParent();
        }
        
        if( first instanceof IAdaptable ) 
        {
            IAdaptable adaptable = (IAdaptable)first;
            // The IResource class is looked up once and kept in a static field. Concurrent first
            // calls only repeat the same lookup.
            if( iResourceClass == null ) 
            {
                try 
                {
                    Class resourceClass = Class.forName( "org.eclipse.core.resources.IResource" );
                    iResourceClass = resourceClass;
                }
                catch ( ClassNotFoundException e ) 
                {
                    throw new NoClassDefFoundError( e.getMessage() );
                }
            }
            // The adapter may return null, in which case the method falls through to return null.
            IResource resource = (IResource)adaptable.getAdapter( iResourceClass );
            
            if( resource instanceof IContainer )
                return (IContainer)resource;
            
            if( resource != null )
                return resource.getParent();
        }
        return null;
    }
    static Class iResourceClass;
    
    /**
     * Returns null when the project wizard is the delegate.
     */
    public String getMainFileName()
    {
        if( wizardDelegate instanceof NewFlexFileWizardDelegate )
            return ((NewFlexFileWizardDelegate)wizardDelegate).getMainFileName();
        return null;
    }
    
    /**
     * Returns null when the project wizard is the delegate.
     */
    public IPath getMainFilePath()
    {
        if( wizardDelegate instanceof NewFlexFileWizardDelegate )
            return ((NewFlexFileWizardDelegate)wizardDelegate).getMainFilePath();
        return null;
    }
}
