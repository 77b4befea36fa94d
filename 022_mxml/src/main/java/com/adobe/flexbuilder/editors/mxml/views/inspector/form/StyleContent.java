/*
 * Builds the Style section of a component inspector as one panel of property controls chosen from
 * the selected class and from which style attributes the model exposes. createContent disposes the
 * controls from the previous call, creates the host composite once, and fills a new panel by
 * calling the row builders in a fixed order. Each builder connects its controls to the model,
 * registers them in fProperties for later disposal, and returns an estimated pixel height that is
 * summed into fSize for getHeight. createBorderAlphaRows must run before the list or background
 * fill rows because it sets borderFirstColWidth, which those rows read.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editors.common.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.AlphaProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.Divider;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.GradientFills;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.ListBackground;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.css.ui.pi.form.controls.FontSection;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.StyleProperty;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Content for the Style section in the Components Inspector
 */
public class StyleContent implements ISectionContent
{
	/**
	 * Shared width hint for numeric text fields. The swatch width below adds 6 on Mac OS X or 12
	 * elsewhere, giving 61 or 67.
	 */
	public final static int DEFAULT_FIELD_WIDTH = 55;
	
	// add width of expand buttons
	public final static int DEFAULT_SWATCH_WIDTH = DEFAULT_FIELD_WIDTH + (NativeControl.isMacOSX()?6:12);
	
	/**
	 * Host with a StackLayout. It is created on the first createContent call and reused
	 * afterwards; each build swaps in a new top panel.
	 */
	private Composite fComposite;
	
	private IPropertiesModel fModel;
	
	/**
	 * Every IProperty built for the current panel, so that the next rebuild and dispose() can
	 * release them.
	 */
	private ArrayList fProperties = new ArrayList();
	
	/**
	 * Summed height estimate of the last build; stays 0 when the panel is left empty.
	 */
	private int fSize = 0;	
	
	/**
	 * Preferred width of the corner radius control, set by createBorderAlphaRows. It stays 0 until
	 * that method has run once.
	 */
	private int borderFirstColWidth = 0;
	
