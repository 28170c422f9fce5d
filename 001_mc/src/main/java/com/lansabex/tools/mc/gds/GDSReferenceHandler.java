/*
 * Base class for structure handlers that gather referenced cell names into a set supplied by the
 * caller, and that open a cell's data stream by name.
 */
package com.lansabex.tools.mc.gds;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public abstract class GDSReferenceHandler  extends StructureHandlerAdapter
{
	protected Set<String> references;

	protected GDSReferenceHandler(Set<String> references)
	{
		this.references = references;
	}

	public abstract void addReference(String name);
	
	public Set<String> getReferences()
	{
		return references;
	}

	public abstract InputStream getCellDataStream(String name) throws IOException;
}
