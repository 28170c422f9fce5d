/*
 * JUnit 4 test class for RiverRouter holding a single testRoute case.
 */
package com.lansabex.tools.mc.layout.route;

import org.junit.Assert;
import org.junit.Test;

public class RiverRouterTest {

	@Test
	public void testRoute() {
		Assert.fail("Not yet implemented");
	}

}
