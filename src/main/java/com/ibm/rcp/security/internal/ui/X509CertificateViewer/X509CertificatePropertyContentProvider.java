/*
 * Builds the rows for a certificate property panel. inputChanged wraps an X509Certificate in
 * X509CertDetails and refills the shared elements list with X509CertificateProperty rows in a
 * fixed order, each labelled by a resource string. setSelection pushes a new certificate through
 * inputChanged and then refreshes the remembered viewer, and getElements returns a copy of
 * whatever that list holds. List-valued fields are joined with ", " and added only when non-empty,
 * keeping the Vector as the raw value, so inputChanged must run before getElements yields any
 * rows.
 */
package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import com.ibm.rcp.security.internal.util.asn1.X509CertDetails;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This is the content provider for the <code>CertsViewDialog's</code> tree viewer 
 * when the cert property panel is displayed
 *
 */
public class X509CertificatePropertyContentProvider implements IStructuredContentProvider {
	
	/**
	 * Rows in display order, emptied and rebuilt on every inputChanged; getElements reads only
	 * this list, so anything not added here never reaches the viewer.
	 */
	private ArrayList elements = new ArrayList();
	
	/**
	 * Certificate Details
	 */
	private X509CertDetails _certDetails;
	/**
	 * Handle to viewer instance
	 */	
	private Viewer viewer = null;
	
	/**
	 * Used to format the date
	 */
	private static final DateFormat _df = DateFormat.getDateTimeInstance(
	    DateFormat.LONG, DateFormat.FULL);
		

