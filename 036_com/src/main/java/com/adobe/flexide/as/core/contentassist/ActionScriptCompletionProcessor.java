/*
 * Builds content-assist proposals and parameter hints for ActionScript source in a JFace text
 * viewer. computeCompletionProposals first tries the caching superclass. It then moves back over
 * blank lines and trailing whitespace to find the offset whose syntax node should be examined, and
 * under the code-model lock asks the document for offset and completion information. The
 * completion category chooses a builder: metadata, package name, local scope, override stubs,
 * event names, style names, namespaces or plain definitions. Each builder fills a ProposalSet
 * ordered by one of the nested comparators and narrowed by the shared name matcher. fViewer,
 * fOffset and fNodeOffset describe the request in progress, are read by helpers such as
 * getTypedString and getFunctionProposal, and are cleared in finally blocks when a request ends.
 */
package com.adobe.flexide.as.core.contentassist;

import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import org.apache.flex.compiler.definitions.IConstantDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IASIdentifierAnalyzer;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition.FunctionClassification;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation.CompletionCategory;
import com.adobe.flexbuilder.codemodel.tree.ContextInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IOperatorNode.OperatorType;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateCompletionProcessor;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptCodeTemplateCompletionProposal;
import com.adobe.flexide.as.core.contentassist.metadata.MetadataCompletionProcessor;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.contentassist.AbstractCachingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.ICyclingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleValidator;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * ActionScript content assist processor.
 */
