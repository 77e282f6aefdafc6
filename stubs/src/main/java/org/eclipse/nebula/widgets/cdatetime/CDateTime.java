// Stand-in for the Nebula CDateTime widget (not served by any registry): a text field that reads and writes a date
// with a SimpleDateFormat pattern, plus a button that opens a calendar for DROP_DOWN.
package org.eclipse.nebula.widgets.cdatetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class CDateTime extends Composite {

    private static final int DROP_DOWN = 2;

    private final Text text;
    private Locale locale = Locale.getDefault();
    private String pattern = "yyyy-MM-dd HH:mm:ss";
    private Date selection;
    private boolean updating;

    public CDateTime(Composite parent, int style) {
        // Only SWT.BORDER reaches the Composite and only the DROP_DOWN bit is read; Nebula's
        // CDateTime also picks its date pattern from its format style bits, which this stub
        // ignores.
        super(parent, style & SWT.BORDER);
        GridLayout layout = new GridLayout((style & DROP_DOWN) != 0 ? 2 : 1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        setLayout(layout);
        text = new Text(this, SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Typed text is parsed as a whole with a strict SimpleDateFormat, and text that does not
        // parse leaves the previous selection in place; the Nebula widget instead edits the date
        // field by field.
        text.addListener(SWT.Modify, e -> {
            if (!updating) {
                notifyListeners(SWT.Modify, new Event());
                Date parsed = parse(text.getText());
                if (parsed != null) {
                    selection = parsed;
                    notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        text.addListener(SWT.DefaultSelection, e -> notifyListeners(SWT.DefaultSelection, new Event()));
        if ((style & DROP_DOWN) != 0) {
            Button button = new Button(this, SWT.ARROW | SWT.DOWN);
            button.addListener(SWT.Selection, e -> openCalendar());
        }
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        refreshText();
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        refreshText();
    }

    public Date getSelection() {
        return selection;
    }

    public void setSelection(Date date) {
        selection = date;
        refreshText();
    }

    public void addSelectionListener(SelectionListener listener) {
        TypedListener typed = new TypedListener(listener);
        addListener(SWT.Selection, typed);
        addListener(SWT.DefaultSelection, typed);
    }

    private Date parse(String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    private void refreshText() {
        updating = true;
        try {
            text.setText(selection == null ? "" : new SimpleDateFormat(pattern, locale).format(selection));
        } finally {
            updating = false;
        }
        notifyListeners(SWT.Modify, new Event());
    }

    private void openCalendar() {
        Shell popup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL);
        popup.setLayout(new GridLayout());
        DateTime calendar = new DateTime(popup, SWT.CALENDAR);
        Calendar current = Calendar.getInstance(locale);
        if (selection != null) {
            current.setTime(selection);
        }
        calendar.setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        calendar.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                current.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                setSelection(current.getTime());
                notifyListeners(SWT.Selection, new Event());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                popup.dispose();
            }
        });
        popup.pack();
        popup.setLocation(toDisplay(0, getSize().y));
        popup.addListener(SWT.Deactivate, e -> popup.dispose());
        popup.open();
    }
}
