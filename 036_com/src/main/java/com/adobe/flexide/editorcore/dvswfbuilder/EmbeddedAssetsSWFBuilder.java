package com.adobe.flexide.editorcore.dvswfbuilder;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.CompilerArgs;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IProblemTransform;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.StyleProblem;
import com.adobe.flexbuilder.project.compiler.internal.ProblemManager;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.Messages;
import com.adobe.flexide.editorcore.assets.EmbedAsset;
import com.adobe.flexide.editorcore.assets.FontAsset;
import com.adobe.flexide.editorcore.assets.FontSource;

import flex2.compiler.common.PathResolver;
import flex2.compiler.common.SinglePathResolver;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.util.ThreadLocalToolkit;
import flex2.tools.oem.Logger;
import flex2.tools.oem.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class EmbeddedAssetsSWFBuilder {

	private IActionScriptProject m_ASProjectToBuild;
	private IAssetManager m_assetManager;
	private boolean m_compileResult;
	
	// Status of the main file asset compilation
	public enum MainfileAssetStatus {
		ASSET_COMPILATION_NOT_NEEDED,
		ASSET_COMPILATION_NEEDED,
		WAIT_FOR_ASSET_COMPILATION// here we need to wait for the previous compilation to finish.
	}

	private CompilerArgs m_compilerArgs = null;
	
	/**
	 * List of issue generated during compilation
	 */
	private ArrayList<Problem> currentCompilationIssues = new ArrayList<Problem>();
	
	/**
	 * This title if set can be used for progress monitor.
	 */
	private String currentEditorTitle = null;
	private ICompilationStatusListener compilationStatusListener = null;
	
	/*
	 *  Attributes to be used only in thread
	 */
	IProblemManager problemManager = null;
	IPath releaseSWFOutputPath = null;
	
	/*
	 * Start of threading code
	 */
	Thread compilationThread = null;
	private static final int maxCompilationInParallel = 4;
	private static final String TOBEIGNORED_ARG = "-services"; //$NON-NLS-1$
	
	private static Object lockObject = new Object();
	//counts of Compilation which is in progress
	private static int currentCompilationsInParallel = 0; 
	
	//Check the compilation which is needed for current file or For Main app or for both compilation.
	
	public static final int noFileCompilationNeeded = 0;
	public static final int currentFileCompilationNeeded = 1;
	/**
	 * Flag values are powers of sixteen, so each one tests on its own with a bitwise AND and any
	 * of them can be combined with OR.
	 */
	public static final int mainFileCompilationNeeded = 16;
	public static final int mainFileCompilationWaitNeeded = 256;
	
	/**
	 * Constructor
	 * @param assetManager
	 */
	public EmbeddedAssetsSWFBuilder(IAssetManager assetManager) {
		m_assetManager = assetManager;
		determineCompilerArgs();
	}
	
	private void determineCompilerArgs() {
		if ( m_assetManager.getUseToolingLibPath() ) {
			// retrieve the tooling library path
            IClassPathEntry[] pathEntries = m_assetManager.getProject().getProjectSettings().computeToolingLibraryPath();
            
            final ArrayList<File> fileEntries = new ArrayList<File>(pathEntries.length);
            
            for (int i = 0; i < pathEntries.length; ++i)
            {
                IPath path = pathEntries[i].getResolvedPath();
                if (path != null) fileEntries.add(path.toFile());
            }
            
            if (!fileEntries.isEmpty())
            {
            	m_compilerArgs = new CompilerArgs();
                m_compilerArgs.libraryPath = fileEntries.toArray(new File[fileEntries.size()]);
            }
		}
	}
	
	/**
	 * Register any listeners and register them.
	 * @param passedNotifier
	 */
	public void registerCompilationNotifier ( ICompilationStatusListener passedNotifier ) {
		compilationStatusListener = passedNotifier;
	}
 /**
  * When Ever Need to unregistred
  */
	public void unRegisterCompilationNotifier (){
		compilationStatusListener = null;
	}
	
	/**
	 * Get the registered compilationNotifier.
	 * @return registered compilationNotifier
	 */
	public ICompilationStatusListener getCompilationNotifier () {
		return compilationStatusListener;
	}
	
	private class EmbeddedAssetsSWFPathResolver implements SinglePathResolver {

		
		public EmbeddedAssetsSWFPathResolver(IActionScriptProject proj) {
			// Sets the outer builder's project field, so creating a resolver changes which project
			// the builder uses.
			m_ASProjectToBuild = proj;
		}

		private VirtualFile getVirtualFile(File path) {
			return ((path != null) && (path.exists())) ? (new LocalFile(path.getAbsoluteFile()))
					: null;
		}		

		@Override
		public VirtualFile resolve(String fileName) {
			File file = null;
			Path path = new Path(fileName);
			// Only absolute paths resolve; a relative name always gives null, as does a path that
			// does not exist.
			if( path.isAbsolute() ) {
				file = (path == null) ? null : path.toFile();
			}
			
			return getVirtualFile(file);
		}
	}
	
	/**
	 * Class ProblemMapping
	 * This transforms the problems to INFO 
	 */
	public class ProblemMapping implements IProblemTransform {
	
		boolean oneProblemReported = false;
		
		public ProblemMapping(IAssetManager mgr) {
			m_assetManager = mgr;
			oneProblemReported = false;
			currentCompilationIssues.clear();
		}
		
		private IResource findResource(Problem problem) {
			IPath sourcePath = problem.getSourceFilePath();
			if (sourcePath != null) {
				org.eclipse.core.resources.IProject project = problem.getProject();
				if (project != null) {
					IPath projectPath = project.getLocation();
					// Removes the leading segments shared with the project location so that
					// findMember gets a project-relative path.
					int matchingSegmentCount = sourcePath.matchingFirstSegments(projectPath);
					if (matchingSegmentCount > 0) {
						sourcePath = sourcePath.removeFirstSegments(matchingSegmentCount);
					}
				
					IResource resource = project.findMember(sourcePath);
					if (resource != null) {
						return resource;
					}
				}
			}
			
			return null;
		}
		
		@Override
		public Problem transform(Problem problem) {
			
			Problem transformedProblem = problem;
			// Every problem is reported at INFO severity so that asset compilation does not raise
			// errors or warnings in the project. The original severity is kept in
			// currentCompilationIssues.
			transformedProblem = new Problem(ProblemSeverity.INFO, problem.getType(),
					problem.getProject(), problem.getApplication(),
					problem.getMessage(), problem.getUrl());
			
			// Only problems that came in above INFO count as issues, and only those can make the
			// build fail.
			if(problem.getSeverity() != ProblemSeverity.INFO){
				oneProblemReported = true;
				currentCompilationIssues.add(problem);
			}
			
			return transformedProblem;
		}

		@Override
		public String getUniqueIdentifier() {
			return new String("Unique Error ID String"); //$NON-NLS-1$
		}
	}

	/**
	 * Class : MyLogger
	 */
	public static class MyLogger implements Logger {

		private IActionScriptProject m_asProject;
		private IProblemManager m_problemManager;

		public MyLogger(IActionScriptProject project, IProblemManager problemManager) {
			m_asProject = project;
			m_problemManager = problemManager;
		}

		@Override
		public void log(Message m, int code, String source) {
			String msg = m.toString();

			// Messages without text still produce a problem entry, so a marker is never lost.
			if (msg == null) {
				msg = "Unknown problem"; //$NON-NLS-1$
			}
			m_problemManager.logProblem(new Problem(messageLevel2ProblemSeverity(m.getLevel()),
					ProblemType.COMPILER_PROBLEM, m_asProject.getProject(), null,
					Problem.EMPTY_RESOURCE_ARRAY, m.getPath() == null ? null : new Path(m.getPath()),
					m.getLine(), m.getColumn(), msg, source, code, null));
		}

		private static ProblemSeverity messageLevel2ProblemSeverity(String messageLevel) {
			ProblemSeverity result;

			// The compiler's level strings map one to one to severities; any other level hits the
			// assert and falls back to DEBUG when assertions are off.
			if (messageLevel.equals("error")) { //$NON-NLS-1$
				result = ProblemSeverity.ERROR;
			} else if (messageLevel.equals("warning")) { //$NON-NLS-1$
				result = ProblemSeverity.WARNING;
			} else if (messageLevel.equals("info")) { //$NON-NLS-1$
				result = ProblemSeverity.INFO;
			} else {
				assert false;
				result = ProblemSeverity.DEBUG;
			}

			return result;
		}

	}
	
	/**
	 * Generates the assets Source File
	 * @param srcContainers
	 * @param inputProject
	 * @param assetManager
	 * @return
	 */
	private boolean generateEmbeddedAssetFiles(IContainer[] srcContainers, IActionScriptProject inputProject, IAssetManager assetManager) {
		
		long generatedLineNumber = 0;
		
		// Passed by value into generateAssetClasses, so the count incremented there never comes
		// back to this method.
		int generatedClassNameCount = 1;
		// bFilesGenerated makes sure that if any file has been generated only then the method returns true.
		boolean bFilesGenerated = false;
		try {
			
			String className = "dvGeneratedAssetsReferences"; //$NON-NLS-1$
			if (assetManager.isMainFile()) {
				className = "dvGeneratedMainFileAssetsReferences"; //$NON-NLS-1$
			}
			/**
			 * These files are important for asset compilation.
			 * The asset manager signifies which file compilation is in progress.
			 */
			Writer dvGeneratedAssetsReferencesWriter = new OutputStreamWriter ( new FileOutputStream ( assetManager.getGeneratedReferencesFilePath().toOSString() ), "UTF-8"); //$NON-NLS-1$
			// Counts the package line about to be written.
			generatedLineNumber++;
			
			dvGeneratedAssetsReferencesWriter.write("package com.adobe.flexide.generatedasset{\n" //$NON-NLS-1$
					+ "import " + "fl" + "ash.display.*;\n"); //$NON-NLS-1$ //$NON-NLS-2$
			
			String classRefVariables = addClassReferences(dvGeneratedAssetsReferencesWriter,
					assetManager.getClassReferences(), inputProject);
			
			dvGeneratedAssetsReferencesWriter.write("public class " + className + " extends Sprite {\n");		 //$NON-NLS-1$ //$NON-NLS-2$
			dvGeneratedAssetsReferencesWriter.write(classRefVariables);
			// An empty string means no class reference was written, so the imports alone do not
			// count as generated content.
			if (classRefVariables.length() > 0) {
				bFilesGenerated = true;
			}
			
			if (generateAssetClasses(srcContainers, generatedClassNameCount,
					dvGeneratedAssetsReferencesWriter, assetManager.getMapOfReferencesToGenerate().keySet(),
					assetManager)) {
				bFilesGenerated = true;
			}
			
			Iterator<String> fontIter = assetManager.getFonts();
			
			if(addEmbeddedFonts(dvGeneratedAssetsReferencesWriter, fontIter,
					assetManager)){
				bFilesGenerated = true;
			}
			
			// The first brace closes the class and the second closes the package opened above.
			dvGeneratedAssetsReferencesWriter.write("}\n"); //$NON-NLS-1$
			dvGeneratedAssetsReferencesWriter.write("}\n"); //$NON-NLS-1$
			dvGeneratedAssetsReferencesWriter.close();
			// Changes are cleared only when the whole file was written; an IOException skips this,
			// so the assets stay marked as changed. The writer is then also left unclosed.
			assetManager.clearAssetsChanged();
	
		} catch (IOException e) {
			GlobalLog.log(null, e);
		}
		
		return bFilesGenerated;
	}
	
	/**
	 * 
	 * @param dvGeneratedAssetsReferencesWriter
	 * @param classReferences
	 * @param inputProject
	 * @return
	 */
	private String addClassReferences(
			Writer dvGeneratedAssetsReferencesWriter,
			Set<String> classReferences, IActionScriptProject inputProject) {
		String classRefVariables = ""; //$NON-NLS-1$
		IProject cmProject = null;
		
		// Registration and lookup share the code model lock, so another thread cannot register the
		// same project between the check and the second lookup.
		synchronized(CMFactory.getLockObject()){
			cmProject = CMFactory.getManager().getProjectFor( inputProject.getProject() );
			if(cmProject ==  null)
			{
				CMFactory.getRegistrar().registerProject(inputProject.getProject(), null);
			}
			// Looked up again because registerProject does not return the project; it can still be
			// null, and then no references are added.
			cmProject = CMFactory.getManager().getProjectFor( inputProject.getProject() );
			
			if (cmProject != null) {
		        IClassNameIndex componentIndex = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$
				
				Iterator<String> iterator = classReferences.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					String className = iterator.next();
					try
					{
						IClassDefinition compClass = null;
						boolean skipClass = true;
						if( componentIndex != null )
						{
							compClass = componentIndex.getByQualifiedName(className);
						}
						
						if( compClass != null )
						{
							String path = compClass.getContainingFilePath();
							// Classes defined in a .swc are skipped because only source classes
							// are imported. A class that the index does not know is also skipped.
							if( !path.endsWith( ".swc" ) ) //$NON-NLS-1$
							{
								skipClass = false;
							}
						}
							
						if ( !skipClass ) {
							dvGeneratedAssetsReferencesWriter.write("import " + className + ";\n"); //$NON-NLS-1$ //$NON-NLS-2$
							// The variable index comes from the position in the set, including
							// skipped names, so the numbers can have gaps: with three names and
							// the second skipped, the fields are classRef0 and classRef2.
							classRefVariables = classRefVariables.concat("private var classRef" + i + ":" + className + " \n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
					}
					catch ( IOException e )
					{
						GlobalLog.log( null, e );
					}
					i++;
				}
			}
		}
		
		return classRefVariables;
	}
	
	/**
	 * 
	 * @param dvGeneratedAssetsReferencesWriter
	 * @param fontIter
	 * @param assetManager
	 * @return
	 */
	private boolean addEmbeddedFonts(Writer dvGeneratedAssetsReferencesWriter, Iterator<String> fontIter,
			IAssetManager assetManager) {
		int generatedFontClassCount = 0;
		while (fontIter.hasNext()) {
			String fontRefID = fontIter.next();
			// Skip blank fonts and they should not exist anyway.
			if (fontRefID.equals("")) { //$NON-NLS-1$
				continue;
			}
			FontAsset fontRef = assetManager.getFont(fontRefID);

			// Fonts without a source are left out and do not add to the count.
			if( fontRef.getFontSource() == null ){
				continue;
			} 
			
			try {
				String fontSource = fontRef.getFontSource().getFontSource();
				boolean isSwf = false;
				
				if(fontSource.toLowerCase().endsWith(".swf")){ //$NON-NLS-1$
					dvGeneratedAssetsReferencesWriter.write("[Embed(mimeType='application/x-shockwave-flash',"); //$NON-NLS-1$
					isSwf = true;
				}
				else {
					dvGeneratedAssetsReferencesWriter.write("[Embed(mimeType='application/x-font',"); //$NON-NLS-1$
				}
				
				if(fontRef.getFontSource().getSourceType() == FontSource.SYSTEM_SOURCE ){
					dvGeneratedAssetsReferencesWriter.write(" systemFont='" + fontRef.getFontSource().getFontSource() + "',"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					if (Platform.getOS().equals("win32")) { //$NON-NLS-1$
						// Backslashes are doubled because the path goes into a single-quoted
						// metadata string; C:\f.ttf becomes C:\\f.ttf.
						fontSource = fontSource.replace("\\", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					dvGeneratedAssetsReferencesWriter.write(" source='" + fontSource + "',"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				dvGeneratedAssetsReferencesWriter.write(" fontName='" + fontRef.getFontFamily() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					
				boolean bflashTypeAdded = false;
	
				Iterator<String> argsIter = fontRef.getArgs();
				while (argsIter.hasNext()) {
					String attr = argsIter.next();
					String value = fontRef.getArg(attr);
					// Check for AdvancedAntiAliasing, if fonttype is Flash, then AdvancedAntiAliasing must be false, flag
					// the build to put it in.
					if ( attr.equals("advancedAntiAliasing")  && !isSwf ) { //$NON-NLS-1$
						value = IMXMLConstants.FALSE;
						bflashTypeAdded = true;
					}
					else if ( attr.equals("unicodeRange") ) { //$NON-NLS-1$
						// unicodeRange is not passed on
						continue;
					}
					dvGeneratedAssetsReferencesWriter.write( ", " + attr + "='" + value + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
					
				// Adds the false value when no advancedAntiAliasing argument came through, so
				// every non-SWF font embed carries it exactly once.
				if ( !bflashTypeAdded && !isSwf ) {
					dvGeneratedAssetsReferencesWriter.write( ", advancedAntiAliasing='" + IMXMLConstants.FALSE + "'" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
					
				dvGeneratedAssetsReferencesWriter.write(")]\n"); //$NON-NLS-1$
				// The field names are myFont0, myFont1 and so on, in the order the iterator gives
				// the fonts.
				dvGeneratedAssetsReferencesWriter.write("public static var " + "myFont" + generatedFontClassCount
						+ ":Class;\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
				generatedFontClassCount++;
			}
			catch ( IOException e ) {
				GlobalLog.log(null, e);
			}
		}
		
		// True when at least one font embed was written.
		if (generatedFontClassCount > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param srcContainers
	 * @param generatedClassNameCount
	 * @param dvGeneratedAssetsReferencesWriter
	 * @param iter
	 * @param assetManager
	 * @return
	 */
	private boolean generateAssetClasses(IContainer[] srcContainers, int generatedClassNameCount,
			Writer dvGeneratedAssetsReferencesWriter, Set<String> iter, IAssetManager assetManager) {
		boolean status = false;
		
		if (iter == null) {
			return status;
		}
		
		for (String assetName : iter ) {
			
			List<EmbedAsset> refsList = assetManager.getMapOfReferencesToGenerate().get(assetName);
			// The set is created per asset name, so duplicates are collapsed only among references
			// to the same asset, not across assets.
			HashSet<String> alreadyOutputGeneratedVariables = new HashSet<String>();
			if (refsList == null) {
				//There are no matching entries in the map which shouldn't happen.
				continue;
			}
			
			for (EmbedAsset ref : refsList) {
				
				// Set before the duplicate check, so an asset whose references are all duplicates
				// still reports that content was generated.
				status = true;
				String generatedVariableName = assetManager.getVariableNameForFile(ref.getReference().getKey());
				
				/**
				 * Even though it may seem that we could have three separate calls to evaluate
				 * if files should be created, the first two will end up with cases where 
				 * we create new assets lines in the as files, but those get ignored b/c both an 
				 * xml and actionscript entry exists. We need to collabse here to ensure that only
				 * one version of a particular asset is hooked up
				 */
				if (!alreadyOutputGeneratedVariables.contains(generatedVariableName)) {
					alreadyOutputGeneratedVariables.add(generatedVariableName);
				
					try {
						String sourceType = "source"; //$NON-NLS-1$
	
						if (ref.isSkinClass()) {
							sourceType = "skinClass"; //$NON-NLS-1$
						}
	
						int index = assetName.indexOf("file:/"); //$NON-NLS-1$
						// Names that already start with file:/ are used as given; any other name
						// gets a leading slash, which makes it relative to the source root.
						if (index == 0) {
							dvGeneratedAssetsReferencesWriter.write("[Embed(" + sourceType + "=\"" + assetName + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						} else {
							dvGeneratedAssetsReferencesWriter.write("[Embed(" + sourceType + "=\"" + "/" + assetName + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
	
						if (ref.hasSymbol()) {
							dvGeneratedAssetsReferencesWriter.write(", symbol=\"" + ref.getSymbol() + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
	
						Iterator<String> argsIter = ref.getArgs();
						while (argsIter.hasNext()) {
							String attr = argsIter.next();
							String value = ref.getArg(attr);
							dvGeneratedAssetsReferencesWriter
									.write(", " + attr + "=\"" + value + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						}
	
						
						dvGeneratedAssetsReferencesWriter.write( ")]\n"); //$NON-NLS-1$
						dvGeneratedAssetsReferencesWriter.write("public static var " + generatedVariableName + ":Class;\n"); //$NON-NLS-1$ //$NON-NLS-2$
	
						
					} catch (IOException e) {
							GlobalLog.log("IO error writing assets", e); //$NON-NLS-1$
					}
					generatedClassNameCount++;
				}
			}
		}
	  
			return status;
	}	
	
	// Main APIs for build
	
	/**
	 * build : Backward Compat Place where all other project side component can invoke the build.
	 * That means that no the following build is called when no boolean or swf compilation attribute
	 * is passed.
	 * @return
	 */
	public boolean build () {
		// With no arguments, both the current file build and the main file build are requested,
		// and the build runs behind the busy cursor.
		int assetCompilationStatus = EmbeddedAssetsSWFBuilder.currentFileCompilationNeeded;
		// assumes that invocation of this API is done from MXML editor. 
		assetCompilationStatus = assetCompilationStatus |  EmbeddedAssetsSWFBuilder.mainFileCompilationNeeded;
		
		return buildWithDialogue (assetCompilationStatus);
	}

	/**
	 * build
	 * Place where all other project side component can invoke the build.
	 * @param showDialog
	 * @param assetCompilationRequirement
	 * @param editorTitle
	 * @return
	 */
	public boolean build ( boolean showDialog, int assetCompilationRequirement, String editorTitle ) {
		// The title is stored on the builder, so it stays in place for later builds.
		currentEditorTitle = editorTitle;
		boolean stat = false;
		if (showDialog) {
			stat = buildWithDialogue (assetCompilationRequirement);
		}
		else {
			stat = buildWithoutDialogue (assetCompilationRequirement);
		}
		return stat;
	}
	
	
	private void buildCore (boolean diffThreadCompilation, boolean sendCompilationStatus, int assetCompilationRequirement ) {
		PathResolver resolver = new PathResolver();
		resolver.addSinglePathResolver(new EmbeddedAssetsSWFPathResolver(m_ASProjectToBuild));
		ThreadLocalToolkit.setPathResolver(resolver);
		
		// Check if the current File compilation needed or not. 
		boolean bCurrentFileGenerated = false;
		// The requirement is a bit mask, so the current file and the main file checks are
		// independent; for example build() passes 1 | 16 = 17, which runs both, and 256 asks only
		// to wait for the main file SWF. When both 16 and 256 are set, the main file build runs
		// last and its status replaces WAIT_FOR_ASSET_COMPILATION.
		if( (assetCompilationRequirement & currentFileCompilationNeeded) == currentFileCompilationNeeded ) { 
			bCurrentFileGenerated = buildcurrentFile ();
		}
		
		MainfileAssetStatus mainFileRequirement = MainfileAssetStatus.ASSET_COMPILATION_NOT_NEEDED;
		
		if ( (assetCompilationRequirement & mainFileCompilationWaitNeeded) == mainFileCompilationWaitNeeded ) {
			initMainAppAssetManager ();
			mainFileRequirement = MainfileAssetStatus.WAIT_FOR_ASSET_COMPILATION;
		}
		
		if ( (assetCompilationRequirement & mainFileCompilationNeeded) == mainFileCompilationNeeded ) {
			initMainAppAssetManager ();
			mainFileRequirement = buildMainAppfileAssets ();
		}
		
		// Compilation is done only when the current file or the main file needs it
		if( bCurrentFileGenerated || (mainFileRequirement != MainfileAssetStatus.ASSET_COMPILATION_NOT_NEEDED) ) {
			//  Code added to support problem search for main assets compilation 
			problemManager = new ProblemManager (m_ASProjectToBuild.getProject(), null, new ProblemMapping(m_assetManager));
			// Both marker types are removed from the whole project before compiling, so markers
			// left by an earlier asset build do not linger.
			problemManager.clearMarkers(new IResource[]{m_ASProjectToBuild.getProject()}, StyleProblem.STYLE_PROBLEM_MARKER);
			problemManager.clearMarkers(new IResource[]{m_ASProjectToBuild.getProject()}, Problem.FLEX_COMPILER_PROBLEM_MARKER);
			
			if (diffThreadCompilation) {
				compileSwfInDiffThread( bCurrentFileGenerated, mainFileRequirement );
			} else {
				if ( compilationStatusListener != null && sendCompilationStatus ) {
					compilationStatusListener.assetCompilationStarted();							
				}
				coreCompile( bCurrentFileGenerated, mainFileRequirement );
				if ( compilationStatusListener != null && sendCompilationStatus ) {
					compilationStatusListener.assetCompilationCompleted(m_compileResult);
				}
			}
		}
	}
	
	private boolean buildcurrentFile () {
		IContainer[] srcContainers = m_ASProjectToBuild.getSourceContainers();
		boolean bFileGenerated = generateEmbeddedAssetFiles(srcContainers, m_ASProjectToBuild, m_assetManager);
		IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		releaseSWFOutputPath = pathVariableManager.resolvePath(m_assetManager.getGeneratedAssetsSWFPath());
		return bFileGenerated;
	}
	
	
	/**
	 * Private function, which build the assets using dialogue box.
	 * @return
	 */
	private boolean buildWithDialogue (final int assetComppilationRequirement) {
		
		m_ASProjectToBuild = m_assetManager.getProject();
		if( m_ASProjectToBuild == null ) {
			return false;
		}
		
		m_assetManager.generateDesignViewEmbeddedAssetsFile();
		
		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try {
			progressService.busyCursorWhile(new IRunnableWithProgress() {
	
				// buildCore runs with no separate thread and no listener calls, so the caller gets
				// m_compileResult only after the progress service returns.
				public synchronized void run(IProgressMonitor monitor) {
					String message = Messages.getString("EmbeddedAssetSWFBiulder.AssetCompilation"); //$NON-NLS-1$
					monitor.beginTask(message, IProgressMonitor.UNKNOWN);
					buildCore (false, false, assetComppilationRequirement);
				}
	
			});
		} catch (InvocationTargetException e) {
			GlobalLog.log( null, e );
		} catch (InterruptedException e) {
			GlobalLog.log( null, e );
		}
		// When the runnable fails or is interrupted, the result of an earlier build is returned.
		return m_compileResult;
	}
	
	/**
	 * Private function, of which build the assets without using dialogue box.
	 * 
	 * returns true if Asset Compilation is sucesful.
	 * for promise of compilation, the caller should register a compilation Listener.
	 * @return
	 */
	private boolean buildWithoutDialogue ( int assetCompilationRequirement ){
		
		m_ASProjectToBuild = m_assetManager.getProject();
		
		
		if( m_ASProjectToBuild == null ) {
			return false;
		}
			
		m_assetManager.generateDesignViewEmbeddedAssetsFile();
				
		// Runs on a separate thread, so the value returned here can come from an earlier build; a
		// listener gets the real outcome.
		buildCore (true, true, assetCompilationRequirement);
		
		return m_compileResult;
	}

	/**
	 * Specific method to control the compilation Threads.
	 * The number of compilations running in parallel is capped.
	 */
	private void compileSwfInDiffThread (final boolean currentFileCompilationNeeded, final MainfileAssetStatus bMainFileGenerated) {
		Runnable r = new Runnable () {
			public void run () {
				coreCompile( currentFileCompilationNeeded, bMainFileGenerated );
			}
		};
		
		// When a compilation thread is still alive, this compilation runs on the calling thread
		// rather than starting a second thread. Only the capacity check below can refuse it.
		if ( (compilationThread != null) && (compilationThread.isAlive()) ) {
			if (compilationStatusListener != null) {
				compilationStatusListener.assetCompilationStarted();
			}
			// The check and the later increment in coreCompile are separate locked steps, so the
			// limit of maxCompilationInParallel can be passed briefly when several callers check
			// at the same time.
			if (checkCompilationCount()) {
				coreCompile (currentFileCompilationNeeded, bMainFileGenerated);
				if (compilationStatusListener != null) {
					//Note here the status of one thread is sent to all the below thread. This will create some problems
					compilationStatusListener.assetCompilationCompleted(m_compileResult);
				}
			}
			else {
				if (compilationStatusListener != null) {
					// Zero is passed when the limit of parallel compilations was reached and
					// nothing was started.
					compilationStatusListener.assetCompilationStartFailed(0);
				}
			}
		}
		else {
			if (checkCompilationCount()) {
				if (compilationStatusListener != null) {
					compilationStatusListener.assetCompilationStarted();
				}
				// The reference is kept so that watchCompilationStatus and later calls can tell
				// whether this compilation is still running.
				compilationThread = new Thread(r);
				compilationThread.start();
				watchCompilationStatus();
			}
			else {
				if (compilationStatusListener != null) {
					compilationStatusListener.assetCompilationStartFailed(0);
				}
			}
					
		}

	}
	
	private void coreCompile (boolean currentFileCompilationNeeded, MainfileAssetStatus bMainFileGenerated ) {
		// The increment comes first and the decrement sits in finally, so the shared count is
		// restored even when compilation throws.
		incrementCompilationCount();
		
		try {
					
			ICompilerUtils compilerUtils = m_ASProjectToBuild.getProjectSettings().getFlexSDK().createSDKDependentImplementation(
					ICompilerUtils.class, null, new FlexSDKFeature[] { FlexSDKFeature.MXMLC }
				);

			ICompilerUtils.UseAdditionalCompilerArgs argsNeeded =  ICompilerUtils.UseAdditionalCompilerArgs.yes;
			boolean compileFailed = false;
			// Additional compiler arguments are evaluated only when something will really be
			// compiled; a pure wait keeps the default of yes.
			if(currentFileCompilationNeeded || bMainFileGenerated == MainfileAssetStatus.ASSET_COMPILATION_NEEDED) {
				argsNeeded = evaluateAdditionalCompilerArguments (m_ASProjectToBuild);
			}
			
			if (currentFileCompilationNeeded ) {
				try {
					compilerUtils.compileSwf( m_assetManager.getGeneratedReferencesFilePath().toFile(), 
					ICompilerUtils.EnableDebugging.yes, argsNeeded , releaseSWFOutputPath, 
					problemManager, m_ASProjectToBuild, new File(m_assetManager.getGeneratedAssetsRootPath().toOSString()), m_compilerArgs);
				}
				catch (Exception e) {
					GlobalLog.log(e.getMessage());
					compileFailed = true;
				}
			}
			
			if (bMainFileGenerated == MainfileAssetStatus.ASSET_COMPILATION_NEEDED) {
				try {
					compilerUtils.compileSwf( m_mainAppAssetManager.getGeneratedReferencesFilePath().toFile(), 
					ICompilerUtils.EnableDebugging.yes, argsNeeded , mainAppSWFOutputPath, 
					problemManager, m_ASProjectToBuild, new File(m_mainAppAssetManager.getGeneratedAssetsRootPath().toOSString()), m_compilerArgs);
				}
				catch (Exception e) {
					GlobalLog.log(e.getMessage());
					compileFailed = true;
				}
				
			}
			//Only one thread should wait for the Main Asset Compilation
			else if (bMainFileGenerated == MainfileAssetStatus.WAIT_FOR_ASSET_COMPILATION) {
				waitForMainFileAssetSWFAvaialble ();
				if (Thread.currentThread().isInterrupted()) {
					compileFailed = true;
				}
			}
			
			//Decide the status of the comilaiton
			if (!compileFailed && (currentCompilationIssues == null || currentCompilationIssues.size() == 0)) {
				m_compileResult = true;
			} else {
				m_compileResult = false;
			}
		} catch (CoreException e) {
			e.printStackTrace();
			GlobalLog.log(e.getMessage(), e);
			// On these exceptions the compilation is reported as failed.
			m_compileResult = false;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			GlobalLog.log(e.getMessage(), e);
			m_compileResult = false;
			return;
		} finally {
			decrementCompilationCount();
		}
	}

	
	private ICompilerUtils.UseAdditionalCompilerArgs evaluateAdditionalCompilerArguments (IActionScriptProject asProjectToBuild) {
		ICompilerUtils.UseAdditionalCompilerArgs needed = ICompilerUtils.UseAdditionalCompilerArgs.yes;
		
		if (asProjectToBuild != null) {
			IActionScriptProjectSettings projectSettings = asProjectToBuild.getProjectSettings();
			if (projectSettings != null) {
				String additionalCompilerArgs = projectSettings.getAdditionalCompilerArgs();
				if (additionalCompilerArgs != null) {
					additionalCompilerArgs = additionalCompilerArgs.toLowerCase();
					// The arguments are lowercased first, so "-services" matches in any letter
					// case, and it can match anywhere in the string. When it matches, none of the
					// project's additional arguments are passed.
					if (additionalCompilerArgs.indexOf(TOBEIGNORED_ARG) != -1) {
						needed = ICompilerUtils.UseAdditionalCompilerArgs.no;
					}
				}	
			}
		}

		return needed;
	}
	
	/**
	 * Blocks until a main file assets SWF is present.
	 */
	private void waitForMainFileAssetSWFAvaialble () {
		boolean filePresent = false;
		// There is no timeout: this blocks every 500 ms until some main file SWF exists, and an
		// interrupt ends the wait with the interrupt status kept.
		do {
			filePresent = AssetUtils.isAnyMainFileSwfPresent(m_mainAppAssetManager);
			if (!filePresent) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return;
				}
			}
		} while (!filePresent);
	}
	
	/**
	 * Polls the compilation thread and notifies the listener once it has finished.
	 */
	private void watchCompilationStatus () {
		if (compilationStatusListener != null) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// The timer runs on the UI thread every 300 ms and reschedules itself until the thread
			// ends, so the completion call is made on the display thread.
			display.timerExec(300, new Runnable() {
				public void run() {
					// Reads the compilationThread field when the timer fires, so a thread started
					// after this one was scheduled is the one being checked.
					if (!compilationThread.isAlive()) {
						if ( compilationStatusListener != null ) {
							compilationStatusListener.assetCompilationCompleted(m_compileResult);							
						}
					}
					else {
						//Continue watching it
						watchCompilationStatus ();
					}
						
				}
			});
		}
	}
	
	/**
	 * Private method for checking compilation limits.
	 * @return true, when there is still a place of one or more compilation.
	 */
	private boolean checkCompilationCount () {
		synchronized ( lockObject ) {
			if ( currentCompilationsInParallel < EmbeddedAssetsSWFBuilder.maxCompilationInParallel ) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Static private function, which is called when there is new compilation needed
	 */
	private static void incrementCompilationCount () {
		synchronized ( lockObject ) {
			currentCompilationsInParallel++;
		}		
	}
	
	/**
	 * Static private function, which is called when there is compilation is ended.
	 */
	private static void decrementCompilationCount () {
		synchronized ( lockObject ) {
			currentCompilationsInParallel--;
		}
	}
	
	
	//main File Build Assets specific story
	
	IPath mainAppSWFOutputPath = null;
	private IAssetManager m_mainAppAssetManager;
	
	private void initMainAppAssetManager () {
		m_mainAppAssetManager = m_assetManager.initializeMainAppFileAssetManager ();
	}
	
	/**
	 * buildMainAppfileAssets
	 * Main File Asset sources generation.
	 */
	private MainfileAssetStatus buildMainAppfileAssets () {
		// Only a main asset manager of null means there is no main file to build; otherwise the
		// references file is regenerated and compilation is requested.
		MainfileAssetStatus status = MainfileAssetStatus.WAIT_FOR_ASSET_COMPILATION;
		if (m_mainAppAssetManager != null) {
			// Installed again on this thread, as buildCore does, so that absolute embed paths
			// resolve during generation.
			PathResolver resolver = new PathResolver();
			resolver.addSinglePathResolver(new EmbeddedAssetsSWFPathResolver(m_ASProjectToBuild));
			ThreadLocalToolkit.setPathResolver(resolver);
			
			IContainer[] srcContainers = m_ASProjectToBuild.getSourceContainers();
			generateEmbeddedAssetFiles(srcContainers, m_ASProjectToBuild, m_mainAppAssetManager);
			IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
			mainAppSWFOutputPath = pathVariableManager.resolvePath(m_mainAppAssetManager.getGeneratedMainFileAssetsSWFPath());
			status = MainfileAssetStatus.ASSET_COMPILATION_NEEDED;
		}
		else {
			// Main File Project is not set hence do not compile it.
			status = MainfileAssetStatus.ASSET_COMPILATION_NOT_NEEDED;
		}
		
		return status;
	}
	
	/**
	 * Returns the problems collected during the last compilation.
	 */
	public ArrayList<Problem> getCompilationErrors ()
	{
		// Returns the live list, which the next compilation clears and refills.
		return currentCompilationIssues;
	}
	
	/**
	 * isMainFileIssue
	 * When the problems are collected, Errors for master assets causing main project build should be ignored
	 * @param currentPorblem
	 * @return
	 */
	public boolean isMainFileIssue(Problem currentPorblem) {
		if (currentPorblem != null) {
			IPath sourceFilePath = currentPorblem.getSourceFilePath();
			// Matches the file name written when the asset manager is the main file, so problems
			// from main file assets can be told apart.
			if (sourceFilePath != null && sourceFilePath.lastSegment().equals("dvGeneratedMainFileAssetsReferences.as")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Not required now, still being used for old MainFileBuild
	 * @return
	 */
	public String getMainFileName() {
		return null;
	}
}
