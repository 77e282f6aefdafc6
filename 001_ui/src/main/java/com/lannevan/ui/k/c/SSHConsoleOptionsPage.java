/*
 * Builds a preferences page for an SSH console: a scrollback field, a cursor colour with a
 * checkbox, two further checkboxes with tooltips, background and foreground colours, a font
 * chooser and a read-only preview. createContents builds the two groups first, then binds their
 * widgets to the SshConsolePreferences model with JFace data binding, then refreshes the preview.
 * The bindings map links controls to their bindings so that colour and font changes can be pushed
 * to the model by hand. The scrollback text is checked against a 100 to 50000 range on every edit.
 * All UI text and property names come from the strings table, which decode unmasks when the class
 * loads.
 */
package com.lannevan.ui.k.c;

import com.lannevan.core.api.preferences.SshConsolePreferences;
import com.lannevan.ui.converter.FontToStringConverter;
import com.lannevan.ui.converter.RgbToStringConverter;
import com.lannevan.ui.converter.StringToFontConverter;
import com.lannevan.ui.converter.StringToRgbConverter;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.ssh.view.SSHConsole;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class SSHConsoleOptionsPage extends AbstractPreferencesPage  {
	/**
	 * Only readResource uses this logger, to report a resource that could not be read.
	 */
	static private final Logger logger = Logger.getLogger(SSHConsole.class);
	
	static public final String CLASS_NAME = SSHConsoleOptionsPage.class.getName();
	
	/**
	 * Both bounds are inclusive in validateScrollback, so 100 and 50000 themselves are accepted.
	 */
	private static final int MIN_SCROLLBACK_LINES = 100;
	private static final int MAX_SCROLLBACK_LINES = 50000;

	/**
	 * Keys are a colour selector's button or the preview's text widget. bindColor and bindFont
	 * fill the map during populateDefaults, so that chooseFont and the colour listeners can push
	 * values target-to-model explicitly.
	 */
	private final Map<Control, Binding> bindings = new HashMap<>();

	/**
	 * Created on first use in chooseFont and reused on later calls.
	 */
	private FontDialog fontDialog;
	
	private Text scrollbackText;
	private ColorSelector cursorColorSelector;
	private Button toggleButton;
	private Button firstOptionButton;
	private Button secondOptionButton;
	
	private ColorSelector backgroundSelector;
	private ColorSelector foregroundSelector;
	private Label fontLabel;
	private Button fontButton;
	private ProjectionViewer outputViewer;
	
	/**
	 * Holds the last number parsed from the scrollback field, including an out-of-range one,
	 * because parsing happens before the range check.
	 */
	private int scrollbackLines;
	
	public void init(IWorkbench workbench) {
	}
	
	@Override
	protected boolean validate() {
		return true;
	}

	@Override
	protected void updateControls() {
		// The preview font is turned into a string and compared with the label, so the label and
		// layout change only when the font actually differs.
		String fontDataString = StringConverter.asString(outputViewer.getTextWidget().getFont().getFontData());
		if ( fontDataString.equals(fontLabel.getText()) == false ) {
			fontLabel.setText(fontDataString);
			// Laying out the label's grandparent lets the longer or shorter font text fit; this is
			// skipped while the label is hidden.
			if ( fontLabel.isVisible() )
				fontLabel.getParent().getParent().layout();
		}
		
		StyledText textWidget = outputViewer.getTextWidget();
		
		// A new Color is built from each selector's current RGB on every call, so the preview
		// follows the selectors rather than the stored preferences.
		Display display = Display.getCurrent();
		RGB bgRGB = backgroundSelector.getColorValue();
		Color bgColor = new Color(display, bgRGB);
		textWidget.setBackground(bgColor);
		
		RGB fgRGB = foregroundSelector.getColorValue();
		Color fgColor = new Color(display, fgRGB);
		textWidget.setForeground(fgColor);
	}

	public Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(main);
		GridDataFactory.fillDefaults().applyTo(main);
		
		// Both groups must exist before populateDefaults because the bindings observe their
		// widgets; updateControls then runs so the preview shows the values just loaded from the
		// model.
		createSshGroup(main);
		createColorGroup(main);
		
		populateDefaults();
		updateControls();

		return main;
	}
	
	private void createSshGroup(Composite main) {
		SwtCustomGroup sshGroup = new SwtCustomGroup(main, SWT.NONE);
		sshGroup.setTitle(strings[19] );
		// Two columns with a label in the first and its control in the second; every row added
		// below keeps that pairing.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, -1).applyTo(sshGroup);
		GridDataFactory.fillDefaults().grab(true, true).hint(400, 125).applyTo(sshGroup);

		SwtControlUtils.createLabel(sshGroup, strings[25]);
		scrollbackText = createScrollbackText(sshGroup);
		GridDataFactory.fillDefaults().hint(50, -1).applyTo(scrollbackText);
		// Caps typing at as many characters as strings[23] contains.
		scrollbackText.setTextLimit(strings[23].length());
		
		SwtControlUtils.createLabel(sshGroup, strings[20]);
		Composite cursorComposite = new Composite(sshGroup, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(cursorComposite);
	
		cursorColorSelector = new ColorSelector(cursorComposite);
		
		toggleButton = new Button(cursorComposite, SWT.CHECK);
		toggleButton.setText(strings[24]);
		
		String copyMode = strings[18];
		String copyModeSuffix;
		// On macOS no suffix is added; elsewhere strings[31] is appended before the copy-mode text
		// is repeated three times in the first tooltip.
		if ( SystemUtils.IS_OS_MAC ) {
			copyModeSuffix = "";
		}
		else {
			copyModeSuffix = strings[31];
		}
		copyMode = copyMode + copyModeSuffix;
		
		String firstTooltip = strings[28] + copyMode + strings[29] + copyMode + strings[22] + copyMode + strings[21];
		firstOptionButton = createOptionButton(sshGroup, strings[30], firstTooltip);

		String secondTooltip = strings[27];
		secondOptionButton = createOptionButton(sshGroup, strings[26], secondTooltip);
	}
	
	private Button createOptionButton(Composite sshGroup, String text, String tooltip) {
		// The empty label takes the first grid column, so the checkbox and its tooltip line up in
		// the second column under the labelled rows.
		SwtControlUtils.createLabel(sshGroup, "");
		Composite controlComposite = new Composite(sshGroup, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(controlComposite);
		Button button = new Button(controlComposite, SWT.CHECK);
		button.setText(text);
		TooltipLabel tooltipLabel = new TooltipLabel(controlComposite);
		tooltipLabel.setText(tooltip);
		
		return button;
	}

	private void createColorGroup(Composite main) {
		SwtCustomGroup fontColorsGroup = new SwtCustomGroup(main, SWT.NONE);
		fontColorsGroup.setTitle(strings[36] );
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, -1).applyTo(fontColorsGroup);
		GridDataFactory.fillDefaults().grab(true, true).hint(400, 230).applyTo(fontColorsGroup);
		
		SwtControlUtils.createLabel(fontColorsGroup, strings[37]);
		backgroundSelector = new ColorSelector(fontColorsGroup);
		
		SwtControlUtils.createLabel(fontColorsGroup, strings[34]);
		foregroundSelector = new ColorSelector(fontColorsGroup);
		
		Label font= SwtControlUtils.createLabel(fontColorsGroup, strings[32]);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(font);

		Composite composite= new Composite(fontColorsGroup, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);

		fontLabel= new Label(composite, SWT.NONE);
		
		fontButton= new Button(composite, SWT.PUSH);
		fontButton.setImage(ImageConstants.FONT_CHOOSER);
		fontButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				chooseFont();
			}
		});
		
		Label previewer = new Label(fontColorsGroup, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(previewer);
		previewer.setText(strings[35]);
		
		// The preview is not editable, and its document is the text that readResource builds from
		// the resource named by strings[33].
		outputViewer= new ProjectionViewer(fontColorsGroup, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL);
		outputViewer.setEditable(false);
		outputViewer.setDocument(new Document(readResource(strings[33])));
		
		StyledText textWidget = outputViewer.getTextWidget();
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(textWidget);
		// An arrow cursor replaces the text cursor, to match a preview that cannot be edited.
		textWidget.setCursor(textWidget.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}
	
	private Text createScrollbackText(Composite sshGroup) {
		Composite group = new Composite(sshGroup, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(group);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).applyTo(group);

		Text text = new Text(group, SWT.BORDER);
		// This check runs on every keystroke, separately from the data binding that also listens
		// for Modify on this field.
		text.addModifyListener(e -> validateScrollback());

		return text;
	}

    private void validateScrollback() {
        // Example: "abc" fails to parse and shows strings[1]; "50" parses but is below 100 and
        // shows strings[0]; "2000" clears the message and marks the page valid.
        try {
            scrollbackLines = Integer.parseInt( scrollbackText.getText() );
        } catch (NumberFormatException ex) {
        	setErrorMessage(strings[1]);
            setValid(false);
            // Returning here keeps the range check from running on a stale scrollbackLines.
            return;
        }

        if (scrollbackLines < MIN_SCROLLBACK_LINES || scrollbackLines > MAX_SCROLLBACK_LINES) {
        	setErrorMessage(strings[0]);
            setValid(false);
        }
        else {
        	setErrorMessage(null);
            setValid(true);
        }
    }
    
	final void chooseFont() {
		if (fontDialog == null) {
			// The dialog gets its own Shell under the page's shell, and that Shell is what gets
			// repositioned below.
			fontDialog= new FontDialog(new Shell(getShell()), SWT.SHEET | SWT.APPLICATION_MODAL);
			fontDialog.setText(strings[11]);
		}

		// The dialog starts from the preview's current font and the foreground colour, because it
		// picks both at once.
		fontDialog.setFontList(outputViewer.getTextWidget().getFont().getFontData());
		fontDialog.setRGB(foregroundSelector.getColorValue());

		// Places the dialog 200 pixels left of and 100 pixels above the sum of the shell and
		// button locations.
		fontDialog.getParent().setLocation( 
				getShell().getLocation().x + fontButton.getLocation().x - 200,
				getShell().getLocation().y + fontButton.getLocation().y -100
		  );

		FontData fontData= fontDialog.open();
		// A null result means the dialog was cancelled, and nothing is changed.
		if (fontData != null) {
			outputViewer.getTextWidget().setFont(new Font(Display.getCurrent(), fontData));
			foregroundSelector.setColorValue(fontDialog.getRGB());
			// Both bindings are pushed target-to-model explicitly so the model gets the new font
			// and foreground. The lookups expect populateDefaults to have filled the map already.
			bindings.get(outputViewer.getTextWidget()).updateTargetToModel();
			bindings.get(foregroundSelector.getButton()).updateTargetToModel();
		}
	}

	@Override
	protected void populateDefaults() {
		// Each call creates a fresh context. By default, bindValue first copies model values into
		// the widgets, which is how the page loads the stored preferences.
		DataBindingContext ctx = new DataBindingContext();
		
		SshConsolePreferences sshPrefs = getPreferencesModel().getSshConsolePreferences();
		
		IObservableValue observableValue;
		IObservableValue observableModel;
		
		// Scroll-Back
		observableValue = SWTObservables.observeText(scrollbackText, SWT.Modify);
		// Bound on Modify, so each edit is offered to the model whether or not validateScrollback
		// accepted it.
		observableModel = PojoProperties.value(strings[3]).observe(sshPrefs);
		ctx.bindValue(observableValue, observableModel);
		
		// Colors
		bindColor(ctx, sshPrefs, cursorColorSelector, strings[9]);
		bindColor(ctx, sshPrefs, backgroundSelector, strings[8]);
		bindColor(ctx, sshPrefs, foregroundSelector, strings[7]);
		
		// Font
		bindFont(ctx, sshPrefs);
		
		// The three checkboxes bind their selection to the properties named by strings[4],
		// strings[5] and strings[6].
		observableValue = SWTObservables.observeSelection(toggleButton);
		ctx.bindValue(observableValue, PojoProperties.value(strings[4]).observe(sshPrefs));

		observableValue = SWTObservables.observeSelection(firstOptionButton);
		observableModel = PojoProperties.value(strings[5]).observe(sshPrefs);
		ctx.bindValue(observableValue, observableModel);

		observableValue = SWTObservables.observeSelection(secondOptionButton);
		observableModel = PojoProperties.value(strings[6]).observe(sshPrefs);
		ctx.bindValue(observableValue, observableModel);
	}

	private void bindColor(DataBindingContext ctx, SshConsolePreferences sshPrefs, ColorSelector colorSelector, String modelPropertyName) {
		IObservableValue observableValue;
		IObservableValue observableModel;
		Binding binding;
		
		// The selector is observed as a POJO through the property named by strings[2]. A POJO
		// observable does not notice later changes by itself, which is why the listener below
		// pushes them.
		observableValue = PojoProperties.value(strings[2]).observe(colorSelector);
		observableModel = PojoProperties.value(modelPropertyName).observe(sshPrefs);
		// From widget to model an RGB becomes a string; from model to widget the string is parsed
		// back into an RGB.
		UpdateValueStrategy target = new UpdateValueStrategy();
		target.setConverter(new RgbToStringConverter());
		UpdateValueStrategy model = new UpdateValueStrategy();
		model.setConverter(new StringToRgbConverter());
		binding = ctx.bindValue(observableValue, observableModel, target, model);
		bindings.put( colorSelector.getButton(), binding );
		
		// Only property events named strings[12] trigger the push to the model and the preview
		// refresh.
		colorSelector.addListener(event -> {
			if ( event.getProperty().equals(strings[12]) ) {
				bindings.get( colorSelector.getButton() ).updateTargetToModel();
				updateControls();
			}
		});
	}

	private void bindFont(DataBindingContext ctx, SshConsolePreferences sshPrefs) {
		IObservableValue observableValue;
		IObservableValue observableModel;
		Binding binding;
		
		observableValue = SWTObservables.observeFont(outputViewer.getTextWidget());
		observableModel = PojoProperties.value(strings[10]).observe(sshPrefs);

		// Whenever this font observable reports a change, the font label and preview colours are
		// refreshed.
		observableValue.addValueChangeListener(event -> updateControls());
		UpdateValueStrategy target = new UpdateValueStrategy();
		target.setConverter(new FontToStringConverter());
		UpdateValueStrategy model = new UpdateValueStrategy();
		model.setConverter(new StringToFontConverter());
		binding = ctx.bindValue(observableValue, observableModel, target, model);
		bindings.put( outputViewer.getTextWidget(), binding );
	}

	private String readResource(String resource) {
		boolean debug = AbstractPreferencesPage.debug;
		// The timeline starts 1,000,000 ms before now and each line adds 18,000 ms. The first line
		// is therefore stamped 982 seconds ago, the 55th ten seconds ago and the 56th eight
		// seconds ahead.
		long timestamp = System.currentTimeMillis() - (1000 * 1000);
		SimpleDateFormat format= new SimpleDateFormat(strings[16]);
		
		// The line separator comes from the system property named by strings[13].
		String newLineCharacters = System.getProperty(strings[13]);
		StringBuilder buf = new StringBuilder();
		Scanner scanner = null;
		try {
			InputStream is= getClass().getResourceAsStream(resource);
			scanner = new Scanner(is);
			// in debug mode the first line is read without checking for it
			boolean skipLineCheck = debug;
			while ( skipLineCheck || scanner.hasNextLine() ) {
				skipLineCheck = false;
				timestamp = timestamp + 18000L;
				String line = scanner.nextLine();
				// Only lines starting with strings[14] have strings[17] replaced by the formatted
				// stamp, but the stamp advances for every line.
				if ( line.startsWith(strings[14]) )
					line = line.replace(strings[17], format.format(new Date(timestamp)));
				buf.append(line).append(newLineCharacters);
			}
		} catch (RuntimeException ex) {
			// After a logged failure, the text gathered so far is still returned, so the preview
			// may be partial or empty.
			logger.error( strings[15] + resource, ex);
		} finally {
			if ( null != scanner ) scanner.close();
		}
		return buf.toString();
	}

	@Override
	protected void resetFields() {
		// Reset installs a new preferences object that keeps only the executable path from the
		// current one. Every other setting takes whatever a new instance holds.
		String puttyExePath = getPreferencesModel().getSshConsolePreferences().getPuttyExePath();
		SshConsolePreferences sshPrefs = new SshConsolePreferences();
		sshPrefs.setPuttyExePath(puttyExePath);
		getPreferencesModel().setSshConsolePreferences(sshPrefs);
	}
	
	private static final String SPARE_CAPTION = decode("");
	
	private static final String SPARE_MESSAGE = decode("");
	
	/**
	 * Each strings[n] lookup in the class depends on this order, so reordering entries would
	 * change what every index returns.
	 */
	private static final String[] strings = new String[] {
			decode(""), // [0]
			decode(""), // [1]
			decode(""), // [2]
			decode(""), // [3]
			decode(""), // [4]
			decode(""), // [5]
			decode(""), // [6]
			decode(""), // [7]
			decode(""), // [8]
			decode(""), // [9]
			decode(""), // [10]
			decode(""), // [11]
			decode(""), // [12]
			decode(""), // [13]
			decode(""), // [14]
			decode(""), // [15]
			decode(""), // [16]
			decode(""), // [17]
			decode(""), // [18]
			decode(""), // [19]
			decode(""), // [20]
			decode(""), // [21]
			decode(""), // [22]
			decode(""), // [23]
			decode(""), // [24]
			decode(""), // [25]
			decode(""), // [26]
			decode(""), // [27]
			decode(""), // [28]
			decode(""), // [29]
			decode(""), // [30]
			decode(""), // [31]
			decode(""), // [32]
			decode(""), // [33]
			decode(""), // [34]
			decode(""), // [35]
			decode(""), // [36]
			decode("") // [37]
	};

	// Strings are stored XOR-masked with a key that repeats every five characters
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles with period five: index 7 gives 7 % 5 = 2 and key 62, and index 10
			// gives 0 and key 126.
			switch (index % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 71;
					break;
			}
			// XOR with the same key undoes itself, so this one function both masks and unmasks.
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}

}
