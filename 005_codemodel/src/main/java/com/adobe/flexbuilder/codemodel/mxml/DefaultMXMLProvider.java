package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;

public class DefaultMXMLProvider implements IMXMLDataProvider
{
    private MXMLVersion fVersion;

    /**
     * Create a MXML Provider using the MXML version of the given project. If
     * the project is null, no version is set.
     */
    public DefaultMXMLProvider(IProject project)
    {
        // With a null project the version stays null, and every accessor that needs the core
        // language then returns null.
        if (project != null)
        {
            this.fVersion = project.getSpecification().getMXMLVersion();
        }
    }

    /**
     * Create a MXML Provider.
     * 
     * @param version The version of MXML to use.
     */
    public DefaultMXMLProvider(MXMLVersion version)
    {
        this.fVersion = version;
    }

    /**
     * Create a MXML Provider.
     * 
     * @param path The path to use to detect the version of MXML.
     */
    public DefaultMXMLProvider(IPath path)
    {
        // The project is looked up from the path. If no project owns the path, this falls through
        // to the null-project case and no version is set.
        this(CMFactoryInternal.getManager().getProjectFor(path));
    }

    /**
     * Create a MXML Provider without an MXML version.
     */
    public DefaultMXMLProvider()
    {

    }

    @Override
    public IMXMLCoreLanguage getCoreMXMLLanguage()
    {
        if (this.fVersion != null)
        {
            return this.fVersion.getCoreLanguage();
        }
        return null;
    }

    /**
     * This provider only carries a version, so every document-related accessor returns null and
     * refresh does nothing.
     */
    @Override
    public MXMLData getMXMLData()
    {
        return null;
    }

    @Override
    public IPath getIPath()
    {
        return null;
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public MXMLVersion getMXMLVersion()
    {
        return this.fVersion;
    }

    @Override
    public IFileNode getIFileNode()
    {
        return null;
    }

    @Override
    public MXMLClassBridge getClassBridge()
    {
        return null;
    }

    @Override
    public PrefixMap getRootTagNamespaceMap()
    {
        if (this.fVersion != null)
        {
            // The root tag namespace map is the core language's default prefix map, since there is
            // no actual document to read one from.
            return this.fVersion.getCoreLanguage().getDefaultPrefixMap();
        }
        return null;
    }

}
