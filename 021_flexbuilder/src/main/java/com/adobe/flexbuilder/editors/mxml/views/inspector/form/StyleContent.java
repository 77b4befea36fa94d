/*
 * Builds the style section of an MXML property inspector as SWT rows of style editors for text,
 * border, alpha and fill. It picks which rows to show from the selection's base class and from the
 * attributes the properties model exposes. createContent rebuilds the page on each call: it
 * disposes the previous editors, builds a fresh page inside a reused StackLayout host, swaps it in
 * and records the summed row heights that getHeight reports. Every editor is connected to the
 * shared IPropertiesModel and kept in fProperties for disposal, and getDefaultValue supplies
 * defaults from code-model Inspectable metadata or from the design editor. Two private linked
 * editor classes let a master and a follower control edit the two entries of one array attribute
 * such as fillColors.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.editors.mxml.ui.controls.SliderValueFormatter;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ButtonBarProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ColorProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ComboProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.IProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.ScaleProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.StaticListProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.StyleProperty;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * createContent may run many times on one instance. The host composite and its StackLayout are
 * created once, while the editors and the visible page are rebuilt on every call.
 */
public class StyleContent implements ISectionContent
{
	/**
	 * Host whose StackLayout shows one page at a time. It is created on the first createContent
	 * call and kept after that; only its top control is replaced.
	 */
	private Composite fComposite;

	/**
	 * Pixel height of the page last built, summed from the heights the row builders return. It is
	 * 0 when the page is left empty for a non-visual component.
	 */
	private int fSize = 0;
	private IPropertiesModel fModel;
	/**
	 * Every IProperty created for the current page. The list is disposed and cleared at the start
	 * of the next createContent and in dispose, so each new editor must be added here or it
	 * outlives its page.
	 */
	private ArrayList fProperties = new ArrayList();
	private ArrayList fSeperators = new ArrayList();

	public Composite createContent(Composite inParent, IPropertiesModel inModel)
	{
		fModel = inModel;

		// Editors from the previous build are disposed first, because every call creates a
		// complete new set bound to inModel.
		Iterator it = fProperties.iterator();
		while (it.hasNext())
		{
			IProperty p = (IProperty) it.next();
			p.dispose();
		}
		fProperties.clear();

		if (fComposite == null)
		{
			fComposite = new Composite(inParent, SWT.NONE);
			StackLayout layout = new StackLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			fComposite.setLayout(layout);
		}

		int size = 0;
		Composite composite = null;

		// The selection's common base class is used when the model has one. Otherwise the
		// displayed tag name is mapped to a class name through FormUtilities.
		String baseClassName = inModel.getDisplayClassName();

		String baseClass = inModel.getCommonBaseClass();
		if (baseClass != null)
			baseClassName = baseClass;
		else baseClassName = FormUtilities.getClassForTag(baseClassName);

		boolean projectExists = false;
		// The project lookup holds the code-model lock, and only whether a project exists is kept.
		// The active page's project is tried first, then the lookup without a page.
		synchronized(CMFactory.getLockObject())
		{
			IProject project = EditorUtility.getActiveCodeModelProject(MXMLPlugin
					.getDefault().getWorkbench().getActiveWorkbenchWindow()
					.getActivePage(), false);
			if (project == null)
				project = EditorUtility.getActiveCodeModelProject(false);
			projectExists = (project != null);
		}
		
		// A new page is created on every call. It becomes the top control at the end, after the
		// old one is disposed.
		composite = new Composite(fComposite, SWT.NONE);

		// non-visual components get an empty section when a project exists
		if (!FormUtilities.isVisualComponent(baseClassName) && projectExists)
		{
			// With a project present, a non-visual component gets an empty, unlaid-out page and a
			// height of 0.
			fSize = 0;
		}
		else
		{
			GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			composite.setLayout(layout);
			
			// The style-name and text rows are left out for classes derived from
			// mx.controls.SWFLoader.
			if (!FormUtilities.isDerivedFrom(baseClassName, "mx.controls.SWFLoader"))
				size += createFontStyleRow(composite);

			Divider divider = new Divider(composite, FormMessages.getString("StyleContent.BorderAlphaHeader"));
			divider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			size += divider.computeSize(-1, -1).y;

			// A skinned look is assumed for containers and for horizontal or vertical rules whose
			// model exposes neither fillAlphas nor fillColors. Application-derived classes are
			// then forced back to false.
			boolean hasSkin = (FormUtilities.isDerivedFrom(baseClassName, "mx.core.Container")
					|| FormUtilities.isDerivedFrom(baseClassName, "mx.controls.HRule") || FormUtilities.isDerivedFrom(
					baseClassName, "mx.controls.VRule"))
					&& fModel.getAttributeByName("fillAlphas") == null && fModel.getAttributeByName("fillColors") == null;
			boolean isApplication = FormUtilities.isDerivedFrom(baseClassName, "mx.core.Application");
			
			if (isApplication)
				hasSkin = false;

			// The border style and thickness row appears for skinned classes, or for any class
			// whose model exposes borderThickness.
			if (hasSkin || fModel.getAttributeByName("borderThickness") != null)
				size += createBGBorderRow(composite, baseClassName);

			// The border or stroke color, theme color, corner radius and alpha rows are added in
			// every non-empty page.
			size += createBorderAlphaRows(composite, baseClassName);

			// handle fill row
			boolean isDataGrid = FormUtilities.isDerivedFrom(baseClassName, "mx.controls.DataGrid");
			// The gradient branch is taken for an unskinned class that lacks backgroundAlpha, has
			// fillAlphas, or is a data grid or application. Example: a button-like class exposing
			// fillAlphas and fillColors reaches the gradient rows.
			if (!hasSkin
					&& (fModel.getAttributeByName("backgroundAlpha") == null
							|| fModel.getAttributeByName("fillAlphas") != null || isDataGrid || isApplication))
			{
				// Gradient rows need both styles of one array pair, except that data grids and
				// applications get them regardless. Their attribute names are chosen in
				// createFillRowForSkinned.
				if (canHaveFillRowSkinned() || isDataGrid || isApplication)
				{
					Divider d = new Divider(composite, FormMessages.getString("StyleContent.FillHeader"));
					d.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					size += d.computeSize(-1, -1).y;

					size += createFillRowForSkinned(composite, baseClassName);
				}
			}
			else if (canHaveBGFillRow())
			{
				// This branch runs when the class is skinned, or when backgroundAlpha exists
				// without fillAlphas on a class other than a data grid or application. Example: a
				// container exposing backgroundColor and backgroundAlpha but no fill styles has
				// hasSkin true and gets this plain color and alpha row.
				Divider d = new Divider(composite, FormMessages.getString("StyleContent.FillHeader"));
				d.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				size += d.computeSize(-1, -1).y;

				size += createBGFillRow(composite);
			}

			fSize = size;
		}

		// The old page is disposed only after the new one is fully built. The new page then
		// becomes the top control, and layout() shows the switch.
		StackLayout stackLayout = (StackLayout) fComposite.getLayout();

		if (stackLayout.topControl != null)
			stackLayout.topControl.dispose();

		stackLayout.topControl = composite;

		fComposite.layout();
		return fComposite;
	}

