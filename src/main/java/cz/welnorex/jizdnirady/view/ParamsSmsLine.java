/*
 * Row view for one SMS ticket offer. onFinishInflate binds the name, remark and price text views,
 * and setParam fills them from a CppSMSTickets.CppSMSTicket, hiding the remark when it is empty.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.cpp.CppSMSTickets;
import util.JourneyComparator;

public class ParamsSmsLine extends LinearLayout {

    public CppSMSTickets.CppSMSTicket ticket;

    public TextView nameView;
    public TextView remarkView;
    public TextView priceView;

//-----------------------------------------------------------------------------
    public ParamsSmsLine(Context context) {
        super(context);
    }

//-----------------------------------------------------------------------------
    public ParamsSmsLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

//-----------------------------------------------------------------------------
    public <T extends CppSMSTickets.CppSMSTicket> T getParam() {
        return (T) ticket;
    }

//-----------------------------------------------------------------------------
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.tvName);
        remarkView = (TextView) findViewById(R.id.tvRemark);
        priceView = (TextView) findViewById(R.id.tvPrice);
    }

//-----------------------------------------------------------------------------
    public <T extends CppSMSTickets.CppSMSTicket> void setParam(T ticket) {
        // When JourneyComparator reports the stored and new tickets equal, nothing is updated and
        // the old ticket is kept.
        if(!JourneyComparator.areEqual(this.ticket,ticket)) {
            this.ticket = ticket;

            nameView.setText(ticket.getName());

            // Only the exact empty string hides the remark; any other text, whitespace included,
            // is shown.
            if(ticket.getRemark().equals("")) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setText(ticket.getRemark());
                remarkView.setVisibility(View.VISIBLE);
            }

            priceView.setText(ticket.getPrice());
        }
    }

}
