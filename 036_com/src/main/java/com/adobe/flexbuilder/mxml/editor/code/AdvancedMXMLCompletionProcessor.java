/*
 * Extends MXML content assist with two extra kinds of proposal. When the base processor asks for
 * extra style proposals on a skinClass style, it offers a single generate-skin proposal if three
 * things hold: the active project lacks the multiplatform nature, and the tag's class is an
 * instance of the Spark SkinnableComponent class. Otherwise it defers to the base class. When the
 * base processor returns no proposals and renderer support is allowed, it builds item-renderer
 * proposals while holding the code-model lock. These are a create-item-renderer proposal,
 * optionally followed by renderer classes specific to the tag's component and then other item
 * renderer classes. Exceptions on the renderer path are logged and yield an empty array.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * The specialization of the content assist code for the editor.  This adds
 * the "generate skin" proposal for skinClass styles and the item renderer
 * proposals for itemRenderer attribute values.
 * 
 */
@SuppressWarnings("restriction")
public class AdvancedMXMLCompletionProcessor extends MXMLCompletionProcessor
{
    /**
     * Any path that does not return the skin proposal falls through to the base implementation.
     * That covers a null active project, a project with the multiplatform nature, a null or
     * non-skinnable tag class, and a CoreException from the nature lookup.
     */
    @Override
    protected MXMLCompletionProposal[] createAdditionalProposalsForStyle( ITagStyleAttribute style,
                    ITagInformation tagInfo, IMXMLDataProvider dataProvider, int offset )
    {
        if ( style.getName().compareTo( "skinClass" ) == 0 )
        {
            // If the current project is a Multiplatform project, we do not add the "Generate skin" code hint.
            IActionScriptProject proj = EditorUtility.getActiveActionScriptOrFlexProject();
            if ( proj != null )
            {
                try
                {
                    // getNature returns null when the project does not have the nature, which is
                    // the only case in which the skin hint is considered; a CoreException from
                    // this lookup is only logged.
                    IProjectNature nature = proj.getProject().getNature(
                                                    "com.adobe.flexide.project.multiplatform.multiplatformnature" ); //$NON-NLS-1$
                    if ( nature == null )
                    {
                        IClassDefinition tag = tagInfo.getClassForTag();
                        // The instance check runs against the compiler project of the document's
                        // code-model project, so dataProvider is cast to IFlexDocument to find
                        // that project.
                        if ( tag != null && tag.isInstanceOf( "spark.components.supportClasses.SkinnableComponent", CMFactory.getManager().getProjectForDocument( (IFlexDocument)dataProvider ).getCompilerProject() ) ) //$NON-NLS-1$
                        {
                            String strGenerateSkinCodeHint = Messages.getString( "CodeHintAction.GenerateSkinAction" ); //$NON-NLS-1$
                            MXMLSkinClassCompletionProposal skinClassProposal = new MXMLSkinClassCompletionProposal(
                                            dataProvider.getMXMLVersion(), strGenerateSkinCodeHint, "", //$NON-NLS-1$
                                            MXMLCompletionProposal.HintClassification.SPECIAL,
                                            MXMLCompletionProposal.HintType.STYLE );
                            // Returned on its own, so for skinnable tags the base class's
                            // additional style proposals are not included.
                            return new MXMLCompletionProposal[] { skinClassProposal };
                        }
                    }
                }
                catch ( CoreException e )
                {
                    GlobalLog.log( e.getMessage() );
                }
            }
        }
        return super.createAdditionalProposalsForStyle( style, tagInfo, dataProvider, offset );
    }

    /**
     * Renderer proposals are only a fallback: they are computed when the base result is null or
     * empty and RendererUtility allows them for the project, and their result then replaces the
     * base result outright, even when it is null.
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals( ITextViewer textViewer, int offset )
    {
        ICompletionProposal[] result = super.computeCompletionProposals( textViewer, offset );
        if ( ( result == null || result.length == 0 )
                        && com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility.allowedForProject() )
        {
            // The lock is held for the whole renderer lookup, which reads the project's tag index
            // and class definitions.
            synchronized ( CMFactory.getLockObject() )
            {
                result = getRendererProposals( textViewer, offset, -1 );
            }
        }
        return result;
    }

    /**
     * Returns null when the document has no code-model project or the caret is not inside an
     * itemRenderer attribute value. Returns an empty array after an exception or when no tag
     * information or tag class is found. Otherwise returns an array that starts with the
     * create-item-renderer proposal.
     */
    private ICompletionProposal[] getRendererProposals( ITextViewer text, int offset, int i )

