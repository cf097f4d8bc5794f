/*
 * Lets the user write a blog post and send it over XML-RPC as a draft or as a published post.
 * onCreateView reads the target URL from the fragment arguments and binds the form fields. It also
 * wires both buttons to sendWordPressPost, which checks the input, builds a WordpressPost and
 * passes it to the NetLibController. The controller reports back through onRpcDone, which turns
 * the status code and any XML-RPC fault into a toast.
 */
package app.torlenix.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.tasks.XmlRpcResultInterface;
import app.torlenix.utils.models.WordpressPost;

import com.actionbarsherlock.app.SherlockFragment;

public class WordPressFragment extends SherlockFragment implements XmlRpcResultInterface
{
	protected static final String TAG = "WordPressFragment";
    protected NetLibController mNetController;
    //views
    protected EditText mTitle, mContent, mUser, mPassword;
    protected Button mDraft, mPost;
    protected String mUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_wordpress, container, false);
        
        // Needs an arguments bundle; if the "url" entry is missing, mUrl is null and is still
        // passed to WordpressPost.
        mUrl = getArguments().getString("url");
        
        mTitle = (EditText) view.findViewById(R.id.wpTitle);
        mContent = (EditText) view.findViewById(R.id.wpContent);
        mUser = (EditText) view.findViewById(R.id.wpUser);
        mPassword = (EditText) view.findViewById(R.id.wpPassword);
        mDraft = (Button) view.findViewById(R.id.wpDraft);
        mPost = (Button) view.findViewById(R.id.wpPost);
        
        // Both buttons call sendWordPressPost and differ only in the status string they pass,
        // "draft" or "publish".
        mDraft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sendWordPressPost("draft");
			}
           	
        });
        mPost.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				sendWordPressPost("publish");
			}
           	
        });
       
        mNetController = NetLibController.getInstance(getActivity());

        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	
    }
    
    protected void sendWordPressPost(String draftOrPublish){
    	final String title = mTitle.getText().toString();
    	final String content = mContent.getText().toString();
    	final String user = mUser.getText().toString();
    	final String password = mPassword.getText().toString();
    	// Title and content are trimmed before the empty check, so text that is only whitespace
    	// fails with wpNeedContent; user and password are not trimmed. The content check runs
    	// first, so when both are missing only the content message shows.
    	if(!TextUtils.isEmpty(title.trim()) && !TextUtils.isEmpty(content.trim())){
    		if(!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)){
    			WordpressPost post = new WordpressPost(mUrl, user, password);
    			post.setPostStatus(draftOrPublish);
    			//add params
    			post.addParam("post_title", "string", title);
    			// Title and content are added as string-typed post_title and post_content params,
    			// and the post is then sent as wp.newPost with this fragment as the callback.
    			post.addParam("post_content", "string", content);
    			//send it
    			mNetController.runXmlRpc("wp.newPost", null, post, this);
    		}
    		else{
    			Toast.makeText(getActivity(), R.string.wpNeedUserPass, Toast.LENGTH_SHORT).show();
    		}
    	}
    	else{
    		Toast.makeText(getActivity(), R.string.wpNeedContent, Toast.LENGTH_SHORT).show();
    	}
    }
        
	@Override
	public void onRpcDone(String methodName, final int code,
			XmlRpcResponseObject response) {
		// A 200 code can still carry an XML-RPC fault, which is shown as a failure. A 200 with a
		// null response counts as success, and any other code shows the plain failure toast.
		if(code == 200){
			//check for return object
			if(response != null && response.fault){
				//something went wrong try to display error message
				XmlRpcResponseObject.ResponseValue v = response.findValue("faultString");
				// A non-empty faultString appears on a new line under the failure message in a
				// long toast; otherwise a short toast shows only the message.
				if(!TextUtils.isEmpty(v.value)){
					final String message = getActivity().getResources().getString(R.string.wpUploadFail);
					Toast.makeText(getActivity(), message + "\n" + v.value, Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(getActivity(), R.string.wpUploadFail, Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(getActivity(), R.string.wpUploadSuccess, Toast.LENGTH_SHORT).show();
			}
		}
		else{
			//something went wrong
			Toast.makeText(getActivity(), R.string.wpUploadFail, Toast.LENGTH_SHORT).show();
		}
	}

}
