package com.adobe.flexbuilder.codemodel.internal.rsls;

import org.apache.flex.compiler.config.RSLSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.util.List;
import java.util.Set;

/**
 * Base abstract class to convert the Flash Builder specific RSL information to Flex SDK version.
 */
public abstract class AbstractFlashBuilderRSLAdaptor implements IFlashBuilderRSLAdaptor
{
    @Override
    public List<RSLSettings> getProjectRSLCompilerInfo(IActionScriptProject project, IActionScriptProjectSettings projectSettings, 
                                                       boolean isReleaseBuild, Set<String> filterRSLSwcs)
    {
        // Filtering runs on the full built list, so subclasses see every RSL entry before any is
        // dropped.
        List<RSLSettings> preResult = buildProjectRSLCompilerInfo(project, projectSettings, isReleaseBuild);
        // A null or empty filter set returns the built list unchanged.
        return filterRSLCompilerInfo(preResult, filterRSLSwcs);
    }

    @Override
    public List<RSLSettings> getExcludedRSLCompilerInfo()
    {
        // The base adaptor excludes nothing, so callers must accept null here rather than an empty
        // list.
        return null;
    }

    /**
     * Get the RSL compiler information from the project.
     * 
     * @param project The instance of {@link IActionScriptProject}
     * @param projectSettings The instance of {@link IActionScriptProjectSettings}
     * @param isReleaseBuild The flag to know if it is release build or debug build
     * @return The list of {@link RSLSettings} of the project
     */
    protected abstract List<RSLSettings> buildProjectRSLCompilerInfo(IActionScriptProject project, IActionScriptProjectSettings projectSettings, 
                                                                     boolean isReleaseBuild);
    
    /**
     * Filter the RSL compiler information for a given list of rsls but this method is 
     * sub-classed in FlashBuilderHeroRSLAdaptor and could be a no-op.
     * 
     * @param rslNames The original list of {@link RSLSettings}
     * @param filterRSLSwcs The set of strings representing the swc name of the rsls that needs to be filtered out from the returned list
     * @return The filtered list of {@link RSLSettings}
     */
    protected abstract List<RSLSettings> filterRSLCompilerInfo(List<RSLSettings> rslNames, Set<String> filterRSLSwcs);
}
