package com.adobe.flexbuilder.project.asn;

import com.adobe.flexbuilder.project.asn.charts.ChartsLicenseServiceImpl;
import com.adobe.flexbuilder.project.asn.flashbuilder4.FlashBuilder4LicenseServiceImpl;
import com.adobe.flexbuilder.project.asn.flexbuilder.FlexBuilderLicenseServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This bridge allows plug-ins to query which Flex products are licensed.
 * 
 */
public final class ASNBridge
{

    /**
     * Created lazily by getDefault(); nothing guards concurrent first calls.
     */
    private static ASNBridge fInstance = null;

    /**
     * Insertion order is kept, so getElements() lists Flex Builder first and Charts second.
     */
    private LinkedHashMap /* <FlexProduct, AbstractFlexLicenseServiceImpl> */licenseServices;

    /**
     * Listeners are called in the order they were added; adding one twice makes it get called
     * twice.
     */
    private ArrayList /* <ILicenseChangedListener> */licenseListeners = new ArrayList(3);

    /**
     * Singleton is provided, explicit constructor provided to ensure it is never called accidentally.
     */
    private ASNBridge()
    {
        // Each service loads its stored key and validates it during init(), so every lookup below
        // finds a ready service for both known products.
        licenseServices = new LinkedHashMap(2);
        AbstractFlexLicenseServiceImpl s1 = new FlexBuilderLicenseServiceImpl();
        s1.init();
        licenseServices.put(FlexProduct.FLEXBUILDER, s1);
        AbstractFlexLicenseServiceImpl s2 = new ChartsLicenseServiceImpl();
        s2.init();
        licenseServices.put(FlexProduct.CHARTS, s2);

        AbstractFlexLicenseServiceImpl s3 = new FlashBuilder4LicenseServiceImpl();
        s3.init();
        licenseServices.put(FlexProduct.FLASHBUILDER4, s3);
    }

    /**
     * Returns the one shared bridge, building it (and loading both licenses) on the first call.
     */
    public static ASNBridge getDefault()
    {
        if (fInstance == null)
        {
            fInstance = new ASNBridge();
        }
        return fInstance;
    }

    /**
     * The notification flags are kept only on the Flex Builder service, whatever product they
     * concern. An unknown name reads as false, and a null name throws.
     */
    public boolean getHasShown(String name)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(FlexProduct.FLEXBUILDER);
        if ( name.equals(AbstractFlexLicenseServiceImpl.FIRST_LAUNCH) )
        {
            return service.hasShownFirstLaunch();
        }
        else if ( name.equals(AbstractFlexLicenseServiceImpl.TEN_DAY) )
        {
            return service.hasShownTenDay();
        }
        else if ( name.equals(AbstractFlexLicenseServiceImpl.TWENTY_DAY) )
        {
            return service.hasShownTwentyDay();
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Unknown names are ignored. Each known flag is written to the license properties before its
     * in-memory value is changed.
     */
    public void setHasShown(String name, boolean value)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(FlexProduct.FLEXBUILDER);
        if ( name.equals(AbstractFlexLicenseServiceImpl.FIRST_LAUNCH) )
        {
            service.setFirstLaunch(value);
        }
        else if ( name.equals(AbstractFlexLicenseServiceImpl.TEN_DAY) )
        {
            service.setTenDay(value);
        }
        else if ( name.equals(AbstractFlexLicenseServiceImpl.TWENTY_DAY)  )
        {
            service.setTwentyDay(value);
        }
        
    }
    
    /**
     * Validates that the license key provided is valid.
     * @param licenseKey The license key to check.
     * @return True if the <code>licenseKey</code> represents a valid licence.
     */
    public boolean validate(FlexProduct product, String licenseKey)
    {
        // Only the two FlexProduct constants have services; any other product gives a null service
        // and a NullPointerException here and in the lookups below.
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.installLicense(licenseKey);
    }

    /**
     * Is the currently installed license expired?
     * @return True if the currently installed license is expired.
     */
    public boolean isExpired(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.isExpired();
    }

    /**
     * Retrieve the expire date of the license.
     * @return The expire date of the license.
     */
    public Date getExpireDate(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.getExpirationDate();
    }

    /**
     * Determines how many days remain on the evaluation.
     * @return The number of days remain on the evaluation or 0 if the evaluation has expired.
     */
    public long getDaysUntilExpire(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.getEvalDaysLeft();
    }

    /**
     * Determines how many days remain on the evaluation.
     * @return The number of days remain on the evaluation or 0 if the evaluation has expired.
     */
    public long getEvaluationDaysLeft(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.getEvalDaysLeft();
    }

    /**
     * Determines if the currently installed license is valid.
     * @return True if the currently installed license is valid.
     */
    public boolean isValid(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.isValid();
    }
    
    /**
     * Determines if the currently installed license is a valid educational version
     * @return boolean 
     */
    public boolean isFlexBuilderEducationalVersion()
    {
        // The cast holds because the constructor always stores a FlexBuilderLicenseServiceImpl
        // under FLEXBUILDER.
        FlexBuilderLicenseServiceImpl service = (FlexBuilderLicenseServiceImpl)licenseServices.get(FlexProduct.FLEXBUILDER);
        return service.isEducationalVersion();
    }

    /**
     * Determines if the currently installed Flex Builder license is expired.
     * @return True if the currently installed Flex Builder license is expired.
     */
    public boolean isFlexBuilderExpired()
    {
        return isExpired(FlexProduct.FLEXBUILDER);
    }

