/*
 * Downloads a paged device catalog over HTTP and turns each complete device entry into a
 * VirtualDevice keyed by its display name. retrieveAndParse drives the loop. getStream requests
 * the page numbered by fCurrentPage and then advances that counter. parse reads the page's paging
 * attributes and its devices into shared fields. The loop stops once the reported page times the
 * page size covers the reported count. Entries whose name is already known to the supplied
 * preferences, or already collected in this run, are skipped, and getDevices returns what was
 * gathered.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.AbstractXMLModel;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents the <deviceLibrary> tag in a Device Library XML
 *
 */
public class DeviceLibraryXMLModel extends AbstractXMLModel {

	private static final String		ROOT_ELEMENT 				= "deviceLibrary";					//$NON-NLS-1$
	private static final String		ELEMENT_DEVICES 			= "devices";						//$NON-NLS-1$
	private static final String		ELEMENT_DEVICE				= "device";							//$NON-NLS-1$
	private static final String		ATTRIBUTE_ID				= "id";								//$NON-NLS-1$
	private static final String		ATTRIBUTE_COUNT				= "count";							//$NON-NLS-1$
	private static final String		ATTRIBUTE_PAGE_SIZE			= "pageSize";						//$NON-NLS-1$
	private static final String		ATTRIBUTE_PAGE				= "page";							//$NON-NLS-1$
	private static final String		ELEMENT_MANUFACTURER		= "manufacturer";					//$NON-NLS-1$
	private static final String		ELEMENT_MODEL				= "model";							//$NON-NLS-1$
	private static final String		ELEMENT_OS					= "os";								//$NON-NLS-1$
	private static final String		ELEMENT_DISPLAY				= "display";						//$NON-NLS-1$
	private static final String		ATTRIBUTE_DISPLAY_WIDTH		= "width";							//$NON-NLS-1$
	private static final String		ATTRIBUTE_DISPLAY_HEIGHT	= "height";							//$NON-NLS-1$
	private static final String		ATTRIBUTE_DISPLAY_DPI		= "dpi";							//$NON-NLS-1$
	private static final String		ELEMENT_FLASH				= "flash";							//$NON-NLS-1$
	private static final String		ELEMENT_AIR					= "air";							//$NON-NLS-1$
	private static final String		ELEMENT_CONTENT_TYPES		= "contentTypes";					//$NON-NLS-1$
	private static final String		ELEMENT_CONTENT_TYPE		= "contentType";					//$NON-NLS-1$
	private static final String		ELEMENT_SCREEN_MODES		= "screenModes";					//$NON-NLS-1$
	private static final String		ELEMENT_SCREEN_MODE			= "screenMode";						//$NON-NLS-1$
	private static final String		ATTRIBUTE_WIDTH				= "width";							//$NON-NLS-1$
	private static final String		ATTRIBUTE_HEIGHT			= "height";							//$NON-NLS-1$
	private static final String		ATTRIBUTE_ANGLE				= "angle";							//$NON-NLS-1$

	/**
	 * The request URL is built from these three parts followed by the current page number.
	 */
	private static final String		ODL_SEARCH_URL	= "http://devicelibrary.example/CS5.5/profiles/search?";    //$NON-NLS-1$
	private static final String		ODL_SEARCH_PARAMS	= "osName=Android&osVersion=2.2><&adobeCertified=true&";//$NON-NLS-1$
	private static final String		ODL_SEARCH_PAGE	= "&page=";							//$NON-NLS-1$
	private static final String		ODL_USER_AGENT = "Flash Builder 4.5";				//$NON-NLS-1$
	
	/**
	 * fPageSize, fPage and fCount are overwritten by each parsed page's devices attributes. If a
	 * page lacks one of them, the value from the previous page (or 0 before any page) stays.
	 */
	private int						fPageSize;
	private int						fPage;
	private int						fCount;
	private int						fCurrentPage;
	/**
	 * Set by cancelRetrieveAndParse, which may run while a page is being fetched or parsed, and
	 * read by the loop condition in retrieveAndParse.
	 */
	private boolean					fCanceledRetrieveAndParse;
	
	private Map<String, IVirtualDevice>			fDevices;

	private IDevicePreferencesWorkingCopy fPreferences;
	
