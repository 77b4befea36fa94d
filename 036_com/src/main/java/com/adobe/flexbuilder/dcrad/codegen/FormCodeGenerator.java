/*
 * Generates MXML forms and their ActionScript handler code in the active MXML document from
 * service operations and entity types. Each public entry point opens an edit batch with
 * initCodeGen and inserts Form, FormItem and control components through CodeGenerationUtility. It
 * then closes the batch with endCodeGen and only afterwards flushes the edits queued on the
 * CodeGenerator with apply. When controls are bound to a value object, setAttribute collects
 * assignment statements in fSubmitFunctionBody, which later become the body of a submit click
 * handler or of the operation call handler. Instance fields carry the model, responder, service
 * call and top value object from one step to the next, so the order of steps inside each entry
 * point matters.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.internal.BlobType;
import com.adobe.flexbuilder.DCDService.core.internal.VoidType;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.internal.IFormItem;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Instances keep state between calls: the cached Form, FormHeading and FormItem class names,
 * usedIdNames and fTopVoInstance are not cleared by any public entry point, fTopVoInstance is
 * reset only in generateFormForOperation, and fSubmitFunctionBody is emptied only in
 * insertButtonClickHandler.
 */
@SuppressWarnings("restriction")
public class FormCodeGenerator {

    private static final String TEXT_PROPERTY = "text";

    private static final String DATE_PROPERTY = "selectedDate";

    private static final String LABEL_PROPERTY = "label";

    private static final String DEFAULT_BUTTON = "defaultButton";

    private static final String RESPONDER_RESULT = "result";

    private static final String EDITABLE_PROPERTY = "editable";

    /**
     * Builds responder binding expressions such as "getProductResult.lastResult as Product"; for
     * operations that return arrays, LAST_RESULT_FIRST_ELEMENT_AS is used instead, giving
     * "getProductResult.lastResult[0] as Product".
     */
    private static final String LAST_RESULT_AS = "lastResult as ";

    private static final String LAST_RESULT_FIRST_ELEMENT_AS = "lastResult[0] as ";

    private static final String WIDTH_PROPERTY = "width";

    private static final String ENABLED_PROPERTY = "enabled";

    private static final String DOT = ".";

    private static final String RIGHT_CURLY_BRACE = "}";

    private static final String LEFT_CURLY_BRACE = "{";

    private static final String RIGHT_ROUND_BRACE = ")";

    private static final String LEFT_ROUND_BRACE = "(";

    private static final String EQUALS = " = ";

    /**
     * Keys into mxControlMap and sparkControlMap; getComponent only resolves a key that the map it
     * selects contains, and TEXT_AREA has an entry in neither map.
     */
    enum ControlType {
        TEXT_INPUT_CONTROL, LABEL_CONTROL, TEXT_CONTROL, TEXT_AREA, RICH_TEXT, RICH_EDITABLE_TEXT, CHECKBOX_CONTROL, BUTTON_CONTROL, DATE_CONTROL
    }

    /**
     * Used both to end each generated statement and, in insertButtonClickHandler, to split the
     * collected submit body back into lines, so both sides must use this same delimiter.
     */
    private static final String LINE_END = EditorUtility.getWorkspaceOrSystemLineDelimiter();

    private static final String SEMI_COLON = ";";

    private static final String CREATION_COMPLETE_EVENT = "creationComplete";

    private static final String CLICK_EVENT = "click";

    private static final String CHANGE_EVENT = "change";

    private static final String SELECTED_ITEM_PROPERTY = "selectedItem";

    /**
     * Class names of the Form, FormHeading and FormItem components, computed on first use and then
     * reused for every later form this instance generates.
     */
    private String formComponent;

    private String formHeadingComponent;

    private String formItemComponent;

    /**
     * Complex types of the active project keyed by type name, loaded once in the constructor;
     * looked up by property type or type expression to find sub-entities and to recognise
     * entity-typed properties.
     */
    Map<String, IComplexType> fListOfAllEntities;

    public FormCodeGenerator() {
        fGenerator = new CodeGenerator();
        fSubmitFunctionBody = new StringBuilder();
        // The mx map has no RICH_TEXT or TEXT_AREA entries, so getComponent can only resolve those
        // when the Spark map is selected (RICH_TEXT) or not at all (TEXT_AREA).
        mxControlMap = new HashMap<FormCodeGenerator.ControlType, String>(7);
        mxControlMap.put(ControlType.TEXT_CONTROL, "mx.controls.Text");
        mxControlMap.put(ControlType.CHECKBOX_CONTROL, "mx.controls.CheckBox");
        mxControlMap.put(ControlType.BUTTON_CONTROL, "mx.controls.Button");
        mxControlMap.put(ControlType.LABEL_CONTROL, "mx.controls.Label");
        mxControlMap.put(ControlType.DATE_CONTROL, "mx.controls.DateField");
        mxControlMap.put(ControlType.RICH_EDITABLE_TEXT, "mx.controls.RichTextEditor");
        mxControlMap.put(ControlType.TEXT_INPUT_CONTROL, "mx.controls.TextInput");

        // The Spark map still uses mx classes for TEXT_CONTROL and DATE_CONTROL, so those controls
        // are mx components even in Spark documents.
        sparkControlMap = new HashMap<FormCodeGenerator.ControlType, String>(8);
        sparkControlMap.put(ControlType.TEXT_CONTROL, "mx.controls.Text");
        sparkControlMap.put(ControlType.CHECKBOX_CONTROL, "spark.components.CheckBox");
        sparkControlMap.put(ControlType.BUTTON_CONTROL, "spark.components.Button");
        sparkControlMap.put(ControlType.LABEL_CONTROL, "spark.components.Label");
        sparkControlMap.put(ControlType.DATE_CONTROL, "mx.controls.DateField");
        sparkControlMap.put(ControlType.RICH_EDITABLE_TEXT, "spark.components.RichEditableText");
        sparkControlMap.put(ControlType.RICH_TEXT, "spark.components.RichText");
        sparkControlMap.put(ControlType.TEXT_INPUT_CONTROL, "spark.components.TextInput");

        // Ids handed out during generation; passed to getAutoGeneratedID so new buttons and value
        // object variables do not collide with ids chosen earlier in this run.
        usedIdNames = new HashSet<String>();

        ServicesManager manager = ServicesManager.getInstance();
        fListOfAllEntities = manager.getAllTypes(manager.getActiveProject());
    }
    
    /**
     * Use this if you do not want to generate the header for a form. E.g., when
     * generating a form for a subentity. Header here is the FormHeading which
     * contains the name of the entity
     * 
     * @param value
     */
    public void setGenerateHeader(boolean value) {
        // generateInputFormForOperation forces the header off while it runs and sets it back to
        // true in its finally block, and sub-forms switch it on only for their own nested call, so
        // this value can be overwritten by those paths.
        this.fGenerateHeader = value;
    }

    /**
     * Captures the first run of identifier characters with surrounding whitespace; after
     * generateSubmitCode strips the braces from a defaultButton value like " { saveButton } ",
     * group 1 yields "saveButton".
     */
    private static Pattern identifierPattern = Pattern.compile("\\s*([a-zA-Z0-9$_]+)\\s*"); //$NON-NLS-1$

    /**
     * Non-null only while an input form is generated: it collects the call argument expressions in
     * parameter order (control reads, value object ids, or raw parameter names) and is reset to
     * null by insertButtonClickHandler.
     */
    private List<String> fOperationParameterList = null;

    /**
     * Set only between initCodeGen and endCodeGen; helpers such as getFormParent, isSparkAvailable
     * and getComponent rely on it being non-null.
     */
    private IMXMLModel fModel = null;

    /**
     * Assigned by insertServiceCall only when the project has the service manager disabled;
     * otherwise it keeps whatever value it had before, possibly null.
     */
    private IComponentInstance fService;

    /**
     * The CallResponder of the most recent service call, set by insertServiceCall or taken from an
     * existing responder; result bindings and setResponderResultToVO read its id.
     */
    private IComponentInstance fResponder;

    /**
     * When true, forms built for an entity declare a value object instance and bind each control
     * to it; nothing in this class sets it to false.
     */
    private boolean fBindToInstance = true;

    private boolean fGenerateHeader = false;

    /**
     * Queues edits such as handler functions, properties and imports; they reach the document only
     * when apply() runs after the edit batch has ended.
     */
    private CodeGenerator fGenerator;

    /**
     * Inserter for the latest generated service call handler; insertButtonClickHandler sets its
     * body and getOperationOffset reads the region it inserted.
     */
    private CodeGenerator.FunctionInserter fServiceCall;

    private Map<ControlType, String> mxControlMap;

    private Map<ControlType, String> sparkControlMap;

    private Set<String> usedIdNames;

