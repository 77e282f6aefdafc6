package com.lannevan.ui.datasource.cell;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.events.StyledTextBuilder;

/**
 * Tooltip of a table cell icon: whether the path has something to show and the text to show.
 */
public interface TooltipProvider {

	boolean hasProblems(FileSystemPath path);

	StyledTextBuilder buildTooltip(FileSystemPath path);
}