	/**
	 * Adds one full-width row to the page with its own grid of numColumns columns, a 13-pixel side
	 * margin and no vertical margin. allowSpace widens the gap between columns from 5 to 20
	 * pixels.
	 */
	private Composite getRow(Composite composite, int numColumns, boolean allowSpace)
	{
		Composite row = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 13;
		layout.marginHeight = 0;
		layout.horizontalSpacing = allowSpace ? 20 : 5;
		row.setLayout(layout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		return row;
	}

	/**
	 * Adds the style-name picker, a text divider and the text controls: font family with bold and
	 * italic toggles, then font size, color and alignment toggles on one row. The returned height
	 * sums the picker, divider, family, size and color controls plus 5; the two button bars add
	 * nothing to it.
	 */
	private int createFontStyleRow(Composite composite)
	{
		int size = 0;
		Composite row = getRow(composite, 1, false);
		StyleProperty styleName = new StyleProperty("styleName", FormMessages.getString("StyleContent.StyleTitle"));
		styleName.connect(row, fModel);
		GridData sData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		// The combo is 207 pixels wide on Mac OS X and 172 elsewhere.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			sData.widthHint = 207;
		else
			sData.widthHint = 172;

		styleName.setLayoutDataOnCombo(sData);

		// The no-style choice is offered only when a single item is displayed, and is hidden when
		// several items are shown together.
		if (fModel.getDisplayItemCount() > 1)
			styleName.setDisplayNoStyle(false);
		else
			styleName.setDisplayNoStyle(true);

		fProperties.add(styleName);
		size += styleName.computeSize(-1, -1).y;

		Divider d = new Divider(composite, FormMessages.getString("StyleContent.TextHeader"));
		d.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		size += d.computeSize(-1, -1).y;

		row = getRow(composite, 2, false);
		String[] fonts = new String[]
		                            { FormMessages.getString("StyleContent.Ariel"),
				FormMessages.getString("StyleContent.TimesNewRoman"), FormMessages.getString("StyleContent.CourierNew"),
				FormMessages.getString("StyleContent.Georgia"), FormMessages.getString("StyleContent.Verdana") };
		// The family list holds five fixed font names from FormMessages, and the control is marked
		// editable.
		StaticListProperty fontFamily = new StaticListProperty("fontFamily", FormMessages
				.getString("StyleContent.FontFamily"), FlexImageDatabase.get("inspector/C_FontFace_md.png"), fonts);
		fontFamily.setIsEditable(true);
		fontFamily.setShouldDisplayLabel(false);
		GridData fData = new GridData(SWT.LEFT, SWT.CENTER, true, false);

		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			fData.widthHint = 183;
			fData.horizontalIndent = -2;
		}
		else
			fData.widthHint = 157;

		fontFamily.setLayoutDataOnCombo(fData);
		fontFamily.connect(row, fModel);
		// Each text control is disabled when the model lacks its attribute, so an unsupported
		// style cannot be edited.
		fontFamily.setIsEnabled(fModel.getAttributeByName("fontFamily") != null);
		fProperties.add(fontFamily);
		size += fontFamily.computeSize(-1, -1).y;

		ButtonBarProperty fontStyles = new ButtonBarProperty(row, 8, 1);
		// Each toggle pairs an attribute with the value it writes: bold for fontWeight and italic
		// for fontStyle, each with three images and a tooltip string.
		fontStyles.addToggleButton("fontWeight", "bold", FlexImageDatabase.get("inspector/C_Bold_md.png"), FlexImageDatabase
				.get("inspector/C_Bold_md_down.png"), FlexImageDatabase.get("inspector/C_Bold_md_D.png"), FormMessages
				.getString("StyleContent.bold"));
		fontStyles.addToggleButton("fontStyle", "italic", FlexImageDatabase.get("inspector/C_Italics_md.png"), FlexImageDatabase
				.get("inspector/C_Italics_md_down.png"), FlexImageDatabase.get("inspector/C_Italics_md_D.png"), FormMessages
				.getString("StyleContent.italic"));
		fontStyles.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// The whole bar is enabled from fontStyle alone, and that also governs the bold toggle.
		fontStyles.setEnabled(fModel.getAttributeByName("fontStyle") != null);

		fontStyles.connect(fModel);
		fProperties.add(fontStyles);

		row = getRow(composite, 3, false);
		// The font size slider runs from 6 to 36 in steps of 1.
		ScaleProperty fontSize = new ScaleProperty("fontSize", FormMessages.getString("StyleContent.FontSize"), FlexImageDatabase
				.get("inspector/C_FontSize_md.png"), 6, 36, 1);
		fontSize.setShouldDisplayLabel(false);
		
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			fontSize.setTextSize(32);
		else fontSize.setTextSize(25);
		
		fontSize.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		
		// The default is looked up before connect, so the property has it when it binds to the
		// model.
		fontSize.setDefaultValue(getDefaultValue(fModel, "fontSize"));
		fontSize.connect(row, fModel);
		fontSize.setIsEnabled(fModel.getAttributeByName("fontSize") != null);
		fProperties.add(fontSize);
		size += fontSize.computeSize(-1, -1).y;

		ColorProperty fontColor = new ColorProperty("color", FormMessages.getString("StyleContent.FontColor"), 2);
		fontColor.setShouldDisplayLabel(false);
		fontColor.connect(row, fModel);
		fontColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		fontColor.setEnabled(fModel.getAttributeByName("color") != null);
		fProperties.add(fontColor);
		size += fontColor.computeSize(-1, -1).y;

		ButtonBarProperty alignment = new ButtonBarProperty(row, 24, 1);
		// Three textAlign toggles that write left, center or right.
		alignment.addToggleButton("textAlign", "left", FlexImageDatabase.get("inspector/C_JustifyLeft_md.png"), FlexImageDatabase
				.get("inspector/C_JustifyLeft_md_down.png"), FlexImageDatabase.get("inspector/C_JustifyLeft_md_D.png"), FormMessages
				.getString("StyleContent.AlignLeft"));
		alignment.addToggleButton("textAlign", "center", FlexImageDatabase.get("inspector/C_JustifyCenter_md.png"), FlexImageDatabase
				.get("inspector/C_JustifyCenter_md_down.png"), FlexImageDatabase.get("inspector/C_JustifyCenter_md_D.png"), FormMessages
				.getString("StyleContent.AlignCenter"));
		alignment.addToggleButton("textAlign", "right", FlexImageDatabase.get("inspector/C_JustifyRight_md.png"), FlexImageDatabase
				.get("inspector/C_JustifyRight_md_down.png"), FlexImageDatabase.get("inspector/C_JustifyRight_md_D.png"), FormMessages
				.getString("StyleContent.AlignRight"));

		GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gridData.horizontalIndent = 12;
		alignment.setLayoutData(gridData);
		alignment.connect(composite, fModel);
		// Alignment is disabled when the displayed tag derives from mx.core.Container, which is
		// checked through the tag name rather than baseClassName. It is also disabled when the
		// model lacks textAlign.
		alignment.setEnabled(!FormUtilities.isTagDerivedFrom(fModel.getDisplayClassName(), "mx.core.Container")
				&& fModel.getAttributeByName("textAlign") != null);
		fProperties.add(alignment);

		// The extra 5 pixels cover the spacing after the text rows.
		return size + 5;
	}

