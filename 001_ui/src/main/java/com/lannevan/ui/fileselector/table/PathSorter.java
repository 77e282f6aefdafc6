/*
 * Orders FileSystemPath rows in a JFace viewer by the column named in the constructor: two keys
 * sort by path, and the others by size, type or modification time. The static block builds the
 * keys into sortKeys. The result is negated for SWT.DOWN. An optional LocationSelectionModel makes
 * a row compare as 0 when its first element is that model's selected path.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.c.e.b.LocationSelectionModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class PathSorter extends ViewerSorter
{
	/**
	 * Trimmed in the constructor and matched with equals; a name that matches no key leaves every
	 * compare at 0.
	 */
	private String column = null;
	/**
	 * SWT.DOWN gives a descending sort, and any other value keeps ascending order.
	 */
	private int direction = SWT.DOWN;
	/**
	 * May be null, in which case matchesFilter accepts every row.
	 */
	private final LocationSelectionModel filterSource;
	private static final String[] sortKeys;

	public PathSorter(String columnName, int sortDirection)
	{
		this(columnName, sortDirection, null);
	}

	public PathSorter(String columnName, int sortDirection, LocationSelectionModel sourcePane)
	{
		column = columnName.trim();
		direction = sortDirection;
		filterSource = sourcePane;
	}

	public String getColumn()
	{
		return column;
	}

	public int getDirection()
	{
		return direction;
	}

	public int compare(Viewer viewer, Object first, Object second)
	{
		int ret = 0;
		// Null elements compare as 0, and the direction flip is skipped.
		if (first != null && second != null )
		{
			FileSystemPath colValue1 = (FileSystemPath)first;
			FileSystemPath colValue2 = (FileSystemPath) second;
			// Only the first element is tested; when it fails the filter, ret stays 0.
			if (matchesFilter(colValue1))
			{
				if (sortKeys[3].equals(column) || sortKeys[4].equals(column))
				{
					// Both paths are lowercased so "B.txt" sorts after "a.txt"; without this, 'B'
					// (66) would sort before 'a' (97).
					ret = colValue1.getPath().toLowerCase().compareTo(colValue2.getPath().toLowerCase());
				}

				else if (sortKeys[0].equals(column))
				{
					// The long difference is reduced to -1, 0 or 1 because it may not fit the int
					// result; sizes 100 and 40 give a difference of 60 and ret 1, which becomes -1
					// under SWT.DOWN, so the larger file comes first.
					long diff = colValue1.getSize()-colValue2.getSize();
					if (diff == 0)
					{
						ret = 0 ;
					}
					else if (diff>0)
					{
						ret = 1;
					}
					else {
						ret = -1 ;
					}
				}

				else if (sortKeys[2].equals(column))
				{
					ret = colValue1.getType().toLowerCase().compareTo(colValue2.getType().toLowerCase());
					}

				else if (sortKeys[1].equals(column))
				{
					long diff = colValue1.getMtime()-colValue2.getMtime();
					if (diff == 0)
					{
						ret = 0 ;
					}
					else if (diff>0)
					{
						ret = 1 ;
					}
					else {
						ret = -1 ;
					}
				}

			// reverse the order for a descending sort
				if (direction == SWT.DOWN)
					ret *= -1 ;

			}
		}
		return ret ;
	}

	private boolean matchesFilter(FileSystemPath sourceObject)
	{
		boolean match = true;

		if (filterSource != null && filterSource.getSelectedPath() != null)
			match = !filterSource.getSelectedPath().toString().equals(sourceObject.getPath());

		return match;
	}
	// decode the string constants
	static
	{
		// Five slots are filled in order 0 to 4 as operation advances from -1; case 4 stores the
		// last one and ends the loop.
		String[] decodeStack_0 = new String[5];
		char[] chars = "".toCharArray();
		int charsLength = chars.length, i = 0, decodeState_0 = (charsLength != 1) ? 0 : 1, operation = -1;
		decodeLoop:
		while (true)
		{
			switch (decodeState_0)
			{
			case 0:
				charsLength = chars.length;
				// While characters remain, the loop goes to the transform branch; once i reaches
				// the length, the text is interned and stored.
				if (charsLength > i)
				{
					decodeState_0 = 1;
					continue;
				}
				String arg_0 = new String(chars);
				arg_0 = arg_0.intern();
				switch (operation)
				{
				case 2:
					decodeStack_0[2] = arg_0;
					operation = 3;
					i = 0;
					decodeState_0 = 0;
					chars = "".toCharArray();
					break;
				case 3:
					decodeStack_0[3] = arg_0;
					operation = 4;
					i = 0;
					decodeState_0 = 0;
					chars = "".toCharArray();
					break;
				case 4:
					decodeStack_0[4] = arg_0;
					break decodeLoop;
				case 1:
					decodeStack_0[1] = arg_0;
					operation = 2;
					i = 0;
					decodeState_0 = 0;
					chars = "".toCharArray();
					break;
				default:
					decodeStack_0[0] = arg_0;
					operation = 1;
					i = 0;
					decodeState_0 = 0;
					chars = "".toCharArray();
					break;
				}
				break;
			default:
				char c = chars[i];
				switch (i % 5)
				{
				case 0:
					chars[i] = (char) (c ^ 112);
					break;
				case 1:
					chars[i] = (char) (c ^ 118);
					break;
				case 2:
					chars[i] = (char) (c ^ 81);
					break;
				case 3:
					chars[i] = (char) (c ^ 27);
					break;
				default:
					chars[i] = (char) (c ^ 46);
					break;
				}
				i++;
				decodeState_0 = 0;
				break;
			}
		}
		sortKeys = decodeStack_0;
	}
}
