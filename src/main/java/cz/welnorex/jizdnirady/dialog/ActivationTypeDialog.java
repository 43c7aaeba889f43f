/*
 * Shows the activation types from the EswsActivationInfo in the arguments as a radio group, with
 * the type that matches the current activation type already checked. A different choice goes back
 * to the host activity through ActivationTypeListener. build copies the arguments into the fields
 * before it creates the buttons, because both the button loop and the OK listener use
 * activationInfo and its list of possible types. Each radio button's id is its index in that list,
 * so the OK listener can map the checked id straight back to a type. A help icon opens WebActivity
 * with HTML that loadHelpHtml reads from assets in the app's language.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoRadioButton;
import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.view.TicketSummaryActivationOptions;

import eu.inmite.android.lib.dialogs.a_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ActivationTypeDialog extends a_2
{
	public static final String ACTIVATION_TYPE_DIALOG_TAG = ActivationTypeDialog.class.getName() + ".ACTIVATION_TYPE_DIALOG";

	/**
	 * Argument keys read in build: the activation info must be stored as a Parcelable, the
	 * back-part flag as a boolean and the connection index as an int under these names.
	 */
	private static final String BUNDLE_ACTIVATION_INFO = "BUNDLE_ACTIVATION_INFO";
	private static final String BUNDLE_IS_BACK_PART = "BUNDLE_IS_BACK_PART";
	private static final String BUNDLE_CONNECTION_INDEX = "BUNDLE_CONNECTION_INDEX";

	public ScrollView scrollView;
	public RadioGroup typeRadioGroup;

	public EswsBasket.EswsActivationInfo activationInfo;
	/**
	 * backPart and connectionIndex are not used here except to pass them back unchanged to
	 * onActivationChosen. When the arguments lack them they default to false and -1.
	 */
	public boolean backPart;
	public int connectionIndex;

	public interface ActivationTypeListener
	{
		void onActivationChosen(int selectedActivationType, boolean backPart, int connectionIndex);
	}

	@Override
	public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstance) {
		builder.p(CustomApplication.getThemeColor());
		builder.d(CustomApplication.getDialogPrimaryColor());
		builder.e(CustomApplication.getDialogSecondaryColor());

		View view = getActivity().getLayoutInflater().inflate(R.layout.activation_type_dialog, null);
		scrollView = (ScrollView) view;
		typeRadioGroup = (RadioGroup) view.findViewById(R.id.root_radio_group);
		RobotoTextView tvTitle = (RobotoTextView)view.findViewById(R.id.tv_title);
		tvTitle.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getThemeColor()));

		activationInfo = getArguments().getParcelable(BUNDLE_ACTIVATION_INFO);
		backPart = getArguments().getBoolean(BUNDLE_IS_BACK_PART, false);
		connectionIndex = getArguments().getInt(BUNDLE_CONNECTION_INDEX, -1);

		// The help HTML is loaded once, before the click listener is created, so the listener
		// captures the finished string. An I/O failure gives an empty string.
		final String helpHtml = loadHelpHtml();

		ImageView moreInfo = (ImageView) view.findViewById(R.id.iv_more_info);
		moreInfo.setVisibility(View.VISIBLE);
		moreInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = WebActivity.createIntent(getContext(), "", getContext().getString(R.string.tickets_summary_activation_descriptions),
						false, helpHtml, "ActivationOptions");
				startActivity(intent);
			}
		});

		final List<Integer> possibleTypes = activationInfo.getPossibleActivationTypes();
		for (int i = 0; i < possibleTypes.size(); i++) {
			int activationType = possibleTypes.get(i);
			RobotoRadioButton radioButton = (RobotoRadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_item, null);
			// The list index becomes the view id. For example, with possible types [5, 2, 7],
			// checking the third button gives id 2, which the OK listener maps to type 7.
			radioButton.setId(i);
			radioButton.setText(TicketSummaryActivationOptions.getActivationTypeName(activationType));
			// If no possible type equals the current one, no button is checked, and pressing OK
			// without a choice only dismisses the dialog.
			if (activationType == activationInfo.getActivationType())
				radioButton.setChecked(true);
			typeRadioGroup.addView(radioButton);
		}

		builder.q(view);
		builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkedId = typeRadioGroup.getCheckedRadioButtonId();
				// The listener is called only when a button is checked and its type differs from
				// the current activation type. The host activity must implement
				// ActivationTypeListener or the cast throws.
				if (checkedId != View.NO_ID) {
					int selectedType = possibleTypes.get(checkedId);
					if (selectedType != activationInfo.getActivationType())
						((ActivationTypeListener) getActivity()).onActivationChosen(selectedType, backPart, connectionIndex);
				}
				dismiss();
			}
		});
		builder.h(R.string.passengers_dialog_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}

	/**
	 * Reads webviews/activation_type_help.<language code>.html from assets line by line. readLine
	 * drops the line breaks, so the lines are joined without them. If the file is missing for the
	 * language code, the result is an empty string. The stream is closed in the finally block in
	 * both cases.
	 */
	public final String loadHelpHtml() {
		StringBuilder buf = new StringBuilder();
		InputStream json = null;
		String languageCode = CommonApplication.getInstance().getLanguageCode();
		try {
			json = getContext().getAssets().open("webviews/activation_type_help." + languageCode + ".html");
			BufferedReader in = new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();
		} catch (IOException e) {
			return "";
		} finally {
			if (json != null) {
				try {
					json.close();
				} catch (IOException ignored) {
				}
			}
		}
		return buf.toString();
	}
}
