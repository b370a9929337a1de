/*
 * Supplies FreeMarker Template objects read from the templates directory named in DbGenProperties.
 * The single instance is built by getInstance, whose constructor runs init. init resolves the
 * directory and sets up a Configuration that loads templates from it, so DbGenProperties must
 * already hold its settings before the first call. getTemplate then returns a template by file
 * name relative to that directory. It turns a missing file or a FreeMarker I/O failure into a
 * GenerationException.
 */
package com.selrovo.tools.dbgen.template;

import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Loads/creates templates on the fly as needed.
 * 
 */
public class TemplateFactory {
	protected final static LoggerProxy gLogger = LoggerProxy.getLogger(TemplateFactory.class);
	private static TemplateFactory gInstance;

	/**
	 * Creates the instance on the first call. If init throws, the GenerationException propagates
	 * before the assignment, so gInstance stays null and a later call tries again.
	 */
	public static TemplateFactory getInstance() throws GenerationException {
		if (gInstance == null) {
			gInstance = new TemplateFactory();
		}

		return gInstance;
	}

	public LoggerProxy getLogger() {
		return gLogger;
	}

	protected Configuration configuration;
	/**
	 * Consulted by getTemplate before any file access; an entry found under the name is returned
	 * as it is.
	 */
	protected HashMap<String, Template> templateMap = new HashMap<String, Template>();
	protected File templatesDir;

	private TemplateFactory() throws GenerationException {
		init();
	}

	public Template getTemplate(final String name) throws GenerationException {
		Template template;

		if (this.templateMap.containsKey(name)) {
			template = this.templateMap.get(name);
		} else {
			try {
				File templateFile = new File(this.templatesDir, name);

				// The explicit existence check makes the error report the absolute path, instead
				// of leaving the failure to the configuration's own lookup.
				if (!templateFile.exists()) {
					String text = "Unable to create template, template file does not exist:" + templateFile.getAbsolutePath();
					throw GenerationException.create(LoggerProxy.getLogger(getClass()), text, null, "init", getClass(),
							GenerationException.CODE.PROCESSING_FAILED);
				}

				// A template syntax error surfaces here as a FreeMarker exception that extends
				// IOException, so the catch below wraps it too.
				template = this.configuration.getTemplate(name);
			} catch (IOException e) {
				String text = "Unable to create template.";
				throw GenerationException.create(LoggerProxy.getLogger(getClass()), text, e, "init", getClass(),
						GenerationException.CODE.PROCESSING_FAILED);
			}
		}

		return template;
	}

	protected void init() throws GenerationException {
		try {
			String templateDirStr = DbGenProperties.getInstance().getTemplatesDir();

			if (templateDirStr == null) {
				throw GenerationException.create(getLogger(),
						"Unable to initialize Generator, the templates directory is not present.", null, "init", getClass(),
						GenerationException.CODE.TEMPLATE_LOAD);
			}

			this.templatesDir = new File(templateDirStr);

			this.configuration = new Configuration();
			// Names passed to getTemplate resolve against this directory, matching the File check
			// there. A directory that does not exist makes this throw IOException, which becomes a
			// GenerationException.
			this.configuration.setDirectoryForTemplateLoading(this.templatesDir);
			this.configuration.setObjectWrapper(new DefaultObjectWrapper());
		} catch (IOException e) {
			String text = "Unable to initialize row.";
			throw GenerationException.create(LoggerProxy.getLogger(getClass()), text, e, "init", getClass(),
					GenerationException.CODE.PROCESSING_FAILED);
		}
	}
}
