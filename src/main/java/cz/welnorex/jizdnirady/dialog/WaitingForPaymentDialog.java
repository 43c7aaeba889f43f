/*
 * Shows a non-cancelable dialog while a payment is in progress, with views that ask the host
 * activity to check or stop the payment. The oneClick flag from newInstance picks the waiting
 * message and decides whether the stop view is enabled. After the first layout pass the dialog
 * reports its width to the host and fixes that width as its minimum. applyMinimumWidth lets a
 * width be applied again later. The view fields are set during build and exposed through getters
 * so the host can change them while the dialog is open.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

public class WaitingForPaymentDialog extends a_2 {
    /**
     * Implemented by the host activity. Each call is skipped while the fragment is not attached to
     * an activity.
     */
    public interface WaitingForPaymentListener {
        void onWidthMeasured(int width);
        void onCheckPaymentRequested();
        void onStopPaymentRequested();
    }

    public static WaitingForPaymentDialog newInstance(boolean oneClick) {

        Bundle args = new Bundle();
        args.putBoolean("oneClick", oneClick);
        WaitingForPaymentDialog fragment = new WaitingForPaymentDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    private RobotoTextView waitingText;
    private RobotoTextView checkPaymentButton;
    private RobotoTextView stopPaymentButton;
    private View dialogView;

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColorRes());
        builder.d(CustomApplication.getDialogColorRes());
        builder.e(CustomApplication.getButtonColorRes());

        boolean oneClick = getArguments().getBoolean("oneClick");
        dialogView = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.waiting_for_payment_dialog, null, false);

        waitingText = dialogView.findViewById(R.id.tv_waiting);
        checkPaymentButton = dialogView.findViewById(R.id.tv_check_payment);
        stopPaymentButton = dialogView.findViewById(R.id.tv_stop_payment);

        waitingText.setText(oneClick
                ? R.string.payment_dialog_payment_in_progress
                : R.string.payment_dialog_finish_in_browser);

        checkPaymentButton.setOnClickListener(this::onCheckPaymentClicked);
        stopPaymentButton.setOnClickListener(this::onStopPaymentClicked);

        builder.q(dialogView);
        // Runs once, because the listener removes itself before anything else. Setting the
        // measured width as the minimum keeps the dialog from narrowing when its text changes
        // later.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The layout pass can arrive after the fragment has detached, when getActivity
                // returns null.
                if (getActivity() != null) {
                    ((WaitingForPaymentDialog.WaitingForPaymentListener) getActivity())
                            .onWidthMeasured(dialogView.getWidth());
                }

                applyMinimumWidth(dialogView.getWidth());
            }
        });

        // Without oneClick, the stop view keeps the enabled state and color the layout gives it.
        if (oneClick) {
            stopPaymentButton.setEnabled(true);
            stopPaymentButton.setTextColor(getResources().getColor(CustomApplication.getButtonColorRes()));
        }

        return builder;
    }

    private void onCheckPaymentClicked(View v) {
        if (getActivity() != null) {
            ((WaitingForPaymentListener) getActivity()).onCheckPaymentRequested();
        }
    }

    private void onStopPaymentClicked(View v) {
        if (getActivity() != null) {
            ((WaitingForPaymentListener) getActivity()).onStopPaymentRequested();
        }
    }

    public RobotoTextView getCheckPaymentButton() {
        return checkPaymentButton;
    }

    public RobotoTextView getStopPaymentButton() {
        return stopPaymentButton;
    }

    /**
     * Widths of 0 or less, as a view reports before it is laid out, are ignored so an unmeasured
     * width never replaces the minimum. dialogView must already be built, or this throws
     * NullPointerException.
     */
    public void applyMinimumWidth(int width) {
        if (width > 0) {
            dialogView.setMinimumWidth(width);
        }
    }
    public RobotoTextView getWaitingTextView(){
        return waitingText;
    }
}
