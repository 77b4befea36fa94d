/*
 * Builds outline trees of TreeElement nodes for ActionScript definitions and serves them to a
 * JFace tree viewer. getDefinitionElement creates one element for a class, interface, function,
 * variable or namespace under a throwaway root. Class and interface elements are created with
 * deferred children. getChildren fills those children in on first request by resolving the
 * element's link and listing the type's members through an ASDefinitionFilter. Reads from the code
 * model run inside the CMFactory lock object. The fInherited flag chooses between immediate and
 * inherited members and records owning type names; it only affects elements built after it
 * changes.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import com.adobe.flexide.editorcore.ui.outliner.TreeElementComparator;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * this class provides actionscript content for a label/content tree
 * 
 */
public class ActionScriptContentProvider implements ITreeContentProvider {
	/**
	 * When true, type members include inherited ones and each member element records the qualified
	 * name of the type that declares it.
	 */
	private boolean fInherited = false;

	/**
	 * Deferred elements are populated here the first time the viewer asks, so a large type's
	 * members are only looked up when its node is actually expanded or queried.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof TreeElement) {
			if (parentElement instanceof LinkableActionScriptTreeElement
					&& ((LinkableActionScriptTreeElement) parentElement).deferChildren) {
				IDefinition node = null;
				// Resolving the link reads the code model, so it takes the same lock as the
				// builders below.
				synchronized (com.adobe.flexbuilder.codemodel.common.CMFactory
						.getLockObject()) {
					node = ((LinkableActionScriptTreeElement) parentElement).link
							.resolveLink();
				}
				// If the link does not resolve to a type, deferChildren stays set and the next
				// call tries again, returning the current (possibly empty) child list meanwhile.
				if (node != null && node instanceof ITypeDefinition) {
					addTypeElementChildren(((ITypeDefinition) node),
							(TreeElement) parentElement);
					// Sorting after the members are added puts new members in comparator order
					// before the viewer sees them.
					sortAllChildren((TreeElement) parentElement);
				}

			}
			// The viewer receives a fresh array copy, so later changes to the children list do not
			// alter arrays already handed out.
			TreeElement[] retVal = new TreeElement[((TreeElement) parentElement).children
					.size()];
			((TreeElement) parentElement).children.toArray(retVal);
			return retVal;
		} else {
			// Anything that is not a TreeElement is treated as a leaf with no children.
			return new Object[] {};
		}

	}

	public Object getParent(Object element) {
		if (element instanceof TreeElement) {
			return ((TreeElement) element).parent;
		}
		return null;
	}

	/**
	 * getChildren is called first so that a deferred element is populated before hasChildren is
	 * checked. Without it, an unexpanded class would report its pre-population state. The cost is
	 * that asking whether a class has children triggers its member lookup.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof TreeElement) {
			getChildren(element);
			return ((TreeElement) element).hasChildren();
		} else {
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		// no-op. we do not do a flat list of the input version
		return null;
	}

	public void dispose() {
		// no-op
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// no-op
	}

	/**
	 * Elements that already exist are not rebuilt; only elements created or populated afterwards
	 * see the new value.
	 */
	public void setShowInheritedMembers(boolean inherited) {
		fInherited = inherited;
	}

