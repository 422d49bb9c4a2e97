/*
 * Checked exception thrown by MultiTex when a texture upload reports a GL error.
 */
package com.pririlix.livewallpapercore;

public class MultiTexException extends Exception {
	public MultiTexException(String message) {
		super(message);
	}
	
	private static final long serialVersionUID = 7488645515972444113L;
}
