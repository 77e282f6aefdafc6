/*
 * Column indices for the profile tables; ProfileLabelProvider uses COLUMN_0 for the profile name
 * and icon and COLUMN_1 for the data path count.
 */
package com.lannevan.ui.profiles.table;

public interface ProfileColumns {
	
	public static final int COLUMN_0 = 0;
	
	public static final int COLUMN_1 = 1;
	
	public static final int COLUMN_2 = 2;
	
	public static final int COLUMN_3 = 3;
	
	public static final int COLUMN_4 = 4;
	
	public static final int COLUMN_5 = 5;
	
	public static final int COLUMN_6 = 6;
	
	public static final int COLUMN_7 = 7;
	
}
