package com.adobe.flexbuilder.ui.progressdelegate;

import java.io.InputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An abstract base class of convenience routines for progress monitor
 * delegate classes.
 */

public class AbstractProgressMonitorDelegate {
    /**
     * Shared by all instances; the config is parsed once, when the first instance is built and
     * finds this null.
     */
    static ArrayList sMumbleDirectives = null;
    /**
     * Bytes read from the audio stream and written to the line per loop pass.
     */
    static int BUFFER_SIZE = 64000;
    protected Job fJob;
    protected MumbleDirective fDirective;

    /**
     * Constructor.
     */
    public AbstractProgressMonitorDelegate() {
        fJob = null;
        
        if (sMumbleDirectives == null) {
            parseMumbleConfig();
        }
        // Disabled, empty or unreadable config leaves fDirective null, which makes startMumbling
        // do nothing.
        if ((sMumbleDirectives == null) || sMumbleDirectives.isEmpty()) {
            return;
        }
        
        // Use the first directive of the list.
        fDirective = (MumbleDirective) sMumbleDirectives.get(0);
    }

    /**
     * Start mumbling!
     */
    public void startMumbling() {
        if (fDirective != null) {
            // Each call schedules a new Job and replaces fJob, so stopMumbling only cancels the
            // most recent one.
            fJob = new Job("Mumble") { //$NON-NLS-1$
                protected IStatus run(IProgressMonitor monitor) {
                    AudioInputStream ain = null;  

                    SourceDataLine line = null; 

                    try {
                        // Any failure opening or decoding the resource lands in the catch below
                        // and the job ends quietly.
                        InputStream fis = this.getClass().getResourceAsStream(fDirective.getFileName());
                        ain = AudioSystem.getAudioInputStream(fis);

                        AudioFormat format = ain.getFormat();
                        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                        line = (SourceDataLine) AudioSystem.getLine(info);

                        if (line != null) {
                            line.open();
                            line.start();
                            int readBytes = 0;
                            byte[] buf = new byte[BUFFER_SIZE];
                            if ((line != null) && line.isOpen()) {
                                // Cancellation is only checked between buffer writes, so a stop
                                // takes effect after the current write.
                                while (!monitor.isCanceled()) {
                                    // Stops after end of stream unless the reopen below reset
                                    // readBytes to 0.
                                    if (readBytes == -1) {
                                        break;
                                    }
                                    readBytes = ain.read(buf, 0, buf.length);
                                    if (readBytes > 0) {
                                        line.write(buf, 0, readBytes);
                                    }
                                    // Looping reopens the resource from the start instead of
                                    // rewinding the stream; the previous stream is not closed.
                                    if ((readBytes == -1) && fDirective.doLoop()) {
                                        fis = this.getClass().getResourceAsStream(fDirective.getFileName());
                                        ain = AudioSystem.getAudioInputStream(fis);
                                        readBytes = 0;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    	// Do nothing; there was a problem playing the clip so just
                    	// ignore it.
                    }

                    // Clean-up runs after success or a swallowed exception, whenever the line was
                    // opened.
                    if (line != null && line.isOpen()) {
                        // If we canceled, don't drain the line -- we could 
                        // potentially block for several seconds doing so.
                        if (monitor.isCanceled()) {
                            line.stop();
                            line.flush();
                        } else {
                            line.drain();
                        }
                        line.close();
                    }

                    return Status.OK_STATUS;
                }
            };

            // INTERACTIVE priority lets the sound start ahead of longer background jobs.
            fJob.setPriority(Job.INTERACTIVE);
            fJob.schedule();
        }
    }

    /**
     * Stop mumbling.
     */
    public void stopMumbling() {
        if (fJob != null) {
            fJob.cancel();
        }
    }

    /**
     * Inner class, so instances need an enclosing AbstractProgressMonitorDelegate;
     * parseMumbleConfig builds them that way.
     */
    public class MumbleDirective {
        public int MUMBLE_STYLE_ONCE = 0;
        public int MUMBLE_STYLE_LOOP = 1;
        protected String fFileName;
        protected int fStyle;
        protected String fMode;

        /**
         * Constructor.
         */
        public MumbleDirective(Element mumbleDirectiveElement) {
            fFileName = mumbleDirectiveElement.getAttribute("file"); //$NON-NLS-1$
            String style = mumbleDirectiveElement.getAttribute("style"); //$NON-NLS-1$
            // Any style other than exactly "loop", including a missing attribute (empty string),
            // plays once.
            if (style.equals("loop")) { //$NON-NLS-1$
                fStyle = MUMBLE_STYLE_LOOP;
            } else {
                fStyle = MUMBLE_STYLE_ONCE;
            }
        }

        /**
         * @return fFileName
         */
        public String getFileName() {
            return fFileName;
        }

        /**
         * @return true if the style is MUMBLE_STYLE_LOOP
         */
        public boolean doLoop() {
            if (fStyle == MUMBLE_STYLE_LOOP) {
                return true;
            }
            return false;
        }
    }

    /**
     * Read and parse mumble config file
     */
    protected void parseMumbleConfig() {
        // Assigned before parsing, so even a failed parse leaves an empty list and the config is
        // never re-read.
        sMumbleDirectives = new ArrayList();

        try {
            DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();

            // Don't include whitespace in XML DOM tree.
            parser.setIgnoringElementContentWhitespace(true);

            // Want strings coalesced.
            parser.setCoalescing(true);

            // We don't want comments.
            parser.setIgnoringComments(true);

            String buildStyleFilename = "MumbleConfig.xml"; //$NON-NLS-1$
            InputStream fis = getClass().getResourceAsStream(buildStyleFilename);

            // Read file.
            Document xmlDoc = parser.newDocumentBuilder().parse(fis);

            if (xmlDoc == null) {
                // Parsing of document failed
                return;
            }

            // Get top level element.
            Element rootElement = xmlDoc.getDocumentElement();
            String enabled = rootElement.getAttribute("enabled");

            // The root must carry enabled="true"; any other value leaves the directive list empty.
            if (!enabled.equals("true")) { //$NON-NLS-1$
                // Mumble is off.
                return;
            }

            // Get all <mumbleDirective> tags within document.
            NodeList allMumbleDirectives = xmlDoc.getElementsByTagName("mumbleDirective"); //$NON-NLS-1$

            // For each mumbleDirective in allMumbleDirectives: parse it into a class
            // and
            // add an instance of that class to sMumbleDirectives.
            for (int i = 0; i < allMumbleDirectives.getLength(); i++) {
                // Matches <mumbleDirective> anywhere in the document, not only under the root.
                if (allMumbleDirectives.item(i) instanceof Element) {
                    Element e = (Element) allMumbleDirectives.item(i);
                    sMumbleDirectives.add(new MumbleDirective(e));
                }
            }
        } catch (Exception e) {
        	// Do nothing; shouldn't happen, but just ignore the exception
        }
    }
}
