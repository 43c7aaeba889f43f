package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsResources;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;

/**
 * The help pages: the help content of the timetable resources server (CrwsGetHelpContentParam),
 * in the app's language, opened at the given topic.
 */
public class HelpActivity extends WebActivity implements TaskCompletionListener {

    private static final String TASK_GET_HELP_CONTENT = "TASK_GET_HELP_CONTENT";
    private static final String EXTRA_TOPIC = "topic";

    /** topic is the anchor of a help section ("spojeni", "jizdenky", ...); null opens the start. */
    public static Intent createIntent(Context context, String topic) {
        return createIntent(context, null, context.getString(R.string.help_title), false, null, "Help")
                .setClass(context, HelpActivity.class)
                .putExtra(EXTRA_TOPIC, topic);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        getTaskFragment().executeTask(TASK_GET_HELP_CONTENT, new CrwsResources.CrwsGetHelpContentParam(version,
                CommonApplication.getInstance().getLanguage(), getIntent().getStringExtra(EXTRA_TOPIC)), null, true, null);
    }

    @Override
    public void onTaskCompleted(String taskId, TaskResult result, Bundle customData) {
        if (!result.isValidResult()) {
            showToast(result.getError().getMsg(CommonApplication.getInstance()), 0);
            return;
        }
        String topic = getIntent().getStringExtra(EXTRA_TOPIC);
        // The base URL carries the topic as its fragment, so the page opens at that section.
        webView.loadDataWithBaseURL(topic != null ? "about:blank#" + topic : null,
                ((CrwsResources.CrwsGetHelpContentResult) result).getBody(), "text/html", "UTF-8", null);
    }
}
