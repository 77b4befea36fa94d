/*
 * Decides whether two code-model trees match by walking them in parallel from a pair of root
 * nodes. compare first requires identical runtime classes, then branches on the node kind,
 * checking names, name offsets, types, base and interface names, modifiers and meta attributes,
 * and recursing into selected child kinds. For each child kind, collectChildren gathers the
 * children whose class equals it exactly and sorts them by name (imports by target package), and
 * compareNodesInOrder pairs them up and calls compare on each pair. As a result, sibling order
 * only matters among children that sort as equal. The Class objects for each child kind live in
 * static fields shared by all instances.
 */
package com.adobe.flexbuilder.codemodel.internal.testing;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds no instance state of its own, so one instance can run any number of comparisons; each call
 * to compare builds its own comparators.
 */
public class FreezeThawComparer 
{
	/**
	 * Orders definition nodes by getName() using String natural order, which is case-sensitive, so
	 * "Zeta" sorts before "alpha". Every element passed in must implement IDefinition or the cast
	 * throws ClassCastException. It is used for every child kind except imports, including files
	 * and arguments.
	 */
	public class TypeComparator implements Comparator
	{
		public int compare( Object obj1, Object obj2 )
		{
			IDefinition def1 = (IDefinition) obj1;
			IDefinition def2 = (IDefinition) obj2;
			
			return def1.getName().compareTo( def2.getName() );
		}
		
		/**
		 * Keeps Object identity semantics, so two instances of this comparator are never equal to
		 * each other.
		 */
		public boolean equals( Object obj )
		{
			return super.equals( obj );
		}
	}
	
	/**
	 * Orders import nodes by their target package string, which is also the only thing the
	 * ImportNode branch of compare checks. Two imports of the same package sort as equal and keep
	 * their original relative order, because Arrays.sort on objects is stable.
	 */
	public class ImportComparator implements Comparator
	{
		public int compare( Object obj1, Object obj2 )
		{
			ImportNode import1 = (ImportNode) obj1;
			ImportNode import2 = (ImportNode) obj2;
			
			return import1.getTargetPackage().compareTo( import2.getTargetPackage() );
		}
		
		public boolean equals( Object obj )
		{
			return super.equals( obj );
		}
	}
	
	// Node classes, looked up lazily by name on first use
	static Class fileNodeClass;
	static Class packageNodeClass;
	static Class classNodeClass;
	static Class interfaceNodeClass;
	static Class functionNodeClass;
	static Class variableNodeClass;
	static Class importNodeClass;
	/**
	 * Only consulted in the FunctionNode branch; ArgumentNode is not imported here, so it is
	 * reached purely through its by-name lookup.
	 */
	static Class argumentNodeClass;
	
	/**
	 * Returns the direct children of node whose runtime class is exactly childType, sorted with
	 * compareObject. Matching uses Class.equals rather than instanceof, so an instance of a
	 * subclass is skipped. Example: children [ClassNode "B", ImportNode, ClassNode "A"] with
	 * childType ClassNode yield [A, B]. A node with no matching children gives an empty array,
	 * which compareNodesInOrder treats as equal to another empty array.
	 */
	protected IASNode[] collectChildren( IASNode node, Class childType, Comparator compareObject )
	{
		ArrayList list = new ArrayList();
		
		for ( int i = 0; i < node.getChildCount(); i++ )
		{
			IASNode child = node.getChild( i );
			Class childClass = child.getClass();
			
			if ( childClass.equals( childType ) )
			{
				list.add( child );
			}
		}
		
		IASNode[] nodeList = (IASNode[])list.toArray( new IASNode[0] );
		// Sorting makes the comparison independent of sibling order. The stable object sort keeps
		// equal-named nodes, such as repeated names, in their tree order, so those still have to
		// line up positionally on both sides.
		Arrays.sort( nodeList, compareObject );
		
		return nodeList;
	}
	
	/**
	 * Collects the same child kind from both parents and compares the two sorted lists pairwise;
	 * the parents are the pair compare has just matched.
	 */
	protected boolean compareChildren( IASNode snode, IASNode tnode, Class childType, Comparator compareObject )
	{
		IASNode[] schildren = collectChildren( snode, childType, compareObject );
    	IASNode[] tchildren = collectChildren( tnode, childType, compareObject );
    	return compareNodesInOrder( schildren, tchildren );
	}
	
	/**
	 * Arrays of different length fail at once. Otherwise element i of one is checked against
	 * element i of the other by recursing into compare, stopping at the first mismatch. Example:
	 * [A, B] against [A, C] recurses twice and returns false at index 1.
	 */
	protected boolean compareNodesInOrder( IASNode[] sparray, IASNode[] tparray )
	{
		if ( sparray.length != tparray.length )
		{
			return false;
		}
		
	    for ( int i = 0; i < sparray.length; i++ )
	    {
	        if ( !compare( sparray[i], tparray[i] ) )
	        {
	            return false;
	        }
	    }
	    
	    return true;
	}
		
