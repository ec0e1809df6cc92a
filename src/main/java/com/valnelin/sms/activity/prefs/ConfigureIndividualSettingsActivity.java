/*
 * Lets the user manage per-contact overrides in three tabs: notification settings, appearance
 * settings and signatures. The activity supplies the tab titles and creates one
 * IndividualSettingsFragment subclass per page. Each subclass supplies a SelectionController: its
 * getContacts seeds the fragment's row list, and its add, open and remove hooks open the matching
 * editor or clear the stored override. Row check boxes fill a set of checked contacts, which
 * controls the delete menu item and what the confirmation dialog removes. A contact is added by
 * starting SelectContactActivity with request code 14 and handling its result in onActivityResult.
 */
package com.valnelin.sms.activity.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lib.common.collect.ArrayItemList;
import lib.common.util.CollectionUtils;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.BaseFragment;
import com.valnelin.app.BaseThemedActivity;
import com.valnelin.app.DialogBuilder;
import com.valnelin.app.TabbedActivity;
import com.valnelin.list.AsyncListAdapter;
import com.valnelin.list.Recycling;
import com.valnelin.sms.Features;
import com.valnelin.sms.activity.ConversationIntents;
import com.valnelin.sms.free.R;
import com.valnelin.sms.provider.Contact;
import com.valnelin.sms.provider.ContactCache;
import com.valnelin.sms.provider.ContactLookup;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.util.ContactImageLoader;
import com.valnelin.views.list.SmartRecyclerView;

import java.util.HashSet;
import java.util.Set;

