/*
 * Builds the refactoring preview tree for an ActionScript document change by grouping each text
 * edit under the definition that contains it, and then under that definition's enclosing function
 * or other container. createChildNodes takes the non-empty change groups sorted by offset and
 * looks up the occurrence behind each edit. It keeps one ASLanguageNode per definition in a map,
 * so later edits in the same definition or container reuse the node already built. Definition and
 * textual occurrences get a node of their own that carries the change group. If any edit has no
 * definition-relative location, the whole change falls back to the superclass's node layout. Node
 * regions come from ChangeRegionLookupManager, which returns null when no provider handles the
 * file's extension.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.refactoring.core.ASDocumentChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.TextEditBasedChange;
import org.eclipse.ltk.core.refactoring.TextEditBasedChangeGroup;
import org.eclipse.ltk.ui.refactoring.LanguageElementNode;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;
import org.eclipse.text.edits.TextEdit;

public class ASTextChangeNode extends TextEditChangeNode {
    /**
     * Orders change groups by the start offset of their region, ascending. Explicit comparisons
     * are used, which cannot overflow the way subtracting two offsets could, and equal offsets
     * give 0.
     */
    private static class OffsetComparator implements Comparator<TextEditBasedChangeGroup> {
        public int compare(TextEditBasedChangeGroup c1, TextEditBasedChangeGroup c2) {
            int offset1= getOffset(c1);
            int offset2= getOffset(c2);
            if (offset1 < offset2) return  - 1;
            if (offset1 > offset2) return 1;
            return 0;
        }

        private int getOffset(TextEditBasedChangeGroup edit) {
            return edit.getRegion().getOffset();
        }
    }

    /**
     * Preview node for a textual match: it is labelled with the matched text and reports whatever
     * region it was built with.
     */
    private static class TextNode extends LanguageElementNode {
        private String fText;
        private IRegion fRegion;

        /**
         * Creates the node.
         * 
         * @param parent the parent or <code>null</code> if this node is a root
         */
        protected TextNode(ChildNode parent, String text, IRegion region) {
            super(parent);
            fText = text;
            fRegion = region;
        }

        /**
         * Creates the node.
         * 
         * @param parent the parent or <code>null</code> if this node is a root
         */
        public TextNode(TextEditChangeNode parent, String text, IRegion region) {
            super(parent);
            fText = text;
            fRegion = region;
        }

        /*
		 * (non Javadoc) Method declared in LanguageElementNode
		 */
        public IRegion getTextRange() throws CoreException {
            return fRegion;
        }

        /*
		 * (non Javadoc) Method declared in LanguageElementNode
		 */
        public ImageDescriptor getImageDescriptor() {
            // A textual match has no definition to take an icon from, so it always uses the
            // generic "public" image.
            return FlexImageDatabase.getDescriptor("public");
        }

        /*
		 * (non Javadoc) Method declared in LanguageElementNode
		 */
        public String getText() {
            return fText;
        }
    }

    /**
     * Preview node for one IDefinition, labelled with the definition's base name. createChildNodes
     * reads fRegion directly so that child nodes can share the same region.
     */
    private static class ASLanguageNode extends LanguageElementNode {
        private IDefinition fDefinition;
        private IRegion fRegion;

        public ASLanguageNode(TextEditChangeNode parent, IDefinition definition, IRegion region) {
            super(parent);
            fDefinition = definition;
            fRegion = region;
        }

        public ASLanguageNode(ChildNode parent, IDefinition definition, IRegion region) {
            super(parent);
            fDefinition = definition;
            fRegion = region;
        }

        public String getText() {
            return fDefinition.getBaseName();
        }

        public ImageDescriptor getImageDescriptor() {
            ImageDescriptor descriptor = ASDefinitionLabelProvider.getImageDescriptorForDefinition(fDefinition);
            // Falls back to the generic "public" image when the label provider has none for this
            // definition.
            if (descriptor == null) return FlexImageDatabase.getDescriptor("public");
            return descriptor;
        }

        public IRegion getTextRange() throws CoreException {
            return fRegion;
        }
    }

    /**
     * Constructor for ASTextChangeNode.
     * 
     * @param change the change
     */
    public ASTextChangeNode(TextEditBasedChange change) {
        super(change);
    }

    /*
	 * (non Javadoc) Method declared on TextEditChangeNode.
	 */
    protected ChildNode[] createChildNodes() {
        TextEditBasedChange change= getTextEditBasedChange();
        // children holds only the top-level nodes, one per containing definition, in the order
        // they are first seen. map indexes every definition node made so far, nested ones
        // included.
        List<ASLanguageNode> children= new ArrayList<ASLanguageNode>();
        HashMap<IDefinition, ASLanguageNode> map= new HashMap<IDefinition, ASLanguageNode>();
        // Changes that are not ASDocumentChange get the default layout at the end of this method.
        if (change instanceof ASDocumentChange) {
            IFile file= ((ASDocumentChange)change).getFile();
            // A change with no file produces an empty tree rather than the default layout.
            if (file != null) {
                // Sorting by offset puts the top-level nodes in document order of each
                // definition's first edit.
                TextEditBasedChangeGroup[] changes= getSortedChangeGroups(change);
                for (int i= 0; i < changes.length; i++) {
                    TextEditBasedChangeGroup group= changes[i];
                    TextEdit[] edits= group.getTextEdits();
                    for (int e= 0; e < edits.length; e++) {
                        IOccurrence occurence= ((ASDocumentChange)change).getOccurenceForEdit(edits[e]);
                        // A single edit without a definition-relative occurrence discards
                        // everything built so far and returns the superclass nodes for the whole
                        // change.
                        if (!(occurence instanceof IDefinitionRelativeLocation)) return super.createChildNodes();
                        IDefinition definition= ((IDefinitionRelativeLocation)occurence).getContainingDefinition();
                        if (!map.containsKey(definition)) {
                            // The region lookup passes entry 1 here and entry 2 for container
                            // nodes below, and the result may be null.
                            ASLanguageNode asNode= new ASLanguageNode(this, definition, ChangeRegionLookupManager.getManager().getChangeRegion(occurence, 1));
                            children.add(asNode);
                            map.put(definition, asNode);
                        }
                        IDefinition container= ((IDefinitionRelativeLocation)occurence).getContainer();
                        // While holding the code-model lock, the container is swapped for its
                        // IFunctionDefinition ancestor when there is one, and the occurrence is
                        // updated to match. Edits in nested scopes therefore group under their
                        // function.
                        synchronized (CMFactory.getLockObject()) {
                            IDefinition node= container.getAncestorOfType(IFunctionDefinition.class);
                            if (node instanceof IFunctionDefinition) {
                                container= (IFunctionDefinition)node;
                                ((IDefinitionRelativeLocation)occurence).setContainer((IFunctionDefinition)container);
                            }
                        }
                        // If the container is the containing definition itself, the map already
                        // holds it, and the edit attaches directly to the top-level node.
                        // map.get(definition) cannot be null, because that entry was added above.
                        if (!map.containsKey(container)) {
                            ASLanguageNode languageNode= map.get(definition);
                            ASLanguageNode containerNode= new ASLanguageNode(languageNode, container, ChangeRegionLookupManager.getManager().getChangeRegion(occurence, 2));
                            languageNode.addChild(containerNode);
                            map.put(container, containerNode);
                        }
                        // A definition occurrence gets a node for the renamed definition, reusing
                        // the container's region. Both the container and that node receive a group
                        // node for the same change group.
                        if (occurence instanceof IDefinitionOccurrence) {
                            ASLanguageNode containerNode= map.get(container);
                            ASLanguageNode defNode= new ASLanguageNode(containerNode, ((IDefinitionOccurrence)occurence).getDefinition(), containerNode.fRegion);
                            containerNode.addChild(createTextEditGroupNode(defNode, group));
                            defNode.addChild(createTextEditGroupNode(this, group));
                        } else if (occurence instanceof ITextualOccurrence) {
                            ASLanguageNode containerNode= map.get(container);
                            TextNode node= new TextNode(containerNode, ((ITextualOccurrence)occurence).getText(), containerNode.fRegion);
                            containerNode.addChild(createTextEditGroupNode(node, group));
                            node.addChild(createTextEditGroupNode(this, group));
                        }
                    }
                }
                map.clear();
                // Only the top-level nodes are returned, and the nested nodes are reached through
                // them.
                return children.toArray(new ChildNode[children.size()]);
            }
            return new ChildNode[0];
        }
        return super.createChildNodes();
    }

    /**
     * Drops groups whose TextEditGroup is empty, then sorts the rest by region offset. For
     * example, offsets 40, 12, 40 become 12, 40, 40, and Collections.sort keeps the two 40s in
     * their original order.
     */
    private TextEditBasedChangeGroup[] getSortedChangeGroups(TextEditBasedChange change) {
        TextEditBasedChangeGroup[] edits= change.getChangeGroups();
        List<TextEditBasedChangeGroup> result= new ArrayList<TextEditBasedChangeGroup>(edits.length);
        for (int i= 0; i < edits.length; i++) {
            if (!edits[i].getTextEditGroup().isEmpty()) result.add(edits[i]);
        }
        Comparator<TextEditBasedChangeGroup> comparator= new OffsetComparator();
        Collections.sort(result, comparator);
        return result.toArray(new TextEditBasedChangeGroup[result.size()]);
    }
}
