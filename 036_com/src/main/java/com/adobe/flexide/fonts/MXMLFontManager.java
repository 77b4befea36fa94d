package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.styles.CSSFileCreator;
import com.adobe.flexbuilder.mxmlmodel.styles.IStyleRuleAggregation;
import com.adobe.flexbuilder.mxmlmodel.styles.StyleAggregationFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.CTSWFFontDesc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;

public class MXMLFontManager extends FontMapManager {
	
	protected IMXMLModel fontEmbedModel;
	protected IStyleRuleAggregation styleAggregator;
	protected IFile cssFile;
	
	// Orders style rules by descending offset
	private class OffsetComparator implements Comparator<IStyleRule> {

		@Override
		public int compare(IStyleRule arg0, IStyleRule arg1) {
			// A result of 0 for equal offsets leaves rules at the same offset in their existing
			// order, because Collections.sort is stable.
			int result = 0;
			
			if (arg0.getOffset()>arg1.getOffset())
				result = -1;
			else if (arg0.getOffset()<arg1.getOffset())
				result = 1;
			
			return result;
		}
		
	}
	
	/**
	 * Built once when the class loads from getWebFontFamilies; a family in this set is never given
	 * a font-face rule by addEmbeddedFont.
	 */
	private static Set<String> excludedFonts;

	static {
		// Initialize the set of fonts that should not be embedded
		excludedFonts = getWebFontFamilies();
	}

	// use this to generate the CSS file that defines embedded fonts if
	// one does not already exist.
	private static final String CSS_TEMPLATE = IMXMLConstants.emptyString;
	
	public static Set<String> getWebFontFamilies() {
		Set<String> result = new HashSet<String>();
		result.add("Arial"); //$NON-NLS-1$
		result.add("Arial Black"); //$NON-NLS-1$
		result.add("Courier New"); //$NON-NLS-1$
		result.add("Georgia"); //$NON-NLS-1$
		result.add("Times New Roman"); //$NON-NLS-1$
		result.add("Verdana"); //$NON-NLS-1$
		return result;
	}
	
	/**
	 * The match is exact and case-sensitive, so "arial" is treated as embeddable while "Arial" is
	 * not.
	 */
	public static boolean fontFamilyIsEmbeddable(String fontFamily) {
		return !excludedFonts.contains(fontFamily);
	}
	
	public static boolean isFontEmbeddable(FontMapEntry fontEntry) {
		return fontFamilyIsEmbeddable(CoolTypeManager.getFontFamilyName(fontEntry.getPostScriptName()));
	}

	public MXMLFontManager(IProject project) throws IOException, CoreException, ModelEditException {
		this (getFontEmbedModel(project), project);
	}

	public MXMLFontManager(IMXMLModel fontEmbedModel, IProject project) throws IOException, CoreException, ModelEditException {
		super (project);
		this.project = project;
		this.fontEmbedModel = fontEmbedModel;
		// The delegating constructor can pass null here when the project has no existing MXML main
		// application; canCreateFontManager reports that case up front.
		assert(this.fontEmbedModel != null);
		this.privateDataManager = getPrivateDataManager();
		this.privateDataModel = privateDataManager.getPrivateDataModel(project);
		assert(this.privateDataModel != null);
		StyleAggregationFactory factory = new StyleAggregationFactory();
		// The aggregator is limited to rules whose selector is @font-face, so its rule queries
		// below only return font-face rules.
		this.styleAggregator = factory.getStyleRuleAggregation(this.fontEmbedModel, new StyleSelector(null, "@font-face", null, null).getFullName(), new CSSFontRuleModificationStrategy(CSS_TEMPLATE));
		this.cssFile = CSSFileCreator.getDefaultCSSFile(this.fontEmbedModel, "");
	}
	
	public void refreshAggregator(){
		this.styleAggregator.setModel(this.fontEmbedModel);
	}

