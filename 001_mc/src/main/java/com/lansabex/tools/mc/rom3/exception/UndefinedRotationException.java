/*
 * Checked exception for a rotation value that is not accepted. Its message lists the eight
 * accepted Rotation constants, joined from their string forms when the exception is constructed.
 */
package com.lansabex.tools.mc.rom3.exception;

import com.lansabex.tools.mc.geom.Rotation;

public class UndefinedRotationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UndefinedRotationException() {
		super("Value of rotation is invalid, must be one of " + Rotation.R0
				+ ", " + Rotation.R90 + ", " + Rotation.R180 + ", "
				+ Rotation.R270 + ", " + Rotation.MX + ", " + Rotation.MXR90
				+ ", " + Rotation.MY + ", " + Rotation.MYR90);
	}
}