	/**
	 * True only when the model exposes both backgroundColor and backgroundAlpha.
	 */
	private boolean canHaveBGFillRow()
	{
		if (fModel.getAttributeByName("backgroundColor") != null && fModel.getAttributeByName("backgroundAlpha") != null)
			return true;
		return false;
	}

	/**
	 * True when either array pair is fully exposed: fillAlphas with fillColors, or
	 * backgroundGradientColors with backgroundGradientAlphas.
	 */
	private boolean canHaveFillRowSkinned()
	{
		if ((fModel.getAttributeByName("fillAlphas") != null && fModel.getAttributeByName("fillColors") != null)
				|| (fModel.getAttributeByName("backgroundGradientColors") != null && fModel
						.getAttributeByName("backgroundGradientAlphas") != null))
			return true;
		return false;
	}

	private int createBGFillRow(Composite composite)
	{
		// One two-column row holds a background color picker and a 0 to 100 alpha slider whose
		// value is stored as a 0 to 1 double.
		Composite row = getRow(composite, 2, true);
		ColorProperty backgroundColor = new ColorProperty("backgroundColor", FormMessages.getString("StyleContent.BackgroundColor"),
				FlexImageDatabase.get("inspector/C_ColorFill_md.png"), 2);
		backgroundColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		backgroundColor.connect(row, fModel);
		backgroundColor.setEnabled(fModel.getAttributeByName("backgroundColor") != null);
		fProperties.add(backgroundColor);

		ScaleProperty backgroundAlpha = new ScaleProperty("backgroundAlpha",
				FormMessages.getString("StyleContent.BackgroundAlpha"),
				FlexImageDatabase.get("inspector/C_AlphaFill_md.png"), 0, 100, 1);
		
		backgroundAlpha.setValueFormatter(new SliderValueFormatter()
		{

			// Maps the 0..100 slider to the 0..1 alpha range: selection 75 gives 0.75, and 0.5
			// maps back to 50. The reverse path rounds to the nearest percent. The integer paths
			// are unused because the property is set as double.
			public double formatSelectionAsDouble(int selection)
			{
				return selection/100.0;
			}

			public int formatSelectionAsInt(int selection)
			{
				return 0;
			}

			public int formatDoubleForSelection(double newVal)
			{
				return (int)Math.round(newVal*100);
			}

			public int formatIntForSelection(int newVal)
			{
				return 0;
			}
			
		});
		
		backgroundAlpha.setIsDouble(true);
		backgroundAlpha.setPerformLiveUpdate(true);
		backgroundAlpha.setShouldDisplayLabel(false);
		// The default comes from getDefaultValue, so the slider can show the inherited alpha when
		// no value is set.
		backgroundAlpha.setDefaultValue(getDefaultValue(fModel, "backgroundAlpha"));
		backgroundAlpha.setTextSize(56);
		backgroundAlpha.connect(row, fModel);
		fProperties.add(backgroundAlpha);
		backgroundAlpha.setIsEnabled(fModel.getAttributeByName("backgroundAlpha") != null);

		// Only the slider's height plus 5 is counted for this row.
		return backgroundAlpha.computeSize(-1, -1).y + 5;
	}

