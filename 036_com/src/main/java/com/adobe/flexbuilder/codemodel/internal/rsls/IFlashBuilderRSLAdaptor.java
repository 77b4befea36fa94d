package com.adobe.flexbuilder.codemodel.internal.rsls;

import org.apache.flex.compiler.config.RSLSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.util.List;
import java.util.Set;

/**
 * Interface to convert the Flash Builder specific RSL information to Flex SDK version.
 */
public interface IFlashBuilderRSLAdaptor
{
    /**
     * Get the RSL compiler information from the project.
     * 
     * @param project The instance of {@link IActionScriptProject}
     * @param projectSettings The instance of {@link IActionScriptProjectSettings}
     * @param isReleaseBuild The flag to know if it is release build or debug build
     * @param filterRSLSwcs The set of strings representing the swc name of the rsls that needs to be filtered out from the returned list
     * @return The list of {@link RSLSettings} of the project
     */
    List<RSLSettings> getProjectRSLCompilerInfo(IActionScriptProject project, IActionScriptProjectSettings projectSettings,
                                                boolean isReleaseBuild, Set<String> filterRSLSwcs);

    /**
     * Get the information about the list of {@link RSLSettings} that were excluded as part of the
     * project RSL compiler information. This information can be null.
     * 
     * @return The list of {@link RSLSettings} of the project that were excluded
     */
    List<RSLSettings> getExcludedRSLCompilerInfo();
    
    /**
     * Is Application Domain Target enabled.
     * 
     * @return True if ApplicationDomainTarget is enabled
     */
    boolean isApplicationDomainTargetEnabled();
    
    /**
     * Is Force Load enabled. 
     * 
     * @return True if Force load RSL is enable
     */
    boolean isForceLoadEnabled();
    
}