	/**
	 * add members for the IType to the parent element
	 * 
	 * @param node
	 * @param parentElement
	 */
	protected void addTypeElementChildren(ITypeDefinition node, TreeElement parentElement) {
		// Starts empty, so an empty member lookup adds nothing.
		IDefinition[] members = new IDefinition[] {};
		synchronized (com.adobe.flexbuilder.codemodel.common.CMFactory
				.getLockObject()) {
			ASDefinitionFilter filter = null;
			// Both filters accept all classifications. The boolean argument is the same for
			// immediate and inherited lookups, so the flag changes only which members are
			// gathered.
			if (fInherited) {
				filter = ASDefinitionFilter.createInheritedMemberFilter(node,
						ASDefinitionFilter.ClassificationValue.ALL, true);
			} else {
				filter = ASDefinitionFilter.createImmediateMemberFilter(node,
						ASDefinitionFilter.ClassificationValue.ALL, true);
			}
			// Included scopes are skipped, and the access rule is ALL, so private, protected and
			// internal members appear alongside public ones.
			filter.setShouldSearchIncludedScopes(false);
			filter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.ALL);
			members = MemberedDefinitionUtils.getAllMembers(node, CodeModelSupport.findCompilerProjectForDefinition(node), filter);

			// Members that are neither variables nor functions are not added to the outline.
			for (int i = 0; i < members.length; i++) {
				if (members[i] instanceof IVariableDefinition) {
					addVariableElement((IVariableDefinition) members[i], parentElement);
				} else if (members[i] instanceof IFunctionDefinition) {
					addFunctionElement((IFunctionDefinition) members[i], parentElement);
				}
			}

			// Clearing the flag marks the children as loaded so getChildren does not add them a
			// second time. This happens even when no members were found.
			if (parentElement instanceof LinkableActionScriptTreeElement) // we
																			// have
																			// just
																			// added
																			// the
																			// children
			{
				((LinkableActionScriptTreeElement) parentElement).deferChildren = false;
			}
		}
	}

	// element node adding code
	/**
	 * add a variable definition to the parent
	 * 
	 * @param node
	 * @param parent
	 * @return
	 */
	protected ActionScriptTreeElement addVariableElement(IVariableDefinition node,
			TreeElement parent) {
		// A definition whose name start equals its name end has no name range to select in the
		// editor, so no element is created and null is returned.
		if (node.getNameStart() == node.getNameEnd()) {
			return null;
		}

		ActionScriptTreeElement member = null;

		// Implicit variables get no element; member stays null and is returned as such.
		if (!node.isImplicit()) {
			String shortVariableType = ASDefinitionLabelProvider
					.getTypeSignature(node, false, false);
			// The suffix makes a getter and a setter of the same name get different ids. The id is
			// the name, then the type text, then the namespace string, so "count" typed "int"
			// yields an id starting with "countint".
			String id = node.getBaseName();
			if (node instanceof IFunctionDefinition) {
				if ((((IFunctionDefinition) node) instanceof IGetterDefinition)) {
					id += "Getter"; //$NON-NLS-1$
				} else if ((((IFunctionDefinition) node) instanceof ISetterDefinition)) {
					id += "Setter"; //$NON-NLS-1$
				}
			}

			IDefinitionLink link = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(node), node);
			member = new LinkableActionScriptTreeElement(link, false, id
					+ shortVariableType + CodeModelSupport.getNamespace(node));
			// Offset and length select just the name; nameStart 120 and nameEnd 125 give offset
			// 120 and length 5.
			member.offset = node.getNameStart();
			member.length = node.getNameEnd() - node.getNameStart();
			member.type = ActionScriptTreeElement.VARIABLE;
			// Falls back to the definition's own start when no syntax node is attached.
			member.blockStart = node.getNode() != null ? node.getNode().getSpanningStart() : node.getStart();
			member.sortableText = node.getBaseName();
			member.addParent(parent);
			member.text = node.getBaseName();
			member.isPublic = node.isPublic();
			// The type is appended unless it is empty or "Void"; "count" with type "int" is shown
			// as "count : int".
			if (!shortVariableType.equals("Void") //$NON-NLS-1$
					&& shortVariableType.length() > 0) {
				String text = member.text;
				member.text = text + " : " + shortVariableType; //$NON-NLS-1$
			}
			if (node.hasModifier(ASModifier.STATIC)) {
				member.isStatic = true;
			}
			// Accessor labels replace the plain form: a getter shows "get count() : int", and a
			// setter shows "set count(int) : " followed by the void type constant. Each uses the
			// definition image instead of the variable image.
			if (node instanceof IFunctionDefinition && (((IFunctionDefinition) node) instanceof IGetterDefinition)
					&& !(((IFunctionDefinition) node) instanceof ISetterDefinition)) {
				member.text = "get " + node.getBaseName() + "() : " //$NON-NLS-1$ //$NON-NLS-2$
						+ shortVariableType;
				member.image = ASDefinitionLabelProvider
						.getImageForDefinition(node);
			} else if (node instanceof IFunctionDefinition && (((IFunctionDefinition) node) instanceof ISetterDefinition)
					&& !(((IFunctionDefinition) node) instanceof IGetterDefinition)) {
				member.image = ASDefinitionLabelProvider
						.getImageForDefinition(node);
				member.text = "set " + node.getBaseName() + "(" //$NON-NLS-1$ //$NON-NLS-2$
						+ shortVariableType
						+ ") : " + ITypeConstants.void_; //$NON-NLS-1$
			} else {
				member.image = ASDefinitionLabelProvider
						.getImageForVariable(node);
			}
			// Only the inherited view records the owner, so the outline can tell where each member
			// comes from.
			if (fInherited) {
				IDefinition classType = node.getAncestorOfType(ITypeDefinition.class);
				if (classType instanceof ITypeDefinition) {
					member.owningType = ((ITypeDefinition) classType).getQualifiedName();
				}
			}
		}

		return member;
	}

	/**
	 * Add a function Definition to the parent
	 * 
	 * @param node
	 * @param parent
	 * @return
	 */
	protected ActionScriptTreeElement addFunctionElement(IFunctionDefinition node,
			TreeElement parent) {
		// Same rule as for variables: with no name range there is no element and null is returned.
		if (node.getNameStart() == node.getNameEnd()) {
			return null;
		}
		if (node.isImplicit()) {
			return null; // ignore implicit functions
		}
		IDefinitionLink link = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(node), node);

		// The id is the bare name, unlike variables, which also append type and namespace.
		ActionScriptTreeElement member = new LinkableActionScriptTreeElement(
				link, false, node.getBaseName());
		member.addParent(parent);
		member.offset = node.getNameStart();
		member.length = node.getNameEnd() - node.getNameStart();
		member.text = node.getBaseName();
		member.type = ActionScriptTreeElement.FUNCTION;
		member.blockStart = node.getNode() != null ? node.getNode().getSpanningStart() : node.getStart();
		// blockLength runs from blockStart through the first character of the function body's
		// scope. For example, blockStart 200 and a body starting at 230 give 31. blockLength is
		// left unset when there is no function node or body.
		if (node.getFunctionNode() != null && node.getFunctionNode().getScopedNode() != null) {
			member.blockLength = node.getFunctionNode().getScopedNode().getStart() - member.blockStart
					+ 1;
		}

		if (node.hasModifier(ASModifier.STATIC)) {
			member.isStatic = true;
		}
		// The label is the name plus the argument list, then " : " and the return type unless that
		// is empty or "Void".
		String text = member.text;
		member.text = text
				+ ASDefinitionLabelProvider.getArgumentSignature(node, false);
		String shortReturnType = ASDefinitionLabelProvider.getReturnTypeSignature(node,
				false, false);
		if (shortReturnType.length() > 0
				&& !shortReturnType.equals("Void")) { //$NON-NLS-1$
			String memberText = member.text;
			member.text = memberText + " : " + shortReturnType; //$NON-NLS-1$
		}

		if (fInherited) {
			IDefinition classType = node.getAncestorOfType(ITypeDefinition.class);
			if (classType instanceof ITypeDefinition) {
				member.owningType = ((ITypeDefinition) classType).getQualifiedName();
			}
		}
		// Interface members count as public even without a public modifier, so a filter that keeps
		// only public members keeps them.
		if (node.isPublic()
				|| node.getFunctionClassification() == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER) {
			member.isPublic = true;
		}
		member.image = ASDefinitionLabelProvider.getImageForDefinition(node);
		return member;
	}

	/**
	 * Add an Import definition to the Parent
	 * 
	 * @param node
	 * @param parent
	 * @return
	 */
	protected ActionScriptTreeElement addImportElement(IImportNode node,
			TreeElement parent) {
		// Offset and length cover the whole import statement, not just the imported name.
		ImportTreeElement child = new ImportTreeElement(node.getImportName());
		child.offset = node.getStart();
		child.length = node.getEnd() - node.getStart();
		child.text = node.getImportName();
		child.type = ActionScriptTreeElement.IMPORT;
		// When the import name resolves, the source path and name range of the imported definition
		// are stored so the element can link to it. Otherwise those fields stay unset.
		IExpressionNode packageNameNode = node.getImportNameNode();
		if (packageNameNode != null) {
			IDefinition type = ExpressionNodeUtils.getDefinition(packageNameNode);
			if (type != null) {
				child.path = type.getContainingSourceFilePath(CodeModelSupport.findCompilerProjectForDefinition(type));
				child.nameStart = type.getNameStart();
				child.nameLength = type.getNameEnd() - type.getNameStart();
			}
		}
		// A name of at least two characters ending in '.' is a wildcard import. "flash.events."
		// becomes "flash.events.*", is flagged as a star import, and its length grows by one to
		// cover the added character.
		if (child.text.length() - 1 > 0
				&& child.text.charAt(child.text.length() - 1) == '.') {
			String text = child.text;
			child.text = text + "*"; //$NON-NLS-1$
			child.isStartImport = true;
			child.length = ((TreeElement) child).length + 1;
		}
		child.image = FlexImageDatabase.get("import"); //$NON-NLS-1$
		child.addParent(parent);
		return child;
	}

	/**
	 * add a class definition to the parent
	 * 
	 * @param node
	 * @param parent
	 * @param deferChildren
	 * @return
	 */
	protected ActionScriptTreeElement addClassElement(IClassDefinition node,
			TreeElement parent, boolean deferChildren) {
		// A LinkableActionScriptTreeElement is built first and is replaced below when the class
		// has no name range.
		IDefinitionLink link = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(node), node);
		LinkableActionScriptTreeElement classElement = new LinkableActionScriptTreeElement(
				link, deferChildren, "class:" + node.getBaseName());//$NON-NLS-1$
		// For a class with no name range, an IncludedClassElement is used instead. The class is
		// looked up by qualified name in the code-model project's "className" index, and the
		// indexed definition's file path and name range are stored when it is found.
		if (node.getNameStart() == node.getNameEnd()) {
			classElement = new IncludedClassElement(link, deferChildren,
					"class:" + node.getBaseName()); //$NON-NLS-1$
			IProject codeModelProject = CMFactory.getManager()
					.getProjectForFile(new Path(node.getContainingFilePath()));
			IClassNameIndex index = (IClassNameIndex) codeModelProject
					.getIndex("className"); //$NON-NLS-1$
			IClassDefinition byQualifiedName = index.getByQualifiedName(node
					.getQualifiedName());
			// When the index has no entry, the included element keeps no path or name range.
			if (byQualifiedName != null) {
				((IncludedClassElement) classElement).path = byQualifiedName
						.getContainingFilePath();
				((IncludedClassElement) classElement).start = byQualifiedName
						.getNameStart();
				((IncludedClassElement) classElement).end = byQualifiedName
						.getNameEnd();
			}
		}
		classElement.length = node.getNameEnd() - node.getNameStart();
		classElement.offset = node.getNameStart();
		classElement.text = node.getBaseName();
		classElement.image = ASDefinitionLabelProvider
				.getImageForClass(node);
		classElement.addParent(parent);
		classElement.type = ActionScriptTreeElement.CLASS;
		classElement.blockStart = node.getNode() != null ? node.getNode().getSpanningStart() : node.getStart();
		// The block spans from its start through the first character of the class body, as for
		// functions.
		if (node.getNode() != null && node.getNode().getScopedNode() != null) {
			classElement.blockLength = node.getNode().getScopedNode().getStart()
					- classElement.blockStart + 1;
		}
		classElement.isPublic = node.isPublic();
		// Only non-deferred classes get their members now; deferred ones wait for getChildren.
		if (!deferChildren) {
			// add children to this class
			addTypeElementChildren(node, classElement);
		}
		return classElement;
	}

	/**
	 * add interface definition to the parent
	 * 
	 * @param node
	 * @param parent
	 * @param deferChildren
	 * @return
	 */
	protected ActionScriptTreeElement addInterfaceElement(IInterfaceDefinition node,
			TreeElement parent, boolean deferChildren) {
		// Built the same way as a class element, but without the included-class lookup for missing
		// name ranges.
		IDefinitionLink link = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(node), node);
		ActionScriptTreeElement element = new LinkableActionScriptTreeElement(
				link, deferChildren, "interface:" + node.getBaseName()); //$NON-NLS-1$
		element.length = node.getNameEnd() - node.getNameStart();
		element.offset = node.getNameStart();
		element.text = node.getBaseName();
		element.image = ASDefinitionLabelProvider.getImageForInterface(node);
		element.addParent(parent);
		element.isPublic = node.isPublic();
		element.type = ActionScriptTreeElement.INTERFACE;
		element.blockStart = node.getNode() != null ? node.getNode().getSpanningStart() : node.getStart();
		if (node.getNode() != null && node.getNode().getScopedNode() != null) {
			element.blockLength = node.getNode().getScopedNode().getStart()
					- element.blockStart + 1;
		}
		// Non-deferred interfaces get their members immediately, through the same filter used for
		// classes.
		if (!deferChildren) {
			addTypeElementChildren(node, element);
		}
		return element;
	}

	/**
	 * add namespace definition to the parent
	 * 
	 * @param namespace
	 * @param root
	 * @return
	 */
	protected ActionScriptTreeElement addNamespaceElement(
			INamespaceDefinition namespace, TreeElement root) {
		// is a namespace is found, then add it as a member..don't add its
		// embedded items
		IDefinitionLink link = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(namespace), namespace);
		// The namespace is added as a single leaf; its contents are never listed, and it is never
		// deferred.
		ActionScriptTreeElement namespaceName = new LinkableActionScriptTreeElement(
				link, false, "namespace:" + namespace.getBaseName()); //$NON-NLS-1$
		namespaceName.length = namespace.getNameEnd()
				- namespace.getNameStart();
		namespaceName.offset = namespace.getNameStart();
		namespaceName.text = namespace.getBaseName();
		namespaceName.addParent(root);
		namespaceName.isPublic = namespace
				.isPublic();
		namespaceName.image = ASDefinitionLabelProvider
				.getImageForNamespace(namespace);
		namespaceName.type = ActionScriptTreeElement.INTERFACE;
		namespaceName.blockStart = namespace.getNode() != null ? namespace.getNode().getSpanningStart() : namespace.getStart();
		return namespaceName;
	}

	/**
	 * Get the TreeElement for a particular IDefinition
	 * 
	 * @param inputElement
	 * @return
	 */
	public LinkableActionScriptTreeElement getDefinitionElement(
			IDefinition inputElement) {
		// A temporary root collects the one element each builder adds, so the result can be sorted
		// and read back.
		TreeElement element = new TreeElement();
		synchronized (com.adobe.flexbuilder.codemodel.common.CMFactory
				.getLockObject()) {
			// The checks run in this order, and function is tested before variable, so a
			// definition that is both is built by addFunctionElement. Classes and interfaces are
			// created with deferred children.
			if (inputElement instanceof IClassDefinition) {
				addClassElement((IClassDefinition) inputElement, element, true);
			} else if (inputElement instanceof IInterfaceDefinition) {
				addInterfaceElement((IInterfaceDefinition) inputElement, element, true);
			} else if (inputElement instanceof IFunctionDefinition) {
				addFunctionElement((IFunctionDefinition) inputElement, element);
			} else if (inputElement instanceof IVariableDefinition) {
				addVariableElement((IVariableDefinition) inputElement, element);
			} else if (inputElement instanceof INamespaceDefinition) {
				addNamespaceElement((INamespaceDefinition) inputElement, element);
			}
		}

		// Nothing is added when the builder returns null (no name range or implicit) or the input
		// is of another kind, so null is returned.
		if (element.children.size() > 0) {
			// need to sort children at this point to make sure things appear in
			// the correct order
			sortAllChildren(element);
			// The root holds at most one child here, since each builder adds a single element;
			// nested members hang below that element.
			return (LinkableActionScriptTreeElement) element.children.get(0);
		} else {
			return null;
		}
	}

	/**
	 * recursively called and sorts all the children
	 * 
	 * @param root
	 */
	protected void sortAllChildren(TreeElement root) {
		// Sorts each children list in place with TreeElementComparator and recurses only into
		// elements that have children.
		Collections.sort(root.children, new TreeElementComparator());
		Iterator it = root.children.iterator();
		while (it.hasNext()) {
			TreeElement next = ((TreeElement) it.next());
			if (next.children.size() > 0) {
				sortAllChildren(next);
			}
		}
	}
}
