/*
 * Acts as the bundle's activator. The host's constructor call stores the instance in a static
 * field, and a resource bundle loaded once with the class answers text lookups. The dialog reaches
 * both through static methods without holding a reference.
 */
package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator of the certificate viewer bundle. It gives the dialog its
 * bundle and its translated texts.
 */
public class X509CertificateViewerPlugin extends Plugin {

	/**
	 * The instance that the host created
	 */
	private static X509CertificateViewerPlugin plugin;

	/**
	 * The plug-in's resource bundle
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle
			.getBundle("com.ibm.rcp.security.internal.ui.X509CertificateViewer.X509CertificateViewerResources"); //$NON-NLS-1$

	/**
	 * Constructor, called by the host when it starts the bundle
	 */
	public X509CertificateViewerPlugin() {
		super();
		// getDefault returns null until the host constructs the plug-in; a later construction
		// replaces the stored instance.
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the plug-in instance that the host created
	 */
	public static X509CertificateViewerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plug-in's resource bundle, or the key when
	 * the bundle lacks it
	 * 
	 * @param key the resource key
	 * @return the text for the key
	 */
	public static String getResourceString(String key) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// An absent key shows as itself, e.g. No.SUCH_KEY, instead of failing.
			return key;
		}
	}
}
