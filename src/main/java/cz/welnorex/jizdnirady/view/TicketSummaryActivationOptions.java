/*
 * Shows the activation type of one ticket part and, on tap, opens ActivationTypeDialog for it.
 * setParam stores the activation info, fragment manager, back-part flag and connection index and
 * fills in the texts; onClick packs those stored values into the dialog's arguments. The child
 * views are looked up in onFinishInflate, so setParam works only after inflation, and a tap relies
 * on setParam having run first.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.dialog.ActivationTypeDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import text.TextFormatter;

/**
 * Row showing whether activation is manual or automatic. Tapping it opens ActivationTypeDialog for
 * the stored activation info.
 */
public class TicketSummaryActivationOptions extends LinearLayout implements View.OnClickListener {
    public static final int INITIAL_STATE = 0;

    /**
     * Set by setParam and handed to the dialog on click.
     */
    public EswsBasket.EswsActivationInfo activationInfo;
    public TextView titleText;
    public TextView valueText;
    public TextView buttonText;
    public ImageView bulletIcon;
    public TextView hintText;
    public boolean isBackPart;
    public int connectionIndex;
    public FragmentManager fragmentManager;
    /**
     * The context given at construction, used for string lookups in setParam.
     */
    public final Context context;

    public TicketSummaryActivationOptions(Context context) {
        super(context);
        this.context = context;
    }

    public TicketSummaryActivationOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TicketSummaryActivationOptions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.titleText = findViewById(R.id.tv_activation_title);
        this.valueText = findViewById(R.id.tv_activation_value);
        this.buttonText = findViewById(R.id.tv_activation_button);
        this.hintText = findViewById(R.id.tv_activation_hint);
        this.bulletIcon = findViewById(R.id.iv_bullet_icon);

        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same drawable resource.
        Drawable notCheckedIcon = getResources().getDrawable(R.drawable.content_ic_dateandtime);
        notCheckedIcon.mutate().setColorFilter(ContextCompat.getColor(getContext(), CustomApplication.getDialogButtonColor()), PorterDuff.Mode.SRC_IN);
        this.bulletIcon.setImageDrawable(notCheckedIcon);
        // The whole row is the tap target, not only the button text.
        setOnClickListener(this);
    }

    /** The name of an activation type, as this row shows the current one: 1 manual, any other automatic. */
    public static String getActivationTypeName(int activationType) {
        return CommonApplication.getInstance().getAppContext().getString(activationType == 1
                ? R.string.tickets_summary_activation_options_manual : R.string.tickets_summary_activation_options_automatic);
    }

    public void setParam(EswsBasket.EswsActivationInfo activationInfo, FragmentManager fragmentManager, boolean isBackPart, int connectionIndex) {
        this.activationInfo = activationInfo;
        this.fragmentManager = fragmentManager;
        this.isBackPart = isBackPart;
        this.connectionIndex = connectionIndex;
        this.titleText.setText(this.context.getString(R.string.tickets_summary_activation_options_title));
        // Type 1 shows the manual label and any other value the automatic label, matching
        // getActivationTypeName.
        int resId = activationInfo.getActivationType() == 1 ? R.string.tickets_summary_activation_options_manual : R.string.tickets_summary_activation_options_automatic;
        this.valueText.setText(resId);
        this.buttonText.setText(TextFormatter.formatLinkText(getContext().getString(R.string.tickets_summary_activation_options_btn)));
        // The hint appears only for manual activation.
        if (activationInfo.getActivationType() == 1) {
            this.hintText.setVisibility(VISIBLE);
        } else {
            this.hintText.setVisibility(GONE);
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Each tap builds a new dialog whose arguments carry all it is given, since fragment
        // arguments survive the dialog being recreated.
        ActivationTypeDialog ticketActivationInfoDialog = new ActivationTypeDialog();
        Bundle bundle = new Bundle();
        // Carries the three values stored by setParam; a tap before setParam would pass null info,
        // false and 0.
        bundle.putParcelable("BUNDLE_ACTIVATION_INFO", this.activationInfo);
        bundle.putBoolean("BUNDLE_IS_BACK_PART", this.isBackPart);
        bundle.putInt("BUNDLE_CONNECTION_INDEX", this.connectionIndex);
        ticketActivationInfoDialog.setArguments(bundle);
        ticketActivationInfoDialog.show(this.fragmentManager, ActivationTypeDialog.ACTIVATION_TYPE_DIALOG_TAG);
    }
}
