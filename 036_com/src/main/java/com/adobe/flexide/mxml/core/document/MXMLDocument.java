/*
 * Keeps an MXML source text and a parsed MXMLData model of it in step, and offers edits that add
 * imports, functions, templates, namespace declarations and comments at places that suit MXML. A
 * document change clears the per-block CSS cache and the class bridge, then repairs the parsed
 * model in place or rebuilds it. If the root tag's prefix map differs afterwards, the cached
 * prefix map and MXML version are dropped and namespace listeners are told. The two design models
 * and the geometry helpers are created lazily and let go of together. When a marker file exists at
 * construction, each replace call is also recorded and can be written to, or replayed from, an XML
 * file.
 */
package com.adobe.flexide.mxml.core.document;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLDataUtils;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLDialect;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.mxml.IMXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.editors.derived.document.DocumentReader;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.codetemplates.CodeTemplatesUtility;
import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.IImportElement;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IMetaTagInsertLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IVariableLocationProcessor;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.internal.MXMLFirstMemberLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLFunctionElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLFunctionLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLFunctionTemplateElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLImportElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLImportLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLInsertScriptContentLocation;
import com.adobe.flexide.mxml.core.document.internal.MXMLLastMemberLocator;
import com.adobe.flexide.mxml.core.document.internal.MXMLVariableElement;
import com.adobe.flexide.mxml.core.document.internal.MXMLVariableLocator;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.INamespaceChangedListener;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.text.edits.ReplaceEdit;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Serves MXML and CSS data to the code model and hands its design model to the design model
 * plugin, all derived from this one document's text.
 */
