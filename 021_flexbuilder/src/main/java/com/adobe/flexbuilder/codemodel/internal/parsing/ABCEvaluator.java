/*
 * Builds code-model tree nodes from a parse tree of compiled bytecode. The program-level evaluate
 * picks a package name from the top-level definitions, creates a package node and attaches it to
 * fParent. It then runs one child evaluator per class definition and, when not every definition
 * came from a class, adds loose functions and variables. The class-level evaluate builds a class
 * or interface node with modifiers, metadata, a name span, supertypes and members. addMembers
 * drops duplicate signatures and puts imports first; type references become simple names plus
 * import nodes for their namespaces.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.GetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.LiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MetaAttributeNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MetaAttributesNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import flash.swf.tools.as3.EvaluatorAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import macromedia.asc.parser.AttributeListNode;
import macromedia.asc.parser.BinaryProgramNode;
import macromedia.asc.parser.ClassDefinitionNode;
import macromedia.asc.parser.FunctionDefinitionNode;
import macromedia.asc.parser.ListNode;
import macromedia.asc.parser.LiteralBooleanNode;
import macromedia.asc.parser.LiteralNullNode;
import macromedia.asc.parser.LiteralNumberNode;
import macromedia.asc.parser.LiteralStringNode;
import macromedia.asc.parser.MemberExpressionNode;
import macromedia.asc.parser.MetaDataEvaluator.KeyValuePair;
import macromedia.asc.parser.MetaDataEvaluator.KeylessValue;
import macromedia.asc.parser.MetaDataNode;
import macromedia.asc.parser.Node;
import macromedia.asc.parser.ParameterNode;
import macromedia.asc.parser.StatementListNode;
import macromedia.asc.parser.Tokens;
import macromedia.asc.parser.TypedIdentifierNode;
import macromedia.asc.parser.UnaryExpressionNode;
import macromedia.asc.parser.VariableBindingNode;
import macromedia.asc.parser.VariableDefinitionNode;
import macromedia.asc.semantics.ObjectValue;
import macromedia.asc.semantics.QName;
import macromedia.asc.semantics.ReferenceValue;
import macromedia.asc.semantics.Value;
import macromedia.asc.util.Context;
import macromedia.asc.util.ObjectList;

/**
 * Both evaluate overloads always return null; their output is the nodes they add to fParent.
 */
public class ABCEvaluator extends EvaluatorAdapter
{   
   /**
    * Block that receives every node this evaluator builds; when null, nodes are still built but
    * attached nowhere.
    */
   protected BlockNode fParent;
   /**
    * Package being built; getTypeAndAddImports leaves it out of imports, so a type from the same
    * package adds no import.
    */
   protected String fPackageName;
   /**
    * Computed once per instance, including each child evaluator; when false, both evaluate
    * overloads return null and build nothing.
    */
   private final boolean fBuild = ASNBridge.getDefault().isFlexBuilderExpired()==false;
   
   /**
    * With no parent, evaluate(BinaryProgramNode) builds a package node that is never attached;
    * fPackageName stays null until evaluate sets it.
    */
   public ABCEvaluator()
   {
      fParent = null;
   }

   /**
    * Used for child evaluators so class and interface nodes land in the given block and share the
    * package name used for import filtering.
    */
   public ABCEvaluator(BlockNode parent, String packageName)
   {
      fParent = parent;
      fPackageName = packageName;
   }         

