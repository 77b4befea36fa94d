package com.adobe.flexbuilder.project.air.export;

/**
 * A NewLaunchParameter encapsulates a single launch parameter,
 * that has a descriptor which indicates where it should be placed in the argument list.
 */
public class NewLaunchParameter extends LaunchParameter implements INewLaunchParameter 
{
	// Info about where to place this parameter in the <Launch> commandline for the application
	/**
	 * Attribute to indicate to place this argument before the argument located by the placeBeforeArgName member variable.
	 */
    private static final String PlaceBefore = "placeBefore"; //$NON-NLS-1$
    
    /**
     * Attribute to indicate to place this argument as the last argument of the <Launch> commandline for the application
     */
    private static final String PlaceAtEnd = "placeAtEnd"; //$NON-NLS-1$
            
    /**
     * NO_INFO stays the default for the copy constructors, which also leave placeBeforeArgName
     * null.
     */
    private ILaunchParameter.LocationInfo locationInfo = ILaunchParameter.LocationInfo.NO_INFO;
    private String placeBeforeArgName;

    public NewLaunchParameter( String name, String value, ILaunchParameter.LocationInfo locationInfo, String placeBeforeArgName)
    {
        super( name, value);
        this.locationInfo = locationInfo;
        this.placeBeforeArgName = placeBeforeArgName;
    }

    /**
     * Takes the attribute text form. Unknown text or null maps to NO_INFO.
     */
    public NewLaunchParameter( String name, String value, String locationInfo, String placeBeforeArgName)
    {
        super( name, value);
        this.locationInfo = getLocationInfo(locationInfo);
        this.placeBeforeArgName = placeBeforeArgName;
    }

    public NewLaunchParameter( LaunchParameter parameter)
    {
        super( parameter.getName(), parameter.getValue());
    }

    public NewLaunchParameter( ILaunchParameter parameter)
    {
        super( parameter.getName(), parameter.getValue());
    }

    public static ILaunchParameter.LocationInfo getLocationInfo( String locationInfo)
    {
        ILaunchParameter.LocationInfo info;
        
        info = ILaunchParameter.LocationInfo.NO_INFO;
        
        if( locationInfo != null)
        {
            // Matching ignores case, so "PLACEBEFORE" is accepted. getLocationInfoString always
            // writes the camel-case form back.
            if( locationInfo.equalsIgnoreCase( PlaceBefore))
                info = ILaunchParameter.LocationInfo.PLACE_BEFORE; 
            else if( locationInfo.equalsIgnoreCase( PlaceAtEnd))
                info = ILaunchParameter.LocationInfo.PLACE_AT_END; 
        }
        
        return info;
    }
    
    public ILaunchParameter.LocationInfo getLocationInfo()
    {
        return locationInfo;
    }
    
    public String getPlaceBeforeArgName()
    {
        return placeBeforeArgName;
    }

    public String getCompleteLocationString( String startingString, String endingString)
    {
        String completeString;
        
        // Only startingString is guarded against null. A null endingString is appended as the text
        // "null".
        completeString = startingString != null ? startingString : ""; //$NON-NLS-1$
        
        completeString += getLocationString();
        completeString += endingString;
        
        return completeString;
    }
    
    /**
     * @return a String representing the info about where this parameter is to placed in the launch command
     */
    private String getLocationString()
    {
        String locationString;
        
        locationString = Messages.getString( "LaunchParameter.Location.NotKnown");  //$NON-NLS-1$
        
        if( locationInfo == ILaunchParameter.LocationInfo.PLACE_AT_END)
        {
            locationString = Messages.getString( "LaunchParameter.Location.End"); //$NON-NLS-1$
        }
        else if( locationInfo == ILaunchParameter.LocationInfo.PLACE_BEFORE)
        {
            locationString = Messages.getString( "LaunchParameter.Location.PlacedBefore");  //$NON-NLS-1$
            // The argument name is quoted and surrounded by spaces; a null name gives "''".
            locationString += " '" + (placeBeforeArgName != null ? placeBeforeArgName : "") + "' ";  //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return locationString;
    }
    
    public String getLocationInfoString()
    {
        String retValue = null;
        
        // Returns null for NO_INFO, so callers can omit the attribute. This is the inverse of the
        // static getLocationInfo.
        if( locationInfo == ILaunchParameter.LocationInfo.PLACE_AT_END)
        {
            retValue = PlaceAtEnd;
        }
        else if( locationInfo == ILaunchParameter.LocationInfo.PLACE_BEFORE)
        {
            retValue = PlaceBefore;
        }        
        
        return retValue;
    }
}
