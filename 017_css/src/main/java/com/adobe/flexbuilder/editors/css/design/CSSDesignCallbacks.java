package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.controls.colorpicker.ColorPicker;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.ui.dialogs.PreviewStyleForComponentDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

/**
 * Receives calls from the Flash design surface; each handler takes its values from an ArrayList of
 * strings in a fixed order.
 */
public class CSSDesignCallbacks
{
	private CSSDesignPart myCSSDesignPart;

	private CSSDesignEditor myCSSDesignEditor;

	/**
	 * Registers itself as a listener at once; dispose must be called to remove it.
	 */
	public CSSDesignCallbacks(CSSDesignPart cssEditor, CSSDesignEditor designEditor)
	{
		myCSSDesignPart = cssEditor;
		myCSSDesignEditor = designEditor;

		// register for design part callbacks
		myCSSDesignPart.addDesignListener(this);
	}
	
	public void dispose()
	{
		if (myCSSDesignPart != null)
		{
			// unregister
			myCSSDesignPart.removeDesignListener(this);
			// Only the design part is released; the design editor reference stays, so handlers
			// that use it must not run after dispose.
			myCSSDesignPart = null;
		}
	}
	
	/**
	 * Callback for when a style swf is loaded.
	 * 
	 * @param arguments
	 */
	public void styleViewInitialized(ArrayList arguments)
	{
		myCSSDesignPart.designSwfLoaded();
	}
	
	/**
	 * Callback for when a libraryPath style swf is loaded.
	 * 
	 * @param arguments
	 */
	public void libraryPathSwfsLoaded(ArrayList arguments)
	{
		myCSSDesignPart.libraryPathSwfsLoaded();
	}
	
	public void embeddedAssetsSwfLoaded(ArrayList arguments)
	{
		myCSSDesignPart.embeddedAssetsSwfLoaded();		
	}
	
	public void changeMode(ArrayList arguments)
	{
		myCSSDesignEditor.changeMode();
	}
	
	public void updateScaleGrid(ArrayList arguments)
	{
		myCSSDesignEditor.updateScaleGrid((String)arguments.get(0),(String)arguments.get(1));			
	}
	
	/**
	 * Update a single style property.
	 * 
	 * @param arguments
	 */
	public void updateStyle(ArrayList arguments)
	{
		myCSSDesignEditor.updateStyle((String)arguments.get(0), (String)arguments.get(1));
	}
	
	/**
	 * Callback for when a style property changes
	 * @param arguments
	 */
	public void updateStyles(ArrayList arguments)
	{
		// Values arrive as alternating name/value pairs, e.g. [color, red, top, 5] gives names
		// {color, top} and values {red, 5}; an odd trailing entry is ignored.
		int numStyles = arguments.size() / 2;
		String[] name = new String[numStyles];
		String[] value = new String[numStyles];
		
		for (int i = 0; i < numStyles; i++)
		{
			name[i] = (String) arguments.get(2*i);
			value[i] = (String) arguments.get(2 * i + 1);
		}
		
		myCSSDesignEditor.updateStyles(name, value);
	}

	/**
	 * Callback for when the scaleGrid mode is where we allow the user to edit 
	 * the scaling area
	 * @param arguments
	 */
	public void notifyEditScaleGridChange(ArrayList arguments)
	{
		// Only the exact string "true" turns scale grid editing on; any other value turns it off.
		myCSSDesignEditor.setEditScaleGrid(
				arguments.get(0).equals("true") );
	}
	
	/**
	 * Changes the preview component for a new one chosen by the user
	 * @param arguments
	 */
	public void changePreview(ArrayList arguments)
    {
    	IFlexEditor editor = EditorUtility.getActiveEditor();
		// Does nothing unless the active editor is a CSSEditor; any failure in the dialog is
		// printed and left there.
		if (editor instanceof CSSEditor )
    	{
			Shell s;
			try
			{
				s = CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
				PreviewStyleForComponentDialog dialog = new PreviewStyleForComponentDialog(s, editor);
        		dialog.setCurrentComponent(
        				(String) arguments.get( 0 ) );
        		if (dialog.open() == Dialog.OK)
        		{
        			String componentName = dialog.getComponentName();        			
					if (editor instanceof CSSEditor)
					{
			    		((CSSEditor) editor).setPreviewAsButton(componentName);
					}
					// The sample component changes only when the dialog is confirmed with OK.
					myCSSDesignEditor.changeSampleComponent(componentName);    				
        		}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}    			
    	}
    }
    
	/**
	 * Called whenever the user wants to change the background color of the 
	 * stage
	 * @param arguments
	 */
	public void changePreviewBackgroundColor(ArrayList arguments)
	{
    	IFlexEditor editor = EditorUtility.getActiveEditor();
		if (editor instanceof CSSEditor )
    	{
			Shell s;
			try
			{
				RGB rgb = ColorAttribute.makeRGBFromString((String) arguments.get(0));
				s = CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();

				ColorPicker picker = new ColorPicker(s, false);
				// The Flash player widget goes to the picker, which the picker may use for colour
				// sampling.
				Object obj = myCSSDesignPart.getFlashPlayerWidget();
				if (picker.open(rgb, obj))
				{
					RGB newRGB = picker.getColor();
					if (newRGB == null)
					{
						// If no colour comes back, a light grey of 221,221,221 is used instead.
						newRGB = new RGB(221,221,221);
					}
					((CSSEditor) editor).setPreviewBackgroundColor(newRGB);
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}    			
    	}
	}
	
	/**
	 * Changes the mouse cursor over the design callbacks window
	 * 
	 * @param arguments
	 */
	public void changeCursor(ArrayList arguments)
	{
		// Unlike the other handlers, this one checks the size first, so an empty list is ignored.
		if (arguments.size() > 0) {
			// get cursor type string
			myCSSDesignEditor.updateCursor((String) arguments.get(0));
		}
	}
	
	/**
	 * Zooms in on the stage image at the given (x,y) position
	 * @param arguments
	 */
	public void zoomIn(ArrayList arguments)
	{
		// Coordinates arrive as strings; a non-numeric value throws NumberFormatException to the
		// caller.
		myCSSDesignEditor.zoomIn(true, 
				Integer.parseInt((String) arguments.get(0)),
				Integer.parseInt((String) arguments.get(1)));
	}
	
	/**
	 * Zooms out on the stage image at the given (x,y) position
	 * @param arguments
	 */
	public void zoomOut(ArrayList arguments)
	{
		myCSSDesignEditor.zoomIn(false,
				Integer.parseInt((String) arguments.get(0)),
				Integer.parseInt((String) arguments.get(1)));
	}
	
	/**
	 * Callback for adjusting the host window by the given two values
	 * @param arguments
	 */
	public void adjustHostWindow(ArrayList arguments)
	{
		myCSSDesignEditor.adjustHostWindow(
				Integer.parseInt((String) arguments.get(0)),
				Integer.parseInt((String) arguments.get(1)));
	}
	
	/**
	 * If something goes wrong on the ActionScript side, a notification will 
	 * Be sent through this
	 * @param arguments
	 */
	public void reportInternalError(ArrayList arguments)
	{
		// Expects at least two entries and prints both to standard output.
		System.out.println(arguments.get(0));
		System.out.println(arguments.get(1) + "\n");
	}


	public String autoScroll(ArrayList arguments)
	{
		return myCSSDesignPart.autoScroll((String)arguments.get(0), (String)arguments.get(1));
	}
}
