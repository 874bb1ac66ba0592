/*
 * Runs the viewer against real bundles. One framework and one SWT display are started before all
 * tests and shared by them, and three certificates are parsed from the test class path. Dialog
 * tests open the dialog without blocking, find widgets by walking the shell's control tree and
 * drive it by sending selection events. Other tests check the content and label providers on a
 * bare table viewer, and X509CertDetails and X500PrincipalHelper directly. The display is disposed
 * before the framework stops.
 */
package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Vector;

import org.bouncycastle.util.encoders.Hex;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import com.ibm.rcp.security.internal.util.asn1.X509CertDetails;

/**
 * Tests of the certificate viewer, with its bundle started in Equinox as the
 * example starts it. full.pem has every extension that X509CertDetails reads,
 * none.pem has none and no CN, country.pem has no CN, OU or O; the expected
 * values are what openssl printed.
 */
public class X509CertificateViewerTest {

	private static Framework framework;
	private static Display display;
	private static X509Certificate full;
	private static X509Certificate none;
	private static X509Certificate country;

	@BeforeClass
	public static void startHost() throws Exception {
		// Starting the host constructs the activator, so getDefault is non-null in every test.
		framework = X509CertificateViewerExample.startHost();
		display = new Display();
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		full = (X509Certificate) factory.generateCertificate(X509CertificateViewerTest.class.getResourceAsStream("/full.pem"));
		none = (X509Certificate) factory.generateCertificate(X509CertificateViewerTest.class.getResourceAsStream("/none.pem"));
		country = (X509Certificate) factory.generateCertificate(X509CertificateViewerTest.class.getResourceAsStream("/country.pem"));
	}

	@AfterClass
	public static void stopHost() throws Exception {
		display.dispose();
		framework.stop();
	}

	/** Collects the controls of a type under a control. */
	private static Vector find(Control control, Class type, Vector found) {
		// Pre-order and depth first, so get(0) on the result is the first such control in tree
		// order.
		if (type.isInstance(control))
			found.add(control);
		if (control instanceof Composite)
			for (int i = 0; i < ((Composite) control).getChildren().length; i++)
				find(((Composite) control).getChildren()[i], type, found);
		return found;
	}

	/** The texts of the labels under a control. */
	private static Vector labels(Control control) {
		Vector texts = new Vector();
		// Texts keep tree order, which lets the tests read a value as the label right after its
		// caption, e.g. indexOf("Issued to:") + 1.
		for (Object label : find(control, Label.class, new Vector()))
			texts.add(((Label) label).getText());
		return texts;
	}

	private static X509CertificateViewDialog open(X509Certificate cert) {
		X509CertificateViewDialog dialog = new X509CertificateViewDialog(new Shell(display), cert, X509CertificateViewerConstants.CERTTYPE_CACERTS);
		// Without blocking, open returns at once, so the test can inspect and close the live
		// shell.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void pluginStartsInItsHost() {
		Bundle bundle = X509CertificateViewerPlugin.getDefault().getBundle();
		assertEquals("com.ibm.rcp.security.ui", bundle.getSymbolicName());
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// Shows that the bundle's texts load and that an absent key comes back as itself.
		assertEquals("Serial Number", X509CertificateViewerPlugin.getResourceString("CertsViewDialog.X509_SERIAL_NUM"));
		assertEquals("No.SUCH_KEY", X509CertificateViewerPlugin.getResourceString("No.SUCH_KEY"));
	}

	@Test
	public void dialogShowsCertificate() {
		Shell shell = open(full).getShell();
		assertEquals("Certificate Details", shell.getText());
		Vector texts = labels(shell);
		// The subject's CN, then the issuer's O as it has neither CN nor OU
		assertEquals("Full Test", texts.get(texts.indexOf("Issued to:") + 1));
		assertEquals("Only Org", texts.get(texts.indexOf("Issued by:") + 1));
		Table table = (Table) find(shell, Table.class, new Vector()).get(0);
		// full.pem fills all 20 property rows; in the table, row 12 shows its list joined with
		// commas.
		assertEquals(20, table.getItemCount());
		assertEquals("Version", table.getItem(0).getText(1));
		assertEquals("V3", table.getItem(0).getText(2));
		assertEquals("Subject Alternative Names", table.getItem(12).getText(1));
		assertEquals("DNS:a.example, email:x@a.example, IP:192.168.0.1, URI:http://a.example/", table.getItem(12).getText(2));
		assertEquals("Extended Key Usage", table.getItem(19).getText(1));
		assertEquals("1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2", table.getItem(19).getText(2));
		Button ok = (Button) find(shell, Button.class, new Vector()).get(0);
		assertEquals("OK", ok.getText());
		// The selection event stands in for a click; the dialog's OK handling then disposes the
		// shell.
		ok.notifyListeners(SWT.Selection, null);
		assertTrue(shell.isDisposed());

		// The subject has no CN: its OU
		X509CertificateViewDialog dialog = open(none);
		texts = labels(dialog.getShell());
		assertEquals("Only Unit", texts.get(texts.indexOf("Issued to:") + 1));
		dialog.close();

		// Neither name has a CN, OU or O: the whole name
		dialog = open(country);
		texts = labels(dialog.getShell());
		// With no CN, OU or O, the caption shows the whole RFC 2253 name.
		assertEquals("L=Springfield,C=US", texts.get(texts.indexOf("Issued to:") + 1));
		assertEquals("L=Springfield,C=US", texts.get(texts.indexOf("Issued by:") + 1));
		dialog.close();
	}