    /**
     * Controls whether TextInputs stay editable, whether DateField and CheckBox stay enabled,
     * which default control is used, and whether a submit button is generated.
     */
    private boolean fEditableForm = true;

    /**
     * fTopVoInstance is the first value object declared in a run; nested sub-entity declarations
     * do not replace it. fFormCreated is the form most recently used or created.
     */
    private IComponentInstance fTopVoInstance, fFormCreated;

    /**
     * Latest invocation built by insertServiceCall; getOperationOffset reads its arguments string
     * to locate them in the inserted handler.
     */
    private CodeGenerator.ServiceInvocation fInvocation;

    /**
     * The component and event that trigger the service call; getOperationOffset uses the component
     * to find the document and requires a non-empty event.
     */
    private IComponentInstance fServiceCallComponent;

    private String fServiceCallEvent;

    /**
     * False when at least one operation argument has no generated control; insertServiceCall
     * passes the negation to createServiceInvocation, and after success the argument text is
     * selected in the code view.
     */
    private boolean fAllParametersBound;

    // Specify if we want to generate editable forms instead of non-editable ones.
    public void setEditableForm(boolean editableForm) {
        fEditableForm = editableForm;
    }

    /**
     * Counts the parameters a form can supply. Arrays and blobs do not count, and paging removes
     * two more. For example, three parameters with one array on a paged operation give 3 - 1 - 2 =
     * 0, so false. A null input map also gives false.
     */
    public static boolean validateOperationInputParams(IFlexServiceOperation op) {
        Map<OperationTypeInfo, IDataType> params = op.getInputTypes();
        if (params == null)
            return false;
        int validParameterCount = params.size();
        for (Map.Entry<OperationTypeInfo, IDataType> entry : params.entrySet()) {
            OperationTypeInfo info = entry.getKey();
            IDataType type = entry.getValue();
            // Byte array or binary source, will not support at this point
            if (info.getIsArray() || type instanceof BlobType)
                validParameterCount--;
        }

        // if the operation is paged, we ll reduce count by 2
        // because these parameters are basically not needed to the
        // function If anyone
        // really needs them, can customize later
        if (op.getIsPagingEnabled())
            validParameterCount -= 2;

        if (validParameterCount > 0)
            return true;
        return false;
    }

    /**
     * Rejects a missing, void or blob return type; an unknown (opaque) type is rejected only when
     * ignoreOpaque is false.
     */
    public static boolean validateOperationReturnType(IFlexServiceOperation op, boolean ignoreOpaque) {
        IDataType returnEntity = op.getReturnType();
        if (returnEntity == null)
            return false;

        if (ignoreOpaque == false && returnEntity instanceof IUnknownType)
            return false;
        // Byte array or binary source, will not support at this point
        if (returnEntity instanceof VoidType || returnEntity instanceof BlobType)
            return false;

        return true;
    }

    /**
     * A details form needs a structured result, so both unknown and simple return types are
     * rejected, as is a null return type.
     */
    public static boolean validateOperationReturnTypeForDetailsForm(IFlexServiceOperation op) {
        IDataType returnEntity = op.getReturnType();
        if (returnEntity == null)
            return false;

        if (returnEntity instanceof IUnknownType || returnEntity instanceof ISimpleType) {
            return false;
        }
        return true;
    }

    /**
     * True when any parameter type is still unknown and must be configured first; a null parameter
     * map yields false.
     */
    public static boolean requiresInputConfiguation(IFlexServiceOperation operation) {
        Map<OperationTypeInfo, IDataType> params = operation.getInputTypes();
        if (params != null) {
            for (IDataType type : params.values()) {
                if (type instanceof IUnknownType)
                    return true;
            }
        }
        return false;
    }

    /**
     * The null check adds nothing, since instanceof is already false for null; only an unknown
     * return type needs configuration.
     */
    public static boolean requiresResultConfiguation(IFlexServiceOperation operation) {
        IDataType returnEntity = operation.getReturnType();
        if (returnEntity != null && returnEntity instanceof IUnknownType)
            return true;
        return false;
    }

    /**
     * Returns true if the existing result configuration exist for the responder
     * 
     * @param responderID
     * @return
     */
    public static boolean validateExistingResult(String responderID) {
        // No operation found for the responder counts as no existing configuration.
        IFlexServiceOperation existingOp = DCRADUtility.getOperationForResponder(responderID);
        if (existingOp == null)
            return false;
        IDataType returnedEntity = existingOp.getReturnType();
        if (returnedEntity instanceof IUnknownType)
            return false;
        return true;
    }

    /**
     * First caller wins: nested calls made for sub-entities see a non-null field and leave the
     * top-level value object in place.
     */
    private void setTopVOInstance(IComponentInstance topVo) {
        if (fTopVoInstance == null)
            fTopVoInstance = topVo;
    }

    public IComponentInstance getTopVOInstance() {
        return fTopVoInstance;
    }

    public IComponentInstance getFormCreated() {
        return fFormCreated;
    }

    private boolean fInsertHRule = false;

    private StringBuilder fSubmitFunctionBody;

    private IInstanceHolder fExplicitFormParent;

    /**
     * Falls back to the root item of the open model, so it must only be called while fModel is
     * set.
     */
    private IInstanceHolder getFormParent() {
        if (fExplicitFormParent != null)
            return fExplicitFormParent;
        return (IInstanceHolder) fModel.getRootItem();
    }

    public void setFormParent(IInstanceHolder value) {
        fExplicitFormParent = value;
    }

