package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.IXMLConstants;

import java.io.StringReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.osgi.framework.Version;

/**
 * This class encapsulates the knowledge of MXML document shells across versions
 */
class NamespaceHelper implements INamespaceHelper
{
    /**
     * Without an explicit version, setup derives one from the project settings, or falls back to
     * MXMLVersion.CURRENT when there is no file.
     */
    NamespaceHelper( IResource file )
    {
        setup( file );
    }

    /**
     * A non-null version given here takes precedence over the project's settings, but setup can
     * still lower 2009 to 2006 for an SDK of major version 3 or lower.
     */
    NamespaceHelper( IResource file, MXMLVersion version )
    {
        this.version = version;
        setup( file );
    }

    /**
     * The version is read from the root namespaces of the document text; a null text leaves it to
     * be derived from the project, as with the one-argument constructor.
     */
    NamespaceHelper( IResource file, String documentText )
    {
        if( documentText != null )
        {
            try
            {
                version = CMFactory.getMXMLLanguageManager().getMXMLVersion( MXMLData.getRootNamespaces( new StringReader ( documentText ) ) ); 
            }
            catch( java.io.IOException e )
            {
                // a string is always readable
            }
        }
        setup( file );
    }

    /**
     * Given a file it gets the Version of the SDK that is set on the AS Project this file belongs to.
     * 
     * @param file
     * @return Version
     */
    private Version getSDKVersion( IResource file )
    {
        // A null file yields no SDK version. The lookup itself uses the project field, so setup
        // must assign it before calling this.
        if( file == null )
            return null;
        
        Version version = null;

        // Either a missing project or a project without an SDK yields null, which skips the
        // SDK-based downgrade in setup.
        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject( this.project );
        if( project != null )
        {
            IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
            if( sdk != null )
                version = sdk.getVersion();
        }
        
        return version;
    }

    /**
     * Every field is filled from the chosen version. After this, version is never null, even for a
     * null file.
     */
    private void setup( IResource file )
    {
        if( file != null )
        {
            project = file.getProject();
            Version sdkVersion = getSDKVersion( file ) ;
            // Only a version that was not yet set is derived here. Flex 3 compatibility mode
            // forces version 3 rules whatever the SDK is.
            if( version == null )
            {
                IActionScriptProject sProject = FlexProjectManager.getActionScriptOrFlexProject( project );
                // A project that is not an ActionScript or Flex project has no compatibility mode
                // and no SDK version, so its version falls back to the current one below.
                if( sProject != null && sProject.getProjectSettings().isFlex3CompatibilityMode() )
                    version = CMFactory.getMXMLLanguageManager().getMXMLVersion( FlexProjectConstants.FLEX_VERSION_3 ); 
                else if( sdkVersion != null )
                    version = CMFactory.getMXMLLanguageManager().getMXMLVersion( sdkVersion );
            }

            // with an SDK of major version 3 or lower, fall back to the 2006 (mx) document shell
            // even if the document says it is on the 2009 version.
            if( sdkVersion != null && sdkVersion.getMajor() <= 3 && version.isEquivalent( MXMLVersion.MXML_2009 ) )
                version = MXMLVersion.MXML_2006;
        }
        // This is reached with a null file, with no SDK version, or when the language manager
        // returns no version for the SDK.
        if( version == null )
        {
            version = MXMLVersion.CURRENT;
        }
        coreLanguage = version.getCoreLanguage();
        languageNamespace = coreLanguage.getCoreLanguageURI();
        // The first default prefix mapped to the language namespace is used, so the core language
        // must map at least one.
        languagePrefix = coreLanguage.getDefaultPrefixMap().getPrefixesForNamespace( languageNamespace )[0];
        graphicsNamespace = coreLanguage.getGraphicsNamespaceURI();
        graphicsPrefix = NamespaceUtils.getSuggestedPrefixForNamespace( graphicsNamespace );
    }

    public String getLanguageNamespace()
    {
        return languageNamespace;
    }
    
    public String getLanguagePrefix()
    {
        return languagePrefix;
    }
    
    public String getGraphicsNamespace()
    {
        return graphicsNamespace;
    }

    public String getGraphicsPrefix()
    {
        return graphicsPrefix;
    }

    /**
     * An empty prefix means the unprefixed default namespace, so no colon is written; for example
     * "s" gives ":" and "" gives "".
     */
    public String getSeparator( String prefix )
    {
        return (prefix.length() > 0) ? ":" : IXMLConstants.emptyString;
    }

    /**
     * Returns null when the class is not a built-in. DesignLayer and Reparent count as language
     * tags only from MXML 2009 onward.
     */
    private XMLName getTagForBuiltinInstance( String fullyQualifiedClassName )
    {
        if( coreLanguage.isCoreDataType( fullyQualifiedClassName ) || 
                ( isMXML4orLater() &&
                  ( fullyQualifiedClassName.equals( "DesignLayer" ) 
                          || fullyQualifiedClassName.equals( "Reparent" ) ) ) )
            {
                return new XMLName( coreLanguage.getCoreLanguageURI(), fullyQualifiedClassName );
            }
        return null;
    }

