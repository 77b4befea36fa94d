/*
 * Decides whether a search hit in a CSS file, or in CSS inside an MXML file, refers to one
 * definition. When the definition is a ClassNode, accept re-reads the file at the hit's path and
 * first looks for a ClassReference value at the hit offset, then for a rule set whose selector
 * resolves to that class. Either match yields a CSSDefinitionOccurrence with match potential 1.0,
 * spanning only the short name. Otherwise a TextualOccurrence with potential 0.4 may be returned,
 * or null. setDefinition must be called before accept; while fDefinition is null, accept returns
 * null.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.EffectTagNode;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.StyleTagNode;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CSSDefinitionVerifier
{
    
    /**
     * The definition being searched for; set by setDefinition and dropped by clear.
     */
    private IDefinition fDefinition;
    
    /**
     * Used to find the project when resolving selectors and the definition that contains a hit.
     */
    private IProjectSpecification fProject;
    
    public CSSDefinitionVerifier(IProjectSpecification project)
    {
        fProject = project;
    }
    
    public void clear()
    {
        fDefinition = null;
    }
    
    public void setDefinition(IDefinition definition)
    {
        fDefinition = definition;   
    }

    public IOccurrence accept(IOccurrence result, SearchFilter filter)
    {
        if (fDefinition instanceof ClassNode)
        {
            // The hit offset serves both lookups below: the ClassReference under it and the rule
            // set around it.
            int offset = result.getStart();
            CSSDefinitionOccurrence occ = new CSSDefinitionOccurrence(result);
            
            CSSData cssData = new CSSData(result.getPath());
            CSSUtils.ClassReferenceData data = CSSUtils.getClassReferenceData(cssData, offset);
            if (data != null)
            {
                String text = data.fClassName;
                // Narrows the range to the short name. For a token
                // "ClassReference("mx.controls.Button")" starting at 0, fShortNameStart is 28, so
                // the range is 28 to 34, covering "Button".
                occ.fStart = data.fShortNameStart;
                occ.fEnd = occ.fStart + fDefinition.getShortName().length();
                
                IPath definitionPath = new Path(fDefinition.getContainingFilePath());
                definitionPath = definitionPath.removeLastSegments(1);
                IPath filePath = new Path(result.getPath());
                filePath = filePath.removeLastSegments(1);
                boolean checkForShortName = false;
                // A package-less reference such as "Button" can match only when the CSS file is in
                // the same folder as the definition's file.
                if (definitionPath.equals(filePath))
                {
                    checkForShortName = true;
                }
                
                IPath userValuePath = new Path(text.replace('.', '/'));
                IPath classPath = (text.indexOf('.') != -1) ? 
                        userValuePath.removeLastSegments(1) : new Path("");
                filePath = filePath.append(classPath);
                // "mx.controls.Button" matches by qualified name wherever the file is; "Button"
                // matches only through the same-folder check above.
                if ((checkForShortName && text.equals(fDefinition.getShortName())) ||
                        text.equals(fDefinition.getQualifiedName()))
                {
                    occ.setMatchPotential(1.0);
                    IDefinition containingDefintion = CSSUtils.getContainingDefintion(result, fProject);
                    occ.setContainingDefinition(containingDefintion);
                    occ.setContainer(containingDefintion);
                    occ.setDefinition(fDefinition);
                    return occ;
                }
            }
            
            // Reached when no ClassReference is found or it names another class; the selector of
            // the enclosing rule set is tried instead.
            CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
            ICSSRuleSetData ruleSet = offsetInfo.getRuleSet();
            if (ruleSet != null)
            {
                String selector = ruleSet.getSelector();
                String qualifiedName = CSSUtils.getComponentName(cssData, selector, fProject);
                if (qualifiedName != null && qualifiedName.equals(fDefinition.getQualifiedName()))
                {
                    // rule set matches the definition.
                    String name = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
                    // Skips a namespace prefix: for selector "mx|Button" in a rule set starting at
                    // 100, the range is 103 to 109. With no '|', lastIndexOf gives -1 and the
                    // range starts at the rule set start.
                    occ.fStart = ruleSet.getStart() + selector.lastIndexOf('|') + 1;
                    occ.fEnd = occ.fStart + name.length();
                    occ.setMatchPotential(1.0);
                    occ.setDefinition(fDefinition);
                    IDefinition containingDefintion = CSSUtils.getContainingDefintion(result, fProject);
                    occ.setContainingDefinition(containingDefintion);
                    occ.setContainer(containingDefintion);
                    return occ;
                }
            }
        }
        if(filter.getFindTextualMatches())
        {
            if(((fDefinition instanceof StyleTagNode) || (fDefinition instanceof ClassNode) || (fDefinition instanceof EffectTagNode))){
                //Textual matches only for style, class and effect definitions.
                TextualOccurrence occ = new TextualOccurrence(result);
                occ.setText(fDefinition.getShortName());
                // Lower than the 1.0 of resolved matches, since only the text was matched.
                occ.setMatchPotential(0.4);
                return occ;
            }
        }
        return null;
    }
}
