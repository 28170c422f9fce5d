/*
 * Data holder for one module's name, port list and named sub-instances. Each Instance records
 * which module it instantiates, its own name, and a map from parameter to value.
 */
package com.lansabex.tools.mc.verilog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Module {
	
	public static  class Instance {
		
		String instName;
		String moduleName;
		/**
		 * Starts as an empty map, so addInput works without calling setInputs.
		 */
		Map<String, String> inputs = new HashMap<String, String>();//B(4x2bit) a,b
		public Instance(){}
		public void setInstName(String instName) {
			this.instName = instName;
		}
		public void setModuleName(String moduleName) {
			this.moduleName = moduleName;
		}
		public void setInputs(Map<String, String> inputs) {
			// Unlike the constructor, this stores null as given, and a later addInput would then
			// fail.
			this.inputs = inputs;
		}
		public Instance(String moduleName, String instName, Map<String, String> inputs) {
			this.moduleName = moduleName;
			this.instName = instName;
			// A null map keeps the default empty one.
			if(inputs != null) {
				this.inputs = inputs;
			}
		}
		
		public void addInput (String parameter, String value) {
			inputs.put(parameter, value);
		}
		
		public Map<String, String> getInputs() {
			return inputs;
		}
		public String getInstName() {
			return instName;
		}
		public String getModuleName() {
			return moduleName;
		}
		
		@Override
		public String toString() {
			return moduleName + " " + instName + " " + inputs;
		}
		
	}
	
	private String name;//module name
	private List<String> ports;//parameters
	/**
	 * Starts null with the no-argument constructor; isEmpty dereferences it, so it must be set
	 * first.
	 */
	private Map<String, Instance> instances = null;//the instances B(4x2bit) a,b
	
	private boolean empty;
	
	public Map<String, Instance> getInstances() {
		return instances;
	}
	public String getName() {
		return name;
	}

	public List<String> getPorts() {
		return ports;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPorts(List<String> ports) {
		this.ports = ports;
	}

	public void setInstances(Map<String, Instance> instances) {
		this.instances = instances;
	}
	
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
	public Module(String name, List<String> ports, Map<String, Instance> intances, boolean empty) {
		this.name = name;
		this.ports = ports;
		this.instances = intances;
		this.empty = empty;
	}
	
	public Module() {
		
	}
	
	/**
	 * True when there are no instances or the empty flag is set; e.g. two instances with empty
	 * false gives false.
	 */
	public boolean isEmpty() {
		
		if (this.instances.size() != 0 && !empty) {
			return false;
		}
		
		return true;
	}

}
