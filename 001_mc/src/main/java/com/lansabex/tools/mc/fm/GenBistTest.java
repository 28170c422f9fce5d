/*
 * Empty test class that declares no members and runs no tests.
 */
package com.lansabex.tools.mc.fm;

public class GenBistTest {}
