/*
 * Reads a SWC library through the Flex compiler's configuration and SWC loading APIs and turns its
 * contents into a code-model tree. Each script in the library has its ABC bytecode parsed and
 * evaluated into one shared FileNode. That node is returned as the base node of a ParseResult with
 * empty include lists. A single shared instance does the work, the token pass is declined, and
 * progress is reported through the inherited parsingStart, parsingStep and parsingEnd calls around
 * the load. Load failures are printed to standard output, and whatever tree was built so far is
 * still returned.
 */
package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.ABCEvaluator;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;

import flex2.compiler.API;
import flex2.compiler.CompilerSwcContext;
import flex2.compiler.common.ConfigurationPathResolver;
import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;
import flex2.compiler.config.ConfigurationValue;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.swc.SwcCache;
import flex2.compiler.swc.SwcGroup;
import flex2.compiler.swc.SwcScript;
import flex2.compiler.util.NameMappings;
import flex2.tools.CommandLineConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import macromedia.abc.AbcParser;
import macromedia.asc.embedding.CompilerHandler;
import macromedia.asc.parser.ProgramNode;
import macromedia.asc.semantics.Emitter;
import macromedia.asc.util.Context;
import macromedia.asc.util.ContextStatics;

/*
 * 'Handles' (i.e. tries to parse) SWC files
 */
public class SWCFileHandler extends BaseFileHandler
{
	public static final String LANGUAGE = "swc";
	/**
	 * Created when the class loads; the constructor is private, so initialize and getHandler only
	 * hand out this one instance.
	 */
	private static SWCFileHandler sHandler = new SWCFileHandler();
	/**
	 * Holds the reflectively loaded configuration class so later parses skip the Class.forName
	 * lookup; it is static and shared by all calls.
	 */
	static Class cachedConfigClass;
	
	/**
	 * @return true if the file extension (without the dot) is the SWC one
	 */
	public static boolean checkExtension(String extension)
	{
		return LANGUAGE.equalsIgnoreCase(extension);
	}

	/**
	 * @return true if the path names a SWC file
	 */
	public static boolean endsWithExtension(String path)
	{
		return checkExtension(path, LANGUAGE);
	}

	public static void initialize()
	{
		getHandler();
	}

	public static SWCFileHandler getHandler()
	{
		return sHandler;
	}
	
	private SWCFileHandler()
	{
		super(LANGUAGE);
	}

	public String[] getExtensions()
	{
		return new String[] { LANGUAGE };
	}

	/*
     * SWC files are not tokenized
     */
    public ResourceHandlerManager.ParseResult parseToASTokens(IFileSpecification fileSpec, ProjectUnitNode projectUnit)
    {
    	return null;
    }

