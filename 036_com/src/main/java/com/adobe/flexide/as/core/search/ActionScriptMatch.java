/*
 * A search-view match that records an occurrence's offset and length against either a workspace
 * resource or a SWC library. Both constructors pass the occurrence to init, which copies path,
 * qualified name, package name, package context, container label, definition kinds and icon into
 * fields. From then on the getters return those snapshots. The package context is the SWC name for
 * library hits and otherwise the name of the project that owns the definition. isSWCMatch tells
 * the two kinds apart by the element's type.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISWCOccurrence;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;

import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;

/**
 * A match for an ActionScript search
 */
public class ActionScriptMatch extends Match
{

    private String fPath;

    private String fQName;

    private ASType fContainingType;

    private ASType fContainingDefType;

    private String fContainerName;

    private String fContainingDefName;

    private String fPackageName;

    private Image fImage;

    /**
     * Starts empty and stays empty for a non-SWC hit whose containing definition is null or whose
     * project cannot be found.
     */
    private String fPackageContext = ""; //$NON-NLS-1$

    public ActionScriptMatch(IResource res, IDefinitionOccurrence result)
    {
        super(res, result.getStart(), result.getLength());
        init(result);
    }

    public ActionScriptMatch(SWCResource swcRef, IDefinitionOccurrence result)
    {
        super(swcRef, result.getStart(), result.getLength());
        init(result);
    }

    private void init(IDefinitionOccurrence result)
    {
        fPath = result.getPath();
        // With no containing definition the qualified name is empty, while the package name falls
        // back to the localized default-package label.
        fQName = result.getContainingDefinition() == null ? "" : //$NON-NLS-1$
                result.getContainingDefinition().getQualifiedName();
        fPackageName = result.getContainingDefinition() == null ? Messages
                .getString("ActionScriptMatch.defaultPackage") : result.getContainingDefinition().getPackageName(); //$NON-NLS-1$
        // A definition in the unnamed package (null or empty name) gets the same default-package
        // label.
        if (fPackageName == null || fPackageName.length() == 0)
            fPackageName = Messages.getString("ActionScriptMatch.defaultPackage"); //$NON-NLS-1$

        // For a SWC hit the context is the library name; otherwise it is looked up from the
        // containing definition's project.
        if (result instanceof ISWCOccurrence)
        {
            fPackageContext = ((ISWCOccurrence) result).getSWCName();
        }
        else
        {
            // for all other project-relevant package contexts.
            IDefinition node = result.getContainingDefinition();
            if (node != null)
            {
                {
                    IProject project = CodeModelSupport.findProjectForDefinition(node);

                    if (project != null)
                    {
                        fPackageContext = project.getSpecification().getProjectName();
                    }
                }
            }

        }

        fContainingDefName = result.getContainingDefinition() == null ? "" : //$NON-NLS-1$
                result.getContainingDefinition().getBaseName();

        // The definition type comes from the containing definition and the container type from the
        // immediate container. The container type may be overridden just below.
        fContainingDefType = ASDefinitionLabelProvider.getType(result.getContainingDefinition());
        fContainingType = ASDefinitionLabelProvider.getType(result.getContainer());
        String containerShortName = result.getContainer().getBaseName();

        // A container whose base name starts with "__flexbuilder__" is shown as an event and
        // labelled with the text after its last underscore. For example,
        // "__flexbuilder__btn_click" becomes "click", and a name ending in "_" becomes
        // "event-handler".
        if (containerShortName.startsWith("__flexbuilder__"))
        { //$NON-NLS-1$
            fContainingType = ASType.EVENT;
            int lastPos = containerShortName.lastIndexOf('_');
            
            if (lastPos == -1 || (lastPos+1) >= containerShortName.length())
            {
                containerShortName = "event-handler"; //$NON-NLS-1$
            }
            else
            {
                containerShortName = containerShortName.substring(lastPos+1);
            }
        }

        // Function containers are labelled as a signature: base name, then argument signature,
        // then return-type signature, each produced by ASDefinitionLabelProvider.
        if (result.getContainer() instanceof IFunctionDefinition)
        {
            String signature = ""; //$NON-NLS-1$
            signature += containerShortName;
            String sigToAppend = ASDefinitionLabelProvider.getArgumentSignature((IFunctionDefinition) result
                    .getContainer());
            signature += sigToAppend;

            String returnTypeSignature = ASDefinitionLabelProvider.getReturnTypeSignature(
                    (IFunctionDefinition) result.getContainer(), false, true);
            signature += returnTypeSignature;

            fContainerName = signature;
        }
        else if (fContainingType == ASType.PACKAGE)
        {
            String label = containerShortName;
            // use the fully qualified identifier at the match position, if there is one
            IASNode identifier = result.getContainer().getNode() == null ? null : result.getContainer().getNode().getContainingNode(result
                    .getStart());

            if (identifier instanceof IIdentifierNode
                    && ((IIdentifierNode) identifier).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME)
            {
                label = ((IIdentifierNode) identifier).getName();
            }
            fContainerName = label;

        }
        else
        {
            if (result.getContainer() == null)
            {
                fContainerName = ""; //$NON-NLS-1$
            }
            else
            {
                fContainerName = containerShortName;
            }
        }

        // The icon comes from the container, not the containing definition.
        fImage = ASDefinitionLabelProvider.getImageForDefinition(result.getContainer());

    }

    public Image getImage()
    {
        return fImage;
    }

    /**
     * True only when the match was built with the SWCResource constructor, since the element is
     * whatever was passed to super.
     */
    public boolean isSWCMatch()
    {
        return (getElement() instanceof SWCResource);
    }

    public String getPath()
    {
        return fPath;
    }

    public String getQualifiedName()
    {
        return fQName;
    }

    public ASType getContainingDefinitionType()
    {
        return fContainingDefType;
    }

    public ASType getContainerType()
    {
        return fContainingType;
    }

    public String getContainerName()
    {
        return fContainerName;
    }

    public String getPackageName()
    {
        return fPackageName;
    }

    /**
     * Return the context of the package name.
     * 
     * @return - Return the name of the project that contains the definition for this match or the
     *         name of the swc.
     */
    public String getPackageContext()
    {
        return fPackageContext;
    }

    public String getContainingDefinitionName()
    {
        return fContainingDefName;
    }
}
