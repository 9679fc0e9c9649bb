/*
 * Shows the app's main menu, either as a rotating circle of images or as a three-column grid of
 * cards, depending on the stored layout mode. Both forms lead to openMenuItem, which uses the item
 * position to pick a screen. Most screens are added as fragments over the dashboard through
 * addFragment, which hides the dashboard and pushes a back-stack entry; a few are started as
 * separate activities instead. Many calls cast getActivity() to MainActivityOld to reach its
 * action bar, title and contentFragment, so the host must be that activity. In circle mode, the
 * images switch between "_1" and "_2" variants as a rotation starts and finishes, while the centre
 * image and label fade out and back in.
 */
package com.rallelin.sangam2017.DashBoardData;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coruscate.chatlibrary.db.BaseChatDatabaseAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rallelin.sangam2017.Community.CommitteMainFragment;
import com.rallelin.sangam2017.ConferenceApplication;
import com.rallelin.sangam2017.ContactUs.AboutUsFragment;
import com.rallelin.sangam2017.ContactUs.ContactUsFragment;
import com.rallelin.sangam2017.Events.EventsFragment;
import com.rallelin.sangam2017.Events.NotesListActivity;
import com.rallelin.sangam2017.Location.VenueFragment;
import com.rallelin.sangam2017.MainActivityOld;
import com.rallelin.sangam2017.MembersArea.MembersAreaFragment;
import com.rallelin.sangam2017.Notification.NotificationActivity;
import com.rallelin.sangam2017.QuetionAnswer.QAFrag;
import com.rallelin.sangam2017.R;
import com.rallelin.sangam2017.Speakers.SpeakerFragment;
import com.rallelin.sangam2017.Speakers.SpeakerTabFrag;
import com.rallelin.sangam2017.Util.AnimUtils;
import com.rallelin.sangam2017.Util.AppConstant;
import com.rallelin.sangam2017.Util.AppPreferences;
import com.rallelin.sangam2017.Util.UserDataPreferences;
import com.rallelin.sangam2017.db.BaseDatabaseAdapter;
import com.rallelin.sangam2017.db.CommonTables;
import com.rallelin.sangam2017.db.TagsDbAdapter;
import com.rallelin.sangam2017.loginandupdate.LoginActivity;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.sql.SQLException;

/**
 * Implements the click listener and the five circle-menu listener interfaces itself, so
 * setupCircleMenu and bindViews can register this instance directly.
 */
