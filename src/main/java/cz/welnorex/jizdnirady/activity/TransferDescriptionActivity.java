/*
 * Shows the walking hint for one transfer of a connection as a heading, with its description
 * rendered from HTML below. The hint arrives as a parcelable extra, and the screen closes itself
 * when the extra is missing.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import app.state2.TransferDescriptionRequest;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.style.CustomHtml;

/**
 * How to walk a transfer of a connection: the transfer hint as the heading and its full
 * description (or the short one when there is no full one) below.
 */
public class TransferDescriptionActivity extends BaseActivityWithActionBar {

    private static final String EXTRA_HINT = "hintInfo";

    public static Intent createIntent(Context context, TransferDescriptionRequest request) {
        // Only the hint info travels in the intent, under EXTRA_HINT, and onCreate reads it back
        // from there.
        return new Intent(context, TransferDescriptionActivity.class).putExtra(EXTRA_HINT, request.getHintInfo());
    }

    @Override
    public String getScreenName() {
        return "TransferDescription";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_description_activity);
        setUpEnabled(true);
        setTitle(R.string.transfer_description_title);

        CrwsConnections.CrwsLinkHintInfo hintInfo = getIntent().getParcelableExtra(EXTRA_HINT);
        // Without the hint there is nothing to show, so the screen finishes before any text view
        // is filled, and the return keeps the rest of onCreate from running.
        if (hintInfo == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txt_transfer_hint)).setText(hintInfo.getHint());
        // A null or empty full description falls back to the short one.
        String desc = !TextUtils.isEmpty(hintInfo.getFullDesc()) ? hintInfo.getFullDesc() : hintInfo.getDesc();
        ((TextView) findViewById(R.id.txt_content)).setText(CustomHtml.fromHtml(this, desc));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen here, before the base class could send it to onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