	public DeviceLibraryXMLModel(IDevicePreferencesWorkingCopy preferences) {
		fPreferences = preferences;
	}
	
	/**
	 * Opens a connection to the Open Device Library server and
	 * retrieves and parses all the devices available there, page by page.
	 * @throws FileReadException 
	 */
	public void retrieveAndParse() throws FileReadException, DeviceRetrievalException {
		InputStream is;
		
		// Each call starts from an empty map and page 1, so devices from an earlier run are
		// discarded.
		fDevices = new HashMap<String, IVirtualDevice>();
		fCurrentPage = 1;
		
		// Worked example: with pageSize 20 and count 45, page 1 gives 20 and page 2 gives 40, both
		// below 45, while page 3 gives 60, so three requests are made. If a page omits all three
		// attributes they stay 0, and 0 >= 0 ends the loop after that page.
		do {
			// The flag is cleared at the start of each page, so a cancel only stops the loop if it
			// arrives while that page is being fetched or parsed.
			fCanceledRetrieveAndParse = false;
			is = getStream();
			if (is != null) {
				try {
					// A FileReadException from parse propagates out of retrieveAndParse. Only an
					// IOException raised by close is logged here.
					parse(is);
					is.close();
				} catch (IOException e) {
					GlobalLog.log(e.getMessage(), e);
				}
			} else {
				// A null stream, whether from a network error or a timeout, ends the whole
				// retrieval. Devices collected from earlier pages remain in the map.
				fCanceledRetrieveAndParse = true;
				throw new DeviceRetrievalException("Failed to retrieve devices from ADC ODL server."); //$NON-NLS-1$
			}
		} while(!(fPage * fPageSize >= fCount || fCanceledRetrieveAndParse));
	}
	
	public void cancelRetrieveAndParse() {
		fCanceledRetrieveAndParse = true;
	}
	
	private InputStream getStream() {
		URL url;
		URLConnection conn;
		InputStream is = null;
        BufferedReader in = null;

        try {
			// The page number comes from fCurrentPage, which starts at 1 in retrieveAndParse.
			url = new URL(ODL_SEARCH_URL + ODL_SEARCH_PARAMS + ODL_SEARCH_PAGE + fCurrentPage);
			conn = url.openConnection();
			conn.setRequestProperty("User-Agent", ODL_USER_AGENT); //$NON-NLS-1$
			// Connect and read timeouts are 20 seconds each. Any IOException here leaves the
			// stream null, which retrieveAndParse turns into a DeviceRetrievalException.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
		} catch (IOException e) {
		} finally {
        	if (in != null) {
        		try {
					in.close();
				} catch (IOException e) {
					GlobalLog.log(e.getMessage(), e);
				}
        	}
		}
		
		// The page counter advances even when the request failed.
		fCurrentPage++;
		
		return is;
	}
	
