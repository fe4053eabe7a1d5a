/*
 * Shows the about screen: the app version, a rate link, and three HTML text views for licenses,
 * terms of use and privacy. onCreate fills each view from string resources after setContentView.
 * Only the rate view has a click handler, which opens the market details page for this app's
 * package. The other three rely on LinkMovementMethod so their links respond to taps.
 */
package com.obnerex.transit.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.obnerex.transit.R;
import com.obnerex.transit.util.EnvironmentInfoUtil;

/**
 * Activity that displays info about the app
 */
public class AboutActivity extends BaseActivity {

    private TextView rateAppView;
    private TextView licensesView;
    private TextView privacyView;
    private TextView tosView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        TextView versionId = (TextView) findViewById(R.id.version_id);
        // Works only after setContentView, since findViewById searches the inflated layout.
        versionId.setText(EnvironmentInfoUtil.getAppVersion(this));

        rateAppView = (TextView) findViewById(R.id.rateapp);
        rateAppView.setText(Html.fromHtml(getString(R.string.rate_application)));
        rateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateAppOnPlayStore();
            }
        });

        licensesView = (TextView) findViewById(R.id.opensource);
        licensesView.setText(Html.fromHtml(getString(R.string.about_licenses)));
        // WEB_URLS turns plain web addresses in the rendered HTML into clickable spans. The
        // movement method on the next line is what lets taps reach those spans.
        Linkify.addLinks(licensesView, Linkify.WEB_URLS);
        licensesView.setMovementMethod(LinkMovementMethod.getInstance());

        privacyView = (TextView) findViewById(R.id.privacypolicy);

        tosView = (TextView) findViewById(R.id.termsofuse);
        tosView.setText(Html.fromHtml(getString(R.string.about_tos)));
        Linkify.addLinks(tosView, Linkify.WEB_URLS);
        tosView.setMovementMethod(LinkMovementMethod.getInstance());

        // The privacy view is looked up before the terms view but filled after it. Each view is
        // set up independently, so this order does not change the result.
        privacyView.setText(Html.fromHtml(getString(R.string.about_privacy)));
        Linkify.addLinks(privacyView, Linkify.WEB_URLS);
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Sends intent to rate the app in Play Store
     */
    private void rateAppOnPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        // NEW_TASK starts the store app in its own task rather than on this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store on this device: there is nowhere to rate the app.
        }
    }
}
