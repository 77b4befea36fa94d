package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;
import org.apache.flex.compiler.internal.definitions.mxml.MXMLEventHandlerScope;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.utils.DAByteArrayOutputStream;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.mxml.Flex3InformationStore;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageTagDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MxmlIdAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This is a factory for creating DefinitionLinks in the code model.
 * 
 */
public class DefinitionLinkFactory
{
	/**
	 * Invalidate the definition link
	 * If the definition link is not a subclass of the BaseDefinitionLink this does nothing.
	 * 
	 * @param theLink
	 */
    public static void invalidateDefinitionLink(IDefinitionLink theLink)
    {
        if (theLink instanceof BaseDefinitionLink)
            ((BaseDefinitionLink)theLink).invalidateDefinition();
    }
    
    /**
     * Refresh the definition reference for this link
     * 
     * @param theLink
     */
	public static void refreshDefinitionLink(IDefinitionLink theLink, IDefinition definition)
	{
	    // Only BaseDefinitionLink instances are updated; any other IDefinitionLink is left
	    // untouched. The project is updated before the definition is set.
	    assert(definition != null);
		if (theLink instanceof BaseDefinitionLink)
		{
			((BaseDefinitionLink) theLink).updateProject(definition);
			((BaseDefinitionLink) theLink).setDefinition(definition);
		}
	}
	
	/**
	 * Retarget an IDefinitionLink at another project
	 *
	 * @param theProject The project to target
	 */
	public static IDefinitionLink retargetDefinitionLink(IDefinitionLink link, IProject theProject)
	{
	    // A null project yields null, and no copy of the link is made.
	    if(theProject != null) {
		    try {
	            // Clone the source link by serializing the source link
	            DAByteArrayOutputStream tempStream = new DAByteArrayOutputStream();
	            ObjectOutputStream out = new ObjectOutputStream(tempStream);
	            // The link is cloned by a round trip through the Serializer, so the returned link
	            // is a distinct object and the source link keeps its own project.
	            Serializer.getSerializer().serializeObject(link, out);
	            out.flush();
	            out.close();
	            // Deserialize the link back out of the stream
	            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(tempStream.getDirectByteArray()));
	            IDefinitionLink newLink = (IDefinitionLink)Serializer.getSerializer().deserializeObject(in);
	            // Only BaseDefinitionLink copies can be given a new project; for any other link
	            // type the method returns null instead of a copy still bound to the old project.
	            if(newLink instanceof BaseDefinitionLink)
	            	((BaseDefinitionLink)newLink).updateProject(theProject);
	            else
	            	return null;
	            
	            return newLink;
	    	}
	    	catch(Exception e)
	    	{}	
	    }
	    