	/**
	 * Return the elements representing the contents of the certificates property panel. 
	 * Called when the viewer calls refresh
	 */
	public Object[] getElements(Object inputElement) {
		// inputElement is ignored; the viewer gets a fresh array of the rows built by the last
		// inputChanged, or an empty array after clear or after a non-certificate input.
		return elements.toArray();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * This sets the X509Certificate in the content provider
	 * and force the viewer to refresh
	 * 
	 * @param cert the selected X509Certificate to show properties for
	 */
	public void setSelection(X509Certificate cert) {
		// Reuses the stored viewer, which stays null until the framework has called inputChanged
		// at least once; rows are still built then, but the refresh below is skipped. The old
		// input is the previous certificate, or null before the first one.
		inputChanged(viewer,(_certDetails != null? _certDetails.getCertificate() : null),cert);

		// Refreshing makes the viewer call getElements again so it shows the list just rebuilt by
		// inputChanged.
		if (viewer != null)
			viewer.refresh();
	}

	/**
	 * Clear the content provider 
	 *
	 */
	public void clear(boolean doRefresh) {
		// Only the rows are dropped; _certDetails keeps the last certificate, so a later
		// setSelection still passes it as the old input.
		elements.clear();
		// With doRefresh false the caller is expected to refresh after refilling the list, as
		// inputChanged relies on setSelection or the framework to do.
		if (doRefresh && viewer != null) 
			viewer.refresh();
	}

	/**
	 * Convenience form that always refreshes when a viewer is known.
	 */
	public void clear(){
		clear(true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		// Remembered so setSelection and clear can refresh later; a null viewer passed here
		// overwrites any stored one and disables those refreshes.
		this.viewer = viewer;	
		// Clears without refreshing, since the list is rebuilt below. Null or non-certificate
		// input falls past the check and leaves the panel empty.
		clear(false);
		
		if (newInput instanceof X509Certificate) {
				
				_certDetails = new X509CertDetails((X509Certificate)newInput);
				
				// Rows built with the two-argument constructor have no raw value, so getValue on
				// them returns the display string itself.
				X509CertificateProperty property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_VERSION"),_certDetails.getVersion());
				elements.add(property);

				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_SERIAL_NUM"),_certDetails.getSerialNumber());
				elements.add(property);
				
				
				// The display text uses the shared long date, full time format, while the Date
				// object is kept as the raw value so getValue returns the Date rather than the
				// text.
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_VALID_FROM"),_df.format(_certDetails.getValidFrom()),_certDetails.getValidFrom());
				elements.add(property);

				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_VALID_TO"),_df.format(_certDetails.getValidTo()),_certDetails.getValidTo());
				elements.add(property);
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_ISSUED_BY"),_certDetails.getIssuedBy());
				elements.add(property);
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_ISSUED_TO"),_certDetails.getIssuedTo());
				elements.add(property);
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_SIG_ALGO"),_certDetails.getSignatureAlgorithm());
				elements.add(property);
				
				Vector keyUseageList= _certDetails.getKeyUsage();
				StringBuffer keyUseageBuffer = new StringBuffer();
			
				// The size check keeps the trim below from running on an empty buffer, where
				// substring(0, -2) would throw. Items are joined with a trailing ", " that is then
				// cut: two usages "a" and "b" give "a, b, ", trimmed to "a, b".
				if (keyUseageList.size() > 0) {
					for (Iterator i = keyUseageList.iterator(); i.hasNext();) 
						keyUseageBuffer.append(i.next() + ", ");
					// The Vector is fetched again from _certDetails as the raw value rather than
					// reusing keyUseageList.
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_KEY_USAGE"),keyUseageBuffer.toString().substring(0,keyUseageBuffer.length()-2),_certDetails.getKeyUsage());
					elements.add(property);
				}
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_THMBPRINT_ALGO"),_certDetails.getThumbprintAlgorithm());
				elements.add(property);
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_THMBPRINT"),_certDetails.getThumbprint(null));
				elements.add(property);
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_PUBKEY_INFO"),_certDetails.getPublicKeyInfo());
				elements.add(property);
				
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_SUBKEY_ID"),_certDetails.getSubjectKeyIdentifier());
				elements.add(property);
				
				Vector subAltNames =_certDetails.getSubAltNames();
				StringBuffer subAltNameBuffer = new StringBuffer();
				
				// The row is omitted entirely when the certificate has no alternative names, as
				// for each Vector-valued field below.
				if (subAltNames.size() > 0) {
					for (Iterator i = subAltNames.iterator(); i.hasNext();) {
						// Unlike the other lists, each element is cast to String, so a non-String
						// element would throw ClassCastException here.
						String s = (String)i.next();
						// The separator is added only when another element follows, so no trailing
						// ", " has to be cut: "x" and "y" give "x, y".
						if(i.hasNext())
							s = s + ", ";
						subAltNameBuffer.append(s);
					}
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_SUB_ALT_NAMES"),subAltNameBuffer.toString(),_certDetails.getSubAltNames());
					elements.add(property);
				}

				Vector nameConstraints = _certDetails.getNameConstraints();
				StringBuffer nameConstraintsBuffer = new StringBuffer();
								
				if (nameConstraints.size() > 0) {
					for (Iterator i = nameConstraints.iterator(); i.hasNext();) 
						nameConstraintsBuffer.append(i.next() + ", ");
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_NAME_CNSTRNTS"),nameConstraintsBuffer.toString().substring(0,nameConstraintsBuffer.length()-2),_certDetails.getNameConstraints());
					elements.add(property);
				}

				Vector distributionPoints = _certDetails.getCRLdistributionPoints();
				StringBuffer distributionPointsBuffer = new StringBuffer();
								
				if (distributionPoints.size() > 0) {
					for (Iterator i = distributionPoints.iterator(); i.hasNext();) 
						distributionPointsBuffer.append(i.next() + ", ");
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_CRL_DSTRB_PNTS"),distributionPointsBuffer.toString().substring(0,distributionPointsBuffer.length()-2),_certDetails.getCRLdistributionPoints());
					elements.add(property);
				}

				Vector certPolicies = _certDetails.getCertificatePolicies();
				StringBuffer certPoliciesBuffer = new StringBuffer();
								
				if (certPolicies.size() > 0) {
					for (Iterator i = certPolicies.iterator(); i.hasNext();) 
						certPoliciesBuffer.append(i.next() + ", ");
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_CERT_POLICIES"),certPoliciesBuffer.toString().substring(0,certPoliciesBuffer.length()-2),_certDetails.getCertificatePolicies());
					elements.add(property);
				}

				Vector basicConstraints = _certDetails.getBasicConstraints();
				StringBuffer basicConstraintsBuffer = new StringBuffer();
								
				if (basicConstraints.size() > 0) {
					for (Iterator i = basicConstraints.iterator(); i.hasNext();) 
						basicConstraintsBuffer.append(i.next() + ", ");
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_BASIC_CNSTRNTS"),basicConstraintsBuffer.toString().substring(0,basicConstraintsBuffer.length()-2),_certDetails.getBasicConstraints());
					elements.add(property);
				}

				// Policy constraints come back as a single string and are always added, even when
				// the other constraint rows are skipped.
				property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_POLICY_CNSTRNTS"),_certDetails.getPolicyConstraints());
				elements.add(property);

				Vector authKeyIdentifier = _certDetails.getAuthorityKeyIdentifier();
				StringBuffer authKeyIdentifierBuffer = new StringBuffer();
								
				if (authKeyIdentifier.size() > 0) {
					for (Iterator i = authKeyIdentifier.iterator(); i.hasNext();) 
						authKeyIdentifierBuffer.append(i.next() + ", ");
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_AUTH_KEY_ID"),authKeyIdentifierBuffer.toString().substring(0,authKeyIdentifierBuffer.length()-2),_certDetails.getAuthorityKeyIdentifier());
					elements.add(property);
				}

				// Extended key usage is the last row, so it appears at the bottom of the panel
				// whenever it is present.
				Vector extendedKeyUsage = _certDetails.getExtendedKeyUsage();
				StringBuffer extendedKeyUsageBuffer = new StringBuffer();
				
								
				if (extendedKeyUsage.size() > 0) {
					for (Iterator i = extendedKeyUsage.iterator(); i.hasNext();) 
						extendedKeyUsageBuffer.append(i.next() + ", ");
					property = new X509CertificateProperty(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_EXKEY_USAGE"),extendedKeyUsageBuffer.toString().substring(0,extendedKeyUsageBuffer.length()-2),_certDetails.getExtendedKeyUsage());
					elements.add(property);
				}

		}
	}
}
