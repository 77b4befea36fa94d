/*
 * Creates builders by looking up a project's class in a static registry of builder classes. The
 * static initializer loads three project classes and three builder classes by name and registers
 * each pair. A missing class is rethrown as NoClassDefFoundError, so the whole factory fails to
 * initialize. createBuilder looks up the builder class for the project's exact runtime class,
 * instantiates it through its no-argument constructor and calls setup on it before returning.
 */
package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuilderFactory
{
    /**
     * Maps project Class to builder Class. Lookup is by exact class, so a subclass of a registered
     * project class finds no entry.
     */
    private static Map registry = new HashMap();
    
    /**
     * Registering the same project class again replaces the earlier builder class.
     */
    public static void register( Class project, Class builder )
    {
        registry.put( project, builder );
    }

    /**
     * createBuilder calls setup. BuilderManager calls loadState when it caches a builder and calls
     * saveState then dispose when the project closes, or only dispose when it is deleted.
     */
    public static interface IBuilder
    {
         public void setup( IActionScriptProject project, IFile file ) throws FileNotFoundException;
         public CompileResult build( IProblemManager pMgr, boolean full, IProgressMonitor monitor, boolean doingInvalidate ) throws CoreException, IOException;
        public void saveState() throws IOException;
        public boolean needsHtml();
        public void loadState();
        public void dispose();
    }
    
    /**
     * Static fields start null, so each null check in the static block loads its class during
     * class initialization.
     */
    static Class actionScriptProjectClass;
    static Class asApplicationBuilderClass;
    
    static Class flexProjectClass;
    static Class flexApplicationBuilderClass;
    
    static Class flexLibraryProjectClass;
    static Class flexLibraryBuilderClass;
    

    static 
    { 
        // tmp carries each loaded class from its try block to the field assignment.
        Class tmp; 
        if (actionScriptProjectClass == null) 
        { 
            try 
            { 
                tmp = Class.forName( "com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject" );
            } 
            catch ( ClassNotFoundException e ) 
            {
                // Throwing an Error aborts class initialization, and any later use of
                // BuilderFactory then also fails with NoClassDefFoundError.
                throw new NoClassDefFoundError( e.getMessage() ); 
            }        
            actionScriptProjectClass = tmp; 
        } 
  
        if ( asApplicationBuilderClass == null ) 
        { 
            try 
            { 
                tmp = Class.forName( "com.adobe.flexbuilder.project.compiler.internal.ASApplicationBuilder" ); 
            } 
            catch (ClassNotFoundException e) 
            {
                throw new NoClassDefFoundError( e.getMessage() ); 
            } 
            asApplicationBuilderClass = tmp; 
        } 
         
        // ActionScript projects are built by ASApplicationBuilder.
        register( actionScriptProjectClass, asApplicationBuilderClass );
        
        if ( flexProjectClass == null )
        {
            try 
            { 
                tmp = Class.forName( "com.adobe.flexbuilder.project.internal.FlexProject" ); 
            } 
            catch (ClassNotFoundException e) 
            {
                throw new NoClassDefFoundError( e.getMessage() ); 
            } 
            flexProjectClass = tmp; 
        }

        if ( flexApplicationBuilderClass == null )
        {
            try { 
                tmp = Class.forName( "com.adobe.flexbuilder.project.compiler.FlexApplicationBuilder" ); 
            } 
            catch (ClassNotFoundException e) 
            {
                throw new NoClassDefFoundError( e.getMessage() ); 
            } 
            flexApplicationBuilderClass = tmp; 
        }
        
        // FlexApplicationBuilder extends ASApplicationBuilder without adding members, so Flex
        // projects get the same build behaviour.
        register( flexProjectClass, flexApplicationBuilderClass );
        
        if ( flexLibraryProjectClass == null )
        {
            try 
            {
                tmp = Class.forName( "com.adobe.flexbuilder.project.internal.FlexLibraryProject" );
            }
            catch ( ClassNotFoundException e )
            {
                throw new NoClassDefFoundError( e.getMessage() );
            }
            flexLibraryProjectClass = tmp;
        }
        
        if ( flexLibraryBuilderClass == null )
        {
            try 
            {
                tmp = Class.forName( "com.adobe.flexbuilder.project.compiler.internal.FlexLibraryBuilder" );
            }
            catch ( ClassNotFoundException e )
            {
                throw new NoClassDefFoundError( e.getMessage() );
            }
            flexLibraryBuilderClass = tmp;
        }
        
        // Library projects get their own builder class, FlexLibraryBuilder.
        register( flexLibraryProjectClass, flexLibraryBuilderClass );
    }
    
    public static IBuilder createBuilder( IActionScriptProject project, IFile file ) 
    	throws FileNotFoundException, InstantiationException, IllegalAccessException
    {
        // An unregistered project class yields null from the map, and the cast and call then throw
        // NullPointerException. InstantiationException and IllegalAccessException from newInstance
        // reach the caller.
        IBuilder builder = (IBuilder) ((Class)registry.get( project.getClass() )).newInstance();
        // setup runs before the builder is returned, so callers receive either a configured
        // builder or a FileNotFoundException.
        builder.setup( project, file );
        return builder;
    }
}
