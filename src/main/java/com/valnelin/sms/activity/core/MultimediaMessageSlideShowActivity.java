/*
 * Pages through the parts of one multimedia message. onCreate takes the message id from the last
 * path segment of the intent's data URI and loads the part list through a database task.
 * SlidePagerAdapter is installed only once that list arrives, so slides is null until then.
 * currentPosition follows the selected page and drives Share and Save, each of which hands the
 * current part to a SaveImageTask subclass that writes it to external storage. sharedFile
 * remembers the shared copy, and it is deleted when the chooser started with request code 17
 * returns.
 */
package com.valnelin.sms.activity.core;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.DatabaseHelper;
import com.valnelin.sms.provider.DatabaseManager;
import com.valnelin.sms.provider.MMSPart;
import com.valnelin.utils.BitmapLoader;
import com.valnelin.utils.ContextAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lib.common.io.FileUtils;

public final class MultimediaMessageSlideShowActivity extends BaseActivity {
    /**
     * Copy handed to the share chooser; ShareImageTask sets it and onActivityResult removes it.
     */
    File sharedFile;
    List<MMSPart> slides;
    /**
     * Index of the visible page; it starts at 0, the first slide.
     */
    int currentPosition;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_list);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                currentPosition = position;
                // Passes a 1-based position and the count, so position 2 of 5 slides passes 3 and
                // 5.
                setTitle(getString(R.string.title_slide, position + 1, slides.size()));
            }
        });

        List<String> segments = getIntent().getData().getPathSegments();
        // A URI ending in /42 gives message id 42; a non-numeric last segment throws
        // NumberFormatException.
        final long messageId = Long.parseLong(segments.get(segments.size() - 1));
        DatabaseManager.execute(new DatabaseManager.DatabaseTask(this) {
            @Override
            public final void run(Object helper) {
                // Runs off the main thread; the part list is delivered to onResult.
                setResult(((DatabaseHelper) helper).getMMSParts(messageId));
            }

            @Override
            protected final void onResult(Object result) {
                slides = (List<MMSPart>) result;
                viewPager.setAdapter(new SlidePagerAdapter());
                // The first title is set here because the listener above only updates it when a
                // page is selected.
                setTitle("Slide 1/" + slides.size());
                // Share and Save are re-evaluated now that slides is set.
                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_slideshow, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Share and Save are enabled only when the parts have loaded, the position is in range and
        // the current part is an image.
        boolean visible = slides != null && currentPosition < slides.size() && slides.get(currentPosition).isImage();
        menu.findItem(R.id.menu_share).setEnabled(visible);
        menu.findItem(R.id.menu_save).setEnabled(visible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                // Each task receives a one-element array holding the current part.
                new ShareImageTask(this).execute(new MMSPart[] { slides.get(currentPosition) });
                break;
            case R.id.menu_save:
                new SaveToGalleryTask(this).execute(new MMSPart[] { slides.get(currentPosition) });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share chooser closed: remove the temporary copy
        if (requestCode == 17) {
            if (sharedFile != null) {
                sharedFile.delete();
            }
            sharedFile = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes one image part to external storage. Subclasses decide in onFileSaved what happens to
     * the written file and in onFileReady what the user is shown.
     */
    abstract class SaveImageTask extends ContextAsyncTask {
        private File saveToFile(MMSPart... parts) {
            File file = null;
            MMSPart slide = parts[0];
            // A null or non-image part returns a null file, which leads to the error toast.
            if (slide != null) {
                if (slide.isImage()) {
                    File path = Environment.getExternalStorageDirectory();
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    String fileName = slide.getName();
                    // Only the last path component survives: "a/b\c.png" becomes "b\c.png" here
                    // and "c.png" after the next line.
                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                    fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
                    // A name with no dot, or exactly "." or "..", gets ".jpg" appended, so "image"
                    // becomes "image.jpg".
                    if (!fileName.contains(".") || fileName.equals(".") || fileName.equals("..")) {
                        fileName += ".jpg";
                    }
                    try {
                        file = new File(path, fileName);
                        // An existing file keeps its name: "photo.jpg" becomes "photo-1.jpg".
                        for (int i = 1; file.exists(); i++) {
                            file = new File(path, fileName.replaceFirst("(\\.[^.]*)?$", "-" + i + "$1"));
                        }
                        FileUtils.write(slide.getData(), file);
                        // onFileSaved runs inside the try, so if it fails, like a failed write,
                        // the error is logged and the result becomes null.
                        onFileSaved(file);
                    } catch (Throwable e) {
                        file = null;
                        Log.e(MultimediaMessageSlideShowActivity.this.simpleName, e.getMessage(), e);
                    }
                }
            }
            return file;
        }

        SaveImageTask() {
            super(MultimediaMessageSlideShowActivity.this);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveToFile((MMSPart[]) objects);
        }

        @Override
        protected void onPostExecute(Object file) {
            // Sends the result through onFileReady so subclasses can add their own reporting.
            onFileReady((File) file);
        }

        protected abstract void onFileSaved(File file) throws FileNotFoundException;

        protected void onFileReady(File result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(MultimediaMessageSlideShowActivity.this, getString(R.string.toast_image_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pager adapter whose page keys are Integer positions. viewCache maps each position to its
     * inflated view so destroyItem and isViewFromObject can find it.
     */
    final class SlidePagerAdapter extends PagerAdapter {
        private Map<Integer, View> viewCache = new WeakHashMap<Integer, View>();

        @Override
        public final int getCount() {
            return slides.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.view_singleslide, container, false);
            viewCache.put(position, view);
            MultimediaMessageSlideShowActivity activity = MultimediaMessageSlideShowActivity.this;
            MMSPart slide = activity.slides.get(position);
            if (slide.isImage()) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                Resources resources = activity.getResources();
                // Image parts are decoded from imageSource with the activity's resources while the
                // page is created.
                imageView.setImageBitmap(new BitmapLoader().withResources(resources).setSource(slide.imageSource).load());
            }
            if (slide.text != null) {
                ((TextView) view.findViewById(R.id.text)).setText(slide.text);
            }
            container.addView(view);
            // The position itself is the page key that destroyItem and isViewFromObject receive
            // later.
            return position;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewCache.get(object));
        }

        @Override
        public final boolean isViewFromObject(View view, Object position) {
            // A view belongs to a page when it is the view cached for that position.
            return viewCache.get(position) == view;
        }
    }
}
