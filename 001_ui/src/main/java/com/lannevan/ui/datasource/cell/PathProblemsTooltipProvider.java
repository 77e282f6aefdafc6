/*
 * Builds the hover text for the path-problems icon from the path's autofind result. hasProblems
 * decides whether the mouse handler shows anything, and buildTooltip then writes the text. If the
 * result reports problems but its map is empty, the text is a general message linking to the
 * inherited base tooltip. Otherwise it gives a count sentence and a link, then the problem paths
 * sorted by path, each coloured and followed by its hint.
 */
package com.lannevan.ui.datasource.cell;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.labels.ColorPalette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PathProblemsTooltipProvider extends BaseTooltipProvider {

	/**
	 * Message fragments read by index in buildTooltip.
	 */
	private static final String[] messages = 
		{ decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("") };

	/*
	 * Reverses the repeating five-value XOR applied to the stored strings.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 41;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public boolean hasProblems(FileSystemPath path) {
		// A null path counts as having no problems, so the handler keeps the arrow cursor.
		if (path == null)
			return false;

		AutofindResult result = path.getAutofindResult();
		return result.hasPathsProblems();
	}

	@Override
	public StyledTextBuilder buildTooltip(FileSystemPath path) {
		boolean verbose = BaseTooltipProvider.verbose;
		
		StyledTextBuilder tooltip = new StyledTextBuilder();

		// A null path, or a result with no problems, gives an empty builder rather than null.
		if (path == null)
			return tooltip; // Return empty tooltip

		AutofindResult result = path.getAutofindResult();
		
		if (!result.hasPathsProblems())
			return tooltip; // Return empty tooltip

		Map<DataPath, String> problems = result.getPathsProblemsMap();

		/* No individual problem paths are known */
		if (problems.size() == 0) {
			tooltip.append(messages[7]);
			tooltip.appendNamedLink(messages[3], this.tooltip);
			tooltip.append(messages[4]);
			if (!verbose)
				return tooltip;
		}

		// Exactly one problem gets the singular phrase. Any other count is written as a prefix:
		// three problems append "3" followed by messages[0]. With verbose set and one problem,
		// both forms are written.
		if (problems.size() == 1) {
			tooltip.append(messages[9]);
		}
		if (problems.size() != 1 || verbose) {
			tooltip.append(problems.size() + messages[0]);
		}
		tooltip.append(messages[10]);
		tooltip.appendNamedLink(messages[2], this.tooltip).append(messages[8]);

		int count = 0;
		/* List the problem paths sorted by path */
		List<DataPath> paths = new ArrayList<DataPath>(problems.keySet());
		sortByPath(paths);

		Iterator<DataPath> iterator = paths.iterator();
		boolean skipCheck = verbose;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			DataPath srcpath = iterator.next();
			tooltip.append(messages[5]);
			// count is compared before it is incremented, so paths 1 to 21 are listed and the
			// cut-off message is written on the 22nd.
			if (count++ > MAX_LISTED) {
				tooltip.append(messages[1]);
				if (!verbose)
					return tooltip;
			}
			String hint = problems.get(srcpath);
			// Each path is drawn in palette colour 10, followed by a separator and that path's
			// hint from the map.
			tooltip.appendColored(srcpath.getPath(), ColorPalette.getColor(10)).append(messages[6]).append(hint);
		}
		return tooltip;
	}
}
