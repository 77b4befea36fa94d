package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.ServiceRegistry;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Factory with static methods for creating SDK dependent IBuilder implementations.
 *
 *  <pre>
 *  Builder implementations are registered with the ServiceRegistry under the interface
 *  IBuilder, keyed by the project class, for the following project types:
 *  
 *   1. ActionScriptProject
 *   2. FlexProject 
 *   3. FlexLibraryProject
 *   4. ApolloProject
 *   5. ApolloActionScriptProject
 *  </pre>
 * 
 */
public class BuilderFactory
{
	/**
	 * Runs once at class load, so these builders are registered before any factory method can look
	 * one up.
	 */
	static
	{
		register( ActionScriptProject.class, "com.adobe.flexbuilder.multisdk.compiler.internal.ASItemBuilder" );
		register( FlexProject.class, "com.adobe.flexbuilder.multisdk.compiler.FlexItemBuilder" );
		register( FlexLibraryProject.class, "com.adobe.flexbuilder.multisdk.compiler.internal.FlexLibraryItemBuilder");
		register( ApolloProject.class, "com.adobe.flexbuilder.multisdk.apollo.build.ApolloItemBuilder" );
		// Both AIR project types share one builder implementation.
		register( ApolloActionScriptProject.class, "com.adobe.flexbuilder.multisdk.apollo.build.ApolloItemBuilder" );
	}

    /**
     * Registration and lookup must both use this property name, or no builder is found.
     */
    private static final String PROJECT_CLASS_PROPERTY_NAME = "projectClass";
    
    
	/**
	 * Registers the fully qualified class name of the builder service for a project type.
	 * 
	 * @param projectClass who uses this builder
	 * @param compilerClass the implementation to register
	 */
	public static void register( Class<? extends IActionScriptProject> projectClass, String compilerClass )
	{
		// Only the class name is registered; the builder is created later through the project's
		// SDK.
		ServiceRegistry sRegistry = ServiceRegistry.getDefault();
		sRegistry.registerService( IBuilder.class, getPropertiesForProjectType( projectClass ), compilerClass );		
	}
	
	   private static Map<String, Object> getPropertiesForProjectType(Class<? extends IActionScriptProject> projectClass)
	    {
	        Map<String, Object> props = new HashMap<String,Object>();
	        
	        // The key is the exact project class, so a subclass of a registered type gets no match
	        // unless registered itself.
	        props.put(PROJECT_CLASS_PROPERTY_NAME, projectClass );
	        
	        return props;
	    }

	/**
	 * An external source such as validator can use the builder So it can call its specific
	 * method
	 * 
	 * @param setupData <code>IBuilderSetupConfig</code> object data to be used for
	 *                           compile
	 * @return ICompilerArgumentValidator The compiler, used for checking syntax and the status of
	 *                  the file
	 * @throws CoreException
	 * @throws FileNotFoundException
	 */
	public static ICompilerArgumentValidator createCompilerArgumentValidator( IBuilderSetupConfig setupData ) throws CoreException, FileNotFoundException 
	{
		// Keeps the SDK already in setupData rather than taking it from the project.
		return createBuilderWithData( setupData, false );
	}

	/**
	 * Returns null when no SDK is available, so callers must handle a null builder.
	 */
	private static IBuilder createBuilderWithData( IBuilderSetupConfig setupData, boolean shouldSetFlexSDK ) throws CoreException,
																										FileNotFoundException
	{
		IFlexSDK sdk1 = setupData.getFlexSDK();
		
		if( shouldSetFlexSDK )
		{
			// Replaces any SDK in setupData with the project's SDK and writes it back, so the
			// creation below uses it.
			sdk1 = setupData.getActionScriptProject().getProjectSettings().getFlexSDK();
			setupData.setFlexSDK( sdk1 );
		}
		
		if( sdk1 == null )
		{
			return null;
		}

		// Reads the SDK back from setupData; both paths leave sdk1 and this value the same.
		IBuilder compiler = setupData.getFlexSDK()
			.createSDKDependentImplementation
			( 
				IBuilder.class,
				getPropertiesForProjectType( setupData.getActionScriptProject().getClass() ),
				FlexSDKFeature.MXMLC			
			);

		ClassLoader savedCL = Thread.currentThread().getContextClassLoader();
		try 
		{
			// setup runs with the builder's own class loader as context loader, since it comes
			// from SDK dependent code.
			Thread.currentThread().setContextClassLoader(compiler.getClass().getClassLoader());
			compiler.setup(setupData);
			return compiler;
		} 
		finally 
		{
			// Always restored, even when setup throws, so the caller's thread keeps its original
			// loader.
			Thread.currentThread().setContextClassLoader(savedCL);
		}
	}


	/**
	 * An external source such as validator can use the IBuilder So it can call its specific
	 * method
	 * 
	 * @param setupData <code>IBuilderSetupConfig</code> object data to be used for
	 *                    compile
	 * @return IBuilder The compiler, used for checking syntax and the status of
	 *                  the file
	 * @throws CoreException
	 * @throws FileNotFoundException
	 */
	public static IBuilder createBuilder( IBuilderSetupConfig setupData ) throws CoreException,FileNotFoundException
	{	
		// Takes the SDK from the project settings, overriding any SDK already set in setupData.
		return createBuilderWithData( setupData, true );
	}
	
}
