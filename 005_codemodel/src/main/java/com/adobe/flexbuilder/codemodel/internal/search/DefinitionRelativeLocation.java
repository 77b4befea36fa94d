/*
 * Places an occurrence within the ActionScript or MXML syntax tree. decorate climbs from a node
 * through its parents, or through the definition a decoration node decorates. It stops at a
 * function, variable, type, package, file or definition metadata node, recording the enclosing
 * container and the top-level definition around the occurrence. getContainingDefinition finds that
 * definition by comparing the occurrence's offset, made absolute by findAbsoluteOffset, with each
 * top-level type.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.common.IDecoration;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.internal.parsing.as.OffsetLookup;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.apache.flex.compiler.internal.tree.as.PackageNode;
import org.apache.flex.compiler.internal.tree.as.ParameterNode;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IScopedDefinitionNode;
import org.apache.flex.compiler.tree.as.ITypeNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.tree.mxml.IMXMLComponentNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

public abstract class DefinitionRelativeLocation extends Occurrence implements IDefinitionRelativeLocation
{
    /**
     * This holds the first node passed to decorate; recursive calls on ancestors never replace it.
     */
    private IASNode fNode;
    private IDefinition fContainer;
    private IDefinition fContainingDefinition;

    public DefinitionRelativeLocation(IOccurrence other)
    {
        super(other);
    }

    public DefinitionRelativeLocation(String path, int start, int end)
    {
        super(path, start, end);
    }

    public IASNode getNode()
    {
        return fNode;
    }

    public void setContainer(IDefinition container)
    {
        fContainer = container;
    }

    public IDefinition getContainer()
    {
        return fContainer;
    }

    public void setContainingDefinition(IDefinition containingDef)
    {
        fContainingDefinition = containingDef;
    }

    public IDefinition getContainingDefinition()
    {
        return fContainingDefinition;
    }

    public String getPackage()
    {
        // An occurrence with no containing definition reports an empty package name instead of
        // null.
        return (fContainingDefinition != null)
            ? fContainingDefinition.getPackageName()
            : "";
    }

    public boolean decorate(IASNode node)
    {
        // A node passes this check if it has a parent, or if it is an MXML file node even without
        // one. A null or parentless node returns false at once. A parentless MXML file node
        // matches no branch below and returns true, having recorded only fNode.
        if (node != null && node.getParent() != null
            || node instanceof IMXMLFileNode)
        {
            if (fNode == null)
            {
                fNode = node;
            }

            IASNode container = node.getParent();

            // For decorated nodes, we look for container based off of the decorated definition node,
            // and not the parent node
            if (node instanceof IDecoration)
            {
                IDefinitionNode decoratedDefinition = ((IDecoration)node).getDecoratedDefinitionNode();
                if (decoratedDefinition != null)
                {
                    container = decoratedDefinition;
                }
            }

            // Each matching branch ends the climb and returns true. Parameters are excluded from
            // the variable case, and a type directly under an MXML component node is excluded from
            // the type case, so both keep climbing.
            if (container instanceof IFunctionNode)
            {
                setContainer(((IFunctionNode)container).getDefinition());
                setContainingDefinition(getContainingDefinition(node, getStart(), false));
                return true;
            }
            else if (container instanceof IVariableNode && !(container instanceof ParameterNode))
            {
                setContainer(((IVariableNode)container).getDefinition());
                setContainingDefinition(getContainingDefinition(node, getStart(), false));
                return true;
            }
            else if (container instanceof ITypeNode && !(container.getParent() instanceof IMXMLComponentNode))
            {
                setContainer(((ITypeNode)container).getDefinition());
                setContainingDefinition(((ITypeNode)container).getDefinition());
                return true;
            }
            else if (container instanceof PackageNode)
            {
                setContainer(((PackageNode)container).getDefinition());
                // Inside a package, the lookup also accepts the first type whose name starts after
                // the offset.
                setContainingDefinition(getContainingDefinition(node, getStart(), true));
                return true;
            }
            else if (container instanceof FileNode)
            {
                // At file level, the strict lookup runs first and the looser one runs only if it
                // finds nothing. The container falls back to the containing definition only when
                // no earlier call has set one.
                setContainingDefinition(getContainingDefinition(node, getStart(), false));
                if (getContainingDefinition() == null)
                {
                    setContainingDefinition(getContainingDefinition(node, getStart(), true));
                }
                if (getContainer() == null)
                {
                    setContainer(getContainingDefinition());
                }

                return true;
            }

            else if (container instanceof IMetaTagNode && container instanceof IDefinitionNode)
            {
                setContainer(((IDefinitionNode)container).getDefinition());
                setContainingDefinition(getContainingDefinition(node, getStart(), true));
                return true;
            }
            // If the node hasn't been exclusively handled yet, call decorate() again on the parent node.
            else if (container != null)
            {
                // Any other container is climbed past by recursing on it, so the nearest
                // recognised ancestor decides the result.
                return decorate(container);
            }
        }
        else
        {
        	return false;
        }

        return true;
    }

    /**
     * The node must lie under an IFileNode. The method scans that file's top-level definitions in
     * order. It returns the first type whose absolute span holds the offset, start inclusive and
     * end exclusive. When acceptTypeBeforeOffset is set, it can instead return the first checked
     * type whose name starts after the offset. Otherwise it falls back to the nearest package
     * ancestor's definition, then the nearest scoped definition ancestor's, and finally null.
     */
    protected IDefinition getContainingDefinition(IASNode node, int offset,
        boolean acceptTypeBeforeOffset)
    {
        IASNode parent = node.getAncestorOfType(IFileNode.class);

        CMFactoryInternal.getManager().getCompilerProjectForFile(
                parent.getFileSpecification());

        // take the top level definitions from the file node
        IDefinition[] definitions;

        definitions = ((IFileNode)parent).getTopLevelDefinitions(true, true);

        int absoluteOffset = findAbsoluteOffset((IFileNode)parent, offset);

        // look for top-level definition that has corresponding node containing
        // the offset...
        for (int i = 0; i < definitions.length; i++)
        {
            if (definitions[i] instanceof ITypeDefinition)
            {
                // Example: take offset 40, a type A spanning 10 to 30 with its name at 16, and a
                // type B named at 50. Without the flag, neither span holds 40 and the fallbacks
                // decide. With the flag, A's name is not after 40 but B's is, so B is returned.
                if (acceptTypeBeforeOffset)
                {
                    // accept a type whose name starts after the offset
                    IDefinitionNode nd = definitions[i].getNode();
                    if (nd != null)
                    {
                        int nameStart = nd.getNameAbsoluteStart();
                        if (nameStart > absoluteOffset)
                        {
                            return definitions[i];
                        }
                    }
                }
                if (definitions[i].getAbsoluteStart() <= absoluteOffset
                    && definitions[i].getAbsoluteEnd() > absoluteOffset)
                {
                    return definitions[i];
                }
            }
        }

        IASNode pack = node.getAncestorOfType(PackageNode.class);
        if (pack instanceof PackageNode)
        {
            return ((PackageNode)pack).getDefinition();
        }

        IASNode type = node.getAncestorOfType(IScopedDefinitionNode.class);
        if (type instanceof IScopedDefinitionNode)
        {
            return ((IScopedDefinitionNode)type).getDefinition();
        }

        return null;
    }

    private int findAbsoluteOffset(IFileNode fileNode, int offset)
    {
        OffsetLookup offsetLookup = fileNode.getOffsetLookup();
        if (offsetLookup != null) {
            // The occurrence's path and offset are mapped through the file's offset lookup, and
            // the first value of the result is used. Without a lookup, the offset is taken as
            // already absolute.
            return offsetLookup.getAbsoluteOffset(getPath(), offset)[0];
        }
        return offset;
    }

}