    /**
     * Removes every " _" sequence and lowercases the first character, so "Product _Id" becomes
     * "productId". An empty name throws StringIndexOutOfBoundsException from charAt.
     */
    private String getControlId(String name) {
        name = name.replace(" _", "");
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Capitalises only the first character, so "unitPrice" becomes "UnitPrice"; an empty name
     * throws StringIndexOutOfBoundsException.
     */
    private String getFormItemLabel(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private boolean initCodeGen() {
        // Calls must not nest: a batch opened here has to be closed by endCodeGen before another
        // one starts.
        assert (fModel == null);
        fModel = CodeGenerationUtility.getModel();
        if (fModel == null)
            return false;
        // Syncs the model with the editor text before the batch begins, so insertions work on the
        // current source rather than on an outdated model.
        fModel.getTextProvider().syncToSource();
        fModel.beginEditBatch();

        // Resets the pending separator flag so that an HRule left over from an earlier run is not
        // inserted at the top of a new form.
        fInsertHRule = false;

        return true;
    }

    private void endCodeGen() {
        assert (fModel != null);
        if (fModel != null)
            fModel.endEditBatch();
        // Clearing the field lets the next initCodeGen pass its assertion and marks that no batch
        // is open.
        fModel = null;
    }

    /**
     * If form is null, it creates a form and adds it to the MXML document
     * 
     * @generateFormForEntity generates a form component to hold all the
     *               sub-component when form is null. This is used when
     *               generating subcomponents of a form
     */
    public void generateFormForEntity(IFormGenerationUIOptions options, IComponentInstance form) {
        // Builds the form from the first property list. The submit body is cut after its last
        // semicolon, which drops the trailing line delimiter; with no semicolon, lastIndexOf gives
        // -1 and the body becomes empty, so generateSubmitCode adds nothing. Queued edits are
        // applied only after endCodeGen has closed the batch, and only when no ModelEditException
        // occurred.
        boolean noErrors = true;

        if (!initCodeGen())
            return;
        try {
            List<List<PropertyControlMapInfo>> map = options.getPropertyControlMap();
            form = generateFormForEntity(options.getSelectedEntity(), map.get(0), form, null, null);
            if (fEditableForm) {
                // At this point we have updated the function body and we need
                // to generate the submit button
                String submitBody = fSubmitFunctionBody.substring(0, fSubmitFunctionBody.lastIndexOf(SEMI_COLON) + 1);
                generateSubmitCode(form, Messages.getString("FormCodeGenerator.SubmitLabel"), submitBody);
            }

        } catch (ModelEditException e) {
            DCRADPlugin.log(e.getLocalizedMessage(), e);
            noErrors = false;
        } finally {
            endCodeGen();
            if (noErrors) {
                try {
                    fGenerator.apply();
                } catch (ModelEditException e) {
                    DCRADPlugin.log(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * Generates the form for an entity, also used for nested sub-entities
     * 
     * @param entity
     * @param map
     * @param form
     * @return
     * @throws ModelEditException
     */
    private IComponentInstance generateFormForEntity(IComplexType entity, List<PropertyControlMapInfo> map,
            IComponentInstance form, IComponentInstance voInstance, Collection<String> voList) throws ModelEditException {
        // Shared by top-level forms and nested sub-entity forms. All exceptions are logged here
        // instead of being rethrown, so callers still receive the form (or null if it was never
        // created) and continue.
        try {
            // Declares a value object of the entity type with a unique id. That id starts voList,
            // the dotted path later used in bindings such as "product.name", and while an input
            // form is built it also becomes a call argument.
            if (fBindToInstance && voInstance == null) {
                String name = entity.getName();
                voInstance = CodeGenerationUtility.insertDeclaration(fModel, name, entity.getPackageName(), null, null,
                        false, false, true);
                String voID = setVOInstanceID(entity, voInstance, getControlId(name));
                setTopVOInstance(voInstance);
                if (fOperationParameterList != null) {
                    fOperationParameterList.add(voID);
                }
                if (voList == null)
                    voList = new LinkedList<String>();
                voList.add(voID);
            }

            // With no form supplied, a new Form is added under the explicit parent or the document
            // root; either way fFormCreated records the form in use.
            if (form == null) {
                form = CodeGenerationUtility.insertComponent(fModel, getFormComponent(), null, getFormParent(), null,
                        false);
                fFormCreated = form;
            } else {
                fFormCreated = form;
            }

            if (this.fGenerateHeader) {
                generateFormHeader(entity, form);
            }

            generateFormForEntityProperties(entity, map, form, voInstance, voList);
        } catch (Exception e) {
            // ignore it in here
            DCRADPlugin.log(e.getLocalizedMessage(), e);
        }

        return form;
    }

    private String getFormComponent() {
        if (this.formComponent != null)
            return formComponent;

        // The choice is cached, so the project and model inspected on the first call decide the
        // component for all later forms of this instance.
        formComponent = (isSparkFormAvailable()) ? "spark.components.Form" : "mx.containers.Form";

        return formComponent;
    }

    private boolean isSparkFormAvailable() {
        assert fModel != null;
        // The class name index is queried under the code model lock. Spark Form is chosen only
        // when the class resolves in the project and the document is not MXML 2006.
        synchronized (CMFactory.getLockObject()) {
        	IProject project = fModel.getContext().getProject();

            IClassNameIndex index = ((IClassNameIndex) CMFactory.getManager().getProjectFor(project).getIndex("className"));
            IClassDefinition clazz = index.getByQualifiedName("spark.components.Form");
           
            return (!fModel.getContext().getNamespaceHelper().getVersion().equals(MXMLVersion.MXML_2006) && clazz != null);
		}
    }

    private String getFormHeadingComponent(IComponentInstance form) {
        if (this.formHeadingComponent != null)
            return formHeadingComponent;

        // Cached after the first form checked, so that form's Spark or mx kind decides the heading
        // class for every later form of this instance.
        this.formHeadingComponent = (isSparkComponent(form)) ? "spark.components.FormHeading" : "mx.containers.FormHeading";
        return formHeadingComponent;
    }

    private String getFormItemComponent(IComponentInstance form) {
        if (this.formItemComponent != null)
            return this.formItemComponent;

        // Cached like the heading class, so the first form checked decides the FormItem class used
        // inside all later forms.
        this.formItemComponent = (isSparkComponent(form)) ? "spark.components.FormItem" : "mx.containers.FormItem";
        return formItemComponent;
    }

    private boolean isSparkComponent(IComponentInstance component) {
        assert component != null;
        IProject project = component.getModel().getContext().getProject();
        return MXMLQueries.isSparkComponent(component.getAsClass(), project.getLocation());
    }

    /**
     * Assigns a unique ID to the value object instance and records it as used
     * 
     * @param entity
     * @param voInstance
     * @param nameToUse
     * @throws ModelEditException
     */
    private String setVOInstanceID(IComplexType entity, IComponentInstance voInstance, String nameToUse) throws ModelEditException {
        // Picks a free id with findVariableNameForService, sets it on the instance and reserves it
        // in usedIdNames.
        String voID = findVariableNameForService(voInstance, nameToUse);
        voInstance.setID(voID);
        usedIdNames.add(voID);
        return voID;
    }

    /**
     * Processes only the selected properties. A complex property with the "Sub Form" control gets
     * a nested section in the same form; its child value object is created as a property of the
     * parent object. Its name is pushed onto voList for the nested call, so bindings read
     * parent.child.field, and removed afterwards. The nested call forces a header and restores the
     * previous header flag, and sets fInsertHRule so the next simple property is preceded by a
     * separator.
     */
    private void generateFormForEntityProperties(IComplexType entity, List<PropertyControlMapInfo> properties,
            IComponentInstance form, IComponentInstance voInstance, Collection<String> voList) throws ModelEditException {
        for (PropertyControlMapInfo mapInfo : properties) {
            if (!mapInfo.isSelected())
                continue;

            if (mapInfo.getFormItem().getIsComplexEntity()) {
                if (mapInfo.getControlName().equals("Sub Form") == true) {
                    // Complex Form item. Make a subform
                    IComponentInstance child = null;
                    // Resolved by property type in the entity snapshot; the nested
                    // generateFormForEntity receives whatever this lookup returns.
                    IComplexType subEntity = fListOfAllEntities.get(mapInfo.getPropertyType());
                    if (voInstance != null) {
                        child = createChild(entity, mapInfo.getFormItem(), voInstance);
                        voList.add(mapInfo.getName());
                    }

                    insertHRuleComponent(form);
                    boolean savedValue = fGenerateHeader;
                    fGenerateHeader = true;
                    generateFormForEntity(subEntity, mapInfo.getChildren(), form, child, voList);
                    fGenerateHeader = savedValue;
                    fInsertHRule = true;
                    voList.remove(mapInfo.getName());
                } else {
                    generateFormItem(form, mapInfo, voInstance, voList);
                }
            } else {
                // A separator is still pending after a sub-form; it is inserted once, before the
                // next simple property.
                if (fInsertHRule) {
                    insertHRuleComponent(form);
                    fInsertHRule = false;
                }

                generateFormItem(form, mapInfo, voInstance, voList);
            }
        }

    }

    /**
     * Adds a full-width mx HRule inside the form; mobile and Spark-only projects get no separator
     * at all.
     */
    private void insertHRuleComponent(IComponentInstance form) throws ModelEditException {

        // Mobile and Spark Only projects do not support mx components
        if (CodeGenerationUtility.isMobileProject() || CodeGenerationUtility.isSparkOnlyProject())
            return;

        IComponentInstance hRule = CodeGenerationUtility.insertComponent(fModel, "mx.controls.HRule", null,
                (IInstanceHolder) form, null, false);
        CodeGenerationUtility.setPropertyInAllStates(hRule, WIDTH_PROPERTY, "100%");
    }

    /**
     * Generates an input form, a result form, or both. The input form is always editable and its
     * button calls the operation. The result form goes into a new form and uses map index 1 when
     * an input form exists, otherwise index 0. After success, when the operation has inputs that
     * no control supplies, the argument text of the generated call is selected in the code view.
     */
    public void generateFormForOperation(IFormGenerationUIOptions options, IComponentInstance form) {

        boolean inputForm = options.getGenerateOperationInputForm();
        boolean resultForm = options.getGenerateOperationOutputForm();

        IFlexServiceOperation operation = options.getSelectedOperation();
        if (inputForm == false && resultForm == false)
            return;

        if (!initCodeGen())
            return;

        boolean noErrors = true;

        Map<OperationTypeInfo, IDataType> inputEntites = operation.getInputTypes();
        try {
            if (inputForm) {
                // Saves the caller's editable setting so the input form can be forced editable and
                // the result form still honours the original choice.
                Boolean savedValue = fEditableForm;
                fEditableForm = true;
                fAllParametersBound = true;
                generateInputFormForOperation(options, form);
                fEditableForm = savedValue;
                // Reset form so that the result form is generated in a new
                // form and does not get added to the input form.
                form = null;
            }

            IDataType returnEntityBase = operation.getReturnType();
            if (resultForm && returnEntityBase instanceof IComplexType) {
                try {
                    // Cleared so that setTopVOInstance records the result value object rather than
                    // the input form's, because setResponderResultToVO assigns the result to the
                    // top instance.
                    fTopVoInstance = null;
                    IComplexType returnEntity = (IComplexType) returnEntityBase;

                    List<PropertyControlMapInfo> map = options.getPropertyControlMap().get((inputForm) ? 1 : 0);

                    form = generateFormForEntity(returnEntity, map, form, null, null);

                    // A responder exists when the input form already generated a call; otherwise
                    // the result form loads itself on creationComplete. Nothing on the result form
                    // supplies arguments, so any input parameters leave the call not fully bound.
                    if (fResponder == null) {
                        // Insert the service call on create
                        // complete
                        if (inputEntites != null && inputEntites.size() > 0) {
                            // all parameters need to be bound to new inputs
                            fAllParametersBound = false;
                        } else {
                            fAllParametersBound = true;
                        }

                        insertServiceCall(operation, null, form, CREATION_COMPLETE_EVENT);
                        fServiceCallComponent = form;
                        fServiceCallEvent = CREATION_COMPLETE_EVENT;
                    }

                    // Adds "resultVO = responder.lastResult as Type" (or lastResult[0] for arrays)
                    // to the responder's result handler, so the bound controls show the response.
                    setResponderResultToVO(fResponder, returnEntity, operation.getReturnTypeInfo().getIsArray());

                    if (fEditableForm) {
                        // At this point we have updated the function body and we
                        // need
                        // to generate the submit button
                        String submitBody = fSubmitFunctionBody.substring(0, fSubmitFunctionBody.lastIndexOf(SEMI_COLON) + 1);
                        generateSubmitCode(form, Messages.getString("FormCodeGenerator.SubmitLabel"), submitBody);
                    }
                } catch (ModelEditException e) {
                    DCRADPlugin.log(e.getLocalizedMessage(), e);
                }
            } else if (resultForm && returnEntityBase instanceof ISimpleType) {
                // A simple return type maps to a single property entry; the service call is
                // inserted on creationComplete only when there is no input form, because otherwise
                // the button already calls the operation.
                List<PropertyControlMapInfo> map = options.getPropertyControlMap().get((inputForm) ? 1 : 0);
                // We should have only one element
                PropertyControlMapInfo mapInfo = map.get(0);

                if (mapInfo.isSelected() == true) {
                    _createFormForSimpleReturnEntity(operation, mapInfo, form, !inputForm);
                }
            }
        } catch (Exception e) {
            DCRADPlugin.log(e.getLocalizedMessage(), e);
            noErrors = false;
        } finally {
            endCodeGen();
            if (noErrors) {
                // Mobile and Spark Only projects do not support mx components
                if (!CodeGenerationUtility.isMobileProject() && !CodeGenerationUtility.isSparkOnlyProject())
                    fGenerator.insertImport("mx.controls.Alert");
                try {
                    fGenerator.apply();
                } catch (ModelEditException e) {
                    DCRADPlugin.log(e.getLocalizedMessage(), e);
                    noErrors = false;
                }
            }
        }
        // The selection needs a successful run, an operation with inputs, and at least one
        // argument without a control.
        if (noErrors == true && (inputEntites != null && inputEntites.size() > 0) && fAllParametersBound == false) {
            assert fServiceCallComponent != null;
            assert fServiceCallEvent != null;
            CodeGenerationUtility.selectInCodeView(getOperationOffset(operation));
        }
        // Cleared after each run so a later getOperationOffset does not point into this run's
        // document.
        fServiceCallComponent = null;
    }

    /**
     * Creates the Form for a simple entity in its own edit batch.
     * 
     * @param operation
     * @param mapInfo
     * @param form
     * @param insertServiceCall
     */
    private void createFormForSimpleEntity(IFlexServiceOperation operation, PropertyControlMapInfo mapInfo, IComponentInstance form,
            boolean insertServiceCall) {
        if (!initCodeGen())
            return;
        try {
            _createFormForSimpleReturnEntity(operation, mapInfo, form, insertServiceCall);
        } catch (ModelEditException e) {
            e.printStackTrace();
            return;
        } finally {
            endCodeGen();
        }
    }

    /**
     * Creates a form item for a simple return entity and binds it to the
     * responder's last result.
     * 
     * @param operation
     * @param mapInfo
     * @param form
     * @param insertServiceCall
     * @throws ModelEditException
     */
    private void _createFormForSimpleReturnEntity(IFlexServiceOperation operation, PropertyControlMapInfo mapInfo,
            IComponentInstance form, boolean insertServiceCall) throws ModelEditException {
        if (form == null) {
            form = CodeGenerationUtility.insertComponent(fModel, getFormComponent(), null, getFormParent(), null,
                    false);
            fFormCreated = form;
        } else {
            fFormCreated = form;
        }

        ISimpleType returnEntityBase = (ISimpleType) operation.getReturnType();
        String typeExpression = returnEntityBase.getASType();
        // No value object is passed, so no submit statement is collected; the control only
        // displays the result.
        IComponentInstance outputComp = generateFormItem(form, mapInfo, null, null);

        if (insertServiceCall) {
            // Insert the service call on creation complete
            insertServiceCall(operation, null, form, CREATION_COMPLETE_EVENT);
            fServiceCallEvent = CREATION_COMPLETE_EVENT;
            fServiceCallComponent = form;
        }

        assert fResponder != null;
        // A null control means the form item's text was set directly, so there is nothing to bind.
        if (outputComp != null) {
            String value = fResponder.getID() + DOT
                    + ((operation.getReturnTypeInfo().getIsArray()) ? LAST_RESULT_FIRST_ELEMENT_AS : LAST_RESULT_AS) + typeExpression;
            String property = getDefaultProperty(outputComp);
            CodeGenerationUtility.setPropertyInAllStates(outputComp, property, LEFT_CURLY_BRACE + value + RIGHT_CURLY_BRACE);
        }
    }

    /**
     * Sets the VO instance for the responder result
     * 
     * @param responder
     * @param returnEntity
     */
    private void setResponderResultToVO(IComponentInstance responder, IDataType returnEntity, boolean isArray) {
        // Builds, for example, "product = getProductResult.lastResult as Product" from the top
        // value object and the responder ids. An existing non-empty result handler such as "log()"
        // becomes "log();product = ...", with no extra semicolon when the old text already ends
        // with one. Any exception, including a missing top value object, is logged and the
        // responder is left unchanged.
        try {
            String value = getTopVOInstance().getID() + EQUALS + responder.getID() + DOT;
            value = value.concat(isArray ? LAST_RESULT_FIRST_ELEMENT_AS : LAST_RESULT_AS);
            value = value.concat(returnEntity.getName());

            String previousValue = responder.getPropertyStringValue(RESPONDER_RESULT);
            if (previousValue != null) {
                previousValue = previousValue.trim();
                boolean insertSemiColon = previousValue.length() > 0 && previousValue.charAt(previousValue.length() - 1) != ';';
                CodeGenerationUtility.setPropertyInAllStates(responder, RESPONDER_RESULT, (previousValue + ((insertSemiColon) ? (SEMI_COLON)
                        : "") + value));
            } else {
                CodeGenerationUtility.setPropertyInAllStates(responder, RESPONDER_RESULT, value);

            }
        } catch (Exception e) {

            DCRADPlugin.log(e.getLocalizedMessage(), e);
        }
    }

    /**
     * @throws ModelEditException
     */
    private IComponentInstance generateInputFormForOperation(IFormGenerationUIOptions options, IComponentInstance form)
            throws ModelEditException {
        // Builds a form with one input per parameter and a button that calls the operation.
        // Arguments are gathered in parameter order: array or unselected parameters pass their raw
        // name and mark the call as not fully bound. Simple ones pass their control's value,
        // converted where needed, and complex ones pass the id of the value object their sub-form
        // declares. An IllegalArgumentException is shown in an error dialog, and the header flag
        // is set back to true in every case.
        IFlexServiceOperation operation = options.getSelectedOperation();
        // Form with a button to call an operation
        assert operation != null;

        try {
            // Parameter sub-forms get no heading, and a fresh argument list is started for this
            // call.
            fGenerateHeader = false;
            fOperationParameterList = new ArrayList<String>();
            if (form == null) {
                form = CodeGenerationUtility.insertComponent(fModel, getFormComponent(), null, getFormParent(), null,
                        false);
                fFormCreated = form;
            } else {
                fFormCreated = form;
            }

            List<PropertyControlMapInfo> inputEntities = options.getPropertyControlMap().get(0);
            if (inputEntities != null && inputEntities.size() > 0) {
                // We have a few input parameters
                for (PropertyControlMapInfo mapInfo : inputEntities) {

                    // PS: For sub entities of type array, we will send it as a
                    // simple entity
                    if (mapInfo.getFormItem().getIsArray() || !mapInfo.isSelected()) {
                        // We will just assume it's allocated here and will
                        // never be null
                        fOperationParameterList.add(mapInfo.getName());
                        fAllParametersBound = false;
                        continue;
                    }

                    IFormItem item = mapInfo.getFormItem();
                    IDataType entity = mapInfo.getFormItem().getEntity();
                    if (!item.getIsComplexEntity()) {
                        // Simple Entity Form Item
                        IComponentInstance comp = generateFormItem(form, mapInfo, null, null);
                        // A null control means the form item's text was set directly, so no
                        // argument expression is added for it.
                        if (comp != null)
                            fOperationParameterList.add(getPropertyValueStringForType(comp, mapInfo.getPropertyType()));
                    } else {
                        // Complex Entity Form Item
                        assert mapInfo.getControlName().equals("Sub Form");
                        // No value object is passed, so generateFormForEntity declares one and
                        // appends its id to fOperationParameterList as this parameter's argument.
                        generateFormForEntity((IComplexType) entity, mapInfo.getChildren(), form, null, null);
                    }
                }
            }

            IComponentInstance button = CodeGenerationUtility.insertComponent(fModel,
                    getComponent(ControlType.BUTTON_CONTROL, isSparkAvailable()), null, (IInstanceHolder) form, null,
                    false);
            if (button != null) {
                // The button's click becomes the trigger recorded for getOperationOffset.
                fServiceCallComponent = button;
                fServiceCallEvent = CLICK_EVENT;
                CodeGenerationUtility.setPropertyInAllStates(button, LABEL_PROPERTY, getFormItemLabel(operation.getName()));

                // The id must exist before it is read for the defaultButton binding, and it is
                // reserved so later generated ids avoid it.
                createID(button);

                CodeGenerationUtility.setPropertyInAllStates(form, DEFAULT_BUTTON, LEFT_CURLY_BRACE + button.getID() + RIGHT_CURLY_BRACE);
                usedIdNames.add(button.getID());
            }

            insertButtonClickHandler(operation, inputEntities, button);

        } catch (IllegalArgumentException e) {
            MessageDialog.openError(getShell(), Messages.getString("CodeGeneration.Error"),
                    Messages.getString("CodeGeneration.ErrorMessage") + LINE_END + e.getLocalizedMessage());
            return form;
        } finally {
            fGenerateHeader = true;
        }

        return form;
    }

    /**
     * @param operation
     * @param inputEntities
     * @param button
     * @throws ModelEditException
     */
    private void insertButtonClickHandler(IFlexServiceOperation operation, List<PropertyControlMapInfo> inputEntities,
            IComponentInstance button) throws ModelEditException {
        boolean addComma = false;
        StringBuilder parameters = new StringBuilder();
        // Join the operation parameters with commas
        if (fOperationParameterList != null) {
            for (String parameter : fOperationParameterList) {
                parameters.append(((addComma) ? "," : "") + parameter);
                addComma = true;
            }
        }

        if (fSubmitFunctionBody.length() > 0 && inputEntities != null) {
            String functionBodyPrefix = "";

            String bodyString = fSubmitFunctionBody.toString();
            String nameToUse = parameters.toString();

            // The value object rewriting applies only when the operation takes exactly one input
            // and its type is a known entity.
            if (inputEntities.size() == 1) {
                // Change the instance assignment to the new instance
                // variable value if the top level property was bound
                // to the variable.
                for (PropertyControlMapInfo mapInfo : inputEntities) {

                    // Looked up by the parameter's property type; a parameter type that is not a
                    // known entity gets no prefix and keeps the collected body unchanged.
                    IComplexType subEntity = fListOfAllEntities.get(mapInfo.getPropertyType());
                    if (subEntity != null) {
                        String entityName = subEntity.getName();
                        String newVOInstanceId = CodeGenerationUtility.getAutoGeneratedID(CodeGenerationUtility.getDocument(),
                                getControlId(entityName), usedIdNames);

                        boolean generateComments = true;

                        // If the operation is the create operation of the
                        // managing service, use a new local VO instance.
                        if (subEntity.getIsManaged()) {
                            IFlexService service = operation.getService();
                            if (service.getName().equals(subEntity.getManagingService())) {
                                Map<String, String> dmInfo = subEntity.getDataManagementInfo();
                                String createFunc = dmInfo.get("create");
                                if (createFunc != null) {
                                    int index = createFunc.indexOf(LEFT_ROUND_BRACE);
                                    if (index != -1) {
                                        createFunc = createFunc.substring(0, index);
                                    }
                                    if (createFunc.equals(operation.getName()) == true) {
                                        // Change VO Name
                                        generateComments = false;
                                        // Declares a fresh local value object and, on each line,
                                        // replaces the first "topVo." with that local name, so a
                                        // create call sends a new object instead of the shared
                                        // instance. Every line, including the last, is followed by
                                        // LINE_END.
                                        StringBuilder prefixBuilder = new StringBuilder();
                                        prefixBuilder.append("var " + newVOInstanceId + ":");
                                        prefixBuilder.append(entityName + " = new " + entityName + "();" + LINE_END);
                                        functionBodyPrefix = prefixBuilder.toString();

                                        String[] lines = bodyString.split(LINE_END);
                                        // The top value object id is used as a regular expression,
                                        // with only the dot escaped.
                                        String search = getTopVOInstance().getID() + "\\.";
                                        String replace = newVOInstanceId + DOT;

                                        StringBuilder body = new StringBuilder();
                                        for (int i = 0; i < lines.length; i++) {
                                            body.append(lines[i].replaceFirst(search, replace) + LINE_END);
                                        }
                                        bodyString = body.toString();
                                        // The local variable becomes the only call argument,
                                        // replacing the joined parameter list.
                                        nameToUse = newVOInstanceId;
                                    }
                                }
                            }

                        }

                        // Other operations keep the shared instance and get a localized notice
                        // plus a commented-out declaration of a new object.
                        if (generateComments) {
                            StringBuilder prefixBuilder = new StringBuilder();
                            prefixBuilder.append(Messages.getString("FormCodeGenerator.RemoveCommentNotice", entityName,
                                    operation.getName()));
                            prefixBuilder.append("// var " + getTopVOInstance().getID() + ":");
                            prefixBuilder.append(entityName + " = new " + entityName + "();" + LINE_END);
                            functionBodyPrefix = prefixBuilder.toString();
                        }
                    }
                }
            }

            insertServiceCall(operation, nameToUse, button, CLICK_EVENT);
            fServiceCall.setBody(functionBodyPrefix + bodyString);
        } else {
            insertServiceCall(operation, parameters.toString(), button, CLICK_EVENT);
        }
        fSubmitFunctionBody.delete(0, fSubmitFunctionBody.length());
        fOperationParameterList = null;
    }

    private static Shell getShell() {
        return PlatformUI.getWorkbench().getDisplay().getActiveShell();
    }

    /**
     * Generate a FormItem with the control chosen for the property. Returns the
     * control to bind, or null if its value was set directly.
     * 
     * @param form
     * @param mapInfo
     * @return
     * @throws ModelEditException
     */
    private IComponentInstance generateSingleFormItem(IComponentInstance form, PropertyControlMapInfo mapInfo)
            throws ModelEditException {

        assert form != null;
        boolean sparkAvailable = isSparkAvailable();
        IFormItem formSource = mapInfo.getFormItem();

        IComponentInstance formItem = CodeGenerationUtility.insertComponent(fModel, getFormItemComponent(form), null,
                (IInstanceHolder) form, null, false);

        Map<String, String> itemProperties = new HashMap<String, String>();
        String itemName = getFormItemLabel(formSource.getLabel());
        itemProperties.put(LABEL_PROPERTY, itemName);
        CodeGenerationUtility.assignComponentProperties(formItem, itemProperties, false, null, true, false);

        IComponentInstance inputComp = null;


        String typeExpression = formSource.getTypeExpression();
        IDataType associatedEntity =  fListOfAllEntities.get(typeExpression);
        
        String controlName = mapInfo.getControlName();
        if (controlName.equals("TextInput") == true) {
            // PS: For sub entities of type array, we will send it as a simple
            // entity
            inputComp = CodeGenerationUtility.insertComponent(fModel,
                    getComponent(ControlType.TEXT_INPUT_CONTROL, sparkAvailable), null, (IInstanceHolder) formItem, null,
                    false);
            if (!fEditableForm)
                CodeGenerationUtility.setPropertyInAllStates(inputComp, EDITABLE_PROPERTY, "false");
            // Set the display type as the property value instead of binding
            if (formSource.getIsArray()) {
                CodeGenerationUtility.setPropertyInAllStates(inputComp, TEXT_PROPERTY, formSource.getDisplayType());

                // As we are setting the property here, we don't have to bind
                // this property in the form
                inputComp = null;
            }
        } else if (controlName.equals("Text") == true) {
            inputComp = CodeGenerationUtility.insertComponent(fModel, getComponent(ControlType.TEXT_CONTROL, sparkAvailable),
                    null, (IInstanceHolder) formItem, null, false);
            if (typeExpression.equals("Object") || formSource.getIsArray()) {
                CodeGenerationUtility.setPropertyInAllStates(inputComp, TEXT_PROPERTY, formSource.getDisplayType());
                // As we are setting the property here, we don't have to bind
                // this property in the form
                inputComp = null;
            }
        } else if (controlName.equals("DateField") == true) {

            // DateField is always the mx class here, whatever the Spark setting; read-only forms
            // disable it rather than setting editable.
            inputComp = CodeGenerationUtility.insertComponent(fModel, "mx.controls.DateField", null,
                    (IInstanceHolder) formItem, null, false);

            if (!fEditableForm)
                CodeGenerationUtility.setPropertyInAllStates(inputComp, ENABLED_PROPERTY, "false");
        } else if (controlName.equals("CheckBox") == true) {

            inputComp = CodeGenerationUtility.insertComponent(fModel,
                    getComponent(ControlType.CHECKBOX_CONTROL, sparkAvailable), null, (IInstanceHolder) formItem, null,
                    false);

            if (!fEditableForm)
                CodeGenerationUtility.setPropertyInAllStates(inputComp, ENABLED_PROPERTY, "false");
        } else if (controlName.equals("Label") == true) {
            inputComp = CodeGenerationUtility.insertComponent(fModel,
                    getComponent(ControlType.LABEL_CONTROL, sparkAvailable), null, (IInstanceHolder) formItem, null,
                    false);
            if (typeExpression.equals("Object") || formSource.getIsArray()) {
                CodeGenerationUtility.setPropertyInAllStates(inputComp, TEXT_PROPERTY, formSource.getDisplayType());
                // As we are setting the property here, we don't have to bind
                // this property in the form
                inputComp = null;
            }
        }
        else if (associatedEntity != null) {
        	// For a known entity type, just show the type name in a Text control.
        	inputComp = CodeGenerationUtility.insertComponent(fModel, getComponent(ControlType.TEXT_CONTROL, sparkAvailable),
                null, (IInstanceHolder) formItem, null, false);
        	CodeGenerationUtility.setPropertyInAllStates(inputComp, TEXT_PROPERTY, typeExpression);
        	// As we are setting the property here, we don't have to bind
            // this property in the form
            inputComp = null;
		} 
        else {
        	// Default - Generate TextInput unless non-editable. In that case we become a TEXT_CONTROL
            inputComp = CodeGenerationUtility.insertComponent(fModel,
                    getComponent((fEditableForm) ? ControlType.TEXT_INPUT_CONTROL : ControlType.TEXT_CONTROL,
                            sparkAvailable), null, (IInstanceHolder) formItem, null, false);
        }

        return inputComp;
    }

    /**
     * Generate FormItem. If voInstance is provided, voList has to be provided.
     */
    private IComponentInstance generateFormItem(IComponentInstance form, PropertyControlMapInfo mapInfo,
            IComponentInstance voInstance, Collection<String> voList) throws ModelEditException {
        IComponentInstance inputComp = generateSingleFormItem(form, mapInfo);
        IFormItem formItem = mapInfo.getFormItem();
        if (inputComp != null) {
            String itemId = getControlId(formItem.getLabel());
            String compName = inputComp.getName().getName();

            CodeGenerationUtility.assignComponentProperties(inputComp, null, true, itemId + compName, true, false);

            // Bind the control to the value object if there is one
            if (voInstance != null) {
                setAttribute(voInstance, voList, formItem.getLabel(), inputComp, mapInfo);
            }
        }
        return inputComp;
    }

    /**
     * The heading shows the entity name; it is added directly to the form because a heading
     * belongs inside a Form.
     */
    private void generateFormHeader(IComplexType entity, IComponentInstance form) throws ModelEditException {
        // Form heading component can only be added if the parent is a Form
        // component
        IComponentInstance header = CodeGenerationUtility.insertComponent(fModel, getFormHeadingComponent(form),
                null, (IInstanceHolder) form, null, false);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(LABEL_PROPERTY, entity.getName());
        CodeGenerationUtility.assignComponentProperties(header, properties, false, null, true, false);
    }

    /**
     * Binds the control to the property path: voList ["product", "category"] with name "name"
     * gives "{product.category.name}". For controls other than Text and Label, it also records
     * "product.category.name = nameTextInput.text;" in fSubmitFunctionBody so that submitting
     * copies the edit back. Read-only display controls have no value to write back.
     */
    private void setAttribute(IComponentInstance item, Collection<String> voList, String name,
            IComponentInstance inputComp, PropertyControlMapInfo mapInfo) throws ModelEditException {
    	
        IFormItem formItem = mapInfo.getFormItem();
    	
        String typeExpression = formItem.getTypeExpression();

        String value = getPropertyValueStringForType(inputComp, typeExpression);
        String property = getDefaultProperty(inputComp);
        String propertyHierarchy = arrayToString(voList.toArray(), DOT);
        String propertyValue = propertyHierarchy + DOT + name;
        String controlName = mapInfo.getControlName();
         
        if ((!controlName.equals("Text")) && (!controlName.equals("Label")))
        	fSubmitFunctionBody.append(propertyValue + EQUALS + value + SEMI_COLON + LINE_END);

        String bindValue = LEFT_CURLY_BRACE + propertyValue + RIGHT_CURLY_BRACE;
        CodeGenerationUtility.setPropertyInAllStates(inputComp, property, bindValue);
    }

    /**
     * Collects existing ids that start with controlId and returns controlId when it is free,
     * otherwise the first unused numbered form starting at 2: with "product" and "product2" taken,
     * the result is "product3". Only ids in the design model are checked, not usedIdNames.
     */
    private String findVariableNameForService(IComponentInstance component, String controlId) {
        // Get the root item of the ICD model
        IDesignItem rootItem = component.getDesignModel().getRootItem();
        Set<String> idSet = new HashSet<String>();
        findItemsMatchingId(idSet, rootItem, controlId);

        if (idSet.contains(controlId) == false)
            return controlId;

        int index = 2;
        while (true) {
            String name = controlId + index;
            if (!idSet.contains(name))
                return name;
            index++;
        }

    }

    /**
     * Walks the whole design tree depth-first and collects every MXML item id that starts with the
     * search text; prefix matches such as "productName" are included but never equal a candidate
     * name.
     */
    private void findItemsMatchingId(Set<String> idSet, IDesignItem item, String search) {
        if (item instanceof IMXMLItem) {
            IMXMLItem mxmlItem = (IMXMLItem) item;
            String id = mxmlItem.getID();
            if (id != null && id.startsWith(search))
                idSet.add(id);
        }

        List<? extends IDesignItem> children = item.getChildren();
        for (IDesignItem child : children)
            findItemsMatchingId(idSet, child, search);
    }

    /**
     * @param arguments
     *            If arguments is null, it is auto-generated based on the
     *            declared parameters. Formal parameters are mapped to
     *            parameters
     */
    private void insertServiceCall(IFlexServiceOperation operation, String arguments, IComponentInstance component, String event)
            throws ModelEditException {
        assert event != null && event.length() != 0;
		//check if the user has a option to enable the service manager.
		IFlexProject flexProject = ServicesManager.getInstance().getActiveFlexProject();
		boolean enableServiceManager = flexProject.getFlexProjectSettings().getEnableServiceManager();
		if (!enableServiceManager){                
			fService = CodeGenerationUtility.insertService(fModel, operation);
		}
			   
        fResponder = CodeGenerationUtility.insertCallResponder(fModel, operation);

        if (arguments == null)
            arguments = CodeGenerationUtility.getArgumentsString(operation);
        fInvocation = fGenerator.createServiceInvocation(operation, fGenerator.getComponentWrapper(fResponder),
				fGenerator.getComponentWrapper(fService), !fAllParametersBound );
        fInvocation.setArgumentString(arguments);

        IFunctionDefinition generatedFunction = CodeGenerationUtility.findFunction(component, event);
        String eventValue = component.getPropertyStringValue(event);
        if (generatedFunction == null) {
            String id = component.getID();
            if (id == null) {
                id = CodeGenerationUtility.getAutoGeneratedID(CodeGenerationUtility.getModel(), component, null, false);
                fGenerator.setId(fGenerator.getComponentWrapper(component), id, false);
            }
            String handlerName = EventHandlerUtility.getHandlerName(id, event);
            String handlerSignature = EventHandlerUtility.getHandlerSignature(handlerName);
            if (eventValue != null && eventValue.length() > 0)
                eventValue += "; " + handlerSignature;
            else
                eventValue = handlerSignature;
            fGenerator.setProperty(component, event, eventValue);

            MXMLDocument fDocument = CodeGenerationUtility.getDocument(component);
            generatedFunction = CodeGenerationUtility.getFunctionDefinition(handlerName, fDocument);
            if (generatedFunction != null)
                fServiceCall = fGenerator.appendToFunction(generatedFunction, fInvocation);
            else
                fServiceCall = fGenerator.insertFunction(component, handlerName, fInvocation, event);
        } else {
            fServiceCall = fGenerator.appendToFunction(generatedFunction, fInvocation);
        }

    }

    /**
     * Creates the nested value object as a property tag of the parent instance. Without a package
     * it reuses the parent's XML namespace; otherwise it uses "package.*", for example
     * "valueObjects.*". The entity types are fetched again from ServicesManager instead of from
     * fListOfAllEntities.
     */
    private IComponentInstance createChild(IComplexType parentEntity, IFormItem property,
            IComponentInstance parentInstance) throws ModelEditException {
        IComponentInstance vo = null;

        ServicesManager manager = ServicesManager.getInstance();
        Map<String, IComplexType> allEntities = manager.getAllTypes(manager.getActiveProject());

        IComplexType subEntity = allEntities.get(property.getTypeExpression());

        String propertyName = property.getLabel();
        XMLName tagName = null;

        String subEntityPackage = subEntity.getPackageName();

        // Without a package the child uses the namespace of its parent
        if (StringUtils.isEmpty(subEntityPackage) == true) {
            XMLName parentName = parentInstance.getName();
            tagName = new XMLName(parentName.getXmlNamespace(), property.getTypeExpression());
        } else {
            tagName = new XMLName(subEntityPackage + ".*", property.getTypeExpression());
        }

        vo = (IComponentInstance) parentInstance.newPropertyValue(propertyName, tagName, 0);

        return vo;
    }

    /**
     * Get the property name that we should bind
     * 
     * @param item
     * @return
     */
    private String getDefaultProperty(IComponentInstance item) {
        String asClass = item.getAsClass();

        if (asClass.equals("mx.controls.TextInput") == true || asClass.equals("spark.components.TextInput") == true)
            return TEXT_PROPERTY;
        if (asClass.equals("mx.controls.Text") == true)
            return TEXT_PROPERTY;
        if (asClass.equals("mx.controls.CheckBox") == true || asClass.equals("spark.components.CheckBox") == true)
            return "selected";
        if (asClass.equals("mx.controls.DateField") == true)
            return DATE_PROPERTY;
        if (asClass.equals("mx.controls.Label") == true || asClass.equals("spark.components.Label") == true)
            return TEXT_PROPERTY;

        // Handle other cases when new controls are added
        assert false : "Unhandled control type. Add it";

        return null;
    }

    /**
     * Gives the AS type of that same default property; getPropertyValueStringForType uses it to
     * decide whether a string needs numeric conversion.
     */
    private String getComponentDefaultPropertyType(IComponentInstance item) {
        String asClass = item.getAsClass();
        if (asClass.equals("spark.components.Label") == true || asClass.equals("mx.controls.Label") == true)
            return "String";
        if (asClass.equals("mx.controls.TextInput") == true || asClass.equals("spark.components.TextInput") == true)
            return "String";
        if (asClass.equals("mx.controls.DateField") == true)
            return "Date";
        if (asClass.equals("mx.controls.CheckBox") == true || asClass.equals("spark.components.CheckBox") == true)
            return "Boolean";
        if (asClass.equals("mx.controls.Text") == true)
            return "String";

        // Handle other cases when new controls are added
        assert false : "Unhandled control type. Add it";

        return null;
    }

    /**
     * True selects the Spark map, which still holds mx classes for Text and DateField.
     */
    private String getComponent(ControlType type, boolean mxml4) {
        if (mxml4) {
            assert sparkControlMap.containsKey(type);
            return sparkControlMap.get(type);
        } else {
            assert mxControlMap.containsKey(type);
            return mxControlMap.get(type);
        }
    }

    /**
     * Reads "id.property" and converts only string-valued controls for numeric parameters:
     * "ageTextInput.text" with type int becomes "parseInt(ageTextInput.text)", and with Number it
     * becomes parseFloat. A null type, a Boolean or Date source, or any other target type leaves
     * the expression unchanged.
     */
    private String getPropertyValueStringForType(IComponentInstance item, String type) {
        String value = item.getID() + DOT + getDefaultProperty(item);
        if (type != null) {
            String sourceType = getComponentDefaultPropertyType(item);
            if (sourceType.equals("String") == true) {
                // Convert string values to numeric parameter types
                if (type.equals("int") == true)
                    value = "parseInt(" + value + ")";
                else if (type.equals("Number") == true)
                    value = "parseFloat(" + value + ")";
            }
        }
        return value;
    }

    /**
     * Depends on the open model's namespace helper, so it is valid only while fModel is set.
     */
    private boolean isSparkAvailable() {
        return fModel.getNamespaceHelper().isSpark();
    }

    /**
     * Convert Array to as String Array elements are separated by arg separator.
     * 
     * @param separator
     * @return String
     */
    private String arrayToString(Object[] items, String separator) {
        StringBuffer result = new StringBuffer();

        if (items.length > 0) {
            result.append(items[0]);
            for (int i = 1; i < items.length; i++) {
                result.append(separator);
                result.append(items[i]);
            }
        }
        return result.toString();
    }

    /**
     * Generate Form for an existing service call
     * 
     * @param options
     */
    public void generateFormForExistingCallResult(IFormGenerationUIOptions options, IComponentInstance selectedComponent) {

        setEditableForm(options.getIsCallResultFormEditable());
        String responderID = options.getSelectedCallResult();
        IMXMLModel model = CodeGenerationUtility.getModel();

        IFlexServiceOperation existingOp = options.getCallResultOperation();
        IDataType returnedEntity = existingOp.getReturnType();

        IMXMLItem responder = DCRADUtility.getItemByName(model, responderID, "mx.rpc.CallResponder");
        if (responder instanceof IComponentInstance) {
            fResponder = (IComponentInstance) responder;

            if (returnedEntity instanceof IComplexType) {
                if (!initCodeGen())
                    return;

                boolean noErrors = true;
                try {
                    List<List<PropertyControlMapInfo>> map = options.getPropertyControlMap();
                    IComponentInstance form = generateFormForEntity((IComplexType) returnedEntity,
                            map.get(0), selectedComponent, null, null);

                    setResponderResultToVO(fResponder, returnedEntity, existingOp.getReturnTypeInfo().getIsArray());

                    if (fEditableForm) {
                        // At this point we have updated the function body and
                        // we need
                        // to generate the submit button
                        String submitBody = fSubmitFunctionBody.substring(0, fSubmitFunctionBody.lastIndexOf(SEMI_COLON)
                                + 1);
                        generateSubmitCode(form, Messages.getString("FormCodeGenerator.SubmitLabel"), submitBody);
                    }
                } catch (ModelEditException e) {
                    DCRADPlugin.log(e.getLocalizedMessage(), e);
                    noErrors = false;
                } finally {
                    endCodeGen();
                    if (noErrors) {
                        try {
                            fGenerator.apply();
                        } catch (ModelEditException e) {
                            DCRADPlugin.log(e.getLocalizedMessage(), e);
                        }
                    }
                }
            } else {
                List<PropertyControlMapInfo> map = options.getPropertyControlMap().get(0);
                // We should have only one element
                PropertyControlMapInfo mapInfo = map.get(0);

                if (mapInfo.isSelected() == true) {
                    createFormForSimpleEntity(existingOp, mapInfo, selectedComponent, false);
                }
            }
        }
    }

    /**
     * Builds a details form next to a master component such as a list. With a change event, the
     * selected operation is called when the master changes and its result fills the form.
     * Otherwise a Binding copies the master's selected item into the form's value object, and the
     * entity type is read from the master's dataProvider binding. An unknown entity type shows an
     * error dialog and generates nothing.
     */
    public void generateDetailsForm(IFormGenerationUIOptions options) {
        IComponentInstance component = options.getMasterInfo().getComponentInstance();

        assert component != null;
        fServiceCallComponent = component;
        // The form is inserted into the master component's parent, so it appears beside the master
        // rather than at the document root.
        setFormParent((IInstanceHolder) component.getParent());
        IFlexServiceOperation changeOperation = options.getMasterInfo().getDataProviderOperation();

        if (options.generateChangeEvent())
            changeOperation = options.getSelectedOperation();
        

        IDataType entity = changeOperation.getReturnType();

        // if user is using ChangeEvent, then we need to honor the one seleted
        // from PropertyControlMapInfo. If user is using existing operation
        // information, we need to use the bindings on components in his
        // data provider.
        if (component != null && !options.generateChangeEvent()) {
	       	entity = DCRADUtility.getEntityForComponent(component, "dataProvider").getLeft();
        }
        
        if (entity instanceof IUnknownType) {
            MessageDialog.openError(getShell(), Messages.getString("FormCodeGenerator.FormGenerationError"),
                    Messages.getString("FormCodeGenerator.RequiresConfigureReturnType"));
            return;
        }

        boolean noErrors = true;
        try {
            if (!initCodeGen())
                return;
        	setEditableForm(options.getIsDetailsFormEditable());
            assert !(entity instanceof IUnknownType);
            if (entity != null && entity instanceof IComplexType) {
                List<PropertyControlMapInfo> map = options.getPropertyControlMap().get(0);
                IComponentInstance form = generateFormForEntity((IComplexType) entity, map, null, null, null);
                if (fEditableForm) {
                    // At this point we have updated the function body and we
                    // need
                    // to generate the submit button
                    String submitBody = fSubmitFunctionBody.substring(0, fSubmitFunctionBody.lastIndexOf(SEMI_COLON) + 1);
                    generateSubmitCode(form, Messages.getString("FormCodeGenerator.SubmitLabel"), submitBody);
                }
            }

            // If it is master-details pair, form operation is not used while
            // change operation is used instead.
            if (options.generateChangeEvent() && entity != null) {
                String eventName = options.getMasterInfo().getChangeEventName();
                if (eventName == null)
                    eventName = CHANGE_EVENT;
                // Here generateChangeEvent is true, so the selected operation is also
                // changeOperation; the event defaults to "change" when the master reports no name.
                insertServiceCall(options.getSelectedOperation(), null, component, eventName);
                fServiceCallEvent = eventName;
                if (entity instanceof IComplexType)
                    setResponderResultToVO(fResponder, entity, changeOperation.getReturnTypeInfo().getIsArray());
                else {
                    // A simple result has no value object, so a new form with one control is bound
                    // directly to the responder's lastResult, as in
                    // _createFormForSimpleReturnEntity.
                    try {
                        // Generate a form for simple return entity
                        // and bind its output to the responder result
                        IComponentInstance form = CodeGenerationUtility.insertComponent(fModel, getFormComponent(),
                                null, getFormParent(), null, false);
                        fFormCreated = form;

            
                        String typeExpression = ((ISimpleType) entity).getASType();
                        List<PropertyControlMapInfo> mapInfo = options.getPropertyControlMap().get(0);
                        // Single field
                        IComponentInstance outputComp = generateFormItem(form, mapInfo.get(0), null, null);

                        assert fResponder != null;
                        String value = fResponder.getID()
                                + DOT
                                + ((changeOperation.getReturnTypeInfo().getIsArray()) ? LAST_RESULT_FIRST_ELEMENT_AS : LAST_RESULT_AS)
                                + typeExpression;
                        String property = getDefaultProperty(outputComp);
                        CodeGenerationUtility.setPropertyInAllStates(outputComp, property, LEFT_CURLY_BRACE + value
                                + RIGHT_CURLY_BRACE);
                    } catch (ModelEditException e) {
                        DCRADPlugin.log(e.getLocalizedMessage(), e);
                    }
                }
            }
            else {
                assert entity instanceof IComplexType == true;
                IComponentInstance voInstance = getTopVOInstance();
                if (voInstance != null) {
                    // Add a binding that connects the selected item of the
                    // master component to the value object
                    IBaseMXMLModel baseModel = ((IStatefulMXMLModel) fModel).getBaseModel();
                    // Adds a root-level Binding tag with, for example, source
                    // "productList.selectedItem as Product" and destination "product"; the master
                    // needs an id for the source expression, so one is created when it is missing.
                    ITag binding = baseModel.newRootLanguageTag(new XMLName(baseModel.getNamespaceHelper().getCoreLanguage()
                            .resolveBinding()));
                    if (component.getID() == null)
                        createID(component);

                    String selectedItemProperty = options.getMasterInfo().getSelectedItemPropertyName();
                    if (selectedItemProperty == null)
                        selectedItemProperty = SELECTED_ITEM_PROPERTY;
                    binding.setAttribute(
                            "source",
                            component.getID() + DOT + selectedItemProperty + " as "
                                    + entity.getName());
                    binding.setAttribute("destination", voInstance.getID());
                }
            }
        } catch (ModelEditException e) {
            DCRADPlugin.log(e.getLocalizedMessage(), e);
            noErrors = false;
        } finally {
            endCodeGen();
            if (noErrors) {
                // Mobile and Spark Only projects do not support mx components
                if (!CodeGenerationUtility.isMobileProject() && !CodeGenerationUtility.isSparkOnlyProject())
                    fGenerator.insertImport("mx.controls.Alert");
                try {
                    fGenerator.apply();
                } catch (ModelEditException e) {
                    DCRADPlugin.log(e.getLocalizedMessage(), e);
                    noErrors = false;
                }
            }
        }

        Map<OperationTypeInfo, IDataType> inputEntities = changeOperation.getInputTypes();
        // The argument text is selected only after a successful run that inserted a change call
        // for an operation with inputs.
        if (noErrors == true && options.generateChangeEvent() && (inputEntities != null && inputEntities.size() > 0)) {
            CodeGenerationUtility.selectInCodeView(getOperationOffset(changeOperation));
        }
    }

    /**
     * Callers rely on the component having an id afterwards; generateInputFormForOperation reads
     * button.getID() right after this call.
     */
    private void createID(IComponentInstance component) throws ModelEditException {
        CodeGenerationUtility.assignComponentProperties(component, null, true, null, true, false);
    }

    /**
     * Returns the region of the argument text inside the inserted call so the user can edit it.
     * The last "(args)" in the inserted text is found, and the offset points just past "(". For
     * example, the region starts at 500 and "(categoryId)" is at index 20, giving offset 521 and
     * length 10. If the text is absent, indexOf gives -1 and the offset equals the region start.
     * Without an inserted call, or when a condition fails, the region is (-1, 0).
     */
    protected IRegion getOperationOffset(IFlexServiceOperation operation) {
        int offset = -1;
        int length = 0;
        if (fServiceCall != null && fServiceCall.getInsertedRegion() != null) {
            IRegion insertedRegion = fServiceCall.getInsertedRegion();

            MXMLDocument fDocument = CodeGenerationUtility.getDocument(fServiceCallComponent);
            String arguments = fInvocation.getArgumentsString();
            if (insertedRegion != null && arguments != null && arguments.length() > 0 && fServiceCallEvent != null
                    && fServiceCallEvent.length() > 0 && operation.getInputTypes() != null
                    && operation.getInputTypes().size() > 0)
                try {
                    int start = insertedRegion.getOffset();
                    String text = fDocument.get(start, insertedRegion.getLength());

                    int indexOfArgs = text.lastIndexOf(LEFT_ROUND_BRACE + arguments + RIGHT_ROUND_BRACE);
                    offset = start + indexOfArgs + 1;
                    length = arguments.length();
                } catch (BadLocationException e) {
                    // Swallow. Range or location for document not found
                } catch (StringIndexOutOfBoundsException e) {

                }
            return new Region(offset, length);
        }
        return new Region(offset, length);
    }

    private void generateSubmitCode(IComponentInstance form, String buttonLabel, String functionBody) {
        if (functionBody.length() == 0)
            return;
        String defaultButtonId = form.getPropertyStringValue(DEFAULT_BUTTON);
        if (defaultButtonId != null) {
            defaultButtonId = defaultButtonId.replaceAll("\\{", "");
            defaultButtonId = defaultButtonId.replaceAll("\\}", "");

            Matcher matcher = identifierPattern.matcher(defaultButtonId);
            if (matcher.find())
                defaultButtonId = matcher.group(1).trim();
        }
        else{
        	defaultButtonId = DCRADUtility.getPropertyValue(CodeGenerationUtility.getDocument(), form, DEFAULT_BUTTON); 
        }
        // Did the user already create a button? use it instead of creating a new
        // one.
        IFunctionDefinition functionToUse = null;

        if (defaultButtonId != null) {
            IMXMLItem item = DCRADUtility.getItemByName(fModel, defaultButtonId,
                    getComponent(ControlType.BUTTON_CONTROL, isSparkAvailable()));
            // A found item that is not a component instance, or a button without a click handler,
            // leaves functionToUse null, so a new button and handler are generated.
            if (item != null) {
                if (item instanceof IComponentInstance) {
                    try {
                        functionToUse = CodeGenerationUtility.findFunction((IComponentInstance) item, CLICK_EVENT);
                    } catch (ModelEditException e) {
                        DCRADPlugin.log(e.getLocalizedMessage(), e);
                    }
                }
            }
        }
        if (functionToUse == null) {
            String nameToUse = CodeGenerationUtility.getAutoGeneratedID(CodeGenerationUtility.getDocument(), "button", usedIdNames);
            Map<String, String> properties = new HashMap<String, String>();
            properties.put(LABEL_PROPERTY, buttonLabel);
            CodeGenerator.ComponentWrapper button = fGenerator.insertItem(false,
                    getComponent(ControlType.BUTTON_CONTROL, isSparkAvailable()), null, (IInstanceHolder) form, null,
                    properties, true, nameToUse, false);

            // There isn't a function to use, So let create a new function for the submit button
            String handlerName = EventHandlerUtility.getHandlerName(nameToUse, CLICK_EVENT);
            String handlerSignature = EventHandlerUtility.getHandlerSignature(handlerName);
            fGenerator.setProperty(button, CLICK_EVENT, handlerSignature);

            fGenerator.insertFunction(handlerName, functionBody, CLICK_EVENT, button);

            // Set this button as the default button
            fGenerator.setProperty(fGenerator.getComponentWrapper(form), DEFAULT_BUTTON, LEFT_CURLY_BRACE + nameToUse + RIGHT_CURLY_BRACE);
        } else {
            fGenerator.appendToFunction(functionToUse, functionBody);
        }
    }
 }
