package com.adobe.flexbuilder.project.ui.parameterui;

import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class UIUtilsBase {
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	
	/**
	 * Convenience for a left-aligned label; see createLabelWithStyle.
	 */
	public static Label createLabel(Composite parent, String labelString, int span) {
		return createLabelWithStyle(parent, SWT.LEFT, labelString, span);
	}
	
	/**
	 * Creates the label with the specified parent, style, and text
	 * 
	 * @param parent
	 *               Composite to contain the label.
	 * @param style
	 *               The style of the label.
	 * @param labelString
	 *               Text for the label.
	 * @param span
	 *               Horizontal Span for the label            
	 * @return Label
	 */
	public static Label createLabelWithStyle(Composite parent, int style, String labelString, int span) {
		Label label = new Label(parent, style);

		// The label grabs extra space in both directions while staying left-aligned and vertically
		// centred in its cell.
		GridData gridDataLabel2 = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		gridDataLabel2.horizontalSpan = span;
		label.setLayoutData(gridDataLabel2);
		label.setText(labelString);
		
		return label;
	}
	

	
	/**
	 * Greates an multi-line text fields.
	 * 
	 * @param parent
	 *            Containing composite
	 * @param data
	 *            Content for the text
	 * @param span
	 *            Horizontal Span
	 * @param editable
	 *            Whether editable
	 * @param widthHint
	 *            Width hint
	 * @param heightHint
	 *            height hint
	 * 
	 * @return A text field instance           
	 */
	public static Text createMultiLineText(Composite parent, String data, int span, boolean editable, int widthHint, int heightHint) {
		Text text = new Text(parent, SWT.BORDER  | SWT.MULTI | SWT.WRAP);

		// Unlike createTextWithStyle, this field does not grab extra space in either direction, so
		// its size comes from the hints or its content.
		GridData gridDataTF = new GridData(SWT.FILL,
				SWT.CENTER, false, false);
		gridDataTF.horizontalSpan = span;
		
		// A value of -1 keeps the GridData default width; any other value, including 0, is applied
		// as the hint.
		if( widthHint != -1) {
		    gridDataTF.widthHint = widthHint;
		}

		// As with the width, -1 leaves the default height in place.
		if( heightHint != -1) {
		    gridDataTF.heightHint = heightHint;
		}

		text.setLayoutData(gridDataTF);

		// A null data value shows an empty field rather than being passed to setText.
		text.setText((data != null) ? data : EMPTY_STRING); 
		text.setEditable(editable);
		return text;
	}
	
	/**
	 * Greates an single line text fields.
	 * 
	 * @param parent
	 *            Containing composite
	 * @param data
	 *            Content for the text
	 * @param span
	 *            Horizontal Span
	 * @param editable
	 *            Whether editable
	 * @param widthHint
	 *            Width hint 
	 * 
	 * @return A text field instance           
	 */	
	public static Text createText(Composite parent, String data, int span, boolean editable, int widthHint) {
		return createTextWithStyle(parent, SWT.BORDER, data, span, editable, widthHint);
	}
	
	
	/**
	 * Greates an single line text fields.
	 * 
	 * @param parent
	 *            Containing composite
	 * @param style
	 *            The style of the text field.
	 * @param data
	 *            Content for the text
	 * @param span
	 *            Horizontal Span
	 * @param editable
	 *            Whether editable
	 * @param widthHint
	 *            Width hint
	 *            
	 * @return A text field instance           
	 */	
	
	public static Text createTextWithStyle(Composite parent, int style, String data, int span, boolean editable, int widthHint) {
		Text text = null;

		text = new Text(parent, style);
		// Grabs excess horizontal and vertical space so the field stretches across its columns.
		GridData gridDataTF = new GridData(SWT.FILL,
				SWT.CENTER, true, true);
		gridDataTF.horizontalSpan = span;

		if( widthHint != -1) {
		    gridDataTF.widthHint = widthHint;
		}

		text.setLayoutData(gridDataTF);
		text.setText((data != null) ? data : EMPTY_STRING); 
		text.setEditable(editable);

		return text;
	}
	

	
	/**
	 * Creates the composite with the specified parent, style, and number of
	 * columns.
	 * 
	 * @param parent
	 *            to contain the composite
	 * @param style
	 *            of the composite
	 * @param numColums
	 *            in the composite
	 * @param verticalSpacing
	 *            in the composite
	 * @param horizontalSpacing
	 *            in the composite, -1 to keep the default
	 * @param horAlignemt
	 *            Horizontal alignment of the composite
	 * @param verticalAlignment
	 *            Vertical alignment of the composite     
	 * @param makeColumWidthEqual
	 *            Whether making column width equal                                    
	 * @return Composite
	 */
	public static Composite createComposite(Composite parent, int style,
			int numColums, int verticalSpacing, int horizontalSpacing, int horAlignemt, int verticalAlignment, boolean makeColumWidthEqual) {
		return createCompositeWithSpan(parent, style, numColums, verticalSpacing, horizontalSpacing, horAlignemt,
			verticalAlignment, makeColumWidthEqual, -1);
	}

	/**
	 * Same as createComposite but with a horizontal span; -1 keeps the default span of one column.
	 */
	public static Composite createCompositeWithSpan(Composite parent, int style,
				int numColums, int verticalSpacing, int horizontalSpacing, int horAlignemt, int verticalAlignment, 
				boolean makeColumWidthEqual, int span) {

		
		Composite composite = new Composite(parent, style);
		GridLayout gridLayout = new GridLayout(numColums, makeColumWidthEqual);
		gridLayout.verticalSpacing = verticalSpacing;
    
        // -1 keeps the GridLayout default horizontal spacing; vertical spacing is always
        // overwritten.
        if( horizontalSpacing != -1 ) {
			gridLayout.horizontalSpacing = horizontalSpacing;
        }

		GridData gd = new GridData(horAlignemt, verticalAlignment, true, true);
		if (span != -1) {
			gd.horizontalSpan = span;				
		}

		composite.setLayout(gridLayout);
		composite.setLayoutData(gd);
		return composite;
	}
	
	/**
	 * Creates the composite with the specified parent, style, and number of
	 * columns and specified margins.
	 * 
	 * @param parent
	 *            to contain the composite
	 * @param style
	 *            of the composite
	 * @param numColums
	 *            in the composite
	 * @param verticalSpacing
	 *            in the composite
	 * @param horAlignemt
	 *            Horizontal alignment of the composite
	 * @param verticalAlignment
	 *            Vertical alignment of the composite     
	 * @param makeColumWidthEqual
	 *            Whether making column width equal 
	 * @param margingTop
	 *            Top margin of the composite
	 * @param marginBottom
	 *            Bottom margin of the composite
	 * @param margingLeft
	 *             Left margin of the composite
	 * @param marginRight
	 *             Right margin of the composite                          
	 * @param span
	 *             Horizontal span, -1 to keep the default
	 * @return Composite
	 */
	public static Composite createCompositeWithMargin(Composite parent, int style,
			int numColums, int verticalSpacing, int horAlignemt, int verticalAlignment, boolean makeColumWidthEqual, 
			int margingTop, int marginBottom, int margingLeft, int marginRight, int span) {

		
		// Unlike createCompositeWithSpan, horizontal spacing stays at the layout default and all
		// four margins are always set.
		Composite composite = new Composite(parent, style);
		GridLayout gridLayout = new GridLayout(numColums, makeColumWidthEqual);
		gridLayout.verticalSpacing = verticalSpacing;
		gridLayout.marginTop = margingTop;
		gridLayout.marginBottom = marginBottom;
		gridLayout.marginLeft = margingLeft;
		gridLayout.marginRight = marginRight;		

		GridData gd = new GridData(horAlignemt, verticalAlignment, true, true);
		if (span != -1) {
			gd.horizontalSpan = span;				
		}

		composite.setLayout(gridLayout);
		composite.setLayoutData(gd);
		return composite;
	}	
	
	/**
	 * Creates a group for the UI
	 * 
	 * @param mainComposite
	 *            The parent composite
	 * @param groupTitle
	 *            group title
	 * @param numColumns
	 *            # of columns for the group
	 * @param verticalSpacing
	 *            vertical spacing
	 * @param horizontalSpacing
	 *            horizontal spacing (the group always uses 5)
	 * @param rightMargin
	 *            Right margin of the composite    
	 * @param horizonalAlignment :alignment aruguments     
	 * @return new Group Object
	 */
	public static Group createGroup(Composite mainComposite, String groupTitle, int numColumns, int verticalSpacing,  
			int horizontalSpacing, int rightMargin, int horizonalAlignment){
		
		// The horizontalSpacing argument is ignored here; the group always gets 5 and a span of 1,
		// so callers needing other values must use createGroupWithSpan.
		return createGroupWithSpan(mainComposite, groupTitle, numColumns, 1, verticalSpacing, 
				5, rightMargin, horizonalAlignment);
	}
	
	
	public static Group createGroupWithSpan(Composite mainComposite, String groupTitle, int numColumns, int span,  int verticalSpacing,  
			int horizontalSpacing, int rightMargin, int horizonalAlignment){

		Group fbGroup = new Group(mainComposite, SWT.BORDER);
		
		GridLayout gridLayout = new GridLayout(numColumns, false);
		gridLayout.verticalSpacing = verticalSpacing;
		gridLayout.horizontalSpacing = horizontalSpacing;
		gridLayout.marginRight = rightMargin;
		
		GridData gd = new GridData(horizonalAlignment, SWT.CENTER, true, true);
		if (span != -1) {
			gd.horizontalSpan = span;				
		}
		
		fbGroup.setLayout(gridLayout);
		fbGroup.setLayoutData(gd);
		
		// A null, empty or whitespace-only title leaves the group without a caption.
		if (groupTitle != null && groupTitle.trim().length() != 0)
			fbGroup.setText(groupTitle);
		
		
		return fbGroup;
	}
	
	public static Button createButton(Composite group, int style, int horAlignment, int span, String buttonLabel) {
		Button button = new Button(group, style);
		GridData gridDataTF = new GridData(horAlignment, SWT.CENTER,false, false);
		gridDataTF.horizontalSpan = span;
		button.setLayoutData(gridDataTF);
		button.setText( buttonLabel != null ? buttonLabel : ""); //$NON-NLS-1$
		return button;
	}

	public static Button createImageButton(Composite group, int style, int horAlignment, int span, Image image) {
		Button button = new Button(group, style);
		GridData gridDataTF = new GridData(horAlignment, SWT.CENTER,false, false);
		gridDataTF.horizontalSpan = span;
		button.setLayoutData(gridDataTF);
		// A null image leaves the button without one rather than clearing an image.
		if (image != null) 
		  button.setImage(image);
		// The fixed size is overridden by pack, which resizes the button to its preferred size;
		// the layout data then governs its placement.
		button.setSize(10,10);
    button.pack();
		return button;
	}

	public static Combo createComboBox(Composite locationComposite, int style, int horAlignment, int span, String buttonLabel) {
		Combo combo = new Combo(locationComposite, style);
		GridData gridDataTF = new GridData(horAlignment, SWT.CENTER,false, false);
		gridDataTF.horizontalSpan = span;
		combo.setLayoutData(gridDataTF);
		// The label text becomes the combo's initial text; null is shown as an empty string.
		combo.setText( buttonLabel != null ? buttonLabel : ""); //$NON-NLS-1$
		return combo;
	}
	
	public static boolean isMac() {
		// Compares the running OS string with the Mac OS X constant reported by the Eclipse
		// platform.
		return Platform.getOS().equals(Platform.OS_MACOSX); // $NON-NLS-1$
	}
	
	public static void showBackGround(Control control, int color, Shell shell) {
		// Uses a system colour from the shell's display, so the color argument must be one of the
		// SWT system colour constants; system colours are not disposed by callers.
		control.setBackground(shell.getDisplay().getSystemColor(color));
	}

    public static void addTraverseListener(Control control) {
        control.addTraverseListener(
          new TraverseListener() 
          {
              public void keyTraversed(TraverseEvent e) {
                  // Forces tab, arrow and return traversal to proceed even when the control would
                  // otherwise consume the key, so multi-line text fields still let focus move out;
                  // other traversal kinds keep their default.
                  if(e.detail == SWT.TRAVERSE_TAB_NEXT ||
                          e.detail == SWT.TRAVERSE_TAB_PREVIOUS ||
                          e.detail == SWT.TRAVERSE_ARROW_NEXT ||
                          e.detail == SWT.TRAVERSE_ARROW_PREVIOUS ||
                          e.detail == SWT.TRAVERSE_RETURN)
                      e.doit = true;
              }
          });
    }
    

    public static String getEdittedPackgeParameterShortName(String paramName) {

        // Only names whose trimmed form starts with the "FILE : " marker are shortened; null or
        // any other name is returned unchanged.
        if ( paramName != null && paramName.trim().indexOf("FILE : ") == 0 ) {
            // Removes every occurrence of the marker, not just the leading one, before treating
            // the rest as a path.
            String pathString = paramName.replace("FILE : ", "");
            Path path = new Path(pathString);
            if(path != null)
            {
                // Keeps the marker but reduces the path to its last segment, so "FILE : a/b/c.swf"
                // becomes "FILE : c.swf".
                return "FILE : " + path.lastSegment();
            }
            
        }
        
        return paramName;
    }
    
	public static Link createHelpLink(Composite appNameComposite, String message, final String urlString, boolean smallFont, int span) {
		Link requiredLink = new Link(appNameComposite,SWT.NONE);
		
		if( smallFont ) {
			FontData []fontDatas = requiredLink.getFont().getFontData();
			for( int i = 0; i < fontDatas.length; ++i ) {
				// Scales each font height to 90 percent with integer arithmetic, multiplying
				// before dividing; a height of 11 becomes 99/10 = 9, so small sizes drop by a
				// whole point.
				fontDatas[i].setHeight(fontDatas[i].getHeight() * 9/10);
			}
            // The new Font is created from the scaled data and is disposed together with the
            // link.
            final Font smallLinkFont = new Font(requiredLink.getDisplay(), fontDatas);
            requiredLink.setFont(smallLinkFont);
            requiredLink.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    smallLinkFont.dispose();
                }
            });
		}

		requiredLink.setText(message);
		GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
		if (span != -1) {
			gd.horizontalSpan = span;				
		}
		requiredLink.setLayoutData(gd);

		requiredLink.addSelectionListener(new SelectionListener() 
		{

			// Default selection is deliberately a no-op; only a normal click on the link opens the
			// URL.
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				try {
					// The URL is first passed through LocalizationUtil.localizeGoURL and then
					// opened in the external browser; a malformed result or a browser failure is
					// logged and the click does nothing else.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(
							new URL (LocalizationUtil.localizeGoURL(urlString)));
				} catch (PartInitException e1) {
					GlobalLog.log(null, e1);
				} catch (MalformedURLException e1) {
					GlobalLog.log(null, e1);
				}
			}
		});
		return requiredLink;
	}
}
