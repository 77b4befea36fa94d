/*
 * Links a definition that has no global name, such as a local, by its source file path, name start
 * offset, base name and the runtime class names of the definition and its containing scope.
 * resolveLink finds the file node, asks offset information for the definition at that position,
 * and returns it only if the name, definition class and scope class all still match. Serialization
 * writes the offset and the four strings after the base data, in an order the reader repeats.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.Path;

public class LocalDefinitionLink extends BaseDefinitionLink
{
    /**
     * Start offset of the definition's name in its source file.
     */
    private int fOffset;
    private String fName;
    /**
     * Runtime class name of the definition, compared exactly on resolution.
     */
    private String fDefinitionType;
    /**
     * Runtime class name of the containing scope, compared exactly on resolution.
     */
    private String fParentType;
    /**
     * Path of the containing source file; resolveLink returns null when it is null.
     */
    private String fPath;

    LocalDefinitionLink(IProject proj, IDefinition def)
    {
        super(proj, def);

        fPath = def.getContainingSourceFilePath(proj.getCompilerProject());

        fName = def.getBaseName();
        fOffset = def.getNameStart();
        // Requires a non-null containing scope, otherwise this line throws NullPointerException.
        fParentType = def.getContainingScope().getClass().getName();
        fDefinitionType = def.getClass().getName();
    }
    
    public LocalDefinitionLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }

    /**
     * The cached definition is not consulted; every call repeats the file and offset lookup.
     */
    public IDefinition resolveLink()
    {
        IProject proj = resolveProject();
        if ((proj != null) && (fPath != null))
        {
            IFileNode fileNode = proj.findFileNodeInProject(new Path(fPath));
            // Queries one position past the stored name start; for example, a name starting at 120
            // is looked up at 121.
            ASOffsetInformation offsetInfo = OffsetInformationFactory.createASOffsetInformation(proj, fileNode, fOffset + 1);
            IDefinition newDef = offsetInfo.getDefinition();
            if (newDef != null)
            {
                // All three keys must match, so a different definition that now sits at the same
                // offset is rejected and null is returned.
                if ((newDef.getBaseName().compareTo(fName) == 0) &&
                    (newDef.getClass().getName().equals(fDefinitionType)) &&
                    newDef.getContainingScope().getClass().getName().equals(fParentType))
                {
                    return newDef;
                }
            }
        }

        return null;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        // Same order as writeObjectData: offset, scope class, definition class, name, path.
        super.readObjectData(anInputStream);
        fOffset = anInputStream.readInt();
        fParentType = anInputStream.readUTF();
        fDefinitionType = anInputStream.readUTF();
        fName = anInputStream.readUTF();
        fPath = anInputStream.readUTF();
    }
    
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        anOutputStream.writeInt(fOffset);
        anOutputStream.writeUTF(fParentType);
        anOutputStream.writeUTF(fDefinitionType);
        anOutputStream.writeUTF(fName);
        anOutputStream.writeUTF(fPath);
    }

    /**
     * Mixes in the offset as a raw int alongside the four string hashes.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((fDefinitionType == null) ? 0 : fDefinitionType.hashCode());
        result = (prime * result) + ((fName == null) ? 0 : fName.hashCode());
        result = (prime * result) + fOffset;
        result = (prime * result) + ((fParentType == null) ? 0 : fParentType.hashCode());
        result = (prime * result) + ((fPath == null) ? 0 : fPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses instanceof rather than an exact class check, so a subclass instance can compare
        // equal.
        if (!(obj instanceof LocalDefinitionLink))
        {
            return false;
        }
        LocalDefinitionLink other = (LocalDefinitionLink)obj;
        if (fDefinitionType == null)
        {
            if (other.fDefinitionType != null)
            {
                return false;
            }
        }
        else if (!fDefinitionType.equals(other.fDefinitionType))
        {
            return false;
        }
        if (fName == null)
        {
            if (other.fName != null)
            {
                return false;
            }
        }
        else if (!fName.equals(other.fName))
        {
            return false;
        }
        if (fOffset != other.fOffset)
        {
            return false;
        }
        if (fParentType == null)
        {
            if (other.fParentType != null)
            {
                return false;
            }
        }
        else if (!fParentType.equals(other.fParentType))
        {
            return false;
        }
        if (fPath == null)
        {
            if (other.fPath != null)
            {
                return false;
            }
        }
        else if (!fPath.equals(other.fPath))
        {
            return false;
        }
        return true;
    }
}
