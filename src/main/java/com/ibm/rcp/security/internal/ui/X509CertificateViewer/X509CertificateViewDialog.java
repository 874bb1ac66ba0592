/*
 * Shows one X.509 certificate in a modal, resizable dialog that has a single OK button. The
 * constructor stores the certificate and its type, loads icon images and builds the widgets at
 * once with create(), so the shell already exists when the title and icon are set.
 * createDialogArea stacks, top to bottom, a group with subject, issuer and validity, a table of
 * certificate fields, and a read-only text box. Selecting a table row copies that field's value,
 * formatted by type, into the text box. Images loaded at construction are disposed in close.
 */
package com.ibm.rcp.security.internal.ui.X509CertificateViewer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The certificate is fixed for the life of the dialog; the widgets are built once from it in the
 * constructor.
 */
public class X509CertificateViewDialog extends Dialog {

	/**
	 * Icon URLs are built as bundle root plus this folder name plus one of the file names below,
	 * which is why each file name starts with a slash.
	 */
	private static final String _iconsRoot = "icons"; //$NON-NLS-1$
	private static final String _iconTrust = "/TrustedCertificate.gif"; //$NON-NLS-1$ 
	private static final String _iconExpired = "/TrustedCertificate.gif"; //$NON-NLS-1$
	private static final String _iconKeys = "/PrivateKey.gif"; //$NON-NLS-1$
	private static final String _iconCheck = "/check_blue.gif"; //$NON-NLS-1$

