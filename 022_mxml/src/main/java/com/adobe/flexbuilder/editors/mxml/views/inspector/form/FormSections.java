/*
 * Builds a scrollable properties panel that holds three collapsible sections, General, Style and
 * Layout, each fed by its own content object and the one model given at construction. A scrolled
 * composite wraps a container whose grid layout stacks the sections. A non-null attribute list
 * shows the container and rebuilds only the expanded sections, while null hides it. Each section's
 * expanded state is saved and restored under its heading.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.common.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editors.common.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editors.common.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editors.common.ui.pi.form.NaturalHeightScrollable;
import com.adobe.flexbuilder.editors.common.ui.pi.form.Section;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FormSections implements IAttributesPanel
{
	private ScrolledComposite myScroller;
	Composite myContainer;
	Section[] mySections;

	/**
	 * Side margin, in pixels, that the general section's grid also uses.
	 */
	public static final int CONTENT_MARGIN= 13;

	public FormSections(Composite inParent, IPropertiesModel inModel)
	{
		myScroller= new ScrolledComposite(inParent, SWT.H_SCROLL | SWT.V_SCROLL);

		myContainer= new NaturalHeightScrollable(myScroller, SWT.NONE, SWT.H_SCROLL);
		mySections= new Section[3];
		// Each heading comes from the message bundle and doubles as the settings key in
		// saveSettings and restoreSettings.
		mySections[0]= new Section(myContainer, FormMessages.getString("FormSections.General"), new GeneralContent(), inModel); //$NON-NLS-1$
		mySections[0].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mySections[1]= new Section(myContainer, FormMessages.getString("FormSections.Style"), new StyleContent(), inModel); //$NON-NLS-1$
		mySections[1].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mySections[2]= new Section(myContainer, FormMessages.getString("FormSections.Layout"), new LayoutContent(), inModel); //$NON-NLS-1$
		mySections[2].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		myScroller.setContent(myContainer);

		// Expanding both ways lets the content fill the scroller's viewport when it is smaller
		// than the viewport.
		myScroller.setExpandHorizontal(true);
		myScroller.setExpandVertical(true);

		FormUtilities.setFormScrollbarIncrements(myScroller);
		
		FormUtilities.attachEditorActions(myContainer);

		// Zero side margin and no vertical gap keep the sections flush, and the default single
		// column stacks them top to bottom.
		GridLayout layout= new GridLayout();
		layout.marginWidth= 0;
		layout.horizontalSpacing= 2;
		layout.verticalSpacing= 0;
		myContainer.setLayout(layout);
	}

	public Composite createAssociatedToolbar(Composite parent)
	{
		// no toolbar required
		return null;
	}

	public void setPropertiesModel(IPropertiesModel model)
	{
		// The model cannot change because each Section was handed it in the constructor.
		throw new UnsupportedOperationException("Cannot change properties model of FormSections after creation"); //$NON-NLS-1$
	}

	private void populateSections()
	{
		boolean expanded;

		// Redraw stays off while the expanded sections rebuild their content and the container
		// relays out, so the in-between states are not painted.
		myContainer.setRedraw(false);
		for (int i= 0; i < mySections.length; i++)
		{
			expanded= mySections[i].getExpanded();
			if (expanded)
				mySections[i].createContent();
		}

		myContainer.layout(true);
		myContainer.setRedraw(true);
		myContainer.getParent().redraw();
	}

	public Control getControl()
	{
		// Returns null once the scroller is disposed, so callers must check for null.
		return !myScroller.isDisposed() ? myScroller : null;
	}

	public void setFocus()
	{
		myScroller.forceFocus();
		PropertiesView.useDocumentActions();
	}

	public void setDisplayAttributeList(AttributeItem[] inAttributes)
	{
		switchDisplayAttributeList(inAttributes);
	}

	public void switchDisplayAttributeList(AttributeItem[] inAttributes)
	{
		// Null hides the container but keeps its sections for the next non-null list. The entries
		// of a non-null array are never read.
		if (inAttributes == null)
		{
			if (!myContainer.isDisposed())
			{
				myContainer.setVisible(false);
			}
		}
		else
		{
			if (!myContainer.isDisposed())
			{
				myContainer.setVisible(true);
				populateSections();
			}
		}
	}

	public void dispose()
	{
		// Sections are disposed before the container and the scroller that hold them.
		for (int i= 0; i < mySections.length; i++)
		{
			mySections[i].dispose();
		}
		myContainer.dispose();
		myScroller.dispose();
	}

	public void updateAttribute(IAttributeHolder inAttribute)
	{
	}

	public void applyEditorValue()
	{
	}

	public void saveSettings(IDialogSettings inSettings)
	{
		for(int i=0;i<mySections.length;i++)
		{
			inSettings.put(mySections[i].getHeading(), mySections[i].getExpanded());
		}
	}

	public void restoreSettings(IDialogSettings inSettings)
	{
		for(int i=0;i<mySections.length;i++)
		{
			// A heading with no stored value, as on first use, falls back to expanded.
			if(inSettings.get(mySections[i].getHeading())!=null)
			{
				mySections[i].setExpanded(inSettings.getBoolean(mySections[i].getHeading()));
			}
			else
			{
				mySections[i].setExpanded(true);
			}
		}
	}
}
