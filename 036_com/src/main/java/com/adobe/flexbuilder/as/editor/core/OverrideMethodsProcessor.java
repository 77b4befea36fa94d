/*
 * Builds the list of superclass methods a class can still override and interface methods it still
 * has to implement, then writes stub functions for a chosen subset into the editor document.
 * getAvailableMethods resolves the target class link under the code-model lock. It walks the
 * class's interfaces breadth-first and then its ancestor classes, and groups the candidate
 * functions into one node per declaring type. The insert-locator getters lazily build the
 * candidate insertion points and share the fDefaultLocation field, which the last of them to run
 * may overwrite. addMethods resolves the selected definitions and turns each into a function
 * template. It inserts imports for the referenced types, inserts the functions at the chosen
 * locator, reindents the affected lines and organizes imports, all inside one document rewrite
 * session.
 */
package com.adobe.flexbuilder.as.editor.core;

import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.as.core.document.internal.ArgumentElement;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.as.core.document.internal.ReturnElement;
import com.adobe.flexide.as.core.document.internal.UserTypeOrQualifedNameProvider;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Each instance is tied to one target class and one model, and caches its insert locators after
 * their first computation.
 */
public class OverrideMethodsProcessor {
    /**
     * Base names of the numeric types; a generated stub without a super call whose return type is
     * one of these returns 0 instead of null.
     */
    private static HashSet<String> NUMBER_SET;
    /**
     * Base names for which a generated stub without a super call returns false instead of null.
     */
    private static HashSet<String> BOOLEAN_SET;
    /**
     * Orders the method entries inside one node alphabetically by short name.
     */
    private static final Comparator<ASDefinition> DEFINITION_NAME_SORTER;
    /**
     * Orders only the interface nodes by type short name; class nodes are appended afterwards in
     * ancestry order and are not sorted with this.
     */
    private static final Comparator<OverrideMethodsProcessorNode> NODE_SORTER;
    private BaseASModel fModel;
    /**
     * Held as a link rather than a definition and resolved again under the code-model lock on
     * every use; getAvailableMethods treats a failed resolution as having no methods.
     */
    private IDefinitionLink fTargetClass;
    /**
     * Local members that start before this offset become the default insert location; with the
     * default of -1, no member whose start is zero or more qualifies.
     */
    private int fReferenceOffset = -1;
    /**
     * Set only as a side effect of getStandardInsertLocators and getLocalInsertLocators.
     */
    private FunctionLocationProcessor fDefaultLocation;
    /**
     * Null until getLocalInsertLocators first succeeds; it stays null if the target class cannot
     * be resolved, so a later call tries again.
     */
    private List<FunctionLocationProcessor> fLocalLocationProcessors;
    /**
     * Null until getStandardInsertLocators first runs, then reused.
     */
    private List<FunctionLocationProcessor> fStandardLocationProcessors;

    static {
        OverrideMethodsProcessor.NUMBER_SET = new HashSet<String>();
        OverrideMethodsProcessor.BOOLEAN_SET = new HashSet<String>();
        OverrideMethodsProcessor.NUMBER_SET.add(ITypeConstants._int);
        OverrideMethodsProcessor.NUMBER_SET.add(ITypeConstants.uint);
        OverrideMethodsProcessor.NUMBER_SET.add(ITypeConstants.Number);
        OverrideMethodsProcessor.BOOLEAN_SET.add(ITypeConstants.Boolean);
        DEFINITION_NAME_SORTER = new Comparator<ASDefinition>() {
            @Override
            public int compare(final ASDefinition o1, final ASDefinition o2) {
                return o1.getDefinitionShortName().compareTo(o2.getDefinitionShortName());
            }
        };
        NODE_SORTER = new Comparator<OverrideMethodsProcessorNode>() {
            @Override
            public int compare(final OverrideMethodsProcessorNode o1, final OverrideMethodsProcessorNode o2) {
                return o1.getType().getDefinitionShortName().compareTo(o2.getType().getDefinitionShortName());
            }
        };
    }