	/**
	 * Shared by every instance: long date style with full time style in the default locale, used
	 * both for the validity range and for Date field values.
	 */
	private static final DateFormat _df = DateFormat
			.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);

	private Image trustImage;
	private Image keyImage;
	private Image expiredImage;
	private Image dlgIcon;

	private X509Certificate _X509Certificate;
	/**
	 * The constructor overwrites this default before loadImages runs, so the switch there sees the
	 * caller's type.
	 */
	private int certificateType = X509CertificateViewerConstants.CERTTYPE_PERSONAL;
	private Table _variableTable;
	private TableViewer _tableViewer;
	private Text _ExpandedFieldValue;

	/**
	 * Constructor. Creates a dialog instance and its widgets. By default,
	 * <code>open</code> blocks for dialogs.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param cert
	 *            the X509Certificate for which information needs to be displayed
	 * @param certType
	 *            the type of the certificate (see X509CertificateViewerConstants)
	 */
	public X509CertificateViewDialog(Shell parent, X509Certificate cert, int certType) {
		super(parent);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		// Both fields must be set before create(), because createDialogArea reads the certificate
		// and the basics section reads the type.
		this._X509Certificate = cert;
		certificateType = certType;

		// Preload the images that may be used
		loadImages();

		// Create the widget before proceeding any further
		create();

		// Set up the dialog title
		String title = X509CertificateViewerPlugin.getResourceString("CertsViewDialog.DIALOG_TITLE"); //$NON-NLS-1$
		// getShell() is only non-null after create(), so these calls must stay below it.
		getShell().setText(title);
		getShell().setImage(dlgIcon);
	}

	/**
	 * Always creates the dialog icon and expiredImage; keyImage only for personal certificates and
	 * trustImage only for the other two types. For any other type value both stay null, which
	 * close allows for.
	 */
	private void loadImages() {
		dlgIcon = createImageDescriptor(
						getIconPath() + _iconTrust).createImage();
		expiredImage = createImageDescriptor(
						getIconPath() + _iconExpired).createImage();

		// Load in images based on the type
		switch (certificateType) {
		case X509CertificateViewerConstants.CERTTYPE_PERSONAL:
			keyImage = createImageDescriptor(
							getIconPath() + _iconKeys).createImage();
			break;

		case X509CertificateViewerConstants.CERTTYPE_OTHERS:
		case X509CertificateViewerConstants.CERTTYPE_CACERTS:
			trustImage = createImageDescriptor(
							getIconPath() + _iconCheck).createImage();
			break;

		default:
		}
	}

	/*
	 * @see Dialog.createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Children are added in display order to the one-column grid of the dialog area; the table
		// must be built before the dashboard, which reads its background and size.
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		createBasics(dialogArea);
		createPurpose(dialogArea);

		// Add a label for the table header
		Label tableLabel = new Label(dialogArea, SWT.LEFT);
		tableLabel.setText(X509CertificateViewerPlugin.getResourceString("CertsViewTable.TABLE_HEADER")); //$NON-NLS-1$

		createViewTable(dialogArea);
		createDashBoard(dialogArea);
		return dialogArea;
	}

	private void createDashBoard(Composite parent) {
		Label lable;
		Point tablePrefSize = null;
		Point vscrollSize = null;

		lable = new Label(parent, SWT.LEFT);
		lable.setText(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.CERT_X509_FEILD_VALUE")); //$NON-NLS-1$
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		lable.setLayoutData(gd);

		_ExpandedFieldValue = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP 
				| SWT.V_SCROLL | SWT.BORDER | SWT.LEFT);

		// The text box takes the table's background so the value pane looks like part of the
		// table.
		_ExpandedFieldValue.setBackground(_variableTable.getBackground());

		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		if (_variableTable != null) {
			// The target width is the table's preferred width plus the vertical scrollbar width,
			// e.g. 400 + 17 = 417 pixels; the grid data below fixes the height at five character
			// rows.
			tablePrefSize = _variableTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			ScrollBar vScrollBar = _variableTable.getVerticalBar();
			if (vScrollBar != null) {
				vscrollSize = vScrollBar.getSize();
			}
		}
		tablePrefSize.x += vscrollSize.x;
		_ExpandedFieldValue.setSize(tablePrefSize);
		gd.heightHint = convertHeightInCharsToPixels(5);
		_ExpandedFieldValue.setLayoutData(gd);
	}

	private void createBasics(Composite parent) {
		String issuedTo = null;
		String issuedBy = null;
		String validityFrom;
		String validityTo;

		// The subject name falls back from common name to organizational unit to organization,
		// taking the first one present, else the whole name.
		X500PrincipalHelper ph = new X500PrincipalHelper(_X509Certificate.getSubjectX500Principal());

		issuedTo = ph.getCommonName();
		if (issuedTo == null) {
			issuedTo = ph.getOrganizationalUnit();
			if (issuedTo == null) {
				issuedTo = ph.getOrganization();
				if (issuedTo == null) {
					// getName() returns the whole distinguished name as one RFC 2253 string, used
					// when none of the three attributes is present.
					issuedTo = _X509Certificate.getSubjectX500Principal().getName();
				}
			}
		}

		// The issuer name uses the same fallback chain as the subject.
		ph = new X500PrincipalHelper(_X509Certificate.getIssuerX500Principal());

		issuedBy = ph.getCommonName();

		if (issuedBy == null) {
			issuedBy = ph.getOrganizationalUnit();
			if (issuedBy == null) {
				issuedBy = ph.getOrganization();
				if (issuedBy == null) {
					issuedBy = _X509Certificate.getIssuerX500Principal().getName();
				}
			}
		}

		// get the validity range
		validityFrom = _df.format(_X509Certificate.getNotBefore());
		validityTo = _df.format(_X509Certificate.getNotAfter());

		// Builds one line of the form "<start> <localized until text> <end>" from the two
		// formatted dates.
		String period = validityFrom + " " + X509CertificateViewerPlugin.getResourceString("CertsViewDialog.VALID_UNTIL") + " " + validityTo; //$NON-NLS-1$
		Group compParent = new Group(parent, SWT.LEFT);
		compParent.setText(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.CERT_BASICS")); //$NON-NLS-1$

		GridLayout layout = new GridLayout();
		// With two columns, each caption label and the value label after it share one row.
		layout.numColumns = 2;
		compParent.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		compParent.setLayoutData(gd);

		Label issuedToLable = new Label(compParent, SWT.LEFT);
		issuedToLable.setText(X509CertificateViewerPlugin.getResourceString("CertsTrust.CERT_ISSUED_TO")); //$NON-NLS-1$
		issuedToLable.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));

		Label lable = new Label(compParent, SWT.LEFT);
		lable.setText(issuedTo);
		lable.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));

		lable = new Label(compParent, SWT.LEFT);
		lable.setText(X509CertificateViewerPlugin.getResourceString("CertsTrust.CERT_ISSUED_BY")); //$NON-NLS-1$
		lable.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));

		lable = new Label(compParent, SWT.LEFT);
		lable.setText(issuedBy);
		lable.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER));

		lable = new Label(compParent, SWT.LEFT);
		lable.setText(X509CertificateViewerPlugin.getResourceString("CertsTrust.CERT_VALIDITY")); //$NON-NLS-1$
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		lable.setLayoutData(gd);

		lable = new Label(compParent, SWT.LEFT);
		lable.setText(period);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		lable.setLayoutData(gd);

		// Adds an extra row of an icon and a caption, and realigns the "issued to" caption to the
		// right edge of its column.
		if ((certificateType == X509CertificateViewerConstants.CERTTYPE_PERSONAL)
				&& isPrivateKeyPresent()) {
			lable = new Label(compParent, SWT.LEFT);
			lable.setImage(keyImage);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
			issuedToLable.setLayoutData(gd);
			lable = new Label(compParent, SWT.LEFT);
			lable.setText(X509CertificateViewerPlugin.getResourceString("CertsViewDialog.PRIVATE_KEY_PRESENT")); //$NON-NLS-1$
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			lable.setLayoutData(gd);
		}
	}

	private boolean isPrivateKeyPresent() {
		return false;
	}

	private void createPurpose(Composite parent) {
	}
	
	private void createViewTable(Composite parent) {
		GridData gd;
		TableColumn colNAME;
		TableColumn colValue;

		// Column widths for the certificate field and value columns
		int textWidthN = convertWidthInCharsToPixels(30);
		int textWidthV = convertWidthInCharsToPixels(45);

		int heightInChars = 12;
		// Sets the table's preferred height to twelve text rows; the grid data also lets it grow
		// vertically when the dialog is resized.
		int tableHeight = convertHeightInCharsToPixels(heightInChars);

		_variableTable = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION);

		// The viewer takes its rows from the content provider with the certificate as input, and
		// the label provider supplies the cell text.
		_tableViewer = new TableViewer(_variableTable);

		_tableViewer.setContentProvider(new X509CertificatePropertyContentProvider());
		_tableViewer.setLabelProvider(new X509CertificatePropertyLabelProvider());
		_tableViewer.setInput(_X509Certificate);

		_variableTable.setFont(parent.getFont());
		_variableTable.setHeaderVisible(true);
		gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL);
		gd.heightHint = tableHeight;
		_variableTable.setLayoutData(gd);

		// No SWT.MULTI style is set, so there is at most one selected row and getFirstElement is
		// that row.
		_variableTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				_ExpandedFieldValue.clearSelection();
				// Each row element is an X509CertificateProperty; its value decides how the text
				// box is filled.
				X509CertificateProperty cp = (X509CertificateProperty) ((IStructuredSelection) _tableViewer.getSelection())
						.getFirstElement();
				Object o = cp.getValue();

				// The check compares the exact runtime class name, so subclasses of String, Vector
				// or Date do not match and fall through to the last branch.
				if (o.getClass().getName().equalsIgnoreCase("java.lang.String")) { //$NON-NLS-1$
					_ExpandedFieldValue.setText(o.toString());
				}
				else if (o.getClass().getName().equalsIgnoreCase("java.util.Vector")) { //$NON-NLS-1$
					Vector val = (Vector) o;
					StringBuffer value = new StringBuffer();
					for (Iterator i = val.iterator(); i.hasNext();) {
						// Each element ends with a newline, e.g. a Vector of "a" and "b" shows
						// "a\nb\n".
						value.append(i.next() + "\n"); //$NON-NLS-1$
					}
					_ExpandedFieldValue.setText(value.toString());
				}
				else if (o.getClass().getName().equalsIgnoreCase("java.util.Date")) { //$NON-NLS-1$
					Date d = (Date) o;
					_ExpandedFieldValue.setText(_df.format(d));
				} else {
					// A value of any other type is logged to standard error and the text box is
					// cleared.
					System.err.println("Unknown data type in certificate:" //$NON-NLS-1$
							+ o.getClass().getName());
					_ExpandedFieldValue.setText("");
				}
			}
		});

		// Column 0 is an unlabeled, fixed 10-pixel column; columns 1 and 2 hold the field name and
		// its value.
		colNAME = new TableColumn(_variableTable, SWT.NONE, 0);
		colNAME.setResizable(false);
		colNAME.setText(""); //$NON-NLS-1$
		colNAME.setWidth(10);

		colNAME = new TableColumn(_variableTable, SWT.NONE, 1);
		colNAME.setResizable(true);
		colNAME.setText(X509CertificateViewerPlugin.getResourceString("CertsViewTable.COL_CERTFIELD")); //$NON-NLS-1$
		colNAME.setWidth(textWidthN);

		colValue = new TableColumn(_variableTable, SWT.NONE, 2);
		colValue.setResizable(true);
		colValue.setText(X509CertificateViewerPlugin.getResourceString("CertsViewTable.COL_CERTVALUE")); //$NON-NLS-1$
		// pack() sizes the column to its contents first, but setWidth right after leaves it at the
		// 45-character width.
		colValue.pack();
		colValue.setWidth(textWidthV);
		populateViewTable();
	}

	private void populateViewTable() {

		// Makes the viewer read the rows again from the content provider for the current input.
		_tableViewer.refresh();

	}

	protected void okPressed() {
		// Sets the OK return code and then runs close, which also releases the images.
		setReturnCode(OK);
		close();
	}

	/*
	 * @see Dialog.createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is OK and it is the default, so Enter dismisses the dialog.
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}

	public boolean close() {
		// Only images that loadImages created for this certificate type are non-null; each is
		// disposed here before the shell closes.
		if (trustImage != null)
			trustImage.dispose();
		if (keyImage != null)
			keyImage.dispose();
		if (expiredImage != null)
			expiredImage.dispose();
		if (dlgIcon != null)
			dlgIcon.dispose();
		return super.close();
	}

	/**
	 * Returns the directory of the icon location for this plugin.
	 * 
	 * @return The base URL for the plugin icons
	 */
	static String getIconPath() {
		// Resolves the bundle root entry to a concrete URL and appends the icons folder name; if
		// resolving throws an IOException, null is returned.
		URL path = null;
		try {
			path = Platform.resolve(X509CertificateViewerPlugin
					.getDefault().getBundle().getEntry("/")); //$NON-NLS-1$
		} catch (IOException e) {
			return null;
		}
		// The external form keeps the URL scheme, so createImageDescriptor can parse the joined
		// string back into a URL.
		String fullPath = path.toExternalForm();
		return fullPath + _iconsRoot;
	}
	
	static ImageDescriptor createImageDescriptor(
			String file) {
		URL url = null;
		// A malformed string is reported by a printed stack trace, and url stays null when passed
		// on to createFromURL.
		try {
			url = new URL(file);
		} catch (MalformedURLException exception) {
			exception.printStackTrace();
		}
		return ImageDescriptor.createFromURL(url);
	}

}
