/*
 * Reads a span of rows from a TableDataSource in chunks of at most CHUNK_SIZE. Each chunk goes to
 * a consumer, and each chunk reports one unit of work to the monitor. Forward reading also stops
 * on an empty page or when the quit supplier answers true. Backward reading walks from the span's
 * end to its start.
 */
package com.lannevan.ui.table.db;

import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.springframework.util.Assert;

public class ChunkedRowLoader {

    public static final int CHUNK_SIZE = 1000;

    private final TableDataSource source;

    public ChunkedRowLoader( final TableDataSource source ) {
        super();

        this.source = source;
    }

    public void loadRows( final int start,
                          final int length,
                          final IProgressMonitor monitor,
                          final Consumer<List<TableRow>> consumer ) throws TableModelException {
        this.loadRowsWhile( start, length, monitor, () -> false, consumer );
    }

    public void loadRowsWhile( final int start,
                               final int length,
                               final IProgressMonitor monitor,
                               final Supplier<Boolean> quit,
                               final Consumer<List<TableRow>> consumer ) throws TableModelException {
        int remaining = length;
        int offset = start;

        while ( ( 0 < remaining ) && !quit.get() ) {
            final int limit = Math.min( remaining, CHUNK_SIZE );

            final List<TableRow> next = this.source.getRows( offset, limit );

            // An empty page ends the loop, so a length beyond the source's rows does not spin.
            if ( next.isEmpty() ) {
                break;
            }

            consumer.accept( next );

            // Advances by the rows actually returned: start 0, length 2500 reads 1000 at 0, 1000
            // at 1000, then 500 at 2000.
            offset += next.size();
            remaining -= next.size();
            monitor.worked( 1 );
        }
    }

    /**
     * Works like {@link #loadRowsWhile(int, int, IProgressMonitor, Supplier, Consumer)}, 
     * except it starts at the end.
     */
    public void loadRowsBackward( final int start,
                                  final int length,
                                  final IProgressMonitor monitor,
                                  final Supplier<Boolean> quit,
                                  final Consumer<List<TableRow>> consumer ) throws TableModelException {
        int remaining = length;
        // Begins past the span's end: start 0, length 2500 reads 1000 at 1500, 1000 at 500, then
        // 500 at 0, so chunks arrive last first.
        int offset = start + length;

        while ( ( 0 < remaining ) && !quit.get() ) {
            final int limit = Math.min( remaining, CHUNK_SIZE );

            offset -= limit;

            final List<TableRow> next = this.source.getRows( offset, limit );
            // A short page is not tolerated here; Spring's Assert throws IllegalArgumentException
            // when the size differs from limit.
            Assert.isTrue( next.size() == limit );

            consumer.accept( next );

            remaining -= limit;
            monitor.worked( 1 );
        }
    }

}