   /**
    * Does nothing when there are no top-level definitions. Otherwise the package node is created
    * and attached before any class is evaluated, so every class or interface node ends up inside
    * its contents.
    */
   public Value evaluate(Context cx, BinaryProgramNode node)
   {
      if(!fBuild)
      {
         return null;
      }
      // asc can only parse one package at a time
      if (node.toplevelDefinitions.size() > 0)
      {
          // Reset so that if no definition's namespace passes the character check below, the
          // package is the empty name.
          fPackageName = "";
          boolean found = false;
          Iterator alldefs = node.toplevelDefinitions.iterator();
          while(alldefs.hasNext())
          {
             // A namespace name with '$', ':', '\' or '/' never becomes the package name; such
             // definitions are still counted in toplevelDefinitions.
             QName defName = (QName) alldefs.next();
             // get package name as long as it doesnt contain invalid characters
             if(defName.ns.name.indexOf('$') == -1 && defName.ns.name.indexOf(':') == -1 &&
                defName.ns.name.indexOf('\\') == -1 && defName.ns.name.indexOf('/') == -1)  
             {
                if(!found)
                {
                   fPackageName = defName.ns.name;
                }
                else
                {
                   assert defName.ns.name.equals(fPackageName);                
                }
             }
          }
   
          // Passing a package node without contents is not done here; getContents supplies the
          // block that classes and loose members are added to.
          PackageNode packageNode = new PackageNode(new IdentifierNode(fPackageName),null);           
          BlockNode packageContents = packageNode.getContents();
          if(fParent != null)
          {
             fParent.addItem(packageNode);
          }
          
          // evaluate classes and interfaces
          if(node.clsdefs != null && node.clsdefs.size() > 0)
          {
             Iterator iter = node.clsdefs.iterator();
             while (iter.hasNext()) 
             {
                ClassDefinitionNode classDef = (ClassDefinitionNode) iter.next();
                // A new evaluator per class makes packageContents its parent, so the class node
                // goes into the package rather than into this evaluator's fParent.
                ABCEvaluator eval = new ABCEvaluator(packageContents, fPackageName);
                // Loose members are added only when there are more top-level definitions than
                // class definitions, e.g. 3 definitions and 2 clsdefs, or when clsdefs is null.
                classDef.evaluate(cx, eval);
             }
          }
          
          // If by straight comparison we should have clsdefs greater than or equal to the nubmer of toplevel definitions
          // some of our type might have come from glue code defined at the top level.
          if(node.clsdefs == null || node.toplevelDefinitions.size() > node.clsdefs.size())
          {
             // evaluate functions, variables and constants
             // these would have been wrapped into a class typically but if they were glue
             // added to a prebuilt bytecode typically from imported libraries then we only have
             // the definitions.
             addMembers(cx, packageContents, node.statements.items, null);
          }
      }     

      return null;
   }
   
   /**
    * Reads and removes the helper tag that carries a source position. Returns -1 if there is no
    * tag or no pos. Returns 0 for a file ending in "-generated.as" or for pos "0". Otherwise
    * returns pos minus one, e.g. pos "42" gives 41. A pos that is not an integer makes parseInt
    * throw NumberFormatException.
    */
   private int removeOffsetMetadata(MetaAttributesNode metaAttributes)
   {
      int offset = -1;
      if(metaAttributes != null)
      {
         IMetaAttribute goToDefinitionMetadata = metaAttributes.getFirstMetaAttributeByName("__go_to_definition_help");
         if(goToDefinitionMetadata != null)
         {
            String fileName = goToDefinitionMetadata.getValue("file", "");
            if(!fileName.endsWith("-generated.as"))
            {
               String offsetStr = goToDefinitionMetadata.getValue("pos", "-1");
               // asc adds 1 to the pos fields of all spans
               // unless like in __go_to_definition_help tags it's handling it's a hack that we need to undo
               // so that's why we have the -1 here.
               offset = Integer.parseInt(offsetStr);
               if(offset > 0)
               {
                  // see above comment about asc adding 1 for all offsets
                  offset--;
               }
            }
            else
            {
               offset = 0;
            }
            // The tag is removed on both paths, so it never reaches the model; callers check
            // isEmpty afterwards, so a definition whose only metadata was this tag gets none set.
            metaAttributes.removeAttribute((MetaAttributeNode)goToDefinitionMetadata);
         }
      }
      return offset;
   }

