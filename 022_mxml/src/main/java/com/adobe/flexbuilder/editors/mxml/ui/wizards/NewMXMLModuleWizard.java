/*
 * Creates a new MXML module file and registers it as a module in its project's compiler settings.
 * The wizard reuses the component wizard flow but swaps in a page whose root tag is Module. That
 * page adds layout choices from a component control and module optimization options from a second
 * control. As the user changes the target container, handleEvent resets the optimization context
 * whenever the project differs from the last one seen. When the file is created, createMainFile
 * appends a Module entry built from the file path and optimization choices to a cloned copy of the
 * project settings, then writes the clone back.
 */
package com.adobe.flexbuilder.editors.mxml.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.MXMLComponentControl;
import com.adobe.flexbuilder.project.ui.utils.ModuleOptimizationControls;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

public class NewMXMLModuleWizard extends NewMXMLComponentWizard
{
    
    public NewMXMLModuleWizard()
    {
        super();
    }
    
    /**
     * Builds the module page instead of the component page. When the selection resolves to a
     * container, that container is preset as the page's target folder; otherwise the page keeps
     * its own default.
     */
    protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
    {
        NewMXMLModuleWizardPage page = new NewMXMLModuleWizardPage(pageName, selection);
        IContainer container = getContainerFromSelection(selection);
        if (container != null)
            page.setContainerFullPath(container);
        return page;
    }

    protected String getFileTypeNameDescription()
    {
        return MXMLMessages.getString("NewMXMLModuleWizard.FileTypeNameDescription");
    }

    protected String getFileTypeNameTitle()
    {
        return MXMLMessages.getString("NewMXMLModuleWizard.FileTypeNameTitle");
    }
    
    public void createPageControls(Composite pageContainer)
    {
        // The help context is attached after the superclass has built the page controls, so the
        // page container is already populated when setHelp is called.
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLModuleWizard"); // WORKBENCH INTEGRATION
    }
    
    /**
     * Keeps the parent page's file-creation flow but fixes the root tag to Module and adds
     * optimization controls to the page body.
     */
    protected class NewMXMLModuleWizardPage extends NewMXMLComponentWizard.NewMXMLComponentWizardPage
    {
        
        private static final String MODULE_TAG_NAME            = "Module";
        private static final String MODULE_NAMESPACE_URI    = "http://www.adobe.com/2006/mxml";
        private static final String MODULE_NAMESPACE_PREFIX = "mx";
        private ModuleOptimizationControls optimizationControls; 
        /**
         * Project seen by the last handled event, compared in handleEvent so the optimization
         * context is reset only on a real project change. It starts null, so the first event with
         * a valid project always triggers a reset.
         */
        IProject lastProject;
        
        public NewMXMLModuleWizardPage(String pageName, IStructuredSelection selection)
        {
            super(pageName, selection);
        }
        protected void createExtraControls(Composite parent)
        {
            // Both anonymous subclasses here resolve the project from the current selection each
            // time they are asked, so they follow later container changes instead of fixing the
            // project at creation.
            componentControl = new MXMLComponentControl(true, true, MXMLPlugin.getDefault().getPreferenceStore(), "newCompLayout") 
            {
                protected IProject getCurrentProject() 
                {
                    // Resolves the page's current container path to a workspace resource. If the
                    // path names nothing in the workspace, the control gets null rather than a
                    // project.
                    IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember(NewMXMLModuleWizardPage.this.getContainerFullPath());
                    if (r != null)
                    {
                        return r.getProject();
                    }
                    return null;
                }             
            };
            componentControl.setTag(getTagInfo());            
            componentControl.createControl(resourceGroup.getResourceNameComposite());
            
            optimizationControls = new ModuleOptimizationControls(parent)
            {
                protected IActionScriptProject getProject()
                {
                    if (resourceGroup.getSelectedContainer() != null)
                    {
                        IProject eclipseProject = resourceGroup.getSelectedContainer().getProject();
                        return FlexProjectManager.getActionScriptOrFlexProject(eclipseProject);
                    }
                    return null;
                }

                protected Module getModule()
                {                    
                    return null;
                }
            };

        }
        