	/**
	 * Rebuilds the whole section for the model's current selection and returns the reused host
	 * composite.
	 */
	public Composite createContent(Composite inParent, IPropertiesModel inModel)
	{
		// keep a reference to the model
		fModel = inModel;
		
		// kill off any existing properties
		for (Iterator it = fProperties.iterator();it.hasNext();)
		{
			// Controls from the previous build are disposed before the list is cleared, so none
			// outlive the rebuild.
			IProperty property = (IProperty)it.next();
			property.dispose();
		}
		fProperties.clear();
		
		// The host is created only on the first call; later calls keep it and replace only its top
		// control.
		if(fComposite == null)
		{
			fComposite = new Composite(inParent,SWT.NONE);			
			StackLayout layout = new StackLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			fComposite.setLayout(layout);
		}
		
		int size = 0;
		// The common base class of the selection decides which rows are built below.
		String baseClass = inModel.getCommonBaseClass();
		
		// if the model has no common base class, fall back to the class
		// resolved from the display class name's tag
		if (baseClass == null)
		{
			assert inModel.getDisplayItemCount() == 0;
			// Fallback that resolves the display class name as a tag through the code model.
			baseClass = TagUtilities.getClassNameForTag(inModel.getDisplayClassName());
			assert baseClass == null;
		}
		
		// Will either return the active project or the active working
		// *hidden* project if there is no active project.
		boolean noValidProject = true;
		// The project lookup runs under the code model lock. Its only result here is the
		// noValidProject flag.
		synchronized (CMFactory.getLockObject())
		{
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IProject project = EditorUtility.getActiveCodeModelProject(activePage, false);
			// With no project for the active page, the project is looked up without a page.
			if(project == null)
			{
				project = EditorUtility.getActiveCodeModelProject(false);
			}

			if (project != null)
			{
				noValidProject = false;
			}
		}
		// The panel is created before the branch, so it becomes the top control even when it is
		// left empty.
		Composite panel = new Composite(fComposite,SWT.NONE);
		
		// for classes we don't recognize, essentially disable the entire UI
		if(!FormUtilities.isVisualComponent(baseClass) && !noValidProject)
		{
			// Only a non-visual class with a project found leaves the panel without a layout or
			// rows and with height 0. With no project, the rows are built regardless.
			fSize = 0;
		}
		else
		{
			GridLayout panelLayout = new GridLayout(1,false);
			panelLayout.marginWidth = 0;
			panel.setLayout(panelLayout);

			// don't add font widgets if the class is a wrapper class
			if(FormUtilities.isStyleClient(baseClass) && !FormUtilities.isDerivedFrom(baseClass,"mx.controls.SWFLoader"))
			{
				// Text rows are added only for style clients not derived from
				// mx.controls.SWFLoader.
				size += createFontStyleRow(panel);
			}
			// Create border / alpha collapse block		
			Divider dividerBVA = new Divider(panel,CommonMessages.getString("StyleContent.BorderAlphaHeader")); //$NON-NLS-1$
			dividerBVA.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
			size += dividerBVA.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
		
			// decide which button to create: 
			//	 background/border or border 
			//	 style, color, alpha, or rounded corners
			
			boolean isContainer = (FormUtilities.isDerivedFrom(baseClass,"mx.core.Container") || FormUtilities.isDerivedFrom(baseClass,"mx.controls.HRule") || FormUtilities.isDerivedFrom(baseClass,"mx.controls.VRule"))
									// components with fillAlphas / fillColors are not treated as containers
									&& (fModel.getAttributeByName("fillAlphas") == null && fModel.getAttributeByName("fillColors") == null);
			
			// An Application is never treated as a container, even though the test above may have
			// marked it as one.
			boolean isApp = FormUtilities.isDerivedFrom(baseClass,"mx.core.Application");
			if(isApp) isContainer = false;
			
			// The border style/thickness row appears for containers, or for any class whose model
			// exposes borderThickness.
			if(isContainer || fModel.getAttributeByName("borderThickness") != null)
				size += createBGBorderRow(panel,baseClass);
			
			// Always built in this branch. It also sets borderFirstColWidth, which the list and
			// background fill rows below depend on.
			size += createBorderAlphaRows(panel,baseClass);
			
			// Exactly one fill variant is chosen. List classes get ListBackground; a non-container
			// with fillAlphas, without backgroundAlpha, or an Application gets gradient fills;
			// otherwise a class with both backgroundColor and backgroundAlpha gets the plain
			// background row.
			boolean isList = FormUtilities.isDerivedFrom(baseClass,"mx.controls.listClasses.ListBase");
			if(isList)
			{
				// -- Create fill / alpha divider
				size += createFillDivider(panel);
				// The list background is sized to line up with the first column of the border
				// rows.
				ListBackground listUI = new ListBackground(borderFirstColWidth);
				listUI.connect(getRow(panel,2,true),fModel);
				fProperties.add(listUI);
				size += listUI.getHeight();
			}
			else if(!isContainer && (fModel.getAttributeByName("backgroundAlpha") == null || fModel.getAttributeByName("fillAlphas") != null || isApp))
			{
				// Example: a non-container exposing fillColors and fillAlphas reaches this test,
				// passes it and gets gradient fills. One lacking all four gradient/fill attributes
				// gets no fill rows, even when it has no backgroundAlpha.
				if(canHaveFillRowSkinned() || isApp)
				{
					// -- Create fill / alpha divider
					size += createFillDivider(panel);
				
					// -- Create fillColors / fillAlphas
					size += createFillRowForSkinned(panel,baseClass);						
				}
			}
			// for containers (and components that have the alpha property)
			// show the old fill / alpha boxes
			else if(canHaveBGFillRow())
			{
				// -- Create fill / alpha divider
				size += createFillDivider(panel);

				// -- Create fill / alpha row 
				size += createBGFillRow(panel);
			}
			
			// Only the visual-component path records a height; the other path stored 0 above.
			fSize = size;
		}
		
		// The new panel replaces the previous top control, which is disposed here. On the first
		// call there is none.
		StackLayout layout = (StackLayout)fComposite.getLayout();
		
		if(layout.topControl != null)
			layout.topControl.dispose();
		
		// layout() is needed so the StackLayout shows the new top control.
		layout.topControl = panel;
		fComposite.layout();
		
		return fComposite;
	}
	
