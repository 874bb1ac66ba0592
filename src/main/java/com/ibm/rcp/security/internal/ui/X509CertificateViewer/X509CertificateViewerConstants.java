package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

/**
 * Certificate type constants.
 */
public class X509CertificateViewerConstants {
	/**
	 * Indicates that this is a "personal" certificate. For example,
	 * certificates sent to an individual to identify him or her personally.
	 */
	public static final int CERTTYPE_PERSONAL = 0;

	/**
	 * Indicates that this is certificate that is not in the ca certs. Such a
	 * certificate, if the user decides to trust it would be added to the user's
	 * trust store/
	 */
	public static final int CERTTYPE_OTHERS = 1;

	/**
	 * Indicates that this is a certificate that is in the ca certstore and is
	 * trusted by the system.
	 */
	public static final int CERTTYPE_CACERTS = 2;

}