	/**
	 * Returns null unless the project is a Flex project whose main application file exists and has
	 * the extension "mxml"; any other extension yields null.
	 */
	private static IMXMLModel getFontEmbedModel(IProject project) {
		IMXMLModel fontEmbedModel = null;
		
		IFlexProject flexProject = FlexProjectManager.getFlexProject(project);
		if (flexProject != null)
		{
			IFile mainAppFile = flexProject.getMainApplication();
			if (mainAppFile != null && mainAppFile.exists())
			{
				String mainAppExtension = mainAppFile.getFileExtension();
				
				// use the shared model of the MXML main application file
				if ("mxml".equals(mainAppExtension)) { //$NON-NLS-1$
					fontEmbedModel = DesignModelManager.getSharedMXMLModel(mainAppFile);
				}
			}
		}
		
		return fontEmbedModel;
	}
	
	public static boolean canCreateFontManager(IProject project)
	{
		// We need an IMXMLModel to create a font manager
		IMXMLModel model = getFontEmbedModel(project);
		
		// can't create a font manager without and MXML Application file
		if (model == null) {
			return false;
		}
		
		return true;
	}

	// find the fonts used in the project
	private void findFontsInProject(Set<FontContext> fontsInUse, Set<FontContext> allFonts) throws ModelEditException, CoreException {
		// Fonts that cannot be resolved fall back to the "Arial" family passed here.
		FontFinderContextManager fontContextManager = new FontFinderContextManager("Arial", "Arial", fontResolveHandler); //$NON-NLS-1$ //$NON-NLS-2$
		Map<IFile,IMXMLModel> visitedFiles = new HashMap<IFile,IMXMLModel>();
		FontVisitorContext visitContext = new FontVisitorContext(new FontFinderVisitorCallbacks(), getHostModelUtils(), 
				fontContextManager, fontsInUse, allFonts, visitedFiles, FontVisitorContext.State.WALKING_APP, FontVisitorContext.Mode.FIND_MODE);
		ProjectFontVisitor.visitProject(project, fontEmbedModel, visitContext);
	}
	
	// find the font entries that should be in the fontMap
	public void findFonts(Set<FontMapEntry> fontEntriesInUse, Set<FontMapEntry> allFontEntries) throws ModelEditException, CoreException {
        Set<FontContext> fontsInUse = new HashSet<FontContext>();
        Set<FontContext> allFonts = new HashSet<FontContext>();
        
        findFontsInProject(fontsInUse, allFonts);
        Set<FontMapEntry> fontMap = getFontMap();
        for (FontContext fontContext : allFonts)
        	addFontEntry(fontContext, fontsInUse, fontMap, fontEntriesInUse, allFontEntries);
	}
	
	/**
	 * When inAllEntriesMap is null, the entry built from the context is used as is; otherwise a
	 * context with no matching map entry is dropped. An entry goes into the in-use output only if
	 * the same context is also in the in-use input.
	 */
	protected void addFontEntry(FontContext context, Set<FontContext> inInUseEntriesMap, Set<FontMapEntry> inAllEntriesMap, Set<FontMapEntry> outInUseEntriesMap, Set<FontMapEntry> outAllEntriesMap) {
		FontMapEntry fontEntry = context.toFontMapEntry();
		// If we have a map of all potential fonts enabled, try to find the corresponding font map entry
		if (inAllEntriesMap != null)
			fontEntry = FontMapEntry.findFontEntry(inAllEntriesMap, fontEntry);		
		
		// If we found a font entry for this context add it to our list.
		if (fontEntry != null) {
			// This is all the fonts that will be required.
			outAllEntriesMap.add(fontEntry);
			// We only need it if the current manager uses it.
			if (inInUseEntriesMap.contains(context))
				outInUseEntriesMap.add(fontEntry);
		}
	}
	
