/*
 * Lists timetable legend entries, and optionally recommended-coach colour swatches, in a dialog
 * with an ok action. The entries arrive as a LegendDialogParam, which is parcelled through
 * ApiParcelable and attached to the fragment by DialogFragmentHelper. build fetches the param back
 * and inflates one legend row per CrwsLegend into root_content. It then adds one tinted icon row
 * per recommended coach.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsFixedCodeInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsLegend;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.style.CustomHtml;
import eu.inmite.android.lib.dialogs.a_2;
import app.util.DialogFragmentHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LegendDialog extends a_2 {

    public static final String TAG = LegendDialog.class.getName();

    /**
     * In the parcel form, save writes the legends and then the optional integer collection, and
     * the ParcelReader constructor must read them in that same order or the fields will be
     * misread.
     */
    public static class LegendDialogParam extends ApiBase.ApiParcelable {

        public static final ApiParcelCreator<LegendDialogParam> CREATOR = new ApiParcelCreator<LegendDialogParam>() {
            @Override
            public LegendDialogParam[] newArray(int size) {
                return new LegendDialogParam[size];
            }

            @Override
            public LegendDialogParam readFrom(ParcelReader data) {
                return new LegendDialogParam(data);
            }
        };

        public final ImmutableList<CrwsLegend> legends;
        /**
         * Each value is used in build as an ARGB colour int for tinting; null means no coach rows
         * are added.
         */
        public final Set<Integer> recommendedCoaches;

        public LegendDialogParam(ImmutableList<CrwsLegend> legends, Set<Integer> recommendedCoaches) {
            this.legends = legends;
            this.recommendedCoaches = recommendedCoaches;
        }

        public LegendDialogParam(ParcelReader in) {
            legends = in.readImmutableList(CrwsLegend.CREATOR);
            Collection<? extends Integer> coaches = in.readOptIntegers();
            // Null stays null so build skips the coach rows. Any other collection is copied into a
            // HashSet, so duplicates collapse and the original order is not kept.
            recommendedCoaches = coaches != null ? new HashSet<>(coaches) : null;
        }

        @Override
        public void save(ApiDataWriter out, int version) {
            out.write(legends, version);
            out.writeOptIntegers(recommendedCoaches);
        }
    }

    public static LegendDialog newInstance(LegendDialogParam param) {
        return DialogFragmentHelper.setParam(new LegendDialog(), param);
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        // The cast expects the object stored by newInstance; any other param type throws
        // ClassCastException.
        LegendDialogParam param = (LegendDialogParam) DialogFragmentHelper.getParam(this);
        builder.n(R.string.legend);
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());
        builder.k(android.R.string.ok, v -> dismiss());

        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
        View rootContent = layoutInflater.inflate(R.layout.legend_dialog, null, false);
        ViewGroup viewRootContent = (ViewGroup) rootContent.findViewById(R.id.root_content);
        LinearLayout llRecommendedCoaches = (LinearLayout) rootContent.findViewById(R.id.ll_recommended_coaches);

        Context ctx = rootContent.getContext();
        Iterator<CrwsLegend> iterator = param.legends.itemIterator();
        while (iterator.hasNext()) {
            CrwsLegend legend = iterator.next();
            // Timetable-font text wins when present and is wrapped by ttFontText; otherwise the
            // plain text is shown.
            String text = !TextUtils.isEmpty(legend.getTtText()) ? CustomHtml.ttFontText(legend.getTtText()) : legend.getText();

            View view_inner = layoutInflater.inflate(R.layout.legend_dialog_row, viewRootContent, false);
            ((TextView) view_inner.findViewById(R.id.txt_caption)).setText(CustomHtml.toSpanned(ctx, CustomHtml.colorStatus(text, CrwsFixedCodeInfo.getIsPlatform(legend.getDesc()), CrwsFixedCodeInfo.isNad(legend.getTtText()))));
            ((TextView) view_inner.findViewById(R.id.txt_caption)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(CrwsFixedCodeInfo.getIsPlatform(legend.getDesc()) ? R.dimen.text_body_2 : R.dimen.text_subhead_large));
            // An entry whose tt text starts with 'ě' shows the shopping cart string in the value
            // column instead of its description.
            if (legend.getTtText().length() > 0 && legend.getTtText().charAt(0) == 'ě')
                ((TextView) view_inner.findViewById(R.id.txt_value)).setText(getResources().getString(R.string.shopping_cart_text));
            else
                ((TextView) view_inner.findViewById(R.id.txt_value)).setText(legend.getDesc());

            viewRootContent.addView(view_inner);
        }

        if (param.recommendedCoaches != null) {
            // Each Integer is unboxed as a colour, giving one row per distinct value.
            for (int recommendedCoach : param.recommendedCoaches) {
                View view_inner = layoutInflater.inflate(R.layout.legend_dialog_recommended_coach_row, viewRootContent, false);
                ((ImageView) view_inner.findViewById(R.id.iv_recommended_coach)).setImageTintList(ColorStateList.valueOf(recommendedCoach));
                // Coach rows are appended after every legend row, so they always appear at the
                // bottom.
                viewRootContent.addView(view_inner);
            }
        }

        builder.q(rootContent);
        return builder;
    }
}
