/*
 * Configures the shared authoring dialog for a text control bound to a single value. Validation
 * rejects only a missing or void return type, so primitive values are allowed, and the binding
 * check only notes array use. On OK, the selected entity path is stored in fieldName.
 */
package com.adobe.flexbuilder.dcrad.codegen.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.internal.VoidType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;

public class TextUIAuthoringDialog extends UIAuthoringDialog
{

	public TextUIAuthoringDialog( IComponentInstance component,
			IFlexService service, IFlexServiceOperation operation, String title )
	{
		super( component, service, operation, title );
	}

	public String fieldName;

	@Override
	protected void okPressed( )
	{
		fieldName = this.getSelectedEntityPath( );
		super.okPressed( );
	}

	@Override
	protected String getDataProviderLabel( )
	{
		// Replaces the base data-provider label with text-specific wording.
		return Messages.getString( "UIAuthoringWizard.TextProviderLabel" ); //$NON-NLS-1$					
	}

	@Override
	protected void validateOperation( )
	{
		if ( fOperation == null )
		{
			setMessage( null, DialogPage.NONE );
		}
		else
		{
			if ( showReturnType && fOperation != null )
			{
				if ( CodeGenerationUtility.getOperationStatus( fOperation ) == false )
				{

					setMessage( Messages.getString( "UIAuthoringWizard.configureReturnTypeRequired" ), DialogPage.ERROR ); //$NON-NLS-1$
					return;
				}

				IDataType returnEntity = fOperation.getReturnType( );
				// Only missing or void returns are rejected here. Primitive return types go on to
				// the binding check.
				if ( returnEntity == null || returnEntity instanceof VoidType )
				{
					setMessage( Messages.getString( "UIAuthoringWizard.operationNotSupported" ), DialogPage.ERROR ); //$NON-NLS-1$
					return;
				}
				
				// An unknown return type on an analyzed operation gets an informational message
				// and skips dataBindingChanged.
				if(fOperation.getIsAnalyzed())
				{
					if(returnEntity instanceof IUnknownType)
					{
						setMessage( Messages.getString("UIAuthoringWizard.returnTypeUnknownWarning"), IMessageProvider.INFORMATION ); //$NON-NLS-1$
						return;
					}
				}

				dataBindingChanged( );
			}

		}
	}

	@Override
	protected void validateBinding( )
	{
		// No check here rejects a primitive node. The only message set while an operation exists
		// is the array notice.
		if ( fOperation == null )
		{
			setMessage( null, DialogPage.NONE );
		}
		else
		{
			// Array use is found in three ways: an array return type, a "[0]" element in the
			// selected path, or the selected entity itself being an array.
			if ( fOperation.getReturnTypeInfo( ).getIsArray( )
					|| getSelectedEntityPath( ).contains( "[0]" ) //$NON-NLS-1$
					|| this.isSelectedEntityArray( ) )
			{
				setMessage( Messages.getString( "UIAuthoringWizard.ArrayUsedWarning" ), IMessageProvider.INFORMATION ); //$NON-NLS-1$
								
			}
			// The data-provider combo is changed only while its list is closed, and it is enabled
			// only for a complex return type.
			if ( fDataProviderCombo.getListVisible( ) == false )
			{
				fDataProviderCombo.setEnabled( fOperation.getReturnType( ) instanceof IComplexType );
			}			
		}
	}
}
