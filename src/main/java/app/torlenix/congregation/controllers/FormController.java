/*
 * Builds a simple form at runtime from a list of field descriptors and later sends its answers as
 * plain text. buildForm lays out one table row per field with a label and an input view, tags each
 * input with its descriptor, and collects the inputs in Form.fields. processForm walks that list,
 * reads each input by its widget type, and hands a "name = value" message to an ACTION_SEND
 * intent. A single shared instance is kept, created with the first Context passed in.
 */
package app.torlenix.congregation.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class FormController {
	
	private static final String TAG = "FormController";
	
	private Context mContext = null;
	private static FormController mInstance = null;
	
	/**
	 * Pairs the root table with the input views, in field order, so processForm can read them
	 * back.
	 */
	public class Form {
		public View view;
		public ArrayList<View> fields = new ArrayList<View>();
	}
	
	private FormController (Context ctx) {
		mContext = ctx;
	}
	
	public static FormController getInstance (Context ctx) {
		if (mInstance == null) {
			mInstance = new FormController(ctx);
		}
		return mInstance;
	}
	
	public Form buildForm(ArrayList<CongregationFormField> formFields, Context ctx) {
		TableLayout table = new TableLayout(ctx);
		TableLayout.LayoutParams tableLP = new TableLayout.LayoutParams();
		tableLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		tableLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		table.setShrinkAllColumns(true);
		table.setStretchAllColumns(true);
		table.setLayoutParams(tableLP);
		
		Form ret = new Form();
		ret.view = table;
		
		for (CongregationFormField formField : formFields) {
			TableRow row = new TableRow(ctx);
			TableRow.LayoutParams rowlp = new TableRow.LayoutParams();
			rowlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			rowlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			row.setLayoutParams(rowlp);
			
			// Build the form component
			switch (formField.fieldType) {
			case TEXT:
			case TEXTAREA:
				ret.fields.add(addTextField(ctx, formField, row));
				break;
			case CHECKBOX:
				ret.fields.add(addCheckboxField(ctx, formField, row));
				break;
			case SELECT:
				ret.fields.add(addSelectField(ctx, formField, row));
				break;
			case RECEIVERS:
				ret.fields.add(addSelectField(ctx, formField, row));
				break;
			default:
				break;
			}
			
			table.addView(row);
		}
		
		return ret;
	}
	
	private View addTextField(Context ctx, CongregationFormField field, ViewGroup container) {
		// The label
		TextView label = new TextView(ctx);
		label.setText(field.fieldName);
		label.setTextSize(18);
		// Required fields are marked by a red label.
		if (field.required)
			label.setTextColor(Color.RED);
		
		// Then the field
		EditText txt = new EditText(ctx);
		txt.setText(field.defaultValue);
		txt.setInputType(field.validationType);
		txt.setTextSize(18);
		// The tag is how processForm recovers the field name for this input.
		txt.setTag(field);
		// TEXT keeps input to one line and TEXTAREA shows five lines; validationType is passed
		// straight through as the Android input type.
		if (field.fieldType == CongregationFormField.CongregationFieldTypes.TEXT)
			txt.setMaxLines(1);
		else if (field.fieldType == CongregationFormField.CongregationFieldTypes.TEXTAREA)
			txt.setLines(5);
		
		container.addView(label);
		container.addView(txt);
		
		return txt;
	}
	
	private View addCheckboxField(Context ctx, CongregationFormField field, ViewGroup container) {
		// The label
		TextView label = new TextView(ctx);
		label.setText(field.fieldName);
		label.setTextSize(18);
		if (field.required)
			label.setTextColor(Color.RED);
		
		// Then the field
		CheckBox chk = new CheckBox(ctx);
		chk.setText("");
		chk.setInputType(field.validationType);
		chk.setMaxLines(5);
		chk.setTag(field);
		
		container.addView(label);
		container.addView(chk);
		
		return chk;
	}

	private View addSelectField(Context ctx, CongregationFormField field, ViewGroup container) {
		// The label
		TextView label = new TextView(ctx);
		label.setText(field.fieldName);
		label.setTextSize(18);
		if (field.required)
			label.setTextColor(Color.RED);
		
		// Then the field
		Spinner spin = new Spinner(ctx);
		// The spinner lists the map's keys in the order its key set yields them; the map's values
		// are not shown.
		Set<String> keys = field.listValues.keySet();
		List<String> keysList = new ArrayList<String>();
		keysList.addAll(keys);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, 
				android.R.layout.simple_spinner_dropdown_item, 
				keysList);
		spin.setAdapter(adapter);
		spin.setTag(field);
		
		container.addView(label);
		container.addView(spin);
		
		return spin;
	}
	
	public boolean processForm (Context ctx, Form form) {
		String msg = "";
		for (View fieldView : form.fields) {
			// Views without a CongregationFormField tag are skipped and add nothing to the
			// message.
			if (fieldView != null && fieldView.getTag() != null &&
					fieldView.getTag() instanceof CongregationFormField) {
				CongregationFormField field = (CongregationFormField) fieldView.getTag();
				msg = msg + field.fieldName + " = ";
				if (fieldView instanceof EditText) {
					msg += (((EditText) fieldView).getText().toString());
				} else if (fieldView instanceof CheckBox) {
					// A ticked checkbox named Attending contributes "Attending = Yes" followed by
					// a newline.
					msg += ((((CheckBox) fieldView).isChecked()) ? "Yes" : "No");
				} else if (fieldView instanceof Spinner) {
					// The selected key string is appended; with no selection getSelectedItem
					// returns null and string concatenation writes "null".
					msg += (((Spinner) fieldView).getSelectedItem());
				}
				
				msg += "\n";
			}
		}
		
		// Empty only when no tagged field was found; then no intent is started and false is
		// returned.
		if (TextUtils.isEmpty(msg))
			return false;
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Form Submission");
		i.putExtra(Intent.EXTRA_TEXT, msg);
		ctx.startActivity(i);
		
		
		return true;
	}

}
