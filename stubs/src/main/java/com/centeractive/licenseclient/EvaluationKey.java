// Stand-in for the licence client library: the evaluation period, which has always run out here.
package com.centeractive.licenseclient;

import java.util.Date;

public class EvaluationKey {

    public boolean isExpirationDateReached(Date date) {
        return true;
    }

    public int getRestEvaluationDays(Date date) {
        return 0;
    }
}
