/*
 * Builds a feedback form that gathers email, name, message, custom field values and picked images,
 * and sends them as one ticket through TicketService. The arguments bundle carries the
 * ClientConfig and an optional default category index: init reads the config, setupView binds the
 * text fields, and onActivityCreated adds one row per custom field. Field values are shared in
 * mCustomFieldValues, which spinners and text fields update and doSubmit validates and sends.
 * Picked images build up in mAttachmentPic with a running byte total that blocks submit above 3
 * MB. After a successful submit, mPop and mNeedPop hold back the back-stack pop until the fragment
 * is resumed.
 */
package com.uservoice.uservoicesdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SpinnerAdapter;
import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.CustomField;
import com.uservoice.uservoicesdk.bean.LocalAttachment;
import com.uservoice.uservoicesdk.service.TicketService;
import com.uservoice.uservoicesdk.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactFragment extends UserVoiceBaseFragment {
	/**
	 * Bundle key for the default spinner position; when it is absent, addPredefinedFeild reads -1
	 * and applies no default.
	 */
	public static final String DEFAULT_SELECT_CATAGORY_INDEX = "default_select_catagory_index";
	/**
	 * Both request codes are 1, but one goes to onRequestPermissionsResult and the other to
	 * onActivityResult, so they never meet.
	 */
	private static final int REQUEST_READ_EXTERNAL_PERMISSIONS = 1;
	// 选择图片
    private final static int RESULT_SELECT_PHOTO = 1;
    /**
     * Only the predefined field whose id equals this value gets the default category index
     * applied.
     */
    private static final int FEED_TYPE_ID = 117562;
	public static final int BUG_REPORT_ID = 2529543;
	
	private EditText mEmailAddress;
	private EditText mName;
	private EditText mContactText;
	private ViewGroup mCustomFieldArea;
	private ProgressDialog mProgressDialog; 
	
	private Pattern mEmailFormat = Pattern.compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
	/**
	 * Keyed by field name and seeded from the global config, so preset values show up in the form.
	 */
	Map<String, String> mCustomFieldValues ;
	private TicketService mTicketService;
	private ClientConfig mClientConfig;
	private ImageLoader mImageLoader;
	// 存放附件PIC
	ArrayList<File> mAttachmentPic = new ArrayList<File>();
	// 附件显示
	LinearLayout mAttachmentArea;
	// 附件列表
	LinearLayout mAttachmentList;
	// 下方提示语
	TextView mAttTotalSizeView;
	/**
	 * Sum in bytes of the picked images' lengths, added on pick and subtracted on removal.
	 */
	double mAttTotalSize;
	
	 /**
	  * Limits only the log file read in tryGetLog.
	  */
	 private final static int MAX_ATTACHMENT_FILE_SIZE = 2 * 1024 * 1024;
	 /**
	  * Checked both when an image is added (warning only) and when submit is pressed (blocks).
	  */
	 private final static int MAX_ATTACHMENT_PIC_TOTAL_SIZE = 3 * 1024 * 1024;
	 
	 /**
	  * True only between onResume and onPause.
	  */
	 boolean mPop;
	 /**
	  * Set when a ticket succeeds while paused, so onResume can pop instead.
	  */
	 boolean mNeedPop;
	 
	/**
	 * A null catagoryIndex leaves the key out of the bundle.
	 */
	public static ContactFragment getInstance(Integer catagoryIndex, ClientConfig config) {
		ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ClientConfig.class.getName(), config);
        if(catagoryIndex != null) bundle.putInt(DEFAULT_SELECT_CATAGORY_INDEX , catagoryIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

	public static ContactFragment getInstance(ClientConfig config) {
		return getInstance(null, config);
    }

    /**
     * Replaces the container content and adds to the back stack under the class name, so Back
     * returns to the previous screen.
     */
    public static void startContactFragment(FragmentActivity fragmentActivity, int containerId, ClientConfig config) {
        fragmentActivity.getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
        .replace(containerId, getInstance(config), ContactFragment.class.getName())
        .addToBackStack(ContactFragment.class.getName())
        .commit();
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.uf_sdk_send_feedback);
		// The image loader shows attachment thumbnails in onActivityResult.
		ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(imageLoaderConfig);
		mAttachmentArea = (LinearLayout) findViewById(R.id.attachment_area);
		mAttachmentList = (LinearLayout) findViewById(R.id.attachment_list);
	    setupCustomFeild();
	}

	@Override
	protected void init() {
		// Needed so onCreateOptionsMenu is called and the attach item appears.
		setHasOptionsMenu(true);
		mTicketService = new TicketService(getActivity());
		mClientConfig = getArguments().getParcelable(ClientConfig.class.getName());
		// Copies the global map, so edits in this form don't write into the config's own map.
		mCustomFieldValues = new HashMap<String, String>(UserVoice.getConfig().getCustomFields());
	}
	
	/**
	 * If storage read permission is missing, asks for it; onRequestPermissionsResult then opens
	 * the picker once it is granted.
	 */
	private void addAttachmentWithPermissionChecking() {
		if (ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			List<String> permissionRequestList = new ArrayList<>();
			permissionRequestList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			requestPermissions(permissionRequestList.toArray(new String[permissionRequestList.size()]),
					REQUEST_READ_EXTERNAL_PERMISSIONS);
		} else {
			addAttachment();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_READ_EXTERNAL_PERMISSIONS: {
				// An empty grantResults array counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					addAttachment();
				} else {
					// After a denial, a false rationale result means the system will no longer
					// ask, so the dialog points the user to app settings.
					if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						showPermissionHint();
					}
				}
				return;
			}
		}
	}

	private void showPermissionHint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.uf_sdk_grant_permission_title));
		builder.setMessage(getResources().getString(R.string.uf_sdk_storage_permission_description));
		builder.setPositiveButton(R.string.uf_sdk_setting_btn_content, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				launchPermissionSetting();
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.uf_sdk_cancel_btn_content, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	final void launchPermissionSetting() {
		Utils.launchPermissionSetting(getActivity());
	}

	@Override
	protected void setupView(View v) {
		mEmailAddress = (EditText)findViewById(R.id.email_address);
		mEmailAddress.setText(getEMail());
		
		mName = (EditText)findViewById(R.id.name);
		mName.setText(getName());
		
		mContactText =(EditText)findViewById(R.id.contact_text);
		// Prefills the message from the launching intent's EXTRA_TEXT; when it is absent the field
		// stays empty.
		mContactText.setText(getActivity().getIntent().getStringExtra(Intent.EXTRA_TEXT));
		String text = null;
		
		PackageManager pm = getActivity().getPackageManager();
		// Prefers the configured app title, else the label of the package named by the config's
		// app id; any failure leaves text null and the hint unset.
		try {
			text = UserVoice.getConfig().getAppTitle();
			if (text == null)
				text = pm.getPackageInfo(UserVoice.getConfig().getAppId(), PackageManager.GET_CONFIGURATIONS).applicationInfo.loadLabel(pm).toString();
		} catch (Exception e) {}
		
		if (text != null)
			mContactText.setHint(getResources().getString(R.string.uf_sdk_ticket_hint, text));
		
		mCustomFieldArea = (ViewGroup)findViewById(R.id.custom_feild_area);
		
	}

	@Override
	protected void setupAdapter() {
		
	}

	@Override
	protected void setupEvent() {
		findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submit is refused while the picked images exceed 3 MB, so the user must remove
				// some first.
				if(mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE){
					showToast(R.string.uf_sdk_attachment_warning);
				}else{
					doSubmit();
				}
			}
		});
	}
	
	@Override
	protected int setupLayout() {
		return R.layout.uv_fragment_contact;
	}

	@Override
	public boolean onBackPressed() {
		// An empty message leaves normally; otherwise a confirm dialog opens and returning true
		// consumes the Back press.
		if (TextUtils.isEmpty(mContactText.getText().toString())) {
			return super.onBackPressed();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.uv_confirm);
			builder.setMessage(R.string.uf_sdk_msg_confirm_discard_topic);
			builder.setPositiveButton(R.string.uv_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					popBackStack();
					hideKeyboard();
				}
			});
			builder.setNegativeButton(R.string.uv_no, null);
			builder.show();
			return true;
		}
	}
	
	private void setupCustomFeild() {
		// Predefined fields get a spinner row and all others a free-text row, in config order.
		for (final CustomField field : mClientConfig.getCustomFields()) {
			if (field.isPredefined()) {
				addPredefinedFeild(field);
			} else {
				addTextFeild(field);
			}
		}
	}

	private void addPredefinedFeild(final CustomField field) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_select_field_item, mCustomFieldArea, false);
		mCustomFieldArea.addView(view);
		// Read before the adapter is set, because the spinner's selection callback overwrites the
		// stored value.
		String selectedValue = mCustomFieldValues.get(field.getName());
		
		TextView headerView = (TextView) view.findViewById(R.id.uv_header_text);
		headerView.setText(field.getResourceName(getActivity()));
		
		Spinner spinner = (Spinner) view.findViewById(R.id.uv_select_field);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the raw predefined values while the adapter shows the
				// resource-translated list, so both lists must keep the same order.
				mCustomFieldValues.put(field.getName(), field.getPredefinedValues().get(position));
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setAdapter(new SpinnerAdapter(getActivity(), field.getResourcePredefinedValues(getActivity())));
		// A stored value is restored only if it is one of the options.
		if (selectedValue != null && field.getPredefinedValues().contains(selectedValue)) {
			spinner.setSelection(field.getPredefinedValues().indexOf(selectedValue));
		}
		// Applied after the restore, so for the matching field the passed index wins; index 2
		// selects the third option.
		int index = getArguments().getInt(DEFAULT_SELECT_CATAGORY_INDEX, -1);
		if(index != -1 && field.getId() == FEED_TYPE_ID){
			spinner.setSelection(index);
		}
	}
	
	private void addTextFeild(final CustomField field) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_text_field_item, mCustomFieldArea, false);
		mCustomFieldArea.addView(view);
		TextView headerView = (TextView) view.findViewById(R.id.uv_header_text);
		final EditText textField = (EditText) view.findViewById(R.id.uv_text_field);
		String value = mCustomFieldValues.get(field.getName());
		// The header shows the raw field name, unlike spinner rows, which use the resource name.
		headerView.setText(field.getName());
		textField.setHint(R.string.uv_value);
		textField.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		textField.setText(value);
		textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The value is stored only when focus leaves the field; doSubmit clears focus
				// first so the last edit is kept.
				if (!hasFocus) mCustomFieldValues.put(field.getName(), textField.getText().toString());
			}
		});
	}
	
	/** 
	 * 验证自定字段
	 */
	private boolean validateCustomFields() {
		// Fields that allow blank are skipped; the first required field whose value is null or
		// empty makes the result false. An empty field list gives true.
		Boolean isValid = true;
		for (CustomField  field: mClientConfig.getCustomFields()) { 
			if(field.isAllowBlank()) continue;
			String value = mCustomFieldValues.get(field.getName());
			if(value == null || value.length() == 0){
				isValid = false;
				break;
			}
		} 
		return isValid;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uv_menu_contact, menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // The attach item goes through the permission check before the picker opens.
		 if (item.getItemId() == R.id.uv_action_attact) {
	        	addAttachmentWithPermissionChecking();
	        }
		return super.onOptionsItemSelected(item);
	}
	
	public void addAttachment(){
		 Intent intent = new Intent();
         /* 開啟Pictures畫面Type設定為image */
         intent.setType("image/*");
         /* 使用Intent.ACTION_GET_CONTENT這個Action */
         intent.setAction(Intent.ACTION_GET_CONTENT);
         // Openable, local-only content asks for files that Utils.getPath can map to a path.
         intent.addCategory(Intent.CATEGORY_OPENABLE);
         intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
         /* 取得相片后返回本畫面 */
         startActivityForResult(intent, RESULT_SELECT_PHOTO);	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks are ignored.
		if(requestCode == RESULT_SELECT_PHOTO && resultCode == Activity.RESULT_OK){
			mAttachmentArea.setVisibility(View.VISIBLE);
			Uri selectedImage = data.getData();
			String path = Utils.getPath(getActivity(), selectedImage);
			// An image whose path cannot be resolved is dropped silently.
			if(path == null) return;
			// The type comes from the path's extension: "/x/a.png" gives "png" and then
			// "image/png", while an unknown extension gives null and a warning.
			String extension = MimeTypeMap.getFileExtensionFromUrl(path);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (type == null) {
				showToast(R.string.uf_sdk_attachment_format_warning);
				return;
			}
			if(!type.startsWith("image")) {
				showToast(R.string.uf_sdk_attachment_format_warning);
				return;
			}
			final File file = new File(path);
			// An image that pushes the total over the limit is still added with only a warning;
			// the submit button does the blocking.
			mAttTotalSize += file.length();
			if(mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE){
				showToast(R.string.uf_sdk_attachment_warning);
			}
			mAttachmentPic.add(file);
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_fragment_contact_attachment, null);
			ImageView image = (ImageView)view.findViewById(R.id.uv_attachment_image);
			mImageLoader.displayImage("file://" + path, image);
			mAttTotalSizeView =(TextView)findViewById(R.id.attachment_total_size);
			mAttachmentList.addView(view);
			// Shows the total in MB rounded to two places: 1572864 bytes gives 1.50, printed as
			// "1.5" after doubleValue.
			mAttTotalSizeView.setText(getString(R.string.uf_sdk_attachment_total_size) + String.format(": %s MB / 3 MB ", new BigDecimal(mAttTotalSize / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
			view.findViewById(R.id.uv_attachment_remove).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAttachmentList.removeView(view);
					attRemove(file);
					// Subtracts the file's length as read now.
					mAttTotalSize = mAttTotalSize - file.length();
					mAttTotalSizeView.setText(getString(R.string.uf_sdk_attachment_total_size) + String.format(": %s MB / 3 MB ", new BigDecimal(mAttTotalSize / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
					// Hides the area once the last image is removed.
					if(mAttachmentPic.size() == 0){
						mAttachmentArea.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	 
	 /**
	  * List.remove drops the first File equal by path, so a picture picked twice needs one removal
	  * per entry.
	  */
	 public void attRemove(File file){
		 mAttachmentPic.remove(file);
	 }
	 
	 @Override
	public void onResume() {
		super.onResume();
		 mPop = true;
		// Performs a pop that was deferred by a ticket success while paused.
		if(mNeedPop)
		popBackStack();
		mNeedPop = false;
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		mPop = false;
	}

	@Override
	public void onDestroyView() {
		// Dismisses and drops the dialog so it does not outlive the fragment's view.
		if (mProgressDialog != null) setSubmitProgressBarVisible(false);
		super.onDestroyView();
	}
	

	public void doSubmit() {
		// Clearing focus fires the text fields' focus listeners, so pending custom values reach
		// mCustomFieldValues before validation.
		if (getView().findFocus() != null) getView().findFocus().clearFocus();
		final String email = mEmailAddress.getText().toString();
		final String message = mContactText.getText().toString();
		final String name = mName.getText().toString();
		if (TextUtils.isEmpty(email)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.uv_error);
			builder.setMessage(R.string.uv_msg_user_identity_validation);
			builder.create().show();
		} else if (!mEmailFormat.matcher(email).matches()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.uv_error);
			builder.setMessage(R.string.uv_msg_bad_email_format);
			builder.create().show();
		} else {
			// Email and name are saved once the email is valid, even if the message check below
			// then stops the submit.
			saveEmailAndName(email, name);
			if (TextUtils.isEmpty(message)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.uv_error);
				builder.setMessage(R.string.uv_msg_custom_fields_validation);
				builder.create().show();
			} else if (validateCustomFields()) {
				setSubmitProgressBarVisible(true);
				hideKeyboard();
				List<LocalAttachment> attachments  =  new ArrayList<LocalAttachment>();
				// When a field named "Feedback type" (any case) holds "Bug report", the list is
				// replaced by the log attachment list, before any images are added.
				for (Object key : mCustomFieldValues.keySet()) {
					String  key2 = key.toString();
					if(key2.equalsIgnoreCase("Feedback type") && mCustomFieldValues.get(key2).equalsIgnoreCase("Bug report")){
						attachments = tryGetLog();
					}
				}
				
				// Images are appended after the log; any whose encoding gives null or empty data
				// are left out.
				for(File file : mAttachmentPic){
					LocalAttachment localAttachment = new LocalAttachment(file.getName(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath())), encodeFileToBase64(file));
					if (!TextUtils.isEmpty(localAttachment.getData())) attachments.add(localAttachment);
				}
				mTicketService.createTicket(email, name, message, attachments,mCustomFieldValues,	new Callback<JsonElement>() {
					@Override
					public void success(JsonElement obj, Response response) {
						// Hides progress only while the fragment is visible, then tracks the event
						// and shows a toast.
						if (isVisible())
							setSubmitProgressBarVisible(false);
						Babayaga.track(Babayaga.Event.SUBMIT_TICKET);
						showToast(R.string.uf_sdk_msg_ticket_created);
						// Pops now if resumed; otherwise onResume pops later.
						if(mPop)
						popBackStack();
						else
						mNeedPop=true;
						
					}
					@Override
					public void failure(RetrofitError error) {
						// On failure only progress is hidden, so the form stays filled for a
						// retry.
						if (isVisible())
							setSubmitProgressBarVisible(false);
					}
				});
			} else {
				Toast.makeText(getActivity(), R.string.uv_msg_custom_fields_validation, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected boolean enableEventBus() {
		return false;
	}
	 
	/**
	 * Creates the dialog lazily; hiding also nulls it, so the next show builds a new one for the
	 * current activity.
	 */
	final void setSubmitProgressBarVisible(boolean visible) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			// Not cancelable, so the user cannot dismiss it while the request runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.uv_loading));
		}
		if (visible) {
			mProgressDialog.show();
		} else {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Returns an empty list when there is no config, no path, no file, a file of 2 MB or more, or
	 * an encoding failure; otherwise one "text/plain" entry named "attachment".
	 */
	private List<LocalAttachment> tryGetLog() {
		 List<LocalAttachment> attachments = new ArrayList<>();
	        Config config = UserVoice.getConfig();
	        String attachmentPath = config == null ? null : config.getAttachmentPath();
	        if (attachmentPath != null) {
	            final File file = new File(attachmentPath);
	            if (file.exists() && file.length() < MAX_ATTACHMENT_FILE_SIZE) {
	                String encodeFileToBase64 = encodeFileToBase64(file);
	                if (!TextUtils.isEmpty(encodeFileToBase64)) {
	                    LocalAttachment attachment =
	                            new LocalAttachment("attachment", "text/plain", encodeFileToBase64);
	                    attachments.add(attachment);
	                }
	            }
	        }
	        return attachments;
	        
	}
	
	 /**
	  * Allocates the file length plus 100 bytes, does one read and Base64-encodes only the bytes
	  * it returned; a missing file or read error is printed and gives null.
	  */
	 private String encodeFileToBase64(File file) {
	        try {
	            FileInputStream in = new FileInputStream(file);
	            byte[] bytes = new byte[(int) file.length()+100];
	            // Read in the bytes
	            int numRead = in.read(bytes);
	            in.close();
                return Base64.encodeToString(bytes, 0, numRead, Base64.DEFAULT);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	                return null;
	    }
}
