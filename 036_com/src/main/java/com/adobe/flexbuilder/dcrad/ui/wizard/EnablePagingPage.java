package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.dialogs.IMessageProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The operations page for the enable paging wizard.  The user enters the size of the page,
 * and optionally, a count operation
 */
public class EnablePagingPage extends WizardPage 
{
	
    /**
     * 
     * @exclude
     * Alphabetical sorting comparer for operation names.
     */
	private class OperationComparer implements Comparator<IFlexServiceOperation>
	{
		/**
		 * A Collator compares by the default locale's rules, so names sort as users expect rather
		 * than by raw character codes.
		 */
		private Collator fCollator = Collator.getInstance();
		
		public int compare(IFlexServiceOperation op1, IFlexServiceOperation op2) 
		{
			return fCollator.compare(op1.getExpression(true), op2.getExpression(true));
		}
		
	}

    /** @exclude*/
   	private IFlexServiceOperation fSelectedOperation = null;
   	
   	/** @exclude*/
   	private Combo fCountOperationsCombo;
   	
   	/** @exclude*/
   	private IPageParams fPageParams = null;
   	
   	/** @exclude*/
   	private Map<String, IFlexServiceOperation> fOperationMap = new HashMap<String, IFlexServiceOperation>();
    
    /** @exclude*/
    private Text fPageSize;
	
	  /** @exclude*/
    public EnablePagingPage(IFlexServiceOperation operation)
    {
    	super("");
   		setTitle(Messages.getString("EnablePagingPage.enable_paging")); 
   		setMessage(Messages.getString("EnablePagingPage.paging_message"));
   		fSelectedOperation  = operation;
   		fPageParams = operation.getPageParams();
    }
    
