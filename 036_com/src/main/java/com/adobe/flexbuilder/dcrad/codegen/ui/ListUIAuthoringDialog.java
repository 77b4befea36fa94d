/*
 * Configures the shared authoring dialog for list-style controls, where the user picks one field
 * of the bound entity. createDialogArea adds a titled group holding a field combo. The return-type
 * and binding hooks refill that combo with fillItems and then set its enablement with
 * setControlsState. validateOperation and validateBinding accept arrays of primitive values as
 * well as structured types, and they post informational messages for unknown types and for array
 * use. On OK, the chosen field and the selected entity path are copied into public fields.
 */
package com.adobe.flexbuilder.dcrad.codegen.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.view.View;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ListUIAuthoringDialog extends UIAuthoringDialog
{

	/**
	 * Read-only combo of bindable field names, filled and sorted by fillItems, which can include a
	 * blank entry.
	 */
	protected Combo fFieldsCombo;

	public ListUIAuthoringDialog( IComponentInstance component, IFlexService service,
			IFlexServiceOperation operation, String title )
	{
		super( component, service, operation, title );
	}

	public String fieldName;

	public String fSelectedFieldName;

	@Override
	protected void okPressed( )
	{
		// This can be the empty string when the blank entry that fillItems adds is the one
		// selected.
		this.fieldName = fFieldsCombo.getText( );
		fSelectedFieldName = this.getSelectedEntityPath( );
		super.okPressed( );
	}

	private Group container;
	private Label fFieldLabel;
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite containerArea = (Composite) super.createDialogArea(parent);
		container = new Group(containerArea, SWT.NONE);

		container.setText(getSettingsGroupTitle());
		container.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		container.setLayoutData(gridData);

		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);

		this.fFieldLabel = new Label(container, SWT.NONE);
		this.fFieldLabel.setText(Messages.getString("UIAuthoringWizard.bindToField")); //$NON-NLS-1$

		this.fFieldsCombo = new Combo(container, SWT.READ_ONLY);
		this.fFieldsCombo.setLayoutData(gd);

		return containerArea;
	}

	@Override
	protected void returnTypeChanged() {
		super.returnTypeChanged();
		// The combo is refilled before its state is set. Without an operation the controls are
		// disabled.
		if (fOperation != null) {
			fillItems();
			setControlsState(CodeGenerationUtility.getOperationStatus(fOperation));
		} else {
			setControlsState(false);
		}
	}

	@Override
	protected void dataBindingChanged() {
		super.dataBindingChanged();
		if (fOperation != null) {
			fillItems();
			setControlsState(CodeGenerationUtility.getOperationStatus(fOperation));
		} else {
			setControlsState(false);
		}
	}

	@Override
	protected void validateOperation() {
		if (fOperation == null) {
			setMessage(null, DialogPage.NONE);
		} else {
			if (showReturnType && fOperation != null) {
				if (CodeGenerationUtility.getOperationStatus(fOperation) == false) {

					setMessage(Messages.getString("UIAuthoringWizard.configureReturnTypeRequired"), 
							DialogPage.ERROR);
					return;
				}

				IDataType returnEntity = fOperation.getReturnType();
				boolean isArray = false;
				// isArray stays false when the operation has no return type info.
				if (fOperation.getReturnTypeInfo() != null) {
					isArray = fOperation.getReturnTypeInfo().getIsArray();
				}
				// a single primitive value cannot be bound; arrays of primitives can
				if (returnEntity == null
						|| (returnEntity instanceof IPrimitiveType && !isArray)) {
					setMessage(Messages.getString("UIAuthoringWizard.operationNotSupported"), 
							DialogPage.ERROR);
					return;
				}
				
				// For an analyzed operation, an unknown return type only raises an informational
				// message. The method then returns before dataBindingChanged, so the field list is
				// not refilled.
				if(fOperation.getIsAnalyzed())
				{
					if(returnEntity instanceof IUnknownType)
					{
						setMessage( Messages.getString("UIAuthoringWizard.returnTypeUnknownWarning"), IMessageProvider.INFORMATION );
						return;
					}
				}

				dataBindingChanged();
			}

		}
	}

	@Override
	protected void validateBinding() {
		setMessage(null, DialogPage.NONE);
		if (fOperation != null) {
			OKButton.setEnabled(true);
			IDataType returnEntity = this.getSelectedEntity();

			// allow only non-primitive types or arrays
			if (returnEntity == null
					|| (returnEntity instanceof IPrimitiveType && !this
							.isSelectedEntityArray())) {
				setMessage(Messages.getString("UIAuthoringWizard.NodeNotSupported"), 
						DialogPage.ERROR);
			} else if(returnEntity instanceof IUnknownType)
			{
				setMessage( Messages.getString("UIAuthoringWizard.NodeUnknownWarning"), IMessageProvider.INFORMATION );
			}else {
				String selectedPath = this.getSelectedEntityPath();
				if (!selectedPath.equals("")) {
					// Array use is flagged when the operation returns an array or when the
					// selected path indexes an element with "[0]".
					if (fOperation.getReturnTypeInfo().getIsArray()
							|| selectedPath.contains("[0]"))
					{
						setMessage(Messages.getString("UIAuthoringWizard.ArrayUsedWarning"), //$NON-NLS-1$ 
								DialogPage.INFORMATION);
					}
				}
			}

			// The data-provider combo is changed only while its list is closed, and it is enabled
			// only for a complex return type.
			if (fDataProviderCombo.getListVisible() == false) {
				fDataProviderCombo.setEnabled(fOperation.getReturnType() instanceof IComplexType);
			}
		}
	}

	/**
	 * Overridable hook. Returning true makes fillItems add a blank entry to the field combo.
	 */
	protected boolean getAddEmptyField()
	{
		return true;
	}
	
	protected String getSettingsGroupTitle( )
	{
		 // The component's class name is compared exactly. Any class other than these two gets the
		 // list title.
		 if( this.fComponent.getAsClass().equals( "mx.controls.ComboBox" ) ) //$NON-NLS-1$
		 {
			 return Messages.getString( "UIAuthoringWizard.ComboBoxProperties" ); //$NON-NLS-1$
		 }
		 else if( this.fComponent.getAsClass().equals( "mx.controls.Tree" ) ) //$NON-NLS-1$
		 {
			 return Messages.getString( "UIAuthoringWizard.TreeProperties" ); //$NON-NLS-1$
		 }		 		 		 
		 return Messages.getString( "UIAuthoringWizard.ListProperties" ); //$NON-NLS-1$
	}
	
	private void setControlsState( boolean enabled )
	{
		boolean doEnable = enabled;
		if( doEnable )
		{
			// This checks the operation's own return type, not the selected entity that fillItems
			// uses.
			IDataType returnEntity = fOperation.getReturnType( );			
			if ( returnEntity == null || returnEntity instanceof ISimpleType )
			{
				doEnable = false;
			}
		}
		
		container.setEnabled( doEnable );
		this.fFieldLabel.setEnabled( doEnable );					
		this.fFieldsCombo.setEnabled( doEnable );
	}

	
	private void fillItems( )
	{
		fFieldsCombo.removeAll( );

		// This guard makes the method safe to call without an operation. It returns with the combo
		// already emptied.
		if( fOperation == null )
		{
			return;
		}

		IDataType returnEntity = getSelectedEntity( );

		if ( returnEntity == null || returnEntity instanceof ISimpleType )
		{
			return;
		}

		// A null list means no filtering. The filter is used only when the selected entity's name
		// matches the operation's return type, and derived property names are added so they stay
		// selectable.
		List<String> validProperties = null;
		// Apply the filter if the filtering is done on the return type
		if ( returnEntity.getName( )
				.equals( fOperation.getReturnType( ).getName( ) ) )
		{
			validProperties = fOperation.getValidProperties( );

			if ( returnEntity instanceof IComplexEntityType )
			{
				for ( DerivedProperty derivedProperty : (( IComplexEntityType )returnEntity).getDerivedProperties( ) )
				{
					validProperties.add( derivedProperty.getName( ) );
				}
			}
		}

		// This cast relies on any non-null, non-simple entity reaching here being an IComplexType.
		for ( Property dataProperty : (( IComplexType )returnEntity).getDataAndDerivedProperties( ) )
		{
			Type dataPropertyType = dataProperty.getType( );
			// Skip entity, view and collection properties
			if ( dataPropertyType instanceof Entity ||
					dataPropertyType instanceof View || 
					dataPropertyType instanceof CollectionType )
			{
				continue;
			}

			String name = dataProperty.getName( );
			// With no filter, every property that was not skipped is offered.
			if ( validProperties == null )
			{
				fFieldsCombo.add( name );
			}
			else
			{
				if ( validProperties.contains( name ) )
					fFieldsCombo.add( name );
			}
		}

		// The blank entry and the sort happen only when at least one field was found. An entity
		// with no bindable fields leaves the combo empty.
		if ( fFieldsCombo.getItemCount( ) > 0 )
		{
			int index = 0;
			if ( this.getAddEmptyField( ) )
			{
				fFieldsCombo.add( "" ); //$NON-NLS-1$
				IProperty prop = this.fComponent.getProperty( "itemRenderer" ); //$NON-NLS-1$
				// With no itemRenderer property on the component, index 1 selects the first real
				// field. Otherwise the blank entry is selected.
				if( prop == null )
				index = 1;
			}
			String[] items = fFieldsCombo.getItems();
			// Sorting puts the empty string first, so the blank entry lands at index 0. For
			// example, "price", "name" and "" become "", "name", "price", and index 1 picks
			// "name". Without a blank entry, index 0 is the first field alphabetically.
			Arrays.sort(items);
			fFieldsCombo.setItems(items);
			fFieldsCombo.select( index );
		}
	}
}
