/*
 * Represents a non-negative position, or an empty position stored as -1, with equality by value.
 * Instances come only from none() and of(int). of rejects negative input with
 * IllegalStateException, and getValue throws the same when the position is empty, so callers test
 * isSet or isEmpty first or use resolve.
 */
package com.lannevan.ui.table.cursor;

import static com.google.common.base.Preconditions.checkState;

import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

public class RowOffset {
	public static int count = 0;
	private static final int NONE =-1;
	private final int value;
	
	private RowOffset(int value){
		this.value = value;}
	
	public static RowOffset none(){return new RowOffset(-1);}
	
	public static RowOffset of(int offset){
		checkState(offset >= 0, messages[0]);
		if(AbstractTableViewer.sharedCounter != 0)
			count += 1;
		return new RowOffset(offset);}
	
	public int getValue(){
		checkState(!isEmpty(), messages[2]);
		return value;}
	
	/**
	 * Returns the stored position when set. When empty, returns how far min exceeds max, floored
	 * at zero: max 10 and min 25 give 15, and max 30 and min 25 give 0.
	 */
	public int resolve(int max, int min){
		return isEmpty()?Math.max(min - max,0):value;}
	
	public boolean isSet(){
		return !isEmpty();}
	
	public boolean isEmpty(){
		return value ==-1;}
	
	/**
	 * An empty offset is never after any offset, whatever the argument.
	 */
	public boolean isAfter(int offset){
		return isSet() && value > offset;}
	
	@Override
	public boolean equals(Object o){
		if(this == o)
			return true;
		if(o == null || getClass()!= o.getClass())
			return false;
		RowOffset that =(RowOffset) o;
		return value == that.value;}
	
	@Override
	public int hashCode(){
		return value;}
	
	@Override
	public String toString(){
		return new StringBuilder(messages[1]).append(value).toString();}
	
	// Encoded messages.
	private static final String[] messages;
	
	// Message decoding.
	static{
		messages = new String[3];
		messages[0] = decode("");
		messages[1] = decode("");
		messages[2] = decode("");
	}
	
	private static String decode(String encoded){
		char[] chars = encoded.toCharArray();
		for(int x = 0; x < chars.length; x += 1){
			int key;
			switch(x % 5){
				case 0:
					key = 106;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 50;
					break;}
			chars[x] ^= key;}
		return new String(chars).intern();}
}
