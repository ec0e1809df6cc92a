/*
 * A button that draws an app's name, centered, and its icon at the left edge over a fixed
 * background, and that starts hidden. The constructor reads the name, package and icon from layout
 * attributes, with fallbacks. onMeasure fixes the height and sizes the name text to it, and onDraw
 * places both using the bounds measured there.
 */
package com.valnelin.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.valnelin.utils.AppUtils;

public class FakeAdView extends ImageButton
{
    String appName;
    String packageName;
    
    final Rect nameBounds = new Rect();
    final Rect packageBounds = new Rect();
    
    Bitmap icon;
    Paint namePaint;
    Paint packagePaint;
    
    public FakeAdView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundResource(R.drawable.ad_background);
        // Starts GONE, so the view takes no space until something makes it visible.
        setVisibility(GONE);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FakeAdView);
        try
        {
            ApplicationInfo info = context.getApplicationInfo();
            appName = a.getString(R.styleable.FakeAdView_appName);
            // Falls back to the application's label when the layout sets none.
            if (appName == null) appName = info.loadLabel(context.getPackageManager()).toString();
            
            packageName = a.getString(R.styleable.FakeAdView_packageName);
            // When the layout sets no package attribute, a fixed default package name is used, and
            // the click handler opens that name in the market.
            if (packageName == null) packageName = "com.valnelin.sms.debug";
            
            // An id of 0 means there is no icon attribute, so icon stays null and onDraw skips it.
            int iconId = a.getResourceId(R.styleable.FakeAdView_appIcon, 0);
            if (iconId != 0)
            {
                icon = BitmapFactory.decodeResource(getResources(), iconId);
            }
        }
        finally { a.recycle(); }
        
        // The editor preview replaces both strings with samples; this runs before packageBounds is
        // measured, so the bounds match the sample package.
        if (isInEditMode())
        {
            appName = "SampleAd";
            packageName = "com.valnelin.ad";
        }
        
        namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setColor(Color.BLACK);
        
        packagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        packagePaint.setColor(Color.DKGRAY);
        packagePaint.setTextSize(16);
        packagePaint.getTextBounds(packageName, 0, packageName.length(), packageBounds);
        
        setOnClickListener(FakeAdClickListener.create(this));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height is 50 passed through AppUtils.dpToPx, and the name's text size is half of it
        // by integer division; for example, 100 gives a size of 50.
        int desiredHeight = (int) AppUtils.dpToPx(getResources(), 50);
        setMinimumHeight(desiredHeight);
        setMaxHeight(desiredHeight);
        
        namePaint.setTextSize(desiredHeight / 2);
        namePaint.getTextBounds(appName, 0, appName.length(), nameBounds);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The x position is centered by integer division: a width of 400 and a text width of 120
        // give x 140. The baseline sits one text height above the bottom.
        canvas.drawText(appName, (getWidth() - nameBounds.width()) / 2, getHeight() - nameBounds.height(), namePaint);
        
        if (icon != null)
        {
            canvas.drawBitmap(icon, 0, (getHeight() - icon.getHeight()) / 2, null);
        }
    }
}