	/**
	 * Builds the border style combo and the thickness slider, from 0 to 20, on one row. For
	 * horizontal or vertical rules the slider edits strokeWidth instead of borderThickness.
	 */
	private int createBGBorderRow(Composite composite, String className)
	{
		Composite row = getRow(composite, 2, true);

		String name = "borderThickness";
		String label = FormMessages.getString("StyleContent.BorderThickness");
		boolean isBorder = true;
		if (FormUtilities.isDerivedFrom(className, "mx.controls.HRule")
				|| FormUtilities.isDerivedFrom(className, "mx.controls.VRule"))
		{
			name = "strokeWidth";
			label = FormMessages.getString("StyleContent.StrokeWidth");
			isBorder = false;
		}

		// Lay out the border style widgets
		ComboProperty borderStyle = new ComboProperty("borderStyle", FormMessages.getString("StyleContent.BorderStyle"),
				FlexImageDatabase.get("inspector/C_StrokeStyle_md.png"));
		// The same default feeds both the combo and the slider's binding below.
		String defaultValue = getDefaultValue(fModel, "borderStyle");
		borderStyle.setDefaultValue(defaultValue);
		borderStyle.connect(row, fModel);
		borderStyle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// The combo is 57 pixels wide off Mac OS X and 84 on it.
		gridData.widthHint = 55 + (NativeControl.isMacOSX() ? 29 : 2);
		borderStyle.setLayoutDataOnCombo(gridData);
		fProperties.add(borderStyle);
		borderStyle.setIsEnabled(fModel.getAttributeByName("borderStyle") != null);

		// Lay out the border thickness widgets
		ScaleProperty borderSize = new ScaleProperty(name, label, FlexImageDatabase.get("inspector/C_StrokeSize_md.png"), 0, 20, 1);
		borderSize.setPerformLiveUpdate(false);
		borderSize.setShouldDisplayLabel(false);
		borderSize.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		GridData tData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		tData.widthHint = 55;
		borderSize.setLayoutDataOnText(tData);

		// The default is read under the same attribute name the slider edits.
		if(isBorder)
			borderSize.setDefaultValue(getDefaultValue(fModel, "borderThickness"));
		else borderSize.setDefaultValue(getDefaultValue(fModel, "strokeWidth"));
		borderSize.connect(row, fModel);

		// For a real border the thickness slider is enabled only while the current borderStyle
		// value is exactly solid, and it is disabled when there is no borderStyle attribute. Rules
		// skip this check.
		if (isBorder)
		{
			AttributeItem attributeByName = fModel.getAttributeByName("borderStyle");
			if (attributeByName != null)
			{
				String v = attributeByName.getStringValue();
				borderSize.setIsEnabled(v != null && v.equals("solid"));
			}
			else
				borderSize.setIsEnabled(false);
		}

		// The binding names borderStyle with the combo's default, and setEnableValue names solid,
		// which matches the enable rule above.
		borderSize.setBinding("borderStyle", defaultValue);
		borderSize.setEnableValue("solid");

		fProperties.add(borderSize);

		// Only the combo's height plus 5 is returned for this row.
		return borderStyle.computeSize(-1, -1).y + 5;
	}

	/**
	 * Adds two rows: border or stroke color with theme color, then corner radius (0 to 20) with
	 * alpha (0 to 100 on the slider). The height is the border color height plus 5, the radius
	 * height, the alpha height plus 5, and 5 more.
	 */
	private int createBorderAlphaRows(Composite composite, String baseClass)
	{
		int size = 0;

		String bcName = "borderColor";
		String bcLabel = FormMessages.getString("StyleContent.BorderColor");
		boolean isBorder = true;
		// Rules edit strokeColor instead of borderColor, and the enable check below follows the
		// same name.
		if (FormUtilities.isDerivedFrom(baseClass, "mx.controls.HRule")
				|| FormUtilities.isDerivedFrom(baseClass, "mx.controls.VRule"))
		{
			bcName = "strokeColor";
			bcLabel = FormMessages.getString("StyleContent.StrokeColor");
			isBorder = false;
		}

		Composite row = getRow(composite, 2, true);
		ColorProperty borderColor = new ColorProperty(bcName, bcLabel, FlexImageDatabase
				.get("inspector/C_ColorStroke_md.png"), 2);
		borderColor.connect(row, fModel);

		if (isBorder)
			borderColor.setEnabled(fModel.getAttributeByName("borderColor") != null);
		else borderColor.setEnabled(fModel.getAttributeByName("strokeColor") != null);

		borderColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		size += borderColor.computeSize(-1, -1).y + 5;
		fProperties.add(borderColor);

		ColorProperty themeColor = new ColorProperty("themeColor", FormMessages.getString("StyleContent.ThemeColor"), FlexImageDatabase
				.get("inspector/C_ColorRollover_md.png"), 2);
		themeColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		themeColor.connect(row, fModel);
		// themeColor is enabled for every class except those derived from mx.controls.Label,
		// whatever attributes the model exposes.
		themeColor.setEnabled(!FormUtilities.isDerivedFrom(baseClass, "mx.controls.Label"));
		fProperties.add(themeColor);

		row = getRow(composite, 2, true);
		// Corner radius slider from 0 to 20 in steps of 1, with a default from getDefaultValue.
		ScaleProperty radius = new ScaleProperty("cornerRadius", FormMessages.getString("StyleContent.CornerRadius"), FlexImageDatabase
				.get("inspector/C_CornerRadius_md.png"), 0, 20, 1);
		radius.setShouldDisplayLabel(false);
		radius.setPerformLiveUpdate(false);
		radius.setDefaultValue(getDefaultValue(fModel, "cornerRadius"));
		radius.connect(row, fModel);
		radius.setTextSize(55);
		radius.setIsEnabled(fModel.getAttributeByName("cornerRadius") != null);
		fProperties.add(radius);
		size += radius.computeSize(-1, -1).y;

		ScaleProperty alpha = new ScaleProperty("alpha", FormMessages.getString("StyleContent.Alpha"),
				FlexImageDatabase.get("inspector/C_Alpha_md.png"), 0, 100, 1);
		
		alpha.setValueFormatter(new SliderValueFormatter()
		{

			// Slider 0..100 maps to alpha 0..1, for example 40 gives 0.4. The reverse path
			// rounds to the nearest percent.
			public double formatSelectionAsDouble(int selection)
			{
				return selection/100.0;
			}

			public int formatSelectionAsInt(int selection)
			{
				return 0;
			}

			public int formatDoubleForSelection(double newVal)
			{
				return (int)Math.round(newVal*100);
			}

			public int formatIntForSelection(int newVal)
			{
				return 0;
			}
			
		});
		
		alpha.setIsDouble(true);
		alpha.setPerformLiveUpdate(true);
		alpha.setShouldDisplayLabel(false);
		alpha.setDefaultValue(getDefaultValue(fModel, "alpha"));
		alpha.setTextSize(55);
		alpha.connect(row, fModel);
		fProperties.add(alpha);
		size += alpha.computeSize(-1, -1).y + 5;

		return size + 5;
	}