    /** @exclude*/
	@Override
	public void createControl(final Composite parent) 
	{
		final Composite composite = new Composite(parent, SWT.NONE);
    	composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout layout = new GridLayout(2,false);
		composite.setLayout(layout);
		    	
		// Lays out a two-column grid; every row must add exactly two cells, which is why spacer
		// and dummy composites fill the empty cells.
		String operationExpression = DCRADServiceUtility.getOperationExpression(fSelectedOperation);
		// The Layout looks like the following:
		// Selected Operation:
		//      <Service Name>.<OperationName>(<List of parameters>)
		//      
		//  This operation has data paging enabled.
		//  This means that ......
		//		<Count Operation Drop down> this is not mandatory.
		{
			Label selectedOperationsLabel = new Label(composite, SWT.NONE);
			selectedOperationsLabel.setText(Messages.getString("EnablePagingPage.selected_operation"));
			Label operationText = new Label(composite, SWT.WRAP);
			operationText.setText(operationExpression);
			GridData wrapData = new GridData(SWT.FILL, SWT.FILL,true, false);
			wrapData.widthHint = 200;
			operationText.setLayoutData(wrapData);			

			// The same GridData is reused for both spacer rows; it spans both columns so each
			// spacer takes a full row.
			GridData spanData = new GridData(SWT.FILL,SWT.NONE,true,false);
			spanData.heightHint = 10;
			spanData.horizontalSpan = 2;
			Composite spacer1 = new Composite(composite,SWT.NONE);
			spacer1.setLayoutData(spanData);

			Label pageSizeLabel = new Label(composite, SWT.NONE);
			pageSizeLabel.setText(Messages.getString("EnablePagingPage.pageSizeExplained")); //$NON-NLS-1$

			fPageSize = new Text(composite,SWT.BORDER);
			GridData pageData = new GridData(SWT.NONE,SWT.NONE,true,false);
			pageData.widthHint = 100;
			fPageSize.setLayoutData(pageData);
			
			// A null page size leaves the field empty, which getPageParams reads back as null.
			Integer pageSize = fPageParams.getPageSize();
			if (pageSize != null)
			{
				fPageSize.setText(pageSize.toString());
			}		
			
			Composite dummy2 = new Composite(composite,SWT.NONE);
			GridData dummyData = new GridData(SWT.NONE,SWT.NONE,false,false);
			dummyData.heightHint = 2;
			dummy2.setLayoutData(dummyData);
			Label pageSizeOptional = new Label(composite,SWT.NONE);
			pageSizeOptional.setText(Messages.getString("EnablePagingPage.customPageSizeLabel")); //$NON-NLS-1$

			Composite spacer2 = new Composite(composite,SWT.NONE);
			spacer2.setLayoutData(spanData);
			
			Label countOperationsLabel = new Label(composite, SWT.NONE);
			countOperationsLabel.setText(Messages.getString("EnablePagingPage.count_operation"));	
			fCountOperationsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
			// Index 0 is always the None entry; setComboItems relies on this position to clear the
			// selection.
			fCountOperationsCombo.add(Messages.getString("DataManagementPage.NoneOption"));
			
			// Get a list of "Count operation"...
			List<IFlexServiceOperation> operationList = fSelectedOperation.getService().getOperations();
			// Sort the operations for easy read
			Collections.sort(operationList, new OperationComparer());
			// Each expression is stored both as combo data and in fOperationMap, so the two
			// lookups stay in step as long as expressions are unique; a duplicate expression keeps
			// only the last operation.
			Iterator<IFlexServiceOperation> operationIterator = operationList.iterator();
			while(operationIterator.hasNext())
			{
				IFlexServiceOperation serviceOperation = operationIterator.next();
				String opExpression = DCRADServiceUtility.getOperationExpression(serviceOperation);
				fCountOperationsCombo.add(opExpression);	
				fCountOperationsCombo.setData(opExpression, serviceOperation);	
				// Add it to the map for easy lookup.
				addData(opExpression, serviceOperation);
			}
			GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
			layoutData.widthHint = 300;
			fCountOperationsCombo.setLayoutData(layoutData);
			fCountOperationsCombo.addSelectionListener(new SelectionAdapter() 
			{	
				@Override
				// Validate the user selection, warn the user, if need be
				public void widgetSelected(SelectionEvent e) 
				{
					// Get the operation stored for the selected expression
					Object data = fCountOperationsCombo.getData(fCountOperationsCombo.getText());
					
					// Check if the parameters of the count operation and selected operation match
					DataManagementUtility.ValidationErrors err = DataManagementUtility.validateCountOperation(fSelectedOperation,(IFlexServiceOperation)data);
					// On NONE the count operation is stored; the error cases leave the previously
					// stored count operation in place.
					switch (err)
					{
						case NONE:
							setMessage(Messages.getString("EnablePagingPage.paging_message"));
							// Set the page to complete
							setPageComplete(true);
							fPageParams.setCountOperation((IFlexServiceOperation)data);
							break;
							
						case COUNT_RETURN_TYPE_ERROR:
							// The return type of the count operation is not valid
							setMessage(Messages.getString("EnablePagingPage.CountOperationReturnTypes"),IMessageProvider.ERROR);
							// Set the page to not complete
							setPageComplete(false);
							break;
							
						case COUNT_PARAMETER_MISMATCH:
							// Make sure that the user has not already completed the wizard page
							setPageComplete(false);
							// The count operations parameter list does not match the selected operations parameter list
							setMessage(Messages.getString("EnablePagingPage.CountOperationParameters"),IMessageProvider.ERROR);
							break;
					}					
				}
			});		

			// dummyData is shared with dummy2, giving both filler cells the same 2-pixel height.
			Composite dummy3 = new Composite(composite,SWT.NONE);
			dummy3.setLayoutData(dummyData);
			Label countOptional = new Label(composite,SWT.WRAP);
			countOptional.setText(Messages.getString("EnablePagingPage.count_optional")); //$NON-NLS-1$
			
			GridData gridData = new GridData(SWT.FILL,SWT.BOTTOM,true,true);
			gridData.horizontalSpan = 2;
			Composite bulbMessageParent = new Composite(composite,SWT.NONE);
			bulbMessageParent.setLayoutData(gridData);
			bulbMessageParent.setLayout(new GridLayout(2,false));
			Label helpIcon = new Label(bulbMessageParent, SWT.NONE);
			helpIcon.setImage(FlexImageDatabase.get("/icons/project/C_Tips_m.png"));	 //$NON-NLS-1$
			helpIcon.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false));
			