	@Test
	public void selectingRowShowsFullValue() {
		X509CertificateViewDialog dialog = open(full);
		Table table = (Table) find(dialog.getShell(), Table.class, new Vector()).get(0);
		Text value = (Text) find(dialog.getShell(), Text.class, new Vector()).get(0);
		// Selecting a row and sending the event copies that row's full value into the text field.
		table.setSelection(1);
		table.notifyListeners(SWT.Selection, null);
		assertEquals("4def9937ae04aaadd3924fe606128561959ce15b", value.getText());
		table.setSelection(2);
		table.notifyListeners(SWT.Selection, null);
		// Dates use a long date and a full time in the default locale, so the expected value is
		// formatted the same way rather than fixed.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL).format(full.getNotBefore()), value.getText());
		table.setSelection(13);
		table.notifyListeners(SWT.Selection, null);
		// In the text field a list shows one entry per line, each ending in a newline, where the
		// table joins the entries with commas.
		assertEquals("Permitted: DNS:.example\nExcluded: IP:10.0.0.0/255.0.0.0\n", value.getText());
		dialog.close();
	}

	@Test
	public void propertyPanelFollowsSelectedCertificate() {
		Shell shell = new Shell(display);
		TableViewer viewer = new TableViewer(shell);
		// Three columns, because the label provider fills column 0 with nothing, column 1 with the
		// name and column 2 with the value.
		for (int i = 0; i < 3; i++)
			new TableColumn(viewer.getTable(), SWT.NONE);
		X509CertificatePropertyContentProvider provider = new X509CertificatePropertyContentProvider();
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new X509CertificatePropertyLabelProvider());
		viewer.setInput(full);
		Table table = viewer.getTable();
		assertEquals(20, table.getItemCount());
		assertEquals("", table.getItem(7).getText(0));
		assertEquals("Key Usage", table.getItem(7).getText(1));
		assertEquals("digitalSignature, keyEncipherment, keyCertSign", table.getItem(7).getText(2));

		// Switching the certificate refreshes the same viewer. The V1 none.pem gives 12 rows, and
		// its Policy Constraints row keeps an empty value.
		provider.setSelection(none);
		assertEquals(12, table.getItemCount());
		assertEquals("Thumbprint Algorithm", table.getItem(7).getText(1));
		assertEquals("Policy Constraints", table.getItem(11).getText(1));
		assertEquals("", table.getItem(11).getText(2));

		// clear leaves the viewer with no rows.
		provider.clear();
		assertEquals(0, table.getItemCount());
		shell.dispose();
	}

	@Test
	public void detailsOfCertificateWithEveryExtension() throws Exception {
		X509CertDetails details = new X509CertDetails(full);
		// The getters give the full RFC 2253 string, not the single attribute that the dialog's
		// caption picks.
		assertEquals("O=Only Org", details.getIssuedBy());
		assertEquals("CN=Full Test,OU=Viewer Unit,O=Example Org", details.getIssuedTo());
		assertEquals("SHA256withECDSA", details.getSignatureAlgorithm());
		assertEquals("SHA-1", details.getThumbprintAlgorithm());
		// null picks the default digest, which is checked against a SHA-1 computed here.
		assertEquals(Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(full.getEncoded())), details.getThumbprint(null));
		assertEquals("cccb4a68c858e124271869cfef6bc61acd474978c760deb3607693eeac982c70", details.getThumbprint("SHA-256"));
		assertEquals("EC: 3059301306072a8648ce3d020106082a8648ce3d030107034200045ac98d6f6ff84f10a47ba1cf667feb650500537fb8e1881f94c50b51d662a7e10aa9b9e049230eb64e08c68e0e3a72d5276792d92b30a6eed5e7bacf7195c1b3", details.getPublicKeyInfo());
		assertEquals("9bd9dddeeead317fb10aea98a30f54a9c2ef33cf", details.getSubjectKeyIdentifier());
		assertEquals("requireExplicitPolicy: 1, inhibitPolicyMapping: 3", details.getPolicyConstraints());
		assertEquals(Arrays.asList("URI:http://crl.example/ca.crl"), details.getCRLdistributionPoints());
		assertEquals(Arrays.asList("1.2.3.4", "2.5.29.32.0"), details.getCertificatePolicies());
		assertEquals(Arrays.asList("Subject Type: CA", "Path Length: 2"), details.getBasicConstraints());
		// The entries come in the order KeyID, Issuer, Serial, with the issuer as a DirName
		// general name.
		assertEquals(Arrays.asList("KeyID: 4f06158d720ad79ce995bceeb88abfb912159024", "Issuer: DirName:O=Only Org",
				"Serial: 7b0a2ca658aec117dcede38a6c2eb88daa54da58"), details.getAuthorityKeyIdentifier());
	}

	@Test
	public void detailsOfCertificateWithoutExtensions() {
		X509CertDetails details = new X509CertDetails(none);
		assertEquals("V1", details.getVersion());
		assertEquals("", details.getSubjectKeyIdentifier());
		assertEquals("", details.getPolicyConstraints());
		// Every list getter gives an empty Vector rather than null for a certificate without
		// extensions.
		assertTrue(details.getKeyUsage().isEmpty() && details.getExtendedKeyUsage().isEmpty()
				&& details.getSubAltNames().isEmpty() && details.getNameConstraints().isEmpty()
				&& details.getCRLdistributionPoints().isEmpty() && details.getCertificatePolicies().isEmpty()
				&& details.getBasicConstraints().isEmpty() && details.getAuthorityKeyIdentifier().isEmpty());
		// A subject without a CN gives null, not an empty string.
		assertNull(new X500PrincipalHelper(none.getSubjectX500Principal()).getCommonName());
	}
}
