/*
 * Reports user feedback by handing a kind, a MessageSink and a text to a StatusController, while
 * exceptions go to the controller's exception record instead of the sink. All texts come from
 * static tables decoded when the class loads. The two notices fill their entry into one shared
 * MessageFormat pattern, and the warning uses its entry as it is. Both notices and the warning
 * appear at most once until reset re-arms them; showInfo has no such limit.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.notification.sink.MessageSink;

import java.text.MessageFormat;

public class ResultTable
{
    private final MessageSink sink;

    private final StatusController status;

    /**
     * Each once-only flag is set right after its message is shown and cleared again only by reset.
     */
    private boolean firstNoticeShown = false;

    private boolean secondNoticeShown = false;

    private boolean warningShown = false;

    /**
     * Entry 0 is used by showInfo, entries 1 and 2 are the arguments for the two notices, and
     * entry 3 is the warning text.
     */
    private static final String[] MESSAGES = { decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    private static String messageFormat = decode( "" );

    /**
     * Decodes a string constant masked with a repeating five-value XOR key.
     */
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int mask;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2, so mask 72; index 9
            // gives 4, so the default mask 11.
            switch ( index % 5 )
            {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ mask );
        }
        // Interning makes equal decoded constants share one canonical String instance.
        return new String( chars ).intern();
    }

    public ResultTable( MessageSink sink, StatusController status )
    {
        this.sink = sink;
        this.status = status;
    }

    public void showFirstNotice()
    {
        if ( !firstNoticeShown )
        {
            // MessageFormat fills MESSAGES[1] in as argument 0 of the shared pattern.
            String message = MessageFormat.format( messageFormat, MESSAGES[1] );
            show( FeedbackKind.INFO_FEEDBACK, message );
            firstNoticeShown = true;
        }
    }

    public void showSecondNotice()
    {
        if ( !secondNoticeShown )
        {
            String message = MessageFormat.format( messageFormat, MESSAGES[2] );
            show( FeedbackKind.INFO_FEEDBACK, message );
            secondNoticeShown = true;
        }
    }

    public void showInfo()
    {
        // No flag guards this one, so every call reports the text again.
        String message = MESSAGES[0];
        show( FeedbackKind.INFO_FEEDBACK, message );
    }

    public void showWarning()
    {
        if ( !warningShown )
        {
            String message = MESSAGES[3];
            show( FeedbackKind.WARN, message );
            warningShown = true;
        }
    }

    private void show( FeedbackKind kind, String message )
    {
        status.report( kind, sink, message );
    }

    public void showError( Exception e )
    {
        // The exception goes only to the status controller's record; no sink message is built
        // here.
        status.recordException( e );
    }

    /**
     * Re-arms the three once-only messages so the next call to each shows it again.
     */
    public void reset()
    {
        firstNoticeShown = false;
        secondNoticeShown = false;
        warningShown = false;
    }
}
