/*
 * Runs the technician signup screen. The user picks a location through Places autocomplete and
 * sets a radius on the seek bar; releasing the bar posts both to the server, and the returned
 * dealers fill WebService.dealer_info and one row each in list_dealer, where one dealer is chosen.
 * The signup button validates the form, fetches the Firebase instance-id token, asks the server
 * whether the mobile number exists, and then starts Firebase phone verification. When a code is
 * sent, every form value goes to Screen_Verification; when verification completes on the device,
 * the user is signed in and registered here by a multipart post before Screen_Home opens. The
 * place_* fields, miles, sel_dealer_id and the WebService statics carry state between these steps.
 */
package com.dortero.gearwrench;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dortero.gearwrench.model.ModelDealerInfo;
import com.dortero.gearwrench.model.ModelDealerInfoList;
import com.dortero.gearwrench.utils.FloatingHintEditText;
import com.dortero.gearwrench.utils.WebService;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Signup_Technician extends MasterBaseActivity {
	
	/**
	 * Firebase instance-id token taken in the signup click's success listener;
	 * perform_technician_register sends it as "udid".
	 */
	private String android_id;

	View menu_block;
	TextView txt_menu_name;
	View signin_block;
	
	FloatingHintEditText txt_technician_location, txt_technician_search;
	LinearLayout list_dealer;
	IndicatorSeekBar radious_range;
	
	FloatingHintEditText txt_technician_first_name, txt_technician_last_name,
			txt_technician_email, txt_technician_phone,
			txt_technician_mobile_no;
	View select_technician_outer_block;
	Button btn_signup_technician;

	/**
	 * Raw body of the register response, kept on the activity so the Runnable posted from
	 * perform_technician_register can parse it.
	 */
	String stringResponse;

	/**
	 * Filled by onActivityResult from the chosen place and read by get_dealer_list, onCodeSent and
	 * perform_technician_register; until a place is chosen they hold "" and 0.0.
	 */
	String place_Id = "";
	String place_name = "";
	Double place_latitude = 0.0;
	Double place_longitude = 0.0;
	String TAG = "SampleTimesSquareActivity";
	String place_city = "";
	String place_state = "";
	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;

	/**
	 * Radius sent to GetDealerList; it stays "20" until the seek bar is first released.
	 */
	String miles = "20";

	/**
	 * Created once per activity; get_dealer_list appends each parsed dealer to it and publishes
	 * its list as WebService.dealer_info.
	 */
	ModelDealerInfoList dealer_listing = new ModelDealerInfoList();

	/**
	 * Holds whichever row add_dealer_list inflated last; each row's listeners capture their own
	 * index instead of reading this field.
	 */
	View itemView_dealer = null;
	int sel_dealer_pos;
	/**
	 * Id of the dealer row last tapped; while it is blank the signup button stops at the
	 * dealer-selection error.
	 */
	String sel_dealer_id = "";

	/**
	 * Firebase uid of the user signed in by signInWithPhoneAuthCredential.
	 */
	String phone_user_id = "";

	Dialog dialog_dealer;

	/**
	 * Place fields asked of the autocomplete screen, set in Body before any location click can
	 * build its intent.
	 */
	List<Place.Field> fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_signup_technician);
		
		// Views must be bound first because Header and Body attach listeners to these fields
		// straight away.
		FindViewById();
		Header();
		Body();
	}
	private void FindViewById() {
		menu_block = findViewById(R.id.menu_block);
		txt_menu_name = findViewById(R.id.txt_menu_name);
		signin_block = findViewById(R.id.signin_block);
		txt_technician_location = findViewById(R.id.txt_technician_location);
		txt_technician_search = findViewById(R.id.txt_technician_search);
		list_dealer = findViewById(R.id.list_dealer);
		radious_range = findViewById(R.id.radious_range);
		txt_technician_first_name = findViewById(R.id.txt_technician_first_name);
		txt_technician_last_name = findViewById(R.id.txt_technician_last_name);
		txt_technician_email = findViewById(R.id.txt_technician_email);
		txt_technician_phone = findViewById(R.id.txt_technician_phone);
		txt_technician_mobile_no = findViewById(R.id.txt_technician_mobile_no);
		select_technician_outer_block = findViewById(R.id.select_technician_outer_block);
		btn_signup_technician = findViewById(R.id.btn_signup_technician);
	}
	
	/**
	 * Sets the title and makes the menu block a back control that closes this screen.
	 */
	public void Header() {
		txt_menu_name.setText(mContext.getResources().getString(R.string.str_signup_technician_title));
		menu_block.setVisibility(View.VISIBLE);
		menu_block.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		finish();
        		
        	}});
	}
	
	/**
	 * Wires every control on the screen and sets up Firebase phone auth; the order of steps only
	 * matters because fields must be set before the listeners that use them can fire.
	 */
	private void Body() {
		
		// Runtime permissions exist from API 23, so on 22 and below the manifest grant is enough
		// and no request is made.
		if (android.os.Build.VERSION.SDK_INT > 22) {
            if (!CheckingPermissionIsEnabledOrNot()) {
                RequestMultiplePermission();
            }
        }
		
		
		
		signin_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebService.excute_email_login picks which login screen opens; CLEAR_TOP plus
				// finish leaves that screen without this one on the back stack.
				if (WebService.excute_email_login) {
					intent = new Intent(mContext,
							Screen_Login_Old.class);
				} else {
					intent = new Intent(mContext,
							Screen_Login.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// Places may only be initialised once per process, so the check keeps a second visit to
		// this screen from initialising it again.
		if (!Places.isInitialized()) {
			Places.initialize(getApplicationContext(),
					mContext.getResources().getString(R.string.api_key_for_swt));
		}

		// Specify the types of place data to return.
		fields = Arrays.asList(Place.Field.ID,
				Place.Field.ADDRESS,
				Place.Field.LAT_LNG
				);

		// Opens the full-screen autocomplete; its result comes back to onActivityResult under
		// PLACE_AUTOCOMPLETE_REQUEST_CODE (11).
		txt_technician_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Autocomplete.IntentBuilder(
							AutocompleteActivityMode.FULLSCREEN, fields)
							.build(Screen_Signup_Technician.this);
					startActivityForResult(intent,
							PLACE_AUTOCOMPLETE_REQUEST_CODE);
				} catch (Exception e) {
				}
			}
		});

		txt_technician_search
				.setDrawableClickListener(new com.dortero.gearwrench.utils.FloatingHintEditText.DrawableClickListener() {

					@Override
					public void onClick(DrawablePosition target) {
						switch (target) {
						case RIGHT:
							ah.alert("Right Click");
							break;

						default:
							break;
						}
					}

				});

		txt_technician_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	int cnt = 0;
               
                // Child index i is taken to be dealer i. That holds because add_dealer_list starts
                // at 0 and adds one row per dealer; a row it did not get to is skipped. The match is
                // a case-insensitive substring test on first or last name, and an empty search
                // shows every row.
                for (cnt = 0; cnt < WebService.dealer_info.size(); cnt++) {
                    View v = list_dealer.getChildAt(cnt);
                    if (v == null) continue;
                    if (txt_technician_search.getText().length() > 0) {
                        if (!(WebService.dealer_info.get(cnt).dealer_first_name().toString().toLowerCase().contains(txt_technician_search.getText().toString().toLowerCase())) &&
                        		!(WebService.dealer_info.get(cnt).dealer_last_name().toString().toLowerCase().contains(txt_technician_search.getText().toString().toLowerCase()))
                                ) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                    
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		radious_range.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onSeeking(SeekParams seekParams) {
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

			}

			// The dealer list is fetched only when the thumb is released, not on every tick of
			// onSeeking; for example, releasing at 35 sends miles "35" with the place from the
			// last autocomplete.
			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

				if (!sh.check_blank_data(txt_technician_location
						.getText().toString())) {
					if (uf.chkinternet()) {
						miles = "" + seekBar.getProgress();

						// Emptied before the request so old rows cannot be matched against a list
						// that is about to be replaced.
						WebService.dealer_info.clear();
						new get_dealer_list().execute();
					}
				} else {
					ah.alert("Address Blank");
				}
			}
		});
		
		// mAuth and mCallbacks live in WebService statics, along with mVerificationId and
		// mResendToken set in onCodeSent, so they are reachable outside this activity.
		WebService.mAuth = FirebaseAuth.getInstance();
		WebService.mAuth.setLanguageCode("en");
		WebService.mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

			// Fires when Firebase confirms the number without a typed code; it signs in here and
			// registers directly, skipping Screen_Verification.
			@Override
			public void onVerificationCompleted(PhoneAuthCredential credential) {
				WebService.mVerificationInProgress = false;
				signInWithPhoneAuthCredential(credential);
			}

			@Override
			public void onVerificationFailed(FirebaseException e) {

				// The progress dialog was left open by is_phone_exists when verification started;
				// the failure path and onCodeSent both close it.
				ah.Close_Custom_Progress_Dialog();
				ah.Show_Alert_Dialog("RegisterVerificationFail:" + e.getMessage());

				// Beyond the generic alert, invalid-number and quota errors each get their own
				// message string.
				if (e instanceof FirebaseAuthInvalidCredentialsException) {
					ah.alert(sh.get_string(R.string.str_invalid_phone_no));
				} else if (e instanceof FirebaseTooManyRequestsException) {
					ah.alert(sh
							.get_string(R.string.str_quota_exceeded));
				}
			}

			@Override
			public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

				ah.alert(sh
						.get_string(R.string.str_code_sent));

				ah.Close_Custom_Progress_Dialog();
				WebService.mVerificationInProgress = false;

				// Kept in WebService so the verification id and resend token outlive this
				// callback.
				WebService.mVerificationId = verificationId;
				WebService.mResendToken = token;

				// Passes every form value on as a String extra; for example, latitude 40.7 goes as
				// "40.7". Role "t" marks a technician, the same value sent to CheckPhoneExists.
				intent = new Intent(mContext, Screen_Verification.class);
				intent.putExtra("screen_index", 1);
				intent.putExtra("phone_no", sh.GetDigitsFromString(txt_technician_mobile_no.getText().toString()));

				intent.putExtra("dealer_id", "" + sel_dealer_id);
				intent.putExtra("first_name", txt_technician_first_name.getText().toString());
				intent.putExtra("last_name", txt_technician_last_name.getText().toString());
				intent.putExtra("email", txt_technician_email.getText().toString());
				intent.putExtra("telephone_no", sh.GetDigitsFromString(txt_technician_mobile_no.getText().toString()));

				intent.putExtra("location_name", "" + place_name);
				intent.putExtra("location_state", "" + place_state);
				intent.putExtra("location_city", "" + place_city);
				intent.putExtra("location_lat", "" + place_latitude);
				intent.putExtra("location_lng", "" + place_longitude);
				intent.putExtra("location_place_id", "" + place_Id);

				intent.putExtra("role", "t");

				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		};

		txt_technician_mobile_no.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Builds a mask like "(555) 123-4567" while the user types. The watcher acts on the
			// length after each change, and each setText fires it again, which chains the steps.
			// Typing "5" gives "(5". Typing the fourth digit gives "(5551" at length 5, which
			// becomes "(555)1"; that makes length 6, so a space goes in before the last character,
			// giving "(555) 1". At length 10, "(555) 1234" becomes "(555) 123-4".
			@Override
			public void afterTextChanged(Editable s) {

				String str = txt_technician_mobile_no.getText().toString();
				int txt_lenth = txt_technician_mobile_no.getText().length();

				// Text ending in a dash or space is left alone, so deleting back over a separator
				// does not add it again.
				if (str.endsWith("-") || str.endsWith(" ") || str.endsWith(" ")) {

				} else {
					if (txt_lenth == 1) {
						if (!str.contains("(")) {
							StringBuilder strBuilder = new StringBuilder(str);
							strBuilder.insert(str.length() - 1, "(");
							txt_technician_mobile_no.setText(strBuilder.toString());

							// The cursor is moved back to the end after each setText, so typing
							// carries on after the inserted character.
							txt_technician_mobile_no.setSelection(txt_technician_mobile_no.getText().length());
						}
					} else if (txt_lenth == 5) {
						if (!str.contains(")")) {
							StringBuilder strBuilder_two = new StringBuilder(str);
							strBuilder_two.insert(str.length() - 1, ")");
							txt_technician_mobile_no.setText(strBuilder_two.toString());

							txt_technician_mobile_no.setSelection(txt_technician_mobile_no.getText().length());
						}
					} else if (txt_lenth == 6) {
						StringBuilder strBuilder_three = new StringBuilder(str);
						strBuilder_three.insert(str.length() - 1, " ");
						txt_technician_mobile_no.setText(strBuilder_three.toString());

						txt_technician_mobile_no.setSelection(txt_technician_mobile_no.getText().length());
					} else if (txt_lenth == 10) {
						if (!str.contains("-")) {
							StringBuilder strBuilder_three = new StringBuilder(str);
							strBuilder_three.insert(str.length() - 1, "-");
							txt_technician_mobile_no.setText(strBuilder_three.toString());

							txt_technician_mobile_no.setSelection(txt_technician_mobile_no.getText().length());
						}
					}
				}
			}
		});

		btn_signup_technician.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in this order and stop at the first failure, passing its message
				// string to ah.alert. The mobile number is checked on the result of
				// GetDigitsFromString, so the mask characters are not part of that check.
				if (sh.check_blank_data(txt_technician_first_name
						.getText().toString())) {
					ah.alert(sh
							.get_string(R.string.str_signup_technician_first_name_blank_error));
				} else if (sh.check_blank_data(txt_technician_last_name
						.getText().toString())) {
					ah.alert(sh
							.get_string(R.string.str_signup_technician_last_name_blank_error));
				} else if (sh.check_blank_data(txt_technician_email.getText()
						.toString())) {
					ah.alert(sh
							.get_string(R.string.str_signup_technician_email_blank_error));
				} else if (!uf.isValidEmail(txt_technician_email.getText()
						.toString())) {
					ah.alert(sh
							.get_string(R.string.str_signup_technician_email_validation_error));
				} else if (sh.check_blank_data(txt_technician_mobile_no
						.getText().toString())) {
					ah.alert(mContext.getResources().getString(
							R.string.str_signup_mobile_no_blank_error));
				} else if (!uf.isValidPhoneNumber(sh
						.GetDigitsFromString(txt_technician_mobile_no.getText()
								.toString()))) {
					ah.alert(sh
							.get_string(R.string.str_signup_mobile_no_10_digit_error));
				} else if (sh.check_blank_data(txt_technician_location
						.getText().toString())) {
					ah.alert(sh
							.get_string(R.string.str_signup_technician_location_blank_error));
				} else if (sh.check_blank_data(sel_dealer_id)) {
					ah.alert(sh
							.get_string(R.string.str_signup_technician_chk_blank_error));
				} else {
					if (uf.chkinternet()) {

						// The token request is asynchronous; the listener is tied to this
						// activity, so no callback comes after the activity stops.
						FirebaseInstanceId.getInstance().getInstanceId()
								.addOnSuccessListener(Screen_Signup_Technician.this,
										new OnSuccessListener<InstanceIdResult>() {
											@Override
											public void onSuccess(InstanceIdResult instanceIdResult) {

												android_id = instanceIdResult.getToken();

												// Connectivity is checked again because the token
												// can arrive some time after the first check.
												if (uf.chkinternet()) {
													new is_phone_exists().execute();
												} else {
													ah.alert(sh
															.get_string(R.string.no_internet_connection));
												}

											}
										});
					}else {
						ah.alert(sh
								.get_string(R.string.no_internet_connection));
					}
				}
			}
		});
	}
	
	/**
	 * Rebuilds list_dealer with one row per dealer index from start up to, but not including,
	 * stop, so child position equals dealer index. The search filter and the row click depend on
	 * that match. Any exception ends the loop inside the outer catch, so dealers after the failing
	 * one get no row.
	 */
	public void add_dealer_list(int start, int stop) {
        try {
        	list_dealer.removeAllViews();
            for (int i = start; i < stop; i++) {

            	itemView_dealer = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.screen_technician_dealer_list_item_design, null, false);
            	itemView_dealer.setTag("item_" + i);

				final TextView name_view = itemView_dealer.findViewById(R.id.txt_dealer_name);
				final TextView distance_view = itemView_dealer.findViewById(R.id.txt_dealer_distance);
				ImageView profile_image_view = itemView_dealer.findViewById(R.id.img_dealer_profile);
				ImageView info_button = itemView_dealer.findViewById(R.id.img_dealer_info);
				ImageView selected_image = itemView_dealer.findViewById(R.id.img_dealer_sel);

				name_view.setText("" + WebService.dealer_info.get(i).dealer_full_name());

				// The dealer coordinates are stored as strings; one that does not parse throws
				// NumberFormatException to the outer catch. The distance from mah.distance is
				// shown with " miles" after it.
				distance_view.setText("Dist. " +
						mah.distance(
										Double.parseDouble("" + WebService.dealer_info.get(i).dealer_location_latitude()),
										Double.parseDouble("" + WebService.dealer_info.get(i).dealer_location_longitude()),
										Double.parseDouble("" + place_latitude),
										Double.parseDouble("" + place_longitude),
										""
									) + " miles"
										);

				Glide
						.with(mContext)
						.load(""+WebService.dealer_info.get(i).dealer_image())
						.skipMemoryCache(true)
						.placeholder(R.drawable.ic_profile_dealer)
						.bitmapTransform(new CircleTransform(mContext, "#FFFFFF"))
						.into(profile_image_view);

				// The selection mark follows the model flag, which get_dealer_list sets to "0" for
				// every dealer.
				if(WebService.dealer_info.get(i).dealer_is_selected().equals("1")) {
					selected_image.setVisibility(View.VISIBLE);
				} else {
					selected_image.setVisibility(View.INVISIBLE);
				}

				// Copied to a final local so each row's listeners keep their own index and not the
				// loop variable.
				final int position = i;

				info_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dealer_info(position);

					}
				});

				// Makes the tapped row the only selected one. The loop walks the same indices as
				// dealer_info and, for each child present, sets its flag and mark to "1"/visible
				// at the tapped index and "0"/invisible everywhere else; sel_dealer_id comes from
				// the tapped dealer.
				itemView_dealer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							int i = 0;
							for (i = 0; i < WebService.dealer_info.size(); i++) {
								View vPos = list_dealer.getChildAt(i);
								if (vPos != null) {
									ImageView check_unknown_img = vPos.findViewById(R.id.img_dealer_sel);

									if (i == position) {
										sel_dealer_pos = position;
										sel_dealer_id = WebService.dealer_info
												.get(sel_dealer_pos)
												.dealer_id();

										WebService.dealer_info.get(i)
												.dealer_is_selected("1");
										check_unknown_img.setVisibility(View.VISIBLE);
									} else {
										WebService.dealer_info.get(i)
												.dealer_is_selected("0");
										check_unknown_img.setVisibility(View.INVISIBLE);
									}
								}
							}
						} catch (Exception c1) {
							ah.Show_Alert_Dialog("c1:" + c1.getMessage());
						}
					}
				});

                list_dealer.addView(itemView_dealer);
            }
        } catch (Exception e) {
            ah.Show_Alert_Dialog("" + e.getMessage());
        }
    }

    /**
     * Fills the dealer detail dialog for one list index. Each of name, telephone, email and
     * company name has its block hidden when the value is blank, so the dialog shows only the
     * fields the server sent.
     */
    public void dealer_info(final int position) {
		dialog_dealer = new Dialog(mContext, R.style.DialogCustomTheme);
		dialog_dealer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_dealer.setContentView(R.layout.dialog_dealer_info);
		// The dialog cannot be cancelled with back or by an outside tap; the close button's
		// dismiss is the only way out.
		dialog_dealer.setCancelable(false);
		dialog_dealer.setCanceledOnTouchOutside(false);

		// size the dialog to the full display
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		Point outPoint = new Point();
		defaultDisplay.getSize(outPoint);

		int dialogWidth = outPoint.x;
		int dialgoHeight = outPoint.y;

		// The layout is set to the full display size in pixels, as read from the default display.
		dialog_dealer.getWindow().setLayout(dialogWidth, dialgoHeight);

		final ImageView img_dealer = dialog_dealer.findViewById(R.id.img_dialog_profile_dealer);
		final TextView txt_dealer_company_name = dialog_dealer.findViewById(R.id.txt_dealer_company_name);
		final TextView txt_dealer_name = dialog_dealer.findViewById(R.id.txt_dealer_name);
		final TextView txt_dealer_telephone = dialog_dealer.findViewById(R.id.txt_dealer_telephone);
		final TextView txt_dealer_email = dialog_dealer.findViewById(R.id.txt_dealer_email);

		final View block_company_name = dialog_dealer.findViewById(R.id.dialog_dealer_company_name);
		final View block_name = dialog_dealer.findViewById(R.id.dialog_dealer_name);
		final View block_phone = dialog_dealer.findViewById(R.id.dialog_dealer_telephone);
		final View block_email = dialog_dealer.findViewById(R.id.dialog_dealer_email);

		final View close_button = dialog_dealer.findViewById(R.id.dialog_bottom_close);

		if (sh.check_blank_data(WebService.dealer_info
				.get(position).dealer_full_name())) {
			block_name.setVisibility(View.GONE);
		} else {
			block_name.setVisibility(View.VISIBLE);
			txt_dealer_name.setText(WebService.dealer_info
					.get(position).dealer_full_name());
		}

		if (sh.check_blank_data(WebService.dealer_info
				.get(position).dealer_telephone())) {
			block_phone.setVisibility(View.GONE);
		} else {
			block_phone.setVisibility(View.VISIBLE);
			txt_dealer_telephone.setText(WebService.dealer_info
					.get(position).dealer_telephone());
		}

		if (sh.check_blank_data(WebService.dealer_info
				.get(position).dealer_email())) {
			block_email.setVisibility(View.GONE);
		} else {
			block_email.setVisibility(View.VISIBLE);
			txt_dealer_email.setText(WebService.dealer_info
					.get(position).dealer_email());
		}

		if (sh.check_blank_data(WebService.dealer_info
				.get(position).dealer_company_name())) {
			block_company_name.setVisibility(View.GONE);
		} else {
			block_company_name.setVisibility(View.VISIBLE);
			txt_dealer_company_name.setText(WebService.dealer_info
					.get(position).dealer_company_name());
		}

        Glide
                .with(mContext)
                .load(""+WebService.dealer_info.get(position).dealer_image())
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_profile_dealer)
                .bitmapTransform(new CircleTransform(mContext, "#FFFFFF"))
                .into(img_dealer);

		close_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_dealer.dismiss();
			}
		});

		dialog_dealer.show();
	}
	
	/**
	 * Asks only for WRITE_EXTERNAL_STORAGE; the answer comes back to onRequestPermissionsResult
	 * under RequestPermissionCode.
	 */
	private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(Screen_Signup_Technician.this, new String[]
                {
                		WRITE_EXTERNAL_STORAGE
                },
                RequestPermissionCode);
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case RequestPermissionCode:
            // An empty results array arrives when the request is interrupted; in that case no
            // alert is shown. Only index 0 is read because one permission was asked for.
            if (grantResults.length > 0) {
            	 boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (StoragePermission) {

                } else {
                	ah.alert("Permission Denied");
                	}
            }
            break;
        }
    }
	
	/**
	 * Shared by RequestMultiplePermission and onRequestPermissionsResult to tell this request
	 * apart from others.
	 */
	public static final int RequestPermissionCode = 7;

    public boolean CheckingPermissionIsEnabledOrNot() {
        int StoragePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
                
        return  StoragePermissionResult == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Handles the autocomplete result: on success it stores the place's id, address and
     * coordinates and reverse-geocodes them for city and state; on the error code it logs the
     * status message. A cancelled search changes nothing.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Place place = Autocomplete.getPlaceFromIntent(data);

				Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());

				LatLng queriedLocation = place.getLatLng();

				Log.d(TAG, "PlaceID: " + place.getId());
				Log.d(TAG, "PlaceADDRESS: " + place.getAddress());
				Log.d(TAG, "PlaceLAT: " + queriedLocation.latitude);
				Log.d(TAG, "PlaceLNG: " + queriedLocation.longitude);
				Log.d(TAG, "PlaceNAME: " + place.getName());

				System.out.print("PlaceID: " + place.getId());
				System.out.print("PlaceADDRESS: " + place.getAddress());
				System.out.print("PlaceLAT: " + queriedLocation.latitude);
				System.out.print("PlaceLNG: " + queriedLocation.longitude);
				System.out.print("PlaceNAME: " + place.getName());

				// Offline, none of the place fields or the location text change, so the earlier
				// place stays in effect.
				if (uf.chkinternet() == true) {

					// Fields are reset before being filled, so a city or state from an earlier
					// place cannot survive if geocoding finds none.
					place_Id = "";

					place_Id = place.getId();

					place_name = "" + place.getAddress();
					place_latitude = 0.0;
					place_longitude = 0.0;

					place_latitude = Double
							.parseDouble("" + queriedLocation.latitude);
					place_longitude = Double
							.parseDouble("" + queriedLocation.longitude);
					place_city = "";
					place_state = "";

					Geocoder geocoder = new Geocoder(this,
							Locale.getDefault());
					List<Address> addresses = null;

					try {

						// Asks for one result only; the first Address supplies locality as city
						// and admin area as state, and each stays "" when it is null or blank.
						addresses = geocoder.getFromLocation(place_latitude,
								place_longitude, 1);
						if (addresses != null && !addresses.isEmpty()) {
							if (addresses.get(0).getLocality() != null && !sh
									.check_blank_data(addresses.get(0)
											.getLocality().toString())) {
								place_city = addresses.get(0).getLocality();
								Log.d("city", place_city);

								Log.d("ct", "" + addresses);
							}

							if (addresses.get(0).getAdminArea() != null && !sh.check_blank_data(addresses.get(0)
									.getAdminArea().toString())) {
								place_state = addresses.get(0).getAdminArea();
								Log.d("state", place_state);
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					// Setting this text is what lets the seek bar and the signup checks see a
					// location.
					txt_technician_location.setText(place.getAddress());
				} else {
					ah.alert(sh
							.get_string(R.string.no_internet_connection));
				}
				
			} else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
				Status status = Autocomplete.getStatusFromIntent(data);
				Log.i(TAG, status.getStatusMessage());
			}
		}
	}

	/**
	 * Fetches dealers within miles of the chosen place. The parse runs on the worker thread;
	 * onPostExecute publishes the list and rebuilds the rows.
	 */
	class get_dealer_list extends AsyncTask<String, String, String> {

		String resultServer;
		/**
		 * Starts at "0", so a failed call or unparsable JSON ends in the non-success branch of
		 * onPostExecute.
		 */
		String strStatusID = "0";
		String strError = "";
		String strException = "";

		String str_dealer_profile_img = "";
		String is_expire = "0";

		protected void onPreExecute() {
			super.onPreExecute();
			ah.Show_Custom_Progress_Dialog();
		}

		protected String doInBackground(String... aurl) {

			List<NameValuePair> postParam = new ArrayList<NameValuePair>();
			postParam.add(new BasicNameValuePair("action", "GetDealerList"));

			postParam.add(new BasicNameValuePair("miles", "" + miles));

			postParam.add(new BasicNameValuePair("location_lat", ""
					+ place_latitude));
			postParam.add(new BasicNameValuePair("location_lng", ""
					+ place_longitude));
			postParam.add(new BasicNameValuePair("location_place_id", ""
					+ place_Id));

			resultServer = jh.callApi(
					WebService.BASE_URL,
					postParam);
			try {
				JSONObject jobj = new JSONObject(resultServer);
				strStatusID = jobj.getString("status");
				strError = jobj.getString("msg");
				// Dealers are read only when status is "1"; strError is read from msg here but
				// onPostExecute does not use it.
				if (strStatusID.equals("1")) {
					JSONObject jdata = new JSONObject(jobj.getString("data"));

					str_dealer_profile_img = jdata
							.getString("profile_image_path");

					JSONArray dInfo = new JSONArray(jdata.getString("dealers"));

					for (int i = 0; i < dInfo.length(); i++) {

						JSONObject dealerInfo = dInfo.getJSONObject(i);
						ModelDealerInfo modelDealerInfo = new ModelDealerInfo();

						modelDealerInfo.dealer_id(dealerInfo.getString("id"));

						modelDealerInfo
								.dealer_company_name(dealerInfo.getString("company_name"));
						modelDealerInfo
								.dealer_first_name(dealerInfo.getString("first_name"));
						modelDealerInfo
								.dealer_last_name(dealerInfo.getString("last_name"));
						// Full name is first and last name with one space between them, which is
						// what the row and the dialog show.
						modelDealerInfo.dealer_full_name(dealerInfo.getString("first_name") + " " + dealerInfo.getString("last_name"));
						modelDealerInfo
								.dealer_email(dealerInfo.getString("email"));
						modelDealerInfo
								.dealer_telephone(dealerInfo.getString("telephone"));
						modelDealerInfo
								.dealer_primary_wd(dealerInfo.getString("primary_wd"));
						modelDealerInfo.dealer_location_name(dealerInfo
								.getString("location_name"));
						modelDealerInfo.dealer_location_latitude(dealerInfo
								.getString("location_lat"));
						modelDealerInfo.dealer_location_longitude(dealerInfo
								.getString("location_lng"));
						modelDealerInfo.dealer_location_place_id(dealerInfo
								.getString("location_place_id"));

						modelDealerInfo.dealer_show_address(dealerInfo
								.getString("show_address"));
						modelDealerInfo.dealer_show_name(dealerInfo
								.getString("show_name"));
						modelDealerInfo.dealer_show_company_name(dealerInfo
								.getString("show_company_name"));
						modelDealerInfo.dealer_show_telephone(dealerInfo
								.getString("show_telephone"));
						modelDealerInfo.dealer_show_email(dealerInfo
								.getString("show_email"));

						// Every fetched dealer starts unselected; a row tap sets the flag.
						modelDealerInfo.dealer_is_selected("0");

						// The response gives a shared image path once and a file name per dealer;
						// the URL joins them, e.g. path ".../img/" and "d1.png" give
						// ".../img/d1.png".
						modelDealerInfo.dealer_image(str_dealer_profile_img
								+ dealerInfo
										.getString("profile_image"));

						dealer_listing.add_dealer_lst(modelDealerInfo);
					}
				}

			} catch (Exception e) {
				strException = "" + e.getMessage();
			}

			return resultServer;
		}

		protected void onPostExecute(String unused) {
			ah.Close_Custom_Progress_Dialog();
			// The list is rebuilt only on status "1". On any other status the rows of the dealers
			// cleared before the request go too, and no message is shown.
			if (strStatusID.equals("1")) {

				WebService.dealer_info = dealer_listing.get_dealer_lst();

                add_dealer_list(0, WebService.dealer_info.size());
			} else {
				list_dealer.removeAllViews();
			}
		}
	}
    /**
     * Asks the server whether the typed mobile number is already registered as a technician and,
     * only when it is not, starts Firebase phone verification.
     */
    class is_phone_exists extends AsyncTask<String, String, String> {

        String resultServer;
        String strStatusID = "0";
        String strError = "";
        String strException = "";

        /**
         * Starts at 1, so a network error or a parse error counts as an existing number and stops
         * the signup before phone verification. A status other than "1" sets 2: its message is shown.
         */
        int phone_exists = 1;

        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        protected String doInBackground(String... aurl) {

            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("action", "CheckPhoneExists"));
                params.add(new BasicNameValuePair("phone", "" + sh
                        .GetDigitsFromString(txt_technician_mobile_no.getText()
                                .toString())));

                params.add(new BasicNameValuePair("role", "t"));
                params.add(new BasicNameValuePair("screen", "register"));

                resultServer = jh.callApi(
                        WebService.BASE_URL,
                        params);

                JSONObject jobj = new JSONObject(resultServer);
                strStatusID = jobj.getString("status");
                strError = jobj.getString("msg");
                if (strStatusID.equals("1")) {
                    JSONObject jdata = new JSONObject(jobj.getString("data"));

                    phone_exists = Integer
                            .parseInt(jdata.getString("is_exists"));
                } else {
                    phone_exists = 2;
                }

            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            // The returned exception text is not used; onPostExecute decides from phone_exists
            // alone.
            return strException;
        }

        /**
         * Any value other than 1 or 2, such as is_exists "0", starts verification; in that case
         * the progress dialog stays open until a Firebase callback closes it.
         */
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if (phone_exists == 1) {
                ah.Close_Custom_Progress_Dialog();
                ah.alert(sh
                        .get_string(R.string.str_phone_number_exists_error));
            } else if (phone_exists == 2) {
                ah.Close_Custom_Progress_Dialog();
                ah.alert("" + strError);
            } else {
                // The country code from uf.GetCountryZipCode is put in front of the field's text
                // to form the number sent to Firebase.
                startPhoneNumberVerification(uf.GetCountryZipCode()
                        + "" + txt_technician_mobile_no.getText()
                        .toString());
            }
        }
    }

    private void startPhoneNumberVerification(String phoneNumber) {
		// Requests an SMS code with a 60-second timeout; the result goes to WebService.mCallbacks
		// set up in Body.
		PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60,
				TimeUnit.SECONDS, this, WebService.mCallbacks);

		// Marked in progress after the request; onVerificationCompleted and onCodeSent set it back
		// to false.
		WebService.mVerificationInProgress = true;
	}

	/**
	 * Signs the verified credential in to Firebase and, on success, starts the server
	 * registration; failures close the progress dialog and an invalid credential gets the
	 * invalid-code message.
	 */
	private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
		WebService.mAuth.signInWithCredential(credential).addOnCompleteListener(
				this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        try {

                            if (task.isSuccessful()) {

                                FirebaseUser user = task.getResult().getUser();

                                if (user != null) {

                                    // The uid is stored before registration starts.
                                    phone_user_id = user.getUid();

                                    if (uf.chkinternet()) {
                                        new perform_technician_register().execute();
                                    }else {
                                        ah.alert(sh
                                                .get_string(R.string.no_internet_connection));
                                    }
                                } else {
                                    ah.Close_Custom_Progress_Dialog();
                                }
                            } else {
                                ah.Close_Custom_Progress_Dialog();

                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    ah.alert(sh
                                            .get_string(R.string.str_invalid_code));
                                } else {
                                    ah.alert("SignInWithCredential:failure "
                                            + task.getException());
                                }
                            }
                        }catch (Exception e){

                        }
					}
				});
	}

    /**
     * Registers the technician by a multipart POST and, on success, stores the returned profile as
     * one row of tbl_user_details before Home opens.
     */
    private class perform_technician_register extends AsyncTask<Void, Integer, String> implements UploadProgressListener{

		String msg = "";
		String strStatusID = "0";
		String strError = "";
		String strException = "";

		String str_profile_image_path = "";

		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before the request, so it happens whether or not the
			// registration then succeeds.
			dh.REMOVE("tbl_user_details");

			ah.Show_Custom_Progress_Dialog();
		}

		@SuppressWarnings("resource")
		@Override
		protected String doInBackground(Void... unsued) {

			try {

				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
				HttpPost httppost = new HttpPost(
						WebService.BASE_URL);

				// The entity reports progress to this task through transferred, which does
				// nothing.
				CustomMultiPartEntity reqEntity = new CustomMultiPartEntity();
				reqEntity.setUploadProgressListener(this);

				reqEntity.addPart("action",
						sh.getMultiplePartParam("RegisterTechnician"));
				reqEntity.addPart("dealer_id", sh.getMultiplePartParam(sel_dealer_id));
				reqEntity.addPart("first_name",
						sh.getMultiplePartParam(txt_technician_first_name.getText()
								.toString()));
				reqEntity.addPart("last_name",
						sh.getMultiplePartParam(txt_technician_last_name.getText()
								.toString()));
				reqEntity.addPart("email",
						sh.getMultiplePartParam(txt_technician_email.getText()
								.toString()));

				// The same digits go in both phone and telephone.
				reqEntity.addPart("phone",
						sh.getMultiplePartParam(sh
								.GetDigitsFromString(txt_technician_mobile_no
										.getText().toString())));

				reqEntity.addPart("telephone",
						sh.getMultiplePartParam(sh
								.GetDigitsFromString(txt_technician_mobile_no
										.getText().toString())));

				reqEntity.addPart("location_name",
						sh.getMultiplePartParam(place_name));
				reqEntity.addPart("location_city",
						sh.getMultiplePartParam(place_city));
				reqEntity.addPart("location_state",
						sh.getMultiplePartParam(place_state));
				reqEntity.addPart("location_lat",
						sh.getMultiplePartParam("" + place_latitude));
				reqEntity.addPart("location_lng",
						sh.getMultiplePartParam("" + place_longitude));
				reqEntity.addPart("location_place_id",
						sh.getMultiplePartParam(place_Id));

				reqEntity.addPart("udid",
						sh.getMultiplePartParam(""+android_id));
				reqEntity.addPart("device_type",
						sh.getMultiplePartParam("a"));

				httppost.setEntity(reqEntity);
				httppost.setEntity(reqEntity);
				HttpResponse response = httpclient.execute(httppost);

				stringResponse = EntityUtils.toString(response.getEntity());

				HttpEntity resEntity = response.getEntity();

				Log.d("data from server", stringResponse);

				if (resEntity != null) {
					Log.i("RESPONSE", stringResponse);

					// Parsing is posted to the main thread. It is queued before doInBackground
					// returns, so it runs ahead of onPostExecute, which reads the strStatusID and
					// strError set here. With no entity nothing is posted, strStatusID stays "0"
					// and onPostExecute passes an empty strError to ah.alert.
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								msg = msg + stringResponse;

								JSONObject jobj = new JSONObject(stringResponse);
								strStatusID = jobj.getString("status");
								strError = jobj.getString("msg");
								// A row is stored only when status is "1" and the role returned is
								// "t"; any other role leaves the row out and onPostExecute opens
								// nothing.
								if (strStatusID.equals("1")) {
									JSONObject jdata = new JSONObject(jobj.getString("data"));

									WebService.user_login_type = jdata.getString("role");

									str_profile_image_path = jdata
											.getString("profile_image_path");
									JSONObject jClient = new JSONObject(jdata.getString("profile"));

									if (WebService.user_login_type.equals("t")) {
										HashMap<String, String> queryValues = new HashMap<String, String>();

										queryValues.put("uid", ""
												+ jClient.getString("id"));

										queryValues.put("first_name", ""
												+ jClient.getString("first_name"));
										queryValues.put("last_name", ""
												+ jClient.getString("last_name"));
										queryValues.put("email", ""
												+ jClient.getString("email"));
										queryValues.put("telephone", ""
												+ jClient.getString("telephone"));

										queryValues.put("address", ""
												+ jClient.getString("location_name"));
										queryValues.put("address_city", ""
												+ jClient.getString("location_city"));
										queryValues.put("address_state", ""
												+ jClient.getString("location_state"));
										queryValues.put("address_place_id", ""
												+ jClient.getString("location_place_id"));
										queryValues.put("address_lat", ""
												+ jClient.getString("location_lat"));
										queryValues.put("address_lng", ""
												+ jClient.getString("location_lng"));

										queryValues.put("twitter_username", "");
										queryValues.put("facebook_username", "");

										queryValues
												.put("login_token", ""
														+ jClient
																.getString("token"));

										queryValues.put("acc_type", ""
												+ WebService.user_login_type);

										// Like the dealer images in get_dealer_list, the profile
										// image URL is the shared path followed by the file name.
										queryValues.put("profile_image",
												"" + str_profile_image_path
														+ jClient.getString("profile_image"));

										queryValues.put("phone", ""
												+ jClient.getString("phone_number"));

										// When the profile has no dealer_row, every dealer column
										// is still written as "", so the row always has the same
										// keys.
										if (jClient.has("dealer_row")) {

											JSONObject jDeal = new JSONObject(
													jClient.getString("dealer_row"));

											queryValues.put("dealer_id", ""
													+ jDeal.getString("id"));

											queryValues
													.put("company_name",
															""
																	+ jDeal.getString("company_name"));
											queryValues.put("dealer_first_name",
													"" + jDeal.getString("first_name"));
											queryValues.put("dealer_last_name",
													"" + jDeal.getString("last_name"));
											queryValues.put("dealer_email",
													"" + jDeal.getString("email"));
											queryValues.put("dealer_telephone",
													"" + jDeal.getString("telephone"));

											queryValues.put("primary_wd",
													"" + jDeal.getString("primary_wd"));

											queryValues.put("dealer_address",
													"" + jDeal.getString("location_name"));
											queryValues.put("dealer_address_place_id",
													"" + jDeal.getString("location_place_id"));
											queryValues.put("dealer_address_lat",
													"" + jDeal.getString("location_lat"));
											queryValues.put("dealer_address_lng",
													"" + jDeal.getString("location_lng"));

											queryValues.put("dealer_profile_image",
													"" + str_profile_image_path
															+ jDeal.getString("profile_image"));

											queryValues.put("dealer_phone",
													"" + jDeal.getString("phone_number"));

											queryValues
													.put("show_address",
															"" + jDeal.getString("show_address"));

											queryValues.put("show_name",
													"" + jDeal.getString("show_name"));
											queryValues.put("show_company_name",
													"" + jDeal.getString("show_company_name"));

											queryValues.put("show_telephone",
													"" + jDeal.getString("show_telephone"));
											queryValues.put("show_email",
													"" + jDeal.getString("show_email"));

										} else {

											queryValues.put("dealer_id", "");
											queryValues.put("company_name", "");
											queryValues.put("dealer_first_name", "");
											queryValues.put("dealer_last_name",
													"");
											queryValues.put("dealer_email", "");

											queryValues.put("dealer_telephone", "");

											queryValues.put("primary_wd", "");

											queryValues.put("dealer_address", "");
											queryValues.put("dealer_address_place_id",
													"");
											queryValues.put("dealer_address_lat", "");
											queryValues.put("dealer_address_lng", "");

											queryValues.put("dealer_profile_image", "");

											queryValues.put("dealer_phone", "");
											queryValues.put("show_address", "");

											queryValues.put("show_name", "");
											queryValues.put("show_company_name", "");

											queryValues.put("show_telephone", "");
											queryValues.put("show_email", "");
										}

										dh.INSERT("tbl_user_details", queryValues);

										queryValues.clear();

									}

								}

							} catch (Exception e) {
								strException = "" + e.getMessage();
								if (strStatusID.equals("1")) {
									// no user row was stored: the reason is shown, not Home
									strStatusID = "0";
									strError = strException;
								}
							}
						}
					});
				}

			} catch (FileNotFoundException e) {
				strException = "" + e.getMessage();
			} catch (ClientProtocolException e) {
				strException = "" + e.getMessage();
			} catch (IOException e) {
				strException = "" + e.getMessage();
			}

			// Holds a transport exception message, or "" when the request went through;
			// onPostExecute uses it only for the error report.
			return strException;
		}

        @Override
        public void transferred(long num) {

        }

        /**
         * Returns the file size in whole kilobytes by integer division, e.g. 1500 bytes gives 1; a
         * missing file gives 0.
         */
        public long getFileSize(String path) {
			long size = 0;
			try {
				File file = new File(path);
				long bytes = file.length();
				size = bytes / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return size;
		}

		/**
		 * Copies the stream one byte at a time until read returns -1 and returns the collected
		 * bytes.
		 */
		private byte[] convertToByteArray(InputStream inputStream)
				throws IOException {

			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

			int len = 0;
			while ((len = inputStream.read()) > -1) {
				byteBuffer.write(len);
			}
			byteBuffer.flush();

			return byteBuffer.toByteArray();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(String unused) {

			ah.Close_Custom_Progress_Dialog();

			// When WebService.error_report is on and a transport exception was caught, its text is
			// handed to eh's add_error_report with this screen's name.
			if(WebService.error_report && !sh.check_blank_data(unused)) {
				eh.new add_error_report().execute("Screen_Signup_Technician", "CATCH 1:"+unused, mydb.get_details());
			}

			if (strStatusID.equals("1")) {

				// finish is called before startActivity, so this screen is gone from the back
				// stack when Screen_Home opens.
				if (WebService.user_login_type.equals("t")) {
					intent = new Intent(mContext, Screen_Home.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					finish();

					startActivity(intent);
					overridePendingTransition(0, 0);


				}
			} else {
				ah.alert(strError);
			}
		}
	}

}
