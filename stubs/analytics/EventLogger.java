// Stand-in for the app-events analytics SDK: there is no analytics server here, so it logs what it receives.
package analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class EventLogger {

    private static final String TAG = "EventLogger";

    public static void activateApp(Application application) {
        Log.i(TAG, "activated " + application.getPackageName());
    }

    public static EventLogger newLogger(Context context) {
        return new EventLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Log.i(TAG, "purchase " + amount + " " + currency.getCurrencyCode() + " " + parameters);
    }
}
