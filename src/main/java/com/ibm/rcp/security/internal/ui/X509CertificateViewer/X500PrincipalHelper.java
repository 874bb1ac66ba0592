/*
 * Parses an X500 principal's RFC 2253 name into its relative names once, at construction, and
 * answers each attribute query by scanning that list. A lookup returns the most specific value of
 * the type, or null when the name lacks it.
 */
package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Gives the attributes of an X500 name, such as its common name.
 */
public class X500PrincipalHelper {

	/**
	 * The relative names, from the least to the most specific
	 */
	private List rdns;

	/**
	 * Constructs a helper for the given name
	 * 
	 * @param principal the X500 name
	 */
	public X500PrincipalHelper(X500Principal principal) {
		try {
			// LdapName lists the parts right to left, so the rightmost part comes first;
			// getAttribute keeps the last match because of that order.
			rdns = new LdapName(principal.getName()).getRdns();
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Returns the most specific value of the given attribute
	 * 
	 * @param type the attribute type, e.g. CN
	 * @return the value, or null if the name has no such attribute
	 */
	private String getAttribute(String type) {
		String value = null;
		for (Iterator i = rdns.iterator(); i.hasNext();) {
			Rdn rdn = (Rdn) i.next();
			// A later match overwrites an earlier one. For CN=a,OU=x,CN=b the list is CN=b, OU=x,
			// CN=a, so the result is a.
			if (rdn.getType().equalsIgnoreCase(type))
				value = rdn.getValue().toString();
		}
		// Stays null when no part has the type, as for a name made only of L and C.
		return value;
	}

	/**
	 * @return the common name (CN), or null
	 */
	public String getCommonName() {
		return getAttribute("CN"); //$NON-NLS-1$
	}

	/**
	 * @return the organizational unit (OU), or null
	 */
	public String getOrganizationalUnit() {
		return getAttribute("OU"); //$NON-NLS-1$
	}

	/**
	 * @return the organization (O), or null
	 */
	public String getOrganization() {
		return getAttribute("O"); //$NON-NLS-1$
	}
}
