package com.lansabex.tools.mc.verilog;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.logger.Logger;
import com.lansabex.tools.mc.util.FileUtils;
import com.lansabex.tools.mc.util.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is deal with <code>Verilog module</code>.
 * 
 */
public final class VerilogModuleLoader {

    private String path; 
    
    public String getPath() {
    	
    	return this.path;
    	
    }
    
    /**
     * Set when path names a single file. Every lookup then parses that whole file once and is
     * answered from library.
     */
    private Boolean allcellFlag = false;

	private boolean cgmWarningMissingPort = false;

    private Map<String, Module> library;

    private Set<String> references;

    private boolean readReference;
    
    /**
     * Parsed module lists keyed by path, so getAllModule reads a file only on its first call.
     */
    private Map<String,List<Module>> verilogFiles = new HashMap<String,List<Module>>();
    
    public void setCompositeWarningMissingPort(boolean value) {
    	this.cgmWarningMissingPort = value;
    }

    public boolean getCompositeWarningMissingPort() {
    	return this.cgmWarningMissingPort;
    }

    /**
     * Constructor
     * 
     * @param path the verilog file, or the directory of verilog files.
     * @param readReference read the sub modules.
     */
    public VerilogModuleLoader(String path, boolean readReference) {

		library = Collections.synchronizedMap(new HashMap<String, Module>());

		File file = new File(path);
		if (file.isFile()) {
		    this.allcellFlag = true;
		}
		this.path = path;
		this.references = Collections.synchronizedSet(new HashSet<String>());
		this.readReference = readReference;

    }

    private Module getModule0(File file) throws IOException, LoadVerilogModuleErrorException {

    	Logger.logger.debug("Parsing ... " + file.getAbsolutePath());

		Module module;

		InputStream fis = FileUtils.getInputStream(file);
		
		VerilogInputStream vis = new VerilogInputStream(fis);
		try {
		    module = vis.readModule();
		} catch (ParseException e) {
		    vis.close();
		    throw new LoadVerilogModuleErrorException(file.getAbsolutePath(), e);
		}
		// The instance names are copied to a list before the sub modules are loaded.
		List<String> instances = new ArrayList<String>(module.getInstances().keySet()); 
		if (this.readReference) {
		    
		    for (String name : instances) {
			// Sub modules load depth first. The parent enters library only after getModule0
			// returns.
			getModule(name);
		    }
		}
		vis.close();
	
	return module;
	
    }

    /**
     * 
     * @param name the module name.
     * @return the module. 
     * @throws LoadVerilogModuleErrorException If the module can not be loaded, this exception.
     * @throws IOException If the I/O failed, this exception.
     */
    public Module getModule(String name) throws LoadVerilogModuleErrorException, IOException {
    
    	if (allcellFlag) 
    	{
    		// Parses only on the first call. Later calls return the cached list from verilogFiles.
    		getAllModule();
    		Module module = library.get(name);
    		if (module != null) {
    		    	return module;
    		}
    		String msg = "Not found module \"" + name + "\"";
    		msg = Messages.getMessage(msg);
    		throw new LoadVerilogModuleErrorException(msg);
    	} 
	
    	else 
    	{
    		
			Module module = library.get(name);
			if (module != null) {
			    return module;
			}
			
			// Recorded before loading, so the name stays in getReferences even if the load below
			// throws.
			references.add(name);
			
			File file = FileUtils.mkfile(this.path, name, "v");
			
			module = getModule0(file);
	
			// The parsed module must carry the requested name. Otherwise nothing is cached and the
			// load fails.
			if (module.getName().equals(name)) {
			    library.put(name, module);
			} else {
			    String msg = Messages.getMessage("error.match.symbol.name", name, module.getName());
			    throw new LoadVerilogModuleErrorException(msg);
			}
			
			return module;
			
	}
	
    }
    
    /** 
     * Get all Verilog Modules from the Verilog file.
     * @return the list of module.
     * @throws IOException If the I/O failed, this exception.
     * @throws LoadVerilogModuleErrorException If the Verilog file can not be parsed, this exception.
     */
    public List<Module> getAllModule() throws IOException, LoadVerilogModuleErrorException {
    
    	List<Module> modules = this.verilogFiles.get(this.path);
    	if (modules != null)
    	{
    		return modules;
    	}
    	
    	File file = new File(path);
		
    	modules = getAllModule0(file);
    	
    	// Cached before the loop below. The loop removes from this same list, so later calls get
    	// the filtered list.
    	this.verilogFiles.put(this.path, modules);
	
    	Iterator<Module> it = modules.iterator();
    	while (it.hasNext()) {
			Module module = it.next();
			// Ignore duplicate definition
			if (!references.contains(module.getName())) {
			    references.add(module.getName());
			    library.put(module.getName(), module);
			} else {
			    // Only the first definition of a name is kept. A later one, or a name already
			    // recorded by getModule, is dropped from the list but stays parsed.
			    it.remove();
			}
    	}
	
    	return modules;
    
    }

    private List<Module> getAllModule0(File file) throws IOException, LoadVerilogModuleErrorException {
	
    	Logger.logger.debug("Parsing ... " + file.getAbsolutePath());
		
    	List<Module> modules = null;
		
    	InputStream fis = FileUtils.getInputStream(file);
	
    	VerilogInputStream vis = new VerilogInputStream(fis);
	
    	try {
    		modules = vis.readAllModule();
	} catch (ParseException e) {
		vis.close();
        	throw new LoadVerilogModuleErrorException(file.getAbsolutePath(), e);
	}
	vis.close();
	
	return modules;
	
    }

    /**
     * Add the module to library.
     * @param module the module will added.
     */
    public void addModule(Module module) {
	
    	// Replaces any module with the same name and does not add the name to references.
    	library.put(module.getName(), module);
    }

    /** 
     * Get the names of sub modules.
     * @return the list of sub module names.
     */
    public List<String> getReferences() {
	
    	// Sorted copy, so callers get a stable order and cannot change the shared set.
    	List<String> list = new ArrayList<String>(references);
	
    	Collections.sort(list);
	
    	return list;
    }

    /** 
     * Get the module by module name.
     * @param name the module name.
     * @return module the module.
     */
    public Module getModuleByName(String name) {
    	
    	return library.get(name);
    }

}
