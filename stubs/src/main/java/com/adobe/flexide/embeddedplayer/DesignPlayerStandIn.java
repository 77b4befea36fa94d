/* Stand-in for the embedded player running the design-time application (a renderer, not available
 * here): draws nothing; keeps what the design view sends and answers its calls. Compiled with the
 * program: it extends the program's ExternalPlayer, and its package moves into the embedded player's
 * folder bundle. */
package com.adobe.flexide.embeddedplayer;

import com.adobe.flexide.playerview.PlayerCaller;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the embedded player running the design-time application (the player is a renderer
 * that is not available here). It draws nothing. It keeps the items, properties, styles and the
 * selection that the design view sends, answers the design-view calls from them, and makes the
 * calls back to the host that the design-time application makes when it has loaded, loaded a
 * library or finished an update, so that the program's own code (selection, properties, states,
 * constraints, undo) runs and edits the MXML source.
 */
public class DesignPlayerStandIn extends ExternalPlayer
{
	/** An item created in the stand-in player. */
	public static class Item
	{
		public final String id;
		public final String type;
		public String parentID;
		public final Map<String, String> properties = new LinkedHashMap<String, String>();
		public final Map<String, String> styles = new LinkedHashMap<String, String>();
		public final List<String> children = new ArrayList<String>();

		Item(String inID, String inType, String inParentID)
		{
			id = inID;
			type = inType;
			parentID = inParentID;
		}
	}

	// calls that create an item and return its id, with the index of the parent id argument (-1: none)
	private static final Map<String, Integer> ourCreatingCalls = new HashMap<String, Integer>();
	static
	{
		ourCreatingCalls.put("addItemToContainer", 1); //$NON-NLS-1$
		ourCreatingCalls.put("addDataToItem", 1); //$NON-NLS-1$
		ourCreatingCalls.put("addInlineFactory", 0); //$NON-NLS-1$
		ourCreatingCalls.put("addInlineComponentBlock", 0); //$NON-NLS-1$
		ourCreatingCalls.put("addNamedComponentBlock", -1); //$NON-NLS-1$
		ourCreatingCalls.put("addStyleBlock", 1); //$NON-NLS-1$
		ourCreatingCalls.put("addCustomCompStyleBlock", 1); //$NON-NLS-1$
		ourCreatingCalls.put("addMainAppStyleBlock", -1); //$NON-NLS-1$
		ourCreatingCalls.put("beginItem", 2); //$NON-NLS-1$
		ourCreatingCalls.put("addItem", 2); //$NON-NLS-1$
		ourCreatingCalls.put("beginRootItem", -1); //$NON-NLS-1$
		ourCreatingCalls.put("beginArrayProperty", 1); //$NON-NLS-1$
		ourCreatingCalls.put("beginVectorProperty", 1); //$NON-NLS-1$
		ourCreatingCalls.put("addObjectProperty", 1); //$NON-NLS-1$
		ourCreatingCalls.put("addValueItem", -1); //$NON-NLS-1$
		ourCreatingCalls.put("addXMLData", -1); //$NON-NLS-1$
	}

