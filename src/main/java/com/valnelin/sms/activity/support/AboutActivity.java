/*
 * Builds an about screen. Its title joins the app name with the installed package's version name,
 * a WebView shows an HTML string resource, and three views are wired to changelog, FAQ and privacy
 * click listeners. ChangeLogFragment is a dialog that lists each changelog version with its
 * entries. It pairs two parallel string arrays by index and renders each row through
 * ChangeLogViewHolder.
 */
package com.valnelin.sms.activity.support;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnelin.Utils;
import com.valnelin.app.ToolbarDialogFragment;
import com.valnelin.list.Recycling;
import com.valnelin.sms.activity.core.BaseActivity;
import com.valnelin.sms.free.R;
import com.valnelin.views.list.SmartListView;

import java.util.regex.Pattern;

public final class AboutActivity
    extends BaseActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With app_name A and versionName V, the title reads "A ver. V".
        setTitle(this.getString(R.string.app_name) + " ver. " + Utils.getPackageInfo(this).
            versionName);
        this.setContentView(R.layout.activity_smartsms_about);
        final WebView view = (WebView)this.findViewById(R.id.web);
        // A null base URL makes the WebView use about:blank as the base for the HTML from
        // R.string.about.
        view.loadDataWithBaseURL(null,
            this.getString(R.string.about),
            "text/html",
            "utf-8",
            null);
        this.findViewById(R.id.changelog).setOnClickListener(ChangelogClickListener.create(this));
        this.findViewById(R.id.faq).setOnClickListener(FaqClickListener.create(this, this));
        this.findViewById(R.id.privacy).setOnClickListener(PrivacyClickListener.create(this));
    }

    public static final class ChangeLogFragment extends ToolbarDialogFragment {

        /**
         * Compiled with Pattern.LITERAL, so "\n" is matched as a plain newline character.
         */
        private static final Pattern newlinePattern = Pattern.compile("\n", Pattern.LITERAL);

        public ChangeLogFragment() {
            this.dialogStyle = 3;
            return;
        }

        @Override
        public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.activity_change_log,
                container,
                true);
            final String title = this.getString(R.string.app_name) + " - " +
                this.getString(R.string.changelog_title);
            final Toolbar toolbar = (Toolbar)view.findViewById(com.valnelin.R.id.toolbar);
            if (toolbar == null) {
                // Fails at once with a message naming the required id, instead of an unexplained
                // NullPointerException on setTitle.
                throw new NullPointerException("A toolbar with R.id.toolbar must exist");
            }
            toolbar.setTitle(title);
            toolbar.inflateMenu(com.valnelin.R.menu.dialog_close);
            toolbar.setOnMenuItemClickListener(new DismissOnMenuItemClickListener(this));
            // A cancelable dialog can also be closed with the back button, besides the menu item.
            this.setCancelable(true);
            // The two arrays are matched by position. The item count comes from versions, so
            // values must hold at least as many entries, or onBindViewHolder throws
            // ArrayIndexOutOfBoundsException. Any extra values entries are never shown.
            final String[] versions = this.getResources().getStringArray(R.
                array.
                changeLogVersions);
            final String[] values = this.getResources().getStringArray(R.
                array.
                changeLogValues);
            final SmartListView listView = (SmartListView)view.findViewById(R.
                id.
                listView);
            listView.setRecyclingAdapter(new Recycling() {

                @Override
                public final int getItemCount() {
                    return versions.length;
                };

                @Override
                protected final Recycling.ViewHolder onCreateViewHolder(final ViewGroup parent,
                    final int viewType) {
                    // Passing attachToRoot false makes inflate return the row view itself rather
                    // than the parent, which is the view the holder must wrap.
                    final View view = inflater.inflate(R.layout.view_log_element,
                        parent,
                        false);
                    return new ChangeLogViewHolder(view);
                };

                @Override
                protected final void onBindViewHolder(final Recycling.ViewHolder viewHolder,
                    final int position) {
                    final ChangeLogViewHolder changeHolder = (ChangeLogViewHolder)viewHolder;
                    changeHolder.versionView.setText(versions[position]);
                    // Example: the entry "Fixed crash\nFaster start" becomes "* Fixed crash\n*
                    // Faster start". The leading "* " marks the first line, and the replacement
                    // puts one after every newline.
                    changeHolder.logView.setText("* " +
                        ChangeLogFragment.newlinePattern.matcher(values[position]).
                            replaceAll("\n* "));
                };
            });
            return view;
        }
    }


    /**
     * Looks up the version and log TextViews once per inflated row, so binding a row does no
     * findViewById calls.
     */
    static final class ChangeLogViewHolder extends Recycling.ViewHolder {

        final TextView versionView;
        final TextView logView;

        ChangeLogViewHolder(final View itemView) {
            super(itemView);
            this.versionView = (TextView)itemView.findViewById(R.id.version);
            this.logView = (TextView)itemView.findViewById(R.id.log);
            return;
        }
    }

}
