/*
 * Produces the source text of a new ActionScript class from an ActionScriptClassModel by filling a
 * file template. The constructor resolves the superclass for imports, and toActionScriptElement
 * has setElementVariables (inherited) fill fParameterTable, which it hands with the template id to
 * the template lookup. outputTypeDeclaration builds the header line; outputTypeBody appends a
 * constructor and interface method stubs through the shared createStubFunction, which gathers
 * imports, skips repeats via fFunctionSet and records where qualified type names were written.
 * obtainQualifiedNames then swaps those names for shorter forms. Code-model lookups are made while
 * holding CMFactory's lock object.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ActionScriptMessages;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class ActionScriptClassBuilder extends ActionScriptElementBuilder
{		
	/**
	 * Keys of stubs already written: "get x", "set x" or the plain name. createStubFunction
	 * returns early on a repeat, so a method met twice is written once, while a getter and a
	 * setter of the same name both appear.
	 */
	protected HashSet<String>                   fFunctionSet               = new HashSet<String>();
	
	// List of arguments and return types for which we need to change their names
	// to be fully qualified in the body of type declarations.  The types should be
	// added via toplevel type declarations.
	protected ArrayList<TypeDeclarationInBody> typeDeclarationsInbody = new ArrayList<TypeDeclarationInBody>(); 		
	
	public ActionScriptClassBuilder( ActionScriptClassModel model )
	{
		super(model);
		
		// Assigned before setSuperClass, which reads classModel for the package name.
		classModel = model;
		if ( model.getSuperClassName() != null )
			setSuperClass(model.getSuperClassName());
		
		// The stub comment text is set here only when the model both allows comments (a superclass
		// or interface is named) and asks for them.
		if(classModel.isGenerateCommentsEnabled() && classModel.isGenerateComments()) {
			setFunctionComment(ActionScriptMessages.getString("NewActionScriptClass.FunctionComment")); //$NON-NLS-1$
		}		
	}
		
	/**
	 * Resolves the superclass and adds its qualified name to fImports only when it lives in a
	 * named package other than the new class's; a class in the empty package or the same package
	 * gets no import. An unresolved name is neither imported nor passed to registerName.
	 */
	private void setSuperClass( String superClass )
	{
		synchronized( CMFactory.getLockObject() ) 
		{
			IClassDefinition c = getIClass(superClass, classModel.getPackageName());
			if ( c != null )
			{
				String packageName = c.getPackageName();
				if ( packageName.length() > 0 )
				{
					if ( ! packageName.equals(classModel.getPackageName() ) )
						fImports.add( c.getQualifiedName() );	
				}
				registerName( superClass );
			}
		}
	}
	
	@Override
	public String toActionScriptElement() {
		// setElementVariables must run first because it fills fParameterTable, which the template
		// lookup reads.
		setElementVariables();
		return FlexProjectManager.getFileTemplateContent( getTemplateId(), model.getActionScriptProject(),fParameterTable);
	}
		
	protected String getTemplateId() {
		return "com.adobe.flexide.as.core.filetemplates.new_actionscript_class"; //$NON-NLS-1$
	}

	/**
	 * Builds the class body: a superclass-mirroring constructor stub when constructor stubs are
	 * on, a plain constructor when they are off but an argument map was given, then interface
	 * stubs, then the type-name rewrite.
	 */
	@Override
	protected String outputTypeBody() {
		StringBuffer block = new StringBuffer();
		if ( classModel.isGenerateConstructors() )
		{
			outputConstructorStub(block);
		}
		else if (classModel.getConstructorArgs() != null)
		{
			outputDefaultConstructor(block);
		}
				
		if ( classModel.isGenerateInterfaces() )
		{
			outputInterfaceStubs(block);
		}
		
		// This must be done last...
		obtainQualifiedNames( block );
		
		// The offsets in typeDeclarationsInbody are positions in block, so the rewrite above must
		// come after every stub is appended. Trailing newLine sequences are stripped one at a
		// time, so a body ending "}" plus two newLine strings ends at "}".
		String output = block.toString();
		
		// remove empty trailing newlines
		while (output.endsWith(newLine)) {
			output = output.substring(0, output.length() - newLine.length());
		}
		
		return output;
	}

	/**
	 * Builds the header, e.g. "public dynamic class Foo extends Bar implements IBaz".
	 */
	@Override
	protected String outputTypeDeclaration() {
		StringBuffer block = new StringBuffer();
				
		outputModifiers(block);		
		block.append(new StringBuilder("class ").append(classModel.getElementName()).toString()); //$NON-NLS-1$
		
		if ( classModel.getSuperClassName() != null && classModel.getSuperClassName().length() > 0 )
		{
			synchronized( CMFactory.getLockObject() )
			{
				int lastPeriod = -1;
				
				IClassDefinition c = getIClass(classModel.getSuperClassName(), classModel.getPackageName());
				if(c != null)
				{
					String superQualifiedName = c.getQualifiedName();
					lastPeriod = superQualifiedName.lastIndexOf('.');
				}
				
				// When the superclass's short name equals the new class's name, as for a class
				// Button extending mx.controls.Button, the qualified name is written, since the
				// bare name would denote the class itself. In every other case the name goes
				// through getReducedName. lastPeriod > 0 requires a package part before the short
				// name.
				if ( lastPeriod > 0 && (c != null && c.getQualifiedName().substring(lastPeriod + 1).equals(classModel.getElementName())) )
				{
					block.append(new StringBuilder(" extends ").append(c.getQualifiedName()).toString()); //$NON-NLS-1$
				}
				else 
				{
					block.append(new StringBuilder(" extends ").append(getReducedName(classModel.getSuperClassName())).toString()); //$NON-NLS-1$
				}
			}
		}	
		// outputInterfaceList is inherited and supplies the text after "implements".
		if ( classModel.getInterfaceNames() != null && classModel.getInterfaceNames().length > 0 )
		{
			block.append( " implements " ); //$NON-NLS-1$
			block.append( outputInterfaceList() );		
		}
		
		return block.toString();
	}

	/**
	 * Each keyword carries a trailing space so "class" can follow directly.
	 */
	@Override
	protected void outputModifiers( StringBuffer out ) 
	{
		out.append(new StringBuilder(String.valueOf(classModel.getVisibility().getKeyword())).append(" ").toString()); //$NON-NLS-1$
		if ( classModel.isFinal() )
		{
			out.append("final "); //$NON-NLS-1$
		}
		if ( classModel.isDynamic() )
		{
			out.append("dynamic "); //$NON-NLS-1$
		}
	}
	
	/**
	 * The superclass constructor is found as the member named by the superclass's own base name.
	 * If found, it becomes a stub that calls super with the same arguments and ends with the
	 * model's constructor body. An unresolved superclass, or one without that member, falls back
	 * to the plain constructor; a null superclass name writes nothing.
	 */
	protected void outputConstructorStub(StringBuffer out) 
	{	
		if ( classModel.getSuperClassName() != null )
		{
			synchronized( CMFactory.getLockObject() )
			{
				IClassDefinition superClass = getIClass(classModel.getSuperClassName(), classModel.getPackageName());
	
				if (superClass != null) 
				{
		            IDefinition member = MemberedDefinitionUtils.getMemberByName(superClass, CodeModelSupport.findCompilerProjectForDefinition(superClass), superClass.getBaseName(), ASDefinitionFilter.createAllFunctionsFilter(superClass));
		            
		            if ( member != null && member instanceof IFunctionDefinition )
		            {
		                createStubFunction(out, classModel.getElementName(), (IFunctionDefinition) member, true, true, classModel.getConstructorBody());
		            	return;
		            }
				}
			}
			outputDefaultConstructor(out);
		}
	}
	
	/**
	 * Joins the model's argument map as name:type pairs in map order, e.g. x→int, y→String gives
	 * "public function Foo(x:int,y:String)" once the trailing comma is cut; the body holds only
	 * the optional function comment.
	 */
	private void outputDefaultConstructor(StringBuffer out) 
	{
		String strArgs = "";
		HashMap<String,String> constructorArgs = classModel.getConstructorArgs();
		if (constructorArgs != null)
		{
			Set<String> keySet = constructorArgs.keySet();
			for (String arg : keySet)
			{
				strArgs += arg + ":" + constructorArgs.get(arg) + ",";   
			}
			// Keeps an empty map at "()" instead of calling substring with a negative end.
			if (!strArgs.equalsIgnoreCase(""))
			{
				strArgs = strArgs.substring(0,strArgs.length() - 1);
			}
		}
		out.append(new StringBuilder("public function ").append(classModel.getElementName()).append("(").append(strArgs).append(")").append( 
	            newLine ).append( "{" ).append( newLine ).toString());
		if(classModel.isGenerateComments() && fFunctionComment.length() > 0) {
			out.append(new StringBuilder(String.valueOf(getTab())).append( fFunctionComment ).append(newLine).toString());
		}
		out.append( "}" );
		
	}
	
	/**
	 * Looks up a class by qualified or short name. For a short name, a match
	 * in the given package is preferred, otherwise the first match is used.
	 * @param className
	 * @param packageName
	 * @return IClass or null if none is found
	 */
	protected IClassDefinition getIClass( String className, String packageName )
	{
		if (model.getEclipseProject() != null)
		{		
			IProject projectFor = CMFactory.getManager().getProjectFor(model.getEclipseProject());
			
			if(projectFor != null) 
			{
				IClassNameIndex cIndex = (IClassNameIndex)projectFor.getIndex("className"); //$NON-NLS-1$
				if(cIndex != null) 
				{
					// A dot marks a qualified name, looked up directly; an empty name yields null.
					if(className.indexOf(".") != -1) //$NON-NLS-1$
					{
						return cIndex.getByQualifiedName(className);
					}
					else if (className.length() > 0)
					{
						IClassDefinition[] matching = cIndex.getByShortName(className);
						if (matching.length == 0)
							return null;
						for(int i=0;i<matching.length;i++) {
							if(matching[i].getPackageName().equals(packageName)||matching[i].equals("")) {
								return matching[i];
							}
						}
						// With no match in the requested package the first short-name match is
						// taken, so with several same-named classes the result follows index
						// order.
						return matching[0];
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Appends a stub for each function of each named interface, inherited ones included, separated
	 * by blank lines; names are looked up as qualified names and unresolved ones are skipped. A
	 * function is left out when it is implicit, a cast function, or the superclass has a function
	 * with the same base name.
	 */
	protected void outputInterfaceStubs(StringBuffer out) 
	{
		if ( classModel.getInterfaceNames() != null && classModel.getEclipseProject() != null)
		{
			String[] interfaces = classModel.getInterfaceNames();
			if ( out.length() > 0 && interfaces.length > 0 )
			{
				out.append(new StringBuilder(String.valueOf(newLine)).append( newLine ).toString());
			}
			
			for ( int i = 0; i < interfaces.length; i++ )
			{
				String intf = interfaces[i];
				
				synchronized( CMFactory.getLockObject() )
				{
					IProject project = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false);
					
					// An unmapped project stops all remaining interfaces, not only this one; with
					// assertions on, the assert fails first.
					if ( project == null )
					{
						assert false : "Builder was passed an Eclipse project that could not be mapped to a code model project";
						return;
					}
				
					IInterfaceNameIndex indexer = (IInterfaceNameIndex) project.getIndex( "interface" ); //$NON-NLS-1$
					IInterfaceDefinition interfaceRef = indexer.getByQualifiedName( intf );
					if(interfaceRef==null) {
						continue;
					}
					
					IInterfaceDefinition iNode = interfaceRef;
					
					ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter( iNode,
						ASDefinitionFilter.ClassificationValue.FUNCTIONS, false );
					IDefinition[] memberMethods = MemberedDefinitionUtils.getAllMembers(iNode, CodeModelSupport.findCompilerProjectForDefinition(iNode), filter);
					// The comparator groups members by parent name, so the result follows source
					// order for members declared together.
					Arrays.sort( memberMethods, new NodeComparator() );
					
					for ( int j = 0; j < memberMethods.length; j++ ) 
					{
						// Check if the SuperClass already implement some of the members.
						boolean superClassImplementedAlready = false;
						// The superclass is looked up by qualified name only, so a short
						// superclass name finds nothing and no member counts as already
						// implemented.
						String superClassName = classModel.getSuperClassName();
						IClassNameIndex index =  (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
						IClassDefinition superClass = index.getByQualifiedName(superClassName);
						if(superClass!=null) {
							ASDefinitionFilter superClassMemberFilter = ASDefinitionFilter.createInheritedMemberFilter( superClass,
								ASDefinitionFilter.ClassificationValue.FUNCTIONS, false );
							IDefinition def = MemberedDefinitionUtils.getMemberByName(superClass, CodeModelSupport.findCompilerProjectForDefinition(superClass), memberMethods[j].getBaseName(), superClassMemberFilter);
							if (def != null)
								superClassImplementedAlready = true;
						
						}
						
						
						if (memberMethods[j] instanceof IFunctionDefinition && !memberMethods[j].isImplicit() && !((IFunctionDefinition)memberMethods[j]).isCastFunction() && !superClassImplementedAlready) 
						{
							createStubFunction(out, memberMethods[j].getBaseName(), (IFunctionDefinition)memberMethods[j], false, true);
							
							// The separator is written only if another member follows; since that
							// member may still be skipped, the body can end with extra newlines,
							// which outputTypeBody strips.
							if ( j + 1 < memberMethods.length )
							{
								out.append(new StringBuilder(String.valueOf(newLine)).append( newLine ).toString());
							}
						}
					}
				}
				
				// A blank line separates the stubs of consecutive interfaces.
				if ( i + 1 < interfaces.length )
				{
					out.append(new StringBuilder(String.valueOf(newLine)).append( newLine ).toString());
				}
			}
		}
	}
	
	/**
	 * Same stub with no appended constructor body.
	 */
	private void createStubFunction(StringBuffer buffer,
								    String name,
									IFunctionDefinition node, 
									boolean includeSuper, 
									boolean alwaysPublic) 
	{
		createStubFunction(buffer, name, node, includeSuper, alwaysPublic, null);
	}
	
	/**
     * Create a stub of the specified method.
     * 
     * @param buffer to be updated
     * @param name name of the method
     * @param node the node defining the function
     * @param includeSuper true if include super-class call
     * @param alwaysPublic true if members should always be public
     * @param constructorBody constructor body to override
     * 
     */
	
	private void createStubFunction(StringBuffer buffer,
								   String name,
									IFunctionDefinition node, 
									boolean includeSuper, 
									boolean alwaysPublic,
									String constructorBody) 
	{
		// Accessors are keyed and written with their keyword, e.g. a getter named label becomes
		// "get label".
		String functionName = "";
		if ((node instanceof IGetterDefinition))
			functionName = "get " + name;
		else if ((node instanceof ISetterDefinition))
			functionName = "set " + name;
		else
			functionName = "" + name;
			
		if ( fFunctionSet.contains( functionName ) )
		{
			return;
		}
		
		fFunctionSet.add( functionName );
		
		if (classModel.getEclipseProject() != null)
		{
			IProject project = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false);
			
			assert project != null : "Builder was passed an Eclipse project that could not be mapped to a code model project";
		}
		

		// Copies every modifier in ASModifier.MODIFIERS that the source function has, ahead of the
		// namespace keyword.
		for ( int i = 0; i < ASModifier.MODIFIERS.length; i++ )
		{
			if ( node.hasModifier( ASModifier.MODIFIERS[i] ) )
				buffer.append( ASModifier.MODIFIERS[i] + " " ); //$NON-NLS-1$;
		}

		// The interface and constructor paths pass alwaysPublic, so their stubs are public;
		// otherwise the function's resolved namespace is written and its qualified name imported.
		if (alwaysPublic) {
			buffer.append( new StringBuilder(String.valueOf(INamespaceConstants.public_)).append(" ").toString() ); //$NON-NLS-1$
		} else {	
			INamespaceDefinition namespace = node.resolveNamespace(CodeModelSupport.findCompilerProjectForDefinition(node));
			buffer.append( new StringBuilder(String.valueOf(namespace.getBaseName())).append(" ").toString() ); //$NON-NLS-1$
			addImport( namespace.getQualifiedName() );
		}
		buffer.append( "function " ).append( functionName ).append( "(" );  //$NON-NLS-1$ //$NON-NLS-2$

        IVariableDefinition [] args = node.getParameters();
        
        ASDefinitionCache cache = new ASDefinitionCache();
        
        for ( int i = 0; i < args.length; i++ )
        {
        	// Parameter-type imports: a vector contributes its element type's import, and other
        	// types are imported only when their package is non-empty and differs from the new
        	// class's.
        	if (classModel.getEclipseProject() != null)
        	{
                // If the argument is a typed class, add the list of imports of arguments in typed data
                IDefinition definition = args[i].resolveType(new ASDefinitionCache(args[i]).getProject());
                
                if (definition != null)
                {
    				if (definition instanceof IAppliedVectorDefinition)
    				{
    					addImportsFromTypedClass((IAppliedVectorDefinition) definition);
    				}
    				else{
    					String definitionPackageName = definition.getPackageName();
	    				if ( definitionPackageName != null && definitionPackageName.length() > 0 && !definitionPackageName.equals( classModel.getPackageName() ) )
	    				{
	    					addImport( definition.getQualifiedName() );
	    				}
    				}
                }
        	}
        	
            // The written type is the resolved qualified name, or the declared text when
            // unresolved or a vector, which keeps the Vector.<T> notation; an empty type becomes
            // "*".
            ITypeDefinition resolvedType = args[i].resolveType(cache.getProject());
		    //If the type is a typed class, we want to use the backing class
		    String argType = ((resolvedType == null) || (resolvedType instanceof IAppliedVectorDefinition)) ? args[i].getTypeAsDisplayString(): resolvedType.getQualifiedName();
		    
			if ( argType.length() == 0 )
			{
				argType = "*"; //$NON-NLS-1$
			}
			
			//Add a defalut value if one is specified
			String defaultVal = ""; //$NON-NLS-1$
			if(args[i] instanceof IParameterDefinition && CodeModelSupport.getDefaultValue(((IParameterDefinition)args[i])) != null )
				defaultVal = new StringBuilder("=").append(CodeModelSupport.getDefaultValue(((IParameterDefinition)args[i]))).toString(); //$NON-NLS-1$
			
			//If this is a rest param, the value will be "rest" and there is no explicit type
			if(args[i] instanceof IParameterDefinition && ((IParameterDefinition)args[i]).isRest() )
			{
				// Rest parameters are written as "...name" with no type and no default.
				buffer.append(new StringBuilder("...").append(args[i].getBaseName()).toString());			 //$NON-NLS-1$
			}
			else
			{
			    buffer.append( new StringBuilder(String.valueOf(args[i].getBaseName())).append(":").toString());	 //$NON-NLS-1$
			    
			    //Unless the type is a typed class, register its name
			    if ( !(resolvedType instanceof IAppliedVectorDefinition) )
			    {
			    	// The recorded offset is the buffer length just after "name:", i.e. where
			    	// argType starts, so obtainQualifiedNames can later replace exactly that name.
			    	registerName(argType);
			    	// Add this to the list of names that needs to be changed to fully qualified names in the body.
			    	if ( ! isQualifiedNameEqualShortName(argType) )
						typeDeclarationsInbody.add( new TypeDeclarationInBody( argType, buffer.length() ));		    	
					
			    }

			    buffer.append( new StringBuilder(String.valueOf(argType)).append(defaultVal).toString());	
			}
			// listComma is inherited and separates parameters; none follows the last one.
			if ( i + 1 < args.length )
			{
				buffer.append( listComma() );
			}
		}
		buffer.append( ")" ); //$NON-NLS-1$

		String returnType = ""; //$NON-NLS-1$
		// Constructors get no return type, so returnType stays empty and later selects the
		// blank-line body.
		if ( ! node.isConstructor() )
		{
		    ITypeDefinition resolvedReturnType = node.resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(node));
		    
		    //If the return type is a typed class, we want to retain the vector notation and also use the most specific type available
		    if (resolvedReturnType instanceof IAppliedVectorDefinition)
		    {
				addImportsFromTypedClass((IAppliedVectorDefinition) resolvedReturnType);

		    	// A vector return keeps its declared text, so the Vector.<T> notation survives;
		    	// only the element type is imported.
		    	returnType = node.getReturnTypeAsDisplayString();
			   if ( returnType.length() > 0 )
			   {
					buffer.append(new StringBuilder(":").append(returnType).toString());	 //$NON-NLS-1$
			   }
		    }
		    else{
			    //If the return type is a user defined class, we want to use the most specific type available.   
			    //If the specific type is not known we should use the declared return type;
		    	returnType = (resolvedReturnType != null) ? resolvedReturnType.getQualifiedName(): 
		    														 node.getReturnTypeAsDisplayString();
		    	registerName( returnType );
		        if ( returnType.length() > 0 )
		        {
		        	// The offset is one past the current length because ":" is appended before the
		        	// name; with a length of 40 the name starts at 41.
		        	if ( ! isQualifiedNameEqualShortName( returnType ) )
						typeDeclarationsInbody.add( new TypeDeclarationInBody( returnType, buffer.length() + 1 ));
		        	buffer.append(new StringBuilder(":").append(returnType).toString());	 //$NON-NLS-1$
		        }
		        if (resolvedReturnType != null)
		        {
					String definitionPackageName = resolvedReturnType.getPackageName();
	
					if ( definitionPackageName != null && definitionPackageName.length() > 0 && ! definitionPackageName.equals( classModel.getPackageName() ) )
					{
						addImport( resolvedReturnType.getQualifiedName() );
					}
		        }
		    }
		}   
		buffer.append( new StringBuilder( String.valueOf(newLine) ).append( "{" ).append( newLine ).toString());  //$NON-NLS-1$
		if ( fFunctionComment != null && fFunctionComment.length() > 0 )
		{
			buffer.append(new StringBuilder(String.valueOf(getTab())).append( fFunctionComment ).append( newLine ).toString());
		}
		
		// With includeSuper every parameter is forwarded by name: parameters a and b give
		// "super(a, b);" for a constructor or "return super.name(a, b);" for a method. Otherwise a
		// default return is written: 0 for types in fNumberSet, false for types in fBooleanSet,
		// and null for any other type except void.
		if ( includeSuper )
		{
			buffer.append(getTab());
			if ( ! node.isConstructor() )
			{
				buffer.append(new StringBuilder("return super.").append(node.getBaseName()).append("(").toString());   //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				buffer.append("super("); //$NON-NLS-1$
			}
			
			for ( int i = 0; i < args.length; i++ )
			{
				buffer.append( args[i].getBaseName() );
				if ( i + 1 < args.length )
				{
					buffer.append(", "); //$NON-NLS-1$
				}
			}
			
			buffer.append(new StringBuilder(");").append( newLine ).toString());   //$NON-NLS-1$
		} 
		else
		{			
			if ( returnType.length() > 0 )
			{
				if ( fNumberSet.contains( returnType ) )
				{
					buffer.append(getTab());
					buffer.append(new StringBuilder("return 0;").append( newLine ).toString()); //$NON-NLS-1$
				}
				else if ( fBooleanSet.contains( returnType ) )
				{					
					buffer.append(getTab());
					buffer.append(new StringBuilder( "return " ).append(IMXMLConstants.FALSE).append(";").append( newLine ).toString()); //$NON-NLS-1$
				}				
				else if ( ! returnType.equals( ITypeConstants.void_ ) )
				{
					buffer.append(getTab());
					buffer.append(new StringBuilder( "return null;" ).append( newLine ).toString()); //$NON-NLS-1$
				}
			}
			else
			{
				// An empty return type, as for constructors, leaves an empty line in the body.
				buffer.append(newLine);
			}
		}	
		
		// Only the constructor path passes a body; it goes after the generated lines and before
		// the closing brace.
		if(constructorBody != null)
			buffer.append(constructorBody);
		
		buffer.append( "}" ); //$NON-NLS-1$		
	}	
	
	/**
	 * Walks nested vectors down to the innermost element type and imports it under the same
	 * package rule, e.g. a Vector of Vectors of flash.geom.Point imports flash.geom.Point.
	 */
	private void addImportsFromTypedClass(IAppliedVectorDefinition definition)
	{
		ITypeDefinition collectionType = definition.resolveElementType(new ASDefinitionCache(definition).getProject());
		
		if (collectionType instanceof IAppliedVectorDefinition)
		{
			addImportsFromTypedClass((IAppliedVectorDefinition)collectionType);
		}
		else
		{
			if (collectionType != null){
				String definitionPackageName = collectionType.getPackageName();
				
				if ( definitionPackageName != null && definitionPackageName.length() > 0 && !definitionPackageName.equals( classModel.getPackageName() ) )
				{
					addImport( collectionType.getQualifiedName() );
				}
			}
		}
			
	}
	
	/**
	 * Replaces each recorded type name whose getReducedName form differs. All edits go into one
	 * MultiTextEdit applied to the unchanged text, so every offset stays valid even as earlier
	 * replacements change the length. If any step throws, the buffer keeps its unreplaced text.
	 */
	private void obtainQualifiedNames( StringBuffer buffer )
	{
		try
		{			
			ArrayList<ReplaceEdit> replaceEdits = new ArrayList<ReplaceEdit>();
			
			for ( TypeDeclarationInBody type : typeDeclarationsInbody )
			{		
				String newName = getReducedName( type.qualifiedName );
				if ( newName != null && ! type.qualifiedName.equals( newName ) )
					replaceEdits.add( new ReplaceEdit( type.offset, type.qualifiedName.length(), newName ) );
			}
			
			if ( replaceEdits.size() > 0 )
			{
				IDocument doc = new Document( buffer.toString() ); 
				MultiTextEdit edit;
				edit = new MultiTextEdit(0,doc.getLength());	
				edit.addChildren( replaceEdits.toArray( new TextEdit[ replaceEdits.size() ] ) );
				edit.apply(doc,TextEdit.UPDATE_REGIONS);
				buffer.replace( 0, buffer.length(), doc.get() );				
			}			
		}	
		catch ( Exception e )
		{
			
		}
	}
	
	/**
	 * Indentation for stub bodies comes from the project core's indent setting.
	 */
	private String getTab()
	{
		return FlexProjectCore.getDefault().getIndentString();
	}
	/**
	 * Holds the constructor's model argument typed as ActionScriptClassModel, so the
	 * class-specific options can be read.
	 */
	protected ActionScriptClassModel classModel;
	/**
	 * Sorts interface members by the qualified name of their declaring parent, then by name start
	 * offset; a null parent compares as "", so it sorts first. Members of a.IA therefore precede
	 * those of a.IB, and within a.IA they follow source position.
	 */
	static private class NodeComparator implements Comparator<IDefinition>
	{		
		/**
		 * Members are ordered by the qualified name of their parent, then by position in source.
		 */
		public int compare( IDefinition node1, IDefinition node2 )
		{
			IDefinition parent1 = node1.getParent();
			IDefinition parent2 = node2.getParent();
			String name1 = parent1 != null ? String.valueOf( parent1.getQualifiedName() ) : ""; //$NON-NLS-1$
			String name2 = parent2 != null ? String.valueOf( parent2.getQualifiedName() ) : ""; //$NON-NLS-1$
			int result = name1.compareTo( name2 );
			if ( result != 0 )
				return result;
			return node1.getNameStart() - node2.getNameStart();
		}		
	}
	
	/**
	 * A type name written into a stub, with the offset in the body buffer where it starts.
	 */
	private class TypeDeclarationInBody
	{
		private String qualifiedName;
		private int offset;
		
		public TypeDeclarationInBody( String qualifiedName, int offset )
		{
			this.offset = offset;
			this.qualifiedName = qualifiedName;
		}
	}
}