	/**
	 * Builds two rows of linked controls over one color array and one alpha array. The first row
	 * holds the master color and master alpha, which edit entry 0; the second row holds the
	 * followers, which edit entry 1. The masters notify the followers, which are enabled when the
	 * master gains a value and cleared when it loses one.
	 */
	private int createFillRowForSkinned(Composite composite, String baseClass)
	{
		int size = 0;
		Composite row = getRow(composite, 2, true);

		String f1Name = "fillColors";
		String f1Label = FormMessages.getString("StyleContent.FillColors");
		String f2Label = FormMessages.getString("StyleContent.FillColors2");

		// Data grids edit alternatingItemColors and applications edit backgroundGradientColors. In
		// both cases one label is used for both color controls.
		if (FormUtilities.isDerivedFrom(baseClass, "mx.controls.DataGrid"))
		{
			f1Label = FormMessages.getString("StyleContent.AlternatingItemColors");
			f1Name = "alternatingItemColors";
			f2Label = f1Label;
		}
		else if (FormUtilities.isDerivedFrom(baseClass, "mx.core.Application"))
		{
			f1Label = FormMessages.getString("StyleContent.BackgroundGradientColors");
			f1Name = "backgroundGradientColors";
			f2Label = f1Label;
		}

		LinkedColorProperty fill1 = new LinkedColorProperty(f1Name, f1Label,
				FlexImageDatabase.get("inspector/C_ColorFill_md.png"), 2);
		fill1.setIsMaster(true);
		fill1.setShouldDisplayLabel(false);
		fill1.connect(row, fModel);

		// The master is enabled only when the model exposes the chosen color attribute.
		fill1.setEnabled(fModel.getAttributeByName(f1Name) != null);
		size += fill1.computeSize(-1, -1).y + 5;

		String f3Name = "fillAlphas";
		String f3Label = FormMessages.getString("StyleContent.FillAlphas");
		String f4Label = FormMessages.getString("StyleContent.FillAlphas2");

		// Only applications switch the alpha pair, to backgroundGradientAlphas; data grids keep
		// fillAlphas.
		if (FormUtilities.isDerivedFrom(baseClass, "mx.core.Application"))
		{
			f3Label = FormMessages.getString("StyleContent.BackgroundGradientAlphas");
			f3Name = "backgroundGradientAlphas";
			f4Label = f3Label;
		}

		LinkedScaleProperty fillAlphas1 = new LinkedScaleProperty(f3Name, f3Label, FlexImageDatabase
				.get("inspector/C_AlphaFill_md.png"), 0, 100, 1);
		fillAlphas1.setIsMaster(true);
		fillAlphas1.setShouldDisplayLabel(false);
		
		fillAlphas1.setValueFormatter(new SliderValueFormatter()
		{

			// Same 0 to 100 to 0 to 1 mapping as the alpha slider: selection 35 gives 0.35, and
			// 0.35 rounds back to 35. The int paths return 0.
			public double formatSelectionAsDouble(int selection)
			{
				return selection/100.0;
			}

			public int formatSelectionAsInt(int selection)
			{
				return 0;
			}

			public int formatDoubleForSelection(double newVal)
			{
				return (int)Math.round(newVal*100);
			}

			public int formatIntForSelection(int newVal)
			{
				return 0;
			}
			
		});
		fillAlphas1.setIsDouble(true);
		fillAlphas1.setPerformLiveUpdate(true);
		fillAlphas1.connect(row, fModel);

		fillAlphas1.setIsEnabled(fModel.getAttributeByName(f3Name) != null);
		fillAlphas1.setTextSize(56);

		row = getRow(composite, 2, true);

		// The follower uses the same attribute id as the master and edits the second entry.
		LinkedColorProperty fill2 = new LinkedColorProperty(f1Name, f2Label, FlexImageDatabase
				.get("inspector/C_GradientFill_md.png"), 2);
		fill2.setShouldDisplayLabel(false);
		fill2.connect(row, fModel);
		// The follower is registered only after both controls are connected. It starts disabled
		// when the master shows no color, and is enabled or cleared later through gainedValue and
		// lostValue.
		fill1.addLinkedPropertyNotifier(fill2);
		if (!fill1.hasValue())
		{
			fill2.setEnabled(false);
		}

		size += fill2.computeSize(-1, -1).y + 5;

		LinkedScaleProperty fillAlphas2 = new LinkedScaleProperty(f3Name, f4Label, FlexImageDatabase
				.get("inspector/C_GradientAlphaFill_md.png"), 0, 100, 1);

		fillAlphas2.setShouldDisplayLabel(false);
	
		
		fillAlphas2.setValueFormatter(new SliderValueFormatter()
		{

			// Follower alpha uses the same 0 to 100 to 0 to 1 mapping. Example: 0.8 gives
			// selection 80.
			public double formatSelectionAsDouble(int selection)
			{
				return selection/100.0;
			}

			public int formatSelectionAsInt(int selection)
			{
				return 0;
			}

			public int formatDoubleForSelection(double newVal)
			{
				return (int)Math.round(newVal*100);
			}

			public int formatIntForSelection(int newVal)
			{
				return 0;
			}
			
		});
		fillAlphas2.setIsDouble(true);
		fillAlphas2.setPerformLiveUpdate(true);
		fillAlphas2.connect(row, fModel);

		// The follower alpha is first enabled from the attribute, then disabled again when the
		// master alpha text is empty.
		fillAlphas2.setIsEnabled(fModel.getAttributeByName(f3Name) != null);
		fillAlphas1.addLinkedPropertyNotifier(fillAlphas2);
		fillAlphas2.setTextSize(56);
		if (!fillAlphas1.hasValue())
			fillAlphas2.setIsEnabled(false);

		// All four controls are added only at the end, so they are disposed with the rest on the
		// next rebuild.
		fProperties.add(fill1);
		fProperties.add(fill2);
		fProperties.add(fillAlphas1);
		fProperties.add(fillAlphas2);

		// Only the two color controls count toward the height, each plus 5, with 5 more added.
		return size + 5;
	}

