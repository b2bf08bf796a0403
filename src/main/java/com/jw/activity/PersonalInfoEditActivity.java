/*
 * Lets a courier edit their name, ID number, head portrait and the front and back ID-card photos,
 * then submits them to the server. Each image goes through the same chain: a shoot button sets
 * photoSelectFlag and opens a camera or gallery menu. The camera writes to a fixed working file,
 * or the gallery hands back a URI. onActivityResult sends that into ClipImageActivity for
 * cropping, and the cropped result is saved to a randomly named file and shown. submitUpdate
 * validates the text fields and posts them with any saved image paths. The response is routed
 * through the Handler field, which updates the screen or closes it.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.bean.PersonalInfoBean;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.IdCard;
import com.jw.util.LogUtil;
import com.jw.util.SpUtil;
import com.jw.util.StringWidthWeightRandom;
import com.jw.util.Utils;
import com.jw.widget.PopUpWindow;
import com.jw.widget.TImageView;
import com.jw.widget.XEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoEditActivity extends Activity
{
    private Context mContext;
    
    private TextView mTitle;
    
    private ImageView mBack;
    
    private Button mSubmitBtn;
    
    private XEditText mName, mCard;
    
    private TextView mReason, mNameTip, mCardTip;
    
    private TImageView mCardObverse, mCardBack, mPhoto;
    
    private ImageButton shootPhoto, shootIdPositive, shootIdReverse;
    
    private PersonalInfoBean personalInfo = new PersonalInfoBean();
    
    /**
     * file is the per-phone working folder. fPhoto, fIDZ and fIDF are fixed-name scratch files
     * that the camera and cropper write to, and they are deleted after use. The *Saved files hold
     * the final cropped images that are uploaded, and onDestroy deletes them.
     */
    private File file, fPhoto, fIDZ, fIDF, fPhotoSaved, fIDZSaved, fIDFSaved;
    
    private PopUpWindow popWindow;
    
    private Dialog mDialog;
    
    private TImageView civ;
    
    private Bitmap photo;
    
    /**
     * Which image the enlarge popup shows: 1 is the head portrait, 2 the ID front, 3 the ID back.
     * The same numbering is used by photoSelectFlag.
     */
    private int imgSelectFlag = 0;
    
    /**
     * The three request codes must stay distinct because onActivityResult tells camera, gallery
     * and crop results apart by them alone.
     */
    private final int MEDIA_CAMERA_REQUEST_CODE = 203949;
    
    private final int MEDIA_IMAGE_REQUEST_CODE = 203948;
    
    private final int MEDIA_CROP_REQUEST_CODE = 203947;
    
    /**
     * Static, so it keeps its value across activity instances in the same process, unlike the
     * instance fields. onActivityResult reads it to know which of the three images a result
     * belongs to.
     */
    public static int photoSelectFlag = 0;
    
    private String photoName = "photo.jpg", idCardZName = "idCardZ.jpg", idCardFName = "idCardF.jpg";
    
    /**
     * Null until a capture or pick first starts for that image. After that the name is reused, so
     * retaking an image overwrites the same saved file rather than creating a new one.
     */
    private String photoNameSaved, idCardZNameSaved, idCardFNameSaved;
    
    /**
     * Server image URLs. lookPhoto falls back to these when no local saved copy exists yet.
     */
    private String photoUrl, cardObUrl, cardBackUrl;
    
    private ListView lv;
    
    /**
     * Kept in fields rather than locals because the response callback passes the same cmdCode,
     * visitTime and resultKey to parseResponseResult to check the reply.
     */
    private String cmdCode, resultKey;
    
    private long visitTime;
    
    private String phone;
    
    /**
     * Preferences scoped to the current phone number; they hold the "flag" value mixed into image
     * URLs and a "name" fallback.
     */
    private SharedPreferences sp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_info_edit);
        XApplication.instance.addActivity(this);
        this.mContext = this;
        
        // The phone number defaults to an empty string, in which case every file below lives
        // directly in the base folder shared by all users.
        this.phone = this.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getString("PHONE_NUMBER", "");
        this.file = new File("mnt/sdcard/zxdpsy/" + this.phone);
        if (!this.file.exists())
        {
            this.file.mkdirs();
        }
        // Only File objects are created here; nothing is written until the camera or cropper
        // targets these paths.
        this.fPhoto = new File(this.file.getAbsolutePath() + "/" + this.photoName);
        this.fIDZ = new File(this.file.getAbsolutePath() + "/" + this.idCardZName);
        this.fIDF = new File(this.file.getAbsolutePath() + "/" + this.idCardFName);
        
        // initView needs the file fields above, because getPersonalInfo and the image flows build
        // paths from them.
        this.initView();
    }
    
    private void initView()
    {
        this.mBack = (ImageView)this.findViewById(R.id.personal_header).findViewById(R.id.iv_header_left);
        this.mTitle = (TextView)this.findViewById(R.id.personal_header).findViewById(R.id.tv_header_title);
        this.mReason = (TextView)this.findViewById(R.id.tv_fail_reason);
        this.mNameTip = (TextView)this.findViewById(R.id.tv_name_tip);
        this.mCardTip = (TextView)this.findViewById(R.id.tv_card_tip);
        this.mName = (XEditText)this.findViewById(R.id.et_real_name);
        this.mCard = (XEditText)this.findViewById(R.id.et_card_number);
        this.mCardObverse = (TImageView)this.findViewById(R.id.iv_card_zm);
        this.mCardBack = (TImageView)this.findViewById(R.id.iv_card_fm);
        this.mPhoto = (TImageView)this.findViewById(R.id.iv_photo);
        this.shootPhoto = (ImageButton)this.findViewById(R.id.iv_shooting);
        this.shootIdPositive = (ImageButton)this.findViewById(R.id.iv_shooting_card_zm);
        this.shootIdReverse = (ImageButton)this.findViewById(R.id.iv_shooting_card_fm);
        this.mSubmitBtn = (Button)this.findViewById(R.id.bt_submit);
        
        this.mTitle.setText(this.getString(R.string.personal_info));
        this.mBack.setImageResource(R.drawable.close_actionbar_n);
        
        ((View)this.mBack.getParent()).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        this.mSubmitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitUpdate();
            }
        });
        
        // Tapping one of the image views opens an enlarged preview. The separate shoot buttons
        // below open the capture menu instead.
        this.mCardObverse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imgSelectFlag = 2;
                lookPhoto(imgSelectFlag);
            }
        });
        
        this.mCardBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imgSelectFlag = 3;
                lookPhoto(imgSelectFlag);
            }
        });
        
        this.mPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imgSelectFlag = 1;
                lookPhoto(imgSelectFlag);
            }
        });
        
        this.shootPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                photoSelectFlag = 1;
                getPhoto(photoSelectFlag);
            }
        });
        
        this.shootIdPositive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                photoSelectFlag = 2;
                getPhoto(photoSelectFlag);
            }
        });
        
        this.shootIdReverse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                photoSelectFlag = 3;
                getPhoto(photoSelectFlag);
            }
        });
        
        // Opened here rather than in onCreate because it depends on phone, which onCreate sets
        // first.
        this.sp = SpUtil.getSharePerference(this.phone, this.mContext);
        
        this.getPersonalInfo();
    }
    
    /**
     * Fills the form from the static Constant fields rather than from a network call. A successful
     * submit overwrites those fields, so the next time this screen opens it shows the submitted
     * values.
     */
    private void getPersonalInfo()
    {
        
        this.photoUrl = "http://courier.example:8081/phone/psy/headPortrait.htm?courierId="
            + Constant.HEADPORTRAIT_URL;
        this.mPhoto.setImageUrl(this.photoUrl);
        
        this.cardObUrl = "http://courier.example:8081/phone/psy/idPic1.htm?courierId=" + Constant.IDPIC1_URL;
        this.mCardObverse.setImageUrl(this.cardObUrl);
        this.cardBackUrl = "http://courier.example:8081/phone/psy/idPic2.htm?courierId=" + Constant.IDPIC2_URL;
        this.mCardBack.setImageUrl(this.cardBackUrl);
        this.mName.setText(Constant.COURIER_NAME);
        String cardNum = Constant.ID_NUMBER;
        this.mCard.setText(cardNum);
        this.mReason.setText(Constant.REASON);
    }
    
    /**
     * Shows the chosen image full-width in a popup, preferring the locally saved crop over the
     * server copy. That way a freshly captured but not yet submitted image is what the user sees.
     */
    private void lookPhoto(int flag)
    {
        View viewShoot = LayoutInflater.from(this.mContext).inflate(R.layout.popwindow_look_pic, null);
        this.popWindow = new PopUpWindow(viewShoot);
        this.popWindow.setAnimationStyle(R.style.AnimationLookPicPopUpWindow);
        this.civ = (TImageView)viewShoot.findViewById(R.id.iv);
        
        @SuppressWarnings("deprecation")
        int w = this.getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.civ.getLayoutParams();
        // Leaves a 20-pixel margin per side. For example, on a 1080-pixel-wide display the image
        // is 1040 wide.
        lp.width = w - 40;
        
        View tempView = null;
        
        switch (flag)
        {
            case 1:
                tempView = this.shootPhoto;
                // The null and empty checks short-circuit before fPhotoSaved is touched, which
                // stays null until a name has been assigned.
                if (this.photoNameSaved != null && !this.photoNameSaved.equals("") && this.fPhotoSaved.exists())
                {
                    this.civ.setImageBitmap(BitmapFactory.decodeFile(this.fPhotoSaved.getAbsolutePath()));
                }
                else
                {
                    this.civ.setImageUrl(this.photoUrl);
                }
                // The portrait preview is square, so a 1040-wide image is 1040 tall.
                lp.height = lp.width;
                this.civ.setLayoutParams(lp);
                this.civ.invalidate();
                break;
            
            case 2:
                tempView = this.shootIdPositive;
                if (this.idCardZNameSaved != null && !this.idCardZNameSaved.equals("") && this.fIDZSaved.exists())
                {
                    this.civ.setImageBitmap(BitmapFactory.decodeFile(this.fIDZSaved.getAbsolutePath()));
                }
                else
                {
                    this.civ.setImageUrl(this.cardObUrl);
                }
                // ID cards are shown at 5:3, matching the crop ratio requested from
                // ClipImageActivity. A 1040-wide preview gets 1040 * 3 / 5 = 624 pixels of height,
                // using integer division.
                lp.height = lp.width * 3 / 5;
                this.civ.setLayoutParams(lp);
                this.civ.invalidate();
                break;
            case 3:
                tempView = this.shootIdReverse;
                if (this.idCardFNameSaved != null && !this.idCardFNameSaved.equals("") && this.fIDFSaved.exists())
                {
                    this.civ.setImageBitmap(BitmapFactory.decodeFile(this.fIDFSaved.getAbsolutePath()));
                }
                else
                {
                    this.civ.setImageUrl(this.cardBackUrl);
                }
                lp.height = lp.width * 3 / 5;
                this.civ.setLayoutParams(lp);
                this.civ.invalidate();
                break;
        }
        // tempView is the shoot button matching the flag and is used as the popup anchor. Callers
        // only pass 1 to 3, so it is never left null.
        Utils.hideInputMethod(this.mContext, tempView);
        
        try
        {
            // Blocks the calling UI thread for 100 ms between hiding the input method and showing
            // the popup.
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        this.popWindow.showPopupWindow(tempView,
            Gravity.BOTTOM,
            0,
            0,
            PopUpWindow.ShowType.SHOW_AT_LOCATION);
        
    }
    
    /**
     * Opens a bottom list of image sources built from R.array.get_photo. Position 0 starts the
     * camera and any other row starts the gallery. The choice is routed back through
     * onActivityResult using photoSelectFlag.
     */
    private void getPhoto(int flag)
    {
        View viewShoot = LayoutInflater.from(this.mContext).inflate(R.layout.popwindow_list, null);
        this.popWindow = new PopUpWindow(viewShoot);
        this.popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
        
        this.lv = (ListView)viewShoot.findViewById(R.id.lv);
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                
                popWindow.dismiss();
                
                if (position == 0)// 拍摄
                {
                    // The camera writes straight into the fixed working file through EXTRA_OUTPUT.
                    // The saved-file name is fixed before the camera starts, so the later crop
                    // result already has a destination.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    StringWidthWeightRandom random =
                        new StringWidthWeightRandom(new char[] {
                            'A', 'B', 'C', 'D', 'E', 'F', 'G' });
                    Uri uri = null;
                    switch (PersonalInfoEditActivity.photoSelectFlag)
                    {
                        case 1:
                            // A random name is made only once per image slot, from
                            // getNextString(6) over the letters A to G plus ".jpg". Later captures
                            // reuse it.
                            if (photoNameSaved == null
                                || photoNameSaved.equals(""))
                            {
                                
                                photoNameSaved = random.getNextString(6) + ".jpg";
                                fPhotoSaved =
                                    new File(file.getAbsolutePath()
                                        + "/"
                                        + photoNameSaved);
                            }
                            uri = Uri.fromFile(fPhoto);
                            break;
                        case 2:
                            if (idCardZNameSaved == null
                                || idCardZNameSaved.equals(""))
                            {
                                idCardZNameSaved = random.getNextString(6) + ".jpg";
                                fIDZSaved =
                                    new File(file.getAbsolutePath()
                                        + "/"
                                        + idCardZNameSaved);
                            }
                            uri = Uri.fromFile(fIDZ);
                            break;
                        
                        case 3:
                            if (idCardFNameSaved == null
                                || idCardFNameSaved.equals(""))
                            {
                                idCardFNameSaved = random.getNextString(6) + ".jpg";
                                
                                fIDFSaved =
                                    new File(file.getAbsolutePath()
                                        + "/"
                                        + idCardFNameSaved);
                            }
                            uri = Uri.fromFile(fIDF);
                            break;
                    }
                    // uri stays null only if photoSelectFlag is outside 1 to 3, which the shoot
                    // buttons never set.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent,
                        MEDIA_CAMERA_REQUEST_CODE);
                    
                }
                else
                {// 相册
                    // The gallery returns a content URI in the result data rather than writing to
                    // the working file. onActivityResult then resolves it to a path for the
                    // cropper.
                    Intent getImageFromGalleryIntent =
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImageFromGalleryIntent,
                        MEDIA_IMAGE_REQUEST_CODE);
                }
                
            }
        });
        // The adapter is set after the click listener, and the popup is shown only at the end,
        // once the list is fully wired.
        this.lv.setAdapter(ArrayAdapter.createFromResource(this,
            R.array.get_photo,
            R.layout.list_province_adapter_item));
        
        View tempView = null;
        // Chooses the anchor view for the popup the same way lookPhoto does.
        switch (flag)
        {
            case 1:
                tempView = this.shootPhoto;
                break;
            case 2:
                tempView = this.shootIdPositive;
                break;
            case 3:
                tempView = this.shootIdReverse;
                break;
        }
        Utils.hideInputMethod(this.mContext, tempView);
        
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        this.popWindow.showPopupWindow(tempView,
            Gravity.BOTTOM,
            0,
            0,
            PopUpWindow.ShowType.SHOW_AT_LOCATION);
        
    }
    
    /**
     * A three-step state machine. A camera or gallery result launches ClipImageActivity with
     * MEDIA_CROP_REQUEST_CODE, and that crop result lands back here. The crop branch then decodes
     * the working file, saves it under the random name, deletes the working file and updates the
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed step, including a cancelled crop, falls to the else branch. That
        // branch removes all three working files regardless of which image was in progress.
        if (resultCode == Activity.RESULT_OK)
        {
            // The name checks in each branch repeat the ones in getPhoto, so a saved file exists
            // even if this flow began somewhere that did not assign one.
            if (requestCode == this.MEDIA_CROP_REQUEST_CODE)
            {
                StringWidthWeightRandom random = new StringWidthWeightRandom(new char[] {
                    'A', 'B', 'C', 'D', 'E', 'F', 'G' });
                
                switch (photoSelectFlag)
                {
                    case 1:
                        if (this.photoNameSaved == null || this.photoNameSaved.equals(""))
                        {
                            this.photoNameSaved = random.getNextString(6) + ".jpg";
                            this.fPhotoSaved = new File(this.file.getAbsolutePath() + "/" + this.photoNameSaved);
                        }
                        // Decodes the cropped image sampled to the target view's layout size, so
                        // the bitmap kept in memory is roughly as large as it is displayed.
                        this.photo =
                            Utils.decodeSampledBitmapFromFile(this.fPhoto.getAbsolutePath(),
                                this.mPhoto.getLayoutParams().width,
                                this.mPhoto.getLayoutParams().height);
                        // Writes the bitmap to the random-named file that submitUpdate uploads.
                        // The portrait passes 10 here, while both ID sides pass 20.
                        Utils.savePhoto(this.fPhotoSaved, this.photo, true, 10);
                        // The working file is removed once copied, so its fixed name is free for
                        // the next capture.
                        this.fPhoto.delete();
                        this.mPhoto.setImageBitmap(this.photo);
                        break;
                    case 2:
                        if (this.idCardZNameSaved == null || this.idCardZNameSaved.equals(""))
                        {
                            this.idCardZNameSaved = random.getNextString(6) + ".jpg";
                            this.fIDZSaved = new File(this.file.getAbsolutePath() + "/" + this.idCardZNameSaved);
                        }
                        this.photo =
                            Utils.decodeSampledBitmapFromFile(this.fIDZ.getAbsolutePath(),
                                this.mCardObverse.getLayoutParams().width,
                                this.mCardObverse.getLayoutParams().height);
                        Utils.savePhoto(this.fIDZSaved, this.photo, true, 20);
                        this.fIDZ.delete();
                        this.mCardObverse.setImageBitmap(this.photo);
                        break;
                    case 3:
                        if (this.idCardFNameSaved == null || this.idCardFNameSaved.equals(""))
                        {
                            this.idCardFNameSaved = random.getNextString(6) + ".jpg";
                            this.fIDFSaved = new File(this.file.getAbsolutePath() + "/" + this.idCardFNameSaved);
                        }
                        this.photo =
                            Utils.decodeSampledBitmapFromFile(this.fIDF.getAbsolutePath(),
                                this.mCardBack.getLayoutParams().width,
                                this.mCardBack.getLayoutParams().height);
                        Utils.savePhoto(this.fIDFSaved, this.photo, true, 20);
                        this.fIDF.delete();
                        this.mCardBack.setImageBitmap(this.photo);
                        break;
                }
            }
            else if (requestCode == this.MEDIA_IMAGE_REQUEST_CODE)
            {
                // A null intent means the gallery returned no selection, and nothing happens. The
                // working files are then left as they were.
                if (data != null)
                {
                    StringWidthWeightRandom random = new StringWidthWeightRandom(new char[] {
                        'A', 'B', 'C', 'D', 'E', 'F', 'G' });
                    switch (photoSelectFlag)
                    {
                        case 1:
                            if (this.photoNameSaved == null || this.photoNameSaved.equals(""))
                            {
                                this.photoNameSaved = random.getNextString(6) + ".jpg";
                                this.fPhotoSaved = new File(this.file.getAbsolutePath() + "/" + this.photoNameSaved);
                            }
                            
                            // The gallery image is read from realPath, and the cropper writes its
                            // output to imagePath, the working file. The crop branch above later
                            // decodes that working file. "round" asks for a round crop for the
                            // head portrait.
                            this.startActivityForResult(new Intent(this.mContext, ClipImageActivity.class).putExtra("imagePath",
                                this.fPhoto.getAbsolutePath())
                                .putExtra("realPath", Utils.getSDPathFromURI(data.getData(), this.mContext))
                                .putExtra("round", true),
                                this.MEDIA_CROP_REQUEST_CODE);
                            break;
                        case 2:
                            if (this.idCardZNameSaved == null || this.idCardZNameSaved.equals(""))
                            {
                                this.idCardZNameSaved = random.getNextString(6) + ".jpg";
                                this.fIDZSaved = new File(this.file.getAbsolutePath() + "/" + this.idCardZNameSaved);
                            }
                            // ID sides request a 5-by-3 crop, matching the 3/5 height used in
                            // lookPhoto's preview.
                            this.startActivityForResult(new Intent(this.mContext, ClipImageActivity.class).putExtra("imagePath",
                                this.fIDZ.getAbsolutePath())
                                .putExtra("realPath", Utils.getSDPathFromURI(data.getData(), this.mContext))
                                .putExtra("width", 5)
                                .putExtra("height", 3),
                                this.MEDIA_CROP_REQUEST_CODE);
                            break;
                        case 3:
                            if (this.idCardFNameSaved == null || this.idCardFNameSaved.equals(""))
                            {
                                this.idCardFNameSaved = random.getNextString(6) + ".jpg";
                                this.fIDFSaved = new File(this.file.getAbsolutePath() + "/" + this.idCardFNameSaved);
                            }
                            this.startActivityForResult(new Intent(this.mContext, ClipImageActivity.class).putExtra("imagePath",
                                this.fIDF.getAbsolutePath())
                                .putExtra("realPath", Utils.getSDPathFromURI(data.getData(), this.mContext))
                                .putExtra("width", 5)
                                .putExtra("height", 3),
                                this.MEDIA_CROP_REQUEST_CODE);
                            break;
                    }
                }
            }
            else if (requestCode == this.MEDIA_CAMERA_REQUEST_CODE)
            {
                StringWidthWeightRandom random =
                    new StringWidthWeightRandom(new char[] {
                        'A', 'B', 'C', 'D', 'E', 'F', 'G' });
                switch (photoSelectFlag)
                {
                    case 1:
                        if (this.photoNameSaved == null || this.photoNameSaved.equals(""))
                        {
                            
                            this.photoNameSaved = random.getNextString(6) + ".jpg";
                            this.fPhotoSaved = new File(this.file.getAbsolutePath() + "/" + this.photoNameSaved);
                        }
                        // After the camera, the captured image is already in the working file, so
                        // only imagePath is passed and the cropper reads from and writes to that
                        // one file.
                        this.startActivityForResult(new Intent(this.mContext, ClipImageActivity.class).putExtra("imagePath",
                            this.fPhoto.getAbsolutePath())
                            .putExtra("round", true),
                            this.MEDIA_CROP_REQUEST_CODE);
                        break;
                    case 2:
                        if (this.idCardZNameSaved == null || this.idCardZNameSaved.equals(""))
                        {
                            this.idCardZNameSaved = random.getNextString(6) + ".jpg";
                            this.fIDZSaved = new File(this.file.getAbsolutePath() + "/" + this.idCardZNameSaved);
                        }
                        this.startActivityForResult(
                            new Intent(this.mContext, ClipImageActivity.class).putExtra("imagePath",
                                this.fIDZ.getAbsolutePath()).putExtra("width", 5).putExtra("height", 3),
                            this.MEDIA_CROP_REQUEST_CODE);
                        break;
                    case 3:
                        if (this.idCardFNameSaved == null || this.idCardFNameSaved.equals(""))
                        {
                            this.idCardFNameSaved = random.getNextString(6) + ".jpg";
                            this.fIDFSaved = new File(this.file.getAbsolutePath() + "/" + this.idCardFNameSaved);
                        }
                        this.startActivityForResult(
                            new Intent(this.mContext, ClipImageActivity.class).putExtra("imagePath",
                                this.fIDF.getAbsolutePath()).putExtra("width", 5).putExtra("height", 3),
                            this.MEDIA_CROP_REQUEST_CODE);
                    default:
                        break;
                }
            }
        }
        else
        {
            // Each delete is guarded by exists(), so clearing a slot that was never written does
            // nothing.
            if (this.fIDF.exists())
            {
                this.fIDF.delete();
            }
            if (this.fIDZ.exists())
            {
                this.fIDZ.delete();
            }
            if (this.fPhoto.exists())
            {
                this.fPhoto.delete();
            }
        }
    }
    
    /**
     * Validates name, then ID number, and stops at the first failure with focus and a toast. Only
     * when both pass does it build a signed request and post the fields plus any saved image
     * paths. The asynchronous result is passed to the handler as a message.
     */
    private void submitUpdate()
    {
        // The name is trimmed first, so "A " becomes "A", has length 1, and is rejected.
        if (this.mName.getText().toString().trim().length() < 2)
        {
            this.mName.requestFocus();
            Utils.toastShow(this.mContext, "请输入合法的姓名");
        }
        else
        {
            this.mNameTip.setTextColor(Color.BLACK);
            IdCard mIdCard = new IdCard(this.mCard.getText().toString().trim());
            // IdCard reports validity as an int, and 0 is the only value treated as valid.
            if (mIdCard.isCorrect() != 0)
            {
                this.mCard.requestFocus();
                Utils.toastShow(this.mContext, "请输入合法的身份证号");
            }
            else
            {
                this.mCardTip.setTextColor(Color.BLACK);
                
                this.cmdCode = "123";
                // visitTime is in whole seconds. The same value feeds both the request key and the
                // resultKey used later to check the response.
                this.visitTime = System.currentTimeMillis() / 1000;
                this.resultKey = Utils.getResultKey(this.cmdCode, this.visitTime, this.mContext);
                String key = Utils.getKey(this.cmdCode, this.visitTime, this.mContext);
                String url =
                    Utils.getMainUrl(key,
                        this.cmdCode,
                        this.visitTime,
                        "/phone/psy/courierInfoUpdateJsonPhone.htm",
                        this.mContext);
                LogUtil.d(url);
                
                // The loading dialog is cancelled only in the handler's success and fail branches,
                // so every response path must end in one of those messages.
                this.mDialog =
                    Utils.createLoadingDialog(this.mContext, this.mContext.getString(R.string.wait), R.drawable.refresh, false);
                this.mDialog.show();
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("courierName", this.mName.getText().toString().trim()));
                list.add(new BasicNameValuePair("idNumber", this.mCard.getText().toString().trim()));
                // Image fields are included only once a saved file has been assigned for that
                // slot. Keys ending in ";img" carry a local path rather than text. An unchanged
                // image is not sent at all.
                if (this.fPhotoSaved != null)
                {
                    list.add(new BasicNameValuePair("headPortrait;img", this.fPhotoSaved.getAbsolutePath()));
                }
                if (this.fIDZSaved != null)
                {
                    list.add(new BasicNameValuePair("idPic1;img", this.fIDZSaved.getAbsolutePath()));
                }
                if (this.fIDFSaved != null)
                {
                    list.add(new BasicNameValuePair("idPic2;img", this.fIDFSaved.getAbsolutePath()));
                }
                new HttpPostData().setCallBack(this.mContext, new HttpPostData.CallBack()
                {
                    @Override
                    public void handlerData(String result)
                    {
                        LogUtil.d("——RESPONSE——" + result);
                        // A null result is reported as a failure with no server message attached.
                        if (result == null)
                        {
                            handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_FAIL);
                        }
                        else
                        {
                            Map<String, String> backMsg =
                                Utils.parseResponseResult(mContext,
                                    result,
                                    cmdCode,
                                    visitTime,
                                    resultKey,
                                    new Utils.NetWorkListener()
                                    {
                                        
                                        @Override
                                        public void needReDo()
                                        {
                                            // When parseResponseResult asks for a retry, the whole
                                            // submit runs again with a new visitTime and key and a
                                            // fresh loading dialog.
                                            submitUpdate();
                                            
                                        }
                                    });
                            // "1" in BACKFLAG is the only value treated as success. Any other
                            // value goes to the failure branch, which may carry BACKMESSAGE to the
                            // toast.
                            if (backMsg.get("BACKFLAG").equals("1"))
                            {
                                LogUtil.d("------------success--------------");
                                try
                                {
                                    // The server's echo of the saved record updates the static
                                    // Constant fields, so other screens and the next
                                    // getPersonalInfo call see the new values.
                                    JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));
                                    if (!TextUtils.isEmpty(jBody.toString()))
                                    {
                                        String statusId = jBody.getString("statusId");
                                        Constant.STATUS_ID = Integer.parseInt(statusId);
                                        Constant.COURIER_NAME = jBody.getString("courierName");
                                        Constant.ID_NUMBER = jBody.getString("idNumber");
                                        Constant.HEADPORTRAIT_URL = jBody.getString("headPortraitUrl");
                                        Constant.IDPIC1_URL = jBody.getString("idPic1Url");
                                        Constant.IDPIC2_URL = jBody.getString("idPic2Url");
                                    }
                                    // Success is reported even when the body is empty and the
                                    // Constant fields are left as they were.
                                    handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_SUCCESS);
                                }
                                catch (JSONException e)
                                {
                                    handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_FAIL);
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // obtainMessage reuses a pooled Message. obj is set only when
                                // BACKMESSAGE is non-empty, so handleMessage may see a null obj.
                                Message message = handler.obtainMessage();
                                message.what = Constant.HANDLER_SUBMIT_APPLY_FAIL;
                                if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE")))
                                {
                                    message.obj = backMsg.get("BACKMESSAGE");
                                }
                                handler.sendMessage(message);
                            }
                        }
                    }
                }, url, list, 30000, 30000);
            }
        }
    }
    
    /**
     * Created when the activity is constructed, which happens on the main thread, so handleMessage
     * runs there. Network results are turned into messages so the dialog, toasts and views are
     * updated on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Defaults to an empty string so the fail toast shows only the base text when the
            // server sent no message.
            String handlerMsg = "";
            if (msg.obj != null)
            {
                handlerMsg = msg.obj.toString();
            }
            switch (msg.what)
            {
                // submit succeeded
                case Constant.HANDLER_SUBMIT_APPLY_SUCCESS:
                    mDialog.cancel();
                    Utils.toastShow(mContext,
                        mContext.getString(R.string.submit_success));
                    StringWidthWeightRandom random =
                        new StringWidthWeightRandom(new char[] {
                            'A', 'B', 'C', 'D', 'E', 'F', 'G' });
                    // Stores a new random flag in the per-phone preferences after each successful
                    // submit. Because the flag is appended to each image URL in the personal-info
                    // branch, a new value yields different URLs for the images.
                    SpUtil.setStringSharedPerference(sp,
                        "flag",
                        random.getNextString(6));
                    // Sets PersonalInfoFailActivity.isSubmit to true before finishing, so that
                    // screen can tell a submit went through.
                    PersonalInfoFailActivity.isSubmit = true;
                    finish();
                    break;
                // submit failed
                case Constant.HANDLER_SUBMIT_APPLY_FAIL:
                    mDialog.cancel();
                    Utils.toastShow(mContext,
                        mContext.getString(R.string.submit_fail) + handlerMsg);
                    break;
                case Constant.HANDLER_GET_PERSONAL_INFO_SUCCESS:
                    // "0" is used when no submit has stored a flag yet.
                    String flag = SpUtil.getStringSharedPerference(sp, "flag", "0");
                    photoUrl =
                        "http://courier.example:8081/phone/psy/headPortrait.htm?courierId="
                            + personalInfo.getId() + "&flag=" + flag;
                    mPhoto.setImageUrl(photoUrl);
                    cardObUrl =
                        "http://courier.example:8081/phone/psy/idPic1.htm?courierId="
                            + personalInfo.getId() + "&flag=" + flag;
                    
                    mCardObverse.setImageUrl(cardObUrl);
                    cardBackUrl =
                        "http://courier.example:8081/phone/psy/idPic2.htm?courierId="
                            + personalInfo.getId() + "&flag=" + flag;
                    mCardBack.setImageUrl(cardBackUrl);
                    mName.setText(personalInfo.getName());
                    mCard.setText(personalInfo.getCardNum());
                    break;
                case Constant.HANDLER_GET_PERSONAL_INFO_FAIL:
                    // Falls back to the name stored in the per-phone preferences, or an empty
                    // field if none was stored.
                    String name = SpUtil.getStringSharedPerference(sp, "name", "");
                    
                    mName.setText(name);
                    break;
            }
        }
    };
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On every finger-down anywhere in the window, the soft keyboard is hidden if a view has
        // focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (this.getCurrentFocus() != null)
                
                this.CloseSoftInput(this.getCurrentFocus());
        }
        // The event is still passed on, so hiding the keyboard never swallows the touch itself.
        return super.dispatchTouchEvent(ev);
    }
    
    protected void CloseSoftInput(View view)
    {
        // Returns early when the view is not attached to a window, because hideSoftInputFromWindow
        // needs a window token.
        if (view == null || view.getWindowToken() == null)
        {
            return;
        }
        InputMethodManager imm =
            (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The saved crops are removed when the activity is destroyed, whether or not they were
        // submitted. A reopened screen therefore falls back to the server URLs in lookPhoto.
        if (this.fPhotoSaved != null && this.fPhotoSaved.exists())
        {
            this.fPhotoSaved.delete();
        }
        if (this.fIDZSaved != null && this.fIDZSaved.exists())
        {
            this.fIDZSaved.delete();
        }
        if (this.fIDFSaved != null && this.fIDFSaved.exists())
        {
            this.fIDFSaved.delete();
        }
    }
}
