/*
 * Asks the user to confirm removing one train from a basket offer. newInstance packs the train as
 * a Parcelable, a flag for the return direction, and a prepared message into the arguments. build
 * shows that message and wires the two buttons. Only confirmation reaches the host activity,
 * through onPartRemoved, with the train and direction read back from the same arguments.
 * Cancelling, whether by button or by default cancel, just closes the dialog.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.esws.EswsBasket;

import eu.inmite.android.lib.dialogs.a_2;

public class RemoveTicketPartDialog extends a_2 {
    public static final String TRAIN_KEY = RemoveTicketPartDialog.class.getName() + ".BUNDLE_TRAIN";
    public static final String IS_BACK_KEY = RemoveTicketPartDialog.class.getName() + ".BUNDLE_IS_BACK";
    public static final String MESSAGE_KEY = RemoveTicketPartDialog.class.getName() + ".BUNDLE_MESSAGE";

    public static RemoveTicketPartDialog newInstance(EswsBasket.EswsBasketOffersTrainsInfo train, boolean isBack, SpannableStringBuilder message) {
        Bundle args = new Bundle();
        args.putParcelable(TRAIN_KEY, train);
        args.putBoolean(IS_BACK_KEY, isBack);
        args.putCharSequence(MESSAGE_KEY, message);
        RemoveTicketPartDialog fragment = new RemoveTicketPartDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.tickets_summary_remove_part_title);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.m(CustomApplication.getDialogMessageStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());
        // The bundle is final so the confirm lambda can capture it, and on confirm it is read
        // again for the train and direction.
        final Bundle args = this.getArguments();

        builder.g(args.getCharSequence(MESSAGE_KEY));
        builder.k(R.string.tickets_summary_remove_part_confirm, (v) -> {
            this.onConfirmClicked(args, v);
        });
        builder.h(R.string.tickets_summary_remove_part_cancel, (v) -> {
            this.onCancelClicked(v);
        });
        return builder;
    }

    private void onCancelClicked(View v) {
        this.dismiss();
    }

    public final void onConfirmClicked(Bundle args, View v) {
        // The train and flag come from the bundle rather than from fields, so they always match
        // what newInstance stored. The host must implement PartRemovalListener.
        this.dismiss();
        ((PartRemovalListener)this.getActivity()).onPartRemoved((EswsBasket.EswsBasketOffersTrainsInfo)args.getParcelable(TRAIN_KEY), args.getBoolean(IS_BACK_KEY));
    }

    public interface PartRemovalListener {
        void onPartRemoved(EswsBasket.EswsBasketOffersTrainsInfo train, boolean isBack);
    }
}