	/**
	 * Get the default value of an attribute from either the code model
	 * or the design view.
	 */
	private String getDefaultValue(IPropertiesModel model, String attribute)
	{
		// The lookup tries these sources in order. First, for several items, Inspectable metadata
		// on a matching class member, or else the design editor's property or style. Next,
		// Inspectable metadata or the design editor's style from the tag information. Last, the
		// design editor's property value. It returns null when none applies.
		MXMLEditor editor = model.getMXMLEditor();
		MXMLDesignEditor dEditor = null;
		IComponentInstance cInst = null;
		if (editor != null)
		{
			dEditor = editor.getDesignEditor();
		}
		IMXMLItem selectedItem = model.getMySelectedItem();
		
		// All code-model queries run under the code-model lock. The project is found the same way
		// as in createContent.
		synchronized(CMFactory.getLockObject())
		{
			IProject project = EditorUtility.getActiveCodeModelProject(MXMLPlugin
					.getDefault().getWorkbench().getActiveWorkbenchWindow()
					.getActivePage(), false);
			if (project == null)
				project = EditorUtility.getActiveCodeModelProject(false);
			if (project != null)
			{
				IFlexDocument doc = EditorUtility.getActiveDocument();
				// Code-model defaults are looked up only when the active document is an MXML
				// document.
				if (doc instanceof MXMLDocument)
				{
					String className = "";
					
					// If just one item is selected, the tag name comes from the
					// model; otherwise the common base class is looked up.
					if (model.getDisplayItemCount() == 1)
					{
						className = model.getDisplayClassName();
					}
					else
					{
						// For several items, the common base class is looked up in the className
						// index and searched for a public, non-static variable named after the
						// attribute.
						IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className");
						
						String commonClass = model.getCommonBaseClass();
						IClass clazz = classIndex.getByQualifiedName(commonClass);
						if (clazz != null)
						{
							ASDefinitionFilter filter = new ASDefinitionFilter(ClassificationValue.VARIABLES, SearchScopeValue.ALL_SCOPES, AccessValue.PUBLIC, (IASNode) clazz);
							filter.setExcludedModifier("static");
							
							IDefinition foundDef = clazz.getMemberByName(attribute, filter);
							
							if (foundDef != null)
							{
								IMetaAttributes metas = foundDef.getMetaAttributes();
								if (metas != null)
								{
									IMetaAttribute meta = metas.getFirstMetaAttributeByName("Inspectable");
									if(meta != null)
									{
										// The Inspectable defaultValue is returned as written, or
										// null when the metadata has no defaultValue.
										return meta.getValue("defaultValue", null);
									}
									else{
										
										// A member without Inspectable metadata falls back to the
										// design editor's current property value for the selected
										// component.
										if (dEditor != null && selectedItem != null && (selectedItem instanceof IComponentInstance))
										{
											cInst = (IComponentInstance)selectedItem;
											String pValue = dEditor.getItemProperty(cInst, attribute);
											return pValue;
										}
										
									}
								}
								
							}
							else
							{
								// assume this is a style
								if (dEditor != null && selectedItem != null && (selectedItem instanceof IComponentInstance))
								{
									cInst = (IComponentInstance)selectedItem;
									String sValue = dEditor.getItemStyle(cInst, attribute);
									return sValue;
								}
							}
						}
						
					}
					
					// Reached for a single item, or for several items when the class search
					// returned nothing. In the second case className is still the empty initial
					// value.
					ITagInformationIndex tagInfoIndex = (ITagInformationIndex)project.getIndex("tagInfo");
					ITagInformation tagInfo = tagInfoIndex.getTagInformation(className, (MXMLDocument) doc);
					if (tagInfo != null)
					{
						ITagAttribute tagAttr = tagInfo.getTagAttribute(attribute);
						// Inspectable tag attributes give the defaultValue from their backing
						// variable's metadata.
						if (tagAttr instanceof ITagInspectableAttribute)
						{
							ITagInspectableAttribute tagInspectableAttr = (ITagInspectableAttribute) tagAttr;

							IVariable inspectableArg = tagInspectableAttr.getInspectable();
							if (inspectableArg != null)
							{
								IMetaAttributes metaAttrs = inspectableArg.getMetaAttributes();
								if (metaAttrs != null)
								{
									IMetaAttribute metaAttr = metaAttrs.getFirstMetaAttributeByName("Inspectable");
									if (metaAttr != null)
									{

										return metaAttr.getValue("defaultValue", null);
									}
								}
							}
						}
						else if (tagAttr instanceof ITagStyleAttribute)
						{
							// Style tag attributes take the value the design editor reports for
							// the selected component.
							if (dEditor != null && selectedItem != null && (selectedItem instanceof IComponentInstance))
							{
								cInst = (IComponentInstance)selectedItem;
								String sValue = dEditor.getItemStyle(cInst, attribute);
								return sValue;
							}
						}
					}
				}
			}
		}

		// Outside the lock, the last resort is the design editor's property value. The method
		// returns null without an editor, a design editor or a component selection.
		if (editor != null && dEditor != null && selectedItem != null && (selectedItem instanceof IComponentInstance))
		{
			cInst = (IComponentInstance)selectedItem;
			String pValue = dEditor.getItemProperty(cInst, attribute);
			return pValue;
		}
		return null;
	}

	public int getHeight()
	{
		// Height of the last build; 0 before any build and for empty pages.
		return fSize;
	}

	public void dispose()
	{
		// Disposes every tracked editor, then each label in fSeperators, then the host, which
		// takes the current page with it.
		Iterator it = fProperties.iterator();
		while (it.hasNext())
		{
			IProperty p = (IProperty) it.next();
			p.dispose();
		}
		fProperties.clear();

		for (int i = 0; i < fSeperators.size(); i++)
		{
			Label l = (Label) fSeperators.get(i);
			l.dispose();
		}

		if (fComposite != null)
			fComposite.dispose();
	}

	/**
	 * Callbacks a master linked control sends to its followers: gainedValue carries the master's
	 * new non-empty value, and lostValue is sent when the master is cleared.
	 */
	private interface LinkedPropertyNotifier
	{
		public void gainedValue(String value);

