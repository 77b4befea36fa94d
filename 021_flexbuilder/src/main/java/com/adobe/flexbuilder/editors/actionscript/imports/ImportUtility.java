package com.adobe.flexbuilder.editors.actionscript.imports;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptMessages;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.ui.dialogs.ActionScriptClassLabelProvider;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * External API for interacting with imports for ActionScript editors
 */
public class ImportUtility 
{		
	/**
	 * Get all imports specified in a document.
	 * @param fileNode The root node associated with the document
	 * @return A list of ImportNode objects representing the imports found in the file
	 */
	public static ArrayList getAllImports(IASNode fileNode)
	{
		return getAllImports(fileNode, false);
	}
	
	/**
	 * Get all imports specified in a document.
	 * @param fileNode The root node associated with the document
	 * @return A list of ImportNode objects representing the imports found in the file
	 */
	public static ArrayList getAllImports(IASNode fileNode, boolean allInScope)
	{
		// With allInScope false, collection stops at the first contiguous run of imports, either
		// the first package block that yields any or the first import not followed by another
		// import. With allInScope true, imports inside classes, interfaces and definition bodies
		// are gathered as well.
		ArrayList list = new ArrayList();
		
		if (fileNode != null)
		{
			IASNode[] nodes = fileNode.getChildren();
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i] instanceof IPackage)
				{
					IASNode[] childNodes = nodes[i].getChildren();
					for (int j = 0; j < childNodes.length; j++)
					{
						if (childNodes[j] instanceof BlockNode)
						{
							ArrayList validNodes = getAllImports(childNodes[j], allInScope);
							list.addAll(validNodes);
							// Returning here keeps later package blocks from adding their imports
							// when only the leading group is wanted.
							if (validNodes.size() > 0 && !allInScope)
								return list;
						}							
					}
				}
				else if (nodes[i] instanceof ImportNode)
				{
					list.add(nodes[i]);
					// The run ends when the next node after this import is not an import, so
					// imports further down the file are left out.
					if (!allInScope && fileNode instanceof NodeBase && !(((NodeBase) fileNode).getSucceedingNode(nodes[i].getEnd()) instanceof ImportNode))
						return list;
				}
				else if (allInScope && (nodes[i] instanceof IClass || nodes[i] instanceof IInterface))
					list.addAll(getAllImports(nodes[i], allInScope));
				else if (allInScope && nodes[i].getParent() instanceof IDefinition && nodes[i] instanceof BlockNode)
					list.addAll(getAllImports(nodes[i], allInScope));
			}
		}
		
		return list;
	}
	
	/**
	 * Returns a portion of the package name for import grouping purposes.
	 * For example, given org.foo.Bar, the prefix would be org.
	 * 
	 * @return the things before the first "."
	 */
	static String getImportPrefix(String fullQualifiedName)
	{
		// With no dot, the cut falls one character short of the end, so "Foo" gives "Fo"; only
		// equality between prefixes matters, so the value is used solely to decide where a blank
		// line separates groups.
		int firstSepIndex = fullQualifiedName.indexOf('.');
		if(firstSepIndex == -1)
			firstSepIndex = fullQualifiedName.length() - 1;
		String result = fullQualifiedName.substring(0, firstSepIndex);
		return result;
	}
	
	/**
	 * Organize all the imports for a file with ImportSorter sorting order.  The
	 * same sorting order used in code analysis.
	 * @param document The document to be sorted
	 */
	public static void organizeImports(IDocument document)
	{
        synchronized (CMFactory.getLockObject()) 
        {
        	organizeImports(document, getAllImports(getBaseFileNode()));
        }
	}
	
	/**
	 * Organize a specified set of imports for a file with ImportSorter sorting order.  The
	 * same sorting order used in code analysis.
	 * @param document The document to be sorted
	 */
	public static void organizeImports(IDocument document, ArrayList imports)
	{
		// The sorter also records the start and end offsets of the sorted imports, and the replace
		// below relies on them, so sorting must happen before the rewrite.
		ImportSorter sorter = new ImportSorter();
		Collections.sort(imports, sorter);
		
		ArrayList newImports = new ArrayList();
		HashSet starPkgs = new HashSet();
		Iterator iter = imports.iterator();
		while (iter.hasNext())
		{
			ImportNode node = (ImportNode) iter.next();
			
			String importPkg = node.getTargetPackage();
			String pkg = node.getPackageName();
			if (pkg == null)
			{
				pkg = "";
			}
			
			// Get the package name by stripping off the last section
			String importPkgName = importPkg;
			int pos = importPkg.lastIndexOf('.');
			if (pos != -1)
				importPkgName = importPkg.substring(0, pos);
			
			// Imports of the file's own package are dropped, since their names are visible without
			// an import.
			if (importPkgName != null && !importPkgName.equals(pkg))
			{
				if (importPkg.length() == 0)
					continue;
				
				// A target ending in '.' is a wildcard import whose '*' has been stripped, so
				// "a.b." stands for "a.b.*"; only the first wildcard per package is kept.
				if (importPkg.charAt(importPkg.length() - 1) == '.')
				{
					String asterPkg = importPkg.substring(0, importPkg.length() - 1);
					if (!starPkgs.contains(asterPkg))
					{
						starPkgs.add(asterPkg);
						newImports.add(node);
					}
					continue;
				}
				
				// Because the list is sorted, a wildcard import is only seen before single imports
				// if the sorter orders it first; any single import from a package already covered
				// by a kept wildcard is dropped.
				boolean add = true;
				Iterator starPkgIter = starPkgs.iterator();
				while (starPkgIter.hasNext())
				{
					String starPkg = (String) starPkgIter.next();
					if (importPkgName != null && importPkgName.equals(starPkg))
					{
						add = false;
						break;
					}
				}
				
				if (add)
					newImports.add(node);
			}
		}
		
		imports = newImports;
    	
    	// Documents without IDocumentExtension4 are left untouched.
    	if (document instanceof IDocumentExtension4)
    	{
	    	DocumentRewriteSession session = ((IDocumentExtension4) document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
	    	try
	    	{
	    		iter = imports.iterator();
				// Every import after the first gets the indentation of the first import's line,
				// because the replacement text starts at that line's existing indent.
				String indent = WhitespaceUtility.getLineWhitespace(document, sorter.getStart());
	    		String delim = document.getLineDelimiter(document.getLineOfOffset(sorter.getStart()));
				if (delim == null)
					delim = System.getProperty("line.separator", "\n");

				StringBuffer buffer = new StringBuffer();
	    		
				String prefix=null;
				boolean isFirstImport = true;
				HashSet addedNames = new HashSet();
				while (iter.hasNext())
	    		{
					ImportNode node = (ImportNode) iter.next();
					
					// A start of -1 marks an import with no text in the document, so it is not
					// written back out.
					if (node.getStart() == -1)
						continue;
					
					String name = node.getTargetPackage();
					// Duplicate targets are written once; the name is recorded before "*" is
					// added, so the check compares names in their stripped form.
					if(!addedNames.contains(name))
					{
						// Add wildcards if necessary (the extractor chops off the *)
						if (name.charAt(name.length() - 1) == '.')
							name += "*";
						
						if (!isFirstImport)
						{
							buffer.append(indent);
						}
						else
						{
							isFirstImport=false;
						}
						// A change in the top-level prefix inserts an empty line, so "flash.x" and
						// "mx.y" end up in separate groups.
						if(prefix != null && !getImportPrefix(name).equals(prefix))
							buffer.append(delim + indent);
						buffer.append("import ").append(name).append(";");
						prefix=getImportPrefix(name);
						// No delimiter is written after the last entry so the text already
						// following the old block keeps its line break; a skipped final duplicate
						// can still leave one trailing delimiter.
						if (iter.hasNext()) // doing this to avoid the extra delim
	    				{
	    					buffer.append(delim);
	    				}
						addedNames.add(name);
					}
				}
	    		
	    		// Extend the replaced range over the rest of the last import's line
	    		int len = sorter.getEnd() - sorter.getStart();
	    		// The scan runs from the sorter's end offset to the end of the line. It stops
	    		// after a ';', and otherwise remembers the first '*' or '.' it sees.
	    		char c = document.getChar(sorter.getStart() + len);
	    		int docLength = document.getLength();
	    		int firstMatchingPackageAddr=0; // 0 sinceeverybody that has a match found will be > 0
	    		int orig=len;
	    		boolean hasSemicolon=false;
	    		boolean hasLocationDefinitionSymbols=false;
	    		while (c != '\n' && c != '\r' && len < docLength)
	    		{
	    			len++;
	    			if(c == ';')
	    			{
	    				hasSemicolon=true;
	    				break;
	    			}
	    			if(c == '*' || c == '.')
	    			{
	    				hasLocationDefinitionSymbols=true;
	    				if(firstMatchingPackageAddr == 0)
	    					firstMatchingPackageAddr=len;
	    			}
	    			c = document.getChar(sorter.getStart() + len);
	    		}
	    		
	    		// If we do not find a semi-colon then we have to fix the length
	    		if(hasSemicolon== false && hasLocationDefinitionSymbols )
	    			len=firstMatchingPackageAddr;
	    		
	    		
	    		else if (hasLocationDefinitionSymbols == false && hasSemicolon == false)
	    		{
	    			len = orig;
	    		}
	    		
	    		// The whole range from the first import to the adjusted end is replaced in one
	    		// edit inside the rewrite session.
	    		document.replace(sorter.getStart(), len, buffer.toString());
	    	}
			catch (BadLocationException e) {
				// Well, it didn't work
	    	}
    		finally
    		{
    			((IDocumentExtension4) document).stopRewriteSession(session);
    		}
    	}
	}

	/**
	 * Gets the AST node for the base document model in the editor
	 * @return the root node for the file being edited.
	 */
	public static IASNode getBaseFileNode() 
	{
		IProject model = EditorUtility.getActiveCodeModelProject(false);
		IASNode fileNode = null;
		if (model != null)
		{
			fileNode = model.findFileNodeInProject(EditorUtility.getActiveFilePath());
		}
		return fileNode;
	}
	
	/**
	 * Check if a name exists to a specified name/import scope
	 */
	private static boolean importExistsInPackageScope(String name, ImportNode[] importNodes, IDocument document, IProject cmProject)
	{
		IClassNameIndex classIndex = null;
		IInterfaceNameIndex interfaceIndex = null;
		boolean doEliminateImplicitEvents = false;
		// Only .mxml files filter out implicit event imports, and they need both name indexes for
		// it; without a project the filter is turned off.
		if (document instanceof IFlexDocument)
		{
			IFile file = ((IFlexDocument)document).getIFile();
			if (file != null)
			{
				// getFileExtension can return null for files without an extension, and compareTo
				// would then throw.
				doEliminateImplicitEvents = (file.getFileExtension().compareTo("mxml") == 0);
				if (doEliminateImplicitEvents)
				{
					if (cmProject != null)
					{
				        classIndex = (IClassNameIndex)cmProject.getIndex("className");
				        interfaceIndex = (IInterfaceNameIndex)cmProject.getIndex("interface");
					}
					else
					{
						doEliminateImplicitEvents = false;
					}
				}
			}
		}

		// A "*" target resolves names that need no import; a match means the name is already
		// reachable.
		ASImportTarget currentImport = new ASImportTarget("*");
		String qualifiedName = currentImport.getQualifiedName(name);
		if (qualifiedName != null && qualifiedName.equals(name))
		{
			return true;
		}
		 
		if(importNodes.length > 0)
		{
				for (int currImportIndex = 0; currImportIndex  < importNodes.length; currImportIndex ++)
				{
					currentImport = new ASImportTarget(importNodes[currImportIndex ].getTargetPackage());
					qualifiedName = currentImport.getQualifiedName(name);
					if (qualifiedName != null && qualifiedName.compareTo(name) == 0)
					{
						if (!doEliminateImplicitEvents)
						{
							return true;
						}
						else
						{
							// An import with equal start and end has no text in the document. For
							// such an import a match counts only if the type is a top-level
							// flash.events type, or an indexed class or interface that is not an
							// Event; anything else falls through to the next import.
							if (importNodes[currImportIndex ].getStart() == importNodes[currImportIndex ].getEnd())
							{
								if (qualifiedName.startsWith("flash.events."))
								{
									String theParts[] = qualifiedName.split("\\.");
									if (theParts != null && theParts.length == 3)
									{
										return true;
									}
								}
								IClass theClass = classIndex.getByQualifiedName(qualifiedName);
								if (theClass != null)
									return !theClass.isInstanceOf("flash.events.Event");

								// The interface lookup passes name rather than qualifiedName; the
								// two are equal here because of the compareTo check above.
								IInterface theInterface = interfaceIndex.getByQualifiedName(name);
								if (theInterface != null)
									return !theInterface.isInstanceOf("flash.events.Event");
							}
							else
							{
								return true;
							}
						}
					}
				}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Determine if a given document and offset define an existing class/interface definition
	 * within an accessible scope.
	 * This method should be called with all ActionScript CodeModel elements locked.
	 * @param qualifiedName Qualified name of the class/interface.
	 * @param doc The document where the name would be added
	 * @param cursorOffset The offset where the name would be added
	 * @return A String representing the import statement
	 */
	// TODO: This doesn't take the possible package of the definition, if any,
    //       into account.
	public static String determineImportForQualifiedName(String qualifiedName,
	                                                     IDocument doc,
	                                                     int cursorOffset)
	{
		synchronized (CMFactory.getLockObject())
        {
			ArrayList imports = new ArrayList();
			String currentPackage = null;
			IProject cmProject = EditorUtility.getActiveCodeModelProject(false);
			ASOffsetInformation info = EditorUtility.getOffsetInformation(doc, cursorOffset, cursorOffset);
			IASNode containingNode = info.getContainingNode();
			if (containingNode != null)
			{
				if (containingNode instanceof NodeBase)
					((NodeBase) containingNode).getAllImportNodes(imports);
				
				currentPackage = containingNode.getPackageName();
			}
			// This block computes a match but does nothing with it, so the current package never
			// stops an import from being returned.
			if (currentPackage != null && !currentPackage.equals(""))
			{
				ASImportTarget currentImport =
				        ASImportTarget.buildImportFromPackageName(currentPackage);
				
				String currentQualifiedName =
				        currentImport.getQualifiedName(qualifiedName);
				
				if (   (currentQualifiedName != null)
				    && currentQualifiedName.equals(qualifiedName))
				{
				}
			}
			// See if a preexisting import exists for the specified class
			if (!importExistsInPackageScope(qualifiedName, (ImportNode[]) imports.toArray(new ImportNode[0]), doc, cmProject))
			{
				return qualifiedName;
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Determine if a given document and offset define an existing class/interface definition
	 * within an accessible scope.
	 * This method should be called with all ActionScript CodeModel elements locked.
	 * @param shortName Short name of the class/interface.
	 * @param doc The document where the name would be added
	 * @param cursorOffset The offset where the name would be added
	 * @return A String representing the import statement
	 */
	public static String determineImportForShortName(String shortName, IDocument doc, int cursorOffset)
	{
		String resultImport = null;
		
		synchronized (CMFactory.getLockObject())
        {
			ArrayList imports = new ArrayList();
			String currentPackage = null;
			IProject cmProject = EditorUtility.getActiveCodeModelProject(false);
			ASOffsetInformation info = EditorUtility.getOffsetInformation(doc, cursorOffset, cursorOffset);
			IASNode containingNode = info.getContainingNode();
			if (containingNode != null)
			{
				if (containingNode instanceof NodeBase)
					((NodeBase) containingNode).getAllImportNodes(imports);
				
				currentPackage = containingNode.getPackageName();
			}
			
			// cmProject is used without a null check, so this method needs an active code model
			// project.
			IClassNameIndex indexClasses = (IClassNameIndex)cmProject.getIndex("className");
			IClass[] retClasses = indexClasses.getByShortName(shortName);
			IInterfaceNameIndex indexInter = (IInterfaceNameIndex)cmProject.getIndex("interface");
			IInterface[] retInter = indexInter.getByShortName(shortName);
			
			ArrayList matchingTypesList = new ArrayList();
			matchingTypesList.addAll(Arrays.asList(retClasses));
			matchingTypesList.addAll(Arrays.asList(retInter));
			IDefinition[] matchingTypes =
			        (IDefinition[])matchingTypesList.toArray(new IDefinition[0]);
			
			
			String[] qualifiedNames = new String[matchingTypes.length];
			
			for (int i = 0; i < matchingTypes.length; i++)
			{
				qualifiedNames[i] = matchingTypes[i].getQualifiedName();
			}
			
			boolean currentQualifiedNameAlreadyImported = false;
			ASImportTarget currentImport;
			if (currentPackage != null && !currentPackage.equals(""))
			{
				currentImport = ASImportTarget.buildImportFromPackageName(currentPackage);
				
				// If any candidate lives in the current package, no import is proposed at all.
				for (int i = 0; ((i < qualifiedNames.length))&&(!currentQualifiedNameAlreadyImported) ; i++)
				{
					String currentQualifiedName =
					    currentImport.getQualifiedName(qualifiedNames[i]);
					
					if (   (currentQualifiedName != null)
					    && currentQualifiedName.equals(qualifiedNames[i]))
					{
						currentQualifiedNameAlreadyImported = true;
					}
				}					
			}
			if (!currentQualifiedNameAlreadyImported)
			{
				// See if a preexisting import exists for the specified class
				boolean shouldGenerateNewImport = true;
				
				// The loop stops at the first candidate already covered by an import, and then
				// null is returned.
				for (int i = 0; ((i < qualifiedNames.length))&&(shouldGenerateNewImport) ; i++)
				{
					shouldGenerateNewImport =
					        !importExistsInPackageScope(
					           qualifiedNames[i],
					           (ImportNode[]) imports.toArray(new ImportNode[0]),
					           doc,
					           cmProject);
				}
				
				if (!shouldGenerateNewImport)
				{
					return resultImport;
				}
				else if (matchingTypes.length == 0)
				{
					return resultImport;
				}
				else if (matchingTypes.length == 1)
				{
					// TODO: If matchingTypes.length > 1, allow for other modes of selecting
					//       imports (for example, by prefix or other options).
					resultImport = qualifiedNames[0];
				}
				else
				{
					// With several matches the user picks one in a modal dialog; cancelling leaves
					// the result null.
					Object[] results;
					ListDialog importsDlg =
					        new ListDialog(
					            ActionScriptPlugin.getDefault().getWorkbench().getDisplay().
					            getActiveShell());
					importsDlg.setAddCancelButton(true);
					importsDlg.setLabelProvider(new ActionScriptClassLabelProvider());
					importsDlg.setTitle(
					        ActionScriptMessages.getString(
					                   "ActionScriptCompletionProposal.OrganizeImportsDialogTitle"));
					importsDlg.setMessage(
					        ActionScriptMessages.getString(
					                   "ActionScriptCompletionProposal.OrganizeImportsDialogText"));
					importsDlg.setBlockOnOpen(true);
					importsDlg.setInput("");
					// The first match is preselected, so pressing OK right away imports it.
					importsDlg.setInitialSelections(new IDefinition[] {matchingTypes[0]});
					
					final IDefinition[] fMatchingTypes = matchingTypes;
					IStructuredContentProvider provider = new IStructuredContentProvider()
					{
						public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
						{
						}
						    
						public void dispose()
						{
						}
						    
						public Object[] getElements(Object inputElement)
						{
							return fMatchingTypes;
						}
					};					
					importsDlg.setContentProvider(provider);
		
					// The dialog blocks on open and the result is read only on OK; with a single
					// selection, results[0] is the chosen definition.
					if (importsDlg.open() == Window.OK)
					{
						results = importsDlg.getResult();
						resultImport = ((IDefinition) results[0]).getQualifiedName();
					}
				}
			}
		}
		return resultImport;
	}
}
