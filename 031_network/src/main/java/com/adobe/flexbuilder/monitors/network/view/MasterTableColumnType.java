package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.util.TypesafeEnum;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * A typesafe enumeration containing the full list of columns available for
 * display in the master table implementation. The class is abstract so that
 * each instance in the enum can override functionality useful to different
 * columns.
 */
public abstract class MasterTableColumnType extends TypesafeEnum
{
    /**
     * Used to indicate how the column is controlled on the basis of sorting.
     */
    public static class SortType extends TypesafeEnum
    {
        public static final SortType TIME = new SortType("TIME"); //$NON-NLS-1$

        public static final SortType TEXT = new SortType("TEXT"); //$NON-NLS-1$

        public static final SortType NUMBER = new SortType("NUMBER"); //$NON-NLS-1$

        private SortType(String name)
        {
            super(name);
        }
    }

    /**
     * Used to indicate in which direction, for the column constrained by this
     * type, sorting is to be performed.
     */
    public static class SortDirection extends TypesafeEnum
    {
        public static final SortDirection ASC = new SortDirection("ASC"); //$NON-NLS-1$

        public static final SortDirection DESC = new SortDirection("DESC"); //$NON-NLS-1$

        private SortDirection(String name)
        {
            super(name);
        }
    }

    private SortType type;

    /**
     * Construct a column type with the specified name and sorting criteria
     */
    MasterTableColumnType(String name, SortType type)
    {
        // The icon-only flag is always false here; the private constructor ignores it, so every
        // column is built the same way.
        this(name, type, false);
    }

    /**
     * Construct a column type with the specified name, sorting criteria, and
     * icon-only flag. The flag is currently not used.
     */
    private MasterTableColumnType(String name, SortType type, boolean isIconOnly)
    {
        super(name);

        this.type = type;
    }

    /**
     * Retrieve a label provider capable of fetching column information for
     * itself given an instance of the master store element.
     */
    public abstract ColumnLabelProvider getLabelProvider(MasterTableConfig config);

    /**
     * Indicates whether the column represents icons.
     */
    public boolean hasIcon()
    {
        return false;
    }

    /**
     * Indicates whether the column is to have its header displayed. The header
     * text and width returned by {@link #getHeaderText()} and
     * {@link #getHeaderWidth()} are looked up in the properties file using the
     * keys "columnheader_" + getName() and getName() + "_width".
     */
    public boolean showHeader()
    {
        return true;
    }

    /**
     * Retrieve the header text for presentation in the table that this type
     * corresponds to
     */
    public String getHeaderText()
    {
        // Looks up "columnheader_" + getName(); when the key is absent the raw name is shown, so a
        // missing entry still gives a readable header.
        String headerText = Messages.getStringOrNull(HEADER_TEXT_KEY_PREFIX + getName());

        if (headerText != null)
        {
            return headerText;

        } // if

        return getName();
    }

    /**
     * Retrieve the display width for the header of this column as specified in
     * the message file. The message key is the name of the column with a suffix
     * of {@link #HEADER_WIDTH_KEY_SUFFIX}; without a valid value the default
     * width is used.
     */
    public int getHeaderWidth()
    {
        // Looks up getName() + "_width"; when the key is absent the column's own default width is
        // used.
        String headerWidth = Messages.getStringOrNull(getName() + HEADER_WIDTH_KEY_SUFFIX);

        if (headerWidth == null)
        {
            return getDefaultWidth();

        } // if

        try
        {
            return Integer.parseInt(headerWidth);

        } // try
        catch (NumberFormatException e)
        {
            // A malformed width trips the assertion when assertions are on; otherwise it falls
            // through to the default width below.
            assert false : "Localized header width not an integer for " + getName(); //$NON-NLS-1$
        }

        return getDefaultWidth();
    }

    /**
     * Retrieve the default width (in pixels) that the column should use when
     * displaying itself for the first time
     */
    protected abstract int getDefaultWidth();

    /**
     * Retrieve the sorting type for the column as specified for this
     * implementation
     */
    public SortType getType()
    {
        return type;
    }

    /**
     * Retrieve the alignment of the column in the table
     */
    public int getAlignment()
    {
        // Number and time columns are right-aligned so their digits line up; text columns are
        // left-aligned.
        if (type.equals(SortType.NUMBER) || type.equals(SortType.TIME))
        {
            return SWT.RIGHT;
        }

        return SWT.LEFT;
    }

    // Definitions for the various columns that go together to represent the
    // master store in a table form