		public void lostValue();
	}

	/**
	 * Color control bound to one entry of an array attribute such as fillColors. The master edits
	 * entry 0; a follower edits entry 1, or entry 0 when the array holds one value.
	 */
	private class LinkedColorProperty extends ColorProperty implements LinkedPropertyNotifier
	{
		private boolean fIsMaster = false;
		/**
		 * Followers notified after each color change. It is set to null in dispose, which stops
		 * notifications.
		 */
		private ArrayList fListeners = new ArrayList();

		public LinkedColorProperty(String inID, String inLabel)
		{
			super(inID, inLabel);
		}

		public LinkedColorProperty(String inID, String inLabel, Image inImage, int style)
		{
			super(inID, inLabel, inImage, style);
		}

		public LinkedColorProperty(String inID, String inLabel, int style)
		{
			super(inID, inLabel, style);
		}

		public void addLinkedPropertyNotifier(LinkedPropertyNotifier aListener)
		{
			fListeners.add(aListener);
		}

		public void removeLinkedPropertyNotifier(LinkedPropertyNotifier aListener)
		{
			fListeners.remove(aListener);
		}

		public void setIsMaster(boolean aMaster)
		{
			fIsMaster = aMaster;
		}

		public boolean hasValue()
		{
			// True when the color chooser currently holds a value.
			return fChooser.hasValue();
		}

		public void colorChanged(String inColor)
		{

			// The array is re-read from the model on each change, so the entry this control does
			// not own keeps its stored value. Example: the master sets 0x112233 on a stored single
			// value 0xFFFFFF. The array is duplicated, giving [0x112233, 0x112233].
			String[] strings = parse(fModel.getAttributeByName(getId()).getStringValue());

			if (fIsMaster)
			{
				if (strings != null)
				{
					strings[0] = inColor;
					if (strings.length < 2)
					{
						strings = new String[2];
						strings[0] = inColor;
						strings[1] = inColor;
					}
				}
			}
			else
			{
				// A follower keeps entry 0 and writes entry 1, using entry 0 again when inColor is
				// null. Example: [0xFF0000, 0x0000FF] with inColor 0x00FF00 gives [0xFF0000,
				// 0x00FF00].
				if (!fIsMaster && strings.length > 0)
				{
					String temp = strings[0];

					strings = new String[2];
					strings[0] = temp;

					strings[1] = inColor == null ? temp : inColor;
				}
			}

			String newVal = assemble(strings);
			updateAttribute(newVal);

			// This null check lets a change that arrives after dispose skip notifying the
			// followers.
			if (fListeners != null)
			{
				for (Iterator it = fListeners.iterator(); it.hasNext();)
				{
					// The test is on inColor, so every follower gets the same call. next() is
					// called once in each branch, which advances one listener per pass.
					if (inColor != null && !inColor.equals(""))
						((LinkedPropertyNotifier) it.next()).gainedValue(inColor);
					else ((LinkedPropertyNotifier) it.next()).lostValue();
				}
			}
		}

		/**
		 * Joins the entries back into an attribute value. An empty first entry gives an empty
		 * string and a single entry gives itself. Two entries with a non-empty second give "[a,
		 * b]", and an empty second gives just the first. Example: ["0xFF0000", ""] gives
		 * "0xFF0000".
		 */
		private String assemble(String[] strings)
		{
			if (strings[0] != null && !strings[0].equals(""))
			{
				if (strings.length == 1)
				{
					return strings[0];
				}
				else if (strings.length > 1 && strings[1].length() > 0)
				{
					StringBuffer sb = new StringBuffer("[");
					return sb.append(strings[0]).append(", ").append(strings[1])
							.append("]").toString();
				}
				else return strings[0];
			}
			else return "";
		}

		protected void initialize(AttributeItem aItem)
		{
			if (aItem != null)
			{
				// The item is kept before the value is parsed, and the chooser starts at this
				// control's own entry.
				this.fItem = aItem;

				String[] strings = parse(aItem.getStringValue());

				if (fIsMaster)
					fChooser.setInitialValue(strings[0]);
				else {
					// if it's not the master, the initial value should always be
					// the second value (if there is one) otherwise it should be
					// the one and only value
					if (strings.length > 1)
						fChooser.setInitialValue(strings[1]);
					else fChooser.setInitialValue(strings[0]);
				}
			}
		}

		/**
		 * Replaces the brackets with spaces, splits on commas and trims each piece. Example:
		 * "[#FF0000, #00FF00]" gives the entries #FF0000 and #00FF00.
		 */
		private String[] parse(String value)
		{
			String[] strings = new String[0];

			if (value != null)
			{
				// strip the brackets, then split on commas
				value = value.replace(']', ' ');
				value = value.replace('[', ' ');

				strings = value.split(",");

				for (int i = 0; i < strings.length; i++)
				{
					strings[i] = strings[i].trim();
				}

				// Splitting yields no pieces only when the value holds nothing but commas and
				// spaces. The stripped value is then used as both entries.
				if (strings.length == 0)
					strings = new String[]
					{ value, value };

			}
			else
			{
				// A null value becomes a single empty entry, so entry 0 can always be read.
				strings = new String[]
				{ "" };
			}
			return strings;
		}

		public void setValue(String value)
		{
			// The passed value is not used; the shown entry is re-read from the model's attribute
			// and trimmed.
			String[] strings = parse(fModel.getAttributeByName(getId()).getStringValue());

			if (fIsMaster)
				super.setValue(strings[0].trim());
			else {
				if (strings.length > 1)
					super.setValue(strings[1].trim());
				else super.setValue(strings[0].trim());
			}
		}

		public void gainedValue(String value)
		{
			// A follower is enabled when its master gets a value. It takes the master's value only
			// if it has none of its own.
			fChooser.setEnabled(true);
			if (!fChooser.hasValue())
				fChooser.setInitialValue(value);
		}

		public void lostValue()
		{
			// When the master is cleared, the follower is disabled and its chooser emptied.
			fChooser.setEnabled(false);
			fChooser.setInitialValue("");
		}

