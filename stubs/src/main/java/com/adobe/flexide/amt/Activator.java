/* Stand-in for the licence manager plug-in com.adobe.flexide.amt (not in the tree and not served
 * anywhere): a plain stand-in that refuses every licence and knows no serial number; it sends no
 * deactivation, registration or update requests. */
package com.adobe.flexide.amt;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Entry to the licence manager (AMT) and to the product the program runs as.
 * <p>
 * The licence manager library is not part of this build: it is a plain stand-in that refuses
 * every licence (AMT_ObtainLicense answers LICENSE_REFUSED) and knows no serial number.
 * </p>
 */
public class Activator
{
	/** Product id of the standalone IDE. */
	public static final String FLEX_BUILDER_PRODUCT_ID = "com.adobe.flexbuilder.standalone.product"; //$NON-NLS-1$

	/** Product id of the design tool. */
	public static final String THERMO_PRODUCT_ID = "com.adobe.thermo.core.product"; //$NON-NLS-1$

	/** The answer of the licence manager when no licence is granted. */
	public static final int LICENSE_REFUSED = 2;

	private Activator()
	{
	}

	private static String getProductId()
	{
		IProduct product = Platform.getProduct();
		return product != null ? product.getId() : ""; //$NON-NLS-1$
	}

	/**
	 * @return whether the program runs as the design tool
	 */
	public static boolean isThermo()
	{
		return THERMO_PRODUCT_ID.equals(getProductId());
	}

	/**
	 * @return whether the program runs as the IDE (in any form)
	 */
	public static boolean isFlexBuilder()
	{
		return !isThermo();
	}

	/**
	 * @return whether the program runs as the standalone IDE product, not as plug-ins in another
	 *         Eclipse
	 */
	public static Boolean isFlexBuilderStandalone()
	{
		return Boolean.valueOf(FLEX_BUILDER_PRODUCT_ID.equals(getProductId()));
	}

	/**
	 * Initializes the licence manager; the stand-in has nothing to set up.
	 */
	public static void AMT_Initialize()
	{
	}

	/**
	 * Asks the licence manager for a licence of one of the given products.
	 * 
	 * @return the product action indicator; the stand-in always refuses (LICENSE_REFUSED)
	 */
	public static int AMT_ObtainLicense(String baseProduct, String premiumProduct, String phpProduct,
			int majorVersion, int minorVersion, boolean consoleAccess)
	{
		return LICENSE_REFUSED;
	}

	/**
	 * @return the serial number of the licence; the stand-in knows none
	 */
	public static String AMT_GetSerialNumber()
	{
		return ""; //$NON-NLS-1$
	}
}