	/**
	 * Adds the Fill header divider spanning the width and returns its preferred height for the
	 * running total.
	 */
	private int createFillDivider(Composite panel)
	{
		// Create fill / alpha divider
		Divider dividerFA = new Divider(panel,CommonMessages.getString("StyleContent.FillHeader"));
		dividerFA.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));	
		int size = dividerFA.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
		return size; 
	}
	
	/**
	 * Creates one grid row under the panel with the given column count, a 13 pixel side margin and
	 * no vertical margin. Spacing between columns is 20 when enableHorizontalSpacing is set, else
	 * 5.
	 */
	private Composite getRow(final Composite panel, int numControlsPerRow, boolean enableHorizontalSpacing)
	{
		Composite row = new Composite(panel,SWT.NONE);
		
		GridLayout guiPanelLayout = new GridLayout(numControlsPerRow,false);
		guiPanelLayout.marginWidth = 13;
		guiPanelLayout.marginHeight = 0;
		guiPanelLayout.horizontalSpacing = (enableHorizontalSpacing ? 20 : 5);
		row.setLayout(guiPanelLayout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		return row;
	}
	
	
	/**
	 * Font widgets start on a single row, and then continue for some multi-line
	 * height as defined in FontSection.java.
	 * @param panel The temporary composite holding the entire background
	 */
	private int createFontStyleRow( final Composite panel)
	{
		// Returned height = style combo + Text divider + font container + 5, then another 5 of
		// trailing space.
		int size = 0;
		
		Composite row = getRow(panel,1,false);		
		
		// -- Make Style title combo
		StyleProperty styleProperty = new StyleProperty("styleName",CommonMessages.getString("StyleContent.StyleTitle"),fModel);
		styleProperty.connect(row,fModel);
		GridData sData = new GridData(SWT.LEFT,SWT.CENTER,true,false);
		// Style combo width hint is 157 on Mac OS X and 122 elsewhere.
		if(Platform.getOS().equals(Platform.OS_MACOSX))
			sData.widthHint = 157;
		else
			sData.widthHint = 122;
		styleProperty.setLayoutDataOnCombo(sData);
		
		// With more than one selected item, the No Style entry is hidden. With one item, or none,
		// it is shown.
		if (fModel.getDisplayItemCount() > 1) {
			styleProperty.setDisplayNoStyle(false);
		} else {
			// Allow 'No Style' only if this isn't a multiple style selection
			styleProperty.setDisplayNoStyle(true);
		}
		
		fProperties.add(styleProperty);
		size += styleProperty.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
		
		// -- Text divider
		Divider newDividerTA = new Divider(panel,CommonMessages.getString("StyleContent.TextHeader"));
		newDividerTA.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		size += newDividerTA.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
		
		// -- Font UI
		FontSection font = new FontSection(true);
		font.connect(getRow(panel,1,false),fModel);
		fProperties.add(font);		
		// The font container's preferred height is measured after connect has filled it.
		size += font.getContainer().computeSize(SWT.DEFAULT,SWT.DEFAULT).y + 5;
		
		size += 5;
		return size;
	}
	
	/**
	 * True only when the model exposes both backgroundColor and backgroundAlpha.
	 */
	private boolean canHaveBGFillRow()
	{
		if(fModel.getAttributeByName("backgroundColor") == null || fModel.getAttributeByName("backgroundAlpha") == null)
			return false;
		else
			return true;
	}
	
	/**
	 * True when fillAlphas and fillColors both exist, or failing that when
	 * backgroundGradientColors and backgroundGradientAlphas both exist.
	 */
	private boolean canHaveFillRowSkinned()
	{
		if(fModel.getAttributeByName("fillAlphas") == null || fModel.getAttributeByName("fillColors") == null)
		{
			if(fModel.getAttributeByName("backgroundGradientColors") == null || fModel.getAttributeByName("backgroundGradientAlphas") == null)
				return false;
			else
				return true;
		}
		return true;
	}
	
	/**
	 * A single BG / Fill row with a background color box, background alpha
	 * @param panel The temporary composite holding the entire background
	 */
	private int createBGFillRow(final Composite panel)
	{
		// Two-column row: background color, then background alpha.
		Composite row = getRow(panel,2,true);
		
		// -- Create background color
		ColorProperty bgcolor = new ColorProperty("backgroundColor",CommonMessages.getString("StyleContent.BackgroundColor"),FlexImageDatabase.get("C_ColorFill_md.png"));
		bgcolor.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));		
		bgcolor.connect(row,fModel);
		bgcolor.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
		bgcolor.setEnabled(fModel.getAttributeByName("backgroundColor") != null);
		fProperties.add(bgcolor);
				
		GridData bData = new GridData(SWT.LEFT,SWT.CENTER,false,false);
		// The color column takes the corner radius control's preferred width, so it lines up with
		// the column above.
		bData.widthHint = borderFirstColWidth;
		bgcolor.setLayoutData(bData);
		
		// -- Create background alpha
		AlphaProperty bgalpha = new AlphaProperty("backgroundAlpha",CommonMessages.getString("StyleContent.BackgroundAlpha"),FlexImageDatabase.get("C_AlphaFill_md.png"));
		bgalpha.setDefaultValue(getDefaultValue(fModel, "backgroundAlpha"));
		bgalpha.connect(row,fModel);
		bgalpha.setTextSize(DEFAULT_FIELD_WIDTH);
		
		fProperties.add(bgalpha);
		
		bgalpha.setEnabled(fModel.getAttributeByName("backgroundAlpha") != null);
		// Only the alpha control's height plus 5 is counted for the row.
		int size = bgalpha.computeSize(SWT.DEFAULT,SWT.DEFAULT).y + 5;
		return size;
	}
	
	/**
	 * Builds the border style combo and thickness scale. For HRule/VRule subclasses the scale
	 * edits strokeWidth instead of borderThickness. Returns the combo's height plus 5.
	 */
	private int createBGBorderRow(final Composite panel, String baseClass)
	{
		Composite row = getRow(panel,2,true);
		
		// by default, specify a "border" attribute
		String attrName = "borderThickness";
		String strokeList = CommonMessages.getString("StyleContent.BorderThickness");
		boolean isBorderSize = true;
		
		// For specific components (HRule, VRule), specify a "stroke width" attribute instead
		if(FormUtilities.isDerivedFrom(baseClass,"mx.controls.HRule") || FormUtilities.isDerivedFrom(baseClass,"mx.controls.VRule"))
		{
			attrName = "strokeWidth";
			strokeList = CommonMessages.getString("StyleContent.StrokeWidth");
			isBorderSize = false;
		}
		
		// -- Create border/stroke style combo
		ComboProperty style = new ComboProperty("borderStyle",CommonMessages.getString("StyleContent.BorderStyle"),FlexImageDatabase.get("C_StrokeStyle_md.png"));
		String defaultStyleVal = getDefaultValue(fModel, "borderStyle");
		style.setDefaultValue(defaultStyleVal);
		style.connect(row,fModel);
		style.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		
		GridData gData = new GridData(SWT.LEFT,SWT.CENTER,false,false);
		// Combo width is 55+32=87 on Mac OS X and 55+1=56 elsewhere.
		gData.widthHint = DEFAULT_FIELD_WIDTH + (NativeControl.isMacOSX() ? 32 : 1);
		style.setLayoutDataOnCombo(gData);
		
		fProperties.add(style);
		
		style.setEnabled(fModel.getAttributeByName("borderStyle") != null);
		
		// -- Create border / stroke combo
		ScaleProperty slider = new ScaleProperty(attrName,strokeList,FlexImageDatabase.get("C_StrokeSize_md.png"),0,20,1);
		// The scale is built with range arguments 0, 20, 1, and live update is turned off.
		slider.setPerformLiveUpdate(false);
		slider.setShouldDisplayLabel(false);
		slider.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		GridData tData = new GridData(SWT.LEFT,SWT.CENTER,false,false);
		tData.widthHint = DEFAULT_FIELD_WIDTH;
		slider.setLayoutDataOnText(tData);
		
		if(isBorderSize)
		{
			slider.setDefaultValue(getDefaultValue(fModel, "borderThickness"));
		}
		else
		{
			slider.setDefaultValue(getDefaultValue(fModel, "strokeWidth"));
		}

		slider.connect(row,fModel);
		
		// For borderThickness, the scale starts enabled only when borderStyle is "solid"; a
		// missing attribute or any other value disables it. For strokeWidth, no enabled state is
		// set here.
		if(isBorderSize)
		{
			AttributeItem xmlattr = fModel.getAttributeByName("borderStyle");
			if(xmlattr != null)
			{
				String sval = xmlattr.getStringValue();
				slider.setEnabled(sval != null && sval.equals("solid"));
			} else
				slider.setEnabled(false);
		}
		
		// The binding to borderStyle uses its default value and "solid" as the enable value,
		// matching the initial check above.
		slider.setBinding("borderStyle",defaultStyleVal);
		slider.setEnableValue("solid");
		fProperties.add(slider);
		
		int size = style.computeSize(SWT.DEFAULT,SWT.DEFAULT).y + 5;
		return size;
	}
	
	/**
	 * Fills one two-column row with border/stroke color, theme color, corner radius and alpha, in
	 * that order. Returns color height + 5 + corner height + alpha height + 5, plus a trailing 5.
	 */
	private int createBorderAlphaRows(final Composite panel, String baseClass)
	{
		int size = 0;
		// by default, specify a "border" attribute
		String attrName = "borderColor";
		String strokeList = CommonMessages.getString("StyleContent.BorderColor");
		boolean isBorder = true;
		
		// For specific components (HRule, VRule), specify a "stroke" attribute instead
		if(FormUtilities.isDerivedFrom(baseClass,"mx.controls.HRule") || FormUtilities.isDerivedFrom(baseClass,"mx.controls.VRule"))
		{
			attrName = "strokeColor";
			strokeList = CommonMessages.getString("StyleContent.StrokeColor");
			isBorder = false;
		}
		
		// For HRule/VRule subclasses the picker edits strokeColor instead of borderColor.
		Composite row = getRow(panel,2,true);
		
		// -- Create border / stroke color picker
		ColorProperty color = new ColorProperty(attrName,strokeList,FlexImageDatabase.get("C_ColorStroke_md.png"));
		color.connect(row,fModel);
		color.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
		
		if(isBorder)
			color.setEnabled(fModel.getAttributeByName("borderColor") != null);
		else
			color.setEnabled(fModel.getAttributeByName("strokeColor") != null);
		
		color.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		size += color.computeSize(SWT.DEFAULT,SWT.DEFAULT).y + 5;
		fProperties.add(color);
		
		// -- create theme color
		ColorProperty theme = new ColorProperty("themeColor",CommonMessages.getString("StyleContent.ThemeColor"),FlexImageDatabase.get("C_ColorRollover_md.png"));
		theme.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		theme.connect(row,fModel);
		theme.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
		theme.setEnabled(fModel.getAttributeByName("themeColor") != null);
		fProperties.add(theme);
				
		// -- Create rounded corner amount
		ScaleProperty corner = new ScaleProperty("cornerRadius",CommonMessages.getString("StyleContent.CornerRadius"),FlexImageDatabase.get("C_CornerRadius_md.png"),0,20,1);
		corner.setShouldDisplayLabel(false);
		corner.setPerformLiveUpdate(false);
		corner.setDefaultValue(getDefaultValue(fModel, "cornerRadius"));
		corner.connect(row,fModel);
		corner.setTextSize(DEFAULT_FIELD_WIDTH);

		corner.setEnabled(fModel.getAttributeByName("cornerRadius") != null);
		fProperties.add(corner);
		
		size += corner.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
		
		// -- Create alpha
		AlphaProperty alpha = new AlphaProperty("alpha",CommonMessages.getString("StyleContent.Alpha"),FlexImageDatabase.get("C_Alpha_md.png"));
		alpha.setDefaultValue(getDefaultValue(fModel, "alpha"));
		alpha.connect(row,fModel);
		alpha.setTextSize(DEFAULT_FIELD_WIDTH);
		fProperties.add(alpha);
		
		// Stores the corner control's width for the background and list rows that may follow.
		borderFirstColWidth = corner.computeSize(SWT.DEFAULT,SWT.DEFAULT).x;
		
		size += alpha.computeSize(SWT.DEFAULT,SWT.DEFAULT).y + 5;
		return size + 5;
	}
	
	/**
	 * This method creates fillColors / fillAlphas.
	 * @param panel The composite holding the rows
	 */
	private int createFillRowForSkinned(final Composite panel, String baseClass)
	{
		// Application subclasses bind to backgroundGradientColors/backgroundGradientAlphas. Other
		// classes pass empty attribute names, and only mx.containers.ApplicationControlBar
		// subclasses get false for the last constructor flag.
		GradientFills fillCA;
		
		if(FormUtilities.isDerivedFrom(baseClass,"mx.core.Application"))
		{
			fillCA = new GradientFills("backgroundGradientColors", "backgroundGradientAlphas", true, false);
		}
		else
		{
			boolean hasRoll = !(FormUtilities.isDerivedFrom(baseClass,"mx.containers.ApplicationControlBar"));
			fillCA = new GradientFills("", "", true, hasRoll);
		}
		
		fillCA.connect(getRow(panel,1,false),fModel);
		fProperties.add(fillCA);			
		// Returns the connected container's preferred height plus 5.
		return fillCA.getContainer().computeSize(SWT.DEFAULT,SWT.DEFAULT).y + 5;
	}
	
	/**
	 * Looks up the named attribute item and asks the model for that item's default value.
	 */
	static String getDefaultValue(IPropertiesModel model, String attrName) {
		return model.getDefaultValue(model.getAttributeByName(attrName));
	}
	
	/**
	 * Returns the height summed by the last createContent, or 0 before any build.
	 */
	public int getHeight()
	{
		return fSize;
	}

	/**
	 * Disposes the registered controls first, then the host, which also releases the current panel
	 * as its child.
	 */
	public void dispose()
	{
		for (Iterator it = fProperties.iterator();it.hasNext();)
		{
			((IProperty)it.next()).dispose();
		}
		fProperties.clear();
		if(fComposite != null)
			fComposite.dispose();
	}
}
