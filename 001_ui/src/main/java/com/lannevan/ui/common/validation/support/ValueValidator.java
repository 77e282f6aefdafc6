package com.lannevan.ui.common.validation.support;

import com.lannevan.ui.timeframe.Binding2;

/**
 * Validator of a value that is no text (a selected object, a flag...).
 *
 * @param <T> the value type
 */
public interface ValueValidator<T> extends Binding2<T> {
}
