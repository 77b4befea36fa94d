package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.document.internal.ASVariableLocator;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

/**
 * This class locates the place where variables in MXML documents should be inserted.
 */
public class MXMLVariableLocator extends ASVariableLocator
{
    /**
     * Set in getInsertLocation and read by findValidDefinition, so the superclass must call that
     * method during getInsertLocation. This makes an instance unsafe to share between threads.
     */
    private MXMLDocument mxmlDocument;

    /**
     * @see com.adobe.flexide.as.core.document.internal.ASVariableLocator#getInsertLocation(com.adobe.flexide.as.core.document.IASModel, com.adobe.flexbuilder.codemodel.tree.IASNode, com.adobe.flexide.as.core.document.VariableInsertPosition, int)
     */
    @Override
    public InsertLocation getInsertLocation(IASModel document, IASNode target,
                                            VariableInsertPosition position, int offset)
    {
        // Before/after positions relative to a non-class target are handled by the ActionScript
        // logic without change.
        if ((position != VariableInsertPosition.DEFAULT) &&
                !(target instanceof ICommonClassNode))
        {   // either before or after - only hand off if we are before/after
            return super.getInsertLocation(document, target, position, offset);
        }

        MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();

        if (!(document instanceof MXMLDocument))
        {   // bogus!
            return bogusLocation;
        }

        synchronized(CMFactory.getLockObject())
        {
            // Stored before the superclass call because findValidDefinition, called from it, reads
            // this field.
            mxmlDocument = (MXMLDocument) document;

            // get the MXMl class representation for this document
            MXMLClassBridge classBridge = mxmlDocument.getClassBridge();

            // get the AST class definition
            IClassDefinition mxmlClass = classBridge.getMXMLClass();

            // the MXML owner for class members is always the mxml class definition node
            target = mxmlClass.getNode();

            MXMLData mxmlData = mxmlDocument.getMXMLData();

            String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());

            IMXMLTagData scriptTag = mxmlData.findTagOrSurroundingTagContainingOffset(offset);

            // scriptTag stays set only when the offset lies inside the body of a non-empty script
            // tag; it limits which imports count below.
            if ((scriptTag == null) ||
                !scriptTag.isOpenAndNotEmptyTag() ||
                !scriptTag.getName().equals(scriptName))
            {   // not on an open tag of a script tag - thus, we are not in an open script tag, so
                // there is no tag to enter this tag in
                scriptTag = null;
            }

            // find the location in the AST representation of the mxmlclass definition
            InsertLocation location = super.getInsertLocation(document, target, position, offset);

            // -1 means the class model gave no place after an existing variable, so the search
            // falls back to the imports.
            if (location.getOffset() != -1)
            {
                return location;
            }

            // didn't find the location - look in the <script> tag for the last import
            MXMLImportLocator locator = new MXMLImportLocator();

            MXMLInsertScriptContentLocation insertLocation = locator.getInsertLocation(mxmlDocument, offset);

            // get all imports in file
            List<IImportNode> allImports = mxmlDocument.getAllImports(insertLocation.getOffset(), false);

            // Without imports, the import locator's position is used unchanged.
            if ((allImports == null) || (allImports.size() == 0))
            {   // no imports exist in the doc - just return the location
                return insertLocation;
            }

            IMXMLTagData endTag = null;

            if (scriptTag != null)
            {
                endTag = scriptTag.findMatchingEndTag();
            }

            IImportNode lastImport = null;

            for (IImportNode importNode : allImports)
            {
                // find the last import that is written in code, inside the script tag if there is one
                if (importNode.getImportKind() == IImportNode.ImportKind.MXML_NAMESPACE_IMPORT ||
                        importNode.getImportKind() == IImportNode.ImportKind.IMPLICIT_IMPORT)
                {   // ignore implicit imports (since we don't need to generate them, since they are implied)
                    continue;
                }

                // An end of 0 means the node has no usable source range, so it is skipped.
                if (importNode.getEnd() == 0)
                {   // Something is wrong in the AST with this import
                    continue;
                }

                // If the offset is not inside a script tag, or the tag has no matching end,
                // imports anywhere are accepted. Otherwise only imports inside that tag's contents
                // count.
                if ((scriptTag == null) || (endTag == null) ||
                    ((importNode.getStart() >= scriptTag.getContentStart()) &&
                     (importNode.getEnd() <= endTag.getContentEnd())))
                {
                    if (lastImport == null)
                    {
                        lastImport = importNode;
                    }
                    else
                    {
                        // The largest start offset wins, so list order does not matter.
                        if (importNode.getStart() > lastImport.getStart())
                        {   // node is after the last node
                            lastImport = importNode;
                        }
                    }
                }
            }

            if (lastImport == null)
            {
                return insertLocation;
            }

            // shift the location to be after the last import
            try
            {
                // move past the semicolons and end of line following the last import
                int offset1 = mxmlDocument.findSemicolonsAndOrEndOfLine(lastImport.getEnd());

                insertLocation.setOffset(offset1);

                return insertLocation;
            }
            catch (BadLocationException e)
            {
                ASCorePlugin.log(e.getLocalizedMessage(), e);

                return bogusLocation;
            }
        }
    }

    /**
     * Looks through a list of IDefinition objects for the last declared variable
     * inside a script tag that has no MXML item with the same id.
     *
     * @return The found definition (or null) paired with true.
     */
    @Override
    protected Pair<IDefinition, Boolean> findValidDefinition(List<IDefinition> members)
    {
        // Starts at -1 so the first eligible definition always wins; after that, a later end
        // offset replaces it.
        int offset = -1;

        IMXMLModel model = mxmlDocument.getStatefulModel();

        IDefinition validDefinition = null;

        String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());

        for (IDefinition definition : members)
        {   // go through each member with a declaration

            // Assumes every member passed in is an IVariable; any other definition type throws
            // ClassCastException.
            IVariableDefinition variable = (IVariableDefinition) definition;

            // Skips implicit variables, functions, file members and members of zero length, since
            // none of them has a declaration to insert after.
            if (variable.isImplicit() ||
                    (variable instanceof IFunctionDefinition) ||
                    variable.getVariableClassification().equals(IVariableDefinition.VariableClassification.FILE_MEMBER) ||
                    (variable.getStart() == variable.getEnd()))
            {   // Local variables and variables without declarations aren't an issue here
                continue;
            }

            String id = variable.getBaseName();

            IMXMLItem item = null;

            // get the item, if any, that has the same name as the member
            if (model instanceof IStatefulMXMLModel)
            {
                item = ((IStatefulMXMLModel) model).getBaseModel().findItemByID(id);
            }
            else
            {
                item = model.findItemByID(id);
            }

            // if we have no item with that name, then this items is eligible to be the
            // insertion point if it ends later than the one found so far

            if ((offset < definition.getEnd()) && (item == null))
            {
                MXMLData mxmlData = mxmlDocument.getMXMLData();

                IMXMLTagData scriptTag = mxmlData.findTagOrSurroundingTagContainingOffset(definition.getEnd());

                // Only declarations that end inside a non-empty script tag qualify; script-like
                // text elsewhere is ignored.
                if ((scriptTag != null) &&
                    scriptTag.isOpenAndNotEmptyTag() &&
                    scriptTag.getName().equals(scriptName))
                {
                    validDefinition = definition;
                    offset = definition.getEnd();
                }
            }
        }

        // The flag is always true, even when no definition was found (null).
        return new Pair<IDefinition, Boolean>(validDefinition, Boolean.valueOf(true));
    }

}
