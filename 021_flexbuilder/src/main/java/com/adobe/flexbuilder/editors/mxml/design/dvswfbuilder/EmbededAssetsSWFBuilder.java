/*
 * Builds a SWF from the embedded assets that the active MXML design view references, so the design
 * view can show them. build() takes the project from the active editor and asks that editor's
 * EmbedInstanceManager to write its assets file. It then runs a compile under the workbench busy
 * cursor. When the manager asks for the transcoder, the runnable writes two ActionScript files: a
 * package of transcoded embed classes, and a class foo that declares one field of each class so
 * the compile links them. Compile errors pass through ProblemMapping, which maps lines of the
 * generated assets file back to the original embed references. The outcome is stored in
 * m_compileResult, which build() returns.
 */
package com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder;

import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IProblemTransform;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.StyleProblem;
import com.adobe.flexbuilder.project.lowlevelcompiler.Compiler;
import com.adobe.flexbuilder.project.lowlevelcompiler.CompilerState;
import com.adobe.flexbuilder.project.lowlevelcompiler.ICompilerState;

import flex2.compiler.Logger;
import flex2.compiler.Transcoder;
import flex2.compiler.TranscoderException;
import flex2.compiler.as3.EmbedUtil;
import flex2.compiler.common.LocalFilePathResolver;
import flex2.compiler.common.PathResolver;
import flex2.compiler.common.SinglePathResolver;
import flex2.compiler.config.ConfigurationException;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.util.ThreadLocalToolkit;
import flex2.tools.API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;

/**
 * This class generated the SWF for the embeded assets, so that the SWF can be displayed in the design view grid columns
 *
 */

@SuppressWarnings("restriction")
public class EmbededAssetsSWFBuilder {
    /**
     * Project to compile. It is set by build() from the active editor and also by the path
     * resolver's constructor, and it is read throughout the runnable.
     */
    private IActionScriptProject m_ASProjectToBuild;
	/**
	 * Supplies the generated file paths, the file-to-reference and reference-to-classname maps,
	 * and the reverse line lookup that ProblemMapping uses.
	 */
	private EmbedInstanceManager m_embedInstanceManager;
	/**
	 * Written only inside the runnable and returned by build(); if the runnable never runs, it
	 * keeps its value from an earlier call, which starts as false.
	 */
	private boolean m_compileResult;
    /**
     * Resolves a path to a LocalFile only when the path is absolute and the file exists on disk;
     * every other path yields null.
     */
    private class EmbeddedAssetsSWFPathResolver implements
			SinglePathResolver {
		
		/**
		 * The project is stored into the enclosing builder's field, not into the resolver itself.
		 */
		public EmbeddedAssetsSWFPathResolver(IActionScriptProject proj) {
        	m_ASProjectToBuild = proj;
		}
		
		private VirtualFile getVirtualFile(File path) throws ConfigurationException {
			VirtualFile virt = path != null && path.exists() ? new LocalFile(path.getAbsoluteFile())
					: null;
			return virt;
		}
        
		@Override
		public VirtualFile resolve(String arg0) {
            // A relative path leaves file null, which getVirtualFile turns into null; a
            // ConfigurationException is also reported as null.
            File file = null;
			Path path = new Path(arg0);
            if (path.isAbsolute())
            {
                file = path.toFile();
            }
            
			try {
				return getVirtualFile(file);
			} catch (ConfigurationException e) {
			}
			return null;
		}
	}
    /**
     * This class tells the compiler how to map its error messages to ones that are relative to the MXML file or assets file being compiled
     */
    public class ProblemMapping implements IProblemTransform
    {
    	private EmbedInstanceManager m_embedInstanceManager;
        public ProblemMapping(EmbedInstanceManager mgr)
        {
    		m_embedInstanceManager = mgr;
        }
        public Problem transform(Problem problem)
        {
            IPath errorSourceFilePath = problem.getSourceFilePath();
            // Only problems whose source path string equals the generated assets file path are
            // rewritten; all others are returned unchanged.
            if(errorSourceFilePath != null && m_embedInstanceManager.getGeneratedAssetsFilePath().toString().equals(errorSourceFilePath.toString()))
            {
            	// A line of -1 marks a problem with no line. A real line is looked up in the
            	// manager and replaced by the original file name and line, with column 0 and no
            	// source text.
            	if(problem.getLine() != -1)
            	{
	                EmbedInstanceManager.EmbedReference ref = m_embedInstanceManager.getReferenceForGeneratedLine(new Long(problem.getLine()));
	                return new StyleProblem(problem.getSeverity(), problem.getProject(), problem.getResources(), new Path(ref.getFileName()), (int) ref.getLineNumber(), 0, problem.getMessage(), null);
            	}
            	else
            	{
	                // A problem with no line keeps the generated path and line but is attached to
	                // the project resource.
	                return new StyleProblem(problem.getSeverity(), problem.getProject(), new IResource[] {problem.getProject()} , problem.getSourceFilePath(), problem.getLine(), problem.getColumn(), problem.getMessage(), problem.getSource());
            	}
            }
            else
            {
                return problem;
            }
        }
        
