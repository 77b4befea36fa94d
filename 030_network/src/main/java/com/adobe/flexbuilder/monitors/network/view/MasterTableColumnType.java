/*
 * A type-safe enumeration of the columns of the master table of network records. Each constant
 * fixes a sort type and a default width, and supplies a ColumnLabelProvider that turns an
 * INetmonRecord into display text, a sort object and, for STATUS, an icon. Header text and width
 * are looked up in Messages under keys built from the column name, falling back to the name and
 * the default width. Alignment follows from the sort type: number and time columns are
 * right-aligned.
 */
package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public abstract class MasterTableColumnType extends TypesafeEnum {
    
    /**
     * The constructor is private, so ASC and DESC are the only instances.
     */
    public static class SortDirection extends TypesafeEnum {
        public static final SortDirection ASC = new SortDirection("ASC");
        public static final SortDirection DESC = new SortDirection("DESC");
        
        private SortDirection(String name) {
            super(name);
        }
    }
    
    /**
     * Says how a column's values compare. getAlignment also reads it to right-align NUMBER and
     * TIME columns.
     */
    public static class SortType extends TypesafeEnum {
        public static final SortType TIME = new SortType("TIME");
        public static final SortType TEXT = new SortType("TEXT");
        public static final SortType NUMBER = new SortType("NUMBER");
        
        private SortType(String name) {
            super(name);
        }
    }
    
    /**
     * STATUS is the only column that overrides hasIcon to true and showHeader to false. It is 32
     * pixels wide, its text is the record's status string, and its icon depends on the record's
     * status icon kind.
     */
    public static final MasterTableColumnType STATUS = new MasterTableColumnType("STATUS", SortType.TEXT) {
        public boolean hasIcon() { return true; }
        public boolean showHeader() { return false; }
        public int getDefaultWidth() { return 32; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                public String getLabelText(INetmonRecord inRecord) { return inRecord.getStatusString(); }
                public Image getLabelIcon(INetmonRecord inRecord) { 
                    ImageRegistry regRegistry = new ImageRegistry();
                    // Each listed status icon kind maps to a registry key. Any kind not listed
                    // returns null.
                    switch (inRecord.getStatusIcon()) {

                    case AMF:
                        return regRegistry.get("amfIcon");
                    case AS:
                        return regRegistry.get("actionscript");
                    case HTML:
                        return regRegistry.get("htmlIcon");
                    case IMAGE:
                        return regRegistry.get("imageIcon");
                    case PAGE:
                        return regRegistry.get("pageIcon");
                    case SOAP:
                        return regRegistry.get("wsIcon");
                    case QUOTES:
                        return regRegistry.get("blackQuotesIcon");
                    case BINARYDATA:
                        return regRegistry.get("binarydataIcon");
                    default:
                        return null;
                    }
                }
            };
        }

    };
    
    /**
     * The label object is the raw entry time, not the formatted text, so the column is ordered by
     * the time value itself.
     */
    public static final MasterTableColumnType TIME = new MasterTableColumnType("TIME", SortType.TIME) {
        public int getDefaultWidth() { return 100; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                public Object getLabelObject(INetmonRecord inRecord) { return inRecord.getEntryTime(); }
                public String getLabelText(INetmonRecord inRecord) { 
                    // A record with no entry time gets null text, so the formatter is never handed
                    // null.
                    if (inRecord.getEntryTime() == null) { return null; }
                    // formats the time according to the default locale
                    return SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM).format(inRecord.getEntryTime());
                }
            };
        }
    };
    
    /**
     * Plain text column. The label object falls back to this same text through the default
     * getLabelObject.
     */
    public static final MasterTableColumnType SERVICE = new MasterTableColumnType("SERVICE", SortType.TEXT) {
        public int getDefaultWidth() { return 100; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                public String getLabelText(INetmonRecord inRecord) { return inRecord.getServiceName(); }
            };
        }
    };
    
    /**
     * Plain text column for the operation name, ordered by its text.
     */
    public static final MasterTableColumnType OPERATION = new MasterTableColumnType("OPERATION", SortType.TEXT) {
        public int getDefaultWidth() { return 100; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                public String getLabelText(INetmonRecord inRecord) { return inRecord.getOperationName(); }
            };
        }
    };
    
    /**
     * Ordered by time using the raw response time, while the text shows it in the medium time
     * style.
     */
    public static final MasterTableColumnType RESPONSE_TIME = new MasterTableColumnType("RESPONSE_TIME", SortType.TIME) {
        public int getDefaultWidth() { return 100; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                // The response time is shown only once the record has finished, and is null
                // otherwise.
                public Object getLabelObject(INetmonRecord inRecord) { return inRecord.hasFinished() ? inRecord.getResponseTime() : null; }
                // Both checks are needed: a finished record can still lack a response time, and
                // that case also gives null text instead of reaching the formatter.
                public String getLabelText(INetmonRecord inRecord) {
                    if (!inRecord.hasFinished() || inRecord.getResponseTime() == null) { return null; }
                    // formats the time according to the default locale
                    return SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM).format(inRecord.getResponseTime());
                }
            };
        }
    };
    
    /**
     * A NUMBER column 60 pixels wide. Its label object is a decimal string of seconds, computed in
     * getLabelObject.
     */
    public static final MasterTableColumnType ELAPSED = new MasterTableColumnType("ELAPSED", SortType.NUMBER) {
        public int getDefaultWidth() { return 60; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                public Object getLabelObject(INetmonRecord inRecord) {
                    // For an unfinished record or one with no response yet, this gives seconds since
                    // entry as a decimal, e.g. 1500 ms since entry gives "1.5".
                    if (!inRecord.hasFinished() || inRecord.getResponseTime() == null) {
                        // time since the request went out, in seconds
                        return Double.toString((new Date().getTime() - inRecord.getEntryTime().getTime()) / 1000.0);
                    }
                    // Otherwise this gives seconds between entry and response as a decimal, e.g.
                    // 1500 ms gives "1.5", so both branches use the same unit.
                    return Double.toString((inRecord.getResponseTime().getTime() - inRecord.getEntryTime().getTime()) / 1000.0);
                }
                // The cast holds because both branches of getLabelObject return the result of
                // Double.toString.
                public String getLabelText(INetmonRecord inRecord) { return (String)this.getLabelObject(inRecord); }
            };
        }
    };
    
    /**
     * The widest default column, 200 pixels, showing the record's destination name.
     */
    public static final MasterTableColumnType URL = new MasterTableColumnType("URL", SortType.TEXT) {
        public int getDefaultWidth() { return 200; }
        public ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig) {
            return new ColumnLabelProvider(inConfig) {
                public String getLabelText(INetmonRecord inRecord) { return inRecord.getDestinationName(); }
            };
        }
    };
    
    
    // ENUM BEHAVIOR
    
    private SortType type;
    
    /**
     * Delegates to the private constructor with iconOnly set to false. The stored sort type is
     * what getType and getAlignment read.
     */
    MasterTableColumnType(String name, SortType type) {
        this(name, type, false);
    }
    
    private MasterTableColumnType(String name, SortType type, boolean iconOnly) {
        super(name);
        this.type = type;
    }

    /**
     * Each constant returns a new provider bound to the given table config.
     */
    public abstract ColumnLabelProvider getLabelProvider(MasterTableConfig inConfig);
    
    /**
     * Only STATUS overrides this and showHeader.
     */
    public boolean hasIcon() { return false; }

    public boolean showHeader() { return true; }

    private static final String HEADER_TEXT_KEY_PREFIX = "columnheader_";
    
    /**
     * The key is the prefix plus the column name: URL looks up "columnheader_URL" and shows "URL"
     * if no message exists.
     */
    public String getHeaderText() {
        String locHeader = Messages.getStringOrNull(HEADER_TEXT_KEY_PREFIX + this.getName());
        return (locHeader != null) ? locHeader : this.getName();
    }
    
    private static final String HEADER_WIDTH_KEY_SUFFIX = "_width";
    
    /**
     * The key is the column name plus the suffix: URL looks up "URL_width". A missing value gives
     * the default of 200, and "250" gives 250.
     */
    public int getHeaderWidth() {
        String locWidth = Messages.getStringOrNull(this.getName() + HEADER_WIDTH_KEY_SUFFIX);
        if (locWidth == null) {
            return getDefaultWidth();
        }
        try {
            return Integer.parseInt(locWidth);
        } catch (NumberFormatException x) {
            // This fires only when assertions are enabled. Otherwise a non-numeric width falls
            // back to the default.
            assert false : "Localized header width not an integer for " + this.getName();
            return this.getDefaultWidth();
        }
    }
    
    protected abstract int getDefaultWidth();
    
    public SortType getType() {
        return type;
    }
    
    /**
     * TIME, RESPONSE_TIME and ELAPSED are right-aligned. STATUS, SERVICE, OPERATION and URL are
     * left-aligned.
     */
    public int getAlignment() {
        if (type.equals(SortType.NUMBER) || type.equals(SortType.TIME)) {
            return SWT.RIGHT;
        } else {
            return SWT.LEFT;
        }
    }

    
    // LABEL PROVIDER INTERNAL CLASS
    
    public abstract class ColumnLabelProvider {
        
        /**
         * The table config handed in by getLabelProvider. Subclasses reach it through getConfig.
         */
        private MasterTableConfig config;
        
        protected ColumnLabelProvider(MasterTableConfig inConfig) {
            config = inConfig;
        }
        
        protected MasterTableConfig getConfig() {
            return config;
        }
    
        public abstract String getLabelText(INetmonRecord inRecord);
    
        /**
         * By default the sort object is the label text, so text columns order by what they show.
         * TIME, RESPONSE_TIME and ELAPSED override this.
         */
        public Object getLabelObject(INetmonRecord inRecord) {
            return this.getLabelText(inRecord);
        }
    
        /**
         * No icon by default; only STATUS overrides this.
         */
        public Image getLabelIcon(INetmonRecord inRecord) { 
            return null;
        }
        
    }
    
}
