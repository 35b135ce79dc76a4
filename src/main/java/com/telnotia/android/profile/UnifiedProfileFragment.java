/*
 * Shows the user's channel profile header (logo, name, description and public key) and a bar of
 * summed post analytics. It lets the user edit the name and description inline and replace the
 * logo through a pick-then-crop flow. Below the header it hosts one child screen, chosen from the
 * bottom menu cards. onCreate registers the two result launchers, and onCreateView binds the views
 * and builds the Profile and file-handler helpers before any listener or refresh uses them. A
 * picked image goes to a crop activity chosen by API level, and the crop result is copied into
 * internal storage, renamed after its checksum, recorded in Profile and shown again through
 * updateProfileView.
 */
package com.telnotia.android.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.adm.data.ContSyncData;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.ContSyncStore;
import com.telnotia.android.post.Post;
import com.telnotia.android.profile.components.ProfileNotificationFragment;
import com.telnotia.android.profile.components.ProfilePostSettingFragment;
import com.telnotia.android.profile.components.ProfilePostTestFragment;
import com.telnotia.android.profile.components.ProfilePostsGalleryFragment;
import com.telnotia.android.profile.components.ProfileStatsFragment;
import com.telnotia.android.ui.AnalyticsUI;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.KeyboardUtil;
import com.telnotia.android.videoEditor.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Profile screen fragment; every field below is filled in onCreateView or onCreate, so listeners
 * and callbacks assume those have already run.
 */
public class UnifiedProfileFragment extends Fragment{

    /**
     * Cached copies of the stored profile values, refreshed by fetchProfileInfo on every
     * updateProfileView call; profileImage holds a file name inside the profile directory, not a
     * path.
     */
    String profileImage;
    String profileChannelName;
    String profileChannelDescription;
    String profilePubK;
    /**
     * Child screens are created lazily by load_fragment_view and kept here, so switching back to a
     * tab reuses the same instance rather than building a new one.
     */
    Fragment profileGaleryFragment;
    Fragment profileSettingFragment;
    Fragment profileStatsFragment;
    Fragment profileNotificationFragment;
    Fragment profileTestFragment;
    ImageView profileImageView;
    TextView profileChannelNameView;
    TextView profileChannelDescriptionView;
    /**
     * Each edit field is shown only while its matching text view is hidden; the click handlers
     * swap the two.
     */
    EditText profileChannelNameEditView;
    EditText profileChannelDescriptionEditView;
    TextView profilePubKView;
    EditText profilePubKEditView;
    TextView profilePrvKView;
    EditText profilePrvKEditView;
    Button profileActivityBtn;
    Context context;
    /**
     * All reads and writes of channel name, description, logo name and public key go through this
     * helper.
     */
    Profile profile;
    InternalFileHandler ifh;

    //Menu COntrol
    CardView UPrVTopCard;
    CardView UprVCloseTopCard;
    CardView UPrVProfileBtn;
    CardView UPrVSettingBtn;
    CardView UPrVTestBtn;
    CardView UPrVNotificationBtn;
    ImageView UprVCloseTopImg;
    FrameLayout UPrFFragmentContainer;

    //Image Crop and Save
    ActivityResultLauncher<Intent> launcherForResultPickImage;
    ActivityResultLauncher<Intent> launcherForResultCropImage;
    /**
     * Output target handed to the crop activity; the crop callback reads the URI from the result
     * data into a local of the same name instead of this field.
     */
    public Uri croppedImageUri;

    /**
     * Container whose only child is the analytics bar; updateProfileView replaces that child on
     * each call.
     */
    LinearLayout chAnBar;

    private static final int PICK_IMAGE_REQUEST = 133;
    private static final int CROP_IMAGE_REQUEST = 134;
    private static String TAG="UPF";