public class MXMLDocument
        extends BaseASModel
        implements IMXMLDataProvider, ICSSDataProvider, DesignModelPlugin.IDocumentWithMXMLModel {

    /**
     * Null until the first getMXMLData, refresh or document change; then it is either replaced by
     * a full parse or patched in place by MXMLDataUtils.repair.
     */
    protected MXMLData fMXMLData = null;
    /**
     * Holds parsed style text keyed by the character span it came from; it is cleared on every
     * document change because any edit can move those spans.
     */
    protected CSSDataMap fCSSMap = new CSSDataMap();
    /**
     * Built on first request and reset to null by sendNamespaceChanged, so the next
     * getPrefixToXmlNamespaceMap call merges the declarations again.
     */
    protected PrefixMap fPrefixToXmlNamespaceMap = null;
    /**
     * Told after the root tag's prefix map changes; addNamespaceChangedListener keeps each
     * listener in the list at most once.
     */
    protected ArrayList<INamespaceChangedListener> fNamespaceListeners =
            new ArrayList<INamespaceChangedListener>();
    /**
     * Cached MXML version, cleared with the prefix map whenever the root namespaces change, since
     * the version can be read from those namespaces.
     */
    private MXMLVersion fVersion;
    /**
     * Built from the MXML version for this path on first use and cleared on every document change.
     */
    private MXMLClassBridge fClassBridge;

    /**
     * Fallback for getCSSData, so callers get an empty CSS result instead of null when no style
     * block covers the offset or reading fails.
     */
    private static final ICSSData EMPTY_CSSDATA = CSSOffsetInformation.getCSSData("", 0);// $NON-NLS-1$

    /**
     * Recording of replace calls is switched on only if a fixed marker file exists when the
     * document is built; otherwise edits stays null and replace records nothing.
     */
    public MXMLDocument() {
        File secretFile = new File("c:\\zorn.dump.replay.edits");
        if (secretFile.exists())
            edits = new ArrayList<ReplaceOperation>();
    }

    /**
     * Same as the no-argument constructor: the marker file check runs after the base class has
     * taken the initial content.
     */
    public MXMLDocument(String content) {
        super(content);
        File secretFile = new File("c:\\zorn.dump.replay.edits");
        if (secretFile.exists())
            edits = new ArrayList<ReplaceOperation>();
    }

    /**
     * Lets callers that clone or create documents through this type get an MXMLDocument, so the
     * copy has the MXML model behaviour too.
     */
    @Override
    public IFlexDocument createInstance() {
        return new MXMLDocument();
    }

    @Override
    public IFlexDocument createInstance(String content) {
        return new MXMLDocument(content);
    }

    /**
     * Parses the whole text again through a reader over this document. A first build never
     * notifies listeners; a rebuild compares the old and new root prefix maps and notifies only
     * when they differ. The reader is closed in the finally block even when parsing throws; a
     * failed close is logged and not rethrown, so it cannot hide a parse error.
     */
    protected void rebuildMXMLData() {
        DocumentReader documentReader = new DocumentReader(this);
        boolean nsChanged = false;
        try {
            if (fMXMLData == null) {
                fMXMLData = new MXMLData(documentReader, getPath());
            } else {
                org.apache.flex.compiler.common.PrefixMap oldNamespaces = fMXMLData.getRootTagPrefixMap();
                fMXMLData = new MXMLData(documentReader, getPath());
                // Objects.equals is null-safe, so a document that had no root tag before and still
                // has none after does not fire a namespace change.
                nsChanged = !java.util.Objects.equals(oldNamespaces, fMXMLData.getRootTagPrefixMap());
            }
        } finally {
            try {
                documentReader.close();
            } catch (IOException e) {
                MXMLCorePlugin.log(e.getLocalizedMessage(), e);
            }
        }
        if ((fMXMLData != null) && nsChanged) {
            sendNamespaceChanged();
        }
    }

    @Override
    public IFileNode getIFileNode() {
        return (IFileNode) getBaseFileNode();
    }

    /**
     * Builds the model on first use. The path is written into the model on every call, so the
     * model always carries the current getPath value, which is never null.
     */
    @Override
    public MXMLData getMXMLData() {
        if (fMXMLData == null) {
            rebuildMXMLData();
        }
        if (fMXMLData != null) {
            fMXMLData.setPath(getPath());
        }
        return fMXMLData;
    }

    /**
     * Discards incremental state and reparses the full text, with the same namespace-change check
     * as any rebuild.
     */
    @Override
    public void refresh() {
        rebuildMXMLData();
    }

    public IMXMLCoreLanguage getCoreMXMLLanguage() {
        MXMLVersion version = getMXMLVersion();
        if (version != null) {
            return version.getCoreLanguage();
        }
        return null;
    }

    /**
     * Looks at the document first: if any namespace declared on the root tag is an MXML language
     * namespace, the version comes from the parsed dialect. Failing that, it asks the project
     * specification. The result is cached until sendNamespaceChanged clears it, and it stays null
     * when there is neither a language namespace nor a project.
     */
    public MXMLVersion getMXMLVersion() {
        if (fVersion == null) {
            //Try and get the version from the file itself
            MXMLData data = getMXMLData();
            if (data.getRootTagPrefixMap() != null) {
                // The loop keeps going after a match, but each match assigns the same
                // dialect-based version, so the result does not depend on which namespace matched.
                for (String namespace : data.getRootTagPrefixMap().getAllNamespaces()) {
                    if (MXMLDialect.isLanguageNamespace(namespace))
                        fVersion = MXMLVersion.getVersionForDialect(data.getMXMLDialect());
                }
            }
        }

        if (fVersion == null) {
            //The version is not set, try the project specification
            synchronized (CMFactory.getLockObject()) {
                IProject project = CMFactory.getManager().getProjectForDocument(this);
                if (project != null) {
                    IProjectSpecification specification = project.getSpecification();
                    fVersion = specification.getMXMLVersion();
                }
            }
        }

        return fVersion;
    }

    /**
     * Answers from the cache when a stored span covers the offset. Otherwise it finds the tag
     * containing the offset, takes its text content range, parses that text with the range start
     * as base offset and caches it. Example: content offsets [120, 180] give 60 characters parsed
     * at base 120, and any later offset from 120 to 179 hits the cache. Only a two-element offsets
     * array is handled; anything else, or a BadLocationException, yields EMPTY_CSSDATA.
     */
    public ICSSData getCSSData(int offset) {
        try {
            if (fCSSMap.hasCSSData(offset)) {
                return fCSSMap.getCSSData(offset);
            } else {
                MXMLOffsetInformation mxmlOffsetInfo = new MXMLOffsetInformation(offset, this);
                MXMLTagData tagData = mxmlOffsetInfo.getContainingTag();
                if (tagData != null) {

                    int[] offsets = tagData.getTextContentOffsets();

                    if (offsets.length == 2) {
                        String styleText = get(offsets[0], offsets[1] - offsets[0]);

                        ICSSData data = CSSOffsetInformation.getCSSData(styleText, offsets[0]);
                        fCSSMap.addCSSData(offsets[0], offsets[1], data);

                        return data;
                    }
                }
            }
        } catch (BadLocationException e) {
        }

        return EMPTY_CSSDATA;
    }

    /**
     * Linear lookup from an offset to the parsed CSS of the style span that contains it; the
     * number of spans is small, one per style block parsed since the last edit.
     */
    private class CSSDataMap {

        private HashMap<Region, ICSSData> fPositions;

        public CSSDataMap() {
            this.fPositions = new HashMap<Region, ICSSData>();
        }

        /**
         * Region equality compares offset and length, so adding the same span again replaces the
         * earlier data rather than adding a second entry.
         */
        public void addCSSData(int start, int end, ICSSData data) {
            Region region = new Region(start, end - start);
            if (fPositions.containsKey(region)) {
                fPositions.remove(region);
            }
            fPositions.put(region, data);
        }

        /**
         * Runs the same scan as getCSSData, so getCSSData on the outer class scans twice on a hit.
         */
        public boolean hasCSSData(int offset) {
            if (getCSSData(offset) != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Containment is half-open: an offset equal to the span's end is outside it. HashMap
         * iteration order is unspecified, so if spans ever overlapped, which one answered would
         * not be fixed.
         */
        public ICSSData getCSSData(int offset) {
            Iterator<Region> iterator = fPositions.keySet().iterator();
            while (iterator.hasNext()) {
                Region region = iterator.next();
                if (region.getOffset() <= offset &&
                        offset < region.getOffset() + region.getLength()) {
                    return fPositions.get(region);
                }
            }
            return null;
        }

        public void clear() {
            fPositions.clear();
        }
    }

    /**
     * Merges the prefix declarations of every open tag, not only the root. If nothing is declared,
     * it fills in defaults chosen from the project's MXML version, or a single mx prefix with no
     * project. If the spark library namespace is declared, it rebuilds the map so that those
     * prefixes are added before all the others. The result is cached until a namespace change.
     */
    public PrefixMap getPrefixToXmlNamespaceMap() {
        if (fPrefixToXmlNamespaceMap == null) {
            fPrefixToXmlNamespaceMap = new PrefixMap();

            //Ask the document what namespaces it declares
            MXMLData mxmlData = getMXMLData();
            for (IMXMLUnitData unit : mxmlData.getUnits()) {
                // Only open tags can carry xmlns attributes; a tag without its own declarations
                // returns a null map and is skipped.
                if (unit.isOpenTag() && mxmlData.getPrefixMapForData((MXMLTagData) unit) != null)
                    fPrefixToXmlNamespaceMap.addAll(mxmlData.getPrefixMapForData((MXMLTagData) unit), true);
            }

            // An empty map means no tag declares any prefix; the defaults below let prefix lookups
            // work while the root tag is still being typed.
            if (fPrefixToXmlNamespaceMap.getAllPrefixes().length == 0) {
                //This document has no declared namespaces.  Most likely, it's just starting out
                //and is missing its root tag.  Depending on the project's settings, set the default
                //namespace appropriately.
                synchronized (CMFactory.getLockObject())
                {
                    IProject proj = CMFactory.getManager().getProjectForDocument(this);

                    if (proj != null) {
                        MXMLVersion version = proj.getSpecification().getMXMLVersion();

                        // Every project version gets its default language prefix; the component
                        // prefixes added next depend on whether the version is MXML_2009.
                        fPrefixToXmlNamespaceMap.add(version.getDefaultLanguagePrefix(),
                                version.getLanguageNamespace());

                        if (version.isEqual(MXMLVersion.MXML_2009)) {
                            fPrefixToXmlNamespaceMap.add("s",
                                    "library://ns.adobe.com/flex/spark");//$NON-NLS-1$ //$NON-NLS-2$
                            fPrefixToXmlNamespaceMap.add("mx",
                                    "library://ns.adobe.com/flex/mx");//$NON-NLS-1$ //$NON-NLS-2$
                        } else {
                            fPrefixToXmlNamespaceMap.add("mx",
                                    "http://www.adobe.com/2006/mxml");//$NON-NLS-1$ //$NON-NLS-2$
                        }
                    } else {
                        fPrefixToXmlNamespaceMap.add("mx", "http://www.adobe.com/2006/mxml");//$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            } else if (fPrefixToXmlNamespaceMap.containsNamespace(
                    "library://ns.adobe.com/flex/spark")) {
                String[] prefixes = fPrefixToXmlNamespaceMap.getPrefixesForNamespace(
                        "library://ns.adobe.com/flex/spark");
                // The clone keeps the old entries while the field is replaced. Removing each spark
                // prefix from the clone leaves only the remaining prefixes, which are added after
                // them. Example: fx, s and mx declared, with s bound to spark, gives s first and
                // then fx and mx in the clone's order.
                PrefixMap map = fPrefixToXmlNamespaceMap.clone();
                fPrefixToXmlNamespaceMap = new PrefixMap();
                for (int i = 0; i < prefixes.length; i++) {
                    fPrefixToXmlNamespaceMap.add(prefixes[i],
                            "library://ns.adobe.com/flex/spark");
                    map.remove(prefixes[i]);
                }
                String[] allPrefixes = map.getAllPrefixes();
                for (int i = 0; i < allPrefixes.length; i++) {
                    fPrefixToXmlNamespaceMap.add(allPrefixes[i],
                            map.getNamespaceForPrefix(allPrefixes[i]));
                }
            }
        }

        return fPrefixToXmlNamespaceMap;
    }

    /**
     * A document with no file behind it (a preview, a compared text) has the empty path, so that
     * the MXML model, which reads its source through the path, can still be built.
     */
    @Override
    public String getPath() {
        return (super.getPath() != null) ? super.getPath() : ""; //$NON-NLS-1$
    }

    @Override
    public IPath getIPath() {
        return getLocation();
    }

    /**
     * Returns the merged map from every open tag, defaults included, rather than only the root
     * tag's own declarations.
     */
    @Override
    public org.apache.flex.compiler.common.PrefixMap getRootTagNamespaceMap() {
        return getPrefixToXmlNamespaceMap();
    }

    /**
     * Built lazily from the version for this document's location; because fireDocumentChanged
     * nulls it, each edit causes a fresh bridge on next use.
     */
    @Override
    public MXMLClassBridge getClassBridge() {
        if (fClassBridge == null) {
            fClassBridge = getMXMLVersion().getClassBridge(this.getIPath());
        }
        return fClassBridge;
    }

    /**
     * Runs before the base class notification so that the parsed model and caches already match
     * the new text when it fires. A repair receives the replaced range and the new text length.
     * Example: replacing 3 characters at offset 50 with four characters passes start 50, end 53
     * and length 4; a null text is a pure deletion with length 0. If repair fails, or there is no
     * model yet, a full rebuild runs instead, and that rebuild does its own namespace comparison.
     */
    @Override
    protected void fireDocumentChanged(DocumentEvent event) {
        fCSSMap.clear();
        fClassBridge = null;

        if (fMXMLData != null) {
            int length = (event.getText() == null) ? 0 : event.getText().length();
            org.apache.flex.compiler.common.PrefixMap oldNamespaces = fMXMLData.getRootTagPrefixMap();
            boolean success = MXMLDataUtils.repair(fMXMLData, event.getOffset(),
                    event.getOffset() + event.getLength(),
                    length,
                    (IFlexDocument) event.getDocument());
            if (success) {
                if (!java.util.Objects.equals(oldNamespaces, fMXMLData.getRootTagPrefixMap()))
                    sendNamespaceChanged();
            } else {
                rebuildMXMLData();
            }
        } else {
            rebuildMXMLData();
        }

        super.fireDocumentChanged(event);
    }

    /**
     * Duplicates are ignored, so a listener registered twice is still notified once per change.
     */
    public void addNamespaceChangedListener(INamespaceChangedListener listener) {
        if (fNamespaceListeners != null && !fNamespaceListeners.contains(listener)) {
            fNamespaceListeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeNamespaceChangedListener(INamespaceChangedListener listener) {
        if (fNamespaceListeners != null && fNamespaceListeners.contains(listener)) {
            fNamespaceListeners.remove(listener);
        }
    }

    /**
     * The namespace-derived caches are cleared before notifying, so a listener that asks for the
     * prefix map or version during the callback gets values computed from the new text. The size
     * is re-read on each pass, so a listener added during notification is called in the same
     * round.
     */
    protected void sendNamespaceChanged() {
        fPrefixToXmlNamespaceMap = null;
        fVersion = null;

        if (fNamespaceListeners != null) {
            for (int i = 0; i < fNamespaceListeners.size(); i++) {
                (fNamespaceListeners.get(i)).namespaceChanged(this);
            }
        }
    }
    /**
     * Design model built over the document without state handling; the stateful model wraps this
     * one.
     */
    private IBaseMXMLModel m_nonStatefulModel;
    /**
     * Stateful wrapper around m_nonStatefulModel. It stays null while stateful parsing is switched
     * off.
     */
    private IStatefulMXMLModel m_statefulModel;

    /**
     * A model is created only for a document backed by a workspace file; otherwise this returns
     * null on every call. The model listener is attached once, when the model is created.
     */
    @Override
    public IBaseMXMLModel getNonStatefulModel() {
        if (m_nonStatefulModel == null && getIFile() != null) {
            m_nonStatefulModel =
                    (IBaseMXMLModel) DesignModelManager.createModelForDocument(this);
            m_nonStatefulModel.addModelListener(designModelListener);
        }
        return m_nonStatefulModel;
    }

    /**
     * When stateful parsing is off, the base model is returned as is. Otherwise the base model is
     * wrapped once, the wrapper gets the same listener, and the lifecycle listener, if set, is
     * told it was refreshed. Without a backing file both models stay null and so does the result.
     */
    public IMXMLModel getStatefulModel() {
        // stateful parsing disabled
        if (!MXMLCorePlugin.isUseStatefulModel()) {
            return getNonStatefulModel();
        }
        if (m_statefulModel == null) {
            IBaseMXMLModel m = getNonStatefulModel();
            if (m != null) {
                m_statefulModel =
                        StatefulMXMLModelFactory.getStatefulModel(m);
                m_statefulModel.addModelListener(designModelListener);
                if (DesignModelPlugin.lifeCycleListener != null) {
                    DesignModelPlugin.lifeCycleListener.refreshed(
                            m_statefulModel);
                }
            }
        }
        return m_statefulModel;
    }

    @Override
    public IDesignModel getModel() {
        return getStatefulModel();
    }

    /**
     * Never creates a model; while stateful parsing is off this returns null even if a base model
     * exists.
     */
    @Override
    public IDesignModel getExistingModel() {
        return m_statefulModel;
    }

    /**
     * Takes the base model from the given stateful model, so the pair always belongs together, and
     * attaches the listener to both. The lifecycle listener is told about the new stateful model
     * before the base model gets its listener.
     */
    @Override
    public void setModel(IDesignModel model) {
        assert model instanceof IStatefulMXMLModel;
        m_statefulModel = (IStatefulMXMLModel) model;
        m_nonStatefulModel = m_statefulModel.getBaseModel();
        m_statefulModel.addModelListener(designModelListener);
        if (DesignModelPlugin.lifeCycleListener != null) {
            DesignModelPlugin.lifeCycleListener.refreshed(
                    m_statefulModel);
        }
        m_nonStatefulModel.addModelListener(designModelListener);
    }

    /**
     * Listeners are removed before the references are dropped, so a model that outlives this
     * document no longer calls back into it. The next getModel call then builds fresh models.
     */
    @Override
    public void forgetModel() {
        if (m_statefulModel != null) {
            m_statefulModel.removeModelListener(designModelListener);
            m_statefulModel = null;
        }
        if (m_nonStatefulModel != null) {
            m_nonStatefulModel.removeModelListener(designModelListener);
            m_nonStatefulModel = null;
        }
    }
    /**
     * Only modelChanged acts. Any item event of type INVALID with subtype 2 makes the document
     * forget both models; a second matching item in the same event finds them already null.
     */
    private IDesignModelListener designModelListener = new IDesignModelListener() {

        @Override
        public void modelAboutToBeChanged(DesignModelEvent event) {
        }

        @Override
        public void modelChanged(DesignModelEvent event) {
            DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
            for (int i = 0; i < itemEvents.length; i++) {
                DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
                // subtype 2: the model has died
                if (itemEvent.type == DesignModelEvent.Type.INVALID
                        && itemEvent.subtype == 2) {
                    // if the model dies, forget about it
                    forgetModel();
                }
            }
        }
    };

    /**
     * An IMXMLModel request builds the stateful model if needed; any exception from that is logged
     * and the request falls through to the base class adapter lookup.
     */
    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IFileNode.class) {
            return getBaseFileNode();
        }
        if (adapter == IMXMLModel.class) {
            try {
                return getStatefulModel();
            } catch (Exception e) {
                GlobalLog.log(null, e);
            }
        }
        return super.getAdapter(adapter);
    }

    /**
     * Lets go of the design models first, then disposes both geometry helpers through the factory.
     */
    @Override
    public void dispose() {
        forgetModel();
        clearGeometryHelpers();
    }

    /**
     * The parser rejects DOCTYPE declarations, ignores element content whitespace, merges CDATA
     * into text and drops comments. Any parse, I/O or configuration error is printed and leads to
     * null, which replayEdits treats as nothing to replay.
     */
    private static Document readXMLFile(String filename) {
        try {
            DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            parser.setIgnoringElementContentWhitespace(true);
            parser.setCoalescing(true);
            parser.setIgnoringComments(true);
            return parser.newDocumentBuilder().parse(filename);
        } catch (SAXException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (FactoryConfigurationError ex) {
            ex.printStackTrace();
        }

        return null;
    }
    // iff != null, we dump all replay edits we get
    private List<ReplaceOperation> edits = null;

    /**
     * One recorded replace call. The modification stamp is written out but never replayed; replace
     * always records 0.
     */
    private static class ReplaceOperation {

        public int pos;
        public int length;
        public String text;
        public long modificationStamp;

        public ReplaceOperation(int pos, int length, String text, long modificationStamp) {
            this.pos = pos;
            this.length = length;
            this.text = text;
            this.modificationStamp = modificationStamp;
        }

        /**
         * Builds one self-closing replace element with pos, length, text and modificationStamp
         * attributes. Only the text is escaped through XMLUtil; the numbers are written as decimal
         * digits.
         */
        public String toXML() {
            return "<replace pos=\"" + pos + "\"" + // $NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$
                    " length=\"" + length + "\"" +  // $NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$
                    " text=\"" + XMLUtil.escapeForNonEncoded(text) + "\"" +  // $NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$
                    " modificationStamp=\"" + modificationStamp + "\"" + // $NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$
                    "/>";  // $NON-NLS-1$
        }
    }

    /**
     * The call is recorded before it is applied, so a call that then fails with
     * BadLocationException still shows up in the dump.
     */
    @Override
    public void replace(int pos, int length, String text) throws BadLocationException {
        if (edits != null) {
            edits.add(new ReplaceOperation(pos, length, text, 0L));
        }

        // becomes true only when assertions are enabled
        boolean assertsEnabled = false;
        assert assertsEnabled = true;
        super.replace(pos, length, text);
    }

    /**
     * True exactly when the constructor switched recording on.
     */
    public boolean dumpReplayEditsEnabled() {
        if (edits != null) {
            return true;
        }
        return false;
    }

    /**
     * The same fixed file is both written by dumpEdits and read by replayEdits.
     */
    public String dumpReplayEditsFilename() {
        return "c:\\edits.txt"; // $NON-NLS-1$
    }

    /**
     * Writes an edits root element with one tab-indented line per recorded call, in call order. It
     * needs recording to be on, because with edits null the iterator call cannot run. An
     * IOException is dropped silently.
     */
    public void dumpEdits() {
        try {
            FileWriter writer = new FileWriter(dumpReplayEditsFilename());
            writer.write("<edits>\n"); // $NON-NLS-1$
            Iterator<ReplaceOperation> iter = edits.iterator();
            while (iter.hasNext()) {
                ReplaceOperation replace = iter.next();
                writer.write("\t" + replace.toXML() + "\n");  // $NON-NLS-1$ // $NON-NLS-2$
            }
            writer.write("</edits>\n"); // $NON-NLS-1$
            writer.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Applies each element child of the root in file order, reading pos, length and text from its
     * attributes. Whitespace text nodes between elements are skipped by the node type check. It
     * calls super.replace, so replayed edits are not recorded again. The first edit that does not
     * fit the current text stops the replay, and the edits already applied stay applied.
     */
    public void replayEdits() {
        try {
            Document doc = readXMLFile(dumpReplayEditsFilename());
            if (doc == null)
                return;
            Node replaces = doc.getDocumentElement();
            for (Node replace = replaces.getFirstChild(); replace != null; replace = replace.getNextSibling()) {
                if (replace.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attributes = replace.getAttributes();
                    int pos = Integer.parseInt(attributes.getNamedItem("pos").getNodeValue()); // $NON-NLS-1$
                    int length = Integer.parseInt(attributes.getNamedItem("length").getNodeValue()); // $NON-NLS-1$
                    String text = attributes.getNamedItem("text").getNodeValue(); // $NON-NLS-1$
                    super.replace(pos, length, text);
                    // don't replay the modification stamp
                }
            }
        } catch (BadLocationException ex) {
        }
    }

    /**
     * The element factories below return MXML-specific elements, so generated imports, functions
     * and variables follow MXML placement and generation.
     */
    @Override
    public IImportElement createImportElement() {
        return new MXMLImportElement();
    }

    @Override
    public IFunctionElement createFunctionElement() {
        return new MXMLFunctionElement();
    }

    public IFunctionTemplateElement createFunctionTemplateElement(String id) {
        return new MXMLFunctionTemplateElement(id);
    }

    @Override
    public IVariableElement createVariableElement() {
        return new MXMLVariableElement();
    }

    @Override
    protected ILocationProcessor getImportLocator() {
        return new MXMLImportLocator();
    }

    /**
     * Places the import as if requested at the start offset of the given design item.
     */
    public void insertImport(String element, IMXMLItem item) {
        insertImport(element, item.getOffset());
    }

    /**
     * Null means this document offers no location processor for metadata tags, and
     * createMetaTagElement below likewise offers no element.
     */
    @Override
    protected IMetaTagInsertLocationProcessor getMetaTagLocationProcessor() {
        return null;
    }

    @Override
    public IMetaTagElement createMetaTagElement() {
        return null;
    }

    /**
     * Runs under the code model lock. It returns null for an empty name, for a name already
     * defined at the offset, or on a bad location. It first imports the return type (except void)
     * and each argument type, keeping the first region an import reported. If that region lies
     * before the offset, the offset is shifted by how much the document grew. Example: 1000
     * characters before the imports and 1025 after, with a start of 400, gives 425. The locator
     * then chooses where the function goes, and the generated text is padded and inserted there.
     */
    public IRegion insertFunction(IFunctionElement functionElement, int startOffset) {
        synchronized (CMFactory.getLockObject())
        {
            try {
                MXMLFunctionLocator proc = new MXMLFunctionLocator();

                int documentLength = this.getLength();

                String functionName = functionElement.getName();

                if (functionName == null || functionName.length() <= 0) {
                    return null;
                }

                if (this.definitionExists(functionName, startOffset)) {
                    return null;
                }

                IRegion importedRegion = null;

                //import the returnType
                String returnType = functionElement.getReturnType();

                if (returnType != null && returnType.length() > 0) {
                    // don't insert void, that's weird.
                    if (!returnType.equals(IASLanguageConstants.void_)) {
                        importedRegion = insertImport(returnType, startOffset);
                    }
                }

                //import the arguments
                IArgumentElement[] params = functionElement.getArguments();

                for (IArgumentElement arg : params) {
                    String argType = arg.getUserType();

                    // Every argument type gets an import attempt; only the first non-null region
                    // is kept, and it decides whether the offset shift applies.
                    IRegion region = insertImport(argType, startOffset);

                    if (region != null && importedRegion == null) {
                        importedRegion = region;
                    }
                }

                int documentLengthAfterImport = this.getLength();

                if (importedRegion != null &&
                        (importedRegion.getOffset() < startOffset)) {
                    //Adjust the offset based on the number of characters that were inserted
                    startOffset += (documentLengthAfterImport - documentLength);
                }

                InsertLocation insertLocation =
                        proc.getInsertLocation(
                        this,
                        startOffset);

                //Get the location and generate the code
                int insertionOffset = insertLocation.getOffset();
                int replaceLength = insertLocation.getReplaceLength();
                String generate = functionElement.generate(this,
                        insertLocation);

                //Format it
                try {
                    String baseIndent = getLineWhitespace(insertionOffset);
                    String newline = EditorUtility.getDelimiter(this, insertionOffset);
                    // When existing text is replaced, only the line's indent is appended. A pure
                    // insertion gets a newline before it and a newline plus indent after it, so
                    // the function sits on its own lines.
                    if (replaceLength > 0) {
                        generate += baseIndent;
                    } else {
                        generate = newline + generate + newline + baseIndent;
                    }
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }

                //Apply the edits
                replace(insertionOffset, replaceLength, generate);

                // The region length is the net growth. Example: 120 generated characters replacing
                // 4 gives a length of 116 from insertionOffset.
                return new Region(insertionOffset, generate.length() - replaceLength);
            } catch (BadLocationException ex) {
            }

            return null;
        }
    }

    /**
     * Template version of insertFunction, under the same lock and with the same rejection rules.
     * It registers the template's own positions and the start and exit cursor positions with the
     * document first, so imports inserted above move them along. After inserting the stub, it
     * turns each template variable offset into a document position, indents the region, optionally
     * reveals the cursor in the code view and enters linked editing unless disableLinkMode is set.
     */
    public IRegion insertFunctionTemplate(IFunctionTemplateElement functionElement, int startOffset,
            ITextViewer viewer, boolean disableLinkMode, boolean showCodeView, int exitCursorOffset) {
        synchronized (CMFactory.getLockObject())
        {
            IRegion region = null;

            try {
                Map<String, Position[]> positionMap = functionElement.getPositionMap();

                if (positionMap != null) {
                    Collection<Position[]> values = positionMap.values();

                    for (Position[] positions : values) {
                        for (int i = 0; i < positions.length; i++) {
                            addPosition(positions[i]);
                        }
                    }
                }

                MXMLFunctionLocator proc = new MXMLFunctionLocator();

                int documentLength = this.getLength();

                String functionName = functionElement.getName();

                if (functionName == null || functionName.length() <= 0) {
                    return null;
                }

                if (this.definitionExists(functionName, startOffset)) {
                    return null;
                }
                Position startPosition = new Position(startOffset);
                // As a registered Position, the start follows later edits such as imports added
                // above it, which applyLinkMode relies on.
                addPosition(startPosition);
                Position exitPosition = null;
                // When the exit offset equals the start offset, both roles share one Position
                // object.
                if (startOffset != exitCursorOffset) {
                    exitPosition = new Position(exitCursorOffset);
                    addPosition(exitPosition);
                } else {
                    exitPosition = startPosition;
                }

                IRegion importedRegion = insertImports(functionElement, startOffset);
                int documentLengthAfterImport = this.getLength();
                //Clean up the newly added imports and adjust the startOffset
                if (importedRegion != null) {
                    // Imports are reorganised only when the "keepImports" preference is set.
                    boolean organizeImports = ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports");
                    if (organizeImports) {
                        organizeImports(false);
                    }
                    if (importedRegion.getOffset() < startOffset) {
                        // The length is read again because organizing imports can change it beyond
                        // what the plain insert added; the shift then counts both steps.
                        documentLengthAfterImport = this.getLength();
                        //Adjust the offset based on the number of characters that were inserted
                        startOffset += (documentLengthAfterImport - documentLength);
                    }
                }

                InsertLocation insertLocation =
                        proc.getInsertLocation(
                        this,
                        startOffset);

                //Get the location and generate the code
                int insertionOffset = insertLocation.getOffset();
                int replaceLength = insertLocation.getReplaceLength();
                String generatedMethodStub = functionElement.generate(this,
                        insertLocation);

                int adjust = functionElement.getReplacementLength();

                //Format it
                try {
                    String baseIndent = getLineWhitespace(insertionOffset);
                    String newline = EditorUtility.getDelimiter(this, insertionOffset);
                    if (replaceLength > 0) {
                        generatedMethodStub += baseIndent;
                        // The indent is appended after the stub, so it must not change where the
                        // body starts.
                    } else {
                        // The blank-line checks add a newline only where there is no blank line
                        // already, so repeated inserts do not stack empty lines. Only the leading
                        // newline moves the body and so counts toward adjust.
                        if (!isPrecededByBlankLine(insertionOffset)) {
                            generatedMethodStub = newline + generatedMethodStub;
                            adjust += newline.length();
                        }
                        if (!isFollowedByBlankLine(insertionOffset)) {
                            generatedMethodStub += newline + baseIndent;
                        }
                    }
                } catch (BadLocationException e) {
                    MXMLCorePlugin.log(e.getLocalizedMessage(), e);
                }

                // The template variable offsets are relative to the start of the template body.
                // 'adjust' counts every character placed in front of that body: the element's
                // replacement length, plus the leading newline added below. For
                // example, an adjust of 5 plus a 1-character newline at insertionOffset 200 gives
                // a start of 206.
                int start = insertionOffset + adjust;

                //Apply the edits
                replace(insertionOffset, replaceLength, generatedMethodStub);

                region =
                        new Region(insertionOffset, generatedMethodStub.length() - replaceLength);

                // Without a template buffer there are no variables to place, so the plain inserted
                // region is returned.
                TemplateBuffer buf = functionElement.getTemplateBuffer();
                if (buf == null)
                	return region;
                TemplateVariable[] variables = buf.getVariables();
                Map<TemplateVariable, Position[]> variablePositionInfo = new LinkedHashMap<TemplateVariable, Position[]>();
                // The LinkedHashMap keeps the buffer's variable order, which getCursorOffset and
                // applyLinkMode receive. Example: a variable at body offsets 3 and 20 with length
                // 4 and a start of 206 becomes positions (209, 4) and (226, 4).
                for (int i = 0; i != variables.length; i++) {
                    TemplateVariable variable = variables[i];
                    int[] offsets = variable.getOffsets();
                    int length = variable.getLength();
                    Position[] positions = new Position[offsets.length];

                    for (int j = 0; j < offsets.length; j++) {
                        // we need to readd these bad lengths as positions so we can relink them
                        positions[j] = new Position(offsets[j] + start, length);
                        addPosition(positions[j]);
                    }
                    variablePositionInfo.put(variable, positions);
                }

                // Indentation runs after the variable positions are registered, so the document
                // moves them as indent text is inserted.
                applyDefaultIndent(this, region.getOffset(), region.getLength());

                if (showCodeView) {
                    IFlexEditor txt = EditorUtility.getActiveEditor();
                    if (txt != null) {
                        txt.selectAndRevealInCodeView(CodeTemplatesUtility.getCursorOffset(variablePositionInfo, start), 0, true);
                    }
                }

                // With link mode off, the caller gets the region and the positions remain
                // registered but are not linked.
                if (disableLinkMode) {
                    return region;
                }
                applyLinkMode(viewer, variablePositionInfo, functionElement.getTemplateBuffer(), startPosition, positionMap, exitPosition);
            } catch (BadLocationException e) {
                MXMLCorePlugin.log(e.getLocalizedMessage(), e);
            }

            return region;
        }
    }

    /**
     * Variables are placed by the MXML locator rather than the base class one.
     */
    @Override
    public IVariableLocationProcessor getVariableLocationProcessor() {
        return new MXMLVariableLocator();
    }

    /**
     * If the chosen location is already inside a script tag, the base class does the whole job.
     * Otherwise the base class builds the function text, which the location's generate turns into
     * the final body, and the edit covers the location's offset and replace length. If the base
     * class produces nothing, the edit still replaces that span, with an empty string.
     */
    @Override
    public ReplaceEdit insertSimpleFunctions(List<IFunctionElement> elements, int documentOffset, FunctionLocationProcessor locationProcessor) {
        MXMLFunctionLocator locationProcessor_ = new MXMLFunctionLocator();
        MXMLInsertScriptContentLocation location = locationProcessor_.getInsertLocation(this, documentOffset);

        if (location.getHasScriptTag()) {
            // in the script tag, so defer handling to parent
            return super.insertSimpleFunctions(elements, documentOffset, locationProcessor);
        } else {
            ReplaceEdit insertSimpleFunctions = super.insertSimpleFunctions(elements, documentOffset, locationProcessor);

            if (insertSimpleFunctions != null) {
                String body = location.generate(this, insertSimpleFunctions.getText());

                return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), body);
            } else {
                return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), "");
            }
        }
    }

    /**
     * Same split as insertSimpleFunctions, for function templates: inside a script tag the base
     * class handles it, otherwise its text goes through the location's generate.
     */
    @Override
    public ReplaceEdit insertFunctionTemplates(List<IFunctionTemplateElement> elements, int documentOffset, FunctionLocationProcessor locationProcessor) {
        MXMLFunctionLocator locationProcessor_ = new MXMLFunctionLocator();
        MXMLInsertScriptContentLocation location = locationProcessor_.getInsertLocation(this, documentOffset);

        if (location.getHasScriptTag()) {
            // in the script tag, so defer handling to parent
            return super.insertFunctionTemplates(elements, documentOffset, locationProcessor);
        } else {
            ReplaceEdit insertElements = super.insertFunctionTemplates(elements, documentOffset, locationProcessor);
            if (insertElements != null) {
                String body = location.generate(this, insertElements.getText());

                return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), body);
            } else {
                return new ReplaceEdit(location.getOffset(), location.getReplaceLength(), "");
            }
        }
    }

    /**
     * Scans units from the start of the document, skipping text and processing instructions, and
     * stops at the first other unit; only an open document root tag qualifies, otherwise the
     * result is null. The insert offset is right after the tag name when there are no attributes.
     * Otherwise it is the larger of the last attribute's end and one past its value end. Example:
     * an end of 30 and a value end of 42 give 43. The returned text starts with a space so it
     * stays apart from what precedes it.
     */
    public Pair<Integer, String> buildNamespaceInsert(String xmlns) {
        MXMLData data = getMXMLData();

        //look for the document root ... skipping any leading text (whitespace or comments) and the XML declaration
        Iterator<IMXMLUnitData> iterator = data.getUnitIterator();
        MXMLTagData tagData = null;
        while (iterator.hasNext()) {
            IMXMLUnitData unit = iterator.next();
            if (unit instanceof MXMLTagData && ((MXMLTagData) unit).isDocumentRoot()) {
                tagData = (MXMLTagData) unit;
                break;
            } else if (!(unit instanceof IMXMLTextData) && !(unit instanceof org.apache.flex.compiler.mxml.IMXMLInstructionData)) {
                break;
            }
        }

        if (tagData != null && tagData.isOpenTag()) {
            IMXMLTagAttributeData[] attributeDatas = tagData.getAttributeDatas();
            int offset;
            if (attributeDatas.length == 0) {
                offset = tagData.getNameEnd();
            } else {
                // The attribute's own span is its name; its value ends at the closing quote.
                offset = Math.max(attributeDatas[attributeDatas.length - 1].getEnd(), attributeDatas[attributeDatas.length - 1].getValueEnd() + 1);
            }

            return new Pair<Integer, String>(offset, " " + xmlns);// $NON-NLS-1$
        } else {
            return null;
        }
    }

    /**
     * Uses the first prefix bound to the name's namespace, giving "s:Button" for prefix s and name
     * Button. With no prefix, or an empty default-namespace prefix, the bare name is returned.
     */
    public String buildTagName(XMLName xmlName) {
        String[] prefixes = getPrefixToXmlNamespaceMap().getPrefixesForNamespace(xmlName.getXMLNamespace());
        if (prefixes.length > 0 && prefixes[0].length() > 0) {
            return prefixes[0] + ":" + xmlName.getName(); // $NON-NLS-1$
        }
        return xmlName.getName();
    }

    /**
     * Writes an opener line, the contents with each line indented one level past the offset's
     * column, and a closer back at that column, each line ending with the document's delimiter. If
     * the text between line start and offset is only whitespace, the comment goes in at line start
     * and the base indent is written first. Example: at column 8 after eight spaces, the opener
     * lands at column 8 and the original spaces remain after the comment for the old line. If the
     * column cannot be found, it is logged and column 0 is used.
     */
    public void insertComment(int offset, String contents) throws BadLocationException {
        String newline = EditorUtility.getDelimiter(this, offset);
        int baseCol = 0;

        try {
            baseCol = getColumnForOffset(offset);
        } catch (BadLocationException e) {
            MXMLCorePlugin.log(e.getLocalizedMessage(), e);
        }

        String prefix0 = WhitespaceUtility.convertColumnToWhitespace(baseCol);
        String prefix1 = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(baseCol, 1);
        StringBuilder toInsert = new StringBuilder();

        // if we're simply /on/ a line, and the offset of that line is
        // only whitespace, insert BEFORE the whitespace.
        int insertOffset = findStartOfLineIfAllWhitespaceBetween(offset);
        if (insertOffset != offset) {
            toInsert.append(prefix0);
        }

        toInsert.append("<!--").append(newline);// $NON-NLS-1$
        toInsert.append(WhitespaceUtility.precedeEachLineWith(contents, prefix1));
        toInsert.append(prefix0).append("-->").append(newline);// $NON-NLS-1$
        this.replace(insertOffset, 0, toInsert.toString());
    }
    /**
     * Opaque helpers made by geometryHelperFactory; this class only creates, stores and disposes
     * them.
     */
    private Object m_onscreenGeometryHelper;
    private Object m_offscreenGeometryHelper;

    /**
     * Static and shared by all documents; while null, no geometry helpers are created and
     * clearGeometryHelpers disposes nothing.
     */
    public static IGeometryHelperFactory geometryHelperFactory = null;

    /**
     * Creates and disposes the helper objects; an onscreen helper is built over the stateful model
     * and an offscreen one over the base model.
     */
    public static interface IGeometryHelperFactory {

        Object createOnscreenGeometryHelper(IStatefulMXMLModel model, MXMLDocument document);

        Object createOffscreenGeometryHelper(IBaseMXMLModel model, MXMLDocument document);

        void disposeGeometryHelper(Object geometryHelper);
    }

    /**
     * Each helper is disposed through the factory and then nulled, so the next get call builds a
     * new one.
     */
    public void clearGeometryHelpers() {
        if (geometryHelperFactory != null && m_onscreenGeometryHelper != null) {
            geometryHelperFactory.disposeGeometryHelper(m_onscreenGeometryHelper);
            m_onscreenGeometryHelper = null;
        }
        if (geometryHelperFactory != null && m_offscreenGeometryHelper != null) {
            geometryHelperFactory.disposeGeometryHelper(m_offscreenGeometryHelper);
            m_offscreenGeometryHelper = null;
        }
    }

    /**
     * Built once a factory is set and a stateful model can be obtained. Any exception from getting
     * or casting the model is logged as fatal and leaves the helper null, so a later call tries
     * again.
     */
    public Object getOnscreenGeometryHelper() {
        if (m_onscreenGeometryHelper == null && geometryHelperFactory != null) {
            IStatefulMXMLModel m = null;
            try {
                m = (IStatefulMXMLModel) getStatefulModel();
            } catch (Exception e) {
                GlobalLog.logFatal(IXMLConstants.emptyString, e);
            }
            if (m != null) {
                m_onscreenGeometryHelper = geometryHelperFactory.createOnscreenGeometryHelper(m, this);
            }
        }
        return m_onscreenGeometryHelper;
    }

    /**
     * Same lazy pattern as the onscreen helper, but over the base model, which is null for a
     * document without a backing file.
     */
    public Object getOffscreenGeometryHelper() {
        if (m_offscreenGeometryHelper == null && geometryHelperFactory != null) {
            IBaseMXMLModel m = null;
            try {
                m = getNonStatefulModel();
            } catch (Exception e) {
                GlobalLog.logFatal(IXMLConstants.emptyString, e);
            }
            if (m != null) {
                m_offscreenGeometryHelper = geometryHelperFactory.createOffscreenGeometryHelper(m, this);
            }
        }
        return m_offscreenGeometryHelper;
    }

    /**
     * The MXML locator is used for any class; the class definition argument is not consulted.
     */
    @Override
    public FunctionLocationProcessor getFirstMemberLocator(IClassDefinition iClass) {
        return new MXMLFirstMemberLocator();
    }

    @Override
    public FunctionLocationProcessor getLastMemberLocator(IClassDefinition iClass) {
        return new MXMLLastMemberLocator();
    }

    /**
     * A new MXML indenter is returned on every call; nothing is shared between callers.
     */
    @Override
    public BaseAutoIndent getAutoIndenter() {
        return new MXMLAutoIndent();
    }
}
