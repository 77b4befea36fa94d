/*
 * Represents one MXML content-assist entry (a tag, attribute, event, style, effect, state, value
 * or template) with its label, replacement text, icon and optional documentation comment. The
 * constructor fixes the label, text and kind, and setDefinition then fills in details from a
 * code-model definition: whether a class tag is recommended, which tag to suggest instead, and
 * which other prefixed names should also count as matches. During filtering, validate and matches
 * flag entries that match only through the no-prefix matcher or an equivalent name as potential
 * matches, which changes both the sort key and the styled label. apply performs the replacement
 * inside a rewrite session and, when setShouldAddXMLNS was called, also inserts an xmlns
 * declaration, asking the user to pick a namespace when several are possible. The documentation
 * shown beside the list comes from the stored comment or, for tags, is looked up lazily through
 * the tag's class.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IMetadataDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.asdoc.ASDocCommentBuilder;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInput;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistDelegate;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.PrefixCompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ObjectLabelProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLCompositeFlexNameMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Extension5 supplies the monitor-aware documentation lookup and the custom information control,
 * and Extension6 supplies the styled label used in place of the plain display string.
 */
public class MXMLCompletionProposal extends FlexCompletionProposal implements ICompletionProposalExtension5,
        ICompletionProposalExtension6
{

    /**
     * Broad category of the proposal, passed to the constructor; STATE is the only value acted on
     * here, giving the label a fixed "State" container text.
     */
    public enum HintClassification
    {
        MAPPED_TAG, LANGUAGE_TAG, UNMAPPED_TAG, PROPERTY, SPECIAL, ILLEGAL, STATE, TEMPLATES
    }

    /**
     * Kind of item proposed; each constant pairs a name with an icon that is looked up once when
     * the enum is initialised, and the constructor copies that icon into the proposal's image.
     */
    public enum HintType
    {
        TAG("tag", FlexImageDatabase.get("mxmlTag")), //$NON-NLS-1$ //$NON-NLS-2$
        EVENT("event", FlexImageDatabase.get("event")), //$NON-NLS-1$ //$NON-NLS-2$
        STYLE("style", FlexImageDatabase.get("cssProp")), //$NON-NLS-1$ //$NON-NLS-2$
        EFFECT("effect", FlexImageDatabase.get("effect")), //$NON-NLS-1$ //$NON-NLS-2$
        STATE("state", FlexImageDatabase.get("state")), //$NON-NLS-1$ //$NON-NLS-2$
        PROPERTY("otherAttribute", FlexImageDatabase.get("fieldPublic")), //$NON-NLS-1$ //$NON-NLS-2$
        PROPERTY_VALUE("attributeValue", FlexImageDatabase.get("value")), //$NON-NLS-1$ //$NON-NLS-2$
        EVENT_HANDLER("eventHandler", FlexImageDatabase.get("event")), //$NON-NLS-1$ //$NON-NLS-2$
        TEMPLATES("templates", FlexImageDatabase.get("template")); //$NON-NLS-1$ //$NON-NLS-2$

        private String fName;
        private Image fIcon;

        /**
         * Tests the adapter against the event, style and effect attribute interfaces and then tag
         * information, in that order, so an adapter implementing several of them takes the first
         * match; anything else, including null, for which every instanceof test fails, becomes
         * PROPERTY.
         */
        public static HintType valueOf( ITagAdapter tagAttribute )
        {
            if (tagAttribute instanceof ITagEventAttribute)
            {
                return HintType.EVENT;
            }
            else if (tagAttribute instanceof ITagStyleAttribute)
            {
                return HintType.STYLE;
            }
            else if (tagAttribute instanceof ITagEffectAttribute)
            {
                return HintType.EFFECT;
            }
            else if (tagAttribute instanceof ITagInformation)
            {
                return HintType.TAG;
            }

            return HintType.PROPERTY;
        }

        HintType(String name, Image icon)
        {
            fName = name;
            fIcon = icon;
        }

        public String getName()
        {
            return fName;
        }

        public Image getIcon()
        {
            return fIcon;
        }
    }

    /**
     * Set by setShouldAddXMLNS, narrowed by mergeXMLNSInfo (it stays true only if both proposals
     * want it), and read by apply to decide whether an xmlns declaration is inserted.
     */
    protected boolean fAddXMLNS = false;

    /**
     * Prefix written into the inserted xmlns declaration, and also used to register the candidate
     * namespaces before looking up a tag's documentation.
     */
    private String fPrefix = null;

    private HintClassification fClassification;
    private HintType fType;
    private IDefinitionComment fComment;
    /**
     * Suffix appended to the label after the display string, such as a variable's type signature
     * or " : Color" for a style whose type displays as Color.
     */
    private String fTypeInfo = null;
    /**
     * Starts true so that proposals never given a class definition are drawn in the normal style;
     * setDefinition may clear it and later restore it when no alternative tag can be named.
     */
    private boolean fRecommended = true;
    /**
     * Set for classes to the short name followed by the qualified name, or for manual namespaces
     * to the local part of the label; getQualifiedName falls back to the display string while it
     * is null.
     */
    private String fQualifiedName;
    /**
     * Set only when a "use instead" tag is named, as that tag + "a" + this label, so that, for
     * example, "s:Button" + "a" + "mx:Button" becomes the sort key "Buttonamx:Button-s", which
     * sorts just after the recommended "Button-s" because '-' orders before 'a'.
     */
    private String fSortString;
    /**
     * Candidate namespaces for the xmlns declaration; null or empty means there is nothing to
     * insert, one entry is used directly, and several make getXMLNS ask the user.
     */
    private String[] fXMLNamespaces = null;
    /**
     * Text shown greyed after " - " in the label: a package name, a "use instead" or "not
     * optimized" message, the owning type, a namespace, or "State".
     */
    private String fContainer;
    private MXMLVersion fMXMLVersion;
    private boolean fFirst = false; // some hints may appear first in the list instead of in alphabetical order
    /**
     * Set during filtering when the entry matches only without its prefix or through one of
     * fOtherMatches; nothing in this class clears it once it has been set, and it pushes the sort
     * key to the end and switches the label to the potential-match layout.
     */
    private boolean fPotentialMatch = false;
    /**
     * Filled by setDefinition with "prefix:name" strings, tested in insertion order by matches; it
     * stays null unless some class names this one as its alternative.
     */
    private List<String> fOtherMatches = null; // alternate ways of having this match
    /**
     * Copied from the recommendation check in setDefinition; a recommended but discouraged class
     * still gets the greyed label and the "not optimized" container text.
     */
    private boolean fDiscouraged = false;

    /**
     * The name argument becomes the visible label and text becomes the inserted replacement; the
     * hint type supplies the icon, and auto-insertion is switched off for every proposal built
     * here.
     */
    public MXMLCompletionProposal(MXMLVersion version, String name, String text, HintClassification type,
            HintType hintType)
    {
        fDisplayString = name;
        fReplacementString = text;
        fClassification = type;
        fType = hintType;
        fImage = hintType.fIcon;
        fIsAutoInsertable = false;
        fMXMLVersion = version;

        if (type == HintClassification.STATE)
        {
            fContainer = "State"; //$NON-NLS-1$
        }
    }

    /**
     * Meaningful only after validate or matches has run against the current filter, because those
     * methods are what set the flag.
     */
    public boolean isPotentialMatch()
    {
        return fPotentialMatch;
    }

    /**
     * The given completion proposal should appear first in the content assist list
     */
    public void setShouldAppearFirst( boolean value )
    {
        fFirst = value;
    }

    /**
     * Whether this completion proposal should appear first in the content assist list
     */
    public boolean shouldAppearFirst()
    {
        return fFirst;
    }

    /**
     * Returns the replacement text, not the label, so a proposal whose label differs from what it
     * inserts is named by what it inserts.
     */
    public String getName()
    {
        return fReplacementString;
    }

    public HintClassification getClassification()
    {
        return fClassification;
    }

    public HintType getHintType()
    {
        return fType;
    }

    /**
     * Returns a string that is to be used to sort this completion within all other completions. Potential matches
     * start with a "zzzzz" prefix.
     */
    public String getSortableString()
    {
        // Without a sort override, a label "mx:Button" becomes "Button-mx", so tags with the same
        // local name group together and are then ordered by prefix; a potential match becomes
        // "zzzzzButton-mx".
        String baseString = fSortString == null ? fDisplayString : fSortString;

        // remove the prefix from the string, since we're sorting first by local name, then prefix
        int index = baseString.indexOf(':');
        if (index != -1)
        {
            String namespace = baseString.substring(0, index);
            baseString = baseString.substring(index + 1) + "-" + namespace; //$NON-NLS-1$
        }

        if (fPotentialMatch)
        {
            // prefix the value with zzzzz to make it sort to the end
            return "zzzzz" + baseString; //$NON-NLS-1$
        }

        return baseString;
    }

    /**
     * Takes the label after its first colon, so "s:Button" gives "Button" and an unprefixed label
     * is returned whole.
     */
    public String getTagName()
    {
        int index = fDisplayString.indexOf(':');

        if (index != -1)
        {
            return fDisplayString.substring(index + 1);
        }
        else
        {
            return fDisplayString;
        }
    }

    public String getQualifiedName()
    {
        if (fQualifiedName == null)
        {
            return fDisplayString;
        }
        else
        {
            return fQualifiedName;
        }
    }

    /**
     * Enriches the proposal from a definition; classes get recommendation, alternative and
     * container data, while functions, variables and metadata get their owning type and type text,
     * and any other definition changes at most the icon and comment.
     */
    public void setDefinition( IMXMLDataProvider dataProvider, IDefinition definition )
    {
        // The deprecated overlay is derived from the current icon, so it is skipped when there is
        // no icon to decorate.
        if (isDeprecated(definition) && fImage != null)
        {
            fImage = ASDefinitionLabelProvider.getDeprecatedImage(fImage);
        }

        // The comment is resolved against the compiler project of the file's project, or with null
        // when the file belongs to no project.
        if (definition instanceof IDocumentableDefinition)
        {
            IProject commentProject = CMFactory.getManager().getProjectForFile(dataProvider.getIPath());
            fComment = ASDocUtils.getCommentForDefinition(commentProject != null ? commentProject.getCompilerProject() : null, definition);
        }

        if (definition instanceof IClassDefinition)
        {
            // For sorting of classes, the fQualifiedName string is built as follows:
            // <shortName><qualifiedName>, e.g. (Button)spark.components.Button
            fQualifiedName = definition.getBaseName() + definition.getQualifiedName();

            String useInstead = null;

            IProject project = CMFactory.getManager().getProjectForFile(dataProvider.getIPath());

            // The recommendation check is made for the document's MXML version, so the same class
            // can be recommended in one version and not in another.
            RecommendedTagProcessor checker = new RecommendedTagProcessor((IClassDefinition) definition, project,
                    dataProvider.getMXMLVersion());
            fRecommended = checker.isRecommended();
            fDiscouraged = checker.isDiscouraged();

            // Only a class that is not recommended and has an alternative gets a "use instead"
            // name; the other branches leave useInstead null.
            if (!fRecommended && checker.hasAlternative())
            {
                IClassDefinition recommendedClass = checker.getRecommendedClass();

                if (recommendedClass != null)
                {
                    XMLName tagName = ((ITagInformationIndex) project.getIndex("tagInfo")).getTagForClass( //$NON-NLS-1$
                            recommendedClass, dataProvider);

                    // The alternative already has a tag in this document's context, so it is named
                    // with the first prefix the document maps to the tag's namespace, e.g.
                    // "s:Button", or by its bare local name when no prefix is mapped.
                    if (tagName != null)
                    {
                        // translate to a prefixed name based on prefixes found in this document.
                        PrefixMap map = dataProvider.getPrefixToXmlNamespaceMap();
                        String[] prefixes = map.getPrefixesForNamespace(tagName.getXMLNamespace());
                        String prefix = prefixes.length > 0 ? prefixes[0] : null;

                        // But if there are no prefixes, then use the unqualified local name...
                        if (prefix != null)
                        {
                            useInstead = prefix + ":" + tagName.getName(); //$NON-NLS-1$
                            fSortString = useInstead + "a" + fDisplayString; //$NON-NLS-1$
                        }
                        else
                        {
                            useInstead = tagName.getName();
                            fSortString = useInstead + "a" + fDisplayString; //$NON-NLS-1$
                        }
                    }
                    else
                    {
                        // No tag for the alternative was found for this document, so the first of
                        // its tags in any namespace is used, reusing an existing prefix for that
                        // namespace or creating an unused one for the project.
                        PrefixManager manager = new PrefixManager(dataProvider);

                        // what namespaces will this tag be mapped to?
                        XMLName[] names = ((ITagInformationIndex) project.getIndex("tagInfo")).getTagsForClass( //$NON-NLS-1$
                                recommendedClass);

                        String prefix = null;

                        if (names.length > 0)
                        {
                            // take the first valid prefix
                            prefix = manager.getExistingPrefix(names[0].getXMLNamespace());

                            // ask the manager if we can add the namespace prefix to the registry
                            if (prefix == null)
                            {
                                // otherwise, create an unused prefix for the project
                                MXMLClassBridge bridge = dataProvider.getClassBridge();

                                if (bridge != null)
                                {
                                    IProjectSpecification spec = bridge.getIProjectSpecification();
                                    IActionScriptProject flexProject = null;

                                    if (spec != null)
                                    {
                                        flexProject = FlexProjectManager.getActionScriptOrFlexProject(spec
                                                .getProjectName());

                                        if (flexProject != null)
                                        {
                                            prefix = manager.createUnusedPrefix(names[0].getXMLNamespace(), flexProject.getProject());
                                        }
                                    }
                                }
                            }

                            if (prefix != null)
                            {
                                // translate to a prefixed name based on prefixes found in this document.
                                useInstead = prefix + ":" + recommendedClass.getBaseName(); //$NON-NLS-1$
                                fSortString = useInstead + "a" + fDisplayString; //$NON-NLS-1$
                            }
                            else
                            {
                                // No prefix could be found or created, so the class is treated as
                                // recommended again rather than showing a "use instead" message
                                // that names no usable tag.
                                fRecommended = true;
                            }
                        }
                        else
                        {
                            fRecommended = true;
                        }
                    }
                }
            }

            // check to see if there are other qualified names which can be used here
            if (fRecommended && project != null)
            {
                ITagInformationIndex index = (ITagInformationIndex) project.getIndex("tagInfo"); //$NON-NLS-1$
                // The classes this one replaces name it as their [Alternative]; they are looked
                // for among the classes of the same short name.
                List<IClassDefinition> replacedClasses = new ArrayList<IClassDefinition>();
                for (IClassDefinition candidate : ((IClassNameIndex) project.getIndex("className")).getByShortName(definition.getBaseName())) //$NON-NLS-1$
                {
                    if (Arrays.asList(candidate.getAlternativeClasses(project.getCompilerProject(),
                            new org.apache.flex.utils.Version(fMXMLVersion.getVersion()))).contains(definition))
                        replacedClasses.add(candidate);
                }
                IClassDefinition[] possibleRecommendedClasses = replacedClasses.toArray(new IClassDefinition[0]);

                if (possibleRecommendedClasses.length > 0)
                {
                    // Only namespaces that already have a prefix in the document contribute a
                    // name, so a replaced class whose namespace is unmapped adds nothing to the
                    // list.
                    fOtherMatches = new Stack<String>();
                    PrefixManager manager = new PrefixManager(dataProvider);

                    for (int i = 0; i < possibleRecommendedClasses.length; i++)
                    {
                        // what namespaces will this tag be mapped to?
                        XMLName[] names = ((ITagInformationIndex) project.getIndex("tagInfo")).getTagsForClass( //$NON-NLS-1$
                                possibleRecommendedClasses[i]);

                        for (int j = 0; j < names.length; j++)
                        {
                            String prefix = manager.getExistingPrefix(names[j].getXMLNamespace());

                            if (prefix != null)
                            {
                                fOtherMatches.add(prefix + ":" + names[j].getName()); //$NON-NLS-1$
                            }
                        }
                    }
                }
            }

            String packageName = definition.getPackageName();

            // Container text priority: the "use instead" message first, then the "not optimized"
            // message naming the discouraged profile, and otherwise the package name or the
            // default-package label when the package is null or empty.
            if (!isRecommended() && useInstead != null)
            {
                fContainer = Messages.format("MXMLCompletionProcessor.useInstead", new Object[] { useInstead }); //$NON-NLS-1$
            }
            else if (isRecommended() && isDiscouraged())
            {
                fContainer = Messages.format("MXMLCompletionProcessor.notOptimized", //$NON-NLS-1$
                        new Object[] { checker.getDiscouragedProfile() });
            }
            else
            {
                fContainer = (packageName == null || packageName.length() == 0) ? Messages
                        .getString("MXMLCompletionProposal.defaultPackage") : packageName; //$NON-NLS-1$
            }
        }
        else if (definition instanceof IFunctionDefinition || definition instanceof IVariableDefinition || definition instanceof IMetadataDefinition)
        {
            ITypeDefinition type = null;

            if (definition instanceof IMetadataDefinition)
            {
                IDefinition decoratedDefinition = ((IMetadataDefinition) definition).getDecoratedDefinition();
                if (decoratedDefinition instanceof ITypeDefinition)
                {
                    type = (ITypeDefinition) decoratedDefinition;
                }
            }
            else
            {
                type = (ITypeDefinition) definition.getAncestorOfType(ITypeDefinition.class);
            }

            if (type != null)
            {
                fContainer = type.getBaseName();
            }

            // Variables get their type signature; styles get " : " plus the type only when the
            // type text is non-empty, otherwise no type text is shown.
            if (definition instanceof IVariableDefinition)
            {
                fTypeInfo = ASDefinitionLabelProvider.getTypeSignature((IVariableDefinition) definition, true, true);
            }
            else if (definition instanceof IStyleDefinition)
            {
                String typeName = ((IStyleDefinition) definition).getTypeAsDisplayString();

                if (typeName != null && typeName.length() > 0)
                {
                    fTypeInfo = new StringBuilder(" : ").append(typeName).toString(); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * A comment set here, or by setDefinition, makes getAdditionalProposalInfo skip its lazy tag
     * lookup.
     */
    public void setComment( IDefinitionComment comment )
    {
        fComment = comment;
    }

    public boolean isRecommended()
    {
        // tracks whether or not we think this hint is the best to use
        return fRecommended;
    }

    public boolean isDiscouraged()
    {
        return fDiscouraged;
    }

    /**
     * Sets the container text; with manual set, the qualified name becomes the label's local part,
     * e.g. "fx:Script" gives "Script", while a label starting with a colon is kept whole because
     * index 0 fails the test.
     */
    public void setNamespace( String namespace, boolean manual )
    {
        fContainer = namespace;

        if (manual)
        {
            // For language tags there is no IDefinition, so the qualified name is the display string without its
            // prefix.
            int index = fDisplayString.indexOf(':');

            if (index > 0)
            {
                fQualifiedName = fDisplayString.substring(index + 1);
            }
            else
            {
                fQualifiedName = fDisplayString;
            }
        }
    }

    @Override
    public boolean validate( IDocument document, int offset, DocumentEvent event )
    {
        // When the base check passes through the no-prefix matcher, non-tag proposals are rejected
        // outright and tags are kept but flagged, since they matched the typed text without the
        // prefix they will still be inserted with.
        boolean valid = super.validate(document, offset, event);
        if (valid && getMatcher() instanceof PrefixCompositeFlexNameMatcher
                && ((PrefixCompositeFlexNameMatcher) getMatcher()).getId() == "NoPrefixMatch") //$NON-NLS-1$
        {
            // allow special-case handling for tags and their attributes
            if (fType != HintType.TAG)
            {
                return false;
            }
            // keep track of the fact that this proposal matches only because it matched without a prefix, since it
            // won't be inserted without a prefix
            else
            {
                fPotentialMatch = true;
            }
        }
        return valid;
    }

    /**
     * Normal entries grey the label and type text when the class is not recommended or is
     * discouraged, then add the container in the qualifier style; potential matches grey the
     * prefix up to and including the colon, show the local name plainly, and end with " - " and
     * the potential-match note.
     */
    public StyledString getStyledDisplayString()
    {
        StyledString label = new StyledString();
        if (!fPotentialMatch)
        {
            StyledString.Styler style = isRecommended() && !isDiscouraged() ? null : StyledString.QUALIFIER_STYLER;
            label.append(fDisplayString, style);

            if (fTypeInfo != null)
            {
                label.append(fTypeInfo, style);
            }

            if (fContainer != null)
            {
                label.append(" - "); //$NON-NLS-1$
                label.append(new StyledString(fContainer, StyledString.QUALIFIER_STYLER));
            }

        }
        else if (fPotentialMatch)
        {
            // show the prefix in the qualifier style
            int index = fDisplayString.indexOf(':');
            if (index != -1)
            {
                label.append(fDisplayString.substring(0, index + 1), StyledString.QUALIFIER_STYLER);
                label.append(fDisplayString.substring(index + 1));
            }
            else
            {
                label.append(fDisplayString, StyledString.QUALIFIER_STYLER);
            }
            label.append(" - "); //$NON-NLS-1$
            label.append(new StyledString(Messages.getString("MXMLCompletionProcessor.potentialMatch"), //$NON-NLS-1$
                    StyledString.COUNTER_STYLER));
        }
        return label;
    }

    @Override
    public boolean matches( IFlexNameMatcher matcher )
    {
        // The proposal's own text is tried first and then checked with internalMatches; only if it
        // fails are the alternate names tried, in list order, stopping at the first that matches,
        // and a match found that way also flags the entry as a potential match.
        boolean matches = super.matches(matcher);
        if (matches)
        {
            return internalMatches(matcher);
        }
        else if (fOtherMatches != null)
        // test for equivalent proposals, and use the one that matches
        {
            Iterator<String> itr = fOtherMatches.iterator();
            while (itr.hasNext() && !matches)
            {
                matches = matcher.matches(itr.next());
            }
            if (matches)
            {
                matches = internalMatches(matcher);
                if (matches)
                {
                    fPotentialMatch = true;
                }
            }
        }
        return matches;
    }

    /**
     * For the no-prefix matcher the filter must contain a colon that is not its last character:
     * "s:Bu" passes and flags a potential match, while "Bu" or "s:" is rejected; any other matcher
     * is always accepted.
     */
    private boolean internalMatches( IFlexNameMatcher matcher )
    {
        if (matcher instanceof PrefixCompositeFlexNameMatcher
                && ((PrefixCompositeFlexNameMatcher) matcher).getId() == "NoPrefixMatch") //$NON-NLS-1$
        {
            String filterString = matcher.getFilterString();
            int index = filterString.lastIndexOf(':');
            if (index == -1 || index == filterString.length() - 1)
            {
                return false;
            }
            else
            {
                fPotentialMatch = true;
            }
        }
        return true;
    }

    /**
     * Records that applying this proposal should also declare the given prefix for one of the
     * given namespaces.
     */
    public void setShouldAddXMLNS( String prefix, String[] namespaces )
    {
        fAddXMLNS = true;
        fPrefix = prefix;
        fXMLNamespaces = namespaces;
    }

    /**
     * Combines two proposals for the same entry: the insert flag becomes the AND of both, and the
     * namespaces become the union of both arrays, e.g. ["a"] and ["a","b"] give two entries; an
     * empty union is stored as null, and when both arrays are null the field is left unchanged.
     */
    public void mergeXMLNSInfo( MXMLCompletionProposal proposal )
    {
        fAddXMLNS = fAddXMLNS && proposal.fAddXMLNS;

        // Could be null, or empty.
        if (fXMLNamespaces != null || proposal.fXMLNamespaces != null)
        {

            // A HashSet removes duplicates but does not keep order, so after a merge the first
            // namespace, which getXMLNS preselects in its dialog, may differ from the one stored
            // before.
            HashSet<String> mergedList = new HashSet<String>();

            if (fXMLNamespaces != null)
            {
                mergedList.addAll(Arrays.asList(fXMLNamespaces));
            }

            if (proposal.fXMLNamespaces != null)
            {
                mergedList.addAll(Arrays.asList(proposal.fXMLNamespaces));
            }

            if (!mergedList.isEmpty())
            {
                fXMLNamespaces = mergedList.toArray(new String[0]);
            }
            else
            {
                fXMLNamespaces = null;
            }

        }
    }

    /**
     * Builds the attribute text, e.g. prefix "s" and namespace "urn:example" give
     * xmlns:s="urn:example"; a null namespace, as after a cancelled dialog, gives null so nothing
     * is inserted.
     */
    private String buildXMLNS( String prefix, String namespace )
    {
        if (namespace == null)
        {
            return null;
        }
        return "xmlns:" + prefix + "=\"" + namespace + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * If necessary, add in an xmlns tag and include it as part of the whole replacement operation.
     */
    @Override
    public void apply( IDocument document )
    {
        // only documents supporting rewrite sessions are handled
        if (document instanceof IDocumentExtension4)
        {
            IDocumentExtension4 doc = (IDocumentExtension4) document;

            // An active rewrite session is reused and only a session opened here is closed, in the
            // finally block, so the replacement and the xmlns insert are grouped together even if
            // one of them throws.
            DocumentRewriteSession session = doc.getActiveRewriteSession();
            boolean sessionStartedByUs = false;
            if (session == null)
            {
                sessionStartedByUs = true;
                session = doc.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            }
            try
            {
                // The replacement goes in before the declaration, and addXMLNS then moves the
                // stored offsets by the length of whatever it inserts.
                super.apply(document);

                if (fAddXMLNS)
                {
                    addXMLNS(document);
                }
            }
            finally
            {
                if (sessionStartedByUs)
                {
                    doc.stopRewriteSession(session);
                }
            }
        }
    }

    /**
     * Chooses the namespace to declare: none gives null, a single one is used directly, and
     * several open a blocking list dialog with the first preselected, where the first selected
     * item is used on OK and cancelling leaves the namespace null.
     */
    private String getXMLNS()
    {
        String currentNamespace = null;

        if (fXMLNamespaces == null || fXMLNamespaces.length == 0)
        {
            // there are no namespaces to map
            return null;
        }
        else if (fXMLNamespaces.length == 1)
        {
            // if there's only one namespace, use it
            currentNamespace = fXMLNamespaces[0];
        }
        else
        {

            // otherwise, ask the user to choose one....
            ListDialog dialog = new ListDialog(MXMLCorePlugin.getDefault().getWorkbench().getDisplay().getActiveShell());

            dialog.setAddCancelButton(true);
            dialog.setTitle(Messages.getString("MXMLCompletionProposal.MapXMLNamespaceDialogTitle")); //$NON-NLS-1$
            dialog.setMessage(Messages.getString("MXMLCompletionProposal.MapXMLNamespaceDialogText")); //$NON-NLS-1$
            dialog.setBlockOnOpen(true);
            dialog.setInput(""); //$NON-NLS-1$
            dialog.setInitialSelections(new String[] { fXMLNamespaces[0] });
            dialog.setLabelProvider(new ObjectLabelProvider());
            dialog.setContentProvider(new ArrayContentProvider());
            dialog.setInput(fXMLNamespaces);

            if (dialog.open() == Window.OK)
            {
                Object[] result = dialog.getResult();
                currentNamespace = (String) result[0];
            }
        }

        return buildXMLNS(fPrefix, currentNamespace);
    }

    /**
     * Asks an MXMLDocument where and what to insert for the declaration, inserts it without
     * removing anything, and moves the initial and replacement offsets forward by the inserted
     * length; other documents, a null plan or a bad location all insert nothing and return 0.
     */
    protected int addXMLNS( IDocument document )
    {
        String xmlnsString = getXMLNS();
        int lengthAdded = 0;

        if (xmlnsString != null)
        {
            if (document instanceof MXMLDocument)
            {
                MXMLDocument fileDoc = (MXMLDocument) document;
                Pair<Integer, String> replaceInfo = fileDoc.buildNamespaceInsert(xmlnsString);

                if (replaceInfo != null)
                {
                    try
                    {
                        Integer insertOffset = replaceInfo.getLeft();
                        String insertString = replaceInfo.getRight();
                        document.replace(insertOffset, 0, insertString);

                        lengthAdded = insertString.length();
                        addToInitialOffset(lengthAdded);
                        fReplacementOffset += lengthAdded;
                    }
                    catch (BadLocationException e)
                    {
                        // ignore it
                    }
                }
            }
        }
        return lengthAdded;
    }

    /**
     * Returns the information control creator of this completion proposal.
     */
    public IInformationControlCreator getInformationControlCreator()
    {
        return ASDocControlCreator.createAssistControl(false);
    }

    /**
     * Return extra information to display in the proposal info panel.
     */
    public Object getAdditionalProposalInfo( IProgressMonitor monitor )
    {
        if (!ASCorePlugin.getDefault().getPreferenceStore().getBoolean("asdocInHints")) //$NON-NLS-1$
        {
            return null;
        }

        if ((fComment) == null)
        {
            FlexContentAssistDelegate delegate = fDelegate;

            // only tags are resolved here, not attributes
            if (fType == HintType.TAG && delegate != null)
            {
                synchronized (CMFactory.getLockObject())
                {
                    // if we can't find the comment, then we need to search for it.
                    IProject project = CMFactory.getManager().getProjectForDocument(
                            (IFlexDocument) delegate.getDocument());
                    if (project != null)
                    {
                        // we have a project, so we can resolve the tag string
                        IMXMLDataProvider dataProvider = (IMXMLDataProvider) delegate.getDocument();
                        PrefixMap map = dataProvider.getPrefixToXmlNamespaceMap();

                        // register all namespaces in the prefix map
                        if (fPrefix != null)
                        {
                            for (int i = 0; i < fXMLNamespaces.length; i++)
                            {
                                map.add(fPrefix, fXMLNamespaces[i]);
                            }
                        }

                        PrefixedXMLName tagName = new PrefixedXMLName(fDisplayString, dataProvider.getPrefixToXmlNamespaceMap());

                        ITagInformationIndex tIndex = ((ITagInformationIndex) project.getIndex("tagInfo")); //$NON-NLS-1$
                        ITagInformation info = tIndex.getTagInformation(tagName, dataProvider);
                        if (info != null)
                        {
                            IClassDefinition clz = info.getClassForTag();
                            if (clz != null)
                            {
                                fComment = ASDocUtils.getCommentForDefinition(project.getCompilerProject(), clz);
                            }
                        }
                    }
                }

            }
        }

        // The documentation input is built under the same code-model lock, and null is returned
        // when it has no content.
        synchronized (CMFactory.getLockObject())
        {
            ASDocInput result = new ASDocInput(fComment);
            return result.hasContent() ? result : null;
        }
    }

    @Override
    public String getAdditionalProposalInfo()
    {

        if (!ASCorePlugin.getDefault().getPreferenceStore().getBoolean("asdocInHints")) //$NON-NLS-1$
        {
            return null;
        }

        if (fComment != null)
        {
            synchronized (CMFactory.getLockObject())
            {
                // make sure that we don't do this during background parsing!
                ASDocCommentBuilder builder = new ASDocCommentBuilder(false);
                return builder.getASDocText(fComment);
            }
        }

        return super.getAdditionalProposalInfo();
    }

    /**
     * Filtering uses a composite of a camel-case matcher and a starts-with matcher, added in that
     * order.
     */
    protected IFlexNameMatcher createDefaultMatcher()
    {
        MXMLCompositeFlexNameMatcher result = new MXMLCompositeFlexNameMatcher();
        result.addMatcher(new MXMLCamelCaseMatcher());
        result.addMatcher(new StartsWithMatcher());
        return result;
    }
}
