/*
 * Runs a two-step payment form for one merchant: first the merchant's own input fields, then the
 * amount. onCreate loads the persisted InvesterModel through Paper and fetches the field
 * definitions, and manipulateFieldViews turns each definition into a view in
 * ll_invoice_fields_container. Continue runs validate, which can pause for an email fraud check
 * and a bill-account check; each of those callbacks runs validate again and, on success,
 * nextJobAfterValidationOfFields swaps in the payment panel. The second Continue checks the
 * amount, writes the amounts and currency into the ProjectModel, persists the model and opens the
 * next screen. Favourite toggling, currency loading and an invoice image passed in through public
 * static fields all work on the same model objects.
 */
package com.pelneno.mcmlite.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.earthling.atminput.ATMEditText;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.pelneno.mcmlite.R;
import com.pelneno.mcmlite.adapters.CurrencyArrayAdapter;
import com.pelneno.mcmlite.dialogFragments.ErrorMsgDialogFragmentCustomized;
import com.pelneno.mcmlite.gatewayNInterfaces.HandleErrorMsgFromVolley;
import com.pelneno.mcmlite.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mcmlite.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mcmlite.helper.CircleTransform;
import com.pelneno.mcmlite.helper.EncryptedImageInString;
import com.pelneno.mcmlite.helper.PermissionsCheck;
import com.pelneno.mcmlite.models.CurrencyModel;
import com.pelneno.mcmlite.models.FieldsForMerchantsModel;
import com.pelneno.mcmlite.models.InvesterModel;
import com.pelneno.mcmlite.models.ProjectModel;
import com.pelneno.mcmlite.models.SalesPersonsModel;
import com.squareup.picasso.Picasso;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button and header clicks in onClick, and receives OK presses from
 * ErrorMsgDialogFragmentCustomized dialogs through callBack.
 */
public class MerchantFieldsActivity extends BaseActivity implements View.OnClickListener, ErrorMsgDialogFragmentCustomized.OnCustomizedErrorDialogOkClickListener {
	public static String TAG = "MerchantFieldsActivity";
	/**
	 * Holds one entry per server field, in response order. For the handled types,
	 * manipulateFieldViews adds exactly one container child per entry in that same order, and
	 * validate relies on this when it reads child i for entry i.
	 */
	ArrayList<FieldsForMerchantsModel> fieldsForMerchantsModels = new ArrayList<>();
	private InvesterModel investerModel = new InvesterModel();
	private ProjectModel projectModel = new ProjectModel();
	private SalesPersonsModel salesPersonsModel = new SalesPersonsModel();

	private RelativeLayout rl_container;
	private Animation slideUp, slideDown;
	private TextView tv_merchant_name;
	private TextView tv_add;
	private ImageView iv_merchant_img;
	private ProgressBar pb;

	private LinearLayout ll_invoice_fields_container;
	private LinearLayout ll_payment_container;

	private Button btn_continue;
	private Button btn_back;
	private View v_btn_separator;

	private ImageView iv_header_logout;
	private ImageView iv_header_back;
	private ImageView iv_indicator1, iv_indicator2, iv_indicator3;

	private ATMEditText etATMInput;
	private Spinner spinner;
	private int selectedCatergory;
	private int selectedPaymentType;

	/**
	 * Parsed amount from the ATM input, set by paymentAmountValidate and formatted to two decimals
	 * when the payment step continues.
	 */
	private Double amount_d = 0.0;

	/**
	 * Rebuilt from scratch on every manipulateParams call, so it always reflects the field values
	 * as they stood at that call.
	 */
	private JSONArray paramsJsonArray = new JSONArray();

	/**
	 * isEmail records whether validate passed a mandatory email field. isEmailValid holds the
	 * fraud-check result, and isEmailValidAPIFired is true only while that request is pending, so
	 * validate does not start a second request.
	 */
	private boolean isEmail = false;
	private boolean isEmailValid = false;
	private boolean isEmailValidAPIFired = false;

