/*
 * Supplies the ActionScript outline tree. getElements reads the code-model tree of an
 * IFlexDocument under the code-model lock, and scanChildren walks it, descending through packages
 * and blocks. Imports, classes, interfaces, functions and variables go to the add methods, which
 * build tree elements with display text, icon, visibility flags and source ranges; classes and
 * interfaces add their own members the same way. Elements created with a null parent are gathered
 * in fChildren and become the top level when no package root is shown. fLookupMap keeps built
 * elements until inputChanged clears it.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import com.adobe.flexbuilder.editors.common.ui.outliner.TreeElementComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ActionScriptContentProvider
  implements ITreeContentProvider
{
  /**
   * Both display flags are read while getElements builds the tree, so their setters take effect on
   * the next getElements call.
   */
  private boolean fDisplayImports = true;
  /**
   * Keys differ by kind: functions and the Imports group use their unique id, while classes,
   * interfaces, imports and variables use their display text. It is cleared only in inputChanged,
   * so rebuilds overwrite matching keys.
   */
  private HashMap fLookupMap = new HashMap(100);
  private boolean fDisplayPackage = true;
  /**
   * Top-level elements built while there is no package root (parent null); emptied at the start of
   * each getElements.
   */
  private ArrayList fChildren = new ArrayList(10);
  /**
   * Same string as the id given to the Imports group in getElements.
   */
  public static final String IMPORT_NODE_ID = "0importTreeElem";
  
  /**
   * Returns a new array copied from the element's child list; anything that is not a TreeElement
   * has no children.
   */
  public Object[] getChildren(Object parentElement)
  {
    if ((parentElement instanceof TreeElement))
    {
      TreeElement[] retVal = new TreeElement[((TreeElement)parentElement).children.size()];
      ((TreeElement)parentElement).children.toArray(retVal);
      return retVal;
    }
    return new Object[0];
  }
  
  public Object getParent(Object element)
  {
    if ((element instanceof TreeElement)) {
      return ((TreeElement)element).parent;
    }
    return null;
  }
  
  public void setDisplayImports(boolean display)
  {
    this.fDisplayImports = display;
  }
  
  public void setDisplayPackage(boolean display)
  {
    this.fDisplayPackage = display;
  }
  
  public boolean hasChildren(Object element)
  {
    if ((element instanceof TreeElement)) {
      return ((TreeElement)element).hasChildren();
    }
    return false;
  }
  
  /**
   * Looks up the argument's unique id. Only entries stored under their unique id, such as
   * functions and the Imports group, can match; otherwise it returns null.
   */
  public ActionScriptTreeElement getElementByName(ActionScriptTreeElement name)
  {
    Object object = this.fLookupMap.get(name.getUniqueId());
    if (object != null) {
      return (ActionScriptTreeElement)object;
    }
    return null;
  }
  
  /**
   * Handles node's direct children in one pass and recurses into packages and blocks. root is null
   * when the package root is hidden, and the add methods then collect top-level elements in
   * fChildren.
   */
  protected void scanChildren(IASNode node, TreeElement root, TreeElement importRoot)
  {
    IASNode[] children = node.getChildren();
    for (int i = 0; i < children.length; i++) {
      if ((children[i] instanceof IPackage))
      {
        // Only the first package found names the root, since root.text is then no longer null. Its
        // block range runs from the package node's start to where its contents begin.
        if ((this.fDisplayPackage) && (root.text == null))
        {
          root.text = ((IPackage)children[i]).getPackageName();
          // A package named "*" is shown under the localized default package label.
          if (root.text.equals("*")) {
            root.text = Messages.getString("ActionScriptContentProvider.DefaultPackage");
          }
          root.offset = ((IPackage)children[i]).getNameStart();
          root
            .length = (((IPackage)children[i]).getNameEnd() - root.offset);
          ((ActionScriptTreeElement)root).blockStart = ((PackageNode)children[i]).getStart();
          ((ActionScriptTreeElement)root).blockLength = (((PackageNode)children[i]).getContents().getStart() - ((ActionScriptTreeElement)root).blockStart);
        }
        scanChildren(children[i], root, importRoot);
      }
      else if ((children[i] instanceof BlockNode))
      {
        scanChildren(children[i], root, importRoot);
      }
      else if (((children[i] instanceof ImportNode)) && (this.fDisplayImports))
      {
        addImportElement((ImportNode)children[i], importRoot);
      }
      else if ((children[i] instanceof IClass))
      {
        addClassElement((IClass)children[i], root);
      }
      else if ((children[i] instanceof IInterface))
      {
        addInterfaceElement((IInterface)children[i], root);
      }
      else if ((children[i] instanceof IFunction))
      {
        // IFunction is tested before IVariable, so a node that is both becomes a function entry
        // here, unlike in the class and interface member loops.
        addFunctionElement((IFunction)children[i], root);
      }
      else if ((children[i] instanceof IVariable))
      {
        addVariableElement((IVariable)children[i], root);
      }
    }
  }
  
  public Object[] getElements(Object inputElement)
  {
    if ((inputElement instanceof IFlexDocument)) {
      // Holds the shared code-model lock for the whole read and build.
      synchronized (CMFactory.getLockObject())
      {
        this.fChildren.clear();
        // Offset 0 serves only to reach the document's root node; missing information or a null
        // root yields an empty array.
        ASOffsetInformation info = EditorUtility.getOffsetInformation((IFlexDocument)inputElement, 0);
        if (info != null)
        {
          IASNode rootNode = info.getRootNode();
          if (rootNode != null)
          {
            ActionScriptTreeElement root = null;
            if (this.fDisplayPackage)
            {
              // The package root starts with null text so that scanChildren can fill it from the
              // first package node.
              root = new ActionScriptTreeElement("0packageTreeElem");
              root.isContainer = true;
              root.image = FlexImageDatabase.get("package");
            }
            ActionScriptTreeElement importTree = new ActionScriptTreeElement("0importTreeElem");
            importTree.text = Messages.getString("ActionScriptContentProvider.Imports");
            importTree.length = 0;
            importTree.isContainer = true;
            scanChildren(rootNode, root, importTree);
            // The Imports group is attached only when it has children and imports are shown. Its
            // offset becomes that of the first import in sorted order.
            if ((importTree.children.size() > 0) && (this.fDisplayImports))
            {
              sortAllChildren(importTree);
              importTree.offset = ((TreeElement)importTree.children.get(0)).offset;
              importTree.length = 0;
              importTree.addParent(root);
              importTree.image = FlexImageDatabase.get("imports");
            }
            // No package node supplied a name, so the root falls back to the default package
            // label.
            if ((this.fDisplayPackage) && (root != null) && ((root.text == null) || (root.text.length() == 0))) {
              root.text = Messages.getString("ActionScriptContentProvider.DefaultPackage");
            }
            // The Imports group is stored under its unique id even when it was not attached.
            this.fLookupMap.put(importTree.getUniqueId(), importTree);
            TreeElement[] result;
            // Without a package root, the top level is whatever the add methods collected with a
            // null parent.
            if (root == null) {
              result = (TreeElement[])this.fChildren.toArray(new TreeElement[0]);
            } else {
              result = new TreeElement[] { root };
            }
            IFlexDocument document = (IFlexDocument)inputElement;
            // Only top-level elements get the document reference; their children are not set here.
            for (int i = 0; i < result.length; i++) {
              if ((result[i] instanceof ActionScriptTreeElement)) {
                ((ActionScriptTreeElement)result[i]).document = document;
              }
            }
            return result;
          }
        }
      }
    }
    return new Object[0];
  }
  
  /**
   * Sorts each child list in place with TreeElementComparator, descending into every child that
   * has children of its own.
   */
  private void sortAllChildren(TreeElement root)
  {
    Collections.sort(root.children, new TreeElementComparator());
    Iterator it = root.children.iterator();
    while (it.hasNext())
    {
      TreeElement next = (TreeElement)it.next();
      if (next.children.size() > 0) {
        sortAllChildren(next);
      }
    }
  }
  
  public void dispose() {}
  
  /**
   * Any input change empties the lookup map, so getElementByName finds only elements built since
   * then.
   */
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    this.fLookupMap.clear();
  }
  
  /**
   * Adds nothing for an empty name range or an implicit variable.
   */
  protected void addVariableElement(IVariable node, TreeElement parent)
  {
    if (node.getNameStart() == node.getNameEnd()) {
      return;
    }
    if (node.isImplicit()) {
      return;
    }
    // Keeps only the part after the last dot, so "flash.display.Sprite" becomes "Sprite"; an
    // unqualified type stays as is.
    String shortVariableType = node.getVariableType();
    int dotIndex = shortVariableType.lastIndexOf('.');
    if (dotIndex != -1) {
      shortVariableType = shortVariableType.substring(dotIndex + 1);
    }
    // The suffixes keep accessor ids apart: a getter x of type Number gets id "xGetterNumber", and
    // its setter gets "xSetterNumber".
    String id = node.getName();
    if ((node instanceof IFunction)) {
      if (((IFunction)node).isGetter()) {
        id = id + "Getter";
      } else if (((IFunction)node).isSetter()) {
        id = id + "Setter";
      }
    }
    ActionScriptTreeElement member = new ActionScriptTreeElement(id + shortVariableType);
    member.offset = node.getNameStart();
    member.length = (node.getNameEnd() - node.getNameStart());
    member.text = node.getName();
    member.type = ActionScriptTreeElement.VARIABLE;
    // The block range runs from the modifiers (or the node start) through the inclusive end. It is
    // set only for non-function variables and requires a VariableNode.
    if (!(node instanceof IFunction))
    {
      ModifiersNode modifiers = ((VariableNode)node).getModifiers();
      if (modifiers != null) {
        member.blockStart = modifiers.getStart();
      } else {
        member.blockStart = ((VariableNode)node).getStart();
      }
      member.blockLength = (((VariableNode)node).getEnd() - member.blockStart + 1);
    }
    member.addParent(parent);
    // "Void" and empty types add no suffix; otherwise the text reads like "count : int", which is
    // also the lookup key.
    if ((!shortVariableType.equals("Void")) && (shortVariableType.length() > 0)) {
      member.text += " : " + shortVariableType;
    }
    // Getters and setters count as public and get accessor icons, whatever their modifiers say.
    if (((node instanceof IFunction)) && (((IFunction)node).isGetter()))
    {
      member.image = FlexImageDatabase.get("getter");
      member.isPublic = true;
    }
    else if (((node instanceof IFunction)) && (((IFunction)node).isSetter()))
    {
      member.image = FlexImageDatabase.get("setter");
      member.isPublic = true;
    }
    else if (node.hasModifier("public"))
    {
      member.image = FlexImageDatabase.get("fieldPublic");
      member.isPublic = true;
    }
    else if (node.hasModifier("private"))
    {
      member.image = FlexImageDatabase.get("fieldPrivate");
    }
    else
    {
      member.image = FlexImageDatabase.get("fieldDefault");
    }
    if (node.hasModifier("static")) {
      member.isStatic = true;
    }
    this.fLookupMap.put(member.text, member);
    if (parent == null) {
      this.fChildren.add(member);
    }
  }
  
  /**
   * Builds a function entry from the short argument types and return type, so
   * add(a:flash.geom.Point, b:int):Boolean shows as "add(Point, int) : Boolean".
   */
  protected void addFunctionElement(IFunction node, TreeElement parent)
  {
    if (node.getNameStart() == node.getNameEnd()) {
      return;
    }
    // Implicit functions are skipped only when they are FunctionNodes, and the cast below requires
    // a FunctionNode in every case.
    if (((node instanceof FunctionNode)) && (node.isImplicit())) {
      return;
    }
    ActionScriptTreeElement member = new ActionScriptTreeElement(node
      .getName());
    member.addParent(parent);
    
    member.offset = node.getNameStart();
    member.length = (node.getNameEnd() - node.getNameStart());
    member.text = (node.getName() + "(");
    member.type = ActionScriptTreeElement.FUNCTION;
    ModifiersNode modifiers = ((FunctionNode)node).getModifiers();
    if (modifiers != null) {
      member.blockStart = modifiers.getStart();
    } else {
      member.blockStart = ((FunctionNode)node).getStart();
    }
    // The block range covers the header from the modifiers up to and including the first character
    // of the body.
    member.blockLength = 
      (((FunctionNode)node).getContents().getStart() - member.blockStart + 1);
    
    IVariable[] arguments = node.getArguments();
    for (int i = 0; i < arguments.length; i++)
    {
      String shortVariableType = arguments[i].getVariableType();
      int dotIndex = shortVariableType.lastIndexOf('.');
      if (dotIndex != -1) {
        shortVariableType = shortVariableType.substring(dotIndex + 1);
      }
      member.text += shortVariableType;
      // A separator goes only between arguments, so a function without arguments shows "name()".
      if (i + 1 < arguments.length) {
        member.text += ", ";
      }
    }
    member.text += ")";
    String shortReturnType = node.getReturnType();
    int dotIndex = shortReturnType.lastIndexOf('.');
    if (dotIndex != -1) {
      shortReturnType = shortReturnType.substring(dotIndex + 1);
    }
    if ((shortReturnType.length() > 0) && (!shortReturnType.equals("Void"))) {
      member.text += " : " + shortReturnType;
    }
    if (node.hasModifier("public"))
    {
      member.image = FlexImageDatabase.get("public");
      member.isPublic = true;
    }
    else if (node.hasModifier("private"))
    {
      member.image = FlexImageDatabase.get("private");
    }
    else
    {
      member.image = FlexImageDatabase.get("default");
    }
    if (node.hasModifier("static")) {
      member.isStatic = true;
    }
    this.fLookupMap.put(member.getUniqueId(), member);
    if (parent == null) {
      this.fChildren.add(member);
    }
  }
  
  protected void addImportElement(ImportNode node, TreeElement parent)
  {
    // The text starts as the target package string, and the path and name fields are filled only
    // when the import resolves to a definition.
    ImportTreeElement child = new ImportTreeElement(node.getTargetPackage());
    child.offset = node.getStart();
    child.length = (node.getEnd() - node.getStart());
    child.text = node.getTargetPackage();
    child.type = ActionScriptTreeElement.IMPORT;
    IExpressionNode packageNameNode = node.getTargetPackageNode();
    if (packageNameNode != null)
    {
      IDefinition type = packageNameNode.getDefinition();
      if (type != null)
      {
        child.path = type.getContainingFilePath();
        child.nameStart = type.getNameStart();
        child.nameLength = (type.getNameEnd() - type.getNameStart());
      }
    }
    // A target ending in a dot is a wildcard import: "flash.events." becomes "flash.events.*", is
    // flagged, and its range grows by one for the star. A lone "." is left unchanged.
    if ((child.text.length() - 1 > 0) && (child.text.charAt(child.text.length() - 1) == '.'))
    {
      child.text += "*";
      child.isStartImport = true;
      child.length += 1;
    }
    child.image = FlexImageDatabase.get("import");
    child.addParent(parent);
    this.fLookupMap.put(child.text, child);
    if (parent == null) {
      this.fChildren.add(child);
    }
  }
  
  protected void addClassElement(IClass node, TreeElement parent)
  {
    ActionScriptTreeElement classNode = new ActionScriptTreeElement(
      "class:" + node.getName());
    // An empty name range gives an IncludedClassElement whose location comes from the active
    // project's className index by qualified name. That lookup must return a class for the lines
    // below to work.
    if (node.getNameStart() == node.getNameEnd())
    {
      classNode = new IncludedClassElement("class:" + node.getName());
      IClassNameIndex index = (IClassNameIndex)EditorUtility.getActiveCodeModelProject(false).getIndex("className");
      IClass byQualifiedName = index.getByQualifiedName(node.getQualifiedName());
      ((IncludedClassElement)classNode).path = byQualifiedName.getContainingFilePath();
      ((IncludedClassElement)classNode).start = byQualifiedName.getNameStart();
      ((IncludedClassElement)classNode).end = byQualifiedName.getNameEnd();
    }
    classNode.length = (node.getNameEnd() - node.getNameStart());
    classNode.offset = node.getNameStart();
    classNode.text = node.getName();
    classNode.image = FlexImageDatabase.get("class");
    classNode.addParent(parent);
    classNode.type = ActionScriptTreeElement.CLASS;
    ModifiersNode modifiers = ((ClassNode)node).getModifiers();
    if (modifiers != null) {
      classNode.blockStart = modifiers.getStart();
    } else {
      classNode.blockStart = ((ClassNode)node).getStart();
    }
    // The block range spans from the modifiers or class start to the first character of the class
    // body.
    classNode.blockLength = 
      (((ClassNode)node).getContents().getStart() - classNode
      .blockStart + 1);
    this.fLookupMap.put(classNode.text, classNode);
    classNode.isPublic = node.hasModifier("public");
    // Members come from the immediate-member filter. IVariable is tested first, so a member that
    // is both IVariable and IFunction goes through addVariableElement.
    ASDefinitionFilter filter = 
      ASDefinitionFilter.createImmediateMemberFilter(node, 
      ASDefinitionFilter.ClassificationValue.ALL, true);
    IDefinition[] members = node.getAllMembers(filter);
    for (int i = 0; i < members.length; i++) {
      if ((members[i] instanceof IVariable)) {
        addVariableElement((IVariable)members[i], classNode);
      } else if ((members[i] instanceof IFunction)) {
        addFunctionElement((IFunction)members[i], classNode);
      }
    }
    if (parent == null) {
      this.fChildren.add(classNode);
    }
  }
  
  /**
   * Mirrors addClassElement for interfaces, without the included-class lookup, and requires an
   * InterfaceNode for the block range.
   */
  protected void addInterfaceElement(IInterface node, TreeElement parent)
  {
    ActionScriptTreeElement classNode = new ActionScriptTreeElement(
      "interface:" + node.getName());
    classNode.length = (node.getNameEnd() - node.getNameStart());
    classNode.offset = node.getNameStart();
    classNode.text = node.getName();
    classNode.image = FlexImageDatabase.get("interface");
    classNode.addParent(parent);
    classNode.isPublic = node.hasModifier("public");
    classNode.type = ActionScriptTreeElement.INTERFACE;
    ModifiersNode modifiers = ((InterfaceNode)node).getModifiers();
    if (modifiers != null) {
      classNode.blockStart = modifiers.getStart();
    } else {
      classNode.blockStart = ((InterfaceNode)node).getStart();
    }
    classNode.blockLength = (((InterfaceNode)node).getContents().getStart() - classNode.blockStart + 1);
    this.fLookupMap.put(classNode.text, classNode);
    
    ASDefinitionFilter filter = 
      ASDefinitionFilter.createImmediateMemberFilter(node, 
      ASDefinitionFilter.ClassificationValue.ALL, true);
    IDefinition[] members = node.getAllMembers(filter);
    for (int i = 0; i < members.length; i++) {
      if ((members[i] instanceof IVariable)) {
        addVariableElement((IVariable)members[i], classNode);
      } else if ((members[i] instanceof IFunction)) {
        addFunctionElement((IFunction)members[i], classNode);
      }
    }
    if (parent == null) {
      this.fChildren.add(classNode);
    }
  }
}
