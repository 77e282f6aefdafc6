/*
 * A search config that never restricts anything: it accepts every text and time and reports itself
 * empty, so grouping filters leave it out.
 */
package com.lannevan.core.api.filter;

import com.lannevan.core.api.search.SearchConfig;

import java.util.Date;

/** Filter that matches every entry. */
public class EmptyFilter extends SearchConfig {

    @Override
    public boolean matches(String text, Date time) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitEmpty(this);
    }
}