	/**
	 * There are three outcomes. A non-SWC path gives an all-null result, which the manager treats
	 * as declined. A FileSpecification naming an existing regular file gives a populated result.
	 * Anything else returns null.
	 */
	public ResourceHandlerManager.ParseResult parseFile(IFileSpecification fileSpec, boolean isPreloading, ProjectUnitNode projectUnit)
	{
		if (!checkExtension(fileSpec.getPath(), LANGUAGE))
		{
			return new ResourceHandlerManager.ParseResult(null, null, null);
		}
		
		if( fileSpec instanceof FileSpecification){
			File file = ((FileSpecification)fileSpec).getFileHandle();
			// Missing paths and directories skip the whole block and reach the final null return.
			if (file.isFile())
			{
				parsingStart(fileSpec.getPath());

				FileNode parseTreeRoot = new FileNode(fileSpec.getPath());
				
				// This one-element array is both the library path handed to the SWC context and
				// the key used to fetch the group back from the cache.
				VirtualFile libPath[] = new VirtualFile[] { new LocalFile(file) };
				
				API.usePathResolver();
			    Class bufferClass = cachedConfigClass;
			    if( bufferClass == null ){
				    try{
				        bufferClass = java.lang.Class.forName( "flex2.tools.CommandLineConfiguration" );
				    } catch(ClassNotFoundException e){
				    	throw new NoClassDefFoundError(e.getMessage());
				    }
				    cachedConfigClass = bufferClass;
			    }
			    ConfigurationBuffer cfgbuf = new ConfigurationBuffer(bufferClass);
			    try{
			    	// The "flexlib" value set here is read back below by peekConfigurationVar and
			    	// becomes the config resolver's root.
			    	cfgbuf.setToken("flexlib", ".");
					java.util.ArrayList swcFiles = new java.util.ArrayList(1);
					swcFiles.add(file.toString());
					// The SWC path goes in as the only file spec, with "swcReader" as the source
					// label and 0 as the line.
					cfgbuf.setVar("file-specs", swcFiles, "swcReader", 0);
					cfgbuf.setVar("compiler.as3", "true", "swcReader", 0);

					// After the lookup above has run, this normally finds the class already cached
					// and skips the reflective load.
					Class resolvedClass = cachedConfigClass;
					if( resolvedClass == null ){
					    try{
					    	resolvedClass = java.lang.Class.forName( "flex2.tools.CommandLineConfiguration" );
					    } catch(ClassNotFoundException e){
					    	throw new NoClassDefFoundError(e.getMessage());
					    }
					    cachedConfigClass = resolvedClass;
					}
					Class configurationClass = resolvedClass;
				
					try{
						new flex2.compiler.abc.Compiler(null);

						ConfigurationPathResolver configResolver = new ConfigurationPathResolver();
						String flexLib = peekConfigurationVar(cfgbuf, "flexlib");
						configResolver.setRoot(flexLib);
						
						CommandLineConfiguration configuration = null;

						configuration = (CommandLineConfiguration) configurationClass.newInstance();
				
						configuration.setConfigPathResolver(configResolver);
						
						// The buffered values are applied to the configuration first, and only
						// then validated against the same buffer.
						cfgbuf.commit(configuration);
						configuration.validate(cfgbuf);
						
						NameMappings mappings = API.getNameMappings(configuration);
	
						CompilerSwcContext swcContext = new CompilerSwcContext(true, true);
						SwcCache cache = new SwcCache();
						// Loads the single SWC into a fresh cache, so no groups from earlier
						// parses are reused.
						swcContext.load(libPath, null, null, new VirtualFile[] {}, mappings, cache);
						
						SwcGroup swcGroup = cache.getSwcGroup(libPath);
						Map scriptMap = swcGroup.getScriptMap();

						// inform the NamespaceManifestManager of the new manifest
						CMFactoryInternal.getXMLNamespaceManifestManager().addManifest(fileSpec, mappings);
						
						Collection scripts = scriptMap.values();
						
						ArrayList aScripts = new ArrayList();
						
						// Every script writes its definitions into the same parseTreeRoot, so the
						// tree ends up holding the whole library.
						if(scripts != null && scripts.size() > 0){
							Iterator it = scripts.iterator();
							while(it.hasNext()){
								SwcScript testScript = (SwcScript)it.next();
								aScripts.add(testScript);
								addABCToParseTree(testScript, parseTreeRoot);
							}
						}
					}catch(Throwable e){
						// Any Throwable, including a NoClassDefFoundError from the class lookup or
						// an error while adding a script, becomes a ConfigurationException. The
						// outer catch then prints it and skips any scripts not yet added.
						throw new ConfigurationException(e.getLocalizedMessage());
					}
					
				} catch(ConfigurationException e){
					System.out.println("Couldn't read SWC\n\t" + fileSpec.getPath() + "\n\t" + e.getMessage() );
				}
				
				// Runs on both the success and failure paths, so a file that failed to load still
				// returns a post-processed, possibly empty, tree.
				parseTreeRoot.postProcess();
	
				parsingStep("assemble_as", fileSpec.getPath(), parseTreeRoot);
				parsingEnd(fileSpec.getPath());
				// The include lists are empty but non-null; only the base node decides whether the
				// manager accepts this result.
				return new ResourceHandlerManager.ParseResult(new ArrayList(), new ArrayList(), parseTreeRoot);
	
			}
		}
		return null;

	}
	/**
	 * Returns the first argument of the first recorded value, or null if the variable was never
	 * set. For "flexlib", set to "." above, this yields ".".
	 */
	private String peekConfigurationVar(ConfigurationBuffer cfgbuf,   String avar)
		{
		java.util.List valList = cfgbuf.getVar(avar);
			return valList == null ? null : (String) (((ConfigurationValue)valList.get(0)).getArgs().get(0));
		}

	
	private void addABCToParseTree(SwcScript testScript, FileNode parseTreeRoot)
	{
        // parse the script's ABC and add its definitions to the parse tree
        String scriptName = testScript.getName();
        byte[] abc = testScript.getDoABC().abc;

		// A new Context and ContextStatics per script keep compiler state from one script out of
		// the next.
		Context cx = new Context(new ContextStatics());
		Emitter emitter = new Emitter();
		cx.setEmitter(emitter);
		cx.setScriptName(scriptName);
        cx.setPath("");
        	
		// ABC errors and warnings are only printed through debug and never stop the parse.
		cx.setHandler(new CompilerHandler()
		{
			public void error(String filename, int ln, int col, String msg,
					String source)
			{
                SWCFileHandler.this.debug("ABC parse error: \"" + msg + "\" (line " + String.valueOf(ln) + " in " + filename + ")" );
			}

			public void warning(String filename, int ln, int col, String msg,
					String source)
			{
                SWCFileHandler.this.debug("ABC parse warning: \"" + msg + "\" (line " + String.valueOf(ln) + " in " + filename + ")" );
			}
		});
		
		// This is a static flag, so it changes verbose error output for every Context in the
		// process, not just this one.
		ContextStatics.useVerboseErrors = false;
		AbcParser parser = new AbcParser(cx, abc);

        ProgramNode abcRoot = null;
        
        // A NullPointerException from the parser leaves abcRoot null, so the script contributes
        // nothing. Other exceptions propagate up to parseFile's catch.
        try{
            abcRoot = parser.parseAbc();
        }
        catch(NullPointerException npe)
        {
            // unparseable ABC is skipped
        }

        if(abcRoot != null){
    		// The evaluator adds the parsed definitions straight into the shared parseTreeRoot
    		// rather than returning them.
    		ABCEvaluator abcEval = new ABCEvaluator(parseTreeRoot, "");
            abcRoot.evaluate(cx, abcEval);
        }
        

	}
	private void debug(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * Answers 0 for every name and extension; ResourceHandlerManager.isValidName stops at any
	 * answer other than -1.
	 */
	public int isValidName(String name,String extension){return 0;}


}