    /**
     * Determines if the currently installed license is trial.
     * @return True if the currently installed license is trial.
     */
    public boolean isFlexBuilderTrial()
    {
        return isTrial(FlexProduct.FLEXBUILDER);
    }

    /**
     * Determines if the currently installed license is trial.
     * @return True if the currently installed license is trial.
     */
    public boolean isTrial(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.isTrial();
    }

    /**
     * Retrieves the product type of the installed license.
     * @return The licensed product type of the installed license.
     */
    public String getProductType(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return service.getEdition();
    }

    /**
     * Returns the major version of the product licensed.
     * @return the major version of the product licensed.
     */
    public String getProductVersion(FlexProduct product)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        return Integer.toString(service.getMajorVersion());
    }
    
    /**
     * Returns the services themselves, not copies, in insertion order.
     */
    public Object[] getElements()
    {
        AbstractFlexLicenseServiceImpl[] services = new AbstractFlexLicenseServiceImpl[licenseServices.size()];
        Iterator iter = licenseServices.keySet().iterator();
        int i=0;
        while(iter.hasNext())
        {
            Object key = iter.next();
            services[i++] = (AbstractFlexLicenseServiceImpl)licenseServices.get(key);
        }
        return services;
    }
    
    /**
     * Returns the serial number of a product
     */
    public String getSerialNumber(FlexProduct product, boolean format)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        String serial = service.getLicenseKey();
        if ( !format )
        {
            return serial;
        }
        else
        {
            // A dash goes before every fifth, ninth, and so on character, so there is never a
            // trailing dash. For example, 12 characters "ABCDEFGHIJKL" become "ABCD-EFGH-IJKL".
            char[] chars = serial.toCharArray();
            String formatted = "";
            int count = 0;
            for ( int i=0; i< chars.length; i++)
            {
                if ( count >= 4 )
                {
                    formatted = formatted + "-";
                    count = 0;
                }
                formatted = formatted + chars[i];
                count++;
            }
            return formatted;
        }
    }
    
    /**
     * Nothing here calls this on its own; code that changes a license must call it so listeners
     * hear about the change.
     */
    public void sendLicenseChanged(FlexProduct product)
    {
        ILicenseChangedListener listener;
        for( Iterator i=licenseListeners.iterator(); i.hasNext(); )
        {
            listener = (ILicenseChangedListener)i.next();
            listener.licenseChanged(product);
        }
    }

    public void addLicenseChangedListener(ASNBridge.ILicenseChangedListener listener)
    {
        licenseListeners.add(listener);
    }

    public void removeLicenseChangedListener(
            ASNBridge.ILicenseChangedListener listener)
    {
        licenseListeners.remove(listener);
    }

    /**
     * reset() is supplied by the concrete Flex Builder service.
     */
    public void removeFlexBuilderLicense()
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(FlexProduct.FLEXBUILDER);
        service.reset();
    }
    
    /**
     * Receives the product whose license changed.
     */
    public interface ILicenseChangedListener
    {
        void licenseChanged(FlexProduct product);
    }


    // Answer of the licence manager (AMT), set once per session by ASNUIBridge.start().
    private boolean amtInitialized = false;
    private boolean amtAnswerObtained = false;
    private int productActionIndicator = 0;
    private boolean trial = false;
    private boolean premium = false;
    private boolean zend = false;

    public boolean isAMTInitialized()
    {
        return amtInitialized;
    }

    public void setAMTisInitialized()
    {
        amtInitialized = true;
    }

    public boolean isAMTAnswerObtained()
    {
        return amtAnswerObtained;
    }

    public void setAMTAnswerIsObtained()
    {
        amtAnswerObtained = true;
    }

    /**
     * @return the licence manager's answer; 2 or more means no licence, so licensed features
     *         (the editors) stay closed
     */
    public int getProductActionIndicator()
    {
        return productActionIndicator;
    }

    public void setProductActionIndicator(int indicator)
    {
        productActionIndicator = indicator;
    }

    public void setIsTrial()
    {
        trial = true;
    }

    public void setIsPremium()
    {
        premium = true;
    }

    public void setIsZend()
    {
        zend = true;
    }

    public Boolean isTrial()
    {
        return Boolean.valueOf(trial);
    }

    public Boolean isPremium()
    {
        return Boolean.valueOf(premium);
    }

    public boolean isZend()
    {
        return zend;
    }

    /**
     * A standard licence: the licence manager answered with a licence that is neither trial nor
     * premium.
     */
    public Boolean isStandard()
    {
        return Boolean.valueOf(amtAnswerObtained && !trial && !premium
                && productActionIndicator != 2 && productActionIndicator != -5);
    }

    /**
     * @return whether the premium features may be used: a premium licence or a trial
     */
    public boolean isFlexBuilderProOrTrial()
    {
        return premium || trial;
    }

    /**
     * Stores the serial number the licence manager reported as the product's licence key.
     */
    public void writeSerialNumberToLicenseProperties(FlexProduct product, String serialNumber)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(product);
        if (service == null)
            return;
        service.setLicenseKey(serialNumber);
        service.updateLicenseFile();
    }

    public boolean getHasDisplayedStartPageAtLeastOneTime(String name)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(FlexProduct.FLEXBUILDER);
        if (name.equals(AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME))
            return service.hasDisplayedStartPageOneTime();
        return false;
    }

    public void setHasDisplayedStartPageAtLeastOneTime(String name, boolean value)
    {
        AbstractFlexLicenseServiceImpl service = (AbstractFlexLicenseServiceImpl)licenseServices.get(FlexProduct.FLEXBUILDER);
        if (name.equals(AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME))
            service.setDisplayedStartPageOneTime(value);
    }
}
