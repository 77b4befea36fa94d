/*
 * Decides whether a raw text hit in a CSS file refers to a given definition and, if so, returns an
 * occurrence narrowed to the exact name range. For class and variable definitions accept tries, in
 * order, a class reference at the hit offset, then the component type named by the enclosing
 * rule's selector, then the selector's component id. Failing those, when textual matches are
 * wanted, style, class and effect definitions yield a weaker textual occurrence.
 * setProjectSpecification must run before accept confirms a match, because every match reads the
 * definition cache it creates.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;

import org.apache.commons.io.FilenameUtils;

public class CSSDefinitionVerifier {

    private final IDefinition fDefinition;

    private IProject fProject;
    /**
     * Built by setProjectSpecification and used only to find the definition containing a match.
     */
    private ASDefinitionCache occurenceDefinitionCache;
    private IProjectSpecification occurenceProjectSpecification;

    public CSSDefinitionVerifier(IProject project, IDefinition definition) {
        fDefinition = definition;
        fProject = project;
    }

    public IOccurrence accept(IOccurrence occurence, SearchFilter filter) {

        if (fDefinition instanceof IClassDefinition || fDefinition instanceof IVariableDefinition) {
            // Start of the raw text hit; every lookup below is made relative to it.
            int offset = occurence.getStart();

            CSSDefinitionOccurrence occ = new CSSDefinitionOccurrence(occurence);
            CSSData cssData = new CSSData(occurence.getPath());
            CSSUtils.ClassReferenceData data = CSSUtils.getClassReferenceData(cssData, offset);
            if (data != null) {
                String text = data.fClassName;

                // The range covers only the short name, for example a short name starting at 210
                // for base name "Button" gives 210 to 216.
                occ.fStart = data.fShortNameStart;
                occ.fEnd = occ.fStart + fDefinition.getBaseName().length();

                String definitionPath = FilenameUtils.getFullPath(fDefinition.getContainingFilePath());
                String occurencePath = FilenameUtils.getFullPath(occurence.getPath());

                // The short name alone is accepted only when the CSS file sits in the same
                // directory as the definition's file; for example "/src/a/Foo.as" and
                // "/src/a/style.css" share "/src/a/", so "Foo" matches. Elsewhere the qualified
                // name must match exactly.
                boolean checkForShortName = false;
                if (definitionPath.equals(occurencePath)) {
                    checkForShortName = true;
                }


                if ((checkForShortName && text.equals(fDefinition.getBaseName())) ||
                        text.equals(fDefinition.getQualifiedName())) {
                    occ.setMatchPotential(1.0);
                    occ.setDefinition(fDefinition);
                    IDefinition containingDefintion = CSSUtils.getContainingDefintion(occurence, occurenceDefinitionCache.getProject());
                    if (containingDefintion != null) {
                        occ.setContainingDefinition(containingDefintion);
                        occ.setContainer(containingDefintion);
                    }
                    return occ;
                }

            }
            // When the hit is not a matching class reference, the rule set enclosing the offset is
            // examined instead.
            CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
            ICSSRuleSetData ruleSet = offsetInfo.getRuleSet();
            String selector = ruleSet.getSelector();
            IClassDefinition type = CSSUtils.getComponentType(cssData, selector, fProject);
            if (type != null) {
                String qualifiedName = type.getQualifiedName();
                if (qualifiedName != null && qualifiedName.equals(fDefinition.getQualifiedName())) {
                    // Last dotted segment, such as "Button" from "spark.components.Button"; a name
                    // without a dot is kept whole because lastIndexOf gives -1.
                    String name = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);

                    int barIndex = selector.lastIndexOf('|');

                    // Skips a namespace prefix: for selector "s|Button" starting at 100, barIndex
                    // is 1 and the range starts at 102. Without a bar it starts at 100, the rule
                    // start.
                    occ.fStart = ruleSet.getStart() + (barIndex == -1 ? 0 : barIndex + 1);
                    occ.fEnd = occ.fStart + name.length();

                    occ.setMatchPotential(1.0);
                    occ.setDefinition(fDefinition);
                    IDefinition containingDefintion = CSSUtils.getContainingDefintion(occurence, occurenceDefinitionCache.getProject());
                    if (containingDefintion != null) {
                        occ.setContainingDefinition(containingDefintion);
                        occ.setContainer(containingDefintion);
                    }
                    return occ;
                }
            }

            // Falls back to the selector's component id, compared against the definition's
            // qualified name.
            String id = CSSUtils.getComponentId(selector);

            if (id != null && id.equals(fDefinition.getQualifiedName())) {
                // For a variable, the selector's component type must equal the variable's resolved
                // type; a mismatch rejects the hit outright, skipping the textual fallback below.
                if (type != null && fDefinition instanceof IVariableDefinition) {
                    IVariableDefinition variable = ((IVariableDefinition) fDefinition);
                    ITypeDefinition varType = variable.resolveType(fProject.getCompilerProject());
                    if (varType == null || !type.getQualifiedName().equals(varType.getQualifiedName())) {
                        return null;
                    }
                }

                // The range starts at the first place the id appears in the selector text.
                occ.fStart = ruleSet.getStart() + selector.indexOf(id);
                occ.fEnd = occ.fStart + id.length();
                occ.setMatchPotential(1.0);
                occ.setDefinition(fDefinition);
                IDefinition containingDefintion = CSSUtils.getContainingDefintion(occurence, occurenceDefinitionCache.getProject());
                if (containingDefintion != null) {
                    occ.setContainingDefinition(containingDefintion);
                    occ.setContainer(containingDefintion);
                }
                return occ;
            }

        }

        // Textual fallback scores 0.4, below the 1.0 given to the exact matches above.
        if (filter.getFindTextualMatches()) {
            if (fDefinition instanceof IStyleDefinition || fDefinition instanceof IClassDefinition ||
                    fDefinition instanceof IEffectDefinition) {
                String text = fDefinition.getBaseName();
                TextualOccurrence occ = new TextualOccurrence(occurence);
                occ.setText(text);
                occ.setMatchPotential(0.4);
                return occ;
            }
        }

        return null;
    }

    public void setProjectSpecification(IProjectSpecification project) {
        // Compares by reference, so the definition cache is rebuilt only when a different
        // specification object is set.
        if (project != occurenceProjectSpecification) {
            this.occurenceProjectSpecification = project;
            IProject cmProject = CMFactoryInternal.getManager().getProjectFor(occurenceProjectSpecification);
            occurenceDefinitionCache = new ASDefinitionCache(cmProject.getCompilerProject());
        }
    }
}
