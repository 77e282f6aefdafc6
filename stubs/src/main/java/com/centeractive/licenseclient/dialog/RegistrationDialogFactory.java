// Stand-in for the licence client library: how the licence check gets the UI's registration dialog.
package com.centeractive.licenseclient.dialog;

import com.centeractive.licenseclient.EvaluationKey;
import com.centeractive.licenseclient.ProductInformation;

public interface RegistrationDialogFactory {

    RegistrationDialog create(ProductInformation product, EvaluationKey evaluationKey);
}
