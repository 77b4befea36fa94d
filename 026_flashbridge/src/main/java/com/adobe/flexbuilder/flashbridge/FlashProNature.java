package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * Project nature that swaps the project's builder between the Flex builder and the FlashPro
 * builder when the nature is added or removed.
 */
public class FlashProNature implements IProjectNature
{
    public static final String NATURE_ID = "com.adobe.flexbuilder.flashbridge.flashpronature"; //$NON-NLS-1$
    
    public static final String FLASHPROBUILDER_ID = "com.adobe.flexbuilder.flashbridge.flashprobuilder"; //$NON-NLS-1$
    
    private IProject project;

    /**
     * @see IProjectNature#configure()
     */
    public void configure() throws CoreException
    {
        IProject proj = getProject();
        // First do a clean build while auto-build is still on.
        proj.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
        // Next disable auto-build, and switch builders
        FlashProProjectUtils.enableAutoBuild(false);       
        IProjectDescription projDesc = proj.getDescription();
        // Switch the builder from FlexBuilder to the FlashPro builder
        ActionScriptNature.removeBuildSpec("com.adobe.flexbuilder.project.flexbuilder", projDesc); //$NON-NLS-1$
        ActionScriptNature.addBuildSpec(FLASHPROBUILDER_ID, projDesc);
        // The description is a copy, so the builder switch takes effect only once it is written
        // back here; a clean build has already run beforehand under the old builder.
        getProject().setDescription(projDesc, IResource.KEEP_HISTORY, null);
        // Finally, turn auto-build back on.
        FlashProProjectUtils.enableAutoBuild(true);
    }

    /**
     * @see IProjectNature#deconfigure()
     */
    public void deconfigure() throws CoreException
    {
        // Mirror of configure: clean first while the FlashPro builder is still installed, then
        // restore the Flex builder with auto-build off so no build runs halfway through the
        // switch.
        IProject proj = getProject();
        // First do a clean build while auto-build is still on.
        proj.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
        // Next disable auto-build, and switch builders
        FlashProProjectUtils.enableAutoBuild(false);
        IProjectDescription projDesc = proj.getDescription();
        // Switch the builder from the FlashPro builder back to FlexBuilder
        ActionScriptNature.removeBuildSpec(FLASHPROBUILDER_ID, projDesc);
        ActionScriptNature.addBuildSpec("com.adobe.flexbuilder.project.flexbuilder", projDesc); //$NON-NLS-1$
        getProject().setDescription(projDesc, IResource.KEEP_HISTORY, null);
        // Finally, turn auto-build back on.
        FlashProProjectUtils.enableAutoBuild(true);
    }

    /**
     * @see IProjectNature#getProject()
     */
    public IProject getProject()
    {
        return project;
    }

    /**
     * @see IProjectNature#setProject(IProject)
     */
    public void setProject(IProject project)
    {
        this.project = project;
    }

}
