/*
 * Builds the Layout section of a property inspector form for the selected MXML component.
 * createContent sorts the selection into one of four ComponentType kinds, puts a fresh page on a
 * StackLayout and fills it with a layout control: an editable combo for Spark components, a
 * read-only label for HGroup, VGroup and TileGroup, or a static list for MX components. For Spark
 * kinds it then adds orientation, position, row, column and padding sections that depend on the
 * layout class, each bound to an attribute from getLayoutAttributeItem and tracked by a
 * ControlHolder for disposal. Picking a new Spark layout writes the value, reloads the layout's
 * child attributes and rebuilds the sections. comboValueChanged sets or clears x/y and anchor
 * properties of children when the layout moves to or from "absolute". The fields fModel,
 * fComponentType and fLayoutAttItem are set by createContent and read by every later helper, so
 * createContent must run before anything else.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Divider;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.StaticListProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EnumAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ITagAttribute;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Components;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Serves both as the section content given to the form and as the change listener added to each
 * layout combo it builds.
 */
public class LayoutContent implements ISectionContent, InlineComboProperty.IComboChangeListener {

	/**
	 * Pixel width hint given to the text part of every gap, padding, row and column control.
	 */
	public static final int TEXT_WIDTH = 40;
	/**
	 * Laid out again after a layout switch; when it is null, fComposite is laid out instead.
	 */
	private Composite fParentComposite;
	/**
	 * Outer composite, created on the first createContent call and reused later; its StackLayout
	 * shows only the page set as topControl.
	 */
	private Composite fComposite;
	private StackLayout fLayout = new StackLayout();
	/**
	 * Owns the controls of the current page; it is disposed and replaced on each createContent
	 * call.
	 */
	private ControlHolder fContentHolder;
	/**
	 * Current page placed on top of the stack; it is rebuilt on each createContent call and is
	 * null when no page applies.
	 */
	private Composite fTemp;
	/**
	 * Holds only the layout-specific sections under the layout row, so a layout switch can rebuild
	 * them without touching the combo.
	 */
	private Composite fMainContent;
	private IMXMLPropertiesModel fModel;
	/**
	 * Reset to NO_LAYOUT at the start of each createContent and then set by
	 * determineComponentLayoutType; getLayoutAttributeItem and the combo builder branch on it.
	 */
	private ComponentType fComponentType;
	/**
	 * The model's "layout" attribute; for SPARK components the property lookups treat it as an
	 * ITagAttribute whose children hold the layout's own properties.
	 */
	private AttributeItem fLayoutAttItem;

	/**
	 * SPARK is a Spark component with a Spark layout, SPARK_PROXY is a group whose class fixes the
	 * layout, MX is a visual component with an enumerated layout attribute, and NO_LAYOUT means
	 * the section has nothing to show.
	 */
	private enum ComponentType {
		SPARK, SPARK_PROXY, MX, NO_LAYOUT
	}

	/**
	 * Zero stack margins let the visible page fill the outer composite.
	 */
	public LayoutContent(Composite parentComposite) {
		fParentComposite = parentComposite;
		fLayout.marginHeight = 0;
		fLayout.marginWidth = 0;
	}

	// Determines which kind of layout the selected component supports
	private ComponentType determineComponentLayoutType(IPropertiesModel inModel, IComponentInstance inComp, AttributeItem layoutAttItem) {

		// A selection that is not a component instance has no layout to edit.
		if (inComp == null) {
			return ComponentType.NO_LAYOUT;
		}
		// Component is spark component proxy (Group)
		if (inComp.isInstanceOf("spark.components.HGroup") || inComp.isInstanceOf("spark.components.VGroup") || inComp.isInstanceOf("spark.components.TileGroup")){
			// This test runs before the null check on layoutAttItem, so these three groups count
			// as SPARK_PROXY even when the model offers no layout attribute.
			return ComponentType.SPARK_PROXY;
		}
		
		// Every other kind needs a layout attribute in the model.
		if (layoutAttItem == null) {
			return ComponentType.NO_LAYOUT;
		}

		// Component is Spark component
		if (MXMLQueries.isSparkComponent(inComp.getAsClass(), inModel.getCodeModelProject())) {
			// check if has spark layout
			if (FormUtilities.hasSparkLayout(inComp)) {
				// A Spark component counts as SPARK only when FormUtilities finds a Spark layout
				// on it.
				return ComponentType.SPARK;
			} 
			// A Spark component without a Spark layout stops here and is never tested as an MX
			// component.
			return ComponentType.NO_LAYOUT;
		} 
		
		// MX component
		if (MXMLQueries.isVisualComponent(inComp.getAsClass(), inModel.getCodeModelProject()) && layoutAttItem instanceof EnumAttribute) {
			// MX also requires an EnumAttribute, because createLayoutComboSection casts the layout
			// attribute to EnumAttribute to read its choices.
			return ComponentType.MX;
		} 

		// other component
		return ComponentType.NO_LAYOUT;
	}

	/**
	 * Resolves a layout property by name according to fComponentType. For a proxy group the
	 * property sits on the component itself, so a VGroup's "gap" comes straight from the model.
	 * For SPARK it is a child of the layout tag attribute. For MX and NO_LAYOUT the result is
	 * null, and the section builders then skip the section or disable the control.
	 */
	private AttributeItem getLayoutAttributeItem(String propertyName) {
		if (ComponentType.SPARK_PROXY == fComponentType) {
			return fModel.getAttributeByName(propertyName);
		}
		// Spark layout
		else if (ComponentType.SPARK == fComponentType && fLayoutAttItem instanceof ITagAttribute) {
			return ((ITagAttribute) fLayoutAttItem).getChildAttribute(propertyName);
		}
		return null;
	}