    /**
     * Returns the tag name for the given class. Built-in core language types come first, then
     * the project's tag names are searched by namespace preference; if nothing is found the
     * hard-coded class information is used.
     * @param fullyQualifiedClassName
     * @return <tt>XMLName</tt> or null.
     */
    public XMLName getTagForClass( String fullyQualifiedClassName )
    {
        // Built-in types go into the core language namespace and skip the project index.
        XMLName alreadySet = getTagForBuiltinInstance( fullyQualifiedClassName );
        if( alreadySet != null )
            return alreadySet;

        if( project != null )
        {
            // This throws IllegalArgumentException when the project does not know the class.
            XMLName[] names = getXMLNamesForClass( project, fullyQualifiedClassName );

    		// The order of preference is the language namespace matching the version, then spark,
    		// then mx, then any non-language namespace.
    		if( version.equals( MXMLVersion.MXML_2009 ) )
    		{
    			// if it's in the 2009 namespace, we want it to win.
    			alreadySet = findNameWithNamespace( names, "http://ns.adobe.com/mxml/2009" );
    			if( alreadySet != null )
    				return alreadySet;
    		}
            else if( version.equals( MXMLVersion.MXML_2006 ) )
            {
    			// same deal for mx2006
    			alreadySet = findNameWithNamespace( names, "http://www.adobe.com/2006/mxml" );
    			if( alreadySet != null )
    				return alreadySet;
    			}

    		alreadySet = findNameWithNamespace( names, "library://ns.adobe.com/flex/spark" );
    		if( alreadySet != null )
			    return alreadySet;

    		alreadySet = findNameWithNamespace( names, "library://ns.adobe.com/flex/mx" );
    		if( alreadySet != null )
			    return alreadySet;

			// otherwise take the first name outside the language namespaces.
    		for( XMLName name : names )
    		{
			    // Language-namespace names whose version did not match are skipped here, so a 2006
			    // document never gets a 2009 tag and vice versa.
			    if( !(name.getXmlNamespace().equals( "http://ns.adobe.com/mxml/2009" ) ||
	 				  name.getXmlNamespace().equals( "http://www.adobe.com/2006/mxml" )      ) )
			    {
					    return name;
				}
    		}
        }
        
		// fall back to the hard-coded class information.
        return HardCodedClassInfo.getTagForClass( fullyQualifiedClassName, languageNamespace );
    }

    /**
     * Index reads are done under the code model's lock. The returned array can be empty but is
     * asserted non-null.
     */
    private static XMLName[] getXMLNamesForClass( IProject project, String qualifiedName )
    {
        assert qualifiedName != null;
        
        Object lock = CMFactory.getLockObject();
        XMLName[] tags;
        synchronized( lock )
        {
            com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor( project );
            assert cmProject != null;
            IClassNameIndex idx = (IClassNameIndex) cmProject.getIndex( "className" );
            assert idx != null;
            IClassDefinition componentClass = idx.getByQualifiedName( qualifiedName );
            if( componentClass == null )
            {
                throw new IllegalArgumentException( "Component type " + qualifiedName + " not found." );
            }
            ITagInformationIndex tagInfoIndex = (ITagInformationIndex) cmProject.getIndex( "tagInfo" );

            org.apache.flex.compiler.common.XMLName[] compilerTags = tagInfoIndex.getTagsForClass( componentClass );
            tags = new XMLName[compilerTags.length];
            for( int i = 0; i < compilerTags.length; i++ )
                tags[i] = new XMLName( compilerTags[i] );
            assert tags != null;
        }
        return tags;
    }

    /**
     * The first match in index order wins; this returns null when no name is in the namespace.
     */
    private XMLName findNameWithNamespace( XMLName[] names, String namespace )
    {
        for( XMLName name : names )
		{
			if( name.getXmlNamespace().equals( namespace ) )
			{
				return name;
			}
		}
		return null;
    }

    public MXMLVersion getVersion()
    {
        assert version != null;
        return version;
    }

    /**
     * True for MXML 2009 and every later version.
     */
    public boolean isMXML4orLater()
    {
        if( version.compareTo( MXMLVersion.MXML_2009 ) >= 0 )
            return true;
        return false;
    }

    /**
     * MXML 4 or later in a project restricted to the SDK 4 mx components.
     */
    public boolean isMXML4MXOnly()
    {
        if( isMXML4orLater() && !isSpark() )
            return true;
        return false;
    }

    /**
     * Spark is only available if MXML4orLater() and also not SDK4MX.
     */
    public boolean isSpark()
    {
        // An SDK4-MX-only project disables spark even under MXML 2009.
        boolean isSpark = isMXML4orLater();
        IActionScriptProject sProject = FlexProjectManager.getActionScriptOrFlexProject( this.project );
        if( sProject != null && sProject.isSDK4MXOnlyProject() )
            isSpark = false;
        return isSpark;
    }

    public IMXMLCoreLanguage getCoreLanguage()
    {
        return coreLanguage;
    }
    
    public boolean isLanguageOrCoreTypeTag( XMLName name )
    {
        if( coreLanguage.isCoreDataType( name.toCompilerName() ) || coreLanguage.isLanguageTag( name.toCompilerName() ) )
            return true;
        return false;
    }

    public String getApplicationClassName()
    {
        // The spark or mx Application class is chosen by isSpark, not by the document version
        // alone.
        return isSpark() ? "spark.components.Application" : "mx.core.Application";
    }

    public String getWindowedApplicationClassName()
    {
        return isSpark() ? "spark.components.WindowedApplication" : "mx.core.WindowedApplication";
    }
    
    private MXMLVersion version;
    private String languageNamespace;
    private String languagePrefix;
    private String graphicsNamespace;
    private String graphicsPrefix;
    private IProject project;
    private IMXMLCoreLanguage coreLanguage;
}