	    // Reached when the project is null or when serializing or deserializing threw; the
	    // exception is swallowed, so callers must handle null.
	    return null;
    }
	
    /**
     * Creates an IDefinitionLink for a INamespaceDefinition.  This very special case must be handled differently 
     * due to the mulitple ways of handling access specifiers used in the Compiler twich break Code model assumptions.
     *
     * @param theProject Project for this link
     * @param theNamespace NamespaceDefinition to link to
     * @return ID definitinon link
     */
    private static IDefinitionLink createNamespaceLink(IProject theProject, INamespaceDefinition theNamespace)
	{
		switch(theNamespace.getNamespaceClassification())
		{
			case LOCAL: // call tree nodes                        
			case FILE_MEMBER:
			{
				// The AS3 namespace and a namespace with an empty base name both get a constant
				// link that does not depend on the project.
				if(NamespaceDefinition.getAS3NamespaceDefinition().equals(theNamespace))
				{	
					return new ConstantNamespaceLink(theNamespace);
				}
				else if(theNamespace.getBaseName().isEmpty())
				{  
					//always used as the reference for unspecified software members.
					return new ConstantNamespaceLink(theNamespace);
				}
	
				// Other local and file-member namespaces are tied to the project through a
				// LocalDefinitionLink.
				return new LocalDefinitionLink(theProject, theNamespace);
			}
			case LANGUAGE: // These must explicitly checked for below to link correctly and the remainder must be cosntant
			{
				IDefinitionLink link = null;
				if(theNamespace instanceof INamespaceDefinition.IPrivateNamespaceDefinition)
			    {
					// createLink may return null, in which case the constant link below is used.
					link = ClassPrivateNamespaceLink.createLink(theProject, (INamespaceDefinition.IPrivateNamespaceDefinition)theNamespace);
			    }
			    else if (theNamespace instanceof INamespaceDefinition.ICodeModelImplicitDefinitionNamespaceDefinition)
			    {
			    	link = CodeModelImplicitDefinitionNamespaceLink.get();
			    }
				
				// Language namespaces that are neither private nor code-model-implicit, or whose
				// private link could not be built, fall back to a constant link.
				if (link == null)
				{
					link = new ConstantNamespaceLink(theNamespace);
				}
				
				return link;
			}
			default:
			{
				// All other namespace classifications resolve through the project with a
				// NamespaceLink.
				return new NamespaceLink(theProject, theNamespace);
			}
		}
	}

	
	/**
     * Creates an IDefinitionLink for an ICompilerProject and IDefinition
     *
     * @param aProject Compiler project for this link
     * @param aDefinition Definition to link to
     * @return IDefinitionLink The instance of AbstractDefinitionLink that matches the IDefinition
     */
	public static IDefinitionLink createLink(ICompilerProject aProject, IDefinition aDefinition)
	{
		// Call the createLink method that create the link given an IProject
		return createLink(BaseDefinitionLink.getProjectForCompilerProject(aProject), aDefinition);
	}

    /**
     * Creates an IDefinitionLink for an IProject and IDefinition
     *
     * @param theProject Project for this link
     * @param aDefinition Definition to link to
     * @return IDefinitionLink The instance of AbstractDefinitionLink that matches the IDefinition
     */
    public static IDefinitionLink createLink(IProject theProject, IDefinition aDefinition)
	{ 
		// The checks are ordered: ClassDefinition comes first so that the void, undefined, null
		// and any-type singletons map to their shared links before the general type links.
		if (aDefinition instanceof ClassDefinition)
		{
			ClassDefinition clazz = (ClassDefinition)aDefinition;
			// These comparisons test identity against the singleton class definitions, not
			// equality.
			if(clazz == ClassDefinition.getVoidClassDefinition()) 
			{
				return VoidLink.get();
			}
			else if(clazz == ClassDefinition.getUndefinedClassDefinition()) 
			{
				return UndefinedLink.get();
			}
			else if(clazz == ClassDefinition.getNullClassDefinition()) 
			{
				return NullLink.get();
			}
			else if(clazz == ClassDefinition.getAnyTypeClassDefinition()) 
			{
				return AnyLink.get();
			}
			else if(clazz.getClassClassification() == IClassDefinition.ClassClassification.FILE_MEMBER)
			{
				// File-member classes get an InnerClassLink; every other class gets a TypeLink.
				return new InnerClassLink(theProject, clazz);
			}
			else
				return new TypeLink(theProject, clazz);
		}
		else if(aDefinition instanceof IAppliedVectorDefinition)
		{
			return new VectorLink(theProject, (IAppliedVectorDefinition)aDefinition);
		}
		else if (aDefinition instanceof IInterfaceDefinition)
		{
			return new TypeLink(theProject, (IInterfaceDefinition)aDefinition);			
		}
		else if (aDefinition instanceof IFunctionDefinition)
		{	
			IFunctionDefinition.FunctionClassification functionType = ((IFunctionDefinition)aDefinition).getFunctionClassification();
			switch (functionType)
			{
			// Local and file-member functions fall through to LocalDefinitionLink; every other
			// classification continues to FunctionLink.
			case LOCAL: // call tree nodes                         
			case FILE_MEMBER:
				return new LocalDefinitionLink(theProject, aDefinition);
			}
			
			return new FunctionLink(theProject, (IFunctionDefinition) aDefinition);
		}
		else if(aDefinition instanceof IVariableDefinition)
		{
			IVariableDefinition definition = (IVariableDefinition)aDefinition;
			switch (definition.getVariableClassification())
			{
				case LOCAL: // call tree nodes                        
				// Interface members are linked the same way as locals and file members.
				case INTERFACE_MEMBER:
				case FILE_MEMBER:
				{
					return new LocalDefinitionLink(theProject, aDefinition);
				}
				case PARAMETER:
				{
					// Parameters of MXML event handlers get their own implicit-parameter link; all
					// other parameters are matched by name and type on their owning function.
					if(aDefinition.getContainingScope() instanceof MXMLEventHandlerScope)
					{
						return new MXMLEventHandlerImplicitParameterLink(theProject, aDefinition);
					}
					else
					{
						return new FunctionArgumentLink(theProject, (IVariableDefinition)aDefinition);
					}
				}
				case MXML_ID:
				{
					// MXML id variables get an anonymous link that never resolves and that equals
					// any link equal to MxmlIdAttribute's instance. Its hashCode matches that
					// instance so hashing stays consistent with equals.
					return new BaseDefinitionLink() {
						
						@Override
						public IDefinition resolveLink() {
							return null;
						}
						
						@Override
						public boolean equals(Object obj)
						{
							if(obj instanceof IDefinitionLink)
							{
								return ((IDefinitionLink)obj).equals(MxmlIdAttribute.getInstance());
							}
							return false;
						}
						
						@Override
						public int hashCode() {
							return MxmlIdAttribute.getInstance().hashCode();
						}
					};
				}
				default:
					return new VariableLink(theProject, (IVariableDefinition) aDefinition);
			}
		}
		else if(aDefinition instanceof IStateDefinitionBase)
		{
			return new StateLink(theProject, (IStateDefinitionBase)aDefinition);	
		}
		else if(aDefinition instanceof INamespaceDefinition)
		{
			return createNamespaceLink(theProject, (INamespaceDefinition)aDefinition);			
		}
		else if(aDefinition instanceof IEventDefinition)
		{	
			if(aDefinition instanceof Flex3InformationStore.LanguageEventDefinition)
			{
				// Language events already carry their own link, which is reused as is.
				return ((Flex3InformationStore.LanguageEventDefinition)aDefinition).getLink();				
			}
			else
			{
				return new EventDefinitionLink(theProject, (IEventDefinition) aDefinition);
			}
		}
		else if(aDefinition instanceof IStyleDefinition)
		{
			return new StyleDefinitionLink(theProject, (IStyleDefinition) aDefinition);	
		}
		else if(aDefinition instanceof IEffectDefinition)
		{
			return new EffectDefinitionLink(theProject, (IEffectDefinition) aDefinition);	
		}		
		else if (aDefinition instanceof IPackageDefinition)
		{
			return PackageLink.create(theProject, (IPackageDefinition)aDefinition);
		}
		else if(aDefinition instanceof IMXMLLanguageTagDefinition)
		{
			return new MXMLLanguageTagLink((IMXMLLanguageTagDefinition)aDefinition);
		}
		
		// Definitions of any type not listed above produce no link.
		return null;
	}
}