   /**
    * Returns early on a null node, a missing name or when fBuild is false. Otherwise interfaces
    * and classes take parallel paths that differ only in supertypes and in the constructor name
    * passed to addMembers.
    */
   public Value evaluate(Context cx, ClassDefinitionNode node)
   {      
      if(node == null || node.name == null || !fBuild)
      {
         return null;
      }
      if(node.isInterface())
      {
         String name = node.name.name;
         IdentifierNode nameNode = new IdentifierNode(name);
         InterfaceNode cmInterface = new InterfaceNode(nameNode);
         
         // add the modifiers
         AttributeListNode attrs = node.attrs;
         ModifiersNode mods = getModifiers(attrs);
         if(mods != null)
         {
            cmInterface.setModifiers(mods);
         }
         
         //  handle metaAttributes
         StatementListNode meta = node.metaData; 
         MetaAttributesNode metaAttrs = getMetadata(cx, meta);
         int offset = removeOffsetMetadata(metaAttrs);
         if(metaAttrs != null && !metaAttrs.isEmpty())
         {
            cmInterface.setMetaAttributes(metaAttrs);
         }
         // Offset 0 gives an empty span at 0. An offset such as 41 on name "Foo" spans 41 to 44.
         // -1 leaves the name without a span.
         if(offset == 0)
         {
            nameNode.span(0,0,-1);
         }
         else if(offset != -1)
         {
            nameNode.span(offset, offset+name.length(), -1);
         }
         
         // add extended interfaces                  
         addExtendedInterfaces(cmInterface, node);        
         
         // add the elements
         BlockNode contents = cmInterface.getContents();
         // Passing a null constructor name makes addFunction drop any "$construct" entry, so
         // interfaces never get a constructor.
         addMembers(cx, contents, node.instanceinits, null);
         addMembers(cx, contents, node.statements.items, null);
         
         if(fParent != null)
         {
            // Attached only after all parts are set, so the parent never holds a half-built
            // interface.
            fParent.addItem(cmInterface);
         }
      }
      else
      {
         String name = node.name.name;
         IdentifierNode nameNode = new IdentifierNode(name);
         ClassNode cmClass = new ClassNode(nameNode);
         
         // add the modifiers
         AttributeListNode attrs = node.attrs;
         ModifiersNode mods = getModifiers(attrs);
         if(mods != null)
         {
            cmClass.setModifiers(mods);
         }
         
         //  handle metaAttributes
         StatementListNode meta = node.metaData; 
         MetaAttributesNode metaAttrs = getMetadata(cx, meta);
         int offset = removeOffsetMetadata(metaAttrs);
         if(metaAttrs != null && !metaAttrs.isEmpty())
         {
            cmClass.setMetaAttributes(metaAttrs);
         }
         if(offset == 0)
         {
            nameNode.span(0,0,-1);
         }
         else if(offset != -1)
         {
            nameNode.span(offset, offset+name.length(), -1);
         }
         
         // add base class
         addBaseClass(cmClass, node);
         
         // add implemented interfaces                  
         addImplementedInterfaces(cmClass, node);          
         
         // add the elements
         BlockNode contents = cmClass.getContents();
         // The class's own name is passed so a "$construct" function becomes a constructor named
         // after the class.
         addMembers(cx, contents, node.instanceinits, node.name.name);
         // This second call has its own duplicate sets, so a member matching one from
         // instanceinits is not filtered against it.
         addMembers(cx, contents, node.statements.items, null);
         
         if(fParent != null)
         {
            fParent.addItem(cmClass);
         }
      }      
      return null;
   }

   /**
    * Members are walked last to first, so among entries with the same signature the last one is
    * kept. Both holding containers are then copied back in reverse, so the survivors keep source
    * order. Example: a, b, a2 with a and a2 alike is walked as a2, b, a; a is dropped and the
    * block receives b, a2. Imports go in before members.
    */
   public void addMembers(Context cx, BlockNode container, ObjectList members, String constructorName)
   {
      ContainerNode temporaryContainer = new ContainerNode();
      ContainerNode importContainer = new ContainerNode();
      // Keyed by the signature strings built in addVariable and addFunction; these sets live only
      // for this call.
      HashSet/*String*/ variables = new HashSet();
      HashSet/*String*/ functions = new HashSet();
      
      if (members != null)
      {
         Iterator iter = members.iterator();
         
         LinkedList reversedDefinitions = new LinkedList();   
            
         while(iter.hasNext())
         {
            Object member = iter.next();          
            reversedDefinitions.addFirst(member);        
         }

         // The reversed definitions are collected in a temporary container and their imports
         // in a separate one; the imports are then added to the container first so they end up
         // at the top of the list.
         
         // add functions and variables
         iter = reversedDefinitions.iterator();
         while(iter.hasNext())
         {
            Object member = iter.next();   
            if (member instanceof FunctionDefinitionNode)
            {
               addFunction(cx, temporaryContainer, importContainer, (FunctionDefinitionNode) member, functions, constructorName);
            }
            else if (member instanceof VariableDefinitionNode)
            {
               addVariable(cx, temporaryContainer, importContainer, (VariableDefinitionNode) member, variables);
            }                   
         }
                
         // Imports are not merged here; each type reference adds its own import nodes, so one
         // package may appear more than once.
         if(importContainer.getChildCount() > 0)
         {
            for(int counter = importContainer.getChildCount()-1; counter >= 0; --counter)
            {
                container.addItem(((NodeBase)importContainer.getChild(counter)));    
            }              
         }
         if(temporaryContainer.getChildCount() > 0)
         {
            for(int counter = temporaryContainer.getChildCount()-1; counter >= 0; --counter)
            {
               container.addItem(((NodeBase)temporaryContainer.getChild(counter)));
            }              
         }       
      } 
   } 

