package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.internal.mxml.MXMLDialect;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Utility methods for use during repair and unit tests
 */
public class MXMLDataUtils
{    
    
    /**
     * Create an IMXMLDataProvider for use with MXMLSchema walking.
     * 
     * @param mxmlData input MXMLData from the compiler
     * @return MXMLDataProvider, a nested class implementing IMXMLDataProvider
     */
    public static IMXMLDataProvider getMXMLDataProvider(final MXMLData mxmlData)
    {
        // Provider backed directly by one MXMLData. getIFileNode returns null when no project owns
        // the path.
        return new IMXMLDataProvider() {

            @Override
            public void refresh()
            {
                // skip this here, we aren't managing the mxmlData in one of the standard
                // compiler caches
            }

            @Override
            public PrefixMap getRootTagNamespaceMap()
            {
                return mxmlData.getRootTagPrefixMap();
            }

            @Override
            public IPath getIPath()
            {
                String path = mxmlData.getPath();
                return new Path(path);
            }

            @Override
            public MXMLVersion getMXMLVersion()
            {
                MXMLDialect mxmlDialect = mxmlData.getMXMLDialect();
                return MXMLVersion.getVersionForDialect(mxmlDialect);
            }

            @Override
            public MXMLData getMXMLData()
            {
                return mxmlData;
            }

            @Override
            public IFileNode getIFileNode()
            {
                String path = mxmlData.getPath();
                IProject project = CMFactoryInternal.getManager().getProjectForFile(path);
                if (project == null)
                {
                    return null;
                }
                return project.findFileNodeInProject(getIPath());
            }

            @Override
            public IMXMLCoreLanguage getCoreMXMLLanguage()
            {
                return getMXMLVersion().getCoreLanguage();
            }

            @Override
            public MXMLClassBridge getClassBridge()
            {
                return getMXMLVersion().getClassBridge(getIPath());
            }

        };
    }    
    
    /**
     * Repairs the given mxml data at the given changed region.
     * 
     * @param mxmlData the data to repair
     * @param globalChangedRegionStart the start of the changed region.
     * @param globalChangedRegionEnd the end of the changed region.
     * @param lengthAdjustment the length adjustment of change.
     * @param document the document data specification related to the mxml data.
     * @return whether the repair was successful at the changed region.
     */
    public static boolean repair(
            final MXMLData mxmlData, 
            final int globalChangedRegionStart, 
            final int globalChangedRegionEnd, 
            final int lengthAdjustment,
            final IDocumentSpecification document)
    {
        // always reset the cursor prior to repairing.
        mxmlData.getCursor().reset();
        final MXMLDataChange changedRange = new MXMLDataChange(
                mxmlData, globalChangedRegionStart, globalChangedRegionEnd, lengthAdjustment, document);
        final MXMLDataChange.RepairResult result = changedRange.repair();
        // Records whether balancing changed the token stream, separately from whether the splice
        // worked.
        mxmlData.setWasRepaired(result.wasTokenStreamRepaired());
        return result.wasRepairSuccessful();
    }
    
    /**
     * Repairs the given mxml data at the given changed region.
     * 
     * @param mxmlData the data to repair
     * @param globalChangedRegionStart the start of the changed region.
     * @param globalChangedRegionEnd the end of the changed region.
     * @param lengthAdjustment the length adjustment of change.
     * @param buf the source buffer to repair from.
     * @return whether the repair was successful at the changed region.
     */
    public static boolean repair(
            final MXMLData mxmlData, 
            final int globalChangedRegionStart, 
            final int globalChangedRegionEnd, 
            final int lengthAdjustment,
            final StringBuilder buf)
    {
        // always reset the cursor before repairing.
        mxmlData.getCursor().reset();
        final MXMLDataChange changedRange = new MXMLDataChange(
                mxmlData, globalChangedRegionStart, globalChangedRegionEnd, lengthAdjustment, buf);
        final MXMLDataChange.RepairResult result = changedRange.repair();
        mxmlData.setWasRepaired(result.wasTokenStreamRepaired());
        return result.wasRepairSuccessful();
    }
}
