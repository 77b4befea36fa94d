/*
 * Holds the choices and checks behind a dialog that generates an ActionScript getter/setter pair
 * for the member variable at a document offset. The constructor restores the saved
 * insertion-location index. initialize() then derives the suggested variable and accessor names
 * from the member-prefix preference, and reads any existing Bindable metadata, accessors and
 * custom namespace into the defaults. update() re-checks the current choices after each change and
 * stores the result as an IStatus, and persistPreferences() saves the inferred prefix and
 * location. The namespace list is built lazily on first use, and the longer model queries run
 * while holding CMFactory's lock object.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.IConstantDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.RequireImportsValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.SearchScopeValue;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.definitions.IBindableVariableDefinition;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessorManager;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;

public class GenerateGetterSetterData
{
	
	// Used to store namespace data
	static class NamespaceInfo  implements Comparable<NamespaceInfo>
	{
		NamespaceInfo(String shortName, String packageName)
		{
			this.shortName = shortName;
			this.packageName = packageName;
		}
		
		/**
		 * Ordering ignores case and the package, so "ns" and "NS" from different packages compare
		 * equal and keep their relative order under Collections.sort, which is stable.
		 */
		public int compareTo(NamespaceInfo o)
		{
			return String.CASE_INSENSITIVE_ORDER.compare( shortName, o.shortName );
		}
		
		/**
		 * Instances built in this class hold "" rather than null when a namespace has no package,
		 * which getIndexOfNamespace relies on when it calls pkg.equals.
		 */
		String	shortName; 
		String	packageName;
	};
	
	private BaseASModel fDocModel = null;
	/**
	 * -1 marks an unset offset, which validate() rejects.
	 */
	private int fInsertionPointOffset = -1;
	private boolean fMakeVarPrivate;
	/**
	 * Set to true when a getter or setter with the accessor name is found for a variable that is
	 * not an IBindableVariableDefinition, and never reset to false afterwards.
	 */
	private boolean fRentrance;
	private boolean fRenameVar;
	private String fRenameVarName = null;
	private String fGetsetName = null;
	/**
	 * Both existence flags are recomputed by update(), but only when it gets past its earlier name
	 * checks.
	 */
	private boolean fGetterAlreadyExists;
	private boolean fSetterAlreadyExists;
	/**
	 * Both default to true, and readAndUpdateExistingState turns fDoSetter off for a constant.
	 */
	private boolean fDoGetter = true;
	private boolean fDoSetter = true;
	private boolean fDoBindable = false;
	private boolean fBindableAlreadyExists;
    /**
     * True when the containing class itself carries Bindable metadata.
     */
    private boolean fGlobalBindableExists;
	private boolean fDoDispatchEvent = false;
    private boolean fDispatchEventAlreadyExists;
	private String fEventName = "";
	/**
	 * Null until update() or another status change first runs.
	 */
	private Status fStatus;
	/**
	 * Index into the processor list of FunctionLocationProcessorManager.
	 */
	private int fInsertionLocationIndex = 0;
	/**
	 * Stays null until the namespace list is built, which selects entry 0 (public).
	 */
	private NamespaceInfo fGetterSetterNamespace = null;
	/**
	 * Built lazily by initNamespaceListAndSetDefault through getAllNamespaces or
	 * getIndexOfNamespace.
	 */
	private ArrayList<NamespaceInfo> fAllNamespaces = null;
	/**
	 * Used here only for its getProject() in definition lookups.
	 */
	private ASDefinitionCache fDefinitionCache = new ASDefinitionCache();
	
    public GenerateGetterSetterData(BaseASModel model, int insertionPointOffset)
    {
    	fDocModel = model;
    	fInsertionPointOffset = insertionPointOffset;
    	IPreferenceStore prefStore = FlexBuilderEditorCore.getDefault().getPreferenceStore();
		int storedIndex = prefStore.getInt("prefGetterSetterInsertLocationIndex"); //$NON-NLS-1$
		// The stored index is kept only when it is strictly between 0 and the processor count.
		// With three processors, a stored 5 or -1 falls back to 0, and 0 itself needs no
		// assignment.
		if (storedIndex > 0 && storedIndex < FunctionLocationProcessorManager.getInstance().getProcessors().size()) {
			fInsertionLocationIndex = storedIndex; 
		}
    }

    /**
     * Returns true only when the model, the offset and both names are set. The names are normally
     * filled in by initialize(), so before that call this returns false unless the setters were
     * used.
     */
    public boolean validate()
    {
    	if (fDocModel == null) {
    		return false;
    	}
    	if (fInsertionPointOffset == -1) {
    		return false;
    	}
    	if (fRenameVarName == null) {
    		return false;
    	}
    	if (fGetsetName == null) {
    		return false;
    	}
    	return true;
    }
	
	public BaseASModel getDocModel() {
		return fDocModel;
	}

	public void setDocModel(BaseASModel docModel) {
		this.fDocModel = docModel;
	}
	
	public int getInsertionPointOffset() {
		return fInsertionPointOffset;
	}

	public void setInsertionPointOffset(int insertionPointOffset) {
		fInsertionPointOffset = insertionPointOffset;
	}

	public IVariableDefinition getTargetVariable() {
		// The model is queried again on every call rather than cached, so a changed offset or
		// model is picked up at once.
		return fDocModel.getMemberVariableDeclarationAroundOffset(fInsertionPointOffset);
	}
	
	public boolean isMXMLDocument() {
		return fDocModel instanceof IMXMLDataProvider;
	}
	
	public boolean getMakeVarPrivate() {
		return fMakeVarPrivate;
	}

	public void setMakeVarPrivate(boolean makeVarPrivate) {
		this.fMakeVarPrivate = makeVarPrivate;
	}

	public boolean getRenameVar() {
		return fRenameVar;
	}

	public void setRenameVar(boolean renameVar) {
		this.fRenameVar = renameVar;
	}
	
	public String getRenameVarName() {
		return fRenameVarName;
	}

	public void setRenameVarName(String renameVarName) {
		this.fRenameVarName = renameVarName;
	}

	public String getGetsetName() {
		return fGetsetName;
	}

	public void setGetsetName(String getsetName) {
		this.fGetsetName = getsetName;
	}

	public String specifiedVariableName()
	{
		final String result;
		// For example, when renaming with fRenameVarName "_count" the result is "_count";
		// otherwise it is the variable's current base name.
		if (fRenameVar) {
			result = fRenameVarName;
		} else {
			result = getTargetVariable().getBaseName();
		}
		return result;
	}

	public boolean getGetterAlreadyExists() {
		return fGetterAlreadyExists;
	}

	public void setGetterAlreadyExists(boolean getterAlreadyExists) {
		this.fGetterAlreadyExists = getterAlreadyExists;
	}
	
	public boolean getSetterAlreadyExists() {
		return fSetterAlreadyExists;
	}

	public void setSetterAlreadyExists(boolean setterAlreadyExists) {
		this.fSetterAlreadyExists = setterAlreadyExists;
	}

	protected boolean getDoGetter() {
		return fDoGetter;
	}

	public void setDoGetter(boolean doGetter) {
		this.fDoGetter = doGetter;
	}

	public boolean specifiedDoGetter()
	{
		// True only when a getter is wanted and none exists yet; with fDoGetter true and
		// fGetterAlreadyExists true the result is false. The setter, bindable and dispatch-event
		// variants follow the same rule.
		if (!fGetterAlreadyExists && fDoGetter) {
			return true;
		}
		
		return false;
	}
	
	protected boolean getDoSetter() {
		return fDoSetter;
	}

	public void setDoSetter(boolean doSetter) {
		this.fDoSetter = doSetter;
	}

	public boolean specifiedDoSetter()
	{
		if (!fSetterAlreadyExists && fDoSetter) {
			return true;
		}
		return false;
	}
	
	public IStatus getStatus() {
		return fStatus;
	}

	private void setStatus(int severity, String message) {
		// The status plugin id is the class name of FlexBuilderEditorCore.
		this.fStatus = new Status(severity, FlexBuilderEditorCore.class.getName(), message);
	}
	
	public int getInsertionLocationIndex() {
		return fInsertionLocationIndex;
	}

	public void setInsertionLocationIndex(int insertionLocationIndex) {
		this.fInsertionLocationIndex = insertionLocationIndex;
	}

	public FunctionLocationProcessor specifiedFunctionLocationProcessor()
	{
		// The index is used as-is. The constructor bounds the stored preference, but
		// setInsertionLocationIndex does not, so an out-of-range value makes get throw
		// IndexOutOfBoundsException.
		return FunctionLocationProcessorManager.getInstance().getProcessors().get(fInsertionLocationIndex);
	}
	
	private String getMemberPrefixPref()
	{
		// "_" is kept when the stored preference is empty, as it is when never set.
		String result = "_"; //$NON-NLS-1$
		IPreferenceStore prefStore = FlexBuilderEditorCore.getDefault().getPreferenceStore();
		String storedPrefix = prefStore.getString("prefInferredMemberVariablePrefix"); //$NON-NLS-1$
		if (storedPrefix.length() > 0) {
			result = storedPrefix;
		}
		return result;
	}
	
	public NamespaceInfo getGetterSetterNamespace() {
		return fGetterSetterNamespace;
	}
	
	public int getGetterSetterNamespaceIndex()
	{
	  	// Looks up the selected namespace by both name and package, giving -1 if it is not in the
	  	// list.
	  	return getIndexOfNamespace(	fGetterSetterNamespace.shortName,
	   										fGetterSetterNamespace.packageName);
	}

	public void setGetterSetterNamespace(NamespaceInfo namespace) {
		this.fGetterSetterNamespace = namespace;
	}

	public void setGetterSetterNamespace(int	index) {
		// Picks from fAllNamespaces, which must already be built by getAllNamespaces or
		// getIndexOfNamespace.
		this.fGetterSetterNamespace = fAllNamespaces.get(index);
	}	
	
	public boolean specifiedDoBindable()
	{
		if (!fBindableAlreadyExists && fDoBindable) {
			return true;
		}
		return false;
	}
	
	public boolean getBindableAlreadyExists() {
		return fBindableAlreadyExists;
	}
	
	public boolean getDoBindable() {
		return fDoBindable;
	}

	public void setDoBindable(boolean doBindable) {
		this.fDoBindable = doBindable;
	}
	
	public boolean specifiedDoDispatchEvent()
	{
		if (!fDispatchEventAlreadyExists && fDoDispatchEvent) {
			return true;
		}
		return false;
	}
	
	public boolean getDispatchEventAlreadyExists() {
		return fDispatchEventAlreadyExists;
	}
	
	public boolean getDoDispatchEvent() {
		return fDoDispatchEvent;
	}

	public void setDoDispatchEvent(boolean doDispatchEvent) {
		this.fDoDispatchEvent = doDispatchEvent;
	}

	public String getEventName() {
		return fEventName;
	}

	public void setEventName(String eventName) {
		this.fEventName = eventName;
	}
	
	public boolean getGlobalBindableExists() {
		return fGlobalBindableExists;
	}
	
	public boolean getRentrance() {
		return fRentrance;
	}
	
    // Save preferences to reflect choices user has made on the dialog
	public void persistPreferences()
    {
		 IPreferenceStore prefStore = FlexBuilderEditorCore.getDefault().getPreferenceStore();
		 
		 // The prefix is saved only when it can be inferred, so the earlier stored prefix survives
		 // when the names do not share a suffix.
		 String inferredPrefix = inferMemberPrefix();
		 if (inferredPrefix != null) {
			 prefStore.setValue("prefInferredMemberVariablePrefix", inferredPrefix); //$NON-NLS-1$
		 }
		 
		 // Persist the selected insert location.
		 prefStore.setValue("prefGetterSetterInsertLocationIndex", fInsertionLocationIndex); //$NON-NLS-1$
    }
    
    private String inferMemberPrefix() 
    {
    	 String result = null;
    	 String varName = specifiedVariableName();
    	 // For example, varName "m_count" and accessor "count" give prefixlength 2 and a result of
    	 // "m_". With "count2" the suffix test fails, and when both names are "count" the length
    	 // is 0, so both cases return null.
    	 int prefixlength = varName.length() - fGetsetName.length();
    	 if (varName.endsWith(fGetsetName) && prefixlength > 0) {
    		 result = varName.substring(0, prefixlength);
    	 }
    	 return result;
    }
    
	public void initialize()
	{
		// Read data from the model and populate initial dialog box data
		determineRecommendedNames();
		// Must follow determineRecommendedNames, because it uses getGetsetName() for the default
		// event name and the accessor lookups.
		readAndUpdateExistingState();
	}
	
	private void readAndUpdateExistingState()
	{
		synchronized(CMFactory.getLockObject())
		{
			IVariableDefinition targetVariable = getTargetVariable();
			// A constant can only get a getter, so the setter is switched off by default.
			if ((targetVariable instanceof IConstantDefinition)) {
				fDoSetter = false;
			}
	    	// Suggests making the variable private unless it is protected or in a custom
	    	// namespace.
	    	fMakeVarPrivate = targetVariable.isPublic() ||
							  targetVariable.isPrivate() ||
							  targetVariable.isInternal();
	    	// For example, an accessor name "count" gives a default event name of "countChange",
	    	// which verifyBindableTags may replace.
	    	fEventName = getGetsetName() + "Change"; //$NON-NLS-1$
	     	fBindableAlreadyExists = false;
	     	fDoBindable = false;
			// A bindable variable carries its own Bindable metadata. Otherwise the immediate
			// getter and setter with the accessor name are looked up in the class scope, and an
			// existing getter's Bindable tags supply the defaults.
			if (targetVariable instanceof IBindableVariableDefinition) {
				IMetaTag[] bindableTags = targetVariable.getMetaTagsByName("Bindable"); //$NON-NLS-1$
				if (bindableTags != null) {
					verifyBindableTags(bindableTags);
				}
			} else {
				// The cast assumes the nearest scoped ancestor of the variable's node is an
				// IScopedNode, as getAncestorOfType was asked for.
				IASNode classNode = targetVariable.getNode().getAncestorOfType(IScopedNode.class);
				IASScope classScope = ((IScopedNode) classNode).getScope();
				ASDefinitionFilter getterFilter = new ASDefinitionFilter(ClassificationValue.GETTERS, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, classNode);
				ASDefinitionFilter setterFilter = new ASDefinitionFilter(ClassificationValue.SETTERS, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, classNode);
				IDefinition getterDefinition = CodeModelSupport.findDefinitionByName(fDefinitionCache.getProject(), classScope, getGetsetName(), getterFilter);
				IDefinition setterDefinition = CodeModelSupport.findDefinitionByName(fDefinitionCache.getProject(), classScope, getGetsetName(), setterFilter);
				if (getterDefinition != null || setterDefinition != null) {
					fRentrance = true;
				}
				if (getterDefinition != null) {
					IMetaTag[] bindableTags = getterDefinition.getMetaTagsByName("Bindable"); //$NON-NLS-1$
					if (bindableTags != null) {
						verifyBindableTags(bindableTags);
					}
				}
			}
			
			// Class-level Bindable turns fDoBindable on without setting fBindableAlreadyExists, so
			// specifiedDoBindable still reports that a tag should be written.
			IClassDefinition containingClass = (IClassDefinition)targetVariable.getAncestorOfType(IClassDefinition.class);
			if(containingClass != null) 
			{
				IMetaTag[]  metaTagsByName = containingClass.getMetaTagsByName("Bindable"); //$NON-NLS-1$
				
				if(metaTagsByName != null && metaTagsByName.length > 0) 
				{
					fDoBindable = true;
					fGlobalBindableExists = true;
				}
			}
	

			// Only a variable in a custom namespace reaches this block. That namespace is then
			// preselected if it appears in the list, and AS3 is skipped because the list leaves it
			// out.
			if (!(targetVariable.isPublic()        ||
				targetVariable.isPrivate()       ||
				targetVariable.isInternal()      ||
				targetVariable.isProtected()) 	) 
			{
				INamespaceDefinition namespace = targetVariable.resolveNamespace(CodeModelSupport.findCompilerProjectForDefinition(targetVariable));
				if (namespace != null && !namespace.getBaseName().equals("AS3")) {
					String shortName = namespace.getBaseName();
					String pkg = (namespace.getPackageName()) == null ? "" : namespace.getPackageName();
					// This call builds the namespace list if needed, which first selects entry 0,
					// before the match below replaces that choice.
					int index = getIndexOfNamespace(shortName, pkg);
					if (index != -1) {
						setGetterSetterNamespace(index);
					}
				}
			}
		}
	}
	
	private void verifyBindableTags(IMetaTag[] bindableTags)
	{
		// Both dispatch flags are reset first, so a tag without attributes leaves event dispatch
		// off.
		fDispatchEventAlreadyExists = false;
		fDoDispatchEvent = false;
		if (bindableTags.length > 0) {
			fBindableAlreadyExists = true;
			fDoBindable = true;
			IMetaTag bindableTag = bindableTags[0];
			// Only the first attribute of the first Bindable tag is read. For a tag whose first
			// attribute value is "countChanged" the event name becomes "countChanged", while a
			// blank value keeps the default from readAndUpdateExistingState.
			if (bindableTag.getAllAttributes() != null && bindableTag.getAllAttributes().length != 0) {
				fDispatchEventAlreadyExists = true;
				fDoDispatchEvent = true;
				String temp = bindableTag.getAllAttributes()[0].getValue();
				if (temp != null && !temp.trim().equals("")) {
					fEventName = temp;
				}
			}
		}
	}

	private void determineRecommendedNames() {
		String curVarName = getTargetVariable().getBaseName();
		String prefix = getMemberPrefixPref();
		// With prefix "_", "_count" keeps its name and yields accessor "count", while "count" is
		// renamed to "_count" and keeps "count" as the accessor name.
		if (curVarName.startsWith(prefix)) {
			setRenameVar(false);
			setRenameVarName(curVarName);
			setGetsetName(curVarName.substring(prefix.length()));
		} else {
			setRenameVar(true);
			setRenameVarName(prefix + curVarName);
			setGetsetName(curVarName);
		}
	}

	private void initNamespaceListAndSetDefault()
	{
		// Initialize as empty and add to it
		fAllNamespaces = new ArrayList<NamespaceInfo>();
    	synchronized(CMFactory.getLockObject())
		{
	    	// Namespaces are gathered from the scope enclosing the insertion offset. When no
	    	// enclosing scoped node exists, the list ends up with just the four keywords below.
	    	ASOffsetInformation offsetInfo = fDocModel.getOffsetInformation(fInsertionPointOffset);
	    	IASNode node = offsetInfo.getContainingNode();
	    	if (node != null) {
	    		IASNode scopeNode = node.getAncestorOfType(IScopedNode.class);
		    	if (scopeNode instanceof IScopedNode) {
			    	IASScope scope = ((IScopedNode)scopeNode).getScope();
			    	ArrayList<IDefinition> definitions = new ArrayList<IDefinition>();
					ASDefinitionFilter filter = ASDefinitionFilter.createAllNamespacesFilter(scopeNode);
					// Imports are not required, so namespaces from every package visible to the
					// project are offered.
					filter.setRequireImports(RequireImportsValue.NO);
					CodeModelSupport.findAllDefinitions(new ASDefinitionCache(scope).getProject(), scope, filter, definitions); 
					for (IDefinition ns : definitions) { 
						String shortName = ns.getBaseName();
						String pkg = ns.getPackageName();
						pkg = (pkg != null) ? pkg : "";
						// AS3 with no package is excluded, which is why readAndUpdateExistingState
						// never tries to preselect it.
						if (!(shortName.equals("AS3") && pkg.equals(""))) {
							fAllNamespaces.add(new NamespaceInfo(shortName, pkg));
						}
					}
					Collections.sort(fAllNamespaces);
		    	}
	    	}
		}
    	
    	// Add standard AS 3.0 accessor keywords to the namespace list
		fAllNamespaces.add(0, new NamespaceInfo(INamespaceConstants.internal_, ""));
		fAllNamespaces.add(0, new NamespaceInfo(INamespaceConstants.private_, ""));
		fAllNamespaces.add(0, new NamespaceInfo(INamespaceConstants.protected_, ""));
		fAllNamespaces.add(0, new NamespaceInfo(INamespaceConstants.public_, ""));		
		// Entry 0, public, becomes the default selection.
		setGetterSetterNamespace(0);
	}
	
	public ArrayList<NamespaceInfo> getAllNamespaces()
	{
		if (fAllNamespaces == null) {
			initNamespaceListAndSetDefault();
		}
		return fAllNamespaces;
	}
	
	public int getIndexOfNamespace(String shortName, String pkg)
	{
		if (fAllNamespaces == null) {
			initNamespaceListAndSetDefault();
		}
		
		// This is a linear scan needing a non-null pkg, with "" for no package. For example,
		// ("public", "") returns 0 once the list is built.
		for (int i = 0; i < fAllNamespaces.size(); i++) {
			if (shortName.equals(fAllNamespaces.get(i).shortName) &&
				pkg.equals(fAllNamespaces.get(i).packageName)) {
				return i;
			}
		}
		
		return -1;
	}
	
	// Update internal state based on current dialog box data.
	// The updated state includes error and warning messages suitable for
	// display to the user.
	public void update()
	{
		// Checks run in a fixed order, and the first failure sets the status and returns, so only
		// one message is shown at a time. ERROR blocks generation, while WARNING only advises.
		synchronized(CMFactory.getLockObject())
		{
			IVariableDefinition targetVariable = getTargetVariable();
	    	String validateError = ActionScriptNameValidator.validateVariableName(specifiedVariableName());
	    	if (validateError != null) {
	    		setStatus(IStatus.ERROR, validateError);
	    		return;
	    	}
	    	validateError = ActionScriptNameValidator.validateMethodName(fGetsetName);
	    	if (validateError != null) {
	    		setStatus(IStatus.ERROR, validateError);
	    		return;
	    	}
	    	// The stored field and the generated accessor would otherwise share a name.
	    	if (specifiedVariableName().equals(fGetsetName)) {
	    		setStatus(IStatus.ERROR, Messages.getString("GenerateGetterSetterData.VariableGetterSetterNameMustBeDifferent")); //$NON-NLS-1$
	    		return;
	    	} 
			IASNode classNode = targetVariable.getNode().getAncestorOfType(IScopedNode.class);
			IASScope classScope = ((IScopedNode) classNode).getScope();
			IDefinition classType = targetVariable.getAncestorOfType(ITypeDefinition.class);
			IDefinition definition;
			
			// Make sure new variable name doesn't conflict with something else
			if (fRenameVar && !fRenameVarName.equals(targetVariable.getBaseName())) { 
				// The new name is checked only when it differs from the current one. A clash among
				// immediate members is an ERROR, while a match found through getMemberByName
				// below, such as an inherited member, is a WARNING about shadowing.
				definition = CodeModelSupport.findDefinitionByName(fDefinitionCache.getProject(), classScope, specifiedVariableName(), new ASDefinitionFilter(ClassificationValue.ALL, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.PRIVATE, classNode));
				if (definition != null) {
		    		setStatus(IStatus.ERROR, Messages.getString("GenerateGetterSetterData.NewVarNameConflicts")); //$NON-NLS-1$
		    		return;
		    	}
				if (classType instanceof ITypeDefinition) {
					IDefinition memberByName = MemberedDefinitionUtils.getMemberByName(((ITypeDefinition)classType), CodeModelSupport.findCompilerProjectForDefinition(((ITypeDefinition)classType)), specifiedVariableName(), ASDefinitionFilter.createAllSymbolsFilter(classType));
					if (memberByName != null && memberByName != targetVariable) {
						setStatus(IStatus.WARNING, Messages.getString("GenerateGetterSetterData.VarNameShadows")); //$NON-NLS-1$
						return;
					}
				}
			}
			
			// Make sure new getter/setter name doesn't conflict with something else
			definition = CodeModelSupport.findDefinitionByName(fDefinitionCache.getProject(), classScope, fGetsetName, new ASDefinitionFilter(ClassificationValue.ALL_NO_ACCESSORS, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.PRIVATE, classNode));
			if (definition != null && definition != targetVariable) {
	    		setStatus(IStatus.ERROR, Messages.getString("GenerateGetterSetterData.GetSetNameConflicts")); //$NON-NLS-1$
	    		return;
	    	}
			if (classType instanceof ITypeDefinition) {
				ASDefinitionFilter noAccessorFilter = ASDefinitionFilter.createAllSymbolsFilter(classType);
				noAccessorFilter.setClassification(ClassificationValue.ALL_NO_ACCESSORS);
				IDefinition memberByName = MemberedDefinitionUtils.getMemberByName(((ITypeDefinition)classType), CodeModelSupport.findCompilerProjectForDefinition(((ITypeDefinition)classType)), fGetsetName, noAccessorFilter);
				if (memberByName != null && memberByName != targetVariable) {
					setStatus(IStatus.WARNING, Messages.getString("GenerateGetterSetterData.GetSetNameShadows")); //$NON-NLS-1$
					return;
				}
			}
			
			// Check whether the getter and setter already exist
			ASDefinitionFilter getterFilter = new ASDefinitionFilter(ClassificationValue.GETTERS, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, classNode);
			ASDefinitionFilter setterFilter = new ASDefinitionFilter(ClassificationValue.SETTERS, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, classNode);
			IDefinition getterDefinition = CodeModelSupport.findDefinitionByName(fDefinitionCache.getProject(), classScope, fGetsetName, getterFilter);
			IDefinition setterDefinition = CodeModelSupport.findDefinitionByName(fDefinitionCache.getProject(), classScope, fGetsetName, setterFilter);
			// A match that is an IBindableVariableDefinition does not count as an existing
			// accessor.
			fGetterAlreadyExists = (getterDefinition != null && !(getterDefinition instanceof IBindableVariableDefinition));
			fSetterAlreadyExists = (setterDefinition != null && !(setterDefinition instanceof IBindableVariableDefinition));
			if (fGetterAlreadyExists && fSetterAlreadyExists) {
	    		setStatus(IStatus.ERROR, Messages.getString("GenerateGetterSetterData.GetterAndSetterExist")); //$NON-NLS-1$
	    		return;
	    	}
			// There is nothing left to generate, for example when the getter is unchecked and a
			// setter already exists. This gives ERROR with an empty message.
			if ((!fDoGetter || fGetterAlreadyExists) && (!fDoSetter || fSetterAlreadyExists)) {
				setStatus(IStatus.ERROR, ""); //$NON-NLS-1$
				return;
			}
			
			// Validate dispatch event name
	    	if (fDoDispatchEvent) {
		    	validateError = ActionScriptNameValidator.validateEventName(fEventName);
		    	if (validateError != null) {
		    		setStatus(IStatus.ERROR, validateError);
		    		return;
		    	}
		    	// Dispatching the change event gives only a WARNING for documents that are not
		    	// MXML.
		    	if (!isMXMLDocument()) {
		        	setStatus(IStatus.WARNING, Messages.getString("GenerateGetterSetterData.EventDispatcherWarning")); //$NON-NLS-1$
		    		return;
		    	}
			}
		}
		
    	// If we got to here then we have passed all tests
		setStatus(IStatus.OK, ""); //$NON-NLS-1$
	}
}
