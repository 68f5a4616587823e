package com.ti.dvt.server4;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Finds the plug-in's images, which ship under icons/ in the resources.
 */
public class Activator {

	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
	}
}
