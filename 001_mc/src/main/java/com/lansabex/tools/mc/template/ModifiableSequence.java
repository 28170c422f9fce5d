/*
 * FreeMarker SimpleSequence that also lets code replace or insert items by index, working directly
 * on the inherited list; the constructors only pass their arguments on to SimpleSequence.
 */
package com.lansabex.tools.mc.template;

import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateModelException;

import java.util.Collection;

public class ModifiableSequence extends SimpleSequence {

	private static final long serialVersionUID = 1632811239506766317L;
	public ModifiableSequence(){
		super();
	}
	public ModifiableSequence(int capacity) {
		super(capacity);
	}

	
	public ModifiableSequence(Collection collection) {
		super(collection);
	}

	
	public ModifiableSequence(TemplateCollectionModel tcm)
			throws TemplateModelException {
		super(tcm);
	}

	
	public ModifiableSequence(ObjectWrapper wrapper) {
		super(wrapper);
	}

	public ModifiableSequence(Collection collection, ObjectWrapper wrapper) {
		super(collection, wrapper);
	}
	
	/**
	 * Writing past the end pads the gap with nulls: with size 2, set(4, v) adds null at 2 and 3,
	 * then v at 4, giving size 5. An index below size overwrites that item.
	 */
	public void set(int index, Object value){
		if (index >= size()){
			for (int n = size(); n < index; n++)
				list.add(null);
			list.add(value);
		} else{
			list.set(index, value);
		}
	}
	
	/**
	 * Inserts the value and shifts later items right; the index must lie in 0..size().
	 */
	public void add(int index, Object value){
		list.add(index, value);
	}

}
