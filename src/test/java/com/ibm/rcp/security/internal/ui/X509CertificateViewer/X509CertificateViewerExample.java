/*
 * Plays the host for the certificate viewer. It launches an OSGi framework, installs every bundle
 * it finds on the class path where it lies, and starts the viewer's bundle so its activator runs.
 * It then opens the dialog once per file and type pair. The tests call startHost as well, to get
 * the same running plug-in.
 */
package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the host's part for the certificate viewer: starts Equinox with the
 * plug-in's bundle, then opens the dialog on each certificate given.
 * Arguments: a certificate file (PEM or DER) and its type (0 personal,
 * 1 others, 2 CA certs), as many pairs as wanted.
 */
public class X509CertificateViewerExample {

	private static final String MANIFEST = "META-INF/MANIFEST.MF"; //$NON-NLS-1$

	/**
	 * Launches Equinox, installs each bundle on the class path but the
	 * framework and starts the plug-in's bundle
	 * 
	 * @return the running framework
	 */
	public static Framework startHost() throws Exception {
		Map config = new HashMap();
		config.put(Constants.FRAMEWORK_STORAGE, "target/osgi"); //$NON-NLS-1$
		// Storage under target/osgi is wiped the first time the framework initializes, so no
		// bundles remain from an earlier run.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
		// Bundles use the framework's class loader as parent and delegate every package to it
		// first, so a class seen by both this code and a bundle is one class.
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*"); //$NON-NLS-1$
		// Takes the first FrameworkFactory the class path provides; with none, next() throws.
		Framework framework = ((FrameworkFactory) ServiceLoader.load(FrameworkFactory.class).iterator().next()).newFramework(config);
		framework.start();
		Bundle plugin = null;
		for (Enumeration e = X509CertificateViewerExample.class.getClassLoader().getResources(MANIFEST); e.hasMoreElements();) {
			URL url = (URL) e.nextElement();
			String name = new Manifest(url.openStream()).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			// Skips entries without a symbolic name and the framework's own bundle; the split
			// drops directives after a semicolon.
			if (name == null || name.split(";")[0].trim().equals("org.eclipse.osgi")) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			// jar:file:/x/a.jar!/META-INF/MANIFEST.MF becomes file:/x/a.jar, and
			// file:/x/classes/META-INF/MANIFEST.MF becomes file:/x/classes/.
			String location = url.toString().replaceFirst("^jar:(.*)!/" + MANIFEST + "$", "$1").replaceFirst(MANIFEST + "$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// The reference: prefix makes Equinox use the jar or folder in place instead of
			// copying it.
			Bundle bundle = framework.getBundleContext().installBundle("reference:" + location); //$NON-NLS-1$
			if ("com.ibm.rcp.security.ui".equals(bundle.getSymbolicName())) //$NON-NLS-1$
				plugin = bundle;
		}
		// If no com.ibm.rcp.security.ui bundle was installed, plugin is still null and this throws
		// NullPointerException.
		plugin.start();
		return framework;
	}

	/**
	 * Opens the dialog on each certificate given, blocking until OK
	 */
	public static void main(String[] args) throws Exception {
		Framework framework = startHost();
		Display display = new Display();
		CertificateFactory factory = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		for (int i = 0; i + 1 < args.length; i += 2) {
			InputStream in = new FileInputStream(args[i]);
			X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
			in.close();
			// A type argument that isn't an integer makes parseInt throw NumberFormatException
			// before the dialog opens.
			new X509CertificateViewDialog(new Shell(display), cert, Integer.parseInt(args[i + 1])).open();
		}
		display.dispose();
		framework.stop();
		// waitForStop(0) waits without a time limit for the stop begun above to finish.
		framework.waitForStop(0);
	}
}
