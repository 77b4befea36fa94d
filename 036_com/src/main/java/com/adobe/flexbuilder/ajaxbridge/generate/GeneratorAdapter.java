package com.adobe.flexbuilder.ajaxbridge.generate;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.ISInherited;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SClass;
import com.adobe.flexbuilder.ajaxbridge.nodes.SFile;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class GeneratorAdapter {

	/**
	 * Members 
	 */
	private List<SAbstractNode> source;
	/**
	 * Built once by querySource and then read by queryClassBySepCounter; it must be set before
	 * outputCommaSeparator is called.
	 */
	private Map<SAbstractNode, List<SAbstractNode>> byClass;
	/**
	 * Counts every outputCommaSeparator call made during this adapter's lifetime; it is never
	 * reset.
	 */
	private int sepCount = 0;
	
	/**
	 * Constants 
	 */
	public static final String fabridgeNSpace = "fab";
	public static final String fabridgeName = "FABridge";
	public static final String SWF = "swf";
	public static final String MXML = "mxml";
	public static final String HELPER_SUFFIX = "Helper";
	public static final String SIGNATURE = "ajxBrdg";
	public static final String NAMESPACE_SUFFIX = "*";  
	
	
	/**
	 * These values are powers of two, but obtainSubset matches them one at a time in a switch, not
	 * as combined bits.
	 */
	public static final int  VARIABLES = 1; 
	public static final int  GETTERS = 2; 
	public static final int  SETTERS = 4; 
	public static final int  METHODS = 8; 
	public static final int  FUNCTORS = 16; 
	
	public static final int MXML_MODE = 32;
	public static final int AS_MODE = 64;
	
	/**
	 * Constructor 
	 * @param source
	 */
	public GeneratorAdapter(List<SAbstractNode> source) {
		this.source = source;
	}

	/**
	 * Capitalizes the first character of input 
	 * @param original
	 * @return
	 */
	public String capitalize(String original) {
		// An empty string input throws StringIndexOutOfBoundsException; obtainParameters catches
		// that exception.
		return (original != null) ? original.substring(0, 1).toUpperCase() + original.substring(1) : "";
	}
	
	/**
	 *  Returns a Map of lists of SAbstractNode instances, grouped by containing class
	 */
	public Map<SAbstractNode, List<SAbstractNode>> groupMembersByClass() {
		HashMap<SAbstractNode, List<SAbstractNode>> ret = new HashMap<SAbstractNode, List<SAbstractNode>>();
		
		for (Iterator<SAbstractNode> it = source.iterator(); it.hasNext();) {
			SAbstractNode element = it.next();
			
			if (element.isVariable() || element.isFunction()) {
				
				SAbstractNode parent = (element.isInherited()) ? 
						((ISInherited)element).getFosterParent() : element.getParent();
						
				// A single member without a parent aborts the whole grouping with null, and
				// querySource then fails on that null.
				if (parent == null ) return null;
				
				boolean parentAdded = ret.containsKey(parent);
				
				if (!parentAdded) {
					// Members keep their selection order within each class.
					List<SAbstractNode> children = new LinkedList<SAbstractNode>();
					children.add(element);
					ret.put(parent, children);
				} else {
					List<SAbstractNode> members = ret.get(parent);
					members.add(element);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns true if method has a return value 
	 */
	public boolean hasReturnValue(SAbstractNode method) {
		//GETTERS have a return value
		if (method.isGetter()) {
			return true;
		} else if (method.isSetter()) {
			//SETTERS have no return value
			return false;
		} else {
			
			//Other kinds of methods -- must inspect return type; 
			if (method.isFunction()) {
				String signature = method.getSource().toString();
				// The return type is taken as the text after the last colon of the source's string
				// form; if there is no colon, the whole string is compared against "void".
				int colonPos = signature.lastIndexOf(":");
				String retVal = signature.substring(colonPos + 1);
				
				return !retVal.equalsIgnoreCase("void");
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Obtains the string of formal parameters 
	 * @param method
	 * @return
	 */
	public String obtainParameters(SAbstractNode method) {
		if (!method.isFunction()) return null;
		
		IDefinition def = (IDefinition) method.getSource();

		IFunctionDefinition functionDef = (IFunctionDefinition) def; 
		String params = "";
		
		String[] args = (String[])null;
		int dupCount = 1;

		// The code model's lock is held only while reading the parameter types; names are built
		// outside it.
		synchronized (CMFactory.getLockObject()) {
	        IParameterDefinition[] parameters = functionDef.getParameters();
			
			if (parameters.length == 0) return params;
	        
			args = new String[parameters.length];
			
			int argIndex = 0;
			
	        for (IParameterDefinition param: parameters) {
	        	args[argIndex] = param.getTypeAsDisplayString();
	        	argIndex++;
	        }
		} 
		
		try {
			StringBuffer sb = new StringBuffer();
			
			for (int argIndex = 0; argIndex < args.length; argIndex++) {
				boolean mustAlter = false;
				
				for (int j = 0; j < args.length; j++) {
					// A parameter is marked as needing a number when any other parameter has the
					// same type. Identical types share one running counter across the list; for
					// example (int, String, int) gives "argInt1, argString, argInt2".
					mustAlter = mustAlter || (j != argIndex && args[j].equals(args[argIndex]));  
				}
				
				sb.append("arg");
				
				//do not append * types as capitalized identifiers
				if (!args[argIndex].equals("*")) {
					// "*" types yield the bare name "arg", so two "*" parameters become "arg1,
					// arg2".
					sb.append(capitalize(args[argIndex]));					
				}
				
				
				if (mustAlter) {
					sb.append(dupCount++);
				}

				sb.append(argIndex != args.length-1  ? ", " : "");
			}
			
			params = sb.toString();			
		} catch(StringIndexOutOfBoundsException e) {}
		
		return params;
	}
	
	
	public String outputCommaSeparator() {
		// Each call consumes the next member slot across all classes in byClass key order, so
		// templates must call this exactly once per member, in that same order.
		HashMap<String, Object> query = queryClassBySepCounter(sepCount);
		sepCount++;  		 
		
		if (query != null) {
		  int position  = ((Integer)(query.get("position"))).intValue();
		  int total = ((Integer)(query.get("total"))).intValue();

		  // A comma is produced for every member except the last one of its class; for example,
		  // with 3 members the positions 0 and 1 yield ",".
		  return position < total-1 ? "," : "";
		}

		// Null is returned once the counter passes the total number of grouped members.
		return null;
	}
	
	/**
	 * Visits the abstract syntax tree and returns a list of Maps of template substitution parameters
	 * @return
	 */
	public List<Map<String, Object>> querySource() {
		List<Map<String, Object>> result = new LinkedList<Map<String, Object>>();
		
		byClass = groupMembersByClass();

		Map<String, Object> context;

		// The iteration order of HashMap keys decides class order, and queryClassBySepCounter
		// relies on this same order.
		for (Iterator<SAbstractNode> it = byClass.keySet().iterator(); it.hasNext(); ) {
			SAbstractNode _class = it.next();

			context = queryClassNode(_class);		
			result.add(context);
		}
		
		return result;
	}

	/**
	 * Create a new FABridge declarations
	 * @param model
	 * @param fabName
	 * @throws ModelEditException
	 */
	private void newDeclarationItem(IMXMLModel model, XMLName fabName) throws ModelEditException {
		IInstanceHolder declarations = model.getDeclarationsTag();
		
		if (declarations == null) {
			declarations = (IInstanceHolder) model.newRootLanguageTag(new XMLName(
					((IMXML4Language)model.getNamespaceHelper().getCoreLanguage()).resolveDeclarations()));
		}
		
		// A missing Declarations tag is created first (MXML 4 form), so the bridge always has a
		// parent to go into.
		model.newChildTag(fabName, IMXMLModel.ONEPART, declarations.getInsertionPosition(3));
	}
	
	
	/**
	 * Adds the FABridge component to the FlexApplication, if not present already
	 * @param appName
	 */
	private void addFABridge(String appName) {
		IFile app = getAppByName(appName);
		
		if (app != null) {
			try {
				IMXMLModel model = DesignModelManager.getSharedMXMLModel(app);
				
				if (model.isValid()) {
					try {
						// Both edits are batched, and the finally block closes the batch even when
						// an edit throws.
						model.beginEditBatch();

						XMLName fabName = new XMLName("bridge.*", "FABridge");
						
						if (model.getNamespaceHelper().isMXML4orLater()) {
							newDeclarationItem(model, fabName);
						} else {
							IDesignModel.IModelPosition fabPos = model.findNonVisualInsertPosition(fabName);
							model.newChildTag(fabName, IMXMLModel.ONEPART, fabPos);
						}
					} finally {
						model.endEditBatch();
					}
					
					DesignModelManager.saveDiskModel(model);
					AjaxBridge.refreshProjectResource(model.getTextProvider().getFile().getLocation());
				}
			} catch(Exception e) {
				GlobalLog.log("FABridge creation failed", e);
			}
		}	
	}
	
	
	/**
	 * Finds the application file with the given name in the main source folder
	 * @param appName
	 * @return
	 */
	private IFile getAppByName(String appName) {
		IProject proj = (IProject)AjaxBridge.getCurrentProject().getSource();
		// Application lookup is relative to the folder of the project's first application file.
		IPath pathPrefix = new Path(AjaxBridge.makeProjectRelativePath(this.obtainMainSrcPath(proj)));
		IPath appPath = pathPrefix.append(appName);
		return (IFile)proj.findMember(appPath);
	}
	
	
	
	/**
	 *  Obtains namespace declaration path
	 *  Components with a legal qualified name yield an explicit namespace
	 *  while those inside default src folder yield *   
	 */
	private String getNSPath(SFile componentFile) {
		IFile src = (IFile)componentFile.getSource();
		IContainer parent = src.getParent();
		
		//source code directly under a source folder
		boolean isSrcFolder = AjaxBridge.getCurrentActionScriptProject().
								isSourceContainer(parent);
		
		// Files that sit directly in a source folder belong to the default package, so the
		// namespace is "*".
		if (isSrcFolder) {
			return "*";
		}
		
		SAbstractNode[] children = componentFile.getChildren();
		
		for (int i = 0; i < children.length; i++) {
			SAbstractNode child = children[i];
			
			// Only a class whose name is a prefix of the file name counts as the file's main
			// class.
			if (child != null &&  componentFile.getName().startsWith(child.getName())) {
				if (child.isClass()) {
					IClassDefinition source = (IClassDefinition) ((SClass)child).getSource();
					
					synchronized(CMFactory.getLockObject()) {
						String qualifiedName = source.getQualifiedName();
						
						// This keeps the package with its trailing dot, for example "a.b.Foo"
						// becomes "a.b." and then "a.b.*"; without a package it becomes "*".
						String clsPath = qualifiedName.substring(0, qualifiedName.lastIndexOf('.') + 1);
						return clsPath + NAMESPACE_SUFFIX;
					}
				}
			}
		}
		
		// Null is returned when no matching class child is found.
		return null;
	}
	
	/**
	 * Does the MXML component file contain FABridge?
	 * @param appName
	 * @return
	 */
	private boolean hasFABridge(final String appName) {
		// A one-element array lets the anonymous visitor set the result.
		final boolean[] ret = new boolean[1];
		
		IFile app = getAppByName(appName);

		if (app != null) {
			try {
				IDesignModel model = DesignModelManager.getSharedModel(app);
				IDesignItem item = model.getRootItem();

				if (item.isValid()) {
					item.visit(new IDesignModel.IDesignModelVisitor() {
						public void postVisit(IDesignItem item) {}
		
						public void preVisit(IDesignItem item) {
							XMLName itemName = item.getName();
							String unqualifiedName = itemName.getName();
							
							// Matching is by local name only, so any namespace's "FABridge" tag
							// counts.
							if (unqualifiedName.equals(fabridgeName)) {
								ret[0] = true;
							}
						}
					});
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret[0];
	}
	
	/**
	 * Tells whether the file is an MXML component rather than an Application
	 * @param file
	 * @return
	 */
	private boolean isComponent(SFile file) {
		if (!file.isMXML()) return false;
		
		IFile srcFile = (IFile)file.getSource();
		
		try {

			IMXMLModel model = DesignModelManager.getSharedMXMLModel(srcFile);
			IMXMLItem root = model.getRoot();
			XMLName rootName = root.getName();
			
			String appName = "Application";
			
			if (!rootName.getName().equals(appName)) {
				return true;
			} else {
				return false;
			}

		} catch(Exception e) {
			e.printStackTrace();
			// When the model cannot be read, the file is treated as a component.
			return true;
		}
	}
	
	/**
	 * Obtains the relative path to the bin folder
	 */
	private IPath obtainBinPath(SFile fileNode) {
		IResource res = (IResource)fileNode.getSource();
		IProject project = res.getProject();

		synchronized(CMFactory.getLockObject()) {
			IActionScriptProject asProj = FlexProjectManager.getActionScriptOrFlexProject(project);
			IContainer container = asProj.getOutputContainer();
			
			IPath absPath = null;
			
			// When there is no output container, an empty path is returned and the movie path is
			// then built from the project root.
			if(container == null) return Path.fromOSString("");
			absPath = container.getLocation();
						
			String relPathName = AjaxBridge.makeProjectRelativePath(absPath);
			
			return Path.fromPortableString(relPathName);
		}
	}

	
	/**
	 * Obtains the path to the main source folder
	 */
	private IPath obtainMainSrcPath(IProject project) {
		IPath path;
		
		synchronized(CMFactory.getLockObject()) {
			
			IActionScriptProject asProj = FlexProjectManager.getActionScriptOrFlexProject(project);
			IFile[] apps = asProj.getApplicationFiles();
			
			// This assumes at least one application file exists; with none, the array access
			// throws.
			IPath appLoc = apps[0].getLocation();
			path = appLoc.removeLastSegments(1);
		
		} 

		return path;
	}

	/**
	 * Obtains the fully qualified name of the class defined in the syntax tree
	 * @param classNode 
	 * @return
	 */
	private String obtainQualifiedName(SClass classNode) {
		IClassDefinition cls = (IClassDefinition) classNode.getSource();
		String qualifiedName;
		
		synchronized(CMFactory.getLockObject()) {
			qualifiedName = cls.getQualifiedName();
		}
		
		return qualifiedName;
	}
	
	
	/**
	 * Restricts  the selection according to flags
	 * @param selectedNodes
	 * @param condition
	 * @return
	 */
	private List<SAbstractNode> obtainSubset(List<SAbstractNode> selectedNodes, int condition) {
		List<SAbstractNode> subset = new LinkedList<SAbstractNode>();

		Iterator<SAbstractNode> iter = selectedNodes.iterator();
		
		while (iter.hasNext()) {

			SAbstractNode node = iter.next();
			boolean mustAdd = false;
			
			switch(condition) {
				case VARIABLES: mustAdd = node.isVariable() && !(node.isGetter() || node.isSetter()); 
								break;
								
				case GETTERS: mustAdd = node.isGetter(); 
							  break;
							  
				case SETTERS : mustAdd = node.isSetter(); 
							   break;
							   
				// Without a break this case falls through, so METHODS ends up using FUNCTORS'
				// result and also includes getters and setters.
				case METHODS: mustAdd = node.isFunction() && !(node.isGetter() || node.isSetter());  
				//falls through to FUNCTORS
				
				case FUNCTORS: mustAdd = node.isFunction();  
							   break;	
							   
				default : break;
			}
			
			if (mustAdd) {
				subset.add(node);
			}
		}
		
		return subset;
	}
	
	/**
	 * Obtains the output extension for the compiled test unit
	 * @param fileNode
	 * @return
	 */
	private String obtainSWFExtension(SFile fileNode) {
		IResource res = (IResource)fileNode.getSource();
		IProject project = res.getProject();
		String swtExt = SWF;	
			
		synchronized(CMFactory.getLockObject()) {
			IActionScriptProject asProj = FlexProjectManager.getActionScriptOrFlexProject(project);
			IContainer container = asProj.getOutputContainer();

			// With no output container the extension becomes "mxml.swf", for example Foo.mxml.swf.
			if(container == null) swtExt = MXML + "." + SWF;
		}
		
		return swtExt;
	}
	
	/**
	 * Tells me the class to visit and position held witihin that class
	 * @param sepCount
	 * @return
	 */
	@SuppressWarnings("boxing")
	private HashMap<String, Object> queryClassBySepCounter(int sepCount) {
		int childrenSoFar = 0;
		
		for (Iterator<SAbstractNode> it = byClass.keySet().iterator(); it.hasNext(); ) {
			SAbstractNode _class = it.next();
			
			int childCount = byClass.get(_class).size();
			// Classes are walked in key order, subtracting each one's member count; for example,
			// with counts 2 and 3, sepCount 3 maps to the second class at position 1.
			int seekPosition = sepCount - childrenSoFar; 
			
			if (seekPosition < childCount) {
				HashMap<String, Object> ret = new HashMap<String, Object>();
				
				ret.put("class", _class);
				ret.put("position", new Integer(seekPosition));
				ret.put("total",  new Integer(childCount));
				
				return ret;
			}
			childrenSoFar += childCount;
		}
		
		return null;//shouldn't be here
	}

	private Map<String, Object> queryClassNode(SAbstractNode classNode) {
		Map<String, Object> context = new HashMap<String, Object>();

		context.put("adapter", this);
		
		String _class = classNode.getName();
		context.put("classShortName", _class);
		
		SClass cls = (SClass)classNode;
		String clsQualifiedName = obtainQualifiedName(cls);
		context.put("classQualifiedName", clsQualifiedName);
		
		SFile parentFile = (SFile) (classNode.isInherited()
                                    ? ((ISInherited)classNode).getFosterParent()
                                    : classNode.getParent());
		

		//should create a wrapper combo for ActionScript code, unless currently open app is of type swf
		Boolean needHelper = new Boolean(parentFile.isAS() && AjaxBridge.getCurrentProject().isMXML());
		context.put("needHelper", needHelper);
		
		
		String suffix = HELPER_SUFFIX;
		context.put("helperName", _class + suffix);
		
		context.put("signatureName", SIGNATURE);
		
		//make sure fully qualified name matches the short name, otherwise import it!
		Boolean needImport = new Boolean(!clsQualifiedName.equals(_class));
		context.put("needImport", needImport);
		
		Boolean needShell = new Boolean(isComponent(parentFile));
		context.put("needShell", needShell);
		
		context.put("shellName", _class+suffix);
		
		
		//build name including namespace number and class
		String nsName = SIGNATURE;
		context.put("nsName", nsName);
		
		
		//last, but important piece...
	    String nsPath = this.getNSPath(parentFile);
	    context.put("nsPath", nsPath);

	    //filter methods and variables out of selection list
	    List<SAbstractNode> children = byClass.get(classNode);
	    
	    List<SAbstractNode> vars = obtainSubset(children, VARIABLES);
	    context.put("variables", vars);
	    
	    List<SAbstractNode> methods = obtainSubset(children, METHODS);
	    context.put("methods", methods);
	    
	    //build embed ID name
		String embedID = _class + "Test";
		context.put("embedID", embedID);
		
		//build project-relative path to the compiled movie in the bin folder
		IPath compiledMoviePath = Path.EMPTY;
		compiledMoviePath = compiledMoviePath.append(this.obtainBinPath(parentFile));
		compiledMoviePath = compiledMoviePath.append(_class + (needHelper.booleanValue() 
																|| needShell.booleanValue() ? suffix : ""));
		compiledMoviePath = compiledMoviePath.addFileExtension(obtainSWFExtension(parentFile));
		context.put("compiledMoviePath", compiledMoviePath);
		
		//build bridge name
		String bridgeName = "b_" + _class;
		context.put("bridgeName", bridgeName);
		
		//get main source path
		IProject proj = (IProject)AjaxBridge.getCurrentProject().getSource();
		
		IPath mainSrc = this.obtainMainSrcPath(proj);
		context.put("mainSrcPath", mainSrc);
		
		//Should I inject FABridge? (Not applied to the ASType of apps)
		boolean isGenuineMXML = !needHelper.booleanValue();
		
		// Building the context has a side effect on plain MXML classes: it may edit and save the
		// matching application file so that it contains FABridge.
		if (isGenuineMXML) {
		
			String appName = Path.EMPTY.append(_class).
				addFileExtension(MXML).toPortableString();
			
			//yes?
			if (!hasFABridge(appName)) {
				this.addFABridge(appName);
			}
		} 
		
		return context;
	}
}
