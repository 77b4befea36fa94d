package com.adobe.flexide.launching;

/**
 * Launch handler for Flex applications.
 */
public class FlexLaunchHandler extends AbstractFdbLaunchHandler 
{
    /**
     * Unique launch-handler identifier.
     */
    private static final String ID = "com.adobe.flexide.launching.FlexLaunchHandler"; //$NON-NLS-1$
	
	/* (non-Javadoc)
     * @see com.adobe.flexide.launching.IFdbLaunchHandler#getName()
     */
    public String getName() {
		// Display name comes from the message bundle, not the ID.
		return Messages.getString("FlexLaunchHandler.name"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
     * @see com.adobe.flexide.launching.IFdbLaunchHandler#getId()
     */
    public String getId() {
		return ID;
	}
}