    /**
     * "Status" column, showing the status of the record as an icon
     */
    public static final MasterTableColumnType STATUS = new MasterTableColumnType("STATUS", SortType.TEXT) { //$NON-NLS-1$
        @Override
        public boolean hasIcon()
        {
            // Only this column reports an icon, so the label provider drops its text unless icon
            // text is enabled.
            return true;
        }

        @Override
        public boolean showHeader()
        {
            // The header is hidden, so getHeaderText and getHeaderWidth matter only for the column
            // width.
            return false;
        }

        @Override
        protected int getDefaultWidth()
        {
            return 20;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public String getLabelText(INetmonRecord element)
                {
                    INetmonRecord.Status status = element.getStatus();
                    // A record without a status gives neither text nor icon, leaving the cell
                    // empty.
                    if (status == null)
                    {
                        return null;
                    }

                    return status.getType().getLabel();
                }

                @Override
                public Image getLabelIcon(INetmonRecord element)
                {
                    INetmonRecord.Status status = element.getStatus();
                    if (status == null)
                    {
                        return null;
                    }

                    return status.getType().getImage();
                }
            };
        }
    };

    /**
     * "Time" column, showing the moment the event happened
     */
    public static final MasterTableColumnType TIME = new MasterTableColumnType("TIME", SortType.TIME) { //$NON-NLS-1$
        @Override
        protected int getDefaultWidth()
        {
            return 80;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public Object getLabelObject(INetmonRecord element)
                {
                    // The raw time, not the formatted text, is what the sorter compares, so rows
                    // order by moment and not by string.
                    return element.getTime();
                }

                @Override
                public String getLabelText(INetmonRecord element)
                {
                    Object time = getLabelObject(element);
                    if (time == null)
                    {
                        return null;
                    }

                    // Formatted as HH:mm:ss, so two events on different days with the same clock
                    // time show the same text.
                    return getConfig().getAbsoluteTimeFormat().format(time);
                }
            };
        }
    };

    /**
     * "Service" column, showing the name of the service being provided
     */
    public static final MasterTableColumnType SERVICE = new MasterTableColumnType("SERVICE", SortType.TEXT) { //$NON-NLS-1$
        @Override
        protected int getDefaultWidth()
        {
            return 100;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public String getLabelText(INetmonRecord element)
                {
                    return element.getService();
                }
            };
        }
    };

    /**
     * "Operation" column, showing what operation is being called on the service
     */
    public static final MasterTableColumnType OPERATION = new MasterTableColumnType("OPERATION", SortType.TEXT) { //$NON-NLS-1$
        @Override
        protected int getDefaultWidth()
        {
            return 80;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public String getLabelText(INetmonRecord element)
                {
                    return element.getOperation();
                }
            };
        }
    };

    /**
     * "Response Time" column, showing the point in time the response arrived
     */
    public static final MasterTableColumnType RESPONSE_TIME = new MasterTableColumnType("RESPONSE_TIME", //$NON-NLS-1$
            SortType.TIME) {
        @Override
        protected int getDefaultWidth()
        {
            return 90;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public Object getLabelObject(INetmonRecord element)
                {
                    // The raw response time is the sort value; a record still awaiting its
                    // response gives null and sorts first in ascending order.
                    return element.getResponseTime();
                }

                @Override
                public String getLabelText(INetmonRecord element)
                {
                    Object time = getLabelObject(element);
                    if (time == null)
                    {
                        return null;
                    }

                    return getConfig().getAbsoluteTimeFormat().format(time);
                }
            };
        }

    };

    /**
     * "Elapsed" column, showing elapsed time from request-response
     */
    public static final MasterTableColumnType ELAPSED = new MasterTableColumnType("ELAPSED", SortType.NUMBER) { //$NON-NLS-1$
        @Override
        protected int getDefaultWidth()
        {
            return 100;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public Object getLabelObject(INetmonRecord element)
                {
                    // The raw elapsed value is used for sorting, so 9 comes before 10 where text
                    // order would put it after.
                    return element.getElapsedTime();
                }

                @Override
                public String getLabelText(INetmonRecord element)
                {
                    Object elapsed = getLabelObject(element);
                    if (elapsed == null)
                    {
                        return null;
                    }

                    return getConfig().getRelativeTimeFormat().format(elapsed);
                }
            };
        }
    };

    /**
     * "URL" column, showing the URL in an HTTP request
     */
    public static final MasterTableColumnType URL = new MasterTableColumnType("URL", SortType.TEXT) { //$NON-NLS-1$
        @Override
        protected int getDefaultWidth()
        {
            return 100;
        }

        @Override
        public ColumnLabelProvider getLabelProvider(MasterTableConfig config)
        {
            return new ColumnLabelProvider(config) {
                @Override
                public String getLabelText(INetmonRecord element)
                {
                    // Only HTTP records carry a URL; other record kinds leave this cell empty and
                    // sort as null.
                    if (element instanceof IHTTPRecord)
                    {
                        return ((IHTTPRecord) element).getURL();
                    }

                    return null;
                }
            };
        }
    };

    /**
     * We have a dependency on message keys for column representation in the
     * properties file under this prefix-suffix pair
     */
    private static final String HEADER_TEXT_KEY_PREFIX = "columnheader_"; //$NON-NLS-1$

    private static final String HEADER_WIDTH_KEY_SUFFIX = "_width"; //$NON-NLS-1$

    /**
     * Label provider for the column. The implementation must be able to provide
     * for the individual column in as granular a form as possible a value
     * associated with the stored element. The output, as such, can be nothing,
     * text, an image, or both.
     */
    public abstract class ColumnLabelProvider
    {
        private MasterTableConfig config;

        /**
         * The config supplies the shared time formats, so each provider is bound to the table
         * configuration it was made for.
         */
        protected ColumnLabelProvider(MasterTableConfig config)
        {
            this.config = config;
        }

        protected MasterTableConfig getConfig()
        {
            return config;
        }

        /**
         * Retrieve the object/value that stands in for text
         */
        public abstract String getLabelText(INetmonRecord element);

        /**
         * Retrieve the raw (non-label) value of the appropriate column element
         * from an instance of the master table
         */
        public Object getLabelObject(INetmonRecord element)
        {
            // By default the sort value is the display text, so columns that don't override this
            // sort by text; a null text sorts ahead of any value.
            return getLabelText(element);
        }

        /**
         * Retrieve the object/value that stands in for an image
         */
        public Image getLabelIcon(INetmonRecord element)
        {
            return null;
        }
    }
}
