/*
 * Starts the code model when its OSGi bundle starts and shuts it down when the bundle stops. start
 * finds a product bridge in the extension registry and hands it to activate. activate uses the
 * bridge to choose a configuration and to put the project manager, registrar and workspace
 * specification into CMFactoryInternal. It then registers the index factories and, when MXML is
 * parsable, the decorators and information stores. The bridge, bundle and configuration sit in
 * static fields so the static create and get methods can reach them from anywhere. deactivate
 * undoes activation once, guarded by an instance flag.
 */
package com.adobe.flexbuilder.codemodel;

import org.apache.flex.compiler.tree.as.decorators.SymbolDecoratorProvider;
import com.adobe.flexbuilder.codemodel.internal.as.indices.ASDocCommentIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.ClassInheritanceIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.ClassNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.EventAttributeIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.FunctionNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.IndexLogger;
import com.adobe.flexbuilder.codemodel.internal.as.indices.InstanceOfIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.InterfaceNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.NamespaceIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.QualifiedNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.StyleAttributeIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.TagInformationIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.VariableNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.as.indices.VisibleComponentIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.ICMActivator;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.IWorkspaceSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.internal.search.SearchIndexManager;
import com.adobe.flexbuilder.codemodel.mxml.Flex3ApplicationDecorator;
import com.adobe.flexbuilder.codemodel.mxml.Flex3InformationStore;
import com.adobe.flexbuilder.codemodel.mxml.Flex4ApplicationDecorator;
import com.adobe.flexbuilder.codemodel.mxml.Flex4InformationStore;
import com.adobe.flexbuilder.codemodel.mxml.FlexComponentSetResolver;
import com.adobe.flexbuilder.codemodel.project.IRegistrar;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CMCoreActivator implements BundleActivator, ICMActivator
{
    /**
     * Set by start and cleared by stop, so getBundle returns null outside the bundle's active
     * life.
     */
    private static Bundle fBundle;
    /**
     * Written by both start and activate, and read by each static create method.
     */
    private static ICMProductBridge fBridge;
    /**
     * Never null once activate has run, because a bridge that supplies no configuration falls back
     * to StandardConfiguration.
     */
    private static ICMConfiguration fConfiguration;

    /**
     * True from activate until deactivate has run, so stop followed by another deactivate call
     * shuts the shared services down only once.
     */
    private boolean fNeedsDeactivation = false;
    
    public void start(BundleContext context) throws Exception
    {
        fBundle = context.getBundle();
        
        ICMProductBridge productBridge = this.getProductBridge();
        
        // Checked only when assertions are enabled; otherwise a null bridge reaches activate and
        // fails at bridge.getConfiguration() with a NullPointerException.
        assert (productBridge != null) : "Unable to find product bridge!!!";
        
        fBridge = productBridge;
        
        // Initialize the CodeModel
        activate(fBridge);
    }
    
    /**
     * Delegates to the bridge on every call, and throws NullPointerException if neither start nor
     * activate has set it yet.
     */
    public static IWorkspaceSpecification createWorkspaceSpecification()
    {
    	return fBridge.createWorkspaceSpecification();
    }
    
    public static IRegistrar createRegistrar()
    {
        return fBridge.createRegistrar();
    }
    
	public static ProjectManager createProjectManager()
    {
        return fBridge.createProjectManager();
    }
    
    public static ICMConfiguration getConfiguration()
    {
        return fConfiguration;
    }
    
    /* -------------------------------------------------------------------------------------------- */
    /*      ACCESS THE BRIDGE PROVIDED BY THE UI BUILDER CLIENT                                     */
    /* -------------------------------------------------------------------------------------------- */
    
    public ICMProductBridge getProductBridge()
    {
    	IExtensionRegistry registry = RegistryFactory.getRegistry();
    	IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.codemodel.FlashCompilerIDEBridge");
    	
    	// Returns the first element named "bridge" whose class attribute builds an
    	// ICMProductBridge. An element that throws CoreException while loading, or that yields
    	// another type, is skipped and the loop goes on.
    	for (int j = 0; j < elements.length; j++)
    		if (elements[j].getName().equals("bridge"))
    			try
    			{
	    			Object extension = elements[j].createExecutableExtension("class");
                    if (extension instanceof ICMProductBridge)
                        return (ICMProductBridge) extension;
                    
                } catch (CoreException e) {}
    	
    	// Without a bridge many of the CM apis will not work.
    	assert (false) : "Unable to find product bridge, many CM apis will not work!!!";

        // Reached when no element qualifies, including when the extension point has no
        // contributions; start then passes this null on.
        return null;
    }
    
    public void stop(BundleContext context) throws Exception
    {
    	// Skipped when activate never ran, so stopping a bundle whose start failed early does not
    	// touch factory state that was never set.
    	if (fNeedsDeactivation)
    		deactivate();
    	
        fBundle = null;   
    }
    
    public static Bundle getBundle()
    {
        return fBundle;
    }    
    
    public void activate(ICMProductBridge bridge)
    {
        fBridge = bridge;
        fConfiguration = bridge.getConfiguration();
        if (fConfiguration == null)
        {
            // fall back to the standard configuration
           fConfiguration = new StandardConfiguration();
        }

       // An exception while installing these providers is swallowed. Activation goes on with
       // whatever providers were set before the failure.
       try {
    	    // initialize CodeModelFactory static providers
    	    CMFactoryInternal.setSearchIndexManager(SearchIndexManager.getManager());
    	    CMFactoryInternal.setProjectManager (bridge.createProjectManager());
    	    CMFactoryInternal.setRegistrar (bridge.createRegistrar());
    	    CMFactoryInternal.setWorkspaceSpecification(bridge.createWorkspaceSpecification());
        } catch (Exception e) {
        }
        
        // Set even if the provider setup above threw, so deactivate will still attempt the
        // shutdown.
        fNeedsDeactivation = true;

        // The application decorators, the tag, style and event indexes and the information stores
        // are all registered only when the configuration says MXML is parsable.
        if(fConfiguration.isParsable(ICMConfiguration.Parsable.MXML)) {
            // register the application decorators with the SymbolDecoratorProvider
            SymbolDecoratorProvider.getProvider().addVariableTypeDecorator(new Flex3ApplicationDecorator());
            SymbolDecoratorProvider.getProvider().addVariableTypeDecorator(new Flex4ApplicationDecorator());
        }

        // register all index factories
        ClassNameIndexFactory.initialize();
        if (fConfiguration.isParsable(ICMConfiguration.Parsable.MXML))
        	TagInformationIndexFactory.initialize();
        ClassInheritanceIndexFactory.initialize();
        PackageNameIndexFactory.initialize();
        InterfaceNameIndexFactory.initialize();
        VisibleComponentIndexFactory.initialize();
        if (fConfiguration.isParsable(ICMConfiguration.Parsable.MXML))
        {
        	StyleAttributeIndexFactory.initialize();
        	EventAttributeIndexFactory.initialize();
        }      
        VariableNameIndexFactory.initialize();
        FunctionNameIndexFactory.initialize();
        NamespaceIndexFactory.initialize();
        IndexLogger.initialize();
        InstanceOfIndexFactory.initialize();
        // The ASDoc index is always initialized, but it is told whether ASDoc parsing is enabled.
        ASDocCommentIndexFactory.initialize(fConfiguration.isParsable(ICMConfiguration.Parsable.ASDOC));
        // All index factories are registered before the search index manager is initialized with
        // the configuration.
        QualifiedNameIndexFactory.initialize();

        // initialize the search index manager
        CMFactoryInternal.getSearchIndexManager().initialize(fConfiguration);
        
        // add information stores to the component set resolver
        if (fConfiguration.isParsable(ICMConfiguration.Parsable.MXML))
        {
        	// Both stores take the compiler workspace from CMFactoryInternal, which the provider
        	// setup above filled in.
        	FlexComponentSetResolver.getResolver().addInformationStore(new Flex3InformationStore(CMFactoryInternal.getCompilerWorkspace()));
        	FlexComponentSetResolver.getResolver().addInformationStore(new Flex4InformationStore(CMFactoryInternal.getCompilerWorkspace()));
        }
    }

    public void deactivate()
    {
    	if (fNeedsDeactivation)
        {
    		// Projects are closed while holding the shared code model lock, the same lock
    		// CodeModelSupport.getDefaultProject holds while it reads the last project.
    		synchronized (CMFactoryInternal.getLockObject())
    		{
    			// delete all projects in the code model
    			CMFactoryInternal.getManager().projectsClosed();
    		}
    		// The search and SWC managers shut down after the projects close, and the compiler
    		// workspace is closed last.
    		CMFactoryInternal.getSearchIndexManager().shutdown();
    		CMFactoryInternal.getSwcManager().shutdown();
    		
    		// Delete the compiler workspace
    		CMFactoryInternal.getManager().getCompilerWorkspace().close();
            
    		// Reset so that a second call does nothing until activate runs again.
    		fNeedsDeactivation = false;
        }
    }
}
