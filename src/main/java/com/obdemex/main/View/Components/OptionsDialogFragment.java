/*
 * Titleless dialog that lists string options from its arguments and reports the tapped index to a
 * listener before dismissing. Arguments must hold an ArrayList of strings under OPTIONS_ARRAY and
 * may hold a hint under OPTIONS_HINT. The listener must be set with setSelectionLictener before a
 * tap.
 */
package com.obdemex.main.View.Components;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.main.R;

import java.util.ArrayList;

public class OptionsDialogFragment extends DialogFragment
{
	public static final String									OPTIONS_ARRAY	= "OptionsDialogFragment.OPTIONS_ARRAY";
	public static final String									OPTIONS_HINT	= "OptionsDialogFragment.OPTIONS_HINT";

	public interface onOptionSelected {
		public void optionSelected(int optionIndex);
	}
	
	onOptionSelected															mHandler;

	public OptionsDialogFragment()
	{

	}
	
	public void setSelectionLictener(onOptionSelected listener) {
		mHandler = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.popup_options, container);

		ListView listView = (ListView) root.findViewById(R.id.optionsList);

		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_row, (ArrayList<String>) getArguments().getSerializable(OPTIONS_ARRAY));

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// when listView item clicked notify handler about it
				mHandler.optionSelected(position);

				OptionsDialogFragment.this.dismiss();
			}
		});

		TextView hint = (TextView) root.findViewById(R.id.optionsHint);
		String hintStr = getArguments().getString(OPTIONS_HINT);
		// A missing hint hides the hint view with GONE rather than showing empty text.
		if(hintStr!=null){
			hint.setText(hintStr);
			hint.setVisibility(View.VISIBLE);
		}
		else{
			hint.setVisibility(View.GONE);
		}
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set in onCreate so the no-title style is in place before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
}
