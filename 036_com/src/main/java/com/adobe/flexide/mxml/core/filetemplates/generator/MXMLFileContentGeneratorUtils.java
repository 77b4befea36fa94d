package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.FileCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * Utility class for common operations over the mobile application generators.
 * Specifically, those related to handling of views.
 * 
 *
 */
public class MXMLFileContentGeneratorUtils
{	
	/**
	 * Shared mutable counter used by generateViewName for fallback names; it is reset and advanced
	 * by addViewsContentGenerators, so calls from two threads at once would interfere with each
	 * other.
	 */
	public static int viewPosition = 0;
    /**
     * Populate the given MXMLMobileApplicationContentGenerator's views with the 
     * given names, according to the given criteria.
     * 
     * For every view name:
     * <ul>
     * <li>Substitute illegal characters.</li>
     * <li>Make sure the name doesn't collide with any existing view.</li>
     * </ul>
     * 
     * @param appGenerator the application content generator
     * @param viewNames the name of views to be generated.
     */
    public static void addViewsContentGenerators(IMXMLMobileApplicationContentGenerator appGenerator, 
    		String[] viewNames )
    {
        // Views keep the order of viewNames, and viewPosition is 1 for the first label, so the
        // fallback name for the n-th label starts at "View" + n.
        List<IMXMLViewContentGenerator> views = new ArrayList<IMXMLViewContentGenerator>(viewNames.length);
        
        IProject eclipseProject = appGenerator.getProject().getProject();
        String applicationClassName = appGenerator.getActionScriptClassModel().getElementName();
        String packageName = appGenerator.getViewsPackageName();
        boolean multipleViews = appGenerator.hasMultipleSections();
        
        Set<String> viewList = new HashSet<String>();
        // Create a list of MXMLViewContentGenerators
        viewPosition = 0;
        for (String viewNavLabel : viewNames)
        {
        	viewPosition++;
            String componentName = generateViewName( appGenerator.getProject(), viewNavLabel, applicationClassName, packageName, multipleViews, viewList);
            
            //Add the newly created view to the viewlist
            viewList.add(packageName + "." +componentName);
            
            IMXMLViewContentGenerator view = createViewContentGenerator(componentName, viewNavLabel, eclipseProject, packageName);
                    
            views.add(view);
        }
        
        appGenerator.setViews(views);
        
    }
    
    
     /**
     *  Generates all of the views.
     * 
     * @param appGenerator
     *            the application content generator
     */
    public static IFile[] createViews( IMXMLMobileApplicationContentGenerator appGenerator,  IRunnableContext rcontext)
    {
    	List<IMXMLViewContentGenerator> views = appGenerator.getViews();
    	ArrayList<IFile> files = new ArrayList<IFile>();
    	for( IMXMLViewContentGenerator view : views)
    	{
    		IFile file = createView( view,rcontext);
    		if( file != null )
    		{
    			files.add( file );
    		}
    	}
    	return files.toArray(new IFile[]{});
    }
    
    /**
     * Returns null when the .mxml file already exists on disk, when FileCreator reports it exists,
     * or when creation fails (which is logged); createViews skips nulls.
     */
    public static IFile createView( IMXMLViewContentGenerator view, IRunnableContext rcontext)
    {
    	IFile createiFile = null;
        IPath filePathWithExtension = view.getActionScriptClassModel().getFolderPath().addTrailingSeparator();
        filePathWithExtension = filePathWithExtension.append( view.getActionScriptClassModel().getElementName() + ".mxml" );
        
        File javaFile = filePathWithExtension.toFile();
        
        // An existing view file is left untouched.
        if( javaFile.exists() ) 
        	return null;
        	
        String fileContent = view.generateFileContent();
        
        InputStream stream = null;
        try
        {
            // UTF-8 is always present in Java, so the platform-default fallback is not expected to
            // run.
            stream = new ByteArrayInputStream(fileContent.getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            stream = new ByteArrayInputStream(fileContent.getBytes());
        }
        FileCreator fc = new FileCreator(filePathWithExtension, stream);
        try
        {
            createiFile = fc.create( rcontext, false);
        }
        catch (FileCreator.FileAlreadyExistsException e)
        {
            // ignored
        }
        catch (FileCreator.FileCreatorException e)
        {
        	GlobalLog.log("Failed to create View " + filePathWithExtension.toOSString(), e);
        }
        	
        return createiFile;
    }

    public static String generateViewName(IProject project, String viewNavLabel, String applicationClassName, String packageName, boolean multipleViews, Set<String> viewList)
    {
        // With a single view the application class name is prefixed, so "Home" in app "Foo"
        // becomes "FooHomeView"; with multiple sections the label alone is used.
        String componentName = (multipleViews ? viewNavLabel : applicationClassName + viewNavLabel);
        
        // An empty name is kept as it is.
        if (componentName.length() > 0)
        {
            componentName = MXMLFileContentGeneratorFactory.getFileName(componentName, "mxml");
        }
        
         if(multipleViews){
        	 boolean multiSectionNamevalid =  MXMLFileContentGeneratorFactory.isValidFileName(componentName, "mxml");
        	 if( multiSectionNamevalid ){
        		 if (!componentName.endsWith("View")) {
        			 componentName += "View";
                 }
        		
        		 // Check if name of the view clashes with existing name.
        		 if( viewList != null && viewList.contains(packageName+"."+componentName) ) {
        			multiSectionNamevalid = false;
        		 }
        	 }
        	  if( !multiSectionNamevalid ){
        		  // The view name cannot be generated from the navigation label, so
        		  //  pick the next name View1, View2 .. that is not yet taken in the source folder.
        		  IActionScriptProject asProject = ActionScriptCore.getProject(project);
        		  String fileName = (packageName != null &&  packageName.length() > 0) ? packageName + '/' : "";
        		  // Starts at the current viewPosition and increments the shared counter past
        		  // every existing file, so later views continue from the advanced number instead
        		  // of reusing it. Only files on disk are checked here, not viewList.
        		  componentName = "View" + viewPosition;
        		  fileName += componentName + ".mxml";
        		  while( asProject.getMainSourceContainer().getFile(new Path(fileName)).exists() ){
        			  componentName = "View" + (++viewPosition);
        			  fileName = (packageName != null &&  packageName.length() > 0) ? packageName + '/' : "";
        			  fileName += componentName + ".mxml";
        		  }
        	  }
         }
         // Append "View" to viewnames for single view application template
         else if (!componentName.endsWith("View")) {
             componentName += "View";
         }
        return componentName;
    }


    public static IMXMLViewContentGenerator createViewContentGenerator(
			String componentName, String title, IProject eclipseProject, String packageName) {
		IMXMLViewContentGenerator view = MXMLFileContentGeneratorFactory
                .newMXMLViewContentGenerator();
        view.getActionScriptClassModel().setElementName(componentName);
        
        view.setTitle( title, false );
        view.setProject(eclipseProject);
        view.getActionScriptClassModel().setPackageName(packageName);
        return view;
	}
}