	/**
	 * Same pattern for the bill-account check: the result flag and an in-flight flag. btn_back
	 * clears the result so the account is checked again after the user edits the fields.
	 */
	private boolean isValidMyBillAccount = false;
	private boolean isValidMyBillAccountAPIFired = false;
	private Bitmap bmp;
	private ImageView iv_img_upload;
	private CheckBox chk_fav;
	private LinearLayout rl_img_holder;
	/**
	 * Static, so the value outlives this instance and can be set or cleared from other screens.
	 * onResume decodes the string into invoice_bm, and validate sends the string itself as the
	 * image field's value.
	 */
	public static Bitmap invoice_bm;
	public static String str_invoice_upload = "";
	private CurrencyArrayAdapter currencyArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_fields);

		// When nothing is stored under "investerModel", the default empty InvesterModel from the
		// field initialiser is kept.
		if (Paper.book().read("investerModel") != null)
			investerModel = Paper.book().read("investerModel");

		// The project and salesperson models are read from the loaded InvesterModel before
		// initViews, which checks the user type on that model.
		projectModel = investerModel.getProjectModel();
		salesPersonsModel = projectModel.getSalesPersonsModel();
		initViews();
		setListeners();
		// Views must exist before the request, because the success callback adds field views to
		// ll_invoice_fields_container.
		getFieldsOfMerchant(projectModel.getId());
	}

	private void setListeners() {
		btn_continue.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_header_back.setOnClickListener(this);
		iv_header_logout.setOnClickListener(this);
		etATMInput.setText("0.00");
		etATMInput.Delimiter = false;
		etATMInput.Spacing = false;
		etATMInput.Decimals = true;
		// A request is sent only when the new state differs from the stored flag. Programmatic
		// setChecked calls that restore the stored value, in setVals and in the error paths of
		// addDeleteFavAPI, therefore trigger no request.
		chk_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// An empty salesperson id means the favourite belongs to the project itself;
				// otherwise it belongs to the salesperson, matching how setVals picks the name and
				// address.
				if (salesPersonsModel.getId().equalsIgnoreCase("")) {
					if (isChecked != projectModel.isFavourite()) {
						if (isChecked) {
							addDeleteFavAPI("https://merchant.example/api/merchant/favourite/add");
						} else {
							addDeleteFavAPI("https://merchant.example/api/merchant/favourite/delete");
						}
					}
				} else {
					if (isChecked != salesPersonsModel.isFavourite()) {
						if (isChecked) {
							addDeleteFavAPI("https://merchant.example/api/merchant/favourite/add");
						} else {
							addDeleteFavAPI("https://merchant.example/api/merchant/favourite/delete");
						}
					}
				}
			}
		});
		// Picking a currency updates str_currency and its label. Any code other than MYR sets
		// otherCurrencyChoosen, hides the transaction-limit text and shows a notice dialog, which
		// changes the minimum-amount message in paymentAmountValidate.
		sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
				str_currency = currencyModels.get(pos).getCode();
				tv_selected_currency.setText("(" + str_currency + ")");
				if (!str_currency.equalsIgnoreCase("MYR")) {
					otherCurrencyChoosen = true;
					tv_transaction_limit_txt.setVisibility(View.GONE);
					ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
					errorDialog.passModelValue(MerchantFieldsActivity.this, getResources().getString(R.string.other_currency_chosen_popup_txt), getResources().getString(R.string.ok), "other_currency_chosen");
					errorDialog.callBack = MerchantFieldsActivity.this;
					errorDialog.show(getFragmentManager(), ErrorMsgDialogFragmentCustomized.TAG);
				} else {
					otherCurrencyChoosen = false;
					tv_transaction_limit_txt.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that changes persisted by other screens, such as favourite
		// flags, are picked up. The three references are reassigned from the fresh object.
		investerModel = Paper.book().read("investerModel");
		projectModel = investerModel.getProjectModel();
		salesPersonsModel = projectModel.getSalesPersonsModel();
		// A non-empty static string is decoded into the static bitmap each time the screen
		// resumes, for example after returning from the cropping screen.
		if (str_invoice_upload != null && !str_invoice_upload.equalsIgnoreCase("")) {
			invoice_bm = EncryptedImageInString.base64StringToBitmap(str_invoice_upload);
		}
		// The thumbnail replaces the placeholder only when an image field view exists and a
		// decoded bitmap is present; otherwise the placeholder holder stays visible.
		if (fieldsContainerHasImage()) {
			if (invoice_bm != null) {
				if (iv_img_upload != null) {
					iv_img_upload.setImageBitmap(roundCornerImage(invoice_bm, 100));
					rl_img_holder.setVisibility(View.GONE);
					iv_img_upload.setVisibility(View.VISIBLE);
				} else {
					rl_img_holder.setVisibility(View.VISIBLE);
					iv_img_upload.setVisibility(View.GONE);
				}
			} else {
				rl_img_holder.setVisibility(View.VISIBLE);
				iv_img_upload.setVisibility(View.GONE);
			}
		}
		setVals();
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with corners rounded by the given radius in
	 * pixels; src is only read. onResume passes 100, so each corner curves with a 100 px radius.
	 */
	public Bitmap roundCornerImage(Bitmap src, float round) {
		// Source image size
		int width = src.getWidth();
		int height = src.getHeight();
		// create result bitmap output
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// set canvas for painting
		Canvas canvas = new Canvas(result);
		canvas.drawARGB(0, 0, 0, 0);

		// configure paint
		final Paint paint = new Paint();
		// The opaque black rounded rectangle acts as a mask. Drawing src with SRC_IN then keeps
		// source pixels only where the mask is opaque, so the corners outside the radius stay
		// transparent.
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		// configure rectangle for embedding
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		// draw Round rectangle to canvas
		canvas.drawRoundRect(rectF, round, round, paint);

		// create Xfer mode
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// draw source image to canvas
		canvas.drawBitmap(src, rect, rect, paint);

		// return final image
		return result;
	}

	/**
	 * Treats any direct RelativeLayout child of the field container as the image field's view. The
	 * text and dropdown fields add TextInputLayout and LinearLayout children, so those never
	 * match.
	 */
	private boolean fieldsContainerHasImage() {
		if (ll_invoice_fields_container.getChildCount() > 0) {
			for (int i = 0; i < ll_invoice_fields_container.getChildCount(); i++) {
				if (ll_invoice_fields_container.getChildAt(i) instanceof RelativeLayout) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fills the header from the project, or from the salesperson when a salesperson id is set. It
	 * then loads the logo and binds a new currency adapter to the shared currencyModels list.
	 */
	private void setVals() {
		if (investerModel.getProjectModel().getSalesPersonsModel().getId().equalsIgnoreCase("")) {
			tv_merchant_name.setText(investerModel.getProjectModel().getName());
			tv_add.setText(investerModel.getProjectModel().getAddress());
			chk_fav.setChecked(projectModel.isFavourite());
		} else {
			tv_merchant_name.setText(investerModel.getProjectModel().getSalesPersonsModel().getName());
			tv_add.setText(investerModel.getProjectModel().getSalesPersonsModel().getSalesperson_address());
			chk_fav.setChecked(salesPersonsModel.isFavourite());
		}
		// User type "5" is the only type that sees the favourite box.
		if (investerModel.getUser_type().equalsIgnoreCase("5")) {
			chk_fav.setVisibility(View.VISIBLE);
		} else {
			chk_fav.setVisibility(View.GONE);
		}
		// The progress bar is hidden only on a successful load. onError leaves it showing.
		if (projectModel.getImg_url() != null && !projectModel.getImg_url().equalsIgnoreCase("")) {
			pb.setVisibility(View.VISIBLE);
			Picasso.get().load(projectModel.getImg_url())
					.transform(new CircleTransform())
					.into(iv_merchant_img, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							pb.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {

						}
					});
		}
		// The adapter wraps the currencyModels list object itself, so getCurrenciesAPI can refill
		// that list and call notifyDataSetChanged without creating a new adapter.
		currencyArrayAdapter = new CurrencyArrayAdapter(MerchantFieldsActivity.this, R.layout.row_spinner_currency, R.id.tv_currency_name, currencyModels);
		sp_currency.setAdapter(currencyArrayAdapter);
	}

	/**
	 * Looks up the layout views and loads the slide animations used to swap the field and payment
	 * panels. It also marks the first page indicator as active.
	 */
	private void initViews() {
		slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		rl_container = findViewById(R.id.rl_container);
		iv_merchant_img = findViewById(R.id.iv_merchant_img);
		pb = findViewById(R.id.pb);
		ll_invoice_fields_container = findViewById(R.id.ll_invoice_fields_container);
		ll_payment_container = findViewById(R.id.ll_payment_container);
		etATMInput = findViewById(R.id.etATMInput);
		tv_merchant_name = findViewById(R.id.tv_merchant_name);
		tv_add = findViewById(R.id.tv_add);
		btn_continue = findViewById(R.id.btn_continue);
		btn_back = findViewById(R.id.btn_back);
		v_btn_separator = findViewById(R.id.v_btn_separator);
		if (investerModel.getUser_type().equalsIgnoreCase("6")) {
		}
		iv_header_logout = findViewById(R.id.iv_header_logout);
		iv_header_back = findViewById(R.id.iv_header_nav);
		iv_header_logout.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
		iv_indicator1 = findViewById(R.id.iv_indicator1);
		iv_indicator2 = findViewById(R.id.iv_indicator2);
		iv_indicator3 = findViewById(R.id.iv_indicator3);
		iv_indicator1.setImageDrawable(getResources().getDrawable(R.drawable.ic_page_indication_active));
		chk_fav = findViewById(R.id.chk_fav);
		ll_currency = findViewById(R.id.ll_currency);
		sp_currency = findViewById(R.id.sp_currency);
		tv_selected_currency = findViewById(R.id.tv_selected_currency);
		tv_transaction_limit_txt = findViewById(R.id.tv_transaction_limit_txt);
		// These transition names must match the name passed to makeSceneTransitionAnimation in
		// onClick, or the shared image does not animate between screens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iv_merchant_img.setTransitionName("merchant_img");
			tv_merchant_name.setTransitionName("merchant_name");
		}
	}

	/**
	 * Builds one view per field definition in list order. Image fields inflate the upload layout,
	 * text-like types get a TextInputLayout with an EditText, and dropdowns get a label over a
	 * spinner with an arrow icon. Other types add no view.
	 */
	private void manipulateFieldViews() {
		if (fieldsForMerchantsModels.size() > 0) {
			for (int i = 0; i < fieldsForMerchantsModels.size(); i++) {
				if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Image")) {
					View v = getLayoutInflater().inflate(R.layout.inflate_uploading_layout_new,
							null, false);
					TextView tv_name = v.findViewById(R.id.tv_name);
					RelativeLayout rl_container = v.findViewById(R.id.rl_img_container);
					rl_img_holder = v.findViewById(R.id.rl_img_holder);
					iv_img_upload = v.findViewById(R.id.iv_img_upload);

					// A mandatory flag of "1" appends an asterisk to the label, for example
					// "Invoice No*". This rule is repeated for hints and dropdown labels.
					if (fieldsForMerchantsModels.get(i).getIsMandatory().equalsIgnoreCase("1")) {
						tv_name.setText(fieldsForMerchantsModels.get(i).getField_name() + "*");
					} else {
						tv_name.setText(fieldsForMerchantsModels.get(i).getField_name());
					}
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;

					LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
							width * 4 / 5,
							width * 1 / 2
					);
					// A tap with camera permission clears the previous static image, tells the
					// cropping screen to expect landscape and opens it with type "1000". Without
					// permission, it only requests the permission, so the user has to tap again.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (PermissionsCheck.checkCameraPermission(MerchantFieldsActivity.this)) {
								// clear any previously captured invoice image
								invoice_bm = null;
								str_invoice_upload = "";
								UploadCroppingImageActivity.isLandscapeImage = true;
								Intent intent = new Intent(MerchantFieldsActivity.this, UploadCroppingImageActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("type", "1000");
								startActivity(intent);
							} else {
								PermissionsCheck.requestCameraPermission(MerchantFieldsActivity.this);
							}
						}
					});
					ll_invoice_fields_container.addView(v);
				} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Email")
						|| fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Phone")
						|| fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Text")
						|| fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Integer")
						|| fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("password")) {
					// One TextInputLayout per field, full width, with a 16 px top margin. The
					// input type is chosen from the field type below.
					TextInputLayout til = new TextInputLayout(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							1
					);

					params.setMargins(0, 16, 0, 0);
					til.setLayoutParams(params);
					CheckBox chk_email_address = new CheckBox(this);
					EditText et_field = new EditText(this);
					et_field.setTextSize(15.0F);
					if (fieldsForMerchantsModels.get(i).getIsMandatory().equalsIgnoreCase("1")) {
						et_field.setHint(fieldsForMerchantsModels.get(i).getField_name() + "*");
					} else {
						et_field.setHint(fieldsForMerchantsModels.get(i).getField_name());
					}

					// The email input type set here is the exact value makeSameEmail compares
					// against to find email fields. Password fields keep the default input type
					// and are masked with a transformation, plus a visibility toggle.
					if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Email")) {
						et_field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Phone")) {
						et_field.setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Text")) {
						et_field.setInputType(InputType.TYPE_CLASS_TEXT);
					} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Integer")) {
						et_field.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("password")) {
						til.setPasswordVisibilityToggleEnabled(true);
						et_field.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					til.addView(et_field);

					// For user type "5", email fields also get a "same email" checkbox that copies
					// the user's stored email into every email field, or clears them when
					// unchecked.
					if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("Email")) {
						if (investerModel.getUser_type().equalsIgnoreCase("5")) {
							chk_email_address.setText(getResources().getString(R.string.same_email));
							chk_email_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									makeSameEmail(isChecked);
								}
							});
							chk_email_address.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT,
									1
							));
							chk_email_address.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular_0.otf"));
							chk_email_address.setButtonDrawable(R.drawable.checkboxbutton_selector);
							chk_email_address.setChecked(false);
							chk_email_address.setPadding(
									(int) getResources().getDimension(R.dimen._5sdp),
									(int) getResources().getDimension(R.dimen._5sdp),
									(int) getResources().getDimension(R.dimen._5sdp),
									(int) getResources().getDimension(R.dimen._5sdp)
							);
							chk_email_address.setTextColor(Color.parseColor("#676767"));
							chk_email_address.setTextSize(14.0F);
							til.addView(chk_email_address);
						}
					}
					if (projectModel.getId().equalsIgnoreCase("153")) {
					}
					ll_invoice_fields_container.addView(til);
				} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("dropdown")) {
					// The spinner list is the prompt "Select <field name>" followed by each
					// option's "name". With an empty options array, the list is empty and no
					// prompt is added.
					final ArrayList<String> spinnerArray = new ArrayList<String>();
					final JSONArray options = fieldsForMerchantsModels.get(i).getOptions();
					if (options.length() > 0) {
						spinnerArray.add(getResources().getString(R.string.select) + " " + fieldsForMerchantsModels.get(i).getField_name());
						for (int k = 0; k < options.length(); k++) {
							try {
								spinnerArray.add(options.getJSONObject(k).optString("name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					Spinner spinner = new Spinner(this);
					ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this
							, R.layout.row_simple_spinner_item, spinnerArray);
					spinner.setAdapter(spinnerAdapter);

					final int finalI1 = i;
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Position 0 is the prompt and clears the value. Any other position
							// stores the option text on the model, which validate reads for
							// mandatory dropdowns.
							if (position > 0) {
								fieldsForMerchantsModels.get(finalI1).setField_value(spinnerArray.get(position));
							} else {
								fieldsForMerchantsModels.get(finalI1).setField_value("");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					spinner.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rect_grey));
					spinner.setPadding(5, 0, 5, 0);

					RelativeLayout parentRl_img = new RelativeLayout(this);
					ImageView iv_arrow = new ImageView(this);
					iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down));

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 16, 0, 16);
					parentRl_img.setLayoutParams(layoutParams);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					spinner.setLayoutParams(rlParams);

					TextView textview = new TextView(this);
					textview.setTextSize(14.0F);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							1
					);
					params.setMargins(5, 16, 0, 16);
					textview.setLayoutParams(params);
					if (fieldsForMerchantsModels.get(i).getIsMandatory().equalsIgnoreCase("1")) {
						textview.setText(fieldsForMerchantsModels.get(i).getField_name() + "*");
					} else {
						textview.setText(fieldsForMerchantsModels.get(i).getField_name());
					}
					RelativeLayout.LayoutParams rlImgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The arrow sits at the right edge, centred vertically over the spinner.
					rlImgParam.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
					rlImgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					rlImgParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					rlImgParam.setMargins(0, 0, 20, 0);
					iv_arrow.setLayoutParams(rlImgParam);

					LinearLayout parentLl = new LinearLayout(this);
					parentLl.setOrientation(LinearLayout.VERTICAL);

					parentRl_img.addView(spinner);
					parentRl_img.addView(iv_arrow);
					parentLl.addView(textview);
					parentLl.addView(parentRl_img);
					ll_invoice_fields_container.addView(parentLl);
				}
			}
		}
	}

	/**
	 * Adds a category spinner to the container. Its items depend on which of four salesperson ids
	 * is set, and with any other id only the prompt is shown. Choosing a category rebuilds the
	 * container through generateDynamicFields; choosing the prompt clears the container and
	 * rebuilds only this spinner.
	 */
	public void dropdownstatic() {
		final ArrayList<String> spinnerArray = new ArrayList<String>();

		String[] Tution_fee = new String[]{"Tution Fees",
				"Hostel Fees",
				"Graduation and Photography",
				"Library Fine"};

		String[] traffic_summon = new String[]{"Traffic Summons"};
		String[] f_b_and_BPV_rental = new String[]{"F&B",
				"BPV Rental"};

		String[] Facilities_rental = new String[]{"Facilities Rental",
				"Tender Purchase",
				"Training"};
		ArrayList<String[]> SampleArr = new ArrayList<String[]>();
		SampleArr.add(Tution_fee);
		SampleArr.add(traffic_summon);
		SampleArr.add(f_b_and_BPV_rental);
		SampleArr.add(Facilities_rental);

		// Each entry is "label-type-mandatory". For example, "Email Address-1-0" is a text field
		// labelled Email Address that is optional, and "Semester-2-1" is a mandatory semester
		// dropdown.
		final String[] tutionfee_text = new String[]{"Student Name-1-1", "Student ID-1-1",
				"Semester-2-1", "Year-3-1", "Email Address-1-0"};
		final String[] hostel_fees_text = new String[]{"Student Name-1-1", "Student ID-1-1", "Hostel-2-1", "Room Number-1-1", "Month-4-1"};
		final String[] Graduation_photography_text = new String[]{"Student Name-1-1", "Student ID-1-1", "Batch-5-1", "Graduation Date-1-1"};
		final String[] library_fine_text = new String[]{"Student Name-1-1", "Student ID-1-1", "Invoice No-1-1", "Email Address-1-0"};

		final String[] traffic_summons_text = new String[]{"Staff Name-1-1",
				"Staff ID-1-1",
				"Car Plate Number-1-1",
				"Invoice No-1-1",
				"Email Address-1-0"
		};

		final String[] f_b_text = new String[]{"Merchant Name-1-1", "Merchant ID-1-1", "Location-1-1", "Month-4-1", "Email Address-1-0"};
		final String[] bpv_rental_text = new String[]{"Name-1-1", "Company Name-1-1", "Email Address-1-1", "Date-1-1",
				"Contact Number-1-1", "Facilities-1-1"};
		final String[] facilities_rental_text = new String[]{"Name-1-1", "Company Name-1-1", "Email Address-1-1", "Date-1-1",
				"Contact Number-1-1", "Facilities-1-1", "Purpose-1-0"};
		final String[] tendor_purpose_text = new String[]{"Company Name-1-1", "Company SSM-1-1", "Name-1-1", "Email Address-1-1",
				"Date-1-0"};

		final String[] Training_text = new String[]{"Company Name-1-1", "Name-1-1", "Email Address-1-1", "No of Pax-1-1",
				"Date-1-1", "Purpose-1-0"};

		String[] selectedcategory = new String[]{};
		selectedCatergory = 0;
		spinnerArray.add(getResources().getString(R.string.selecttypeofpayment));

		// Salesperson id "674" gives the four fee categories, "675" gives one, "688" gives two and
		// "689" gives three. selectedCatergory records the group index from 0 to 3.
		if (salesPersonsModel.getId().equalsIgnoreCase("674")) {
			selectedcategory = Tution_fee;
			selectedCatergory = 0;
		} else if (salesPersonsModel.getId().equalsIgnoreCase("675")) {
			selectedcategory = traffic_summon;
			selectedCatergory = 1;
		} else if (salesPersonsModel.getId().equalsIgnoreCase("688")) {
			selectedcategory = f_b_and_BPV_rental;
			selectedCatergory = 2;
		} else if (salesPersonsModel.getId().equalsIgnoreCase("689")) {
			selectedcategory = Facilities_rental;
			selectedCatergory = 3;
		}

		for (String category : selectedcategory) {
			spinnerArray.add(category);
		}
		spinner = new Spinner(this);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this
				, R.layout.row_simple_spinner_item, spinnerArray);
		spinner.setAdapter(spinnerAdapter);
		// current_posspinner holds the last chosen position, so the spinner rebuilt by
		// generateDynamicFields shows the same category. Passing false sets the selection without
		// animation.
		spinner.setSelection(current_posspinner, false);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				current_posspinner = position;
				if (position > 0) {
					String str = spinner.getSelectedItem().toString();
					if (str.equalsIgnoreCase("Tution Fees")) {
						generateDynamicFields(tutionfee_text);
					} else if (str.equalsIgnoreCase("Hostel Fees")) {
						generateDynamicFields(hostel_fees_text);
					} else if (str.equalsIgnoreCase("Graduation and Photography")) {
						generateDynamicFields(Graduation_photography_text);
					} else if (str.equalsIgnoreCase("Library Fine")) {
						generateDynamicFields(library_fine_text);
					} else if (str.equalsIgnoreCase("Traffic Summons")) {
						generateDynamicFields(traffic_summons_text);
					} else if (str.equalsIgnoreCase("F&B")) {
						generateDynamicFields(f_b_text);
					} else if (str.equalsIgnoreCase("BPV Rental")) {
						generateDynamicFields(bpv_rental_text);
					} else if (str.equalsIgnoreCase("Facilities Rental")) {
						generateDynamicFields(facilities_rental_text);
					} else if (str.equalsIgnoreCase("Tender Purchase")) {
						generateDynamicFields(tendor_purpose_text);
					} else if (str.equalsIgnoreCase("Training")) {
						generateDynamicFields(Training_text);
					}
				} else {
					// The prompt position removes every dynamic field and adds back only a fresh
					// category spinner.
					ll_invoice_fields_container.removeAllViews();
					dropdownstatic();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				spinner.setSelection(0);
			}
		});


		spinner.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rect_grey));
		spinner.setPadding(5, 0, 5, 0);

		RelativeLayout parentRl_img = new RelativeLayout(this);
		ImageView iv_arrow = new ImageView(this);
		iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 16, 0, 16);
		parentRl_img.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		spinner.setLayoutParams(rlParams);

		TextView textview = new TextView(this);
		textview.setTextSize(14.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1
		);
		params.setMargins(5, 16, 0, 16);
		textview.setLayoutParams(params);

		RelativeLayout.LayoutParams rlImgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlImgParam.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		rlImgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rlImgParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlImgParam.setMargins(0, 0, 20, 0);
		iv_arrow.setLayoutParams(rlImgParam);

		LinearLayout parentLl = new LinearLayout(this);
		parentLl.setOrientation(LinearLayout.VERTICAL);

		parentRl_img.addView(spinner);
		parentRl_img.addView(iv_arrow);
		parentLl.addView(textview);
		parentLl.addView(parentRl_img);
		ll_invoice_fields_container.addView(parentLl);
	}

	/**
	 * Clears the edit-text list and the container, re-adds the category spinner at the top, then
	 * adds one view per entry in the order given. Type "1" adds a text input, and types "2" to "5"
	 * add preset dropdowns through dynamicdropdown.
	 */
	private void generateDynamicFields(String[] fields) {
		dynamiceditarray.clear();
		ll_invoice_fields_container.removeAllViews();
		dropdownstatic();
		int l = 0, count = fields.length;
		// The inner loop advances l once per entry, so after one full pass l equals count and the
		// outer loop ends. Each field is therefore built once.
		while (l < (count)) {
			for (int i1 = 0; i1 < fields.length; i1++) {
				// each entry is "label-type-mandatory"
				String[] parts = fields[i1].split("-");
				String type = parts[1];
				if (type.equalsIgnoreCase("1")) {
					TextInputLayout til = new TextInputLayout(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							1
					);

					params.setMargins(0, 16, 0, 0);
					til.setLayoutParams(params);
					final EditText et_field = new EditText(this);
					dynamiceditarray.add(et_field);
					et_field.setTextSize(15.0F);
					// A trailing "0" marks an optional field with no asterisk. Any other value is
					// mandatory. The "0" or "1" flag is appended to dynamicedit_validarray at the
					// same index as the edit text.
					if (parts[2].equalsIgnoreCase("0")) {
						et_field.setHint(parts[0]);
						dynamicedit_validarray.add("0");
					} else {
						dynamicedit_validarray.add("1");
						et_field.setHint(parts[0] + "*");
					}

					et_field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					til.addView(et_field);
					ll_invoice_fields_container.addView(til);

				} else if (type.equalsIgnoreCase("2")) {
					String Semester[] = new String[]{"Semester I", "Semester II", "Semester III", "Semester IV", "Email address-V"};
					// Type "2" is semesters, "3" years, "4" months and "5" batches. Each dropdown
					// is also appended to dynamicspinnerarray for validatespinner.
					dynamicdropdown(Semester, R.string.selectsem);
				} else if (type.equalsIgnoreCase("3")) {
					String Year[] = new String[]{"2015", "2016", "2017", "2018", "2019", "2020", "2021"};
					dynamicdropdown(Year, R.string.selectyear);
				} else if (type.equalsIgnoreCase("4")) {
					String Month[] = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
					dynamicdropdown(Month, R.string.selectmonth);
				} else if (type.equalsIgnoreCase("5")) {
					String Batch[] = new String[]{"2017/18", "2018/19", "2019/20"};
					dynamicdropdown(Batch, R.string.selectbatch);
				}
				l++;

			}
		}
	}

	/**
	 * Pairs flag i with edit text i and fails on the first mandatory field whose text is empty.
	 * The array must be at least as long as the flag list.
	 */
	private boolean validate(EditText[] editarray) {
		for (int i = 0; i < dynamicedit_validarray.size(); i++) {
			if (dynamicedit_validarray.get(i).equalsIgnoreCase("1")) {
				if (editarray[i].getText().toString().length() <= 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fails as soon as any spinner still shows text containing "Select", which matches a prompt
	 * whose string contains that word. The check is case-sensitive.
	 */
	private boolean validatespinner(Spinner[] spinnerarray) {
		for (int i = 0; i < spinnerarray.length; i++) {
			String str = spinnerarray[i].getSelectedItem().toString();
			if (str.contains("Select") ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Adds a spinner whose first item is the promptRes string, followed by the given values, and
	 * records it in dynamicspinnerarray for validatespinner.
	 */
	public void dynamicdropdown(String[] values, int promptRes){
		final ArrayList<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add(getResources().getString(promptRes));
		for (String value : values) {
			spinnerArray.add(value);
		}
		Spinner spinner = new Spinner(this);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this
				, R.layout.row_simple_spinner_item, spinnerArray);
		spinner.setAdapter(spinnerAdapter);
		spinner.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rect_grey));
		spinner.setPadding(5, 0, 5, 0);
		dynamicspinnerarray.add(spinner);

		RelativeLayout parentRl_img = new RelativeLayout(this);
		ImageView iv_arrow = new ImageView(this);
		iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 16, 0, 16);
		parentRl_img.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		spinner.setLayoutParams(rlParams);

		TextView textview = new TextView(this);
		textview.setTextSize(14.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1
		);
		params.setMargins(5, 16, 0, 16);
		textview.setLayoutParams(params);

		RelativeLayout.LayoutParams rlImgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlImgParam.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		rlImgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rlImgParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlImgParam.setMargins(0, 0, 20, 0);
		iv_arrow.setLayoutParams(rlImgParam);

		LinearLayout parentLl = new LinearLayout(this);
		parentLl.setOrientation(LinearLayout.VERTICAL);

		parentRl_img.addView(spinner);
		parentRl_img.addView(iv_arrow);
		parentLl.addView(textview);
		parentLl.addView(parentRl_img);
		ll_invoice_fields_container.addView(parentLl);
	}

	/**
	 * dynamiceditarray and dynamicedit_validarray are parallel lists filled by
	 * generateDynamicFields: index i of the flags list says whether the edit text at index i is
	 * mandatory ("1") or optional ("0").
	 */
	final ArrayList<EditText> dynamiceditarray = new ArrayList<EditText>();
	final ArrayList<String> dynamicedit_validarray = new ArrayList<String>();
	final ArrayList<Spinner> dynamicspinnerarray = new ArrayList<Spinner>();
	/**
	 * Last selected position of the category spinner, kept across rebuilds. 0 is the prompt.
	 */
	int current_posspinner = 0;

	/**
	 * Continue and Back act according to which panel is visible: the field panel or the payment
	 * panel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The home icon opens the home screen for user types "5" to "8", then finishAffinity
			// closes this activity and the others below it in the task. For any other type, no
			// screen is started but the activities are still closed.
			case R.id.iv_header_logout:
				if (investerModel.getUser_type().equalsIgnoreCase("5")) {
					startActivity(new Intent(MerchantFieldsActivity.this, InvesterCheckoutProjectsActivityGrid.class));
				} else if (investerModel.getUser_type().equalsIgnoreCase("6")) {
					startActivity(new Intent(MerchantFieldsActivity.this, MerchantHomeActivity.class));
				} else if (investerModel.getUser_type().equalsIgnoreCase("7")) {
					startActivity(new Intent(MerchantFieldsActivity.this, MerchantHomeActivity.class));
				} else if (investerModel.getUser_type().equalsIgnoreCase("8")) {
					startActivity(new Intent(MerchantFieldsActivity.this, MerchantHomeActivity.class));
				}
				ActivityCompat.finishAffinity(this);
				break;
			case R.id.iv_header_nav:
				onBackPressed();
				break;

			case R.id.btn_continue: {
				if (projectModel.getId().equalsIgnoreCase("153")) {
				}
				// Both flags are reset on each press, so validate decides again whether an email
				// was present and whether it passes. The account flag is kept, so an account that
				// already passed is not checked again.
				if (ll_invoice_fields_container.getVisibility() == View.VISIBLE) {
					isEmail = false;
					isEmailValid = false;
					// validate returns false while a fraud or account request is pending. The
					// callbacks later call validate and nextJobAfterValidationOfFields themselves,
					// so this branch advances only when both results are already known.
					if (validate()) {
						if (isEmail) {
							if (isEmailValid && isValidMyBillAccount) {
								nextJobAfterValidationOfFields();
							}
						} else {
							// A merchant without fields has no account to check.
							if (isValidMyBillAccount || fieldsForMerchantsModels.size() == 0) {
								nextJobAfterValidationOfFields();
							}
						}
					}
				} else if (ll_payment_container.getVisibility() == View.VISIBLE) {
					if (paymentAmountValidate()) {
						// Two decimals with a dot in any device locale, e.g. 1250.5 becomes "1250.50".
						// Entered and final amounts are the same because the convenience fee is
						// fixed at "0.00".
						String finalamount_txt = String.format(Locale.US, "%.2f", amount_d);
						projectModel.setEntered_amount(finalamount_txt);
						projectModel.setConvenience_fee("0.00");
						projectModel.setFinal_amount(finalamount_txt);
						projectModel.setStr_currency(str_currency);
						investerModel.setProjectModel(projectModel);
						Paper.book().write("investerModel", investerModel);

						Intent intent = null;
						// A charges_apply value of 1 goes to the card-charge screen; any other
						// value goes straight to the agreement screen.
						if (projectModel.getCharges_apply() == 1) {
							intent = new Intent(MerchantFieldsActivity.this, CreditPayCreditActivity.class);
						} else {
							intent = new Intent(MerchantFieldsActivity.this, AgreementSignatureActivity.class);
						}
						// On Lollipop and later, the merchant image is shared with the next screen
						// using the transition name set in initViews.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Bundle options = ActivityOptions.makeSceneTransitionAnimation(MerchantFieldsActivity.this, iv_merchant_img, "merchant_img").toBundle();
							startActivity(intent, options);
						} else {
							startActivity(intent);
						}
					}
				}
				break;
			}
			case R.id.btn_back: {
				// On the field panel, Back drops the held image data and leaves the screen. On the
				// payment panel, it slides the field panel back and relabels Continue.
				if (ll_invoice_fields_container.getVisibility() == View.VISIBLE) {
					bmp = null;
					str_invoice_upload = "";
					onBackPressed();
				} else if (ll_payment_container.getVisibility() == View.VISIBLE) {
					// Clearing the account flag forces a new server check on the next Continue,
					// because the fields may be edited before then.
					isValidMyBillAccount = false;
					ll_payment_container.setVisibility(View.GONE);
					ll_payment_container.setAnimation(slideDown);
					ll_invoice_fields_container.setVisibility(View.VISIBLE);
					ll_invoice_fields_container.startAnimation(slideUp);
					btn_continue.setText(getResources().getString(R.string.nxt));
				}
				break;
			}
		}
	}

	/**
	 * Walks the field models in order, copying each value onto its model and stopping at the first
	 * problem with a snackbar. With all fields filled, it triggers the email fraud check and then
	 * the account check, each by returning false and letting their callbacks call this method
	 * again.
	 */
	private boolean validate() {
		if (fieldsForMerchantsModels.size() > 0) {
			for (int i = 0; i < fieldsForMerchantsModels.size(); i++) {
				FieldsForMerchantsModel feildsForMerchantModel = fieldsForMerchantsModels.get(i);
				// An image field's value is the whole static upload string. A mandatory image
				// field fails while that string is empty.
				if (feildsForMerchantModel.getField_type().equalsIgnoreCase("image")) {
					if (feildsForMerchantModel.getIsMandatory().equalsIgnoreCase("1")) {
						if (str_invoice_upload.equalsIgnoreCase("")) {
							Snackbar.make(rl_container, getResources().getString(R.string.mandatory_field_validate) + " " + feildsForMerchantModel.getField_name(), Snackbar.LENGTH_LONG).show();
							return false;
						} else {
							fieldsForMerchantsModels.get(i).setField_value(str_invoice_upload);
						}
					} else {
						fieldsForMerchantsModels.get(i).setField_value(str_invoice_upload);
					}
				} else if (fieldsForMerchantsModels.get(i).getField_type().equalsIgnoreCase("dropdown") &&
						fieldsForMerchantsModels.get(i).getIsMandatory().equalsIgnoreCase("1")) {
					// A mandatory dropdown is checked through the value its spinner listener
					// stored. An optional dropdown falls to the last branch, where its
					// LinearLayout child is not a TextInputLayout, so the value set by its
					// listener is kept as is.
					String str = fieldsForMerchantsModels.get(i).getField_value();
					if (str.equalsIgnoreCase("")) {
						Snackbar.make(rl_container, getResources().getString(R.string.mandatory_field_validate) + " "
								+ feildsForMerchantModel.getField_name(), Snackbar.LENGTH_LONG).show();
						return false;
					}
				} else {
					// Child i is taken as the view for field i, which holds because
					// manipulateFieldViews adds exactly one child per handled field, in order.
					View v = ll_invoice_fields_container.getChildAt(i);
					if (v instanceof TextInputLayout) {
						// The EditText is read as the first child of the TextInputLayout's first
						// child, the inner frame that holds the input.
						FrameLayout frameLayout = (FrameLayout) ((TextInputLayout) v).getChildAt(0);
						EditText editText_field = (EditText) frameLayout.getChildAt(0);

						if (feildsForMerchantModel.getIsMandatory().equalsIgnoreCase("1")) {
							if (editText_field.getText().toString().trim().equalsIgnoreCase("")) {
								Snackbar.make(rl_container, getResources().getString(R.string.mandatory_field_validate) + " "
										+ feildsForMerchantModel.getField_name(), Snackbar.LENGTH_LONG).show();
								editText_field.requestFocus();
								return false;
							} else if (feildsForMerchantModel.getField_type().equalsIgnoreCase("email")) {
								if (!Patterns.EMAIL_ADDRESS.matcher(editText_field.getText().toString().trim()).matches()) {
									Snackbar.make(rl_container, getResources().getString(R.string.plz_enter_a_valid) + " "
											+ feildsForMerchantModel.getField_name(), Snackbar.LENGTH_LONG).show();
									editText_field.requestFocus();
									return false;
								} else {
									isEmail = true;
									// The first time a mandatory email passes the pattern check,
									// the fraud request starts and validation stops here. Once
									// isEmailValid is true, later passes go on to store the value
									// and check the remaining fields.
									if (!isEmailValidAPIFired && !isEmailValid) {
										checkValidEmail(editText_field.getText().toString().trim());
										return false;
									}
								}
								fieldsForMerchantsModels.get(i).setField_value(editText_field.getText().toString().trim());
							} else {
								fieldsForMerchantsModels.get(i).setField_value(editText_field.getText().toString().trim());
							}
						} else {
							if (feildsForMerchantModel.getField_type().equalsIgnoreCase("email")
									&& !editText_field.getText().toString().trim().equalsIgnoreCase("")) {
								if (!Patterns.EMAIL_ADDRESS.matcher(editText_field.getText().toString().trim()).matches()) {
									Snackbar.make(rl_container, getResources().getString(R.string.plz_enter_a_valid) + " "
											+ feildsForMerchantModel.getField_name(), Snackbar.LENGTH_LONG).show();
									editText_field.requestFocus();
									return false;
								}
							}
							fieldsForMerchantsModels.get(i).setField_value(editText_field.getText().toString().trim());
						}
					}
				}
			}
			// Runs after every field has a value, so the account request sends current values.
			// With an empty field list, this block is skipped and validate returns true.
			if (!isValidMyBillAccountAPIFired && !isValidMyBillAccount) {
				validateAccountNumbers();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the request array from the current models. Each element carries field_id, value, type
	 * and field_name, and an element whose put throws is skipped. The result is sent by
	 * validateAccountNumbers and stored on the project by nextJobAfterValidationOfFields.
	 */
	private JSONArray manipulateParams() {
		paramsJsonArray = new JSONArray();
		if (fieldsForMerchantsModels.size() > 0) {
			for (int i = 0; i < fieldsForMerchantsModels.size(); i++) {
				FieldsForMerchantsModel feildsForMerchantModel = fieldsForMerchantsModels.get(i);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("field_id", feildsForMerchantModel.getId());
					jsonObject.put("value", feildsForMerchantModel.getField_value());
					jsonObject.put("type", feildsForMerchantModel.getField_type());
					jsonObject.put("field_name", feildsForMerchantModel.getField_name());
					paramsJsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return paramsJsonArray;
	}

	private boolean paymentAmountValidate() {
		if (etATMInput.getText().toString().length() > 0) {
			// All whitespace is removed before parsing, and getDoubleValue drops commas. For
			// example, "1,250.50" becomes 1250.5, which passes because it lies between 1 and
			// 100000.
			String s = etATMInput.getText().toString().trim().replaceAll("\\s", "");
			amount_d = getDoubleValue(s);
			// Amounts above 100000 are refused with a dialog. Amounts below 1 are refused with a
			// snackbar: in another currency its "####" placeholder is replaced by the selected
			// currency code, in MYR it names RM, and a MYR amount of zero asks for an amount.
			if (amount_d > 100000) {
				ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
				errorDialog.passModelValue(MerchantFieldsActivity.this, getResources().getString(R.string.err_payment_amount_exceed), getResources().getString(R.string.ok), "err");
				errorDialog.callBack = MerchantFieldsActivity.this;
				errorDialog.show(getFragmentManager(), "err");
				return false;
			} else if (otherCurrencyChoosen && amount_d < 1) {
				String str = getResources().getString(R.string.amount_min_limit_other);
				str = str.replace("####", str_currency);
				Snackbar.make(rl_container, str, Snackbar.LENGTH_LONG).show();
				return false;
			} else if (amount_d < 1 && amount_d != 0) {
				Snackbar.make(rl_container, getResources().getString(R.string.amount_min_limit_rm), Snackbar.LENGTH_LONG).show();
				return false;
			} else if (amount_d == 0) {
				Snackbar.make(rl_container, getResources().getString(R.string.amount_empty), Snackbar.LENGTH_LONG).show();
				return false;
			}
			return true;
		} else {
			Snackbar.make(rl_container, getResources().getString(R.string.amount_empty), Snackbar.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Fetches the merchant's field definitions. Offline, it shows a snackbar and builds no fields,
	 * so the form stays empty.
	 */
	private void getFieldsOfMerchant(String id) {
		if (!NetworkUtil.isConnected(MerchantFieldsActivity.this)) {
			Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
			return;
		}
		NetworkRequest.getInstance(MerchantFieldsActivity.this).strReqGetWithLoader(MerchantFieldsActivity.this,
				"https://merchant.example/api/merchant-fields/" + id, TAG, new MyNetworkResponse() {
			@Override
			public void onSuccessResponse(String response) {
				try {
					JSONArray jArray = new JSONArray(response);
					// Each element is mapped to a model and appended to the list, without clearing
					// it first. An empty array builds no views, and validate then passes with
					// nothing to check.
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);
							FieldsForMerchantsModel fieldModel = new FieldsForMerchantsModel();
							fieldModel.setId(jsonObject.optString("input_field_id"));
							fieldModel.setField_name(jsonObject.optString("name"));
							fieldModel.setField_type(jsonObject.optString("data_type"));
							fieldModel.setIsMandatory(jsonObject.optString("is_mandatory"));
							fieldModel.setOptions(jsonObject.optJSONArray("options"));
							fieldsForMerchantsModels.add(fieldModel);
						}

						// The raw response array is also kept on the project model held by
						// investerModel. That model is persisted later, when the payment step
						// continues.
						investerModel.getProjectModel().setFieldsArr(jArray);

						if (projectModel.getId().equalsIgnoreCase("153")) {
						}
						manipulateFieldViews();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// An error body whose extracted "message" is empty or missing shows nothing.
				// "Unauthenticated." is also shown without a dialog, and every other message opens
				// a dialog tagged "dynamic_fields_err".
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String msg = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
					if (msg != null && !msg.equals("")) {
						try {
							if (msg.equalsIgnoreCase("Unauthenticated.")) {
								return;
							}
							ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
							errorDialog.passModelValue(MerchantFieldsActivity.this, msg,
									getResources().getString(R.string.ok), "dynamic_fields_err");
							errorDialog.callBack = MerchantFieldsActivity.this;
							errorDialog.show(getFragmentManager(), "err");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Sets or clears the text of every email field in the container. Fields that are not email
	 * fields are left untouched.
	 */
	private void makeSameEmail(boolean isChecked) {
		if (ll_invoice_fields_container.getChildCount() > 0) {
			for (int i = 0; i < ll_invoice_fields_container.getChildCount(); i++) {
				View v = ll_invoice_fields_container.getChildAt(i);
				if (v instanceof TextInputLayout) {
					FrameLayout frameLayout = (FrameLayout) ((TextInputLayout) v).getChildAt(0);
					EditText editText_field = (EditText) frameLayout.getChildAt(0);
					// Email fields are the only ones given exactly TYPE_CLASS_TEXT with
					// TYPE_TEXT_VARIATION_EMAIL_ADDRESS, which is what lets this equality pick
					// them out.
					if (editText_field.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
						if (isChecked) {
							editText_field.setText(investerModel.getEmail());
						} else {
							editText_field.setText("");
						}
					}
				}
			}
		}
	}

	/**
	 * Hides the field panel, shows the payment panel, and stores the freshly built field
	 * parameters on the project.
	 */
	private void nextJobAfterValidationOfFields() {
		ll_invoice_fields_container.setVisibility(View.GONE);
		ll_invoice_fields_container.setAnimation(slideDown);
		ll_payment_container.setVisibility(View.VISIBLE);
		ll_payment_container.startAnimation(slideUp);

		projectModel.setSendingFieldVals(manipulateParams());
		investerModel.setProjectModel(projectModel);
		// Only user type "6" gets the Back button on the payment panel.
		if (investerModel.getUser_type().equalsIgnoreCase("6")) {
			btn_back.setVisibility(View.VISIBLE);
		}
		// Only project id "223" shows the currency row and loads its currencies. Every other
		// project hides the row and keeps the default MYR.
		if (projectModel.getId().equals("223")) {
			ll_currency.setVisibility(View.VISIBLE);
			getCurrenciesAPI();
		} else {
			ll_currency.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the email as JSON under "CustomerEmail". Offline, it returns before setting the
	 * in-flight flag, so the next Continue tries again.
	 */
	private void checkValidEmail(final String email) {
		if (!NetworkUtil.isConnected(MerchantFieldsActivity.this)) {
			Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
			return;
		}
		// Set before the request and cleared in both callbacks, so validate never starts a second
		// check while one is pending.
		isEmailValidAPIFired = true;
		final HashMap<String, String> mCredentials = new HashMap<>();
		mCredentials.put("CustomerEmail", email);
		JSONObject json = new JSONObject();
		try {
			json.put("CustomerEmail", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkRequest.getInstance(this).strReqPostJsonWithLoader(MerchantFieldsActivity.this, "https://fraud.example/fds/fraud2/email",
				TAG, json, new MyNetworkResponse() {

					@Override
					public void onSuccessResponse(String response) {
						isEmailValidAPIFired = false;
						JSONObject jsonRootObject = null;
						try {
							jsonRootObject = new JSONObject(response);
							String fraudScore = jsonRootObject.optString("fraudScore");
							// Only a fraudScore of exactly "0" accepts the email, which then
							// re-enters validate to reach the account check. Any other score,
							// including a missing one, marks the email invalid and shows a dialog.
							if (fraudScore.equalsIgnoreCase("0")) {
								isEmailValid = true;
								if (validate()) {
									nextJobAfterValidationOfFields();
								}
							} else {
								ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
								errorDialog.passModelValue(MerchantFieldsActivity.this, getResources().getString(R.string.email_invalid), getResources().getString(R.string.ok), "email_invalid");
								errorDialog.callBack = MerchantFieldsActivity.this;
								errorDialog.show(getFragmentManager(), "email_invalid");
								isEmailValid = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// The in-flight flag is cleared first, so a later Continue can retry after
						// a failure even when no dialog is shown.
						isEmailValidAPIFired = false;
						if (error.networkResponse != null && error.networkResponse.data != null) {
							String msg = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
							if (msg != null && !msg.equals("")) {
								try {
									if (msg.equalsIgnoreCase("Unauthenticated.")) {
										return;
									}
									ErrorMsgDialogFragmentCustomized error_fragment = new ErrorMsgDialogFragmentCustomized();
									error_fragment.passModelValue(MerchantFieldsActivity.this, msg,
											getResources().getString(R.string.ok), "err");
									error_fragment.callBack = MerchantFieldsActivity.this;
									error_fragment.show(getFragmentManager(), "err");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Posts the merchant id and salesperson id to the add or delete URL given by the caller.
	 * Offline, the box is restored to the stored flag and no request is made.
	 */
	private void addDeleteFavAPI(String url) {
		if (!NetworkUtil.isConnected(this)) {
			Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
			// Restoring the stored value fires the change listener with a state equal to that
			// flag, so no new request is sent.
			chk_fav.setChecked(salesPersonsModel.getId().equalsIgnoreCase("") ? projectModel.isFavourite() : salesPersonsModel.isFavourite());
			return;
		}
		final HashMap<String, String> params = new HashMap<>();
		params.put("merchant_id", projectModel.getId());
		params.put("salesperson_id", projectModel.getSalesPersonsModel().getId());
		NetworkRequest.getInstance(MerchantFieldsActivity.this).strReqPostWithLoader(MerchantFieldsActivity.this
				, url, TAG, params, new MyNetworkResponse() {
			@Override
			public void onSuccessResponse(String response) {
				// On success, the stored flag of the salesperson, or of the project when no
				// salesperson is set, is flipped, so it matches the box again.
				if (!projectModel.getSalesPersonsModel().getId().equalsIgnoreCase("")) {
					projectModel.getSalesPersonsModel().setFavourite(!projectModel.getSalesPersonsModel().isFavourite());
				} else {
					projectModel.setFavourite(!projectModel.isFavourite());
				}
				// actionPerformed is set and the whole model is persisted, so other screens
				// reading "investerModel" see the new favourite state.
				investerModel.setActionPerformed(true);
				Paper.book().write("investerModel", investerModel);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The box goes back to the stored flag, which the failed request left unchanged.
				chk_fav.setChecked(salesPersonsModel.getId().equalsIgnoreCase("") ? projectModel.isFavourite() : salesPersonsModel.isFavourite());
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String real_msg = new String(error.networkResponse.data);
					try {
						// The error text is extracted under the "salesperson_id" key, not
						// "message" as in the other requests.
						String msg = HandleErrorMsgFromVolley.trimMessage(real_msg, "salesperson_id");
						if (msg != null && !msg.equals("")) {
							if (msg.equalsIgnoreCase("Unauthenticated.")) {
								return;
							}
							ErrorMsgDialogFragmentCustomized error_fragment1 = new ErrorMsgDialogFragmentCustomized();
							error_fragment1.passModelValue(MerchantFieldsActivity.this, msg,
									getResources().getString(R.string.ok), "err");
							error_fragment1.callBack = MerchantFieldsActivity.this;
							error_fragment1.show(getFragmentManager(), "err");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends the merchant id and the JSON text of the current field parameters for server-side
	 * account checking. Offline, it returns without setting the in-flight flag.
	 */
	private void validateAccountNumbers() {
		if (!NetworkUtil.isConnected(this)) {
			Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
			return;
		}
		isValidMyBillAccountAPIFired = true;
		final HashMap<String, String> params = new HashMap<>();
		params.put("merchant_id", projectModel.getId());
		final JSONArray jsonArray = manipulateParams();
		params.put("fields", jsonArray.toString());
		NetworkRequest.getInstance(MerchantFieldsActivity.this).strReqPostWithLoader(MerchantFieldsActivity.this
				, "https://merchant.example/api/bill-payment/validate", TAG, params, new MyNetworkResponse() {
			@Override
			public void onSuccessResponse(String response) {
				isValidMyBillAccountAPIFired = false;
				try {
					JSONObject jsonObject = new JSONObject(response);
					String str_status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					// Status "0" shows the server's message and leaves the account unvalidated.
					// Any other status marks it valid and runs validate again to continue.
					if (str_status.equalsIgnoreCase("0")) {
						ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
						errorDialog.passModelValue(MerchantFieldsActivity.this, message,
								getResources().getString(R.string.ok), "err_account_no");
						errorDialog.callBack = MerchantFieldsActivity.this;
						errorDialog.show(getFragmentManager(), "err");
					} else {
						isValidMyBillAccount = true;
						if (validate()) {
							nextJobAfterValidationOfFields();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing the in-flight flag lets the next Continue send the check again.
				isValidMyBillAccountAPIFired = false;
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String msg = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
					if (msg != null && !msg.equals("")) {
						try {
							if (msg.equalsIgnoreCase("Unauthenticated.")) {
								return;
							}
							ErrorMsgDialogFragmentCustomized error_fragment = new ErrorMsgDialogFragmentCustomized();
							error_fragment.passModelValue(MerchantFieldsActivity.this, msg,
									getResources().getString(R.string.ok), "err");
							error_fragment.callBack = MerchantFieldsActivity.this;
							error_fragment.show(getFragmentManager(), "err");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Splitting on commas and joining the parts removes thousands separators. For example,
	 * "12,345.67" becomes "12345.67", then 12345.67. A string with no comma is parsed as is, and
	 * text that is not a number makes parseDouble throw NumberFormatException.
	 */
	private Double getDoubleValue(String string) {
		// strip thousands separators
		String[] arraystring = string.split(",");
		if (arraystring.length > 1) {
			String myString = "";
			for (int i = 0; i < arraystring.length; i++) {
				myString = myString.concat(arraystring[i]);
			}
			string = myString;
		}
		return Double.parseDouble(string);
	}

	@Override
	public void onCustomizedErrorDialogOkClick(String type) {
	}

	/**
	 * The same list object is bound to the currency spinner's adapter in setVals and refilled by
	 * getCurrenciesAPI.
	 */
	private ArrayList<CurrencyModel> currencyModels = new ArrayList<>();
	private String str_currency = "MYR";
	private LinearLayout ll_currency;
	private Spinner sp_currency;
	private TextView tv_selected_currency;
	private TextView tv_transaction_limit_txt;
	/**
	 * True while a currency other than MYR is selected. It switches paymentAmountValidate to the
	 * other-currency minimum message.
	 */
	private boolean otherCurrencyChoosen = false;

	/**
	 * Loads the currencies for the current project into currencyModels. An empty response leaves
	 * the existing list and the spinner unchanged.
	 */
	private void getCurrenciesAPI() {
		if (!NetworkUtil.isConnected(this)) {
			Snackbar.make(rl_container, getResources().getString(R.string.check_internet), Snackbar.LENGTH_LONG).show();
			return;
		}
		NetworkRequest.getInstance(this).strReqGetWithLoader(MerchantFieldsActivity.this
				, "https://merchant.example/api/currencies/"+projectModel.getId(), TAG, new MyNetworkResponse() {
			@Override
			public void onSuccessResponse(String response) {
				try {
					JSONArray jsonArr = new JSONArray(response);
					if (jsonArr.length() > 0) {
						// The list is cleared only when the response has at least one currency, so
						// the previous entries survive an empty reply.
						currencyModels.clear();
						for (int i = 0; i < jsonArr.length(); i++) {
							// With exactly one currency, the spinner is disabled, so that currency
							// cannot be changed.
							if(jsonArr.length()==1){
								sp_currency.setEnabled(false);
							}
							JSONObject jsonObject = jsonArr.getJSONObject(i);
							CurrencyModel currencyModel = new CurrencyModel();
							currencyModel.setId(jsonObject.optString("id"));
							currencyModel.setIcon_url(jsonObject.optString("icon_url"));
							currencyModel.setName(jsonObject.optString("name"));
							currencyModel.setCode(jsonObject.optString("code"));
							currencyModels.add(currencyModel);
						}
						// Refreshes the spinner from the shared list. This works because the
						// adapter made in setVals wraps the same list object.
						currencyArrayAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					String msg = HandleErrorMsgFromVolley.trimMessage(new String(error.networkResponse.data), "message");
					if (msg != null && !msg.equals("")) {
						try {
							if (msg.equalsIgnoreCase("Unauthenticated.")) {
								return;
							}
							ErrorMsgDialogFragmentCustomized errorDialog = new ErrorMsgDialogFragmentCustomized();
							errorDialog.passModelValue(MerchantFieldsActivity.this, msg, getResources().getString(R.string.ok), "currencies_error");
							errorDialog.callBack = MerchantFieldsActivity.this;
							errorDialog.show(getFragmentManager(), "err");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
}