public class DashBoard extends Fragment implements View.OnClickListener, CircleLayout.OnCenterClickListener, CircleLayout.OnItemClickListener, CircleLayout.OnItemSelectedListener, CircleLayout.OnRotationFinishedListener, CircleLayout.OnRotationStartListener {
    /**
     * textSelected shows the name of the selected circle item; textSelectedText is set to GONE
     * everywhere it is touched here.
     */
    TextView textSelectedText, textSelected;
    /**
     * Filled from the dashboard_menu string array in setupCircleMenu.
     */
    String[] menuTitles;
    CircleImageView centreImage;
    CircleLayout circleLayout;
    /**
     * These two 300 ms fades are shared: hideCircleMenu and showCircleMenu reuse the same objects
     * on every rotation.
     */
    AlphaAnimation fadeIn, fadeOut;
    /**
     * recyclerView and logoutButton are bound only in grid mode, so they stay null when the circle
     * layout is used.
     */
    private RecyclerView recyclerView;
    private Button logoutButton;
    /**
     * Created in onCreateView and opened and closed around each write in saveAgendaFilter.
     */
    private TagsDbAdapter tagsAdapter;
    Tracker tracker;
    /**
     * Plays the tap animation on grid rows before the menu item opens.
     */
    private AnimUtils animUtils;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemAbout).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper makes every view inflated here use
        // PollsTheme, whatever the activity's own theme is.
        LayoutInflater inflater = lInflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        // If the layout mode matches neither constant, view stays null and onCreateView returns
        // null.
        View view = null;
        // Without this call, onCreateOptionsMenu would never run and the two items would stay
        // visible.
        setHasOptionsMenu(true);
        tagsAdapter = new TagsDbAdapter(getActivity());

        tracker = ((ConferenceApplication) getActivity().getApplication()).getTracker();

        animUtils = new AnimUtils();
        // LAYOUT_LIST chooses the circle layout and LAYOUT_GRID chooses the card grid; the
        // preference is read separately for each test.
        if (AppPreferences.getLayoutMode(getActivity()) == AppPreferences.LAYOUT_LIST) {
            view = inflater.inflate(R.layout.dashboard_fragment, container, false);
            setupCircleMenu(view);
        } else if (AppPreferences.getLayoutMode(getActivity()) == AppPreferences.LAYOUT_GRID) {
            view = inflater.inflate(R.layout.dashboard_grid, container, false);
            bindViews(view);
        }

        // Any exception is caught here: missing arguments, a host that is not MainActivityOld, or
        // setArguments on a fragment that is already active. In that case nothing is opened and
        // the dashboard view is still returned. When this succeeds, the dashboard starts hidden
        // under the added fragment. When restored, the screen opened then comes back by itself.
        if (savedInstanceState == null) try {
            // With showEvent set, the activity's existing contentFragment is reopened and given
            // the eventId; otherwise the delegate directory opens on top of the dashboard.
            if (getArguments().getBoolean("showEvent")) {
                Bundle bundle = new Bundle();
                bundle.putString("eventId", getArguments().getString("eventId"));
                ((MainActivityOld) getActivity()).contentFragment.setArguments(bundle);
                addFragment(((MainActivityOld) getActivity()).contentFragment, "Other Events");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            } else {
                MembersAreaFragment fragment = new MembersAreaFragment();
                addFragment(fragment, "Delegate Directory");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);

            }
        } catch (Exception e) {
            // The error is only printed, so the dashboard itself stays visible with nothing opened
            // over it.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Grid mode only; recyclerView must be found before setupMenuList gives it a layout manager
     * and adapter.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewUpperBottom);
        logoutButton = (Button) view.findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(this);
        prepareLayout();
        setupMenuList();
    }

    private void setupMenuList() {
        // Uses the same string array as the circle titles; its length sets the number of grid
        // cells.
        String[] menuList = getActivity().getResources().getStringArray(R.array.dashboard_menu);
        MenuAdapter adapter = new MenuAdapter(menuList);
        // Both branches build three columns, so tablets and phones get the same grid.
        GridLayoutManager layoutManager = AppConstant.isTablet(getActivity())
                ? new GridLayoutManager(getActivity(), 3)
                : new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Has no body; bindViews calls it before the menu list is built.
     */
    public void prepareLayout() {

    }

    @Override
    public void onClick(View v) {
        // Only the logout button is handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btnLogout:
                logout();
                break;
        }
    }

    /**
     * Grid and circle both call this with a position: 0 agenda, 1 speakers, 2 venue, 3 committee,
     * 4 notes, 5 notifications, 6 attachments, 7 and 8 the two contact screens. Positions with no
     * case open nothing but still reach selectMenuItem below.
     */
    private void openMenuItem(int position) {
        switch (position) {
            case 0:
                openAgenda(false);
                break;
            case 1:
                // Sends a Google Analytics event before the screen opens; the agenda and the
                // fragment-based screens do the same.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Speaker Screen")
                        .setAction("Speakers")
                        .setLabel("submit")
                        .build());

                // createTables runs before the query so the table exists; a SQLException is only
                // printed and the query still runs.
                CommonTables commonTables = new CommonTables(getActivity());
                try {
                    commonTables.createTables();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The cursor is read for its row count and closed at once. For example, 12 rows
                // opens the tabbed SpeakerTabFrag, while 0 rows opens a SpeakerFragment with
                // isNative set to 0.
                Cursor speakers = commonTables.getTable(1);
                int speakerCount = speakers.getCount();
                speakers.close();
                if (speakerCount > 0)
                    addFragment(new SpeakerTabFrag(), "Speakers");
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("isNative", 0);
                    SpeakerFragment speakerFragment = new SpeakerFragment();
                    speakerFragment.setArguments(bundle);
                    addFragment(speakerFragment, "Speakers");
                }
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                break;
            case 2:

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Venue Details")
                        .setAction("Near By Location")
                        .setLabel("submit")
                        .build());
                addFragment(new VenueFragment(), "Venue");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                break;
            case 3:

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Executive Coimmittee")
                        .setAction("Community")
                        .setLabel("submit")
                        .build());

                CommitteMainFragment committeMainFragment = new CommitteMainFragment();
                addFragment(committeMainFragment, "Committee");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                break;
            case 4:
                // overridePendingTransition is called right after startActivity so the custom
                // enter and exit animations apply to this transition.
                Intent intent = new Intent(getActivity(), NotesListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation, R.anim.animation2);
                break;
            case 5:
                Intent notIntent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(notIntent);
                getActivity().overridePendingTransition(R.anim.animation, R.anim.animation2);
                break;
            case 6:
                Intent attachIntent = new Intent(getActivity(), DashBoardAttachment.class);
                startActivity(attachIntent);
                getActivity().overridePendingTransition(R.anim.animation, R.anim.animation2);
                break;
            case 7:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("About Us Screen")
                        .setAction("About Us")
                        .setLabel("submit")
                        .build());
                addFragment(new ContactUsFragment(), "About Us");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                break;

            case 8:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Contact Us Screen")
                        .setAction("Contact Us")
                        .setLabel("submit")
                        .build());
                addFragment(new AboutUsFragment(), "Contact Us");
                ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
                break;
        }
        // Runs after the switch for every position, including those that started an activity.
        MainActivityOld.selectMenuItem(getActivity(), position);
    }


    /**
     * First clears the stored user preferences, then sets session and user id back to 1L so both
     * values still exist after the clear.
     */
    private void logout() {
        UserDataPreferences.clearPrefs(getActivity());
        UserDataPreferences.setSessionId(getActivity(), 1L);
        UserDataPreferences.setUserId(getActivity(), 1L);
        // The main adapter is opened before its tables are cleared; the chat tables are cleared in
        // the same try block, and close runs only if no SQLException was thrown before it.
        BaseDatabaseAdapter adapter = new BaseDatabaseAdapter(getActivity());
        BaseChatDatabaseAdapter chatDatabaseAdapter = new BaseChatDatabaseAdapter(getActivity());
        try {
            adapter.open();
            adapter.clearAllTables();
            chatDatabaseAdapter.clearAllTables();
            adapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // LoginActivity is started first; finishAffinity then finishes the host and the activities
        // below it in the task, so Back cannot return to the dashboard.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        ((MainActivityOld) getActivity()).finishAffinity();
    }

    /**
     * Saves the special-programme filter, then stores a new EventsFragment as the activity's
     * contentFragment so the showEvent path in onCreateView reuses it. The title depends on the
     * flag: true gives "Scientific Programs", false gives "Other Events". openMenuItem always
     * passes false.
     */
    private void openAgenda(boolean isSpecialAvailable) {
        saveAgendaFilter(isSpecialAvailable);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Agenda")
                .setAction("Agenda")
                .setLabel("submit")
                .build());
        // This static flag is set before the agenda fragment is added.
        AppConstant.agendaOpened = true;
        ((MainActivityOld) getActivity()).contentFragment = new EventsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSpecialAvailable", isSpecialAvailable);
        ((MainActivityOld) getActivity()).contentFragment.setArguments(bundle);
        addFragment(((MainActivityOld) getActivity()).contentFragment, isSpecialAvailable ? "Scientific Programs" : "Other Events");
        ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
    }

    /**
     * Fades the centre image and label back in, shows the new name, and highlights the child that
     * is now selected.
     */
    @Override
    public void onRotationFinished(View view, String name, int index) {
        showCircleMenu();
        textSelected.setText(name);
        // With p at 0, the view scales from 0 to 1 around its own centre over 300 ms, and the
        // overshoot interpolator makes it pass full size briefly before settling.
        float p = 0;
        ScaleAnimation scale = new ScaleAnimation(p, (1 + p), p, (1 + p), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        OvershootInterpolator interpolator = new OvershootInterpolator();
        scale.setInterpolator(interpolator);
        view.startAnimation(scale);
        // Only children 0 to 7 get the highlighted "_2" image; any other index keeps its image.
        // onRotationStart() sets every child back to its "_1" image.
        switch (index) {
            case 0:
                CircleImageView img = (CircleImageView) circleLayout.getChildAt(index);
                img.setImageResource(R.drawable.menu_agenda_2);
                break;
            case 1:
                CircleImageView img1 = (CircleImageView) circleLayout.getChildAt(index);
                img1.setImageResource(R.drawable.menu_speaker_2);
                break;
            case 2:
                CircleImageView img2 = (CircleImageView) circleLayout.getChildAt(index);
                img2.setImageResource(R.drawable.menu_directory_2);
                break;
            case 3:
                CircleImageView img3 = (CircleImageView) circleLayout.getChildAt(index);
                img3.setImageResource(R.drawable.menu_quiz_2);
                break;
            case 4:
                CircleImageView img4 = (CircleImageView) circleLayout.getChildAt(index);
                img4.setImageResource(R.drawable.menu_exhibitor_2);
                break;
            case 5:
                CircleImageView img5 = (CircleImageView) circleLayout.getChildAt(index);
                img5.setImageResource(R.drawable.menu_commitee_2);
                break;
            case 6:
                CircleImageView img6 = (CircleImageView) circleLayout.getChildAt(index);
                img6.setImageResource(R.drawable.menu_vanue_2);
                break;
            case 7:
                CircleImageView img7 = (CircleImageView) circleLayout.getChildAt(index);
                img7.setImageResource(R.drawable.menu_contactus_2);
                break;


        }
    }

    /**
     * Does nothing, so selecting an item has no effect until onCenterClick.
     */
    @Override
    public void onItemSelected(View view, String name) {

    }

    /**
     * Does nothing, so a tap on a circle item does not open it; only the centre opens the selected
     * item.
     */
    @Override
    public void onItemClick(View view, String name) {

    }

    /**
     * Opens the item at the circle's selected position through the same position mapping the grid
     * uses.
     */
    @Override
    public void onCenterClick() {
        int position = circleLayout.getSelectedItemPosition();
        openMenuItem(position);
    }

    /**
     * Has no body; it is the click target of the hidden imgISAR image.
     */
    private void onIsarImageClick() {

    }

    private void setupCircleMenu(final View view) {
        // The image is hidden, so its click listener below cannot fire while it stays GONE.
        ImageView imageView = (ImageView) view.findViewById(R.id.imgISAR);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DashBoard.this.onIsarImageClick();
            }
        });

        // fadeIn runs alpha from 0 to 1 and fadeOut from 1 to 0; their 300 ms length matches the
        // scale animation in onRotationFinished.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);

        fadeIn.setDuration(300);
        fadeOut.setDuration(300);

        centreImage = (CircleImageView) view.findViewById(R.id.imgCentre);
        circleLayout = (CircleLayout) view.findViewById(R.id.main_circle_layout);
        // All five circle listeners point at this fragment, so rotation, selection and centre
        // clicks arrive at the methods below.
        circleLayout.setOnItemSelectedListener(this);
        circleLayout.setOnItemClickListener(this);
        circleLayout.setOnRotationFinishedListener(this);
        circleLayout.setOnRotationStartListener(this);
        circleLayout.setOnCenterClickListener(this);
        menuTitles = getActivity().getResources().getStringArray(R.array.dashboard_menu);

        textSelected = (TextView) view.findViewById(R.id.txtSelected);
        textSelectedText = (TextView) view.findViewById(R.id.txtSelectedText);
        textSelectedText.setVisibility(View.GONE);
        // Fills in the label before any rotation has happened, using the name of the item the
        // layout currently has selected.
        textSelected.setText(((CircleImageView) circleLayout.getSelectedItem()).getName());
        // No rotation has finished yet, so the first child is given its highlighted image here. If
        // that child is missing, the exception is caught and the view is still built.
        try {
            CircleImageView img = (CircleImageView) circleLayout.getChildAt(0);
            img.setImageResource(R.drawable.menu_agenda_2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Hides the centre and label, then resets children 0 to 7 to their plain "_1" images before
     * onRotationFinished highlights the new selection.
     */
    @Override
    public void onRotationStart() {
        hideCircleMenu();
        // Loops up to the real child count, so fewer than eight children is fine; children past
        // index 7 are left as they are.
        for (int i = 0; i < circleLayout.getChildCount(); i++) {
            switch (i) {
                case 0:
                    CircleImageView img = (CircleImageView) circleLayout.getChildAt(i);
                    img.setImageResource(R.drawable.menu_agenda_1);
                    break;
                case 1:
                    CircleImageView img1 = (CircleImageView) circleLayout.getChildAt(i);
                    img1.setImageResource(R.drawable.menu_speaker_1);
                    break;
                case 2:
                    CircleImageView img2 = (CircleImageView) circleLayout.getChildAt(i);
                    img2.setImageResource(R.drawable.menu_directory_1);
                    break;
                case 3:
                    CircleImageView img3 = (CircleImageView) circleLayout.getChildAt(i);
                    img3.setImageResource(R.drawable.menu_quiz_1);
                    break;
                case 4:
                    CircleImageView img4 = (CircleImageView) circleLayout.getChildAt(i);
                    img4.setImageResource(R.drawable.menu_exhibitor_1);
                    break;
                case 5:
                    CircleImageView img5 = (CircleImageView) circleLayout.getChildAt(i);
                    img5.setImageResource(R.drawable.menu_commitee_1);
                    break;
                case 6:
                    CircleImageView img6 = (CircleImageView) circleLayout.getChildAt(i);
                    img6.setImageResource(R.drawable.menu_vanue_1);
                    break;
                case 7:
                    CircleImageView img7 = (CircleImageView) circleLayout.getChildAt(i);
                    img7.setImageResource(R.drawable.menu_contactus_1);
                    break;

            }
        }

    }

    /**
     * clearAnimation first stops any fade still running. INVISIBLE, rather than GONE, keeps the
     * views' layout space so nothing around them moves during the rotation.
     */
    private void hideCircleMenu() {
        centreImage.clearAnimation();
        textSelected.clearAnimation();
        textSelectedText.clearAnimation();
        centreImage.startAnimation(fadeOut);
        textSelected.startAnimation(fadeOut);
        centreImage.setVisibility(View.INVISIBLE);
        textSelected.setVisibility(View.INVISIBLE);
        textSelectedText.setVisibility(View.GONE);
    }

    /**
     * Unlike hideCircleMenu, this does not clear running animations before the fade-in starts.
     */
    private void showCircleMenu() {
        centreImage.startAnimation(fadeIn);
        textSelected.startAnimation(fadeIn);
        centreImage.setVisibility(View.VISIBLE);
        textSelected.setVisibility(View.VISIBLE);
        textSelectedText.setVisibility(View.GONE);

    }

    /**
     * Adds the screen into nav_contentframe and hides the dashboard instead of replacing it, so
     * the dashboard keeps its view and state. The back-stack entry is named by the title, and Back
     * pops it to show the dashboard again. The title is saved to preferences and passed to the
     * activity.
     */
    private void addFragment(Fragment contentFragment, String title) {
        UserDataPreferences.setCurrentTitle(getActivity(), title);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.nav_contentframe, contentFragment);
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack(title);
        // commit only schedules the transaction, so the new fragment is not attached yet when
        // showTitle runs.
        fragmentTransaction.commit();
        ((MainActivityOld) getActivity()).showTitle(title);
    }

    /**
     * Follows the same steps as the other fragment screens: sends an analytics event, adds a
     * QAFrag titled "Opinion Polls", and turns off the action bar's home button.
     */
    public void openQaPolls() {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Q & A")
                .setAction("Question And Answers")
                .setLabel("submit")
                .build());

        QAFrag questionAnswerFragment = new QAFrag();
        addFragment(questionAnswerFragment, "Opinion Polls");

        ((MainActivityOld) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivityOld) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);

    }

    /**
     * Stores the filter through tagsAdapter. If a SQLException occurs, it is printed, the stored
     * filter may stay as it was, and the agenda still opens.
     */
    private void saveAgendaFilter(boolean isSpecialAvailable) {
        try {
            tagsAdapter.open();
            tagsAdapter.setSpecialFilter(isSpecialAvailable);
            tagsAdapter.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-static inner class, so its row clicks can reach animUtils and openMenuItem on the
     * enclosing fragment.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
        /**
         * Icons are matched to labels by index; there are nine, so a label array longer than nine
         * would throw in bindRow.
         */
        private int[] iconIds = new int[]{R.drawable.agenda_menu, R.drawable.speaker_menu, R.drawable.venue_details_menu, R.drawable.organizing_commitee_menu, R.drawable.dashboard_notes_menu, R.drawable.notification, R.drawable.dashboard_attechment_menu, R.drawable.dashboard_about_menu, R.drawable.dashboard_contactus_menu};
        private String[] labels;

        public MenuAdapter(String[] menuList) {
            labels = menuList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindRow(holder, position);
        }

        /**
         * Inflates dashboard_row without attaching it, since the RecyclerView attaches rows
         * itself.
         */
        public ViewHolder createRow(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.dashboard_row, parent, false);
            return new ViewHolder(view);
        }

        public void bindRow(ViewHolder holder, int position) {
            holder.nameText.setText(labels[position]);
            holder.iconView.setImageResource(iconIds[position]);
        }

        @Override
        public int getItemCount() {
            // The item count comes from the labels, not from the icon array.
            return labels.length;
        }

        /**
         * The click listener is set on the whole card container, not on the text or icon alone.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameText;
            private ImageView iconView;
            private LinearLayout card;

            public ViewHolder(View itemView) {
                super(itemView);
                card = (LinearLayout) itemView.findViewById(R.id.cardViewRow);
                nameText = (TextView) itemView.findViewById(R.id.txtName);
                card.setOnClickListener(this);
                iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cardViewRow:
                        // The item opens only once the animation has finished, and the position is
                        // read at that moment with getLayoutPosition.
                        animUtils.animate(view, new AnimUtils.AnimationFinished() {
                            @Override
                            public void onAnimationFinished() {
                                openMenuItem(getLayoutPosition());
                            }
                        });
                        break;
                }
            }
        }
    }
}
