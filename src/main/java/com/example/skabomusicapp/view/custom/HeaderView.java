/*
 * Custom header bar that inflates its layout into itself and switches between a logo and an album
 * header showing cover, name and author, plus a back button. Back-icon and logo visibility are
 * coupled: showing one hides the other and swaps the album header in or out. Taps on the back area
 * go to a HeaderInterface listener given through setHeaderInterface. Private animation helpers
 * slide the back wrap sideways while cross-fading the title, both timed from one shared duration.
 */
package com.example.skabomusicapp.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.skabomusicapp.AppClass;
import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.helper.PicassoRoundCorner;
import com.squareup.picasso.Picasso;

public class HeaderView extends RelativeLayout {

    ImageView albumCover;
    View songsHeaderWrap;
    View backButtonWrap;
    View logo;
    View back_icon;
    View anim_mask_back_icon;
    TextView title;
    TextView albumName;
    TextView albumAuthor;
    Switch albumDownloadSwitch;
    View settings_icon;
    View downloadAlbumWrap;
    Context context;
    /**
     * Slide length in milliseconds, shared by every instance; the title fade-out and fade-in each
     * take half, 270 / 2 = 135 ms with long division, so the full cross-fade matches the slide.
     */
    private static long headerMovmentDurration = 270;


    /**
     * Text AnimateTitle writes into the title view between its fade-out and fade-in.
     */
    String titleText;

    /**
     * Must be set before the back area is tapped, because the click handler calls it directly with
     * no check.
     */
    HeaderInterface headerInterface;

    public void setHeaderInterface(HeaderInterface headerInterface) {
        this.headerInterface = headerInterface;
    }

    /**
     * Of these callbacks, the code in this class calls only BackClicked.
     */
    public interface HeaderInterface {
        void BackClicked();
        void StartAlbumDownload();
        void StopAlbumDownload();
    }

    /**
     * Each constructor stores the context and calls init, so the layout is inflated whether the
     * view is built in code or from XML.
     */
    public HeaderView(Context context) {
        super(context);
        this.context = context;
        init();

    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this RelativeLayout, and
        // the lookups below search that inflated tree.
        View view = inflate(context, R.layout.header_layout, this);

        backButtonWrap = view.findViewById(R.id.back_button_wrap);
        songsHeaderWrap = view.findViewById(R.id.album_header_wrap);
        albumCover = view.findViewById(R.id.album_cover);
        logo = view.findViewById(R.id.logo_img);
        back_icon = view.findViewById(R.id.back_icon);
        title = view.findViewById(R.id.title);
        albumName = view.findViewById(R.id.album_name);
        albumAuthor = view.findViewById(R.id.album_author);

        // The whole back wrap is the touch target, not just the icon inside it.
        backButtonWrap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headerInterface.BackClicked();
            }
        });



    }

    /**
     * Back icon and logo are exclusive. Showing back hides the logo and reveals the album header;
     * hiding back uses INVISIBLE so the icon keeps its layout space.
     */
    public void SetbackBtnVisibility(boolean isVisible) {
        if (isVisible) {
            back_icon.setVisibility(VISIBLE);
            SetLogoVisibility(false);
        } else {
            back_icon.setVisibility(INVISIBLE);
            SetLogoVisibility(true);
        }
    }


    /**
     * Logo and album header are complementary, and GONE removes the hidden one from layout
     * entirely.
     */
    public void SetLogoVisibility(boolean isVisible) {
        if (isVisible) {
            logo.setVisibility(VISIBLE);
            songsHeaderWrap.setVisibility(GONE);
        } else {
            logo.setVisibility(GONE);
            songsHeaderWrap.setVisibility(VISIBLE);
        }
    }

    /**
     * Looks the cover up by drawable name in the app package. An unknown name gives id 0, and
     * the placeholder is loaded instead.
     */
    public void SetHeaderTitle(String titleAlbumName, String titleAlbumCoverName, String titleAlbumAuthor) {
        albumName.setText(titleAlbumName);
        albumAuthor.setText(titleAlbumAuthor);
        // The drawable is resolved by name in the package of MainActivity.activityInstance, so
        // that static must be set before this is called.
        int resIduOkviruDrawable = context.getResources().getIdentifier(titleAlbumCoverName, "drawable", MainActivity.activityInstance.getPackageName());
        if (resIduOkviruDrawable == 0) resIduOkviruDrawable = R.drawable.placeholder;
        // Picasso rounds the corners through PicassoRoundCorner, scales to 512x512 px and shows
        // the placeholder until the image is ready.
        Picasso.get()
                .load(resIduOkviruDrawable)
                .transform(new PicassoRoundCorner())
                .resize(512, 512)
                .placeholder(R.drawable.placeholder)
                .into(albumCover);
    }

    /**
     * Slides the back wrap by icon width plus its left margin. With width 24 px and margin 16 px
     * it moves 40 px right, or -40 px left when isSettingScreenOrBack is true. The title fade
     * starts with the slide.
     */
    private void AnimateBackTitleWrapToRight(boolean isSettingScreenOrBack) {

        int headerImageWith = ReturnPixelValueFromDimensDP(R.dimen.ico_back_width);
        int headerImageWithPomeraj = ReturnPixelValueFromDimensDP(R.dimen.header_back_btn_left_margin);
        int pomeraj = headerImageWith + headerImageWithPomeraj;
        if (isSettingScreenOrBack) {
            pomeraj = pomeraj * -1;
        }
        // ABSOLUTE deltas are raw pixels: X goes from 0 to pomeraj, Y stays at 0.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                pomeraj,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f
        );
        animation.setDuration(headerMovmentDurration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AnimateTitle();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation moves only the drawing, so clearing it puts the wrap back
                // at its laid-out spot. The icon is then hidden after a leftward slide and shown
                // after a rightward one.
                backButtonWrap.clearAnimation();
                if (isSettingScreenOrBack) {
                    back_icon.setVisibility(INVISIBLE);
                } else {
                    back_icon.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing first stops a running slide, so a quick second call replaces it instead of
        // stacking.
        backButtonWrap.clearAnimation();
        backButtonWrap.setAnimation(animation);
        animation.start();
    }

    private void AnimateTitle() {
        AlphaAnimation animationAlphaDown = new AlphaAnimation(1f, 0f);
        animationAlphaDown.setDuration(headerMovmentDurration / 2);
        final AlphaAnimation animationAlphaUp = new AlphaAnimation(0f, 1f);
        animationAlphaUp.setDuration(headerMovmentDurration / 2);
        animationAlphaDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text changes while the title is fully transparent, so the swap itself is
                // never seen.
                title.setText(titleText);
                title.clearAnimation();
                title.setAnimation(animationAlphaUp);
                animationAlphaUp.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.clearAnimation();
        title.setAnimation(animationAlphaDown);
        animationAlphaDown.start();
    }


    /**
     * getDimensionPixelSize turns a dimen resource, such as a dp value, into whole pixels for the
     * current screen density.
     */
    private int ReturnPixelValueFromDimensDP(int dimensId) {
        return AppClass.GetApplicationContext().getResources().getDimensionPixelSize(dimensId);
    }
}
