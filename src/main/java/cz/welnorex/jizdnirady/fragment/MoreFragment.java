/*
 * Shows the "More" navigation tab: a header with the stored user's name and e-mail, or a login
 * prompt when there is no profile, above a list of rows that each start another activity.
 * onCreateView inflates the layout and finds the header views. onViewCreated fetches the
 * application session, binds the row listeners and fills the header. refreshUserInfo reads the
 * profile from CommonDb each time the view is built, the tab resumes or it is attached again, so
 * the header follows logins and logouts made elsewhere.
 */
package cz.welnorex.jizdnirady.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.navigation.BaseNavigationFragment;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.AboutActivity;
import cz.welnorex.jizdnirady.activity.HelpActivity;
import cz.welnorex.jizdnirady.activity.LoginActivity;
import cz.welnorex.jizdnirady.activity.LogoutActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.activity.SettingsActivity;
import cz.welnorex.jizdnirady.activity.SmsTicketActivity;
import cz.welnorex.jizdnirady.activity.SupportActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.db.CommonDb;

import java.util.ArrayList;

public class MoreFragment extends BaseNavigationFragment {

    /**
     * Inflated layout set in onCreateView; onViewCreated looks the menu rows up in it rather than
     * in its view argument.
     */
    public View rootView;
    /**
     * Null until onViewCreated runs; while it is null, refreshUserInfo shows the login prompt even
     * if a profile is stored.
     */
    public CommonApplication session;

    /**
     * Both header views are null until onCreateView, and refreshUserInfo does nothing until both
     * are set.
     */
    public TextView nameView;
    public TextView mailView;

    public MoreFragment() {
    }

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public int getTitleResId() {
        return R.string.title_more;
    }

    @Override
    public String getPanelTag() {
        return "More";
    }

    @Override
    public void attachToActivity() {
        super.attachToActivity();
        // Refreshes only while the fragment is added to its activity, since refreshUserInfo needs
        // getContext for the e-mail fallback.
        if (isAdded()) {
            refreshUserInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more, container, false);

        nameView = rootView.findViewById(R.id.tv_name);
        mailView = rootView.findViewById(R.id.tv_mail);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session is fetched only here, so the refreshUserInfo call below is the first one
        // that can show a stored profile.
        session = CommonApplication.getInstance();

        View smsTicket = rootView.findViewById(R.id.sms_ticket);
        View passengers = rootView.findViewById(R.id.passengers);
        View settings = rootView.findViewById(R.id.settings);
        View help = rootView.findViewById(R.id.help);
        View support = rootView.findViewById(R.id.support);
        View about = rootView.findViewById(R.id.about);
        View loginOrLogout = rootView.findViewById(R.id.ll_login);

        refreshUserInfo();

        smsTicket.setOnClickListener(this::openSmsTicket);
        passengers.setOnClickListener(this::openPassengers);
        settings.setOnClickListener(this::openSettings);
        help.setOnClickListener(this::openHelp);
        support.setOnClickListener(this::openSupport);
        about.setOnClickListener(this::openAbout);
        loginOrLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is read on every click rather than cached, so the row opens login or
                // logout according to the state at that moment; both activities receive whether
                // getAppMode is non-zero.
                CommonDb.UserProfile profile = session.getCommonDb().getProfile();
                if (profile == null) {
                    startActivity(LoginActivity.createIntent(session.getAppContext(), session.getAppMode() != 0));
                } else {
                    startActivity(LogoutActivity.createIntent(session.getAppContext(), session.getAppMode() != 0));
                }
            }
        });
    }

    private void openSmsTicket(View view) {
        startActivity(SmsTicketActivity.createIntent(view.getContext()));
    }

    private void openPassengers(View view) {
        // When CommonDb holds no passenger data, an empty list is passed instead.
        startActivity(PassengersActivity.createNotForTicketIntent(view.getContext(),
                session.getCommonDb().getPassengerData() != null ? session.getCommonDb().getPassengerData().getPassengers() : new ArrayList<>()));
    }

    private void openSettings(View view) {
        startActivity(SettingsActivity.createIntent(view.getContext(), false, false, false));
    }

    private void openHelp(View view) {
        startActivity(HelpActivity.createIntent(view.getContext(), null));
    }

    public final void openSupport(View view) {
        startActivity(SupportActivity.createIntent(view.getContext()));
    }

    public final void openAbout(View view) {
        startActivity(AboutActivity.createIntent(view.getContext()));
    }

    @Override
    public void onResume() {
        // A login or logout in another screen shows when the tab comes back.
        super.onResume();
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        // Skipped entirely before onCreateView has set both views.
        if (nameView != null && mailView != null) {
            // A null session, database or profile all lead to the logged-out state below, where
            // the name view shows the login prompt and the e-mail view is hidden. With a profile,
            // the name line is the name and surname joined by one space.
            if (session != null && session.getCommonDb() != null && session.getCommonDb().getProfile() != null) {
                nameView.setText(session.getCommonDb().getProfile().getName() + " " + session.getCommonDb().getProfile().getSurname());
                mailView.setText(session.getCommonDb().getProfile().getEmailOrDefault(getContext()));
                mailView.setVisibility(View.VISIBLE);
                return;
            }
            nameView.setText(R.string.login_normal);
            mailView.setVisibility(View.GONE);
        }
    }
}