    /**
     * The link is created against the compiler project that owns the definition so it can be
     * re-resolved later; the model must be a BaseASModel, or the cast fails with
     * ClassCastException.
     */
    public OverrideMethodsProcessor(final IClassDefinition targetClass, final IASModel model) {
        assert targetClass != null && model != null;
        this.fTargetClass = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(targetClass), targetClass);
        this.fModel = (BaseASModel) model;
        CMFactory.getManager().getProjectFor(this.fModel.getIFile().getProject());
    }

    /**
     * Records the offset that getLocalInsertLocators uses to pick the default insert location.
     */
    public OverrideMethodsProcessor(final IClassDefinition targetClass, final IASModel model, final int offset) {
        this(targetClass, model);
        this.fReferenceOffset = offset;
    }

    /**
     * Resolution and the whole computation run under the code-model lock; a new array is computed
     * on every call and nothing is cached.
     */
    public OverrideMethodsProcessorNode[] getAvailableMethods() {
        synchronized (CMFactory.getLockObject()) {
            final IClassDefinition clazz = (IClassDefinition) this.fTargetClass.resolveLink();
            if (clazz == null) {
                return new OverrideMethodsProcessorNode[0];
            }
            return this.computeOverrideImplementMethods(clazz);
        }
    }

    /**
     * Builds the list once: the model's first-member locator, then its last-member locator, which
     * also becomes the default insert location until getLocalInsertLocators picks a closer one.
     */
    public List<FunctionLocationProcessor> getStandardInsertLocators() {
        if (this.fStandardLocationProcessors == null) {
            this.fStandardLocationProcessors = new ArrayList<FunctionLocationProcessor>();
            IClassDefinition clazz = null;
            synchronized (CMFactory.getLockObject()) {
                clazz = (IClassDefinition) this.fTargetClass.resolveLink();
            }
            this.fStandardLocationProcessors.add(this.fModel.getFirstMemberLocator(clazz));
            this.fStandardLocationProcessors.add(this.fDefaultLocation = this.fModel.getLastMemberLocator(clazz));
        }
        return this.fStandardLocationProcessors;
    }

    /**
     * Creates one AfterMemberDefinitionLocator per explicit immediate variable or function of the
     * target class, in source order. Because the members are sorted ascending, the last member
     * that starts before fReferenceOffset wins as the default. For example, with members at 100,
     * 250 and 400 and a reference offset of 300, the default becomes the locator after the member
     * at 250. An unresolvable class yields an immutable empty list.
     */
    public List<FunctionLocationProcessor> getLocalInsertLocators() {
        if (this.fLocalLocationProcessors == null) {
            final List<FunctionLocationProcessor> emptyResult;
            synchronized (CMFactory.getLockObject()) {
                final IClassDefinition clazz = (IClassDefinition) this.fTargetClass.resolveLink();
                if (clazz != null) {
                    final ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(clazz, ASDefinitionFilter.ClassificationValue.VARIABLES_AND_FUNCTIONS, true);
                    final IDefinition[] localDefs = MemberedDefinitionUtils.getAllMembers(clazz, CodeModelSupport.findCompilerProjectForDefinition(clazz), filter);
                    // Sorting by start offset keeps the locators in source order and makes the
                    // default-selection loop end on the nearest preceding member.
                    Arrays.sort(localDefs, new Comparator<IDefinition>() {
                        @Override
                        public int compare(final IDefinition o1, final IDefinition o2) {
                            return o1.getStart() - o2.getStart();
                        }
                    });
                    this.fLocalLocationProcessors = new ArrayList<FunctionLocationProcessor>(localDefs.length);
                    // In an MXML document only members lying wholly inside an inline script block
                    // are offered as locations; members declared elsewhere in the markup are
                    // skipped.
                    if ((Object) this.fModel instanceof MXMLDocument) {
                        final ArrayList<Region> scriptTagOffsets = this.getAllScriptTagOffsets();
                        for (final IDefinition def : localDefs) {
                            final AfterMemberDefinitionLocator locator = new AfterMemberDefinitionLocator(def);
                            if (!def.isImplicit() && this.isInsideScript(def, scriptTagOffsets)) {
                                this.fLocalLocationProcessors.add(locator);
                                // Members at or after the reference offset are still offered as
                                // locations but cannot become the default.
                                if (def.getStart() >= this.fReferenceOffset) {
                                    continue;
                                }
                                this.fDefaultLocation = locator;
                            }
                        }
                    }
                    else {
                        for (final IDefinition def : localDefs) {
                            final AfterMemberDefinitionLocator locator = new AfterMemberDefinitionLocator(def);
                            if (!def.isImplicit()) {
                                this.fLocalLocationProcessors.add(locator);
                                if (def.getStart() >= this.fReferenceOffset) {
                                    continue;
                                }
                                this.fDefaultLocation = locator;
                            }
                        }
                    }
                    return this.fLocalLocationProcessors;
                }
                emptyResult = Collections.emptyList();
            }
            return emptyResult;
        }
        return this.fLocalLocationProcessors;
    }

    /**
     * Both the start and the end of the definition must fall strictly inside the same region; a
     * member touching a region boundary does not count.
     */
    private boolean isInsideScript(final IDefinition def, final ArrayList<Region> scriptTagOffsets) {
        for (final Region r : scriptTagOffsets) {
            if (r.contains(def.getStart()) && r.contains(def.getEnd())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first tag unit as the document root and scans only its direct children for open,
     * non-empty script tags without a source attribute. For each one it records the span from the
     * end of the opening tag to the start of the matching end tag. It returns null when the
     * document has no tag unit at all.
     */
    private ArrayList<Region> getAllScriptTagOffsets() {
        assert (Object) this.fModel instanceof MXMLDocument;
        final MXMLDocument doc = (MXMLDocument) (Object) this.fModel;
        final MXMLData data = doc.getMXMLData();
        // The script tag name is built with the document's own prefix, so the comparison below
        // matches the prefixed name as written in the source.
        final String scriptTagPrefixedName = doc.buildTagName(doc.getCoreMXMLLanguage().resolveScript());
        IMXMLTagData root = null;
        IMXMLUnitData[] units;
        for (int length = (units = data.getUnits()).length, i = 0; i < length; ++i) {
            final IMXMLUnitData unit = units[i];
            if (unit.isTag()) {
                root = (IMXMLTagData) unit;
                break;
            }
        }
        if (root == null) {
            return null;
        }
        final IMXMLTagData[] children = ((MXMLTagData)root).getChildren(false);
        final ArrayList<Region> scriptTags = new ArrayList<Region>();
        for (int j = 0; j < children.length; ++j) {
            final IMXMLTagData tag = children[j];
            // Self-closing script tags and tags that name a source attribute have no inline body,
            // so they contribute no region.
            if (tag.isOpenAndNotEmptyTag() && tag.getName().equals(scriptTagPrefixedName) && tag.getRawAttributeValue("source") == null) {
                final IMXMLTagData endTag = tag.findMatchingEndTag();
                final Region region = new Region(tag.getEnd(), endTag.getStart());
                scriptTags.add(region);
            }
        }
        return scriptTags;
    }

    /**
     * When no default exists yet, the standard locators run first and set the last-member locator,
     * and then the local locators may replace it with the member just before the reference offset.
     */
    public FunctionLocationProcessor getDefaultInsertLocator() {
        if (this.fDefaultLocation == null) {
            this.getStandardInsertLocators();
            this.getLocalInsertLocators();
        }
        return this.fDefaultLocation;
    }

    /**
     * Adds to methodsToImplement each immediate function of the interface that is not a
     * constructor, cast function or implicit member and is not already in implementedFunctions;
     * inherited interface members are handled when the caller reaches the extended interfaces.
     */
    private void filterImplementedFunction(final IInterfaceDefinition candidateInterface, final Set<IFunctionDefinition> implementedFunctions, final List<IFunctionDefinition> methodsToImplement) {
        final ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(candidateInterface, ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
        final IDefinition[] functions = MemberedDefinitionUtils.getAllMembers(candidateInterface, CodeModelSupport.findCompilerProjectForDefinition(candidateInterface), filter);
        for (final IDefinition def : functions) {
            if (def instanceof IFunctionDefinition) {
                final IFunctionDefinition function = (IFunctionDefinition) def;
                final boolean isInScopeFunction = !function.isConstructor() && !function.isCastFunction() && !function.isImplicit();
                if (isInScopeFunction && !implementedFunctions.contains(function)) {
                    methodsToImplement.add(function);
                }
            }
        }
    }

    /**
     * Runs in two phases. First it walks the implemented interfaces breadth-first and gives each
     * interface the list of its own methods. Then it walks the class ancestry, removes interface
     * methods that some class already implements, marks whole override chains as taken, and
     * records each remaining overridable function under the ancestor that declares it. The result
     * holds the non-empty interface nodes sorted by name, followed by class nodes in ancestry
     * order.
     */
    private OverrideMethodsProcessorNode[] computeOverrideImplementMethods(final IClassDefinition clazz) {
        final Set<IFunctionDefinition> functionsToOverride = new HashSet<IFunctionDefinition>();
        final Set<IFunctionDefinition> functionsToImplement = new HashSet<IFunctionDefinition>();
        final Map<IInterfaceDefinition, List<IFunctionDefinition>> interfacesWithMethodsToImplement = new HashMap<IInterfaceDefinition, List<IFunctionDefinition>>();
        final Map<IClassDefinition, List<IFunctionDefinition>> classesWithMethodsToOverride = new HashMap<IClassDefinition, List<IFunctionDefinition>>();
        final RecursionGuard g = new RecursionGuard();
        final Queue<IInterfaceDefinition> interfaceQueue = new LinkedList<IInterfaceDefinition>();
        IInterfaceDefinition[] interfaces;
        for (int length = (interfaces = clazz.resolveImplementedInterfaces(CodeModelSupport.findCompilerProjectForDefinition(clazz))).length, i = 0; i < length; ++i) {
            final IInterfaceDefinition inf = interfaces[i];
            interfaceQueue.add(inf);
        }
        while (!interfaceQueue.isEmpty()) {
            final IInterfaceDefinition inf = interfaceQueue.remove();
            // The map doubles as the visited set, so an interface reached through several paths is
            // processed once and the queue drains even for diamond-shaped hierarchies.
            if (!interfacesWithMethodsToImplement.containsKey(inf)) {
                final List<IFunctionDefinition> methodsToImplement = new LinkedList<IFunctionDefinition>();
                interfacesWithMethodsToImplement.put(inf, methodsToImplement);
                this.filterImplementedFunction(inf, functionsToImplement, methodsToImplement);
                IInterfaceDefinition[] baseInterfaceDefinitions;
                for (int length2 = (baseInterfaceDefinitions = inf.resolveExtendedInterfaces(CodeModelSupport.findCompilerProjectForDefinition(inf))).length, j = 0; j < length2; ++j) {
                    final IInterfaceDefinition baseInf = baseInterfaceDefinitions[j];
                    interfaceQueue.add(baseInf);
                }
            }
        }
        ASDefinitionFilter filter = null;
        IDefinition[] functions = null;
        IClassDefinition[] classHierarchy;
        // The ancestry can include the target class itself; its functions still clear interface
        // methods and mark override chains, but the check near the end keeps them out of the
        // result.
        for (int length3 = (classHierarchy = clazz.resolveAncestry(CodeModelSupport.findCompilerProjectForDefinition(clazz))).length, k = 0; k < length3; ++k) {
            final IClassDefinition candidateClass = classHierarchy[k];
            filter = ASDefinitionFilter.createImmediateMemberFilter(candidateClass, ASDefinitionFilter.ClassificationValue.FUNCTIONS, true);
            functions = MemberedDefinitionUtils.getAllMembers(candidateClass, CodeModelSupport.findCompilerProjectForDefinition(candidateClass), filter);
            for (final IDefinition def : functions) {
                if (def instanceof IFunctionDefinition) {
                    final IFunctionDefinition function = (IFunctionDefinition) def;
                    // Only functions a subclass could override are considered: not final, not
                    // static, not private, and not a constructor, cast function or implicit
                    // member.
                    final boolean isInScopeFunction = !function.hasModifier(ASModifier.FINAL) && !function.hasModifier(ASModifier.STATIC) && !function.isPrivate() && !function.isConstructor() && !function.isCastFunction() && !function.isImplicit();
                    if (isInScopeFunction) {
                        // A function passes if it has a namespace and is not internal, or if its
                        // class is in the target's package; this keeps internal members of classes
                        // in other packages out of the list.
                        if ((CodeModelSupport.getNamespace(function) != null && !function.isInternal()) || candidateClass.getPackageName().equals(clazz.getPackageName())) {
                            final INamespaceDefinition namespace = function.resolveNamespace(CodeModelSupport.findCompilerProjectForDefinition(function));
                            if (namespace != null) {
                                // functions in local or class-member namespaces are skipped
                                switch (namespace.getNamespaceClassification()) {
                                    case LOCAL:
                                    case CLASS_MEMBER: {
                                        continue;
                                    }
                                }
                            }
                            // Skips functions already taken as an interface implementation or as
                            // part of an override chain. When a class is walked before the
                            // ancestor whose function it overrides, the ancestor's version is
                            // already in functionsToOverride and is not listed again.
                            if (!functionsToImplement.contains(function) && !functionsToOverride.contains(function)) {
                                // Either way only the interface lists shrink. A function that is
                                // not itself an implementation is matched by name against the
                                // target's interfaces, while one that is an implementation clears
                                // the exact interface function it resolves to.
                                if (!function.isImplementation(CodeModelSupport.findCompilerProjectForDefinition(function))) {
                                    this.isMethodImplmentation(clazz, interfacesWithMethodsToImplement, function);
                                }
                                else {
                                    this.cleanupInterfaceMethod(functionsToImplement, interfacesWithMethodsToImplement, function);
                                }
                                // Walks up the override chain from this function until it reaches
                                // a link that does not override, adding each link to
                                // functionsToOverride so that none of them is offered again from a
                                // higher ancestor.
                                if (function.isOverride()) {
                                    IFunctionDefinition targetFunction = function;
                                    while (targetFunction != null) {
                                        functionsToOverride.add(targetFunction);
                                        if (targetFunction.isImplementation(CodeModelSupport.findCompilerProjectForDefinition(targetFunction))) {
                                            // Passes the current link of the chain, so the
                                            // interface method that this link implements is
                                            // cleaned up.
                                            this.cleanupInterfaceMethod(functionsToImplement, interfacesWithMethodsToImplement, targetFunction);
                                        }
                                        if (!targetFunction.isOverride()) {
                                            targetFunction = null;
                                        }
                                        else {
                                            targetFunction = targetFunction.resolveOverriddenFunction(CodeModelSupport.findCompilerProjectForDefinition(targetFunction));
                                        }
                                    }
                                }
                                // Functions declared by the target class itself are never offered,
                                // because the class already defines them.
                                if (!candidateClass.equals(clazz)) {
                                    List<IFunctionDefinition> methodList = classesWithMethodsToOverride.get(candidateClass);
                                    if (methodList == null) {
                                        methodList = new LinkedList<IFunctionDefinition>();
                                        classesWithMethodsToOverride.put(candidateClass, methodList);
                                    }
                                    methodList.add(function);
                                }
                            }
                        }
                    }
                }
            }
        }
        final List<OverrideMethodsProcessorNode> results = new ArrayList<OverrideMethodsProcessorNode>(interfacesWithMethodsToImplement.size() + classesWithMethodsToOverride.size());
        for (final Map.Entry<IInterfaceDefinition, List<IFunctionDefinition>> e : interfacesWithMethodsToImplement.entrySet()) {
            // An interface whose methods were all removed as already implemented produces no node.
            if (!e.getValue().isEmpty()) {
                results.add(this.createNode((ITypeDefinition) e.getKey(), e.getValue()));
            }
        }
        // Sorted before the class nodes are appended, so alphabetical order applies only to the
        // interface nodes.
        Collections.sort(results, OverrideMethodsProcessor.NODE_SORTER);
        IClassDefinition[] ancestry;
        // Ancestry is resolved again only to append the class nodes in ancestry order, since the
        // HashMap holding them keeps no order; ancestors with no collected functions are skipped.
        for (int length4 = (ancestry = clazz.resolveAncestry(CodeModelSupport.findCompilerProjectForDefinition(clazz))).length, l = 0; l < length4; ++l) {
            final IClassDefinition ancestor = ancestry[l];
            if (classesWithMethodsToOverride.containsKey(ancestor)) {
                results.add(this.createNode(ancestor, classesWithMethodsToOverride.get(ancestor)));
            }
        }
        return results.toArray(new OverrideMethodsProcessorNode[0]);
    }

    /**
     * Only public functions are checked. matchFunction finds a same-named member of the matching
     * accessor kind among the target's implemented interfaces, and that member is removed from its
     * interface's list. Unlike cleanupInterfaceMethod, this does not add anything to
     * functionsToImplement.
     */
    private void isMethodImplmentation(final IClassDefinition clazz, final Map<IInterfaceDefinition, List<IFunctionDefinition>> interfacesWithMethodsToImplement, final IFunctionDefinition function) {
        if (function.isPublic()) {
            final IFunctionDefinition funImpl = this.matchFunction(function, clazz);
            if (funImpl == null) {
                return;
            }
            // The declaring interface is the map key; interfaces outside the map are left
            // untouched.
            final IInterfaceDefinition i = (IInterfaceDefinition) funImpl.getAncestorOfType(IInterfaceDefinition.class);
            if (interfacesWithMethodsToImplement.containsKey(i)) {
                interfacesWithMethodsToImplement.get(i).remove(funImpl);
            }
        }
    }

    /**
     * Picks the member kind from the function: SETTERS for a setter, GETTERS for a getter,
     * ACCESSORS if it is both, otherwise FUNCTIONS. It then asks each directly implemented
     * interface of the class, in declaration order, for a member with the same base name using an
     * inherited-member filter. The first result that is a function wins, and null is returned when
     * none matches.
     */
    private IFunctionDefinition matchFunction(final IFunctionDefinition func, final IClassDefinition clazz) {
        ASDefinitionFilter.ClassificationValue cValue = ASDefinitionFilter.ClassificationValue.FUNCTIONS;
        if ((func instanceof ISetterDefinition)) {
            cValue = ASDefinitionFilter.ClassificationValue.SETTERS;
        }
        else if ((func instanceof IGetterDefinition)) {
            cValue = ASDefinitionFilter.ClassificationValue.GETTERS;
        }
        // Placed after the if/else so a definition that is both a getter and a setter ends with
        // ACCESSORS rather than the setter-only value.
        if ((func instanceof ISetterDefinition) && (func instanceof IGetterDefinition)) {
            cValue = ASDefinitionFilter.ClassificationValue.ACCESSORS;
        }
        final RecursionGuard g = new RecursionGuard();
        final IInterfaceDefinition[] interfaceDefinitions = clazz.resolveImplementedInterfaces(CodeModelSupport.findCompilerProjectForDefinition(clazz));
        for (int i = 0; i < interfaceDefinitions.length; ++i) {
            final ASDefinitionFilter fil = ASDefinitionFilter.createInheritedMemberFilter(interfaceDefinitions[i], cValue, false);
            final IDefinition names = MemberedDefinitionUtils.getMemberByName(interfaceDefinitions[i], CodeModelSupport.findCompilerProjectForDefinition(interfaceDefinitions[i]), func.getBaseName(), fil);
            if (names != null && names instanceof IFunctionDefinition) {
                return (IFunctionDefinition) names;
            }
        }
        return null;
    }

    /**
     * The caller calls this only when isImplementation is true, so a resolved interface function
     * is expected. That function is recorded so later ancestors skip it and is removed from its
     * interface's pending list.
     */
    private void cleanupInterfaceMethod(final Set<IFunctionDefinition> functionsToImplement, final Map<IInterfaceDefinition, List<IFunctionDefinition>> interfacesWithMethodsToImplement, final IFunctionDefinition function) {
        final IFunctionDefinition funImpl = function.resolveImplementedFunction(CodeModelSupport.findCompilerProjectForDefinition(function));
        functionsToImplement.add(funImpl);
        final IInterfaceDefinition i = (IInterfaceDefinition) funImpl.getAncestorOfType(IInterfaceDefinition.class);
        if (interfacesWithMethodsToImplement.containsKey(i)) {
            interfacesWithMethodsToImplement.get(i).remove(funImpl);
        }
    }

    /**
     * Wraps the type and each function in an ASDefinition and sorts the methods by short name; for
     * example, functions named update and init come out as init, update.
     */
    private OverrideMethodsProcessorNode createNode(final ITypeDefinition type, final List<IFunctionDefinition> functions) {
        final ASDefinition definition = new ASDefinition(type);
        final ASDefinition methodDefinitions[] = new ASDefinition[functions.size()];
        for (int i = 0; i < functions.size(); ++i) {
            methodDefinitions[i] = new ASDefinition(functions.get(i));
        }
        Arrays.sort(methodDefinitions, OverrideMethodsProcessor.DEFINITION_NAME_SORTER);
        return new OverrideMethodsProcessorNode(definition, methodDefinitions);
    }

    /**
     * Joins a rewrite session that is already active and leaves it for its owner to stop;
     * otherwise it starts a sequential session itself and stops it in the finally block. Null
     * entries and links that do not resolve to a function are skipped silently. Edit errors are
     * logged rather than thrown, and edits already applied before a failure stay in the document.
     * The model must implement IDocumentExtension4.
     */
    public void addMethods(final ASDefinition[] selectedMethods, final FunctionLocationProcessor locator, final boolean generateSuperCall) {
        assert selectedMethods != null && locator != null;
        final IDocumentExtension4 docEx = (IDocumentExtension4) this.fModel;
        DocumentRewriteSession activeRewriteSession = docEx.getActiveRewriteSession();
        boolean singleSession = true;
        if (activeRewriteSession == null) {
            activeRewriteSession = docEx.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            singleSession = false;
        }
        try {
            final List<IFunctionDefinition> fnsToOverrideAndImplement = new ArrayList<IFunctionDefinition>(selectedMethods.length);
            synchronized (CMFactory.getLockObject()) {
                ASDefinition[] array;
                for (int length = (array = selectedMethods).length, i = 0; i < length; ++i) {
                    final ASDefinition asDef = array[i];
                    if (asDef != null) {
                        final IDefinitionLink definitionLink = asDef.getDefinitionLink();
                        final IDefinition d = definitionLink.resolveLink();
                        if (d != null && d instanceof IFunctionDefinition) {
                            fnsToOverrideAndImplement.add((IFunctionDefinition) d);
                        }
                    }
                }
                this.applyChanges(fnsToOverrideAndImplement, locator, generateSuperCall);
            }
        }
        catch (MalformedTreeException e) {
            ActionScriptPlugin.log("Error during override/implement methods", e);
        }
        catch (BadLocationException e2) {
            ActionScriptPlugin.log("Error during override/implement methods", e2);
        }
        finally {
            if (!singleSession) {
                docEx.stopRewriteSession(activeRewriteSession);
            }
        }
    }

    /**
     * Template building comes first because it collects the namespaces and types to import. The
     * imports are inserted next and the function templates after them, all with the target class's
     * start offset as the reference position.
     */
    private void applyChanges(final List<IFunctionDefinition> fnsToOverrideAndImplement, final FunctionLocationProcessor locator, final boolean generateSuperCall) throws MalformedTreeException, BadLocationException {
        final List<IFunctionTemplateElement> funcElements = new LinkedList<IFunctionTemplateElement>();
        // Collects the namespace and type definitions referenced by the generated signatures; each
        // one later gets an import for its qualified name.
        final Set<IDefinition> alreadyIncludedFiles = new HashSet<IDefinition>();
        // Supplies the project used to resolve parameter, element and return types.
        final ASDefinitionCache definitionCache = new ASDefinitionCache();
        int insertOffset = 0;
        synchronized (CMFactory.getLockObject()) {
            final IClassDefinition targetClass = (IClassDefinition) this.fTargetClass.resolveLink();
            insertOffset = targetClass.getStart();
        }
        // One UserTypeOrQualifedNameProvider is shared by every generated function element.
        final ITypeNameProvider taProvider = new UserTypeOrQualifedNameProvider();
        for (final IFunctionDefinition function : fnsToOverrideAndImplement) {
            final IFunctionTemplateElement funcElement = this.createTemplateElement(function, alreadyIncludedFiles, definitionCache, generateSuperCall);
            funcElement.setTypeNameProvider(taProvider);
            funcElements.add(funcElement);
        }
        this.applyImportEdits(alreadyIncludedFiles, insertOffset);
        final ReplaceEdit fnEdit = this.fModel.insertFunctionTemplates(funcElements, insertOffset, locator);
        fnEdit.apply(this.fModel);
        // Picks the MXML or ActionScript auto-indenter from the document type and reindents every
        // line from the start to the exclusive end of the inserted text.
        final Object autoIndent = ((Object) this.fModel instanceof MXMLDocument) ? new MXMLAutoIndent() : new ASAutoIndent();
        final int startLine = this.fModel.getLineOfOffset(fnEdit.getOffset());
        final int endLine = this.fModel.getLineOfOffset(fnEdit.getExclusiveEnd());
        ((BaseAutoIndent) autoIndent).correctIndentation(this.fModel, startLine, endLine);
        // Runs after the insert so that the imports added one by one above are tidied along with
        // the new code.
        this.fModel.organizeImports(false);
    }

    /**
     * Each import edit is applied at once, so every later import is built against the already
     * updated document. The set is a HashSet, so the order of insertion is not defined. A null
     * result from buildInsertImport means no edit is made for that name.
     */
    private void applyImportEdits(final Set<IDefinition> alreadyIncludedFiles, final int insertOffset) throws MalformedTreeException, BadLocationException {
        for (final IDefinition d : alreadyIncludedFiles) {
            final String fileName = d.getQualifiedName();
            final AutoInsertData buildImportStatement = this.fModel.buildInsertImport(fileName, insertOffset, true);
            if (buildImportStatement != null) {
                final InsertEdit e = new InsertEdit(buildImportStatement.getOffset(), buildImportStatement.getText());
                e.apply(this.fModel);
            }
        }
    }

    /**
     * Fills an override template with the getter and setter flags, name, namespace, override
     * keyword, arguments, return element and body. It also adds to alreadyIncludedFiles every
     * namespace and type the signature needs imported.
     */
    private IFunctionTemplateElement createTemplateElement(final IFunctionDefinition function, final Set<IDefinition> alreadyIncludedFiles, final ASDefinitionCache definitionCache, final boolean generateSuperCall) {
        final IFunctionTemplateElement funcElement = this.fModel.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.override");
        funcElement.setIsGetter((function instanceof IGetterDefinition));
        funcElement.setIsSetter((function instanceof ISetterDefinition));
        funcElement.setName(function.getBaseName());
        funcElement.setNamespace(CodeModelSupport.getNamespace(function));
        INamespaceDefinition ns = null;
        // A namespace outside the built-in set is resolved, recorded for import, and later used to
        // qualify the super call, as in super.ns::name.
        if (!INamespaceConstants.BUILTINS_SET.contains(CodeModelSupport.getNamespace(function))) {
            ns = function.resolveNamespace(CodeModelSupport.findCompilerProjectForDefinition(function));
            if (ns != null) {
                ((Set) alreadyIncludedFiles).add(ns);
            }
        }
        final IClassDefinition parentClass = (IClassDefinition) function.getAncestorOfType(IClassDefinition.class);
        // A function whose enclosing class is Object, or that has no enclosing class, is generated
        // without the override flag.
        if (parentClass != null && !parentClass.getQualifiedName().equals(ITypeConstants.Object)) {
            funcElement.setIsOverride(true);
        }
        IParameterDefinition[] arguments;
        // Each parameter keeps its display type, resolved type, rest marker and default value;
        // resolved types are recorded for import.
        for (int length = (arguments = function.getParameters()).length, i = 0; i < length; ++i) {
            final IParameterDefinition arg = arguments[i];
            final ITypeDefinition argumentType = arg.resolveType(definitionCache.getProject());
            final String argumentStringType = arg.getTypeAsDisplayString();
            final String argumentName = arg.getBaseName();
            final ArgumentElement argument = new ArgumentElement(argumentName, argumentStringType, argumentType);
            if (arg.isRest()) {
                argument.setIsRESTStyle(true);
            }
            if (CodeModelSupport.getDefaultValue(arg) != null) {
                argument.setDefaultValue(CodeModelSupport.getDefaultValue(arg));
            }
            funcElement.addArgument(argument);
            if (argumentType != null) {
                alreadyIncludedFiles.add(argumentType);
                // Follows collection element types through each ITypedClass level and records each
                // one for import. A type that does not resolve is not added.
                for (ITypeDefinition type = argumentType; type instanceof IAppliedVectorDefinition; ) {
                    type = ((IAppliedVectorDefinition)type).resolveElementType(definitionCache.getProject());
                    if (type != null) {
                        alreadyIncludedFiles.add(type);
                    }
                }
            }
        }
        final ITypeDefinition type2 = function.resolveReturnType(definitionCache.getProject());
        // A getter named parentApplication always gets Object as its return type with no resolved
        // type, whatever it declares.
        if ((function instanceof IGetterDefinition) && function.getBaseName().equals("parentApplication")) {
            funcElement.setReturnElement(new ReturnElement(ITypeConstants.Object, null));
        }
        else {
            funcElement.setReturnElement(new ReturnElement(function.getReturnTypeAsDisplayString(), type2));
        }
        // The return type and its nested vector element types are recorded for import in the same
        // way as the parameter types.
        if (type2 != null) {
            alreadyIncludedFiles.add(type2);
            for (ITypeDefinition type3 = type2; type3 instanceof IAppliedVectorDefinition; ) {
                type3 = ((IAppliedVectorDefinition)type3).resolveElementType(definitionCache.getProject());
                if (type3 != null) {
                    alreadyIncludedFiles.add(type3);
                }
            }
        }
        boolean isVoidReturnType = false;
        final String shortReturnType = function.getReturnTypeAsDisplayString();
        // Void is detected by comparing the display string of the return type with the void
        // keyword.
        if (shortReturnType.equals(IASKeywordConstants.VOID)) {
            isVoidReturnType = true;
        }
        // A super call is generated only when requested and the function is not an interface
        // member, since an interface method has no super body. The getter form is "return
        // super.name;" and the setter form is "super.name = value;". A method becomes "return
        // super.name(a, b);", or drops the return when it is void. A custom namespace inserts
        // "ns::" after "super.".
        if (generateSuperCall && !function.getFunctionClassification().equals(IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER)) {
            final StringBuilder bodyBuilder = new StringBuilder();
            if ((function instanceof IGetterDefinition)) {
                bodyBuilder.append(String.valueOf(IASKeywordConstants.RETURN) + " " + IASKeywordConstants.SUPER + ".");
                if (ns != null) {
                    bodyBuilder.append(String.valueOf(ns.getBaseName()) + "::");
                }
                bodyBuilder.append(String.valueOf(function.getBaseName()) + ";");
            }
            else if ((function instanceof ISetterDefinition)) {
                bodyBuilder.append(String.valueOf(IASKeywordConstants.SUPER) + ".");
                if (ns != null) {
                    bodyBuilder.append(String.valueOf(ns.getBaseName()) + "::");
                }
                bodyBuilder.append(String.valueOf(function.getBaseName()) + " = " + this.getArgumentSignature(function) + ";");
            }
            else {
                if (!isVoidReturnType && shortReturnType != null) {
                    bodyBuilder.append(String.valueOf(IASKeywordConstants.RETURN) + " ");
                }
                bodyBuilder.append(String.valueOf(IASKeywordConstants.SUPER) + ".");
                if (ns != null) {
                    bodyBuilder.append(String.valueOf(ns.getBaseName()) + "::");
                }
                bodyBuilder.append(String.valueOf(function.getBaseName()) + this.getArgumentSignature(function) + ";");
            }
            funcElement.setBody(bodyBuilder.toString());
        }
        else if (!isVoidReturnType) {
            String defaultReturn = IASKeywordConstants.NULL;
            if (type2 != null) {
                if (OverrideMethodsProcessor.NUMBER_SET.contains(type2.getBaseName())) {
                    defaultReturn = "0";
                }
                else if (OverrideMethodsProcessor.BOOLEAN_SET.contains(type2.getBaseName())) {
                    defaultReturn = IASKeywordConstants.FALSE;
                }
            }
            funcElement.setBody(String.valueOf(IASKeywordConstants.RETURN) + " " + defaultReturn + ";");
        }
        return funcElement;
    }

    /**
     * Joins the parameter names with ", " and wraps them in parentheses except for setters, where
     * the bare name is the right-hand side of an assignment. For example, parameters x and y give
     * "(x, y)", a setter with parameter value gives "value", and no parameters give "()".
     */
    private String getArgumentSignature(final IFunctionDefinition iFunc) {
        final StringBuilder sb = new StringBuilder();
        if (!(iFunc instanceof ISetterDefinition)) {
            sb.append("(");
        }
        final IVariableDefinition[] variables = iFunc.getParameters();
        if (variables != null && variables.length > 0) {
            for (int i = 0; i < variables.length; ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(variables[i].getBaseName());
            }
        }
        if (!(iFunc instanceof ISetterDefinition)) {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * An open interval of document offsets; for example, Region(10, 50) contains 11 through 49 but
     * not 10 or 50.
     */
    class Region {
        int fStart;
        int fEnd;

        Region(final int start, final int end) {
            this.fStart = start;
            this.fEnd = end;
        }

        boolean contains(final int pos) {
            return this.fStart < pos && this.fEnd > pos;
        }
    }

    /**
     * Pairs one interface or ancestor class with its name-sorted method definitions. Only the
     * processor can create nodes, through its private constructor, and getMethods hands out the
     * internal array itself.
     */
    public static class OverrideMethodsProcessorNode
    {
        private final ASDefinition fDefinition;
        private final ASDefinition[] fMethods;

        private OverrideMethodsProcessorNode(final ASDefinition def, final ASDefinition[] methods) {
            this.fDefinition = def;
            this.fMethods = methods;
        }

        public ASDefinition getType() {
            return this.fDefinition;
        }

        public ASDefinition[] getMethods() {
            return this.fMethods;
        }
    }
}
