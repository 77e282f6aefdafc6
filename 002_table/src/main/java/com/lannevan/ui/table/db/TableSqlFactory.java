/*
 * Turns a TableQuery's filter and sort into SQL text for a named table. The sort column and
 * direction pick a MessageFormat pattern. buildSql fills that pattern with the table name and
 * filter conditions, putting them in one of two slots depending on isFiltered; buildCountSql uses
 * a fixed pattern of its own. Conditions come from visiting the FilterState with a fresh visitor
 * and are joined with a shared separator. All SQL fragments sit in static arrays decoded once at
 * class load.
 */
package com.lannevan.ui.table.db;

import com.lannevan.ui.table.data.model.SortSettings;
import com.lannevan.ui.table.data.model.TableQuery;
import com.lannevan.ui.table.data.model.filter.FilterState;
import com.lannevan.ui.table.data.model.filter.FilterVisitor;
import com.lannevan.ui.table.data.model.filter.ListFilter;
import com.lannevan.ui.table.data.model.filter.SelectionFilter;
import com.lannevan.ui.table.data.model.filter.ValueFilter;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Constructs SQL statements relative to a table query.
 */
class TableSqlFactory {

    private final FilterState filter;

    /**
     * Pattern from ValueNames for the sort column and direction, formatted with three arguments: a
     * where clause, the table name and an and clause.
     */
    private final String sqlPattern;

    private static final String[] sqlLiterals;

    static {
        // Decoded once at class load. By use, 0 is the empty-filter where clause, 1 and 2 are the
        // where and and prefixes, 3 is the condition separator, and 4 is the count pattern.
        final String[] encoded = { "", "", "", "", "" };
        final String[] result = new String[encoded.length];
        for ( int n = 0; n < encoded.length; n++ ) {
            result[n] = decodeLiteral( encoded[n] );
        }
        sqlLiterals = result;
    }

    /**
     * @param query Describes the filters and sorting to apply.
     */
    TableSqlFactory( final TableQuery query ) {
        this( query.getFilter(), query.getSort() );
    }

    private TableSqlFactory( final FilterState filter,
                             final SortSettings sort ) {
        super();

        this.filter = filter;
        this.sqlPattern = ValueNames.resolveName( sort.getColumn(), sort.getDirection() );
    }

    boolean isFiltered() {
        return this.filter.isFiltered();
    }

    /**
     * Builds the select statement for a table.
     * 
     * @param tableName name of the table
     * @return The query statement.
     */
    String buildSql( final String tableName ) {

        String select;
        // Filtered queries put the where clause in {0} and leave {2} empty; others leave {0} empty
        // and put any and clause in {2}.
        if ( this.isFiltered() ) {
            select = MessageFormat.format( this.sqlPattern, this.buildWhereClause(), tableName, "" );
        }
        else {
            select = MessageFormat.format( this.sqlPattern, "", tableName, this.buildAndClause() );
        }

        return select;
    }

    /**
     * @param tableName name of the table
     * @return The query statement
     */
    String buildCountSql( final String tableName ) {
        // Takes the table name as {0} and the joined conditions as {1}.
        return MessageFormat.format( sqlLiterals[4], tableName, collectConditions() );
    }

    private String buildWhereClause() {
        String whereClause;
        if ( this.filter.isEmpty() ) {
            // An empty filter uses sqlLiterals[0] as the whole clause instead of a prefix plus
            // conditions.
            whereClause = sqlLiterals[0];
        }
        else {
            whereClause = new StringBuilder( sqlLiterals[1] ).append( collectConditions() ).toString();
        }

        return whereClause;
    }

    private String buildAndClause() {
        String andClause;
        if ( this.filter.isEmpty() ) {
            andClause = "";
        }
        else {
            andClause = new StringBuilder( sqlLiterals[2] ).append( collectConditions() ).toString();
        }

        return andClause;
    }