   /**
    * Makes one VariableNode per binding in the definition; each binding gets freshly built
    * modifiers and metadata from the shared definition.
    */
   public void addVariable(Context cx, ContainerNode variableContainer, ContainerNode importContainer, VariableDefinitionNode variableDef, HashSet/*String*/ variables)
   {
      ListNode list = variableDef.list;
      if(list == null || list.size() <= 0)
      {
         return;
      }             
      
      Iterator iter = list.items.iterator();
      while(iter.hasNext())
      {
        Object current = iter.next();
        if(current instanceof VariableBindingNode)
        {
           VariableBindingNode vbNode = (VariableBindingNode)current;
           TypedIdentifierNode idNode = vbNode.variable;
           // A binding without an identifier is skipped; the other bindings are still handled.
           if(idNode.identifier == null)
           {
              continue;
           }
           String name = idNode.identifier.name;  
           IdentifierNode nameNode = new IdentifierNode(name);
           VariableNode varNode = new VariableNode(nameNode);
           
           // add the modifiers
           AttributeListNode attrs = variableDef.attrs;
           ModifiersNode mods = getModifiers(attrs);
           if(mods != null)
           {
              varNode.setModifiers(mods);
           }
           
           //  handle metaAttributes
           StatementListNode meta = variableDef.metaData; 
           MetaAttributesNode metaAttrs = getMetadata(cx, meta);
           int offset = removeOffsetMetadata(metaAttrs);
           if(metaAttrs != null && !metaAttrs.isEmpty())
           {
              varNode.setMetaAttributes(metaAttrs);
           }      
           if(offset == 0)
           {
              nameNode.span(0,0,-1);
           }
           else if(offset != -1)
           {
              nameNode.span(offset, offset+name.length(), -1);
           }
           
           //  add value type
           if(idNode.type instanceof MemberExpressionNode)
           {
              String variableType = getTypeAndAddImports(importContainer, (MemberExpressionNode)idNode.type);                          
              varNode.setVariableType(new ASToken(20, new Location(-1,-1,-1), ":"),new IdentifierNode(variableType));
           }
           
           
           // Key such as "var count:int"; a binding whose key was already seen in this call is
           // dropped.
           String representativeString = new StringBuffer("var ").append(varNode.getName()).append(":").append(varNode.getVariableType()).toString();
           if(!variables.contains(representativeString))
           {
              // With a null container, the key is still recorded, so later duplicates are dropped
              // anyway.
              if(variableContainer != null)
              {
                 variableContainer.addItem(varNode);
              }
              variables.add(representativeString);
           }
        }
      }   
   }
      
