/*
 * Holds the code model's process-wide singletons in static fields, each either created on first
 * get or installed once through a setter. The project manager, workspace specification and
 * registrar setters throw if a value is already present, so they must run before anything reads or
 * creates that value. getCompilerWorkspace and the import target factory both go through
 * getManager, which creates a default project manager when none was installed. CODEMODEL_LOCK is a
 * separate monitor that callers synchronize on themselves, distinct from the class monitor used by
 * the synchronized getters.
 */
package com.adobe.flexbuilder.codemodel.internal.common;

import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.internal.as.indices.IndexRegistry;
import com.adobe.flexbuilder.codemodel.internal.project.CodeChangeProxy;
import com.adobe.flexbuilder.codemodel.internal.project.IWorkspaceSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.internal.swc.SwcManager;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLClassBridgeFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXML3LanguageSupport;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXML4LanguageSupport;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLCoreLanguageManager;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IRegistrar;
import com.adobe.flexbuilder.codemodel.project.ISearchIndexManager;

import org.eclipse.core.runtime.IPath;

public class CMFactoryInternal
{
    private static ProjectManager sfManager = null;
    /**
     * Monitor shared by code-model callers; getLockObject hands it out and hasLockObject tests
     * whether the current thread holds it.
     */
    private static final Object CODEMODEL_LOCK = new Object();
    private static ASIdentifierAnalyzer sfKeywordStore = null;
    private static ImportTargetFactory fImportFactory = null;
    private static CodeChangeProxy sfCodeChangeProxy = null;

    private static SwcManager sfSwcManager = null;
    
    private static IndexRegistry sfIndexRegistry = null;

    private static IRegistrar sfRegistrar = null;
    
    private static IWorkspaceSpecification fWorkspace;

    private static ISearchIndexManager sfSearchManager;
    
    /**
     * Creates a default ProjectManager on first call, after which setProjectManager can no longer
     * succeed.
     */
    public static synchronized ProjectManager getManager() 
    {
        if(sfManager == null)
        {
            sfManager = new ProjectManager();
        }
        
        return sfManager;
    }
    
    public static void setProjectManager(ProjectManager manager) throws Exception
    {
        // One-shot: installing a manager fails with a plain Exception if one exists, including one
        // created earlier by getManager.
        if(sfManager != null) throw new Exception();
        sfManager = manager;
    }
    
    /**
     * Get the object used for locking in the CodeModel.
     * @return The object.
     */
    public static final Object getLockObject()
    {
        return CODEMODEL_LOCK;
    }
    
    /**
     * Return if the calling thread has the lockObject.
     * @return True if the calling thread has the lock.
     */
    public static final boolean hasLockObject()
    {
        // True only while the current thread is inside a synchronized block on CODEMODEL_LOCK;
        // holding the class monitor does not count.
        return Thread.holdsLock(CODEMODEL_LOCK);
    }
    
    /**
     * Get the object that keeps information about the workspace.
     * @return The information about the workspace
     */
    public static synchronized IWorkspaceSpecification getWorkspace()
    {
        // Null until setWorkspaceSpecification has been called; no default is created.
        return fWorkspace;
    }
    
    /**
     * Set the object that keeps information about the workspace.
     * @param specification
     */
    public static void setWorkspaceSpecification(IWorkspaceSpecification specification) throws Exception
    {
        // The specification can be set once; a second call throws and leaves the first value in
        // place.
        if(fWorkspace != null) throw new Exception();
        
        fWorkspace = specification;
    }

    /**
     * Get the ASIdentifierAnalyzer.
     * 
     * @return The ASIdentifierAnalyzer
     */
    public static ASIdentifierAnalyzer getASIdentifierAnalyzer()
    {
        // Creates the shared analyzer on first use; ASIdentifierAnalyzer.isValidFileName calls
        // back here for its keyword check.
        if(sfKeywordStore == null)
        {
            sfKeywordStore = new ASIdentifierAnalyzer();
        }
        return sfKeywordStore;
    }
    
