package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This is the table label provider for the <code>CertsViewDialog's</code> tree viewer  
 * when the cert property panel is displayed
 * 
 */
public class X509CertificatePropertyLabelProvider
		extends LabelProvider
		implements ITableLabelProvider {
	
	/**
	 * Constructor	
	 */
	public X509CertificatePropertyLabelProvider() {	
		super();
	}
	
	/**
	 *  Returns the image for the label of the given columnIndex
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an image.
		return null;
	}

	/**
	 * Returns the label text for the given columnIndex
	 * We only build text in columnIndex 1 (description) 
	 * and columnIndex 2 (value) 
	 */
	public String getColumnText(Object element, int columnIndex) {
		
		// Non-property elements and any column other than 1 and 2, including column 0, show as
		// empty text.
		String ret = "";
		
		if (element instanceof X509CertificateProperty) {
			X509CertificateProperty property = (X509CertificateProperty)element;

				switch(columnIndex) {
					
					case 1:        
						ret =  property.getDescription();
						break;
				  										
					case 2:
						// Shows the display string, never the raw value from getValue.
						ret = property.getStringValue(); 
						break;
		
				}
		}
		return ret;
	}
}
