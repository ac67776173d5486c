/*
 * Builds the view tree for a card dialog entirely in code. The tree is a dimmed root, a card with
 * a close button, a title row, a divider, a message, one large text line, a row of four round
 * digit cells and a hidden footer holding two text buttons. As buildView creates each view it
 * gives it an id from Utils.nextId() and copies that id into a static field, so callers can find
 * the views after a build. The fields hold values only once buildView has run, and each later call
 * overwrites them.
 */
package com.dorlebex.sdk.api.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.DrawableLayout;

/**
 * Package-visible holder of static view ids shared between buildView and any code in this package
 * that looks up views in the built tree.
 */
class DialogViewBuilder {
     /**
      * Each field here is written in the same expression that sets the view's id, so field and
      * view match for the latest build; lookups in a tree from an earlier build may not match.
      */
     static int cardId;
     static int titleId;
     static int messageId;
     static int buttonsContainerId;
     static int containerId;
     static int footerId;
     static int contentContainerId;
     static int leftButtonId;
     static int rightButtonId;
     static int closeButtonId;
     static int bigTextId;
     static int digit1Id;
     static int digit2Id;
     static int digit3Id;
     static int digit4Id;

    /**
     * Creates a new, unattached tree on every call. screenWidth is used directly as pixel sizes,
     * for the close button (one seventeenth) and each digit circle (one fifth).
     */
    public static View buildView(Context context, int screenWidth){

        RelativeLayout root = new RelativeLayout(context);
        // The 0x50 alpha over black lets whatever lies behind the dialog show through dimmed.
        root.setBackgroundColor(Color.parseColor("#50000000"));
        // These params belong to the overlay, not the root: full width, height of its content,
        // centred inside the root.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        FrameLayout overlay = new FrameLayout(context);// Large overlay container
        overlay.setId(containerId = Utils.nextId());
        root.addView(overlay,rootParams);



        //Inside the overlay create card view
        CustomCardView.CardLayout cardView = new CustomCardView.CardLayout(context); // Small card to hold message
        // The card only wraps its content, so its size comes from the column below plus the 10 dp
        // inset on every side.
        cardView.setId(cardId = Utils.nextId());
        FrameLayout.LayoutParams  cardViewParams = new FrameLayout.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dpToPx(context, 10);
        cardViewParams.setMargins(margin, margin, margin, margin);

        overlay.addView(cardView,cardViewParams);

        RelativeLayout cardRelative = new RelativeLayout(context); // Main content layout
        // A RelativeLayout is used here so the close button can sit at the top right over the same
        // area as the column.
        cardView.addView(cardRelative,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout columnContainer = new LinearLayout(context);// Main content layout
        cardRelative.addView(columnContainer,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        columnContainer.setOrientation(LinearLayout.VERTICAL);
        columnContainer.setGravity(Gravity.CENTER);
        // Integer division, e.g. a 1080 px wide screen gives 1080 / 17 = 63 px for both sides of
        // the close button.
        int closeButtonDimen = (screenWidth) / 17;
        DrawableLayout closeButton = new DrawableLayout(context, closeButtonDimen, closeButtonDimen, Color.parseColor("#ffffff"));
        closeButton.setId(closeButtonId = Utils.nextId());
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.setMargins(0, Utils.dpToPx(context, 5), Utils.dpToPx(context, 5), 0);

        // Added after the column, so where the two overlap the close button is drawn on top.
        cardRelative.addView(closeButton,closeButtonParams);
        LinearLayout logoTitleLinearLayout = new LinearLayout(context);
        logoTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoTitleLinearLayout.setGravity(Gravity.CENTER);

        // The logo view gets no id and no image here, so it is reachable only through its parent
        // row.
        ImageView logoImageView = new ImageView(context);
        logoTitleLinearLayout.addView(logoImageView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleText = new TextView(context);
        titleText.setId(titleId = Utils.nextId());
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Setting both the minimum and maximum to two lines fixes the title height, so short and
        // long titles give the same layout; longer text is cut after two lines.
        titleText.setMaxLines(2);
        titleText.setMinLines(2);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        LinearLayout.LayoutParams titlLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlLParams.setMargins(Utils.dpToPx(context, 10), 0, 0, 0);
        logoTitleLinearLayout.addView(titleText,titlLParams);

        columnContainer.addView(logoTitleLinearLayout,new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#86e6fc"));
        // A 1 dp tall divider across the column, inset 5 dp from each side.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(context, 1));
        lineParams.setMargins(Utils.dpToPx(context, 5), 0, Utils.dpToPx(context, 5), 0);
        columnContainer.addView(line,lineParams);

        TextView messageText = new TextView(context);
        messageText.setId(messageId = Utils.nextId());
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bottom padding is zero so the message sits directly above the content container.
        messageText.setPadding(Utils.dpToPx(context, 20), Utils.dpToPx(context, 10), Utils.dpToPx(context, 20), Utils.dpToPx(context, 0));

        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        columnContainer.addView(messageText,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));


        RelativeLayout contentContainer = new RelativeLayout(context);
        // This RelativeLayout's id goes into buttonsContainerId; it stacks the digit area and the
        // footer in the same space.
        contentContainer.setId(buttonsContainerId = Utils.nextId());
        LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cparams.setMargins(Utils.dpToPx(context, 15), 0, Utils.dpToPx(context, 15),  Utils.dpToPx(context, 15));
        columnContainer.addView(contentContainer,cparams);


        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        middleLayout.setId(contentContainerId);
        LinearLayout bigRowLayout = new LinearLayout(context);
        bigRowLayout.setGravity(Gravity.CENTER);
        bigRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout digitsRow = new LinearLayout(context);
        digitsRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The equal weights of 1 here and on middleParams2 split middleLayout's height evenly
        // between the big text row and the digits row.
        middleParams.weight = 1;

        middleLayout.addView(bigRowLayout,middleParams);
        LinearLayout.LayoutParams middleParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        middleParams2.weight = 1;
        middleParams2.setMargins(Utils.dpToPx(context, 20), 0, Utils.dpToPx(context, 20),0);
        middleLayout.addView(digitsRow, middleParams2 );
        contentContainer.addView(middleLayout,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout square1Layout = new LinearLayout(context);
        square1Layout.setGravity(Gravity.CENTER);
        LinearLayout square2Layout = new LinearLayout(context);
        square2Layout.setGravity(Gravity.CENTER);
        LinearLayout square3Layout = new LinearLayout(context);
        square3Layout.setGravity(Gravity.CENTER);
        LinearLayout square4Layout = new LinearLayout(context);
        square4Layout.setGravity(Gravity.CENTER);

        // One params object with weight 1 is shared by all four cells, so each gets a quarter of
        // the row's width.
        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sparams.weight = 1;
        digitsRow.addView(square1Layout, sparams);
        digitsRow.addView(square2Layout, sparams);
        digitsRow.addView(square3Layout, sparams);
        digitsRow.addView(square4Layout, sparams);

        TextView bigText = new TextView(context);
        bigText.setId(bigTextId = Utils.nextId());
        bigText.setGravity(Gravity.CENTER);

        // A single line keeps the 44 sp text from wrapping and changing the row's height.
        bigText.setSingleLine(true);
        bigText.setTextColor(Color.WHITE);
        bigText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
        bigRowLayout.addView(bigText);
        // This one drawable becomes the background of all four digit views, so changing its paint
        // colour recolours all of them together.
        ShapeDrawable circle = new ShapeDrawable();
        circle.setShape(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);
        LinearLayout.LayoutParams sqparams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        int spaceBetweenBoxes = Utils.dpToPx(context, 10);
        sqparams.setMargins(spaceBetweenBoxes,spaceBetweenBoxes,spaceBetweenBoxes,spaceBetweenBoxes);
        sqparams.gravity = Gravity.CENTER;
        // Width and height are equal so the oval draws as a circle. For example, a 1080 px screen
        // gives 216 px circles, so four of them take 864 px plus their 10 dp margins on each side.
        sqparams.width = screenWidth / 5;
        sqparams.height = screenWidth / 5;

        TextView digit1Text = new TextView(context);
        digit1Text.setId(digit1Id = Utils.nextId());
        digit1Text.setSingleLine(true);
        digit1Text.setTextColor(Color.BLACK);
        digit1Text.setGravity(Gravity.CENTER);
        digit1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        // setBackground exists from API 16 (JELLY_BEAN); older platforms use the deprecated
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            digit1Text.setBackground(circle);
        } else {
            digit1Text.setBackgroundDrawable(circle);
        }
        // The same sqparams object is passed for each digit view, so all four share size, margins
        // and centring.
        square1Layout.addView(digit1Text ,sqparams);

        TextView digit2Text = new TextView(context);
        digit2Text.setId(digit2Id = Utils.nextId());
        digit2Text.setSingleLine(true);
        digit2Text.setGravity(Gravity.CENTER);
        digit2Text.setTextColor(Color.BLACK);
        digit2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            digit2Text.setBackground(circle);
        } else {
            digit2Text.setBackgroundDrawable(circle);
        }
        square2Layout.addView(digit2Text, sqparams);

        TextView digit3Text = new TextView(context);
        digit3Text.setId(digit3Id = Utils.nextId());
        digit3Text.setGravity(Gravity.CENTER);
        digit3Text.setSingleLine(true);
        digit3Text.setTextColor(Color.BLACK);
        digit3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            digit3Text.setBackground(circle);
        } else {
            digit3Text.setBackgroundDrawable(circle);
        }
        square3Layout.addView(digit3Text,sqparams);

        TextView digit4Text = new TextView(context);
        digit4Text.setId(digit4Id = Utils.nextId());
        digit4Text.setGravity(Gravity.CENTER);
        digit4Text.setSingleLine(true);
        digit4Text.setTextColor(Color.BLACK);
        digit4Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            digit4Text.setBackground(circle);
        } else {
            digit4Text.setBackgroundDrawable(circle);
        }
        square4Layout.addView(digit4Text,sqparams);

        RelativeLayout footerRelativeLayout = new RelativeLayout(context);
        // footerId is the handle callers use to show this footer later, since it starts out
        // invisible.
        footerRelativeLayout.setId(footerId = Utils.nextId());
        footerRelativeLayout.setPadding(Utils.dpToPx(context, 10), Utils.dpToPx(context, 20), Utils.dpToPx(context, 10), Utils.dpToPx(context, 5));
        TextView leftButtonText = new TextView(context);
        leftButtonText.setId(leftButtonId = Utils.nextId());
        leftButtonText.setGravity(Gravity.CENTER);
        leftButtonText.setSingleLine(true);
        leftButtonText.setTextColor(Color.WHITE);
        leftButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        RelativeLayout.LayoutParams leftParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left button is centred horizontally at the top of the footer, while the right button
        // is pinned to its bottom right.
        leftParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        leftParams1.setMargins(Utils.dpToPx(context, 10), 0, Utils.dpToPx(context, 10), 0);
        footerRelativeLayout.addView(leftButtonText, leftParams1);
        TextView rightButtonText = new TextView(context);
        rightButtonText.setId(rightButtonId = Utils.nextId());
        rightButtonText.setGravity(Gravity.CENTER);
        // Unlike the left button, the right button is not set to a single line, so its text can
        // wrap.
        rightButtonText.setTextColor(Color.WHITE);
        rightButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        RelativeLayout.LayoutParams rightParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rightParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams1.setMargins(0, 0, Utils.dpToPx(context, 10), 0);
        footerRelativeLayout.addView(rightButtonText, rightParams1);

        // The footer fills the container just as middleLayout does; being added later, it is drawn
        // above the digit area when shown.
        contentContainer.addView(footerRelativeLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE, so the footer is still measured and keeps its space but is
        // not drawn.
        footerRelativeLayout.setVisibility(View.INVISIBLE);

        return root;
    }



}