	// find the fonts used in the given item
	public void findFontsInItem(IMXMLItem item, Set<FontMapEntry> fontEntriesInUse, Set<FontMapEntry> allFontEntries) throws ModelEditException, CoreException {
        Set<FontContext> fontsInUse = new HashSet<FontContext>();
        Set<FontContext> allFonts = new HashSet<FontContext>();
        FontFinderContextManager fontContextManager = new FontFinderContextManager("Arial", "Arial", fontResolveHandler); //$NON-NLS-1$ //$NON-NLS-2$ 
        Map<IFile,IMXMLModel> visitedFiles = new HashMap<IFile,IMXMLModel>();
        FontVisitorContext visitContext = new FontVisitorContext(new FontFinderVisitorCallbacks(), getHostModelUtils(), 
        		fontContextManager, fontsInUse, allFonts, visitedFiles, FontVisitorContext.State.WALKING_APP, FontVisitorContext.Mode.FIND_MODE);
        ProjectFontVisitor.visitItem(item, visitContext);
        for (FontContext fontContext : allFonts)
        	addFontEntry(fontContext, fontsInUse, null, fontEntriesInUse, allFontEntries);
	}

	/**
	 * Font map entries with no use anywhere in the project go to unusedFontMapEntries. Embedded
	 * fonts, meaning those with a font-face rule, that are not in the in-use set go to
	 * unusedEmbeddedFonts. The two checks are separate, so one entry can land in either list or in
	 * both.
	 */
	public void getUnusedFonts(Collection<FontMapEntry> unusedEmbeddedFonts, Collection<FontMapEntry> unusedFontMapEntries) throws ModelEditException, CoreException {
        Set<FontContext> fontsInUse = new HashSet<FontContext>();
        Set<FontContext> allFonts = new HashSet<FontContext>();
        findFontsInProject(fontsInUse, allFonts);
        Set<FontMapEntry> fontMap = getFontMap();
        Set<FontMapEntry> embeddedFonts = getEmbeddedFonts();

        for (FontMapEntry entry: fontMap)  {
        	// Find all the fontEntries that are embedded but are not in allFonts.
        	FontContext temp = new FontContext(entry);
        	if (!allFonts.contains(temp)) {
        		// There is a font embedded in the project that is not used in any component in the project.
        		unusedFontMapEntries.add(entry);
        	}
        }
        
        for (FontMapEntry entry: embeddedFonts)  {
        	// Find all the fonts contexts which are declared, but are not embedded inside fontsInUse
        	FontContext temp = new FontContext(entry);
        	if (!fontsInUse.contains(temp)) {
        		unusedEmbeddedFonts.add(entry);
        	}
        }
    }
	
    protected void enableCSS() throws ModelEditException, CoreException {
		if (this.cssFile == null) {
			this.cssFile = CSSFileCreator.getDefaultCSSFile(this.fontEmbedModel, ""); //$NON-NLS-1$
		}
		
		if (this.cssFile != null) {
			this.fontEmbedModel.beginEditBatch();
			try {
				// The last style block found here is reused and pointed at the CSS file, so
				// calling this repeatedly does not add more blocks.
				IStyleBlock block = this.styleAggregator.getLastStyleBlock(1);
				if(block == null){
					block = this.styleAggregator.createStyleBlock(false);
					// create a new block if there is none yet
					this.styleAggregator.getStyleBlocks().add(block);	
				}
				
				// set the current style block's source attribute to point to our CSS file
				((ITag) block).setAttribute("source", this.cssFile.getName());		
			} finally {
				// The edit batch is closed before saving, so the save sees a finished edit even
				// when setAttribute throws.
				this.fontEmbedModel.endEditBatch();
			}
			
			// save to disk, and refresh model so changes are visible immediately
			DesignModelManager.saveDiskModel(this.fontEmbedModel);		
			// The model is reattached after the save so the aggregator's cached rules reflect the
			// edit.
			this.styleAggregator.setModel(this.fontEmbedModel);
		}
	}

	protected void disableCSS() throws ModelEditException, CoreException {
		if (this.cssFile == null) {
			this.cssFile = CSSFileCreator.getDefaultCSSFile(this.fontEmbedModel, ""); //$NON-NLS-1$
		}
		
		if (this.cssFile != null) {
			IStyleBlock block = this.styleAggregator.getLastStyleBlock(1);
			
			if (block != null) {
				this.fontEmbedModel.beginEditBatch();
				try {
					// remove the block from the aggregator's blocks as well
					this.styleAggregator.getStyleBlocks().remove(block);
					((ITag) block).remove();
				} finally {
					this.fontEmbedModel.endEditBatch();
				}
				
				// save to disk, and refresh model so changes are visible immediately
				DesignModelManager.saveDiskModel(this.fontEmbedModel);		
				this.styleAggregator.setModel(this.fontEmbedModel);
			}
		}
	}
	