		public void dispose()
		{
			// The listeners are dropped before the parent's dispose runs.
			fListeners = null;
			super.dispose();
		}
	}

	/**
	 * Slider counterpart of LinkedColorProperty for alpha arrays such as fillAlphas. The text
	 * field holds this control's entry, and a change is written only when the mouse is released.
	 */
	private class LinkedScaleProperty extends ScaleProperty implements LinkedPropertyNotifier
	{
		private boolean fIsMaster = false;

		private ArrayList fListeners = new ArrayList();

		public LinkedScaleProperty(String inID, String inLabel, Image inImage, int min, int max, int inc)
		{
			super(inID, inLabel, inImage, min, max, inc);
		}

		public LinkedScaleProperty(String inID, String inLabel, int min, int max, int inc)
		{
			super(inID, inLabel, min, max, inc);
		}

		public void addLinkedPropertyNotifier(LinkedPropertyNotifier aListener)
		{
			fListeners.add(aListener);
		}

		public void removeLinkedPropertyNotifier(LinkedPropertyNotifier aListener)
		{
			fListeners.remove(aListener);
		}

		public void setIsMaster(boolean aMaster)
		{
			fIsMaster = aMaster;
		}

		public boolean hasValue()
		{
			// A value is present when the text field is not empty.
			return !fText.getText().equals("");
		}

		/**
		 * Moving the slider only mirrors it into the text field, as a 0 to 1 double for double
		 * sliders, for example 0.45. Nothing reaches the model until mouseUp calls updateValue.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			if (!e.widget.isDisposed())
			{
				if (fIsDouble)
				{
					if (!fText.isDisposed())
						fText.setText(String.valueOf(fScale.getSelectionAsDouble()));
				}
				else if (!fText.isDisposed())
					fText.setText(String.valueOf(fScale.getSelection()));
			}
		}

		/**
		 * The argument is not read; the text field is the source. Followers are notified before
		 * the attribute is written, the reverse of the color control's order.
		 */
		public void updateValue(String value)
		{
			String[] strings = parse(fModel.getAttributeByName(getId()).getStringValue());

			if (fIsMaster)
			{
				if (strings != null)
				{
					// Example: the master text 0.3 over a stored single value 1 gives [0.3, 0.3],
					// and "[0.3, 0.3]" is written.
					strings[0] = fText.getText();
					if (strings.length < 2)
					{
						strings = new String[2];
						strings[0] = fText.getText();
						strings[1] = fText.getText();
					}
				}
			}
			else
			{
				if (!fIsMaster && strings.length > 0)
				{
					// A follower keeps entry 0 and writes its text as entry 1. Example: [0.3, 1]
					// with text 0.6 gives "[0.3, 0.6]".
					String temp = strings[0];

					strings = new String[2];
					strings[0] = temp;
					strings[1] = fText.getText() == null ? temp : fText.getText();
				}
			}

			for (Iterator it = fListeners.iterator(); it.hasNext();)
			{
				// Non-empty text enables the followers, seeding any empty ones; empty text
				// disables and clears them.
				if (fText.getText() != null && !fText.getText().equals(""))
					((LinkedPropertyNotifier) it.next()).gainedValue(fText.getText());
				else ((LinkedPropertyNotifier) it.next()).lostValue();
			}

			String newVal = assemble(strings);
			updateAttribute(newVal);

		}

		/**
		 * Same joining rules as the color control: an empty first entry gives "", and two
		 * non-empty entries give "[a, b]".
		 */
		private String assemble(String[] strings)
		{

			if (strings[0] != null && !strings[0].equals(""))
			{
				if (strings.length == 1)
				{
					return strings[0];
				}
				else if (strings.length > 1 && strings[1].length() > 0)
				{
					StringBuffer sb = new StringBuffer("[");
					return sb.append(strings[0]).append(", ").append(strings[1])
							.append("]").toString();
				}
				else return strings[0];
			}
			else return "";
		}

		protected void initialize(AttributeItem aItem)
		{
			if (aItem != null)
			{
				this.fItem = aItem;
				
				// Example: the stored value "[0.2, 0.8]" shows 0.2 in the master and 0.8 in the
				// follower.
				String[] strings = parse(aItem.getStringValue());

				if (fIsMaster)
					fText.setText(strings[0]);
				else {
					// if it is not master, then second should be set if
					// there is a second.
					// if not the first and only one should be set
					if (strings.length > 1)
						fText.setText(strings[1]);
					else fText.setText(strings[0]);
				}
			}
		}

		/**
		 * Same bracket stripping, comma splitting and trimming as the color control. A null value
		 * gives one empty entry.
		 */
		private String[] parse(String value)
		{
			String[] strings = new String[0];

			if (value != null)
			{
				// strip the brackets, then split on commas
				value = value.replace(']', ' ');
				value = value.replace('[', ' ');
				strings = value.split(",");

				for (int i = 0; i < strings.length; i++)
				{
					strings[i] = strings[i].trim();
				}

				if (strings.length == 0)
					strings = new String[]
					{ value, value };
			}
			else
			{
				strings = new String[]
				{ "" };
			}

			return strings;
		}

		public void setValue(String value)
		{
			// The argument is ignored; the displayed entry is re-read from the model and trimmed.
			String[] strings = parse(fModel.getAttributeByName(getId()).getStringValue());

			if (fIsMaster)
				super.setValue(strings[0].trim());
			else {
				if (strings.length > 1)
					super.setValue(strings[1].trim());
				else super.setValue(strings[0].trim());
			}
		}

		public void gainedValue(String value)
		{
			// A follower is enabled when its master gains a value. Its text is seeded only while
			// empty, so an existing entry is kept.
			setIsEnabled(true);
			if (fText.getText().length() == 0)
			{
				fText.setText(value);
			}
		}

		public void lostValue()
		{
			// When the master is cleared, the follower is disabled and its text emptied.
			setIsEnabled(false);
			fText.setText("");
		}

		public void dispose()
		{
			// The listeners are cleared before the parent's dispose runs.
			fListeners = null;
			super.dispose();
		}

		public void mouseUp(MouseEvent e)
		{
			// Releasing the mouse commits the current text to the model and notifies followers.
			updateValue(fText.getText());
		}
	}
}