	// calls that change the items, after which the design view reports it has updated
	private static final String[] ourUpdatingCalls = { "addItemToContainer", "addDataToItem", "deleteItem", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		"deleteConstraintItem", "updateItem", "refreshStyles", "setRootViewSize", "completeInlineFactory" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final Pattern ourAttributePattern = Pattern.compile("([\\w:.\\-]+)\\s*=\\s*\"([^\"]*)\""); //$NON-NLS-1$

	private final IPlayerHost myHost;
	private final Map<String, Item> myItems = new LinkedHashMap<String, Item>();
	private final List<String> mySelection = new ArrayList<String>();
	private final List<String> myCalls = new ArrayList<String>();
	private final Map<String, List<List<Object>>> myArguments = new HashMap<String, List<List<Object>>>();
	private int myNextID = 0;
	private String myMode = "0"; //$NON-NLS-1$
	private double myZoom = 1.0;
	private float myRootWidth = 0;
	private float myRootHeight = 0;
	private boolean myErrorState = false;
	private String myErrorMessage = ""; //$NON-NLS-1$
	private boolean myUpdatePending = false;
	private String myMovie;

	public DesignPlayerStandIn(long inViewRef, IPlayerHost inPlayerHost, int inOptions)
	{
		super(inViewRef, inPlayerHost, inOptions);
		myHost = inPlayerHost;
	}

	/**
	 * Loads the design-time application. As the application does once it is running, the host is
	 * told the design view is initialized (the style view of the CSS design page, from its own
	 * folder, tells it under its own name).
	 */
	@Override
	public int loadMovie(String inMovieUrl)
	{
		myMovie = inMovieUrl;
		callHostLater(new File(inMovieUrl).getName().equals("StyleViewSwf") ? "styleViewInitialized" : "designViewInitialized"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return 0;
	}

	public String getMovie()
	{
		return myMovie;
	}

	@Override
	public int destroy()
	{
		myItems.clear();
		mySelection.clear();
		return super.destroy();
	}

	@Override
	public long getStageForViewID(String inViewID, long inParent)
	{
		return getStageViewID();
	}

	@Override
	public void retargetEvent(long inOwlStageInstance)
	{
	}

	@Override
	public String callFunction2(String inRequest)
	{
		List<Object> args = new ArrayList<Object>();
		String name = PlayerCaller.parseInvocation(inRequest, args);
		if (name == null)
			return "<undefined/>"; //$NON-NLS-1$
		myCalls.add(name);
		if (!myArguments.containsKey(name))
			myArguments.put(name, new ArrayList<List<Object>>());
		myArguments.get(name).add(args);
		Object result = answer(name, args);
		for (String updating : ourUpdatingCalls)
		{
			if (updating.equals(name))
			{
				designViewUpdated();
				break;
			}
		}
		return result == null ? "<undefined/>" : PlayerCaller.encodeValue(result); //$NON-NLS-1$
	}

	/** The names of the calls made so far, oldest first. */
	public List<String> getCalls()
	{
		return myCalls;
	}

	/** The arguments of each call of that name made so far, oldest first (null when there was none). */
	public List<List<Object>> getArguments(String inName)
	{
		return myArguments.get(inName);
	}

	public Item getItem(String inID)
	{
		return myItems.get(inID);
	}

	public Map<String, Item> getItems()
	{
		return myItems;
	}

	public List<String> getSelection()
	{
		return mySelection;
	}

	private Object answer(String inName, List<Object> inArgs)
	{
		if (ourCreatingCalls.containsKey(inName))
		{
			int parentIndex = ourCreatingCalls.get(inName);
			String parentID = parentIndex >= 0 ? arg(inArgs, parentIndex) : ""; //$NON-NLS-1$
			Item item = createItem(arg(inArgs, 0), parentID);
			// the init object is the first argument after the parent holding an <obj ...> text
			for (int i = parentIndex + 1; i >= 1 && i < inArgs.size(); i++)
			{
				String value = arg(inArgs, i);
				if (value.startsWith("<obj")) //$NON-NLS-1$
				{
					readInitObject(item, value);
					break;
				}
			}
			return item.id;
		}

		if (inName.equals("deleteItem") || inName.equals("deleteConstraintItem")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			deleteItem(arg(inArgs, 0));
			return null;
		}
		if (inName.equals("updateItem")) //$NON-NLS-1$
		{
			Item item = myItems.get(arg(inArgs, 0));
			if (item != null)
				readInitObject(item, arg(inArgs, 1));
			return null;
		}
		if (inName.equals("setItemProperty") || inName.equals("setItemStyle")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			Item item = myItems.get(arg(inArgs, 0));
			if (item != null)
				(inName.equals("setItemStyle") ? item.styles : item.properties).put(arg(inArgs, 1), arg(inArgs, 2)); //$NON-NLS-1$
			return null;
		}
		if (inName.equals("resetItemProperty") || inName.equals("resetItemStyle")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			Item item = myItems.get(arg(inArgs, 0));
			if (item != null)
				(inName.equals("resetItemStyle") ? item.styles : item.properties).remove(arg(inArgs, 1)); //$NON-NLS-1$
			return null;
		}
		if (inName.equals("moveItem")) //$NON-NLS-1$
		{
			Item item = myItems.get(arg(inArgs, 0));
			if (item != null)
			{
				Item oldParent = myItems.get(item.parentID);
				if (oldParent != null)
					oldParent.children.remove(item.id);
				item.parentID = arg(inArgs, 1);
				Item newParent = myItems.get(item.parentID);
				if (newParent != null)
					newParent.children.add(item.id);
			}
			return null;
		}

		// selection
		if (inName.equals("selectItems")) //$NON-NLS-1$
		{
			for (Object id : inArgs)
			{
				String itemID = String.valueOf(id);
				if (myItems.containsKey(itemID) && !mySelection.contains(itemID))
					mySelection.add(itemID);
			}
			return null;
		}
		if (inName.equals("setSelectedItems")) //$NON-NLS-1$
		{
			mySelection.clear();
			for (int i = 1; i < inArgs.size(); i++)
			{
				String itemID = arg(inArgs, i);
				if (myItems.containsKey(itemID))
					mySelection.add(itemID);
			}
			return null;
		}
		if (inName.equals("deselectItems")) //$NON-NLS-1$
		{
			for (Object id : inArgs)
				mySelection.remove(String.valueOf(id));
			return null;
		}
		if (inName.equals("clearSelection")) //$NON-NLS-1$
		{
			mySelection.clear();
			return null;
		}
		if (inName.equals("getSelectedItems")) //$NON-NLS-1$
			return join(mySelection);
		if (inName.equals("isSelected")) //$NON-NLS-1$
			return Boolean.valueOf(mySelection.contains(arg(inArgs, 0)));
		if (inName.equals("getSelectionBounds")) //$NON-NLS-1$
		{
			if (mySelection.isEmpty())
				return "undefined,undefined,undefined,undefined"; //$NON-NLS-1$
			float[] bounds = null;
			for (String id : mySelection)
			{
				float[] b = getBounds(myItems.get(id));
				if (bounds == null)
					bounds = b;
				else
				{
					float right = Math.max(bounds[0] + bounds[2], b[0] + b[2]);
					float bottom = Math.max(bounds[1] + bounds[3], b[1] + b[3]);
					bounds[0] = Math.min(bounds[0], b[0]);
					bounds[1] = Math.min(bounds[1], b[1]);
					bounds[2] = right - bounds[0];
					bounds[3] = bottom - bounds[1];
				}
			}
			return boundsString(bounds);
		}

		// item queries
		if (inName.startsWith("get") && inName.endsWith("Bounds")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// the item's own x, y, width and height; anything that is no item has no size
			return boundsString(getBounds(myItems.get(arg(inArgs, 0))));
		}
		if (inName.equals("getItemWidthHeight") || inName.equals("getItemLocalSize") //$NON-NLS-1$ //$NON-NLS-2$
				|| inName.equals("getItemMeasuredSize") || inName.equals("getNaturalSize") //$NON-NLS-1$ //$NON-NLS-2$
				|| inName.equals("getManualWidthHeight") || inName.equals("getMinimumWidthHeight")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			float[] b = getBounds(myItems.get(arg(inArgs, 0)));
			return PlayerCaller.formatNumber(b[2]) + "," + PlayerCaller.formatNumber(b[3]); //$NON-NLS-1$
		}
		if (inName.equals("getItemXY") || inName.equals("getItemOrigin") || inName.equals("getItemGlobalRealXY")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			float[] b = getBounds(myItems.get(arg(inArgs, 0)));
			return PlayerCaller.formatNumber(b[0]) + "," + PlayerCaller.formatNumber(b[1]); //$NON-NLS-1$
		}
		if (inName.equals("getItemViewMetrics")) //$NON-NLS-1$
			return "0,0,0,0"; //$NON-NLS-1$
		if (inName.equals("getItemProperty") || inName.equals("getItemStyle")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			Item item = myItems.get(arg(inArgs, 0));
			if (item == null)
				return ""; //$NON-NLS-1$
			String value = (inName.equals("getItemStyle") ? item.styles : item.properties).get(arg(inArgs, 1)); //$NON-NLS-1$
			return value == null ? "" : value; //$NON-NLS-1$
		}
		if (inName.equals("getItemParent")) //$NON-NLS-1$
		{
			Item item = myItems.get(arg(inArgs, 0));
			return item == null || item.parentID == null ? "" : item.parentID; //$NON-NLS-1$
		}
		if (inName.equals("getGlobalPoint")) //$NON-NLS-1$
		{
			float[] b = getBounds(myItems.get(arg(inArgs, 0)));
			return PlayerCaller.formatNumber(b[0] + number(arg(inArgs, 1))) + "," //$NON-NLS-1$
				+ PlayerCaller.formatNumber(b[1] + number(arg(inArgs, 2)));
		}
		if (inName.equals("isNavigator")) //$NON-NLS-1$
		{
			Item item = myItems.get(arg(inArgs, 0));
			return Boolean.valueOf(item != null && (item.type.endsWith("ViewStack") || item.type.endsWith("TabNavigator") //$NON-NLS-1$ //$NON-NLS-2$
				|| item.type.endsWith("Accordion"))); //$NON-NLS-1$
		}
		if (inName.equals("_dumpComponent")) //$NON-NLS-1$
		{
			Item item = myItems.get(arg(inArgs, 0));
			return item == null ? "" : item.type + " " + item.properties + " " + item.styles; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// view and modes
		if (inName.equals("getRootSize") || inName.equals("getRootWidthHeight")) //$NON-NLS-1$ //$NON-NLS-2$
			return PlayerCaller.formatNumber(myRootWidth) + "," + PlayerCaller.formatNumber(myRootHeight); //$NON-NLS-1$
		if (inName.equals("setRootViewSize")) //$NON-NLS-1$
		{
			myRootWidth = number(arg(inArgs, 0));
			myRootHeight = number(arg(inArgs, 1));
			return PlayerCaller.formatNumber(Math.max(myRootWidth, number(arg(inArgs, 2)))) + "," //$NON-NLS-1$
				+ PlayerCaller.formatNumber(Math.max(myRootHeight, number(arg(inArgs, 3))));
		}
		if (inName.equals("setMode") || inName.equals("changeMode")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			myMode = arg(inArgs, 0);
			return null;
		}
		if (inName.equals("getMode") || inName.equals("_getMode")) //$NON-NLS-1$ //$NON-NLS-2$
			return myMode;
		if (inName.equals("zoomIn")) //$NON-NLS-1$
		{
			myZoom = number(arg(inArgs, 0)) / 100.0;
			return null;
		}
		if (inName.equals("setZoom")) //$NON-NLS-1$
		{
			myZoom = number(arg(inArgs, inArgs.size() - 1));
			return null;
		}
		if (inName.equals("getZoom")) //$NON-NLS-1$
			return PlayerCaller.formatNumber(myZoom);
		if (inName.equals("showErrorState")) //$NON-NLS-1$
		{
			myErrorState = true;
			myErrorMessage = arg(inArgs, 0);
			return null;
		}
		if (inName.equals("clearErrorState")) //$NON-NLS-1$
		{
			myErrorState = false;
			myErrorMessage = ""; //$NON-NLS-1$
			return null;
		}
		if (inName.equals("isInErrorState")) //$NON-NLS-1$
			return Boolean.valueOf(myErrorState);
		if (inName.equals("expandContainers")) //$NON-NLS-1$
			return Boolean.valueOf(arg(inArgs, 0));
		if (inName.equals("getInsertPosition")) //$NON-NLS-1$
			return "-1"; //$NON-NLS-1$
		if (inName.equals("trackDragInsert")) //$NON-NLS-1$
			return Boolean.TRUE;
		if (inName.equals("isDragMoveOrInsertInProgress") || inName.equals("_isLayoutInProgress") //$NON-NLS-1$ //$NON-NLS-2$
				|| inName.equals("isFontEmbedded") || inName.equals("evaluateMediaQuery") //$NON-NLS-1$ //$NON-NLS-2$
				|| inName.equals("isEffectPlaying")) //$NON-NLS-1$
			return Boolean.FALSE;
		if (inName.equals("areAllTasksCompleted")) //$NON-NLS-1$
			return Boolean.TRUE;
		if (inName.equals("getMediaAttributes")) //$NON-NLS-1$
			return "160,desktop"; //$NON-NLS-1$
		if (inName.equals("getClassifiedDPI")) //$NON-NLS-1$
			return arg(inArgs, 0);
		if (inName.equals("getChildIndex")) //$NON-NLS-1$
		{
			Item parent = myItems.get(arg(inArgs, 0));
			return parent == null ? "-1" : String.valueOf(parent.children.indexOf(arg(inArgs, 1))); //$NON-NLS-1$
		}

		// loading
		if (inName.equals("loadSwf") || inName.equals("loadSWF")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String path = arg(inArgs, 0);
			String error = new File(path).exists() ? "" : "File not found: " + path; //$NON-NLS-1$ //$NON-NLS-2$
			callHostLater(inName.equals("loadSWF") ? "SWFLoaded" : "swfLoaded", error); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return ""; //$NON-NLS-1$
		}
		if (inName.equals("setGeneratedAssetsSWFLocation") || inName.equals("setGeneratedAssetsSWFPath")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			callHostLater("embeddedAssetsSwfLoaded"); //$NON-NLS-1$
			return null;
		}
		if (inName.equals("loadStyleDeclarations")) //$NON-NLS-1$
		{
			callHostLater("runtimeStylesLoaded", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		if (inName.equals("listenForItemUpdateComplete")) //$NON-NLS-1$
		{
			callHostLater("itemUpdateComplete", arg(inArgs, 0)); //$NON-NLS-1$
			return null;
		}
		if (inName.equals("listenForUpdateComplete")) //$NON-NLS-1$
		{
			callHostLater("updateComplete"); //$NON-NLS-1$
			return null;
		}

		// everything else (display options, mouse and keyboard input, drag feedback...) has no
		// answer: nothing is drawn
		return null;
	}

	public boolean isInErrorState()
	{
		return myErrorState;
	}

	public String getErrorMessage()
	{
		return myErrorMessage;
	}

	private Item createItem(String inType, String inParentID)
	{
		String id = "dv" + (++myNextID); //$NON-NLS-1$
		Item item = new Item(id, inType, inParentID);
		myItems.put(id, item);
		Item parent = myItems.get(inParentID);
		if (parent != null)
			parent.children.add(id);
		return item;
	}

	private void deleteItem(String inID)
	{
		Item item = myItems.remove(inID);
		if (item == null)
			return;
		mySelection.remove(inID);
		Item parent = myItems.get(item.parentID);
		if (parent != null)
			parent.children.remove(inID);
		for (String child : new ArrayList<String>(item.children))
			deleteItem(child);
	}

	/**
	 * Reads the attributes of an init object such as
	 * <code>&lt;obj label:String="OK" x:Number="10"&gt;&lt;_styles color:uint="red"/&gt;&lt;/obj&gt;</code>
	 * (each name carries its format after a colon; the item keeps the plain names).
	 */
	private static void readInitObject(Item ioItem, String inInitObject)
	{
		int stylesStart = inInitObject.indexOf("<_styles"); //$NON-NLS-1$
		String properties = stylesStart < 0 ? inInitObject : inInitObject.substring(0, stylesStart);
		readAttributes(properties, ioItem.properties);
		if (stylesStart >= 0)
		{
			int stylesEnd = inInitObject.indexOf('>', stylesStart);
			readAttributes(inInitObject.substring(stylesStart, stylesEnd < 0 ? inInitObject.length() : stylesEnd), ioItem.styles);
		}
	}

	private static void readAttributes(String inText, Map<String, String> ioValues)
	{
		Matcher matcher = ourAttributePattern.matcher(inText);
		while (matcher.find())
		{
			String name = matcher.group(1);
			int colon = name.indexOf(':');
			ioValues.put(colon < 0 ? name : name.substring(0, colon), PlayerCaller.unescapeXML(matcher.group(2)));
		}
	}

	private static float[] getBounds(Item inItem)
	{
		float[] bounds = new float[4];
		if (inItem != null)
		{
			bounds[0] = number(inItem.properties.get("x")); //$NON-NLS-1$
			bounds[1] = number(inItem.properties.get("y")); //$NON-NLS-1$
			bounds[2] = number(inItem.properties.get("width")); //$NON-NLS-1$
			bounds[3] = number(inItem.properties.get("height")); //$NON-NLS-1$
		}
		return bounds;
	}

	private static String boundsString(float[] inBounds)
	{
		return PlayerCaller.formatNumber(inBounds[0]) + "," + PlayerCaller.formatNumber(inBounds[1]) + "," //$NON-NLS-1$ //$NON-NLS-2$
			+ PlayerCaller.formatNumber(inBounds[2]) + "," + PlayerCaller.formatNumber(inBounds[3]); //$NON-NLS-1$
	}

	private static float number(String inValue)
	{
		if (inValue == null)
			return 0;
		try
		{
			return Float.parseFloat(inValue.trim());
		}
		catch (NumberFormatException e)
		{
			// percentages, bindings and such have no fixed size here
			return 0;
		}
	}

	private static String arg(List<Object> inArgs, int inIndex)
	{
		if (inIndex < 0 || inIndex >= inArgs.size() || inArgs.get(inIndex) == null)
			return ""; //$NON-NLS-1$
		Object value = inArgs.get(inIndex);
		if (value instanceof Double)
			return PlayerCaller.formatNumber(((Double)value).doubleValue());
		return value.toString();
	}

	private static String join(List<String> inValues)
	{
		StringBuilder buffer = new StringBuilder();
		for (String value : inValues)
		{
			if (buffer.length() > 0)
				buffer.append(',');
			buffer.append(value);
		}
		return buffer.toString();
	}

	/**
	 * After the items changed, the design view reports once (for all changes made before it gets
	 * to run) that its update is complete.
	 */
	private void designViewUpdated()
	{
		if (myUpdatePending)
			return;
		myUpdatePending = true;
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				myUpdatePending = false;
				callHost("designViewComplete"); //$NON-NLS-1$
			}
		});
	}

	private void callHostLater(final String inFunctionName, final String... inArgs)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				callHost(inFunctionName, inArgs);
			}
		});
	}

	/**
	 * Calls the host as the design-time application does, and returns the host's answer.
	 */
	public String callHost(String inFunctionName, String... inArgs)
	{
		if (myHost == null)
			return null;
		return myHost.callFunction(PlayerCaller.callInvocation(inFunctionName, inArgs));
	}
}
