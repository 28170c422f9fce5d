/*
 * Merges several instance libraries into one packaged library on disk. generate expects inputDir
 * to hold one folder per instance, each containing view folders, and listf walks every view tree.
 * Files whose names contain the instance name are renamed with the library name and gathered
 * across instances for merging; all other files are written once. generate then writes
 * outputDir/view/file, merging GDS files with catGds, LEF files with catLef, and other grouped
 * files by byte concatenation in catFiles.
 */
package com.lansabex.tools.mc.util.pkglib;

import com.lansabex.tools.mc.gds.GDSOutputStream;
import com.lansabex.tools.mc.jj.GDSCellManager;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.main.Constants;
import com.lansabex.tools.mc.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PackageLibrary {
	public void generate(String inputDir, String outputDir, String libName) throws Exception {
		File folder = new File(inputDir);
		
		if (!folder.isDirectory()) {
			throw new Exception("\"" + inputDir + "\" is not a directory.");
		}
		
		File[] listOfInsts = folder.listFiles(); 
		// Keyed by view path, so views with the same name in different instances share one View
		// and their files merge; the TreeMap keeps output in sorted order.
		Map<String, View> views = new TreeMap<String, View>();
		List<String> instNames = new ArrayList<String>();
		for (int i = 0; i < listOfInsts.length; i++) {
			if (listOfInsts[i].isDirectory()) {
				String instName = listOfInsts[i].getName();
				
				instNames.add(instName);
				
				File[] listOfViews = listOfInsts[i].listFiles();
				for (int j = 0; j < listOfViews.length; j++) {
					if (listOfViews[j].isDirectory()) {
						listf(listOfViews[j].getAbsolutePath(), listOfViews[j].getName(), views, instName, libName);
					}
				}
			}
		}
		
		File out = new File(outputDir);
		
		if (!out.exists()) {
			out.mkdirs();
		}
		
		for (String viewName : views.keySet()) {
			View view = views.get(viewName);
			
			File outView = new File(outputDir + "/" + viewName);
			if (!outView.exists()) {
				outView.mkdirs();
			}
			
			Map<String, CatFile> catFiles = view.getCatFiles();
			Set<String> cNames = catFiles.keySet();
			for (String cName : cNames) {
				String outFile = outputDir + "/" + viewName + "/" + cName;
				List<String> needCatFiles = new ArrayList<String>();
				
				CatFile file = catFiles.get(cName);
				Map<String, File> instFile = file.getInstFile();
				Set<String> iNames = instFile.keySet();
				// Inputs follow the TreeMap's instance-name order, so merged content is in
				// alphabetical instance order, not the order the folders were listed.
				for (String iName : iNames) {
					needCatFiles.add(instFile.get(iName).getAbsolutePath());
				}
				
				// Empty groups produce no output file, which also keeps catLef from indexing into
				// an empty list.
				if (needCatFiles.size() > 0) {
					Logger.logger.info("Writing " + outFile);
					
					if (cName.endsWith(".gds")) {
						catGds(outFile, needCatFiles);
						
					} else if (cName.endsWith(".lef")) {
						catLef(outFile, needCatFiles);
						
					} else {
						catFiles(outFile, needCatFiles);
					}
				}
			}
			
			Map<String, NonCatFile> nonCatFiles = view.getNonCatFiles();
			Set<String> ncNames = nonCatFiles.keySet();
			for (String ncName : ncNames) {
				String outFile = outputDir + "/" + viewName + "/" + ncName;
				// Only the first instance's file for a name is written; later instances with the
				// same file name record their name but not their file.
				String file = nonCatFiles.get(ncName).file.getAbsolutePath();
				
				Logger.logger.info("Writing " + outFile);
				
				FileUtils.cat(outFile, file);
			}
		}
	}
	
	/**
	 * A file whose name contains instName joins a merge group keyed by the renamed name. For
	 * instName inv1 and libName lib, inv1.lef becomes lib.lef, so each instance's own copy lands
	 * in the same group. Subfolders recurse with the view path extended by the subfolder name,
	 * which makes them separate views that are written as nested directories.
	 */
	private void listf(String directoryName, String viewName, Map<String, View> views, String instName, String libName) {
		View view = null;
		if (views.containsKey(viewName)) {
			view = views.get(viewName);
		} else {
			view = new View(viewName);
		}
		
	    File directory = new File(directoryName);
	    File[] fList = directory.listFiles();
	    for (File file : fList) {
	        if (file.isFile() && !file.isHidden()) {
	        	String fileName = file.getName();
	        	
	        	if (fileName.contains(instName)) {
	        		// replaceAll treats instName as a regular expression and libName as a
	        		// replacement string, so regex metacharacters or a $ in either one change the
	        		// result.
	        		fileName = fileName.replaceAll(instName, libName);
	        		
					if (view.getCatFiles().containsKey(fileName)) {
						view.addInstCatFile(fileName, instName, file);
					} else {
						Map<String, File> instFile = new TreeMap<String, File>();
						instFile.put(instName, file);
						view.addCatFile(new CatFile(fileName, instFile));
					}
	        	} else {
	        		if (view.getNonCatFiles().containsKey(fileName)) {
	        			view.addInstNonCatFile(fileName, instName);
	        		} else {
	        			view.addNonCatFile(new NonCatFile(fileName, instName, file));	
	        		}
	        	}
	        	
	        	// A new View is registered only once it holds a file, so a folder containing only
	        	// subfolders leaves no entry of its own.
	        	if (!views.containsKey(viewName)) {
	        		views.put(viewName, view);
	        	}
	        } else if (file.isDirectory()) {
	            listf(file.getAbsolutePath(), viewName + "/" + file.getName(), views, instName, libName);
	        }
	    }
	}
	
	private void catGds(String gdsOutputFile, List<String> fileNames) throws IOException {
		OutputStream out = FileUtils.newFileOutputStream(gdsOutputFile);
		OutputStream buf = new BufferedOutputStream(out);
		GDSOutputStream gdsStream = new GDSOutputStream(buf);
		
		gdsStream.writeHeader(); // header
		// The library name written in BGNLIB is the output file name with .gds replaced by .db;
		// for example, top.gds gives top.db.
		String db = new File(gdsOutputFile).getName().replace(".gds", ".db");
		gdsStream.writeBgnlib(db);
		gdsStream.writeUnits(Constants.USER_UNIT.doubleValue(), Constants.DATABASE_UNIT.doubleValue());
		
		// Each input is read whole into memory, and its cell streams, as returned by
		// GDSCellManager, are appended between the single shared header and the single ENDLIB.
		for (String fileName : fileNames) {
			File file = new File(fileName);
			byte[] buf1 = FileUtils.dump(file);
			GDSCellManager cellManager = GDSCellManager.getInstance(buf1);
			Map<String, ByteArrayInputStream> data = cellManager.getData();
			for (String key : data.keySet())
				FileUtils.cat(gdsStream, data.get(key));
		}
		
		gdsStream.writeEndlib(); // endlib
		gdsStream.close();
	}
	
	private void catFiles(String output, List<String> inputs) throws IOException {
		byte buf[] = new byte[8192];
		BufferedOutputStream out = new BufferedOutputStream(FileUtils.newFileOutputStream(output));
		
		for (String file : inputs) {
			FileInputStream in = new FileInputStream(file); // streams the content of a file
			int len = 0;

			while ((len = in.read(buf)) != -1) { // appends whole content of a file to the stream
				out.write(buf, 0, len);
			}
			
			in.close();
		}
		
		out.flush();
		out.close();
	}
	
	private void catLef(String output, List<String> inputs) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(FileUtils.newFileOutputStream(output));
		
		// The PrintStream and the final raw copy both write into the same buffered stream, so the
		// copied lines stay ahead of the last file's bytes.
		PrintStream printStream = new PrintStream(out);

		// all but the last file are copied without their END LIBRARY line
		for (int i=0; i< inputs.size()-1; i++) {
			try {
				FileReader fr = new FileReader(inputs.get(i));
				BufferedReader br = new BufferedReader(fr);
				String line = null;
			    while ((line = br.readLine()) != null) {
			    	// Drops only whole lines reading END LIBRARY, allowing surrounding whitespace.
			    	// The last file keeps its own, leaving one terminator in the merged output,
			    	// and the copied lines are rewritten with \n endings.
			    	if (line.matches("^\\s*END\\s+LIBRARY\\s*$"))
			    		continue;
			        printStream.print(line + "\n");
			    }
			    br.close();
			    fr.close();
			} catch (IOException ioe) {
			    ioe.printStackTrace();
			}
		}
		
		FileInputStream in = new FileInputStream(inputs.get(inputs.size()-1)); // streams the content of a file
		FileUtils.cat(out, in);
		
		printStream.close();
		out.close();
	}
}
