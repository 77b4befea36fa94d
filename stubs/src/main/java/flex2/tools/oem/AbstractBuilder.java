/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import flex2.tools.flexbuilder.BuilderConfiguration;

/**
 * What applications and libraries share. The SDK compiler itself is not part of this build: a
 * compile reports one error through the logger ("not compiled") and fails, so the IDE's builders
 * run and show the problem instead of producing output.
 */
abstract class AbstractBuilder implements Builder
{
	private Configuration configuration;
	private Logger logger;
	private ProgressMeter meter;
	private PathResolver resolver;
	private ApplicationCache applicationCache;
	private LibraryCache swcCache;
	private File output;
	private Report report = new EmptyReport(false);
	private volatile boolean stopped;

	/** The name the "not compiled" message uses. */
	protected abstract String getTargetName();

	public Configuration getDefaultConfiguration()
	{
		return new BuilderConfiguration();
	}

	public Configuration getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}

	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}

	public void setProgressMeter(ProgressMeter meter)
	{
		this.meter = meter;
	}

	public void setPathResolver(PathResolver resolver)
	{
		this.resolver = resolver;
	}

	public void setApplicationCache(ApplicationCache cache)
	{
		this.applicationCache = cache;
	}

	public ApplicationCache getApplicationCache()
	{
		return applicationCache;
	}

	public void setSwcCache(LibraryCache cache)
	{
		this.swcCache = cache;
	}

	public File getOutput()
	{
		return output;
	}

	public void setOutput(File output)
	{
		this.output = output;
	}

	public void stop()
	{
		stopped = true;
	}

	public void clean()
	{
		report = new EmptyReport(false);
	}

	public void load(InputStream in) throws IOException
	{
		// There is no compilation state to restore.
	}

	public long save(OutputStream out) throws IOException
	{
		// There is no compilation state to keep.
		return 0;
	}

	public Report getReport()
	{
		return report;
	}

	public long build(OutputStream out, boolean incremental) throws IOException
	{
		int result = compile(incremental);
		if (result < 0)
			return 0;
		return link(out);
	}

	public long build(boolean incremental) throws IOException
	{
		if (output == null)
			return 0;
		// The SDK writes the built bytes to the output file; here they would go to a buffer that
		// is dropped, so the file is never written.
		return build(new java.io.ByteArrayOutputStream(), incremental);
	}

	/**
	 * Reports that nothing was compiled and fails (-1).
	 */
	protected int compile(boolean incremental)
	{
		stopped = false;
		if (meter != null)
			meter.start();
		if (logger != null)
			logger.log(new SimpleMessage(Message.ERROR, null, -1, -1,
					"The SDK compiler is not available: " + getTargetName() + " was not compiled."), -1, null);
		if (meter != null)
			meter.end();
		report = new EmptyReport(false);
		return -1;
	}

	/**
	 * Nothing was compiled, so nothing is written (0 bytes).
	 */
	protected long link(OutputStream out) throws IOException
	{
		return 0;
	}

	PathResolver getPathResolver()
	{
		return resolver;
	}

	LibraryCache getSwcCache()
	{
		return swcCache;
	}

	boolean isStopped()
	{
		return stopped;
	}

	static class SimpleMessage implements Message
	{
		private final String level;
		private final String path;
		private final int line;
		private final int column;
		private final String text;

		SimpleMessage(String level, String path, int line, int column, String text)
		{
			this.level = level;
			this.path = path;
			this.line = line;
			this.column = column;
			this.text = text;
		}

		public String getLevel()
		{
			return level;
		}

		public String getPath()
		{
			return path;
		}

		public int getLine()
		{
			return line;
		}

		public int getColumn()
		{
			return column;
		}

		public String toString()
		{
			return text;
		}
	}

	/** The report of a build that produced nothing. */
	static class EmptyReport implements Report
	{
		private final boolean updated;

		EmptyReport(boolean updated)
		{
			this.updated = updated;
		}

		public boolean contentUpdated()
		{
			return updated;
		}

		public String[] getSourceNames(Object report)
		{
			return new String[0];
		}

		public String[] getAssetNames(Object report)
		{
			return new String[0];
		}

		public String[] getLibraryNames(Object report)
		{
			return new String[0];
		}

		public String[] getDefinitionNames(int frame)
		{
			return new String[0];
		}

		public int getFrameCount()
		{
			return 0;
		}

		public int getBackgroundColor()
		{
			return 0;
		}

		public String getPageTitle()
		{
			return null;
		}

		public int getWidth()
		{
			return 0;
		}

		public int getHeight()
		{
			return 0;
		}

		public double getWidthPercent()
		{
			return 0;
		}

		public double getHeightPercent()
		{
			return 0;
		}

		public String getCompilerVersion()
		{
			return null;
		}
	}
}