	protected void parse(InputStream is) throws FileReadException {
		//	Read the xml file...
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA into the surrounding text, so the getFirstChild reads below see
		// the whole text of an element.
		f.setCoalescing(true);
		try {
			// Do not resolve external entities or DTDs from the downloaded document
			f.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			f.setExpandEntityReferences(false);
			// The parsed document is kept in the inherited fDocument field, replacing the previous
			// page's document.
			fDocument = f.newDocumentBuilder().parse(is);
		} catch (SAXException ex) {
			throw new FileReadException(ex);
		} catch (IOException ex) {
			throw new FileReadException(ex);
		} catch (ParserConfigurationException ex) {
			throw new FileReadException(ex);
		}
		
		// Get the root element...
		Element fDeviceLibrary = getSingleElement(fDocument, ROOT_ELEMENT);	
		// A page without the root element adds no devices and leaves the paging fields unchanged.
		if (fDeviceLibrary == null)
			return;

		NodeList rootChildren = fDeviceLibrary.getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) { 
			Node devicesNode = rootChildren.item(i);
			if (devicesNode.getNodeName().equals(ELEMENT_DEVICES)) {
				NamedNodeMap namedChildren = devicesNode.getAttributes();
				Node child = namedChildren.getNamedItem(ATTRIBUTE_PAGE_SIZE);
				if (child != null) {
					// A non-numeric value throws NumberFormatException, which is not caught here
					// and so leaves both parse and retrieveAndParse.
					fPageSize = Integer.parseInt(child.getNodeValue());
				}
				child = namedChildren.getNamedItem(ATTRIBUTE_PAGE);
				if (child != null) {
					fPage = Integer.parseInt(child.getNodeValue());
				} 
				child = namedChildren.getNamedItem(ATTRIBUTE_COUNT);
				if (child != null) {
					fCount = Integer.parseInt(child.getNodeValue());
				} 
	
				NodeList deviceChildren = devicesNode.getChildNodes();
				for (int j = 0; j < deviceChildren.getLength(); j++) {
					try {
						Node deviceChild = deviceChildren.item(j);
						String deviceChildName = deviceChild.getNodeName();
						// Each device entry is handled inside its own try, so a failure in one
						// entry is logged and the remaining entries are still read.
						if (ELEMENT_DEVICE.equals(deviceChildName)) {
							String 	name = null;
							String 	id = null;
							IPlatform platform = null;
							// -1 marks a value the XML did not supply; the checks further down
							// treat -1 as absent.
							int 	fullScreenWidth = -1;
							int 	fullScreenHeight = -1;
							int		usableWidthPortrait = -1;
							int		usableHeightPortrait = -1;
							int		usableWidthLandscape = -1;
							int		usableHeightLandscape = -1;
							int		ppi = -1;
							
							String idString = ((Element)deviceChild).getAttribute(ATTRIBUTE_ID);
							Element manufacturer = getSingleElement((Element)deviceChild, ELEMENT_MANUFACTURER);
							Element model = getSingleElement((Element)deviceChild, ELEMENT_MODEL);
							Element os = getSingleElement((Element)deviceChild, ELEMENT_OS);
							Element display = getSingleElement((Element)deviceChild, ELEMENT_DISPLAY);
							// An air element is preferred, and the flash element is used only when
							// no air element exists.
							Element flashRuntime = getSingleElement((Element)deviceChild, ELEMENT_AIR);
							if (flashRuntime == null) {
								flashRuntime = getSingleElement((Element)deviceChild, ELEMENT_FLASH);
							}
							if (flashRuntime != null) {
								Element contentTypes = getSingleElement(flashRuntime, ELEMENT_CONTENT_TYPES);
								if (contentTypes != null) {
									Element contentType = getSingleElement(contentTypes, ELEMENT_CONTENT_TYPE);
									if (contentType != null) {
										// screenModes is looked up under contentTypes, beside
										// contentType, and is only read when a contentType child
										// is present.
										Element screenModes = getSingleElement(contentTypes, ELEMENT_SCREEN_MODES);
										if (screenModes != null) {
											NodeList manner = screenModes.getChildNodes();
											for (int y = 0; y < manner.getLength(); y++) {
												Node screenMode = manner.item(y);
												if (ELEMENT_SCREEN_MODE.equals(screenMode.getNodeName())) {
													String w = ((Element) screenMode).getAttribute(ATTRIBUTE_WIDTH);
													String h = ((Element) screenMode).getAttribute(ATTRIBUTE_HEIGHT);
													String angle = ((Element) screenMode).getAttribute(ATTRIBUTE_ANGLE);
													// Angle "0" fills the portrait size, and "90" or
													// "-90" fills the landscape size; other angles are
													// ignored. A later screen mode with the same angle
													// overwrites an earlier one. getAttribute returns an
													// empty string for a missing attribute, so a missing
													// angle matches none of these.
													if (angle != null) {
														if (w != null && w.length() > 0) {
															if (angle.equals("0")) { //$NON-NLS-1$
																usableWidthPortrait = Integer.parseInt(w);
															} else if (angle.equals("90") || angle.equals("-90")) { //$NON-NLS-1$ //$NON-NLS-2$
																usableWidthLandscape = Integer.parseInt(w);
															}
														}
														if (h != null && h.length() > 0) {
															if (angle.equals("0")) { //$NON-NLS-1$
																usableHeightPortrait = Integer.parseInt(h);
															} else if (angle.equals("90") || angle.equals("-90")) { //$NON-NLS-1$ //$NON-NLS-2$
																usableHeightLandscape = Integer.parseInt(h);
															}
														}
													}
												}
											}
										}
									}
								}
							}
							
							String osName = null;
							String manuName = null;
							String modelName = null;
							if (os != null && os.getFirstChild() != null) {
								osName = os.getFirstChild().getNodeValue();
							}
							if (manufacturer != null && manufacturer.getFirstChild() != null) {
								manuName = manufacturer.getFirstChild().getNodeValue();
							}
							if (model != null && model.getFirstChild() != null) {
								modelName = model.getFirstChild().getNodeValue();
							}
							if (manuName != null && modelName != null) {
								// For example, manufacturer "Acme" and model "X1" give the name
								// "Acme X1". Without both parts, name stays null and the device is
								// dropped below.
								name = manuName + " " + modelName; //$NON-NLS-1$
							}
							if (osName != null) {
								IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
								for (IPlatform p : platforms) {
									// The first platform whose short name appears anywhere in the
									// OS text, ignoring case, wins. The order of getPlatforms
									// therefore decides when several platforms match.
									if (osName.toLowerCase().contains(p.getShortName().toLowerCase())) {
										platform = p;
										break;
									}
								}
							}
							if (display != null) {
								String width = display.getAttribute(ATTRIBUTE_DISPLAY_WIDTH);
								String height = display.getAttribute(ATTRIBUTE_DISPLAY_HEIGHT);
								String dpi = display.getAttribute(ATTRIBUTE_DISPLAY_DPI);
								if (width != null && width.length() > 0) {
									fullScreenWidth = Integer.parseInt(width);
								}
								if (height != null && height.length() > 0) {
									fullScreenHeight = Integer.parseInt(height);
								}
								if (dpi != null && dpi.length() > 0) {
									ppi = Integer.parseInt(dpi);
								}
							}
							
							// Make sure we don't already have the item in the preferences.
							if (platform != null && name != null &&
									fullScreenWidth > -1 && fullScreenHeight > -1 &&
									fPreferences.getItem(name) == null &&
									fDevices.get(name) == null) {
								
								// Reaching here requires a platform, a name, both full-screen
								// sizes, and a name that is new to both the preferences and this
								// run. Because of the map check, the first entry seen with a given
								// name wins.
								Pair<Integer, Integer> fullSize = new Pair<Integer, Integer>(fullScreenWidth, fullScreenHeight);
								Pair<Integer, Integer> usableSizePortrait = null;
								if (usableWidthPortrait > -1 && usableHeightPortrait > -1) {
									usableSizePortrait = new Pair<Integer, Integer>(usableWidthPortrait, usableHeightPortrait);
								}
								Pair<Integer, Integer> usableSizeLandscape = null;
								if (usableWidthLandscape > -1 && usableHeightLandscape > -1) {
									usableSizeLandscape = new Pair<Integer, Integer>(usableWidthLandscape, usableHeightLandscape);
								}
								// getAttribute returns an empty string rather than null for an
								// absent attribute, so id is set even when the device has no id.
								if (idString != null) {
									id = idString;  
								}
								if (id != null) {
									// A device is stored only with a positive dpi and both
									// portrait and landscape usable sizes; an entry missing any of
									// these is dropped without logging.
									if (platform != null
											&& fullSize != null
											&& ppi > 0
											&& usableSizePortrait != null
											&& usableSizeLandscape != null) {
										VirtualDevice newDevice = new VirtualDevice(name, platform,
												fullSize, usableSizePortrait,
												usableSizeLandscape, ppi, id,
												true, usableSizePortrait == null || usableSizeLandscape == null);
										// Keyed by display name, matching the duplicate check
										// above.
										fDevices.put(name, newDevice);
									}
								}
							}
						}
					} catch (Exception ex) {
						// This catches per-entry failures such as a non-numeric width or a
						// non-element node cast to Element.
						GlobalLog.log(ex.getLocalizedMessage(), ex);
					}
				}
			}
		}
	}

	/**
	 * Thrown by retrieveAndParse when a page cannot be fetched. As a non-static inner class, each
	 * instance is tied to a model instance.
	 */
	public class DeviceRetrievalException extends Exception {

		private static final long serialVersionUID = 1L;

		public DeviceRetrievalException(String message) {
			super(message);
		}
        
    }

	/**
	 * fDevices is created only by retrieveAndParse, so that must run first. The array follows
	 * HashMap iteration order, not download order.
	 */
	public IVirtualDevice[] getDevices() {
		return fDevices.values().toArray(new IVirtualDevice[fDevices.values().size()]);
	}
	
}
