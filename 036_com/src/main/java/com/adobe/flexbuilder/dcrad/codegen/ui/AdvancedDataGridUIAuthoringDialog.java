/*
 * Extends the shared authoring dialog with an optional two-level grouping choice for an advanced
 * data grid bound to a service operation. createDialogArea builds a checkbox-and-combo row for
 * each level, and one listener keeps the sub-level usable only while the first level is ticked.
 * When the base dialog's return-type or binding hook runs, fillItems reloads both combos with the
 * selected entity's scalar properties, and setControlsState then re-enables the group and clears
 * both ticks. okPressed copies the choices into the public fields before handing off to the base
 * class.
 */
package com.adobe.flexbuilder.dcrad.codegen.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class AdvancedDataGridUIAuthoringDialog extends UIAuthoringDialog
{

	public AdvancedDataGridUIAuthoringDialog( IComponentInstance component,
			IFlexService service, IFlexServiceOperation operation, String title )
	{
		super( component, service, operation, title );
	}

	/**
	 * Grouping field names in order, set on OK: one entry for a single level, two when the
	 * sub-level is also ticked. It is not assigned when the first checkbox is off, so it then
	 * keeps its earlier value, which is null on a new dialog.
	 */
	public List<String> groupingFields;

	private Group mainContainer;

	private Button group1Button;

	private Combo group1Combo;

	private Button group2Button;

	private Combo group2Combo;

	public String fSelectedFieldName;

	@Override
	protected void okPressed( )
	{
		// getEnabled is checked as well as getSelection, so a tick on a disabled checkbox is
		// ignored.
		if ( group1Button.getEnabled( ) && group1Button.getSelection( ) )
		{
			// A new list is built on each OK. For example, first level "region" with the sub-level
			// "city" ticked gives ["region", "city"]. A ticked sub-level on its own adds nothing.
			groupingFields = new ArrayList<String>( );
			// Add group1 field
			groupingFields.add( group1Combo.getText( ) );
			// Add group2 field
			if ( group2Button.getEnabled( ) && group2Button.getSelection( ) )
			{
				groupingFields.add( group2Combo.getText( ) );
			}
		}
		// This is set before super.okPressed, so the value is ready when the base class handles
		// OK.
		fSelectedFieldName = getSelectedEntityPath( );
		super.okPressed( );
	}

	protected Control createDialogArea( Composite parent )
	{
		Composite containerArea = (Composite) super.createDialogArea( parent );

		mainContainer = new Group( containerArea, SWT.NONE );
		mainContainer.setText( Messages
				.getString( "UIAuthoringWizard.AdvancedDGProperties" ) ); //$NON-NLS-1$

		mainContainer.setLayout( new GridLayout( 2, false ) );
		GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, false );

		mainContainer.setLayoutData( gridData );
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		
		this.group1Button = new Button( mainContainer, SWT.CHECK );
		this.group1Button.setText( Messages.getString( "UIAuthoringWizard.groupByField" ) ); //$NON-NLS-1$
		
		this.group1Combo = new Combo( mainContainer, SWT.READ_ONLY );
		this.group1Combo.setLayoutData( gd );
		
		GridData gdSpan1 = new GridData(SWT.FILL, SWT.FILL, false, true);
		// The sub-level checkbox is indented by 16 pixels to show it sits under the first level.
		gdSpan1.horizontalIndent = 16;
		
		this.group2Button = new Button( mainContainer, SWT.CHECK );
		this.group2Button.setLayoutData( gdSpan1 );
		this.group2Button.setText( Messages.getString( "UIAuthoringWizard.groupBySubField" ) ); //$NON-NLS-1$
		
		this.group2Combo = new Combo( mainContainer, SWT.READ_ONLY );
		this.group2Combo.setLayoutData( gd );
	
		// Only the first checkbox starts out usable. The listener enables the other controls as
		// boxes are ticked.
		this.group1Combo.setEnabled( false );
		this.group2Button.setEnabled( false );	
		this.group2Combo.setEnabled( false );	
		
		CustomSelectionAdapter adapter = new CustomSelectionAdapter( );
		this.group1Button.addSelectionListener( adapter );
		this.group2Button.addSelectionListener( adapter );
		
		return containerArea;
	}

	class CustomSelectionAdapter extends SelectionAdapter
	{

		public CustomSelectionAdapter( )
		{
		}

		@Override
		public void widgetSelected( SelectionEvent e )
		{
			// Ticking the first level enables its combo and the sub-level checkbox. The sub-level
			// combo is enabled only if its box is still ticked, so unticking the first level greys
			// out the whole sub-level.
			if ( e.widget == group1Button )
			{
				boolean selection = group1Button.getSelection( );
				group1Combo.setEnabled( selection );
				group2Button.setEnabled( selection );
				group2Combo.setEnabled( selection && group2Button.getSelection( ));
			}

			if ( e.widget == group2Button )
			{
				group2Combo.setEnabled( group2Button.getSelection( ) );
			}
		}
	}

	

	@Override
	protected void returnTypeChanged( )
	{
		super.returnTypeChanged( );
		// The combos are refilled before the state is reset, so they already hold the new items
		// when enabled. Without an operation the whole group is disabled.
		if ( fOperation != null )
		{
			fillItems( );
			setControlsState( CodeGenerationUtility.getOperationStatus( fOperation ) );
		}
		else
		{
			setControlsState( false );
		}
	}

	@Override
	protected void dataBindingChanged( )
	{
		super.dataBindingChanged( );
		if ( fOperation != null )
		{
			fillItems( );
			setControlsState( CodeGenerationUtility.getOperationStatus( fOperation ) );
		}
		else
		{
			setControlsState( false );
		}
	}
	
	private void setControlsState( boolean enabled )
	{
		boolean doEnable = enabled;
		if( doEnable )
		{
			IDataType returnEntity = getSelectedEntity( );
			// A missing or simple entity has no properties to group by, so the group stays
			// disabled.
			if ( returnEntity == null || returnEntity instanceof ISimpleType )
			{
				doEnable = false;
			}
		}
		
		mainContainer.setEnabled( doEnable );
		group1Button.setEnabled( doEnable );
		// Every reset drops both ticks, so a grouping chosen for an earlier entity never carries
		// over.
		group1Button.setSelection( false );
		group1Combo.setEnabled( false );
		group2Button.setEnabled( false );
		group2Button.setSelection( false );	
		group2Combo.setEnabled( false );	
	}

	private void fillItems( )
	{
		group1Combo.removeAll( );
		group2Combo.removeAll( );

		IDataType returnEntity = getSelectedEntity( );

		if ( returnEntity == null || returnEntity instanceof ISimpleType )
		{
			return;
		}

		// A null list means no filtering. The list is fetched only when the selected entity's name
		// matches the operation's return type. The entity's derived property names are then added
		// so they pass the filter too.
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
			// Skip structured and collection properties
			if ( dataPropertyType instanceof StructuredType ||
					dataPropertyType instanceof CollectionType )
			{
				continue;
			}
			String name = dataProperty.getName( );
			// Both combos get the same names in property order. When a filter is set, properties
			// missing from it are left out.
			if ( validProperties == null )
			{
				group1Combo.add( name );
				group2Combo.add( name );
			}
			else if ( validProperties.contains( name ) )
			{
				group1Combo.add( name );
				group2Combo.add( name );
			}
		}
		
		// The first item is preselected, so a ticked level reports a real field name whenever the
		// combo has items.
		if( group1Combo.getItemCount( ) > 0 )
		{
			group1Combo.select( 0 );
		}
		
		if( group2Combo.getItemCount( ) > 0 )
		{
			group2Combo.select( 0 );
		}
	}

}
