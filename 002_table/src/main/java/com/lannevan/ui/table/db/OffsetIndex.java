/*
 * Holds the primary keys of a result set in read order, so positions map to keys and keys to
 * positions. When built as keyed, it also tracks which keys were flagged and at which positions.
 * load fills it once, sortByRange and describeRange read a clamped window of positions, and remove
 * drops rows while keeping the flagged positions aligned with the shortened list.
 */
package com.lannevan.ui.table.db;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.lannevan.ui.table.data.model.TableRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IProgressMonitor;

class OffsetIndex {
	private final List<Integer> offsets = new ArrayList<>();
	private final boolean keyed;
	private final Set <Integer> keys = new HashSet<>();
	private List<Integer> keyOffsets = new ArrayList<>();
	
	OffsetIndex(boolean keyed){this.keyed = keyed;}
	
	void load(ResultSet resultSet, IProgressMonitor progressMonitor)throws SQLException{
		// load may fill the index only once; calling it on an index that already holds keys throws
		// IllegalStateException.
		checkState(offsets.isEmpty(), messages[0]);
		try{
			while(!progressMonitor.isCanceled() && resultSet.next()){
				int pk = resultSet.getInt(messages[1]);
				offsets.add(pk);
				// Column 2 is read as the flag only for keyed indexes. The stored position is the
				// key's index in offsets, which is size minus one right after the add.
				if(keyed && resultSet.getBoolean(2)){
					keys.add(pk);
					keyOffsets.add(offsets.size()-1);
				}
				
			}
		}catch(SQLException e){
			throw e;}}
	
	int size(){
		return offsets.size();}
	
	List<Integer> getOffsets(){
		return Collections.unmodifiableList(keyOffsets);}
	
	String describeRange(int startRow, int count){
		return IntStream.range(Math.max(startRow,0), Math.min(startRow + count, size()))
				.boxed()
				.map(offset -> Integer.toString(offsetAt(offset)))
				.collect(Collectors.joining(""));}
	
	void sortByRange(List<TableRow> list, int startRow, int count){
		// Maps each key in the clamped window to its position. Duplicate keys there make toMap
		// throw IllegalStateException, and each row being sorted needs its key inside the window
		// for the lookup.
		Map<Integer, Integer> values = 
				IntStream.range(Math.max(startRow, 0), Math.min(startRow + count, size()))
				.boxed()
				.collect(Collectors.toMap(this::offsetAt, offset -> offset));
		Collections.sort(list, (r1, r2)->values.get(r1.getPk()) - values.get(r2.getPk()));}
	
	private int offsetAt(int pos){
		checkArgument(pos >= 0 && pos < offsets.size(), messages[2] + pos);
		return offsets.get(pos);}
	
	void markKeys(List<TableRow> list){
		if(keyed)
			for(TableRow row: list)
				if(keys.contains(row.getPk()))
					row.setMarked(true);}
	
	void remove(List<TableRow> list){
		List<Integer> pks = list.stream().map(TableRow::getPk).collect(Collectors.toList());
		if(keyed)
			removeOffsets(pks);
		offsets.removeAll(pks);}
	
	private void removeOffsets(List<Integer> pks){
		// Going from the highest position to the lowest means each shift of later flagged
		// positions leaves the lower positions still to be handled unchanged. Example: offsets
		// [7,8,9,10] with 8 and 10 flagged at [1,3]; removing 8 and 9 handles position 2 first,
		// giving [1,2], then drops 1 and shifts to [1], where 10 sits after removal.
		List<PkWithOffset> pkWOs = pks.stream()
		.map(pk -> new PkWithOffset(pk, offsets.indexOf(pk)))
		.sorted((a, b) -> b.offset - a.offset)
		.collect(Collectors.toList());
		for(PkWithOffset pkwo: pkWOs){
			if(keys.contains(pkwo.pk)){
				keys.remove(pkwo.pk);
				// The Integer cast makes this remove by value, not by index.
				keyOffsets.remove((Integer)pkwo.offset);}
			keyOffsets = keyOffsets.stream()
					.map(keyOffset -> keyOffset > pkwo.offset ? keyOffset -1: keyOffset)
					.collect(Collectors.toList());}}
	
	private static class PkWithOffset{
		private final int pk;
		private final int offset;
		
		private PkWithOffset(int pk, int offset){
			this.pk = pk;
			this.offset = offset;}}
	
	// Encoded messages.
	private static final String[] messages;
	
	// Message decoding.
	static{
		messages = new String[3];
		messages[0] = decode("");
		messages[1] = decode("");
		messages[2] = decode("");}
	
	private static String decode(String encoded){
		char[] chars = encoded.toCharArray();
		for(int x = 0; x < chars.length; x += 1){
			int key;
			switch(x % 5){
				case 0:
					key = 69;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 123;
					break;}
			chars[x] ^= key;}
		return new String(chars).intern();}}