        protected void populateExtraControls()
        {   
            // update the layout section to include the most recently selected layouts for 
            // the current project.
            if (resourceGroup.getSelectedContainer() != null) 
            {
                IProject eclipseProject = resourceGroup.getSelectedContainer().getProject();
                
                // The code-model project lookup and the layout combo update both run while holding
                // the lock object returned by CMFactory.
                synchronized (CMFactory.getLockObject()) 
                {
                    com.adobe.flexbuilder.codemodel.project.IProject curProject = CMFactory.getManager().getProjectFor(eclipseProject);
                    componentControl.updateLayoutCombo(curProject, MODULE_TAG_NAME);
                }
            }
        }
        

        protected MXMLComponentControl.TagInfo getTagInfo()
        {
            return new MXMLComponentControl.TagInfo(MODULE_TAG_NAME, MODULE_NAMESPACE_PREFIX, MODULE_NAMESPACE_URI);
        } 
        
        public void handleEvent(Event event)
        {
            // The parent handles the event first, so the selected container read below reflects
            // this event.
            super.handleEvent(event); // handle event in parent
            
            IContainer container = this.resourceGroup.getSelectedContainer();
            if (container != null && container.getProject() != null) // make sure project isn't null
            {
                IProject project = container.getProject();
                
                // Reinitializing only when the project changes leaves optimization settings alone
                // while the folder moves within one project. For example, switching from src to
                // src/modules in the same project does nothing here.
                if ((lastProject == null) || (!lastProject.equals(project))) // if project selected is different than last project selected
                {
                    if (optimizationControls != null)
                    {
                        optimizationControls.initializeOptimizationContext(); // then re-initialize optimization context
                    }
                    lastProject = project;
                }
            }
        }
        public IFile createMainFile()
        {
            IFile file = super.createMainFile();
            IActionScriptProject actionScriptProj = FlexProjectManager.getActionScriptOrFlexProject(file);
            // Layout history is saved only once a module file is actually created, not while the
            // user browses choices.
            componentControl.savePrefs(); // save layout history when creating a module
            
            //Adds a Module compiler setting
            
            IPath sourcePath = file.getProjectRelativePath();
            // The output SWF path is derived by Module.getDefaultOutputSwf from the
            // project-relative source path and the project.
            IPath outputPath = Module.getDefaultOutputSwf(sourcePath, actionScriptProj);
            boolean optimize = optimizationControls.isOptimizeChecked();        
            // An optimization path is recorded only when the box is checked; otherwise the module
            // stores null for it.
            IPath optimizedPath = (optimize) ? optimizationControls.getOptimizationContext() : null;
            Module module = new Module(sourcePath, outputPath, optimize, optimizedPath);
            
            // Changes go to a settings clone and take effect only through setProjectDescription
            // below. The modules array grows by one with the new module last, so two existing
            // modules become three.
            IMutableActionScriptProjectSettings mod = actionScriptProj.getProjectSettingsClone();
            Module[] modules = mod.getModules();
            Module[] newModules = new Module[modules.length+1];
            System.arraycopy(modules, 0, newModules, 0, modules.length);
            newModules[modules.length] = module;
            mod.setModules(newModules);
            try
            {
                actionScriptProj.setProjectDescription(mod, null);
            }
            catch (CoreException e)
            {
                // A failure to save settings is logged, not thrown. The file has already been
                // created and is still returned, but without its module entry.
                MXMLPlugin.log(e.getLocalizedMessage(), e);
            }
            return file;
        }
        
        protected String getFileTypeName()
        {
            return MXMLMessages.getString("NewMXMLModuleWizard." + "mxmlModules" );
            
        }
    }
    

}