public final class ConfigureIndividualSettingsActivity extends TabbedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme id from preferences is applied before super.onCreate so the views the activity
        // inflates pick it up.
        setTheme(Preferences.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_individual);
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // The support action bar is used without a null check, so the layout must provide one; the
        // up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected int getPageCount() {
        // Three pages; getPageTitle and createFragment each handle positions 0 to 2 and return
        // null for any other position.
        return 3;
    }

    @Override
    protected CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.pref_individual_notifications);
            case 1:
                return getString(R.string.pref_individual_appearances);
            case 2:
                return getString(R.string.pref_individual_signatures);
            default:
                return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_configure_individual;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Up closes the activity; the transition override follows finish so it applies to this
            // exit, and only when Features.transitionAnimations is set.
            finish();
            if (Features.transitionAnimations) {
                overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment(final int position) {
        switch (position) {
            case 0:
                return new IndividualSettingsFragment.NotificationsFragment();
            case 1:
                return new IndividualSettingsFragment.AppearancesFragment();
            case 2:
                return new IndividualSettingsFragment.SignaturesFragment();
            default:
                return null;
        }
    }

    //---------------------------------------------------------------------------------------------------------------

    public static abstract class IndividualSettingsFragment extends BaseFragment {

        /**
         * Hooks each tab implements: a membership test, adding, removing and opening a contact,
         * and the initial contacts read from preferences.
         */
        private interface SelectionCallbacks {

            boolean isSelected(Contact contact);

            void addContact(Contact contact);

            void removeContact(Contact contact);

            void openContact(Contact contact);

            Iterable<Contact> getContacts();

        }

        /**
         * Keeps the fragment's contacts list, which the adapter displays, in step with the tab's
         * stored overrides; subclasses call super next to their own settings change. isSelected is
         * final, so the duplicate check in onActivityResult always tests the displayed list.
         */
        abstract class SelectionController implements SelectionCallbacks {

            @Override
            public final boolean isSelected(Contact contact) {
                return IndividualSettingsFragment.this.contacts.contains(contact);
            }

            @Override
            public void addContact(Contact contact) {
                IndividualSettingsFragment.this.contacts.add(contact);
            }

            @Override
            public void removeContact(Contact contact) {
                IndividualSettingsFragment.this.contacts.remove(contact);
            }

        }

        Recycling<ContactViewHolder> adapter;
        Preferences settings;
        /**
         * Created in onCreateView by createSource; every per-tab action in this fragment and in
         * DeleteConfirmListener goes through it.
         */
        SelectionCallbacks source;
        SmartRecyclerView recyclerView;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            this.settings = Preferences.getInstance();
            // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would
            // not run.
            this.setHasOptionsMenu(true);
        }

        protected abstract SelectionCallbacks createSource();

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_individual, menu);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            // Delete shows only while at least one row is checked; each change to selectedContacts
            // is followed by supportInvalidateOptionsMenu so this is evaluated again.
            menu.findItem(R.id.menu_delete).setVisible(!this.selectedContacts.isEmpty());
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_add) {
                // With two or more contacts already listed, adding is refused with a license error
                // dialog that gets 2 as its format argument; otherwise the contact picker starts
                // with request code 14, the code onActivityResult checks.
                if (this.contacts.size() >= 2) {
                    DialogBuilder.createLicenseError(this.getActivity(), getString(R.string.pro_personalization, 2)).show();
                } else {
                    this.startActivityForResult(new Intent(this.getActivity(), SelectContactActivity.class), 14);
                }
            } else if (itemId == R.id.menu_delete) {
                // Nothing is removed until the user confirms; DeleteConfirmListener does the
                // removal.
                DialogBuilder.createQuestion(this.getActivity()).setMessage(R.string.ask_discard_configurations).setPositiveListener(new DeleteConfirmListener(this)).show();
            } else {
                return super.onOptionsItemSelected(item);
            }
            return true;
        }

        /**
         * Contacts whose row check box is ticked; filled by the row listeners and emptied after a
         * confirmed delete.
         */
        final Set<Contact> selectedContacts = new HashSet<Contact>();
        /**
         * Row data shared with the adapter through getItems; rebuilt from source.getContacts on
         * each onCreateView and changed only through the SelectionController hooks.
         */
        ArrayItemList<Contact> contacts;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_individual_settings_list, container, false);

            this.recyclerView = (SmartRecyclerView) view.findViewById(R.id.recyclerView);
            this.recyclerView.setEmptyView(view.findViewById(R.id.emptyView));

            // initialize adapter for choosing contacts
            this.source = this.createSource();
            // The rows are a separate list filled from the stored overrides' keys, so adds and
            // removals must go through the source to change both the stored settings and the rows.
            contacts = new ArrayItemList<Contact>();
            CollectionUtils.addAll(contacts, this.source.getContacts());

            this.adapter = new AsyncListAdapter() {

                @Override
                protected Recycling.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
                    final View view = getActivity().getLayoutInflater().inflate(R.layout.view_contact_single, viewGroup, false);

                    final ContactViewHolder holder = new ContactViewHolder(view);
                    // The row layout's check box is made visible for this screen.
                    holder.checkBox.setVisibility(View.VISIBLE);
                    return holder;
                }

                @Override
                protected void bindItem(final Recycling.ViewHolder viewHolder, Object anItem, int i) {
                    final ContactViewHolder holder = (ContactViewHolder) viewHolder;
                    final Contact item = (Contact) anItem;
                    ContactImageLoader.getInstance().loadAvatar(holder.icon, item);
                    // The recycled row's listener is dropped first, so setting the check does not
                    // toggle the row's previous contact.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(selectedContacts.contains(item));
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The position is read when the box changes, not captured at bind
                            // time, so a recycled holder acts on the contact it shows now;
                            // membership is flipped rather than set from isChecked.
                            final int position = holder.getPosition();
                            final Contact item = contacts.get(position);
                            if (selectedContacts.contains(item)) {
                                selectedContacts.remove(item);
                            } else {
                                selectedContacts.add(item);
                            }
                            ((BaseThemedActivity) getActivity()).supportInvalidateOptionsMenu();
                        }
                    });

                    holder.title.setText(item.name);
                    // The address is shown as subtitle only when the contact has a name, which is
                    // then the title; otherwise the subtitle is cleared.
                    holder.subtitle.setText(item.hasName() ? item.address : null);
                }

                @Override
                protected void onItemClick(View view, int position) {
                    // Tapping a row, rather than its check box, opens that tab's editor through
                    // openContact.
                    source.openContact((Contact) this.getItem(position));
                }

                @Override
                public ArrayItemList<Contact> getItems() {
                    return contacts;
                }
            };
            this.recyclerView.setSmartAdapter(this.adapter);

            // invalidate action bar menu
            ((BaseThemedActivity) getActivity()).supportInvalidateOptionsMenu();

            return view;
        }

        /** Removes the settings of the checked contacts of the tab, and their rows. */
        static final class DeleteConfirmListener implements ActivityFragment.DialogListener {
            private final IndividualSettingsFragment fragment;

            DeleteConfirmListener(IndividualSettingsFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onClick(ActivityFragment dialog) {
                // Each checked contact goes through the source, which clears its stored override
                // and its row; the set is emptied only after the loop.
                for (Contact contact : fragment.selectedContacts) {
                    fragment.source.removeContact(contact);
                }
                fragment.selectedContacts.clear();
                // The whole list is redrawn because rows may have been removed at several
                // positions, and the menu is refreshed so delete hides again.
                fragment.adapter.notifyDataSetChanged();
                ((BaseThemedActivity) fragment.getActivity()).supportInvalidateOptionsMenu();
            }
        }

        static final class ContactViewHolder extends Recycling.ViewHolder {

            final ImageView icon;
            final TextView title;
            final TextView subtitle;
            final CheckBox checkBox;

            ContactViewHolder(View view) {
                super(view);
                // Views are looked up by the platform's standard ids, so view_contact_single must
                // use android.R.id.icon, checkbox, text1 and text2.
                this.icon = (ImageView) view.findViewById(android.R.id.icon);
                this.checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
                this.title = (TextView) view.findViewById(android.R.id.text1);
                this.subtitle = (TextView) view.findViewById(android.R.id.text2);
            }

        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only picker results with request code 14 and RESULT_OK are handled; a missing id
            // extra yields -1, and any id not above zero is ignored.
            if (requestCode == 14) {
                if (resultCode == Activity.RESULT_OK) {
                    long contactId = data.getLongExtra("com.valnelin.sms.EXTRA_CONTACT_ID", -1L);
                    if (contactId > 0) {
                        final ContactCache cache = ContactLookup.getInstance().caches;
                        Contact contact;
                        if (contactId < 0) {
                            contact = null;
                        } else {
                            // take the cached contact, or load and cache it
                            contact = cache.idCache.get(contactId);
                            if (contact == null) {
                                contact = cache.load(contactId);
                                if (contact != null) {
                                    cache.put(contact);
                                }
                            }
                        }

                        // This skips contacts that could not be loaded and those already
                        // configured, so the same contact never gets a second row.
                        if (contact != null && !this.source.isSelected(contact)) {
                            this.source.addContact(contact);

                            // refresh recycler view
                            this.adapter.notifyItemInserted(this.contacts.size() - 1);
                        }
                    }
                }
            }
        }

        /**
         * Notifications tab: adding or opening a contact starts its notification settings screen,
         * and removing first drops the contact's entries from the "Notifications" store by
         * address, then its row.
         */
        public static final class NotificationsFragment extends IndividualSettingsFragment {

            @Override
            protected final SelectionCallbacks createSource() {
                return new SelectionController() {
                    @Override
                    public void addContact(Contact contact) {
                        // The row is added before the editor opens, so the contact is already
                        // listed on return.
                        super.addContact(contact);

                        // open notification page
                        NotificationsFragment.this.startActivity(ConversationIntents.createNotificationSettingsIntent(NotificationsFragment.this.getActivity(), contact));
                    }

                    @Override
                    public void openContact(Contact contact) {
                        // open notification page
                        NotificationsFragment.this.startActivity(ConversationIntents.createNotificationSettingsIntent(NotificationsFragment.this.getActivity(), contact));
                    }

                    @Override
                    public void removeContact(Contact contact) {
                        NotificationsFragment.this.settings.removeContactSettings("Notifications", contact.address);
                        super.removeContact(contact);
                    }

                    @Override
                    public Iterable<Contact> getContacts() {
                        return NotificationsFragment.this.settings.getNotificationOverrides().keySet();
                    }
                };
            }

        }

        /**
         * Appearances tab, built like the notifications one but opening the appearance screen and
         * clearing the "Appearances" store, the same store name
         * ConfigureMessageListPreferenceActivity uses for a contact's address.
         */
        public static final class AppearancesFragment extends IndividualSettingsFragment {

            @Override
            protected final SelectionCallbacks createSource() {
                return new SelectionController() {

                    @Override
                    public void addContact(Contact contact) {
                        super.addContact(contact);

                        // open appearance page
                        AppearancesFragment.this.startActivity(ConversationIntents.createAppearanceSettingsIntent(AppearancesFragment.this.getActivity(), contact));
                    }

                    @Override
                    public void openContact(Contact contact) {
                        // open appearance page
                        AppearancesFragment.this.startActivity(ConversationIntents.createAppearanceSettingsIntent(AppearancesFragment.this.getActivity(), contact));
                    }

                    @Override
                    public void removeContact(Contact contact) {
                        AppearancesFragment.this.settings.removeContactSettings("Appearances", contact.address);
                        super.removeContact(contact);
                    }

                    @Override
                    public Iterable<Contact> getContacts() {
                        return AppearancesFragment.this.settings.getAppearanceOverrides().keySet();
                    }
                };
            }

        }

        /**
         * Shows an edit box filled with the contact's current signature; OK stores the text as
         * typed, an empty one included, and cancel stores nothing. It is static and takes a
         * Context, so it needs no fragment instance.
         */
        public static void showSignatureDialog(final Context context, final Contact contact) {
            final Preferences settings = Preferences.getInstance();
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(context.getString(R.string.pref_personal_signature));

            // create custom dialog layout
            final EditText input = new EditText(context);
            input.setText(settings.getSignature(contact));
            dialog.setView(input);

            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // save personal signature
                    settings.setSignature(contact, input.getText().toString());
                }
            });

            dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // cancel
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Signatures tab: adding and opening both show the signature dialog, and removing stores a
         * null signature before dropping the row.
         */
        public static final class SignaturesFragment extends IndividualSettingsFragment {

            @Override
            protected final SelectionCallbacks createSource() {
                return new SelectionController() {
                    @Override
                    public void addContact(Contact contact) {
                        super.addContact(contact);

                        // The row is added before the dialog shows; the dialog only edits the
                        // stored signature text.
                        showSignatureDialog(SignaturesFragment.this.getActivity(), contact);
                    }

                    @Override
                    public void openContact(Contact contact) {
                        showSignatureDialog(SignaturesFragment.this.getActivity(), contact);
                    }

                    @Override
                    public void removeContact(Contact contact) {
                        SignaturesFragment.this.settings.setSignature(contact, null);
                        super.removeContact(contact);
                    }

                    @Override
                    public Iterable<Contact> getContacts() {
                        return SignaturesFragment.this.settings.getSignatureOverrides().keySet();
                    }
                };
            }

        }
    }
}