	public void enableFontEmbedding() throws ModelEditException, CoreException {
		enableCSS();
	}

	public void disableFontEmbedding() throws ModelEditException, CoreException {
		disableCSS();
	}
	
	public void addEmbeddedFont(FontMapEntry fontEntry) throws ModelEditException, CoreException {
		assert fontEntry.isValid();
		if (!fontEntry.isResolved())
			resolveFont(fontEntry);

		if (fontEntry.isResolved()) {

			// A web-safe family still gets a font map entry below, but never a font-face rule.
			if (fontFamilyIsEmbeddable(CoolTypeManager.getFontFamilyName(fontEntry.getPostScriptName())))
			{
				// let call back decide if this font is really embeddable or not.
				boolean embedFont = true;							
				if (this.fontResolveHandler != null) {
					// the font entry is updated before the embed rule is added
					embedFont = this.fontResolveHandler.isFontEmbeddable(fontEntry);
					this.fontResolveHandler.fetchUnicodeRanges(fontEntry);
				}

				// only add the embed rule if the font is really embeddable
				if (embedFont)
					addFontFaceRule(fontEntry);
			}

			// add the entry to the font map even if it is not embedded
			addFontMapEntry(fontEntry);
		}
	}
	
	public void removeEmbeddedFont(FontMapEntry fontEntry) throws ModelEditException, CoreException {
		
		// remove the font entry from the font map
		removeFontMapEntry(fontEntry);
		
		// remove this font's @font-face rule
		removeFontFaceRule(fontEntry);
	}

	public void removeUnusedEmbeddedFonts() throws ModelEditException, CoreException {
        List<FontMapEntry> unusedEmbeddedFonts = new ArrayList<FontMapEntry>();
        List<FontMapEntry> unusedFontMapEntries = new ArrayList<FontMapEntry>();
        getUnusedFonts(unusedEmbeddedFonts, unusedFontMapEntries);
        for (FontMapEntry entry: unusedEmbeddedFonts)
        	removeFontFaceRule(entry);
        for (FontMapEntry entry: unusedFontMapEntries)
        	removeFontMapEntry(entry);
	}

	// resolves all fonts that are used inside the project
	public void resolveFonts() {

		// The keep-attributes-organized preference is turned off for the whole resolve pass and
		// restored in the finally block, so it is back on even when resolving throws.
		boolean keepAttrOrgPref = FlexProjectCore.mxmlFormatPreferencesProvider.getKeepAttributesOrganizedPref();
		if (keepAttrOrgPref)
			FlexProjectCore.mxmlFormatPreferencesProvider.setKeepAttributesOrganizedPref(false);

		try {

			// Resolve each of the fonts used in the current project
			Set<FontMapEntry> origFontMap = getFontMap();
			Set<FontContext> fontsInUse = new TreeSet<FontContext>();
			Set<FontContext> allFonts = new TreeSet<FontContext>();
			FontContextManager fontContextManager = new FontContextManager(origFontMap,this.fontResolveHandler, "Arial", "Arial");//$NON-NLS-1$ //$NON-NLS-2$ 
			Map<IFile,IMXMLModel> visitedFiles = new HashMap<IFile,IMXMLModel>();
			FontVisitorContext resolveContext = new FontVisitorContext(new FontResolveVisitorCallbacks(), getHostModelUtils(), 
					fontContextManager, fontsInUse, allFonts, visitedFiles, FontVisitorContext.State.WALKING_APP, FontVisitorContext.Mode.RESOLVE_MODE);
			ProjectFontVisitor.visitProject(project, fontEmbedModel, resolveContext);
			Set<FontMapEntry> outgoingFontMap = this.fontResolveHandler.getOutgoingFontMap();        
			rewriteFontRulesAndMap(fontsInUse, outgoingFontMap);    	

		} catch (CoreException ce) {
			GlobalLog.logFatal("CoreException while resolving fonts", ce); //$NON-NLS-1$
		} catch (ModelEditException med) {
			GlobalLog.logFatal("ModelEditException while resolving fonts", med); //$NON-NLS-1$
		} catch (BadLocationException ble) {
			GlobalLog.logFatal("BadLocationException while resolving fonts", ble); //$NON-NLS-1$
		} catch (IOException ioe) {
			GlobalLog.logFatal("IOException while resolving fonts", ioe); //$NON-NLS-1$
		} finally {
			// This restores the preference only if it was on at entry, so a preference that was
			// already off stays off.
			if (keepAttrOrgPref)
				FlexProjectCore.mxmlFormatPreferencesProvider.setKeepAttributesOrganizedPref(true);
		}
	}

