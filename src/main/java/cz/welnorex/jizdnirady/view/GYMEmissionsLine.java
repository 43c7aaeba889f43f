package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import helper.EmissionsCalculator;

/**
 * One ride of the connection detail's emissions block: the train's name and its emissions.
 */
public class GYMEmissionsLine extends LinearLayout {

    public TextView nameText;
    public TextView emissionsText;

    public GYMEmissionsLine(Context context) {
        super(context);
    }

    public GYMEmissionsLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nameText = findViewById(R.id.txt_gym_train);
        emissionsText = findViewById(R.id.txt_gym_emissions);
    }

    /** The ride time from departure to arrival, in whole minutes, as the detail sums it. */
    public void setTrip(CrwsConnections.CrwsConnectionTrainInfo train) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(train.getDateTime2().getMillis() - train.getDateTime1().getMillis());
        nameText.setText(train.getTrainData().getName());
        emissionsText.setText(getResources().getString(R.string.gym_emissions_line,
                EmissionsCalculator.calculate(train.getTrainData().getInfo().getId(), minutes)));
    }
}
