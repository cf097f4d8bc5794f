/*
 * Builds an input form for the form type named in the intent and sends it from a menu action.
 * CongregationManager supplies the field list for that type, and FormController turns it into a
 * form. The form's view is added below the activity's own layout, and the same controller
 * processes that form when Send is chosen.
 */
package app.torlenix.congregation;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.widget.LinearLayout;

import app.torlenix.congregation.controllers.CongregationFormField;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.congregation.controllers.FormController;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class FormActivity extends SherlockActivity {
	protected static final String TAG = "FormActivity";
	private static final int ITEM_SEND = 0;
	
	private ArrayList<CongregationFormField> mFields;
	private FormController.Form mForm = null;
	private FormController mFormController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
        
        String formType = getIntent().getStringExtra("formType");
        
        setContentView(R.layout.activity_form);

        mFields = CongregationManager.get().getFormFields(formType);
        mFormController = FormController.getInstance(this);
        
        // The form must exist before Send can be used, since processForm is handed this mForm.
        mForm = mFormController.buildForm(mFields, this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // addContentView appends the form view to the current content instead of replacing
        // activity_form. The view is full width and as tall as its content.
        this.addContentView(mForm.view, params);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, ITEM_SEND, 0, R.string.formSend).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        case ITEM_SEND:
        	mFormController.processForm(this, mForm);
        	break;
	    case android.R.id.home: 
	        NavUtils.navigateUpFromSameTask(this);
	        break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    
	/**
	 * This activity has no managed dialogs; every id passed to showDialog gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
    
}