	protected void rewriteFontRulesAndMap(
			Set<FontContext> fontsInUse,
			Set<FontMapEntry> outgoingFontMap) throws ModelEditException,
			BadLocationException, CoreException, IOException {
		// Remove all previous font-face rules
		removeAllFontFaceRules();
		// Recreate the font-face rules based on the fontsInUse (which were
		// added from resolving)
		for (FontContext fontContext : fontsInUse) {
			// A context with no match in the outgoing font map, or one that is unresolved, gets no
			// font-face rule, although the whole map is still written below.
			FontMapEntry fontEntry = FontMapEntry.findFontEntry(outgoingFontMap, fontContext.toFontMapEntry());
			if (fontEntry != null
					&& fontEntry.isResolved()) {
				// Scan through all our fonts to verify if we are allowed to
				// embed them
				if (this.fontResolveHandler.isFontEmbeddable(fontEntry)) {
					// Fetch Unicode ranges for this font
					this.fontResolveHandler.fetchUnicodeRanges(fontEntry);
					// Add this font as an embedded font face rule
					addFontFaceRule(fontEntry);
				}
			}
		}

		// write the new font map (all of the embedded fonts and non embedded
		// fonts) to disk...
		writeFontMap();
	}

	// add an @font-face rule for an embedded font
	public void addFontFaceRule(FontMapEntry fontEntry) {
		addFontFaceRule(fontEntry, null);
	}
	
	// add an @font-face rule for an embedded font
	public void addFontFaceRule(FontMapEntry fontEntry, String unicodeRange) {

		// Callers must resolve the entry first; an unresolved entry raises
		// IllegalArgumentException, while an empty family name is silently skipped.
		if (!fontEntry.isResolved())
			throw new IllegalArgumentException("unable to embed unresolved font");

		if (fontEntry.getFontFamily() == null || IMXMLConstants.emptyString.equals(fontEntry.getFontFamily()))
			return;

		Map<String,String> fontProperties = fontEntry.getPropertyMap();

		// The unicodeRange is written into the map returned by getPropertyMap, so it becomes part
		// of the duplicate lookup below.
		if (unicodeRange != null) {
			fontProperties.put("unicodeRange", unicodeRange); //$NON-NLS-1$
		}

		// if this font is already in the model, don't add it again.
		// Is this the correct comparison? Or do we really want to find all rules
		// that match just the fontFamily in this font, overwriting whatever we find?
		if (styleAggregator.getRulesWithProperties(fontProperties).size() == 0)
			styleAggregator.addRule(fontProperties);
	}
	
	public void addFontFaceRules(Collection<FontMapEntry> resolvedFonts) {
		for (FontMapEntry fontEntry : resolvedFonts)
			addFontFaceRule(fontEntry);
	}
	
	/**
	 * Because a single entry is wrapped in a set and duplicate rules are never added, at most one
	 * rule is expected back; null means nothing matched.
	 */
	protected IStyleRule removeFontFaceRule(FontMapEntry fontEntry) {

		//forward to plural version.
		Set<FontMapEntry> tempSet = new HashSet<FontMapEntry>();
		tempSet.add(fontEntry);
		List<IStyleRule> rules = removeFontFaceRules(tempSet);
		assert(rules.size() <= 1);
		if (rules.size() == 1)
			return rules.get(0);
		return null;
	}

