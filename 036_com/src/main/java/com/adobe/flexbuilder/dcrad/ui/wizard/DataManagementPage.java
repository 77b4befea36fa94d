/*
 * Builds a wizard page where the user chooses a data service and then maps one of its operations
 * to each of the create, get, update and delete actions for a single entity. createControl builds
 * a service combo and four operation combos. setComboItems fills the operation combos from the
 * service's operation list and preselects whatever the entity's stored management info names. Each
 * combo selection writes into the shared fEntityManageParams, then reruns validation through
 * DataManagementUtility, which decides the page message and whether the page is complete. When the
 * page becomes visible it pulls the ID properties chosen on an earlier page and revalidates all
 * four choices.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IEntityManageParams;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.internal.EntityManageParams;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Property;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class DataManagementPage extends WizardPage
{
    
    // controls for create operation
    private Label fCreateHelp;
    private Label fCreateFunctionLabel;
    private Combo fCreateFunctionCombo;
    
    // controls for update operation
    private Label fUpdateHelp;
    private Label fUpdateFunctionLabel;
    private Combo fUpdateFunctionCombo;
    
    // controls for delete operation
    private Label fDeleteHelp;
    private Label fDeleteFunctionLabel;
    private Combo fDeleteFunctionCombo;
    
    // controls for get operation 
    private Label fGetHelp;
    private Label fGetFunctionsLabel;
    private Combo fGetFunctionCombo;

    /**
     * Operations of fService. setComboItems sorts this list in place, and fillOperationsList
     * replaces it when another service is picked.
     */
    private List<IFlexServiceOperation> fOperationList;
    /**
     * Holds the four chosen operations. The combo listeners and getCurrentOperationsFromFML write
     * it; validation and getEntityManageParams read it.
     */
    private IEntityManageParams fEntityManageParams;
    /**
     * Created only in createControl, so it is null before the controls exist; setVisible checks
     * for that.
     */
    private DataManagementUtility fDataManagmentUtility;
    private IComplexEntityType fEntity;
    /**
     * Current service. It starts as the constructor argument and is replaced when the user picks a
     * different entry in fServiceCombo.
     */
    private IFlexService fService;
    private Combo fServiceCombo;
    private Label fHelpMessage;
    /**
     * Hidden until validateGetFunction receives an INFORMATION message, which it shows here
     * instead of in the page header.
     */
    private Composite fBulbMessageParent;
    
    /**
     * Custom comparator used to sort DCD Service Operations
     */
    private class OperationComparer implements Comparator<IFlexServiceOperation>
    {
        // Cached Collator used for comparisons
        private Collator fCollator;
        
        public OperationComparer()
        {
            // The Collator is created once per comparer with the default locale, so sort order
            // follows the user's language rules rather than raw character codes.
            fCollator = Collator.getInstance();
        }

        /**
         * compare two IFlexServiceOperations given their expressions 
         */
        @Override
        public int compare(IFlexServiceOperation entity1, IFlexServiceOperation entity2)
        {
            // Compares the same getExpression(true) strings that setComboItems shows as combo
            // items, so the list order matches the on-screen alphabetical order.
            return fCollator.compare(entity1.getExpression(true), entity2.getExpression(true));
        }
    }
    
    public DataManagementPage(IComplexEntityType entity, IFlexService service)
    {
        super(""); //$NON-NLS-1$
        setTitle(Messages.getString("DataManagementPage.map_operations")); //$NON-NLS-1$
        setMessage(Messages.getString("DataManagementPage.map_message")); //$NON-NLS-1$
        fEntityManageParams = new EntityManageParams();
        
        fEntity = entity;
        fService = service;
        // Operations are read here so the list exists before createControl, but setComboItems is
        // what sorts and displays them.
        fOperationList = fService.getOperations();
    }
    
    public void createControl(Composite parent)
    {
        Composite newComp = new Composite(parent, SWT.NONE);
        // layout
        GridLayout gridParent = new GridLayout(2, false);
        gridParent.marginWidth = 10;
        gridParent.marginHeight = 10;
        newComp.setLayout(gridParent);
        
        // each row's layout
        GridData comboData = new GridData();
        comboData.horizontalAlignment = SWT.FILL;
        comboData.grabExcessHorizontalSpace = true;
        // The 350-pixel width hint gives every combo sharing this GridData the same minimum width.
        comboData.widthHint = 350;
        
        GridData helpData = new GridData();
        helpData.horizontalAlignment = SWT.FILL;
        helpData.grabExcessHorizontalSpace = true;
        // A span of 1 places each help label in the second column, under its combo, because a
        // spacer fills the first column.
        helpData.horizontalSpan = 1;
        
        GridData topLabel = new GridData();
        topLabel.horizontalAlignment = SWT.FILL;
        topLabel.grabExcessHorizontalSpace = true;
        topLabel.horizontalSpan = 2;
        
        // used as a spacer
        GridData dummyData = new GridData();
        dummyData.heightHint = 0;
        
        //Data Service combo    
        Label serviceLabel = new Label(newComp, SWT.NONE);
        serviceLabel.setText(Messages.getString("DataManagementPage.managing_service")); //$NON-NLS-1$
        fServiceCombo = new Combo(newComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        fServiceCombo.setLayoutData(comboData);

        // Each service name is stored as data keyed by its display text, so the listener can map
        // the selected text back to the service object; if two services share a name, the later
        // one overwrites the earlier data.
        IFlexService[] flexServices = DCRADUtility.getServices(fEntity);
        if (flexServices.length != 0)
        {
            for (IFlexService service : flexServices)
            {
                String name = service.getName();
                fServiceCombo.add(name);
                fServiceCombo.setData(name, service);
            }
            
            // Sort
            String[] sortedNames = fServiceCombo.getItems();
            // Re-sorting with setItems keeps the name-to-service data intact, because that data is
            // keyed by string rather than by index.
            Arrays.sort(sortedNames, Collator.getInstance());
            fServiceCombo.setItems(sortedNames);
        }
        else
        {
            // Add in the initial data service
            String name = fService.getName();
            fServiceCombo.add(name);
            fServiceCombo.setData(name, fService);
        }
        
        // Select the current service
        fServiceCombo.select(fServiceCombo.indexOf(fService.getName()));
        
        // Change in the selection of the data service occured
        fServiceCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                IFlexService tempService = (IFlexService)
                    fServiceCombo.getData(fServiceCombo.getText());
                // The comparison is by reference, so reselecting the same service neither clears
                // nor reloads the operation combos.
                if (tempService != fService) // made changes to the data service selection
                {
                    fService = tempService;
                    fillOperationsList();
                }
            }
        });
        
        GridData dummyDataWithHeight = new GridData();
        dummyData.heightHint = 1;
        dummyData.horizontalAlignment = SWT.FILL;
        dummyData.grabExcessHorizontalSpace = true;
        Label dummyLabel = new Label(newComp, SWT.NONE);
        dummyLabel.setLayoutData(dummyDataWithHeight);
        Label selectLabel = new Label(newComp, SWT.NONE);
        selectLabel.setText(Messages.getString("DataManagementPage.select_message")); //$NON-NLS-1$
        selectLabel.setLayoutData(topLabel);
        
        // The utility is built here, so none of the validate methods can run before createControl.
        fDataManagmentUtility = new DataManagementUtility(fEntity);
      
        // ----------------------------- create control widgets -------------------
        String entityName = fEntity.getName();
        fCreateFunctionLabel = new Label(newComp, SWT.NONE);
        fCreateFunctionLabel.setText(Messages.getString("DataManagementPage.create")); //$NON-NLS-1$
        
        fCreateFunctionCombo = new Combo(newComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        fCreateFunctionCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // The "None" item never gets data, so getData returns null for it and the matching
                // action in fEntityManageParams is cleared.
                Object data = fCreateFunctionCombo.getData(fCreateFunctionCombo.getText());
                
                fEntityManageParams.setCreateFunction((IFlexServiceOperation)data);
                // The single-action check runs first, and the full pass, which also finds
                // duplicates, runs only if it passes. A failed check has already set the page
                // incomplete and shown its message.
                if (validateCreateFunction((IFlexServiceOperation)data))
                {
                    setPageComplete(validateCurrentOperations()); 
                }
            }
        });
        fCreateFunctionCombo.setLayoutData(comboData);
        
        // create a dummy composite to set spacing for the label under combo box
        Composite dummy = new Composite(newComp, SWT.NONE);
        // An empty composite fills the first grid column so the help label that follows lands in
        // the second column, directly under the combo.
        dummy.setLayoutData(dummyData);
        
        fCreateHelp = new Label(newComp, SWT.WRAP);
        fCreateHelp.setLayoutData(helpData);
        fCreateHelp.setText(Messages.getString("DataManagementPage.create_help", entityName)); //$NON-NLS-1$
        setSmallerFont(fCreateHelp);
        
        // ----------------------------- get control widgets -------------------
        fGetFunctionsLabel = new Label(newComp, SWT.NONE);
        fGetFunctionsLabel.setText(Messages.getString("DataManagementPage.get")); //$NON-NLS-1$
        
        fGetFunctionCombo = new Combo(newComp, SWT.READ_ONLY | SWT.BORDER);
        fGetFunctionCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // Same flow as the create combo, but get validation may send its message to the
                // bulb area instead of the page header.
                Object data = fGetFunctionCombo.getData(fGetFunctionCombo.getText());
                
                fEntityManageParams.setGetFunction((IFlexServiceOperation)data);
                if (validateGetFunction((IFlexServiceOperation)data))
                {
                    setPageComplete(validateCurrentOperations());  
                }
            }
        });
        
        fGetFunctionCombo.setLayoutData(comboData);
        
        // create a dummy composite to set spacing for the label under combo box
        dummy = new Composite(newComp, SWT.NONE);
        dummy.setLayoutData(dummyData);

        fGetHelp = new Label(newComp, SWT.WRAP);
        fGetHelp.setLayoutData(helpData);
        fGetHelp.setText(Messages.getString("DataManagementPage.get_help")); //$NON-NLS-1$
        setSmallerFont(fGetHelp);
        
        // ----------------------------- update control widgets ------------------
        fUpdateFunctionLabel = new Label(newComp, SWT.NONE);
        fUpdateFunctionLabel.setText(Messages.getString("DataManagementPage.update")); //$NON-NLS-1$
        
        fUpdateFunctionCombo = new Combo(newComp, SWT.READ_ONLY | SWT.BORDER);
        fUpdateFunctionCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                Object data = fUpdateFunctionCombo.getData(fUpdateFunctionCombo.getText());
                
                fEntityManageParams.setUpdateFunction((IFlexServiceOperation)data);
                if (validateUpdateFunction((IFlexServiceOperation)data))
                {
                    setPageComplete(validateCurrentOperations());  
                }
            }
        });
        fUpdateFunctionCombo.setLayoutData(comboData);
        
        // create a dummy composite to set spacing for the label under combo box
        dummy = new Composite(newComp, SWT.NONE);
        dummy.setLayoutData(dummyData);
        
        fUpdateHelp = new Label(newComp, SWT.WRAP);
        fUpdateHelp.setLayoutData(helpData);
        fUpdateHelp.setText(Messages.getString("DataManagementPage.update_help", entityName)); //$NON-NLS-1$
        setSmallerFont(fUpdateHelp);
        
        // ----------------------------- delete control widgets ------------------
        fDeleteFunctionLabel = new Label(newComp, SWT.NONE);
        fDeleteFunctionLabel.setText(Messages.getString("DataManagementPage.delete")); //$NON-NLS-1$
   
        fDeleteFunctionCombo = new Combo(newComp, SWT.READ_ONLY | SWT.BORDER);
        fDeleteFunctionCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                Object data = fDeleteFunctionCombo.getData(fDeleteFunctionCombo.getText());
                
                fEntityManageParams.setDeleteFunction((IFlexServiceOperation)data);
                if (validateDeleteFunction((IFlexServiceOperation)data))
                {
                    setPageComplete(validateCurrentOperations());  
                }
            }
        });
        fDeleteFunctionCombo.setLayoutData(comboData);
        
        // create a dummy composite to set spacing for the label under combo box
        dummy = new Composite(newComp, SWT.NONE);
        dummy.setLayoutData(dummyData);
        
        fDeleteHelp = new Label(newComp, SWT.WRAP);
        fDeleteHelp.setLayoutData(helpData);
        fDeleteHelp.setText(Messages.getString("DataManagementPage.delete_help", entityName)); //$NON-NLS-1$
        setSmallerFont(fDeleteHelp);
        
        dummyLabel = new Label(newComp, SWT.NONE);
        dummyLabel.setLayoutData(dummyDataWithHeight);
        
        // setup the parent for the bulb image and the wraping label with 2 columns.
        fBulbMessageParent = new Composite(newComp, SWT.NONE);
        // The bulb row spans both columns and is aligned to the bottom while grabbing vertical
        // space, which pushes it to the foot of the page.
        GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
        gridData.horizontalSpan = 2;
        fBulbMessageParent.setLayoutData(gridData);
        fBulbMessageParent.setLayout(new GridLayout(2, false)); // 2 columns: image and wrapping label.
        
        Label helpIcon = new Label(fBulbMessageParent, SWT.NONE);
        helpIcon.setImage(FlexImageDatabase.get("/icons/project/C_Tips_m.png")); //$NON-NLS-1$
        helpIcon.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false /* grabExcessHSpace */, false /* grabExcessVSpace */));
        
        fHelpMessage = new Label(fBulbMessageParent, SWT.WRAP);
        GridData wrapData = new GridData(SWT.FILL, SWT.FILL, true /* grabExcessHSpace */, false /* grabExcessVSpace */);
        // A small width hint stops the wrapping label from asking for its full one-line width;
        // filling the cell then sets its real width so the text wraps.
        wrapData.widthHint = 100;
        fHelpMessage.setLayoutData(wrapData);
        
        // Hidden until get validation returns an INFORMATION message.
        fBulbMessageParent.setVisible(false);
        
        // fill in the items to populate the combo boxes
        setComboItems();
        
        // setControl comes after setComboItems, so the combos already hold their items and
        // selections when the wizard takes the control.
        setControl(newComp);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(newComp, "com.adobe.flexbuilder.help.EnableDataManagementPage"); //$NON-NLS-1$
    }
    
    /**
     * Runs when the service changes. Each combo is cleared, including its "None" entry, because
     * setComboItems adds that entry again.
     */
    protected void fillOperationsList()
    {
        // Clear the old operations
        fCreateFunctionCombo.removeAll();
        fUpdateFunctionCombo.removeAll();
        fDeleteFunctionCombo.removeAll();
        fGetFunctionCombo.removeAll();
        
        //Get the new list
        fOperationList = fService.getOperations();
        // setComboItems also reloads the stored choices for the new service and reselects them, so
        // earlier user choices are dropped.
        setComboItems();
    }
    
    private Collection<? extends Property> getIdProperties(IComplexEntityType entity)
    {
        // Requires the hosting wizard to be an AbstractEntityWizard; its checked elements are
        // expected to be IdPage.TableEntity objects.
        AbstractEntityWizard wizard = (AbstractEntityWizard) getWizard();
        Object[] elements = wizard.getCheckedElements();
        if (elements == null)
        {
            // A null result means no selection was made on the ID page, so the entity's own ID
            // properties are used unchanged.
            return entity.getIdProperties();
        }

        // Intersect the ID properties with the elements we have
        Collection<DataProperty> idProperties = new LinkedList<DataProperty>();

        // The chosen properties go into a set for constant-time lookup. An empty array yields an
        // empty result rather than falling back to the entity's IDs.
        Set<DataProperty> idSet = new HashSet<DataProperty>(elements.length);
        for (Object element : elements)
            idSet.add(((IdPage.TableEntity) element).property);

        // Walking the entity's data properties rather than the set keeps the result in entity
        // order and drops checked properties the entity does not declare.
        for (DataProperty property : entity.getDataProperties())
        {
            if (idSet.contains(property))
                idProperties.add(property);
        }

        return idProperties;
    }
    
    /**
     * The utility leaves its verdict in message and msgType, which are copied into the page header
     * right after the check. The page's completion flag follows this single check.
     */
    protected boolean validateDeleteFunction(IFlexServiceOperation fop)
    {
        boolean valid = fDataManagmentUtility.checkDeleteSignature(fop);
        setMessage(fDataManagmentUtility.message, fDataManagmentUtility.msgType);
        setPageComplete(valid);
        return valid;
    }
    
    protected boolean validateUpdateFunction(IFlexServiceOperation fop)
    {
        boolean valid = fDataManagmentUtility.checkUpdateSignature(fop);
        setMessage(fDataManagmentUtility.message, fDataManagmentUtility.msgType);
        setPageComplete(valid);
        return valid;
    }
    
    protected boolean validateGetFunction(IFlexServiceOperation fop)
    {
        // Unlike the other three validators, this one routes the utility's message by type.
        boolean valid = fDataManagmentUtility.checkGetSignature(fop);
        
        // Hide the help bulb message unless the INFORMATION type of message
        // is set.
        switch (fDataManagmentUtility.msgType)
        {
            // Informational hints appear in the bulb area at the bottom and leave the header
            // message unchanged.
            case IMessageProvider.INFORMATION:
                 fHelpMessage.setText(fDataManagmentUtility.message);
                 fBulbMessageParent.setVisible(true);
                 break;
            case IMessageProvider.NONE:
            case IMessageProvider.ERROR:
            case IMessageProvider.WARNING:
                 setMessage(fDataManagmentUtility.message, fDataManagmentUtility.msgType);
                 fBulbMessageParent.setVisible(false);
                 break;
        }
        
        setPageComplete(valid);
        return valid;
    }
    
    protected boolean validateCreateFunction(IFlexServiceOperation fop)
    {
        boolean valid = fDataManagmentUtility.checkCreateSignature(fop);
        setMessage(fDataManagmentUtility.message, fDataManagmentUtility.msgType);
        setPageComplete(valid);
        return valid;
    }
    
    private void setComboItems()
    {
        // Sort the operations by their expressions
        Collections.sort(fOperationList, new OperationComparer());

        Iterator<IFlexServiceOperation> iterator = fOperationList.iterator();
        
        // "None" is always at index 0 in every combo; selectOperationInComboBox and
        // selectCurrentOperations use index 0 as the fallback because of this.
        fCreateFunctionCombo.add(Messages.getString("DataManagementPage.NoneOption")); //$NON-NLS-1$
        fUpdateFunctionCombo.add(Messages.getString("DataManagementPage.NoneOption")); //$NON-NLS-1$
        fDeleteFunctionCombo.add(Messages.getString("DataManagementPage.NoneOption")); //$NON-NLS-1$
        fGetFunctionCombo.add(Messages.getString("DataManagementPage.NoneOption")); //$NON-NLS-1$
        
        //create a iterator through the list of operations
        while(iterator.hasNext()){
            IFlexServiceOperation op = iterator.next();
            String opName = op.getExpression(true);
            fCreateFunctionCombo.add(opName);
            // Data is keyed by the displayed expression. Two operations with the same expression
            // would both appear as items, but the second one's data replaces the first, so both
            // items map to the second operation.
            fCreateFunctionCombo.setData(opName, op);
            
            fUpdateFunctionCombo.add(opName);
            fUpdateFunctionCombo.setData(opName, op);

            fDeleteFunctionCombo.add(opName);
            fDeleteFunctionCombo.setData(opName, op);
 
            fGetFunctionCombo.add(opName);
            fGetFunctionCombo.setData(opName, op);
        }
        
        // Order matters: the stored choices must be loaded into fEntityManageParams before
        // selectCurrentOperations reads them to choose combo items.
        getCurrentOperationsFromFML();
        selectCurrentOperations();
    }
    
    private String getFunctionName(String name)
    {
        if (name == null)
        {
            return null;
        }
        // Keeps only the text before the first parenthesis, for example "getItems(int)" becomes
        // "getItems". A name without a parenthesis is returned unchanged.
        int index = name.indexOf("(");
        if (index != -1)
        {
            name = name.substring(0, index);
        }
        return name;
    }
    
    private void getCurrentOperationsFromFML()
    {
        IComplexEntityType entity = fEntity;
      
        // this entity is managed by a service and the managing sevice name matches the name of the service currently selected
        if (entity.getIsManaged() && entity.getManagingService().equals(fService.getName())) 
        {
            // The map is read with the keys "create", "get", "update" and "delete". A missing key
            // gives a null name, which is passed on to getOperationByName.
            Map<String, String> entityDMMap = entity.getDataManagementInfo();
            String createFunc = entityDMMap.get("create");
            String getFunc = entityDMMap.get("get");
            String updateFunc = entityDMMap.get("update");
            String deleteFunc = entityDMMap.get("delete");

            createFunc = getFunctionName(createFunc);
            getFunc = getFunctionName(getFunc);
            updateFunc = getFunctionName(updateFunc);
            deleteFunc = getFunctionName(deleteFunc);
            
            // Lookup is by bare operation name, so the stored signature text in parentheses plays
            // no part in matching.
            IFlexServiceOperation createOp = fService.getOperationByName(createFunc);
            fEntityManageParams.setCreateFunction(createOp);
            IFlexServiceOperation getOp = fService.getOperationByName(getFunc);
            fEntityManageParams.setGetFunction(getOp);
            IFlexServiceOperation updateOp = fService.getOperationByName(updateFunc);
            fEntityManageParams.setUpdateFunction(updateOp );
            IFlexServiceOperation deleteOp = fService.getOperationByName(deleteFunc);
            fEntityManageParams.setDeleteFunction(deleteOp);
        }
        else // other wise, we'd assume that there is no manage info attached to this entity
        {
            fEntityManageParams.setCreateFunction(null);
            fEntityManageParams.setGetFunction(null);
            fEntityManageParams.setUpdateFunction(null);
            fEntityManageParams.setDeleteFunction(null);
        }
    }
    
    private void selectCurrentOperations()
    {
        // this entity is managed by any service
        if (fEntity.getIsManaged())
        {
            IFlexServiceOperation createOp = fEntityManageParams.createFunction();
            selectOperationInComboBox(createOp, fCreateFunctionCombo);
            IFlexServiceOperation updateOp = fEntityManageParams.updateFunction();
            selectOperationInComboBox(updateOp, fUpdateFunctionCombo);
            IFlexServiceOperation deleteOp = fEntityManageParams.deleteFunction();
            selectOperationInComboBox(deleteOp, fDeleteFunctionCombo);
            IFlexServiceOperation getOp = fEntityManageParams.getFunction();
            selectOperationInComboBox(getOp, fGetFunctionCombo);
        }
        else 
        // other wise, we'd assume that there is no manage info attached to this entity
        {
            // Only combos with no selection are set to "None", so choices the user made before the
            // page was hidden and shown again are kept.
            if (fCreateFunctionCombo.getSelectionIndex() == -1)
            {
                fCreateFunctionCombo.select(0);
            }    
            if (fUpdateFunctionCombo.getSelectionIndex() == -1 )
            {
                fUpdateFunctionCombo.select(0);
            }
            if (fGetFunctionCombo.getSelectionIndex() == -1)
            {
                fGetFunctionCombo.select(0);
            }
            if (fDeleteFunctionCombo.getSelectionIndex() == -1)
            {
                fDeleteFunctionCombo.select(0);
            }
        }
    }
            
    private void selectOperationInComboBox(IFlexServiceOperation operation, Combo myCombo)
    {
        if ( operation != null)
        {
            String opExp = operation.getExpression(true);
            // Matching is by exact expression text among the combo items; if the operation belongs
            // to another list, the search gives -1.
            int sIndex = ArrayUtils.indexOf(myCombo.getItems(), opExp);
            // fall back to the none option
            myCombo.select( sIndex == -1 ? 0 : sIndex);
        }
        else
        {
            myCombo.select(0);
        }
    }
    
    /**
     * Refreshes the selected operations and revalidates them
     * whenever the page becomes visible.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // Reapplies the stored choices to the combos each time the page is shown, before
            // revalidating.
            selectCurrentOperations();
            
            // Let the utility get the id properties.
            // This relies on the wizard's getCheckedElements to work.
            if (fDataManagmentUtility != null)
                fDataManagmentUtility.setIdProperties(getIdProperties(fEntity));
            
            // The boolean result is not used here; the page's completion state and message come
            // from the validate calls made inside.
            validateCurrentOperations();
        }
        super.setVisible(visible);
    }
    
    private boolean validateCurrentOperations()
    {
        // For each operation, make sure it is valid
        // and make sure no two of the operations are the same
        // for different methods
        IFlexServiceOperation createOp = fEntityManageParams.createFunction();
        // Checks run in order create, get, update, delete and stop at the first failure, so the
        // header shows only that failure's message.
        if (!validateCreateFunction(createOp))
            return false;
        
        IFlexServiceOperation getOp = fEntityManageParams.getFunction();
        if (!validateGetFunction(getOp))
            return false;
        
        IFlexServiceOperation updateOp = fEntityManageParams.updateFunction();
        if (!validateUpdateFunction( updateOp))
            return false;
        
        IFlexServiceOperation deleteOp = fEntityManageParams.deleteFunction();
        if (!validateDeleteFunction( deleteOp))
            return false;
        
        // Ok, now make sure no two are for the same operations
        boolean showDuplicateOperationError = false;
        // Operations are compared by reference and null choices are skipped, so any number of
        // actions can be "None". For example, the same operation chosen for both create and update
        // sets the flag at the second test.
        if (createOp != null && getOp != null && createOp == getOp)
            showDuplicateOperationError = true;
        else if (createOp != null && updateOp != null && createOp == updateOp)
            showDuplicateOperationError = true;
        else if (createOp != null && deleteOp != null && createOp == deleteOp)
            showDuplicateOperationError = true;
        else if (getOp != null && updateOp != null && getOp == updateOp)
            showDuplicateOperationError = true;
        else if (getOp != null && deleteOp != null && getOp == deleteOp)
            showDuplicateOperationError = true;
        else if (updateOp != null && deleteOp  != null && updateOp == deleteOp)
            showDuplicateOperationError = true;
        
        if (showDuplicateOperationError)
        {
            // The duplicate error replaces whatever message the last passing validator set.
            setMessage(Messages.getString("DataManagementPage.DuplicateOperations"), //$NON-NLS-1$
                       IMessageProvider.ERROR);
            return false;
        }
        
        return true;
    }
    
    public IEntityManageParams getEntityManageParams()
    {
        return fEntityManageParams;
    }
    
    public IWizardPage getNextPage()
    {
        // Returning null makes this the final page, so the wizard offers no Next step from here.
        return null;
    }
    
    protected void setSmallerFont(Control c)
    {
        Font f = c.getFont();
        FontData[] fontDatas = f.getFontData();
        for (int i=0; i<fontDatas.length; i++)
        {
            // Integer arithmetic scales each height by nine tenths, rounded down: 9 becomes 81 /
            // 10 = 8, and 10 becomes 9.
            fontDatas[i].setHeight(fontDatas[i].getHeight() * 9/10);
        }
        // A new Font is built from the scaled data and assigned to the control in place of its
        // current one.
        Font descriptionLabelFont = new Font(c.getDisplay(), fontDatas);
        c.setFont(descriptionLabelFont);
    }

    @Override
    public void performHelp()
    {
        // Shows the same help context that createControl attached to the page's composite, then
        // defers to the superclass.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.EnableDataManagementPage"); //$NON-NLS-1$
        super.performHelp();
    }
    
    public IFlexService getSelectedService()
    {
        // Returns the service chosen in the combo, which may differ from the one passed to the
        // constructor.
        return fService;
    }
}
