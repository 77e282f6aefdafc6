package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.shell.datasource.ShellDataSource;

import org.eclipse.core.databinding.conversion.Converter;

/**
 * Converts a null jump host to "none" host
 *
 */
public final class JumpHostToValueConverter extends Converter
{
    /**
     * Creates a new converter.
     */
    public JumpHostToValueConverter()
    {
        super(ShellDataSource.class, Object.class);
    }

    /**
     * if from is null, returns {@link JumpHostCombo#noneHost}.
     *
     * @return {@link JumpHostCombo#noneHost} or from
     * @see org.eclipse.core.databinding.conversion.Converter#convert(java.lang.Object)
     */
    public Object convert(Object from)
    {
        return from == null ? JumpHostCombo.noneHost : from;
    }
}
