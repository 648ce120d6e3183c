/*
 * Drives a settings screen that shows and edits the current user's profile through the shared
 * UserDataModel singleton. onCreateView binds the rows and routes their clicks to onClick, which
 * switches between the main list and the profile page, opens an edit dialog, or logs out. Each
 * profile edit parses the input, writes the value straight into dataModel.curData.profile, then
 * saves it. The save callbacks and rejected input only post message codes to UIHandler. UIHandler
 * redraws the profile rows on RELOAD_PROFILE and shows progress or error dialogs for the other
 * codes.
 */
package com.WelvoLin.DietTrackerAndroid.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.activity.ContactActivity;
import com.WelvoLin.DietTrackerAndroid.activity.LoginActivity;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.data.UserProfile;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;
import com.makeramen.roundedimageview.RoundedImageView;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    /**
     * Shared singleton whose curData.profile is both what the rows display and what each edit
     * changes before saving.
     */
    private UserDataModel dataModel;

    /**
     * Replaced on every SHOW_PROGRESS, so DISMISS_PROGRESS acts only on the most recently created
     * dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Back button, visible only while the profile page is open; goToProfilePage and
     * goBackToMainProf flip it together with main_pref.
     */
    private LinearLayout left_button;
    private TextView left_text;
    private ImageView left_icon;

    private RelativeLayout main_pref;
    private RelativeLayout pref_notification;
    private Switch pref_notification_switch;
    private RelativeLayout pref_profile;
    private RelativeLayout pref_replace;
    private RelativeLayout pref_contact;
    private RelativeLayout pref_logout;

    private RelativeLayout profile_pref;

    private RoundedImageView pref_profile_pic;
    private TextView pref_name_value;
    private ImageView pref_name_edit;
    private RelativeLayout pref_email;
    private RelativeLayout pref_gender;
    private RelativeLayout pref_age;
    private RelativeLayout pref_height;
    private RelativeLayout pref_weight;
    private RelativeLayout pref_t_weight;
    private RelativeLayout pref_level;

    private TextView pref_email_value;
    private TextView pref_gender_value;
    private TextView pref_age_value;
    private TextView pref_height_value;
    private TextView pref_weight_value;
    private TextView pref_t_weight_value;
    private TextView pref_level_value;

    /**
     * Message codes for uiHandler; handleMessage switches on msg.what, so each code must stay
     * distinct.
     */
    public static final int RELOAD_PROFILE = 1001;
    public static final int SHOW_PROGRESS = 1002;
    public static final int DISMISS_PROGRESS = 1004;
    public static final int DATABASE_ERROR = 1005;
    public static final int WRONG_INPUT = 1006;

    /**
     * A plain Handler binds to the Looper of the thread that creates the fragment, so save
     * callbacks from any thread reach the views through this queue.
     */
    private UIHandler uiHandler = new UIHandler();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's XML layout parameters are not applied.
        rootView = inflater.inflate(R.layout.fragment_settings, null);
        dataModel = UserDataModel.getInstance();

        left_button = (LinearLayout) rootView.findViewById(R.id.left_button);
        left_button.setOnClickListener(this);
        left_icon = (ImageView) rootView.findViewById(R.id.left_icon);
        left_text = (TextView) rootView.findViewById(R.id.left_text);

        main_pref = (RelativeLayout) rootView.findViewById(R.id.main_settings);
        pref_notification = (RelativeLayout) rootView.findViewById(R.id.pref_notifications);
        pref_notification_switch = (Switch) rootView.findViewById(R.id.pref_notifications_switch);
        pref_profile = (RelativeLayout) rootView.findViewById(R.id.pref_user_profile);
        pref_replace = (RelativeLayout) rootView.findViewById(R.id.pref_replace);
        pref_contact = (RelativeLayout) rootView.findViewById(R.id.pref_contact);
        pref_logout = (RelativeLayout) rootView.findViewById(R.id.pref_logout);

        pref_notification.setOnClickListener(this);
        pref_profile.setOnClickListener(this);
        pref_replace.setOnClickListener(this);
        pref_contact.setOnClickListener(this);
        pref_logout.setOnClickListener(this);

        pref_email = (RelativeLayout) rootView.findViewById(R.id.pref_email);
        pref_gender = (RelativeLayout) rootView.findViewById(R.id.pref_gender);
        pref_age = (RelativeLayout) rootView.findViewById(R.id.pref_age);
        pref_height = (RelativeLayout) rootView.findViewById(R.id.pref_height);
        pref_weight = (RelativeLayout) rootView.findViewById(R.id.pref_weight);
        pref_t_weight = (RelativeLayout) rootView.findViewById(R.id.pref_target_weight);
        pref_level = (RelativeLayout) rootView.findViewById(R.id.pref_activity_level);

        pref_email_value = (TextView) rootView.findViewById(R.id.pref_email_value);
        pref_gender_value = (TextView) rootView.findViewById(R.id.pref_gender_value);
        pref_age_value = (TextView) rootView.findViewById(R.id.pref_age_value);
        pref_height_value = (TextView) rootView.findViewById(R.id.pref_height_value);
        pref_weight_value = (TextView) rootView.findViewById(R.id.pref_weight_value);
        pref_t_weight_value = (TextView) rootView.findViewById(R.id.pref_target_weight_value);
        pref_level_value = (TextView) rootView.findViewById(R.id.pref_activity_level_value);

        // Every profile row shares this fragment as its click listener, and onClick tells them
        // apart by view id.
        pref_email.setOnClickListener(this);
        pref_gender.setOnClickListener(this);
        pref_age.setOnClickListener(this);
        pref_height.setOnClickListener(this);
        pref_weight.setOnClickListener(this);
        pref_t_weight.setOnClickListener(this);
        pref_level.setOnClickListener(this);

        // Posted rather than run directly, so the rows fill in after onCreateView returns, through
        // the same handler path that later saves use.
        uiHandler.sendEmptyMessage(RELOAD_PROFILE);

        return rootView;
    }

    /**
     * Hides the main list and shows the back button; goBackToMainProf undoes exactly these two
     * changes, so the two methods must stay paired.
     */
    private void goToProfilePage() {
        main_pref.setVisibility(View.GONE);
        left_button.setVisibility(View.VISIBLE);
    }

    private void goBackToMainProf() {
        main_pref.setVisibility(View.VISIBLE);
        left_button.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_button:
                goBackToMainProf();
                break;
            case R.id.pref_notifications:
                // The whole notification row acts as the switch's toggle.
                pref_notification_switch.toggle();
                break;
            case R.id.pref_user_profile:
                goToProfilePage();
                break;
            case R.id.pref_contact:
                startActivity(new Intent(getContext(), ContactActivity.class));
                break;
            case R.id.pref_email:
                // Email edit: a null result, or one that fails Utils.isValidEmail, posts
                // WRONG_INPUT and leaves the profile unchanged; otherwise the email is assigned
                // and saved.
                Utils.showEditTextDialog(getActivity(), R.string.input_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        new Utils.EditDialogInterface() {
                    @Override
                    public void onDialogEditEnded(String newEmail) {
                        if (newEmail == null || !Utils.isValidEmail(newEmail)) {
                            uiHandler.sendEmptyMessage(WRONG_INPUT);
                        } else {
                            // The profile is changed before the save starts, so curData holds the
                            // new value whether the save ends in onDataSaved or onDataSaveFailed;
                            // only success posts a redraw.
                            dataModel.curData.profile.email = newEmail;
                            // The callbacks only post codes, so they work from whichever thread
                            // the model calls them on.
                            dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                @Override
                                public void onDataSaved(UserData user) {
                                    uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                }

                                @Override
                                public void onDataSaveFailed() {
                                    uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                }
                            });
                        }
                    }
                });

                break;
            case R.id.pref_gender:
                // Gender picker: item index 0 sets isMale to true and any other index sets it to
                // false, so choosing the second entry (which = 1) stores false.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.pref_gender)
                        .setItems(R.array.gender, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dataModel.curData.profile.isMale = which == 0;
                                dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                    @Override
                                    public void onDataSaved(UserData user) {
                                        uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                    }

                                    @Override
                                    public void onDataSaveFailed() {
                                        uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                    }
                                });
                            }
                        });
                dialogBuilder.create().show();
                break;
            case R.id.pref_age:
                // Age edit: Integer.parseInt takes whole numbers only, so "30" stores 30, while
                // "30.5", an empty string or null throws and posts WRONG_INPUT before any save
                // starts.
                Utils.showEditTextDialog(getActivity(), R.string.input_age, InputType.TYPE_CLASS_NUMBER, new Utils.EditDialogInterface() {
                    @Override
                    public void onDialogEditEnded(String newAgeStr) {
                        try{
                            int age = Integer.parseInt(newAgeStr);
                            dataModel.curData.profile.age = age;
                            dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                @Override
                                public void onDataSaved(UserData user) {
                                    uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                }

                                @Override
                                public void onDataSaveFailed() {
                                    uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                }
                            });
                        }catch (Exception e){
                            uiHandler.sendEmptyMessage(WRONG_INPUT);
                        }
                    }
                });
                break;
            case R.id.pref_height:
                // Height edit: decimals are allowed, and Double.parseDouble turns "172.5" into
                // 172.5; an empty or null result throws, is caught, and posts WRONG_INPUT without
                // saving.
                Utils.showEditTextDialog(getActivity(), R.string.input_height, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        new Utils.EditDialogInterface() {
                    @Override
                    public void onDialogEditEnded(String newHeightStr) {
                        try{
                            double height = Double.parseDouble(newHeightStr);
                            dataModel.curData.profile.height = height;
                            dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                @Override
                                public void onDataSaved(UserData user) {
                                    uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                }

                                @Override
                                public void onDataSaveFailed() {
                                    uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                }
                            });
                        }catch (Exception e){
                            uiHandler.sendEmptyMessage(WRONG_INPUT);
                        }
                    }
                });
                break;
            case R.id.pref_weight:
                Utils.showEditTextDialog(getActivity(), R.string.input_weight, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        new Utils.EditDialogInterface() {
                    @Override
                    public void onDialogEditEnded(String newWeightStr) {
                        try{
                            // Same parse, assign and save path as height, writing weight; a parse
                            // failure skips the save.
                            double weight = Double.parseDouble(newWeightStr);
                            dataModel.curData.profile.weight = weight;
                            dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                @Override
                                public void onDataSaved(UserData user) {
                                    uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                }

                                @Override
                                public void onDataSaveFailed() {
                                    uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                }
                            });
                        }catch (Exception e){
                            uiHandler.sendEmptyMessage(WRONG_INPUT);
                        }
                    }
                });
                break;
            case R.id.pref_target_weight:
                Utils.showEditTextDialog(getActivity(), R.string.input_t_weight, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        new Utils.EditDialogInterface() {
                    @Override
                    public void onDialogEditEnded(String newTWeightStr) {
                        try{
                            // Same path again for target weight; only a value that parses reaches
                            // the profile.
                            double tWeight = Double.parseDouble(newTWeightStr);
                            dataModel.curData.profile.targetWeight = tWeight;
                            dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                @Override
                                public void onDataSaved(UserData user) {
                                    uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                }

                                @Override
                                public void onDataSaveFailed() {
                                    uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                }
                            });
                        }catch (Exception e){
                            uiHandler.sendEmptyMessage(WRONG_INPUT);
                        }
                    }
                });
                break;
            case R.id.pref_activity_level:
                // Activity level: the chosen item index is stored as activityType, so it stays a
                // valid index into R.array.activity_levels, which RELOAD_PROFILE uses to look up
                // the label; picking the third item stores 2.
                AlertDialog.Builder levelBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.activity_level)
                        .setItems(R.array.activity_levels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dataModel.curData.profile.activityType = which;
                                dataModel.saveProfile(new UserDataModel.UserDataSaveDelegate() {
                                    @Override
                                    public void onDataSaved(UserData user) {
                                        uiHandler.sendEmptyMessage(RELOAD_PROFILE);
                                    }

                                    @Override
                                    public void onDataSaveFailed() {
                                        uiHandler.sendEmptyMessage(DATABASE_ERROR);
                                    }
                                });
                            }
                        });
                levelBuilder.create().show();
                break;
            case R.id.pref_logout:
                // Signs out of Firebase and clears stored experiments first, then finishes the
                // host activity and opens the login screen.
                FirebaseAuth.getInstance().signOut();
                AppData.clearAllExperiments();
                getActivity().finish();
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
        }
    }

    /**
     * Handles each message code on the handler's Looper. The progress and error cases first drop
     * queued copies of their own code, so a burst of the same code becomes a single dialog.
     */
    private class UIHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // a save may answer after the user has left the settings
            if (getActivity() == null)
                return;
            switch (msg.what){
                case RELOAD_PROFILE:
                    // Reads the live profile: -1 marks an unset number and shows as blank, while
                    // the 0 that fromMap falls back to shows as "0".
                    UserProfile curProfile = dataModel.curData.profile;
                    pref_email_value.setText(curProfile.email == null ? "":curProfile.email);
                    // isMale defaults to false, so an untouched profile reads as female.
                    pref_gender_value.setText(curProfile.isMale ? getString(R.string.male):getString(R.string.female));
                    pref_age_value.setText(curProfile.age == -1 ? "":String.valueOf(curProfile.age));
                    pref_height_value.setText(curProfile.height == -1 ? "":String.valueOf(curProfile.height));
                    pref_weight_value.setText(curProfile.weight == -1 ? "":String.valueOf(curProfile.weight));
                    pref_t_weight_value.setText(curProfile.targetWeight == -1 ? "":String.valueOf(curProfile.targetWeight));
                    // activityType must be a valid index into the activity_levels array, or this
                    // lookup throws.
                    pref_level_value.setText(curProfile.targetWeight == -1 ? "":getResources().getStringArray(R.array.activity_levels)[curProfile.activityType]);
                    break;
                case SHOW_PROGRESS:
                    // Example: three SHOW_PROGRESS messages are posted at once, and the first one
                    // handled removes the other two, so only one dialog is created.
                    if(hasMessages(SHOW_PROGRESS)){
                        removeMessages(SHOW_PROGRESS);
                    }
                    // A new dialog each time, tied to the current activity and styled with
                    // R.style.ProgressStyle.
                    progressDialog = new ProgressDialog(getActivity(), R.style.ProgressStyle);
                    Utils.showProgressDialog(progressDialog);
                    break;
                case DISMISS_PROGRESS:
                    if(hasMessages(DISMISS_PROGRESS)){
                        removeMessages(DISMISS_PROGRESS);
                    }
                    // Hides whichever dialog progressDialog last held.
                    Utils.hideProgressDialog(progressDialog);
                    break;
                case DATABASE_ERROR:
                    // Collapses repeated save failures, for example from several quick edits, into
                    // one alert.
                    if(hasMessages(DATABASE_ERROR)){
                        removeMessages(DATABASE_ERROR);
                    }
                    // Title-only alert whose OK button has no listener, so tapping it just closes
                    // the dialog.
                    AlertDialog.Builder dbFailBuilder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.database_failure)
                            .setPositiveButton(android.R.string.ok, null);
                    dbFailBuilder.create().show();
                    break;
                case WRONG_INPUT:
                    // Same collapse as DATABASE_ERROR, applied to rejected input.
                    if(hasMessages(WRONG_INPUT)){
                        removeMessages(WRONG_INPUT);
                    }
                    AlertDialog.Builder wrongInputBuilder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.wrong_input)
                            .setPositiveButton(android.R.string.ok, null);
                    wrongInputBuilder.create().show();
                    break;
            }
        }
    }
}
