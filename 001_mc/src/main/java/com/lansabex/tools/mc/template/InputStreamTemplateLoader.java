/*
 * FreeMarker template loader that passes lookup, modification time and closing to a
 * FileTemplateLoader rooted at the base directory, and changes only how a found file is read.
 * getReader opens the file through the default InputStreamFactory. For a zip archive it returns a
 * ZipReader on the entry named after the file without ".zip"; otherwise it decodes the stream as
 * plain text.
 */
package com.lansabex.tools.mc.template;

import com.lansabex.tools.mc.io.InputStreamFactory;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.TemplateLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipInputStream;

public class InputStreamTemplateLoader implements TemplateLoader {
	private FileTemplateLoader ftl;
	
	public InputStreamTemplateLoader(File baseDir) throws IOException{
		// The true argument lets the loader follow symbolic links that lead outside baseDir.
		ftl = new FileTemplateLoader(baseDir, true);
	}
	
	public void closeTemplateSource(Object templateSource) throws IOException {
		ftl.closeTemplateSource(templateSource);
	}

	public Object findTemplateSource(String name) throws IOException {
		Object obj = ftl.findTemplateSource(name);
		return obj;
	}

	public long getLastModified(Object templateSource) {
		return ftl.getLastModified(templateSource);
	}

	public Reader getReader(Object templateSource, String encoding)
			throws IOException {
		// The cast holds because FileTemplateLoader returns File objects as template sources.
		File file = (File)templateSource;
		
		InputStream in = InputStreamFactory.getDefault().getInputStream(file);
		if (ZipReader.isZipFile(file)){
			ZipInputStream stream = new ZipInputStream(in);
			ZipReader reader = new ZipReader(stream, file.getName(), encoding);
			return reader;
		}
		InputStreamReader reader = new InputStreamReader(in, encoding);
		return reader;
	}

}