    private String collectConditions() {
        // A new visitor per call keeps conditions from accumulating, since buildSql and
        // buildCountSql each collect separately.
        final LocalFilterToSqlFilterVisitor visitor = new LocalFilterToSqlFilterVisitor();
        this.filter.accept( visitor );
        final String conditions = visitor.conditions.stream()
                .collect( Collectors.joining( sqlLiterals[3] ) );
        return conditions;
    }

    /**
     * XORs each character with a mask chosen by its position modulo 5 and interns the result.
     */
    private static String decodeLiteral( final String encoded ) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch ( i % 5 ) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 50;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ mask );
            i++;
        }
        return new String( chars ).intern();
    }

    private static class LocalFilterToSqlFilterVisitor
            implements
            FilterVisitor {

        private final List<String> conditions = new ArrayList<>();

        private static final String[] sqlParts;

        static {
            // By use, 0 and 4 are comparison operators, 1 and 3 surround the value, 5 and 6 build
            // id lists, 7 is the date pattern, and 8 to 10 build date bounds.
            final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
            final String[] result = new String[encoded.length];
            for ( int n = 0; n < encoded.length; n++ ) {
                result[n] = decodePart( encoded[n] );
            }
            sqlParts = result;
        }

        @Override
        public void visitComparison( final SelectionFilter filter ) {

            String operator;

            // The flag picks both the operator and which of the two values is compared, so both
            // always come from the same branch.
            if ( filter.usesFirstValue() ) {
                operator = sqlParts[4];
            }
            else {
                operator = sqlParts[0];
            }

            String what;
            if ( filter.usesFirstValue() ) {
                what = filter.getFirstValue();
            }
            else {
                what = filter.getSecondValue();
            }

            final String condition = new StringBuilder().append( operator )
                    .append( sqlParts[1] )
                    .append( what.replace( "", sqlParts[2] ) )
                    .append( sqlParts[3] )
                    .toString();
            this.conditions.add( condition );
        }

        @Override
        public void visitInList( final ListFilter filter ) {
            // Each id gets the sqlParts[5] prefix, and ids are joined with sqlParts[6], so ids 3
            // and 7 give prefix+3, separator, prefix+7. An empty id list adds an empty condition.
            final String condition = filter.getIds()
                    .stream()
                    .map( integer -> new StringBuilder( sqlParts[5] ).append( integer ).toString() )
                    .collect( Collectors.joining( sqlParts[6], "", "" ) );
            this.conditions.add( condition );
        }

        @Override
        public void visitDateRange( final ValueFilter filter ) {

            final String lower = formatDate( filter.getFrom() );
            final String upper = formatDate( filter.getTo() );

            final List<String> parts = new ArrayList<>();
            // A missing bound is left out; with both present the lower part comes first, and with
            // neither the condition added is empty.
            if ( lower != null ) {
                parts.add( new StringBuilder().append( sqlParts[10] ).append( lower ).toString() );
            }
            if ( upper != null ) {
                parts.add( new StringBuilder().append( sqlParts[8] ).append( upper ).toString() );
            }
            final String condition = parts.stream().collect( Collectors.joining( sqlParts[9], "", "" ) );
            this.conditions.add( condition );
        }

        private String formatDate( final Date date ) {
            String formatted = null;
            if ( date != null ) {
                // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; a
                // null date gives null so the caller can skip that bound.
                final SimpleDateFormat df = new SimpleDateFormat( sqlParts[7] );
                formatted = new StringBuilder( "" ).append( df.format( date ) ).append( "" ).toString();
            }
            return formatted;
        }

        /**
         * Same position-modulo-5 XOR scheme as decodeLiteral, with its own masks; results are
         * interned.
         */
        private static String decodePart( final String encoded ) {
            final char[] chars = encoded.toCharArray();
            int i = 0;
            while (i < chars.length) {
                int mask;
                switch ( i % 5 ) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[i] = (char) ( chars[i] ^ mask );
                i++;
            }
            return new String( chars ).intern();
        }

    }

}