    public UnifiedProfileFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActivityResult();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_unified_profile, container, false);

        // The context, Profile and InternalFileHandler are created per view, before
        // updateProfileView, which needs all three.
        context=requireContext();
        profile=new Profile(this.context);
        ifh=new InternalFileHandler(context);

        profileImageView=view.findViewById(R.id.UIFprofileChannelLogoImageViewID);
        profileChannelNameView=view.findViewById(R.id.UIFprofileChannelNameID);
        profileChannelDescriptionView=view.findViewById(R.id.UIFprofileChannelDescriptionID);
        profilePrvKView=view.findViewById(R.id.UIFprofilePrvkID);
        profilePubKView=view.findViewById(R.id.UIFprofilePubkID);

        profileChannelNameEditView=view.findViewById(R.id.UIFprofileChannelNameEditID);
        profileChannelDescriptionEditView=view.findViewById(R.id.UIFprofileChannelDescriptionEditID);

        chAnBar=view.findViewById(R.id.UPFchAnBar);

        UPrFFragmentContainer=view.findViewById(R.id.UPrFFragmentContainer);
        UPrVTopCard =view.findViewById(R.id.UPrVTopCard);
        UprVCloseTopCard =view.findViewById(R.id.UprVCloseTopCard);
        UprVCloseTopImg =view.findViewById(R.id.UprVCloseTopImg);
        UPrVProfileBtn =view.findViewById(R.id.UPrVLB3);
        UPrVSettingBtn =view.findViewById(R.id.UPrVLB5);
        UPrVTestBtn=view.findViewById(R.id.UPrVLB6);
        UPrVNotificationBtn =view.findViewById(R.id.UPrVLB7);

        // Must follow the findViewById calls, because it writes into the header views and chAnBar.
        updateProfileView();

        handleEditChannelName();
        handleEditChannelDescription();
        handleEditChannelLogo();
        handleCloseBtn();
        handleBottomMenuButton();
        // Opens on the gallery tab, which is also the only tab that shows the top profile card.
        load_fragment_view(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"on destroy view");
        // Removes this fragment through the activity's support fragment manager when its view is
        // torn down, so the host is expected to have added it there.
        FragmentManager fragmentManager =  requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();  // Allow commit even after the state has been saved
    }
    /**
     * Menu card to code mapping: profile 0, settings 1, test 3, notifications 4; code 2 (stats)
     * has no button here.
     */
    private void handleBottomMenuButton() {
        //click listener for menu
        UPrVProfileBtn.setOnClickListener(
                (View v)->{
                    load_fragment_view(0);
                }
        );
        UPrVSettingBtn.setOnClickListener(
                (View v)->{
                    load_fragment_view(1);
                }
        );
        UPrVTestBtn.setOnClickListener(
                (View v)->{
                    load_fragment_view(3);
                }
        );
        UPrVNotificationBtn.setOnClickListener(
                (View v)->{
                    load_fragment_view(4);
                }
        );
    }

    private void handleCloseBtn() {
        // Both the close card and its image only hide the top card; load_fragment_view(0) shows it
        // again.
        UprVCloseTopCard.setOnClickListener(
                (View v)->{
                    showProfileCard(false);
                }
        );
        UprVCloseTopImg.setOnClickListener(
                (View v)->{
                    showProfileCard(false);
                }
        );
    }

    /**
     * A missing card is only logged; GONE also frees its layout space, so the child container
     * moves up.
     */
    private void showProfileCard(boolean onOff) {
        if (null == UPrVTopCard) Log.d(TAG,"UPrVTopCard is null");
        if(null!=UPrVTopCard) {
            if (onOff)
                UPrVTopCard.setVisibility(View.VISIBLE);
            else
                UPrVTopCard.setVisibility(View.GONE);
        }
    }


    /*--------------------------------------
     * ---Edit Channel Name or Description---
    --------------------------------------*/
    private void handleEditChannelName() {
        // Start in display mode; a tap on the name copies its current text into the edit field and
        // switches to edit mode with the keyboard open.
        profileChannelNameView.setVisibility(View.VISIBLE);
        profileChannelNameEditView.setVisibility(View.GONE);
        profileChannelNameView.setOnClickListener(
                (View v)->{
                    profileChannelNameEditView.setText(profileChannelNameView.getText());
                    profileChannelNameView.setVisibility(View.GONE);
                    profileChannelNameEditView.setVisibility(View.VISIBLE);
                    profileChannelNameEditView.requestFocus();
                    KeyboardUtil.openKeyboard(v,profileChannelNameEditView);
                }
        );
        // Saving is triggered by tapping the edit field again, not by an IME action. Success is
        // decided by comparing the returned message with the successfully_saved string. On success
        // the view updates and the keyboard closes; any other message is shown as a long toast,
        // and the field stays in edit mode.
        profileChannelNameEditView.setOnClickListener(
                (View v)->{
                    String newName=profileChannelNameEditView.getText().toString();
                    Log.d(TAG,"eddited channel name:"+newName);
                    String msg=profile.setChannelName(newName);
                    Log.d(TAG,"eddited channel name:msg:"+msg);
                    if(msg.equals(context.getString(R.string.successfully_saved))){
                        profileChannelNameView.setText(newName);
                        profileChannelNameView.setVisibility(View.VISIBLE);
                        profileChannelNameEditView.setVisibility(View.GONE);
                        KeyboardUtil.closeKeyboard(v);
                        // Display a message to the user
                        Toast.makeText(context,context.getString(R.string.older_posts_show_old), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Same display/edit toggle and save-on-second-tap pattern as the channel name, applied to the
     * description through Profile.setChannelDescription.
     */
    private void handleEditChannelDescription() {
        profileChannelDescriptionView.setVisibility(View.VISIBLE);
        profileChannelDescriptionEditView.setVisibility(View.GONE);
        profileChannelDescriptionView.setOnClickListener(
                (View v)->{
                    profileChannelDescriptionEditView.setText(profileChannelDescriptionView.getText());
                    profileChannelDescriptionView.setVisibility(View.GONE);
                    profileChannelDescriptionEditView.setVisibility(View.VISIBLE);
                    profileChannelDescriptionEditView.requestFocus();
                    KeyboardUtil.openKeyboard(v,profileChannelDescriptionEditView);
                }
        );
        profileChannelDescriptionEditView.setOnClickListener(
                (View v)->{
                    String newDesc=profileChannelDescriptionEditView.getText().toString();
                    Log.d(TAG,"eddited channel desc:"+newDesc);
                    String msg=profile.setChannelDescription(newDesc);
                    Log.d(TAG,"eddited channel desc:msg:"+msg);
                    if(msg.equals(context.getString(R.string.successfully_saved))){
                        profileChannelDescriptionView.setText(newDesc);
                        profileChannelDescriptionView.setVisibility(View.VISIBLE);
                        profileChannelDescriptionEditView.setVisibility(View.GONE);
                        // Display a message to the user
                        KeyboardUtil.closeKeyboard(v);
                        Toast.makeText(context,context.getString(R.string.older_posts_show_old), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }


    /*--------------------------------------
     * ---Edit Image Save Picture---
     --------------------------------------*/
    private void handleEditChannelLogo() {
        profileImageView.setOnClickListener(
                (View v)->{
                    pickImage();
                }
        );
    }

    // Register ActivityResultLauncher for picking an image
    // Register ActivityResultLauncher for cropping an image
    private void registerActivityResult() {
        // Pick callback: it acts only on RESULT_OK with a non-null data URI, and then routes to
        // one of two crop starters by API level.
        launcherForResultPickImage = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri != null) {
                            // Check Android version and apply different cropping logic
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                                Log.d(TAG, "starting crop activity for 33 or less");
                                startCropActivity(selectedImageUri);
                            } else {
                                Log.d(TAG, "starting crop activity for 33+");
                                startCropActivity33Plus(selectedImageUri);
                            }
                        } else {
                            Log.d(TAG, "NULL selectedImageUri");
                        }
                    } else {
                        Log.d(TAG, "pick result not ok");
                    }
                }
        );

        // Crop callback: on RESULT_OK with a data URI, the image is persisted as the logo; other
        // outcomes are only logged, and the old logo stays.
        launcherForResultCropImage = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent croppedIntent = result.getData();
                        Log.d(TAG, "Cropped Image");
                        // The saved image is whatever URI the crop activity returns, not the
                        // EXTRA_OUTPUT URI put in the request.
                        if (croppedIntent.getData() != null) {
                            Log.d(TAG, "data is not null");
                            // Get the cropped image URI from the result
                            Uri croppedImageUri = croppedIntent.getData();
                            // Save the cropped image as the channel logo
                            saveCroppedImage(croppedImageUri);
                            buildCropResultIntent(croppedImageUri);
                        } else {
                            Log.d(TAG, "data is null");
                        }
                    } else {
                        Log.d(TAG, "crop result not ok"+result.getResultCode());
                    }
                }
        );
    }

    /**
     * Copies the image to internal storage/profile/channel_logo.jpg, then renames it to its
     * Base64x SHA-256 checksum plus .jpg. The same image content therefore always maps to the same
     * file name. If the copy fails, nothing in Profile changes and a failure toast is shown.
     */
    private void saveCroppedImage(Uri croppedImageUri) {
        Log.d(TAG,"before saving to internal storage");
        //Save first temporary
        if(FileUtils.saveFileFromUriToInternalStorage(context,croppedImageUri,"profile","channel_logo.jpg")){

            File profileDir = new File(ifh.internalStorageDir, "profile");
            File croppedFile = new File(profileDir, "channel_logo.jpg");

            //make it a checksum with sha256checksumcalculation
            String checksumBase64x="channel_logo.jpg-SHA256-hash";
            try {
                checksumBase64x=ChecksumCalculator.calculateChecksumFileBase64x(croppedFile,"SHA-256");
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG,"error while saving the image: no such algorithm");
            } catch (IOException e) {
                Log.e(TAG,"error while saving the image:IO exception");
            }
            checksumBase64x+=".jpg";   //the logo is always stored as jpg
            //Rename with the check sum
            File checksumFile = new File(profileDir,checksumBase64x);
            // The rename stays inside the profile directory, so only the file name changes.
            croppedFile.renameTo(checksumFile);
            //Store the new file name in the profile
            profile.setChannelLogoFileName(checksumBase64x);
            updateProfileView();
            Toast.makeText(context,context.getString(R.string.successfully_saved), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,context.getString(R.string.image_save_failed), Toast.LENGTH_SHORT).show();
        }

    }


    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        launcherForResultPickImage.launch(intent);
    }

    /*
    * Cropping Activity start Activity Result
    * **/
    private void startCropActivity33Plus(Uri selectedImageUri) {
        // Asks for a 256x256 square crop with scaling. The output goes to a new, empty MediaStore
        // image row, whose URI is stored in croppedImageUri.
        Intent cropImageIntent = new Intent("com.android.camera.action.CROP");
        cropImageIntent.setDataAndType(selectedImageUri, "image/*");
        cropImageIntent.putExtra("outputX", 256);
        cropImageIntent.putExtra("outputY", 256);
        cropImageIntent.putExtra("aspectX", 1);
        cropImageIntent.putExtra("aspectY", 1);
        cropImageIntent.putExtra("scale", true);
        cropImageIntent.putExtra("return-data", true);
        ContentValues values = new ContentValues();
        // Inserting empty ContentValues creates a blank external image entry that the crop
        // activity can write into.
        croppedImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cropImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImageUri);
        launcherForResultCropImage.launch(cropImageIntent);
        Log.d(TAG, "after cropped image intent");
    }

    private void startCropActivity(Uri imageUri) {

        Intent cropImageIntent = new Intent("com.android.camera.action.CROP");
        cropImageIntent.setDataAndType(imageUri, "image/*");

        // Set the width and height for the crop box
        cropImageIntent.putExtra("outputX", 256);
        cropImageIntent.putExtra("outputY", 256);
        cropImageIntent.putExtra("aspectX", 1);
        cropImageIntent.putExtra("aspectY", 1);

        // Enable scaling for the cropped image
        cropImageIntent.putExtra("scale", true);

        // Return data (cropped image) as a result
        cropImageIntent.putExtra("return-data", true);

        // Create a URI to store the cropped image
        File croppedImageFile = new File(context.getExternalCacheDir(), "cropped_image.jpg");
        croppedImageUri = Uri.fromFile(croppedImageFile);

        // Set the output URI for the cropped image
        cropImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImageUri);

        // Launch the cropping activity
        launcherForResultCropImage.launch(cropImageIntent);
        Log.d(TAG, "after cropped image intent");
    }

    // Builds a result intent holding the cropped image uri; it is not delivered anywhere
    private void buildCropResultIntent(Uri croppedImageUri) {
        // The intent is built locally and then dropped, so the call has no effect outside this
        // method.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("croppedUri", croppedImageUri.toString());
    }

    /*--------------------------------------
     * ---Fetch Profile---
     --------------------------------------*/
    private void fetchProfileInfo() {
        // Pulls the current values from Profile; the public key bytes are shown as Base64x text.
        profileImage=profile.getChannelLogoFileName();
        profileChannelName=profile.getChannelName();
        profileChannelDescription =profile.getChannelDescription();
        profilePubK= CryptoUtils.byteArrayToBase64x(profile.getPublicFromStorage());
    }
    /**
     * Re-reads the profile, fills the header views and replaces the analytics bar with one built
     * from the current ContSyncStore counts.
     */
    private void updateProfileView() {
        // Re-reads from Profile first, so the header reflects the latest saves, including a logo
        // just renamed by saveCroppedImage.
        fetchProfileInfo();
        //load image and set
        if(!profileImage.equals("")){
            Bitmap profileLogo=BitmapFactory.decodeFile(ifh.getFullPath(ifh.DIR_PROFILE,profileImage));
            if(null!= profileLogo)
                profileImageView.setImageBitmap(profileLogo);
        }
        // Each text view is only overwritten when the stored value is non-empty, so the layout's
        // default text remains otherwise.
        if(!profileChannelName.equals(""))
            profileChannelNameView.setText(profileChannelName);
        if(!profileChannelDescription.equals(""))
            profileChannelDescriptionView.setText(profileChannelDescription);
        if(!profilePubK.equals(""))
            profilePubKView.setText(profilePubK);

        //Update chAnBar
        //create analytics bar
        List<String> undeletedPosts=new Post(context).getMyUndeletedPost();
        ContSyncStore contSyncStore=ContSyncStore.getInstance();
        // Views, likes, dislikes and watch time are summed, but favCnt keeps the maximum. For
        // example, two posts with (views 10, fav 3) and (views 20, fav 5) give viewCnt 30 and
        // favCnt 5.
        long favCnt=0l,viewCnt=0l,likeCnt=0l,dislikeCnt=0l,watchTimeMs=0l;
        for(String postId:undeletedPosts){
            if(null!=contSyncStore.get(postId)) {
                ContSyncData contSyncData = contSyncStore.get(postId);
                viewCnt += contSyncData.viewCnt;
                if(favCnt< contSyncData.favCnt)    //this means by doing this we are only storing maxFav out of all posts
                    favCnt= contSyncData.favCnt;
                likeCnt+= contSyncData.likeCnt;
                dislikeCnt+= contSyncData.dislikeCnt;
                watchTimeMs+= contSyncData.watchTimeMs;
            }
        }
        LinearLayout analyticsbar= AnalyticsUI.createAnalyticsBar(this.context,favCnt,likeCnt,dislikeCnt,viewCnt,watchTimeMs);
        // Clearing first keeps repeated refreshes from stacking several bars in the container.
        if(null!=chAnBar) {
            chAnBar.removeAllViews();
            chAnBar.addView(analyticsbar);
        }

    }

    /*-----------------------------
    * UP fragment load
    * 0 gallery, 1 settings, 2 stats, 3 test, 4 notifications
     -------------------------------*/
    private  void load_fragment_view(int code){
        Log.d(TAG,"fragment "+code);
        Fragment fragment=null;
        boolean showTopCard=false;
        // The child fragment manager nests the tab screens inside this fragment, so they go away
        // with it.
        FragmentManager fragmentManager = getChildFragmentManager();
        if(code==0){
            if(profileGaleryFragment==null)profileGaleryFragment=new ProfilePostsGalleryFragment();
            fragment=profileGaleryFragment;
            showTopCard=true;
        }else if(code==1){
            if(profileSettingFragment==null)profileSettingFragment=new ProfilePostSettingFragment();
            fragment=profileSettingFragment;
        }else if(code==2){
            if(profileStatsFragment==null)profileStatsFragment=new ProfileStatsFragment();
            fragment=profileStatsFragment;
        }else if(code==3){
            if(profileTestFragment==null)profileTestFragment=new ProfilePostTestFragment();
            fragment=profileTestFragment;
        }else if(code==4){
            if(profileNotificationFragment==null)profileNotificationFragment=new ProfileNotificationFragment();
            fragment= profileNotificationFragment;
        }
        if(fragment!=null){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replace the current layout with the selected fragment
            fragmentTransaction.replace(R.id.UPrFFragmentContainer, fragment);
            fragmentTransaction.commit();
            // The top card is toggled right away, while the committed transaction runs later, on
            // the main thread.
            showProfileCard(showTopCard);
        }
    }

}
