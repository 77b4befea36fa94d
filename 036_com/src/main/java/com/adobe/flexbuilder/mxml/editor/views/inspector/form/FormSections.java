/*
 * Builds a scrollable form of four collapsible sections (General, Style, Position, Layout) stacked
 * in a one-column grid inside a ScrolledComposite, and exposes it through IAttributesPanel. The
 * constructor creates every section once against a fixed model. switchDisplayAttributeList hides
 * the container for a null list, or shows it and refreshes the sections, building content only for
 * the expanded ones. saveSettings and restoreSettings store each section's expanded state under
 * its heading text. dispose tears down the sections before their container and the scroller.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.form.NaturalHeightScrollable;
import com.adobe.flexbuilder.editorcore.ui.pi.form.Section;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds the General, Style, Position and Layout sections of the SWT form editor. It implements IAttributesPanel in
 * order to be compatible with existing properties view code.
 * 
 * 
 * @coverage flex.editor.form
 * @navmenu Flex/Form
 * @product fxe
 * 
 */
public class FormSections implements IAttributesPanel {
	/**
	 * The scroller is the control handed out by getControl; myContainer is its scrolled content
	 * and the parent of every section.
	 */
	private ScrolledComposite myScroller;
	Composite myContainer;
	Section[] mySections;

	public static final int CONTENT_MARGIN = 13;

	public FormSections(final Composite inParent, IPropertiesModel inModel) {
		myScroller = new ScrolledComposite(inParent, SWT.H_SCROLL | SWT.V_SCROLL);
		myContainer = new NaturalHeightScrollable(myScroller, 0, SWT.H_SCROLL);

		// create the sections
		mySections = new Section[4];

		// The heading comes from FormMessages, so a missing key shows as "!FormSections.General!",
		// and that text is also the key used in saveSettings and restoreSettings.
		mySections[0] = new Section(myContainer, FormMessages.getString("FormSections.General"), new GeneralContent(), //$NON-NLS-1$
				inModel);
		mySections[0].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mySections[0].setData("name", "CommonSection"); //$NON-NLS-1$//$NON-NLS-2$

		mySections[1] = new Section(myContainer, FormMessages.getString("FormSections.Style"), new StyleContent(), //$NON-NLS-1$
				inModel);
		mySections[1].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mySections[1].setData("name", "StyleSection"); //$NON-NLS-1$//$NON-NLS-2$

		mySections[2] = new Section(myContainer, FormMessages.getString("FormSections.Position"), new PositionContent(), //$NON-NLS-1$
				inModel);
		mySections[2].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mySections[2].setData("name", "PositionContent"); //$NON-NLS-1$//$NON-NLS-2$

		// Only the Layout section's content receives the shared container; the other three
		// contents are built with no arguments.
		mySections[3] = new Section(myContainer, FormMessages.getString("FormSections.Layout"), new LayoutContent(myContainer), //$NON-NLS-1$
				inModel);
		mySections[3].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mySections[3].setData("name", "LayoutContent"); //$NON-NLS-1$//$NON-NLS-2$

		// Expanding both ways stretches the container to fill the scroller's client area, so it is
		// not left at its preferred size.
		myScroller.setContent(myContainer);
		myScroller.setExpandHorizontal(true);
		myScroller.setExpandVertical(true);
		FormUtilities.setFormScrollbarIncrements(myScroller);
		FormUtilities.attachEditorActions(myContainer);

		// A default GridLayout has one column, so the four sections stack vertically with no
		// margins and no gap between them.
		GridLayout sectionsLayout = new GridLayout();
		sectionsLayout.marginWidth = 0;
		sectionsLayout.marginHeight = 0;
		sectionsLayout.horizontalSpacing = 2;
		sectionsLayout.verticalSpacing = 0;
		myContainer.setLayout(sectionsLayout);
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#createAssociatedToolbar(org.eclipse.swt.widgets.Composite)
	 */
	public Composite createAssociatedToolbar(Composite inParent) {
		// No toolbar for form sections
		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#setPropertiesModel(com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel)
	 */
	public void setPropertiesModel(IPropertiesModel inPropertiesModel) {
		// The model is fixed in the constructor, so showing another model needs a new
		// FormSections.
		throw new UnsupportedOperationException("Cannot change properties model of FormSections after creation"); //$NON-NLS-1$
	}

	private void populateSections() {
		// Redraw is turned off while sections rebuild and turned back on after layout, so the user
		// never sees half-built sections; the two calls must stay paired.
		myContainer.setRedraw(false);

		for (int i = 0; i < mySections.length; i++) {
			// Content is built only for expanded sections; collapsed ones just refresh their
			// visibility.
			if (mySections[i].getExpanded()) {
				mySections[i].createContent();
			}
			else {
				mySections[i].updateVisibility();
			}
		}

		// layout(true) discards cached sizes, so sections whose content changed get fresh bounds.
		myContainer.layout(true);
		myContainer.setRedraw(true);
		myContainer.getParent().redraw();
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#getControl()
	 */
	public Control getControl() {
		// Returns null once the scroller is disposed, so callers get no handle to a dead widget.
		return !myScroller.isDisposed() ? myScroller : null;
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#setFocus()
	 */
	public void setFocus() {
		if (!myScroller.isDisposed()) {
			myScroller.forceFocus();
		}
		// Document actions are switched on even when the scroller is already disposed.
		PropertiesView.useDocumentActions();
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#setDisplayAttributeList(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem[])
	 */
	public void setDisplayAttributeList(AttributeItem[] inAttributes) {
		switchDisplayAttributeList(inAttributes);
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#switchDisplayAttributeList(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem[])
	 */
	public void switchDisplayAttributeList(final AttributeItem[] inAttributes) {
		// Only null hides the panel; an empty array still shows it and repopulates, since the
		// array's contents are never read here.
		if (inAttributes == null) {
			if (!myContainer.isDisposed()) {
				myContainer.setVisible(false);
			}
		}
		else {
			if (!myContainer.isDisposed()) {
				myContainer.setVisible(true);
				populateSections();
			}
		}
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#dispose()
	 */
	public void dispose() {
		// Sections go first, then their parent container, then the scroller that holds it.
		for (int i = 0; i < mySections.length; i++) {
			mySections[i].dispose();
		}

		myContainer.dispose();
		myScroller.dispose();
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#updateAttribute(com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder)
	 */
	public void updateAttribute(IAttributeHolder inAttribute) {
		// Do nothing
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#applyEditorValue()
	 */
	public void applyEditorValue() {
		// Do nothing
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#saveSettings(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	public void saveSettings(IDialogSettings inSettings) {
		for (int i = 0; i < mySections.length; i++) {
			inSettings.put(mySections[i].getHeading(), mySections[i].getExpanded());
		}
	}

	/**
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel#restoreSettings(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	public void restoreSettings(IDialogSettings inSettings) {
		for (int i = 0; i < mySections.length; i++) {
			// A heading with no stored value defaults to expanded, so on first use all four
			// sections open; a stored false keeps that section collapsed.
			if (inSettings.get(mySections[i].getHeading()) != null) {
				mySections[i].setExpanded(inSettings.getBoolean(mySections[i].getHeading()));
			}
			else {
				mySections[i].setExpanded(true);
			}
		}
	}

}
