package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.shell.datasource.ShellDataSource;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Converts the "none" selection of the combo to null.
 *
 */
public final class JumpHostFromValueConverter extends Converter
{
    /**
     * Creates a new converter.
     */
    public JumpHostFromValueConverter()
    {
        super(Object.class, ShellDataSource.class);
    }

    /**
     * If from is {@link JumpHostCombo#noneHost}, returns <code>null</code>.
     *
     * @return <code>null</code> or from
     * @see org.eclipse.core.databinding.conversion.Converter#convert(java.lang.Object)
     */
    public Object convert(Object from)
    {
        return (from != null && from.equals(JumpHostCombo.noneHost)) ? null : from;
    }
}