    /**
     * Get the CodeChangeProxy.
     * 
     * @return The CodeChangeProxy
     */
    public static CodeChangeProxy getCodeChangeProxy()
    {
        // Built on first request and then reused for every caller.
        if(sfCodeChangeProxy == null) 
        {
            sfCodeChangeProxy = new CodeChangeProxy();
        }

        return sfCodeChangeProxy;
    }
    
    /**
     * Get the SwcManager.
     * @return The SwcManager
     */
    public static synchronized SwcManager getSwcManager()
    {
        if ( sfSwcManager == null )
        {
            sfSwcManager = new SwcManager();
        }
        
        return sfSwcManager;
    }
    
    /**
     * Get the compiler IWorkspace.
     * @return IWorkspace
     */
    public static IWorkspace getCompilerWorkspace()
    {
        // Goes through getManager, so a call before setProjectManager creates the default manager
        // and makes a later install fail.
        return CMFactoryInternal.getManager().getWorkspace();
    }
    
    /**
     *  Registers the MXML 2009 and MXML 2006 language support on first use.
     */

    private static MXMLCoreLanguageManager mxmlLanguageManager = null;

    public static synchronized MXMLCoreLanguageManager getMXMLLanguageManager()
    {
        // Both MXML versions are registered once, the first time the manager is requested.
        if( mxmlLanguageManager == null )
        {
            mxmlLanguageManager = new MXMLCoreLanguageManager();
            
            // MXML 2009 pairs MXML4LanguageSupport with a factory that makes a new
            // MXML4ClassBridge for each source path.
            mxmlLanguageManager.registerMXMLLanguage( MXMLVersion.MXML_2009, new MXML4LanguageSupport(),
                            new IMXMLClassBridgeFactory()
                                        {
                                            @Override
                                            public MXMLClassBridge createClassBridge( final IPath aSourceFilePath )
                                            {
                                                return new MXML4ClassBridge( aSourceFilePath );
                                            }
                                        } );
            
            // MXML 2006 uses MXML3LanguageSupport and builds a plain MXMLClassBridge for each
            // source path.
            mxmlLanguageManager.registerMXMLLanguage( MXMLVersion.MXML_2006, new MXML3LanguageSupport(),
                            new IMXMLClassBridgeFactory()
                                        {
                                            @Override
                                            public MXMLClassBridge createClassBridge( final IPath aSourceFilePath )
                                            {
                                                return new MXMLClassBridge( aSourceFilePath );
                                            }                    
                                        } );
            
        }
        
        return mxmlLanguageManager;
    }

    public static IndexRegistry getIndexRegistry()
    {
        if (sfIndexRegistry == null)
        {
            sfIndexRegistry = new IndexRegistry();
        }

        return sfIndexRegistry;
    }

    public static IRegistrar getRegistrar()
    {
        // Null until setRegistrar installs one.
        return sfRegistrar;
    }
    
    public static void setRegistrar(IRegistrar registrar) throws Exception
    {
        // Like the other one-shot setters, a second registrar is rejected with an Exception.
        if(sfRegistrar != null) throw new Exception();
        sfRegistrar = registrar;
    }
    
    public static IImportTargetFactory getImportTargetFactory()
    {
        if(fImportFactory == null)
        {
            // The factory holds no state of its own; each lookup reads the workspace from the
            // project manager.
            fImportFactory = new ImportTargetFactory();
        }
        return fImportFactory;
    }
    
    public static ISearchIndexManager getSearchIndexManager()
    {
        return sfSearchManager;
    }
    
    public static void setSearchIndexManager(ISearchIndexManager searchManager)
    {
        // Unlike the project manager, workspace and registrar, this value has no guard and may be
        // replaced or cleared with null at any time.
        sfSearchManager = searchManager;
    }

}
