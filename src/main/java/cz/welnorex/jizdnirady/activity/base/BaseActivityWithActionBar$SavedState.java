package cz.welnorex.jizdnirady.activity.base;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;

/**
 * Parcelable holder for the hint that was showing, so it can be shown again after the activity is
 * recreated.
 */
class BaseActivityWithActionBar$SavedState extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new SavedStateCreator();

    public final int showingHintId;
    public final String showingHintText;
    public final boolean showingHintArrow;
    public final boolean showHintArrowUp;

    public BaseActivityWithActionBar$SavedState(int showingHintId, String showingHintText, boolean showingHintArrow,
            boolean showHintArrowUp) {
        this.showingHintId = showingHintId;
        this.showingHintText = showingHintText;
        this.showingHintArrow = showingHintArrow;
        this.showHintArrowUp = showHintArrowUp;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // Write order must match the reading constructor below.
        parcelWriter.write(showingHintId);
        parcelWriter.write(showingHintText);
        parcelWriter.write(showingHintArrow);
        parcelWriter.write(showHintArrowUp);
    }

    public BaseActivityWithActionBar$SavedState(ParcelReader parcelReader) {
        // Fields are read in the order save writes them (int, String, boolean, boolean); changing
        // one side alone hands values to the wrong fields.
        showingHintId = parcelReader.readInt();
        showingHintText = parcelReader.readString();
        showingHintArrow = parcelReader.readBoolean();
        showHintArrowUp = parcelReader.readBoolean();
    }
}