			Label helpMessage = new Label(bulbMessageParent,SWT.WRAP);	
			helpMessage.setText(Messages.getString("EnablePagingPage.start_index_num_items")); //$NON-NLS-1$
			helpMessage.setLayoutData(wrapData);
		}
		
		// The page starts complete because None is a valid count choice.
		setPageComplete(true); // there is always the 'None' option for count operation		
		setComboItems();
		setControl(composite);	
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.adobe.flexbuilder.help.EnablePagingPage");
	}	
			
		
	
	// Set the items in the combo based on the current state of the service.
	private void setComboItems()
	{
		IFlexServiceOperation op = fPageParams.getCountOperation();
		
		// A stored count operation is shown only when paging is already enabled on the selected
		// operation.
		if (fSelectedOperation.getIsPagingEnabled() && op != null)
		{
			String[] items = fCountOperationsCombo.getItems();
			String opExp = DCRADServiceUtility.getOperationExpression(op);
			int sIndex = ArrayUtils.indexOf(items, opExp);
			if (sIndex != -1)
			{
				fCountOperationsCombo.select(sIndex);
			}
			else
			{
				// The stored count operation no longer matches any listed operation, so it is
				// cleared and the combo falls back to None.
				fCountOperationsCombo.select(0);
				fPageParams.setCountOperation(null);
			}
		}
		else
		{
			fCountOperationsCombo.select(0);
		}
	}
	
	// Ad the key value pair into the map
	private void addData(String exp, IFlexServiceOperation op)
	{
		fOperationMap.put(exp,op);
	}
	
	// Get the operation based on the key.
	public IFlexServiceOperation getData(String exp)
	{
		return fOperationMap.get(exp);
	}
	
	public IPageParams getPageParams() throws NumberFormatException
	{
		try
		{
			String pageSize = fPageSize.getText();
			// An empty field clears the page size instead of raising an error.
			if (pageSize == null || pageSize.length() <= 0)
			{
				fPageParams.setPageSize(null);
			}
			else
			{
				Integer value = Integer.parseInt(pageSize);
				// Zero and negative sizes are replaced with 20; for example "0" or "-5" becomes
				// 20, while "50" stays 50.
				fPageParams.setPageSize(value > 0 ? value : 20);
			}
		}
    	catch (NumberFormatException e)
    	{
    		setMessage(Messages.getString("EnablePagingPage.pageSizeError"),IMessageProvider.ERROR); //$NON-NLS-1$
    		throw e;
    	}
    	return fPageParams;
	}
	
	/**
	 * Performs any actions appropriate in response to the user
	 * having pressed the Help button, or Ctrl+F1.  If this is 
	 * not overridden, then the page will display the help context
	 * id set by <code>setHelp</code>.
	 * 
	 * @see #setHelp
	 */
	public void performHelp()
	{
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.EnablePagingPage");
		super.performHelp();
	}
  
	/** @exclude
	 * Set the font to a slightly smaller font.
	 * This is used on the description.
	 * 
	 * @param control the control to set to the smaller font.
	*/
    protected void setSmallerFont(Control control)
    {
    	Font font = control.getFont();
    	FontData[] fontDatas = font.getFontData();
    	for(int i = 0; i < fontDatas.length; i++)
    	{
    		// Integer arithmetic truncates; for example a height of 11 becomes 99 / 10 = 9.
    		fontDatas[i].setHeight(9 * fontDatas[i].getHeight() / 10);
    	}
    	// The new Font is never disposed here, so each call allocates another system font.
    	Font descriptionLabelFont = new Font(control.getDisplay(), fontDatas);		
    	control.setFont(descriptionLabelFont);	    
    }
	
}