	/**
	 * Two null modifier nodes count as a match; in every other case the source node's equals
	 * decides, so the check is exactly as strict as ModifiersNode.equals.
	 */
	protected boolean compareModifiers( ModifiersNode smods, ModifiersNode tmods )
	{
		if ( smods == null && tmods == null )
		{
			return true;
		}
		return smods.equals( tmods );
	}
	
	/**
	 * Same rule as compareModifiers, applied to meta attributes: both null matches, otherwise
	 * equals on the source value decides.
	 */
	protected boolean compareAttributes( IMetaAttributes sattr, IMetaAttributes tattr )
	{
		if ( sattr == null && tattr == null )
		{
			return true;
		}
		return sattr.equals( tattr );
	}
	
    //----------------------------------
    //  compare
    //----------------------------------
	
    public boolean compare( IASNode snode, IASNode tnode )
    {
        Class schildClass;
        // Starts true so the chains of result && checks below can short-circuit. Once any check
        // sets it false, later checks and child recursions are skipped and false is returned.
        boolean result = true;
        
        // Both comparators are inner classes, so they are created through this instance.
        TypeComparator typeComp = new TypeComparator();
        ImportComparator importComp = new ImportComparator();
        
		Class snodeClass = snode.getClass();
		Class tnodeClass = tnode.getClass();
		
		// Nodes of different runtime classes never match, whatever their content. If the classes
		// agree but the node is none of the kinds handled below, result stays true and the pair
		// counts as equal without further inspection.
		if ( !snodeClass.equals( tnodeClass ) )
		{
			result = false;
		}
		else if ( ( snode instanceof ProjectUnitNode ) )
		{
			// Always true here, because a class mismatch took the first branch. A project unit is
			// compared only through its FileNode children, sorted by name.
			if ( result )
			{
				if ( fileNodeClass == null )
				{
					try
					{
						fileNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FileNode" );
					}
					catch ( ClassNotFoundException e )
					{
						// A missing node class becomes an Error, so compare throws instead of
						// returning false.
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = fileNodeClass;
				result = compareChildren( snode, tnode, schildClass, typeComp );
			}
		}
		else if ( ( snode instanceof FileNode ) )
		{
			// A file's direct children are checked kind by kind in a fixed order: packages,
			// classes, interfaces, functions, variables, then imports. Each step runs only if
			// every earlier one matched, so the first differing kind ends the walk.
			if ( result )
			{
				if ( packageNodeClass == null )
				{
					try
					{
						packageNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.PackageNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = packageNodeClass;
				result = compareChildren( snode, tnode, schildClass, typeComp );
			}
			if ( result )
			{
				if ( classNodeClass == null )
				{
					try
					{
						classNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ClassNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = classNodeClass;
				result = compareChildren( snode, tnode, schildClass, typeComp );
			}
			if ( result )
			{
				if ( interfaceNodeClass == null )
				{
					try
					{
						interfaceNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = interfaceNodeClass;
				result = compareChildren( snode, tnode, schildClass, typeComp );
			}
			if ( result )
			{
				if ( functionNodeClass == null )
				{
					try
					{
						functionNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = functionNodeClass;
				result = compareChildren( snode, tnode, schildClass, typeComp );
			}
			if ( result )
			{
				if ( variableNodeClass == null )
				{
					try
					{
						variableNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.VariableNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = variableNodeClass;
				result = compareChildren( snode, tnode, schildClass, typeComp );
			}
			if ( result )
			{
				if ( importNodeClass == null )
				{
					try
					{
						importNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ImportNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = importNodeClass;
				// Imports are sorted by target package instead of by name.
				result = compareChildren( snode, tnode, schildClass, importComp );
			}
		}
		else if ( ( snode instanceof PackageNode ) )
		{
			PackageNode sPackage = (PackageNode) snode;
			PackageNode tPackage = (PackageNode) tnode;
			
			// Name and both name offsets must be equal, so the same package declared at a shifted
			// position in the source counts as different.
			result = result && sPackage.getName().equals( tPackage.getName() );
			result = result && sPackage.getNameStart() == tPackage.getNameStart();
			result = result && sPackage.getNameEnd() == tPackage.getNameEnd();
			
			if ( result )
			{
				// Children are taken from the package's contents block, not from the package node
				// itself, and the same six kinds as for a file are compared in the same order.
				BlockNode scontents = sPackage.getContents();
				BlockNode tcontents = tPackage.getContents();
				
				if ( packageNodeClass == null )
				{
					try
					{
						packageNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.PackageNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = packageNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sPackage.getContents();
				BlockNode tcontents = tPackage.getContents();
				
				if ( classNodeClass == null )
				{
					try
					{
						classNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ClassNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = classNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sPackage.getContents();
				BlockNode tcontents = tPackage.getContents();
				
				if ( interfaceNodeClass == null )
				{
					try
					{
						interfaceNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = interfaceNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sPackage.getContents();
				BlockNode tcontents = tPackage.getContents();
				
				if ( functionNodeClass == null )
				{
					try
					{
						functionNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = functionNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sPackage.getContents();
				BlockNode tcontents = tPackage.getContents();
				
				if ( variableNodeClass == null )
				{
					try
					{
						variableNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.VariableNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = variableNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sPackage.getContents();
				BlockNode tcontents = tPackage.getContents();
				
				if ( importNodeClass == null )
				{
					try
					{
						importNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ImportNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = importNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, importComp );
			}
		}
		else if ( ( snode instanceof ClassNode ) )
		{
			ClassNode sClass = (ClassNode) snode;
			ClassNode tClass = (ClassNode) tnode;
			
			// A class is identified by its name, its base class name and the start and end offsets
			// of its name.
			result = result && sClass.getName().equals( tClass.getName() );
			result = result && sClass.getBaseClassName().equals( tClass.getBaseClassName() );
			result = result && sClass.getNameStart() == tClass.getNameStart();
			result = result && sClass.getNameEnd() == tClass.getNameEnd();
			
			String[] sints = sClass.getInterfaceNames();
			String[] tints = tClass.getInterfaceNames();
			
			// Interface names are sorted before comparison, so declaration order does not matter:
			// {"IB","IA"} against {"IA","IB"} both become {"IA","IB"} and match. The sort
			// rearranges the arrays returned by getInterfaceNames.
			Arrays.sort( sints );
			Arrays.sort( tints );
			
			result = result && sints.length == tints.length;
			
			// tints[i] is read only while result is still true, and result is already false when
			// the lengths differ, so a shorter target array is never indexed past its end.
			for ( int i = 0; i < sints.length; i++ )
			{
				result = result && sints[i].equals( tints[i] );
			}
			
			if ( result )
			{
				// Class bodies are searched for the same six child kinds as files and packages,
				// including nested package nodes.
				BlockNode scontents = sClass.getContents();
				BlockNode tcontents = tClass.getContents();
				
				if ( packageNodeClass == null )
				{
					try
					{
						packageNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.PackageNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = packageNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sClass.getContents();
				BlockNode tcontents = tClass.getContents();
				
				if ( classNodeClass == null )
				{
					try
					{
						classNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ClassNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = classNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sClass.getContents();
				BlockNode tcontents = tClass.getContents();
				
				if ( interfaceNodeClass == null )
				{
					try
					{
						interfaceNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = interfaceNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sClass.getContents();
				BlockNode tcontents = tClass.getContents();
				
				if ( functionNodeClass == null )
				{
					try
					{
						functionNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = functionNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sClass.getContents();
				BlockNode tcontents = tClass.getContents();
				
				if ( variableNodeClass == null )
				{
					try
					{
						variableNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.VariableNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = variableNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sClass.getContents();
				BlockNode tcontents = tClass.getContents();
				
				if ( importNodeClass == null )
				{
					try
					{
						importNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ImportNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = importNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, importComp );
			}
			if ( result )
			{
				// Modifiers and meta attributes are checked last, only after every child
				// comparison has matched.
				result = compareModifiers( sClass.getModifiers(), tClass.getModifiers() );
			}
			if ( result )
			{
				result = compareAttributes( sClass.getMetaAttributes(), tClass.getMetaAttributes() );
			}
		}
		else if ( ( snode instanceof InterfaceNode ) )
		{
			InterfaceNode sInterface = (InterfaceNode) snode;
			InterfaceNode tInterface = (InterfaceNode) tnode;
			
			result = result && sInterface.getName().equals( tInterface.getName() );
			result = result && sInterface.getNameStart() == tInterface.getNameStart();
			result = result && sInterface.getNameEnd() == tInterface.getNameEnd();
			
			// Base interface names get the same order-independent, length-guarded comparison as a
			// class's implemented interfaces.
			String[] sints = sInterface.getBaseInterfaceNames();
			String[] tints = tInterface.getBaseInterfaceNames();
			
			Arrays.sort( sints );
			Arrays.sort( tints );
			
			result = result && sints.length == tints.length;
			
			for ( int i = 0; i < sints.length; i++ )
			{
				result = result && sints[i].equals( tints[i] );
			}
			
			if ( result )
			{
				// Interface bodies are compared over the same six child kinds, in the same order,
				// as class bodies.
				BlockNode scontents = sInterface.getContents();
				BlockNode tcontents = tInterface.getContents();
				
				if ( packageNodeClass == null )
				{
					try
					{
						packageNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.PackageNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = packageNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sInterface.getContents();
				BlockNode tcontents = tInterface.getContents();
				
				if ( classNodeClass == null )
				{
					try
					{
						classNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ClassNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = classNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sInterface.getContents();
				BlockNode tcontents = tInterface.getContents();
				
				if ( interfaceNodeClass == null )
				{
					try
					{
						interfaceNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = interfaceNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sInterface.getContents();
				BlockNode tcontents = tInterface.getContents();
				
				if ( functionNodeClass == null )
				{
					try
					{
						functionNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = functionNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sInterface.getContents();
				BlockNode tcontents = tInterface.getContents();
				
				if ( variableNodeClass == null )
				{
					try
					{
						variableNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.VariableNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = variableNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, typeComp );
			}
			if ( result )
			{
				BlockNode scontents = sInterface.getContents();
				BlockNode tcontents = tInterface.getContents();
				
				if ( importNodeClass == null )
				{
					try
					{
						importNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ImportNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = importNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, importComp );
			}
			if ( result )
			{
				result = compareModifiers( sInterface.getModifiers(), tInterface.getModifiers() );
			}
			if ( result )
			{
				result = compareAttributes( sInterface.getMetaAttributes(), tInterface.getMetaAttributes() );
			}
		}
		else if ( ( snode instanceof FunctionNode ) )
		{
			FunctionNode sFunction = (FunctionNode) snode;
			FunctionNode tFunction = (FunctionNode) tnode;
			
			result = result && sFunction.getName().equals( tFunction.getName() );
			result = result && sFunction.getNameStart() == tFunction.getNameStart();
			result = result && sFunction.getNameEnd() == tFunction.getNameEnd();
			// The return type is compared with equals on the source value before any argument is
			// looked at.
			result = result && sFunction.getReturnType().equals( tFunction.getReturnType() );
			
			if ( result )
			{
				// Arguments come from the arguments container and are sorted by name before
				// pairing. Parameters (a, b) and (b, a) therefore end up in the same order, and
				// each pair is then passed to compare.
				ContainerNode sparams = sFunction.getArgumentsNode();
				ContainerNode tparams = tFunction.getArgumentsNode();
				
				if ( argumentNodeClass == null )
				{
					try
					{
						argumentNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = argumentNodeClass;
				result = compareChildren( sparams, tparams, schildClass, typeComp );
			}
			if ( result )
			{
				// Of a function body only the import nodes are compared; nested functions,
				// variables and other statements inside it are not examined.
				BlockNode scontents = sFunction.getContents();
				BlockNode tcontents = tFunction.getContents();
				
				if ( importNodeClass == null )
				{
					try
					{
						importNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.ImportNode" );
					}
					catch ( ClassNotFoundException e )
					{
						throw new NoClassDefFoundError( e.getMessage() );
					}
				}
				schildClass = importNodeClass;
				result = compareChildren( scontents, tcontents, schildClass, importComp );
			}
			if ( result )
			{
				result = compareModifiers( sFunction.getModifiers(), tFunction.getModifiers() );
			}
			if ( result )
			{
				result = compareAttributes( sFunction.getMetaAttributes(), tFunction.getMetaAttributes() );
			}
		}
		else if ( ( snode instanceof VariableNode ) )
		{
			VariableNode sVariable = (VariableNode) snode;
			VariableNode tVariable = (VariableNode) tnode;
			
			// A variable matches on name, name offsets and declared type, then on modifiers and
			// meta attributes; no children are compared.
			result = result && sVariable.getName().equals( tVariable.getName() );
			result = result && sVariable.getNameStart() == tVariable.getNameStart();
			result = result && sVariable.getNameEnd() == tVariable.getNameEnd();
			result = result && sVariable.getVariableType().equals( tVariable.getVariableType() );
			
			if ( result )
			{
				result = compareModifiers( sVariable.getModifiers(), tVariable.getModifiers() );
			}
			if ( result )
			{
				result = compareAttributes( sVariable.getMetaAttributes(), tVariable.getMetaAttributes() );
			}
		}
		else if ( ( snode instanceof ImportNode ) )
		{
			ImportNode sImport = (ImportNode) snode;
			ImportNode tImport = (ImportNode) tnode;
			
			// An import matches on its target package alone; its position in the source is not
			// compared.
			result = result && sImport.getTargetPackage().equals( tImport.getTargetPackage() );
		}
        
        return result;
    }
}
