/*
 * Collects every cell reachable through SREF and AREF references, depth first. For each name not
 * yet seen, it opens the cell through the input stream manager and parses it with ReferenceParser,
 * passing itself as the handler, so nested references come back into addReference. The references
 * set is both the result and the visited guard. Failures are logged, not thrown.
 */
package com.lansabex.tools.mc.gds;

import com.lansabex.tools.mc.jj.ParseException;
import com.lansabex.tools.mc.jj.ReferenceParser;
import com.lansabex.tools.mc.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class GDSReferenceHandler2 extends GDSReferenceHandler
{
	private GDSInputStreamManager gdsInputStreamManager;

	public GDSReferenceHandler2(GDSInputStreamManager gdsInputStreamManager)
	{
		this(gdsInputStreamManager, new HashSet<String>());
	}

	public GDSReferenceHandler2(GDSInputStreamManager gdsInputStreamManager, Set<String> references)
	{
		super(references);
		this.gdsInputStreamManager = gdsInputStreamManager;
	}

	@Override
	public void sref(String sname, boolean mx, double mag, double angle, int x, int y)
	{
		addReference(sname);
	}

	@Override
	public void aref(String sname, boolean mx, double mag, double angle, short col, short row, int[] xy)
	{
		addReference(sname);
	}

	private void addReference0(String sname)
	{
		// Already-visited names return here, which also ends cycles between cells.
		if (references.contains(sname)) return;

		InputStream is;
		try
		{
			is = gdsInputStreamManager.getInputStream(sname);
			// A missing cell is not recorded, so a later reference to it will try again and log
			// again.
			if (is == null)
			{
				Logger.logger.error("Cannot find cell " + sname);
				return;
			}

			// record before parsing so recursive references to this cell stop here
			references.add(sname);

			// The parser calls back into sref and aref, so this call recurses into every cell the
			// parsed cell places.
			ReferenceParser parser = new ReferenceParser(is, this);
			parser.parse();
			is.close();
		}
		catch (IOException e)
		{
			// After a failed parse the name stays recorded, so any references that parse did not
			// reach are skipped.
			Logger.logger.error(e);
		}
		catch (ParseException e)
		{
			Logger.logger.error(e);
		}
	}

	@Override
	public void addReference(String name)
	{
		addReference0(name);
	}

	@Override
	public InputStream getCellDataStream(String name) throws IOException
	{
		return gdsInputStreamManager.getInputStream(name);
	}
}
