package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;

import cz.welnorex.jizdnirady.R;

/**
 * Stand-in of the help screen. The help pages are the product's own web content, which this
 * build does not have, so the screen shows the requested topic's name only.
 */
public class HelpActivity extends WebActivity {

    public static Intent createIntent(Context context, String topic) {
        return createIntent(context, null, context.getString(R.string.help_title), false, topic, "Help")
                .setClass(context, HelpActivity.class);
    }
}
