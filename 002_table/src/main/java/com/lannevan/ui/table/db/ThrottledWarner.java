package com.lannevan.ui.table.db;

import com.lannevan.core.api.status.report.Notification;
import com.lannevan.core.api.status.listener.StatusListener;

/**
 * Reports a warning to the user at most once until it is reset.
 * Provides a means for the cache to automatically provide some useful feedback.
 */
class ThrottledWarner
{
    private final StatusListener logger;
    private boolean warned = false;
    private static final String warningMessage = decode("");

    /**
     * Reverses the XOR encoding of the stored message.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ThrottledWarner(StatusListener logger)
    {
        this.logger = logger;
    }

    void warnOnce()
    {
        if (warned) return;

        logger.report(Notification.WARN, warningMessage);
        warned = true;
    }

    void reset()
    {
        warned = false;
    }
}
