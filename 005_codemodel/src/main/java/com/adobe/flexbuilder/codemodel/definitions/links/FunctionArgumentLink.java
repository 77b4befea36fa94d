/*
 * Links to a function parameter by keeping a link to its enclosing function plus the parameter's
 * base name and display type, rather than the parameter itself. Resolving re-resolves the function
 * and scans its current parameters for one matching both name and type. Serialization writes the
 * three fields each behind a presence flag, and equals and hashCode compare the same three fields.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Function argument link will find the IFunctionDefinition that the VariableDefinition associated
 * with it belongs to.  Then it will look for a parameter with that name/type on that function
 * 
 */
public class FunctionArgumentLink extends BaseDefinitionLink {

    private IDefinitionLink fFunctionLink;

    private String fName;

    private String fVarType;

    /**
     * Constructor
     * 
     * @param project
     * @param def
     */
    FunctionArgumentLink(IProject project, IVariableDefinition def) {
        super(project, def);

        // Only parameters get a function link, name and type; for anything else, or a parameter
        // with no enclosing function, all three stay null and resolveLink returns null.
        if (def.getVariableClassification() == IVariableDefinition.VariableClassification.PARAMETER) {
        	IDefinition type = def.getAncestorOfType(IFunctionDefinition.class);
        	if(type != null)
        	{
        		// The function link comes from the factory, so its kind depends on the function's
        		// classification; for example, a local function gets a LocalDefinitionLink.
        		fFunctionLink = DefinitionLinkFactory.createLink(project, type);
        		fVarType      = def.getTypeAsDisplayString();
        		fName         = def.getBaseName();
    		}
        }
    }

    /**
     * Constructor
     * 
     * @param theInputStream
     */
    public FunctionArgumentLink(ObjectInputStream theInputStream)
            throws Exception {
        // The base fields are restored through super.readObjectData inside readObjectData, not
        // through a super(stream) constructor.
        readObjectData(theInputStream);
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception {
        super.readObjectData(anInputStream);

		// Each field is preceded by a boolean presence flag, and the order name, type, function
		// link must match writeObjectData exactly, or later reads consume the wrong bytes.
		if(anInputStream.readBoolean()) {
			fName = anInputStream.readUTF();
		}

		if(anInputStream.readBoolean()) {
			fVarType = anInputStream.readUTF();
		}

		if(anInputStream.readBoolean()) {
			fFunctionLink = (IDefinitionLink) Serializer.getSerializer()
				.deserializeObject(anInputStream);
		}
	}

	@Override
	public void writeObjectData(ObjectOutputStream anOutputStream)
		throws Exception
	{
        super.writeObjectData( anOutputStream );

		// A null field writes only a false flag, so readObjectData leaves that field null.
		anOutputStream.writeBoolean(fName != null);
		if(fName != null) {
			anOutputStream.writeUTF(fName);
		}

		anOutputStream.writeBoolean(fVarType != null);
		if(fVarType != null) {
			anOutputStream.writeUTF(fVarType);
		}

		anOutputStream.writeBoolean(fFunctionLink != null);
		if(fFunctionLink != null) {
			Serializer.getSerializer().serializeObject(fFunctionLink, anOutputStream);
		}
	}

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#resolveLink()
     */
    @Override
    public IDefinition resolveLink() {
        // Without a function link there is nothing to search.
        if (fFunctionLink == null)
            return null;

        IDefinition link = fFunctionLink.resolveLink();
        if (link instanceof IFunctionDefinition)
        {
        	// A parameter matches only if both its name and displayed type are unchanged: a link
        	// made for "e" of type "MouseEvent" resolves only while the function still has a
        	// parameter "e" shown as "MouseEvent". The first match is returned, and a renamed or
        	// retyped parameter gives null.
        	IParameterDefinition[] variables = ((IFunctionDefinition)link).getParameters();
        	for(int i = 0; i < variables.length; i++ )
        	{
        		if ((variables[i].getBaseName().compareTo(fName) == 0) &&
        			(variables[i].getTypeAsDisplayString().compareTo(fVarType) == 0 ))
        		{
        			return variables[i];
        		}
        	}        	
        }

        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() 
    {
        // The hash combines the same three fields that equals compares, so equal links hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fFunctionLink == null) ? 0 : fFunctionLink.hashCode());
        result = prime * result + ((fName == null) ? 0 : fName.hashCode());
        result = prime * result
                + ((fVarType == null) ? 0 : fVarType.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Only the three fields below are compared; state kept by BaseDefinitionLink is not part
        // of equality.
        if (!(obj instanceof FunctionArgumentLink))
            return false;
        FunctionArgumentLink other = (FunctionArgumentLink) obj;
        if (fFunctionLink == null)
        {
            if (other.fFunctionLink != null)
                return false;
        }
        else if (!fFunctionLink.equals(other.fFunctionLink))
            return false;
        if (fName == null)
        {
            if (other.fName != null)
                return false;
        }
        else if (!fName.equals(other.fName))
            return false;
        if (fVarType == null)
        {
            if (other.fVarType != null)
                return false;
        }
        else if (!fVarType.equals(other.fVarType))
            return false;
        return true;
    }
}
