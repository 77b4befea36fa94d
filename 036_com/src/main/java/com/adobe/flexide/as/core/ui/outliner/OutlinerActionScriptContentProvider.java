/*
 * Builds the outline tree for an ActionScript model by walking its syntax tree and turning
 * package, import, class, interface, function, variable and namespace nodes into tree elements.
 * getElements starts the walk under the code-model lock and calls scanChildren. scanChildren
 * recurses through package and scoped nodes and sends each member node to the matching add method.
 * Each override keeps the superclass result in a unique-id lookup map. When no root is given, the
 * override also keeps that result in a list of top-level elements. Both collections persist
 * between calls: getElements clears only the top-level list, and inputChanged clears only the map.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import org.apache.flex.compiler.tree.as.INamespaceNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.Viewer;

public class OutlinerActionScriptContentProvider extends ActionScriptContentProvider {

	/**
	 * When false, import nodes are skipped entirely and the imports container is never attached.
	 */
	private boolean fDisplayImports = true;
	/**
	 * Maps each created element's unique id to the element so getElementByName can find the live
	 * instance matching another element's id.
	 */
	private HashMap<String, ActionScriptTreeElement> fLookupMap = new HashMap<String, ActionScriptTreeElement>(100);
	private boolean fDisplayPackage = true;
	/**
	 * Top-level elements created with a null root; returned directly by getElements when no
	 * package element is shown.
	 */
	private ArrayList<ActionScriptTreeElement> fChildren = new ArrayList<ActionScriptTreeElement>(10);

	/**
	 * Unique id of the synthetic container that groups import elements; it is always registered in
	 * the lookup map.
	 */
	public static final String IMPORT_NODE_ID = "0importTreeElem"; //$NON-NLS-1$
	
	/**
	 * @param displayImports set to true if the imports should be included in the results.
	 */
	public void setDisplayImports(boolean displayImports)
	{
		fDisplayImports = displayImports;
	}

	/**
	 * @param displayPackage set to true if the package name should be included in the results.
	 */
	public void setDisplayPackage(boolean displayPackage)
	{
		fDisplayPackage = displayPackage;
	}

	/**
	 * Returns the mapped element given an ActionScript element.
	 * 
	 * @param key the element to lookup.
	 * @return the element that was found otherwise null.
	 */
	public ActionScriptTreeElement getElementByName(ActionScriptTreeElement key)
	{
		// The lookup uses only the key's unique id, so any element with the same id finds the
		// mapped instance.
		Object value = fLookupMap.get(key.getUniqueId());
		if(value != null)		
			return (ActionScriptTreeElement)value;			
		return null;
	}

	@Override
	protected ActionScriptTreeElement addFunctionElement(IFunctionDefinition node,
			TreeElement root) {
		// The superclass may return null, and then nothing is recorded. Otherwise the element is
		// registered by id and, when there is no parent, also kept as a top-level element. The
		// other add overrides follow the same pattern.
		ActionScriptTreeElement treeElement = super.addFunctionElement(node, root);
		if(treeElement != null)
		{
			fLookupMap.put(treeElement.getUniqueId(), treeElement);
			if( root == null )
				fChildren.add(treeElement);
		}
		return treeElement;
	}

	@Override
	protected ActionScriptTreeElement addVariableElement(IVariableDefinition node,
			TreeElement root) {
		ActionScriptTreeElement treeElement = super.addVariableElement(node, root);
		if(treeElement != null)
		{
			fLookupMap.put(treeElement.getUniqueId(), treeElement);
			if( root == null )
				fChildren.add(treeElement);
		}
		return treeElement;
	}

	@Override
	protected ActionScriptTreeElement addImportElement(IImportNode node,
			TreeElement root) {
		ActionScriptTreeElement treeElement = super.addImportElement(node, root);
		if(treeElement != null)
		{
			fLookupMap.put(treeElement.getUniqueId(), treeElement);
			if( root == null )
				fChildren.add(treeElement);
		}
		return treeElement;
	}

	@Override
	protected ActionScriptTreeElement addClassElement(IClassDefinition node,
			TreeElement root, boolean deferClassMembers) {
		ActionScriptTreeElement treeElement = super.addClassElement(node, root, deferClassMembers);
		if(treeElement != null)
		{
			fLookupMap.put(treeElement.getUniqueId(), treeElement);
			if( root == null )
				fChildren.add(treeElement);
		}
		return treeElement;
	}

	@Override
	protected ActionScriptTreeElement addInterfaceElement(IInterfaceDefinition node,
			TreeElement root, boolean deferClassMembers) {
		ActionScriptTreeElement treeElement = super.addInterfaceElement(node, root, deferClassMembers);
		if(treeElement != null)
		{
			fLookupMap.put(treeElement.getUniqueId(), treeElement);
			if( root == null )
				fChildren.add(treeElement);
		}
		return treeElement;
	}

	@Override
	protected ActionScriptTreeElement addNamespaceElement(INamespaceDefinition node,
			TreeElement root) {
		// Namespace elements are registered for lookup but never added to the top-level list, so
		// without a package element they are not returned by getElements.
		ActionScriptTreeElement treeElement = super.addNamespaceElement(node, root);
		if(treeElement != null)
		{
			fLookupMap.put(treeElement.getUniqueId(), treeElement);
		}
		return treeElement;
	}

	/**
	 * Recursive walk over the children of astNode: members are attached to root, and imports to
	 * importTree. Package and scoped nodes are descended into rather than shown, so the members of
	 * a nested block end up flat under the same root.
	 */
	protected void scanChildren(IASNode astNode, TreeElement root,
			TreeElement importTree) {
		IASNode[] children;

		children = CodeModelSupport.getChildren(astNode);
		for ( int i=0; i<children.length; i++ )
		{
			// Display the package.
			if ( children[i] instanceof IPackageNode )
			{
				if(fDisplayPackage)
				{	
					// Only the first package node fills in the root; the text is already set for
					// any later one.
					if( root.text == null )
					{
						root.text = ((IPackageNode)children[i]).getName();			
						// The name "*" is replaced with the localized default package label.
						if(root.text.equals("*")) //$NON-NLS-1$
							root.text = Messages.getString("ActionScriptContentProvider.DefaultPackage"); //$NON-NLS-1$
						root.offset = ((IPackageNode)children[i]).getNameStart();
						// The name range is what gets selected; the block range runs from the
						// package keyword to the start of its body.
						root.length = (((IPackageNode)children[i]).getNameEnd()-root.offset);
						((ActionScriptTreeElement)root).blockStart = (((IPackageNode)children[i]).getStart());
						((ActionScriptTreeElement)root).blockLength = (((IPackageNode)children[i]).getScopedNode().getStart()-((ActionScriptTreeElement)root).blockStart);
					}					
				}
				// Package contents are scanned whether or not the package element itself is shown.
				scanChildren(children[i], root, importTree );
			}			
			// Scoped nodes are descended into; their members are added under the same root.
			else if ( children[i] instanceof IScopedNode )
			{
				scanChildren(children[i], root, importTree);
			}
			else if ( children[i] instanceof IImportNode && fDisplayImports )
			{
				// Imports go under importTree, not root, and are dropped completely when imports
				// are hidden.
				addImportElement((IImportNode)children[i], importTree);
			}
			else if ( children[i] instanceof IClassNode )
			{
				addClassElement(((IClassNode)children[i]).getDefinition(), root, false);
			}
			else if ( children[i] instanceof IInterfaceNode )
			{
				addInterfaceElement(((IInterfaceNode)children[i]).getDefinition(), root, false);
			}
			else if ( children[i] instanceof IFunctionNode )
			{
				addFunctionElement(((IFunctionNode)children[i]).getDefinition(), root);
			}
			else if ( children[i] instanceof IVariableNode )
			{
				// The variable node's definition is cast because only IVariableDefinition is
				// accepted by addVariableElement.
				addVariableElement((IVariableDefinition)((IVariableNode)children[i]).getDefinition(), root);
			}
			else if ( children[i] instanceof INamespaceNode )
			{
				addNamespaceElement((INamespaceDefinition)((INamespaceNode)children[i]).getDefinition(), root);
			}
		}
	}
	
	@Override
	public Object[] getElements(Object inputElement) {
		// Any input that is not an IASModel, or a model with no base file node, yields an empty
		// array rather than null.
		Object[] returnValue = new Object[0];
		TreeElement result[];

		if (inputElement instanceof IASModel) 
		{
			IASNode rootNode;
			TreeElement packageTree = null;
			// The model is read and walked while holding the shared code-model lock.
			synchronized(CMFactory.getLockObject())
			{					
				// Clears the previous run's top-level elements; the lookup map is left intact
				// here.
				fChildren.clear();
				rootNode = ((IASModel)inputElement).getBaseFileNode();
				if ( rootNode != null )
				{
					// Without package display packageTree stays null, so every member is added
					// with a null root and is collected in fChildren instead.
					if( fDisplayPackage)
					{
						packageTree = new ActionScriptTreeElement("0packageTreeElem"); //$NON-NLS-1$
						((ActionScriptTreeElement)packageTree).isContainer = true;
						packageTree.image = FlexImageDatabase.get("package"); //$NON-NLS-1$
					}
					
					ActionScriptTreeElement importTree = new ActionScriptTreeElement(IMPORT_NODE_ID);
					importTree.text = Messages.getString("ActionScriptContentProvider.Imports"); //$NON-NLS-1$
					importTree.length = 0;
					importTree.isContainer = true;
		
					// The package container is passed as the root for members and the import
					// container as the root for imports.
					scanChildren( rootNode, (ActionScriptTreeElement)packageTree, importTree );
		
					// The import container is attached to the package only if at least one import
					// was added. Its offset is taken from the first import after sorting, so
					// selecting it jumps to that import.
					if (importTree.children.size() > 0 && fDisplayImports )
					{
						sortAllChildren(importTree);
						importTree.offset = importTree.children.get(0).offset;
						importTree.length = 0;
						importTree.addParent((ActionScriptTreeElement)packageTree);
						importTree.image = FlexImageDatabase.get("imports"); //$NON-NLS-1$
					}
					// A package element with no name after the scan gets the default package
					// label.
					if((fDisplayPackage && packageTree != null && (packageTree.text == null || packageTree.text.length() == 0)))
						packageTree.text = Messages.getString("ActionScriptContentProvider.DefaultPackage"); //$NON-NLS-1$										
				
					// The import container is registered even when it was never attached, so it
					// can still be found by id.
					fLookupMap.put(importTree.getUniqueId(), importTree);
		
					// Return the result which is all top elements as a single package element 
					// or return each top element on its own.
					if (packageTree == null)
					{
						// Example: with package display off and one class plus two top-level
						// functions, the result holds those three elements in the order they were
						// added.
						result = fChildren.toArray(new TreeElement[0]);					
					}
					else
					{
						result = new TreeElement[1];
						result[0] = packageTree;
					}
					
					// Only models that are also IFlexDocument instances get the document set, and
					// only on the returned top-level elements.
					if ( inputElement instanceof IFlexDocument )
					{
						IFlexDocument document = (IFlexDocument)inputElement;
						for ( int i=0; i<result.length; i++ )
						{
							if (result[i] instanceof ActionScriptTreeElement)
								((ActionScriptTreeElement)result[i]).document = document;
						}
					}
					returnValue = result;
				}			
			}
		}
		return returnValue;
	}
	
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
    {
    	// A new input invalidates all ids, so the lookup map is emptied; fChildren is rebuilt on
    	// the next getElements call.
    	fLookupMap.clear();    	
    }

}
