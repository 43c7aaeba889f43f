/*
 * Lets the user choose one of the contact URIs passed to newInstance and opens the chosen one with
 * a matching intent. build turns each URI into a radio button label. An entry whose label would be
 * empty is dropped from both the group and the list, so each list index stays equal to its child
 * position. The OK handler maps the checked button back to its URI through that position.
 * onSaveInstanceState stores the position, so a recreated dialog checks the same button.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoRadioButton;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

import java.util.ArrayList;
import java.util.Iterator;

public class TransporterContactDialog extends a_2
{
    /**
     * Kept as a field so the OK handler and onSaveInstanceState can find the checked button by its
     * id.
     */
    public View contactView;
    public RadioGroup radioGroup;
    
    public static TransporterContactDialog newInstance(ArrayList contactUris) {
        
        Bundle args = new Bundle();
        args.putParcelableArrayList("matchesList", contactUris);
        
        TransporterContactDialog dialog = new TransporterContactDialog();
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public a_3 build(a_3 b, Bundle savedInstanceState)
    {
        b.n(R.string.transporter_contact);

// Set style colours
        
        b.p(CustomApplication.getThemeColorRes());
        b.d(CustomApplication.getBackgroundColorRes());
        b.e(CustomApplication.getButtonColorRes());

        final ArrayList<Uri> matches = getArguments().getParcelableArrayList("matchesList");

        // inflate layout for the dialog//
        contactView = LayoutInflater.from(getActivity()).inflate(R.layout.transporter_contact_dialog, null, false);
        radioGroup = (RadioGroup) contactView.findViewById(R.id.root_transporter_contact);

        Iterator<Uri> iterator = matches.iterator();
        while(iterator.hasNext()) {
            Uri s = iterator.next();
            RobotoRadioButton radioButton = new RobotoRadioButton(radioGroup.getContext());
            radioButton.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getThemeColorRes()));
            String text = s.toString();
            // Non-web URIs lose their scheme and the colon, so "tel:123" becomes "123". URIs
            // starting with "http" keep their full text.
            if(!text.startsWith("http"))
            {
                text = text.substring(s.getScheme().length() + 1);
            }
            if(text.startsWith("//"))
                radioButton.setText(text.substring(2));
            else
                radioButton.setText(text);
            
            if (radioButton.getText().length() > 0) {
                radioGroup.addView(radioButton);
            } else {
                // Removing the entry through the iterator keeps each remaining URI at the same
                // index as its radio button.
                iterator.remove();
            }
        }
        // A fresh dialog checks the first option, and a recreated one restores the position saved
        // in onSaveInstanceState. With no options at all the dialog dismisses itself.
        if(savedInstanceState == null) // initial radio button clicking
        {
            if (radioGroup.getChildCount() > 0) {
                RobotoRadioButton initialRadioButton= (RobotoRadioButton) radioGroup.getChildAt(0);
                initialRadioButton.setChecked(true);
            }
            else {
                dismiss();
            }
        }
        else if (radioGroup.getChildCount() > 0)
        {
            RobotoRadioButton savedRadioButton= (RobotoRadioButton) radioGroup.getChildAt(savedInstanceState.getInt("radioPosition"));
            savedRadioButton.setChecked(true);
        }
        else {
            dismiss();
        }


        b.q(contactView);
        
        // Set buttons

        b.h(R.string.passengers_dialog_cancel, new View.OnClickListener() { @Override public void onClick(View v) { dismiss(); } });

        b.k(R.string.passengers_dialog_ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                
                Intent intent = new Intent();
                // The checked id is resolved to a view and then to its position in the group,
                // which indexes matches because both were built in the same order.
                Uri uri = matches.get(radioGroup.indexOfChild(contactView.findViewById(radioGroup.getCheckedRadioButtonId())));

                // The action follows the URI prefix: tel opens the dialer, mailto opens a send-to
                // compose, and http opens a viewer. Any other scheme keeps an intent with no
                // action.
                if(uri.toString().startsWith("tel:"))
                    intent = new Intent(Intent.ACTION_DIAL);
                else if(uri.toString().startsWith("mailto:"))
                    intent = new Intent(Intent.ACTION_SENDTO);
                else if(uri.toString().startsWith("http"))
                    intent = new Intent(Intent.ACTION_VIEW);
                
                intent.setData(uri);

                startActivity(intent);
            }
        });
        
        return b;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("radioPosition", radioGroup.indexOfChild(contactView.findViewById(radioGroup.getCheckedRadioButtonId())));
    }
}