   /**
    * Builds a getter, setter or plain function node with modifiers, metadata, name span, return
    * type and arguments. Adds it only if its signature key is new. Parameter and return types add
    * import nodes to importContainer.
    */
   public void addFunction(Context cx, ContainerNode functionContainer, ContainerNode importContainer, FunctionDefinitionNode functionDef, HashSet/*String*/ functions, String constructorName)
   {
      if(functionDef.name == null || functionDef.name.identifier == null || functionDef.name.identifier.name == null)
      {
         return;
      }
      
      boolean isConstructor = false;
      String name = functionDef.name.identifier.name;
      // "$construct" takes the given constructor name; when that name is null the check below
      // returns and nothing is added.
      if(name.equals("$construct"))
      {
         isConstructor = true;
         name = constructorName;
      }
      if(name == null)
      {
         return;
      }
      FunctionNode funcNode = null;    
      IdentifierNode nameNode = new IdentifierNode(name);
      
      // The name's kind picks a setter node, a getter node or a plain function node.
      switch (functionDef.name.kind)
      {
         case -97:
            funcNode = new SetterNode(null, null, nameNode);
            break;
         case -78:
            funcNode = new GetterNode(null, null, nameNode);
            break;
         default:
            funcNode = new FunctionNode(null, nameNode);
            break;
      }
      
      // add modifiers
      ModifiersNode mods = getModifiers(functionDef.attrs);
      // A constructor always gets a public modifier, with a ModifiersNode created when the
      // definition had no attributes; hasModifier stops a second "public" being added.
      if(isConstructor)
      {
         if(mods == null)
         {
            mods = new ModifiersNode();
         }
         if(!mods.hasModifier("public"))
         {
            mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "public"));
         }
      }
      if(mods != null)
      {
         funcNode.setModifiers(mods);
      }
      
      //  handle metaAttributes
      StatementListNode meta = functionDef.metaData; 
      MetaAttributesNode metaAttrs = getMetadata(cx, meta);
      int offset = removeOffsetMetadata(metaAttrs);
      if(metaAttrs != null && !metaAttrs.isEmpty())
      {
         funcNode.setMetaAttributes(metaAttrs);
      }      
      if(offset == 0)
      {
         nameNode.span(0,0,-1);
      }
      else if(offset != -1)
      {
         nameNode.span(offset, offset+name.length(), -1);
      }      
      
      // add return type
      if(functionDef.fexpr != null)
      {
         if(functionDef.fexpr.signature != null)
         {
            // Only a MemberExpressionNode result sets a return type; other result forms leave it
            // unset.
            if(functionDef.fexpr.signature.result != null && (functionDef.fexpr.signature.result instanceof MemberExpressionNode))
            {
               String returnType = getTypeAndAddImports(importContainer, (MemberExpressionNode)functionDef.fexpr.signature.result);
               funcNode.setReturnType(new ASToken(20, new Location(-1,-1,-1), ":"),new IdentifierNode(returnType));
            }           
            
            // add arguments
            if(functionDef.fexpr.signature.parameter != null)
            {
               ContainerNode params = funcNode.getArgumentsNode();
               ObjectList args = functionDef.fexpr.signature.parameter.items;
               if(args != null && args.size() > 0)
               {
                  Iterator iter = args.iterator();
                  while(iter.hasNext())
                  {
                     Object current = iter.next();
                     if(current instanceof ParameterNode)
                     {
                        ParameterNode paramNode = (ParameterNode)current;
                        ReferenceValue typeRef = paramNode.typeref;
                        // A null typeref yields "Object" as the argument type, with no imports
                        // added.
                        String argumentType = getTypeAndAddImports(importContainer, typeRef);
                        // A parameter without an identifier keeps the empty name.
                        String paramName = "";
                        if(paramNode.identifier != null)
                        {
                           paramName = paramNode.identifier.name;
                        }
                        ArgumentNode argNode = new ArgumentNode(new IdentifierNode(paramName), new IdentifierNode(argumentType));
                        
                        // handle default values
                        if(paramNode.init != null)
                        {
                           Node initNode = paramNode.init;
                           String sign = "";
                           // Only one unary wrapper is taken off; a leading minus is kept as the
                           // sign of a number literal, so "-1" stays "-1". Defaults that are not
                           // literals are dropped.
                           if(paramNode.init instanceof UnaryExpressionNode)
                           {
                              UnaryExpressionNode uNode = (UnaryExpressionNode)paramNode.init;
                              initNode = uNode.expr;
                              if(uNode.op == Tokens.MINUS_TOKEN)
                              {
                                 sign = "-";
                              }
                           }
                           if(initNode instanceof LiteralNumberNode)
                           {
                              // The sign from the unwrapped unary node is put back in front of the
                              // number text.
                              argNode.setDefaultValueNode(null, new LiteralNode("Number", sign + ((LiteralNumberNode)initNode).value));
                           }
                           else if(initNode instanceof LiteralStringNode)
                           {
                              // A string default abc is stored as "abc" with surrounding double
                              // quotes.
                              argNode.setDefaultValueNode(null, new LiteralNode("String", new StringBuffer("\"").append(((LiteralStringNode)initNode).value).append("\"").toString()));
                           }
                           else if(initNode instanceof LiteralBooleanNode)
                           {
                              argNode.setDefaultValueNode(null, new LiteralNode("Boolean",((LiteralBooleanNode)initNode).value?"true":"false"));
                           }
                           else if(initNode instanceof LiteralNullNode)
                           {
                              // A null default is stored as an Object literal with text null.
                              argNode.setDefaultValueNode(null, new LiteralNode("Object","null"));
                           }
                        }
                        params.addItem(argNode);                        
                     }
                  }
               }
            }
         }
      }

      // Key such as "function get total()" or "function f(a:int,b:String,)", with a comma after
      // each argument. The return type is not part of it, so functions differing only in return
      // type count as duplicates.
      String representativeString = "function ";
      if(funcNode instanceof GetterNode)
      {
         representativeString += "get ";
      }
      else if(funcNode instanceof SetterNode)
      {
         representativeString += "set ";
      }
      representativeString += funcNode.getName();
      representativeString += "(";
      IVariable[] arguments = funcNode.getArguments();
      for(int index = 0; index < arguments.length; index++)
      {
         representativeString += arguments[index].getName();
         representativeString += ":";
         representativeString += arguments[index].getVariableType();
         representativeString += ",";
      }
      representativeString += ")";
      if(!functions.contains(representativeString))
      {
         if(functionContainer != null)
         {
            functionContainer.addItem(funcNode);
         }
         functions.add(representativeString);  
      }       
   }

   /**
    * Returns null only for null attrs; otherwise returns a ModifiersNode, empty if no flag is set.
    * Modifiers are always added in this fixed order, whatever their order in the source.
    */
   protected ModifiersNode getModifiers(macromedia.asc.parser.AttributeListNode attrs)
   {
      if(attrs == null)
      {
         return null;
      }      
      ModifiersNode mods = new ModifiersNode();
      if(attrs.hasConst)
      {
         mods.addModifier(new ASToken(36, new Location(-1,-1,-1), "const"));
      }
      if(attrs.hasDynamic)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "dynamic"));
      }   
      if(attrs.hasFinal)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "final"));
      }   
      if(attrs.hasInternal)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "internal"));
      }   
      if(attrs.hasNative)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "native"));
      }
      if(attrs.hasOverride)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "override"));
      }
      if(attrs.hasPrivate)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "private"));
      }
      if(attrs.hasProtected)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "protected"));
      }      
      if(attrs.hasPublic)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "public"));
      }    
      if(attrs.hasStatic)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "static"));
      }        
      if(attrs.hasVirtual)
      {
         mods.addModifier(new ASToken(33, new Location(-1,-1,-1), "virtual"));
      }
      return mods;
   }

   /**
    * Returns null for missing or empty metadata. Each item is cast to MetaDataNode, so any other
    * item type throws ClassCastException. Entries are deduplicated by a key such as
    * "Event[name=change,]". The first keyless value becomes the single value and stops the scan,
    * so values after it are ignored.
    */
   protected MetaAttributesNode getMetadata(Context cx, StatementListNode meta)
   {
      if(meta == null || meta.items == null || meta.items.size() == 0)
      {
         return null;
      }               
      MetaAttributesNode attrs = new MetaAttributesNode();
      HashSet/*String*/ attributes = new HashSet();
      
      Iterator metaDataIter = meta.items.iterator();
      while(metaDataIter.hasNext())
      {                     
         MetaDataNode mNode = (MetaDataNode)metaDataIter.next();                        
         String metaName = mNode.id;
         Value[] vals = mNode.values;
         MetaAttributeNode attrNode = new MetaAttributeNode(metaName);
         String attributeRepresentative = metaName + "[";
         if(vals != null)
         {
            for(int index = 0; index < vals.length; index++)
            {
               if(vals[index] instanceof KeylessValue)
               {
                  String attributeValue = ((KeylessValue)vals[index]).obj;
                  attrNode.setSingleValue(attributeValue);
                  attributeRepresentative += attributeValue;
                  attributeRepresentative += ",";
                  break;                  
               }
               else if(vals[index] instanceof KeyValuePair)
               {
                  String attributeName = ((KeyValuePair)vals[index]).key;
                  String attributeValue = ((KeyValuePair)vals[index]).obj;
                  attrNode.addAttribute(attributeName, attributeValue);
                  attributeRepresentative += attributeName;
                  attributeRepresentative += "=";
                  attributeRepresentative += attributeValue;
                  attributeRepresentative += ",";
               }
            }
         }
         
         attributeRepresentative += "]";
         if(!attributes.contains(attributeRepresentative))
         {
            // Equal entries after the first are dropped, so at least one attribute is added
            // whenever meta has items.
            attrs.addAttribute(attrNode);
            attributes.add(attributeRepresentative);
         }
      }
      return attrs;
   }

   /**
    * Sets a base class only when baseclass is a string literal; any other form leaves the class
    * without one.
    */
   protected void addBaseClass(ClassNode cmClass, ClassDefinitionNode node)
   {
      if(node.baseclass instanceof LiteralStringNode)
      {
         // this is supposed to be a classReference node, but it's not.
         String baseClassName = ((LiteralStringNode)node.baseclass).value;
         // Turns a qualified name like "pkg:Base" into "pkg.Base".
         baseClassName = baseClassName.replaceAll(":", ".");
         if(baseClassName != null)
         {
            cmClass.setBaseClass(new IdentifierNode(baseClassName));
         }
      }
   }
   /**
    * Joins the string form of the first namespace, if any, to the name. Namespaces [pkg, other]
    * and name Foo give "pkg.Foo"; no namespaces gives "Foo".
    */
   private static String getFullName(ReferenceValue value)
   {
      String fullName = "";
      if(!value.namespaces.isEmpty())
      {
         fullName = value.namespaces.get(0)+".";
      }
      fullName += value.name;
      return fullName;
   }
   
   /**
    * Entries that are not ReferenceValue or whose full name is empty are skipped; the rest become
    * implemented interfaces in list order.
    */
   protected void addImplementedInterfaces(ClassNode cmClass, ClassDefinitionNode node)
   {
      ListNode ints = node.interfaces;      
      if(ints == null || ints.values == null || ints.values.size() <= 0)
      {
         return;
      }
      
      String val;
      
      for (Iterator i = ints.values.iterator(); i.hasNext(); )
      {
         Object elem = i.next();
         if (elem instanceof ReferenceValue)
         {
            val=getFullName((ReferenceValue)elem);
            if(val.length()>0)
            {
               cmClass.addInterface(new IdentifierNode(val));
            }
         }
      }      
   }
   
   /**
    * Same rules as addImplementedInterfaces, but the names become base interfaces of the interface
    * node.
    */
   protected void addExtendedInterfaces(InterfaceNode cmInterface, ClassDefinitionNode node)
   {
      ListNode ints = node.interfaces;      
      if(ints == null || ints.values == null || ints.values.size() <= 0)
      {
         return;
      }
      
      String val;
      
      for (Iterator i = ints.values.iterator(); i.hasNext(); )
      {
         Object elem = i.next();
         if (elem instanceof ReferenceValue)
         {
            val=getFullName((ReferenceValue)elem);
            if(val.length()>0)
            {
               cmInterface.addBaseInterface(new IdentifierNode(val));
            }
         }
      }   
   }
   
   /**
    * Uses the node's own ref first, then the selector's identifier ref; with neither it returns ""
    * and adds no imports.
    */
   protected String getTypeAndAddImports(ContainerNode containerNode, MemberExpressionNode typeNode)
   {
      if(typeNode.ref != null)
      {
         return getTypeAndAddImports(containerNode, typeNode.ref);
      } 
      else if(typeNode.selector.getIdentifier().ref != null)
      {
         return getTypeAndAddImports(containerNode, typeNode.selector.getIdentifier().ref);
      }        
      return "";
   }   
   
   /**
    * Returns "Object" for a null ref. Otherwise returns the bare name and adds one import per
    * distinct namespace that is neither empty nor the current package. Example: name Sprite with
    * namespaces a.b, "" and the current package adds an import "a.b." and returns "Sprite".
    */
   protected String getTypeAndAddImports(ContainerNode containerNode, ReferenceValue ref)
   {
      HashSet/*<String>*/ packageSet = new HashSet();
      Iterator nsIterator = null;
      
      String name = "Object";
                  
      if(ref != null)
      {
         nsIterator = ref.namespaces.iterator();
         while(nsIterator.hasNext())
         {
            ObjectValue value = (ObjectValue)nsIterator.next();
            if(!value.name.equals("") && !value.name.equals(fPackageName))
            {
               // prevents dupes and as well as ensuring we don't import ourselves
               packageSet.add(value.name);
            }
         }   
         
         name = ref.name;         
      }
      
      nsIterator = packageSet.iterator();
      while(nsIterator.hasNext())
      {
         String packageName = (String)nsIterator.next();
         // The import name ends with "." after the package; the set only stops repeats within this
         // one reference.
         containerNode.addItem(new ImportNode(new IdentifierNode(packageName+".")));
      }      
      return name;
   }
}