    {
        try
        {
            IProject curProj = CMFactory.getManager().getProjectForDocument( (IFlexDocument)text.getDocument() );
            if ( curProj == null )
                return null;
            
            int offsetToPassOn = offset;
            MXMLDocument doc = (MXMLDocument)text.getDocument();
            MXMLVersion version = doc.getMXMLVersion();
            MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation( offset, doc );
            String attrName = offsetInfo.getAttributeName();
            // Because of the short-circuit, attrName is only compared when the offset lies inside
            // an attribute value.
            if ( !offsetInfo.isInsideAttributeValue() || !attrName.equals( "itemRenderer" ) )
            {
                return null;
            }
            MXMLTagData tagData = offsetInfo.getTagData();
            ITagInformationIndex tagIndex = (ITagInformationIndex)curProj.getIndex( "tagInfo" );
            String tagName = offsetInfo.getTagName();
            // The tag index is queried with the tag name at the offset and, when tag data exists,
            // its name as a second key.
            ITagInformation tagInfo = tagIndex.getTagInformation( tagName, tagData != null ? tagData.getName() : null,
                            doc );
            // From here on offsetToPassOn is the start of the attribute value, so the text between
            // it and the caret is what has been typed into the value so far.
            offsetToPassOn = offsetInfo.getTagAttributeData().getValueStart();
            
            // Only MXML 4 documents get this second lookup, used when the tag index has no entry
            // for the tag name.
            if ( tagInfo == null && doc.getCoreMXMLLanguage() instanceof IMXML4Language )
            {
                tagInfo = findDefinitionTagInfo( curProj, doc, tagName );
            }

            if ( tagInfo != null )
            {
                final IClassDefinition tag = tagInfo.getClassForTag();
                if ( tag != null )
                {
                    MXMLCreateItemRendererCompletionProposal createItemRendererProposal = null;
                    createItemRendererProposal = new MXMLCreateItemRendererCompletionProposal( version,
                                    Messages.getString( "CodeHintAction.CreateItemRenderer" ), //$NON-NLS-1$
                                    MXMLCompletionProposal.HintClassification.PROPERTY,
                                    MXMLCompletionProposal.HintType.PROPERTY_VALUE );
                    // The create proposal is adapted with both the caret offset and the value
                    // start before it is placed first in every non-empty result.
                    adaptProposalForDisplay( createItemRendererProposal, offset, offsetToPassOn );
                    ProposalSet<IFlexCompletionProposal> specificTypeProposals = null;
                    ProposalSet<IFlexCompletionProposal> genericTypeProposals = null;
                    
                    // Type proposals are built only for tags whose class RendererUtility supports
                    // as a Spark or Halo component; for other classes only the create proposal is
                    // returned.
                    if ( RendererUtility.isSupportedSparkComponent( tag ) || RendererUtility.isSupportedHaloComponent( tag ) )
                    {
                        // Example: with the value starting at offset 40 and the caret at 44,
                        // prefix is the four characters at offsets 40 to 43.
                        String prefix = doc.get( offsetToPassOn, offset - offsetToPassOn );
                        // Both providers ask for qualified names to be inserted; this first one
                        // offers the renderer classes available for this tag's itemRenderer.
                        specificTypeProposals = this.generateTypeProposals( new IASProposalProvider()
                        {
                            public boolean insertQualifiedName()
                            {
                                return true;
                            }

                            public IDefinition[] getProposals()
                            {
                                List<IClassDefinition> retVal = com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility
                                                .getAvailableRendererClasses( tag, "itemRenderer" );
                                return retVal.toArray( new IDefinition[0] );
                            }
                        }, doc, offsetInfo, offsetToPassOn, offset, prefix );
                        
                        // This provider offers every item renderer class from getIItemRenderers
                        // minus the tag-specific ones, so no class shows up in both groups.
                        genericTypeProposals = this.generateTypeProposals( new IASProposalProvider()                        
                        {
                            public IDefinition[] getProposals()
                            {
                                List<IClassDefinition> primaryVal = com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility
                                                .getAvailableRendererClasses( tag, "itemRenderer" );
                                List<IClassDefinition> secondaryVal = com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility
                                                .getIItemRenderers();
                                secondaryVal.removeAll( primaryVal );
                                return secondaryVal.toArray( new IDefinition[0] );
                            }

                            public boolean insertQualifiedName()
                            {
                                return true;
                            }
                        }, doc, offsetInfo, offsetToPassOn, offset, prefix );
                    }

                    // Order is create proposal, specific types, then generic types.
                    // ArrayUtils.addAll builds its result with the component type of its first
                    // array, IFlexCompletionProposal[], which is why the casts to
                    // ICompletionProposal[] succeed.
                    if (specificTypeProposals != null)
                    {
                        IFlexCompletionProposal[] props = specificTypeProposals.toArray();
                        
                        Object [] mutlipleProposals = ArrayUtils.addAll(new IFlexCompletionProposal[]{createItemRendererProposal}, props);
                        if(genericTypeProposals!=null)
                            return (ICompletionProposal[])ArrayUtils.addAll(mutlipleProposals, genericTypeProposals.toArray());
                        return (ICompletionProposal[])mutlipleProposals;
                    }
                    else
                    {
                        return new IFlexCompletionProposal[] { createItemRendererProposal };
                    }
                }
            }
        }
        catch ( Exception ex )
        {
            MXMLPlugin.log( ex.getLocalizedMessage(), ex );
        }
        // Reached after a logged exception or when neither tag information nor a tag class was
        // found.
        return new FlexCompletionProposal[0];
    }

}
