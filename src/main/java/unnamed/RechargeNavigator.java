/*
 * Opens two screens by class-name string, so it needs no compile-time reference to those
 * activities. Both go through one helper that sets the component and the task flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualaza.epaper.object.Article;

/**
 * 打赏与充值的跳转: the tip order screen for an article and an amount, and the coin recharge
 * screen.
 */
public class RechargeNavigator {

    private static final String ACTIVITY_PACKAGE = "com.qualaza.epaper.activity.";

    private RechargeNavigator() {
    }

    private static void startActivity(Context context, Intent intent, String activityName) {
        // The class name is the fixed prefix plus the given name, for example
        // com.qualaza.epaper.activity.RechargeActivity. A wrong name fails only when the activity
        // is started.
        intent.setClassName(context.getPackageName(), ACTIVITY_PACKAGE + activityName);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the order for tipping the article the given amount (0: the amount is entered there).
     */
    public static void start(Context context, Article article, float cost) {
        Intent intent = new Intent();
        // Passed as an extra, so Article must be Serializable or Parcelable.
        intent.putExtra("pay_article", article);
        intent.putExtra("pay_cost", cost);
        startActivity(context, intent, "OrderConfrimActivity");
    }

    /**
     * Opens the recharge screen.
     */
    public static void open(Context context) {
        startActivity(context, new Intent(), "RechargeActivity");
    }
}
