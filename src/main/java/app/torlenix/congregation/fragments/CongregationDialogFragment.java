/*
 * Builds one of three dialogs, chosen by the integer "id" argument. Service times shows the
 * congregation's text, and the form picker lists getFormTypes and starts FormActivity with the
 * chosen name. The Quick Contact dialog asks for a password and, when lists exist, a mailing list,
 * then hands the host activity the chosen list's URL. Any other id falls to DialogFragment's
 * default dialog.
 */
package app.torlenix.congregation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.torlenix.congregation.FormActivity;
import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationDialogListener;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.CongregationQuickContact;

import java.util.ArrayList;

/**
 * The congregation's dialogs, picked by the "id" argument: service times, the choice of a contact
 * form, and the Quick Contact password (with its mailing lists), whose answer goes to the hosting
 * activity's CongregationDialogListener.onDone as the chosen list's URL.
 */
public class CongregationDialogFragment extends DialogFragment {
	/**
	 * Shares one switch with HomeFragment's dialog ids, so its value must differ from theirs; Java
	 * rejects duplicate case labels when compiling.
	 */
	public static final int DIALOG_QUICK_CONTACT_PASSWORD = 103;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		// Arguments must be set; a missing "id" reads as 0, the Bundle default.
		switch (getArguments().getInt("id")) {
			case HomeFragment.DIALOG_SERVICE_TIMES:
				return new AlertDialog.Builder(activity).setTitle(R.string.serviceTimesTitle)
						.setMessage(CongregationManager.get().getServiceTimes())
						.setPositiveButton(android.R.string.ok, null).create();

			case HomeFragment.DIALOG_PICK_FORM:
				// An array of the form names, captured so that the click's which indexes the same
				// list that was shown.
				final String[] forms = CongregationManager.get().getFormTypes().toArray(new String[0]);
				return new AlertDialog.Builder(activity).setTitle(R.string.pickFormTitle)
						.setItems(forms, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(activity, FormActivity.class);
								// FormActivity gets the shown name, which getFormFields matches as
								// an exact string.
								i.putExtra("formType", forms[which]);
								activity.startActivity(i);
							}
						}).create();

			case DIALOG_QUICK_CONTACT_PASSWORD:
				return getQuickContactDialog(activity);

			default:
				return super.onCreateDialog(savedInstanceState);
		}
	}

	private Dialog getQuickContactDialog(Activity activity) {
		// Fetched once when the dialog is built, so the password and lists checked on OK come from
		// this same object.
		final CongregationQuickContact contact = CongregationManager.get().getQuickContactDetails();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(activity);
		// The password variation masks the typed text.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(input);

		// The list names, in the congregation's order; the spinner is shown only when there are some
		final ArrayList<String> names = new ArrayList<String>();
		// A null availableLists is treated the same as having no lists.
		if (contact.availableLists != null)
			names.addAll(contact.availableLists.keySet());
		// The spinner always exists so the OK listener can refer to it, but it joins the layout
		// only when there are names.
		final Spinner lists = new Spinner(activity);
		if (!names.isEmpty()) {
			lists.setPrompt(activity.getString(R.string.pickListTitle));
			lists.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_dropdown_item, names));
			layout.addView(lists);
		}

		return new AlertDialog.Builder(activity).setTitle(R.string.quickContactPasswordTitle)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An exact, case-sensitive comparison; a null password never matches,
						// since String.equals(null) is false. On a mismatch only a toast is shown
						// and onDone is skipped. On a match the host activity must implement
						// CongregationDialogListener, or the cast throws ClassCastException.
						if (!input.getText().toString().equals(contact.password)) {
							Toast.makeText(getActivity(), R.string.badQuickContactPassword, Toast.LENGTH_SHORT).show();
							return;
						}
						// null when the congregation has no lists
						String url = names.isEmpty() ? null : contact.availableLists.get(lists.getSelectedItem());
						((CongregationDialogListener) getActivity()).onDone(url);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}
}