        //Need to return a unique string that doesn't change between launches.
        public String getUniqueIdentifier()
        {
            return new String("Unique Error ID String");
        }
    }
	
	public EmbededAssetsSWFBuilder(EmbedInstanceManager embedInstanceManager)
	{
		m_embedInstanceManager = embedInstanceManager;
	}
	
	@SuppressWarnings(value = { "restriction" })
	public boolean build()
	{
		// Stays null unless the active editor edits a workspace file that belongs to an
		// ActionScript or Flex project.
		IActionScriptProject inputProject = null;
		IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = workBenchWindow.getActivePage();
		IEditorPart currentEditor = activePage.getActiveEditor();
		
		if (currentEditor != null && currentEditor.getEditorInput() instanceof FileEditorInput) 
		{
			FileEditorInput input = (FileEditorInput) currentEditor.getEditorInput();
			
			inputProject = FlexProjectManager.getActionScriptOrFlexProject(input.getFile());
			if (inputProject != null) {
		        try 
				{          
		            m_ASProjectToBuild = inputProject;
				}
				catch (Exception e) 
				{
					
				}
			}
		}
		// The manager used here comes from the editor's design view, not from the
		// m_embedInstanceManager field passed to the constructor.
		if (currentEditor != null && currentEditor instanceof MXMLEditor) {
			MXMLDesignEditor designEditor = ((MXMLEditor)currentEditor).getDesignEditor();
			EmbedInstanceManager mgr = designEditor.getEmbedInstanceManager();
			mgr.generateDesignViewEmbededAssetsFile(inputProject);
		}


		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

		try 
		{
			// busyCursorWhile blocks until the runnable finishes; its checked exceptions are
			// swallowed by the outer catch, leaving m_compileResult as it was.
			progressService.busyCursorWhile(new IRunnableWithProgress() {

				// Runs under the progress service's busy cursor. Failures are printed and
				// the build is reported as failed.
				public synchronized void run(IProgressMonitor monitor) {
			        try {
						// The path resolver is installed per thread through ThreadLocalToolkit
						// before the compiler state is created, so the compile resolves absolute
						// paths through EmbeddedAssetsSWFPathResolver.
						PathResolver resolver = new PathResolver();
						resolver.addSinglePathResolver(new EmbeddedAssetsSWFPathResolver(m_ASProjectToBuild));
						ThreadLocalToolkit.setPathResolver(resolver);
						
						IPath dvEmbeddedAssetsReferencesPath = m_embedInstanceManager.getGeneratedReferencesFilePath();
						// The cast requires that the manager's generated assets path be a Path
						// instance; any other IPath throws, and the catch below records a failed
						// build.
						IPath[] extraSourceFiles = new Path[] {(Path) m_embedInstanceManager.getGeneratedAssetsFilePath()};	
						IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
						IPath path = new Path ("FRAMEWORKS");
	                    // Both library paths come from the FRAMEWORKS workspace path variable plus
	                    // libs/framework.swc and libs/playerglobal.swc.
	                    String frameworksDir = pathVariableManager.resolvePath(path.append("libs").append("framework.swc")).toString();
	                    IClassPathEntry frameworksPath = ClassPathEntryFactory.newEntry(frameworksDir);
                        String playerglobalPath  = pathVariableManager.resolvePath(path.append("libs").append("playerglobal.swc")).toString();                        
	                    IClassPathEntry playerglobalSwc = ClassPathEntryFactory.newEntry(playerglobalPath);
	                    playerglobalSwc.setLinkType(2);
	                    IClassPathEntry projectPath  = ClassPathEntryFactory.newEntry(m_ASProjectToBuild.getProject().getLocation().toString());
	                    IClassPathEntry projectSrcPath  = ClassPathEntryFactory.newEntry(m_ASProjectToBuild.getSourceContainer().getLocation().toString());
	                    IClassPathEntry[] libPaths = {playerglobalSwc, frameworksPath};
	                    String compilerArguments = "";
	                    // The references file is the main source, the assets file is an extra
	                    // source, the project root is the source path, and the two SWCs are
	                    // libraries.
	                    ICompilerState compilerState = Compiler.createCompilerState(dvEmbeddedAssetsReferencesPath, extraSourceFiles, new IClassPathEntry[]{projectPath}, libPaths, compilerArguments);
	                    
	                    boolean bFileGenerated=false;
	                    
	                    // When the transcoder is not used, bFileGenerated stays false, no compile
	                    // runs, and the result depends only on the fresh problem manager.
	                    if(m_embedInstanceManager.useTranscoder())
	                    {
	                    	//Generate the AS file containing the embed line for the design view
	                    	bFileGenerated = generateEmbeddedAssetFile(projectSrcPath, compilerState);
	                    }
		
		                IPath releaseSWFOutputPath = pathVariableManager.resolvePath(m_embedInstanceManager.getGeneratedAssetsSWFPath());
		
		                IProblemManager errorLogger = Compiler.createProblemManager(m_ASProjectToBuild.getProject(), null, new ProblemMapping(m_embedInstanceManager));
                        // Style-problem markers left on the project by earlier builds are removed
                        // before this build reports its own.
                        errorLogger.clearMarkers(new IResource[] {m_ASProjectToBuild.getProject()}, StyleProblem.STYLE_PROBLEM_MARKER);
		
		                // Compiling is skipped when no embed class was produced, because foo would
		                // then declare nothing.
		                if (bFileGenerated)
		                {
		                    Compiler compiler = com.adobe.flexbuilder.project.lowlevelcompiler.Compiler.getDefault();
		                    // The output path is split into its folder and file name for the
		                    // compiler.
		                    compiler.compile(compilerState, errorLogger, releaseSWFOutputPath.removeLastSegments(1),
		                                     releaseSWFOutputPath.lastSegment(), null, true, monitor);
		                }

						if (errorLogger.hasProblems()) 
						{
							m_compileResult = false;
						}
						else
						{
							m_compileResult = true;
						}
                	}	
			        catch (Exception e)
			        {
			        	m_compileResult = false;
			        	System.out.println(e.toString());
			        }
				}
				
				private boolean generateEmbeddedAssetFile(IClassPathEntry projectSrcPath, ICompilerState compilerState)
				{
					// The cast assumes that Compiler.createCompilerState returns a CompilerState,
					// whose configuration the transcoders need.
					CompilerState state = (CompilerState)compilerState;
	                Transcoder[] transcoders = API.getTranscoders(state.getConfiguration());
	                Writer dvGeneratedAssetsWriter;
	                Writer dvGeneratedAssetsReferencesWriter;
	                long generatedLineNumber=0;
	                int generatedClassNameCount = 1;
	                boolean bFileGenerated=false;
					try
					{
						// FileOutputStream truncates both generated files, so stale contents from
						// a previous build never survive.
						dvGeneratedAssetsWriter = new OutputStreamWriter(new FileOutputStream(m_embedInstanceManager.getGeneratedAssetsFilePath().toOSString()), "UTF-8");
						dvGeneratedAssetsReferencesWriter = new OutputStreamWriter(new FileOutputStream(m_embedInstanceManager.getGeneratedReferencesFilePath().toOSString()), "UTF-8");

						generatedLineNumber++;
						//write import declarations to the foo class

						dvGeneratedAssetsReferencesWriter.write("package { import flash.display.*;\n");
						dvGeneratedAssetsReferencesWriter.write("public class foo extends Sprite { \n");
						generatedLineNumber += 2;

		                Iterator iter = m_embedInstanceManager.getFileToRefMap().keySet().iterator();
		                
		                // generatedClassNameCount is an int passed by value, so the numbering done
		                // inside generateAssetClasses does not come back here.
		                bFileGenerated = generateAssetClasses(projectSrcPath, state, transcoders,
								generatedClassNameCount, dvGeneratedAssetsWriter,
								dvGeneratedAssetsReferencesWriter, iter);
						generatedLineNumber += 1;
						dvGeneratedAssetsReferencesWriter.write("}\n"); //end the foo class
						dvGeneratedAssetsReferencesWriter.write("}\n");//end the package
						dvGeneratedAssetsReferencesWriter.close();
						// The refresh flag is cleared only after the references file is written
						// and closed; an exception above skips this line.
						m_embedInstanceManager.writtenFileRefreshRequired = false;
					} 
					catch (Exception e)
					{
			        	System.out.println(e.toString());
					}
	                return bFileGenerated;
				}

				// Writes every embed class into the assets file in one package and adds a typed
				// field for each to foo. It returns true only if at least one class body was
				// written.
				private boolean generateAssetClasses(IClassPathEntry projectSrcPath,
						CompilerState state, Transcoder[] transcoders,
						int generatedClassNameCount, Writer dvGeneratedAssetsWriter,
						Writer dvGeneratedAssetsReferencesWriter, Iterator iter) throws IOException 
				{
					HashMap importMap = new HashMap();
					String importStr = "";
					String classesCodeStr = "";
					boolean bFileGenerated=false;
					
	                // With no files in the map, the truncated assets file is closed empty and
	                // false is returned.
	                if (iter.hasNext())
	                {
	                	//write all the embeded class declarations and all the imports needed by them
                		//(duplicate imports are automatically removed)
		                dvGeneratedAssetsWriter.write( "package {\n\n");

		                while (iter.hasNext())
		                {
		                    String fileName = (String)iter.next();
		                    
		                    List refsList = (List)m_embedInstanceManager.getFileToRefMap().get(fileName);
		                    
		                    Iterator refsIter = refsList.iterator();
		                    // The set is recreated for each file name, so a repeated generated
		                    // class name is skipped only among one file's references.
		                    HashSet alreadyOutputGeneratedClassnames = new HashSet();
		                    while (refsIter.hasNext())
		                    {
		                    	EmbedInstanceManager.EmbedReference ref = (EmbedInstanceManager.EmbedReference)refsIter.next();
		                    	String generatedClassname =  (String)m_embedInstanceManager.getReferenceToGeneratedClassnameMap().get(ref.getReference());

		                    	if(alreadyOutputGeneratedClassnames.contains(generatedClassname))
		                    	{
		                    		continue; //avoid trying to declare the same embed class more than once
		                    	}
		                    	else
		                    	{
		                    		alreadyOutputGeneratedClassnames.add(generatedClassname);
		                    	}

		                    	try
		                    	{
		                    		String generatedCode = getGeneratedCodeFromTranscoder(projectSrcPath, state, transcoders, fileName, ref, generatedClassname);
		                    	
		                    		// An empty string means the transcoder returned no result or
		                    		// threw a TranscoderException.
		                    		if(generatedCode.length() == 0)
		                    		{
		                    			continue;
		                    		}
		                    		String classCode = extractClassCode(generatedCode);
									String importCode = extractImportCode(generatedCode);
									importStr = processImports(importMap, importStr, importCode);
		                    		classesCodeStr += classCode + "\n\n";
		                    		// Each kept class gets a typed field in foo so the compiler
		                    		// must link it, for example foo1:ClassA and foo2:ClassB for
		                    		// the first two classes.
		                    		dvGeneratedAssetsReferencesWriter.write("private var foo" + generatedClassNameCount + ":" + generatedClassname + ";\n");
		                    		generatedClassNameCount++;
		                    	} 
					        	catch (Exception e) 
					        	{
						        	System.out.println(e.toString());
								}
		                    }
		                }
		                // The merged imports are written before all class bodies inside the single
		                // package.
		                dvGeneratedAssetsWriter.write(importStr + "\n");
		                dvGeneratedAssetsWriter.write(classesCodeStr);
		                dvGeneratedAssetsWriter.write("}\n"); //end package
						if(!classesCodeStr.equals(""))
		                bFileGenerated=true;
	                }
	                dvGeneratedAssetsWriter.close();
					return bFileGenerated;
				}

				/**
				 * Given the full text of an embed class definition, extract out the import portion
				 * @param generatedCode
				 * @return the String containing the import lines, each terminated by a newline
				 */
				private String extractImportCode(String generatedCode) {
					// The import block runs from the first "import" to "[Internal]", or to "public
					// class" if there is none. For "import a.B;\r\n[Internal]\npublic class X{}"
					// this returns "import a.B;\r\n".
					int internalIndex = generatedCode.indexOf("[Internal]");
					
					int importIndex = generatedCode.indexOf("import");
					
					if (internalIndex == -1) 
					{
						internalIndex = generatedCode.indexOf("public class");
					}
					
					String importCode = generatedCode.substring(importIndex, internalIndex);
					return importCode;
				}

				/**
				 * Given the full text of an embeded class definition, extract out the class definition, and return it back
				 * @param generatedCode
				 * @return the String containing the entire definition for one embeded asset
				 */
				private String extractClassCode(String generatedCode) {
					// The class code starts at "[Internal]", else "[ExcludeClass]", else "public
					// class". It ends before the last "}" and the one character before it. If the
					// text ends "}\n}" with the final brace at index 50, indexes 49 and 50 are
					// dropped.
					int internalIndex = generatedCode.indexOf("[Internal]");
					
					int closingBraceIndex = generatedCode.lastIndexOf("}");
					
					if (internalIndex == -1) 
					{
						internalIndex = generatedCode.indexOf("[ExcludeClass]");
					}
					
					if (internalIndex == -1) 
					{
						internalIndex = generatedCode.indexOf("public class");
					}
					
					String classCode = generatedCode.substring(internalIndex, closingBraceIndex-1);
					return classCode;
				}

				private String getGeneratedCodeFromTranscoder(
						IClassPathEntry projectSrcPath, CompilerState state,
						Transcoder[] transcoders, String fileName,
						EmbedInstanceManager.EmbedReference ref, String generatedClassname) {
					//collect the transcoder arguments for this embed reference
                    Map args = new HashMap();
                    // A leading slash is ensured before joining the name to the source folder. For
                    // example, "/ws/p/src" plus "assets/a.png" gives "/ws/p/src/assets/a.png".
                    if (!fileName.startsWith("/"))
                    {
                        fileName = "/" + fileName;
                    }
                    String sourcePath = projectSrcPath.getValue() + fileName;
                    args.put("source", sourcePath);
                    if (ref.hasSymbol())
                    {
                        args.put("symbol", ref.getSymbol());
                    }
                    // The reference's own arguments are copied after "source" and "symbol", so an
                    // argument with either of those names replaces the value set above.
                    Iterator argsIter = ref.getArgs();
                    while (argsIter.hasNext())
                    {
                        String attr = (String)argsIter.next();
                        String value = ref.getArg(attr);
                        args.put(attr, value);
                    }

                    // This resolver is passed to EmbedUtil.transcode as its path resolution
                    // context and holds only the local-file resolver singleton.
                    PathResolver context = new PathResolver();
                    LocalFilePathResolver localFile = LocalFilePathResolver.getSingleton();
                    context.addSinglePathResolver(localFile);
                    
                    String generatedCode = "";
					try {
						Logger errorLogger = Compiler.createLogger(m_ASProjectToBuild.getProject(), null, new ProblemMapping(m_embedInstanceManager));
						// The logger is set for this thread so that transcoder messages go through
						// ProblemMapping.
						ThreadLocalToolkit.setLogger(errorLogger);
						//generate the as file containing the embeded class declaration; include the import lines
						Transcoder.TranscodingResults result = EmbedUtil.transcode(transcoders, generatedClassname, args,
																 0, 0, true, null, context);
						if(result != null)
							generatedCode = result.generatedCode;
					} catch (TranscoderException ex) {
			        	System.out.println(ex.toString());
					}
					return generatedCode;
				}

				/**
				 * Only write import statements once
				 * @param importMap
				 * @param importStr
				 * @param importCode - one or more import lines delimited by newlines
				 * @return the complete set of imports so far
				 */
				private String processImports(HashMap importMap, String importStr, String importCode) {
					 
					// The input is split only on "\r\n", and each line starting with "import" is
					// kept once. For example, "import a.B;\r\nimport a.B;\r\n" adds "import
					// a.B;\n" only once. Text using bare "\n" stays a single item.
					String[] importArray = importCode.split( "\r\n" );
					for (int i = 0; i < importArray.length; i++) 
					{
						String importItem = importArray[i];
						if (importItem != null && importItem.indexOf("import") == 0) 
						{
							if(!importMap.containsKey(importItem))
							{
								importStr += importItem + "\n";
								importMap.put(importItem, importItem);
							}
						}
					}
					return importStr;
				}
			});
		} 
		catch (Exception e) 
		{
			
		}
		
		// Returns the value the runnable stored, or the previous value if busyCursorWhile threw
		// before the runnable ran.
		return m_compileResult;
	}

}
