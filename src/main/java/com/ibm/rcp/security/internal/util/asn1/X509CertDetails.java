/*
 * Reads a certificate's fields through the JDK and its extensions through a Bouncy Castle parse of
 * the same DER encoding, and turns each into display text. The extensions are parsed once in the
 * constructor and shared by every extension getter. An absent extension yields "" or an empty
 * Vector, never null. List getters return one string per entry; general names pass through
 * addNames or addSubtrees to toString, which prefixes each value with its type name.
 */
package com.ibm.rcp.security.internal.util.asn1;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.util.encoders.Hex;

/**
 * The details of a X509 Certificate, read from the certificate and its
 * extensions. A missing extension gives "" or an empty Vector.
 */
public class X509CertDetails {

	/**
	 * The digest used for the thumbprint by default
	 */
	private static final String THUMBPRINT_ALGORITHM = "SHA-1"; //$NON-NLS-1$

	/**
	 * Names of the key usage bits, in the order of the bits
	 */
	private static final String[] KEY_USAGES = { "digitalSignature", //$NON-NLS-1$
			"nonRepudiation", "keyEncipherment", "dataEncipherment", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"decipherOnly" }; //$NON-NLS-1$

	/**
	 * Names of the general name types, in the order of their tags
	 */
	private static final String[] NAME_TYPES = { "otherName", "email", "DNS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"X400", "DirName", "EdiParty", "URI", "IP", "RID" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * The certificate
	 */
	private X509Certificate certificate;

	/**
	 * The certificate's extensions, null if it has none
	 */
	private Extensions extensions;

	/**
	 * Constructs the details of a certificate
	 * 
	 * @param cert the certificate
	 */
	public X509CertDetails(X509Certificate cert) {
		this.certificate = cert;
		try {
			// The whole certificate is parsed again to reach the extension objects. For a
			// certificate without extensions this field stays null, and the getters below then
			// return "" or empty lists.
			extensions = Certificate.getInstance(cert.getEncoded()).getTBSCertificate().getExtensions();
		} catch (GeneralSecurityException e) {
			// An encoding failure becomes unchecked, so callers of the constructor need no throws
			// clause.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * @return the certificate
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return the version, e.g. V3
	 */
	public String getVersion() {
		// getVersion gives 1 to 3, so the result is V1 to V3.
		return "V" + certificate.getVersion(); //$NON-NLS-1$
	}

	/**
	 * @return the serial number in hex
	 */
	public String getSerialNumber() {
		// Lowercase hex without leading zeros, e.g. serial 255 gives ff.
		return certificate.getSerialNumber().toString(16);
	}

	/**
	 * @return the start of the validity period
	 */
	public Date getValidFrom() {
		// A new Date is made on each call, so a caller that changes it doesn't change the next
		// result.
		return new Date(certificate.getNotBefore().getTime());
	}

	/**
	 * @return the end of the validity period
	 */
	public Date getValidTo() {
		return new Date(certificate.getNotAfter().getTime());
	}

	/**
	 * @return the issuer's name
	 */
	public String getIssuedBy() {
		// RFC 2253 form, e.g. O=Only Org.
		return certificate.getIssuerX500Principal().getName();
	}

	/**
	 * @return the subject's name
	 */
	public String getIssuedTo() {
		return certificate.getSubjectX500Principal().getName();
	}

	/**
	 * @return the name of the signature algorithm
	 */
	public String getSignatureAlgorithm() {
		return certificate.getSigAlgName();
	}

	/**
	 * @return the digest used for the thumbprint by default
	 */
	public String getThumbprintAlgorithm() {
		return THUMBPRINT_ALGORITHM;
	}

	/**
	 * Returns the digest of the certificate's encoding
	 * 
	 * @param algorithm the digest algorithm, or null for the default one
	 * @return the digest in hex
	 */
	public String getThumbprint(String algorithm) {
		try {
			// null picks SHA-1. An unknown name raises NoSuchAlgorithmException, a
			// GeneralSecurityException, so the caller gets IllegalArgumentException.
			MessageDigest md = MessageDigest.getInstance(algorithm == null ? THUMBPRINT_ALGORITHM : algorithm);
			// The digest covers the whole DER certificate, signature included; SHA-1 gives 40
			// lowercase hex digits.
			return Hex.toHexString(md.digest(certificate.getEncoded()));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * @return the public key's algorithm and its encoding in hex
	 */
	public String getPublicKeyInfo() {
		PublicKey key = certificate.getPublicKey();
		// The encoding is the whole DER SubjectPublicKeyInfo, algorithm identifier included, not
		// just the key bits.
		return key.getAlgorithm() + ": " + Hex.toHexString(key.getEncoded()); //$NON-NLS-1$
	}

	/**
	 * @return the subject key identifier in hex, or ""
	 */
	public String getSubjectKeyIdentifier() {
		SubjectKeyIdentifier ski = SubjectKeyIdentifier.fromExtensions(extensions);
		return ski == null ? "" : Hex.toHexString(ski.getKeyIdentifier()); //$NON-NLS-1$
	}

	/**
	 * @return the policy constraints, or ""
	 */
	public String getPolicyConstraints() {
		PolicyConstraints pc = PolicyConstraints.fromExtensions(extensions);
		StringBuffer buffer = new StringBuffer();
		// Each part appears only when its field is present, and the comma only when both are. Both
		// give requireExplicitPolicy: 1, inhibitPolicyMapping: 3; inhibit alone gives
		// inhibitPolicyMapping: 3.
		if (pc != null && pc.getRequireExplicitPolicyMapping() != null)
			buffer.append("requireExplicitPolicy: " + pc.getRequireExplicitPolicyMapping()); //$NON-NLS-1$
		if (pc != null && pc.getInhibitPolicyMapping() != null)
			buffer.append((buffer.length() > 0 ? ", " : "") + "inhibitPolicyMapping: " + pc.getInhibitPolicyMapping()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return buffer.toString();
	}

	/**
	 * @return the names of the key usage bits set
	 */
	public Vector getKeyUsage() {
		Vector list = new Vector();
		// Null when there is no key usage extension; the loop's null test then leaves the list
		// empty.
		boolean[] bits = certificate.getKeyUsage();
		// Bounded by both lengths, since the bit array need not have nine entries; bits[0] maps to
		// digitalSignature and bits[2] to keyEncipherment.
		for (int i = 0; bits != null && i < bits.length && i < KEY_USAGES.length; i++) {
			if (bits[i])
				list.add(KEY_USAGES[i]);
		}
		return list;
	}

	/**
	 * @return the extended key usage purposes' OIDs
	 */
	public Vector getExtendedKeyUsage() {
		Vector list = new Vector();
		ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(extensions);
		// Purposes keep their encoded order and are given as dotted OIDs.
		if (eku != null)
			for (int i = 0; i < eku.getUsages().length; i++)
				list.add(eku.getUsages()[i].getId());
		return list;
	}

	/**
	 * @return the subject alternative names, e.g. DNS:a.example
	 */
	public Vector getSubAltNames() {
		Vector list = new Vector();
		// Empty prefix, so entries read like DNS:a.example.
		addNames(list, "", GeneralNames.fromExtensions(extensions, Extension.subjectAlternativeName)); //$NON-NLS-1$
		return list;
	}

	/**
	 * @return the permitted and the excluded subtrees
	 */
	public Vector getNameConstraints() {
		Vector list = new Vector();
		NameConstraints nc = NameConstraints.getInstance(Extensions.getExtensionParsedValue(extensions, Extension.nameConstraints));
		if (nc != null) {
			addSubtrees(list, "Permitted: ", nc.getPermittedSubtrees()); //$NON-NLS-1$
			addSubtrees(list, "Excluded: ", nc.getExcludedSubtrees()); //$NON-NLS-1$
		}
		return list;
	}

	/**
	 * @return the names of the CRL distribution points
	 */
	public Vector getCRLdistributionPoints() {
		Vector list = new Vector();
		CRLDistPoint points = CRLDistPoint.fromExtensions(extensions);
		for (int i = 0; points != null && i < points.getDistributionPoints().length; i++) {
			DistributionPointName name = points.getDistributionPoints()[i].getDistributionPoint();
			if (name != null && name.getType() == DistributionPointName.FULL_NAME)
				addNames(list, "", GeneralNames.getInstance(name.getName())); //$NON-NLS-1$
			else if (name != null)
				list.add(name.getName().toString());
		}
		return list;
	}

	/**
	 * @return the certificate policies' OIDs
	 */
	public Vector getCertificatePolicies() {
		Vector list = new Vector();
		CertificatePolicies policies = CertificatePolicies.fromExtensions(extensions);
		// Only each policy's OID is kept; its qualifiers are dropped.
		for (int i = 0; policies != null && i < policies.getPolicyInformation().length; i++)
			list.add(policies.getPolicyInformation()[i].getPolicyIdentifier().getId());
		return list;
	}

	/**
	 * @return whether the subject is a CA or an end entity, and the path length
	 */
	public Vector getBasicConstraints() {
		Vector list = new Vector();
		BasicConstraints bc = BasicConstraints.fromExtensions(extensions);
		if (bc != null) {
			// The path length line follows only when the constraint sets one, e.g. Subject Type:
			// CA, then Path Length: 2.
			list.add(bc.isCA() ? "Subject Type: CA" : "Subject Type: End Entity"); //$NON-NLS-1$ //$NON-NLS-2$
			if (bc.getPathLenConstraint() != null)
				list.add("Path Length: " + bc.getPathLenConstraint()); //$NON-NLS-1$
		}
		return list;
	}

	/**
	 * @return the authority's key identifier, issuer and serial number as present
	 */
	public Vector getAuthorityKeyIdentifier() {
		Vector list = new Vector();
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.fromExtensions(extensions);
		if (aki != null) {
			// Each of the three optional fields is added only when present, in the order KeyID,
			// Issuer, Serial. The serial is hex, as in getSerialNumber.
			if (aki.getKeyIdentifier() != null)
				list.add("KeyID: " + Hex.toHexString(aki.getKeyIdentifier())); //$NON-NLS-1$
			addNames(list, "Issuer: ", aki.getAuthorityCertIssuer()); //$NON-NLS-1$
			if (aki.getAuthorityCertSerialNumber() != null)
				list.add("Serial: " + aki.getAuthorityCertSerialNumber().toString(16)); //$NON-NLS-1$
		}
		return list;
	}

	/**
	 * Adds each subtree's base name to the list
	 */
	private static void addSubtrees(Vector list, String prefix, GeneralSubtree[] subtrees) {
		// A null array, as when only one subtree group is encoded, adds nothing.
		for (int i = 0; subtrees != null && i < subtrees.length; i++)
			list.add(prefix + toString(subtrees[i].getBase()));
	}

	/**
	 * Adds each name to the list
	 */
	private static void addNames(Vector list, String prefix, GeneralNames names) {
		// Absent names become an empty array, so the loop adds nothing.
		GeneralName[] all = names == null ? new GeneralName[0] : names.getNames();
		for (int i = 0; i < all.length; i++)
			list.add(prefix + toString(all[i]));
	}

	/**
	 * Returns a name as its type and value, e.g. DNS:a.example or
	 * IP:10.0.0.0/255.0.0.0
	 */
	private static String toString(GeneralName name) {
		// This stays the result for every type but IP, and for an IP whose octets can't be read as
		// an address.
		String value = name.getName().toString();
		if (name.getTagNo() == GeneralName.iPAddress) {
			byte[] ip = ASN1OctetString.getInstance(name.getName()).getOctets();
			// Name constraints give an address followed by its mask
			int n = ip.length == 8 || ip.length == 32 ? ip.length / 2 : ip.length;
			try {
				// getByAddress does no lookup. It throws UnknownHostException only for a length
				// other than 4 or 16, which leaves value as the encoding's text.
				value = InetAddress.getByAddress(Arrays.copyOf(ip, n)).getHostAddress();
				if (n < ip.length)
					value += "/" + InetAddress.getByAddress(Arrays.copyOfRange(ip, n, ip.length)).getHostAddress(); //$NON-NLS-1$
			} catch (UnknownHostException e) {
				// Not an address: keep the encoding
			}
		}
		// The tag number indexes NAME_TYPES, e.g. tag 2 gives DNS and tag 7 gives IP.
		return NAME_TYPES[name.getTagNo()] + ":" + value; //$NON-NLS-1$
	}
}