	protected List<IStyleRule> removeFontFaceRules(Collection<FontMapEntry>fontEntries) {
		
		//remove matching font-face entries from CSS/MXML
		List<IStyleRule> removedRules = new ArrayList<IStyleRule>();
		
		this.fontEmbedModel.beginEditBatch();
		
		try {			
			Set<IDesignModel> modelsToSave = new HashSet<IDesignModel>();
			Set<IFile> filesToSave = new HashSet<IFile>();			
			List<IStyleRule> rulesToRemove = new ArrayList<IStyleRule>();

			for (FontMapEntry fontEntry: fontEntries) {
				//build list of matching rules
				Map<String,String> fontProperties = new HashMap<String,String>();
				// The HashMap created on the line above is replaced right away; only the returned
				// map is used.
				fontProperties = fontEntry.getPropertyMap(7);
				
				Set<IStyleRule> styleRules = this.styleAggregator.getRulesWithProperties(fontProperties);
				for(IStyleRule rule : styleRules){
					// The property lookup can match more loosely than needed, so each candidate is
					// also compared on family, weight and style before removal.
					if(styleRuleEqualsFontMapEntry(rule, fontEntry)){
						rulesToRemove.add(rule);
						filesToSave.add(rule.getDesignModel().getTextProvider().getFile());
					}
				}
			}
			// Reverse sort the rules by offset so what we remove first is the rule
			// that occurs closest to end of the file
			Collections.sort(rulesToRemove, new OffsetComparator());
			for(IStyleRule rule : rulesToRemove){
				rule.remove();
				removedRules.add(rule);
				modelsToSave.add(rule.getDesignModel());
			}
			
			for(IFile file : filesToSave){
				this.saveEditorForFile(file);
			}
			for(IDesignModel dModel : modelsToSave){
				DesignModelManager.saveDiskModel(dModel);
			}
			// If editing or saving throws, the error is logged and the rules removed so far are
			// returned; the finally block still closes the batch and refreshes the aggregator.
			return removedRules;			

		} catch (ModelEditException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage(), e);
		} finally {
			this.fontEmbedModel.endEditBatch();
			this.styleAggregator.setModel(this.fontEmbedModel);
		}
		return removedRules;	
	}

	public void removeAllFontFaceRules() {

		this.fontEmbedModel.beginEditBatch();
		
		try {  
			
			Set<IDesignModel> modelsToSave = new HashSet<IDesignModel>();
			Set<IFile> filesToSave = new HashSet<IFile>();			
			List<IStyleRule> rulesToRemove = new ArrayList<IStyleRule>();
			
			Set<IStyleRule> styleRules = this.styleAggregator.getStyleRules().keySet();
			for(IStyleRule rule : styleRules){
				if(rule.isFontFace()){
					rulesToRemove.add(rule);
					filesToSave.add(rule.getDesignModel().getTextProvider().getFile());
				}
			}
			
			// Reverse sort the rules by offset so what we remove first is the rule
			// that occurs closest to end of the file
			Collections.sort(rulesToRemove, new OffsetComparator());
			
			for(IStyleRule rule : rulesToRemove){
				rule.remove();
				modelsToSave.add(rule.getDesignModel());
			}
			
			for(IFile file : filesToSave){
				this.saveEditorForFile(file);
			}
			for(IDesignModel dModel : modelsToSave){
				DesignModelManager.saveDiskModel(dModel);
			}

		} catch (ModelEditException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage(), e);
		} finally {
			this.fontEmbedModel.endEditBatch();
			this.styleAggregator.setModel(this.fontEmbedModel);
		}
	}
	
	private boolean styleRuleEqualsFontMapEntry( IStyleRule styleRule, FontMapEntry fontEntry){
		String fontFamily = null;
		String fontWeight = null; 
		String fontStyle =  null;
		
		IStyleProperty styleProperty = styleRule.getProperty("fontFamily"); //$NON-NLS-1$
		if(styleProperty != null){
			fontFamily = styleProperty.getValue().toString();
		}
		styleProperty = styleRule.getProperty("fontWeight"); //$NON-NLS-1$ 
		if(styleProperty != null){
			fontWeight = styleProperty.getValue().toString();
		}
		styleProperty = styleRule.getProperty("fontStyle"); //$NON-NLS-1$
		if(styleProperty != null){
			fontStyle = styleProperty.getValue().toString();
		}				

		// Create a fontMapEntry for the font represented by the rule and compare it
		// with the fontmapEntry for the font we passed in
		FontMapEntry tempFont = new FontMapEntry(fontFamily, fontWeight, fontStyle, null);
		return fontEntry.equals(tempFont);
	}

	private Set<FontMapEntry> getEmbeddedFonts() {
	    // Get all the style rules of the aggregator
	    Map<String,String> properties = Collections.emptyMap();
	    Set<IStyleRule> rules = this.styleAggregator.getRulesWithProperties(properties);
	    Set<FontMapEntry> entries = new HashSet<FontMapEntry>();
	    for (IStyleRule rule : rules) {
	    	if (rule.isFontFace()) {
	    		String fontFamily = null;
	    		String fontWeight = null;
	    		String fontStyle = null;
	    		// Make a fontMapEntry and add it to entries
	    		List<? extends IStyleProperty> props = rule.getStyleProperties();
	    		for (IStyleProperty property : props) {
	    			if ("fontFamily".equals(property.getName().getName())) //$NON-NLS-1$
	    				fontFamily = property.getStringValue();
	    			else if ("fontWeight".equals(property.getName().getName())) //$NON-NLS-1$
	    				fontWeight = property.getStringValue();
	    			else if ("fontStyle".equals(property.getName().getName())) //$NON-NLS-1$
	    				fontStyle = property.getStringValue();
	    		}

	    		entries.add(new FontMapEntry(fontFamily, fontWeight, fontStyle, null));
	    	}
	    }
	    return entries;
	}
	
	
	/**
	 * When no PostScript name is set, one is looked up from the family name, with weight exactly
	 * "bold" and style exactly "italic". Returns true only when the font path lookup resolves the
	 * entry and getSWFFontDesc returns 0; on success the family, weight and style are overwritten
	 * with the SWF descriptor's values.
	 */
	public static boolean resolveFont(FontMapEntry fontEntry) {
		
		boolean resolved = false;
		
        if (fontEntry.getPostScriptName() == null) {
        	boolean isBold = "bold".equals(fontEntry.getFontWeight()); //$NON-NLS-1$
        	boolean isItalic = "italic".equals(fontEntry.getFontStyle()); //$NON-NLS-1$
        	fontEntry.setPostScriptName(CoolTypeManager.findPostScriptName(fontEntry.getFontFamily(), isBold, isItalic));
        }
        if (fontEntry.getPostScriptName() != null) {
            fontEntry.setURL(CoolTypeManager.getFontPath(fontEntry.getPostScriptName()));
    		if (fontEntry.isResolved()) {
    			CTSWFFontDesc swfFontDesc = new CTSWFFontDesc();
    			int result = CoolTypeManager.getSWFFontDesc(fontEntry.getPostScriptName(), swfFontDesc);
    			if (result == 0) { // do we have the enum somewhere?
    				fontEntry.setFontFamily(swfFontDesc.swfFontName);
    				// A non-bold or non-italic font has its weight or style set to null rather
    				// than "normal".
    				fontEntry.setFontWeight(swfFontDesc.isBold ? "bold" : null); //$NON-NLS-1$
    				fontEntry.setFontStyle(swfFontDesc.isItalic ? "italic" : null); //$NON-NLS-1$
    				resolved = true;
    			}
    		}
        }
        
        return resolved;
    }
    
	/**
	 * Returns false when there is no PostScript name; otherwise only the four type codes listed
	 * below are accepted.
	 */
	public static boolean fontTypeIsCompatible(FontMapEntry fontEntry) {
		boolean result = false;
		if (fontEntry.getPostScriptName() != null) {
			int fontType = CoolTypeManager.getFontType(fontEntry.getPostScriptName());
			// The following font types are acceptable for embedding
			if ((fontType == 1)  ||
				(fontType == 7) ||
				(fontType == 5) ||
				(fontType == 6)) {
				result = true;
			}
		}
		return result;
	}

}