	/**
	 * Returns the fully qualified class of the active Spark layout, or null. For SPARK the class
	 * comes from the "layout" property, and only when that value is a component instance. For
	 * SPARK_PROXY it follows from the group class, so a VGroup yields
	 * "spark.layouts.VerticalLayout". A null result means createContent builds no layout-specific
	 * sections.
	 */
	private String getSelectedSparkLayout(IComponentInstance inComp) {
		if (ComponentType.SPARK == fComponentType) {

			IMXMLProperty layoutItem = inComp.getProperty("layout");
			if (layoutItem != null) {
				Object value = layoutItem.getValue();
				if (value instanceof IComponentInstance) {
					return ((IComponentInstance) value).getAsClass();
				}
			}
		} else if (ComponentType.SPARK_PROXY == fComponentType) {
			if (inComp.isInstanceOf("spark.components.HGroup")) {
				return "spark.layouts.HorizontalLayout";
			} else if (inComp.isInstanceOf("spark.components.VGroup")) {
				return "spark.layouts.VerticalLayout";
			} else if (inComp.isInstanceOf("spark.components.TileGroup")){
				return "spark.layouts.TileLayout";
			}
		}

		return null;
	}

	/**
	 * Both Spark kinds get a selected layout class and layout-specific sections; MX gets only the
	 * layout list.
	 */
	private boolean isSparkWithLayoutProperty() {
		if (ComponentType.SPARK == fComponentType || ComponentType.SPARK_PROXY == fComponentType) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the section for the current selection and returns the stack composite. It stores
	 * the model, classifies the component, disposes the previous page and its controls, and builds
	 * a new page with the layout row plus any Spark sections before making that page the top
	 * control.
	 */
	public Composite createContent(Composite inParent, IPropertiesModel inModel) {

		fModel = (IMXMLPropertiesModel) inModel;

		// Read before classification, because determineComponentLayoutType and the later section
		// builders both need it.
		fLayoutAttItem = fModel.getAttributeByName("layout");
		fComponentType = ComponentType.NO_LAYOUT;

		// Created only once; later calls reuse it and only swap the page on top of the stack.
		if (fComposite == null) {
			fComposite = new Composite(inParent, 4);
			fComposite.setLayout(fLayout);
		}

		// The holder was built around the previous page, so disposing it also removes that page,
		// the layout combo and every section control.
		if (fContentHolder != null) {
			fContentHolder.dispose();
			fContentHolder = null;
		}

		String baseClassName = inModel.getCommonBaseClass();
		// With no common base class, the class name is derived from the display tag instead.
		if (baseClassName == null) {
			assert (inModel.getDisplayItemCount() == 0);
			baseClassName = TagUtilities.getClassNameForTag(inModel.getDisplayClassName());
			assert(baseClassName == null);
		}

		IProject project = null;
      // The project lookup runs under the code model lock. It tries the active code model project
      // first and then the project for the active Eclipse project.
      synchronized(CMFactory.getLockObject()){

         IWorkbenchPage activePage = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow() .getActivePage();

         project = EditorUtility.getActiveCodeModelProject(activePage, false);
         if (project == null) {
            project = EditorUtility.getProjectForEclipseProject(EditorUtility.getActiveProject(), false);
         }

      }
		
		if (fTemp != null) {
			fTemp.dispose();
			fTemp = null;
		}

		// At most one item, a non-visual base class and no project together give an empty page;
		// getHeight returns 0 for it because it has no children.
		if (inModel.getDisplayItemCount() <= 1 && !MXMLQueries.isVisualComponent(baseClassName, inModel.getCodeModelProject()) && project == null) {
			fTemp = new Composite(fComposite, SWT.NONE);
			((StackLayout) fComposite.getLayout()).topControl = fTemp;
			fComposite.layout();
			return fComposite;
		}

		// When neither branch runs, fTemp is still null here, so the stack ends up with no page on
		// top.
		if (MXMLQueries.isVisualComponent(baseClassName, inModel.getCodeModelProject()) || project != null) {

			fTemp = new Composite(fComposite, 4);

			GridLayout tlayout = new GridLayout(1, false);
			tlayout.marginWidth = 0;
			fTemp.setLayout(tlayout);

			// The holder must exist before any section is built, because every section registers
			// its controls in it.
			fContentHolder = new ControlHolder(fTemp);

			if (!(fModel.getMySelectedItem() instanceof IComponentInstance)) {
				return fComposite;
			}

			IComponentInstance designItem = (IComponentInstance) fModel.getMySelectedItem();
			// The kind is kept in fComponentType, which the helpers called below depend on.
			fComponentType = determineComponentLayoutType(fModel, designItem, fLayoutAttItem);
			if (ComponentType.NO_LAYOUT.equals(fComponentType)) {
				return fComposite;
			}

			// Check if Spark component with Layout property
			boolean isSparkWithLayout = isSparkWithLayoutProperty();
			// MX components get a null layout type, so they receive only the layout list and no
			// further sections.
			String layoutType = isSparkWithLayout ? getSelectedSparkLayout(designItem) : null;

			createLayoutComboSection(fTemp, layoutType);
			// Sections are built only when the Spark layout class is known.
			if (isSparkWithLayout && layoutType != null) {
				createMainContent(fTemp, layoutType);
			}

			fContentHolder.fComposite = fTemp;
		}
		((StackLayout) fComposite.getLayout()).topControl = fTemp;
		fComposite.layout();
		return fComposite;
	}

	/**
	 * Adds one row holding the layout control that fits fComponentType. NO_LAYOUT never reaches
	 * this method. When the kind is SPARK and the model has no layout attribute, the array stays
	 * empty, so the combo has no choices.
	 */
	private void createLayoutComboSection(Composite parent, String value) {

		AttributeItem layoutItem = fModel.getAttributeByName("layout");

		String[] values = new String[] {};

		// One column, horizontal spacing 2 and left margin 5.
		Composite layoutRow = getRow(parent, 1, 2, 5);

      synchronized(CMFactory.getLockObject()){
         if(ComponentType.SPARK == fComponentType) {
				if (fLayoutAttItem != null) {
					// The enumerations of the layout attribute become the choices in the combo.
					values = ((EnumAttribute) fLayoutAttItem).getEnumerations();
				}
				LayoutComboProperty layout = new LayoutComboProperty("layout", FormMessages.getString("LayoutContent.Layout"), null, values);
				layout.setLayoutDataOnCombo(new GridData(SWT.LEFT, SWT.CENTER, true, false));
				GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				// The combo width hint is 205 on macOS and 160 elsewhere.
				gd.widthHint = Platform.getOS().equals(Platform.OS_MACOSX) ? 205 : 160;
				layout.setLayoutDataOnCombo(gd);
				layout.setToolTip(FormMessages.getString("LayoutContent.LayoutToolTip"));
				// The initial selection is the layout class found by getSelectedSparkLayout.
				layout.setValue(value);
				// The visible item count is set to the number of enumerations.
				layout.setVisibleItemCount(values.length);
				layout.setShouldDisplayLabel(true);
				layout.connect(layoutRow, fModel);
				// Registers this object, whose comboValueChanged handles the x/y properties of the
				// children when the layout changes.
				layout.addListener(LayoutContent.this);
				layout.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

				// Kept apart from the section controls, so disposeProperties during a layout
				// switch leaves the combo alive; only ControlHolder.dispose removes it.
				fContentHolder.setLayoutComboProperty(layout);
			}

			else if (ComponentType.SPARK_PROXY == fComponentType) {
				// A proxy group's layout is fixed by its class, so it is shown as a label with the
				// class name instead of a combo.
				Label layoutlabel = new Label(layoutRow, 4);
				layoutlabel.setText(FormMessages.getString("LayoutContent.Layout") + "  " + value); // Spaces //$NON-NLS-1$ //$NON-NLS-2$
			}

			// MX layout
			else if (ComponentType.MX == fComponentType) {

				// The cast holds because determineComponentLayoutType returns MX only when the
				// layout attribute is an EnumAttribute.
				values = ((EnumAttribute) layoutItem).getEnumerations();
				ComboProperty layout = new StaticListProperty("layout", FormMessages.getString("LayoutContent.Layout"), null, values);
				layout.setShouldDisplayLabel(true);
				layout.connect(layoutRow, fModel);
				layout.addListener(LayoutContent.this);
				layout.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

				fContentHolder.setLayoutComboProperty(layout);
			}
      }
	}
	
	
	/**
	 * Replaces the layout-specific sections for the given layout class and does nothing when the
	 * class is null. Ancestry decides the sections, and TileLayout is tested first. A TileLayout
	 * gets orientation, horizontal and vertical position, row and column. A HorizontalLayout gets
	 * gap with vertical align, column and padding. A VerticalLayout gets gap with horizontal
	 * align, row and padding. Any other class gets an empty composite.
	 */
	private void createMainContent(Composite parent, String layoutType) {
		if (null == layoutType) {
			return;
		}
		if (fMainContent != null) {
			fMainContent.dispose();
			fMainContent = null;
			// Only the section controls are disposed; the layout combo that may have started this
			// rebuild stays in place.
			if (fContentHolder != null) {
				fContentHolder.disposeProperties();
			}
		}

		fMainContent = new Composite(parent, 4);
		fMainContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout(1, false);
		fMainContent.setLayout(gl);

		if (TagUtilities.isTagDerivedFrom(layoutType, "spark.layouts.TileLayout")) {
			createOrientationSection(fMainContent);
			createPositionSection(fMainContent, "horizontalGap", FormMessages.format("LayoutContent.HorizontalGapToolTip", "horizontalGap"),
					"horizontalAlign", FormMessages.getString("LayoutContent.HorizontalAlignToolTip"), FormMessages.getString("LayoutContent.HorizontalPositionHeader"));
			createPositionSection(fMainContent, "verticalGap", FormMessages.format("LayoutContent.VerticalGapToolTip", "verticalGap"),
					"verticalAlign", FormMessages.getString("LayoutContent.VerticalAlignToolTip"), FormMessages.getString("LayoutContent.VerticalPositionHeader"));
			createRowSection(fMainContent);
			createColumnSection(fMainContent);
		} else if (TagUtilities.isTagDerivedFrom(layoutType, "spark.layouts.HorizontalLayout")) {
			createPositionSection(fMainContent, "gap", FormMessages.format("LayoutContent.HorizontalGapToolTip", "gap"), "verticalAlign", FormMessages
					.getString("LayoutContent.VerticalAlignToolTip"), FormMessages.getString("LayoutContent.PositionHeader"));
			createColumnSection(fMainContent);
			createPaddingSection(fMainContent);
		} else if (TagUtilities.isTagDerivedFrom(layoutType, "spark.layouts.VerticalLayout")) {
			createPositionSection(fMainContent, "gap", FormMessages.format("LayoutContent.VerticalGapToolTip", "gap"), "horizontalAlign", FormMessages
					.getString("LayoutContent.HorizontalAlignToolTip"), FormMessages.getString("LayoutContent.PositionHeader"));
			createRowSection(fMainContent);
			createPaddingSection(fMainContent);
		}
	}


    /**
     * Adds a divider and an inline orientation combo 90 pixels wide, with the attribute's current
     * string as its default. Nothing is added when the layout has no orientation attribute.
     */
    private void createOrientationSection(Composite parent) 
    {
    	 AttributeItem orientationAttr = getLayoutAttributeItem("orientation");

    	 if (orientationAttr == null)
    	 {
    		 return;
    	 }

    	 Divider textDivider = new Divider(parent, FormMessages.getString("LayoutContent.OrientationHeader")); //$NON-NLS-1$
         textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

         Composite orientationGrid = getRow(parent, 1);
 		Composite comboComp = new Composite(orientationGrid, SWT.NONE);
 	      
 	 	GridLayout gridLayout = new GridLayout(2, false);
 	    comboComp.setLayout(gridLayout);
 		LayoutInlineComboProperty orientationControl = new LayoutInlineComboProperty("orientation", FormMessages.getString("LayoutContent.Orientation"));
      	// Binds the control directly to the resolved attribute, which the subclass returns from
      	// getAttributeItem.
      	orientationControl.setAttributeItem(orientationAttr);
      	GridData gridData = new GridData(SWT.END, SWT.CENTER, false, false);
 	    gridData.widthHint = 90;
 	    orientationControl.setLayoutDataOnCombo(gridData);
 	    orientationControl.setDefaultValue(orientationAttr.getStringValue());
 		orientationControl.connect(comboComp, fModel);
 		orientationControl.setToolTip(FormMessages.getString("LayoutContent.OrientationToolTip")); //$NON-NLS-1$
 		orientationControl.setEnabled(orientationAttr != null); 
 		// Registered so that disposeProperties removes it on the next rebuild.
 		fContentHolder.addProperty(orientationControl);
    }

    
    /**
     * Adds a divider and four padding text fields in a two-column grid with spacing 25 and left
     * margin 14. The section is skipped only when all four attributes are missing; any single
     * missing one is still shown, but disabled.
     */
    private void createPaddingSection(Composite parent) {

    	AttributeItem paddingLeft = getLayoutAttributeItem("paddingLeft");
		AttributeItem paddingRight = getLayoutAttributeItem("paddingRight");
		AttributeItem paddingTop = getLayoutAttributeItem("paddingTop");
		AttributeItem paddingBottom = getLayoutAttributeItem("paddingBottom");
    	
    	if (paddingLeft == null && paddingRight == null && paddingTop == null && paddingBottom == null ) {
			return;
		}
	
    	
    	 Divider textDivider = new Divider(parent, FormMessages.getString("StyleContent.PaddingHeader")); //$NON-NLS-1$
         textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
         textDivider.setData("name", "GumboPaddingDivider");

 		// Two columns, horizontal spacing 25 and left margin 14.
 		Composite paddingGrid = getRow(parent, 2, 25, 14);

         // Set size hints when combining labels and text
 		LayoutTextProperty left = new LayoutTextProperty("paddingLeft", FormMessages.getString("StyleContent.PaddingLeft")); //$NON-NLS-1$
        // Each field is bound to its own resolved attribute, and each one is enabled only when
        // that attribute exists.
        left.setAttributeItem(paddingLeft);
		left.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		GridData paddingTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         paddingTextData.widthHint = TEXT_WIDTH;
		left.setLayoutDataOnText(paddingTextData);
		left.connect(paddingGrid, fModel);
		left.setToolTip(FormMessages.getString("StyleContent.PaddingLeftToolTip")); //$NON-NLS-1$
		left.setEnabled(paddingLeft != null);
 		fContentHolder.addProperty(left);

 		LayoutTextProperty right = new LayoutTextProperty("paddingRight", FormMessages.getString("StyleContent.PaddingRight")); //$NON-NLS-1$
        right.setAttributeItem(paddingRight);
		right.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		paddingTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         paddingTextData.widthHint = TEXT_WIDTH;
		right.setLayoutDataOnText(paddingTextData);
		right.connect(paddingGrid, fModel);
		right.setToolTip(FormMessages.getString("StyleContent.PaddingRightToolTip")); //$NON-NLS-1$
		right.setEnabled(paddingRight != null);
 		fContentHolder.addProperty(right);

 		LayoutTextProperty top = new LayoutTextProperty("paddingTop", FormMessages.getString("StyleContent.PaddingTop")); //$NON-NLS-1$
        top.setAttributeItem(paddingTop);
		top.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		paddingTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         paddingTextData.widthHint = TEXT_WIDTH;
		top.setLayoutDataOnText(paddingTextData);
		top.connect(paddingGrid, fModel);
		top.setToolTip(FormMessages.getString("StyleContent.PaddingTopToolTip")); //$NON-NLS-1$
		top.setEnabled(paddingTop != null);
 		fContentHolder.addProperty(top);
 		
 		LayoutTextProperty bottom = new LayoutTextProperty("paddingBottom", FormMessages.getString("StyleContent.PaddingBottom")); //$NON-NLS-1$
        bottom.setAttributeItem(paddingBottom);
		bottom.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		paddingTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         paddingTextData.widthHint = TEXT_WIDTH;
		bottom.setLayoutDataOnText(paddingTextData);
		bottom.connect(paddingGrid, fModel);
		bottom.setToolTip(FormMessages.getString("StyleContent.PaddingBottomToolTip")); //$NON-NLS-1$
		bottom.setEnabled(paddingBottom != null);
 		fContentHolder.addProperty(bottom);
    	
	}


    /**
     * Adds a divider plus a gap scale and an align combo for one direction; callers pass the
     * property names, tooltips and heading. The section is skipped only when both attributes are
     * missing; a missing one leaves its control disabled and without a default value.
     */
    private void createPositionSection(Composite parent, String propertyGap, String gapToolTip, String propertyAlign, String alignToolTip, String title) 
    {
    	 AttributeItem gapAttr = getLayoutAttributeItem(propertyGap);
    	 AttributeItem alignAttr = getLayoutAttributeItem(propertyAlign);
    	 if (gapAttr == null && alignAttr == null)
    	 {
    		return;
    	 }

    	 Divider textDivider = new Divider(parent, title);
         textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

 		// Uses the default row with spacing 15 and left margin 14.
 		Composite positionGrid = getRow(parent, 2);

         // Set size hints when combining labels and text
         LayoutScaleProperty gapControl = new LayoutScaleProperty(propertyGap, FormMessages.getString("LayoutContent.Gap"), gapToolTip, null, 0, 20, 1);
         gapControl.setAttributeItem(gapAttr);
         gapControl.setPerformLiveUpdate(false);
         gapControl.setShouldDisplayLabel(true);
         gapControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
         GridData gapTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         gapTextData.widthHint = TEXT_WIDTH;
         gapControl.setLayoutDataOnText(gapTextData);
         if (gapAttr != null)
         {
         	gapControl.setDefaultValue(gapAttr.getStringValue());
         }
         gapControl.connect(positionGrid, fModel);			
         gapControl.setEnabled(gapAttr != null); 
         fContentHolder.addProperty(gapControl);
         
		Composite comboComp = new Composite(positionGrid, SWT.NONE);
	      
	 	GridLayout gd = new GridLayout(2, false);
	 	gd.horizontalSpacing = 1;
	    comboComp.setLayout(gd);
		LayoutInlineComboProperty alignControl = new LayoutInlineComboProperty(propertyAlign, FormMessages.getString("LayoutContent.Align"));
     	alignControl.setAttributeItem(alignAttr);
     	GridData gridData = new GridData(SWT.END, SWT.CENTER, false, false);
	    // The align combo width hint is 77 on macOS and 40 elsewhere.
	    gridData.widthHint = Platform.getOS().equals(Platform.OS_MACOSX) ? 77 : 40;
	    alignControl.setLayoutDataOnCombo(gridData);
	    if (alignAttr != null)
	    {
	    	alignControl.setDefaultValue(alignAttr.getStringValue());
	    }
		alignControl.connect(comboComp, fModel);
		alignControl.setToolTip(alignToolTip);
		alignControl.setEnabled(alignAttr != null); 
		fContentHolder.addProperty(alignControl);

       
    }

    
    /**
     * Adds the row height and requested row count fields. The section is skipped only when both
     * attributes are missing.
     */
    private void createRowSection(Composite parent) 
    {
    	//One Row Section
    	
   	 	AttributeItem heightAttr = getLayoutAttributeItem("rowHeight");
   	 	AttributeItem countAttr = getLayoutAttributeItem("requestedRowCount");
    	 if (heightAttr == null && countAttr == null)
    	 {
    		return;
    	 }

    	 Divider textDivider = new Divider(parent, FormMessages.getString("LayoutContent.RowHeader")); //$NON-NLS-1$
         textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

  		// Two columns, horizontal spacing 30 and no left margin.
  		Composite rowGrid = getRow(parent, 2, 30, 0);

          // Set size hints when combining labels and text
  		LayoutTextProperty heightControl = new LayoutTextProperty("rowHeight", FormMessages.getString("LayoutContent.Height")) {
  			// After the base update, variableRowHeight is kept in step with rowHeight. For
  			// example, entering "30" sets variableRowHeight to "false" unless it already equals
  			// "false" in any letter case. Clearing the field, or entering only spaces, sets
  			// variableRowHeight to "" whenever it has a value. Nothing happens when either
  			// attribute cannot be resolved.
  			@Override
  			protected void updateAttribute(String value)
  			{	
  				super.updateAttribute(value);

  				// a fixed row height turns variableRowHeight off, an empty one clears it
  				try {
  					AttributeItem att = LayoutContent.this.getLayoutAttributeItem("rowHeight");
  					AttributeItem attV = LayoutContent.this.getLayoutAttributeItem("variableRowHeight");
  					if(att !=null && attV!=null)
  					{
  						if(att.getStringValue()==null || att.getStringValue().trim().length() == 0 )
  						{
  							if(attV.getStringValue()!=null )
  							{		
  								fModel.setDisplayAttribute(LayoutContent.this.getAttributeHolder(attV),"");
  							}	
  						}
  						else {
  							if(!Boolean.FALSE.toString().equalsIgnoreCase(attV.getStringValue()))
  							{
  								fModel.setDisplayAttribute(LayoutContent.this.getAttributeHolder(attV),Boolean.FALSE.toString());
  							}
  						}
  					}
  				} catch (Exception e) {
  					// A failure in this follow-up step is only logged, and the rowHeight update
  					// made by the base call is not undone.
  					MXMLPlugin.log("variableRowHeight couldn't be set properly after rowHeight changed", e);
  				}
  			}
  		};
        heightControl.setAttributeItem(heightAttr);
		heightControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		GridData rowTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         rowTextData.widthHint = TEXT_WIDTH;
		heightControl.setLayoutDataOnText(rowTextData);
		heightControl.connect(rowGrid, fModel);
		heightControl.setToolTip(FormMessages.getString("LayoutContent.RowHeightToolTip")); //$NON-NLS-1$
		heightControl.setEnabled(heightAttr != null);
 		fContentHolder.addProperty(heightControl);

 		LayoutTextProperty countControl = new LayoutTextProperty("requestedRowCount", FormMessages.getString("LayoutContent.Count")); //$NON-NLS-1$
        countControl.setAttributeItem(countAttr);
		countControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		rowTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         rowTextData.widthHint = TEXT_WIDTH;
		countControl.setLayoutDataOnText(rowTextData);
		countControl.connect(rowGrid, fModel);
		countControl.setToolTip(FormMessages.getString("LayoutContent.RowCountToolTip")); //$NON-NLS-1$
		countControl.setEnabled(countAttr != null);
 		fContentHolder.addProperty(countControl);
    }

    
    /**
     * Adds the column width and requested column count fields. The section is skipped only when
     * both attributes are missing.
     */
    private void createColumnSection(Composite parent) 
    {
    	//One Column Section
    	
    	AttributeItem widthAttr = getLayoutAttributeItem("columnWidth");
   	 	AttributeItem countAttr = getLayoutAttributeItem("requestedColumnCount");
    	 if (widthAttr == null && countAttr == null)
    	 {
    		return;
    	 }

    	 Divider textDivider = new Divider(parent, FormMessages.getString("LayoutContent.ColumnHeader")); //$NON-NLS-1$
         textDivider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

  		// Two columns, horizontal spacing 31 and left margin 5.
  		Composite columnGrid = getRow(parent, 2, 31, 5);

          // Set size hints when combining labels and text
  		LayoutTextProperty widthControl = new LayoutTextProperty("columnWidth", FormMessages.getString("LayoutContent.Width")) {
  			// Works like the rowHeight override, but for the column pair. A non-blank columnWidth
  			// forces variableColumnWidth to "false", and a blank one clears variableColumnWidth to
  			// "" when it has a value.
  			@Override
  			protected void updateAttribute(String value)
  			{	
  				super.updateAttribute(value);

  				// a fixed column width turns variableColumnWidth off, an empty one clears it
  				try {
  					AttributeItem att = LayoutContent.this.getLayoutAttributeItem("columnWidth");
  					AttributeItem attV = LayoutContent.this.getLayoutAttributeItem("variableColumnWidth");
  					if(att !=null && attV!=null)
  					{
  						if(att.getStringValue()==null || att.getStringValue().trim().length() == 0 )
  						{
  							if(attV.getStringValue()!=null )
  							{		
  								fModel.setDisplayAttribute(LayoutContent.this.getAttributeHolder(attV),"");
  							}	
  						}
  						else {
  							if(!Boolean.FALSE.toString().equalsIgnoreCase(attV.getStringValue()))
  							{
  								fModel.setDisplayAttribute(LayoutContent.this.getAttributeHolder(attV),Boolean.FALSE.toString());
  							}
  						}
  					}
  				} catch (Exception e) {
  					MXMLPlugin.log("variableColumnWidth couldn't be set properly after columnWidth changed", e);
  				}
  			}
  		};
  		
        widthControl.setAttributeItem(widthAttr);
		widthControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		GridData columnTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         columnTextData.widthHint = TEXT_WIDTH;
		widthControl.setLayoutDataOnText(columnTextData);
		widthControl.connect(columnGrid, fModel);
		widthControl.setToolTip(FormMessages.getString("LayoutContent.ColumnWidthToolTip")); //$NON-NLS-1$
		widthControl.setEnabled(widthAttr != null);
 		fContentHolder.addProperty(widthControl);

 		LayoutTextProperty countControl = new LayoutTextProperty("requestedColumnCount", FormMessages.getString("LayoutContent.Count")); //$NON-NLS-1$
        countControl.setAttributeItem(countAttr);
		countControl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
         // Constrain Width
		columnTextData = new GridData(SWT.END, SWT.CENTER, false, false);
         columnTextData.widthHint = TEXT_WIDTH;
		countControl.setLayoutDataOnText(columnTextData);
		countControl.connect(columnGrid, fModel);
		countControl.setToolTip(FormMessages.getString("LayoutContent.ColumnCountToolTip")); //$NON-NLS-1$
		countControl.setEnabled(countAttr != null);
 		fContentHolder.addProperty(countControl);
    }

    /*
	 * Sets the x,y values for the children whenever the layout property changes:
	 * when changed to absolute layout, set the x/y values of the children
	 * appropriately; when changed from absolute, remove them.
	 * 
	 * @param oldValue the old value of the layout property
	 * @param newValue the new value of the layout property
	 * @param item the container for the layout property
	 */
	public void comboValueChanged(String oldValue, String newValue, IDesignItem item) 
	{
		// first, make sure the value has changed and the item is not null
		if (!oldValue.equals(newValue) && item != null) 
		{
			// get the child components from the old container to modify
			List<? extends IDesignItem> children = item.getChildren();
			// The children are collected before the edit batch opens, and the loop below reads
			// only that collected list.
			ListIterator<? extends IDesignItem> iter = children.listIterator();

			// collect the visual component children
			ArrayList<IDesignItem> componentInstanceChildren = new ArrayList<IDesignItem>();
			while (iter.hasNext()) 
			{
				IDesignItem next = iter.next();
				// Only visual component instances are collected; other children keep their
				// properties.
				if (next instanceof IComponentInstance)
				{
					if (((IComponentInstance)next).isVisual())
					{
						componentInstanceChildren.add(next);
					}
				}
			}

			// set the x/y values of each of the children
			item.getDesignModel().beginEditBatch();
			// The batch is opened before the try, so the finally block always closes it, even when
			// a child edit throws an unexpected exception.
			try 
			{
				for (int i = 0; i < componentInstanceChildren.size(); i++) 
				{
					Object next = componentInstanceChildren.get(i);
					IComponentInstance child = (IComponentInstance) next;
					// Leaving "absolute" removes the position properties. Entering "absolute", for
					// example from "vertical", copies each child's current x and y from the design
					// editor into explicit properties. A switch between two non-absolute layouts
					// changes no child.
					if (oldValue.equals("absolute")) 
					{
						// remove x, y, and anchor values
						removeAbsoluteProperties(child);
					} 
					else if (newValue.equals("absolute")) 
					{
						// move the child components of the container
						// if they have the appropriate values
						try 
						{
							MXMLDesignEditor editor = fModel.getMXMLEditor().getDesignEditor();
							String x = editor.getItemProperty(child, "x");
							String y = editor.getItemProperty(child, "y");
							child.setProperty("x", x); //$NON-NLS-1$
							child.setProperty("y", y); //$NON-NLS-1$
						} 
						catch (ModelEditException e) 
						{
							// Read-only failures are ignored without output, others are printed,
							// and in both cases the loop goes on with the next child.
							if (!e.isReadOnly()) 
							{
								e.printStackTrace();
							}
						}
					}
				}
			} 
			finally 
			{
				item.getDesignModel().endEditBatch();
			}
		}
		
	
	}

	/**
	 * Wraps an attribute in the holder form that setDisplayAttribute takes, for the rowHeight and
	 * columnWidth overrides.
	 */
	private IAttributeHolder getAttributeHolder(final AttributeItem item)
	{
		return new IAttributeHolder() {
			public AttributeItem getAttribute() {
				return item;
			}

		};
	}
	/**
	 * Gives the form the height of the page: its preferred height plus 5. It returns 0 when there
	 * is no page, when the page is disposed, or when the page has no children.
	 */
	public int getHeight() {
		if (fTemp != null && !fTemp.isDisposed()) {

			if (fTemp.getChildren().length == 0) {
				// This prevents the layout dropdown from being visible
				// even when there's nothing else present.
				return 0;
			}

			// -1 is SWT.DEFAULT, so the natural size is computed with no width or height limit.
			return fTemp.computeSize(-1, -1).y + 5;
		}
		return 0;
	}

	/**
	 * Creates a row composite that fills the width and sits at the top. Its GridLayout has the
	 * given column count, horizontal spacing and left margin, and no vertical margin.
	 */
	private Composite getRow(Composite composite, int columns, int hSpan, int marginLeft) {
		 Composite row2 = new Composite(composite, SWT.NONE);
         
         GridLayout gridLayout = new GridLayout(columns, false);
         gridLayout.marginHeight = 0;
         gridLayout.horizontalSpacing = hSpan; 
         gridLayout.marginLeft = marginLeft;
         row2.setLayout(gridLayout);

         GridData row2Data = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
         row2.setLayoutData(row2Data);
         
         return row2;
	}

	/**
	 * Default row with spacing 15 and left margin 14, used by the orientation and position
	 * sections.
	 */
	protected Composite getRow(Composite composite, int columns) 
	{
		return getRow(composite, columns, 15, 14);
	}

	/**
	 * Removes x, y and the first seven anchor property names. The whole sequence sits in one try
	 * block, so the first ModelEditException stops the removals that remain. Read-only errors are
	 * ignored without output.
	 */
	private static void removeAbsoluteProperties(IComponentInstance inComponent)
    {
		try
		{
			removeProperty(inComponent, "x");
			removeProperty(inComponent, "y");
			for (int i = 0; i < 7; i++)
			{
				removeProperty(inComponent, Anchor.labels[i]);
			}
		}
		catch (ModelEditException ex)
		{
			if (!ex.isReadOnly())
			{
				ex.printStackTrace();
			}
		}
    }
	
    /**
     * Removes a property only when the component has it, so absent properties raise nothing.
     */
    private static void removeProperty(IComponentInstance inComponent, String inProperty) throws ModelEditException
    {
    	IProperty prop = inComponent.getProperty(inProperty);
        if (prop != null)
        {
        	prop.remove();
        }
    }
    
    /**
	 * Rebuilds the layout attributes and the main content for the selected layout.
	 */
	private void updateMainLayoutContent(String selectedLayout) {

		// Only SPARK components rebuild here; proxy groups show a label and MX components have no
		// sections.
		if (ComponentType.SPARK == fComponentType && fModel.getMySelectedItem() instanceof IComponentInstance) {
			IComponentInstance designItem = (IComponentInstance) fModel.getMySelectedItem();
			if (!(fLayoutAttItem instanceof ITagAttribute)) {
				return;
			}

			// first clean old spark layout attributes
			ITagAttribute layoutTagAttribute = (ITagAttribute) fLayoutAttItem;
			// Clears the children left by the previous layout class, so its property names no
			// longer resolve through getLayoutAttributeItem.
			layoutTagAttribute.removeChildAttributes();
			
			IComponentInstance layoutTagInstance = layoutTagAttribute.getTagComponentInstance(designItem);
			if(layoutTagInstance != null){
				// The new layout instance's attributes are placed in the Layout category and added
				// as children of the layout attribute, where the section builders below look them
				// up by name.
				AttributeItem[] items = Components.getAttributeItemsOfInstance(layoutTagInstance, fModel);
				if(items != null){
					for(AttributeItem item : items){
						if(item == null) continue;
						item.setCategory(IViewConstants.cat_Layout);
						layoutTagAttribute.addChildAttribute(item);
					}
				}
			}

			// The sections must be rebuilt after the child attributes are replaced, because each
			// control binds to the attribute it resolves at build time.
			createMainContent(fTemp, selectedLayout);

			// Re layout.
			fTemp.layout();
			// The enclosing composite is laid out again so the new section height takes effect.
			if (fParentComposite != null) {
				fParentComposite.layout();
			} else {
				fComposite.layout();
			}
		}
	}

	/**
	 * Decides from the given model alone, without touching fields. The section is hidden for
	 * non-components, for the two view navigator applications and SpinnerListContainer, and for
	 * anything that classifies as NO_LAYOUT.
	 */
	public boolean isVisible(IPropertiesModel inModel) {
		if (!(inModel.getMySelectedItem() instanceof IComponentInstance)) {
			return false;
		}

		String displayClassName = inModel.getDisplayClassName();
		if ("spark.components.ViewNavigatorApplication".equals(displayClassName) || "spark.components.TabbedViewNavigatorApplication".equals(displayClassName)) {
			return false;
		}
		
		 if ("spark.components.SpinnerListContainer".equals(displayClassName)){
		     return false;
		 }

		IComponentInstance designItem = (IComponentInstance) inModel.getMySelectedItem();
		AttributeItem layoutAttributeItem = inModel.getAttributeByName("layout");
		if (determineComponentLayoutType(inModel, designItem, layoutAttributeItem) != ComponentType.NO_LAYOUT) {
			return true;
		}
		return false;
	}

	/**
	 * Owns one page: its composite, its layout control and its section controls. disposeProperties
	 * clears only the sections for a layout switch, and dispose removes everything.
	 */
	private class ControlHolder {
		private Composite fComposite;
		private com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty fLayoutComboProperty;

		private ArrayList<com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty> fProps = new ArrayList<com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty>();

		public ControlHolder(Composite composite) {
			fComposite = composite;
		}

		public void setLayoutComboProperty(com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty prop) {
			fLayoutComboProperty = prop;
		}

		public void addProperty(com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty prop) {
			// The list is created again when it is missing, so addProperty never fails on a null
			// list.
			if (fProps == null) {
				fProps = new ArrayList<com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty>();
			}

			fProps.add(prop);
		}

		/**
		 * Disposes every registered section control and empties the list, so controls from the
		 * next rebuild start a fresh list.
		 */
		public void disposeProperties() {
			if (fProps != null) {
				for (com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty prop : fProps) {
					prop.dispose();
				}
				fProps.clear();
			}
		}

		/**
		 * Disposes the section controls, the layout control and the page composite, in that order.
		 */
		public void dispose() {
			disposeProperties();
			if (fLayoutComboProperty != null) {
				fLayoutComboProperty.dispose();
			}
			if (fComposite != null) {
				fComposite.dispose();
			}
		}
	}

	/**
	 * Disposes the holder first, which also disposes its page, then the outer composite and the
	 * current page.
	 */
	public void dispose() {
		if (fContentHolder != null) {
			fContentHolder.dispose();
			fContentHolder = null;
		}
		if (fComposite != null) {
			fComposite.dispose();
		}
		if(fTemp != null){
			fTemp.dispose();
		}
	}

	/**
	 * Editable-off list for Spark layouts: selecting an entry writes the new layout through
	 * TagUtilities and rebuilds the sections.
	 */
	private class LayoutComboProperty extends StaticListProperty {

		public LayoutComboProperty(String id, String name, Image image, String[] data) {
			super(id, name, image, data);
			setIsEditable(false);
		}
		
		public String getValidationErrorMessage()   
        {   
           return (fItem == null ? null : fItem.getReasonForInvalidity());   
        }
	     
		/**
		 * An attribute change only hides the open drop-down list.
		 */
		public void attributeChanged(IAttributeHolder inAttribute)
    	{
			if(fCombo != null){
				fCombo.setListVisible(false);
			}
    	}

		@Override
		protected void updateAttribute(String value) 
		{
			// Choosing the layout already in place writes nothing and skips the rebuild.
			if(value.equals(fItem.getStringValue()))
			{
				return;
			}
			// The new layout is written first, so updateMainLayoutContent can find the new layout
			// tag instance.
			TagUtilities.newLayoutPropertyValue(fModel,value);
			updateMainLayoutContent(value);
		}

		public void setToolTip(String toolTip) 
		{
			if (fCombo != null)
			{
				fCombo.setToolTipText(toolTip);
			}
		}
	}

	/**
	 * Inline combo that returns the attribute set through setAttributeItem whatever name is asked
	 * for, and null until one is set.
	 */
	private class LayoutInlineComboProperty extends  InlineComboProperty 
	{
		private AttributeItem myAttributeItem;

		public LayoutInlineComboProperty(String id, String name) 
		{
			super(id, name);
		}

		public void setToolTip(String toolTip) 
		{
			if (fCombo != null)
			{
				fCombo.setToolTipText(toolTip);
			}
		}

		public void setAttributeItem(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem item) 
		{
			myAttributeItem = item;
		}

		@Override
		public AttributeItem getAttributeItem(String propertyName) {
			return myAttributeItem;
		}
	}
	
	/**
	 * Scale control that, like the inline combo, returns only the attribute set through
	 * setAttributeItem.
	 */
	private class LayoutScaleProperty extends ScaleProperty
	{
		private AttributeItem myAttributeItem;

		public LayoutScaleProperty(String id, String name, String toolTip, Image image, int min, int max, int increment) 
		{
			super(id, name, toolTip, image, min, max, increment);
		}

		public void setAttributeItem(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem item) 
		{
			myAttributeItem = item;
		}

		@Override
		public AttributeItem getAttributeItem(String propertyName) {
			return myAttributeItem;
		}
	}
	
	/**
	 * Text control bound the same way. Its setToolTip sets the tooltip on the text field and does
	 * nothing before that field exists.
	 */
	private class LayoutTextProperty extends TextProperty
	{
		private AttributeItem myAttributeItem;
		
		public LayoutTextProperty(String id, String name) 
		{
			super(id, name);
		}

		public void setToolTip(String toolTip) 
		{
			if (fText != null)
			{
				fText.setToolTipText(toolTip);
			}
		}
		
		public void setAttributeItem(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem item) 
		{
			myAttributeItem = item;
		}

		@Override
		public AttributeItem getAttributeItem(String propertyName) 
		{
			return myAttributeItem;
		}

	}
}