public class ActionScriptCompletionProcessor extends AbstractCachingCompletionProcessor implements
        ICyclingCompletionProcessor {
    /**
     * Ranks completion proposals by kind, so that each kind forms one block and entries inside a
     * block are ordered by the proposal's own compareTo. With member access off, the blocks run:
     * camel-case matches, arguments, local variables, static variables, member variables, member
     * or overridden functions, static functions, package variables, package functions, classes and
     * interfaces, packages, namespaces, local namespaces. With member access on, the two static
     * blocks move to just after packages. Pairs that are not both ActionScript proposals, and
     * kinds outside these blocks, fall through to display-string order, and code templates go
     * last.
     */
    private static class ProposalSorter implements Comparator<IFlexCompletionProposal> {

        /**
         * True when the completion category is MEMBER_ACCESS. It only moves static variables and
         * static functions from their early slot to the slot after packages.
         */
        private boolean fMemberAccessMode;

        /**
         * Imports visible at the caret, held as a set so that sortMatchingTLDefinitions can test
         * each qualified name with a single lookup.
         */
        private HashSet<String> fImports;

        /**
         * Copies the import list, so later changes to the caller's list do not affect the
         * ordering.
         */
        public ProposalSorter(List<String> imports, boolean memberAccess) {
            fMemberAccessMode = memberAccess;
            fImports = new HashSet<String>(imports);
        }

        /**
         * Used where member access does not apply, for example package-name and type-aware
         * sorting.
         */
        public ProposalSorter(List<String> imports) {
            fMemberAccessMode = false;
            fImports = new HashSet<String>(imports);
        }

        /*
         * @see Comparator#compare(Object, Object)
         */
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {
            // our ranking rules are pretty convoluted
            if (o1 instanceof ActionScriptCompletionProposal && o2 instanceof ActionScriptCompletionProposal) {
                // Both operands are ActionScript proposals here, so their kind and matcher id can
                // be read.
                ActionScriptCompletionProposal as1 = (ActionScriptCompletionProposal) o1;
                ActionScriptCompletionProposal as2 = (ActionScriptCompletionProposal) o2;

                // camel-case matches before everything else
                if (("CamelCaseMatcher".equals(as1.getMatcherId())) && (!"CamelCaseMatcher".equals(as2.getMatcherId())))
                    return -1;
                // Matcher ids are compared against the literal id string. If both proposals came
                // from the camel-case matcher, neither test fires and the kind-based rules below
                // decide the order.
                if ((!"CamelCaseMatcher".equals(as1.getMatcherId())) && ("CamelCaseMatcher".equals(as2.getMatcherId())))
                    return 1;

                // A void proposal goes after every other proposal, except a class or interface
                // whose name starts with V or v, which it precedes. For example, void against
                // class Vector gives -1 and void ahead of Vector; void against member variable x
                // gives 1. Two void proposals also give 1.
                if (as1.isType(ASType.VOID)) {
                    if (as2.isType(ASType.CLASS) || as2.isType(ASType.INTERFACE)) {
                        switch (as2.getName().charAt(0)) {
                            case 'V':
                            case 'v':
                                return -1;
                        }
                    }
                    return 1;
                }
                // if o1 is a class starting with a "v" then it goes after
                // void.
                if (as2.isType(ASType.VOID)) {
                    // Mirror of the rule above, with the operands swapped, so the result has the
                    // opposite sign.
                    if (as1.isType(ASType.CLASS) || as1.isType(ASType.INTERFACE)) {
                        switch (as1.getName().charAt(0)) {
                            case 'V':
                            case 'v':
                                return 1;
                        }
                    }
                    return -1;
                }

                // arguments next, alphabetically amongst themselves
                if (as1.isType(ASType.ARGUMENT)) {
                    // Two arguments are ordered by the proposal's own compareTo. An argument
                    // against any other kind returns -1, which puts arguments ahead of everything
                    // except camel-case matches and void.
                    if (as2.isType(ASType.ARGUMENT))
                        return as1.compareTo(as2);
                    else
                        return -1;
                }
                if (as2.isType(ASType.ARGUMENT)) {
                    return 1;
                }

                // local variables next, alphabetically amongst themselves
                if (as1.isType(ASType.LOCAL_VARIABLE)) {
                    // Local variables form the next block, placed after arguments because argument
                    // pairs have already returned.
                    if (as2.isType(ASType.LOCAL_VARIABLE))
                        return as1.compareTo(as2);
                    else
                        return -1;
                }
                if (as2.isType(ASType.LOCAL_VARIABLE)) {
                    return 1;
                }

                // Outside member access, statics rank right after locals. When two statics compare
                // equal, for example the same name in different packages,
                // sortMatchingTLDefinitions breaks the tie by qualified name and by imports.
                if (!fMemberAccessMode) {
                    if (as1.isType(ASType.STATIC_VARIABLE)) {
                        if (as2.isType(ASType.STATIC_VARIABLE)) {
                            // A result of 0 means the proposal's compareTo sees no difference, so
                            // the qualified names decide instead.
                            int compareTo = as1.compareTo(as2);
                            if (compareTo == 0) {
                                // Now we have a match and could potentially be
                                // the same name in different packages;
                                // lets compare the 2 definitions based on which
                                // one is related to the context
                                return sortMatchingTLDefinitions(as1, as2);
                            }

                            return compareTo;
                        } else
                            return -1; // statics come before
                        // instance variables
                    } else if (as2.isType(ASType.STATIC_VARIABLE))
                        return 1;
                }

                // instance variables
                if (as1.isType(ASType.MEMBER_VARIABLE)) {
                    // Instance variables rank after statics in normal mode. In member-access mode
                    // they are the first block after locals.
                    if (as2.isType(ASType.MEMBER_VARIABLE))
                        return as1.compareTo(as2);
                    else
                        return -1;
                }
                if (as2.isType(ASType.MEMBER_VARIABLE)) {
                    return 1;
                }

                // member functions before static functions, alpha within each
                if (as1.isType(ASType.MEMBER_FUNCTION) || as1.isType(ASType.OVERRIDDEN_FUNCTION)) {
                    // Member functions and overridden functions share one block, so an override
                    // stub sorts among ordinary methods of the same name.
                    if (as2.isType(ASType.MEMBER_FUNCTION) || as2.isType(ASType.OVERRIDDEN_FUNCTION))
                        return as1.compareTo(as2);
                    else
                        return -1;
                }
                if (as2.isType(ASType.MEMBER_FUNCTION) || as2.isType(ASType.OVERRIDDEN_FUNCTION)) {
                    return 1;
                }

                // static functions
                if (!fMemberAccessMode) {
                    // Static functions follow the same tie-breaking as static variables. This
                    // block only applies outside member access.
                    if (as1.isType(ASType.STATIC_FUNCTION)) {
                        if (as2.isType(ASType.STATIC_FUNCTION)) {
                            int compareTo = as1.compareTo(as2);
                            if (compareTo == 0) {
                                return sortMatchingTLDefinitions(as1, as2);
                            }
                            return compareTo;
                        } else
                            return -1;
                    } else if (as2.isType(ASType.STATIC_FUNCTION))
                        return 1;
                }

                // Package-level variables come next. When names tie, the imported qualified name
                // wins through sortMatchingTLDefinitions.
                if (as1.isType(ASType.PACKAGE_VARIABLE)) {
                    if (as2.isType(ASType.PACKAGE_VARIABLE)) {
                        int compareTo = as1.compareTo(as2);
                        if (compareTo == 0) {
                            return sortMatchingTLDefinitions(as1, as2);
                        }
                        return compareTo;
                    } else
                        return -1;
                } else if (as2.isType(ASType.PACKAGE_VARIABLE)) {
                    return 1;
                }

                // Package-level functions come after package variables and use the same
                // import-based tie-breaking.
                if (as1.isType(ASType.PACKAGE_FUNCTION)) {
                    if (as2.isType(ASType.PACKAGE_FUNCTION)) {
                        int compareTo = as1.compareTo(as2);
                        if (compareTo == 0) {
                            return sortMatchingTLDefinitions(as1, as2);
                        }
                        return compareTo;
                    } else
                        return -1;
                } else if (as2.isType(ASType.PACKAGE_FUNCTION))
                    return 1;

                // Classes and interfaces share a block. Equal names from different packages are
                // ordered so that an imported type comes first.
                if (as1.isType(ASType.CLASS) || as1.isType(ASType.INTERFACE)) {
                    if (as2.isType(ASType.CLASS) || as2.isType(ASType.INTERFACE)) {
                        int compareTo = as1.compareTo(as2);
                        if (compareTo == 0) {
                            return sortMatchingTLDefinitions(as1, as2);
                        }
                        return compareTo;
                    } else
                        return -1; // push the class/interface before a local
                    // packages
                } else if (as2.isType(ASType.CLASS) || as2.isType(ASType.INTERFACE)) {
                    return 1;
                }

                // Package proposals come after types and sort among themselves by compareTo alone.
                if (as1.isType(ASType.PACKAGE)) {
                    if (as2.isType(ASType.PACKAGE))
                        return as1.compareTo(as2);
                    else
                        return -1;
                } else if (as2.isType(ASType.PACKAGE))
                    return 1;

                // In member-access mode, static variables and then static functions are ranked
                // here, after packages, instead of ahead of instance members.
                if (fMemberAccessMode) {
                    if (as1.isType(ASType.STATIC_VARIABLE)) {
                        if (as2.isType(ASType.STATIC_VARIABLE)) {
                            int compareTo = as1.compareTo(as2);
                            if (compareTo == 0) {
                                return sortMatchingTLDefinitions(as1, as2);
                            }
                            return compareTo;
                        } else
                            return -1;
                    } else if (as2.isType(ASType.STATIC_VARIABLE))
                        return 1;
                    if (as1.isType(ASType.STATIC_FUNCTION)) {
                        if (as2.isType(ASType.STATIC_FUNCTION)) {
                            int compareTo = as1.compareTo(as2);
                            if (compareTo == 0) {
                                return sortMatchingTLDefinitions(as1, as2);
                            }
                            return compareTo;
                        } else
                            return -1;
                    } else if (as2.isType(ASType.STATIC_FUNCTION))
                        return 1;
                }

                // Namespaces sort after all the blocks above. Equal names are again broken by
                // qualified name and imports.
                if (as1.isType(ASType.NAMESPACE)) {
                    if (as2.isType(ASType.NAMESPACE)) {
                        int compareTo = as1.compareTo(as2);
                        if (compareTo == 0) {
                            return sortMatchingTLDefinitions(as1, as2);
                        }
                        return compareTo;
                    } else
                        return -1;
                } else if (as2.isType(ASType.NAMESPACE)) {
                    return 1;
                }
                // Local namespaces form the last kind-based block, with no import tie-breaking.
                if (as1.isType(ASType.LOCAL_NAMESPACE)) {
                    if (as2.isType(ASType.LOCAL_NAMESPACE)) {
                        return as1.compareTo(as2);
                    } else
                        return -1;
                } else if (as2.isType(ASType.LOCAL_NAMESPACE)) {
                    return 1;
                }
            }
            // Case-sensitive display-string order. It is the result for mixed proposal types, or
            // for two ActionScript proposals whose kinds matched none of the blocks above.
            int result = o1.getDisplayString().compareTo(o2.getDisplayString());
            // put code templates at the end of the list
            if (o1 instanceof ActionScriptCodeTemplateCompletionProposal
                    && o2 instanceof ActionScriptCodeTemplateCompletionProposal) {
                // Two templates are compared ignoring case. An equal pair returns 1 instead of 0,
                // so two templates with the same name never compare as equal.
                result = o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
                if (result == 0)
                    return 1;
            }
            // A template against an ActionScript proposal always goes after it, whatever the
            // display strings are.
            if (o1 instanceof ActionScriptCodeTemplateCompletionProposal && o2 instanceof ActionScriptCompletionProposal)
                return 1;
            if (o2 instanceof ActionScriptCodeTemplateCompletionProposal && o1 instanceof ActionScriptCompletionProposal)
                return -1;
            return result;
        }

        /**
         * Sort statics, functions, classes so the ones that match the current
         * context highest
         */
        private int sortMatchingTLDefinitions(ActionScriptCompletionProposal as1, ActionScriptCompletionProposal as2) {
            // Null qualified names sort after non-null ones. Different names are settled first by
            // imports and then lexicographically. For example, with imports {b.Foo}, comparing
            // a.Foo with b.Foo finds the right one imported and the left one not, returns 1, and
            // b.Foo goes first even though it is larger lexicographically. If both or neither are
            // imported, the lexicographic result of a.Foo against b.Foo, which is negative,
            // stands.
            String qualifiedNameLeft = as1.getQualifiedName();
            String qualifiedNameRight = as2.getQualifiedName();

            if (qualifiedNameLeft == null && qualifiedNameRight != null) {
                return 1;
            }
            if (qualifiedNameRight == null && qualifiedNameLeft != null) {
                return -1;
            }

            int compareTo = 0;
            if (qualifiedNameLeft != null && qualifiedNameRight != null) {
                // compare them lexicographically first
                compareTo = qualifiedNameLeft.compareTo(qualifiedNameRight);
                if (compareTo == 0)
                    return 0;

                // check our imports (which are "related to the context") to
                // to see which is the closer match
                boolean right = this.fImports.contains(qualifiedNameRight);
                // Equal qualified names returned 0 above, so from here on the two names differ and
                // at most the import test can reverse their lexicographic order.
                boolean left = this.fImports.contains(qualifiedNameLeft);

                if (right && !left) {
                    return 1;
                }

                if (left && !right) {
                    return -1;
                }
            }
            return compareTo;

        }

    }

    /**
     * Orders ActionScript proposals with strictCompareTo and ignores their kind. Other pairs use
     * the same display-string and templates-last rules as ProposalSorter.
     */
    private static class StringBasedProposalSorter implements Comparator<IFlexCompletionProposal> {
        /*
         * @see Comparator#compare(Object, Object)
         */
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {
            if (o1 instanceof ActionScriptCompletionProposal && o2 instanceof ActionScriptCompletionProposal) {
                ActionScriptCompletionProposal as1 = (ActionScriptCompletionProposal) o1;
                ActionScriptCompletionProposal as2 = (ActionScriptCompletionProposal) o2;
                // strictCompareTo belongs to the proposal class and gives plain name ordering,
                // with no ranking by definition kind.
                return as1.strictCompareTo(as2);
            }
            int result = o1.getDisplayString().compareTo(o2.getDisplayString());
            // put code templates last
            if (o1 instanceof ActionScriptCodeTemplateCompletionProposal
                    && o2 instanceof ActionScriptCodeTemplateCompletionProposal) {
                result = o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
                if (result == 0)
                    return 1;
            }
            if (o1 instanceof ActionScriptCodeTemplateCompletionProposal && o2 instanceof ActionScriptCompletionProposal)
                return 1;
            if (o2 instanceof ActionScriptCodeTemplateCompletionProposal && o1 instanceof ActionScriptCompletionProposal)
                return -1;
            return result;
        }
    }

    /**
     * Sorts proposals based on the type. Will favor a match for a typed
     * object over sort order.
     */
    private class TypeAwareProposalSorter extends ProposalSorter {
        /**
         * Expected type's name. Depending on fTypes it is compared against a proposal's type or
         * against its qualified name.
         */
        private String fQualifiedName;

        /**
         * When true, proposals are tested with matchesType, which suits values of an expected
         * type. When false, they are tested with matchesQualifiedName, which suits type names
         * after new.
         */
        private boolean fTypes;

        /**
         * Name-matching mode: used for constructor completion, where the type itself should be
         * offered first.
         */
        public TypeAwareProposalSorter(List<String> imports, String typeName) {
            super(imports);
            fQualifiedName = typeName;
            fTypes = false;
        }

        /**
         * With compareSimple true, used for return values and call arguments, the expected type is
         * matched against each proposal's declared type.
         */
        public TypeAwareProposalSorter(List<String> imports, String name, boolean compareSimple) {
            this(imports, name);
            fTypes = compareSimple;
        }

        /*
         * @see Comparator#compare(Object, Object)
         */
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {
            if (o1 instanceof ActionScriptCompletionProposal && o2 instanceof ActionScriptCompletionProposal) {
                ActionScriptCompletionProposal as1 = (ActionScriptCompletionProposal) o1;
                ActionScriptCompletionProposal as2 = (ActionScriptCompletionProposal) o2;
                // m1 and m2 tell whether each proposal fits the expected type under the chosen
                // matching mode.
                boolean m1 = fTypes ? ((ActionScriptCompletionProposal) o1).matchesType(fQualifiedName)
                        : ((ActionScriptCompletionProposal) o1).matchesQualifiedName(fQualifiedName);
                boolean m2 = fTypes ? ((ActionScriptCompletionProposal) o2).matchesType(fQualifiedName)
                        : ((ActionScriptCompletionProposal) o2).matchesQualifiedName(fQualifiedName);
                // A matching proposal always precedes a non-matching one. When both match, type
                // mode falls back to the usual kind ranking, while name mode reports them as
                // equal.
                if (m1 && m2) {
                    if (fTypes)
                        return super.compare(as1, as2);
                    else
                        return 0;
                } else if (m1)
                    return -1;
                else if (m2)
                    return 1;
            }
            // When neither proposal matches, or the pair is not two ActionScript proposals, the
            // full ProposalSorter ranking applies.
            return super.compare(o1, o2);
        }
    }

    /**
     * Puts display strings containing a dot, such as MouseEvent.CLICK built by buildEventProposal,
     * ahead of those without one, such as a quoted raw event name. Pairs that both contain a dot
     * are ordered by the string-based sorter.
     */
    private static class EventNameProposalSorter extends StringBasedProposalSorter {
        /*
         * @see Comparator#compare(Object, Object)
         */
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {
            // The first operand is tested first, so an undotted o1 returns 1 even when o2 is also
            // undotted.
            if (o1.getDisplayString().indexOf('.') == -1) {
                return 1;
            }
            if (o2.getDisplayString().indexOf('.') == -1) {
                return -1;
            }
            return super.compare(o1, o2);
        }
    }

    /**
     * Returns a new, stateless string-based comparator on each call. It is used for override,
     * style, namespace and template proposal sets.
     */
    public static Comparator<IFlexCompletionProposal> getStringBasedComparator() {
        return new StringBasedProposalSorter();
    }

    private class ImplicitOrConstructorFilter implements IDefinitionFilter {
        /**
         * Rejects constructors and implicit definitions. Every other definition passes.
         */
        public boolean accept(IDefinition definition) {
            if (definition instanceof IFunctionDefinition && ((IFunctionDefinition) definition).isConstructor()) {
                return false;
            } else if (definition.isImplicit()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Drops the four built-in access namespaces, private, public, protected and internal, matched
     * by base name, so that only user-defined namespaces are proposed. Definitions that are not
     * namespaces always pass.
     */
    private class NamespaceFilter implements IDefinitionFilter {
        public boolean accept(IDefinition definition) {
            if (definition instanceof INamespaceDefinition) {
                String ns = definition.getBaseName();
                if (ns.compareTo(INamespaceConstants.private_) == 0 || ns.compareTo(INamespaceConstants.public_) == 0
                        || ns.compareTo(INamespaceConstants.protected_) == 0
                        || ns.compareTo(INamespaceConstants.internal_) == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Keeps only the first function for each signature key. The key is built from namespace, name,
     * return type unless the function is a getter or setter, classification unless it is a class
     * or interface member, and package name for package members. Because fMethods keeps growing,
     * each filtering pass needs a new instance.
     */
    private class DuplicateFunctionFilter implements IDefinitionFilter {

        private Set<String> fMethods;

        public DuplicateFunctionFilter() {
            super();
            fMethods = new HashSet<String>();
        }

        public boolean accept(IDefinition definition) {
            if (definition instanceof IFunctionDefinition) {
                IFunctionDefinition function = (IFunctionDefinition) definition;
                StringBuilder functionStringBuffer = new StringBuilder();
                // The namespace is followed by a space so that the namespace and the base name
                // cannot run together into one ambiguous key.
                functionStringBuffer.append(CodeModelSupport.getNamespace(definition) + " ");
                functionStringBuffer.append(function.getBaseName());

                // Getters and setters omit the return type, so a get/set pair with the same
                // namespace and name produces one key and only the first of the pair survives.
                if (definition instanceof IFunctionDefinition && !(((IFunctionDefinition) definition) instanceof IGetterDefinition)
                        && !(((IFunctionDefinition) definition) instanceof ISetterDefinition)) {
                    functionStringBuffer.append(":");
                    functionStringBuffer.append(function.getReturnTypeAsDisplayString());

                }
                // The classification is appended only outside class and interface members, so that
                // those functions do not collide with same-signature members of a class or
                // interface.
                if ((function.getFunctionClassification() != FunctionClassification.CLASS_MEMBER)
                        && (function.getFunctionClassification() != FunctionClassification.INTERFACE_MEMBER)) {
                    functionStringBuffer.append(function.getFunctionClassification());
                }
                // Adding the package name keeps same-named package functions from different
                // packages as separate entries.
                if (function.getFunctionClassification() == FunctionClassification.PACKAGE_MEMBER) {
                    functionStringBuffer.append(function.getPackageName());
                }
                String functionString = functionStringBuffer.toString();

                // A repeated key rejects the definition. A new key is recorded and the definition
                // is accepted.
                if (fMethods.contains(functionString)) {
                    return false;
                } else {
                    fMethods.add(functionString);
                }
            }

            return true;
        }
    }

    /**
     * Name matcher that accepts every string. It is used for the single package-name proposal, so
     * typed text can never filter that proposal out.
     */
    private static class DummyMatcher extends AbstractFlexNameMatcher {

        public static final String ID = "DummyMatcher";

        public String getId() {
            return ID;
        }

        /**
         * Always true, whatever the filter string is.
         */
        public boolean matches(String string) {
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher#initFilterString(java.lang.String)
         */
        @Override
        protected void initFilterString(String filterString) {
            // do nothing
        }
    }

    /**
     * Matches a line that ends with one of these keywords or with a comma or colon, followed by
     * whitespace, for example "var x:Foo = new " or "addEventListener( ". When the character
     * before the caret is a space, automatic assist only continues if this pattern finds a match.
     */
    private static final Pattern spacePrefixPattern = Pattern
            .compile("(new|implements|extends|namespace|import|package|as|is|,|:|function|get|set|with|addEventListener\\s*[(]|removeEventListener\\s*[(])\\s++$");

    /**
     * Matches the trailing whitespace run of a line. Its start marks where the last token ends.
     */
    private static final Pattern spaceEOLPattern = Pattern.compile("\\s++$");

    /**
     * Matches an empty or whitespace-only line. It drives the backward scan over blank lines.
     */
    private static final Pattern emptyLinePattern = Pattern.compile("^\\s*$");

    /**
     * Proposal state supplied by setProposalState. It starts as UNKNOWN_STATE and is read for
     * explicit, trigger-character, requery and cycle decisions.
     */
    private FlexProposalState fState = FlexProposalState.UNKNOWN_STATE;

    /**
     * Caret offset of the request in progress. It is set by the two compute methods or setOffset,
     * and reset to 0 when they finish.
     */
    private int fOffset = 0;

    /**
     * Offset used to locate the syntax node. It can lie before fOffset when trailing whitespace or
     * blank lines were skipped.
     */
    private int fNodeOffset = 0;

    /**
     * Viewer of the request in progress. It is null between requests, so helpers that read the
     * document only work during a compute call.
     */
    private ITextViewer fViewer = null;

    /**
     * Shared composite matcher, camel-case first and starts-with second. Every proposal set gets
     * it, and canVerifyMatch reads its filter string.
     */
    private CompositeFlexNameMatcher fMatcher;

    /**
     * Built-in type names. Override stubs do not add imports for parameter or return types with
     * these names.
     */
    private static final HashSet<String> BUILTINS = new HashSet<String>(Arrays.asList(ITypeConstants.BUILT_INS));

    /**
     * Handles completion inside metadata tags. It receives the viewer and offset before the
     * category check.
     */
    private MetadataCompletionProcessor fMetaDataProcessor = new MetadataCompletionProcessor();

    /**
     * Extra auto-activation character. Outside metadata categories, a trigger on this character
     * yields no proposals.
     */
    private String fMetadataTriggerChars = "[";

    public ActionScriptCompletionProcessor() {
        super();

        // The cast holds because getNameMatcher always builds a CompositeFlexNameMatcher.
        fMatcher = (CompositeFlexNameMatcher) getNameMatcher();
    }

    /**
     * Order matters: the camel-case matcher is added first, and its id is what ProposalSorter
     * ranks ahead of starts-with matches.
     */
    public static IFlexNameMatcher getNameMatcher() {
        CompositeFlexNameMatcher matcher = new CompositeFlexNameMatcher();
        matcher.addMatcher(new CamelCaseMatcher());
        matcher.addMatcher(new StartsWithMatcher());
        return matcher;
    }

    /**
     * Builds a proposal for a function in one of three modes. In normal mode the display is name,
     * argument signature and return signature, and the replacement is the name plus parentheses.
     * With insertPrototype, used for overrides, the replacement is the full signature and the
     * types it mentions are queued as imports. With insertNameOnly, display and replacement are
     * both the bare name. The method reads fViewer and fOffset, so it must run inside a compute
     * call.
     */
    protected ActionScriptCompletionProposal getFunctionProposal(IFunctionDefinition functionNode, boolean insertPrototype,
            boolean insertNameOnly) {
        String displayString = functionNode.getBaseName();
        String replacementString = displayString;

        // Parameters may be null, which is handled as no parameters.
        IVariableDefinition[] arguments = functionNode.getParameters();

        ASType type = ASDefinitionLabelProvider.getType(functionNode);

        // append the argument signature
        displayString += ASDefinitionLabelProvider.getArgumentSignature(functionNode);

        // With parameters only "(" is added, leaving the argument list open. Without parameters,
        // the parentheses on the current line decide.
        if (arguments != null && arguments.length > 0) {
            replacementString += "("; //$NON-NLS-1$
        } else {
            // Only add the opening paren if the line already has an unmatched
            // closing one
            try {
                IDocument doc = getTextViewer().getDocument();

                IRegion region = doc.getLineInformationOfOffset(fOffset);
                String line = doc.get(region.getOffset(), region.getLength()).trim();
                // The whole trimmed line is scanned, including text after the caret. For example,
                // "x = foo)" nets -1 and gets only "(", while "bar()" nets 0 and gets "()". A net
                // of -2 also gets "()".
                int parenCount = 0;
                for (int i = 0; i < line.length(); i++) {
                    switch (line.charAt(i)) {
                        case '(':
                            parenCount++;
                            break;
                        case ')':
                            parenCount--;
                            break;
                    }
                }
                if (parenCount == -1) {
                    replacementString += "("; //$NON-NLS-1$
                } else {
                    replacementString += "()"; //$NON-NLS-1$				
                }
            } catch (BadLocationException e) {
                // ignore
            }

        }

        // Get the return type signature below, but if doing a prototype
        // completion let's build it in a different order
        String returnTypeSignature = ASDefinitionLabelProvider.getReturnTypeSignature(functionNode, true, true);
        // Prototype mode: the replacement is rebuilt from the display string, which still holds
        // name plus arguments, before the return signature is appended to the display.
        if (insertPrototype) {
            // Build the replacement string first since the display string gets
            // updated below
            replacementString = displayString;
            // The replacement uses the signature variant held in noNamespaceSignature, while the
            // display keeps returnTypeSignature.
            String noNamespaceSignature = ASDefinitionLabelProvider.getReturnTypeSignature(functionNode, true, true,
                    false);
            replacementString += noNamespaceSignature;

            // Now fix up the display string
            displayString += returnTypeSignature;
        } else if (insertNameOnly) {
            displayString += returnTypeSignature;
            // Name-only mode discards the signature, so display and replacement both become the
            // base name. This is used when a Function-typed parameter expects a reference rather
            // than a call.
            replacementString = functionNode.getBaseName();
            displayString = replacementString;
        } else {
            displayString += returnTypeSignature;
        }

        // The image comes from the function definition, and the hint type is the one
        // ASDefinitionLabelProvider derives for it.
        ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(functionNode, displayString,
                replacementString, ASDefinitionLabelProvider.getImageForFunction(functionNode, false), type);

        if (insertPrototype) {
            // now we have to add imports for any inner types that are part of
            // the signature

            ASDefinitionCache symbolCache = new ASDefinitionCache();

            // Each non-built-in parameter type that resolves is queued as an import, so an
            // inserted override stub compiles without manual imports. Unresolved types are
            // skipped.
            if (arguments != null) {

                for (int i = 0; i < arguments.length; i++) {
                    if (!BUILTINS.contains(arguments[i].getTypeAsDisplayString())) {
                        ITypeDefinition argType = arguments[i].resolveType(symbolCache.getProject());
                        if (argType != null) {
                            proposal.addQualifiedImportName(argType.getQualifiedName());
                            proposal.setAddImport(true);
                        }
                    }
                }
            }
            // The return type is imported on the same terms, except that void is skipped as well.
            if (!BUILTINS.contains(functionNode.getReturnTypeAsDisplayString())
                    && !functionNode.getReturnTypeAsDisplayString().equals(ITypeConstants.void_)) {
                ITypeDefinition returnType = functionNode.resolveReturnType(symbolCache.getProject());
                if (returnType != null) {
                    proposal.addQualifiedImportName(returnType.getQualifiedName());
                    proposal.setAddImport(true);
                }
            }
            // Override proposals are forced to OVERRIDDEN_FUNCTION. Outside prototype mode, a
            // derived OVERRIDDEN_FUNCTION hint is lowered to MEMBER_FUNCTION.
            proposal.setHintType(ASType.OVERRIDDEN_FUNCTION);
        } else {
            if (proposal.getHintType() == ASType.OVERRIDDEN_FUNCTION)
                proposal.setHintType(ASType.MEMBER_FUNCTION);
        }
        // A function with no enclosing type definition, such as a package-level function, queues
        // its own qualified name as an import.
        if (functionNode.getAncestorOfType(ITypeDefinition.class) == null) {
            proposal.addQualifiedImportName(ASDefinitionLabelProvider.getQualifiedName(functionNode));
            proposal.setAddImport(true);
        }
        return proposal;
    }

    /**
     * Display and replacement are both the base name. The qualified name is queued as an import,
     * while the decision whether to add it is left to the caller through setAddImport.
     */
    protected ActionScriptCompletionProposal getVariableProposal(IVariableDefinition varObj) {
        ASType type = ASDefinitionLabelProvider.getType(varObj);
        String displayString = varObj.getBaseName();

        ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(varObj, displayString,
                varObj.getBaseName(), ASDefinitionLabelProvider.getImageForDefinition(varObj), type);

        // For a member variable this name may already be reachable without an import. Whether an
        // import is actually added depends on the caller's setAddImport.
        String qualifiedName = ASDefinitionLabelProvider.getQualifiedName(varObj);
        proposal.addQualifiedImportName(qualifiedName);
        return proposal;
    }

    /**
     * Proposal for a class, interface or other type-like definition. It carries no import name;
     * createProposalsFromDefinitions adds the qualified name afterwards.
     */
    protected ActionScriptCompletionProposal getTypeProposal(IDefinition type) {
        String displayString = type.getBaseName();
        String replacementString = type.getBaseName();

        ASType hType = ASDefinitionLabelProvider.getType(type);
        return new ActionScriptCompletionProposal(type, displayString, replacementString,
                ASDefinitionLabelProvider.getImageForDefinition(type), hType);
    }

    /**
     * Returns the trimmed text between replacementOffset and the caret. For example, with "foo.ba"
     * and the caret after "ba", a replacementOffset at "b" gives "ba".
     */
    protected String getTypedString(int replacementOffset) {
        String typedString = ""; //$NON-NLS-1$
        try {
            typedString = getTextViewer().getDocument().get(replacementOffset, fOffset - replacementOffset);
            return typedString.trim();
        } catch (BadLocationException e) {
            // Offsets outside the document, or a replacementOffset past the caret, which gives a
            // negative length, yield an empty string.
            return ""; //$NON-NLS-1$
        }
    }

    protected String getShortName(String name) {
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            return name.substring(dot);
        }
        return name;
    }

    /**
     * Convenience form with no prefix, no suffix and no extra cursor shift.
     */
    protected void adaptProposalForDisplay(ICompletionProposal proposal, int replacementOffset) {
        adaptProposalForDisplay(proposal, replacementOffset, 0, "", ""); //$NON-NLS-1$
    }

    /**
     * Sets the replacement to prefix + replacement + suffix over the range from replacementOffset
     * to the caret, and places the cursor after the original replacement string plus offset. The
     * prefix length is not counted in the cursor position. For example, replacementOffset 10,
     * caret 13 and "foo()" replace 3 characters and put the cursor 5 characters in. The proposal
     * must be an ActionScriptCompletionProposal.
     */
    protected void adaptProposalForDisplay(ICompletionProposal proposal, int replacementOffset, int offset, String prefix,
            String suffix) {
        // The replacement string is read before it is wrapped, because the cursor offset is
        // measured from this unwrapped length.
        String replaceString = ((FlexCompletionProposal) proposal).getReplacementString();

        ((ActionScriptCompletionProposal) proposal).setIntialOffset(fOffset);
        ((ActionScriptCompletionProposal) proposal).setReplacementString(prefix + replaceString + suffix);
        ((ActionScriptCompletionProposal) proposal).setReplacementOffset(replacementOffset);
        ((ActionScriptCompletionProposal) proposal).setReplacementLength(fOffset - replacementOffset);
        ((ActionScriptCompletionProposal) proposal).setCursorOffset(replaceString.length() + offset);
    }

    /**
     * Collects every definition visible from the enclosing scoped node and drops constructors,
     * implicit definitions, duplicate functions and built-in access namespaces. The result becomes
     * proposals that add imports and show full function signatures.
     */
    protected ProposalSet<IFlexCompletionProposal> createLocalProposals(int replacementOffset, IScopedNode blockNode,
            CompletionInformation information) {

        ProposalSet<IFlexCompletionProposal> proposals = null;

        // Starting point: all classifications, all scopes, access up to private, resolved from the
        // given block.
        final ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
                ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.PRIVATE, blockNode);
        // In a static context only static definitions are collected.
        if (information.isStaticContext()) {
            filter.setRequiredModifier(ASModifier.STATIC);
        }
        // Definitions are found even when their package is not imported. The proposals themselves
        // carry the imports to add.
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
        INamespaceDefinition ns = information.getNamespace();
        // A namespace in the completion info restricts access to that namespace and narrows the
        // search to members and types. Without one, project-wide lookup is limited to public
        // definitions.
        if (ns != null) {
            filter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule(ns));
            filter.setClassification(ASDefinitionFilter.ClassificationValue.MEMBERS_AND_TYPES);
        } else
            filter.setProjectAccessRule(ASDefinitionFilter.AccessValue.PUBLIC);

        ArrayList<IDefinition> memberList = new ArrayList<IDefinition>();
        // findAllDefinitions fills memberList. It is then copied to an array for the filter chain.
        CodeModelSupport.findAllDefinitions(new ASDefinitionCache(blockNode).getProject(), blockNode.getScope(), filter, memberList);
        IDefinition[] members = memberList.toArray(new IDefinition[memberList.size()]);

        // The filters run in this order. DuplicateFunctionFilter is created here, so its
        // seen-signature set covers this call only.
        CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(members, new IDefinitionFilter[] {
                new ImplicitOrConstructorFilter(), new DuplicateFunctionFilter(), new NamespaceFilter() });

        proposals = createProposalsFromDefinitions(visitor.filter(), replacementOffset, information, true, false);
        return proposals;
    }

    /**
     * Builds one proposal per definition, in a set whose sorter depends on the category.
     * CONSTRUCTOR_NAME searches the surrounding declaration or assignment for the expected type.
     * RETURN_VALUE uses the enclosing function's return type. FUNCTION_CALL_ARGUMENT and
     * EVENT_HANDLER use the type of the parameter at the caret. Otherwise ProposalSorter is used.
     * doAddImport sets whether proposals add their imports, and showNameOnly makes function
     * proposals insert bare names.
     */
    protected ProposalSet<IFlexCompletionProposal> createProposalsFromDefinitions(IDefinition[] members,
            int replacementOffset, CompletionInformation completionInfo, boolean doAddImport, boolean showNameOnly) {
        ProposalSet<IFlexCompletionProposal> map = null;

        ASDefinitionCache symbolCache = new ASDefinitionCache();

        CompletionCategory completionCategory = completionInfo.getCategory();
        // Offset information at the caret itself. The constructor branch below may replace it with
        // a lookup just before fNodeOffset.
        ASOffsetInformation offsetInfo = ((IASDataProvider) getTextViewer().getDocument())
                .getOffsetInformation(fOffset);
        // The typed prefix becomes the ProposalSet's filter text. The call-argument branch may
        // recompute it.
        String typedString = getTypedString(replacementOffset);
        String functionReturnType = null;
        String functionShortName = null;
        // Constructor completion, such as "var a:Foo = new |", tries to recover the expected type
        // Foo, in order to rank Foo and its subtypes first.
        if (offsetInfo != null && completionCategory != null
                && completionCategory == CompletionCategory.CONSTRUCTOR_NAME) {
            ITypeDefinition type = null;
            IASNode containingNode = offsetInfo.getContainingNode();

            // changes for A = new <Type>(...)
            if (containingNode instanceof IScopedNode) {
                // handle only one special case: A = new <Type>(...);
                offsetInfo = ((IASDataProvider) getTextViewer().getDocument()).getOffsetInformation(fNodeOffset - 1);
                // When the caret node is a block, the node just before fNodeOffset is examined and
                // its parents are climbed to the first variable declaration. The climb stops with
                // null at a scoped node or at the root.
                containingNode = offsetInfo.getContainingNode();
                while (!(containingNode instanceof IVariableNode)) {
                    containingNode = containingNode.getParent();
                    if (containingNode instanceof IScopedNode || containingNode == null) {
                        containingNode = null;
                        break;
                    }
                }

                // Found a declaration such as "var a:Foo = new": its declared type is the expected
                // type.
                if (containingNode instanceof IVariableNode) {
                    type = ((IVariableDefinition) ((IVariableNode) containingNode).getDefinition()).resolveType(symbolCache.getProject());
                } else {
                    // The climb above may have set containingNode to null, so the node before
                    // fNodeOffset is looked up again for the second search.
                    offsetInfo = ((IASDataProvider) getTextViewer().getDocument())
                            .getOffsetInformation(fNodeOffset - 1);
                    containingNode = offsetInfo.getContainingNode();
                }
            }

            // Second search: climb to the nearest binary operator. A variable declaration met on
            // the way supplies its type directly. A scoped node or the root ends the search with
            // nothing.
            if (type == null) {
                // handle the variable case: var a:Type = new <TYPE>
                while (!(containingNode instanceof IBinaryOperatorNode)) {
                    containingNode = containingNode.getParent();
                    if (containingNode instanceof IVariableNode) {
                        IVariableDefinition variable = (IVariableDefinition) ((IVariableNode) containingNode).getDefinition();
                        type = variable.resolveType(new ASDefinitionCache(variable).getProject());
                        break;
                    }
                    if (containingNode instanceof IScopedNode || containingNode == null) {
                        containingNode = null;
                        break;
                    }
                }

                if (containingNode != null && type == null) {
                    // An assignment whose left side is a call and whose parent is a variable
                    // declaration takes the declared type of that variable.
                    if (containingNode instanceof IBinaryOperatorNode
                            && ((IBinaryOperatorNode) containingNode).getOperator() == OperatorType.ASSIGNMENT) {
                        // an assignment with a call on its left inside a
                        // variable declaration: use the variable's type
                        IExpressionNode left = ((IBinaryOperatorNode) containingNode).getLeftOperandNode();
                        if (left instanceof IFunctionCallNode
                                && containingNode.getParent() instanceof IVariableNode) {
                            type = ((IVariableDefinition) ((IVariableNode) containingNode.getParent()).getDefinition()).resolveType(symbolCache.getProject());
                        }
                    }

                    // Generic walk for assignments such as "a = new |" or "obj.prop = new |". It
                    // climbs until it finds an assignment whose left side resolves to a variable,
                    // whose declared type is used, or to a type definition, which is used itself.
                    if (type == null) {
                        IASNode previous = null;
                        boolean exit = false;
                        // previous records the last node visited, so that the walk stops instead
                        // of moving back to a node it just came from.
                        while (previous != containingNode && !exit) {
                            if (containingNode instanceof IBinaryOperatorNode
                                    && ((IBinaryOperatorNode) containingNode).getOperator() == OperatorType.ASSIGNMENT) {
                                // A left side that is an identifier, a member access or a dynamic
                                // access is resolved and ends the walk, whether or not it yields a
                                // type.
                                IExpressionNode left = ((IBinaryOperatorNode) containingNode).getLeftOperandNode();
                                if (left == null) {
                                    exit = true;
                                } else if (left instanceof IIdentifierNode
                                        || (left instanceof IBinaryOperatorNode
                                                && ((IBinaryOperatorNode) left).getOperator() == OperatorType.MEMBER_ACCESS)
                                        || left instanceof IDynamicAccessNode) {
                                    IDefinition definition = ExpressionNodeUtils.getDefinition(left, symbolCache);
                                    if (definition instanceof IVariableDefinition) {
                                        type = ((IVariableDefinition) definition).resolveType(symbolCache.getProject());
                                    } else if (definition instanceof ITypeDefinition) {
                                        type = (ITypeDefinition) definition;
                                    }
                                    exit = true;
                                } else if (left == containingNode) {
                                    // For any other left side the walk steps into it, for example
                                    // the inner assignment of a chained "a = b = new", unless that
                                    // would revisit previous.
                                    if (previous == left) {
                                        exit = true;
                                    } else {
                                        previous = containingNode;
                                        containingNode = left.getParent();
                                    }
                                } else {
                                    if (previous == left) {
                                        exit = true;
                                    } else {
                                        previous = containingNode;
                                        containingNode = left;
                                    }
                                }
                            } else {
                                // Non-assignment nodes step up to their parent.
                                IASNode parent = containingNode.getParent();
                                previous = containingNode;
                                containingNode = parent;
                            }

                            // A block boundary or the root ends the search with no type.
                            if (containingNode instanceof IScopedNode || containingNode == null) {
                                containingNode = null;
                                break;
                            }
                        }
                    }
                }
            }

            // Proposals whose qualified name equals the expected type sort first, then the normal
            // ranking applies.
            if (type != null) {
                map = new ProposalSet<IFlexCompletionProposal>(typedString, new TypeAwareProposalSorter(
                        ((IASModel) fViewer.getDocument()).getAllImports(fOffset), type.getQualifiedName()), fMatcher);

                // fState.getCycle is given a validator that accepts any cycle. When a proposal
                // cycle exists, its filter narrows the set. The same step follows every
                // ProposalSet created in this class.
                if (fState != null) {
                    ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                    if (cycle != null) {
                        map.setProposalFilter(cycle.getFilter());
                    }
                }

                // An applied Vector type is not among the members passed in, so it is added as its
                // own proposal to make "new Vector.<T>" offerable.
                if (type instanceof IAppliedVectorDefinition) {
                    // or Vector<??
                    ActionScriptCompletionProposal vecProp = new ActionScriptCompletionProposal(type, type
                            .getBaseName(), type.getBaseName(), ASDefinitionLabelProvider.getImageForClass((IClassDefinition) type),
                            ASDefinitionLabelProvider.getType(type));
                    adaptProposalForDisplay(vecProp, replacementOffset);
                    map.add(vecProp);
                }
            }
        } else if (completionCategory != null && completionCategory == CompletionCategory.RETURN_VALUE) {
            // inside a function, favor values matching its return type
            if (offsetInfo != null) {
                // The nearest enclosing function node supplies the return type. Proposals of that
                // type are ranked first, using matchesType.
                IASNode containingNode = offsetInfo.getContainingNodeOfType(IFunctionNode.class);
                if (containingNode instanceof IFunctionNode) {
                    ITypeDefinition returnType = ((IFunctionNode) containingNode).getDefinition().resolveReturnType(CodeModelSupport.findCompilerProjectForNode(containingNode));
                    if (returnType != null) {
                        // The base name, for example Point for a.b.Point, is later compared
                        // against each member's declared type text.
                        functionShortName = returnType.getBaseName();

                        map = new ProposalSet<IFlexCompletionProposal>(typedString, new TypeAwareProposalSorter(
                                ((IASModel) fViewer.getDocument()).getAllImports(fOffset), returnType.getQualifiedName(),
                                true), fMatcher);
                        if (fState != null) {
                            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                            if (cycle != null) {
                                map.setProposalFilter(cycle.getFilter());
                            }
                        }

                    }
                }
            }
        } else if (completionCategory != null
                && (completionCategory == CompletionCategory.FUNCTION_CALL_ARGUMENT || completionCategory == CompletionCategory.EVENT_HANDLER)) {
            // match against function arguments
            if (offsetInfo != null) {

                // The context node must be a call for argument matching. Otherwise no type-aware
                // sorter is built here.
                IASNode containingNode = completionInfo.getContextNode();
                if (containingNode instanceof IFunctionCallNode) {
                    IFunctionCallNode funcCall = (IFunctionCallNode) containingNode;
                    // The called expression is resolved to its function definition, through
                    // CodeModelSupport.toFunctionDefinition, to read the declared parameter types.
                    IDefinition definition = CodeModelSupport.toFunctionDefinition(funcCall.resolveCalledExpression(new ASDefinitionCache(funcCall).getProject()));
                    if (definition instanceof IFunctionDefinition) {
                        IFunctionDefinition function = (IFunctionDefinition) definition;

                        // figure out what argument number we're in
                        IVariableDefinition[] arguments = function.getParameters();
                        IExpressionNode[] parameters = funcCall.getArgumentNodes();
                        IDefinition definitionOfTypedArgument = null;

                        // Finds the index of the argument being typed. An argument that contains
                        // the offset wins at once. Each argument that ends before the offset
                        // advances the index past itself. For f(a, |), argument a ends before the
                        // offset, so the index becomes 1.
                        int activeArgument = 0;
                        for (int i = 0; i < parameters.length; i++) {
                            if (parameters[i].contains(replacementOffset)) {
                                // we are IN this argument
                                activeArgument = i;
                                break;
                            } else {
                                // BUT, if the replacement offset is not in the
                                // param, and it's greater than the end, we
                                // added a comma.
                                if (parameters[i].getEnd() < replacementOffset) {
                                    activeArgument = i + 1;
                                }
                            }
                        }

                        // An index beyond the declared parameters leaves no expected type.
                        if (activeArgument < arguments.length) {
                            definitionOfTypedArgument = arguments[activeArgument]
                                    .resolveType(CodeModelSupport.findCompilerProjectForDefinition(arguments[activeArgument]));

                            if (definitionOfTypedArgument != null) {
                                functionReturnType = definitionOfTypedArgument.getQualifiedName();
                                functionShortName = definitionOfTypedArgument.getBaseName();
                                // A parameter of type Function makes function proposals insert
                                // bare names, so a method reference is passed instead of a call.
                                if (functionReturnType.equals(IASLanguageConstants.Function))
                                    showNameOnly = true;
                            } else {
                                // An unresolved parameter declared as "*" records "*" as both the
                                // qualified and the short expected name.
                                if ("*".compareTo(arguments[activeArgument].getTypeAsDisplayString()) == 0) {
                                    functionReturnType = "*";
                                    functionShortName = "*";
                                }

                            }
                        }
                    }

                    // The typed text is rebuilt by scanning backwards over identifier characters
                    // from the caret. For "f(ab|", two steps back give "ab", and replacementOffset
                    // moves to the start of "ab". This runs for any call context, even when no
                    // function definition was resolved.
                    int previousOffset = fOffset;
                    IASIdentifierAnalyzer analyzer = CMFactory.getASIdentifierAnalyzer();
                    try {
                        while (analyzer.isValidIdentifierPart(fViewer.getDocument().getChar(previousOffset - 1))) {
                            previousOffset--;
                        }

                        typedString = fViewer.getDocument().get(previousOffset, fOffset - previousOffset);
                        replacementOffset = previousOffset;
                    } catch (BadLocationException e) {
                        // intentionally left blank.
                    }

                    // Call arguments use type mode, so members whose declared type matches the
                    // parameter sort first.
                    if (functionReturnType != null) {
                        map = new ProposalSet<IFlexCompletionProposal>(typedString, new TypeAwareProposalSorter(
                                ((IASModel) fViewer.getDocument()).getAllImports(fOffset), functionReturnType, true),
                                fMatcher);
                        if (fState != null) {
                            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                            if (cycle != null) {
                                map.setProposalFilter(cycle.getFilter());
                            }
                        }

                    }

                }
            }
        }

        if (map == null) {
            // A typed "::", or ".<" in a typed-collection context, is punctuation rather than a
            // name prefix, so the filter text is cleared and nothing gets filtered out by it.
            if ((typedString != null && typedString.compareTo("::") == 0)
                    || (typedString != null && completionCategory != null
                            && completionCategory == CompletionCategory.TYPED_COLLECTION_TYPE && typedString
                            .compareTo(".<") == 0))
                typedString = "";

            // Default sorter, with member-access ordering when the category is MEMBER_ACCESS.
            map = new ProposalSet<IFlexCompletionProposal>(typedString, new ProposalSorter(
                    ((IASModel) fViewer.getDocument()).getAllImports(fOffset),
                    (completionCategory != null && completionCategory == CompletionCategory.MEMBER_ACCESS)), fMatcher);
            if (fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if (cycle != null) {
                    map.setProposalFilter(cycle.getFilter());
                }
            }
        }

        // Members are pre-filtered here only when the shared matcher already holds a non-empty
        // filter string.
        boolean canVerifyMatch = fMatcher != null && fMatcher.getFilterString() != null
                && fMatcher.getFilterString().length() > 0;

        for (int i = 0; i < members.length; i++) {
            if (canVerifyMatch) {
                // verifyMatch lets every function through and tests all other definitions against
                // the matcher.
                if (!verifyMatch(members[i]))
                    continue;
            }

            ActionScriptCompletionProposal proposal = null;
            if (members[i] instanceof IVariableDefinition) {
                proposal = getVariableProposal((IVariableDefinition) members[i]);
                // Due to operator precedence the test amounts to RETURN_VALUE or
                // FUNCTION_CALL_ARGUMENT. EVENT_HANDLER has a type-aware sorter but its members
                // are not tagged here.
                if (completionCategory != null && (completionCategory == CompletionCategory.RETURN_VALUE)
                        || ((completionCategory == CompletionCategory.FUNCTION_CALL_ARGUMENT))) {
                    // The declared type text must equal the expected short name, for example
                    // ":Point" against Point. The resolved qualified type is then stored on the
                    // proposal.
                    if (functionShortName != null
                            && ((IVariableDefinition) members[i]).getTypeAsDisplayString().compareTo(functionShortName) == 0) {
                        ITypeDefinition variableType = ((IVariableDefinition) members[i]).resolveType(new ASDefinitionCache(((IVariableDefinition) members[i])).getProject());
                        if (variableType != null)
                            proposal.setDefinitionType(variableType.getQualifiedName());
                    }
                }
                // Variables add their import only when the caller asks for it.
                proposal.setAddImport(doAddImport);
            } else if (members[i] instanceof IFunctionDefinition) {
                // Function proposals use normal or name-only mode, never prototype mode.
                proposal = getFunctionProposal((IFunctionDefinition) members[i], false, showNameOnly);
                if (completionCategory != null && (completionCategory == CompletionCategory.RETURN_VALUE)
                        || ((completionCategory == CompletionCategory.FUNCTION_CALL_ARGUMENT))) {
                    if (functionShortName != null
                            && ((IFunctionDefinition) members[i]).getReturnTypeAsDisplayString().compareTo(functionShortName) == 0) {
                        ITypeDefinition returnType = ((IFunctionDefinition) members[i]).resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition) members[i])));
                        if (returnType != null)
                            proposal.setDefinitionType(returnType.getQualifiedName());
                    }
                }
                proposal.setAddImport(doAddImport);
            } else if (members[i] instanceof IClassDefinition || members[i] instanceof IInterfaceDefinition) {
                // Types always record their qualified name as the import; doAddImport decides
                // whether it is used.
                proposal = getTypeProposal(members[i]);
                proposal.setAddImport(doAddImport);
                proposal.addQualifiedImportName(members[i].getQualifiedName());
            } else if (members[i] instanceof IPackageDefinition) {
                // Packages carry no import name and keep the default add-import setting.
                proposal = new ActionScriptCompletionProposal(members[i], members[i].getBaseName(), members[i].getBaseName(),
                        FlexImageDatabase.get("package"), ASType.PACKAGE);
            } else if (members[i] instanceof INamespaceDefinition) {
                // Namespaces behave like types: the qualified name is queued as an import, subject
                // to doAddImport.
                proposal = new ActionScriptCompletionProposal(members[i], members[i].getBaseName(), members[i].getBaseName(),
                        FlexImageDatabase.get("namespace"), ASType.NAMESPACE);
                proposal.setAddImport(doAddImport);
                proposal.addQualifiedImportName(members[i].getQualifiedName());
            } else {
                // Any other definition kind gets the generic image and the kind derived by
                // ASType.getASType.
                proposal = new ActionScriptCompletionProposal(members[i], members[i].getBaseName(), members[i].getBaseName(),
                        FlexImageDatabase.get("other"), ASType.getASType(members[i]));
            }
            // Every proposal replaces the range from replacementOffset to the caret and leaves the
            // cursor after the inserted text.
            adaptProposalForDisplay(proposal, replacementOffset);
            map.add(proposal);
        }
        return map;
    }

    /**
     * Returns true for any function that is not also a variable. Everything else must match the
     * shared matcher by base name.
     */
    private boolean verifyMatch(IDefinition def) {
        // functions are always accepted
        if (!(def instanceof IVariableDefinition) && def instanceof IFunctionDefinition) {
            return true;
        }

        return (this.fMatcher.matches(def.getBaseName()));
    }

    /**
     * Builds override stubs from the candidate members after removing duplicate signatures. It
     * returns null when nothing is left, which makes the caller offer nothing. Only function
     * definitions become proposals, each in prototype mode, so the types they use are queued as
     * imports.
     */
    protected ProposalSet<IFlexCompletionProposal> createProposalsForOverride(IDefinition[] members, int replacementOffset) {
        CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(members);
        visitor.addFilter(new DuplicateFunctionFilter());

        members = visitor.filter();
        ProposalSet<IFlexCompletionProposal> map = null;
        // The set is created only when there is at least one member. Name-only ordering keeps the
        // stubs alphabetical.
        if (members.length > 0) {
            map = new ProposalSet<IFlexCompletionProposal>(getTypedString(replacementOffset),
                    getStringBasedComparator(), fMatcher);
            if (fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if (cycle != null) {
                    map.setProposalFilter(cycle.getFilter());
                }
            }
        } else {
            return map;
        }

        for (int i = 0; i < members.length; i++) {
            if (members[i] instanceof IFunctionDefinition) {
                // Prototype mode makes the replacement the full signature, without namespace, plus
                // the imports that the signature needs.
                ActionScriptCompletionProposal proposal = getFunctionProposal((IFunctionDefinition) members[i], true, false);
                adaptProposalForDisplay(proposal, replacementOffset);
                map.add(proposal);
            }
        }
        return map;
    }

    /**
     * Offers the file's own package name as the single proposal. It returns null when the package
     * name is "*" or empty.
     */
    protected ProposalSet<IFlexCompletionProposal> createProposalsForFolder(IFileNode fileNode, int replacementOffset) {
        ProposalSet<IFlexCompletionProposal> proposals = null;
        String trimmedText = CodeModelSupport.getPackageNameForFile(fileNode);
        if (trimmedText.compareTo("*") != 0 && trimmedText.length() > 0) {
            // The DummyMatcher keeps the one proposal visible whatever the user has typed.
            proposals = new ProposalSet<IFlexCompletionProposal>(getTypedString(replacementOffset), new ProposalSorter(
                    ((IASModel) this.fViewer.getDocument()).getAllImports(this.fOffset)), new DummyMatcher());
            if (fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if (cycle != null) {
                    proposals.setProposalFilter(cycle.getFilter());
                }
            }
            // The proposal has no definition behind it and uses kind OTHER.
            ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(null, trimmedText,
                    trimmedText, FlexImageDatabase.get("package"), ASType.OTHER);
            adaptProposalForDisplay(proposal, replacementOffset);
            proposals.add(proposal);
        }

        return proposals;
    }

    /**
     * Cycle validator passed to every getCycle call. It accepts any proposal cycle.
     */
    public class PropertyValidator implements IProposalCycleValidator {
        public boolean isValidCycle(ProposalCycle cycle) {
            return true;
        }
    }

    /**
     * Main entry point. It tries the cache, filters out positions after whitespace, finds the node
     * offset, resolves completion info under the code-model lock and dispatches by category. The
     * finally block clears the cache and resets the request fields on every return path, including
     * early nulls.
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        try {
            // First look to the cache to see if we've got a cached proposal list
            ICompletionProposal[] proposals = super.computeCompletionProposals(viewer, offset);
            // A non-empty cached result is returned at once, with no document analysis.
            if (proposals.length > 0) {
                return proposals;
            }

            // nodeOffset starts at the caret. The blank-line and trailing-whitespace steps below
            // move it back.
            int nodeOffset = offset;
            String lineBeforeTrigger;
            char prevchar = 0;
            char prev2char = 0;
            // -1 means no trailing whitespace was stripped. Otherwise it holds the offset after
            // the whitespace, so the lookup can be retried there.
            int prevNonWSChar = -1;

            try {
                IRegion lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
                lineBeforeTrigger = viewer.getDocument().get(lineInfo.getOffset(), offset - lineInfo.getOffset());
                // At offset 0 or 1 one of these reads throws. The outer catch then clears both
                // characters and the line text.
                prevchar = viewer.getDocument().getChar(offset - 1);
                prev2char = viewer.getDocument().getChar(offset - 2);

                // With a space right before the caret, automatic assist is suppressed unless
                // spacePrefixPattern matches. For example "return x " stops here, while "new "
                // continues. Explicit invocation always continues.
                if (lineBeforeTrigger.length() > 0 && prevchar == ' ') {
                    Matcher wsMatcher = spacePrefixPattern.matcher(lineBeforeTrigger);
                    if (!wsMatcher.find() && !fState.isExplicit()) {
                        // ignore - we've got a spot that doesn't deserve content
                        // assist
                        return null;
                    }
                }

                // handle empty lines - we need to scan backwards until we
                // find a prefix
                try {
                    // Blank lines are skipped upwards. Each pass jumps to the end of the previous
                    // line and reloads that line's full text, until a non-blank line is found or
                    // the document start is reached. lineBeforeTrigger then holds that earlier
                    // line, and that text is what buildActionScriptProposals receives.
                    boolean foundContent = false;
                    while (nodeOffset > 0 && !foundContent) {
                        Matcher anchorMatcher = emptyLinePattern.matcher(lineBeforeTrigger);
                        if (anchorMatcher.find()) {
                            // Moving to one before the line start lands on the previous line. Its
                            // end offset becomes the new nodeOffset.
                            nodeOffset = lineInfo.getOffset();
                            if (nodeOffset > 0) {
                                nodeOffset -= 1;
                                lineInfo = viewer.getDocument().getLineInformationOfOffset(nodeOffset);
                                lineBeforeTrigger = viewer.getDocument().get(lineInfo.getOffset(), lineInfo.getLength());
                                nodeOffset = lineInfo.getOffset() + lineInfo.getLength();
                            }
                        } else {
                            foundContent = true;
                        }
                    }
                    if (foundContent) {
                        // handle trailing whitespace on the statement: remember
                        // the original offset and look up the node before the
                        // whitespace
                        Matcher anchorMatcher = spaceEOLPattern.matcher(lineBeforeTrigger);
                        // Trailing whitespace on the found line pulls nodeOffset back to the last
                        // token. For a line "new   " starting at 100 with nodeOffset 106, the run
                        // starts at index 3, so nodeOffset becomes 103 and prevNonWSChar keeps
                        // 106.
                        if (anchorMatcher.find()) {
                            int whitespaceIndex = anchorMatcher.start();
                            prevNonWSChar = nodeOffset;
                            nodeOffset = whitespaceIndex + lineInfo.getOffset();
                        }
                    }
                } catch (BadLocationException e) {
                    // fall through
                }

            } catch (BadLocationException e) {
                // Any document error falls back to no context characters and an empty line, so
                // later checks treat the position as bare.
                prevchar = 0;
                prev2char = 0;
                lineBeforeTrigger = ""; //$NON-NLS-1$				
            }

            // All syntax-tree queries and the field updates happen under the code-model lock.
            synchronized (CMFactory.getLockObject()) {
                // Only documents that provide offset information can be analysed. Other documents
                // skip straight to disallowing cycling.
                if (viewer.getDocument() instanceof IASDataProvider) {
                    // The request fields must be set before any helper runs, because the helpers
                    // read them instead of taking parameters.
                    fViewer = viewer;
                    fOffset = offset;
                    fNodeOffset = nodeOffset;

                    // The lookup uses both the caret and the node offset, so that the category
                    // reflects the token before any skipped whitespace.
                    ASOffsetInformation offsetInfo = ((IASDataProvider) viewer.getDocument()).getOffsetInformation(
                            fOffset, fNodeOffset);

                    if (offsetInfo == null) {
                        return null;
                    }

                    // The metadata processor gets the viewer and caret before the category is
                    // known, so it is ready if a metadata category comes back.
                    fMetaDataProcessor.setViewerOffset(fViewer, offset);

                    CompletionInformation assistInfo = offsetInfo.getCompletionInfo((IDocumentSpecification) viewer
                            .getDocument());

                    // When stripped whitespace produced MEMBER_ACCESS, but the character before
                    // the node offset is not a dot, the lookup is repeated at the offset after the
                    // whitespace. If the repeated lookup yields nothing, no proposals are offered.
                    if (prevNonWSChar != -1 && assistInfo != null) {
                        // A member access found before trailing whitespace that
                        // does not follow a '.' is looked up again at the
                        // original offset.
                        try {
                            if (assistInfo.getCategory() == CompletionCategory.MEMBER_ACCESS
                                    && viewer.getDocument().getChar(nodeOffset - 1) != '.') {
                                fNodeOffset = prevNonWSChar;
                                offsetInfo = ((IASDataProvider) viewer.getDocument()).getOffsetInformation(fOffset,
                                        fNodeOffset);
                                if (offsetInfo != null) {
                                    assistInfo = offsetInfo.getCompletionInfo((IDocumentSpecification) viewer
                                            .getDocument());
                                } else {
                                    return null;
                                }
                            }
                        } catch (BadLocationException e) {
                            // keep the first lookup
                        }
                    }

                    ProposalSet<IFlexCompletionProposal> proposalSet = null;
                    if (assistInfo != null) {
                        // Metadata name and attribute completion is handled entirely by the
                        // metadata processor, using the text typed since the replacement offset.
                        if (assistInfo.getCategory() == CompletionCategory.METADATA_NAME) {
                            int replacementOffset = assistInfo.getReplacementOffset();
                            return fMetaDataProcessor.createMetadataProposals(fState, assistInfo.getContextNode(),
                                    getTypedString(replacementOffset));
                        } else if (assistInfo.getCategory() == CompletionCategory.METADATA_ATTRIBUTE) {
                            int replacementOffset = assistInfo.getReplacementOffset();
                            return fMetaDataProcessor.createMetadataAttributeProposals(fState, (IMetaTagNode) assistInfo
                                    .getContextNode(), fOffset, getTypedString(replacementOffset));
                        }
                        // do not issue random code completion within metadata
                        // (currently we only
                        // accept metadata name completion).
                        if (fState.isTriggerChar() && fMetadataTriggerChars.indexOf(prevchar) != -1) {
                            // A trigger on "[" outside those metadata categories yields nothing,
                            // so typing "[" in code does not pop up general proposals.
                            return null;
                        }

                        // local completions are only offered for a valid
                        // proposal state
                        boolean validState = true;
                        // Only the LOCAL category depends on the trigger state; every other
                        // category counts as valid.
                        if (assistInfo.getCategory() != CompletionCategory.LOCAL) {
                            validState = true;
                        } else {
                            validState = isStateValid();
                        }

                        if (!validState)
                            return null;

                        // The proposal set is built from the category. It may come back null,
                        // which ends in returning null.
                        proposalSet = buildActionScriptProposals(viewer, offset, offsetInfo, lineBeforeTrigger, prevchar,
                                prev2char, assistInfo);
                    }
                    if (proposalSet != null)
                        return proposalSet.toArray();
                }
                // Reached when the document is not analysable or no proposals were built. Proposal
                // cycling is switched off for this request.
                if (fState != null) {
                    fState.disallowCycling();
                }
                return null;
            }
        } finally {
            // Cleanup runs for every return. Without it, a later helper call could read a stale
            // viewer or offset from a finished request.
            clearCache();
            fNodeOffset = 0;
            fOffset = 0;
            fViewer = null;
        }
    }

    /**
     * Rejects LOCAL completion when the state is missing, when the trigger was ">", or when it was
     * triggered by a space character.
     */
    private boolean isStateValid() {
        if (fState == null) {
            return false;
        }

        boolean validState = true;

        if (fState.getTriggerChar() == '>') {
            validState = false;
        } else if (fState.isTriggerChar() && fState.getTriggerChar() == ' ') {
            validState = false;
        }
        return validState;
    }

    /**
     * Dispatches on the completion category to the matching builder. Code-template proposals are
     * added only for LOCAL completion that is not an implicit requery; every other category
     * disables them.
     */
    private ProposalSet<IFlexCompletionProposal> buildActionScriptProposals(ITextViewer viewer, int offset,
            ASOffsetInformation offsetInfo, String lineBeforeTrigger,
            char prevchar, char prev2char, CompletionInformation assistInfo) {

        // The project supplies the tag-information index used by the event and style branches.
        IProject curProj = CMFactory.getManager().getProjectForDocument(
                (IDocumentSpecification) viewer.getDocument());
        IASNode rootNode = offsetInfo.getRootNode();
        boolean disableTemplateHints = false;
        ProposalSet<IFlexCompletionProposal> proposalSet = null;

        CompletionCategory category = assistInfo.getCategory();
        if (assistInfo.getCategory() == CompletionCategory.LOCAL) {
            if (fState.isImplicitRequery())
                disableTemplateHints = true;
        } else {
            disableTemplateHints = true;
        }

        // Package-name completion expects the root node to be the file node.
        if (category == CompletionCategory.PACKAGE_NAME) {
            int replacementOffset = assistInfo.getReplacementOffset();
            proposalSet = createProposalsForFolder((IFileNode) rootNode, replacementOffset);
        }

        else if (category == CompletionCategory.LOCAL
                || category != null
                && (category == CompletionCategory.RETURN_VALUE
                        || category == CompletionCategory.FUNCTION_CALL_ARGUMENT || category == CompletionCategory.EVENT_HANDLER)) {

            // Automatic activation with no text before the caret, or with whitespace right before
            // it, offers nothing for local or typed-value completion.
            if (!fState.isExplicit() && !fState.isTriggerChar()) {
                // Support for whitespace. If the user has whitespace in
                // their line do not show context assist
                // for anything other than explicit or ctrl-space
                if (lineBeforeTrigger.length() == 0 || Character.isWhitespace(prevchar)) {
                    return null;
                }
            }

            // Implicit requery never produces local proposals.
            if (fState.isImplicitRequery()) {
                return null;
            }

            // The character before the caret decides whether an automatic trigger is worth
            // answering. Explicit invocation passes these checks, except ";", "(" and ")" while
            // the window is already open.
            switch (prevchar) {
                case '.': // same as below
                case '/': // prevent triggering during numbers (2./cd)
                case '!':
                    if (!fState.isExplicit())
                        return null;
                    break;
                // Automatic "<" only passes after ".", as in ".<" for Vector types. An explicit
                // "<" falls through to the open-window check.
                case '<':
                    // auto trigger will trigger on last-but-one '<' when
                    // multiple '<' are typed together.
                    // suppress this.
                    if (!fState.isExplicit()) {
                        if (prev2char != '.')
                            return null;
                        break;
                    }
                    // fall through
                case ';':
                case '(':
                case ')':
                    // No point to try local assist when there are any of the
                    // chars.
                    if (fState.isWindowOpen())
                        return null;
                    break;
                // Automatic ":" only passes after "::".
                case ':': // for type assist
                    if (!fState.isExplicit() && prev2char != ':')
                        return null;
                    break;
                default:
                    break;
            }

            // The nearest enclosing scoped node is the block from which visible definitions are
            // collected. Without one, no local proposals are built.
            IASNode containingNode = offsetInfo.getContainingNode();

            // always filter certain kinds of entries from the list - based on
            // what we know about the current context
            while (containingNode != null && !(containingNode instanceof IScopedNode)) {
                containingNode = containingNode.getParent();
            }
            if (containingNode instanceof IScopedNode) {
                int replacementOffset = assistInfo.getReplacementOffset();

                proposalSet = createLocalProposals(replacementOffset, (IScopedNode) containingNode, assistInfo);
            }
        }

        else if (category == CompletionCategory.OVERRIDE_FUNCTION_NAME) {
            // Override stubs come from the definitions attached to the completion info.
            int replacementOffset = assistInfo.getReplacementOffset();
            proposalSet = createProposalsForOverride(assistInfo.getDefinitions(), replacementOffset);
        } else if (category == CompletionCategory.EVENT_LISTENERS) {
            // Event-name proposals need a class as the first definition and an explicit request or
            // a requery.
            if (assistInfo.getDefinitions().length > 0 && assistInfo.getDefinitions()[0] instanceof IClassDefinition
                    && (fState.isExplicit() || fState.isExplicitRequery() || fState.isImplicitRequery())) {
                proposalSet = new ProposalSet<IFlexCompletionProposal>(getTypedString(assistInfo
                        .getReplacementOffset()), new EventNameProposalSorter(), fMatcher);
                if (fState != null) {
                    ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                    if (cycle != null) {
                        proposalSet.setProposalFilter(cycle.getFilter());
                    }
                }
                // Events come first from the tag-information index. The class is mapped to its
                // first MXML tag and that tag's event attributes are read.
                IClassDefinition currentClass = (IClassDefinition) assistInfo.getDefinitions()[0];
                ITagInformationIndex tagIndex = (ITagInformationIndex) curProj.getIndex("tagInfo");
                if (tagIndex != null) {
                    // collect attributes from the class, then search for
                    // meta-data
                    XMLName[] tagName = tagIndex.getTagsForClass(currentClass);
                    // When the tag supplies no event attribute, the event definitions of the class
                    // hierarchy are read instead.
                    boolean foundAttrProposal = false;
                    if (tagName.length > 0) {
                        ITagInformation tagInfo = tagIndex.getTagInformation(tagName[0],
                                new DefaultMXMLProvider(curProj));
                        ITagAttribute[] tagAttributes = tagInfo.getTagAttributes();

                        for (int i = 0; i < tagAttributes.length; i++) {
                            if (tagAttributes[i] instanceof ITagEventAttribute) {
                                foundAttrProposal = true;
                                IEventDefinition event = ((ITagEventAttribute) tagAttributes[i]).getEventTag();
                                ActionScriptCompletionProposal proposal = buildEventProposal(viewer, event);
                                if (proposal != null) {
                                    adaptProposalForDisplay(proposal, assistInfo.getReplacementOffset());
                                    proposalSet.add(proposal);
                                }
                            }
                        }
                    }
                    if (!foundAttrProposal) {
                        // The guard ends the base-class walk when a class repeats, so a cyclic
                        // hierarchy cannot loop forever.
                        RecursionGuard guard = new RecursionGuard();
                        do {
                            // Event definitions are read from the workspace of this class's
                            // compiler project, once for each class in the chain.
                            IEventDefinition[] tags = currentClass.getEventDefinitions(CodeModelSupport.findCompilerProjectForDefinition(currentClass).getWorkspace());
                            if (tags != null) {
                                IEventDefinition[] eventTags = tags;

                                if (eventTags != null) {
                                    for (int i = 0; i < eventTags.length; i++) {
                                        if (eventTags[i] instanceof IEventDefinition) {
                                            IEventDefinition event = eventTags[i];
                                            ActionScriptCompletionProposal proposal = buildEventProposal(viewer, event);
                                            if (proposal != null) {
                                                adaptProposalForDisplay(proposal, assistInfo.getReplacementOffset());
                                                proposalSet.add(proposal);
                                            }
                                        }
                                    }
                                }
                            }
                            // The walk moves to the base class and stops at null or at a class
                            // already visited.
                            currentClass = currentClass.resolveBaseClass(CodeModelSupport.findCompilerProjectForDefinition(currentClass));
                        } while (currentClass != null && !guard.isLoop(currentClass));
                    }
                }

            }
        } else if (category == CompletionCategory.STYLES) {
            // Style proposals need a class as the first definition and an explicit request. They
            // read only the first tag's style attributes, with no base-class walk.
            if (assistInfo.getDefinitions().length > 0 && assistInfo.getDefinitions()[0] instanceof IClassDefinition
                    && fState.isExplicit()) {
                proposalSet = new ProposalSet<IFlexCompletionProposal>(getTypedString(assistInfo
                        .getReplacementOffset()), getStringBasedComparator(),
                        fMatcher);
                if (fState != null) {
                    ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                    if (cycle != null) {
                        proposalSet.setProposalFilter(cycle.getFilter());
                    }
                }
                IClassDefinition currentClass = (IClassDefinition) assistInfo.getDefinitions()[0];
                ITagInformationIndex tagIndex = (ITagInformationIndex) curProj.getIndex("tagInfo");
                if (tagIndex != null) {
                    // collect the style attributes of the class
                    XMLName[] tagName = tagIndex.getTagsForClass(currentClass);
                    // Without a tag mapped to the class, the set stays empty.
                    if (tagName.length > 0) {
                        ITagInformation tagInfo = tagIndex.getTagInformation(tagName[0],
                                new DefaultMXMLProvider(curProj));
                        ITagAttribute[] tagAttributes = tagInfo.getTagAttributes();
                        for (int i = 0; i < tagAttributes.length; i++) {
                            if (tagAttributes[i] instanceof ITagStyleAttribute) {
                                IStyleDefinition style = ((ITagStyleAttribute) tagAttributes[i]).getStyleTag();
                                String name = style.getBaseName();
                                if (name != null) {
                                    // Style names are proposed quoted, for example color becomes
                                    // "color", so they insert as string literals.
                                    name = "\"" + name + "\"";
                                    ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(style,
                                            name, name, FlexImageDatabase.get("other"), ASType.OTHER);
                                    adaptProposalForDisplay(proposal, assistInfo.getReplacementOffset());
                                    proposalSet.add(proposal);
                                }
                            }
                        }
                    }
                }
            }
        } else if (category == CompletionCategory.NAMESPACES) {
            // Namespace proposals come from the completion info's definitions, minus the four
            // built-in access namespaces.
            proposalSet = new ProposalSet<IFlexCompletionProposal>(getTypedString(assistInfo.getReplacementOffset()),
                    getStringBasedComparator(), fMatcher);
            if (fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if (cycle != null) {
                    proposalSet.setProposalFilter(cycle.getFilter());
                }
            }
            CompoundDefinitionFilter filter = new CompoundDefinitionFilter(assistInfo.getDefinitions());
            filter.addFilter(new NamespaceFilter());
            IDefinition[] namespaces = filter.filter();

            for (int i = 0; i < namespaces.length; i++) {
                ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(namespaces[i],
                        namespaces[i].getBaseName(), namespaces[i].getBaseName(),
                        FlexImageDatabase.get("namespace"), ASType.NAMESPACE);
                // Each namespace queues its qualified name as an import and is hinted as
                // NAMESPACE.
                proposal.setAddImport(true);
                proposal.addQualifiedImportName(namespaces[i].getQualifiedName());
                proposal.setHintType(ASType.NAMESPACE);
                adaptProposalForDisplay(proposal, assistInfo.getReplacementOffset());
                proposalSet.add(proposal);
            }
        } else {

            // All other categories list the attached definitions after removing duplicate
            // functions.
            int replacementOffset = assistInfo.getReplacementOffset();
            CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(assistInfo.getDefinitions());
            visitor.addFilter(new DuplicateFunctionFilter());

            // IMPORTED_PACKAGE proposals neither add imports nor show signatures. Every other
            // category does both.
            proposalSet = createProposalsFromDefinitions(visitor.filter(), replacementOffset, assistInfo,
                    assistInfo.getCategory() != CompletionCategory.IMPORTED_PACKAGE,
                    assistInfo.getCategory() == CompletionCategory.IMPORTED_PACKAGE);
        }

        // Templates are computed against the caret's containing node. They are added to the
        // existing set, or to a new string-sorted set when no other builder produced one.
        if (!disableTemplateHints) {
            // Add any code-template hits
            IFlexCompletionProposal[] templateProposals = new ActionScriptCodeTemplateCompletionProcessor()
                    .computeCompletionProposals(offset, viewer, offsetInfo.getContainingNode());
            if (templateProposals.length > 0) {
                if (proposalSet == null) { // no proposal set already
                    // A new set uses lineBeforeTrigger as its filter text. That is the text before
                    // the caret, or the earlier line reached by the blank-line scan.
                    proposalSet = new ProposalSet<IFlexCompletionProposal>(lineBeforeTrigger,
                            getStringBasedComparator(), fMatcher);
                    if (fState != null) {
                        ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                        if (cycle != null) {
                            proposalSet.setProposalFilter(cycle.getFilter());
                        }
                    }
                }
                for (int i = 0; i < templateProposals.length; i++) {
                    proposalSet.add(templateProposals[i]);
                }
                // Returned here so the templates are included. Both sorters place templates after
                // ActionScript proposals.
                return proposalSet;
            }
        }

        return proposalSet;
    }

    /**
     * Builds an event-name proposal. When the event's type class has a static string constant
     * whose value equals the event name, the proposal inserts Type.CONSTANT, for example
     * MouseEvent.CLICK for "click". Otherwise it inserts the quoted name. The event type's
     * qualified name is always queued as an import. Returns null when the type or the name is null
     * or empty.
     */
    private ActionScriptCompletionProposal buildEventProposal(ITextViewer viewer, IEventDefinition event) {
        // The type display string is treated as a fully qualified class name for the index lookup.
        String eventTypeName = event.getTypeAsDisplayString();
        String eventName = event.getBaseName();

        IProject curProj = CMFactory.getManager().getProjectForDocument(
                (IDocumentSpecification) viewer.getDocument());
        String shortName = null;
        if (curProj != null) {
            // look up the event class by its fully qualified name
            String eventTypeClassName = eventTypeName;

            // The class-name index finds the event type class by its qualified name.
            IClassDefinition eventTypeClass = ((IClassNameIndex) curProj.getIndex("className"))
                    .getByQualifiedName(eventTypeClassName);
            if (eventTypeClass != null) {
                // Only static variables of the event class are searched.
                ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(null,
                        ASDefinitionFilter.ClassificationValue.VARIABLES, false);
                filter.setRequiredModifier(ASModifier.STATIC);
                IDefinition[] members = MemberedDefinitionUtils.getAllMembers(eventTypeClass, CodeModelSupport.findCompilerProjectForDefinition(eventTypeClass), filter);
                for (IDefinition def : members) {
                    if (def instanceof IVariableDefinition) {
                        IVariableDefinition variable = (IVariableDefinition) def;
                        if ((variable instanceof IConstantDefinition)) {
                            // Each constant's value is resolved. Only string values can name an
                            // event.
                            Object assignedNode = ((IConstantDefinition) variable).resolveValue(CodeModelSupport.findCompilerProjectForDefinition(variable));
                            if (assignedNode != null && assignedNode instanceof String) {
                                String literal = (String) assignedNode;
                                {
                                    String value = literal;

                                    // Quote characters are removed before comparing, so a value
                                    // that still carries quotes matches the bare event name.
                                    value = value.replaceAll("\"", "");
                                    if (value.equals(eventName)) {
                                        shortName = variable.getBaseName();
                                        // The first matching constant wins.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (eventTypeName != null && eventName != null && eventTypeName.length() > 0 && eventName.length() > 0) {
            String qualifiedEventTypeName = eventTypeName;
            // The package prefix is cut off for display, so flash.events.MouseEvent gives
            // MouseEvent. The qualified form is kept for the import.
            int dot = eventTypeName.lastIndexOf('.');
            if (dot != -1) {
                eventTypeName = eventTypeName.substring(dot + 1);
            }

            String displayName = eventName;
            String name = "\"" + eventName + "\"";

            // With no matching constant the quoted event name is both shown and inserted.
            if (shortName != null) {
                displayName = eventTypeName + "." + shortName;
                name = displayName;
            }
            ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(event, displayName, name,
                    FlexImageDatabase.get("event"), ASType.OTHER);
            // Event proposals always request the import of their event type.
            proposal.setAddImport(true);
            proposal.addQualifiedImportName(qualifiedEventTypeName);
            proposal.setHintType(ASType.EVENT);
            return proposal;
        }
        return null;
    }

    /**
     * Returns parameter hints for the call at the caret. Each function definition in the context
     * info becomes one entry showing its full signature, and identical signatures appear once.
     * Returns an empty array when there is nothing to show.
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        // As in completion, the node lookup starts before any trailing whitespace on the caret's
        // line. Blank lines are not skipped here.
        int nodeOffset = offset;
        // look up the node before any trailing whitespace preceding the offset
        try {
            IRegion lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
            String lineBeforeTrigger = viewer.getDocument().get(lineInfo.getOffset(), offset - lineInfo.getOffset());
            Matcher anchorMatcher = spaceEOLPattern.matcher(lineBeforeTrigger);
            boolean foundWS = anchorMatcher.find();
            if (foundWS) {
                int whitespaceIndex = anchorMatcher.start();
                nodeOffset = whitespaceIndex + lineInfo.getOffset();
            }

        } catch (BadLocationException e) {
            // do nothing
        }
        // The request fields are set before getFunctionProposal runs, because it reads them. The
        // finally block clears them afterwards.
        try {
            fOffset = offset;
            fNodeOffset = nodeOffset;
            fViewer = viewer;
            // Overloads or inherited definitions that render to the same signature string are
            // shown only once.
            HashSet<String> dupFilter = new HashSet<String>();
            // The context lookup runs under the same code-model lock as completion.
            synchronized (CMFactory.getLockObject()) {
                if (viewer.getDocument() instanceof IASDataProvider) {

                    ASOffsetInformation offsetInfo = ((IASDataProvider) viewer.getDocument()).getOffsetInformation(
                            offset, nodeOffset);

                    if (offsetInfo != null) {
                        ContextInformation info = offsetInfo.getContextInfo();
                        if (info != null) {
                            ArrayList<org.eclipse.jface.text.contentassist.ContextInformation> displayList = new ArrayList<org.eclipse.jface.text.contentassist.ContextInformation>();
                            IDefinition[] typeNodes = info.getDefinitions();
                            for (int i = 0; i < typeNodes.length; i++) {
                                if (typeNodes[i] instanceof IFunctionDefinition) {
                                    IFunctionDefinition functionNode = (IFunctionDefinition) typeNodes[i];
                                    // A normal-mode function proposal is built only for its
                                    // display string, which carries name, arguments and return
                                    // type.
                                    ICompletionProposal proposal = getFunctionProposal(functionNode, false, false);
                                    if (!dupFilter.contains(proposal.getDisplayString())) {
                                        displayList
                                                .add(new org.eclipse.jface.text.contentassist.ContextInformation(
                                                        proposal.getDisplayString(), proposal.getDisplayString()));
                                        dupFilter.add(proposal.getDisplayString());
                                    }
                                }

                            }
                            // Each hint uses the signature as both its context display string and
                            // its information text.
                            return displayList.toArray(new IContextInformation[0]);
                        }
                    }
                }
            }
            // Non-analysable documents and positions with no context info give an empty array
            // rather than null.
            return new IContextInformation[0];
        } finally {
            fViewer = null;
            fOffset = 0;
            fNodeOffset = 0;
        }
    }

    /**
     * Auto-activation characters: the ActionScript plugin's "autoChars" preference, followed by
     * the editor core's "autoChars" when its "customTriggers" preference is on, followed by "[".
     * Characters may appear more than once.
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        // Query the preference store for the set of characters the user would
        // like
        // as auto complete characters
        String chars = ASCorePlugin.getDefault().getPreferenceStore().getString("autoChars");
        if (EditorCore.getDefault().getPreferenceStore().getBoolean("customTriggers"))
            chars += EditorCore.getDefault().getPreferenceStore().getString("autoChars");
        chars += fMetadataTriggerChars;
        return chars.toCharArray();
    }

    public char[] getContextInformationAutoActivationCharacters() {
        // Parameter hints activate automatically on an opening parenthesis or a comma.
        return new char[] { '(', ',' };
    }

    public IContextInformationValidator getContextInformationValidator() {
        // A new validator bound to this processor is created on each call.
        return new ActionScriptContextInfoValidator(this);
    }

    /**
     * This processor reports no error message.
     */
    public String getErrorMessage() {
        return null;
    }

    /**
     * Must be called before a completion request, because the trigger, requery and cycle checks
     * read this state.
     */
    public void setProposalState(FlexProposalState state) {
        fState = state;
    }

    /**
     * Lets subclasses set the caret offset that helpers such as getTypedString use.
     */
    protected void setOffset(int offset) {
        fOffset = offset;
    }

    protected int getOffset() {
        return fOffset;
    }

    /**
     * Puts the offset back to the value used between requests.
     */
    protected void resetOffset() {
        this.fOffset = 0;
    }

    /**
     * Null outside a compute call, because the finally blocks clear it.
     */
    protected ITextViewer getTextViewer() {
        return fViewer;
    }

    public FlexProposalState getProposalState() {
        return fState;
    }

    /**
     * Typing "(" causes an implicit requery, which local completion answers with no proposals.
     */
    public char[] getImplicitCompletionProposalRequeryChars() {
        return new char[] { '(' };
    }

    /**
     * Returns the cycle provider from ASProposalCycleManager.getManager.
     */
    public IProposalCycleProvider getCycleProvider() {
        return ASProposalCycleManager.getManager();
    }

    /**
     * Same as the auto-activation characters, but without the editor core's custom trigger
     * characters.
     */
    public char[] getDefaultAutoActivationChars() {
        // Query the preference store for the set of characters the user would
        // like
        // as auto complete characters
        String chars = ASCorePlugin.getDefault().getPreferenceStore().getString("autoChars");
        chars += fMetadataTriggerChars;
        return chars.toCharArray();
    }

}
